/*
 * Associates the session's boreholes with its cross-sections away from the Swing event thread,
 * posting status updates to the event thread before and after the work.
 */
package ogms.context;

import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.ObjectAssociator;

class BoreholeAssociationThread extends Thread
{
	
	
	@Override
	public void run() 
	{
		try 
		{
			SwingUtilities.invokeLater(new AssociationStatusStarted(this));
			// If this call throws, the done status is never posted and the failure dialog is shown
			// instead.
			ObjectAssociator.associateBoreholesWithCrossSections(SessionWorkspace.getCrossSections(), SessionWorkspace.getBoreholes(), null);
			SwingUtilities.invokeLater(new AssociationStatusDone(this));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			SwingUtilities.invokeLater(new AssociationFailedDialog(this));
		}
	}

}
