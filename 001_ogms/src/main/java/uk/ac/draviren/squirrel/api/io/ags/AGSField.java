/*
 * Describes one AGS column by its name, data type, units of measurement and a flag for measurement
 * value columns, with equality, hashing and ordering all based on the name alone. The name is
 * split at its last underscore: a suffix of ID or REF marks an identifying column, and the prefix
 * is compared with a group name to tell whether that identifying column belongs to another group.
 * Units and data type can also be turned into auxiliary attributes, or the units matched against a
 * dictionary to find a code.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.List;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * In AGS terminology a field is a column.
 *
 */
public class AGSField implements  Comparable<AGSField>{

	protected String name;
	protected String dataType;
	protected String unitsOfMeasurement;
	
	/**
	 * The constants' toString values are compared with the name suffix, so only an exact,
	 * case-sensitive "ID" or "REF" suffix is recognised.
	 */
	enum IDENTIFYINGTYPESUFFIX {ID,REF};
	protected boolean isValueField = false;
	
	
	/**
	 * For example, "LOCA_ID" has suffix "ID" and is identifying, while "LOCA_TYPE" is not.
	 */
	public boolean isIdentifyingField() {
		IDENTIFYINGTYPESUFFIX eColSuffix = null;
		
		eColSuffix = getEIdentifyingColumnSuffix();
		
		if(eColSuffix!=null)
			return true;
			
		return false;
	}
	
	// Get the identifying suffix (ID/REF) matching the name suffix, or null
	IDENTIFYINGTYPESUFFIX getEIdentifyingColumnSuffix()
	{
		IDENTIFYINGTYPESUFFIX eValue = null;
		
		for (IDENTIFYINGTYPESUFFIX eSuffix : IDENTIFYINGTYPESUFFIX.values()) {
		
			if(eSuffix.toString().equals(getNameSuffix()))
			{
				eValue = eSuffix;
				break;
			}
		}
				
		return eValue;
	}
	
	
	public String getName() {
		return name;
	}

	// Get the name of the text after the last "_"
	public String getNameSuffix() {
		// With no underscore, both suffix and prefix return the whole name, so a field named just
		// "ID" is identifying and its prefix is also "ID".
		int posn = name.lastIndexOf('_');
		if (posn < 0) {
			return name;
		}
		return name.substring(posn + 1);
	}
	
	// Get the name of the text up to the last "_"
	public String getNamePrefix() {
		int posn = name.lastIndexOf('_');
		if (posn < 0) {
			return name;
		}
		return name.substring(0, posn);
	}

	// detect Identifying fields not from the main group
	public boolean isNonGroupIdentifyingColumn (AGSGroup group) {
		
		boolean isRefField = false;
		
		// For example, "LOCA_ID" checked against group "SAMP" gives prefix "LOCA" and returns
		// true, but against group "LOCA" returns false.
		if (isIdentifyingField() && ! getNamePrefix().equals(group.name.toString()) ) {
			isRefField = true;
		}
		return isRefField;
	}

	public boolean isNonGroupIdentifyingColumn (String groupName) {
		
		boolean isRefField = false;
		
		if (isIdentifyingField() && ! getNamePrefix().equals(groupName) ) {
			isRefField = true;
		}
		return isRefField;
	}
	
	public boolean equals(Object other) {
		AGSField otherField = (AGSField) other;
		
		return name.equals(otherField.getName());
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return  "name: " + name + ", " + 
				(dataType==null ? "" : "Data type: " + dataType) + ", " + 
				(unitsOfMeasurement==null ? "" : "Units of Measurement: " + unitsOfMeasurement) + ", " +
				"Is this a measurement value field?: " +  Boolean.valueOf(isValueField).toString() + "\n";		
	}

	public int compareTo(AGSField otherField) {
		return name.compareTo(otherField.getName());
	}

	
	/**
	 * Scans the dictionary entries in list order and returns the name of the first entry whose
	 * value equals this field's units, or null if none match.
	 */
	public String getUnitsOfMeasurementCode(Dictionary uomDict) {
		String retCode = null;
		
		for (DictionaryEntry entry : uomDict.getEntriesAsList()) {
			
			if (entry.getValue().equals(this.unitsOfMeasurement)){
				retCode = entry.getName(); 
				break;
			}
		}  
		
		return retCode;	
	}

	/**
	 * Gives up to two attributes, UNIT before AGS_DATA_TYPE, skipping any value that is null or
	 * empty, so the list may be empty.
	 */
	public List<AuxiliaryAttribute> getQualifiersAsListOfAuxAttributes() {

		List<AuxiliaryAttribute> aaList = new ArrayList<AuxiliaryAttribute>();
		AuxiliaryAttribute aa = null;
		
    	if (this.unitsOfMeasurement!=null && !this.unitsOfMeasurement.isEmpty()) {
        	// Add the units of measurement to the aux attribs list
        	aa = new AuxiliaryAttribute();
        	aa.setName("UNIT");
        	aa.setValue(this.unitsOfMeasurement);
       		aaList.add(aa); 
    	}
		
		// Add in the dataType to the aux attribs list
    	if (this.dataType!=null && !this.dataType.isEmpty()) {
    		aa = new AuxiliaryAttribute();
    		aa.setName("AGS_DATA_TYPE");
    		aa.setValue(this.dataType);
    		aaList.add(aa);
    	}
		
		return aaList;
	}
	
	
	 
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getUnitsOfMeasurement() {
		return unitsOfMeasurement;
	}

	public void setUnitsOfMeasurement(String unitsOfMeasurement) {
		this.unitsOfMeasurement = unitsOfMeasurement;
	}

	public boolean isValueField() {
		return isValueField;
	}

	public void setValueField(boolean isValueField) {
		this.isValueField = isValueField;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
