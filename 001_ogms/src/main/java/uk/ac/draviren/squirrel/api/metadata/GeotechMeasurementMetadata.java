package uk.ac.draviren.squirrel.api.metadata;

/**<p>  Metadata for Borehole geotechincal classifications
 * This class stores metadata on the internal storage of measurements in the borehole database.
 */
public class GeotechMeasurementMetadata  {
	
	private String MeasurementType; //type of measurements that should be held in the table and column
	private String MeasurementUnits;
	private String OracleTableName; //the oracle table holding the measurement data
	private String OracleColumnName; //the oracle table column name
	private String fkReference; //a field name to connect with a reference table if there is one
	private String dataType;
	private DownholeMeasurementBasis basis=null;
	
	public String getMeasurementType() {
		return MeasurementType;
	}

	public void setMeasurementType(String measurementType) {
		MeasurementType = measurementType;
	}

	public String getOracleTableName() {
		return OracleTableName;
	}

	public void setOracleTableName(String oracleTableName) {
		OracleTableName = oracleTableName;
	}

	public String getOracleColumnName() {
		return OracleColumnName;
	}

	public void setOracleColumnName(String oracleColumnName) {
		OracleColumnName = oracleColumnName;
	}

	public String getFkReference() {
		return fkReference;
	}

	public void setFkReference(String fkReference) {
		this.fkReference = fkReference;
	}

	public DownholeMeasurementBasis getBasis() {
		return basis;
	}

	public void setBasis(DownholeMeasurementBasis basis) {
		this.basis = basis;
	}

	public String getMeasurementUnits() {
		return MeasurementUnits;
	}

	public void setMeasurementUnits(String measurementUnits) {
		MeasurementUnits = measurementUnits;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean equals(Object otherRef)
	{
		// A side with a null table name is never equal to another instance, even when both names
		// are null.
		boolean isEqual=true;
		if(this==otherRef)
			return true;
		if(!(otherRef instanceof GeotechMeasurementMetadata))
			return false;
		GeotechMeasurementMetadata otherGMM=(GeotechMeasurementMetadata)otherRef;
		if(this.OracleTableName==null && otherGMM.getOracleTableName()==null)
			isEqual=false;
		else  if(this.OracleTableName!=null && otherGMM.getOracleTableName()==null || OracleTableName==null && otherGMM.getOracleTableName()!=null)
			isEqual=false;
		else if(!this.OracleTableName.toUpperCase().equals(otherGMM.getOracleTableName().toUpperCase()))
			isEqual=false;

		// The column names are checked only after the table names match, with the same null and
		// case rules.
		if(isEqual)
		{
			if(this.OracleColumnName==null && otherGMM.getOracleColumnName()==null)
				isEqual=false;
			else  if(this.OracleColumnName!=null && otherGMM.getOracleColumnName()==null || OracleColumnName==null && otherGMM.getOracleColumnName()!=null)
				isEqual=false;
			else if(!this.OracleColumnName.toUpperCase().equals(otherGMM.getOracleColumnName().toUpperCase()))
				isEqual=false;
		}
		return isEqual;
	}
	
	/**
	 * Built from the same two names that equals() compares.
	 */
	public int hashCode()
	{
		return (this.OracleColumnName==null ? 0 : this.OracleColumnName.toUpperCase().hashCode())
			+(this.OracleTableName==null ? 0 : this.OracleTableName.toUpperCase().hashCode());
	}
}
