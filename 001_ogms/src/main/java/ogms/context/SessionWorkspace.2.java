package ogms.context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.ImageManager;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.io.DatabaseHandler;
import ogms.io.LoadResources;
import ogms.licensing.LicenseManager;
import ogms.net.wms.WMSManager;
import ogms.observer.ObservableXYPos;
import ogms.plugins.PluginManager;
import ogms.uicomponents.DataTreePanel;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.TimeKeeperPanel;
import ogms.uicomponents.wizard.InitiateWizardDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ObjectAssociator;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.SessionInfo;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * Holds all state of the current session in static fields, so every window and panel shares one
 * workspace. The per-kind lists below start as null and are created on first add.
 */
public class SessionWorkspace {
	private static JTabbedPane workspacePanelTabs=null;
	private static Object selectedObject=null;  //object currently selected in the tree
	
	private static List<GeologicalObject> geologicalObjectsMasterList;  //master list of all objects in the session
	private static ArrayList<SectionWindow> listSectionWindows = new ArrayList<SectionWindow>(); //list of section windows
    private static ArrayList<GridDataObject> loadedGrids=null; //list of loaded grids
	private static TriangleMesh theTriangleMesh = null; //triangle mesh
	private static ArrayList<TriangleMesh> loadedMeshes=null;
	
	private static Grid2DDataObject modelCap=null;  //model cap grid
	
	private static int maxProfileNodes = 200;  //profile max nodes
	private static boolean offline = false;  //standalone flag - we assume online status (i.e. WMS access) unless told otherwise
	private static boolean boreholeLabels = true;  //toggle drawing of borehole labels
	private static boolean boreholeTextures = false; //toggle drawing of borehole textures

    private static ObservableXYPos observableXYPos = new ObservableXYPos();
	private static DataTreePanel aTreePane = null;
	
	private static PhysicalPropertiesManager physicalPropertiesManager; //physical properties
	
	private static StratColumn stratColumn = null; //the strat column to use globally..!
	
	private static MainWindow mainWindow = null;
	private static boolean windowsDocked = true;
	private static ArrayList<BoreholeDataset> boreholeDatasets;
	private static WMSManager wmsManager = new WMSManager();
	private static PhysicalConstantsManager physicalConstantsManager = new PhysicalConstantsManager();

	private static String globalPropertyName = "GEOL UNIT NAME";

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

	
	private static ArrayList<OBJObject> modelledOBJObjects=null;
	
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
	
	
	private static ArrayList<GridDataObject> modelledGrids=null;
	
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
			File licenceDirectoryTest = new File(SessionWorkspace.getHome().getLicensesDirectoryPath()+"\\test.licence");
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
}
