/*
 * Pairs a map shape with an elevation. The shape is created on the first added coordinate, and the
 * elevation stays NaN until it is set.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * A contour line: a map shape with an associated elevation.
 */
public class Contour implements MapPlaneLine {

	private MapShape shape;
	/**
	 * NaN marks the elevation as unset. isElevationSet tests for exactly that.
	 */
	private double elevation = Double.NaN;

	public void setShape(MapShape shape) {
		this.shape = shape;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public MapShape getShape() {
		return shape;
	}

	public double getElevation() {
		return elevation;
	}

	public boolean isElevationSet() {
		return !Double.isNaN(getElevation());
	}

	/**
	 * Creates the shape on first use, so coordinates can be added without a prior setShape call.
	 */
	public void addCoord(Coord c) {
		if (shape == null) {
			shape = new MapShape();
		}
		getShape().addCoord(c);
	}
	
	@Override
	public List<? extends PointXY> getVertices() {
		// With no shape yet, callers receive null, not an empty list.
		if(getShape() != null) {
			return  getShape().getVertices();
		} else {return null;}
	}

}
