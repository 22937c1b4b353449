/*
 * Extends the label group with three level lists so that only one density of tick labels shows at
 * a time, chosen by comparing the camera zoom with a negative cap. Labels enter through addLabel,
 * which also adds them as ordinary nodes; zoom then toggles visibility list by list.
 */
package ogms.opengl.scene.axes;

import java.util.ArrayList;

import ogms.opengl.shapes.GLNode;

/**
 * 
 * <b>File:</b> ogms.opengl.scene.axes.GLAxesLabelGroup.java <br>
 * <b>Description:</b> <br>
 * Used to manage labels for an axes in order to show or hide labels on zoom
 *
 */
public class GLAxesLabelGroup extends GLLabelGroup {
	private ArrayList<GLNode> level1;
	private ArrayList<GLNode> level2;
	private ArrayList<GLNode> level3;
	/**
	 * Replaced by the factory's cap when the group is built through GLAxesLabelFactory.
	 */
	private float level3Cap = -2500f;
	
	/**
	 * Stays -9999 unless set; the factory sets 90 for X and 0 for Y and leaves Z unset.
	 */
	private float inlineAngle = -9999f;
	
	public GLAxesLabelGroup(GLRotateBehaviour rb){
		super(rb);
		level1 = new ArrayList<GLNode>();
		level2 = new ArrayList<GLNode>();
		level3 = new ArrayList<GLNode>();
	}
	
	/**
	 * A level other than 1 to 3 still adds the node, but zoom never changes its visibility.
	 */
	public void addLabel(int level, GLNode label){
		addNode(label);
		
		if (level==1){
			level1.add(label);
		}else if (level==2){
			level2.add(label);
		}else if (level==3){
			level3.add(label);
		}
	}
	
	/**
	 * Example with cap -800: zoom -500 shows level 3, -2000 shows level 2 because it is above
	 * -3200, and -4000 shows level 1.
	 */
	public void zoom(float zoom){
		if (zoom>level3Cap){
			for (GLNode n : level1){
				n.setVisible(false);
			}
			for (GLNode n : level2){
				n.setVisible(false);
			}
			for (GLNode n : level3){
				n.setVisible(true);
			}
		}else if (zoom>level3Cap*4){
			for (GLNode n : level1){
				n.setVisible(false);
			}
			for (GLNode n : level2){
				n.setVisible(true);
			}
			for (GLNode n : level3){
				n.setVisible(false);
			}
		}else{
			for (GLNode n : level1){
				n.setVisible(true);
			}
			for (GLNode n : level2){
				n.setVisible(false);
			}
			for (GLNode n : level3){
				n.setVisible(false);
			}
		}
		
	}

	public float getLevel3Cap() {
		return level3Cap;
	}

	public void setLevel3Cap(float level3Cap2) {
		this.level3Cap = level3Cap2;
	}

	public float getInlineAngle() {
		return inlineAngle;
	}

	public void setInlineAngle(float angle) {
		this.inlineAngle = angle;
	}

}
