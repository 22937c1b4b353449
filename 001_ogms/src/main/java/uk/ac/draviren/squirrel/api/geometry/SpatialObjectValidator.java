package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Validation utilities for spatial objects
 */
public class SpatialObjectValidator {
	
	// TODO - include support for topology here e.g. checks on syntax, edges etc
	/**
	 * Checks to see if the extent has its first and last points coincident
	 * @return
	 */
	public static boolean isEnclosed(EnclosedSpatialExtent enclosedExtent){
		// Needs at least one vertex: on an empty list, get(0) throws IndexOutOfBoundsException.
		List<Point2D> vertices = enclosedExtent.getVerticesAs2DList();
		Point2D firstPoint = vertices.get(0);
		Point2D lastPoint = vertices.get(vertices.size()-1);

		// Point2D.equals compares exact coordinates, with no tolerance.
		return (firstPoint.equals(lastPoint));
		
	}
}
