/*
 * Reads a text file in which each line holds three whitespace-separated numbers (w, z, value) and
 * turns each such line into a WZRasterCell. The cells are gathered into a RasterTransect named
 * after the file. Lines with any other field count are skipped silently. Lines with three fields
 * that fail to parse are reported by line number and skipped.
 */
package uk.ac.draviren.squirrel.api.io.geophysical;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;

public class RasterTransectImporter {

	public static RasterTransect doImport(String filePath,boolean relativeDepth)throws IOException{
		
		//sanity check.
		if(filePath==null || !new File(filePath).exists()) return null;
		
		List<WZRasterCell> allCells=new ArrayList<WZRasterCell>();
		
		FileReader filer = new FileReader(filePath);
	    BufferedReader buffr = new BufferedReader(filer);
	    int lineCount=0;
	    
	    String line;
		while( (line = buffr.readLine()) != null){
			lineCount++;
			String values[]=line.split("\\s+");
			// A line with leading whitespace gives an empty first token from split, so it has four
			// fields and is skipped; for example "  1 2 3".
			if(values.length==3){
				String wStr=values[0].trim();
				String zStr=values[1].trim();
				String valueStr=values[2].trim();
				try{

					double w=Double.parseDouble(wStr);
					double z=Double.parseDouble(zStr);
					double value=Double.parseDouble(valueStr);
					WZRasterCell cell=new WZRasterCell(w,z,value);
					allCells.add(cell);
				}
				catch(NumberFormatException nfe){
					System.err.println("Number conversion problem at line "+lineCount);
				}
			}
		}
				
		buffr.close();
		filer.close();
		System.out.println("Imported "+allCells.size()+" cells");
		RasterTransect rt=new RasterTransect();
		for(WZRasterCell cell:allCells){
			rt.addCell(cell);
		}
		rt.setName(new File(filePath).getName());
		// The metadata is refreshed only after all cells, the name and the depth flag are set, so
		// it reflects the final contents.
		if(relativeDepth) rt.setRelativeDepth(1);
		rt.updateMetadata();
		
		return rt;
	}
}
