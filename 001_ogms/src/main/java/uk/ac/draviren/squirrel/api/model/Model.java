/*
 * Stores a model's name, description, flags, clip layer name and boundary id as string attributes
 * in one lazily created AuxiliaryAttributes collection keyed by field name. Every property getter
 * goes through getFieldValue and every setter through setFieldValue, so missing values read as
 * empty strings and null values are written as empty strings.
 */
package uk.ac.draviren.squirrel.api.model;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

public abstract class Model 
	implements Named, Writable, FlexibleAttribution 
{
	
	private static final String BLOCK_GEOLOGY_FIELD = "BLOCK_GEOLOGY";
	private static final String TIME_BASED_FIELD = "TIME_BASED";
	private static final String CLIP_LAYER_FIELD = "HOG_CLIP_LAYER";
	private static final String BOUNDARY_UUID_FIELD = "BOUNDARY_UUID";
	private AuxiliaryAttributes attrs;
	
	public String getName() {
		return getFieldValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
	}
	
	public void setName(String s) {
		setFieldValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, s);
	}
	
	public String getDescription() {
		return getFieldValue(AuxiliaryAttributes.SUGGESTED_DESCRIPTION_FIELD);
	}
	
	public void setDescription(String s) {
		setFieldValue(AuxiliaryAttributes.SUGGESTED_DESCRIPTION_FIELD, s);
	}
	
	public String getFieldValue(String fieldName) {
		if(fieldName == null)
			return "";
		
		AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute(fieldName);
		if(attr == null)
			return "";
		// The stored value is trimmed on read, so a value held as " Alpha " reads back as "Alpha".
		return attr.getValue().trim();
	}
	
	public void setFieldValue(String fieldName, String fieldValue) {
		if(fieldName == null)
			return;
		fieldValue = fieldValue == null ? "" : fieldValue;
		getAuxiliaryAttributes().setAuxiliaryAttribute(fieldName, fieldValue);
	}
	
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created on first use so getFieldValue and setFieldValue never see a null collection.
		if(attrs == null)
			attrs = new AuxiliaryAttributes();
		return attrs;
	}
	
	public void setTimeBased(boolean b) {
		String bStr = b + "";
		setFieldValue(TIME_BASED_FIELD + "", bStr);
	}
	
	public boolean isTimeBased() {
		// Flags are written as "true" or "false"; any other stored text, including the empty
		// string of an unset flag, reads as false.
		return getFieldValue(TIME_BASED_FIELD).equalsIgnoreCase("TRUE") ? true : false;
	}
	
	public void setClipLayerName(String s) {
		setFieldValue(CLIP_LAYER_FIELD, s);
	}
	
	public String getClipLayerName() {
		return getFieldValue(CLIP_LAYER_FIELD);
	}
	
	public void setBlockGeologyModel(boolean b) {
		String bStr = b + "";
		setFieldValue(BLOCK_GEOLOGY_FIELD, bStr);
	}
	
	public boolean isBlockGeologyModel() {
		return getFieldValue(BLOCK_GEOLOGY_FIELD).equalsIgnoreCase("TRUE") ? true : false;
	}
	
	public void setBoundary(String uuid) {
		setFieldValue(BOUNDARY_UUID_FIELD, uuid);
	}
	
	public String getBoundary() {
		return getFieldValue(BOUNDARY_UUID_FIELD);
	}
		
}
