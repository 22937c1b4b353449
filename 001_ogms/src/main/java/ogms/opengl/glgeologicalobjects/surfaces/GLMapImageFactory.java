/*
 * Gets a name, elevation and grid from the options dialog and builds either a GLMapImageDTM or a
 * GLMapImage2D. The two methods pass these values through static fields, which are reset after
 * each build.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.opengl.Run3D;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.menu.windows.MapImage3DOptionDialog;

/**
 * Factory for creating GLMapImageObjects with asked questions.
 * 
 */
public class GLMapImageFactory {

	private static Grid2DDataObject grid;
	private static String theName = null;
	private static float elev = 9999f;
	private static boolean apply = false;

	public static GLMapImage getNewInstance() {
		GLMapImage ret = null;
		showMapImageDialog();
		if (apply) {

			// Exactly -9999 selects the draped terrain; any other value, including the 9999
			// default, gives a flat image at that height.
			if (elev == -9999f) {
				ret = new GLMapImageDTM(theName, grid);
			}

			else {
				ret = new GLMapImage2D(theName, elev);
			}
			// Resetting stops one applied choice from carrying into the next call; grid is
			// overwritten whenever the dialog is applied.
			theName = null;
			elev = 9999f;
			apply = false;
		}
		return ret;
	}

	private static void showMapImageDialog() {

		MapImage3DOptionDialog miod = MapImage3DOptionDialog.newInstance(
				Run3D.frame, LayerControl3D.getInstance(), false, null);
		if (miod.applied()) {
			apply = true;

			elev = miod.getMapElevation();
			theName = miod.getMapName();
			grid = miod.getMapGrid();
		}

	}

}
