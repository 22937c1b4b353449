/*
 * Adjusts the scene-wide vertical exaggeration and axis visibility through the scene manager from
 * LayerControl3D. The slider holds the scale times 100, and each change is applied and redrawn at
 * once. There is no referenced object: null goes to the base constructor and setReferencedObject
 * ignores it.
 */
package ogms.opengl.scene.menu.windows;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.menu.panels.LayerControl3D;

/**
 * Dialog for setting the information pertaining to the scene settings.
 * 
 */
public class SceneSettingsDialogWindow extends GenericDialogWindow {

	/***/
	private static final long serialVersionUID = 1L;

	/**
	 * Shared between buildUI and getAdvancedPanel. getAdvancedPanel reads its maximum, so it must
	 * be called after the slider is created.
	 */
	private JSlider scale;

	/**
	 * Constructor
	 * 
	 * @param name  name
	 * @param x     x
	 * @param y     y
	 */
	public SceneSettingsDialogWindow(String name, int x, int y) {
		super(name, x, y, null);
		setSize(400, 150);
		setPreferredSize(getSize());
	}

	@Override
	protected JPanel buildUI() {
		JPanel ret = new JPanel();

		// The scale is shown to one decimal: 2.34 becomes round(23.4) = 23, shown as 2.3.
		float zs = Math.round(LayerControl3D.getInstance().getSceneManager().getScaleZ() * 10f);
		final JLabel tLab = new JLabel("Z Scale : " + zs / 10f);
		ret.add(tLab);
		scale = new JSlider(JSlider.HORIZONTAL, 1,
				LayerControl3D.getInstance().getSceneManager().getScaleMaxiumum() * 100,
				(int) LayerControl3D.getInstance().getSceneManager().getScaleZ());
		// The value given to the constructor is the unscaled integer; this corrects it to
		// hundredths, for example scale 2.5 becomes 250.
		scale.setValue((int) (LayerControl3D.getInstance().getSceneManager().getScaleZ() * 100));
		scale.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				float v = scale.getValue();
				// Slider values below 100 are clamped to a scale of 1.0, so a slider at 40 still
				// gives 1.0.
				if (v < 100)
					v = 100;
				v /= 100;
				LayerControl3D.getInstance().getSceneManager().setScaleZ(v);
				float zs = Math.round(LayerControl3D.getInstance().getSceneManager().getScaleZ() * 10f);
				tLab.setText("Z Scale : " + zs / 10f);
				LayerControl3D.getInstance().getSceneManager().updateScaleBar();
				LayerControl3D.getInstance().getSceneManager().refresh3D();
			}

		});
		ret.add(scale);

		ret.add(getAdvancedPanel());

		return ret;
	}

	private JPanel getAdvancedPanel() {
		JPanel ret = new JPanel();

		JLabel maxZScaleLab = new JLabel("Max Z Scale : ");
		final JTextField maxZScaleValue = new JTextField(3);
		JButton maxZScaleApply = new JButton("Apply");
		final JCheckBox axesToggle = new JCheckBox("Axes Visible ");

		ret.add(maxZScaleLab);
		ret.add(maxZScaleValue);
		ret.add(maxZScaleApply);
		ret.add(axesToggle);

		// The maximum is shown in whole units by integer division, so 1050 is shown as 10.
		maxZScaleValue.setText(String.valueOf(scale.getMaximum() / 100));
		axesToggle.setSelected(LayerControl3D.getInstance().getSceneManager().isAxesVisible());

		maxZScaleApply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int maxZScale = Integer.parseInt(maxZScaleValue.getText());
					// Only whole numbers above 1 are accepted; other input is ignored. If the new
					// maximum is below the current value, the slider clamps its value, which fires
					// the change listener and updates the scene scale.
					if (maxZScale > 1) {
						scale.setMaximum(maxZScale * 100);
						LayerControl3D.getInstance().getSceneManager().setScaleMaxiumum(maxZScale * 100);
					}
				} catch (Exception e1) {
				}
			}

		});

		axesToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The scene is redrawn after each toggle so the axes appear or vanish at once.
				LayerControl3D.getInstance().getSceneManager().setAxesVisible(axesToggle.isSelected());
				LayerControl3D.getInstance().getSceneManager().refresh3D();
			}

		});

		return ret;
	}

	@Override
	protected GLGeologicalObject getReferencedObject() {
		return null;
	}

	@Override
	protected void setReferencedObject(GLGeologicalObject gobj) {

	}

}
