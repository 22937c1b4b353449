package ogms.porcupine.filters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ogms.api.util.NameValuePair;

/**
 * This is a bean for storing attribute information in the 
 * Export Downhole Attributes Dialog.
 * 
 *
 */
public class BoreholeDownholeAttribute {
	
	//Points at which the attribute has a value
	List<NameValuePair> parentIdentifiers = null;
		
	//Set of internal names of the attributes selected in the dialog
	Set<String> attributeNameSet = new HashSet<String>();
	
	public List<NameValuePair> getParentIdentifiers() {
		// Stays null until an identity is added or set.
		return parentIdentifiers;
	}
	
	public List<String> getAttributeNameList() {
		// Returns a copy with duplicates collapsed and in no defined order. Changing it does not
		// affect the bean.
		return new ArrayList<String>(attributeNameSet);
	}
	
	public <E extends NameValuePair> void addIdentityAttribute(E nameValue) {
		// The list is created on the first add.
		if (parentIdentifiers == null) {
			parentIdentifiers = new ArrayList<NameValuePair>();
		}
		parentIdentifiers.add(nameValue);
	}
	
	public void addAttributeName(String name) {
		attributeNameSet.add(name);
	}
	
	public void addCollectionOfAttNames(List<String> namesList) {
		attributeNameSet.addAll(namesList);
	}
	
	public void setParentIdentifiers(List<NameValuePair> identityAttributes) {
		// Stores the given list itself. Passing null returns the bean to its initial state.
		parentIdentifiers = identityAttributes;
	}
	
}
