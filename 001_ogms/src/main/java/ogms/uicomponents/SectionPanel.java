package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.Timer;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.observer.WindowObserver;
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
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileRaster;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MarkersProfileLayer;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Panel that draws a cross-section, its layers, hover tooltips, zoom box,
 * slider and status text, and handles mouse and key input.
 */
public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener,
		ClockWatcher, PixelTransformer {

	private static ImageIcon cocoChanel = new ImageIcon(ResourceLoader
			.getInstance().getImage("style.gif"));

	// Parent window
	private SectionWindow controllingWindow = null;

	private WZVertex hoverW = null;

	private List<BoreholePick> hoverPicks = null;

	private String hoverText = null;

	private Color hoverFill = null;

	private int hoverX = 0;

	private int hoverY = 0;

	// Current cross-section object
	private CrossSection cs = null;

	// Current drawable section object
	private DrawableSection ds = null;

	// Keep a copy of the previous mouse event
	private Point2D.Double previousMouse = null;

	// Starting corner for a zoom operation
	private Point zoomStartCorner = null;

	// Final corner for a zoom operation (current mouse position)
	private Point zoomFinishCorner = null;

	// Turn the zoom square on?
	private boolean drawZoomSquare = false;

	private Timer t = null;

	// Index of the month shown while animating
	private int monthInd = 0;

	private boolean nodeSnapped = false;

	JPanel snappedConfirmPanel = null;

	/**
	 * Window observer which will pass on model and UI messages
	 */
	private WindowObserver windowObserver = null;

	private Color bgColour = Color.WHITE;

	// Guide lines for use when snapping icons
	private boolean guideLinesOnOff = false;

	private Point2D.Double penStart = null;

	private Point2D.Double penVectorPt = null;

	private MouseEvent currentMouseDragSituation = null;

	private Line2D.Double penTrailLine = null;

	private boolean doubleClick = false;

	private Timer timer = null;

	private Point2D.Double startLineDragPos = null;

	private TreeMap<Double, MapPlaneLine> mapCLIntersections = null;

	private HashMap<Double, Contour> contourIntersects = null;

	private boolean animated;

	/**
	 * X position at which the hog image is drawn while animated.
	 */
	private int hogW = 50;

	private boolean showCroplineMarkers = true;

	private boolean showContourMarkers = false;

	private TimeKeeper tk;

	private Point2D.Double topLeftScreen = null;

	private Point2D.Double bottomRightScreen = null;

	/**
	 * -1 is treated as no slider position. The slider line and the slider clip are skipped while
	 * it holds.
	 */
	private int sliderPosition = -1;

	private boolean sliderIsDraggable;

	private ProfileFloatingPalette palette = null;

	private Label activeLabel;

	private Callout activeCallout;

	private boolean dragCalloutByLabel = false;

	private Picture activePicture;

	private Arrow activeArrow;

	private Shape activeShape;

	private Point2D.Double startLabelDragPos = null;

	private Point2D.Double startCalloutDragPos = null;

	private boolean pictureMoving = false;

	private boolean pictureResizing = false;

	private boolean arrowMoving = false;

	private boolean arrowResizing = false;

	private Annotation activeAnnotation;

	private ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));

	public SectionPanel(SectionWindow sectionWindow, CrossSection cs) {

		palette = ProfileFloatingPalette
				.newInstance(this, sectionWindow);

		// Link to the parent window
		controllingWindow = sectionWindow;

		// Set the cross-section and panel
		this.cs = cs;
		ds = new DrawableSection(sectionWindow, cs);

		addMouseWheelListener(getZoomListener(controllingWindow));
		
		addMouseListener(this);
		addMouseMotionListener(this);
		// The panel must be focusable for the key listener to receive key events.
		setFocusable(true);
		addKeyListener(this);
		// With autoscrolls on, Swing sends synthetic drag events while the mouse is dragged
		// outside the panel, so an enclosing scroll pane can follow the drag.
		setAutoscrolls(true);

		// Register with the Session
		windowObserver = new WindowObserver();
		// Registers the observer with the session so model and UI messages reach this window.
		SessionWorkspace.getObservable().register(windowObserver);

		attachKeyBindings();
	}

	private void addMouseWheelListener(SectionPanel sectionPanel) {
	}

	/**
	 * Draw the visible layers, background layers first and the active layer
	 * last
	 *
	 * @param g2d
	 */
	private void drawLayers(Graphics2D g2d) {

		// Get the layers from the window's configuration
		SectionWindowConfiguration swc = controllingWindow
				.getWindowConfiguration();

		// If there are some layers, run through them and draw appropriate
		// objects
		boolean hasLayers = swc.hasLayers();
		if (hasLayers) {

			// Reverse the list of layers and run through them (reverse so that
			// foreground layers overwrite background ones)
			List<ProfileWindowLayer> layersCopy = new ArrayList<ProfileWindowLayer>();
			// Reverses a copy so the configuration's own list keeps its order. After reversal the
			// first layer in the configuration is drawn last and sits on top.
			layersCopy.addAll(swc.getLayers());

			Collections.reverse(layersCopy);

			for (ProfileWindowLayer wl : layersCopy) {

				// draw every layer, except for the active one first
				// if its transparency is 100 draw nothing
				if (wl.isVisible() && wl.getTransparency().intValue() <= 99) {

					// draw the active one last
					if (wl == controllingWindow.getActiveLayer()) {
						// The active layer is skipped here and drawn after the loop, so it is
						// painted above every other layer.
						continue;
					}

					// draw the rest first
					drawLayer(g2d, wl);

				} else if (wl == controllingWindow.getActiveLayer()) {
					// there was an active layer, but it was processed in this
					// block because it is not visible, so as it is invisible we
					// have to just clear the variables and carry on

					ds.setActiveLine(null);
					// An invisible or fully transparent active layer clears the active line and
					// the active layer. That makes the check after the loop see null and draw
					// nothing for it.
					controllingWindow.setActiveLayer(null);

				}

			} // end for

			// draw the active layer ontop of everything else if it was set to
			// invisible, then we do nothing here since we will display it or
			// not as specified by the user
			if (controllingWindow.getActiveLayer() != null
					&& controllingWindow.getActiveLayer().isVisible()) {
				// The active layer is drawn even at transparency 100, in which case its opacity is
				// 0.
				drawLayer(g2d, controllingWindow.getActiveLayer());
			}

		} // end if

	}

	private void drawLayer(Graphics2D g2d, ProfileWindowLayer wl) {

		// Transparency is a percentage. A value of 30 gives 0.3, so the opacity is 0.7.
		float transparency = (wl.getTransparency().intValue()) / 100f;

		// To know the opacity reverse transparency
		float opacity = 1f - transparency;

		// Clamps the opacity to 0..1 so AlphaComposite gets a valid alpha. A transparency of 120
		// would give -0.2, which is raised to 0.
		opacity = Math.max(opacity, 0.0f); // force into range 0 to 1.
		opacity = Math.min(opacity, 1.0f);

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				opacity));

		boolean cancelClip = false;
		if (controllingWindow.hasSliderObjects()) {
			List sliderObjects = controllingWindow.getActiveSliderObjects();
			// Layers listed among the active slider objects are clipped to the strip right of the
			// slider line, so the part to its left is not drawn. With a width of 800 and the
			// slider at 300, the clip starts at x 300 and is 500 wide. A slider position of -1
			// means no clip.
			if (sliderObjects.contains(wl) && controllingWindow.isSliderActive() &&getSliderPosition() != -1) {
				cancelClip = true;

				double clipWidth = this.getWidth() - getSliderPosition();
				Rectangle2D.Double clip = new Rectangle2D.Double(getSliderPosition(), 0, clipWidth, this.getHeight());

				g2d.setClip(clip);

			}

		}

		if (wl.getLayer() instanceof GraticuleLayer) {
			ds.drawScaleBars(g2d, wl);

		} else if (wl.getLayer() instanceof TerrainProfileLayer) {
			ds.drawTerrainProfile(g2d, wl.getLayer());

		} else if (wl.getLayer() instanceof ProfileGeologyLayer) {

			//return the rendering background to antialiased on, since if it is off everything
			// else drawn by the DrawableSection is jagged!
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			
			ds.drawGeology(g2d, wl.getLayer(), opacity);

			if (controllingWindow.areKinkPointsVisible()) {
				ds.drawMapLineCoords(g2d, wl.getLayer(), opacity);
			}

			//return the rendering background to its normal state (as above)
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
			

		} else if (wl.getLayer() instanceof Phase) {
			ds.drawCSMPhase(g2d, wl);

		} else if (wl.getLayer() instanceof ProfileShapeLayer) {
			ds.drawShapes(g2d, wl);
		} else if (wl.getLayer() instanceof ProfileBoreholeLayer) {
			// Keep the font so it can be restored after the borehole data is
			// drawn
			Font f = g2d.getFont();

			ds.drawBoreholes(g2d, (ProfileBoreholeLayer) wl.getLayer());

			g2d.setFont(f);

		} else if (wl.getLayer() instanceof VerticalRegisteredImage) {
			ds.drawImageLayer(g2d, (VerticalRegisteredImage) wl.getLayer());
		} else if (wl.getLayer() instanceof LayerModel) {
			ds.drawLayerModel(g2d, wl);
		} else if (wl.getLayer() instanceof MarkersProfileLayer) {
			ds.drawMarkers(g2d, wl);
		} else if (wl.getLayer() instanceof AnnotationCollection) {

			ds.drawAnnotations(g2d, wl, activeAnnotation);

		} else if (wl.getLayer() instanceof ProfileRaster) {
			ds.drawRasterLayer(g2d, wl);
		} else if (wl.getLayer() instanceof ProfilePointValues) {
			ds.drawPointValuesLayer(g2d, wl);

		} else if (wl.getLayer() instanceof Grid2DDataObject) {
			ds.drawGridLayer(g2d, wl);
		}

		// Puts back full opacity so the next layer and the overlays drawn later do not inherit
		// this layer's alpha.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				1.0f));

		if (cancelClip) {
			// Only removes the clip when this layer set one.
			g2d.setClip(null);
		}

	}

	/**
	 * Paint the section panel component. The Drawable Section draws the
	 * section and the layers, then tooltips, tracking lines, the zoom box,
	 * the time box, the slider and the palette are drawn over them.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Get a Graphics2D for better/different drawing
		Graphics2D g2d = (Graphics2D) g;

		// Call on the drawable section object to do the main part of the
		// work, from painting the background white upwards
		Rectangle2D.Double whiteBackground = new Rectangle2D.Double(0, 0,
				this.getWidth(), this.getHeight());

		// Prepare the Graphics by filling entire component with background
		// colour
		g2d.setPaint(this.bgColour);
		// The whole panel is filled with the background colour first, so anything drawn on an
		// earlier pass is covered.
		g2d.fill(whiteBackground);

		// The base section is drawn only when a cross-section is set. Layers and overlays are
		// still drawn without one.
		if (cs != null) {
			ds.draw(g2d);

		}

		// Draw other dynamic layers
		drawLayers(g2d);

		// Tool tips
		if (hoverText != null) {
			FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

			// The tooltip box is the text width plus 30 px. A 100 px string gives a 130 px box.
			int tooltipBoxWidth = 30 + fm.stringWidth(hoverText);

			GeneralPath tooltip = new GeneralPath();
			// The outline starts at a point just right of the cursor and rises to a box spanning
			// hoverY-20 to hoverY-5.
			tooltip.moveTo(hoverX + 2, hoverY);
			tooltip.lineTo(hoverX + 5, hoverY - 10);
			tooltip.lineTo(hoverX + 5, hoverY - 20);
			tooltip.lineTo(hoverX + 5 + tooltipBoxWidth, hoverY - 20);
			tooltip.lineTo(hoverX + 5 + tooltipBoxWidth, hoverY - 5);
			tooltip.lineTo(hoverX + 12, hoverY - 5);
			tooltip.closePath();

			// The shadow is offset right and down from the tooltip and is filled at half opacity
			// before the tooltip, so it shows behind it.
			RoundRectangle2D.Double dropShadow = new RoundRectangle2D.Double(
					hoverX + 20, hoverY - 15, tooltipBoxWidth - 8, 15, 5, 5);

			Composite origComposite = g2d.getComposite();

			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f));
			g2d.setPaint(Color.darkGray);
			g2d.fill(dropShadow);

			// Restores the composite so the tooltip body is drawn at its normal opacity.
			g2d.setComposite(origComposite);

			if (hoverFill != null) {
				g2d.setPaint(hoverFill);
			} else {
				// Used as the default tooltip fill when no hover colour has been set.
				g2d.setPaint(new Color(204, 204, 255));
			}
			g2d.fill(tooltip);
			g2d.setPaint(Color.black);
			g2d.draw(tooltip);

			g2d.setPaint(Color.black);
			g2d.drawString(hoverText, hoverX + 18, hoverY - 8);
		}

		if (hoverW != null) {
			// Draw vertical and horizontal lines to track where the mouse
			// is on the screen

			Point2D.Double p = PanelCoordinateTranslation
					.translatePanelWZToXY(hoverW, controllingWindow
							.getScaling(), controllingWindow.getScope());

			Line2D.Double vLine = new Line2D.Double(p.getX(), 0, p.getX(),
					this.getHeight());
			Line2D.Double hLine = new Line2D.Double(0, p.getY(), this
					.getWidth(), p.getY());

			g2d.setPaint(Color.BLACK);

			g2d.draw(vLine);
			g2d.draw(hLine);

			// If a borehole has snapped to our hover Z value, then we can
			// label the rock strata at this point
			if (hoverPicks != null && hoverPicks.size() > 0) {

				// Used to control format of printing of the vertical
				// thickness
				DecimalFormat newFormat = new DecimalFormat("0.00");

				// First get the elevation value of the profile at the
				// current W value
				List<Double> profileW = ((ProfileLine) cs.getProfile()
						.getProfileLines().get(0))
						.getElevationAtW(hoverW.getW());

				// If we didn't snap to an elevation for some reason
				// perhaps the user is doing zoom operations or something
				// within the window which takes them beyond the borders of
				// the section profile line...
				double profileWValue = 0;
				if (profileW != null && profileW.size() > 0) {
					profileWValue = profileW.get(0);
				}

				// To make things easier, we want the borehole picks in
				// order, starting at the top, then we can just draw the
				// thickness along in turn
				Collections.sort(hoverPicks);

				// Reverse the picks so that the thickness calculation is
				// easier
				Collections.reverse(hoverPicks);

				// Thickness is measured downward from the ground elevation at this W, or from 0
				// when no elevation was found. With ground at 50 and picks at 45 and 30, the
				// labels read 5 and 15 m.
				double prevZ = profileWValue;

				FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

				for (BoreholePick pick : hoverPicks) {

					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 1.0f));

					// Now we can figure out the bits and pieces about the
					// pick, including thickness and elevation
					double thickness = prevZ - pick.getDepth();
					double thickness2DP = Double.valueOf(newFormat
							.format(thickness));
					double elev2DP = Double.valueOf(newFormat.format(pick
							.getDepth()));

					// Get an appropriate point to draw the info to, by
					// taking the pick depth and thickness/2 to give a point
					// half way through the strata
					Point2D.Double pickPt = PanelCoordinateTranslation
							.translatePanelWZToXY(new WZVertex(hoverW
									.getW(), pick.getDepth()
									+ (thickness / 2)), controllingWindow
									.getScaling(), controllingWindow
									.getScope());

					// Draw mini line from the point to give it a visual
					// link
					Line2D.Double labelTick = new Line2D.Double(pickPt
							.getX(), pickPt.getY(), pickPt.getX() + 10,
							pickPt.getY());
					g2d.draw(labelTick);

					// Create a string to describe the rock type, elevation
					// and thickness
					String labelString = pick.getRockCode().getValue()
							+ " @ " + elev2DP + "m AOD, " + thickness2DP
							+ "m vertical thickness";

					// Get the width of the string in the appropriate and
					// active font
					double labelWidth = fm.stringWidth(labelString);

					// Construct a background box surrounding where the text
					// will go, so that it is more clearly visible over the
					// various potential backgrounds
					Rectangle2D.Double labelBox = new Rectangle2D.Double(
							pickPt.getX() + 10, pickPt.getY() - 20
									+ (fm.getHeight() / 2),
							labelWidth + 20, 30);

					// Set white background and draw rectangle
					g2d.getComposite();
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.6f));
					g2d.setPaint(Color.WHITE);
					g2d.fill(labelBox);

					// Now draw black rectangle and fill with the text
					// detailing the information
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 1.0f));
					g2d.setPaint(Color.BLACK);
					g2d.draw(labelBox);
					g2d.drawString(labelString,
							(int) pickPt.getX() + 25, (int) (pickPt
									.getY() + (fm.getHeight() / 2)));

					// Now make the current elevation the previous
					// elevation so that the next line gives thickness
					// correctly
					prevZ = pick.getDepth();
				}

			}
		}

		// Very simple construction - just draw 4 lines
		if (controllingWindow.getDrawingModes().zoomIn() && drawZoomSquare) {

			g2d.setPaint(Color.black);
			// A dash pattern of 1 px on and 2 px off gives the dotted zoom outline.
			Stroke s = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0, new float[] { 1, 2 }, 0);
			g2d.setStroke(s);

			// Vertical line through the start corner
			g2d.drawLine(zoomStartCorner.x, zoomStartCorner.y,
					zoomStartCorner.x, zoomFinishCorner.y);

			// Horizontal line through the start corner
			g2d.drawLine(zoomStartCorner.x, zoomStartCorner.y,
					zoomFinishCorner.x, zoomStartCorner.y);

			// If the finishCorner is the position of the mouse each time
			// then we can draw the main part of
			// the rectangle in one go
			g2d.drawLine(zoomFinishCorner.x, zoomFinishCorner.y,
					zoomStartCorner.x, zoomFinishCorner.y);

			// Draw the last line for right hand side
			g2d.drawLine(zoomFinishCorner.x, zoomFinishCorner.y,
					zoomFinishCorner.x, zoomStartCorner.y);

		}

		// ------------------ ANIMATION TEST
		if (this.monthInd < 11) {
			this.monthInd++;
		} else {
			this.monthInd = 0;
		}

		String[] months = { "January", "February", "March", "April", "May",
				"June", "July", "August", "September", "October",
				"November", "December" };

		if (controllingWindow.getDrawingModes().animate()) {
			controllingWindow.getWZLocationPanel().setMonthLabel(
					months[monthInd]);
		}

		// --------------------------------

		Grid2DDataObject metaGrid = controllingWindow.getActiveMetaLayer();

		if (metaGrid != null) {

			// Mark the parts of the profile where the metadata layer has
			// values
			ArrayList<WZVertex> metaProfile = controllingWindow
					.getMetaProfile();

			// Render the start and end of all the grid sectional data
			ArrayList<WZVertex> metaRanges = new ArrayList<WZVertex>();

			boolean inRange = false;
			// Collects the vertices where the metadata Z value turns positive (range start) and
			// where it returns to zero or below (range end).
			for (WZVertex eachWZ : metaProfile) {

				if (eachWZ.getZ() > 0) {

					if (!inRange) {
						// Just entered into a range
						inRange = true;

						metaRanges.add(eachWZ);

					}

				} else {

					if (inRange) {
						// We are out of the range now even though we were
						// previously in it...
						inRange = false;

						metaRanges.add(eachWZ);
					}
				}
			}

			// Do we need to end the final range?
			if (inRange) {
				inRange = false;

				// Just use the last point on the profile as the end W
				metaRanges.add(metaProfile.get(metaProfile.size() - 1));
			}

			// An empty metaProfile yields no ranges, so nothing is drawn.
			if (metaRanges.size() > 0) {

				// The ranges are sorted in order of being started and then
				// closed, so now we need to pair them up
				for (int i = 0; i < metaRanges.size(); i += 2) {

					WZVertex firstW = metaRanges.get(i);
					WZVertex secondW = metaRanges.get(i + 1);

					Point2D.Double rangePt1 = PanelCoordinateTranslation
							.translatePanelWZToXY(firstW, controllingWindow
									.getScaling(), controllingWindow
									.getScope());

					Point2D.Double rangePt2 = PanelCoordinateTranslation
							.translatePanelWZToXY(secondW, controllingWindow
									.getScaling(), controllingWindow
									.getScope());

					// Each range is a 5 px high black bar at y 10, spanning the screen X of its
					// two ends.
					Rectangle2D.Double rangeRect = new Rectangle2D.Double(
							rangePt1.x, 10, rangePt2.x - rangePt1.x, 5);

					g2d.setPaint(Color.BLACK);
					g2d.fill(rangeRect);

				}

			}

		}

		if (penTrailLine != null) {

			Stroke currentStroke = g2d.getStroke();

			g2d.setStroke(new BasicStroke(2.0f));

			g2d.setPaint(Color.RED);
			g2d.draw(penTrailLine);

			g2d.setStroke(currentStroke);
		}

		if (tk != null && tk.isEnabled()) {
			// A small gap between each side of the time box and the icon/text inside it
			int leftMargin = 5;

			String s = tk.getFormattedDate() + " " + tk.getFormattedTime();

			Image timeIcon = ResourceLoader.getInstance().getImage(
					"time.gif");
			int imgWidth = timeIcon.getWidth(null);
			int imgHeight = timeIcon
					.getHeight(null);

			int textWidth = g2d.getFontMetrics().stringWidth(s);

			// Now work out how big this box is going to be
			double boxWidth = imgWidth + textWidth + (leftMargin * 3);

			// Draw the currently active date and time in a box at the top
			// right of the panel
			Rectangle2D.Double timeBG = new Rectangle2D.Double(this
					.getWidth()
					- boxWidth, 0, boxWidth, 30);

			g2d.setPaint(Color.WHITE);
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.75f));
			g2d.fill(timeBG);

			// Reset the alpha level for the icon and the time text
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1.0f));

			// Position the icon relative to the edge of the container/box
			g2d.drawImage(timeIcon, (int) (this.getWidth() - boxWidth
					+ leftMargin), 8, imgWidth, imgHeight, null);

			g2d.setPaint(Color.BLACK);
			g2d.draw(timeBG);

			// Position the label to the right of the icon
			g2d.drawString(s,
					(int) (this.getWidth() - boxWidth + 25), 20);
		}

		if (animated) {

			Image img = ResourceLoader.getInstance().getImage("hog.jpg");

			g2d.drawImage(img, hogW, 5, this);
		}

		// Are we using the slider? (it can hide inactive things but we need
		// to be careful)
		if (controllingWindow.isSliderActive() && getSliderPosition() != -1) {
			// A 1 px stroke is set so the slider line does not take on a stroke left by earlier
			// drawing.
			g2d.setStroke(new BasicStroke(1.0f));

			Line2D.Double sliderLine = new Line2D.Double(
					getSliderPosition(), 0, getSliderPosition(), getHeight());
			g2d.setPaint(Color.BLUE);
			g2d.draw(sliderLine);

			// Top and bottom arrows
			GeneralPath arrow1 = new GeneralPath();
			// Small triangles sit on each side of the slider line, 5 to 15 px from the top and the
			// bottom edges. They point away from the line.
			arrow1.moveTo(getSliderPosition() - 5, 5);
			arrow1.lineTo(getSliderPosition() - 5, 15);
			arrow1.lineTo(getSliderPosition() - 10, 10);
			arrow1.closePath();

			GeneralPath arrow2 = new GeneralPath();
			arrow2.moveTo(getSliderPosition() + 5, 5);
			arrow2.lineTo(getSliderPosition() + 5, 15);
			arrow2.lineTo(getSliderPosition() + 10, 10);
			arrow2.closePath();

			double base = this.getHeight();

			GeneralPath arrow3 = new GeneralPath();
			arrow3.moveTo(getSliderPosition() - 5, base - 5);
			arrow3.lineTo(getSliderPosition() - 5, base - 15);
			arrow3.lineTo(getSliderPosition() - 10, base - 10);
			arrow3.closePath();

			GeneralPath arrow4 = new GeneralPath();
			arrow4.moveTo(getSliderPosition() + 5, base - 5);
			arrow4.lineTo(getSliderPosition() + 5, base - 15);
			arrow4.lineTo(getSliderPosition() + 10, base - 10);
			arrow4.closePath();

			g2d.setPaint(Color.BLACK);
			g2d.fill(arrow1);
			g2d.fill(arrow2);
			g2d.fill(arrow3);
			g2d.fill(arrow4);
		}
		
		if (paletteRequired()) {
			palette.render(g2d);
		} 

		if(ds.getActiveLine() != null){
			
			// The tip label shows the type of the active line. A correlation line shows its rock
			// code, and any other line type shows "SHAPE".
			String code = "SHAPE";
			if(ds.getActiveLine() instanceof CorrelationLine){
				CorrelationLine cl = (CorrelationLine)ds.getActiveLine();
				code = cl.getRockCode();
			} else if(ds.getActiveLine() instanceof ProfileLine){
				code = "PROFILE";
			} else if(ds.getActiveLine() instanceof FaultStick){
				code = "FAULT";
			}
			
			
			controllingWindow.getWZLocationPanel().setTipLabel("\t\tCurrent Line Type : " + code);
		} else {
			// The tip label is cleared when there is no active line.
			controllingWindow.getWZLocationPanel().setTipLabel("");
		}

	}

}
