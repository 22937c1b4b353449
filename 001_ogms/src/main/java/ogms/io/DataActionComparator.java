package ogms.io;

import java.util.Comparator;

/**
 * This class simply compares two DataAction objects by their labels, ignoring case.
 */
public class DataActionComparator implements Comparator<DataAction> {

	@Override
	public int compare(DataAction d1, DataAction d2) {
		
		String aString = d1.getLabel();
		String bString = d2.getLabel();
		// Labels are compared ignoring case. A null label throws NullPointerException.
		return aString.compareToIgnoreCase(bString);
		
	}
}
