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
import javax.swing.JScrollPane;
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
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import javax.swing.tree.MutableTreeNode;
import ogms.porcupine.rockheadtools.RockheadFilters;
import ogms.porcupine.rockheadtools.RockheadSession;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AGSMetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.ExtendedAuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import java.util.Enumeration;
import javax.swing.tree.TreeNode;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import javax.swing.JFrame;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GeoregisteredImage;
import ogms.uicomponents.tabular.FieldMappingDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import ogms.io.CSMComponentsExporter;
import ogms.io.CSMComponentsLoader;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.csm.MatrixDiagramDialog;
import ogms.uicomponents.csm.NetworkDiagramDialog;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import javax.swing.JMenu;
import ogms.context.DrawableMapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.Coverage;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.MultiPolygonBuilder;
import java.util.HashMap;
import java.util.HashSet;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.io.exporters.GVSExport;
import ogms.utilities.FileUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.porcupine.DeleteIntervalDialog;
import uk.ac.draviren.squirrel.api.porcupine.IntervalPropertiesDialog;
import java.awt.GridLayout;
import java.util.Map;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import ogms.api.grid.DatGenerator;
import ogms.api.grid.GridUtilities;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.geovisionary.VoxelIO;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFactory;
import uk.ac.draviren.squirrel.api.porcupine.TemplateUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.uicomponents.interpolation.ModelLayerDialog;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.porcupine.FieldMapping;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.Stack;
import java.util.TreeSet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import ogms.api.grid.BinaryProperty;
import ogms.api.grid.IndexedCoord;
import ogms.api.grid.NumericProperty;
import ogms.datamanipulationutilities.DepthCutOffUtility;
import ogms.importexport.FlatFileExport;
import ogms.io.DatabaseHandler;
import ogms.io.SVGExporter;
import ogms.io.exporters.UnityExporter;
import ogms.io.loaders.ImageLoader;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.plugins.PluginManager;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.utilities.MeshAssociator;
import ogms.utilities.properties.PhysicalPropertiesFilters;
import ogms.utilities.properties.PhysicalPropertiesStats;
import uk.ac.draviren.squirrel.api.datamanipulation.ObjectSelectionManager;
import uk.ac.draviren.squirrel.api.engine.QueryEngine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.interpolation.InverseDistanceWeighting;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.ProfilePointImporter;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.io.dxf.DxfWriter;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapeType;
import uk.ac.draviren.squirrel.api.io.wavefront.WavefrontWriter;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.porcupine.TemplateManager;
import uk.ac.draviren.squirrel.api.util.geom.ShapeConverter;
import ogms.io.AGSExport;
import ogms.utilities.BigBoreholeDigUtilities;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import ogms.api.image.VerticalRegisteredImage;
import ogms.porcupine.uicomponents.BoreholeDialog;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonInstance;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import java.util.Arrays;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import ogms.agsform.menu.AGSForm;
import ogms.importexport.GSI3DExport;
import ogms.io.XLSXLoader;
import ogms.porcupine.BoreholeBatchRenderer;
import ogms.porcupine.filters.DensityProfileCustomExportFilter;
import ogms.porcupine.uicomponents.BatchPDFExportDialog;
import uk.ac.draviren.squirrel.api.io.geovisionary.OmniholeExporter;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;
import javax.swing.JComponent;
import ogms.api.util.TypeValidator;
import ogms.porcupine.rockheadtools.DisplayAlterationDialog;
import ogms.porcupine.rockheadtools.RockheadAlterationDialog;
import ogms.porcupine.rockheadtools.RockheadAlterationRecordReader;
import ogms.porcupine.rockheadtools.RockheadBoreholeAlterationRecord;
import uk.ac.draviren.squirrel.api.io.coastalme.CoastalMEExporter;
import ogms.porcupine.filters.GeologicalLogFieldNames;
import uk.ac.draviren.squirrel.api.util.geom.ObjectSelectorUtils;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import javax.swing.JColorChooser;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import ogms.chartdrawing.BGSExtendedBoxAndWhiskerCategory;
import ogms.chartdrawing.DrawingFactory;
import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.StatisticsFactory;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeotechnicalMeasurementType;
import ogms.statistics.RegressionResults;
import org.jfree.chart.ChartFrame;
import uk.ac.draviren.squirrel.api.io.geophysical.RasterTransectImporter;
import javax.swing.JProgressBar;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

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
     * Builds the Workspace root with one folder per kind of session object, the tree model and the
     * tree widget, and listens for mouse clicks on the tree. The Features folder is shown only in the
     * professional edition, and the References and BGS Accessions folders only for internal users.
     */
    public DataTreePanel() {
        setBackground(Color.white);
        setLayout(new BorderLayout());

        root = new DefaultMutableTreeNode("Workspace");
        sectionsNode = new DefaultMutableTreeNode("Cross-Sections");
        croplinesNode = new DefaultMutableTreeNode("Croplines");
        boreholesNode = new DefaultMutableTreeNode("Boreholes");
        faultsNode = new DefaultMutableTreeNode("Fault Traces");
        unconformitiesNode = new DefaultMutableTreeNode("Unconformities");
        contoursNode = new DefaultMutableTreeNode("Structure Contours");
        mapShapeLayersNode = new DefaultMutableTreeNode("Shape Layers");
        imagesNode = new DefaultMutableTreeNode("Images");
        gridsNode = new DefaultMutableTreeNode("Reference Grids");
        tinsNode = new DefaultMutableTreeNode("Meshes");
        spatialCoverageNode = new DefaultMutableTreeNode("Spatial Coverages");
        modelledObjectNode = new DefaultMutableTreeNode("Modelled objects");
        layerModelNode = new DefaultMutableTreeNode("Layer Models");
        modelsNode = new DefaultMutableTreeNode("Models");
        stratColumnNode = new DefaultMutableTreeNode("Geological Sequence");
        dictionaryNode = new DefaultMutableTreeNode("Pick Lists");
        propsNode = new DefaultMutableTreeNode("Physical Properties");
        constNode = new DefaultMutableTreeNode("Physical Constants");
        wmsNode = new DefaultMutableTreeNode("Web Map Services");
        filesetNode = new DefaultMutableTreeNode("AGS File Sets");
        phasesNode = new DefaultMutableTreeNode("Phases");
        annotationsNode = new DefaultMutableTreeNode("Annotations");
        templatesNode = new DefaultMutableTreeNode("Log Templates");
        trackStylesNode = new DefaultMutableTreeNode("Track Styles");
        renderersNode = new DefaultMutableTreeNode("Renderers");
        featuresNode = new DefaultMutableTreeNode("Features");
        referencesNode = new DefaultMutableTreeNode("References");
        accessionsNode = new DefaultMutableTreeNode("BGS Accessions");

        root.add(sectionsNode);
        root.add(croplinesNode);
        root.add(boreholesNode);
        root.add(faultsNode);
        root.add(unconformitiesNode);
        root.add(contoursNode);
        root.add(mapShapeLayersNode);
        root.add(imagesNode);
        root.add(gridsNode);
        root.add(tinsNode);
        root.add(spatialCoverageNode);
        root.add(modelledObjectNode);
        root.add(layerModelNode);
        root.add(modelsNode);
        root.add(stratColumnNode);
        if (LicenseManager.isProfessionalVersion()) {
            root.add(featuresNode);
        }
        root.add(dictionaryNode);
        root.add(propsNode);
        root.add(constNode);
        root.add(wmsNode);
        root.add(filesetNode);
        root.add(phasesNode);
        root.add(annotationsNode);
        root.add(templatesNode);
        root.add(trackStylesNode);
        root.add(renderersNode);
        if (SessionWorkspace.isInternalUser()) {
            root.add(referencesNode);
            root.add(accessionsNode);
        }

        treeModel = new DefaultTreeModel(root);

        // ObjectTree draws its cells with a TreeLabelRenderer, which picks each folder's icon from
        // the folder names above.
        navTree = new ObjectTree();
        navTree.setModel(treeModel);
        navTree.addMouseListener(this);

        add(new JScrollPane(navTree), BorderLayout.CENTER);
    }

    /**
     * Rebuilds the tree from the current session. A failure is printed and leaves the tree as far
     * as it was rebuilt.
     */
    public void loadObjects() {
        try {
            loadObjectsImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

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

        // Renderer definitions of the layout configuration
        if (LayoutConfig.hasRendererDefinitions()) {
            for (RendererDefinition r: LayoutConfig.getRendererDefinitions()) {
                renderersNode.add(new DefaultMutableTreeNode(r));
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




    /** Builds the location folder in the navigation panel for the given BoreholeDataset.

    @param bds the borehole dataset to process -- return if null.
    @param bdsNode the defaultmutabletreenode at which this folder should be added */
    private void buildLocationFolderInTree(final BoreholeDataset bds, final DefaultMutableTreeNode bdsNode) {
        // A null dataset returns before bdsNode is touched.
        if (bds == null) return;
        System.out.println("Building bds folder");
        // insert attributes
        final AuxiliaryAttributes attrs = bds.getAuxiliaryAttributes();
        // The attributes node is added even when attrs is null or empty, so the dataset node
        // always has it as its first child, followed by the tables node and then the boreholes.
        // Project attributes and the FILE and TRAN folders below all go under this same node.
        DefaultMutableTreeNode bdsAttrsNode = new DefaultMutableTreeNode(attrs);
        bdsNode.add(bdsAttrsNode);
        if ((attrs != null) && (!attrs.isEmpty())) {
            // sort the names so they'll appear in alphabetical order
            final List<String> attrNames = new ArrayList<String>();
            attrNames.addAll(attrs.getAvailableAttributeNames());
            // String natural order is case sensitive: "Zone" sorts before "depth" because
            // upper-case letters come first.
            Collections.sort(attrNames);      
            for (String s : attrNames) {
                final AuxiliaryAttribute aa = attrs.getAuxiliaryAttribute(s);
                DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                bdsAttrsNode.add(aaNode);
            }
        }
        // With no project holding this dataset, only the dataset's own attributes appear; the
        // project attributes and the FILE and TRAN folders need the project.
        ExternalProject p = ProjectManager.getExternalProjectByContents(bds);
        if (p != null) {
            // now for the project-level attributes
            final AuxiliaryAttributes pattrs = p.getMainDataAsAuxiliaryAttributes();
            if ((pattrs != null) && (!pattrs.isEmpty())) {
                // sort the names so they'll appear in alphabetical order
                final List<String> attrNames = new ArrayList<String>();
                attrNames.addAll(pattrs.getAvailableAttributeNames());
                Collections.sort(attrNames);      
                for (String s : attrNames) {
                    final AuxiliaryAttribute aa = pattrs.getAuxiliaryAttribute(s);
                    DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                    // Project attributes are appended after the dataset's own, each group sorted
                    // separately, so the combined list is not in one alphabetical order.
                    bdsAttrsNode.add(aaNode);
                }
            }

            // file nodes if needed
            final List<AGSMetadataRecord> fileMeta = p.getAGSFileMetadata();
            // A FILE folder is added whenever the list is non-null, even if it is empty; only null
            // skips it. TRAN below follows the same rule.
            if (fileMeta != null) {
                DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode("FILE");
                bdsAttrsNode.add(fileNode);
                for (AGSMetadataRecord record : fileMeta) {
                    DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode("RECORD");
                    fileNode.add(recordNode);
                    final AuxiliaryAttributes recordAttrs = record.getAttributes();
                    if ((recordAttrs != null) && (!recordAttrs.isEmpty())) {
                        // sort the names so they'll appear in alphabetical order
                        final List<String> attrNames = new ArrayList<String>();
                        attrNames.addAll(recordAttrs.getAvailableAttributeNames());
                        Collections.sort(attrNames);      
                        for (String s : attrNames) {
                            final AuxiliaryAttribute aa = recordAttrs.getAuxiliaryAttribute(s);
                            DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                            recordNode.add(aaNode);
                        }
                    }
                }
            }

            final List<AGSMetadataRecord> tranMeta = p.getAGSTranMetadata();
            if (tranMeta != null) {
                DefaultMutableTreeNode tranNode = new DefaultMutableTreeNode("TRAN");
                bdsAttrsNode.add(tranNode);
                for (AGSMetadataRecord record : tranMeta) {
                    DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode("RECORD");
                    tranNode.add(recordNode);
                    final AuxiliaryAttributes recordAttrs = record.getAttributes();
                    if ((recordAttrs != null) && (!recordAttrs.isEmpty())) {
                        // sort the names so they'll appear in alphabetical order
                        final List<String> attrNames = new ArrayList<String>();
                        attrNames.addAll(recordAttrs.getAvailableAttributeNames());
                        Collections.sort(attrNames);      
                        for (String s : attrNames) {
                            final AuxiliaryAttribute aa = recordAttrs.getAuxiliaryAttribute(s);
                            DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                            recordNode.add(aaNode);
                        }
                    }
                }
            }
        }
        // add table nodes
        final TableManager tm = bds.getTableManager();
        DefaultMutableTreeNode dataTablesNode = buildDataTablesNode(tm);
        bdsNode.add(dataTablesNode);
        // add boreholes, etc.
        if (bds.hasBoreholes()) {
            for (Borehole eachBH : bds.getBoreholes()) {
                // Null entries in the borehole list are skipped without a message.
                if (eachBH == null) continue;
                // The setting is read again for each borehole. When it is on, only boreholes with
                // duplicates are listed, and if none have any the dataset keeps just its attribute
                // and table nodes.
                if (RockheadSession.isHideDuplicatesInTree()) {
                    // filter boreholes based on whether they have duplicates
                    if (!RockheadFilters.hasDuplicates(eachBH)) {
                        System.out.println("Skipping borehole as it has no duplicates");
                        continue;
                    }
                }
                DefaultMutableTreeNode bNode = new DefaultMutableTreeNode(eachBH);
                final AuxiliaryAttributes bhattrs = eachBH.getAuxiliaryAttributes();
                DefaultMutableTreeNode bhAttrsNode = new DefaultMutableTreeNode(bhattrs);
                bNode.add(bhAttrsNode);
                if ((bhattrs != null) && (!bhattrs.isEmpty())) {
                    // sort the names so they'll appear in alphabetical order
                    final List<String> attrNames = new ArrayList<String>();
                    attrNames.addAll(bhattrs.getAvailableAttributeNames());
                    Collections.sort(attrNames);      
                    for (String s : attrNames) {
                        final AuxiliaryAttribute aa = bhattrs.getAuxiliaryAttribute(s);
                        DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                        bhAttrsNode.add(aaNode);
                    }
                }
                // add metadata if needed
                if (eachBH.hasMetadataID()) {
                    // A missing record is only reported on stderr; the borehole is still listed,
                    // just without a metadata child.
                    MetadataRecord record = SessionWorkspace.getMetadataRecord(eachBH);
                    if (record != null) {
                        DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                        if (record.hasEntries()) {
                            for (MetadataEntry entry : record.getEntries()) {
                                mNode.add(new DefaultMutableTreeNode(entry));
                            }
                        }
                        bNode.add(mNode);
                    } else {
                         System.err.println("Couldn't find metadata entry for borehole "+eachBH.getMetadataID());
                    } 
                }
                // add geometry if needed
                if (eachBH.getGeometry().hasGeometry()) {
                    DefaultMutableTreeNode geomNode = new DefaultMutableTreeNode(eachBH.getGeometry());
                    bNode.add(geomNode);
                    final AuxiliaryAttributes geomattrs = eachBH.getGeometry().getAuxiliaryAttributes();
                    DefaultMutableTreeNode geomAttrsNode = new DefaultMutableTreeNode(geomattrs);
                    geomNode.add(geomAttrsNode);
                    if ((geomattrs != null) && (!geomattrs.isEmpty())) {
                        // sort the names so they'll appear in alphabetical order
                        final List<String> attrNames = new ArrayList<String>();
                        attrNames.addAll(geomattrs.getAvailableAttributeNames());
                        Collections.sort(attrNames);      
                        for (String s : attrNames) {
                            final AuxiliaryAttribute aa = geomattrs.getAuxiliaryAttribute(s);
                            DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                            geomAttrsNode.add(aaNode);
                        }
                    }
                    // Vertices follow the geometry's attributes node, in the order the geometry
                    // returns them.
                    for (Vertex3d v : eachBH.getGeometry().getVertices()) {
                        DefaultMutableTreeNode geomVertexNode = new DefaultMutableTreeNode(v);
                        geomNode.add(geomVertexNode);
                    }
                }
                // add logs if needed
                if (eachBH.hasLogs()) {
                    // Each log node is attached first, and buildUpLogInTree then hangs the markers
                    // under it.
                    for (BoreholeLog log : eachBH.getLogs()) {
                        DefaultMutableTreeNode logNode = new DefaultMutableTreeNode(log);
                        bNode.add(logNode);
                        buildUpLogInTree(log, logNode);
                    }
                }
                // The borehole node is attached only after its subtree is complete. Plain add
                // fires no TreeModel events, so a tree already on screen does not show these nodes
                // until its model is told of the change.
                bdsNode.add(bNode);
            }
        }
    }


    /** Builds the node listing the data tables of a table manager, sorted by name.
     * 
     * @param tm the table manager.
     * @return the node holding one child per table.
     */
    private DefaultMutableTreeNode buildDataTablesNode(final TableManager tm) {
        DefaultMutableTreeNode managerNode = new DefaultMutableTreeNode(tm);
        if (tm.hasTables()) {
            final List<String> tableNames = tm.getTableNames();
            // tm must not be null. The list is sorted in place, as returned by getTableNames,
            // rather than copied first as the attribute names are.
            Collections.sort(tableNames);
            for (String s : tableNames) {
                Table t = tm.getTable(s);
                managerNode.add(new DefaultMutableTreeNode(t));
            }
            return managerNode;
        } else {
           // Both branches return the same node; a manager without tables yields a leaf.
           return managerNode; 
        }
    }



    /** Builds up attribute nodes for the data tree.

    @param aa the AuxiliaryAttribute.
    @return the DefaultMutableTreeNode to add. */
    private DefaultMutableTreeNode buildAttributeNode(AuxiliaryAttribute aa) {
        final DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(aa);
        // aa must not be null. Only file set attributes can get children; any other attribute
        // yields a leaf node.
        if (aa.isFileSet()) {
            FileSet match = null;
            if ((SessionWorkspace.getFileSetManagers() != null) && (!SessionWorkspace.getFileSetManagers().isEmpty())) {
                // use the first manager that knows a file set of this name
                for (FileSetManager fsm : SessionWorkspace.getFileSetManagers()) {
                    // The attribute value is used as a file set name. Managers are searched in
                    // list order and the first match wins, so if two managers both hold a set
                    // named "core_photos", only the earlier one's set appears. If no manager knows
                    // the name, the node stays a leaf.
                    FileSet fsByName = fsm.getFileSetByName(aa.getValue());
                    if (fsByName != null) {
                        match = fsByName;
                        break;
                    }
                }
                if (match != null) {
                    DefaultMutableTreeNode fsetNode = new DefaultMutableTreeNode(match);
                    // if it's a fileset, then for each FileResource we add a corresponding child node if needed
                    if (match.hasResources()) {
                        for (final FileResource fr : match.getResources()) {
                            DefaultMutableTreeNode frNode = new DefaultMutableTreeNode(fr);
                            fsetNode.add(frNode);
                        }
                    }
                    dmtn.add(fsetNode);
                }
            }
        }
        return dmtn;
    }
    
        
    
    /** Builds up the nodes for log markers, etc.
     * 
     * @param log the borehole log.
     * @param logNode the node of the log, to which the marker nodes are added.
     */
    public void buildUpLogInTree(final BoreholeLog log, final DefaultMutableTreeNode logNode) {
        // A null log or node adds nothing.
        if ((log == null) || (logNode == null)) return;
        if (log instanceof IntervalBasedBoreholeLog) {
            final IntervalBasedBoreholeLog castLog = (IntervalBasedBoreholeLog)log;
            if (castLog.getMarkers() != null) {
                for (final BoreholeInterval marker : castLog.getMarkers()) {
                    final DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(marker);
                    logNode.add(markerNode);
                    if (marker.getAuxiliaryAttributes() != null) {
                        if (marker.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                            
                            // Marker attributes come out in the map's iteration order, not sorted
                            // by name as the dataset and borehole attributes are.
                            for (AuxiliaryAttribute aa : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                // Interval marker attributes are wrapped by
                                // BoreholeMarkerAttributeHolder rather than stored directly, so
                                // the holder, not the attribute, is this node's user object.
                                final DefaultMutableTreeNode attributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(aa));
                                markerNode.add(attributeNode);
                                // get secondary attributes if need be
                                if (aa instanceof ExtendedAuxiliaryAttribute) {
                                    final ExtendedAuxiliaryAttribute eaa = (ExtendedAuxiliaryAttribute)aa;
                                    if (eaa.getSecondaryAttributes() != null) {
                                        if (eaa.getSecondaryAttributes().getAuxiliaryAttributes() != null) {
                                            for (AuxiliaryAttribute saa : eaa.getSecondaryAttributes().getAuxiliaryAttributes().values()) {
                                                final DefaultMutableTreeNode secondaryAttributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(saa));
                                                attributeNode.add(secondaryAttributeNode);
                                            }
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                }
            }
        } else {
            // Every log that is not interval based is taken to be pick based; a log of any third
            // type makes this cast throw ClassCastException.
            final PickBasedBoreholeLog castLog = (PickBasedBoreholeLog)log;
            if (castLog.getMarkers() != null) {
                for (final BoreholePick marker : castLog.getMarkers()) {
                    final DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(marker);
                    logNode.add(markerNode);
                    if (marker.getAuxiliaryAttributes() != null) {
                        if (marker.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                            
                            for (AuxiliaryAttribute aa : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                // Unlike the interval branch, pick attributes go through
                                // buildAttributeNode, so an attribute naming a known file set
                                // gains the file set and its resources as children.
                                final DefaultMutableTreeNode attributeNode = buildAttributeNode(aa);
                                markerNode.add(attributeNode);
                                // get secondary attributes if need be
                                if (aa instanceof ExtendedAuxiliaryAttribute) {
                                    final ExtendedAuxiliaryAttribute eaa = (ExtendedAuxiliaryAttribute)aa;
                                    if (eaa.getSecondaryAttributes() != null) {
                                        if (eaa.getSecondaryAttributes().getAuxiliaryAttributes() != null) {
                                            for (AuxiliaryAttribute saa : eaa.getSecondaryAttributes().getAuxiliaryAttributes().values()) {
                                                // Secondary pick attributes are stored directly,
                                                // without buildAttributeNode, so they never get file
                                                // set children.
                                                final DefaultMutableTreeNode secondaryAttributeNode = new DefaultMutableTreeNode(saa);
                                                attributeNode.add(secondaryAttributeNode);
                                            }
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                }
            }
        }
    }
    

    /** Builds up features, if they exist.

    @param n1 the node for the feature.
    @param f the corresponding feature object.
    @return the feature node, with metadata and feature objects added. */
    private MutableTreeNode buildFeatureNode(DefaultMutableTreeNode n1, Feature f) {
        // Children are added to n1 itself and n1 is returned, so the return value is always the
        // argument.
        if (f.hasMetadataID()) {
            MetadataRecord record = SessionWorkspace.getMetadataRecord(f);
            if (record != null) {
                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                if (record.hasEntries()) {
                    for (MetadataEntry entry : record.getEntries()) {
                        mNode.add(new DefaultMutableTreeNode(entry));
                    }
                }
                n1.add(mNode);
            } else {
                 System.err.println("Couldn't find metadata entry for feature "+f.getMetadataID());
            } 
        }
        if (f.hasFeatureObjects()) {
            // Objects are added in key-set order; keys that map to no object are skipped.
            for (String key : f.getFeatureObjects().keySet()) {
                final CompositeFeature o = f.getObjectByKey(key);
                if (o == null) continue;
                buildFeatureObjectNode(n1, o);
            }
            return n1;
        } else {
            return n1;
        }
    }

    /** Adds in a feature object to the data tree.

    @param n1 the parent feature node.
    @param o the feature object to add. */
    private void buildFeatureObjectNode(final DefaultMutableTreeNode n1, final CompositeFeature o) {
        // The model is fetched before the type test, so navTree must already be set for every
        // branch. Faults and sections go in through insertNodeInto, which fires a nodes-inserted
        // event for listeners; the other branches use plain add, which fires none.
        final DefaultTreeModel model = (DefaultTreeModel)navTree.getModel();
        if (o instanceof MappedFault) {
            final MappedFault mf = (MappedFault)o;
            DefaultMutableTreeNode fNode = buildFaultTraceNode(mf);
            model.insertNodeInto(fNode, n1, n1.getChildCount());
        } else if (o instanceof MetadataIdentifier) {
            // generic feature node
            final DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(o);
            n1.add(n2);
            final MetadataIdentifier mi = (MetadataIdentifier)o;
            if (mi.hasMetadataID()) {
                final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(mi);
                final DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(metadata);
                n2.add(mNode);
            }
        } else if (o instanceof CrossSection) {
            CrossSection cs = (CrossSection)o;
            DefaultMutableTreeNode csNode = buildSectionNode(cs);
            model.insertNodeInto(csNode, n1, n1.getChildCount());
        } else { // generic node
            final DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(o);
            n1.add(n2);
        }

    }


    /** Gets the treenode for a CrossSection object.

    @param cs the crosssection to address.
    @return the TreeNode with the formatted data */
    private DefaultMutableTreeNode buildSectionNode(CrossSection cs) {
        DefaultMutableTreeNode csNode = new DefaultMutableTreeNode(cs);
        if (cs.hasMetadataID()) {
            MetadataRecord record = SessionWorkspace.getMetadataRecord(cs);
            if (record != null) {
                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                if (record.hasEntries()) {
                    for (MetadataEntry entry : record.getEntries()) {
                        mNode.add(new DefaultMutableTreeNode(entry));
                    }
                }
                csNode.add(mNode);
            } else {
                 System.err.println("Couldn't find metadata entry for fault trace "+cs.getMetadataID());
            } 
        }
        if (cs.hasFaultStickLines()) {
            // Fault sticks, transects and point layers each get a labelled grouping node, but only
            // when present; annotation layers below are attached straight to the section node.
            final DefaultMutableTreeNode sticksNode = new DefaultMutableTreeNode("Fault Sticks");
            csNode.add(sticksNode);
            for (FaultStick stick : cs.getFaultStickLines()) {
                final DefaultMutableTreeNode stickNode = new DefaultMutableTreeNode(stick);
                sticksNode.add(stickNode);
                if (stick.hasMetadataID()) {
                    final MetadataRecord record = SessionWorkspace.getMetadataRecord(stick);
                    if (record != null) {
                        final DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                        if (record.hasEntries()) {
                            for (MetadataEntry entry : record.getEntries()) {
                                mNode.add(new DefaultMutableTreeNode(entry));
                            }
                        }
                        stickNode.add(mNode);
                    } else {
                        System.err.println("Couldn't find metadata entry for fault stick "+stick.getMetadataID());
                    }
                }
            }
        }
        if (cs.hasRasterTransects()) {
            final DefaultMutableTreeNode transectsNode = new DefaultMutableTreeNode("Transects");
            csNode.add(transectsNode);
            for (RasterTransect rt : cs.getRasterTransects()) {
                final DefaultMutableTreeNode rtNode = new DefaultMutableTreeNode(rt);
                transectsNode.add(rtNode);
            }
        }
        if (cs.hasPointLayers()) {
            final DefaultMutableTreeNode pointLayersNode = new DefaultMutableTreeNode("Point Layers");
            csNode.add(pointLayersNode);
            for (ProfilePointValues rt : cs.getPointLayers()) {
                final DefaultMutableTreeNode rtNode = new DefaultMutableTreeNode(rt);
                pointLayersNode.add(rtNode);
            }
        }
        if (cs.hasAnnotationLayers()) {
            for (AnnotationCollection ac : cs.getAnnotationLayers()) {
                DefaultMutableTreeNode acNode = new DefaultMutableTreeNode(ac);
                csNode.add(acNode);
            }
        }
        return csNode;
    }


    /**
     * The tree model to use to manipulate nodes in the tree.
     */
    private DefaultTreeModel treeModel;

    /**
     * Build the tree nodes displaying the {@link MappedFault}.
     * @param mf The fault trace to build nodes for.
     * @return The constructed fault node.
     */
    private DefaultMutableTreeNode buildFaultTraceNode(MappedFault mf)
    {
        // The fault node holds the MappedFault itself. Its metadata node is added before any stick
        // nodes, so when present it is always the first child.
        DefaultMutableTreeNode fNode = new DefaultMutableTreeNode(mf);

        //Add the fault trace metadata node, if any
        if (mf.hasMetadataID())
        {
            MetadataRecord record = SessionWorkspace.getMetadataRecord(mf);
            if (record != null)
            {
                //Create the metadata record node
                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                //Add all the entries under this
                if (record.hasEntries())
                {
                    for (MetadataEntry entry : record.getEntries())
                    {
                        mNode.add(new DefaultMutableTreeNode(entry));
                    }
                }

                fNode.add(mNode);
            }
            else
            {
                // A missing metadata record is only logged. The fault node is still returned, just
                // without a metadata child.
                System.err.println(
                    "Couldn't find metadata entry for fault trace "
                    + mf.getMetadataID());
            }
        }

        //Add a node for each associated fault stick
        if (mf.hasAssociatedFaultSticks())
        {
            for (FaultStick stick: mf.getAssociatedFaultSticks())
            {
                DefaultMutableTreeNode stickNode = new DefaultMutableTreeNode(stick);
                fNode.add(stickNode);

                // Each stick node is added to the fault before its metadata is looked up, so a
                // stick with no record still appears, as a leaf.
                if (stick.hasMetadataID())
                {
                    MetadataRecord record = SessionWorkspace.getMetadataRecord(stick);
                    if (record != null)
                    {
                        //Create the metadata record node
                        DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                        //Add all the entries under this
                        if (record.hasEntries())
                        {
                            for (MetadataEntry entry : record.getEntries())
                            {
                                mNode.add(new DefaultMutableTreeNode(entry));
                            }
                        }

                        stickNode.add(mNode);
                    }
                    else
                    {
                        System.err.println(
                            "Couldn't find metadata entry for fault stick "
                            + stick.getMetadataID());
                    }
                }
            }
        }

        return fNode;
    }

    /**
     * Recursion mirrors the strat column hierarchy, one tree node per StratColumnNode, with
     * children kept in getChildren order. Depth is bounded only by the column's own depth.
     */
    private void populateStratNodes(DefaultMutableTreeNode parentTreeNode,
        StratColumnNode stratNode)
    {
        DefaultMutableTreeNode dmnt = new DefaultMutableTreeNode(stratNode);
        parentTreeNode.add(dmnt);

        if (stratNode.hasChildren())
        {
            for (StratColumnNode scn: stratNode.getChildren())
            {
                populateStratNodes(dmnt, scn);
            }
        }
    }

    private void populateCompoundPolygonNodes(
        DefaultMutableTreeNode parentTreeNode,
        CompoundMapShapePolygon compoundPolygonNode)
    {
        // The tree node holds the primitive polygon, not the compound wrapper. Inner polygons nest
        // beneath it recursively.
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(
            compoundPolygonNode.getPrimitivePolygon());
        parentTreeNode.add(dmtn);

        if (compoundPolygonNode.isCompound())
        {
            for (CompoundMapShapePolygon cmp :
                compoundPolygonNode.getInnerPolygons())
            {
                populateCompoundPolygonNodes(dmtn, cmp);
            }
        }
    }

    public void insertNode(GeologicalObject go)
    {
        if (go instanceof CrossSection)
        {
            // This adds to the node directly rather than through treeModel.insertNodeInto, unlike
            // the cropline branch.
            sectionsNode.add(
                new DefaultMutableTreeNode((CrossSection) go));
        }
        else if (go instanceof Cropline)
        {
            String rockCode = ((Cropline) go).getRockCode();

            // Breadth-first from croplinesNode visits the root, then the groups, then individual
            // lines. Only nodes holding a CroplineGroup are compared.
            @SuppressWarnings("unchecked")
            Enumeration<TreeNode> en = croplinesNode.breadthFirstEnumeration();
            boolean groupExists = false;
            while (en.hasMoreElements())
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) en.nextElement();
                if (node.getUserObject() instanceof CroplineGroup)
                {
                    String croplineGroup =
                        ((CroplineGroup) node.getUserObject()).getRockCode();
                    // Rock codes match case-insensitively, so "abc" joins a group made for "ABC".
                    // A null rock code never matches here, so it always leads to a new group.
                    if (croplineGroup.equalsIgnoreCase(rockCode))
                    {
                        groupExists = true;

                        // Add the new node to this group
                        DefaultMutableTreeNode individualLineNode =
                            new DefaultMutableTreeNode((Cropline) go);
                        // Appending at getChildCount keeps lines in insertion order within a
                        // group.
                        treeModel.insertNodeInto(individualLineNode,
                            node, node.getChildCount());
                        TreePath tp = new TreePath(node.getPath());
                        // Expand the group so the newly added line is visible.
                        navTree.expandPath(tp);
                        // Only the first matching group receives the line.
                        break;
                    }
                }
            }

            if (!groupExists)
            {
                // The group is fully built, with its line already attached, before the single
                // insertNodeInto call. One model event therefore covers both nodes.
                CroplineGroup newGroup = new CroplineGroup(rockCode);
                DefaultMutableTreeNode newGroupNode =
                    new DefaultMutableTreeNode(newGroup);

                DefaultMutableTreeNode individualLineNode =
                    new DefaultMutableTreeNode((Cropline) go);
                newGroupNode.add(individualLineNode);

                treeModel.insertNodeInto(newGroupNode, croplinesNode,
                    croplinesNode.getChildCount());
            }
        }

        // Any other GeologicalObject type is ignored, but the panel is still refreshed.
        refresh();
    }

    @SuppressWarnings("unchecked")
    public void removeNode(GeologicalObject go)
    {
        if (go instanceof Cropline)
        {
            String rockCode = ((Cropline) go).getRockCode();

            // Every group whose rock code matches, case-insensitively, is searched, since this
            // loop has no break.
            Enumeration<TreeNode> en1 = croplinesNode.breadthFirstEnumeration();
            while (en1.hasMoreElements())
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) en1.nextElement();
                if (node.getUserObject() instanceof CroplineGroup)
                {
                    String croplineGroup =
                        ((CroplineGroup) node.getUserObject()).getRockCode();
                    if (croplineGroup.equalsIgnoreCase(rockCode))
                    {
                        // The enumeration starts with the group node itself
                        Enumeration<TreeNode> en2 =
                            node.breadthFirstEnumeration();
                        while(en2.hasMoreElements())
                        {
                            DefaultMutableTreeNode clNode =
                                (DefaultMutableTreeNode) en2.nextElement();
                            // Equality is by Cropline.equals, not identity. Within a group only
                            // the first equal line is removed.
                            if (clNode.getUserObject() instanceof Cropline
                                && ((Cropline) clNode.getUserObject()).equals(
                                (Cropline) go))
                            {
                                treeModel.removeNodeFromParent(clNode);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Refresh runs even when go is not a Cropline or no match was found.
        refresh();
    }

    public void refresh()
    {
        // Revalidate relays out the panel before repaint redraws it.
        this.revalidate();
        this.repaint();
    }


    /** Used to keep track of the most recently selected node. */
    private DefaultMutableTreeNode currentSelectedNode;
	
    @Override
    public void mouseClicked(MouseEvent e) {
        // get path for clicked location
        TreePath selPath = navTree.getPathForLocation(e.getX(), e.getY());

        // Both stay null when the click misses every row. The right-click and double-click
        // branches below then do nothing, unless root itself is null.
        DefaultMutableTreeNode node = null;
        Object uo = null;

        if (selPath != null) {
            Object o = selPath.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
                node = (DefaultMutableTreeNode) o;
                uo = node.getUserObject();
                
                // get value of object and check if it's one the things on the
                // map and if so then set as selected so repaint function draws
                // it differently to the rest
                boolean needsRefreshOfMapGraphics = false;
                // Only these types become the single highlighted object in the map windows. Any
                // other node clears the highlight instead.
                if (uo != null && (uo instanceof Cropline || 
                        uo instanceof CrossSection ||
                        uo instanceof Borehole ||
                        uo instanceof PhysicalPropertyMeasurement ||
                        uo instanceof MappedFault ||
                        uo instanceof CompoundMapShapePolygon ||
                        uo instanceof MapShape ||
                        uo instanceof BGSAccession ||
                        uo instanceof Feature ||
                        uo instanceof FaultStick ||
                        uo instanceof Grid2DDataObject ||
                        uo instanceof LayerModel)) {
                    SessionWorkspace.setSelectedObject(uo);
                    needsRefreshOfMapGraphics = true;
                }
                else if (SessionWorkspace.getSelectedObject() != null) {
                    SessionWorkspace.setSelectedObject(null); // clear
                    needsRefreshOfMapGraphics = true;
                }

                if (needsRefreshOfMapGraphics) {
                    Iterator<MapWindow> it = SessionWorkspace.getListMapWindows().iterator();
                    while(it.hasNext()) {
                        MapWindow mw = it.next();
                        mw.getGraphicsPanel().refreshGraphics();
                    }

                    // Section windows are repainted only when the new selection is a FaultStick.
                    // Other map objects only need the map windows redrawn.
                    if (SessionWorkspace.getSelectedObject() instanceof FaultStick) {
                        Iterator<SectionWindow> sws = SessionWorkspace.getListSectionWindows().iterator();
                        while (sws.hasNext())
                            sws.next().getGraphicsPanel().refreshGraphics(false);
                    }
                }

                // Ctrl+left-click toggles a single GeologicalObject in the multi-selection. For a
                // CroplineGroup it only adds the members not yet selected and never removes any,
                // so ctrl-clicking a group twice does not deselect it.
                if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown()) {
                    List<GeologicalObject> go = new ArrayList<GeologicalObject>();
                    if (uo instanceof GeologicalObject) {
                        go.add((GeologicalObject) uo);
                        if (!SessionWorkspace.isObjectSelected(
                                (GeologicalObject) uo))
                            SessionWorkspace.addToSelection(go);
                        else SessionWorkspace.removeFromSelection(go);
                    }
                    else if (uo instanceof CroplineGroup) {
                        // collect the members of the group that aren't
                        // selected yet
                        CroplineGroup cg = (CroplineGroup) uo;
                        // Already-selected croplines are skipped so addToSelection is not given
                        // duplicates.
                        Iterator<Cropline> it = cg.getCroplines().iterator();
                        while (it.hasNext()) {
                            Cropline cl = it.next();
                            if (!SessionWorkspace.isObjectSelected(cl))
                                go.add(cl);
                        }
                        // add those members to the selection
                        SessionWorkspace.addToSelection(go);
                    }
                    // The tree is redrawn after any ctrl-click on a node, even one whose object is
                    // neither a GeologicalObject nor a CroplineGroup.
                    refresh();
                }

                // Shift-select runs before currentSelectedNode is updated, so the range is taken
                // from the previous left-click. The clicked node then becomes the anchor for the
                // next shift-click.
                if (e.getButton() == MouseEvent.BUTTON1 && e.isShiftDown())
                    shiftSelection(node);

                // take a note for the shift-click selection function
                if (e.getButton() == MouseEvent.BUTTON1)
                    currentSelectedNode = node;
            }
        }
        
        // it's the right button - do menu
        if (e.getButton() == MouseEvent.BUTTON3 && navTree.isEnabled()) {
            // The root is checked before the user object, so it gets its own menu whatever object
            // it holds.
            if (node == root) {
                showRootMenu((Component) e.getSource(),
                        e.getX(), e.getY(), uo);
            }
            // if it has a recognised class attached, get the appropriate menu and show it
            else if (uo != null) {
                // Branch order matters: the first matching test wins. Types listed here, such as
                // MapShape, BGSAccession and Grid2DDataObject, always get the generic showMenu
                // even if a later branch also names their type.
                if (uo instanceof TriangleMesh ||
                    uo instanceof CrossSection ||
                    uo instanceof CroplineGroup ||
                    uo instanceof Cropline ||
                    uo instanceof Borehole ||
                    uo instanceof MappedFault ||
                    uo.toString().equalsIgnoreCase("Croplines") ||
                    uo.toString().equalsIgnoreCase("Cross-Sections") ||
                    uo.toString().equalsIgnoreCase("Boreholes") ||
                    uo instanceof Regular3DGrid ||
                    uo.toString().equalsIgnoreCase("Geological Objects") ||
                    uo.toString().equalsIgnoreCase("Fault Traces") ||
                    uo instanceof Grid2DDataObject ||
                    uo instanceof WebMapServiceLayer || 
                    uo instanceof BoreholeDataset ||
                    uo instanceof GeoregisteredImage || 
                    uo instanceof PhysicalPropertyKeyedGrouping ||
                    uo.toString().equalsIgnoreCase("Physical Properties") ||
                    uo.toString().equalsIgnoreCase("Unconformities") ||
                    uo instanceof MapShape ||
                    uo instanceof MapPoint ||
                    uo instanceof SpatialCoverage ||
                    uo instanceof StratColumnNode ||
                    uo instanceof MetadataRecord ||
                    uo instanceof BGSAccession ||
                    uo instanceof Unconformity || 
                    uo instanceof TableManager ||
                    uo.toString().equalsIgnoreCase("Images") ||
                    uo.toString().equalsIgnoreCase("Location Layers") ||
                    uo.toString().equalsIgnoreCase("Shape Layers") ||
                    uo instanceof ShapeGroup ||
                    uo instanceof MapPointLayer ||
                    uo instanceof OBJObject) {
                    showMenu((Component) e.getSource(),
                             e.getX(), e.getY(),
                             uo, node);
                }
                else if (uo instanceof BoreholeLog) {
                    // The parent node must hold a Borehole. Any other user object there makes this
                    // cast throw ClassCastException.
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
                    Borehole bh = (Borehole) parent.getUserObject();
                    showBoreholeLogMenu((Component) e.getSource(), e.getX(), e.getY(), (BoreholeLog)uo, bh);
                }
                else if (uo.toString().equalsIgnoreCase("Annotations")) {
                    showAnnotationsMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo instanceof AnnotationCollection) {
                    showAnnotationMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo.toString().equalsIgnoreCase("Geological Sequence")) {
                    showStratMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo.toString().equalsIgnoreCase("Features")) {
                    // The Features and References menus appear only in the professional edition.
                    // Otherwise right-clicking those folders shows nothing.
                    if (SessionWorkspace.isProfessionalEdition())
                        showFeaturesMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo.toString().equalsIgnoreCase("Layer Models")) {
                    showModelsMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo.toString().equalsIgnoreCase("References")) {
                    if (SessionWorkspace.isProfessionalEdition()) 
                        showReferencesMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo.toString().equalsIgnoreCase("Log Templates")) {
                    showTemplateMenu((Component) e.getSource(),
                            e.getX(), e.getY(), uo);
                }
                else if (uo instanceof AuxiliaryAttributes) {
                    showAttributesMenu((Component) e.getSource(),
                            e.getX(), e.getY(), (AuxiliaryAttributes)uo);
                }
                else if (uo instanceof TestResult) {
                    TestResult trObj = (TestResult) uo;
                    if (trObj != null)
                        showAttributesMenu((Component) e.getSource(),
                            e.getX(), e.getY(),
                            trObj.getAuxiliaryAttributes());
                }
                else if (uo.toString().equalsIgnoreCase("Reference Grids")) {
                    showGridsMenu((Component) e.getSource(), e.getX(), e.getY(), uo);
                }
                else if (uo.toString().equalsIgnoreCase("Web Map Services")) {
                    showWMSMenu((Component) e.getSource(), e.getX(), e.getY(), uo);                    
                }
                else if (uo instanceof BoreholeRelatedTreeFolder) {
                    BoreholeRelatedTreeFolder folder = (BoreholeRelatedTreeFolder)uo;
                    // A folder with a null name, or a name not listed here, gets no menu.
                    if (folder.getName() != null) {
                        if (folder.getName().equalsIgnoreCase("Measurements and Tests")) {
                            showBoreholeTestsMenu((Component) e.getSource(), e.getX(), e.getY(), folder);
                        }
                        else if (folder.getName().equalsIgnoreCase("In Situ")) {
                            showInSituMenu((Component) e.getSource(), e.getX(), e.getY(), folder);
                        }
                        else if (folder.getName().equalsIgnoreCase("Sample Tests / Lab")) {
                            showLabMenu((Component) e.getSource(), e.getX(), e.getY(), folder);
                        }
                    }
                }
                else if (uo instanceof DownholeInSituMeasurement) {
                    // This stays null when the measurement does not sit directly under a
                    // BoreholeRelatedTreeFolder, and the menu is then given a null borehole.
                    Borehole dismParentBorehole = null;
                    Object dismParentNodeObject = ((DefaultMutableTreeNode) node.getParent()).getUserObject();
                    if (dismParentNodeObject instanceof BoreholeRelatedTreeFolder) {
                        BoreholeRelatedTreeFolder brtf = (BoreholeRelatedTreeFolder) dismParentNodeObject;
                        dismParentBorehole = brtf.getParentBorehole();
                    }
                    DownholeInSituMeasurement dism = (DownholeInSituMeasurement) uo;
                    showInSituMeasurementClassMenu((Component)e.getSource(), e.getX(), e.getY(), dism, dismParentBorehole);
                }
                else if (uo instanceof Dictionary) {
                    Dictionary dic = (Dictionary) uo;
                    showDictionaryMenu((Component) e.getSource(), e.getX(), e.getY(), dic);
                }
                else if (uo instanceof ContourMap) {
                    ContourMap map = (ContourMap) uo;
                    showContourMapMenu((Component) e.getSource(), e.getX(), e.getY(), map);
                }
                else if (uo instanceof BoreholeInterval) {
                    BoreholeInterval interval = (BoreholeInterval) uo;
                    // Sample intervals and plain intervals share a type but get different menus.
                    if (interval.isSample()) {
                        showSampleMenu((Component) e.getSource(), e.getX(), e.getY(), interval);
                    } else {
                        showBoreholeIntervalMenu((Component) e.getSource(), e.getX(), e.getY(), interval);
                    }
                } 
                else if (uo instanceof TestReading) {
                    showSampleGroupMenu((Component) e.getSource(), e.getX(), e.getY(), (TestReading) uo);
                }
                else if (uo instanceof Feature) {
                    Feature f = (Feature) uo;
                    showFeatureMenu((Component) e.getSource(), e.getX(), e.getY(), f);
                }
                else if (uo instanceof Model) {
                    Model m = (Model) uo;
                    showModelMenu((Component) e.getSource(), e.getX(), e.getY(), m);
                }
                else if (uo instanceof ModelLayer) {
                    ModelLayer m = (ModelLayer) uo;
                    showModelLayerMenu((Component) e.getSource(), e.getX(), e.getY(), m);
                }
                else if (uo instanceof BasicReference) {
                    BasicReference r = (BasicReference) uo;
                    showReferenceMenu((Component) e.getSource(), e.getX(), e.getY(), r);
                }
                else if (uo instanceof FaultStick) {
                    FaultStick fs = (FaultStick) uo;
                    showFaultStickMenu(node, (Component) e.getSource(), e.getX(), e.getY(), fs);                   
                }
                else if (uo instanceof MetadataEntry) {
                    MetadataEntry me = (MetadataEntry) uo;
                    showMetadataEntryMenu((Component) e.getSource(), e.getX(), e.getY(), me);
                }
                else if (uo instanceof RasterTransect) {
                    RasterTransect rt = (RasterTransect) uo;
                    showTransectMenu((Component) e.getSource(), e.getX(), e.getY(), rt);
                }
                else if (uo instanceof BGSAccession) {
                    BGSAccession acc = (BGSAccession) uo;
                    showAccessionMenu((Component) e.getSource(), e.getX(), e.getY(), acc);
                }
                else if (uo instanceof Template) {
                    Template t = (Template) uo;
                    showTemplateMenu((Component) e.getSource(), e.getX(), e.getY(), t);
                }
                else if (uo instanceof GridPropertyDefinition) {
                    GridPropertyDefinition o = (GridPropertyDefinition) uo;
                    showGridPropertyMenu((Component) e.getSource(), e.getX(), e.getY(), o);
                }
                else if (uo instanceof GridPropertyCategory) {
                    GridPropertyCategory o = (GridPropertyCategory) uo;
                    showGridPropertyCategoryMenu((Component) e.getSource(), e.getX(), e.getY(), o);
                }
                else if (uo instanceof AuxiliaryAttributes) {
                    AuxiliaryAttributes a = (AuxiliaryAttributes) uo;
                    showAttributesMenu((Component) e.getSource(), e.getX(), e.getY(), a);
                }
                else if (uo instanceof BoreholeMarker) {
                    BoreholeMarker b = (BoreholeMarker) uo;
                    // Only markers that are in-situ tests have a menu. Right-clicking any other
                    // marker does nothing.
                    if (b.isInSituTest())
                        showInSituMeasurementObservationMenu((Component) e.getSource(), e.getX(), e.getY(), b);
                }
                else if (uo instanceof AuxiliaryAttribute) {
                    showAttributeMenu((Component) e.getSource(), e.getX(), e.getY(),(AuxiliaryAttribute) uo);
                }
                else if (uo.toString().equalsIgnoreCase("Phases")) {
                    showPhasesMenu((Component) e.getSource(), e.getX(), e.getY());
                }
                else if (uo.toString().equalsIgnoreCase("Zones")) {
                    showZonesMenu((Component) e.getSource(), e.getX(), e.getY());
                }
                else if (uo.toString().equalsIgnoreCase("Sources")) {
                    // The parent of a "Sources" folder must hold a Phase, or the cast throws. The
                    // same rule applies to Contaminants, Pathways, Receptors and Network Diagrams
                    // below.
                    DefaultMutableTreeNode pn = (DefaultMutableTreeNode)node.getParent();
                    Phase p = (Phase)pn.getUserObject();
                    showSourcesMenu(p, (Component) e.getSource(), e.getX(), e.getY(), node);
                }
                else if (uo.toString().equalsIgnoreCase("Contaminants")) {
                    DefaultMutableTreeNode pn = (DefaultMutableTreeNode)node.getParent();
                    Phase p = (Phase)pn.getUserObject();
                    showContaminantsMenu(p, (Component) e.getSource(), e.getX(), e.getY(), node);
                }
                else if (uo.toString().equalsIgnoreCase("Pathways")) {
                    DefaultMutableTreeNode pn = (DefaultMutableTreeNode)node.getParent();
                    Phase p = (Phase)pn.getUserObject();
                    showPathwaysMenu(p, (Component) e.getSource(), e.getX(), e.getY(), node);
                }
                else if (uo.toString().equalsIgnoreCase("Receptors")) {
                    DefaultMutableTreeNode pn = (DefaultMutableTreeNode)node.getParent();
                    Phase p = (Phase)pn.getUserObject();
                    showReceptorsMenu(p, (Component) e.getSource(), e.getX(), e.getY(), node);
                }
                else if (uo.toString().equalsIgnoreCase("Network Diagrams")) {
                    DefaultMutableTreeNode pn = (DefaultMutableTreeNode)node.getParent();
                    Phase p = (Phase)pn.getUserObject();
                    showNetworkDiagramsMenu(p, (Component) e.getSource(), e.getX(), e.getY());
                }
                else if (uo instanceof Phase) {
                    Phase p = (Phase) uo;
                    showPhaseMenu((Component) e.getSource(), e.getX(), e.getY(), p);
                }
                else if (uo instanceof ModelComponent) {
                    showCSMComponentMenu((Component) e.getSource(), e.getX(), e.getY(), (ModelComponent)uo);
                }
                else if (uo instanceof MapShapeLayer) {
                    showMapShapeLayerMenu((Component) e.getSource(), e.getX(), e.getY(), (MapShapeLayer)uo);
                }
                else if (uo instanceof ProfileShapeLayer) {
                    showProfileShapeLayerMenu((Component) e.getSource(), e.getX(), e.getY(), (ProfileShapeLayer)uo);
                }
                else if (uo instanceof Linkage) {
                    showCSMLinkageMenu((Component) e.getSource(), e.getX(), e.getY(), (Linkage)uo);
                }
                else if (uo instanceof Table) {
                    showTableMenu((Component) e.getSource(), e.getX(), e.getY(), (Table)uo);
                }
                else if (uo instanceof NetworkDiagram) {
                    // The phase comes from the diagram itself, not from the parent node as in the
                    // folder branches above.
                    showNetworkDiagramMenu(((NetworkDiagram)uo).getPhase(), (Component) e.getSource(), e.getX(), e.getY(), (NetworkDiagram)uo);
                }
            }
        }
        else if (e.getClickCount() == 2 && navTree.isEnabled() && uo != null) {
            // The CrossSection and Table checks are separate ifs outside the else-if chain below.
            if (uo instanceof CrossSection) {
                CrossSection theChosenSection = (CrossSection)uo;
                SessionWorkspace.showCrossSectionWindow(theChosenSection);
            }
            
            if (uo instanceof Table) {
                FieldMappingDialog fmd = FieldMappingDialog.newInstance((Table)uo, null);
                fmd.setVisible(true);
            }

            // The new window is registered as an observer so that later changes to this template
            // reach it.
            if (uo instanceof Template) {
                // create new LogWindow
                LogWindow lw = SessionWorkspace.makeNewLogWindow(null, (Template)uo);

                // register it for notifications of updates to this template
                ((Template)uo).registerTemplateObserver(lw);
            }
            else if (uo instanceof GeoregisteredImage) {
                // Each double-click opens a new 400 x 400 preview frame titled with the image
                // name. Earlier frames are not reused.
                ImagePreviewPane imagePane = new ImagePreviewPane((GenericImage) uo);
                JFrame frame = new JFrame();
                frame.add(imagePane);
                frame.setSize(400, 400);
                frame.setTitle(((GenericImage) uo).getName());
                frame.setIconImage(ResourceLoader.getInstance().getImage("image.gif"));
                frame.setVisible(true);
            }
            else if (uo instanceof BGSAccession) {
                BGSAccession acc = (BGSAccession) uo;
                // display the accession record - note, the BGSAccessionRecordDialog shows
                // itself in its constructor
                new BGSAccessionRecordDialog(acc);
            }
        }
    }


	/**
	 * Shared by every instance, loaded once when the class is first used, and marks the
	 * professional-only menu items.
	 */
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));


	/**
	 * The edition is checked when the item is clicked, not when the menu is built. In other
	 * editions the item still appears and shows the upgrade prompt instead. A receptor is created
	 * only when csmModelExists accepts the phase.
	 */
	private void showReceptorsMenu(final Phase p, Component source, int x, int y,
	                               final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Receptor", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}

				Receptor r = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					r = (Receptor) ModelComponentFactory.newModelComponent("Receptor", SessionWorkspace.getMainWindow(), p);
				}
			}
		});
		menu.add(jmi);
		menu.show(source, x, y);
	}


	/**
	 * Same edition check and csmModelExists check as showReceptorsMenu, creating a Pathway.
	 */
	private void showPathwaysMenu(final Phase p, Component source, int x, int y,
	                              final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Pathway", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}
				Pathway pw = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					pw = (Pathway) ModelComponentFactory.newModelComponent("Pathway", SessionWorkspace.getMainWindow(), p);
				}
			}
		});
		menu.add(jmi);
		menu.show(source, x, y);
	}


	/**
	 * Same edition check and csmModelExists check as showReceptorsMenu, creating a Source.
	 */
	private void showSourcesMenu(final Phase p, Component source, int x, int y,
	                             final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Source", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}

				Source s = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					s = (Source) ModelComponentFactory.newModelComponent("Source", SessionWorkspace.getMainWindow(), p);
				}
			}
		});
		menu.add(jmi);
		menu.show(source, x, y);
	}


	/**
	 * Same edition check and csmModelExists check as showReceptorsMenu, creating a Contaminant.
	 */
	private void showContaminantsMenu(final Phase p,
	                                  Component source,
	                                  int x,
	                                  int y,
	                                  final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Contaminant", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}
				Contaminant c = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					c = (Contaminant) ModelComponentFactory.newModelComponent("Contaminant", SessionWorkspace.getMainWindow(), p);
				}
			}
		});

		menu.add(jmi);

		menu.show(source, x, y);
	}


	/**
	 * Receives a mouse click event at the x,y coordinates on the Component (the Folder
	 * representation) representing this CSM.
	 */
	private void showPhasesMenu(Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem newPhaseItem = new JMenuItem("New Phase", proIcon);
		newPhaseItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		newPhaseItem.setToolTipText("Create a new phase");
		newPhaseItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("CREATE CSM");
					return;
				}
				String s = JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(),
						"Name",
						"Enter a name for the phase",
						JOptionPane.QUESTION_MESSAGE);
				// A cancelled dialog (null) and a blank or whitespace-only name both create
				// nothing. A valid name is stored untrimmed.
				if (s != null && s.trim().length() > 0) {
					Phase p = new Phase();
					p.setName(s);
					p.initialiseDisplaySettings();
					// The phase joins the session before its CSM is initialised and before it is
					// inserted into the tree.
					SessionWorkspace.addPhase(p);
					if (SessionWorkspace.isProfessionalEdition()) {
						p.initCSM();
						initCSMInTree(p, true);
					}
				}
			}
		});
		menu.add(newPhaseItem);

		// Exports the whole CSM layer, so shapes from every phase are included. The phase menu
		// exports a single phase.
		final JMenuItem exportToShapefileItem = new JMenuItem("Export Shapes to Shapefile", proIcon);
		exportToShapefileItem.setToolTipText("Export CSM shapes to a Shapefile");
		exportToShapefileItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		exportToShapefileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EXPORT CSM TO SHAPEFILE");
					return;
				}
				exportMapShapesToShapefile(ShapeLayerManager.getCSMLayer());
			}
		});
		menu.add(exportToShapefileItem);
		menu.show(c, x, y);
	}


	private void showZonesMenu(Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem newZoneItem = new JMenuItem("Add Zone");
		newZoneItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("New zone....");
			}
		});
		menu.add(newZoneItem);
		menu.show(c, x, y);
	}


	private void showNetworkDiagramsMenu(final Phase p, Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();

		// Create a network diagram
		JMenuItem item3 = new JMenuItem("Create Network Diagram", proIcon);
		item3.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		item3.setToolTipText("Create a network diagram of the pollutant linkages within the CSM");
		item3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}
				// showOptionDialog returns the index of the chosen button. Index 0 equals
				// YES_OPTION, 1 equals NO_OPTION and 2 equals CANCEL_OPTION, so S-P-R maps to type
				// 1, C-P-R to type 2 and S-C-P-R to type 3.
				String[] buttons = {"S-P-R", "C-P-R", "S-C-P-R"};
				int action = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(),
						"", "Choose Diagram Type",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, buttons, buttons[0]);
				// Closing the dialog returns CLOSED_OPTION (-1), which falls through to the final
				// else and creates nothing.
				int diagramType = -1;
				String diagramName = "";
				if (action == JOptionPane.YES_OPTION) {
					diagramType = CSMManager.DIAGRAM_TYPE_S_P_R;
					diagramName = "S_P_R";
				} else if (action == JOptionPane.NO_OPTION) {
					diagramType = CSMManager.DIAGRAM_TYPE_C_P_R;
					diagramName = "C_P_R";
				} else if (action == JOptionPane.CANCEL_OPTION) {
					diagramType = CSMManager.DIAGRAM_TYPE_S_C_P_R;
					diagramName = "S_C_P_R";
				} else {
					return;
				}

				// The suffix replaces the previous one rather than stacking. If "S_P_R" and
				// "S_P_R_1" already exist, the result is "S_P_R_2".
				int i = 1;
				String uniqueDiagramName = diagramName;
				while (p.networkDiagramNameExists(uniqueDiagramName)) {
					uniqueDiagramName = diagramName + "_" + i;
					i++;
				}

				NetworkDiagramDialog ndd = NetworkDiagramDialog.newInstance(uniqueDiagramName + " Network Diagram", diagramType, p);
				// The dialog title and the diagram name both use the same unique name.
				ndd.getNetworkDiagramPanel().getNetworkDiagram().setName(uniqueDiagramName);
				ndd.setLocationRelativeTo(SessionWorkspace.getMainWindow());
				ndd.setVisible(true);
				// The diagram is added to the phase and the tree only after setVisible returns.
				p.addNetworkDiagram(ndd.getNetworkDiagramPanel().getNetworkDiagram());
				addToTree(ndd.getNetworkDiagramPanel().getNetworkDiagram(), null);
			}
		});

		menu.add(item3);
		menu.show(c, x, y);
	}


	private void showNetworkDiagramMenu(final Phase p, Component c, int x, int y, final NetworkDiagram nd) {
		JPopupMenu menu = new JPopupMenu();

		// Open network diagram
		JMenuItem item1 = new JMenuItem("Open Network Diagram");
		item1.setToolTipText("Open a previously created network diagram of the pollutant linkages within the CSM");
		item1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NetworkDiagramDialog ndd = NetworkDiagramDialog.newInstance(nd, p);
				ndd.setVisible(true);
			}
		});

		menu.add(item1);

		// Delete Network diagram
		JMenuItem item2 = new JMenuItem("Delete from session", new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		item2.setToolTipText("Removes this network diagram from the phase (and the session)");
		item2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				p.getNetWorkDiagrams().remove(nd);
				removeFromTree(nd);
			}
		});
		menu.add(item2);

		// Rename Network diagram
		JMenuItem item31 = new JMenuItem("Rename");
		item31.setToolTipText("Rename this network diagram");
		item31.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String newNameStr;
				boolean nameOK = false;
				// The prompt repeats until the user enters a name not already used in this phase.
				// Cancelling or entering an empty name ends the loop and leaves the name
				// unchanged.
				while (!nameOK) {
					newNameStr = JOptionPane.showInputDialog(
							SessionWorkspace.getMainWindow(),
							"New Network Diagram Name",
							"New Name",
							JOptionPane.QUESTION_MESSAGE);
					// The name is not trimmed, so a name made only of spaces passes this check.
					if (newNameStr != null && newNameStr.length() > 0) {
						if (!p.networkDiagramNameExists(newNameStr)) {
							nd.setName(newNameStr);
							nameOK = true;
						} else {
							JOptionPane.showMessageDialog(
									SessionWorkspace.getMainWindow(),
									"Name already in use",
									"Rename problem",
									JOptionPane.ERROR_MESSAGE);
						}
					} else {
						nameOK = true;
					}
				}
			}
		});
		menu.add(item31);

		menu.show(c, x, y);
	}


	/**
	 * Manages the menu for a selected phase: deleting, renaming, matrix
	 * diagrams and shape/component import and export.
	 */
	private void showPhaseMenu(Component c, int x, int y, final Phase p) {
		JPopupMenu menu = new JPopupMenu();

		final JMenuItem deleteMI = new JMenuItem("Delete from session", new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The node leaves the tree before the phase leaves the session.
				removeFromTree(p);
				SessionWorkspace.removePhase(p);
			}
		});
		menu.add(deleteMI);

		menu.add(getRenameItem(p));

		JMenuItem mdItem = new JMenuItem("Create Matrix Diagram");
		mdItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button index picks the matrix type. Source-vs-Pathway (0, YES_OPTION) gives
				// type 4 and Contaminant-vs-Pathway (1, NO_OPTION) gives type 5.
				String[] buttons = {"Source-vs-Pathway", "Contaminant-vs-Pathway"};
				int action = JOptionPane.showOptionDialog(
						SessionWorkspace.getMainWindow(),
						"",
						"Choose Diagram Type",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						buttons,
						buttons[0]);
				int diagramType = -1;
				if (action == JOptionPane.YES_OPTION) {
					diagramType = CSMManager.DIAGRAM_TYPE_SVP;
				} else if (action == JOptionPane.NO_OPTION) {
					diagramType = CSMManager.DIAGRAM_TYPE_CVP;
				}
				MatrixDiagramDialog.newInstance("Matrix Diagram", diagramType, p).setVisible(true);
			}
		});

		menu.add(mdItem);

		final JMenuItem exportToShapefileItem = new JMenuItem("Export Shapes to Shapefile");
		exportToShapefileItem.setToolTipText("Export CSM shapes to a Shapefile");
		exportToShapefileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a temporary layer holding only this phase's map shapes and primitive
				// shapes, filtered from the global CSM layer, so the shapefile contains just this
				// phase.
				MapShapeLayer phaseLayer = MapShapeLayer.newInstance(p.getName() + " shape layer");
				phaseLayer.addMapShapes(CSMManager.getShapesByPhase(p, ShapeLayerManager.getCSMLayer().getShapes()));
				phaseLayer.addPrimitiveShapes(CSMManager.getPrimitiveShapesByPhase(p, ShapeLayerManager.getCSMLayer().getPrimitiveShapes()));
				exportMapShapesToShapefile(phaseLayer);
			}
		});
		menu.add(exportToShapefileItem);


		JMenuItem importBulkCSMItem = new JMenuItem("Import CSM Components from Excel file");
		importBulkCSMItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		importBulkCSMItem.setToolTipText("Import CSM Components from the CSM excel template");
		importBulkCSMItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.err.println("IMPORTING CSM COMPONENTS FROM FILE");
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				String filepath = CSMComponentsLoader.chooseFile();
				// f stays null when the chooser returns no path, and that sends the flow to the
				// error branch below.
				File f = null;
				if (filepath != null) {
					f = new File(filepath);
				}
				// A cancelled chooser, a missing file and an unreadable file all show the same
				// import error message.
				if (f != null && f.canRead() && f.exists()) {
					// Confirmation is asked only when the phase already has components. Any reply
					// other than Yes aborts with no further message.
					if (p.hasModelComponents()) {
						int reply = JOptionPane.showConfirmDialog(
								SessionWorkspace.getMainWindow(),
								"The selected phase has components present. These will be overwritten on import.\nThis could corrupt other data associated with this phase.\nAre you sure you want to import new components?",
								"Overwrite Confirmation",
								JOptionPane.YES_NO_OPTION);
						if (reply != JOptionPane.YES_OPTION) {
							return;
						}
					}
					// A file that could not be read has shown its own error and changed nothing.
					if (!CSMComponentsLoader.loadComponents(p, f)) {
						return;
					}
					// The tree is reloaded and repainted so the imported components appear under
					// the phase.
					loadObjects();
					refresh();
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"CSM Components Import Successful!",
							"Import Successful",
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"Error importing the CSM components.",
							"Import Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menu.add(importBulkCSMItem);

		JMenuItem exportCSMItem = new JMenuItem("Export CSM Components to Excel File");
		exportCSMItem.setToolTipText("Export the components from this phase to an Excel file using the CSM components template");
		exportCSMItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		exportCSMItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				String filepath = CSMComponentsExporter.chooseFile();
				if (filepath != null) {
					File f = new File(filepath);
					System.out.println(f.getPath());
					if (f != null) {
						CSMComponentsExporter.exportComponents(p, f);
					}
				}
			}
		});
		menu.add(exportCSMItem);
		menu.show(c, x, y);
	}


	/**
	 * Offers deletion and renaming of a profile shape layer. Deletion goes through
	 * removeShapeLayerFromProfile rather than the tree directly.
	 */
	private void showProfileShapeLayerMenu(Component source, int x, int y, final ProfileShapeLayer psl) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem deleteItem = new JMenuItem("Delete From Session");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeShapeLayerFromProfile(psl);
			}
		});
		menu.add(deleteItem);

		menu.add(getRenameItem(psl));

		menu.show(source, x, y);
	}


	/**
	 * Builds the menu for one shape layer and shows it at x, y on source; every action works on
	 * the msl captured here.
	 */
	private void showMapShapeLayerMenu(Component source, int x, int y, final MapShapeLayer msl) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem deleteItem = new JMenuItem("Delete From Session");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeShapeLayer(msl);
			}
		});
		menu.add(deleteItem);

		menu.add(getRenameItem(msl));

		JMenuItem showAttributeTableMenuItem = new JMenuItem("View Attributes");
		showAttributeTableMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty layer gets a warning instead of an attribute table.
				if (!msl.hasMapShapes()) {
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
							"The shape layer is empty", "Empty Layer",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				new ShapeAttributeTableDialog(msl);
			}
		});
		menu.add(showAttributeTableMenuItem);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		menu.add(toolsMenu);

		JMenuItem copyItem = new JMenuItem("Copy Layer");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Don't bother if there's nothing to copy to
				if (ShapeLayerManager.getAllLayers().size() > 0) {
					// Create an array of MapShapeLayer names for user to
					// choose from
					String[] mapShapeLayerNames = new String[ShapeLayerManager.getAllLayers().size()];

					// Slot 0 always holds "New Layer", and slots from 1 up take the name of the
					// layer at the same index; with three layers the choices are "New Layer",
					// layer 1's name and layer 2's name.
					mapShapeLayerNames[0] = "New Layer";
					for (int i = 1; i < ShapeLayerManager.getAllLayers().size(); i++) {
						mapShapeLayerNames[i] = ShapeLayerManager.getAllLayers().get(i).getName();
					}

					String selectedLayerString = (String) JOptionPane.showInputDialog(
							null, "Select the layer to copy to", "Choose layer",
							JOptionPane.QUESTION_MESSAGE, null,
							mapShapeLayerNames, "");

					if (selectedLayerString != null) {
						MapShapeLayer newMSL = null;
						// Choosing "New Layer" creates a layer and copies into it under the
						// returned name; a null return stops the copy.
						if (selectedLayerString.equals("New Layer")) {
							selectedLayerString = createMapShapeLayer(null);
						}
						if (selectedLayerString != null) {
							newMSL = msl.deepCopy(true);
						}
						if (newMSL != null) {
							System.out.println("adding "+newMSL.getShapes().size()+" to "+selectedLayerString);
							ShapeLayerManager.getLayer(selectedLayerString)
									.addMapShapes(newMSL.getShapes());
						}
					}
				}
			}
		});
		toolsMenu.add(copyItem);

		JMenuItem extractByAttributeItem = new JMenuItem("Extract a New Layer By Attribute Value");
		extractByAttributeItem.setToolTipText("Creates a new layer based on a specific value of a chosen attribute");
		extractByAttributeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				String field = (String) JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(), "Select Field",
						"Select Field", JOptionPane.QUESTION_MESSAGE,
						null, msl.getAvailableFields().toArray(), null);

				if (field == null)
					return;

				String value = (String) JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(), "Select Field",
						"Select Field", JOptionPane.QUESTION_MESSAGE,
						null, msl.getUniqueValuesByField(field).toArray(),
						null);

				if (value == null)
					return;

				String s = JOptionPane
						.showInputDialog(SessionWorkspace.getMainWindow(), "Name",
								"Enter a name for the layer",
								JOptionPane.QUESTION_MESSAGE);

				// A blank or whitespace-only name, or any of the three prompts cancelled, returns
				// before a layer is created.
				if ((s == null) || (s.trim().length() < 1)) {
					return;
				}

				// The layer is created before matching, so a value with no matching shapes still
				// leaves an empty new layer.
				MapShapeLayer newLayer = ShapeLayerManager.addLayer(s);

				List<MapShape> matches = msl.extractShapesByFieldValue(field, value);

				newLayer.addMapShapes(matches);

			}

		});
		toolsMenu.add(extractByAttributeItem);

		JMenuItem attribute = new JMenuItem("Attribute All Shapes in Layer");
		attribute.setToolTipText("Attribute all the shapes in the layer with a specific attribute");
		attribute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The snapshot must be taken before the dialog opens, because the new attribute is
				// found by comparing names against it afterwards.
				AuxiliaryAttributes oldAttrs = msl.getAuxiliaryAttributes().deepCopy();

				new AttributeDialog(msl);

				String[] options = { "Overwrite", "Ignore" };
				// Returns the index into options, 0 or 1, or -1 when the dialog is closed; on -1
				// whatever the dialog added stays on the layer.
				int answer = JOptionPane.showOptionDialog(attribute,
						"Would you like to overwrite or ignore\n" +
						"shapes that currently have this\n attribution?",
						"Overwrite?",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);

				//User cancelled
				if (answer < 0) return;

				AuxiliaryAttributes newAttrs = msl.getAuxiliaryAttributes();
				AuxiliaryAttribute addedAttr = null;
				// Only the first name missing from the snapshot is used; if the dialog left the
				// names unchanged, addedAttr stays null and no shape is touched.
				for (String string : newAttrs.getAvailableAttributeNames()) {
					if (oldAttrs.getAuxiliaryAttribute(string) == null) {
						addedAttr = newAttrs.getAuxiliaryAttribute(string);
						break;
					}
				}

				if (addedAttr != null) {
					// The attribute is taken off the layer-level set and written into each shape's
					// own attributes, both map shapes and primitive shapes.
					msl.getAuxiliaryAttributes().removeAuxiliaryAttribute(addedAttr.getName());
					if (msl.getShapes() != null) {
						for (MapShape s : msl.getShapes()) {
							String val = s.getAttributeValue(addedAttr.getName());
							// Answer 0 is "Overwrite", so every shape gets the value; with
							// "Ignore", only shapes whose value is null or empty are filled.
							if (val == null || val.length() < 1 || answer == 0) {
								s.getAuxiliaryAttributes().setAttributeValue(addedAttr.getName(), addedAttr.getValue());
							}
						}
					}
					if (msl.getPrimitiveShapes() != null) {
						for (PrimitiveShape s : msl.getPrimitiveShapes()) {
							String val = s.getAuxiliaryAttributes().getAttributeValue(addedAttr.getName());
							if (val == null || val.length() < 1 || answer == 0) {
								s.getAuxiliaryAttributes().setAttributeValue(addedAttr.getName(), addedAttr.getValue());
							}
						}
					}
				}
			}
		});
		toolsMenu.add(attribute);

		JMenuItem toSections = new JMenuItem("Convert to Cross-Sections");
		toSections.setToolTipText("Convert the shapes in this folder into cross-section objects");
		toSections.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String nameField = null;
				Set<String> availableFields = msl.getAvailableFields();
				if (!availableFields.isEmpty()) {
					Object[] fieldsArray = availableFields.toArray();

					String selectedField = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
							"Specify which field to use for the section names", "Select Name Field",
							JOptionPane.QUESTION_MESSAGE, null, fieldsArray, null);
					// A cancelled choice leaves nameField null, the same as a layer with no
					// fields.
					nameField = selectedField;
				}
				// Each returned cross-section is added to the session as its own geological
				// object.
				List<CrossSection> newSections = msl.convertToCrossSectionAlignments(nameField);
				for (CrossSection cs : newSections) {
					SessionWorkspace.addGeologicalObject(cs);
				}
			}
		});
		toolsMenu.add(toSections);

		JMenuItem shapeDupItem = new JMenuItem("Check For Duplicates");
		shapeDupItem.setToolTipText("Check for and delete duplicate geometry from this layer");
		shapeDupItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				msl.removeDupliates();
			}
		});
		toolsMenu.add(shapeDupItem);

		JMenuItem simplifyShapesItem = new JMenuItem("Simplify");
		simplifyShapesItem
				.setToolTipText("Simplify all of the shapes in this layer");
		simplifyShapesItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(SessionWorkspace
						.getMainWindow(), "Tolerance",
						"Enter tolerance in metres (e.g. 1)",
						JOptionPane.QUESTION_MESSAGE);

				if ((s != null) && (s.trim().length() > 0)) {
					double tol = 1.0;
					try {
						// Non-numeric input such as "abc" leaves tol at 1.0, while "2.5" gives
						// 2.5; blank or cancelled input simplifies nothing.
						tol = Double.valueOf(s);
					} catch (Exception ex) {
						System.err
								.println("Can't convert input to number, defaulting to value of 1.0");
					}
					msl.simplify(tol);
				}
			}
		});
		toolsMenu.add(simplifyShapesItem);

		JMenuItem predictSides = new JMenuItem("Predict Seeded Sides");
		predictSides.setToolTipText("Predict and seed the sides of the shapelines as if it were an outcrop");
		predictSides.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.getMainWindow().predictLayerSides(msl);
			}
		});
		toolsMenu.add(predictSides);

		JMenuItem removeSides = new JMenuItem("Remove Seeded Sides");
		removeSides.setToolTipText("Remove the seeded sides of the shapelines as if it were an outcrop");
		removeSides.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (MapShape shape : msl.getShapes()) {
					shape.setSideAttribute(null);
				}
				SessionWorkspace.getActiveMapWindow().refresh();
			}
		});
		toolsMenu.add(removeSides);

		JMenuItem multiPolyItem = new JMenuItem("Build Multi-Polygons");
		multiPolyItem.setToolTipText("Build multi-polygon structure for this layer");
		multiPolyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The built coverage replaces whatever coverage the layer had.
				MultiPolygonBuilder builder = MultiPolygonBuilder.newInstance(msl);
				Coverage c = builder.build();
				msl.setCoverage(c);
			}
		});
		toolsMenu.add(multiPolyItem);

		JMenu interoperabilityMenu = new JMenu("Import / Export");
		interoperabilityMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));

		JMenu exportMenu = new JMenu("Export");
		interoperabilityMenu.add(exportMenu);

		JMenuItem exportItem = new JMenuItem("Shapefile (*.SHP)");
		exportItem.setToolTipText("Export this shape layer to an ESRI format shapefile");
		exportItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportMapShapesToShapefile(msl);
			}
		});
		exportMenu.add(exportItem);

		menu.add(interoperabilityMenu);
		menu.show(source, x, y);
	}

	/**
	 * Prompts only when some map window uses msl; the layer always leaves the manager and the
	 * tree.
	 */
	private void removeShapeLayer(MapShapeLayer msl) {
		
		if (SessionWorkspace.getListMapWindows() != null && SessionWorkspace.getListMapWindows().size() > 0) {
			boolean layerFound = false;
			for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
				MapWindowConfiguration mc = mw.getMapWindowConfiguration();
				for (WindowLayer wl : mc.getLayers()) {
					// Only type 7 window layers holding data whose parent layer equals msl count
					// as uses.
					if (wl.getType().intValue() == WindowLayer.SHAPE_LAYER
							&& wl.hasLayerData()
							&& wl.getLayer() instanceof DrawableMapShapeLayer
							&& ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer().equals(msl)) {
						layerFound = true;
						break;
					}
				}
				if (layerFound)
					break;
			}
			if (layerFound) {
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"You have one or more map windows open which are using this layer. \n"
										+ " Remove layer from map windows?",
								"Remove Layer from Windows?",
								JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
						MapWindowConfiguration mc = mw.getMapWindowConfiguration();
						for (WindowLayer wl : mc.getLayers()) {
							if (wl.getType().intValue() == WindowLayer.SHAPE_LAYER
									&& wl.hasLayerData()
									&& wl.getLayer() instanceof DrawableMapShapeLayer
									&& ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer().equals(msl)) {
								//Null the active layer
								if (mw.getActiveLayer() != null && mw.getActiveLayer().equals(wl))
									mw.setActiveLayer(null);
								mc.removeLayer(wl);
								mw.getGraphicsPanel().refreshGraphics();
								// Leaves the layer list straight after the removal, so at most one
								// matching entry is removed per window.
								break;
							}
						}
					}
				}
			}
		}
		
		// Manager and tree removal happen whatever the answer, and also when no window uses the
		// layer.
		ShapeLayerManager.removeLayer(msl);
		removeFromTree(msl);
	}

	/**
	 * Takes s out of every section window's configuration and cross-section, then out of the tree.
	 */
	private void removeShapeLayerFromProfile(ProfileShapeLayer s) {
		ArrayList<SectionWindow> windows = SessionWorkspace.getListSectionWindows();
		if (windows != null && !windows.isEmpty()) {
			for (SectionWindow sw : windows) {
				// Compared by identity with the configuration's entry for s, so the active layer
				// is only cleared when it is that exact entry.
				if (sw.getActiveLayer() == sw.getWindowConfiguration().getLayer(s)) {
					sw.setActiveLayer(null);
				}
				sw.getWindowConfiguration().removeLayer(sw.getWindowConfiguration().getLayer(s));
				if (sw.getCrossSection().getAllShapeLayers() != null) {
					sw.getCrossSection().getAllShapeLayers().remove(s);
				}
				// The tree and the graphics are refreshed once per section window.
				refresh();
				sw.getGraphicsPanel().refreshGraphics(false);
			}
		}
		removeFromTree(s);
	}

	/**
	 * Same pattern as removeShapeLayer, but for type 11 point layers.
	 */
	private void removePointLayer(MapPointLayer msl) {
		//If there are windows in existence, check if they are using this layer
		if (SessionWorkspace.getListMapWindows() != null && SessionWorkspace.getListMapWindows().size() > 0) {
			boolean layerFound = false;
			for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
				MapWindowConfiguration mc = mw.getMapWindowConfiguration();
				for (WindowLayer wl : mc.getLayers()) {
					if (wl.getType().intValue() != WindowLayer.POINT_LAYER)
						continue;

					if (!wl.hasLayerData())
						continue;

					Layerable layerableObj = wl.getLayer();
					// Matched by reference, not equals, unlike the shape and annotation layers.
					if (layerableObj == msl) {
						layerFound = true;
						break;
					}
				}
				if (layerFound)
					break;
			}
			if (layerFound) {
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"You have one or more map windows open which are using this layer. \n"
										+ " Remove layer from map windows?",
								"Remove Layer from Windows?",
								JOptionPane.YES_NO_OPTION);

				if (answer == JOptionPane.YES_OPTION) {
					
					//Remove window layers from config
					for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
						MapWindowConfiguration mc = mw.getMapWindowConfiguration();
						for (WindowLayer wl : mc.getLayers()) {
							if (wl.getType().intValue() == WindowLayer.POINT_LAYER && wl.hasLayerData()) {
								if (wl.getLayer() == msl) {
									//Null the active layer
									if (mw.getActiveLayer() != null && mw.getActiveLayer() == wl)
										mw.setActiveLayer(null);
									mc.removeLayer(wl);
									mw.getGraphicsPanel().refreshGraphics();
									// As with shape layers, at most one entry is removed per
									// window before moving on.
									break;
								}
							}
						}
					}
				}
			}
		}
		// Remove it from the manager
		PointLayerManager.removeLayer(msl);
		removeFromTree(msl);
	}

	private void removeAnnotationLayer(AnnotationCollection ac) {
		// A null layer returns before any prompt is shown.
		if (ac == null) return;
		int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
				"Remove this annotation layer permanently?",
				"Remove Layer?",
				JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) return;
		// Profile annotation layers are removed from section windows, all others from map windows.
		if (ac.isProfileLayer()) removeAnnotationLayerFromProfile(ac);
		else
			removeAnnotationLayerFromMap(ac);
	}

	//Remove from all section windows
	private void removeAnnotationLayerFromProfile(AnnotationCollection ac) {
		ArrayList<SectionWindow> windows = SessionWorkspace.getListSectionWindows();
	if (windows != null && !windows.isEmpty()) {
		for (SectionWindow sw : windows) {
			SectionWindowConfiguration swc = sw.getWindowConfiguration();
			// Matches are collected first so the list being scanned is not changed during the
			// scan; every match is removed, not only the first.
			List<ProfileWindowLayer> layersToRemove = new ArrayList<>();
			for (ProfileWindowLayer pwl : swc.getLayers()) {
				if (pwl.getLayer() == ac) {
					layersToRemove.add(pwl);
				}
			}
			swc.removeLayers(layersToRemove);
			sw.refresh();
		  }
		}
		removeFromTree(ac);
	}

	//Remove from all map windows that it is shown in
	private void removeAnnotationLayerFromMap(AnnotationCollection ac) {
		//If there are windows in existence, check if they are using this layer
		if (SessionWorkspace.getListMapWindows() != null	&& SessionWorkspace.getListMapWindows().size() > 0) {
			boolean layerFound = false;
			//Iterate through windows
			for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
				//Get the configuration
				MapWindowConfiguration mc = mw.getMapWindowConfiguration();
				//Iterate through the layers and look for layer
				for (WindowLayer wl : mc.getLayers()) {
					if (wl.getType().intValue() != WindowLayer.ANNOTATIONS)
						continue;
					if (!wl.hasLayerData())
						continue;
					if (wl.getLayer() instanceof AnnotationCollection &&
						((AnnotationCollection)wl.getLayer()).equals(ac)){
						layerFound = true;
						break;
					}
				}

				//If we have found the layer in the config, then don't keep searching
				if (layerFound)
					break;
			}

			//We found the layer, so remove it from the windows (no prompt)
			if (layerFound){
				//Iterate through windows
				for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
					MapWindowConfiguration mc = mw.getMapWindowConfiguration();
					for (WindowLayer wl : mc.getLayers()) {
						if (wl.getType().intValue() == WindowLayer.ANNOTATIONS && wl.hasLayerData()) {
							Layerable layerableObj = wl.getLayer();
							if (layerableObj instanceof AnnotationCollection && ((AnnotationCollection)layerableObj).equals(ac)){
								//Null the active layer
								if (mw.getActiveLayer() != null && mw.getActiveLayer().equals(wl))
									mw.setActiveLayer(null);
								mc.removeLayer(wl);
								mw.getGraphicsPanel().refreshGraphics();
								break;
							}
						}
					}
				}
			}
		}
		//Remove it from the manager finally
		AnnotationsLayerManager.removeLayer(ac);
		removeFromTree(ac);

	}

  
  
  
  /**
   * Parent component passed to the dialogs and file choosers opened from these menus.
   */
  private DataTreePanel dtp;
  
  /**
   * Reads the map shapes of a map shape layer and save them as a 
   * shapefile.
   * @param msl The map shape layer from which the shapes will be saved
   */
  private void exportMapShapesToShapefile(MapShapeLayer msl){
    JFileChooser chooser = new JFileChooser();   
    chooser.setDialogTitle("Save Map Shape Layer To Shapefile");    
    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory()) ;  
    int returnVal = chooser.showSaveDialog(dtp);    
      if(returnVal == JFileChooser.APPROVE_OPTION) {
        File f = chooser.getSelectedFile();  
        if(f != null) {   
          f = FileUtilities.checkFileExtension(f, "shp");
          // The chosen directory is remembered before anything is written, so the next chooser
          // opens there even if the export fails or has no shapes.
          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory()) ;       
          String fName = f.toString();
          try{            
            List<MapShape> shapes = new ArrayList<MapShape>();
            // Plain map shapes are written as they are; primitive shapes are converted to map
            // shapes below so that a single writer call covers both.
            if(msl.hasMapShapes()) shapes.addAll(msl.getShapes());
            if(msl.hasPrimitiveShapes()){
              for(PrimitiveShape ps : msl.getPrimitiveShapes()){               
                MapShape newMS;
                if(ps.isEllipse()) newMS = ps.convertEllipseToShape(5);
                else             newMS = ps.convertRectangleToShape();
                shapes.add(newMS);
              }             
            }      
            // An empty layer writes no file and tells the user instead.
            if(shapes.size()==0){
              JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"No shapes available to export","File Not Created",JOptionPane.INFORMATION_MESSAGE );
              return;
            }
            // Union of attribute names over all shapes; the set keeps each name once, so every
            // name gets exactly one column.
            Set<String> attNames = new HashSet<String>();
            for(MapShape shape : shapes){            
              for(String attName : shape.getAuxiliaryAttributes().getAvailableAttributeNames()){
                attNames.add(attName);
              }
            }
            // This column holds each shape's name and is passed to the writer as the id field.
            String idFieldName = "Shape Name";
            HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
            attributes.put(idFieldName, new ArrayList<String>());
            // Every column list gets one entry per shape, in shape order, so row n of each column
            // belongs to shape n.
            for(MapShape shape : shapes){              
              String idVal = shape.getName();
              attributes.get(idFieldName).add(idVal);
              for(String attName : attNames){
                String trunAttName = attName;
                // Shapefile attribute tables take field names of at most 10 characters, so longer
                // names are cut, e.g. "Description" (11 characters) becomes "Descriptio".
                if(attName.length() > 10) trunAttName = attName.substring(0,10);
                if(!attributes.containsKey(trunAttName)) attributes.put(trunAttName, new ArrayList<String>());
                attributes.get(trunAttName).add(shape.getAuxiliaryAttributes().getAttributeValue(attName));
              }
            }
            ShapefileWriter.writeLines(new File(fName), shapes, attributes,idFieldName,null);
          }catch(Exception ex){
            // Failures are only printed to the console; the user sees no message.
            ex.printStackTrace();
          }
        }
      }    
  }
  
  
  /**
   * Context menu for a test group of a sample.
   * 
   * @param source
   * @param x the x position
   * @param y the y position
   * @param group the test group
   */
  private void showSampleGroupMenu(Component source, int x, int y, final TestReading group){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem addTestResultItem = new JMenuItem("Add Test Result");
    addTestResultItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Adds a new, empty result to the group.
        TestResult tr = new TestResult();        
        group.addTestResult(tr);
      }
    });
    menu.add(addTestResultItem);       
    menu.show(source, x, y);
  }
  
   /**
   * Context menu for a sample marker.
   * 
   * @param source
   * @param x the x position
   * @param y the y position
   * @param marker the sample marker
   */
  private void showSampleMenu(Component source, int x, int y, final BoreholeMarker marker){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem createTestGroupItem = new JMenuItem("Create Test Group");
    createTestGroupItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
            "Class", "Test class name",
            JOptionPane.QUESTION_MESSAGE);
        // A cancelled dialog returns null and a blank name is rejected; in both cases no group is
        // created.
        if(s != null && s.trim().length() > 0){
          TestReadings tr = marker.getTestReadings();
          System.out.println("Got the test readings object out is it null? " + (tr==null));
          // Only Sample readings can take a new lab test; any other readings object, or null, is
          // left unchanged without a message.
          if(tr instanceof Sample){
            Sample samp = (Sample)tr;
            TestReading testGroup = new TestReading();
            testGroup.setTestName(s);
            samp.addLabTest(testGroup);
          }       
        }      
      }
    });
    menu.add(createTestGroupItem);       
    menu.show(source, x, y);
  }
  
  
  /**
   * Empty handlers are required by MouseListener.
   */
  public void mouseEntered(MouseEvent e){    
    
  }
  public void mouseExited(MouseEvent e){    
    
  }
  public void mousePressed(MouseEvent e){   
 
  }
  public void mouseReleased(MouseEvent e){ 
   
  }
  
  /**
   * Context menu for the root of the tree; adds the selection menu when
   * objects are selected.
   * @param invoker
   * @param x
   * @param y
   * @param uo
   */
  private void showRootMenu( Component invoker, int x, int y, final Object uo){
    System.out.println("showRootMenu()");
    JPopupMenu menu = new JPopupMenu();    
    JMenuItem refreshItem = new JMenuItem("Refresh Tree");
    refreshItem.setToolTipText("Force Reload Of All Available Objects Into The Tree");
    refreshItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Objects are reloaded before the repaint so that the refreshed tree shows the reloaded
        // set.
        loadObjects();
        refresh();
      }
    });
    menu.add(refreshItem);       

	 // The null check comes first so that an absent selection never has size() called on it; the
	 // selection submenu only appears when something is selected.
	 if(SessionWorkspace.getSelectedObjects() != null && SessionWorkspace.getSelectedObjects().size() > 0){
	 	menu.add(buildSelectionMenu(uo));
	 }
   
    menu.show(invoker, x, y);
	 	
  }
  
  
  /**
   * Context menu for a borehole interval.
   * 
   * @param invoker
   * @param x the x position
   * @param y the y position
   * @param interval
   */
  private void showBoreholeIntervalMenu(Component invoker, int x, int y, final BoreholeInterval interval){   
    JPopupMenu menu = new JPopupMenu();
    JMenu toolsMenu = new JMenu("Tools");
    toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
    
    // attribute setting stuff
    if(!SessionWorkspace.isBuild()){      
      JMenuItem addAttrItem = new JMenuItem("Set Attribute");
      addAttrItem.setToolTipText("Manually enter a new attribute for this object");
      addAttrItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          new AttributeDialog(interval);
          SessionWorkspace.refreshTreePane();
        }
      });
      toolsMenu.add(addAttrItem);
    }
    
    
        
    JMenuItem editIntervalItem = new JMenuItem("Edit Interval");
    editIntervalItem.setToolTipText("Edit the currently selected interval");
    editIntervalItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The char picks the dialog mode: ' ' here for editing, and 'A', 'B' and 'W' in the insert
        // items below.
        IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval, dtp,null,' ');
        intervalPropertiesDialog.setVisible(true);
        interval.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_EDIT); 
        if(interval.getParentLog().getCurrentChange()==BoreholeLog.CURRENT_CHANGE_EDIT) rebuildLogTree(interval.getParentLog());
        refresh();
      }
    });
    toolsMenu.add(editIntervalItem);

    JMenuItem insertNewIntervalAboveItem = new JMenuItem("Insert Interval Above");
    insertNewIntervalAboveItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("insertAbove.gif")));
    insertNewIntervalAboveItem.setToolTipText("Insert an interval above the currently selected interval");
    insertNewIntervalAboveItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // you cannot add an interval above a zero interval
        if(interval.getTop()==0){
          JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"You cannot insert a new interval above this interval. \n" +
              "If you would like to do this, please edit this interval first \n" +
              "changing the top value for this interval to a value greater than 0",
              "Insert interval problem", JOptionPane.ERROR_MESSAGE);
        } else {

          IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval,dtp,null,'A');
          intervalPropertiesDialog.setVisible(true);        
          // Results are read as soon as setVisible returns, so this depends on the dialog blocking
          // until it is closed; on a failed update the tree is left as it was.
          if(intervalPropertiesDialog.isUpdateSuccess()){
            if(intervalPropertiesDialog.getNewIntervals()!=null){
              // New intervals join the tree under the same log and parent record as the interval
              // that was clicked.
              for(BoreholeInterval bi : intervalPropertiesDialog.getNewIntervals()){
                addToTree(bi, interval.getParentLog(), interval.getParentLog().getParentRecord());
              }
            }
            refresh();
          }
        }
      }
    });
    toolsMenu.add(insertNewIntervalAboveItem);
    
    JMenuItem insertNewIntervalBelowItem = new JMenuItem("Insert Interval Below");
    insertNewIntervalBelowItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("insertBelow.gif")));
    insertNewIntervalBelowItem.setToolTipText("Insert an interval below the currently selected interval");
    insertNewIntervalBelowItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval,dtp,null, 'B');
        intervalPropertiesDialog.setVisible(true);        
        if(intervalPropertiesDialog.isUpdateSuccess()){
          // A successful update with no new intervals still refreshes the tree.
          if(intervalPropertiesDialog.getNewIntervals()!=null){
            for(BoreholeInterval bi : intervalPropertiesDialog.getNewIntervals()){
              addToTree(bi, interval.getParentLog(), interval.getParentLog().getParentRecord());
            }
          }
          refresh();
        }
      }
    });
    toolsMenu.add(insertNewIntervalBelowItem);
    
    JMenuItem insertNewIntervalWithinItem = new JMenuItem("Insert Interval Within");
    insertNewIntervalWithinItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("insertWithin.gif")));
    insertNewIntervalWithinItem.setToolTipText("Insert an interval within the currently selected interval");
    insertNewIntervalWithinItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval,dtp,null, 'W');
        intervalPropertiesDialog.setVisible(true);        
        if(intervalPropertiesDialog.isUpdateSuccess()){
          if(intervalPropertiesDialog.getNewIntervals()!=null){
            for(BoreholeInterval bi : intervalPropertiesDialog.getNewIntervals()){
              addToTree(bi, interval.getParentLog(), interval.getParentLog().getParentRecord());
            }
          }
          refresh();
        }
      }
    });
    toolsMenu.add(insertNewIntervalWithinItem);
    
    JMenuItem deleteIntervalItem = new JMenuItem("Delete Interval");
    deleteIntervalItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
    deleteIntervalItem.setToolTipText("Delete the current interval");
    deleteIntervalItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Deletion is only supported for interval-based logs; for any other log the item does
        // nothing.
        if(!(interval.getParentLog() instanceof IntervalBasedBoreholeLog)) return;
        // The last remaining interval of a log cannot be deleted.
        if(interval.getParentLog().getMarkers().size()==1){
          JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"You cannot delete this interval, as " +
              "it is the only interval in the log","Delete problem",JOptionPane.ERROR_MESSAGE);
          return;
        }
        IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog)interval.getParentLog();        
        DeleteIntervalDialog deleteIntervalDialog = new DeleteIntervalDialog(log,interval,dtp);
        deleteIntervalDialog.setVisible(true);
        BoreholeInterval newInterval = deleteIntervalDialog.getNewInterval();
        deleteIntervalDialog.setVisible(false);
        // The dialog may produce a replacement interval; it is added to the tree before the old
        // interval is removed.
        if(newInterval!=null){
          addToTree(newInterval,interval.getParentLog(),interval.getParentLog().getParentRecord());
          refresh();
        }
        boolean success = deleteIntervalDialog.isSuccess();
        // The old interval leaves the tree only when the dialog reports success, so a cancelled
        // delete keeps it.
        if(success){
          removeFromTree(interval);          
          refresh();          
        }
      }
    });
    toolsMenu.add(deleteIntervalItem);
    
    menu.add(toolsMenu);    
    menu.show(invoker, x, y);
    
  }
  
  
  private void showContourMapMenu(Component invoker, int x, int y, final ContourMap contours){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem exportShapefileItem = new JMenuItem("Export Contours To ESRI Shapefile");
    exportShapefileItem.setToolTipText("Creates LINESTRING Shapefile");
    exportShapefileItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Shapefile (*.shp)","shp");
        // The filter only affects which files are listed; the extension is enforced below.
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Save Contour Dataset to ESRI Shapefile");        
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(null);
        if(returnVal==JFileChooser.APPROVE_OPTION){
          String fileName = chooser.getSelectedFile().getPath();          
          // The check ignores case, e.g. "contours" becomes "contours.shp" while "CONTOURS.SHP" is
          // kept as it is.
          if(!fileName.toLowerCase().endsWith(".shp")){
            fileName += ".shp";
          }          
          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
          try{
            List<MapPlaneLine> lines = new ArrayList<MapPlaneLine>();
            lines.addAll(contours.getContours());
            // Contours are written as line geometry with no attribute columns.
            ShapefileWriter.writeLines(new File(fileName),lines,null,null);
          }catch(Exception e1){
            e1.printStackTrace();
          }
        }
      }
    });
    menu.add(exportShapefileItem);
    menu.show(invoker, x, y);
  }
  
  
  private void showDictionaryMenu(Component invoker, int x, int y, final Dictionary dic){
       
    JPopupMenu menu = new JPopupMenu();
    JMenuItem codingSchemeItem = new JMenuItem("Set as Coding Scheme");
    codingSchemeItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Sets the coding scheme, then updates the library panel so that it shows codes from the
        // new dictionary.
        RockCodeLibrary.setDictionary(dic);
        SessionWorkspace.getLibraryPanel().updateCodingScheme();
      }
    });
    menu.add(codingSchemeItem);
    
    
    // synchronize the dictionary with its source
    JMenuItem synchDicItem = new JMenuItem("Synchronize Dictionary With Source");
    synchDicItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){        
        SessionWorkspace.synchronizeDictionaryWithSource(dic);       
      }
    });
    // The item is always built but only shown to internal users outside build mode.
    if(SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) menu.add(synchDicItem);
    menu.show(invoker, x, y);
  }
  
  
  private void showAnnotationsMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();
    
    JMenuItem create = new JMenuItem("New Layer",proIcon);
    create.setToolTipText("Create a new layer for annotations");
    create.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
    create.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The item is shown in every edition, marked with the pro icon; the edition is checked
        // only when it is clicked, so other editions get a prompt instead.
        if(!SessionWorkspace.isProfessionalEdition()){
          SessionWorkspace.promptProfessionalOnly("CREATE ANNOTATION LAYER");
          return;
        }
        createAnnotationsLayer(null);
      }
    });
    menu.add(create);
    menu.show(invoker, x, y);
  }
  
  
  private void showAnnotationMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem deleteItem = new JMenuItem("Delete From Session");
    deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
    deleteItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){        
        removeAnnotationLayer((AnnotationCollection)uo);
      }
    });
    menu.add(deleteItem);
    // Renaming is only offered when the node is an annotation collection.
    if(uo instanceof AnnotationCollection){
      menu.add(getRenameItem(uo));
    }
    
    menu.show(invoker, x, y);
  }
  
  private void showStratMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem proposeStratItem = new JMenuItem("Propose Geological Sequence");
    proposeStratItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("propose_strat.gif")));
    proposeStratItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        SessionWorkspace.getMainWindow().buildStratColumn();
      }
    });
    menu.add(proposeStratItem);
    
    JMenuItem exportGVSItem = new JMenuItem("Export Geological Sequence To GSI3D GVS Format");
    exportGVSItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
    exportGVSItem.setToolTipText("Create a file in gvs format for the project");
    exportGVSItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        GVSExport.exportToGVS(dtp);
      }
    });
    menu.add(exportGVSItem);
    
    menu.show(invoker, x, y);
  }


  private void showGridsMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();

    JMenuItem fItem = new JMenuItem("Create New Grid");
    fItem.setToolTipText("Create a new grid");    
    fItem.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e){

        GridBuilderDialog d = new GridBuilderDialog(null);
        GridDataObject gdo = d.getGrid();
        // A null grid means nothing was built, and nothing is added to the session.
        if(gdo!=null){          
          // New grids take the workspace path as their file path.
          gdo.setFilePath(SessionWorkspace.getWorkspacePath());
          SessionWorkspace.addGridDataObject(gdo);
        }
      }
    });
    // Grid creation is listed only in the professional version.
    if(LicenseManager.isProfessionalVersion()) menu.add(fItem);
    menu.show(invoker, x, y);
  }
  
  
  private void showWMSMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();

    JMenuItem fItem = new JMenuItem("Add WMS");
    fItem.setToolTipText("Add a WMS service");    
    fItem.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e){

      
        String url = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
            "WMS URL", "Enter URL",
            JOptionPane.QUESTION_MESSAGE);
        // A cancelled or blank URL is ignored; the tree is updated only after a service has been
        // loaded.
        if(url!=null && url.trim().length() > 0){
          SessionWorkspace.getWmsManager().loadWMS(url);
          SessionWorkspace.updateTree();
        }
      }
    });
    // Adding a WMS service is offered to internal users only.
    if(SessionWorkspace.isInternalUser()) menu.add(fItem);
    menu.show(invoker, x, y);
  }


    private void showAttributesMenu(Component invoker, int x, int y, Object uo) {
        JPopupMenu menu = new JPopupMenu();
        menu.show(invoker, x, y);
    }

    /**
     * The menu offers one action, creating a template with a unique name.
     */
    private void showTemplateMenu(Component invoker, int x, int y, Object uo) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem fItem = new JMenuItem("New Template");
        fItem.setToolTipText("Create a new template");
        fItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButton projectCodeRB = new JRadioButton("Project Template");
                projectCodeRB.setToolTipText("This will only add the new template to the project code library");
                JRadioButton workspaceCodeRB = new JRadioButton("Workspace Template");
                workspaceCodeRB.setToolTipText("This will add the new template to the workspace code library");
                ButtonGroup radioGroup = new ButtonGroup();
                radioGroup.add(projectCodeRB);
                radioGroup.add(workspaceCodeRB);
                projectCodeRB.setSelected(true);
                JTextField templateName = new JTextField();
                JPanel updateOptionsPanel = new JPanel();
                updateOptionsPanel.setLayout(new GridLayout(2, 2));
                updateOptionsPanel.add(new JLabel("Template Name"));
                updateOptionsPanel.add(templateName);
                templateName.addAncestorListener(new RequestFocusListener());

                updateOptionsPanel.add(projectCodeRB);
                updateOptionsPanel.add(workspaceCodeRB);

                // The same panel is reused on every pass, so the typed name and the radio choice
                // survive each re-prompt. The loop ends on a created template, an empty name or a
                // cancel.
                boolean nameOK = false;
                while (nameOK == false) {
                    int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), updateOptionsPanel,
                            "Create New Template", JOptionPane.OK_CANCEL_OPTION);
                    if (action == JOptionPane.OK_OPTION) {
                        String newTempNameStr = templateName.getText();
                        // Only a zero-length name counts as empty here. The text is not trimmed,
                        // so a name of spaces goes on to the duplicate check.
                        if (newTempNameStr != null && newTempNameStr.length() > 0) {
                            // A duplicate name does not end the loop. An error is shown and the
                            // dialog reopens with the name still filled in.
                            if (TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr) == false) {
                                Template newTemp = TemplateFactory.createBasicTemplate(newTempNameStr);
                                // The project radio button starts selected, so a new template is a
                                // project template unless the user picks Workspace.
                                newTemp.setProjectTemplate(projectCodeRB.isSelected());
                                SessionWorkspace.addTemplate(newTemp);
                                SessionWorkspace.getMainWindow().updateTemplateCombo();
                                newTemp.setModified(true);
                                nameOK = true;
                            } else {
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use", "Rename problem", JOptionPane.ERROR_MESSAGE);
                            }
                        } else {  //the name is empty so just quit without creating a template
                            nameOK = true;
                        }
                    } else {
                        // Cancel and closing the dialog both return here. Closing gives
                        // CLOSED_OPTION, which is not OK_OPTION.
                        return;
                    }
                }
            }
        });
        menu.add(fItem);
        menu.show(invoker, x, y);


    }

    private void showReferencesMenu(Component invoker, int x, int y, Object uo) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem fItem = new JMenuItem("New Reference");
        fItem.setToolTipText("Create a new reference entry");
        fItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReferenceDialog rd = new ReferenceDialog(null);
                BasicReference ref = rd.getReference();
                if (ref != null) {
                    SessionWorkspace.addReference(ref);
                }
            }
        });
        menu.add(fItem);
        menu.show(invoker, x, y);
    }

    /**
     * acc is final so the anonymous listener can capture it.
     */
    private void showAccessionMenu(Component invoker, int x, int y, final BGSAccession acc) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem viewItem = new JMenuItem("View Record");
        viewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new BGSAccessionRecordDialog(acc);
            }
        });
        menu.add(viewItem);
        menu.show(invoker, x, y);
    }

    private void showTransectMenu(Component invoker, int x, int y, final RasterTransect rt) {
        JPopupMenu menu = new JPopupMenu();
        String datumLabel = "Switch To Depth Datum";
        // The label is chosen each time the menu opens, so it always offers the opposite of the
        // transect's current datum.
        if (rt.isRelativeDepth()) {
            datumLabel = "Switch To Elevation Datum";
        }
        JMenuItem flipItem = new JMenuItem(datumLabel);
        flipItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rt.flipDatum();
            }
        });
        menu.add(flipItem);
        menu.show(invoker, x, y);
    }

    private void showGridPropertyCategoryMenu(Component invoker, int x, int y, final GridPropertyCategory gpc) {
        JPopupMenu menu = new JPopupMenu();

        //Menu to remove/edit Categories
        if (gpc.getParent() != null) {
            JMenuItem removeCat = new JMenuItem("Remove Category");
            removeCat.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The category is removed from its parent first and then from the tree, so the
                    // tree never shows a category the model no longer holds.
                    gpc.getParent().removeCategory(gpc);
                    SessionWorkspace.removeFromTree(gpc);
                }
            });
            menu.add(removeCat);

            JMenuItem setCatVal = new JMenuItem("Set Category Value");
            setCatVal.setToolTipText("Manually set the numeric value used for this category");
            setCatVal.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // This warning appears before every prompt. Only the category mapping metadata
                    // changes; existing data files keep their old numbers.
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                            "This change will not affect the values in the data file,\n"
                                    + "only the values in the category mappings metadata.",
                            "IMPORTANT", JOptionPane.WARNING_MESSAGE);

                    String valStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                            "Value", "Enter a number",
                            JOptionPane.QUESTION_MESSAGE);
                    // A null here means the input dialog was cancelled. A blank entry is also
                    // ignored.
                    if (valStr != null && valStr.trim().length() > 0) {
                        try {
                            // The untrimmed text is parsed. Surrounding spaces, non-numbers and
                            // values outside int range all throw and land in the catch below. The
                            // user then sees nothing and the value is left unchanged.
                            Integer i = Integer.parseInt(valStr);
                            // Category values must be unique within the parent property. A clash
                            // reports the category that already holds the value and leaves both
                            // unchanged.
                            if (!gpc.getParent().hasCategoryValue(i)) {
                                gpc.getParent().setCategoryValue(gpc, i);
                                refresh();
                            } else {
                                GridPropertyCategory incumbent = gpc.getParent().getCategory(i);
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), i + " is already in use for " + incumbent.getName()
                                                + "\nPlease use a different value.",
                                        "Value Already In Use", JOptionPane.ERROR_MESSAGE);
                            }
                        } catch (Exception ee) {
                            System.err.println("Dip must be a number");
                        }
                    }
                }
            });
            menu.add(setCatVal);
        }
        menu.show(invoker, x, y);
    }

    //Handle drop down menu
    private void showGridPropertyMenu(Component invoker, int x, int y, final GridPropertyDefinition gpd) {
        JPopupMenu menu = new JPopupMenu();

        // The Data Cube submenu needs the property's parent to be a Regular3DGrid. Its file path
        // and dimensions drive the grid file operations.
        if (gpd.getParent() != null && gpd.getParent() instanceof Regular3DGrid) {
            final Regular3DGrid r3d = (Regular3DGrid) gpd.getParent();
            //Choose the name of the menu option according to whether the data file exists or not
            String buildGridStr = "Build Grid File";
            String ttt = "Create placeholder grid file of default values";
            // Only the label changes when a data file already exists. Either way the action writes
            // a full file of default values to the property's file path, replacing any existing
            // contents.
            if (r3d.hasDataFile(gpd)) {
                buildGridStr = "Overwrite Grid File";
                ttt = "Reset entire grid file to default values";
            }
            JMenuItem gridItem = new JMenuItem(buildGridStr);
            gridItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    //create a data file of default values for the property
                    DatGenerator dg = new DatGenerator(r3d, gpd, r3d.getPropertyFilePath(gpd));
                    dg.generate();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The grid file was created", "Grid Built", JOptionPane.INFORMATION_MESSAGE);
                }
            });

            JMenuItem populateCubeItem = null;
            JMenuItem populateCubeXYZItem = null;
            JMenuItem generateBoreholeDatasetItem = null;
            // Populate and sample actions apply only to categorized properties. For other
            // properties these stay null and are skipped when the submenu is built.
            if (gpd instanceof CategorizedProperty) {
                populateCubeItem = new JMenuItem("Populate Cube From Layers");
                populateCubeItem.setToolTipText("Populate the cube with data from available layers");
                populateCubeItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        populateCube((CategorizedProperty) gpd);
                    }
                });

                populateCubeXYZItem = new JMenuItem("Populate Cube From XYZ data");
                populateCubeXYZItem.setToolTipText("Populate the cube with data from a scattered point file");
                populateCubeXYZItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        populateCubeXYZ((CategorizedProperty) gpd);
                    }
                });

                generateBoreholeDatasetItem = new JMenuItem("Sample Boreholes On Grid");
                generateBoreholeDatasetItem.setToolTipText("Generate a bore dataset sampled on this grid");
                generateBoreholeDatasetItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        sampleBoreholes((CategorizedProperty) gpd);
                    }
                });
            }


            JMenu dataCubeMenu = new JMenu("Data Cube");
            dataCubeMenu.add(gridItem);
            if (populateCubeItem != null) {
                dataCubeMenu.add(populateCubeItem);
            }
            if (populateCubeXYZItem != null) {
                dataCubeMenu.add(populateCubeXYZItem);
            }
            if (generateBoreholeDatasetItem != null) {
                dataCubeMenu.add(generateBoreholeDatasetItem);
            }

            menu.add(dataCubeMenu);
        }
        // The Categories submenu and the export item do not depend on the Data Cube check above.
        // Export casts the property's parent to Regular3DGrid.
        if (gpd instanceof CategorizedProperty) {
            JMenu categoriesMenu = new JMenu("Categories");
            menu.add(categoriesMenu);

            final CategorizedProperty catProp = (CategorizedProperty) gpd;
            JMenuItem catItem = new JMenuItem("Add Category");
            catItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "e.g. SAND",
                            "Enter name of category", JOptionPane.QUESTION_MESSAGE);
                    if (s != null && s.trim().length() > 0) {
                        // Category names are trimmed before adding, so " SAND " and "SAND" give
                        // the same name.
                        GridPropertyCategory gpc = catProp.addCategory(s.trim());
                        SessionWorkspace.addToTree(gpc, gpd);
                    }
                }
            });
            categoriesMenu.add(catItem);

            // This item goes straight into the popup, not into the Categories submenu.
            JMenuItem gvExportItem = new JMenuItem("Export To GeoVisionary");
            gvExportItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    final JFileChooser chooser = new JFileChooser();
                    // Only folders can be chosen. The folder path is passed to VoxelIO as the
                    // output location.
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    chooser.setDialogTitle("Export GeoVisionary voxels (Choose A Folder)");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showSaveDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        // The chosen directory is stored so the next file chooser opens there.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // The export takes a list of channels. Here it always holds just this one
                        // property.
                        List<CategorizedProperty> channels = new ArrayList<CategorizedProperty>();
                        channels.add((CategorizedProperty) gpd);
                        VoxelIO.write((Regular3DGrid) gpd.getParent(), channels, fileName);
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Export complete", "Export Complete", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
            menu.add(gvExportItem);
        }
        menu.show(invoker, x, y);
    }


    private void sampleBoreholes(CategorizedProperty cp) {

        System.out.println("Sample boreholes");

        // Sampling needs at least one category, because the user maps layers onto categories.
        // Otherwise the message at the end of the method is shown.
        if (cp != null && cp.hasCategories()) {
            if (cp.getParent() == null) {
                System.err.println("Parent grid is null");
                return;
            }
            if (!(cp.getParent() instanceof Regular3DGrid)) {
                System.err.println("Parent grid is not 3D");
                return;
            }
            Regular3DGrid r3d = (Regular3DGrid) cp.getParent();

            List<String> layerNames = new ArrayList<String>();
            List<QueryableLayer> layers = new ArrayList<QueryableLayer>();

            // layerNames and layers are filled together, so each name sits at the same index as
            // its layer. The suffix marks the source type.
            if (SessionWorkspace.getLoadedMeshes() != null) {
                for (TriangleMesh mesh : SessionWorkspace.getLoadedMeshes()) {
                    layerNames.add(mesh.getName() + " [[ TIN ]]");
                    layers.add(mesh);
                }
            }

            List<GridDataObject> allGrids = SessionWorkspace.getAllGrids();
            if (allGrids != null) {
                for (GridDataObject gdo : allGrids) {
                    // Only 2D grids are used as layers. Other grid types in the session are
                    // skipped.
                    if (gdo instanceof Grid2DDataObject) {
                        layerNames.add(gdo.getName() + " [[ GRID ]]");
                        layers.add((Grid2DDataObject) gdo);
                    }
                }
            }

            // With no meshes and no 2D grids there is nothing to map, so the method stops before
            // opening the dialog.
            if (layers == null || layers.size() < 1) {
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                        "There are no valid layers (e.g. Grids, TIN's) to sample within the session.",
                        "No Layers", JOptionPane.ERROR_MESSAGE);
                return;
            }

            final String titleStr = "Map Layers To Categories";
            //We need to allow the user to choose which layer is associated with which category
            QueryableLayerSelectionDialog dialog = QueryableLayerSelectionDialog.buildDialog(titleStr, layers, cp);
            dialog.setVisible(true);

            // Nothing is generated unless the dialog reports it was applied. Each chosen layer is
            // mapped to one category, and those mappings are sampled over the 3D grid.
            if (dialog.apply()) {
                System.out.println("Dialog applied");
                Map<QueryableLayer, GridPropertyCategory> mappings = dialog.getLayerMapping();
                BoreholeDataset bds = GridUtilities.populateBoreholes(mappings, cp, r3d);
                // The new borehole dataset is added to the session before the completion message
                // is shown.
                SessionWorkspace.addBoreholeDataset(bds);
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Borehole sampling complete", "Complete", JOptionPane.INFORMATION_MESSAGE);
            }


        } else {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "This property is empty. Please add one or more category values.",
                    "No Categories", JOptionPane.ERROR_MESSAGE);
        }
    }


	/**
	 * These icons are loaded once, when the class is loaded, and shared by every menu that uses
	 * them.
	 */
	private static ImageIcon featureIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif") );
 
	private static ImageIcon metaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif") );
 

	private void showTemplateMenu(Component invoker, int x, int y, final Template t) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem activeItem = new JMenuItem("Set As Active Template");
		activeItem.setToolTipText("Set this template as the active template in the session");
		activeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.setDefaultTemplate(t);
				SessionWorkspace.getMainWindow().setActiveTemplateInCombo(t);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(activeItem);
		
		JMenuItem copyItem = new JMenuItem("Copy Template");
		copyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JRadioButton projectCodeRB = new JRadioButton("Project Template");
				projectCodeRB.setToolTipText("This will only add the new template to the project code library");
				JRadioButton workspaceCodeRB = new JRadioButton("Workspace Template");
				workspaceCodeRB.setToolTipText("This will add the new template to the workspace code library");
				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(projectCodeRB);
				radioGroup.add(workspaceCodeRB);
				projectCodeRB.setSelected(true);
				JTextField templateName = new JTextField();
				JPanel updateOptionsPanel = new JPanel();
				updateOptionsPanel.setLayout(new GridLayout(2, 2));
				updateOptionsPanel.add(new JLabel("Template Name"));
				updateOptionsPanel.add(templateName);
				updateOptionsPanel.add(projectCodeRB);
				updateOptionsPanel.add(workspaceCodeRB);

				boolean nameOK = false;
				// The same panel is shown again on each pass, so the typed name and the radio
				// choice carry over. Cancel returns without copying. An empty name closes the
				// dialog without copying.
				while (!nameOK) {
					int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), updateOptionsPanel, "Choose Template",
							JOptionPane.OK_CANCEL_OPTION);
					if (action == JOptionPane.OK_OPTION) {
						String newTempNameStr = templateName.getText();
						if (newTempNameStr != null && newTempNameStr.length() > 0) {
							if (!TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr)) {
								Template newTemp = t.copy(newTempNameStr);
								// The selected radio button decides whether the copy is a project
								// or a workspace template.
								newTemp.setProjectTemplate(projectCodeRB.isSelected());
								SessionWorkspace.addTemplate(newTemp);
								SessionWorkspace.getMainWindow().updateTemplateCombo();
								newTemp.setModified(true);
								nameOK = true;
							} else {
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use", "Rename problem",
										JOptionPane.ERROR_MESSAGE);
							}
						} else {
							nameOK = true;
						}
					} else {
						return;
					}
				}
			}
		});
		menu.add(copyItem);

		JMenuItem deleteItem = new JMenuItem("Delete Template");
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Windows are compared by identity with t. The first Yes stops the questions. If
				// every answer is No, the windows stay open, but the delete confirmation below is
				// still shown.
				if (SessionWorkspace.getLogWindows() != null && SessionWorkspace.getLogWindows().size() > 0) {
					boolean windowsToClose = false;
					for (LogWindow lw : SessionWorkspace.getLogWindows()) {
						if (lw.getDocument().getTemplate() == t) {
							int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
									"You have one or more log windows open which are using this template. \n They need to be closed before the template can be deleted. \n Would you like to close them?", "Close Log Windows?", JOptionPane.YES_NO_OPTION);
							if (answer == JOptionPane.YES_OPTION) {
								windowsToClose = true;
								break;
							}
						} // end of test that this window is using the template
					} // end of for-loop across all log windows in the session
					if (windowsToClose) {
						// Matching windows are collected first and removed after the loop.
						// Removing from the list while iterating over it would throw
						// ConcurrentModificationException.
						List<LogWindow> logWindowsToClose = new ArrayList<LogWindow>();
						for (LogWindow lw : SessionWorkspace.getLogWindows()) {
							if (lw.getDocument().getTemplate() == t) {
								logWindowsToClose.add(lw);
								// A docked log window's map tab is titled with its unique id, as
								// MainWindow.addLogWindowToTabs adds it.
								SessionWorkspace
										.getMainWindow()
										.getMapTabs()
										.removeTabAt(
												SessionWorkspace.getMainWindow().getMapTabs()
														.indexOfTab(lw.getUniqueId() + ""));
							}
						}
						SessionWorkspace.getLogWindows().removeAll(logWindowsToClose);
					}
				}

				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
						"Warning, this will permanently delete the template file. \nIs this what you want to do?", "Delete Template?", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					// The template leaves the session list before its file is deleted. The result
					// of delete() is not checked.
					SessionWorkspace.getTemplates().remove(t);
					// The file is looked up in the same directory the rename action uses: the
					// project directory for project templates, otherwise the workspace path.
					if (t.isProjectTemplate()) {
						File templateFile = new File(SessionWorkspace
								.getCurrentProjectDirectory()
								+ File.separator + t.getName() + ".template.goml");
						if (templateFile.exists()) {
							templateFile.delete();
						}
					} else {
						File templateFile = new File(SessionWorkspace.getWorkspacePath()
								+ File.separator + t.getName() + ".template.goml");
						if (templateFile.exists()) {
							templateFile.delete();
						}
					}
					removeFromTree(t);
					SessionWorkspace.getMainWindow().updateTemplateCombo();
				}

			}
		});
		// The default template never gets Delete or Rename entries.
		if (!t.isDefaultTemplate()) {
			menu.add(deleteItem);
		}

		JMenuItem renameItem = new JMenuItem("Rename Template");
		renameItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
						"Warning, this will permanently rename the template file. \nIs this what you want to do?", "Rename Template?", 
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					boolean nameOK = false;
					// This repeats while the name is already taken. An empty entry or Cancel
					// (null) ends the loop, and t keeps its old name.
					while (!nameOK) {
						String newTempNameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "New Template Name", "New Template Name", JOptionPane.QUESTION_MESSAGE);
						if (newTempNameStr != null && newTempNameStr.length() > 0) {
							if (!TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr)) {
								// The source path must be built before setName, because both paths
								// come from t.getName(). Project templates live in the project
								// directory and all others in the workspace path, as
								// "<dir>/<name>.template.goml".
								Path moveFrom = new File(SessionWorkspace.getWorkspacePath()
										+ File.separator + t.getName() + ".template.goml").toPath();
								if (t.isProjectTemplate()) {
									moveFrom = new File(
											SessionWorkspace
													.getCurrentProjectDirectory()
													+ File.separator
													+ t.getName()
													+ ".template.goml").toPath();
								}
								// From here t.getName() returns the new name, so moveTo points at
								// the renamed file.
								t.setName(newTempNameStr);
								Path moveTo = new File(SessionWorkspace.getWorkspacePath()
										+ File.separator + t.getName() + ".template.goml").toPath();
								if (t.isProjectTemplate()) {
									moveTo = new File(
											SessionWorkspace
													.getCurrentProjectDirectory()
													+ File.separator
													+ t.getName()
													+ ".template.goml").toPath();
								}
								try {
									// An existing file at the target is overwritten. If the move
									// throws, the trace is printed and t keeps its new name
									// anyway.
									Files.move(moveFrom, moveTo, StandardCopyOption.REPLACE_EXISTING);
								} catch (IOException ex) {
									ex.printStackTrace();
								}
								nameOK = true;
							} else {
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use", "Rename problem", JOptionPane.ERROR_MESSAGE);
							}
						} else {
							nameOK = true;
						}
					}
				}
			}
		});
		if (!t.isDefaultTemplate()) {
			menu.add(renameItem);
		}

		menu.show(invoker, x, y);
	}

	private void showMetadataEntryMenu(Component invoker, int x, int y, final MetadataEntry me) {
		
		final MetadataEntry meco;
		final BasicReference ref;
		JPopupMenu menu = new JPopupMenu();
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif") )); 
		
		if (me != null) {
			if (me.getPath() != null) {
				JMenuItem linkItem = new JMenuItem("Hyperlink");
				linkItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif") )); 
				linkItem.setToolTipText("Open " + me.getPath());
				linkItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BareBonesBrowserLauncher.openURL(me.getPath());
					}
				});
				toolsMenu.add(linkItem);
			}
		}

		JMenuItem createPropertyItem = new JMenuItem("Edit Metadata Entry");
		createPropertyItem.setToolTipText("Edit this metadata entry");
		createPropertyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new MetadataPropertyDialog(null, me);
				refresh();
			}
		});
		toolsMenu.add(createPropertyItem);

		JMenuItem cItem = new JMenuItem("Copy Entry To Clipboard");
		cItem.setToolTipText("Copy this metadata entry to the clipboard");
		cItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.setClipboardObject(me);
			}
		});
		toolsMenu.add(cItem);

		// Paste is offered only when the clipboard holds a MetadataEntry whose name matches this
		// entry's name, ignoring case.
		Object co = SessionWorkspace.getClipboardObject();
		if (co != null) {
			if (co instanceof MetadataEntry) {
				meco = (MetadataEntry) co;
				if (meco.getName().equalsIgnoreCase(me.getName())) {
					JMenuItem pasteValItem = new JMenuItem("Paste [" + meco.getName() + " = " + meco.getValue() + "] Entry From Clipboard");
					pasteValItem.setToolTipText("Pastes in (overwrites) all properties of the metadata entry on the clipboard into this entry");
					pasteValItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							me.copyValues(meco, true);
						}
					});
					toolsMenu.add(pasteValItem);
				}
			}
		}

		ref = SessionWorkspace.getReferenceManager().getReference(me.getReferenceID());

		if (ref != null) {
			JMenuItem crItem = new JMenuItem("Copy Reference To Clipboard");
			crItem.setToolTipText("Copy this reference to the clipboard");
			crItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.setClipboardObject(ref);
				}
			});
			toolsMenu.add(crItem);

			if (ref.getPath() != null) {
				JMenuItem linkItem = new JMenuItem("Hyperlink");
				linkItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif") )); 
				linkItem.setToolTipText("Open " + ref.getPath());
				linkItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BareBonesBrowserLauncher.openURL(ref.getPath());
					}
				});
				toolsMenu.add(linkItem);
			}
		}

		JMenuItem deletePropertyItem = new JMenuItem("Delete Metadata Entry");
		deletePropertyItem.setToolTipText("Delete this metadata entry");
		deletePropertyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int answer = JOptionPane.showConfirmDialog(null, "Delete Metadata Entry?", "Delete Metadata Entry?",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					SessionWorkspace.removeMetadataEntry(me);
				}
			}
		});
		toolsMenu.add(deletePropertyItem);

		// A BasicReference on the clipboard can be attached to this entry as its citation.
		Object cobj = SessionWorkspace.getClipboardObject();
		if (cobj != null) {
			if (cobj instanceof BasicReference) {
				final BasicReference reff = (BasicReference) cobj;

				// The label shows at most 40 characters. A 100-character description gives
				// endIndex 99, clamped to 40, so it shows characters 0 to 39. A 10-character one
				// gives endIndex 9 and shows its first 9. An empty one gives -1, clamped to 0, and
				// shows an empty string.
				int endIndex = reff.getDescription().length() - 1;
				endIndex = Math.max(0, Math.min(endIndex, 40));
				JMenuItem citationItem = new JMenuItem("Paste Citation [" + reff.getDescription().substring(0, endIndex) + "...]");
				citationItem.setToolTipText(reff.getDescription());
				citationItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						me.setReference(reff.getID());
						// A comment is asked for only when the entry has no description or only
						// whitespace. Cancel or a blank answer leaves the description unset.
						if ((me.getDescription() == null) || (me.getDescription().trim().length() == 0)) {
							String commentStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Comment", "Add a comment (optional, click Cancel to skip)", JOptionPane.QUESTION_MESSAGE);
							if ((commentStr != null) && (commentStr.trim().length() > 0)) {
								me.setDescription(commentStr);
							}
						}
						SessionWorkspace.refreshTreePane();
					}
				});

				toolsMenu.add(citationItem);
			}
		}
		
		menu.add(toolsMenu);
		menu.show(invoker, x, y);
	}

	private JMenuItem buildRefLinkItem(final BasicReference ref) {
		JMenuItem item = new JMenuItem("View Scan");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif") )); 
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("ref path: " + ref.getPath());
				if ((ref.getPath() != null)) {
					// The path is upper-cased so the extension test ignores case. The upper-cased
					// string is also what is passed to GenericImage and used as the frame title.
					String desc = ref.getPath().toUpperCase();
					if (desc.endsWith(".JPG") || desc.endsWith(".JPEG") || desc.endsWith(".PNG") || desc.endsWith(".GIF")) {
						GenericImage ge = new GenericImage(desc);
						ImagePreviewPane imagePane = new ImagePreviewPane(ge);
						JFrame frame = new JFrame(desc);
						frame.add(imagePane);
						frame.setIconImage(ResourceLoader.getInstance().getImage("image.gif"));
						frame.setSize(400, 400);
						frame.setVisible(true);
					} else {
						try {
							String fileURI = "file://" + ref.getPath();
							BareBonesBrowserLauncher.openURL(fileURI);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					JOptionPane.showMessageDialog(null, "Scan has no valid path", "Path Not Found", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return item;
	}

	private void showFaultStickMenu(final DefaultMutableTreeNode dmtn, Component invoker, int x, int y, final FaultStick fs) {
		JPopupMenu menu = new JPopupMenu();
		
		// The cross-section item appears only for sticks that belong to a section.
		if (fs.getParentSection() != null) {
			JMenuItem crossSectionMenuItem = new JMenuItem("View Parent Cross-Section");
			crossSectionMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif") )); 
			crossSectionMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.showCrossSectionWindow(fs.getParentSection());
				}				
			});
			menu.add(crossSectionMenuItem);
		}
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif") )); 

		JMenuItem addToFeatureItem = new JMenuItem("Add To Feature");
		addToFeatureItem.setIcon(featureIcon);
		addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
		addToFeatureItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.addToFeature(fs);
			}
		});
		// Add To Feature, Create Metadata Record and the whole Tools menu are shown only to
		// internal users.
		if (SessionWorkspace.isInternalUser()){
			toolsMenu.add(addToFeatureItem);
		}
		
		if (dmtn != null) {
			// When dmtn is not null, it must have a parent node. The remove item needs both a
			// feature ID on the stick and a Feature as the parent node's user object.
			final Object parentObj = ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject();
			if (fs.hasFeatureID()) {
				if (parentObj instanceof Feature) {
					JMenuItem removeFromFeatureItem = new JMenuItem("Remove From Feature");
					removeFromFeatureItem.setToolTipText("Remove this fault trace from feature object");
					removeFromFeatureItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							SessionWorkspace.removeFromFeature((Feature) parentObj, fs);
						}
					});
					toolsMenu.add(removeFromFeatureItem);
				}
			}
		}

		MetadataRecord metadata = SessionWorkspace.getMetadataRecord(fs);
		if (metadata == null) {
			JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
			addMetaItem.setIcon(metaIcon);
			addMetaItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The new record's ID is linked to the stick before the record is registered
					// with the session. The user is then offered a first entry.
					MetadataRecord newmetadata = new MetadataRecord();
					fs.setMetadataID(newmetadata.getMetadataID());
					SessionWorkspace.addMetadataRecord(newmetadata);
					promptToEnterFirstMetadataEntry(newmetadata);
				}
			});
			if (SessionWorkspace.isInternalUser()){
				toolsMenu.add(addMetaItem);
			}
		}

		if (SessionWorkspace.isInternalUser()){
			menu.add(toolsMenu);
		}
		
		menu.show(invoker, x, y);
	}

	private void promptToEnterFirstMetadataEntry(MetadataRecord newmetadata) {
		int answer = JOptionPane.showConfirmDialog(null, "Would you like to add an entry to the\nmetadata record right away?", "Add Metadata Entry?",
				JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			// A null entry is passed here. Only an entry that the dialog reports as created is
			// added to the tree.
			MetadataPropertyDialog mpd = new MetadataPropertyDialog(newmetadata, null);
			if (mpd.entryCreated()) {
				System.out.println("A new metadata entry was created with the name " + mpd.getCreatedEntry().getName());
				SessionWorkspace.addToTree(mpd.getCreatedEntry());
			}
		}
	}


	/** Create a menu for an individual reference object */
	private void showReferenceMenu(Component invoker, int x, int y, final BasicReference ref) {
		JPopupMenu menu = new JPopupMenu();
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		
		JMenuItem eItem = new JMenuItem("Edit");
		eItem.setToolTipText("Edit this reference entry");
		eItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ReferenceDialog(ref);
				// The tree is refreshed once the dialog call returns, so edits to the reference
				// show in its node.
				SessionWorkspace.refreshTreePane();
			}
		});
		toolsMenu.add(eItem);
		
		JMenuItem cItem = new JMenuItem("Copy Reference To Clipboard");
		cItem.setToolTipText("Copy this reference to the clipboard");
		cItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.setClipboardObject(ref);
			}
		});
		toolsMenu.add(cItem);		
		
		//if the reference has a path, offer a hyperlink option
		if (ref.getPath() != null) {
			JMenuItem linkItem = new JMenuItem("Hyperlink");
			linkItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif")));
			linkItem.setToolTipText("Open " + ref.getPath());
			linkItem.addActionListener(new ActionListener() {				
				public void actionPerformed(ActionEvent e) {
					BareBonesBrowserLauncher.openURL(ref.getPath());
				}
			});
			toolsMenu.add(linkItem);
		}
		
		//if the reference is a scan of a supported image type, offer to copy it to the images folder
		if (ref.getType().equalsIgnoreCase("SCAN") && ref.getPath()!=null) {
			// Upper-casing and trimming lets "photo.jpg " and "PHOTO.JPG" both pass the extension
			// tests.
			String pathUC = ref.getPath().toUpperCase().trim();
			System.out.println("Scan path: " + pathUC);
			if (pathUC.endsWith(".JPG") || pathUC.endsWith(".JPEG") || pathUC.endsWith(".PNG") || pathUC.endsWith(".GIF")) {
				JMenuItem copyToImagesItem = new JMenuItem("Copy To Images Folder");
				copyToImagesItem.setToolTipText("Copy this reference as an image object");
				copyToImagesItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {						
						SessionWorkspace.addImage(new GeoregisteredImage(ref.getPath()));
					}
				});
				toolsMenu.add(copyToImagesItem);
			}
			
			// The reference link item is added for every scan with a path, whatever its file
			// extension.
			toolsMenu.add(buildRefLinkItem(ref));
		}	
		
		menu.add(toolsMenu);
		menu.show(invoker, x, y);
	}

	/** Create a menu for the features folder */
	private void showFeaturesMenu(Component invoker, int x, int y, final Object uo) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem fItem = new JMenuItem("New Feature");
		fItem.setToolTipText("Create a new feature");
		fItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null feature means none was created, so nothing is added.
				FeatureDialog fd = new FeatureDialog();
				Feature f = fd.getFeature();
				if (f!=null)
					SessionWorkspace.addFeature(f);
			}
		});
		menu.add(fItem);
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for modelling objects */
	private void showModelsMenu(Component invoker, int x, int y, final Object uo) {
		JPopupMenu menu = new JPopupMenu();
		
		// The green foreground and pro icon mark items that need the professional edition.
		JMenuItem mItem = new JMenuItem("New Model", proIcon);
		mItem.setToolTipText("Create a new model");
		mItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		mItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Professional items are always shown; the edition is checked only when they are
				// clicked, and the user is told the feature is professional-only.
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("CREATE 3D GEOLOGICAL MODEL");
					return;
				}
				new ModelDialog();
			}
		});
		menu.add(mItem);		
		
		menu.show(invoker, x, y);		
	}
	
	/** Create a menu for a specific model */
	private void showModelMenu(Component invoker, int x, int y, final Model m) {
		// A null model shows no menu at all.
		if (m==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem dItem = new JMenuItem("Edit Model", proIcon);
		dItem.setToolTipText("Edit this model");
		dItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		dItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT 3D MODEL");
					return;
				}
					
				if (m!=null)
					new ModelDialog(m);
			}
		});
		menu.add(dItem);
		
		//layered models can be built and have layers added
		if (m instanceof LayerModel) {
			final LayerModel lm = (LayerModel)m;
		
			JMenuItem buildItem = new JMenuItem("Build", proIcon);
			buildItem.setToolTipText("Build this model");
			buildItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
			buildItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly("BUILD 3D MODEL");
						return;
					}
					
					SessionWorkspace.buildModel(lm);
				}
			});
			menu.add(buildItem);
			
			JMenuItem addLayerMenu = new JMenuItem("New Layer", proIcon);
			addLayerMenu.setToolTipText("Add a new layer to this model");
			addLayerMenu.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
			addLayerMenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly("ADD LAYER TO 3D MODEL");
						return;
					}
					
					//model layers are saved into the project folder, so one must be set
					if (!SessionWorkspace.isProjectDirectorySet()) {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Model layers are saved into the project folder.\n\nPlease save the project somewhere first.", "Save Project", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					showLayerBuildingDialog(lm,null);
				}
			});
			menu.add(addLayerMenu);			
			
		}
		
		
		JMenuItem mItem = new JMenuItem("Delete Model");
		mItem.setToolTipText("Delete this model");
		mItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m!=null)
					SessionWorkspace.removeModel(m);
			}
		});
		menu.add(mItem);		
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for a specific model layer */
	private void showModelLayerMenu(Component invoker, int x, int y, final ModelLayer m) {
		if (m==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem editItem = new JMenuItem("Edit Layer", proIcon);
		editItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		editItem.setToolTipText("Change data inputs and algorithm settings for this layer");
		editItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT MODEL LAYER");
					return;
				}
				
				// The layer's parent model is passed so the dialog works on the layer within its
				// own model.
				showLayerBuildingDialog(m.getParentModel(), m);
			}
		});
		menu.add(editItem);
		
		menu.show(invoker, x, y);
	}

	/**
	 * Callers pass a null layer to add a new layer to the model, or an existing layer to edit it.
	 */
	private void showLayerBuildingDialog(LayerModel model, ModelLayer layer) {
		// This needs a project directory; New Layer checks that one is set before calling, Edit
		// Layer does not.
		new ModelLayerDialog(SessionWorkspace.getMainWindow(), model, layer, SessionWorkspace.getCurrentProjectDirectory().toString());
	}

	/** Create a menu for a particular attribute that is attached to an object */
	private void showAttributeMenu(Component invoker, int x, int y, final AuxiliaryAttribute attr) {
		if (attr==null)
			return;
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem addAttributeItem = new JMenuItem("Edit Attribute");
		addAttributeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AuxiliaryAttributeDialog(attr);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttributeItem);
			
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for the attributes folder of an object */
	private void showAttributesMenu(Component invoker, int x, int y, final AuxiliaryAttributes attrs) {
		if (attrs==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem addAttributeItem = new JMenuItem("Add Attribute");
		addAttributeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AttributeDialog(attrs);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttributeItem);
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for an individual feature object */
	private void showFeatureMenu(Component invoker, int x, int y, final Feature f) {
		
		if (f==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		// Metadata creation is offered only when the feature has no record yet, and only to
		// internal users, so the menu can open empty.
		MetadataRecord metadata = SessionWorkspace.getMetadataRecord(f);
		if (metadata==null) {
			JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
			addMetaItem.setIcon(metaIcon);
			addMetaItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MetadataRecord newmetadata = new MetadataRecord();
					// The feature is linked to the new record by ID before the record is
					// registered with the workspace.
					f.setMetadataID(newmetadata.getMetadataID());
					
					SessionWorkspace.addMetadataRecord(newmetadata);
					
					promptToEnterFirstMetadataEntry(newmetadata);
				}
			});		
			if (SessionWorkspace.isInternalUser())
				menu.add(addMetaItem);
		}
		
		
		menu.show(invoker, x, y);
	}

	private void showBoreholeTestsMenu(Component invoker, int x, int y, final BoreholeRelatedTreeFolder folder) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem itemA = new JMenuItem(".");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}

	private void showInSituMenu(Component invoker, int x, int y, final BoreholeRelatedTreeFolder folder) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem itemA = new JMenuItem("Create In-Situ Test Class");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no parent borehole there is nowhere to add the class, so nothing happens.
				Borehole b = folder.getParentBorehole();
				if (b==null)
					return;
				// The dialog returns null on cancel, which the check below treats like blank
				// input.
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Class", "Test class name", JOptionPane.QUESTION_MESSAGE);
				if (s!=null && s.trim().length()>0) {
					// The typed name is both code and type; the code identifies the class later,
					// for the time chart mapping and for Delete Tests.
					DownholeInSituMeasurement dism = new DownholeGeotechnicalMeasurement();
					dism.setMeasurementCode(s);
					dism.setMeasurementType(s);					
					folder.getParentBorehole().addInSituMeasurement(dism);
					// The tree is reloaded and then refreshed so the new class node appears under
					// the borehole.
					loadObjects();
					refresh();
				}					
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}
	
	private void showInSituMeasurementClassMenu(Component invoker, int x, int y, final DownholeInSituMeasurement dism, final Borehole parentBorehole) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

		JMenuItem statsItem = new JMenuItem("Statistics");
		statsItem.setToolTipText("Display summary statistics of the data");
		
		JMenuItem chartItem = new JMenuItem("Time Chart");
		chartItem.setToolTipText("Display a time chart of the data");
		chartItem.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			List<Borehole> data = new ArrayList<Borehole>();
			data.add(parentBorehole);
			FieldMapping fm = FieldMapping.newInstance();
			fm.setFolder(FieldMapping.INSITU);
			fm.setTestClass(dism.getMeasurementCode());
						
			boolean timeAvailable = BoreholeUtilities.inSituTestHasTime(data,fm);
			System.out.println("Time available? "+timeAvailable);			
			if (timeAvailable) {
				// Only asked for once the tests are known to carry times; index 0 is the earliest
				// and index 1 the latest value, in the time keeper's millisecond form.
				long[] minMax = BoreholeUtilities.getInSituTestTimeRange(data,fm);
				long min = minMax[0];
				long max = minMax[1];
				
				TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
				String minS = tk.getFormattedDateTime(min);
				String maxS = tk.getFormattedDateTime(max);
				
				System.out.println("Date range "+minS+" to "+maxS);
			}
		}});
		
		toolsMenu.add(statsItem);
		toolsMenu.add(chartItem);		
		
		menu.add(toolsMenu);
		
		
		JMenuItem itemA = new JMenuItem("Create Observation");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (dism==null) {
					return;
				}
				
				BoreholeMarker testMarker = new BoreholePick();
				dism.addMarker(testMarker);
				// The readings collection is attached here so that Create Test Result, which casts
				// the readings to this type, works on observations made by this item.
				testMarker.setTestReadings(new InSituMarkerReadingCollection());
			}
		});
		menu.add(itemA);

		JMenuItem itemB = new JMenuItem("Delete Tests");
		// dism must be non-null here because its code is read while the menu is built, not when
		// the item is clicked.
		itemB.setToolTipText("Delete the test class " + dism.getMeasurementCode());
		itemB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (parentBorehole!=null) {
					// Removal is by the measurement code given when the class was created.
					BoreholeUtilities.removeInSituClassByName(dism.getMeasurementCode(), parentBorehole);
					//reload the tree after the class has been removed
					loadObjects();
					refresh();
				}				
			}
		});
		menu.add(itemB);
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for an individual in-situ observation */
	private void showInSituMeasurementObservationMenu(Component invoker, int x, int y, final BoreholeMarker obs) {
		JPopupMenu menu = new JPopupMenu();
		
		if (obs instanceof BoreholePick) {
			final BoreholePick pickTMP = (BoreholePick)obs;
			JMenuItem depthItem = new JMenuItem("Set Depth");
			depthItem.setToolTipText("Set the depth of this observation or marker");
			depthItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Depth", "Depth (m)", JOptionPane.QUESTION_MESSAGE);
					if (s!=null && s.trim().length()>0) {
						try {
							// The entered value is taken as metres, as the prompt states; a
							// non-number leaves the depth unchanged and shows an error.
							double depth = Double.valueOf(s);
							obs.setDepth(depth);
						} catch (NumberFormatException exception) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Depth value must be a number", "Value Not Numeric", JOptionPane.ERROR_MESSAGE);
						}
					}	
				}
			});
			menu.add(depthItem);
		}		
		
		
		JMenuItem itemA = new JMenuItem("Create Test Result");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (obs==null) 
					return;
					
				//reuse the observation's test reading if it has one, otherwise create it
				InSituMarkerReadingCollection ismrc = (InSituMarkerReadingCollection)obs.getTestReadings();
									
				TestReading reading = null;
				if (ismrc.hasTest()) {
					System.out.println("...already a reading holder available");
					reading = ismrc.getTestReading();
				} else {
					reading = new TestReading();
					ismrc.setTestReading(reading);
				}
				
				// The reading is created and attached before the prompts, so cancelling either
				// prompt can leave an empty reading on the observation; the result itself is added
				// only when both name and value are non-blank.
				TestResult result = new TestResult();
								
				//ask for a name/value pair and store it with a timestamp
				AuxiliaryAttributes attrs = result.getAuxiliaryAttributes();
				String s1 = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Test name", JOptionPane.QUESTION_MESSAGE);
				if (s1!=null && s1.trim().length()>0) {
					String s2 = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Value", "Test result", JOptionPane.QUESTION_MESSAGE);
					if (s2!=null && s2.trim().length()>0) {
						attrs.setAuxiliaryAttribute(s1, s2);
						// The timestamp records when the result was entered, in milliseconds since
						// the epoch.
						attrs.setAuxiliaryAttribute(AuxiliaryAttribute.buildTimestampAttribute(System.currentTimeMillis()));
						reading.addTestResult(result);
					}
				}
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}

	private void showLabMenu(Component invoker, int x, int y, BoreholeRelatedTreeFolder folder) {
		// The borehole is read when the menu is built; every sample created from this menu goes to
		// it.
		final Borehole bh = folder.getParentBorehole();
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem itemA = new JMenuItem("Create Sample");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Sample", "From[-To]", JOptionPane.QUESTION_MESSAGE);
				if (s!=null && s.trim().length()>0) {
					// Splitting on the dash gives "12.5-14" a top of 12.5 and a base of 14, while
					// "12.5" yields one part and leaves the base as NaN; parts after the second
					// are ignored.
					String[] fromTo = s.split("-");
					double from;
					// NaN marks that no base depth was entered and decides below between a pick
					// and an interval.
					double to = Double.NaN;
					try {
						from = Double.parseDouble(fromTo[0]);
						if (fromTo.length>1)
							to = Double.parseDouble(fromTo[1]);
					} catch (NumberFormatException exception) {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Sample depths must be numbers", "Value Not Numeric", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					//a single depth gives a pick, a depth range gives an interval
					BoreholeMarker sample = null;
					if (Double.isNaN(to)) {
						BoreholePick samplePick = new BoreholePick();
						samplePick.setDepth(from);
						sample = samplePick;
					} else {
						BoreholeInterval sampleTMP = new BoreholeInterval();
						sampleTMP.setTop(from);
						sampleTMP.setBase(to);
						
						sample = sampleTMP;
					}
					
					// The sample holder is created on the first sample, so boreholes without
					// samples keep none.
					if (!bh.hasSamples())
						bh.setCoreSampleIntervalTests(new CoreSampleIntervalTests());				
					bh.getCoreSampleIntervalTests().addMarker(sample);
								
					sample.addAuxiliaryAttribute(new AuxiliaryAttribute("SAMP_TYPE","C"));
					
					//make a sample result holder
					Sample samp = new Sample();
					// Each sample gets its own Sample holder for lab results.
					sample.setTestReadings(samp);
					
					sample.setAsSample(true);
					
				}					
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}

	
	private ConvertShapesToCroplinesDialog convShapes;
	private ConvertShapesToBoreholesDialog convBhs;
	
	
	/**
	 * Builds and shows the context menu for a tree node's user object. The branch is chosen by the
	 * object's type or, for folders, by its label text. Items are built fresh on every call, and
	 * every action works on the uo captured here.
	 */
	private void showMenu(Component invoker, int x, int y, final Object uo, DefaultMutableTreeNode dmtn){
		System.out.println("showMenu() - " + uo.toString() + " " + uo.getClass().getName());
		
		JPopupMenu menu = new JPopupMenu();
		// The branches set this submenu's label. Map window entries and "New Map Window" are added
		// to it after the type-specific items.
		final JMenu addToMapWindow = new JMenu();
		final JMenu addSelectedObjectsToMapWindow = new JMenu();
		
		addToMapWindow.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		addSelectedObjectsToMapWindow.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));			
		
		
		if(uo instanceof CrossSection){
			JMenuItem crossSectionMenuItem = new JMenuItem("View Cross-Section");
			crossSectionMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			crossSectionMenuItem.addActionListener((new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSection theChosenSection = (CrossSection) uo;
					SessionWorkspace.showCrossSectionWindow(theChosenSection);
				}
			}));

			// Sections deleted in the session or in the datastore keep their menu, but viewing
			// them is disabled. The attach and GOCAD items below follow the same check.
			if(((CrossSection)uo).getGeoObjectModifications().isDeleted() || ((CrossSection)uo).isDeletedInDatastore()){
				crossSectionMenuItem.setEnabled(false);
				addToMapWindow.setEnabled(false);
			}
			
			menu.add(crossSectionMenuItem);
			
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.removeGeologicalObject((GeologicalObject)uo);
				}	
			});
			menu.add(deleteItem);	
			
			
			JMenuItem renameSectionMenuItem = new JMenuItem("Rename Cross-Section");
			
			renameSectionMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSection theChosenSection = (CrossSection) uo;
					
					Object oNewName = JOptionPane.showInputDialog(null, "New Cross Section Name: ", "Rename Cross Section", 
						    JOptionPane.QUESTION_MESSAGE, null, null, theChosenSection.getName());
					
					// Only Cancel (null) stops the rename. An empty or blank name is still
					// applied.
					String newName = (String)oNewName;
					
					if(newName == null)
						return;
					
					theChosenSection.setName(newName);
					refresh();
					
				}
			}); 
			
			menu.add(renameSectionMenuItem);
			
			JMenuItem addShapeLayerMenuItem = new JMenuItem("New Layer");
			addShapeLayerMenuItem.setToolTipText("Create a new layer for shapes");
			addShapeLayerMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif")));
			addShapeLayerMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New layer", JOptionPane.QUESTION_MESSAGE);
					if(s != null && s.trim().length() > 0) ((CrossSection)uo).addShapeLayer(s);
				}
			}); 
			menu.add(addShapeLayerMenuItem);
			
			addToMapWindow.setText("View Cross-Section In Map");
			
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(toolsMenu);
			
			JMenuItem projectBHItem = new JMenuItem("Project Boreholes into Section");
			projectBHItem.setToolTipText("Allows boreholes not explicitly included in the section to be shown in section");
			projectBHItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				

					String searchString = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Buffer distance (m): ", "Buffer cross-section", JOptionPane.QUESTION_MESSAGE);
					
					if(searchString != null && searchString.trim().length() > 0)
					{

						System.out.println("The user has entered a buffer distance of: " + searchString);
												
						try{							
							// The buffer must be a whole number of metres. Input such as "50.5"
							// raises NumberFormatException and shows the message below. Zero or
							// negative values are ignored silently.
							int bufferDistance = Integer.valueOf(searchString.trim());
							if(bufferDistance>0)
							{

								((CrossSection) uo).setProjectedObjects(
										CrossSectionUtils.getBoreholesWithinBufferedLine(
												(CrossSection) uo, SessionWorkspace.getBoreholes(), 
												CrossSectionUtils.getBufferedLinePolygon((CrossSection) uo, bufferDistance)));

								((CrossSection) uo).addBufferDistances(1, bufferDistance);
							}
					
						}
						catch(NumberFormatException ex)
						{
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "You have entered an invalid buffer Distance. Please try again", "Invalid Entry", JOptionPane.INFORMATION_MESSAGE);
						}
						
					}
					
				}
			
			});
			toolsMenu.add(projectBHItem);
			
			JMenuItem attachBHItem = new JMenuItem("Find Associated Boreholes");
			attachBHItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Attach boreholes to cross-section");
					// counts[0] is the number of boreholes added to the workspace, and counts[1]
					// the number not added.
					int[] counts = findBoreholesAssociatedToCrossSection((CrossSection)uo);

					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
							  counts[0] + " borehole(s) added to the workspace. \n " + counts[1] + " borehole(s) not added", 
							  "Boreholes Attached", JOptionPane.INFORMATION_MESSAGE);	
					
					
				}
			
			});
			
			if(((CrossSection)uo).getGeoObjectModifications().isDeleted() || ((CrossSection)uo).isDeletedInDatastore())
				attachBHItem.setEnabled(false);
			
			toolsMenu.add(attachBHItem);
			
			
			JMenuItem depthCutItem = new JMenuItem("Depth Cut-off");
			depthCutItem.setToolTipText("Trim section off at a specified elevation value");
			depthCutItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DepthCutOffUtility.interactiveCut((CrossSection) uo);
				}
			});
			toolsMenu.add(depthCutItem);
			
			JMenuItem autoNameSticksItem = new JMenuItem("Auto-name Fault Sticks");
			autoNameSticksItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSectionUtils.autonameFaultSticks((CrossSection)uo, false);
					refresh();
				}
			});
			if(SessionWorkspace.isInternalUser())
				toolsMenu.add(autoNameSticksItem);
			
			if(SessionWorkspace.isInternalUser() && SessionWorkspace.isLegacyMode()){
				final CrossSection ccs = (CrossSection) uo;
				
				JMenuItem addToFeatureItem = new JMenuItem("Add To Feature"); 
				addToFeatureItem.setIcon(featureIcon);
				addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
				addToFeatureItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						SessionWorkspace.addToFeature(ccs);
					}
				});
				
				toolsMenu.add(addToFeatureItem);
				
				
				// "Remove From Feature" only appears when the node sits directly under a Feature
				// in the tree. That parent is the feature the section is removed from.
				final Object parentObj = ((DefaultMutableTreeNode)dmtn.getParent()).getUserObject();
				if(ccs.hasFeatureID() && parentObj instanceof Feature){
					JMenuItem removeFromFeatureItem = new JMenuItem("Remove From Feature");
					removeFromFeatureItem.setToolTipText("Remove this fault trace from feature object");
					removeFromFeatureItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							SessionWorkspace.removeFromFeature((Feature)parentObj, ccs);
						}
					});
					
					toolsMenu.add(removeFromFeatureItem);
				}
				
				
				final CrossSection cs = (CrossSection) uo;				
				
				MetadataRecord metadata = SessionWorkspace.getMetadataRecord(cs);
				
				if(metadata==null){
					JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
					addMetaItem.setIcon(metaIcon);
					addMetaItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// The object is linked to the new record through the record's own ID
							// before the record joins the workspace and the user is asked for its
							// first entry.
							MetadataRecord newmetadata = new MetadataRecord();
							cs.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							promptToEnterFirstMetadataEntry(newmetadata);
						}
					});
					
					if(SessionWorkspace.isInternalUser())
						toolsMenu.add(addMetaItem);			
				}		
			}

			
			JMenuItem sampleAsBoreholesItem = new JMenuItem("Sample As Boreholes");
			sampleAsBoreholesItem.setToolTipText("Create a new borehole dataset of sampled logs from this cross-section");
			sampleAsBoreholesItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					List<CrossSection> csList = new ArrayList<CrossSection>();
					csList.add((CrossSection)uo);
					sampleSectionsAsBorehole(csList);
				}
			});
			toolsMenu.add(sampleAsBoreholesItem);
			
			JMenu interoperabilityMenu = new JMenu("Import / Export");
			interoperabilityMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));

			JMenu exportMenu = new JMenu("Export");
			
			JMenuItem toGOCADItem = new JMenuItem("Export to GOCAD");	
			toGOCADItem.setToolTipText("Export cross-section to GOCAD format");
			toGOCADItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {	
					JFileChooser chooser = new JFileChooser();
					
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
	                        "PLine File (*.pl)", "pl");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Cross-Section As GOCAD PLine Format");										
				    
				    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				    
				    if(((GeologicalObject)uo).getName()!=null)
				    	chooser.setSelectedFile(new File(((GeologicalObject)uo).getName()));
				    
				    JCheckBox dtmLineRequiredCheck = new JCheckBox("Include DTM line in Export");
				    dtmLineRequiredCheck.setToolTipText("Include the profile (DTM) line as a PLINE");
				    chooser.setAccessory(dtmLineRequiredCheck);
				    
					int returnVal = chooser.showSaveDialog(null);
					
					if(returnVal == JFileChooser.APPROVE_OPTION) {
					    	
						String fileName = chooser.getSelectedFile().getPath();
						
						// The extension check ignores case, so "section.PL" is kept as is and
						// "section" becomes "section.pl". The other exports below follow the same
						// rule.
						if(!fileName.toLowerCase().endsWith(".pl"))
							fileName += ".pl";
						
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						
						try {									
							StringBuffer plineText = GOCADExporter.toPLine((CrossSection)uo, null, 0.0, true, false, dtmLineRequiredCheck.isSelected());
							GOCADExporter.write(fileName, plineText, false);											
												
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}														
				}				
			});
			
			if(((CrossSection)uo).getGeoObjectModifications().isDeleted() || ((CrossSection)uo).isDeletedInDatastore())
				toGOCADItem.setEnabled(false);
			
			exportMenu.add(toGOCADItem);
			
			
			JMenuItem svgItem = new JMenuItem("To Vector Graphics (*.svg)");
			
			svgItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();										
										
					chooser.setDialogTitle("Select An SVG File To Export To");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
	                        "Vector Graphics (*.svg)",
	                        "svg");

					chooser.setFileFilter(filter);
						
					if(((GeologicalObject)uo).getName()!=null)
						chooser.setSelectedFile(new File(((GeologicalObject)uo).getName()));

					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(fileName != null) {											

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							try {

								// The extension is compared in upper case, so "a.Svg" is kept and
								// "a" becomes "a.svg".
								if(!fileName.toUpperCase().endsWith(".SVG"))
									fileName = fileName + ".svg";

								System.out.println("Exporting section to " + fileName);
								
								StringBuffer svgText = SVGExporter.toSVG((CrossSection)uo);
								SVGExporter.write(fileName, svgText, false);											

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} 
					}
				}
			});
			exportMenu.add(svgItem);
			
			JMenuItem dxfItem = new JMenuItem("To CAD (*.dxf)");
			
			dxfItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();										
					
					chooser.setDialogTitle("Select A DXF File To Export To");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
					
					if(((GeologicalObject)uo).getName()!=null)
						chooser.setSelectedFile(new File(((GeologicalObject)uo).getName()));

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "CAD (*.dxf)",
                        "dxf");

					chooser.setFileFilter(filter);
						
					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(fileName != null) {											

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							try {

								if(!fileName.toUpperCase().endsWith(".DXF"))
									fileName = fileName + ".dxf";

								System.out.println("Exporting section to " + fileName);
								
								List<CrossSection> sectionsTMP = new ArrayList<CrossSection>();
								sectionsTMP.add((CrossSection)uo);
								
								
								Object[] modeOptions = {"POINT CLOUD",
				                		"LINES"};
				        		int modeAnswer = JOptionPane.showOptionDialog(null,
				        				"Do you want the 3d vertex Data as a Point Cloud or as Lines?",
				        				"DataRetrieval Mode", JOptionPane.YES_NO_CANCEL_OPTION,
				        				JOptionPane.QUESTION_MESSAGE, null, modeOptions,
				        				modeOptions[0]);
				        		
				        		// showOptionDialog returns the chosen index, and 0 is "POINT
				        		// CLOUD". Choosing "LINES" or closing the dialog (-1) both give
				        		// line output. The folder-wide DXF export below uses the same
				        		// rule.
				        		boolean isPointCloud=(modeAnswer==0);
								
								DxfWriter.writeSectionsToDxfFile(sectionsTMP, fileName, isPointCloud);															

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
					}
				
				}
				
			});
			if(LicenseManager.isProfessionalVersion())
				exportMenu.add(dxfItem);
			
			
			JMenu importMenu = new JMenu("Import");
			
			JMenuItem rasterTransectItem = new JMenuItem("Raster Transect");
			rasterTransectItem.setToolTipText("Import geophysical transect from delimited data file");
			rasterTransectItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					importRasterTransect((CrossSection)uo);	
				}
				
			});
			
			
			importMenu.add(rasterTransectItem);
			
			JMenuItem profilePointsItem = new JMenuItem("Points");
			profilePointsItem.setToolTipText("Import chainage point values delimited data file");
			profilePointsItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					
					JFileChooser chooser = new JFileChooser();										
					
					chooser.setDialogTitle("Import Point Values");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());										
								    
				    int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
				    
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						    	
						String filePath = chooser.getSelectedFile().getPath();
						
						if(filePath != null) {
							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							
							int input = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
										"Are values elevations, rather than depths?",
										"Value Datum", JOptionPane.YES_NO_OPTION);
							
							// NO, or closing the dialog, treats the imported values as depths.
							boolean elevDatum = (input==JOptionPane.YES_OPTION);
							
							try {									
								ProfilePointImporter.doImport((CrossSection)uo, filePath, elevDatum);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}			
					
				}
			});
			importMenu.add(profilePointsItem);				
					
			
			interoperabilityMenu.add(exportMenu);
			interoperabilityMenu.add(importMenu);
			
			
			menu.add(interoperabilityMenu);
						
		}
		else if(uo instanceof MappedFault){
			if(((MappedFault)uo).getGeoObjectModifications().isDeleted() || ((MappedFault)uo).isDeletedInDatastore())
				addToMapWindow.setEnabled(false);
			
			addToMapWindow.setText("View Fault In Map");
			final MappedFault mf = (MappedFault) uo;
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			
			JMenuItem nameFaultItem = new JMenuItem("Re-Name Fault Trace");
			nameFaultItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String oldName = mf.getName();
					System.out.println("previous mf name:" + mf.getName());
					Object oName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Fault", "Enter Name", JOptionPane.QUESTION_MESSAGE, null, null, oldName);
					String name = (String)oName;
					
					// A blank or cancelled name leaves the fault unchanged. The renames of shapes
					// and points below follow the same rule.
					if(name == null || name.trim().length() <= 0)return;
					SessionWorkspace.renameMappedFault(mf, name);
					
					
					refresh();				
				}
			}); 
			if(((MappedFault)uo).getGeoObjectModifications().isDeleted() || ((MappedFault)uo).isDeletedInDatastore())
				nameFaultItem.setEnabled(false);
			
			toolsMenu.add(nameFaultItem);
			
			JMenuItem addAttrItem = new JMenuItem("Set Attribute");
			addAttrItem.setToolTipText("Manually enter a new attribute for this object");
			addAttrItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					new AttributeDialog((MappedFault)uo);
					SessionWorkspace.refreshTreePane();
				}
			});
			
			
			String flagLabel = "Flag As 'In Subsurface'";
			if(!mf.isAtSurface())
				flagLabel = "Flag As 'At Surface'";			
			
			JMenuItem flagItem = new JMenuItem(flagLabel);
			flagItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					mf.setAtSurface(!mf.isAtSurface());	
					SessionWorkspace.refreshTreePane();
				}
			});
			toolsMenu.add(flagItem);
			
						
			if(SessionWorkspace.isInternalUser()){
					
				
				
				JMenuItem addToFeatureItem = new JMenuItem("Add To Feature"); 
				addToFeatureItem.setIcon(featureIcon);
				addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
				addToFeatureItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						SessionWorkspace.addToFeature(mf);
					}
				});
				
				toolsMenu.add(addToFeatureItem);
				
				final Object parentObj = ((DefaultMutableTreeNode)dmtn.getParent()).getUserObject();
				if(mf.hasFeatureID() && parentObj instanceof Feature){
					JMenuItem removeFromFeatureItem = new JMenuItem("Remove From Feature");
					removeFromFeatureItem.setToolTipText("Remove this fault trace from feature object");
					removeFromFeatureItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							SessionWorkspace.removeFromFeature((Feature)parentObj, mf);
						}
					});
					
					toolsMenu.add(removeFromFeatureItem);
				}
				
				MetadataRecord metadata = SessionWorkspace.getMetadataRecord(mf);
				
				if(metadata==null){
					JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
					addMetaItem.setIcon(metaIcon);
					addMetaItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							MetadataRecord newmetadata = new MetadataRecord();
							mf.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							promptToEnterFirstMetadataEntry(newmetadata);
						}
					});
					
					if(SessionWorkspace.isInternalUser())
						toolsMenu.add(addMetaItem);			
				}				
			}
			
			menu.add(toolsMenu);
			
		}
		else if(uo instanceof CroplineGroup){

			addToMapWindow.setText("View Croplines In Map");

			final CroplineGroup cg = (CroplineGroup) uo;

			JMenuItem drawingCodeItem = new JMenuItem("Set As Drawing Code");

			Image imageNewLinePen = ResourceLoader.getInstance().getImage("pencilbig.gif");
			ImageIcon iconNewLinePen = new ImageIcon(imageNewLinePen);
			drawingCodeItem.setIcon(iconNewLinePen);
			drawingCodeItem.setToolTipText("Sets " + ((CroplineGroup)uo).getRockCode() + " as current drawing code");
			drawingCodeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.setNewLineName(cg.getRockCode());
				}
			});
			menu.add(drawingCodeItem);
		}
		
		
		else if(uo instanceof GeoregisteredImage && ((GenericImage)uo).getFile().exists()){
			addToMapWindow.setText("View Image In Map");
			
			JMenuItem previewImageItem = new JMenuItem("View Image");
			previewImageItem.setToolTipText("Preview the image");
			previewImageItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					ImagePreviewPane imagePane = new ImagePreviewPane((GenericImage) uo);
					JFrame frame = new JFrame();
					frame.add(imagePane);
					frame.setIconImage(ResourceLoader.getInstance().getImage("image.gif"));
					frame.setTitle(((GenericImage) uo).getName());
					frame.setSize(400, 400);
					frame.setVisible(true);
				}
			});
			
			menu.add(previewImageItem);
			
			JMenuItem changeImageCoordItem = new JMenuItem("Change Image Co-ordinates");
			changeImageCoordItem.setToolTipText("Manually change the co-ordinates used for geo-registering this image");
			changeImageCoordItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					new GeoregisteredImageSettingsDialog((GeoregisteredImage) uo);
				}
			});
			
			menu.add(changeImageCoordItem);
		}
		
		else if(uo instanceof Cropline){
			if(((Cropline)uo).getGeoObjectModifications().isDeleted() || ((Cropline)uo).isDeletedInDatastore())
				addToMapWindow.setEnabled(false);			
			
			addToMapWindow.setText("View Cropline In Map");
		}
		
		else if(uo instanceof WebMapServiceLayer){
			System.out.println("Dealing with adding WMS to map");
			addToMapWindow.setText("View WMS layer In Map");
			
		}

		else if(uo instanceof PhysicalPropertyKeyedGrouping){ 
			System.out.println("Object is a PhysicalPropertyKeyedGrouping");
			addToMapWindow.setText("View Properties In Map Window");
			final PhysicalPropertyKeyedGrouping propGroup = (PhysicalPropertyKeyedGrouping) uo;
			JMenuItem statsItem = new JMenuItem("Stats");
			statsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stats.gif")));
			statsItem.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							if(propGroup.isNumeric()){
								PhysicalPropertiesStats stats = new PhysicalPropertiesStats(propGroup);
								double min = stats.getMin();
								double max = stats.getMax();
								double mean = stats.getMean();
								double standardDeviation = stats.getStandardDeviation();
								int degreesOfFreedom = stats.getDegreesOfFreedom();
								double chiSquare = stats.getChiSquare();

								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
										"Min: " + min + "\n" + "Max: " + max + "\n" + "Mean: " + mean + "\n" + "Standard Deviation: " + 
										standardDeviation + "\n" + "df: " + degreesOfFreedom + "\n" + "Chi-2: " + chiSquare, 
										"Stats", JOptionPane.INFORMATION_MESSAGE);
							}
						}
					});
			menu.add(statsItem);
			if(propGroup.isNumeric()){
				JMenuItem  interpolatorItem = new JMenuItem("Interpolate");

				interpolatorItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								List<Vertex3d> positions = new ArrayList<Vertex3d>();
								for(PhysicalPropertyMeasurement prop : propGroup){
									// The measurement value is carried as z, so interpolation
									// works on plan position (x, y) against the measured value.
									Vertex3d v = new Vertex3d(prop.getX(), prop.getY(), prop.getValueAsFloat());
									positions.add(v);
								}

								InverseDistanceWeighting interpolator = InverseDistanceWeighting.initializeInterpolatorFromPoints(positions);
								// The search radius defaults to 2500 m. Cancel, blank input or
								// text that does not parse all leave the default in place.
								double searchRadius = 2500;
								String str = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Search Radius (m)", "Search Radius", JOptionPane.QUESTION_MESSAGE);
								if(str == null || str.trim().length() <= 0)
								{
								}
								else
								{
									try{
										double d = Double.parseDouble(str);
										searchRadius = d;
									}catch(Exception e1){										
									}
								}
								
								interpolator.setSearchRadius(searchRadius);

								SessionWorkspace.setActiveInterpolator(interpolator);
							}
						});
				menu.add(interpolatorItem);
			}			

		}


		else if(uo instanceof Borehole){
			final Borehole bh = (Borehole) uo;

			JMenuItem createNewInterpretationItem = new JMenuItem("New Geology Log");
			createNewInterpretationItem.setToolTipText("Create a new geology log against this borehole object");
			createNewInterpretationItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
			createNewInterpretationItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.createNewLog(bh);
				}
			});
			menu.add(createNewInterpretationItem);
			
			if(SessionWorkspace.isInternalUser()){				
				JMenu dataMenu = new JMenu("Data");
				dataMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				menu.add(dataMenu);
				
				JMenuItem bhInterpMenuItem = new JMenuItem("Attach BOGE interpretations");
				bhInterpMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhInterpMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						int logsAdded = DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);
						
						if (logsAdded > 0){
							String message = logsAdded + " interpretations added\n\n";
							
							for (BoreholeLog log : bh.getLogs()){
								if (log instanceof IntervalBasedBoreholeLog){
									IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog) log;
									message += "ID: " + iLog.getGeoObjectIdentifier().getUid() + "\n";
									
									if (log.getGeoObjectIdentifier().hasAlternateIdentifiers()){
										for (IdentityAttribute attr : log.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()){
											message += attr.getName() + ":  " + attr.getValue() + "\n";
										}
									}
								}
							}
							
							JOptionPane.showMessageDialog(null, message, "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}
						else{
							JOptionPane.showMessageDialog(null, "No interpretations found", "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				
				dataMenu.add(bhInterpMenuItem);

				JMenuItem bhInterpMenuItem2 = new JMenuItem("Attach SSD interpretations");
				bhInterpMenuItem2.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhInterpMenuItem2.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						int logsAdded = DatabaseHandler.attachInterpretationsToBoreholeSSD(bh);
						
						if (logsAdded > 0){
							String message = logsAdded + " interpretations added\n\n";
							
							for (BoreholeLog log : bh.getLogs()){
								if (log instanceof PickBasedBoreholeLog){
									PickBasedBoreholeLog iLog = (PickBasedBoreholeLog) log;
									message += "ID: " + iLog.getGeoObjectIdentifier().getUid() + "\n";
									
									if (log.getGeoObjectIdentifier().hasAlternateIdentifiers()){
										for (IdentityAttribute attr : log.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()){
											message += attr.getName() + ":  " + attr.getValue() + "\n";
										}
									}
								}
							}
							
							JOptionPane.showMessageDialog(null, message, "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}
						else{
							JOptionPane.showMessageDialog(null, "No interpretations found", "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				
				dataMenu.add(bhInterpMenuItem2);
							
				JMenuItem bhGeotechLogMenuItem = new JMenuItem("Attach Geotechnical Logs");
				bhGeotechLogMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhGeotechLogMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						
						DatabaseHandler.getGeotechnicalBoreholeLogData(bh);
						
						if (bh.hasGeotechnicalLogs()){						
							String message = "Logs added with\n\n";							
							for (String attributeTypeStr : BoreholeFilters.getUniqueLogAttributeTypes(bh,false)){
								message += attributeTypeStr + "; ";
							}
							JOptionPane.showMessageDialog(null, message, "Add Geotechnical Logs", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}
						else{
							JOptionPane.showMessageDialog(null, "No log data found", "Add Geotechnical Logs", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				dataMenu.add(bhGeotechLogMenuItem);
				
				JMenuItem bhGeotechmeasureMenuItem = new JMenuItem("Attach Geotechnical measurements");
				bhGeotechmeasureMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhGeotechmeasureMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						
						DatabaseHandler.getGeotechnicalBoreholeMeasurementData(bh);
						
						if (bh.hasGeotechnicalMeasurementData()){
							
							String message = "Measurements added\n\n";
							
							// The geotechnical entry of the measurements map is itself a map, and
							// its keys are the measurement type names listed to the user.
							for (String measTypeStr : (Set<String>) ((Map) bh.getAllMeasurements().get(GeologicalAttributeBroadCategory.GEOTECHNICAL)).keySet()){
								message += measTypeStr + "; ";
							}
							
							JOptionPane.showMessageDialog(null, message, "Add Geotechnical Measurements", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}						
						else{
							JOptionPane.showMessageDialog(null, "No measurement data found", "Add Geotechnical Measurements", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				dataMenu.add(bhGeotechmeasureMenuItem);				
			}

			// A preferred template set on the borehole wins, and the session default is used
			// otherwise.
			Template pt = SessionWorkspace.checkForPreferredTemplate(bh);

			if(pt==null)
				pt = SessionWorkspace.getDefaultTemplate();

			final Template preferredTemplate = pt;

			JMenu viewMenu = new JMenu("View Borehole Log");
			viewMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));

			BoreholeDataset parentDataset = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
			// The parent dataset's auxiliary attributes decide which standard-template shortcuts
			// are offered. The AGS item appears only for a non-empty AGS_VERSION. The Excel item
			// below appears only when GROUNDHOG_TEMPLATE_IMPORT equals "TRUE", ignoring case.
			String agsVersion = parentDataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");

			if(agsVersion.length() > 0) {

				JMenuItem viewUsingAGS = new JMenuItem(">>> Using Standard AGS " + agsVersion + " Compatible Template <<<");
				viewUsingAGS.setToolTipText("This borehole is in AGS " + agsVersion +
						" format - use this option to view using the most compatible template");
				viewUsingAGS.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
				viewUsingAGS.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {		
						Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(bh, agsVersion);

						if(agsTemplate == null) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing",
								"Template Missing", JOptionPane.ERROR_MESSAGE);
							return;
						}

						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, agsTemplate);

						agsTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
							// Only the first interval-based log gets this panel registered as its
							// observer. Further logs of the borehole do not notify it. The same
							// applies in the Excel, preferred-template and new-template actions
							// below.
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
						}
					}
				});
				viewMenu.add(viewUsingAGS);
			}

			String excelImport = parentDataset.getAuxiliaryAttributes().getAttributeValue("GROUNDHOG_TEMPLATE_IMPORT");

			if(excelImport.equalsIgnoreCase("TRUE")) {

				JMenuItem viewUsingExcel = new JMenuItem(">>> Using Standard Excel Compatible Template <<<");
				viewUsingExcel.setToolTipText("This borehole was imported from Excel format - use this option to view using the most compatible template");
				viewUsingExcel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
				viewUsingExcel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {		
						Template excelTemplate = SessionWorkspace.getTemplateManager().getExcelTemplate(bh);

						if(excelTemplate == null) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing",
								"Template Missing", JOptionPane.ERROR_MESSAGE);
							return;
						}

						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, excelTemplate);

						excelTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
						}
					}
				});
				viewMenu.add(viewUsingExcel);
			}

			JMenuItem viewUsing = new JMenuItem("Using Template " + preferredTemplate.getName());
			viewUsing.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMenu.add(viewUsing);
			viewUsing.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, preferredTemplate);
					preferredTemplate.registerTemplateObserver(lw);
					if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
					}
				}
			});


			menu.add(viewMenu);

			JMenuItem viewNew = new JMenuItem("Select New Template");
			viewNew.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMenu.add(viewNew);
			viewNew.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Template selectedTemplate = SessionWorkspace.allocateTemplate(bh);

					if(selectedTemplate!=null){
						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, selectedTemplate);
						selectedTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
						}
					}
				}
			});
			
			menu.add(buildBHToolsMenu((Borehole)uo));
			
			JMenuItem folderTemplateItem = new JMenuItem("Set Template");
			folderTemplateItem.setToolTipText("Set the log template to use for this borehole");
			folderTemplateItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("template.gif")));
			folderTemplateItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// This local hides the outer bh and refers to the same node object.
					Borehole bh = (Borehole)uo;
					Template t = SessionWorkspace.chooseTemplate();
					if(t!=null){
						bh.setPreferredTemplateName(t.getName());
					}
				}
			});
			menu.add(folderTemplateItem);			
			
			addToMapWindow.setText("View Borehole In Map");
		}
		else if(uo.toString().equalsIgnoreCase("Boreholes") || uo.toString().equalsIgnoreCase("Location Layers")){
			JMenuItem createBHDatasetItem = new JMenuItem("New Layer");
			createBHDatasetItem.setToolTipText("Create a new layer for location data");
			createBHDatasetItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String nameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
					
					if(nameStr == null || nameStr.trim().length() <= 0)return;
				
					int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Will this layer be used for borehole data?", "Borehole Layer?", JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION){
						BoreholeDataset bds = new BoreholeDataset();
						bds.setName(nameStr);
						SessionWorkspace.addBoreholeDataset(bds);
					}
					else{
						createMapPointLayer(nameStr);
					}
				}
			});
			menu.add(createBHDatasetItem);
			
			// Merging is only offered with at least two datasets. The loop below starts at index
			// 1, so with a single dataset bhds would still be null when it is renamed.
			if(SessionWorkspace.getBoreholeDatasets() !=null && SessionWorkspace.getBoreholeDatasets().size() > 1)
			{
				JMenuItem mergeBHItems = new JMenuItem("Merge Borehole datasets (based on Universal Id)");
				mergeBHItems.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {			
						List<BoreholeDataset> bhDatasetList = SessionWorkspace.getBoreholeDatasets();
						Set<String> sourceSet = new HashSet<String>();
						Stack<BoreholeDataset> bdsListTemp = new Stack<BoreholeDataset>();
						BoreholeDataset bhds = null;

						// The stack's top always holds the running merge. Dataset 0 is pushed
						// first. Each step merges the top with dataset i on universal id and
						// pushes the result, so after the loop the top holds all datasets merged.
						bdsListTemp.push(bhDatasetList.get(0));
						sourceSet.add((bhDatasetList.get(0).getSource()));

						for(int i=1; i < bhDatasetList.size(); i++)
						{
							// Each intermediate dataset carries the first dataset's name and
							// source until the final rename below.
							bhds = new BoreholeDataset(bdsListTemp.peek().getName(), bdsListTemp.peek().getSource());
							bhds.setBoreholes(BoreholeUtilities.mergeBoreholeCollectionsBasedOnUniversalId(bdsListTemp.peek().getBoreholes(), bhDatasetList.get(i).getBoreholes()));
							bdsListTemp.push(bhds);
							sourceSet.add(bhDatasetList.get(i).getSource());
						}

						StringBuffer sb2 = new StringBuffer();

						String fullSourceStr=null;

						for(String sourceStr : sourceSet)
						{
							sb2.append(sourceStr+"; ");
						}
						// Every source is appended followed by "; ", and the last two characters
						// are cut off. For example, {"A", "B"} becomes "A; B; " and then "A; B".
						// The order follows HashSet iteration, so it is not fixed.
						if(sb2.length()>0)
							fullSourceStr = sb2.substring(0,sb2.length()-2);
						else
							fullSourceStr = "";
						
						bhds.setName("Merged borehole set: " + fullSourceStr);
						bhds.setSource(fullSourceStr);
						// Type 9 is one of the two types the "Attach Geotechnical Logs" loader
						// below accepts.
						bhds.setType(BoreholeDataset.TYPE_MERGED);

						// The session's dataset list is replaced by a list holding only the merged
						// dataset, so the separate source datasets leave the session.
						ArrayList<BoreholeDataset> newbhDatasetList = new ArrayList<BoreholeDataset>();
						newbhDatasetList.add(bdsListTemp.peek());

						SessionWorkspace.setBoreholeDatasets(newbhDatasetList);

						loadObjects();
						refresh();
					}
				});
				menu.add(mergeBHItems);
			}

			addSelectedObjectsToMapWindow.setText("View Selected Boreholes In MapWindow");
		}
		else if(uo.toString().equalsIgnoreCase("Shape Layers")){
			JMenuItem createMSL = new JMenuItem("New Layer");
			createMSL.setToolTipText("Create a new layer for shapes");
			createMSL.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					createMapShapeLayer(null);
				}
			});
			menu.add(createMSL);
		}
		else if(uo.toString().equalsIgnoreCase("Unconformities")){
			JMenuItem createUC = new JMenuItem("New Unconformity");
			createUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					createUnconformity(false);	
				}
			});
			menu.add(createUC);
			
			JMenuItem createObjUC = new JMenuItem("Create From Object Labels");
			createObjUC.setToolTipText("Create unconformity objects from labels on other types of objects");
			createObjUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					createUnconformity(true);	
				}
			});
			menu.add(createObjUC);
			
			JMenuItem synchUC = new JMenuItem("Associate With Objects");
			synchUC.setToolTipText("Synchronizes unconformity objects with other objects in the session, such as cross-sections");
			synchUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.associateDiscontinuitiesWithGeometries();
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Association process complete.", "Done", JOptionPane.INFORMATION_MESSAGE);
				}
			});
			menu.add(synchUC);
		}
		else if(uo instanceof Unconformity){
			JMenuItem deleteUC = new JMenuItem("Remove From Session");
			deleteUC.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.deleteUnconformity((Unconformity)uo);
				}
			});
			menu.add(deleteUC);			
			
			JMenuItem renameUC = new JMenuItem("Rename Unconformity");
			renameUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a new name for the unconformity", JOptionPane.QUESTION_MESSAGE);
					if(s != null && s.trim().length() > 0) {
						SessionWorkspace.renameUnconformity((Unconformity)uo, s);
						refresh();
					}
				}
			});
			menu.add(renameUC);			
		}
		else if(uo.toString().equalsIgnoreCase("Physical Properties")){
			JMenu filtersMenu = new JMenu("Filter Dataset");
			filtersMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("filter.gif")));
			JMenuItem measTypeFilter = new JMenuItem("Measurement Type");
			filtersMenu.add(measTypeFilter);
			measTypeFilter.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					PhysicalPropertiesFilters.filterByMeasType();
				}
			});
			
			menu.add(filtersMenu);
			
			JMenu interopMenu = new JMenu("Import / Export");
			interopMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
			
			JMenu importMenu = new JMenu("Import");
			interopMenu.add(importMenu);
			
			JMenu exportMenu = new JMenu("Export");
			interopMenu.add(exportMenu);
			
			JMenuItem datItem = new JMenuItem("Export Physical Properties To DAT File");
			datItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					System.out.println("Export Boreholes To Tab-Separated DAT File");
					
					JFileChooser chooser = new JFileChooser();
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
	                        "DAT file (*.dat)", "dat");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Physical Properties as Tab-Separated ASCII DAT File");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				    
					int returnVal = chooser.showSaveDialog(null);
					
					if(returnVal == JFileChooser.APPROVE_OPTION) {
					    	
						String fileName = chooser.getSelectedFile().getPath();
						
						if(!fileName.toLowerCase().endsWith(".dat"))
							fileName += ".dat";
						
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						
						try {									
							FlatFileExport.exportPhysicalProperties(fileName, SessionWorkspace.getPhysicalPropertiesManager());											
												
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}							
				}			
			});
			exportMenu.add(datItem);
			
			menu.add(interopMenu);
		}
		else if(uo.toString().equalsIgnoreCase("Geological Objects")){
			addToMapWindow.setText("View All Croplines In Map");
			addSelectedObjectsToMapWindow.setText("View Selected Croplines In Map");
		}
		else if(uo.toString().equalsIgnoreCase("Images")){
			System.out.println("Clicked on images folder");
			JMenuItem importImageItem = new JMenuItem("Import Image");
			importImageItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

					new ImageLoader();
				}
				
			});
			menu.add(importImageItem);
			
			addToMapWindow.setText("View All Images In Map");
		}
		else if(uo.toString().equalsIgnoreCase("Cross-Sections")){
			addToMapWindow.setText("View All Cross-Sections In Map");
			addSelectedObjectsToMapWindow.setText("View Selected Cross-Sections In Map");

			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(toolsMenu);
			
			JMenuItem newCSItem = new JMenuItem("Create New Cross-Section");
			newCSItem.setToolTipText("Create a new cross-section object based on a length value");

			newCSItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.createAndDisplayNewCrossSection(true);
					SessionWorkspace.restoreSectionWindow();
				}
			});
			toolsMenu.add(newCSItem);
			toolsMenu.add(SessionWorkspace.getDefaultVerticalExaggerationMenuItem());

			JMenuItem attachBHItem = new JMenuItem("Find Associated Boreholes");
			attachBHItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Attach boreholes to all cross-sections");
								
					
					// The totals only count sections that are not deleted in the session or in the
					// datastore.
					int bhAdded=0;
					int bhNotAdded=0;
					
					for(CrossSection eachCS : SessionWorkspace.getCrossSections())
					{
						if(!eachCS.getGeoObjectModifications().isDeleted() && !eachCS.isDeletedInDatastore())
						{
							int[] counts = findBoreholesAssociatedToCrossSection(eachCS);
							bhAdded+=counts[0];
							bhNotAdded+=counts[1];
						}
					}
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
							  bhAdded + " borehole(s) added to the workspace. \n " + bhNotAdded + " borehole(s) not added", 
							  "Boreholes Attached", JOptionPane.INFORMATION_MESSAGE);

				}
			
			});
			
			toolsMenu.add(attachBHItem);
			
			JMenuItem depthCutItem = new JMenuItem("Depth Cut-off");
			depthCutItem.setToolTipText("Trim sections off at a specified elevation value");
			depthCutItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Passing null applies the cut to the section set rather than to one section,
					// matching the folder-level tooltip.
					DepthCutOffUtility.interactiveCut(null);
				}
			});
			toolsMenu.add(depthCutItem);
			
			JMenuItem cleanItem = new JMenuItem("Clean All Sections");
			cleanItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.cleanAllCrossSections();
				}
			});
			toolsMenu.add(cleanItem);
			
			JMenuItem autoNameSticksItem = new JMenuItem("Auto-name Fault Sticks");
			autoNameSticksItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSectionUtils.autonameFaultSticks(SessionWorkspace.getCrossSections(), false);
					refresh();
				}
			});
			toolsMenu.add(autoNameSticksItem);
			
			JMenuItem sampleIntoBoreholesItem = new JMenuItem("Sample As Boreholes");
			sampleIntoBoreholesItem.setToolTipText("Sample all cross-sections as borehole objects into a new borehole dataset");
			sampleIntoBoreholesItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					sampleSectionsAsBorehole(SessionWorkspace.getCrossSections());
				}
			});
			toolsMenu.add(sampleIntoBoreholesItem);
			
			if(LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()){
				JMenuItem stickSummaryItem = new JMenuItem("Export Fault Stick Summary Information");
				stickSummaryItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						JFileChooser chooser = new JFileChooser();
						FileNameExtensionFilter filter = new FileNameExtensionFilter(
								"Data file (*.csv)", "csv");
						chooser.setFileFilter(filter);
						chooser.setDialogTitle("Save Fault Stick Summary Information To CSV Data File");
						chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

						int returnVal = chooser.showSaveDialog(null);

						if(returnVal == JFileChooser.APPROVE_OPTION) {

							String fileName = chooser.getSelectedFile().getPath();

							if(!fileName.toLowerCase().endsWith(".csv"))
								fileName += ".csv";

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

							CrossSectionUtils.exportFaultStickSummary(fileName, SessionWorkspace.getCrossSections());							

						}
					}
				});
				toolsMenu.add(stickSummaryItem);
			}
			
			JMenu ioMenu = new JMenu("Import / Export");
			ioMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
			
			menu.add(ioMenu);
			
			JMenu importMenu = new JMenu("Import");
			ioMenu.add(importMenu);
			
			JMenu exportMenu = new JMenu("Export");
			ioMenu.add(exportMenu);
			
			JMenuItem dxfItem = new JMenuItem("CAD (*.dxf)");
			exportMenu.add(dxfItem);			
			dxfItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();										
					
					chooser.setDialogTitle("Select a Folder To Export To");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

					if(returnVal == JFileChooser.APPROVE_OPTION) {
						
						String fileName = chooser.getSelectedFile().getPath();

						if(fileName != null) {											

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							try {
								
								System.out.println("Exporting sections to " + fileName);
								Object[] modeOptions = {"POINT CLOUD",
				                		"LINES"};
				        		int modeAnswer = JOptionPane.showOptionDialog(null,
				        				"Do you want the 3d vertex Data as a Point Cloud or as Lines?",
				        				"DataRetrieval Mode", JOptionPane.YES_NO_CANCEL_OPTION,
				        				JOptionPane.QUESTION_MESSAGE, null, modeOptions,
				        				modeOptions[0]);
				        		
				        		boolean isPointCloud=(modeAnswer==0);

								DxfWriter.writeSectionsToDxfFile(SessionWorkspace.getCrossSections(), fileName, isPointCloud);
															
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
					}
				
				}
				
			});
			
			JMenuItem objItem = new JMenuItem("OBJ (*.obj)");
			exportMenu.add(objItem);
			objItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					UnityExporter.setUnityExport(false);
					LayerControl3D.getInstance().getSceneManager().publishCurrentSections(null);

				}
			});
		}
		else if(uo instanceof BoreholeDataset){
			addToMapWindow.setText("View All Boreholes In Map Window...");

			final BoreholeDataset bds = (BoreholeDataset)uo;
			// Dataset menus for the BBD case are only built when the "BBD" attribute value equals
			// "BBD", ignoring case.
			if(bds.getAuxiliaryAttributes().getAttributeValue("BBD").equalsIgnoreCase("BBD")){
				JMenu bbdMenu = buildBigBoreholeDigFolderMenu(bds);
				bbdMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("bbd.gif")));
				menu.add(bbdMenu);
			}
			addSelectedObjectsToMapWindow.setText("View Selected Boreholes In Map Window...");

			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
							  "Are you sure you want to remove the entire dataset from the session?",
							  "Remove Dataset?", JOptionPane.YES_NO_OPTION);

					// The dataset is only removed after an explicit YES. Closing the dialog keeps
					// it.
					if(answer == JOptionPane.YES_OPTION)
						SessionWorkspace.removeBoreholeDataset((BoreholeDataset)uo);
				}
			});

			menu.add(deleteItem);
			
			
			menu.add(getRenameItem(uo));
			
			JMenu filters = buildBHFiltersMenu((BoreholeDataset) uo);
			menu.add(filters);

			JMenu bhTools = buildBDSToolsMenu((BoreholeDataset) uo);
			menu.add(bhTools);

			JMenu bhInterop = buildBDSInteroperabilityMenu((BoreholeDataset) uo);
			menu.add(bhInterop);
			
			JMenuItem folderTemplateItem = new JMenuItem("Set Template");
			folderTemplateItem.setToolTipText("Set the log template to use for all of the boreholes in this folder");
			folderTemplateItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("template.gif")));
			folderTemplateItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					BoreholeDataset bds = (BoreholeDataset)uo;
					boolean retainExisting = false;
					// When a borehole in the folder already has a preferred template, YES keeps
					// those and NO overwrites them. If none has one, nothing is asked and every
					// borehole gets the new template.
					if(TemplateManager.isTemplateSet(bds.getBoreholes(), false)){
						int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"One or more of the boreholes in this folder already has a preferred template.\n\n" +
								"Click YES to retain these.\n\n" +
								"Click NO to over-write them with the new selection.",
								"Retain Existing Template Preferences?", JOptionPane.YES_NO_OPTION);
						if(answer==JOptionPane.YES_OPTION)
							retainExisting = true;
					}
					chooseTemplate(bds.getBoreholes(), retainExisting);
				}
			});
			menu.add(folderTemplateItem);
			
			// "Clear Templates" is only offered when at least one borehole in the folder has a
			// preferred template.
			if(TemplateManager.isTemplateSet(((BoreholeDataset)uo).getBoreholes(), false)){
				JMenuItem clearTemplatesItem = new JMenuItem("Clear Templates");
				clearTemplatesItem.setToolTipText("Clear all preferred templates for this folder");
				clearTemplatesItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"Are you sure you wish to clear all preferred templates from this folder?",
								"Clear Existing Template Preferences?", JOptionPane.YES_NO_OPTION);
						if(answer!=JOptionPane.YES_OPTION)return;
						List<Borehole> boreholes = ((BoreholeDataset)uo).getBoreholes();
						TemplateManager.clearTemplates(boreholes);
					}
				});
				
				menu.add(clearTemplatesItem);
			}

			
			JMenu dataMenu = new JMenu("Data");
			dataMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
			
			if(SessionWorkspace.isInternalUser()){				
				menu.add(dataMenu);				
				JMenuItem attachCollarItem = new JMenuItem("Attach SOBI Collar Data");
				attachCollarItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif")));
				attachCollarItem.setToolTipText("Adds/updates collar information based on the ID of the borehole");

				attachCollarItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {	
						final BoreholeDataset bds = (BoreholeDataset)uo;

						// The database calls run on a separate thread so the UI stays responsive.
						// Each click starts its own thread.
						Thread loaderThread = new Thread(){
							public void run(){	    		    	
								int i=0;

								for(Borehole bh : bds.getBoreholes()){

									i=i+1; 

									// Casting to double avoids integer division, which would give
									// 0 until the last borehole. For example, 3 of 12 boreholes
									// gives 0.25, which is 25%.
									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);	    	           						

									DatabaseHandler.attachCollarDataToBorehole(bh);

									if(SessionWorkspace.getProgressWidget() != null){
										// Progress updates are posted to the event dispatch
										// thread, because Swing components must only be changed
										// there.
										SwingUtilities.invokeLater(new Runnable(){
											public void run(){
												SessionWorkspace.getProgressWidget().setString("Attaching borehole collar data " + percent + "%");
												SessionWorkspace.getProgressWidget().setValue(percent);
											}
										});
									}								
								}

								// Once every borehole is processed, the tree is reloaded and the
								// progress bar reset on the event dispatch thread.
								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();
										SessionWorkspace.getProgressWidget().setValue(0);
										SessionWorkspace.getProgressWidget().setString("");									
									}
								});
							}
						};
						loaderThread.start();
					}
				});

				dataMenu.add(attachCollarItem);

				JMenuItem attachInterpsItem = new JMenuItem("Attach All Interpretations");
				attachInterpsItem.setToolTipText("Attach logs from the appropriate BGS database (e.g. BoGe)");
				attachInterpsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
				attachInterpsItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						final BoreholeDataset bds = (BoreholeDataset)uo;

						// The user is only asked for a source when none is set. Cancelling the
						// choice leaves the source null.
						if(bds.getSource() == null)
						{
							String[] datasetTypes = {"BOGE", "SSD", "GEOTECHNICAL"};

							String selectedValue = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
									"Choose the data source for the interpretations", "Dataset data source is not set",
									JOptionPane.QUESTION_MESSAGE,
									null,
									datasetTypes,
									"");


							if (selectedValue != null){
								bds.setSource(selectedValue);
							}
						}

						Thread loaderThread = new Thread(){
							public void run(){	    		    	
								int i=0;

								for(Borehole bh : bds.getBoreholes()){

									i=i+1; 

									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);	    	           						

									// Sources are matched as case-insensitive substrings, and the
									// checks are independent. "SOBI" or "BOGE" both use the BOGE
									// loader. A source such as "SSD GEOTECHNICAL" triggers both
									// the SSD and the geotechnical loads for each borehole.
									if((bds.getSource().toUpperCase()).contains("SOBI")  || (bds.getSource().toUpperCase()).contains("BOGE")){ 
										DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);						
									}

									if(bds.getSource().toUpperCase().contains("SSD")){
										DatabaseHandler.attachInterpretationsToBoreholeSSD(bh);						
									}
									if(bds.getSource().toUpperCase().contains("GEOTECHNICAL")){
										DatabaseHandler.getGeotechnicalBoreholeLogData(bh);						
									}

									if(SessionWorkspace.getProgressWidget() != null){
										SwingUtilities.invokeLater(new Runnable(){
											public void run(){
												SessionWorkspace.getProgressWidget().setString("Loading borehole interpretations " + percent + "%");
												SessionWorkspace.getProgressWidget().setValue(percent);
											}
										});
									}
								}

								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();
										SessionWorkspace.getProgressWidget().setValue(0);
										SessionWorkspace.getProgressWidget().setString("");									
									}
								});
							}
						};
						loaderThread.start();
					}
				});

				dataMenu.add(attachInterpsItem);
				JMenuItem attachGeotechMeasurementsItem = new JMenuItem("Attach All Geotechnical Measurement Data");
				attachGeotechMeasurementsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
				attachGeotechMeasurementsItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {

						Thread loaderThread = new Thread(){
							public void run(){
								final BoreholeDataset bds = (BoreholeDataset)uo;
								
								int i=0;

								for(Borehole borehole : bds.getBoreholes()){
									i=i+1; 

									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);

									if(bds.getSource().toUpperCase().contains("GEOTECHNICAL")){
										
										DatabaseHandler.getGeotechnicalBoreholeMeasurementData(borehole);
									}

									SwingUtilities.invokeLater(new Runnable(){
										public void run(){
											SessionWorkspace.getProgressWidget().setString("Loading geotechnical measurements " + percent + "%");
											SessionWorkspace.getProgressWidget().setValue(percent);
										}
									});
								}

								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();										
									}
								});
							}
						};
						loaderThread.start();
					}
				});
				dataMenu.add(attachGeotechMeasurementsItem);


			}
			
			if(SessionWorkspace.isInternalUser()){				
								
				JMenuItem bhGeotechLogMenuItem = new JMenuItem("Attach Geotechnical Logs");
				bhGeotechLogMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhGeotechLogMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {

						Thread loaderThread = new Thread(){
							public void run(){
								
								final BoreholeDataset bds = (BoreholeDataset)uo;
								
								// Only datasets of type 9 or 1 are processed. For any other type
								// the thread ends without loading anything or touching the
								// progress bar.
								if(bds.getType() == BoreholeDataset.TYPE_MERGED || bds.getType() == BoreholeDataset.TYPE_GEOTECHNICAL){
									
									int i=0;

									for(Borehole bh : bds.getBoreholes()){
										i=i+1; 

										if(SessionWorkspace.getProgressWidget() != null){

											final double progress = (double)i/bds.getBoreholes().size();
											final int percent = (int)(progress * 100);	    	           						

											DatabaseHandler.getGeotechnicalBoreholeLogData(bh);

											
												SwingUtilities.invokeLater(new Runnable(){
													public void run(){																					
														SessionWorkspace.getProgressWidget().setString("Loading borehole logs " + percent + "%");
														SessionWorkspace.getProgressWidget().setValue(percent);
													}
												});
											
										}
									}
									SwingUtilities.invokeLater(new Runnable(){
										public void run(){
											loadObjects();
											SessionWorkspace.getProgressWidget().setValue(0);
											SessionWorkspace.getProgressWidget().setString("");									
										}
									});
								}
							}
						};

						loaderThread.start();
					}
				});
				dataMenu.add(bhGeotechLogMenuItem);
			}
			if(SessionWorkspace.isInternalUser()){
				JMenuItem waterItem = new JMenuItem("Attach Waterstrike Data");
				waterItem.setToolTipText("From BGS.WMG_WATERSTRIKE (ORACLE VIEW)");
				waterItem.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e) {
						
						System.out.println("Attaching waterstrike data.....");
						
						Thread loaderThread = new Thread(){
							public void run(){
								
								BoreholeDataset bds = (BoreholeDataset)uo;
								
								int i=0;
								
								for(Borehole bh : bds.getBoreholes())
								{
									
									i+=1;
									
									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);
									
									DatabaseHandler.attachWaterstrikeToBorehole(bh);
									
									if(SessionWorkspace.getProgressWidget() != null){
										SwingUtilities.invokeLater(new Runnable(){
											public void run(){																					
												SessionWorkspace.getProgressWidget().setString("Loading waterstrike data " + percent + "%");
												SessionWorkspace.getProgressWidget().setValue(percent);
												
											}
										});
									}
								}
								
								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();
										SessionWorkspace.getProgressWidget().setValue(0);
										SessionWorkspace.getProgressWidget().setString("");									
									}
								});

								
							}
						};
						
						loaderThread.start();
					}
				});
				
				dataMenu.add(waterItem);
			}
			
		}
		else if(uo instanceof TableManager){
			JMenu tmImportMenu = new JMenu("Import");
			menu.add(tmImportMenu);
			
			TableManager tm = (TableManager)uo;
			
			// Table import items are listed for each dataset whose table manager is this exact
			// instance, compared by identity.
			for(BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets())
				if(bds.getTableManager() == tm)
					tmImportMenu.add(buildTableImportItem(bds));
		}
		else if(uo instanceof MapPointLayer){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setToolTipText("Delete this point layer");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					removePointLayer((MapPointLayer)uo);
				}
			});
			menu.add(deleteItem);
			
			menu.add(getRenameItem(uo));
			
			JMenuItem showAttributeTableMenuItem = new JMenuItem("View Attributes");

			showAttributeTableMenuItem.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {

							if(!((MapPointLayer)uo).hasMapPoints()){
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The shape layer is empty", "Empty Layer", JOptionPane.WARNING_MESSAGE);
								return;
							}

							new ShapeAttributeTableDialog((MapPointLayer)uo);		
						}
					});
			menu.add(showAttributeTableMenuItem);
			
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(toolsMenu);
			
			JMenuItem convertBHItem = new JMenuItem("Convert To Boreholes");
			convertBHItem.setToolTipText("Convert the points in this folder to borehole objects");
			convertBHItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					MapPointLayer pointLayer = (MapPointLayer)uo;
					String nameField = null;
					Set<String> availableFields = pointLayer.getAvailableFields();
					// Without available fields, or if the user cancels the field choice, a null
					// name field is passed to the conversion.
					if(!availableFields.isEmpty()){
						Object[] fieldsArray = availableFields.toArray();
						String selectedField = (String)JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Specify which field to use for the borehole names", "Select Name Field", JOptionPane.QUESTION_MESSAGE, null, fieldsArray, null);
						nameField = selectedField;
					}
					List<Borehole> boreholes = pointLayer.convertToBoreholes(nameField);
					BoreholeDataset bds = new BoreholeDataset();
					bds.setName(pointLayer.getName());
					for(Borehole b : boreholes)bds.add(b);
					// The dataset is only added to the session when the conversion produced at
					// least one borehole.
					if(bds.hasBoreholes())
						SessionWorkspace.addBoreholeDataset(bds);
				}
			});
			toolsMenu.add(convertBHItem);	
			
			JMenuItem attribute = new JMenuItem("Attribute Layer");
			attribute.setToolTipText("Attribute all the shapes in the layer with a specific attribute");
			attribute.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {

					// Attributes are snapshotted before the dialog. Any name present afterwards
					// but missing from the snapshot counts as newly added. Only the first such
					// attribute is handled.
					AuxiliaryAttributes oldAttrs = ((MapPointLayer)uo).getAuxiliaryAttributes().deepCopy();
					new AttributeDialog((MapPointLayer)uo);
					AuxiliaryAttributes newAttrs = ((MapPointLayer)uo).getAuxiliaryAttributes();
					AuxiliaryAttribute addedAttr = null;
					for(String string: newAttrs.getAvailableAttributeNames()){
						if(oldAttrs.getAuxiliaryAttribute(string) == null){
							addedAttr = newAttrs.getAuxiliaryAttribute(string);
							break;
						}
					}
					if(addedAttr == null)return;
					else{
						((MapPointLayer)uo).getAuxiliaryAttributes().removeAuxiliaryAttribute(addedAttr.getName());

						if(((MapPointLayer)uo).getPoints() != null){
							for(MapPoint s : ((MapPointLayer)uo).getPoints()){
								s.getAuxiliaryAttributes().setAttributeValue(addedAttr.getName(), addedAttr.getValue());
							}
						}
					}
				}
			});
			toolsMenu.add(attribute);
			
			JMenu interoperabilityMenu = new JMenu("Import / Export");
			interoperabilityMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));

			JMenu exportMenu = new JMenu("Export");
			interoperabilityMenu.add(exportMenu);
			JMenuItem exportItem = new JMenuItem("Shapefile (*.SHP)");
			exportItem.setToolTipText("Export this shape layer to an ESRI format shapefile");
			exportItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {														
					exportMapPointsToShapefile((MapPointLayer)uo);
				}
			});
			exportMenu.add(exportItem);
			
			menu.add(interoperabilityMenu);
		}
		else if(uo.toString().equalsIgnoreCase("Fault Traces")){
			addToMapWindow.setText("View All Faults In Map");
			addSelectedObjectsToMapWindow.setText("View Selected Faults In Map");

			JMenu faultToolsMenu = new JMenu("Tools");
			faultToolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(faultToolsMenu);
			
			JMenuItem associateFaultItem =  new JMenuItem("Auto-Associate Fault Traces and Sticks");
			associateFaultItem.setToolTipText("Deduce associations by spatial proximity, creates snaps and inherits names");
			associateFaultItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					System.out.println("Associating faults...");
					SessionWorkspace.associateFaultTracesWithSticks(true);
				}
			});
			faultToolsMenu.add(associateFaultItem);
			
			if(LicenseManager.isProfessionalVersion()){
				JMenuItem exportFaultItem =  new JMenuItem("Export Fault Properties");
				
				exportFaultItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						System.out.println("Exporting fault properties...");

						JFileChooser chooser = new JFileChooser();

						FileNameExtensionFilter filter = new FileNameExtensionFilter(
								"Data file (*.csv)", "csv");
						chooser.setFileFilter(filter);
						chooser.setDialogTitle("Save Fault Properties To CSV Data File");
						chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

						int returnVal = chooser.showSaveDialog(null);

						if(returnVal == JFileChooser.APPROVE_OPTION) {

							String fileName = chooser.getSelectedFile().getPath();

							if(!fileName.toLowerCase().endsWith(".csv"))
								fileName += ".csv";

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

							try {									
								String[] buttons = {"Vertical Throw", "Displacement (apparent throw)"};
								// The returned index picks the property. 1 means displacement
								// (apparent throw). 0, or closing the dialog (-1), means vertical
								// throw.
								int action = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(), 
										"Choose a property to test against.", "Displacement Test", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, 
										null, buttons, buttons[0]);
								String propertyName = "vertical throw";
								if(action == 1){
									propertyName = "displacement (apparent throw)";
								}
								// The minimum value defaults to "200". Cancel, or text that does
								// not parse, makes parseDouble throw. That is caught below, and no
								// file is written.
								Object oValue = JOptionPane.showInputDialog(null, "Enter a minimum " + propertyName + " value for the export (m): ", "Minimum Offset Value", JOptionPane.QUESTION_MESSAGE, null, null, "200");
								
								String throwValStr = (String)oValue;
								double throwVal = Double.parseDouble(throwValStr);

								exportFaultProperties(fileName, throwVal, action == 1);						

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
				faultToolsMenu.add(exportFaultItem);
			}		
			
		}
		else if(uo instanceof Regular3DGrid){
			final Regular3DGrid r = (Regular3DGrid) uo;
			addToMapWindow.setText("Show in map window");
			
			JMenuItem saveGridItem = new JMenuItem("Save Grid !!!!!TEMP TEMP TEMP!!!!!");
			saveGridItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					System.out.println(r.getFilePath());
					
					GOWriter.open(16);
					GOWriter.write(r);
					GOWriter.close(r.getFilePath() +File.separator + r.getName() +   ".grid3d" + ".goml");
				}
			});
			menu.add(saveGridItem);
			
			JMenuItem bhItem = new JMenuItem("Sample Boreholes !!!!!TEMP!!!!!");
			bhItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					List<IndexedCoord> points = r.get2DCellPositions();
					
					for(PointXY p : points){
						Borehole b = new Borehole();
						b.setX(p.getX());
						b.setY(p.getY());
						b.setName("Syn log");
						
						List<QueryableLayer> layers = new ArrayList<QueryableLayer>();
						layers.addAll(SessionWorkspace.getLoadedMeshes());
						QueryEngine.generateBoreholePrognosis("LITHOLOGY", b, layers, SessionWorkspace.getModelCap());
					
						BoreholeManager.addToDefaultDataset(b);
					}
				}
			});
			menu.add(bhItem);

			final JMenuItem  editGridItem = new JMenuItem("Edit Grid");
			
			
			final JMenuItem createPropertyItem = new JMenuItem("Create Grid Property");
			createPropertyItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String nameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a name for the property", JOptionPane.QUESTION_MESSAGE);

					// Only an empty name is rejected. A name of spaces is accepted because it is
					// not trimmed.
					if(nameStr == null || nameStr.length() < 1)return;
					
					Object[] propertyTypes = {"TRUE/FALSE", "CATEGORY", "INTEGER", "DECIMAL"};

					JComboBox typeCombo =  new JComboBox(propertyTypes);

					// The type is read from the combo after the dialog closes, however it was
					// closed. Without a change the first entry, "TRUE/FALSE", is used.
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), typeCombo, "Select Data Type", JOptionPane.QUESTION_MESSAGE);

					String val = typeCombo.getSelectedItem() + "";

					
					
					GridPropertyDefinition property = null;
					
					if(val.equalsIgnoreCase("INTEGER")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						// 3 and 6 are the numeric type codes this menu uses for INTEGER and
						// DECIMAL. The 2D grid property item below uses the same codes.
						np.setNumericType(NumericProperty.TYPE_INT);
						property = np;
					}
					else if(val.equalsIgnoreCase("DECIMAL")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						np.setNumericType(NumericProperty.TYPE_DOUBLE);						
						property = np;
					}
					else if(val.equalsIgnoreCase("TRUE/FALSE")){
						BinaryProperty np = new BinaryProperty();
						np.setName(nameStr);						
						property = np;
					}
					else if(val.equalsIgnoreCase("CATEGORY")){
						CategorizedProperty np = new CategorizedProperty();
						np.setName(nameStr);						
						property = np;
					}
					
					// The combo only offers the four types handled above, so one of the branches
					// has always set the property.
					r.addProperty(property);
					SessionWorkspace.addToTree(property);
					

				}
			});

			menu.add(createPropertyItem);
		}
		else if (uo instanceof Grid2DDataObject) {
			System.out.println("2d grid");
			// This is an identity check. The item is hidden when this grid is already the model
			// cap.
			if ((Grid2DDataObject) uo != SessionWorkspace.getModelCap()) { 
				JMenuItem setModelCapItem = new JMenuItem("Set As 'Surface Layer'");
				setModelCapItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						SessionWorkspace.setModelCap((Grid2DDataObject)uo);
						SessionWorkspace.getMainWindow().setCapCombo((Grid2DDataObject)uo);
						SessionWorkspace.getMainWindow().validate();
						SessionWorkspace.getMainWindow().repaint();
					}
				});
				menu.add(setModelCapItem);
			}
			
			if (SessionWorkspace.isInternalUser()) {
				String typeLabel = "Flag As Thickness Grid";
				final Grid2DDataObject gdo2 = (Grid2DDataObject) uo;
				
				// The label reflects the flag at the time the menu is built. Clicking toggles the
				// flag, and the next menu shows the opposite label.
				if(gdo2.isThicknessGrid()){
					typeLabel = "Flag As Elevation Grid";
				}
				
				JMenuItem thickItem = new JMenuItem(typeLabel);
				thickItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						gdo2.setThicknessGrid(!gdo2.isThicknessGrid());    
						refresh();
					}
				});
				menu.add(thickItem);

				// Conversion to elevation is only offered for grids flagged as thickness. It uses
				// the current model cap and workspace path, and adds a grid only when the result
				// is non-null.
				if(gdo2.isThicknessGrid()) { 
					JMenuItem convertThick = new JMenuItem("Convert Elevation Grid From Thickness");
					convertThick.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							Grid2DDataObject elevGrid;
							try {
								elevGrid = GridUtilities.convertThicknessToElevation2D(gdo2, SessionWorkspace.getModelCap(), SessionWorkspace.getWorkspacePath());
								if(elevGrid != null)
									SessionWorkspace.addGridDataObject(elevGrid);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					menu.add(convertThick);
				}
			}

			JMenuItem asciiItem = new JMenuItem("Export To ASCII");
			asciiItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){		        		   	          								        
					JFileChooser chooser = new JFileChooser();

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"ASCII File (*.asc)", "asc");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Grid As ASCII");										

					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					int returnVal = chooser.showSaveDialog(null);

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(!fileName.toLowerCase().endsWith(".asc"))
							fileName += ".asc";

						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

						try {									
							((Grid2DDataObject)uo).toASCII(fileName);											

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}																	        		   	
				}			
			});

			menu.add(asciiItem);
			
			JMenuItem createProperty2D = new JMenuItem("Create Grid Property");
			createProperty2D.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String nameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a name for the property", JOptionPane.QUESTION_MESSAGE);

					if(nameStr == null || nameStr.length() < 1)return;

					Object[] propertyTypes = {"TRUE/FALSE", "CATEGORY", "INTEGER", "DECIMAL"};

					JComboBox typeCombo =  new JComboBox(propertyTypes);

					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), typeCombo, "Select Data Type", JOptionPane.QUESTION_MESSAGE);

					String val = typeCombo.getSelectedItem() + "";

					
					
					GridPropertyDefinition property = null;
					
					if(val.equalsIgnoreCase("INTEGER")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						np.setNumericType(NumericProperty.TYPE_INT);
						property = np;
					}
					else if(val.equalsIgnoreCase("DECIMAL")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						np.setNumericType(NumericProperty.TYPE_DOUBLE);						
						property = np;
					}
					else if(val.equalsIgnoreCase("TRUE/FALSE")){
						BinaryProperty np = new BinaryProperty();
						np.setName(nameStr);						
						property = np;
					}
					else if(val.equalsIgnoreCase("CATEGORY")){
						CategorizedProperty np = new CategorizedProperty();
						np.setName(nameStr);						
						property = np;
					}
					
					Grid2DDataObject r = (Grid2DDataObject)uo;
					r.addProperty(property);
					SessionWorkspace.addToTree(property);
					

				}
			});
			
			LicenseManager.isProfessionalVersion();
			
			
			JMenuItem bhSampleItem = new JMenuItem("Create Boreholes On Grid");
			bhSampleItem.setToolTipText("Create a borehole dataset sampled on the grid");
			bhSampleItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {					

					Grid2DDataObject g = (Grid2DDataObject)uo;
					
					BoreholeDataset bds = new BoreholeDataset();
					bds.setName(g.getName());
					bds.setSampledOnGrid(true);
					
					for(IndexedCoord c : g.get2DCellPositions()){						
						Borehole b = new Borehole();
						b.setX(c.getX());
						b.setY(c.getY());
						
						AuxiliaryAttributes attrs = b.getAuxiliaryAttributes();
						
						// Each borehole keeps its grid cell indices as string attributes "xi" and
						// "yi", so it can be traced back to its cell.
						attrs.setAuxiliaryAttribute("xi", c.getXi()+"");
						attrs.setAuxiliaryAttribute("yi", c.getYi()+"");
						
						bds.add(b);
					}
					
					SessionWorkspace.addBoreholeDataset(bds);
					
				}
			});
			menu.add(bhSampleItem);
			
			JMenuItem resampleItem = new JMenuItem("Resample");
			resampleItem.setToolTipText("Create a copy of this grid at a lower resolution");
			resampleItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {					

					Grid2DDataObject gdo = (Grid2DDataObject) uo;
					// The factor multiplies the cell size. For example, "2" on a 50 m grid gives
					// 100 m cells.
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "e.g. \"2\" = sample at 2x current cellsize", "Enter Sample Factor", JOptionPane.QUESTION_MESSAGE);
					if(s != null && s.trim().length() > 0) {
						gdo.resample(Integer.valueOf(s));
					}
				
				}
			});
			menu.add(resampleItem);
			
		}
		else if(uo instanceof TriangleMesh){
			addToMapWindow.setText("View Triangle Mesh in Map");
			
			
			JMenuItem generateCoverItem = new JMenuItem("Generate Coverage");
			generateCoverItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("tin.gif")));

			generateCoverItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {					
					TriangleMesh tMesh = (TriangleMesh) uo;

					MeshAssociator.buildSpatialCoverageAssociation(tMesh);

				}

			});
			menu.add(generateCoverItem);
			
			JMenuItem saveMeshItem = new JMenuItem("Export Mesh");
			saveMeshItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){		        		   	          								        
					JFileChooser chooser = new JFileChooser();

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"GO file (*.goml)", "goml");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save triangle mesh as Geological Object File");										

					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					int returnVal = chooser.showSaveDialog(null);

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(!fileName.toLowerCase().endsWith(".goml"))
							fileName += ".goml";

						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());							
						
						GOWriter.open(8);
						GOWriter.write((Writable)uo);
						GOWriter.close(fileName);
					}															        		   	
				}			
			});
			menu.add(saveMeshItem);
			
			JMenu interopMenu = new JMenu("Import / Export");
			interopMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
			menu.add(interopMenu);
			
			JMenuItem saveMeshWavefrontItem = new JMenuItem("Export Mesh As Wavefront Object");
			saveMeshWavefrontItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){		        		   	          								        
					JFileChooser chooser = new JFileChooser();

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"Wavefront file (*.OBJ)", "OBJ");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save triangle mesh as Wavefront Object File");										

					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					int returnVal = chooser.showSaveDialog(null);

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						// The filter lists "OBJ", while the appended extension is lower case. The
						// check ignores case, so "mesh.OBJ" is kept as is.
						if(!fileName.toLowerCase().endsWith(".obj"))
							fileName += ".obj";

						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
					
						try {
							WavefrontWriter.meshToWavefront(fileName, (TriangleMesh)uo);
						} catch (IOException e1) {
							e1.printStackTrace();
						}					
					}															        		   	
				}			
			});
			
			interopMenu.add(saveMeshWavefrontItem);
		}
		else if(uo instanceof MapShape){
			JMenuItem renameShapeItem = new JMenuItem("Re-Name Shape");
			renameShapeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Shape", "Enter Name", JOptionPane.QUESTION_MESSAGE);
					
					if(name == null || name.trim().length() <= 0)return;
					
					((MapShape)uo).setName(name);
					refresh();
				}
			});
			menu.add(renameShapeItem);
			
			addToMapWindow.setText("View Shape In Map");
		}
		else if(uo instanceof MapPoint){
			JMenuItem renamePointItem = new JMenuItem("Re-Name Point");
			renamePointItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Point", "Enter Name", JOptionPane.QUESTION_MESSAGE);
					
					if(name == null || name.trim().length() <= 0)return;
					
					((MapPoint)uo).setName(name);
					refresh();
				}
			});
			menu.add(renamePointItem);
			
			addToMapWindow.setText("View Point In Map");
		}
		else if(uo instanceof ShapeGroup){	
			addToMapWindow.setText("View Shapes In Map");		
			
			// The group named "Default" (any case) gets none of the attribute, fill, colouring or
			// conversion items, only the map label.
			if(!(((ShapeGroup)uo).getShapeGroupName().equalsIgnoreCase("Default"))) {

				JMenuItem showAttributeTableMenuItem = new JMenuItem("View Attributes");

				showAttributeTableMenuItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
							}
						});
				menu.add(showAttributeTableMenuItem);

				JMenuItem showByAttributeMenuItem = new JMenuItem("Show/hide By Attribute");

				showByAttributeMenuItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								ShapeGroup sg = (ShapeGroup)uo;

								TreeSet<String> ts = sg.getRockCodes();

								CascadingListFilterDialog filter = new CascadingListFilterDialog(ts, "Select Attributes To Show", false);
								if (filter.isApplied()){
									((ShapeGroup)uo).setVisibleShapes(filter.getCascadingPreferences());
									refreshMapWindows();
								}
							}
						});
				menu.add(showByAttributeMenuItem);

				JMenuItem shapeFillMenuItem = new JMenuItem("Turn Shape Fill Off");
				if(!((ShapeGroup)uo).getFillShapes()) {
					shapeFillMenuItem.setText("Turn Shape Fill On");		
				} 
				shapeFillMenuItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								if(((ShapeGroup)uo).getFillShapes()) {
									((ShapeGroup)uo).setFillShapes(false);
								} else {
									((ShapeGroup)uo).setFillShapes(true);
								}

								refreshMapWindows();
							}
						});

				// Fill only applies to polygons, so the toggle is only added for polygon groups.
				// Its label reflects the state at menu build time.
				if(((ShapeGroup)uo).getShapeType() == ShapeType.POLYGON) 
					menu.add(shapeFillMenuItem);
			
				if(uo instanceof ShapeGroup && (((ShapeGroup)uo).getShapeType()==ShapeType.POLYGON || ((ShapeGroup)uo).getShapeType()==ShapeType.LINE)){
					JMenuItem convertTOCLItem =  new JMenuItem("Convert Shapes to Croplines");
					convertTOCLItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									
										convShapes = new ConvertShapesToCroplinesDialog((ShapeGroup)uo);
										if(convShapes.getListCroplines() != null)
										{
											ArrayList<Cropline> listCroplines = new ArrayList<Cropline>();
											listCroplines.addAll(convShapes.getListCroplines());
										
											System.out.println("DataTreePanel.number of croplines:" + listCroplines.size());
																		
											SessionWorkspace.addGeologicalObjects(listCroplines);	
											
											convShapes = null;
										}
									}													
								
							});
					menu.add(convertTOCLItem);
					
					JMenuItem convertTOShapeItem = new JMenuItem("Convert Shapes to " + SessionWorkspace.getApplicationName() + " Shapes");
					
					convertTOShapeItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									if(((ShapeGroup)uo).getGenericGeometry() != null){
										
										@SuppressWarnings("unchecked")
										ArrayList<MapShape> shapes = (ArrayList<MapShape>) ShapeConverter.convertShapesToMapShapes(((ShapeGroup)uo).getGenericGeometry());
										if(shapes != null && shapes.size() > 0){
											SessionWorkspace.addShapes(shapes);
										}
										
									}
								}													
							});	
					
					menu.add(convertTOShapeItem);
				}
			
				
				if(uo instanceof ShapeGroup && ((ShapeGroup)uo).getShapeType()== ShapeType.LINE)

				{
					JMenuItem convertToCSItem =  new JMenuItem("Convert Shapes to Cross-Sections");

					convertToCSItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e) {

									ArrayList<CrossSection> sections = ShapeConverter.convertShapesToCrossSections(
											((ShapeGroup)uo).getGenericGeometry());

									SessionWorkspace.addGeologicalObjects(sections);
								}								
							});				
					menu.add(convertToCSItem);
					
					JMenuItem convertTOMFItem = new JMenuItem("Convert Shapes to Mapped Faults");
					convertTOMFItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e)
								{															
									ArrayList<MappedFault> listMappedFaults = 
										ShapeConverter.convertShapesToMappedFaults(((ShapeGroup)uo).getGenericGeometry());
									
									SessionWorkspace.addGeologicalObjects(listMappedFaults);
									
								}
							});
					
					menu.add(convertTOMFItem);
					
					
				}						
				
				if(uo instanceof ShapeGroup && ((ShapeGroup)uo).getShapeType() == ShapeType.POINT)
				{
					JMenuItem convertTOBHItem = new JMenuItem("Convert Shapes to Boreholes");
					convertTOBHItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e)
								{	
									convBhs = new ConvertShapesToBoreholesDialog((ShapeGroup)uo);
									
									if(convBhs.getBoreholeDataset() != null)
									{									
										SessionWorkspace.addBoreholeDataset(convBhs.getBoreholeDataset());												
										
										convShapes = null;
									}
									
								}
							});
					
					menu.add(convertTOBHItem);
				}

				JMenuItem changeColourFieldItem = new JMenuItem("Change Property Used for Colouring");
				changeColourFieldItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e)
							{
								String[] objectNames = new String[((ShapeGroup)uo).getListAttributes().size()];
								
								for(int i=0; i< ((ShapeGroup)uo).getListAttributes().size();i++)
								{
									objectNames[i] = ((ShapeGroup)uo).getListAttributes().get(i);
								}
								
								// The initial selection "" is not one of the choices. Cancel
								// returns null and leaves the colour field unchanged, but the map
								// windows are still repainted.
								String selectedPropertyString = (String) JOptionPane.showInputDialog(null,
										"Select the property that will be used to match \nand colour the shape using the legend",
										"Choose property",
										JOptionPane.QUESTION_MESSAGE, null, 
										objectNames, "");

								if (selectedPropertyString != null){
									((ShapeGroup)uo).changeColourFieldAttribute(selectedPropertyString);																				
								}

								refreshMapWindows();
							}
						});
				menu.add(changeColourFieldItem);
			}
			
		}
		else if(uo instanceof SpatialCoverage){
			JMenuItem assocMeshItem = new JMenuItem("Associate with Mesh");
			assocMeshItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					
					SpatialCoverage sc = (SpatialCoverage) uo;					
					MeshAssociator.associateSpatialCoverageToMesh(sc);					
				}
			});
			
			menu.add(assocMeshItem);
			
			boolean inclInMesh=false;
			
			if(SessionWorkspace.getLoadedMeshes()!=null)
				for(TriangleMesh eachMesh : SessionWorkspace.getLoadedMeshes())
				{									
					// Coverages are matched by identity. "View Coverage In Map" is offered only
					// when no loaded mesh already holds this coverage.
					if(eachMesh.getSpatialCoverage()==(SpatialCoverage) uo){
						inclInMesh = true;
						break;
					}
				}			
			if(!inclInMesh)
				addToMapWindow.setText("View Coverage In Map");			
		}
		else if(uo instanceof StratColumnNode){
			final StratColumnNode scn = (StratColumnNode)uo;
			
			JMenuItem drawingCodeItem = new JMenuItem("Set As Drawing Code"); 

			Image imageNewLinePen = ResourceLoader.getInstance().getImage("pencilbig.gif");
			ImageIcon iconNewLinePen = new ImageIcon(imageNewLinePen);
			drawingCodeItem.setIcon(iconNewLinePen);
			drawingCodeItem.setToolTipText("Sets " + scn.getName() + " as current drawing code");
			drawingCodeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.setNewLineName(scn.getName());
				}
			});
			menu.add(drawingCodeItem);
			
			JMenuItem viewAttributesItem = new JMenuItem("View Attributes"); 			
			Image imageAttr = ResourceLoader.getInstance().getImage("viewattrs.gif");
			ImageIcon iconImageAttr = new ImageIcon(imageAttr);
			viewAttributesItem.setIcon(iconImageAttr);			
			viewAttributesItem.setToolTipText("Displays the extra attribute values attached to this geological layer code");
			viewAttributesItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					AuxiliaryAttributes attrs = scn.getEntity().getAuxiliaryAttributes();
					
					if(attrs != null && !attrs.isEmpty()){
						GenericDialog gd = new GenericDialog(SessionWorkspace.getMainWindow(), 
								scn.getName() + " Attribute Properties", false);

						gd.getContentPane().add(new AttributePanel(scn.getEntity().getAuxiliaryAttributes()));
						gd.setSize(500, 500);						
						gd.setVisible(true);
					}					
					else{
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								  "Object has no attributes",
								  "No Attributes", JOptionPane.INFORMATION_MESSAGE);					
					}
				}
			});
			menu.add(viewAttributesItem);
		}					
		else if(uo instanceof MetadataRecord){
			final MetadataRecord record = (MetadataRecord)uo;
			
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			
			// The clipboard content decides which creation and paste items are offered. It may
			// hold a reference, a whole record or a single entry.
			Object cob = SessionWorkspace.getClipboardObject();
			if(cob!=null && cob instanceof BasicReference){
				final BasicReference ref = (BasicReference)cob;
				
				// The label shows at most the first 40 characters of the description. For example,
				// a 100-character description gives endIndex 99, which is capped to 40.
				int endIndex = ref.getDescription().length()-1;
				
				endIndex = Math.min(endIndex, 40);
				
				JMenuItem citationItem = 
					new JMenuItem("Create Metadata Entry From Citation [" +
							ref.getDescription().substring(0, endIndex) + "...]");								
				citationItem.setToolTipText(ref.getDescription());
				
				citationItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						String commentStr = 
							JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Comment",
									"Add a comment (optional, click Cancel to skip)", JOptionPane.QUESTION_MESSAGE);							
						
						MetadataEntry m = new MetadataEntry();
						m.setReference(ref.getID());							
						if(commentStr!=null && commentStr.trim().length()>0)
							m.setDescription(commentStr);							
						record.addEntry(m);
						addToTree(m);
					}
				});
				toolsMenu.add(citationItem);								
			}
			
			JMenuItem viewMetaItem = new JMenuItem("View Metadata Entries");
			viewMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMetaItem.setToolTipText("View metadata entries for this record");			
			viewMetaItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					new MetadataRecordSummaryDialog(record);
				}
			});
			toolsMenu.add(viewMetaItem);
			
			JMenuItem createPropertyItem = new JMenuItem("Create Metadata Entry");
			createPropertyItem.setToolTipText("Create a metadata entry for this record");
			createPropertyItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					MetadataPropertyDialog mpd = new MetadataPropertyDialog(record, null);
					
					if(mpd.entryCreated()){
						System.out.println("A new metadata entry was created with the name " + mpd.getCreatedEntry().getName());
						SessionWorkspace.addToTree(mpd.getCreatedEntry());
					}
				}
			});
			toolsMenu.add(createPropertyItem);
			
			// The tree parent of the record's node decides whether fault metadata can be entered.
			// It is offered for a mapped fault, a fault stick, or a feature of type "FAULT".
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)dmtn.getParent();
			Object pObj = parentNode.getUserObject();
			
			if(pObj instanceof MappedFault || pObj instanceof FaultStick || 
					(pObj instanceof Feature && ((Feature)pObj).getType().equalsIgnoreCase("FAULT"))){
				JMenuItem setGeoPropertiesItem = new JMenuItem("Enter Fault Metadata");
				setGeoPropertiesItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						new GeologicalPropertiesDialog(record);							
					}					
				});
				toolsMenu.add(setGeoPropertiesItem);
			}
			
			// Copy is only offered for records with entries. It puts the record itself on the
			// clipboard, not a copy.
			if(record.hasEntries()){
				JMenuItem copyMetaItem = new JMenuItem("Copy Metadata To Clipboard");
				copyMetaItem.setToolTipText("Copies all metadata entries from this object to the clipboard");
				copyMetaItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e){
								SessionWorkspace.setClipboardObject(record);
							}
						});
				toolsMenu.add(copyMetaItem);								
			}
			
			if(cob!=null && cob instanceof MetadataRecord){
				final MetadataRecord mr = (MetadataRecord)cob;
				int i = mr.getEntryCount();
				
				JMenuItem pasteItem = new JMenuItem("Paste " + i + "x Metadata Entries From Clipboard");
				
				pasteItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){						
						MetadataRecord tmpRec = record;
						// The mode holds the option index: 0 is "Merge & Keep", 1 is "Merge &
						// Replace", 2 is "Cancel". If the record has no entries the user is not
						// asked, so mode stays 0. Closing the dialog returns -1, which is neither
						// 1 nor 2, so it behaves like "Merge & Keep".
						int mode = 0;
						
						// create new metadata entry objects for all the
						// current metadata entries
						if(tmpRec.hasEntries()){
							Object[] options = {"Merge & Keep", "Merge & Replace", "Cancel"};							

							int answer = 
								JOptionPane.showOptionDialog(navTree, "Object already has metadata entries.\n" +
										"How would you like to proceed?", "Merge?",
										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE,
										null,
										options,
										options[0]);
							
							mode=answer;
						}
						
						if(mode==2)return;
						
						for(MetadataEntry me : mr.getEntries()){	
							
							MetadataEntry existingEntry = tmpRec.getMetadataEntryByName(me.getName());
							
							// An entry with the same name already exists. Mode 1 overwrites its
							// values from the clipboard entry, and mode 0 leaves it untouched. In
							// both cases no duplicate entry is added.
							if(existingEntry!=null){
								if(mode==1){
									existingEntry.copyValues(me, true);									
								}
								continue;
							}
							
							// A fresh entry is filled from the clipboard entry rather than added
							// directly, so the two records never hold the same entry object.
							MetadataEntry newEntry = new MetadataEntry();
							newEntry.copyValues(me, true);
							tmpRec.addEntry(newEntry);
							SessionWorkspace.addToTree(newEntry);
						}
					}					
				});
				
				toolsMenu.add(pasteItem);								
			}
							
			if(cob!=null && cob instanceof MetadataEntry){
				final MetadataEntry meco = (MetadataEntry)cob;
				
				JMenuItem pasteItem = new JMenuItem("Paste Metadata Entry [" + meco.getName() + " - " + meco.getValue() +
						"]");
				
				pasteItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						MetadataEntry existingEntry = 
								record.getMetadataEntryByName(meco.getName());									
						
						if(existingEntry!=null){
							int answer = 
								JOptionPane.showConfirmDialog(null, "Overwrite value " + existingEntry.getValue() + 
										" with " + meco.getValue() + "?", "Property Already Exists", JOptionPane.YES_NO_OPTION);
							
							if(answer==JOptionPane.YES_OPTION)
								existingEntry.copyValues(meco, true);
						}
						else{
							MetadataEntry newEntry = new MetadataEntry();
							newEntry.copyValues(meco, true);
							record.addEntry(newEntry);
							addToTree(newEntry);
						}
					}					
				});
				
				toolsMenu.add(pasteItem);								
			}
			
			JMenuItem deletePropertyItem = new JMenuItem("Delete Metadata Record");
			deletePropertyItem.setToolTipText("Delete this metadata record and all of its entries");
			deletePropertyItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int answer = 
						JOptionPane.showConfirmDialog(null, "Delete Metadata Record?", "Delete Metadata Record?", 
								JOptionPane.YES_NO_OPTION);
					
					// The record and all its entries are only deleted after an explicit YES.
					if(answer==JOptionPane.YES_OPTION)
						SessionWorkspace.removeMetadataRecord(record);
				}
			});
			
			toolsMenu.add(deletePropertyItem);						
			
			menu.add(toolsMenu);
			
		}
		
		if(SessionWorkspace.getListMapWindows().size()>0){
			ArrayList<MapWindow> maps = SessionWorkspace.getListMapWindows();
			
			for(final MapWindow map : maps){
				JMenuItem mapWindowItem = new JMenuItem(map.getName());
				// Each map window item is inserted at index 0, so the submenu lists windows in
				// reverse order of getListMapWindows. "New Map Window" is inserted last and ends
				// up on top.
				addToMapWindow.insert(mapWindowItem, 0);
				
				// The count is taken after the insert, so the tint alternates by insertion order.
				// With three windows the counts are 1, 2 and 3, so the first and third items
				// inserted are tinted.
				if(addToMapWindow.getItemCount() % 2 != 0)
					mapWindowItem.setBackground(new Color(234, 234, 255));
				
				mapWindowItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						addToMapWindow(uo, map);
					}
				});
			}
		}
		
		JMenuItem newMapWindow = new JMenuItem("New Map Window");
		addToMapWindow.insert(newMapWindow, 0);
		newMapWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				MapWindow mapWindow = SessionWorkspace.createMapWindow();
				if(mapWindow!=null)
					showMapWindow(uo, mapWindow);										
			}
		});
					
		// && binds tighter than ||. The test reads as ("Boreholes" folder and any borehole
		// selected) or (a dataset that contains a selected borehole). The cropline test below
		// follows the same pattern.
		if(uo.toString().equalsIgnoreCase("Boreholes") && ObjectSelectionManager.hasBoreholesSelected() || 
				(uo instanceof BoreholeDataset && ObjectSelectionManager.containsSelectedObjects(((BoreholeDataset)uo).getBoreholes()))){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Croplines") && ObjectSelectionManager.hasCroplinesSelected() ||  
				(uo instanceof CroplineGroup && ObjectSelectionManager.containsSelectedObjects(((CroplineGroup)uo).getCroplines()))){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Fault Traces") && ObjectSelectionManager.hasMappedFaultsSelected()){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Cross-Sections") && ObjectSelectionManager.hasCrossSectionsSelected()){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Workspace") || uo.toString().equalsIgnoreCase("Geological Objects")){
			if(SessionWorkspace.getSelectedObjects()!=null && SessionWorkspace.getSelectedObjects().size()>0)
				menu.add(buildSelectionMenu(uo));
		}
		
		if(uo.toString().equalsIgnoreCase("Library") || uo.toString().equalsIgnoreCase("Geological Objects") || 
				addToMapWindow.getText().trim().length() <= 0)
			System.out.println("Not adding view menu");
		
		// Cross-sections already get their own delete item in their branch above, so they are
		// excluded here to avoid a second one.
		if(uo instanceof GeologicalObject && !(uo instanceof CrossSection)) {
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {		

					if(SessionWorkspace.isObjectSelected((GeologicalObject)uo))
						SessionWorkspace.removeFromSelection(Collections.singletonList((GeologicalObject)uo));
					SessionWorkspace.removeGeologicalObject((GeologicalObject)uo);
				}
			});

			menu.add(deleteItem);			
		}
		
		if(uo instanceof GenericImage){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					SessionWorkspace.removeImage((GenericImage)uo);
				}
			});
			menu.add(deleteItem);			
		}
		
		if(uo instanceof MapShape){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					SessionWorkspace.removeShape((MapShape)uo);
				}
			});
			menu.add(deleteItem);			
		}
		
		if(uo instanceof OBJObject){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					SessionWorkspace.removeModelledOBJObject((OBJObject)uo);
				}
			});
			menu.add(deleteItem);			
		}
		
		
		// add plugin specific menu commands (if pertinent)
		
		if(PluginManager.getPlugins()!=null && PluginManager.getPlugins().size()>0){
			// Plugin menus are only built when at least one plugin is loaded, and only for
			// sections, croplines and boreholes.
			if(uo instanceof CrossSection || uo instanceof Cropline || uo instanceof Borehole){
				JMenu plugMenu = PluginManager.buildContextMenu((GeologicalObject)uo);
				
				if(plugMenu!=null){
					menu.add(plugMenu);
				}
			}
			// Group plugin menus are built for the "Cross-Sections" and "Croplines" folders and
			// for borehole datasets. The type string is passed exactly as written.
			if(uo.toString().equalsIgnoreCase("Cross-Sections") || uo instanceof BoreholeDataset || uo.toString().equalsIgnoreCase("Croplines")){
				String type = "";
				
				if(uo.toString().equalsIgnoreCase("Cross-Sections"))
					type = "Cross-Sections";
				else if(uo instanceof BoreholeDataset)
					type = "boreholes";
				else if(uo.toString().equalsIgnoreCase("Croplines"))
					type = "Croplines";
				
				JMenu plugMenu = PluginManager.buildGroupContextMenu(uo, type);
				
				if(plugMenu!=null){
					menu.add(plugMenu);
				}
			}
		}
		
		// The cropline tools menu is added last, and only in the professional version.
		if(uo instanceof Cropline && LicenseManager.isProfessionalVersion())
			menu.add(buildCroplineToolsMenu((Cropline)uo));				
		
		menu.show(invoker, x, y);
	}



    //BOREHOLE DATASET NODE

    private JMenu buildBigBoreholeDigFolderMenu(final BoreholeDataset bds) {

        JMenu menu = new JMenu("Big Borehole Dig");

        JMenuItem bbdExcelExportItem = new JMenuItem("Generate Data Entry Worksheet (*.xlsx)",
                new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
        bbdExcelExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Locations to Excel Workbook");

                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showSaveDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (!fileName.toLowerCase().endsWith(".xlsx"))
                        fileName += ".xlsx";
                    try {
                        BigBoreholeDigUtilities.saveLocations(bds, fileName);
                        // The working directory is remembered only after the save succeeds.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        menu.add(bbdExcelExportItem);

        JMenuItem bbdExcelImportItem = new JMenuItem("Import Data Entry Worksheet (*.xlsx)",
                new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
        bbdExcelImportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Import Borehole Locations from Excel Workbook");

                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    // A name typed without the extension is opened with ".xlsx" added.
                    if (!fileName.toLowerCase().endsWith(".xlsx"))
                        fileName += ".xlsx";
                    try {
                        BigBoreholeDigUtilities.readLocations(bds, fileName);
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // This message appears only when the read succeeds. A failure only prints
                        // a stack trace.
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                "The workbook was loaded to the borehole dataset folder",
                                "Data Loaded", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        menu.add(bbdExcelImportItem);

        JMenuItem agsExportItem = new JMenuItem("Export as AGS");
        agsExportItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
        agsExportItem.setToolTipText("Export entire location layer to ags 4 formatted file");
        agsExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Exports the whole dataset given to this menu, not a selection.
                AGSExport.processBoreholeDataset(bds);
            }
        });
        menu.add(agsExportItem);


        return menu;
    }


    //MAPPOINTLAYER NODE

    private void exportMapPointsToShapefile(final MapPointLayer layer) {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Shapefile (*.shp)", "shp");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Save Locations to ESRI Shapefile");

        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getPath();
            if (fileName == null) return;
            if (!fileName.toLowerCase().endsWith(".shp"))
                fileName += ".shp";

            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

            // A layer with no points gives an empty list, and the file is still written.
            List<MapPoint> pts = new ArrayList<MapPoint>();
            if (layer.hasMapPoints()) {
                for (MapPoint mp : layer.getPoints()) {
                    pts.add(mp);
                }
            }

            // The union of attribute names over all points, so every point gets a value in every
            // column, even for attributes that only some points have.
            Set<String> attNames = new HashSet<String>();
            for (MapPoint point : pts) {
                for (String attName : point.getAuxiliaryAttributes().getAvailableAttributeNames()) {
                    attNames.add(attName);
                }
            }

            String idFieldName = "Point Name";
            HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
            // The id column is keyed by idFieldName, the same name passed to the writer below, and
            // holds one name per point.
            attributes.put(idFieldName, new ArrayList<String>());
            for (MapPoint point : pts) {
                String idVal = point.getName();
                attributes.get(idFieldName).add(idVal);

                for (String attName : attNames) {
                    // shapefile field names are limited to 10 characters
                    String trunAttName = attName;
                    // Shapefile field names hold at most 10 characters, so longer names keep only
                    // their first 10, e.g. "GroundLevel" (11 characters) becomes "GroundLeve". The
                    // value is still read under the full name.
                    if (attName.length() > 10)
                        trunAttName = attName.substring(0, 10);

                    if (!attributes.containsKey(trunAttName))
                        attributes.put(trunAttName, new ArrayList<String>());

                    // Each column gets one entry per point, in the order of pts, so row i of every
                    // column belongs to the same point.
                    attributes.get(trunAttName).add(point.getAuxiliaryAttributes().getAttributeValue(attName));
                }
            }

            try {
                ShapefileWriter.writePoints(new File(fileName), pts, attributes, idFieldName, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }


    //SECTION NODE

    private void chooseTemplate(Collection<Borehole> boreholes, boolean retainExisting) {
        // Returns before the template dialog, so nothing is shown for an empty selection.
        if (boreholes == null || boreholes.isEmpty()) return;
        Template t = SessionWorkspace.chooseTemplate();
        if (t == null) return; //cancelled
        for (Borehole b : boreholes) {
            // With retainExisting, boreholes that already have a preferred template keep it.
            // Otherwise every borehole is set to the chosen one.
            if (b.hasPreferredTemplate() && retainExisting) continue;
            b.setPreferredTemplateName(t.getName());
        }
    }

    protected void sampleSectionsAsBorehole(List<CrossSection> sections) {
        JRadioButton r1 = new JRadioButton("Sample at all nodes");
        r1.setToolTipText("Generate a log at each node on each correlation line in the section");
        JRadioButton r2 = new JRadioButton("Specify sampling distance");
        r2.setToolTipText("Generate a log every 'n' metres along the section");

        ButtonGroup rg = new ButtonGroup();
        rg.add(r1);
        rg.add(r2);
        // Sampling at all nodes is the default.
        r1.setSelected(true);

        JPanel updateOptionsPanel = new JPanel();
        updateOptionsPanel.setLayout(new GridLayout(2, 1));
        updateOptionsPanel.add(r1);
        updateOptionsPanel.add(r2);

        int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                updateOptionsPanel, "Choose Sampling Scheme", JOptionPane.OK_CANCEL_OPTION);

        if (action != JOptionPane.OK_OPTION)
            return;

        List<Borehole> boreholes = new ArrayList<Borehole>();
        for (CrossSection cs : sections) {

            List<Borehole> csBoreholes = null;

            // The scheme chosen in the dialog applies to every section in the list.
            if (r1.isSelected())
                csBoreholes = CrossSectionUtils.generateSampledBoreholesAtAllWVertices(cs);
            else {
                // The distance is asked for once per section, inside the loop. A blank or
                // cancelled answer skips only that section.
                String inStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                        "Sample Distance", "Enter sampling distance (m)",
                        JOptionPane.QUESTION_MESSAGE);

                if (inStr == null || inStr.trim().length() <= 0)
                    continue;

                try {
                    double distVal = Double.parseDouble(inStr);
                    csBoreholes = CrossSectionUtils.generateSampledBoreholesAtSetDistance(cs, distVal);
                } catch (Exception ee) {
                    System.err.println("Sample distance must be a number");
                    // A value that is not a number ends the whole run, so no dataset is added,
                    // even for sections already sampled.
                    return;
                }
            }

            if (csBoreholes != null)
                boreholes.addAll(csBoreholes);
        }

        // The dataset is added even when every section was skipped and it holds no boreholes.
        BoreholeDataset bds = new BoreholeDataset();
        bds.setName("SAMPLED CROSS-SECTIONS");
        bds.addAll(boreholes);
        SessionWorkspace.addBoreholeDataset(bds);
    }

    //INTERNAL

    private JMenu buildCroplineToolsMenu(final Cropline c) {
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

        JMenuItem addToFeatureItem = new JMenuItem("Add To Feature");
        addToFeatureItem.setIcon(featureIcon);
        addToFeatureItem.setToolTipText("Add this cropline to a feature object");
        addToFeatureItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.addToFeature(c);
            }
        });
        toolsMenu.add(addToFeatureItem);

        //metadata
        MetadataRecord metadata = SessionWorkspace.getMetadataRecord(c);
        // Creating a record is offered only while the cropline has none.
        if (metadata == null) {
            JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
            addMetaItem.setIcon(metaIcon);
            addMetaItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    MetadataRecord newmetadata = new MetadataRecord();
                    // The cropline is linked by ID before the record is registered with the
                    // workspace.
                    c.setMetadataID(newmetadata.getMetadataID());

                    SessionWorkspace.addMetadataRecord(newmetadata);
                }
            });

            // The item is built for everyone but added to the menu only for internal users.
            if (SessionWorkspace.isInternalUser())
                toolsMenu.add(addMetaItem);
        }

        return toolsMenu;
    }


	/**
	 * This method exports the fault properties of all cross-sections to CSV files: the fault summary file
	 * at filePath, plus a ".mismatches.csv" file and a ".single_horizons.csv" file alongside it.
	 *  
	 * @param filePath The path of the file to export the fault properties to.
	 * @param minimumThrowValue The minimum throw value for a fault stick's maximum displacement horizon
	 * to be written to the fault summary file.
	 * @param useDisplacement Compares the displacement against the minimum throw if true, the vertical throw otherwise. 
	 */
	protected void exportFaultProperties(String filePath, double minimumThrowValue, boolean useDisplacement) throws IOException {
		System.out.println("exportFaultProperties()");
		// With no path or no cross-sections the method returns before any file is created, and no
		// completion dialog is shown.
		if (filePath == null || SessionWorkspace.getCrossSections() == null
				|| SessionWorkspace.getCrossSections().size() == 0){
			return;
		}
		// FileWriter truncates existing files, so all three outputs are emptied here, before any
		// section is read.
		FileWriter filew = new FileWriter(filePath);
		BufferedWriter buffw = new BufferedWriter(filew);
		
		FileWriter filew2 = new FileWriter(filePath + ".mismatches.csv");
		BufferedWriter buffw2 = new BufferedWriter(filew2);
		FileWriter filew3 = new FileWriter(filePath + ".single_horizons.csv");
		BufferedWriter buffw3 = new BufferedWriter(filew3);
		
		String nl = System.getProperty("line.separator");
		String delim = ",";

		//Set up the headers of the file
		buffw.write("X" + delim + 
				"Y" + delim + 
				"FAULT NAME" + delim + 
				"FAULT TYPE" + delim + 
				"VERTICAL DISPLACEMENT (m)" + delim +
				"DISPLACEMENT (m)" + delim +
				"HEAVE (m)" + delim +
				"FOOT WALL ELEVATION (m AOD)" + delim + 
				"HANGING WALL ELEVATION (m AOD)" + delim + 
				"ROCK CODE" + delim + 
				"Y-FAULT BASE SIDE" + delim + 
				"MAX TERMINATION DEPTH" + delim + 
				"MIN TERMINATION DEPTH" + delim + 
				"SECTION NAME" + delim + 
				"EXPORT MIN THROW SETTING" + delim + 
				"EXPORT MIN THROW PROPERTY" +
				nl);
		buffw2.write("X" + delim + 
				"Y" + delim + 
				"FAULT NAME" + delim + 
				"ROCK CODE" + delim + 
				"PRESENCE SIDE" + delim + 
				"ELEVATION (m AOD)" + delim + 
				"MAX TERMINATION DEPTH" + delim + 
				"MIN TERMINATION DEPTH" + delim + 
				"SECTION NAME" + 
				nl);
		buffw3.write("X" + delim + 
				"Y" + delim + 
				"FAULT NAME" + delim + 
				"FAULT TYPE" + delim + 
				"VERTICAL DISPLACEMENT (m)" + delim +
				"DISPLACEMENT (m)" + delim +
				"HEAVE (m)" + delim +
				"FOOT WALL ELEVATION (m AOD)" + delim + 
				"HANGING WALL ELEVATION (m AOD)" + delim + 
				"ROCK CODE" + delim + 
				"Y-FAULT BASE SIDE" + delim + 
				"MAX TERMINATION DEPTH" + delim + 
				"MIN TERMINATION DEPTH" + delim + 
				"SECTION NAME" + 
				nl);
		
		// Sorting a copy keeps the workspace's own section order unchanged, while rows come out
		// grouped by section name.
		List<CrossSection> allSections = new ArrayList<CrossSection>();
		allSections.addAll(SessionWorkspace.getCrossSections());
		Comparator<CrossSection> csNameComparator = new Comparator<CrossSection>() {
	        public int compare(CrossSection cs1, CrossSection cs2) {
	        	// Upper-casing both names makes the order case-insensitive, so "a1" and "A2" sort
	        	// as A1, A2.
	        	return cs1.getName().toUpperCase().compareTo(cs2.getName().toUpperCase());
			}
		};//End comparator
		Collections.sort(allSections, csNameComparator);
		
		CrossSection cs;
		LinkedHashMap<PointXY, Double> mCoordMap;
		for (Iterator<CrossSection> i = allSections.iterator(); i.hasNext();){
			cs = i.next();
			// Built once per section and reused to turn each stick's W position back into map X/Y.
			mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
			
			if (cs.hasFaultStickLines()){
				System.out.println("Processing section "+cs.getName());
				
				for (FaultStick stick : cs.getFaultStickLines() ){
					if (stick.getFaultStickProperties() != null){
						FaultStickProperties fsp = stick.getFaultStickProperties();

						if (fsp.hasHorizons()){
							//Export single throw points to the fault summary file
							FaultStickHorizonInstance fshp = fsp.getMaximumDisplacementHorizon();
							if (fshp != null){								
								// Vertical throw is tested by default and displacement only when
								// useDisplacement is set; the throwPropertyName column records
								// which one was used.
								double testVal = fshp.getVerticalThrow();
								if (useDisplacement){
									testVal = fshp.getDisplacement();
								}
								
								// The threshold is inclusive: with minimumThrowValue 5.0, a throw
								// of exactly 5.0 is written.
								if (testVal >= minimumThrowValue){
									// Any failure for one stick, such as a profile with no lines
									// or no elevation at W, is printed and only that row is
									// skipped. The export carries on.
									try{
										// Ground elevation is always taken from the section's
										// first profile line only.
										ProfileLine p = cs.getProfile().getProfileLines().get(0);

										WZVertex stickTop = stick.getTopVertex();
										WZVertex stickBottom = stick.getBottomVertex();

										// Depth below ground is |ground elevation at W - vertex
										// Z|. For example, ground at 50 and a top vertex at -20
										// give 70. The top vertex gives the minimum depth and the
										// bottom vertex gives the maximum.
										double minTerminationDepthBelowGround =
											Math.abs(
												p.getElevationAtW(stickTop.getW()).get(0)
												- stickTop.getZ()
											);

										double maxTerminationDepthBelowGround = 
											Math.abs(
												p.getElevationAtW(stickBottom.getW()).get(0)
												- stickBottom.getZ()
											);

										// X/Y are those of the stick's top vertex, not of the
										// horizon that is reported.
										PointXY realPoint = 
											CoordinateConverter.convertMToMaplineXYCoords(
												stickTop.getW(), 
												mCoordMap
											);

										// Left Y-base is checked first; when neither side is a
										// Y-base the column stays empty.
										String yInfo = "";
										if (fshp.isLeftYBase()){
											yInfo = "IS Y-BASE ON LEFT SIDE";
										}else if (fshp.isRightYBase()){
											yInfo = "IS Y-BASE ON RIGHT SIDE";
										}

										//Grab the appropriate flagged value
										String throwPropertyName = "VERTICAL THROW";
										if (useDisplacement){
											throwPropertyName = "APPARENT THROW";
										}
										
										// Values must stay in the same order as the header written
										// above, including MAX before MIN termination depth.
										buffw.write(
												realPoint.getX() + delim + 
												realPoint.getY() + delim + 
												stick.getName() + delim + 
												fshp.getTypeAsString() + delim + 
												fshp.getVerticalThrow() + delim + 
												fshp.getDisplacement() + delim +
												fshp.getHeave() + delim + 
												fshp.getFootWallElevation() + delim + 
												fshp.getHangingWallElevation() + delim + 
												fshp.getRockCode() + delim + 
												yInfo + delim +  
												maxTerminationDepthBelowGround + delim + 
												minTerminationDepthBelowGround + delim + 
												cs.getName() + delim + 
												minimumThrowValue + delim + 
												throwPropertyName + 
												nl
										);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}//End if maximum displacement horizon is not null

							// This runs for every stick with horizons, whether or not it passed
							// the throw threshold. A stick can therefore appear in all three
							// files.
							for (FaultStickHorizonProperties prop : fsp.getHorizonProperties()){
								//Go through and export all the mismatches
								String throwSide = null;
								WZVertex position = null;
								// Only horizons present on exactly one side count as mismatches. A
								// horizon on both sides, or on neither, leaves throwSide null and
								// is skipped.
								if (!prop.hasHorizonBothSides()){
									if (prop.hasHorizonOnLeft()){
										throwSide = "LEFT";
										// The elevation column is the Z of the bottom contact on
										// the side where the horizon is present.
										position = prop.getBottomLeftSideContact();
									}else if (prop.hasHorizonOnRight()){
										throwSide = "RIGHT";
										position = prop.getBottomRightSideContact();
									}
								}
								
								if (throwSide != null && position != null){
									try{
										ProfileLine p = cs.getProfile().getProfileLines().get(0);

										WZVertex stickTop = stick.getTopVertex();
										WZVertex stickBottom = stick.getBottomVertex();

										double minTerminationDepthBelowGround =
											Math.abs(
												p.getElevationAtW(stickTop.getW()).get(0)
												- stickTop.getZ()
											);

										double maxTerminationDepthBelowGround = 
											Math.abs(
												p.getElevationAtW(stickBottom.getW()).get(0)
												- stickBottom.getZ()
											);

										PointXY realPoint = 
											CoordinateConverter.convertMToMaplineXYCoords(
												stickTop.getW(), 
												mCoordMap
											);

										buffw2.write(
												realPoint.getX() + delim + 
												realPoint.getY() + delim + 
												stick.getName() + delim + 
												prop.getRockCode() + delim + 
												throwSide + delim + 
												position.getZ() + delim + 
												maxTerminationDepthBelowGround + delim + 
												minTerminationDepthBelowGround + delim + 
												cs.getName() + 
												nl
										);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}//End for each horizon
							
							// The single-horizons file takes sticks with exactly one horizon, and
							// only when that horizon is present on both sides.
							if (fsp.getHorizonCount() == 1){
								//Write out to the single horizons file
								System.out.println("Found stick with only a single horizon on it");
								FaultStickHorizonProperties prop = fsp.getHorizonProperties().get(0);
								if (prop.hasHorizonBothSides()){
									// Values come from the bottom instance of the horizon, but the
									// rock code comes from the horizon properties.
									FaultStickHorizonInstance lowestInstance = prop.getBottomInstance();
									
									try{
										ProfileLine p = cs.getProfile().getProfileLines().get(0);

										WZVertex stickTop = stick.getTopVertex();
										WZVertex stickBottom = stick.getBottomVertex();

										double minTerminationDepthBelowGround =
											Math.abs(
												p.getElevationAtW(stickTop.getW()).get(0)
												- stickTop.getZ()
											);

										double maxTerminationDepthBelowGround = 
											Math.abs(
												p.getElevationAtW(stickBottom.getW()).get(0)
												- stickBottom.getZ()
											);

										PointXY realPoint = 
											CoordinateConverter.convertMToMaplineXYCoords(
												stickTop.getW(), 
												mCoordMap
											);

										String yInfo = "";
										if (lowestInstance.isLeftYBase()){
											yInfo = "IS Y-BASE ON LEFT SIDE";
										}else if (lowestInstance.isRightYBase()){
											yInfo = "IS Y-BASE ON RIGHT SIDE";
										}

										buffw3.write(
												realPoint.getX() + delim + 
												realPoint.getY() + delim + 
												stick.getName() + delim + 
												lowestInstance.getTypeAsString() + delim + 
												lowestInstance.getVerticalThrow() + delim + 
												lowestInstance.getDisplacement() + delim +
												lowestInstance.getHeave() + delim + 
												lowestInstance.getFootWallElevation() + delim + 
												lowestInstance.getHangingWallElevation() + delim + 
												prop.getRockCode() + delim + 
												yInfo + delim +  
												maxTerminationDepthBelowGround + delim + 
												minTerminationDepthBelowGround + delim + 
												cs.getName() + 
												nl
										);
									
									}catch (Exception e){
										e.printStackTrace();
									}
								}//End if has both sides
							}//End if horizon count == 1
						}//End if stick has horizons
					}//End if stick has fault stick properties
				}//End for each stick in a section
			}//End if section has sticks
		}//End for each section
		//Write to disk and close
		buffw.flush();
		// Closing the buffered writers is what completes each file; the dialog below is reached
		// only if every write and close succeeded.
		filew.flush();
		buffw.close();
		filew.close();

		buffw2.flush();
		filew2.flush();
		buffw2.close();
		filew2.close();
		
		buffw3.flush();
		filew3.flush();
		buffw3.close();
		filew3.close();
		
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
				"Fault properties exported.\n\n" + filePath, "Export Complete",
				JOptionPane.INFORMATION_MESSAGE);
	}//End method exportFaultProperties
	
	/**
	 * Associates or disassociates an image chosen in the selection dialog with cs, then refreshes
	 * every section window showing cs. With no images loaded it only warns.
	 */
	protected void attachImageToCrossSection(CrossSection cs){
		if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0){
			ImageSelectionDialog isd = new ImageSelectionDialog(
					SessionWorkspace.getLoadedImages());
			
			VerticalRegisteredImage vri = null;
			Boolean assocImage = true;
			// The association checkbox decides the action: associate is by image name,
			// disassociate is by the image object itself.
			if (isd.getSelectedImage() != null && isd.isAssociated() == true){
				//Associate the selected image with the current cross-section
				GenericImage gi = isd.getSelectedImage();
				vri = cs.associateImage(gi.getName());
			}else if(isd.getSelectedImage() != null && isd.isAssociated() == false){
				//Disassociate the selected image from the current cross-section
				GenericImage gi = isd.getSelectedImage();
				vri = cs.disassociateImage(gi);
				assocImage = false;
			}
			// With no image selected nothing changes and no window is refreshed.
			if (isd.getSelectedImage() != null){
				//Find the corresponding section window
				for (JPanel sw : SessionWorkspace.getListSectionWindows()){
					System.out.println(cs.getName());
					// Every entry in the section-window list must be a SectionWindow for this
					// cast. Windows are matched by identity, not by name.
					if (((SectionWindow) sw).getCrossSection() == cs){
						if (assocImage){
							((SectionWindow) sw).updateVisibilityOfImages(vri, true);
						}else{
							((SectionWindow) sw).updateVisibilityWithDeletedImages(vri);
						}
						((SectionWindow) sw).getSectionImagesPanel().refreshGraphics();
						((SectionWindow) sw).getGraphicsPanel().refreshGraphics(false);
					}
				}					
			}
		}else{
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"There are no images loaded in the workspace.", "No Images Available",
					JOptionPane.WARNING_MESSAGE);
		}

	}
	
	/**
	 * Finds and loads the boreholes associated with the given cross-section,
	 * then reloads the tree objects.
	 *
	 * @param cs the cross-section to search around
	 * @return the counts reported by the borehole manager
	 */
	protected int[] findBoreholesAssociatedToCrossSection(CrossSection cs){
		// The tree is reloaded so newly loaded boreholes appear; the manager's counts are passed
		// through unchanged.
		int[] response = BoreholeManager.findAndLoadBoreholesByCrossSection(cs);
		loadObjects();
		return response;
	}
	
	
	
	/**
	 * creates and returns the tools menu for a borehole.
	 * @param bh the borehole the menu acts on
	 * @return the tools menu
	 */
	private JMenu buildBHToolsMenu(final Borehole bh){
		// Each listener captures bh, so the menu must be rebuilt for each borehole it is shown
		// for.
		JMenu menu =  new JMenu("Tools");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		
		//********************************
		//allow a user to edit the collar
		JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
		editCollarItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new BoreholeDialog(bh);
				
			}
		});
		menu.add(editCollarItem);
		
		
		//********************************
		//Add an attribute manually
		JMenuItem addAttrItem = new JMenuItem("Set Attribute");
		addAttrItem.setToolTipText("Manually enter a new attribute for this object");
		addAttrItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new AttributeDialog(bh);
				// The tree is refreshed after the dialog so that a new attribute shows in it.
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttrItem);
		
		
		//********************************
		//Populate an attribute from another, conditionally
		JMenuItem popAttrItem = new JMenuItem("Set Attribute Conditionally");
		popAttrItem.setToolTipText("Set the value of an attribute based on the value of an existing attribute");
		popAttrItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The conditional dialog works on a list, so the single borehole is wrapped in
				// one.
				List<Borehole> boreholes = new ArrayList<Borehole>();
				boreholes.add(bh);
				new ConditionalBoreholeAttributeDialog(boreholes);
				SessionWorkspace.refreshTreePane();

			}
		});
		menu.add(popAttrItem);
		
		
		//********************************
		//add a browser link to view a scanned image for a borehole
		//each bh may have a scan associated with it, by bh location id
		//browse to it using the browser class
		JMenuItem scanItem = new JMenuItem("View scan");
		scanItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("viewScan.gif")));
		scanItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The borehole's location ID is appended directly to the scans URL with no
				// separator added, so any separator must already be part of the configured URL.
				String url = SessionWorkspace.getScansUrl()+bh.getLocationID();
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		menu.add(scanItem);
		
		
		//********************************
		//Prognose a whole log for the selected bh
		JMenuItem prognosisItem = new JMenuItem("Create Prognosis Log", proIcon);
		prognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		prognosisItem.setToolTipText("Generate a log from available layers (GRID and TIN objects)");
		prognosisItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Outside the professional edition the user is only prompted, and no prognosis is
				// run.
				if (!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
					
				SessionWorkspace.doBoreholePrognosis(bh);
			}
		});
		menu.add(prognosisItem);

		//********************************
		//Summarize a log for the selected bh from the surrounding sections
		JMenuItem summarizeItem = new JMenuItem("Summarize From Cross-Sections", proIcon);
		summarizeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		summarizeItem.setToolTipText("Summarize strat at this point from surrounding sections");
		summarizeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Same professional-edition gate as the prognosis item.
				if (!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}

				//Generate a summary
				CrossSectionUtils.generateSummaryLog(SessionWorkspace.getCrossSections(), bh);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(summarizeItem);		
		
		// This is checked when the menu is built, not when the item is clicked. The metadata item
		// appears only for internal users and only if bh had no record at that time.
		if (SessionWorkspace.isInternalUser()){
			//**************CREATE METADATA RECORD*********************************
			MetadataRecord metadata = SessionWorkspace.getMetadataRecord(bh);
			if (metadata == null){
				JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
				addMetaItem.setIcon(metaIcon);
				addMetaItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						MetadataRecord newmetadata = new MetadataRecord();
						// The borehole gets the new record's ID before the record is added to the
						// workspace; then the user is asked for the first entry.
						bh.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						promptToEnterFirstMetadataEntry(newmetadata);
					}
				});
				menu.add(addMetaItem);
			}		
		}
		
		
		return menu;//end buildBHtoolsmenu
	}


	/**
	 * The order of this list fixes the switch case numbers used when a chart type is chosen, so
	 * reordering or inserting entries changes which chart is drawn.
	 */
	private static List<String> geotechnicalChartTypes = new ArrayList<>(Arrays.asList(new String[] {"Box and Whisker", "Scatter Plot & Regression Line"}));

	/**
	 * Builds the "Tools" menu for one borehole dataset; which items appear depends on edition,
	 * licence and legacy mode at the time of the call.
	 */
	private JMenu buildBDSToolsMenu(final BoreholeDataset bds)
	{
		JMenu menu = new JMenu("Tools");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

		JMenuItem createBHItem = new JMenuItem("Create Borehole");
		createBHItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// A new borehole is always placed at the origin (0, 0).
				PointXY editedPoint = new Coord(0D, 0D);
				if(editedPoint != null) {
					SessionWorkspace.createNewBorehole(editedPoint, bds);
				}
			}
		});
		menu.add(createBHItem);

		JMenuItem addAttrItem = new JMenuItem("Set Attribute");
		addAttrItem.setToolTipText("Manually enter a new attribute for this object");
		addAttrItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				new AttributeDialog(bds);
				// The tree is refreshed once the dialog constructor returns.
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttrItem);

		JMenuItem popAttrItem = new JMenuItem("Set Attribute Conditionally");
		popAttrItem.setToolTipText("Set the value of an attribute based on the value of an existing attribute");
		popAttrItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				new ConditionalBoreholeAttributeDialog(bds.getBoreholes());
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(popAttrItem);

		JMenuItem populateMissingCollarHeightsItem = new JMenuItem("Populate Collar Heights Using Surface Layer");
		populateMissingCollarHeightsItem.setToolTipText("Populates the collar height Z value of the borehole using the currently set surface layer elevation grid");
		populateMissingCollarHeightsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no model cap or no boreholes the action returns without any message.
				if (SessionWorkspace.getModelCap() == null) {
					return;
				}
				if (!bds.hasBoreholes()) {
					return;
				}
				Object[] options={ "Populate Missing Values", "Populate All Values", "Cancel" };
				int answer=JOptionPane.showOptionDialog(
						SessionWorkspace.getMainWindow(),
						"How would you like to proceed?",
						"Populate Collar Heights From Grid",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null,options,options[0]);

				// Option 2 is "Cancel"; 0 keeps existing heights and 1 overwrites them.
				if (answer == 2) {
					return;
				}
				boolean overWriteExistingValuesTMP = false;
				if (answer == 1) {
					overWriteExistingValuesTMP = true;
				}
				// The flag is reassigned above, so a final copy is needed for the anonymous thread
				// below to capture it.
				final boolean overWriteExistingValues = overWriteExistingValuesTMP;
				// Grid sampling runs off the Swing event thread, and every UI update inside goes
				// back through invokeLater.
				Thread loaderThread = new Thread() {
					public void run() {

						SwingUtilities.invokeLater(new Runnable() {public void run() {SessionWorkspace.getProgressWidget().setString("Populating borehole collar heights...");}});

						final List<Borehole> boreholesWithMissingHeights = BoreholeUtilities.populateCollarHeightsFromGridLayer(bds.getBoreholes(), SessionWorkspace.getModelCap(), overWriteExistingValues);

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// The count shown is the size of the list returned by the populate
								// call, out of all boreholes in the dataset.
								JOptionPane.showMessageDialog(null, "Borehole Collar Heights Populated \n" + boreholesWithMissingHeights.size() + " boreholes out of " + bds.getBoreholeCount() + " had no height values", "Done", JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				};
				loaderThread.start();
			}
		});
		menu.add(populateMissingCollarHeightsItem);

		JMenuItem copyMarkerAttrItem = new JMenuItem("Copy/Rename Borehole Marker Attribute");
		copyMarkerAttrItem.setToolTipText("Copy or rename a borehole marker attribute");
		copyMarkerAttrItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bds!=null && bds.hasBoreholes()) {
					Set<String> markerNames = BoreholeUtilities.getMarkerNames(bds.getBoreholes());
					RenameAttributeDialog rad = new RenameAttributeDialog(markerNames, "Rename/Copy Borehole Marker Attribute");
					if (rad.ok()) {
						String newName = rad.getNewName();
						String selectedAttribute = rad.getSelectedAttribute();
						boolean replace = rad.isReplace();
						// A null or blank new name leaves the markers unchanged even after the
						// dialog is confirmed.
						if (newName != null && newName.trim().length() > 0) {
							BoreholeUtilities.copyAttribute(bds.getBoreholes(), selectedAttribute, newName, replace);
						}
					}
				}
			}
		});
		menu.add(copyMarkerAttrItem);

		JMenuItem reattributeMarkerItem = new JMenuItem("Re-attribute Markers");
		reattributeMarkerItem.setToolTipText("Re-attribute specific values of markers (e.g. re-label \"SAND\" as \"S\")");
		reattributeMarkerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bds!=null && bds.hasBoreholes()) {
					Set<String> markerNames = BoreholeUtilities.getMarkerNames(bds.getBoreholes());
					RenameAttributeDialog rad = new RenameAttributeDialog(markerNames, "Rename/Copy Borehole Marker Attribute");
					if (rad.ok()) {
						String newName = rad.getNewName();
						String selectedAttribute = rad.getSelectedAttribute();
						boolean replace = rad.isReplace();
						if (newName != null && newName.trim().length() > 0) {
							BoreholeUtilities.copyAttribute(bds.getBoreholes(), selectedAttribute, newName, replace);
						}
					}
				}
			}
		});
		menu.add(reattributeMarkerItem);

		JMenuItem idsItem = new JMenuItem("Generate ID's");
		idsItem.setToolTipText("Generate sequential or random identifiers for the boreholes in this dataset");
		idsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] options={ "Sequential","Random" };
				int answer=JOptionPane.showOptionDialog(
						SessionWorkspace.getMainWindow(),
						"Type",
						"Generate ID's",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null,options,options[0]);
				// Only the first option gives sequential IDs; "Random" or closing the dialog gives
				// random ones.
				boolean sequential = (answer == 0);

				// The counter advances for every borehole even in random mode, so sequential IDs
				// run 1..n in iteration order, for example 1, 2, 3 for three boreholes.
				int sequenceNumber = 1;
				for (Borehole b : bds.getBoreholes()) {
					// This -1 is always replaced by one of the branches below.
					long id = -1;
					if (sequential) {
						id = sequenceNumber;
					}
					else {
						id = IDGenerator.generatePseudoRandomNumericUID();
					}
					b.getGeoObjectIdentifier().setUid(id);
					sequenceNumber++;
				}
				refresh();
			}
		});
		menu.add(idsItem);

		JMenuItem modelPrognosisItem = new JMenuItem("Create Prognosis Logs From Layer Model", proIcon);
		modelPrognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		modelPrognosisItem.setToolTipText("Generate logs from available geological/layer models");
		modelPrognosisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The edition is checked again at click time because some of these items are added
				// to the menu whatever the edition.
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				LayerModel queryModel = SessionWorkspace.chooseLayerModel();
				ModelUtilities.createPrognosisLogs(queryModel, bds.getBoreholes(), "GEOLOGY", SessionWorkspace.getModelCap());
			}
		});
		// This item is shown only in the professional edition, unlike the two prognosis and
		// summary items below.
		if (SessionWorkspace.isProfessionalEdition()) {menu.add(modelPrognosisItem);}


		JMenuItem prognosisItem = new JMenuItem("Create Prognosis Logs", proIcon);
		prognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		prognosisItem.setToolTipText("Generate logs from available layers (GRID and TIN objects)");
		prognosisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				SessionWorkspace.doBoreholePrognosis(bds.getBoreholes());
			}
		});
		menu.add(prognosisItem);

		JMenuItem summarizeItem = new JMenuItem("Summarize From Cross-Sections", proIcon);
		summarizeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		summarizeItem.setToolTipText("Create summary logs by sampling nearby cross-sections");
		summarizeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				if (bds.hasBoreholes()) {
					for (Borehole bh : bds.getBoreholes()) {
						CrossSectionUtils.generateSummaryLog(SessionWorkspace.getCrossSections(), bh);
					}
				}
			}
		});
		menu.add(summarizeItem);

		JMenuItem interpolateItem = new JMenuItem("Interpolate Property");
		interpolateItem.setToolTipText("Interpolate a property value from the borehole dataset");
		interpolateItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if(bds.hasBoreholes())
				{
					InterpolatorDialog id = new InterpolatorDialog(bds.getBoreholes(), SessionWorkspace.getMainWindow());
					id.setVisible(true);
					// The interpolator from the dialog is registered under the name "WATER".
					SessionWorkspace.addGeologicalInterpolator(id.getInterpolator(), "WATER");
				}
			}
		});
		// This item appears only in legacy mode.
		if(SessionWorkspace.isLegacyMode()) menu.add(interpolateItem);

		JMenuItem csItem = new JMenuItem("Create Cross-Section From Boreholes");
		csItem.setToolTipText("Generate a cross-section from the borehole dataset");
		csItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if(bds.hasBoreholes())
				{
					CrossSection cs = new CrossSection();
					cs.setName("AUTO-GEN - " + bds.getName());
					// The section line follows the boreholes in dataset order.
					for(Borehole b: bds.getBoreholes())
						cs.getMapLine().addPosition(b);
					SessionWorkspace.addGeologicalObject(cs);
				}
			}
		});
		// This item appears only in the internal version.
		if(LicenseManager.isInternalVersion()) menu.add(csItem);

		// Chart drawing needs both the internal version and legacy mode.
		if (LicenseManager.isInternalVersion() && SessionWorkspace.isLegacyMode()) {
			JMenuItem graphGeotechMeasurements = new JMenuItem("Draw Statistical Charts Based On Geotechnical Measurements");
			graphGeotechMeasurements.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
			graphGeotechMeasurements.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Charts are offered only for dataset types 9 and 1; any other type makes this
					// item do nothing.
					if (bds.getType() == BoreholeDataset.TYPE_MERGED || bds.getType() == BoreholeDataset.TYPE_GEOTECHNICAL) {
						boolean ok = false;
						String choiceStr = null;
						CascadingListFilterDialog filter = null;

						// Prompt for chart type (currently supported: Box & Whisker; Regression Line)
						while (!ok) {
							filter = new CascadingListFilterDialog(geotechnicalChartTypes, "Chart type? Choose single entry ONLY", true);
							if (filter.getCascadingPreferences() == null) {
								ok = true;
								continue;
							}
							if (filter.getCascadingPreferences().size() != 1) {
								ok = false;
							}
							else {
								ok = true;
							}
						}
						// A null preference list ends the loop without a choice, so it must be
						// checked again here before taking element 0.
						if (filter.isApplied() && filter.getCascadingPreferences() != null) {
							choiceStr = filter.getCascadingPreferences().get(0);
							// The list position plus one picks the case, so "Box and Whisker"
							// (index 0) gives 1 and "Scatter Plot & Regression Line" (index 1)
							// gives 2; a string not in the list gives -1 + 1 = 0 and falls to
							// default.
							int choice = geotechnicalChartTypes.indexOf(choiceStr) + 1;
							switch (choice) {

								case 1:
									doGeotechnicalBoxAndWhiskerChartDrawingDialogue(bds);
								break;
								case 2:
									doGeotechnicalGraphRegressionDrawingDialogue(bds);
								break;
								default :
								break;
							}
						}


					}
				}
			});
			menu.add(graphGeotechMeasurements);
		}

		return menu;
	}


    /**
     * Builds the "Import / Export" submenu for one dataset. Every listener below captures bds, so
     * each action works on the dataset this menu was built for. Items that depend on dataset
     * state, such as the refresh item, reflect that state at build time, not at click time.
     */
    private JMenu buildBDSInteroperabilityMenu(BoreholeDataset bds){

        JMenu bhiMenu = new JMenu("Import / Export");
        bhiMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
        JMenu importMenu = new JMenu("Import");
        bhiMenu.add(importMenu);

        JMenuItem collarItem = new JMenuItem("Collar (*.csv)");
        collarItem.setToolTipText("Import borehole locations");
        collarItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result means no file was chosen, and nothing is imported.
                String file = chooseCSV("Collar File");
                if(file != null) {
                    // The mapping dialog checks the CSV against the collar's mandatory fields. The
                    // table is read only when the dialog was not cancelled.
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForCollar());
                    fmd.setVisible(true);
                    if (!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable();
                        if (t != null) {
                            // Collar rows become new Borehole objects that are appended to bds.
                            // The survey and geology imports instead receive the dataset itself.
                            List<Borehole> locations = new ArrayList<Borehole>();
                            locations.addAll(TableImporter.processCollarToBoreholes(t));
                            bds.addAll(locations);
                        }
                    }
                }
            }
        });
        importMenu.add(collarItem);

        JMenuItem surveyItem = new JMenuItem("Survey (*.csv)");
        surveyItem.setToolTipText("Import borehole survey");
        surveyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String file = chooseCSV("Survey File (*.csv)");
                if(file != null){
                    // Same pattern as the collar import, but with the survey's mandatory fields.
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForSurvey());
                    fmd.setVisible(true);
                    if (!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable();
                        if (t != null) {
                            TableImporter.processSurveyToBoreholes(t, bds);
                        }
                    }
                }
            }
        });
        importMenu.add(surveyItem);


        JMenuItem geolItem = new JMenuItem("Geology Intervals (*.csv)");
        geolItem.setToolTipText("Import geology interval logs");
        geolItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unchecked means FROM and TO are read as depths. The box is shown with the file
                // chooser and read after the mapping dialog.
                JCheckBox zDatumCheck = new JCheckBox("FROM and TO are Z values?", false);
                zDatumCheck.setToolTipText("By default, FROM and TO are assumed to be depths. If they are elevations, check this box.");
                String file = chooseCSV("Geology Intervals File", zDatumCheck);
                if(file != null) {
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForGeology());
                    fmd.setVisible(true);
                    if(!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable();
                        if (t != null) {
                            // The check box state decides whether FROM and TO are treated as Z
                            // values when the intervals are attached to bds.
                            TableImporter.processGeologyIntervalsToBoreholes(t, bds, zDatumCheck.isSelected());
                        }
                    }
                }
            }
        });
        importMenu.add(geolItem);

        JMenuItem importTableData = buildTableImportItem(bds);
        importMenu.add(importTableData);


        JMenuItem importAGS4 = new JMenuItem("Import AGS Data (*.ags)");
        importAGS4.setToolTipText("Import AGS data from a tabular data file");
        importAGS4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Import Data Table");
                // Starts in the session's remembered directory and stores the new one after
                // approval.
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filePath = chooser.getSelectedFile().getPath();
                    if(filePath != null){
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        try {
                            // This local bds shadows the parameter. The AGS file is loaded as a
                            // separate dataset and registered with the workspace, not merged into
                            // the dataset this menu belongs to.
                            BoreholeDataset bds = TableImporter.loadAGS(filePath);
                            SessionWorkspace.addBoreholeDataset(bds);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
        importMenu.add(importAGS4);

        // SOURCE_FILE is read once, while the menu is built, and the refresh listener keeps this
        // value. If the attribute is missing or blank, the refresh item is never added.
        final String excelSrc = bds.getAuxiliaryAttributes().getAttributeValue("SOURCE_FILE");
        if(excelSrc != null && excelSrc.trim().length() >0) {
            JMenuItem updateBoreholesFromXLSXItem = new JMenuItem("Refresh From " + excelSrc);
            updateBoreholesFromXLSXItem.setToolTipText("Update this dataset from the original XLSX file");
            updateBoreholesFromXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
            updateBoreholesFromXLSXItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Refresh is limited to the professional edition. Other editions see a prompt
                    // and the dataset is left untouched.
                    if(!SessionWorkspace.isProfessionalEdition()){
                        SessionWorkspace.promptProfessionalOnly("");
                        return;
                    }
                    File f = new File(excelSrc);
                    // Existence and readability are checked before the confirmation. This way the
                    // user is never asked to confirm a refresh from a file that cannot be opened.
                    if (f.exists() && f.canRead()) {
                        int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                                "Re-importing will update the entire dataset with the\n" +
                                "contents of the spreadsheet.\n\n" +
                                "Are you sure you wish to continue?", "Update Dataset?", JOptionPane.YES_NO_OPTION);
                        // Any answer other than Yes, including closing the dialog, cancels the
                        // refresh.
                        if (answer != JOptionPane.YES_OPTION)
                            return;

                        if (f != null && f.canRead()) {
                            XLSXLoader.processSpreadhseet(bds, f);
                        }
                    } else {
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                "The original file is missing or inaccessible.\n\n" +
                                        "If the file is currently open in Excel, close it and try again." +
                                        excelSrc,
                                "Can't Read File",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            importMenu.add(updateBoreholesFromXLSXItem);
        }

        // The label includes the application name, so it follows the workspace's naming.
        JMenuItem boreholesFromXLSXItem = new JMenuItem("Import From " + SessionWorkspace.getApplicationName() +
                " Excel Template (*.xlsx)");
        boreholesFromXLSXItem.setToolTipText("Update this dataset from an XLSX file");
        boreholesFromXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
        boreholesFromXLSXItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same edition gate as the refresh item. The confirmation comes before the file
                // chooser, so declining never opens a chooser.
                if(!SessionWorkspace.isProfessionalEdition()){
                    SessionWorkspace.promptProfessionalOnly("");
                    return;
                }
                int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                        "Re-importing will update the entire dataset with the\n" +
                        "contents of the new spreadsheet.\n\n" +
                        "Are you sure you wish to continue?","Update Dataset?", JOptionPane.YES_NO_OPTION);
                if(answer != JOptionPane.YES_OPTION)
                    return;

                // The dataset is updated in place from the chosen spreadsheet, but only when the
                // file can be read.
                File f = new File(XLSXLoader.chooseFile());
                if (f != null && f.canRead()) {
                    XLSXLoader.processSpreadhseet(bds, f);
                }
            }
        });
        importMenu.add(boreholesFromXLSXItem);

        JMenu exportMenu = new JMenu("Export");
        bhiMenu.add(exportMenu);

        JMenuItem batchPDFItem = new JMenuItem("Export as PDF");
        batchPDFItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
        batchPDFItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("pdf.gif")));
        batchPDFItem.setToolTipText("Batch-export all boreholes in this folder as PDF log reports");
        batchPDFItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Batch PDF export is limited to the professional edition.
                if (!SessionWorkspace.isProfessionalEdition()) {
                    SessionWorkspace.promptProfessionalOnly("");
                    return;
                }
                BatchPDFExportDialog exportDialog = BatchPDFExportDialog.newInstance(bds.getBoreholes());
                if (exportDialog.confirm()) {
                    Template t = exportDialog.getTemplate();
                    boolean usePreferredTemplate = exportDialog.isUsePreferredTemplate();
                    boolean singleDocument = exportDialog.isUseSingleDocument();
                    File file = exportDialog.getSelectedFile();
                    // Rendering runs only when the dialog returns an existing file and a template.
                    // Otherwise the action ends without a message.
                    if(file != null && file.exists() && t != null){
                        SessionWorkspace.setCurrentDirectory(file);
                        BoreholeBatchRenderer.renderPDF(bds, exportDialog.getSelectedBoreholes(),
                                file.getPath(), t,
                                usePreferredTemplate, singleDocument);

                        // This message is shown after renderPDF returns, so it follows the whole
                        // batch.
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"PDF Export Complete");
                    }
                }
            }
        });
        exportMenu.add(batchPDFItem);


        JMenuItem batchCSVItem = new JMenuItem("Export as CSV");
        batchCSVItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
        batchCSVItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("dataset.gif")));
        batchCSVItem.setToolTipText("Batch-export all boreholes in this folder as a collection of CSV data files");
        batchCSVItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Batch CSV export is limited to the professional edition.
                if (!SessionWorkspace.isProfessionalEdition()) {
                    SessionWorkspace.promptProfessionalOnly("");
                    return;
                }
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("CSV export - select an output folder");
                fileChooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                // Only a folder can be selected. The CSV files are written into it.
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int option = fileChooser.showSaveDialog(SessionWorkspace.getMainWindow());
                if (option == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // The directory is remembered before the export runs, so it is kept even if
                    // the export throws.
                    SessionWorkspace.setCurrentDirectory(fileChooser.getCurrentDirectory());
                    try {
                        TableImporter.toCSV(bds, file.getPath());
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "CSV Export Complete");
                    } catch (IOException e1) {
                        // An IOException is reported on standard error only, and no completion
                        // message is shown.
                        System.err.println("CSV export failed");
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(batchCSVItem);
        JMenuItem agsExportItem = new JMenuItem("Export as AGS");
        agsExportItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
        agsExportItem.setToolTipText("Export entire location layer to ags 4 formatted file");
        agsExportItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // AGS export is offered to every dataset. Datasets not flagged as AGS-exportable
                // get an explanation instead of an export.
                if (bds.isAGSExportable()){
                    AGSExport.processBoreholeDataset(bds);
                } else {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "Only datasets created using the "+SessionWorkspace.getApplicationName() +" data entry template\n" +
                      "are AGS export compatible.",
                    "Dataset Not Exportable",
                    JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        exportMenu.add(agsExportItem);

        JMenuItem exportGSI3DItem = new JMenuItem("Export Boreholes To GSI3D Format");
        exportGSI3DItem.setToolTipText("Creates BID and BLG files");
        exportGSI3DItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Export Boreholes To GSI3D BID and BLG Format");

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "BID file (*.bid)", "bid");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset as GSI3D BID/BLG Format");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                // A null parent lets Swing centre the dialog on the screen rather than over the
                // main window.
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    // The extension check ignores case. "wells" becomes "wells.bid", while
                    // "Wells.BID" is kept unchanged.
                    if(!fileName.toLowerCase().endsWith(".bid"))
                        fileName +=".bid";
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
               	    
                    try{
            			GSI3DExport.exportBoreholes(fileName, bds.getBoreholes());
            		}catch (Exception e1){
            			e1.printStackTrace();
            		}
                }
            }
    	 });

        JMenuItem exportFlatItem = new JMenuItem("Export Boreholes To TXT File");
        exportFlatItem.setToolTipText("Creates Tab-Separated ASCII File");
        exportFlatItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "TXT file (*.txt)", "txt");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset as Tab-Separated ASCII TXT File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if(!fileName.toLowerCase().endsWith(".txt"))
                        fileName +=".txt";
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    try{
            			FlatFileExport.exportBoreholes(fileName, bds.getBoreholes());
            		}catch (Exception e1){
            			e1.printStackTrace();
            		}
                }
            }
        });
        exportMenu.add(exportFlatItem);

        JMenuItem exportOHItem = new JMenuItem("Export Boreholes To OmniHole CSV Format (GeoVisionary Compatible)");
        exportOHItem.setToolTipText("Export borehole data to a GeoVisionary compatible set of OmniHole CSV files");
        exportOHItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a folder is chosen. The OmniHole exporter writes its set of CSV files into
                // it.
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle("Save Borehole Dataset as OmniHole CSV Files (Choose A Folder)");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                // Unchecked by default. Its state is read only after the chooser is approved and
                // is passed as the last export argument.
                JCheckBox skipNull = new JCheckBox("Skip Null Values? ");
                skipNull.setSelected(false);
                chooser.setAccessory(skipNull);
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    try{
            			OmniholeExporter.exportBoreholesToOmniHoleCSV(fileName, bds, true, 1.0, false, skipNull.isSelected());
                        // The confirmation is parented to this panel, not the main window, and
                        // appears only if the export does not throw.
                        JOptionPane.showMessageDialog(DataTreePanel.this, "Omnihole Export Complete");
                    }catch (Exception e1){
            			e1.printStackTrace();
            		}
                }
            }
        });
        exportMenu.add(exportOHItem);


        JMenuItem exportShapefileItem = new JMenuItem("Export Boreholes To ESRI Shapefile");
        exportShapefileItem.setToolTipText("Creates POINT Shapefile");
        exportShapefileItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "Shapefile (*.shp)", "shp");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset to ESRI Shapefile");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if(!fileName.toLowerCase().endsWith(".shp"))
                        fileName +=".shp";
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                    // Copying into a list fixes one iteration order. The id list and the attribute
                    // lists are filled in this same order.
                    List<Borehole> pts = new ArrayList<Borehole>();
                    for(Borehole bh : bds.getBoreholes()){
                        pts.add(bh);
                    }
                    // attNames is the union of attribute names across all boreholes. Every
                    // borehole therefore appends one entry per name, including names it does not
                    // carry itself.
                    Set<String> attNames = new HashSet<String>();
                    for(Borehole bh : pts){
                        for(String attName : bh.getAuxiliaryAttributes().getAvailableAttributeNames()){
                            attNames.add(attName);
                        }
                    }
                    // This key must match the idFieldName argument given to writePoints.
                    String idFieldName = "BH Name";
                    HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
                    attributes.put(idFieldName,new ArrayList<String>());
                    for(Borehole bh : pts){
                        String idVal = bh.getName();
                        // One id is appended per borehole, in pts order, so the id column lines up
                        // with the points passed to the writer.
                        attributes.get(idFieldName).add(idVal);
                        for(String attName : attNames){
                            // attribute field names are cut to 10 characters
                            String trunAttName = attName;
                            // The truncated name is used only as the map key and column name. For
                            // example, "GROUND_LEVEL_OD" becomes "GROUND_LEV".
                            if(attName.length() > 10)
                                trunAttName = attName.substring(0,10);
                            if(!attributes.containsKey(trunAttName))
                                attributes.put(trunAttName,new ArrayList<String>());
                            // The value is looked up under the full attribute name, even though it
                            // is stored under the truncated key.
                            attributes.get(trunAttName).add(bh.getAuxiliaryAttributes().getAttributeValue(attName));
                        }
                    }
                    try {
                        ShapefileWriter.writePoints(new File(fileName), pts, attributes, idFieldName, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(exportShapefileItem);

        JMenuItem exportBHGOCADItem = new JMenuItem("Export Boreholes To GOCAD Well Format (*.wl)");
        exportBHGOCADItem.setToolTipText("Exports in GOCAD ASCII well format");
        exportBHGOCADItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("GOCAD Well File (*.wl)", "wl");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset To GOCAD Well File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                // The option panel is shown inside the save dialog. Its lith/strat choice is read
                // only after approval.
                ExportOptionChooser optChooser = new ExportOptionChooser(true);
                chooser.setAccessory(optChooser);

                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION){
                    String fileName = chooser.getSelectedFile().getPath();
                    if(!fileName.toLowerCase().endsWith(".wl"))
                        fileName += ".wl";

                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                    try {
                        GOCADExporter.boreholesToWellFile(fileName,bds.getBoreholes(), optChooser.getLithStratChoice());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(exportBHGOCADItem);

        JMenuItem exportTopBaseItem = new JMenuItem("Export Layer(s) [Base Or Top]");
        exportTopBaseItem.setToolTipText("Export the top or base of a set of stratigraphic layers as a data file");
        exportTopBaseItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                String field = null;
                Object[] options = { "Stratigraphy", "Lithology"};
                int answer = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(),
                        "Which geology field would you like to sample for the export?",
                        "Choose Field",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                // showOptionDialog returns the index of the chosen button: 0 for "Stratigraphy"
                // and 1 for "Lithology". Any other result, such as closing the dialog, leaves
                // field null.
                if(answer == 0)
                    field = "LITHOSTRAT";
                else if(answer == 1)
                    field = "LITHOLOGY";

                // dialog closed without a choice
                if (field == null) {
                    return;
                }

                List<String> allFieldValues = null;
                if(field.equalsIgnoreCase("LITHOSTRAT")){
                    allFieldValues = BoreholeUtilities.getUniqueLithostratValues(bds.getBoreholes());
                }else if(field.equalsIgnoreCase("LITHOLOGY")){
                    allFieldValues = BoreholeUtilities.getUniqueLithologyValues(bds.getBoreholes());
                }
                // If no boreholes carry values for the chosen field, there is nothing to select,
                // so the action ends without a message.
                if (allFieldValues == null || allFieldValues.size() == 0) {
                    return;
                }
                // Sorts the returned list in place so the layer names appear alphabetically in the
                // filter dialog.
                Collections.sort(allFieldValues);

                CascadingListFilterDialog filter = new CascadingListFilterDialog(allFieldValues, "Select Layer(s)", false);

                // If the filter is not applied, nothing is exported and no folder is asked for.
                if (!filter.isApplied()) {
                    return;
                }

                List<String> vals = filter.getCascadingPreferences();

                // An applied filter with an empty selection also ends the action before the folder
                // chooser opens.
                if (vals == null || vals.size() == 0) {
                    return;
                }

                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle("Export Strat Layers From Boreholes (Choose A Folder)");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                // Unchecked is the default, which exports bases. Checking it exports tops instead.
                JCheckBox topCheck = new JCheckBox("Export TOP?", false);
                topCheck.setToolTipText("Check to export tops, or leave un-checked to export bases");

                JCheckBox tdCheck = new JCheckBox("Include TD values?", false);
                tdCheck.setToolTipText("Check to include total borehole depth values as a base (these may not be true bases)");

                // The two check boxes sit side by side with the chooser. Their states are read
                // only after the save dialog is approved.
                JPanel checkPanel = new JPanel(new GridLayout(2,1));
                checkPanel.add(topCheck);
                checkPanel.add(tdCheck);

                chooser.setAccessory(checkPanel);

                int returnVal = chooser.showSaveDialog(null);

                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String folder = chooser.getSelectedFile().getPath();
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    try {
                        // The target is a folder, not a file name, so no extension is appended
                        // here, unlike the single-file exports.
                        FlatFileExport.exportLayerFromBoreholes(folder, bds.getBoreholes(), field, vals, topCheck.isSelected(), tdCheck.isSelected());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(exportTopBaseItem);
        
        // The GSI3D item is created earlier but added here, so it appears after the layer export
        // in the menu.
        exportMenu.add(exportGSI3DItem);

        JMenuItem donateAGSItem = new JMenuItem("Donate Borehole Data to British Geological Survey");
        donateAGSItem.setToolTipText("Upload this borehole data as AGS");
            donateAGSItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new AGSForm(bds);
                }
            });

        JMenuItem densityExport = new JMenuItem("Density Export");
        densityExport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DensityProfileCustomExportFilter.doExport(bds);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        // The density item is always built, but it is added to the menu only for internal users.
        if(SessionWorkspace.isInternalUser())
            exportMenu.add(densityExport);


        // The coastal submenu is built from the same dataset and is always the last entry in the
        // export menu.
        exportMenu.add(buildCoastalMEMenu(bds));

        return bhiMenu;
    }


    /**
     * Builds the menu item that imports a CSV through the field mapping dialog into the given
     * dataset. A cancelled dialog or a null processed table adds nothing.
     */
    private JMenuItem buildTableImportItem(final BoreholeDataset bds) {
        JMenuItem importTableData = new JMenuItem("Tabular Data (*.csv)");
        importTableData.setToolTipText("Import any data (assays, tests, samples, etc.) as interval or points from a tabular data file");
        importTableData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // A cancelled chooser gives null, and then nothing is imported.
                String filePath = chooseCSV("Tabular Data");

                if (filePath != null) {
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(filePath, null);
                    fmd.setVisible(true);

                    if (!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable(); // this processes the contents of the dialog

                        if (t != null) {
                            // The table is registered with the dataset's table manager before its
                            // tree node is added.
                            bds.getTableManager().addTable(t, true);
                            addToTree(t, bds);
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), t.getName() + " was loaded to the dataset.", "Table Imported", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        });

        return importTableData;
    }

    /**
     * Gets the path of a file to import.
     */
    private String chooseCSV(String label) {
        return chooseCSV(label, null);
    }

    /**
     * Shows a CSV-only open dialog that starts in the session's current directory. It returns the
     * chosen path, or null when the user cancels.
     */
    private String chooseCSV(String label, JComponent accessory) {
        JFileChooser chooser = new JFileChooser();
        if (accessory != null) {
            chooser.setAccessory(accessory);
        }
        chooser.setDialogTitle("Import CSV: " + label);

        FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV Table (*.csv)", "csv");
        chooser.setFileFilter(filter);

        // set CWD
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());

        // The remembered directory is only updated when a file is approved. Cancelling leaves the
        // previous directory in place.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getPath();

            if (filePath != null) {
                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                return filePath;
            }
        }
        return null;
    } // END CSV FIELD CHOOSER

    /**
     * Rebuilds the location folders under the node of the given
     * BoreholeDataset, so that Borehole Collars that have been altered (by a
     * Tabular Data import, for instance) are placed in the correct folders.
     */
    private void expandFolder(BoreholeDataset bds) {

        Enumeration<TreeNode> en = boreholesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // The match is by object identity, not equals. Every node holding this exact dataset
            // instance has its folders rebuilt from scratch, and the tree is refreshed once per
            // match.
            if (node.getUserObject() == bds) {
                node.removeAllChildren();
                buildLocationFolderInTree(bds, node);
                refresh();
            }
        }
    }

    /**
     * Builds the CoastalME submenu. Layers must be created before rasters can be exported, because
     * export reads the COASTAL_ME_LAYER values back from the boreholes.
     */
    private JMenuItem buildCoastalMEMenu(final BoreholeDataset bds) {
        JMenu menu = new JMenu("CoastalME");
        menu.setToolTipText("Coastal Modelling Environment");
        JMenuItem createCMELayerItem = new JMenuItem("Create CoastalME Layer");
        createCMELayerItem.setToolTipText("Group chosen borehole layers into a CoastalME layer");
        createCMELayerItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String layerID = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Layer ID", "Create CoastalME Layer", JOptionPane.QUESTION_MESSAGE);

                // A cancelled prompt returns null, and a blank or whitespace-only ID is ignored,
                // so no marker attributes change.
                if (layerID != null && layerID.trim().length() >= 1) {
                    Set<String> availableAttributesSet = BoreholeUtilities.getAvailableMarkerAttributes(bds.getBoreholes());
                    // The set is copied into an array because the JOptionPane selection dialog
                    // takes its choices as an array. The list order follows the set's iteration
                    // order.
                    String[] availableAttributes = new String[availableAttributesSet.size()];
                    int i = 0;
                    for (String s : availableAttributesSet) {
                        availableAttributes[i] = s;
                        i++;
                    }

                    String selectedFieldName = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Select Attribute", "Attribute to group on", JOptionPane.QUESTION_MESSAGE, null, availableAttributes, "");

                    List<String> allValues = BoreholeUtilities.getUniqueValuesByAttribute(selectedFieldName, bds.getBoreholes());
                    CascadingListFilterDialog d = new CascadingListFilterDialog(allValues, "Select Geological Layers To Group Together", true);
                    if (d.isApplied()) {
                        List<String> selection = d.getCascadingPreferences();
                        for (String s : selection) {
                            // Each chosen value is applied separately. A marker gets
                            // COASTAL_ME_LAYER set to the layer ID when its selected attribute
                            // EQUALS that value.
                            BoreholeUtilities.populateMarkerAttributesConditionally(bds.getBoreholes(), "COASTAL_ME_LAYER", layerID, selectedFieldName, s, "EQUALS");
                        }
                    }
                }
            }
        });
        menu.add(createCMELayerItem);

        JMenuItem popAttrItem = new JMenuItem("Set Sediment Layer");
        popAttrItem.setToolTipText("As percentages, e.g. COARSE = 25 WHERE LITHOLOGY = GRAVELLY SAND");
        popAttrItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new ConditionalBoreholeAttributeDialog(bds.getBoreholes());
                SessionWorkspace.refreshTreePane();
            }
        });
        menu.add(popAttrItem);

        JMenuItem exportItem = new JMenuItem("Export Rasters");
        exportItem.setToolTipText("Export thickness rasters for modelling");
        exportItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                List<String> coastalMELayers = BoreholeUtilities.getUniqueValuesByAttribute("COASTAL_ME_LAYER", bds.getBoreholes());
                // Export needs at least one layer made with Create CoastalME Layer. A null or
                // empty list stops here with an error.
                if (coastalMELayers == null || coastalMELayers.isEmpty()) {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There are no CoastalME layers defined for this dataset.", "No Layers", JOptionPane.ERROR_MESSAGE);
                } else {
                    // sediment layer attributes
                    Collection<String> availableFields = BoreholeUtilities.getAvailableMarkerAttributes(bds.getBoreholes());
                    CascadingListFilterDialog d = new CascadingListFilterDialog(availableFields, "Select Sediment Values To Export", true);
                    if (d.isApplied()) {
                        List<String> sedimentFields = d.getCascadingPreferences();

                        // datum
                        String datumStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Datum", "Enter datum elevation (m)", JOptionPane.QUESTION_MESSAGE);
                        // A blank or cancelled datum entry leaves NaN and is passed on to the
                        // exporter as is. Non-numeric text ends the action before any file is
                        // chosen.
                        double datumVal = java.lang.Double.NaN;
                        if (datumStr != null && datumStr.trim().length() > 0) {
                            try {
                                datumVal = Double.parseDouble(datumStr);
                            } catch (Exception ee) {
                                System.err.println("Datum must be a number");
                                return;
                            }
                        }

                        // file loc
                        JFileChooser exportLoc = new JFileChooser(SessionWorkspace.getCurrentDirectory());
                        exportLoc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        exportLoc.setDialogTitle("Export To");
                        // Cancelling the directory chooser ends the action without exporting.
                        if (exportLoc.showSaveDialog(exportItem) != JFileChooser.APPROVE_OPTION) {
                            return;
                        }

                        try {
                            // A separator is appended so the exporter receives a directory path
                            // ending in a separator.
                            CoastalMEExporter.doExport(bds, datumVal, coastalMELayers, sedimentFields, exportLoc.getSelectedFile().getAbsolutePath() + File.separator);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "CoastalME export complete.", "Export Complete", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        });
        menu.add(exportItem);

        return menu;
    }

    /**
     * Shows the popup for a single borehole log with delete and labelling tools, plus rockhead
     * tools when the session allows them.
     */
    private void showBoreholeLogMenu(Component invoker, int x, int y, final BoreholeLog bLog, final Borehole bh) {

        JPopupMenu menu = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Delete Log?", "Delete Log?", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    // The tree node is removed first, while the log is still attached to the
                    // borehole, and only then is the log detached.
                    removeFromTree(bLog);
                    bh.removeLog(bLog);
                }
            }
        });
        menu.add(deleteItem);

        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

        JMenuItem addLabelItem = new JMenuItem("Set Label");
        addLabelItem.setToolTipText("Manually set a label value for this object");
        addLabelItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Label", "Label value", JOptionPane.QUESTION_MESSAGE);
                if (s != null && s.trim().length() > 0) {
                    bLog.setLabel(s);
                    SessionWorkspace.refreshTreePane();
                }
            }
        });
        toolsMenu.add(addLabelItem);

        JMenuItem addAttrItem = new JMenuItem("Set Attribute");
        addAttrItem.setToolTipText("Manually enter a new attribute for this object");
        addAttrItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new AttributeDialog(bLog);
                SessionWorkspace.refreshTreePane();
            }
        });
        toolsMenu.add(addAttrItem);

        menu.add(toolsMenu);

        // The rockhead tools are only added for internal users who are working on rockhead.
        if (SessionWorkspace.isInternalUser() && SessionWorkspace.isWorkingOnRockhead()) {
            JMenu rockheadMenu = buildRockheadMenu(bLog, bh);
            menu.addSeparator();
            menu.add(rockheadMenu);
        }
        menu.show(invoker, x, y);
    }

    /**
     * Builds the rockhead submenu for a log. Items to show, create and commit alteration records
     * are only added for interval-based logs.
     */
    private JMenu buildRockheadMenu(final BoreholeLog bLog, final Borehole bh) {
        JMenu rockheadMenu = new JMenu("Rockhead tools");

        // Logs that are not interval based get an empty Rockhead tools menu.
        if (bLog instanceof IntervalBasedBoreholeLog) {
            final IntervalBasedBoreholeLog theLog = (IntervalBasedBoreholeLog) bLog;

            final String key = bh.getIdentifier() + "-" + theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + "-" + theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
            // The session looks records up by borehole identifier, INTERPRETER value and
            // CONTENT_CODE value joined with hyphens, so borehole BH1 with interpreter AB and
            // content code XY gives the key BH1-AB-XY.
            final RockheadBoreholeAlterationRecord altRec = RockheadSession.getRockheadAlterationRecordByInterpretation(key);

            if (altRec != null) {
                System.out.println("Retrieved alteration record from session");
            } else {
                System.out.println("No alteration record listed for this log");
            }

            // Show the rockhead alteration record
            JMenuItem showRHAlterationItem = new JMenuItem("Show latest rockhead alteration record");
            showRHAlterationItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.out.println("Retrieved alteration record from session");
                    if (altRec != null) {
                        new DisplayAlterationDialog(altRec);
                    }
                }
            });
            showRHAlterationItem.setEnabled(altRec != null);
            if (altRec == null) {
                showRHAlterationItem.setToolTipText("No record available");
            }
            rockheadMenu.add(showRHAlterationItem);

            // Create a new alteration record
            JMenuItem rejectInterpretation = new JMenuItem("Create new rockhead alteration record");
            rejectInterpretation.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (bLog instanceof IntervalBasedBoreholeLog) {
                        IntervalBasedBoreholeLog theLog = (IntervalBasedBoreholeLog) bLog;

                        String[] validRockheadCodes = RockheadSession.getValidRockheadCodes();
                        System.out.println("Checking log for rockhead -checking codes:");
                        for (String s : validRockheadCodes) {
                            System.out.println("   > " + s);
                        }

                        BoreholeInterval rhInterval = RockheadFilters.detectRockhead(validRockheadCodes, theLog);
                        if (rhInterval == null) {
                            return;
                        }
                        double rhValue = rhInterval.getBase();
                        String linkId = Long.toString(rhInterval.getGeoObjectIdentifier().getUid());

                        String rhCode = "TD";
                        // When the detected interval has no base surface attribute, the code falls
                        // back to TD.
                        if (rhInterval.getBaseSurfaceAttribute() != null) {
                            rhCode = rhInterval.getBaseSurfaceAttribute().getValue();
                        }

                        // The database login name is recorded as the rockhead modeller.
                        String modellerName = DatabaseHandler.getDatabaseUsername();

                        // create an alteration dialog to assist with completing the form
                        RockheadAlterationDialog rad = new RockheadAlterationDialog(theLog, bh, rhValue, rhCode, linkId, modellerName);

                        rad.setVisible(true);
                        if (rad.alterationConfirmed()) {
                            System.out.println("Will attempt to write new borehole alteration");

                            // RHMOD data
                            double newDepthToRH = rad.getNewRHDepth();
                            // A negative depth from the dialog is taken to mean no new depth was
                            // given, so the detected rockhead depth is kept.
                            if (newDepthToRH < 0) {
                                newDepthToRH = rhValue;
                            }
                            String newRHType = rad.getNewRHType();

                            // Identifiers
                            IdentityAttribute interpreter = theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER");
                            IdentityAttribute contentCode = theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE");
                            String interpreterStr = interpreter.getValue();
                            String contentCodeStr = contentCode.getValue();

                            RockheadBoreholeAlterationRecord record = new RockheadBoreholeAlterationRecord();

                            // from log
                            record.setBgsId(bh.getGeoObjectIdentifier().getUid());
                            record.setDepthToRockhead(rhValue);
                            // Concatenating with an empty string turns a null code into the text
                            // NULL instead of throwing in toUpperCase.
                            record.setRockheadType((rhCode + "").toUpperCase());
                            record.setInterpreter(interpreterStr);
                            record.setContentCode(contentCodeStr);
                            // linkId was produced by Long.toString, so it parses back to the same
                            // uid. -1 is only the fallback value.
                            record.setLinkId(TypeValidator.toLong(linkId, -1L));

                            // new changes
                            record.setNewDepthToRockhead(newDepthToRH);
                            record.setNewRockheadType(newRHType);
                            record.setRockheadModeller(modellerName);
                            record.setAltReason(rad.getReason());
                            // The timestamp is milliseconds since the epoch, taken when the record
                            // is created, not when it is committed.
                            record.setDateTime(System.currentTimeMillis());

                            // Marking the record modified is what enables the commit item the next
                            // time this menu is built. It is only cleared after a successful
                            // database write, so a declined or failed commit leaves it committable
                            // later.
                            record.setModified(true);

                            record.runIsUpToDateCheck(theLog);

                            // The record goes into the session before any database work. It
                            // therefore survives a cancelled table-name prompt, a declined commit
                            // or a failed write.
                            RockheadSession.addAlterationsRecord(record.getKeyString(), record);

                            if (rad.commitConfirmed()) {
                                // establish alterations table name
                                if (RockheadAlterationRecordReader.getAlterationsTableName() == null) {
                                    String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Please enter the name of the alterations table.\nUsually BGS.SUP_THICKNESS_ALTN", "Alterations Table Name", JOptionPane.QUESTION_MESSAGE);
                                    if (name != null) {
                                        RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
                                    } else {
                                        // this row was not added
                                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.", "Table Name Not Set", JOptionPane.WARNING_MESSAGE);
                                        // Returning here skips the database write and the repaint,
                                        // but the record is already in the session and still
                                        // marked modified.
                                        return;
                                    }
                                }

                                try {
                                    RockheadAlterationRecordReader.writeAlterationToDatabase(record);
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The alteration record was committed to the database.", "Alteration Committed", JOptionPane.INFORMATION_MESSAGE);
                                    // Cleared only when the write did not throw, so the session
                                    // copy stays flagged for a later commit on failure.
                                    record.setModified(false);
                                } catch (Exception e1) {
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "2) There was a problem connecting to the database.\nCheck table name and permissions.", "Database problem", JOptionPane.INFORMATION_MESSAGE);
                                }
                            } else {
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The alteration record was created in the session\nbut has not been committed to the database.", "Alteration Created In Session", JOptionPane.INFORMATION_MESSAGE);
                            }

                            DataTreePanel.this.validate();
                            DataTreePanel.this.repaint();
                        }
                    }

                }
            });
            rockheadMenu.add(rejectInterpretation);

            // Commit this record to the database
            final JMenuItem commitAlterationItem = new JMenuItem("Commit alteration to database");
            commitAlterationItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (bLog instanceof IntervalBasedBoreholeLog) {
                        System.out.println("Retrieved alteration record from session");
                        if (altRec != null && altRec.isModified()) {
                            int theSelection = JOptionPane.showConfirmDialog(commitAlterationItem, "Are you sure you wish to commit the record to the database at this time?", "Really Commit?", JOptionPane.YES_NO_OPTION);
                            if (theSelection == JOptionPane.YES_OPTION) {

                                if (RockheadAlterationRecordReader.getAlterationsTableName() == null) {
                                    String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Please enter the name of the alterations table.\nUsually BGS.SUP_THICKNESS_ALTN", "Alterations Table Name", JOptionPane.QUESTION_MESSAGE);
                                    if (name != null) {
                                        RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
                                    } else {
                                        // this row was not added
                                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.", "Table Name Not Set", JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                }

                                try {
                                    RockheadAlterationRecordReader.writeAlterationToDatabase(altRec);
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The alteration record was committed to the database.", "Alteration Committed", JOptionPane.INFORMATION_MESSAGE);
                                } catch (Exception e1) {
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "3) There was a problem connecting to the database.\nCheck table name and permissions.", "Database problem", JOptionPane.INFORMATION_MESSAGE);
                                }

                                DataTreePanel.this.validate();
                                DataTreePanel.this.repaint();
                            }
                        }
                    }
                }
            });
            // Commit is only offered for a record that exists and still carries the modified flag.
            // The tooltips below explain which of the two conditions failed.
            commitAlterationItem.setEnabled(altRec != null && altRec.isModified());
            commitAlterationItem.setToolTipText("Commit this record to the alterations database");
            if (altRec == null) {
                commitAlterationItem.setToolTipText("No record available");
            } else {
                if (!altRec.isModified()) {
                    commitAlterationItem.setToolTipText("Record is not a new record");
                }
            }
            rockheadMenu.add(commitAlterationItem);
        }

        return rockheadMenu;
    }

    
    /* Creates and returns a JMenu containing a series of actions intended to work on
    the specified BoreholeDataset instance.
    */
    private JMenu buildBHFiltersMenu(final BoreholeDataset bds){
        // Menu contents depend on several independent checks. Sort and Search are always present.
        // Non-internal users get only those two because of the early return below. Internal users
        // also get the log filters, plus Selections in legacy mode. The internal version adds the
        // selection, cascading, attribute and rockhead items. The geotech submenu is attached only
        // in the professional version, and the strat code list only when isBuild() is false.
        JMenu filtersMenu = new JMenu("Filter Dataset");
        filtersMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("filter.gif")));
        /* top-level menu */
        JMenuItem sortIDItem = new JMenuItem("Sort By ID");
        /* sort by ID's */
        sortIDItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
            	bds.sortByID();
            	// Sorting and searching only reorder this dataset, so just this panel is reloaded
            	// and repainted. The filter items call SessionWorkspace.updateTree() instead,
            	// after removing boreholes.
            	loadObjects();
            	refresh();
            }
        });
        filtersMenu.add(sortIDItem);
        /* search dataset */
        JMenuItem searchIDItem = new JMenuItem("Search By ID");
        searchIDItem.setToolTipText("Brings the matching borehole to the top of the list");
        searchIDItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
            	String val = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
            			"Enter ID","Search",JOptionPane.QUESTION_MESSAGE);
            	// Null (Cancel) and blank or whitespace-only input are ignored. The untrimmed text
            	// is what gets passed to placeObjectAtTopOfList.
            	if(val!=null && val.trim().length()>0){
            		// Search reorders rather than filters: the match is moved to the head of the
            		// list and nothing is removed.
            		bds.placeObjectAtTopOfList(val);
                	loadObjects();
                	refresh();
            	}
            }
        });
        filtersMenu.add(searchIDItem);
        // disable remaining options for public mode
        if(!SessionWorkspace.isInternalUser()) return filtersMenu;
        /* geotechnical info filters */
        JMenu gtechFiltersMenu = new JMenu("Filter Dataset by Geotechnical measurement(s)");
        gtechFiltersMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("filter.gif")));
        gtechFiltersMenu.setEnabled(true);
        /* selection-based filter */
        JMenu selectionsMenu = new JMenu("Selections");
        /* Remove non-selected (not highlighted) items */
        JMenuItem nonSelectedFilterItem = new JMenuItem("Remove Non-Selected Boreholes");
        nonSelectedFilterItem.setToolTipText("Keep boreholes that are selected");
        nonSelectedFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                // The boolean is the only difference between this item and the next one. Per the
                // menu labels, true removes the non-selected boreholes and false removes the
                // selected ones.
                BoreholeFilters.filterBySelection(bds, true);
                SessionWorkspace.updateTree();
            }
        });
        selectionsMenu.add(nonSelectedFilterItem);
        /* Remove selected items */
        JMenuItem selectedFilterItem = new JMenuItem("Remove Selected Boreholes");
        selectedFilterItem.setToolTipText("Keep boreholes that are not selected");
        selectedFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                BoreholeFilters.filterBySelection(bds, false);
                SessionWorkspace.updateTree();
            }
        });
        selectionsMenu.add(selectedFilterItem);
        // The Selections submenu and its two items are always built, but are shown only in legacy
        // mode.
        if(SessionWorkspace.isLegacyMode()){
            filtersMenu.add(selectionsMenu);
        }
        /* Boreholes WITHOUT logs filter */
        JMenuItem boreholesWithoutLogsFilterItem = new JMenuItem("Remove Boreholes Without Logs");
        boreholesWithoutLogsFilterItem.setToolTipText("Removes borehole records that have no downhole log data attached");
        boreholesWithoutLogsFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                // Same pattern as the selection filters. true removes boreholes without downhole
                // logs, and false (the next item) removes those with logs.
                BoreholeFilters.filterByDownholeData(bds, true);
                SessionWorkspace.updateTree();
            }
        });
        filtersMenu.add(boreholesWithoutLogsFilterItem);
        /* Boreholes WITH logs filter */
        JMenuItem boreholesWithLogsFilterItem = new JMenuItem("Remove Boreholes With Logs");
        boreholesWithLogsFilterItem.setToolTipText("Removes borehole records that have downhole log data attached");
        boreholesWithLogsFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                BoreholeFilters.filterByDownholeData(bds, false);
                SessionWorkspace.updateTree();
            }
        });
        filtersMenu.add(boreholesWithLogsFilterItem);
        /* internal features */
        if(LicenseManager.isInternalVersion()){
        	/* NOT FOR THE PUBLIC */
            /* Select boreholes with WATERSTRIKE values */
        	JMenuItem selectWaterItem = new JMenuItem("Select Boreholes With Waterstrike Values");
            selectWaterItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // Selection here is by presence of the WATERSTRIKE attribute, not its value.
                    // The dataset itself is not filtered.
                    List<Borehole> selection = ObjectSelectorUtils.selectBoreholesByAttributeAvailability("WATERSTRIKE", bds.getBoreholes());
                    // A null or empty result leaves the current workspace selection unchanged.
                    if(selection!=null && selection.size() > 0){
                        SessionWorkspace.addToSelection(selection);
                    }
                }
            });
            // Built for every internal-version session, but added to the menu only under this user
            // check.
            if(SessionWorkspace.isInternalUser()){
                filtersMenu.add(selectWaterItem);
            }
            /* Select boreholes YOUNGER than a given year */
            JMenuItem selectYoungerItem = new JMenuItem("Select Boreholes Younger Than (YEAR)");
            selectYoungerItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                	String input = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Year e.g. 1977","Year", JOptionPane.QUESTION_MESSAGE);
                    if(input==null) return;
                    // Cancel returns null and stops here. Anything else is trimmed and must parse
                    // as a whole number, e.g. " 1977 " gives 1977. Integer.parseInt throws
                    // NumberFormatException for text such as "1977a".
                    List<Borehole> selection = ObjectSelectorUtils.selectBoreholesYoungerThan(Integer.parseInt(input.trim()), bds.getBoreholes());
                    if(selection!=null && selection.size()>0){
	                    SessionWorkspace.addToSelection(selection);
                    }
                }
            });
            filtersMenu.add(selectYoungerItem);
            
            /* Select by base bed code */
            JMenuItem baseBedFilter = new JMenuItem("Select Boreholes By Base Bed Code");
            baseBedFilter.addActionListener(new ActionListener(){
            	@Override public void actionPerformed(ActionEvent e){
            		List<String> codes = new ArrayList<String>();
            		List<String> selectedCodes = new ArrayList<String>();
            		Dictionary baseBedDic = SessionWorkspace.getDictionaryManager().getDictionary("BASE_BED");
            		// Without a BASE_BED dictionary the action ends with no message.
            		if(baseBedDic==null) return; // no dictionary loaded
            		for(DictionaryEntry de : baseBedDic.getEntriesAsList()){
            			codes.add(de.getName());
            		}
            		// The dialog's result is read straight after construction. Nothing is selected
            		// unless the dialog reports it was applied and returned at least one code.
            		CascadingListFilterDialog codesfilter = new CascadingListFilterDialog(codes,"Choose Base Bed Code(s)", false);
            		if(codesfilter.isApplied() && codesfilter.getCascadingPreferences().size() > 0) {
                        for(String codeStr : codesfilter.getCascadingPreferences()) {
                            selectedCodes.add(codeStr);
                        }
                    }
            		// An empty code list would select nothing, so the selector is not called at
            		// all.
            		if(selectedCodes.size()>0){
	                    List<Borehole> selection = ObjectSelectorUtils.selectBoreholesByBaseBedCode(selectedCodes, bds.getBoreholes());
	                    if(selection != null && selection.size() > 0) {
	                        SessionWorkspace.addToSelection(selection);
	                    }
            		}
            	}
            });
            filtersMenu.add(baseBedFilter);
            /* CASCADING INTERPRETER Filter */
             JMenuItem cascadingInterpreterFilterItem = new JMenuItem("Cascading Interpreter Filter");
             cascadingInterpreterFilterItem.addActionListener(new ActionListener(){
                  @Override
                  public void actionPerformed(final ActionEvent e){
                       BoreholeFilters.filterByCascadingInterpreter(bds);
                       SessionWorkspace.updateTree();
                  }
             });
             filtersMenu.add(cascadingInterpreterFilterItem);
             
             /* CASCADING PROJECT CODE Filter */
            JMenuItem cascadingProjectFilterItem = new JMenuItem("Cascading Project Code Filter");
            cascadingProjectFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterByCascadingProject(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(cascadingProjectFilterItem);
            
            /* CASCADING INTERPRETER + PROJECT CODE Filter*/
            JMenuItem cascadingInterpreterAndProjectFilterItem = new JMenuItem("Cascading Interpreter + Project Code Filter");
            cascadingInterpreterAndProjectFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterByCascadingInterpreterAndProject(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(cascadingInterpreterAndProjectFilterItem);
            /* DRILLED DEPTH FILTER */
            JMenuItem drilledDepthFilterItem = new JMenuItem("Drilled Depth");
            drilledDepthFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterBySpecifiedDrilledDepth(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(drilledDepthFilterItem);
            /* LITHOLOGY FILTER */
            JMenuItem lithologyFilterItem = new JMenuItem("Lithology");
            lithologyFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterBySpecifiedLithology(bds,GeologicalLogFieldNames.LITHOLOGY);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(lithologyFilterItem);
            /* LITHOSTRATIGRAPHY FILTER */
            JMenuItem lithostratFilterItem = new JMenuItem("Lithostratigraphy");
            lithostratFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterBySpecifiedLithostratigraphy(bds,GeologicalLogFieldNames.LITHOSTRAT);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(lithostratFilterItem);
            /* CONFIDENTIALITY FILTER */
            JMenuItem confidentialityFilterItem = new JMenuItem("Confidentiality");
            confidentialityFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterByConfidentiality(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(confidentialityFilterItem);
            
            /** ROCKHEAD FILTER ITEMS **/
            
            /** Attaches coverage info 
            *   NB not accessible to the public */
           JMenuItem driftCoverageAttachItem = new JMenuItem("Attach superficial (drift) coverage information");
           driftCoverageAttachItem.setToolTipText("Attaches a flag to show whether a borehole is in a superficial or bedrock coverage area");
           driftCoverageAttachItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    final JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "Coverage grid file (*.obgrid)", "obgrid");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Select drift grid coverage data file");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showOpenDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        // Unlike the .dat and .txt choosers, no extension is appended here. The
                        // selected path is passed to attachDriftCoverage exactly as chosen.
                        String filePath = chooser.getSelectedFile().getPath();
                        // The chooser's directory becomes the session's current directory, so the
                        // next file dialog opens where this one ended.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // attach values from grid reference
                        RockheadFilters.attachDriftCoverage(bds,filePath);
                        // refresh features
                        SessionWorkspace.setWorkingOnRockhead();
                        SessionWorkspace.updateTree();
                    }else return;
                }
            });
           /** Filters based on drift coverage categories */
           JMenuItem driftCoverageFilterItem = new JMenuItem("Filter by attached superficial (drift) coverage information");
           driftCoverageFilterItem.addActionListener(new ActionListener(){
                @Override public void actionPerformed(final ActionEvent e){
                    RockheadFilters.filterByDriftCoverage(bds);
                    // refresh features
                    SessionWorkspace.setWorkingOnRockhead();
                    SessionWorkspace.updateTree();
                }
           });
           /** Attaches alterations from a database 
            *   NB not accessible to the public  */
           JMenuItem rockheadAlterationsAttachItem = new JMenuItem("Attach latest rockhead alteration records from database");
           rockheadAlterationsAttachItem.addActionListener(new ActionListener(){
               @Override public void actionPerformed(final ActionEvent e){
                    RockheadFilters.attachRockheadAlterations(bds);
                    // refresh features
                    SessionWorkspace.setWorkingOnRockhead();
                    SessionWorkspace.updateTree();
               }
           });
           /** Attaches alterations from a file */
           JMenuItem rockheadAlterationsAttachFileItem = new JMenuItem("Attach rockhead alteration records from a file");
           rockheadAlterationsAttachFileItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    final JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "Alterations file (*.dat)", "dat");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Select alterations data file");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    // show dialog
                    int returnVal = chooser.showOpenDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        // The extension check ignores case, so "a.DAT" is kept as is and "a"
                        // becomes "a.dat".
                        if(!fileName.toLowerCase().endsWith(".dat")) fileName += ".dat";
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        RockheadFilters.attachRockheadAlterations(bds, new File(fileName));
                        SessionWorkspace.setWorkingOnRockhead();
                        SessionWorkspace.updateTree();
                    }else return;
                }
            });
           /** Shows the number of boreholes with duplicates */
           JMenuItem displayDuplicateCountItem = new JMenuItem("Count duplicates");
           displayDuplicateCountItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // The count is shown as plain text. A dataset without duplicates shows "0".
                    int count = RockheadFilters.getDuplicateCount(bds);
                    JOptionPane.showMessageDialog(null, ""+count, "Boreholes With Duplicates", JOptionPane.INFORMATION_MESSAGE);
                }
           });
           /** Toggles hiding of boreholes that do not have duplicates */
           JMenuItem displayDuplicateBoreholesItem = new JMenuItem("Hide/Show Boreholes Without Duplicates");
           displayDuplicateBoreholesItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // Hiding duplicates changes only what the tree shows, not the dataset. The
                    // panel is therefore reloaded and repainted instead of calling updateTree.
                    SessionWorkspace.setWorkingOnRockhead();
                    // This is a toggle: each click flips the current hide/show state.
                    RockheadSession.toggleHideDuplicatesInTree();
                    loadObjects();
                    refresh();
                }
           });
           /* use to hide unwanted out-of-date markers for logged rockhead - e.g. GX */
        	JMenuItem oodItem = new JMenuItem("Hide out-of-date markers by CONTENT_CODE");
        	oodItem.setToolTipText("Some CONTENT_CODE values may give rise to unwanted out-of-date flag - e.g. GX");
        	oodItem.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// This changes which out-of-date markers are displayed, based on CONTENT_CODE.
					RockheadFilters.applyOutOfDateOverrideFilterByContentCode(bds);
					SessionWorkspace.setWorkingOnRockhead();
	                SessionWorkspace.updateTree();
				}

        	});
           /** Commits any outstanding rockhead alteration records to the database, if session is in progress */
           JMenuItem commitAlterationsItem = new JMenuItem("Commit new alterations to database");
           commitAlterationsItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // check session - only write if alterations present
                    if(!RockheadSession.hasRecords()) return;
                    // confirmation dialog
                    int theSelection = JOptionPane.showConfirmDialog(commitAlterationsItem, "Are you sure you wish to commit these records to the database at this time?", "Really Commit?", JOptionPane.YES_NO_OPTION);
                    // Any answer other than Yes, including closing the dialog, leaves the database
                    // untouched.
                    if(theSelection==JOptionPane.YES_OPTION){
                        // do the commit
                        // ensure table name currently set
                        if(RockheadAlterationRecordReader.getAlterationsTableName()==null){
                            // get name from user
                            String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Please enter the name of the alterations table."
                                    + "\nUsually BGS.SUP_THICKNESS_ALTN", "Alterations Table Name", JOptionPane.QUESTION_MESSAGE);
                            // Only Cancel (null) aborts the commit. Any other text, including an
                            // empty string, is accepted as the table name.
                            if(name==null){
                                // required value not set at this time
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.", "Table Name Not Set", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // The name is stored upper-cased, so "alt_table" becomes "ALT_TABLE".
                            RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
                        }
                        // anything to add?
                        for(RockheadBoreholeAlterationRecord record : RockheadSession.getAllRecords()){
                            // Only records flagged as modified are written. Each write has its own
                            // try/catch, so an exception from one record is swallowed and the loop
                            // moves on to the next. The dialog is raised once for each record
                            // whose write threw, not once for the whole commit.
                            if(record.isModified()){
                                System.out.println("Will write record to database for "+record.getKeyString());
                                int failCount = 0;
                                // add to db
                                try {
                                    // write operation
                                    RockheadAlterationRecordReader.writeAlterationToDatabase(record);
                                } catch(Exception e1) {
                                    failCount ++;
                                }
                                // error dialog
                                if(failCount>0) {
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "4) There was a problem writing "+failCount+" alterations to the database.\nCheck table name and permissions.", "Database problem", JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        }
                    }else return; // action cancelled
                }
            });

           /** Filter by attached alterations (no action attached) */
           JMenuItem rockheadAlterationsItem = new JMenuItem("Filter by attached alterations");
           rockheadAlterationsItem.addActionListener(new ActionListener(){
               @Override
               public void actionPerformed(final ActionEvent e){
                   
            }});
           /* rockhead filtering session report (no action attached) */
           JMenuItem rockheadFilterReport = new JMenuItem("Rockhead filtering session report");
           rockheadFilterReport.addActionListener(new ActionListener(){
               @Override
               public void actionPerformed(final ActionEvent e){
                   
           }});
           /** Exports rockhead elevation data for boreholes in the active dataset */
           JMenuItem rockheadExportItem = new JMenuItem("Export Rockhead Elevation Data");
           rockheadExportItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    final JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "Data File (*.txt)", "txt");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Save Rockhead Data");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showSaveDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        // Same rule for exports: "out" is saved as "out.txt", while "out.TXT" is
                        // left unchanged.
                        if(!fileName.toLowerCase().endsWith(".txt")) fileName += ".txt";
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        RockheadFilters.exportRockhead(bds,fileName);
                    }else return;
                }
            });
           // filters only allowed in internal mode
           // create and add rockhead submenu
           JMenu rockheadMenu = new JMenu("Rockhead filtering");
           // The items are added in this order, which is the order they appear in the submenu.
           rockheadMenu.setEnabled(true);
           rockheadMenu.add(driftCoverageAttachItem);
           rockheadMenu.add(driftCoverageFilterItem);
           rockheadMenu.add(rockheadAlterationsAttachItem);
           rockheadMenu.add(rockheadAlterationsAttachFileItem);
           rockheadMenu.add(displayDuplicateBoreholesItem);
           rockheadMenu.add(displayDuplicateCountItem);
           rockheadMenu.add(oodItem);
           rockheadMenu.add(commitAlterationsItem);
           rockheadMenu.add(rockheadAlterationsItem);
           rockheadMenu.add(rockheadFilterReport);
           rockheadMenu.add(rockheadExportItem);
           // The rockhead submenu and all its items are built first and then attached under this
           // user check.
           if(SessionWorkspace.isInternalUser()){
        	   filtersMenu.add(rockheadMenu);
           }
           /* finally, add gtech filter list */
           if(LicenseManager.isProfessionalVersion()) filtersMenu.add(gtechFiltersMenu);
            JMenuItem geotechFilterItem = new JMenuItem("Geotech Measurement Type");
            geotechFilterItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    BoreholeFilters.filterByGtechMeasurementType(bds);
                	SessionWorkspace.updateTree();
                }
            });
           gtechFiltersMenu.add(geotechFilterItem);
        /* debug/dev only */    
        if(!SessionWorkspace.isBuild()){
            /* Display strat codes present in dataset */
            JMenuItem summarizeStratItem = new JMenuItem("Display List Of Strat Codes");
            summarizeStratItem.setToolTipText("Displays a list of unique stratigraphic codes within this dataset");
            summarizeStratItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                   // Values come from the boreholes currently in the dataset, so earlier filters
                   // reduce the list.
                   List<String> vals = BoreholeUtilities.getUniqueLithostratValues(bds.getBoreholes());
                   for(String val : vals){
                       System.out.println("> "+val);
                   }
                }
            });
            filtersMenu.add(summarizeStratItem);
        }
        }
        return filtersMenu;
    }

    /* Deploys a map window for a particular data object. */
    private void showMapWindow(Object uo, MapWindow mw){
        /* add the map window, then add that map window to the registry */
        addToMapWindow(uo, mw);
        SessionWorkspace.addMapWindow(mw);
    }


    //displays the selected geodata set into a newly created map window
    private void showSelectedMapWindow(Object uo, MapWindow mw) {
        addSelectedObjectsToMapWindow(uo, mw);

        //after the objects are added to the map, register the map window with the workspace
        SessionWorkspace.addMapWindow(mw);
    }

    /**
     * Adds the object behind a tree node to a map window. Nothing happens unless uo is non-null
     * and mw is a MapWindow. Every branch checks the window's context first, so an object already
     * shown is never added twice.
     */
    private void addToMapWindow(Object uo, JPanel mw) {

        if (uo == null || mw == null || !(mw instanceof MapWindow)) {
            return;
        }

        if (uo instanceof CrossSection) {
            CrossSection theChosenSection = (CrossSection) uo;
            if (!((MapWindow) mw).getContext().sectionExists(theChosenSection)) {
                ((MapWindow) mw).addCrossSection(theChosenSection);
            }

        } else if (uo instanceof CroplineGroup) {
            // Croplines marked deleted are skipped when a whole group is added. A single chosen
            // Cropline is added without that check.
            CroplineGroup theChosenCroplineGroup = (CroplineGroup) uo;
            for (Cropline cl : theChosenCroplineGroup.getCroplines()) {
                if (!cl.getGeoObjectModifications().isDeleted() && !((MapWindow) mw).getContext().croplineExists(cl)) {
                    ((MapWindow) mw).addCropline(cl);
                }
            }

        } else if (uo instanceof Cropline) {
            Cropline theChosenCropline = (Cropline) uo;
            if (!((MapWindow) mw).getContext().croplineExists(theChosenCropline)) {
                ((MapWindow) mw).addCropline(theChosenCropline);
            }

        } else if (uo.toString().equalsIgnoreCase("Fault Traces")) {
            for (MappedFault mf : SessionWorkspace.getMappedFaults()) {
                if (!((MapWindow) mw).getContext().mappedFaultExists(mf)) {
                    ((MapWindow) mw).addMappedFault(mf);
                }
            }

        } else if (uo.toString().equalsIgnoreCase("Croplines")) {
            for (CroplineGroup cg : SessionWorkspace.getCroplinesGroupedByRockCode()) {
                for (Cropline cl : cg.getCroplines()) {
                    if (!cl.getGeoObjectModifications().isDeleted() && !((MapWindow) mw).getContext().croplineExists(cl)) {
                        ((MapWindow) mw).addCropline(cl);
                    }
                }
            }

        } else if (uo.toString().equalsIgnoreCase("Cross-Sections")) {
            for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                if (!((MapWindow) mw).getContext().sectionExists(cs)) {
                    ((MapWindow) mw).addCrossSection(cs);
                }
            }

        } else if (uo.toString().equalsIgnoreCase("Images")) {
            // Only images of the georegistered type are added from the "Images" category. Their
            // isGeoRegistered flag is not consulted here.
            if (SessionWorkspace.getLoadedImages() != null) {
                for (GenericImage gi : SessionWorkspace.getLoadedImages()) {
                    if (gi instanceof GeoregisteredImage) {
                        GeoregisteredImage im = (GeoregisteredImage) gi;
                        ((MapWindow) mw).addImage(im);
                    }
                }
            }

        } else if (uo instanceof Borehole) {
            Borehole theChosenBorehole = (Borehole) uo;
            if (!((MapWindow) mw).getContext().boreholeExists(theChosenBorehole)) {
                ((MapWindow) mw).addBorehole(theChosenBorehole);
            }

        } else if (uo instanceof BoreholeDataset) {
            for (Borehole bh : ((BoreholeDataset) uo).getBoreholes()) {
                if (!((MapWindow) mw).getContext().boreholeExists(bh)) {
                    ((MapWindow) mw).addBorehole(bh);
                }
            }

        } else if (uo instanceof Regular3DGrid) {
            System.out.println("Does nothing");

        } else if (uo instanceof MappedFault) {
            MappedFault theChosenMappedFault = (MappedFault) uo;
            if (!((MapWindow) mw).getContext().mappedFaultExists(theChosenMappedFault)) {
                ((MapWindow) mw).addMappedFault(theChosenMappedFault);
            }

        } else if (uo instanceof WebMapServiceLayer) {
            WebMapServiceLayer wmsl = (WebMapServiceLayer) uo;
            // The layer is added only when the WMS manager knows its parent service.
            WebMapService wms = SessionWorkspace.getWmsManager().getParentService(wmsl);
            if (wms != null) {
                ((MapWindow) mw).addWMSLayer(wmsl);
            }

        } else if (uo instanceof GeoregisteredImage) {
            GeoregisteredImage im = (GeoregisteredImage) uo;
            // An unregistered image first needs a map extent from the user. A cancelled dialog
            // gives a null box, and then the image is not loaded.
            if (!im.isGeoRegistered()) {
                BoundingBox2D bbox = selectSpatialArea("Load Image", (GenericImage) uo);
                if (bbox != null) {
                    loadImage(mw, im, bbox);
                }
            } else {
                System.out.println("registered");
                ((MapWindow) mw).addImage(im);
            }
        } else if (uo instanceof PhysicalPropertyKeyedGrouping) {
            // Cancelling the colour chooser returns null, so the group falls back to black. The
            // colour is set before the group is added.
            Color tmpColour = JColorChooser.showDialog(navTree, "Select Colour", null);
            if (tmpColour == null) {
                tmpColour = Color.BLACK;
            }
            PhysicalPropertyKeyedGrouping group = (PhysicalPropertyKeyedGrouping) uo;
            group.setColour(tmpColour);
            ((MapWindow) mw).addPhysicalPropertyGroup(group);
        } else if (uo instanceof TriangleMesh) {
            TriangleMesh tMesh = (TriangleMesh) uo;

            if (!((MapWindow) mw).getContext().triangleMeshExists(tMesh)) {
                ((MapWindow) mw).addTriangleMesh(tMesh);
            }

        } else if (uo instanceof ShapeGroup && ((ShapeGroup) uo).getShapeGroupName().equalsIgnoreCase("default")) {
            for (GenericGeometry gs : ((ShapeGroup) uo).getGenericGeometry()) {
                ((MapWindow) mw).addMapShape((MapShape) gs);
            }
        } else if (uo instanceof MapShape) {
            ((MapWindow) mw).addMapShape((MapShape) uo);

        } else if (uo instanceof Phase) {
            Phase p = (Phase) uo;
            ((MapWindow) mw).addPhase(p);
            // The phase itself is added first, then every workspace shape that CSMManager assigns
            // to that phase. A null or empty list adds no shapes.
            if (p.hasModelComponents()) {
                List<MapShape> mapShapes = CSMManager.getShapesByPhase(p, SessionWorkspace.getShapes());
                if (mapShapes != null && !mapShapes.isEmpty()) {
                    for (MapShape ms : mapShapes) {
                        ((MapWindow) mw).addMapShape(ms);
                    }
                }
            }
        } else if (uo instanceof MapPoint) {
            ((MapWindow) mw).addMapPoint((MapPoint) uo);
        } else if (uo instanceof ShapeGroup) {
            ShapeGroup sg = (ShapeGroup) uo;
            ((MapWindow) mw).addShapeGroup(sg);
        } else if (uo instanceof SpatialCoverage) {
            boolean inclInMesh = false;

            if (!inclInMesh) {
                ((MapWindow) mw).addSpatialCoverage((SpatialCoverage) uo);
            }
        }

        ((MapWindow) mw).zoomFullExtentIfFirstTime();
        ((MapWindow) mw).getGraphicsPanel().refreshGraphics();
    }

    /**
     * Places the image between the box corners. Map Y grows upward, so top-left is (minX, maxY)
     * and bottom-right is (maxX, minY).
     */
    private void loadImage(JPanel mw, GeoregisteredImage im, BoundingBox2D bb) {
        Point2D.Double tl = new Point2D.Double(bb.getMinX(), bb.getMaxY());
        Point2D.Double br = new Point2D.Double(bb.getMaxX(), bb.getMinY());
        if (im.getCacheFileLocation().equals("")) {    //if image does not have a cache location, set the project path as location
            im.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
        }

        // The cache location is filled in before the position is calculated.
        im.calculateAdjustedPosition(tl, br);
        ((MapWindow) mw).addImage(im);
    }

    /**
     * Asks the user for the map extent of an unregistered image, either typed in or taken from the
     * current map view. Returns null on cancel, on empty input, or when no usable map view exists.
     */
    private BoundingBox2D selectSpatialArea(String dialogTitle, GenericImage gi) {
        Point2D.Double topLeft = null;
        Point2D.Double bottomRight = null;
        double ratio = 1;
        double imageW = 0.0;
        double imageH = 0.0;
        double w = 0.0;
        double h = 0.0;
        try {
            // The cache location is set before getBufferedImage is called, so a missing location
            // falls back to the project directory.
            if (gi.getCacheFileLocation().equals("")) {    //if image does not have a cache location, set the project path as location
                gi.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
            }
            imageW = gi.getBufferedImage().getWidth();
            imageH = gi.getBufferedImage().getHeight();
            // Example: an 800x600 image gives ratio 0.75.
            ratio = imageH / imageW;     //this ratio is multiplied by the other dimension to maintain ratio


        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Problem calculating image dimensions");
        }
        if (SessionWorkspace.getMainWindow().getMapTabs() != null && SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent() != null && SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent() instanceof MapWindow) {
            MapWindow mw = (MapWindow) (SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent());
            w = mw.getGraphicsPanel().getWidth();
            h = mw.getGraphicsPanel().getHeight();
            if (ratio < 1) {
                // Fits the image aspect into the panel. For a 1000x500 panel with ratio 0.75, h <=
                // w, so w becomes 500 / 0.75 ≈ 666.7, and the extent spans panel (0,0) to (666.7,
                // 500).
                if (h > w) {
                    h = w * ratio;
                } else {
                    w = h / ratio;
                }
            } else {
                if (h > w) {
                    h = w * ratio;
                } else {
                    w = h / ratio;
                }
            }
            // If no MapWindow tab is selected these corners stay null, and the interactive option
            // later shows a warning.
            topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, mw.getScope(), mw.getScaling());
            bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(w, h, mw.getScope(), mw.getScaling());
        }


        // We now have to ask if the user wants to manually click and drag on the screen to 
        //select the spatial extent, or whether the user wants to manually enter the spatial
        //extent


        Dimension d = new Dimension(60, 20);
        JTextField topLeftXText = new JTextField();
        topLeftXText.setPreferredSize(d);
        JTextField topLeftYText = new JTextField();
        topLeftYText.setPreferredSize(d);
        JTextField bottomRightXText = new JTextField();
        bottomRightXText.setPreferredSize(d);
        JTextField bottomRightYText = new JTextField();
        bottomRightYText.setPreferredSize(d);

        String[] buttons = {"Register the image by entering map coordinates", "Manually register the image in the map interactively", "Cancel"};
        // Button indexes: 0 is typed coordinates, 1 is the current map view, 2 is cancel.
        int action = JOptionPane.showOptionDialog(null, "This image is not geo-registered, what would you like to do? . If you choose the first option, you can still edit the registration afterwards.", "Geo-Register Image", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

        //Cancelled or dialog closed; return nothing
        if (action == 2 || action == JOptionPane.CLOSED_OPTION) {
            return null;
        }

        BoundingBox2D aBox = new BoundingBox2D();
        //Use the spatial extent that came from the current map view
        //Transfer spatial extent from graphics panel to the text boxes
        if (action == 1) {
            // A NaN X means the map scope could not be translated, so the user is sent back to
            // zoom first.
            if (topLeft == null || Double.isNaN(topLeft.x)) {
                JOptionPane.showMessageDialog(null, "Please zoom into the required area on the map before selecting this option", "Area Select", JOptionPane.WARNING_MESSAGE);
                return null;
            } else {
                // Keeps only the digits before the decimal point. For example, 412345.67 becomes
                // "412345".
                topLeftXText.setText(Double.toString(topLeft.getX()).substring(0, Double.toString(topLeft.getX()).indexOf(".")));
                bottomRightXText.setText(Double.toString(bottomRight.getX()).substring(0, Double.toString(bottomRight.getX()).indexOf(".")));
                topLeftYText.setText(Double.toString(topLeft.getY()).substring(0, Double.toString(topLeft.getY()).indexOf(".")));
                bottomRightYText.setText(Double.toString(bottomRight.getY()).substring(0, Double.toString(bottomRight.getY()).indexOf(".")));
            }

        } //Enter the spatial extent manually; reveal the text boxes
        else if (action == 0) {
            JPanel spatialExtentPanel = new JPanel(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = 2;
            c.insets = new Insets(3, 3, 3, 3);

            String labelText = "<HTML>Please enter co-ordinates for spatial extent required<BR><BR></HTML>";
            // REMAINDER ends the grid row, so each label sits beside its text field on its own
            // line.
            c.gridwidth = GridBagConstraints.REMAINDER;
            spatialExtentPanel.add(new JLabel(labelText), c);

            Dimension labelD = new Dimension(100, 20);
            JLabel topLeftXLabel = new JLabel("Top Left X:");
            topLeftXLabel.setPreferredSize(labelD);
            JLabel topLeftYLabel = new JLabel("Top Left Y:");
            topLeftYLabel.setPreferredSize(labelD);
            JLabel bottomRightXLabel = new JLabel("Bottom Right X:");
            bottomRightXLabel.setPreferredSize(labelD);
            JLabel bottomRightYLabel = new JLabel("Bottom Right Y:");
            bottomRightYLabel.setPreferredSize(labelD);

            c.gridwidth = 2;
            spatialExtentPanel.add(topLeftXLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            spatialExtentPanel.add(topLeftXText, c);
            c.gridwidth = 2;
            spatialExtentPanel.add(topLeftYLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            spatialExtentPanel.add(topLeftYText, c);

            c.gridwidth = 2;
            spatialExtentPanel.add(bottomRightXLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            spatialExtentPanel.add(bottomRightXText, c);
            c.gridwidth = 2;
            spatialExtentPanel.add(bottomRightYLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            spatialExtentPanel.add(bottomRightYText, c);

            c.gridwidth = 2;

            action = JOptionPane.showConfirmDialog(null, spatialExtentPanel, "Select Spatial Extent", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null);

            //return nothing if input textboxes are empty
            if (topLeftXText.getText().equals("")) {
                // Only an empty top-left X aborts. Any field holding non-numeric text makes
                // parseDouble throw NumberFormatException out of this method.
                return null;
            }
        }

        //Adjust bounding box co-ordinates
        //Take the first values
        double imageTLX = Double.parseDouble(topLeftXText.getText());
        double imageTLY = Double.parseDouble(topLeftYText.getText());
        double imageBRX = Double.parseDouble(bottomRightXText.getText());
        double imageBRY = Double.parseDouble(bottomRightYText.getText());
        //adjust
        double pixelBNGAdjX = ((imageBRX - imageTLX) / imageW) / 2;
        double pixelBNGAdjY = ((imageTLY - imageBRY) / imageH) / 2;
        imageTLX += pixelBNGAdjX;
        imageBRX += pixelBNGAdjX;
        imageTLY -= pixelBNGAdjY;
        imageBRY -= pixelBNGAdjY;

        //Produce the bounding box
        aBox.setMinX(imageTLX);
        aBox.setMaxX(imageBRX);
        aBox.setMinY(imageBRY);
        aBox.setMaxY(imageTLY);
        System.out.println(aBox.toString());
        return aBox;
    }

    /**
     * Adds only the selected objects that belong to the chosen tree category. "Workspace" and
     * "Geological Objects" match every type; "Geological Objects" is compared case-sensitively.
     */
    private void addSelectedObjectsToMapWindow(Object uo, JPanel mw) {
        if (mw == null || !(mw instanceof MapWindow)) {
            return;
        }

        for (GeologicalObject go : SessionWorkspace.getSelectedObjects()) {
            //we need to check if the object is part of the geodata category selected in the navigation tree
            if (go instanceof CrossSection && (uo.toString().equalsIgnoreCase("Cross-Sections") || uo.toString().equalsIgnoreCase("Workspace") || uo.toString().equals("Geological Objects"))) {
                CrossSection cs = (CrossSection) go;
                // Sections, croplines and faults are skipped when deleted either in the session or
                // in the datastore. Boreholes have no such check.
                if (!cs.getGeoObjectModifications().isDeleted() && !cs.isDeletedInDatastore() && !((MapWindow) mw).getContext().sectionExists(cs)) {
                    ((MapWindow) mw).addCrossSection(cs);
                }
            }

            if (go instanceof Cropline && (uo.toString().equalsIgnoreCase("Croplines") || uo.toString().equalsIgnoreCase("Workspace") || uo.toString().equals("Geological Objects") || (uo instanceof CroplineGroup && ((CroplineGroup) uo).getCroplines() != null && ((CroplineGroup) uo).getCroplines().contains(go)))) {
                Cropline cl = (Cropline) go;
                if (!cl.getGeoObjectModifications().isDeleted() && !cl.isDeletedInDatastore() && !((MapWindow) mw).getContext().croplineExists(cl)) {
                    ((MapWindow) mw).addCropline(cl);
                }
            }


            // A borehole also qualifies when the chosen node is a dataset that contains it.
            if ((go instanceof Borehole && (uo.toString().equalsIgnoreCase("Boreholes") || uo.toString().equalsIgnoreCase("Workspace") || uo.toString().equals("Geological Objects"))) || (uo instanceof BoreholeDataset && (((BoreholeDataset) uo).getBoreholes() != null && ((BoreholeDataset) uo).getBoreholes().contains(go)))) {
                Borehole bh = (Borehole) go;
                if (!((MapWindow) mw).getContext().boreholeExists(bh)) {
                    ((MapWindow) mw).addBorehole(bh);
                }
            }


            if (go instanceof MappedFault && (uo.toString().equalsIgnoreCase("Fault Traces") || uo.toString().equalsIgnoreCase("Workspace") || uo.toString().equals("Geological Objects"))) {
                MappedFault mf = (MappedFault) go;
                if (!mf.getGeoObjectModifications().isDeleted() && !mf.isDeletedInDatastore() && !((MapWindow) mw).getContext().mappedFaultExists(mf)) {
                    ((MapWindow) mw).addMappedFault(mf);
                }
            }

        }

        ((MapWindow) mw).zoomFullExtentIfFirstTime();
        ((MapWindow) mw).getGraphicsPanel().refreshGraphics();
    }

    /**
     * Finds the dataset's node by hash code and removes it. The dataset is then passed back to the
     * workspace through addBoreholeDataset. Only the first match is handled; with no match nothing
     * changes.
     */
    private void rebuildTreeNode(BoreholeDataset bds) {

        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() instanceof BoreholeDataset) {
                BoreholeDataset dataset = (BoreholeDataset) node.getUserObject();
                if (dataset.hashCode() == bds.hashCode()) {
                    treeModel.removeNodeFromParent(node);
                    SessionWorkspace.addBoreholeDataset(bds);
                    return;
                }
            }
        }
    }

    /**
     * Repaints every map window registered with the workspace.
     */
    private void refreshMapWindows() {
        for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
            mw.getGraphicsPanel().refreshGraphics();
        }
    }

    private int numSelectedFaults;
    private int numSelectedCrossSections;
    private int numSelectedBoreholes;
    private int numSelectedCroplines;

    // Builds the menu of actions on the selected objects.
    private JMenu buildSelectionMenu(final Object uo) {
        JMenu selectedObjectsMenu = new JMenu("Selected Objects");

        JMenuItem deleteItem = new JMenuItem("Delete Objects");

        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<GeologicalObject> listToDelete = getListSelectedObjects(uo);

                StringBuffer messageDetails = new StringBuffer();

                // The count fields are read when the click is handled, after the selected list has
                // been gathered. Nothing is asked or deleted when all four counts are zero.
                if (numSelectedCrossSections > 0) {
                    messageDetails.append("\n" + numSelectedCrossSections + " Cross Sections");
                }

                if (numSelectedCroplines > 0) {
                    messageDetails.append("\n" + numSelectedCroplines + " Crop Lines");
                }

                if (numSelectedFaults > 0) {
                    messageDetails.append("\n" + numSelectedFaults + " Faults");
                }

                if (numSelectedBoreholes > 0) {
                    messageDetails.append("\n" + numSelectedBoreholes + " Boreholes");
                }

                if (numSelectedCrossSections + numSelectedCroplines + numSelectedFaults + numSelectedBoreholes > 0) {
                    messageDetails.append("\n \n will be deleted. Continue?");

                    int answer = JOptionPane.showConfirmDialog(null, messageDetails.toString(), "Delete Selected Objects", JOptionPane.YES_NO_OPTION);

                    // With YES_NO_OPTION the Yes button returns YES_OPTION, which has the same
                    // value (0) as OK_OPTION. Closing the dialog returns CLOSED_OPTION and deletes
                    // nothing.
                    if (answer == JOptionPane.OK_OPTION) {
                        SessionWorkspace.removeGeologicalObjects((ArrayList) listToDelete);
                        // Objects are removed from the workspace first and then from the
                        // selection, so the selection keeps no deleted objects.
                        SessionWorkspace.removeFromSelection(listToDelete);
                        refresh();
                    }
                }
            }
        });
        selectedObjectsMenu.add(deleteItem);

        JMenuItem deselectItem = new JMenuItem("De-select Objects");

        deselectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<GeologicalObject> listToDeselect = getListSelectedObjects(uo);

                SessionWorkspace.removeFromSelection(listToDeselect);

                refresh();
            }
        });
        selectedObjectsMenu.add(deselectItem);

        JMenuItem invertSelectionItem = new JMenuItem("Invert Selection");

        invertSelectionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both lists are gathered before the selection changes. If the add ran first, the
                // "selected" list would include the objects just added, and they would be removed
                // again.
                List<GeologicalObject> selectObjects = getListNotSelectedObjects(uo);
                List<GeologicalObject> deselectObjects = getListSelectedObjects(uo);

                if (selectObjects != null) {
                    SessionWorkspace.addToSelection(selectObjects);
                }

                if (deselectObjects != null) {
                    SessionWorkspace.removeFromSelection(deselectObjects);
                }

                refresh();
            }
        });
        selectedObjectsMenu.add(invertSelectionItem);

        JMenu addSelectedObjectsToMapWindow = new JMenu();

        addSelectedObjectsToMapWindow.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
        addSelectedObjectsToMapWindow.setText("View In Map");

        // Check Map-Windows list size.
        if (SessionWorkspace.getListMapWindows().size() > 0) {
            ArrayList<MapWindow> maps = SessionWorkspace.getListMapWindows();

            // The menu is a snapshot of the map windows open when it is built. Windows opened
            // later are not listed until the menu is rebuilt.
            for (final MapWindow map : maps) {
                JMenuItem mapWindowSelectedItem = new JMenuItem(map.getName());

                // Each item goes to index 0, so map windows appear in reverse list order. "New Map
                // Window", inserted last, ends up on top.
                addSelectedObjectsToMapWindow.insert(mapWindowSelectedItem, 0);

                // Stripes follow insertion order. After the 1st, 3rd and 5th inserts the count is
                // odd, so those windows are tinted.
                if (addSelectedObjectsToMapWindow.getItemCount() % 2 != 0) {
                    mapWindowSelectedItem.setBackground(new Color(234, 234, 255));
                }

                mapWindowSelectedItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addSelectedObjectsToMapWindow(uo, map);
                    }
                });
            }
        }

        JMenuItem newSelectedMapWindow = new JMenuItem("New Map Window");

        addSelectedObjectsToMapWindow.insert(newSelectedMapWindow, 0);

        newSelectedMapWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MapWindow mapWindow = SessionWorkspace.createMapWindow();

                // A null window means none was created, so nothing is shown.
                if (mapWindow != null) {
                    showSelectedMapWindow(uo, mapWindow);
                }
            }
        });
        selectedObjectsMenu.add(addSelectedObjectsToMapWindow);

        return selectedObjectsMenu;
    } // end buildSelectionMenu(...)

    // Adds the unselected siblings between the current selected node and the given node to the selection.
    private void shiftSelection(DefaultMutableTreeNode node) {
        // Shift-clicking the anchor itself selects nothing and skips the refresh.
        if (node != this.currentSelectedNode) {
            List<GeologicalObject> selectedObjects = new ArrayList<GeologicalObject>();

            // Ranges are built only for these four object types. For any other node an empty list
            // is passed to addToSelection and the tree is still refreshed.
            if (node.getUserObject() instanceof CrossSection || node.getUserObject() instanceof Cropline ||
                    node.getUserObject() instanceof Borehole || node.getUserObject() instanceof MappedFault) {
                Enumeration<?> allSiblingNodes = node.getParent().children();
                boolean downTree = false;
                boolean upTree = false;
                boolean stop = false;

                // Walk the siblings in tree order. Whichever of the anchor (currentSelectedNode)
                // or the clicked node comes first sets the direction: downTree when the anchor is
                // first, upTree when the clicked node is first. Each flag checks the other, so
                // only one can ever be set.
                while (allSiblingNodes.hasMoreElements()) {
                    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) allSiblingNodes.nextElement();
                    if (currentNode == this.currentSelectedNode && !upTree) {
                        downTree = true;
                    }
                    if (currentNode == node && !downTree) {
                        upTree = true;
                    }
                    
                    // Siblings that are already selected are never added again, and they do not
                    // end the run. Every sibling is cast to GeologicalObject, so all children of
                    // this parent must hold one.
                    if (!(SessionWorkspace.isObjectSelected((GeologicalObject) currentNode.getUserObject()))) {
                        // Collect from the anchor up to the clicked node. That end node is added
                        // too, and it sets stop so nothing after it is taken.
                        if (downTree && currentNode != node && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());
                        } else if (downTree && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());
                            stop = true;
                        }
                        
                        // Mirror of the downTree case: collect from the clicked node up to the
                        // anchor, including the anchor, then stop.
                        if (upTree && currentNode != this.currentSelectedNode && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());

                        } else if (upTree && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());
                            stop = true;
                        }
                    }
                }
            }

            SessionWorkspace.addToSelection(selectedObjects);
            refresh();
        }
    }

    /**
     * Nothing happens when no log attribution preference is chosen (null).
     */
    private void doGeotechnicalBoxAndWhiskerChartDrawingDialogue(BoreholeDataset bds) {
        String preference = BoreholeFilters.filterByAvailableLogAttribution(bds, true);
        if (preference != null) {
            Map<String, List<String>> preferredGeologyAttributionLists = new HashMap();
            List<String> preferredGeologyCodes = null;

            boolean completedDialogue = false;

            // Categories are collected until one of these happens: the preference is not a known
            // field name, no codes are chosen (including a category that is neither LITHOSTRAT nor
            // LITHOLOGY), the name prompt is cancelled, or the user answers No to "Add more".
            // Closing that last dialog counts as continuing.
            while (!completedDialogue) {
                preferredGeologyCodes = new ArrayList();
                GeologicalLogFieldNames ePreference = GeologicalLogFieldNames.getEFieldName(preference);

                if (ePreference != null) {

                    if (ePreference.theCategory().equals("LITHOSTRAT")) {
                        String dialogueString = "Filter by available lithostratigraphy for a SINGLE Box and Whisker category. Multiple choice is available (eg all formations for a member to give Member plot)";
                        preferredGeologyCodes = BoreholeFilters.buildLithostratigraphySelectionListFromBDS(bds, dialogueString, ePreference);

                    } else if (ePreference.theCategory().equals("LITHOLOGY")) {
                        String dialogueString = "Filter by available lithology for a SINGLE Box and Whisker category. Multiple choice is available (eg all types of sandstone to give a full SANDSTONE plot)";
                        preferredGeologyCodes = BoreholeFilters.buildLithologySelectionListFromBDS(bds, dialogueString, ePreference);
                    }

                } else {
                    completedDialogue = true;
                }

                if (!completedDialogue) {
                    if (preferredGeologyCodes.isEmpty()) {
                        completedDialogue = true;
                    }else{
                        JFrame frame = new JFrame();
                        Object categoryName = JOptionPane.showInputDialog(frame, "Enter category name for plot track based on chosen geo-attribution (eg SANDSTONE)");

                        if (categoryName == null) {
                            completedDialogue = true;
                        } else {
                            // Reusing a category name replaces the codes stored earlier under it.
                            preferredGeologyAttributionLists.put((String) categoryName, preferredGeologyCodes);
                        }
                    }
                    if (!completedDialogue) {
                        int answer = JOptionPane.showConfirmDialog(null, "Add more categories?", "Add Category to Box and Whisker set", JOptionPane.YES_NO_OPTION);

                        if (answer == JOptionPane.NO_OPTION) {
                            completedDialogue = true;
                        }
                    }
                }
            }

            Map<String, Map<Borehole, List<BoreholeMarker>>> coincidentMapForAttribute = new HashMap();

            if (!preferredGeologyAttributionLists.isEmpty()) {
                // HashMap iteration means categories are plotted in hash order, not the order they
                // were entered.
                for (String nameOfCategory : preferredGeologyAttributionLists.keySet()) {
                    Map<Borehole, List<BoreholeMarker>> coincidentMap = BoreholeFilters.listMeasMarkersCoincidentForBoreholeDataset(bds, preference, preferredGeologyAttributionLists.get(nameOfCategory));
                    coincidentMapForAttribute.put(nameOfCategory, coincidentMap);
                }

                // TreeSet without a comparator needs Comparable elements. Types that compare equal
                // collapse into one entry.
                Set<GeotechnicalMeasurementType> uniqueMeasurements = new TreeSet();

                for (String preferredGeologyCode : coincidentMapForAttribute.keySet()) {
                    uniqueMeasurements.addAll(BoreholeFilters.getDistinctMeasurementTypesFromList(coincidentMapForAttribute.get(preferredGeologyCode)));
                }

                if (uniqueMeasurements.isEmpty()) {
                    int answer = JOptionPane.showConfirmDialog(null, "You have no measurement data coincident with chosen " + preference + ". Try again?", "No measurements found", JOptionPane.YES_NO_OPTION);
                    // Only an explicit No refreshes the tree pane.
                    if (answer == JOptionPane.NO_OPTION) {
                        SessionWorkspace.refreshTreePane();
                    }
                } else {
                    List<String> uniqueMeasurementsStr = new ArrayList();

                    for (GeotechnicalMeasurementType gmType : uniqueMeasurements) {
                        uniqueMeasurementsStr.add(gmType.getMeasurementTypeDescription());
                    }

                    String measurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr,'Y');

                    List<Double> categoryDataset = null; // list of measurement values
                    List<BGSExtendedBoxAndWhiskerCategory> categoryList = new ArrayList();

                    for (String categoryName : preferredGeologyAttributionLists.keySet()) {
                        categoryDataset = new ArrayList();
                        
                        Map<Borehole, List<BoreholeMarker>> coincidentMapForTheAttribute = coincidentMapForAttribute.get(categoryName);
                        for (Borehole bh : coincidentMapForTheAttribute.keySet()) {
                            // The running list is passed into each call and replaced by the
                            // result, so the statistics see one list covering every borehole in
                            // the category.
                            categoryDataset = BoreholeUtilities.getCoincidentMeasurementValuesFromMarkers(coincidentMapForTheAttribute.get(bh), measurementTypeStr,categoryDataset);                                                        
                        }
                                                                        
                        BGSExtendedBoxAndWhiskerDataset statsDataset = StatisticsFactory.calculateDistributionPercentiles(categoryDataset);

                        // Categories whose statistics come back empty are left off the chart. The
                        // count shown is the number of raw values.
                        if (!statsDataset.isEmpty()) {
                            BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory(categoryName, categoryDataset.size(), statsDataset);
                            categoryList.add(ebwCategory);
                        }
                    }

                    // The "All" track uses every measurement marker in the dataset, not only those
                    // coincident with the chosen geology. It is added last, after the user
                    // categories.
                    Map<Borehole, List<BoreholeMarker>> allMap = BoreholeFilters.listAllMeasMarkersForBoreholeDataset(bds);

                    categoryDataset = new ArrayList();
                    for (Borehole bh : allMap.keySet()) {
                        categoryDataset = BoreholeUtilities.getCoincidentMeasurementValuesFromMarkers(allMap.get(bh), measurementTypeStr,categoryDataset);
                    }

                    BGSExtendedBoxAndWhiskerDataset statsDataset = StatisticsFactory.calculateDistributionPercentiles(categoryDataset);

                    if (!statsDataset.isEmpty()) {
                        BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory("All", categoryDataset.size(), statsDataset);
                        categoryList.add(ebwCategory);
                    }

                    String unitsOfMeasurementCode = null;

                    // The first type whose description matches case-insensitively supplies the
                    // units. With no match the axis label is the bare type. For example,
                    // description X with units code Y gives "X (Y)".
                    for (GeotechnicalMeasurementType gmType : uniqueMeasurements) {
                        if (gmType.getMeasurementTypeDescription().equalsIgnoreCase(measurementTypeStr)) {
                            unitsOfMeasurementCode = gmType.getMeasurementUnitsCode();
                            break;
                        }
                    }

                    String dataAxisLabel = (unitsOfMeasurementCode == null) ? measurementTypeStr : measurementTypeStr + " (" + unitsOfMeasurementCode + ")";
                    String title = "Extended Box and Whisker for " + measurementTypeStr;

                    JFrame frame = DrawingFactory.runExtendedBoxAndWhisker(categoryList, title, "", dataAxisLabel);
                    frame.setVisible(true);
                }
            }
        }
    }

    /**
     * These four site-model fields are reassigned by addToTree for each component's phase.
     */
    private DefaultMutableTreeNode sourcesNode;
    private DefaultMutableTreeNode receptorsNode;
    private DefaultMutableTreeNode pathwaysNode;
    private DefaultMutableTreeNode contaminantsNode;
    private DefaultMutableTreeNode linkagesNode;
    private DefaultMutableTreeNode networkDiagramsNode;

    /**
     * Add a new object to the tree view of data in the workspace.
     * @param o The object to add to the nav tree.
     * @param parent The parent node for this object, or null if it
     * should be added to the default place for its type.
     */

    public void addToTree(Object o, DefaultMutableTreeNode parent)
    {
        // The tree must use a DefaultTreeModel. Inserting through the model notifies the tree, so
        // the new node is shown.
        DefaultTreeModel model = (DefaultTreeModel)navTree.getModel();

        //if parent == null, work out where to put the object . . .
        if( parent == null )
        {
            // With no parent given, the object's type picks its group node. Types not listed here
            // leave parent null, so callers passing a null parent must pass one of these types.
            if( o instanceof CrossSection ) parent = sectionsNode;
            else if( o instanceof MappedFault ) parent = faultsNode;
            else if( o instanceof BoreholeDataset ) parent = boreholesNode;
            else if( o instanceof MapShapeLayer ) parent = mapShapeLayersNode;
            else if( o instanceof Cropline ) 
            {
                // Croplines are placed by their own overload, and nothing below runs for them.
                addToTree((Cropline) o);
                return;
            }
            else if( o instanceof CroplineGroup ) parent = croplinesNode;
            
            // GeoFeature and Model objects in a collection tree
            else if (o instanceof Feature) parent = featuresNode;
            else if (o instanceof Model) parent = modelsNode;
            
            // Template objects in a collection tree
            else if (o instanceof Template) parent = templatesNode;
            
            // annotation objects in a collection tree
            else if (o instanceof AnnotationCollection) parent = annotationsNode;
            // conceptual site model
            else if (o instanceof Phase) parent = phasesNode;
            else if (o instanceof Linkage) parent = linkagesNode;
            else if (o instanceof NetworkDiagram) parent = networkDiagramsNode;
            else if ( o instanceof Source ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Source)o);
                // When unset, initCSMInTree sets up the site model part of the tree for this
                // phase. Otherwise the field is replaced by the node for this component's phase,
                // so it holds the node of the most recently used phase. If it ends up null, parent
                // stays null.
                if ( sourcesNode == null )
                {
                	initCSMInTree(p, true);
                }
                else 
                	sourcesNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (sourcesNode != null)
                	parent = sourcesNode;
            }
            else if ( o instanceof Receptor ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Receptor)o);
                // Same pattern as for sources, using receptorsNode.
                if ( receptorsNode == null )
                	initCSMInTree(p, true);
                else 
                	receptorsNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (receptorsNode != null)
                	parent = receptorsNode;
            }
            else if ( o instanceof Pathway ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Pathway)o);
                // Same pattern as for sources, using pathwaysNode.
                if ( pathwaysNode == null )
                	initCSMInTree(p, true);
                else 
                	pathwaysNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (pathwaysNode != null)
                	parent = pathwaysNode;
            }
            else if ( o instanceof Contaminant ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Contaminant)o);
                // Same pattern as for sources, using contaminantsNode.
                if ( contaminantsNode == null )
                	initCSMInTree(p, true);
                else 
                	contaminantsNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (contaminantsNode != null)
                	parent = contaminantsNode;
            }
            
            // BasicReference objects organised by reference type
            else if (o instanceof BasicReference)
            {
            	// The reference type is matched ignoring case. Any type not listed goes under
            	// refRefNode.
            	BasicReference ref = (BasicReference) o;
            	// get reference type as string
            	String typeStr = ref.getType();
            	// select correct reference group node
            	if (typeStr.equalsIgnoreCase("SCAN"))
                    parent = refScanNode;
                else if (typeStr.equalsIgnoreCase("MODEL"))
                    parent = refModelNode;
                else if (typeStr.equalsIgnoreCase("PUBLICATION"))
                    parent = refPublNode;
                else if (typeStr.equalsIgnoreCase("MAP"))
                    parent = refMapNode;
                else if (typeStr.equalsIgnoreCase("DATASET"))
                    parent = refDatasetNode;
                else
                	parent = refRefNode;
            }
        }

        
        //insert the object node
        int i = 0;
        // Appends as the last child; on an empty parent the index stays 0.
        if ( parent.getChildCount() > 0 ) i = parent.getChildCount();
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(o);
        model.insertNodeInto(dmtn,parent,i);

        if( o instanceof CrossSection )
            addSticksToSectionNode((CrossSection)o,dmtn);
        if( o instanceof Template )
            addTemplateDetailsToTemplateNode((Template) o,dmtn);
        
        // now add all aux attributes attached to model component
        if( o instanceof ModelComponent )
        {
			ModelComponent mc = (ModelComponent) o;
			if ( !mc.getAuxiliaryAttributes().isEmpty() )
			{
				// Each attribute becomes a leaf labelled name, colon, value, e.g. "colour:red".
				// Order follows the attribute map's iteration order.
				for ( AuxiliaryAttribute a : mc.getAuxiliaryAttributes().getAuxiliaryAttributes().values() )
				{
					//add attribute to tree as child of model component 
					DefaultMutableTreeNode flexiNode = new DefaultMutableTreeNode(a.getName()+":"+a.getValueAsString());
					dmtn.add(flexiNode);
				}
			}
        }

        //expand the node to show the user
        TreePath tp = new TreePath(parent.getPath());
        // Expands the parent, not the new node, so the new entry becomes visible.
        navTree.expandPath(tp);
    }

    /**
     * Adds all faultstick lines for this section to the object tree.
     * @param cs The cross-section to add.
     * @param node The node which represents the cross-section.
     */
    private void addSticksToSectionNode( CrossSection cs, DefaultMutableTreeNode node )
    {
        // Sections that are null or have no stick lines add nothing. Each stick goes through the
        // overload taking the stick and its section.
        if( cs == null ) return;
        if( !cs.hasFaultStickLines() ) return;
        for( FaultStick fs : cs.getFaultStickLines() )
            addToTree(fs,cs);
    }
    
   
    /**
     * Registers this panel as an observer of the template.
     * @param t - The template to observe
     * @param node - The tree node of the template
     */
    private void addTemplateDetailsToTemplateNode( Template t, DefaultMutableTreeNode node )
    {
        if( t == null ) return;

		// Only observation is set up here, so this panel receives the template's notifications.
		t.registerTemplateObserver(this);
    }

    /**
     * 
     * @param uo the node containing future aggregation of all GeologicalObject entries
     * of this type. Makes a List of all GeologicalObjects of this type that are
     * not currently selected.
     * @return the objects of this type that are not selected
     */
	private List<GeologicalObject> getListNotSelectedObjects(Object uo)
	{
		// Group nodes are recognised by their label text, ignoring case. A dataset or cropline
		// group yields only its own members; anything else falls back to all geological objects.
		// removeAll relies on equals and drops every copy of a selected object.
		List<GeologicalObject> notSelectedList = new ArrayList<GeologicalObject>();
    	// take all objects of the node's type, then remove those already selected
		if (uo.toString().equalsIgnoreCase("Fault Traces")) 
    	{

			notSelectedList.addAll(SessionWorkspace.getMappedFaults());
			notSelectedList.removeAll(ObjectSelectionManager.getSelectedMappedFaults());
    	}
    	else if (uo.toString().equalsIgnoreCase("Cross-Sections"))
    	{
    		notSelectedList.addAll(SessionWorkspace.getCrossSections());
    		notSelectedList.removeAll(ObjectSelectionManager.getSelectedCrossSections());
    	}
    	else if (uo.toString().equalsIgnoreCase("Croplines"))
    	{
    		notSelectedList.addAll(SessionWorkspace.getCroplines());
    		notSelectedList.removeAll(ObjectSelectionManager.getSelectedCroplines());
    	}	
    	else if (uo.toString().equalsIgnoreCase("Boreholes"))
    	{
            notSelectedList.addAll(SessionWorkspace.getBoreholes());
            notSelectedList.removeAll(ObjectSelectionManager.getSelectedBoreholes());
    	}
    	else if (uo instanceof BoreholeDataset)
    	{
    		// Selection is checked only among this dataset's boreholes, not the whole workspace.
    		List<Borehole> boreholes = ((BoreholeDataset)uo).getBoreholes();
    		for( Borehole bh : boreholes )
            {
    			notSelectedList.add(bh);
            }
            notSelectedList.removeAll(ObjectSelectionManager.getSelectedObjects(((BoreholeDataset)uo).getBoreholes()));
            return notSelectedList;
    	}
    	else if (uo instanceof CroplineGroup)
    	{
    		// Selection is checked only among this group's croplines.
    		List<Cropline> croplines = ((CroplineGroup)uo).getCroplines();
    		for( Cropline cl : croplines )
            {
    			notSelectedList.add(cl);
            }
            notSelectedList.removeAll(ObjectSelectionManager.getSelectedObjects(((CroplineGroup)uo).getCroplines()));
            return notSelectedList;
    	}
    	else
    	{
    		notSelectedList.addAll(SessionWorkspace.getGeologicalObjects(true));
    		notSelectedList.removeAll(ObjectSelectionManager.getSelectedObjects());
    	}
		return notSelectedList; 
	}
	
	/**
     * 
     * @param uo the node containing future aggregation of all GeologicalObject entries
     * of this type. Makes a List of all GeologicalObjects for evaluation of those
     * currently selected.
     * @return the selected objects of this type
     */
	private List<GeologicalObject> getListSelectedObjects(Object uo)
	{
		//calls this each time so component value reset to 0
		numSelectedFaults = 0;
		// Counters are cleared on every call, so after a type-specific call the other three read
		// zero. The fallback branch sets all four from the whole selection, whatever uo is.
		numSelectedCrossSections = 0;
		numSelectedCroplines = 0;
		numSelectedBoreholes = 0;

		List<GeologicalObject> selectedList = new ArrayList<GeologicalObject>();
		if (uo.toString().equalsIgnoreCase("Fault Traces")) 
    	{
			selectedList.addAll(ObjectSelectionManager.getSelectedMappedFaults());
			// get num of faults in selected
			numSelectedFaults = selectedList.size();
    	}
    	else if (uo.toString().equalsIgnoreCase("Cross-Sections"))
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedCrossSections());
    		// get num of csections in selected
    		numSelectedCrossSections = selectedList.size();
    	}
    	else if (uo.toString().equalsIgnoreCase("Croplines"))
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedCroplines());
    		// get num of croplines in selected
    		numSelectedCroplines = selectedList.size();
    	}	
    	else if (uo.toString().equalsIgnoreCase("Boreholes"))
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedBoreholes());
    		// get num of boreholes in selected
    		numSelectedBoreholes = selectedList.size();
    	}
    	else if (uo instanceof BoreholeDataset)
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedObjects(((BoreholeDataset)uo).getBoreholes()));
    		// get num of boreholes in selected
    		numSelectedBoreholes = selectedList.size();
    	}
    	else if (uo instanceof CroplineGroup)
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedObjects(((CroplineGroup)uo).getCroplines()));
    		// get num of croplines in selected
    		numSelectedCroplines = selectedList.size();
    	}
    	else
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedObjects());
    		// get num of mapped in selected
			numSelectedFaults = ObjectSelectionManager.getSelectedMappedFaults().size();
    		// get num of csections in selected
    		numSelectedCrossSections = ObjectSelectionManager.getSelectedCrossSections().size();
    		// get num of croplines in selected
    		numSelectedCroplines = ObjectSelectionManager.getSelectedCroplines().size();
    		// get num of boreholes in selected
    		numSelectedBoreholes = ObjectSelectionManager.getSelectedBoreholes().size();
    	}
		
		return selectedList; 
	}
    
	private void doGeotechnicalGraphRegressionDrawingDialogue(BoreholeDataset bds) 
	{
		//-- Step 1 need to choose basis for filtering
		String preference;
		preference = BoreholeFilters.filterByAvailableLogAttribution(bds,true);
		List<String> preferredGeologyCodes = null;
		
		// A null or empty preference means nothing was chosen, and the method does nothing.
		if (preference != null && !preference.isEmpty()) // so  a selection has been made so build next choice
		{
			String dialogueString = null;
			GeologicalLogFieldNames ePreference = GeologicalLogFieldNames.getEFieldName(preference);
			// now choose the list
			if(ePreference.theCategory().equalsIgnoreCase("LITHOSTRAT"))
			{
				dialogueString = "Filter by available lithostratigraphy. Multiple choice is available";
				preferredGeologyCodes = BoreholeFilters.buildLithostratigraphySelectionListFromBDS(bds,dialogueString,ePreference);
			}
			else
				if(ePreference.theCategory().equalsIgnoreCase("LITHOLOGY"))
				{
					dialogueString = "Filter by available lithology. Multiple choice is available";
					preferredGeologyCodes = BoreholeFilters.buildLithologySelectionListFromBDS(bds,dialogueString,ePreference);
				}
				else
				{
					System.out.print("No attribution choice made");
				}
			if(preferredGeologyCodes != null)
			{
				//---------------------------------------------------------------------------------------------
				// so now get the list of GtechMeasurements that can be obtained from boreholes with the required selected geology types
				Map<Borehole,List<BoreholeMarker>> coincidentMap;
				coincidentMap = BoreholeFilters.listMeasMarkersCoincidentForBoreholeDataset(bds,preference,preferredGeologyCodes) ;
				
				List<GeotechnicalMeasurementType> uniqueMeasurementTypes;
				uniqueMeasurementTypes = BoreholeFilters.getDistinctMeasurementTypesFromList(coincidentMap);
				
				if (!uniqueMeasurementTypes.isEmpty())
				{
					// so there are measurement types to plot so add Depth to the mixture
					GeotechnicalMeasurementType allMeasurementType = new GeotechnicalMeasurementType();
					// A Depth type with unit "m" is appended so depth can be picked as an axis. It
					// is added only when real measurement types exist, so it never appears alone.
					allMeasurementType.setMeasurementTypeDescription("Depth");
					allMeasurementType.setMeasurementUnitsCode("m");
					uniqueMeasurementTypes.add(allMeasurementType);
					//----------------------------------------------------------------------------------------------
					// so build a list of the available types
					List<String> uniqueMeasurementsStr = new ArrayList<String>();;
					for(GeotechnicalMeasurementType gmType : uniqueMeasurementTypes)
					{
						uniqueMeasurementsStr.add(gmType.getMeasurementTypeDescription());
					}
					// choose an X value
					String xMeasurementTypeStr; String yMeasurementTypeStr;
					xMeasurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr,'X');
					// choose a Y value
					yMeasurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr,'Y');

					//----------------------------------------------------------------------------------------------
					if((xMeasurementTypeStr != null)&&(yMeasurementTypeStr != null))
					{
						// so set up the plot pairs: against depth, or matched X and Y test readings
						//-----------------------------------------------------------------------------------------------
						boolean depthChosenX = xMeasurementTypeStr.contains("Depth");
						boolean depthChosenY = yMeasurementTypeStr.contains("Depth");
						boolean depthChosen = depthChosenX || depthChosenY;
						String legendString = null;
						
						List<BoreholeMarker> depthMarkers = null;
						
						int noOfPoints = 0;
						List<Point2D.Double> pointsToPlot = new ArrayList<Point2D.Double>();
						Double xValue = null;
						Double yValue = null;

						if (depthChosen)
						{
							// Only markers carrying the other (non-depth) measurement are kept.
							// That measurement's name also becomes the legend.
							depthMarkers = BoreholeUtilities.getMarkersInSetWithMeasurement(coincidentMap,(depthChosenX?yMeasurementTypeStr:xMeasurementTypeStr));
							// depth chosen just get average depth from borehole markers.
							legendString = (depthChosenX?yMeasurementTypeStr:xMeasurementTypeStr);

							for (BoreholeMarker marker:depthMarkers)
							{
								// A NumberFormatException while reading a marker skips only that
								// marker. noOfPoints counts only pairs where both values are
								// non-null.
								try {
									if (depthChosenX)
									{
										xValue = marker.getAverageDepth();
										yValue = getValueFromType(yMeasurementTypeStr.toUpperCase(), marker);
									} 
									else {
										xValue = getValueFromType(xMeasurementTypeStr.toUpperCase(), marker);
										yValue = marker.getAverageDepth();
									}
								} catch(NumberFormatException nfe)
								{
									continue;
								}


								if(xValue != null && yValue !=null)
								{
									pointsToPlot.add(new java.awt.geom.Point2D.Double(xValue, yValue));
									noOfPoints++;
								}
							}// for each marker in collection
						}
						else { // this is just X and Y
							legendString = "";
                        	// The helper receives the growing list and its result replaces it, so
                        	// pairs from every borehole accumulate before they are counted.
                        	for (Borehole bh : coincidentMap.keySet())
	                        {
	                                        	
	                            //adds the coincident x and y test readings from the markers of each borehole
	                            pointsToPlot = BoreholeUtilities.getCoincidentMeasurementPairsFromMarkers(coincidentMap.get(bh),xMeasurementTypeStr,yMeasurementTypeStr,pointsToPlot );
	                        }
							noOfPoints = pointsToPlot.size();
						}

						// Only YES continues. NO or closing the dialog leaves without plotting.
						int answer = JOptionPane.showConfirmDialog(null, "You have " + noOfPoints + " points to plot. Do you wish to continue?", "Confirm no. of points", JOptionPane.YES_NO_OPTION);
			    		if (answer==JOptionPane.YES_OPTION)
			    		{
			    			// so draw graph
			    			System.out.println("Plot here ***********");
			    			for (Point2D point2d : pointsToPlot)
			    			{
			    				System.out.print(point2d.getX() + ";" + point2d.getY() + "\n");
			    			}

			    			ChartFrame frame;
			    			
			    			// The correlation test picks the chart. A significant result draws the
			    			// regression line; otherwise a plain scatter is drawn whose axis
			    			// labels carry no units.
			    			boolean isOK = StatisticsFactory.isSignificantCorrelationCoefficient(pointsToPlot);
			    			System.out.print(new Boolean(isOK).toString());

			    			if(isOK)
			    			{

			    				RegressionResults regressionResults; 
			    				regressionResults = StatisticsFactory.calculateLinearRegressionLine(pointsToPlot);
			    				
			    				String unitsOfMeasurementXCode;
			    				unitsOfMeasurementXCode = null;
			    				// to add units to label
			    				for(GeotechnicalMeasurementType gmType : uniqueMeasurementTypes)
			    				{
			    					if (gmType.getMeasurementTypeDescription().equalsIgnoreCase(xMeasurementTypeStr)) unitsOfMeasurementXCode=gmType.getMeasurementUnitsCode();
			    				}
			    				// Example: "Depth" with unit "m" gives "Depth (m)". With no
			    				// matching type the bare description is used.
			    				String xAxisLabel = (unitsOfMeasurementXCode==null?xMeasurementTypeStr:xMeasurementTypeStr + " (" + unitsOfMeasurementXCode + ")");
			    				
			    				
			    				String unitsOfMeasurementYCode;
			    				unitsOfMeasurementYCode = null;
			    				// to add units to label
			    				for(GeotechnicalMeasurementType gmType : uniqueMeasurementTypes)
			    				{
			    					if (gmType.getMeasurementTypeDescription().equalsIgnoreCase(yMeasurementTypeStr)) unitsOfMeasurementYCode=gmType.getMeasurementUnitsCode();
			    				}
			    				String yAxisLabel = (unitsOfMeasurementYCode==null?yMeasurementTypeStr:yMeasurementTypeStr + " (" + unitsOfMeasurementYCode + ")");

			    				
			    				frame = DrawingFactory.runScatterPlotWithRegressionLine(regressionResults,"Linear Regression (" + regressionResults.getLinearFormulaString() +")",xAxisLabel, yAxisLabel, legendString);

			    				
			    			}
			    			else
			    			{
			    				frame = DrawingFactory.runScatterPointChart(pointsToPlot,"Scatter Plot (No significant correlation between data)" ,xMeasurementTypeStr,yMeasurementTypeStr,legendString);

			    			}

			    			frame.setVisible(true);
			    			
			    		}//answer

					}// xMeasurementType and yMeasurementType
				}// has gtype markers
				else {
					// Yes returns with nothing further done here; only No refreshes the tree pane.
					int answer = JOptionPane.showConfirmDialog(null, "You have no measurement data coincident with chosen " + preference + ". Try again?", "No measurements found", JOptionPane.YES_NO_OPTION);
		    		if (answer==JOptionPane.NO_OPTION)
		    		{
		    			SessionWorkspace.refreshTreePane();
		    		}
				}
				//---------------------------------------------------------------------------------------------

			}// preferredGeologyCodes
		} // preference
	}
	
	/**
	 * Returns the first non-null average stored under the code, searching the marker's test
	 * readings in order. A marker with no readings gives NaN. Readings that all lack the code give
	 * null, which the caller skips. Keys are matched exactly, so callers pass the upper-cased
	 * description.
	 */
	private Double getValueFromType(String measurementTypeCode, BoreholeMarker marker) 
	{
		TestReadings testReadings;
		testReadings = marker.getTestReadings();
		Map<String, Double>readingsMap = null;
		Double theValue = Double.NaN;
		for (TestReading reading:testReadings.getTestReadings())
		{
			readingsMap = reading.getResultAverages();
			theValue = readingsMap.get(measurementTypeCode);
			if (theValue != null) break;
		}
		return theValue;
	
	}


    public void addToTree(FaultStick fs, CrossSection parent) {
        //Find the right place in the tree to add the fault stick...
        Enumeration<?> topLevelNodes = sectionsNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Sections are matched by identity. Only the first match gets the stick, and nothing
            // is added if the section is not in the tree.
            if (node.getUserObject() == parent) {
                DefaultMutableTreeNode stickyFolder = null;
                if (node.getChildCount() > 0) {
                    Enumeration<?> sectionChildren = node.children();
                    while (sectionChildren.hasMoreElements()) {
                        DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) sectionChildren.nextElement();
                        // An existing folder is recognised by its label in any case, so any child
                        // whose text begins "Fault Sticks" is reused.
                        if (cNode.toString().toUpperCase().startsWith("FAULT STICKS")) {
                            stickyFolder = cNode;
                            break;
                        }
                    }
                }

                if (stickyFolder == null) {
                    stickyFolder = new DefaultMutableTreeNode("Fault Sticks");
                    node.add(stickyFolder);
                }

                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                DefaultMutableTreeNode fsNode = new DefaultMutableTreeNode(fs);
                model.insertNodeInto(fsNode, stickyFolder, stickyFolder.getChildCount());
                TreePath tp = new TreePath(fsNode.getPath());
                navTree.expandPath(tp);
                break;
            }
        }
    }

    public void addToTree(CroplineGroup cg) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // Appended with no duplicate check.
        model.insertNodeInto(new DefaultMutableTreeNode(cg), croplinesNode, croplinesNode.getChildCount());
    }

    public void addToTree(Cropline c) {
        //Place the cropline in the tree with its parent - either a new CroplineGroup or inside an existing CroplineGroup...
        String rockCode = c.getRockCode();
        boolean groupExists = false;

        Enumeration<TreeNode> en = croplinesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // The enumeration starts at the croplines folder itself and walks all depths. Only
            // CroplineGroup nodes are compared.
            if (!(node.getUserObject() instanceof CroplineGroup)) {
                continue;
            }
            String croplineGroup = ((CroplineGroup) node.getUserObject()).getRockCode();
            // Groups match by rock code ignoring case, and the first match in breadth-first order
            // wins.
            if (croplineGroup.equalsIgnoreCase(rockCode)) {
                groupExists = true;
                DefaultMutableTreeNode individualLineNode = new DefaultMutableTreeNode(c);
                model.insertNodeInto(individualLineNode, node, node.getChildCount());
                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
                break;
            }
        }

        if (!groupExists) {
            // Creates the missing group, then repeats the search. The second call ends only if the
            // new group reports a rock code equal to this one, ignoring case.
            addToTree(new CroplineGroup(rockCode));
            addToTree(c);
        }
    }

    public void addToTree(Table dataTable, BoreholeDataset parent) {
        //Find the table manager nodes of the dataset to add the data table to...
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Identity match. The table goes under every TableManager child of every matching
            // dataset node, and nothing happens if the dataset is absent.
            if (node.getUserObject() == parent) {
                Enumeration<?> bdsSubNodes = node.children();
                while (bdsSubNodes.hasMoreElements()) {
                    DefaultMutableTreeNode tmNode = (DefaultMutableTreeNode) bdsSubNodes.nextElement();
                    if (tmNode.getUserObject() instanceof TableManager) {
                        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                        model.insertNodeInto(new DefaultMutableTreeNode(dataTable), tmNode, tmNode.getChildCount());
                    }
                }
            }
        }
    }

    public void addToTree(Borehole bh, BoreholeDataset parent) {
        //First, look to see if the parent exists, if so, add this borehole to its children...
        boolean boreholeAdded = false;
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Identity match with no break, so each matching dataset node gets its own borehole
            // node.
            if (node.getUserObject() == parent) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.insertNodeInto(new DefaultMutableTreeNode(bh), node, node.getChildCount());
                boreholeAdded = true;
            }
        }

        if (!boreholeAdded) {
            //Create a new dataset node and add it, then start this all over again!
            addToTree(parent, null);
            addToTree(bh, parent);
        }

        repaint();
    }

    public void addToTree(MapShapeLayer msl) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        model.insertNodeInto(new DefaultMutableTreeNode(msl), mapShapeLayersNode, mapShapeLayersNode.getChildCount());
    }

    public void addToTree(MapPointLayer layer) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // Point layers sit beside the dataset nodes in the boreholes folder. The dataset searches
        // match those nodes by identity only.
        model.insertNodeInto(new DefaultMutableTreeNode(layer), boreholesNode, boreholesNode.getChildCount());
    }

    /**
     * Looks only at the children of each node in the features folder. Matches are by identity and
     * all of them are returned. The list is empty if none match.
     */
    public List<DefaultMutableTreeNode> findPlaceInFeatures(CompositeFeature o) {
        //Three node levels in the tree are Features, Feature objects, metadata... so look for a 
        //feature object
        List<DefaultMutableTreeNode> matchingNodes = new ArrayList<DefaultMutableTreeNode>();
        Enumeration<?> topLevelNodes = featuresNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode featureNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> featureLevelNodes = featureNode.children();

            while (featureLevelNodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) featureLevelNodes.nextElement();
                if (node.getUserObject() == o) {
                    matchingNodes.add(node);
                }
            }
        }
        return matchingNodes;
    }

    /**
     * Returns the fault node itself, not a path: the first MappedFault node whose stick list
     * contains fs, or null. contains compares with equals rather than identity.
     */
    public DefaultMutableTreeNode findTreePathToFaultStick(FaultStick fs) {
        Enumeration<?> topLevelNodes = faultsNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode faultTraceNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();

            if (faultTraceNode.getUserObject() instanceof MappedFault) {
                //Look for our fault stick in the list of sticks
                MappedFault mf = (MappedFault) faultTraceNode.getUserObject();
                if (mf.hasAssociatedFaultSticks()) {
                    if (mf.getAssociatedFaultSticks().contains(fs)) {
                        return faultTraceNode;
                    }
                }
            }
        }

        return null;
    }

    public DefaultMutableTreeNode getCroplineGroupNode(Cropline c) {
        // A null cropline returns null without searching.
        if (c == null) {
            return null;
        }
        Enumeration<TreeNode> en = croplinesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (!(node.getUserObject() instanceof CroplineGroup)) {
                continue;
            }
            String croplineGroup = ((CroplineGroup) node.getUserObject()).getRockCode();
            if (croplineGroup.equalsIgnoreCase(c.getRockCode())) {
                return node;
            }
        }
        return null;
    }

    public void addToTree(MetadataRecord record, MetadataIdentifier parent) {
        //We need to see what 'kind' of metadata object we have here. That will allow us to place our metadata record in the right place...
        DefaultMutableTreeNode parentsFolder = null;
        if (parent instanceof MappedFault) {
            parentsFolder = faultsNode;
        } else if (parent instanceof CrossSection) {
            parentsFolder = sectionsNode;
        } else if (parent instanceof Feature) {
            parentsFolder = featuresNode;
        } else if (parent instanceof Cropline) {
            parentsFolder = getCroplineGroupNode((Cropline) parent);
        } else if (parent instanceof FaultStick) {
            parentsFolder = findTreePathToFaultStick((FaultStick) parent);
        }

        if (parentsFolder != null) {
            Enumeration<?> topLevelNodes = parentsFolder.children();
            while (topLevelNodes.hasMoreElements()) {
                //NOTE: This is a tree level of one - should be ONE, otherwise we have a serious problem!
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
                if (node.getUserObject() == parent) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();

                    int index = node.getChildCount();
                    if (parent instanceof Feature) {
                        // Records under a feature go first, ahead of the feature object nodes
                        // beneath it. Everywhere else they are appended.
                        index = 0;
                    }
                    DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record);
                    model.insertNodeInto(recordNode, node, index);

                    if (record.hasEntries()) {
                        System.out.println("Metadata record has " + record.getEntries().size() + " entries");
                        for (MetadataEntry entry : record.getEntries()) {
                            System.out.println("Adding entry to record...");
                            // Each entry goes in at index 0, so the children end up in reverse of
                            // the order getEntries returns. Entries A, B, C show as C, B, A.
                            model.insertNodeInto(new DefaultMutableTreeNode(entry), recordNode, 0);
                            System.out.println("Record node now has " + recordNode.getChildCount() + " children");
                        }
                    }

                    TreePath tp = new TreePath(node.getPath());
                    navTree.expandPath(tp);
                }
            }
            if (parent instanceof CompositeFeature) {
                CompositeFeature cf = (CompositeFeature) parent;
                //Try finding its place inside the features folder as well....
                List<DefaultMutableTreeNode> matches = findPlaceInFeatures(cf);
                for (DefaultMutableTreeNode fNode : matches) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    model.insertNodeInto(new DefaultMutableTreeNode(record), fNode, fNode.getChildCount());
                    TreePath tp = new TreePath(fNode.getPath());
                    navTree.expandPath(tp);
                }
            }

        }
    }

    public void addToTree(Feature parent, CompositeFeature mf) {
        Enumeration<?> topLevelNodes = featuresNode.children();
        while (topLevelNodes.hasMoreElements()) {
            //NOTE: This is a tree level of one - should be ONE, otherwise we have a serious problem!
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == parent) {
                //This is our entry - add an object here.
                buildFeatureObjectNode(node, mf);
                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void addToTree(FaultStick fs, MappedFault parent) {
        Enumeration<?> topLevelNodes = faultsNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == parent) {
                //Check the stick is not already under this fault
                Enumeration<?> traceNodes = node.children();
                while (traceNodes.hasMoreElements()) {
                    DefaultMutableTreeNode existingStickNode = (DefaultMutableTreeNode) traceNodes.nextElement();
                    // Duplicates are found by identity, among this fault's direct children only.
                    if (existingStickNode.getUserObject() == fs) {
                        System.out.println("Stick is already in the list");
                        return;
                    }
                }

                DefaultMutableTreeNode stickNode = new DefaultMutableTreeNode(fs);
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.insertNodeInto(stickNode, node, node.getChildCount());

                //Add the metadata, if any
                if (fs.hasMetadataID()) {
                    MetadataRecord meta = SessionWorkspace.getMetadataRecord(fs);
                    if (meta != null) {
                        DefaultMutableTreeNode metaNode = new DefaultMutableTreeNode(meta);
                        model.insertNodeInto(metaNode, stickNode, stickNode.getChildCount());
                        if (meta.hasEntries()) {
                            for (MetadataEntry me : meta.getEntries()) {
                                // Here entries are appended, so they keep the order getEntries
                                // returns.
                                model.insertNodeInto(new DefaultMutableTreeNode(me), metaNode, metaNode.getChildCount());
                            }
                        }
                    }
                }

                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void addToTree(MetadataEntry m) {
        //Metadata entries should inherit from metadata records in the tree, otherwise we have major problems
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() instanceof MetadataRecord) {
                MetadataRecord mr = (MetadataRecord) node.getUserObject();
                // Every record in the tree that contains the entry gets a node for it. There is no
                // check for an existing one, so repeated calls add more.
                if (mr.containsEntry(m)) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    model.insertNodeInto(new DefaultMutableTreeNode(m), node, node.getChildCount());
                    TreePath tp = new TreePath(node.getPath());
                    navTree.expandPath(tp);
                }
            }
        }
    }

    public void addToTree(MetadataRecord m) {
        //Metadata records should inherit from a MetadataIdentifier in the tree
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() instanceof MetadataIdentifier) {
                // This skips the record's own node, so a record never becomes a child of itself.
                if (node.getUserObject() != m) { //this is really the check for duplicates
                    MetadataIdentifier mi = (MetadataIdentifier) node.getUserObject();
                    //Found a possible parent from the list
                    if (mi.hasMetadataID()) {
                        // A parent is any identifier with the same metadata ID, ignoring case.
                        // Each such node gets its own copy at the top of its children.
                        if (mi.getMetadataID().equalsIgnoreCase(m.getMetadataID())) {
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            model.insertNodeInto(new DefaultMutableTreeNode(m), node, 0);
                            TreePath tp = new TreePath(node.getPath());
                            navTree.expandPath(tp);
                        }
                    }
                }
            }
        }
    }

    /**
     * An interval is placed only under a log node that sits under its borehole node, inside a
     * top-level node of the boreholes folder. If none matches, nothing is added. Every match found
     * gets its own node.
     */
    public void addToTree(BoreholeInterval bi, BoreholeLog parent, Borehole grandParent) {
        //NOTE:
        //  The parent here is a Log - the interval is only added where that log is already on the tree
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                if (boreholeNode.getUserObject() == grandParent) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode boreholeLogNode = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (boreholeLogNode.getUserObject() == parent) {
                            Enumeration<?> markerNodes = boreholeLogNode.children();
                            int markerPos = 0;
                            while (markerNodes.hasMoreElements()) {
                                DefaultMutableTreeNode existingMarkerNode = (DefaultMutableTreeNode) markerNodes.nextElement();
                                // Only the identical object counts as a duplicate. An equal but
                                // distinct interval is added again.
                                if (existingMarkerNode.getUserObject() == bi) {
                                    //Marker is already present in the tree - no CME!
                                    return;
                                }

                                if (existingMarkerNode.getUserObject() instanceof BoreholeInterval) {
                                    BoreholeInterval existingBI = (BoreholeInterval) existingMarkerNode.getUserObject();
                                    // Keeps the log's intervals in ascending order of top.
                                    // markerPos counts every child before the first interval with
                                    // a greater top. With tops 10, 20 and 40 and a new top of 30
                                    // it stops at 2, so the node goes between 20 and 40. An
                                    // interval whose top equals an existing one goes after it.
                                    if (existingBI.getTop() > bi.getTop()) {
                                        break;
                                    }
                                }
                                markerPos++;
                            }
                            //Add the new node to the tree.....
                            DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(bi);
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            model.insertNodeInto(markerNode, boreholeLogNode, markerPos);

                            //Add the auxiliary attributes as children of the marker...
                            if (bi.getAuxiliaryAttributes() != null) {
                                if (bi.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                                    // Each attribute becomes a child of the marker. The secondary
                                    // attributes of an extended attribute become children of that
                                    // attribute, giving two levels in all.
                                    for (AuxiliaryAttribute aa : bi.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                        DefaultMutableTreeNode attributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(aa));
                                        markerNode.add(attributeNode);
                                        if (aa instanceof ExtendedAuxiliaryAttribute) {
                                            ExtendedAuxiliaryAttribute eaa = (ExtendedAuxiliaryAttribute) aa;
                                            if (eaa.getSecondaryAttributes() != null) {
                                                if (eaa.getSecondaryAttributes().getAuxiliaryAttributes() != null) {
                                                    for (AuxiliaryAttribute saa : eaa.getSecondaryAttributes().getAuxiliaryAttributes().values()) {
                                                        DefaultMutableTreeNode secondaryAttributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(saa));
                                                        attributeNode.add(secondaryAttributeNode);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            TreePath tp = new TreePath(markerNode.getPath());
                            navTree.expandPath(tp);
                        }
                    }
                }
            }
        }
    }

    public void rebuildBoreholeLogTreeNode(BoreholeLog log, Borehole parent) {
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                if (boreholeNode.getUserObject() == parent) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode boreholeLogNode = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (boreholeLogNode.getUserObject() == log) {
                            boreholeLogNode.removeAllChildren();

                            buildUpLogInTree(log, boreholeLogNode);

                            //Now, reload the child nodes...
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            // The children were cleared and rebuilt directly on the nodes, so the
                            // model is reloaded from this node to tell the tree its structure
                            // changed.
                            model.reload(boreholeLogNode);

                            TreePath tp = new TreePath(boreholeLogNode.getPath());
                            // Collapsing and then expanding leaves the log node open after the
                            // reload.
                            navTree.collapsePath(tp);
                            navTree.expandPath(tp);

                            refresh();

                            // Only the first matching log node is rebuilt.
                            return;
                        }

                    }
                }
            }
        }
    }

    /**
     * Remove the nodes holding the given metadata record
     *
     * @param mr the metadata record to remove from the tree
     */
    public void removeFromTree(MetadataRecord mr) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // Every node holding this record is removed, because one record can sit in several
            // places, such as the copies under feature objects.
            if (node.getUserObject() == mr) {
                //This is our node
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }


    /**
     * Matching is by identity (==), not equals. The scan continues after a match, so every node
     * holding t is removed.
     */
    public void removeFromTree(Template t) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == t) {
                // Taken before removal, because a detached node has no parent and getPreviousLeaf
                // could no longer find its neighbour. Falls back to the parent when the node is
                // the first leaf in the tree.
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                // Expanding the neighbour keeps the area around the removed node open.
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }

    }

    public void removeFromTree(MetadataEntry me) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == me) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void removeFromTree(Feature f, CompositeFeature cf) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == cf) {
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
                // The composite is removed only where its parent node holds f. The same composite
                // under another feature is left in place.
                if (parentNode.getUserObject() == f) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    model.removeNodeFromParent(node);
                    TreePath tp = new TreePath(parentNode.getPath());
                    navTree.expandPath(tp);
                }
            }
        }
    }

    public void removeFromTree(FaultStick fs, CrossSection cs) {
        // Both arguments are required; a null for either makes this a no-op.
        if (fs == null || cs == null) {
            return;
        }
        // Searches only under sectionsNode.
        Enumeration<TreeNode> en = sectionsNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == cs) {
                node.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) en.nextElement();
                    if (node2.getUserObject() == fs) {
                        DefaultMutableTreeNode stickFolderNode = (DefaultMutableTreeNode) node2.getParent();
                        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                        model.removeNodeFromParent(node2);

                        // The stick folder is removed with its last stick so no empty folder is
                        // left under the section.
                        if (stickFolderNode.getChildCount() == 0) {
                            model.removeNodeFromParent(stickFolderNode);
                        }
                        TreePath tp = new TreePath(node.getPath());
                        navTree.expandPath(tp);
                    }
                }
            }
        }
    }

    public void removeFromTree(FaultStick fs, MappedFault parent) {
        // Searches only under faultsNode.
        Enumeration<TreeNode> en = faultsNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == parent) {
                node.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) en.nextElement();
                    if (node2.getUserObject() == fs) {
                        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                        model.removeNodeFromParent(node2);
                        TreePath tp = new TreePath(node.getPath());
                        navTree.expandPath(tp);
                    }
                }
            }
        }
    }

    public void removeFromTree(BoreholeInterval bi) {
        // Only direct children are scanned at each level, unlike the breadth-first searches
        // elsewhere.
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                // The search walks a fixed depth: dataset folders, boreholes matched to the log's
                // parent record, logs, then intervals. bi.getParentLog() must be non-null.
                if (boreholeNode.getUserObject() == bi.getParentLog().getParentRecord()) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode boreholeLogNode = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (boreholeLogNode.getUserObject() == bi.getParentLog()) {
                            Enumeration<?> markerNodes = boreholeLogNode.children();
                            while (markerNodes.hasMoreElements()) {
                                DefaultMutableTreeNode markerNode = (DefaultMutableTreeNode) markerNodes.nextElement();
                                if (markerNode.getUserObject() == bi) {
                                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                                    model.removeNodeFromParent(markerNode);
                                    // Expands the borehole so its log nodes stay visible after the
                                    // interval goes.
                                    TreePath tp = new TreePath(boreholeNode.getPath());
                                    navTree.expandPath(tp);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void removeFromTree(MapShape ms) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == ms) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void removeFromTree(ModelComponent mc) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == mc) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void removeFromTree(MapShapeLayer msl) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == msl) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void removeFromTree(MapPointLayer msl) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == msl) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    /**
     * Catch-all for any user object, with the same identity match and neighbour expansion as the
     * typed overloads. Java picks a typed overload whenever the argument's static type matches
     * one.
     */
    public void removeFromTree(Object o) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == o) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    @Override
    public void update(Template t) {
        // Any template change rebuilds the whole view instead of patching single nodes.
        refresh();
    }

    public void addToTree(GridPropertyDefinition gpd) {
        if (gpd == null || gpd.getParent() == null) {
            return;
        }
        // Lookup is by identity and limited to gridsNode.
        Enumeration<TreeNode> topLevelNodes = gridsNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == gpd.getParent()) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                // Appended as the last child of every node under gridsNode that holds the parent
                // grid. If the grid has no node there, nothing is added.
                model.insertNodeInto(new DefaultMutableTreeNode(gpd), node, node.getChildCount());

                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void addToTree(GridPropertyCategory gpc, GridPropertyDefinition gpd) {
        if (gpc == null || gpd == null) {
            return;
        }
        Enumeration<TreeNode> topLevelNodes = gridsNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Categories go under the definition's node, so the definition must already be in the
            // tree. Otherwise this is a no-op.
            if (node.getUserObject() == gpd) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.insertNodeInto(new DefaultMutableTreeNode(gpc), node, node.getChildCount());

                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }

    }

    public void addToTree(GridDataObject gdo) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // Added after any existing grids.
        model.insertNodeInto(new DefaultMutableTreeNode(gdo), gridsNode, gridsNode.getChildCount());

        TreePath tp = new TreePath(gridsNode.getPath());
        navTree.expandPath(tp);

        // Only regular 3D grids get property nodes. Order matters here: the grid node must already
        // be in the tree before addToTree(gpd) can find it, and each definition must be added
        // before its categories.
        if (gdo instanceof Regular3DGrid) {
            Regular3DGrid r3d = (Regular3DGrid) gdo;
            if (r3d.hasProperties()) {
                for (GridPropertyDefinition gpd : r3d.getProperties().values()) {
                    addToTree(gpd);
                    if (gpd instanceof CategorizedProperty) {
                        CategorizedProperty cp = (CategorizedProperty) gpd;
                        if (cp.hasCategories()) {
                            for (GridPropertyCategory gpc : cp.getCategories()) {
                                addToTree(gpc, gpd);
                            }
                        }
                    }
                }
            }
        }
    }

    private void populateCubeXYZ(CategorizedProperty cp) {
        if (cp == null || !cp.hasCategories()) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "This property is empty. Please add one or more category values.", "No Categories", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (cp.getParent() == null) {
            System.err.println("Parent grid is null");
            return;
        }
        if (!(cp.getParent() instanceof Regular3DGrid)) {
            System.err.println("Parent grid is not 3D");
            return;
        }

        Regular3DGrid r3d = (Regular3DGrid) cp.getParent();

        // Same data-file rule as populateCube: declining cancels the load.
        if (!r3d.hasDataFile(cp)) {
            int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "This grid property currently has no binary data file associated\n" + "with it. Would you like to create one now?", "Create Data File?", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }

            DatGenerator dg = new DatGenerator(r3d, cp, r3d.getPropertyFilePath(cp));
            dg.generate();
        }

        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("X,Y,Z,P File (*.txt)", "txt");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Load Scattered Data");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getPath();
            // Remembered so the next chooser in the session opens in the same folder.
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            try {
                // Runs on the calling thread, unlike populateCube, so the completion message
                // appears only after loading returns.
                GridUtilities.populate3DGridFromXYZ(filePath, cp, r3d);
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Grid population completed", "Complete", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    private void populateCube(CategorizedProperty cp) {
        // The category check comes first and is the only one reported to the user. A null or
        // non-3D parent grid is only logged to stderr.
        if (cp == null || !cp.hasCategories()) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "This property is empty. Please add one or more category values.", "No Categories", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (cp.getParent() == null) {
            System.err.println("Parent grid is null");
            return;
        }
        if (!(cp.getParent() instanceof Regular3DGrid)) {
            System.err.println("Parent grid is not 3D");
            return;
        }

        final Regular3DGrid r3d = (Regular3DGrid) cp.getParent();

        // Declining to create the data file cancels the whole operation. If accepted, the file is
        // generated on the calling thread at the path the grid reports for this property.
        if (!r3d.hasDataFile(cp)) {
            int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "This grid property currently has no binary data file associated\n" + "with it. Would you like to create one now?", "Create Data File?", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }

            DatGenerator dg = new DatGenerator(r3d, cp, r3d.getPropertyFilePath(cp));
            dg.generate();
        }

        List<String> layerNames = new ArrayList<String>();
        final List<QueryableLayer> layers = new ArrayList<QueryableLayer>();

        if (SessionWorkspace.hasMeshes()) {
            for (TriangleMesh mesh : SessionWorkspace.getLoadedMeshes()) {
                layerNames.add(mesh.getName() + " [[ TIN ]]");
                layers.add(mesh);
            }
        }
        // Only 2D grids qualify as sample layers. 3D grids, including the target, are skipped.
        if (SessionWorkspace.hasGrids()) {
            for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
                if (gdo instanceof Grid2DDataObject) {
                    layerNames.add(gdo.getName() + " [[ GRID ]]");
                    layers.add((Grid2DDataObject) gdo);
                }
            }
        }

        // With nothing to sample, the mapping dialog is never shown.
        if (layers == null || layers.size() < 1) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There are no valid layers (e.g. Grids, TIN's) to sample within the session.", "No Layers", JOptionPane.ERROR_MESSAGE);
            return;
        }

        QueryableLayerSelectionDialog dialog = QueryableLayerSelectionDialog.buildDialog("Map Layers To Categories", layers, cp);

        // apply() is read as soon as setVisible returns, which reflects the user's choice only if
        // the dialog is modal.
        dialog.setVisible(true);

        if (dialog.apply()) {
            final Map<QueryableLayer, GridPropertyCategory> mappings = dialog.getLayerMapping();

            // Population runs off the event thread so the window stays responsive. The progress
            // reset and completion message are posted back with invokeLater because Swing
            // components should only be touched on the event thread.
            Thread loaderThread = new Thread() {
                @Override
                public void run() {
                    GridUtilities.populate3DGrid(mappings, cp, r3d, SessionWorkspace.getProgressWidget());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            SessionWorkspace.getProgressWidget().setValue(0);
                            SessionWorkspace.getProgressWidget().setString("");
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Grid population completed", "Complete", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                }
            };

            loaderThread.start();
        }
    }

    public void removeFromTree(GridPropertyCategory gpc) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == gpc) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    private void createUnconformity(boolean fromObjects) {
        if (!fromObjects) {
            String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a name for the unconformity", JOptionPane.QUESTION_MESSAGE);

            // Cancel returns null, and blank input is ignored. The name is stored as typed,
            // without trimming.
            if (s != null && s.trim().length() > 0) {
                Unconformity uc = new Unconformity();
                uc.setName(s);
                SessionWorkspace.addUnconformity(uc);
            }
        } else {
            if (SessionWorkspace.hasCrossSections()) {
                // A set, so a label found in several sections yields a single unconformity.
                Set<String> allLabels = new HashSet<String>();

                for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                    Set<String> labels = CrossSectionUtils.findUnconformityLabels(cs);
                    if (labels != null) {
                        allLabels.addAll(labels);
                    }
                }

                // With no cross sections or no labels found, the method returns without showing
                // any message.
                if (!allLabels.isEmpty()) {
                    // Skip labels that already have an unconformity of the same name
                    if (SessionWorkspace.hasUnconformities()) {
                        for (Unconformity uc : SessionWorkspace.getUnconformities()) {
                            // Only the existing name is uppercased, so a label is skipped only
                            // when it equals that uppercase form exactly. getName() must not
                            // return null here.
                            if (allLabels.contains(uc.getName().toUpperCase())) {
                                allLabels.remove(uc.getName().toUpperCase());
                            }
                        }
                    }

                    if (!allLabels.isEmpty()) {
                        for (String s : allLabels) {
                            Unconformity uc = new Unconformity();
                            uc.setName(s);
                            SessionWorkspace.addUnconformity(uc);
                        }
                        // Called once, after all new unconformities are registered.
                        SessionWorkspace.associateDiscontinuitiesWithGeometries();
                        // By now allLabels holds only the names just created, so its size is the
                        // number created.
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Creation process complete.\n" + allLabels.size() + " unconformities created.", "Done", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No new unconformity objects created.", "Done", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }
    }


    public void addToTree(Unconformity uc) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // The node is appended through the model so the tree view is notified, and then the branch
        // is expanded to show it.
        model.insertNodeInto(new DefaultMutableTreeNode(uc), unconformitiesNode, unconformitiesNode.getChildCount());
        TreePath tp = new TreePath(unconformitiesNode.getPath());
        navTree.expandPath(tp);
    }

    public void removeFromTree(Unconformity uc) {
        Enumeration en = unconformitiesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // Matching is by identity, not equals(), so only the instance that was added will be
            // found. The walk does not stop at the first match.
            if (node.getUserObject() == uc) {
                // The previous leaf is looked up before the node is detached, because a removed
                // node has no neighbours left to ask. getPreviousLeaf walks the whole tree, so the
                // path expanded afterwards may lie in a branch before this one. When the node is
                // the very first leaf, its parent is expanded instead.
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public String createAnnotationsLayer(String name) {
        String s = name;
        // A null name asks the user. Cancelling the dialog gives null, and a blank entry creates
        // no layer, but the entry is still returned as typed.
        if (name == null) {
            s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
        }
        if (s != null && s.trim().length() > 0) {
            AnnotationsLayerManager.addLayer(s, "MAP_LAYER");
            TreePath tp = new TreePath(annotationsNode.getPath());
            navTree.expandPath(tp);
        }
        return s;
    }

    public String createMapShapeLayer(String name) {
        String s = name;
        if (name == null) {
            s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
        }
        if (s != null && s.trim().length() > 0) {
            ShapeLayerManager.addLayer(s);
            TreePath tp = new TreePath(mapShapeLayersNode.getPath());
            navTree.expandPath(tp);
        }
        return s;
    }

    public MapPointLayer createMapPointLayer(String name) {
        String s = name;
        if (name == null) {
            s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
        }
        // This stays null when the user cancels or enters a blank name, and callers then get null.
        MapPointLayer mpl = null;
        if (s != null && s.trim().length() > 0) {
            mpl = PointLayerManager.addLayer(s);
            SessionWorkspace.addToTree(mpl);
            // The point layer is added through SessionWorkspace, and the boreholes branch is the
            // one expanded.
            TreePath tp = new TreePath(boreholesNode.getPath());
            navTree.expandPath(tp);
        }
        return mpl;
    }

    public void removeFromTree(BoreholeLog log) {
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                // Logs sit three levels down, under dataset, then borehole, then log. The borehole
                // is matched by identity with the log's parent record.
                if (boreholeNode.getUserObject() == log.getParentRecord()) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (node.getUserObject() == log) {
                            DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                            if (prevNode == null) {
                                prevNode = (DefaultMutableTreeNode) node.getParent();
                            }
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            model.removeNodeFromParent(node);
                            TreePath tp = new TreePath(prevNode.getPath());
                            navTree.expandPath(tp);
                        }
                    }
                }
            }
        }
    }

    public void removeFromTree(BoreholeDataset bds) {
        Enumeration en = boreholesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == bds) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void rebuildLogTree(BoreholeLog l) {
        rebuildBoreholeLogTreeNode(l, l.getParentRecord());
    }

    @Override
    public void notify(BoreholeLog l) {
        // Change codes 1, 2 and 3 all cause a full rebuild of the log's node. Any other code
        // leaves the tree as it is.
        if (l.getCurrentChange() == BoreholeLog.CURRENT_CHANGE_INSERT || l.getCurrentChange() == BoreholeLog.CURRENT_CHANGE_DELETE) {
            rebuildLogTree(l);
        } else if (l.getCurrentChange() == BoreholeLog.CURRENT_CHANGE_EDIT) {
            rebuildLogTree(l);
        }
    }

    public void addToTree(BoreholeLog log) {
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                // The log is inserted under every borehole node that holds its parent record. If
                // none does, nothing is added.
                if (boreholeNode.getUserObject() == log.getParentRecord()) {
                    DefaultMutableTreeNode logNode = new DefaultMutableTreeNode(log);
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    // Inserting through the model notifies the tree, and the log node must be
                    // attached before its contents are built into it.
                    model.insertNodeInto(logNode, boreholeNode, boreholeNode.getChildCount());
                    buildUpLogInTree(log, logNode);
                    TreePath tp = new TreePath(boreholeNode.getPath());
                    navTree.expandPath(tp);
                }
            }
        }
    }

    private void importRasterTransect(CrossSection cs) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Import Raster Transect");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getPath();

            if (filePath != null) {
                // The directory is remembered only once a file has been approved.
                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                // Any answer other than YES, including closing the dialog, treats Z as absolute
                // elevation.
                boolean relativeDepth = false;

                int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                        "Is the Z value of this dataset a relative depth (rather\nthan an absolute elevation).",
                        "Z Datum", JOptionPane.YES_NO_OPTION);

                if (answer == JOptionPane.YES_OPTION) {
                    relativeDepth = true;
                }

                try {
                    RasterTransect rt = RasterTransectImporter.doImport(filePath, relativeDepth);

                    if (rt != null) {
                        cs.addRasterTransect(rt);
                        // Every panel in this list is cast to SectionWindow. Only windows showing
                        // this cross-section are refreshed.
                        for (JPanel sw : SessionWorkspace.getListSectionWindows()) {
                             System.out.println(cs.getName());
                            if(((SectionWindow)sw).getCrossSection() == cs){
                                ((SectionWindow)sw).updateVisibilityOfTransects(rt, Boolean.TRUE);
                                ((SectionWindow)sw).getSectionTransectsPanel().refreshGraphics();
                                ((SectionWindow)sw).getGraphicsPanel().refreshGraphics(false);
                            }
                        }
                
                    }
                } catch (IOException e) {
                    // TODO: use a logger
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void updateClockWatcher(TimeKeeper tk) {
        // A null time keeper leaves the tree untouched.
        if (tk != null) {
            refresh();
        }
    }

    public void initCSMInTree(Phase p, boolean create) {
        Enumeration<TreeNode> topLevelNodes = phasesNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == p) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                // The six category nodes go in the same order that populateCSMInTree uses. The
                // category fields are reassigned here, so later additions through them go to this
                // phase's nodes.
                if (create) {                    
                    sourcesNode = new DefaultMutableTreeNode("Sources");
                    receptorsNode = new DefaultMutableTreeNode("Receptors");
                    pathwaysNode = new DefaultMutableTreeNode("Pathways");
                    contaminantsNode = new DefaultMutableTreeNode("Contaminants");
                    linkagesNode = new DefaultMutableTreeNode("Pollutant Linkages");
                    networkDiagramsNode = new DefaultMutableTreeNode("Network Diagrams");
                    model.insertNodeInto(sourcesNode, node, node.getChildCount());
                    model.insertNodeInto(contaminantsNode, node, node.getChildCount());
                    model.insertNodeInto(pathwaysNode, node, node.getChildCount());
                    model.insertNodeInto(receptorsNode, node, node.getChildCount());
                    model.insertNodeInto(linkagesNode, node, node.getChildCount());  
                    model.insertNodeInto(networkDiagramsNode, node, node.getChildCount());
                } else {
                    // The phase node keeps its place but loses every category and attribute child.
                    node.removeAllChildren();
                }
                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    private DefaultMutableTreeNode getModelComponentParentNode(Phase p, ModelComponent mc) {
        Enumeration<TreeNode> topLevelNodes = phasesNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode phaseNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (phaseNode.getUserObject() == p) {
                Enumeration<?> mcParentNodes = phaseNode.children();
                while (mcParentNodes.hasMoreElements()) {
                    DefaultMutableTreeNode mcParentNode = (DefaultMutableTreeNode) mcParentNodes.nextElement();
                    if (mc instanceof Source) {
                        // Category nodes are found by their label text, so these strings must stay
                        // identical to the labels given where the categories are built. Linkages
                        // and network diagrams have no case here and always yield null.
                        if (mcParentNode.getUserObject().toString().equals("Sources")) {
                            return mcParentNode;
                        }
                    } else if (mc instanceof Receptor) {
                        if (mcParentNode.getUserObject().toString().equals("Receptors")) {
                            return mcParentNode;
                        }
                    } else if (mc instanceof Pathway) {
                        if (mcParentNode.getUserObject().toString().equals("Pathways")) {
                            return mcParentNode;
                        }
                    } else if (mc instanceof Contaminant) {
                        if (mcParentNode.getUserObject().toString().equals("Contaminants")) {
                            return mcParentNode;
                        }
                    }
                }
            }
        }
        // This is also reached when the phase has no node or the component is of none of the four
        // matched types.
        return null;
    }

    /**
     * Populate the conceptual site model tree with sources, receptors, pathways and links
     * @param p
     */
    public void populateCSMInTree(Phase p, SiteAssessment sa) {
        
        // Handles are compared case-insensitively. For example, "abc" and "ABC" compare equal, and
        // Collections.sort is stable, so such items keep the order the assessment returned. A null
        // handle throws.
        Comparator<ModelComponent> handleComparator = new Comparator<ModelComponent>() {

            @Override
            public int compare(ModelComponent p1, ModelComponent p2) {
                return p1.getHandle().toUpperCase().compareTo(p2.getHandle().toUpperCase());
            }
        };
        
        DefaultMutableTreeNode phaseNode = new DefaultMutableTreeNode(p);
        // These nodes are attached directly rather than through the model, and the branch is
        // expanded once at the end.
        phasesNode.add(phaseNode);
        // add auxiliary attributes to the phase node         
        AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();         
        // An attributes node is always the phase's first child, even when attrs is null or empty,
        // so the category nodes start at index 1.
        DefaultMutableTreeNode bdsAttrsNode =                 
                new DefaultMutableTreeNode(attrs);         
        phaseNode.add(bdsAttrsNode);        
        
        if ((attrs != null) && !attrs.isEmpty()) {
            
            List<String> attrNames = new ArrayList<String>();
            
            attrNames.addAll(attrs.getAvailableAttributeNames());
            // Attribute names are sorted in natural String order, which is case-sensitive, unlike
            // the handle sort.
            Collections.sort(attrNames);
            
            for (String s : attrNames) {
                
                AuxiliaryAttribute aa =
                        attrs.getAuxiliaryAttribute(s);
                
                DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                
                bdsAttrsNode.add(aaNode);
            }                
        }
        // The category fields now point at this phase's nodes and replace those of any phase built
        // earlier.
        sourcesNode = new DefaultMutableTreeNode("Sources");
        phaseNode.add(sourcesNode);
        
        List<ModelComponent> sList = new ArrayList<ModelComponent>();
        sList.addAll(sa.getSourcesByPhase(p));
        Collections.sort(sList, handleComparator);
        
        for (ModelComponent mc : sList) {
            createModelComponentNode(p, mc, sourcesNode);            
        }
        contaminantsNode = new DefaultMutableTreeNode("Contaminants");
        phaseNode.add(contaminantsNode);
        
        List<ModelComponent> cList = new ArrayList<ModelComponent>();
        cList.addAll(sa.getContaminantsByPhase(p));
        Collections.sort(cList, handleComparator);
        
        for (ModelComponent mc : cList) {
            createModelComponentNode(p, mc, contaminantsNode);            
        }
        pathwaysNode = new DefaultMutableTreeNode("Pathways");
        phaseNode.add(pathwaysNode);
        
        List<ModelComponent> pList = new ArrayList<ModelComponent>();
        pList.addAll(sa.getPathwaysByPhase(p));
        Collections.sort(pList, handleComparator);
        
        for (ModelComponent mc : pList) {
            createModelComponentNode(p, mc, pathwaysNode);            
        }
        receptorsNode = new DefaultMutableTreeNode("Receptors");
        phaseNode.add(receptorsNode);
        
        List<ModelComponent> rList = new ArrayList<ModelComponent>();
        rList.addAll(sa.getReceptorsByPhase(p));
        Collections.sort(rList, handleComparator);
        
        for (ModelComponent mc : rList) {
            createModelComponentNode(p, mc, receptorsNode);            
        }        
        linkagesNode = new DefaultMutableTreeNode("Pollutant Linkages");
        phaseNode.add(linkagesNode);        
        
        // Every linkage of the assessment is listed under this phase without filtering by p, and
        // in the assessment's own order.
        for (Linkage linkage : sa.getLinkages()) {
            linkagesNode.add(createLinkageNode(p, linkage, linkagesNode));
        }            
        networkDiagramsNode = new DefaultMutableTreeNode("Network Diagrams");
        phaseNode.add(networkDiagramsNode);    
        if (p != null && p.getNetWorkDiagrams() != null) {  
            for (NetworkDiagram nd : p.getNetWorkDiagrams()) {
                networkDiagramsNode.add(new DefaultMutableTreeNode(nd));
            }
        }    
        TreePath tp = new TreePath(phasesNode.getPath());
        navTree.expandPath(tp);   
    }
    
    /**
     * This wraps the linkage in a leaf. The caller attaches it, because the node is not added to
     * parentNode here.
     */
    private MutableTreeNode createLinkageNode(Phase p, Linkage linkage, DefaultMutableTreeNode parentNode) {
        return new DefaultMutableTreeNode(linkage);                        
    }
 

    /**
     * This appends the component at the end of node. Its attributes node is always its first
     * child, even when attrs is null or empty.
     */
    public void createModelComponentNode(Phase p, ModelComponent mc, DefaultMutableTreeNode node) {        
        DefaultMutableTreeNode mcNode = new DefaultMutableTreeNode(mc);
        node.add(mcNode);
        AuxiliaryAttributes attrs = mc.getAuxiliaryAttributes();
        DefaultMutableTreeNode bdsAttrsNode =                 
                new DefaultMutableTreeNode(attrs);
        mcNode.add(bdsAttrsNode);        

        if (attrs != null && !attrs.isEmpty()) {

            List<String> attrNames = new ArrayList<String>();         
            attrNames.addAll(attrs.getAvailableAttributeNames());
            Collections.sort(attrNames);

            for (String s : attrNames) {                    
                AuxiliaryAttribute aa = attrs.getAuxiliaryAttribute(s);                    
                DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                bdsAttrsNode.add(aaNode);
            }                
        }
    }
 
    
    public void addToTree(GenericImage o) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // The node is appended through the model so the view updates, and the images branch is
        // then expanded.
        model.insertNodeInto(new DefaultMutableTreeNode(o), imagesNode, imagesNode.getChildCount());
        TreePath tp = new TreePath(imagesNode.getPath());
        navTree.expandPath(tp);
    }

    public void removeFromTree(GenericImage o) {
        Enumeration en = imagesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == o) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }
   
   
    /**
     * Only the linkages node of the most recently built phase is searched.
     */
    public void removeLinkageFromModelAndTree(Linkage o) {
        Enumeration en = linkagesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == o) {
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
        // The linkage is removed from the site whether or not a tree node was found.
        CSMManager.getSite().removeLinkage(o);
    }


	private void showTableMenu(Component invoker, int x, int y, final Table o) {

		JPopupMenu menu = new JPopupMenu();

		JMenuItem mapTableItem = new JMenuItem("View/Edit Table");
		mapTableItem.setToolTipText("View the data and edit the field mappings for this table");
		mapTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FieldMappingDialog fmd = FieldMappingDialog.newInstance(o, null);
				fmd.setVisible(true);
			}
		});
		menu.add(mapTableItem);

		// Remove a table from a dataset
		JMenuItem deleteTableItem = new JMenuItem("Delete Table");
		deleteTableItem.setToolTipText("Delete this data table");
		deleteTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A table with no parent has nothing to be removed from, so the user gets an error
				// instead of a confirmation.
				if (o.getParent() != null) {

					int answer = JOptionPane.showConfirmDialog(
							SessionWorkspace.getMainWindow(),
							"Remove operation cannot be undone!", "Remove Table?",
							JOptionPane.YES_NO_OPTION);

					if (answer == JOptionPane.YES_OPTION) {
						// The table is removed from its parent's data first, then its node is
						// removed from the tree.
						o.getParent().removeTable(o);
						removeFromTree(o);
					}
				} else {
					JOptionPane.showMessageDialog(SessionWorkspace
							.getMainWindow(),
							"The table object has no parent and can't be deleted",
							"No Parent", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menu.add(deleteTableItem);

		// Handle CSV Data file saving
		JMenuItem exportTableItem = new JMenuItem("Export Table (*.csv)");
		exportTableItem.setToolTipText(
			"Export the data in this table to an Excel-compatible CSV file"
		);
		exportTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Open a file chooser
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter =
					new FileNameExtensionFilter("Data file (*.csv)", "csv");

				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Save Table To CSV Data File");
				chooser.setCurrentDirectory(
					SessionWorkspace.getCurrentDirectory()
				);
				int returnVal = chooser.showSaveDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {

					// Get the target file name
					String fileName = chooser.getSelectedFile().getPath();

					// The check ignores case, so "data.CSV" is kept as is and "data" becomes
					// "data.csv".
					if (!fileName.toLowerCase().endsWith(".csv")) {
						fileName = fileName + ".csv";
					}
					// The folder is remembered so the next file chooser in the session opens
					// there.
					SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

					try {
						TableImporter.saveCSV(o, fileName);

					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		menu.add(exportTableItem);

		// Handle grouping table entries 
		JMenuItem groupTableItem = new JMenuItem("Group Table (*.csv)");
		groupTableItem.setToolTipText(
			"Merge repeated intervals of the same value for a specific field (creates a new table)"
		);
		// Handle clicking on the button
		groupTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				//Find out the dataset which contains the table (needed to add the new table)
				BoreholeDataset parentDataset = null;
				// The first session dataset holding this table becomes the parent of the grouped
				// table. If no dataset holds it, the menu item does nothing and shows no message.
				ArrayList<BoreholeDataset> dataset = 
					SessionWorkspace.getBoreholeDatasets();
				for (BoreholeDataset bds : dataset) {
					if (bds.containsTable(o)) {
						parentDataset = bds;
						break;
					}
				}
				
				// Only get going if there's a parent dataset
				if (parentDataset != null) {
					// parentDataset is reassigned in the search loop above, so the anonymous
					// Thread needs this final copy to capture it.
					final BoreholeDataset parentDatasetFinal = parentDataset;
					// Popup a message dialog so the user can choose a 
					// field to group on
					final String selectedField = (String) JOptionPane.showInputDialog(
						(Component)SessionWorkspace.getMainWindow(),
						"Group based on field",
						"Select Field",
			    		JOptionPane.QUESTION_MESSAGE, null,
			    		o.getColumnNamesAsArray(),  // Field names
			    		null
					);
					
					// Start a thread to do the grouping work
					final JProgressBar progressBar = 
						SessionWorkspace.getProgressWidget();
					// Grouping runs off the event dispatch thread so the UI stays responsive;
					// progress is reported through the shared progress widget.
					Thread loaderThread = new Thread() {
			    		public void run() {
							TableQueryUtilities.groupIntervals(
								o, 
								selectedField,
								parentDatasetFinal,
								progressBar
							);
			    		}
					};
					loaderThread.start();

				} // end if there's a parent dataset
			} // end actionPerformed
			
		}); // end Action listener
		menu.add(groupTableItem);

		menu.show(invoker, x, y);
	}

	private void showCSMLinkageMenu(Component invoker, int x, int y, final Linkage o) {

		// With no linkage there is no menu to show.
		if (o == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();

		// This stuff here will only be available in the professional version
		if (SessionWorkspace.isProfessionalEdition()) {
			// You can only break linkages in the professional version

			String breakLabel = "Break Linkage";
			// The label shows the state when the menu was built. The action checks isBroken()
			// again when clicked.
			if (o.isBroken()) {
				breakLabel = "Un-break Linkage";
			}

			//this is the part that takes the string, breaks a Linkage!
			JMenuItem breakLinkageItem = new JMenuItem(breakLabel);
			breakLinkageItem.setToolTipText(breakLabel);
			breakLinkageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Breaking needs a reason. A cancelled or blank entry leaves the linkage
					// unchanged and skips the refresh.
					if (!o.isBroken()) {
						String s = JOptionPane.showInputDialog(
								SessionWorkspace.getMainWindow(),
								"Method / Reason",
								"Describe the method or reason",
								JOptionPane.QUESTION_MESSAGE);

						//is the string valid?
						if (s != null && s.trim().length() > 0) {
							//sure. break the linkage.
							o.breakLinkage(s);
						} else {
							// The early return skips the refresh because nothing changed.
							return;
						}
					} else {
						o.unBreakLinkage();
					}
					refresh();
				}
			});
			menu.add(breakLinkageItem);

			JMenuItem removeLinkageItem = new JMenuItem("Delete From Session");
			removeLinkageItem.setToolTipText("Permanently remove this linkage from the CSM");
			removeLinkageItem.setIcon(new ImageIcon(
				ResourceLoader.getInstance().getImage("trashCan.gif"))
			);
			removeLinkageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeLinkageFromModelAndTree(o);
				}
			});
			menu.add(removeLinkageItem);
		}

		// Outside the professional edition the menu has no items.
		menu.show(invoker, x, y);
	}

	/**
	 * Display the context menu for a CSM component (Source, Contaminant, Pathway, Receptor)
	 */
	private void showCSMComponentMenu(Component invoker, int x, int y, final ModelComponent o) {

		if (o == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();

		// This stuff here will only be available in the professional version
		if (SessionWorkspace.isProfessionalEdition()) {
			
			// Linkages
			JMenuItem createLinkageItem = new JMenuItem("Create Linkage");
			createLinkageItem.setToolTipText("Create a pollutant linkage between this object and another");
			createLinkageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buildLinkages(o);
				}
			});
			menu.add(createLinkageItem);
	
			// Re-Name
			JMenuItem renameItem = new JMenuItem("Re-Name Component");
			renameItem.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
	
					String s = JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(),"Name",
						"Enter a name for the component",
						JOptionPane.QUESTION_MESSAGE
					);
					//is the string valid?
					if (s != null && s.trim().length() > 0) {
						// Set the new name for the object
						o.setName(s.trim());	
						refresh();
					}
				}
			});
			menu.add(renameItem);
	
			// Delete the object
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(
					ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	
					int answer = JOptionPane.showConfirmDialog(
						SessionWorkspace.getMainWindow(),
						"WARNING!\n\n" +
						"Deleting a CSM component will also delete any shapes from\n" +
						"the map and section windows which are tagged with them\n" +
						"and will delete any pollutant linkages which reference\n" +
						"the deleted CSM component.\n\n" +
						"Are you sure you wish to proceed?",
	
						"Remove CSM Component?", JOptionPane.YES_NO_OPTION
					);
	
					// User clicked the yes button
					if (answer == JOptionPane.YES_OPTION) {
	
	
						// Remove the component from the site and collect
						// the linkages that referenced it
						List<Linkage> affectedLinkages =
							CSMManager.getSite().removeModelComponent(
								CSMManager.getSite().getModelComponentByHandle(
									o.getHandle()
								)
							);
						
						// Remove the linkages from the tree so they can't be used anymore
						if (affectedLinkages != null) {
							// Linkages that referenced the component come off the tree before its
							// shapes and its own node are removed.
							for (Linkage linkage : affectedLinkages) {
								removeFromTree(linkage);
							}
						}
	
						// Find the shapes tagged with this component and
						// remove them from the session
						List<GenericGeometry> allMapShapes = ShapeLayerManager.getCSMLayer().getGenericGeometry();
						// Tagged objects are gathered from the CSM map layer's geometry and from
						// every cross section.
						List<FlexibleAttribution> relatedShapes = CSMManager.getTaggedObjects(
								o.getHandle(), allMapShapes, SessionWorkspace.getCrossSections());
						
						if (relatedShapes != null) {
							
							for (FlexibleAttribution shape : relatedShapes) {
								// Decide what type of shape it is
								if (shape instanceof MapShape) {
	
									SessionWorkspace.removeShape((MapShape)shape);
	
								} else if (shape instanceof PrimitiveShape) {
	
									// Remove the primitive shape
									SessionWorkspace.removePrimitiveShape(
										(PrimitiveShape)shape
									);
	
								// Tagged a section line
								} else if (
									shape instanceof ShapeLine &&
									SessionWorkspace.hasCrossSections()
								) {
									// Search through the cross sections
									for (CrossSection cs : SessionWorkspace.getCrossSections()) {
										// Which section holds the line isn't known here, so it is
										// removed from every cross section.
										cs.removeShapeLine((ShapeLine) shape);
									} // end for each cross section
								} // end if
							} // end foreach
						} // end if
	
						// Remove the object
						removeFromTree(o);
	
					} // end if they clicked yes
	
				}
			});
			menu.add(deleteItem);
		}

		menu.show(invoker, x, y);
	}



	/**
	 * For Contaminant and Source the user chooses the target type. Pathway always links to
	 * Receptor. Receptor takes links from Pathway. Any other component type keeps TYPE_UNKNOWN as
	 * the target.
	 */
	private void buildLinkages(ModelComponent o) {

		// These are the types relevant for this object
		int  linkFromType  = CSMManager.getTypeIntFromObject(o);
		int  linkToType    = CSMManager.TYPE_UNKNOWN;
		boolean flipRelationship = false;
		
		// Set the type of linkage to create
		if (o instanceof Contaminant) {
			int action;
			String[] buttons = {
				"Contaminant --> Source", "Contaminant --> Pathway"
			};
			action = JOptionPane.showOptionDialog(
				SessionWorkspace.getMainWindow(),
				"For contaminants, you must choose a linkage type",
				"Choose Type", 
	            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
	            null, buttons, buttons[0]
			);
			// showOptionDialog returns the index of the chosen button, or CLOSED_OPTION (-1) if
			// the dialog is closed. That case ends up in the final else.
			if (action == 0) {
				linkToType   = CSMManager.TYPE_SOURCE;
			}
			else if (action == 1) {
				linkToType   = CSMManager.TYPE_PATHWAY;
			} 
			else {
				return;
			}
		} else if (o instanceof Source) {
			int action;
			String[] buttons = {
				"Source <-- Contaminant", "Source --> Pathway"
			};
			action = JOptionPane.showOptionDialog(
				SessionWorkspace.getMainWindow(),
				"For sources, you must choose a linkage type",
				"Choose Type", 
	            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
	            null, buttons, buttons[0]
			);
			if (action == 0) {
				// Flipped means o becomes the "to" end. Here the new links run Contaminant -->
				// this Source.
				flipRelationship = true;
				linkToType   = CSMManager.TYPE_CONTAMINANT;
			}
			else if (action == 1) {
				linkToType   = CSMManager.TYPE_PATHWAY;
			} 
			else {
				return;
			}
		} else if (o instanceof Pathway) {
			linkToType   = CSMManager.TYPE_RECEPTOR;
		} else if (o instanceof Receptor) {
			linkToType   = CSMManager.TYPE_PATHWAY;
			// Links are built Pathway --> this Receptor.
			flipRelationship = true;
		}

		// Get all of the objects of the to type
		Set<ModelComponent> matchToList = 
			CSMManager.getObjectsByTypeInt(linkToType);

		// Set the from and to type as strings
		String fromTypeStr = CSMManager.getModelComponentTypeAsString(linkFromType);
		String toTypeStr   = CSMManager.getModelComponentTypeAsString(linkToType);

		// Remove already linked components
		matchToList.removeAll(
			CSMManager.getSite().getComponentsLinkedTo(o)
		);
		matchToList.removeAll(
			CSMManager.getSite().getComponentsLinkedFrom(o)
		);

		// Nothing left to link to
		if (matchToList.isEmpty()) {
			JOptionPane.showMessageDialog(
				SessionWorkspace.getMainWindow(),
				o.getName() + " is already linked to all of the " + 
				toTypeStr + " objects in the model",
				"No Linkage Options",
				JOptionPane.WARNING_MESSAGE
			);
			return;
		}

		// Work out which ones the user wants to match the given object to
		CascadingListFilterDialog chooser = new CascadingListFilterDialog(
			matchToList,
			"Link " + fromTypeStr + " " + o.getName() + " [" + o.getHandle() + "] To " + toTypeStr + " Objects",
			true
		);

		// User's chosen objects - if returns NULL, user hit cancel or closed window
		ArrayList<String> choices = chooser.getCascadingPreferences();
		// A null list means the user cancelled or closed the chooser. An empty list means nothing
		// was chosen. Neither creates a linkage.
		if (choices != null && !choices.isEmpty()) {
			
			// Make new linkages
			for (String choice : choices) {
				// search the list
				for (ModelComponent mc : matchToList) {
					// Choices are matched by toString() ignoring case. If two components print the
					// same, both get linked.
					if (mc.toString().equalsIgnoreCase(choice)) {
						Linkage link = Linkage.newInstance();
						if (flipRelationship) {
							link.setTo(o);
							link.setFrom(mc);
						} else {
							link.setFrom( o );
							link.setTo  ( mc );
						}
						// Add the linkage to the manager and to the tree
						CSMManager.getSite().addLinkage(link);
						SessionWorkspace.addToTree(link);
					} // end if match
				} //end foreach match list item
			} //end foreach one of user's chosen items
		} //end if choices != NULL
	}
	/**
	 * Adds the given Borehole Dataset to the current tree
	 * 
	 * @param bds
	 */
	public void addToTree(BoreholeDataset bds) {
		//rebuild the tree
		SessionWorkspace.updateTree();
		//work out which path leads to the boreholesNode
		TreePath tp = new TreePath(boreholesNode.getPath());
		
		//stretch the tree open so we can see the children, expand it
		navTree.expandPath(tp);

	}

	/**
	 * Adds a model to the tree.
	 * 
	 * IMPORTANT NOTE: Will only add it if it's a layer model,
	 *     any other model is ignored
	 * 
	 * @param m A SQUIRREL model to add to the tree
	 * @see addToTree(LayerModel, ModelLayer) for adding model layers to a model
	 */
	public void addToTree(Model m) {

		// Only LayerModel instances are added; null and any other Model are ignored.
		if (m == null) return;

		if (m instanceof LayerModel) {

			
			LayerModel lm = (LayerModel)m;
			System.out.println(
					">>>>>>>>>>    Adding model " 
					+ lm.getName()
					+ " to the tree, it has "
					+ lm.getLayerCount() + " layers"
				);
			
			DefaultMutableTreeNode modelNode = new DefaultMutableTreeNode(m);
			
			DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
			// The model node is inserted through the tree model so the tree is told about it.
			// Children below are attached with add(), which fires no tree-model events.
			model.insertNodeInto(
				modelNode, 
				layerModelNode, 
				layerModelNode.getChildCount()
			);
			
			if (lm.hasLayers()) {
				// Add all of the layers
				for(ModelLayer layer : lm.getLayers()) {
					System.out.println(
							"Adding a layer..."
							+ layer.getName()
						);
					DefaultMutableTreeNode layerNode = new DefaultMutableTreeNode(layer);
					modelNode.add(layerNode);
					// Add any layer data to the model - inside the layer node
					if (layer.hasLayerData()) {
						DefaultMutableTreeNode layerDataNode = 
							new DefaultMutableTreeNode(layer.getLayerData());
						layerNode.add(layerDataNode);
					}
					// Add all of the layer attributes
					DefaultMutableTreeNode attrsNode = 
						new DefaultMutableTreeNode(layer.getAuxiliaryAttributes());
					// The attributes node is added even when the layer has no auxiliary
					// attributes.
					layerNode.add(attrsNode);
					for (AuxiliaryAttribute aa :
						layer.getAuxiliaryAttributes().getAuxiliaryAttributes().values()
					) {
						
						// Each auxiliary attribute gets its own child node under the attributes
						// node.
						attrsNode.add(
							buildAttributeNode(aa)
						);
						
					} // end foreach aux attribute
				} // end foreach layer
			} // end if model has layers
			
			// make sure that it shows up on the tree
			TreePath tp = new TreePath(layerModelNode.getPath());
			navTree.expandPath(tp);
		}
	}
	
	/**
	 * Adds just a layer to an exisiting model - it will search
	 * and find the correct model in the tree.
	 * 
	 * @param model The LayerModel to add the layer to
	 * @param layer The Layer to insert into the model
	 */
	public void addToTree(LayerModel model, ModelLayer layer) {

		if (model == null || layer == null) return;

		// find the right model
		Enumeration<?> topLevelNodes = layerModelNode.children();
		while(topLevelNodes.hasMoreElements()) {

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();

			// The model is matched by identity, not equals(). The loop doesn't stop at the first
			// match, so every node holding this model gets the layer.
			if (node.getUserObject() == model) {

				// found it. now add the layer in...
				DefaultMutableTreeNode layerNode = 
					new DefaultMutableTreeNode(layer);
				// add any layer data
				DefaultMutableTreeNode layerDataNode = 
					new DefaultMutableTreeNode(layer.getLayerData());
				// Unlike addToTree(Model), the layer data node is added here without a
				// hasLayerData() check.
				layerNode.add(layerDataNode);
				
				((DefaultTreeModel)navTree.getModel()).insertNodeInto(
					layerNode,
					node,
					node.getChildCount()
				);
			}
		}
	}
	
	
	/**
	 * Adds an OBJ object to the tree under the modelled objects node.
	 * 
	 * @param obj The OBJObject to add to the tree
	 */
	public void addToTree(OBJObject obj) {

		if (obj == null) return;
		
		DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
		model.insertNodeInto(
			node, 
			modelledObjectNode, 
			modelledObjectNode.getChildCount()
		);
	}


	/**
	 * Adds a new AnnotationCollection to the tree.  It will become
	 * a child node of the cross-section.
	 * 
	 * @param cs The CrossSection parent
	 * @param a The AnnotationCollection to add as a child
	 */
	public void addToTree(CrossSection cs, AnnotationCollection a) {

		// Null check
		if (cs == null || a == null) return;

		// Only direct children of the sections node are searched, matched by identity. If the
		// section isn't found, nothing is added.
		Enumeration<?> topLevelNodes = sectionsNode.children();

		while(topLevelNodes.hasMoreElements()) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();

				if (node.getUserObject() == cs) {

					DefaultMutableTreeNode annoNode = new DefaultMutableTreeNode(a);

					// add() fires no tree-model event, so the refresh below is what brings the new
					// node into view.
					node.add(annoNode);
					//work out which path leads to the annoNode
					TreePath tp = new TreePath(annoNode.getPath());

					//stretch the tree open so we can see the children, expand it
					navTree.expandPath(tp);
					refresh();
					// Only the first matching section node gets the child.
					break;
				}
			}
	}


	/**
	 * Adds a new ProfileShapeLayer to the tree.  It will become
	 * a child node of the cross-section.
	 * 
	 * @param cs The CrossSection parent
	 * @param s The ProfileShapeLayer to add as a child
	 */
	public void addToTree(CrossSection cs, ProfileShapeLayer s) {

		// Null check
		if (cs == null || s == null) return;

		// This works the same way as the AnnotationCollection overload: identity match on direct
		// children, add(), then refresh, with only the first match used.
		Enumeration<?> topLevelNodes = sectionsNode.children();

		while(topLevelNodes.hasMoreElements()) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();

				if (node.getUserObject() == cs) {

					DefaultMutableTreeNode annoNode = new DefaultMutableTreeNode(s);

					node.add(annoNode);
					//work out which path leads to the annoNode
					TreePath tp = new TreePath(annoNode.getPath());

					//stretch the tree open so we can see the children, expand it
					navTree.expandPath(tp);
					refresh();
					break;
				}
			}
	}
	
	//This brings up a window where the object can be renamed
	private void showRenameDialog(Named rename)	{
		
		// A Named that is neither Layerable nor MapShapeLayer keeps an empty current name. Window
		// layers are matched against that name.
		String currentname = "";
		// Work out the current name of the layer
		if (rename instanceof Layerable) {
			currentname = ((Layerable)rename).getLayerLabel();
		} else if (rename instanceof MapShapeLayer) {
			currentname = ((MapShapeLayer)rename).getName();
		}
		
		// The current name is the initial value. An empty reply is rejected, but whitespace-only
		// text is accepted as is.
		String name = JOptionPane.showInputDialog(
                    "Enter the new name for the layer.", currentname);
		
		//the user inputted some valid text so changes can be made
		if ((name != null) && (!name.equals(""))) {
			
			// Rename maps layers if its a sub-node of the map windows
			if (rename instanceof MapShapeLayer) {
				// Loop through all of the map windows and update any layers
				// referencing this MapShapeLayer
				for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
					// In each map window, check all of the layers
					for (WindowLayer l : mw.getMapWindowConfiguration().getLayers()) {
						// If the map shape layer title matches the label of the layer
						if (l.getLayer() instanceof DrawableMapShapeLayer &&
							l.getLayer().getLayerLabel().equals(
							currentname ))
						{
							// Matching is by label text, so every layer in every map window with
							// the old label is renamed.
							l.setName(name);
							((DrawableMapShapeLayer)l.getLayer()).setName(name);
							mw.refresh();
						}
					} // end foreach layer in map window
				} // end foreach map window
			}
			// Is it a layer of a map window?
			else {
				// Loop through all of the map windows and update any layers
				// referencing this Layerable
				for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
					// In each map window, check all of the layers
					for (WindowLayer l : mw.getMapWindowConfiguration().getLayers()) {
						// If the layerable title matches the label of the layer
						if (l.getLayer().getLayerLabel().equals(
							currentname ))
						{
							l.setName(name);
							mw.refresh();
						}
					} // end foreach layer in map window
				} // end foreach map window
			}
			
			// Rename the actual sub-node value
			rename.setName(name);
			refresh();
		}
	}
	
	/** @return A rename JMenuItem for popup menus */
	public JMenuItem getRenameItem(final Object o) {
		
		JMenuItem rename = new JMenuItem("Rename");
		rename.setToolTipText("Rename the layer");
		rename.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				
				// o must implement Named, otherwise the cast throws when the item is clicked.
				showRenameDialog((Named) o);
			}
		});
		
		return rename;
	}

}
