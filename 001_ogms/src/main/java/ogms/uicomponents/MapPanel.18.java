package ogms.uicomponents;
import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.GridUtilities;
import ogms.api.grid.IndexedCoord;
import ogms.api.grid.Regular3DGrid;
import ogms.api.grid.Voxel;
import ogms.api.grid.VoxelColumn;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.DrawableShapeGroup;
import ogms.renderers.DrawableSpatialCoverage;
import ogms.renderers.DrawableTriangleMesh;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * The JPanel upon which the map is drawn and edited.  Handles the mouse
 * listeners that use the Swing toolkit as a user interface.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {
    
    /**************************************************************************
     * Main controlling window
     *************************************************************************/
    // The frame controlling the panel
    private MapWindow controllingWindow = null;
    
    /**************************************************************************
     * For drawing and editing, etc.
     *************************************************************************/
    // The current context as set by the user
    private MapContext mc = null;
    
    // All of the map objects to be drawn at once
    private List<MapObject> mapObjects = null;

    // The panel is in a state where the user must select an active object
    private MapObject active = null;
    
    // Hover tolerance in pixels and its equivalent in map units
    private int pixelTolerance = 4;
    /**
     * Derived from pixelTolerance and the current scale each time a line node is searched for.
     */
    private double xyTolerance = 0.0;
    
    // A reference to the object that the user is currently hovering over
    private WZVertex hoverWPOS = null;
    private Point2D.Double hoverMapPosition = null;
    
    private WZVertex detectedWPos = null;
    
    /**
     * Finds the map object within hover distance of the screen coordinate.  Objects
     * that do not belong to the active layer cannot be picked; null is returned if
     * no object can be picked.
     */
    private MapObject findWhichMapObject(int mousePositionX, int mousePositionY) {
        // Cleared first so a miss leaves no stale hover position.
        hoverMapPosition = null;
        Point2D.Double mousePoint = new Point2D.Double(mousePositionX, mousePositionY);
        
        // BNG bounds of the visible window
        Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
        Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(this.getWidth(), this.getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
        // Ordered as left X, right X, then the Y of the bottom and top panel edges, all in BNG;
        // the hit test takes the bounds in this order.
        double[] windowBNGBounds = new double[] {topLeft.getX(), bottomRight.getX(), bottomRight.getY(), topLeft.getY()};
        
        for (MapObject mo : this.mapObjects) {
            // Starts at (-1, -1) and is filled in by the hit test; on a hit the same instance
            // becomes both the hover and the detected vertex.
            WZVertex wPos = new WZVertex(-1.0, -1.0);
            // Objects are tested in list order and the first hit wins, so coverages and meshes,
            // which are inserted at index 0, are tried before later objects.
            if (mo.checkIfLineSegmentWithinToleranceDistance(mousePoint, windowBNGBounds, wPos)) {

                if (mo instanceof DrawableMapShape) {
                    MapShape csmCandidate = ((DrawableMapShape)mo).getShape();
                    
                    if (csmCandidate!= null && CSMManager.isCSMObject(csmCandidate) && !SessionWorkspace.isProfessionalEdition()) {
                        // You cannot edit CSM shapes with community edition
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Shapes tagged as CSM objects cannot be edited\nusing the Community Edition of " + SessionWorkspace.getApplicationName(), "Shape Not Editable", JOptionPane.WARNING_MESSAGE);
                        
                        // Returning here ends the whole search, so no later object is tried, and
                        // the dialog appears on every pick attempt over such a shape.
                        return null;
                    }

                    // If the layer is active  
                    if (controllingWindow.getActiveLayer() != null && ((controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) || (controllingWindow.getActiveLayer().getLayer() instanceof Phase))) {
                     
                        // check the type. If it is a drawable map shape layer then check that the
                        // shape is in the active layer, otherwise return null
                        if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                            DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
                            
                            if (!dmsl.getDrawableShapes().contains(mo)) {
                                // A hit on a shape outside the active shape layer ends the search
                                // with null rather than moving on to other objects.
                                return null;
                            }
                            
                        } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                            
                            // first get the phase
                            Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();

                            // analyse the shapes and filter those that are used by the selected
                            // phase - then search for the shapes that match the selected phase
                            MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
                            
                            // get a list of the shapes based on their phase
                            List<MapShape> phaseShapes = CSMManager.getShapesByPhase(p, shapeBucket.getShapes(), true);    // do include no phase here
                                    
                            boolean belongsToActiveLayer =  false;
                            
                            // now search to see if the object we clicked on is part of the selected phase
                            if (phaseShapes != null && phaseShapes.size() > 0) {
                               
                                 for (MapShape ms: phaseShapes) {
                                    
                                     // Identity comparison: only the exact shape instance counts,
                                     // not an equal copy.
                                     if (((DrawableMapShape)mo).getShape() == ms) {
                                         belongsToActiveLayer =  true;

                                         break;
                                     }
                                 }                                 

                             } 
                            
                             // if it doesnt belong to the active layer do not allow interaction
                             if (!belongsToActiveLayer)
                                 return null;

                        }
                        
                    } else {
                        // With no shape or phase layer active, drawable shapes are skipped, but
                        // non-shape map objects can still be picked.
                        continue;
                    }

                }
                
                hoverMapPosition = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
                hoverWPOS = wPos;
                detectedWPos = wPos;
                return mo;
            }
        }
        
        return null;
    }
    
    /**
     * Test to see whether the borehole lies on a drawn line (Borehole is a PointXY).
     */
    private List<DrawableMapLine> findWhichMapLine(Borehole bh) {
        // Stays null rather than empty when no drawn line passes through the borehole.
        List<DrawableMapLine> drawableMapLines = null;
        
        for (MapObject mo : mapObjects) {
            if (mo instanceof DrawableMapLine) {
                DrawableMapLine dml = (DrawableMapLine)mo;
                
                for (PointXY pxy : mo.getCoordinates())
                    if (pxy instanceof Borehole) {
                        // Identity comparison; a line holding the same borehole twice is added
                        // twice.
                        if (pxy == bh) {
                            if (drawableMapLines == null)
                                drawableMapLines = new ArrayList<DrawableMapLine>();
                            
                            drawableMapLines.add(dml);
                        }
                    }
            }
        }
        
        return drawableMapLines;
    }
    
    /**
     * Find the borehole near the user screen coordinate.
     */
    public Borehole findWhichBorehole(int mousePositionX, int mousePositionY) {
        // Boreholes found on screen take precedence; a synthetic log from the 3D grids is only
        // built when none is found.
        Borehole b = findBoreholeByScreenXY(mousePositionX, mousePositionY);
        
        if (b == null) {
            //Check the 3D grids
            b = check3DGridsForLog(mousePositionX, mousePositionY);
        }
        
        return b;
    }
    
    /**
     * Check 3D grids for the column that we clicked on, if any.  Note that we clicked on a grid's XY plane.
     */
    private Borehole check3DGridsForLog(int mx, int my) {
        // Null when no grids are loaded, as well as when no grid covers the position.
        if (SessionWorkspace.getLoadedGrids() == null)
            return null;
        
        Borehole b = null;
        
        // One synthetic borehole collects logs from every 3D grid under the mouse, so with
        // overlapping grids it carries logs from all of them but takes its name and Z from the
        // first.
        for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
            if (gdo instanceof Regular3DGrid) {
                Regular3DGrid gdo3 = (Regular3DGrid)gdo;
                
                Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mx, my, controllingWindow.getScope(), controllingWindow.getScaling());
                if (gdo3.containsPosition2D(bngPos.getX(), bngPos.getY())) {
                    IndexedCoord cell = gdo3.getClosest2DCellPosition(bngPos.getX(), bngPos.getY());
                    
                    // Each categorized property yields its own log; other property kinds are
                    // skipped, and a grid with none of them adds nothing.
                    for (GridPropertyDefinition gpd : gdo3.getProperties().values()) {
                        if (gpd instanceof CategorizedProperty) {
                            CategorizedProperty catProp = (CategorizedProperty)gpd;
                            
                            VoxelColumn vc = gdo3.getColumnAt(cell.getXi(), cell.getYi());
                            System.out.println(vc.toString());
                            
                            // The query property must be set before the voxels are read, and the
                            // grid is closed once the column is filled.
                            gdo3.setQueryProperty(gpd);
                            
                            for (Voxel v : vc.getVoxels()) {
                                gdo3.read(v);
                            }
                            
                            gdo3.close();
                            
                            // Converts the column just read into an interval log for the
                            // categorized property.
                            IntervalBasedBoreholeLog log = GridUtilities.convertToLog(vc, catProp);
            
                            if (b == null) {
                                // Create a new synthetic borehole
                                b = new Borehole();
                                b.setName(gdo3.getName() + " [SYN LOG]");
                                b.setX(bngPos.getX());
                                b.setY(bngPos.getY());
                                // Z is the grid origin Z plus the grid's Z dimension.
                                b.setZ(gdo3.getOrigin().getZ() + gdo3.getDimZ());
                            }
                            
                            b.addLog(log);
                        }
                        
                    }
                }
            }
        }
        
        return b;
    }
    
    // Find which point (node) of the active line is being hovered over and mark it as the active node
    public void findActiveLineNode(int mousePositionX, int mousePositionY) {
        // Does nothing when no object is active or it has no coordinates.
        if (active != null) {
            if (active.getCoordinates() != null) {
                // Converts the pixel tolerance to map units, e.g. 4 pixels at a scale of 2 pixels
                // per unit gives 2 units either side of the mouse.
                this.xyTolerance = (double)this.pixelTolerance / controllingWindow.getScaling().getScale();
                Point2D.Double bngPos = new Point2D.Double();
                bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, controllingWindow.getScope(), controllingWindow.getScaling());
                
                int index = 0;
                for (PointXY eachXY : active.getCoordinates()) {
                    index++;
                    
                    // If the mouse is within the tolerance distance of the node, it becomes the active node
                    if ((eachXY.getX() > bngPos.getX() - xyTolerance) && (eachXY.getX() < bngPos.getX() + xyTolerance) &&
                            (eachXY.getY() > bngPos.getY() - xyTolerance) && (eachXY.getY() < bngPos.getY() + xyTolerance)) {
                        active.setActiveNode(eachXY);
                        return;
                    }
                }
            }
        }  
    }
    
    private boolean drawingNewStyleCrossSection = false;
    /**
     * Creates a new line on the panel if no object is currently active.
     */
    public void createNewLine() {
        System.out.println("Creating a new line");
        
        MapObject newLine = null;
        
        // When a line is already active this does nothing; the current line must be finished
        // through setActive first.
        if (active == null) {   // Do we have an active line? If not
            
            // Is it for a new style cross section?
            if (controllingWindow.getActiveLayer() != null && controllingWindow.getActiveLayer().getLayer() instanceof CrossSectionLayer) {
                CrossSectionLayer csl = (CrossSectionLayer)controllingWindow.getActiveLayer().getLayer();
                
                // The shape is handed to the cross-section layer rather than added to a shape layer
                this.drawingNewStyleCrossSection = true;
                
                MapShape ms = new MapShape();
                csl.setDrawingShape(ms);
                
                newLine = new DrawableMapShape(ms, controllingWindow);
            } else {
                
                // If the selected layer is not a DrawableMapLayer or Phase then do not allow shape creation
                if (controllingWindow.getActiveLayer() == null || !((controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) || (controllingWindow.getActiveLayer().getLayer() instanceof Phase))) {
                    JOptionPane.showMessageDialog(this, "Please ensure that a shape or phase layer is selected before drawing a shape", "Cannot Draw New Shape", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                
                //Just a regular map geometry or Phase associated shape being drawn
                System.out.println("Creating a generic shape");
                
                MapShape ms = new MapShape();
                newLine = new DrawableMapShape(ms, controllingWindow);
                
                if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                    // The undo snapshot is taken before the shape is added, so undoing restores
                    // the layer without it.
                    stackUndoable(((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer(), "Create new line");
                    
                    // Add to the selected (active) MapShapeLayer
                    DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
                    activeMapShapeLayer.addDrawableMapShape((DrawableMapShape)newLine);
                    
                    MapShapeLayer parentShapeBucket = activeMapShapeLayer.getParentLayer();
                    
                    ((DrawableMapShape)newLine).setMapShapeLayer(parentShapeBucket);
                    
                    String drawingCode = SessionWorkspace.getActiveDrawingCode();
                    // Matched case-insensitively; a code of "Shape" in any case is not stored as
                    // the GEOLOGY attribute.
                    if (drawingCode != null && !drawingCode.equalsIgnoreCase("Shape")) {
                        // We only will set the drawing code attribute if it isn't just a "Shape"
                        ms.getAuxiliaryAttributes().setAttributeValue("GEOLOGY", drawingCode);
                    }
                    
                } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                    // for CSM shape
                    Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();
                    
                    // A phase without a CSM cannot receive shapes; the shape is added to the
                    // shared CSM layer, not to the phase.
                    if (p.hasCSM()) {
                        stackUndoable(ShapeLayerManager.getCSMLayer(), "Create new line");
                        
                        ((DrawableMapShape)newLine).setMapShapeLayer(ShapeLayerManager.getCSMLayer());
                        ShapeLayerManager.getCSMLayer().addMapShape(ms);
                    } else {
                        JOptionPane.showMessageDialog(this, "Active phase must have a CSM before drawing shapes", "Cannot Draw New Shape", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                        
                }
                
                // Name the shape according to the session's drawing settings
                if (SessionWorkspace.isActiveDrawingCodeIsSiteBoundary())
                    ms.setName("Site Boundary");
                else if (SessionWorkspace.getNewLineName().equalsIgnoreCase("ARROW"))
                    ms.setName("ARROW");
                
            }
            
            // newLine is never null here, because every branch that leaves it unset returns early.
            newLine.setActive(true);
            setActiveObject(newLine);
        }
    }
    
    private void initNewCropline(MapObject newLine) {
        // Mark the cropline as modified and refresh the tree
        ((DrawableCropline)newLine).getCropline().getGeoObjectModifications().setModified(true);
        SessionWorkspace.refreshTreePane();

        // Once added, it should be displayed in the drawing
        mapObjects.add(newLine);
        SessionWorkspace.addGeologicalObject(((DrawableCropline)newLine).getCropline());
        
        controllingWindow.getContentsPanel().insertRow(((DrawableCropline)newLine).getCropline());
        
        // The cropline is only made visible when croplines are shown and its rock code matches a
        // visible group, ignoring case.
        if (mc.areCroplinesVisible()) {
            boolean exists = false;
            for (String rockCode : mc.getVisibleCroplineGroups()) {
                if (rockCode.equalsIgnoreCase(((DrawableCropline)newLine).getCropline().getRockCode())) {
                    exists = true;
                }
            }
            
            if (exists) {
                mc.addVisibleGeologicalObject(((DrawableCropline)newLine).getCropline());
            }
        }
    }
    
    // Determine whether MapPanel already holds the given data object
    public boolean contains(Object o) {
        boolean contains = false;
                
        for (MapObject mo : this.mapObjects) {
            // Identity comparison against each object's data object; a linear scan over all map
            // objects.
            if (mo.getDataObject() == o) {
                contains = true;
                break;
            }
        }
        
        return contains;
    }
    
    // Add geometries this way
    public void addMapShape(MapShape ms) {
        // Duplicates are ignored; unlike points, shapes added here are not marked visible or
        // listed in the contents panel.
        if (this.contains(ms))
            return;
        
        DrawableMapShape dms = new DrawableMapShape(ms, controllingWindow);
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dms);
    }
    
    // Add geometries this way
    public void addMapPoint(MapPoint mp) {
        if (this.contains(mp))
            return;
        
        DrawableMapPoint dmp = new DrawableMapPoint(mp, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dmp);
        mc.addVisibleGenericObject(mp);
        
        controllingWindow.getContentsPanel().insertRow(mp);
    }
    
    // Add geometries this way
    public void addShapeGroup(ShapeGroup sg) {
        
        // No duplicate check here, so adding the same group twice gives two drawable objects and
        // two contents rows.
        DrawableShapeGroup dmp = new DrawableShapeGroup(sg, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dmp);
        mc.addVisibleGenericObject(sg);
        
        controllingWindow.getContentsPanel().insertRow(sg);
    }
    
    public void addCompoundMapShapePolygon(CompoundMapShapePolygon cms, boolean independent) {
        // No duplicate check; only the primitive polygon is drawn and marked visible.
        DrawableMapShape dms = new DrawableMapShape(cms.getPrimitivePolygon(), controllingWindow);
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dms);
        
        mc.addVisibleGenericObject(cms.getPrimitivePolygon());
        
        // Dependent polygons get no contents row of their own.
        if (independent) {
            controllingWindow.getContentsPanel().insertRow(cms.getPrimitivePolygon());
        }
    }
    
    // Add geometries this way
    public void addSpatialCoverage(SpatialCoverage sc) {
        if (this.contains(sc))
            return;
        
        DrawableSpatialCoverage dsc = new DrawableSpatialCoverage(sc, controllingWindow);
        
        // Spatial coverages go to the start of the list
        mapObjects.add(0, dsc);
        mc.addVisibleLayer(sc);
        controllingWindow.getContentsPanel().insertRow(sc);
        
        // Coverage polygons go to the drawable coverage, not directly into mapObjects.
        if (sc.getCoveragePolygons() != null && sc.getCoveragePolygons().size() > 0) {
            for (CompoundMapShapePolygon cmsp : sc.getCoveragePolygons()) {
                dsc.addMapShape(cmsp);
            }
        }
    }
    
    /**
     * Adds a triangle mesh to the underlying list and referenced by the MapPanel for display.
     */
    public void addTriangleMesh(TriangleMesh tMesh) {
        if (this.contains(tMesh))
            return;
        
        DrawableTriangleMesh dtm = new DrawableTriangleMesh(tMesh, controllingWindow);
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(0, dtm);
    }
    
    private void initNewMapPoint(DrawableMapPoint newPoint) {
        mapObjects.add(newPoint);
            
        // Get the default shapegroup
        if (SessionWorkspace.getDefaultShapeGroup() == null)
            SessionWorkspace.addDefaultShapeGroup();

        SessionWorkspace.getDefaultShapeGroup().addGenericGeometry(newPoint.getPoint());

        SessionWorkspace.updateTree();
        
        mc.addVisibleGenericObject(newPoint.getPoint());
        controllingWindow.getContentsPanel().insertRow(newPoint.getPoint());
    }
    
    private void initNewMappedFault(DrawableMappedFaultLine newLine) {
        newLine.getMappedFault().getGeoObjectModifications().setModified(true);
        SessionWorkspace.refreshTreePane();

        // Once added, it should be displayed in the drawing
        mapObjects.add(newLine);
        SessionWorkspace.addGeologicalObject(newLine.getMappedFault());
        
        controllingWindow.getContentsPanel().insertRow(newLine.getMappedFault());
        
        if (mc.areFaultsVisible())
            mc.addVisibleGeologicalObject(newLine.getMappedFault());
    }
    
    /**
     * To add another node to an existing line, simply append one to the undrawn part
     * of the current line in question.
     */
    public void appendNodeToActiveLine(int mousePositionX, int mousePositionY) {
        if (active != null) {
            Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, controllingWindow.getScope(), controllingWindow.getScaling());

            active.addNode(bngPos, SessionWorkspace.getLineStyle());
        }
    }
    
    /**
     * Appends a node to the existing active line.  Holding Control opens a
     * dialog to set the coordinate where the user clicks.
     */
    public void appendNodeToActiveLine(MouseEvent e) {
        if (active != null) {
            int mousePositionX = e.getX(),
                mousePositionY = e.getY();
            
            Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, controllingWindow.getScope(), controllingWindow.getScaling());
            
            // Without Control, the clicked position is used as is.
            if (e.isControlDown()) {
                // We are just appending one coordinate
                PointXY mousePosition = new Coord(bngPos.getX(), bngPos.getY());
    
                PointXY inputPoint = new CoordinateInputDialog(mousePosition, "Edit Coordinate", SessionWorkspace.getMainWindow(), true).getCoordinate();
                
                // A cancelled dialog returns null, and the clicked position is used instead.
                if (inputPoint != null) {
                    Point2D.Double newPosition = new Point2D.Double(inputPoint.getX(), inputPoint.getY());
                    bngPos = newPosition;
                }
            } 
            
            active.addNode(bngPos, SessionWorkspace.getLineStyle());

        }
    }
    
    /**
     * To mark a line as saved, simply call the method to signal to the 
     * program that the next line must be created if the user attempts another
     * draw.
     */
    public void setActive() {
        // Does nothing when no object is active; otherwise the object is deactivated so the next
        // draw starts a new line.
        if (active != null) {
            active.setActive(false);
            setActiveObject(null);
            refreshGraphics();
        }
    }
    
    /**
     * After a digitized cropline ends, check how many nodes are attached to it.
     * If it has only one node, it is removed.
     */
    public void checkLineDigitization() {
        if (active instanceof DrawableCropline) {
            int lineLength = active.getCoordinates().size();
            // A single node cannot form a line, so the cropline is removed from the workspace
            // objects and from the drawing.
            if (lineLength == 1) {
                // Remove this entry from the list - this geological object does not exist ...
                if (active instanceof DrawableCropline) {
                    SessionWorkspace.getGeologicalObjects().remove(((DrawableCropline)active).getCropline());
                    mapObjects.remove(active);
                    this.refreshGraphics();
                }
            }
        } 
    }
    
    private Image transformWhiteToTransparency(BufferedImage image){
         ImageFilter filter = new RGBImageFilter(){
             // The white RGB value with the alpha byte forced to 0xFF, matching the form filterRGB
             // builds from each pixel.
             int transparentColor = Color.white.getRGB() | 0xFF000000;

             @Override
             public final int filterRGB(int x, int y, int rgb){
                 // Forcing the alpha bits on both sides means the test ignores the source alpha,
                 // so any pixel whose RGB is pure white matches, whatever its transparency.
                 if((rgb | 0xFF000000) == transparentColor){
                     // Keeps the RGB bits but clears the alpha byte, so white pixels become fully
                     // transparent and all others pass through unchanged.
                     return 0xFFFFFF & rgb;
                 } else {
                     return rgb;
                 }
             }
        };

        ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
        // The result is a Toolkit Image built from the filtered producer, not a BufferedImage, so
        // callers needing raster access must draw it into one first.
        return Toolkit.getDefaultToolkit().createImage(ip);
    }
    
}
