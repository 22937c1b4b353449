package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AttributeField;

/**
 * Class to hold an {@link AttributeField} and list of
 * {@link AGSField} which it is derived from.
 *
 */
public class AGSAttributeField {

	/**
	 * equals and hashCode read this field, so it must be set before the object is compared or put
	 * in a hashed collection.
	 */
	private AttributeField attributeField = null;
	private List<AGSField> agsFields = new ArrayList<AGSField>();
	
	/**
	 * @return the attributeField
	 */
	public AttributeField getAttributeField() {
		return attributeField;
	}
	/**
	 * @param attributeField the attributeField to set
	 */
	public void setAttributeField(AttributeField attributeField) {
		this.attributeField = attributeField;
	}

	/**
	 * @return the agsFields
	 */
	public List<AGSField> getAgsFields() {
		return agsFields;
	}
	/**
	 * @param agsFields the agsFields to set
	 */
	public void setAgsFields(List<AGSField> agsFields) {
		this.agsFields = agsFields;
	}
	
	/**
	 * Add a field to the list of AGSFields
	 * @param theField
	 */
	public void addAGSField(AGSField theField) {
		this.agsFields.add(theField);
	}
	
	/**
	 * Equality and hash use only the attribute field, so two instances with different AGS field
	 * lists count as equal. Keep both methods on the same key.
	 */
	@Override
	public boolean equals(Object otherAttributeField) {
		
		if (otherAttributeField == this) {
			return true;
		}
		AGSAttributeField otherAttribute = (AGSAttributeField) otherAttributeField;
		if (!this.attributeField.equals(otherAttribute.attributeField)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return this.attributeField.hashCode();
	}
}
