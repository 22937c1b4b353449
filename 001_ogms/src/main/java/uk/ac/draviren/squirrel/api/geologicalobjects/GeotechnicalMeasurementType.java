package uk.ac.draviren.squirrel.api.geologicalobjects;

/**
 * Container for the geotechnical measurement type - each value 
 * (GeotechnicalMeasurement) can be linked to a record of this 
 * type (GeotechnicalMeasurementType).  
 *
 */
public class GeotechnicalMeasurementType implements Comparable<GeotechnicalMeasurementType> {
	
	/**
	 * Equality, hashing and ordering use only the description. Two types with the same description
	 * but different codes or units are equal.
	 */
	private String MeasurementTypeCode;
	private String MeasurementTypeDescription;
	private String measurementUnitsCode;
	private String measurementUnitsDescription;
	
	/**
	 * Method to compare whether two measurement types are equal
	 * @param otherMeasType object with which you be compared with the measurement type
	 */
	@Override
	public boolean equals(Object otherMeasType) 
	{
	    // Check to see if the otherMeasType is this measurement type (this is to save un-necessary work)
	    if (otherMeasType == this) 
	    {
	        return true;
	    }
	    
	    // Null or a different type can never be equal
	    if (!(otherMeasType instanceof GeotechnicalMeasurementType))
	    {
	        return false;
	    }
	    
		// Cast the parameter so you can compare sensibly to the description for this class
	    GeotechnicalMeasurementType otherGeotechnicalMeasurementType = (GeotechnicalMeasurementType)otherMeasType;
	    // This object's description must be non-null; the other one's may be null, which makes the
	    // result false.
	    if (this.MeasurementTypeDescription.equals(otherGeotechnicalMeasurementType.MeasurementTypeDescription) == true)
	    {
	    	return true;
	    }
	    
	    return false;
	    
	}
	
	/**
	 * Calculates the hash code for GeotechnicalMeasurementType
	 */
	@Override
	public int hashCode() 
	{
	    final int prime = 31;
	    int result = 1;
	    // Depends only on the description, so it stays consistent with equals(). Example: a
	    // description hash of 5 gives 31 * 6 = 186.
	    result = prime * (result + this.MeasurementTypeDescription.hashCode());
	    return result;
	}
	
	/**
	 * Method to compare this measurement type to another
	 * @param otherMeasType is the other measurement type that you want to be compared with 
	 */
	@Override 
	public int compareTo(GeotechnicalMeasurementType otherMeasType)
	{
		// Check to see if the otherMeasType is this measurement type (this is to save un-necessary work)
	    if (otherMeasType == this) 
	    {
	        return 0;
	    }
	    
	    // Orders by description with String.compareTo, which is case-sensitive; the result is 0
	    // exactly when equals() is true.
	    return this.MeasurementTypeDescription.compareTo(otherMeasType.MeasurementTypeDescription); 
	}

	/**
	 * @return the measurementTypeCode
	 */
	public String getMeasurementTypeCode() {
		return MeasurementTypeCode;
	}

	/**
	 * @param measurementTypeCode the measurementTypeCode to set
	 */
	public void setMeasurementTypeCode(String measurementTypeCode) {
		MeasurementTypeCode = measurementTypeCode;
	}

	/**
	 * @return the measurementTypeDescription
	 */
	public String getMeasurementTypeDescription() {
		return MeasurementTypeDescription;
	}

	/**
	 * @param measurementTypeDescription the measurementTypeDescription to set
	 */
	public void setMeasurementTypeDescription(String measurementTypeDescription) {
		MeasurementTypeDescription = measurementTypeDescription;
	}

	/**
	 * @return the measurementUnitsCode
	 */
	public String getMeasurementUnitsCode() {
		return measurementUnitsCode;
	}

	/**
	 * @param measurementUnitsCode the measurementUnitsCode to set
	 */
	public void setMeasurementUnitsCode(String measurementUnitsCode) {
		this.measurementUnitsCode = measurementUnitsCode;
	}

	/**
	 * @return the measurementUnitsDescription
	 */
	public String getMeasurementUnitsDescription() {
		return measurementUnitsDescription;
	}

	/**
	 * @param measurementUnitsDescription the measurementUnitsDescription to set
	 */
	public void setMeasurementUnitsDescription(String measurementUnitsDescription) {
		this.measurementUnitsDescription = measurementUnitsDescription;
	}
}
