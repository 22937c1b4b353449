/*
 * Searches the configured image archive folders on a background thread for images of the local
 * grid sheet that contains a coordinate. The sheet reference supplies the tile, square and sheet
 * values for the search. Each image found is handed to the event thread to be added to the session
 * and the map window. Progress is reported at 75 during the search and reset to 0 afterwards.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import ogms.api.image.GeoregisteredImage;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.io.resources.ImageSearcher;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

class ImageSearchThread extends Thread 
{

	
	private final Coord coord;
	private final MapWindow controllingWindow;
	
	
	
	ImageSearchThread(Coord coord, MapWindow window)
	{
		this.coord = coord;
		this.controllingWindow = window;
	}
	
	
	
	@Override
	public void run() 
	{
		Map<String, String> sheetInfo = SessionWorkspace.getLocalGridSheetReference(coord);
		// A null sheet reference ends the thread with no search and no progress update.
		if (sheetInfo != null)
		{
			String tile = sheetInfo.get("TILE");
			String square = sheetInfo.get("SQUARE");
			String sheet = sheetInfo.get("SHEET");
			SessionWorkspace.updateProgressWidget("Searching for image " + sheet, 75);
			
			Map<String, AuxiliaryAttribute> folders = SessionWorkspace.getImageArchiveFolders();
			List<String> folderPaths = new ArrayList<String>();
			// Only the folder values are used; the map's keys play no part in the search.
			for (AuxiliaryAttribute aa : folders.values()) folderPaths.add(aa.getValue());
			ImageSearcher searcher = new ImageSearcher();
			searcher.searchArchiveFolders(folderPaths, 
			tile, square, sheet);
			
			for (GeoregisteredImage gi : searcher.getImages())
			{
				SwingUtilities.invokeLater(new ImageAddRunnable(this, gi, controllingWindow));
			}
			SessionWorkspace.updateProgressWidget("Image search complete." + sheet, 0);
		}
	}

}
