/*
 * Presents a GLGridSurface as a 3D layer entry, taking its label and bounds from the surface given
 * to setAssociatedSurface.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import uk.ac.draviren.squirrel.api.session.Layerable3D;

/**
 * A Grid3D surface layer to be displayed in an associated 3D layer window.
 * 
 */
public class GLGridWindowLayer implements Layerable3D {

	private GLGridSurface associatedSurface;

	@Override
	public double[] getBounds() {
		// Unlike getLayerLabel, this dereferences the associated surface with no null check, so it
		// must be set first.
		return getAssociatedSurface().getDataObject().getBounds();
	}

	@Override
	public String getLayerLabel() {
		if (getAssociatedSurface() != null)
			return getAssociatedSurface().getName();
		// Label used until a surface is associated.
		return "Grid";
	}

	@Override
	public int getLayerType() {
		return 10;
	}

	public GLGridSurface getAssociatedSurface() {
		return associatedSurface;
	}

	public void setAssociatedSurface(GLGridSurface associatedSurface) {
		this.associatedSurface = associatedSurface;
	}

}
