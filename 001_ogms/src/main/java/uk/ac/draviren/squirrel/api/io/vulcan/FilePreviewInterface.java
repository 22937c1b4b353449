package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.IOException;
import java.util.List;

/**
 * Interface to represent the preview of a data file allowing the user to
 * eventually tell if the data matches the definition of a collar, survey or
 * property file (not mutually exclusive).
 */

public interface FilePreviewInterface {

	public String getFilePath();

	public int getRows();

	public String getFileName();

	public String[] getColumns();

	/**
	 * Returns at most x data rows, not counting the header row.
	 */
	public List<String[]> getSampleData(int x);

	public List<String[]> getData();

	public boolean isCollarFile();

	public void setCollarFile(boolean isCollarFile);

	public boolean isSurvFile();

	public void setSurvFile(boolean isSurvFile);

	public boolean isPropertyFile();

	public void setPropertyFile(boolean isPropertyFile);

	/**
	 * Can throw IOException, so callers must handle file errors when changing the delimiter.
	 */
	public void setDelimeterIndex(int delimeterIndex) throws IOException;

	public int getDelimeterIndex();

}
