/*
 * Strategy that sets each label's rotation in a group from the camera angles.
 */
package ogms.opengl.scene.axes;

public interface GLRotateBehaviour {
	
	public void rotate(GLLabelGroup g, float x, float y, float z);
	
}
