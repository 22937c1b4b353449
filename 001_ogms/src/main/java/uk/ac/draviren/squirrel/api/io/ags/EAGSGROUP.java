package uk.ac.draviren.squirrel.api.io.ags;

/**
 * The AGS group names known to the AGS reader and writer, with their descriptions from the AGS
 * standard. Any other group name is OTHER.
 */
public enum EAGSGROUP {
	PROJ("Project Information"),
	HOLE("Exploratory Hole Information", "NATE", "NATN", "GL", "FDEP", "LOCX", "LOCY", "LOCZ"),
	LOCA("Location Details", "NATE", "NATN", "GL", "FDEP", "LOCX", "LOCY", "LOCZ", "LAT", "LON"),
	SAMP("Sample Information"),
	GEOL("Field Geological Descriptions"),
	ABBR("Abbreviation Definitions"),
	CODE("Codes"),
	DICT("User Defined Groups and Headings"),
	TYPE("Definition of Data Types"),
	UNIT("Definition of Units"),
	OTHER(null);

	private final String description;

	/** Heading suffixes (the text after the last '_') of this group's measured value columns. */
	private final String[] valueColumnSuffixes;

	private EAGSGROUP(String description, String... valueColumnSuffixes) {
		this.description = description;
		this.valueColumnSuffixes = valueColumnSuffixes;
	}

	/**
	 * The constant whose name matches exactly, or OTHER.
	 */
	public static EAGSGROUP getEAGSGroupFromString(String groupName) {
		EAGSGROUP eReturn = OTHER;
		for (EAGSGROUP eGroup : EAGSGROUP.values()) {
			if (eGroup.toString().equals(groupName))
				eReturn = eGroup;
		}
		return eReturn;
	}

	public String groupDescription() {
		return description;
	}

	/**
	 * True if a heading with this suffix holds a measured value in this group (e.g. LOCA_NATE).
	 */
	public boolean isValueBasedColumnName(String columnSuffix) {
		for (String suffix : valueColumnSuffixes) {
			if (suffix.equals(columnSuffix))
				return true;
		}
		return false;
	}
}
