/*
 * Builds a 3D surface from a two-dimensional grid data object. The constructor picks a light
 * material and asks whether to clip sampling to the active map window's visible extent. It then
 * samples vertices with normals through GLSurfaceUtils and hands them to splitAndCreateSurfaces,
 * which adds one or more GLDTM child nodes. Those GLDTM children are what the settings panel
 * recolours and what publish exports, so code walking getGroups() sees the pieces of a split grid
 * rather than one mesh.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.SessionWorkspace;
import ogms.opengl.Run3D;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.loading.G3DWriter;
import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.menu.windows.MapImage3DOptionDialog;
import ogms.opengl.shapes.GLVertex;

/**
 * A class for producing a three dimensional grid surface.
 */
public class GLGridSurface extends GLGeologicalObject {

	private Grid2DDataObject dataObject;
	private GLMaterial lightMaterial;

	public GLGridSurface(Grid2DDataObject grid) {
		super(grid.getName());
		dataObject = grid;
		lightMaterial = GLSurfaceUtils.getLightMaterial();
		// Names passing these tests (case-insensitive equality for two strings, case-sensitive
		// substring match for "water") replace the default material with plain blue.
		if (getName().equalsIgnoreCase("UK Groundwater Level")
				|| getName().contains("water")
				|| getName().equalsIgnoreCase("ukgwl"))
			lightMaterial = new GLMaterial(Color.blue);
		List<GLVertex> vs;

		// Indices 0 and 1 act as lower bounds and 2 and 3 as upper bounds in the comparisons
		// below; the values are narrowed there when the user samples from the map extent.
		double[] bounds = grid.getBoundingBox();
		// OK_OPTION has the same value as YES_OPTION, so the check below is the Yes answer, and it
		// also needs an open map window; No samples the full grid bounds.
		int b = JOptionPane
				.showConfirmDialog(null, "Would you like to Sample from map extent?");

		if (b == JOptionPane.OK_OPTION
				&& SessionWorkspace.getActiveMapWindow() != null) {
			// Swapping the second and third entries puts the visible extent in the same order as
			// the bounding box, with lower bounds at 0 and 1 and upper bounds at 2 and 3.
			double[] ve = SessionWorkspace.getActiveMapWindow().getGraphicsPanel()
					.getVisibleExtent();
			double maxx = ve[1];
			ve[1] = ve[2];
			ve[2] = maxx;
			// Bounds are only tightened, never widened, giving the overlap of grid and view; for
			// example, grid x 0..100 with view x 40..200 gives 40..100.
			if (ve[0] > bounds[0])
				bounds[0] = ve[0];
			if (ve[1] > bounds[1])
				bounds[1] = ve[1];
			if (ve[2] < bounds[2])
				bounds[2] = ve[2];
			if (ve[3] < bounds[3])
				bounds[3] = ve[3];

		}

		// getNumCols is read after getPointsOnGrid, so it must describe the sample just taken;
		// normals are filled here, which is why GLDTM is later told hasNormals is true.
		if (b != JOptionPane.CANCEL_OPTION) {
			vs = GLSurfaceUtils.getPointsOnGrid(grid, bounds, true);
			GLSurfaceUtils.populateNormals(vs, GLSurfaceUtils.getNumCols());

			splitAndCreateSurfaces(vs, GLSurfaceUtils.getNumCols());

		}

	}

	/*
	 * recursively splits up surfaces of over 4,000,000 vertices into halves.
	 */
	private void splitAndCreateSurfaces(List<GLVertex> vertices, int numberOfCols) {

		// The split falls on a row boundary, and the halves share one row so the meshes meet
		// without a gap. For 5,000,000 vertices at 1000 columns, l1 is [0, 2,501,000) and l2 is
		// [2,500,000, 5,000,000); both are subList views of the same list.
		if (vertices.size() > 4000000) {
			System.out.println("split made");

			List<GLVertex> l1 = vertices.subList(
					0,
					(((vertices.size() / numberOfCols) / 2) * numberOfCols) + numberOfCols);
			List<GLVertex> l2 = vertices.subList((vertices.size()
					/ numberOfCols
					/ 2 * numberOfCols), vertices.size());
			splitAndCreateSurfaces(l1, numberOfCols);
			splitAndCreateSurfaces(l2, numberOfCols);

		} else {
			// Normals were already computed in the constructor, so GLDTM skips recomputing them;
			// every piece shares the surface's material.
			final GLDTM digitalTerrain = new GLDTM(vertices, numberOfCols, true);
			digitalTerrain.setLightMaterial(lightMaterial);

			addNode(digitalTerrain);
			System.out.println("surface made");
		}
	}

	/**
	 * A chosen colour is applied to every GLDTM child, so all pieces of a split grid change
	 * together; a null colour leaves them unchanged.
	 */
	@Override
	public void openSettingsPanel() {
		MapImage3DOptionDialog miod = MapImage3DOptionDialog.newInstance(
				Run3D.frame, LayerControl3D.getInstance(), true, getName());
		if (miod.applied()) {
			if (miod.getColour() != null)
				for (GLGroup g : getGroups()) {
					if (g instanceof GLDTM) {
						((GLDTM) g).setLightMaterial(miod.getColour());
					}
				}

		}
	}

	public Grid2DDataObject getDataObject() {
		return dataObject;
	}

	public void publish() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select a Folder To Export To");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		final int returnVal = chooser.showSaveDialog(SessionWorkspace
				.getMainWindow());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final File fileName = chooser.getSelectedFile();
			if (fileName != null) {
				// Each GLDTM child is written under the surface name, with a numeric suffix from
				// the second child on: "Base", "Base1", "Base2". produceOBJFromBuffer waits until
				// its OBJ data exists, and only then does the write happen.
				int i = 0;
				for (GLGroup g : getGroups()) {
					if (g instanceof GLDTM) {
						String name = getName();
						if (i > 0)
							name += i;
						i++;
						((GLDTM) g).produceOBJFromBuffer();
						G3DWriter.writeSurface(fileName, name, (GLDTM) g);
					}
				}
			}
		}
	}

}
