/*
 * Lets the user pick an area, then fetches the physical property measurements inside it from the
 * database on a background thread and adds each one to the session. The tree refresh and the
 * result dialog run on the Swing event thread. A cancelled area selection does nothing.
 */
package ogms.io.loaders;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

public class PropBASELoader {
	public PropBASELoader() {
		BoundingBox2D bbox = DatabaseHandler.selectSpatialArea("Load Properties From Database");
		if (bbox != null) {
			loadPropBase(bbox);
		}
	}

	private void loadPropBase(final BoundingBox2D bbox) {

		Thread loaderThread = new Thread() {
			public void run() {

				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						SessionWorkspace.getProgressWidget().setString("Loading PropBASE data...");
					}
				});

				ArrayList<PhysicalPropertyMeasurement> props = DatabaseHandler.getPropBASE(bbox);

				// Measurements are added from the worker thread, and the tree is refreshed once
				// afterwards rather than per item. A null or empty result only shows a warning.
				if (props != null && props.size() > 0) {

					for (PhysicalPropertyMeasurement prop : props) {
						SessionWorkspace.addPhysicalProperty(prop);
					}

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							SessionWorkspace.updateTree();
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The property data was loaded into the data tree.", "Properties Loaded", JOptionPane.INFORMATION_MESSAGE);
						}
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No PropBASE data was found for the chosen area.", "No Data Found", JOptionPane.WARNING_MESSAGE);
						}
					});
				}
			}
		};
		loaderThread.start();
	}

}
