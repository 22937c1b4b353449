/*
 * Groups physical property measurements under their trimmed, upper-cased names in a map shared
 * across the class, created lazily by the first accepted record. addRecord is static, while
 * lookup, removal and listing are instance methods over the same map, and keys passed to them must
 * already be in that trimmed, upper-case form. getAllGroups returns the groups sorted by key,
 * ignoring case.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

/**
 * Groups physical property measurements by their upper-cased name.<br><br>
 */
public class PhysicalPropertiesManager
{
	/**
	 * Orders groupings by key, ignoring case.<br><br>
	 */
	class GroupKeyComparator implements Comparator<PhysicalPropertyKeyedGrouping>
	{
		
		@Override
		public int compare(PhysicalPropertyKeyedGrouping g1, PhysicalPropertyKeyedGrouping g2) 
		{
			String aString = g1.getKey();
			String bString = g2.getKey();
			return aString.compareToIgnoreCase(bString);
		}

	}

	private static HashMap<String, PhysicalPropertyKeyedGrouping> records = null;
	
	
	
	public static void addRecord(PhysicalPropertyMeasurement pr)
	{
		// Measurements lacking a name or value are dropped silently.
		if (pr == null || pr.getName() == null || pr.getValue() == null) return;
		if (records == null)
		{
			records = new HashMap<String,PhysicalPropertyKeyedGrouping>();
		}
		// For example ' density ' and 'Density' both file under 'DENSITY'.
		String key = pr.getName().trim().toUpperCase();
		PhysicalPropertyKeyedGrouping existingRecords = records.get(key);
		if (existingRecords == null)
		{
			existingRecords = new PhysicalPropertyKeyedGrouping(key);
			records.put(key, existingRecords);
		}
		existingRecords.add(pr);
	}
	
	
	
	public void removeGroupByKey(String key)
	{
		if (records != null)
		{
			records.remove(key);
		}
	}
	
	
	
	public PhysicalPropertyKeyedGrouping getGroupByKey(String key)
	{
		if (records == null) return null;
		return records.get(key);
	}
	
	
	
	public ArrayList<PhysicalPropertyKeyedGrouping> getAllGroups()
	{
		// Before any record has been added there is no map, so this returns null rather than an
		// empty list.
		if (records == null) return null;
		ArrayList<PhysicalPropertyKeyedGrouping> groupsAsList = new ArrayList<PhysicalPropertyKeyedGrouping>();
		for (PhysicalPropertyKeyedGrouping group : records.values())
		{
			groupsAsList.add(group);
		}
		Collections.sort(groupsAsList, new GroupKeyComparator());
		return groupsAsList;
	}
	
	
	
	public boolean hasData()
	{
		// Stays true once any record has been added, even if every group is later removed.
		if (records != null) return true;
		return false;
	}
	
}
