/*
 * Offers a static load method that takes a file path and is declared to return a
 * TSurfRepresentation.
 */
package uk.ac.draviren.squirrel.api.io.filters;

public class TSurfFilter {
	
	public static TSurfRepresentation load(String filePath) {
		
		
		
		return null;
	}
}
