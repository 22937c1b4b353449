/*
 * Lists a GLMapImage as a 3D layer entry, labelled with the image's name once one is associated.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import uk.ac.draviren.squirrel.api.session.Layerable3D;

/**
 * A MapPanel layer to be displayed in an associated 3D layer window.
 * 
 */
public class GLMapWindowLayer implements Layerable3D {

	private GLMapImage associatedMapImageLayer;

	@Override
	public String getLayerLabel() {
		if (associatedMapImageLayer != null)
			return associatedMapImageLayer.getName();
		return "Current Map Window";
	}

	@Override
	public int getLayerType() {
		return 3;
	}

	@Override
	public double[] getBounds() {
		// This layer reports no bounds, so callers get null.
		return null;
	}

	public GLMapImage getAssociatedMapImageLayer() {
		return associatedMapImageLayer;
	}

	public void setAssociatedMapImageLayer(GLMapImage map) {
		this.associatedMapImageLayer = map;
	}

}
