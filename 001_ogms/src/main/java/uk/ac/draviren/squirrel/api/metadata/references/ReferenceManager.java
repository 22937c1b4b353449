package uk.ac.draviren.squirrel.api.metadata.references;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Class for storing and managing references.
 */
public class ReferenceManager 
{
	/**
	 * Keys are upper-cased IDs, so lookups ignore case. A later reference whose ID differs only in
	 * case replaces the earlier one.
	 */
	private java.util.Map<String,BasicReference> refs;
	
	public ReferenceManager()
	{
		refs = new HashMap<String,BasicReference>();
	}
	
	public void addReference(BasicReference ref)
	{
		if(ref == null)
		{
			return;
		}
		
		refs.put(ref.getID().toUpperCase(), ref);
	}
	
	public boolean containsReference(String id)
	{
		if(getReference(id) != null)
			return true;
		
		return false;
	}
	
	public BasicReference getReference(String id)
	{
		if(id == null)
			return null;
		
		// The query is upper-cased to match how addReference stores keys.
		return refs.get(id.toUpperCase());
	}
	
	public List<BasicReference> getAllReferences()
	{
		// A new list is built on every call and sorted by description, ignoring case. Changing the
		// list does not change the manager.
		List<BasicReference> refVals = new ArrayList<BasicReference>();
		
		refVals.addAll(refs.values());
		
		//Sort the reference list in a case insensitive manner
		Comparator<BasicReference> c = new Comparator<BasicReference>()
		{
			public int compare(BasicReference p1, BasicReference p2) 
			{
				return p1.getDescription().toUpperCase().compareTo(p2.getDescription().toUpperCase());
			}
		};
		
		//Use collections sort
		Collections.sort(refVals, c);
		
		return refVals;
	}
	
	/**
	 * Returns the subset of references in the collection that are of 
	 * a type with a tag that matches the passed string value.
	 * @param tag the type tag to match, ignoring case
	 * @return
	 * Returns null if the tag was null or the collection of references is 
	 * null. Empty array if there are no matches.
	 */
	public List<BasicReference> getReferencesByType(String tag)
	{
		// getAllReferences never returns null, so only a null tag gives null here. Matches come
		// back in description order.
		if((tag == null) || (getAllReferences() == null))
			return null;
		
		List<BasicReference> matches = new ArrayList<BasicReference>();
		
		for(BasicReference ref : getAllReferences())
		{
			if(ref == null)
				continue;
			
			String type = ref.getType();
			if(type.equalsIgnoreCase(tag))
				matches.add(ref);
		}
		
		return matches;
	}
}
