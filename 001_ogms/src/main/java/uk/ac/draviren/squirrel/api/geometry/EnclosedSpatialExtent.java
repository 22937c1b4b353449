package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;
import java.util.List;

/** Interface for marking geological objects that represent strictly enclosed spaces
 *  for their surroundings, things like Folds and Domes.
 */
public interface EnclosedSpatialExtent 
{

	/**
	 * Vertices as java.awt.geom points, for use with that library's geometry code.
	 */
	public List<Point2D> getVerticesAs2DList();
	
	public boolean isEnclosed();

}
