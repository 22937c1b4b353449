/*
 * Rebuilds a layer model on a background thread, but only when a loaded 2D grid has the model's
 * capping-layer name. It gathers every loaded 2D grid and passes them, with the session's input
 * layers, cross-sections, shape layers and project directory, to the model builder. It then asks
 * the 3D scene manager to rebuild the model's display; if no match is found it posts an error
 * dialog to the event thread instead.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.opengl.scene.menu.panels.LayerControl3D;

import uk.ac.draviren.squirrel.api.interpolation.ModelBuilder;
import uk.ac.draviren.squirrel.api.model.LayerModel;

/**
 * Rebuilds a layer model in the background once its capping layer is found among the loaded grids.
 */
class ClipLayerModelBuilder extends Thread
{
	
	private final LayerModel model;
	
	
	
	ClipLayerModelBuilder(LayerModel model)
	{
		this.model = model;
	}

	
	
	@Override
	public void run()
	{
		boolean clipLayerDetected = false;
		List<Grid2DDataObject> grids = new ArrayList<Grid2DDataObject>();
		ArrayList<GridDataObject> sessionGrids = SessionWorkspace.getLoadedGrids();
		// With no loaded grids the flag stays false, so the missing-layer dialog is shown.
		if (sessionGrids != null)
		{
			for (GridDataObject gdo : sessionGrids)
			{
				if (gdo instanceof Grid2DDataObject)
				{
					grids.add((Grid2DDataObject)gdo);
					// Names match ignoring case, so a capping layer 'dtm' matches a grid named
					// 'DTM'; scanning continues after a match so all 2D grids are still collected.
					if (model.getClipLayerName().equalsIgnoreCase(gdo.getName()))clipLayerDetected = true;
				}
			}
		}
		if (clipLayerDetected == true)
		{
			ModelBuilder.buildModel(
			SessionWorkspace.getDefaultTimeKeeper(), this.model, grids, 
			SessionWorkspace.getAvailableInputLayers(), SessionWorkspace.getCrossSections(), ShapeLayerManager.getLayers(), 
			SessionWorkspace.getCurrentProjectDirectory().toString());
			LayerControl3D.getInstance().getSceneManager().rebuildModel(model);
		}
		else
		{
			SwingUtilities.invokeLater(new ClipLayerMissingDialog(this));		
		}
	}
	
}
