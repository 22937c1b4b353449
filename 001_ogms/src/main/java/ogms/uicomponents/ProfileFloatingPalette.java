/*
 * Draws a translucent, draggable tool palette over the section panel and turns clicks on its
 * buttons into drawing modes on the section window. Each render call rebuilds the button map from
 * scratch. It adds a Shapes, Annotations or Edit section depending on the active layer's type and
 * on whether the drawable section has an active line. The mouse handlers read that map: mouseMoved
 * records the pointer so the next render can show a tooltip and outline, and mouseClicked matches
 * clicks against the same outlines, so a render has to happen before clicks are handled. The
 * current action string is shared state that picks the orange-filled button and decides whether a
 * second click switches a mode off.
 */
package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * Floating palette for the Section panel to show drawing tools.
 * 
 * This class supports blended drawing items that appear dependent on the kind
 * of {@link ProfileLayerable} that is the active layer. Certain drawing tools
 * (such as drawing phases) should only be available when a Phase is the active
 * layer. 
 *
 * The active tool in the FP is marked orange.
 * 
 */
public class ProfileFloatingPalette
{		
	/**
	 * Icons are loaded once for the class through the shared resource loader; their pixel sizes
	 * are read at draw time to centre each icon in its 24 by 24 button.
	 */
	private static Image polylineIcon = ResourceLoader.getInstance().getImage("polyline.gif");
	private static Image penIcon = ResourceLoader.getInstance().getImage("freehand.gif");
	private static Image polygonIcon = ResourceLoader.getInstance().getImage("polygon.gif");
	private static Image rectIcon = ResourceLoader.getInstance().getImage("rectangle.gif");
	private static Image ellipseIcon = ResourceLoader.getInstance().getImage("ellipse.gif");
	private static Image locationIcon = ResourceLoader.getInstance().getImage("location.gif");	
	/**
	 * Pair of icons for the smoothing button; buildActiveLineTools picks one from the workspace
	 * smoothing flag on each render.
	 */
	private static Image smoothIcon_OFF = ResourceLoader.getInstance().getImage("smoothoff.gif");
	private static Image smoothIcon_ON = ResourceLoader.getInstance().getImage("smoothon.gif");
	private static Image labelIcon = ResourceLoader.getInstance().getImage("label.gif");
	private static Image calloutIcon = ResourceLoader.getInstance().getImage("callout.gif");
	private static Image vectorGraphicIcon = ResourceLoader.getInstance().getImage("vectorgraphic.gif");
	private static Image arrowIcon = ResourceLoader.getInstance().getImage("arrowgraphic.gif");
	private static Image shapeIcon = ResourceLoader.getInstance().getImage("shapeGraphic.gif");

	/**
	 * Top-left corner of the palette in panel pixels; translate moves it by drag deltas and render
	 * pulls it back inside the panel.
	 */
	private int screenX = 0;
	private int screenY = 0;
	/**
	 * Base size of the palette; the width is fixed, while the drawn height comes from checkHeight.
	 */
	private double width = 200;
	private double height = 80;
	
	private SectionPanel sectionPanel;
	private SectionWindow sectionWindow;
	/**
	 * Both are rebuilt in render and are null until the first render. header is the drag handle
	 * tested by checkActive, and box is the hit area used by mouseInPalette.
	 */
	private RoundRectangle2D.Double header, box;

	/**
	 * Set while a press landed on the header, so callers can tell whether to drag the palette.
	 */
	private boolean active = false;
	/**
	 * Alpha used when painting the palette; mouseMoved raises it to 0.9 while the pointer is over
	 * the box and drops it back to 0.7 on leaving.
	 */
	private float opacity = 0.7f;
	/**
	 * Remembers the previous hover state, so a repaint is requested only when the pointer crosses
	 * the box edge and not on every move.
	 */
	private boolean prevMouseInPalette = false;

	/**
	 * Maps each button outline drawn in the last render to its action name. mouseClicked and the
	 * tooltip lookup both compare against these names, ignoring case.
	 */
	private Map<Shape, String> buttons;
	
	/**
	 * Last pointer position inside the palette, or null when outside; render uses it to find the
	 * button to highlight.
	 */
	private Point2D.Double lastMousePos;
	
	/**
	 * Name of the mode chosen from the palette, or empty when none is chosen. The button whose
	 * name matches it, ignoring case, is filled orange.
	 */
	private String currentAction = "";
	/**
	 * Hit area of the close cross, rebuilt in render.
	 */
	private Rectangle2D.Double killBox;
		
	/**
	 * Creates a new Instance of the FP. 
	 * @param sectionPanel the panel we draw the FP into.
	 */
	private ProfileFloatingPalette(SectionPanel sectionPanel, SectionWindow sectionWindow)
	{
		this.sectionPanel = sectionPanel;
		this.sectionWindow = sectionWindow;
		// Starts the palette near the right edge: a 600 pixel wide panel gives screenX = 600 - 200
		// - 6 = 394.
		this.screenX = (int)(this.sectionPanel.getWidth() - width - 6);
		this.screenY = 5;
	}
	
	/**
	 * Draws the FP into a Graphics2D object. 
	 * @param g2d
	 */
	public void render(Graphics2D g2d){
		//Check palette height
		double dynamicHeight = checkHeight();
		
		//hairline
		g2d.setStroke(new BasicStroke(1));
		
		//Button collector
		buttons = new HashMap<Shape, String>();
		
		
		//Corrections in case the panel is resized so the palette doesn't go
		//outside the viewable area.
		double panelWidth = sectionPanel.getWidth();
		double panelHeight = sectionPanel.getHeight();
		
		// Keeps the palette at least 5 pixels inside the panel. The left and top limits are
		// applied last, so they win on a panel narrower than the palette. For a 300 pixel wide
		// panel and screenX 394, the first step gives min(394, 300 - 200 - 5) = 95.
		screenX = (int)Math.min(screenX, panelWidth - width - 5);
		screenY = (int)Math.min(screenY, panelHeight - height - 5);		
		
		screenX = Math.max(screenX, 5);
		screenY = Math.max(screenY, 5);
		
		//Draw mode
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		//Opacity
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		
		//BG
		box = new RoundRectangle2D.Double(screenX, screenY, width, dynamicHeight, 12, 12);
		g2d.setPaint(Color.WHITE);
		g2d.fill(box);		
		
		//Header & Close button
		header = new RoundRectangle2D.Double(screenX, screenY, width, 20, 12, 12);
		
		// Square-cornered rectangle over the lower half of the header. Merged with the rounded
		// header, it leaves only the top corners rounded, so the header meets the body flush.
		Rectangle2D.Double headerNeatener = new Rectangle2D.Double(screenX, header.getCenterY(), width, header.getHeight() / 2);
		Area headerArea = new Area(header);
		headerArea.add(new Area(headerNeatener));
		
		g2d.setPaint(new Color(62, 128, 24));
		g2d.fill(headerArea);
				
		g2d.setPaint(Color.BLACK);
		// The outline is drawn after the header fill, so the border stays on top of it.
		g2d.draw(box);

		g2d.setPaint(Color.WHITE);
		
		// Close cross made of two diagonals spanning an 11 by 10 pixel square that sits 5 pixels
		// in from the header's right, top and bottom edges.
		Line2D.Double cross1 = new Line2D.Double(header.getMaxX() - 16, header.getMinY() + 5, 
													header.getMaxX() - 5, header.getMaxY() - 5);
		Line2D.Double cross2 = new Line2D.Double(header.getMaxX() - 16, header.getMaxY() - 5, 
													header.getMaxX() - 5, header.getMinY() + 5);
		
		// The click area starts at the cross's top-left corner and extends 20 pixels each way, so
		// it reaches 4 pixels past the header's right edge and 5 below its bottom.
		killBox = new Rectangle2D.Double(cross1.getX1(), cross1.getY1(), 20, 20);
		
		g2d.draw(cross1);
		g2d.draw(cross2);
		
		//Header text
		Font f = g2d.getFont();
		// Header and tooltip text are drawn in bold; the original font kept in f is restored at
		// the end.
		g2d.setFont(f.deriveFont(Font.BOLD));
		g2d.drawString("Drawing Tools", (int)(header.getMinX() + 10), (int)(header.getCenterY() + 5));
		
		//Tools
		double vPos = box.getMinY() + header.getHeight() + 5;
		
		//Shapes tools
		if (showShapes()){
			// Each builder draws its section at vPos and returns the top for the next one, so
			// sections stack as Shapes, Annotations, Edit. vPos starts at screenY + 25, and one
			// section adds 25 for its header and 29 for its button row, ending at screenY + 79.
			vPos = buildShapeTools(vPos, g2d);
		}

		//Annotation Tools
		if (showAnnotations()){
			vPos = buildAnnotationTools(vPos, g2d);
		}
		
		//Active line tools
		if (sectionPanel.getDrawableSection().getActiveLine() != null){
			// The Edit section depends on the drawable section having an active line, not on the
			// layer type.
			vPos = buildActiveLineTools(vPos, g2d);
		}
		
		//Tool Tip
		if (lastMousePos != null){
			// The tooltip reuses the header. The hovered button's name is drawn in orange and
			// right-aligned to end 25 pixels before the box's right edge, clear of the close
			// cross. The button gets a 2 pixel outline drawn without antialiasing. Only the first
			// matching button is used.
			Iterator iterator = buttons.keySet().iterator();
			while (iterator.hasNext()){
				Shape s = (Shape)iterator.next();
				if (s.contains(lastMousePos)){
					String ttt = buttons.get(s);
					double tttX = box.getMaxX() - 25 - g2d.getFontMetrics().stringWidth(ttt);
					g2d.setPaint(Color.ORANGE);

					g2d.drawString(ttt, (int)tttX, (int)(header.getCenterY() + 5));
					
					//Hilite tool button
					g2d.setPaint(new Color(62, 128, 24));
					g2d.setStroke(new BasicStroke(2));
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					g2d.draw(s);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					break;
				}
			}
		}
		
		//Reset stuff
		g2d.setFont(f);
		// Restores font, paint, stroke and antialiasing for whatever the panel draws after the
		// palette.
		g2d.setPaint(Color.BLACK);
		g2d.setStroke(new BasicStroke(1));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Check if point tools should be shown (or not).
	 *
	 */
	private boolean showPoints(){
		// Only map point layers and borehole datasets qualify; a missing active layer or missing
		// layer data gives false.
		ProfileWindowLayer layer = sectionWindow.getActiveLayer();
		if (layer == null){ return false; }
		
		ProfileLayerable layerData = layer.getLayer();
		if (layerData == null){ return false; } 		
		
		if (layerData instanceof MapPointLayer ||
				layerData instanceof BoreholeDataset){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if shape tools should be shown (or not).
	 *
	 */
	private boolean showShapes(){
		// Shape, geology, phase and terrain profile layers get the Shapes section; a missing
		// active layer or missing layer data hides it.
		ProfileWindowLayer layer = sectionWindow.getActiveLayer();
		if (layer == null){ return false; }
		
		ProfileLayerable layerData = layer.getLayer();
		if (layerData == null){ return false; } 		
		
		if (layerData instanceof ProfileShapeLayer ||
				layerData instanceof ProfileGeologyLayer ||
				layerData instanceof Phase ||
				layerData instanceof TerrainProfileLayer){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if annotation tools should be shown (or not).
	 *
	 */
	private boolean showAnnotations(){
		// Only annotation collections get the Annotations section.
		ProfileWindowLayer layer = sectionWindow.getActiveLayer();
		if (layer == null){ return false; }
		
		ProfileLayerable layerData = layer.getLayer();
		if (layerData == null){ return false; } 		
	
		if (layerData instanceof AnnotationCollection){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Handles drawing the shape tools for the palette.
	 * @param vPos
	 * @param g2d
	 * @return
	 */
	private double buildShapeTools(double vPos, Graphics2D g2d){
		ProfileWindowLayer layer = sectionWindow.getActiveLayer();
		if (layer == null){ return 0; }
		
		ProfileLayerable layerable = layer.getLayer();
				
		//Build shapes
		Rectangle2D.Double shapesHeader = new Rectangle2D.Double(screenX + 3, vPos, width - 6, 20);		
		// Moves past the 20 pixel section header plus a 5 pixel gap before the button row.
		vPos += shapesHeader.getHeight() + 5; 			
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(shapesHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		
		g2d.drawString("Shapes", (int)(shapesHeader.getMinX() + 10), (int)(shapesHeader.getCenterY() + 5));

		//Polyline
		RoundRectangle2D.Double polylineButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos, 24, 24, 4, 4);
		// Polyline and pen buttons sit at x offsets 5 and 35, so buttons are 30 pixels apart with
		// a 6 pixel gap between them.
		buttons.put(polylineButton, "Polyline");
		
		int polylineIconW = polylineIcon.getWidth(null);
		int polylineIconH = polylineIcon.getHeight(null);
		
		// The orange fill goes under the icon so the active tool stays visible; the black outline
		// is drawn last.
		if (currentAction.equalsIgnoreCase("POLYLINE")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(polylineButton);
		}
		// Centres the icon with integer halves. For a 16 pixel icon in a button whose left edge is
		// x, the icon starts at x + 12 - 8 = x + 4.
		g2d.drawImage(polylineIcon, (int)(polylineButton.getCenterX() - (polylineIconW / 2)), (int)(polylineButton.getCenterY() - (polylineIconH / 2)),
				polylineIconW, polylineIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(polylineButton);
		
		//Pen
		RoundRectangle2D.Double penButton = new RoundRectangle2D.Double(box.getMinX() + 35, vPos, 24, 24, 4, 4);
		buttons.put(penButton, "Pen");
		
		int penIconW = penIcon.getWidth(null);
		int penIconH = penIcon.getHeight(null);
			
		if (currentAction.equalsIgnoreCase("PEN")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(penButton);
		}		
		g2d.drawImage(penIcon, (int)(penButton.getCenterX() - (penIconW / 2)), (int)(penButton.getCenterY() - (penIconH / 2)),
				penIconW, penIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(penButton);
		
		//Extended Shape drawing (phases or shapefiles)
		if (showExtendedShapeDrawing(layerable)){
			//Polygon
			RoundRectangle2D.Double polygon = new RoundRectangle2D.Double(box.getMinX() + 65, vPos, 24, 24, 4, 4);
			// The polygon button is added only when showExtendedShapeDrawing accepts the layer,
			// that is for phases and shape layers.
			buttons.put(polygon, "Polygon");
			
			int polygonIconW = polygonIcon.getWidth(null);
			int polygonIconH = polygonIcon.getHeight(null);
			
			if (currentAction.equalsIgnoreCase("POLYGON")){
				g2d.setPaint(Color.ORANGE);
				g2d.fill(polygon);
			}			
			g2d.drawImage(polygonIcon, (int)(polygon.getCenterX() - (polygonIconW / 2)), (int)(polygon.getCenterY() - (polygonIconH / 2)),
					polygonIconW, polygonIconH, null);
			g2d.setPaint(Color.BLACK);
			g2d.draw(polygon);
		}
		
		// Returns the top for the next section: the 24 pixel row plus a 5 pixel gap, whether or
		// not the polygon button was drawn.
		return vPos + 24 + 5;
	}
	
	/**
	 * Check if extended shapes should be shown (or not).
	 *
	 */
	private boolean showExtendedShapeDrawing(ProfileLayerable layerable){
		// A null layer gets no extended shape tools.
		if (layerable == null){ return false; }
		
		if (layerable instanceof Phase || 
				layerable instanceof ProfileShapeLayer){
			return true;
		}
		
		return false;
	}
		
	/**
	 * Creates a new instance of the floating palette. 
	 * @param sectionPanel Panel we place the FP on
	 * @param sectionWindow The actual section window. 
	 * @return
	 */
	public static ProfileFloatingPalette newInstance(SectionPanel sectionPanel, SectionWindow sectionWindow) {
		// The constructor is private, so this factory is the way to create a palette.
		return new ProfileFloatingPalette(sectionPanel, sectionWindow);
	}
	
	/**
	 * When mouse pressed signal if we are active.
	 * @param e
	 */
	public void checkActive(MouseEvent e){
		// Ignored before the first render, while header is still null. Otherwise a press anywhere
		// outside the header clears the active flag.
		if (e == null || header == null){ return; }
	
		Point2D.Double me = new Point2D.Double(e.getX(), e.getY());
		this.active = header.contains(me);
	}
	
	public boolean isActive(){ return active; }
	
	public void translate(double deltaX, double deltaY){
		// Moves by drag deltas. The compound assignment narrows each sum back to int, and render
		// pulls the result back into the panel on the next paint.
		screenX += deltaX;
		screenY += deltaY;
	}
	
	public void setActive(boolean value){ active = value; }
	
	/**
	 * Check if a mouse event occurred in the palette
	 * @param e
	 * @return
	 */
	public boolean mouseInPalette(MouseEvent e){
		// Returns false before the first render, because box is built there.
		if (box == null){ return false; }
		Point2D.Double me = new Point2D.Double(e.getX(), e.getY());		
		return box.contains(me);
	}
	
	/**
	 * On mouse click we check buttons.
	 * @param e
	 */
	public void mouseClicked(MouseEvent e){
		//Close button
		if (killBox != null && killBox.contains(e.getPoint())){ 
			// The close cross clears the chosen mode, unsets the window's active layer and
			// repaints.
			toggleOff();
			sectionWindow.setActiveLayer(null);
			sectionPanel.refreshGraphics(false);
		}
		
		//Tools
		Iterator iterator = buttons.keySet().iterator();
		while (iterator.hasNext()){
			Shape s = (Shape)iterator.next();			

			if (s.contains(e.getPoint())){
				String action = buttons.get(s);
				
				//Polyline
				if (action.equalsIgnoreCase("POLYLINE")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						// Polyline and pen both start a new line on the window and differ only in
						// the flag passed.
						sectionWindow.newLine(true);
					}
					
				//PEN	
				} else if (action.equalsIgnoreCase("PEN")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.newLine(false);
					}					
				
				//Polygon	
				} else if (action.equalsIgnoreCase("POLYGON")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.newPolygon();
					}										
				
				//Rectangle
				} else if (action.equalsIgnoreCase("RECTANGLE")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setRectangleMode();
					}
				
				//Ellipse/Circle
				} else if (action.equalsIgnoreCase("ELLIPSE")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setEllipseMode();
					}											
					
				//Smooth toggle
				} else if (action.equalsIgnoreCase("SMOOTH EDIT")){
					// Smooth Edit leaves currentAction alone. It flips the workspace smoothing
					// flag, which the next render shows by swapping the icon.
					SessionWorkspace.toggleLineSmoothing(); 
					
				//Label 
				} else if (action.equalsIgnoreCase("LABEL")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setLabelMode();
					}		
					
					
				//Callout 
				} else if (action.equalsIgnoreCase("CALLOUT")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setCalloutMode();
					}					

				//Graphic
				} else if (action.equalsIgnoreCase("GRAPHIC")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setPictureMode();
					}											
				
				//Arrow
				} else if (action.equalsIgnoreCase("ARROW")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setArrowMode();
					}											
					
				//Shape
				} else if (action.equalsIgnoreCase("SHAPE")){
					if (currentAction.equalsIgnoreCase(action)){
						toggleOff();
					} else {
						currentAction = action;
						sectionWindow.setShapeMode();
					}											
					
				}
				
				// Repaints once for the handled button and stops at the first match.
				sectionPanel.refreshGraphics(false);
				break;
			}			
		}
	}
	
	/**
	 * Clears the chosen tool, puts the window back in its default mode and repaints. The close
	 * cross, repeat clicks and reset all go through it.
	 */
	private void toggleOff(){
		currentAction = "";
		sectionWindow.setDefaultMode();
		sectionPanel.refreshGraphics(false);
	}
	
	/**
	 * Handles mouse over highlights. 
	 * @param e
	 */
	public void mouseMoved(MouseEvent e){
		// The pointer test uses box from the last render, so before the first render every move
		// counts as outside.
		if (mouseInPalette(e)){
			if (!prevMouseInPalette){
				opacity = 0.9f;
				prevMouseInPalette = true;
				sectionPanel.refreshGraphics(false);
			}
			
			// Stored on every move inside the box, but only the edge-crossing cases above request
			// a repaint.
			lastMousePos = new Point2D.Double(e.getX(), e.getY());
			
		} else {
			if (prevMouseInPalette){
				opacity = 0.7f;
				prevMouseInPalette = false;
				sectionPanel.refreshGraphics(false);
			}
			lastMousePos = null;
		}
	}
	
	/**
	 * Lets callers clear the chosen tool through the same path as a repeat click.
	 */
	public void reset(){
		toggleOff();
	}
	
	/**
	 * Builds the line editing tools pane of the FP. 
	 * @param vPos
	 * @param g2d
	 * @return
	 */
	private double buildActiveLineTools(double vPos, Graphics2D g2d){
		//Edit buttons
		Rectangle2D.Double editHeader = new Rectangle2D.Double(screenX + 3, vPos, width - 6, 20);		
		// Same layout as the other sections: a 20 pixel grey header, a 5 pixel gap, then one 24
		// pixel button row.
		vPos += editHeader.getHeight() + 5; 			
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(editHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		g2d.drawString("Edit", (int)(editHeader.getMinX() + 10), (int)(editHeader.getCenterY() + 5));

		//Smooth Button
		RoundRectangle2D.Double smoothButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos, 24, 24, 4, 4);
		// Smoothing button; its icon follows the workspace smoothing flag.
		buttons.put(smoothButton, "Smooth Edit");		
		
		Image smoothIcon = smoothIcon_OFF;
		if (SessionWorkspace.isLineSmoothingOn()){
			smoothIcon = smoothIcon_ON;
		} 
		
		int smoothIconW = smoothIcon.getWidth(null);
		int smoothIconH = smoothIcon.getHeight(null);
		
		if (currentAction.equalsIgnoreCase("Smooth Edit")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(smoothButton);
		}
		g2d.drawImage(smoothIcon, (int)(smoothButton.getCenterX() - (smoothIconW / 2)), (int)(smoothButton.getCenterY() - (smoothIconH / 2)),
				smoothIconW, smoothIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(smoothButton);
		
		return vPos + 24 + 5;
	}
	
	/**
	 * Builds the annotation tools pane of the FP.
	 * @param vPos
	 * @param g2d
	 * @return
	 */
	private double buildAnnotationTools(double vPos, Graphics2D g2d){
		//Build annotations
		Rectangle2D.Double annotationsHeader = new Rectangle2D.Double(screenX + 3, vPos, width - 6, 20);		
		vPos += annotationsHeader.getHeight() + 5; 			
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(annotationsHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		
		g2d.drawString("Annotations", (int)(annotationsHeader.getMinX() + 10), (int)(annotationsHeader.getCenterY() + 5));

		//Label
		RoundRectangle2D.Double labelButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos, 24, 24, 4, 4);
		// Annotation buttons run left to right in 30 pixel steps from offset 5 to 125: label,
		// callout, graphic, arrow and shape. The last one ends at offset 149, inside the 200 pixel
		// width.
		buttons.put(labelButton, "Label");
		
		Image labelImage = labelIcon;		
		int labelIconW = labelImage.getWidth(null);
		int labelIconH = labelImage.getHeight(null);
		
		if (currentAction.equalsIgnoreCase("LABEL")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(labelButton);
		}
		g2d.drawImage(labelImage, (int)(labelButton.getCenterX() - (labelIconW / 2)), (int)(labelButton.getCenterY() - (labelIconH / 2)),
				labelIconW, labelIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(labelButton);
		
		//Callout
		RoundRectangle2D.Double calloutButton = new RoundRectangle2D.Double(box.getMinX() + 35, vPos, 24, 24, 4, 4);
		buttons.put(calloutButton, "Callout");
				
		Image calloutImage = calloutIcon;		
		int calloutIconW = calloutImage.getWidth(null);
		int calloutIconH = calloutImage.getHeight(null);
		
		if (currentAction.equalsIgnoreCase("CALLOUT")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(calloutButton);
		}
		g2d.drawImage(calloutImage, (int)(calloutButton.getCenterX() - (calloutIconW / 2)), (int)(calloutButton.getCenterY() - (calloutIconH / 2)),
				calloutIconW, calloutIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(calloutButton);
		
		//Vector Graphic
		RoundRectangle2D.Double vgButton = new RoundRectangle2D.Double(box.getMinX() + 65, vPos, 24, 24, 4, 4);
		// Stored as Graphic, which mouseClicked maps to the window's picture mode.
		buttons.put(vgButton, "Graphic");

		Image vectorGraphicImage = vectorGraphicIcon;		
		int vectorGraphicIconW = vectorGraphicImage.getWidth(null);
		int vectorGraphicIconH = vectorGraphicImage.getHeight(null);
		
		if (currentAction.equalsIgnoreCase("GRAPHIC")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(vgButton);
		}
		g2d.drawImage(vectorGraphicImage, (int)(vgButton.getCenterX() - (vectorGraphicIconW / 2)), (int)(vgButton.getCenterY() - (vectorGraphicIconH / 2)),
				vectorGraphicIconW, vectorGraphicIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(vgButton);
		
		//Arrows
		RoundRectangle2D.Double arrowButton = new RoundRectangle2D.Double(box.getMinX() + 95, vPos, 24, 24, 4, 4);
		buttons.put(arrowButton, "Arrow");

		Image arrowImage = arrowIcon;		
		int arrowIconW = arrowImage.getWidth(null);
		int arrowIconH = arrowImage.getHeight(null);
		
		if (currentAction.equalsIgnoreCase("ARROW")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(arrowButton);
		}
		g2d.drawImage(arrowImage, (int)(arrowButton.getCenterX() - (arrowIconW / 2)), (int)(arrowButton.getCenterY() - (arrowIconH / 2)),
				arrowIconW, arrowIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(arrowButton);
		
		//Shapes
		RoundRectangle2D.Double shapeButton = new RoundRectangle2D.Double(box.getMinX() + 125, vPos, 24, 24, 4, 4);
		buttons.put(shapeButton, "Shape");

		Image shapeImage = shapeIcon;		
		int shapeIconW = shapeImage.getWidth(null);
		int shapeIconH = shapeImage.getHeight(null);
		
		if (currentAction.equalsIgnoreCase("SHAPE")){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(shapeButton);
		}
		g2d.drawImage(shapeImage, (int)(shapeButton.getCenterX() - (shapeIconW / 2)), (int)(shapeButton.getCenterY() - (shapeIconH / 2)),
				shapeIconW, shapeIconH, null);
		g2d.setPaint(Color.BLACK);
		g2d.draw(shapeButton);		
				
		// Returns the top for the next section, one 24 pixel row plus a 5 pixel gap below the
		// buttons.
		return vPos + 24 + 5;
	}
	
	private double checkHeight(){
		double h = height;
		
		// Uses the same active-line test that render uses to add the Edit section, so the base 80
		// pixel height becomes 140 when that section is shown.
		boolean shapeActive = (sectionPanel.getDrawableSection().getActiveLine() != null); 
		if (shapeActive){
			h += 60;
		}
		
		return h;
	}
}
