/*
 * Finds every model file in the workspace's MOS directory, lets the user pick one model, and adds
 * it to the session with grid data attached to its layers. The constructor runs the whole sequence
 * at once. A missing path, a path that is not a directory, no model files or a cancelled choice
 * all end it without a message.
 */
package ogms.io.loaders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;

public class MOSLoader {

	public MOSLoader() {
		loadFromMOS();
	}
	
	private void loadFromMOS() {
		
		System.out.println(SessionWorkspace.getMosPath());
		File mosDir = new File(SessionWorkspace.getMosPath());
		
		if (!mosDir.exists()) {
			return;
		}
		
		if (!mosDir.isDirectory()) {
			return;
		}
		
		List<LayerModel> allModels = new ArrayList<LayerModel>();
		
		for (File f : mosDir.listFiles()) {
			
			// The suffix test is case-insensitive, so "A.MODELS.GOML" is read too. Each file may
			// hold several models, and all are pooled for a single choice.
			if (f.getPath().toLowerCase().endsWith(".models.goml")) {
				System.out.println("Found model file " + f.getName());
				List<LayerModel> models= GOReader.readModels(f.getPath());
				allModels.addAll(models);
				for (LayerModel m : models) {
					System.out.println(m.getName() + " (" + m.getLayers().size() + " layers)");
				}
			}
		}
		
		if (!allModels.isEmpty()) {
		
			LayerModel m = chooseModel(allModels);
			// the selection dialog returns null when cancelled
			if (m == null) {
				return;
			}
			if (m.hasLayers()) {
				// Existing 2D grids are offered first so layers can be bound to data already in
				// the session. Only layers still lacking data afterwards are loaded, and only 2D
				// grid results are added as new grids.
				List<QueryableLayer> compatibleLayers = new ArrayList<QueryableLayer>();
				for (GridDataObject gdo : SessionWorkspace.getAllGrids()) {
					if (gdo instanceof Grid2DDataObject) {
						compatibleLayers.add((Grid2DDataObject)gdo);
					}
				}
				
				ModelUtilities.synchDataObjectOnModelLayers(m, compatibleLayers);
				
				for (ModelLayer layer : m.getLayers()) {
					if (!layer.hasLayerData()) {
						QueryableLayer data = ModelUtilities.loadAndSynchDataObject(layer);
						if (data != null && data instanceof Grid2DDataObject) {
							SessionWorkspace.addGridDataObject((Grid2DDataObject)data);
						}
					}
				}
			}
			
			SessionWorkspace.addModel(m);
			SessionWorkspace.updateTree();
		}
	}
	
	public static LayerModel chooseModel(List<LayerModel> models) {
		// The list is copied into an array because the input dialog takes its choices as an array.
		LayerModel[] availableModels = new LayerModel[models.size()];
		
		int i = 0;
		for (LayerModel t : models) {
			availableModels[i] = t;
			i++;
		}
			
		return (LayerModel)JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Select Model", "Select Model", JOptionPane.QUESTION_MESSAGE, null, availableModels, "");
	}
}
