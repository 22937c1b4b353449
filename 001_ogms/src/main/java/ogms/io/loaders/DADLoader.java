/*
 * Asks the user for a spatial area, then loads DAD accessions inside it on a background thread.
 * The database call runs off the Swing event thread so the window stays responsive. Progress text,
 * the tree refresh and the result dialogs are posted back with invokeLater. Everything starts from
 * the constructor, so creating the object is the whole action.
 */
package ogms.io.loaders;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;

/**
 * Handles loads of DAD data. Initially the user is presented with a dialog
 * to choose the area in which to search for data. The DAD is then queried
 * and returned data is added into the data tree.
 */
public class DADLoader
{

    /**
     * Default constructor
     */
    public DADLoader()
    {
        BoundingBox2D bbox = DatabaseHandler
                .selectSpatialArea("Load Accessions From Database");
        // A null box means the area dialog produced no area, and nothing is loaded.
        if(bbox != null)
            loadDAD(bbox);
    }

    /**
     * Loads DAD data.
     * 
     * @param bbox BoundingBox2D
     */
    private void loadDAD(final BoundingBox2D bbox) {
        // The worker thread owns the query. Only the Swing calls are posted to the event thread,
        // because JOptionPane and the progress widget must be touched there.
        Thread loaderThread = new Thread() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SessionWorkspace.getProgressWidget().setString(
                                "Loading DAD data...");
                    }
                });

                List<BGSAccession> posns = DatabaseHandler
                        .getDADLocations(bbox);

                // A null result and an empty list are treated alike: both show the "No Data Found"
                // warning and add nothing.
                if(posns != null && posns.size() > 0) {
                    for(BGSAccession accession : posns)
                        SessionWorkspace.addAccession(accession);

                    // The tree is refreshed once, after every accession has been added, rather
                    // than once per item.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SessionWorkspace.updateTree();
                            JOptionPane.showMessageDialog(SessionWorkspace
                                    .getMainWindow(),
                                    "The data was loaded into the data tree.",
                                    "DAD Loaded", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(SessionWorkspace
                                    .getMainWindow(),
                                    "No DAD data was found for the chosen area.",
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
