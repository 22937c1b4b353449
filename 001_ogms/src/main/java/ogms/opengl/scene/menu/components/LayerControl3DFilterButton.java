/*
 * Filter button whose invoke hands getW() to openLayerSettings on the scene manager of the shared
 * LayerControl3D instance.
 */
package ogms.opengl.scene.menu.components;

import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.FilterButton;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerControl3DFilterButton extends FilterButton{

	public LayerControl3DFilterButton(double x, double y, double w, double h, WindowLayer wl) {
		super(x, y, w, h, wl);
	}

	@Override
	public void invoke() {
		LayerControl3D.getInstance().getSceneManager().openLayerSettings(this.getW());
	}

}
