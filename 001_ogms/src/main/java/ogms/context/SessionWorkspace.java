package ogms.context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.graph.PolygonBuilder;
import ogms.api.reference.DictionaryManager;
import ogms.api.stratigraphy.StratColumn;
import ogms.appstart.SplashScreen;
import ogms.net.wms.WMSManager;
import ogms.observer.ObservableXYPos;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.porcupine.uicomponents.PorcupinePanel;
import ogms.uicomponents.DataTreePanel;
import ogms.uicomponents.GettingStartedPanel;
import ogms.uicomponents.LibraryPanel;
import ogms.uicomponents.LogWindow;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.TimeKeeperPanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.observations.Observation;
import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.io.resources.FileSetManager;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FeatureCollection;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecordCollection;
import uk.ac.draviren.squirrel.api.metadata.Project;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.metadata.references.ReferenceManager;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTileServer;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateManager;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.session.GroundhogHome;
import uk.ac.draviren.squirrel.api.session.GroundhogProject;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class SessionWorkspace
{		
	public final static boolean freeAndOpen = true;
		
	private static final String applicationName = "Groundhog";
	
	//whether we are in Format Paint Mode (paint other objects with the style of the most recently selected one)
	private static boolean formatPaintMode = false;
	
	//used in format paint mode - the stylable object which is the source of the format paint operation
	private static Stylable activeStylableObject = null;

	private static int mapCounter = 0;
		
	private static TimeKeeper tk = null;
	
	private static boolean ukSettings = false;
	private static boolean ukSettingChecked = false;
	
	private static TemplateManager templateManager = null;
	
	private static List<String> previouslyLoadedProjects = null;

	private static boolean boundaryReplaced = false;
	
	/** Collects together mainly user interface settings relevant to this session which must persist between project
	 *  instances. */
	private static WorkspaceConfiguration workspaceConfiguration = null;

	private static final boolean build = true;
	private static final String version = "2.6.0";
	private static final boolean includeGOS = false;

	//the pathname of the workspace's home directory (specified during creation)
	private static String workspacePath = null;
	//the name of the workspace
	private static String workspaceName = null;
		
	//console text (application status, errors etc.)
	private static StringBuffer consoleJTA;	
			
	//tabbed pane which carries the workspace panels
	private static JTabbedPane workspacePanelTabs = null;
	/**
	 * Index of the tab that had focus before the current one.
	 */
	private static int prevTabFocus = 0;

	//size of the snap dots to draw
	public static final double snapDotSmall = 8.0;
	public static final double snapDotMedium = 10.0;
	public static final double snapDotLarge = 12.0;
	
	//polygons which denote areas of complete or partially complete data coverage
	public static List<MapShape> coveragePolygons = new ArrayList<MapShape>();
	
	private static Object selectedObject = null;
	
	//master list of the geological objects in the session
	private static List<GeologicalObject> geologicalObjectsMasterList = null;

	//the list of objects exclusive to the current session that have been modified, but not checked in to the repository
	private static List<AtomicGeologicalObject> modUncheckedOutList = null;
	
	private static JFrame libraryWindow = null;
		
	//the currently selected rock unit (code) being used
	private static String unitAttribute = "";
	/**
	 * Null until the first non-blank code is set, so getNewLineName and getActiveDrawingCode may
	 * return null.
	 */
	private static String newLineName = null;
	
	//the default level of vertical exaggeration to apply to cross-sections
	private static double defaultVerticalExaggeration = 1.0;
	
	//lists of section and map windows open in the current session
	//map windows can be docked or floating
	private static ArrayList<SectionWindow> listSectionWindows = new ArrayList<SectionWindow>();
	private static ArrayList<MapWindow> listMapWindows = new ArrayList<MapWindow>();
			
	//list of currently open borelog windows
	private static ArrayList<LogWindow> logWindows = new ArrayList<LogWindow>();
	
	private static LibraryPanel libraryPanel = null;
			
	//for the purposes of an open/save dialog
	private static File currentDirectory = new File(".");
	private static File currentProjectDirectory = new File(".");
	
	private static ArrayList<GridDataObject> loadedGrids = null;
	private static ArrayList<GridDataObject> modelledGrids = null;
	
	private static ArrayList<OBJObject> modelledOBJObjects = null;
	
	private static TriangleMesh theTriangleMesh = null;	
	//list of triangle meshes loaded into the current workspace
	private static ArrayList<TriangleMesh> loadedMeshes = null;
	private static boolean triangleMeshThreadLoading = false;
	
	//grid cap (Grid2DDataObject) generated from top of loaded mesh
	private static Grid2DDataObject modelCap = null;
	
	/**
	 * Upper limit on nodes in a profile.
	 */
	private static int maxProfileNodes = 200;
	
	//whether or not the session is being used offline
	private static boolean offline = false;
	
	private static boolean boreholeLabels = true;
	private static boolean boreholeTextures = false;
	
	//only want to allow one template to be the default at any one time
	private static Template defaultTemplate = null;
	
	//observable point position
	private static ObservableXYPos observableXYPos = new ObservableXYPos();
	
	//reference to data tree panel (for purposes of refreshing)
	private static DataTreePanel aTreePane = null;
	
	private static PorcupinePanel porcupinePanel = null;		
	
	//reference to the getting started tab only
	private static GettingStartedPanel gettingStartedPanel = null;

	//rock code of objects active in the session
	private static String selectedRockCode;
	
	//bucket of geological and geomorphological physical properties
	private static PhysicalPropertiesManager physicalPropertiesManager = null;	
	
	//the currently active stratigraphic column
	private static StratColumn stratColumn = null;
	
	//projects loaded in the session
	private static ArrayList<Project> loadedProjects = null;
	
	//interface classes
	private static MainWindow mainWindow = null;
	
	private static boolean databaseThreadRunning = false;
	
	private static SplashScreen splashScreen = null;
	private static String dbURL = null;
	private static String dbSchema = null;
	private static String dbReferenceURL = null;
	private static String dbReferenceSchema = null;
	
	private static Map<String, File> databaseMappingFileMap = new HashMap<String, File>();

	/**
	 * These icons are loaded when the class initialises, so ResourceLoader must be able to supply
	 * them by then.
	 */
	static ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("hourglass.gif"));
	static ImageIcon tickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
	static ImageIcon errorIcon = new ImageIcon(ResourceLoader.getInstance().getImage("error.gif"));

	private static boolean windowsDocked = true;
	
	private static ArrayList<BoreholeDataset> boreholeDatasets = null;
	
	private static ArrayList<Observation> observations = null;
	
	private static WMSManager wmsManager = new WMSManager();
	
	//local dictionary of terms
	private static DictionaryManager dictionaryManager = null;
	private static DictionaryManager programmaticDictionaryManager = null;
	
	private static BoreholeManager boreholeManager;
	
	static JProgressBar progressWidget;
	
	private static int smoothingInfluence = 10;
	
	private static int penDensity = 3;
	
	private static int lineStyle = LineStyle.OBSERVED;
	
	/** keeps track of the values of the Active Drawing Code textbox (recently used) */
	private static ArrayList<String> recentRockCodes = new ArrayList<String>();
	
	/** whether or not to display snap dots on the basemap*/
	private static boolean mapSnapsVisible = true;
	
	private static boolean metadataVisible = false;
	
	/** list of all the shape groups defined in this session */
	private static ArrayList<ShapeGroup> shapeGroups = null;
	
	/** list of all the spatial coverages defined in this session */
	private static ArrayList<SpatialCoverage> coverages = null;
	
	/** user-defined point objects located in space and in one or more Map Windows */
	private static ArrayList<PointXY> points = null;
	
	private static boolean workingOnRockhead = false;
	
	//a list of map shape polygons which mark the region(s) of valid data in the session being worked on
	private static List<MapShape> workspaceBoundary = null;
	//a simplified list of map shape polygons which mark the region(s) of valid data in the session being worked on
	private static List<MapShape> simplifiedWorkspaceBoundary = null;
	private static boolean boreholeShowLithoStrat = false;
	
	//the active cross section
	private static CrossSection activeCrossSection = null;
	
	//the physical constants bucket containing density, hydrological conductivity, porosity etc. constants, names and codes
	private static PhysicalConstantsManager physicalConstantsManager = new PhysicalConstantsManager();
	
	private static ArrayList<ContourMap> contourMaps = null;
	
	//default property used to colour contour maps, cross-sections and 3D objects
	private static String globalPropertyName = "GEOL UNIT NAME";
	
	//set of local grid square outlines in the current session
	private static Map<String, Rectangle2D> localGridSquares = null;	
	
	//list of image file set identities
	private static Map<String, AuxiliaryAttribute> imageArchives = null;
	
	//location of the postcode data file if it exists
	private static String postcodeDataFilePath = null;
	//places which match postcodes
	private static Map<String, Place> places = null;
	//list of spatially relevant folder pathnames for each session
	//e.g. ags project folder, swd project folder, scans folder
	private static String agsUrl = null;
	private static String swdUrl = null;
	private static String scansUrl = null;
	private static boolean swdConnectionOpen = false;
	
	//location of the MOS tiles if available
	private static String mosPath = null;
	
	//size of local OS grid square, e.g. 1km or 10km, in metres
	private static double localGridSystemDimension = 0.0;
	
	//list of tile servers in the current session
	private static Map<String, MapTileServer> tileServers = null;
	
	//the name of the map tile server whose set of map tiles will be used in map windows
	private static String activeMapTileServerName = null;	
	
	private static boolean basemapCacheOnly = false;

	private static boolean allProfileFrozen = false;
	//a one off command which allows a PROFILE line to snap to an existing PROFILE
	//then this state is reverted back to false
	private static boolean firstProfileSnap = true;	
	
	
	private static PolygonBuilder polygonState;
	
	//defines the distance behind which two points in a line should be interpreted as the same
	private static double activeContourTolerance = 3.0;
	
	//the most recently read in feature collection
	private static FeatureCollection featureCollection = null;
	
	//collection of metadata records (catalogue) for the session
	private static MetadataRecordCollection metadataLibrary = new MetadataRecordCollection();
	
	private static ReferenceManager referenceManager = null;
	
	//object on clipboard, if any selected from SIS Tree
	private static Object clipboardObject = null;
	
	//the list of BGS accessions available in the current session
	private static List<BGSAccession> accessions = null;

	//the list of available track styles
	private static List<TrackStyle> trackStyles = null;
	
	//the GraphicsSettingsManager (GSM) which stores UI and Stylable-specific user style metadata for the currently open session
	private static GraphicsSettingsManager gsm;
	
	//the currently active interpolator used to generate values over a volume
	private static Interpolator activeInterpolator = null;
	private static List<Interpolator> geologicalInterpolators = null;
	//list of geological layer names for the current session
	private static List<String> geologicalLayerNames = null;
	
	//default resolution of newly added geological interpolators
	private static int interpolatorDefaultRes = 100;	
	
	
	//the most recently clicked tab in the data import tabbed pane
	private static int lastActiveDataImportTabIndex = -1;
	
	//variable to store the minimum bounding rectangle for map-wide ops
	private static MapShapePolygon calculationBoundary = null;	
	
	//stores unconformity (erosional surfaces)
	private static List<Unconformity> unconformities = null;
	
	//the default field to use for borehole IDs (by default the NAME is used when creating Borehole display)
	private static String boreholeLabelField = "NAME";
	
	//the list of models which have been created in the current session
	private static List<Model> models = null;
	
	public static final String BOREHOLE_TESTS_FOLDER_NAME = "Measurements and Tests";
	public static final String IN_SITU_TESTS_FOLDER_NAME = "In Situ";
	public static final String LAB_TESTS_FOLDER_NAME = "Sample Tests / Lab";
	
	public static final int DIVIDER_SIZE = 8;
	
	/** the familiar green Groundhog colour */
	public static final Color GROUNDHOG_GREEN = new Color(69,129,58);
	public static final Color GROUNDHOG_GREEN_PALE = new Color(162,192,156);
	public static final Color GROUNDHOG_ORANGE = new Color(246,164,16);
	public static final Color GROUNDHOG_ORANGE_PALE= new Color(251,210,135);
	/** a more subtle, darker green */
	public static final Color GROUNDHOG_GREEN_DARK = new Color(51,153,51).darker().darker();
	
	/** object used to store information related to user's data and location */
	private static GroundhogHome theNest = null;
	
	private static Set<FileSetManager> fileSetManagers;
	private static boolean activeDrawingCodeIsSiteBoundary;
	private static Coord homeLocation = null;
	private static boolean showSectionHelp = true;
	private static String epsg = "27700";
	private static boolean projectDirectorySet = false;
	private static Point2D.Double lastMapPosition;
	private static FileWriter startupLogFile;
	private static TimeKeeperPanel timePanel;
	private static boolean lineSmoothingActive = false;
	private static GroundhogProject project;
	private static String propbaseUrl;
	private static String bgsAccesssionsUrl;
	private static String postgreSQLConnectString = null;
	
	public static void setHomeDirectory(String homeFolder)
	{
		theNest = new GroundhogHome(homeFolder);
	}
	
	public static GroundhogHome getHome()
	{
		return theNest;
	}
	
	public static String getApplicationName()
	{
		return applicationName;
	}
	
	public static boolean isGroundhog()
	{
		// applicationName is fixed as "Groundhog", so this is true and the icon below is
		// "GDGSIS.gif".
		if(getApplicationName() != null && getApplicationName().equalsIgnoreCase("GROUNDHOG"))
		{
			return true;
		}
		
		return false;
	}
	
	public static String getApplicationIcon()
	{
		if(isGroundhog())
		{
			return "GDGSIS.gif";
		}
		
		return "GenericIcon.gif";
	}	
	
	public static void focusPorcupine()
	{
		// Selects tab index 3. The pane must have at least four tabs, or setSelectedIndex throws
		// IndexOutOfBoundsException.
		if(workspacePanelTabs != null)
		{
			workspacePanelTabs.setSelectedIndex(3);
			workspacePanelTabs.validate();
			workspacePanelTabs.repaint();
		}
	}
	
	/**
	 * Will focus the workspace tab at index 1, so long as the tabbed pane exists.
	 */
	public static void focusWorkspaceTreeTab()
	{
		// Tab index 1 must exist, otherwise setSelectedIndex throws IndexOutOfBoundsException.
		if(workspacePanelTabs != null)
		{
			workspacePanelTabs.setSelectedIndex(1);	
			workspacePanelTabs.validate();
			workspacePanelTabs.repaint();
		}
	}
		
	/**
	 * Updates the progress widget at the bottom of the interface
	 */
	public static void updateProgressWidget(final String message, final int percent)
	{
		if(getProgressWidget() != null)
		{
			// The progress bar is updated on the event dispatch thread, so this may be called from
			// worker threads. The label reads e.g. "Loading 40%".
			SwingUtilities.invokeLater(new Runnable()
			{				
				@Override
				public void run()
				{				
					getProgressWidget().setString(message + " " + percent + "%");
					getProgressWidget().setValue(percent);
				}
			});
		}
	}
	
	public static boolean isInternalUser()
	{
		// Gives the same result as isInternalVersion.
		if(SessionWorkspace.isInternalVersion())
		{
			return true;
		}

		return false;
	}	
	
	public static ArrayList<String> getRecentRockCodes() {
		return recentRockCodes;
	}	
	
	public static String getUnitAttribute() {
		// Never returns null; a null attribute is reported as an empty string.
		if(unitAttribute == null)
		{
			return "";
		}
		return unitAttribute;
	} 
    
	public static void setUnitAttribute(String unitAttribute) {
		SessionWorkspace.unitAttribute = unitAttribute;
	}

	public static void setNewLineName(String newLine)
	{
		// The site-boundary flag is cleared on every call, including blank input, and is set again
		// only when the trimmed code matches "Site Boundary" in any case.
		setActiveDrawingCodeIsSiteBoundary(false);
		
		//blank or null values are ignored
		if(newLine != null && newLine.trim().length() != 0)
		{
			String newLineTMP = newLine.trim();
			
			if(newLineTMP.trim().equalsIgnoreCase("Site Boundary"))
			{
				setActiveDrawingCodeIsSiteBoundary(true);
			}

			newLineName = newLineTMP;

			// PROFILE becomes the active code but is never recorded among the recent codes.
			if(!newLineTMP.equalsIgnoreCase("PROFILE"))
			{
				//keep at most 12 recent codes
				if(recentRockCodes.size() == 12)
				{
					recentRockCodes.remove(11);
				}

				// A code already in the list keeps its existing position and is not moved to the
				// front.
				if(!recentRockCodes.contains(newLineTMP))
				{
					//add it to the buffer used to track recent values if not already in it
					recentRockCodes.add(0, newLineTMP);
				}

				// mainWindow must already exist, or this throws for any code other than PROFILE.
				mainWindow.updateRecentRockCodes();		
			}

			refreshSelectedCodeInAllWindows();
		}
	}
	
	public static String getNewLineName()
	{
		return newLineName;
	}
	
	public static String getActiveDrawingCode()
	{
		return getNewLineName();
	}
	
	public static ArrayList<SectionWindow> getListSectionWindows()
	{
		return listSectionWindows;
	}
	
	public static void addSectionWindowToList(SectionWindow sw)
	{
		System.out.println("adding window to list");
		// No duplicate check is made, so the same window can be listed twice.
		listSectionWindows.add(sw);
	}
	
	public static ArrayList<MapWindow> getListMapWindows() {
		return listMapWindows;
	}
	
	//adds the map window, making its name unique if another open map has the same name
	public static void addMapWindow(MapWindow mapWindow)
	{
		boolean exists = false;
		
		for(JPanel mw : listMapWindows)
		{
			if(mw.getName().equalsIgnoreCase(mapWindow.getName()))
			{
				// The suffix is a random number from 0 to 99, for example "Map  [#42]". The
				// renamed window is compared against the remaining open windows under its new
				// name.
				mapWindow.setName(mapWindow.getName() + "  [" + "#" + ((int)(Math.random() * 100)) + "]");
			}
		}
		
		if(!exists)
		{
			listMapWindows.add(mapWindow);
			
			// mainWindow must exist in both branches. A floating map gets its own 1050x800 frame
			// at the screen origin, which is disposed when it is closed.
			if(windowsDocked())
			{
				mainWindow.addMapWindowToTabs(mapWindow);
				getMainWindow().validate();
			}
			else
			{
				JFrame aWindow = new JFrame();	
				
				aWindow.setIconImage(ResourceLoader.getInstance().getImage("MAP.gif"));
				aWindow.setLayout(new BorderLayout());
				aWindow.setBounds(0, 0, 1050, 800);
				aWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				
				aWindow.setTitle(mapWindow.getName());
		
				aWindow.getContentPane().add(mapWindow);			
				aWindow.setVisible(true);
				mainWindow.addWindowToList(aWindow);
			}
		}
	}
	
	public static ArrayList<LogWindow> getLogWindows()
	{
		return logWindows;
	}
	
	public static void addLogWindow(LogWindow window)
	{
		logWindows.add(window);
		
		// Same docking rule as for map windows. Floating log windows reuse the map icon and frame
		// size.
		if(windowsDocked())
		{
			mainWindow.addLogWindowToTabs(window);
		}
		else
		{
			JFrame aWindow = new JFrame();					
			aWindow.setIconImage(ResourceLoader.getInstance().getImage("MAP.gif"));
			aWindow.setLayout(new BorderLayout());
			aWindow.setBounds(0, 0, 1050, 800);
			aWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);		
			aWindow.setTitle(window.getName());		
			aWindow.getContentPane().add(window);			
			aWindow.setVisible(true);
			mainWindow.addWindowToList(aWindow);
		}
	}
	
	public static void setWindowsDocked(boolean windowsDocked) {
		SessionWorkspace.windowsDocked = windowsDocked;
	}

	/**
	 * @return the windowsDocked
	 */
	public static boolean windowsDocked() {
		return windowsDocked;
	}

	public static LibraryPanel getLibraryPanel()
	{
		// Created on the first call and reused afterwards.
		if(libraryPanel == null)
		{
			libraryPanel = new LibraryPanel();		
		}
		
		return libraryPanel;
	}
	
	public static JPanel getDictionaryPanel()
	{
		// A new, empty titled panel is returned on each call.
		JPanel dicPanel = new JPanel();		
		
		dicPanel.setBorder(new TitledBorder("Dictionaries"));
		
		return dicPanel;
	}

	/**
	 * Get the default directory to start the search for a file.
	 */
	public static File getCurrentDirectory()
	{
		return currentDirectory;
	}

	/**
	 * Set the default directory to start the search for a file.
	 */
	public static void setCurrentDirectory(File f)
	{
		currentDirectory = f;
	}
	
	/**
	 * Get the default directory to start the search for a file within open projects. This could
	 * be set to the working directory of the currently open project(s), otherwise it will return
	 * the "." value, i.e. the directory in which the tool was run.
	 */
	public static File getCurrentProjectDirectory()
	{
		return currentProjectDirectory;
	}

	/**
	 * Set the default directory to start the search for a file within open projects,
	 * and mark the project directory as set.
	 */
	public static void setCurrentProjectDirectory(File f) {
		// The flag is set even when f is null, and it is never cleared by this class.
		projectDirectorySet = true;
		currentProjectDirectory = f;
	}
	
	public static boolean isProjectDirectorySet() {
		return projectDirectorySet;
	}

	public static List<GeologicalObject> getGeologicalObjects() {
		return getGeologicalObjects(false);
	}
	
	/**
	 * With inclBoreholes false, the live master list is returned (possibly null), so changes made
	 * by the caller affect the session. With true, a new list holding the master objects followed
	 * by the boreholes is returned, or null when both are empty.
	 */
	public static List<GeologicalObject> getGeologicalObjects(final boolean inclBoreholes) {
		if(!inclBoreholes)
		{
			return geologicalObjectsMasterList;
		}
		
		List<GeologicalObject> tmpList = null;
		
		//add loaded objects
		if(geologicalObjectsMasterList != null && geologicalObjectsMasterList.size() > 0)
		{
			tmpList = new ArrayList<GeologicalObject>();
			
			tmpList.addAll(geologicalObjectsMasterList);
		}
		
		//add boreholes
		if(getBoreholes() != null && getBoreholes().size() > 0)
		{			
			if(tmpList == null)
			{
				tmpList = new ArrayList<GeologicalObject>();
			}
			
			tmpList.addAll(getBoreholes());
		}	
		
		return tmpList;
	}
	
	public static boolean addGeologicalObject(GeologicalObject go)
	{	
		// A null object is ignored and reported as no replacement.
		if(go == null)
		{
			return false;
		}
		
		ArrayList<GeologicalObject> listWrapper = new ArrayList<GeologicalObject>();
		listWrapper.add(go);
		
		//RUN DUPLICATE CHECKS AGAINST MASTER OBJECT LIST IF PRESENT
		boolean replace = addGeologicalObjects(listWrapper);
		
		// The result reports replacement, not whether the object ended up in the master list.
		return replace;
	}
	
		
	/**
	 * Adds objects to the master list, asking the user whether objects already in the session should be replaced.
	 * @param objects
	 * @return whether existing objects were replaced
	 */
	public static boolean addGeologicalObjects(ArrayList<? extends GeologicalObject> objects)
	{
		//objects are added to the local master list
		boolean replace = false;				
		// Holds the insertion index of the object being replaced, so the new object takes the old
		// one's place in the master list rather than going to the end.
		int posn = 0;
		
		//map of existing matching objects to the new objects which would replace them
		Map<GeologicalObject, GeologicalObject> existingMatchObjectMap = new HashMap<GeologicalObject, GeologicalObject>();
		
		if (objects == null || objects.size() < 1)
		{
			return replace;
		}
		
		if(geologicalObjectsMasterList == null)
		{
			geologicalObjectsMasterList = new ArrayList<GeologicalObject>();
		}
	
		AtomicGeologicalObject existingAgo = null;
		//determine if there is are any matches and store them if so
		for(GeologicalObject newGo : objects)
		{
			if(newGo != null && newGo instanceof AtomicGeologicalObject)
			{		
				//section segments skip the duplicate check
				if(newGo instanceof CrossSection)
				{
					CrossSection cs = (CrossSection)newGo;
					
					// Segments never enter the match map, so a segment is always appended below,
					// even if an equal object is already present.
					if(cs.isSegment())
					{					
						System.out.println("Skipping duplicate check for a section segment");
						continue;
					}	
				}				

				if(geologicalObjectsMasterList.size() > 0)
				{
					// Only atomic objects are checked for duplicates, and only when the master
					// list already holds something. If two new objects match the same existing
					// object, the map keeps only the later one, so the earlier one is treated as
					// unmatched below.
					existingAgo = objectExistsInMasterList((AtomicGeologicalObject)newGo);
							
					if(existingAgo != null)
					{		
						existingMatchObjectMap.put(existingAgo, newGo);
					}	
				}
			}
		}
			
		// With no matches, the dialog is skipped and replace stays false.
		if(existingMatchObjectMap.size() > 0)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Some objects already exist in session: \n");
			
			// Up to 10 matches are listed by name. Beyond that, only the count is shown, which
			// keeps the dialog a readable size.
			if(existingMatchObjectMap.size() <= 10)
			{
				for(GeologicalObject go : existingMatchObjectMap.keySet())
				{
					sb.append(go.toMessageString());
				}
				
			}
			else
			{
				sb.append("Count is: " + existingMatchObjectMap.size()+"\n");
			}
			
			int answer = JOptionPane.showConfirmDialog(null, sb.toString() + "\nReplace?", "Replace with new", JOptionPane.YES_NO_OPTION);
			
			// Answering No (or closing the dialog) keeps the existing objects. The matching new
			// objects are then dropped as well, because they are still values in the map and the
			// loop below skips them.
			if(answer == JOptionPane.YES_OPTION)
			{
				for(GeologicalObject existingMatch : existingMatchObjectMap.keySet())
				{					
					//replace the object with the new one
					posn = geologicalObjectsMasterList.indexOf(existingMatch);
					
					geologicalObjectsMasterList.remove(existingMatch);
					geologicalObjectsMasterList.add(posn, existingMatchObjectMap.get(existingMatch));
					
					windowReloadSpecificObject(existingMatch, existingMatchObjectMap.get(existingMatch));
				}
				
				replace = true;
			}
		}
	
		//add the new cross-sections which did not replace existing objects
		for(GeologicalObject newGeoObject : objects)
		{
			// containsValue compares by equals, so a new object that is equal to a matched one is
			// skipped too.
			if(!existingMatchObjectMap.containsValue(newGeoObject))
			{					
				if(newGeoObject instanceof CrossSection)
				{
					geologicalObjectsMasterList.add(newGeoObject);
					addToTree(newGeoObject);
				}
			}

		}
			
		return replace;
	}	

	public static void updateTree()
	{
		if(getTreePane() != null)
		{
			getTreePane().loadObjects();
		}
	}

	public static CrossSection createNewCrossSection(String name)
	{
		// The section is only created here; it is not added to the session.
		System.out.println("Creating new cross section " + name);
		
		CrossSection cs = new CrossSection();
		cs.setName(name);
		
		return cs;
	}

	public static CrossSection createAndDisplayNewCrossSection(boolean displayImmediately)
	{
		String name = JOptionPane.showInputDialog(getMainWindow(), "Name", "New Cross-Section Name", JOptionPane.QUESTION_MESSAGE);
	
		// Cancelling the name prompt returns null before the length is asked for.
		if(name == null)
		{
			return null;
		}
		
		String length = JOptionPane.showInputDialog(getMainWindow(), "Length", "Length of cross-section (m)", JOptionPane.QUESTION_MESSAGE);
		
		if(length == null)
		{
			return null;
		}
		
		// Input that does not parse is left as 0 and falls through to return null, exactly like a
		// zero or negative length.
		double lengthD = 0;
		
		try
		{
			lengthD = Double.parseDouble(length);
		}
		catch(NumberFormatException nfe)
		{
		}
		
		if(lengthD > 0)
		{
			CrossSection cs = createNewCrossSection(name);
			
			//when creating a new cross-section, we just have one map line as defined by the
			//default length.
			cs.getMapLine().addCoordinate(0, 0);
			cs.getMapLine().addCoordinate(lengthD,0);
		
			// Goes through the duplicate check, so the user may be asked to replace an existing
			// equal object.
			addGeologicalObject(cs);
		
			if(displayImmediately)
			{
				showCrossSectionWindow(cs);
			}
			
			return cs;
		}
		
		return null;
	}
}
