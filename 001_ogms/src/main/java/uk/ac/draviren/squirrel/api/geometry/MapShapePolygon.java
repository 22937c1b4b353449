/*
 * Map shape type for closed outlines. It is built empty, from a coordinate list, or from another
 * map shape whose vertices, name and attributes it takes on, and it answers enclosure checks
 * through SpatialObjectValidator.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class MapShapePolygon extends MapShape implements EnclosedSpatialExtent {
	
	public static final int MIN_VERTICES = 3;

	public MapShapePolygon() {
		super("Polygon");
	}

	/**
	 * Each attribute is rebuilt as a new AuxiliaryAttribute from its name and value, so editing
	 * the polygon's attribute objects leaves the source shape's objects untouched.
	 */
	public MapShapePolygon(MapShape originalLine) {
		super((ArrayList)originalLine.getVertices(),"Polygon");
		setName(originalLine.getName());
		if (! originalLine.getAuxiliaryAttributes().isEmpty()){
			for (String aaName : originalLine.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()){
				AuxiliaryAttribute aa = originalLine.getAuxiliaryAttributes().getAuxiliaryAttribute(aaName);
				if (aa != null){
					AuxiliaryAttribute newAA = new AuxiliaryAttribute(aa.getName(),aa.getValue());
					this.getAuxiliaryAttributes().setAuxiliaryAttribute(newAA);
				}
			}
		}
	}
	
	public MapShapePolygon(ArrayList<Coord> coordinateList) {
		super(coordinateList,"Polygon");
	}

	protected MapShapePolygon(ArrayList<Coord> vertexList, String name) {
		super(vertexList, name);
	}

	protected MapShapePolygon(String nameString) {
		super(nameString);
	}

	public boolean isIrregular(){
		return isIrregularLinePath();
	}

	/**
	 * Each call wraps this polygon in a new CompoundMapShapePolygon.
	 */
	public CompoundMapShapePolygon makeCompound(){
		return new CompoundMapShapePolygon(this);
	}
	
	@Override
	public List<Point2D> getVerticesAs2DList() {
		List<Point2D> returnList = new ArrayList<Point2D>();
		for (PointXY pointXY : getVertices()) {
			returnList.add(((Coord)pointXY).getCoordsAsPoint2D());
		}
		return returnList;
	}

	@Override
	public boolean isEnclosed() {
		return SpatialObjectValidator.isEnclosed(this);
	}

}
