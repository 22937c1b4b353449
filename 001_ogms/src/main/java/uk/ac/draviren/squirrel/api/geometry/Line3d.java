package uk.ac.draviren.squirrel.api.geometry;

/**
 * A line between two 3D vertices.
 *
 */
public class Line3d {

	private Vertex3d v1;
	private Vertex3d v2;
	
	/**
	 * Instances are made through createInstance.
	 */
	private Line3d(Vertex3d v1, Vertex3d v2) {
		this.setV1(v1);
		this.setV2(v2);
	}
	
	/**
	 * Create a new instance of Line3D from two vertices 
	 * @param v1 Vertex to set as V1
	 * @param v2 Vertex to set as V2
	 * @return the new line
	 */
	public static Line3d createInstance(Vertex3d v1, Vertex3d v2) {
		
		return new Line3d(v1, v2);
	}

	public Vertex3d getV1() {
		return v1;
	}

	public void setV1(Vertex3d v1) {
		this.v1 = v1;
	}

	public Vertex3d getV2() {
		return v2;
	}

	public void setV2(Vertex3d v2) {
		this.v2 = v2;
	}
	
	public boolean spansZ(double z) {
		// Strict on both sides: false when either end lies exactly at z, or when both ends are on
		// the same side.
		if((getV1().getZ()<z && getV2().getZ()>z) ||  (getV1().getZ()>z && getV2().getZ()<z)) {
			return true;
		}
		return false;
	}
	
}
