/*
 * Lets Swing components accept dragged text that names a workspace object. The dropped string is
 * matched to a Layerable3D in the session workspace, and a new 3D window layer for that object is
 * added to the scene manager. Only drops carrying string data are accepted; pastes are rejected.
 */
package ogms.opengl.glgeologicalobjects;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.TransferHandler;

import ogms.context.SessionWorkspace;
import ogms.opengl.scene.menu.panels.LayerControl3D;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable3D;

public class Layerable3DObjectTransferHandler extends TransferHandler{



	private static final long serialVersionUID = 1L;

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {

		// only accept drops - if this is a paste return false
		if(!support.isDrop()){
	        return false;
	    }

	    //check that the flavour is String
	    if(!support.isDataFlavorSupported(DataFlavor.stringFlavor))
	    {
	        return false;
	    }

	    return true;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {

		// importData calls canImport itself, so a paste is still refused even if it reaches this
		// method directly.
		if(!canImport(support))
		return false;

		Transferable t = support.getTransferable();

		String data = null;

		try
		{
			data = (String)t.getTransferData(DataFlavor.stringFlavor);

			if(data == null)
			{
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		Layerable3D l3d = findObjectInWorkspace(data);

		if(l3d != null)
		{
			LayerControl3D.getInstance().getSceneManager().addLayer(LayerControl3D.getInstance().getSceneManager().defineNewWindowLayer3D(l3d));
			// The progress bar is set to complete only when an object was found. The method
			// returns true even when no object matched.
			LayerControl3D.getInstance().getSceneManager().updateProgressBar(100, "Loading Complete");
		}

		return true;
	}

	private Layerable3D findObjectInWorkspace(String data) {
		Layerable3D ret = null;

		// Display labels are stripped to bare names first. "Borehole Folder  - Site A" becomes
		// "Site A", and "Model X [3 layers]" becomes "Model X".
		if(data.contains("Borehole Folder  - "))
		{
			data = data.substring("Borehole Folder  - ".length());
		}
		else if(data.contains("layers]"))
		{
			data = data.substring(0,data.indexOf(" ["));
		}

		List<Layerable3D> l3do = SessionWorkspace.getLayerable3DObjects();
		// The first match wins. Boreholes and models match by name, and any cross-section layer
		// matches the single label "Cross-Sections".
		for(Layerable3D l:l3do){

			if(l instanceof BoreholeDataset)
			{
				if(((BoreholeDataset)l).getName().equals(data)){
					ret = l;
					break;
				}
			}
			else if(l instanceof CrossSectionLayer)
			{
				if(data.equals("Cross-Sections"))
				{
					ret = l;
					break;
				}
			}
			else if(l instanceof LayerModel)
			{
				if(((LayerModel)l).getName().equals(data)){
					ret = l;
					break;
				}
			}

		}

		return ret;
	}
}
