/*
 * Contract for objects that expose their vertices as a list of map-plane points.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public interface MapPlaneLine {
	public List<? extends PointXY> getVertices();
}
