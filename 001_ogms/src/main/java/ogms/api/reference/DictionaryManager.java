package ogms.api.reference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Holds named dictionaries, loading them on demand from a default folder,
 * and keeps a list of recently used entries per dictionary.
 */
public class DictionaryManager implements Named {

	private HashMap<String,Dictionary> dictionaries = new HashMap<String,Dictionary>();
	/**
	 * Dictionary does not override equals or hashCode, so recent codes are tied to the exact
	 * Dictionary object, not to its name.
	 */
	private HashMap<Dictionary,ArrayList<DictionaryEntry>> recentCodes = new HashMap<Dictionary,ArrayList<DictionaryEntry>>();
	
	private File defaultFolder;
	private String name;
	
	public DictionaryManager(File defaultFolder) {
		this.defaultFolder  = defaultFolder;
		System.out.println("Creating dictionary manager with default folder at " + this.defaultFolder);
	}
	
	public DictionaryManager() {
		
	}
	
	public void addDictionary(Dictionary d,boolean merge) {
		if (d == null || d.getName() == null) return;
		
		System.out.println(">>>>> Adding a dictionary called " + d.getName() + " to manager " + this.getName() + " and merging? " + merge);
		
		Dictionary incumbent = dictionaries.get(d.getName());
		// Merging changes the dictionary already held, and the incoming object is not stored.
		// Without merge, the new object replaces the old one under that name.
		if (merge && incumbent != null) {
			incumbent.merge(d);
		} else {
			dictionaries.put(d.getName(),d);
		}
	}
	
	public void addDictionary(Dictionary d) {
		addDictionary(d,true);
	}
	
	public void removeDictionary(Dictionary d) {
		if (d != null && d.getName() != null && dictionaries.containsKey(d.getName()))
			dictionaries.remove(d.getName());
	}
	
	/**
	 * Gets the dictionary with the supplied name.<br>
	 * If the dictionary has not been loaded then the system will <br>
	 * try to pick it up from this manager's <br>
	 * default folder.
	 * 
	 * @param name
	 * @return Dictionary object
	 */

	public Dictionary getDictionary(String name) {
		
		// Already been loaded at some point?
		
		Dictionary match = dictionaries.get(name);
		if (match != null) return match;

		// Not yet loaded - attempt to load from the manager's default folder
		// on disk. Construct the file path.
		
		String dictionaryPath = defaultFolder + File.separator + name + ".godic";
		
		// For example, folder dics and name LITH give dics/LITH.godic.
		File f = new File(dictionaryPath);
		System.out.println("Dictionary does not exist, will see if it can be loaded from " + f.toString());
		
		Dictionary dic = null;
		if (f.exists()){
			try {
				// A failed read is printed and leaves dic null, so every caller carries on as for a
				// missing file.
				dic = GOReader.readDictionary(f.toString());
				// Stored under the name read from the file, so later calls hit the cache only if
				// that name matches the requested one.
				addDictionary(dic);		
			} catch (IOException e) {
				System.err.println("Could not read dictionary from " + f.toString() + ": " + e.getMessage());
			}
		}
		
		return dic;
	}

	public Collection<Dictionary> getDictionaries() {
		// This is a live view of the map values, so adding dictionaries while iterating it may
		// throw ConcurrentModificationException.
		return dictionaries.values();
	}		
	
	public int getDictionaryCount() {
		
		if (dictionaries == null) return 0;
		
		return dictionaries.size();
	}
	

	/**
	 * Returns the <code>DictionaryEntry</code> matching the Dictionary->Entry<br>
	 * identified by the name field. Expects a value code, not a display string.<br>
	 * If no match is found then null is returned.
	 *  
	 * @param dictionaryName
	 * @param valueString
	 * @return
	 */
	public DictionaryEntry getEntryByCode(String dictionaryName,String valueString) {
		Dictionary d = getDictionary(dictionaryName);

		if (d != null) return d.getEntry(valueString);

		return null;
	}

	public DictionaryEntry getEntryByDescription(String dictionaryName,String valueString) {
		Dictionary d = getDictionary(dictionaryName);

		if (d != null) return d.getEntryByDescription(valueString);

		return null;
	}

	
	/**
	 * Returns an ArrayList of previously used entries
	 * for this <code>Dictionary</code>
	 * @param dic
	 * @return
	 */
	public ArrayList<DictionaryEntry> getRecentCodes(Dictionary dic) {
		// Null rather than an empty list until addRecentCode has been called for this dictionary.
		return recentCodes.get(dic);
	}

	/**
	 * Adds a <code>DictionaryEntry</code> to the list of recently used
	 * codes for the specified <code>Dictionary</code>
	 *  
	 * @param dic
	 * @param de
	 */
	public void addRecentCode(Dictionary dic,DictionaryEntry de) {
		if (recentCodes.get(dic) == null) {
			ArrayList<DictionaryEntry> tmpList = new ArrayList<DictionaryEntry>();
			recentCodes.put(dic, tmpList);
		}
		
		// Duplicates are skipped, which keeps the order of first use.
		if (!recentCodes.get(dic).contains(de)) recentCodes.get(dic).add(de);
	}
	
	/**
	 * Returns a subset of the hashed dictionaries that were drawn from a certain source.
	 * 
	 * @param theSource
	 * @return Map of dictionaries belonging to this manager
	 */
	public Map<String, Dictionary> getSubsetBasedOnSource(String theSource){
		
		Map<String, Dictionary> dicSubset = new HashMap<String, Dictionary>();
		Dictionary dict = null;
		for (String dictName: dictionaries.keySet()){
			dict = dictionaries.get(dictName);
			if (dict.getSource()!=null)
				if (dict.getSource().equals(theSource))
					dicSubset.put(dictName, dict);
		}
		
		return dicSubset;
	}
	
	public Set<String> getAvailableDictionaryNames() {
		// Returns null rather than an empty set when no dictionaries are held.
		if (dictionaries!=null && !dictionaries.isEmpty()){
			Set<String> names = new HashSet<String>();
			for (Dictionary d : getDictionaries()){
				names.add(d.getName());
			}
			return names;
		}
		
		return null;
	}

	public void setDictionaryMap(HashMap<String,Dictionary> theDictionaries){
		// The map is used as given, not copied.
		dictionaries = theDictionaries;
	}
	
	public Map<String,Dictionary> getDictionaryMap(){
		return dictionaries;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;		
	}
}
