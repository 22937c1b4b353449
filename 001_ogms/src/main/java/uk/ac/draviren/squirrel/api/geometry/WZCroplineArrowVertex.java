package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;

/**
 * An extension of the WZVertex class that contains a reference to a parent Cropline object.
 *
 */
public class WZCroplineArrowVertex extends WZVertex {
	private Cropline cropline;

	public WZCroplineArrowVertex(double w, double z) {
		super(w, z);
	}
	
	/**
	 * setCropline must have been called first. A null cropline throws NullPointerException here.
	 */
	public String getRockCode() {
		return getCropline().getRockCode();
	}

	public Cropline getCropline() {
		return cropline;
	}

	public void setCropline(Cropline cl) {
		cropline = cl;
	}
}
