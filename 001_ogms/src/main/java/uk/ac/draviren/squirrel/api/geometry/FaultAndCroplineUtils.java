package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFeature;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * class to handle splitting and discarding of Croplines and faults
 *
 */
public class FaultAndCroplineUtils {
	
	/**
	 * Return a list of all of the croplines and faults which intersect with a test line
	 * @param testLine the cutline object to test against
	 * @param lines the lines to test
	 * @return a list containing all objects the cutline intersects. Returns an empty list if none of the 
	 * supplied lines intersects the cutline.
	 */
	public static List<MappedFeature> getIntersectingLines(MappedFeature testLine, List<? extends MappedFeature> lines) {
		
		// The result is a new list in input order, and neither input is changed. A line with fewer
		// than two vertices never matches.
		ArrayList<MappedFeature> intersectingLines = new ArrayList<MappedFeature>();	
		
		for(MappedFeature line:lines) {
			if(lineIntersectsTestLine(testLine, line)) {
				intersectingLines.add(line);
			}
		}
		
		return intersectingLines;
	}

	/**
	 * Split the lines at the point of intersection with a testline.
	 * @param testLine The line to use for the split
	 * @param lines The list of lines to test whether they intersect the splitter
	 * @param nudge Small amount to separate new vertices from each end of split
	 * @return a list of newly split lines
	 */
	public static List<MappedFeature> splitIntersectingLines(MappedFeature testLine, List<MappedFeature> lines, double nudge) {
		
		// Only the new tail parts are collected here, and each split line keeps its head part.
		// lines must be mutable: each tail is appended to it and, because the loop rereads
		// lines.size(), checked again. A line that crosses several times is therefore split at
		// each crossing in turn.
		List<MappedFeature> newLines = new ArrayList<MappedFeature>();
		
		// For each cropline, create a Line2D segment to inspect every stage
		for(int ci=0; ci<lines.size(); ci++){
			
			// Grab test line
			MappedFeature line = lines.get(ci);
			
			// Check it actually does intersect before we waste time on it
			if(lineIntersectsTestLine(testLine, line)) {
				
				// Distance from the start of the line to the current segment's start. Adding the
				// offset within the segment gives the split position for split(). E.g. a first
				// segment 3 long and a crossing 1.5 into the second gives 4.5.
				double cumulativeDistance = 0;
				// Once set, the segment loop stops; the rest of this line now lives in the tail
				// appended to lines.
				boolean splitFired = false;
				
				
				// For each line segment in the cropline
				for(int i=1; i<line.getVertices().size(); i++) {
					
					// Get coordinate at start and end of linesegment
					Coord c1 = (Coord) line.getVertices().get(i-1);
					Coord c2 = (Coord) line.getVertices().get(i);
					
					// Create a 2d line
					Line2D.Double croplineArc = new Line2D.Double(c1.getX(), c1.getY(), c2.getX(), c2.getY());
					
					// Calculate the arcLength of this bit of the cropline
					double arcLength = PointLineUtils.detectDistanceBetweenPoints2D(((Point2D.Double) croplineArc.getP1()),((Point2D.Double) croplineArc.getP2()));
					System.out.println("arcLength " + arcLength);
					
					// Make a 2dLine for each fault segment
					for(int j=1; j<testLine.getVertices().size(); j++) {
						
						// Get coordinate at start and end of linesegment
						PointXY p1 = testLine.getVertices().get(j-1);
						PointXY p2 = testLine.getVertices().get(j);
						
						Line2D.Double faultArc = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
						
						if(croplineArc.intersectsLine(faultArc)) {
							
							// Check it does not intersect at the start or end of the segment
							if(PointLineUtils.isPointOnLine((Point2D.Double) faultArc.getP1(),(Point2D.Double) faultArc.getP2(), 
									new Point2D.Double(c1.getX(), c1.getY()))==false
									&&PointLineUtils.isPointOnLine((Point2D.Double) faultArc.getP1(),(Point2D.Double) faultArc.getP2(), 
											new Point2D.Double(c2.getX(), c2.getY()))==false) {
								
								// Get intersection point
								Point2D.Double iSec = new Point2D.Double(Double.NaN, Double.NaN);
								PointLineUtils.lineLineIntersect2D(croplineArc, faultArc, iSec);
								// Only bother if it has been set
								if(!Double.isNaN(iSec.getX())) {
									System.out.println("<<<>>> Intersect found at " + iSec);
									
									// Get distance from start of crop line segment to the intersect point
									double partDist = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(),c1.getY()), iSec);
									System.out.println("Distance between " + c1.getX()+ "," + c1.getY() + " and intersect point " + iSec.getX() + "," + iSec.getY() + " is " + partDist);
									// Take the crossing nearest the segment start first
									if(hasNearerCrossing(croplineArc, testLine, partDist)) {
										continue;
									}
									// Add this to cumuative distance
									cumulativeDistance += partDist;
									
									System.out.println("Line will be split at m-pos " + cumulativeDistance);
									
									// Split the line at the intersect
									/* Need to monitor this. A split right at the start of the line
									 * would give a line with no points.
									 */
									if(cumulativeDistance<0.01){
										System.out.println("Cumulatve split position distance is too small, will assume something went wrong and skip to next iteration");
										break;
									}
									// The position is measured on the unsplit line. Afterwards
									// line holds only the part up to the split.
									MappedFeature newLine = split(line, cumulativeDistance, nudge);
									// Copy cropline attribution onto the new part
									if(newLine instanceof Cropline) {
										// The cast holds because split() returns a Cropline only
										// for a Cropline input.
										Cropline castLine = (Cropline)line;
										Cropline castNewLine = (Cropline)newLine;
										castNewLine.setRockCode(castLine.getRockCode());
										if(castLine.hasSideAttribution()) {
											castNewLine.setSideAttribute(castLine.getSideAttribute());
										}
									}
									
									// Add the new fault to the collection
									newLines.add(newLine);
									splitFired=true;
								
									// Add to list of lines to check against
									lines.add(newLine);
									
									
									// Stops the current line getting checked against other segments of the test line
									break;
								}
								
							}
							
						}
						
					
					}
					
					if(splitFired) {
						break;
					} else {
						// If we have not hit an intersection we need to keep adding up the arc distance
						cumulativeDistance += arcLength;
					}
				}	
				
			}
		}
		System.out.println("Now have " + lines.size() + " lines after splitting");
		return newLines;
	}

	private static boolean hasNearerCrossing(Line2D.Double arc, MappedFeature testLine, double dist) {
		Point2D.Double start = (Point2D.Double) arc.getP1();
		Point2D.Double end = (Point2D.Double) arc.getP2();
		for(int k=1; k<testLine.getVertices().size(); k++) {
			PointXY q1 = testLine.getVertices().get(k-1);
			PointXY q2 = testLine.getVertices().get(k);
			Line2D.Double other = new Line2D.Double(q1.getX(), q1.getY(), q2.getX(), q2.getY());
			if(arc.intersectsLine(other)
					&& PointLineUtils.isPointOnLine((Point2D.Double) other.getP1(), (Point2D.Double) other.getP2(), start)==false
					&& PointLineUtils.isPointOnLine((Point2D.Double) other.getP1(), (Point2D.Double) other.getP2(), end)==false) {
				Point2D.Double p = new Point2D.Double(Double.NaN, Double.NaN);
				PointLineUtils.lineLineIntersect2D(arc, other, p);
				if(!Double.isNaN(p.getX()) && PointLineUtils.detectDistanceBetweenPoints2D(start, p) < dist) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Quick and dirty spotting to check if any of the segments of a linestring intersects with a test line
	 * @param testLine the line to test against
	 * @param line the line to check
	 * @return true if a segment of line crosses the test line away from the segment's end points
	 */
	public static boolean lineIntersectsTestLine(MappedFeature testLine, MappedFeature line) {
	
		// For each line segment in the cropline
		for(int i=1; i<line.getVertices().size(); i++) {
			// Get coordinate at start and end of linesegment
			Coord c1 = (Coord) line.getVertices().get(i-1);
			Coord c2 = (Coord) line.getVertices().get(i);
			// Create a 2d line
			Line2D.Double line1Arc = new Line2D.Double(c1.getX(), c1.getY(), c2.getX(), c2.getY());
			
			// Make a 2dLine for each fault segment
			for(int j=1; j<testLine.getVertices().size(); j++) {
				
				// Get coordinate at start and end of linesegment
				PointXY p1 = testLine.getVertices().get(j-1);
				PointXY p2 = testLine.getVertices().get(j);
				
				// Crossings where either end of this segment lies on the test segment are not
				// counted. A line that only touches the test line at its own vertex gives false.
				Line2D.Double line2Arc = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
				
				// Check to see if line 1 intersects with line 2
				if(line1Arc.intersectsLine(line2Arc)) {
					// Check it does not intersect at the start of the segment
					if(PointLineUtils.isPointOnLine((Point2D.Double) line2Arc.getP1(),(Point2D.Double) line2Arc.getP2(), 
							new Point2D.Double(c1.getX(), c1.getY()))==false) {
						
						if(PointLineUtils.isPointOnLine((Point2D.Double) line2Arc.getP1(),(Point2D.Double) line2Arc.getP2(), 
								new Point2D.Double(c2.getX(), c2.getY()))==false) {
							
							return true;
						}
					}
				}
			}
		}
		// Also reached when either line has fewer than two vertices.
		return false;
	}
	
	/**
	 * Split a polyline with a Coord at a Cartesian point. 
	 * @return The new part of the split polyline; the supplied line keeps the part before the split
	 * Step through the line until you get to a coordinate that exceeds the required cumulative length
	 * 
	 * @param line to split
	 * @param wPos distance along line for new vertex
	 * @param nudgeVal Small amount to separate new vertices from each end of split, in real-world units
	 */
	public static MappedFeature split(MappedFeature line, double wPos, double nudgeVal) {
		
		// No splitter
		if(wPos<=0) return null;
		
		// Min value for Nudge
		double nudge = nudgeVal;
		// A negative nudge counts as zero, which puts both new vertices on the same point.
		if(nudge<0) nudge = 0;
		
		// Any other feature type leaves newLine null, and null is returned.
		MappedFeature newLine = null;
		if(line instanceof MappedFault)
			newLine = new MappedFault();
		else if(line instanceof Cropline)
			newLine = new Cropline();
		
		// Total we will update as we go along
		double cumulativeDistance=0;
		// Distance from the start to prevCC, kept so the offset into the segment that passes wPos
		// can be found.
		double prevCumulativeDistance=0;
		// Previous coordinate, null until the first one has been visited
		Coord prevCC = null;
		// Update once we have done the split
		boolean splitDone = false;
		// Will store old coordinates here to update old feature
		List<Coord> unaffectedCoords = new ArrayList<Coord>();
		
		// Step through all the coordinates of the supplied line. We will need to work out which need to assign to new lines and which need to retain
		for (PointXY pxy : line.getVertices()) { // For each coord in the line
			Coord cc = null;
			
			// The cast throws ClassCastException if a vertex is not the coordinate type that
			// matches the line.
			if(line instanceof MappedFault)
				cc = (MappedFaultCoord)pxy;
			else if(line instanceof Cropline)
				cc = (CroplineCoord)pxy;

			// as long as you are on the first point of the line you will not have set value of prevCC
			// yet.
			if (prevCC != null) {

				// Need to back up the cumulative distance in case we hit the split point
				prevCumulativeDistance= cumulativeDistance;
				// Update total distance along line
				cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(
						new Point2D.Double(prevCC.getX(), prevCC.getY()),
						new Point2D.Double(cc.getX(), cc.getY()));
			}
			
			// Strictly greater, so a vertex exactly at wPos stays with the original line. If wPos
			// is at or beyond the total length, no vertex passes and the new line stays empty.
			if(cumulativeDistance>wPos) {
				System.out.println("Adding coord to new line");
				// Now instantiate a new coordinate to split the line at
				// We have not done the split yet so go ahead.
				if(splitDone==false && prevCC!=null) {
					// prevCC is non-null here, since the first vertex is at distance 0 and wPos is
					// positive. Only the first vertex past wPos makes the split pair.
					splitDone = true;
					
					// Set up a line2D object between the two points either side of where the required split should be
					Line2D.Double splitSegment=new Line2D.Double(
							new Point2D.Double(prevCC.getX(), prevCC.getY()),
							new Point2D.Double(cc.getX(), cc.getY()));
					
					// Get offset distance between last point we added to new line and required split distance
					double offset = wPos-prevCumulativeDistance;
					
					// Get delta x and y from origin
					double deltaX = cc.getX()-prevCC.getX();
					double deltaY = cc.getY()-prevCC.getY();
					
					// Get ratios along the split segment either side of the split point
					double ratio_A = (offset-nudge)/(PointLineUtils.detectDistanceBetweenPoints2D((Point2D.Double) splitSegment.getP1(), (Point2D.Double) splitSegment.getP2()));
					// A and B sit nudge either side of the split point, 2*nudge apart. E.g.
					// segment (0,0)-(10,0), offset 4, nudge 0.5 gives A at (3.5,0), which ends the
					// old line, and B at (4.5,0), which starts the new one.
					double ratio_B = (offset+nudge)/(PointLineUtils.detectDistanceBetweenPoints2D((Point2D.Double) splitSegment.getP1(), (Point2D.Double) splitSegment.getP2()));
			   
					double splitX_A = prevCC.getX()+(deltaX*ratio_A);
					double splitY_A = prevCC.getY()+(deltaY*ratio_A);
					double splitX_B = prevCC.getX()+(deltaX*ratio_B);
					double splitY_B = prevCC.getY()+(deltaY*ratio_B);
					
					if(newLine instanceof MappedFault) {
						unaffectedCoords.add(new MappedFaultCoord(splitX_A, splitY_A));
						((MappedFault)newLine).addCoordinate(new MappedFaultCoord(splitX_B, splitY_B));
						
						((MappedFault)newLine).getGeoObjectModifications().setModified(true);
					} else if(newLine instanceof Cropline) {
						unaffectedCoords.add(new CroplineCoord(splitX_A, splitY_A));
						((Cropline)newLine).addCoordinate(new CroplineCoord(splitX_B, splitY_B));
						((Cropline)newLine).getGeoObjectModifications().setModified(true);
					}
				} 
				// Else just add the coordinate to the other partition
				if(cc instanceof MappedFaultCoord)
					((MappedFault)newLine).addCoordinate((MappedFaultCoord)cc);
				else if(cc instanceof CroplineCoord)
					((Cropline)newLine).addCoordinate((CroplineCoord)cc);
				
			} else {
				// Every vertex up to and including wPos is kept here, the first vertex always
				// among them.
				unaffectedCoords.add(cc);
			}
			// We need even the initial coordinate
			prevCC = cc;
		}
		
		// Clear all coords from legacy cropline
		line.clearCoordinates();
		
		// The original object is kept and refilled with its leading vertices plus split point A.
		if(line instanceof MappedFault)
			for(Coord uc:unaffectedCoords)
				((MappedFault)line).addCoordinate((MappedFaultCoord)uc);
		else if(line instanceof Cropline)
			for(Coord uc:unaffectedCoords)
				((Cropline)line).addCoordinate((CroplineCoord)uc);
		
		return newLine;
	}

	/**
	 * Split any croplines which intersect the cutline
	 *    
	 * @param cutPath the cutline object to test against
	 * @param croplines the lines to split
	 * @return List of new split croplines
	 */
	public static List<MappedFeature> doCutLines(MapShape cutPath, List<? extends MappedFeature> croplines){
		
		// Returns null, not an empty list, both here and when nothing crosses the cut path.
		if(cutPath==null) return null;
    	
		// Get list of any croplines crossed by the cutline 
		List<MappedFeature> linesToSplit = FaultAndCroplineUtils.getIntersectingLines(cutPath, croplines);
		
		for(MappedFeature eachCL:linesToSplit) {
			if(eachCL instanceof GeologicalObject) {
				GeologicalObject go = (GeologicalObject)eachCL;
				// Called on each crossed object before any of its coordinates are split.
				ObjectModifier.firstGeogicalObjectMod(go);
			}
		}
		
		// A nudge of 0 makes the head's last vertex and the tail's first vertex the same point.
		if(linesToSplit.size() > 0) {
			
			// Split the lines
			List<MappedFeature> newLines = splitIntersectingLines(cutPath, linesToSplit, 0);
		
			return newLines;
		}
		
		return null;
	}
	
	/**
	 * Return a list of lines to discard because the single sample coordinate is outside the cutting edge
	 * A bit simplistic because it only tests the second Coord in the line (or the midpoint of a two vertex line)
	 * @param mask the closed loop shape to be used for clipping
	 * @param croplines list of croplines to cut against
	 * @return A list of croplines that need to be discarded
	 */
	public static List<MappedFeature> discardLines(MapShape mask, List<? extends MappedFeature> croplines) {
		
		System.out.println("discardLines");
		// Step through the croplines and check if the sample coordinate is inside the cutting edge
		List<MappedFeature> discardPile = new ArrayList<MappedFeature>();
		
		Path2D.Double testPolygon = null;

		// Reverse engineer the cutting edge so we can use it for a Contains test
		boolean started = false;
		testPolygon = new Path2D.Double();
		int i=0;
		// The last mask vertex is never drawn, because closePath joins the one before it back to
		// the first. A mask whose last vertex repeats the first keeps its full outline.
		for(PointXY p:mask.getVertices()) {
			if(!started) {
				testPolygon.moveTo(p.getX(), p.getY());
				started = true;
			} else {
				if(i==mask.getNumVertices()-1) {
					testPolygon.closePath();
					break;
				}
				testPolygon.lineTo(p.getX(), p.getY());
			}
			i++;
		}
		
		for(MappedFeature c:croplines) {
			
			// Lines with fewer than two vertices are never discarded.
			if(testPolygon!=null && c.getVertices().size()>1) {
				// Default case...just test the second coordinate
				Coord testPoint = (Coord)c.getVertices().get(1);
				
				if(c.getVertices().size()==2) {
					Coord firstVertex = (Coord)c.getVertices().get(0);
					Coord lastVertex = (Coord)c.getVertices().get(1);
					// Couple of problems here. Probably wrong to test both first and last because half of this thing 
					// might enter a bit later and the ends happen to be on the outside
					
					// Try and test a midpoint.
					double newX = firstVertex.getX() + ((lastVertex.getX() - firstVertex.getX()) / 2);
					// Midpoint, e.g. (0,0) to (4,2) gives (2,1).
					double newY = firstVertex.getY() + ((lastVertex.getY() - firstVertex.getY()) / 2);
					
					System.out.println("This line has only two vertices, so I'll test half way along it at " + newX + "," +newY);
					
					testPoint = new Coord(newX, newY);
						
				}
				if(testPolygon.contains(testPoint.getX(), testPoint.getY())==false) {
					System.out.println("Skipping a line because it is outside the clipping shape");
					discardPile.add(c);
				}
				
			}
		}
				
		return discardPile;
	}
	
}
