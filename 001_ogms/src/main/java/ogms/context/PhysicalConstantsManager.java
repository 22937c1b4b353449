/*
 * Stores physical constants by upper-cased name in a map shared by every instance, so lookups
 * ignore case; adding a constant whose name matches an existing one replaces it.
 */
package ogms.context;

import java.util.Collection;
import java.util.HashMap;

import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;

public class PhysicalConstantsManager
{
	
	private static HashMap<String, PhysicalConstant> constants = new HashMap<String, PhysicalConstant>();

	

	public void putPhysicalConstant(PhysicalConstant c)
	{
		constants.put(c.getName().toUpperCase(), c);
	}
	
	
	
	public PhysicalConstant getPhysicalConstant(String name)
	{
		if (name == null) return null;
		return constants.get(name.toUpperCase());
	}
	
	
	
	public Collection<PhysicalConstant> getAllPhysicalConstants()
	{
		return constants.values();
	}
	
	
	
}
