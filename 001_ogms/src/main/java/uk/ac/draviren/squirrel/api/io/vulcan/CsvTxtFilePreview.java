package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This Class handles the preview of .csv and .txt files. It implements all the necessary methods 
 * defined in the Interfaces that support different file types. 
 * It also implements the findData method contained in abstract superclass FilePreview.
 */
public class CsvTxtFilePreview extends FilePreview implements FilePreviewList, FilePreviewInterface, 
									CollarFilePreviewInterface, SurvFilePreviewInterface, PropFilePreviewInterface { 
	
	private File file;
	private String filePath;
	private String fileName;
	private int delimeterIndex;

	
	/**
	 * Instantiates a new csv txt file preview.
	 * 
	 * @param file the file
	 * @throws IOException Signals that an I/O exception has occurred while initialize() reads the file
	 */
	public CsvTxtFilePreview(File file) throws IOException {
		this.file = file;
		filePath = file.getAbsolutePath();
		fileName = file.getName();
		// Set before initialize(), because findData() reads this index while the constructor runs.
		delimeterIndex = 0;
		initialize();
	}
	
	
	/**
	 * Finds the data in the .csv or .txt file and then populates the data and the columns in
	 * the superClass. The data is parsed using Regex which includes the delimiters
	 * see Delimiters class for more.
	 * Don't call this method on its own - it will be called within the constructor,
	 * after the delimiter has been set for the first time.
	 * If the delimiters are changed, setDelimiterIndex() should be called.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred while reading the file
	 */
	
	@Override
	protected void findData() throws IOException {
		
		// delimeterIndex indexes Delimeters.values(), so it must lie in 0..values().length-1 or
		// this throws ArrayIndexOutOfBoundsException. That order is also the order
		// allDelimeterNames() lists the names in.
		Delimeters d = Delimeters.values()[delimeterIndex];
		String regex = d.delimeterRegex();
		
		BufferedReader br = null;
		
		//clear data (in case data already exists from previous attempt to read)
		data.clear();
		
		//READ!
		br = new BufferedReader(new FileReader(file)); 
		try {
			
		//first line is the columns for CSV and TXT
		String header = br.readLine();
		columns = header == null ? new String[0] : header.split(regex, -1); // -1 : keeps trailing empty strings
		
		String line;
		//read the rest of the lines as data - 2 dimensional String array, NOT the columns
		while ((line = br.readLine()) != null) {
			// Each row is split on its own, so a row can hold more or fewer cells than there are
			// columns.
			data.add(line.split(regex, -1));
		}
		
		} finally {
			br.close();
		}
	}
	
	

	
	/**
	 * Sets the delimiter index.
	 * This method MUST always be called if the delimiter is changed,
	 * as it re-reads the data with the new delimiter.
	 * 
	 *  This also resets the default columns if the file is a collar, survey or property file.
	 * 
	 * @param index the new delimiter index
	 * @throws IOException Signals that an I/O exception has occurred while reading the file
	 */
	//allow access of this method in other packages
	@Override
	public void setDelimeterIndex(int index) throws IOException {
		// The index must be stored before re-reading, because findData() takes the delimiter from
		// it.
		delimeterIndex = index;
		super.initialize();
		
		// The default columns are applied after the re-read, because findData() replaces the
		// columns array.
		if(super.isCollarFile()) {
			super.collarDefaultColumns();
		}
		if(super.isSurvFile()) {
			super.survDefaultColumns();
		}
		if(super.isPropertyFile()) {
			super.propDefaultColumns();
		}
	}
	
	
	/* Getters */
	
	@Override
	public String getFilePath() {
		return filePath;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public int getDelimeterIndex() {
		return delimeterIndex;
	}
	

	

	/**
	 * Gets the file preview list. 
	 * Actually returns a list of length 1! {@link FilePreviewList}
	 * CSV and TXT files do not have the ability to hold more than one 
	 * logical sub sheet/file. 
	 * 
	 * @return the file preview list
	 */
	@Override
	public List<FilePreview> getFilePreviewList() {
		// A new list is built on each call, so changing it never alters this preview.
		List<FilePreview> list = new ArrayList<FilePreview>();
		list.add(this);
		return list;
	}
	
}
