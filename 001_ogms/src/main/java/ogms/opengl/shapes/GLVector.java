/*
 * Stores a three-component float vector and a flag saying whether it holds values; every
 * constructor and coordinate setter sets that flag to true.
 */
package ogms.opengl.shapes;

public class GLVector {
	private boolean values;
	private float x, y, z;
	
	/**
	 * Only the first three entries are read, and a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public GLVector(float[] v){
		this(v[0],v[1],v[2]);
	}
	
	public GLVector(float x, float y, float z){
		this.x=x; this.y=y; this.z=z; setValues(true);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x; setValues(true);
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y; setValues(true);
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z; setValues(true);
	}
	
	public float[] getV(){
		float[] v = {x,y,z};
		return v;
	}

	public boolean hasValues() {
		return values;
	}

	public void setValues(boolean values) {
		this.values = values;
	}

}
