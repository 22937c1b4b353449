package uk.ac.draviren.squirrel.api.io.gsi3d;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;

/**
 * 
 * A class that exports {@link ogms.api.stratigraphy.StratColumn}
 * in GVS text format. The GVS is a tab delimited format. The header
 * is a follows
 * name id Stratigraphy
 * where name is the name of the StratColumnNode, id is the sequence number,
 * and Stratigraphy is the valueType used in the file. 
 * 
 */
public class GVSExporter {

	private static final String tab = "\t";
	private static final String nl = System.getProperty("line.separator");
	
	/**
	 * Exports the StratCol in GVS format into file.
	 * @param fileOut - the file name
	 * @param stratCol - the stratigraphy column
	 * @return true if the export is successful. Otherwise false.
	 */
	public static boolean export (String fileOut, StratColumn stratCol) {
		// Returns false without touching the file system.
		if (fileOut == null || fileOut.isEmpty()) {
			return false; 
		}// if fileOut ==null
		if (stratCol == null) {
			return false; 
		}			
		// Exceptions are printed and reported as false, and a partly written file may remain.
		try {
			FileWriter filew = null;				
			BufferedWriter buffw = null;
			filew = new FileWriter(fileOut);
			try {
				buffw = new BufferedWriter(filew);					
				writeObjects(buffw, stratCol);				
				buffw.flush();
				buffw.close();				
			} finally {
				filew.close();
			}
			return true;
		} catch(Exception ex) {
			System.err.println((new StringBuilder()).append("Exception:").append(ex).toString());
		}// try
		return false;

	}// export

	/**
	 * Writes the nodes of a {@link StratColumn} in GVS format
	 * into a file buffer. 
	 * 
	 * @param buffw - the file buffer
	 * @param stratCol - the stratigraphy column
	 * @throws IOException if something goes wrong during the 
	 * writing operation. 
	 */
	private static void writeObjects (BufferedWriter buffw, StratColumn stratCol) throws IOException {
		if (buffw == null) {
			return;
		}// if buffer ==null
		// name id Stratigraphy 
		// the id is a sequence number counting up in steps of 5
		buffw.write("name"+tab+"id"+tab+"Stratigraphy");
		buffw.newLine();
		// Ids count up from 5 in steps of 5, so three nodes get 5, 10 and 15.
		int seqNum = 5;
		// The header is written before this check, so an empty column still yields a file
		// containing just the header line.
		if (stratCol == null || stratCol.getNodes() == null || stratCol.getNodes().size() <= 0) {
			return;
		}// if stratCol==null
		
		for (StratColumnNode scn : stratCol.getNodes()) {
			// The entity name fills both the name and Stratigraphy columns. nl is the
			// line.separator value, the same separator newLine writes for the header.
			buffw.write((new StringBuilder()).append(scn.getEntity().getName()).append(tab).append(seqNum).append(tab).append(scn.getEntity().getName()).append(nl).toString());
			seqNum = seqNum+5;
		}// for Object
	}// writeObjects
}// GVSExporter
