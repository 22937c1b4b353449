/*
 * Builds a SettingsButton whose invoke passes getW() to openLayerSettings on the scene manager,
 * which it reaches through the LayerControl3D singleton.
 */
package ogms.opengl.scene.menu.components;

import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.SettingsButton;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerControl3DSettingsButton extends SettingsButton {

	public LayerControl3DSettingsButton(double x, double y, double w, double h, WindowLayer wl) {
		super(x, y, w, h, wl);
	}
	
	public void invoke() {
		LayerControl3D.getInstance().getSceneManager().openLayerSettings(getW());
	}
}
