/*
 * Drapes the captured map image over a GLDTM sampled from a grid across the map window's visible
 * extent. init runs after the base constructor has saved the snapshot and uses that file as the
 * terrain's texture. It adds the terrain as a hidden child, and setVisible and setTransparency
 * then act on that texture.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.opengl.shapes.GLVertex;

/**
 * Maps a given Chaffinch source to a mapImage3D object by draping it over a
 * digital terrain model sampled from a grid over the visible map area.
 * 
 */
public class GLMapImageDTM extends GLMapImage {

	private Grid2DDataObject cappingGrid;
	private GLDTM dtm;

	public GLMapImageDTM(String name, Grid2DDataObject grid) {
		super(name);
		init(grid);
	}

	private void init(Grid2DDataObject grid) {
		if (getReferencedMapWindow() != null) {
			double[] ve = getReferencedMapWindow().getGraphicsPanel()
					.getVisibleExtent();
			// Same swap as GLGridSurface, putting the lower bounds at 0 and 1 and the upper bounds
			// at 2 and 3.
			double maxx = ve[1];
			ve[1] = ve[2];
			ve[2] = maxx;

			Grid2DDataObject cap = grid;
			// With a null grid nothing is built and dtm stays null, which setTransparency and
			// setVisible check for.
			if (cap != null) {
				cappingGrid = cap;

				List<GLVertex> vs = GLSurfaceUtils
						.getPointsOnGrid(cap, ve, false);

				// No normals are passed in here, so GLDTM computes them itself.
				dtm = new GLDTM(vs, GLSurfaceUtils.getNumCols());
				dtm.textureWith(getImageFile().getAbsolutePath());
				dtm.setVisible(false);
				addNode(dtm);
			}
		}
	}

	public Grid2DDataObject getCappingGrid() {
		return cappingGrid;
	}

	public void setCappingGrid(Grid2DDataObject cappingGrid) {
		this.cappingGrid = cappingGrid;
	}

	@Override
	public void setTransparency(float transparency) {
		super.setTransparency(transparency);
		if (dtm != null) {
			dtm.getTexture().getLightMaterial().setAlpha(1 - transparency);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (dtm != null) {
			dtm.getTexture().setVisible(visible);
		}
	}

}
