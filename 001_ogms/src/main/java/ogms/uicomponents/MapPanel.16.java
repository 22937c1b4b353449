package ogms.uicomponents;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 *
 * MapPanel is a UI component that is used to show map data.
 *
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {

	
    private MapWindow controllingWindow = null;
    private MapContext mc = null;
    private Point2D.Double previousMouse = null;
    private MapObject active = null;
    private Object hoverObject = null;
    /**
     * In pen mode this is the last appended node, and null when no pen stroke is in progress. For
     * the rectangle and ellipse tools it is the first corner.
     */
    private Point2D.Double penStart = null;
    /**
     * The first drag point after penStart. It fixes the direction used to decide when to add a
     * node.
     */
    private Point2D.Double penVectorPt = null;
    private boolean panning = false;
    private boolean forceWMSUpdate = true;
    private GeoregisteredImage activeImage = null;
    private PrimitiveShape activePrimitiveShape = null; 
    
    /**
     * The previous drag position in map coordinates. It is updated on each image drag step.
     */
    private Point2D.Double startImageDragPos = null;
    private boolean pictureMoving = false;
    private boolean pictureResizing = false;
    private boolean arrowMoving = false;
    private boolean arrowResizing = false;
    private boolean sliderIsDraggable;
    private MapPanel self;
    private FloatingPalette palette= null;
    private Label activeLabel;
    private Callout activeCallout;
    private boolean dragCalloutByLabel = false;
    private Picture activePicture;
    private Arrow activeArrow;
    private Shape activeShape;
    private PointXY lastCentrePoint;
    /**
     * A snapshot of the panel taken at the start of a pan. It is null when no pan is in progress.
     */
    private BufferedImage pannedImage; 
    private int lastMousePressX;
    private int lastMousePressY;
    private int lastMouseDragX;
    private int lastMouseDragY;

    /**
     * The checks below are not exclusive, so one press can push an undo entry, pick an image and
     * pick an annotation. Only the pen tool returns early.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        this.lastMousePressX = e.getX();
        this.lastMousePressY = e.getY();
        // This is reset on every press so an earlier grab cannot let a later drag move the slider.
        sliderIsDraggable = false;
    	
        // check if drawing palette active
        if (palette !=null && paletteRequired())
        	palette.checkActive(e);
    	
        //if the slider is active then checkto see if it is being dragged.
        if (controllingWindow.isSliderActive() && getSliderPosition() != -1){
            // The slider is grabbed only if the press is strictly within 5 pixels of its x
            // position. For example, with the slider at 200, a press at 204 grabs it and a press
            // at 205 does not.
            double deltaX = Math.abs(e.getX() - getSliderPosition());
            if (deltaX < 5){
                sliderIsDraggable = true;
            }
        }

        // mouse pressed while a map point is selected = MapPoint is being dragged to new location
        if (active != null && active instanceof DrawableMapPoint &&
                controllingWindow.getMapDrawingModes().defaultMode() &&
                active.checkIfLineSegmentWithinToleranceDistance(new Point2D.Double(e.getX(),e.getY()),getVisibleExtent(),new WZVertex(-1.0,-1.0))) {
            // The undo entry is stacked before the point moves, so undo restores the position it
            // had before the drag. The cast requires the active layer to be a MapPointLayer.
            MapPointLayer mpl = (MapPointLayer) controllingWindow.getActiveLayer().getLayer();
            stackUndoable(mpl, "move point");
            recordMapPointPreMovePosition(e);
        }

        // shift pressed while active shape is selected = move entire shape to desired position and adjusting nodes as appropriate
        if (e.isShiftDown() && active != null && active instanceof DrawableMapShape &&
                controllingWindow.getMapDrawingModes().defaultMode()) {
            // get the (parent) shape layer for this shape
            MapShapeLayer msl=null;
            // A drawable shape layer stacks undo on its parent layer. Any other active layer uses
            // the CSM layer.
            if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
            } else {
                msl = ShapeLayerManager.getCSMLayer();
            }

            stackUndoable(msl, "move entire shape");
            recordMapShapePreMovePosition(e);
        }

        // pen tool + left mouse click --> new polyline with first point / node
        if (controllingWindow.getMapDrawingModes().penTool() && (palette==null ||!palette.mouseInPalette(e))) {
            // The pen tool starts a line only when none is active, then adds the press point as a
            // node. The return keeps the press from also starting a pan, image drag or annotation
            // edit.
            penStart = new Point2D.Double(e.getX(),e.getY());
        	if (active == null)
        		createNewLine();
            appendNodeToActiveLine(e.getX(),e.getY());
            return;
        }

        // rect tool + left mouse click --> new rectangle shape --> the first corner of the rectangle
        if (controllingWindow.getMapDrawingModes().rectangleTool() && (palette==null ||!palette.mouseInPalette(e))) {
        	// penStart holds the first corner. mouseDragged checks it for the rectangle and
        	// ellipse tools.
        	penStart = new Point2D.Double(e.getX(),e.getY());
            buildPrimitiveShape("RECTANGLE", e);
        }
        
        
        // ellipse tool + left mouse click --> new ellipse shape --> the top left corner of the elipse box
        if (controllingWindow.getMapDrawingModes().ellipseTool() && (palette==null ||!palette.mouseInPalette(e))) {
        	penStart = new Point2D.Double(e.getX(),e.getY());
            buildPrimitiveShape("ELLIPSE", e);
        }

        // otherwise a mouse click is a request to move the map view
        if (!controllingWindow.getMapDrawingModes().penTool() && 
        		!controllingWindow.getMapDrawingModes().polylineTool() &&
        		!controllingWindow.getMapDrawingModes().polygonTool()) {
            // The baseline for pan deltas in mouseDragged is set here. If it is missing, the pan
            // branch does not run.
            hoverObject = null;
            refreshGraphics();
            // set previousMouse point
            if (active!=null) findActiveLineNode(e.getX(),e.getY());
            previousMouse = new Point2D.Double(e.getX(),e.getY());
            // A node was hit, so the mode switches to changing-node, which mouseDragged uses to
            // move it. The undo entry is taken now, before any movement.
            if (active!=null && active.getActiveNode()!=null) {
                controllingWindow.getMapDrawingModes().setChangingNode();
                if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                    stackUndoable(((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer(), "Change node");
                } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                    stackUndoable(ShapeLayerManager.getCSMLayer(), "Change node");
                }
            }

        }

        // mouse press while in image drag mode = image is going somewhere
        findActiveImage(e.getX(),e.getY());
        // This records where an image drag starts. mouseDragged reads it whenever the active layer
        // is this image, so it must be set here first.
        if (activeImage!=null) {
            startImageDragPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(),e.getY(),controllingWindow.getScope(),controllingWindow.getScaling());
        }

        // annotation layers: find the annotation under the mouse for editing
        WindowLayer al = controllingWindow.getActiveLayer();
        // Annotations are searched only when the active layer has data and is an annotation
        // collection.
        if (al != null && al.hasLayerData() && al.getLayer() instanceof AnnotationCollection) {
            findAnnotationEditing(e,al);
        }

        // capturing press for an active primitive shape layer (i.e. we DON'T want to start a new one only resize an existing one)
        if (activePrimitiveShape!=null && !controllingWindow.getMapDrawingModes().rectangleTool() && !controllingWindow.getMapDrawingModes().ellipseTool()) {
            // shape layer so add to stack
            if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                // The undo entry goes on the parent shape layer, or on the CSM layer for a Phase,
                // before the shape changes.
                System.out.println("adding ps to stack");
                stackUndoable(((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer(), "Move/resize shape");
            } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                System.out.println("adding ps to stack");
                stackUndoable(ShapeLayerManager.getCSMLayer(), "Move/resize shape");
            }

            // The press position decides whether the shape is moved or resized. The drag start is
            // stored in map coordinates for later deltas.
            setPrimitiveShapeAction(e.getX(),e.getY());

            DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
            dps.setStartShapeDragPos(PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(),e.getY(),controllingWindow.getScope(),controllingWindow.getScaling()));
        }

    }

    


    /**
     * Ends whatever the press and drags started. A pen release finishes the line and returns
     * early.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Annotation selections and the pan snapshot are cleared on every release, so the next
        // drag starts with nothing selected.
        pannedImage = null;

    	activeLabel = null;
    	activeCallout = null;
    	dragCalloutByLabel = false;
    	activePicture = null;
    	activeArrow = null;
    	activeShape = null;
    	
        // if still dragging the palete, reset so it not moving under next mouse action
    	if (palette!=null)
    		palette.setActive(false);
    	
        panning = false;
        sliderIsDraggable = false;
        // Releasing drops the grabbed node so a later drag cannot move it.
        if (active!=null) active.setActiveNode(null);
        if (controllingWindow.getMapDrawingModes().penTool()) {
            // Clearing penStart stops mouseDragged from appending nodes. The release point becomes
            // the final node.
            penStart = null;
            appendNodeToActiveLine(e.getX(),e.getY());
            checkLineDigitization();
            
            // if this (now digitized) line is in a phase layer, set all 2D stuff to be consistent with the new one
            if (active instanceof DrawableMapShape && controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
            	setCSMComponent(((DrawableMapShape) active).getShape());
            }
            
            // check if we are snapping the last node (if it was anywhere near)
            if (active instanceof DrawableMapShape) {
                // The last coordinate becomes the active node and is moved to the release point.
                // Snapping is on unless Ctrl is held.
                active.setActiveNode((PointXY)active.getCoordinates().get(active.getCoordinates().size()-1));
                boolean snapped = active.moveActiveNode(e.getX(),e.getY(),!e.isControlDown());
                if (snapped) {
                    if (active != null) {
                        // the line has been snapped shut - convert it to a polygon and set normal action
                        if (active instanceof DrawableMapShape) {
                            // A line snapped shut becomes a polygon and is deselected, so no
                            // further nodes go onto it.
                            convertShapeToPolygon(((DrawableMapShape) active).getShape());
                        }
                        active.setActive(false);
                        setActiveObject(null);
                    }

                } else if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer && active instanceof DrawableMapShape) {
                    DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer();
                    // The shape is captured before the join, because a successful join removes it
                    // from the workspace.
                    MapShape activeMS = ((DrawableMapShape) active).getShape();

                    // joining to an for an endpoint in a different shape?
                    if (((DrawableMapShape) active).findAndJoinLine(e.getX(),e.getY(),dmsl)) {
                        SessionWorkspace.removeShape(activeMS);
                    }
                }
            }

            //set the affected section flag for the active sm Component.
            setAffectedSectionFlag(active);

            // The pen release returns here and skips the primitive shape and drag-mode handling
            // below.
            setActive();
            refreshGraphics();
            return;
        }

        // check for edits commited on primary shape (rectangle or ellipse)
        if(controllingWindow.getActiveLayer() != null && (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer ||
                controllingWindow.getActiveLayer().getLayer() instanceof Phase)) {

            // updating any defined primary shape
            if (activePrimitiveShape!=null) {
                DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
                dps.updatePrimitiveShape(e,controllingWindow,activePrimitiveShape);
                refreshGraphics();
            }

            if (controllingWindow.getMapDrawingModes().rectangleTool() || controllingWindow.getMapDrawingModes().ellipseTool()) {

                // Clearing the primitive shape makes the next press start a new rectangle or
                // ellipse instead of resizing this one. In a Phase layer, it is set as the CSM
                // component first.
                if (activePrimitiveShape!=null && controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
	                DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
	                setCSMComponent(dps.getPrimitiveShape());
                }
                activePrimitiveShape = null;
                refreshGraphics();
            }

            if (e.isShiftDown() && active instanceof DrawableMapShape && controllingWindow.getMapDrawingModes().shapeDragging()) {
                controllingWindow.getMapDrawingModes().setDefaultMode();
                refreshGraphics();
            }

            if (!controllingWindow.getMapDrawingModes().rectangleTool() && !controllingWindow.getMapDrawingModes().ellipseTool()) {
                controllingWindow.getMapDrawingModes().shapeDragging();
            }

        } else {

            // finish off any point dragging on release
            if (controllingWindow.getMapDrawingModes().dragging() || controllingWindow.getMapDrawingModes().changingNode()) {
                controllingWindow.getMapDrawingModes().setDefaultMode();
            } else if (active instanceof DrawableMapPoint && controllingWindow.getMapDrawingModes().shapeDragging()) {
                controllingWindow.getMapDrawingModes().setDefaultMode();
                refreshGraphics();
            }

        }

        refreshGraphics();
    } 

    

    /**
     * Palette and slider drags return early. Otherwise the point, shape, pan, image, annotation
     * and primitive shape handlers can all act on the same event.
     */
    @Override
    public void mouseDragged(MouseEvent e) {

        this.lastMouseDragX = e.getX();
        this.lastMouseDragY = e.getY();
        this.lastCentrePoint = null;
    	
        // moving the palette - do nothing except move the palette
    	if (palette!=null && palette.isActive() && paletteRequired()) {
    		// A palette drag handles the whole event. The pan baseline is still updated so the map
    		// does not jump on the next drag.
    		movePalette(e);
        	previousMouse = new Point2D.Double(e.getX(),e.getY());
            refreshGraphics();
    		return;
    	}
    	
        //Check to see if the slider is being moved.
        if(controllingWindow.isSliderActive() && getSliderPosition() != -1 && sliderIsDraggable){
        	// A slider drag also handles the whole event and returns before any shape or pan
        	// handling.
        	setSliderPosition(e.getX());
            refreshGraphics();
            return;
        }

        // drags a map point
        if (controllingWindow.getMapDrawingModes().shapeDragging() && active!=null && active instanceof DrawableMapPoint) {
                moveActivePoint(e);
        }

        // drags an entire shape (that is currently active)
        if (controllingWindow.getMapDrawingModes().shapeDragging() && e.isShiftDown()
                && active instanceof DrawableMapShape) {
            moveWholeShape(e);
        }

        // pen tool + drag --> append nodes as the pen moves
        if (controllingWindow.getMapDrawingModes().penTool() && penStart!=null) {
            // A pen node is added only when the pointer strays from a straight line. The first
            // drag point after the last node fixes the direction. Later points are measured from
            // the infinite line through penStart and that point, and a node is added once the
            // distance exceeds the pen node density. For example, with a density of 5, a pointer 6
            // pixels off the line adds a node. A negative distance also adds one.
            if (penVectorPt == null) {
                penVectorPt = new Point2D.Double(e.getX(),e.getY());
            } else {
                
            	// use the start of line segment and mouse to make a vector. then test how far the most recent mouse is from this vector
            	double distPointToVector = PointLineUtils.shortestDistanceBetweenPointAndInfiniteLine(penStart, penVectorPt, new Point2D.Double(e.getX(),e.getY()));

                if (distPointToVector > SessionWorkspace.getPenNodeDensity() || distPointToVector < 0) {

                    appendNodeToActiveLine(e.getX(),e.getY());
                    // The new node becomes the start of the next segment, and the direction is
                    // cleared so the next drag point sets it again.
                    penStart = new Point2D.Double(e.getX(),e.getY());                    
                    penVectorPt = null;

                    mc.setContentsY(0);
                    refreshGraphics();
                }

            }
        }
        //otherwise NOT using pen and we have not started a drag of any shape etc so this is a map drag then... -- process?...
        else {

            if (controllingWindow.getMapDrawingModes().rectangleTool() && penStart != null) {
                // todo - update (now) rectangle position (live if possible)
            } else if (controllingWindow.getMapDrawingModes().ellipseTool() && penStart != null) {
                // todo - update (now) ellipse position (live if possible)
            } else if (controllingWindow.getMapDrawingModes().defaultMode() && noActiveAnnotation() &&
                    previousMouse!=null) {
                
            	
            	// mouse dragged means we need to reset and redraw the image pannedImage
                if (pannedImage==null) {
                	// At the start of a pan the panel is painted once into an RGB image of its
                	// current size. Later drag events reuse it until mouseReleased clears it.
                	int w = self.getWidth();
                	int h = self.getHeight();
                    BufferedImage bi = new BufferedImage(w, h,
                    		BufferedImage.TYPE_INT_RGB);
                    	Graphics2D g = bi.createGraphics();
                    	self.paint(g);
                	pannedImage = bi;
                }
                panning = true;
                forceWMSUpdate = true;

                    // Panning shifts the scaling margins by the pointer delta. For example, a move
                    // from (100,50) to (112,45) adds 12 to the left margin and subtracts 5 from
                    // the top margin. The deltas come from integer pixels, so the casts lose
                    // nothing.
                    double xDragged = e.getX() - previousMouse.getX();
                    double yDragged = e.getY() - previousMouse.getY();

                    int oldLeftTrans = controllingWindow.getScaling().getLeftMargin();
                    int oldTopTrans = controllingWindow.getScaling().getTopMargin();

                    int newLeftTrans = oldLeftTrans + (int) xDragged;
                    int newTopTrans = oldTopTrans + (int) yDragged;

                    controllingWindow.getScaling().setLeftMargin(newLeftTrans);
                    controllingWindow.getScaling().setTopMargin(newTopTrans);

                    refreshGraphics();
                    // The baseline is reset after each step so margins move incrementally and do
                    // not accumulate the whole drag.
                    previousMouse = new Point2D.Double(e.getX(),e.getY());
            } else if (controllingWindow.getMapDrawingModes().changingNode() && active!=null && active.getActiveNode()!=null) {
                showCoordinates(e);
                // Ctrl turns off snapping while a node is dragged.
                boolean snapped = active.moveActiveNode(e.getX(),e.getY(),!e.isControlDown());

                // if the line has been snapped then convert it to a static object (DrawableMapPolygon)
                // the active object is set to null (also see mouseReleased)
                if (snapped) {
                    // A node dragged onto its shape's start closes it into a polygon and ends
                    // editing of that shape.
                    if (active != null) {
                        // make a nice new polygon for it to persist in
                        if (active instanceof DrawableMapShape) {
                            convertShapeToPolygon(((DrawableMapShape) active).getShape());
                        }
                        active.setActive(false);
                        setActiveObject(null);
                    }

                }

                // check if the node is being moved (without control key) near another shape node (if so its a join request)
                else if (!e.isControlDown() && controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer
                        && active instanceof DrawableMapShape) {
                    DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer();
                    MapShape activeMS = ((DrawableMapShape) active).getShape();

					// joining to an for an endpoint in a different shape?
                    if (((DrawableMapShape) active).findAndJoinLine(e.getX(), e.getY(), dmsl)) {
                        SessionWorkspace.removeShape(activeMS);
                        active.setActive(false);
                        setActiveObject(null);
                    }
				}

                refreshGraphics();

                //set the affected section flag for the active sm Component.
                setAffectedSectionFlag(active);
                previousMouse = new Point2D.Double(e.getX(),e.getY());
            }
        }

        // dragging an image by its top left --> will need to update top left x,y
        WindowLayer wl = controllingWindow.getActiveLayer();
        if (activeImage!=null && wl!=null && wl.getLayer()==activeImage) {

            // Drag deltas are in map coordinates and measured from the previous drag event. The
            // start position is advanced each time, so every step applies only the increment.
            Point2D.Double newBNGPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(),e.getY(),controllingWindow.getScope(),controllingWindow.getScaling());
            double xDiff = newBNGPos.getX() - startImageDragPos.getX();
            double yDiff = newBNGPos.getY() - startImageDragPos.getY();

            startImageDragPos = newBNGPos;

            if (controllingWindow.getMapDrawingModes().imageDragging()) {
                Point2D.Double newBNGTLPos = new Point2D.Double(activeImage.getTopLeftX()+xDiff,activeImage.getTopLeftY()+yDiff);
                activeImage.setTopLeftCorner(newBNGTLPos);
                refreshGraphics();
            } else if (controllingWindow.getMapDrawingModes().imageResizing()) {
                try {

                    // fall back to the project directory when no cache location is set
                    if (activeImage.getCacheFileLocation().equals("")) activeImage.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
                    // resize height only (proportionately)
                    double newHeight = activeImage.getTopLeftY() - (activeImage.getBottomRightY()+yDiff);
                    double originalHeight = activeImage.getTopLeftY() - activeImage.getBottomRightY();
                    double resizeRatio = newHeight / originalHeight;
                    activeImage.setPixelSizeY(activeImage.getPixelSizeY()*resizeRatio);

                    if (e.isControlDown()) {         // resize width only
                        // todo can we change this to adjust the left edge too?!
                        if (newBNGPos.x <= activeImage.getTopLeftX()) {
                            System.out.println("cannot move to left of left side of image!!!!!!!!");

                            // make resize left same width :0)
                            newBNGPos.x = activeImage.getBottomRightX();
                            newBNGPos.y = activeImage.getBottomRightY();
                            activeImage.setBottomRight(newBNGPos);
                        }
                        else {
                            // The width ratio works like the height ratio. For example, left 0,
                            // right 400 and xDiff 100 give 500 against 400, so the X pixel size is
                            // scaled by 1.25.
                            double newWidth = activeImage.getBottomRightX() + xDiff - activeImage.getTopLeftX();
                            double originalWidth = activeImage.getBottomRightX() - activeImage.getTopLeftX();
                            double resizeRatioW = newWidth / originalWidth;
                            activeImage.setPixelSizeX(activeImage.getPixelSizeX()*resizeRatioW);
                        }
                    } else {                        // same ratio for both width and height
                        activeImage.setPixelSizeX(activeImage.getPixelSizeX()*resizeRatio);
                        if (newBNGPos.x <= activeImage.getTopLeftX()) {
                            System.out.println("cannot move to left of left side of image!!!!!!!!");

                            // make resize left same width :0)
                            newBNGPos.x = activeImage.getBottomRightX();
                            newBNGPos.y = activeImage.getBottomRightY();

                        }

                    }

                } catch (IOException e1) {
                    System.out.println("Problem with co-ordinate conversion.  Cannot re-size image");
                    e1.printStackTrace();
                }
                refreshGraphics();
            }

        }

        //moving annotations on the map.
        //Moving the anchor point for the text.
        if (activeLabel != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

        	//The point was set on the start of the drag.
        	activeLabel.setAnchorPointByScreenXY(e.getX(), e.getY(), this);
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }

        if (activeCallout != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

        	//Drag either the label offset or the anchor point.
        	if(dragCalloutByLabel){
            	activeCallout.setLabelOffsetByScreenXY(e.getX(), e.getY(), this);
        	}
        	else{
        		activeCallout.setAnchorPointByScreenXY(e.getX(), e.getY(), this);
        	}
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }

        //Moving or resizing a picture annotation.
        if (activePicture != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

        	if(pictureMoving){
        		activePicture.setAnchorPointByScreenXY(e.getX(), e.getY(), this);
        	}
        	else if(pictureResizing){
        		System.out.println("pictureResizing....");
        		// The picture size is the pixel distance from its anchor to the pointer. With
        		// RESIZE_ON_ZOOM set to true, it is divided by the current scale so the stored
        		// size does not depend on zoom.
        		PointXY pixelAnchor = toScreen(activePicture.getAnchorPoint());
        		double newWidth = Math.abs(e.getX()-pixelAnchor.getX());
        		double newLength = Math.abs(e.getY()-pixelAnchor.getY());
        		if(((AnnotationCollection)wl.getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")){
            		newWidth = Math.abs((e.getX()-pixelAnchor.getX())/controllingWindow.getScaling().getScale());
            		newLength = Math.abs((e.getY()-pixelAnchor.getY())/controllingWindow.getScaling().getScale());
        		}

        		//scale relative to a base size of 50.
        		double scaleRatioX = newWidth/50;
        		double scaleRatioY = newLength/50;
        		activePicture.setScaleRatios(scaleRatioX, scaleRatioY);        		
        	}
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }
        

        if (activeArrow != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

    		// Arrow handles work in real coordinates. The pointer is converted once and used by
    		// both branches.
    		PointXY c = new Coord(e.getX(), e.getY());
        	c = toReal(c);
        	
        	if(arrowMoving){
        		
            	PointXY oldC = activeArrow.getStartCoord();
        		PointXY oldCPixel = toScreen(oldC);
        		
        		// When the arrow moves, its end shifts by the same screen delta as its start, so
        		// it keeps its length and direction on screen. For example, start pixel (100,100),
        		// end (150,120) and pointer (110,95) give a delta of (10,-5) and a new end of
        		// (160,115).
        		double deltaX = (e.getX()-oldCPixel.getX());
        		double deltaY = (e.getY()-oldCPixel.getY());
        		
            	PointXY oldEndCPixel = toScreen(activeArrow.getEndCoord());
            	PointXY newEndC = new Coord(oldEndCPixel.getX()+deltaX, oldEndCPixel.getY()+deltaY);
            	newEndC = toReal(newEndC);

            	activeArrow.setEndCoord(new Coord(newEndC.getX(), newEndC.getY()));
            	activeArrow.setStartCoord((Coord) c);
        	
        	}
        	else if(arrowResizing){
                
            	// Resizing moves only the end; the start stays fixed.
            	activeArrow.setEndCoord((Coord) c);
        	}
        	
        	
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }
        

        if (activeShape != null && wl != null && wl.getLayer() instanceof AnnotationCollection){
        	
        	activeShape.dragMap(e.getX(), e.getY(), this, (AnnotationCollection) wl.getLayer());
        	
        	refreshGraphics();

		}

        //primary shape resizing (rectangle or ellipse)
        if (activePrimitiveShape!=null && controllingWindow.getActiveLayer()!=null) {
            // Rectangle and ellipse shapes are updated on every drag event, so the change shows
            // while dragging.
            DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
            dps.updatePrimitiveShape(e,controllingWindow,activePrimitiveShape);
            refreshGraphics();
        }

    }

   

}
