package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  This class provides a way to read the data contained within a delimited
 *  text file. A delimiter of "?" guesses one of {"\t", ",", "  "} from the data.
 * 
 */
public class SpreadsheetImporter {

	private String filePath = null;
	private String delimiter = null;
	private List<DataRow> data;
	
	private boolean firstRowHeader = false;
	
	//Invisible constructor, use factory method newInstance() instead
	
	private SpreadsheetImporter(String filePath, String delimiter) {
		this.filePath = filePath;
                this.delimiter = delimiter;
		// The file is read eagerly. An invalid path, a missing file or a blank delimiter leaves
		// the data empty rather than failing.
		initialize();
	}

         public static SpreadsheetImporter newInstance(String filePath, String delimiter) {
		return new SpreadsheetImporter(filePath, delimiter);
	}
         
	private void initialize() {
                this.data = new ArrayList();

		if (this.inputsValid()) {
                    try {
                        FileReader filer = new FileReader(this.getFilePath());
                        BufferedReader buffr = new BufferedReader(filer);
                        String line;
                        String[] values;
                        while ((line = buffr.readLine()) != null) {
							if (line.trim().length() == 0) continue;
							
							//
							//Best guess delimiter string, if requested
							//
							if (this.delimiter.equals("?")) {
								// "?" is resolved from the first non-blank line only and then
								// fixed for the rest of the file. Tab wins over comma, and the
								// fallback is two spaces.
								if (line.contains("\t")) this.delimiter = "\t";
								else if (line.contains(",")) this.delimiter = ",";
								else this.delimiter = "  ";
							}
							
							// split() treats the delimiter as a regex and drops trailing empty
							// fields. For example, "a,b,," gives two values, not four.
							values = line.split(this.getDelimiter());
							DataRow row = DataRow.newInstance();
							for (String s : values) {
								s = s.trim();
								// Only values that start and end with the same quote character are
								// unquoted. For example, "\" x \"" becomes "x".
								if (quoted(s)) { 
									//Trim quotes from value
									s = s.substring(1, s.length()-1);
                                    s = s.trim();  //Remove surrounding whitespace
								}
								row.addValue(s);
							}
							this.getData().add(row);
                        }
                        buffr.close();
                        filer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
		}
	}
	
	/**
	 * Returns the number of rows detected in the delimited
	 * text file, including any header row.
	 * 
	 * @return int
	 */
	public int getNumRows() {
		// Blank lines are skipped when reading, so they are not counted.
		return this.getData().size();
	}
	
	
	private boolean inputsValid() {
		if (this.getFilePath() != null 
                    && this.getDelimiter() != null 
                        && this.getDelimiter().length()>0) {
			
                    File f = new File(this.getFilePath());
                    if (f.exists() && !f.isDirectory() && f.canRead()) {
                        return true;
                    } else {
                        return false;
                    }
		}
		
		return false;
	}
	
	
	public List<DataRow> getData() {
			return this.data;
	}
	
	/**
	 * Returns the first row of the spread sheet as a DataRow,
	 * if the data file is suspected to have a row of headings at the
	 * top of the file.
	 * 
	 * @return DataRow
	 */
	public DataRow getHeaderFields() {
		// Returns the first row whether or not setFirstRowIsHeader was called.
		if (this.getData().isEmpty()) return null;
		return this.getData().get(0);
	}
	
	
	public String getFilePath() {
		return this.filePath;
	}
	
	
	public String getDelimiter() {
		return this.delimiter;
	}
	
	
	public DataRow getFirstRow() {
		return getRow(1);
	}
	
	/**
	 * Returns the row at the specified position of the spread sheet as a DataRow,
	 * where row 1 is the first row, row 2 is the second, etc. 
	 * 
	 * @param ind
	 * @return DataRow
	 */
	public DataRow getRow(int ind) {
            // Indexing is 1-based. 0, negative values or positions past the end return null.
            if (ind >= 1 && ind <= this.getData().size()) {
                return this.getData().get(ind-1);
            } else {
                return null;
            }
	}
	
	//Utility methods	
	
	
	private boolean quoted(String s) {
		if (s == null || s.trim().length() < 2) return false;
		if ((s.startsWith("\'") && s.endsWith("\'")) ||
				(s.startsWith("\"") && s.endsWith("\""))) return true;
		
		return false;
	}
	
	
	/**
	 * Only stored here. Row access in this class does not depend on it.
	 */
	public void setFirstRowIsHeader(boolean b) {
		this.firstRowHeader = b;
	}
	
	
	public boolean isFirstRowHeader() {
		return this.firstRowHeader;
	}
}
