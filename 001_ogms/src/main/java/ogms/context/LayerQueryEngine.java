/*
 * Answers "what is at this map point" queries for a window layer and bulk-downloads AGS borehole
 * data. query picks a handler by the layer's runtime type. Borehole and map point layers are
 * searched locally within a radius. WMS layers get a feature-info request built from the window's
 * visible extent and the mouse pixel. Each handler fills an IdentifyResult at the query
 * coordinates. bulkDownloadAGS first fetches location IDs for a box on the calling thread, then
 * downloads, loads and merges the AGS files on a background thread. It hands the merged datasets
 * to the workspace on the Swing event thread.
 */
package ogms.context;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.api.util.NameValuePair;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.uicomponents.MapPanel;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.io.ags.AGSDownload;
import uk.ac.draviren.squirrel.api.metadata.IdentifyResult;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

public class LayerQueryEngine {

	/**
	 * Passes a null window. queryWMS reads the panel size and scope from the window, so this
	 * overload fits borehole and map point layers.
	 */
	public static IdentifyResult query(MouseEvent e, WindowLayer wl, double x,
			double y, double radius) {
		// TODO: app settings for QUERY (only want to use it if it's on, of
		// course)
		return query(e, wl, x, y, radius, null);
	}
	
	/**
	 * Returns null when the layer is null or of a type not handled here. Otherwise it returns an
	 * IdentifyResult at (x, y), even when nothing is found.
	 */
	public static IdentifyResult query(MouseEvent e, WindowLayer wl, double x,
			double y, double radius, MapWindow window) {
		// TODO: app settings for QUERY (only want to use it if it's on, of
		// course?)

		Layerable dataLayer = wl.getLayer();
		if (dataLayer == null) {
			return null;
		}
		if (dataLayer instanceof BoreholeDataset) {
			return queryBoreholeDataset((BoreholeDataset) dataLayer, x, y,
					radius);
		} else if (dataLayer instanceof MapPointLayer) {
			return queryMapPointLayer((MapPointLayer) dataLayer, x, y, radius);
		} else if (dataLayer instanceof WebMapServiceLayer) {
			return queryWMS(e, (WebMapServiceLayer) dataLayer, x, y, radius, window);
		}

		return null;
	}
	
	/**
	 * The WMS request covers the whole visible panel as a bounding box, and the clicked pixel
	 * (e.getX(), e.getY()) inside it selects the feature being asked about.
	 */
	private static IdentifyResult queryWMS(MouseEvent e, WebMapServiceLayer wmsl, double x,
			double y, double radius, MapWindow window) {
		IdentifyResult result;
		WebMapService tmpWMS = SessionWorkspace.getWmsManager().getParentService(wmsl);
		MapPanel gp = window.getGraphicsPanel();
		
		// Transform the top-left and bottom-right screen coordinates into this datum:
		Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, window.getScope(), window.getScaling());
    	Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(gp.getWidth(), gp.getHeight(), window.getScope(), window.getScaling());
    	// Filled as minX, minY, maxX, maxY. Panel Y grows downward, so the bottom-right corner
    	// gives the minimum Y and the top-left corner gives the maximum Y.
    	double[] bboxVals = new double[4];
    	
    	bboxVals[0] = topLeft.getX();
    	bboxVals[1] = bottomRight.getY();
    	bboxVals[2] = bottomRight.getX();
    	bboxVals[3] = topLeft.getY();
    	String wmsInfoURL3 = tmpWMS.buildInfoQueryURL3(wmsl, bboxVals, gp.getWidth()+"", gp.getHeight()+"", e.getX()+"", e.getY()+"");
    	System.out.println(">>>>> " + wmsInfoURL3);
    	ArrayList<NameValuePair> values = tmpWMS.getFeatureInfoValues(wmsInfoURL3);
    	result = IdentifyResult.newInstance(x, y);
    	
    	// With a null or empty reply, the result holds only the query coordinates.
    	if (values != null) {
    		if (values.size() > 0) {
    			for (NameValuePair nvp : values){
    				// Clean up the returned value before splitting it into fields and values:
    				String cleanedReturnString = nvp.getValue().trim();
    				if (cleanedReturnString.endsWith(";")) {
    					cleanedReturnString = cleanedReturnString.substring(0, cleanedReturnString.length()-1);
    				}
    				System.out.println(">>>>> " + cleanedReturnString);
    				// One known value has a "; " inside it. Rejoining it with " - " stops the
    				// split below from cutting it into two tokens.
    				if (cleanedReturnString.contains("; a CH2M Hill Company")) {
    					cleanedReturnString = cleanedReturnString.replace("; a CH2M Hill Company", " - a CH2M Hill Company");
    				}
    				// Splits on ";" and drops tokens that start with "&", trimming the ones that
    				// are kept.
    				String[] rawTokens = cleanedReturnString.split(";");
    				List<String> tokens = new ArrayList<String>();
    				for (String ss : rawTokens) { // Remove all values starting with '&'
    					if (!ss.startsWith("&")) {
    						tokens.add(ss.trim());
    					}
    				}
    				// Treats the tokens as all field names followed by all values. For example,
    				// "A;B;1;2" gives A=1 and B=2. With five tokens, 5/2 = 2 become names and
    				// three become values, and the last value is left unused.
    				List<String> wmsFields = new ArrayList<String>(); // First half
    				List<String> wmsValues = new ArrayList<String>(); // Second half
    				for (int i=0; i<tokens.size(); i++) {
    					if (i < (tokens.size() / 2)) {
    						wmsFields.add(tokens.get(i));
    					} else {
    						wmsValues.add(tokens.get(i));
    					}
    				}
    				// Bounded by the number of names, which is never larger than the number of
    				// values, so wmsValues.get(i) stays in range.
    				for (int i=0; i<wmsFields.size(); i++) {
    					result.setField(wmsFields.get(i), wmsValues.get(i));
    				}
    			}
    			return result;
    		}
    	}
    	return result;
	}

	/**
	 * Sets NAME, X, Y and Ground Level, taken from the borehole's Z, for the borehole that find
	 * returns within the radius. With no boreholes or no match, the result holds only the
	 * coordinates.
	 */
	private static IdentifyResult queryBoreholeDataset(BoreholeDataset layer,
			double x, double y, double radius) {
		IdentifyResult result;
		result = IdentifyResult.newInstance(x, y);
		if (layer != null && layer.hasBoreholes()) {
			Borehole match = layer.find(x, y, radius);
			if (match != null) {
				result.setIdentifiedObject(match);
				result.setField("NAME", match.getName());
				result.setField("X", match.getX() + "");
				result.setField("Y", match.getY() + "");
				result.setField("Ground Level", match.getZ() + "");
			}
		}
		return result;
	}

	/**
	 * For a match, the result takes the point's own auxiliary attributes instead of fixed fields.
	 */
	private static IdentifyResult queryMapPointLayer(MapPointLayer layer,
			double x, double y, double radius) {
		IdentifyResult result;
		result = IdentifyResult.newInstance(x, y);

		if (layer != null && layer.hasMapPoints()) {
			MapPoint match = layer.find(x, y, radius);
			if (match != null) {
				result.setIdentifiedObject(match);
				result.setAttributes(match.getAuxiliaryAttributes());

			}
		}

		return result;
	}

	/**
	 * The ID query and its parsing run on the calling thread, and their IOExceptions reach the
	 * caller. The per-ID downloads, the merging and the error reporting run on a separate thread.
	 * Results and dialogs reach the user through the Swing event thread.
	 */
	public static void bulkDownloadAGS(double xmin, double ymin, double xmax,
			double ymax) throws IOException {
		System.out.println(">>>>> BULK DOWNLOAD AGS <<<<<");

		// The envelope is xmin, ymin, xmax, ymax joined by %2C, which is an encoded comma. The
		// query returns only the location ID field of the features the envelope contains, as
		// pretty-printed JSON that is read line by line below.
		String url = "https://map.survey-data.example/arcgis/rest/services/AGS/AGS_Export/MapServer/0/query?geometry="
				+ xmin
				+ "%2C"
				+ ymin
				+ "%2C"
				+ xmax
				+ "%2C"
				+ ymax
				+ "&geometryType=esriGeometryEnvelope&spatialRel=esriSpatialRelContains&outFields=BGS_LOCA_ID&returnGeometry=true&returnTrueCurves=false&returnIdsOnly=false&returnCountOnly=false&returnZ=false&returnM=false&returnDistinctValues=false&returnExtentsOnly=false&f=pjson";
		System.out.println(url);

		URL myURL = new URL(url);
		URLConnection myURLConnection = myURL.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				myURLConnection.getInputStream()));

		String line;
		final List<String> idList = new ArrayList<String>();
		try {
		while ((line = in.readLine()) != null) {
			// Lines are uppercased, so collected IDs are uppercase. For a line "BGS_LOCA_ID" :
			// "AB12", the text after the colon is trimmed to "AB12" and its first and last
			// characters are cut off, leaving AB12.
			line = line.trim().toUpperCase();
			// TODO; improve to be less fragile
			if (line.startsWith("\"BGS_LOCA_ID")) {
				// e.g. "BGS_LOCA_ID": "GSC01039",
				String locaStr = line.substring(line.indexOf(':') + 1);
				locaStr = locaStr.trim();
				locaStr = locaStr.substring(1, locaStr.length() - 1);
				System.out.println("LOCA = " + locaStr);

				// A line whose value is the field name itself would otherwise be taken as an ID.
				if (locaStr.equalsIgnoreCase("BGS_LOCA_ID")) {
					// skip the field name itself
					continue;
				}

				idList.add(locaStr);
			}
		}
		} finally {
			// Closed in finally, so the stream is released even when reading fails.
			in.close();
		}
		// With no IDs the method returns before starting the thread, and no dialog is shown.
		if (idList.isEmpty()) {
			return;
		}
		
		for (String id : idList) {
			System.out.println(">>> " + id);
		}
		
		Thread loadAGSThread = new Thread() {
			public void run() {
				try {
					List<BoreholeDataset> allDatasets = new ArrayList<BoreholeDataset>();

					for (String id : idList) {
						// Downloads one ID per call, so each location's files are fetched and
						// loaded on their own.
						List<String> singleAsList = new ArrayList<String>();
						singleAsList.add(id);
						List<String> filePaths = AGSDownload
								.download(SessionWorkspace.getHome()
										.getDownloadsDirectoryPath(),
										"http://webservices.survey-data.example/ags_export", singleAsList);
						for (String filePath : filePaths) {
							BoreholeDataset bds = TableImporter
									.loadAGS(filePath);
							if (bds != null) {
								allDatasets.add(bds);
							}
						}
					}

					// merge all files with same PROJECT:
					// via a map:
					Map<String, BoreholeDataset> datasets = new HashMap<String, BoreholeDataset>();
					Table masterLocaTable;
					Table masterGeolTable;
					{
						// Groups datasets by the uppercased PROJ_NAME in the first row of their
						// PROJ table. The first dataset for a project becomes its master and takes
						// the project name. Later ones add their boreholes and their LOCA and GEOL
						// rows to it. A dataset with no PROJ table, an empty one, or no PROJ_NAME
						// is left out.
						for (BoreholeDataset singleRecord : allDatasets) {
							Table projTable = singleRecord.getTableManager()
									.getTable("PROJ");
							if (projTable == null || projTable.isTableEmpty()) {
								continue;
							}
							Row r = projTable.getData().get(0);
							String projName = r.getValue("PROJ_NAME");
							if (projName == null) {
								continue;
							}

							projName = projName.toUpperCase();
							if (datasets.containsKey(projName)) {
								BoreholeDataset projBDS = datasets
										.get(projName);
								// merge with existing
								projBDS.addAll(singleRecord.getBoreholes());

								// merge loca table:
								masterLocaTable = projBDS.getTableManager()
										.getTable("LOCA");
								Table locaTable = singleRecord
										.getTableManager().getTable("LOCA");
								if (locaTable != null) for (Row row : locaTable.getData()) {
									masterLocaTable.addRow(row);
								}

								// merge geol table:
								masterGeolTable = projBDS.getTableManager()
										.getTable("GEOL");
								Table geolTable = singleRecord
										.getTableManager().getTable("GEOL");
								if (geolTable != null) for (Row row : geolTable.getData()) {
									masterGeolTable.addRow(row);
								}
							} else {
								// new project entry:
								singleRecord.setName(projName);
								datasets.put(projName, singleRecord);
							}
						}
					} // end merge of all files with same PROJECT code.

					// The datasets are added to WB and the dialogs shown through invokeLater because
					// Swing components must be used on the event dispatch thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							for (BoreholeDataset bds : datasets.values()) {
								SessionWorkspace.addBoreholeDataset(bds);
							}
							JOptionPane
									.showMessageDialog(
											SessionWorkspace.getMainWindow(),
											"AGS data downloaded and imported.",
											"Download Complete",
											JOptionPane.INFORMATION_MESSAGE);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							JOptionPane
									.showMessageDialog(
											SessionWorkspace.getMainWindow(),
											SessionWorkspace.getApplicationName()
													+ " could not download any data for this location. It is possible that\n"
													+ "AGS data is not yet available for this record. If the problem persists and you\n"
													+ "need access to the data at this location, please contact:\n\nenquiries@survey-data.example",
											"Download Failed",
											JOptionPane.ERROR_MESSAGE);
						}
					});

				}
			}
		};
		loadAGSThread.start();
	}

}
