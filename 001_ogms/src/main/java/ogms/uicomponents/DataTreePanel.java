package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.Regular3DGrid;
import ogms.api.image.GenericImage;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.api.util.NamedObjectComparator;
import ogms.context.AnnotationsLayerManager;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.licensing.LicenseManager;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.utilities.CroplineNameComparator;
import ogms.utilities.CrossSectionNameComparator;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.resources.FileResource;
import uk.ac.draviren.squirrel.api.io.resources.FileSet;
import uk.ac.draviren.squirrel.api.io.resources.FileSetManager;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.FeatureCollection;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel  extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode annotationsNode;

    private DefaultMutableTreeNode sectionsNode;
    private DefaultMutableTreeNode croplinesNode;
    private DefaultMutableTreeNode boreholesNode;

    private DefaultMutableTreeNode mapShapeLayersNode;
    private DefaultMutableTreeNode faultsNode;
    private DefaultMutableTreeNode unconformitiesNode;
    private DefaultMutableTreeNode contoursNode;
    private DefaultMutableTreeNode modelledObjectNode;
    private DefaultMutableTreeNode stratColumnNode;
    private DefaultMutableTreeNode featuresNode;

    private DefaultMutableTreeNode modelsNode;
    private DefaultMutableTreeNode propsNode;
    private DefaultMutableTreeNode constNode;
    private DefaultMutableTreeNode gridsNode;
    private DefaultMutableTreeNode wmsNode;
    private DefaultMutableTreeNode dictionaryNode;
    private DefaultMutableTreeNode tinsNode;
    private DefaultMutableTreeNode spatialCoverageNode;
    private DefaultMutableTreeNode imagesNode;
    private DefaultMutableTreeNode referencesNode;
    /**
     * These six nodes are replaced on each rebuild, so they are valid only until the next call to
     * loadObjectsImpl.
     */
    private DefaultMutableTreeNode refRefNode;
    private DefaultMutableTreeNode refMapNode;
    private DefaultMutableTreeNode refScanNode;
    private DefaultMutableTreeNode refDatasetNode;
    private DefaultMutableTreeNode refModelNode;
    private DefaultMutableTreeNode refPublNode;
    private DefaultMutableTreeNode accessionsNode;
    private DefaultMutableTreeNode templatesNode;
    private DefaultMutableTreeNode trackStylesNode;
    private DefaultMutableTreeNode renderersNode;

    // File sets, which contain File Resources
    private DefaultMutableTreeNode filesetNode;

    private DefaultMutableTreeNode phasesNode;
    private DefaultMutableTreeNode layerModelNode;


    /**
     * The tree whose model is reloaded and whose root path is expanded after every rebuild.
     */
    private ObjectTree navTree;
    

    /**
      * Clears all category nodes and rebuilds them from the current session contents.
      */
    public void loadObjectsImpl() throws Exception {
        sectionsNode.removeAllChildren();
        croplinesNode.removeAllChildren();
        boreholesNode.removeAllChildren();
        mapShapeLayersNode.removeAllChildren();
        gridsNode.removeAllChildren();
        tinsNode.removeAllChildren();
        spatialCoverageNode.removeAllChildren();
        imagesNode.removeAllChildren();
        faultsNode.removeAllChildren();
        unconformitiesNode.removeAllChildren();
        modelledObjectNode.removeAllChildren();
        wmsNode.removeAllChildren();
        dictionaryNode.removeAllChildren();
        stratColumnNode.removeAllChildren();
        // featuresNode is dereferenced only when this check passes, both here and where it is
        // filled. Otherwise it is neither cleared nor repopulated, so it keeps whatever children
        // it had.
        if (LicenseManager.isProfessionalVersion()) {
            featuresNode.removeAllChildren();
        }
        layerModelNode.removeAllChildren();
        modelsNode.removeAllChildren();
        propsNode.removeAllChildren();
        constNode.removeAllChildren();
        contoursNode.removeAllChildren();
        // The same rule applies to referencesNode and accessionsNode: they are cleared and filled
        // only for internal users.
        if (SessionWorkspace.isInternalUser()) {
            referencesNode.removeAllChildren();
            accessionsNode.removeAllChildren();
        }
        templatesNode.removeAllChildren();
        trackStylesNode.removeAllChildren();
        renderersNode.removeAllChildren();
        filesetNode.removeAllChildren();
        phasesNode.removeAllChildren();
        annotationsNode.removeAllChildren();

        // n1 is reused as scratch in several sections, and each section assigns it before use.
        DefaultMutableTreeNode n1 = null;

        // Contour maps first...
        if (SessionWorkspace.getContourMaps() != null && SessionWorkspace.getContourMaps().size() > 0) {
            List<ContourMap> mapList = SessionWorkspace.getContourMaps();
            for (ContourMap cm: mapList) {
                if (cm != null) {
                    DefaultMutableTreeNode mapNode = new DefaultMutableTreeNode(cm);
                    contoursNode.add(mapNode);
                    for (Contour c: cm.getContours()) {
                        mapNode.add(new DefaultMutableTreeNode(c));
                    }
                }
            }
        }

        // ... then the faults
        if (SessionWorkspace.getMappedFaults() != null && SessionWorkspace.getMappedFaults().size() > 0) {
            List<MappedFault> faultList = SessionWorkspace.getMappedFaults();
            for (MappedFault eachMF: faultList) {
                if (eachMF != null) {
                    DefaultMutableTreeNode fNode = buildFaultTraceNode(eachMF);
                    faultsNode.add(fNode);
                }
            }
        }
        
        // ... then the sections, sorted by name
        if (SessionWorkspace.getCrossSections() != null && SessionWorkspace.getCrossSections().size()>0) {
            List<CrossSection> sortedSectionList = SessionWorkspace.getCrossSections();
            // The list returned by the session is sorted in place; no copy is taken here.
            // Collections.sort needs a modifiable list, or it throws
            // UnsupportedOperationException.
            Collections.sort(sortedSectionList, new CrossSectionNameComparator());

            for (CrossSection eachCS: sortedSectionList) {
                if (eachCS != null) {
                    DefaultMutableTreeNode csNode = buildSectionNode(eachCS);
                    sectionsNode.add(csNode);
                }
            }
        }

        // This is where we populate the croplines tree 
        if (SessionWorkspace.getCroplinesGroupedByRockCode() != null && SessionWorkspace.getCroplinesGroupedByRockCode().size()>0) {
            List<CroplineGroup> sortedCroplineList = SessionWorkspace.getCroplinesGroupedByRockCode();
            Collections.sort(sortedCroplineList, new CroplineNameComparator());

            for (CroplineGroup eachCG: sortedCroplineList) {
                if (eachCG != null) {
                    DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(eachCG);
                    croplinesNode.add(groupNode);

                    // The cropline groups have their own set of branches
                    for (Cropline cl: eachCG.getCroplines()) {

                        DefaultMutableTreeNode individualLineNode = new DefaultMutableTreeNode(cl);
                        groupNode.add(individualLineNode);

                        // Are there any attributes attached to this cropline?
                        if (cl.hasMetadataID()) {
                            MetadataRecord record = SessionWorkspace.getMetadataRecord(cl);
                            if (record != null) {
                                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                                if (record.hasEntries()) {
                                    for (MetadataEntry entry: record.getEntries()) {
                                        mNode.add(new DefaultMutableTreeNode(entry));
                                    }
                                }
                                individualLineNode.add(mNode);
                            } else {
                                System.err.println ("Couldn't find metadata entry for cropline: " + cl.getMetadataID());
                            }
                        }
                    }
                }
            }
        }

        // Populate the boreholes branch
        if (SessionWorkspace.getBoreholeDatasets() != null && SessionWorkspace.getBoreholeDatasets().size()>0) {
            // Null datasets are skipped. buildLocationFolderInTree adds the children for each
            // dataset.
            for (BoreholeDataset bds: SessionWorkspace.getBoreholeDatasets()) {
                if (bds == null) {
                    continue;
                }
                DefaultMutableTreeNode bdsNode = new DefaultMutableTreeNode(bds);
                boreholesNode.add(bdsNode);

                buildLocationFolderInTree ( bds, bdsNode );
            }
        }

        // Now the modelled OBJ objects
        if (SessionWorkspace.getModelledOBJObjects() != null && SessionWorkspace.getModelledOBJObjects().size() > 0) {
            for (OBJObject obj: SessionWorkspace.getModelledOBJObjects()) {
                if (obj == null) {
                    continue;
                }
                addToTree(obj);
            }
        }

        // Shape layers...
        if ( ShapeLayerManager.getLayers() != null && ShapeLayerManager.getLayers().size() > 0) {
            // Shape layers, images, unconformities and physical constants are added without null
            // checks. A null element gives a node holding null rather than being skipped.
            for ( MapShapeLayer msl: ShapeLayerManager.getLayers() ) {
                DefaultMutableTreeNode mslNode = new DefaultMutableTreeNode(msl);
                mapShapeLayersNode.add (mslNode);
            }
        }

        // Point layers, listed with the boreholes...
        if ( PointLayerManager.getLayers() != null && PointLayerManager.getLayers().size() > 0) {
            // Point layers go under boreholesNode, after the borehole datasets, so they appear
            // below the datasets in that branch.
            for ( MapPointLayer layer: PointLayerManager.getLayers() ) {
                DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(layer);
                boreholesNode.add (dmtn);
            }
        }

        // ... and the stratigraphic column
        if (SessionWorkspace.getStratColumn() != null) {
            StratColumn sc = SessionWorkspace.getStratColumn();
            if (sc != null) {
                // Each top-level column node is passed to populateStratNodes, which builds its
                // subtree under stratColumnNode.
                for (StratColumnNode scn : sc.getNodes()) {
                    populateStratNodes(stratColumnNode, scn);
                }
            }
        }

        // Feature collection - professional only
        if (LicenseManager.isProfessionalVersion()) {
            FeatureCollection fc = SessionWorkspace.getFeatureCollection();
            if (fc != null && fc.hasFeatures()) {
                for (Feature f: fc.getFeatures()) {
                    n1 = new DefaultMutableTreeNode ( f );
                    buildFeatureNode(n1, f);
                    featuresNode.add (n1);
                }
            }
        }

        // ... then the dictionaries
        if (SessionWorkspace.getDictionaryManager().getDictionaryCount() > 0) {
            // getDictionaries returns a Collection, which Collections.sort cannot take. The
            // dictionaries are therefore copied into a list first, and only the copy is sorted.
            Collection<Dictionary> dics = SessionWorkspace.getDictionaryManager().getDictionaries();
            List<Dictionary> sortedDics = new ArrayList<Dictionary>();
            for(Dictionary dic : dics){
                sortedDics.add(dic);
            }
            //sort dictionaries lists
            Collections.sort(sortedDics, new NamedObjectComparator());
            for(Dictionary dic : sortedDics){
                n1 = new DefaultMutableTreeNode(dic);
                dictionaryNode.add(n1);
                //loop through all of the dictionary entries
                for(DictionaryEntry entry: dic.getEntriesAsList()){                    
                    DefaultMutableTreeNode entryNode = new DefaultMutableTreeNode(entry);
                    //are there any attributes attached to this object?
                    if(!entry.getAuxiliaryAttributes().isEmpty()){
                        //Here we populate branches with the attributes
                        for(AuxiliaryAttribute aa: entry.getAuxiliaryAttributes().getAuxiliaryAttributes().values()){
                            DefaultMutableTreeNode attrNode = buildAttributeNode(aa);
                            entryNode.add(attrNode);
                        }
                    }
                    n1.add(entryNode);
                }
            }
        }

        // ... then images
        if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0) {
            for (GenericImage im: SessionWorkspace.getLoadedImages()) {
                n1 = new DefaultMutableTreeNode(im);
                imagesNode.add(n1);
            }
        }


        // File sets
        Set<FileSetManager> fsms = SessionWorkspace.getFileSetManagers();
        if (fsms != null && !fsms.isEmpty()) {
            for (FileSetManager fsm: fsms) {
                n1 = new DefaultMutableTreeNode(fsm);
                filesetNode.add(n1);

                if (fsm.hasSets()) {
                    for (FileSet fs: fsm.getFileSets()) {
                        DefaultMutableTreeNode fsNode = new DefaultMutableTreeNode(fs);
                        n1.add(fsNode);

                        if (fs.hasResources()) {
                            for (FileResource fr: fs.getResources()) {
                                DefaultMutableTreeNode frNode = new DefaultMutableTreeNode(fr);
                                fsNode.add(frNode);
                            }
                        }
                    }
                }
            }
        }

        // The physical property values for the model
        if (SessionWorkspace.getPhysicalPropertiesManager() != null && SessionWorkspace.getPhysicalPropertiesManager().getAllGroups().size()>0) {
            for (PhysicalPropertyKeyedGrouping group: SessionWorkspace.getPhysicalPropertiesManager().getAllGroups()) {
                n1 = new DefaultMutableTreeNode(group);
                propsNode.add(n1);
                // A grouping is iterated directly for its measurements. Each measurement's
                // attributes are read without a null check.
                for (PhysicalPropertyMeasurement pr: group) {
                    DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(pr);
                    n1.add(n2);
                    for (AuxiliaryAttribute aa: pr.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        DefaultMutableTreeNode n3 = buildAttributeNode(aa);
                        n2.add(n3);
                    }
                }
            }
        }

        // Spatial Coverage
        if (SessionWorkspace.getCoverages() != null && SessionWorkspace.getCoverages().size()>0) {
            for (SpatialCoverage sc: SessionWorkspace.getCoverages()) {
                n1 = new DefaultMutableTreeNode (sc);
                spatialCoverageNode.add(n1);
                // Add the polygons
                if (sc != null) {
                    if (sc.getCoveragePolygons() != null) {
                        for (CompoundMapShapePolygon cmp: sc.getCoveragePolygons()) {
                            populateCompoundPolygonNodes(n1, cmp);
                        }
                    }
                }
            }
        }
        // Coverages held in the polygon state
        if (SessionWorkspace.getPolygonState() != null && SessionWorkspace.getPolygonState().hasCoverages()) {
            for (SpatialCoverage sc: SessionWorkspace.getPolygonState().getCoverages().values()) {
                n1 = new DefaultMutableTreeNode (sc);
                spatialCoverageNode.add(n1);
                // Add the polygons
                if (sc != null) {
                    if (sc.getCoveragePolygons() != null) {
                        for (CompoundMapShapePolygon cmp: sc.getCoveragePolygons()) {
                            populateCompoundPolygonNodes(n1, cmp);
                        }
                    }
                }
            }
        }
        //Modelled GridDataObjects
        if (SessionWorkspace.getModelledGrids() != null && SessionWorkspace.getModelledGrids().size()>0) {
            for (GridDataObject gdo: SessionWorkspace.getModelledGrids()) {
                if (gdo != null) {
                    DefaultMutableTreeNode gdoNode = new DefaultMutableTreeNode(gdo);
                    modelledObjectNode.add(gdoNode);

                    // Build the property details for the 3D grid
                    if (gdo instanceof Regular3DGrid) {
                        Regular3DGrid g3d = (Regular3DGrid) gdo;
                        for (GridPropertyDefinition gpd: g3d.getProperties().values()) {
                            DefaultMutableTreeNode gpdNode = new DefaultMutableTreeNode(gpd);
                            gdoNode.add(gpdNode);
                            // Properties may have categories available if they are of type CategorizedProperty
                            if (gpd instanceof CategorizedProperty) {

                                for (GridPropertyCategory category: ((CategorizedProperty)gpd).getCategories()) {
                                    gpdNode.add(new DefaultMutableTreeNode(category));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Loaded grids
        if (SessionWorkspace.getLoadedGrids() != null && SessionWorkspace.getLoadedGrids().size()>0) {
            System.out.println ("Loading grids");
            for (GridDataObject gdo: SessionWorkspace.getLoadedGrids()) {
                if (gdo != null) {
                    DefaultMutableTreeNode gdoNode = new DefaultMutableTreeNode(gdo);
                    gridsNode.add(gdoNode);

                    // Build the property details for the 3D grid
                    if (gdo instanceof Regular3DGrid) {
                        Regular3DGrid g3d = (Regular3DGrid) gdo;
                        if (g3d.hasProperties()) {
                            for (GridPropertyDefinition gpd: g3d.getProperties().values()) {
                                DefaultMutableTreeNode gpdNode = new DefaultMutableTreeNode(gpd);
                                gdoNode.add(gpdNode);
                                // Properties may have categories available if they are of type CategorizedProperty
                                if (gpd instanceof CategorizedProperty) {
                                    if (((CategorizedProperty)gpd).hasCategories()) {
                                        for (GridPropertyCategory category: ((CategorizedProperty)gpd).getCategories()) {
                                            gpdNode.add(new DefaultMutableTreeNode(category));
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // Meshes...
        if (SessionWorkspace.getLoadedMeshes() != null && SessionWorkspace.getLoadedMeshes().size()>0) {
            for (TriangleMesh tm: SessionWorkspace.getLoadedMeshes()) {
                if (tm != null) {
                    DefaultMutableTreeNode gdoNode = new DefaultMutableTreeNode(tm);
                    tinsNode.add(gdoNode);

                    // Add any spatial coverage (the TIN extent)
                    if (tm.getSpatialCoverage() != null) {
                        SpatialCoverage sc = tm.getSpatialCoverage();
                        n1 = new DefaultMutableTreeNode (sc);
                        if (!sc.isEmptyCoverage()) {
                            for (CompoundMapShapePolygon cmp: sc.getCoveragePolygons()) {
                                populateCompoundPolygonNodes(n1, cmp);
                            }                            
                        }
                        gdoNode.add(n1);
                    }
                }
            }
        }

        // WMS Services
        if (SessionWorkspace.getWmsManager().hasServices()) {
            System.out.println ("Loading WMS services");
            for (WebMapService wms: SessionWorkspace.getWmsManager().getServices()) {
                System.out.println ("Loading " + wms.getName());
                // A service without a name gets no node, and neither do its layers.
                if (wms != null && wms.getName() != null) {
                    DefaultMutableTreeNode n = new DefaultMutableTreeNode(wms);
                    wmsNode.add(n);
                    if (wms != null && wms.getViewableLayers() != null) {
                        for (WebMapServiceLayer wmsl: wms.getViewableLayers()) {
                            DefaultMutableTreeNode nn = new DefaultMutableTreeNode(wmsl);
                            n.add(nn);
                        }
                    }
                }
            }
            System.out.println("WMS services loaded");
        }

        // Physical constants
        if (SessionWorkspace.getPhysicalConstantsManager() != null && SessionWorkspace.getPhysicalConstantsManager().getAllPhysicalConstants().size()>0) {
            DefaultMutableTreeNode nn = null;
            for (PhysicalConstant pc: SessionWorkspace.getPhysicalConstantsManager().getAllPhysicalConstants()) {
                nn = new DefaultMutableTreeNode(pc);
                constNode.add(nn);
            }
        }

        // Unconformities
        if (SessionWorkspace.getUnconformities() != null && SessionWorkspace.getUnconformities().size()>0) {
            for (Unconformity uc: SessionWorkspace.getUnconformities()) {
                unconformitiesNode.add (new DefaultMutableTreeNode (uc));
            }
        }

        // The six reference sub-nodes are created fresh on every rebuild, so earlier instances
        // held in the ref*Node fields become detached. They are added in the order General, Map,
        // Scan, Model, Publication, Dataset, which is the order shown in the tree, not the order
        // they are created above.
        if (SessionWorkspace.isInternalUser()) {
            // References and Accessions (internal use only)
            refRefNode = new DefaultMutableTreeNode("General References");
            refMapNode = new DefaultMutableTreeNode("Map References");
            refModelNode = new DefaultMutableTreeNode("Model References");
            refPublNode = new DefaultMutableTreeNode("Publication References");
            refScanNode = new DefaultMutableTreeNode("Scan References");
            refDatasetNode = new DefaultMutableTreeNode("Dataset References");
            // Add them to the tree first, in preparation
            try {
                referencesNode.add(refRefNode);
                referencesNode.add(refMapNode);
                referencesNode.add(refScanNode);
                referencesNode.add(refModelNode);
                referencesNode.add(refPublNode);
                referencesNode.add(refDatasetNode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (SessionWorkspace.getReferences() != null) {
                for (BasicReference ref: SessionWorkspace.getReferences()) {
                    if (ref != null) {
                        // Types are matched ignoring case, so "scan" and "Scan" both go under Scan
                        // References. Any type not listed, such as "REPORT", goes under General
                        // References.
                        String typeStr = ref.getType();
                        if (typeStr.equalsIgnoreCase("SCAN")) {
                            refScanNode.add(new DefaultMutableTreeNode(ref));
                        } else if (typeStr.equalsIgnoreCase("MODEL")){
                            refModelNode.add(new DefaultMutableTreeNode(ref));
                        } else if (typeStr.equalsIgnoreCase("PUBLICATION")) {
                            refPublNode.add(new DefaultMutableTreeNode(ref));
                        } else if (typeStr.equalsIgnoreCase("MAP")){
                            refMapNode.add(new DefaultMutableTreeNode(ref));
                        } else if (typeStr.equalsIgnoreCase("DATASET")){
                            refDatasetNode.add(new DefaultMutableTreeNode(ref));
                        } else {
                            refRefNode.add(new DefaultMutableTreeNode(ref));
                        }
                    }
                }
            }
            if (SessionWorkspace.getAccessions() != null) {
                for (BGSAccession a: SessionWorkspace.getAccessions()) {
                    if (a != null) {
                        accessionsNode.add (new DefaultMutableTreeNode(a));
                    }
                }
            }

        }

        // Null templates are skipped. addTemplateDetailsToTemplateNode fills in the children of
        // each template node.
        if (SessionWorkspace.getTemplates() != null) {
            for (Template t: SessionWorkspace.getTemplates()) {
                if (t != null) {
                    DefaultMutableTreeNode templateNode = new DefaultMutableTreeNode(t);
                    templatesNode.add(templateNode);
                    // now add in the template details
                    addTemplateDetailsToTemplateNode(t, templateNode);
                }
            }
        }


        // Track styles
        if (SessionWorkspace.getTrackStyles() != null) {
            for (TrackStyle t: SessionWorkspace.getTrackStyles()) {
                if (t != null) {
                    DefaultMutableTreeNode trackStyleNode = new DefaultMutableTreeNode(t);
                    trackStylesNode.add ( trackStyleNode );
                }
            }
        }

        // Models, with their layers
        if (SessionWorkspace.hasModels()) {
            // Models are added under layerModelNode. modelsNode is cleared above but receives no
            // children in this method.
            for (Model m: SessionWorkspace.getModels()) {
                if (m != null) {
                    DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(m);
                    layerModelNode.add(mNode);

                    // Only a LayerModel gets layer children. Any other Model is shown as a single
                    // node.
                    if (m instanceof LayerModel) {
                        LayerModel lm = (LayerModel)m;
                        System.out.println (">>>>> Adding layers to model " + lm.getName() + " <<<<<");
                        if (lm.hasLayers()) {
                            for (ModelLayer layer: lm.getLayers()) {
                                System.out.println ("Adding a layer..." + layer.getName());
                                DefaultMutableTreeNode lNode = new DefaultMutableTreeNode(layer);
                                mNode.add (lNode);
                                // Add the attributes to the layer node
                                DefaultMutableTreeNode layerAttributesNode = new DefaultMutableTreeNode(layer.getAuxiliaryAttributes());
                                lNode.add(layerAttributesNode);
                                for (AuxiliaryAttribute attr: layer.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                    layerAttributesNode.add(new DefaultMutableTreeNode(attr));
                                }
                                if (layer.hasInputSources()) {
                                    // Null or empty input sources are skipped. Each remaining
                                    // source becomes a plain string node labelled from its
                                    // HOG_INPUT_TYPE value; a value of abc gives "Layer Input:
                                    // abc".
                                    for (AuxiliaryAttributes inputAttrs: layer.getInputSources()) {
                                        if (inputAttrs != null && !inputAttrs.isEmpty()) {
                                            String label = "Layer Input: " + inputAttrs.getAttributeValue("HOG_INPUT_TYPE");
                                            DefaultMutableTreeNode layerInputSourceNode = new DefaultMutableTreeNode(label);
                                            lNode.add(layerInputSourceNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        SiteAssessment site = CSMManager.getSite();
        // Phases are handed to populateCSMInTree together with the site. Nothing is added when
        // there is no site or the site has no phases.
        if (site != null && site.getPhases() != null && site.getPhases().size()>0) {
            System.out.println("reloading site details....");
            for (Phase p: site.getPhases()) {
                populateCSMInTree(p, site);
            }
        }

        // Annotations
        if (AnnotationsLayerManager.hasLayers()) {
            // Each annotation layer becomes a single childless node.
            for (AnnotationCollection ac: AnnotationsLayerManager.getLayers()) {
                DefaultMutableTreeNode annNode = new DefaultMutableTreeNode(ac);
                annotationsNode.add(annNode);
            }
        }

        // All the nodes have been built. Tell the JTree to reload the tree
        DefaultTreeModel model = (DefaultTreeModel)navTree.getModel();
        model.reload(root);
        // Mark up the top level of the tree as expanded
        TreePath tp = new TreePath(root.getPath());
        if (tp != null && navTree != null) {
            try {
                navTree.expandPath(tp);
            } catch (Exception e) {
                System.err.println ("Tree initialization error");
            }
        }
    }

}
