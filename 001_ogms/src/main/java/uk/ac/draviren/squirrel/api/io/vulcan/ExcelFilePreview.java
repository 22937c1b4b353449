package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * This Class handles the preview of .xlsx files which contain a number of sheets.
 */
public class ExcelFilePreview implements FilePreviewList {
	
	private File file;
	private List<FilePreview> sheetList;
		
	/**
	 * Instantiates a new excel file preview.
	 * 
	 * @param file the file
	 * @throws IOException Signals that an I/O exception has occurred. - createSheets()
	 */
	public ExcelFilePreview(File file) throws IOException {
		this.file = file;
		sheetList = new ArrayList<FilePreview>();
		createSheets();
	}

	/**
	 * Creates the sheets.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void createSheets() throws IOException {
		try (FileInputStream in = new FileInputStream(file); Workbook workbook = new XSSFWorkbook(in)) {
			// each sheet is read whole when its preview is made, so the workbook can be closed after
			for (Sheet sheet : workbook) {
				sheetList.add(new ExcelSheetFilePreview(sheet, sheet.getSheetName()));
			}
		}
	}
	
	
	/**
	 * Gets the file preview list.
	 * 
	 * @return the file preview list
	 */
	@Override
	public List<FilePreview> getFilePreviewList() {
		// This returns the list itself, so changes made by callers show up in this preview.
		return sheetList;
	}
	
}
