/*
 * Runs on the Swing event thread after borehole association throws, showing an error dialog and
 * then clearing the main window's loading label while setting its error icon.
 */
package ogms.context;

import java.awt.Color;

import javax.swing.JOptionPane;

class AssociationFailedDialog implements Runnable 
{
	final BoreholeAssociationThread owner;
	
	AssociationFailedDialog(BoreholeAssociationThread o) 
	{
		this.owner = o;
	}
	
	
	
	@Override
	public void run()
	{
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The borehole association failed", "Association Problem", JOptionPane.ERROR_MESSAGE);
		SessionWorkspace.getMainWindow().setDbLoadingLabel("", Color.black, SessionWorkspace.errorIcon);
	}

}
