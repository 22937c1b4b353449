package ogms.api.stratigraphy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;

/**
 *@class StratTools
 *	Collection of tools for use within VisVolatile for Strat Stuff
 *
 */
public class StratTools
{
	/**
	 * Gets all of the rock codes associated with a list of geological objects
	 * Returns a sorted list of unique, upper-cased rock codes.
	 * @param objects List of geological objects
	 * @return Sorted ArrayList of all unique rock codes
	 */
	public static ArrayList<String> getUniqueRockCodes(List<GeologicalObject> objects)
	{
		ArrayList<String> codes = new ArrayList<String>();
		if (objects == null || objects.isEmpty()) return codes; // empty rock code list
		// Used as a set. Key and value are the same upper-cased code.
		HashMap<String,String> uniqueCodes = new HashMap<String,String>();
		
		
		for (GeologicalObject go : objects)
		{
			// Geological objects other than Cropline and CrossSection add no codes.
			if (go instanceof Cropline)
			{
				Cropline cl = (Cropline) go;
				// Upper-casing first merges codes that differ only in case, so "abc" and "ABC"
				// become one entry.
				String rc = cl.getRockCode().toUpperCase();
				uniqueCodes.put(rc,rc);
			}
			else if (go instanceof CrossSection)
			{
				CrossSection cs = (CrossSection) go;
				ArrayList<String> corrCodes = cs.getUniqueRockCodes();
				for (String s : corrCodes)
				{
					String sU = s.toUpperCase();
					uniqueCodes.put(sU,sU);
				}
			}
		}
		codes.addAll(uniqueCodes.values());
		// Natural String order on the upper-cased codes, so digits sort before letters.
		Collections.sort(codes);
		
		return codes; // should now be unique, sorted rock code list
	}
}
