package ogms.opengl.scene.axes;

import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.components.GLLabel3D;
import ogms.opengl.shapes.GLNode;

/**
 * 
 * <b>File:</b> ogms.opengl.scene.axes.GLLabelGroup.java <br>
 * <b>Description:</b> <br>
 * Used to group labels for an axes so can be scaled, rotated etc as one
 *
 */
public class GLLabelGroup extends GLGroup {

	private GLRotateBehaviour rb;

	public GLLabelGroup(GLRotateBehaviour rb){
		this.rb = rb;
	}
	
	/**
	 * Rotate the text to accommodate for the rotation of the axes of the 
	 * graph. View from the top or bottom and the left and right
	 * 
	 * @param x the angle by which to rotate in the X direction
	 * @param y the angle by which to rotate in the Y direction
	 * @param z the angle by which to rotate in the Z direction
	 */
	public void rotate(float x, float y, float z){
		rb.rotate(this, x, y, z);
	}
	
	@Override
	public void setScaleZ(float scaleZ){
		super.setScaleZ(scaleZ);
		for (GLNode n : getNodes()){
			// Each node gets the reciprocal, so 4 gives 0.25. A scaleZ of 0 gives infinity.
			n.setScaleZ(1.0f/scaleZ);
		}
	}
	
	public void scaleFactor(float delta){
		// For example, a delta of 10 adds 0.2 to each label's scale. A negative delta shrinks the
		// labels. Nodes that are not labels are left unchanged.
		delta /= 50;
		for (GLNode n : getNodes()){
			if (n instanceof GLLabel3D){
				GLLabel3D l = (GLLabel3D)n;
				l.setScaleFactor(l.getScaleFactor() + delta);
			}
		}
	}
}
