/*
 * Asks the user for a spatial area, then loads landslide places inside it from the database on a
 * background thread. Each place is added to the session workspace, and the data tree is refreshed
 * once afterwards. Progress text, the refresh and the result dialogs are posted to the Swing event
 * thread with invokeLater, because only the query and the additions run on the worker. Creating
 * the object performs the whole load.
 */
package ogms.io.loaders;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;

/**
 * Handles loads of landslides data. Initially the user is presented with a
 * dialog to choose the area in which to search for data. The database is then
 * queried and returned data is added into the data tree.
 */
public class LandslidesLoader
{

    /**
     * Default constructor
     */
    public LandslidesLoader()
    {
        BoundingBox2D bbox = DatabaseHandler
                .selectSpatialArea("Load Landslides From Database");
        // A null box means no area was chosen, so no thread is started.
        if(bbox != null)
            loadLandslides(bbox);
    }

    /**
     * Loads Landslides data.
     * 
     * @param bbox BoundingBox2D
     */
    private void loadLandslides(final BoundingBox2D bbox) {
        // The database query runs here so the event thread stays free while it waits.
        Thread loaderThread = new Thread() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SessionWorkspace.getProgressWidget().setString(
                                "Loading LANDSLIDE data...");
                    }
                });

                List<Place> posns = DatabaseHandler
                        .getLandslides(bbox);

                // A null result and an empty list both give the "No Data Found" warning and add
                // nothing.
                if(posns != null && posns.size() > 0) {
                    // Every place is added with the same false second argument.
                    for(Place place : posns)
                        SessionWorkspace.addPlace(place, false);

                    // The tree is rebuilt once, on the event thread, after all places are added,
                    // and then a confirmation is shown.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SessionWorkspace.updateTree();
                            JOptionPane.showMessageDialog(SessionWorkspace
                                    .getMainWindow(),
                                    "The data was loaded into the data tree.",
                                    "LANDSLIDES Loaded", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(SessionWorkspace
                                    .getMainWindow(),
                                    "No landslides data was found for the chosen area.",
                                    "No Data Found",
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    });
                }
            }
        };
        loaderThread.start();
    }

}
