package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.IOException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * This class handles the preview of a sheet or file contained within a .xlsx file.  
 */
public class ExcelSheetFilePreview extends FilePreview implements 								
									FilePreviewInterface, CollarFilePreviewInterface, 
									SurvFilePreviewInterface, PropFilePreviewInterface {
	
	private Sheet sheet;
	private String filePath;
	private String fileName;
	
	private DataFormatter dataFormatter;
	private FormulaEvaluator formulaEvaluator;
	
	
	/**
	 * Instantiates a new excel file preview.
	 * 
	 * @param sheet the sheet
	 * @param sheetName the sheet name
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public ExcelSheetFilePreview(Sheet sheet, String sheetName) throws IOException {
		this.sheet = sheet;
		// A sheet has no file of its own: its name stands for both.
		filePath = sheetName;
		fileName = sheetName;
		dataFormatter = new DataFormatter();
		formulaEvaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
		initialize();
	}
	
	
	@Override
	protected void findData() {
		//clear data (in case data already exists from previous attempt to read)
		data.clear();
		//first row is the columns, the rest are the data
		columns = addRow(sheet.getRow(sheet.getFirstRowNum()));
		for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			if (row != null) {
				data.add(addRow(row));
			}
		}
	}
	
	
	String[] addRow(Row row) {
		String[] values = new String[row == null ? 0 : Math.max(row.getLastCellNum(), 0)];
		for (int c = 0; c < values.length; c++) {
			Cell cell = row.getCell(c);
			// formulas are shown as their evaluated value, as the sheet shows them
			values[c] = (cell == null || cell.getCellType() == CellType.BLANK) ? "" : dataFormatter.formatCellValue(cell, formulaEvaluator);
		}
		return values;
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
	
	
	/* Misc. methods */
	
	@Override
	public void setDelimeterIndex(int index) {
		// A sheet has its cells already: there is no delimiter to change.
	}
	
	@Override
	public int getDelimeterIndex() {
		// -1: no delimiter, so the wizard disables its delimiter choice
		return -1;
	}
	
	
}
