/*
 * Orders cropline groups alphabetically by rock code, ignoring case, so "jura" and "JURA" compare
 * equal.
 */
package ogms.utilities;

import java.util.Comparator;

import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;

public class CroplineNameComparator implements Comparator<CroplineGroup> {

	@Override
	public int compare(CroplineGroup cg1, CroplineGroup cg2) {
		int retVal = 0;
		
		String aString = cg1.getRockCode();
		String bString = cg2.getRockCode();

		retVal = aString.compareToIgnoreCase(bString);

		return retVal;
	}

}
