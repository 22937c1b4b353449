package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Skeleton class to represent the preview of a data file allowing the user to
 * eventually tell if the data matches the definition of a collar, survey or
 * property file (not mutually exclusive).
 */

public abstract class FilePreview implements CollarFilePreviewInterface, SurvFilePreviewInterface,
		PropFilePreviewInterface {

	// Number of data rows
	private int rows;
	// Specify the type of flat file
	private boolean isCollarFile;
	private boolean isSurvFile;
	private boolean isPropertyFile;
	// Column names
	protected String[] columns;

	// List of the data. The rows are arrays of strings
	protected List<String[]> data = new ArrayList<String[]>();

	// Collar Columns
	// Column number for the holeid
	private int collarHoleIdIndex;
	// Column number for the east coordinate
	private int collarEastIndex;
	// Column number for the north coordinate
	private int collarNorthIndex;
	// Column number for the RL coordinate
	private int collarRlIndex;
	// Column number for the depth
	private int collarDepthIndex;
	// Column number for the EPSG code column
	private int collarEpsgCodeIndex;
	// User specified default EPSG code
	private String collarEpsgCodeUserDefault;
	// Boolean list of columns pertinent to collar
	private boolean[] collarColumnsKept;

	// Survey Columns
	// Column number for the holeid
	private int survHoleIdIndex;
	// Column number for the depth
	private int survDepthIndex;
	// Column number for the azim
	private int survAzimIndex;
	// Column number for the dip
	private int survDipIndex;
	// Boolean list of columns pertinent to survey
	private boolean[] survColumnsKept;
	// Boolean to check if the survey format is in Vulcan's format
	private boolean survVulcanFormat;

	// Property Columns
	// Column number for the holeid
	private int propHoleIdIndex;
	// Column number for the from column
	private int propFromIndex;
	// Column number for the to column
	private int propToIndex;
	// Output file name for property files
	private String propOutputFileName;
	// Boolean list of columns pertinent to property
	private boolean[] propColumnsKept;
	// Boolean list to specify whether each column is a lithology column or not
	private boolean[] propIsLithology;
	// Number of fields selected for the property file
	private int propNoSelectedFields;

	/**
	 * Resets the column indices, reads the data and initialises the column
	 * keepers and row count.
	 * 
	 * @throws IOException
	 */
	protected void initialize() throws IOException {
		// Order matters: indices are reset first, findData then fills columns and data, and only
		// after that can the keepers be sized from columns.length and the row count be taken.
		initializeInstsanceVariables();
		// Read the file and put the data in an ArrayList
		findData();
		// Needs the columns set by findData, since each keeper array gets one entry per header
		// column.
		initializeKeepers();

		// The row count is taken once here, so getRows does not follow later changes to data.
		rows = data.size();

	}

	/**
	 * Read the file and fill the columns and data fields of the file
	 * 
	 * @throws IOException
	 */
	abstract protected void findData() throws IOException;

	/**
	 * -1 is the "not selected" marker. Every validation check treats an index below 0 as missing,
	 * so any new index field should also start at -1.
	 */
	private void initializeInstsanceVariables() {
		// indices are initialized at -1 so that if something hasn't been
		// selected yet, its value is known
		this.collarHoleIdIndex = -1;
		this.collarEastIndex = -1;
		this.collarNorthIndex = -1;
		this.collarRlIndex = -1;
		this.collarDepthIndex = -1;
		this.collarEpsgCodeIndex = -1;
		// epsg code is initialized empty string
		this.collarEpsgCodeUserDefault = "";

		this.survHoleIdIndex = -1;
		this.survDepthIndex = -1;
		this.survAzimIndex = -1;
		this.survDipIndex = -1;

		this.propHoleIdIndex = -1;
		this.propFromIndex = -1;
		this.propToIndex = -1;

	}

	/**
	 * Initialise the three types of files so that by default, all columns are
	 * set to non-lithology and to be kept
	 */
	private void initializeKeepers() {
		// All column keepers are initialised to true
		this.collarColumnsKept = new boolean[columns.length];
		Arrays.fill(collarColumnsKept, true);
		this.survColumnsKept = new boolean[columns.length];
		Arrays.fill(survColumnsKept, true);
		this.propColumnsKept = new boolean[columns.length];
		Arrays.fill(propColumnsKept, true);

		// All columns are non-lithology by default
		this.propIsLithology = new boolean[columns.length];

		// Starts equal to the column count because every column begins as kept. For example, a
		// file with 3 columns starts at 3, which returnPropErrors rejects because it needs at
		// least 4.
		this.propNoSelectedFields = propColumnsKept.length;
	}

	/**
	 * Matches header names against the expected names without regard to case. If a name occurs
	 * twice, the later column wins. Indices whose name is absent keep their current value rather
	 * than going back to -1.
	 */
	protected void collarDefaultColumns() {
		for (int i = 0; i < this.columns.length; i++) {
			switch (this.columns[i].toUpperCase()) {
			//TODO: allow easting and other variants of hole id
			case "HOLEID":
				this.collarHoleIdIndex = i;
				break;
			case "EAST":
				this.collarEastIndex = i;
				break;
			case "NORTH":
				this.collarNorthIndex = i;
				break;
			case "RL":
				this.collarRlIndex = i;
				break;
			case "EPSG_CODE":
				this.collarEpsgCodeIndex = i;
				break;
			case "DEPTH":
			case "depth":
				this.collarDepthIndex = i;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same matching rules as collarDefaultColumns, applied to the survey indices.
	 */
	protected void survDefaultColumns() {
		for (int i = 0; i < this.columns.length; i++) {
			switch (this.columns[i].toUpperCase()) {
			case "HOLEID":
				this.survHoleIdIndex = i;
				break;
			case "DEPTH":
				this.survDepthIndex = i;
				break;
			case "AZIM":
				this.survAzimIndex = i;
				break;
			case "DIP":
				this.survDipIndex = i;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same matching rules as collarDefaultColumns, applied to the property indices.
	 */
	protected void propDefaultColumns() {
		for (int i = 0; i < this.columns.length; i++) {
			switch (this.columns[i].toUpperCase()) {
			case "HOLEID":
				this.propHoleIdIndex = i;
				break;
			case "FROM":
				this.propFromIndex = i;
				break;
			case "TO":
				this.propToIndex = i;
				break;
			default:
				break;
			}
		}

	}

	public abstract String getFilePath();

	public abstract String getFileName();

	public int getRows() {
		return rows;
	}

	public String[] getColumns() {
		return columns;
	}

	public List<String[]> getSampleData(int x) {
		// Return x rows of the data file if the file longer than x rows
		// Return the whole data file is the file shorter than x rows - don't
		// count the header
		int r;
		// Caps the count at the data size so subList cannot run past the end. For example, with 10
		// rows, x = 5 gives rows 0-4 and x = 20 gives all 10. A negative x makes subList throw.
		if (x > this.data.size()) {
			r = this.data.size();
		} else {
			r = x;
		}
		// The result is a view backed by data, not a copy.
		return this.data.subList(0, r);
	}

	public List<String[]> getData() {
		return data;
	}

	public boolean isCollarFile() {
		return isCollarFile;
	}

	/**
	 * Header matching runs whatever the flag value is, and it may overwrite indices that were
	 * chosen by hand.
	 */
	public void setCollarFile(boolean isCollarFile) {
		this.isCollarFile = isCollarFile;
		collarDefaultColumns();
	}

	public boolean isSurvFile() {
		return isSurvFile;
	}

	/**
	 * As in setCollarFile, header matching runs even when the flag is cleared.
	 */
	public void setSurvFile(boolean isSurnFile) {
		this.isSurvFile = isSurnFile;
		survDefaultColumns();
	}

	public boolean isPropertyFile() {
		return isPropertyFile;
	}

	public void setPropertyFile(boolean isPropertyFile) {
		this.isPropertyFile = isPropertyFile;
		propDefaultColumns();
	}

	public abstract int getDelimeterIndex();

	public abstract void setDelimeterIndex(int delimeterIndex) throws IOException;

	@Override
	public int getCollarHoleIdIndex() {
		return collarHoleIdIndex;
	}

	@Override
	public void setCollarHoleIdIndex(int collarHoleIdIndex) {
		this.collarHoleIdIndex = collarHoleIdIndex;
	}

	@Override
	public int getCollarEastIndex() {
		return collarEastIndex;
	}

	@Override
	public void setCollarEastIndex(int collarEastIndex) {
		this.collarEastIndex = collarEastIndex;
	}

	@Override
	public int getCollarNorthIndex() {
		return collarNorthIndex;
	}

	@Override
	public void setCollarNorthIndex(int collarNorthIndex) {
		this.collarNorthIndex = collarNorthIndex;
	}

	@Override
	public int getCollarRlIndex() {
		return collarRlIndex;
	}

	@Override
	public void setCollarRlIndex(int collarRlIndex) {
		this.collarRlIndex = collarRlIndex;
	}

	@Override
	public int getCollarDepthIndex() {
		return collarDepthIndex;
	}

	@Override
	public void setCollarDepthIndex(int collarDepthIndex) {
		this.collarDepthIndex = collarDepthIndex;
	}

	@Override
	public int getCollarEpsgCodeIndex() {
		return collarEpsgCodeIndex;
	}

	@Override
	public void setCollarEpsgCodeIndex(int collarEpsgCodeIndex) {
		this.collarEpsgCodeIndex = collarEpsgCodeIndex;
	}
	
	@Override
	public String getCollarEpsgUserDefault() {
		return collarEpsgCodeUserDefault;
	}

	@Override
	public void setCollarEpsgCodeUserDefault(String collarEpsgCodeUserDefault) {
		//if the user default is set, then the index must be defined as (-1)
		this.collarEpsgCodeIndex = -1;
		this.collarEpsgCodeUserDefault = collarEpsgCodeUserDefault;
	}

	@Override
	public boolean[] getCollarColumnsKept() {
		// Returns the stored array itself, so changes made by the caller change the kept flags.
		return collarColumnsKept;
	}

	@Override
	public void setCollarColumnsKept(boolean[] collarColumnsKept) {
		// Keeps the caller's array as it is; its length is not checked against columns.
		this.collarColumnsKept = collarColumnsKept;
	}

	@Override
	public int getSurvHoleIdIndex() {
		return survHoleIdIndex;
	}

	@Override
	public void setSurvHoleIdIndex(int survHoleIdIndex) {
		this.survHoleIdIndex = survHoleIdIndex;
	}

	@Override
	public int getSurvDepthIndex() {
		return survDepthIndex;
	}

	@Override
	public void setSurvDepthIndex(int survDepthIndex) {
		this.survDepthIndex = survDepthIndex;
	}

	@Override
	public int getSurvAzimIndex() {
		return survAzimIndex;
	}

	@Override
	public void setSurvAzimIndex(int survAzimIndex) {
		this.survAzimIndex = survAzimIndex;
	}

	@Override
	public int getSurvDipIndex() {
		return survDipIndex;
	}

	@Override
	public void setSurvDipIndex(int survDipIndex) {
		this.survDipIndex = survDipIndex;
	}

	@Override
	public boolean[] getSurvColumnsKept() {
		return survColumnsKept;
	}

	@Override
	public void setSurvColumnsKept(boolean[] survColumnsKept) {
		this.survColumnsKept = survColumnsKept;
	}

	public boolean isSurvVulcanFormat() {
		return survVulcanFormat;
	}

	public void setSurvVulcanFormat(boolean survVulcanFormat) {
		this.survVulcanFormat = survVulcanFormat;
	}

	@Override
	public int getPropHoleIdIndex() {
		return propHoleIdIndex;
	}

	@Override
	public void setPropHoleIdIndex(int propHoleIdIndex) {
		this.propHoleIdIndex = propHoleIdIndex;
	}

	@Override
	public int getPropFromIndex() {
		return propFromIndex;
	}

	@Override
	public void setPropFromIndex(int propFromIndex) {
		this.propFromIndex = propFromIndex;
	}

	@Override
	public int getPropToIndex() {
		return propToIndex;
	}

	@Override
	public void setPropToIndex(int propToIndex) {
		this.propToIndex = propToIndex;
	}

	@Override
	public String getPropOutputFileName() {
		//If the property output name hasn't been defined, the file name (without extension) is used as a default
		if (this.propOutputFileName == null || this.propOutputFileName.equals("")) {
			try {
				this.propOutputFileName = this.getFileName().substring(0, this.getFileName().lastIndexOf('.'));
			} catch (StringIndexOutOfBoundsException e) {
				this.propOutputFileName = this.getFileName();
			}
			return this.propOutputFileName;
		}
		return propOutputFileName;
	}

	@Override
	public void setPropOutputFileName(String propOutputFileName) {
		this.propOutputFileName = propOutputFileName;
	}

	@Override
	public boolean[] getPropColumnsKept() {
		return propColumnsKept;
	}

	@Override
	public void setPropColumnsKept(boolean[] propColumnsKept) {
		this.propColumnsKept = propColumnsKept;
	}

	@Override
	public boolean[] getPropIsLithology() {
		return propIsLithology;
	}

	@Override
	public void setPropIsLithology(boolean[] propIsLithology) {
		this.propIsLithology = propIsLithology;
	}

	@Override
	public int getPropNoSelectedFields() {
		return propNoSelectedFields;
	}

	@Override
	public void setPropNoSelectedFields(int propNoSelectedFields) {
		this.propNoSelectedFields = propNoSelectedFields;
	}

	@Override
	public String returnCollarErrors() {
		// pre is empty before the first message and "\n" after it, so messages are separated by
		// newlines with none at the start or end. An empty buffer gives null, meaning there are no
		// errors.
		StringBuffer collarErrors = new StringBuffer();
		// Track variable: is the current line the first line?
		String pre = "";
		if (this.collarHoleIdIndex < 0) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HOLEID cannot be empty.");
		}
		if (this.collarEastIndex < 0) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	EAST cannot be empty.");
		}
		if (this.collarNorthIndex < 0) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	NORTH cannot be empty.");
		}
		if (this.collarRlIndex < 0) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HEIGTH(z) cannot be empty.");
		}
		if (this.collarDepthIndex < 0) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	DEPTH(RL) cannot be empty.");
		}
		if (!validEpsgCode()) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	An epsg code column or value must be selected.");
		}
		// Unset indices are all -1 and therefore compare equal. Two missing columns are reported
		// both as empty and as needing to be different columns.
		StringBuffer uniqueCollarValuesErrors = uniqueCollarValuesErrors();
		if (uniqueCollarValuesErrors != null) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append(uniqueCollarValuesErrors);
		}
		return collarErrors.length() == 0 ? null : collarErrors.toString();
	}

	/**
	 * Returns true when the file is not flagged as a collar file, so in that case it never blocks
	 * isValidFile. The EPSG index is left out of the presence test because validEpsgCode accepts a
	 * user default instead.
	 */
	private boolean isValidCollarFile() {
		boolean b;
		if (this.isCollarFile) {
			if (this.collarHoleIdIndex > -1 && this.collarEastIndex > -1 && this.collarNorthIndex > -1
					&& this.collarRlIndex > -1 && this.collarDepthIndex > -1) {
				b = uniqueCollarValues() && validEpsgCode();
			} else {
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}

	// Make sure each of the indices selected is only used once
	private boolean uniqueCollarValues() {
		// The EPSG index is not compared here; validEpsgCode checks it against the other five
		// collar columns.
		if (this.collarHoleIdIndex != this.collarEastIndex && this.collarHoleIdIndex != this.collarNorthIndex
				&& this.collarHoleIdIndex != this.collarRlIndex && this.collarHoleIdIndex != this.collarDepthIndex) {
			if (this.collarEastIndex != this.collarNorthIndex && this.collarEastIndex != this.collarRlIndex
					&& this.collarEastIndex != this.collarDepthIndex) {
				if (this.collarNorthIndex != this.collarRlIndex && this.collarNorthIndex != this.collarDepthIndex) {
					if (this.collarRlIndex != this.collarDepthIndex) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds one line per clashing pair, using the same pre separator. Returns null when no pair
	 * clashes, which is what returnCollarErrors tests for.
	 */
	private StringBuffer uniqueCollarValuesErrors() {
		StringBuffer collarErrors = new StringBuffer();
		// Track variable: is the current line the first line?
		String pre = "";
		if (this.collarHoleIdIndex == this.collarEastIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HOLEID and EAST need to be different columns.");
		}
		if (this.collarHoleIdIndex == this.collarNorthIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HOLEID and NORTH need to be different columns.");
		}
		if (this.collarHoleIdIndex == this.collarRlIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HOLEID and HEIGHT(z) need to be different columns.");
		}
		if (this.collarHoleIdIndex == this.collarDepthIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HOLEID and DEPTH(RL) need to be different columns.");
		}
		if (this.collarEastIndex == this.collarNorthIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	EAST and NORTH need to be different columns.");
		}
		if (this.collarEastIndex == this.collarRlIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	EAST and HEIGTH(z) need to be different columns.");
		}
		if (this.collarEastIndex == this.collarDepthIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	EAST and DEPTH(RL) need to be different columns.");
		}
		if (this.collarNorthIndex == this.collarRlIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	NORTH and HEIGTH(z) need to be different columns.");
		}
		if (this.collarNorthIndex == this.collarDepthIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	NORTH and DEPTH(RL) need to be different columns.");
		}
		if (this.collarRlIndex == this.collarDepthIndex) {
			collarErrors.append(pre);
			pre = "\n";
			collarErrors.append("	HEIGTH(z) and DEPTH(RL) need to be different columns.");
		}
		return collarErrors.length() == 0 ? null : collarErrors;
	}

	/**
	 * A selected EPSG column must differ from the five other collar columns. With no column
	 * selected, a non-empty user default is required instead. setCollarEpsgCodeUserDefault clears
	 * the index, so setting a default moves validation to the else branch.
	 */
	private boolean validEpsgCode() {
		boolean b = false;
		if(this.collarEpsgCodeIndex >-1) {
			b = (this.collarEpsgCodeIndex != this.collarHoleIdIndex && this.collarEpsgCodeIndex!= this.collarEastIndex && this.collarEpsgCodeIndex!= this.collarNorthIndex
					&& this.collarEpsgCodeIndex!= this.collarRlIndex && this.collarEpsgCodeIndex!= collarDepthIndex);
		}else {
			b = !(this.collarEpsgCodeUserDefault.equals(""));
		}
		return b;
	}

	/**
	 * Get errors associated to selecting the correct columns for survey
	 * 
	 * @return String with errors, each on a different line (with newline char
	 *         \n), or null if there are none
	 */
	@Override
	public String returnSurvErrors() {
		StringBuffer survErrors = new StringBuffer();
		// Track variable: is the current line the first line?
		String pre = "";
		if (this.survHoleIdIndex < 0) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	HOLEID cannot be empty.");
		}
		if (this.survDepthIndex < 0) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	DEPTH cannot be empty.");
		}
		if (this.survAzimIndex < 0) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	AZIMUTH cannot be empty.");
		}
		if (this.survDipIndex < 0) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	DIP cannot be empty.");
		}
		StringBuffer uniqueSurvValuesErrors = uniqueSurvValuesErrors();
		if (uniqueSurvValuesErrors != null) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append(uniqueSurvValuesErrors);
		}
		return survErrors.length() == 0 ? null : survErrors.toString();
	}

	/**
	 * Like isValidCollarFile, this passes when the file is not flagged as a survey file.
	 */
	public boolean isValidSurvFile() {
		boolean b;
		if (this.isSurvFile) {
			if (this.survHoleIdIndex > -1 && this.survDepthIndex > -1 && this.survAzimIndex > -1
					&& this.survDipIndex > -1) {
				b = uniqueSurvValues();
			} else {
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}

	// Make sure each of the indices selected is only used once
	private boolean uniqueSurvValues() {
		if (this.survHoleIdIndex != this.survDepthIndex && this.survHoleIdIndex != this.survAzimIndex
				&& this.survHoleIdIndex != this.survDipIndex) {
			if (this.survDepthIndex != this.survAzimIndex && this.survDepthIndex != this.survDipIndex) {
				if (this.survAzimIndex != this.survDipIndex) {
					return true;
				}
			}
		}
		return false;
	}

	private StringBuffer uniqueSurvValuesErrors() {
		StringBuffer survErrors = new StringBuffer();
		// Track variable: is the current line the first line?
		String pre = "";
		if (this.survHoleIdIndex == this.survDepthIndex) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	HOLEID and DEPTH(RL) need to be different columns.");
		}
		if (this.survHoleIdIndex == this.survAzimIndex) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	HOLEID and AZIMUTH need to be different columns.");
		}
		if (this.survHoleIdIndex == this.survDipIndex) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	HOLEID and DIP need to be different columns.");
		}
		if (this.survDepthIndex == this.survAzimIndex) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	DEPTH(RL) and AZIMUTH need to be different columns.");
		}
		if (this.survDepthIndex == this.survDipIndex) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	DEPTH(RL) and DIP need to be different columns.");
		}
		if (this.survAzimIndex == this.survDipIndex) {
			survErrors.append(pre);
			pre = "\n";
			survErrors.append("	AZIMUTH and DIP need to be different columns.");
		}
		return survErrors.length() == 0 ? null : survErrors;
	}

	@Override
	public String returnPropErrors() {
		StringBuffer propErrors = new StringBuffer();
		// Track variable: is the current line the first line?
		String pre = "";
		if (this.propHoleIdIndex < 0) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	HOLEID cannot be empty.");
		}
		if (this.propFromIndex < 0) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	FROM cannot be empty.");
		}
		if (this.propToIndex < 0) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	TO cannot be empty.");
		}
		// Passes only from 4 selected fields upward; for example, 3 fails. isValidPropertyFile
		// uses the same limit written as > 3, so the two must change together.
		if (this.propNoSelectedFields < 4) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	At least one property field must be selected.");
		}
		StringBuffer uniquePropertyValuesErrors = uniquePropertyValuesErrors();
		if (uniquePropertyValuesErrors != null) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append(uniquePropertyValuesErrors);
		}

		return propErrors.length() == 0 ? null : propErrors.toString();
	}

	private boolean isValidPropertyFile() {
		boolean b;
		if (this.isPropertyFile) {
			if (this.propHoleIdIndex > -1 && this.propFromIndex > -1 && this.propToIndex > -1
					&& this.propNoSelectedFields > 3) {
				b = uniquePropertyValues();
			} else {
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}

	private boolean uniquePropertyValues() {
		if (this.propHoleIdIndex != this.propFromIndex && this.propHoleIdIndex != this.propToIndex) {
			if (this.propFromIndex != this.propToIndex) {
				return true;
			}
		}
		return false;
	}

	private StringBuffer uniquePropertyValuesErrors() {
		StringBuffer propErrors = new StringBuffer();
		// Track variable: is the current line the first line?
		String pre = "";
		if (this.propHoleIdIndex == this.propFromIndex) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	HOLEID and FROM need to be different columns.");
		}
		if (this.propHoleIdIndex == this.propToIndex) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	HOLEID and TO need to be different columns.");
		}
		if (this.propFromIndex == this.propToIndex) {
			propErrors.append(pre);
			pre = "\n";
			propErrors.append("	FROM and TO need to be different columns.");
		}
		return propErrors.length() == 0 ? null : propErrors;
	}

	/**
	 * Checks that the fields selected as header or explicitly selected as
	 * column types are all valid
	 * 
	 * @return true if the collar, survey and property selections are all valid
	 */
	public boolean isValidFile() {
		// Each check passes when its type flag is off, so a file flagged as no type at all counts
		// as valid.
		if (isValidCollarFile() && isValidSurvFile() && isValidPropertyFile()) {
			return true;
		} else {
			return false;
		}
	}
}
