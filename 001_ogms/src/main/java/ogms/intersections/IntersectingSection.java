package ogms.intersections;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Holds another cross section that meets this one at a borehole, with that borehole's positions,
 * and collects this section's lines found at a given W position.
 */
public class IntersectingSection {

	/* CrossSection object */
	private CrossSection cs = null;
	/* List of IntersectingSectionLine objects */
	private List<IntersectingSectionLine> listIntersectingLines = null;
	/* w position of Borehole in equivW coordinate system of the
	 * IntersectingSection object */
	private double wPos = -1.0;
	/* w position of label of intersection of objects, in equivW 
	 * coordinate system of the CrossSection object */
	private double wIntPos = -1.0;
	/* x position on Borehole */
	private double xPos = -1.0;
	/* y position of Borehole*/
	private double yPos = -1.0;
		
	/**
	 * Main constructor
	 * 
	 * @param cs
	 * @param wPos
	 */
	public IntersectingSection(CrossSection cs, double wPos, double intWPos, double xPos, double yPos) {
		super();
		this.cs = cs;
		/* create the list of intersecting lines */
		this.listIntersectingLines = new ArrayList<IntersectingSectionLine>();
		/* set the equivW position of the borehole on the other section */
		this.wPos = wPos;
		/* set the equivW position of the borehole on this section */
		this.wIntPos = intWPos;
		/* set x and y position of the borehole on the other section */
		this.xPos = xPos;
		this.yPos = yPos;
	}

	/**
	 * Create a list of IntersectingSectionLines for the lines (correlation
	 * lines and fault sticks) of this CrossSection which cross the
	 * given equivW position
	 * 
	 * @param intersectW
	 * @param thisLineEquivWPos 
	 */
	public void createIntersectingCorrelationLines(double intersectW, double thisLineEquivWPos) {
		/* if this CrossSection doesn't have correlation lines OR fault sticks
		 * return */
		if (!this.cs.hasCorrelationLines() && !this.cs.hasFaultStickLines()) {
			// Leaves the list unchanged when there is nothing to search.
			return;
		}
		double intersectZ = 0;
		/* get all the lines in the CrossSection */
		List<LineInSection> lines = this.cs.getAllGeologicalLinesInSection();
		/* iterate through the lines */
		for (LineInSection eachCorr : lines) {
			WZVertex previousWZ = null;
			WZVertex eachWZ = null;
			/* iterate through the vertices of the line */
			for (int i=1; i<eachCorr.getVertices().size(); i++) {
				// Double.MAX_VALUE marks "no crossing" for this segment. It is reset on each pass
				// so that a previous segment's z is never reused.
				intersectZ = Double.MAX_VALUE;
				/* set the current and previous vertices */
				eachWZ = eachCorr.getVertices().get(i);
				previousWZ = eachCorr.getVertices().get(i-1);
				/* if the w position of the current vertex is the same
				 * as the intersected w position */
				if (eachWZ.getW() == thisLineEquivWPos) {
					intersectZ = eachWZ.getZ();
				}
				/* OR if the w position of the previous vertex is the same
				 * as the intersected w position */
				else if (i == 1 && previousWZ.getW() == thisLineEquivWPos) {
					intersectZ = previousWZ.getZ();
				}
				/* OR if the W position of the current vertex is greater
				 * than the intersected w position, and the W position of the 
				 * previous vertex is less than the intersected W position */
				else if (eachWZ.getW() > thisLineEquivWPos && previousWZ.getW() < thisLineEquivWPos) {
					/* create a straight line between the vertices */
					Line2D.Double l1 = new Line2D.Double(new Point2D.Double(previousWZ.getW(), previousWZ.getZ()), new Point2D.Double(eachWZ.getW(), eachWZ.getZ()));
					/* create a new point on this line, whose Z position is the
					 * intersected height of the other CrossSection */
					Point2D.Double newP = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, thisLineEquivWPos);
					/* set the z position of the intersected point */
					intersectZ = newP.y;
				}
				/* similarly when the w position of the previous vertex is greater
				 * than the intersected W position, and the W position of the 
				 * current vertex is less than the intersected W position */
				else if (previousWZ.getW() > thisLineEquivWPos && eachWZ.getW() < thisLineEquivWPos) {
					/* create a straight line between the vertices */
					Line2D.Double l1 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
					/* create a new point on this line, whose Z position is the
					 * intersected height of the other CrossSection */
					Point2D.Double newP = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, thisLineEquivWPos);
					/* set the z position of the intersected point */
					intersectZ = newP.y;
				}
				/* if the z position has changed to indicate an intersection */
				if (intersectZ < Double.MAX_VALUE) {
					IntersectingSectionLine isl = new IntersectingSectionLine(eachCorr, intersectZ);
					/* add the IntersectingSectionLine object to the list */
					this.listIntersectingLines.add(isl);
				}
			}
		}
	}
	
	/**
	 * Retrieve the list of intersecting lines
	 * 
	 * @return listIntersectingLines
	 */
	public List<IntersectingSectionLine> getIntersectingLines() {
		// The field itself is returned, so changes made by callers affect this object's list.
		return this.listIntersectingLines;
	}
	
	/**
	 * Retrieve the CrossSection object contained in this
	 * IntersectingSection object
	 * 
	 * @return the CrossSection
	 */
	public CrossSection getCrossSection() {
		return this.cs;
	}
	
	/**
	 * Retrieve the W position
	 */
	public double getWPos() {
		return this.wPos;
	}
	
	/**
	 * Retrieve the equivalent w position of an intersection with this
	 * CrossSection
	 */
	public double getWIntPos() {
		return this.wIntPos;
	}
	
	/**
	 * Returns the x position of the Borehole used to create this
	 * section
	 */
	public double getXPos() {
		return this.xPos;
	}

	/**
	 * Returns the y position of the Borehole used to create this
	 * section
	 */
	public double getYPos() {
		return this.yPos;
	}

}
