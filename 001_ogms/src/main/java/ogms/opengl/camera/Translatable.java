/*
 * Defines absolute placement and relative movement of a position; the two-argument translate takes
 * X and Z distances and leaves Y alone.
 */
package ogms.opengl.camera;

public interface Translatable {
	
	public void setX(float x);
	public void setY(float y);
	public void setZ(float z);
	public void setXY(float x, float y);
	public void setXYZ(float x, float y, float z);

	public void translateX(float dist);
	public void translateY(float dist);
	public void translateZ(float dist);
	
	public void translate(float xDist, float zDist);
	public void translate(float xDist, float yDist, float zDist);
}
