package ogms.context;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.image.ImageManager;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.opengl.glgeologicalobjects.surfaces.GLGridWindowLayer;
import ogms.opengl.glgeologicalobjects.surfaces.GLMapWindowLayer;
import ogms.uicomponents.CreateLayerOption;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.PointPicker;
import ogms.uicomponents.ProfessionalPrompt;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.TimeKeeperPanel;
import ogms.uicomponents.wizard.InitiateWizardDialog;
import ogms.uicomponents.wizard.ProjectWizardDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.GroundhogProject;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.SiteBoundaryLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class SessionWorkspace {

    /**
     * The default vertical exaggeration to apply to all new cross-sections
     */
    private static double defaultVerticalExaggeration = 1;

    /**
     * The 'open' section and map windows. Some tools act on all the 'open' windows
     */
    private static ArrayList<SectionWindow> listSectionWindows = new ArrayList<SectionWindow>();
    private static ArrayList<MapWindow> listMapWindows = new ArrayList<MapWindow>();
    private static FileWriter startupLogFile;

    private static TimeKeeper tk;
    private static TimeKeeperPanel timePanel;
    private static boolean lineSmoothingActive = false;
    private static GroundhogProject project;
    private static String postgreSQLConnectString = null;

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
                lm.buildModel();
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
                startupLogFile = new FileWriter(getHome().getGroundhogHomeConfigurationDirectory() + "\\startupLog.txt", false);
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
            startupLogFile = new FileWriter(getHome().getGroundhogHomeConfigurationDirectory() + "\\startupLog.txt", true);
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
            closeStartUpLogEntry();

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
            String flagFile = getHome().getHomeDirectory() + "\\move.pending";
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
    
    private static boolean formatPaintMode = false;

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
    private static Stylable activeStylableObject = null;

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
        File manPath = new File(".\\Factory Settings\\CONFIGURATION\\Groundhog Data Entry Template.xltx");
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
        File templateFile = new File(".\\Factory Settings\\CONFIGURATION\\CSM Components Import Template.xltx");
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
