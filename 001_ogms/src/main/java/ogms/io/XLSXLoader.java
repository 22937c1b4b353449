package ogms.io;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * Imports a data-entry XLSX template into a BoreholeDataset. Sheets are recognised by their fixed
 * names or by a "Field Name" heading row in column A.
 */
public class XLSXLoader {
	public final static String AGS_FIELD_MAPPING = "AUX_AGS_FIELD";
	private final static String LOCA_SHEET = "Locations - LOCA";
	private final static String PROJ_SHEET = "Project - PROJ";
	private final static String INSTRUCTIONS_SHEET = ">>> INSTRUCTIONS <<<";
	private final static String DATA_VALIDATION_SHEET = "Data Validation Lists";

	public final static String SOURCE_FILE_ATTRIBUTE = "SOURCE_FILE";
	public final static String GROUNDHOG_TEMPLATE_IMPORT_ATTRIBUTE = "GROUNDHOG_TEMPLATE_IMPORT";
	
	private final static String TEMPLATE_VERSION_STUB = "GROUNDHOG TEMPLATE";

	
	/**
	 *
	 * Manage the importation of the contents of the selected excel spreadsheet
	 * Spreadsheet is identified by the presence of an 'Instructions' worksheet
	 * with a validator in the form of 'Groundhog Template' in the specified cell.
	 *
	 * Values from various worksheets are read into a BoreholeDataset and inserted
	 * into the current Session Workspace, or used to update the existing dataset.
	 *
	 * Worksheets and content are processed in a specific order to match the
	 * template.
	 *
	 * @param existingDataset - dataset to update, or null to add a new dataset
	 * @param sourceFile - selected data entry spreadsheet for importation
	 */
	public static void processSpreadhseet(BoreholeDataset existingDataset, File sourceFile) {
		// A null or unreadable file is ignored without any message.
		if (sourceFile != null && sourceFile.canRead()){  
			try {
				readSpreadsheet(existingDataset, sourceFile);
				
			} catch (Exception e) { //Error thrown if reading an unreadable or unsupported file format
				e.printStackTrace();
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The selected file cannot be read. It may be in an un-readable\nlocation " +
						"or an unsupported or old version of the Excel format.","File Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private static void readSpreadsheet(BoreholeDataset existingDataset, File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);   
		XSSFWorkbook xssfWorkbook;
		try {
			xssfWorkbook = new XSSFWorkbook(fis);
		} finally {
			fis.close();
		}
		BoreholeDataset bds;
		try {

		//read Instructions worksheet for validation, if invalid template selected throw error message and dispose stream
		boolean fileValid = false;
		for(int i=0; i<xssfWorkbook.getNumberOfSheets(); i++) {
			XSSFSheet sheet = xssfWorkbook.getSheetAt(i); 
			if(sheet.getSheetName().equalsIgnoreCase(INSTRUCTIONS_SHEET)) {
				// version text of the template is held in row 50, column A
				XSSFCell versionCell = sheet.getRow(49) == null ? null : sheet.getRow(49).getCell(0);
				if(versionCell != null && versionCell.getCellTypeEnum().equals(CellType.STRING)) {
					String s = versionCell.getStringCellValue();
					if(s != null)
						if(s.toUpperCase().startsWith(TEMPLATE_VERSION_STUB))
							fileValid = true;
				}
			}
		}
		if(!fileValid) {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
					"The selected file does not appear to be a valid "
					+SessionWorkspace.getApplicationName()+"\n"+"data entry template.", "File Format Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		//Initialise borehole dataset BDS
		bds = new BoreholeDataset();
		bds.setName(file.getName());
		// These attributes record that the dataset came from this template, and from which file
		// path.
		bds.getAuxiliaryAttributes().setAttributeValue(GROUNDHOG_TEMPLATE_IMPORT_ATTRIBUTE, "TRUE");
		bds.getAuxiliaryAttributes().setAttributeValue(SOURCE_FILE_ATTRIBUTE, file.getPath());

		//read Project info: if empty table not added
		readProjInfo(xssfWorkbook,bds);
		
		//read Abbreviation sheet: if empty table not added
		readDataValidation(xssfWorkbook,bds);

		
		//read all sheets, sheets without a 'Field Name' heading row are skipped
		for(int sheetIndex=0; sheetIndex<xssfWorkbook.getNumberOfSheets(); sheetIndex++) {

			XSSFSheet sheet = xssfWorkbook.getSheetAt(sheetIndex);
			
			Table t = readWorksheet(sheet);
			
			//adding worksheet table to TableManager (empty tables are not added)
			if(t != null) {
				// An empty table is not added, but LOCA is still passed to the borehole step
				// below.
				if(!t.isTableEmpty()) {
					bds.getTableManager().addTable(t, false);
				}

				//process LocationCollar - create boreholes
				if(sheet.getSheetName().equalsIgnoreCase(LOCA_SHEET)) {
					//usual boreholes
					List<Borehole> locations = new ArrayList<Borehole>();
					locations.addAll(TableImporter.processCollarToBoreholes(t));
					bds.addAll(locations);
				}

				// Runs after processCollarToBoreholes, so the boreholes are built without
				// LOCA_GREF. Every row then gets the fixed value "OSGB".
				if(sheet.getSheetName().equalsIgnoreCase(LOCA_SHEET)) {
					//AUX_LOCA_GREF injection
					injectLOCA_GREF(t);
				}

			}
		}

		} finally {
		// All cell values have been copied into tables by this point, so the workbook is no longer
		// needed for the update.
		xssfWorkbook.close();
		}

		//Update existing dataset if given, otherwise add the new dataset to the workspace
		if(existingDataset != null) {
			performUpdate(existingDataset,bds);
		}else {
			SessionWorkspace.addBoreholeDataset(bds);
		}
		
		// The tree is refreshed whether the dataset was added or an existing one was updated.
		SessionWorkspace.updateTree();
		
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "XLSX Import Complete","Import Finished",JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Inserts new column into table LOCA immediately after column Northing
	 * */
	private static void injectLOCA_GREF(Table t) {
		// The new column goes directly to the right of "Northing".
		int insertPos= t.getColumnPosition("Northing")+1;
		//add column to passed table 't'
		Column c = Column.newInstance("LOCA_GREF");
		c.getAuxiliaryAttributes().setAttributeValue(AGS_FIELD_MAPPING, "LOCA_GREF");
		t.addColumnAt(insertPos, c);
		
		//set grid reference value for every row
		for(Row r: t.getData()) {
			r.setValue("LOCA_GREF", "OSGB");
		}
	}
	
	/**
	 * Updates existing dataset with the content of the new dataset:
	 * - Geological Objects: Boreholes matched by location ID get X/Y/Z and AuxAttributes replaced,
	 * 		unmatched boreholes are added.
	 * - Tables: all tables are replaced by the new tables, keeping the UUID of an existing table with the same name.
	 * @param existingDataset - previous version of the dataset to update information on
	 * @param newDataset - updated dataset with new geological object locations
	 * 
	 * */
	private static void performUpdate(BoreholeDataset existingDataset, BoreholeDataset newDataset) {
		if(existingDataset == null || newDataset == null)
			return;
		
        //update Borehole Locations and additional Aux Attributes
		List<Borehole> updatedBoreholes = new ArrayList<Borehole>();
		// Only boreholes in the new dataset survive, because setBoreholes below replaces the whole
		// list. Existing boreholes whose location ID is absent from the spreadsheet are dropped.
		// Matched ones keep their object but take the new X/Y/Z and attributes.
		for(Borehole updateBorehole: newDataset.getBoreholes()) {
			//match by LocationID
			Borehole existingMatch = existingDataset.getBoreholeByLocationID(updateBorehole.getLocationID());
			if(existingMatch != null) {
				//existing borehole data, only location info is imported
				existingMatch.setX(updateBorehole.getX());
				existingMatch.setY(updateBorehole.getY());
				existingMatch.setZ(updateBorehole.getZ());
				
				//update auxiliary attributes (replace if necessary)
				existingMatch.getAuxiliaryAttributes().clear();
				AuxiliaryAttributes updateAttributes = updateBorehole.getAuxiliaryAttributes();
				if(!updateAttributes.isEmpty()) {
					for(AuxiliaryAttribute aa : updateAttributes.getAuxiliaryAttributes().values()) {
						existingMatch.getAuxiliaryAttributes().setAuxiliaryAttribute(aa.getName(), aa.getValue());
					}
				}
				updatedBoreholes.add(existingMatch);
			}else {
				//new borehole data, existing match not found
				updatedBoreholes.add(updateBorehole);
			}
		}
		existingDataset.setBoreholes(updatedBoreholes);
		
		//update Tables
		TableManager tm = existingDataset.getTableManager();
		
		// A replacement table takes the UUID of the same-named old table, so it keeps the old
		// table's identity within the table manager.
		if(newDataset.getTableManager().hasTables()) {
			for(Table newTable : newDataset.getTableManager().getAllTables()) {
				//match table by name and keep the UUID of the old table
				Table oldTable = tm.getTable(newTable.getName());
				if(oldTable!= null) {
					newTable.setUUID(oldTable.getUUID());
				}
			}
		}
			
		//old tables removed, replaced by the updated tables
		tm.removeTables();
		
		for(Table newTable : newDataset.getTableManager().getAllTables()) {
			//add the updated table to the existing table manager
			tm.addTable(newTable, false);
		}
	}
	
	/**
	 * Read information from supplied worksheet, assuming table structure from
	 * standard Groundhog XLSX Data Enty Template
	 */
	private static Table readWorksheet(XSSFSheet sheet) {
		//key = essential field heading, value = row.index of that essential field heading
		Map<String, Integer> essentialRowIndexes = findEssentialRowIndexes(sheet);

		//check that essential heading 'Field Name' is found, data starts just below this heading, otherwise skip worksheet
		int dataStartIndex = -1;
		// findEssentialRowIndexes keys the map by the cell text as written, though it matches
		// ignoring case. These lookups need the exact case, so a heading written as "FIELD NAME"
		// or "ALIAS" is found but never used here.
		if(essentialRowIndexes.containsKey("Field Name")) {
			dataStartIndex = essentialRowIndexes.get("Field Name");
		}
		if(dataStartIndex == -1) {
			return null;
		}

		Table t = Table.newInstance(sheet.getSheetName());
		HashMap<Integer,Column> columnMap = new HashMap<Integer,Column>();

		Map<Integer,String> columnHeadings = new HashMap<Integer,String>();
		Map<Integer,String> agsHeadings = new HashMap<Integer,String>();
		Map<Integer,String> aliasHeadings = new HashMap<Integer,String>();
		Map<Integer,String> agsTypeHeadings = new HashMap<Integer,String>();
		Map<Integer,String> unitsHeadings = new HashMap<Integer,String>();
		
		//getColumnHeadings from heading rows
		Iterator<org.apache.poi.ss.usermodel.Row> itr = sheet.iterator();    //iterating over excel file  
		// Columns are built when the Field Name row is reached, using whatever AGS, Alias, AGS
		// Type and Units rows have been read by then. Those rows must sit above Field Name, or
		// their values are not applied.
		while (itr.hasNext()){
			org.apache.poi.ss.usermodel.Row row = itr.next();
			
			//utilise other heading information
			if(essentialRowIndexes.containsKey("AGS") && row.getRowNum() == essentialRowIndexes.get("AGS")) {
				getColumnHeadings(row,agsHeadings);
			}
			if(essentialRowIndexes.containsKey("Alias") && row.getRowNum() == essentialRowIndexes.get("Alias")) {
				getColumnHeadings(row,aliasHeadings);
			}
			if(essentialRowIndexes.containsKey("AGS Type") && row.getRowNum() == essentialRowIndexes.get("AGS Type")) {
				getColumnHeadings(row,agsTypeHeadings);
			}
			if(essentialRowIndexes.containsKey("Units") && row.getRowNum() == essentialRowIndexes.get("Units")) {
				getColumnHeadings(row,unitsHeadings);
			}

			//if headingIndex
			if(row.getRowNum() == dataStartIndex) {
				
				//read Field Names
				getColumnHeadings(row,columnHeadings);

				//add columns if headings found
				if(columnHeadings.size()>0) {
					//column heading creation - including AGS mapping attribute (AGS Field Mapping) if available
					for(Integer col: columnHeadings.keySet()) {
						
						Column column = t.addColumn(columnHeadings.get(col));
						columnMap.put(col, column);
						
						//update alias if one is given
						if(aliasHeadings.get(col) != null) {
							column.setAlias(TableQueryUtilities.getAliasByName(aliasHeadings.get(col)));
						}
						
						//AGS aux field attribute
						String agsFieldMapping = agsHeadings.get(col);
						if(agsFieldMapping != null) {
							AuxiliaryAttribute attr = new AuxiliaryAttribute(AGS_FIELD_MAPPING, agsFieldMapping);
							columnMap.get(col).getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
						}
						
						//must setType before populating data
						if(agsTypeHeadings.get(col) != null) {
							column.setType(agsTypeHeadings.get(col));
						}
						
						//set units, ignoring 'count' and 'AUTOMATIC FIELD'
						if(unitsHeadings.get(col) != null) {
							if(!unitsHeadings.get(col).equalsIgnoreCase("count")) {
								if(!unitsHeadings.get(col).equalsIgnoreCase("AUTOMATIC FIELD")) {
									column.setUnit(unitsHeadings.get(col));
								}
							}
						}
						
					}
				}
			}

			//skip reading preamble before data, includes header information now NOT re-processed at table population stage
			if(row.getRowNum() <= dataStartIndex) {
				// Every row up to and including the Field Name row is heading, not data.
				continue;
			}
			
			Row tableRow = Row.newInstance();
			//data processing  
			DataFormatter formatter = new DataFormatter(false);
			// Applies only to cells whose Excel number format string is literally "singleDigit".
			formatter.addFormat("singleDigit", new DecimalFormat("#"));
			XSSFFormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
			boolean locationIDPresent = false;
			
			//iterate over all populated columns
			for(int i : columnHeadings.keySet()) {
				// Blank cells come back as null, so they are stored as "" rather than skipped.
				Cell cell = row.getCell(i, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);

				if(cell == null) {
					// no cell data for the column
					tableRow.setValue(columnMap.get(i).getKey(), "");
				}else {
					// Any non-blank cell in the "Location Id" column marks the row as data,
					// whatever its type. Rows without one, such as notes or blank lines, are not
					// added.
					if(columnHeadings.get(i).equalsIgnoreCase("Location Id")) {
						locationIDPresent = true;
					}

					//string value
					if(cell.getCellTypeEnum().equals(CellType.STRING)) { 
						tableRow.setValue(columnMap.get(i).getKey(), cell.getStringCellValue());
						
					//numeric, not date-time value
					}else if(cell.getCellTypeEnum().equals(CellType.NUMERIC) && !HSSFDateUtil.isCellDateFormatted(cell)) {
						String formattedData = formatter.formatCellValue(cell);
						tableRow.setValue(columnMap.get(i).getKey(), formattedData);
						
					//numeric, date-time - prints date in DD/MM/YYYY format only
					}else if(cell.getCellTypeEnum().equals(CellType.NUMERIC) && HSSFDateUtil.isCellDateFormatted(cell)) {
						// Only the date part is kept; any time of day is dropped.
						SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						String s = df.format(cell.getDateCellValue());
						tableRow.setValue(columnMap.get(i).getKey(), s);

					}
					
					//formula results: only numeric and string results are read
					if(cell.getCellTypeEnum().equals(CellType.FORMULA)) {
						// Numeric formula results are evaluated and formatted with the cell's own
						// number format, so date results are not forced to dd/MM/yyyy. Boolean and
						// error results leave the column unset.
						switch(cell.getCachedFormulaResultTypeEnum()) {
							case NUMERIC:
								String s = formatter.formatCellValue(cell, evaluator);
								tableRow.setValue(columnMap.get(i).getKey(), s);
								break;
							case STRING:
								tableRow.setValue(columnMap.get(i).getKey(), cell.getStringCellValue());
								break;
							default:
						}
					}
				}
			}
			
			//add data row to table only if it has a location id
			if(locationIDPresent) {
				t.addRow(tableRow);
			}
		}

		//removes unpopulated columns
		t.cleanUp();
		
		//return table
		return t;
	}
	
	/**
	 * Read Project sheet (instead of worksheet 'Table') and perform same as 'readWorksheet(sheet)'
	 * but copy contents into passed BoreholeDataset and return nothing. 
	 * @param bds => BoreholeDataset to add project table to (if not empty)
	 */
	private static void readProjInfo(XSSFWorkbook xssfWorkbook, BoreholeDataset bds) {
        XSSFSheet projSheet = null;
        
        //scan for project info. sheet
        for(int i=0; i< xssfWorkbook.getNumberOfSheets(); i++) {
            XSSFSheet sheet = xssfWorkbook.getSheetAt(i);
            if(sheet.getSheetName().equalsIgnoreCase(PROJ_SHEET)) {
                projSheet = sheet;
            }
        }
        
        if(projSheet == null) {
            return;
        }

        
        Table t = Table.newInstance(projSheet.getSheetName());
        HashMap<Integer,Column> columnMap = new HashMap<Integer,Column>();
        Map<Integer,String> columnHeadings = new HashMap<Integer,String>();
        Map<Integer, String> agsFieldMapping = new HashMap<Integer, String>();
        Row tableRow = Row.newInstance();
        
        int index=0;
        //skip every second head for data description cell and use data entry cell to get data
        for(int i=4; i<19; i+=2) {
            Cell c = projSheet.getRow(i).getCell(1);
            columnHeadings.put(index, c.getStringCellValue());

            //AGS mapping cell row 4:19, col 11
            Cell cAGS = projSheet.getRow(i).getCell(11);
            // An empty or "N/A" AGS cell means the field gets no AGS mapping.
            if(cAGS !=null && !cAGS.getStringCellValue().equals("") && !cAGS.getStringCellValue().equals("N/A")) {
                agsFieldMapping.put(index, cAGS.getStringCellValue());
            }
            
            index++;
        }

        //add columns if headings found
        if(columnHeadings.size()>0) {
            //column heading creation - including AGS mapping attribute (AGS Field Mapping) if available
            for(Integer col: columnHeadings.keySet()) {
                Column c = t.addColumn(columnHeadings.get(col));
                columnMap.put(col, c);
                if(agsFieldMapping.containsKey(col)) {
                    AuxiliaryAttribute attr = new AuxiliaryAttribute(AGS_FIELD_MAPPING,agsFieldMapping.get(col));
                    columnMap.get(col).getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
                }
            }
        }

        
        //data processing  
        int row = 4;
        // row advances in step with the heading loop above, so field i is read from row 4 + 2*i,
        // column C.
        for(int i=0; i<columnHeadings.size(); i++) {

            //data entry cell, every 2nd row only
            Cell cell = projSheet.getRow(row).getCell(2, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
            row+=2;
            
            
            if(cell == null) {
                // no cell data for the column
                tableRow.setValue(columnMap.get(i).getKey(), "");
            }else {
                if(cell.getCellTypeEnum().equals(CellType.STRING)) { //string value
                    tableRow.setValue(columnMap.get(i).getKey(), cell.getStringCellValue());
                
                }else if(cell.getCellTypeEnum().equals(CellType.NUMERIC) && HSSFDateUtil.isCellDateFormatted(cell)) {
                    //numeric, date-time - prints date in DD/MM/YYYY format only
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    String s = df.format(cell.getDateCellValue());
                    tableRow.setValue(columnMap.get(i).getKey(), s);

                }else if(cell.getCellTypeEnum().equals(CellType.NUMERIC)) {
                    //prepare clean data (e.g. no .0 at end of unnecessary data)
                    DataFormatter formatter = new DataFormatter(false);
                    formatter.addFormat("singleDigit", new DecimalFormat("#"));
                    tableRow.setValue(columnMap.get(i).getKey(), formatter.formatCellValue(cell));
                }
            }    
        }
        
        //empty ID field is given the value N/A
        if(tableRow.getValue("ID").equals("")) {
            tableRow.setValue("ID", "N/A");
        }
        
        // The project table always has exactly one row; the column swap below relies on this by
        // using the last row.
        t.addRow(tableRow);
        
        if(!t.isTableEmpty()) {
            //removes unpopulated columns and tidies up Project table for display purposes
            t.cleanUp();
            swapProjNameAndIDColumns(t);
            bds.getTableManager().addTable(t, false);
        }
    }

    /**
     * Swaps the positions of the "ID" and "Name" columns in the single-row project table. It does
     * nothing unless both are present.
     */
    private static void swapProjNameAndIDColumns(Table t) {
        Column idCol=null;
        Column nameCol=null;
        int idPos=-1;
        int namePos=-1;
        
        for(int i=0; i<t.getColumnCount(); i++) {
            if(t.getColumnAt(i).getName().equals("ID")) {
                idCol = t.getColumnAt(i);
                idPos = i;
            }
            if(t.getColumnAt(i).getName().equals("Name")) {
                nameCol = t.getColumnAt(i);
                namePos = i;
            }
        }
        
        String idVal=""; 
        String nameVal="";
        
        if(idCol!=null && nameCol!=null) {
            //store old values
            idVal = t.getLastRow().getValue(idCol);
            nameVal = t.getLastRow().getValue(nameCol);

            //swap positions of the name and ID columns
            t.removeColumn(nameCol);
            t.removeColumn(idCol);
            if(namePos < idPos) {
                t.addColumnAt(namePos, idCol);
                t.addColumnAt(idPos, nameCol);
            } else {
                t.addColumnAt(idPos, nameCol);
                t.addColumnAt(namePos, idCol);
            }
            
            //restore data values with new pointers
            t.getLastRow().setValue(idCol.getName(), idVal);
            t.getLastRow().setValue(nameCol.getName(), nameVal);
        }
    }
    
	/** 
	 * Read Data Validation sheet BUT copy code from readWorksheet as this is a nasty sheet not standard processing
	 */
	private static void readDataValidation(XSSFWorkbook xssfWorkbook, BoreholeDataset bds) {
        XSSFSheet valSheet = null;
        
        //scan for validation data sheet
        for(int i=0; i< xssfWorkbook.getNumberOfSheets(); i++) {
            XSSFSheet sheet = xssfWorkbook.getSheetAt(i);
            if(sheet.getSheetName().equalsIgnoreCase(DATA_VALIDATION_SHEET)) {
                valSheet = sheet;
            }
        }
        
        if(valSheet == null) {
            return;
        }

		//Get heading indexes to utilise.
        Map<String, Integer> valHeaders = findValidationHeaders(valSheet);

        //find start of Table (row below 'List Name' row)
        int dataStartIndex = -1;
        if(valHeaders.containsKey("List Name")) {        //instead of Field Name within spreadsheet   
            dataStartIndex = valHeaders.get("List Name") + 1;
        }
        
        if(dataStartIndex == -1) {
            System.out.println("Worksheet:"+valSheet.getSheetName()+" not processed");
            return;
        }
        
        //column creation
        Table t = Table.newInstance("Abbreviations");
        HashMap<Integer,Column> columnMap = new HashMap<Integer,Column>();

        Map<Integer,String> columnHeadings = new HashMap<Integer,String>();
        Map<Integer,String> agsFieldMapping = new HashMap<Integer,String>();
        Map<String, List<Row>> dataMap = defineValidationDataMap();
        
        //getColumnHeadings from heading rows
        Iterator<org.apache.poi.ss.usermodel.Row> itr = valSheet.iterator();    //iterating over excel file  
        while (itr.hasNext()){
            org.apache.poi.ss.usermodel.Row row = itr.next();
            
            //key fields for the headings
            if(valHeaders.containsKey("AGS") && row.getRowNum() == valHeaders.get("AGS")) {
                getColumnHeadings(row,agsFieldMapping);
                continue;
            }else if(valHeaders.containsKey("List Name") && row.getRowNum() == valHeaders.get("List Name")) {
                // Index 0 is reserved for the AGS heading column; real list headings start at
                // column B (index 1), since getColumnHeadings skips column A.
                columnHeadings.put(0,"AGS");    //add column 'AGS' for link to AGS header
                getColumnHeadings(row,columnHeadings);
                continue;
            
            }else if(row.getRowNum() == dataStartIndex) {
                //read column names
                getColumnHeadings(row,columnHeadings);

                //add columns
                if(columnHeadings.size()>0) {
                    //column heading creation - including AGS mapping attribute (AGS Field Mapping)
                    for(int i=0; i<3; i++) {
                        Column c = t.addColumn(columnHeadings.get(i));
                        //add key fields for column heading
                        
                        if(i==0)
                            c.getAuxiliaryAttributes().setAttributeValue(AGS_FIELD_MAPPING, "ABBR_HDNG");
                        if(i==1)
                            c.getAuxiliaryAttributes().setAttributeValue(AGS_FIELD_MAPPING, "ABBR_CODE");
                        if(i==2)
                            c.getAuxiliaryAttributes().setAttributeValue(AGS_FIELD_MAPPING, "ABBR_DESC");

                        // The type is "X" because codes and descriptions mix text and numbers.
                        c.setType("X");     //as column content is mixed string
                        columnMap.put(i, c);
                    }
                }else {
                    System.out.println("Column Headings is EMPTY");
                }
            }

        //data processing 
        if(row.getRowNum() <= dataStartIndex) {
            continue;
        }
        
        DataFormatter formatter = new DataFormatter(false);
        formatter.addFormat("singleDigit", new DecimalFormat("#"));

        //1st column is header name
        //use the value from important ABBR HDNGs (e.g. LOCA_TYPE) only

        //5 lists side by side, each a pair of columns (code, description)
        for(int i=0; i<=9; i+=2) {
            Row tableRow = Row.newInstance();
            //other cols
            for(int j=1; j<columnMap.size(); j++) {
                int colIndex = i+j;
                
                // The same AGS heading is written for both j, so the value set on the first pass
                // is simply repeated.
                String agsField = agsFieldMapping.get(i+1);
                tableRow.setValue(columnMap.get(0).getKey(), agsField);
                
                Cell c = row.getCell(colIndex, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
				
				if(c == null) {
					tableRow.setValue(columnMap.get(j).getKey(), "");
				}else{
					// no date cell functionality here

					//string value
					if(c.getCellTypeEnum().equals(CellType.STRING)) {
						tableRow.setValue(columnMap.get(j).getKey(), c.getStringCellValue().trim());

					//numeric, not date-time value
					}else if(c.getCellTypeEnum().equals(CellType.NUMERIC) && !HSSFDateUtil.isCellDateFormatted(c)) {
						String formattedData = formatter.formatCellValue(c);
						tableRow.setValue(columnMap.get(j).getKey(), formattedData);
					}
				}
            }//row columns
            
            //check if both entries present, add to the list of its AGS heading
            if(!tableRow.getValueAt(1, t).equals("") && !tableRow.getValueAt(2, t).equals("")) {
                for(String s: dataMap.keySet()) {
                    if(tableRow.getValueAt(0, t).equals(s)) {
                        dataMap.get(s).add(tableRow);
                    }
                }
            }
        }
        
        }

        //add datamap content to single Table t
        for(String s: dataMap.keySet()) {
            for(Row r: dataMap.get(s)) {
                    t.addRow(r);
            }
        }

        //removes unpopulated columns
        t.cleanUp();
        
        //add data value table to bds
        if(!t.isTableEmpty()) {
            System.out.println("Added "+t.getName()+" to BDS!");
            bds.getTableManager().addTable(t, false);
        }else {
            System.out.println("Table "+t.getName()+" is Empty");
        }
    }

	/**
	 * Read all string column headings from the specified row, skipping the first column
	 * @param row - heading row
	 * @param colHeadings - map of column index to heading, filled by this method
	 */
	private static void getColumnHeadings(org.apache.poi.ss.usermodel.Row row, Map<Integer,String> colHeadings) {
		// Only text cells count as headings; a later call with the same map overwrites entries at
		// the same column index.
		Iterator<Cell> cellIterator = row.cellIterator();   //iterating over each column  
		while (cellIterator.hasNext())   {  
			Cell c = cellIterator.next();   //column retrieval using column index
			
			//first column contains attribute names only
			if(c.getColumnIndex() == 0)
				continue;
			
			//check for string type only
			if(c.getCellTypeEnum().equals(CellType.STRING)) {
				colHeadings.put(c.getColumnIndex(), c.getStringCellValue());
			}
		}
	}
	
	/**
	 * JChooserFile dialogue allows user to select a file by navigating their operating system
	 * A filter is used to select only Excel .xlsx files.
	 * 
	 * @return String path of the selected file
	 */
	public static String chooseFile() {
		/*----validation of chosen xlsx file occurs in the file importation process----*/
		/*choose XLSX file to import, and keep a record of the file location for following file imports*/
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Choose Excel File");
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel Spreadhseet (*.xlsx)", "xlsx");
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
        // Returns null on cancel. The chosen folder becomes the starting folder for the next
        // import.
        if( returnVal == JFileChooser.APPROVE_OPTION) {
        	//if a file is selected (from OK button) return file path
        	String filePath = chooser.getSelectedFile().getPath();
        	if (filePath != null) {
    	    	SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
        	    return filePath;
           }
        }

        return null;
	}
	
	/**
	 *
	 * Find key heading values "Field Name", "AGS", "Alias", "AGS Type", "Units" in the first column and 
	 * record the row index for future reference and processing, represented as a Map.
	 *
	 * @param sheet - worksheet to scan
	 * @return map of heading text to row index
	 */
	private static HashMap<String,Integer> findEssentialRowIndexes(XSSFSheet sheet) {
		//map to return, representing the index of any key rows in the heading e.g. 'AGS'
		HashMap<String,Integer> map = new HashMap<String,Integer>();
		
		//parse through whole sheet for key headings in column A
		Iterator<org.apache.poi.ss.usermodel.Row> itr = sheet.iterator(); 
		// If the same heading text appears more than once, the last row wins.
		while (itr.hasNext()) {
			org.apache.poi.ss.usermodel.Row row = itr.next();
			
			//first column 0 only
			Cell cell = row.getCell(0, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
			
			if(cell != null) {
				//check for string type only
				if(cell.getCellTypeEnum().equals(CellType.STRING)) {
					//find table key row indexes
					if(cell.getStringCellValue().equalsIgnoreCase("Field Name")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}
					if(cell.getStringCellValue().equalsIgnoreCase("AGS")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}else if(cell.getStringCellValue().equalsIgnoreCase("ALIAS")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}else if(cell.getStringCellValue().equalsIgnoreCase("AGS Type")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}else if(cell.getStringCellValue().equalsIgnoreCase("Units")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Find Data Validation list headers from data Validator tab. Row Indexes represented as a Map.
	 * @param sheet - validation worksheet to scan
	 * @return map of heading text to row index
	 */
	private static HashMap<String,Integer> findValidationHeaders(XSSFSheet sheet) {
		HashMap<String,Integer> map = new HashMap<String,Integer>();
		
		//parse through whole sheet for 'AGS' and 'List Name' in Column A
		Iterator<org.apache.poi.ss.usermodel.Row> itr = sheet.iterator(); 
		while (itr.hasNext()) {
			org.apache.poi.ss.usermodel.Row row = itr.next();
			
			//first column 0 only
			Cell cell = row.getCell(0, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
			
			if(cell != null) {
				//check for string type only
				if(cell.getCellTypeEnum().equals(CellType.STRING)) {
					//find table key row indexes
					if(cell.getStringCellValue().equalsIgnoreCase("AGS")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}else if(cell.getStringCellValue().equalsIgnoreCase("List Name")) {
						map.put(cell.getStringCellValue(), row.getRowNum());
					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Only these five AGS headings are kept from the validation sheet; each starts with an empty
	 * row list.
	 */
	private static HashMap<String, List<Row>> defineValidationDataMap() {
		HashMap<String, List<Row>> dataMap = new HashMap<String,List<Row>>();
		final String LOCA_TYPE="LOCA_TYPE";
		final String GEOL_LEG="GEOL_LEG";
		final String PIPE_TYPE="PIPE_TYPE";
		final String SAMP_TYPE="SAMP_TYPE";
		final String BKFL_LEG="BKFL_LEG";
		//other lists
		for(String s : new String[] {LOCA_TYPE,GEOL_LEG,PIPE_TYPE,SAMP_TYPE,BKFL_LEG}) {
			dataMap.put(s, new ArrayList<Row>());
		}

		return dataMap;
	}
}
