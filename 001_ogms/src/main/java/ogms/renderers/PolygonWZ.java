/*
 * Holds one polygon in a section's W/Z coordinates: an ordered vertex list, a rock name, optional
 * triangle indices and links to a shape line and a profile shape layer. Vertices are appended in
 * order by addVertex, and that order defines the outline used by contains, which projects each
 * vertex into panel pixels through the section window's scaling and scope before hit-testing.
 */
package ogms.renderers;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D.Double;
import java.util.ArrayList;
import java.util.List;

import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

public class PolygonWZ {

	/**
	 * Stays null until the first addVertex, so getVertices returns null for a polygon that has
	 * never had a vertex added.
	 */
	private List<WZVertex> listVertex;
	private String rockName;
	private short[] tris;
	private ProfileShapeLayer profileShapeLayer = null;
    private ShapeLine shape;
	
	public void addVertex(WZVertex wzVertex) {
		if(listVertex==null) {
			listVertex = new ArrayList<WZVertex>();
		}
		listVertex.add(wzVertex);
	}
	
	public List<WZVertex> getVertices() {
		return this.listVertex;
	}
	
	public void setRockName(String name) {
		this.rockName = name;
	}
	
	public String getRockName() {
		return rockName;
	}

	/**
	 * Matches on exact equality of W and Z values rather than object identity, so a stored vertex
	 * at (10.0, 5.0) matches any argument at (10.0, 5.0); if both arguments share coordinates, one
	 * stored vertex satisfies both.
	 */
	public boolean containsBothVertices(WZVertex wzv1, WZVertex wzv2) {
		boolean found1 = false, found2 = false;
		for (WZVertex eachV : this.getVertices()) {
			if ((eachV.getW() == wzv1.getW() && eachV.getZ() == wzv1.getZ())) found1 = true;
			if ((eachV.getW() == wzv2.getW() && eachV.getZ() == wzv2.getZ())) found2 = true;
			
		}
		if (found1 && found2) return true;
		else return false;
		
		
	}

	public void setTriangulationIndices(short[] tris) {
		this.tris = tris;
	}

	public short[] getTriangleIndices() {
		return tris;
	}

	/**
	 * True only when indices were set and the array holds at least one entry.
	 */
	public boolean hasTriangleIndices() {
		if (tris != null && tris.length > 0) return true;
		else return false;
	}

	public ShapeLine getShape() {
		return shape;
	}

	public void setShape(ShapeLine shape) {
		this.shape = shape;
	}

	/**
	 * The x and y arguments are panel pixels, not W/Z values; closePath joins the last vertex back
	 * to the first before the test.
	 */
	public boolean contains(int x, int y, SectionWindow sw) {
		GeneralPath gp = new GeneralPath();
		Double previousPoint = null;
		for (WZVertex eachVertex : this.getVertices()) {
			// convert WZ to pxy (in panel coordinates)
			Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(
					eachVertex, sw.getScaling(), sw.getScope());
			if (previousPoint == null) {
				gp.moveTo(p1.x, p1.y);
			} else {
				gp.lineTo(p1.x, p1.y);	
			}
			previousPoint = p1;
		}
		gp.closePath();
		
		if (gp.contains(x, y)) {
			return true;
		} else {
			return false;
		}
	}

	public ProfileShapeLayer getPsl() {
		return profileShapeLayer;
	}

	public void setPsl(ProfileShapeLayer psl) {
		this.profileShapeLayer = psl;
	}

	
	
}
