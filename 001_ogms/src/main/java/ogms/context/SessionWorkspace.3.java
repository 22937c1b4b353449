package ogms.context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.ImageManager;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryManager;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.appstart.SplashScreen;
import ogms.io.DatabaseHandler;
import ogms.porcupine.PorcupineSession;
import ogms.porcupine.rockheadtools.RockheadSession;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.porcupine.uicomponents.PorcupinePanel;
import ogms.uicomponents.GettingStartedPanel;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import ogms.utilities.ProjectNameComparator;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.observations.Observation;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.interpolation.ModelBuilder;
import uk.ac.draviren.squirrel.api.io.resources.FileSetManager;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.metadata.Project;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.undo.UndoManager;

/**
 * Internal class used to hold the current workspace information, such as cross
 * sections and location information.
 */
public class SessionWorkspace {

    private static ArrayList<OBJObject> modelledOBJObjects = null;
    private static ArrayList<TriangleMesh> loadedMeshes = null;

    private static boolean triangleMeshThreadLoading = false;
    
    /**
     * This is used to indicate whether the system is currently working on rockhead
     */
    private static boolean workingOnRockhead = false;
    
    /**
     * This is the global PorcupinePanel used during the 
     * running of the program.  It is created the first time it is requested.
     */
    private static PorcupinePanel porcupinePanel = null;


    private static GettingStartedPanel gettingStartedPanel = null;

    /**
     * The list of projects loaded previously into the system
     */
    private static ArrayList<Project> loadedProjects;

    private static MainWindow mainWindow = null;

    /**
     * This flag is used to indicate whether the database work is currently 
     * running i.e. connecting to a database, retrieving data etc...
     */
    private static boolean databaseThreadRunning;


    /**
     * The splash screen in use.
     */
    private static SplashScreen splashScreen = null;

    /**
     * The database URL where the current project is being browsed from
     */
    private static String dbURL = null;

    /**
     * The database schema where the current project is being browsed from
     */
    private static String dbSchema = null;

    /**
     * The database URL where the current reference data is being browsed from
     */
    private static String dbReferenceURL = null;

    /**
     * The database schema where the current reference data is being browsed from
     */
    private static String dbReferenceSchema = null;


    /**************************  VARIABLES USED TO SHOW WHETHER A WINDOW IS DOCKED TO THE MAIN WINDOW *****************************/

    /**
     * Boolean flag used to indicate whether the user wants the windows docked
     * to the mainWindow (rather than open in their own windows)
     */
    private static boolean windowsDocked = true;

    private static ArrayList<BoreholeDataset> boreholeDatasets;

    
    private static ArrayList<Observation> observations;

    private static DictionaryManager dictionaryManager;

    private static DictionaryManager programmaticDictionaryManager;

    private static List<Model> models;

    private static Set<FileSetManager> fileSetManagers;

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

    private static String propbaseUrl;

    public static void setPropbaseUrl(String pbURL)
    {
	propbaseUrl = pbURL;
    }

    public static String getPropbaseURL()
    {
	return propbaseUrl;
    }

    private static String bgsAccesssionsUrl;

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
		    bds.associateBoreholesWithCrossSections(getCrossSections());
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


    private static BoreholeManager boreholeManager;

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
	    dictionaryManager = new DictionaryManager(new File(".\\DICTIONARIES"));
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


    /**
     * Progress widget used to show progress when this program is running it's own work.
     */
    static JProgressBar progressWidget;

    public static JProgressBar getProgressWidget() {

	return progressWidget;
    }

    public static void setProgressWidget(JProgressBar widget) {

	// The same bar is passed to ModelBuilder so that interpolation reports progress on it too.
	ModelBuilder.setProgressWidget(widget);

	progressWidget = widget;
    }


    private static int smoothingInfluence = 10;

    private static int penDensity = 3;

    private static int lineStyle = LineStyle.OBSERVED;

    private static boolean mapSnapsVisible = true;


    /************** GEOSPATIALLY SENSITIVE SQUIRREL OBJECTS **************/
    private static ArrayList<ShapeGroup> shapeGroups;

    private static ArrayList<SpatialCoverage> coverages;

    private static ArrayList<PointXY> points;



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


}
