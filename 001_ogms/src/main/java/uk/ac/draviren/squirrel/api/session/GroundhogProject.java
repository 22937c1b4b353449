/*
 * Holds a project's descriptive fields as string key-value pairs in one AuxiliaryAttributes store,
 * and the constants give the standard keys. The name is read and written through the NAME key, and
 * any other field goes through setValue and getValue with a caller-chosen key.
 */
package uk.ac.draviren.squirrel.api.session;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Used to store information related to a Groundhog project
 * Stored as flexible attributes for maximum extensibility
 *
 */
public class GroundhogProject implements FlexibleAttribution, Named {
	public static final String NAME = AuxiliaryAttributes.SUGGESTED_NAME_FIELD;
	public static final String DESCRIPTION = AuxiliaryAttributes.SUGGESTED_DESCRIPTION_FIELD;
	public static final String COMPANY = "COMPANY";
	public static final String CLIENT = "CLIENT";
	public static final String AUTHOR = "AUTHOR";
	public static final String EPSG = "EPSG";
	public static final String DATE = "DATE";
	/**
	 * Starts as an empty store. setAttributes replaces it wholesale, so a store obtained earlier
	 * from getAuxiliaryAttributes does not reflect later edits made through this project.
	 */
	private AuxiliaryAttributes attrs = new AuxiliaryAttributes();

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return attrs;
	}

	public String getName() {
		return attrs.getAttributeValue(NAME);
	}
	
	public void setName(String name) {
		attrs.setAttributeValue(NAME, name);
	}
	
	public void setValue(String field, String value) {
		attrs.setAttributeValue(field, value);
	}
	
	public String getValue(String name) {
		return attrs.getAttributeValue(name);
	}

	public void setAttributes(AuxiliaryAttributes projectAttrs) {
		this.attrs = projectAttrs;
	}
}
