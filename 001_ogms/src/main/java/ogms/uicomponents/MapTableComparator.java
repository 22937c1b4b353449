package ogms.uicomponents;

import java.util.Comparator;

/**
 * Orders the objects of a map contents table by their displayed names, ignoring case.
 */
public class MapTableComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
	}
}
