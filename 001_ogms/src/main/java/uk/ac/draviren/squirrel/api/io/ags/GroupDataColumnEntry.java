package uk.ac.draviren.squirrel.api.io.ags;

/**
 * 
 * 
 * Class detailing a single data column entry in an AGS data field row. Basically glues an
 * AGSField definition and a particular data entry within the column. The description of the
 * value (field) is implicit within the AGS File Format and the AGSField details detailed in 
 * the DATA_DICT group in the AGS file. The group header record itself tells you the identity
 * of the records under it. This field is re-used within a general array (or list) of DataColumnEntry 
 * instances using a particular row record for a particular identifier.
 *
 */
public class GroupDataColumnEntry {
	
	/** The field definition of the column. */
	protected AGSField theField;
	
	/** The entry data value in a particular cell. */
	protected String theValue;
	
	/**
	 * Instantiates a new group data column entry.
	 *
	 * @param field the field
	 * @param value the value
	 */
	protected GroupDataColumnEntry(AGSField field, String value) {
		this.theField = field;
		this.theValue = value;
	}
	
	/**
	 * Instantiates a new group data column entry.
	 */
	public GroupDataColumnEntry() {
		//Default Constructor.
	}
	
	/**
	 * Gets the column name.
	 *
	 * @return the column name
	 */
	protected String getColumnName() {
		// Requires theField to be set. The no-argument constructor leaves it null.
		return theField.name;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		// Equality uses only the column name, so entries for the same column with different values
		// are equal. The argument is assumed to be a GroupDataColumnEntry.
		if (this == other) {
			return true;
		}
		GroupDataColumnEntry otherEntry = (GroupDataColumnEntry) other;
		return this.getColumnName().equals(otherEntry.getColumnName());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Consistent with equals, since both are based on the column name alone.
		return this.getColumnName().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Field: " + this.theField.toString() + " : Value: " + this.theValue + "\n";
	}
}
