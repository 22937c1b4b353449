/*
 * Pairs a postcode string with its x and y position, reusing the coordinate handling of Coord.
 */
package uk.ac.draviren.squirrel.api.cultural;

import uk.ac.draviren.squirrel.api.geometry.Coord;

/**
 * The position of a postcode.
 */
public class Postcode extends Coord {

	private String code;

	public Postcode(double x, double y, String code) {
		super(x, y);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
