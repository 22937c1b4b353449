/*
 * Loads geotechnical boreholes from the database by one of three user-chosen routes: a single hole
 * by BGS_ID, a single hole by geotechnical hole id, or all holes inside a bounding box. The
 * constructor asks for the mode and input, then hands off to one of two loaders. Each loader
 * queries on a new thread and wraps the results in a BoreholeDataset of geotechnical type. It then
 * adds the dataset to the session and reports on the Swing event thread.
 */
package ogms.io.loaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.BoreholeHandle;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;

/**
 * Handles loads of geotechnical data. Initially the user is presented with a
 * dialog to choose the retrieval mode (bounding box, BGS_ID or geotechnical
 * hole id). The database is then queried and returned data is added into the
 * data tree.
 */
public class GeotechnicalLoader
{

    /**
     * Default constructor
     */
    public GeotechnicalLoader()
    {
        // showOptionDialog returns the index of the clicked button. "By Bounding Box" is 0
        // (YES_OPTION), "By BGS_ID" is 1 (NO_OPTION) and "By Geotechnical Hole Id" is 2
        // (CANCEL_OPTION), which is why the branches below test those constants.
        Object[] modeOptions = { "By Bounding Box", "By BGS_ID",
                "By Geotechnical Hole Id" };
        int modeAnswer = JOptionPane.showOptionDialog(null,
                "Which retrieval mode would you like to use?",
                "Retrieval Mode", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, modeOptions,
                modeOptions[0]);

        // Index 1 is "By BGS_ID", so the id is treated as a universal id.
        if(modeAnswer == JOptionPane.NO_OPTION) {
            String query = JOptionPane.showInputDialog(
                    SessionWorkspace.getMainWindow(),
                    "Enter BGS_ID number, e.g. 123456", "BGS_ID Search",
                    JOptionPane.QUESTION_MESSAGE);

            // A cancelled prompt gives null and a blank entry trims to length 0; neither starts a
            // load.
            if(query != null && query.trim().length() > 0) {
                try {
                    // Surrounding spaces are trimmed first, so " 123456 " parses as 123456.
                    loadGeotechBorehole(Long.parseLong(query.trim()), true);
                } catch(NumberFormatException e1) {
                    // Non-numeric input only prints a stack trace; no thread is started and the
                    // user gets no message.
                    e1.printStackTrace();
                }
            }
        } else if(modeAnswer == JOptionPane.CANCEL_OPTION) {
            // Index 2 is "By Geotechnical Hole Id", so the id goes to the hole-id lookup.
            String query = JOptionPane.showInputDialog(
                    SessionWorkspace.getMainWindow(),
                    "Enter Hole ID number, e.g. 123456",
                    "Geotechnical Hole ID Search",
                    JOptionPane.QUESTION_MESSAGE);

            if(query != null && query.trim().length() > 0) {
                try {
                    loadGeotechBorehole(Long.parseLong(query.trim()), false);
                } catch(NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // Reached for the first button and for any answer other than 1 or 2.
            BoundingBox2D bbox = DatabaseHandler
                    .selectSpatialArea("Load Boreholes From Database");

            // A null box means no area was chosen, and nothing is loaded.
            if(bbox != null)
                loadIndexLevelGeotechnical(bbox);
        }
    }

    /**
     * Loads single index-level borehole data object.
     * 
     * @param id
     *             Universal ID of borehole or geotechnical hole id.
     * @param isUniversalId
     *             Specifies whether id is universal or geotechnical hole id.
     */
    private void loadGeotechBorehole(final long id,
            final boolean isUniversalId) {
        // The single-hole lookup runs off the event thread. The dataset is built here, and only
        // the workspace update and dialog are posted to Swing.
        Thread loaderThread = new Thread() {
            public void run() {
                BoreholeHandle bhHandle = new BoreholeHandle();

                // The two-argument overload (id plus null) looks up by universal id, and the
                // one-argument overload looks up by geotechnical hole id.
                if(isUniversalId)
                    bhHandle = DatabaseHandler
                            .getSingleGeotechnicalBoreholeIndexlevelData(id,
                                    null);
                else
                    // Get by Geotechnical Hole id
                    bhHandle = DatabaseHandler
                            .getSingleGeotechnicalBoreholeIndexlevelData(id);

                // A dataset is built only when the handle reports no error and holds a borehole.
                // In any other case the thread ends without any message to the user.
                if((!bhHandle.isError()) && bhHandle.getBorehole() != null) {
                    // The name is stamped with the download time, day-month-year then 24-hour time
                    // to the second.
                    String datetimeStr = new SimpleDateFormat(
                            "dd-MM-yyyy HH:mm:ss").format(new Date(
                            System.currentTimeMillis()));

                    BoreholeDataset bds = new BoreholeDataset();
                    bds.setName("Database Download Geotechnical "
                            + datetimeStr);
                    // The source records the searched id, so id 123456 gives "Geotechnical
                    // [123456]" whichever id type was used.
                    bds.setSource("Geotechnical [" + id + "]");
                    bds.setType(BoreholeDataset.TYPE_GEOTECHNICAL);

                    // The single borehole is wrapped in a one-element list because the dataset
                    // takes its boreholes as a list.
                    List<Borehole> bhList = new ArrayList<Borehole>();
                    bhList.add(bhHandle.getBorehole());
                    bds.setBoreholes(bhList);

                    // bds is captured by this Runnable, so it must stay unassigned after
                    // construction.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SessionWorkspace.addBoreholeDataset(bds);
                            JOptionPane
                                    .showMessageDialog(
                                            SessionWorkspace.getMainWindow(),
                                            "The geotechnical borehole positions were loaded into the data tree.",
                                            "Geotechnical Boreholes Loaded",
                                            JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                }
            }
        };
        loaderThread.start();
    }

    /**
     * Loads index-level geotechnical boreholes within the given area.
     * 
     * @param bbox
     *                BoundingBox2D
     */
    private void loadIndexLevelGeotechnical(final BoundingBox2D bbox) {
        // The area query runs on this thread. The progress text is set first, through invokeLater,
        // because the widget belongs to the event thread.
        Thread loaderThread = new Thread() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SessionWorkspace.getProgressWidget().setString(
                                "Loading geotechnical data...");
                    }
                });

                ArrayList<Borehole> boreholes = DatabaseHandler
                        .getGeotechnicalBoreholeIndexlevelData(bbox);

                // A null result and an empty list both lead to the "No Data Found" warning.
                if(boreholes != null && boreholes.size() > 0) {

                    String datetimeStr = new SimpleDateFormat(
                            "dd-MM-yyyy HH:mm:ss").format(new Date(
                            System.currentTimeMillis()));

                    BoreholeDataset bds = new BoreholeDataset();
                    bds.setName("Database Download Geotechnical "
                            + datetimeStr);
                    // The source records the search box in min/max X then min/max Y order. With X
                    // from 400000 to 410000 and Y from 200000 to 210000, it reads "Geotechnical DB
                    // [MIN_X: 400000, MAX_X: 410000, MIN_Y: 200000, MAX_Y: 210000]", each number
                    // in its own string form.
                    bds.setSource("Geotechnical DB "
                            + "[MIN_X: "
                            + bbox.getMinX()
                            + ", "
                            + "MAX_X: "
                            + bbox.getMaxX()
                            + ", "
                            + "MIN_Y: "
                            + bbox.getMinY()
                            + ", "
                            + "MAX_Y: "
                            + bbox.getMaxY() + "]");
                    bds.setType(BoreholeDataset.TYPE_GEOTECHNICAL);
                    bds.setBoreholes(boreholes);

                    // The dataset is added on the event thread, together with the confirmation
                    // dialog.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SessionWorkspace.addBoreholeDataset(bds);
                            JOptionPane
                                    .showMessageDialog(
                                            SessionWorkspace.getMainWindow(),
                                            "The borehole positions were loaded into the data tree.",
                                            "Boreholes Loaded",
                                            JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane
                                    .showMessageDialog(
                                            SessionWorkspace.getMainWindow(),
                                            "No geotechnical data was found for the chosen area.",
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
