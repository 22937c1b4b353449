/*
 * Delete button whose invoke hands getW() and true to removeLayer on the scene manager of the
 * shared LayerControl3D instance.
 */
package ogms.opengl.scene.menu.components;

import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.DeleteButton;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerControl3DDeleteButton extends DeleteButton {

	public LayerControl3DDeleteButton(double x, double y, double w, double h, WindowLayer wl) {
		super(x, y, w, h, wl);
	}

	@Override
	public void invoke() {
		LayerControl3D.getInstance().getSceneManager().removeLayer(getW(), true);
	}
}
