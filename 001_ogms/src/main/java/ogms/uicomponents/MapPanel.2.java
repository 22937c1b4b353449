package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.Regular3DGrid;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.DrawableModelledGrid;
import ogms.renderers.DrawableShapeGroup;
import ogms.renderers.DrawableSpatialCoverage;
import ogms.renderers.DrawableTriangleMesh;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import ogms.utilities.properties.PhysicalPropertiesStats;
import uk.ac.draviren.squirrel.api.cultural.Postcode;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * The central UI component that deals with all of the heavy lifting associated
 * with the map.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener,
		ClockWatcher, PixelTransformer {

	private MapWindow controllingWindow = null;

	// the MapContext - it exposes the lists of all the MapObjects currently
	// loaded into the scope of the map.
	private MapContext mc = null;

	// the map objects to render.
	private List<MapObject> mapObjects = null;

	// whether croplines are drawn with simplification.
	private boolean useSimplification;

	// Represents the last actively selected or hovered over object on the map
	private Object hoverObject = null;

	/**
	 * Modelled grids are drawn before the map objects, so those objects appear over them.
	 */
	private ArrayList<DrawableModelledGrid> modelledGrids = new ArrayList<DrawableModelledGrid>();

	private Color backgroundColour = Color.WHITE;

	private boolean panning = false;

	/**
	 * This is reset to false at the start of every full paint.
	 */
	private boolean forceWMSUpdate = true;

	private TimeKeeper tk;

	/**
	 * This selects which keyboard hint the borehole hover box shows.
	 */
	private boolean hoverCTRL;

	/**
	 * This controls whether physical property measurements are rendered.
	 */
	private boolean propertiesVisible = true;

	/*
	 * Used when creating a cross section to show where the cursor currently is
	 * (in order to keep the cross section under construction rendered before
	 * the MouseMoved event triggers a repaint).
	 */
	private Point2D.Double lastMousePos;

	/* The floating palette */
	private FloatingPalette palette = null;

	/* The last point from the last centre map command */
	private PointXY lastCentrePoint;

	/**
	 * This snapshot is drawn in place of all layers while panning.
	 */
	private BufferedImage pannedImage;

	/**
	 * The press position and the drag position together give the pan offset.
	 */
	private int lastMousePressX;
	private int lastMousePressY;
	private int lastMouseDragX;

	private static Color groundhogGreen = new Color(51, 153, 51);

	private int lastMouseDragY;

	/**
	 * The AGS button bounds, set on each paint while the AGS layer is active. This is null until
	 * the first such paint.
	 */
	private Rectangle2D.Double agsButton = null;

	/**
	 * Paints the MapPanel.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		mapObjects.clear();

		Graphics2D g2d = (Graphics2D) g;

		// Paint a background
		Rectangle2D.Double background = new Rectangle2D.Double(0, 0, getWidth(), getHeight());
		g2d.setPaint(backgroundColour);
		g2d.fill(background);

		// While panning, only the cached snapshot is drawn, shifted by the drag distance, and the
		// method returns before any layer is rendered. For example, a press at (100, 100) dragged
		// to (130, 90) draws the image at (30, -10).
		if (panning && pannedImage != null) {
			/* While we are panning, just render the image */
			int xOffset = lastMouseDragX - lastMousePressX;
			int yOffset = lastMouseDragY - lastMousePressY;
			g2d.drawImage(pannedImage, xOffset, yOffset, null);
			return;
		}

		Point2D.Double minPos = new Point2D.Double(100, 100);

		Composite originalComposite = g2d.getComposite();

		// This is cleared only on a full paint. A panning paint returns earlier and leaves it as
		// it was.
		forceWMSUpdate = false;

		g2d.setComposite(originalComposite);

		/* The visible extent */
		double[] windowBNGBounds = getVisibleExtent();

		if (SessionWorkspace.getLoadedGrids() != null) {
			for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
				if (gdo instanceof Grid2DDataObject) {
					Grid2DDataObject object = (Grid2DDataObject) gdo;
				}
			}
		}

		/* Render the modelled grids */
		if (modelledGrids != null) {
			for (DrawableModelledGrid dmg : modelledGrids) {
				dmg.draw(g2d, windowBNGBounds);
			}
		}

		/* render the map objects */
		for (MapObject mo : mapObjects) {

			// The full extent needs the panel size, so it is set here once, on the first map
			// object painted while loading. The loading flag is then cleared.
			if (controllingWindow.getLoading() == true) {
				System.out.println("First time!");
				/* On first run, set the full extent */
				controllingWindow.getScaling().setFullExtent(controllingWindow.getScope(), getWidth(), getHeight());
				controllingWindow.setLoading(false);
			}

			if (mo instanceof DrawableMapLine) {

				if (mc.getVisibleGeologicalObjects().contains(((DrawableMapLine) mo).getCrossSection())) {

					DrawableMapLine dml = (DrawableMapLine) mo;

					// This is a reference comparison: only the exact section being built is
					// painted red.
					if (controllingWindow.getCrossSectionUnderConstruction() == ((DrawableMapLine) mo).getCrossSection()) {
						g2d.setPaint(Color.RED);
					}

					if (SessionWorkspace.isActiveCrossSection(dml.getCrossSection())) {
						dml.setHighlighted(true);
					}

					System.out.println("drawing cross section from paint component");

					dml.draw(g2d, windowBNGBounds);
					// The highlight and paint are reset after each line, so one active section
					// does not highlight the lines drawn after it.
					dml.setHighlighted(false);
					g2d.setPaint(Color.BLACK);
				}

			} else if (mo instanceof DrawableCropline) {

				boolean exists = false;

				// Determine whether this crop line is requested to be drawn.
				Iterator iterator = mc.getVisibleCroplineGroups().iterator();
				while (iterator.hasNext()) {
					String rockCode = (String) iterator.next();
					if (rockCode.equalsIgnoreCase(((DrawableCropline) mo).getCropline().getRockCode())) {
						exists = true;
					}
				}

				if (exists && mc.getVisibleGeologicalObjects().contains(((DrawableCropline) mo).getCropline())) {

					// The flag is pushed on every paint, so a toggle takes effect on the next
					// repaint.
					if (useSimplification) {
						((DrawableCropline) mo).setSimplification(true);
					} else {
						((DrawableCropline) mo).setSimplification(false);
					}

					mo.draw(g2d, windowBNGBounds);
				}
			} else if (mo instanceof DrawableMappedFaultLine) {
				MappedFault mf = ((DrawableMappedFaultLine) mo).getMappedFault();

				if (mc.getVisibleGeologicalObjects().contains(mf)) {
					mo.draw(g2d, windowBNGBounds);
				}

			} else if (mo instanceof DrawableSpatialCoverage) {

				if (mc.getVisibleLayers().contains(((DrawableSpatialCoverage) mo).getCoverage())) {

					GraphicObjectSettings settings = mc.getMapObjectSettings(mo.getDataObject());

					if (settings != null) {

						float opacity = 0.5f;

						// Opacity is the inverse of the stored transparency. For example, a
						// transparency of 0.3 draws at 0.7.
						opacity = 1.0f - (float) settings.getTransparency();

						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

						mo.draw(g2d, windowBNGBounds);

						// The composite goes back to full opacity, not to the earlier composite,
						// so later layers are not faded.
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

					}
				}
			} else if (mo instanceof DrawableTriangleMesh) {
				if (mc.getVisibleLayers().contains(((DrawableTriangleMesh) mo).getDataObject())) {
					mo.draw(g2d, windowBNGBounds);
				}
			} else if (mo instanceof DrawableMapShape) {
				if (mc.getVisibleGenericObjects().contains(((DrawableMapShape) mo).getShape())) {
					mo.draw(g2d, windowBNGBounds);
				}
			} else if (mo instanceof DrawableMapPoint) {
				if (mc.getVisibleGenericObjects().contains(((DrawableMapPoint) mo).getPoint())) {
					mo.draw(g2d, windowBNGBounds);
				}
			} else if (mo instanceof DrawableShapeGroup) {
				if (mc.getVisibleGenericObjects().contains(((DrawableShapeGroup) mo).getShape())) {
					mo.draw(g2d, windowBNGBounds);
				}
			}

		}

		// render the accessions.
		if (SessionWorkspace.getAccessions() != null && SessionWorkspace.getAccessions().size() > 0) {
			for (BGSAccession acc : SessionWorkspace.getAccessions()) {
				Coord p = new Coord(acc.getX(), acc.getY());
				Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(p,
						controllingWindow.getScope(), controllingWindow.getScaling());

				// The 6-pixel dot is centred on the point: it spans x-3 to x+3.
				Ellipse2D.Double accessionDot = new Ellipse2D.Double(screenPos.x - 3, screenPos.y - 3, 6, 6);
				g2d.setPaint(Color.BLACK);

				// Selection is matched by reference, so the selected accession is recoloured cyan.
				if (SessionWorkspace.getSelectedObject() == acc) {
					g2d.setPaint(Color.CYAN);
				}
				g2d.fill(accessionDot);
			}
		}

		// render the PBRs
		if (propertiesVisible) {
			if (SessionWorkspace.getPhysicalPropertiesManager() != null) {
				for (PhysicalPropertyKeyedGrouping group : mc.getVisiblePhysicalPropertiesGroups()) {
					// render each point - brute force approach!
					PhysicalPropertiesStats stats = null;
					double range = -1;
					if (group.isNumeric()) {
						stats = new PhysicalPropertiesStats(group);
						range = stats.getMax() - stats.getMin();
					}

					for (PhysicalPropertyMeasurement pbr : group) {
						Coord p = new Coord(pbr.getX(), pbr.getY());

						Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(p, controllingWindow
								.getScope(), controllingWindow.getScaling());

						// The highlight is filled before the dot and label, so both paint over it.
						if (pbr == SessionWorkspace.getSelectedObject()) {
							// render
							Ellipse2D.Double highlight = new Ellipse2D.Double(screenPos.x - 9, screenPos.y - 9, 15, 15);

							g2d.setPaint(Color.RED);
							g2d.fill(highlight);
						}

						g2d.setPaint(group.getColour());

						Rectangle2D.Double propertyDot = new Rectangle2D.Double(screenPos.x - 3, screenPos.y - 3, 5, 5);
						g2d.fill(propertyDot);

						// The label joins the name and value with a space and sits 5 pixels above
						// the dot.
						String label = pbr.getName() + " " + pbr.getValue();

						g2d.drawString(label, (int) screenPos.x, (int) (screenPos.y - 5));
					}
				}
			}
		}

		/* Render the loaded grids */
		if (SessionWorkspace.getLoadedGrids() != null && SessionWorkspace.getLoadedGrids().size() > 0) {
			for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
				if (gdo instanceof Regular3DGrid) {

					Regular3DGrid gdo3 = (Regular3DGrid) gdo;

					Vertex3d originPt = gdo3.getOrigin();

					double width = gdo3.getNx() * gdo3.getDx();
					// The extent is the cell count times the cell size. For example, 50 cells of
					// 10 m span 500 m.
					double height = gdo3.getNy() * gdo3.getDy();

					Coord llc = new Coord(originPt.getX(), originPt.getY());
					Coord urc = new Coord(originPt.getX() + width, originPt.getY() + height);

					Point2D.Double llcScreen = PanelCoordinateTranslation.translateBNGToPanelXY(llc, controllingWindow
							.getScope(), controllingWindow.getScaling());
					Point2D.Double urcScreen = PanelCoordinateTranslation.translateBNGToPanelXY(urc, controllingWindow
							.getScope(), controllingWindow.getScaling());

					double screenWidth = urcScreen.getX() - llcScreen.getX();
					// Panel y grows downward, so the lower-left corner maps to the larger screen
					// y. The height is therefore the lower-left y minus the upper-right y, which
					// stays positive.
					double screenHeight = llcScreen.getY() - urcScreen.getY();

					double widthIncrement = screenWidth / gdo3.getNx();
					double heightIncrement = screenHeight / gdo3.getNy();

					// The top-left corner in panel space combines the lower-left x with the
					// upper-right y.
					Rectangle2D.Double coverage = new Rectangle2D.Double(llcScreen.getX(), urcScreen.getY(),
							screenWidth, screenHeight);

					g2d.setPaint(Color.RED);
					g2d.draw(coverage);

					// Grid lines are drawn only when each cell is more than 5 pixels in both
					// directions. For example, 100 cells across 400 pixels gives 4 pixels per
					// cell, so only the red outline appears.
					if (widthIncrement > 5 && heightIncrement > 5) {

						// Draw the grid lines.
						double xPos = llcScreen.getX();
						// This draws Nx lines starting at the left edge. The closing right edge
						// comes from the outline rectangle drawn above.
						for (int i = 0; i < gdo3.getNx(); i++) {
							Line2D.Double gl = new Line2D.Double(xPos, urcScreen.getY(), xPos, llcScreen.getY());
							g2d.draw(gl);
							xPos += widthIncrement;
						}

						double yPos = urcScreen.getY();
						for (int i = 0; i < gdo3.getNy(); i++) {
							Line2D.Double gl = new Line2D.Double(llcScreen.getX(), yPos, urcScreen.getX(), yPos);
							g2d.draw(gl);
							yPos += heightIncrement;
						}

					}
				}
			}
		}

		if (SessionWorkspace.getPoints() != null && SessionWorkspace.getPoints().size() > 0) {

			for (PointXY pt : SessionWorkspace.getPoints()) {
				if (pt instanceof Postcode) {
					Postcode code = (Postcode) pt;

					Point2D.Double screenXY = PanelCoordinateTranslation.translateBNGToPanelXY(code, controllingWindow
							.getScope(), controllingWindow.getScaling());

					Ellipse2D.Double codePt = new Ellipse2D.Double(screenXY.getX() - 3, screenXY.getY() - 3, 6, 6);

					g2d.setPaint(Color.RED);

					g2d.fill(codePt);

					g2d.setPaint(Color.BLACK);

					g2d.drawString(code.getCode().toUpperCase(), (int) (screenXY.getX() + 5), (int) (screenXY.getY() - 5));

				}
			}

		}

		List<Interpolator> geoInterps = SessionWorkspace.getGeologicalInterpolators();

		if (geoInterps != null && controllingWindow.isInterpolationVisible()) {

			// An interpolation failure is printed and painting continues with the remaining
			// layers.
			try {
				showInterpolation(g2d);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/* Render any map object layers. */
		drawLayers(g2d);

		/* Draw the cross hair */
		drawCrossHair(g2d);

		// A slider position of -1 means there is no line to draw.
		if (controllingWindow.isSliderActive() && getSliderPosition() != -1) {

			Line2D.Double sliderLine = new Line2D.Double(getSliderPosition(), 0, getSliderPosition(), getHeight());

			g2d.setPaint(Color.BLUE);
			g2d.draw(sliderLine);

			// Two triangles sit at the top and two at the bottom, one on each side of the line.
			// Each runs from 5 to 10 pixels away from it and points outward.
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

			double base = getHeight();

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

		if (tk != null && tk.isEnabled()) {

			int leftMargin = 5;

			// Display a visual representation of the current date and time.
			String s = tk.getFormattedDate() + " " + tk.getFormattedTime();

			// retrieve the icon for the clock.
			Image timeIcon = ResourceLoader.getInstance().getImage("time.gif");

			int imgWidth = timeIcon.getWidth(null);
			int imgHeight = timeIcon.getHeight(null);

			int textWidth = g2d.getFontMetrics().stringWidth(s);

			// The box width is three margins plus the icon and text widths. For example, a margin
			// of 5, a 16-pixel icon and 120 pixels of text give 151.
			Rectangle2D.Double timeBG = new Rectangle2D.Double(0, 0, leftMargin * 3 + imgWidth + textWidth, 30);

			g2d.setPaint(Color.WHITE);
			// The translucent background is filled first, then opacity is restored before the
			// icon, border and text.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
			g2d.fill(timeBG);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

			g2d.drawImage(timeIcon, leftMargin, 8, imgWidth, imgHeight, null);

			g2d.setPaint(Color.BLACK);
			g2d.draw(timeBG);

			// draw the text.
			g2d.drawString(s, 25, 20);
		}

		if (hoverObject != null && hoverObject instanceof Borehole) {
			// draw out a box to show instructions for viewing relevant
			// attributes (if any).
			String message = "HOLD CTRL + SHIFT TO SEE ATTRIBUTES";

			// Holding CTRL switches the hint to the next key needed.
			if (hoverCTRL) {
				message = "HOLD SHIFT TO SEE LOG";
			}

			// Determine the width of the box.
			double strWidth = g2d.getFontMetrics().stringWidth(message);
			double margin = 10;
			// The hint box is right-aligned, with 10 pixels either side of the text. For example,
			// 200 pixels of text gives a 220-pixel box starting at getWidth() - 220.
			double totalWidth = strWidth + 2 * margin;

			Rectangle2D.Double hintBG = new Rectangle2D.Double(getWidth() - totalWidth, 0, totalWidth, 30);

			g2d.setPaint(Color.ORANGE);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
			g2d.fill(hintBG);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g2d.setPaint(Color.BLACK);

			g2d.draw(hintBG);

			// draw the message
			g2d.drawString(message, (int) (getWidth() - totalWidth + margin), 20);
		}

		// outline the selected 2D grid.
		if (SessionWorkspace.getSelectedObject() != null
				&& SessionWorkspace.getSelectedObject() instanceof Grid2DDataObject) {
			Grid2DDataObject o = (Grid2DDataObject) SessionWorkspace.getSelectedObject();

			// Get the BNG coordinates of the bounding box.
			double[] bbox = o.getBoundingBox();

			// The box is read as lower-left x, y followed by upper-right x, y. A box of any other
			// length draws no outline.
			if (bbox.length == 4) {

				// convert to screen coordinates
				Point2D.Double lowerLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bbox[0],
						bbox[1]), controllingWindow.getScope(), controllingWindow.getScaling());
				Point2D.Double upperRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bbox[2],
						bbox[3]), controllingWindow.getScope(), controllingWindow.getScaling());

				// render the bounding box.
				Rectangle2D.Double gridBox = new Rectangle2D.Double(lowerLeftScreen.getX(), upperRightScreen.getY(),
						upperRightScreen.getX() - lowerLeftScreen.getX(), lowerLeftScreen.getY()
								- upperRightScreen.getY());
				// The fill uses 20% opacity so the map underneath stays visible. The border is
				// drawn opaque.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
				g2d.setPaint(Color.BLUE);
				g2d.fill(gridBox);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				g2d.setStroke(new BasicStroke(2.0f));
				g2d.setPaint(Color.BLACK);
				g2d.draw(gridBox);

				// The stroke goes back to 1 pixel so later outlines keep the default width.
				g2d.setStroke(new BasicStroke(1.0f));

				// render the name of the grid.
				g2d.drawString("GRID: " + o.getName(), 50, 50);
			}
		}

		/* Draw the active cross section */
		drawActiveCrossSection(g2d);

		/* If we're in cross-section-mode, draw a line from the cursor */
		if (controllingWindow.getMapDrawingModes().isConstructingSection()) {
			CrossSection cs = controllingWindow.getCrossSectionUnderConstruction();

			// The connector needs a mouse position and at least one placed vertex. It joins the
			// cursor to the last vertex.
			if (cs != null && lastMousePos != null && !cs.getMapLine().getCoordinates().isEmpty()) {
				/* Convert the last coord into screen coords */
				Point2D.Double lastPos = PanelCoordinateTranslation.translateBNGToPanelXY(cs.getMapLine().getLastCoord(),
						controllingWindow.getScope(), controllingWindow.getScaling());

				Line2D.Double connector = new Line2D.Double(lastMousePos.getX(), lastMousePos.getY(), lastPos.getX(),
						lastPos.getY());
				g2d.setPaint(Color.BLACK);

				g2d.setStroke(new BasicStroke(2.0f));
				g2d.draw(connector);
				g2d.setStroke(new BasicStroke(1.0f));

			}
		}

		// The palette is drawn after the map layers so it sits over them.
		if (paletteRequired()) {
			palette.render(g2d);
		}

		if (isAGSWMSActive()) {
			String buttonLabel = "DOWNLOAD AGS DATA FROM BGS";

			int strWidth = g2d.getFontMetrics().stringWidth(buttonLabel);
			// The button bounds are rebuilt and stored on each paint, so they follow the current
			// panel width and label width. The button shares the top-right strip with the borehole
			// hint and is drawn after it.
			this.agsButton = new Rectangle2D.Double(getWidth() - strWidth - 20, 0, strWidth + 20, 30);

			g2d.setPaint(groundhogGreen);
			g2d.fill(this.agsButton);

			g2d.setPaint(Color.WHITE);

			g2d.drawString(buttonLabel, (int) (this.agsButton.getMinX() + 10), 20);

		}

		/* Draw the hover information */
		if (hoverObject != null) {
			// Hover details are drawn after nearly all other layers so they stay on top.
			this.drawHover(g2d);
		}

		g2d.setPaint(Color.BLACK);

		/*
		 * Draw the point where data was fetched from during the previous
		 * 'centre map' command.
		 */

		if (lastCentrePoint != null) {
			Point2D.Double cp = PanelCoordinateTranslation.translateBNGToPanelXY(lastCentrePoint, controllingWindow
					.getScope(), controllingWindow.getScaling());
			// A 10-pixel red dot is centred on the point fetched by the last centre map command.
			Ellipse2D.Double centreDot = new Ellipse2D.Double(cp.getX() - 5, cp.getY() - 5, 10, 10);
			g2d.setPaint(Color.RED);
			g2d.fill(centreDot);
		}

		if (controllingWindow.isPointPickMode()) {
			PointPicker pp = controllingWindow.getPointPicker();

			Point2D.Double cp = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(pp.getXPickPoint(), pp
					.getYPickPoint()), controllingWindow.getScope(), controllingWindow.getScaling());

			// The picked point uses the same centred 10-pixel red dot.
			Ellipse2D.Double centreDot = new Ellipse2D.Double(cp.getX() - 5, cp.getY() - 5, 10, 10);
			g2d.setPaint(Color.RED);
			g2d.fill(centreDot);
		}

	}

}
