package ogms.opengl.scene.axes;

import ogms.opengl.scene.menu.components.GLLabel3D;
import ogms.opengl.shapes.GLNode;

/**
 * 
 * <b>File:</b> ogms.opengl.scene.axes.GLAxesBehaviourHorizontal.java <br>
 * <b>Description:</b> <br>
 * To handle the rotation of the axes labels, this class is dedicated to managing
 * the labels for the X and Y axes. Due to the change in data needed in order to 
 * ensure the labels remain readable, the classes in use for different directions
 * cannot be consolidated.
 *
 */
public class GLAxesBehaviourHorizontal implements GLRotateBehaviour {
	
	private final int switchAngle = 45;
	
	public GLAxesBehaviourHorizontal(){
	}
	
	public void rotate(GLLabelGroup g, float x, float y, float z){
		for (GLNode n : g.getNodes()){
			if (n instanceof GLLabel3D){
				GLLabel3D l = (GLLabel3D)n;
				// Angles are in degrees. A camera tilt within ±45, ends included, stands the
				// labels upright and turns them with z. A tilt past that lays them flat, flipped
				// for a view from below.
				if (x<=switchAngle && x>=-switchAngle){
					l.setRotateZ(90);
					l.setRotateX(-90);
					l.setRotateY(z+180);
				}else if (x>switchAngle){
					l.setRotateY(0);
					l.setRotateX(0);
					l.setRotateZ(180-z);
				}else if (x<-switchAngle){
					l.setRotateY(0);
					l.setRotateX(-180);
					l.setRotateZ(z+180);
				}
			}
		}
	}

}
