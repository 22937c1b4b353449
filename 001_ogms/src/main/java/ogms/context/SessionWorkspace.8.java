package ogms.context;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.ImageManager;
import ogms.appstart.SplashScreen;
import ogms.licensing.LicenseManager;
import ogms.uicomponents.CreateProfileLayerOption;
import ogms.uicomponents.RockCodePickingDialog;
import ogms.webservices.GWSClient;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.DipAzimuthFixedInput;
import uk.ac.draviren.squirrel.api.interpolation.FixedValueInput;
import uk.ac.draviren.squirrel.api.interpolation.GridBasedInput;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.io.resources.FileSetManager;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.GroundhogHome;
import uk.ac.draviren.squirrel.api.session.MarkersProfileLayer;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Manages the current OGMS workspace state and settings via a singleton design
 * pattern. This class should handle all the various different configuration 
 * properties and contextual settings for the workspace. Note that 
 * 'Groundhog Home', 'Groundhog Configuration', and 'Workspace' directories are 
 * managed by the {@link GroundhogHome} object.
 */
public class SessionWorkspace {
    
    private static boolean ukSettings = false;
    
    private static SplashScreen splashScreen = null;
    
    //list of layers from which geological interpolation can be made
    private static List<Interpolator> geologicalInterpolators = null;
    private static List<String> geologicalLayerNames = null;
    
    private static int interpolatorDefaultRes = 100;
    
    private static Set<FileSetManager> fileSetManagers = null;
    
    private static boolean activeDrawingCodeIsSiteBoundary = false;
    private static Coord homeLocation = null;
    
    private static boolean showSectionHelp = true;
    
    /**
     * Active EPSG code for session
     */
    private static String epsg = "27700";
    
    private static Point2D.Double lastMapPosition;
    
    /**
     * Copies workspace files (grids, templates, dictionary, legend) from an
     * older home directory into the current workspace where they are missing.
     */
    private static void updateGroundhogHome(String depGHNestLoc) throws IOException{
        // Matching is case-insensitive on the end of the file name. "LEGEND.txt" therefore matches
        // any file whose name ends that way, not only an exact legend file.
        String[] copyExtensions = new String[]{".bgrid", ".obgrid", ".template.goml", 
            ".godic", "LEGEND.txt"};
        
        // Paths are joined with backslashes, which assumes Windows-style separators.
        File nestWorkspaceDir = new File(depGHNestLoc+"\\"+getHome().getDefaultWorkspaceDirectoryName());
        //copy over grids, templates, dictioanry, etc
        if (nestWorkspaceDir.exists()){
            for (File f:nestWorkspaceDir.listFiles()){
                for (String ext:copyExtensions){
                    if (f.getName().toUpperCase().endsWith(ext.toUpperCase())){
                        File dest = new File(getHome().getHomeDirectory()+
                                "\\"+getHome().getDefaultWorkspaceDirectoryName()+"\\"+f.getName());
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
        File incomplete = new File(path+"\\reset.incomplete");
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
        incomplete = new File(path+"\\move.incomplete");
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
                    File license = new File(getHome().getLicensesDirectoryPath()+"\\prof.licence");
                    // The licence location is remembered before the delete. prof.licence is
                    // preferred, config.dat is the fallback, and neither existing means no licence
                    // file is recreated.
                    if (!license.exists()){
                        license = new File(getHome().getLicensesDirectoryPath()+"\\config.dat");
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
                        File incompleteReset = new File(currentNestPath+"\\reset.incomplete");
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
    
    private static TimeKeeper tk = null;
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
                    if (checkModelCoverage(cs,lm)){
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
        if (cs.getMarkerCollection().hasMarkers()){
            results.add(new MarkersProfileLayer());
        }
        if (cs.hasAnnotationLayers()){
            results.addAll(cs.getAnnotationLayers());
        }
        if (cs.hasRasterGrids()){
            results.addAll(cs.getRasterGrids());
        }
        if (cs.hasPointLayers()){
            results.addAll(cs.getPointLayers());
        }

        //loop through available grids and add 2D rasters to profile for tree
        for (Grid2DDataObject grid:getLoaded2DGrids()){
            double[] bbox = grid.getBoundingBox();
            boolean intersects = false;
            // A 2D grid is added when any section segment meets the grid's bounding box, whether
            // or not the grid holds data along that segment. A section with fewer than two
            // vertices adds no grids.
            for (int i=1;i<cs.getVertices().size();i++){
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
        feInput.setDepthDatum(false);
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
    
    
}
