package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Class to hold util methods for croplines
 *
 */

public class CroplineUtils
{

	/**
	 * This returns a list of lines to be discarded from the original collection
	 * Two lines that are within precision will be identified and one will be discarded.
	 * The line that is originally supplied takes lower precedence unless it lacks side
	 * attribution. If there are multiple lines within precision then the method will
	 * return only one from a set of identical lines to maintain data integrity.
	 * @param croplines The collection of lines to test
	 * @return The list of lines to be discarded (or null if no collection is supplied)
	 */
	public static List<Cropline> detectDuplicates(List<Cropline> croplines)
	{
		// A null input gives null; an empty input gives an empty list.
		if(croplines == null) return null;
		List<Cropline> discardPile = new ArrayList<Cropline>();

		int i = 0;
		for(Cropline a : croplines)
		{

			i++;
			System.out.println("Checking " + i + " of " + croplines.size());
			a.getGeoObjectIdentifier().getUid();

			for(Cropline b : croplines)
			{

				if(a == b) continue;
				// Lines already discarded are skipped, so each group of near-identical lines keeps
				// one survivor.
				if(discardPile.contains(a) || discardPile.contains(b)) continue;

				if(a.similarTo(b))
				{
					// Discard the line if it lacks side attribution
					Cropline discardCandidate = a;
					// On a tie, a is dropped. a survives only when it has side attribution and b
					// does not.
					if(a.hasSideAttribution() && !b.hasSideAttribution()) discardCandidate = b;

					discardCandidate.getGeoObjectIdentifier().getUid();
					discardPile.add(discardCandidate);
					// At most one discard per outer line. Every pair is compared, and contains is
					// linear, so the cost grows quickly with list size.
					break;
				}

			}
		}

		System.out.println("Discard pile has " + discardPile.size() + " lines in it");
		return discardPile;

	}
	
	public static Cropline split(Cropline line, double wPos, double nudgeVal) {
	    
	    System.out.println("Splitting cropline at W = " + wPos);
	    
	    // A position at or below zero returns null before the line is touched.
	    if (wPos <= 0) return null;
	    
	    double nudge = nudgeVal;
	    // A negative nudge is clamped to 0, so both cut ends then share one point.
	    if (nudge < 0) nudge = 0;
	    
	    Cropline newLine = new Cropline();
	    newLine.setRockCode(line.getRockCode());
	    newLine.setSideAttribute(line.getSideAttribute());
	    
	    line.setSeedPoint(null);
	    
	    List<CroplineCoord> unaffectedCoords = new ArrayList<CroplineCoord>();
	    
	    double cumulativeDistance = 0;
	    double prevCumulativeDistance = 0;
	    CroplineCoord prevCC = null;
	    
	    boolean splitDone = false;
	    
        for (CroplineCoord cc : line.getCoordinates()) {
            
            if (prevCC != null) {
                prevCumulativeDistance = cumulativeDistance;
                cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(prevCC.getX(), prevCC.getY()), new Point2D.Double(cc.getX(), cc.getY()));
            }
            
            // wPos is the distance along the line from its first vertex. Vertices strictly beyond
            // it go to the new line; a vertex exactly at wPos stays on the old one.
            if (cumulativeDistance > wPos) {
                System.out.println("Adding coord to new line");
                // At the first vertex past wPos, two cut points are interpolated on the crossing
                // segment: one nudge before wPos ends the old line, and one nudge after starts the
                // new one. For example, on a segment from (0,0) to (10,0) with wPos 4 and nudge 1,
                // the old line ends at (3,0) and the new line starts at (5,0).
                if (! splitDone && prevCC != null) {
                    splitDone = true;
                    
                    Line2D.Double splitSegment = new Line2D.Double(prevCC.getX(), prevCC.getY(), cc.getX(), cc.getY());
                    
                    double offset = wPos - prevCumulativeDistance;
                    
                    double deltaX = cc.getX()-prevCC.getX();
                    double deltaY = cc.getY()-prevCC.getY();
                    
                    double ratio_A = Math.max(0, (offset-nudge)/PointLineUtils.detectDistanceBetweenPoints2D((Point2D.Double)splitSegment.getP1(), (Point2D.Double)splitSegment.getP2()));
                    double ratio_B = Math.min(1, (offset+nudge)/PointLineUtils.detectDistanceBetweenPoints2D((Point2D.Double)splitSegment.getP1(), (Point2D.Double)splitSegment.getP2()));
                    
                    double splitX_A = prevCC.getX()+deltaX*ratio_A;
                    double splitY_A = prevCC.getY()+deltaY*ratio_A;
                    
                    double splitX_B = prevCC.getX()+deltaX*ratio_B;
                    double splitY_B = prevCC.getY()+deltaY*ratio_B;
                    
                    unaffectedCoords.add(new CroplineCoord(splitX_A, splitY_A));
                    
                    newLine.addCoordinate(new CroplineCoord(splitX_B, splitY_B));
                }
                
                newLine.addCoordinate(cc);
            } else {
                unaffectedCoords.add(cc);
            }
            
            prevCC = cc;
            
        }
	    
        // The old line is rebuilt only after the loop, because the loop reads its coordinate list.
        // If wPos is at or past the total length, the new line gets no coordinates.
        line.clearCoordinates();
        
        for (CroplineCoord uc : unaffectedCoords) {
            line.addCoordinate(uc);
        }
        
        if (line.isFaultCrop()) {
            newLine.setFaultCrop(true);
        }
        
        // Only the shortened original is passed here; the new line is not.
        ObjectModifier.firstGeogicalObjectMod(line);
	    
	    return newLine;
	    
	}
	
	
	/**
	 * This method inserts a new CroplineCoord at position on/near the Cropline 
	 * of this rock code.  The actual insertion is done here and the new Coord
	 * is passed back.  It uses tolerance of 0.001.  This is hard coded but
	 * could be promoted to an argument.
	 * @param pxy The PointXY object referencing the position
	 * @param cl The CorrelationLine to be snapped to
	 * @param croplines The list of Croplines 
	 */
	public static Coord insertNodeAtPos(PointXY pxy, CorrelationLine cl, List<Cropline> croplines) {
	    
	    boolean croplineFound = false;
	    CroplineCoord newCoord = null;
	    
	    for (Cropline eachCL : croplines) {
	    
	    
	        // Objects.equals means a null rock code matches only another null.
	        if (!Objects.equals(eachCL.getRockCode(), cl.getRockCode())) continue;
	        
	        // Segments are tried in order, and the first one within 0.001 takes the point,
	        // inserted just after vertex i.
	        for (int i = 0; i < eachCL.getCoordinates().size() - 1; i++) {
	            
	            PointXY p1 = eachCL.getCoordinates().get(i);
	            PointXY p2 = eachCL.getCoordinates().get(i+1);
	            
                if (PointLineUtils.isPointOnLine(p1, p2, pxy, 0.001)) {
                    
                    newCoord = new CroplineCoord(pxy.getX(), pxy.getY());
                	eachCL.insertCoordinate(i+1, newCoord);
                	croplineFound = true;
                	break;
                	
                }
	            	            
	        }
	        
	        if (croplineFound) {
	        	break;
	        }
	    }
	    
	    // Returns null when no cropline with the same rock code passes within tolerance; at most
	    // one cropline gets the node.
	    return newCoord;
	}
	
}
