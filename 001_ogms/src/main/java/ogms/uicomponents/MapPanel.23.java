package ogms.uicomponents;

import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.licensing.LicenseManager;
import ogms.net.wms.WebMapServiceLayer;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.undo.UndoManager;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * The panel displayed within each MapWindow that draws the GIS information and map layers.
 * MapPanel is JPanel that can display one or more raster and vector
 * map layers at a specific scale and geographic location. The class handles
 * the drawing of all map layers and graphical map annotations.
 * Draws the details of the map to reflect the user selected region and scale.
 * <UL>
 *  <LI>Renders the scale bar and north arrow</LI>
 *  <LI>Render any active annotations that have been drawn</LI>
 *  <LI>Render any GI/MI sample locations</LI>
 *  <LI>Handle mouse, keyboard and scroll events associated with the map canvas</LI>
 *  <LI>Renders the active GIS Layers (as initiated by the MapWindow)</LI>
 * </UL>
 *
 */
public class MapPanel extends JPanel implements
        Scrollable,
        MouseMotionListener,
        MouseListener,
        KeyListener,
        ClockWatcher,
        PixelTransformer {

    /** The window this panel is displayed within */
    private MapWindow controllingWindow = null;
    /** The currently active and editable represented by a MapObject */
    private MapObject active = null;
    /** The currently active primitive shape **/
    private PrimitiveShape activePrimitiveShape = null;
    /** The last mouse position before a drag event **/
    private Point2D.Double preMoveMousePos;
    /** Coordinates of the active shape before a move **/
    private List<PointXY> mapShapeCoords;
    /** a non-subclass variable referencing the mappanel */
    private MapPanel self;

    /** The floating palette for any control buttons to be displayed as map features are edited */
    private FloatingPalette palette = null;

    /** The label currently being edited */
    private Label activeLabel;
    /** The callout currently being edited */
    private Callout activeCallout;
    /** The picture currently being edited */
    private Picture activePicture;
    /** The arrow currently being edited */
    private Arrow activeArrow;
    /** The shape currently being edited */
    private Shape activeShape;
    /** The last centre point set via setCentrePoint */
    private PointXY lastCentrePoint;

    //--------- COPYING SHAPES --------////

    /**
     * public boolean copyPrimitiveShape
     * Creates a copy of the current active primitive map shape, performs a
     * small position shift in the displayed active layer, and adds the copied
     * shape to the selected layer
     */
    public boolean copyPrimitiveShape() {
        // The phase layers are offered only when the active layer is a Phase and the shape is a
        // model component, or when the active layer is a drawable shape layer.
        boolean includePhases = false;
        if (((controllingWindow.getActiveLayer().getLayer() instanceof Phase) && CSMManager.isCSMObject(activePrimitiveShape)) || (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)) {
            includePhases = true;
        }
        // A null selection makes the method return false without copying anything.
        FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(self, includePhases, null);
        Point2D.Double newCoord;
        if (selectedLayer != null) {
            boolean inclFlex = true;
            PrimitiveShape newShape = activePrimitiveShape.deepCopy(inclFlex);
            if (selectedLayer instanceof MapShapeLayer) {
                // This loop has no break, so every drawable layer whose parent is the selected
                // layer is checked, and the copy is nudged for each one that is also the active
                // layer.
                for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                    // When copying into the active layer, nudge the
                    // X and Y position of the copied shape
                    if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                        if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())) {
                            newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
                            newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
                        }
                    }
                }
            } else {
                if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
                    newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
                }
            }

            //A map shape layer, not in the database.  Looping through all the
            //visible layers in this window to get the Map Shape layer.
            if (selectedLayer instanceof MapShapeLayer) {
                DrawablePrimitiveShape newDPS = new DrawablePrimitiveShape(newShape);

                boolean layerFound = false;
                if (controllingWindow.getMapWindowConfiguration().hasLayers()) {
                    // There is no break here either, so every matching drawable layer receives the
                    // same DrawablePrimitiveShape instance, and the last match becomes the active
                    // layer.
                    for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                        if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                            ((DrawableMapShapeLayer) wl.getLayer()).addDrawablePrimitiveShape(newDPS);
                            wl.setVisible(true);
                            controllingWindow.setActiveLayer(wl);
                            layerFound = true;
                        }
                    }
                }

                // No drawable layer in this window wraps the selected layer, so a new one is
                // created to hold the copy.
                if (!layerFound) {
                    WindowLayer wl = createNewLayer(selectedLayer);
                    ((DrawableMapShapeLayer) wl.getLayer()).addDrawablePrimitiveShape(newDPS);
                }

                // The copy becomes the active primitive shape only in this branch; the phase
                // branch leaves activePrimitiveShape unchanged.
                activePrimitiveShape = newShape;
            } else {
                //A CSM phase layer: make it active and link the copied shape
                //to a model component
                boolean success = true;

                // The layer switch and the model component prompt happen only when copying into a
                // different phase. A copy into the active phase goes straight into the CSM layer
                // without setCSMComponent.
                if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    if (controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer) != null) {
                        controllingWindow.setActiveLayer(controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer));
                    } else {
                        WindowLayer wl = new WindowLayer();
                        wl.setLayer((Phase) selectedLayer);
                        controllingWindow.getMapWindowConfiguration().addLayer(wl);
                        controllingWindow.setActiveLayer(wl);
                    }

                    controllingWindow.getActiveLayer().setVisible(true);

                    if (!setCSMComponent(newShape)) {
                        success = false;
                    }
                }

                // On failure the active layer has already been switched and made visible, but the
                // copy is not added anywhere.
                if (!success) {
                    return false;
                }

                MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
                shapeBucket.addPrimitiveShape(newShape);
            }
            return true;
        }
        return false;
    }

    private Point2D.Double nudgeNewPrimitiveShapeOrigin(PrimitiveShape newShape) {
        Point2D.Double pixelXY = PanelCoordinateTranslation.translateBNGToPanelXY(newShape.getOrigin(), getScope(), getScaling());
        // The copy is offset by 50 pixels right and 50 pixels down at the current zoom. For
        // example, an origin drawn at (200, 120) moves to (250, 170) before being converted back.
        // The offset in map units therefore grows as the user zooms out.
        pixelXY.x = pixelXY.getX() + 50;
        pixelXY.y = pixelXY.getY() + 50;
        //Convert the shifted pixel position back to map coordinates
        Point2D.Double newCoord = PanelCoordinateTranslation.translatePanelXYToBNG(pixelXY.getX(), pixelXY.getY(), getScope(), getScaling());
        return newCoord;
    }

    /**
     * public boolean copyShape
     * Creates a copy of the current active shape, performs a small position
     * shift in the displayed active layer, and adds the copied shape to the
     * selected layer
     */
    public boolean copyShape(DrawableMapShape dms, boolean makeNewShape) {
        boolean includePhases = false;
        // Phase layers are offered only in the professional version. The other conditions are the
        // same as in copyPrimitiveShape.
        if (LicenseManager.isProfessionalVersion() && (((controllingWindow.getActiveLayer().getLayer() instanceof Phase) && CSMManager.isCSMObject(dms.getShape())) || (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer))) {
            includePhases = true;
        }
        FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(self, includePhases, null);
        if (selectedLayer != null) {
            boolean inclFlex = true;
            MapShape newShape = dms.getShape().deepCopy(inclFlex);

            if (selectedLayer instanceof MapShapeLayer) {
                for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                    // When copying into the active layer, nudge the
                    // X and Y position of the copied shape
                    if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                        if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())) {
                            // With makeNewShape false this is a move, and a move into the layer it
                            // already sits in is refused before anything is changed.
                            if (!makeNewShape) {
                                JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", "Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                            // This shifts the vertices of newShape in place, so the copy never
                            // lands exactly on the original.
                            shiftAllCoordsBySetNumPixels(50, newShape);
                        }
                        // Only the first matching layer is considered
                        break;
                    }
                }
            } else {
                if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    // This is the same rule for phase layers: a move into the active phase is
                    // refused.
                    if (!makeNewShape) {
                        JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", "Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    shiftAllCoordsBySetNumPixels(50, newShape);
                }
            }

            //A map shape layer, not in the database.  Looping through all the
            //visible layers in this window to get the Map Shape layer.
            if (selectedLayer instanceof MapShapeLayer) {
                DrawableMapShape newDMS = new DrawableMapShape(newShape, controllingWindow);

                boolean layerFound = false;
                if (controllingWindow.getMapWindowConfiguration().hasLayers()) {
                    for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                        if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                            ((DrawableMapShapeLayer) wl.getLayer()).addDrawableMapShape(newDMS);
                            wl.setVisible(true);
                            controllingWindow.setActiveLayer(wl);
                            layerFound = true;
                            // Unlike copyPrimitiveShape, only the first matching drawable layer
                            // receives the copy.
                            break;
                        }
                    }
                }

                if (!layerFound) {
                    WindowLayer wl = createNewLayer(selectedLayer);
                    ((DrawableMapShapeLayer) wl.getLayer()).addDrawableMapShape(newDMS);
                }

                // The new drawable shape becomes the active map object so later edits apply to the
                // copy.
                active = newDMS;
            } else {
                //A CSM phase layer: make it active and link the copied shape
                //to a model component
                boolean success = true;

                // As in copyPrimitiveShape, only a copy into a different phase switches layers and
                // prompts for a model component.
                if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    if (controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer) != null) {
                        controllingWindow.setActiveLayer(controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer));
                    } else {
                        WindowLayer wl = new WindowLayer();
                        wl.setLayer((Phase) selectedLayer);
                        controllingWindow.getMapWindowConfiguration().addLayer(wl);
                        controllingWindow.setActiveLayer(wl);
                    }

                    controllingWindow.getActiveLayer().setVisible(true);

                    if (!setCSMComponent(newShape)) {
                        success = false;
                    }
                }

                if (!success) {
                    return false;
                }

                MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
                // Shapes on phase layers are stored in the shared CSM layer rather than in the
                // window layer.
                shapeBucket.addMapShape(newShape);
            }
            return true;
        }
        return false;
    }

    /**
     * public void shiftAllCoordsBySetNumPixels(int deltaPixels, MapShape shape)
     * Moves a shape's location on the screen (various pixels down and to the right)
     * such that it does not overlap with the original
     */
    public void shiftAllCoordsBySetNumPixels(int deltaPixels, MapShape shape) {
        // The same delta is added to both pixel axes, so the shift is diagonal, down and to the
        // right on screen.
        Point2D.Double pixelXY;
        Point2D.Double newCoord;
        List<Coord> newCoords = new ArrayList<Coord>();
        for (PointXY eachXY : shape.getVertices()) {
            pixelXY = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, getScope(), getScaling());
            pixelXY.x = pixelXY.getX() + deltaPixels;
            pixelXY.y = pixelXY.getY() + deltaPixels;
            //Calculate the new coordinates by shifting the pixel positions
            //of all the vertices
            newCoord = PanelCoordinateTranslation.translatePanelXYToBNG(pixelXY.getX(), pixelXY.getY(), getScope(), getScaling());
            newCoords.add(new Coord(newCoord.getX(), newCoord.getY()));
        }
        // The old vertices are cleared first, so the shape holds only the shifted list.
        shape.clearCoordinates();
        shape.setVertices(newCoords);
    }

    /**
     * private void recordMapShapePreMovePosition(MouseEvent e)
     * Begins process of repeating small changes to shape geometry when a user
     * tries to move a shape
     */
    private void recordMapShapePreMovePosition(MouseEvent e) {
        controllingWindow.getMapDrawingModes().setShapeDrag();
        preMoveMousePos = new Point2D.Double(e.getX(), e.getY());
        // The snapshot uses new Coord objects, so it keeps the pre-drag positions while the live
        // vertices are rewritten during the drag.
        mapShapeCoords = new ArrayList<>();
        for (PointXY xy : ((DrawableMapShape) active).getCoordinates()) {
            mapShapeCoords.add(new Coord(xy.getX(), xy.getY()));
        }
    }

    /**
     * private void moveWholeShape(MouseEvent e)
     * Performs the small changes to shape geometry such that when finished,
     * the user has moved a shape a significant amount from the original geometry
     */
    private void moveWholeShape(MouseEvent e) {
        // The delta is measured from the mouse press, not from the previous drag event. For
        // example, a press at (100, 100) and a drag event at (130, 90) give (30, -10), which is
        // applied to the snapshot. Repeated events therefore do not accumulate rounding drift.
        double deltaX = e.getX() - preMoveMousePos.getX();
        double deltaY = e.getY() - preMoveMousePos.getY();
        MapShape shape = ((DrawableMapShape) active).getShape();
        Coord xy;
        Point2D.Double oldPosPixelXY;
        Point2D.Double newPosPixelXY;
        Point2D.Double newXY;
        List<Coord> newCoords = new ArrayList<Coord>();
        // The loop indexes the snapshot by the shape's current vertex count. The count must not
        // change between recordMapShapePreMovePosition and the drag.
        for (int i = 0; i < shape.getNumVertices(); i++) {
            xy = (Coord) mapShapeCoords.get(i);
            oldPosPixelXY = PanelCoordinateTranslation.translateBNGToPanelXY(xy, controllingWindow.getScope(), controllingWindow.getScaling());
            newPosPixelXY = new Point2D.Double(oldPosPixelXY.getX() + deltaX, oldPosPixelXY.getY() + deltaY);
            newXY = PanelCoordinateTranslation.translatePanelXYToBNG(newPosPixelXY.getX(), newPosPixelXY.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
            newCoords.add(new Coord(newXY.getX(), newXY.getY()));
        }
        // The live vertex list is emptied and then replaced with the offset positions.
        shape.getVertices().clear();
        shape.setVertices(newCoords);
        refreshGraphics();
    }

    /**
     * private boolean isShapeVisible(WindowLayer wl, FlexibleAttribution shape)
     * Determines whether the attribute type (source, pathway, receptor,
     * contaminant, etc.) is currently checked to be drawn
     */
    private boolean isShapeVisible(WindowLayer wl, FlexibleAttribution shape) {
        // Shapes that are not model components skip the phase visibility checks.
        ModelComponent mc = CSMManager.getCSMObject(shape);
        //Not a model component, so always visible
        if (mc == null) {
            return true;
        }

        // Once the shape is a model component, the window layer must hold a Phase for these casts.
        if ((mc instanceof Source) && (((Phase) wl.getLayer()).areSourcesVisible())) {
            return true;
        } else if ((mc instanceof Pathway) && (((Phase) wl.getLayer()).arePathwaysVisible())) {
            return true;
        } else if ((mc instanceof Receptor) && (((Phase) wl.getLayer()).areReceptorsVisible())) {
            return true;
        } else if ((mc instanceof Contaminant) && (((Phase) wl.getLayer()).areContaminantsVisible())) {
            return true;
        }

        // This is reached when the component type is hidden in this phase, or is none of the four
        // checked types.
        return false;
    }

    /**
     * private void recordMapPointPreMovePosition(MouseEvent e)
     * Begins process of moving a map point when a user
     * tries to move a shape
     */
    private void recordMapPointPreMovePosition(MouseEvent e) {
        controllingWindow.getMapDrawingModes().setShapeDrag();
        preMoveMousePos = new Point2D.Double(e.getX(), e.getY());
    }

    /**
     * public void moveActivePoint(MouseEvent e)
     * Moves active map point
     */
    public void moveActivePoint(MouseEvent e) {
        // The active object must be a DrawableMapPoint. The point jumps to the cursor position
        // itself rather than being offset by a delta from the press.
        MapPoint point = ((DrawableMapPoint) active).getPoint();
        Point2D.Double newPosPixelXY = new Point2D.Double(e.getX(), e.getY());
        Point2D.Double newXY = PanelCoordinateTranslation.translatePanelXYToBNG(newPosPixelXY.getX(), newPosPixelXY.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
        point.setX(newXY.getX());
        point.setY(newXY.getY());
        refreshGraphics();
    }

    /**
     * public resetPalette
     * Resets the floating control palette, if there is one
     */
    public void resetPalette() {
        if (palette != null) {
            palette.reset();
        }
    }

    /**
     *  Returns whether the active map object is a map shape.
     */
    public boolean isShapeActive() {
        if (active == null) {
            return false;
        } else {
            return active instanceof DrawableMapShape;
        }
    }

    /**
     * Converts from the world to the screen coordinate system.
     * Required by PixelTransformer.
     * @param real the real world coordinate to transform
     * @return the equivalent point on the screen coordinate system
     */
    @Override
    public PointXY toScreen(PointXY real) {
        Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(real, controllingWindow.getScope(), controllingWindow.getScaling());
        return new Coord(p.getX(), p.getY());
    }

    /**
     * Converts from the screen to the world coordinate system.
     * Required by PixelTransformer.
     * @param screen the screen coordinate system to transform
     * @return the equivalent point on the world coordinate system
     */
    @Override
    public PointXY toReal(PointXY screen) {
        Point2D.Double p = PanelCoordinateTranslation.translatePanelXYToBNG(screen.getX(), screen.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
        return new Coord(p.getX(), p.getY());
    }

    @Override
    public double getScale() {
        return controllingWindow.getScaling().getScale();
    }

    @Override
    public boolean isResizeOnZoom() {
        if (controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection) {
            // The attribute is compared ignoring case, so "TRUE" and "True" also enable resizing.
            if (((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    public void renderPDF(PDFDocument pdfDoc) {
        //Grab the pdfPage and render the map
        Paper p = new Paper();
        // The page is sized to the panel's pixel dimensions with no margins. PageFormat units are
        // 1/72 inch, so an 800 x 600 panel gives an 800 x 600 point page.
        double w = this.getWidth();
        double h = this.getHeight();
        p.setSize(w, h);
        p.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(p);

        PDFPage newPage = pdfDoc.createPage(pf);
        Graphics2D g2d = newPage.createGraphics();
        // The panel is painted directly onto the PDF graphics, so the page shows what
        // paintComponent draws at the current scope and scale.
        this.paintComponent(g2d);

        // Add the new pdfPage to the document
        pdfDoc.addPage(newPage);
    }

    /**Flags the cross sections crossed by a modified map shape
     * @param active the modified map object*/
    private void setAffectedSectionFlag(MapObject active) {
        // Only map shapes can cross a section, so any other data object is ignored.
        if (active == null || active.getDataObject() == null || !(active.getDataObject() instanceof MapShape)) {
            return;
        }

        if (SessionWorkspace.getCrossSections() != null) {
            for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                // Intersecting sections are only flagged here; no flag is ever cleared by this
                // method.
                if (CrossSectionUtils.crossSectionIntersectsTestLine((MapPlaneLine) active.getDataObject(), cs)) {
                    cs.setMarkersChanged(true);
                }
            }
        }
    }

    /*
     * Annotation code
     */
    /*
     * Returns true if no annotation is currently being edited.
     */
    private boolean noActiveAnnotation() {
        // Any one annotation under edit counts as active.
        if (activeLabel != null || activeCallout != null || activePicture != null
                || activeArrow != null || activeShape != null) {
            return false;
        } else {
            return true;
        }
    }

    private void stackUndoable(Undoable u, String description) {
        UndoManager.stackUndoable(u, description);
        // The undo and redo buttons are refreshed after each push so their enabled state matches
        // the undo stack.
        controllingWindow.enableDisableUndoRedoButtons();
    }

    /**
     * Set the last centre point.
     * @param p the point to save
     */
    public void setCentrePoint(PointXY p) {
        lastCentrePoint = p;
    }

    /**
     * Returns the current selected font.
     * @return the current font
     */
    public Font getCurrentFont() {
        return getFont();
    }

    /**
     * Place a shape annotation on to the map at the specifed coordinate
     * @param shapeName the library name of the shape
     * @param promptLabel true if we're to show a dialog box to add a label
     * false otherwise.
     * @param activeLayerable  Layer to write for this record to
     * @param editedPoint Where on the GUI map this shape should be placed
     * @param promptForCSM true to link the shape to a model component
     */
    private void placeShape(String shapeName, boolean promptLabel,
            AnnotationCollection activeLayerable, PointXY editedPoint, boolean promptForCSM) {

        // A null name means the shape chooser was cancelled, and nothing is placed or repainted.
        if (shapeName == null) {   // Cancel was pressed.
            return;
        }
        // With an empty library nothing is placed and no repaint happens.
        if (AnnotationsLibrary.getShapes().size() > 0) {
            AnnotationCollection ac = activeLayerable;
            ShapePath s = AnnotationsLibrary.getShape(shapeName);
            Shape p = null;

            // A name missing from the library leaves p null, so nothing is added, but the panel is
            // still repainted.
            if (s != null) {
                p = new Shape();
                p.setPath(s);
                p.setLineWeight(1);
            }

            // Edit the anchor point:
            if (p != null) {
                p.setName(s.getName());
                p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());
                // The new shape takes its LAYER_SCALE from the collection it is placed in.
                String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
                p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
                // Text box shapes are matched by a substring of the name, so any library name
                // containing "Text Box" loses its colours.
                if (shapeName.contains("Text Box")) {
                    //Ensure any library fill / line colours are removed
                    p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
                    p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
                }
                // The shape is added before any prompt, so cancelling the text dialog still leaves
                // the shape on the map without a TEXT attribute.
                ac.add(p);
                boolean successTag = false;
                if (promptForCSM) {
                    successTag = linkAnnotationToModelComponent(p, "Source", true);
                }
                // The text prompt is shown only when the shape was not linked to a model
                // component.
                if (!successTag && promptLabel) {
                    String text = JOptionPane.showInputDialog("Add Text");
                    if (text != null) {
                        p.getAuxiliaryAttributes().setAttributeValue("TEXT", text);
                    }
                }
            }
            refreshGraphics();
        }
    }

    private boolean isAGSWMSActive() {

        // A missing active layer, or one with no layer object, counts as not active.
        if (controllingWindow.getActiveLayer() != null) {
            Layerable activeLayerable = controllingWindow.getActiveLayer().getLayer();
            if (activeLayerable != null) {
                String serviceName;
                if (activeLayerable instanceof WebMapServiceLayer) {
                    WebMapServiceLayer wmsl = (WebMapServiceLayer) activeLayerable;
                    // The name checked is the parent title and the layer name joined by a single
                    // space, compared ignoring case.
                    serviceName = wmsl.getParentTitle() + " " + wmsl.getName();
                    if (serviceName.equalsIgnoreCase("AGS EXPORT BOREHOLES")) {
                        return true;
                    }
                }
            }
        }
        return false;
    } // isAGSWMSActive
}
