package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Class to handle simple text-based loading of sections.
 */

public class LineOfSectionLoader {

	/** actual section and map line file to be read, if exists. */
	private String file;
	
	/** 
	 * Construct a new instance with a reference to a file (can be null).
	 * @param fileName name of tsv file to read for the section line data 
	 */
	public LineOfSectionLoader(String fileName){
		file = fileName;
	}
	
	/**
	 * Exhaustive open loop to read all the lines in the file and store in the sections. Currently simple - each
	 * line holds the section name, x, y and an optional borehole id.
	 * @return the sections read from the file
	 */
	public ArrayList<CrossSection> loadSections(){
		ArrayList<CrossSection> sections = new ArrayList<CrossSection>();
		
		// A null or missing file yields an empty list.
		if (file != null){
			File f = new File(file);
			if (f.exists()){
				BufferedReader buffr = null;
				try {
					FileReader filer = new FileReader(file);
					buffr = new BufferedReader(filer);
					String line = null;
					String currentSectionName = null;
					CrossSection currentSection = null;
	
					// Consecutive lines with the same name, ignoring case, build one section. If
					// the name reappears after another section, it starts a new, separate section.
					while ((line = buffr.readLine()) != null) {
						String[] values = line.split("\t");
						// Lines with fewer than three fields are skipped.
						if (values.length > 2){
							String name = values[0];
							double x = Double.parseDouble(values[1]);
							double y = Double.parseDouble(values[2]);
							long bhid = -1;
							// A borehole id is read only when the line has exactly four fields.
							// With more fields the id is ignored.
							if (values.length == 4){
								bhid = Long.parseLong(values[3]);
							}
							if (currentSectionName == null || !currentSectionName.equalsIgnoreCase(name)){
								// it is a name that we do not know
								if (currentSection != null){
									// if we have just come off a section that we happened to have been reading, then we need it on the saved list.
									sections.add(currentSection);
								}
								// we now deal with the new section if and when we come to it.
								currentSection = new CrossSection();
								currentSectionName = name;
								currentSection.setName(name);								
							}
							PointXY position;
							// -1 means no id, giving a plain Coord. An id of 0 still makes a
							// Borehole.
							if (bhid > -1){
								position = new Borehole(x, y, bhid);
							}else{
								position = new Coord(x, y);
							}
							currentSection.getMapLine().addPosition(position);
						}
					}
					// Sections are saved only when the name changes, so the last one must be added
					// after the loop.
					if (currentSection != null){
						sections.add(currentSection);
					}
					buffr.close();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (buffr != null){
						try {
							buffr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return sections;
	}
	
}
