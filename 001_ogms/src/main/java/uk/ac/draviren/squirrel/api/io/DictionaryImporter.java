package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;

/**
 * An importer of data dictionaries from columnar (whitespace-delimited) or 
 * comma-separated files where each line is in format "key,value" such as:
 * "APPARENT_GYPSUM_LIMIT,6.0"
 * The resulting data dictionary is NOT set to the current Dictionary
 */

public class DictionaryImporter {

	/**
	 * Creates a Dictionary from supplied file. The file should be delimited
	 * in some way, i.e the entries in each line should be separated by a
	 * token value.
	 * @param path The path to the file
	 * @param delimiter The delimiter used in the file
	 * @param includesQuoteMarks Whether the file includes quote marks (")
	 * @return The populated Dictionary (or null)
	 */
	public static Dictionary load(String path, String delimiter, boolean includesQuoteMarks) {

		// A null path returns null without touching the file system.
		if (path == null) { 
			return null; 
		}

		//create a file reader and load the file
		FileReader filer = null;
		try {
			filer = new FileReader(path);
			BufferedReader buffr = new BufferedReader(filer);
			//variable used to store the values/descriptions found in the file
			String line;
			//new empty dictionary
			Dictionary d = new Dictionary(new File(path).getName());
			//while there are lines to process
			while ((line = buffr.readLine()) != null) {
				//split by delimiter
				String[] values = line.split(delimiter);
				// String.split treats the delimiter as a regular expression, so "\\s+" suits
				// whitespace-delimited files. Lines with fewer than two fields are skipped, and
				// fields after the second are ignored.
				if (values.length > 1) {
					String s1 = values[0];
					String s2 = values[1];
					//if read values have quote marks ("), remove them
					if (includesQuoteMarks) {
						// Strips exactly the first and last character of each field without
						// checking they are quotes, e.g. "KEY" becomes KEY. A field shorter than
						// two characters throws StringIndexOutOfBoundsException, which is not
						// caught here.
						s1 = s1.substring(1, s1.length() - 1);
						s2 = s2.substring(1, s2.length() - 1);
					}
					//create a dictionary entry and add it to the Dictionary
					DictionaryEntry de = new DictionaryEntry(s1, s2);
					d.addEntry(de);
				}
			}	

			//close resources
			buffr.close();
			filer.close();

			return d;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (filer != null) {
				try {
					filer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after a read failure has been printed.
		return null;
	 }
}
