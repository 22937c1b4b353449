/*
 * A W/Z section vertex that also holds a contour reference, which stays null until setContour is
 * called.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;

public class WZContourMarker extends WZVertex {
	private Contour contour;
	
	public WZContourMarker(double w, double z) {
		super(w, z);
	}

	public Contour getCcotour() {
		return contour;
	}

	public void setContour(Contour c) {
		contour = c;
	}
}
