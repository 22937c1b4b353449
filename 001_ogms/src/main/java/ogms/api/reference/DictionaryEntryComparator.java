package ogms.api.reference;

import java.util.Comparator;

/**
 * Comparator to perform a by-name ordering within a dictionary entry listing
 *
 */
public class DictionaryEntryComparator implements Comparator<DictionaryEntry> {

	@Override
	public int compare(DictionaryEntry de1, DictionaryEntry de2) {
		// Used by Dictionary.getEntriesAsList. A null name throws NullPointerException.
		return de1.getName().compareTo(de2.getName());
	}

}
