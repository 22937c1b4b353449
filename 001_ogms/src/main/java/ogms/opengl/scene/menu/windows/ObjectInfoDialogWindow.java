/*
 * Shows, for the first group of a scene object, the centre of its node bounding box, the lithology
 * name from its first node's material and, for layer cells, the thickness. The group is taken in
 * setReferencedObject, which the base constructor calls before buildUI, so it is ready when the
 * labels are built.
 */
package ogms.opengl.scene.menu.windows;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.opengl.ColourMap;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerCell;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.shapes.GLNode;

/**
 * Information dialog for returning information regarding a 3D element.
 * 
 */
public class ObjectInfoDialogWindow extends GenericDialogWindow {

	/***/
	private static final long serialVersionUID = 1L;

	/**
	 * First group of the object, assigned while the base constructor is still running.
	 */
	private GLGroup referencedGroup;

	/**
	 * Constructor
	 * 
	 * @param name  name
	 * @param x     pixel x
	 * @param y     pixel y
	 * @param gobj  geological object
	 */
	public ObjectInfoDialogWindow(String name, int x, int y, GLGeologicalObject gobj) {
		super(name, x, y, gobj);
	}

	@Override
	protected JPanel buildUI() {
		JPanel infoPanel = new JPanel(new GridLayout(5, 1));
		infoPanel.setSize((int) getSize().getWidth(), (int) getSize().getHeight() - 30);
		infoPanel.setPreferredSize(infoPanel.getSize());
		infoPanel.setBackground(Color.white);

		float[] xyz = getGroupBounds();

		JLabel x = new JLabel("X : " + xyz[0]);
		infoPanel.add(x);
		JLabel y = new JLabel("Y : " + xyz[1]);
		infoPanel.add(y);
		JLabel z = new JLabel("Z : " + xyz[2]);
		infoPanel.add(z);

		// The geology is taken from the first node's material only.
		JLabel type = new JLabel("GEOLOGY : " + ColourMap.getLithoName(referencedGroup.getAllNodes().get(0).getLightMaterial()));
		infoPanel.add(type);

		if (referencedGroup instanceof GLLayerCell) {
			// The thickness shown is getD() negated.
			JLabel thik = new JLabel("THICKNESS : " + -((GLLayerCell) referencedGroup).getD());
			infoPanel.add(thik);
		}
		return infoPanel;
	}

	/**
	 * Returns the midpoint of the node bounding box, with Y and Z negated. For example, nodes at z
	 * -10 and -30 give -20, which is shown as 20. With no nodes, the min and max values cancel and
	 * each coordinate is 0.
	 */
	private float[] getGroupBounds() {
		float minx = Float.MAX_VALUE;
		float maxx = -Float.MAX_VALUE;
		float miny = Float.MAX_VALUE;
		float maxy = -Float.MAX_VALUE;
		float minz = Float.MAX_VALUE;
		float maxz = -Float.MAX_VALUE;

		for (GLNode n : referencedGroup.getAllNodes()) {
			minx = Math.min(minx, n.getPosX());
			miny = Math.min(miny, n.getPosY());
			minz = Math.min(minz, n.getPosZ());
			maxx = Math.max(maxx, n.getPosX());
			maxy = Math.max(maxy, n.getPosY());
			maxz = Math.max(maxz, n.getPosZ());
		}

		float[] xyz = new float[3];
		xyz[0] = (minx + maxx) / 2;
		xyz[1] = -(miny + maxy) / 2;
		xyz[2] = -(minz + maxz) / 2;
		return xyz;
	}

	@Override
	protected GLGeologicalObject getReferencedObject() {
		// The object itself is not kept, only its first group.
		return null;
	}
	
	@Override
	protected void setReferencedObject(GLGeologicalObject gobj) {
		referencedGroup = gobj.getGroups().get(0);
		
	}

	/**
	 * Get referenced details regarding group
	 * 
	 * @return group
	 */
	public GLGroup getReferencedGroup() {
		return referencedGroup;
	}
}
