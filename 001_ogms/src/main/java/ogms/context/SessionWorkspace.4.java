package ogms.context;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.image.ImageManager;
import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.appstart.SplashScreen;
import ogms.io.DatabaseHandler;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.uicomponents.DataTreePanel;
import ogms.uicomponents.LogWindow;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import uk.ac.draviren.squirrel.api.cultural.MapUtils;
import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.cultural.Postcode;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.io.resources.ImageSearcher;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateManager;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;

public class SessionWorkspace {

    static private int mapCounter = 0;
    static private boolean ukSettingChecked = false;
    static private TemplateManager templateManager;
    static private WorkspaceConfiguration workspaceConfiguration = null;
    static private StringBuffer consoleJTA;
    private static int prevTabFocus = 0;    // the previous active tab on the toolbar (always 0 if no major
    // modes active...)
    // This is a temporary list, used when creating polygon coverages and shape
    // groups out of generalised selections.
    public static List<MapShape> coveragePolygons = new ArrayList<MapShape>();
    // master list of all the in-RAM GeoOBJECTS across the active workspace
    // (used for matching against checked-out DB-sourced GeoOBJECTS in local DB
    // when checking local objects in...)
    private static List<GeologicalObject> geologicalObjectsMasterList = null;
    // the list of geologicalobjects that were modified but not checked-out
    // before the user attempted to quit; these are recorded here for the QuitDialog to show
    private static List<AtomicGeologicalObject> modUncheckedOutList = null;
    private static ArrayList<MapWindow> listMapWindows = new ArrayList<MapWindow>();
    private static DataTreePanel aTreePane = null; // the tree component of the workspace explorer
    private static MainWindow mainWindow = null; // the main window as seen by user
    private static SplashScreen splashScreen = null;
    private static Map<String, File> databaseMappingFileMap = new HashMap<String, File>(); // holds the file mapped to each database table
    private static boolean windowsDocked = true;
    private static ArrayList<ShapeGroup> shapeGroups;
    private static ArrayList<SpatialCoverage> coverages;
    private static boolean boreholeShowLithoStrat = false;
    private static CrossSection activeCrossSection;
    private static ArrayList<ContourMap> contourMaps = null;
    private static String globalPropertyName = "GEOL UNIT NAME";
    private static Map<String, Rectangle2D> localGridSquares;
    private static Map<String, AuxiliaryAttribute> imageArchives;
    private static String postcodeDataFilePath = null;
    private static Map<String, Place> places = null;
    private static String agsUrl = null;
    private static String swdUrl = null;
    private static String scansUrl = null;
    private static String mosPath = null;
    private static List<TrackStyle> trackStyles = null;
    private static List<Model> models;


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
            getActiveMapWindow().remove((GeoregisteredImage) image);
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
                controllingWindow.makeCoordImageTagsTable(coord);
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


}
