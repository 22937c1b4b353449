package uk.ac.draviren.squirrel.api.util.geom;

/**
 * Utility methods for working with shapes.
 *
 */
public class ShapeUtils
{
	/**
	 * Returns 1 if the point is inside the circle, 0 if on it, and -1 if outside.
	 * @param x x of the point
	 * @param y y of the point
	 * @param a x of the circle centre
	 * @param b y of the circle centre
	 * @param r radius of the circle
	 * @return 1, 0 or -1
	 */
	public static int pointInCircle(double x, double y, double a, double b, double r)
	{
		// Euclidean distance from the point to the circle centre.
		double rVal = Math.sqrt(Math.pow((x - a), 2) + Math.pow((y - b), 2));
		System.out.println("rVal = " + rVal);
		double deltaR = Math.abs(r - rVal);
		final double DELTA_THRESHOLD = 0.0000000001;
		
		// The tolerance is absolute, so it does not scale with the radius. For example, point (3,
		// 4) with centre (0, 0) and r=5 gives rVal 5 and returns 0.
		if(deltaR < DELTA_THRESHOLD)
			return 0;
		else if (rVal < r)
			return 1;
		else
			return -1;
	}
}
