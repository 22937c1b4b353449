/*
 * Reads a text well file line by line into a BoreholeDataset. A "GOCAD WELL" line starts a
 * borehole and adds it to the dataset at once. The NAME, WREF, PATH, MRKR and ZONE lines that
 * follow fill in that borehole until an END line. Matching state is kept in fields across lines:
 * the current borehole and log, whether the collar is set, and whether z values are depths.
 * Callers construct the loader, call load, and then take the result from getBoreholeDataset. Each
 * line is upper-cased and trimmed before matching, so stored names are upper case.
 */
package uk.ac.draviren.squirrel.api.io.gocad;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class BoreholeWellLoader {

	/**
	 * Only records the path and creates an empty dataset named after the file name; nothing is
	 * read until load() is called.
	 */
	public BoreholeWellLoader(String gocadFile) throws FileNotFoundException, IOException{
		this.gocadFile = gocadFile;
		bds = new BoreholeDataset();
		bds.setName(new File(gocadFile).getName());
		
	}
	
	public BoreholeDataset getBoreholeDataset(){
		return bds;
	}
		
	/**
	 * Lines before the first well header or after an END are ignored because no borehole is
	 * current. Any exception ends the read, is printed, and sets loadOK to false. Boreholes added
	 * before the failure stay in the dataset.
	 */
	public void load(){
		BufferedReader buffr = null;
		try{
			FileReader filer = new FileReader(gocadFile);
			buffr = new BufferedReader(filer);
			String currLine = "";
			while ((currLine = buffr.readLine()) != null){
				currLine = currLine.toUpperCase().trim();
				
				// Resets collarSet so the next PATH line gives this borehole's collar height.
				// depthReadings is not reset, so a ZPOSITIVE setting carries over to later wells.
				if (currLine.startsWith("GOCAD WELL")){
					collarSet = false;
					currentBorehole = new Borehole();
					this.bds.addBorehole(currentBorehole);
					if (currentLog != null)
						currentLog = null;
				}
				else if (currLine.trim().equals("END")){
					currentBorehole = null;
					currentLog = null;
				}
				else if (currLine.startsWith("NAME:")){
					// Only the first NAME line of a borehole counts. A name already used, compared
					// case-insensitively, gets a numeric suffix: a second "NAME:BH1" becomes
					// "BH1_1" and a third "BH1_2". A bare "NAME:" line has no second field, and
					// the resulting exception ends the whole load.
					if (currentBorehole != null && (currentBorehole.getName() == null || currentBorehole.getName().length() == 0)){
						String[] values = currLine.split(":");
						String boreholeName = values[1];
						int seq = 0;
						while (boreholeNameExists(boreholeName)){
							seq++;
							boreholeName = values[1] + "_" + seq;
						}
						currentBorehole.setName(boreholeName);
						System.out.println("WELL: " + currentBorehole.getName());
					}
				}
				else if (currLine.startsWith("WREF ")){
					if (currentBorehole != null){
						PointXY p = parseWREF(currLine);
						currentBorehole.setX(p.getX());
						currentBorehole.setY(p.getY());						
					}
				}
				else if (currLine.startsWith("PATH ")){
					if (currentBorehole != null){
						parsePath(currLine);
					}
				}
				else if (currLine.startsWith("MRKR ")){
					if (currentBorehole != null){
						// A MRKR line after ZONE lines of the same well starts a pick log of its
						// own, as a ZONE line after MRKR lines starts an interval log.
						if (!(currentLog instanceof PickBasedBoreholeLog)){
							currentLog = new PickBasedBoreholeLog();
							currentLog.setParentRecord(currentBorehole);
							currentLog.setName(currentBorehole.getName());
							currentBorehole.addLog(currentLog);
						}
						BoreholePick marker = parseMRKR(currLine);
						((PickBasedBoreholeLog)currentLog).addMarker(marker);
					}
				}
				else if (currLine.startsWith("ZONE ")){
					if (currentBorehole != null){
						if (!(currentLog instanceof IntervalBasedBoreholeLog)){
							currentLog = new IntervalBasedBoreholeLog();
							currentLog.setParentRecord(currentBorehole);
							currentLog.setName(currentBorehole.getName());
							currentBorehole.addLog(currentLog);
						}
						BoreholeInterval marker = parseZONE(currLine);
						((IntervalBasedBoreholeLog)currentLog).addMarker(marker);
					}
				}				
				else if (currLine.startsWith("ZPOSITIVE ")){
					if (currLine.contains("DEPTH")){
						depthReadings = true;
					}
					else if (currLine.contains("ELEVATION")){
						depthReadings = false;
					}
				}
			}
			buffr.close();
			filer.close();
		}catch(Exception e){
			loadOK = false;
			e.printStackTrace();
		}finally{
			if (buffr != null){
				try{
					buffr.close();
				}catch(IOException e){
				}
			}
		}		
		
	}	
	
	/**
	 * Fields 1 and 2 after whitespace splitting are x and y; "WREF 100 200 0" gives (100, 200).
	 */
	private PointXY parseWREF(String line){
		String[] values = line.split("\\s+");
		double x = Double.parseDouble(values[1]);
		double y = Double.parseDouble(values[2]);
		return new Coord(x,y);
	}
	
	/**
	 * Field 1 is the marker name and field 3 the depth; field 2 is skipped. With depth readings,
	 * "MRKR TOP 0 35.5" gives a depth of -35.5. The name is stored under the current default
	 * marker name, so setDefaultMarkerName must be called before load to take effect.
	 */
	private BoreholePick parseMRKR(String line){
		String[] values = line.split("\\s+");
		String name = values[1];
		double depth = Double.parseDouble(values[3]);
		if (depthReadings)
			depth = depth * -1d;
		BoreholePick bp = new BoreholePick();
		bp.setDepth(depth);
		AuxiliaryAttribute markerCode = new AuxiliaryAttribute(getDefaultMarkerName(), name);
		bp.getAuxiliaryAttributes().setAuxiliaryAttribute(markerCode);
		return bp;
	}
	
	/**
	 * Fields 1 to 3 are the name, top and base. The attribute's description is set to the key
	 * name.
	 */
	private BoreholeInterval parseZONE(String line){
		String[] values = line.split("\\s+");
		String name = values[1];
		double top = Double.parseDouble(values[2]);
		double base = Double.parseDouble(values[3]);
		BoreholeInterval bi = new BoreholeInterval();
		bi.setTop(top);
		bi.setBase(base);
		AuxiliaryAttribute markerCode = new AuxiliaryAttribute(getDefaultMarkerName(), name);
		markerCode.setDescription(getDefaultMarkerName());
		bi.getAuxiliaryAttributes().setAuxiliaryAttribute(markerCode);
		return bi;
	}

	/**
	 * Field 2 is z; fields 3 and 4 are offsets from the WREF position. The first PATH line of a
	 * borehole only sets the collar height and adds no vertex. After "WREF 100 200", a later "PATH
	 * 0 -10 5 -3" adds the vertex (105, 197, -10), and with depth readings z becomes 10.
	 */
	private void parsePath(String line){
		if (currentBorehole != null && line != null){
			String[] values = line.split("\\s+");
			double z = Double.parseDouble(values[2]);
			double dX = Double.parseDouble(values[3]);
			double dY = Double.parseDouble(values[4]);
			if (depthReadings)
				z = z * -1d;
			if (!collarSet){
				currentBorehole.setCollarHeight(z);
				collarSet = true;
			}
			else{
				Vertex3d v = new Vertex3d(currentBorehole.getX() + dX, currentBorehole.getY() + dY, z);
				currentBorehole.getGeometry().addVertex(v);
			}
		}
	}	
	
	public String getDefaultMarkerName() {
		return defaultMarkerName;
	}

	public void setDefaultMarkerName(String defaultMarkerName) {
		this.defaultMarkerName = defaultMarkerName;
	}

	/**
	 * Compares names case-insensitively and skips boreholes with no name, which includes the one
	 * just created.
	 */
	private boolean boreholeNameExists(String name){
		Iterator<Borehole> i = bds.getBoreholes().iterator();
		while(i.hasNext()){
			Borehole eachBH = i.next();
			if (eachBH.getName() != null && eachBH.getName().equalsIgnoreCase(name))
				return true;
		}
		return false; 		
	}	
	
	/**
	 * Key under which MRKR and ZONE names are stored as auxiliary attributes.
	 */
	private String defaultMarkerName = "MARKER_NAME";
	
	private String gocadFile = "";
	
	private boolean loadOK = false;

	private Hashtable<Integer, AtomicElement> atomicElements = new Hashtable<Integer, AtomicElement>();

	private Borehole currentBorehole = null;

	private BoreholeLog currentLog = null;
	
	private int boreholeCount = 0;
	
	private BoreholeDataset bds;

	/**
	 * False until the first PATH line of the current borehole has set its collar height.
	 */
	private boolean collarSet = false;

	/**
	 * Set by a ZPOSITIVE line; when true, PATH z and MRKR depth values are negated.
	 */
	private boolean depthReadings = false;
	
}
