/*
 * Reads a text file of map shapes. A line whose first word is SHAPE, LINE, POLYGON or CONTOUR
 * starts a new MapShape, and each following line supplies whitespace-separated x and y values. A
 * shape is added to the result when the next header line or the end of the file is reached. With
 * latLong set, each pair is converted through CoordinateConverter.WGS84_to_BNG before being
 * stored.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

public class ShapeLoader {
	private String file;
	
	public ShapeLoader(String fileName) {
		file = fileName;
	}
	
	/**
	 * Returns an empty list, never null, when the file is missing or unreadable.
	 */
	public ArrayList<MapShape> loadShapes(boolean latLong) {
		System.out.println("loadShapes()");
		
		ArrayList<MapShape> shapes = new ArrayList<MapShape>();
		
		if(file != null && new File(file).exists()) {
			BufferedReader buffr = null;
			try {
				FileReader filer = new FileReader(file);
				buffr = new BufferedReader(filer);
				String line;
				MapShape currentShape = null;
				int lineNumber = 0;
			
				while((line = buffr.readLine()) != null) {
					lineNumber++;
					
					if(line.trim().length() > 0) {
						String[] values = line.split("\\s+");
					
						// A header line closes the previous shape, if there is one, before
						// starting the next.
						if(values[0].equalsIgnoreCase("SHAPE") || values[0].equalsIgnoreCase("LINE") || values[0].equalsIgnoreCase("POLYGON") || values[0].equalsIgnoreCase("CONTOUR")) {
							if(currentShape != null)
								shapes.add(currentShape);
						
							currentShape = new MapShape();
						}
						else {
							// Coordinate lines before the first header, or with fewer than two
							// values, are skipped.
							if(currentShape != null && values.length > 1) {
								double x = Double.parseDouble(values[0]), y = Double.parseDouble(values[1]);
							
								if(latLong) {
									// The second column is passed first, so the line "-1.5 52.0"
									// calls the converter with 52.0 and then -1.5.
									Coord c = CoordinateConverter.WGS84_to_BNG(y, x);
									currentShape.addCoord(c);
									System.out.println("Converted coord from lat long to " + c.getX() + ", " + c.getY());
								}
								else {
									currentShape.addCoord(new Coord(x, y));
								}
							}
						}
					}
				}
			
				if(currentShape != null)
					shapes.add(currentShape);
			
				buffr.close();
			
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			catch(NumberFormatException e) {
				e.printStackTrace();
			}
			finally {
				if(buffr != null) {
					try {
						buffr.close();
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return shapes;
	}
}
