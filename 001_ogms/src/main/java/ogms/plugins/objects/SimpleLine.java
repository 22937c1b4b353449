package ogms.plugins.objects;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Wraps a line in a cross-section. Vertices are (W, Z) section coordinates, exposed as points with
 * x = W and y = Z.
 */
public class SimpleLine {

	private LineInSection line;
	private Enum lineType;

	public void addVertex(Point2D.Double p1) {
		// p1's x is stored as W and its y as Z.
		WZVertex wz = new WZVertex(p1.getX(), p1.getY());
		((LineInSection) getNativeObject()).addVertex(wz);
	}

	public List<Point2D.Double> getVertices() {

		// Returns null, not an empty list, when the line has no vertices. Fresh copies are built
		// on every call.
		List<Point2D.Double> wzVertices = null;
		for (WZVertex wz : ((LineInSection) getNativeObject()).getVertices()) {
			if (wzVertices == null)
				wzVertices = new ArrayList<Point2D.Double>();
			Point2D.Double wzVertex = new Point2D.Double(wz.getW(), wz.getZ());
			wzVertices.add(wzVertex);
		}
		return wzVertices;
	}
	
	/**
	 * Checks the start node of the line in the cross-section for the testNode as a Point2D, which
	 * is the line edge (i.e. the end) coincident with a section, return true if match found.
	 * @param testNode Point2D test node coordinates
	 * @return	true if found, false if not found.
	 */
//TODO check there are nodes to test against!
	public boolean isFirstNode(Point2D.Double testNode){

		boolean startNode = false;

		// Exact double comparison. A line with no vertices makes getVertices return null, and this
		// returns false.
		if (this.getVertices() == null) return false;
		if ((this.getVertices().get(0)).getX() ==  testNode.getX() && (this.getVertices().get(0)).getY() == testNode.getY()){
			startNode = true; 
		}
		return startNode ;	  
	}


	/**
	 * Checks the last node of the line in the cross-section for the testNode as a Point2D, which
	 * is the line edge (i.e. the end) coincident with a section, return true if match found.
	 * @param testNode Point2D test node coordinates
	 * @return	true if found, false if not found.
	 */
//TODO check there are nodes to test against!
	public boolean isLastNode(Point2D.Double testNode){
		boolean endNode = false;
		// With no vertices, this also returns false. Each getVertices call rebuilds
		// the list.
		if (this.getVertices() == null) return false;
		int endPos = this.getVertices().size()-1;

		if ((this.getVertices().get(endPos)).getX() ==  testNode.getX() && (this.getVertices().get(endPos)).getY() == testNode.getY()){
			endNode = true; 
		}
		return endNode;	  
	}
	/**
	 * Returns the number of rows in the vertex list
	 * @return the number of rows in the vertex list
	 */
	public int getNumVertices() {
		// 0 when getVertices returns null.
		if(this.getVertices()==null) return 0;
		else return(this.getVertices().size());
	}

	/**
	 * Returns the first row in the vertex list
	 * @return the first row in the vertex list as Point2D.Double value
	 */
	public Point2D.Double getFirstVertex() {
		if(this.getVertices()==null || this.getVertices().size() == 0)
			return null;
		else
			return(this.getVertices().get(0));
	}

	/**
	 * Returns the last row in the vertex list
	 * @return the last row in the vertex list as Point2D.Double value
	 */
	public Point2D.Double getLastVertex() {
		// Requires at least one vertex. A single-vertex line returns its only point, as
		// getFirstVertex does.
		if(this.getVertices()==null || this.getVertices().size() == 0)
			return null;
		else
			return(this.getVertices().get(this.getVertices().size()-1));
	}

	/**
	 * Return the label for this line (e.g. 'GrM2' - only applies to a
	 * Correlation line/fault stick)
	 * 
	 * @return label
	 */
	public String getName() {

		// The label comes from the rock code for correlation lines and from the name for fault
		// sticks. Profile lines get the fixed text "ProfileLine", and anything else gets "".
		if (getNativeObject() instanceof CorrelationLine) {
			return (((CorrelationLine) getNativeObject()).getRockCode());

		} else if (getNativeObject() instanceof FaultStick) {
			return (((FaultStick) getNativeObject()).getName());

		} else if (getNativeObject() instanceof ProfileLine) {
			// TODO get name of profileLine
			return "ProfileLine";
		} else {
			return "";
		}
	}
	
	public void setName(String name){
		// Profile lines and unwrapped lines ignore the new name.
		if (getNativeObject() instanceof CorrelationLine) {
			 ((CorrelationLine) getNativeObject()).setRockCode(name);

		} else if (getNativeObject() instanceof FaultStick) {
			 ((FaultStick) getNativeObject()).setName(name);

		} 
		}

	public Enum getLineType() {
		return lineType;
	}

	public void setLineType(Enum lineType) {
		this.lineType = lineType;
	}

	public void setNativeObject(Object originallyLoadedObject) {
		// Arguments that are not a LineInSection are ignored.
		if (originallyLoadedObject instanceof LineInSection) {
			this.line = (LineInSection) originallyLoadedObject;
		}

	}

	public Object getNativeObject() {
		return line;
	}

}
