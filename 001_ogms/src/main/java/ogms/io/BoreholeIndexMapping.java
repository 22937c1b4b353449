/*
 * Holds the names of a database table and schema, and of the columns carrying a borehole's ID,
 * universal ID and X, Y, Z coordinates. It is filled all at once from a seven-string array, or one
 * name at a time through addString.
 */
package ogms.io;

public class BoreholeIndexMapping {

	private String tableName;
	private String schema;
	private String idColumnName;
	private String universalIdColumnName;
	private String xCoordColumnName;
	private String yCoordColumnName;
	private String zCoordColumnName;
	
	/**
	 * Array order differs from field order: index 6 is the universal ID column, after the three
	 * coordinates. An array shorter than seven throws ArrayIndexOutOfBoundsException.
	 */
	public BoreholeIndexMapping(String[] nameStrings) {
		this.tableName=nameStrings[0];
		this.schema=nameStrings[1];
		this.idColumnName=nameStrings[2];
		this.xCoordColumnName=nameStrings[3];
		this.yCoordColumnName=nameStrings[4];
		this.zCoordColumnName=nameStrings[5];
		this.universalIdColumnName=nameStrings[6];
	}
	
	public BoreholeIndexMapping() {
	
	}

	public String getTableName() {
		return tableName;
	}

	public String getSchema() {
		return schema;
	}

	public String getxCoordColumnName() {
		return xCoordColumnName;
	}

	public String getyCoordColumnName() {
		return yCoordColumnName;
	}

	public String getzCoordColumnName() {
		return zCoordColumnName;
	}

	public String getIdColumnName() {
		return idColumnName;
	}

	public String getUniversalIdColumnName() {
		return universalIdColumnName;
	}

	/**
	 * sub is zero-based and follows the constructor's array order, so sub 3 sets the X column;
	 * values outside 0 to 6 change nothing.
	 */
	public void addString(String theString, int sub) {
		switch (sub+1) {
		case 1 : 
			tableName = theString;
			break;
		case 2 : 
			schema = theString;
			break;
		case 3 : 
			idColumnName = theString;
			break;
		case 4 : 
			xCoordColumnName = theString;
			break;
		case 5 : 
			yCoordColumnName = theString;
			break;
		case 6 : 
			zCoordColumnName = theString;
			break;
		case 7 : 
			universalIdColumnName = theString;
			break;				
		}
		
	}
	
}
