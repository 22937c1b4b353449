/*
 * Wraps a PrimitiveShape (a rectangle or an ellipse in model coordinates) so it can be painted on
 * a map or section panel, hit-tested against the mouse, and edited by dragging. Drawing and
 * hit-testing turn the shape's origin and its origin-plus-width/height corner into panel pixels
 * through PanelCoordinateTranslation. A MapWindow uses the BNG translation and a SectionWindow
 * uses the WZ translation. updatePrimitiveShape changes a shape from mouse events according to the
 * window's drawing mode. It keeps the previous mouse model position in startShapeDragPos, so each
 * drag event applies only the movement since the event before it. The active and activeLayer flags
 * only affect the coloured handle dots drawn at the two corners.
 */
package ogms.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JPanel;

import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;

public class DrawablePrimitiveShape {

	/**
	 * Shape read by drawing and hit-testing, and returned as-is by touchingPrimitiveShapeBoundary
	 * on a hit.
	 */
	private PrimitiveShape primitiveShape;
	/** Flag indicating if this shape is on the active layer or not. */
	private boolean activeLayer;
	/** Flag indicating if this shape is active. */
	private boolean active = false;
	private int initMouseX, initMouseY;
	/**
	 * Model position of the previous drag or resize event; while null, the next such event only
	 * records its position and moves nothing.
	 */
	private Point2D.Double startShapeDragPos = null;

	public DrawablePrimitiveShape(PrimitiveShape ps) {
		primitiveShape = ps;
	}

	
	public PrimitiveShape getPrimitiveShape() {
		return primitiveShape;
	}

	
	/**
	 * With no appearance layer, the outline stays black with a 1-pixel stroke.
	 */
	public void drawPrimitiveShape(Graphics2D g2d, JPanel parent, boolean showLabel) {
		drawPrimitiveShape(null, g2d, parent, showLabel);
	}
	
	/**
	 * Copies the profile layer's attribute map into a temporary WindowLayer so the shared drawing
	 * code can read DEFAULT_COLOUR and LINE_WEIGHT from it.
	 */
	public void drawPrimitiveShapeProfile(ProfileShapeLayer psl, Graphics2D g2d, JPanel parent, boolean showLabel) {
		WindowLayer wl = new WindowLayer();
		wl.getAuxiliaryAttributes().setAttributeMap(psl.getAuxiliaryAttributes().getAuxiliaryAttributes());
		drawPrimitiveShape(wl, g2d, parent, showLabel);
	}
	
	/**
	 * Draw primitive shape - either rectangle with image texture, or ellipse.
	 * Appearance is taken from the attributes of a WindowLayer; those of a ProfileShapeLayer are copied into one.
	 * 
	 * @param appearance
	 * @param g2d
	 * @param parent
	 * @param showLabel
	 */
	public void drawPrimitiveShape(WindowLayer appearance, Graphics2D g2d, JPanel parent, boolean showLabel) {
		// Always true here, so every guarded block runs when the parent is a map or section
		// window.
		boolean shapeRequired = true;
		
		// Position of top left of shape
		Point2D.Double originPos = null;
		// Position of bottom right of shape
		Point2D.Double endPos = null;
		
		// Calculate panel XY positions 
		if (parent instanceof MapWindow) {
			MapWindow controllingWindow = (MapWindow) parent;
			if (shapeRequired) {
				PointXY bngOrigin = getPrimitiveShape().getOrigin();
				// The far corner is the origin plus width and height in model units; for example,
				// origin (1000, 2000) with width 50 and height -30 gives (1050, 1970).
				PointXY bngEnd = new Coord(bngOrigin.getX() + getPrimitiveShape().getWidth(), bngOrigin.getY() + getPrimitiveShape().getHeight());
				originPos = PanelCoordinateTranslation.translateBNGToPanelXY(bngOrigin, controllingWindow.getScope(), controllingWindow.getScaling());
				endPos = PanelCoordinateTranslation.translateBNGToPanelXY(bngEnd, controllingWindow.getScope(), controllingWindow.getScaling());
			}
		} else if (parent instanceof SectionWindow) {
			SectionWindow controllingWindow = (SectionWindow) parent;
			
			if (shapeRequired) {
				// In a section window, the origin's X and Y are read as W and Z.
				WZVertex wzOrigin = new WZVertex(getPrimitiveShape().getOrigin().getX(), getPrimitiveShape().getOrigin().getY());
				WZVertex wzEnd = new WZVertex(wzOrigin.getW() + getPrimitiveShape().getWidth(), wzOrigin.getZ() + getPrimitiveShape().getHeight());
				
				originPos = PanelCoordinateTranslation.translatePanelWZToXY(wzOrigin, controllingWindow.getScaling(), controllingWindow.getScope());
				endPos = PanelCoordinateTranslation.translatePanelWZToXY(wzEnd, controllingWindow.getScaling(), controllingWindow.getScope());		
			}
		}
		
		if (shapeRequired) {
						
			// Both sizes come from the translated corners, so they are in pixels and already
			// include the window's scaling.
			double width = endPos.getX() - originPos.getX();
			double height = endPos.getY() - originPos.getY();

			// A shape whose colour equals black is left unfilled and only outlined, so black acts
			// as "no fill" in both branches below.
			Color c = java.awt.Color.black;
			c = getPrimitiveShape().getColour();
			g2d.setStroke(new BasicStroke(1));
			
			if (getPrimitiveShape().isRectangle()) {

				// If loading the image throws, the trace is printed and the rectangle falls back
				// to the colour fill.
				BufferedImage image = null;				
				if (getPrimitiveShape().getImage() != null) {
					try {
						image = getPrimitiveShape().getImage().getBufferedImage();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
				Rectangle2D.Double psRectangle = new Rectangle2D.Double(originPos.getX(), originPos.getY(), width, height);
				if (image != null) {
					// The image is stretched to the rectangle, with position and size truncated to
					// whole pixels.
					g2d.drawImage(image, (int) psRectangle.getX(), (int) psRectangle.getY(), (int) psRectangle.getWidth(), (int) psRectangle.getHeight(), null);
			    } else if (!c.equals(java.awt.Color.black)) {
			    	g2d.setColor(c);				
			    	g2d.fill(psRectangle);
			    }			
							
				Color defaultColour = Color.BLACK;
				if (appearance != null) {
					// DEFAULT_COLOUR is split on commas into red, green and blue; for example,
					// "255,0,0" gives a red outline, and an empty value keeps black.
					String rgb = appearance.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
					if (rgb.length() > 0) {
						String[] rgbVals = rgb.split(",");
						int r = Integer.valueOf(rgbVals[0]);
						int g = Integer.valueOf(rgbVals[1]);
						int b = Integer.valueOf(rgbVals[2]);
						defaultColour = new Color(r, g, b);
					}
				}
				String lw = "";
				if (appearance != null) {
					lw = appearance.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
				}
				// Only integer weights from 1 to 10 change the stroke. For example, "3" gives a
				// 3-pixel outline, "0" or "12" keep 1 pixel, and a non-integer prints a message.
				if (lw.length() > 0) {
					// Try to parse value
					try {
						Integer lwi = Integer.valueOf(lw);
						if (lwi > 0 && lwi <= 10) {
							g2d.setStroke(new BasicStroke(lwi));
						}
					} catch (Exception e) {
						System.err.println("Line weight must be an integer");
					}
				}
				// The outline uses the layer colour, not the shape's own fill colour.
				g2d.setPaint(defaultColour); 
				// Draw outline
				g2d.draw(psRectangle);
				
			}
			else if (getPrimitiveShape().isEllipse()) {
				// The ellipse is inscribed in the same pixel box the rectangle would use.
				Ellipse2D.Double psEllipse = new Ellipse2D.Double(originPos.getX(), originPos.getY(), width, height);
				if (!c.equals(java.awt.Color.black)) {
					g2d.setColor(c);
					g2d.fill(psEllipse);
				}
				
				// The outline colour and weight follow the same attribute rules as the rectangle
				// branch.
				Color defaultColour = Color.BLACK;
				if (appearance != null) {
					String rgb = appearance.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
					if (rgb.length() > 0) {
						String[] rgbVals = rgb.split(",");
						int r = Integer.valueOf(rgbVals[0]);
						int g = Integer.valueOf(rgbVals[1]);
						int b = Integer.valueOf(rgbVals[2]);
						defaultColour = new Color(r, g, b);
					}
				}
				String lw = "";
				if (appearance != null) {
					lw = appearance.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
				}
				if (lw.length() > 0) {
					// Try to parse value
					try {
						Integer lwi = Integer.valueOf(lw);
						if (lwi > 0 && lwi <= 10) {
							g2d.setStroke(new BasicStroke(lwi));
						}
					} catch (Exception e) {
						System.err.println("Line weight must be an integer");
					}
				}
				g2d.setPaint(defaultColour); 
				// Draw outline
				g2d.draw(psEllipse);
			}
						
			// Additional info - csmHandle
			if (!getPrimitiveShape().getAuxiliaryAttributes().isEmpty()) {
				// The label is the CSM_HANDLE value, followed by " - " and the component's name
				// when the site model knows that handle.
				if (getPrimitiveShape().getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")) {
					String csmHandle = getPrimitiveShape().getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
					String csmLabel = csmHandle;
					ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
					if (mc != null) {
						csmLabel += " - " + mc.getName();
					}
					Font f = g2d.getFont();
					// Emphasise, but label at centre
					Font bf = f.deriveFont(Font.BOLD);
					g2d.setFont(bf);
					int stringWidth = g2d.getFontMetrics().stringWidth(csmLabel);
					// The box is 15 px wider than the text and 15 px high, and it spans 7 px above
					// to 8 px below the shape's centre. For example, 85 px of text gives a 100 px
					// box starting 50 px left of the centre, with the text 10 px in.
					int boxWidth = stringWidth + 15;
					int xCentre = (int) (originPos.x + (width/2));
					int x = xCentre - (boxWidth/2);
					int y = (int) (originPos.y + (height/2));
					Rectangle2D.Double labelBox = new Rectangle2D.Double(x, y-7, boxWidth, 15);
					// Measuring and the bold font switch happen even when labels are hidden; only
					// the painting depends on showLabel, and the original font is restored
					// afterwards.
					if (showLabel) {
						g2d.setColor(Color.WHITE);
						g2d.fill(labelBox);
						g2d.setColor(Color.BLACK);
						g2d.drawString(csmLabel, x + 10, y + 5);
					}
					g2d.setFont(f);
				}
			}
			
			// At the origin and end of the shape, draw dots in the active colour.
			if (active || isActiveLayer()) { 
					// An active-layer shape gets orange dots and an active shape gets green ones.
					// Green wins when both flags are set because it is applied second. Each dot is
					// 8 px and centred on a corner.
					Color orig = g2d.getColor();
					
					if (isActiveLayer()) {									
						g2d.setColor(Color.ORANGE);													
					}

					if (active) {						
						g2d.setColor(Color.GREEN);						
					}

					Ellipse2D.Double dragDot = new Ellipse2D.Double(originPos.getX() - 4, originPos.getY() - 4, 8, 8);
					Ellipse2D.Double panDot = new Ellipse2D.Double(endPos.getX() - 4, endPos.getY() - 4, 8, 8);

					g2d.fill(dragDot);
					g2d.fill(panDot);

					g2d.setColor(Color.BLACK);
					g2d.draw(dragDot);
					g2d.draw(panDot);				
	
					g2d.setColor(orig);																
			}
			// Resets the stroke so a LINE_WEIGHT does not carry over into later drawing with the
			// same Graphics2D.
			g2d.setStroke(new BasicStroke(1));
		}
	}

	
	/**
	 * Returns the primitive shape or null if not touching boundary.
	 * 
	 * @param mx
	 * @param my
	 * @param parent
	 * @return 
	 */
	public PrimitiveShape touchingPrimitiveShapeBoundary(int mx, int my, JPanel parent) {
		
		// Null is returned when the parent is neither a map nor a section window.
		Point2D.Double topLeftScreen = null, bottomRightScreen = null;
		
		JPanel controllingWindow = null;
		if (parent instanceof MapWindow) {
			controllingWindow = (MapWindow) parent;
		} else if (parent instanceof SectionWindow) {
			controllingWindow = (SectionWindow) parent;
		}
		
		if (controllingWindow instanceof MapWindow) {
			topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(primitiveShape.getOrigin(), ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
			bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(primitiveShape.getOrigin().getX() + primitiveShape.getWidth(),
							primitiveShape.getOrigin().getY() + primitiveShape.getHeight()), ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
		} else if (controllingWindow instanceof SectionWindow) {
			topLeftScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(primitiveShape.getOrigin().getX(), primitiveShape.getOrigin().getY()), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
			bottomRightScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(primitiveShape.getOrigin().getX() + primitiveShape.getWidth(), primitiveShape.getOrigin().getY() + primitiveShape.getHeight()), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
		} else {
			return null;
		}
		
		// A rectangle is hit within 2 px of its top or bottom edge while strictly between the left
		// and right X, or within 2 px of its left or right edge while strictly between the top and
		// bottom Y. For example, with corners (100,50) and (200,120), (150,52) hits, (99,80) hits
		// and (150,80) misses. This assumes the top-left pixel X and Y are below the bottom-right
		// ones.
		if (getPrimitiveShape().getType() == PrimitiveShape.TYPE_RECTANGLE) {
			
				if (mx > (int) topLeftScreen.getX() && mx < (int) bottomRightScreen.getX()) {
					if (my >= ((int) topLeftScreen.getY() - 2) && my <= ((int) topLeftScreen.getY() + 2)) {
						return primitiveShape;
					} else if (my >= ((int) bottomRightScreen.getY() - 2) && my <= ((int) bottomRightScreen.getY() + 2)) {
						return primitiveShape;
					} else {
						return null;
					}
				} else if (my > (int) topLeftScreen.getY() && my < (int) bottomRightScreen.getY()) {
					if (mx >= ((int) topLeftScreen.getX() - 2) && mx <= ((int) topLeftScreen.getX() + 2)) {
						return primitiveShape;
					} else if (mx >= ((int) bottomRightScreen.getX() - 2) && mx <= ((int) bottomRightScreen.getX() + 2)) {
						return primitiveShape;
					} else {
						return null;
					}
				} else {
					return null;
				}
			
			
		} else {
            
			PointXY bngOrigin = getPrimitiveShape().getOrigin();
			PointXY bngEnd = new Coord(bngOrigin.getX() + getPrimitiveShape().getWidth(), bngOrigin.getY() + getPrimitiveShape().getHeight());
			Point2D.Double originPos, endPos;
			if (controllingWindow instanceof MapWindow) {
				originPos = PanelCoordinateTranslation.translateBNGToPanelXY(bngOrigin, ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
				endPos = PanelCoordinateTranslation.translateBNGToPanelXY(bngEnd, ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
			} else {
				originPos = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(bngOrigin.getX(), bngOrigin.getY()), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
				endPos = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(bngEnd.getX(), bngEnd.getY()), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());				
			}
			
			double width = endPos.getX() - originPos.getX();
			double height = endPos.getY() - originPos.getY();
			
			// Inner and outer ellipses bounding the edge tolerance
			Point2D.Double newOriginS = new Point2D.Double(originPos.getX() + 2, originPos.getY() + 2);
			Point2D.Double newOriginL = new Point2D.Double(originPos.getX() - 2, originPos.getY() - 2);
			Ellipse2D.Double smallerEllipse = new Ellipse2D.Double(newOriginS.getX(), newOriginS.getY(), width - 4, height - 4);			
			Ellipse2D.Double largerEllipse = new Ellipse2D.Double(newOriginL.getX(), newOriginL.getY(), width + 4, height + 4);
		
			Point2D.Double mousePos = new Point2D.Double(mx, my);
			// A point inside the ring is a hit. So is a point within 4 px of either corner, which
			// lets the corner dots be grabbed even though they lie off the ellipse.
			if (largerEllipse.contains(mousePos) && !smallerEllipse.contains(mousePos)) {
				return primitiveShape;
			}
			else if (originPos.getX() <= mx + 4 && originPos.getX() >= mx - 4 && originPos.getY() <= my + 4
					&& originPos.getY() >= my - 4) {
				//origin point
				return primitiveShape;
			} else if (endPos.getX() <= mx + 4 && endPos.getX() >= mx - 4 && endPos.getY() <= my + 4
					&& endPos.getY() >= my - 4) {
				//end point
				return primitiveShape;
			} else {
				return null;
			}
		
		}
		
	}
	
	/**
	 * Update the primitive shape whilst dragging, according to drawing mode and keys pressed.
	 * 
	 * @param e
	 * @param parent
	 * @param ps
	 */
	public void updatePrimitiveShape(MouseEvent e, JPanel parent, PrimitiveShape ps) {

		// Any other panel type leaves this null, so neither drawing a new shape nor dragging or
		// resizing applies.
		JPanel controllingWindow = null;
		if (parent instanceof MapWindow) {
			controllingWindow = (MapWindow) parent;
		} else if (parent instanceof SectionWindow) {
			controllingWindow = (SectionWindow) parent;
		}
		
		Point2D.Double newXYBRPos = null;
		boolean newShape = false;
		
		// With the rectangle or ellipse tool selected, the event is treated as drawing a new
		// shape, and the mouse position becomes its far corner.
		if (controllingWindow instanceof MapWindow) {
			if (((MapWindow) controllingWindow).getMapDrawingModes().rectangleTool() || ((MapWindow) controllingWindow).getMapDrawingModes().ellipseTool()) {
				newXYBRPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
				newShape = true;
			}
		} else if (controllingWindow instanceof SectionWindow) {
			if (((SectionWindow) controllingWindow).getDrawingModes().rectangleTool() || ((SectionWindow) controllingWindow).getDrawingModes().ellipseTool()) {
				newXYBRPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
				newShape = true;
			}
		}
		if (newShape) {		
		
				// Width and height are the mouse model position minus the origin; for example,
				// origin (1000,2000) and mouse (1040,1970) give width 40 and height -30.
				double newWidth = newXYBRPos.getX() - ps.getOrigin().getX();
				ps.setWidth(newWidth);
				double newHeight = newXYBRPos.getY() - ps.getOrigin().getY();
				ps.setHeight(newHeight);
	
				// Ctrl forces a square by setting width to minus height or height to minus width.
				// With 40 and -30, 40 > 30, so width becomes 30 and height stays -30.
				if (e.isControlDown()) { // Square (coerce)
					if (ps.getWidth() > -1.0 * ps.getHeight()) {
						ps.setWidth(-1.0 * ps.getHeight());
					} else {
						ps.setHeight(-1.0 * ps.getWidth());
					}
				}
		} else {
			// Shape dragging either by dragging in middle or dragging bottom right corner.
			boolean shapeDragging = false, shapeResizing = false;
			// Dragging is checked before resizing, so if a mode reports both, only dragging
			// happens.
			if (controllingWindow instanceof MapWindow) {
				if (((MapWindow) controllingWindow).getMapDrawingModes().shapeDragging()) {
					shapeDragging = true;
				} else if (((MapWindow) controllingWindow).getMapDrawingModes().shapeResizing()) {
					shapeResizing = true;
				}
			} else if (controllingWindow instanceof SectionWindow) {
				if (((SectionWindow) controllingWindow).getDrawingModes().shapeDragging()) {
					shapeDragging = true;
				} else if (((SectionWindow) controllingWindow).getDrawingModes().shapeResizing()) {
					shapeResizing = true;
				}
			}
			
			if (shapeDragging) {
				// Get current mouse position in model coordinates.
				Point2D.Double newTLPos = null;
				if (controllingWindow instanceof MapWindow) {
					newTLPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
				} else if (controllingWindow instanceof SectionWindow) {
					newTLPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
				}

				// The movement since the previous event is added to the origin. For example, a
				// previous position (500,500) and a new one (510,495) shift the origin by +10 and
				// -5.
				if (startShapeDragPos != null) {
					double yDiff = newTLPos.getY() - startShapeDragPos.getY(); 
					double xDiff = newTLPos.getX() - startShapeDragPos.getX(); 

					ps.setOrigin(new Coord(ps.getOrigin().getX() + xDiff, ps.getOrigin().getY() + yDiff));

				}
				startShapeDragPos = newTLPos;
	    		
			} else if (shapeResizing) {
				
				// Get current bottom right position
				Point2D.Double newBRPos = null;
				double xDiff = 0.0, yDiff = 0.0;
				
				if (controllingWindow instanceof MapWindow) {
					newBRPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
				} else if (controllingWindow instanceof SectionWindow) {
					newBRPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
				}
	
				// The first resize event after a reset gives zero deltas and only records the
				// position.
				if (startShapeDragPos != null) {
					yDiff = newBRPos.getY() - startShapeDragPos.getY(); 
					xDiff = newBRPos.getX() - startShapeDragPos.getX();
				}  
				startShapeDragPos = newBRPos;
				
				// Movement is refused when the mouse is at or left of the origin X, or at or above
				// the origin's model Y. Because startShapeDragPos refers to the same object,
				// resetting it to the current corner also makes the next event measure its delta
				// from that corner.
				if (newBRPos.getX() <= ps.getOrigin().getX() || newBRPos.getY() >= ps.getOrigin().getY()) {
					// Gone too far - don't alter 
					newBRPos.x = ps.getOrigin().getX() + ps.getWidth();
					newBRPos.y = ps.getOrigin().getY() + ps.getHeight();
				} else {
					if (e.isControlDown()) { // Square (coerce)
						
						// Get the panel position of the origin.					
						Point2D.Double originXY = null;
						if (controllingWindow instanceof MapWindow) {
							originXY = PanelCoordinateTranslation.translateBNGToPanelXY(ps.getOrigin(), ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
						} else if (controllingWindow instanceof SectionWindow) {
							originXY = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(ps.getOrigin().getX(), ps.getOrigin().getY()), ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
						}

						// Panel width from origin to mouse.
						int panelWidth = e.getX() - (int) (originXY.getX() + 0.5);
						
						// Calculate the new y position if square formed
						int newYPos = (int) (originXY.getY() + 0.5) + panelWidth;
						
						// Now get the new model position of the square corner.
						if (controllingWindow instanceof MapWindow) {
							newBRPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), newYPos, ((MapWindow) controllingWindow).getScope(), ((MapWindow) controllingWindow).getScaling());
						} else if (controllingWindow instanceof SectionWindow) {
							newBRPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), newYPos, ((SectionWindow) controllingWindow).getScaling(), ((SectionWindow) controllingWindow).getScope());
						}
														
						// Resize
						double newWidth = ps.getWidth() + xDiff;
						double newHeight = ps.getHeight() + yDiff;
						
						if (newWidth > -1.0 * newHeight) {
							newWidth = -1.0 * newHeight;
						} else {
							newHeight = -1.0 * newWidth;
						}
						if (newWidth > 1.0) {
							// Update shape
							ps.setWidth(newWidth);
							ps.setHeight(newHeight);
						}

					} else {
						// Resize
						double newWidth = ps.getWidth() + xDiff;
						// Without Ctrl, the deltas are added directly, so width and height follow
						// the mouse independently.
						double newHeight = ps.getHeight() + yDiff;

						ps.setWidth(newWidth);
						ps.setHeight(newHeight);
						
					} // if not control down
				} // if not too far across
			} // if shape resizing
		} // not new shape		
	}


	/**
	 * Marks the shape as on the active layer, which draws orange corner dots.
	 */
	public void flagActiveLayer(boolean b) {
		activeLayer = b;		
	}
	
	public boolean isActiveLayer() {
		return activeLayer;
	}
	
	/**
	 * Marks the shape itself as active, which draws green corner dots.
	 */
	public void setActive(boolean b) {
		active = b;
	}


	/**
	 * Sets the baseline for the next drag or resize delta; passing null makes the next event only
	 * record its position.
	 */
	public void setStartShapeDragPos(java.awt.geom.Point2D.Double p1) {
		startShapeDragPos = p1;
	}

}
