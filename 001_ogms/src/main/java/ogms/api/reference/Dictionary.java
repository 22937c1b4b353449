package ogms.api.reference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * A named collection of dictionary entries, keyed by entry name.
 */
public class Dictionary implements Named, FlexibleAttribution, Writable {

	/**
	 * Keyed by each entry's getName(). A second entry with the same name replaces the first.
	 */
	private HashMap<String,DictionaryEntry> entries;
	private String name;
	private String source;
	private String description;
	private AuxiliaryAttributes attributes;
	
	public Dictionary(String name) {
		entries = new HashMap<String,DictionaryEntry>();
		setName(name);
	}

	public Dictionary() {
		entries = new HashMap<String,DictionaryEntry>();
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void addEntry(DictionaryEntry entry) {				
		entries.put(entry.getName(),entry);
	}
	
	/**
	 * Returns a dictionary entry based on the code found as the name of the entry in the dictionary.
	 * @param name
	 * @return null if nothing matches
	 */
	public DictionaryEntry getEntry(String name) {
		return entries.get(name);
	}

	//	This method performs a case independent look up on the name supplied. It is meant to make up for situations where
	//	a different reference has been used to that in the original dictionary. it can be used where mis-matches are believed
	//	to be due to case differences only.	

	public DictionaryEntry getCaseIndependentEntry(String name){
		String nameUCase = name.toUpperCase();
		String mapKeyUCase = null;
		DictionaryEntry retEntry = null;
		
		// If several keys differ only in case, the one met last in HashMap iteration order wins,
		// and that order is unspecified.
		for (String dicMapStrKey: entries.keySet()){
			mapKeyUCase = dicMapStrKey.toUpperCase();
			
			if (nameUCase.equals(mapKeyUCase))
				retEntry = entries.get(dicMapStrKey);
		}	
		
		return retEntry;
	}

	/**
	 * This method searches for a DictEntry based on the contents of the description field. This is kept separate to the getEntry method
	 * because in most circumstances it will access a different field than that searched by getEntry, and may result in a null return.
	 * @param description
	 * @return dictionary entry matching the description field. Null if no match found.
	 */
	public DictionaryEntry getEntryByDescription(String description) {
		DictionaryEntry de;
		
		// Matches on the entry's value (its description), ignoring case. The first hit in HashMap
		// order is returned.
		for (Iterator i=entries.values().iterator(); i.hasNext(); ) {
			de = (DictionaryEntry)i.next();
			if (de.getValue().equalsIgnoreCase(description)) return de;
		}

		return null;		
	}

	public void clearEntries() {
		entries.clear();
	}
	
	/**
	 * Builds a new list on every call, sorted by entry name rather than by value as compareTo
	 * would order it.
	 */
	public ArrayList<DictionaryEntry> getEntriesAsList() {
		ArrayList<DictionaryEntry> list = new ArrayList<DictionaryEntry>();
		for (DictionaryEntry entry : entries.values()) {
			list.add(entry);
		}

		Collections.sort(list,new DictionaryEntryComparator());
		return list;
	}

	public int size() {
		return entries.size();
	}
	
	public void setSource(String dicSource){
		this.source = dicSource;
	}
	
	public String getSource(){
		return this.source;
	}
	
	public void setDescription(String dicDescription){
		this.description = dicDescription;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public void removeEntry(DictionaryEntry de){
		entries.remove(de.getName());
	}

	/**
	 * Adds all entries of the supplied Dictionary to this dictionary,
	 * replacing any entries with the same name.
	 * 
	 * @param d
	 */
	public void merge(Dictionary d) {
		// Entry objects are shared, not copied, so later changes to an entry show in both
		// dictionaries.
		if (d == null || d.size()<=0) return;
		System.out.println("Dictionary.merge() - " + d.size() + " new entries");
		
		for (DictionaryEntry de : d.getEntriesAsList()) {
			this.addEntry(de);
		}
	}

	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Null until addDictionaryAuxiliaryAttribute is first called.
		return this.attributes;
	}
	
	public void addDictionaryAuxiliaryAttribute(String name,String value) {
		if (attributes == null) {
			attributes = new AuxiliaryAttributes();
		}
		attributes.setAuxiliaryAttribute(name, value);
	}
	
}
