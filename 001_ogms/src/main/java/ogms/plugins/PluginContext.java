package ogms.plugins;

import java.util.ArrayList;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.plugins.objects.SimpleBorehole;
import ogms.plugins.objects.SimpleCropline;
import ogms.plugins.objects.SimpleCrossSection;
import ogms.plugins.objects.SimpleGeologicalObject;
import ogms.plugins.objects.SimpleMapWindow;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Static entry point through which plugins reach the session workspace. Plugins deal in Simple*
 * wrappers, and getNativeObject unwraps them before they are handed to SessionWorkspace.
 */
public class PluginContext {
	private final static String DEFAULT_DATASET_NAME = "Plugin Dataset";
	
	/**
	 * A wrapper to call SessionWorkspace's updateTree method
	 */
	public static void updateTree() {
		SessionWorkspace.updateTree();
	}
	
	/**
	 * Creates a new map window with the given title, pretty empty right now.
	 */
	public static void newMapWindow(String windowTitle) {
		// A null title is ignored and no window is created.
		if (windowTitle == null) return;
		
		SessionWorkspace.addMapWindow(new MapWindow(windowTitle));
	}
	
	/**
	 * Intended to add the given geological object to a map window; currently does nothing.
	 */
	public static void addToMapWindow(SimpleGeologicalObject so, String windowTitle) {
		
	}
	
	/**
	 * Adds the given geological object to a map window without a window title.
	 */
	public static void addToMapWindow(SimpleGeologicalObject so) {
		PluginContext.addToMapWindow(so, null);
	}
	
	/**
	 * Open a cross section window for this cross section.
	 * 
	 * @param scs Cross section to be displayed
	 */
	public static void openCrossSectionWindow(SimpleCrossSection scs) {
		// The native object must be a CrossSection, otherwise the cast throws ClassCastException.
		SessionWorkspace.showCrossSectionWindow((CrossSection) scs.getNativeObject());
	}
	
	/**
	 * Gets the borehole from sb and inserts it into the project. If a dataset with the
	 * given name is provided, adds it to that dataset. If the given datasetName is null
	 * or a dataset with that name does not exist in the project, adds it to a new dataset 
	 * and updates the name of the dataset to be the name of datasetName if it was defined 
	 * or "Plugin Dataset" if it was null.
	 * 
	 * @param sb Borehole to be inserted
	 * @param datasetName Name of dataset to place borehole in, can be null
	 */
	public static void addBorehole(SimpleBorehole sb, String datasetName) {
		// A null borehole is ignored and no dataset is created.
		if (sb == null) return;
		
		// Every call without a name lands in the same shared default dataset.
		if (datasetName == null) {
			datasetName = DEFAULT_DATASET_NAME;
		}
		
		boolean bdsExists = false;
		BoreholeDataset bds = null;

		if (SessionWorkspace.getBoreholeDatasets() != null) {
			for (BoreholeDataset eachBDS : SessionWorkspace.getBoreholeDatasets()) {
				// Dataset names match ignoring case, and the first match wins. So "plugin dataset"
				// reuses the default dataset instead of creating a second one.
				if (eachBDS.getName().equalsIgnoreCase(datasetName)) {
					bdsExists = true;
					bds = eachBDS;
					break;
				}
			}
		}
		// The new dataset is registered with the workspace before the borehole goes in, so a later
		// call with the same name finds and reuses it.
		if (!bdsExists) {
			bds = new BoreholeDataset();
			bds.setName(datasetName);
			SessionWorkspace.addBoreholeDataset(bds);
		}
		
		bds.addBorehole((Borehole)sb.getNativeObject());
	}
	
	/**
	 * Gets the borehole from sb and inserts it into the default plugin dataset, 
	 * creating that dataset if it does not exist yet.
	 * 
	 * @param sb Borehole to be inserted
	 */
	public static void addBoreHole(SimpleBorehole sb) {
		addBorehole(sb, null);
	}
	
	/**
	 * Gets the cross section from scs and inserts it into the project.
	 * 
	 * @param scs Cross section to be inserted
	 */
	public static void addCrossSection(SimpleCrossSection scs) {
		SessionWorkspace.addGeologicalObject((CrossSection)scs.getNativeObject());
	}
	
	/**
	 * Gets the cropline from scs and inserts it into the project.
	 * 
	 * @param scs Cropline to be inserted
	 */
	public static void addCropline(SimpleCropline scs) {
		SessionWorkspace.addGeologicalObject((Cropline)scs.getNativeObject());
	}
	
	/**
	 * Returns null rather than an empty list when there are no cross sections. The list is created
	 * only on the first element, so callers must check for null.
	 */
	public static List<SimpleCrossSection> getSimpleCrossSections() {
		List<SimpleCrossSection> simpleCrossSections = null;
		if (SessionWorkspace.getCrossSections() != null && SessionWorkspace.getCrossSections().size() > 0) {
			for (CrossSection cs : SessionWorkspace.getCrossSections()) {
				if (simpleCrossSections == null) simpleCrossSections = new ArrayList<SimpleCrossSection>();
				simpleCrossSections.add(SimpleObjectConverter.createSimpleCrossSection(cs));
			}
		}
		return simpleCrossSections;
	}
	
	/**
	 * As with cross sections, this returns null when there are no croplines.
	 */
	public static List<SimpleCropline> getSimpleCroplines() {
		List<SimpleCropline> simpleCroplines = null;
		if (SessionWorkspace.getCroplines() != null && SessionWorkspace.getCroplines().size() > 0) {
			for (Cropline cl : SessionWorkspace.getCroplines()) {
				if (simpleCroplines == null) simpleCroplines = new ArrayList<SimpleCropline>();
				simpleCroplines.add(SimpleObjectConverter.createSimpleCropline(cl));
			}
		}
		return simpleCroplines;
	}
	
	/**
	 * Gets the boreholes from the active session.
	 * Returns null if none found.
	 */
	public static List<SimpleBorehole> getSimpleBoreholes() {
		List<SimpleBorehole> simpleBoreholes = null;
		if (SessionWorkspace.getBoreholes() != null && SessionWorkspace.getBoreholes().size() > 0) {
			for (Borehole bh : SessionWorkspace.getBoreholes()) {
				if (simpleBoreholes == null) simpleBoreholes = new ArrayList<SimpleBorehole>();
				simpleBoreholes.add(SimpleObjectConverter.createSimpleBorehole(bh));
			}
		}
		return simpleBoreholes;
	}
	
	/**
	 * An id of -1 returns null without scanning. Several boreholes may share an identifier, so
	 * every match is returned, or null if none match.
	 */
	public static List<SimpleBorehole> getSimpleBoreholeByID(long id) {
		if (id == -1) return null;
		List<SimpleBorehole> simpleBoreholes = null;
		if (SessionWorkspace.getBoreholes() != null && SessionWorkspace.getBoreholes().size() > 0) {
			for (Borehole bh : SessionWorkspace.getBoreholes()) {
				if (bh.getIdentifier() == id)
				{
					if (simpleBoreholes == null) simpleBoreholes = new ArrayList<SimpleBorehole>();
					simpleBoreholes.add(SimpleObjectConverter.createSimpleBorehole(bh));
				}
			}
		}
		return simpleBoreholes;
	}
	
	
	/**
	 * The name match ignores case and returns every match, or null when none match.
	 */
	public static List<SimpleBorehole> getSimpleBoreholeByName(String name) {
		List<SimpleBorehole> simpleBoreholes = null;
		if (SessionWorkspace.getBoreholes() != null && SessionWorkspace.getBoreholes().size() > 0) {
			for (Borehole bh : SessionWorkspace.getBoreholes()) {
				if (bh.getName().equalsIgnoreCase(name))
				{
					if (simpleBoreholes == null) simpleBoreholes = new ArrayList<SimpleBorehole>();
					simpleBoreholes.add(SimpleObjectConverter.createSimpleBorehole(bh));
				}
			}
		}
		return simpleBoreholes;
	}
	
	/**
	 * Gets the currently "active" (i.e. in the foreground) map window. Returns 
	 * null if no map windows are open.
	 */
	public static SimpleMapWindow getActiveMapWindow() {
		// Returns null when there is no tab container or no tab is selected.
		if (SessionWorkspace.getMainWindow().getMapTabs() != null && 
				SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent() != null &&
				(MapWindow)SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent() instanceof MapWindow) {
			MapWindow mw = (MapWindow)SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent();
			return SimpleObjectConverter.createSimpleMapWindow(mw);
			
		}
		return null;
	}
	
	/**
	 * Add a table to a borehole dataset in the project, if it can be found
	 */
	public static void addTableToBoreholeDataset(Table t, String datasetName) 
	{
		// first find the appropriate dataset
		
		boolean bdsExists = false;
		BoreholeDataset bds = null;

		if (SessionWorkspace.getBoreholeDatasets() != null) {
			for (BoreholeDataset eachBDS : SessionWorkspace.getBoreholeDatasets()) {
				if (eachBDS.getName().equalsIgnoreCase(datasetName)) {
					bdsExists = true;
					bds = eachBDS;
					break;
				}
			}
		}
		// Unlike addBorehole, an unknown name creates no dataset. The table is dropped and only a
		// message is printed.
		if (!bdsExists) {
			System.err.println("Dataset \"" + datasetName + "\" not found in project!");
			return;
		}
		
		//now we can add to the dataset
		System.out.println(">>>>>      Adding table with " + t.getRowCount() + " rows");
		bds.getTableManager().addTable(t, true);
	}
	
	
}
