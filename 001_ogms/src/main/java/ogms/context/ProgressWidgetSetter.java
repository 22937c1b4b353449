/*
 * Posted to the event thread by a shapefile load to point the shapefile reader at the session's
 * progress widget.
 */
package ogms.context;

import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;

class ProgressWidgetSetter implements Runnable 
{
	
	final ShapefileLoadThread owner;
	
	ProgressWidgetSetter(ShapefileLoadThread o)
	{
		this.owner = o;
	}



	@Override
	public void run() 
	{
		ShapefileReader.setProgressWidget(SessionWorkspace.progressWidget);
	}

}
