package ogms.api.reference;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of DictionaryEntries (duplicates allowed) that can be searched
 * by the entries' display text. Exposes insert, clear and search methods.
 *
 */
public class SearchableDictionaryListing {

	private ArrayList<DictionaryEntry> dictionary = null;
	
	public void insert(DictionaryEntry s) {
		if (dictionary == null) {
			dictionary = new ArrayList<DictionaryEntry>();
		}
		dictionary.add(s);
	}
	public void clear() {
		if (dictionary != null && dictionary.size()>0) {
			dictionary.clear();
		}
	}

	/**
	 * Compares against each entry's toString(), upper-cased. Substring matching applies only when
	 * matchStartOnly is false and the query is longer than two characters; otherwise prefix
	 * matching applies. An empty query returns every entry, and a null query throws.
	 */
	public List<DictionaryEntry> search(String s,boolean matchStartOnly) {
		List<DictionaryEntry> searchResults = new ArrayList<DictionaryEntry>();
		String sUpper = s.toUpperCase();
		if (dictionary == null) {
			return searchResults;
		}
		for (DictionaryEntry entry : dictionary) {
			if (!matchStartOnly && sUpper.length()>2 && entry.toString().toUpperCase().contains(sUpper)) {
				searchResults.add(entry);
			} else if (entry.toString().toUpperCase().startsWith(sUpper)) {
				searchResults.add(entry);
			} else if (s.length() == 0) {
				searchResults.add(entry);				// Zero length search is a no-op - include every item in the return listing.
			}
			
		}
		return searchResults;
	}
}
