/*
 * Keeps a named, ordered list of layer entries whose codes are matched case-insensitively. Every
 * method except moveUp and moveDown reaches the list through getEntries, which creates it on first
 * use. addCode and addEntry reuse an existing entry with the same code instead of adding a second
 * one, and the two move methods shift an entry one place within the list's order.
 */
package ogms.api.stratigraphy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayerScheme {

	private String name;
	/**
	 * Stays null until the first getEntries call, so read it through getEntries.
	 */
	private List<LayerEntry> layers = null;

	public static final String PROJECT_SCHEME_NAME = "PROJECT_SCHEME";
	

	private LayerScheme(String schemeName){
		this.name = schemeName;
	}
	
	public static LayerScheme newInstance(String name){
		return new LayerScheme(name);
	}
	
	//TODO: this should be a map
	public LayerEntry addCode(String code) {

		// A code that differs only in case, such as "abc" against "ABC", finds the same entry, so
		// no duplicate is added.
		LayerEntry entry = getEntryByCode(code);
		
		if (entry == null) {
			entry = LayerEntry.newInstance(code);
			getEntries().add(entry);
		}
		
		return entry;
	}

	//TODO: this should be done with a MAP/HASH
	public LayerEntry getEntryByCode(String code){
		
		Iterator iterator = getEntries().iterator();
		while (iterator.hasNext()) {
			
			LayerEntry entry = (LayerEntry) iterator.next();
			
			// Entries with a null code never match any lookup.
			String entryCode = entry.getCode();
			if (entryCode!=null && entryCode.equalsIgnoreCase(code))
				return entry;
		}
		
		return null;
	}
	
	public List<LayerEntry> getEntries() {
		if (layers == null) {
			layers = new ArrayList<LayerEntry>();
		}
		return layers;
	}
	
	public boolean hasEntries() {
		return !getEntries().isEmpty();
	}

	public boolean isProjectScheme() {
		if (this.getName()!=null && this.getName().equalsIgnoreCase(PROJECT_SCHEME_NAME))
			return true;
		else
			return false;
			
	}
	
	public String getName(){
		return this.name;
	}
	
	public void deleteEntry(String code){
		LayerEntry deleteCandidate = null;
		
		// Find the entry to delete
		for(LayerEntry entry : getEntries()){
			// Remove the entry with the matching code
			if(entry.getCode()!=null && entry.getCode().equalsIgnoreCase(code)){
				// Stops at the first case-insensitive match, so only one entry is removed.
				deleteCandidate = entry;
				break;
			}
		}
		
		if(deleteCandidate != null){
			getEntries().remove(deleteCandidate);
		}		

	}
	
	public void addEntry(LayerEntry entry) {
		if (entry != null) {
			
			LayerEntry existingEntry = getEntryByCode(entry.getCode());
			
			// The existing entry keeps its identity and position; only colour and ornament are
			// copied onto it.
			if(existingEntry != null){
				existingEntry.setColour(entry.getColour());
				existingEntry.setOrnament(entry.getOrnament());
			} else {
				getEntries().add(entry);
			}
		}
		
	}

	public boolean containsCode(String code) {
		if (code == null)
			return false;
		
		Iterator iterator = getEntries().iterator();
		while (iterator.hasNext()) {
			LayerEntry entry = (LayerEntry)iterator.next();
			if ((entry.getCode()!=null) && (entry.getCode().equalsIgnoreCase(code)))
				return true;
		}
		
		return false;
	}

	public boolean isFirstEntry(String code){
		if(hasEntries()) {
			LayerEntry entry = getEntries().get(0);
			if (entry.getCode().equalsIgnoreCase(code))
				return true;
			else
				return false;
		} 
		
		return false;
	}
	
	public boolean isLastEntry(String code){
		if(hasEntries()) {
			LayerEntry entry = getEntries().get(getEntries().size()-1);
			if (entry.getCode().equalsIgnoreCase(code))
				return true;
			else
				return false;
		} 
		
		return false;
	}	
	
	public void moveUp(LayerEntry entry){
		
		// isFirstEntry goes through getEntries, which creates layers before the direct use below.
		// For [A,B,C], moving C takes index 2, removes it and inserts at 1, giving [A,C,B].
		if (entry==null || isFirstEntry(entry.getCode()))
			return;
		
		int newPos = layers.indexOf(entry) - 1;
		layers.remove(entry);
		
		layers.add(newPos, entry);

		return;
	}
	
	public void moveDown(LayerEntry entry){
		
		if (entry==null || isLastEntry(entry.getCode()))
			return;
		
		int newPos = layers.indexOf(entry) + 1;
		layers.remove(entry);
		
		// For [A,B,C], moving B gives newPos 2, but after removal the size is 2, so B is appended,
		// giving [A,C,B].
		if (newPos>=layers.size())
			layers.add(entry);
		else
			layers.add(newPos, entry);

		return;
	}



	
}
