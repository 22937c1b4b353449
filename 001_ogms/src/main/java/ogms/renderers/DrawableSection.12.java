package ogms.renderers;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import ogms.context.SessionWorkspace;
import ogms.intersections.IntersectingSection;
import ogms.intersections.IntersectingSectionLine;
import ogms.uicomponents.SectionWindow;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Snapping of the active line's active node in one cross section window onto mapped faults, crop
 * arrows, intersecting sections and other lines. Tolerances come from pixelTolerance scaled by the
 * window's scaling.
 */
public class DrawableSection implements ClockWatcher{

	private CrossSection cs = null;

	private LineInSection intersectingLine = null;
	private LineInSection activeLine = null;
	private WZVertex activeNode = null;

	private int intersectingNodeIndex = 0; //if attempting to snap to an intersecting node, the index along the line
	private SectionWindow sectionWindow = null; // the section window which contains the scaling object
	private int pixelTolerance = 4; // tolerance for vertex snapping. To calculate w/z tolerances, this is multiplied by scaling object
	private boolean selfSnapped = false;  // flag to watch out for self-snapping	

	private ArrayList<IntersectingSection> intersectingSectionsList = null;
	
	/**
	 * Keyed by w position along the section. Lookups go through a tolerance window, not an exact
	 * key match.
	 */
	private HashMap<Double, MappedFault> detectedFaultPositions;
		
	
	private boolean isOutCropArrowSnap = false;     //is current outcrop arrow snapped
	private boolean isSubCropArrowSnap = false;     //is current subcrop arrow snapped
	
	/*
	 * Crossing line vars
	 */
	private List<LineInSection> crossingLines = null;
	
	/**
	 * checks if an active fault stick node is in proximaty to a mapped fault.
	 * @return true if mapped fault detected within the cutoff distanct, false if not.
	 */
	private boolean checkForMappedFaultSnaps(){
		//return immediately if the active line is not a fault stick line
		if(!(activeLine instanceof FaultStick))return false;

		//also return immediately if the fault stick is already snapped to a mapped fault anyway
		if(((FaultStick)activeLine).isSnappedToMappedFault())return false;
		
		System.out.println("I'm looking to snap this stick to a mapped fault, but is it already snapped to one? "+((FaultStick)activeLine).isSnappedToMappedFault());		
		
		//return immediately if it's not the first or last node in the fault stick anyway
		if(!(getActiveLine().isFirstNode(activeNode)) && !getActiveLine().isLastNode(activeNode))return false;
		else if(getActiveLine().isFirstNode(activeNode) && ((WZVertex)getActiveLine().getVertices().get(0)).getZ() > 
			((WZVertex)getActiveLine().getVertices().get(getActiveLine().getNumVertices()-1)).getZ()){
			//it's the first node, the fall is consistent with the general trend of Z of the line (i.e. it's about to get extended)
			//so we carry on...
		}
		else if(getActiveLine().isLastNode(activeNode) && ((WZVertex)getActiveLine().getVertices().get(getActiveLine().getNumVertices()-1)).getZ() > 
			((WZVertex)getActiveLine().getVertices().get(0)).getZ()){
			//it's the last node, and the rise is consistent with the general trend. we carry on...
		}
		else return false;
		
		
		Double wPos;
		double[] wzTolerance;		
		
		//if fault nodes list is instantiated
		if(detectedFaultPositions != null && detectedFaultPositions.size() > 0){
			//gets a list of the known mapped fault posisitons
			Iterator iterator = detectedFaultPositions.keySet().iterator();
			// HashMap iteration order is not defined, so if several mapped fault positions lie
			// within tolerance, which one is taken is arbitrary.
			while(iterator.hasNext()){
				wPos = (Double) iterator.next();	
				wzTolerance=sectionWindow.getScaling().calculateWZTolerance(pixelTolerance); 
				// Inclusive window around the active node. With node w = 120.0 and a w tolerance
				// of 0.5, positions from 119.5 to 120.5 match; the key is then used for an exact
				// lookup.
				if(wPos >= this.activeNode.getW()-wzTolerance[0] && wPos<= this.activeNode.getW()+wzTolerance[0]){
					//if the active node's w position is within tolerance of one of the mapped fault nodes
					
					//get the parent mapped fault
					MappedFault mf = (MappedFault) this.detectedFaultPositions.get(wPos);
					FaultStick fs = (FaultStick)activeLine;
					fs.setParentFault(mf);
					mf.associateFaultStick(fs);
						
					//add the fault stick to the session tree
					SessionWorkspace.addToTree((FaultStick) activeLine, mf);
					if(((FaultStick)activeLine).getParentFault() != null){
						// A mapped fault named "NULL" is treated as unnamed. The stick's name is
						// offered to it only if the stick has a name; otherwise the stick takes
						// the fault's name.
						if(((FaultStick)activeLine).getParentFault().getName().equals("NULL") && ((FaultStick)activeLine).getGeoObjectIdentifier().getName()!= null){
							int answer = JOptionPane.showConfirmDialog(null, "Parent mapped fault has no name.  Do you want to give it the same name as this fault stick?", "Re-name Mapped Fault", JOptionPane.YES_NO_OPTION);
							if(answer==JOptionPane.YES_OPTION){
								((FaultStick)activeLine).getParentFault().setName(((FaultStick)activeLine).getGeoObjectIdentifier().getName());
								SessionWorkspace.refreshTreePane();
							}
						}else if(!((FaultStick)activeLine).getParentFault().getName().equals("NULL")){
							JOptionPane.showMessageDialog(null, "The fault stick will inherit the name of the mapped fault", "Naming Fault", JOptionPane.INFORMATION_MESSAGE);
							((FaultStick)activeLine).getGeoObjectIdentifier().setName(((FaultStick)activeLine).getParentFault().getName());
						}
					}					
					// The node is moved onto the mapped fault's w only after the association and
					// naming, then the line is released.
					this.activeNode.setW(wPos);

					deactivateLine(false);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * borehole snapping is not performed.
	 * @return always false.
	 */
	private boolean checkForBoreholeSnap(){	
		return false;
	}
	
	/**
	 * checks if there is a crop arrow with the same name as the active correlation line nearby.
	 * @return the snap position if conditions are met, null if not.
	 */
	private Point2D.Double checkCropArrowSnap(){
		
		//only the first and last node of the active line are tested
		if(this.getActiveNode() != null){			
			// Identity comparison: only the exact first or last vertex object of the active line
			// qualifies.
			if(this.getActiveNode() == this.getActiveLine().getFirstVertex() || this.getActiveNode() == this.getActiveLine().getLastVertex()){
				//pass
			}else return null;
		}else return null;

		List<String> markerValues = null;
		Point2D.Double snapPos = null;		
		
		//get the values of the marker attribute		
		if(sectionWindow.getAssocMarkerWindowProfileLayer()!=null){
		
			ProfileWindowLayer wl = sectionWindow.getAssocMarkerWindowProfileLayer();			
			String reqdAtt = wl.getAuxiliaryAttributes().getAttributeValue("MARKER_ATTRIBUTE_NAME");
			
			// "**ALL**" means every distinct value found on the section's markers for the
			// attribute, collected in first-seen order.
			if(wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES").getValue().equalsIgnoreCase("**ALL**")){
				
				markerValues = new ArrayList<String>();
				
				if(sectionWindow.getCrossSection().getMarkerCollection().hasMarkers()){
					List<CrossSectionMarker> markers = sectionWindow.getCrossSection().getMarkerCollection().getMarkersByAttributeName(reqdAtt);			
					if(markers!=null){
						for(CrossSectionMarker marker : markers){
							String newAtt = marker.getAttributeValue(reqdAtt);
							if(!markerValues.contains(newAtt)){
								markerValues.add(newAtt);
							}
						}
					}
				}
			}else{
				//get the list of applicable annotation values from the window layer
				markerValues = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES").getValuesFromStringAsList();
			}
			
			//if there is a list of marker values
			if(markerValues!= null && markerValues.size()>0){
								
				//check each of the values
				for(String eachValue : markerValues){
	
					// Requires the active line to be a CorrelationLine; the cast fails for any
					// other line type.
					if(eachValue.equalsIgnoreCase(((CorrelationLine)this.getActiveLine()).getRockCode())){
					
						String rockCode = ((CorrelationLine)this.getActiveLine()).getGeologicalAttribution().getRockCode();									

						if(eachValue.equalsIgnoreCase(rockCode)){									
								
							// Stays -1.0 when no marker carries this value. If several markers
							// match, the last one wins, and its z attribute alone sets the subcrop
							// or outcrop flag.
							double wPos = -1.0;
							//if the w pos of the marker is within tolerance
							if(cs.getMarkerCollection()!=null && cs.getMarkerCollection().hasMarkers()){
								for(CrossSectionMarker marker : cs.getMarkerCollection().getMarkersByAttributeName(reqdAtt)){
									if(marker.getAttributeValue(reqdAtt).equals(eachValue)){
										wPos = marker.getWPos();											
										String zValue = marker.getAttributeValue("z");
										// Lowercase "z" is checked first, then "Z"; a marker with
										// either one counts as a subcrop arrow.
										if(zValue == null)zValue = marker.getAttributeValue("Z");
										if(zValue!=null){ //it's an subcrop arrow 
											isOutCropArrowSnap = false;
											isSubCropArrowSnap = true;
										}else{//it's a outcrop arrow
											isOutCropArrowSnap = true;
											isSubCropArrowSnap = false;
										}
									}
								}
							}
	
							//snap to the cropline marker
							if(this.getActiveNode().getW()>wPos-sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0] && 
								this.getActiveNode().getW()<wPos+sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]){
	
								//attach to the marker
								snapPos = new Point2D.Double(wPos,this.activeNode.getZ());
							}
						}					
					}
				}
			}
			
		}
		// Null unless the node lies strictly inside the w tolerance of a matching marker; the snap
		// keeps the node's own z.
		return snapPos;	
		
	}
		
	private double findSubcropZValue(WZCroplineArrowVertex eachWZAVertex){
		System.out.println("findSubcropZValue");
		
		// Double.MAX_VALUE means no qualifying line was found, and callers must check for it.
		// Otherwise the lowest z wins: candidates at -40 and -35 within tolerance give -40.
		Double updZPos = Double.MAX_VALUE;
		double wPos = eachWZAVertex.getW();
		
		Point2D.Double result = new Point2D.Double(-1,-1);
		
		//find line with same w on
		List<CorrelationLine> listCS = CrossSectionUtils.getCorrelationLinesAtWPos(cs, wPos);
		
		if(listCS!=null){
			
			double zTol;
			double deltaZ;
			Line2D.Double line1;
			
			for(CorrelationLine eachCL : listCS){
				WZVertex previousWZ = null;				
				int i = 1;//position in vertex list in cross section correlation line

				
				for(WZVertex eachWZ : eachCL.getVertices()){
					i++;//position in vertex list in cross section correlation line

					if(eachWZ.getW() == wPos){
						result = new Point2D.Double(eachWZ.getW(),eachWZ.getZ());
						break;
					}

					// The segment must strictly span wPos in either direction; a vertex exactly at
					// wPos is caught by the equality test above.
					if(previousWZ != null && ((previousWZ.getW()<wPos && eachWZ.getW()>wPos) || (previousWZ.getW()>wPos && eachWZ.getW()<wPos))){

						System.out.println("will change z value. original intersectingNodeIndex:"+intersectingNodeIndex);
						System.out.println("new intersectingNodeIndex:"+i);
						line1 = new Line2D.Double(new Point2D.Double(eachWZ.getW(),eachWZ.getZ()), 
								  new Point2D.Double(previousWZ.getW(),previousWZ.getZ()));
						//we need to create a new node on the same line at the same w pos as the active node
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(line1,wPos);

						System.out.println("result.y:"+result.y+" updZPos:"+updZPos);
						System.out.println("activenode z:"+activeNode.getZ());
						break;
					}
					previousWZ = eachWZ;
				}	
				// Only lines with a different rock code from the active line are candidates.
				if(!((CorrelationLine)this.activeLine).getRockCode().equalsIgnoreCase(eachCL.getRockCode())){
					zTol = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[1];
					deltaZ = Math.abs(this.activeNode.getZ()-result.y);
					
					System.out.println("zTol:"+zTol);
					System.out.println("deltaZ:"+deltaZ);
					
					// Strict comparison: a line exactly at the z tolerance is not taken.
					if(zTol>deltaZ){
						if(result.y<updZPos){
							updZPos = result.y;
							System.out.println("new z pos:"+updZPos);
						}
					}
				}

			}
		}
		
		return updZPos;
	}
	
	
	private double findFaultcropZValue(WZCroplineArrowVertex eachWZAVertex){
		
		Double updZPos = Double.MAX_VALUE;
		double wPos = eachWZAVertex.getW();
		
		Point2D.Double result = new Point2D.Double(-1,-1);
		
		//find line with same w on
		List<FaultStick> listFaults = CrossSectionUtils.getFaultSticksAtWPos(cs, wPos);
		
		if(listFaults!=null){
			
			double zTol;
			double deltaZ;
			Line2D.Double line1;
			
			for(FaultStick eachFault : listFaults){
				WZVertex previousWZ = null;				
				
				for(WZVertex eachWZ : eachFault.getVertices()){

					if(eachWZ.getW() == wPos){
						result = new Point2D.Double(eachWZ.getW(),eachWZ.getZ());
						break;
					}

					if(previousWZ != null && ((previousWZ.getW()<wPos && eachWZ.getW()>wPos) || (previousWZ.getW()>wPos && eachWZ.getW()<wPos))){

						line1 = new Line2D.Double(new Point2D.Double(eachWZ.getW(),eachWZ.getZ()), 
								  new Point2D.Double(previousWZ.getW(),previousWZ.getZ()));
						//we need to create a new node on the same line at the same w pos as the active node
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(line1,wPos);
						break;
					}
					previousWZ = eachWZ;
				}	
				
				// Unlike the subcrop case, every fault stick at this w is a candidate, with no
				// rock code filter.
				zTol = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[1];
				deltaZ = Math.abs(this.activeNode.getZ()-result.y);
				
				if(zTol>deltaZ){
					if(result.y<updZPos){
						updZPos = result.y;
					}
				}
			}
		}	
		return updZPos;
	}
	
	/**
	 * finds matching subdivision markers for vertext wzv occuring on correlation line lis
	 * @param wzv
	 * @param lis
	 * @return the matching cross section lines and vertices; empty if there are none.
	 */
	private List<CrossSectionLineAndVertex> detectMatchingSubdivisionMarkers(WZVertex wzv, CorrelationLine lis){
	
		List<CrossSectionLineAndVertex> matches = new ArrayList<CrossSectionLineAndVertex>();
		for(CorrelationLine eachLine : cs.getCorrelationLines()){
			WZVertex v1 = eachLine.getFirstVertex();
			WZVertex v2 = eachLine.getLastVertex();
			WZVertex wMatch = null;
			if(v1.getW() == wzv.getW()){
				wMatch = v1;
			}else if(v2.getW() == wzv.getW()){
				wMatch = v2;
			}
			
			// Only line endpoints with exactly the same w are considered, and the first vertex is
			// preferred when both ends match.
			if(wMatch != null && (wMatch.isSubdivisionMarker() || wMatch.isJoinedToCorrelationLine())){
				CrossSectionLineAndVertex matchObj = new CrossSectionLineAndVertex(cs,eachLine,wMatch);
				matches.add(matchObj);
			}					
		}
		return matches;			
	}
	
	/**
	 * checks if a snap event has occured between tuples of vertices on crossing correlation lines
	 * @param v1 vertex 1
	 * @param lis correlation line containing vertex 1
	 * @return the details of a crossing vertex and correlation line. if no snap event, null.
	 */
	public CrossSectionLineAndVertex detectCrossingSectionSnapVertex(WZVertex v1, CorrelationLine lis){
		
		if(v1 != null && v1.isSnappedToCrossingSection() && lis!=null){
		
			for(IntersectingSection eachIS : this.intersectingSectionsList){
				
				if(PointLineUtils.withinMillimetres(eachIS.getWPos(), v1.getW(), 1000.0, false)){
				
					for(IntersectingSectionLine iLine : eachIS.getIntersectingLines()){
					
						// Fault sticks are skipped; only correlation lines with the same rock
						// code, compared case-insensitively, can match.
						if(iLine.isFaultStick())continue;
					
						CorrelationLine cl = iLine.getIntersectingCorrelationLine();
					
						if(cl.getRockCode().equalsIgnoreCase(lis.getRockCode())){
						
							for(WZVertex thisVertex : cl.getVertices()){
							
								if(thisVertex.isSnappedToCrossingSection() && 
								PointLineUtils.withinMillimetres(thisVertex.getW(), eachIS.getWIntPos(), 1000.0, false)  && 
								PointLineUtils.withinMillimetres(thisVertex.getZ(), v1.getZ(), 100.0, true)){
									// The first vertex meeting all three conditions is returned;
									// the search stops there.
									return new CrossSectionLineAndVertex(eachIS.getCrossSection(),cl, thisVertex);														
								}
								
							}
						}
						
					}
					
				}
	
			}
		}
		
		return null;
		
	}
	
	/**
	 * checks if a snap event has occured between vertices on a correlation line and an intersecting cross section line
	 * @param oldVertex not used
	 * @return the intersecting section snapped to. If no snap event, null.
	 */
	private IntersectingSection snapToIntersectingCrossSection(WZVertex oldVertex){		
		
		//return immediately if the active line is not a correlation line
		if((activeLine == null)||(!(activeLine instanceof CorrelationLine)))return null;
		if(this.intersectingSectionsList==null || this.intersectingSectionsList.size() == 0)return null;
		String activeLineName = ((CorrelationLine)activeLine).getRockCode();
		
    	double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance); 
    	    	
		//only the first intersecting cross section within the w tolerance is checked
		double wDist;
		LinkedHashMap<PointXY,Double> wIntSectionMapLineCoordinates = new LinkedHashMap<PointXY,Double>();
    	for(IntersectingSection eachIS : this.intersectingSectionsList){
    		wDist = Math.abs(eachIS.getWPos()-activeNode.getW());    	    	
	    	if(wDist < wzTolerance[0]){

	    		wIntSectionMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(eachIS.getCrossSection().getMapLine());
    	    	double zDist;
    	    	//if the distance in the w direction is valid
	
	    		//loop through each intersecting correlation line and check for validity
	    		for(IntersectingSectionLine eachISL : eachIS.getIntersectingLines()){
								
	    			if(!eachISL.isFaultStick()){
	    				if(eachISL.getIntersectingCorrelationLine().getRockCode().equalsIgnoreCase(activeLineName)){
	    				
	    					zDist = Math.abs(eachISL.getZ()-activeNode.getZ());
	    					// A node that is already snapped is never re-snapped, even when it
	    					// lies within tolerance.
	    					if(!activeNode.isSnapped() && zDist < wzTolerance[1]){
	    				
	    				
								//we need to create or snap a node on the intersecting correlation line at the same x and y as the intersecting node
								VertexSnapper.snapToSection(activeNode); //snaps to the intersecting cross section	    
								// The active node is moved onto the section's w and the
								// intersecting line's z, so both lines share one point at the
								// crossing.
								activeNode.setW(eachIS.getWPos());
								activeNode.setZ(eachISL.getZ());

								WZVertex islVertex = null;
						
								//need to snap the existing node on the intersecting correlation line
								for(int i=0;i<eachISL.getIntersectingCorrelationLine().getVertices().size();i++){

									double wPos = eachISL.getIntersectingCorrelationLine().getVertices().get(i).getW();
										
									//the snap point already exists. snap the node and do no more.
									if(eachIS.getXPos() == CoordinateConverter.convertMToMaplineXYCoords(wPos, wIntSectionMapLineCoordinates).getX() && 
									   eachIS.getYPos() == CoordinateConverter.convertMToMaplineXYCoords(wPos, wIntSectionMapLineCoordinates).getY()){
											
											// At this point the active node's z was just set from
											// eachISL, so the existing vertex and the stored
											// intersection z both end up at the same height.
											eachISL.getIntersectingCorrelationLine().getVertices().get(i).setZ(activeNode.getZ());
											eachISL.setZ(activeNode.getZ());
											ObjectModifier.firstLineMod(eachISL.getIntersectingCorrelationLine(),eachIS.getCrossSection());
											SessionWorkspace.refreshTreePane();
										if(!eachISL.getIntersectingCorrelationLine().getVertices().get(i).isSnapped()){
											VertexSnapper.snapToSection(eachISL.getIntersectingCorrelationLine().getVertices().get(i)); //snaps to the intersecting cross section											
										}

										deactivateLine(false);
										return eachIS;
									}
									
									//the snap point must be created. snap the node and do no more.
									else if(eachIS.getWIntPos() < eachISL.getIntersectingCorrelationLine().getVertices().get(i).getW()){
										// The new vertex takes its numeric category from the
										// vertex it is inserted before.
										islVertex = new WZVertex(eachIS.getWIntPos(), eachISL.getZ());
										islVertex.setNumericCategory(eachISL.getIntersectingCorrelationLine().getVertices().get(i).getNumericCategory());
										eachISL.getIntersectingCorrelationLine().addVertex(islVertex, i);
										ObjectModifier.firstLineMod(eachISL.getIntersectingCorrelationLine(),eachIS.getCrossSection());
										SessionWorkspace.refreshTreePane();
										
										if(!islVertex.isSnapped()){
											VertexSnapper.snapToSection(islVertex); //snaps to the intersecting cross section
										}

										deactivateLine(true);
										return eachIS;
									}
								}
	    					}
	    				}
	    			}
	    		}
	    		// Only the first intersecting section within w tolerance is tried; if none of its
	    		// lines snaps, null is returned without checking later sections in the list.
	    		return null;
	    	}//end of check for valid w distance
    	}
    	return null;
	}

	private Point2D.Double findLineIntersection(Line2D.Double l1){

		//the line being intersected
        this.intersectingLine = null;    
		//the intersection point
		Point2D.Double result = new Point2D.Double(-1,-1);	

		//find an intersection line. Fault has a special case so if found, return.
        if(cs.getCorrelationLines() != null && !(activeLine instanceof FaultStick || activeLine instanceof ShapeLine)){
        	//1. if the active geo object is not a FaultStick, check first for a correlation line intersection
        	
        	for(CorrelationLine eachCorr : cs.getCorrelationLines()){
        		
        		//if it's a correlation line and the crossing lines list contains that correlation line
        		if(this.crossingLines != null && this.crossingLines.contains(eachCorr))continue;
        		
        		// The active line is recognised by hashCode, not by reference.
        		if(eachCorr.hashCode() == this.getActiveLine().hashCode()){

        			//detect a self snap
        			if(checkForSelfSnap(eachCorr)){
	        			selfSnapped = true;
	            		System.out.println("Snap to self");
	        			// After a self snap the active line and node are cleared and (-1,-1) is
	        			// returned, so callers see no intersection.
	        			this.activeLine = null;
	        			this.activeNode = null;
	        			sectionWindow.getGraphicsPanel().stackUndoable("Snap to self");
	        			return result;        				
        			}
        		}else if(getActiveLine() instanceof CorrelationLine && ((CorrelationLine)getActiveLine()).getRockCode().equalsIgnoreCase(eachCorr.getRockCode())){
        			//this check prevents snapping between two lines of the same rock code
        			continue;
        		}else{		      		
        			
        			// A correlation-line hit returns here, before fault sticks and the profile are
        			// tested; lines in crossingLines are skipped in every stage.
        			result = checkLineIntersection(l1,eachCorr);
        			
        			System.out.println("Line-line intersect at "+result.getX()+","+result.getY());
        			
                    // x >= 0 marks a hit, since (-1,-1) means none; an intersection at negative w
                    // is treated as no hit.
                    if(result.x >= 0){
                        
                        //get all z values at this w position
                        List<Double> zVals = eachCorr.getElevationAtW(l1.getP2().getX());
                        System.out.println("Found " + zVals.size()+" Z values on the line for this W postion");

                        if (zVals.size() == 1) {
                            //if there is only one Z value at this W position, it's ok to snap to that by force                            
                            return new Point2D.Double(l1.getP2().getX(), zVals.get(0));
                        } else {
                            //The snapped-to line has multiple segments at this W, so we need to be careful
                            System.out.println("The snapped-to line has multiple segments at this W, so we need to be careful");
                            return result;
                        }                        
                    }
        		}  
        	}
        }
        
		//self intersect the shape line
		if(activeLine instanceof ShapeLine){			
			//detect a self snap
 			if(checkForSelfSnap(this.getActiveLine())){
        			selfSnapped = true;
            		System.out.println("Snap to self");
        			this.activeLine = null;
        			this.activeNode = null;
        			sectionWindow.getGraphicsPanel().stackUndoable("Snap to self");
        			return result;        				
    			}
		}
		
        //2. check for fault intersections; faults are override correlation line intersections
        if(cs.getFaultStickLines() != null){
        	for(FaultStick eachFT : cs.getFaultStickLines()){
        		
        		// Reference comparison, so the active stick never intersects itself.
        		if(eachFT == getActiveLine())continue;//don't check against self!
        		
        		//if it's a fault stick and the crossing lines list contains that fault stick
        		if(this.crossingLines != null && this.crossingLines.contains(eachFT))continue;
        		
       			result = checkLineIntersection(l1,eachFT);

        		if(result.x >= 0){
        			return result;//if intersects a fault, return this intersection immediately!
        		}
	      		
        	}
        }
        
        
        
        //3. check for intersection with the regular cross section profile line		
        if((result.x < 0) && (cs.hasValidProfile())){
		
		
	        	for(ProfileLine pLine : cs.getProfile().getProfileLines()){
	
					//if it's a profile line and the crossing lines list contains that profile line
					if(this.crossingLines != null && this.crossingLines.contains(pLine))continue;
					
	    			result = checkLineIntersection(l1,pLine);
	    		
	    			if(result.x >= 0){
                        List<Double> zVals = pLine.getElevationAtW(l1.getP2().getX());
                        if (zVals.size() == 1) {
                            //if there is only one Z value at this W position, it's ok to snap to that by force
                            return new Point2D.Double(l1.getP2().getX(), zVals.get(0));
                        } else {
                            //The snapped-to line has multiple segments at this W, so we need to be careful
                            return result;
                        }                        
	    			}
	      		
	        	}
        }
       	
		return result;
	}

	
}
