/*
 * Reads a tab-separated text file of contours. A line whose first field is LINE, POLYGON or
 * CONTOUR starts a new Contour, and each following line with two or more fields adds an x, y
 * point. A missing file gives an empty list, and a read or number error is printed and ends the
 * read early.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geometry.Coord;

public class ContourLoader {

	private String file;
	
	public ContourLoader(String fileName) {
		file = fileName;
	}
	
	public ArrayList<Contour> loadContours() {
		
		ArrayList<Contour> contours = new ArrayList<Contour>();
		
		if (file!=null && new File(file).exists()) {
			try	{
				
				FileReader filer = new FileReader(file);
				BufferedReader buffr = new BufferedReader(filer);
				try {
				String currentLine = "";
				Contour currentContour = null;
				int lineNumber = 0;
				while ( (currentLine=buffr.readLine())!=null) {
					lineNumber++;
					
					// Blank lines are skipped, and point lines before the first header are ignored
					// since no contour is open.
					if(currentLine.trim().length() < 1) continue;
					String values[] = currentLine.split("\t");
					
					if (values[0].equalsIgnoreCase("LINE") ||
							values[0].equalsIgnoreCase("POLYGON") ||
							values[0].equalsIgnoreCase("CONTOUR")) {
						if (currentContour!=null) 
							contours.add(currentContour);
						currentContour = new Contour();
					} else if (currentContour!=null && values.length>1) {
						// Non-numeric x, y or z ends the read, keeping the contours completed
						// before it.
						double x = Double.parseDouble(values[0]);
						double y = Double.parseDouble(values[1]);
						currentContour.addCoord(new Coord(x,y));
						// Only the first z value read sets the elevation; later z values are not
						// parsed.
						if (!currentContour.isElevationSet() && values.length>2) {
							double z = Double.parseDouble(values[2]);
							currentContour.setElevation(z);
						}
					}
				}
				//the last contour has no following header to close it
				if (currentContour!=null)
					contours.add(currentContour);
				} finally {
					buffr.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return contours;
	}
}
