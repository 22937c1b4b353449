/*
 * Lets the user pick an area and loads the SSD boreholes inside it from the database on a
 * background thread. They are added to the session as one dataset named with the load time. A
 * cancelled area selection does nothing; the dataset and the result dialog are handed to the Swing
 * event thread.
 */
package ogms.io.loaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;

public class SSDLoader {
	
	public SSDLoader() {
		BoundingBox2D bbox = DatabaseHandler.selectSpatialArea("Load SSD Boreholes From Database");
		if (bbox != null) {
			loadSSD(bbox);
		}
	}
	
	/**
	 * Protected, so a subclass can load a given box without the area dialog. The box is captured
	 * by the worker thread, so it must stay unassigned within this method.
	 */
	protected void loadSSD(BoundingBox2D bbox) {
		Thread loaderThread = new Thread() {
			public void run() {
				ArrayList<Borehole> boreholes = DatabaseHandler.getSSD(bbox);
				if (boreholes != null && boreholes.size() > 0) {
					
					final String datetimeStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
					final BoreholeDataset bds = new BoreholeDataset();
					bds.setName("Database Download SSD " + datetimeStr);
					// The source records the box extents, and the type marks the dataset as SSD.
					bds.setSource("SSD [MIN_X: " + bbox.getMinX() + ", MAX_X: " + bbox.getMaxX() + ", MIN_Y: " + bbox.getMinY() + ", MAX_Y: " + bbox.getMaxY());
					bds.setType(BoreholeDataset.TYPE_SSD);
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
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No SSD borehole data was found for the chosen area.", "No Data Found", JOptionPane.WARNING_MESSAGE);
						}
					});
				}
			}
		};
		loaderThread.start();
	}
	
}
