/*
 * Orders cross-sections by name in natural order, so numeric runs compare by value and "XS9" sorts
 * before "XS10".
 */
package ogms.utilities;

import java.util.Comparator;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

public class CrossSectionNameComparator implements Comparator<CrossSection> {

	@Override
	public int compare(CrossSection cs1, CrossSection cs2) {
		int retVal = 0;
		
		String aString = cs1.getName();
		String bString = cs2.getName();

		// The name is split at each boundary between digits and non-digits, e.g. "A10b" becomes
		// [A, 10, b].
		String[] aArray = aString.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
		String[] bArray = bString.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

		int smallestStringElems = Math.min(aArray.length, bArray.length);

		for (int i = 0; i < smallestStringElems; i++) {
			int aNum = -1;
			int bNum = -1;

			String aChars = "";
			String bChars = "";

			// A digit run too long for an int fails parseInt and is compared as text.
			try {
				aNum = Integer.parseInt(aArray[i]);
			} catch (Exception ex) {
				// not numeric
				aChars = aArray[i];
			}

			try {
				bNum = Integer.parseInt(bArray[i]);
			} catch (Exception ex) {
				// not numeric
				bChars = bArray[i];
			}

			if (aChars.length() > 0 && bChars.length() > 0) {
				if (!aChars.equalsIgnoreCase(bChars)) {
					// both are strings
					return aChars.compareToIgnoreCase(bChars);
				}
			} else if (aChars.length() > 0 && bChars.length() == 0) {
				// When text meets a number, the text is compared with the number's decimal string:
				// "B" against 3 compares "B" with "3", so the number sorts first.
				return aChars.compareToIgnoreCase(Integer.toString(bNum));
			} else if (aChars.length() == 0 && bChars.length() > 0) {
				return Integer.toString(aNum).compareToIgnoreCase(bChars);
			} else {
				// both are numbers
				if (aNum > bNum) {
					return 1;
				} else if (bNum > aNum) {
					return -1;
				}
			}
		}

		// Names that match over the shorter run sort the one with fewer runs first, e.g. "A1" before "A1b".
		retVal = Integer.compare(aArray.length, bArray.length);
		return retVal;
	}

}
