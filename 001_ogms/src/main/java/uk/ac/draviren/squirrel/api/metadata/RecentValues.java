package uk.ac.draviren.squirrel.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * RecentValues stores a list of Strings which have recently been selected or input by the user.
 */
public class RecentValues
{
	/**
	 * Null until the first successful add, so getValues may return null.
	 */
	private List<String> values;


	public RecentValues()
	{

	}
	
	/**
	 * Remove a value from the list of RecentValues, ignoring case.
	 * @return
	 * 		for successful removal returns true otherwise false
	 */
	public boolean removeValue(String value)
	{
		// Only the first entry matching while ignoring case is removed.
		if(value == null || values == null)
			return false;
		
		if(contains(value, false)) {
			String removeStr = null;
			for(String s : values) {
				if(s.equalsIgnoreCase(value)) {
					removeStr = s;
					break;
				}
			}
			if(removeStr != null) {
				values.remove(removeStr);
				return true;
			} else return false;
		}else {
			return false;
		}
	}
	
	/**
	 * Add a value to the list of RecentValues if not set already
	 * 
	 * @return
	 * 		for successful addition returns true otherwise false
	 */
	public boolean addValue(String value)
	{
		// Duplicates are checked ignoring case. With "Chalk" held, adding "CHALK" returns false
		// and changes nothing.
		if(value == null) {
			return false;
		}else {
			if(values == null) {
				values = new ArrayList<String>();

			}
		}
		if(!contains(value, false)){
			values.add(value);
			return true;
		} else {
			return false;
		}
	}

	public boolean contains(String value, boolean caseSensitive)
	{
		if(values == null) {
			return false;
		} else {
		for(String s : values) {
			// Null entries are skipped rather than matched.
			if(s == null) {
				continue;
			} else if(caseSensitive && s.equals(value)) {
				return true;
			} else if(!caseSensitive && s.equalsIgnoreCase(value)) {
				return true;
			}
		}
		}
		return false;
	}
	
	public boolean hasValues()
	{
		if(values != null && values.size() > 0)
			return true;
		else
			return false;
	}

	public List<String> getValues()
	{
		return values;
	}

}
