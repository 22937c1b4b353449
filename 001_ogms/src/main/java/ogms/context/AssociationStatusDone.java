/*
 * Posted to the event thread once association succeeds; it sets the main window's loading label to
 * a red completion message with a tick icon.
 */
package ogms.context;

import java.awt.Color;

class AssociationStatusDone implements Runnable 
{
	final BoreholeAssociationThread owner;
	
	AssociationStatusDone(BoreholeAssociationThread o)
	{
		this.owner = o;
	}



	@Override
	public void run()
	{
		SessionWorkspace.getMainWindow().setDbLoadingLabel("Associations created", Color.red,SessionWorkspace.tickIcon);
	}

}
