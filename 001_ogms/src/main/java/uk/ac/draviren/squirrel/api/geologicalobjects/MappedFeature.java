/*
 * Contract for map features whose vertex list can be read and emptied; MappedFault implements it.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public interface MappedFeature {
	public List<? extends PointXY> getVertices();	
	public void clearCoordinates();
}
