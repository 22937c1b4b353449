package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.metadata.AttributeField;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * 
 * Class to hold the definition of data from a single group section in the AGS file format.
 * There is generally one AGSGroup instance per group in an AGS file. The class is used to 
 * store a particular sub-portion of an AGS file (based on the group name) along with its 
 * header definition.
 *
 */
public class AGSGroup {
	
	/** The named AGS Group according to the DATA_DICT AGS group. */
	protected EAGSGROUP name;
	
	/** The user defined AGS Group name as it exists in the AGS Field Definitions. */
	protected String userDefinedName = null;
	
	/** The user defined AGS Group description. */
	protected String userDefinedDescription = null;
	
	/** The AGS Field definitions for this particular group. */
	protected List<AGSField> fieldDefinitions = new ArrayList<AGSField>();
	
	/** 
	 * A hashset of cross references between AttributeField Object appearances 
	 * and AGS Fields. This enables quick look up of whether a particular AGS
	 * field is in fact an AttributeField. Along with this it also holds details
	 * of all the QUAL entries relating to a particular AGS Field.
	 */
	protected Set<AGSAttributeField> crossReferencedFields = new HashSet<AGSAttributeField>();
	
	/** ID suffix. */
	static final String idSuffix = "_ID";
	
	/** REF suffix. */
	static final String refSuffix = "_REF";
	
	/** DESC suffix. */
	static final String descSuffix = "_DESC";
	
	/** CODE suffix. */
	static final String codeSuffix = "_CODE";
	
	/** HDNG suffix. */
	static final String headingSuffix = "_HDNG";
	
	/** UNIT suffix. */
	static final String unitsSuffix = "_UNIT";
	
	/** FSET suffix. */
	static final String fileSetSuffix = "_FSET";
	
	/** ISNO suffix. */
	static final String ISnoSuffix = "_ISNO";
	
	/** TESN suffix. */
	static final String testNoSuffix = "_TESN";
	
	/** DTIM suffix. */
	static final String datetimeRelatedColumnSuffix = "_DTIM";
	
	/** The SAMP group name. */
	static final String SAMPLEGROUP = "SAMP";
	
	/** The GEOL group name. */
	static final String GEOLOGYGROUP = "GEOL";
	
	/** The collection of sets of data columns relating to this AGSGroup object. */
	protected List<List<GroupDataColumnEntry>> theDataRows = new ArrayList<List<GroupDataColumnEntry>>();
	
	/**
	 * Enum inner class holding details of the various group metadata in the file.
	 *
	 */
	public enum METADATAGROUP {
		FILE,
		TRAN
	}
	
	/**
	 * Enum inner class holding details of the important groups.
	 *
	 */
	enum RELEVANTGROUP {
		PROJ,
		LOCA,
		HOLE
	};
	
	/**
	 * Check whether this group is suitable for loading into the borehole database.
	 *
	 * @return the releveant group
	 */
	protected RELEVANTGROUP isRelevantGroup() {
		// Returns null when name is null or matches none of PROJ, LOCA and HOLE. Both sides are
		// upper-cased, so the match ignores case.
		RELEVANTGROUP relGroup = null;
		for (RELEVANTGROUP group : RELEVANTGROUP.values()) {
			if (this.name != null) {
				String groupName = this.name.toString();
				String checkGroupName = group.toString();
				if (checkGroupName.toUpperCase().equals(groupName.toUpperCase())) {
					// If so, update the return variable.
					relGroup = group;
					break;
				}
			}
		}
		return relGroup;
	}
	
	/**
	 * Return the proper AGS group name (enum) or in the case of user defined names
	 * the name as it appears in the AGS DATA_DICT group.
	 *
	 * @return the group name
	 */
	protected String getName() {
		// OTHER groups report the user defined name, which stays null until it is set.
		if (name == null) {
			return null;
		}
		if (name.equals(EAGSGROUP.OTHER)) {
			return userDefinedName;
		}
		else {
			return name.toString();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object otherAGSGroup){
		// Equality rests only on getName(). The argument is assumed to be an AGSGroup. Two groups
		// whose names are both null are equal only when they are the same instance.
		if(this == otherAGSGroup){
			return true;
		}
		
		if(this.getName() == null && ((AGSGroup)otherAGSGroup).getName() != null){
			return false;
		}
		if(this.getName() != null && ((AGSGroup)otherAGSGroup).getName() == null){
			return false;
		}
		if(this.getName() == null && ((AGSGroup)otherAGSGroup).getName() == null){
			return false;
		}
		return this.getName().equals(((AGSGroup)otherAGSGroup).getName());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Agrees with equals because it hashes the same name. It requires getName() to be
		// non-null.
		return this.getName().hashCode();
	}
	
	/**
	 * (Non-AGS DICTIONARY - non-standard) - use the user defined AGS groups description if it
	 * exists in the AGS DICTIONARY Group entry, otherwise return any description assigned to 
	 * this group entry from the defined set of AGS group names.
	 *
	 * @return the description
	 */
	protected String getDescription() {
		// Requires name to be non-null. OTHER groups return the user defined description, which
		// may be null.
		if (name.equals(EAGSGROUP.OTHER)) {
			return userDefinedDescription;
		}
		else {
			return name.groupDescription();
		}
	}
	
	/**
	 * (Non-AGS DICTIONARY) Get the AGS Field based on a field name suffix.
	 *
	 * @param suffix the suffix
	 * @return the field based on suffix name
	 */
	protected AGSField getFieldBasedOnSuffixName(String suffix) {
		// The first field in definition order whose name ends with the suffix wins. Returns null
		// when there is none.
		AGSField retField = null;
		for (AGSField agsField : fieldDefinitions) {
			if (agsField.name.endsWith(suffix)) {
				retField = agsField;
				break;
			}
		}
		return retField;
	}
	
	/**
	 * (Non-AGS DICTIONARY) Get the subscript of the AGS Field based on field name suffix.
	 *
	 * @param suffix the suffix
	 * @return the field subscript based on suffix name
	 */
	protected int getFieldSubBasedOnSuffixName(String suffix) {
		// Returns the zero-based position in fieldDefinitions, or -1 when no field matches. For
		// example, fields LOCA_ID, SAMP_TOP, SAMP_REF with suffix "_REF" give 2.
		int sub = 0;
		int posn = -1;
		for (AGSField agsField : fieldDefinitions) {
			if (agsField.name.endsWith(suffix)) {
				posn = sub;
				break;
			}
			sub++;
		}
		return posn;
	}
	
	/**
	 * Gets the data rows by foreign key id. Look for a particular identifier match. Returns
	 * an empty list if not found.
	 *
	 * @param theForeignKeyIdentifiers the foreign key identifiers as an 2d array of strings of the
	 * format string[dataRow][column]. nominally the string[row][i] where i is:
	 * 									0: the foreign key value;
	 * 									1: the reference value (if any - for dual FK ids).
	 *   
	 * @return a List of data rows
	 */
	protected List<List<GroupDataColumnEntry>> getDataRowsByFKId(AGSGroup parentGroupRef, AGSGroup parentParentGroupRef, String theForeignKeyIdentifiers[][]) {
		// Column names are derived from the parent group name. For example, parent SAMP gives
		// SAMP_ID and SAMP_REF.
		String idColName = parentGroupRef.getName() + AGSGroup.idSuffix;
		String refColName = parentGroupRef.getName() + AGSGroup.refSuffix;
		
		List<GroupDataColumnEntry> retDataRow = null;
		List<List<GroupDataColumnEntry>> fkRows = new ArrayList<List<GroupDataColumnEntry>>();
		int idFieldSub = -1;
		int parentIdFieldSub = -1;
		int refFieldSub = -1;
		int sub1 = 0;
		int sub2 = 0;
		// The loop stops at the first null identifier row. Once any rows have been collected,
		// later identifier rows are not searched.
		for (int j = 0; j < theForeignKeyIdentifiers.length; j++) {
			if (theForeignKeyIdentifiers[j] != null) {
				if (fkRows.isEmpty()) {
					String[] fkIdStrings = theForeignKeyIdentifiers[j];
					sub1 = 0;
					sub2 = 0;
					// A null second element means a single-key lookup on the parent group's _ID
					// column alone.
					if (fkIdStrings[1] == null) {
						// Only fields typed "ID" are candidates. sub1 still counts every field, so
						// the position stays aligned with the row's columns.
						for (AGSField field : this.fieldDefinitions) {
							if (field.dataType != null) {
								if (field.dataType.equals("ID")) {
									if (field.name.equals(idColName)) {
										idFieldSub = sub1;
										break;
									}
								}
							}
							sub1++;
						}
						if (idFieldSub >= 0) {
							for (List<GroupDataColumnEntry> dataRow : this.theDataRows) {
								// Rows shorter than the column position are skipped rather than
								// indexed.
								if (idFieldSub < dataRow.size()) {
									GroupDataColumnEntry colEntry = dataRow.get(idFieldSub);
									String idFieldValue = colEntry.theValue;
									if (idFieldValue.equals(fkIdStrings[0])) {
										retDataRow = dataRow;
										fkRows.add(retDataRow);
									}
								}
							}
						}
					}
					else {
						// Dual-key lookup: the grandparent's _ID column and the parent's _REF
						// column must both match. For example, keys {"BH1","2"} match LOCA_ID=BH1
						// with SAMP_REF=2. With no grandparent the column name is just "_ID".
						String parentIdColName = ((parentParentGroupRef == null) ? "" : parentParentGroupRef.getName()) + AGSGroup.idSuffix;
						for (AGSField field : this.fieldDefinitions) {
							if (field.dataType != null) {
								if (field.dataType.equals("ID")) {
									if (field.name.equals(parentIdColName)) {
										parentIdFieldSub = sub1;
										break;
									}
								}
							}
							sub1++;
						}
						// This scan uses its own counter sub2 because it runs independently of the
						// ID scan above.
						for (AGSField field : this.fieldDefinitions) {
							if (field.name.endsWith(AGSGroup.refSuffix)) {
								if (field.name.equals(refColName)) {
									refFieldSub = sub2;
									break;
								}
							}
							sub2++;
						}
						if (parentIdFieldSub >= 0 && refFieldSub >= 0) {
							for (List<GroupDataColumnEntry> dataRow : this.theDataRows) {
								if (parentIdFieldSub < dataRow.size() && refFieldSub < dataRow.size()) {
									GroupDataColumnEntry colEntry = dataRow.get(parentIdFieldSub);
									GroupDataColumnEntry colEntry2 = dataRow.get(refFieldSub);
									String idFieldValue = colEntry.theValue;
									String refFieldValue = colEntry2.theValue;
									if (idFieldValue.equals(fkIdStrings[0]) && refFieldValue.equals(fkIdStrings[1])) {
										retDataRow = dataRow;
										fkRows.add(retDataRow);
									}
								}
							}
						}
					}
				}
				else {
					break;
				}
			}
			else {
				break;
			}
		}
		// The list is empty when nothing matches or the first identifier row is null.
		return fkRows;
	}
	
	/**
	 * (Non-AGS DICTIONARY) Get the primary id values of a data row as a 2D array of strings.
	 * 						An entry of the array is left null where no value exists.
	 *
	 * @return the primary id values as a 2D array (0: [0] the id column value; 
	 * 												1: [0] the parent id column value, [1] the ref column value)
	 */
	protected String[][] getPrimaryIdValues(List<GroupDataColumnEntry> theDataRow, String parentGroupName) {
		// Result shape: [0] = {id, null} and [1] = {parent id, ref}. An element stays null where
		// its column is missing or its value is empty.
		String[][] retStrArray = new String[2][];
		String[] retStrArrA = new String[2];
		String[] retStrArrB = new String[2];
		
		// Return the ID column value
		int posn = getIdentifyingFieldAsSubscript();
		if (posn >= 0) {
			// posn indexes the row directly, so a row's columns must follow the field definition
			// order.
			GroupDataColumnEntry colEntrytheDataRow = theDataRow.get(posn);
			String idValueString = colEntrytheDataRow.theValue;
			if (!idValueString.isEmpty()) {
				retStrArrA[0] = idValueString;
			}
		}
		retStrArray[0] = retStrArrA;
		
		// Return the REF column value and the immediate parent id
		int posn2 = getReferenceFieldAsSubscript();
		if (posn2 >= 0) {
			GroupDataColumnEntry colEntrytheDataRow = theDataRow.get(posn2);
			String refValueString = colEntrytheDataRow.theValue;
			if (!refValueString.isEmpty()) {
				retStrArrB[1] = refValueString;
				// (Non-AGS DICTIONARY).
				// Assumed to be true, the most immediately parent group has an ID field. The ID field
				// will have the combination of the parent group name and the suffix _ID.
				
				// Return the most direct parent group field
				int posn3 = getParentGroupDataColumnAsSubscript(parentGroupName);
				GroupDataColumnEntry colEntrytheDataRow2 = theDataRow.get(posn3);
				String parentIdValueString = colEntrytheDataRow2.theValue;
				
				if (!parentIdValueString.isEmpty()) {
					retStrArrB[0] = parentIdValueString;
				}
			}
		}
		retStrArray[1] = retStrArrB;
		
		return retStrArray;
	}
	
	/**
	 * (Non-AGS DICTIONARY) Get the subscript of the parent group's ID column. Returns 0 if not found.
	 *
	 * @param groupName the parent group name
	 * @return the parent group data column as subscript
	 */
	protected int getParentGroupDataColumnAsSubscript(String groupName) {
		// Defaults to 0 rather than -1, so a miss reads the first column.
		int retSub = 0;
		int sub = 0;
		// (Non-AGS DICTIONARY).
		// Assumed to be true, the most immediately parent group has an ID field. The ID field
		// will have the combination of the parent group name and the suffix _ID.
		String groupRefColumnName = groupName + AGSGroup.idSuffix;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.equals(groupRefColumnName)) {
				retSub = sub;
				break;
			}
			sub++;
		}
		return retSub;
	}
	
	/**
	 * (Non-AGS DICTIONARY) Get the parent group link strings gathered purely from the naming of the
	 * Field Names in this field headers. The true group entry relationships will need to be reviewed 
	 * using the AGSGroupHierarchy class building routines.
	 *
	 * @return the parent hierarchy links as a StringSet
	 */
	protected Set<String> getParentHierarchyLinks() {
		// Any field typed "ID", or ending in _ID or _REF, contributes the text before its last
		// underscore. For example, SAMP_REF gives SAMP. ID-typed field names must contain an
		// underscore.
		Set<String> retStrSet = new HashSet<String>();
		for (AGSField field : this.fieldDefinitions) {
			if ((field.dataType != null && field.dataType.equals("ID")) 
					|| field.name.endsWith(AGSGroup.idSuffix) 
					|| field.name.endsWith(AGSGroup.refSuffix)) {
				int charPosn = field.name.lastIndexOf('_');
				String groupRef = field.name.substring(0, charPosn);
				// As long as its not this group. We dont want self parent relationships loaded.
				if (!groupRef.equals(this.getName())) {
					retStrSet.add(groupRef);
				}
			}
		}
		return retStrSet;
	}
	
	/**
	 * (Non-AGS DICTIONARY) Is this particular group a child (and some level down) 
	 * group of the SAMP one.
	 *
	 * @return true, if is sample contained group
	 */
	protected boolean isSampleContainedGroup() {
		// True when any field-name prefix gathered by getParentHierarchyLinks equals SAMP.
		boolean isSampleContainingGrp = false;
		Set<String> parentGroups = getParentHierarchyLinks();
		for (String parentGrpStr : parentGroups) {
			if (parentGrpStr.equals(AGSGroup.SAMPLEGROUP)) {
				isSampleContainingGrp = true;
				break;
			}
		}
		return isSampleContainingGrp;
	}
	
	/**
	 * Get the identifying field.
	 *
	 * @return the identifying field
	 */
	protected AGSField getIdentifyingField() {
		// The group's own id column is the first ID-typed field whose prefix equals this group's
		// name, for example LOCA_ID in LOCA. Other groups' _ID columns are skipped.
		AGSField retField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.dataType != null) {
				if (field.dataType.equals("ID")) {
					int charPosn = field.name.lastIndexOf('_');
					String groupRef = field.name.substring(0, charPosn);
					// As long as its this group.
					if (groupRef.equals(this.getName())) {
						retField = field;
						break;
					}
				}
			}
		}
		return retField;
	}
	
	/**
	 * Get the identifying field as a subscript.
	 *
	 * @return the identifying field as subscript
	 */
	protected int getIdentifyingFieldAsSubscript() {
		// Same rule as getIdentifyingField, but returns the position, or -1 when there is none.
		int retSub = -1;
		int sub = 0;
		for (AGSField field : this.fieldDefinitions) {
			if (field.dataType != null) {
				if (field.dataType.equals("ID")) {
					int charPosn = field.name.lastIndexOf('_');
					String groupRef = field.name.substring(0, charPosn);
					// As long as its this group.
					if (groupRef.equals(this.getName())) {
						retSub = sub;
						break;
					}
				}
			}
			sub++;
		}
		return retSub;
	}
	
	/**
	 * Get the reference field as a subscript (based on the REF column suffix).
	 *
	 * @return the reference field as subscript
	 */
	protected int getReferenceFieldAsSubscript() {
		// Only this group's own _REF column counts, for example SAMP_REF in SAMP. Returns -1 when
		// it is absent.
		int retSub = -1;
		int sub = 0;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.refSuffix)) {
				int charPosn = field.name.lastIndexOf('_');
				String groupRef = field.name.substring(0, charPosn);
				// As long as its this group.
				if (groupRef.equals(this.getName())) {
					retSub = sub;
					break;
				}
			}
			sub++;
		}
		return retSub;
	}
	
	/**
	 * Construct the potential id column name, based on the NonAGS DICTIONARY assumption
	 * that all group names are used in group fields (when the fields are linked to the 
	 * group) in combination with the _ID suffix.
	 *
	 * @return the string
	 */
	protected String constructPotentialIdColumnName() {
		return this.getName() + AGSGroup.idSuffix;
	}
	
	/**
	 * Get the AGS field based on a particular name.
	 *
	 * @param theName the name
	 * @return the AGS field based on name
	 */
	protected AGSField getAGSFieldBasedOnName(String theName) {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.equals(theName)) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Get the description field.
	 *
	 * @return the description field
	 */
	protected AGSField getDescriptionField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.descSuffix)) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Get the coding / classifying field (implying that it is a dictionary
	 * entry of various types).
	 *
	 * @return the code field
	 */
	protected AGSField getCodeField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			// Broader than getExactCodeField. The first field ending in _CODE, _HDNG, _FSET, _ISNO
			// or the group name wins, so field order decides which one is used.
			if (field.name.endsWith(AGSGroup.codeSuffix) || field.name.endsWith(AGSGroup.headingSuffix) || field.name.endsWith(AGSGroup.fileSetSuffix) || field.name.endsWith(AGSGroup.ISnoSuffix) || field.name.endsWith(this.getName())) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Get the field with the exact matching code suffix (or ending with the group name).
	 *
	 * @return the exact code field
	 */
	protected AGSField getExactCodeField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.codeSuffix) || field.name.endsWith(this.getName())) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Get the test no. as suffix.
	 *
	 * @return the test no. field
	 */
	protected AGSField getTestNoField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.testNoSuffix)) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Get the SPEC_REF field only.
	 *
	 * @return the specimen reference field
	 */
	protected AGSField getSpecimenReferenceField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			// Matched by exact name, unlike the suffix-based lookups.
			if (field.name.equals("SPEC_REF")) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Get the date time as suffix field.
	 *
	 * @return the date time field
	 */
	protected AGSField getDateTimeField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.datetimeRelatedColumnSuffix)) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Return the code shorthand entry associated with this group header set. This value will be
	 * attached to any BoreholeComponent under this group (in the case of groups not relating to the dictionary).
	 *
	 * @return the code field value
	 */
	protected String getCodeFieldValue(List<GroupDataColumnEntry> dataRow) {
		String codeValueStr = null;
		AGSField theCodeField = this.getCodeField();
		if (theCodeField != null) {
			// Get the code value from the given dataRow.
			for (GroupDataColumnEntry dataColEntry : dataRow) {
				// The loop does not break, so the last matching entry wins. Returns null when
				// there is no code field or no matching column.
				if (dataColEntry.theField.equals(theCodeField)) {
					codeValueStr = dataColEntry.theValue;
				}
			}
			return codeValueStr;
		}
		else {
			return codeValueStr;
		}
	}
	
	/**
	 * Return the specimen reference associated with this group header set. 
	 *
	 * @return the specimen reference field value
	 */
	protected String getSpecRefFieldValue(List<GroupDataColumnEntry> dataRow) {
		String valueStr = null;
		AGSField theSRField = this.getSpecimenReferenceField();
		if (theSRField != null) {
			// Get the specimen reference value from the given dataRow.
			for (GroupDataColumnEntry dataColEntry : dataRow) {
				if (dataColEntry.theField.equals(theSRField)) {
					valueStr = dataColEntry.theValue;
				}
			}
			return valueStr;
		}
		else {
			return valueStr;
		}
	}
	
	/**
	 * Return the test no. value associated with this group header set.
	 *
	 * @return the test no. field value
	 */
	protected String getTestNoFieldValue(List<GroupDataColumnEntry> dataRow) {
		String testNoValueStr = null;
		AGSField theTestNoField = this.getTestNoField();
		if (theTestNoField != null) {
			// Get the test no. value from the given dataRow.
			for (GroupDataColumnEntry dataColEntry : dataRow) {
				if (dataColEntry.theField.equals(theTestNoField)) {
					testNoValueStr = dataColEntry.theValue;
				}
			}
			return testNoValueStr;
		}
		else {
			return testNoValueStr;
		}
	}
	
	/**
	 * Return the date time value associated with this group header set.
	 *
	 * @return the date time field value
	 */
	protected String getDateTimeFieldValue(List<GroupDataColumnEntry> dataRow) {
		String datetimeValueStr = null;
		AGSField theDateTimeField = this.getDateTimeField();
		if (theDateTimeField != null) {
			// Get the date time value from the given dataRow.
			for (GroupDataColumnEntry dataColEntry : dataRow) {
				if (dataColEntry.theField.equals(theDateTimeField)) {
					datetimeValueStr = dataColEntry.theValue;
				}
			}
			return datetimeValueStr;
		}
		else {
			return datetimeValueStr;
		}
	}
	
	/**
	 * Return true if the group is meant to be a dictionary type entry group.
	 *
	 * @return true, if is dictionary group
	 */
	protected boolean isDictionaryGroup() {
		// A dictionary group has at least one _DESC column and no _ID column. For example, X_CODE
		// and X_DESC qualify, while LOCA_ID and LOCA_DESC do not.
		int IdColumnCount = 0;
		int descColumnCount = 0;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.idSuffix)) {
				IdColumnCount++;
			}
			else if (field.name.endsWith(AGSGroup.descSuffix)) {
				descColumnCount++;
			}
		}
		if (IdColumnCount == 0 && descColumnCount > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Group Name: " + this.getName() + "\n");
		for (AGSField field : this.fieldDefinitions) {
			sb.append(field.toString());
		}
		for (List<GroupDataColumnEntry> dataEntry : this.theDataRows) {
			sb.append("Data Entry:\n");
			for (GroupDataColumnEntry colEntry : dataEntry) {
				sb.append("Data Column: " + colEntry.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Return true if no units of measurements are contained in any of the fields.
	 *
	 * @return true, if is empty of units in fields
	 */
	public boolean isEmptyOfUnitsInFields() {
		boolean isEmpty = true;
		for (AGSField field : this.fieldDefinitions) {
			if (field.unitsOfMeasurement != null && !field.unitsOfMeasurement.isEmpty()) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	
	/**
	 * Return true if no data types are contained in any of the fields.
	 *
	 * @return true, if is empty of types in fields
	 */
	public boolean isEmptyOfTypesInFields() {
		boolean isEmpty = true;
		for (AGSField field : this.fieldDefinitions) {
			if (field.dataType != null && !field.dataType.isEmpty()) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	
	/**
	 * Return true if there are no field definitions or no data rows in this group.
	 *
	 * @return true, if is empty of data
	 */
	public boolean isEmptyOfData() {
		// True when there are no field definitions, or when there are definitions but no rows.
		boolean isEmptyGrp = false;
		if (this.fieldDefinitions.isEmpty()) {
			isEmptyGrp = true;
		}
		else if (this.theDataRows.isEmpty()) {
			isEmptyGrp = true;
		}
		return isEmptyGrp;
	}
	
	/**
	 * Set up the AttributeField cross references. Basically, generate a hashset of AGSAttributeField relating a particular
	 * AttributeField reference to the AGSField it came from.
	 */
	public void setUpAttributeFieldCrossRefs() {
		// Each field gets a fresh AGSAttributeField. Fields whose qualifiers produce an equal
		// AttributeField are merged into the entry already in the set.
		AttributeField attField = null;
		AGSAttributeField agsAttField = null;
		boolean addedToSet = true;
		// Go through all the AGSField features
		for (AGSField agsField : this.fieldDefinitions) {
			// Do we need a new attribute field object? Can't reuse the same one as a set will only store unique items.
			agsAttField = new AGSAttributeField();
			// Get the key-value pairs for this field
			List<AuxiliaryAttribute> attributeList = agsField.getQualifiersAsListOfAuxAttributes();
			// New attribute field (containing a set of auxiliary attributes within it)
			attField = new AttributeField();
			// Go through each of the qualifiers and created a corresponding auxiliary attribute for each. Add it 
			// to the total set within the attribute field.
			for (AuxiliaryAttribute aa : attributeList) {
				attField.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
			}
			// Set this new attribute field to the agsAttField instance.
			// Basically at this point we have this attribute field and ags field instance that need to be
			// stored in the cross ref hashset.
			agsAttField.setAttributeField(attField);
			// Make sure the attribute list has the current AGS field added at this point.
			agsAttField.addAGSField(agsField);
			// Add to the collection.
			addedToSet = this.crossReferencedFields.add(agsAttField);
			
			// False value returned for addedToSet if this object if a duplicate. This indicates an 
			// object that already exists.
			if (!addedToSet) {
				// Gain the AGSAttributeField that matches the one for the current loop. 
				AGSAttributeField AGSAttFieldInSet = null;
				// A rejected add means an equal entry already exists. It is located by
				// AttributeField equality, and the current AGS field is appended to it.
				for (Iterator iterator = this.crossReferencedFields.iterator(); iterator.hasNext();) {
					AGSAttFieldInSet = (AGSAttributeField) iterator.next();
					if (AGSAttFieldInSet.getAttributeField().equals(attField)) {
						// Then add the AGS field to the existing set.
						AGSAttFieldInSet.addAGSField(agsField);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Get the attribute field object from an AGSField.
	 *
	 * @param theField the the field
	 * @return the attribute field from ags field
	 */
	public AttributeField getAttributeFieldFromAGSField(AGSField theField) {
		// The break leaves only the inner loop. If a field appears under several entries, the last
		// one visited wins.
		AttributeField attField = null;
		// Go through the AGSAttributeField instances.
		for (AGSAttributeField AGSAttField : this.crossReferencedFields) {
			// Go through the AGSFields within each instance.
			for (Iterator iterator2 = AGSAttField.getAgsFields().iterator(); iterator2.hasNext();) {
				AGSField field = (AGSField) iterator2.next();
				// Check if this matches the one we are looking for.
				if (field.equals(theField)) {
					// Return the matching equivalent AttributeField.
					attField = AGSAttField.getAttributeField();
					break;
				}
			}
		}
		// If no match then null is returned.
		return attField;
	}
	
	/**
	 * Get the AGS field that stores the units information for the group.
	 *
	 * @return the units field
	 */
	public AGSField getUnitsField() {
		AGSField agsField = null;
		for (AGSField field : this.fieldDefinitions) {
			if (field.name.endsWith(AGSGroup.unitsSuffix)) {
				agsField = field;
				break;
			}
		}
		return agsField;
	}
	
	/**
	 * Check if this particular group is a special metadata group which provides
	 * extra information relating to the AGS File. If so return the specific meta data group
	 * enum associated with this group.
	 *
	 * @return the METADATAGROUP or null
	 */
	public METADATAGROUP isMetadataGroup() {
		METADATAGROUP metadataGroup = null;
		// Unlike isRelevantGroup, this comparison is case-sensitive and uses getName(), so user
		// defined names can also match FILE or TRAN.
		for (METADATAGROUP mGroup : METADATAGROUP.values()) {
			String groupName = this.getName();
			String checkName = mGroup.toString();
			if (checkName.equals(groupName)) {
				// If so, update the return variable.
				metadataGroup = mGroup;
				break;
			}
		}
		return metadataGroup;
	}
	
	/**
	 * 
	 * Get a string for the name of the group and its description.
	 * 
	 * @return string
	 */
	public String displayEntryString(){
		// Gives "NAME (description)", or just the name when there is no description. Requires name
		// to be non-null, because getDescription dereferences it.
		return this.getName() + ((this.getDescription() == null)? "" : " (" + this.getDescription() +")");
	}
}
