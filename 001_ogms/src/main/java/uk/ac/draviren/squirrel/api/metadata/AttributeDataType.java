/*
 * Lists attribute data types, each paired with an AGS type code that agsTypeCode returns.
 * getAttributeDataTypeFromString maps a type name to one of the constants.
 */
package uk.ac.draviren.squirrel.api.metadata;

public enum AttributeDataType {
	STRING   ("X"),
	BOOLEAN  (""),
	INTEGER  ("0DP"),
	FLOAT    ("XN"),
	DICTIONARYCODE ("PA"),
	DATE     ("dd-mm-yyyy"),
	DATE2     ("yyyy-mm-dd");
	
	private String AGSTypeCode;

	private AttributeDataType(String AGSType) {
		AGSTypeCode = AGSType;
	};

	public String agsTypeCode() {
		return AGSTypeCode;
	}
	
	public static AttributeDataType getAttributeDataTypeFromString(String typeString){
		AttributeDataType type = null;

		for (AttributeDataType attType:AttributeDataType.values() ){
			if(attType.toString().equals(typeString)){
				type = attType;
				break;
			}
		}
		
		// Exact constant names are tried first. After that, "NUMERIC" maps to FLOAT and "TEXT"
		// maps to STRING, and any other string returns null.
		if(type == null){//special cases
			if(typeString.equals("NUMERIC")){
				type = FLOAT;
			}else if(typeString.equals("TEXT")){
				type = STRING;
			}
		}
		
		return type;
	}
};
