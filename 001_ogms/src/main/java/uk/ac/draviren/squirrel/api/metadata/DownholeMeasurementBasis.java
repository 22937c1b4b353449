package uk.ac.draviren.squirrel.api.metadata;

/**
 * 
 * Encapsulate the measurement basis of a downhole measurement whether for geo mechanical information, chemical or spatial information
 *
 */
public enum DownholeMeasurementBasis {

	INSITU,LABSAMPLE;
	
	/**
	 * Exact, case-sensitive match on the constant name. Null or unmatched input returns null.
	 */
	public static DownholeMeasurementBasis getMeasurementBasis(String measurementBasisStr){
	
		DownholeMeasurementBasis mb = null;
		DownholeMeasurementBasis[] basisValues = DownholeMeasurementBasis.values();
		for(DownholeMeasurementBasis eVal:basisValues){
			if(eVal.toString().equals(measurementBasisStr)){
				mb = eVal;
			}
		}
		return mb;
	}
}
