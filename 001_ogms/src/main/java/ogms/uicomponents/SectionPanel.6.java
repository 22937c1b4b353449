package ogms.uicomponents;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.DrawableSection;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel that draws one cross-section and turns mouse input into pen drawing, node and line edits,
 * image moves, zoom marquees, panning, primitive shapes and annotation edits, depending on the
 * window's current drawing mode.
 */
public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {
    private SectionWindow controllingWindow = null;
    private CrossSection cs = null;
    private DrawableSection ds = null;
    private Point2D.Double previousMouse = null;
    private Point zoomStartCorner = null;
    private Point zoomFinishCorner = null;
    private boolean drawZoomSquare = false;
    private boolean nodeSnapped = false;
    private boolean guideLinesOnOff = false;
    private Point2D.Double penStart = null;  //the last point the pen was at
    private Point2D.Double penVectorPt = null; //1st point to establish vector in which pen is travelling
    private MouseEvent currentMouseDragSituation = null;  //null when no drag
    private Line2D.Double penTrailLine = null;
    
    private Point2D.Double startLineDragPos = null;
    private boolean sliderIsDraggable;
    private ProfileFloatingPalette palette = null;
    private Label activeLabel;
    private Callout activeCallout;
    private boolean dragCalloutByLabel = false;
    private Picture activePicture;
    private Arrow activeArrow;
    private Shape activeShape;
    private boolean pictureMoving = false;
    private boolean pictureResizing = false;
    private boolean arrowMoving = false;
    private boolean arrowResizing = false;
    
    /**
     * Sets all "ActiveXXX" objects to null.
     * In particular activeLabel, activeCallout, activePicture, activeArrow & activeShape
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Clearing these ends any annotation drag, so the next drag event cannot move an
        // annotation picked up earlier.
        activeLabel = null;
        activeCallout = null;
        dragCalloutByLabel = false;
        activePicture = null;
        activeArrow = null;
        activeShape = null;
        
		if (palette != null) {
			palette.setActive(false);
		}
        
        currentMouseDragSituation = null;
        penTrailLine = null;
        guideLinesOnOff = false;
        //if user was stretching a cropline,force the endnodes to be left to right
        if (ds.getActiveLine() != null && controllingWindow.getDrawingModes().changingNode()) {
            // Only node edits reorder a line's end nodes. Plain drags keep whatever order they
            // produced.
            CrossSectionUtils.forceLineLeftToRight(ds.getActiveLine());
        }
        if (controllingWindow.getDrawingModes().dragging() || controllingWindow.getDrawingModes().changingNode()) {
            //snap the node to its corresponding W
            if (ds.getSnapWPos() > -1 && ds.getActiveNode() != null && ds.getActiveLine() instanceof ShapeLine) { //only shape lines can be snapped
                // A snap W of -1 means no snap target. Only shape lines that are CSM objects take
                // the snapped W; other lines keep the W they were dropped at.
                if (CSMManager.isCSMObject((ShapeLine)ds.getActiveLine())) {
                    ds.getActiveNode().setW(ds.getSnapWPos());
                    refreshGraphics(false);
                }
            }
        }
        else if (ds.getActivePrimitiveShape() != null && ds.getDrawablePrimitiveShapes()!=null) {
            for (DrawablePrimitiveShape dps : ds.getDrawablePrimitiveShapes()) {
                if (dps.getPrimitiveShape()==ds.getActivePrimitiveShape()) {
                    System.out.println("mouse released");
                    // The last drag position is applied once more on release, so the shape ends
                    // exactly where the mouse was let go.
                    dps.updatePrimitiveShape(e, controllingWindow, ds.getActivePrimitiveShape());
                    refreshGraphics(false);
                    if((controllingWindow.getDrawingModes().rectangleTool() || controllingWindow.getDrawingModes().ellipseTool()) && controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                        // Rectangles and ellipses drawn on a Phase layer must be linked to a model
                        // component. If the user cancels, the new shape is removed again.
                        boolean success = linkShapeToModelComponent(ds.getActivePrimitiveShape(), "Unknown");
                        //if link creation cancelled by user, remove the generated shape
                        if (!success) {
                            cs.getCSMLayer().removePrimitiveShape(ds.getActivePrimitiveShape());
                            return;
                        }
                    }
                }
            }
            // A primitive-shape release returns here, so node, image, pen and zoom handling below
            // never run for it.
            ds.setActivePrimitiveShape(null);
            refreshGraphics(false);
            return;
        }
        //un-highlight the node and clear the active image too
        ds.setActiveNode(null);
        ds.clearActiveImage();
        startLineDragPos = null;
        
        //pen usage - releasing the mouse ends the current pen line
        if (controllingWindow.getDrawingModes().penTool()) {
            // Clearing penStart ends the stroke, so later drags stop appending nodes until the pen
            // is put down again.
            penStart = null;
            if (ds.getActiveLine() == null) {
                // A click with no drag has no line yet, so one is created here before the release
                // point is appended.
                ds.addLine(e.getX(), e.getY());
            }
            
            Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
            ds.appendNodeToActiveLine(wzPos);
            
            //catch lines that are too short compared with the visible width of the section panel
            double w1 = PanelCoordinateTranslation.translatePanelXYToWZ(0, 0, controllingWindow.getScaling(), controllingWindow.getScope()).x;
            double w2 = PanelCoordinateTranslation.translatePanelXYToWZ(getWidth(), 0, controllingWindow.getScaling(), controllingWindow.getScope()).x;
            // Visible panel width in W units. A line shorter than 5% of it is discarded. For
            // example, with 2000 W visible, a line of length 80 gives 0.04 and is deleted.
            double panelWidthW = w2-w1;
            
            double lengthRatio = ds.getActiveLine().getLength()/panelWidthW;
            if (lengthRatio < 0.05) {
                ds.deleteLine();
                
                // The line is already deleted at this point. Answering No keeps the freehand tool
                // and falls through to the final return.
                int answer = JOptionPane.showConfirmDialog(this,
                "The line you just drew was too short for the freehand tool, it will be discarded.\n\n"+
                "If you need more control over line drawing consider switching to the\n"+
                "polyline tool.\n\nWould you like to switch now?",
                "Line too short for freehand tool", JOptionPane.YES_NO_OPTION);
                               
                //user agreed to switch to polyline tool
                if (answer == 0) {
                    // 0 is the Yes answer. The user is moved to the polyline tool.
                    controllingWindow.getDrawingModes().setNewLine();
                    return;
                }
            }
            else {
                if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                    // Freehand lines on a Phase layer need a model link. If linking is cancelled,
                    // the line is removed, assuming it is a ShapeLine.
                    boolean success = linkShapeToModelComponent((FlexibleAttribution)ds.getActiveLine(), "Unknown");
                    if (!success) {
                        cs.getCSMLayer().removeShape((ShapeLine)ds.getActiveLine());
                    }
                }		
                // Read before deactivateLine so the check sees the line that was just drawn.
                // Profile lines skip the polygon rebuild.
                boolean refreshPolygons = !(ds.getActiveLine() instanceof ProfileLine);
                ds.deactivateLine(true);
                refreshGraphics(refreshPolygons);
            }       
            
            if (ds.getActiveLine() instanceof CorrelationLine) {
                controllingWindow.getUnitListPanel().refreshGraphics();
                controllingWindow.forceGeologyVisible();
            }
            return;
        }
        
        if (controllingWindow.getDrawingModes().dragging() || controllingWindow.getDrawingModes().changingNode()) {
            // An undo entry is stacked only for drags that changed something. The flag is reset so
            // the same edit is not stacked twice.
            if (ds.isMeaningfulEdit()) {
                ds.setMeaningfulEdit(false);
                stackUndoable("Edit"); //undone/redone node drags from mouse released
            }
            controllingWindow.getDrawingModes().setDefaultMode();
        }
        //zoomer
        else if (controllingWindow.getDrawingModes().zoomIn() && zoomStartCorner != null && zoomFinishCorner != null) {
            //user's dragged a tiny marquee
            int zoomWidth = Math.abs(zoomStartCorner.x-zoomFinishCorner.x);
            int zoomHeight = Math.abs(zoomStartCorner.y-zoomFinishCorner.y);
            // A marquee under 10 px in either direction is rejected, and the view stays as it was.
            if (zoomWidth < 10 || zoomHeight < 10) {
                drawZoomSquare = false;
                refreshGraphics(false);
                JOptionPane.showMessageDialog(null, "Try drawing a slightly larger marquee.", "Zoom Marquee Too Small", JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            int sectionWidth = getWidth();
            int sectionHeight = getHeight();
            
            //calculate centre of zoom square
            Point2D.Double centreZoomSquare = new Point2D.Double(zoomWidth/2 + Math.min(zoomStartCorner.x, zoomFinishCorner.x),
                                                                 zoomHeight/2 + Math.min(zoomStartCorner.y, zoomFinishCorner.y));
            
            //zoom to fit - calculate what the zoom scale is that fits the zoom square into the current panel size
            //and then use the larger of the width ratio/height ratio as the zoom value to actually use
            double zoomWidthFactor = Math.max((double)sectionWidth/(double)(zoomWidth),1);
            // Both factors are floored at 1 so a marquee larger than the panel never zooms out.
            // The larger factor is used. For example, an 800x600 panel with a 200x100 marquee
            // gives 4 and 6, so the zoom is 6.
            double zoomHeightFactor = Math.max((double)sectionHeight/(double)(zoomHeight),1);
            double zoomFactor = Math.max(zoomWidthFactor,zoomHeightFactor);
            
            int oldLeftMargin = (int)controllingWindow.getScaling().getLeftMargin();
            int oldTopMargin = (int)controllingWindow.getScaling().getTopMargin();
            
            controllingWindow.getScaling().zoomIn(zoomFactor);
            
            //centre of zoom area moved when zooming
            double newX = (centreZoomSquare.x - oldLeftMargin)*zoomFactor + (double)oldLeftMargin;
            // Where the marquee centre lands after scaling about the old margin origin. For
            // example, centre x 300, margin 100 and factor 4 give (300-100)*4+100 = 900.
            double newY = (centreZoomSquare.y - oldTopMargin)*zoomFactor + (double)oldTopMargin;
            //centre of window pre-scroll 
            double xCentreMovedBy = (getWidth()/2) - newX;
            // Shift needed to bring that point to the panel centre. For example, 400 - 900 = -500,
            // so the left margin becomes 100 - 500 = -400.
            double yCentreMovedBy = (getHeight()/2) - newY;
            
            int newLeftMargin = oldLeftMargin + (int)xCentreMovedBy;
            int newTopMargin = oldTopMargin + (int)yCentreMovedBy;
            
            controllingWindow.getScaling().setLeftMargin(newLeftMargin);
            controllingWindow.getScaling().setTopMargin(newTopMargin);
            
            controllingWindow.getScaling().setCentrePosition(newX, newY);
            
            // The marquee state is cleared, so the next zoom starts from a fresh press.
            drawZoomSquare = false;
            zoomStartCorner = null;
            zoomFinishCorner = null;
            
            controllingWindow.cancelZoomIn();
            setCursor(controllingWindow.getDefaultCursor());
            refreshGraphics(false);
        }
    }    
    /**
     * Handles dragging of the palette, slider, lines, images, nodes, primitive shapes and annotations.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        //moving palette - return here not to interfere with drawing
    	
    	if (palette != null && palette.isActive()) {
    		// A palette drag returns early so no drawing, panning or annotation code runs.
    		// previousMouse is kept current so a later pan does not jump.
    		movePalette(e);
            previousMouse = new Point2D.Double(e.getX(),e.getY());
            refreshGraphics(false);
            return;
    	}
    	
        // The trailing pen line is cleared on every drag and rebuilt only in the pen branch below.
        penTrailLine = null;
        
        //move handle of slider while dragging
        if (controllingWindow.isSliderActive() && getSliderPosition() != -1 && sliderIsDraggable) {
            setSliderPosition(e.getX());
            refreshGraphics(false);
            return;	
        }
        
        //if the mouse is being dragged, the pen tool's being used & the pen is currently down
        if (controllingWindow.getDrawingModes().penTool() && penStart != null) {
            if (penVectorPt == null) {
                // The first drag after a node only fixes the direction of travel. No node is
                // placed until the next event.
                penVectorPt = new Point2D.Double(e.getX(), e.getY());//draw trailing line only (don't pos next node yet)
            }
            //pen direction already established
            else {
                Point2D.Double p1 = penStart;
                Point2D.Double p2 = penVectorPt;  //this establishes line direction to measure against
                penTrailLine = new Line2D.Double(penStart, new Point2D.Double(e.getX(), e.getY()));  //line from penStart to current pos
                
                // The two reference points are ordered left to right before measuring the cursor's
                // distance from their line.
                if (p1.getX() > p2.getX()) {
                    p1 = penVectorPt;
                    p2 = penStart;
                }
                
                // The distance is in panel pixels because all three points are screen positions.
                double distPointToVector = PointLineUtils.shortestDistanceBetweenPointAndInfiniteLine(p1, p2, new Point2D.Double(e.getX(),e.getY()));
                
                Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
                
                //if the user was drawing and the new node is fairly far from the last placed node then add a point
                //regardless of whether it meets the minimum distance between measurement points
                boolean addPointByLineLength = false;
                
                if (ds.getActiveLine() != null) {
                    WZVertex lastPos = ds.getActiveLine().getLastVertex();
                    if (lastPos != null) {
                        // Only the W gap is measured. A gap over a tenth of the section length
                        // forces a node. For example, a 5000-long section forces one after a 500
                        // gap.
                        double segLength = Math.abs(wzPos.getX() - lastPos.getW());
                        if (segLength > cs.getLength()/10.0) {
                            addPointByLineLength = true;
                        }
                    }
                }
                
                // A node is added when the cursor strays more than the pen node density from the
                // travel line, or when the gap rule above applies.
                if ((distPointToVector > SessionWorkspace.getPenNodeDensity() || distPointToVector < 0.0)  || addPointByLineLength) {
                    if (ds.getActiveLine() == null) {
                        ds.addLine(e.getX(), e.getY());
                    }
                    
                    //make sure the whole of the ProfileLine doesn't sit on the east side of the window
                    if (ds.getActiveLine() instanceof ShapeLine || 
                        !(((WZVertex)ds.getActiveLine().getVertices().get(ds.getActiveLine().getVertices().size()-1)).getW() >= controllingWindow.getScope().getMMax() &&
                        ((WZVertex)ds.getActiveLine().getVertices().get(0)).getW() != controllingWindow.getScope().getMMax())) {
                        
                        ds.appendNodeToActiveLine(wzPos);
                    }
                    // The pen restarts from this point, and the direction is taken again on the
                    // next drag.
                    penStart = new Point2D.Double(e.getX(), e.getY());
                    penVectorPt = null;
                    
                    int i = (ds.getActiveLine() instanceof ProfileLine) ? 0 : 1;                    
                }
                //repaint to draw new trailing line
                refreshGraphics(false);
            }
        }
        
        //if the mouse is being dragged and shift's down, then this is us translating the line
        else if (controllingWindow.getDrawingModes().dragging() && ds.getActiveLine() != null && e.isShiftDown() && startLineDragPos != null) {
            Point2D.Double newWZPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
            
            double zDiff = newWZPos.getY() - startLineDragPos.getY();
            double wDiff = newWZPos.getX() - startLineDragPos.getX();
            
            for (WZVertex wzv: ds.getActiveLine().getVertices()) {
                double newW = wzv.getW()+wDiff;
                double newZ = wzv.getZ()+zDiff;
                if (!(ds.getActiveLine() instanceof ShapeLine)) {
                    // Non-shape lines are clamped to the section, 0 to its length. Shape lines may
                    // move past either end.
                    newW = Math.max(newW, 0);
                    newW = Math.min(newW, cs.getLength());
                }
                
                if (wzv.isSnapped()) {
                    // Snapped nodes are made active and unsnapped before they move, so they do not
                    // stay tied to their snap target.
                    ds.setActiveNode(wzv);
                    ds.unsnapLineNode();
                }
                wzv.setW(newW);
                wzv.setZ(newZ);
            }
            
            // Deltas are incremental. Each event moves the line only by the distance since the
            // previous event.
            startLineDragPos = newWZPos;
            previousMouse = new Point2D.Double(e.getX(),e.getY());
            ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
            SessionWorkspace.refreshTreePane();
            // Marks the drag so that mouse release stacks an undo entry.
            ds.setMeaningfulEdit(true);
            refreshGraphics(false);
        }
        
        else if (controllingWindow.getDrawingModes().dragging() && ds.getActiveImage() != null) {
            Point2D.Double newMZPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
            
            // Images reuse startLineDragPos as their drag origin, so it must already be set when
            // an image drag starts.
            double zDiff = newMZPos.getY() - startLineDragPos.getY();
            double wDiff = newMZPos.getX() - startLineDragPos.getX();
            
            if (ds.isImageDragging()) {
                ds.getActiveImage().getTopLeft().setW(ds.getActiveImage().getTopLeft().getW()+wDiff);
                ds.getActiveImage().getTopLeft().setZ(ds.getActiveImage().getTopLeft().getZ()+zDiff);
                ds.getActiveImage().getBottomRight().setW(ds.getActiveImage().getBottomRight().getW()+wDiff);
                ds.getActiveImage().getBottomRight().setZ(ds.getActiveImage().getBottomRight().getZ()+zDiff);
            }
            else if (ds.isImageResizing()) {
                if (e.isControlDown()) {}
                
                ds.getActiveImage().getBottomRight().setW(ds.getActiveImage().getBottomRight().getW()+wDiff);
                ds.getActiveImage().getBottomRight().setZ(ds.getActiveImage().getBottomRight().getZ()+zDiff);
            }
            
            startLineDragPos = newMZPos;
            previousMouse = new Point2D.Double(e.getX(),e.getY());        	
            refreshGraphics(false);
        }
        
        //if the mouse is being dragged while the dragging tool's being used then pan the view        
        else if (controllingWindow.getDrawingModes().dragging() && noActiveAnnotation()) {
            double xDragged = e.getX()-previousMouse.getX();
            double yDragged = e.getY()-previousMouse.getY();
            double oldLeftMargin = controllingWindow.getScaling().getLeftMargin();
            double oldTopMargin = controllingWindow.getScaling().getTopMargin();
            
            // Pan deltas are truncated to whole pixels before being added to the margins.
            double newLeftMargin = oldLeftMargin + (int)xDragged;
            double newTopMargin = oldTopMargin + (int)yDragged;
            
            controllingWindow.getScaling().setLeftMargin(newLeftMargin);
            controllingWindow.getScaling().setTopMargin(newTopMargin);	
            
            refreshGraphics(false);
            previousMouse = new Point2D.Double(e.getX(),e.getY());
        }
        else if (controllingWindow.getDrawingModes().changingNode() && ds.getActiveNode() != null) {
            showCoordinates(e);
            nodeSnapped = ds.moveActiveLineNode(e);
            if (ds.isSnappedToCropLine()) {
                JOptionPane.showMessageDialog(this, "This node is snapped to a Cropline - can only unsnap or delete this node.", "Cannot move node", JOptionPane.ERROR_MESSAGE);
            }
            // Polygons are rebuilt because a moved node can change the shapes they enclose.
            refreshGraphics(true);
            previousMouse = new Point2D.Double(e.getX(),e.getY());        	
        }
        
        //if we are attempting to zoom in, draw a marquee box to zoom into
        else if (controllingWindow.getDrawingModes().zoomIn()) {
            // The marquee follows the cursor until release, when mouseReleased applies the zoom.
            zoomFinishCorner = new Point(e.getX(), e.getY());
            drawZoomSquare = true;
            refreshGraphics(false);
        }   
        else if (ds.getActivePrimitiveShape() != null && ds.getDrawablePrimitiveShapes()!=null) {
            for (DrawablePrimitiveShape dps : ds.getDrawablePrimitiveShapes()) {
                if (dps.getPrimitiveShape()==ds.getActivePrimitiveShape()) {
                    dps.updatePrimitiveShape(e, controllingWindow, ds.getActivePrimitiveShape());
                    refreshGraphics(false);
                }
            }
        }

        // The annotation checks below run after the mode branches rather than instead of them, so
        // they apply in any drawing mode.
        ProfileWindowLayer wl = controllingWindow.getActiveLayer();        
        //if an annotation is selected
    	if (activeLabel != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		//move the label
    		activeLabel.setAnchorPointByScreenXY(e.getX(), e.getY(), SectionPanel.this);
			refreshGraphics(false);
    	}
    	if (activeCallout != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		//move either the label, or the anchor point
    		if (dragCalloutByLabel) {
    			activeCallout.setLabelOffsetByScreenXY(e.getX(), e.getY(), SectionPanel.this);
    		}
    		else {
    			activeCallout.setAnchorPointByScreenXY(e.getX(), e.getY(), SectionPanel.this);
    		}
    		refreshGraphics(false);
    	}
    	if (activePicture != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		if (pictureMoving) {
    			activePicture.setAnchorPointByScreenXY(e.getX(), e.getY(), SectionPanel.this);
    		}
            else if (pictureResizing) {
            	PointXY pixelAnchor = toScreen(activePicture.getAnchorPoint());
            	
            	// The size is the pixel distance from the anchor to the cursor. When the layer's
            	// RESIZE_ON_ZOOM attribute is true, it is divided by the view scale to give an
            	// unzoomed size.
            	double newWidth = Math.abs(e.getX() - pixelAnchor.getX());
            	double newLength = Math.abs(e.getY() - pixelAnchor.getY());
            	
            	if (((AnnotationCollection)wl.getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
            		newWidth = Math.abs((e.getX() - pixelAnchor.getX())/controllingWindow.getScaling().getScale());
            		newLength = Math.abs((e.getY() - pixelAnchor.getY())/controllingWindow.getScaling().getScale());
            	}
            	
                // Ratios are relative to a 50 px base. For example, a 100 px wide drag gives an X
                // ratio of 2.0.
                double scaleRatioX = newWidth / 50.0;
                double scaleRatioY = newLength / 50.0;
                activePicture.setScaleRatios(scaleRatioX, scaleRatioY);
            }
    		refreshGraphics(false);
    	}
    	
    	if (activeArrow != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		PointXY c = new Coord(e.getX(),e.getY());
    		c = toReal(c);
    		if (arrowMoving) {
    			PointXY oldC = activeArrow.getStartCoord(), oldCPixel = toScreen(oldC);
    			// Moving an arrow shifts its end by the same pixel delta as its start, so length
    			// and direction are kept. For example, a start at (100,100) dragged to (110,95)
    			// moves an end at (200,150) to (210,145).
    			double deltaX = e.getX() - oldCPixel.getX(), deltaY = e.getY() - oldCPixel.getY();
    			PointXY oldEndCPixel = toScreen(activeArrow.getEndCoord());
    			PointXY newEndC = new Coord(oldEndCPixel.getX() + deltaX, oldEndCPixel.getY() + deltaY);
    			newEndC = toReal(newEndC);
    			activeArrow.setEndCoord(new Coord(newEndC.getX(), newEndC.getY()));
    			activeArrow.setStartCoord((Coord) c);
    		}
    		else if (arrowResizing) {
    			// Resizing moves only the end point. The start stays anchored.
    			activeArrow.setEndCoord((Coord) c);
    		}
    		refreshGraphics(false);
    	}
    	
    	if (activeShape != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		activeShape.dragSection(e.getX(), e.getY(), SectionPanel.this, (AnnotationCollection)wl.getLayer());
			refreshGraphics(false);
    	}
    	// The 3D scene is refreshed for this section and for every section that crosses it, on
    	// every drag event, panning included.
    	LayerControl3D.getInstance().getSceneManager().updateCrossSections(cs);
        List<CrossSection> affectedSections = CrossSectionUtils.getIntersectingCrossSections(cs, SessionWorkspace.getCrossSections());
        for (CrossSection crossSection : affectedSections) {
            LayerControl3D.getInstance().getSceneManager().updateCrossSections(crossSection);
        }
    }

    
}
