package ogms.uicomponents;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.LocalGridSystemRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTile;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTileServer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel that draws the map: basemap, cross sections, grids, graticule,
 * scale bar and north arrow, and looks up drawable primitive shapes.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener,
         MouseListener, KeyListener, ClockWatcher, PixelTransformer {

	private MapWindow controllingWindow = null;
	private MapContext mc = null;
	private Map<Integer, DrawablePrimitiveShape> drawableCSMPShapes = new HashMap<>();
	private Point2D.Double penStart = null;
	private PrimitiveShape activePrimitiveShape = null;
	private Point2D.Double topLeftScreen;
	private Point2D.Double bottomRightScreen;

	/**
	 * Draw a bunch of line segements to test rendering performance. Prints rendering time to console
	 * @param g2d
	 */
	private void testRenderingPerformance(final Graphics2D g2d){
		long start = System.currentTimeMillis();
		g2d.setPaint(Color.BLACK);
		g2d.setStroke(new BasicStroke(2f));

		//generate a list of points
		final int segments = 10000;
		final List<Point2D> points = new ArrayList<Point2D>();
		for (int i = 0; i < segments; i++) {
			points.add(new Point2D.Double(100 + Math.random() * 500, 100 + Math.random() * 500));
		}

		System.out.println("Rendering " + points.size() + " points");
		boolean lines = false;
		if (lines) {
			System.out.println("Line segments");
			//use line segments
			Point2D lastPoint = null;
			for (Point2D p : points){
				if (lastPoint != null){
					Line2D.Double line = new Line2D.Double(lastPoint, p);
					g2d.draw(line);
				}
				lastPoint = p;
			}
		} else {
			System.out.println("General path");
			//use general path
			final GeneralPath gp = new GeneralPath();
			boolean begun = false;
			for (Point2D p : points){
				if (!begun) {
					gp.moveTo(p.getX(), p.getY());
					begun = true;
				}else {
					gp.lineTo(p.getX(), p.getY());
				}
			}
			// closePath joins the last random point back to the first.
			gp.closePath();
			g2d.draw(gp);
		}
		// Elapsed wall-clock milliseconds for building and drawing the points.
		long duration = System.currentTimeMillis() - start;
		System.out.println("Rendering took " + duration);
	}

	/**
	 * Test to see if we need to display the palette selector
	 * @return True if the active layer can be recoloured
	 */
	private boolean paletteRequired(){
		boolean ret = true;

		// Returns true only when an active layer holds one of the listed types.
		if (controllingWindow.getActiveLayer() == null){
			ret = false;
		} else {
			final Layerable dataObj = controllingWindow.getActiveLayer().getLayer();
			if (dataObj == null){
				ret = false;
			} else {
				if (!(dataObj instanceof CrossSectionLayer ||
						dataObj instanceof DrawableMapShapeLayer ||
						dataObj instanceof BoreholeDataset ||
						dataObj instanceof MapPointLayer ||
						dataObj instanceof Phase ||
						dataObj instanceof AnnotationCollection)){
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Draw the CrossSection under construction.
	 * @param g2d
	 */
	private void drawActiveCrossSection(final Graphics2D g2d){
		final CrossSection cs = controllingWindow.getCrossSectionUnderConstruction();
		if (cs != null){
			final DrawableMapLine dml = new DrawableMapLine(cs, this.getScope(), this.getScaling());
			if (controllingWindow.getCrossSectionUnderConstruction() == cs){
				g2d.setPaint(Color.RED);
			}

			if (SessionWorkspace.isActiveCrossSection(cs)){
				dml.setHighlighted(true);
			}
			dml.draw(g2d, this.getVisibleExtent());
			// Highlight and paint are reset so later drawing is not affected.
			dml.setHighlighted(false);
			g2d.setPaint(Color.BLACK);
			final MapWindowConfiguration mwc = controllingWindow.getMapWindowConfiguration();			
			// If a CS is selected, make sure cross sections are set to visible in the config
			mwc.forceCrossSectionsVisible();
		}
	}

	/**
	 * Draw map tiles in windowBNGBounds
	 * @param g2d
	 * @param windowBNGBounds xmin, xmax, ymin, ymax in BNG
	 */
	private void drawMapTiles(final Graphics2D g2d, final double windowBNGBounds[]){
		// The basemap flag is set even when the method returns early because no server is
		// available.
		SessionWorkspace.setBasemapVisible(true);
		final MapTileServer mts = SessionWorkspace.getMapTileServer();
		if (mts == null || mts.getService() == null) {
			System.out.println("MTS or service is null");
			return;
		}
		
		// find list of tiles to draw
		final List<MapTile> tiles = mts.getMapTiles(
				new Rectangle2D.Double(windowBNGBounds[0], windowBNGBounds[3],
						windowBNGBounds[1] - windowBNGBounds[0], windowBNGBounds[3] - windowBNGBounds[2]));

		// The label is reset to -1 first, so it stays -1 unless some tile reports a scale; the
		// last tile with a non-NaN scale wins.
		controllingWindow.getXYLocationPanel().setMapScaleLabel(-1);

		// draw each tile
		if (tiles != null){
			int tileNum = 0;
			for (final MapTile tile : tiles){		
				final double scale = tile.getLevel().getScale();
				if (!Double.isNaN(scale)){
					controllingWindow.getXYLocationPanel().setMapScaleLabel(scale);
				}

				tileNum += 1;

				final Point2D.Double topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(
						new Coord(tile.getUlcX(), tile.getUlcY()), 
						controllingWindow.getScope(), 
						controllingWindow.getScaling());
				final Point2D.Double bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(
						new Coord(tile.getUlcX() + tile.getWidth(), tile.getUlcY() - tile.getHeight()),
						controllingWindow.getScope(),
						controllingWindow.getScaling());
				BufferedImage img = null;
				try {
					img = tile.getImage();
				} catch (Exception e) {
					System.err.println("Can't read basemap image");
				}
				if (img != null){
					final double imgWidth = bottomRightScreen.getX() - topLeftScreen.getX();
					final double imgHeight = bottomRightScreen.getY() - topLeftScreen.getY();
					g2d.drawImage(img, (int)topLeftScreen.getX(), (int)topLeftScreen.getY(), (int)imgWidth, (int)imgHeight, null);
				}
			}
		}

		// draw copyright info
		String copyright = mts.getService().getCopyrightText();
		if (copyright == null){
			copyright = "Warning - copyright status unknown";
		}
		g2d.setPaint(Color.GRAY);
		g2d.drawString("BASEMAP: " + copyright, 10, 17);
	}


	/**
	 * Construct a primitive shape.
	 * @param type The shape type, e.g. line
	 * @param e The mouse event that tells us the current mouse location
	 */
	private void buildPrimitiveShape(final String type, final MouseEvent e){
		// build the primitive shape temporarily
		final Point2D.Double end = new Point2D.Double(e.getX(), e.getY());

		// check the start and end are not coincident
		if (end.getX() == penStart.getX() && end.getY() == penStart.getY()){
			// A zero-length drag is nudged one pixel diagonally so the shape has a non-zero
			// extent. penStart must already be set.
			end.x += 1;
			end.y += 1;
		}
		final PrimitiveShape ps = ModelComponentFactory.buildPrimitiveShape(type, penStart, end, controllingWindow);

		// Add the primitive shape to the active layer
		if (controllingWindow.getActiveLayer() == null){
			final String sE = "Make required layer active before drawing a shape";
			JOptionPane.showMessageDialog(this, sE, "Cannot Draw New Shape", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer){
			final DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer();
			// The undo state is stacked before the shape is added, so undo restores the layer
			// without it.
			this.stackUndoable(activeMapShapeLayer.getParentLayer(), "Add Primitive Shape");
			DrawablePrimitiveShape dps = this.getDrawablePrimitiveShape(ps);
			if (dps != null){
				activeMapShapeLayer.getParentLayer();
			}
			activePrimitiveShape = ps;

		} else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
			if (!((Phase) controllingWindow.getActiveLayer().getLayer()).hasCSM()){
				final String sE = "Active phase must have a CSM before drawing shapes";
				JOptionPane.showMessageDialog(this, sE, "Cannot Draw New Shape", JOptionPane.ERROR_MESSAGE);
			} else {
				// Same undo-before-change order for the CSM layer when a Phase is active.
				this.stackUndoable(ShapeLayerManager.getCSMLayer(), "Add Primitive Shape");
				ShapeLayerManager.getCSMLayer().addPrimitiveShape(ps);
				activePrimitiveShape = ps;
			}
		}
	}

	/**
	 * Given a primitive shape, returns the associated DrawablePrimitiveShape
	 * If one does not exist, creates a new DPS, registers it for the active layer and returns it
	 * Used when drawing PSs
	 * @param ps The primitive shape to look up
	 * @return The drawable shape, or null if the active layer cannot hold one
	 */
	public DrawablePrimitiveShape getDrawablePrimitiveShape(final PrimitiveShape ps){

		// Shapes are matched by reference, not equals. The CSM cache is searched before the active
		// layer's own list.
		if (drawableCSMPShapes.size() > 0){
			for(DrawablePrimitiveShape eachDPS : drawableCSMPShapes.values()){
				if (eachDPS.getPrimitiveShape() == ps){
					return eachDPS;
				}
			}
		}

		if (controllingWindow.getActiveLayer() != null){
			final WindowLayer wl = controllingWindow.getActiveLayer();
			if (wl.getLayer() instanceof DrawableMapShapeLayer){
				final List<DrawablePrimitiveShape> layerPrimShapes = ((DrawableMapShapeLayer) wl.getLayer()).getDrawablePrimitiveShapes();
				if (layerPrimShapes != null){
					if (layerPrimShapes.size() > 0){
						for(DrawablePrimitiveShape eachDPS : layerPrimShapes){
							if (eachDPS.getPrimitiveShape() == ps){
								return eachDPS;
							}
						}
					}
				}
			}
		}

		// if we get here the DPS must not exist so we'll create a new one
		DrawablePrimitiveShape dps = null;
		// Returns null when there is no active layer or the layer is neither a shape layer nor a
		// Phase.
		if (controllingWindow.getActiveLayer() != null){
			final WindowLayer wl = controllingWindow.getActiveLayer();
			if (wl.getLayer() instanceof DrawableMapShapeLayer || wl.getLayer() instanceof Phase){
				dps = new DrawablePrimitiveShape(ps);
				if (wl.getLayer() instanceof Phase){
					// Keyed by hashCode, so a later shape with the same hash code replaces the
					// earlier entry.
					drawableCSMPShapes.put(ps.hashCode(), dps);
				} else if (wl.getLayer() instanceof DrawableMapShapeLayer){
					System.out.println("adding dps");
					((DrawableMapShapeLayer) wl.getLayer()).addDrawablePrimitiveShape(dps);
				}
			}
		}

		return dps;
	}

	/**
	 * Draw a georeferenced image.
	 * @param g2d The Graphics2D object on which the image will be drawn
	 * @param gi The GeoregisteredImage to draw
	 * @param windowBNGBounds The window extent in BNG
	 * @param active Whether the image's layer is active
	 * @param activeWindowLayer Whether to draw the border and handles
	 */
	private void drawGeoregisteredImage(final Graphics2D g2d, final GeoregisteredImage gi, 
			final double windowBNGBounds[], final boolean active, final boolean activeWindowLayer){

		if (!gi.isGeoRegistered()){
			System.err.println("Image " + gi.getFile().getName() + " has incompleted geo-registration " +
			"information and cannot be drawn");
			return;
		}

		BufferedImage bi;
		try {
			// Set a cache location if none is set, then load the image
			if (gi.getCacheFileLocation().equals("")){
				gi.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
			}
			bi = gi.getBufferedImage();
		} catch (final IOException e) {
			System.err.println("Image " + gi.getFile().getName() + " could not be loaded");
			return;
		}

		if (bi != null){
			final Point2D.Double topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(
					new Coord(gi.getXulPixelCentre(), gi.getYulPixelCentre()),
					controllingWindow.getScope(),
					controllingWindow.getScaling());
			final double bngWidth = bi.getWidth() * gi.getPixelSizeX();
			// bngHeight is added to the upper-left Y, so whether the far corner lies north or
			// south follows the sign of getPixelSizeY.
			final double bngHeight = bi.getHeight() * gi.getPixelSizeY();
			
			final Point2D.Double bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(
					new Coord(gi.getXulPixelCentre() + bngWidth, gi.getYulPixelCentre() + bngHeight),
					controllingWindow.getScope(),
					controllingWindow.getScaling());
			// The image is drawn offset by half a pixel, as the upper left coordinate is a pixel centre
			final double pixWidthScreen = (bottomRightScreen.x - topLeftScreen.x) / bi.getWidth();
			final double pixHeightScreen = (bottomRightScreen.y - topLeftScreen.y)/ bi.getHeight();
			
			g2d.drawImage(bi, 
					(int) (topLeftScreen.getX() - (pixWidthScreen/2)),
					(int) (topLeftScreen.getY() - (pixHeightScreen/2)),
					(int) (bottomRightScreen.x - topLeftScreen.x),
					(int) (bottomRightScreen.y - topLeftScreen.y), 
					null);
			
			// Draw a border for the image
			if (activeWindowLayer){
				// First, draw handles to resize/move the image
				final Rectangle2D.Double dragHandle = new Rectangle2D.Double(
						topLeftScreen.getX() - (pixWidthScreen/2), topLeftScreen.getY() - (pixHeightScreen/2),
						20, 20);

				// The pan handle is a 20x20 square inside the bottom-right corner, mirroring the
				// drag handle at the top-left.
				final Rectangle2D.Double panHandle = new Rectangle2D.Double(
						bottomRightScreen.getX() - (pixWidthScreen/2)  - 20,
						bottomRightScreen.getY() - (pixHeightScreen/2) -20, 20, 20);

				g2d.setPaint(Color.BLUE);
				g2d.fill(dragHandle);
				g2d.fill(panHandle);
				g2d.setStroke(new BasicStroke(3.0f));
				g2d.setPaint(Color.black);

				// Draw the border
				final Rectangle2D.Double imgBorder = new Rectangle2D.Double(
						(int) (topLeftScreen.getX() - (pixWidthScreen/2)),
						(int) (topLeftScreen.getY() - (pixHeightScreen/2)),
						(int) (bottomRightScreen.x - topLeftScreen.x),
						(int) (bottomRightScreen.y - topLeftScreen.y));

				g2d.draw(imgBorder);
			}// End if active
		}
		// Stroke is reset to width 1 on every path past loading, whether or not the border was
		// drawn.
		g2d.setStroke(new BasicStroke(1.0f));

	}

	/**
	 * Draw a North-point arrow
	 */
	private void drawNorthArrow(final Graphics2D g2d){
		// The tip sits 50 px from the right edge and 70 px up from the bottom. The arrow is 40 px
		// wide and 50 px tall, with its notch at 25 px.
		final double topX = this.getWidth() - 50;
		double topY = this.getHeight() - 70;
		final GeneralPath arrow = new GeneralPath();
		arrow.moveTo(topX, topY);
		arrow.lineTo(topX - 20.0, topY + 50.0);
		arrow.lineTo(topX, topY + 25.0);
		arrow.lineTo(topX + 20.0, topY + 50.0);
		arrow.closePath();
		g2d.setPaint(Color.BLACK);
		g2d.fill(arrow);
		
		final Font f = g2d.getFont();
		final Font bigFont = f.deriveFont(20f);
		g2d.setFont(bigFont);
		String label = "N";
		
		int labelWidth = g2d.getFontMetrics().stringWidth(label);
		// The label is centred horizontally on the arrow tip.
		g2d.drawString(label, (int) (topX - labelWidth / 2), (int) (topY + 58));
		// Restores the caller's font after the enlarged label.
		g2d.setFont(f);
		
	}

	/**
	 * Draw a scale bar
	 */
	private void drawScalebar(final Graphics2D g2d){
		// graticuleCellWidth holds whatever the most recent drawGraticule call stored, and is 0
		// before any call, so the scale bar reflects the graticule only when that was drawn first.
		final ScaleBar sb = new ScaleBar(controllingWindow, this, graticuleCellWidth, mc);
		sb.draw(g2d);
	}
	
	private double graticuleCellWidth;
	
	/**
	 * Draw a co-ordinate graticule
	 * Draws lines down the page and across the page at given intervals
	 */
	private void drawGraticule(final Graphics2D g2d){

		// Get size of visible window
		final double[] ve = this.getVisibleExtent();
		// The larger of the visible width and height, in map units.
		final double maxAxis = Math.max(ve[1] - ve[0], ve[3] - ve[2]);

		// Decide how widely to space the grid. This should give us about 10 grid cells
		double cellWidth = 1;
		// One step per tenfold change in extent, giving roughly 5 to 50 cells. A maxAxis of 12000
		// gives cellWidth 1000, about 12 cells. Above 50,000,000 the value -1 selects the
		// origin-only branch below.
		if (maxAxis > 50000000) {
			cellWidth = -1;
		} else if (maxAxis > 5000000) {
			cellWidth = 1000000;
		} else if (maxAxis > 500000) {
			cellWidth = 100000;
		} else if (maxAxis > 50000) {
			cellWidth = 10000;
		} else if (maxAxis > 5000) {
			cellWidth = 1000;
		} else if (maxAxis > 500) {
			cellWidth = 100;
		} else if (maxAxis > 50) {
			cellWidth = 10;
		} else {
			cellWidth = 1;
		}

		// Save this for the scale bar
		this.graticuleCellWidth = cellWidth;

		final List<Line2D.Double> originLines = new ArrayList<Line2D.Double>();
		if (cellWidth < 1){
			// Draw only the origin axes
			Point2D.Double top = PanelCoordinateTranslation.translateBNGToPanelXY(
					new Coord(0, ve[3]), 
					controllingWindow.getScope(), 
					controllingWindow.getScaling());
			Point2D.Double bottom = PanelCoordinateTranslation.translateBNGToPanelXY(
					new Coord(0, ve[2]),
					controllingWindow.getScope(),
					controllingWindow.getScaling());
			Point2D.Double left = PanelCoordinateTranslation.translateBNGToPanelXY(
					new Coord(ve[0], 0),
					controllingWindow.getScope(), 
					controllingWindow.getScaling());
			Point2D.Double right = PanelCoordinateTranslation.translateBNGToPanelXY(
					new Coord(ve[1], 0), 
					controllingWindow.getScope(), 
					controllingWindow.getScaling());
			originLines.add(new Line2D.Double(top, bottom));
			originLines.add(new Line2D.Double(left, right));

			this.graticuleCellWidth = 0;
		} else {
			// Find the positions of the first grid lines
			double minX = ve[0];
			double minY = ve[2];
			// Snaps to the grid multiple nearest minX. With minX 1234 and cellWidth 100, the
			// remainder is 34, so currX is 1300 and then drops back to 1200 because 34 is under
			// 50. With minX 1276 it stays at 1300. For negative minX Java's % gives a negative
			// remainder, so the step back is always taken.
			double currX = minX + (cellWidth - (minX % cellWidth));
			if ((minX % cellWidth) < (cellWidth / 2)) {
				currX -= cellWidth;
			}
			double currY = minY + (cellWidth - (minY % cellWidth));
			if ((minY % cellWidth) < (cellWidth / 2)) {
				currY -= cellWidth;
			}
	
			// Draw the vertical lines
			while (currX < ve[1]){
				g2d.setStroke(new BasicStroke(1f));
				g2d.setPaint(Color.LIGHT_GRAY);
				final Point2D.Double top = PanelCoordinateTranslation.translateBNGToPanelXY(
						new Coord(currX, ve[3]), 
						controllingWindow.getScope(), 
						controllingWindow.getScaling());
				final Point2D.Double bottom = PanelCoordinateTranslation.translateBNGToPanelXY(
						new Coord(currX, ve[2]),
						controllingWindow.getScope(),
						controllingWindow.getScaling());
				final Line2D.Double line = new Line2D.Double(top, bottom);
				// Origin lines are set aside and redrawn thicker at the end. Every tenth line is
				// drawn darker, tested with an exact floating-point modulo.
				if (currX == 0){
					originLines.add(line);
				} else if ((currX % (cellWidth * 10)) == 0){
					g2d.setPaint(Color.GRAY);
				}
				g2d.draw(line);
				currX += cellWidth;
			}
	
			// Draw the horizontal lines
			while (currY < ve[3]){
				g2d.setStroke(new BasicStroke(1f));
				g2d.setPaint(Color.LIGHT_GRAY);
				final Point2D.Double left = PanelCoordinateTranslation.translateBNGToPanelXY(
						new Coord(ve[0], currY),
						controllingWindow.getScope(),
						controllingWindow.getScaling());
				final Point2D.Double right = PanelCoordinateTranslation.translateBNGToPanelXY(
						new Coord(ve[1], currY), 
						controllingWindow.getScope(),
						controllingWindow.getScaling());
				final Line2D.Double line = new Line2D.Double(left, right);				
				if (currY == 0){
					originLines.add(line);
				} else if ((currY % (cellWidth * 10)) == 0){
					g2d.setPaint(Color.GRAY);
				}
				g2d.draw(line);
				currY += cellWidth;
			}
		}
		
		// draw origin line or lines
		if (originLines.size() > 0){
			for(Line2D.Double line : originLines){
				g2d.setStroke(new BasicStroke(2f));
				g2d.setPaint(Color.BLACK);
				g2d.draw(line);
			}
		}
		
		g2d.setStroke(new BasicStroke(1f));
		g2d.setPaint(Color.BLACK);
	}

	/**
	 * Draw grids delineating the local grid system
	 */
	private void drawBNG(final Graphics2D g2d) {
		final Rectangle2D.Double viewport = new Rectangle2D.Double(0d, 0d, this.getWidth(), this.getHeight());
		int renderLevel = 1;

		// Get size of screen
		final double[] ve = this.getVisibleExtent();
		final double maxAxis = Math.max(ve[1] - ve[0], ve[3] - ve[2]);
		
		// Decide what size of grids to draw

		final double dim = SessionWorkspace.getLocalGridSystemDimension();
		// The limits shrink from limit2 to limit4, so a smaller visible extent gives a finer
		// render level. With dim 100000 the limits are about 142857, 29412 and 11765, so a maxAxis
		// of 20000 gives level 3. Level 1 applies only when maxAxis is at least dim / 0.7.
		final double limit4 = dim / 8.5d;
		final double limit3 = dim / 3.4d;
		final double limit2 = dim / 0.7d;
		if (maxAxis < limit4) {
			renderLevel = 4;
		} else if (maxAxis < limit3) {
			renderLevel = 3;
		} else if (maxAxis < limit2) {
			renderLevel = 2;
		}

		// The renderer does its drawing in the constructor; the instance is not kept.
		new LocalGridSystemRenderer(g2d, controllingWindow.getScope(), controllingWindow.getScaling(), viewport, renderLevel);
	}

	/**
	 * Draw the outline for a 2D grid
	 * @param gdo The data object containing the grid
	 * @param g2d The Graphics2D on which to draw
	 */
	private void drawGridExtent(final Grid2DDataObject gdo, final Graphics2D g2d) {
		final double[] bBox = gdo.getBoundingBox();

		if (bBox != null){
			final Point2D.Double llcXY = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bBox[0], bBox[1]),
					controllingWindow.getScope(), controllingWindow.getScaling());
			final Point2D.Double urcXY = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bBox[2], bBox[3]),
					controllingWindow.getScope(), controllingWindow.getScaling());

			final double widthXY = urcXY.getX() - llcXY.getX();
			// Screen Y grows downward, so the lower-left corner has the larger screen Y and the
			// upper-right Y is the rectangle's top.
			final double heightXY = llcXY.getY() - urcXY.getY(); //Note the inverse here because of user->screen projection
			final Rectangle2D.Double r = new Rectangle2D.Double(llcXY.getX(), urcXY.getY(), widthXY, heightXY);
			g2d.setStroke(new BasicStroke(1));

			Color c = SessionWorkspace.getGraphicsSettings().getColour(gdo);
			// If null, just use any category colour..
			if (c == null){
				c = RockCodeLibrary.getColourByName(gdo.getName());
			}
			g2d.setPaint(c);
			g2d.draw(r);
		}
	}
	
}
