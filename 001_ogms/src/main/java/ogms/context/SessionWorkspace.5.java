package ogms.context;
import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.graph.PolygonBuilder;
import ogms.api.image.GenericImage;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.uicomponents.FeatureDialog;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.WorkspaceConfigurationDialog;
import uk.ac.draviren.squirrel.api.datamanipulation.ObjectSelectionManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.FeatureCollection;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecordCollection;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.metadata.references.ReferenceManager;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTileServer;
import uk.ac.draviren.squirrel.api.net.maptileclient.TileServiceLoader;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * The core class that stores information about the user's
 * Groundhog Desktop workspace.
 */
@SuppressWarnings("deprecation")
public class SessionWorkspace {

	private static WorkspaceConfiguration workspaceConfiguration = null;
	private static MainWindow mainWindow = null;
	// Workspace sizes and scales.
	private static double localGridSystemDimension;
	
	// tile server and basemap cache variables
	private static Map<String,MapTileServer> tileServers = null;
	private static String activeMapTileServerName;
	private static boolean basemapCacheOnly = false;

	// cross-section settings
	private static boolean allProfileFrozen = false;
	private static boolean firstProfileSnap = true;
	// polygon builder
	private static PolygonBuilder polygonState;
	
	private static double activeContourTolerance = 3d;
	
	private static FeatureCollection featureCollection = null;
	private static MetadataRecordCollection metadataLibrary = new MetadataRecordCollection();
	
	private static ReferenceManager referenceManager;

	private static List<Model> models;

	/**
	 * Gets the absolute path of the user's current workspace directory.
	 * 
	 * @return The workspace directory's absolute path.
	 */
	public static String getWorkspacePath() {
		return getHome().getDefaultWorkspaceDirectory();
	}

	/**
	 * Gets the short name (title) of the user's current workspace
	 * 
	 * @return The workspace name.
	 */
	public static String getWorkspaceName() {
		// With no configuration loaded, the whole process exits with status 0 instead of
		// returning, so callers never receive a null name.
		if (SessionWorkspace.workspaceConfiguration == null) {
			System.out.println("No workspace available, exiting.");
			System.exit(0);
		}
		return SessionWorkspace.workspaceConfiguration.getName();
	}

	/** Tell the main window to open the loadProject() module */
	public static void loadProject() {
		mainWindow.loadProject();
	}
	
	/**Loads in a Groundhog workspace from the path supplied*/
	public static void loadProject(String path){
		mainWindow.loadProject(path);
	}

	/**
	 * Open the dialog that allows the user to configure their workspace details.
	 */
	public static void configureWorkspace() {
		new WorkspaceConfigurationDialog();
	}

	/**
	 * Gets a 2D Grid object by supplying its name
	 * 
	 * @param gridLayerName
	 *            the name of the Grid Layer as a String
	 * @return the matching grid, or null if none matches
	 */
	public static Grid2DDataObject getGrid2DByName(String gridLayerName) {
		if (SessionWorkspace.getLoadedGrids() != null) {
			List<GridDataObject> tempGrids = new ArrayList<GridDataObject>();

			for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
				if (gdo instanceof Grid2DDataObject) {
					Grid2DDataObject grid2d = (Grid2DDataObject) gdo;
					// Only 2D grids are compared, and the name match ignores case. The first match
					// in load order is returned.
					if (grid2d.getName().equalsIgnoreCase(gridLayerName)) {

						return grid2d;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the local grid dimension (size of the grid in meters).
	 * 
	 * @return The dimension of the local grid in meters.
	 * @see setLocalGridSystemDimension
	 */
	public static double getLocalGridSystemDimension() {
		return SessionWorkspace.localGridSystemDimension;
	}

	/**
	 * Sets the local grid system dimension (size of the grid in meters).
	 * 
	 * @see getLocalGridSystemDimension
	 * @param dim
	 *            The dimension, in meters.
	 */
	public static void setLocalGridSystemDimension(double dim) {
		SessionWorkspace.localGridSystemDimension = dim;
	}

	/**
	 * Write a .dic file to the current project folder for the rock coding
	 * scheme in use, in order to capture all of the codes used in the current
	 * project, in a manner the user will use.
	 */
	public static void saveCodingScheme() {
		System.out.println("Saving rock codes to " + getWorkspacePath());
		try {
			// The coding-scheme file is replaced on every save, not appended to.
			File f = new File(getWorkspacePath() + "\\CODING_SCHEME.godic");
			FileWriter filew = new FileWriter(f);
			BufferedWriter buffw = new BufferedWriter(filew);
			String separator = System.getProperty("line.separator");
			buffw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + separator);
			buffw.write("<GeologicalObjects>" + separator);
			buffw.write("<dictionary name=\"CODING_SCHEME\" source=\"CODING_SCHEME.godic\" description=\"Rock Classification Scheme\">" + separator);
			
			Dictionary dic = RockCodeLibrary.getDictionary();	
			for (DictionaryEntry de : dic.getEntriesAsList()) {
				String name = de.getName();
				String description = de.getValue();
				// A null or blank description falls back to the code's name, so every entry gets a
				// non-empty value attribute.
				if (description == null || description.trim().length() == 0)
					description = name;

				// Escape the values so they stay valid XML attribute content
				String safeName = String.valueOf(name).replace("&", "&amp;").replace("\"", "&quot;")
						.replace("<", "&lt;").replace(">", "&gt;");
				// Both values have & replaced before the other three characters. Otherwise the &
				// that each entity introduces would be escaped again, e.g. "<" would become "&lt;"
				// and then "&amp;lt;". String.valueOf turns a null name into the text "null".
				String safeDescription = String.valueOf(description).replace("&", "&amp;").replace("\"", "&quot;")
						.replace("<", "&lt;").replace(">", "&gt;");

				buffw.write("\t<dictionary_entry name=\"" + safeName + "\" value=\"" + safeDescription + "\" />" + separator);
			}
			buffw.write("</dictionary>" + separator);
			buffw.write("</GeologicalObjects>");
			buffw.flush();
			buffw.close();

		} catch (Exception e) {
			// Any failure while writing is only printed; the method returns normally either way.
			e.printStackTrace();
		}
	}

	/**
	 * Write a .txt file to the current project folder for the rock colour
	 * scheme in use, in order to capture all of the colour codes used in the
	 * current project, in a manner the user will use.
	 */
	public static void saveLegend() {
		System.out.println("Saving colours codes to " + getWorkspacePath());
		try {
			File f = new File(getWorkspacePath() + "\\LEGEND.txt");
			FileWriter filew = new FileWriter(f);
			BufferedWriter buffw = new BufferedWriter(filew);
			String separator = System.getProperty("line.separator");
			String tab = "\t";

			// The header row starts with // and columns are tab-separated. Each later row holds
			// one code followed by its red, green and blue values in the range 0-255.
			buffw.write("// NAME" + tab + "RED (0-255)" + tab + "GREEN (0-255)" + tab + "BLUE (0-255)"
					+ separator);

			for (String s : RockCodeLibrary.getColourLookup().keySet()) {
				Color c = RockCodeLibrary.getColourLookup().get(s);
				// Codes whose colour is null are left out, so the legend can list fewer codes than
				// the lookup holds.
				if (c != null) {
					buffw.write(s + tab + c.getRed() + tab + c.getGreen() + tab + c.getBlue() + separator);
				}
			}
				
			buffw.flush();
			buffw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean workspaceContains(Object uo) {
		boolean contains = false;
		return contains;
	}

	public static void addResourceToWorkspace(Object uo) {
		String resourceFile = getWorkspacePath() + "\\RESOURCES.txt";
		try {
			// The second argument opens RESOURCES.txt in append mode, so any existing contents are
			// kept.
			FileWriter filew = new FileWriter(resourceFile, true);
			BufferedWriter buffw = new BufferedWriter(filew);
			buffw.flush();
			buffw.close();
		} catch (Exception e) {
			System.out
					.println("Problem writing to resources.txt in workpace");
		}
	}

	/**
	 * Sets the string reference for the active basemap tile server.
	 * 
	 * @param label The map name of the server
	 */
	public static void setActiveMapTileServer(String label){
		activeMapTileServerName = label;
	}
	
	
	public static String getActiveMapTileServerName(){
		return activeMapTileServerName;
	}

	/**
	 * Returns a list of loaded map tile server names.
	 * @return the server names, or null if none are loaded
	 */
	public static Set<String> getAvailableMapTileServerNames(){
		// Returns null rather than an empty set when no servers are loaded, so callers must check
		// for null. The set is the map's live key view, so later registrations show through it.
		if (tileServers==null || tileServers.size()==0)
			return null;
		else
			return tileServers.keySet();
	}
	
	/**
	 * Returns basemap tile service. Sets the cache only mode before returning it.
	 * @return The basemap service, or null.
	 */
	public static MapTileServer getMapTileServer() {
		// Null when there are no servers or no active name. An active name that was never
		// registered also gives null, through the map lookup below.
		if (tileServers==null || tileServers.size()==0 || getActiveMapTileServerName()==null)
			return null;
		else {
			MapTileServer mts = tileServers.get(getActiveMapTileServerName());
			if (mts!=null && mts.getService()!=null) {
				// The cache-only flag is pushed onto the service on every fetch, so
				// setBasemapCacheMode takes effect at the next call to this method.
				mts.getService().setCacheOnly(isBasemapCacheOnly());
			}
			return mts;
		}
	}	

	/**
	 * Checks whether there are any map tile servers available
	 * @return true if at least one server is loaded
	 */
	public static boolean hasMapTileServersAvailable(){
		if (tileServers==null || tileServers.size()<=0)
			return false;
		else
			return true;
	}
	
	/**
	 * Initializes the tile service.
	 */
	public static void initMapTileServer(String serviceLabel, String baseURL, String configURL) {
			
		// The cache folder sits directly under the workspace directory. mkdir creates only this
		// last level, so the workspace directory must already exist.
		String cachePath = getWorkspacePath() + "\\MAP_TILE_CACHE\\";
		File cacheFolder = new File(cachePath);
		try{
			if(!cacheFolder.exists()){
				if(cacheFolder.mkdir()){
					System.out.println("Main cache folder created");
				} else
					System.out.println("Main cache folder cannot be created");
			} 
		} catch (Exception e){
			System.out.println("Could not initialize map tile cache");
		}
		
		// Create the tileService cache.
		if (tileServers==null)
			tileServers = new HashMap<String, MapTileServer>();
	
		// A loader is built on every call. Registration is keyed by the service's own name, not
		// serviceLabel, and a name already present is ignored, so the first server registered
		// under a name is kept.
		TileServiceLoader tsl = new TileServiceLoader(serviceLabel, baseURL, configURL, cachePath);

		if (tsl.getService()!=null && !tileServers.containsKey(tsl.getService().getName())) {
						
			System.out.println("Registering map tile server \""+tsl.getService().getName()+"\".");
			
			tileServers.put(tsl.getService().getName(), new MapTileServer(tsl.getService()));
			
			// Pause for three seconds after registering a new server
			try {
				// Blocks the calling thread for three seconds, but only when a new server was
				// registered.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks whether the basemap is 'cache only' (null requests'). 
	 * @return the basemapCacheOnly
	 */
	public static boolean isBasemapCacheOnly() {
		return basemapCacheOnly;
	}

	/**
	 * @param b the basemapCacheOnly to set
	 */
	public static void setBasemapCacheMode(boolean b) {
		basemapCacheOnly = b;
	}
	
	/**
	 * Clears the tile map cache
	 */
	public static void clearMapTileCache() {
		System.out.println("Clear map tile cache");
		try {
			// When no active server resolves, getMapTileServer returns null. The resulting
			// exception is caught and printed, so the call then does nothing.
			getMapTileServer().clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** @return true if cross-section profile is frozen. */
	public static boolean isAllProfileFrozen() {
		return allProfileFrozen;
	}

	/**
	 * @param b the allProfileFrozen to set
	 */
	public static void setAllProfileFrozen(boolean b) {
		SessionWorkspace.allProfileFrozen = b;
	}

	/**
	 * Is the first profile snap?
	 * @return true if yes.
	 */
	public static boolean isFirstProfileSnap() {
		return firstProfileSnap;
	}

	/**
	 * Sets to first profile snap has been done. 
	 */
	public static void setFirstProfileSnapDone() {
		// One-way: nothing in this class sets the flag back to true.
		SessionWorkspace.firstProfileSnap = false;
	}

	/**
	 * Adds a list of objects to the current selection in the application
	 * @param objects the objects to be added.
	 */
	public static void addToSelection(List<? extends GeologicalObject> objects) {
		// Only a null list is rejected; an empty list is still passed to the selection manager.
		if (objects == null) {
			System.out.println("Empty selection");
			return;
		}

		System.out.println("Selected " + objects.size() + " objects");
		ObjectSelectionManager.addToSelection(objects);
	}
	
	/** @return true if object is already in the current global selection. */
	public static boolean isObjectSelected(GeologicalObject go) {
		return ObjectSelectionManager.isInSelection(go);
	}
	
	/** @return the number of deleted items*/
	public static int clearSelection(){
		return ObjectSelectionManager.clearSelection();
	}
	
	public static void clearSelectedObjects(List<GeologicalObject> objects){
		ObjectSelectionManager.removeFromSelection(objects);
	}
	
	/**
	 * Returns the list of objects currently selected in the application
	 * @return the selected objects
	 */
	public static List<GeologicalObject> getSelectedObjects(){
		return ObjectSelectionManager.getSelectedObjects();
	}
	
	public static Color getSelectionColour(){
		return Color.CYAN;
	}

	/**
	 * Removes a list of objects from global selection in the application
	 * @param objects the objects to be removed
	 */
	public static void removeFromSelection(List<? extends GeologicalObject> objects){
		if (objects == null) {
			System.out.println("Empty selection");
			return;
		}
		
		System.out.println("De-Selected " + objects.size() + " objects");
		ObjectSelectionManager.removeFromSelection(objects);
	}

	
	/**
	 * Adds a map shape to the current workspace and updates the tree on screen.
	 * @param shape The map shape to be added
	 */
	public static void addShape(MapShape shape) {
		getDefaultShapeGroup().addGenericGeometry(shape);
		updateTree();
	}
	
	public static void addShapes(ArrayList<MapShape> shapes) {
		// Ensures the default shape group exists before shapes are added to it.
		addDefaultShapeGroup();
		getDefaultShapeGroup().addGenericGeometries(shapes);
		updateTree();
	}

	/**
	 * Removes a map shape from workspace if SessionWorkspace has it added to
	 * a layer.
	 * @param shape the shape to remove
	 */
	public static void removeShape(MapShape shape){
		// Shapes belonging to the site model are removed only from the CSM layer. The early return
		// means the map windows below are not told.
		if(CSMManager.isCSMObject(shape)){
			ShapeLayerManager.getCSMLayer().removeMapShape(shape);
			return;
		} else if (ShapeLayerManager.getLayers().size()>0) {
			for(MapShapeLayer msl : ShapeLayerManager.getAllLayers()){
				// Only the first layer holding the shape loses it; the loop stops there.
				if(msl.hasMapShapes() && msl.getShapes().contains(shape)){
					msl.removeMapShape(shape);
					break;
				}
			}
		}
		// Every open map window is told to drop the shape, whether or not a layer held it.
		if( getListMapWindows() != null && getListMapWindows().size() > 0){
			for(MapWindow eachMW:getListMapWindows()){
				eachMW.removeMapShape(shape);
			}
		}
	}
	
	/**
	 * Removes a primitive shape from workspace if SessionWorkspace has it added to
	 * a layer.
	 * @param ps the primitive shape to remove
	 */
	public static void removePrimitiveShape(PrimitiveShape ps){
		
		// Layers are searched only while the active map window has an active layer. Otherwise only
		// the map windows are updated.
		if(getActiveMapWindow() != null && getActiveMapWindow().getActiveLayer() != null){
			if(CSMManager.isCSMObject(ps) && ShapeLayerManager.getCSMLayer() != null){
				ShapeLayerManager.getCSMLayer().removePrimitiveShape(ps);
				return;
			} else if(getActiveMapWindow().getActiveLayer().getLayer() instanceof Phase){
				ShapeLayerManager.getCSMLayer().removePrimitiveShape(ps);
				return;
			}
			
			if (ShapeLayerManager.getLayers() != null && ShapeLayerManager.getLayers().size() > 0) {
				for(MapShapeLayer msl : ShapeLayerManager.getAllLayers()){
					if(msl.hasPrimitiveShapes() && msl.getPrimitiveShapes().contains(ps)){
						msl.removePrimitiveShape(ps);
						break;
					}
				}
			}
		}
		if(getListMapWindows() != null && getListMapWindows().size() > 0){
			for(MapWindow eachMW : getListMapWindows()){
				eachMW.removePrimitiveShape(ps);
			}
		}
	}
	
	/**
	 * @return the polygonState
	 */
	public static PolygonBuilder getPolygonState() {
		return polygonState;
	}

	/**
	 * @param pb the polygonState to set
	 */
	public static void setPolygonState(PolygonBuilder pb) {
		polygonState = pb;
		updateTree();
	}

	public static void clearPolygonState(){
		polygonState = null;
	}

	public static void renameMappedFault(MappedFault mf, String name) {
		// Null or blank names are ignored, and the stored name is trimmed.
		if(mf == null || name == null || name.trim().length() == 0)
			return;
		mf.setName(name.trim());
		//If the project has cross-sections, ask the user whether to rename matching fault sticks in them
		if(SessionWorkspace.getCrossSections() != null && SessionWorkspace.getCrossSections().size() > 0){
			String mainMessage = "You have renamed this fault trace, and the project has cross-sections.\n" +
					"Would you like to re-name any matching fault sticks in those cross-sections?\n\n";
			// The extra note appears only when both checks hold.
			if(isIncludeGOS() && SessionWorkspace.isInternalUser()){
				mainMessage += "\n Note, if the cross sections containing these fault sticks are in GOS,\n"
						+ "they will need to be checked in to GOS automatically.";
			}
			int answer = JOptionPane.showConfirmDialog(null, mainMessage, "Rename Fault Sticks?",
					JOptionPane.YES_NO_OPTION);
			// Declining keeps the new trace name; only the fault sticks in the cross-sections keep
			// their old names.
			if(answer != JOptionPane.YES_OPTION) return;
			else {
				for(CrossSection cs : SessionWorkspace.getCrossSections()){
					CrossSectionGeomUtils.renameAssociatedFaults(cs, mf);
				}
			}
		}
	}

	/**
	 * @return the active contour tolerance (higher is greater tolerance in simplifying contour lines)
	 */
	public static double getActiveContourTolerance() {
		return activeContourTolerance;
	}


	/**
	 * @param activeContourTolerance the active contour tolerance (higher is greater tolerance in simplifying contour lines)
	 * to set
	 */
	public static void setActiveContourTolerance(double activeContourTolerance) {
		SessionWorkspace.activeContourTolerance = activeContourTolerance;
	}


	/**
	 * @return the featureCollection
	 */
	public static FeatureCollection getFeatureCollection() {
		// Created on first use, so this getter never returns null.
		if(featureCollection == null) {
			featureCollection = new FeatureCollection();
		}
		return featureCollection;
	}


	/**
	 * @param fc the featureCollection to set
	 */
	public static void setFeatureCollection(FeatureCollection fc) {
		SessionWorkspace.featureCollection = fc;
	}


	/**
	 * Adds a feature to the workspace's FeatureCollection
	 * @param believableFeature the feature to add
	 */
	public static void addFeature(Feature believableFeature) {
		if(believableFeature == null)return;
		SessionWorkspace.getFeatureCollection().addFeature(believableFeature);
		SessionWorkspace.addToTree(believableFeature);
	}

	public static void addModelLayer(LayerModel model, ModelLayer layer) {
		if(model == null || layer == null)return;
		SessionWorkspace.addToTree(model, layer);
	}
	
	public static void addModel(Model m) {
		if(m == null)return;
		// The list is created on the first model added.
		if(models == null) {
			models = new ArrayList<Model>();
		}
		SessionWorkspace.models.add(m);
		SessionWorkspace.addToTree(m);
	}
	
	public static void removeModel(Model m) {
		// Removal goes by the list's equality check. The whole tree is then reloaded rather than a
		// single node removed.
		if(m == null || !SessionWorkspace.hasModels())return;
		SessionWorkspace.getModels().remove(m);
		if(SessionWorkspace.getTreePane() != null){
			SessionWorkspace.getTreePane().loadObjects();
		}
	}
	
	public static boolean hasModels() {
		if(models == null || models.size() <= 0)return false;
		return true;
	}
	
	public static List<Model> getModels() {
		// May be null until the first addModel; hasModels checks for both null and empty.
		return SessionWorkspace.models;
	}


	/**
	 * Clean up all cross-sections in the project.
	 * */
	public static void cleanAllCrossSections() {
		cleanCrossSections(getCrossSections());
	}


	/**
	 * Clean up the supplied cross-sections by removing vertices, snapping.
	 * @param sections The cross-sections to clean.
	 */
	public static void cleanCrossSections(List<CrossSection> sections) {
		if (sections==null || sections.size()==0)
			return;

		// The tolerance is entered in metres.
		String tol = JOptionPane.showInputDialog(getMainWindow(), "Enter a snap tolerance, e.g. 0.5", "Snap Tolerance (m)", JOptionPane.QUESTION_MESSAGE);
		// The dialog was cancelled
		if (tol == null)
			return;
		// Stays -1 when the text is not a number. Cleaning then still runs, but snapping is
		// skipped.
		double tolD = -1d;
		try {
			tolD = Double.parseDouble(tol);
		} catch(NumberFormatException e) {
			System.err.println("Tolerance must be a number");
		}

		
		for (CrossSection cs : sections) {
			//PRE-CLEAN
			CrossSectionGeomUtils.removeZeroLengthLines(cs);
			CrossSectionGeomUtils.deDupeVertices(cs);
			CrossSectionUtils.forceAllLinesLeftToRight(cs);
			CrossSectionGeomUtils.addThirdNode(cs);
			CrossSectionGeomUtils.removeSpikes(cs);
		
			//Snap only when a positive tolerance was entered
			if (tolD>0)
				CrossSectionGeomUtils.autoSnap(cs, Double.parseDouble(tol));
			
		}

	}

	public static MetadataRecord getMetadataRecord(MetadataIdentifier obj) {
		return metadataLibrary.getMetadataRecord(obj);
	}
	
	public static void addMetadataRecord(MetadataRecord record) {

		metadataLibrary.addRecord(record);	
		getTreePane().addToTree(record);
	}
	
	public static MetadataRecordCollection getMetadataLibrary() {
		return metadataLibrary;
	}

	/**
	 * Minimise the map window.
	 */
	public static void minimizeMapWindow() {
		getMainWindow().minimizeMapWindow();
	}

	public static void restoreMapWindow() {
		getMainWindow().restoreMapWindow();
	}
	
	/**
	 * Maximise the map window.
	 */
	public static void maximizeMapWindow() {
		getMainWindow().maximizeMapWindow();
	}

	public static void minimizeSectionWindow() {
		getMainWindow().minimizeSectionWindow();
	}

	public static void restoreSectionWindow() {
		getMainWindow().restoreSectionWindow();
	}
	
	/**
	 * Maximise the section window.
	 */
	public static void maximizeSectionWindow() {
		getMainWindow().maximizeSectionWindow();
	}

	
	/**
	 * Wrapper to add an object to the root of the tree.
	 */
	public static void addToTree(Object o){
		getTreePane().addToTree(o, null);
	}
	
	/**
	 * Wrapper to add an object to a folder in the tree.
	 */
	public static void addToTree(Object o, DefaultMutableTreeNode parent){
		if(getTreePane() != null){
			getTreePane().addToTree(o, parent);
		}
	}
	
	/**
	 * Wrapper to add a model to the tree.
	 */
	public static void addToTree(Model o){
		if(getTreePane() != null){
			getTreePane().addToTree(o);
		}
	}

	/**
	 * Wrapper to add a model layer to the tree.
	 */
	private static void addToTree(LayerModel model, ModelLayer layer){
		if(getTreePane() != null){
			getTreePane().addToTree(model, layer);
		}
	}
	
	/**
	 * Wrapper to add an image to the tree.
	 */
	public static void addToTree(GenericImage o){
		if(getTreePane() != null){
			getTreePane().addToTree(o);
		}
	}
	
	/**
	 * Wrapper to add a MetadataEntry to the tree.
	 */
	public static void addToTree(MetadataEntry m){
		if(getTreePane() != null){
			getTreePane().addToTree(m);
		}
	}
	
	/**
	 * Wrapper to add a BoreholeLog to the tree.
	 */
	public static void addToTree(BoreholeLog log){
		// A null log is ignored, as is a missing tree pane.
		if(log != null){
			if(getTreePane() != null){
				getTreePane().addToTree(log);
			}
		}
	}

	public static void addToTree(BoreholeDataset bds) {
		if(bds != null){
			getTreePane().addToTree(bds);
		}		
	}	
	
	public static void addBoreholeToTree(Borehole bh, BoreholeDataset parent) {
		if(getTreePane() != null){
			getTreePane().addToTree(bh, parent);
		}
	}

	public static void initCSMInTree(Phase p, boolean create) {
		getTreePane().initCSMInTree(p, create);
	}

	public static void removeFromAllFeatures(CompositeFeature cf) {
		List<Feature> parentFeatures = getFeatureCollection().getParentFeatures(cf);
		if(parentFeatures != null){
			for(Feature f : parentFeatures){
				if(f.containsFeatureObject(cf)){
					f.removeFeatureObject(cf);
					getTreePane().removeFromTree(f, cf);
				}
			}
		}
	}

	public static void removeFromFeature(Feature f, CompositeFeature cf) {
		if(f != null && cf != null){
			if(f.containsFeatureObject(cf)){
				f.removeFeatureObject(cf);
				getTreePane().removeFromTree(f, cf);
			}
		}
	}
	
	public static void addToFeature(CompositeFeature mf) {
		// With no features, the user is offered the chance to create one; declining returns. If
		// the dialog yields no feature, the chooser below opens with an empty list.
		if(getFeatureCollection().getFeatures() == null || getFeatureCollection().getFeatures().size() == 0){
			int answer = JOptionPane.showConfirmDialog(getMainWindow(),
					"There are no features in the workspace.\nWould you like to create a new feature?" , "Create Feature?",
					JOptionPane.YES_NO_OPTION);
			if(answer != JOptionPane.YES_OPTION)return;
			else {
				FeatureDialog fd = new FeatureDialog();
				Feature f = fd.getFeature();
				if(f != null){
					SessionWorkspace.addFeature(f);
				}
			}
		}
		
		List<Feature> features = getFeatureCollection().getFeatures();
		// Names are listed in the collection's own order.
		String[] objectNames = new String[features.size()];
		int i = 0;
		for(Feature f:features) {
			objectNames[i] = f.getName();
			i++;
		}
		// The chooser returns one of the names, or null on cancel. Matching ignores case, so every
		// feature whose name equals the choice apart from case receives the object.
		String selectedFeatureName = (String) JOptionPane.showInputDialog(getMainWindow(),
				"Select a feature: ", "Choose Feature",
				JOptionPane.QUESTION_MESSAGE, null, objectNames, "");
		if(selectedFeatureName != null){
			for(Feature f : features){
				if(f.getName().equalsIgnoreCase(selectedFeatureName)){
					f.addFeatureObject(mf);
					SessionWorkspace.addToTree(f, mf);
				}
			}
		}
	}
	
	private static void addToTree(Feature f, CompositeFeature mf) {
		if(f == null || mf == null)return;
		getTreePane().addToTree(f, mf);
	}
	
	public static void addReference(BasicReference ref){
		if(ref == null)return;
		// The reference manager is created on the first reference added.
		if(referenceManager == null){
			referenceManager = new ReferenceManager();
		}
		SessionWorkspace.getReferenceManager().addReference(ref);
		SessionWorkspace.getTreePane().addToTree(ref, null);
	}
	
	
}
