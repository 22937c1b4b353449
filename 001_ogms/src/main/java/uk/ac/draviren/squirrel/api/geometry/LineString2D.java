/*
 * Holds a 2D polyline's points in the supplied list itself, which stays null until setPoints is
 * called.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;

public class LineString2D implements LineString {

	private ArrayList <PointXY> points;
	
	public LineString2D() {
		
	}

	public void setPoints(ArrayList <PointXY> points) {
		this.points = points;
	}

	public ArrayList <PointXY> getPoints() {
		return points;
	}
	
}
