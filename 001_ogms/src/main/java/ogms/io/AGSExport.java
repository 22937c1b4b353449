package ogms.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Writes a BoreholeDataset as an AGS file of quoted CSV groups. All state is static, so one export
 * runs at a time. Groups are collected in a TreeMap and written in key order.
 */
public class AGSExport {
	
	private static FileWriter fWriter = null;
	private static BufferedWriter bfWriter = null;
	private static final String nl = System.getProperty("line.separator");
	/**
	 * Producer and recipient for the TRAN group. They are filled while PROJ rows are read and are
	 * not reset between exports.
	 */
	private static String tranProd = "";
	private static String tranRecv = "";
	private static BoreholeDataset parentDataset;
	
	/**
	 * Opens the static writers used by the export. A null path returns false and opens nothing. An
	 * IOException also returns false and leaves bfWriter unchanged.
	 */
	public static boolean openFileWriter(String filePath) {
		 boolean isOK = true;
		 
		
		 System.out.println("Filepath: " + filePath);		 
				  
		 File outputFile = null;
			  
		
		 if (filePath == null){
			 //if exportPath was empty
			 isOK = false; //prevent processing of columns
		
		} else {
			outputFile = new File(filePath);
			
			try {			
				fWriter = new FileWriter(outputFile); 		

			} catch (IOException e1) {
				e1.printStackTrace();
				isOK = false;
				return false;
			}
		}

		if (isOK) {
			bfWriter = new BufferedWriter(fWriter);
		}

		return isOK;
	}
	
	public static void processBoreholeDataset(BoreholeDataset bds){
		
		// Cleared first so ABBR generation never reads a dataset from an earlier call.
		parentDataset = null;
		
		// check dataset is not empty
		if (bds==null){return;}
		else{parentDataset = bds;}
		// chooseFile returns null on cancel, and openFileWriter then returns false without opening
		// anything.
		if (!openFileWriter(chooseFile())) { System.out.println("No file/or bad file specified"); return;}
		try {

		// iterator for tables
		
		TreeMap<String,StringBuffer> groups = new TreeMap<String,StringBuffer>();
		
		for (Table t : bds.getTableManager().getAllTables()) {
			System.out.println("Exporting table " + t.getName());
			StringBuffer entry;
			
			Map<Integer,Column> agsColumns = null;
			
			// ags type and unit per field
			Map<String,String> agsTypes = null;
			Map<String,String> agsUnits = null;
			int columnIndex = -1;
			for (Column c : t.getColumns()) {
				columnIndex++;
				// create map of ag columns in this table
				String agsField = c.getAuxiliaryAttributes().getAttributeValue("AUX_AGS_FIELD");
				if (!"".equals(agsField)){
					if (agsColumns==null){agsColumns = new HashMap<Integer,Column>();}
					agsColumns.put(columnIndex,c);
					if (c.getType()!=null){
						if (agsTypes==null){agsTypes = new HashMap<String,String>();}
						agsTypes.put(agsField, c.getType());
					}
					if (c.getUnit()!=null){
						if (agsUnits==null){agsUnits = new HashMap<String,String>();}
						agsUnits.put(agsField, c.getUnit());
					}
				} else {
					System.err.println("AGS Field is EMPTY");
				}
			}
			
			// if no data in the table with associated columns (i.e. no AGS data in columns) then skip this table
			boolean dataFound = false;
			if (agsColumns == null){continue;}
			for (Row r : t.getData()) {
				for (int agsColIndex : agsColumns.keySet()) {
					if (!"".equals(r.getValueAt(agsColIndex,t))){dataFound = true;}
				}
			}
			if (dataFound == false){continue;}
			
		
				
			// Groups are keyed by the first four characters of each AGS field. For example,
			// "GEOL_TOP" gives group "GEOL" with headings ["LOCA_ID","GEOL_TOP"]. Every group list
			// starts with LOCA_ID, so a LOCA_ID column appears in every group's headings and data
			// rows. Fields shorter than four characters are left out.
			Map<String,List<String>> agsTableHeadings = new HashMap<String,List<String>>();
			// add columns required by this agsGroup
			for (Column column : agsColumns.values()) {
					String agsField = column.getAuxiliaryAttributes().getAttributeValue("AUX_AGS_FIELD");
					if (agsField != null && agsField.length()>=4) {
						// don't insert if field is the same as AGS location id
						if (!agsField.equalsIgnoreCase("LOCA_ID")) {
							// check for matching ags group
							if (agsTableHeadings.containsKey(agsField.substring(0,4)) ) {
								List<String> existingAgsFields;
								existingAgsFields = agsTableHeadings.get(agsField.substring(0,4));
								existingAgsFields.add(agsField);
							} else {
								List<String> agsFields = new ArrayList<String>();
								agsFields.add("LOCA_ID");
								agsFields.add(agsField);
								System.out.println("creating map reference " + agsField.substring(0,4));
								agsTableHeadings.put(agsField.substring(0,4), agsFields);
							}
						}
					} 
				
			}
			
			// add WSTG_DPTH heading when a WSTD group is present
			List<String> wstdFields = agsTableHeadings.get("WSTD");
			// WSTG_DPTH only reaches the output if some column carries that field name, because
			// the heading and data loops walk the table's columns rather than this list.
			if (wstdFields!=null){wstdFields.add("WSTG_DPTH");}
			
			// now have groups to loop through to create the appropriate entries	
			for (String agsTable: agsTableHeadings.keySet()) {
				entry = new StringBuffer();
				
				// header row of '"GROUP","TABLENAME"'
				entry.append(wrapInQuotes("GROUP") + "," + wrapInQuotes(agsTable) + nl);					
				
				StringBuffer columnHeadings = new StringBuffer(wrapInQuotes("HEADING"));
				StringBuffer units = new StringBuffer(wrapInQuotes("UNIT"));
				StringBuffer types = new StringBuffer(wrapInQuotes("TYPE"));
						
				// 3 header rows required for every group: heading, unit, type
				for (Column c:agsColumns.values()) {
					
					String agsField = c.getAuxiliaryAttributes().getAttributeValue("AUX_AGS_FIELD");
					
					if (agsTableHeadings.get(agsTable).contains(agsField)) {	
						
						// headings
						columnHeadings.append("," + wrapInQuotes(agsField));
						
						// units
						if (agsUnits!=null && agsUnits.containsKey(agsField)){
							String unit = agsUnits.get(agsField);
							units.append("," + wrapInQuotes(unit));
						} else {
							units.append("," + wrapInQuotes(""));
						}
						
						// types
						if (agsTypes!=null && agsTypes.containsKey(agsField) && !c.getType().equals("")) {
							String type = agsTypes.get(agsField);
							types.append("," + wrapInQuotes(type));
						}
						else {
							types.append("," + wrapInQuotes("X"));
						}
					}							
				}
				
				// add completed headings, units, types rows to entry
				entry.append(columnHeadings.toString() + nl);
				entry.append(units.toString() + nl);
				entry.append(types.toString() + nl);
				int dataStart = entry.length();
							
				// add data rows to group entry							
				for (Row r : t.getData()) {
					
					// take TRAN producer and recipient from PROJ data if available
					if (agsTable.equals("PROJ")){
						// These values always come from the first row of the table, read once per
						// data row. They must be set before line 232, where TRAN may be built from
						// them.
						if (t.getColumnPosition("PROJ_ENG")!=0){ tranProd = t.getValueAt(0, t.getColumnPosition("PROJ_ENG"));}
						if (t.getColumnPosition("PROJ_CLNT")!=0){ tranRecv = t.getValueAt(0, t.getColumnPosition("PROJ_CLNT"));}
						// DATA table equivalents override them if present
						if (t.getColumnPosition("Engineer")!=0) { tranProd = t.getValueAt(0, t.getColumnPosition("Engineer"));}
						if (t.getColumnPosition("Client")!=0) { tranRecv = t.getValueAt(0, t.getColumnPosition("Client"));}
					}
					
					StringBuffer dataRow = null;
					
					// collate required data from row of AGS Data table
					for (int agsColIndex : agsColumns.keySet()) {
						
						// Only columns belonging to this group are written. dataRow is created
						// lazily, so a row with no such columns adds nothing.
						if (agsTableHeadings.get(agsTable).contains(agsColumns.get(agsColIndex).getAuxiliaryAttributes().getAttributeValue("AUX_AGS_FIELD"))) {
		
							if (dataRow == null) {dataRow = new StringBuffer(wrapInQuotes("DATA"));}
							
							dataRow.append("," + wrapInQuotes(formatEntryUsingColumnType(agsColumns.get(agsColIndex),r.getValueAt(agsColIndex, t).trim())));
						}							
					}
					
					// add to group
					if (dataRow != null) {
						entry.append(dataRow.toString() + nl);
					}					
				}
				// A blank line separates one group from the next.
				entry.append(nl);
				
				// add info to groups
				if (isEssentialGroup(agsTable)){
					// Essential groups are stored under the keys "AA" to "AE". These sort before
					// any group name starting with a later letter, so PROJ, ABBR, TRAN, TYPE and
					// UNIT are written first, in that order.
					handleEssentialGroupPositions(agsTable, entry, groups);
				} else if (groups.containsKey(agsTable) && groups.get(agsTable).lastIndexOf(entry.substring(0, dataStart))
						== groups.get(agsTable).lastIndexOf(entry.substring(0, entry.indexOf(nl)))) {
					// the group's last block, from an earlier table, has this table's header rows: its data rows join that block
					groups.get(agsTable).setLength(groups.get(agsTable).length() - nl.length());
					groups.get(agsTable).append(entry.substring(dataStart));
				} else {
					// add section to the groups, after any block of this group an earlier table wrote with other headings
					groups.merge(agsTable, entry, StringBuffer::append);
				}
			}
			
		}
		
		// write to file all groups created 
		if (groups.get("AB")==null){addAbbrToGroups(groups);}
		if (groups.get("AC")==null){ addTranToGroups(groups);}
		if (groups.get("AD")==null){ addTypeToGroups(groups);}
		if (groups.get("AE")==null){ addUnitToGroups(groups);}
		try {
			// Writes the groups in TreeMap key order, which gives the essential groups first.
			for (String s:groups.keySet()){
				bfWriter.write(groups.get(s).toString());	
			}			
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
				    "AGS Export Failed",
				    "Export Failed",
				    JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		} finally {
			// close file writer
			closeFileWriter();
		}
		
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
			    "AGS Export Complete",
			    "Export Complete",
			    JOptionPane.INFORMATION_MESSAGE);
		
	}
	
	private static void handleEssentialGroupPositions(String agsTable, StringBuffer entry,
			TreeMap<String, StringBuffer> groups) {
		switch(agsTable.toUpperCase()){
		// PROJ is stored as "AA" so it is written first.
		case "PROJ":
			groups.put("AA", entry);
			break;
		case "ABBR":
			groups.put("AB", entry);
			break;
		case "TRAN":
			groups.put("AC", entry);
			break;
		case "TYPE":
			groups.put("AD", entry);
			break;
		case "UNIT":
			groups.put("AE", entry);
			break;
		default:
			break;
		}
		
		// check for non-existent essential groups and include if needed
		if (groups.get("AB")==null){addAbbrToGroups(groups);}
		if (groups.get("AC")==null){ addTranToGroups(groups);}
		if (groups.get("AD")==null){ addTypeToGroups(groups);}
		if (groups.get("AE")==null){ addUnitToGroups(groups);}
	}


	private static boolean isEssentialGroup(String agsTable) {
		if (agsTable.equals("PROJ") || agsTable.equals("ABBR") || agsTable.equals("TRAN")|| agsTable.equals("TYPE")|| agsTable.equals("UNIT")){
			return true;
		}
		return false;
	}
	

	/**
	 * Collects the distinct values of every column typed "PA" across all tables, keyed by column
	 * name. Each value is written as both code and description. Duplicates collapse in the
	 * HashSet, the output order is unspecified, and blank values are skipped.
	 */
	private static void addAbbrToGroups(TreeMap<String, StringBuffer> groups) {
		
		StringBuffer entry = new StringBuffer();
		
		// header row of '"GROUP","ABBR"'
		entry.append("\"GROUP\",\"ABBR\"" + nl);
		// three rows for headings, units, types
		entry.append("\"HEADING\",\"ABBR_HDNG\",\"ABBR_CODE\",\"ABBR_DESC\"" + nl);
		entry.append("\"UNIT\",\"\",\"\",\"\""+ nl);
		entry.append("\"TYPE\",\"X\",\"X\",\"X\""+ nl);
		
		// go through all other group data and extract all the specific abbreviation data
		HashMap<String, HashSet<String>> abbreviationSets = new HashMap<String, HashSet<String>>();
		// Relies on parentDataset having been set by processBoreholeDataset.
		for (Table t : parentDataset.getTableManager().getAllTables()) {
			if (t!=null && !t.isTableEmpty()){
				// go through data and add PA type columns to array
				for (Row r: t.getData()){
					for (Column c:t.getColumns()){
						String columnType = c.getType();
						if (columnType!=null && columnType.equalsIgnoreCase("PA")){
							String abbrValue = r.getValue(c);
							if (abbreviationSets.get(c.getName())==null){
								abbreviationSets.put(c.getName(), new HashSet<String>());
							} 
							HashSet<String> existingAbbreviations = abbreviationSets.get(c.getName());
							existingAbbreviations.add(abbrValue);
						}
					}
				}
			}
		}
		
		// iterate through the created sets and print the data to ABBR table
		for (String field : abbreviationSets.keySet()){
			HashSet<String> uniqueFieldValues = abbreviationSets.get(field);
			for (String abbrValue : uniqueFieldValues){
				// skip blank values
				if (abbrValue.trim().length()<1){continue;}
				entry.append("\"DATA\",\""+field+"\",\""+abbrValue+ "\",\""+abbrValue+"\""+ nl);
			}
		}
		
		entry.append(nl);
		groups.put("AB", entry);	
	}
		
	
	/**
	 * Builds a single TRAN row from today's date and the producer and recipient read from PROJ. If
	 * no PROJ data was read, these hold whatever they held before.
	 */
	private static void addTranToGroups(TreeMap<String, StringBuffer> groups) {
	
		// create formatter (converts local date to String) and current date
	    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	    LocalDateTime now = LocalDateTime.now();
		
		// create group	for new data
		StringBuffer entry = new StringBuffer();
		// These fixed blocks use CRLF line ends internally; the trailing separators come from nl.
		entry.append("\"GROUP\",\"TRAN\"\r\n"
				+ "\"HEADING\",\"TRAN_ISNO\",\"TRAN_DATE\",\"TRAN_PROD\",\"TRAN_STAT\",\"TRAN_DESC\",\"TRAN_AGS\",\"TRAN_RECV\",\"TRAN_DLIM\",\"TRAN_RCON\",\"TRAN_REM\",\"FILE_FSET\"\r\n"
				+ "\"UNIT\",\"\",\"yyyy-mm-dd\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"\r\n"
				+ "\"TYPE\",\"X\",\"DT\",\"X\",\"X\",\"X\",\"X\",\"X\",\"X\",\"X\",\"X\",\"X\"\r\n"
				+ "\"DATA\",\"1\","+ wrapInQuotes(dtf.format(now)) + "," +
				wrapInQuotes(tranProd) + ",\"DRAFT\"," +
				wrapInQuotes("Log data entered in to " + SessionWorkspace.getApplicationName()) + ",\"4.0.4\"," +
				wrapInQuotes(tranRecv) + ",\"|\",\"+\"," +
				wrapInQuotes("File generated by Groundhog") + ",\"\"");
	
		entry.append(nl + nl);
		
		groups.put("AC", entry);
	}
	
	private static void addTypeToGroups(TreeMap<String, StringBuffer> groups) {
		
		StringBuffer entry = new StringBuffer();
		
		entry.append("\"GROUP\",\"TYPE\"\r\n" +
				"\"HEADING\",\"TYPE_TYPE\",\"TYPE_DESC\",\"FILE_FSET\"\r\n" +
				"\"UNIT\",\"\",\"\",\"\"\r\n" +
				"\"TYPE\",\"X\",\"X\",\"X\"\r\n" +
				"\"DATA\",\"ID\",\"Unique identifier\",\"\"\r\n" +
				"\"DATA\",\"X\",\"Text\",\"\"\r\n" +
				"\"DATA\",\"PA\",\"Pick list text field, abbreviations/codes listed in ABBR group\",\"\"\r\n" +
				"\"DATA\",\"DT\",\"Date time in international format\",\"\"\r\n" +
				"\"DATA\",\"2DP\",\"Value, 2 decimal places\",\"\"\r\n" +
				"\"DATA\",\"PU\",\"Pick list text field, abbreviations/codes listed in UNIT group\",\"\"\r\n" +
				"\"DATA\",\"0DP\",\"Value, 0 decimal places\",\"\"\r\n" +
				"\"DATA\",\"XN\",\"Text/numeric field\",\"\"\r\n" +
				"\"DATA\",\"2SF\",\"Value, 2 significant figures\",\"\"\r\n" +
				"\"DATA\",\"DMS\",\"Degrees:Minutes:Second\",\"\"\r\n" +
				"\"DATA\",\"1DP\",\"Value, 1 decimal places\",\"\"\r\n" +
				"\"DATA\",\"T\",\"Elapsed time\",\"\"\r\n" +
				"\"DATA\",\"U\",\"Value with variable format\",\"\"\r\n" +
				"\"DATA\",\"YN\",\"Y or N\",\"\"\r\n" +
				"\"DATA\",\"MC\",\"British Standard BS1377 : Part 2 reported moisture content\",\"\"");
		entry.append(nl + nl);
		groups.put("AD", entry);		
	}
	
	private static void addUnitToGroups(TreeMap<String, StringBuffer> groups) {
		
		StringBuffer entry = new StringBuffer();
		
		entry.append("\"GROUP\",\"UNIT\"\r\n" +
				"\"HEADING\",\"UNIT_UNIT\",\"UNIT_DESC\",\"FILE_FSET\"\r\n" +
				"\"UNIT\",\"\",\"\",\"\"\r\n" +
				"\"TYPE\",\"X\",\"X\",\"X\"\r\n" +
				"\"DATA\",\"m\",\"metre\",\"\"\r\n" +
				"\"DATA\",\"mm\",\"millimetre\",\"\"\r\n" +
				"\"DATA\",\"yyyy-mm-dd\",\"year month day\",\"\"\r\n" +
				"\"DATA\",\"dd/mm/yyyy\",\"day month year\",\"\"\r\n" +
				"\"DATA\",\"yyyy-mm-ddThh:mm\",\"year month day hours minutes\",\"\"\r\n" +
				"\"DATA\",\"hh:mm:ss\",\"hours minutes seconds\",\"\"\r\n" +
				"\"DATA\",\"%\",\"percentage\",\"\"\r\n" +
				"\"DATA\",\"min\",\"minutes\",\"\"\r\n" +
				"\"DATA\",\"g/l\",\"grams per litre\",\"\"\r\n" +
				"\"DATA\",\"mg/l\",\"milligrams per litre\",\"\"\r\n" +
				"\"DATA\",\"%vol\",\"percentage volume\",\"\"\r\n" +
				"\"DATA\",\"deg\",\"degrees\",\"\"\r\n" +
				"\"DATA\",\"bar\",\"bar\",\"\"\r\n" +
				"\"DATA\",\"-\",\"No Units\",\"\"\r\n" +
				"\"DATA\",\"degC\",\"degree Celsius\",\"\"\r\n" +
				"\"DATA\",\"l/min\",\"litres per minute\",\"\"");
		entry.append(nl + nl);
		groups.put("AE", entry);	
	}
	
	/**
	 * Show file chooser dialog and prompt for file name to save to disk.
	 * @return Returns file path to export file as String or null if no file chosen
	 */
	private static String chooseFile(){
			
		boolean fileExists = false;
			
		// Repeats until a file is approved and not refused for overwrite, or until the chooser is
		// cancelled, which returns null.
		while (!fileExists) {
				
			JFileChooser chooser;
			String filePath;
			chooser = new JFileChooser();
	
			//Filter file search for ags files
			chooser.setDialogTitle("AGS Output File");
			FileNameExtensionFilter filter = new FileNameExtensionFilter("AGS File (*.ags)", "ags");
			chooser.setFileFilter(filter);
				
			// Open file chooser dialog box
			chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
			int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
				
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Assign exportPath as the selected file path
				filePath = chooser.getSelectedFile().getPath();
				
				// Add .AGS to filename if not yet extension
				if (!filePath.toUpperCase().endsWith(".AGS")){
					// For example, "log" becomes "log.ags", while "LOG.AGS" is kept as it is.
					filePath += ".ags";
				}
				
				// query whether overwrite if filename exists
				if(new File(filePath).exists()) {				
					// Warn user before overwriting existing file
					System.out.println("FILE ALREADY EXISTS");					
					String options[] = { "Overwrite", "No"};
					
					// option dialog for warning
					int answer = JOptionPane.showOptionDialog(chooser,
							    "File already exists\nWould you like to overwrite the pre-existing file?",
							    "Overwrite?",
							    JOptionPane.YES_NO_OPTION,
							    JOptionPane.QUESTION_MESSAGE,
							    null,     //do not use a custom Icon
							    options,  //the titles of buttons
							    options[0]); //default button title
					
					// If the user does not want to overwrite, show the chooser again
					if (answer == JOptionPane.NO_OPTION){
						// Only the "No" button, index 1, equals NO_OPTION. Closing the dialog
						// returns CLOSED_OPTION, and the existing file is then used.
						continue;
					}
				}
				// output a message saying where the AGS file will be exported to
				System.out.println("Exporting AGS to: " + filePath);
	
				if (filePath != null) {
					// Remembers the directory so the next chooser opens there.
					SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
					
					return filePath;
				}
				
								
			} else {
				// if chosen did not approve, don't do ags export
				System.out.println("Export Cancelled, approve option NOT selected");
				fileExists = true;
			}	
		}
		
		return null;
			
	}

	/**
	 * Wrap input string in '"' (double quotation marks) for CSV export.
	 * @param inString String to be wrapped in quotation marks
	 * @return inputString wrapped in '"'
	 */
	private static String wrapInQuotes(String inString){
		
		char quoteCharacter = '"';
		return quoteCharacter + inString + quoteCharacter;
	}
	
	/**
	 * Use the column type to format the input string to expected value. E.g. for type '2DP' (2 decimal places), round the input string value to 2 decimal places. 
	 * @param col Column based on which string value should be formatted
	 * @param value value to be formatted
	 * @return formatted value, or the input value if the column type needs no formatting
	 */
	private static String formatEntryUsingColumnType(Column col, String value){
		String formattedValue = "";
		String columnType = col.getType();
		// Only the first character of the type is read as the number of decimals. "2DP" gives
		// pattern "#.##" with at least two fraction digits, so 3.14159 becomes "3.14" and 3
		// becomes "3.00". "0DP" gives "#", so 2.6 becomes "3". Values below 1 lose their leading
		// zero, so 0.5 with 2DP becomes ".50". A non-numeric value is kept as it is.
		int dpVal = 0;
		//also need to handle 0DP
		if (columnType != null && columnType.contains("DP") && value != null && !value.trim().isEmpty()){
			// assume first character of column type is number aka 2DP therefore formatting will be "#.##"
			 dpVal = Integer.parseInt(columnType.substring(0, 1));
			 String s = "#";
			 if (dpVal > 0){ 
				 s = s + ".";
		 		} 
			 for (int i = 0; i < dpVal; i++) { s += "#"; }	
					
			 DecimalFormat df = new DecimalFormat(s, DecimalFormatSymbols.getInstance(Locale.ROOT));	
			 df.setMinimumFractionDigits(dpVal);	
			
			//set value to formatted decimal places, a value that is not a number is stored as is
			try {
				formattedValue = df.format(Double.parseDouble(value)).toString();
			} catch (NumberFormatException e) {
				formattedValue = value;
			}
		} else {
			//if no special catch case, store as is
			formattedValue = value;
		}
		
		return formattedValue;
		
	}
	
	/**
	 * Closing the BufferedWriter flushes it and closes the underlying FileWriter.
	 */
	private static void closeFileWriter() {
		try {
			bfWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
