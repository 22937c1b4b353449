/*
 * Dictionary entry of code and description, plus a location fixed at construction and only
 * readable afterwards.
 */
package uk.ac.draviren.squirrel.api.metadata;

import ogms.api.reference.DictionaryEntry;

public class CommercialClientDictionaryEntry extends DictionaryEntry {

	private String location;
	
	public CommercialClientDictionaryEntry(String code, String desc, String location) {
		super(code, desc);
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

}
