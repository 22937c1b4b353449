/*
 * Holds a 3D polyline's vertices in the supplied list itself, which stays null until setPoints is
 * called.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;

public class LineString3D implements LineString {

	private ArrayList <Vertex3d> points;
	
	public LineString3D() {
		
	}

	public void setPoints(ArrayList <Vertex3d> points) {
		this.points = points;
	}

	public ArrayList <Vertex3d> getPoints() {
		return points;
	}
	
}
