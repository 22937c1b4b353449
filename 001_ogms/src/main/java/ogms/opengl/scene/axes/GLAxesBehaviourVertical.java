package ogms.opengl.scene.axes;

import ogms.opengl.scene.menu.components.GLLabel3D;
import ogms.opengl.shapes.GLNode;

/**
 * 
 * <b>File:</b> ogms.opengl.scene.axes.GLAxesBehaviourVertical.java <br>
 * <b>Description:</b> <br>
 * Rotates the Z axes so readable at all times from all angles
 *
 */
public class GLAxesBehaviourVertical implements GLRotateBehaviour {
	
	public GLAxesBehaviourVertical(){
		
	}

	/**
	 * Only the camera z angle is used. Labels always stand upright and turn with it.
	 */
	public void rotate(GLLabelGroup g, float x, float y, float z){
		for (GLNode n : g.getNodes()){
			if (n instanceof GLLabel3D){
				GLLabel3D l = (GLLabel3D)n;
				l.setRotateX(-90);
				l.setRotateY(z+180);
			}
		}
	}

}
