package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.api.stratigraphy.StratEntity;

/**
 * This class handles flat text files with hierarchical stratigraphic information in tsv format.
 */
public class HierarchicalStratColumnFromSpreadsheetHandler {
	/** reference to the file on the local filesystem containing the stuff we're loading. */
	private String filePath = null;	
	
	/**
	 * create a new instance.
	 * @param filePath the reference to the spreadsheet on the local filesytem or LAN.
	 */
	public HierarchicalStratColumnFromSpreadsheetHandler(String filePath){
		this.filePath = filePath;
	}
	
	/** 
	 * reads the file and builds the strat column from it. 
	 * @return the actual strat column. 
	 */
	public StratColumn getStratColumn(){
		StratColumn sc = new StratColumn();
		// Keyed by the trimmed, upper-cased code, so each code becomes one node, and its first row
		// decides its parent. Later rows that repeat the code add nothing.
		Hashtable<String, String> uniqueCodes = new Hashtable<String, String>();
		if (this.filePath != null){
			BufferedReader buffr = null;
			try {
				FileReader filer = new FileReader(this.filePath);
				buffr = new BufferedReader(filer);
				String line = null;
				ArrayList<String[]> rows = new ArrayList<String[]>();
				while ((line = buffr.readLine()) != null){
					// Each row is one path down the hierarchy: the cell in column 0 is top level,
					// and each later cell sits under the cell to its left.
					String[] vals = line.split("\t");
					rows.add(vals);
					for (int i = 0; i < vals.length; i++){
						String code = vals[i].trim();
						// Upper-casing merges codes that differ only in case, so "abc" and "ABC"
						// give a single node.
						code = code.toUpperCase();
						
						if (!uniqueCodes.containsKey(code)){
							uniqueCodes.put(code, code);
							// create a node, add to column - set parent as previous entry in row.
							StratEntity se = new StratEntity(code);
							StratColumnNode scn = new StratColumnNode(se);
							if (i == 0) {
								System.out.println("TOP LEVEL " + scn.getName()); // this is top level
								sc.addNode(scn);
							}else{
								// assume home in the parent, which is the preceding element in the row.
								String parentCode = vals[i - 1].trim().toUpperCase();
								System.out.println("HOMING " + scn.getName() + " parent is " + parentCode);
								sc.insertNode(scn, parentCode);
							}
						}

						
						if (i == 0){ // ensure that the top level code does end up in the strat scheme!
							if (!uniqueCodes.containsKey(code)){
								StratEntity se = new StratEntity(code);
								StratColumnNode scn = new StratColumnNode(se);
								sc.addNode(scn);
							}							
						}else if (!uniqueCodes.containsKey(code)){ 
							StratEntity se = new StratEntity(code);
							StratColumnNode scn = new StratColumnNode(se);
						}						
						
					}
				}
				return sc;
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				if (buffr != null){
					try {
						buffr.close();
					}catch (IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		// Returns an empty column when no path was given. If reading fails, it returns the nodes
		// added before the failure.
		return sc;
	}
}
