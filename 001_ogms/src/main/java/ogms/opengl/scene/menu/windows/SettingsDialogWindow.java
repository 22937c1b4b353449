/*
 * Edits the visibility and transparency of one scene object, applying each change to the object
 * and redrawing the scene immediately, with no apply or cancel step. The object is stored by
 * setReferencedObject, which the base constructor calls before buildUI, so every listener here
 * reads it through getReferencedObject.
 */
package ogms.opengl.scene.menu.windows;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.menu.panels.LayerControl3D;

/**
 * Displays the setting dialog window for a specific 3D element.
 * 
 */
public class SettingsDialogWindow extends GenericDialogWindow {

	/***/
	private static final long serialVersionUID = 1L;
	
	/**
	 * Has no initializer on purpose: it is assigned during the base constructor, and an
	 * initializer would run afterwards and overwrite it.
	 */
	private GLGeologicalObject gobj;

	/**
	 * Constructor
	 * 
	 * @param objectName     object name
	 * @param x              pixel x
	 * @param y              pixel y
	 * @param gobj           geological object
	 */
	public SettingsDialogWindow(String objectName, int x, int y, GLGeologicalObject gobj) {
		super(objectName + " Settings", x, y, gobj);
		setSize(400, 150);
		setPreferredSize(getSize());
	}

	@Override
	protected JPanel buildUI() {
		JPanel settingsPanel = new JPanel();
		settingsPanel.setSize((int) getSize().getWidth(), (int) getSize().getHeight() - 30);
		settingsPanel.setPreferredSize(settingsPanel.getSize());
		settingsPanel.setBackground(Color.white);

		// This runs inside the base constructor, which works only because setReferencedObject has
		// already stored the object.
		JLabel name = new JLabel(getReferencedObject().getName());
		name.setSize((int) getSize().getWidth(), 25);
		settingsPanel.add(name);

		final JCheckBox vis = new JCheckBox("Visible");
		vis.setSelected(getReferencedObject().isVisible());
		vis.setSize((int) getSize().getWidth(), 25);
		vis.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getReferencedObject().setVisible(vis.isSelected());
				LayerControl3D.getInstance().getSceneManager().refresh3D();
			}

		});
		settingsPanel.add(vis);

		// The first label shows the unrounded product, such as 35.0, while updates show rounded
		// integers, such as 35.
		final JLabel tLab = new JLabel("Transparency : " + getReferencedObject().getTransparency() * 100);
		settingsPanel.add(tLab);
		// Slider positions 0 to 100 map to transparency 0.0 to 1.0, so 35 sets 0.35.
		final JSlider transparency = new JSlider(JSlider.HORIZONTAL, 0, 100,
				Math.round(getReferencedObject().getTransparency() * 100));
		transparency.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				float v = transparency.getValue();
				getReferencedObject().setTransparency(v / 100f);
				tLab.setText("Transparency : " + Math.round(getReferencedObject().getTransparency() * 100));
				LayerControl3D.getInstance().getSceneManager().refresh3D();
			}

		});
		settingsPanel.add(transparency);

		return settingsPanel;
	}

	@Override
	public GLGeologicalObject getReferencedObject() {
		return gobj;
	}
	
	@Override
	protected void setReferencedObject(GLGeologicalObject gobj) {
		this.gobj = gobj;
	}
}
