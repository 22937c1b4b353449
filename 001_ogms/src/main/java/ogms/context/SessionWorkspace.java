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
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import ogms.api.image.GenericImage;
import ogms.api.image.ImageManager;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.io.DatabaseHandler;
import ogms.io.LoadResources;
import ogms.licensing.LicenseManager;
import ogms.plugins.PluginManager;
import ogms.uicomponents.wizard.InitiateWizardDialog;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ObjectAssociator;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.porcupine.SessionInfo;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import ogms.api.reference.Dictionary;
import ogms.porcupine.PorcupineSession;
import ogms.porcupine.rockheadtools.RockheadSession;
import ogms.utilities.ProjectNameComparator;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.interpolation.ModelBuilder;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.undo.UndoManager;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.io.BufferedWriter;
import java.io.PrintStream;
import java.util.Iterator;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.RockCodeTexture;
import uk.ac.draviren.squirrel.api.cultural.MapUtils;
import uk.ac.draviren.squirrel.api.cultural.Postcode;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.io.resources.ImageSearcher;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import javax.swing.tree.DefaultMutableTreeNode;
import ogms.uicomponents.FeatureDialog;
import ogms.uicomponents.WorkspaceConfigurationDialog;
import uk.ac.draviren.squirrel.api.datamanipulation.ObjectSelectionManager;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.net.maptileclient.TileServiceLoader;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import java.nio.file.Files;
import java.util.Collection;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.io.XLSXLoader;
import ogms.io.loaders.LASFileLoader;
import ogms.uicomponents.DataImportDialog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.metadata.UIDUtils;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.PageSize;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import java.io.FileReader;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import ogms.api.reference.AGSFieldsExtendedDictionary;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import uk.ac.draviren.squirrel.api.engine.QueryEngine;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.ags.AGSFileLoader;
import uk.ac.draviren.squirrel.api.io.ags.AGSGroup;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import java.awt.geom.Line2D;
import ogms.uicomponents.CreateProfileLayerOption;
import ogms.uicomponents.RockCodePickingDialog;
import ogms.webservices.GWSClient;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.interpolation.DipAzimuthFixedInput;
import uk.ac.draviren.squirrel.api.interpolation.FixedValueInput;
import uk.ac.draviren.squirrel.api.interpolation.GridBasedInput;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MarkersProfileLayer;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import java.util.Date;
import javax.swing.JMenuItem;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.opengl.glgeologicalobjects.surfaces.GLGridWindowLayer;
import ogms.opengl.glgeologicalobjects.surfaces.GLMapWindowLayer;
import ogms.uicomponents.CreateLayerOption;
import ogms.uicomponents.PointPicker;
import ogms.uicomponents.ProfessionalPrompt;
import ogms.uicomponents.wizard.ProjectWizardDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.SiteBoundaryLayer;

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
	
		//add the new cross-sections, croplines and fault traces which did not replace existing objects
		for(GeologicalObject newGeoObject : objects)
		{
			// containsValue compares by equals, so a new object that is equal to a matched one is
			// skipped too.
			if(!existingMatchObjectMap.containsValue(newGeoObject))
			{					
				if(newGeoObject instanceof CrossSection || newGeoObject instanceof Cropline || newGeoObject instanceof MappedFault)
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


	/*******************************************
	*Remove a geological object
	*******************************************/
    public static void removeGeologicalObject(GeologicalObject go) {
        if (go == null) {
			return;
		}
        
        // A single object goes through the batch path so that window, dataset and selection
        // cleanup stays in one place.
        ArrayList<GeologicalObject> listWrapper = new ArrayList<GeologicalObject>();
        listWrapper.add(go);
        removeGeologicalObjects(listWrapper);
    }
    
    public static void removeGeologicalObjects(List<? extends GeologicalObject> objects) {
        // Nothing is removed when there is no master list, even for cross sections or boreholes
        // held elsewhere.
        if (objects == null || objects.size() < 1 || getGeologicalObjects(true) == null) {
        	return;
        }

        
        for (GeologicalObject go : objects) {
        	if (go == null) {continue;}
            if (go instanceof CrossSection) {
    			for (MapWindow eachMW : getListMapWindows()) {
    				eachMW.removeCrossSection((CrossSection)go);
    			}
            } else if (go instanceof Borehole) {
            	for (BoreholeDataset bds : getBoreholeDatasets()) {
        			System.out.println("Removing borehole:" + ((Borehole)go).getName());
        			bds.remove((Borehole)go);
        			// The selection is cleared only if it was this borehole, so other selections
        			// survive the removal.
        			if (getSelectedObject() == go) {
        				setSelectedObject(null);
        			}
        		}
        		
        		for(SectionWindow sw:listSectionWindows){
        			// Removing through the key set also removes the borehole's map entry.
        			sw.getGraphicsPanel().getDrawableSection().getMMapLineCoordinates().keySet().remove((Borehole)go);
        			if (sw.getGraphicsPanel().getDrawableSection().getDrawableBoreholes() != null) {
        				sw.getGraphicsPanel().getDrawableSection().getDrawableBoreholes().remove((Borehole)go);
        			}
        			// The section's map line holds the borehole itself as a vertex. Swapping it
        			// for a plain Coord at the same index keeps the line's shape and vertex count
        			// while dropping the reference.
        			int bhIndex = sw.getCrossSection().getMapLine().getCoordinates().indexOf((Borehole)go);
        			if (bhIndex > -1) {
        				sw.getCrossSection().getMapLine().removePosition(bhIndex);
        				sw.getCrossSection().getMapLine().insertCoordinate(bhIndex, new Coord(((Borehole)go).getX(),((Borehole)go).getY()));
        			}
        			if (sw.getCrossSection().getProjectedObjects() != null) {
        				ProjectedObject rem=null;
        				// Only the last projected object matching this borehole is taken out.
        				for (ProjectedObject po : sw.getCrossSection().getProjectedObjects()) {
        					if (po.getProjectedObject() instanceof Borehole && po.getProjectedObject().equals((Borehole)go)) {
        						rem=po;
        					}
        				}
        				sw.getCrossSection().getProjectedObjects().remove(rem);
        			}
        			sw.refresh();
        		}
        	}
        	if (geologicalObjectsMasterList != null) {
        		geologicalObjectsMasterList.remove(go);
        	}
        }
        
        // The tree is reloaded once, after the whole batch, not once per object.
        if (getTreePane() != null) {
        	getTreePane().loadObjects();
		}
    }
    
    /**
     * Replaces the whole set. Removal runs first, so windows and datasets are cleaned before the
     * new objects arrive.
     */
    public static void setGeologicalObjects(ArrayList<GeologicalObject> replacementObjects) {
    	//clean...
    	removeAllGeologicalObjects();
    	//insert..
    	addGeologicalObjects(replacementObjects);
    	
    }
    
    public static void removeAllCrossSections() {
    	removeGeologicalObjects(getCrossSections());
    }
    
    public static void removeAllGeologicalObjects() {
    	if (getGeologicalObjects() == null) {
    		return;
    	}
    	// Removal edits the master list, so the loop runs over this snapshot rather than over the
    	// list it removes from.
    	ArrayList<GeologicalObject> allObjectsCopy = new ArrayList<GeologicalObject>();
    	for (GeologicalObject go : getGeologicalObjects()) {
    		allObjectsCopy.add(go);
    	}
        removeGeologicalObjects(allObjectsCopy);
        // Clearing everything also drops the strat column. setGeologicalObjects relies on this, so
        // a replacement set starts without the old column.
        stratColumn = null;
    }
    
	/**
	 * Returns an empty list, never null, when there is no master list. The same holds for faults,
	 * sections and boreholes.
	 */
	public static List<Cropline> getCroplines() {
		List<Cropline> tmpCroplines = new ArrayList<Cropline>();
		if (geologicalObjectsMasterList != null) {
			for (GeologicalObject eachObject : geologicalObjectsMasterList) {
				if (eachObject instanceof Cropline) {
					tmpCroplines.add((Cropline) eachObject);
				}
			}
			return tmpCroplines;
		}
		return tmpCroplines;
	}

	/*******************************************
	 *Returns the session's croplines grouped by rock code.
	 *******************************************/
	public static List<CroplineGroup> getCroplinesGroupedByRockCode() {
		return ObjectAssociator.groupCroplinesByRockCode(getCroplines());
	}

	
	
	
	public static List<MappedFault> getMappedFaults() {
		List<MappedFault> mappedFaults = new ArrayList<MappedFault>();
		if (geologicalObjectsMasterList != null) {
			for (GeologicalObject eachObject : geologicalObjectsMasterList) {
				if (eachObject instanceof MappedFault) {
					mappedFaults.add((MappedFault) eachObject);
				}
			}
			return mappedFaults;
		}
		return mappedFaults;
	}

	public static List<CrossSection> getCrossSections() {
		List<CrossSection> theSections = new ArrayList<CrossSection>();
		if (geologicalObjectsMasterList != null) {
			for (GeologicalObject eachObject : geologicalObjectsMasterList) {
				if (eachObject instanceof CrossSection) {
					theSections.add((CrossSection) eachObject);
				}
			}
			return theSections;
		}
		return theSections;
	}

	public static CrossSection getCrossSection(String name) {
		if (hasCrossSections()) {
			for (CrossSection cs:getCrossSections()) {
				// The match ignores case, and the first section with that name wins. Returns null
				// when none matches.
				if(cs.getName().equalsIgnoreCase(name)) {
					return cs;
				}
			}
		}
		return null;
	}

	public static List<Borehole> getBoreholes() {
		List<Borehole> theBoreholes = new ArrayList<Borehole>();
		if (boreholeDatasets != null) {
			for (BoreholeDataset eachDataset : boreholeDatasets) {
				// Null datasets and datasets without boreholes are skipped.
				if (eachDataset != null && eachDataset.hasBoreholes()) {
					for (Borehole eachBorehole : eachDataset.getBoreholes()) {
						theBoreholes.add(eachBorehole);
					}
				}
			}
			return theBoreholes;
		}
		return theBoreholes;
	}

	public static TriangleMesh getTheTriangleMesh() {
		return theTriangleMesh;
	}

	public static void setTheTriangleMesh(TriangleMesh theTM) {
		theTriangleMesh = theTM;
	}

	public static Grid2DDataObject getModelCap() {
		return modelCap;
	}
	
	public static void addModelledObject(GridDataObject gdo) {
		System.out.println("adding modelled grid object");
		// getModelledGrids returns null until the first grid is added here.
		if (modelledGrids == null) {
			modelledGrids = new ArrayList<GridDataObject>();
		}
		modelledGrids.add(gdo);

		// Modelled grids reload the whole tree, while loaded grids and OBJ objects add a single
		// node.
		if (getTreePane() != null) {
			getTreePane().loadObjects();
		}
	}
	
	/**
	 * adds an OBJ object to the list of modelled OBJ objects
	 */
	public static void addOBJObject(OBJObject gdo) {
		if (modelledOBJObjects==null)
			modelledOBJObjects=new ArrayList<OBJObject>();
		
		modelledOBJObjects.add(gdo);
		if (getTreePane() != null) {
			getTreePane().addToTree(gdo);
		}
	}
	
	public static void addGridDataObject(GridDataObject gdo) {
		if (loadedGrids == null) {
			loadedGrids = new ArrayList<GridDataObject>();
		}
		loadedGrids.add(gdo);

		if (getTreePane() != null) {
			getTreePane().addToTree(gdo);
		}
	}
	
	public static void addToCapCombo(GridDataObject gdo) {
		if (getMainWindow() == null) {
			return;
		}
		JComboBox capCombo = getMainWindow().getCapCombo();
		if (capCombo != null) {
			boolean alreadyExists=false;
			for (int i=0;i<capCombo.getItemCount();i++) {
				Object o = capCombo.getItemAt(i);
				// Grids are matched by identity, so an equal but distinct grid is added again.
				if (o == gdo) {
					alreadyExists=true;
					break;
				}
				
			}
			if(!alreadyExists){
				// Only Grid2DDataObject instances can be added; any other grid type fails on this
				// cast.
				capCombo.addItem((Grid2DDataObject) gdo);
			}
		}
	}
	
	public static ArrayList<GridDataObject> getLoadedGrids(){
		return loadedGrids;
	}
	public static ArrayList<GridDataObject> getModelledGrids(){
		return modelledGrids;
	}
	public static ArrayList<OBJObject> getModelledOBJObjects(){
		return modelledOBJObjects;
	}
	public static boolean hasModelledOBJObjects() {
		if (modelledOBJObjects != null && modelledOBJObjects.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Loaded grids come first, then modelled grids not already present by equals, so a grid in
	 * both lists appears once. Never returns null.
	 */
	public static List<GridDataObject> getAllGrids(){
		List<GridDataObject> allGrids = new ArrayList<GridDataObject>();
		if (getLoadedGrids() != null) {
			for (GridDataObject gdo : getLoadedGrids()) {
				if (!allGrids.contains(gdo)) {
					allGrids.add(gdo);
				}
			}
		}
		if (getModelledGrids() != null) {
			for (GridDataObject gdo : getModelledGrids()) {
				if (!allGrids.contains(gdo)) {
					allGrids.add(gdo);
				}
			}
			return allGrids;
		}
		return allGrids;
	}
	
	public static void addMeshObject(TriangleMesh tm) {
		if (loadedMeshes == null) {
			loadedMeshes = new ArrayList<TriangleMesh>();
		}
		loadedMeshes.add(tm);

		if (getTreePane() != null) {
			getTreePane().loadObjects();
		}
	}
	
	public static void addImage(GenericImage im) {
		ImageManager.addImage(im);
		addToTree(im);
	}

	public static void setOffline(boolean off) {
		offline = off;
	}

	public static boolean workingOffline() {
		return offline;
	}

	public static int getMaxProfileNodes(){
		return maxProfileNodes;
	}

	public static void setMaxProfileNodes(int val){
		// Values below 3 are raised to 3, so 0 or 1 becomes 3. Integer.MAX_VALUE is read as full
		// resolution by isProfileFullRes.
		if (val<3) {
			maxProfileNodes = 3;
		}else{
			maxProfileNodes = val;
		}
	}

	public static boolean isProfileFullRes(){
		if (getMaxProfileNodes() == Integer.MAX_VALUE) {
			return true;
		}else{
			return false;
		}
	}

	public static DictionaryEntry getSymbology(String measurementType) {
		return null;
	}
	
	
	/**
	 * A null code gives light grey, and "SHAPE" in any case gives black, before any lookup.
	 */
	public static Color getRockColour(String rockCode) {
		if (rockCode == null) {
			return Color.LIGHT_GRAY;
		}
		if (rockCode.equalsIgnoreCase("SHAPE")) {
			return Color.BLACK;
		}
		
		// Under any property other than the default unit name, the code is first mapped through
		// the strat column. For example, a unit whose property value is " SST " is coloured as
		// "SST". A missing or blank value keeps the original code.
		if (!globalPropertyName.equalsIgnoreCase("GEOL UNIT NAME") && getStratColumn() != null) {
			AuxiliaryAttribute propertyValue = getStratColumn().getPropertyValue(rockCode, globalPropertyName);
			if (propertyValue != null && propertyValue.getValue().trim().length() > 0) {
				rockCode = propertyValue.getValue().trim();
			}
		}
		
		return RockCodeLibrary.getColourByName(rockCode);
	}
	
	public static boolean isRecognizedRockCode(String code) {
		return RockCodeLibrary.isRecognizedRockCode(code);
	}
	
	public static WMSManager getWmsManager(){
		return wmsManager;
	}
	
	public static PhysicalConstantsManager getPhysicalConstantsManager(){
		return physicalConstantsManager;
	}

	public static boolean boreholeLabelsRequired() {
		return boreholeLabels;
	}

	public static void setBoreholeLabels(boolean bLabels) {
		boreholeLabels = bLabels;
	}

	public static boolean boreholeTexturesRequired() {
		return boreholeTextures;
	}

	public static void setBoreholeTextures(boolean bTextures) {
		boreholeTextures = bTextures;
	}

	public static ObservableXYPos getObservable(){
		return observableXYPos;
	}

	/**
	 * Creates the tree panel on first use, so this never returns null.
	 */
	public static DataTreePanel getTreePane(){
		if (aTreePane == null) {
			aTreePane = new DataTreePanel();
		}
		return aTreePane;
	}
	
	/**
	 * @param tb Toolbar to add to navigation pane
	 */
	public static Component buildNavPane(JToolBar tb, JPanel lowerControlPanel) {
		if (aTreePane == null) {
			aTreePane = new DataTreePanel();
		}

		if (!windowsDocked() && windowsDocked()) {
			return aTreePane;
		}else{
			JPanel p = new JPanel(new BorderLayout());
			p.setBackground(Color.WHITE);

			p.add(new JScrollPane(tb), BorderLayout.NORTH);

			JPanel extraLevelPanel = new JPanel(new BorderLayout());
			extraLevelPanel.setBackground(Color.WHITE);


			JTabbedPane jtp = new JTabbedPane();
			jtp.setBackground(Color.WHITE);
			jtp.addTab("Workspace", new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")), aTreePane);
			jtp.addTab("Library", new ImageIcon(ResourceLoader.getInstance().getImage("dictionary.gif")), buildLibraryPanel());
			
			TimeKeeperPanel timeTab = new TimeKeeperPanel(getDefaultTimeKeeper());
			// The time panel is registered before it is wrapped and added as a tab.
			setTimePanel(timeTab);
			
			jtp.addTab("Time",  new ImageIcon(ResourceLoader.getInstance().getImage("time.gif")), new JScrollPane(timeTab));
			jtp.addTab("Help",  new ImageIcon(ResourceLoader.getInstance().getImage("help.gif")), getGettingStartedPanel());
			// Kept so other code can reach the tab set after it is built.
			workspacePanelTabs  = jtp;
			
			//split between this and the lower control panel
			JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jtp, new JScrollPane(lowerControlPanel));
			jsp.setOneTouchExpandable(true);
			jsp.setResizeWeight(0.7d);
			jsp.setDividerSize(10);
			
			//button for wizard..
			JToolBar wizardTools = new JToolBar();
			wizardTools.setBorder(new EmptyBorder(new Insets(7, 7, 7, 7)));
			wizardTools.setBackground(Color.WHITE);
			wizardTools.setFloatable(false);
			
			JButton launchWizardButton = new JButton("Configure Project",new ImageIcon(ResourceLoader.getInstance().getImage("wizard.gif")));
			Font stdFont = launchWizardButton.getFont();
			Font boldFont = stdFont.deriveFont(Font.BOLD);
			launchWizardButton.setFont(boldFont);
			launchWizardButton.setToolTipText("Set your project up easily using the configuration wizard");
			launchWizardButton.setBackground(Color.WHITE);
			launchWizardButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					InitiateWizardDialog wiz = InitiateWizardDialog.getInstance();
					wiz.setVisible(true);
				}
			});
			wizardTools.add(launchWizardButton);
			

			extraLevelPanel.add(wizardTools,BorderLayout.NORTH);
			extraLevelPanel.add(jtp, BorderLayout.CENTER);

			p.add(extraLevelPanel, BorderLayout.CENTER);
			// mainWindow must be set before the navigation pane is built.
			p.add(mainWindow.getStatusBar(),BorderLayout.SOUTH);
			return p;
		}
	}
	
	private static JPanel buildLibraryPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(getLibraryPanel(), BorderLayout.CENTER);
		return panel;
	}
	
	public static Object getSelectedObject(){
		return selectedObject;
	}
	
	public static void setSelectedObject(Object o){
		selectedObject = o;
	}
	
	public static void refreshSelectedCodeInAllWindows() {
		for(JPanel eachSectionPanel:getListSectionWindows()){
			((SectionWindow)eachSectionPanel).setCurrentUnit();
		}
		for(JPanel eachMapPanel:getListMapWindows()){
			((MapWindow)eachMapPanel).setCurrentUnit();
		}
	}
	
	public static void closeSession() {
		System.out.println("Closing session...");
		MetricsEngine.logAction(MetricsAction.CLOSE);
		DatabaseHandler.closeDatabaseConnection();
		System.out.println("...session closed.");
		
		// For internal users with an open web database connection, opening a stream to the /kill
		// URL sends the close request. Errors are printed and do not stop the close.
		if (SessionWorkspace.isInternalUser()) {
			if (isSwdConnectionOpen()) {
				System.out.println("Closing web database connection...");
				try {
					URL url = new URL(getSwdUrl()+"/kill");
					BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					in.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Professional releases close their plugins. Only non-internal ones also release the
		// licence.
		if (LicenseManager.isProfessionalVersion()) {
			if (!LicenseManager.isInternalVersion()) {
				LicenseManager.close();
			}
			PluginManager.closeAll();
		}else{
			//if the user had a test licence (they might not) then delete it
			File licenceDirectoryTest = new File(SessionWorkspace.getHome().getLicensesDirectoryPath()+File.separator + "test.licence");
			// delete returns false when no test licence exists, and the result is ignored.
			licenceDirectoryTest.delete();
		}
	}
	
	public static void addPhysicalProperty(PhysicalPropertyMeasurement prop) {
		if (physicalPropertiesManager == null) {
			physicalPropertiesManager = new PhysicalPropertiesManager();
		}
		// The manager is created on first use. The record itself is added through the class.
		PhysicalPropertiesManager.addRecord(prop);
		
	}
	
	public static PhysicalPropertiesManager getPhysicalPropertiesManager() {
		return physicalPropertiesManager;
	}
	
	public static void setStratColumn(StratColumn sc) {
		System.out.println("setStratColumn()");
		// A null or empty column is ignored and the previous column stays in use.
		if (sc == null || sc.isEmpty()) {
			return;
		}else{
			stratColumn = sc;
			
			// Every node name missing from the rock code library is registered, so later colour
			// lookups find it.
			for (StratColumnNode scn:stratColumn.getAllNodes()) {
				if (!isRecognizedRockCode(scn.getName())) {
					RockCodeLibrary.addRockCode(scn.getName());
					System.out.println("The rock code " + scn.getName() + " does not exist in the rock code library so it will be added");
				}
			}
			
			if (getTreePane() != null) {
				getTreePane().loadObjects();
			}
			
		}
	}

	public static StratColumn getStratColumn() {
		return stratColumn;
	}
	
	public static void synchronizeIntersectionSection(CrossSection crossSection) {
		for(JPanel jp:getListSectionWindows()){
			if(jp instanceof SectionWindow){
				SectionWindow sw = (SectionWindow)jp;
				if(sw.getCrossSection().hashCode()==crossSection.hashCode()){
					sw.getGraphicsPanel().getDrawableSection().createIntersectingSectionsList();
					sw.getGraphicsPanel().refreshGraphics(true);
				}
			}
		}	
	}
	
	/**
	 * Runs set up steps required to allow the session to run effectively
	 * e.g. set up the style mappings to allow the StyleUtilities to work
	 */
	public static void initialize() {
		// The session starts offline. Online access has to be switched on after initialisation.
		setOffline(true);
		
		LoadResources.setWorkspace(getWorkspaceConfiguration());
		LoadResources.loadLayoutConfig(getHome().getConfigurationDirectoryPath());
		writeStartupLogEntry(new StringBuffer("Workspace resources loaded"));
		
		SessionInfo.setDictionaryManager(getDictionaryManager());
		
		// Build the tree
		getSplashScreen().setMessage("Building Tree...");
		if (getTreePane() != null) {
			getTreePane().loadObjects();
		}
		// Set up the line style mappings
		StyleUtilities.setupLineStyleMappings();

		// Set the settings image once the style mappings have been set up
		AnnotationRenderer.setSettingImage(ResourceLoader.getInstance().getImage("style.gif"));
	}
	
	public static void setModelCap(Grid2DDataObject grid) {
		modelCap = grid;
	}
	
	/**
	 * Rebuilds the profile of every cross section in the current session from the model cap,
	 * each in its own thread
	 */
	public static void loadAllProfiles(){
		// Each section gets its own thread, so profiles finish in any order and setProfile is
		// called off the Swing thread. The model cap must be set before these threads run. The
		// node limit is read when each thread runs, not when it is started.
		for(final CrossSection cs:getCrossSections()){
			Thread loaderThread = new Thread(){
				public void run(){
					Profile profile = new Profile();
					profile.setProfileSource(getModelCap().toString());
					ArrayList<WZVertex> vertices = getModelCap().getProfile(cs,getMaxProfileNodes());
					ProfileLine pLine = new ProfileLine(vertices);
					profile.addProfileLine(pLine);
					cs.setProfile(profile);
				}
			};
			loaderThread.start();
		}

	}


    /**
	 * Calculate the correlated extents of every cross section, each in its own thread
	 */
	public static void calculateAllCorrelatedExtents()
	{
			// One unjoined thread is started per section, so this returns before any extents are
			// computed. Readers of the extents cannot assume they are ready.
			for (CrossSection cs : getCrossSections())
			{
				// The final copy lets the anonymous Thread capture the loop variable.
				final CrossSection cs2 = cs;
				
				Thread loaderThread = new Thread()
				{
					public void run()
					{
						cs2.calculateCorrelatedExtents();
					}	
				};
				loaderThread.start();
			}
	}



	public static void updateObject(GeologicalObject go) {
		// Assumes the object carries an identifier. The uid is the key used for the newer-versions
		// lookup.
		Long goid = go.getGeoObjectIdentifier().getUid();
		
		GeologicalObject newerVersion = DatabaseHandler.findNewerVersion(goid);
		
		if (newerVersion != null)
		{
			// The old object is removed before its newer version is added. The identifier is then
			// dropped from the newer-versions map so the same replacement is not applied again.
			removeGeologicalObject(go);
			addGeologicalObject(newerVersion);
			DatabaseHandler.getNewerVersions().remove(goid);
		}
	}
    


    public static void addLoadedProject(Project proj) {

	// A null project is ignored. The list is created on first use and re-sorted by name after each
	// addition.
	if (proj == null) return;

	if (loadedProjects == null) loadedProjects = new  ArrayList<Project>();

	loadedProjects.add(proj);

	Collections.sort(loadedProjects, new ProjectNameComparator());
    }



    public static void clear() {


	clearProject(); 

	removeAllGeologicalObjects();
	removeAllLoadedProjects();
	removeBoreholeData();

	removeLoadedMeshes();

	removeAllShapeGroups(); 
	removeCoverages();

	removeImages();
	removePostcodes();
	removeModels();
	setActiveInterpolator(null);
	removeFileSets();
	removeAllModels();
	removeModelledOBJObjects();
	CSMManager.removeSite();
	ShapeLayerManager.getAllLayers().clear();
	PointLayerManager.clear();
	AnnotationsLayerManager.removeLayers();


	if (getTemplateManager().getProjectTemplates() != null)
	    getTemplateManager().getTemplates().removeAll(getTemplateManager().getProjectTemplates());

	/**
	 * Remove the dictionary and clear the rock colours 
	 */
	getDictionaryManager().removeDictionary(getDictionaryManager().getDictionary("PROJECT_CODING_SCHEME"));

	RockCodeLibrary.clearProjectColours();
	RockCodeLibrary.setProjectDictionary(null);

	RockCodeLibrary.setDictionary(getDictionaryManager().getDictionary("CODING_SCHEME"));

	/*
        	 * Update the library pane
        	 */
	getLibraryPanel().updateCodingScheme();

	updateTree();


	if (windowsDocked)
	{
	    /**
	     * Remove the map windows
	     */
	    int mapTabCount = getMainWindow().getMapTabs().getTabCount();

	    // Tabs are removed from the last index down, so each removal leaves the lower indices
	    // unchanged. Removing upwards from 0 would shift the tabs and skip every second one.
	    for (int i = (mapTabCount-1); i >= 0; i--)
	    {
		getMainWindow().getMapTabs().remove(i);
	    }

	    /**
	     * Remove the section windows
	     */
	    int sectionTabCount = getMainWindow().getSectionTabs().getTabCount();

	    // Removing from the last tab down keeps the remaining indices valid, as for the map tabs.
	    for (int i = (sectionTabCount-1); i >= 0; i--)
	    {
		getMainWindow().getSectionTabs().remove(i);
	    }
	}

	getListMapWindows().clear();
	getListSectionWindows().clear();

	getLogWindows().clear();

	/**
	 * Clear the list of open windows as everything has now been removed 
	 * from the system
	 */
	if (mainWindow.getListOpenWindows() != null)
	{
	    // Every undocked window is disposed before the list is cleared. These are the frames
	    // registered through addWindowToList, such as section frames.
	    for (JFrame jf : mainWindow.getListOpenWindows())
	    {
		jf.dispose();
	    }
	    mainWindow.getListOpenWindows().clear();
	}

	/**
	 * Finally clear the Porcupine panels
	 */
	porcupinePanel = null;

	PorcupineSession.getDocuments().clear();

	mainWindow.rebuildLeftPanel();

	DatabaseHandler.newerVersionsClear();

	// Clears the previously loaded projects after all windows and panels are gone.
	clearPreviouslyLoadedProjects();

	UndoManager.reset();

	// Vertical exaggeration returns to 1.0, meaning no exaggeration, for the next project.
	setDefaultVerticalExaggeration(1.0);

	if (SessionWorkspace.isProfessionalEdition())
	    mainWindow.setTitle("BGS "+getApplicationName()+" Professional");
	else
	    mainWindow.setTitle("BGS "+getApplicationName()+" Community");

	mainWindow.validate();
	mainWindow.repaint();
    }



    /**
     * This sets the field to null rather than emptying the list. Code that reads it after clear()
     * must handle null.
     */
    private static void removeModelledOBJObjects() {
	modelledOBJObjects = null;
    }


    private static void removeFileSets() {
	fileSetManagers = null;
    }



    private static void removeAllModels() {
	models = null;
    }



    public static MapWindow getActiveMapWindow() {

	MapWindow result = null;

	// Returns null when windows are undocked, when there are no map tabs, or when the selected tab
	// is not a MapWindow.
	if (windowsDocked)
	{
	    JTabbedPane tabs = getMainWindow().getMapTabs();

	    if (tabs.getComponentCount() > 0)
	    {
		if (tabs.getSelectedComponent() instanceof MapWindow)
		{
		    result = (MapWindow) tabs.getSelectedComponent();
		}
	    }
	}
	return result;
    }

    public static SectionWindow getActiveSectionWindow() {

	SectionWindow result = null;

	// Returns null when windows are undocked, when there are no section tabs, or when the selected
	// tab is not a SectionWindow.
	if (windowsDocked)
	{
	    JTabbedPane tabs = getMainWindow().getSectionTabs();

	    if (tabs.getComponentCount() > 0)
	    {
		if (tabs.getSelectedComponent() instanceof SectionWindow)
		{
		    result = (SectionWindow) tabs.getSelectedComponent();
		}
	    }
	}
	return result;
    }

    private static void removeAllLoadedProjects()
    {

	if (loadedProjects != null)
	    loadedProjects.clear();
    }

    public static ArrayList<Project> getLoadedProjects() {
	return loadedProjects;
    }

    public static Project selectLoadedProject() {

	if (loadedProjects == null) return null;
	
	// Returns null when no projects were ever added or the dialog is cancelled. Matching is by
	// name, so with duplicate names the first one in sorted order is returned.
	String[] objectNames = new String[loadedProjects.size()];
	
	for (int i = 0; i < loadedProjects.size(); i++)
        	objectNames[i] = loadedProjects.get(i).getName();
	
	String selectedProjectString = (String) JOptionPane.showInputDialog(null,
		"Select a project: ", "Choose project",
		JOptionPane.QUESTION_MESSAGE, null,
		objectNames, "");
	
	if (selectedProjectString == null) return null;
	
	Project eachProj;
	
	for (int i=0; i < loadedProjects.size(); i++)
	{
	    eachProj = loadedProjects.get(i);
	    
	    if (eachProj.getName().equals(selectedProjectString))
	    {
		System.out.println("I have found the project:" + eachProj.getName());
		
		return eachProj;
	    }
	}  	    
	
	return null;
    }


    /**
     * Unlike the OBJ objects, the mesh list is emptied but kept, so it stays non-null once
     * created.
     */
    private static void removeLoadedMeshes()
    {
	if (loadedMeshes != null)
	    loadedMeshes.clear();
    }


    public static MainWindow getMainWindow() {
	return mainWindow;
    }

    public static void setMainWindow(MainWindow mainWindow) {
	SessionWorkspace.mainWindow = mainWindow;
    }


    public static void setDatabaseThreadRunning(boolean running)
    {
	System.out.println("setDatabaseThreadRunning("+running+")");
	databaseThreadRunning = running;
    }

    public static boolean isDatabaseThreadRunning() {
	return databaseThreadRunning;
    }


    public static void setTriangleMeshThreadLoading(boolean loading)
    {
	System.out.println("setTriangleMeshThreadLoading("+loading+")");
	triangleMeshThreadLoading = loading;
    }

    public static boolean isTriangleMeshThreadLoading() {
	return triangleMeshThreadLoading;
    }


    public static SplashScreen getSplashScreen() {
	return splashScreen;
    }


    /**
     * Set the internal splashscreen object
     * @param sc
     */
    public static void setSplashScreen(SplashScreen sc)
    {
	splashScreen = sc;
    }

    public static void setPropbaseUrl(String pbURL)
    {
	propbaseUrl = pbURL;
    }

    public static String getPropbaseURL()
    {
	return propbaseUrl;
    }

    public static void setBGSAccessionsUrl(String bgsAURL)
    {
	bgsAccesssionsUrl = bgsAURL;
    }

    public static String getBGSAccessionsURL()
    {
	return bgsAccesssionsUrl;
    }


    public static String getDbURL() {
	return dbURL;
    }

    public static void setDbURL(String dbURL) {
	SessionWorkspace.dbURL = dbURL;
    }

    public static String getDbSchema() {
	return dbSchema;
    }

    public static void setDbSchema(String dbSchema) {
	SessionWorkspace.dbSchema = dbSchema;
    }


    public static String getReferenceDbURL() {
	return dbReferenceURL;
    }

    public static void setReferenceDbURL(String dbURL) {
	dbReferenceURL = dbURL;
    }

    public static String getReferenceDbSchema() {
	return dbReferenceSchema;
    }

    public static void setReferenceDbSchema(String dbSchema) {
	dbReferenceSchema = dbSchema;
    }



    /**
     * Create a new window to display a CrossSection
     */
    public static void showCrossSectionWindow(CrossSection theChosenSection) {


	// A default template is chosen again when none is set or it is no longer among the templates.
	// With no templates at all, an error is shown and no window is created.
	if ((getDefaultTemplate() == null) || (!(getTemplates().contains(getDefaultTemplate()))))
	{
	    if ((getTemplates() == null) || (getTemplates().size() <= 0))
	    {
		String msg = "You have no available log templates.  Please set one up";

		String title = "No Templates Problem";

		JOptionPane.showMessageDialog(getMainWindow(),
			msg, title,
			JOptionPane.ERROR_MESSAGE);

		return;
	    }
	    else if (getTemplates().size() > 0)
	    {
		setDefaultTemplate(chooseTemplate());
	    }
	}

	/**
	 * Create the section window for this section
	 */
	SectionWindow sectionWindow = new SectionWindow(theChosenSection,null);



	if (windowsDocked())
	{
	    mainWindow.addSectionWindowToTabs(sectionWindow);
	}
	else
	{
	    // An undocked section gets its own 1200 by 600 frame that is disposed on close. The frame
	    // is registered with the main window so clear() can dispose it.
	    JFrame aWindow = new JFrame();
	    aWindow.setIconImage(ResourceLoader.getInstance().getImage("SECTIONS2.gif"));
	    aWindow.setLayout(new BorderLayout());
	    aWindow.setBounds(0, 0, 1200, 600);
	    aWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    aWindow.setTitle(theChosenSection.getName() + " Section Window");
	    aWindow.getContentPane().add(sectionWindow);
	    aWindow.setVisible(true);
	    mainWindow.addWindowToList(aWindow);
	}

	// Both the docked and the undocked paths record the section window here.
	addSectionWindowToList(sectionWindow);

    }
  


    /**
     * Return the open section window that contains the given section, or null if there is none.
     * @param theSection
     * @return
     */
    public static JPanel checkIfSectionWindowAlreadyOpen(CrossSection theSection)
    {
	for (JPanel eachPanel : getListSectionWindows())
	{
	    // Assumes the section window list only holds SectionWindow panels. Any other panel would
	    // fail this cast.
	    SectionWindow sw = (SectionWindow) eachPanel;

	    if (sw.containsSection(theSection))
	    {
		return eachPanel;
	    }
	}

	return null;
    }
    
    /**
     * Associate the boreholes with the cross sections in a background thread.
     */
    public static void associateBoreholesWithCrossSections() {

	// Runs in the background and polls every 3 seconds until both cross sections and borehole
	// datasets exist. If either is never set, the thread keeps waiting. An interrupt is only
	// printed and the wait goes on. Each call starts a new thread that re-associates every
	// dataset, not only the newest one.
	Thread assocThread = new Thread() {
	    public void run() {
		while (getCrossSections() == null) {
		    try { Thread.sleep(3000); }
		    catch (InterruptedException ex) {
			ex.printStackTrace();
		    }
		}

		while (getBoreholeDatasets() == null) {
		    try { Thread.sleep(3000); }
		    catch (InterruptedException ex) {
			ex.printStackTrace();
		    }
		}			
		for (BoreholeDataset bds : getBoreholeDatasets()) {
		    ObjectAssociator.associateBoreholesWithCrossSections(getCrossSections(), bds.getBoreholes(), null);
		}
	    }
	};
	assocThread.start();
    }



    public static List<TriangleMesh> getLoadedMeshes()
    {
	return loadedMeshes;
    }


    public static HashMap<Grid2DDataObject, Double> getElevationsOnLoadedGrids(Point2D qPos) {

	return getElevationsOnGrids(getLoadedGrids(), qPos);
    }



    public static HashMap<Grid2DDataObject, Double> getElevationsOnModelledGrids(Point2D qPos) {

	return getElevationsOnGrids(getModelledGrids(), qPos);
    }


    private static HashMap<Grid2DDataObject, Double> getElevationsOnGrids(
	    List<GridDataObject> grids, Point2D qPos) {

	// Returns null when there is no grid list. Returns an empty map when no 2D grid contains the
	// point. Grids other than Grid2DDataObject are skipped.
	if (grids != null) {

	    HashMap<Grid2DDataObject, Double> values = new HashMap<Grid2DDataObject, Double>();

	    for (GridDataObject gdo : grids) {
		if (gdo instanceof Grid2DDataObject) {
		    Grid2DDataObject gdo2 = (Grid2DDataObject)gdo;

		    // The query point is copied into a Point2D.Double, whatever Point2D subclass the
		    // caller passed.
		    Point2D.Double queryPoint = new Point2D.Double(qPos.getX(), qPos.getY());

		    if (gdo2.contains(queryPoint)) {
			double elev = gdo2.getElevationAt(queryPoint);							

			values.put(gdo2, elev);
		    }
		}
	    }
	    return values;
	}
	return null;		    		
    }


    public static ArrayList<BoreholeDataset> getBoreholeDatasets() {

	return boreholeDatasets;
    }

    public static void setBoreholeDatasets(ArrayList<BoreholeDataset> boreholeDatasetList) {

	boreholeDatasets = boreholeDatasetList;
    }

    public static void addBoreholeDataset(BoreholeDataset bds)
    {
	if (boreholeDatasets == null)
	    boreholeDatasets = new ArrayList<BoreholeDataset>();

	boreholeDatasets.add(bds);

	// Every added dataset starts another association thread over all datasets.
	associateBoreholesWithCrossSections();

	addToTree(bds);
    }

    

    public static ArrayList<Observation> getObservations() {

	return observations;
    }
    
    public static void setObservations(ArrayList<Observation> obs) {

	observations = obs;
    }

    public static void addObservation(Observation ob) {
	
	if (observations == null)
	    observations = new ArrayList<Observation>();

	observations.add(ob);

	updateTree();
    }

    public static void removeBoreholeData()
    {
	if (boreholeDatasets != null)
	    boreholeDatasets.clear();
    }

    /**
     * Return a borehole manager in use.  If null then create a new one.
     * @return
     */
    public static BoreholeManager getBoreholeManager() {

	// Created on first request, then reused for the session.
	if (boreholeManager == null) boreholeManager = new BoreholeManager();

	return boreholeManager;
    }



    
    /**
     * Return the current dictionary manager for the session.
     * @return
     */
    public static DictionaryManager getDictionaryManager() {

	if (dictionaryManager == null) {
	    // Created on first use and loaded from a DICTIONARIES folder relative to the working
	    // directory.
	    dictionaryManager = new DictionaryManager(new File(".", "DICTIONARIES"));
	    dictionaryManager.setName("SESSION DICTIONARIES");
	}

	return dictionaryManager;
    }



    public static DictionaryManager getProgrammaticDictionaryManager() {

	if (programmaticDictionaryManager == null) {
	    programmaticDictionaryManager = new DictionaryManager();
	    programmaticDictionaryManager.setName("PROGRAMMATIC DICTIONARIES");
	}

	return programmaticDictionaryManager;
    }

    
    /**
     * Add a dictionary to the session.
     * @param dic
     */
    public static void addDictionary(Dictionary dic) {

	getDictionaryManager().addDictionary(dic);

	// Names are matched ignoring case. A CODING_SCHEME dictionary becomes the rock code library's
	// main dictionary, and the unlithified scheme gets its own slot.
	if (dic.getName().equalsIgnoreCase("CODING_SCHEME"))
	{
	    RockCodeLibrary.setDictionary(dic);
	}
	else if (dic.getName().equalsIgnoreCase("UNLITHIFIED_DEPOSITS_CODING_SCHEME"))
	{
	    RockCodeLibrary.setUnlithifiedCodingSchemeDictionary(dic);
	}

	updateTree();
    }

    public static void addProgrammaticDictionary(Dictionary dic) {

	getProgrammaticDictionaryManager().addDictionary(dic);
    }

    public static JProgressBar getProgressWidget() {

	return progressWidget;
    }

    public static void setProgressWidget(JProgressBar widget) {

	// The same bar is passed to ModelBuilder so that interpolation reports progress on it too.
	ModelBuilder.setProgressWidget(widget);

	progressWidget = widget;
    }



    public static void setWorkingOnRockhead() {

	// Valid rockhead codes are chosen only on the first call while the flag is false. Later calls
	// just keep the flag set.
	if (!workingOnRockhead)
	{
	    RockheadSession.chooseValidRockheadCodes(); 
	}

	workingOnRockhead = true;
    }


    public static void setSmoothingInfluence(int value) {
	smoothingInfluence = value;
    }

    /**
     * See whether the user is working on Rockhead data
     * @return
     */
    public static boolean isWorkingOnRockhead() {
	return workingOnRockhead;
    }


    public static int getSmoothingInfluence() {
	return smoothingInfluence;
    }


    public static void setPenNodeDensity(int value) {

	penDensity = value;
    }

    public static int getPenNodeDensity() {

	return penDensity;
    }


    public static void setLineStyle(int style) {
	lineStyle = style;

	// Needs the main window to be set, since the new style is pushed to it straight away.
	mainWindow.updateLineStyle();
    }

    public static int getLineStyle() {

	return lineStyle;
    }

    public static void showMapSnaps(boolean visible) {

	mapSnapsVisible  = visible;
    }

    public static boolean isMapSnapsVisible() {

	return mapSnapsVisible;
    }


    /**
     * Return the currently loaded images
     * @return
     */
    public static List<GenericImage> getLoadedImages() {

	return ImageManager.getImages();
    }


    /**
     * This method is used to obtain the instance of PorcupinePanel that is used
     * during the running of the program.  If the instance is null at the start
     * then this will instantiate one.
     * @return
     */
    public static PorcupinePanel getPorcupinePanel() {

	// Created on first request. clear() resets it to null so a new panel is built afterwards.
	if (porcupinePanel == null)
	{
	    porcupinePanel = new PorcupinePanel();
	}

	return porcupinePanel;
    }

    public static JPanel getGettingStartedPanel() {

	if (gettingStartedPanel == null)
	{
	    gettingStartedPanel = new GettingStartedPanel();
	}

	return gettingStartedPanel;
    }





    /**
     * Add a collection of ShapeGroups to the session
     * @param shapeGroupsList
     */
    public static void addShapeGroups(List<ShapeGroup> shapeGroupsList) {

	// A null or empty list returns straight away, so the tree is not updated.
	if ((shapeGroupsList == null) || (shapeGroupsList.size() == 0)) return;

	if (shapeGroups == null) {
	    shapeGroups = new ArrayList<ShapeGroup>();
	}

	shapeGroups.addAll(shapeGroupsList);

	updateTree();
    }



    public static void addShapeGroup(ShapeGroup shapeGroup) {

	if (shapeGroup == null) return;

	List<ShapeGroup> shapeGroupList = new ArrayList<ShapeGroup>();

	shapeGroupList.add(shapeGroup);

	addShapeGroups(shapeGroupList);

	updateTree();
    }

    public static void addDefaultShapeGroup() {

	// Only one group named Default is created. Repeated calls do nothing once it exists.
	if (getDefaultShapeGroup() != null) return;

	ShapeGroup shapeGroup = new ShapeGroup();

	shapeGroup.setShapeGroupName("Default");

	addShapeGroup(shapeGroup);

	updateTree();

    }


    public static void dropShapeGroup(ShapeGroup shapeGroup) {

	if (shapeGroups != null)
	    shapeGroups.remove(shapeGroup);
    }

    public static ArrayList<ShapeGroup> getShapeGroups() {

	return shapeGroups;
    }

    /**
     * Return the default group of shapes.
     * @return
     */
    public static ShapeGroup getDefaultShapeGroup() {

	if (shapeGroups == null) return null;

	for (ShapeGroup eachSG : shapeGroups)
	{
	    // The default group is found by name, ignoring case. Other groups never supply shapes
	    // here.
	    if (eachSG.getShapeGroupName().equalsIgnoreCase("Default"))
		return eachSG;
	}

	return null;
    }


    public static ArrayList<MapShape> getShapes() {

	// Returns null, not an empty list, when there is no default group, when it has no geometry, or
	// when none of its geometry is a MapShape.
	ArrayList<MapShape> shapes = null;

	if (getDefaultShapeGroup() == null) return shapes;

	if (getDefaultShapeGroup().getGenericGeometry() == null) return shapes;


	for (GenericGeometry gg : getDefaultShapeGroup().getGenericGeometry())
	{
	    if (gg instanceof MapShape)
	    {
		if (shapes == null)
		    shapes = new ArrayList<MapShape>();

		shapes.add((MapShape) gg);
	    }
	}

	return shapes;
    }


    public static void addPoint(PointXY pt) {

	if (points == null)
	    points = new ArrayList<PointXY>();

	points.add(pt);

	// The tree is only reloaded if its pane already exists, so points can be added before the UI
	// is built.
	if (getTreePane() != null)
	{
	    getTreePane().loadObjects();
	}
    }

    public static List<PointXY> getPoints() {
	return points;
    }

    public static ArrayList<SpatialCoverage> getCoverages() {

	return coverages;
    }


    /**
     * Unlike points and shape groups, adding a coverage does not refresh the tree.
     */
    public static void addCoverage(SpatialCoverage theCoverage) {

	if (coverages == null)
	    coverages = new ArrayList<SpatialCoverage>();

	coverages.add(theCoverage);
    }


    /**
     * This method will produce an icon containing a square filled with the
     * fill colour and, if the draw colour is not null, outlined with the
     * draw colour.
     * @param fill
     * @param draw
     * @param w
     * @param h
     * @return
     */
    public static ImageIcon getColourSquareAsIcon(Color fill, Color draw, int w, int h) {


	ImageIcon icon = null;

	/**
	 * Create a new buffered image, and a graphics2D on it
	 */
	BufferedImage image = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
	Graphics2D g2d = (Graphics2D)image.getGraphics();

	/**
	 * Prepare a rectangle that fits the image for the fill and a slightly
	 * smaller one for the draw outline.
	 */
	Rectangle2D.Double r = new Rectangle2D.Double(0,0,w,h);
	// The outline rectangle is one pixel smaller than the image because a one-pixel stroke drawn
	// at x = w or y = h would fall outside the image. For w = 16 the border covers pixels 0 to 15.
	Rectangle2D.Double rDraw = new Rectangle2D.Double(0,0,w-1,h-1);


	/**
	 * Set the paint to the fill colour and then fill the square with the
	 * colour
	 */
	g2d.setPaint(fill);
	g2d.fill(r);


	/**
	 * Finally draw a line round the border of the rectangle to give it
	 * definition
	 */
	if (draw != null)
	{
	    g2d.setPaint(draw);
	    g2d.draw(rDraw);
	}

	/**
	 * Create a new ImageIcon and return this
	 */
	icon = new ImageIcon(image);

	return icon;
    }



    /**
     * Returns an icon containing a coloured square representing the supplied rock code.
     *
     * @param rockCode contains the name of the looked up colour
     * @return ImageIcon containing the coloured square
     */
    public static ImageIcon getColourSquareAsIcon(String rockCode) {
        ImageIcon icon = null;
        // The image is 26 by 18 while the shapes reach only 24 by 16, leaving 2 pixels so the
        // 1-pixel outline drawn along x = 24 and y = 16 is not clipped at the right and bottom
        // edges.
        BufferedImage image = new BufferedImage(26, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        // A null rock code skips both special cases and reaches the normal branch, where it is
        // passed on to the colour and texture lookups.
        if (rockCode != null && rockCode.equalsIgnoreCase("FAULT")) {
            // faults are drawn differently
            Rectangle2D.Double r1 = new Rectangle2D.Double(0.0, 0.0, 12.0, 12.0);
            // The second square is offset by (12, 4), so it touches the first and ends at (24,
            // 16), the same corner as the other icons' rectangle.
            Rectangle2D.Double r2 = new Rectangle2D.Double(12.0, 4.0, 12.0, 12.0);
            g2d.setPaint(Color.RED);
            g2d.fill(r1);
            g2d.fill(r2);
            g2d.setColor(Color.BLACK);
            g2d.draw(r1);
            g2d.draw(r2);

        } else if (rockCode != null && rockCode.equalsIgnoreCase("SITE BOUNDARY")) {
            // project site boundary
            Rectangle2D.Double r = new Rectangle2D.Double(0.0, 0.0, 24.0, 16.0);
            g2d.setPaint(Color.WHITE);
            g2d.fill(r);
            g2d.setColor(Color.RED);
            g2d.draw(r);


        } else {
            // normal rock poly
            Color c = getRockColour(rockCode);
            RockCodeTexture tex = RockCodeLibrary.getTexture(rockCode);
            Rectangle2D.Double r = new Rectangle2D.Double(0.0, 0.0, 24.0, 16.0);
            g2d.setPaint(c);
            g2d.fill(r);
            if (tex != null) {
                BufferedImage bi = tex.getTexture();
                if (bi != null) {
                    // The texture is anchored at the origin with its own size, so it tiles at
                    // native resolution. It is painted over the solid fill, so transparent texture
                    // pixels let the rock colour show through.
                    TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                    g2d.setPaint(tp);
                    g2d.fill(r);
                }
            }
            g2d.setColor(Color.BLACK);
            g2d.draw(r);
        }
        icon = new ImageIcon(image);
        return icon;
    }

    public static void removeShapeGroup(ShapeGroup shapeGroup) {
        // shapeGroups has no initialiser, so it must be set before this is called. The tree is
        // reloaded only when it exists.
        shapeGroups.remove(shapeGroup);
        // force tree to repaint
        if (getTreePane() != null) {
            getTreePane().loadObjects();
        }
    }

    // removes all shape groups
    private static void removeAllShapeGroups() {
        if (getShapeGroups() == null) {
            return;
        }
        getShapeGroups().clear();
    }

    public static void removeCoverages() {
        if (coverages != null) {
            coverages.clear();
        }
    }

    public static void removeModels() {
        // Models are dropped by nulling the list, so later readers see null rather than an empty
        // list.
        models = null;
    }

    public static void removeImages() {
        ImageManager.removeAll();
    }

    public static void removeImage(GenericImage image) {
        ImageManager.removeImage(image);
        removeFromTree(image);
        if (image instanceof GeoregisteredImage) {
            // remove from map window also
            if (getActiveMapWindow() != null) {
                getActiveMapWindow().remove((GeoregisteredImage) image);
            }
            // remove from any other visible map windows also
            for (MapWindow mw : listMapWindows) {
                mw.remove((GeoregisteredImage) image);
            }
        }
    }

    public static void removePostcodes() {
        if (getPoints() == null) {
            return;
        }
        // Iterator.remove is used so Postcode points can be dropped during the walk without a
        // ConcurrentModificationException. Other point types stay.
        Iterator<PointXY> iter = getPoints().iterator();
        while (iter.hasNext()) {
            PointXY pt = iter.next();
            if (pt instanceof Postcode) {
                iter.remove();
            }
        }
    }

    public static void removeTemplates() {
        // getTemplateManager creates the manager if needed, so clearing never meets a null
        // manager.
        getTemplateManager().clear();
        if (trackStyles != null) {
            trackStyles.clear();
        }
    }

    public static TemplateManager getTemplateManager() {
        if (templateManager == null) {
            // Created lazily on first access, so every caller shares one "SESSION" manager.
            templateManager = new TemplateManager("SESSION");
        }
        return templateManager;
    }

    public static void clearCoveragePolygons() {
        if (coveragePolygons != null) coveragePolygons.clear();
    }

    public static void addCoveragePolygon(MapShape ms) {
        coveragePolygons.add(ms);
    }

    public static List<MapShape> getCoveragePolygons() {
        return coveragePolygons;
    }

    public static void addCSMPrimitiveShape(PrimitiveShape ps) {
        CSMManager.getSite().addCSMPrimitiveShape(ps);
    }

    public static List<PrimitiveShape> getPrimitiveShapes() {
        return CSMManager.getSite().getCSMPrimitiveShapes();
    }

    // ------------------------------------------------------------
    //  Tab focus control for the drawing toolbar tab
    // ------------------------------------------------------------
    public static void focusDrawTabOnToolbar() {
        // The current tab is saved before switching, so revertTabFocusOnToolbar can return to it.
        // A second call before reverting saves the draw tab itself.
        prevTabFocus = getMainWindow().getTabFocusIndex();
        getMainWindow().focusDrawTabOnToolbar();
    }

    public static void revertTabFocusOnToolbar() {
        getMainWindow().focusTab(prevTabFocus);
    }

    public static void addRockCode(String name) {
        RockCodeLibrary.addRockCode(name);
    }

    public static boolean addRockCode(String name, String description, boolean projectCode) {

        if (projectCode) {
            return RockCodeLibrary.addProjectRockCode(name, description);
        } else {
            System.out.println("checking if ws code exists...");
            return RockCodeLibrary.addRockCode(name, description);
        }
    }

    public static void addColour(String code, Color colour) {
        // Any non-null project code list, even an empty one, routes colours to the project set.
        if (RockCodeLibrary.getProjectCodesAsList() != null) {
            RockCodeLibrary.addProjectColour(code, colour);
        } else {
            RockCodeLibrary.addColour(code, colour);
        }
    }


    /**
     * Returns true if this is running as the build; always true.
     */
    static public boolean isBuild() {
        return true;
    }


    public static void initConsole() {
        // TODO: Change loading screen text
        splashScreen.setMessage("Moving Console...");
        // for the build, console output is redirected into the user console buffer
        if (isBuild()) {
            consoleJTA = new StringBuffer();
            PrintStream out = new PrintStream(new Console(consoleJTA));
            // Both standard output and standard error go into the same buffer from here on.
            // initConsole must run after the splash screen is set, and before getConsole or
            // resetConsole are used.
            System.setOut(out);
            System.setErr(out);
        }
    }

    public static StringBuffer getConsole() {
        return consoleJTA;
    }


    public static void resetConsole() {
        consoleJTA.setLength(0);
    }

    /**
     * By default we do not include GoS code so always return false.
     */
    public static boolean isIncludeGOS() {
        return false;
    }


    /**
     * Returns the system version number (major.minor.sub).
     */
    public static String getVersion() {
        return "2.6.0";
    }

    /**
     * Returns true if we indicate that Borehole rendering should show Lithostratigraphy
     * instead of Rock Group column units.
     */
    public static boolean isBoreholeShowLithostrat() {
        return boreholeShowLithoStrat;
    }

    /**
     * Sets whether we indicate that Borehole rendering should show Lithostratigraphy
     * instead of Rock Group column units.
     */
    public static void setBoreholeShowLithostrat(boolean b) {
        boreholeShowLithoStrat = b;
    }

    /**
     * Sets the active (ie. the currently focused) cross section.
     */
    public static void setActiveCrossSection(CrossSection cs) {
        activeCrossSection = cs;
    }

    /**
     * Returns the active/focused cross section.
     */
    public static CrossSection getActiveCrossSection() {
        return activeCrossSection;
    }

    /**
     * Used to return true if this cross-section is the active focused one.
     */
    public static boolean isActiveCrossSection(CrossSection cs) {
        if (cs == null || activeCrossSection == null) {
            return false;
        } else {
            // Identity is decided by hashCode alone, so any two sections with equal hash codes
            // count as the active one.
            if (cs.hashCode() == activeCrossSection.hashCode()) {
                return true;
            } else {
                return false;
            }
        }
    }


    public static void refreshTreePane() {
        // Needs the tree pane to be set before any refresh.
        aTreePane.validate();
        // force a full repaint
        aTreePane.repaint();
    }


    /**
     * This runs when user requests to Close the section logical object AND the associated cross section window.
     */
    public static void closeSectionWindow(CrossSection cs) {
        // delete on screen
        List<JPanel> removeList = null;

        boolean reDock = false;

        // Matches are collected and removed after the loop, because removing from the list while
        // iterating it would throw ConcurrentModificationException.
        for (JPanel jp : getListSectionWindows()) {
            SectionWindow sw = (SectionWindow) jp;
            if (sw.getCrossSection().equals(cs)) {

                if (removeList == null) {
                    removeList = new ArrayList<JPanel>();
                }

                if (windowsDocked) {
                    // delete tab
                    int i = getMainWindow().getSectionTabs().indexOfTab(cs.getName());
                    if (i >= 0) {
                        getMainWindow().getSectionTabs().remove(i);
                    }

                } else {
                    // TODO: need to check about removing undocked windows

                    // TODO: is this dock/undock when user selected close?
                    // but could be confusing tho cos we are doing this to every section window yes
                    mainWindow.dockUndockAllWindows();
                    reDock = true;
                }

                removeList.add(jp);
            }
        }

        if (removeList != null) {
            getListSectionWindows().removeAll(removeList);
        }

        if (reDock) { // redock because we undocked all to close a window
            // Toggles the dock state back after it was switched to undocked in the loop above.
            mainWindow.dockUndockAllWindows();
        }

    }


    /**
     * Checks to see whether an atomic geological object of the same class (ie. BoreholeLog etc)
     * and with the same key data (such as id), is stored in our master list.
     * If so, return it.
     */
    public static AtomicGeologicalObject objectExistsInMasterList(AtomicGeologicalObject trackableAtomicObject) {
        AtomicGeologicalObject atomicGeoObject = null;
        // Needs the master list to be initialised. The first object in list order whose data-store
        // key matches wins, and null is returned when none match.
        for (GeologicalObject ago : geologicalObjectsMasterList) {
            if (ago instanceof AtomicGeologicalObject) {
                if (((AtomicGeologicalObject) ago).dataStoreEquals(trackableAtomicObject)) {
                    atomicGeoObject = (AtomicGeologicalObject) ago;
                    break;
                }
            }
        }
        return atomicGeoObject;
    }


    public static boolean checkForUnsavedModifiedTemplates() {
        if (getTemplates() == null || getTemplates().isEmpty()) {
            return false;
        }
        for (Template t : getTemplates()) {
            if (t.isModified() && !t.isProjectTemplate()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Used on shutdown to get a list of objects that have been modified since last save or check-out.
     */
    public static boolean checkForUnsavedModifiedObjects() {
        if (getGeologicalObjects() == null || getGeologicalObjects().size() < 1) {
            return false;
        }
        boolean uncheckedOutObjects = false;
        // Returns true for any identifiable modified object, checked out or not. Only the ones not
        // checked out are listed for the quit dialog.
        for (GeologicalObject ago : getGeologicalObjects()) {
            if (ago.getGeoObjectIdentifier().isIdentifiable()) {
                if (ago.getGeoObjectModifications().isModified()) {
                    uncheckedOutObjects = true;
                    // Every identifiable object is assumed to be an AtomicGeologicalObject; any
                    // other kind throws ClassCastException here.
                    if (!((AtomicGeologicalObject) ago).getCheckoutInfo().isCheckedOut()) {
                        // The list is created once and never reset in this class, so each call
                        // appends its matches to what earlier calls added.
                        if (modUncheckedOutList == null) {
                            modUncheckedOutList = new ArrayList<AtomicGeologicalObject>();
                        }
                        modUncheckedOutList.add((AtomicGeologicalObject) ago);
                    }
                }
            }
        }
        return uncheckedOutObjects;
    }


    /**
     * Returns the modUncheckedOutList
     */
    public static List<AtomicGeologicalObject> getModUncheckedOutList() {
        return modUncheckedOutList;
    }


    public static void mergeCroplinesInSession(Cropline masterLine, Cropline addition, boolean prepend, boolean reverse) {

        // The addition is removed from the session only after it has been merged into the master
        // line. The master is then recorded as modified and the tree refreshed.
        masterLine.appendPrepend(addition, prepend, reverse);
        removeGeologicalObject(addition);

        // this will take care of the state replacement
        ObjectModifier.firstGeogicalObjectMod(masterLine);

        // refresh the tree
        refreshTreePane();
    }


    // this method can be called on a background thread
    public static BoreholeLog createNewLog(Borehole bh) {
        return createNewLog(bh, true);
    }


    // this method can be called on a background thread
    public static BoreholeLog createNewLog(Borehole bh, boolean promptForLogName) {
        BoreholeLog log = BoreholeManager.createNewLog(bh, promptForLogName);
        if (log != null) {
            // Only a non-null log is added to the tree.
            addToTree(log);
        }
        return log;
    }


    // this method can be called on a background thread
    public static Borehole createNewBorehole(PointXY pt, BoreholeDataset dataset) {
        return BoreholeManager.createNewBorehole(pt, dataset);
    }


    public static MapWindow createMapWindow() {
        MapWindow mapWindow = null;
        String name = "Map " + nextMapCounter();
        // check name value is OK before proceeding
        if (name != null) {
            mapWindow = new MapWindow(name);
        }
        return mapWindow;
    }


    // return the next map counter value (ie. 1 greater than the last)
    private static int nextMapCounter() {
        // Starts at 0, so the first window is "Map 1". Numbers keep rising and are not reused when
        // windows close.
        mapCounter++;
        return mapCounter;
    }

    private static boolean isUKChecked() {
        return ukSettingChecked;
    }

    /**
     * Makes a new map window
     */
    public static void makeNewMapWindow() {
        MapWindow mapWindow = createMapWindow();
        if (mapWindow != null) {
            addMapWindow(mapWindow);
            mapWindow.zoomFullExtent();
        }

    }

    /**
     * Makes a new Log window for displaying a borehole using the given template.
     */
    public static LogWindow makeNewLogWindow(Borehole bh, Template template) {
        LogWindow window = new LogWindow(template);
        if (bh != null) {
            window.setBorehole(bh);
        }
        window.getUniqueId();  // ensure set
        addLogWindow(window);
        return window;
    }


    /**
     * Used to force reload any windows (section or possibly other)that show a reference to this object.
     */
    public static void windowReloadSpecificObject(GeologicalObject oldObject, GeologicalObject newObject) {
        // only section windows have reload's currently
        if (oldObject instanceof CrossSection) {
            // Windows showing the old section are closed before map windows swap the old section
            // for the new one. newObject is cast to CrossSection, so it must be of the same type.
            closeSectionWindow((CrossSection) oldObject);
            // now reload any map views that might be using this section
            for (MapWindow eachMW : getListMapWindows()) {
                eachMW.removeCrossSection((CrossSection) oldObject);
                eachMW.addCrossSection((CrossSection) newObject);
            }

        }
    }


    /**
     * Synchronises the remote source with this local in-memory version.
     * TODO: this could take a while so see if we can run it on a background thread?.
     */
    public static void synchronizeDictionaryWithSource(Dictionary dic) {
        DatabaseHandler.synchronizeDictionaryWithSource(dic);
        updateTree();
    }


    /**
     * Loads a dictionary from an OGMS DB table.
     * TODO: this could take a while so see if we can run it on a background thread?.
     */
    public static Dictionary loadDictionaryFromDatabase() {
        Dictionary dic = null;
        String name = JOptionPane.showInputDialog(getMainWindow(),
                "Enter Dictionary Table Name e.g. BGS.DIC_ROCK_ALL",
                "Load Dictionary",
                JOptionPane.QUESTION_MESSAGE
        );
        // A cancelled dialog returns null, and nothing is loaded or added.
        if (name == null) {
            return null;
        }
        dic = DatabaseHandler.loadDictionaryFromDatabase(name);
        addDictionary(dic);
        return dic;
    }

    public static void addContourMap(ContourMap cm) {
        if (contourMaps == null) {
            contourMaps = new ArrayList<ContourMap>();
        }
        // The list is created on first add, so getContourMaps returns null until then.
        contourMaps.add(cm);
        updateTree();
    }

    public static List<ContourMap> getContourMaps() {
        return contourMaps;
    }

    public static void setGlobalPropertyName(String s) {
        globalPropertyName = s;
    }

    public static boolean isGlobalPropertyNonStandard() {
        // The comparison ignores case, so "geol unit name" also counts as standard. A null
        // property name throws here.
        return !globalPropertyName.equalsIgnoreCase("GEOL UNIT NAME");
    }

    public static String getGlobalPropertyName() {
        return globalPropertyName;
    }

    public static String getCodePropertyValue(String rockCode) {
        // With the default property, or with no strat column, the rock code is returned unchanged.
        if (!isGlobalPropertyNonStandard() || getStratColumn() == null) {
            return rockCode;
        }
        AuxiliaryAttribute propertyValue = getStratColumn().getPropertyValue(rockCode, globalPropertyName);
        // A blank or whitespace-only value falls back to the rock code. Otherwise the value is
        // returned trimmed, e.g. "  Chalk " gives "Chalk".
        if (propertyValue != null && propertyValue.getValue().trim().length() > 0) {
            return propertyValue.getValue().trim();
        } else {
            return rockCode;
        }
    }

    public static void setLocalGridSystemSquares(Map<String, Rectangle2D> squares) {
        localGridSquares = squares;
    }

    public static Map<String, Rectangle2D> getLocalGridSystemSquares() {
        return localGridSquares;
    }

    public static void searchForImages(Point2D.Double mapPos, String fileName) {
        new ImageSearcher().searchForGeoregisteredImagesByLocation(new Coord(mapPos.getX(), mapPos.getY()), fileName, true);
    }

    public static Map<String, String> getLocalGridSheetReference(PointXY queryPoint) {
        return MapUtils.getLocalGridSheetReference(queryPoint, getLocalGridSystemSquares());
    }

    public static void addImageArchiveFolder(AuxiliaryAttribute aa) {
        if (aa == null) return;
        if (imageArchives == null)
            imageArchives = new HashMap<String, AuxiliaryAttribute>();
        // Folders are keyed by name, so re-adding a name replaces the earlier entry.
        imageArchives.put(aa.getName(), aa);
    }

    public static Map<String, AuxiliaryAttribute> getImageArchiveFolders() {
        return imageArchives;
    }

    /**
     * Searches, on a background thread, for images tagged with the given map position.
     */
    public static void searchForImageByMapPosition(Coord coord, MapWindow controllingWindow) {
        // coord and controllingWindow are captured by the thread. This method returns at once and
        // does not wait for the table to be built.
        Thread loaderThread = new Thread() {
            public void run() {
                new ImageSearchThread(coord, controllingWindow).run();
                return;
            }
        };
        loaderThread.start();
    }

    /**
     * Sets the MOS path.
     */
    public static void setMosPath(String path) {
        mosPath = path;
    }

    /**
     * Returns the MOS path.
     */
    public static String getMosPath() {
        return mosPath;
    }

    /**
     * Sets the file location of the postcode data file.
     */
    public static void setPostcodeDataFile(String path) {
        postcodeDataFilePath = path;
    }

    /**
     * Returns the file location of the postcode data file.
     */
    public static String getPostcodeDataFile() {
        return postcodeDataFilePath;
    }


    /**
     * Sets the AGS URL.
     */
    public static void setAgsUrl(String url) {
        agsUrl = url;
    }

    /**
     * Returns the AGS URL.
     */
    public static String getAgsUrl() {
        return agsUrl;
    }

    /**
     * Sets the SWD URL.
     */
    public static void setSwdUrl(String url) {
        swdUrl = url;
    }

    /**
     * Returns the SWD URL.
     */
    public static String getSwdUrl() {
        return swdUrl;
    }

    /**
     * Sets the Scans URL.
     */
    public static void setScansUrl(String url) {
        scansUrl = url;
    }

    /**
     * Returns the Scans URL.
     */
    public static String getScansUrl() {
        return scansUrl;
    }


    /**
     * Sets the places map into our workspace.
     */
    public static void setPlaces(Map<String, Place> p) {
        // The first map passed in is kept as-is. Later calls copy their entries into it, replacing
        // places of the same key. A null map throws once a map is held.
        if (places != null) {
            places.putAll(p);
        } else {
            places = p;
        }
    }

    /**
     * Returns the places map.
     */
    public static Map<String, Place> getPlaces() {
        return places;
    }

    public static void addPlaces(List<Place> placeList) {
        if (placeList == null || placeList.size() == 0) {
            return;
        }
        if (places == null) {
            places = new HashMap<String, Place>();
        }

        for (Place p : placeList) {
            // Places are keyed by name, so a later place with the same name replaces the earlier
            // one.
            places.put(p.getPlacename(), p);
        }

        if (getTreePane() != null) getTreePane().loadObjects();
    }

    public static void addPlace(Place place, boolean permanent) {
        if (place == null) return;
        if (places == null) {
            places = new HashMap<String, Place>();
        }
        places.put(place.getPlacename(), place);

        System.out.println("Adding place permanently");

        if (permanent && getWorkspacePath() != null) {

            File placesFile = new File(getWorkspacePath(), "PLACES.txt");
            System.out.println("Appending to places file " + placesFile.getPath());
            // The line is appended only if PLACES.txt already exists; the file is never created
            // here. Each entry is written as name, x and y separated by tabs.
            if (placesFile.exists()) {
                System.out.println("Places file exists");
                try {
                    FileWriter filew = new FileWriter(placesFile, true);
                    BufferedWriter buffw = new BufferedWriter(filew);

                    buffw.write(place.getPlacename() + "\t" + place.getX() + "\t" + place.getY()
                            + System.getProperty("line.separator"));

                    buffw.flush();
                    filew.flush();

                    buffw.close();
                    filew.close();

                } catch (Exception e) {
                    // A write failure is only printed. The place stays in the in-memory map either
                    // way.
                    e.printStackTrace();
                }
            }
        }

        if (getTreePane() != null) getTreePane().loadObjects();
    }


    /**
     * Sets the name and full path of a file that is mapped to a database table.
     * The file path should always be fully qualified.
     *
     * @param name       the reserved identifier string associated with this database mapping
     * @param fileString contains the name and full path
     */
    public static void addDatabaseMapping(java.lang.String name, java.lang.String fileString) {
        System.out.println("Adding database mapping " + name + " with path " + fileString);
        // A repeated mapping name replaces the file held for it.
        databaseMappingFileMap.put(name, new File(fileString));
    }


    /**
     * Returns the File object for a given database mapping identifier.
     *
     * @param mappingName the name of the mapped database table (ie. the key value)
     */
    public static File getDatabaseMappingSourceFile(String mappingName) {
        return databaseMappingFileMap.get(mappingName);
    }


    /**
     * Returns the parent directory path for a given database mapping identifier.
     *
     * @param mappingName the name of the mapped database table (ie. the key value)
     */
    public static String getDatabaseMappingSourceFilePath(String mappingName) {
        File file = databaseMappingFileMap.get(mappingName);
        // An identifier with no mapping gives a null File, which throws. A path with no parent
        // directory returns null.
        return file.getParent();
    }

    /**
     * Returns the file name (without a 4-character extension) for a given database mapping identifier.
     *
     * @param mappingName the name of the mapped database table (ie. the key value)
     */
    public static String getDatabaseMappingSourceFileName(String mappingName) {
        File file = databaseMappingFileMap.get(mappingName);
        // Drops the last four characters of the file name, e.g. "objects.csv" becomes "objects". A
        // name shorter than four characters throws. An identifier never passed to
        // addDatabaseMapping gives a null File, which throws here.
        return file.getName().substring(0, file.getName().length() - 4);
    }


    public static WorkspaceConfiguration getWorkspaceConfiguration() {
        return workspaceConfiguration;
    }

    // returns the BOGE mapping file names followed by their directory paths
    public static String[] getBOGEFileMappingParameters() {
        // Indices 0-3 hold the four file names and 4-7 their directories, in the same key order,
        // so mappings[i + 4] is the folder of mappings[i]. All four BOGE keys must be mapped
        // before this is called.
        String[] mappings = new String[8];
        mappings[0] = SessionWorkspace.getDatabaseMappingSourceFileName("BOGE_OBJECTSDICTIONARY");
        mappings[1] = SessionWorkspace.getDatabaseMappingSourceFileName("BOGE_NONSTANDARDCOLSDICTIONARY");
        mappings[2] = SessionWorkspace.getDatabaseMappingSourceFileName("BOGE_BOGEMAP");
        mappings[3] = SessionWorkspace.getDatabaseMappingSourceFileName("BOGE_SSDMAP");
        mappings[4] = SessionWorkspace.getDatabaseMappingSourceFilePath("BOGE_OBJECTSDICTIONARY");
        mappings[5] = SessionWorkspace.getDatabaseMappingSourceFilePath("BOGE_NONSTANDARDCOLSDICTIONARY");
        mappings[6] = SessionWorkspace.getDatabaseMappingSourceFilePath("BOGE_BOGEMAP");
        mappings[7] = SessionWorkspace.getDatabaseMappingSourceFilePath("BOGE_SSDMAP");
        return mappings;
    }


    public static void setWorkspaceConfiguration(WorkspaceConfiguration wsc) {
        // A null configuration is accepted and stored.
        System.out.println("setWorkspaceConfiguration(), null? " + (wsc == null));
        SessionWorkspace.workspaceConfiguration = wsc;
    }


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
		FileWriter filew = null;
		try {
			// The coding-scheme file is replaced on every save, not appended to.
			File f = new File(getWorkspacePath() + File.separator + "CODING_SCHEME.godic");
			filew = new FileWriter(f);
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
		} finally {
			if (filew != null) {
				try {
					filew.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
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
			File f = new File(getWorkspacePath() + File.separator + "LEGEND.txt");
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
		return false;
	}

	public static void addResourceToWorkspace(Object uo) {
		String resourceFile = getWorkspacePath() + File.separator + "RESOURCES.txt";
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
		String cachePath = getWorkspacePath() + File.separator + "MAP_TILE_CACHE" + File.separator;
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
		addDefaultShapeGroup();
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


	/**
	 * Convenience method to provide access to the internal ReferenceManager,
	 * creating one if needed.
	 * 
	 * @return A current ReferenceManager.
	 */
	public static ReferenceManager getReferenceManager() {
		// Created lazily, so every caller shares one manager for the life of the session.
		if (referenceManager == null)
			referenceManager = new ReferenceManager();
		return referenceManager;
	}

	public static Collection<BasicReference> getReferences() {
		if (getReferenceManager() == null)
			return null;
		return getReferenceManager().getAllReferences();
	}

	public static void setClipboardObject(Object o) {
		clipboardObject = o;
	}

	public static Object getClipboardObject() {
		return clipboardObject;
	}

	/**
	 * Always returns a new list, which is empty when the master list is null or empty. Only
	 * objects with a non-null metadata ID are included.
	 */
	public static List<MetadataIdentifier> getObjectsWithMetadata() {
		List<MetadataIdentifier> matches = new ArrayList<>();
		if (geologicalObjectsMasterList != null && geologicalObjectsMasterList.size() > 0) {
			for (GeologicalObject go : geologicalObjectsMasterList) {
				if (go.getMetadataID() != null) {
					matches.add(go);
				}
			}
			return matches;
		} else
			return matches;
	}

	/**
	 * Rebuilds every MappedFault-to-FaultStick link from scratch. If there are no mapped faults or
	 * no cross-sections it returns at once, so existing links are left as they are and the tree is
	 * not refreshed.
	 */
	public static void associateFaultTracesWithSticks(boolean autosnap) {
		if (getMappedFaults().size() == 0 || getCrossSections().size() == 0) return;

		boolean associationsMade = false;

		/**
		 * 1. First reset any associations stored on the mapped faults.
		 */
		for (MappedFault mf : getMappedFaults()) {
			// All links are cleared first so that a stick that no longer lies on its old trace
			// does not keep a stale association. Each stick found in the pass below is then linked
			// to at most one fault.
			if (mf.hasAssociatedFaultSticks()) {
				mf.clearAssociatedFaultSticks();
			}
		}

		/**
		 * 2. Now go through x-sections and associate FaultSticks with the
		 * MappedFaults they are snapped to
		 */
		for (CrossSection cs : getCrossSections()) {
			if (cs.hasFaultStickLines()) {
				for (FaultStick fs : cs.getFaultStickLines()) {
					// With autosnap true, every stick in every section is tested whether or not it
					// is marked as snapped. With autosnap false, unsnapped sticks end up with no
					// association after the reset.
					if (fs.isSnappedToMappedFault() || autosnap) {
						boolean matchFound = false;
						/**
						 * Only want to check the snapped XY point of the
						 * top-most vertex. If we've got to this line successive
						 * intermediate vertices will simply inherit the
						 * association.
						 */
						WZVertex wzv = fs.getTopVertex();
						// A stick with no top vertex is skipped and stays unassociated.
						if (wzv != null) {
							// Convert the top vertex W value to metric SW
							// distance-coded coordinate
							// and then derive map line coordinate:
							PointXY ftTopVertexPosition = CoordinateConverter.convertMToMaplineXYCoords(wzv.getW(), CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine()));

							// We just need to check if the top vertex position
							// lies along any MappedFault, since by definition
							// MappedFaults can't overlap, so only one match can
							// ever be possible:
							for (MappedFault mf : getMappedFaults()) {
								// Check all the segments of the line:
								for (int i = 1; i < mf.getCoordinates().size(); i++) {
									// Segment i runs from coordinate i-1 to coordinate i. A fault
									// with fewer than two coordinates has no segments and can
									// never match.
									PointXY p1 = mf.getCoordinates().get(i - 1);
									PointXY p2 = mf.getCoordinates().get(i);
									// With a tolerance of 0.01:
									if (PointLineUtils.isPointOnLine(p1, p2, ftTopVertexPosition, 0.01)) {
										mf.associateFaultStick(fs);
										/**
										 * Also update the parent mapped fault
										 * on the fault stick itself, just in
										 * case translation/rotation changed the
										 * map coordinates and therefore the
										 * snapped coords.
										 */
										fs.setParentFault(mf);
										// The first fault found to contain the point wins. The
										// break leaves the segment loop, and the check below then
										// leaves the fault loop.
										matchFound = true;
										associationsMade = true;
										break;
									}
								}
								if (matchFound == true) {
									break;
								}
							}
						}
					}
				}
			}
		}

		// The tree is refreshed whether or not any association was made.
		SessionWorkspace.updateTree();
	}

	/**
	 * Adds the supplied FaultStick to the supplied MappedFault in the UI tree.
	 * 
	 * @param fs
	 *            FaultStick to add to tree.
	 * @param parentFault
	 *            MappedFault to add FaultStick to in tree.
	 */
	public static void addToTree(FaultStick fs, MappedFault parentFault) {
		getTreePane().addToTree(fs, parentFault);
	}

	/**
	 * Adds an accession to the session.
	 */
	public static void addAccession(BGSAccession a) {
		// A null accession is ignored. The list is created on the first add, so getAccessions
		// returns null until then.
		if (a != null) {
			if (accessions == null)
				accessions = new ArrayList<BGSAccession>();
			accessions.add(a);
		}
	}

	/** Returns the list of accessions in the session */
	public static List<BGSAccession> getAccessions() {
		return accessions;
	}

	/**
	 * Adds a TrackStyle to the session.
	 */
	public static void addTrackStyle(TrackStyle t) {
		// A null style is ignored. The tree is refreshed only when a style is actually added, and
		// getTrackStyles returns null until the first add.
		if (t != null) {
			if (trackStyles == null)
				trackStyles = new ArrayList<TrackStyle>();
			trackStyles.add(t);
			updateTree();
		}
	}

	/**
	 * Adds the supplied Template to the current session.
	 * 
	 * @param t
	 */
	public static void addTemplate(Template t) {
		if (t != null) {
			getTemplateManager().addTemplate(t);
			addToTree(t);
		}
	}

	public static List<Template> getTemplates() {
		return getTemplateManager().getTemplates();
	}

	public static List<TrackStyle> getTrackStyles() {
		return trackStyles;
	}

	/**
	 * Removes a metadata record from the profile metadata library. This also
	 * removes any child metadata entries too, since entries are useless without
	 * a record to group them and to provide attribution.
	 * 
	 * @param mr
	 *            The MetadataRecord to remove
	 */
	public static void removeMetadataRecord(MetadataRecord mr) {
		// The entries are copied into a separate list before removal, so removing entries that
		// changes the record's own entry list does not disturb this loop. Entries go first, then
		// the record is removed from the library and then from the tree.
		if (mr.hasEntries()) {
			List<MetadataEntry> tmp = new ArrayList<MetadataEntry>();
			tmp.addAll(mr.getEntries());
			for (MetadataEntry me : tmp) {
				removeMetadataEntry(me);
			}
		}
		getMetadataLibrary().removeRecord(mr);
		SessionWorkspace.getTreePane().removeFromTree(mr);
	}

	public static void removeMetadataEntry(MetadataEntry me) {
		SessionWorkspace.getMetadataLibrary().removeEntry(me);
		SessionWorkspace.getTreePane().removeFromTree(me);
	}

	public static boolean isSwdConnectionOpen() {
		return swdConnectionOpen;
	}

	public static void setSwdConnectionOpen(boolean swdConnectionOpen) {
		SessionWorkspace.swdConnectionOpen = swdConnectionOpen;
	}

	/**
	 * Only the tree is changed. The stick's parent fault is left as it was.
	 */
	public static void dissociateFaultStick(FaultStick fs, MappedFault parent) {
		System.out.println("Dissociating fault stick from parent in session");
		// Can't assume it should be associated with another so don't change
		// parent(?)
		removeFromTree(fs, parent);
	}

	public static void removeFromTree(FaultStick fs, MappedFault parent) {
		getTreePane().removeFromTree(fs, parent);
	}

	public static void removeFromTree(FaultStick fs, CrossSection cs) {
		getTreePane().removeFromTree(fs, cs);
	}

	public static void addToTree(FaultStick fs, CrossSection cs) {
		getTreePane().addToTree(fs, cs);
	}

	public static void showMetadataLayer(boolean b) {
		metadataVisible = b;
	}

	public static boolean isMetadataLayerVisible() {
		return metadataVisible;
	}

	public static void displayDataAccessScreen() {
		new DataImportDialog(getMainWindow());
	}

	public static boolean isBoundaryReplaced() {
		return boundaryReplaced;
	}

	public static void setBoundaryReplaced(boolean b) {
		boundaryReplaced = b;
	}

	public static void generateBoreholeUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getBoreholes(), fieldName, overwrite);
	}

	/**
	 * Correlation lines from all sections are gathered into one collection so that UIDs are
	 * assigned in a single call. This returns early when there are no sections.
	 */
	public static void generateCorrelationLineUUIDs(String fieldName, boolean overwrite) {
		if (getCrossSections() == null || getCrossSections().size() == 0)
			return;
		Collection<CorrelationLine> allLines = new ArrayList<CorrelationLine>();
		for (CrossSection cs : getCrossSections()) {
			if (cs.hasCorrelationLines())
				allLines.addAll(cs.getCorrelationLines());
		}
		UIDUtils.assignUIDs(allLines, fieldName, overwrite);
	}

	public static void generateCroplineUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getCroplines(), fieldName, overwrite);
	}

	public static void generateCrossSectionUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getCrossSections(), fieldName, overwrite);
	}

	public static void generateFaultTraceUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getMappedFaults(), fieldName, overwrite);
	}

	/**
	 * Gathers fault sticks from all sections into one collection, as for correlation lines above.
	 */
	public static void generateFaultStickUUIDs(String fieldName, boolean overwrite) {
		if (getCrossSections() == null || getCrossSections().size() == 0)
			return;
		Collection<FaultStick> allLines = new ArrayList<FaultStick>();
		for (CrossSection cs : getCrossSections()) {
			if (cs.hasFaultStickLines())
				allLines.addAll(cs.getFaultStickLines());
		}
		UIDUtils.assignUIDs(allLines, fieldName, overwrite);
	}

	public static GraphicsSettingsManager getGraphicsSettings() {
		// Created lazily on first request and shared from then on.
		if (gsm == null)
			gsm = new GraphicsSettingsManager();
		return gsm;
	}

	public static List<PageSize> getPagesSizes() {
		return LayoutConfig.getPageSizes();
	}

	/**
	 * Modal dialog to choose a Phase from the phases defined in the current profile's Geotechnical
	 * Site Investigation Model.
	 * 
	 * @return A User-chosen phase.
	 */
	public static Phase choosePhase() {
		Set<Phase> phases = CSMManager.getSite().getPhases();
		Phase[] availablePhases = new Phase[phases.size()];
		int i = 0;
		for (Phase p : phases) {
			availablePhases[i] = p;
			i++;
		}
		// Phases are offered in the set's iteration order, with nothing preselected. The result is
		// null if the user cancels.
		Phase selected = (Phase) JOptionPane.showInputDialog(mainWindow, "Select Phase", "Select Phase", JOptionPane.QUESTION_MESSAGE, null, availablePhases, null);
		return selected;
	}

	/**
	 * Modal dialog to choose a specialist code which has been stored in the SpecialistCodeBroker.
	 * 
	 * @return A User-chosen specialist code.
	 */
	public static String chooseSpecialistCode() {
		String[] availableCodes = new String[SpecialistCodeBroker.getCodes().size()];
		int i = 0;
		for (String t : SpecialistCodeBroker.getCodes()) {
			availableCodes[i] = t;
			i++;
		}
		return (String) JOptionPane.showInputDialog(mainWindow, "Select Code", "Select Code", JOptionPane.QUESTION_MESSAGE, null, availableCodes, null);
	}

	/**
	 * Modal dialog to choose a Template from the templates in the current session.
	 * 
	 * @return A User-chosen template.
	 */
	public static Template chooseTemplate() {
		Template[] availableTemplates = new Template[getTemplates().size()];
		int i = 0;
		for (Template t : getTemplates()) {
			availableTemplates[i] = t;
			i++;
		}
		// The default template is preselected. The result is null if the user cancels.
		Template selectedTemplate = (Template) JOptionPane.showInputDialog(mainWindow, "Select Template", "Select Template",
						JOptionPane.QUESTION_MESSAGE, null, availableTemplates, getDefaultTemplate());
		return selectedTemplate;
	}

	/**
	 * Modal dialog to choose a Model from the models in the current session.
	 * 
	 * @return A User-chosen model.
	 */
	public static LayerModel chooseLayerModel() {
		List<LayerModel> models = getLayerModels();
		LayerModel[] availableModels = new LayerModel[models.size()];
		int i = 0;
		for (LayerModel m : models) {
			availableModels[i] = m;
			i++;
		}
		return (LayerModel) JOptionPane.showInputDialog(mainWindow, "Select Model", "Select Model",
						JOptionPane.QUESTION_MESSAGE, null, availableModels, null);
	}

	/**
	 * Modal dialog to choose an AGS BoreholeDataset from the current session.
	 * 
	 * @return A User-chosen folder; null if none found.
	 */
	public static BoreholeDataset chooseBoreholeFolder() {
		ArrayList<BoreholeDataset> dataFolders = getBoreholeDatasets();
		// Returns null without showing a dialog when there are no datasets. Otherwise the first
		// folder is preselected.
		if (dataFolders == null || dataFolders.isEmpty()) {
			return null;
		}
		BoreholeDataset[] availableFolders = new BoreholeDataset[dataFolders.size()];
		int i = 0;
		for (BoreholeDataset t : dataFolders) {
			availableFolders[i] = t;
			i++;
		}
		return (BoreholeDataset) JOptionPane.showInputDialog(mainWindow, "Select Folder", "Select Folder",
						JOptionPane.QUESTION_MESSAGE, null, availableFolders, availableFolders[0]);
	}

	public static List<RendererDefinition> getRendererDefinitions() {
		return LayoutConfig.getRendererDefinitions();
	}

	public static List<String> getPreviouslyLoadedProjects() {
		return previouslyLoadedProjects;
	}

	/**
	 * Null is ignored and duplicates are kept. Clearing sets the list back to null, so the getter
	 * then returns null rather than an empty list.
	 */
	public static void addPreviouslyLoadedProject(String s) {
		if (s == null) return;
		if (previouslyLoadedProjects == null) {
			previouslyLoadedProjects = new ArrayList<String>();
		}
		previouslyLoadedProjects.add(s);
	}

	public static void clearPreviouslyLoadedProjects() {
		previouslyLoadedProjects = null;
	}

	public static void dropFiles(List<File> files) {
		if (files == null || files.size() == 0)
			return;
		for (File f : files) {
			if (f.exists()) {
				// Extensions are matched case-insensitively against the lower-cased name. Files
				// that do not exist are skipped without any message.
				final String nameLower = f.getName().toLowerCase();
				if (nameLower.endsWith(".gop")) {
					loadProject(f.getPath());
				} else if (nameLower.endsWith("jpg") || nameLower.endsWith("jpeg") || nameLower.endsWith("png")) {
					setCurrentDirectory(f);
					String fName = f.getName().toLowerCase();
					// Generically named images get a random numeric prefix:
					if (fName.startsWith("download.") || fName.startsWith("image.") || fName.startsWith("images.")) {
						// The prefix is a whole number from 0 to 999, so "image.png" might become
						// "437_image.png". The file is renamed on disk, not just in the session.
						String newFileName = new StringBuilder(String.valueOf((int) (Math.random() * 1000))).append("_").append(f.getName()).toString();
						File newFile = new File(f.getParent(), newFileName);
						try {
							Files.move(f.toPath(), newFile.toPath());
							f = newFile;
						} catch (IOException e) {
							// If the move fails, for example because the target name exists, the
							// original file and name are used.
							e.printStackTrace();
						}
					}
					addImage(new GeoregisteredImage(f.getPath()));
				} else if (nameLower.endsWith("las")) {
					new LASFileLoader(getProgressWidget(), f.getPath());
				} else if (nameLower.endsWith("xlsx")) {
					if (!isProfessionalEdition()) {
						promptProfessionalOnly("");
						// This return ends the whole drop, so any files after this spreadsheet in
						// the list are not processed.
						return;
					}

					// See if an existing dataset already exists for the source file that is to be loaded:
					BoreholeDataset existingMatch = null;
					ArrayList<BoreholeDataset> existingDatasets = getBoreholeDatasets();
					if (existingDatasets != null && existingDatasets.size() > 0) {
						for (BoreholeDataset bds : existingDatasets) {
							// Datasets are matched on their SOURCE_FILE attribute against the full
							// path, ignoring case. The first match found is used.
							String existingSourceFile = bds.getAuxiliaryAttributes().getAttributeValue("SOURCE_FILE");
							if (existingSourceFile.equalsIgnoreCase(f.getPath())) {
								existingMatch = bds;
								break;
							}
						}
					}
					
					// See if the user wants to create a new or update an existing dataset
					BoreholeDataset bds = null;
					if (existingMatch != null) {
						StringBuilder sb = new StringBuilder();
						sb.append("The following dataset in the project is already").append("\n");
						sb.append("based on the file you are importing.\n\n");
						sb.append(existingMatch.getName()).append("\n\n");
						sb.append("Would you like to update the existing dataset,").append("\n");
						sb.append("rather than creating a new one?\n\n");
						sb.append("Click YES to update, click NO to create a new dataset.");
						
						final int answer = JOptionPane.showConfirmDialog(null, sb.toString(), "Update Existing Dataset?", JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.YES_OPTION) {
							bds = existingMatch;
						}
					}
					
					// bds stays null if there was no match, or if the user answered NO or closed
					// the prompt. The prompt presents that case as creating a new dataset.
					XLSXLoader.processSpreadhseet(bds, f);
				} else if (nameLower.endsWith("ags")) { // Load AGS file as
														// a BoreholeDataset.
					setCurrentDirectory(f);
					BoreholeDataset bds = TableImporter.loadAGS(f.getPath());
					if (bds == null) {
						JOptionPane.showMessageDialog(getMainWindow(), "Could not load AGS file.", "AGS Loading Failed", JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(getMainWindow(), "Loaded AGS file successfully.", "AGS Loaded", JOptionPane.PLAIN_MESSAGE);
					}
					if (bds != null) {
						addBoreholeDataset(bds);
					}
				} else if (nameLower.endsWith("shp")) {
					setCurrentDirectory(f);
					loadShapefile(f);
				} else if (nameLower.endsWith("bgrid")) {
					setCurrentDirectory(f);
					Grid2DDataObject grid = new Grid2DDataObject(f.getPath());
					// Want to strip off .bgrid extension from filename:
					String fName = new File(f.getPath()).getName();
					int pos = fName.lastIndexOf(".");
					// Keeps everything before the last dot, so "survey.bgrid" becomes "survey".
					String gridName = fName.substring(0, pos);
					grid.setName(gridName);
					addGridDataObject(grid);
				} else {
					JOptionPane.showMessageDialog(getMainWindow(), "Drag and drop not supported for this file type", "File Not Supported", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	public static void loadShapefile(File shapeFile) {
		loadShapefile(shapeFile, null);
	}

	/**
	 * Registers a loaded shape layer with the session's shape layers. The caller adds it to the tree.
	 */
	public static void addMapShapeLayer(MapShapeLayer msl) {
		ShapeLayerManager.getAllLayers().add(msl);
	}

	/**
	 * Loading runs on a separate thread that starts the progress animation. Each branch below that
	 * adds a layer or offers the line/polygon choice stops the animation itself.
	 */
	public static void loadShapefile(File shapeFile, final String customName) {
		Thread loaderThread = new Thread() {
			public void run() {
				getProgressWidget().setIndeterminate(true);
				final Shapefile shp = new Shapefile(shapeFile.getPath());
				// Point shapefiles are loaded by a dedicated loader.
				if (shp.getShapeType() == Shapefile.SHAPE_TYPE_POINT) {
					PointLoader loader = new PointLoader(shapeFile, shp);
					MapShapeLayer msl = loader.toMapShapeLayer();

					if (customName != null) msl.setName(customName);
					addMapShapeLayer(msl);
					SessionWorkspace.addToTree(msl);
					getProgressWidget().setIndeterminate(false);
					return;
				} else {
					final String name = new File(shapeFile.getName()).getName();
					CRSDialog crsDialog = new CRSDialog((JPanel) null, name, true, true);
					// If the dialog ends without a selection, nothing is loaded.
					if (crsDialog.selectionMade()) {
						final ShapefileLoader loader = new ShapefileLoader(shapeFile.getPath(), crsDialog.getSourceCrsData().setXaxisFirst(false), crsDialog
										.doReprojection(), crsDialog.getTargetCrsData().setXaxisFirst(false));

						/**
						 * Lines and polygons can be loaded either as
						 * cross-sections or as a map shape layer.
						 */
						if (shp.getShapeType() == Shapefile.SHAPE_TYPE_LINE || shp.getShapeType() == Shapefile.SHAPE_TYPE_POLYGON) {
							final ShapefileLineLoadChoiceDialog dlg = new ShapefileLineLoadChoiceDialog(shapeFile.getPath(), loader);
							// The animation is stopped once the line/polygon choice dialog has
							// returned, before either branch below runs.
							getProgressWidget().setIndeterminate(false);
							if (dlg.getResult() == ShapefileLineLoadChoiceDialog.USER_CHOSE_XSECTION) {
								List<CrossSection> xsections = loader.toCrossSectionsList(null);
								// A null list means the conversion failed. It is only logged to
								// the console, and no cross-sections are added.
								if (xsections == null) {
									// An error must have occured trying to
									// convert shapefile to cross-sections - log
									// to console:
									System.out.println( Tools.getString("context.SessionWorkspace.21") + shapeFile.getPath());
								} else {
									for (CrossSection xs : xsections) {
										addGeologicalObject(xs);
									}
								}
							} else if (dlg.getResult() == ShapefileLineLoadChoiceDialog.USER_CHOSE_MSHP) {
								MapShapeLayer mshps = loader.toMapShapeLayer();
					
								if (customName != null) mshps.setName(customName);
								addMapShapeLayer(mshps);
								SessionWorkspace.addToTree(mshps);
							}
						} else {
												
							MapShapeLayer msl = loader.toMapShapeLayer();
							if (customName != null) {
								msl.setName(customName);
							} else {
								// Without a custom name the layer takes the file name minus its
								// extension, so "roads.shp" becomes "roads".
								msl.setName(name.substring(0, name.lastIndexOf(".")));
							}
							msl.setLineWidth(1);

							getProgressWidget().setIndeterminate(false);
							addMapShapeLayer(msl);
							SessionWorkspace.addToTree(msl);
						}
					}
				}
			}
		};
		loaderThread.start();
	}

	public static void setActiveInterpolator(Interpolator interpolator) {
		SessionWorkspace.activeInterpolator = interpolator;
	}

	public static Interpolator getActiveInterpolator() {
		return activeInterpolator;
	}

	/**
	 * Saves the tab to display when the import data dialog is opened next.
	 */
	public static void setLastActiveDataImportTabIndex(int i) {
		lastActiveDataImportTabIndex = i;
	}

	/**
	 * Returns the tab to display when the import data dialog is opened next.
	 */
	public static int getLastActiveDataImportTabIndex() {
		return lastActiveDataImportTabIndex;
	}

	/**
	 * Sets the given polygon shape, which may be null, to act as the boundary of the project's
	 * calculation area.
	 * 
	 * @param cs
	 */
	public static void setCalculationBoundaryShape(MapShapePolygon cs) {
		// Passing null clears the calculation boundary.
		SessionWorkspace.calculationBoundary = cs;
	}

	public static MapShapePolygon getCalculationBoundaryShape() {
		return calculationBoundary;
	}

	public static void addToTree(GridPropertyCategory gpc, GridPropertyDefinition gpd) {
		if (gpc != null && gpd != null) getTreePane().addToTree(gpc, gpd);
	}

	public static void addToTree(GridPropertyDefinition gpd) {
		if (gpd != null) getTreePane().addToTree(gpd);
	}

	public static void addToTree(GridDataObject gdo) {
		if (gdo != null) getTreePane().addToTree(gdo);
	}

	public static void removeFromTree(GridPropertyCategory gpc) {
		if (gpc != null) getTreePane().removeFromTree(gpc);
	}

	public static void removeFromTree(MapShape ms) {
		if (ms != null) getTreePane().removeFromTree(ms);
	}

	public static void removeFromTree(GenericImage o) {
		if (o != null) getTreePane().removeFromTree(o);
	}

	public static void addToTree(Unconformity uc) {
		if (uc != null) getTreePane().addToTree(uc);
	}

	public static void addToTree(MapShapeLayer msl) {
		if (msl != null) getTreePane().addToTree(msl);
	}

	public static void addToTree(MapPointLayer msl) {
		if (msl != null) getTreePane().addToTree(msl);
	}

	public static void addToTree(OBJObject obj) {
		if (obj != null) getTreePane().addToTree(obj);
	}

	public static void removeFromTree(Unconformity uc) {
		if (uc != null) getTreePane().removeFromTree(uc);
	}

	public static void removeFromTree(BoreholeDataset bds) {
		if (bds != null) getTreePane().removeFromTree(bds);
	}

	public static void addUnconformity(Unconformity uc) {
		if (unconformities == null) {
			unconformities = new ArrayList<Unconformity>();
		}
		// Null is not filtered out of the list here. The tree call below ignores null.
		unconformities.add(uc);
		// Add object to tree:
		SessionWorkspace.addToTree(uc);
	}

	/**
	 * Adds a user-created Phase to the current CSM.
	 * 
	 * @param p
	 */
	public static void addPhase(Phase p) {
		// The phase is added to the site, then to the tree, and then the main window's phase combo
		// is rebuilt from the site's full phase set.
		final SiteAssessment s = CSMManager.getSite();
		s.addPhase(p);
		addToTree(p);
		getMainWindow().updatePhaseCombo(s.getPhases());
	}

	public static boolean hasUnconformities() {
		if (unconformities != null && unconformities.size() > 0) return true;
		return false;
	}

	public static List<Unconformity> getUnconformities() {
		return unconformities;
	}

	/**
	 * Every cross-section is matched against the full list of unconformities. It returns when the
	 * list has never been created, but an empty list is still passed through.
	 */
	public static void associateDiscontinuitiesWithGeometries() {
		if (getUnconformities() == null) return;
		final List<CrossSection> sections = getCrossSections();
		if (sections == null || sections.size() == 0) return;
		for (CrossSection cs : sections) {
			CrossSectionUtils.associateUnconformities(cs, getUnconformities());
		}
	}

	/**
	 * Deletes the given unconformity from the session and removes it from the tree,
	 * optionally discarding references to it held by cross-sections.
	 * 
	 * @param uc
	 */
	public static void deleteUnconformity(Unconformity uc) {
		// This does nothing for a null argument, or when the session holds no unconformities.
		if (uc == null || !hasUnconformities()) return;

		// The prompt only appears when cross-sections exist. Answering NO removes the unconformity
		// from the session but leaves any references to it held by cross-sections.
		if (hasCrossSections()) { // Unconformities can be associated with
									// cross-sections, so have to take care to
									// remove links before deleting
									// Unconformity. Otherwise we might end up
									// with stale reference that is never
									// removed.
			int answer = JOptionPane.showConfirmDialog(null, "Also delete all references to this unconformity\nin other objects such as cross-sections?",
							"Delete All References?", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				for (CrossSection cs : getCrossSections()) {
					CrossSectionUtils.discardUnconformityReferences(cs, uc);
				}
			}
		}
		unconformities.remove(uc);
		// Remove from the tree:
		SessionWorkspace.removeFromTree(uc);
	}

	public static boolean hasCrossSections() {
		if (getCrossSections() != null && getCrossSections().size() > 0) return true;
		return false;
	}


	// ===========================================================================

		/**
	 * Rename unconformity.
	 * 
	 * @param uo the unconformity to rename
	 * @param s the new name, ignored if blank
	 */
	public static void renameUnconformity(Unconformity uo, String s){
		// Null or whitespace-only names leave the current name unchanged.
		if (uo != null && s != null && s.trim().length()>0){
			uo.setName(s);			
		}
	}
	
	/**
	 * Sets the label field for boreholes.
	 * 
	 * @param s the new borehole label field
	 */
	public static void setBoreholeLabelField(String s){
		SessionWorkspace.boreholeLabelField = s;
	}
	
	// ===========================================================================

	/**
	 * Gets the borehole label field.
	 * 
	 * @return the borehole label field
	 */
	public static String getBoreholeLabelField(){
		return SessionWorkspace.boreholeLabelField;
	}
	
	// ===========================================================================
	/**
	 * Removes a borehole dataset, associated boreholes and map window layers.
	 * 
	 * @param bds the dataset to remove
	 */
	public static void removeBoreholeDataset(BoreholeDataset bds){
		// first pull up any associated bore holes
		
		removeGeologicalObjects(new ArrayList<>(bds.getBoreholes()));		
		SessionWorkspace.boreholeDatasets.remove(bds);
		removeFromTree(bds);		
		for (MapWindow mw : listMapWindows){
			// The dataset's layer is removed from every open map window, not only the one showing
			// it.
			mw.getMapWindowConfiguration().removeLayer(mw.getMapWindowConfiguration().getLayer(bds));
		}
	}
 
	
	// ===========================================================================

	/**
	 * Checks if is there any mesh objects in the session.
	 * 
	 * @return true, if there are meshes
	 */
	public static boolean hasMeshes(){
		if (getLoadedMeshes()!=null && getLoadedMeshes().size()>0){
			return true;
		}
		else return false;	
	}
	
	/**
	 * Checks if is there any grid objects in the session.
	 * 
	 * @return true, if there are grids
	 */
	public static boolean hasGrids(){
		if (getLoadedGrids()!=null && getLoadedGrids().size()>0){
			return true;
		}
		else return false;	
	}

	// ===========================================================================

	/**
	 * Runs a prognosis on all sessions layers for the selected borehole(s)
	 * stack the data. Uses current layers and model cap.
	 * 
	 * @param bh
	 */
	public static void doBoreholePrognosis(Borehole bh){
		List<Borehole> boreholes = new ArrayList<Borehole>();
		boreholes.add(bh);
		doBoreholePrognosis(boreholes);
	}

	/**
	 * Do borehole prognosis.
	 * 
	 * @param boreholes the boreholes
	 */
	public static void doBoreholePrognosis(List<Borehole> boreholes){		
		Map<String, QueryableLayer> layers = new HashMap<String, QueryableLayer>();		
		if (hasMeshes()){
			for (TriangleMesh mesh : getLoadedMeshes()){
				// The " [TIN]" and " [GRID]" suffixes keep a mesh and a grid with the same name
				// apart. Two objects of the same kind and name share one key, and the later one
				// replaces the earlier.
				String name = mesh.getName() + " [TIN]";
				layers.put(name, mesh);
			}
		}
		if (hasGrids()){
			// Only 2D grids are offered as sampling layers.
			for (GridDataObject gdo : getLoadedGrids()){
				if (gdo instanceof Grid2DDataObject){
					String name = gdo.getName() + " [GRID]";
					layers.put(name, (Grid2DDataObject)gdo);
				}
			}
		}
		
		// The map is never null here; this branch fires when no meshes or 2D grids are loaded.
		if (layers==null || layers.size()<1){
			JOptionPane.showMessageDialog(getMainWindow(), "There are no valid layers (e.g. Grids, TIN's) to sample within the session.", "No Layers",
					JOptionPane.ERROR_MESSAGE);			
			return;
		}
			
		
		List<String> layerNames = new ArrayList<String>();
		layerNames.addAll(layers.keySet());
		CascadingListFilterDialog d = new CascadingListFilterDialog(layerNames, "Select Layers To Sample" , true);
		// A cancelled dialog skips the prognosis, but the tree is still refreshed below.
		if (d.isApplied()){
			List<String> selection = d.getCascadingPreferences();
			if (selection==null || selection.isEmpty()){
				return;
			}
			List<QueryableLayer> selectedLayers = new ArrayList<QueryableLayer>();
			for (String s : selection){				
				QueryableLayer ql = layers.get(s);
				selectedLayers.add(ql);		
			}		
			String layerAttributeName = "LITHOLOGY";
			// Cancelling returns null and keeps "LITHOLOGY"; an empty answer is used as given.
			String name = JOptionPane.showInputDialog(getMainWindow(), "Name of sampled attribute, e.g. LITHOLOGY", "Attribute Name", JOptionPane.QUESTION_MESSAGE);
			if (name!=null){
				layerAttributeName = name;
			}
			final String layerAttributeNameFinal = layerAttributeName;
			
			// Every loaded grid is offered here, not only 2D ones, with the default template
			// preselected. Cancelling gives null, which is passed on as the groundwater layer.
			QueryableLayer gwLayer = getLoadedGrids() == null ? null : (QueryableLayer) JOptionPane.showInputDialog(mainWindow,
							"Select Layer", "Superimpose Groundwater Layer?",JOptionPane.QUESTION_MESSAGE, null,
							getLoadedGrids().toArray(), getDefaultTemplate());

			QueryEngine.generateBoreholePrognosis(layerAttributeNameFinal, boreholes, selectedLayers, getModelCap(), gwLayer);
		}
		
		updateTree();		
	}

	// ===========================================================================
	
	/**
	 * Load ags.
	 * 
	 * @param fileName the file name
	 * @param AGSColsDic the AGS columns dictionary
	 * @param showConfirmation whether to confirm a completed import
	 * 
	 * @return true if the import failed, false otherwise
	 */
	@SuppressWarnings({ "unused", "resource" })
	public static boolean loadAGS(String fileName, Dictionary AGSColsDic, boolean showConfirmation) {			
		
		// Files over 20,000,000 bytes (about 20 MB) only trigger a warning; the load still goes
		// ahead.
		if (new File(fileName).length() > 20000000 ){						
			JOptionPane.showMessageDialog(getMainWindow(), "The selected AGS file is large. If you experience\n" +
					"problems with loading it, try splitting the file\n" +
					"down into separate location records or test types.",
					"Large File",
					JOptionPane.WARNING_MESSAGE);
		}
		
		Map<String, Dictionary> AGSMappingDics  = AGSUtilities.getAllAGSNonStandardMappingDictionaries();
		
		// add non-standard ags dictionaries to the session
		for (String dictionaryName : AGSMappingDics.keySet()){
			SessionWorkspace.addProgrammaticDictionary(AGSMappingDics.get(dictionaryName));
		}

		ArrayList<String> filteredSelection = null;
		Map<String, AGSGroup> fullGroupAsMap = new HashMap<String, AGSGroup>();
		Set<AGSGroup> filteringAGSSet = null;
		Set<AGSGroup> fullAGSGroupSet = AGSFileLoader.getUniqueAGSGroups(fileName).getAgsGroupSet();

		if (fullAGSGroupSet != null) {
			
			// prompt for AGS filtering.
			for (AGSGroup group : fullAGSGroupSet){
				// Keyed by display string so the strings returned by the filter dialog map back to
				// groups. Groups sharing a display string collapse to the last one put.
				fullGroupAsMap.put(group.displayEntryString(), group);
			}
			int answer = JOptionPane.showConfirmDialog(getMainWindow(), "Do you wish to apply a filter based on AGS Groups found in the file?\n", "Filter by AGS Group(s)?", JOptionPane.YES_NO_OPTION);
			
			// prompt for cascading filter
			if (answer == JOptionPane.YES_OPTION){
				CascadingListFilterDialog d = new CascadingListFilterDialog(fullAGSGroupSet, "Select AGS Group(s) to load", true);
				if (d.isApplied()){
					filteredSelection = d.getCascadingPreferences();
					if (filteredSelection != null && !filteredSelection.isEmpty()){
						// compute filtering sub-set of AGS Groups
						filteringAGSSet = new HashSet<AGSGroup>();
						for (String filteringAGSGroupStr : filteredSelection){
							filteringAGSSet.add(fullGroupAsMap.get(filteringAGSGroupStr));
						} 
					}
				}
			}
			// A null filter means the whole file is loaded. It stays null if the group list was
			// null, the user declined filtering, cancelled the dialog or selected nothing.
			if (filteringAGSSet != null){
				// make sure that parent entries included too:
				filteringAGSSet = AGSUtilities.addParentGroupsForAGSGroupList(filteringAGSSet, fullAGSGroupSet);							
			}
		}

		ExternalProject project = AGSFileLoader.loadBoreholesFromAGSFile(fileName, AGSColsDic, filteringAGSSet);

		// The loader reports failure through the project comments: any comment containing ">>>>"
		// counts as a failed import. The return value is inverted, so true means the import
		// failed.
		if (project.getComments() != null && project.getComments().contains(">>>>")){
			JOptionPane.showMessageDialog(getMainWindow(), "Import Failed. " + project.getComments(), "AGS File Loader", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}

		// check to see if project already exists and if so, stack in extra
		// boreholes, otherwise add new project to project manager
		ExternalProject existingProject = ProjectManager.findProjectByName(project.getName());
				
		if (existingProject == null) {
			ProjectManager.addProject(project);
			addBoreholeDataset((BoreholeDataset) project.getBoreholeCollection());
		} 
		
		else {			
			BoreholeDataset existingDataset = findBoreholeDatasetByName(project.getName());
			if (existingDataset != null){
				for (Borehole b : ((BoreholeDataset) project.getBoreholeCollection()).getBoreholes()){
					// Boreholes are appended as they come; no duplicate check is made here.
					existingDataset.add(b);
				}				
			}
			else {
				addBoreholeDataset((BoreholeDataset) project.getBoreholeCollection());				
			}
		}
			
		// now load in dictionary(ies):
		Map<String, AGSFieldsExtendedDictionary> dicMap = project.getDictionaryReferences();
		// Dictionaries are added on both the new-project and the merged-project paths.
		if (dicMap != null && dicMap.values().size()>0) { 
			for (Dictionary d : dicMap.values()){
				SessionWorkspace.addDictionary(d);
			}
		}

		if (showConfirmation){
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"AGS File Loaded", "Import Complete", JOptionPane.INFORMATION_MESSAGE);
		}
		
		return false;
	}

	// ===========================================================================
	
	private static BoreholeDataset findBoreholeDatasetByName(String name){
		if (name != null && boreholeDatasets != null){
			for(BoreholeDataset bds : boreholeDatasets){
				// The name match ignores case and the first matching dataset wins.
				if (bds.getName().equalsIgnoreCase(name)){					
					return bds;
				}
			}
		}				
		return null;
	}

	// ===========================================================================	

	/**
	 * Choose queryable layers.
	 * 
	 * @return the list< query able layer>
	 */
	public static List<QueryableLayer> chooseQueryableLayers( ){
		// The selection works as in doBoreholePrognosis but returns the layers. It returns null
		// when there are no layers, the dialog is cancelled or nothing is chosen, never an empty
		// list.
		Map<String, QueryableLayer> layers = new HashMap<String, QueryableLayer>();		
		if (hasMeshes()){
			for (TriangleMesh mesh : getLoadedMeshes()){
				String name = mesh.getName() + " [TIN]";
				layers.put(name, mesh);
			}
		}
		if (hasGrids()){
			for (GridDataObject gdo : getLoadedGrids()){
				if (gdo instanceof Grid2DDataObject){
					String name = gdo.getName() + " [GRID]";
					layers.put(name, (Grid2DDataObject)gdo);
				}
			}
		}
		
		if (layers==null || layers.size()<1){
			JOptionPane.showMessageDialog(getMainWindow(), "There are no valid layers (e.g. Grids, TIN's) to sample within the session.", "No Layers",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	
		List<String> layerNames = new ArrayList<String>();
		layerNames.addAll(layers.keySet());
		CascadingListFilterDialog d = new CascadingListFilterDialog(layerNames, "Select Layers To Sample" , true);
		if (d.isApplied()){
			List<String> selection = d.getCascadingPreferences();
			if (selection==null || selection.isEmpty()){
				return null;
			}
			List<QueryableLayer> selectedLayers = new ArrayList<QueryableLayer>();
			for (String s : selection){				
				QueryableLayer ql = layers.get(s);
				selectedLayers.add(ql);		
			}
			return selectedLayers;
		}
		return null;
	}

	// ===========================================================================

	public static void buildHome() {
		// first check permissions on home directory and warn if inaccessible.
		boolean propertiesAccessible = PropertyIO.checkAccess();
		// Without write access to the user home the application stops with exit status 0.
		if (!propertiesAccessible){
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "To function correctly, " + SessionWorkspace.getApplicationName() +
					" requires write access to your\n" +
					"user home folder which is currently at;\n\n" + 
					System.getProperty("user.home") + "\n\n" +
					"Please make sure this folder is not read-only\n" +
					"and restart " + SessionWorkspace.getApplicationName()+ ".",
					"User Home Inaccessible", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	
		try {
			
			String homePath = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
			// The switch file sits in the current home folder and its first line holds the new
			// location. Paths here are joined with a Windows separator.
			String pendingMoveSwitch = homePath + File.separator + "move.pending";
			
			File f = new File(pendingMoveSwitch);
			if (f.exists()){
				// read the switch file to read the new location
				FileReader filer = new FileReader(f);
				BufferedReader buffr = new BufferedReader(filer);
				String newName = null;
				String firstLine = buffr.readLine();
				if (firstLine != null && firstLine.trim().length()>0){
					newName = firstLine.trim();	
				}
				buffr.close();
				// The switch file is deleted before the rename, so the move is attempted only
				// once.
				f.delete(); // delete the switch file				
				// change home directory name
				File current = new File(homePath);
				current.renameTo(new File(newName));
				JOptionPane.showMessageDialog(getMainWindow(), 
						"Home folder moved to " + newName,
						"Home Folder Moved", 
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e){
			e.printStackTrace();			
		}
		String path = null;
		try {
			String line = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
			String prefix = "Looks like you are firing up " + SessionWorkspace.getApplicationName() + "\n" +
			"v2.2 for the first time.\n ";
			if (line != null){
				File gh = new File(line);
				// A stored home that no longer exists is treated as no home, with a different
				// opening message.
				if (!gh.exists()){
					prefix =  "The workspace specified at : \n" + line + "\n" +
					"could not be found. \n";
					line = null;
				}				
			}						
			if (line != null) {
				splashScreen.setMessage("Initialising " + SessionWorkspace.getApplicationName()+ " Home Directory...");
				path = line.trim();
				System.out.println("Nest path : " + path);
				
				setHomeDirectory(path);
				// Runs after the home directory is set, so the recovery works against the
				// configured home.
				checkIncomplete(path); // check and recover if last move failed
				WorkspaceConfiguration wsConfig = new WorkspaceConfiguration("Nest", getHome().getDefaultWorkspaceDirectory());

				SessionWorkspace.setWorkspaceConfiguration(wsConfig);
				splashScreen.setMessage(SessionWorkspace.getApplicationName() + " Home Configured");				
			} 
			else {
				System.out.println(">>>>> No v2.2. style tag for HOME");
				// no home - either upgrading from v2.1 or fresh install 
				// Prompt for first creation
				setHomeDirectory("");
				String startup = prefix + "\nPlease select a " + SessionWorkspace.getApplicationName() + " Home folder. \n " +
				"\nThis should be a folder in an area you \n" +
				"can write to (NOT C:\\Program Files or a root Drive) \n " +
				"\nIf you are upgrading from a previous \n" +
				"version of " + SessionWorkspace.getApplicationName() + " please do not select your\n" +
				"existing default workspace, you can copy your\n" +
				"files over later. \n\n" +				
				"IMPORTANT: Do not select a folder that \n" +
				"contains existing files. You should create\n" +					
				"and select a new, empty folder. You should\n" +
				"not use the folder to store data or files at\n" +
				"any time. The folder and its contents may be\n" +
				"deleted or changed by " + SessionWorkspace.getApplicationName() + " without\n" +
				"further warning. ";
				// present version 2.1 to 2.2+ update information if applicable
				boolean complete = updateHomeDirectory(false, startup); 
				if (complete) {
					buildHome();
				} else {
					System.exit(0);
				}
			}

		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}

	// ===========================================================================

	public static boolean updateHomeDirectory(boolean copyExistingFiles, String message) {
		String existing_HOG_NEST = null;
		try {
			// The HOG_NEST property marks an older-style workspace to merge from.
			existing_HOG_NEST = PropertyIO.getProperty(PropertyIO.getHogNestTag(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		System.out.println("HOG_NEST = " + existing_HOG_NEST);
		if (existing_HOG_NEST != null){
			JOptionPane
					.showMessageDialog(SessionWorkspace.getMainWindow(),
							"An existing v2.1 workspace was found at;\n\n"
									+ existing_HOG_NEST + "\n\n"
									+ "In the following step, please choose a new, empty folder\n"
									+ "in a different location to use as your \"home\" folder.\n"
									+ SessionWorkspace.getApplicationName()
									+ " will then synchronize your old workspace into\n"
									+ "the new home folder.", "Upgrade Information",
							JOptionPane.INFORMATION_MESSAGE);
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select an Empty Writable " + SessionWorkspace.getApplicationName() + " Home Folder");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		JTextArea ta = new JTextArea(message);
		ta.setEditable(false);
		chooser.setAccessory(ta);
		Component parent = SessionWorkspace.getMainWindow();
		// With no main window yet, as during startup, a bare frame carrying the application icon
		// becomes the dialog owner.
		if (parent == null) {
			parent = new JFrame();
			((JFrame) parent).setIconImage(ResourceLoader.getInstance()
					.getImage(SessionWorkspace.getApplicationIcon()));
		}
		final int returnVal = chooser.showSaveDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final File nestDestination = chooser.getSelectedFile();
			// Choosing the old workspace itself as the new home is refused and the application
			// exits.
			if (existing_HOG_NEST != null && nestDestination.equals(new File(existing_HOG_NEST))) {
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
						"You have chosen an existing v2.1 workspace as your\n"
								+ "v2.2+ \"Home\" folder, which is not permitted.\n\n"
								+ "Please restart "
								+ SessionWorkspace.getApplicationName()
								+ " and try a different folder.\n\n"
								+ "A new, empty folder is best for this step.",
						"Cannot Upgrade", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			
			if (existing_HOG_NEST != null) {
				try {
					// The old property is removed before processing, so it is gone even if the
					// update below fails.
					PropertyIO.removeProperty(PropertyIO.getHogNestTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return processUpdateToHomeDirectory(nestDestination,
					copyExistingFiles, existing_HOG_NEST);
		} else {
			return false;
		}
	}

	// ===========================================================================

	public static boolean processUpdateToHomeDirectory(
			File configurationDestination, boolean copyExistingFiles,
			String depGHNestLoc) {
		String chosenPath = configurationDestination.getPath();
		// All later checks and the emptiness test apply to this configuration subfolder, while the
		// property stores the chosen folder.
		configurationDestination = new File(chosenPath + File.separator + "Groundhog Home Configuration");

		//  check home location not root, program files
		//  or current working directory
		if ((configurationDestination == null)
				|| (configurationDestination.getAbsolutePath().toUpperCase().contains("C:\\Program Files"
						.toUpperCase()))
				|| (configurationDestination.getAbsolutePath()
						.toUpperCase().contains(
								System.getProperty("user.dir").toUpperCase()))
				|| (configurationDestination.getAbsolutePath().toUpperCase()
						.endsWith(":\\"))) {
			return false;
		}
		try {
			String currentNest = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
			if (!configurationDestination.exists()) {
				configurationDestination.mkdirs();
			}
			// A folder just created by mkdirs is empty, so it goes ahead without a prompt.
			if (configurationDestination.exists() 
					&& configurationDestination.listFiles().length<=0) {
				// empty destination, proceed with move or copy
				if (copyExistingFiles && currentNest != null){
					// The copy path copies the home first and then deletes the old one. If
					// deletion fails, the old path is written to move.incomplete in the chosen
					// folder, which the next start checks via checkIncomplete.
					getHome().copyHome(new File(chosenPath));
					// delete old nest, recording it if this cannot complete
					boolean complete = GroundhogHome.deleteDirectory(new File(currentNest));
					if (!complete){
						File incompleteMove = new File(chosenPath + File.separator + "move.incomplete");
						incompleteMove.createNewFile();
						FileWriter fw = new FileWriter(incompleteMove);
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(currentNest);
						bw.flush();
						bw.close();
						fw.close();
					}
					
				}
				else {
					// default move behaviour
					getHome().moveHome(null, configurationDestination, false);
					// merge in files from deprecated nest				
					if (depGHNestLoc != null && !depGHNestLoc.equals("")) {					
						// This merge runs only when no home property exists yet, meaning a first
						// upgrade. currentNest is switched to the old workspace so the licence
						// below comes from there.
						if (PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null) == null){
							// have not created new GH_HOME yet so check
							currentNest = depGHNestLoc;						
							updateGroundhogHome(depGHNestLoc);
							File nestOrnamentsDir = new File(depGHNestLoc + File.separator + getHome().getOrnamentsDirectoryName());						
							File homeOrnamentsDir = new File(getHome().getHomeDirectory() + File.separator + getHome().getOrnamentsDirectoryName());
							// copy over ornaments missing from the new home
							Set<String> latestSet = new HashSet<String>();
							if (homeOrnamentsDir.exists() && nestOrnamentsDir.exists()) {
								for (File f : homeOrnamentsDir.listFiles()) {
									latestSet.add(f.getName().toUpperCase());								
								}
								for (File f : nestOrnamentsDir.listFiles()){
									if (!latestSet.contains(f.getName().toUpperCase())){					
										Files.copy(f.toPath(), new File(homeOrnamentsDir + File.separator + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
									}
								}
							}
						}						
					}
					// copy the licence from the old nest into the new home
					if (currentNest != null && !currentNest.equals("")){
						File licence = new File(currentNest + File.separator + getHome().getLicensesDirectoryName() + File.separator + "prof.licence");
						if (licence.exists()){
							String newLicencePath = getHome().getLicenceFilePath();
							System.out.println("Synchronizing license file from " + licence.getPath() +
									" to " +
									newLicencePath );
							// An existing licence file in the new home is overwritten.
							Files.copy(licence.toPath(), new File(newLicencePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}				
				}				
			} else {
				// destination not empty - prompt for warning and agreement
				int agree = JOptionPane.showConfirmDialog(null,
						"WARNING! The folder contains existing files \n"
								+ "that are at risk of being deleted by "
								+ SessionWorkspace.getApplicationName() + ".\n\n"
								+ "Click NO if you are unsure about using this\n"
								+ "folder. Refer to the user manual for more\n"
								+ "information on how to set up your home folder.\n\n"
								+ "The folder and its contents may be deleted or\n"
								+ "changed by "
								+ SessionWorkspace.getApplicationName()
								+ " without further warning.\n"
								+ "Only click YES to continue if you are\n"
								+ "certain that this is the correct folder.",
						"Are you sure?", JOptionPane.YES_NO_OPTION);
				// For a non-empty folder only an explicit YES continues. Nothing is then moved or
				// copied; only the home location is stored.
				if (agree != JOptionPane.YES_OPTION) {
					return false;
				}
			}
			// store the chosen home path in the user properties
			PropertyIO.putProperty(PropertyIO.getGroundhogHomeTag(), chosenPath);
			// update home location in config
			setHomeDirectory(chosenPath);
		} catch (Exception e) {			
			// Any exception returns false, possibly before the home property is stored.
			e.printStackTrace();
			return false;
		}
		return true;

	}

    
    /**
     * Copies workspace files (grids, templates, dictionary, legend) from an
     * older home directory into the current workspace where they are missing.
     */
    private static void updateGroundhogHome(String depGHNestLoc) throws IOException{
        // Matching is case-insensitive on the end of the file name. "LEGEND.txt" therefore matches
        // any file whose name ends that way, not only an exact legend file.
        String[] copyExtensions = new String[]{".bgrid", ".obgrid", ".template.goml", 
            ".godic", "LEGEND.txt"};
        
        File nestWorkspaceDir = new File(depGHNestLoc+File.separator+getHome().getDefaultWorkspaceDirectoryName());
        //copy over grids, templates, dictioanry, etc
        if (nestWorkspaceDir.exists()){
            for (File f:nestWorkspaceDir.listFiles()){
                for (String ext:copyExtensions){
                    if (f.getName().toUpperCase().endsWith(ext.toUpperCase())){
                        File dest = new File(getHome().getHomeDirectory()+
                                File.separator+getHome().getDefaultWorkspaceDirectoryName()+File.separator+f.getName());
                        // Files already present in the current workspace are never overwritten.
                        // The REPLACE_EXISTING option only matters if the file appears between
                        // this check and the copy.
                        if (!dest.exists()){
                            Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Finishes a home reset or home move that a marker file in path records as interrupted, and
     * only then validates the home. The reset marker is handled before the move marker, so both
     * can complete in one start-up.
     */
    private static void checkIncomplete(String path) throws Exception{
        File incomplete = new File(path+File.separator + "reset.incomplete");
        if (incomplete.exists()){
            //finish this first
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    // This runs later on the event thread, so splashScreen must already be
                    // assigned by the time it runs.
                    splashScreen.setMessage("Completing home reset...");
                }
            });
            // The marker is removed before the reset runs. resetHomeDirectory writes a new marker
            // if the directory again cannot be fully deleted.
            incomplete.delete();
            resetHomeDirectory();
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    JOptionPane.showMessageDialog(splashScreen, "Home Reset Complete!");
                }
            });
        }
        incomplete = new File(path+File.separator + "move.incomplete");
        if (incomplete.exists()){
            //finish this first
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    splashScreen.setMessage("Completing home move...");
                }
            });
            //work out old directory
            String oldDir = "";
            FileReader fr = new FileReader(incomplete);
            BufferedReader br = new BufferedReader(fr);
            // The first line of the move marker holds the previous home directory. That directory
            // is moved into path and then deleted.
            oldDir = br.readLine();
            br.close();
            fr.close();
            incomplete.delete();
            getHome().moveHome(new File(oldDir), new File(path),true);
            //remove old new directory...
            GroundhogHome.deleteDirectory(new File(oldDir));
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    JOptionPane.showMessageDialog(splashScreen, "Home Move Complete!");
                }
            });
        }
        ///now must check if home is valid
        getHome().validateHomeDirectory();
    }
    
    /**
     * Delete old home directory and replace with a fresh set of basic config
     * files and folders.
     */
    public static void resetHomeDirectory(){
        //nest location
        String currentNestPath = "";
        // Any exception, including a missing property turning into a null path for new File, ends
        // the reset silently and leaves the home as it was.
        try{
            currentNestPath = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
            //check the current nest location
            File currentNest = new File(currentNestPath);
            if (currentNest.exists()){
                if (currentNest.isDirectory()){
                    //remember the license file location
                    File license = new File(getHome().getLicensesDirectoryPath()+File.separator + "prof.licence");
                    // The licence location is remembered before the delete. prof.licence is
                    // preferred, config.dat is the fallback, and neither existing means no licence
                    // file is recreated.
                    if (!license.exists()){
                        license = new File(getHome().getLicensesDirectoryPath()+File.separator + "config.dat");
                        if (!license.exists()){
                            license = null;
                        }
                    }

                    //remove the directory
                    boolean complete = GroundhogHome.deleteDirectory(currentNest);
                    // After a partial delete the nest directory still exists, so the marker can be
                    // written inside it for checkIncomplete to pick up on the next start.
                    if (!complete){
                        //write to text file that needs to finish removing the groundhog home directory on next boot
                        File incompleteReset = new File(currentNestPath+File.separator + "reset.incomplete");
                        incompleteReset.createNewFile();
                    }
                    
                    //rebuild new directory and directory structure (with empty files and directories)
                    getHome().moveHome(null, new File(getHome().getGroundhogHomeConfigurationDirectory()),false);
                    
                    //recreate the license file
                    if (license!=null){
                        // Only the path is kept across the reset, so the recreated licence file is
                        // empty.
                        license.createNewFile();
                    }
                }
            }
        }catch(Exception e){
            //assume groundhog home is unset
        }
    }

    /**
     * Attempts to fetch the profile for a given cross section from the DTM
     * either locally or from a webservice.
     */
    public static ArrayList<WZVertex> getModelCapProfile(CrossSection cs, int maxNodes){
        
        // The web service is used only when it is enabled and isBuild() is false; every other case
        // reads the profile from the model cap.
        if(GWSClient.useGroundhogWebServiceProfile()&&!isBuild()){
            System.out.println( "Calling web service for profile..." );
            return(ArrayList<WZVertex>) GWSClient.getDTMProfile(cs, maxNodes);
        }else{
            System.out.println( "Calling model cap data file for profile..." );
            return getModelCap().getProfile(cs, maxNodes);
        }

    }

    /**
     * Return default template for the session
     * 
     * @return  Default Template
     */
    public static Template getDefaultTemplate(){
        return getTemplateManager().getDefaultTemplate();
    }
    
    /**
     * Set default template for the session
     * 
     * @param t Template to set
     */
    public static void setDefaultTemplate(Template t){
        getTemplateManager().setDefaultTemplate(t);
    }
    /**
     * Created and timestamped on the first call. Later calls return the same instance without
     * resetting it.
     */
    public static TimeKeeper getDefaultTimeKeeper(){
        if (tk==null){
            tk = new TimeKeeper("DEFAULT");
            tk.initTimestamp();
        }
        return tk;
    }
    
    /*
     * Returns a set of registered FileSetManager instances.
     */
    public static Set<FileSetManager> getFileSetManagers(){
        // Created on first use and seeded with the WORKSPACE manager. addFileSetManager goes
        // through this getter, so the workspace entry is always present before any added one.
        if (fileSetManagers==null){
            fileSetManagers = new HashSet<FileSetManager>();
            FileSetManager fsm = new FileSetManager(getHome().getDefaultWorkspaceFileDirectory());
            fsm.setName("WORKSPACE");
            fileSetManagers.add(fsm);
        }
        return fileSetManagers;
    }
    
    /**
     * Add a new FileSetManager instance
     * Can be used to add support for additional file rasources
     * @param path
     * @param name
     */
    public static void addFileSetManager(String path, String name){
        FileSetManager fsm = new FileSetManager(path);
        fsm.setName(name);
        getFileSetManagers().add(fsm);
    }

    /**
     * Return whether licensed version of OGMS is Professional edition
     * 
     * @return Whether application is Professional edition
     */
    public static boolean isProfessionalEdition() {
        return LicenseManager.isProfessionalVersion();
    }
    
    /**
     * Returns whether internal version of OGMS.
     * 
     * @return Whether internal version
     */
    public static boolean isInternalVersion(){
        return LicenseManager.isInternalVersion();
    }
    
    /**
     * Gets whether UKSettings
     * 
     * @return  UK Settings (Boolean)
     */
    public static boolean isUKSettings(){
        return ukSettings;
    }
    
    /**
     * Sets whether UK Settings
     * 
     * @param b Proposed state
     */
    public static void setUKSettings( boolean b ){
        ukSettings = b;
    }
    
    /**
     * Add a geological interpolator and link it to a named output layer.
     * 
     * @param i The interpolator
     * @param layerName The layer name that the interpolated data will be linked to for use in profiles.
     */
    public static void addGeologicalInterpolator(Interpolator i, String layerName){
        // The two lists stay index-aligned: the name at position i belongs to the interpolator at
        // position i. Both are null until the first add, so their getters return null before then.
        if (geologicalInterpolators==null){
            geologicalInterpolators = new ArrayList<Interpolator>();
            geologicalLayerNames = new ArrayList<String>();
        }
        geologicalInterpolators.add(i);
        geologicalLayerNames.add(layerName);
    }
    
    /**
     * 
     * @return List of geological interpolators built from this session
     */
    public static List<Interpolator> getGeologicalInterpolators(){
        return geologicalInterpolators;
    }
    
    /**
     * 
     * @return List of geological layer names corresponding to each interpolator
     */
    public static List<String> getGeologicalInterpolatorLayerNames(){
        return geologicalLayerNames;
    }

    public static int getInterpolatorDefaultRes(){
        return interpolatorDefaultRes;
    }
    
    public static void setInterpolatorDefaultRes(int r){
        interpolatorDefaultRes = r;
    }
    
    /**
     * 
     * @return whether map shapes/polygons drawn are considered to represent the model boundary
     */
    public static boolean isActiveDrawingCodeIsSiteBoundary() {
        return activeDrawingCodeIsSiteBoundary;
    }
    
    /**
     * 
     * @param state set session and all map shape/polygon objects drawn as 'site boundaries'
     */
    public static void setActiveDrawingCodeIsSiteBoundary(boolean state) {
        activeDrawingCodeIsSiteBoundary = state;
    }
    
    /**
     * Set the location (eastings, northings) of the session's home
     * 
     * @param eastings the session home location eastings
     * @param northings the session home location northings
     */
    public static void setHomeLocation(double eastings, double northings){
        homeLocation = new Coord(eastings,northings);
    }
    
    /**
     * Get the location (eastings, northings) of the session's home
     * 
     * @return  Home location, as Coord object (x,y)
     */
    public static Coord getHomeLocation(){
        return homeLocation;
    }
    
    /**
     * Get ArrayList of MapShapes that represent model boundary
     * 
     * @return  ArrayList of MapShapes that represent model boundary
     */
    public static List<MapShape> getSiteBoundary(){
        // Never returns null. With no shapes at all, the result is an empty list.
        List<MapShape> siteShapes = new ArrayList<MapShape>();
        ArrayList<MapShape> allShapes = getShapes();
        if (allShapes!=null){
            for (MapShape shape:allShapes){
                if (shape.isSiteBoundary()){
                    siteShapes.add(shape);
                }
            }
            return siteShapes;
        }else{
            return siteShapes;
        }
    }
    
    /**
     * Returns true if at least one active boundary shape present
     * 
     * @return 	Whether session has a site boundary
     */
    public static boolean hasSiteBoundary(){
        List<MapShape> shapes = getSiteBoundary();
        if (shapes!=null && !shapes.isEmpty()){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Returns {minx, maxx, miny, maxy} spanning every cross-section vertex and every borehole
     * position in the session.
     */
    public static double[] getSessionBoundingBox(){
        double minD = Double.MAX_VALUE;
        // Adding 1 to -Double.MAX_VALUE is lost to rounding, so maxD equals -Double.MAX_VALUE and
        // any real coordinate replaces it. With no section vertices and no boreholes the box comes
        // back as {MAX, -MAX, MAX, -MAX}, so min is greater than max on both axes.
        double maxD = 1-minD;
        double minx = minD, maxx = maxD, miny = minD, maxy = maxD;
        if (hasCrossSections()){
            for (CrossSection cs:getCrossSections()){
                for (PointXY p:cs.getVertices()){
                    minx = Math.min(minx, p.getX());
                    maxx = Math.max(maxx, p.getX());
                    miny = Math.min(miny, p.getY());
                    maxy = Math.max(maxy, p.getY());
                }
            }
        }
        for (Borehole p:getBoreholes()){
            minx = Math.min(minx, p.getX());
            maxx = Math.max(maxx, p.getX());
            miny = Math.min(miny, p.getY());
            maxy = Math.max(maxy, p.getY());
        }
        return new double[]{minx,maxx,miny,maxy};
    }
    
    /**
     * Turns on the first available map basemap layer, or turns the basemap off
     * 
     * @param selected 	Whether basemap is now selected
     */
    public static void setBasemapVisible(boolean selected) {
        if (selected){
            // Only the first name the iteration yields is activated. With no servers available,
            // nothing is changed.
            if (getAvailableMapTileServerNames() != null)
            for (String name:getAvailableMapTileServerNames()){
                setActiveMapTileServer(name);
                break;
            }
        }else{
            setActiveMapTileServer(null);
        }
    }
    
    /**
     * Sets whether a cross-section window help bubble appears
     * 
     * @param b     Whether to display help
     */
    public static void setCrossSectionHelp(boolean b){
        showSectionHelp = b;
    }
    
    /**
     * Whether a cross-section window help bubble appears
     * 
     * @return     Whether to display help
     */
    public static boolean isShowCrossSectionHelp(){
        return showSectionHelp;
    }

    /**
     * Opens dialog allowing user to pick a standard rock description
     */
    public static void pickRockCode() {
        new RockCodePickingDialog();
    }

    /**
     * Returns the preferred template for a Borehole if it exists
     * 
     * @param bh	The Borehole to get the preferred template for
     * @return 		The preferred template for the borehole
     */
    public static Template checkForPreferredTemplate( Borehole bh ){
        
        Template preferred = null;
        if (bh.hasPreferredTemplate()){
            String ptName = bh.getPreferredTemplateName();
            Template match = null;
            for (Template t:getTemplates()){
                // Template names are compared ignoring case, and the first match in the template
                // list wins.
                if (t.getName().equalsIgnoreCase(ptName)){
                    match = t;
                    break;
                }
            }
            if (match!=null){
                preferred = match;
            }
            return preferred;
        }else{
            return preferred;
        }
    }
    
    /**
     * Returns Template with specified name, if it exists
     * 
     * @param s	Template name
     * @return 	Template if it exists, otherwise null
     */
    public static Template getTemplateByName( String s){
        if (s==null){
            return null;
        }
        for (Template t:getTemplates()){
            if (t.getName().equalsIgnoreCase(s)){
                return t;
            }
        }
        return null;
    }
    
    /**
     * Prompts user to choose a new Template for the selected Borehole
     * 
     * @param bh	Target borehole
     * @return 		Selected Template
     */
    public static Template allocateTemplate( Borehole bh ){
        Template selectedTemplate = chooseTemplate();
        // The question is asked before the chosen template is checked. Its answer only takes
        // effect when a template was actually chosen.
        int answer = JOptionPane.showConfirmDialog(null, 
                "Would you like to set this as the default template for this borehole?",
                "Set As Default", JOptionPane.YES_NO_OPTION);
        if (selectedTemplate!=null){
            if (answer==JOptionPane.YES_OPTION){
                bh.setPreferredTemplateName(selectedTemplate.getName());
            }
        }
        return selectedTemplate;
    }

    /**
     * Sets active EPSG code for session
     * @param i EPSG code to set
     */
    public static void setEPSG( String i ){
        // The code is stored without validation, and the WMS manager is then switched to the same
        // code.
        epsg = i;
        // update WMS to use new EPSG.
        getWmsManager().setEPSG(epsg);
    }
    
    /**
     * 
     * @return Active EPSG code for session
     */
    public static String getEPSG(){
        return epsg;
    }

    /**
     * Updates the last mouse click position to x and y.
     * @param x X position in real world coordinates
     * @param y Y position in real world coordinates
     */
    public static void setLastMouseMapPosition(double x, double y) {
        lastMapPosition = new Point2D.Double(x,y);
    }
    /**
     * Gets the last mouse click position
     * @return Last mouse map position, as Point2D.
     */
    public static Point2D.Double getLastMouseMapPosition() {
        return lastMapPosition;
    }

    /**
     * Collates all the ProfileLayerable objects used in a section including
     * registered raster grids, point layers, annotation layers and so on...
     * 
     */
    public static List<ProfileLayerable> getProfileLayerableObjects(CrossSection cs){
        // The graticule, terrain, geology and borehole layers always come first, and the
        // profile-creation option is always last. The section-specific, phase, model, image and
        // grid entries fall in between, in the order below.
        List<ProfileLayerable> results = new ArrayList<ProfileLayerable>();
        results.add( new GraticuleLayer() );
        results.add( new TerrainProfileLayer() );
        results.add( new ProfileGeologyLayer() );
        results.add( new ProfileBoreholeLayer() );
        if( cs != null ){
            if( cs.hasShapeLayers() ){
                for( ProfileShapeLayer psl : cs.getShapeLayers() ){
                    results.add( psl );
                }
            }
        }
        SiteAssessment si = CSMManager.getSite();
        if (si != null ){
            if (!si.getPhases().isEmpty()){
                for (Phase p : si.getPhases()){
                    results.add(p);
                }
            }
        }
        // Only LayerModel instances are offered, and only when checkModelCoverage finds that the
        // section touches their boundary or bounds.
        if (hasModels()){
            for (Model m : getModels() ){
                if (m instanceof LayerModel){
                    LayerModel lm = (LayerModel) m;
                    //check coverage
                    if (cs != null && checkModelCoverage(cs,lm)){
                        results.add(lm);
                    }
                }
            }
        }
        if( cs != null ){
            if (cs.getAssociatedImages()!=null){
                System.out.println("Adding "+cs.getAssociatedImages().size()+" previously registered images into the results list");
                results.addAll(cs.getAssociatedImages());
            }
        }
        if (ImageManager.hasImages()){
            for (GenericImage gi : ImageManager.getImages()){
                results.add(gi);
            }
        }
        if (cs != null && cs.getMarkerCollection().hasMarkers()){
            results.add(new MarkersProfileLayer());
        }
        if (cs != null && cs.hasAnnotationLayers()){
            results.addAll(cs.getAnnotationLayers());
        }
        if (cs != null && cs.hasRasterGrids()){
            results.addAll(cs.getRasterGrids());
        }
        if (cs != null && cs.hasPointLayers()){
            results.addAll(cs.getPointLayers());
        }

        //loop through available grids and add 2D rasters to profile for tree
        for (Grid2DDataObject grid:getLoaded2DGrids()){
            double[] bbox = grid.getBoundingBox();
            boolean intersects = false;
            // A 2D grid is added when any section segment meets the grid's bounding box, whether
            // or not the grid holds data along that segment. A section with fewer than two
            // vertices adds no grids.
            for (int i=1;cs != null && i<cs.getVertices().size();i++){
                PointXY p1 = cs.getVertices().get(i-1);
                PointXY p2 = cs.getVertices().get(i);
                if (PointLineUtils.lineIntersectsRectangle(bbox, p1, p2)){
                    intersects = true;
                    break;
                }
            }
            if (intersects){
                results.add(grid);
            }
        }
        //add cross plot profile creation option
        results.add(new CreateProfileLayerOption());
        return results;
    }
       
    /**
     * Gets whether model has data coverage within a section
     * 
     * @param cs	Target CrossSection
     * @param lm	Target LayerModel
     * @return True if model is shown for given CrossSection
     */
    private static boolean checkModelCoverage(CrossSection cs, LayerModel lm) {
        //make quick check in case CS vertex is inside the model boundary....
        boolean hasShapeBoundary = false;
        // bbox is only filled when no shape boundary is named. Exactly one of the two boundary
        // forms is ever consulted below.
        double[] bbox = null;
        MapShape boundaryShape = null;
        String uuid = lm.getBoundary();
        // A boundary UUID of zero or one characters means the model's own bounding box is used
        // instead of a shape. If the UUID names no layer, or a layer with no shapes, both
        // boundaryShape and bbox stay null and the method returns false.
        if (uuid.length()>1) {
            hasShapeBoundary = true;
            MapShapeLayer shapeLayer = ShapeLayerManager.getLayerByUUID(uuid);
            if (shapeLayer!=null){
                if (shapeLayer.hasMapShapes()){
                    // Only the first shape of the boundary layer is tested; any further shapes in
                    // that layer never count towards coverage.
                    boundaryShape = shapeLayer.getShapes().get(0);
                }
            }
        } else {
            //use the bounding box of the model
            bbox = lm.getBounds();
        }

        //check whether any section vertex lies inside the model boundary
        for (PointXY xy : cs.getVertices()){
            // This is the quick test: any section vertex inside the boundary is enough. The
            // segment test below catches sections that cross the boundary with all their vertices
            // outside it.
            if (hasShapeBoundary && boundaryShape!=null){
                if (boundaryShape.contains(xy)){
                    return true;
                }
            }else{
                if (bbox!=null){
                    if (PointLineUtils.pointInRectangle(bbox,xy)){
                        return true;
                    }
                }
            }
        }
        //now check if there are any intersections between the cross section and the polygon...

        for (int i = 1; i<cs.getVertices().size(); i++){
            // A section with fewer than two vertices has no segments, so it can only pass the
            // vertex test above.
            PointXY p1 = (PointXY) cs.getVertices().get(i-1);
            PointXY p2 = (PointXY) cs.getVertices().get(i);
            Line2D.Double sectionLine = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
            if (hasShapeBoundary && boundaryShape!=null){
                // Edges are built only between consecutive listed vertices. No edge from the last
                // vertex back to the first is built here.
                for (int j=1;j<boundaryShape.getNumVertices();j++){
                    PointXY p3 = (PointXY) boundaryShape.getVertices().get(j-1);
                    PointXY p4 = (PointXY) boundaryShape.getVertices().get(j);
                    Line2D.Double polyLine = new Line2D.Double(p3.getX(),p3.getY(),p4.getX(),p4.getY());

                    // The result point is seeded far outside any likely coordinate. If the
                    // intersection call reports a hit but leaves x below -999999, the hit is
                    // ignored. A real crossing whose x lies below that value is ignored in the
                    // same way.
                    Point2D.Double result = new Point2D.Double(-1000000,-1000000);
                    if (PointLineUtils.lineLineIntersect2D(sectionLine, polyLine, result)){
                        //at least 1 intersection...
                        if (result.x<-999999){
                            //do nothing
                        }else{
                            return true;
                        }
                    }
                }
            }else{
                if (bbox!=null){
                    if (PointLineUtils.lineIntersectsRectangle(bbox, p1, p2)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns list of loaded 2D grid objects
     * 
     * @return list of loaded 2D grid objects
     */
    public static List<Grid2DDataObject> getLoaded2DGrids() {
        // Never returns null. Only Grid2DDataObject instances are kept, so an empty list means no
        // 2D grids are loaded.
        List<Grid2DDataObject> grids = new ArrayList<Grid2DDataObject>();
        ArrayList<GridDataObject> allGrids = getLoadedGrids();
        if (allGrids!=null){
            for (GridDataObject gdo:allGrids){
                if (gdo instanceof Grid2DDataObject){
                    grids.add((Grid2DDataObject)gdo);
                }
            }
            return grids;
        }else{
            return grids;
        }
    }
    
    /**
     * Collates the available layers that can be used as input to a model
     * 
     * @return list of layers
     */
    public static List<ModelLayerInput> getAvailableInputLayers(){
        List<ModelLayerInput> results = new ArrayList<ModelLayerInput>();

        //prepare cross section layer
        if (hasCrossSections()){
            CrossSectionLayer  csl = new CrossSectionLayer();
            csl.setCrossSections(getCrossSections());
            results.add(csl);
        }
        
        //try to add loaded borehole datasets (whole?)
        if (getBoreholeDatasets()!=null){
            for (BoreholeDataset bds:getBoreholeDatasets()){
                results.add(bds);
            }
        }
        
        //try to add selected shape layers and point layers
        List<MapShapeLayer> shapeLayers = ShapeLayerManager.getLayers();
        if (shapeLayers!=null){
            for (MapShapeLayer msl:shapeLayers){
                if (msl.hasMapShapes()){
                    results.add(msl);
                    System.out.println("Adding shape layer to list of available input layers in session");
                }
            }
        }
        List<MapPointLayer> pointLayers = PointLayerManager.getLayers();
        if (pointLayers!=null){
            for (MapPointLayer layer:pointLayers){
                if (layer.hasMapPoints()){
                    results.add(layer);
                    System.out.println("Adding point layer to list of available input layers in session");
                }
            }
        }
        
        
        //add some fixed value and depth datums - small selection to start with
        FixedValueInput feInput = new FixedValueInput();
        // The fixed inputs all start at value 0. The first is an elevation datum, the second a
        // depth datum, and the third is flagged for thickness control.
        feInput.setValue(0);
        feInput.setDepthDatum(false);
        results.add(feInput);
        
        FixedValueInput fdInput = new FixedValueInput();
        fdInput.setValue(0);
        fdInput.setDepthDatum(true);
        results.add(fdInput);
        
        FixedValueInput ftInput = new FixedValueInput();
        ftInput.setValue(0);
        ftInput.setDepthDatum(false);
        ftInput.setThicknessControl(true);
        results.add(ftInput);
        
        DipAzimuthFixedInput dipAziInput = new DipAzimuthFixedInput();
        results.add(dipAziInput);
        
        //add grid data option
        GridBasedInput gridInput = new GridBasedInput();
        results.add(gridInput);
        
        return results;
    }
    
    /**
     * Gets input layer with a specified UUID
     * 
     * @param uuid	String UUID of layer
     * @return		ModelLayerInput associated with UUID
     */
    public static ModelLayerInput getInputLayerByUUID(String uuid){
        System.out.println("Looking for dataset "+uuid);
        if (uuid==null){
            return null;
        }
        // The input list is rebuilt on every call, so fixed-value, dip/azimuth and grid inputs are
        // new instances each time. Only layers implementing UUID can match, and the comparison
        // ignores case.
        for (ModelLayerInput layer:getAvailableInputLayers()){
            if (layer instanceof UUID){
                String uuidStr = ((UUID)layer).getUUID();
                System.out.println("Checking instance of "+layer.getClass().getName()+" with UUID "+uuidStr);
                if(uuidStr.equalsIgnoreCase(uuid)){
                    return layer;
                }
            }
        }
        return null;
    }


    /**
     * Gets all the 3D objects in a project
     * @return All the 3D data objects in the project
     */
    public static List<Layerable3D> getLayerable3DObjects() {

        List<Layerable3D> results = new ArrayList<Layerable3D>();

        //point layers
        if (PointLayerManager.getLayers() != null) {
            for (MapPointLayer layer : PointLayerManager.getLayers()) {

                results.add(layer);
            }
        }

        //boreholes
        if (getBoreholeDatasets() != null) {
            for (BoreholeDataset bds : getBoreholeDatasets()) {
                results.add(bds);
            }
        }

        //2D shapes
        if (ShapeLayerManager.getLayers() != null) {
            for (MapShapeLayer msl : ShapeLayerManager.getLayers()) {
                // Each call wraps the shape layer in a new DrawableMapShapeLayer, and the name is
                // copied across explicitly.
                DrawableMapShapeLayer shapeLayer = DrawableMapShapeLayer.newInstance(msl);
                shapeLayer.setName(msl.getName());
                results.add(shapeLayer);
            }
        }

        //Phases
        SiteAssessment si = CSMManager.getSite();
        if (si != null) {
            if (!si.getPhases().isEmpty()) {
                for (Phase p : si.getPhases()) {

                    results.add(p);
                }
            }
        }

        //2D/3D Cross-Sections collection
        if (hasCrossSections()) {
            CrossSectionLayer csl = new CrossSectionLayer();
            csl.setCrossSections(getCrossSections());
            results.add(csl);
        }
        if (AnnotationsLayerManager.hasLayers()) {
            for (AnnotationCollection al : AnnotationsLayerManager.getLayers()) {
                results.add(al);
            }
        }

        //Models
        if (hasModels()) {
            for (Model m : getModels()) {
                // Only LayerModel instances are returned; other model types are skipped.
                if (m instanceof LayerModel) {
                    results.add((LayerModel) m);
                }
            }
        }

        //3D Model objects
        if (hasModelledOBJObjects()) {
            for (Layerable3D layerable3d : getModelledOBJObjects()) {

                results.add(layerable3d);
            }
        }

        //The baseline map
        MapWindow mw = getActiveMapWindow();
        // The map-window layer is offered only while a map window is active.
        if (mw != null)
        {
            results.add(new GLMapWindowLayer());
        }
        if (hasGrids()) {
            // The grid layer is a single entry standing for all grids, added only when grids
            // exist.
            results.add(new GLGridWindowLayer());
        }
        return results;
    }

    /**
     * Creates a collections of all the Data Objects in the Workspace.
     *
     * @param withExtent true when the caller computes the project extent, which
     * leaves out the graticule and the basemap
     * @return A collection of all the Layerables in the session
     */
    public static List<Layerable> getLayerableObjects(boolean withExtent) {

        List<Layerable> results = new ArrayList<Layerable>();

        //The graticule box, if we aren't taking into account the project extent
        //E.g. a form that calculates the project extent doesn't want to compute the extent of the graticule!
        if (!withExtent) {
            results.add(new GraticuleLayer());
        }
        if (getWmsManager() != null) {
            //WMS services
            if (getWmsManager().getServices() != null) {
                if (getWmsManager().getServices().size() > 0) {
                    for (WebMapService wms : getWmsManager().getServices()) {
                        if (wms != null && wms.getName() != null) {
                            if (wms != null && wms.getViewableLayers() != null) {
                                for (WebMapServiceLayer wmsl : wms.getViewableLayers()) {
                                    results.add(wmsl);
                                }
                            }
                        }
                    }
                    System.out.println("WMS services loaded");

                }
            }
        }

        //2d map layers
        if (ShapeLayerManager.getLayers() != null) {
            for (MapShapeLayer msl : ShapeLayerManager.getLayers()) {
                DrawableMapShapeLayer shapeLayer = DrawableMapShapeLayer.newInstance(msl);
                shapeLayer.setName(msl.getName());
                results.add(shapeLayer);
            }
        }

        //point layers
        if (PointLayerManager.getLayers() != null) {
            for (MapPointLayer layer : PointLayerManager.getLayers()) {
                results.add(layer);
            }
        }

        //annotation collections
        if (AnnotationsLayerManager.hasLayers()) {
            for (AnnotationCollection ac : AnnotationsLayerManager.getLayers()) {
                results.add(ac);
            }
        }

        //site boundary
        if (SessionWorkspace.hasSiteBoundary()) {
            results.add(new SiteBoundaryLayer(getSiteBoundary()));
        }

        //cross-sections
        CrossSectionLayer csl = new CrossSectionLayer();
        if (hasCrossSections()) {
            csl.setCrossSections(getCrossSections());
        }
        results.add(csl);

        //boreholes
        if (getBoreholeDatasets() != null) {
            for (BoreholeDataset bds : getBoreholeDatasets()) {
                results.add(bds);
            }
        }

        //georegistered images        
        if (ImageManager.hasImages()) {
            for (GenericImage gi : ImageManager.getImages()) {
                if (gi instanceof GeoregisteredImage) {
                    results.add((GeoregisteredImage) gi);
                }
            }
        }

        //Basemap layer
        if (hasMapTileServersAvailable()) {
            // The basemap is left out for the same reason as the graticule: an extent calculation
            // should cover only project data.
            if (!withExtent) {
                System.out.println("Adding basemap");
                results.add(new BasemapLayer());
            }
        }

        //Models
        if (hasModels()) {
            for (Model m : getModels()) {
                if (m instanceof LayerModel) {
                    results.add((LayerModel) m);
                }
            }
        }

        //Phases

        SiteAssessment si = CSMManager.getSite();
        if (si != null) {
            if (!si.getPhases().isEmpty()) {
                for (Phase p : si.getPhases()) {
                    results.add(p);
                }
            }
        }
        // The create-layer entry is always added, after every data layer.
        results.add(new CreateLayerOption());
        return results;
    }

    public static void setDefaultTimeKeeper(TimeKeeper t) {
        System.out.println("Setting timekeeper in session");
        // The keeper is handed straight to the panel, so setTimePanel must have been called first.
        tk = t;
        getTimePanel().setTimeKeeper(tk);
    }

    public static void setTimePanel(TimeKeeperPanel tkp) {
        timePanel = tkp;
    }

    public static TimeKeeperPanel getTimePanel() {
        return timePanel;
    }

    public static boolean mapWindowNameInUse(String s) {
        //returns true if the name is already used for a mapWindow
        for (MapWindow mw : getListMapWindows()) {
            // Names are compared without case, so "Map 1" and "map 1" clash. A null name never
            // counts as in use.
            if (s != null && s.equalsIgnoreCase(mw.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves a MapPoint p from a layer to another layer selected by the user
     *
     * @param layer
     * @param p
     */
    public static void movePoint(MapPointLayer layer, MapPoint p) {
        List<MapPointLayer> layers = PointLayerManager.getLayers();
        // A move needs at least one other layer. With one layer or none the user gets a warning
        // instead.
        if (layers != null && layers.size() >= 2) {
            // The choice list has one slot fewer than the layer list, so the source layer must be
            // in the list exactly once. With three layers the user sees the other two.
            MapPointLayer[] availableLayers = new MapPointLayer[layers.size() - 1];
            int i = 0;
            for (MapPointLayer mpl : layers) {
                if (mpl != layer) {
                    availableLayers[i] = mpl;
                    i++;
                }
            }

            MapPointLayer selectedLayer
                    = (MapPointLayer) JOptionPane.showInputDialog(null,
                            "Select a layer:",
                            "Choose Layer", JOptionPane.QUESTION_MESSAGE, null,
                            availableLayers, "");
            // A cancelled dialog returns null, and the point then stays in its original layer.
            if (selectedLayer != null) {
                layer.removeMapPoint(p);
                selectedLayer.addMapPoint(p);
            }
        } else {
            JOptionPane.showMessageDialog(getMainWindow(),
                    "There are no other layers in the project",
                    "No Other Layers", JOptionPane.WARNING_MESSAGE);
        }

    }

    public static MapPointLayer createMapPointLayer(String name) {
        return getTreePane().createMapPointLayer(name);
    }

    public static String createMapShapeLayer(String name) {
        return getTreePane().createMapShapeLayer(name);
    }

    public static String createAnnotationLayer(String name) {
        return getTreePane().createAnnotationsLayer(name);
    }

    public static boolean isLineSmoothingOn() {
        return lineSmoothingActive;
    }

    public static void setLineSmoothingOn(boolean b) {
        lineSmoothingActive = b;
    }

    public static void toggleLineSmoothing() {
        setLineSmoothingOn(!isLineSmoothingOn());
    }

    public static List<LayerModel> getLayerModels() {
        // Returns an empty list, never null, when there are no models.
        List<LayerModel> results = new ArrayList<>();
        if (hasModels()) {
            for (Model m : getModels()) {
                if (m instanceof LayerModel) {
                    results.add((LayerModel) m);
                }
            }
            return results;
        } else {
            return results;
        }
    }

    /**
     * Applies a Cap to a model layer
     *
     * @param s name of the grid to use as the cap
     */
    public static void setModelCap(String s) {
        Grid2DDataObject gdo = getGrid2DByName(s);
        // An unknown grid name leaves the cap unchanged.
        if (gdo != null) {
            setModelCap(gdo);
        }
    }

    public static AnnotationCollection addAnnotationLayer(CrossSection cs, String name) {
        // A null section or name adds nothing and returns null. The tree is updated only when a
        // tree pane exists.
        if (cs != null && name != null) {
            AnnotationCollection a = cs.addAnnotationLayer(name);
            if (getTreePane() != null) {
                getTreePane().addToTree(cs, a);
            }
            return a;
        } else {
            return null;
        }
    }

    public static void addProfileShapeLayer(CrossSection cs, ProfileShapeLayer s) {
        // With a null section or shape layer nothing is added to the tree.
        if (cs != null && s != null) {
            if (getTreePane() != null) {
                getTreePane().addToTree(cs, s);
            }
        } else {
            return;
        }
    }

    public static void removeModelledOBJObject(OBJObject uo) {
        // The tree is refreshed after removal so it no longer lists the object.
        getModelledOBJObjects().remove(uo);
        updateTree();
    }

    /**
     * Finds the first Borehole in the session with a specified UUID.
     *
     * @param uuid
     * @return The Borehole if found, null otherwise
     */
    public static Borehole getBoreholeByUUID(String uuid) {
        Borehole b = null;
        for (BoreholeDataset bhds : getBoreholeDatasets()) {
            for (Borehole bh : bhds.getBoreholes()) {
                // equals with a null uuid never matches, so a null uuid returns null.
                if (bh.getUUID().equals(uuid)) {
                    b = bh;
                    break;
                }
            }
            // The inner break only leaves the current dataset. This check stops the outer loop at
            // the first match, so the first borehole found across all datasets wins.
            if (b != null) {
                //found the borehole, stop iterating
                break;
            }
        }
        return b;
    }

    public static String getAGSLogHyperlinkUrl() {
        // The URL ends at the loca_id parameter, so the caller appends its value.
        return "http://webservices.geodata.example/GWBV/viewborehole?loca_id=";
    }

    public static void setMapPointPickMode(PointPicker pp) {
        // Every open map window gets the same picker and is redrawn.
        for (MapWindow mw : getListMapWindows()) {
            mw.setMapPointPickMode(pp);
            mw.refresh();
        }
    }

    /**
     * Starts a new LayerModel building Thread
     *
     * @param lm
     */
    public static void buildModel(final LayerModel lm) {
        // The build runs on its own thread, so this returns before the model is built. Callers
        // must not assume the model is ready.
        Thread buildThread = new Thread() {
            public void run() {
                new ClipLayerModelBuilder(lm).run();
            }

        };
        buildThread.start();
    }

    /**
     * Returns the default vertical exaggeration to apply to all new
     * cross-sections
     *
     * @return Current default vertical exaggeration
     */
    public static double getDefaultVerticalExaggeration() {
        return defaultVerticalExaggeration;
    }

    /**
     * Sets the default vertical exaggeration to apply to all new cross-sections
     *
     * @param defaultVerticalExaggeration
     */
    public static void setDefaultVerticalExaggeration(double defaultVerticalExaggeration) {
        SessionWorkspace.defaultVerticalExaggeration = defaultVerticalExaggeration;
    }

    public static JMenuItem getDefaultVerticalExaggerationMenuItem() {
        JMenuItem projectExaggeration = new JMenuItem("Set Default Cross-Section Exaggeration");
        projectExaggeration.setToolTipText("Set the default vertical exaggeration for all new cross-sections in the project");
        projectExaggeration.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String exag = JOptionPane.showInputDialog("Choose a default scale factor",
                        SessionWorkspace.getDefaultVerticalExaggeration());
                // A cancel, blank input, or the current value in its String.valueOf form leaves
                // the default alone. For example, with 1.0 current, entering "1.0" does nothing,
                // while "2" sets 2.0.
                if (exag != null && !exag.equals("") && !exag.equals(String.valueOf(SessionWorkspace.getDefaultVerticalExaggeration()))) {
                    try {
                        // Text that does not parse as a double is dropped silently and the old
                        // value stays.
                        SessionWorkspace.setDefaultVerticalExaggeration(Double.parseDouble(exag));
                    } catch (Exception e1) {
                    }
                }
            }
        });
        return projectExaggeration;
    }

    public static void removePhase(Phase p) {
        //Loops all open Map and Section windows removes the specific phase from the canvas list
        for (MapWindow mw : listMapWindows) {
            // Each open map window drops the layer for this phase and is redrawn. Section windows
            // are handled the same way below.
            mw.getMapWindowConfiguration().removeLayer(mw.getMapWindowConfiguration().getLayer(p));
            mw.refresh();
        }

        for (SectionWindow sw : listSectionWindows) {
            sw.getWindowConfiguration().removeLayer(sw.getWindowConfiguration().getLayer(p));
            sw.refresh();
        }
    }

    /**
     * Returns the reference to the startup log message file. If the file's not
     * been started yet, creates the file
     *
     */
    public static FileWriter getStartupLogFile() throws IOException {
        // The first call in a session opens the log with append set to false, so it replaces any
        // log left from an earlier run. Every later call opens a fresh writer in append mode and
        // stores it in the field.
        if (startupLogFile == null) //CREATES THE LOG MESSAGE FILE
        {
            try {
                if (getHome() == null) {
                    JOptionPane.showMessageDialog(getMainWindow(),
                            "No " + getApplicationName() + " home folder exists. \n\n"
                            + "Please screenshot this message and email support@geodata.example",
                            "Write Startup Log Problem", JOptionPane.ERROR_MESSAGE);
                    // With no home folder there is nowhere to write, so the caller gets null
                    // instead of a writer.
                    return null;
                }
                startupLogFile = new FileWriter(getHome().getGroundhogHomeConfigurationDirectory() + File.separator + "startupLog.txt", false);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(getMainWindow(),
                        "Unable to create a startup log message file at "
                        + getHome().getGroundhogHomeConfigurationDirectory()
                        + "\n\nPlease screenshot this message and email support@geodata.example",
                        "Write Startup Log Problem", JOptionPane.ERROR_MESSAGE);
                return null;

            }
        } else //THE LOG MESSAGE FILE EXISTS, ADD AN ENTRY TO IT
        {
            startupLogFile = new FileWriter(getHome().getGroundhogHomeConfigurationDirectory() + File.separator + "startupLog.txt", true);
        }
        return startupLogFile;
    }

    public static void writeStartupLogEntry(StringBuffer message) {
        try {
            Date d = new Date(System.currentTimeMillis());
            // Each entry is one line, prefixed with the current time in Date.toString form and
            // ended with CRLF.
            getStartupLogFile().write(d + " " + message.toString() + "\r\n");
            startupLogFile.flush();
            // Each entry is flushed and then closed. The next write goes back through
            // getStartupLogFile, which reopens the file in append mode.
            startupLogFile.close();

        } catch (IOException ex) {
            System.err.println("Could not write to startup log file");
        }
    }

    public static void closeStartUpLogEntry() {
        try {
            getStartupLogFile().close();
        } catch (IOException ex) {
            System.err.println("Problem closing startup log file");
        }
    }

    public static void moveHome() throws IOException {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select an Empty Writable " + getApplicationName() + " Home Folder");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        JTextArea ta = new JTextArea("Choose a new, empty folder to move to");
        ta.setEditable(false);
        chooser.setAccessory(ta);

        Component parent = getMainWindow();

        // With no main window a bare frame is made, so the chooser still has a parent that carries
        // the application icon.
        if (parent == null) {
            parent = new JFrame();
            ((JFrame) parent).setIconImage(ResourceLoader.getInstance().getImage(getApplicationIcon()));
        }
        int returnVal = chooser.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) //USER HAS ENTERED A DIRECTORY
        {
            // This only records the chosen folder; no files are moved here.
            File moveDestination = chooser.getSelectedFile();
            //Write a flag file in the home folder holding the chosen destination
            String flagFile = getHome().getHomeDirectory() + File.separator + "move.pending";
            File f = new File(flagFile);
            f.createNewFile();
            FileWriter filew = new FileWriter(f);
            BufferedWriter buffw = new BufferedWriter(filew);
            buffw.write(moveDestination.toString());
            buffw.flush();
            buffw.close();

        }
    }

    public static void startProjectWizard(String mode) {
        InitiateWizardDialog.getInstance().close();
        new ProjectWizardDialog(mode);

    }
    
    public static GroundhogProject getProject() {
        // The project is created on first use. After clearProject, the next call starts a new
        // empty project.
        if (project == null) {
            project = new GroundhogProject();
        }
        return project;
    }

    public static void clearProject() {
        project = null;
    }

    public static void promptProfessionalOnly(String message) {
        ProfessionalPrompt proPrompt = new ProfessionalPrompt();
        proPrompt.setLocation(0, 0);
        proPrompt.setVisible(true);
    }

    /**
     * Turn on the mode to paint formatting styles to other items
     *
     * @param b
     */
    public static void setFormatPaintMode(boolean b) {
        formatPaintMode = b;
    }

    public static boolean isFormatPaintMode() {
        return formatPaintMode;
    }

    public static void setActiveStylableObject(Stylable s) {
        activeStylableObject = s;
    }

    public static Stylable getActiveStylableObject() {
        return activeStylableObject;
    }

    public static void doFormatPaint(Stylable s) {
        boolean pasteComplete = false;
        Stylable activeStylableObject = getActiveStylableObject();
        if (activeStylableObject != null) {
            // A style is copied only in paint mode and only onto a different object. Otherwise s
            // becomes the new source of styles.
            if (isFormatPaintMode() && activeStylableObject != s) {
                StyleUtilities.copyStyle(activeStylableObject, s);
                pasteComplete = true;
            }
        }

        if (!pasteComplete) {
            setActiveStylableObject(s);
        }
        // Paint mode lasts for one paste and is switched off after every call, whether or not
        // anything was copied.
        setFormatPaintMode(false);
    }

    public static boolean isLegacyMode() {
        return false;
    }

    public static void openExcelTemplate() {
        if (!isProfessionalEdition()) {
            promptProfessionalOnly("");
            return;
        }
        System.out.println("Opening Excel Template");
        // This path is relative to the working directory, so it only resolves when the application
        // is started from its install folder.
        File manPath = new File("." + File.separator + "Factory Settings" + File.separator + "CONFIGURATION" + File.separator + "Groundhog Data Entry Template.xltx");
        try {
            System.out.println("Loading manual from " + manPath.getCanonicalPath());
            BareBonesBrowserLauncher.openURL("file://" + manPath.getCanonicalPath());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void openCSMTemplate() {
    if (!isProfessionalEdition()) {
            promptProfessionalOnly("");
            return;
        }
        File templateFile = new File("." + File.separator + "Factory Settings" + File.separator + "CONFIGURATION" + File.separator + "CSM Components Import Template.xltx");
        // A missing template gets an error dialog instead of a launch attempt.
        if (!templateFile.exists()) {
            JOptionPane.showMessageDialog(getMainWindow(), "CSM Components Template Not Found. Check Factory Settings.", "Template Not Found", JOptionPane.ERROR_MESSAGE);
            
        } else {
            try {
                System.out.println("Loading CSM template from " + templateFile.getCanonicalPath());
                BareBonesBrowserLauncher.openURL("file://" + templateFile.getCanonicalPath());
            } catch (Exception e) {
                System.err.println("ERROR CAUGHT OPENING CSM TEMPLATE");
                e.printStackTrace();
            }
        }
    }
    
    public static boolean isFreeAndOpen(){
        return true;
    }
        
    public static boolean hasPostgreSQLCredentials() {
        // Only null counts as missing, so an empty connect string still reports credentials.
        if (postgreSQLConnectString != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void setPostgreSQLConnectString(String value) {
        postgreSQLConnectString = value;
    }
    
    public static String getPostgreSQLConnectString() {
        return postgreSQLConnectString;
    }
}
