/*
 * Reads a tab-separated text file line by line and turns each line into a BasicReference, with the
 * first column as description, the second as type and the third as path. The path is fixed at
 * construction, and load() reads the file again each time it is called.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;

/**
 * Load the references in a tab-separated file into 
 * a List of BasicReference objects.
 * 
 *
 */
public class ReferencesLoader {
	private String file = null;
	
	public ReferencesLoader(String filePath) {
		file = filePath;
	}
	
	/**
	 * Returns null when no path was given or the file does not exist, which callers can tell apart
	 * from an empty list for an empty file.
	 */
	public List<BasicReference> load() {
		if(file != null && new File(file).exists()) {
		
			List<BasicReference> data = new ArrayList<BasicReference>();
		
			try {
				FileReader filer = new FileReader(file);
				BufferedReader buffr = new BufferedReader(filer);
				String line;
			
				while((line = buffr.readLine()) != null) {
					String vals[] = line.split("\t");
					String typeStr = null, descVal = null, pathStr = null;
					
					// Columns are optional from the right, so a line with no tab gives a reference
					// with only a description, and a type or path is set only when its column
					// exists.
					if(vals.length > 0)
						descVal = vals[0];
					
					if(vals.length > 1)
						typeStr = vals[1];
					
					if(vals.length > 2)
						pathStr = vals[2];
					
					BasicReference ref = new BasicReference(null);
					
					ref.setDescription(descVal);
					
					// Types are stored upper-cased, so "book" and "Book" both become "BOOK".
					if(typeStr != null)
						ref.setType(typeStr.toUpperCase());
					
					if(pathStr != null)
						ref.setPath(pathStr);
					
					data.add(ref);
				}
			
				buffr.close();
			
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		
			System.out.println("Loaded " + data.size() + " references");
			return data;
		}
		else {
			return null;
		}
	}
}
