/*
 * Moves borehole locations between a borehole dataset and a three-sheet Excel workbook (PROJ,
 * LOCA, GEOL) using Apache POI. saveLocations writes header rows on all three sheets but fills
 * data rows only on LOCA, one per borehole, then writes the file and asks BareBonesBrowserLauncher
 * to open it. readLocations replaces the dataset's contents. readWorksheet turns each sheet into a
 * Table whose first row names the columns, then applyMappings and applyAGSTypes label those
 * columns by position from the static arrays, and boreholes are rebuilt from the LOCA table. The
 * *_FIELDS arrays fix the header order on export, and the matching *_MAPPINGS and *_AGS_TYPES
 * arrays are indexed in step with them on import.
 */
package ogms.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

public class BigBoreholeDigUtilities {

	private static final String[] PROJ_FIELDS = new String[] {
		"PROJ_ID", "PROJ_NAME", "PROJ_LOC", "PROJ_CLNT", "PROJ_CONT", "PROJ_ENG"
	};
	
	/**
	 * All six entries are null, so applyMappings sets no alias on any PROJ column.
	 */
	private static final String[] PROJ_MAPPINGS = new String[6];
	
	private static final String[] PROJ_AGS_TYPES = new String[] {
		"ID", "X", "X", "X", "X", "X"
	};
	
	private static final String[] LOCA_FIELDS = new String[] {
		"LOCA_ID", "LOCA_TYPE", "LOCA_NATE", "LOCA_NATN", "LOCA_GREF", "LOCA_GL", "LOCA_REM", "LOCA_FDEP"
	};
	
	/**
	 * Aliases go by column position: with the sheet in LOCA_FIELDS order, LOCA_NATE (index 2)
	 * becomes X, LOCA_NATN becomes Y and LOCA_GL becomes Z; a null leaves the column unaliased.
	 */
	private static final String[] LOCA_MAPPINGS = new String[] {
		"LOCATION ID", null, "X", "Y", null, "Z", null, null
	};
	
	private static final String[] LOCA_AGS_TYPES = new String[] {
		"ID", "PA", "2DP", "2DP", "PA", "2DP", "X", "2DP"
	};
	
	private static final String[] GEOL_FIELDS = new String[] {
		"LOCA_ID", "GEOL_TOP", "GEOL_BASE", "GEOL_DESC", "GEOL_LEG", "GEOL_GEOL"
	};
	
	/**
	 * Only the first three GEOL columns gain aliases; the rest keep their header names.
	 */
	private static final String[] GEOL_MAPPINGS = new String[] {
		"LOCATION ID", "FROM", "TO", null, null, null
	};
	
	private static final String[] GEOL_AGS_TYPES = new String[] {
		"ID", "2DP", "2DP", "X", "PA", "PA"
	};
	
	/**
	 * Header names come from the *_FIELDS arrays, but only LOCA gets data rows, so the PROJ and
	 * GEOL sheets hold just their headers. Throws if the file cannot be written.
	 */
	public static void saveLocations(BoreholeDataset bds, String filePath) throws Exception {
		System.out.println("Exporting to " + filePath);
		
		XSSFWorkbook workbook = new XSSFWorkbook();
	
		XSSFSheet proj = workbook.createSheet("PROJ");
		XSSFSheet loca = workbook.createSheet("LOCA");
		XSSFSheet geol = workbook.createSheet("GEOL");
		
		int columnWidth = 40;
		
		proj.setDefaultColumnWidth(columnWidth);
		loca.setDefaultColumnWidth(columnWidth);
		geol.setDefaultColumnWidth(columnWidth);
		
		// Create a style for the header row cells
        XSSFCellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		
		// add heading fields
		Row projHeaderRow = proj.createRow(0);
		
		int projCellIndex = 0;
		for (String cellValue : PROJ_FIELDS) {
		    Cell cell = projHeaderRow.createCell(projCellIndex++);
		    cell.setCellValue(cellValue);
		    cell.setCellStyle(headerStyle);
		}
		
		Row locaHeaderRow = loca.createRow(0);
		
		int locaCellIndex = 0;
		for (String cellValue : LOCA_FIELDS) {
		    Cell cell = locaHeaderRow.createCell(locaCellIndex++);
		    cell.setCellValue(cellValue);
		    cell.setCellStyle(headerStyle);
		}
		
		Row geolHeaderRow = geol.createRow(0);
		
		int geolCellIndex = 0;
		for (String cellValue : GEOL_FIELDS) {
		    Cell cell = geolHeaderRow.createCell(geolCellIndex++);
		    cell.setCellValue(cellValue);
		    cell.setCellStyle(headerStyle);
		}
		
		// Data rows start at index 1 below the header. Column 1 (LOCA_TYPE) never gets a cell, so
		// its index is skipped.
		if (bds.hasBoreholes()) {
			int locaRowIndex = 1;
			
			for (Borehole bh : bds.getBoreholes()) {
				Row locaRow = loca.createRow(locaRowIndex++);
				
				Cell cell = locaRow.createCell(0);
				cell.setCellValue(bh.getLocationID());
				
				cell = locaRow.createCell(2);
				cell.setCellValue(bh.getX());
				
				cell = locaRow.createCell(3);
				cell.setCellValue(bh.getY());
				
				// Every row gets the fixed grid reference OSGB in LOCA_GREF.
				cell = locaRow.createCell(4);
				cell.setCellValue("OSGB");
				
				AuxiliaryAttributes attrs = bh.getAuxiliaryAttributes();
				
				// Double.valueOf throws on a missing or non-numeric attribute. The catch logs it
				// and leaves LOCA_GL without a cell rather than aborting the export.
				try {
					double glD = Double.valueOf(attrs.getAttributeValue("LOCA_GL"));
					
					cell = locaRow.createCell(5);
					cell.setCellValue(glD);
				} catch (Exception e) {
					System.err.println("LOCA_GL value of " + attrs.getAttributeValue("LOCA_GL") + " cannot be converted to a number");
				}
				
				// LOCA_REM carries the borehole's SCAN_URL attribute.
				cell = locaRow.createCell(6);
				cell.setCellValue(attrs.getAttributeValue("SCAN_URL"));
				
				// Same rule as LOCA_GL: an unparseable LOCA_FDEP only skips this cell.
				try {
					double fdepD = Double.valueOf(attrs.getAttributeValue("LOCA_FDEP"));
					
					cell = locaRow.createCell(7);
					cell.setCellValue(fdepD);
				} catch (Exception e) {
					System.err.println("FDEP value of " + attrs.getAttributeValue("LOCA_FDEP") + " cannot be converted to a number");
				}
	
			}
		}
		
		// The nested finally blocks close the stream and then the workbook, even when the write
		// fails.
		try {
			FileOutputStream outputStream = new FileOutputStream(filePath);
			try {
				workbook.write(outputStream);
			} finally {
				outputStream.close();
			}
		} finally {
			workbook.close();
		}
		
		File fPath = new File(filePath);
		
		try {
			// Opening the written file is best effort: a failure is printed and the method still
			// returns normally.
			BareBonesBrowserLauncher.openURL("file://" + fPath.getCanonicalPath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces the dataset's boreholes and tables with the workbook's contents. The dataset's BBD
	 * attribute must equal BBD, ignoring case; otherwise an error dialog is shown and nothing
	 * changes.
	 */
	public static void readLocations(BoreholeDataset bds, String filePath) throws Exception {
		
		
		if (!bds.getAuxiliaryAttributes().getAttributeValue("BBD").equalsIgnoreCase("BBD")) {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "This dataset is not compatible with the Big Borehole Dig workflow", "Unrecognised Dataset", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try (FileInputStream fis = new FileInputStream(new File(filePath));
				XSSFWorkbook xssfWorkbook = new XSSFWorkbook(fis)) {
		
		XSSFSheet projSheet = xssfWorkbook.getSheet("PROJ");
		XSSFSheet locaSheet = xssfWorkbook.getSheet("LOCA");
		XSSFSheet geolSheet = xssfWorkbook.getSheet("GEOL");
		
		// If any of the three sheets is missing, the dataset is left untouched and the method
		// returns silently.
		if (projSheet != null && locaSheet != null && geolSheet != null) {
			// remove all existing data from borehole dataset
			bds.clear();
			bds.getTableManager().removeTables();
			
			Table projTable = readWorksheet(projSheet, xssfWorkbook);
			// Mappings and types are applied by column position, so the sheet's columns must
			// follow the *_FIELDS order for the right aliases and types to land.
			applyMappings(projTable, PROJ_MAPPINGS);
			applyAGSTypes(projTable, PROJ_AGS_TYPES);
			
			// An empty table is left out of the table manager. locaTable is still used below to
			// build boreholes either way.
			if (!projTable.isTableEmpty()) {
				bds.getTableManager().addTable(projTable, false);
			}
			
			Table locaTable = readWorksheet(locaSheet, xssfWorkbook);
			applyMappings(locaTable, LOCA_MAPPINGS);
			applyAGSTypes(locaTable, LOCA_AGS_TYPES);
			
			if (!locaTable.isTableEmpty()) {
				bds.getTableManager().addTable(locaTable, false);
			}
			
			Table geolTable = readWorksheet(geolSheet, xssfWorkbook);
			applyMappings(geolTable, GEOL_MAPPINGS);
			applyAGSTypes(geolTable, GEOL_AGS_TYPES);
			
			if (!geolTable.isTableEmpty()) {
				bds.getTableManager().addTable(geolTable, false);
			}
			
			// do processes that need all the tables to be loaded
			
			List<Borehole> locations = new ArrayList<Borehole>();
			
			// Boreholes are built from the LOCA table alone, and only after all tables are loaded.
			// GEOL rows are not turned into borehole data here.
			locations.addAll(TableImporter.processCollarToBoreholes(locaTable));
			bds.addAll(locations);
			
		}
		}
	}
	
	/**
	 * Assigns types[i] to the i-th column and skips null entries. A table with more columns than
	 * the array throws ArrayIndexOutOfBoundsException; extra array entries are ignored.
	 */
	private static void applyAGSTypes(Table t, String[] types) {
		int i = 0;
		
		for (Column c : t.getColumns()) {
			String type = types[i];
			
			if (type != null) {
				c.setType(type);
			}
			
			i++;
		}
	}
	
	/**
	 * Works like applyAGSTypes but sets column aliases instead of types, under the same position
	 * and length rules.
	 */
	private static void applyMappings(Table t, String[] mappings) {
		int i = 0;
		
		for (Column c : t.getColumns()) {
			String mapping = mappings[i];
			
			if (mapping != null) {
				c.setAlias(mapping);
			}
			
			i++;
		}
	}

	
	/**
	 * Builds a Table named after the sheet. The first row from the sheet iterator creates the
	 * columns, each also tagged with its header text as AUX_AGS_FIELD, and every later row becomes
	 * a table row of display strings. Formulas are evaluated first, so a cell holding =1+1 is
	 * stored as 2.
	 */
	private static Table readWorksheet(XSSFSheet sheet, XSSFWorkbook wb) {
		
        DataFormatter objDefaultFormat = new DataFormatter();
        XSSFFormulaEvaluator evaluator = new XSSFFormulaEvaluator(wb);
		
		Table t = Table.newInstance(sheet.getSheetName());
		
	    //Get iterator to all the rows in current sheet
	    Iterator<Row> itr = sheet.iterator();
	    
	    boolean headerProcessed = false;
	    
	    //Traversing over each row of XLSX file
	    while (itr.hasNext()) { 
	        Row row = itr.next();
	        uk.ac.draviren.squirrel.api.tabular.Row tableRow = uk.ac.draviren.squirrel.api.tabular.Row.newInstance();
	        
	        //For each row, iterate through each columns
	        Iterator<Cell> cellIterator = row.cellIterator();
	        
	        int columnIndex = 0;
	        	       
	        // getLastCellNum is one past the last cell, and POI returns -1 for a row with no
	        // cells, so such a row yields an empty table row.
	        for (int cellNum = 0; cellNum < row.getLastCellNum(); cellNum++) {

	          // Gaps inside a row become blank cells, which keeps columnIndex aligned with the
	          // header columns; a blank data cell is stored as an empty string.
	          Cell c = row.getCell(cellNum, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
	          ((FormulaEvaluator) evaluator).evaluate(c);
	          
	          String cellValue = objDefaultFormat.formatCellValue(c, (FormulaEvaluator) evaluator);
	          
	          if (!headerProcessed) {
	        	  Column newCol = t.addColumn(cellValue);
	        	  newCol.getAuxiliaryAttributes().setAttributeValue("AUX_AGS_FIELD", cellValue);
	          } else {
	        	  Column col = t.getColumnAt(columnIndex);
	        	  tableRow.setValue(col.getName(), cellValue);
	          }

	          columnIndex++;
	        }
	        
	        if (headerProcessed) {
	        	t.addRow(tableRow);
	        }
	        
	        // This is set after the first row whatever that row held, so only that one row is read
	        // as headers.
	        headerProcessed = true;
	        
	    }
	    
	    return t;
	}
}
