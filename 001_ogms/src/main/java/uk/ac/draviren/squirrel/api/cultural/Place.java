package uk.ac.draviren.squirrel.api.cultural;

/**
 * A named place found in a gazetteer: a position and, where the gazetteer gives one, the
 * extent (xMin, xMax, yMin, yMax) of the area it covers.
 */
public class Place {

	private String placename;
	private double x, y;
	private Double xMin, xMax, yMin, yMax;

	public String getPlacename() {
		return placename;
	}

	public void setPlacename(String placename) {
		this.placename = placename;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setxMin(Double xMin) {
		this.xMin = xMin;
	}

	public void setxMax(Double xMax) {
		this.xMax = xMax;
	}

	public void setyMin(Double yMin) {
		this.yMin = yMin;
	}

	public void setyMax(Double yMax) {
		this.yMax = yMax;
	}

	/**
	 * @return True when all four extent values are set.
	 */
	public boolean hasRange() {
		return xMin != null && xMax != null && yMin != null && yMax != null;
	}

	/**
	 * @return The larger side of the extent, e.g. 2000 for an extent 2000 wide and 500 high.
	 */
	public double getRange() {
		return Math.max(xMax - xMin, yMax - yMin);
	}

	/**
	 * The place name, as shown in the list of matches to choose from.
	 */
	public String toString() {
		return placename;
	}
}
