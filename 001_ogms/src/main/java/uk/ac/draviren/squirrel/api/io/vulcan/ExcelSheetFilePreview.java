package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.IOException;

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
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache cannot be resolved\n\tThe import org.apache cannot be resolved\n\tThe import org.apache cannot be resolved\n\tThe import org.apache cannot be resolved\n\tThe import org.apache cannot be resolved\n\tThe import org.apache cannot be resolved\n\tSheet cannot be resolved to a type\n\tDataFormatter cannot be resolved to a type\n\tFormulaEvaluator cannot be resolved to a type\n\tSheet cannot be resolved to a type\n\tSheet cannot be resolved to a type\n\tDataFormatter cannot be resolved to a type\n\tDataFormatter cannot be resolved to a type\n\tFormulaEvaluator cannot be resolved to a type\n\tSheet cannot be resolved to a type\n\tSheet cannot be resolved to a type\n\tRow cannot be resolved to a type\n\tSheet cannot be resolved to a type\n\tRow cannot be resolved to a type\n\tCell cannot be resolved to a type\n\tCellType cannot be resolved to a variable\n\tDataFormatter cannot be resolved to a type\n\tDataFormatter cannot be resolved to a type\n\tFormulaEvaluator cannot be resolved to a type\n");
	}
	
	
	@Override
	protected void findData() {
		throw new Error("Unresolved compilation problems: \n\tSheet cannot be resolved to a type\n\tSheet cannot be resolved to a type\n\tRow cannot be resolved to a type\n\tSheet cannot be resolved to a type\n");
	}
	
	
	String[] addRow(Row row) {
		throw new Error("Unresolved compilation problems: \n\tRow cannot be resolved to a type\n\tCell cannot be resolved to a type\n\tCellType cannot be resolved to a variable\n\tDataFormatter cannot be resolved to a type\n\tDataFormatter cannot be resolved to a type\n\tFormulaEvaluator cannot be resolved to a type\n");
	}
	
	
	/* Getters */
	
	@Override
	public String getFilePath() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public String getFileName() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	/* Misc. methods */
	
	@Override
	public void setDelimeterIndex(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Override
	public int getDelimeterIndex() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
}
