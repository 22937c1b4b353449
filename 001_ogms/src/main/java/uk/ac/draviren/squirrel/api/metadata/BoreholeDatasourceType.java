package uk.ac.draviren.squirrel.api.metadata;

/**
 * Uses include storing information on where the data is from, and therefore how to manipulate/view the data in the viewer, AGS export rqmts etc.
 *
 */
public enum  BoreholeDatasourceType{
	
	INTERNALBGSDATABASE,
	INTERNALBGSFILE,
	INTERNALBGSSOFTWAREIMPORTFILE,
	EXTERNALFILE,
	WEBBASEDSERVICE,
	SOFTWARENEWLYBUILT;
	
	/**
	 * Upper-cases the input and compares it with constant names, so matching ignores case. Returns
	 * null when nothing matches; a null argument throws NullPointerException.
	 */
	public static BoreholeDatasourceType getEDatasource(String sourceStr){
		
		BoreholeDatasourceType theEDataSource = null;
		for(BoreholeDatasourceType sourceType:BoreholeDatasourceType.values()){
			if(sourceStr.toUpperCase().equals(sourceType.toString())){
				 theEDataSource = sourceType;
				 break;
			}
		}
		return theEDataSource;
	}
	
}
