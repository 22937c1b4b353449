package ogms.uicomponents;
import java.awt.Color;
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
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableBorehole;
import ogms.renderers.DrawableSection;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel that draws one cross-section and turns mouse and key input into hover text, zooming,
 * picking and annotation edits. The hover fields hold the state of the last mouse move and are
 * cleared at the start of each move.
 */
public class SectionPanel extends JPanel implements
		Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {
	private SectionWindow controllingWindow = null;
	private WZVertex hoverW = null;
	private List<BoreholePick> hoverPicks = null;
	private String hoverText = null;
	private Color hoverFill = null;
	private int hoverX = 0;
	private int hoverY = 0;
	private CrossSection cs = null;
	private DrawableSection ds = null;	
	private Line2D.Double penTrailLine = null;
	private ProfileFloatingPalette palette = null;
	private Annotation activeAnnotation;

	public void mouseMoved(MouseEvent e) {

		if (palette != null) {
			palette.mouseMoved(e);
			refreshGraphics(false);
		}
		if (hoverPicks != null) {
			hoverPicks = null;
		}

		hoverText = null;
		ds.setActiveBorehole(null);

		penTrailLine = null;
		// Shift shows hovers and the pick log, Ctrl picks a rock code into the new line name, and
		// with neither held, images, boreholes and the active layer are checked in that order.
		if (e.isShiftDown()) {
			detectHovers(e);
		} else if (e.isControlDown()) {
			pickRockCode(e);
		} else {

			//Clear previous active image
			ds.clearActiveImage();
			//Find new active image
			ds.findActiveImage((int)e.getX(),(int)e.getY());
		
			Toolkit toolkit = Toolkit.getDefaultToolkit();

			if (ds.isImageDragging()){				
				Image im21 = ResourceLoader.getInstance().getImage("drag.gif");
				Cursor crs = toolkit.createCustomCursor(im21, new Point(4, 4), "Cursor");
				controllingWindow.setCursor(crs);
				detectHovers(e);
			} else if (ds.isImageResizing()){
				Image im21 = ResourceLoader.getInstance().getImage("resize.gif");
				Cursor crs = toolkit.createCustomCursor(im21, new Point(4, 4), "Cursor");
				controllingWindow.setCursor(crs);
				detectHovers(e);
			}
			else if (ds.findBorehole(e.getX(), e.getY()) != null) {
				ds.setActiveBorehole(ds.findBorehole(e.getX(), e.getY()));
				refreshGraphics(false);

			} else if (ds.findProjectedBorehole(e.getX(), e.getY()) != null) {

				ds.setActiveBorehole(ds.findProjectedBorehole(e.getX(), e.getY()));
				refreshGraphics(false);

			} else if (controllingWindow.getActiveLayer() != null
					&& (controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection ||
							controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer ||
							controllingWindow.getActiveLayer().getLayer() instanceof Phase)) {

				detectHovers(e);

			} else {
				ds.setActiveBorehole(null);

				if ((controllingWindow.getDrawingModes().newLine() || controllingWindow.getDrawingModes()
						.polygonTool()) && ds.getActiveLine() != null) {

					// draw a trail from the last vertex of the line to the pointer
					WZVertex lastVertex = ds.getActiveLine().getLastVertex();
					// When the line reports no last vertex but has vertices, the trail starts from
					// the first vertex.
					if (lastVertex == null && ds.getActiveLine().getNumVertices() > 0)
						lastVertex = (WZVertex) ds.getActiveLine().getVertices().get(0);

					if (lastVertex != null) {
						Point2D.Double lastPoint = PanelCoordinateTranslation.translatePanelWZToXY(lastVertex,
								controllingWindow.getScaling(), controllingWindow.getScope());

						penTrailLine = new Line2D.Double(lastPoint, new Point2D.Double(e.getX(), e.getY()));
						refreshGraphics(false);
					}
				} else if (controllingWindow.getDrawingModes().ellipseTool()
						|| controllingWindow.getDrawingModes().rectangleTool()) {
					// The ellipse and rectangle tools return here. This skips the cursor reset,
					// the active cross-section update and the coordinate display.
					return;
				}
				controllingWindow.setCursor(controllingWindow.getDefaultCursor());
			}
		}

		// Any mouse move over this panel makes its section the workspace's active cross-section.
		SessionWorkspace.setActiveCrossSection(this.cs);

		showCoordinates(e);
	}

	private void pickRockCode(MouseEvent e) {
		// The order sets priority: a section dot first, then a correlation line's rock code, then
		// a fault, and only when no line is hit, the geology markers.
		String dotCode = ds.findCrossingSectionDot(e.getX(), e.getY());
		if (dotCode != null) {
			SessionWorkspace.setNewLineName(dotCode);
			return;
		}
		LineInSection tempLine = ds.findWhichLine(e.getX(), e.getY());

		if ((tempLine != null) && (tempLine instanceof CorrelationLine)) {
			SessionWorkspace.setNewLineName(((CorrelationLine) tempLine).getRockCode());
			return;
		} else if ((tempLine != null) && (tempLine instanceof FaultStick)) {
			SessionWorkspace.setNewLineName("Fault");
			return;
		}

		if (tempLine == null && cs.getMarkerCollection() != null
				&& cs.getMarkerCollection().getMarkers() != null
				&& cs.getMarkerCollection().getMarkers().size() > 0) {

			Point2D.Double wz = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
					controllingWindow.getScaling(), controllingWindow.getScope());

			Iterator i = cs.getMarkerCollection().getMarkers().iterator();
			while (i.hasNext()) {
				CrossSectionMarker m = (CrossSectionMarker) i.next();
				if (m.getAttributeValue("GEOLOGY") != null
						&& m.getAttributeValue("GEOLOGY").length() > 0) {
					// A marker matches when the pointer is within 10 either side of its W and
					// between its Z and Z + 20. For example, a marker at W 500 with Z 30 matches W
					// 491 to 509 (exclusive) and Z 30 to 50 (inclusive).
					if (wz.getX() + 10 > m.getWPos() && wz.getX() - 10 < m.getWPos()) {

						String zString = m.getAttributeValue("Z");
						// With no Z attribute, the first elevation of the first profile line at
						// the marker's W is used instead.
						if (zString == null || zString.equals(""))
							zString = String.valueOf(((ProfileLine) cs.getProfile().getProfileLines().get(0)).getElevationAtW(m.getWPos()).get(0));

						// A Z value that does not parse skips this marker, and the loop carries on
						// with the next one.
						try {
							double zValue = Double.parseDouble(zString);
							if (wz.getY() >= zValue && wz.getY() <= zValue + 20) {
								SessionWorkspace.setNewLineName(m.getAttributeValue("GEOLOGY"));
								return;
							}
						} catch (Exception e4) {
						}
					}
				}
			}
			return;
		}
	}

	private void showCoordinates(MouseEvent e) {
		WZLocationPanel valuesPanel = controllingWindow.getWZLocationPanel();
		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
				controllingWindow.getScaling(), controllingWindow.getScope());

		double wPos = wzPos.getX();
		double zPos = wzPos.getY();
		valuesPanel.setWValLabel(wPos);
		valuesPanel.setZValLabel(zPos);
		// Depth is reset to NaN first, so it stays NaN when there is no profile or no elevation at
		// this W.
		valuesPanel.setDepthValLabel(Double.NaN);

		if (cs.getProfile() != null) {
			List<Double> profileW = ((ProfileLine) cs.getProfile().getProfileLines().get(0)).getElevationAtW(wPos);
			Double profileWValue = Double.NaN;
			if (profileW != null && profileW.size()>0)
				profileWValue = (profileW).get(0);
			if (!profileWValue.isNaN()) {
				// Depth is measured down from the profile surface. For example, a surface at 120
				// with the pointer at Z 95 gives a depth of 25.
				double depthValue = profileWValue - zPos;
				valuesPanel.setDepthValLabel(depthValue);
			}
		}

		PointXY pxy = CoordinateConverter.convertMToMaplineXYCoords(wPos, ds.getMMapLineCoordinates());
		valuesPanel.setXValLabel(pxy.getX());
		valuesPanel.setYValLabel(pxy.getY());
		valuesPanel.refreshGraphics();
	}

	public MouseWheelListener getZoomListener(final SectionWindow parent) {
		return new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {

				int notches = e.getWheelRotation();

				// Positive rotation zooms out; zero or negative rotation zooms in.
				if (notches > 0) {
					zoomOut(e);
				} else {
					zoomIn(e);
				}
				// The refresh goes through the parent window's graphics panel.
				parent.getGraphicsPanel().refreshGraphics(false);

			}
		};
	}

	protected void zoomIn(MouseEvent e) {
		// This must be read before the scaling changes, because afterwards the same pixel would
		// map to a different W/Z.
		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
				controllingWindow.getScaling(), controllingWindow.getScope());
		controllingWindow.getScaling().zoomIn(e.isControlDown());
		// The Z scope is recalculated before translating back, since the translation depends on
		// the scope as well as the scaling.
		controllingWindow.getScope().calcZScope();

		Point2D.Double prevScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wzPos.getX(), wzPos.getY()),
				controllingWindow.getScaling(), controllingWindow.getScope());

		// The W/Z point that was under the pointer before the zoom is mapped back to the screen
		// with the new scale. The margins then shift by the difference to pull that point back
		// under the pointer. For example, if the pointer is at x 200 and the point now lands at
		// 260, deltaX is -60 and the left margin drops by 60.
		int deltaX = e.getX() - (int) prevScreen.getX();
		int deltaY = e.getY() - (int) prevScreen.getY();

		controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
		controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
	}

	protected void zoomOut(MouseWheelEvent e) {
		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
				controllingWindow.getScaling(), controllingWindow.getScope());

		controllingWindow.getScaling().zoomOut(e.isControlDown());
		controllingWindow.getScope().calcZScope();

		Point2D.Double prevScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wzPos.getX(), wzPos.getY()),
				controllingWindow.getScaling(), controllingWindow.getScope());

		int deltaX = e.getX() - (int) prevScreen.getX();
		int deltaY = e.getY() - (int) prevScreen.getY();

		controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
		controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
	}

	public void keyPressed(KeyEvent keyEvent) {
		char keyChar = keyEvent.getKeyChar();
		int keyCode = keyEvent.getKeyCode();

		// The step is the reciprocal of the scale, so the further in the view is zoomed, the
		// smaller each key press moves.
		double distance = 1 / getScale();

		switch (keyCode) {
			case KeyEvent.VK_LEFT:
				moveActiveShape(-distance, 0.0);
				break;

			case KeyEvent.VK_UP:
				// Up adds to Z and Down subtracts, because Z increases upwards in section space.
				moveActiveShape(0.0, distance);
				break;

			case KeyEvent.VK_RIGHT:
				moveActiveShape(distance, 0.0);
				break;

			case KeyEvent.VK_DOWN:
				moveActiveShape(0.0, -distance);
				break;

			case 224:		//Keypad up arrow
				moveActiveShape(0.0, distance);
				break;

			case 225:		//Keypad down arrow
				moveActiveShape(0.0, -distance);
				break;

			case 226:		//Keypad left arrow
				moveActiveShape(-distance, 0.0);
				break;

			case 227:		//Keypad right arrow
				moveActiveShape(distance, 0.0);
				break;

			case KeyEvent.VK_F5:
				ds.updatePolygons();
				refreshGraphics(true);
				break;

			default:
				typeToTextBox(keyCode, keyChar);

				break;
		}

		// Every key press triggers a repaint, including F5, which has already repainted with true.
		refreshGraphics(false);
	}

	public void keyReleased(KeyEvent arg0) {
		// nothing
	}

	public void keyTyped(KeyEvent e) {
		// nothing
	}
	private void moveActiveShape(double dx, double dy) {
		ProfileWindowLayer al = controllingWindow.getActiveLayer();

		if (!controllingWindow.isShapeMode() && al != null
				&& al.getLayer() instanceof AnnotationCollection) {

			// Only Shape annotations move. Their anchor is stored as text attributes, read as
			// floats and written back as strings.
			if (activeAnnotation instanceof Shape) {
				double x = activeAnnotation.getAuxiliaryAttributes().getAuxiliaryAttribute("ANCHOR_X").getValueAsFloat();
				double y = activeAnnotation.getAuxiliaryAttributes().getAuxiliaryAttribute("ANCHOR_Y").getValueAsFloat();

				x += dx;
				y += dy;

				activeAnnotation.getAuxiliaryAttributes().setAttributeValue("ANCHOR_X", String.valueOf(x));
				activeAnnotation.getAuxiliaryAttributes().setAttributeValue("ANCHOR_Y", String.valueOf(y));
			}
		}
	}

	private void typeToTextBox(int keyCode, char keyChar) {
		ProfileWindowLayer al = controllingWindow.getActiveLayer();

		if (!controllingWindow.isShapeMode() && al != null
				&& al.getLayer() instanceof AnnotationCollection) {

            if (activeAnnotation instanceof Shape) {
                AuxiliaryAttribute textAttr = activeAnnotation.getAuxiliaryAttributes().getAuxiliaryAttribute("TEXT");

                // Only a shape with non-empty text is edited. This also keeps the backspace
                // substring from running on an empty string.
                if (textAttr != null && textAttr.getValue() != null && textAttr.getValue().length() > 0) {

                    String text = textAttr.getValue();

                    if (keyCode == KeyEvent.VK_BACK_SPACE) {
                        // Backspace removes the last character. The length check above guarantees
                        // there is at least one.
                        text = text.substring(0, (text.length() - 1));
                        activeAnnotation.getAuxiliaryAttributes().setAttributeValue("TEXT", String.valueOf(text));
                    } else {
                        // append the typed character
                        text += keyChar;
                        activeAnnotation.getAuxiliaryAttributes().setAttributeValue("TEXT", String.valueOf(text));
                    }
                }
            }
		}
	}

	public void detectHovers(MouseEvent e) {
		// The annotation found on each hover is the one later moved by the arrow keys and edited
		// by typing, so a hover that finds nothing turns keyboard editing off.
		activeAnnotation = null;

		hoverPicks = null;
		hoverW = null;
		this.hoverText = null;
		hoverFill = null;

		String dotCode = ds.findCrossingSectionDot(e.getX(), e.getY());
		if (dotCode != null)
			this.hoverText = dotCode;

		if (this.hoverText == null) {
			LineInSection tempLine = ds.findWhichLine(e.getX(), e.getY());
			if ((tempLine != null) && (tempLine instanceof CorrelationLine)) {
				this.hoverText = ((CorrelationLine) tempLine).getRockCode();
				hoverFill = SessionWorkspace
						.getRockColour(((CorrelationLine) tempLine).getRockCode());
				if (SessionWorkspace.isGlobalPropertyNonStandard())
					this.hoverText += " [" + SessionWorkspace.getCodePropertyValue(((CorrelationLine) tempLine).getRockCode()) + "]";
			} else if ((tempLine != null) && (tempLine instanceof FaultStick)) {
				this.hoverText = "Fault";
				if (tempLine.getGeoObjectIdentifier().getName() != null)
					this.hoverText += " [" + ((FaultStick) tempLine).getGeoObjectIdentifier().getName() + "]";
			} else if (tempLine != null && tempLine instanceof ShapeLine) {
				// no hover text for shape lines
			} else if (ds.detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY()))) {
				// no hover text over a settings button
			} else if (tempLine == null) {
				if (ds.findBorehole(e.getX(), e.getY()) != null) {
					this.hoverText = "Right-click on icon to see borehole menu";
				} else if (ds.findBoreholePosition(e.getX(), e.getY()) != null) {

					Borehole bh = ds.findBoreholePosition(e.getX(), e.getY());
					this.hoverText = bh.getName();
					String trackName = ((DrawableBorehole) ds.getDrawableBoreholes().get(bh)).findBoreholeTrackName(e.getX(), e.getY());

					this.hoverText += " " + trackName;
				} else if (controllingWindow.getActiveLayer() != null
						&& controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection) {
					Annotation annotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
					if (annotation != null) {
						activeAnnotation = annotation;

						this.hoverText = "Drag to re-position ";

						if (annotation instanceof Label)
							this.hoverText += "label";
						else if (annotation instanceof Callout)
							this.hoverText += "callout";
						else if (annotation instanceof Picture)
							this.hoverText += "picture";
						else if (annotation instanceof Arrow)
							this.hoverText += "arrow";
						else if (annotation instanceof Shape) {
							// Shape annotations get no hover text and return early, so the hover
							// position is not updated and the final refresh is skipped.
							Annotation activeAnno = ((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getActive();
							if (annotation != activeAnno) {
								// The cursor is reset only when the hovered shape is not the
								// collection's active annotation.
								this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							}
							this.hoverText = null;
							return;
						}
						this.hoverText += ", right-click for more options";
					} else {
						// A callout found by its label sets hover text but not activeAnnotation.
						annotation = findActiveCalloutByLabel(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());

						if (annotation != null) {
							this.hoverText = "Drag to re-position label";
						} else {
							annotation = findResizePicture(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());

							if (annotation != null) {
								activeAnnotation = annotation;
								this.hoverText = "Drag to re-size picture";
							} else {
								annotation = findResizeArrow(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());

								if (annotation != null) {
									activeAnnotation = annotation;
									this.hoverText = "Drag to re-size arrow";
								}
							}
						}
					}
				} else if (ds.getActiveImage() != null){
					if (ds.isImageDragging()){
						this.hoverText = "Drag to re-position image";
					} else if (ds.isImageResizing()){
						this.hoverText = "Drag to re-size image";
					}
				} else if (ds.getActivePrimitiveShape() != null) {
					setPrimitiveShapeDrawingMode(e.getX(), e.getY());
					if (controllingWindow.getDrawingModes().shapeResizing())
						this.hoverText = "Drag to re-size shape [Use CTRL to create square/circle]";
					else if (controllingWindow.getDrawingModes().shapeDragging())
						this.hoverText = "Drag to re-position shape";
				} else if (ds.getActiveLine() != null && ds.getActiveLine() instanceof ShapeLine) {

					ShapeLine activeLine = (ShapeLine) ds.getActiveLine();
				}
			}
		}

		// The hover position is kept only when there is text. Without text, Shift builds a pick
		// log instead.
		if (this.hoverText != null) {
			hoverX = e.getX();
			hoverY = e.getY();
		} else if (e.isShiftDown()) {
			double wPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
					controllingWindow.getScaling(), controllingWindow.getScope()).x;
			double zPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
					controllingWindow.getScaling(), controllingWindow.getScope()).y;

			// The pick log is built only strictly inside the section, 0 < W < length.
			if (wPos > 0 && wPos < cs.getLength()) {
				hoverW = new WZVertex(wPos, zPos);
				hoverPicks = CrossSectionUtils.generatePickLog(cs, wPos);
			}
		}
		refreshGraphics(false);
	}

	public Dimension getPreferredScrollableViewportSize() {
		// The preferred size is a fixed 4000 by 4000, and the panel does not track the viewport,
		// so the scroll pane scrolls.
		Dimension d = new Dimension(4000, 4000);
		return d;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Block scrolling moves a fixed 100 in either orientation.
		return 100;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Unit scrolling uses the same 100 as block scrolling, so the arrows and the track move by
		// equal amounts.
		return 100;
	}
}
