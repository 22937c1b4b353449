/*
 * Pairs an XY point with its W position along a profile, as a mutable holder whose fields are
 * package-visible as well as reachable through accessors.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class ProjectedObject {

	public ProjectedObject(PointXY xy, double wPos) {
		this.projectedObject = xy;
		this.wPos = wPos;
	}
	
	PointXY projectedObject;
	
	double wPos;

	public PointXY getProjectedObject() {
		return projectedObject;
	}

	public void setProjectedObject(PointXY projectedObject) {
		this.projectedObject = projectedObject;
	}

	public double getWPos() {
		return wPos;
	}

	public void setWPos(double wPos) {
		this.wPos = wPos;
	}
	
	
	
}
