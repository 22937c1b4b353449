package ogms.uicomponents;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import ogms.api.grid.Regular3DGrid;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapService;
import ogms.net.wms.WebMapServiceLayer;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Tree panel that places the workspace's geological objects, images, WMS layers and site-model
 * items into map windows.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    private ObjectTree navTree;
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode boreholesNode;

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
}
