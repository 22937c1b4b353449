/*
 * Holds application-wide static state: the dictionary manager and, per dictionary name, a short
 * list of recently used codes, newest first. setDictionaryManager must be called before either
 * code method, since both look the dictionary name up through it.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryManager;

public class SessionInfo {
	private static Map<String,ArrayList<String>> recentCodes; // recently used codes per dictionary
	
	private static DictionaryManager dictMan = null;
	
	/**
	 * @param dm the dictionary manager to use
	 */
	public static void setDictionaryManager(DictionaryManager dm) {
		dictMan = dm;
	}
	
	public static DictionaryManager getDictionaryManager() {
		return dictMan;
	}
	
	
	public static Map<String,ArrayList<String>> getRecentCodes() {
		return recentCodes;
	}
		
	public static ArrayList<String> getRecentCodes(String dictName) {
		Dictionary dic = dictMan.getDictionary(dictName);
		System.out.println("looking for "+dic+" recent entries" );
		// Returns null when the dictionary is unknown or has no codes recorded. Otherwise it
		// returns the stored list itself, keyed by the dictionary's own name, so changes to it
		// show in later calls.
		if(dic == null || recentCodes == null || !recentCodes.containsKey(dic.getName()))
			return null;
		return recentCodes.get(dic.getName());
	}
	
	public static void addRecentCode(String dictName, String newCode) {
		Dictionary dic = dictMan.getDictionary(dictName);

		if(dic != null) {
			System.out.println("adding code: "+newCode+" to recent codes list");
			if(recentCodes == null) recentCodes = new HashMap<String,ArrayList<String>>();

			if(recentCodes.containsKey(dictName)) {
				List<String> codes = recentCodes.get(dictName);
				if(codes == null) codes = new ArrayList<String>();
				// A new code goes to the front of the list; a code already present keeps its
				// position.
				if(!codes.contains(newCode)) codes.add(0,newCode);
				// Caps the list at 10 by dropping the 11th entry, the oldest. For example, adding
				// a new code to a full list of 10 removes the last one.
				if(codes.size()>10) codes.remove(10); // keep 10 recent codes only
			}
			else {
				// The first code recorded for a dictionary creates that dictionary's list.
				ArrayList<String> codes = new ArrayList<String>();
				codes.add(newCode);
				recentCodes.put(dictName, codes);
			}
		}
	}
}
