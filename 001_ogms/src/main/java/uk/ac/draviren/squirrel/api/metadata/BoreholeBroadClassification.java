/*
 * Pairs a borehole's data source with its broad attribute category, and uses the pair to decide
 * whether AGS file output needs converting.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class BoreholeBroadClassification {

	BoreholeDatasourceType DATASOURCETYPE = null;
	GeologicalAttributeBroadCategory CATEGORYTYPE = null;
	
	public BoreholeBroadClassification(BoreholeDatasourceType dATASOURCETYPE,GeologicalAttributeBroadCategory cATEGORYTYPE) {
		super();
		DATASOURCETYPE = dATASOURCETYPE;
		CATEGORYTYPE = cATEGORYTYPE;
	}

	/**
	 * Leaves both fields null, so no conversion is reported until both are set.
	 */
	public BoreholeBroadClassification() {
	}
	
	public BoreholeDatasourceType getDATASOURCETYPE() {
		return DATASOURCETYPE;
	}
	public void setDATASOURCETYPE(BoreholeDatasourceType dataSourceType) {
		DATASOURCETYPE = dataSourceType;
	}
	public GeologicalAttributeBroadCategory getCATEGORYTYPE() {
		return CATEGORYTYPE;
	}
	public void setCATEGORYTYPE(GeologicalAttributeBroadCategory categoryType) {
		CATEGORYTYPE = categoryType;
	}
	
	public boolean AGSFileOutputConversionRequired(){
		boolean isRequired = false;
		// Conversion is needed only for INTERNALBGSDATABASE with GEOTECHNICAL; a null field or any
		// other pair, such as EXTERNALFILE with GEOTECHNICAL, gives false.
		if(this.DATASOURCETYPE != null && DATASOURCETYPE.equals(BoreholeDatasourceType.INTERNALBGSDATABASE)){
			if(this.CATEGORYTYPE != null && CATEGORYTYPE.equals(GeologicalAttributeBroadCategory.GEOTECHNICAL))
				isRequired = true;
		}
		return isRequired;
	}
	
	
}
