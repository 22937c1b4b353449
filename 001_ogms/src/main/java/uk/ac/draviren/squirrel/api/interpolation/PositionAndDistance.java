package uk.ac.draviren.squirrel.api.interpolation;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * A data point together with its distance from a query point.
 */
public class PositionAndDistance {

	private PointXY position;
	private double distance;

	public PointXY getPosition() {
		return position;
	}

	public void setPosition(PointXY position) {
		this.position = position;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
