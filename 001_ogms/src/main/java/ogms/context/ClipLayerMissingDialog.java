/*
 * Shown on the event thread when a layer model rebuild cannot find the model's capping layer among
 * the loaded grids, telling the user to reset it through the model edit dialog.
 */
package ogms.context;

import javax.swing.JOptionPane;

class ClipLayerMissingDialog implements Runnable 
{
	final ClipLayerModelBuilder owner;
	
	ClipLayerMissingDialog(ClipLayerModelBuilder o)
	{
		this.owner = o;
	}
	
	

	@Override
	public void run() 
	{
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
		"There is no capping layer (DEM/DTM) set for the model, or\n" +
		"the layer file is missing from the workspace or project.\n\n" +
		"Use the model edit dialog to reset the capping layer for\n" +
		"the model and try again.", 
		"Capping Layer Missing", JOptionPane.ERROR_MESSAGE);
	}
	
}
