/*
 * Shows the captured map image as a flat rectangle at a fixed elevation, covering the map window's
 * visible extent. Two quads are built from the same four corners, one facing up and one facing
 * down, both textured with the snapshot so the image shows from above and below. Visibility and
 * transparency act on both textures together.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;

/**
 * Maps a given Chaffinch source to a mapImage3D object by building a quad to
 * the extent of the visible map area.
 * 
 */
public class GLMapImage2D extends GLMapImage {

	private Quadrilatteral q;
	private Quadrilatteral qReverse;
	private float elevation;

	public GLMapImage2D(String name, float elevation) {
		super(name);
		init(elevation);
	}

	private void init(float elevation) {
		this.elevation = elevation;
		if (getReferencedMapWindow() != null) {
			double[] ve = getReferencedMapWindow().getGraphicsPanel()
					.getVisibleExtent();
			float x1 = (float) ve[0];
			// Extent entries 0 and 1 give the x range and entries 2 and 3 the y range; y values
			// are negated.
			float y1 = (float) -ve[2];
			float x2 = (float) ve[1];
			float y2 = (float) -ve[3];
			GLVertex v1 = new GLVertex(x1, y1, elevation);
			GLVertex v2 = new GLVertex(x2, y1, elevation);
			GLVertex v3 = new GLVertex(x2, y2, elevation);
			GLVertex v4 = new GLVertex(x1, y2, elevation);

			// The quads themselves start hidden, and the overridden setVisible shows or hides only
			// their textures.
			q = new Quadrilatteral(v1, v2, v3, v4, getReferencedMapWindow()
					.getGraphicsPanel().getBackground(), Face.TOP);
			q.setVisible(false);

			q.textureWith(getImageFile().getAbsolutePath());
			addNode(q);
			// Listing the corners as v2, v1, v4, v3 reverses the top quad's winding for the bottom
			// face.
			qReverse = new Quadrilatteral(v2, v1, v4, v3, getReferencedMapWindow()
					.getGraphicsPanel().getBackground(), Face.BOTTOM);
			qReverse.setVisible(false);

			qReverse.textureWith(getImageFile().getAbsolutePath());
			addNode(qReverse);

		}
	}

	@Override
	public void setTransparency(float transparency) {
		super.setTransparency(transparency);
		if (q != null) {
			// Alpha is the complement of transparency, so 0.25 gives 0.75; qReverse is set
			// whenever q is, so the single null check covers both.
			q.getTexture().getLightMaterial().setAlpha(1 - transparency);
			qReverse.getTexture().getLightMaterial().setAlpha(1 - transparency);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (q != null) {
			q.getTexture().setVisible(visible);
			qReverse.getTexture().setVisible(visible);
		}

	}

	public float getElevation() {
		return elevation;
	}

	/**
	 * The old pair is hidden, not removed, and init then adds a new pair of quads at the new
	 * height.
	 */
	public void setElevation(float elevation) {
		if (q != null) {
			q.setVisible(false);
			q.getTexture().setVisible(false);
			qReverse.setVisible(false);
			qReverse.getTexture().setVisible(false);
		}
		init(elevation);

	}

}
