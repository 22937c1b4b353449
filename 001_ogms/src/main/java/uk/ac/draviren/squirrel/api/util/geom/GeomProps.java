/*
 * Holds shared geometry constants: a comparison tolerance and two scale presets.
 */
package uk.ac.draviren.squirrel.api.util.geom;

public class GeomProps {

	/**
	 * convertMToMaplineXYCoords returns a vertex when the distance lies within this of it.
	 */
	public static final double EPS = 0.0000000001;

	//Scale presets:
	public static final double MILLIMETRE = 0.001;
	public static final double CENTIMETRE = 0.01;
}
