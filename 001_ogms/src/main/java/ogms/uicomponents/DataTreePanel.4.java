package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.Regular3DGrid;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapServiceLayer;
import ogms.uicomponents.tabular.FieldMappingDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Feature;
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
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Navigation tree panel for the session's data. Clicks on a node update the shared selection in
 * SessionWorkspace, repaint the map and section windows, open the node's context menu, or open a
 * viewer on double-click.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    private DefaultMutableTreeNode root;
    private ObjectTree navTree;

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
}
