/*
 * Retrieves SOBI boreholes from the database, either by a list of numeric IDs or by a chosen area,
 * and adds them to the session as one timestamped borehole dataset. The constructor asks for the
 * mode, then parses or selects the query. It hands off to one of two loadBoreholes overloads, each
 * of which queries on a new thread and posts the dataset and message to the Swing event thread.
 */
package ogms.io.loaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;

public class SOBILoader {
	public SOBILoader() {

		Object[] modeOptions = {"By Bounding Box", "By BGS_ID"};
		int modeAnswer = JOptionPane.showOptionDialog(null, "Which retrieval mode would you like to use?", "Retrieval Mode", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, modeOptions, modeOptions[0]);

		// Only the second option (index 1) selects ID mode. The first option and closing the
		// dialog (-1) both lead to area selection.
		if (modeAnswer == 1) {
			String query = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "e.g. 1-10,123,234,345", "BGS_ID Search - single, lists (,) and ranges (-)", JOptionPane.QUESTION_MESSAGE);

			if (query == null) {
				return;
			}
			if (query.trim().length() <= 0) {
				return;
			}

			try {
				List<Long> ids = parseQueryValue(query);
				System.out.println("Loading " + ids.size() + " boreholes by id");
				loadBoreholes(ids);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		} else {
			BoundingBox2D  bbox = DatabaseHandler.selectSpatialArea("Load Boreholes From Database");
			if (bbox != null) {
				loadBoreholes(bbox);
			}
		}
	}

	/**
	 * Splits on commas and expands each "a-b" token to every ID from a to b inclusive, so "1-3, 7"
	 * yields 1, 2, 3, 7. Blank tokens are skipped, and tokens that fail to parse are printed and
	 * dropped. A range whose end is below its start adds nothing, and duplicates are kept.
	 */
	private List<Long> parseQueryValue(String s) {

		String[] splitByComma = s.split(",");

		List<Long> vals = new ArrayList<Long>();

		for (String token : splitByComma) {

			if (token.trim().length() >= 1) {

				if (token.contains("-")) {

					try
					{
						// The token is split at its first hyphen, and both sides are trimmed, so
						// "1 - 3" parses the same as "1-3".
						String start = token.substring(0, token.indexOf("-")).trim();
						String end = token.substring(token.indexOf("-") + 1, token.length()).trim();

						System.out.println("Range " + start + " to " + end);

						Long startVal = Long.parseLong(start);
						Long endVal = Long.parseLong(end);

						for (long l = startVal; l <= endVal; l++) {
							System.out.println("Adding id " + l);
							vals.add(l);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {        
					try {
						Long val = Long.parseLong(token.trim());
						vals.add(val);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return vals;
	}

	private void loadBoreholes(final List<Long> ids) {

		Thread loaderThread = new Thread() {

			public void run() {

				ArrayList<Borehole> boreholes = new ArrayList<Borehole>();

				// One database call is made per ID, one after another, and all results are merged
				// into a single dataset. If every call returns nothing, no dataset is added and no
				// message is shown.
				for (Long id : ids) {

					ArrayList<Borehole> bhs = DatabaseHandler.getSOBI(id.longValue());

					if (bhs != null && bhs.size() > 0) {
						boreholes.addAll(bhs);
					}
				}

				if (boreholes != null && boreholes.size() > 0) {
					final String datetimeStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
					final BoreholeDataset bds = new BoreholeDataset();
					bds.setName("Database Download SOBI " + datetimeStr);
					bds.setSource("SOBI/BoGe");
					bds.setType(BoreholeDataset.TYPE_SOBI);
					bds.setBoreholes(boreholes);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							SessionWorkspace.addBoreholeDataset(bds);
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The borehole positions were loaded into the data tree.", "Boreholes Loaded", JOptionPane.INFORMATION_MESSAGE);
						}
					});
				}
			}
		};
		loaderThread.start();
	}

	private void loadBoreholes(final BoundingBox2D bbox) {
		Thread loaderThread = new Thread() {
			public void run() {
				ArrayList<Borehole> boreholes = DatabaseHandler.getSOBI(bbox);

				if (boreholes != null && boreholes.size() > 0) {

					final String datetimeStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
					final BoreholeDataset bds = new BoreholeDataset();
					bds.setName("Database Download SOBI " + datetimeStr);
					// Unlike the ID path, this dataset's source records the box extents, and no
					// dataset type is set.
					bds.setSource("SOBI/BoGe [MIN_X: " + bbox.getMinX() + ", MAX_X: " + bbox.getMaxX() + ", MIN_Y: " + bbox.getMinY() + ", MAX_Y: " + bbox.getMaxY());
					bds.setBoreholes(boreholes);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							SessionWorkspace.addBoreholeDataset(bds);
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The borehole positions were loaded into the data tree.", "Boreholes Loaded", JOptionPane.INFORMATION_MESSAGE);
						}
					});
				} else {

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No SOBI borehole data was found for the chosen area.", "No Data Found", JOptionPane.WARNING_MESSAGE);
						}
					});

				}
			}
		};
		loaderThread.start();

	}
}
