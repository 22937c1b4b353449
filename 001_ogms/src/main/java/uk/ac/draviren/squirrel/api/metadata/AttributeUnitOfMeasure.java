/*
 * Enumerates units of measure and parses a unit string into one of them, returning null when no
 * constant matches.
 */
package uk.ac.draviren.squirrel.api.metadata;

public enum AttributeUnitOfMeasure {
	MM, CM, M, KM, MPERS, PERCENT, FRACTURESPERMETRE, MGPERM3, UNDEFINED; 
	
	public static AttributeUnitOfMeasure getAttributeUnitOfMeasure(String unitOfMeas) {
		AttributeUnitOfMeasure uOfM = null;
		String uom = unitOfMeas;

		// Only the last '/' is removed, so "PERCENT" passes through unchanged and "A/B" is
		// compared as "AB"; the match is exact and case-sensitive.
		int posn = unitOfMeas.lastIndexOf('/');

		if (posn >= 0){
			String uom1 = unitOfMeas.substring(0, posn);
			String uom2 = unitOfMeas.substring(posn + 1);
			uom = uom1 + uom2;
		}

		for (AttributeUnitOfMeasure eVal:AttributeUnitOfMeasure.values()){
			if (eVal.toString().equals(uom)) {
				uOfM = eVal;
				break;
			}
		}
		return uOfM;
	}
}
