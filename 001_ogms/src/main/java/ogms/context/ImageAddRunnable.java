/*
 * Registers one found image with the session and its map window, then refreshes that window; an
 * image search posts one of these to the Swing event thread for each image it finds.
 */
package ogms.context;

import ogms.api.image.GeoregisteredImage;
import ogms.uicomponents.MapWindow;

class ImageAddRunnable implements Runnable 
{
	
	final ImageSearchThread owner;
	
	private final GeoregisteredImage image;
	private final MapWindow controllingWindow;
	
	
	
	ImageAddRunnable(ImageSearchThread o, GeoregisteredImage img, MapWindow window)
	{
		this.owner = o;
		this.image = img;
		this.controllingWindow = window;
	}
	
	
	
	@Override
	public void run() 
	{
		SessionWorkspace.addImage(this.image);
		controllingWindow.addImage(this.image);
		controllingWindow.refresh();
	}

}
