/*
 * Shows one cross-section in a scrollable Swing panel and turns mouse, wheel and key input into
 * edits of that section and its layers. paintComponent fills the background and asks the
 * DrawableSection to draw the section. It then draws the window's layers from back to front, with
 * the active layer last, and overlays tooltips, crosshairs, the zoom marquee, the time box, the
 * slider and the floating palette. The mouse handlers share a set of "active" fields (line, node,
 * primitive shape, label, callout, picture, arrow, shape): mousePressed sets them, mouseDragged
 * changes the objects they point to, and mouseReleased clears them. The window's current drawing
 * mode decides which branch of each handler runs. Edits push an undo entry through stackUndoable
 * and then call refreshGraphics, which rebuilds polygons and intersecting-section lists only when
 * passed true.
 */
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import ogms.api.image.GenericImage;
import ogms.licensing.LicenseManager;
import ogms.renderers.PolygonWZ;
import ogms.sitemodel.ModelComponentFactory;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.style.Stylable;
import java.awt.FlowLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import ogms.porcupine.uicomponents.BoreholeDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import java.util.Iterator;
import ogms.api.stratigraphy.RockCodeLibrary;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.renderers.DrawablePrimitiveShape;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import ogms.renderers.DrawableBorehole;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import java.awt.image.BufferedImage;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import ogms.context.ShapeLayerManager;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarkerCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.WZContourMarker;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import java.util.Set;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.undo.Undoer;

/**
 * Panel that draws a cross-section, its layers, hover tooltips, zoom box,
 * slider and status text, and handles mouse and key input.
 */
public class SectionPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener,
		ClockWatcher, PixelTransformer {

	/**
	 * Static icon loaded from "style.gif" when the class is first loaded, so every panel shares
	 * one instance. It is used as the icon of the "Style Shape" menu item built in
	 * buildShapeLayerMenu.
	 */
	private static ImageIcon cocoChanel = new ImageIcon(ResourceLoader
			.getInstance().getImage("style.gif"));

	// Parent window
	private SectionWindow controllingWindow = null;

	/**
	 * Section position under the pointer while Shift is held. detectHovers sets it only when W
	 * lies strictly inside the section length, and paintComponent then draws the crosshair and the
	 * borehole pick labels at this point.
	 */
	private WZVertex hoverW = null;

	/**
	 * Borehole picks generated at hoverW's W by CrossSectionUtils.generatePickLog. paintComponent
	 * sorts and then reverses this list in place on every paint, so its order changes as it is
	 * drawn.
	 */
	private List<BoreholePick> hoverPicks = null;

	/**
	 * Tooltip text. While it is non-null, paintComponent draws a tooltip bubble anchored at
	 * hoverX/hoverY; mouseMoved and detectHovers reset it to null before looking for new hover
	 * targets.
	 */
	private String hoverText = null;

	/**
	 * Fill colour of the tooltip bubble, set to the rock colour of a hovered correlation line;
	 * null makes paintComponent fall back to a pale blue.
	 */
	private Color hoverFill = null;

	/**
	 * Panel pixel position of the tooltip anchor. detectHovers updates hoverX and hoverY only when
	 * it has produced tooltip text.
	 */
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

	/**
	 * Animation timer created by startAnimate and stopped by stopAnimate; stopAnimate expects
	 * startAnimate to have created it first, because the field starts as null.
	 */
	private Timer t = null;

	// Index of the month shown while animating
	private int monthInd = 0;

	/**
	 * Result of DrawableSection.moveActiveLineNode during a node drag; mousePressed resets it to
	 * false when a node drag begins.
	 */
	private boolean nodeSnapped = false;

	/**
	 * When non-null, a single click hides this panel and adds it to the section panel, then
	 * repaints.
	 */
	JPanel snappedConfirmPanel = null;

	/**
	 * Window observer which will pass on model and UI messages
	 */
	private WindowObserver windowObserver = null;

	/**
	 * Colour that paintComponent fills the whole panel with before anything else is drawn;
	 * setBackgroundColour changes it together with the window configuration's canvas colour.
	 */
	private Color bgColour = Color.WHITE;

	// Guide lines for use when snapping icons
	private boolean guideLinesOnOff = false;

	/**
	 * Pixel where the current pen segment started. mousePressed sets it for the pen, rectangle and
	 * ellipse tools; mouseDragged moves it forward each time a pen node is appended; a pen release
	 * or a built primitive shape sets it back to null.
	 */
	private Point2D.Double penStart = null;

	/**
	 * First drag point after penStart, fixing the stroke direction that later drag points are
	 * measured against; it is cleared each time a pen node is appended, so the next drag point
	 * sets a new direction.
	 */
	private Point2D.Double penVectorPt = null;

	private MouseEvent currentMouseDragSituation = null;

	/**
	 * Red two-pixel line that paintComponent draws from the pen start or the last vertex to the
	 * pointer; it is cleared at the start of every move and drag event and on release.
	 */
	private Line2D.Double penTrailLine = null;

	/**
	 * Set to true by a double click in mouseClicked.
	 */
	private boolean doubleClick = false;

	private Timer timer = null;

	/**
	 * Section (W, Z) position of the last drag step. mousePressed stores the press position;
	 * shift-drags of lines and image drags replace it after each step so that every step applies
	 * only the difference since the previous event; mouseReleased clears it.
	 */
	private Point2D.Double startLineDragPos = null;

	/**
	 * Map-plane lines keyed by their W position along the section. generateOutSubCropMarkers
	 * returns at once while this is null, and the TreeMap key set is walked in ascending W.
	 */
	private TreeMap<Double, MapPlaneLine> mapCLIntersections = null;

	/**
	 * Structure contours keyed by the W position where they cross the section, filled by
	 * detectStructureContourIntersects and turned into markers by generateContourMarkers.
	 */
	private HashMap<Double, Contour> contourIntersects = null;

	/**
	 * While true, paintComponent draws the "hog.jpg" image at x = hogW; startAnimate sets it and
	 * stopAnimate clears it.
	 */
	private boolean animated;

	/**
	 * X pixel of the animated image. AnimListener adds 10 on each tick and resets it to 0 once it
	 * passes width minus 100; with an 800-pixel panel, for example, the value runs 50, 60, ...,
	 * 700, 710 and then wraps to 0.
	 */
	private int hogW = 50;

	/**
	 * Flag returned by showCroplineMarkers(); it starts as true.
	 */
	private boolean showCroplineMarkers = true;

	/**
	 * Flag returned by showContourMarkers(); it starts as false and gates
	 * detectStructureContourIntersects.
	 */
	private boolean showContourMarkers = false;

	/**
	 * Time source passed in through updateClockWatcher; when it is non-null and enabled,
	 * paintComponent draws the date and time box at the top right.
	 */
	private TimeKeeper tk;

	/**
	 * Pixel position of the active primitive shape's origin, computed by
	 * setPrimitiveShapeDrawingMode to decide between dragging and resizing.
	 */
	private Point2D.Double topLeftScreen = null;

	/**
	 * Pixel position of the active primitive shape's corner opposite its origin (origin plus width
	 * and height), used for the resize test in setPrimitiveShapeDrawingMode.
	 */
	private Point2D.Double bottomRightScreen = null;

	/**
	 * X pixel of the comparison slider. The value -1 means there is no slider position, and it
	 * turns off slider clipping in drawLayer, slider drawing in paintComponent and slider
	 * dragging.
	 */
	private int sliderPosition = -1;

	/**
	 * Set by mousePressed when the press lands within 5 pixels horizontally of the slider;
	 * mouseDragged moves the slider only while this is true.
	 */
	private boolean sliderIsDraggable;

	/**
	 * Floating tool palette created in the constructor; it is drawn, and it receives clicks, only
	 * while paletteRequired() is true for the active layer.
	 */
	private ProfileFloatingPalette palette = null;

	/**
	 * activeLabel, activeCallout, activePicture, activeArrow and activeShape hold the annotation
	 * part grabbed by the last press or click. mouseDragged moves whichever ones are non-null,
	 * mouseReleased clears all of them, and noActiveAnnotation tests them together.
	 */
	private Label activeLabel;

	private Callout activeCallout;

	/**
	 * True when a callout was hit on its label rather than on its anchor, so that drags move the
	 * label offset instead of the anchor point.
	 */
	private boolean dragCalloutByLabel = false;

	private Picture activePicture;

	private Arrow activeArrow;

	private Shape activeShape;

	/**
	 * Pixel position where the active label was pressed.
	 */
	private Point2D.Double startLabelDragPos = null;

	/**
	 * Pixel position where the active callout was pressed.
	 */
	private Point2D.Double startCalloutDragPos = null;

	/**
	 * Set when the press hit a picture's body, so drags move its anchor; it is exclusive with
	 * pictureResizing because the resize test runs only when the body test missed.
	 */
	private boolean pictureMoving = false;

	/**
	 * Set when the press hit a picture's resize handle, so drags change its scale ratios instead
	 * of moving it.
	 */
	private boolean pictureResizing = false;

	/**
	 * Set when the press hit an arrow's body, so drags move both of its ends; mousePressed always
	 * sets it and arrowResizing to opposite values.
	 */
	private boolean arrowMoving = false;

	/**
	 * Set when the press hit an arrow's resize point, so drags move only its end coordinate.
	 */
	private boolean arrowResizing = false;

	/**
	 * Annotation under the pointer (from detectHovers) or under the last single click.
	 * drawAnnotations receives it, and the arrow keys and typed characters act on it when it is a
	 * Shape.
	 */
	private Annotation activeAnnotation;

	/**
	 * Icon shown on the "New Annotation Layer" item of the default popup menu.
	 */
	private ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));

	/**
	 * Builds the palette and the DrawableSection for the given window and section, then wires this
	 * panel as its own mouse, motion and key listener. The panel is made focusable so that
	 * keyPressed receives events; mouseEntered grabs focus again and mouseExited removes
	 * focusability.
	 */
	public SectionPanel(SectionWindow sectionWindow, CrossSection cs) {

		palette = ProfileFloatingPalette
				.newInstance(this, sectionWindow);

		// Link to the parent window
		controllingWindow = sectionWindow;

		// Set the cross-section and panel
		this.cs = cs;
		ds = new DrawableSection(sectionWindow, cs);

		// The wheel listener zooms about the pointer position, as getZoomListener, zoomIn and
		// zoomOut show.
		addMouseWheelListener(getZoomListener(controllingWindow));
		
		addMouseListener(this);
		addMouseMotionListener(this);
		setFocusable(true);
		addKeyListener(this);
		setAutoscrolls(true);

		// Register with the Session
		windowObserver = new WindowObserver();
		// A new observer is created for each panel and registered with the session workspace's
		// observable.
		SessionWorkspace.getObservable().register(windowObserver);

		// Binds the keys 1, 2, 3, Delete and Escape with WHEN_IN_FOCUSED_WINDOW, so they work
		// while any component of the window has focus, not only this panel.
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
			// The layers are copied first so that reversing them does not reorder the window
			// configuration's own list.
			layersCopy.addAll(swc.getLayers());

			Collections.reverse(layersCopy);

			// Transparency runs from 0 to 100 and a layer at 100 is fully transparent, so only
			// visible layers at 99 or below are drawn here. The active layer is held back and
			// drawn after the loop so that it sits on top of the others.
			for (ProfileWindowLayer wl : layersCopy) {

				// draw every layer, except for the active one first
				// if its transparency is 100 draw nothing
				if (wl.isVisible() && wl.getTransparency().intValue() <= 99) {

					// draw the active one last
					if (wl == controllingWindow.getActiveLayer()) {
						continue;
					}

					// draw the rest first
					drawLayer(g2d, wl);

				} else if (wl == controllingWindow.getActiveLayer()) {
					// there was an active layer, but it was processed in this
					// block because it is not visible, so as it is invisible we
					// have to just clear the variables and carry on

					ds.setActiveLine(null);
					// The active layer here is hidden or fully transparent. Clearing both the
					// active line and the active layer means the draw after the loop is skipped,
					// so such a layer stops being active at this paint.
					controllingWindow.setActiveLayer(null);

				}

			} // end for

			// draw the active layer ontop of everything else if it was set to
			// invisible, then we do nothing here since we will display it or
			// not as specified by the user
			if (controllingWindow.getActiveLayer() != null
					&& controllingWindow.getActiveLayer().isVisible()) {
				// Only the visible check is needed here, because an active layer at transparency
				// 100 has already been cleared in the loop above.
				drawLayer(g2d, controllingWindow.getActiveLayer());
			}

		} // end if

	}

	/**
	 * Draws one window layer. Its transparency is applied as a SRC_OVER alpha, and when the layer
	 * is a slider object its drawing is clipped to the right of the slider. The layer object's
	 * type chooses the matching DrawableSection method. Afterwards full opacity is restored and,
	 * if one was set here, the clip is removed.
	 */
	private void drawLayer(Graphics2D g2d, ProfileWindowLayer wl) {

		// Converts the transparency percentage into a fraction; for example 30 gives 0.3 and so an
		// opacity of 0.7.
		float transparency = (wl.getTransparency().intValue()) / 100f;

		// To know the opacity reverse transparency
		float opacity = 1f - transparency;

		// Out-of-range values are clamped: a transparency of 120 gives an opacity of -0.2, which
		// becomes 0, and a negative transparency gives more than 1, which becomes 1.
		opacity = Math.max(opacity, 0.0f); // force into range 0 to 1.
		opacity = Math.min(opacity, 1.0f);

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				opacity));

		boolean cancelClip = false;
		if (controllingWindow.hasSliderObjects()) {
			List sliderObjects = controllingWindow.getActiveSliderObjects();
			// Clips only when this layer is one of the active slider objects, the slider is on and
			// it has a position.
			if (sliderObjects.contains(wl) && controllingWindow.isSliderActive() &&getSliderPosition() != -1) {
				cancelClip = true;

				// The clip covers from the slider to the right edge, so the part left of the
				// slider is not drawn for this layer; with a width of 800 and the slider at 300,
				// the clip is (300, 0, 500, height).
				double clipWidth = this.getWidth() - getSliderPosition();
				Rectangle2D.Double clip = new Rectangle2D.Double(getSliderPosition(), 0, clipWidth, this.getHeight());

				g2d.setClip(clip);

			}

		}

		// The instanceof tests are checked in this order and the first match wins. A layer of a
		// type not listed draws nothing but still gets the composite reset below.
		if (wl.getLayer() instanceof GraticuleLayer) {
			ds.drawScaleBars(g2d, wl);

		} else if (wl.getLayer() instanceof TerrainProfileLayer) {
			ds.drawTerrainProfile(g2d, wl.getLayer());

		} else if (wl.getLayer() instanceof ProfileGeologyLayer) {

			//return the rendering background to antialiased on, since if it is off everything
			// else drawn by the DrawableSection is jagged!
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			
			// The geology drawing receives the opacity as well, in addition to the composite set
			// above.
			ds.drawGeology(g2d, wl.getLayer(), opacity);

			// Map line coordinate points are drawn over the geology only when the window has its
			// kink points switched on.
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

		// Full opacity is restored so that later drawing (other layers, tooltips, overlays) is not
		// faded by this layer's transparency.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				1.0f));

		if (cancelClip) {
			// setClip(null) removes all clipping, rather than restoring any clip that was in place
			// before this method.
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
		// super.paintComponent runs first and the background fill below then covers the whole
		// component with bgColour.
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
		// Fills the entire panel with bgColour, so each paint starts from a clean canvas.
		g2d.fill(whiteBackground);

		if (cs != null) {
			// The DrawableSection draws the base section only when a cross-section has been set.
			ds.draw(g2d);

		}

		// Draw other dynamic layers
		drawLayers(g2d);

		// Tool tips
		if (hoverText != null) {
			FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

			// Bubble width is the text width plus 30 pixels of padding; a 100-pixel text gives a
			// 130-pixel box.
			int tooltipBoxWidth = 30 + fm.stringWidth(hoverText);

			// The path forms a bubble whose tip is at (hoverX+2, hoverY) and whose box runs from
			// hoverY-20 to hoverY-5 and from hoverX+5 rightwards by the box width. With hoverX
			// 100, hoverY 200 and width 130, the box spans x 105 to 235 and y 180 to 195.
			GeneralPath tooltip = new GeneralPath();
			tooltip.moveTo(hoverX + 2, hoverY);
			tooltip.lineTo(hoverX + 5, hoverY - 10);
			tooltip.lineTo(hoverX + 5, hoverY - 20);
			tooltip.lineTo(hoverX + 5 + tooltipBoxWidth, hoverY - 20);
			tooltip.lineTo(hoverX + 5 + tooltipBoxWidth, hoverY - 5);
			tooltip.lineTo(hoverX + 12, hoverY - 5);
			tooltip.closePath();

			// The shadow is drawn first at 50% alpha, so the bubble covers most of it. In the
			// example above it spans x 120 to 242 and y 185 to 200, leaving 7 pixels showing to
			// the right of the box and 5 below it.
			RoundRectangle2D.Double dropShadow = new RoundRectangle2D.Double(
					hoverX + 20, hoverY - 15, tooltipBoxWidth - 8, 15, 5, 5);

			Composite origComposite = g2d.getComposite();

			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f));
			g2d.setPaint(Color.darkGray);
			g2d.fill(dropShadow);

			// The composite in force before the shadow is restored, so the bubble itself is drawn
			// at that level rather than at 50%.
			g2d.setComposite(origComposite);

			if (hoverFill != null) {
				g2d.setPaint(hoverFill);
			} else {
				// Pale blue is used when the hovered object supplies no fill colour.
				g2d.setPaint(new Color(204, 204, 255));
			}
			g2d.fill(tooltip);
			g2d.setPaint(Color.black);
			g2d.draw(tooltip);

			g2d.setPaint(Color.black);
			// The text baseline sits 8 pixels above the pointer and 18 pixels to its right, inside
			// the box.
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
				DecimalFormat newFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));

				// First get the elevation value of the profile at the
				// current W value
				List<Double> profileW = cs.getProfile()
						.getProfileLines().get(0)
						.getElevationAtW(hoverW.getW());

				// If we didn't snap to an elevation for some reason
				// perhaps the user is doing zoom operations or something
				// within the window which takes them beyond the borders of
				// the section profile line...
				double profileWValue = 0;
				// If the profile has no elevation at this W, the ground value stays 0 and the
				// first thickness is measured from 0.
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

				// Thickness is measured downward from the ground surface. For example, ground 50
				// with picks at 40 and 25 gives thicknesses 10 and 15, with labels placed at 45
				// and 32.5.
				double prevZ = profileWValue;

				FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

				for (BoreholePick pick : hoverPicks) {

					// Reset to opaque on every pick because the label box below is drawn at 60%
					// alpha.
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 1.0f));

					// Now we can figure out the bits and pieces about the
					// pick, including thickness and elevation
					double thickness = prevZ - pick.getDepth();
					// Rounding goes through the ROOT-locale "0.00" format and back through
					// Double.valueOf, so the decimal separator is always '.' and the parse
					// succeeds; for example 12.3456 becomes "12.35" and then 12.35.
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
					// A 10-pixel tick runs right from the strata midpoint to the label box.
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
					// The box starts 10 pixels right of the point and is the text width plus 20
					// pixels wide and 30 pixels tall; it is filled at 60% white so that the
					// section still shows through.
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
					// The text starts 25 pixels right of the point and is moved down by half the
					// font height, using integer division, so it sits near the tick's level.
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

			// Drawn only in zoom-in mode after a drag has set drawZoomSquare; the finish corner is
			// the latest drag position, so the dashed box follows the pointer.
			g2d.setPaint(Color.black);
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
			// The index advances once per paint and wraps after 11 (December back to January), so
			// the month shown depends on how often the panel repaints.
			this.monthInd++;
		} else {
			this.monthInd = 0;
		}

		String[] months = { "January", "February", "March", "April", "May",
				"June", "July", "August", "September", "October",
				"November", "December" };

		// The month label is shown only in animate mode, but the index above advances on every
		// paint.
		if (controllingWindow.getDrawingModes().animate()) {
			controllingWindow.getWZLocationPanel().setMonthLabel(
					months[monthInd]);
		}

		// --------------------------------

		Grid2DDataObject metaGrid = controllingWindow.getActiveMetaLayer();

		// Marks the stretches of the profile where the metadata grid has values greater than zero
		// as black bars near the top of the panel.
		if (metaGrid != null) {

			// Mark the parts of the profile where the metadata layer has
			// values
			ArrayList<WZVertex> metaProfile = controllingWindow
					.getMetaProfile();

			// Render the start and end of all the grid sectional data
			ArrayList<WZVertex> metaRanges = new ArrayList<WZVertex>();

			// Builds a list of alternating start and end vertices. For example, Z values 0, 2, 3,
			// 0, 5 give a start at the second vertex, an end at the fourth, and a start at the
			// fifth that the final check below closes with the last vertex.
			boolean inRange = false;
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
				// A range still open at the end of the profile is closed with the last vertex, so
				// every start has an end and the list has an even length.
				inRange = false;

				// Just use the last point on the profile as the end W
				metaRanges.add(metaProfile.get(metaProfile.size() - 1));
			}

			// Reads the list in pairs (i, i+1); the even length built above keeps i+1 in range.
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

					// Bar from the start's x to the end's x, at y 10 and 5 pixels high; a range
					// that starts and ends on the same vertex gives a zero-width bar.
					Rectangle2D.Double rangeRect = new Rectangle2D.Double(
							rangePt1.x, 10, rangePt2.x - rangePt1.x, 5);

					g2d.setPaint(Color.BLACK);
					g2d.fill(rangeRect);

				}

			}

		}

		if (penTrailLine != null) {

			// The stroke is saved and restored so that the 2-pixel trail does not change the
			// stroke used by later drawing.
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

			// Box width is the icon width plus the text width plus three 5-pixel margins; a
			// 16-pixel icon and 120 pixels of text give 151, so the box starts at width minus 151.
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

			// The icon sits 5 pixels inside the box at y 8, while the text starts at a fixed 25
			// pixels from the box's left edge, a spacing that suits icons about 15 pixels wide.
			g2d.setPaint(Color.BLACK);
			g2d.draw(timeBG);

			// Position the label to the right of the icon
			g2d.drawString(s,
					(int) (this.getWidth() - boxWidth + 25), 20);
		}

		// The animated image is drawn at a fixed y of 5, with its x stepped by AnimListener.
		if (animated) {

			Image img = ResourceLoader.getInstance().getImage("hog.jpg");

			g2d.drawImage(img, hogW, 5, this);
		}

		// Are we using the slider? (it can hide inactive things but we need
		// to be careful)
		if (controllingWindow.isSliderActive() && getSliderPosition() != -1) {
			// The slider is drawn as a blue vertical line with four small black triangles: at the
			// top and the bottom, one points left and one points right.
			g2d.setStroke(new BasicStroke(1.0f));

			Line2D.Double sliderLine = new Line2D.Double(
					getSliderPosition(), 0, getSliderPosition(), getHeight());
			g2d.setPaint(Color.BLUE);
			g2d.draw(sliderLine);

			// Top and bottom arrows
			GeneralPath arrow1 = new GeneralPath();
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
		
		// The palette is drawn after everything else so that it sits above all layers and
		// overlays.
		if (paletteRequired()) {
			palette.render(g2d);
		} 

		// Shows the active line's type in the location panel: the rock code for correlation lines,
		// then "PROFILE", "FAULT" or, by default, "SHAPE".
		if(ds.getActiveLine() != null){
			
			String code = "SHAPE";
			if(ds.getActiveLine() instanceof CorrelationLine){
				CorrelationLine cl = (CorrelationLine)ds.getActiveLine();
				code = cl.getRockCode();
			} else if(ds.getActiveLine() instanceof ProfileLine){
				code = "PROFILE";
			} else if(ds.getActiveLine() instanceof FaultStick){
				code = "FAULT";
			}
			
			
			// The tip label is rewritten on every paint and cleared when no line is active.
			controllingWindow.getWZLocationPanel().setTipLabel("\t\tCurrent Line Type : " + code);
		} else {
			controllingWindow.getWZLocationPanel().setTipLabel("");
		}

	}



	/**
	 * Mouse clicked handler.  Double clicks finish or edit lines, right clicks show popup menus and
	 * single left clicks draw, place annotations or select objects.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// A left click inside the palette is passed to the palette and handled by nothing else.
		if (palette!=null && paletteRequired()){
			if (e.getButton()==MouseEvent.BUTTON1) {
				if (palette.mouseInPalette(e)){
					palette.mouseClicked(e);
					return;
				}
			}
		}

		// Any click outside the palette cancels zoom-in mode.
		if (controllingWindow.getDrawingModes().zoomIn()){
			controllingWindow.cancelZoomIn();
		}

		// Double-clicking
	    if (e.getClickCount()==2){

	    	// A double click finishes a line or polygon being drawn, or on an existing active line
	    	// deletes the node under the pointer or inserts a new one. It does nothing while a
	    	// drag is in progress, and in default mode it needs an active line.
	    	doubleClick=true;

	    	// Ensure that if we've started dragging something it doesn't take place
	    	if (!controllingWindow.getDrawingModes().dragging() && (!controllingWindow.getDrawingModes().defaultMode() || ds.getActiveLine()!=null)){

	    		// If we're drawing a line  ....
	    		if (controllingWindow.getDrawingModes().newLine()){
	    			// If this is a phase, link the line to a model component
	    			if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
	    				// In a phase layer the new line must be linked to a CSM component; if that
	    				// link fails, the shape is removed, the pen is cancelled and no undo entry
	    				// is stacked.
	    				boolean success=linkShapeToModelComponent((FlexibleAttribution) ds.getActiveLine(), "Unknown");
	    				if (!success){
	    					cs.getCSMLayer().removeShape((ShapeLine) ds.getActiveLine());
	    					controllingWindow.cancelPen();
	    					return;
	    				}
	    			}

	    			controllingWindow.setCursor(controllingWindow.getDefaultCursor());
	    			stackUndoable("New Digitized Line");
	    			// Vertices are reordered to run left to right before the refresh, and profile
	    			// lines skip the polygon rebuild because refreshPolygons is false for them.
	    			CrossSectionUtils.forceLineLeftToRight(ds.getActiveLine());
	    			boolean refreshPolygons=!(ds.getActiveLine() instanceof ProfileLine);
	    			refreshGraphics(refreshPolygons);
	    			// The line type is captured before deactivateLine so that geology can be
	    			// forced visible afterwards when a correlation line was drawn.
	    			boolean correlationDrawn = ds.getActiveLine() instanceof CorrelationLine;
	    			ds.deactivateLine(true);

	    			if (correlationDrawn){
	    				controllingWindow.forceGeologyVisible();
	    			}
	    		}
	    		// If we're drawing polygons ... do pretty much the same
	    		else if (controllingWindow.getDrawingModes().polygonTool()){
	    			// If this is a phase, link the polygon to a model component
	    			if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
	    				boolean success=linkShapeToModelComponent((FlexibleAttribution) ds.getActiveLine(), "Unknown");
	    				if (!success){
	    					cs.getCSMLayer().removeShape((ShapeLine) ds.getActiveLine());
	    					controllingWindow.cancelPen();
	    					return;
	    				}
	    			}
	    			// The polygon is closed by appending a copy of its first vertex's W and Z as
	    			// the final node.
	    			controllingWindow.setCursor(controllingWindow.getDefaultCursor());
	    			// Close the polygon by repeating the first vertex
	    			ds.appendNodeToActiveLine(new Point2D.Double(ds.getActiveLine().getFirstVertex().getW(), ds.getActiveLine().getFirstVertex().getZ()));

	    			stackUndoable("New Digitized Line");
	    			refreshGraphics(true);
	    		}
	    		// ... otherwise, check whether we're adding stuff to an existing line
	    		else{
	    			// Find anything that is in the active line - if so, delete it
	    			ds.findActiveLineNode(e.getX(), e.getY());
	    			// findActiveLineNode has just looked for a node under the pointer: if one was
	    			// found it is deleted, otherwise a vertex is inserted on the active line at
	    			// the pointer. Both paths stack an undo entry and mark the line modified.
	    			if (ds.getActiveNode()!=null){
	    				ds.deleteLineNode(e.getX(), e.getY());
	    				stackUndoable("Delete Vertex");
	    				refreshGraphics(true);
	    				ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
	    				SessionWorkspace.refreshTreePane();
	    			}
	    			// An active line but no node - insert a new vertex
	    			else if (ds.getActiveLine() != null){
	    				ds.insertLineNode(e.getX(), e.getY());
	    				stackUndoable("Add vertex");
	    				refreshGraphics(true);
	    				ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
	    				SessionWorkspace.refreshTreePane();
	    			}
	    		}
	    	}
	    	// After any double click in polygon or new-line mode, the pen is cancelled and the
	    	// palette reset, even when the block above made no change.
	    	if (controllingWindow.getDrawingModes().polygonTool() || controllingWindow.getDrawingModes().newLine()){
          		controllingWindow.cancelPen();
          		palette.reset();
          	}
        }
	    else if (e.getClickCount()==1) {
	    	// If this is the 3rd mouse button ....
	    	if (e.getButton()==e.BUTTON3){
	    	  // Looks up a crossing section and a borehole at the right-click position; they
	    	  // choose which popup menu is shown below.
	    	  CrossSection crossingSection = ds.findCrossingSection(e.getX(),e.getY());

	    	  Borehole bh=null;
	    	  bh=ds.findBorehole(e.getX(), e.getY());
	    	  // Falls back to a borehole projected onto the section when none is drawn directly
	    	  // under the pointer.
	    	  if (bh==null){
	    		  // NB not sure whether we should actually do this
	    		  bh=ds.findProjectedBorehole(e.getX(), e.getY());
	    	  }
	    	  // Only allow if visible layer - otherwise unvisible boreholes give this menu
	    	  if (bh!=null){
	    		  // The borehole is dropped if any borehole layer of this window is hidden, so
	    		  // hidden boreholes do not offer a menu.
	    		  SectionWindowConfiguration swc = controllingWindow.getWindowConfiguration();
	    		  if (swc.hasLayers()){
	    			  for (ProfileWindowLayer pwl : swc.getLayers()){
	    				  if (pwl.getLayer() instanceof ProfileBoreholeLayer){
	    					  if (!pwl.isVisible()){
	    						  bh=null;
	    					  }
	    				  }
	    			  }
	    		  }
	    	  }
	    	  // Looks for a node under the pointer before the menus are chosen, so that
	    	  // showRClickLinePopup can offer node-specific items.
	    	  ds.findActiveLineNode(e.getX(), e.getY());

	    	  // if there is an active line then offer remove option
	    	  if (ds.getActiveLine()!=null){
	    		  // Menus are chosen in this order: active line; crossing section and/or borehole
	    		  // items; geology polygon aquifer menu; primitive shape menu; annotation menu;
	    		  // otherwise the default popup.
	    		  showRClickLinePopup(e, crossingSection != null);
	    	  }
	    	  else if (crossingSection!=null || bh!=null){
		    	  // Items for a crossing section and a borehole at the same spot are combined into
		    	  // one popup menu.
		    	  List<JMenuItem> items = new ArrayList<JMenuItem>();
		    		if (crossingSection!=null){
		    			items.addAll(getRClickCrossingSectionPopupOptions(crossingSection));
		    		}
		    		if (bh!=null){
		    			items.addAll(getRClickBoreholePositionPopupOptions(bh));
		    		}
		    		JPopupMenu pm = new JPopupMenu();
		    		for (JMenuItem item : items){
		    			pm.add(item);
		    		}
		    		pm.show(this, e.getX(), e.getY());
	    	  }
	    	  else if (controllingWindow.getActiveLayer()!=null && controllingWindow.getActiveLayer().getLayer() instanceof ProfileGeologyLayer
	    			  && ds.findActivePolygon(e.getX(), e.getY())!=null){
	    		  // The aquifer menu is shown only in the professional version; otherwise the
	    		  // right click on a polygon shows nothing.
	    		  final PolygonWZ pwz = ds.findActivePolygon(e.getX(), e.getY());
	    		  // Firstly, check whether this site is a professional version
	    		  if (LicenseManager.isProfessionalVersion()){
	    			  JMenu siteMenu=new JMenu("Site Investigation");
					  siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

	    			  JMenuItem item1;
	    			  // If this rock is already classed as an aquifer, allow user to untag it
	    			  if (CSMManager.isTaggedInAquifer(pwz.getRockName())){
	    				  item1=new JMenuItem("Un-Tag as Aquifer?");
	    				  item1.setToolTipText("Untag rock type as an aquifer");
	    				  item1.addActionListener(new ActionListener(){
	    					  @Override
							public void actionPerformed(ActionEvent e){
	    						  CSMManager.untagRockAsAquifer(pwz.getRockName());
	    					  }
	    				  });
	    			  }
	    			  // Otherwise, allow user to tag it
	    			  else{
	    				  item1=new JMenuItem("Tag as Aquifer?");
	    				  item1.setToolTipText("Tag rock type as an aquifer");
	    				  item1.addActionListener(new ActionListener(){
	    					  @Override
							public void actionPerformed(ActionEvent e){
	    						  Receptor r=null;
	    						  Phase p=SessionWorkspace.choosePhase();
	    						  if (p==null){
	    							  return;
	    						  }

	    						  if (ModelComponentFactory.csmModelExists(controllingWindow,p)){
	    							  r=(Receptor) ModelComponentFactory.getModelComponent("Receptor", controllingWindow, p,false);
	    							  if (r!=null){
	    								  int answer=JOptionPane.showConfirmDialog(controllingWindow, "Tag this rock unit as an aquifer", "Tag Aquifer?", JOptionPane.YES_NO_OPTION);
	    								  // JOptionPane.OK_OPTION and YES_OPTION share the value
	    								  // 0, so "Yes" goes on while "No" or closing the dialog
	    								  // returns.
	    								  if (answer!=JOptionPane.OK_OPTION){
	    									  return;
	    								  }
	    								  if (!r.isAquifer()){
	    									  r.setAquifer(true);
	    								  }
	    								  // The rock name is stored in upper case among the
	    								  // receptor's aquifer rock codes.
	    								  r.addAquiferRockCode(pwz.getRockName().toUpperCase());
	    							  }
	    						  }
	    					  }
	    				  });
	    			  }
	    			  siteMenu.add(item1);

	    			  JPopupMenu pm = new JPopupMenu();
	    			  pm.add(siteMenu);
	    			  pm.show(this, e.getX(), e.getY());
	    		  }
	    	  }
	    	  else if (controllingWindow.getActiveLayer()!=null && (controllingWindow.getActiveLayer().getLayer() instanceof Phase
	    			  || controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer)){
	    		  // An already active primitive shape is reused; only without one is a hit test
	    		  // run at the pointer.
	    		  if (ds.getActivePrimitiveShape()==null){
	    			  findActivePrimitiveShape(e.getX(), e.getY());
	    		  }
	    		  if (ds.getActivePrimitiveShape()!=null){
	    			  // The shape menu is built only in the professional version; in other
	    			  // editions a right click on a shape shows nothing.
	    			  if (LicenseManager.isProfessionalVersion()){
		    			  JPopupMenu pm = new JPopupMenu();
		    			  if (controllingWindow.getActiveLayer()!=null
		    					&& controllingWindow.getActiveLayer().getLayer() instanceof Phase){
		    				  pm.add(buildSiteAssessmentMenu(ds.getActivePrimitiveShape()));
		    			  }
		    			  JMenuItem changeShapeCoordItem = new JMenuItem("Change Shape Co-ordinates");
		    			  changeShapeCoordItem.setToolTipText("Manually change the co-ordinates used for this shape");
		    			  changeShapeCoordItem.addActionListener(new ActionListener(){
		    				  @Override
							public void actionPerformed(ActionEvent e){
		    					  // Adding 0.5 before the int cast rounds half up for non-negative
		    					  // values (12.6 becomes 13); for negative values the cast
		    					  // truncates toward zero instead, so -2.6 becomes -2.
		    					  int tlx = (int) (ds.getActivePrimitiveShape().getOrigin().getX()+0.5);
		    					  int tly = (int) (ds.getActivePrimitiveShape().getOrigin().getY()+0.5);
		    					  int brx;
		    					  int bry;
		    					  try{
		    						  brx = (int) (ds.getActivePrimitiveShape().getOrigin().getX()+ds.getActivePrimitiveShape().getWidth()+0.5);
		    						  bry = (int) (ds.getActivePrimitiveShape().getOrigin().getY()+ds.getActivePrimitiveShape().getHeight()+0.5);
		    					  }
		    					  catch (Exception ex){
		    						  System.out.println("Problem getting shape co-ordinates");
		    						  return;
		    					  }
		    					  SpatialExtentPanel spe = new SpatialExtentPanel(tlx, tly, brx, bry);
		    					  // All four values at zero are taken to mean no extent was
		    					  // entered, and the shape is left unchanged.
		    					  if (spe.getTopLeftX()==0 && spe.getTopLeftY()==0 && spe.getBottomRightX()==0 && spe.getBottomRightY()==0){
		    						  return;
		    					  }
		    					  Coord tl = new Coord(spe.getTopLeftX(), spe.getTopLeftY());
		    					  Coord br = new Coord(spe.getBottomRightX(), spe.getBottomRightY());
		    					  // Width and height are the bottom-right minus the top-left; a
		    					  // top-left of (100, 50) with a bottom-right of (160, 20) gives
		    					  // width 60 and height -30.
		    					  double width = br.getX()-tl.getX();
		    					  double height = br.getY()-tl.getY();
		    					  ds.getActivePrimitiveShape().setOrigin(tl);
		    					  ds.getActivePrimitiveShape().setWidth(width);
		    					  ds.getActivePrimitiveShape().setHeight(height);
		    					  refreshGraphics(false);
		    				  }
		    			  });
		    			  pm.add(changeShapeCoordItem);

		    			  if (ds.getActivePrimitiveShape().isRectangle()){
		    				  JMenuItem attachImageItem = new JMenuItem("Associate/Disassociate Image");
		    				  attachImageItem.setToolTipText("Attach an image to this shape");
		    				  attachImageItem.addActionListener(new ActionListener(){
		    					  @Override
								public void actionPerformed(ActionEvent e){
		    						  // Nothing happens unless the session has images loaded to
		    						  // choose from.
		    						  if (SessionWorkspace.getLoadedImages()==null
		    								  || SessionWorkspace.getLoadedImages().size()<=0){
		    							  return;
		    						  }
		    						  ImageSelectionDialog isd = new ImageSelectionDialog(SessionWorkspace.getLoadedImages());
		    						  // A selected image marked as associated is attached; one
		    						  // marked as not associated is removed only if it matches the
		    						  // shape's current image by name, ignoring case.
		    						  if (isd.getSelectedImage()!=null && isd.isAssociated()){
		    							  GenericImage gi = isd.getSelectedImage();
		    							  System.out.println("Image name = "+gi.getName());
		    							  ds.getActivePrimitiveShape().setImage(gi);
		    						  }
		    						  else if (isd.getSelectedImage()!=null && !isd.isAssociated()){
		    							  GenericImage gi = isd.getSelectedImage();
		    							  if (ds.getActivePrimitiveShape().getImage()!=null
		    									  && ds.getActivePrimitiveShape().getImage().getName().equalsIgnoreCase(gi.getName())){
		    								  ds.getActivePrimitiveShape().setImage(null);
		    							  }
		    						  }
		    						  refreshGraphics(false);
		    					  }
		    				  });
		    				  pm.add(attachImageItem);
		    			  }

		    			  // The general shape items (style, duplicate, move, delete, attribute,
		    			  // tag, split) are appended after the items above.
		    			  buildShapeLayerMenu(ds.getActivePrimitiveShape(), pm, e);
		    			  pm.show(this, e.getX(), e.getY());
	    			  }

	    		  }
	    		  else{
	    			  showDefaultPopup(e);
	    		  }
	    	  }

	    	  else if (controllingWindow.getActiveLayer()!=null && controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection){
	    		  // On an annotation layer, a right click on an annotation gives its own menu;
	    		  // elsewhere the default popup is shown.
	    		  Annotation annotation=findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
	    		  if (annotation!=null){
	    			  showAnnotationPopupMenu(annotation, (AnnotationCollection) controllingWindow.getActiveLayer().getLayer(), e);
	    		  }
	    		  else{
	    			  showDefaultPopup(e);
	    		  }
	    	  }
	    	  else{
	    		  // Generic popup
	    		  showDefaultPopup(e);
	    	  }
	    	  // Every right click ends with a repaint, because the node look-up above may have
	    	  // changed the highlighting.
	    	  refreshGraphics(false);
	    	}
	    	// ... otherwise ...
	    	else {
	    		// Single left click: draws in the pen modes, places annotations in the label,
	    		// callout, arrow, picture and shape modes, and otherwise selects the line, shape
	    		// or annotation under the pointer.
	    		ProfileWindowLayer al = controllingWindow.getActiveLayer();

	            	if (controllingWindow.getDrawingModes().polygonTool() || controllingWindow.getDrawingModes().newLine()){
	            		// Only geology, CSM phase and shape window layers accept drawing; any
	            		// other active layer, or none, gives a warning.
	            		if (controllingWindow.getActiveLayer()==null
	            				|| (controllingWindow.getActiveLayer().getType().intValue()!=ProfileWindowLayer.GEOLOGY
	            						&& controllingWindow.getActiveLayer().getType().intValue()!=ProfileWindowLayer.CSM_PHASE
	            								&& controllingWindow.getActiveLayer().getType().intValue()!=ProfileWindowLayer.SHAPE_LAYER)){
				        	JOptionPane.showMessageDialog(this,
				    				"Please ensure a drawable layer is activated before trying to draw",
				    				"Select Drawing Layer", JOptionPane.WARNING_MESSAGE);

				        }

	            		// Newline mode
	            		if (controllingWindow.getDrawingModes().newLine()){
	            			System.out.println("new line mode.....");
	            			// The first click creates the line, and if lines with the new-line
	            			// code are hidden they are made visible so that the new line shows
	            			// while it is drawn.
	            			if (ds.getActiveLine()==null){
	            			System.out.println("active line null");
		            			ds.addLine(e.getX(), e.getY());

								boolean isNewLineCodeVisible = controllingWindow.isUnitVisible(SessionWorkspace.getNewLineName());

								if (!isNewLineCodeVisible){
									controllingWindow.updateVisibilityOfLines(SessionWorkspace.getNewLineName(), true);
								}
	            			}
		        			Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        			controllingWindow.getScaling(),controllingWindow.getScope());
		        			ds.appendNodeToActiveLine(wzPos);
			        		// Profile lines skip the polygon rebuild; other lines rebuild polygons
			        		// after each new node.
			        		boolean refreshPolygons=!(ds.getActiveLine() instanceof ProfileLine);
			        		refreshGraphics(refreshPolygons);
	            		}
	            		// Polygon mode
	            		else if (controllingWindow.getDrawingModes().polygonTool()){
	            			if (ds.getActiveLine()==null){
		            			ds.addLine(e.getX(), e.getY());
	            			}
		        			Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        			controllingWindow.getScaling(),controllingWindow.getScope());
		        			ds.appendNodeToActiveLine(wzPos);

			        		refreshGraphics(false);
	            		}
	            	}

	            	// Prompting applies only when the active annotation layer has PROMPT_CSM_TAG
	            	// set to "true" and the site has phases; the layer is expected to carry that
	            	// attribute, because its value is compared directly.
	            	boolean promptForCSM=false;

	            	// Prompt for CSM management when adding text boxes, pictures and shapes etc.
				    if (al!=null && al.getLayer() instanceof AnnotationCollection){
				    	AnnotationCollection ac = (AnnotationCollection)al.getLayer();
						String prompt=ac.getAuxiliaryAttributes().getAttributeValue("PROMPT_CSM_TAG");
					 	if (!(CSMManager.getSite().getPhases().isEmpty()) && prompt.equalsIgnoreCase("true")){
							promptForCSM=true;
					 	}
				    }

		        	// Label mode places the library shape "Text Box.ghsp" at the click and asks
		        	// for text.
		        	if (controllingWindow.isLabelMode() && al!=null
		        			&& al.getLayer() instanceof AnnotationCollection){
		        		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        				controllingWindow.getScaling(),controllingWindow.getScope());
		        		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			placeShape("Text Box.ghsp",true,(AnnotationCollection) al.getLayer(),editedPoint, promptForCSM);
		        		}
		        	}

		        	// Callout mode places the library shape "Callout SW.ghsp" at the click and
		        	// asks for text.
		        	if (controllingWindow.isCalloutMode() && al!=null
		        			&& al.getLayer() instanceof AnnotationCollection){

		        		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        				controllingWindow.getScaling(),controllingWindow.getScope());
		        		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			placeShape("Callout SW.ghsp",true,(AnnotationCollection) al.getLayer(),editedPoint, promptForCSM);
		        		}
		        	}

		        	// Arrow mode places "Right Arrow.ghsp" at the click without asking for text.
		        	if (controllingWindow.isArrowMode() && al!=null
		        			&& al.getLayer() instanceof AnnotationCollection){

		        		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
		        				controllingWindow.getScaling(),controllingWindow.getScope());
		        		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			placeShape("Right Arrow.ghsp",false,(AnnotationCollection) al.getLayer(),editedPoint, promptForCSM);
		        		}
		        	}

                    // The user has placed the picture on the map - should create a picture object,
		        	// add it to the active annotation layer, and draw it.
	            	if (controllingWindow.isPictureMode() && al!=null
	            			&& al.getLayer() instanceof AnnotationCollection){

	            		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
	            				controllingWindow.getScaling(),controllingWindow.getScope());
	            		// The point where the anchor of the object was clicked
	            		PointXY editedPoint=new Coord(wzPos.getX(),wzPos.getY());

		        		if (editedPoint!=null){
		        			// Picture placement needs at least one vector graphic in the
		        			// annotation library; the dialog's choice is anchored at the click and
		        			// added to the layer.
		        			if (AnnotationsLibrary.getVectorGraphics().size()>0){
		        				AnnotationCollection ac = (AnnotationCollection) al.getLayer();
		        				SelectPictureDialog spd = new SelectPictureDialog();
		        				Picture p = spd.getSelectedPicture();
		        				if (p!=null){
		        					p.setName(p.getVg().getName());
		        					p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());

		        					// Set the scaling according to the value of the layer RESIZE_ON_ZOOM
									if (ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")){
										// At 100% this needs to be 1!!!
										double xRatio=(1.0/getScale());
										double yRatio=(1.0/getScale());
										// On layers that resize on zoom, the ratio is the inverse
										// of the current scale; at scale 4, for example, both
										// ratios are 0.25.
										p.setScaleRatios(xRatio, yRatio);
									}

		        					// When prompting is on, the picture is offered for tagging as
		        					// a CSM Source, with changeType true.
		        					if (promptForCSM){
		        						linkAnnotationToModelComponent(p, "Source",true);
		        					}
		        					ac.add(p);
		        				}
		        				refreshGraphics(false);
		        			}
		        		}
			        }

			    	if (!controllingWindow.isShapeMode() && al!=null
			    			&& al.getLayer() instanceof AnnotationCollection){

	            		// Clicking the settings handle of the Shape that is already active opens
	            		// its settings dialog and ends the click handling there.
	            		Annotation annotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)al.getLayer());
	            		if (annotation!=null) {
	            			if (annotation instanceof Shape) {
	            				if (annotation.equals(((AnnotationCollection)al.getLayer()).getActive())) {
	            					if (((Shape)annotation).isSettingsHit()) {
	            						ShapeSettingsDialog.newInstance((Shape)annotation, this);
	            						return;
	            					}
	            				}
	            			}
	            		}
	            	}

	            	if (!controllingWindow.isShapeMode()
	            			&& !controllingWindow.isLabelMode()
	            			&& al!=null
	            			&& al.getLayer() instanceof AnnotationCollection) {
	            		// The click selects the annotation under the pointer as activeAnnotation;
	            		// the layer's own active annotation is cleared and set again only when
	            		// that annotation is a Shape, which also receives the format-paint style.
	            		activeAnnotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)al.getLayer());
	            		((AnnotationCollection)al.getLayer()).setActive(null);
	            		if (activeAnnotation instanceof Shape){
	            			Shape as = (Shape)activeAnnotation;
	            			activeShape = (Shape)activeAnnotation;
	            			((AnnotationCollection)al.getLayer()).setActive(activeAnnotation);
	            			SessionWorkspace.doFormatPaint(as);
	            		}
	            	}

	            	if (controllingWindow.isShapeMode() && al!=null
	            			&& al.getLayer() instanceof AnnotationCollection){
	            		// Shape mode asks for a library shape, anchors it at the click and copies
	            		// the layer's LAYER_SCALE attribute onto it before adding it.
	            		Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
	            				controllingWindow.getScaling(),controllingWindow.getScope());

	            		PointXY editedPoint=new Coord(bngPos.getX(),bngPos.getY());

		        		if (editedPoint!=null){
		        			if (AnnotationsLibrary.getShapes().size()>0){

		        				AnnotationCollection ac = (AnnotationCollection) al.getLayer();
		        				SelectShapeAnnotationDialog spd = new SelectShapeAnnotationDialog();
		        				Shape p = spd.getSelectedShape();
		        				if (p!=null){
		        					p.setName(p.getPath().getName());
		        					p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());
		        					// The copied LAYER_SCALE attribute carries the layer's scale
		        					// setting onto the new shape.
		        					String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
		        					p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
		        					ac.add(p);

		        					// A successful CSM link removes the shape's TEXT attribute;
		        					// otherwise text boxes and callouts ask for text below.
		        					boolean successfulLink=false;
		        					if (promptForCSM){
		        						successfulLink=linkAnnotationToModelComponent(p, "Source",true);
		        						if (successfulLink){
		        							p.getAuxiliaryAttributes().removeAuxiliaryAttribute("TEXT");
		        						}
		        					}

		        					// Text is asked for when no CSM prompt was made or the link
		        					// failed, and only for shapes whose NAME contains "Text Box"
		        					// or "Callout".
		        					if ((!promptForCSM || !successfulLink)
		        							&& (p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")
		        				        	|| p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Callout"))){
				        				String text=JOptionPane.showInputDialog("Add Text");
									 	if (text!=null){
									 		p.getAuxiliaryAttributes().setAttributeValue("TEXT", text);
									 	}
				        			}

		        					// Text boxes lose their fill and line colour attributes after
		        					// placement.
		        					if (p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")){
		        						p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
		        						p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
		        					}

		        				}
		        				refreshGraphics(false);
		        			}
	            		}
	            	}

	            	// When not drawing, select a line or shape under the cursor
		        	if (!controllingWindow.getDrawingModes().penTool() && !controllingWindow.getDrawingModes().newLine()
		        			&& !controllingWindow.getDrawingModes().polygonTool() && controllingWindow.getActiveLayer()!=null
		        			&& !clickedOnSyleSettings(e)){
		        		// try to find a line which the user has clicked on
		        		ds.setActiveLine(ds.findWhichLine(e.getX(), e.getY()));
		        		// Even if no line activated, create the settings button anyway
		        		ds.createSettingsButton(new Point2D.Double(e.getX(),e.getY()));
		        		// If no line was activated, activate shape
		        		if (ds.getActiveLine() == null){
		        			// This selection block runs only outside the pen, new-line and polygon
		        			// modes, and only when clickedOnSyleSettings, tested last after the
		        			// active-layer null check it depends on, did not open the styling
		        			// dialog. When no line was hit, the settings button is cleared and a
		        			// primitive shape is looked for instead.
		        			ds.clearSettingsButton();
		        			findActivePrimitiveShape(e.getX(), e.getY());
		        		}
		        		// A selected shape line's style is passed to the session's format painter.
		        		if (ds.getActiveLine()!=null && ds.getActiveLine() instanceof ShapeLine){
		        			Stylable styable= (Stylable) ds.getActiveLine();
		        			SessionWorkspace.doFormatPaint(styable);
		        		}
		        		refreshGraphics(false);
		        	}

		        	// See if one of the labels has been clicked on
		        	if (al!=null && al.hasLayerData()
		        			&& al.getLayer() instanceof AnnotationCollection){
		        		// Runs the same label, callout, picture and arrow hit tests as
		        		// mousePressed, so the grabbed annotation reflects the click as well.
		        		activeLabel=findActiveLabel(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        		if (activeLabel!=null){
		        			startLabelDragPos = new Point2D.Double(e.getX(),e.getY());
		        		}
		        		// If not, maybe we've clicked a callout?
		        		dragCalloutByLabel=false;
		        		// The callout anchor is tested before the label, and dragCalloutByLabel is
		        		// set only when the label matched.
		        		Callout c=findActiveCalloutByAnchor(e.getX(), e.getY(),(AnnotationCollection) al.getLayer());
		        		if (c==null){
		        			c=findActiveCalloutByLabel(e.getX(), e.getY(),(AnnotationCollection) al.getLayer());
		        			if (c!=null){
		        				dragCalloutByLabel=true;
		        			}
		        		}
		        		activeCallout=c;
		        		System.out.println("Active callout? "+ (activeCallout!=null));
		        		if (activeCallout!=null){
		        			startCalloutDragPos = new Point2D.Double(e.getX(), e.getY());
		        		}
		        		// See if one of the pictures has been clicked on
		        		pictureMoving=false;
		        		pictureResizing=false;
		        		// The picture body is tested first; only if it misses is the resize handle
		        		// tested, so pictureMoving and pictureResizing are never both true.
		        		activePicture=findActivePicture(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        		if (activePicture!=null){
		        			pictureMoving=true;
		        		}
		        		if (activePicture==null){
		        			activePicture=findResizePicture(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        			if (activePicture!=null){
		        				pictureResizing=true;
		        			}
		        		}
		        		// See if one of the arrows has been clicked on
		        		activeArrow=findActiveArrow(e.getX(), e.getY(), (AnnotationCollection) al.getLayer());
		        	}

            }

	    	// The confirmation panel is hidden and added to this panel on every single click while
	    	// it exists.
	    	if (snappedConfirmPanel!=null){
	  	    	snappedConfirmPanel.setVisible(false);
	  	    	add(snappedConfirmPanel);
	  		    refreshGraphics(false);
	    	}

	    }
	}
	
	/*
	 * Indicates whether the user has clicked inside the correlation line setting button
	 */
	private boolean clickedOnSyleSettings(MouseEvent e){

		/*
		 * Check if the active layer is a shape, phase or terrain layer
		 */
		if(controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer || 
				controllingWindow.getActiveLayer().getLayer() instanceof Phase ||
				controllingWindow.getActiveLayer().getLayer() instanceof TerrainProfileLayer){
			
			/*
			 * If it is, then do the check
			 */
			if (ds.getActiveLine() == null ) {
				// With no active line there is no settings button to hit.
				return false ;
			}
			else {
				// The settings button belongs to the active line, and the styling dialog is a
				// professional feature.
				if (ds.detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY()))) {
					
					/*
					 * Professional feature. Check edition of the software
					 */
					if(!SessionWorkspace.isProfessionalEdition()){
						
						/*
						 * Report if we are not a professional product
						 */
						SessionWorkspace.promptProfessionalOnly(null);
						// Returns false so the click goes on to the normal selection handling.
						return false;
					}
					else{
						
						/*
						 * All is OK, pop up the styling dialog
						 */
						new StylingDialog(this, (Stylable)ds.getActiveLine());
						// Once the StylingDialog constructor returns, polygons are rebuilt and an
						// undo entry is stacked; returning true stops the caller from changing the
						// selection.
						ds.updatePolygons();
						stackUndoable("Style line");
						return true ;
					}
				}
				
			}
			
		}
		return false ;
	}
	
	/**
	 * Determines if the active profile layer of this window has an associated marker layer.
	 * If it doesn't nothing happens. If it has one and only one a profile window layer will
	 * be used and the window will not prompt the user to select a marker layer. If it has
	 * more than one then the user will be prompted to choose. The resulting association is
	 * stored in the configuration object of the window and can be selected if the active
	 * layer is changed.
	 */
	public void requestAssociatedMarkerLayer() {
		
		// Only show association requests for the profile layer type.
		if (controllingWindow.getActiveLayer() != null 
				&& (controllingWindow.getActiveLayer().getType().intValue() ==  ProfileWindowLayer.GEOLOGY)) {
						
			// Marker layers are asked for only when a geology layer is active; mousePressed calls
			// this method whenever no association has been stored yet.
			ProfileWindowLayer[] markerAttributes = controllingWindow.getMarkerLayers();
			
			// No point popping up a dialog if we only have one to choose from
			if (markerAttributes != null && markerAttributes.length > 1) {
				// The combo box lists all marker layers; on OK the chosen layer and the remember
				// flag are passed to the window, and cancelling leaves the association unset so
				// the next press asks again.
				JPanel markerPanel = new JPanel();
				markerPanel.setLayout(new FlowLayout());
				JComboBox<ProfileWindowLayer> pwlCombo = new JComboBox<ProfileWindowLayer>(markerAttributes);
				JCheckBox rememberCB = new JCheckBox("Remember this Selection");
				markerPanel.add(pwlCombo);
				markerPanel.add(rememberCB);
				int result = JOptionPane.showConfirmDialog(controllingWindow, markerPanel, "Choose Marker Layer", javax.swing.JOptionPane.OK_CANCEL_OPTION);
				// Only OK stores a choice; cancelling or closing stores nothing.
				if (result == JOptionPane.OK_OPTION) {
					controllingWindow.setAssocMarkerWindowProfileLayer((ProfileWindowLayer)pwlCombo.getSelectedItem(), rememberCB.isSelected());
				}
			}
			// If there is only one selectable marker layer, set that as the association
			else if(markerAttributes != null){
				// Otherwise the first marker layer is stored, with remember set to true, without
				// asking.
				controllingWindow.setAssocMarkerWindowProfileLayer(markerAttributes[0], true);
			}
		}
	}

	/**
	 * Returns the relevant popup menu items for the context of a right click on a borehole position indicator. 
	 */
	private List<JMenuItem> getRClickBoreholePositionPopupOptions(final Borehole bh) {
		if (bh == null) {
			return null;
		}
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		// Builds a label from the name, if it is not blank, and " [uid] " when the uid is not -1;
		// a borehole "BH1" with uid 42 gives "BH1 [42] ".
		String bhLabel = "";
		if (bh.getName() != null && bh.getName().trim().length() > 0) {
			bhLabel += bh.getName();
		}
		// A uid of -1 leaves the bracketed id out of the menu text.
		long id = bh.getGeoObjectIdentifier().getUid();
		if (id != -1) {
			bhLabel += " [" + id + "] ";
		}
		JMenuItem showItem = new JMenuItem("View Borehole " + bhLabel + " In Log Window");
		showItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A template is chosen for the borehole; only if one is returned is a log window
				// opened, registered as the template's observer, and the tree pane registered on
				// the borehole's first interval log.
				Template selectedTemplate = SessionWorkspace.allocateTemplate(bh);
				if (selectedTemplate != null) {
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, selectedTemplate);
					selectedTemplate.registerTemplateObserver(lw);
					// The tree pane is registered on the first interval-based log only, so the
					// borehole is expected to have at least one.
					bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
				}
			}
		});
		items.add(showItem);
		
		// Opens the borehole editing dialog for this borehole.
		JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
		editCollarItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new BoreholeDialog(bh);
			}			
		});
		items.add(editCollarItem);
		
		JMenuItem scanItem = new JMenuItem("View Scan");
		scanItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The scan address is the session's scans URL with the borehole's uid appended,
				// opened in the system browser.
				String url = SessionWorkspace.getScansUrl() + bh.getGeoObjectIdentifier().getUid();
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		items.add(scanItem);
		
		return items;
	}
	
	
	/**
	 * Returns the relevant popup menu items for the context of a right click on a crossing section indicator. 
	 * Default behaviour is to view the section.
	 */
	private List<JMenuItem> getRClickCrossingSectionPopupOptions(final CrossSection cs){
		if (cs == null) {
			return null;
		}
		// The parameter cs hides the panel's own section field, so this item opens the crossing
		// section that was clicked.
		JMenuItem showItem = new JMenuItem("View Section " + cs.getName());
		showItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.showCrossSectionWindow(cs);
			}
		});

		List<JMenuItem> items = new ArrayList<JMenuItem>();
		
		items.add(showItem);

		return items;
	}
	
	/**
	 * Shows a default popup menu which gives the option to create a line at a fixed elevation or depth,
	 * or a new shape or annotation layer.
	 */
	private void showDefaultPopup(MouseEvent e){
		// The default popup offers a correlation line at a fixed elevation or depth, a new shape
		// layer, and a new annotation layer.
		JPopupMenu pm = new JPopupMenu();
		JMenuItem createLineItem = new JMenuItem("Create Line [" + SessionWorkspace.getNewLineName() + "]");
		createLineItem.setToolTipText("Create a new line at a fixed elevation or depth");
		
		createLineItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Button indexes are 0 for Fixed Elevation, 1 for Fixed Depth and 2 for Cancel.
				String[] buttons = new String[] {"Fixed Elevation", "Fixed Depth", "Cancel"};
				int action = JOptionPane.showOptionDialog(controllingWindow, "Line can be created at a fixed elevation or depth.", 
						"Create Line [" + SessionWorkspace.getNewLineName() + "]", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
								buttons, buttons[0]);
				// Cancel and closing the dialog both leave without creating a line.
				if (action == 2 || action == JOptionPane.CLOSED_OPTION) {
					return; // Cancel
				}
				String valueLabel = "Specify Elevation";
				if (action == 1) {
					valueLabel = "Specify Depth";
				}
				// Blank input or a cancelled input dialog creates nothing.
				String input = JOptionPane.showInputDialog(controllingWindow, "Metres", valueLabel, JOptionPane.QUESTION_MESSAGE);
				if (input != null && input.trim().length() != 0) {
					try {
						double inputValue = Double.parseDouble(input.trim());
						CorrelationLine newLine = new CorrelationLine();
						newLine.setRockCode(SessionWorkspace.getNewLineName());
						WZVertex v1;
						
					
						// Depth mode copies every vertex of the first profile line lowered by the
						// value: a profile (0,50),(100,60) at depth 5 gives (0,45),(100,55).
						// Elevation mode uses three vertices at W 0, half the length and the full
						// length: length 200 at elevation 10 gives (0,10),(100,10),(200,10).
						if (action !=0 ) {
							ProfileLine profile = cs.getProfile().getProfileLines().get(0);
							for (WZVertex pvrtx : profile.getVertices()){
								v1 = new WZVertex(pvrtx.getW(),pvrtx.getZ() - inputValue);
								newLine.addVertex(v1);								
							}		
							
						}else{
							v1 = new WZVertex(0.0,  inputValue);
							WZVertex v2 = new WZVertex(cs.getLength() / 2.0,  inputValue);
							WZVertex v3 = new WZVertex(cs.getLength(),  inputValue);
							newLine.addVertex(v1);
							newLine.addVertex(v2);
							newLine.addVertex(v3);						
						}
					
						// Both end vertices are snapped to the section extent.
						VertexSnapper.snapToSectionExtent(newLine.getFirstVertex());
						VertexSnapper.snapToSectionExtent(newLine.getLastVertex());
						
						// The undo entry is stacked before the line is added to the section.
						stackUndoable("Create Correlation Line");
						ObjectModifier.firstLineMod(newLine, cs);
						cs.addCorrelationLine(newLine);
						controllingWindow.updateVisibilityOfLines(newLine.getRockCode(), true);
						refreshGraphics(true);
					}  catch (NumberFormatException nfe) {
						// Non-numeric input prints a message to standard error and creates no
						// line.
						System.err.println("Value must be a number");
					}
				}
			}
		});
		pm.add(createLineItem);
		JMenuItem createShapeLayerItem = new JMenuItem("New Shape Layer");
		createShapeLayerItem.setToolTipText("Create a new layer for shapes");
		createShapeLayerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
				if (input != null && input.trim().length() != 0) {
					// The new shape layer is wrapped in a visible SHAPE_LAYER window layer,
					// inserted into the configuration and made active.
					ProfileShapeLayer psl = cs.addShapeLayer(input);
					ProfileWindowLayer pwl = new ProfileWindowLayer();
					pwl.setType(ProfileWindowLayer.SHAPE_LAYER);
					pwl.setLayer(psl);
					pwl.setName(input);
					pwl.setVisible(true);
					controllingWindow.getWindowConfiguration().insertLayer(pwl);
					controllingWindow.setActiveLayer(pwl);
					controllingWindow.refresh();
				}				
			}
		});
		pm.add(createShapeLayerItem);
		JMenuItem createAnnotationLayerItem = new JMenuItem("New Annotation Layer", proIcon);
		createAnnotationLayerItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		createAnnotationLayerItem.setToolTipText("Create a new layer for annotations");
		createAnnotationLayerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Professional feature
				if(!SessionWorkspace.isProfessionalEdition()){
					// Annotation layers are a professional feature; other editions get the prompt
					// and nothing is created.
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}else{
					String input = JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
					if (input != null && input.trim().length() != 0) {
						AnnotationCollection ac = SessionWorkspace.addAnnotationLayer(cs, input);
						ProfileWindowLayer pwl = new ProfileWindowLayer();
						// The annotation layer's window layer is given the SHAPE_LAYER type as
						// well.
						pwl.setType(ProfileWindowLayer.SHAPE_LAYER);
						pwl.setLayer(ac);
						pwl.setName(input);
						pwl.setVisible(true);
						controllingWindow.getWindowConfiguration().insertLayer(pwl);
						controllingWindow.setActiveLayer(pwl);
						controllingWindow.refresh();
					}
				}
			}
		});
		pm.add(createAnnotationLayerItem);
		pm.show(this, e.getX(), e.getY());
	}
	
	private JMenu buildSiteAssessmentMenu(final FlexibleAttribution shape){
		
		// Each of the four items does the same work for a different CSM component type: when the
		// active layer is a phase with a CSM model, it fetches a component of that type from the
		// factory and links the shape to it.
		JMenu siteMenu = new JMenu("Site Investigation");
		siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

		JMenuItem item1 = new JMenuItem("Source");
		item1.setToolTipText("Set as a SOURCE object in the CSM");
		
		item1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// Source, Pathway, Receptor and Contaminant differ only in the class whose simple
				// name is passed to the factory and in the undo description.
				Source s = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						// Source.class.getSimpleName() gives "Source", the same type string used
						// elsewhere in this class.
						s = (Source)ModelComponentFactory.getModelComponent(Source.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, s);
					}
					// The undo entry is stacked whenever the active layer is a phase, even when no
					// CSM model exists and nothing was linked.
					stackUndoable("Tag Shape as CSM Source");
				}				
			}
		});
		siteMenu.add(item1);
		
		
		JMenuItem item2 = new JMenuItem("Pathway");
		item2.setToolTipText("Set as a PATHWAY object in the CSM");
		
		item2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				Pathway pw = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						pw = (Pathway)ModelComponentFactory.getModelComponent(Pathway.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, pw);
					}
					stackUndoable("Tag Shape as CSM Pathway");
				}	
				
			}
		});
		siteMenu.add(item2);
		
		JMenuItem item31 = new JMenuItem("Receptor");
		item31.setToolTipText("Set as a RECEPTOR object in the CSM");
		
		item31.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				Receptor r = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase)
				{
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						r = (Receptor)ModelComponentFactory.getModelComponent(Receptor.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, r);
					}
					stackUndoable("Tag Shape as CSM Receptor");
				}
				
			}
		});
		siteMenu.add(item31);

		JMenuItem item41 = new JMenuItem("Contaminant");
		item41.setToolTipText("Set as a CONTAMINANT object in the CSM");
		
		item41.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				Contaminant c = null;
				Phase ph = null;
				
				// Check if CSM and phase active
				if(controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					ph = (Phase)controllingWindow.getActiveLayer().getLayer();
					if(ModelComponentFactory.csmModelExists(controllingWindow, ph))
					{
						c = (Contaminant)ModelComponentFactory.getModelComponent(Contaminant.class.getSimpleName(), 
								controllingWindow, ph, false);
						CSMManager.linkShapeToModelComponent(shape, c);
					}
					stackUndoable("Tag Shape as CSM Contaminant");
				}
				
			}
		});
		siteMenu.add(item41);
		
		return siteMenu;
		
	}

	/**
	 * Builds a context menu for shapes or shape lines
	 */
	private void buildShapeLayerMenu(final FlexibleAttribution shape, JPopupMenu pm, final MouseEvent e){
		// Items are appended to the caller's popup, so right clicks on both shape lines and
		// primitive shapes share this list.
		JMenuItem styleShapeItem = new JMenuItem("Style Shape", cocoChanel);
		styleShapeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		styleShapeItem.setToolTipText("Style line with colour, weight and dash pattern");
		styleShapeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly(null);
				}
				else{
					// Styling acts on the active line rather than the shape parameter, and it
					// requires the professional edition.
					new StylingDialog(controllingWindow.getGraphicsPanel(), (Stylable)ds.getActiveLine());
					ds.updatePolygons();
					stackUndoable("Style line");
				}
			}
		});
		pm.add(styleShapeItem);

		JMenuItem copyShapeItem = new JMenuItem("Duplicate Shape");
		copyShapeItem.addActionListener(new ActionListener(){
			// Duplicating calls copyPrimitiveShape or copyShape(true); both ask for a target layer
			// and nudge the copy when it lands in the same layer.
			public void actionPerformed(ActionEvent e){
				if(shape instanceof PrimitiveShape){
					copyPrimitiveShape();
				}
				else{
					copyShape(true);
				}
			}
		});
		pm.add(copyShapeItem);
		JMenuItem moveShapeItem = new JMenuItem("Move Shape to Layer");
		moveShapeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Moving copies first with makeNewShape false, which refuses the same layer, and
				// removes the original only if the copy succeeded.
				boolean success = false;
				if(shape instanceof PrimitiveShape){
					success = copyPrimitiveShape();
				}
				else{
					success = copyShape(false);
				}
				// The original is removed from the section only after a successful copy.
				if(success){
					if(shape instanceof PrimitiveShape){
						cs.removePrimitiveShape((PrimitiveShape)shape);
					}
					else{
						cs.removeShapeLine((ShapeLine)shape);
					}
				}
			}
		});
		pm.add(moveShapeItem);

		JMenuItem deleteItem = new JMenuItem("Delete Shape");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Removal needs a Yes; polygons are rebuilt and the panel refreshed whichever
				// answer is given.
				int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this shape",
						"Delete shape", JOptionPane.YES_NO_OPTION);

				if (answer == JOptionPane.YES_OPTION) {
					if(shape instanceof PrimitiveShape){
						cs.removePrimitiveShape(ds.getActivePrimitiveShape());
					}
					else{
						cs.removeShapeLine((ShapeLine)ds.getActiveLine());
					}
				}
				// This runs after both answers, so a refusal still triggers a polygon rebuild.
				ds.updatePolygons();
				refreshGraphics(true);
			}
		});
		pm.add(deleteItem);

		JMenuItem attributeShapeItem = new JMenuItem("Attribute Shape");
		attributeShapeItem.setToolTipText("Set the value of an attribute on this shape");
		attributeShapeItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Opens a dialog that sets an attribute value on this shape.
				new AttributeDialog(shape);	
			}
		});
		pm.add(attributeShapeItem);

		// Tag Shape As...
		JMenuItem tagItem = new JMenuItem("Tag Shape As...");
		tagItem.setToolTipText("Tag this object as a special object, e.g. \"Water Level\"");
		tagItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen specialist code is attached to the shape and an undo entry stacked.
				String code = SessionWorkspace.chooseSpecialistCode();
				SpecialistCodeBroker.attachCode(shape, code);
				stackUndoable("Tag Shape");
			}
		});
		pm.add(tagItem);

		// Un-tag Shape
		JMenuItem untagItem = new JMenuItem("Un-Tag Shape");
		untagItem.setToolTipText("Clears any specialist tags from this object");
		untagItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes all specialist tags from the shape.
				SpecialistCodeBroker.clearTags(shape);
				stackUndoable("Un-Tag Shape");
			}
		});
		pm.add(untagItem);
		
		JMenuItem split = new JMenuItem("Split");
		split.setToolTipText("Split the line at this point");
		split.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// The right-click event e, captured from this method's parameter, gives the split
				// position, so the split happens where the menu was opened.
				split(ds.getActiveLine(), e);
				stackUndoable("Split line");
			}
		});
		pm.add(split);
		
	}
	


	private void showRClickLinePopup(final MouseEvent e, boolean includeCrossingSectionItem)
	{
		// Popup for an active line: an optional crossing-section item, then items depending on the
		// line type, then split and delete for non-shape lines, then items for a snapped active
		// node.
		JPopupMenu pm=new JPopupMenu();
		
		if(includeCrossingSectionItem)
		{
			// Shown first when includeCrossingSectionItem is set. It opens the window for the crossing section.
			final CrossSection crossingSection = ds.findCrossingSection(e.getX(), e.getY());
			// The crossing section is looked up again at the event position to build the item
			// label and action.
			JMenuItem showItem=new JMenuItem(new StringBuilder("View Section ").append(crossingSection.getName()).toString());
			
			showItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {					
					SessionWorkspace.showCrossSectionWindow(crossingSection);					
				}
				
			});
			
			pm.add(showItem);
		}
		
		
			 // The items below depend on the active line's type: correlation line, fault stick or
			 // shape line.
			 if(ds.getActiveLine() instanceof CorrelationLine)
			{	
					final CorrelationLine cl=(CorrelationLine)ds.getActiveLine();
					
					//mark as subdivision option?
					
				
					if(cl.getFirstVertex().isSnapped() && cl.getLastVertex().isSnapped() || cl.isPolygon())
					{					
						// A line snapped at both ends, or a polygon, can only be un-marked, and
						// only when it is already a subdivision; any other line is offered "Mark
						// As Sub-Division".
						if(cl.isSubdivision())
						{
						    //present Un-Mark As Subdivision JMenuItem
							JMenuItem markAsSubdivisionItem=new JMenuItem("Un-Mark As Sub-Division");
							markAsSubdivisionItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("subdiv.gif")));
							markAsSubdivisionItem.setToolTipText("Un-Mark the line as a sub-division of the surrounding stratum");
							markAsSubdivisionItem.addActionListener(new ActionListener(){

								@Override
								public void actionPerformed(ActionEvent e) {
									VertexSnapper.unMarkAsSubdivision(cl);
									stackUndoable("Un-Mark Subdivision");
									ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
									SessionWorkspace.refreshTreePane();
									refreshGraphics(true);
								}
								
							});
							
							pm.add(markAsSubdivisionItem);
						}
						
					}
					else
					{
					    //present Mark As Subdivision JMenuItem
						JMenuItem markAsSubdivisionItem=new JMenuItem("Mark As Sub-Division");
						markAsSubdivisionItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("subdiv.gif")));
						markAsSubdivisionItem.setToolTipText("Mark the line as a sub-division of the surrounding stratum");
						markAsSubdivisionItem.addActionListener(new ActionListener(){

							@Override
							public void actionPerformed(ActionEvent e) {
								// After marking, the correlation line underneath is split by
								// CrossSectionGeomUtils.
								VertexSnapper.markAsSubdivision(cl);
								stackUndoable("Mark As Subdivision");
								ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
								// The tree pane is refreshed in case the split created new lines.
								CrossSectionGeomUtils.splitUnderlyingCorrelationLine(cl, cs);
								SessionWorkspace.refreshTreePane();  //just in case split lines created
								refreshGraphics(true);			
							}
							
						});
						
						pm.add(markAsSubdivisionItem);
					}
					
					JMenuItem simplifyItem=new JMenuItem("Simplify Line");
					simplifyItem.setToolTipText("Simplify Line");
					simplifyItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {
							// Cancel or non-numeric input makes the parse throw, and the exception
							// is caught and ignored, so the line is left unchanged.
							String tolVal=JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter tolerance value (m)", "Tolerance",JOptionPane.QUESTION_MESSAGE);
							try {
								double tol=Double.parseDouble(tolVal);
								PointLineUtils.simplifyLine(cl,tol);
								ds.updatePolygons();
								stackUndoable("Simplify Correlation Line");
								ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
							}
							catch(Exception ee)
							{
								//ignore
							}
						}
						
					});
					
					pm.add(simplifyItem);
					
					JMenuItem renameItem=new JMenuItem("Change Geology Code");
					pm.add(renameItem);
					
					renameItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {
							
							// The new code is chosen from every code in the rock code library,
							// with the current code selected first.
							ArrayList<String> allCodeOptions=RockCodeLibrary.getAllCodesAsList();
							if(allCodeOptions.size()>0)
							{
								String [] options=new String[allCodeOptions.size()];
								for(int i=0;i<options.length;i++)
								{
									options[i]=allCodeOptions.get(i);
								}
								
								// Choosing a code strips the line's crossing-section snaps, on
								// both sides, before the rock code changes.
								String name=(String)JOptionPane.showInputDialog(
										controllingWindow, 
										"Please provide a new name for the line: ", 
										"Re-Name Correlation Line", 
										JOptionPane.QUESTION_MESSAGE,
										null,
					                    options,
					                    cl.getRockCode());
							
								if(name!=null)
								{
									//remove any snaps
									for(WZVertex wz:cl.getVertices())
									{
										// Only vertices snapped to a crossing section are
										// unsnapped; extent and other snaps stay.
										if(wz.isSnappedToCrossingSection())
										{
											// The partner vertex on the crossing section is found
											// and unsnapped as well, so neither section keeps a
											// one-sided snap.
											CrossSectionLineAndVertex csLineAndVertex=ds.detectCrossingSectionSnapVertex(wz, cl);
											
											if(csLineAndVertex!=null)
												VertexSnapper.removeSnap(csLineAndVertex.getVertex());
											
											VertexSnapper.removeSnap(wz);
											
										}
									}
									
									// After renaming, the section's snap objects take the new code
									// and lines with that code are made visible.
									cl.setRockCode(name);
									cs.updateSnapObjectRockCodes(cl);
									controllingWindow.updateVisibilityOfLines(cl.getRockCode(), true);
									ds.updatePolygons();
									stackUndoable("Re-Name Correlation Line");
									ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
									SessionWorkspace.refreshTreePane();
								}
							}
						}
						
					});
					
					
					JMenuItem copyItem=new JMenuItem("Copy Line");
					copyItem.setToolTipText("Make a copy of this line above or below");
					copyItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent ae) 
						{
							// The offset is entered in metres: positive copies above, negative
							// below; an input of "-5" gives a copy with every Z lowered by 5.
							String input=JOptionPane.showInputDialog(controllingWindow, "Metres above or below (for below use '-')", "Vertical Offset", JOptionPane.QUESTION_MESSAGE);
							if(input==null)
								return;
							try
							{
							    double offset=Double.parseDouble(input.trim());
							    // An offset within 1e-10 of zero is treated as zero and nothing is
							    // created.
							    if(Math.abs(offset)>1e-10)
							    {
							    	CorrelationLine newLine=new CorrelationLine();        	
									newLine.setRockCode(SessionWorkspace.getNewLineName());
									
									for(WZVertex wzv:cl.getVertices())
									{
										WZVertex copy=new WZVertex(wzv.getW(), wzv.getZ()+offset);
										
										// Only section-extent snaps and subdivision markers are
										// carried over to the copy; other snaps are not.
										if(wzv.isSnappedToSectionExtent())
										{
											VertexSnapper.snapToSectionExtent(copy);
										}
										else if(wzv.isSubdivisionMarker())
										{
											VertexSnapper.markAsSubdivision(copy);
										}
										
										newLine.addVertex(copy);
									}
									
									// The copy takes the session's current new-line name, not the
									// original line's rock code.
									cs.addCorrelationLine(newLine);						
									controllingWindow.updateVisibilityOfLines(newLine.getRockCode(), true);
									stackUndoable("Copy Correlation Line");
									ObjectModifier.firstLineMod(newLine, cs);
									refreshGraphics(true);
							    }
							}
							catch(NumberFormatException e)
							{
								System.err.println("Input was not a valid number");
							}
						}
						
					});
					
					
					pm.add(copyItem);

				
			}
			else if(ds.getActiveLine() instanceof FaultStick)
			{
				final FaultStick fs=(FaultStick)ds.getActiveLine();
				
				JMenuItem renameItem=new JMenuItem("Re-Name Fault Stick");
				pm.add(renameItem);
				
				renameItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// A fault stick whose parent fault has a name other than "NULL" cannot be
						// renamed here; the parent fault must be renamed instead.
						if(((FaultStick)ds.getActiveLine()).getParentFault()!=null&&!((FaultStick)ds.getActiveLine()).getParentFault().getName().equals("NULL"))
						{
							JOptionPane.showMessageDialog(null, "Cannot re-name fault stick as it is snapped to a mapped fault that is already named.\nYou must re-name the mapped fault to change the name.", "Cannot Re-name Fault Stick", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						String name=JOptionPane.showInputDialog(
								controllingWindow, 
								"Please provide a new name for the fault stick: ", 
								"Re-Name Fault Stick", 
								JOptionPane.QUESTION_MESSAGE);
						
						
						if(name!=null)
						{
							fs.getGeoObjectIdentifier().setName(name);
							stackUndoable("Re-Name Fault Stick");
							ObjectModifier.firstLineMod(fs,cs);
							
							SessionWorkspace.refreshTreePane();
							
							// After renaming, if the parent fault is named "NULL", the user is
							// offered to give it the stick's new name.
							if(((FaultStick)ds.getActiveLine()).getParentFault() != null && ((FaultStick)ds.getActiveLine()).getParentFault().getName().equals("NULL")
							&& ((FaultStick)ds.getActiveLine()).getGeoObjectIdentifier().getName() != null)
							{
								int answer = JOptionPane.showConfirmDialog(null, "Parent mapped fault has no name.  Do you want to give it the same name as this fault stick?", "Re-name Mapped Fault", JOptionPane.YES_NO_OPTION);
								if(answer == JOptionPane.YES_OPTION)
								{
									if(((FaultStick)ds.getActiveLine()).getParentFault() != null)
									{
										// The parent fault takes the stick's name and is marked
										// modified so the change is saved.
										MappedFault mappedFault=((FaultStick)ds.getActiveLine()).getParentFault();
										mappedFault.setName(((FaultStick)ds.getActiveLine()).getGeoObjectIdentifier().getName());
										mappedFault.getGeoObjectModifications().setModified(true);
									}
									
									SessionWorkspace.refreshTreePane();
								}
							}
						}
					}
					
				});
				
				
				// Simplification and the metadata items are grouped under a Tools submenu for
				// fault sticks.
				JMenu toolsMenu=new JMenu("Tools");
				toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));						
				
				JMenuItem simplifyItem=new JMenuItem("Simplify Line");
				simplifyItem.setToolTipText("Simplify Line");
				simplifyItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						String tolVal=JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter tolerance value (m)", "Tolerance",JOptionPane.QUESTION_MESSAGE);
						try {
							double tol=Double.parseDouble(tolVal);
							PointLineUtils.simplifyLine(fs,tol);
							ds.updatePolygons();
							stackUndoable("Simplify Fault Stick");
							ObjectModifier.firstLineMod(fs, cs);
						}
						catch(Exception ee)
						{
							//ignore
						}
						
				
					}
					
				});
				
				toolsMenu.add(simplifyItem);
				
				// The metadata items are added only in the professional version.
				if(LicenseManager.isProfessionalVersion())
				{
					buildFaultStickMetadataMenu(fs,toolsMenu);
				}
				
				pm.add(toolsMenu);
				
			}
			else if(ds.getActiveLine() instanceof ShapeLine)
			{	
				
				// The site-investigation menu is offered only for shape lines already tagged as
				// CSM objects, and only in the professional version.
				if(LicenseManager.isProfessionalVersion() && CSMManager.isCSMObject((ShapeLine)ds.getActiveLine()))
				{
					pm.add(buildSiteAssessmentMenu((ShapeLine)ds.getActiveLine()));
				}
				
				
				buildShapeLayerMenu((ShapeLine)ds.getActiveLine(), pm,e);
			}
			
			// Non-shape lines get Split and Delete here; shape lines get their split and delete
			// items from buildShapeLayerMenu.
			if(!(ds.getActiveLine() instanceof ShapeLine) )
			{
				//add split line option:
				JMenuItem split=new JMenuItem("Split");
				split.setToolTipText("Split the line at this point");			
				split.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent ae) {
						split(ds.getActiveLine(), e);
					}
					
				});
							
				pm.add(split);
				
				
				//delete line options next
				JMenuItem deleteItem=new JMenuItem("Delete");
				
				pm.add(deleteItem);
				
				deleteItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// The confirmation names the line: a fault stick "F1" gives "Delete line:
						// fault stick 'F1'", and a correlation line with code ABC gives "Delete
						// line ABC".
						String msg="";
					
						if(ds.getActiveLine() instanceof FaultStick)
						{
							msg=": fault stick";
							if(((FaultStick)ds.getActiveLine()).getName()!=null)
							{
								msg=new StringBuilder(msg).append(" '").append(((FaultStick)ds.getActiveLine()).getName()).append("'").toString();
							}
						}
						else if(ds.getActiveLine() instanceof CorrelationLine)
						{
							msg=new StringBuilder(" ").append(((CorrelationLine)ds.getActiveLine()).getRockCode()).toString();
						}
						
						int answer=JOptionPane.showConfirmDialog(controllingWindow, new StringBuilder("Delete line").append(msg).toString(), "Delete line",JOptionPane.YES_NO_OPTION);
						
						if(answer==JOptionPane.YES_OPTION)
						{
							
							// The line is marked modified and the tree refreshed before removal;
							// fault sticks are also removed from the tree under the section and
							// under their parent fault.
							ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
							SessionWorkspace.refreshTreePane();
							
							if(ds.getActiveLine() instanceof FaultStick) {
								FaultStick fs = (FaultStick) ds.getActiveLine();
								SessionWorkspace.removeFromTree(fs, cs);
								if(fs.getParentFault() != null)
								{
									SessionWorkspace.removeFromTree(fs, fs.getParentFault());
								}
							}
							
							// Deletion removes the active line through the DrawableSection, and
							// polygons are rebuilt straight after.
							ds.deleteLine();
							
							ds.updatePolygons();
						}
						
					}
					
				});
			}
			
			
			// An active fault-stick node snapped at a Y-fault junction gets "Select Base Unit",
			// which chooses from the section's unique rock codes.
			if(ds.getActiveNode()!=null && ds.getActiveLine() instanceof FaultStick && ds.getActiveNode().isSnappedToYFault())
			{
				JMenuItem yFaultItem=new JMenuItem("Select Base Unit");
				pm.add(yFaultItem);
				
				yFaultItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						ArrayList<String> units=new ArrayList<String>();
						units.addAll(cs.getUniqueRockCodes());
						
						String [] objectNames=new String[units.size()];
						for(int i=0;i<units.size();i++)
						{
							objectNames[i]=units.get(i).toString();
						}
						
						String selectedUnitString=(String)JOptionPane.showInputDialog(
								controllingWindow, 
								"Select a rock unit: ", 
								"Choose rock unit", 
								JOptionPane.QUESTION_MESSAGE,
								null,
			                    objectNames,
			                    "");
					
						if(selectedUnitString!=null) //didn't just hit cancel
						{
						    // The chosen code is set on the node's fault-fault snap object.
						    FaultFaultSnapObject fFSO = (FaultFaultSnapObject)ds.getActiveNode().getSnappedObject();
						    fFSO.setRockCode(selectedUnitString);
						    
						    ObjectModifier.firstLineMod(ds.getActiveLine(),cs);					    
						    SessionWorkspace.refreshTreePane();
						    stackUndoable("Attribute Y-Fault");
						    
						    //also need to do the OTHER subfault and other snapped lines
						    
							Iterator<FaultStick> itt = cs.getFaultStickLines().iterator();
							// Every other fault stick with a Y-fault-snapped vertex at exactly the
							// same W and Z gets the same code and is marked modified, so both
							// branches of the junction agree.
							while(itt.hasNext()){
								FaultStick eachFT = itt.next();
								//check subfault, don't step on toes
								if(eachFT == ds.getActiveLine())
								{
									continue;
								}
								List<WZVertex> eachVL = eachFT.getVertices();
								Iterator<WZVertex> ittt = eachVL.iterator();
								while(ittt.hasNext()){
									WZVertex eachV = ittt.next();
									if(eachV.isSnappedToYFault())
									{						
										//check if it's the same vertex
										if(eachV.getW() == ds.getActiveNode().getW() &&
										   eachV.getZ() == ds.getActiveNode().getZ())
										{
											// Matching uses exact double equality of W and Z.
											FaultFaultSnapObject fFSO2 = (FaultFaultSnapObject)eachV.getSnappedObject();
										    fFSO2.setRockCode(selectedUnitString);
										    
										    eachFT.getGeoObjectModifications().setModified(true);
											
										}
									}
								}
							}
						}
						
						// The active node is cleared on both choose and cancel.
						ds.setActiveNode(null);
						
						refreshGraphics(true);
					}
					
				});
			}
			else if(ds.getActiveNode()!=null && ds.getActiveNode().isSnappedAndUnconformityCompatible())
			{
				// The unconformity item is offered only when the node is not handled by the
				// Y-fault case above, because this is an else-if.
				JMenuItem ucItem=new JMenuItem("Tag As Unconformable");
				
				ucItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// The unconformity is chosen from the session's list; an empty session
						// shows a message instead.
						if(SessionWorkspace.hasUnconformities())
						{						
							List<Unconformity> ucs=SessionWorkspace.getUnconformities();
							
							Unconformity [] objectNames=new Unconformity[ucs.size()];
							for(int i=0;i<ucs.size();i++)
							{
								objectNames[i]=ucs.get(i);
							}
							
							Unconformity selectedUC=(Unconformity)JOptionPane.showInputDialog(
									controllingWindow, 
									"Select an unconformity: ", 
									"Choose Unconformity", 
									JOptionPane.QUESTION_MESSAGE,
									null,
				                    objectNames,
				                    "");
						
							if(selectedUC!=null) //didn't just hit cancel
							{
								// The chosen unconformity is recorded on the snapped node and an
								// undo entry stacked.
								VertexSnapper.setDiscontinuityRepresentation(ds.getActiveNode(), selectedUC, cs);
								stackUndoable("Tag Unconformity");
							}
						}
						else
						{
							JOptionPane.showMessageDialog(controllingWindow, "First create an unconformity object in the tree.", "No Unconformities In Session", JOptionPane.INFORMATION_MESSAGE);
						}						
					}
					
				});
				
				pm.add(ucItem);
			}
			// A separate test: a fault-stick node snapped to the section extent also gets "Select
			// Base Unit", here listing the unit list panel's units.
			if(ds.getActiveNode()!=null && ds.getActiveLine() instanceof FaultStick && ds.getActiveNode().isSnappedToSectionExtent())
			{
				JMenuItem yFaultItem=new JMenuItem("Select Base Unit");
				pm.add(yFaultItem);
				
				yFaultItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// The units come from the window's unit list panel, not from the section's
						// rock codes as in the Y-fault case.
						ArrayList<String> units=controllingWindow.getUnitListPanel().getUnitList();
						
						String [] objectNames=new String[units.size()];
						for(int i=0;i<units.size();i++)
						{
							objectNames[i]=units.get(i).toString();
						}
						
						String selectedUnitString=(String)JOptionPane.showInputDialog(
								controllingWindow, 
								"Select a rock unit: ", 
								"Choose rock unit", 
								JOptionPane.QUESTION_MESSAGE,
								null,
			                    objectNames,
			                    "");
					
						if(selectedUnitString!=null) //didn't just hit cancel
						{
						    // The chosen code is set on the node's section-extent snap object.
						    SectionExtentSnapObject fSESO = (SectionExtentSnapObject)ds.getActiveNode().getSnappedObject();
						    fSESO.setRockCode(selectedUnitString);
						    
						    ObjectModifier.firstLineMod(ds.getActiveLine(),cs);					    
						    SessionWorkspace.refreshTreePane();
						    stackUndoable("Attribute Fault Section Extent Snap");
						}
						
						ds.setActiveNode(null);
						
						refreshGraphics(true);
					}
					
				});
			}
			
		// The popup opens at the click position.
		pm.show(this, e.getX(), e.getY());
		
	}
	
	private void showAnnotationPopupMenu(final Annotation an, 
			final AnnotationCollection ac, 
			MouseEvent e)
	{
		// Items are built for every annotation type but added only for the matching types.
		JPopupMenu pm = new JPopupMenu();
		
		// Delete Annotation:
		JMenuItem deleteItem = new JMenuItem("Delete Annotation");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int answer = JOptionPane.showConfirmDialog(
						controllingWindow, 
						"Are you sure you want to delete this Annotation", 
						"Delete Annotation", 
						JOptionPane.YES_NO_OPTION);
				if(answer == JOptionPane.YES_OPTION){
					ac.removeAnnotation(an);
					refreshGraphics(false);
				}
			}
		});
		pm.add(deleteItem);
		
		// Settings:
		JMenuItem editItem = new JMenuItem("Edit Text");
		editItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new LabelEditingDialog(an, controllingWindow.getGraphicsPanel());
			}
		});		
		JMenuItem editShapeItem = new JMenuItem(
				"Style and Edit Shape",
				new ImageIcon(ResourceLoader.getInstance().getImage("style.gif")));
		editShapeItem.setToolTipText("Change the appearance, label text and position of the shape");
		editShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ShapeSettingsDialog.newInstance((Shape) an, SectionPanel.this);
			}
		});
		JMenuItem duplicateShapeItem = new JMenuItem("Duplicate");
		duplicateShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The duplicate is a deep copy placed 10 screen pixels right of and below the
				// original, and it becomes the active shape.
				Shape copy = (Shape) an.deepCopy();
				// Set the anchor position new object to be 10 panel pixels right and below its source
				PointXY anchor = copy.getAnchorPoint();
				// The offset is applied in screen space and converted back, so it looks the same
				// at any zoom.
				anchor = toScreen(anchor);
				anchor.setX(anchor.getX()+10);
				anchor.setY(anchor.getY()+10);
				anchor = toReal(anchor);
				copy.setAnchorPoint(anchor.getX(), anchor.getY());
				// Add the copy to the annotation collection and make it active
				ac.add(copy);
				activeShape = copy;
				ac.setActive(copy);
				refreshGraphics(false);
			}
		});
		
		if((an instanceof Label ||
			an instanceof Callout)){ 
			pm.add(editItem);
		}
		
		if(an instanceof Shape){
			pm.add(editShapeItem);
			pm.add(duplicateShapeItem);
		}
		
		JMenuItem arrowSettingsItem= new JMenuItem("Edit Arrow Text/Settings");
		arrowSettingsItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new ArrowSettingsDialog((Arrow)an, controllingWindow.getGraphicsPanel());
			}
		});
		if(an instanceof Arrow){
			pm.add(arrowSettingsItem);
		}
		
		JMenuItem rotationItem= new JMenuItem("Rotate Picture");
		rotationItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String rotationStr;
				// Starting at 360 forces the first prompt; the loop repeats until the value lies
				// in 0 to 359, so "400" asks again and Cancel returns without change.
				int rotation = 360;
				while(rotation<0 || rotation >359){
					rotationStr = JOptionPane.showInputDialog(
							controllingWindow, 
							"Rotation", 
									"Enter value (in degrees) between 0 & 359", 
									JOptionPane.QUESTION_MESSAGE);
					try{
						// A value that parses but is out of range is not caught here; the loop
						// condition asks again.
						rotation = Integer.parseInt(rotationStr);
					}
					catch(NumberFormatException ex){
						// Cancelling the dialog returns null, and parseInt(null) throws
						// NumberFormatException. That case leaves any stored rotation
						// untouched.
						if(rotationStr==null){
							return;
						}
						else{
							System.out.println("Invalid rotation value entered.  Must be between 0 & 359");
							rotation = 360;
						}
					}
				}
				if(rotation >=0){
					// A rotation of 0 removes the ROTATION attribute; any other value is stored as
					// a string, so 90 gives ROTATION "90".
					if(rotation==0){
						an.
						getAuxiliaryAttributes().
						removeAuxiliaryAttribute("ROTATION");
					}
					else{
						((Picture)an).setAttrValue("ROTATION", rotation+"");	
					}
					refreshGraphics(false);
				}
			}
		});
		if(an instanceof Picture){
			pm.add(rotationItem);
		}
		
		JMenu moveMenu = new JMenu("Move Annotation");
		
		// Backwards and Forwards move the annotation one place relative to its current position;
		// To Back and To Front move it to absolute positions 0 and count minus 1.
		JMenuItem backItem = new JMenuItem("Backwards");
		backItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// relative backwards		    
				ac.moveAnnotation(an, -1, true); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(backItem);
		
		pm.add(moveMenu);	
		
		JMenuItem forwardItem = new JMenuItem("Forwards");
		forwardItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// relative forwards
				ac.moveAnnotation(an, 1, true); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(forwardItem);
		
		JMenuItem toBackItem = new JMenuItem("To Back");
		toBackItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// absolute position 0 = back of stack
				ac.moveAnnotation(an, 0, false); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(toBackItem);
		
		// The last index is treated as the front of the stack.
		JMenuItem toFrontItem = new JMenuItem("To Front");
		toFrontItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// absolute position = front of stack
				ac.moveAnnotation(an, ac.getNumAnnotations()-1, false); 
				refreshGraphics(false);
			}
		});
		moveMenu.add(toFrontItem);
		
		pm.add(moveMenu);
		
		// Pictures, arrows and shapes can be tagged as CSM components; labels and callouts cannot.
		if(an instanceof Picture ||
		   an instanceof Arrow ||
		   an instanceof Shape)
		{
			pm.add(buildAnnotationSIMenu(an));
		}
		
		pm.show(this, e.getX(), e.getY());
	}
	
	private JMenu buildAnnotationSIMenu(final Annotation annotation)
	{
		// Site-investigation submenu for annotations, tagging through
		// linkAnnotationToModelComponent with changeType false.
		final JMenu menu = new JMenu("Site Investigation");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));
		
		// Un-tag is offered only when the annotation carries CSM_HANDLE, and it removes that
		// attribute.
		if(annotation.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE"))
		{
			JMenuItem untagItem = new JMenuItem("Un-tag as CSM object");
			untagItem.setToolTipText(
					"Un-tag this annotation from the CSM");
			untagItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					annotation.getAuxiliaryAttributes().removeAuxiliaryAttribute(
							"CSM_HANDLE");
				}				
			});
			menu.add(untagItem);
		}
		
		JMenuItem sourceItem = new JMenuItem("Source");
		sourceItem.setToolTipText("Tag this annotation as a CSM source");
		sourceItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Each item tags the annotation with its CSM type after the confirmation and phase
				// choice inside linkAnnotationToModelComponent.
				linkAnnotationToModelComponent(
						annotation, 
						"Source", 
						false);
			}
		});
		menu.add(sourceItem);
		
		JMenuItem pathwayItem = new JMenuItem("Pathway");
		pathwayItem.setToolTipText("Tag this annotation as a CSM pathway");
		pathwayItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Pathway", 
						false);
			}
		});
		menu.add(pathwayItem);
		
		JMenuItem receptorItem = new JMenuItem("Receptor");
		receptorItem.setToolTipText("Tag this annotation as a CSM receptor");
		receptorItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Receptor", 
						false);
			}
		});
		menu.add(receptorItem);
		
		JMenuItem contaminantItem = new JMenuItem("Contaminant");
		contaminantItem.setToolTipText("Tag this annotation as a CSM contaminant");
		contaminantItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				linkAnnotationToModelComponent(
						annotation, 
						"Contaminant", 
						false);
			}
		});
		menu.add(contaminantItem);
		
		return menu;
	}

	public void mouseEntered(MouseEvent arg0) {
		// Focus is grabbed on entry so that keyPressed receives keys while the pointer is over the
		// panel; the window's custom cursor is shown.
		this.setFocusable(true);
		this.grabFocus();
		this.setCursor(this.controllingWindow.getCustomCursor());
	}

	public void mouseExited(MouseEvent arg0) {
		// Focusability is dropped on exit and the default cursor is restored.
		this.setFocusable(false);
		this.setCursor(this.controllingWindow.getDefaultCursor());
	}

	public void mousePressed(MouseEvent e) {

		// checkActive lets the palette become active when it is pressed, and mouseDragged then
		// moves the palette instead of drawing.
		if(this.palette != null && this.paletteRequired()){
			this.palette.checkActive(e);
		}
		
		// The first press without an associated marker layer asks for one; the press position is
		// then stored as the drag start in section coordinates.
		if(this.controllingWindow.getAssocMarkerWindowProfileLayer() == null){
			this.requestAssociatedMarkerLayer();
		}
		
		// Store the start position of a line drag:
		this.startLineDragPos = 
			PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), 
					this.controllingWindow.getScaling(), 
					this.controllingWindow.getScope());

		// see if the slider is draggable
		this.sliderIsDraggable = false;
		
		// The slider is draggable when the press is within 5 pixels of it horizontally; slider
		// 300, press 303 gives 3, which is under 5.
		if (this.controllingWindow.isSliderActive() && (this.getSliderPosition() != -1)) {
			double deltaX = Math.abs(e.getX() - this.getSliderPosition());
			if (deltaX < 5) 
				this.sliderIsDraggable = true;
		} 
		
		if ((this.controllingWindow.getDrawingModes().penTool() 
				|| this.controllingWindow.getDrawingModes().ellipseTool() 
				|| this.controllingWindow.getDrawingModes().rectangleTool())
    		&& (this.palette == null 
    				|| !this.palette.mouseInPalette(e)))
		{
			// Draw directly to active drawable layer
			
			// Check a drawable layer is active (layer types 1001, 8 and 7 are drawable):
			if ((this.controllingWindow.getActiveLayer() == null || 
					(this.controllingWindow.getActiveLayer().getType().intValue() != ProfileWindowLayer.GEOLOGY && 
					this.controllingWindow.getActiveLayer().getType().intValue() != ProfileWindowLayer.CSM_PHASE && 
					this.controllingWindow.getActiveLayer().getType().intValue() != ProfileWindowLayer.SHAPE_LAYER))) {
				// Pen, rectangle and ellipse tools need a drawable layer, as in mouseClicked; here
				// the press is rejected.
				JOptionPane.showMessageDialog(
						this, 
						"Please ensure a drawable layer is activated before trying to draw", 
						"Select Drawing Layer", 
						JOptionPane.WARNING_MESSAGE);
				
				return;
			}
			
			// Note the start point of the pen (for drawing ellipses)
			this.penStart = new Point2D.Double(e.getX(), e.getY());
			
			// This is a pen stroke
			if (this.controllingWindow.getDrawingModes().penTool()) {
				// Create new line:
				if (this.ds.getActiveLine() == null) {
					// A pen press creates the line if needed, appends the press position as a node
					// and makes the new-line code visible.
					this.ds.addLine(e.getX(), e.getY());
				}
			
				// Append another node:
				Point2D.Double mzPos = PanelCoordinateTranslation.translatePanelXYToWZ(
						e.getX(), 
						e.getY(),  
						this.controllingWindow.getScaling(), 
						this.controllingWindow.getScope());
				
				// The press position is converted to W, Z before it is appended.
				this.ds.appendNodeToActiveLine(mzPos);
				
				// Lines with the new-line code are made visible if they were hidden.
				if (!this.controllingWindow.isUnitVisible(SessionWorkspace.getNewLineName()))
					this.controllingWindow.updateVisibilityOfLines(SessionWorkspace.getNewLineName(), true);

				return;
			}
		}
			
		if ((this.palette == null || (!this.palette.mouseInPalette(e)))) {
	
			// Check the rectangle window tool:
			if (this.controllingWindow.getDrawingModes().rectangleTool()) {
				// The rectangle and ellipse tools build the shape at once from the press point;
				// buildPrimitiveShape bumps an end equal to the start by one pixel, and later
				// drags resize the shape.
				this.penStart = new Point2D.Double(e.getX(), e.getY());
				this.buildPrimitiveShape("RECTANGLE", e);
				return;
			}
			// Check the ellipse window tool:
			else if (this.controllingWindow.getDrawingModes().ellipseTool()) {
				this.penStart = new Point2D.Double(e.getX(), e.getY());
				this.buildPrimitiveShape("ELLIPSE", e);
				return;
			}
		}

		// In zoom mode the press fixes the marquee's first corner and nothing else happens.
		if (this.controllingWindow.getDrawingModes().zoomIn()) {
			// Start drawing the zoom rectangle
			this.zoomStartCorner = new Point(e.getX(), e.getY());
			return;
		}
		
		// The image and node hit tests update the DrawableSection's active image and node for the
		// branches below.
		this.ds.findActiveImage(e.getX(), e.getY());		// Check for new active Image
		this.ds.findActiveLineNode(e.getX(), e.getY());			// Check for new active LineNode
		
		if (!this.controllingWindow.getDrawingModes().newLine() && !this.controllingWindow.getDrawingModes().polygonTool()) {

			// Outside the new-line and polygon modes the tooltip is cleared and the press position
			// recorded as previousMouse for drag deltas.
			this.hoverText = null;
			this.refreshGraphics(false);
			
			this.previousMouse = new Point2D.Double(e.getX(), e.getY());
			// A node under the pointer starts node editing; a primitive shape starts a shape drag
			// or resize; otherwise the view is panned.
			if (this.ds.getActiveNode() != null) {
				// Initiate moving a node:
				controllingWindow.getDrawingModes().setChangingNode();
				// The undo entry is stacked before the node moves; guide lines are shown for CSM
				// shape lines.
				this.stackUndoable("Edit line node");
				// See if the user is dragging one of the VIS nodes of a ShapeLine representing a CSM object
				if (this.ds.getActiveLine() instanceof ShapeLine && 
						CSMManager.isCSMObject((FlexibleAttribution)this.ds.getActiveLine())) 
					this.guideLinesOnOff = true;
				this.nodeSnapped = false;
				// Holding Ctrl unsnaps the node before it is dragged.
				if(e.isControlDown()){
					this.ds.unsnapLineNode();
				}
			} else if ((this.ds.getActivePrimitiveShape() != null) && 
					(!this.controllingWindow.getDrawingModes().rectangleTool() && 
					(!this.controllingWindow.getDrawingModes().ellipseTool()))) {
				// Start dragging a primitive shape
				// Push undo item:
				this.stackUndoable("Edit primitive shape");
				
				// Dragging versus resizing is decided by how close the press is to the shape's
				// corners, and the start position is stored in W, Z.
				this.setPrimitiveShapeDrawingMode(e.getX(), e.getY());

				// Set the start corner of the dragged primitive shape
				this.ds.getDrawablePrimitiveShape(this.ds.getActivePrimitiveShape()).setStartShapeDragPos(
					PanelCoordinateTranslation.translatePanelXYToWZ(
						e.getX(), 
						e.getY(), 
						this.controllingWindow.getScaling(), 
						this.controllingWindow.getScope()));
				
			} 
			// Dragging the drawable section:
			else 
				this.controllingWindow.getDrawingModes().setDragging(); 
		} 
		
		// Check for active Annotations:
		ProfileWindowLayer al = this.controllingWindow.getActiveLayer();
		// Annotation parts are tested in order: label; callout by anchor then by label; picture
		// body then resize handle. Arrows and then shapes are tested only while nothing else is
		// active.
		if(al != null && al.hasLayerData() && al.getLayer() instanceof AnnotationCollection){
		
			this.activeLabel = 
			this.findActiveLabel(e.getX(), e.getY(), (AnnotationCollection)al.getLayer());
			if(this.activeLabel != null){
				this.startLabelDragPos = 
					new Point2D.Double(e.getX(), e.getY());
			}
			else{
				// The callout and picture tests run only when no label was hit.
				this.dragCalloutByLabel = false;
				Callout c = 
					this.findActiveCalloutByAnchor(e.getX(), 
												   e.getY(), 
												   (AnnotationCollection)al.getLayer());
				
				// When no callout anchor matched, the label test is tried next and marks the drag
				// as moving the label.
				if(c == null){
					c = 
						this.findActiveCalloutByLabel(e.getX(), 
								   					  e.getY(),
								   					  (AnnotationCollection)al.getLayer());
					if(c != null){
						this.dragCalloutByLabel = true;
					}
				}
				this.activeCallout = c;
				
				if(this.activeCallout!=null){
					this.startCalloutDragPos = 
						new Point2D.Double(e.getX(), e.getY());
				}
				else{					
					// Check for Active Picture:
					this.pictureMoving = false;
					this.pictureResizing = false;
					// Pictures are tested only when no callout was hit.
					this.activePicture = 
						this.findActivePicture(e.getX(), 
											   e.getY(), 
											   (AnnotationCollection)al.getLayer());
					if(this.activePicture!=null){
						this.pictureMoving = true;
					}
					if(this.activePicture==null){					
						this.activePicture = 
							this.findResizePicture(e.getX(), 
											 	   e.getY(), 
											  	   (AnnotationCollection)al.getLayer());
						if(this.activePicture!=null){
							this.pictureResizing = true;
						}
					}
				}	
				
				// Check for Active Arrow:
				if(this.noActiveAnnotation()){
					// A hit on the arrow body sets moving; otherwise the resize point is tested
					// and sets resizing.
					this.activeArrow = 
						this.findActiveArrow(e.getX(), 
											 e.getY(), 
											 (AnnotationCollection)al.getLayer());
					if(this.activeArrow!=null){
						this.arrowMoving = true;
						this.arrowResizing = false;
					}
					else{
						this.activeArrow =
							this.findResizeArrow(e.getX(), 
											  	 e.getY(), 
											     (AnnotationCollection)al.getLayer());
						
						if(this.activeArrow!=null){
							this.arrowResizing = true;
							this.arrowMoving = false;
						}
					}
				}
			
			}
			
			// Check for Active Shape:
			if(this.noActiveAnnotation()){
				// Shapes are searched topmost first (see findActiveShape), so overlapping shapes
				// give the front one.
				this.activeShape = 
					this.findActiveShape(e.getX(), 
										 e.getY(), 
										 (AnnotationCollection)this.controllingWindow.getActiveLayer().getLayer());
				if(this.activeShape != null){
					// Store the starting mouse and anchor positions for drags and resizes
					PointXY anchor = this.activeShape.getAnchorPoint();
					anchor = this.toScreen(anchor);
					// The press mouse position, anchor pixel, WIDTH and HEIGHT are stored in the
					// shape's own attributes as the starting point for dragSection; the shape must
					// carry WIDTH and HEIGHT attributes.
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("LAST_MOUSE_X", String.valueOf(e.getX()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("LAST_MOUSE_Y", String.valueOf(e.getY()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("ANCHOR_X_ON_PRESSED", String.valueOf(anchor.getX()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue("ANCHOR_Y_ON_PRESSED", String.valueOf(anchor.getY()));
					this.activeShape.getAuxiliaryAttributes().setAttributeValue(
							"ANCHOR_W_ON_PRESSED", 
							this.activeShape.getAuxiliaryAttributes().getAuxiliaryAttribute("WIDTH").getValue());
					this.activeShape.getAuxiliaryAttributes().setAttributeValue(
							"ANCHOR_H_ON_PRESSED", 
							this.activeShape.getAuxiliaryAttributes().getAuxiliaryAttribute("HEIGHT").getValue());
				}
			}
		
			// Push undo item:
			if(!this.noActiveAnnotation()){
				// An undo entry is stacked only when an annotation part was grabbed.
				this.stackUndoable("Edit annotation");
			}
		}
	}
    
    /**
     * Sets all "ActiveXXX" objects to null.
     * In particular activeLabel, activeCallout, activePicture, activeArrow & activeShape
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        activeLabel = null;
        activeCallout = null;
        dragCalloutByLabel = false;
        activePicture = null;
        activeArrow = null;
        activeShape = null;
        
		// Releasing the button ends any palette drag.
		if (palette != null) {
			palette.setActive(false);
		}
        
        currentMouseDragSituation = null;
        penTrailLine = null;
        guideLinesOnOff = false;
        //if user was stretching a cropline,force the endnodes to be left to right
        if (ds.getActiveLine() != null && controllingWindow.getDrawingModes().changingNode()) {
            // A line whose node was dragged is reordered left to right.
            CrossSectionUtils.forceLineLeftToRight(ds.getActiveLine());
        }
        if (controllingWindow.getDrawingModes().dragging() || controllingWindow.getDrawingModes().changingNode()) {
            //snap the node to its corresponding W
            if (ds.getSnapWPos() > -1 && ds.getActiveNode() != null && ds.getActiveLine() instanceof ShapeLine) { //only shape lines can be snapped
                // Only CSM shape lines take the snap W: the node's W is set to the
                // DrawableSection's snap position when it is above -1.
                if (CSMManager.isCSMObject((ShapeLine)ds.getActiveLine())) {
                    ds.getActiveNode().setW(ds.getSnapWPos());
                    refreshGraphics(false);
                }
            }
        }
        else if (ds.getActivePrimitiveShape() != null && ds.getDrawablePrimitiveShapes()!=null) {
            // Finishes a primitive shape drag with the release event; shapes drawn with the
            // rectangle or ellipse tool on a phase are then linked to a CSM component.
            for (DrawablePrimitiveShape dps : ds.getDrawablePrimitiveShapes()) {
                if (dps.getPrimitiveShape()==ds.getActivePrimitiveShape()) {
                    System.out.println("mouse released");
                    dps.updatePrimitiveShape(e, controllingWindow, ds.getActivePrimitiveShape());
                    refreshGraphics(false);
                    if((controllingWindow.getDrawingModes().rectangleTool() || controllingWindow.getDrawingModes().ellipseTool()) && controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                        // If linking fails the shape is removed from the CSM layer and the method
                        // returns straight away.
                        boolean success = linkShapeToModelComponent(ds.getActivePrimitiveShape(), "Unknown");
                        //if link creation cancelled by user, remove the generated shape
                        if (!success) {
                            cs.getCSMLayer().removePrimitiveShape(ds.getActivePrimitiveShape());
                            return;
                        }
                    }
                }
            }
            // The active shape is cleared and the method returns, so node, pen and zoom handling
            // below do not run after a shape edit.
            ds.setActivePrimitiveShape(null);
            refreshGraphics(false);
            return;
        }
        //un-highlight the node and clear the active image too
        ds.setActiveNode(null);
        // Clears the active image highlight after any release that reaches this point.
        ds.clearActiveImage();
        startLineDragPos = null;
        
        //pen usage - releasing the mouse ends the current pen line
        if (controllingWindow.getDrawingModes().penTool()) {
            // Releasing the pen ends the stroke: the release point is appended as the final node.
            penStart = null;
            if (ds.getActiveLine() == null) {
                ds.addLine(e.getX(), e.getY());
            }
            
            // The release position is converted to W, Z before appending.
            Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
            ds.appendNodeToActiveLine(wzPos);
            
            //catch lines that are too short compared with the visible width of the section panel
            double w1 = PanelCoordinateTranslation.translatePanelXYToWZ(0, 0, controllingWindow.getScaling(), controllingWindow.getScope()).x;
            // The visible W span is found from the left and right panel edges at y 0.
            double w2 = PanelCoordinateTranslation.translatePanelXYToWZ(getWidth(), 0, controllingWindow.getScaling(), controllingWindow.getScope()).x;
            double panelWidthW = w2-w1;
            
            // A line shorter than 5% of the visible W span is discarded; with the panel showing W
            // 0 to 1000, a line of length 40 (ratio 0.04) is dropped and one of 60 is kept.
            double lengthRatio = ds.getActiveLine().getLength()/panelWidthW;
            boolean correlationDrawn = false;
            // Short lines are deleted before the user is asked whether to switch tools.
            if (lengthRatio < 0.05) {
                ds.deleteLine();
                
                int answer = JOptionPane.showConfirmDialog(this,
                "The line you just drew was too short for the freehand tool, it will be discarded.\n\n"+
                "If you need more control over line drawing consider switching to the\n"+
                "polyline tool.\n\nWould you like to switch now?",
                "Line too short for freehand tool", JOptionPane.YES_NO_OPTION);
                               
                //user agreed to switch to polyline tool
                if (answer == JOptionPane.YES_OPTION) {
                    // Choosing Yes switches to the polyline (new line) mode.
                    controllingWindow.getDrawingModes().setNewLine();
                    return;
                }
            }
            else {
                // In a phase layer, a failed CSM link removes the shape line from the CSM layer.
                if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                    boolean success = linkShapeToModelComponent((FlexibleAttribution)ds.getActiveLine(), "Unknown");
                    if (!success) {
                        cs.getCSMLayer().removeShape((ShapeLine)ds.getActiveLine());
                    }
                }		
                boolean refreshPolygons = !(ds.getActiveLine() instanceof ProfileLine);
                // The type is captured before deactivateLine so that geology and unit lists can be
                // refreshed for correlation lines.
                correlationDrawn = ds.getActiveLine() instanceof CorrelationLine;
                ds.deactivateLine(true);
                refreshGraphics(refreshPolygons);
            }       
            
            // A new correlation line refreshes the unit list and makes geology visible.
            if (correlationDrawn) {
                controllingWindow.getUnitListPanel().refreshGraphics();
                controllingWindow.forceGeologyVisible();
            }
            return;
        }
        
        if (controllingWindow.getDrawingModes().dragging() || controllingWindow.getDrawingModes().changingNode()) {
            // An undo entry is stacked only when the drag made a meaningful edit, such as the
            // shift-drag translation of a line.
            if (ds.isMeaningfulEdit()) {
                ds.setMeaningfulEdit(false);
                stackUndoable("Edit"); //undone/redone node drags from mouse released
            }
            // Ending a drag or node edit returns the window to default mode.
            controllingWindow.getDrawingModes().setDefaultMode();
        }
        //zoomer
        else if (controllingWindow.getDrawingModes().zoomIn() && zoomStartCorner != null && zoomFinishCorner != null) {
            //user's dragged a tiny marquee
            int zoomWidth = Math.abs(zoomStartCorner.x-zoomFinishCorner.x);
            int zoomHeight = Math.abs(zoomStartCorner.y-zoomFinishCorner.y);
            // A marquee under 10 pixels in either direction is rejected with a message.
            if (zoomWidth < 10 || zoomHeight < 10) {
                drawZoomSquare = false;
                refreshGraphics(false);
                JOptionPane.showMessageDialog(null, "Try drawing a slightly larger marquee.", "Zoom Marquee Too Small", JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            // The panel size is what the marquee is scaled to fit.
            int sectionWidth = getWidth();
            int sectionHeight = getHeight();
            
            //calculate centre of zoom square
            Point2D.Double centreZoomSquare = new Point2D.Double(zoomWidth/2 + Math.min(zoomStartCorner.x, zoomFinishCorner.x),
                                                                 zoomHeight/2 + Math.min(zoomStartCorner.y, zoomFinishCorner.y));
            
            //zoom to fit - calculate what the zoom scale is that fits the zoom square into the current panel size
            //and then use the larger of the width ratio/height ratio as the zoom value to actually use
            double zoomWidthFactor = Math.max((double)sectionWidth/(double)(zoomWidth),1);
            // Each ratio is at least 1, and the larger is used. A panel of 800x600 with a 200x100
            // box gives 4 and 6, so the zoom is 6.
            double zoomHeightFactor = Math.max((double)sectionHeight/(double)(zoomHeight),1);
            double zoomFactor = Math.max(zoomWidthFactor,zoomHeightFactor);
            
            // The margins before the zoom are needed to move the box centre into the zoomed
            // coordinates.
            int oldLeftMargin = (int)controllingWindow.getScaling().getLeftMargin();
            int oldTopMargin = (int)controllingWindow.getScaling().getTopMargin();
            
            // The scaling is zoomed by the computed factor before the margins are moved.
            controllingWindow.getScaling().zoomIn(zoomFactor);
            
            //centre of zoom area moved when zooming
            double newX = (centreZoomSquare.x - oldLeftMargin)*zoomFactor + (double)oldLeftMargin;
            double newY = (centreZoomSquare.y - oldTopMargin)*zoomFactor + (double)oldTopMargin;
            //centre of window pre-scroll 
            double xCentreMovedBy = (getWidth()/2) - newX;
            // New centre = (centre - margin) * factor + margin. With margin 50, centre 250 and
            // factor 6 this gives 1250; an 800-pixel panel then moves by 400 - 1250 = -850.
            double yCentreMovedBy = (getHeight()/2) - newY;
            
            // The margins shift by that difference so the marquee centre lands at the panel
            // centre; in the example the left margin becomes 50 - 850 = -800.
            int newLeftMargin = oldLeftMargin + (int)xCentreMovedBy;
            int newTopMargin = oldTopMargin + (int)yCentreMovedBy;
            
            controllingWindow.getScaling().setLeftMargin(newLeftMargin);
            controllingWindow.getScaling().setTopMargin(newTopMargin);
            
            // The zoomed centre position is also passed to the scaling.
            controllingWindow.getScaling().setCentrePosition(newX, newY);
            
            // The marquee state is cleared and zoom mode cancelled, so each marquee zooms once.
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
    		// A palette drag moves only the palette; previousMouse is updated so the next delta
    		// covers only the latest movement.
    		movePalette(e);
            previousMouse = new Point2D.Double(e.getX(),e.getY());
            refreshGraphics(false);
            return;
    	}
    	
        // The trail is cleared and set again below only during pen strokes.
        penTrailLine = null;
        
        //move handle of slider while dragging
        if (controllingWindow.isSliderActive() && getSliderPosition() != -1 && sliderIsDraggable) {
            // The slider x follows the pointer directly, with no limits.
            setSliderPosition(e.getX());
            refreshGraphics(false);
            return;	
        }
        
        //if the mouse is being dragged, the pen tool's being used & the pen is currently down
        if (controllingWindow.getDrawingModes().penTool() && penStart != null) {
            // The first drag fixes the stroke direction and adds no node yet.
            if (penVectorPt == null) {
                penVectorPt = new Point2D.Double(e.getX(), e.getY());//draw trailing line only (don't pos next node yet)
            }
            //pen direction already established
            else {
                // The direction points are ordered by x before the distance test, so a stroke
                // drawn right to left is measured the same way.
                Point2D.Double p1 = penStart;
                Point2D.Double p2 = penVectorPt;  //this establishes line direction to measure against
                penTrailLine = new Line2D.Double(penStart, new Point2D.Double(e.getX(), e.getY()));  //line from penStart to current pos
                
                if (p1.getX() > p2.getX()) {
                    p1 = penVectorPt;
                    p2 = penStart;
                }
                
                // The pointer's distance from the infinite line through the pen start and the
                // direction point measures how far the stroke has turned.
                double distPointToVector = PointLineUtils.shortestDistanceBetweenPointAndInfiniteLine(p1, p2, new Point2D.Double(e.getX(),e.getY()));
                
                Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
                
                //if the user was drawing and the new node is fairly far from the last placed node then add a point
                //regardless of whether it meets the minimum distance between measurement points
                boolean addPointByLineLength = false;
                
                // The W gap from the last vertex adds a node on long straight runs too.
                if (ds.getActiveLine() != null) {
                    WZVertex lastPos = ds.getActiveLine().getLastVertex();
                    if (lastPos != null) {
                        double segLength = Math.abs(wzPos.getX() - lastPos.getW());
                        if (segLength > cs.getLength()/10.0) {
                            addPointByLineLength = true;
                        }
                    }
                }
                
                // A node is added when the turn exceeds the session's pen node density, the
                // distance is negative, or the W gap is more than a tenth of the section length
                // (over 200 for a 2000-long section).
                if ((distPointToVector > SessionWorkspace.getPenNodeDensity() || distPointToVector < 0.0)  || addPointByLineLength) {
                    if (ds.getActiveLine() == null) {
                        ds.addLine(e.getX(), e.getY());
                    }
                    
                    //make sure the whole of the ProfileLine doesn't sit on the east side of the window
                    if (ds.getActiveLine() instanceof ShapeLine || 
                        !(ds.getActiveLine().getVertices().get(ds.getActiveLine().getVertices().size()-1).getW() >= controllingWindow.getScope().getMMax() &&
                        ds.getActiveLine().getVertices().get(0).getW() != controllingWindow.getScope().getMMax())) {
                        
                        // For non-shape lines, appending stops once the last vertex has reached
                        // the scope's maximum W, unless the line started at that maximum.
                        ds.appendNodeToActiveLine(wzPos);
                    }
                    // The pen start moves to this point and the direction is cleared, so the next
                    // segment sets its own direction.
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
            // Shift-dragging an active line in drag mode translates all its vertices by the W and
            // Z moved since the last event.
            Point2D.Double newWZPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
            
            double zDiff = newWZPos.getY() - startLineDragPos.getY();
            double wDiff = newWZPos.getX() - startLineDragPos.getX();
            
            // Each vertex moves by the same difference; dragging 5 to the right moves W 198 on a
            // 200-long section to 203, which is then clamped to 200.
            for (WZVertex wzv: ds.getActiveLine().getVertices()) {
                double newW = wzv.getW()+wDiff;
                double newZ = wzv.getZ()+zDiff;
                if (!(ds.getActiveLine() instanceof ShapeLine)) {
                    // Non-shape lines are kept within W 0 to the section length; shape lines are
                    // not clamped.
                    newW = Math.max(newW, 0);
                    newW = Math.min(newW, cs.getLength());
                }
                
                // Snapped vertices are unsnapped before they move, which also makes each one the
                // active node.
                if (wzv.isSnapped()) {
                    ds.setActiveNode(wzv);
                    ds.unsnapLineNode();
                }
                wzv.setW(newW);
                wzv.setZ(newZ);
            }
            
            // The new position becomes the start for the next event, so each event adds only its
            // own difference.
            startLineDragPos = newWZPos;
            previousMouse = new Point2D.Double(e.getX(),e.getY());
            ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
            SessionWorkspace.refreshTreePane();
            // The meaningful-edit flag makes mouseReleased stack one undo entry for the whole
            // drag.
            ds.setMeaningfulEdit(true);
            refreshGraphics(false);
        }
        
        else if (controllingWindow.getDrawingModes().dragging() && ds.getActiveImage() != null) {
            // Image drags apply the W and Z difference since the last event: moving shifts both
            // corners, resizing only the bottom-right.
            Point2D.Double newMZPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
            
            double zDiff = newMZPos.getY() - startLineDragPos.getY();
            double wDiff = newMZPos.getX() - startLineDragPos.getX();
            
            // Whether the image moves or resizes was decided by the hit test in mousePressed.
            if (ds.isImageDragging()) {
                ds.getActiveImage().getTopLeft().setW(ds.getActiveImage().getTopLeft().getW()+wDiff);
                ds.getActiveImage().getTopLeft().setZ(ds.getActiveImage().getTopLeft().getZ()+zDiff);
                ds.getActiveImage().getBottomRight().setW(ds.getActiveImage().getBottomRight().getW()+wDiff);
                ds.getActiveImage().getBottomRight().setZ(ds.getActiveImage().getBottomRight().getZ()+zDiff);
            }
            else if (ds.isImageResizing()) {
                if (e.isControlDown()) {}
                
                // Only the bottom-right corner moves, so the top-left stays fixed while resizing.
                ds.getActiveImage().getBottomRight().setW(ds.getActiveImage().getBottomRight().getW()+wDiff);
                ds.getActiveImage().getBottomRight().setZ(ds.getActiveImage().getBottomRight().getZ()+zDiff);
            }
            
            startLineDragPos = newMZPos;
            previousMouse = new Point2D.Double(e.getX(),e.getY());        	
            refreshGraphics(false);
        }
        
        //if the mouse is being dragged while the dragging tool's being used then pan the view        
        else if (controllingWindow.getDrawingModes().dragging() && noActiveAnnotation()) {
            // Panning shifts the margins by the pixel distance moved since the last event.
            double xDragged = e.getX()-previousMouse.getX();
            double yDragged = e.getY()-previousMouse.getY();
            double oldLeftMargin = controllingWindow.getScaling().getLeftMargin();
            double oldTopMargin = controllingWindow.getScaling().getTopMargin();
            
            // The pixel delta is truncated to an int before it is added to the margin.
            double newLeftMargin = oldLeftMargin + (int)xDragged;
            double newTopMargin = oldTopMargin + (int)yDragged;
            
            controllingWindow.getScaling().setLeftMargin(newLeftMargin);
            controllingWindow.getScaling().setTopMargin(newTopMargin);	
            
            refreshGraphics(false);
            previousMouse = new Point2D.Double(e.getX(),e.getY());
        }
        else if (controllingWindow.getDrawingModes().changingNode() && ds.getActiveNode() != null) {
            // Node edits show the live coordinates, move the node, and record whether it snapped.
            showCoordinates(e);
            // A node snapped to a cropline cannot be moved this way; a message reports it.
            nodeSnapped = ds.moveActiveLineNode(e);
            if (ds.isSnappedToCropLine()) {
                JOptionPane.showMessageDialog(this, "This node is snapped to a Cropline - can only unsnap or delete this node.", "Cannot move node", JOptionPane.ERROR_MESSAGE);
            }
            refreshGraphics(true);
            previousMouse = new Point2D.Double(e.getX(),e.getY());        	
        }
        
        //if we are attempting to zoom in, draw a marquee box to zoom into
        else if (controllingWindow.getDrawingModes().zoomIn()) {
            // The marquee's finish corner follows the pointer and the box is shown.
            zoomFinishCorner = new Point(e.getX(), e.getY());
            drawZoomSquare = true;
            refreshGraphics(false);
        }   
        else if (ds.getActivePrimitiveShape() != null && ds.getDrawablePrimitiveShapes()!=null) {
            // A primitive shape drag or resize is applied to the drawable that wraps the active
            // shape.
            for (DrawablePrimitiveShape dps : ds.getDrawablePrimitiveShapes()) {
                if (dps.getPrimitiveShape()==ds.getActivePrimitiveShape()) {
                    dps.updatePrimitiveShape(e, controllingWindow, ds.getActivePrimitiveShape());
                    refreshGraphics(false);
                }
            }
        }

        // The annotation drags below run after the branch above, as separate tests rather than
        // further alternatives.
        ProfileWindowLayer wl = controllingWindow.getActiveLayer();        
        //if an annotation is selected
    	if (activeLabel != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		//move the label
    		activeLabel.setAnchorPointByScreenXY(e.getX(), e.getY(), SectionPanel.this);
			// The label anchor was just set from the pointer's screen position through this
			// panel's PixelTransformer.
			refreshGraphics(false);
    	}
    	// A callout drag moves either its label offset or its anchor, as chosen in mousePressed.
    	if (activeCallout != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		//move either the label, or the anchor point
    		if (dragCalloutByLabel) {
    			// Dragging by the label changes only the label offset, so the anchor stays put.
    			activeCallout.setLabelOffsetByScreenXY(e.getX(), e.getY(), SectionPanel.this);
    		}
    		else {
    			activeCallout.setAnchorPointByScreenXY(e.getX(), e.getY(), SectionPanel.this);
    		}
    		refreshGraphics(false);
    	}
    	if (activePicture != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		// Moving a picture sets its anchor to the pointer.
    		if (pictureMoving) {
    			activePicture.setAnchorPointByScreenXY(e.getX(), e.getY(), SectionPanel.this);
    		}
            else if (pictureResizing) {
            	// The new size is the pixel distance from the anchor; on layers that resize on
            	// zoom it is divided by the scale.
            	PointXY pixelAnchor = toScreen(activePicture.getAnchorPoint());
            	
            	double newWidth = Math.abs(e.getX() - pixelAnchor.getX());
            	double newLength = Math.abs(e.getY() - pixelAnchor.getY());
            	
            	if (((AnnotationCollection)wl.getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
            		newWidth = Math.abs((e.getX() - pixelAnchor.getX())/controllingWindow.getScaling().getScale());
            		newLength = Math.abs((e.getY() - pixelAnchor.getY())/controllingWindow.getScaling().getScale());
            	}
            	
                // Ratios are relative to a 50-pixel base: 100 pixels from the anchor gives 2, and
                // at scale 2 with resize-on-zoom it gives 1.
                double scaleRatioX = newWidth / 50.0;
                double scaleRatioY = newLength / 50.0;
                activePicture.setScaleRatios(scaleRatioX, scaleRatioY);
            }
    		refreshGraphics(false);
    	}
    	
    	if (activeArrow != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		// The pointer is converted to real coordinates for the arrow.
    		PointXY c = new Coord(e.getX(),e.getY());
    		c = toReal(c);
    		if (arrowMoving) {
    			// The start moves to the pointer and the end shifts by the same pixel delta,
    			// keeping the arrow's on-screen shape: start (100,100), end (160,100) and pointer
    			// (110,105) give end (170,105).
    			PointXY oldC = activeArrow.getStartCoord(), oldCPixel = toScreen(oldC);
    			double deltaX = e.getX() - oldCPixel.getX(), deltaY = e.getY() - oldCPixel.getY();
    			PointXY oldEndCPixel = toScreen(activeArrow.getEndCoord());
    			PointXY newEndC = new Coord(oldEndCPixel.getX() + deltaX, oldEndCPixel.getY() + deltaY);
    			newEndC = toReal(newEndC);
    			activeArrow.setEndCoord(new Coord(newEndC.getX(), newEndC.getY()));
    			activeArrow.setStartCoord((Coord) c);
    		}
    		else if (arrowResizing) {
    			// Resizing moves only the end coordinate to the pointer.
    			activeArrow.setEndCoord((Coord) c);
    		}
    		refreshGraphics(false);
    	}
    	
    	// Shape drags are done by the shape itself from the press values stored in mousePressed.
    	if (activeShape != null && wl != null && wl.getLayer() instanceof AnnotationCollection) {
    		activeShape.dragSection(e.getX(), e.getY(), SectionPanel.this, (AnnotationCollection)wl.getLayer());
			refreshGraphics(false);
    	}
    	// On every drag event the 3D scene updates this section and every section that intersects
    	// it.
    	LayerControl3D.getInstance().getSceneManager().updateCrossSections(cs);
        List<CrossSection> affectedSections = CrossSectionUtils.getIntersectingCrossSections(cs, SessionWorkspace.getCrossSections());
        for (CrossSection crossSection : affectedSections) {
            LayerControl3D.getInstance().getSceneManager().updateCrossSections(crossSection);
        }
    }

	public void mouseMoved(MouseEvent e) {

		// The palette gets every move so that it can update its hover state.
		if (palette != null) {
			palette.mouseMoved(e);
			refreshGraphics(false);
		}
		if (hoverPicks != null) {
			hoverPicks = null;
		}

		// The tooltip, active borehole and trail are reset on every move and set again below if
		// something is found.
		hoverText = null;
		ds.setActiveBorehole(null);

		penTrailLine = null;
		// Shift shows hover information, including borehole picks; Ctrl picks a rock code for new
		// lines; otherwise the image cursors, borehole highlighting, annotation hovers and drawing
		// trails are handled.
		if (e.isShiftDown()) {
			detectHovers(e);
		} else if (e.isControlDown()) {
			pickRockCode(e);
		} else {

			//Clear previous active image
			ds.clearActiveImage();
			//Find new active image
			ds.findActiveImage(e.getX(),e.getY());
		
			Toolkit toolkit = Toolkit.getDefaultToolkit();

			// The cursor changes to a drag or resize icon over an image's handles.
			if (ds.isImageDragging()){				
				Image im21 = ResourceLoader.getInstance().getImage("drag.gif");
				// The custom cursor's hot spot is 4 pixels in from the image's top-left corner.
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
				// Hovering a borehole highlights it; projected boreholes are checked next.
				ds.setActiveBorehole(ds.findBorehole(e.getX(), e.getY()));
				refreshGraphics(false);

			} else if (ds.findProjectedBorehole(e.getX(), e.getY()) != null) {

				ds.setActiveBorehole(ds.findProjectedBorehole(e.getX(), e.getY()));
				refreshGraphics(false);

			} else if (controllingWindow.getActiveLayer() != null
					&& (controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection ||
							controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer ||
							controllingWindow.getActiveLayer().getLayer() instanceof Phase)) {

				// On annotation, shape and phase layers, hovering shows hints and may change drag
				// modes.
				detectHovers(e);

			} else {
				ds.setActiveBorehole(null);

				if ((controllingWindow.getDrawingModes().newLine() || controllingWindow.getDrawingModes()
						.polygonTool()) && ds.getActiveLine() != null) {

					// draw a trail from the last vertex of the line to the pointer
					WZVertex lastVertex = ds.getActiveLine().getLastVertex();
					// When the line has no last vertex but has vertices, the first one is used as
					// the trail's start.
					if (lastVertex == null && ds.getActiveLine().getNumVertices() > 0)
						lastVertex = ds.getActiveLine().getVertices().get(0);

					if (lastVertex != null) {
						Point2D.Double lastPoint = PanelCoordinateTranslation.translatePanelWZToXY(lastVertex,
								controllingWindow.getScaling(), controllingWindow.getScope());

						penTrailLine = new Line2D.Double(lastPoint, new Point2D.Double(e.getX(), e.getY()));
						refreshGraphics(false);
					}
				} else if (controllingWindow.getDrawingModes().ellipseTool()
						|| controllingWindow.getDrawingModes().rectangleTool()) {
					// With the ellipse or rectangle tool the method returns here, so the cursor,
					// active section and coordinates are not updated.
					return;
				}
				controllingWindow.setCursor(controllingWindow.getDefaultCursor());
			}
		}

		// Each move makes this panel's section the session's active cross-section.
		SessionWorkspace.setActiveCrossSection(this.cs);

		// The location panel's coordinates are updated on every move that reaches this point.
		showCoordinates(e);
	}

	private void pickRockCode(MouseEvent e) {
		// Rock code under the pointer, in priority order: crossing-section dot code, correlation
		// line rock code, "Fault" for a fault stick, then a nearby marker's GEOLOGY attribute.
		String dotCode = ds.findCrossingSectionDot(e.getX(), e.getY());
		if (dotCode != null) {
			SessionWorkspace.setNewLineName(dotCode);
			return;
		}
		// Lines are looked at only when no crossing-section dot matched.
		LineInSection tempLine = ds.findWhichLine(e.getX(), e.getY());

		if ((tempLine != null) && (tempLine instanceof CorrelationLine)) {
			SessionWorkspace.setNewLineName(((CorrelationLine) tempLine).getRockCode());
			return;
		} else if ((tempLine != null) && (tempLine instanceof FaultStick)) {
			SessionWorkspace.setNewLineName("Fault");
			return;
		}

		// Markers are searched only when no line is under the pointer.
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
					// The marker matches when the pointer W is within 10 of it either way and its
					// Z lies from the marker's Z to 20 above; a marker at W 500, Z 30 matches W
					// strictly between 490 and 510 and Z from 30 to 50.
					if (wz.getX() + 10 > m.getWPos() && wz.getX() - 10 < m.getWPos()) {

						// A marker without a Z uses the first profile line's elevation at its W.
						String zString = m.getAttributeValue("Z");
						if (zString == null || zString.equals(""))
							zString = String.valueOf(cs.getProfile().getProfileLines().get(0).getElevationAtW(m.getWPos()).get(0));

						// A Z that cannot be parsed is skipped without a message.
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
		// Shows W and Z under the pointer, the depth below the ground profile, and the map X and
		// Y.
		WZLocationPanel valuesPanel = controllingWindow.getWZLocationPanel();
		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
				controllingWindow.getScaling(), controllingWindow.getScope());

		double wPos = wzPos.getX();
		double zPos = wzPos.getY();
		valuesPanel.setWValLabel(wPos);
		valuesPanel.setZValLabel(zPos);
		// Depth starts as NaN and stays so when the profile gives no elevation at this W.
		valuesPanel.setDepthValLabel(Double.NaN);

		if (cs.getProfile() != null) {
			List<Double> profileW = cs.getProfile().getProfileLines().get(0).getElevationAtW(wPos);
			Double profileWValue = Double.NaN;
			if (profileW != null && profileW.size()>0)
				profileWValue = (profileW).get(0);
			if (!profileWValue.isNaN()) {
				// Depth = ground elevation - Z; ground 45 at Z 30 gives 15.
				double depthValue = profileWValue - zPos;
				valuesPanel.setDepthValLabel(depthValue);
			}
		}

		// The map X and Y come from the W position along the section's map line coordinates.
		PointXY pxy = CoordinateConverter.convertMToMaplineXYCoords(wPos, ds.getMMapLineCoordinates());
		valuesPanel.setXValLabel(pxy.getX());
		valuesPanel.setYValLabel(pxy.getY());
		valuesPanel.refreshGraphics();
	}

	/**
	 * Positive wheel rotation zooms out; zero or negative zooms in.
	 */
	public MouseWheelListener getZoomListener(final SectionWindow parent) {
		return new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {

				int notches = e.getWheelRotation();

				// The zoom keeps the point under the pointer fixed.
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
		// The W, Z under the pointer is recorded before the scale changes.
		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
				controllingWindow.getScaling(), controllingWindow.getScope());
		// The Ctrl state is passed on to the scaling's zoom step.
		controllingWindow.getScaling().zoomIn(e.isControlDown());
		// The Z scope is recalculated after each zoom step.
		controllingWindow.getScope().calcZScope();

		Point2D.Double prevScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wzPos.getX(), wzPos.getY()),
				controllingWindow.getScaling(), controllingWindow.getScope());

		// The margins move by the pixel distance the recorded point shifted; if it moved from x
		// 300 to 340, the left margin drops by 40.
		int deltaX = e.getX() - (int) prevScreen.getX();
		int deltaY = e.getY() - (int) prevScreen.getY();

		// Moving the margins brings the recorded point back under the pointer.
		controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
		controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
	}

	protected void zoomOut(MouseWheelEvent e) {
		Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
				controllingWindow.getScaling(), controllingWindow.getScope());

		// Zooming out uses the same steps as zoomIn in reverse: record the point, zoom out, and
		// move the margins to keep it under the pointer.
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

		// The step is 1/scale in real units, about one screen pixel at any zoom; at scale 4 it is
		// 0.25.
		double distance = 1 / getScale();

		// The arrow keys and keypad arrows nudge the active shape; F5 rebuilds polygons; any other
		// key goes to the active shape's text.
		switch (keyCode) {
			case KeyEvent.VK_LEFT:
				moveActiveShape(-distance, 0.0);
				break;

			case KeyEvent.VK_UP:
				moveActiveShape(0.0, distance);
				break;

			case KeyEvent.VK_RIGHT:
				moveActiveShape(distance, 0.0);
				break;

			case KeyEvent.VK_DOWN:
				moveActiveShape(0.0, -distance);
				break;

			case KeyEvent.VK_KP_UP:		//Keypad up arrow
				moveActiveShape(0.0, distance);
				break;

			case KeyEvent.VK_KP_DOWN:		//Keypad down arrow
				moveActiveShape(0.0, -distance);
				break;

			case KeyEvent.VK_KP_LEFT:		//Keypad left arrow
				moveActiveShape(-distance, 0.0);
				break;

			case KeyEvent.VK_KP_RIGHT:		//Keypad right arrow
				moveActiveShape(distance, 0.0);
				break;

			// F5 rebuilds polygons and refreshes with a full polygon recreation.
			case KeyEvent.VK_F5:
				ds.updatePolygons();
				refreshGraphics(true);
				break;

			default:
				// Other keys are passed to the text typing handler.
				typeToTextBox(keyCode, keyChar);

				break;
		}

		// The panel is refreshed after every key.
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

		// Nudging works only outside shape mode on an annotation layer, and only when
		// activeAnnotation is a Shape.
		if (!controllingWindow.isShapeMode() && al != null
				&& al.getLayer() instanceof AnnotationCollection) {

			if (activeAnnotation instanceof Shape) {
				// The anchor is read from the ANCHOR_X and ANCHOR_Y attributes, so the shape must
				// carry both.
				double x = activeAnnotation.getAuxiliaryAttributes().getAuxiliaryAttribute("ANCHOR_X").getValueAsFloat();
				double y = activeAnnotation.getAuxiliaryAttributes().getAuxiliaryAttribute("ANCHOR_Y").getValueAsFloat();

				x += dx;
				y += dy;

				// The moved anchor is written back as strings.
				activeAnnotation.getAuxiliaryAttributes().setAttributeValue("ANCHOR_X", String.valueOf(x));
				activeAnnotation.getAuxiliaryAttributes().setAttributeValue("ANCHOR_Y", String.valueOf(y));
			}
		}
	}

	private void typeToTextBox(int keyCode, char keyChar) {
		ProfileWindowLayer al = controllingWindow.getActiveLayer();

		// Typing works only outside shape mode on an annotation layer, and only when
		// activeAnnotation is a Shape.
		if (!controllingWindow.isShapeMode() && al != null
				&& al.getLayer() instanceof AnnotationCollection) {

            if (activeAnnotation instanceof Shape) {
                AuxiliaryAttribute textAttr = activeAnnotation.getAuxiliaryAttributes().getAuxiliaryAttribute("TEXT");

                // A Shape whose TEXT is missing or empty ignores keys, so after backspace removes
                // the last character further typing has no effect.
                if (textAttr != null && textAttr.getValue() != null && textAttr.getValue().length() > 0) {

                    String text = textAttr.getValue();

                    // Backspace removes the last character.
                    if (keyCode == KeyEvent.VK_BACK_SPACE) {
                        text = text.substring(0, (text.length() - 1));
                        activeAnnotation.getAuxiliaryAttributes().setAttributeValue("TEXT", String.valueOf(text));
                    } else if (keyChar != KeyEvent.CHAR_UNDEFINED) {
                        // append the typed character
                        text += keyChar;
                        // The typed character is appended and written back to TEXT.
                        activeAnnotation.getAuxiliaryAttributes().setAttributeValue("TEXT", String.valueOf(text));
                    }
                }
            }
		}
	}

	public void detectHovers(MouseEvent e) {
		// All hover state is cleared first, so only the target found in this call shows.
		activeAnnotation = null;

		hoverPicks = null;
		hoverW = null;
		this.hoverText = null;
		hoverFill = null;

		// A crossing-section dot code takes priority over lines and other targets.
		String dotCode = ds.findCrossingSectionDot(e.getX(), e.getY());
		if (dotCode != null)
			this.hoverText = dotCode;

		if (this.hoverText == null) {
			// Lines under the pointer come next.
			LineInSection tempLine = ds.findWhichLine(e.getX(), e.getY());
			if ((tempLine != null) && (tempLine instanceof CorrelationLine)) {
				this.hoverText = ((CorrelationLine) tempLine).getRockCode();
				// A correlation line's tooltip uses its rock colour as the fill.
				hoverFill = SessionWorkspace
						.getRockColour(((CorrelationLine) tempLine).getRockCode());
				// When the session's global property is not the standard one, the code's property
				// value is appended in brackets.
				if (SessionWorkspace.isGlobalPropertyNonStandard())
					this.hoverText += " [" + SessionWorkspace.getCodePropertyValue(((CorrelationLine) tempLine).getRockCode()) + "]";
			} else if ((tempLine != null) && (tempLine instanceof FaultStick)) {
				// Fault sticks show "Fault" with their name in brackets when they have one.
				this.hoverText = "Fault";
				if (tempLine.getGeoObjectIdentifier().getName() != null)
					this.hoverText += " [" + ((FaultStick) tempLine).getGeoObjectIdentifier().getName() + "]";
			} else if (tempLine != null && tempLine instanceof ShapeLine) {
				// no hover text for shape lines
			} else if (ds.detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY()))) {
				// no hover text over a settings button
			} else if (tempLine == null) {
				// With no line under the pointer: borehole icon, borehole position, annotations,
				// image handles, primitive shapes.
				if (ds.findBorehole(e.getX(), e.getY()) != null) {
					this.hoverText = "Right-click on icon to see borehole menu";
				} else if (ds.findBoreholePosition(e.getX(), e.getY()) != null) {

					// A borehole position shows the borehole name followed by the track name under
					// the pointer.
					Borehole bh = ds.findBoreholePosition(e.getX(), e.getY());
					this.hoverText = bh.getName();
					// The track name comes from the drawable borehole at the pointer.
					String trackName = ds.getDrawableBoreholes().get(bh).findBoreholeTrackName(e.getX(), e.getY());

					this.hoverText += " " + trackName;
				} else if (controllingWindow.getActiveLayer() != null
						&& controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection) {
					// An annotation under the pointer becomes activeAnnotation and gets a "Drag to
					// re-position" hint naming its type.
					Annotation annotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
					if (annotation != null) {
						activeAnnotation = annotation;

						// The hint is built up from this prefix plus the annotation type.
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
							// Shapes get no tooltip, and a non-active shape resets the cursor; the
							// return skips the final refresh.
							Annotation activeAnno = ((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getActive();
							if (annotation != activeAnno) {
								this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							}
							// The tooltip is cleared for shapes before returning.
							this.hoverText = null;
							return;
						}
						this.hoverText += ", right-click for more options";
					} else {
						// The callout label, picture resize and arrow resize hit tests follow when
						// no annotation body was hit.
						annotation = findActiveCalloutByLabel(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());

						if (annotation != null) {
							this.hoverText = "Drag to re-position label";
						} else {
							// A picture resize handle sets activeAnnotation and shows a resize
							// hint.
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
					// Image handles show a move or resize hint.
					if (ds.isImageDragging()){
						this.hoverText = "Drag to re-position image";
					} else if (ds.isImageResizing()){
						this.hoverText = "Drag to re-size image";
					}
				} else if (ds.getActivePrimitiveShape() != null) {
					// Hovering a primitive shape sets drag or resize mode, so the following press
					// acts on it.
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

		// The tooltip anchor moves only when there is tooltip text.
		if (this.hoverText != null) {
			hoverX = e.getX();
			hoverY = e.getY();
		} else if (e.isShiftDown()) {
			// Otherwise, with Shift held, the crosshair and borehole pick log are prepared at the
			// pointer.
			double wPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
					controllingWindow.getScaling(), controllingWindow.getScope()).x;
			double zPos = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(),
					controllingWindow.getScaling(), controllingWindow.getScope()).y;

			// W must be strictly inside the section: for a 200-long section, W 0 and W 200 are
			// excluded.
			if (wPos > 0 && wPos < cs.getLength()) {
				hoverW = new WZVertex(wPos, zPos);
				hoverPicks = CrossSectionUtils.generatePickLog(cs, wPos);
			}
		}
		// The panel is refreshed at the end of every call that reaches here.
		refreshGraphics(false);
	}

	/**
	 * The preferred viewport is 4000x4000 pixels.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		Dimension d = new Dimension(4000, 4000);
		return d;
	}

	/**
	 * Block and unit scroll increments are both 100 pixels.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 100;
	}

	/**
	 * The panel does not track the viewport's height or width, so it keeps its own size and the
	 * viewport scrolls it.
	 */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 100;
	}



	/**
	 * Refresh the cross-section panel graphics; e.g. after a line has been added
	 *
	 * @param recreatePolygons If set to true then the vectors used to hold the
	 * polygons representing this section on the panel are recreated (which can
	 * be a time consuming process if correlated extents are drawn and there are
	 * many records in the map database. If set to false then the existing
	 * shapes are reused (which is a very short operation) but the section
	 * panels will need redrawing to reflect any changes in the old data (although
	 * this should happen automatically)
	 */
	public void refreshGraphics(boolean recreatePolygons)
	{       
		generateCroplineIntersectionList();

		// True rebuilds the section and intersection lists here and in every other section window.
		if(recreatePolygons)
		{
			//Generate the intersecting sections list - this will likely add to the length of time this call takes
			ds.setSectionChanged();

			// Correlated extents are recalculated only when the section has an extent map.
			if(cs.getCorrelatedExtentMap() != null)
			{
				cs.calculateCorrelatedExtents();               
			}

			// This section's intersecting-sections list is rebuilt first, then every other
			// window's.
			ds.createIntersectingSectionsList();   

			//Refresh the intersecting sections lists of all other section windows
			for(JPanel jp: SessionWorkspace.getListSectionWindows())
			{
				// Each entry of the session's section-window list is cast to SectionWindow.
				SectionWindow sw = (SectionWindow)jp;

				// Windows are compared by the hash code of their sections, so this panel's own
				// window is skipped.
				if(sw.getCrossSection().hashCode() != this.cs.hashCode())
				{
					sw.getGraphicsPanel().getDrawableSection().createIntersectingSectionsList();
					sw.getGraphicsPanel().getDrawableSection().setSectionChanged();
					sw.validate();
					sw.repaint();
				}
			}
		}

		//Regenerate the markers and put them in the section object
		if(cs.haveMarkersChanged())
		{
			// Markers are regenerated from all shape layers only when the section reports them
			// changed, and the flag is cleared afterwards.
			List<CrossSectionMarker> markers = CrossSectionUtils.detectMarkers(cs,ShapeLayerManager.getAllLayers());
			CrossSectionMarkerCollection markColl = new CrossSectionMarkerCollection(markers);
			cs.setMarkerCollection(markColl);
			// Clearing the flag means the markers are rebuilt only after the next change.
			cs.setMarkersChanged(false);
		}

		// The whole window is validated and repainted, not just this panel.
		controllingWindow.validate();
		controllingWindow.repaint();

	}

	/**
	 * Set the cross-section object for this panel
	 *
	 * @param cs The cross-section shown in this panel
	 */
	public void setSection(CrossSection cs)
	{
		// Only the section reference is replaced; the DrawableSection built in the constructor is
		// left as it is.
		this.cs = cs;
	}

	public CrossSection getSection()
	{
		return this.cs;
	}

	/**
	 * @return The drawable section object for this cross section panel
	 */
	public DrawableSection getDrawableSection()
	{
		return ds;
	}
	
	public void stopAnimate()
	{
		// Stops the image and the timer; startAnimate must have run first.
		animated = false;
		t.stop();
	}

	/**
	 * Timer listener that steps the animated image and repaints.
	 */
	public class AnimListener implements ActionListener	
	{
		public void actionPerformed(ActionEvent event) 
		{
			// Each tick moves the image 10 pixels right.
			hogW = hogW + 10;
			
			// Once past width minus 100 the image jumps back to 0.
			if(hogW > getWidth() - 100)
			{
				hogW = 0;
			}
		    
			repaint();
		}
	}
	
	public void startAnimate()
	{
		// Each call makes a new 100-millisecond timer that ticks AnimListener.
		animated = true;
		// The timer repeats every 100 milliseconds.
		t = new Timer(100,new AnimListener());
		t.start();
	}

	/**
	 * Called when the window is zoomed in/out, to keep the mouse point on the
	 * same place
	 *
	 * @param mouseX - The new x cooordinate
	 * @param mouseY - The new y coordinate
	 * @param oldLeftMargin Previous left margin
	 * @param oldTopMargin Previous top margin
	 * @param zoomOut Indicates if this has been a zoom in or out
	 */
	public void centreZoomPosition(int mouseX, int mouseY, int oldLeftMargin, int oldTopMargin, boolean zoomOut)
	{
		double newX=0.0, newY=0.0;
		// Zooming out multiplies the offset from the margin by the scale factor, and zooming in
		// divides it: factor 2, mouse 300 and margin 100 give 500 out or 200 in.
		if(zoomOut)
		{
			newX = ((mouseX-oldLeftMargin)*controllingWindow.getScaling().getScaleFactor())+oldLeftMargin;
			newY = ((mouseY-oldTopMargin)*controllingWindow.getScaling().getScaleFactor())+oldTopMargin;
		}
		else
		{
			newX = ((mouseX-oldLeftMargin)/controllingWindow.getScaling().getScaleFactor())+oldLeftMargin;
			newY = ((mouseY-oldTopMargin)/controllingWindow.getScaling().getScaleFactor())+oldTopMargin;
		}

		// The margins shift so that the computed point lands at the panel centre.
		double xCentreMovedBy = (this.getWidth()/2) - newX;
		double yCentreMovedBy = (this.getHeight()/2) - newY;

		int newLeftMargin = oldLeftMargin + (int)xCentreMovedBy;
		int newTopMargin  = oldTopMargin  + (int)yCentreMovedBy;

		// The new margins and centre are written to the window's scaling.
		controllingWindow.getScaling().setLeftMargin(newLeftMargin);
		controllingWindow.getScaling().setTopMargin(newTopMargin);
		controllingWindow.getScaling().setCentrePosition(newX, newY);

	}

	/**
	 * Set the colour of the background of the cross-section area
	 *
	 * @param c The new background colour
	 */
	public void setBackgroundColour(Color c)
	{
		// The colour is saved in the window configuration and used for the next paint.
		controllingWindow.getWindowConfiguration().setCanvasColour(c);
		bgColour = c;
		this.refreshGraphics(false);
	}


	private boolean checkClickSpeed()
	{
		Integer timerInterval =
		(Integer)Toolkit.getDefaultToolkit().
		getDesktopProperty(
				"awt.multiClickInterval");
		timer = new Timer(timerInterval, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (doubleClick) {
					doubleClick = false;
				}
			}
		});
		timer.setRepeats(false);
		timer.start();

		return doubleClick;
	}


	/**
	 * Only queries the cropline marker flag; the cropline intersection list is not regenerated here
	 */
	public void generateCroplineIntersectionList()
	{	
		showCroplineMarkers();
	}

	public void detectStructureContourIntersects()
	{
		// Runs only when contour markers are shown.
		if(showContourMarkers())
		{
			// Only the first contour map in the session is used, so at least one must exist.
			contourIntersects =
				CrossSectionUtils.detectStructureContourIntersects(cs,
						SessionWorkspace.getContourMaps().get(0).getContours());
			generateContourMarkers();
		}
	}

	public void generateContourMarkers()
	{

		// Existing markers are cleared only when there are new intersections.
		if(contourIntersects != null && contourIntersects.size() > 0)
		{
			// Old contour markers are removed before the new ones are added.
			cs.clearContourMarkers();

			for(Double d: contourIntersects.keySet())
			{
				double                wPos       = d.doubleValue();
				Contour               contour    = contourIntersects.get(wPos);

				// Each W gets a marker at the contour's elevation that keeps a link to its
				// contour.
				WZContourMarker marker = new WZContourMarker(wPos,contour.getElevation());
				marker.setContour(contour);
				cs.addContourMarker(marker);
			}
		}
	}

	public void generateOutSubCropMarkers()
	{
		// Does nothing until mapCLIntersections has been set.
		if(mapCLIntersections == null)
			return;

		// Existing out-sub-crop markers are cleared before new ones are added.
		cs.clearOutSubCropMarkersList();

		for(Double d: mapCLIntersections.keySet())
		{
			double wPos = d.doubleValue();
			// Only croplines get markers; other map-plane lines are skipped.
			if(mapCLIntersections.get(wPos) instanceof Cropline)
			{
				Cropline cropline = (Cropline)mapCLIntersections.get(wPos);

				//First check if we've already got a cropline snap - if so then don't put an 'overrung' marker here
				if(ds.checkForCroplineSnaps(wPos, cropline) == true)
					continue;

				// A cropline already snapped at this W is skipped, so no second marker is placed.
				WZVertex previousWZ = null;
				WZVertex eachWZ = null;
				Line2D.Double segment = null;
				Point2D.Double result = new Point2D.Double(-1.0,-1.0);

				//Iterate through the profile to determine the exact position on the line
				//(i.e. is it greater than, less than, or equal to the elevation at this point)
				if(cs.getProfile() != null && cs.getProfile().getProfileLines() != null)
				{
					// At most one marker is placed per cropline W: the search stops at the first
					// profile segment that spans it.
					boolean positionDetected = false;
					for(ProfileLine eachPL: cs.getProfile().getProfileLines())
					{
						for(int i=1;i<eachPL.getVertices().size();i++)
						{
							eachWZ = eachPL.getVertices().get(i);
							previousWZ = eachPL.getVertices().get(i-1);

							// Both bounds are inclusive, so a W at a vertex matches the first
							// segment that ends there.
							if( previousWZ.getW() <= wPos && eachWZ.getW() >= wPos)
							{	           
								//Correct point found, use this profile line
								segment = new Line2D.Double(new Point2D.Double(eachWZ.getW(),eachWZ.getZ()),
										new Point2D.Double(previousWZ.getW(),previousWZ.getZ()));
								// The marker's Z is placed on the profile segment at W.
								result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment,wPos);

								WZCroplineArrowVertex wzCLAVertex =
									new WZCroplineArrowVertex(result.x,result.y);
								wzCLAVertex.setCropline(cropline);
								cs.addItemToOutSubCropMarkersList(wzCLAVertex);
								positionDetected = true;
								break;
							}
						}
						// Stops scanning further profile lines once a position is found.
						if(positionDetected)
						{
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Attach the cross-section panel graphics related key-bindings
	 */
	private void attachKeyBindings()
	{ 
		// Keys 1, 2 and 3 set the line style to observed, inferred and conjectural; Delete removes
		// the active line after confirmation; Escape cancels the pen.
		KeyStroke key1       = KeyStroke.getKeyStroke(KeyEvent.VK_1, 0, false);
		KeyStroke key2       = KeyStroke.getKeyStroke(KeyEvent.VK_2, 0, false);
		KeyStroke key3       = KeyStroke.getKeyStroke(KeyEvent.VK_3, 0, false);
		KeyStroke delete     = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
		KeyStroke escape     = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);


		// The line style is set in the session and the main window refreshes its style display.
		Action key1Action = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			SessionWorkspace.setLineStyle(LineStyle.OBSERVED);
			SessionWorkspace.getMainWindow().updateLineStyle();
		}};

		Action key2Action = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			SessionWorkspace.setLineStyle(LineStyle.INFERRED);
			SessionWorkspace.getMainWindow().updateLineStyle();
		}};

		Action key3Action = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			SessionWorkspace.setLineStyle(LineStyle.CONJECTURAL);
			SessionWorkspace.getMainWindow().updateLineStyle();
		}};

		// Delete asks for confirmation naming the line, then removes it in the same way as the
		// popup's Delete item.
		Action deleteKeyAction = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			if(ds.getActiveLine() != null)
			{
				String msg = "";

				if(ds.getActiveLine() instanceof FaultStick)
				{
					msg = ": fault stick";
					if(((FaultStick)ds.getActiveLine()).getName() != null)
						msg = msg + " '" + ((FaultStick)ds.getActiveLine()).getName() + "'";
				}
				else if(ds.getActiveLine() instanceof CorrelationLine)
				{
					msg = " " + ((CorrelationLine)ds.getActiveLine()).getRockCode();
				}

				// The message names the line as in the popup, for example "Delete line: fault
				// stick 'F1'".
				int answer = JOptionPane.showConfirmDialog(
						controllingWindow,"Delete line" + msg,"Delete line", JOptionPane.YES_NO_OPTION);

				if(answer == JOptionPane.YES_OPTION)
				{
					ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
					SessionWorkspace.refreshTreePane();


					// Fault sticks are removed from the tree under the section and under their
					// parent fault.
					if(ds.getActiveLine() instanceof FaultStick)
					{
						FaultStick fs = (FaultStick) ds.getActiveLine(); 
						SessionWorkspace.removeFromTree(fs, cs);
						//Remove from parent faults if appropriate
						if(fs.getParentFault() != null)
							SessionWorkspace.removeFromTree(fs, fs.getParentFault());
					}

					ds.deleteLine();
					ds.updatePolygons();
				}
			}

		}};

		// Escape cancels the pen tool in the window.
		Action escapeKeyAction = new AbstractAction() { public void actionPerformed(ActionEvent e) 
		{
			System.out.println("Escape!");
			controllingWindow.cancelPen();
		}};


		// Each key stroke is mapped to an action name in the input map and the action in the
		// action map.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key1, "OBS");
		getActionMap().put("OBS", key1Action);

		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key2, "INF");
		getActionMap().put("INF", key2Action);

		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key3, "CON");
		getActionMap().put("CON", key3Action);


		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(delete, "DELETELINE");
		getActionMap().put("DELETELINE", deleteKeyAction);

		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
		getActionMap().put("ESCAPE", escapeKeyAction);
	}

	/**
	 * Sets whether or not section markers are to be shown in printed cross sections
	 *
	 * @param setHideMarkers true to show markers in printouts, false otherwise
	 */
	public void setShowCroplineMarkers(boolean setHideMarkers)
	{
		this.showCroplineMarkers = setHideMarkers;
	}

	/**
	 * Gets whether or not section markers are to be shown in printed cross sections
	 *
	 * @return true to show markers in printouts, false otherwise
	 */
	public boolean showCroplineMarkers()
	{
		return showCroplineMarkers;
	}

	/**
	 * Sets whether or not contour markers are to be shown in printed cross sections
	 *
	 * @param setHideMarkers true to show markers in printouts, false otherwise
	 */
	public void setShowContourMarkers(boolean setHideMarkers)
	{
		this.showContourMarkers = setHideMarkers;
	}

	/**
	 * Gets whether or not contour markers are to be shown in printed cross sections
	 *
	 * @return true to show markers in printouts, false otherwise
	 */
	public boolean showContourMarkers()
	{
		return showContourMarkers;
	}

	/**
	 * Adds structure contour marker positions in the form af an additional elevation to the existing profile
	 */
	public void insertStructureContours()
	{
		// Contour markers are inserted into the profile as extra vertices.
		if(cs.getContourMarkers() != null && cs.getContourMarkers().size() > 0)
		{
			List<WZVertex> vertices = new ArrayList<WZVertex>();
			vertices.addAll(cs.getContourMarkers());

			// The flag true is passed on to the profile insertion.
			CrossSectionUtils.insertVerticesInProfile(cs, vertices, true);
		}
	}

	/**
	 * Adds metadata menu items for a fault stick to the parent menu
	 *
	 * @param fs The fault stick whose metadata is handled
	 * @param parentMenu The menu which these options should be added to
	 */
	private void buildFaultStickMetadataMenu(final FaultStick fs, JMenu parentMenu)
	{
		// The metadata record is looked up once, when the menu is built, and the item actions use
		// that value.
		final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(fs);

		//View metadata
		if(metadata != null)
		{
			// View and copy items appear only when the fault stick has a metadata record.
			JMenuItem viewMetaItem = new JMenuItem("View Metadata Entries");
			viewMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMetaItem.setToolTipText("View metadata entries for this record");
			viewMetaItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new MetadataRecordSummaryDialog(metadata);
				}
			});

			parentMenu.add(viewMetaItem);

			
			JMenuItem copyMetaItem = new JMenuItem("Copy Metadata To Clipboard");
			copyMetaItem.setToolTipText("Copies all metadata entries from this object to the clipboard");
			copyMetaItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SessionWorkspace.setClipboardObject(metadata);
				}
			});

			parentMenu.add(copyMetaItem);
		
		}

		//View Parent Metadata
		if(fs.isSnappedToMappedFault() && fs.getParentFault() != null)
		{                
			// Parent fault metadata is offered only for sticks snapped to a mapped fault that has
			// a record.
			final MetadataRecord parentMetadata = SessionWorkspace.getMetadataRecord(fs.getParentFault());

			if(parentMetadata != null)
			{
				JMenuItem viewPMetaItem = new JMenuItem("View Parent Fault Trace Metadata Entries");
				viewPMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
				viewPMetaItem.setToolTipText("View metadata entries for this record");
				viewPMetaItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new MetadataRecordSummaryDialog(parentMetadata);
					}
				});

				parentMenu.add(viewPMetaItem);
			}
		}

		//Create new metadata entry
		JMenuItem addMetaItem = new JMenuItem("Create Metadata Entry");
		// Creating an entry makes a record first if there is none and links it to the fault stick.
		addMetaItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MetadataRecord tmpRec = metadata;

				//Create metadata record
				if(tmpRec == null)
				{
					// A new record's id is set on the fault stick and the record added to the
					// session.
					MetadataRecord newmetadata = new MetadataRecord();
					fs.setMetadataID(newmetadata.getMetadataID());
					SessionWorkspace.addMetadataRecord(newmetadata);
					tmpRec = newmetadata;
				}

				MetadataPropertyDialog mpd = new MetadataPropertyDialog(tmpRec,null);

				// A created entry is added to the tree.
				if(mpd.entryCreated())
				{
					//Add the new entry to the tree
					SessionWorkspace.addToTree(mpd.getCreatedEntry());
				}
			}
		});

		parentMenu.add(addMetaItem);

		//(Paste) Citation Entry(s)

		Object co = SessionWorkspace.getClipboardObject();

		// A reference on the clipboard offers an entry created from that citation.
		if(co != null && co instanceof BasicReference)
		{
			final BasicReference ref = (BasicReference)co;

			//Don't load the entire citation text if it is longer than 40 characters in length
			int endIndex = ref.getDescription().length();
			// The label shows up to 40 characters of the description followed by "...", even when
			// the description is shorter.
			endIndex = Math.min(endIndex,40);
			JMenuItem citationItem =
				new JMenuItem("Create Metadata Entry From Citation [" + ref.getDescription().substring(0,endIndex) + "...]");
			citationItem.setToolTipText(ref.getDescription());
			citationItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String commentStr =
						JOptionPane.showInputDialog(
								SessionWorkspace.getMainWindow(), "Comment",
							"Add a comment (optional, click Cancel to skip)",
							JOptionPane.QUESTION_MESSAGE);

					// The entry refers to the citation by its id.
					MetadataEntry m = new MetadataEntry();
					m.setReference(ref.getID());
					// A comment is stored only when it is not blank.
					if(commentStr != null && commentStr.trim().length() > 0)
						m.setDescription(commentStr);

					MetadataRecord tmpRec = metadata;

					//Create metadata record
					if(tmpRec == null)
					{
						MetadataRecord newmetadata = new MetadataRecord();
						fs.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}

					// The entry is added to the record and the tree.
					tmpRec.addEntry(m);
					SessionWorkspace.addToTree(m);
				}
			});

			parentMenu.add(citationItem);
		}


		//Set geological Properties

		JMenuItem setGeoPropertiesItem = new JMenuItem("Enter Fault Metadata");
		// Fault metadata is entered through a dialog, creating the record first if needed.
		setGeoPropertiesItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MetadataRecord tmpRec = metadata;

				//Create metadata record
				if(tmpRec == null)
				{
					MetadataRecord newmetadata = new MetadataRecord();
					fs.setMetadataID(newmetadata.getMetadataID());
					SessionWorkspace.addMetadataRecord(newmetadata);
					tmpRec = newmetadata;
				}

				new GeologicalPropertiesDialog(tmpRec);
			}
		});

		parentMenu.add(setGeoPropertiesItem);
		
		// A metadata record on the clipboard offers a paste, labelled with its entry count.
		if(co != null && co instanceof MetadataRecord)
		{
			final MetadataRecord mr = (MetadataRecord)co;

			int i = mr.getEntryCount();

			JMenuItem pasteItem = 
				new JMenuItem("Paste " + i + "x Metadata Entries From Clipboard");

			pasteItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					MetadataRecord tmpRec = metadata;

					//Create metadata record
					if(tmpRec == null)
					{
						MetadataRecord newmetadata = new MetadataRecord();
						fs.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}

					// Mode 0 is merge-and-keep, used without asking when the record has no
					// entries; 1 replaces; 2 or closing cancels.
					int mode = 0;
					if(tmpRec.hasEntries())
					{
						Object[] options = {"Merge & Keep", "Merge & Replace", "Cancel" };
						int answer = JOptionPane.showOptionDialog(
								controllingWindow,
							"Object already has metadata entries." + "\n" + "How would you like to proceed?",
							"Merge?",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							options,
							options[0]);

						mode = answer;
					}

					//Cancel (or dialog closed)
					if(mode == 2 || mode == JOptionPane.CLOSED_OPTION)
						return;
					else
					{
						// Entries are matched by name: a match is updated only in replace mode,
						// and new names are copied in and added to the tree.
						for(MetadataEntry me: mr.getEntries())
						{
							MetadataEntry existingEntry =
								tmpRec.getMetadataEntryByName(me.getName());

							// Existing entries are left as they are in keep mode.
							if(existingEntry != null)
							{
								//Merge and replace
								if(mode == 1)
									existingEntry.copyValues(me,true);

								continue;
							}
							else
							{
								// New entries copy all values from the clipboard entry.
								MetadataEntry newEntry = new MetadataEntry();
								newEntry.copyValues(me,true);
								tmpRec.addEntry(newEntry);
								SessionWorkspace.addToTree(newEntry);
							}
						}
					}
				}
			});

			parentMenu.add(pasteItem);
		}
	}

	public BufferedImage toImage()
	{               
		// The image has the panel's size and RGB pixels; BufferedImage requires a width and height
		// of at least 1.
		BufferedImage im = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting into the image uses the same drawing as on screen.
		this.paint(im.getGraphics());
		return im;
	}

	/**
	 * Implementation of the ClockWatcher interface method for the automatic carriage of TimeKeeper information.
	 *
	 * @param tk A {@link TimeKeeper} object providing information about the timeline and algorithmic settings of timeline controls.
	 */
	public void updateClockWatcher(TimeKeeper tk)
	{
		// Stored even when null; a null keeper means paintComponent draws no time box.
		this.tk = tk;

		// A non-null keeper is passed to the DrawableSection and the panel repainted.
		if(tk != null)
		{
			ds.updateClockWatcher(tk);
			this.validate();
			repaint();
		}
	}

	/**
	 * Returns whether guide lines are switched on
	 *
	 * @return true if guide lines are switched on
	 */
	public boolean getPrintCSMGuideLines()
	{
		// Guide lines are on while a CSM shape line node is being dragged.
		return guideLinesOnOff;
	}
	
	
	//Findactive section for primitive shapes
	
	public void findActivePrimitiveShape(int mx, int my){
		// Needs an active layer with a layer object.
		ProfileWindowLayer activeLayer = controllingWindow.getActiveLayer();
		if (activeLayer == null) return;
		ProfileLayerable layerable = controllingWindow.getActiveLayer().getLayer();
		if (layerable == null) return;
		// A shape layer searches its own shapes; a phase searches the section's CSM layer.
		if (layerable instanceof ProfileShapeLayer || layerable instanceof Phase)
		{
			ProfileShapeLayer psl = null;
			if (layerable instanceof ProfileShapeLayer) psl = (ProfileShapeLayer)layerable;
			else if (layerable instanceof Phase) psl = cs.getCSMLayer();
			// A layer without primitive shapes leaves the current active shape unchanged.
			if (psl == null || psl.hasPrimitiveShapes() == false) return;
			for (PrimitiveShape shape : psl.getPrimitiveShapes()){
				if (ds.getDrawablePrimitiveShapes() != null){
					for (DrawablePrimitiveShape dps : ds.getDrawablePrimitiveShapes()){
						if (dps.getPrimitiveShape() == shape) {
							// Each drawable that matches a shape overwrites the active shape with
							// its boundary test, so the first hit is returned and a miss leaves it
							// null.
							ds.setActivePrimitiveShape(dps.touchingPrimitiveShapeBoundary(mx, my, controllingWindow));
							if (ds.getActivePrimitiveShape() != null) return;
						}
					}
				}
			}
		}
	}
	
	
	public void setPrimitiveShapeDrawingMode(int mx, int my){
		if (ds.getActivePrimitiveShape() != null){
			// The shape's two corners are converted to pixels.
			topLeftScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(ds.getActivePrimitiveShape().getOrigin().getX(), 
					ds.getActivePrimitiveShape().getOrigin().getY()), controllingWindow.getScaling(), controllingWindow.getScope());
			bottomRightScreen = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(ds.getActivePrimitiveShape().getOrigin().getX() + ds.getActivePrimitiveShape().getWidth(), 
					ds.getActivePrimitiveShape().getOrigin().getY() + ds.getActivePrimitiveShape().getHeight()), controllingWindow.getScaling(), controllingWindow.getScope());
			// Within 20 pixels in both directions of the origin corner sets drag mode: origin
			// (100,200) with pointer (110,215) drags.
			int deltaX1 = (int)Math.abs(topLeftScreen.getX() - mx);
			int deltaY1 = (int)Math.abs(topLeftScreen.getY() - my);
			// Dragging wins when the pointer is near both corners, because it is tested first.
			if (deltaX1 < 20 && deltaY1 < 20) {controllingWindow.getDrawingModes().setShapeDrag(); return;}
			int deltaX2 = (int)Math.abs(bottomRightScreen.getX() - mx);
			int deltaY2 = (int)Math.abs(bottomRightScreen.getY() - my);
			// Near the opposite corner sets resize mode.
			if (deltaX2 < 20 && deltaY2 < 20) {controllingWindow.getDrawingModes().setShapeResize(); return;}
			// Away from both corners, an earlier drag or resize mode returns to default.
			if (controllingWindow.getDrawingModes().shapeDragging() || controllingWindow.getDrawingModes().shapeResizing()){
				System.out.println("setPrimitiveStuff");
				controllingWindow.getDrawingModes().setDefaultMode();
			}
		}
	}
	
	
	private void buildPrimitiveShape(String type, MouseEvent e){
		Point2D.Double end = new Point2D.Double(e.getX(), e.getY());
		// An end equal to the start is moved one pixel right and down, so the shape is not empty.
		if (end.getX() == penStart.getX() && end.getY() == penStart.getY()){
			end.x = end.x + 1;
			end.y = end.y + 1;
		}
		// The factory builds the shape from the two pixel corners.
		PrimitiveShape ps = ModelComponentFactory.buildPrimitiveShape(type, penStart, end, controllingWindow);
		if (ps != null) {
			DrawablePrimitiveShape dps = new DrawablePrimitiveShape(ps);
			// The drawable is registered with the DrawableSection before the layer checks below.
			ds.createDrawablePrimitiveShape(dps);
			if (controllingWindow.getActiveLayer() != null && (controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer || controllingWindow.getActiveLayer().getLayer() instanceof Phase)){
				System.out.println("drawing shape in shape layer");
				// Shape layers stack an undo entry and then add the shape.
				if (controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer){
					ProfileShapeLayer psl = (ProfileShapeLayer)controllingWindow.getActiveLayer().getLayer();
					stackUndoable("Draw/adjust primitive shape");
					psl.addPrimitiveShape(ps);
				}
				// A phase needs a CSM before shapes can be drawn; otherwise a message is shown and
				// the method returns.
				if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();
					if (p.hasCSM() == false) {
						JOptionPane.showMessageDialog(this, "Active phase must have a CSM before drawing shapes",
								"Cannot Draw New Shape", JOptionPane.ERROR_MESSAGE);
						return;
					}
					stackUndoable("Draw/adjust primitive shape");
					cs.getCSMLayer().addPrimitiveShape(ps);
				}
				// The new shape becomes active and the pen start is cleared.
				ds.setActivePrimitiveShape(ps);
				penStart = null;
				refreshGraphics(false);
			}
		}
	}


	/**
	 * Returns -1 when no slider position is set.
	 */
	public int getSliderPosition() {
		return sliderPosition;
	}


	public void setSliderPosition(int sliderPosition) {
		this.sliderPosition = sliderPosition;
	}
	
	
	private boolean linkShapeToModelComponent(FlexibleAttribution shape, String type){
		// The active layer must be a phase, because it is cast directly.
		Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();
		// Without a CSM model the method returns false and leaves the shape as it is.
		if (ModelComponentFactory.csmModelExists(controllingWindow, p)){
			ModelComponent mc = ModelComponentFactory.getModelComponent(type, controllingWindow, p, false);
			// A null component from the factory deletes the shape line or removes the primitive
			// shape, and returns false.
			if (mc == null){
				if (shape instanceof ShapeLine){
					ds.setActiveLine((ShapeLine)shape);
					ds.deleteLine();
				}
				else if (shape instanceof PrimitiveShape){
					SessionWorkspace.removePrimitiveShape((PrimitiveShape)shape);
				}
				return false;
			}
			else {
				// A component links the shape and returns true.
				CSMManager.linkShapeToModelComponent(shape, mc);
				return true;
			}
		}
		// Returns false when there is no CSM model.
		return false;
	}
	
	
	public boolean copyPrimitiveShape(){
		// Phases are offered as targets when the active phase shape is a CSM object or the active
		// layer is a shape layer.
		boolean includePhases = false;
		if ((controllingWindow.getActiveLayer().getLayer() instanceof Phase && CSMManager.isCSMObject(ds.getActivePrimitiveShape())) ||
			controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer){
		
			includePhases = true;
		}
		// A null choice from the layer dialog means cancel, and the method returns false.
		FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(this, includePhases, cs);
		if (selectedLayer != null){
			boolean inclFlex = true;
			// The copy keeps its flexible attributes.
			PrimitiveShape newShape = ds.getActivePrimitiveShape().deepCopy(inclFlex);
			if (selectedLayer instanceof ProfileShapeLayer){
				// A copy into its own layer is nudged 50 pixels right and down so that it does not
				// sit on the original.
				for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
					if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer){
						if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())){
							Point2D.Double newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
							newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
						}
					}
				}
			}
			else {
				if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){					
					Point2D.Double newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
					newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
				}
			}
			// For shape layers the copy is added, its window layer found or created, made visible
			// and active, and the active shape cleared.
			if (selectedLayer instanceof ProfileShapeLayer){
				DrawablePrimitiveShape newDPS = new DrawablePrimitiveShape(newShape);
				ds.createDrawablePrimitiveShape(newDPS);
				((ProfileShapeLayer)selectedLayer).addPrimitiveShape(newShape);
				ProfileWindowLayer pwl = null;
				if (controllingWindow.getWindowConfiguration().hasLayers()){
					for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
						if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer) pwl = wl;
					}
				}
				// A shape layer without a window layer gets one inserted.
				if (pwl == null) pwl = createNewLayer(selectedLayer);
				pwl.setVisible(true);
				controllingWindow.setActiveLayer(pwl);
				// The active shape is cleared after copying into a shape layer.
				ds.setActivePrimitiveShape(null);
			}
			else {
				// For a phase target the window switches to that phase's layer, adding one if
				// needed, and the copy must link to a CSM component.
				boolean success = true;
				if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){
					if (controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer) != null)
						controllingWindow.setActiveLayer(controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer));
					else {
						ProfileWindowLayer wl = new ProfileWindowLayer();
						wl.setLayer((Phase)selectedLayer);
						controllingWindow.getWindowConfiguration().addLayer(wl);
						controllingWindow.setActiveLayer(wl);
					}
					controllingWindow.getActiveLayer().setVisible(true);
					// A failed link returns false before the copy is added.
					if (!linkShapeToModelComponent((FlexibleAttribution)newShape, "Unknown")){
						success = false;
					}
				}
			
				if (success == false) return success;
				// The copy is added to the section's CSM layer and given a drawable.
				cs.getCSMLayer().addPrimitiveShape(newShape);
				DrawablePrimitiveShape dps = new DrawablePrimitiveShape(newShape);
				ds.createDrawablePrimitiveShape(dps);
			}
			refreshGraphics(false);
			// Returns true after the copy is added and refreshed.
			return true;
		}
		return false;
	}
	
	
	private Point2D.Double nudgeNewPrimitiveShapeOrigin(PrimitiveShape newShape){
		
		// The offset is 50 screen pixels, so the real distance moved shrinks as the zoom
		// increases.
		Point2D.Double pixelXY = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(newShape.getOrigin().getX(), newShape.getOrigin().getY()), controllingWindow.getScaling(), controllingWindow.getScope());
		pixelXY.x = pixelXY.getX() + 50;
		pixelXY.y = pixelXY.getY() + 50;
		// The pixel position is truncated to int before it is converted back.
		return PanelCoordinateTranslation.translatePanelXYToWZ((int)pixelXY.getX(), (int)pixelXY.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
	}

	private void nudgeNewShape(ShapeLine newShape){
		// Every vertex is shifted 50 pixels right and down in screen space.
		List<WZVertex> newVertices = new ArrayList<WZVertex>();
		for (WZVertex wz : newShape.getVertices()){
			Point2D.Double pixelXY = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wz.getW(), wz.getZ()), controllingWindow.getScaling(), controllingWindow.getScope());
			pixelXY.x = pixelXY.getX() + 50;
			pixelXY.y = pixelXY.getY() + 50;
			Point2D.Double newCoord = PanelCoordinateTranslation.translatePanelXYToWZ((int)pixelXY.getX(), (int)pixelXY.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
			newVertices.add(new WZVertex(newCoord.getX(), newCoord.getY()));
		}
		// The old vertices are removed and the shifted list set.
		newShape.removeAllVertices();
		newShape.setVertices(newVertices);
	}
	
	
	public ProfileWindowLayer createNewLayer(FlexibleAttribution selectedLayer){
		// The layer must be a ProfileShapeLayer; the new window layer takes its name and is
		// inserted.
		ProfileWindowLayer wl = new ProfileWindowLayer();
		wl.setName(((ProfileShapeLayer)selectedLayer).getName());
		wl.setType(ProfileWindowLayer.SHAPE_LAYER);
		wl.setLayer((ProfileShapeLayer)selectedLayer);
		controllingWindow.getWindowConfiguration().insertLayer(wl);
		return wl;
	}
	
	
	
	public boolean copyShape(boolean makeNewShape){
		// Phases are targets only in the professional version, for a CSM shape line on a phase or
		// any shape layer.
		boolean includePhases = false;
		if (LicenseManager.isProfessionalVersion() && ((controllingWindow.getActiveLayer().getLayer() instanceof Phase && CSMManager.isCSMObject((ShapeLine)ds.getActiveLine())) ||
			controllingWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer)){
		
			includePhases = true;
		}
		// A null choice from the layer dialog returns false.
		FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(this, includePhases, cs);
		if (selectedLayer != null){
			boolean inclFlex = true;
			ShapeLine newShape = ((ShapeLine)ds.getActiveLine()).deepCopy(inclFlex);
			if (selectedLayer instanceof ProfileShapeLayer){
				for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
					if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer){
						if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())){
							// Moving (makeNewShape false) within the same layer is refused with a
							// message; duplicating nudges the copy instead.
							if (makeNewShape == false){
								JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", 
										"Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
								return false;
							}
							nudgeNewShape(newShape);
						}
					}
				}
			}
			else {
				if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){
					if (makeNewShape == false){
						JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", 
								"Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					else nudgeNewShape(newShape);
				}
			}
			// Shape layer targets get the copy and a visible, active window layer.
			if (selectedLayer instanceof ProfileShapeLayer){
				((ProfileShapeLayer)selectedLayer).addShape(newShape);
				ProfileWindowLayer pwl = null;
				if (controllingWindow.getWindowConfiguration().hasLayers()){
					for (ProfileWindowLayer wl : controllingWindow.getWindowConfiguration().getLayers()){
						if (wl.getLayer() instanceof ProfileShapeLayer && (ProfileShapeLayer)wl.getLayer() == selectedLayer) pwl = wl;
					}
				}
				if (pwl == null) pwl = createNewLayer(selectedLayer);
				pwl.setVisible(true);
				controllingWindow.setActiveLayer(pwl);
			}
			else {
				// Phase targets switch layer and link the copy; a failed link returns false.
				boolean success = true;
				if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())){
					if (controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer) != null)
						controllingWindow.setActiveLayer(controllingWindow.getWindowConfiguration().getLayer((Phase)selectedLayer));
					else {
						ProfileWindowLayer wl = new ProfileWindowLayer();
						wl.setLayer((Phase)selectedLayer);
						controllingWindow.getWindowConfiguration().addLayer(wl);
						controllingWindow.setActiveLayer(wl);
					}
					controllingWindow.getActiveLayer().setVisible(true);
					if (!linkShapeToModelComponent((FlexibleAttribution)newShape, "Unknown")){
						success = false;
					}
				}

				if (success == false) return success;
				// The copy is added to the section's CSM layer.
				cs.getCSMLayer().addShape(newShape);
			}
			refreshGraphics(false);
			return true;
		}
		return false;
	}

	
	
	
	
	private boolean paletteRequired(){
		// The palette applies to shape, geology, phase, terrain and annotation layers.
		ProfileWindowLayer layer = controllingWindow.getActiveLayer();
		if (layer == null) return false;
		ProfileLayerable dataObj = controllingWindow.getActiveLayer().getLayer();
		if (dataObj == null) return false;
		if (dataObj instanceof ProfileShapeLayer || dataObj instanceof ProfileGeologyLayer || 
				dataObj instanceof Phase || dataObj instanceof TerrainProfileLayer || dataObj instanceof AnnotationCollection) return true;
		return false;
	}
	
	
	private void movePalette(MouseEvent e){
		// Moves the palette by the pointer distance since previousMouse, which mouseDragged then
		// updates.
		if (palette == null) return;
		// The delta is measured from the previous event's position.
		double deltaX = e.getX() - previousMouse.getX();
		double deltaY = e.getY() - previousMouse.getY();
		palette.translate(deltaX, deltaY);
	}
	
	
	public void resetPalette(){
		// Puts the palette back to its reset state.
		if (palette != null) palette.reset();
	}



	public void renderPDF(PDFDocument pdfDoc){
        //	add the current panel to a new pdf page
        //	get a pageformat object to specify the panel metrics
        Paper p = new Paper(); 
        // The page has the panel's pixel size, with the whole page printable.
        double w = this.getWidth();
        double h = this.getHeight();
        p.setSize(w, h);
        // The imageable area covers the full page.
        p.setImageableArea(0, 0, w, h); 
        
        // The page format carries the paper size to the new page.
        PageFormat pf = new PageFormat();
        
        pf.setPaper(p);
        //create the new pdf page
        PDFPage newPage = pdfDoc.createPage(pf);
     	//render this panel to the pdf page
     	Graphics2D g2d = newPage.createGraphics();
     	//render on the graphics object / that means render this panel
     	this.paintComponent(g2d);
     	//add the new page to the document
     	pdfDoc.addPage(newPage);
	}
	
	
	
	/**
	 * Labels are tested in collection order; the first hit is returned.
	 */
	private Label findActiveLabel(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Label l : ac.getLabels()){
				if (l.hit(x, y, this, ac)) return l;
			}
		}
		return null;
	}
	
	/**
	 * Callouts are tested by anchor in collection order.
	 */
	private Callout findActiveCalloutByAnchor(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Callout c : ac.getCallouts()){
				if (c.hit(x, y, this, ac)) return c;
			}
		}
		return null;
	}
	
	/**
	 * Callouts are tested by label in collection order.
	 */
	private Callout findActiveCalloutByLabel(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Callout c : ac.getCallouts()){
				if (c.hitLabel(x, y, this)) return c;
			}
		}
		return null;
	}
	
	/**
	 * Pictures are tested in collection order for a body hit.
	 */
	private Picture findActivePicture(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Picture p : ac.getPictures()){
				if (p.hit(x, y, this, ac)) return p;
			}
		}
		return null;
	}
	
	/**
	 * Pictures are tested in collection order for a resize hit.
	 */
	private Picture findResizePicture(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Picture p : ac.getPictures()){
				if (p.resize(x, y, this)) return p;
			}
		}
		return null;
	}
	
	/**
	 * Arrows are tested in collection order for a body hit.
	 */
	private Arrow findActiveArrow(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Arrow a : ac.getArrows()){
				if (a.hit(x, y, this, ac)) return a;
			}
		}
		return null;
	}
	
	/**
	 * Arrows are tested in collection order for a resize hit.
	 */
	private Arrow findResizeArrow(int x, int y, AnnotationCollection ac){
		if (ac != null){
			for (Arrow p : ac.getArrows()){
				if (p.resize(x, y, this)) return p;
			}
		}
		return null;
	}
	
	/**
	 * Shapes are tested in reverse, so the last one, at the front, is hit first.
	 */
	private Shape findActiveShape(int x, int y, AnnotationCollection ac){
		if (ac != null){
			ArrayList<Shape> shapes = new ArrayList<Shape>();
			shapes.addAll(ac.getShapes());
			// Reversing a copy leaves the layer's own order unchanged.
			Collections.reverse(shapes);
			for (Shape a : shapes){
				if (a.hit(x, y, this, ac)) return a;
			}
		}
		return null;
	}
	
	/**
	 * All annotations are tested from the last one back; the last index is the front, as used by
	 * To Front.
	 */
	private Annotation findActiveAnnotation(int x, int y, AnnotationCollection ac){
		if (ac != null){
			if (ac.hasAnnotations()){
				List<Annotation> annos = new ArrayList<Annotation>();
				annos.addAll(ac.getAnnotations());
				// The reverse is applied to a copy, leaving the collection as it was.
				Collections.reverse(annos);
				for (Annotation a : annos){
					if (a.hit(x, y, this, ac)) return a;
				} 
			}
		}
		return null;
	}
    
    /**
     * PixelTransformer implementation.
     * @see uk.ac.draviren.squirrel.api.util.geom.PixelTransformer
     */
    @Override
    public PointXY toScreen(PointXY real) {
        // Real (W, Z) is converted to panel pixels with the current scaling and scope.
        WZVertex wz = new WZVertex(real.getX(), real.getY());
        Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(wz,
                controllingWindow.getScaling(), controllingWindow.getScope());
                
        return new Coord(p.getX(), p.getY());
    }

    @Override
    public PointXY toReal(PointXY screen) {
        // Screen coordinates are truncated to int before conversion; 10.9 becomes 10.
        Point2D.Double p = PanelCoordinateTranslation.translatePanelXYToWZ((int) screen.getX(),
                (int) screen.getY(), controllingWindow.getScaling(),
                controllingWindow.getScope());

        return new Coord(p.getX(), p.getY());
    }

    @Override
    public double getScale() {
        // Returns the window scaling's current scale.
        return controllingWindow.getScaling().getScale();
    }

    @Override
    public boolean isResizeOnZoom() {
        // Determine whether the active layer is an annotation layer:
        if (controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection) {
            // If a valid AnnotationCollection layer is active, check whether its
            // RESIZE_ON_ZOOM attribute is true:
            if (((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
                // True only when the active annotation layer has RESIZE_ON_ZOOM set to "true"; an
                // active layer must exist.
                return true;
            }
        }

        return false;
    }

    /**
     * Determines whether there is currently an active annotation.
     *
     * @return true if no annotation is active
     */
    private boolean noActiveAnnotation() {
        // True when no label, callout, picture, arrow or shape is grabbed.
        return activeLabel == null
                && activeCallout == null
                && activePicture == null
                && activeArrow == null
                && activeShape == null;
    }

    /**
     * Stacks a newly created Undoable event.
     */
    public void stackUndoable(String description) {
        // The undo entry is recorded against this panel's section.
        Undoer.stackUndoable(cs, description);
        // The window's undo and redo buttons are updated after each entry.
        controllingWindow.enableDisableUndoRedoButtons();
    }

    /**
     * Returns the font to use for drawn labels. Should be the same as used by
     * this component.
     *
     * @return the font of this component
     */
    public Font getCurrentFont() {
        // Returns this component's own font.
        return getFont();
    }
    
    private void linkToModelComponent(Annotation a, String csmComponentType) {
        linkAnnotationToModelComponent(a, csmComponentType, false); 
    }

    /**
     * Requests the creation of, and links a newly added annotation to a model
     * component of the given type.
     *
     * @param a The Annotation.
     * @param csmComponentType Type of model component.
     * @param changeType If the node was previously tagged to a CSM and this
     * would change the type of that component, should it be changed?
     */
    private boolean linkAnnotationToModelComponent(Annotation a, String csmComponentType, Boolean changeType) {
        // Needs at least one phase; otherwise a message is shown and false returned.
        Set<Phase> phases = CSMManager.getSite().getPhases();
        
        // An empty site gets a warning and no tag.
        if (phases.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
            return false;
        }
               
        // The user must confirm tagging; any answer but Yes returns false.
        int answer = JOptionPane.showConfirmDialog(controllingWindow, "Tag this annotation as a CSM component?", "Tag Annotation?", JOptionPane.YES_NO_OPTION);
        
        if(answer != JOptionPane.YES_OPTION)
            return false;
        
        Phase p;
        
        // With several phases, one with a CSM is chosen; a single phase is used directly.
        if (phases.size() > 1) {
             p = choosePhase(phases);
             if (p == null) {
                 return false;
             }
        } else {
            // Just the one phase:
            p = (Phase) phases.toArray()[0];
        }
        
        if(p != null && p.hasCSM()) {
            // The factory provides the component; a null result returns false.
            ModelComponent mc = ModelComponentFactory.getModelComponent(csmComponentType, controllingWindow, p, changeType); 
            
            if(mc == null) {
                return false;
            }
            
            // The annotation stores the component's handle and type name in CSM_HANDLE and
            // CSM_TYPE.
            a.getAuxiliaryAttributes().setAttributeValue("CSM_HANDLE", mc.getHandle());
            a.getAuxiliaryAttributes().setAttributeValue("CSM_TYPE", CSMManager.getModelComponentTypeAsString(mc));
        } else if(p != null) {
            JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Asks the user to choose one of the phases that have a CSM.
     *
     * @return The phase to use, or null if none was chosen.
     */
    private Phase choosePhase(Set<Phase> phases) {
        // Only phases with a CSM are offered.
        Object[] availablePhases = phases.toArray();        
        List<Phase> ps = new ArrayList<Phase>();
        
        // Phases without a CSM are filtered out.
        for(Object o : availablePhases) {
            if(((Phase)o).hasCSM())
                ps.add((Phase)o);
        }
        
        // Returns the choice, or null when the dialog is cancelled.
        if(ps.size() > 0) { // at least one CSM phase; prompt!
            Phase selectedPhase = (Phase)JOptionPane.showInputDialog(
                                            SessionWorkspace.getMainWindow(), 
                                            "Select Phase", 
                                            "Select Phase", 
                                            JOptionPane.QUESTION_MESSAGE,
                                            null, 
                                            ps.toArray(), // collection
                                            null); // initial selection
            
            return selectedPhase;
        }
     
        // With no CSM phases a warning is shown and null returned.
        JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
        return null;
    }
    
    /**
     * Splits the line into two at the position of the mouse event.
     * @param line
     * @param e
     */
    private void split(LineInSection line, MouseEvent e) {
        // Check currently drawn selections are non-null and at least two nodes:
        if (line == null || line.getNumVertices() < 2 || e == null) {
            // Lines with fewer than 2 vertices, or a missing event, are left alone.
            return;
        }

        // The pointer is converted to W, Z as the split point.
        List<WZVertex> verts = line.getVertices();
        
        // Convert current mouse coordinates into WZ coordinates: 
        Point2D.Double pointInSection = PanelCoordinateTranslation.translatePanelXYToWZ(e.getX(), e.getY(), controllingWindow.getScaling(), controllingWindow.getScope());
        WZVertex splitPos =  new WZVertex(pointInSection.getX(), pointInSection.getY());
        
        // Iterate over all segments and find the one nearest to the current
        // mouse coordinates:
        int vertexSplitIndex = 0;
        double dist = Double.MAX_VALUE;
        int splitVertexIndex = -1;

        WZVertex last = null;
        WZVertex next = null;
        
        // Every segment is checked for its distance to the split point.
        for (int i = 0; i < verts.size() - 1; i++) {
            WZVertex wzv1 = verts.get(i);
            WZVertex wzv2 = verts.get(i + 1);

            // Create a WZVertex to query the polyline[i]/polyline[i + 1]
            // segment with:
            Point2D.Double segP1 = new Point2D.Double(wzv1.getW(), wzv1.getZ());
            Point2D.Double segP2 = new Point2D.Double(wzv2.getW(), wzv2.getZ());
            Point2D.Double queryPt = new Point2D.Double(splitPos.getW(), splitPos.getZ());

            // The distance is to the segment, not to the infinite line.
            double tmpDist = Math.abs(PointLineUtils.shortestDistanceBetweenPointAndLineSegment(segP1, segP2, queryPt));

            // The nearest segment's end vertex gives the split position.
            if (tmpDist < dist) {
                dist = tmpDist;
                splitVertexIndex = i;
                last = wzv1;
                next = wzv2;
            }
            
        }

        // The index of the nearest segment's second vertex is the split index; for vertices A, B,
        // C, D with B-C nearest it is 2.
        int insertIndex = verts.lastIndexOf(next);
        
        // The first part is A, B plus the split point P.
        List<WZVertex> l1 = new ArrayList<WZVertex>(verts.subList(0, insertIndex));
        l1.add(new WZVertex(pointInSection.getX(), pointInSection.getY())); // insert point of intersection.

        // Take care to ensure that *both* list (a) begin and (b) end at
        // current pointInSection:
        List<WZVertex> l2 = new ArrayList<WZVertex>();
        // The second part starts with P followed by C, D, so both parts meet at P; P is the
        // pointer position itself.
        l2.add(new WZVertex(pointInSection.getX(), pointInSection.getY())); // insert point of intersection.
        l2.addAll(verts.subList(insertIndex, verts.size()));

        // Keep the correlation code of the line being deleted:
        String oldLineName = null;
        // A correlation line's rock code is kept for both new lines; other lines pass null.
        if(line instanceof CorrelationLine) {
            oldLineName = ((CorrelationLine) line).getRockCode();
        }
        
        // The original line is deleted before the two parts are created.
        ds.setActiveLine(line);
        ds.deleteLine();
        ds.setActiveLine(null);

        // Create, and draw, *two* new lines from the two list segments:
        Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(l1.get(0), controllingWindow.getScaling(), controllingWindow.getScope());
        // Each part starts at its first vertex's pixel position, and its vertices are then
        // appended in W, Z.
        ds.addLine((int)p1.getX(), (int)p1.getY(), oldLineName);
        ds.appendNodeToActiveLine(new Point2D.Double(l1.get(0).getW(), l1.get(0).getZ()));

        // The remaining vertices are appended in order.
        for (WZVertex v : l1.subList(1, l1.size())) {
            ds.appendNodeToActiveLine(new Point2D.Double(v.getW(), v.getZ()));
        }

        // Finishes the first part before the second is started.
        ds.deactivateLine(true);
        Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(l2.get(0), controllingWindow.getScaling(), controllingWindow.getScope());
        ds.addLine((int)p2.getX(), (int)p2.getY(), oldLineName);
        ds.appendNodeToActiveLine(new Point2D.Double(l2.get(0).getW(), l2.get(0).getZ()));

        for (WZVertex v : l2.subList(1, l2.size())) {
            ds.appendNodeToActiveLine(new Point2D.Double(v.getW(), v.getZ()));
        }

        // A full refresh rebuilds the polygons for the two new lines.
        ds.deactivateLine(true);
        refreshGraphics(true);
    }

    private void placeShape(String shapeName, boolean promptLabel, AnnotationCollection activeLayerable, PointXY editedPoint, boolean promptForCSM) {
        // A null shape name does nothing.
        if(shapeName == null) {
            return;
        }
        
        // The annotation library must contain shapes.
        if (AnnotationsLibrary.getShapes().size() > 0) {
            AnnotationCollection ac = activeLayerable;
            
                    // The library shape is looked up by name; a missing name creates no shape but
                    // still refreshes.
                    ShapePath s = AnnotationsLibrary.getShape(shapeName);

                    uk.ac.draviren.squirrel.api.annotations.Shape p = null;

                    // The new shape uses the library path and a line weight of 3.
                    if (s != null) {
                        p = new uk.ac.draviren.squirrel.api.annotations.Shape();
                        p.setPath(s);
                        p.setLineWeight(3);
                    }

                    // Only a shape created above is placed.
                    if (p != null) {
                        p.setName(s.getName());
                        p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());
                        // The layer's LAYER_SCALE is copied onto the shape.
                        String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
                        p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
                        // Text boxes lose their fill and line colour attributes.
                        if(shapeName.contains("Text Box")) {
                            p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
                            p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
                        }
                        
                        
                        // The shape is added before the CSM prompt, so it stays even if tagging is
                        // declined.
                        ac.add(p);
                        
                        
                        boolean successTag = false;
                        
                        // When prompting is on, the shape is offered as a CSM Source with
                        // changeType true.
                        if (promptForCSM) {
                           successTag = linkAnnotationToModelComponent(p, "Source", true);
                        }
                        
                        // Text is asked for when promptLabel is set and the shape was not tagged.
                        if(promptLabel && !successTag) {
                            String text = JOptionPane.showInputDialog("Add Text");
                            
                            if(text != null) {
                                p.getAuxiliaryAttributes().setAttributeValue("TEXT", text);
                            }
                        }
                    }
                    // The panel is refreshed even when no shape was created.
                    refreshGraphics(false);
                
            }
        }

}
