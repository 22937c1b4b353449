package com.solmerix.core.ags;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole.LogSvgRenderer;
import com.solmerix.core.borehole.ReportDocument;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Writes the tables of a borehole dataset to an AGS file following a loaded schema.
 */
public final class BoreholeExporter 
{
	/**
	 * One shared writer: openOutput replaces it and exportDataset closes it, so only one export
	 * can run at a time.
	 */
	private static BufferedWriter writer = null;
	private static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Returns false only when the output cannot be opened. Write errors are printed, and the
	 * result is still true.
	 */
	public static boolean exportDataset(ReportDocument xmlSchema, BoreholeDataset dataset, String filePath, List boreholes)
	{
	// Open the output file for writing
	try {
		if (!openOutput(filePath))
		{
			System.out.println();
			return false;
		}
	} catch (Exception e)
	{
		System.err.println("No file/or bad file specified");
		return false;
	}
	
	// Export the schema sections first, then the remaining entries restricted to the given boreholes
	try {
	for (String section : (List<String>) xmlSchema.getSections())
	{	if (xmlSchema.getSections().contains(section)) {
		// Schema sections are written with every row. The other entries are written only with rows
		// of the listed boreholes.
		exportTable(xmlSchema, dataset, section, null); }
	}
	
	for (String entry : (Set<String>) xmlSchema.getEntries().keySet()) {
		if (!xmlSchema.getSections().contains(entry))
		exportTable(xmlSchema, dataset, entry, boreholes);
	}
	} finally {
	try {
		// Close the AGS Output file stream after write
		writer.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	}

	return true;
	}
	/**
	 * Process a single table in the dataset.
	 * @param xmlSchema (Schema to process from)
	 * @param dataset (Dataset to loop through)
	 * 
	 * @param forTable (The name of the table being processed)
	 * @param boreholes (A List of boreholes to match, or null for all rows)
	*/
	private static void exportTable(ReportDocument xmlSchema, BoreholeDataset dataset, String forTable, List boreholes) {
	// To make the process as quick as possible, collect all the location IDs into a set
	Set<String> boreIds = new HashSet<>();
	// Ids are compared upper-cased and trimmed. A non-null empty list still filters, against an
	// empty set, so only LBSG is written.
	if (boreholes != null && !boreholes.isEmpty())
		for (Borehole borehole : (List<Borehole>) boreholes)
			boreIds.add(borehole.getLocationID().toUpperCase().trim());
		
	// get the table
	Table dataTable = dataset.getTableManager().getTable(forTable);
		
	if (dataTable != null)
	{	BoreholeReports entity;
		// Tables without a schema entry are skipped. An empty table returns before any GROUP line
		// is written.
		if ((entity = xmlSchema.getEntry(forTable)) == null)
			return; // if the table is not contained in the schema ignore it 
		
		// Find the location ID column
		Column geoCol = dataTable.getColumnByAlias("LOCATION ID");
		
		// Do not process empty tables
		if (dataTable.getRowCount() == 0)
			return;
		
		boolean writeThisTable = false;

		// First check if it contains a BOREHOLE ID value that matches one in the borehole list
		if ((boreholes != null)) {
			for (Row dRow : (List<Row>) (List) dataTable.getData()) {
				String locId = dRow.getValue(geoCol);
				if (locId != null && boreIds.contains(locId.toUpperCase().trim()))
				{
					writeThisTable = true;
					break;
				}
			}
			// LBSG is written even when no borehole matches, and its DATA rows below are not
			// filtered.
			if (!writeThisTable && !dataTable.getName().equalsIgnoreCase("LBSG"))return;
		}
		
		// Each group is written as GROUP, HEADING, UNIT and TYPE lines, then its DATA rows.
		writeGroupLine (forTable);
		writeHeadingRow (entity, xmlSchema);
		writeUnitRow (entity, xmlSchema);
		writeTypeRow (entity, xmlSchema);

		for (Row dRow : (List<Row>) (List) dataTable.getData()) {
			
		StringBuffer fieldValues = new StringBuffer();
		
		// DATA rows are only written if the location ID value is not null
		// and it is contained in the supplied borehole ID list
		if (boreholes != null && !dataTable.getName().equalsIgnoreCase("LBSG")) {
			String locId = dRow.getValue(geoCol);
			if (locId == null || !boreIds.contains(locId.toUpperCase().trim()))
				continue;
		}
		
		// Without column names the header rows are still written, but no DATA rows.
		if (!entity.hasColumnNames())
			continue;
		
			for (LogSvgRenderer reference: (List<LogSvgRenderer>) xmlSchema.getSectionsFor(entity))
			{
				String value = dRow.getValue(reference.getName());
			
				// check for valid values
				if (!BoreholeReports.isValueValid(value, reference.getUnit(), reference.getDescription()) || reference.getUnit().endsWith("SF"))
					value = formatValue (value, reference.getUnit());
				// write an empty value for invalid decimal data
				if(BoreholeReports.isInvalidDecimal(dRow.getValue(reference.getName()), reference.getUnit()))
				{
                    fieldValues = appendValue(fieldValues, "");
				}
				else fieldValues = appendValue(fieldValues, value == null ? "" : value);
			}
			
			writeLine(fieldValues);
		}
	}
}

	private static String formatValue(String whatVal, String agsType) {
	
		// Null or blank values come back unchanged, and non-ASCII characters are removed from the
		// rest.
		if (whatVal == null || whatVal.trim().length() == 0)
			return whatVal;
		
		// Remove all non-ASCII chars
		if(whatVal.chars().anyMatch(e -> e > 127))
		    whatVal = whatVal.replaceAll("[^\\x00-\\x7F]", "");
		
		// Only zero versus non-zero matters. The SF check ignores case, but the DP cases match
		// exactly, so "2dp" leaves the value unchanged.
		int isDecimal = 0; // non-zero when agsType is a decimal places or significant figures type
		
		if (agsType != null)
		{
			if (agsType.toUpperCase().endsWith("SF")) isDecimal = 1;
			else
			switch (agsType)
			{case "0DP": isDecimal = 2; break;
			 case "1DP": isDecimal = 1; break;
			 case "2DP": isDecimal = 1; break;
			 case "3DP": isDecimal = 1; break;

			 default: break;
			}
			// types ending in SF give the number of significant figures, e.g. 3SF
		
			if (isDecimal != 0)
				if (agsType.toUpperCase().endsWith("SF")) 
					{	agsType = agsType.substring(0, agsType.length()-2);
						try {
							// The prefix before SF is the figure count, e.g. "3SF" gives 3. A
							// non-numeric prefix prints a message and keeps the value.
							whatVal = BoreholeReports.formatToDecimals(whatVal, Integer.parseInt(agsType)); }
						catch (NumberFormatException e)
							{System.out.println("Invalid number format."); }
					}
				else row_switch: switch (agsType) {
					// An integer string is kept, and anything else is rounded, e.g. "12.6" gives
					// "13".
					case "0DP": try {
						// test whether it is an int
						Integer.parseInt(whatVal); break row_switch; }
					catch (NumberFormatException ignore)
					{}
					return roundTo(whatVal, 0);
					// A value that already has the required places is kept, and otherwise it is
					// rounded, e.g. "1.5" under 2DP gives "1.50".
					case "1DP": if (!BoreholeReports.hasDecimalPlaces(whatVal, 1))
						return roundTo(whatVal, 1);
					    break;
					case "2DP": if (!BoreholeReports.hasDecimalPlaces(whatVal, 2))
						return roundTo(whatVal, 2);
					    break;
					case "3DP": if (!BoreholeReports.hasDecimalPlaces(whatVal, 3))
						return roundTo(whatVal, 3);
					    break;
					}	
		
		}
		return (whatVal);
		}
	
	private static String roundTo(String str, int places) {
		
		if (places < 0) return str;
		if (str == null	|| str == "") return str;
		double val;
		
		try {
			// An unparseable value is returned unchanged.
			val = Double.parseDouble(str); }
		catch (Exception e) { return str; }
        String fmt = "%." + places + "f";
        return String.format(Locale.ROOT, fmt, val);
	}	
	private static void writeGroupLine (String group)
	{
	   StringBuffer itemLine = new StringBuffer();
	   // A blank line separates groups. PROJ gets none, as it is expected to come first.
	   if (!group.equalsIgnoreCase("PROJ")) // don't add a blank line before the first group
	   {
		   writeLine(itemLine);
		   itemLine = new StringBuffer();
	   }

	   itemLine.append("\"GROUP\",\"");
	   itemLine.append(group + '"');
	   writeLine(itemLine);
	}
	
	private static void writeHeadingRow (BoreholeReports entity, ReportDocument xmlSchema)
	{
	   StringBuffer itemLine;
			itemLine = new StringBuffer();

		   itemLine.append("\"HEADING\"");

		   if (entity.hasColumnNames())
		   for (LogSvgRenderer item: (List<LogSvgRenderer>) xmlSchema.getSectionsFor(entity))
		   {
			   String name = item.getName();
			   itemLine.append(",\"" + name + '"');
		   } writeLine(itemLine);
	}

	private static void writeUnitRow (BoreholeReports entity, ReportDocument xmlSchema)
	{
	   StringBuffer unitLine;
			unitLine = new StringBuffer();

			unitLine.append("\"UNIT\"");
			if (entity.hasColumnNames())
		   for (LogSvgRenderer item: (List<LogSvgRenderer>) xmlSchema.getSectionsFor(entity))
		   {
			   // The UNIT row takes each heading's description and the TYPE row its unit, matching
			   // how loadSchema stores heading columns 3 and 4.
			   String units = item.getDescription();
			   unitLine.append(",\"" + units + '"');
		   } writeLine(unitLine);
	}
	private static void writeTypeRow (BoreholeReports entity, ReportDocument xmlSchema)
	{
	   StringBuffer typeLine;
			typeLine = new StringBuffer();

			typeLine.append("\"TYPE\"");
			if (entity.hasColumnNames())
		   for (LogSvgRenderer item: (List<LogSvgRenderer>) xmlSchema.getSectionsFor(entity))
		   {
			   String type = item.getUnit();
			   typeLine.append(",\"" + type + '"');
		   } writeLine(typeLine);
	}
	
	/**
	 * Every line ends with the platform line separator. An IOException is printed, and the export
	 * carries on.
	 */
	private static void writeLine(StringBuffer edits)
	{
		try {
			edits.append(BoreholeExporter.lineSeparator);
			writer.write(edits.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static boolean openOutput(String filePath)
	{
		FileWriter wr = null;
		boolean result = true;
		
		System.out.println("Filepath: " + filePath);
		if (filePath == null)
			result = false;
		else
		{
			File target = new File(filePath);
			try {
				// FileWriter truncates an existing file and writes in the platform default
				// charset.
				wr = new FileWriter(target);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		if (result)
			writer = new BufferedWriter(wr);
		
		return result;
	}
	
    private static StringBuffer appendValue(StringBuffer row, String item)
    	
    {
    // The DATA keyword is added with the first value, and every value is quoted and
    // comma-prefixed.
    if (row.length() == 0)
    	row.append("\"DATA\"");
    	// Ensure data like "33" MUDSTONE" is not corrupted by doubling each '"'
		// and that all end of line chars are eliminated
		item = item.replaceAll("[\n\r]", " ");
		if (item.contains("\"")) {
			StringBuilder result = new StringBuilder();
		
			for ( int i = 0; i < item.length(); i++ ) {
				char c = item.charAt( i );
				result.append( c );
				if ( c == '\"' ) 
					result.append('\"');
			}
			item = result.toString();
		}
		
		row.append(",\"" + item + '"');
return row;
}
	/**
	 * Returns null when every dataset table has a schema entry.
	 */
	public static StringBuffer unmappedTablesReport(ReportDocument schema, BoreholeDataset dataset)
	{
		StringBuffer results = null; int c = 0;
	
		// Check that all dataset tables match those in the schema
		// if not report them...
		for (Table t : (Collection<Table>) (Collection) dataset.getTableManager().getAllTables())
		{	BoreholeReports geoGroupEntity = null;
			
			if ((geoGroupEntity = schema.getEntry(t.getName())) != null ) continue;
			// Only report those tables that are not in the schema and in the dataset
			// to the user
			if (results == null) results = new StringBuffer
				("The following dataset tables were found, but they are not in\n" +
				 "the AGS standard currently used by Brackenmoor Survey (4.0.4):\n\n");
			// c counts names in the current block. The eighth name resets it to 1 after a blank
			// line, so each block holds seven names separated by " , ".
			if (++c == 8) {results.append("\n\n"); c = 1;}	
				if( c > 1)
					results.append(" , ");
				results.append(t.getName()); 
		}
		if (results != null)
			results.append("\n\nThese groups will not appear in the exported AGS file.\n");
	return results;	
	}
}
