package uk.ac.draviren.squirrel.api.metadata;

import java.util.List;
import java.util.Map;

import ogms.api.util.NameValuePair;

/**
 * An auxiliary attribute is a key (name), value pair of properties held about
 * an underlying spatial object such as lineament etc.
 */
public class AuxiliaryAttribute extends NameValuePair implements RequiresFieldQualification{
	

	/**
	 * Permitted valued time indicators.
	 */
	public static final String DEFAULT_TIMESTAMP_ATTRIBUTE_NAME = "__TIMESTAMP__";
	public static final String DEFAULT_TIMESTEP_ATTRIBUTE_NAME = "__TIMESTEP__";
	
	public static final String DEFAULT_FILE_FSET_ATTRIBUTE_NAME = "FILE_FSET";
	
	/**
	 * Types of common geological attribution we use (to partly standardise
	 * over the different attribute names used)
	 **/
	public static enum GEOLOGICALATTRIBUTIONTYPE{
		LITHOLOGY,LITHOSTRAT,CHRONOSTRAT,BASE_SURFACE_ATTRIBUTE,GENERALDESCRIPTION;
		
		/**
		 * Matches the enum constant names ignoring case, so "lithology" counts as LITHOLOGY. The
		 * argument must not be null, because it is upper-cased before the comparison.
		 */
		public static boolean contains(String stringValue){
			boolean isFound=false;
			for (GEOLOGICALATTRIBUTIONTYPE eType:GEOLOGICALATTRIBUTIONTYPE.values()){
				if (stringValue.toUpperCase().equals(eType.toString())){
					isFound=true;
					break;
				}
			}
			return isFound;
		}
	}
	
	/**
	 * Description of the auxiliary attribute
	 */
	private String description="";
	
	/**
	 * Field for storing an instance of an AttributeField 
	 */
	private AttributeField field;
	
	/**
	 * Data type of the auxiliary attribute's value. 
	 */
	private AttributeDataType dataType=AttributeDataType.STRING;

	/**
	 * Constructor.
	 */
	public AuxiliaryAttribute() {
	}

	public AuxiliaryAttribute(String name, String value) {
		setName(name);
		setValue(value);
	}
	
	public AuxiliaryAttribute(String name) {
		setName(name);
	}

	/**
	 * Builds a timestamp aux attribute using the current time.
	 * @return Will return a well formed timestamp.
	 */
	public static AuxiliaryAttribute createTimestampAttribute(){
		return buildTimestampAttribute(System.currentTimeMillis());
	}

	/**
	 * Utility method to build a fully formed timestamp attribute.
	 * @param time Time to be recorded as epoch time. 
	 * @return Well formed timestamp. 
	 */
	public static AuxiliaryAttribute buildTimestampAttribute(long time){
		return buildTimestampAttribute(time, null);
	}
	
	/**
	 * Utility method to build a fully formed timestamp attribute.
	 * @param time Time to be recorded as epoch time.
	 * @param label Optional label appended to the attribute name.
	 * @return Well formed timestamp. 
	 */
	public static AuxiliaryAttribute buildTimestampAttribute(long time, String label){
		// The label is appended with no separator. Label "RUN1" gives the name
		// "__TIMESTAMP__RUN1", and getTimeLabel() splits that back into "RUN1".
		String labelVal = DEFAULT_TIMESTAMP_ATTRIBUTE_NAME;
		if(label != null){
			labelVal = labelVal + label;
		}
		// The value is the decimal text of the long: 1000 gives "1000", which getValueAsLong()
		// reads back.
		AuxiliaryAttribute aa = new AuxiliaryAttribute(labelVal, ""+time);
		return aa;
	}

	/**
	 * Utility method to build a fully formed time step attribute.
	 * @param step Time step to be recorded as a long integer value. 
	 * @return Well formed time step. 
	 */
	public static AuxiliaryAttribute buildTimestepAttribute(long step){
		return buildTimestepAttribute(step, null);
	}

	/**
	 * Utility method to build a fully formed time step attribute.
	 * @param step Time step to be recorded as a long integer value.
	 * @param label Optional label appended to the attribute name.
	 * @return Well formed time step.
	 */
	public static AuxiliaryAttribute buildTimestepAttribute(long step, String label){
		String labelVal = DEFAULT_TIMESTEP_ATTRIBUTE_NAME;
		if(label != null){
			labelVal = labelVal + label;
		}
		return new AuxiliaryAttribute(labelVal, ""+step);
	}

	
	/**
	 * @return the textual description of the attribute
	 */
	public String getDescription() {
		return description;
	}
	
	public String getFullyQualifiedDescription(){
		return description;
	}

	/**
	 * Sets the description of the AuxiliaryAttribute
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public AttributeDataType getDataType() {
		return dataType;
	}

	public void setDataType(AttributeDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Deduce the data type of this attribute based on some simple checks
	 */
	public void deduceDataTypeFromValue(){
		// The checks run from narrowest to broadest. "2" would also parse as a double, so the long
		// test must come first. The value must be non-null, because the boolean test dereferences
		// it once both parses have failed.
		try {
			// test if it is an Integer value!
			Long.parseLong(getValue());
			setDataType(AttributeDataType.INTEGER);
		} catch (Exception ex) {

			try {
				// test if it is a Float value - this is, unfortunately necessary as otherwise
				// values such as 2.30 (which dont round trip to (int) 2.3) will be treated as strings
				Double.parseDouble(getValue());
				setDataType(AttributeDataType.FLOAT);
			} catch (Exception ex2) {

				// Only TRUE and FALSE, in any case, mark BOOLEAN here. getValueAsBoolean() also
				// accepts 1 and 0, but those already parse as INTEGER above.
				if (getValue().equalsIgnoreCase("TRUE") || getValue().equalsIgnoreCase("FALSE")) {
					setDataType(AttributeDataType.BOOLEAN);

				} else if(getName().contains("DATE") || getName().endsWith("ENDD") || getName().endsWith("STARTD")){
					// we can assume they must be a Date of some kind.
					if(getValue().indexOf('-')<4){
						// A value with no dash, or a first dash before index 4, gives DATE;
						// otherwise DATE2. "06-05-2001" has its first dash at 2 and is DATE, while
						// "2001-05-06" has it at 4 and is DATE2. The name tests above are
						// case-sensitive.
						setDataType(AttributeDataType.DATE);
					}else{
						setDataType(AttributeDataType.DATE2);
					}	
				} else {
					setDataType(AttributeDataType.STRING);
				}

			}
		}

	}

	public String getValueAsString(){
		return this.getValue();
	}

	/**
	 * @return The boolean value for a BOOLEAN attribute (a null value counts as false),
	 * otherwise null.
	 */
	public Boolean getValueAsBoolean(){
		// Any value other than true, false, 1 or 0 gives null, as does any attribute not typed
		// BOOLEAN. Callers must therefore handle three outcomes.
		if (dataType == AttributeDataType.BOOLEAN) {
			if(getValue() != null && (getValue().equalsIgnoreCase("TRUE") || getValue().equalsIgnoreCase("1"))){
				return true;
			}else if(getValue() == null || getValue().equalsIgnoreCase("FALSE") || getValue().equalsIgnoreCase("0")){
				return false;
			} else{
				return null;
			}
		}

		return null;
	}

	public Integer getValueAsInteger(){
		// Only INTEGER-typed values are parsed. A value that passed the long test in
		// deduceDataTypeFromValue() but exceeds the int range, such as "3000000000", gives null.
		if (dataType == AttributeDataType.INTEGER) {
			try {
				return Integer.parseInt(getValue());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	public Long getValueAsLong(){
		Long retVal = null;
		// Unlike the other getters, this ignores the data type. A null or non-numeric value gives
		// null and writes a message to standard error. isTimestamp() and isTimestep() call this,
		// so a time-named attribute with a non-numeric value also logs.
		try {
			return Long.parseLong(getValue());
		} catch (NumberFormatException e) {			
			System.err.println("Attribute value " + getName() + " = " + getValue() + " cannot be converted to long integer");
			e.printStackTrace();
			return retVal;
		}
	}

	/**
	 * @return The average of the numeric values held by this attribute, or null if
	 * any value is non-numeric or there are no values.
	 */
	public Double getValueAsFloat(){
		Double dValue = null;
		double dSum = 0;
		double ave = Double.NaN;
		boolean hasNonNumericValue = false;
		int count = 0;
		// BOOLEAN and DATE attributes skip the loop, which leaves ave as NaN and so returns null.
		// STRING attributes are still tried, because their values may be numeric.
		if (dataType == AttributeDataType.INTEGER || dataType == AttributeDataType.FLOAT || dataType == AttributeDataType.STRING) {
			List<String> values = getValueAsList();
			for ( String value : values ) {
				// A failed parse returns null in any case, so count only matters when every value
				// parsed. Values "2" and "4" give (2 + 4) / 2 = 3.0.
				count++;
				try {
					dValue = Double.valueOf(value);
				} catch (NumberFormatException e) {
					// This means it is not a numeric value so we return null
					hasNonNumericValue = true;
					break;
				}
				dSum += dValue;
			}
			if ( count > 0 ) {
				ave = dSum / count;
			}
		}

			if ( hasNonNumericValue ) {
				return null;
			}

			// Double.equals treats NaN as equal to NaN, which == does not. This also turns a NaN
			// average, for example from a value of "NaN", into null.
			return Double.valueOf(ave).equals(Double.valueOf(Double.NaN)) ? null : Double.valueOf(ave);
		}

	/**
	 * Identifies if this attribute contains numeric data, or could be represented
	 * by numeric data.
	 * @return True if this attribute can be represented by numerical data - false otherwise.
	 */
	public boolean isFloatingPointValueAttribute(){
		if(getValueAsFloat() != null){
			return true;
		}
		return false;
	}
	
	/**
	 * @return True if this attribute is useful as a measurement, i.e. <b>not<b> part of the 
	 * set of known geoLogType attributes (lithology etc.)
	 */
	public boolean isMeasurementTypeAttribute(){
		boolean isMeasurementType=true;
		
		// The name is compared with the enum constant names ignoring case. An attribute is a
		// measurement exactly when it is not a geoLog type.
		if (GEOLOGICALATTRIBUTIONTYPE.contains(getName())) isMeasurementType=false;
		
		return isMeasurementType;
	}
	
	
	/**
	 * @return True if this is one of the commonly recorded "geoLog" types of attributes,
	 * i.e. lithology, lithostrat, chronostrat etc.
	 */
	public boolean isGeoLogTypeAttribute(){
		boolean isLogType=false;
		
		if (GEOLOGICALATTRIBUTIONTYPE.contains(getName())) isLogType=true;
		
		return isLogType;
	}

	/**
	 * @return True if this attribute is just kept as a dummy for the "No attribute" value 
	 */
	public boolean isNoValueDummyAttribute(){
		// Case-sensitive match on the value that addExtendedNoValueAuxiliaryAttribute() stores. A
		// null value throws.
		return (getValue().equals("No value"));
	}


	/**
	 * Prepends the supplied String, {@code prefix}, to this attribute's name. 
	 * <p>  
	 * NOTE. This alters the state of this attribute object.
	 * @param prefix String to prepend to this attribute's name.
	 */
	public void addPrefixToName(String prefix) {
		String newName = prefix + getName();
		setName(newName);
	}

	public AttributeField getField() {
		return field;
	}

	public void setField(AttributeField f) {
		this.field=f;
	}
	
	public boolean hasField(){
		if (field!=null) return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.metadata.RequiresFieldQualification#hasFieldQualifiers()
	 */
	public boolean hasFieldQualifiers() {
		if (field!=null) return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.metadata.RequiresFieldQualification#getQualifyingAttributes()
	 */
	public Map<String, AuxiliaryAttribute> getQualifyingAttributes() {
		if (field==null) return null;
		if (field.getAuxiliaryAttributes()==null) return null;
		if (field.getAuxiliaryAttributes().getAuxiliaryAttributes()==null) return null;

		return field.getAuxiliaryAttributes().getAuxiliaryAttributes();
	}

	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.metadata.RequiresFieldQualification#getQualifyingAttributeByKeyName(java.lang.String)
	 */
	public AuxiliaryAttribute getQualifyingAttributeByKeyName(String key) {
		if (field==null) return null;
		if (field.getAuxiliaryAttributes()==null) return null;
		if (field.getAuxiliaryAttributes().getAuxiliaryAttributes()==null) return null;

		return field.getAuxiliaryAttributes().getAuxiliaryAttributes().get(key);
	}

	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.metadata.RequiresFieldQualification#getFieldQualifyingObject()
	 */
	public Object getFieldQualifyingObject() {
		return this.field;
	}

	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.metadata.RequiresFieldQualification#addAQualifyingAttribute(java.lang.String, java.lang.String)
	 */
	public void addAQualifyingAttribute(String name, String value) {
		// The field is created on first use, so after this call hasFieldQualifiers() returns true.
		if (field==null) field=new AttributeField();

		AuxiliaryAttribute aa=new AuxiliaryAttribute(name, value);
		field.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	}


	/**
	 * @return The part of the attribute name following the timestamp or timestep prefix.
	 * Will return null if this is not a time attribute or no label follows the prefix.
	 */
	public String getTimeLabel(){

		String label = null;
		String prefix = null;

		if(isTimestamp()){
			prefix = DEFAULT_TIMESTAMP_ATTRIBUTE_NAME;
		}else if(isTimestep()){
			prefix = DEFAULT_TIMESTEP_ATTRIBUTE_NAME;	
		}

		if(prefix != null){
			String attrName = getName();
			// A name equal to the bare prefix has no label and yields null. Because the prefix
			// tests ignore case, "__timestamp__x" yields "x".
			if(attrName.length() > prefix.length()){
				label = attrName.substring(prefix.length());
			}
		}
		return label;

	}

	/**
	 * @return Indicates whether this attribute has and represents a timestamp.
	 * TODO - Additional check required here if not using static method to generate attributes.
	 */
	public boolean isTimestamp(){
		// Both the prefix (ignoring case) and a value parsable as a long are required.
		// "__TIMESTAMP__" with value "abc" is not a timestamp.
		boolean nameCheck = getName().toUpperCase().startsWith(DEFAULT_TIMESTAMP_ATTRIBUTE_NAME);
		if(!nameCheck){
			return false;
		}
		Long val = getValueAsLong();
		if(nameCheck && val != null){
			return true;
		}
		return false;
	}

	/**
	 * Returns the time as an epoch long.
	 * @param explicitTest If true then an 'isTimestamp()' check is performed first.
	 * @return If this is a time recorded field then we return it as the time as a epoch long 
	 * otherwise Long.MAX_VALUE is returned. 
	 */
	public long getAsTimestamp(boolean explicitTest){
		long nullReturn = Long.MAX_VALUE;

		// Long.MAX_VALUE is the sentinel for "no time", so callers must test for it. With
		// explicitTest false, any long-valued attribute returns its value whatever its name.
		if(explicitTest){
			if(!isTimestamp()){
				return Long.MAX_VALUE;
			}
		}
		Long longVal = getValueAsLong();
		if(longVal == null){
			return Long.MAX_VALUE;
		}
		return longVal.longValue();	
	}

	/**
	 * @return Indicates whether this attribute has and represents a timestep.
	 * TODO - Additional check required here if not using static method to generate attributes.
	 */
	public boolean isTimestep(){
		boolean nameCheck = getName().toUpperCase().startsWith(DEFAULT_TIMESTEP_ATTRIBUTE_NAME);
		if(!nameCheck){
			return false;
		}
		Long val = getValueAsLong();
		if(nameCheck && val != null){
			return true;
		}
		return false;
	}

	/**
	 * Returns the time step as a long.
	 * @param explicitTest If true then an 'isTimestep()' check is performed first.
	 * @return If this is a time recorded field then we return it as the time as a long 
	 * otherwise max long is returned. 
	 */
	public long getAsTimestep(boolean explicitTest){
		long nullReturn = Long.MAX_VALUE;
		// Same sentinel and same explicitTest rule as getAsTimestamp().
		if(explicitTest){
			if(!isTimestep()){
				return Long.MAX_VALUE;
			}
		}
		Long longVal = getValueAsLong();
		if(longVal == null){
			return Long.MAX_VALUE;
		}
		return longVal.longValue();	
	}

	/**
	 * @return Indicates whether this attribute is a fileset.
	 * TODO - currently based on {@link #DEFAULT_FILE_FSET_ATTRIBUTE_NAME}.
	 */
	public boolean isFileSet(){
		// Whole-name match ignoring case, not a prefix test as with timestamps and timesteps.
		boolean nameCheck = getName().equalsIgnoreCase(DEFAULT_FILE_FSET_ATTRIBUTE_NAME);
		return nameCheck;
	}


	/**
	 * @return Indicates whether this attribute has a non-null value.
	 */
	public boolean hasValue(){
		if(getValue() != null){
			return true;
		}
		return false;
	}

}
