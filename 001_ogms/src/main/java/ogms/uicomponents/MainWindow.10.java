package ogms.uicomponents;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.StratColumn;
import ogms.context.AnnotationsLayerManager;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.uicomponents.csm.NetworkDiagramPanel;
import ogms.uicomponents.csm.NetworkDiagramWindow;
import ogms.utilities.MeshAssociator;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ObjectAssociator;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.WorkspaceHandler;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.LogWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SessionConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

public class MainWindow extends JFrame {

    
    /**
     * Loads a project from a .gop file and from the sibling files that share its name, e.g.
     * site.boreholes.goml next to site.gop. Returns a text report with one line per loaded item.
     * Each file that is absent is skipped, so any subset of sibling files gives a partial project.
     */
    private String loadAll(final String fileName) 
    {
        // Label updates are posted to the Swing event thread with invokeLater, so they run there
        // whichever thread calls this method.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("hourglass.gif"));
                SessionWorkspace.getMainWindow().setDbLoadingLabel("Loading Project '" + fileName + "'...", Color.red, hourglassIcon);
            }
        });
        
        String nl = System.getProperty("line.separator");
        
        System.out.println("Loading project from " + fileName);
        
        // Report lines end with the platform line separator, so the text follows the local
        // convention.
        String report = "LOADING " + fileName + nl;
        
        File gopFile = new File(fileName);
        
        WorkspaceHandler wsh = null;
        // If the .gop file is missing, wsh stays null and every step that reads from it is
        // skipped. The sibling files are still read.
        if(gopFile.exists()){
            wsh = GOReader.readProject(fileName);
        }
        
        //read any grids in this folder only (single level)
        
        File projectFolder = new File(fileName).getParentFile();
        // Grids found directly in the project folder are loaded first, before anything the
        // workspace handler lists.
        readProjectLevelGrids(projectFolder);
        
        if(wsh != null){
            
            AuxiliaryAttributes projectAttrs = wsh.getProjectMetadataAttributes();
            if(projectAttrs != null)
                SessionWorkspace.getProject().setAttributes(projectAttrs);
            
            // A value that is not numeric throws NumberFormatException out of this method, and
            // that ends the whole load.
            if(wsh.getDefaultExaggeration() != null)
                SessionWorkspace.setDefaultVerticalExaggeration(Double.parseDouble(wsh.getDefaultExaggeration()));
            
            SessionWorkspace.updateProgressWidget("Loading (meshes)", 10);
            if(wsh.getMeshPaths() != null){
                for(String url : wsh.getMeshPaths()){
                    // A mesh that fails to read is only logged and left out of the report. The
                    // remaining meshes still load.
                    try {
                        SessionWorkspace.addMeshObject(GOReader.readTriangleMesh(url));
                        report += "Loaded mesh " + url + nl;
                    } catch (IOException ex) {
                        System.err.println("Mesh file could not be loaded from " + url);
                    } 
                }
            }
            
            SessionWorkspace.updateProgressWidget("Loading (modelled objects)", 15);
            if(wsh.getHorizonGrids()!= null){
                for(Grid2DDataObject gdo : wsh.getHorizonGrids()){
                    System.out.println("Loading horizon grid " + gdo.getName());
                    SessionWorkspace.addModelledObject(gdo);
                    report += "Loaded modelled grid " + gdo.getName() + nl;
                }
            }

            SessionWorkspace.updateProgressWidget("Loading (grids)", 20);
            if(wsh.getDataGrids()!= null){
                for(Grid2DDataObject gdo : wsh.getDataGrids()){
                    System.out.println("Loading data grid " + gdo.getName());
                    SessionWorkspace.addGridDataObject(gdo);
                    report += "Loaded data grid " + gdo.getName() + nl;
                }
            }
            
            SessionWorkspace.updateProgressWidget("Loading (images)", 25);
            if(wsh.getImages()!= null){
                for(GenericImage gi : wsh.getImages()){
                    System.out.println("Loading image " + gi.getName());
                    // An empty cache location falls back to the project directory. Only images
                    // whose location was defaulted here get init() called.
                    if(gi.getCacheFileLocation().equals("")){//could happen if images behave differently - e.g. .sgrd
                        //default to the cache location in the project directory
                        gi.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
                        if(gi instanceof GeoregisteredImage)
                            try {
                                ((GeoregisteredImage) gi).init();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                    }
                    String cachedImage = gi.getCacheFileLocation() + "\\LINKED_DATA_CACHE\\" + gi.getName();
                    // An image counts as loaded if either its own file or its cached copy exists.
                    // It is added to the session in both cases.
                    if(!gi.getFile().exists() && !new File(cachedImage).exists())
                        report += "Could not load image " +  gi.getName() + nl;
                    else
                        report += "Loaded image " + gi.getName() + nl;
                    SessionWorkspace.addImage(gi);
                }
            }
            
            if(wsh.getSurfaceLayerName() != null)
                SessionWorkspace.setModelCap(wsh.getSurfaceLayerName());
            
        }
        
        
        //remove the .gop extension
        String fileStub = fileName;
        // The stub drops everything from the last dot. For example, "C:\proj\site.gop" gives
        // "C:\proj\site", and every sibling path below is built as stub plus suffix. A name with
        // no dot is used unchanged.
        if(fileName.lastIndexOf(".") != -1)
            fileStub = fileName.substring(0,fileName.lastIndexOf("."));
       
        String metadataFilePath = fileStub + ".metadata.goml";
        File metadataFile = new File(metadataFilePath);
        
        // Metadata records are read here but only added to the session near the end, after the
        // geological objects and discontinuities are in place.
        List<MetadataRecord> metadataRecords = null;
        if(metadataFile.exists()){
            SessionWorkspace.updateProgressWidget("Loading (metadata)", 15); 
            metadataRecords = GOReader.readMetadata(metadataFilePath);  
            if(metadataRecords != null && metadataRecords.size() > 0){
                System.out.println("Found " + metadataRecords.size() + " metadata records");
            }
        }
        
        
        // Import tables from the session files

        SessionWorkspace.updateProgressWidget("Loading (borehole tables)", 30);
        File projectFile = gopFile;
                
        projectFolder = projectFile.getParentFile();

        Map<String, Table> projectTables = new HashMap<String, Table>();
        
        if(projectFolder != null){
            // check for a properly formed .GOP project file IE location of file, or folder of file
            if(projectFolder.exists() && projectFolder.isDirectory()){
                String fileSeparator = System.getProperty("file.separator");
                
                // a gop file may have a folder with the same name as the project as the containing
                // folder for location data tables. Check for this here.
                String projectFileName = projectFile.getName();
                // For site.gop this is "<folder>\LOCATION DATA TABLES\site". When that folder
                // exists, tables are read from it instead of the project folder, not from both.
                String tableSubFolder = projectFolder.getPath() + fileSeparator + "LOCATION DATA TABLES" + fileSeparator + projectFileName.substring(0, projectFileName.lastIndexOf("."));
                File dataTablesSubFolder = new File(tableSubFolder);
                if(dataTablesSubFolder.exists()) 
                	projectFolder = dataTablesSubFolder;

                File[] contents = projectFolder.listFiles();
                for (File f: contents){
                    // The suffix check is case-insensitive, so "x.table.goml" and "X.TABLE.GOML"
                    // both match.
                    if (f.getName().toUpperCase().endsWith(".TABLE.GOML")){
                        try {
                            Table t = TableImporter.readTable(f.toString());
                            // Tables are keyed by UUID. A later file with the same UUID replaces
                            // the earlier table.
                            projectTables.put(t.getUUID(), t);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        String boreholeFilePath = fileStub + ".boreholes.goml";
        File bhFile = new File(boreholeFilePath);
        SessionWorkspace.updateProgressWidget("Loading (borehole locations)", 35);
        ArrayList<BoreholeDataset> bhDS = null;
        if(bhFile.exists()){
            int boreholeCount = 0;
            bhDS = GOReader.readBoreholes(boreholeFilePath);
            // Tables must already be read so they can be attached here by UUID. A UUID with no
            // matching table is skipped without error.
            for(BoreholeDataset bds : bhDS){
                // The dataset source becomes the stub, then "/", then the stored source.
                bds.setSource(fileStub + "/" + bds.getSource());
                
                // At this point the boreholes are read in but the associated table data are not yet linked.
                // However table data, if any, may already be read in the previous step above
                                
                List<String> tableUUIDs = bds.getTableUUIDs();
                if(tableUUIDs != null){
                    // Attach any tables read in the step above
                    for(String tuuid : tableUUIDs){
	                	
	                	System.out.println("Looking for a table for UUID " + tuuid + " in a collection of " + projectTables.size() + " available tables");
	                	                            
	                    // exact uuid match
	                    Table t = projectTables.get(tuuid);
	                    if(t != null){
	                    	System.out.println("Found and attached for UUID " + tuuid );
	                    	bds.getTableManager().addTable(t,true);
	                    }
	
                    }
                }
                
                SessionWorkspace.addBoreholeDataset(bds);
                // Sums borehole counts across all datasets for the single report line below.
                boreholeCount += bds.getBoreholeCount();
                System.out.println("Got " + bds.getBoreholeCount() + " boreholes from " + bds.getFullName() + nl);
            }
            System.out.println("Got " + boreholeCount + " boreholes" + nl);
            if(bhDS != null && bhDS.size() > 0){
                report += "Loaded " + boreholeCount + " boreholes" + nl;
            }
        }
        
        String propsPath = fileStub + ".physical-properties.goml";
        File propFile = new File(propsPath);
        ArrayList<PhysicalPropertyMeasurement> tmpPROPS;
        SessionWorkspace.updateProgressWidget("Loading (physical properties)", 50);
        if(propFile.exists()){
            tmpPROPS = GOReader.readPhysicalProperties(propFile);
            for(PhysicalPropertyMeasurement p : tmpPROPS){
                SessionWorkspace.addPhysicalProperty(p);
            }
            
            if(tmpPROPS != null && tmpPROPS.size() > 0){
                report += "Loaded " + tmpPROPS.size() + " physical property measurements" + nl;
            }
        }
        

        String crossSectionFilePath = fileStub + ".cross-sections.goml";
        File csFile = new File(crossSectionFilePath);
        ArrayList<CrossSection> tmpCS = null;
        SessionWorkspace.updateProgressWidget("Loading (cross-sections)", 30);
        if(csFile.exists()){
            tmpCS = GOReader.readCrossSections(crossSectionFilePath);
            //now associate with boreholes

            ObjectAssociator.associateBoreholesWithCrossSections(tmpCS, SessionWorkspace.getBoreholes(), null);
        }
        
        String objFilePath = fileStub + ".objs.goml";
        File objFile = new File(objFilePath);
        ArrayList<OBJObject> objs = null;
        if(objFile.exists()){
            objs = GOReader.readOBJs(objFilePath);
            for(OBJObject objObject : objs){
                SessionWorkspace.addOBJObject(objObject);
            }
        }
        
        String shapesFilePath = fileStub + ".shapes.goml";
        File shapesFile = new File(shapesFilePath);
        List<MapShapeLayer> tmpSHP;
        SessionWorkspace.updateProgressWidget("Loading (shapes)", 35);
        if(shapesFile.exists()){
            tmpSHP = GOReader.readShapes(shapesFilePath);
            if(tmpSHP != null && tmpSHP.size() > 0){
                for(MapShapeLayer layer : tmpSHP){
                    System.out.println(">>>>> Adding shape layer " +layer.getName());
                    ShapeLayerManager.addExistingLayer(layer);
                }
                report += "Loaded " + tmpSHP.size() + " shapes" + nl;
            }
        }
        
        String pointsFilePath = fileStub + ".points.goml";
        File pointsFile = new File(pointsFilePath);
        List<MapPointLayer> tmpSHP01;
        SessionWorkspace.updateProgressWidget("Loading (points)", 40);
        if(pointsFile.exists()){
            tmpSHP01 = GOReader.readPoints(pointsFilePath);
            if(tmpSHP01 != null && tmpSHP01.size() > 0){
                for(MapPointLayer layer : tmpSHP01){
                    System.out.println(">>>>> Adding point layer " +layer.getName());
                    PointLayerManager.addLayer(layer);
                }
                report += "Loaded " + tmpSHP01.size() + " points" + nl;
            }
        }
        
        String annotationsFilePath = fileStub + ".annotations.goml";
        File annotationsFile = new File(annotationsFilePath);
        List<AnnotationCollection> tmpAnn;
        SessionWorkspace.updateProgressWidget("Loading (annotations)", 45);
        if(annotationsFile.exists()){
            tmpAnn = GOReader.readAnnotations(annotationsFilePath);
            if(tmpAnn != null && tmpAnn.size() > 0){
                for(AnnotationCollection layer : tmpAnn){
                    System.out.println(">>>>> Adding annotation layer " +layer.getName());
                    AnnotationsLayerManager.addLayer(layer);
                }
                report += "Loaded " + tmpAnn.size() + " annotations" + nl;
            }
        }
        
        //first see if there is a scheme in the project folder, this will simply have a different root name
        boolean projectSchemesLoaded = false;
        // A project layer-scheme file takes precedence over the older coding-scheme file.
        String layerSchemeFilePath = fileStub + ".layerschemes.goml";
        File layerSchemeFile = new File(layerSchemeFilePath);
        
        if(layerSchemeFile.exists()){
            List<LayerScheme> schemes = null;
            try {
                schemes = GOReader.readLayerSchemes(layerSchemeFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(schemes != null && !schemes.isEmpty()){
                for(LayerScheme s : schemes)
                    RockCodeLibrary.setLayerScheme(s);
            }
            
            // The panel is refreshed and projectSchemesLoaded is set even when reading failed or
            // returned no schemes. In that case the coding-scheme file is still not tried.
            SessionWorkspace.getLibraryPanel().updateCodingScheme();
            projectSchemesLoaded = true;
        }
        
        // The coding-scheme file is read only when no layer-scheme file exists.
        if(!projectSchemesLoaded){
        
            String codingSchemeFilePath = fileStub + ".coding_scheme.goml";
            File codingSchemeFile = new File(codingSchemeFilePath);


            SessionWorkspace.updateProgressWidget("Loading (coding schemes)", 50);
            if(codingSchemeFile.exists()){
                try {
                    GOReader.readProjectCodingScheme(codingSchemeFilePath);
                    SessionWorkspace.getLibraryPanel().updateCodingScheme();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        
        
        //check there is a templates folder for this project - default to the project folder
        String templatePath =  new File(fileName).getParent();
	        
        System.out.println("looking in :" + templatePath + " for templates");
        File templateDir = null;
        
        if(templatePath != null)
            templateDir = new File(templatePath);
        
        if(templateDir != null && templateDir.exists()) {
            String[] list = templateDir.list();
            if(list != null){
                System.out.println("LOADING TEMPLATES");
                for (String templateDirFile : list) 
                {
                    String processingFileName = templatePath + "\\" + templateDirFile;
                    // Matches any file name ending in TEMPLATE.GOML in any case, e.g.
                    // "site.template.goml" or "MyTemplate.goml".
                    if(processingFileName.toUpperCase().endsWith("TEMPLATE.GOML")){
                        templateDirFile.toUpperCase().indexOf(".");
                        List<Template> templates = GOReader.readTemplates(processingFileName);
                        if(templates != null && templates.size() > 0){
                            for(Template t : templates){
                                // Each template is validated and marked as a project template
                                // before it is added. The template combo is refreshed after every
                                // addition.
                                t.validate();
                                t.setProjectTemplate(true);
                                SessionWorkspace.addTemplate(t);
                                updateTemplateCombo();
                            }
                        }
                    }
                }
            }
        }
        
        //try to assign the default template
        if(wsh != null && wsh.getDefaultTemplateName() != null){
            // Relies on the project templates added above. The match is by name, ignoring case,
            // and the first match wins.
            for(Template t : SessionWorkspace.getTemplates()){
                if(t.getName().equalsIgnoreCase(wsh.getDefaultTemplateName())){
                    SessionWorkspace.setDefaultTemplate(t);
                    break;
                }
            }
        }
        
        String croplineFilePath = fileStub + ".croplines.goml";
        File clFile = new File(croplineFilePath);
        ArrayList<Cropline> tmpCL = null;
        SessionWorkspace.updateProgressWidget("Loading (croplines)", 50);
        if(clFile.exists()){
            tmpCL = GOReader.readCroplines(croplineFilePath);

            //now convert to MapShapeLayers
            Map<String, MapShapeLayer> layersByName = new HashMap<String, MapShapeLayer>();
            // First pass creates one layer per upper-cased rock code, so "abc" and "ABC" share a
            // layer. A repeated code replaces the entry with a fresh empty layer before any shapes
            // are added.
            for(Cropline c : tmpCL){
                String label = c.getRockCode().toUpperCase();
                layersByName.put(label, MapShapeLayer.newInstance(label));
            }
            //now firstly for each cropline add a shape to the layer
            for(Cropline c : tmpCL){
                //check the layer to see if already exists
                String label = c.getRockCode().toUpperCase();

                MapShapeLayer msl = layersByName.get(label);
                // Every label was registered in the first pass, so a layer is always found here.
                if(msl != null){
                    MapShape ms = new MapShape();
                    for(CroplineCoord cc : c.getCoordinates()){
                        ms.addCoord(new Coord(cc.getX(),cc.getY()));
                    }
                    // Only LEFT and RIGHT are carried over, as strings. Any other side value
                    // leaves the shape without a side attribute.
                    if(c.hasSideAttribution()){
                        if(c.getSideAttribute() == SideAttribute.LEFT)
                            ms.setSideAttribute("LEFT");
                        else if(c.getSideAttribute() == SideAttribute.RIGHT)
                            ms.setSideAttribute("RIGHT");
                    }
                    // The stored attribute keeps the rock code's original case, while the layer
                    // name uses upper case.
                    ms.getAuxiliaryAttributes().setAttributeValue("ROCK_CODE", c.getRockCode());
                    msl.addMapShape(ms);
                }
            }
            //now add each layer to the shape layer manager
            for(MapShapeLayer msl : layersByName.values()){
                // Layer names gain a " - MAP" suffix, e.g. "ABC" becomes "ABC - MAP". If a layer
                // with that name already exists, it is kept and this one is dropped.
                msl.setName(msl.getName() + " - MAP");
                if(ShapeLayerManager.getLayer(msl.getName()) == null)
                    ShapeLayerManager.addExistingLayer(msl);
            }
        }
        
        String faultsFilePath = fileStub + ".faults.goml";
        File mfFile = new File(faultsFilePath);
        ArrayList<MappedFault> tmpMF = null;
        SessionWorkspace.updateProgressWidget("Loading (fault traces)", 85);
        if(mfFile.exists()){
            // Fault traces are only read here. They are added to the session later, together with
            // cross-sections and croplines.
            tmpMF = GOReader.readMappedFaults(faultsFilePath);
        }
        
        String spatialCoveragesPath = fileStub + ".spatial_coverages.goml";
        File spFile = new File(spatialCoveragesPath);
        SpatialCoverage sp;
        if(spFile.exists()){
            SessionWorkspace.updateProgressWidget("Loading (spatial coverages)", 95);
            sp = null;
            // Any exception from reading or from mesh association is caught and only logged, and
            // loading continues.
            try {
                sp = GOReader.readSpatialCoveage(spatialCoveragesPath);
                
                MeshAssociator.associateSpatialCoverageToMesh(sp);
                
            } catch (Exception ex) {
                System.out.println("Problem reading spatial coverages file");
            }
        }

        // try to load a site assessment (needs the boreholes loaded before now)
        String siteAssessmentPath = fileStub + ".siteassessment.goml";
        File saFile = new File(siteAssessmentPath);
        if(saFile.exists()){
            System.out.println("found site assessment file");
            SessionWorkspace.updateProgressWidget("Loading (site assessment)", 95);
            SiteAssessment sa = null;
            try {
                sa = GOReader.readSiteAssessment(siteAssessmentPath);
                //push the phases into network diagrams
                for(Phase ph : sa.getPhases()){
                    // The CSM of each phase is initialised before the phase is put into the tree
                    // and its diagrams are built.
                    ph.initCSM(); 

                    //sa will be set later

                    SessionWorkspace.getTreePane().populateCSMInTree(ph, sa);

                    if(ph.getNetWorkDiagrams() != null){
                        for(NetworkDiagram nd : ph.getNetWorkDiagrams()){
                            // One window and panel are created for each network diagram. The panel
                            // takes the diagram's name.
                            NetworkDiagramWindow ndw = NetworkDiagramWindow.newInstance(0, ph);
                            NetworkDiagramPanel  ndp = NetworkDiagramPanel.newInstance(ndw, nd.getDiagramType(), ph, nd);
                            ndp.setName(nd.getName());
                        }
                    }



                }


                // The site is set only after every phase has been processed. Any exception above
                // skips this step and the phase combo update.
                CSMManager.setSite(sa);
                SessionWorkspace.getMainWindow().updatePhaseCombo(sa.getPhases());

            } catch (Exception ex) {
                System.err.println("Problem reading site assessment file");
                ex.printStackTrace();
            }
        }
        

        //check the cross-sections and croplines
        //they may include duplicate ids - used here for linking already existing objects to new data types
        int currNumCrossSections = 0;
        // Counts are taken before and after the combined add below, so the number of newly loaded
        // objects can be reported.
        if(SessionWorkspace.getCrossSections() != null)
            currNumCrossSections = SessionWorkspace.getCrossSections().size();
        int currNumCroplines = 0;
        if(SessionWorkspace.getCroplines() != null)
            currNumCroplines = SessionWorkspace.getCroplines().size();
        int currNumMappedFaults = 0;
        if(SessionWorkspace.getMappedFaults() != null)
            currNumMappedFaults = SessionWorkspace.getMappedFaults().size();
        
        // Cross-sections, croplines and fault traces go to the session in one call, which also
        // returns whether existing objects were replaced.
        ArrayList<AtomicGeologicalObject> tmpAll = new ArrayList<AtomicGeologicalObject>();
        if(tmpCS != null)
            tmpAll.addAll(tmpCS);
        if(tmpCL != null)
            tmpAll.addAll(tmpCL);
        if(tmpMF != null)
            tmpAll.addAll(tmpMF);
        boolean replaceObjects = SessionWorkspace.addGeologicalObjects(tmpAll);
        
        int newNumCrossSections = 0;
        if(SessionWorkspace.getCrossSections() != null)
            newNumCrossSections = SessionWorkspace.getCrossSections().size();
        int newNumCroplines = 0;
        if(SessionWorkspace.getCroplines() != null)
            newNumCroplines =SessionWorkspace.getCroplines().size();
        int newNumMappedFaults = 0;
        if(SessionWorkspace.getMappedFaults() != null)
            newNumMappedFaults = SessionWorkspace.getMappedFaults().size();
        
        int loadedCrossSections = 0;
        int loadedCroplines = 0;
        int loadedMappedFaults = 0;
        
        // In replace mode the report uses the counts read from the files. Otherwise it uses growth
        // in the session. For example, 10 cross-sections before and 12 after reports 2, even if 4
        // were read.
        if(replaceObjects){
            if(tmpCS != null)
                loadedCrossSections = tmpCS.size();

            if(tmpCL != null)
                loadedCroplines = tmpCL.size();

            if(tmpMF != null)
                loadedMappedFaults = tmpMF.size();
        }
        else{
             loadedCrossSections = newNumCrossSections - currNumCrossSections;
             loadedCroplines = newNumCroplines - currNumCroplines;
             loadedMappedFaults = newNumMappedFaults - currNumMappedFaults;
        }
        
        if(loadedCrossSections > 0){
             report += "Loaded " + loadedCrossSections + " cross-sections" + nl;
        }
        if(loadedCroplines > 0)
            report += "Loaded " + loadedCroplines + " croplines" + nl;
        if(loadedMappedFaults > 0)
            report += "Loaded " + loadedMappedFaults + " fault traces" + nl;

                
        String stratFilePath = fileStub + ".strat_column.goml";
        File scFile = new File(stratFilePath);
        StratColumn sc;
        SessionWorkspace.updateProgressWidget("Loading (strat column)", 95);
        if(scFile.exists()){       
            sc = GOReader.readStratColumn(stratFilePath);
            System.out.println("Got strat column");
            SessionWorkspace.setStratColumn(sc);
            report += "Loaded strat column " + nl;
            // The property combo is refreshed once the strat column is set, so it can reflect that
            // column.
            updatePropertyCombo();
        }
        
        
        String featuresPath = fileStub + ".features.goml";
        File featuresFile = new File(featuresPath);
        List<Feature> features;
        if(featuresFile.exists()){
            // Features are resolved against the geological objects already in the session, so this
            // must follow the combined add above.
            features = GOReader.readFeatures(featuresPath,SessionWorkspace.getGeologicalObjects(true));
            if(features != null){
                for(Feature f : features){
                    SessionWorkspace.addFeature(f);
                }
            }
        }
        
        String refsPath = fileStub + ".references.goml";
        File refsFile = new File(refsPath);
        List<BasicReference> refs;
        if(refsFile.exists()){
            refs = GOReader.readReferences(refsPath);
            if(refs != null){
                for(BasicReference ref : refs){
                    SessionWorkspace.addReference(ref);
                }
            }
        }
        
        String discPath = fileStub + ".discontinuities.goml";
        File discFile = new File(discPath);
        List<GeologicalDiscontinuity> discs;
        if(discFile.exists()){
            discs = GOReader.readDiscontinuities(discPath);
            if(discs != null){
                System.out.println("Adding " + discs.size() + " UCs");
                for(GeologicalDiscontinuity disc : discs){
                    // Only unconformities are kept. Other discontinuity types read from the file
                    // are ignored.
                    if(disc instanceof Unconformity){
                        SessionWorkspace.addUnconformity((Unconformity)disc);
                    }
                }
            }
        }
        
        //process the discontinuities and faults
        SessionWorkspace.associateDiscontinuitiesWithGeometries();
        // Fault traces and unconformities must be in the session before these associations run.
        System.out.println("Associating fault sticks with fault traces...");
        SessionWorkspace.associateFaultTracesWithSticks(true);

        
        //Metadata Records
        if(metadataRecords != null && metadataRecords.size() > 0){
            List<MetadataRecord> usedDataRecords = new ArrayList<MetadataRecord>();
            // Records are added in file order, after the objects they may describe have been
            // loaded.
            for(MetadataRecord record : metadataRecords){
                SessionWorkspace.addMetadataRecord(record); 
            }
        }
        
        String modelsFilePath = fileStub + ".models.goml";
        File modelsFile = new File(modelsFilePath);
        
        SessionWorkspace.updateProgressWidget("Loading (models)", 98);
        if(modelsFile.exists()){

            // Only 2D grids already in the session are offered to models. These include grids from
            // the handler, the project folder and the models steps that ran before.
            List<QueryableLayer> compatibleLayers = new ArrayList<QueryableLayer>();
            for(GridDataObject gdo : SessionWorkspace.getAllGrids())    
            {     
                if(gdo instanceof Grid2DDataObject){ 
                    compatibleLayers.add((Grid2DDataObject)gdo); 
                } 
            }

            //ensure any grids are loaded into the session before we resolve the models 
            List<LayerModel> models = GOReader.readModels(modelsFilePath); 
            if(models != null){ 
                for(LayerModel m: models){ 
                    if(m.hasLayers()){ 
                        // Model layers are first matched to existing grids. A layer still lacking
                        // data then loads its own, and any 2D grid produced that way is added to
                        // the session.
                        ModelUtilities.synchDataObjectOnModelLayers(m,compatibleLayers);
                        for(ModelLayer layer : m.getLayers()){
                            if(!layer.hasLayerData()){
                                QueryableLayer data = ModelUtilities.loadAndSynchDataObject(layer);
                                if(data != null && data instanceof Grid2DDataObject){
                                    SessionWorkspace.addGridDataObject((Grid2DDataObject)data);
                                }
                            }
                        }
                    }

                    // All associated data should be (re-)attached now.
                    SessionWorkspace.addModel(m);
                }
            }
                
            // This line is reported whenever the models file exists, even if reading returned
            // null.
            report += "Loaded models " + nl;

        }
        

        String sessionConfigPath = fileStub + ".sessionconfig.goml";
        File sessionFile = new File(sessionConfigPath);
        if(sessionFile.exists()){
            SessionWorkspace.updateProgressWidget("Loading (Session Configuration)", 98);
            SessionConfiguration config;
            try {
                // Any exception stops the remaining window setup. Windows created before the
                // failure stay open.
                config = GOReader.readSessionConfiguration(sessionConfigPath);
                
                if(config.hasTimeKeeper())
                    SessionWorkspace.setDefaultTimeKeeper(config.getTimeKeeper());
                
                //map windows from session configuration
                for(MapWindowConfiguration mwc : config.getMapWindows()){
                    
                    MapWindow mapWindow = new MapWindow(mwc.getName(),mwc);
                    List<DrawableMapShapeLayer> shapeLayers = new ArrayList<DrawableMapShapeLayer>();
                    
                    if(mwc.hasLayers()){
                        
                        List<WindowLayer> removeLayer = null;
                        // Each window layer is bound to the first loaded layerable with the same
                        // label (ignoring case) and the same type.
                        for(WindowLayer wl : mwc.getLayers()){
                            System.out.println("Window Layer:" + wl.getName());
                            //find the real layer associated with this window layer (should all be loaded now?)
                            for(Layerable l : SessionWorkspace.getLayerableObjects(false)){
                                if(l.getLayerLabel().equalsIgnoreCase(wl.getName()) && l.getLayerType() == wl.getType().intValue()){
                                    //some things to check if the file still exists
                                    if((l instanceof GeoregisteredImage && !((GeoregisteredImage)l).getFile().exists())){
                                        // A georegistered image whose file is gone is marked for
                                        // removal, and the search goes on without a break. A later
                                        // candidate with the same label and type can still be
                                        // bound.
                                        if(removeLayer == null)
                                            removeLayer = new ArrayList<WindowLayer>();
                                        removeLayer.add(wl);
                                    }
                                    else{
                                        wl.setLayer(l);
                                        if(l instanceof DrawableMapShapeLayer)
                                            shapeLayers.add((DrawableMapShapeLayer)l);
                                        break;
                                    }
                                }
                            }
                        }
                        
                        // Marked layers are removed after the loop rather than while iterating
                        // mwc.getLayers().
                        if(removeLayer != null)
                            mwc.removeLayers(removeLayer);
                    }

                    System.out.println("Creating a new mapwindow:" + mwc.getName());
                    // The window is registered before its background colour is set and before its
                    // shape layers are initialised against it.
                    SessionWorkspace.addMapWindow(mapWindow);
                    
                    if(mwc.getCanvasColour() != null)
                        mapWindow.getGraphicsPanel().setBackgroundColour(mwc.getCanvasColour());
                    
                    
                    for(DrawableMapShapeLayer dmsl : shapeLayers){
                        dmsl.initLayers(mapWindow);
                    }
                    
                    mapWindow.zoomToCentrePoint();
                }
                
                //Cross-section windows from session configuration
                for(SectionWindowConfiguration swc : config.getSectionWindows()){
                    
                    //get back the cross-section
                    CrossSection cs = SessionWorkspace.getCrossSection(swc.getName());
                    // A section window whose cross-section is not loaded is skipped without a
                    // message.
                    if(cs == null)
                        continue;
                    
                    SectionWindow sectionWindow = new SectionWindow(cs,swc);
                    if(swc.hasLayers()){
                        
                        for(ProfileWindowLayer pwl : swc.getLayers()){
                            System.out.println("Window Layer:" + pwl.getName() + " of type " + pwl.getType());
                            //find the real layer associated with this window layer (should all be loaded now?)
                            for(ProfileLayerable l : SessionWorkspace.getProfileLayerableObjects(cs)){
                                System.out.println("considering layer:" + l.getLayerLabel() + " of type " + l.getLayerType());
                                // layer type 11 matches on type alone, regardless of label
                                if(l.getLayerLabel().equalsIgnoreCase(pwl.getName()) || l.getLayerType() == 11){
                                    // Even a type-11 layer must have the same type as the window
                                    // layer. For other types the label must match as well.
                                    if(l.getLayerType() == pwl.getType().intValue()){
                                        System.out.println("found layer");
                                        pwl.setLayer(l);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    System.out.println("Creating a new sectionwindow:" + swc.getName());
                    // Each section window is added both to the tabs and to the session's list.
                    SessionWorkspace.getMainWindow().addSectionWindowToTabs(sectionWindow);
                    SessionWorkspace.addSectionWindowToList(sectionWindow);
                    if(swc.getCanvasColour() != null)
                        sectionWindow.getGraphicsPanel().setBackgroundColour(swc.getCanvasColour());
                }
                //Log windows from session configuration
                for(LogWindowConfiguration lwc : config.getLogWindows()){
                    
                    // A log window is recreated only when both its TEMPLATE name and BOREHOLE UUID
                    // attributes resolve. Otherwise it is skipped.
                    Template template = SessionWorkspace.getTemplateByName(lwc.getAuxiliaryAttributes().getAttributeValue("TEMPLATE"));
                    Borehole bh = SessionWorkspace.getBoreholeByUUID(lwc.getAuxiliaryAttributes().getAttributeValue("BOREHOLE"));
                    
                    if(bh != null && template != null){
                        LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, template);
                        lw.setPageConfiguration(lwc);
                    }  
                }
                        
                // The 3D window configurations are handed to the scene as a whole.
                GLGeoScene.setConfigs(config.getThreeDeeWindows());
                
                
            } catch (Exception ex) {
                System.err.println("Problem reading session configuration file");
                ex.printStackTrace();
            }
        }

        
        // invokeLater runs tasks in the order they are posted, so this label always replaces the
        // loading label set at the start.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
                SessionWorkspace.getMainWindow().setDbLoadingLabel("Project loaded", Color.black, hourglassIcon);
            }
        });
        
        // The widget is set to 100 even when some sibling files failed to read.
        SessionWorkspace.updateProgressWidget("Load complete", 100);
        SessionWorkspace.updateTree();
        
        return report;
        
    }

    
}
