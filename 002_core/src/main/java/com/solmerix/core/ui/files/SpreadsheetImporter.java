/*
 * Reads a template-based xlsx workbook into a new BoreholeDataset. load calls importWorkbook, and
 * if that throws it retries on a copy in the temp folder. importWorkbook requires a PROJ sheet via
 * validateProjectSheet, then turns each sheet into a Table through parseSheet and post-processes
 * it by sheet name: LOCA rows become boreholes, WSTD yields a derived WSTG table, ISPT gets a
 * report column and IVAN rows get test numbers. load fills descriptiveColumns before parsing
 * starts, and parseSheet reads it, so parsing must go through load.
 */
package com.solmerix.core.ui.files;

import com.solmerix.core.borehole.BoreholeReportWriter;
import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.appstart.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row.MissingCellPolicy;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * 
 * Imports Excel/Xlsx Files
 * 
 *
 */
public final class SpreadsheetImporter { 
	/**
	 * Field names whose cells may hold "code-description"; parseSheet splits them into the column
	 * itself and a companion "_DESC" column. It stays null until the first load call fills it.
	 */
	private Set descriptiveColumns = null;
	/**
	 * Gates the message dialogs and, in validateProjectSheet, whether the PROJ marker check
	 * applies; the constructor always leaves it true.
	 */
	private boolean interactive = false;
	
	public SpreadsheetImporter(boolean interactive) {
		// The importer always runs in interactive mode, whatever is passed in
		this.interactive = true;
	}	
	
	/**
	 * Load a spreadsheet in xlsx format
	 * 
	 *  
	 * @param dataSet not used
	 * @param xlsxFile the xlsx file to import
	 * @return the imported dataset, or null if it could not be loaded
	 */
	public final BoreholeDataset load(BoreholeDataset dataSet, File xlsxFile)  {

		// A null or unreadable file returns null at once, with no dialog and no temp-copy retry.
		if (xlsxFile == null || xlsxFile.canRead() == false) {
			return null;
		}

		// Built once per importer and reused by later loads; parseSheet dereferences it, so it
		// must be set before importWorkbook runs.
		if (this.descriptiveColumns == null) {
			this.descriptiveColumns = new HashSet();
			this.descriptiveColumns.add("GEOL_LEG");
			this.descriptiveColumns.add("BKFL_LEG");
			this.descriptiveColumns.add("LOCA_TYPE");
			this.descriptiveColumns.add("SAMP_TYPE");
		}
		
		BoreholeDataset importDataSet = null;
		try {
			// Any exception from the direct read, not only an IOException, sends control to the
			// temp-copy retry below.
			importDataSet = importWorkbook(xlsxFile);
						
		} catch(Exception ex) {
			
			if (this.interactive == true) {
				try {
					// The copy keeps the source file's name, so different sources with the same
					// name share one temp path.
					String tempPath = new File(System.getProperty("java.io.tmpdir"), xlsxFile.getName()).getPath();
					
					File tempCopy = new File(tempPath);
					BoreholeReports.copyFile(xlsxFile, tempCopy);
					
					// The warning dialog follows only if this second import does not throw; it may
					// still return null (for example, no PROJ sheet), and that null is returned.
					importDataSet = importWorkbook(tempCopy);
					
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"Strata Desk could not read the Excel file you selected.\n\nThis may be because it is in a OneDrive folder, or similar,\nand Strata Desk is being blocked from reading it directly.\n\n"
							+ "However, Strata Desk has attempted to work around this by\nmaking a temporary copy of the file to a local folder.\n\n"
							+ tempPath
							+ "\n\nStrata Desk will now attempt to load this local temp copy.\n\n"
							+ "Please note that the Refresh button will not work in this\nscenario, so if you need to update the Strata Desk session\ndue to edits in the Excel file, you will need to re-import\nit again.",
							"Load Warning", JOptionPane.WARNING_MESSAGE);
					
					return importDataSet;
				} catch (Exception e2) {

					// The stack trace printed is the first failure, ex, not the retry failure e2.
					String errorCode = "002";
					System.err.println("Attempted to take copy to TEMP folder, but that didn't work.");
					ex.printStackTrace();
					
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"Strata Desk could not load the spreadsheet.\n\nThis may be because there is incomplete data\ninputted. For example, make sure at least one\nentry is added to the LOCA sheet.\n\nIt could also be because your Excel file is in\nthe cloud (e.g. a OneDrive folder), and Strata Desk\nis being blocked from reading it. If so, try\nmoving it to a local folder on your hard drive.\n\nERROR CODE: " + errorCode,
						"Load Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			// Reached when not interactive or when the retry also threw.
			return null;
		}

		return importDataSet;
	}
	
	/**
	 * Reads the workbook into a new borehole dataset.
	 * 
	 * @param xlsxFile
	 * @return the dataset, or null if the project sheet is missing or invalid
	 */
	private BoreholeDataset importWorkbook(File xlsxFile) throws IOException {
		// The stream is opened outside the try so the finally block can close it on every path.
		FileInputStream fis = new FileInputStream(xlsxFile);
		XSSFWorkbook xlsx = null;
		try {

		// Finds the workbook instance for XLSX file 
		xlsx = new XSSFWorkbook(fis); 

		// A fresh dataset is built on each call; the dataSet argument of load plays no part.
		BoreholeDataset bhDset = new BoreholeDataset();

		bhDset.setName(xlsxFile.getName());
		bhDset.getAuxiliaryAttributes().setAttributeValue("PEBBLE_TEMPLATE_IMPORT", "TRUE");
		// On the retry path this records the temp copy's path, not the file the user chose.
		bhDset.getAuxiliaryAttributes().setAttributeValue("SOURCE_FILE", xlsxFile.getPath());

		// On false, the workbook is closed here and the finally closes the stream; when it returns
		// true, validateProjectSheet has already added the PROJ table.
		if (this.validateProjectSheet(xlsx, bhDset) == false) {
			xlsx.close();
			return null;
		}

		// Set when LOCA rows could not all become boreholes; after the loop it decides which
		// dialog appears.
		boolean incompleteData = false;
		// Every sheet, PROJ included, goes through parseSheet; a sheet without a "Field Name" row
		// yields null and is skipped entirely.
		for (int i = 0; i < xlsx.getNumberOfSheets(); i++) {
			
			XSSFSheet sheet =  xlsx.getSheetAt(i);

			Table t = null;
			
			if ((t = this.parseSheet(sheet)) != null) {
				
				if (t.isTableEmpty() == false) {
					// Empty tables are not added, but the LOCA, ISPT and IVAN steps below still
					// run on them.
					bhDset.getTableManager().addTable(t, false);
					
					if (t.getName().equalsIgnoreCase("WSTD")) {
						// The derived WSTG table is added straight after its WSTD source.
						Table wstg = buildWstgTable(t);
						if (wstg != null) {
							bhDset.getTableManager().addTable(wstg, false);
						}
					}
				}

				if (sheet.getSheetName().equalsIgnoreCase("LOCA")) {
					// Check for blank x and y coordinates
					Column xColumn = t.getColumnByAlias("X");
					Column yColumn = t.getColumnByAlias("Y");
					
					if (xColumn != null) {
						// Blank coordinates get the text of -Double.MAX_VALUE, the same value
						// parseSheet writes for blank LOCA_NATE and LOCA_NATN cells.
						fillBlankValues(xColumn.getName(), t, - Double.MAX_VALUE);
					}
					
					if (yColumn != null) {
						fillBlankValues(yColumn.getName(), t, - Double.MAX_VALUE);
					}
					
					// Check that only LOCA_IDs present in the LOCA sheet are present in the imported dataset across the other sheets
					BoreholeDataset importedData = new BoreholeDataset();

					List boreholes = new ArrayList();

					// If, say, 5 LOCA rows produce only 4 boreholes, the mismatch flags
					// incompleteData for the dialog after the loop.
					boreholes.addAll(TableImporter.processCollarToBoreholes(t));

					if (boreholes.size() != t.getRowCount()) {
						incompleteData = true;
					}

					importedData.addAll(boreholes);
					
					int totalBoreholes = importedData.getBoreholeCount();

					// Scans sheet rows from index 10 (the eleventh row), reading the ID in column
					// B (index 1). A borehole is added only when its ID was built from the table
					// and is not yet in bhDset, so a repeated ID adds one borehole and the dataset
					// follows sheet order.
					for (int i2=10; i2 <= sheet.getLastRowNum();i2++) {
						if (sheet.getRow(i2) != null) {
							XSSFCell cellA = sheet.getRow(i2).getCell((short) 1);

							String str = SpreadsheetHelper.getCellText(cellA);

							if (str != null && str.trim().length() > 0) {
								Borehole bh;
								if ((bh = importedData.getBoreholeByLocationID(str)) != null) {
									if (bhDset.getBoreholeByLocationID(str) == null) {
										bhDset.add(bh);
									}
								}
							}
						}
					}
				}			
				
				// Add on ISPT report column
				if (sheet.getSheetName().equalsIgnoreCase("ISPT") && t.getRowCount() > 0) {
					// Runs on the same table object that was added to the dataset above.
					addIsptReport(t);
				}
				
				// Number the IVAN tests
				if (sheet.getSheetName().equalsIgnoreCase("IVAN") && t.getRowCount() > 0) {
					// Runs on the same table object that was added to the dataset above.
					numberIvanTests(t);
				}
				
			}
		}
		
		// Closed before any dialog so the file is released while the user reads it.
		xlsx.close();
		
		// The incomplete-data message takes precedence; the empty-dataset warning is checked only
		// when that flag is clear.
		if (incompleteData) {
			if (this.interactive == true) {
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
						"XLSX import complete, however it looks like there is incomplete, conflicting, or\n" 
						+ "duplicate information for some locations (for example missing mandatory fields, \n"
						+ "duplicate ID values), and some locations may not have been added to the session.\n\n" +
						"Please check the Excel file and make sure data entry is complete.",
						"Import Finished", JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			if (bhDset.hasBoreholes() == false) {
				if (this.interactive == true) {
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"The spreadsheet was loaded, but contains\nno locations. Make sure at least one entry\nis added to the LOCA sheet and click the\nRefresh button.",
							"Dataset Empty", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		
		return bhDset;
		} catch (IOException | RuntimeException e) {
			// Closes the workbook and rethrows so that load can start its temp-copy retry; the
			// finally still closes the stream.
			if (xlsx != null) {
				xlsx.close();
			}
			throw e;
		} finally {
			fis.close();
		}
	}
	
	/**
	 * Numbers the IVAN tests that have no test reference
	 */
	private static void numberIvanTests(Table t) {
		// Null or empty tables are left untouched.
		if (t == null || t.isTableEmpty()) {
			return;
		}
		
		Column testRefColumn = null;
		// Adds the IVAN_TESN column when absent, so every row can then be given a value.
		if ((testRefColumn = t.getColumnByName("IVAN_TESN")) == null) {
			t.addColumn("IVAN_TESN");
		}
		
		// The counter advances only for rows it fills, so refs "", "A", "" become "TESN 1", "A",
		// "TESN 2". Existing refs use no numbers, so a generated ref can equal one typed by the
		// user.
		int lastAssignedTestRef = 1;
		for (Iterator it = t.getData().iterator(); it.hasNext();) {
			Row r = (Row) it.next();
			String existingTestRef = null;
			if ((existingTestRef = r.getValue("IVAN_TESN")) == null || existingTestRef.trim().length() <= 0) {
				r.setValue("IVAN_TESN", "TESN "+lastAssignedTestRef);
				lastAssignedTestRef++;
			}
		}
	}
	
	/**
	 * Writes fillVal as text into each row whose value in the named column is null or whitespace;
	 * for -Double.MAX_VALUE that text is "-1.7976931348623157E308".
	 */
	private static void fillBlankValues(String valueNameToCheck, Table t, double fillVal) {
		if (valueNameToCheck == null || t == null || t.getRowCount() <= 0) {
			return;
		}
		
		Column xColumn = t.getColumnByName(valueNameToCheck);
		if (xColumn == null) {
			return;
		}
		
		for (Iterator it = t.getData().iterator(); it.hasNext();) {
			Row r = (Row) it.next();
			String existingVal = null;
			if ((existingVal = r.getValue(xColumn)) == null || existingVal.trim().length() <= 0) {
				r.setValue(valueNameToCheck, fillVal+"");
			}
		}
	}
	
	/**
	 * Builds WSTG with LOCA_ID and WSTG_DPTH columns, reading the same column names from each WSTD
	 * row. Rows missing either value are skipped, and an empty or null input returns null.
	 */
	private static Table buildWstgTable(Table wstd) {
		if (wstd == null || wstd.isTableEmpty()) {
			return null;
		}
		
		Table wstg = Table.newInstance("WSTG");
		
		wstg.addColumn("LOCA_ID");
		Column locaID = wstg.getColumnByName("LOCA_ID");
		locaID.setAlias("LOCATION ID");
		
		AuxiliaryAttribute aux2 = new AuxiliaryAttribute("AUX_AGS_FIELD", "LOCA_ID");
		locaID.getAuxiliaryAttributes().setAuxiliaryAttribute(aux2);
		locaID.setType("ID");
		
		wstg.addColumn("WSTG_DPTH");
		Column wstgDepth = wstg.getColumnByName("WSTG_DPTH");
		wstgDepth.setAlias("DEPTH");
		
		AuxiliaryAttribute aux = new AuxiliaryAttribute("AUX_AGS_FIELD", "WSTG_DPTH");
		wstgDepth.getAuxiliaryAttributes().setAuxiliaryAttribute(aux);
		wstgDepth.setType("2DP");
		
		Set test = new HashSet();
		
		for (Iterator it = wstd.getData().iterator(); it.hasNext();) {
			Row row = (Row) it.next();
			String locaIDval = row.getValue(locaID.getName());
			String wstgDpth = row.getValue(wstgDepth.getName());
			
			if (locaIDval == null || wstgDpth == null) {
				continue;
			}
			
			// The key joins ID and depth with "+" and is upper-cased, so (BH1, 2.5), (bh1, 2.5)
			// and (BH1, 3.0) give two WSTG rows.
			String test2 = locaIDval+"+"+wstgDpth;
			if (test.contains(test2.toUpperCase()) == false) {
				test.add(test2.toUpperCase());
			} else {
				continue;
			}
			
			Row rowToAdd = Row.newInstance();
			rowToAdd.setValue(locaID.getName(), locaIDval);
			rowToAdd.setValue(wstgDepth.getName(), wstgDpth);
			
			wstg.addRow(rowToAdd);
		}
		return wstg;
	}
	
	/**
	 * Inserts ISPT_REP as the first column when absent, then writes each row's report text from
	 * its six increment and six penetration values.
	 */
	private void addIsptReport(Table t) {
		if (t.getColumnByName("ISPT_REP") == null) {
			t.addColumnAt(0, Column.newInstance("ISPT_REP"));
		}
		
		for (Iterator it = t.getData().iterator(); it.hasNext();) {
			Row row = (Row) it.next();
			
			List inc = new ArrayList();
			
			inc.add(row.getValue("ISPT_INC1"));
			inc.add(row.getValue("ISPT_INC2"));
			inc.add(row.getValue("ISPT_INC3"));
			inc.add(row.getValue("ISPT_INC4"));
			inc.add(row.getValue("ISPT_INC5"));
			inc.add(row.getValue("ISPT_INC6"));
			
			List pen = new ArrayList();
			
			pen.add(row.getValue("ISPT_PEN1"));
			pen.add(row.getValue("ISPT_PEN2"));
			pen.add(row.getValue("ISPT_PEN3"));
			pen.add(row.getValue("ISPT_PEN4"));
			pen.add(row.getValue("ISPT_PEN5"));
			pen.add(row.getValue("ISPT_PEN6"));
			
			int[] intInc = new int[6];
			int[] intPen = new int[6];
	
			int count = 0;
			for (Iterator it2 = inc.iterator(); it2.hasNext();) {
				String intStr = (String) it2.next();
				try {
					// Integer.valueOf throws on null or non-integer text such as "12.5"; the catch
					// leaves that slot at 0, so blank fields count as 0.
					intInc[count] = Integer.valueOf(intStr);
				} catch (Exception ex) {
					// Do nothing
				}
				count++;
			}
			
			int count2 = 0;
			for (Iterator it2 = pen.iterator(); it2.hasNext();) {
				String intStr = (String) it2.next();
				try {
					intPen[count2] = Integer.valueOf(intStr);
				} catch (Exception ex) {
					// Do nothing
				}
				count2++;
			}
		
			// Penetrations go first and increments second, matching buildNValueText's parameter
			// order.
			row.setValue("ISPT_REP", buildNValueText(intPen, intInc));
		}
	}
	
	/**
	 * Method takes a spreadsheet sheet, parses it and returns a Table.
	 * 
	 * @param sheet
	 * @return the table, or null if the sheet has no field name row
	 */
	private Table parseSheet(XSSFSheet sheet) {
		// Makes two passes over the sheet's rows: the first finds header rows by their column-A
		// label, the second builds columns at the "Field Name" row and reads every later row as
		// data.
		Table table = null;
		
		Map headerRows = new HashMap();
		// Iterate through each rows one by one
		for (Iterator it = sheet.iterator(); it.hasNext();)
		{
			org.apache.poi.ss.usermodel.Row row = (org.apache.poi.ss.usermodel.Row) it.next();

			// Only column A is inspected in this pass; rows whose first cell is blank are ignored.
			Cell firstCell = row.getCell((short) 0, MissingCellPolicy.RETURN_BLANK_AS_NULL);

			if (firstCell == null) {
				continue;
			}
			
			if (firstCell.getCellTypeEnum().equals(CellType.STRING)) {
				if (firstCell.getStringCellValue().equalsIgnoreCase("Field Name")) {
					// Keys keep the cell's own spelling, and the lookups below use fixed
					// spellings, so a header row is used only when its label has that exact case.
					// If a label repeats, the later row wins.
					headerRows.put(firstCell.getStringCellValue(), row.getRowNum());
				}
				if (firstCell.getStringCellValue().equalsIgnoreCase("AGS")) {
					headerRows.put(firstCell.getStringCellValue(), row.getRowNum());
				} else if (firstCell.getStringCellValue().equalsIgnoreCase("ALIAS")) {
					headerRows.put(firstCell.getStringCellValue(), row.getRowNum());
				} else if (firstCell.getStringCellValue().equalsIgnoreCase("AGS Type")) {
					headerRows.put(firstCell.getStringCellValue(), row.getRowNum());

				} else if (firstCell.getStringCellValue().equalsIgnoreCase("Units")) {
					headerRows.put(firstCell.getStringCellValue(), row.getRowNum());
				}
			} else {
				continue;
			}
		}

		int fieldNameRowNum = -1;

		if (headerRows.containsKey("Field Name")) {
			fieldNameRowNum = (int) headerRows.get("Field Name");
		}

		// No field names present
		if (fieldNameRowNum == -1) {
			return null;
		}

		table = Table.newInstance(sheet.getSheetName());

		Map columnMap = new HashMap();
		Map fieldNames = new HashMap();
		Map agsName = new HashMap();
		Map alias = new HashMap();
		Map agsType = new HashMap();
		Map units = new HashMap();

		// Columns are created when this pass reaches the field-name row, so only header rows above
		// it feed the alias, type and unit maps; a header row below it is read as data instead.
		for (Iterator it = sheet.iterator(); it.hasNext();)
		{
			org.apache.poi.ss.usermodel.Row row = (org.apache.poi.ss.usermodel.Row) it.next();

			if (headerRows.containsKey("AGS")) {
				if (row.getRowNum() == (int) headerRows.get("AGS")) {
					this.collectStrings(row, agsName);
				}
			}

			if (headerRows.containsKey("Alias")) {
				if (row.getRowNum() == (int) headerRows.get("Alias")) {
					this.collectStrings(row, alias);
				}
			}

			if (headerRows.containsKey("AGS Type")) {
				if (row.getRowNum() == (int) headerRows.get("AGS Type")) {
					this.collectStrings(row, agsType);
				}
			}

			if (headerRows.containsKey("Units")) {
				if (row.getRowNum() == (int) headerRows.get("Units")) {
					this.collectStrings(row, units);
				}
			}

			if (row.getRowNum() == fieldNameRowNum) {
				// Keys are the column indexes of string cells, column A excluded.
				this.collectStrings(row, fieldNames);
				
				// Create Columns
				if (fieldNames.size() > 0) {
					Set descriptionFields = null;
					for (Iterator it2 = fieldNames.keySet().iterator(); it2.hasNext();) {
						Integer columnNumber = (Integer) it2.next();
						
						Column col = table.addColumn((String) fieldNames.get(columnNumber));
						columnMap.put(columnNumber, col);
						
						// Add in alias
						if (alias.get(columnNumber) != null) {
							// The alias text is converted through
							// TableQueryUtilities.getAliasByName before being set.
							col.setAlias(TableQueryUtilities.getAliasByName((String) alias.get(columnNumber)));
						}

						// Add in AGS name
						String agsNameValue = null;
						if ((agsNameValue = (String) agsName.get(columnNumber)) != null) {
							AuxiliaryAttribute aux = new AuxiliaryAttribute("AUX_AGS_FIELD", agsNameValue);
							((Column) columnMap.get(columnNumber)).getAuxiliaryAttributes().setAuxiliaryAttribute(aux);
						}


						// Add in Type
						if (agsType.get(columnNumber) != null) {
							col.setType((String) agsType.get(columnNumber));
						}

						// Add in unit
						if (units.get(columnNumber) != null && (((String) units.get(columnNumber)).equalsIgnoreCase("count") == false)) {
							if (((String) units.get(columnNumber)).equalsIgnoreCase("AUTOMATIC FIELD") == false) {
								col.setUnit((String) units.get(columnNumber));
							}
						}
						
						// DescColumns
						if (descriptiveColumns.contains(fieldNames.get(columnNumber))) {
							if (descriptionFields == null) {
								descriptionFields = new HashSet();
							}
							
							// Adds a companion "_DESC" column for each descriptive field; its
							// values are written under the base key plus "_DESC" during data
							// reading.
							descriptionFields.add(table.addColumn(((String)fieldNames.get(columnNumber)) + "_DESC"));
						}
					}
					
					// Add the desc columns
					if (descriptionFields != null) {
						for (Iterator it2 = descriptionFields.iterator(); it2.hasNext();) {
							Column col2 = (Column) it2.next();
							columnMap.put(columnMap.size() + 1, col2);
						}
					}
				}
			}
			
			// Every sheet row below the field-name row is treated as data.
			if (row.getRowNum() > fieldNameRowNum) {
			//	Get table Data
				Row rowToAdd = Row.newInstance();
		
				DataFormatter df = new DataFormatter(false);
				df.addFormat("singleDigit", new DecimalFormat("#"));
				// Create a formula evaluator for the workbook
				FormulaEvaluator fe = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();

				boolean locaId = false;

				// Cells are read by index from 1 to fieldNames.size(), which lines up with the
				// header keys when field names fill column B onwards without gaps; for example,
				// names in B to F give indexes 1 to 5.
				for (int i=1;i <= fieldNames.size();i++) {
					Cell cell = row.getCell(i, MissingCellPolicy.RETURN_BLANK_AS_NULL);
					
					if (cell == null) {
						// Don't leave it blank 
						if (columnMap.get(i) == null || ((Column) columnMap.get(i)).getKey() == null) {
							continue;
						}
						
						if (((String) fieldNames.get(i)).equalsIgnoreCase("LOCA_NATE") || (((String) fieldNames.get(i)).equalsIgnoreCase("LOCA_NATN"))) {
							rowToAdd.setValue(((Column)columnMap.get(i)).getKey(), (- Double.MAX_VALUE)+"");
						} else {
							rowToAdd.setValue(((Column)columnMap.get(i)).getKey(), "");
						}
						continue;
					}


					// A non-blank LOCA_ID cell is what lets a row into the LOCA table.
					if (((String) fieldNames.get(i)).equalsIgnoreCase("LOCA_ID")) {
						locaId = true;
					}

					if (descriptiveColumns.contains(fieldNames.get(i))) {
						String cellVal;
						
						if ((cellVal =SpreadsheetHelper.getCellText(cell)) == null) {
							cellVal = "";
						}
						
						// Only LOCA_TYPE loses a trailing dash, so "CP-" becomes "CP" and is not
						// split.
						if (((String) fieldNames.get(i)).equalsIgnoreCase("LOCA_TYPE") && cellVal.endsWith("-")) {
							cellVal = cellVal.substring(0, cellVal.length()-1);
						}
						
						int dashIndex = -1;
						// A split needs a dash after the first character and before the last. "CL
						// - Clay" gives "CL" and _DESC "Clay"; "A-B-C" keeps "A" and "B" and drops
						// "C".
						if ((dashIndex = cellVal.indexOf("-")) > 0 && dashIndex < (cellVal.length() - 1)) {
							String[] splitCellValue = cellVal.split("-");
							if (splitCellValue.length > 0 && splitCellValue[0] != null) {
								rowToAdd.setValue(((Column)columnMap.get(i)).getKey(), splitCellValue[0].trim());
							}

							if (splitCellValue.length > 1 && splitCellValue[1] != null) {
								rowToAdd.setValue(((Column)columnMap.get(i)).getKey() + "_DESC", splitCellValue[1].trim());
							}
						} else {
							rowToAdd.setValue(((Column)columnMap.get(i)).getKey(), cellVal);
						}
					}
					else {
						// Non-descriptive columns
						String colName = ((Column)columnMap.get(i)).getKey();  
						
						String value;
						if ((value = SpreadsheetHelper.getCellText(cell)) == null) {
							value = "";
						}

						
						// Degree signs are escaped only in these free-text columns.
						if (colName.equalsIgnoreCase("GEOL_DESC") || colName.equalsIgnoreCase("LOCA_REM") || colName.equalsIgnoreCase("DETL_DESC")) {
							value = BoreholeReportWriter.escapeDegrees(value);
						}
						
						rowToAdd.setValue(((Column)columnMap.get(i)).getKey(), value);
					}
				}
				
				// LOCA rows are kept only when they have a LOCA_ID; rows on other sheets are kept
				// when any value is non-blank.
				if (sheet.getSheetName().equalsIgnoreCase("LOCA")) {
					if (locaId) {
						table.addRow(rowToAdd);
					}
				} else {
					if (isRowEmpty(rowToAdd) == false) {
						table.addRow(rowToAdd);
					}
				}	
			}
		}
		
		if (sheet.getSheetName().equalsIgnoreCase("LOCA") == false) {
			 // Other sheets fill blank LOCA_IDs downwards from the row above.
			 fillLocaIds(table);
		}
		// cleanUp is applied to every table this method returns.
		table.cleanUp();
		
		return table;
	}
		
	
	/**
	 * Carries the last non-blank LOCA_ID down the rows in table order: BH1, "", "", BH2, ""
	 * becomes BH1, BH1, BH1, BH2, BH2; rows before the first ID stay blank.
	 */
	private static void fillLocaIds(Table t) {
		if (t == null || t.getRowCount() <= 0) {
			return;
		}
		
		String lastLocaId = "";
		
		for (Iterator it = t.getData().iterator(); it.hasNext();) {
			Row row = (Row) it.next();
			
			String locaId = null;
			if ((locaId = row.getValue("LOCA_ID")) == null || locaId.trim().length() <= 0) {
				// Do nothing
			} else {
				lastLocaId = locaId;
				continue;
			}
			
			if (lastLocaId != null && lastLocaId.length() > 0) {
				row.setValue("LOCA_ID", lastLocaId);
			}
		}
	}
	
	/**
	 * Return true if all the values in the row are blank
	 * 
	 * @param row
	 * @return
	 */
	private static boolean isRowEmpty(Row row) {
		// A null row or null name list counts as empty, and whitespace-only values count as blank.
		if (row != null && row.getAvailableColumnsNames() != null) {
			String val = null;
			for (Iterator it = row.getAvailableColumnsNames().iterator(); it.hasNext();) {
				String col = (String) it.next();
				val = row.getValue(col);
				if (val != null && val.trim().length() > 0) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}
	
	/**
	 * Uses the first sheet named PROJ in any case; without one, it returns false and shows no
	 * dialog.
	 */
	private boolean validateProjectSheet(XSSFWorkbook xlsx, BoreholeDataset bhDset) {
		XSSFSheet sheet = null;
		// Find project sheet 
		for (int i = 0; i < xlsx.getNumberOfSheets(); i++) {
			XSSFSheet thisSheet =  xlsx.getSheetAt(i);
			if (thisSheet.getSheetName().equalsIgnoreCase("PROJ")) {
				sheet = thisSheet;
				break;
			}
		}
		
		if (sheet == null) {
			return false;
		}
		
		// Check A24 is set to PG
		XSSFCell cell24 = null;
		if (sheet.getRow(23) != null) {
			 cell24 = sheet.getRow(23).getCell(0);
		}
		
		// && binds tighter than ||, so when interactive is false the A24 "PG" check is skipped
		// entirely.
		if (cell24 != null && cell24.getStringCellValue().equalsIgnoreCase("PG") || this.interactive == false) {
			Table t = Table.newInstance(sheet.getSheetName());
			
			Map columnMap = new HashMap();
			Map fieldNames = new HashMap();
			Map alias = new HashMap();
			
			int i=0;
			// Row indexes 4 to 10 give seven field names from column B, keyed 0 to 6; each name
			// also becomes the column's AUX_AGS_FIELD value.
			for (int i2=4; i2 < 11; i2++) {
				XSSFCell nameCell = sheet.getRow(i2).getCell((short) 1);
				
				String name = nameCell.getStringCellValue();
				
				fieldNames.put(i, name);
				alias.put(i, name);
				
				i++;
			}
			
			
			if (fieldNames.size() > 0) {
				for (Iterator it2 = fieldNames.keySet().iterator(); it2.hasNext();) {
					Integer columnNumber = (Integer) it2.next();

					Column col = t.addColumn((String) fieldNames.get(columnNumber));
					columnMap.put(columnNumber, col);

					// Add in AGS name
					if (alias.containsKey(columnNumber)) {
						AuxiliaryAttribute aux = new AuxiliaryAttribute("AUX_AGS_FIELD", (String) alias.get(columnNumber));
						((Column) columnMap.get(columnNumber)).getAuxiliaryAttributes().setAuxiliaryAttribute(aux);
					}
				}
			}
			
			
			Row rowToAdd = Row.newInstance();
			int r = 4;
			for (int i2=0;i2 < fieldNames.size();i2++) {
				// Values come from column C of the same rows, forming one PROJ row; a blank cell
				// is passed to getCellText as null.
				Cell cell = sheet.getRow(r).getCell(2, MissingCellPolicy.RETURN_BLANK_AS_NULL);
				r++;
				
				String value = SpreadsheetHelper.getCellText(cell);
				rowToAdd.setValue(((Column)columnMap.get(i2)).getKey(), value);
			}
			t.addRow(rowToAdd);
			
			// The PROJ table is added only when it is not empty, but the method returns true
			// either way.
			if (t.isTableEmpty() == false) {
				t.cleanUp();
				bhDset.getTableManager().addTable(t, false);
			}
			
			return true;
		} else {
			// Reached only in interactive mode, since the condition accepts every non-interactive
			// call.
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(), 
					"Strata Desk could not load the spreadsheet.\n\nThis is because it is not in a format that\nis recognised by Strata Desk.\n"+
					"Please use the template which is available by selecting\n'Open Excel Template' from either the main screen\n"
					+ "or from the menu.\n\n",
					"Invalid Excel File", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
	}

	/**
	 * Store the String values from the row against their cell column number
	 * 
	 * @param row
	 * @param hashMap
	 */
	private static void collectStrings(org.apache.poi.ss.usermodel.Row row, Map hashMap) {
		// Column A is skipped because it holds the row label, and only string cells are kept, so
		// numeric or formula header cells give no entry.
		Iterator cellIterator = row.cellIterator();
		while (cellIterator.hasNext())   
		{
			Cell cell = (Cell) cellIterator.next();
			
			if (cell.getColumnIndex() != 0) {
				
				if (cell.getCellTypeEnum().equals(CellType.STRING)) {
					hashMap.put(cell.getColumnIndex(), cell.getStringCellValue());
				}
			}		
		}
	}
	
	/**
	 * Given the penetration values and blow counts of a test, returns the
	 * N value text for the report.
	 * 
	 * @param penetrationDepths
	 * @param consecutiveIncrements
	 * @return
	 */
	private static String buildNValueText(int[] penetrationDepths, int[] consecutiveIncrements) {
		// Penetrations at indexes 2 to 5 below 75 switch to the "N=50" form; since unparsed values
		// are 0, a row of all blanks always takes that form.
		boolean failedPen = false;

		for (int i = 2; i < 6; i++) {
			if (penetrationDepths[i] < 75) {
				failedPen = true;
			}
		}

		String nVal = "";

		// With increments 1 to 6 and every penetration 75, this gives "N=18 (1,2/3,4,5,6)"; the
		// first two increments are listed but not summed.
		if (failedPen == false) {
			int nval = 0;
			for (int i = 2; i < 6; i++) {
				nval = nval + consecutiveIncrements[i];
			}

			nVal = "N=" + nval + " (" + consecutiveIncrements[0] + "," + consecutiveIncrements[1] + "/"
					+ consecutiveIncrements[2] + "," + consecutiveIncrements[3] + "," + consecutiveIncrements[4] + "," + consecutiveIncrements[5] + ")";

		} else {
			nVal = "N=50 (" + consecutiveIncrements[0] + "," + consecutiveIncrements[1] + "/";

			int leftOverDepth = 0;

			// Lists increments until a penetration is not exactly 75, then reports that depth.
			// Increments 1,2,10,25 with penetrations 75 then 40 give "N=50 (1,2/10,25 for 40mm)",
			// and an all-blank row gives "N=50 (0,0/0 for 0mm)".
			for (int i = 2; i < 6; i++) {
				nVal += consecutiveIncrements[i];
				leftOverDepth = penetrationDepths[i];

				if (penetrationDepths[i] == 75) {
					nVal += ",";
				} else {
					break;
				}
			}

			nVal += " for " + leftOverDepth + "mm)";
		}

		return nVal;
	}
	
}
