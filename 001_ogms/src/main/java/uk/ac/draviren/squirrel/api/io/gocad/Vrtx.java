package uk.ac.draviren.squirrel.api.io.gocad;

/**
 * A GOCAD TSurf vertex (VRTX/PVRTX line): its index and x, y, z coordinates.
 */
public class Vrtx extends AtomicElement{

	private double x;
	private double y;
	private double z;

	public Vrtx(int index, double x, double y, double z){
		this.index = index;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
