package com.solmerix.core.ags;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.borehole.LogSvgRenderer;
import com.solmerix.core.borehole.ReportDocument;
import com.solmerix.core.report.symbols.PatternLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * All state is static, so each loadTemplates call adds to schemas and the registries, and schemas
 * loaded earlier stay alongside new ones.
 */
public final class TemplateLoader 
{
	// String representing the configuration file directory
	private static String templateDir = ".//templates";
	
	// String representing the name of the AGS schema
	private static String schemaConfigFile = "AGSSchemaConfig_4.0.4.csv";

	// String representing the name of the AGS abbreviations list
	private static String abbrConfigFile = "AGSABBRConfig.csv";

	// String representing the name of the AGS types list
	private static String typeConfigFile = "AGSTYPEConfig.csv";

	// String representing the name of the AGS units list
	private static String unitConfigFile = "AGSUNITConfig.csv";
	
	// A list of the loaded ReportDocument schemas
	private static List schemas = new ArrayList();
	
	// A Table which stores the AGS abbreviations loaded from the ABBR configuration file
	private static Table abbreviations;

	/**
	 * Locate and load the AGS configuration files (CSV files) found in the template directory:
	 * the schema file <code>AGSSchemaConfig_n.csv</code> and the files containing
	 * <code>abbreviations</code>, <code>types</code> and <code>units</code>.
	 */
	public static void loadTemplates() throws IOException
	{
		File f;
		String fileNames[];
		List<String> toProcess = new ArrayList<>();
		
		try
		{
			// Open the template directory to check for the required AGS CSV files
			f = new File(templateDir);
			
			// A missing path or a non-directory queues no schema file, so it ends in the
			// IOException below.
			if (f.exists() && f.isDirectory())
			{
				fileNames = f.list();
				// Names match ignoring case. Abbreviations, types and units load in listing order
				// as they are met. The schema file is only queued here and is loaded after the
				// loop.
				for (String fn: fileNames)
				{
					// Locate a known set of configuration files 
					if (fn.equalsIgnoreCase(schemaConfigFile))  toProcess.add(fn);
					
					else if (fn.equalsIgnoreCase(abbrConfigFile))
						loadAbbreviations(fn);
					else if (fn.equalsIgnoreCase(typeConfigFile))
						loadTypes(fn);
					else if (fn.equalsIgnoreCase(unitConfigFile))
						loadUnits(fn);
				}
			}

			// Check a schema file was identified
			if (toProcess.size() == 0)
				throw new IOException();

			// Load each schema template file found
			for (String ttp: toProcess)
			{
				System.out.println(ttp);
				loadSchema(ttp);
			}
		}
		catch (IOException ioe)
		{
			// sneakyThrow never returns. It rethrows the original IOException unchanged although
			// loadTemplates declares no checked exception, so callers must catch Exception to
			// handle it.
			throw sneakyThrow(ioe);
		}
		catch (IllegalArgumentException iae)
		{
		  // IllegalArgumentException from a malformed types or units line, or from a schema id
		  // mismatch, passes through unchanged.
		  throw iae;
		}
	}
	
	/**
	 * Load the AGS abbreviations file into a table with the ABBR column headings.
	 * The table is only kept if it contains rows.
	 * @param fn
	 */
	private static void loadAbbreviations(String fn)
	{
		File abbrFile;
		
		try
		{
			abbrFile = new File(templateDir + "//" +fn);
			
			if (abbrFile.exists())
			{
				HashMap<Integer, String> columnHeaders = null;

				// Create a table instance for storing the contents of the abbreviations file
				Table abbrTable = Table.newInstance("ABBR");
				
				// Create a hashmap to store the value of column headings
				columnHeaders = new HashMap<>();
				
				// Add the column headings

				columnHeaders.put(0, "ABBR_HDNG");
				columnHeaders.put(1, "ABBR_CODE");
				columnHeaders.put(2, "ABBR_DESC");
				columnHeaders.put(3, "ABBR_LIST");
				columnHeaders.put(4, "ABBR_REM");
				columnHeaders.put(5, "FILE_FSET");
			   
				
				if (columnHeaders.size() > 0)
				{
			       // Create the table columns from the column headings
					for (int c = 0; c < columnHeaders.size(); c++)
						abbrTable.addColumn(columnHeaders.get(c));
				}

				  	// Only a table with at least one row replaces the static field. An empty file
				  	// leaves the earlier table, or null, in place.
				  	FileReader fr = new FileReader(abbrFile);
					BufferedReader reader = new BufferedReader(fr);
					String textLine = null;
					Row row;
					List<String> dataLine;
					
					// splitCsvLine always returns at least one value, so every line becomes a row.
					// A blank line gives a row with an empty ABBR_HDNG.
					while ((textLine = reader.readLine()) != null)
					{
						// Split each textLine of the file, for the required number of
						// columns and add the data as rows in a table
						if ((dataLine = splitCsvLine(textLine)).size() > 0)
						{	// Create a new row and set the values from the csv line
							row = Row.newInstance();
							int index = 0;
							for (String value : dataLine)
							{
								// Values map to headings by position. A seventh or later value
								// finds no heading, and get returns null for it.
								row.setValue(columnHeaders.get(index), value);
								index++;
							}
							abbrTable.addRow(row);
						}
					}
					
					// Assign table to the static field then close access to file
					if (! abbrTable.isTableEmpty())
						abbreviations = abbrTable;
					
					reader.close();
					fr.close();
				}
			
			else throw new IOException();	
		}
		catch (IOException ioe)
		{
			throw sneakyThrow(ioe);
		} 
	}	

	/**
	 * Populate the SchemaRegistry with a list of pre-defined AGS 'types' in CSV format
	 * @param fn (Filename of the CSV list of type aliases and assocaited descriptions)
	 * @throws IOException
	 */
	private static void loadTypes(String fn) throws IOException
	{
		File typeConfigFile;
		
		typeConfigFile = new File(templateDir + "//" +fn);
		
		if (typeConfigFile.exists())
		{
			   PatternLibrary patternLib = null;
			   FileReader fr = new FileReader(typeConfigFile);
			   BufferedReader reader = new BufferedReader(fr);
			   String line = null;
			   List<String> dataLine;
			   
			   try
			   {
			   while ((line = reader.readLine()) != null)
				{
				// Each line must split into exactly three values, or the load stops with
				// IllegalArgumentException. A blank line splits into one value and also fails.
				// Only the first two values are stored.
				if ((dataLine = splitCsvLine(line)).size() == 3)
				{ // Create a new type entry for each line in the configuration file
					patternLib = new PatternLibrary();
					
					String typeId = dataLine.get(0);
					String typeVal = dataLine.get(1);
					
					patternLib.setSymbolName(typeId);
					patternLib.setDescription(typeVal);
					
					// Add the new entry to the SchemaRegistry
					SchemaRegistry.register(typeId, patternLib);
				}
				else throw new IllegalArgumentException();
			}
			   }
			   finally
			   {
			reader.close();
			fr.close();
			   }
		}
		else throw new IOException();	
	}	
	
	/**
	 * Populate the GroupRegistry with a list of pre-defined AGS 'units' in CSV format
	 * @param fn (Filename of the CSV list of AGS units aliases and assocaited descriptions)
	 * @throws IOException
	 */
	private static void loadUnits(String fn) throws IOException
	{
		File unitConfig;
		
		unitConfig = new File(templateDir + "//" +fn);
		
		if (unitConfig.exists())
		{
			LicenceStatus schema = null;
			FileReader fr = new FileReader(unitConfig);
			BufferedReader reader = new BufferedReader(fr);
			String line = null;
			List<String> dataLine;

			try
			{
			while ((line = reader.readLine()) != null)
			{
				// Each line needs exactly four values, or IllegalArgumentException is thrown,
				// blank lines included. The fourth value is never read, and the first is both the
				// licence key and the GroupRegistry key.
				if ((dataLine = splitCsvLine(line)).size() == 4)
				{ // Create a new unit entry for each line in the configuration file
					schema = new LicenceStatus();
					
					String whatLicence = dataLine.get(0);	
					String whatType = dataLine.get(1);
					String whatOwner = dataLine.get(2);
				
					schema.setLicenceKey(whatLicence);
					schema.setLicenceType(whatType);
					schema.setLicenceOwner(whatOwner);

					// Add the new entry to the GroupRegistry
					GroupRegistry.register(whatLicence, schema);
				}
				else throw new IllegalArgumentException();
			}
			}
			finally
			{
			reader.close();
			fr.close();
			}
		}
		else throw new IOException();	
	}	
	/**
	 * Load a schema template file. The schema is built from the AGSSCHEMA row, the groups
	 * from the AGSGROUP rows and the headings from the AGSHEADING rows. The schema id in the
	 * AGSSCHEMA row must match the part of the file name between '_' and '.csv'.
	 * 
	 * @param whatTemplate
	 * @throws IOException
	 */
	private static void loadSchema(String whatTemplate) throws IOException
	{
		File templFile;
		
		templFile = new File(templateDir + "//"+whatTemplate);
	
		if (templFile.exists())
		{
			ReportDocument schema = null;
			List<String> dataLine = null;
			
			// The id is the text between the first '_' and the first ".csv", e.g.
			// "AGSSchemaConfig_4.0.4.csv" gives "4.0.4". The file was matched ignoring case, so
			// ".csv" is also located ignoring case.
			String schemaId = whatTemplate.substring(whatTemplate.indexOf("_")+1, whatTemplate.toLowerCase().indexOf(".csv"));
			
			FileReader fr = new FileReader(templFile);
			BufferedReader reader = new BufferedReader(fr);
			String textLine = null;
			
			try
			{
			// Rows are recognised by a leading double quote and keyword after trimming, and every
			// other line is ignored. AGSSCHEMA must come before group and heading rows, because
			// those are dropped while schema is null.
			while ((textLine = reader.readLine()) != null)
			{
				// Schema header rows must start with an AGSSCHEMA
				if (textLine.trim().startsWith("\"AGSSCHEMA"))
				{
					// Split the textLine of the Schema template file
					if ((dataLine = splitCsvLine(textLine)).size() > 0)
					{ // Process the values in the textLine
						
						List<String> namedDataSource = null;
						int index = 0;
						for (String value : dataLine)
						{
							// Index 0 is the keyword. Index 1 must equal the file's schema id
							// ignoring case, or IllegalArgumentException is thrown. Index 2
							// onwards become the section names.
							switch(index)
							{
								case 1:	if (value.equalsIgnoreCase(schemaId))
									{	schema = new ReportDocument();
										// The title keeps the spelling from the file, and
										// findSchema compares against it ignoring case.
										schema.setTitle(value);
									} 
									else throw new IllegalArgumentException();
								    break;
								case 2: // Start the list of named data sources
									 namedDataSource = new ArrayList<>();
									 namedDataSource.add(value);
	 								break;
								default:
									if (namedDataSource != null)
										namedDataSource.add(value);
									break;
							}
							index++;
						}
						// A row with only the keyword and id leaves the sections unset.
						if (namedDataSource != null && schema != null)
							schema.setSections(namedDataSource);
					}
				}
				// Group header rows must start with an AGSGROUP
				else if (textLine.trim().startsWith("\"AGSGROUP"))
				{
					
					try
					{
						// Split the line of the group file
						if ((dataLine = splitCsvLine(textLine)).size() > 0)
						{ // Process the values in the textLine
							// Create a new instance of a group
							int index = 0;
							BoreholeReports group = null;
							for (String value : dataLine)
							{
								switch(index)
								{
									// Index 1 names the group and 2 is its description. Index 3
									// sets a parent table only when non-empty. Index 4 onwards are
									// column names in order.
									case 0 : break;
									case 1 : group = new BoreholeReports(value); break;
									case 2 : if (group != null) 
											 {	group.setDescription(value); }
											 break;
									case 3 : if (group != null && value != null && value.length() > 0)
											 {	group.setParentTableName(value); }
											 break;
									default: group.addColumnName(value); 
									break;
								}
								index++;
							}
							if (schema != null)
								schema.addEntry(group);
						}
					} catch (IllegalArgumentException iae)
					{
						throw new IllegalArgumentException();
					}
				}
				// Heading header rows must start with an AGSHEADING
				else if (textLine.trim().startsWith("\"AGSHEADING"))
				{
					try
					{
						if ((dataLine = splitCsvLine(textLine)).size() > 0)
						{ // Process the values in the Headings textLine
							int index = 0;
							LogSvgRenderer section = null;
							for (String value : dataLine)
							{
								switch(index)
								{
								case 1 : section = new LogSvgRenderer(value); break;
								case 2 : if (section != null) section.setCode(value); break;
								case 3 : if (section != null) section.setDescription(value); break;
								// Index 3 goes to setDescription and index 4 to setUnit. The
								// exporter writes getDescription on the UNIT row and uses getUnit,
								// e.g. 2DP, as the type for the TYPE row and value formatting.
								// Values past index 4 are ignored.
								case 4 : if (section != null) section.setUnit(value); break;
								}
								index++;
							}
							// A row holding only the keyword reaches here with section still null.
							if (schema != null)
								schema.addSection(section);
						}
					} catch (IllegalArgumentException iae)
					{
						throw new IllegalArgumentException();
					}
				}
			}
			}
			finally
			{
			// Close the file access
			reader.close();
			fr.close();
			}
			// Add the new valid schema to the list of valid schemas
			if (schema != null)
				schemas.add(schema); 
		}
		else throw new IOException();	
	}
	
	
	/** Identify whether a passed in schema is present in the loaded list of valid AGS templates
	 * 
	 * @param schemaName (String)
	 * @return schema (if a match found) else null
	 */
	public static ReportDocument findSchema(String schemaName)
	{
		// The first title matching ignoring case wins. Null is returned when nothing is loaded or
		// nothing matches.
		if (schemas.size() > 0)
		{
			Iterator iter = schemas.iterator();
			while (iter.hasNext())
			{
				ReportDocument schema = (ReportDocument) iter.next();
				
				// Perform a case in-sensitive check to see if the schema
				// name exists in the list of valid pre-loaded templates
				if (schema.getTitle().equalsIgnoreCase(schemaName))
					return schema;
			}
		}
	return null;	
	}
	/**
	 * Method to parse comma separated values which takes account of commas inside
	 * enclosed string values.
	 * @param line
	 * @return values (List)
	 */
	private static List<String> splitCsvLine(String line) 
	{
	    // Double quotes only toggle the quoted state and are dropped, so a doubled quote yields no
	    // quote character. The line "a,b", c gives a,b and c. Each value is trimmed, spaces inside
	    // quotes included. An empty line gives one empty value, and a trailing comma adds an empty
	    // last value.
	    List<String> result = new ArrayList<>();

	    boolean inQuotes = false; 
	    StringBuilder currentValue = new StringBuilder();	
	    for (char ch : line.toCharArray()) 
	    {
	        if (ch == '\"') 
	            inQuotes = !inQuotes; // toggle state
	        else 
	        {
	        	if (ch == ',' && !inQuotes) 
	        	{
	                result.add(currentValue.toString().trim());
	                currentValue.setLength(0); //reset StringBuilder
	            } 
	        	else 
	        	{
	                currentValue.append(ch);
	            }
	        }
	    }
	    result.add(currentValue.toString().trim());

	    return result;
	}	
	
	/**
	 * Obtain a list of valid AGS abbreviations 
	 * @return abbreviations (Table) from the abbreviations configuration file
	 */
	public static Table getAbbreviations()
	{
		// Null until an abbreviations file with at least one row has been loaded.
		return abbreviations;
	}
	/**
	 * Set the Directory containing the required AGS schema templates
	 * @param whatDir
	 */
	public static void setTemplateDir(String whatDir)
	{
		// Only later loads read from the new directory, and entries loaded earlier stay. Paths are
		// built as directory + "//" + file name.
		templateDir = whatDir;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original exception is thrown as is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
