package ogms.uicomponents;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WMSResource;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.DrawableTriangleMesh;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {

	private MapWindow controllingWindow = null;
	
	// Drawable objects shown on the map
	private List<MapObject> mapObjects = null;
	
	// Gets used to keep track of previous mouse pos
	private Point2D.Double previousMouse = null;
	

	// Is an object that the mouse pointer is over in the Viewport
	private Object hoverObject = null;
	
	//The hovered mouse x
	private int hoverX = 0;
	
	//The hovered mouse y
	private int hoverY = 0;
	
	// Whether the crosshair is currently drawn
	private boolean crossHairDrawn = false;
	
	// Whether the user is currently extending a cross section
	private boolean extendingSection = false;
	
	// Whether the user is currently modifying a cross section
	private boolean modifyingSection = false;
	
	private PrimitiveShape activePrimitiveShape = null;
	
	private boolean pictureMoving = false;
	private boolean pictureResizing = false;
	
	private boolean arrowMoving = false;
	private boolean arrowResizing = false;
	
	private Point2D.Double startLabelDragPos = null;
	private Point2D.Double startCalloutDragPos = null;
	
	private Point2D.Double lastMousePos;
	
	//	 Palette in map window
	private FloatingPalette palette = null;
	
	private void movePalette(MouseEvent e) {
		if (palette == null)
			return;
		// Needs previousMouse to be set by an earlier event. The palette follows the pointer by
		// the same pixel delta.
		double deltaX = e.getX() - previousMouse.getX();
		double deltaY = e.getY() - previousMouse.getY();
		palette.translate(deltaX, deltaY);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		// The palette sees every move first, whatever mode the panel is in.
		if (palette != null) {
			palette.mouseMoved(e);
		}
		if (controllingWindow.getMapDrawingModes().isConstructingSection())
			refreshGraphics();
		clearActiveImage();
		// Clearing the crosshair publishes position 0,0 to observers before the redraw, and it
		// happens once per move after a crosshair was shown.
		if (crossHairDrawn) {
			SessionWorkspace.getObservable().setXPos(0.0);
			SessionWorkspace.getObservable().setYPos(0.0);
			SessionWorkspace.getObservable().notifyObservers();
			refreshGraphics();
			crossHairDrawn = false;
			
		}
		
		// Modifiers take precedence. Shift means hover detection (Ctrl refines it), Ctrl alone
		// picks a rock code, and only then do layer type and section modes decide.
		if (e.isShiftDown()) {
			detectHovers(e, e.isControlDown());
		} else if (e.isControlDown()) {
			pickRockCode(e);
		} else if ((this.controllingWindow.getActiveLayer() != null && this.controllingWindow.getActiveLayer().getType() == 1) || 
				controllingWindow.getMapDrawingModes().isConstructingSection() || extendingSection || modifyingSection) {
			// detect whether the mouse is hovering over any boreholes and if is, set hoverObject to this
			Borehole b = findWhichBorehole(e.getX(), e.getY());
			// The hover point snaps to the borehole's own panel position, not the pointer, so the
			// highlight sits on the borehole.
			if (b != null) {
				hoverObject = b;
				Point2D.Double bhScreen = PanelCoordinateTranslation.translateBNGToPanelXY((Borehole)hoverObject, controllingWindow.getScope(), controllingWindow.getScaling());
				hoverX = (int)bhScreen.getX();
				hoverY = (int)bhScreen.getY();
				refreshGraphics();
			} else {
				hoverObject = null;
				hoverX = 0;
				hoverY = 0;
				refreshGraphics();
			}
		} else if (controllingWindow.getActiveLayer() != null
				&& (controllingWindow.getActiveLayer().getType() == 7 ||
					controllingWindow.getActiveLayer().getType() == 8)) {
			// layer types 7 and 8 get no hover handling
		} else {
			WindowLayer activeLayer = this.controllingWindow.getActiveLayer();
					
			// Image, shape and annotation checks run in this order and each may update hoverObject
			// for the next one.
			if (activeLayer != null && 
					activeLayer.getLayer() instanceof GeoregisteredImage)
				findActiveImage(e.getX(), e.getY());
			
			if (hoverObject instanceof GeoregisteredImage)
				detectHovers(e, e.isControlDown());
			
			
			if (activePrimitiveShape != null) 
			setPrimitiveShapeAction(e.getX(), e.getY());
			if (hoverObject instanceof PrimitiveShape) 
				detectHovers(e, e.isControlDown());
			
			if (activeLayer != null && activeLayer.getLayer()
					instanceof AnnotationCollection)
				detectHovers(e, e.isControlDown());

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			if (controllingWindow.getMapDrawingModes().imageDragging() || controllingWindow.getMapDrawingModes().shapeDragging()) {
				Image image = ResourceLoader.getInstance().getImage("drag.gif");
				// The hotspot at 4,4 is the cursor image's active point.
				Cursor customCursor = toolkit.createCustomCursor(image, new Point(4,4),  "Cursor");
				controllingWindow.setCursor(customCursor);	
			} else if (controllingWindow.getMapDrawingModes().imageResizing() || controllingWindow.getMapDrawingModes().shapeResizing()) {
				Image image = ResourceLoader.getInstance().getImage("resize.gif");
				Cursor customCursor = toolkit.createCustomCursor(image, new Point(4,4),  "Cursor");
				controllingWindow.setCursor(customCursor);	
			} else {
				controllingWindow.setCursor(controllingWindow.getDefaultCursor());
			}
		refreshGraphics();
		}	
		// Coordinates are refreshed on every move, whichever branch ran above.
		showCoordinates(e);
	}
	
	
	
	private void pickRockCode(MouseEvent e) {
		MapObject mo = findWhichMapObject(e.getX(), e.getY());
		
		if (mo != null) {
			// A cropline copies its rock code as the name for the next line drawn, and a fault
			// line gives "Fault". Anything else leaves the name unchanged.
			if (mo instanceof DrawableCropline) {
				Cropline cl = ((DrawableCropline)mo).getCropline();
				SessionWorkspace.setNewLineName(cl.getRockCode());
			} else if (mo instanceof DrawableMappedFaultLine) {
				SessionWorkspace.setNewLineName("Fault");
			}
		}
	}
	
	private void showCoordinates(MouseEvent e) {
		// The pattern always shows two decimals, so an elevation of 12.3 is shown as "12.30".
		DecimalFormat twoDP = new DecimalFormat("0.00");
		Point2D.Double mPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
		SessionWorkspace.setLastMouseMapPosition(mPos.getX(), mPos.getY());
		// Kept in panel pixels, unlike the map position stored just above.
		lastMousePos = new Point2D.Double(e.getX(), e.getY());
		
		controllingWindow.getXYLocationPanel().setXValLabel(mPos.getX());
		controllingWindow.getXYLocationPanel().setYValLabel(mPos.getY());
		Map<String, String> sheetVals = SessionWorkspace.getLocalGridSheetReference(new Coord(mPos.getX(), mPos.getY()));
		if (sheetVals != null) {
			// The label is built as square, then quadrant, then " - ", then sheet.
			String sheetLabel = sheetVals.get("SQUARE");
			sheetLabel += sheetVals.get("QUADRANT");
			sheetLabel += " - " + sheetVals.get("SHEET");
			controllingWindow.getXYLocationPanel().setSheetValLabel(sheetLabel);
		}
		
		if (isElevationsVisible()) {
			HashMap<Grid2DDataObject, Double> gridElevations = SessionWorkspace.getElevationsOnLoadedGrids(mPos);
			HashMap<Grid2DDataObject, Double> modelledGridElevations = SessionWorkspace.getElevationsOnModelledGrids(mPos);
			String elevStr = "";

			if (gridElevations != null && gridElevations.keySet() != null) {
				// Each grid adds "name @ elevation " to the label. Loaded grids come first, then
				// modelled grids, then triangle meshes.
				for (Grid2DDataObject gdo : gridElevations.keySet()) {
					double elev = ((Double) gridElevations.get(gdo)).doubleValue();
					elevStr += gdo.getName() + " @ "
							+ twoDP.format(elev) + " ";
				}
			}

			if (modelledGridElevations != null && modelledGridElevations.keySet() != null) {
				for (Grid2DDataObject gdo : modelledGridElevations.keySet()) {
					double elev = ((Double) modelledGridElevations.get(gdo)).doubleValue();
					elevStr += gdo.getName() + " @ "
							+ twoDP.format(elev) + " ";
				}
			}
			
			SessionWorkspace.getActiveInterpolator();
			
			for (MapObject mo : mapObjects) {
				if (mo instanceof DrawableTriangleMesh) {
					DrawableTriangleMesh dMesh = (DrawableTriangleMesh) mo;
					TriangleMesh mesh = dMesh.getMesh();
					elevStr += mesh.getName() + " @ "
					+ twoDP.format(TriangleUtils.getElevation(mesh, new Coord(mPos.getX(), mPos.getY())));
				}
			}
			
			controllingWindow.getXYLocationPanel().setElevationsValLabel(elevStr);
	
		} else
			controllingWindow.getXYLocationPanel().setElevationsValLabel("");
		controllingWindow.getXYLocationPanel().refreshGraphics();
	}
	
	/**
	 * Recentres the view on the pointer after a zoom by moving the panel margins. oldXTrans and
	 * oldYTrans are the margins before the zoom, and the scale factor is the one that has already
	 * been applied.
	 */
	private void centreZoomPosition(MouseEvent e, int oldXTrans, int oldYTrans, boolean zoomOut) {
		
		// Now calculate new translation
		double newX = 0.0;
		double newY = 0.0;
		
		// Zooming out multiplies the pointer's offset from the old margin by the scale factor, and
		// zooming in divides it. Example: pointer x 300, old margin 100, factor 2, zoom out gives
		// (300 - 100) * 2 + 100 = 500.
		if (zoomOut) { 
			newX = ((double)(e.getX() - oldXTrans) * controllingWindow.getScaling().getScaleFactor()) + (double)oldXTrans;
			newY = ((double)(e.getY() - oldYTrans) * controllingWindow.getScaling().getScaleFactor()) + (double)oldYTrans;
		} else {
			newX = ((double)(e.getX() - oldXTrans) / controllingWindow.getScaling().getScaleFactor()) + (double)oldXTrans;
			newY = ((double)(e.getY() - oldYTrans) / controllingWindow.getScaling().getScaleFactor()) + (double)oldYTrans;
		}
		
		// Move the margins so that the new point ends up at the panel centre
		double xCentreMovedBy = (getWidth() / 2) - newX;
		double yCentreMovedBy = (getHeight() / 2) - newY;
		
		// The cast truncates toward zero, so fractional shifts are lost and the point can land up
		// to a pixel off centre.
		int newXTrans = oldXTrans + (int)xCentreMovedBy;
		int newYTrans = oldYTrans + (int)yCentreMovedBy;
		
		controllingWindow.getScaling().setLeftMargin(newXTrans);
		controllingWindow.getScaling().setTopMargin(newYTrans);
	}
	
	
	
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return null;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 0;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 0;
	}

	// Arrow keys move the active shape annotation, F5 refreshes, F6-F8 set the line style;
	// any other key is typed into the active shape's text
	@Override
	public void keyPressed(KeyEvent keyEvent) {
		char keyChar = keyEvent.getKeyChar();
		int keyCode = keyEvent.getKeyCode();

		// The step scales with 1 / getScale(), so one press moves the anchor a fixed on-screen
		// amount at any zoom. Up adds to y because the anchor is held in map coordinates.
		double distance = 1 / getScale();
		switch (keyCode) {
		case (KeyEvent.VK_RIGHT):
			moveActiveShape(distance, 0);
			break;
		case (KeyEvent.VK_LEFT):
			moveActiveShape(-distance, 0);
		    break;
		case (KeyEvent.VK_UP):
			moveActiveShape(0, distance);
		    break;
		case (KeyEvent.VK_DOWN):
			moveActiveShape(0, -distance);
		    break;
		// 224 to 227 are KeyEvent.VK_KP_UP, VK_KP_DOWN, VK_KP_LEFT and VK_KP_RIGHT. They let the
		// keypad arrows move the shape just like the main arrow keys.
		case 226:
			moveActiveShape(-distance, 0);
			break;
		case 227:
			moveActiveShape(distance, 0);
		    break;
		case 224:
			moveActiveShape(0, distance);
		    break;
		case 225:
			moveActiveShape(0, -distance);
		    break;
			
		case (KeyEvent.VK_F5):
			refreshGraphics();
			break;
		case (KeyEvent.VK_F6):
			SessionWorkspace.setLineStyle(LineStyle.OBSERVED);
			break;
		case (KeyEvent.VK_F7):
			SessionWorkspace.setLineStyle(LineStyle.INFERRED);
			break;
		case (KeyEvent.VK_F8):
			SessionWorkspace.setLineStyle(LineStyle.CONJECTURAL);
			break;
			
		default:
			typeToTextBox(keyCode, keyChar);
			break;
		}
		refreshGraphics();
	}

	private void moveActiveShape(double dx, double dy) {
		
		WindowLayer al = controllingWindow.getActiveLayer();
		
		// Keys only move an annotation when shape mode is off and the active annotation of the
		// active layer is a Shape. Otherwise this does nothing.
		if (!controllingWindow.isShapeMode() && al != null && 
				al.getLayer() instanceof AnnotationCollection &&
				((AnnotationCollection)al.getLayer()).getActive() instanceof Shape) {
			
			// The anchor is read back as a float and stored as the string of a double. Repeated
			// moves therefore round through float precision each time.
			double x = ((AnnotationCollection)al.getLayer()).getActive().getAuxiliaryAttributes().getAuxiliaryAttribute("ANCHOR_X").getValueAsFloat();
			double y = ((AnnotationCollection)al.getLayer()).getActive().getAuxiliaryAttributes().getAuxiliaryAttribute("ANCHOR_Y").getValueAsFloat();
			x += dx;
			y += dy;
			((AnnotationCollection)al.getLayer()).getActive().getAuxiliaryAttributes().setAttributeValue("ANCHOR_X", String.valueOf(x));
			((AnnotationCollection)al.getLayer()).getActive().getAuxiliaryAttributes().setAttributeValue("ANCHOR_Y", String.valueOf(y));
		}
	}
	
	private void typeToTextBox(int keyCode, char keyChar) {
		WindowLayer al = controllingWindow.getActiveLayer();
		
		if (!controllingWindow.isShapeMode() && al != null && 
				al.getLayer() instanceof AnnotationCollection &&
				((AnnotationCollection)al.getLayer()).getActive() instanceof Shape) {
			AuxiliaryAttribute textAttr = ((AnnotationCollection)al.getLayer()).getActive().getAuxiliaryAttributes().getAuxiliaryAttribute("TEXT");
			// Text is only edited while it holds at least one character, so backspace never runs
			// on an empty string. Once the text is deleted down to nothing, later keys are
			// ignored.
			if (textAttr != null && textAttr.getValue() != null && textAttr.getValue().length() > 0) {
				String text = textAttr.getValue();
				if (keyCode == KeyEvent.VK_BACK_SPACE) {
					text = text.substring(0, text.length() - 1);
				} else {
					text += keyChar;
				}
				((AnnotationCollection)al.getLayer()).getActive().getAuxiliaryAttributes().setAttributeValue("TEXT", String.valueOf(text));
			}
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		// do nothing
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// do nothing		
	}
	
	
	/**
	 * Fetches a WMS map image covering the area currently shown in the panel.
	 * 
	 * @param wms the WMS resource to request the image from
	 * @return the map image returned by the WMS resource
	 */
	public BufferedImage getMapImage(WMSResource wms) {
		
		Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0.0, 0.0, controllingWindow.getScope(), controllingWindow.getScaling());
		Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
		
		// The bounding box is minX,minY,maxX,maxY. Map y grows upward, so the bottom-right corner
		// gives the minimum y and the top-left gives the maximum.
		String bboxVal = topLeft.getX() + "," + bottomRight.getY() + "," + bottomRight.getX() + "," + topLeft.getY();
		int min = (int)Math.min(bottomRight.getX() - topLeft.getX(), topLeft.getY() - bottomRight.getY());
		
		// Asking for the panel's pixel size makes the image map one pixel to one panel pixel.
		String url = wms.buildURL(bboxVal, getWidth() + "", getHeight() + "");
		
		BufferedImage img = wms.getMapImage(url);
		return img;
	}
	
	public void addCrossSectionToList(CrossSection cs) {
		// A cross section already on the map is not added a second time.
		if (contains(cs))
			return;
		MapObject dm = new DrawableMapLine(cs, controllingWindow.getScope(), controllingWindow.getScaling());
		mapObjects.add(dm);
	}
	
	public void addCroplineToList(Cropline cl) {
		MapObject dc = new DrawableCropline(cl, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
		mapObjects.add(dc);
	}
	
	private Label activeLabel;
	private Callout activeCallout;
	private boolean dragCalloutByLabel = false;
	private Picture activePicture;
	private Arrow activeArrow;
	private Shape activeShape;
	
	/**
	 * Picks what a press will edit in this order: a label, then a callout by its anchor and then
	 * by its label, then a picture to move and then to resize, then an arrow to move and then to
	 * resize. If none of these match, the collection's active Shape is used.
	 */
	private void findAnnotationEditing(MouseEvent e, WindowLayer al) {
		
		activeLabel = findActiveLabel(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		if (activeLabel != null) {
			 startLabelDragPos = new Point2D.Double(e.getX(), e.getY());
			
		} else {
			 
			// Tells a later drag whether the callout was grabbed by its text rather than its
			// anchor.
			dragCalloutByLabel = false;
			 
			Callout c = findActiveCalloutByAnchor(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
			if (c == null) {
				c = findActiveCalloutByLabel(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
				if (c != null) {
					dragCalloutByLabel = true;
				}
			}
			activeCallout = c;
			
			if (activeCallout != null) {
				 startCalloutDragPos = new Point2D.Double(e.getX(), e.getY());
			
			} else {
				
				pictureMoving = false;
				pictureResizing = false;
				
				activePicture = findActivePicture(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
				if (activePicture != null) {
					pictureMoving = true;
				}
				if (activePicture == null) { 
					activePicture = findResizePicture(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
					if (activePicture != null) {
						pictureResizing = true;
					}
				}
			}
			
			if (noActiveAnnotation()) {
				
				activeArrow = findActiveArrow(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
				if (activeArrow != null) {
					arrowMoving = true;
					arrowResizing = false;
				} else {						
					activeArrow = findResizeArrow(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
					if (activeArrow != null) {
						arrowResizing = true;
						arrowMoving = false;
					}
				}
			}
			
			if (noActiveAnnotation() && ((AnnotationCollection) al.getLayer()).getActive() instanceof Shape) {
				activeShape = (Shape) ((AnnotationCollection) al.getLayer()).getActive();
			}
		}
		
		// One undo step is stacked per press, and only when something editable was found, so the
		// state before the drag can be restored.
		if (activeLabel != null || activeCallout != null || activePicture != null 
																  || activeArrow != null || activeShape != null) {
			stackUndoable((AnnotationCollection) controllingWindow.getActiveLayer().getLayer(), "Edit annotation");
		}
	}



	
}
