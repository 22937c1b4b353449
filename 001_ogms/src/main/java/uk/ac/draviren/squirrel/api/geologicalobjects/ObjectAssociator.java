/*
 * Static helpers that link geological objects. One groups croplines into CroplineGroup objects
 * keyed by rock code; the other walks each cross-section's map-line vertices and stores matching
 * boreholes from a pool at those vertex positions, reporting how many links it made.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class ObjectAssociator 
{
	public static List<CroplineGroup> groupCroplinesByRockCode(List<Cropline> croplines){
		
		// Stays null when no croplines are given, so callers receive null rather than an empty
		// list.
		ArrayList<CroplineGroup> groupsList = null;
		
		// Keys match exactly, so codes differing only in case form separate groups, and because a
		// Hashtable rejects null keys every cropline needs a rock code. Given codes A, B, A, two
		// groups result, with A holding two croplines; groups come back in the table's iteration
		// order, not input order.
		Hashtable<String,CroplineGroup> groups = new Hashtable<String, CroplineGroup>();
		
		if(croplines != null && croplines.size() > 0){
			for(Cropline cl : croplines){
				
				String clRockCode = cl.getRockCode();
				
				//look for the relevant group in our hashtable
				if(!groups.containsKey(cl.getRockCode())){
					//create a new group and add it
					CroplineGroup newGroup = new CroplineGroup(clRockCode);
					groups.put(clRockCode, newGroup);
				}
				
				//look for the relevant group
				CroplineGroup relevantGroup = groups.get(clRockCode);
				
				//add the cropline to the relevant group
				relevantGroup.addCropline(cl);				
			}
		}
		
		if(groups.size() > 0){
			groupsList = new ArrayList<CroplineGroup>();
			
			for(CroplineGroup eachGroup : groups.values()){
				groupsList.add(eachGroup);
			}
			
			return groupsList;
		}
		else
		{
			return groupsList;
		}
	}
	
	public static int associateBoreholesWithCrossSections(List<CrossSection> sections, List<Borehole> boreholes, List<String> additionalIdentifiers){
		
		if(sections!=null && boreholes!=null){
			
			int numAssociationsMade = 0;
			
			System.out.println("Matching boreholes to cross-sections");
			
			for(CrossSection cs : sections){
				System.out.println("Looking for boreholes matching section " + cs.getName() + ", have a pool of " + boreholes.size() );
				MapLine mapLine = cs.getMapLine();
				List<PointXY> mapCoords = mapLine.getCoordinates();
				Iterator<PointXY> mapCoordsIt = mapCoords.iterator();
				
				// Starts at -1 and is raised before each vertex is read, so i is that vertex's
				// index in the map line.
				int i = -1;
				
				while(mapCoordsIt.hasNext()){
					i++;
					PointXY pt = mapCoordsIt.next();
					
					if(pt instanceof Borehole){
						Borehole ptBh = (Borehole)pt;
						for(Borehole bh:boreholes){
							// Pool boreholes are tried in order, each first by location ID
							// ignoring case, where a vertex ID of -1 never matches, then by
							// position within 0.01 in both x and y; the first one passing either
							// test is stored at the vertex and the search for that vertex stops.
							// So a borehole 0.005 and 0.01 off is taken even if a later pool entry
							// shares the ID.
							if(ptBh.getLocationID().equalsIgnoreCase(bh.getLocationID()) && !ptBh.getLocationID().equalsIgnoreCase("-1")){
								//store borehole at vertex index in section
								cs.setObjectAtMapPosition(bh, i);
								numAssociationsMade++;																				
								break;
							}
							else{
								double deltaX = Math.abs(ptBh.getX() - bh.getX());
								double deltaY = Math.abs(ptBh.getY() - bh.getY());
								double tolerance = 0.01;
								if(deltaX <= tolerance && deltaY <= tolerance){
									cs.setObjectAtMapPosition(bh, i);
									numAssociationsMade++;																						
									break;
								}
							}
						}
					}					
				}				
			}
			return numAssociationsMade;
		}
		else
		{
			return 0;
		}
	}
	

}
