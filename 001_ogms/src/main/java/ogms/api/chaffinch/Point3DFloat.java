package ogms.api.chaffinch;

import java.io.Serializable;

/**
 * A class to hold a single point with three space dimensions, stored as
 * floating point values. Implements an ID value to be used when building
 * large arrays with properties assigned.
 *
 */


public class Point3DFloat implements Serializable {

	private static final long serialVersionUID = 1L;
	private float x;
	private float y;
	private float z;
	/**
	 * Stays 0 unless it is set by the four-argument constructor or by setID.
	 */
	private long id;

	public Point3DFloat() {
		super();
	}

	public Point3DFloat(float xValue, float yValue, float zValue) {
		this.x = xValue;
		this.y = yValue;
		this.z = zValue;
	}
	
	public Point3DFloat(float xValue, float yValue, float zValue, long id) {
		this.x = xValue;
		this.y = yValue;
		this.z = zValue;
		this.id = id;
	}

	/**
	 * Constructor accepting a sensible "x,y,z" string
	 */
	public Point3DFloat(String s) {
		// A null or malformed string is swallowed. Any coordinate parsed before the failure keeps
		// its value, and the others stay 0.
		splitString(s);

	}

	/**
	 * Split a String containing x,y and z. If the String can't be
	 * decomposed it is not used
	 */
	private void splitString(String datastr) {

		try {
			// X float
			String x_buffer = datastr.substring(0, datastr.indexOf(",")).trim();
			datastr = datastr.substring(x_buffer.length() + 1).trim();

			// Y float
			String y_buffer = datastr.substring(0, datastr.indexOf(",")).trim();
			datastr = datastr.substring(y_buffer.length() + 1).trim();

			// Z float - should be only one left
			String z_buffer = datastr.trim();

			// Parsing happens only after all three parts are split, so a split failure leaves x, y
			// and z unchanged.
			x = Float.parseFloat(x_buffer);
			y = Float.parseFloat(y_buffer);
			z = Float.parseFloat(z_buffer);
		} catch (Exception e) {

		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}
	
	public long getID() {
		return id;
	}

	public void setX(float value) {
		this.x = value;
	}

	public void setY(float value) {
		this.y = value;
	}

	public void setZ(float value) {
		this.z = value;
	}
	
	public void setID(long value) {
		this.id = value;
	}

	

	@Override
	public String toString() {
		return "X:"+x+" Y:"+y+" Z:"+z;
	}
}
