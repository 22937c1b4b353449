/*
 * Contract for objects that stand at one map-plane point.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public interface MapPlanePosition {
	public PointXY getPosition();
}
