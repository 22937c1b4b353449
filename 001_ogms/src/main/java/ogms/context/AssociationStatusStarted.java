/*
 * Posted to the event thread as association begins; it shows a red in-progress message with an
 * hourglass icon in the main window's loading label.
 */
package ogms.context;

import java.awt.Color;

class AssociationStatusStarted implements Runnable 
{
	final BoreholeAssociationThread owner;
	
	AssociationStatusStarted(BoreholeAssociationThread o)
	{
		this.owner = o;
	}	
	
	
	@Override
	public void run() 
	{
		SessionWorkspace.getMainWindow().setDbLoadingLabel("Associating boreholes with cross-sections...", Color.red, SessionWorkspace.hourglassIcon);
	}

}
