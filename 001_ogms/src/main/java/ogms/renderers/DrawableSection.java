package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ogms.api.image.ImageManager;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.intersections.IntersectingSection;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelSlice;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Renders one cross-section in a SectionWindow: terrain profile lines, boreholes found on the map
 * line and vertically registered images.
 */
public class DrawableSection implements ClockWatcher {
	private boolean polygonsPrimed = false;
	private boolean suspendPolygonBuilder = false;

	private VerticalRegisteredImage activeImage = null;
	private boolean imageDragging = false;
	private boolean imageResizing = false;

	private CrossSection cs = null;
	private LinkedHashMap<PointXY, Double> mMapLineCoordinates = null;
	private Point2D.Double sectionTopLeftXY = null;
	private Point2D.Double sectionBotRightXY = null;

	private LineInSection intersectingLine = null;
	private LineInSection activeLine = null;
	private WZVertex activeNode = null;
	private Borehole activeBorehole = null;

	private int intersectingNodeIndex = 0;

	private SectionWindow sectionWindow = null;

	/* Style variables. */
	private BasicStroke normalLine = new BasicStroke(2f);
	private BasicStroke thinLine = new BasicStroke(1f);
	private BasicStroke thickLine = new BasicStroke(2f);
	private BasicStroke veryThickLine = new BasicStroke(3f);

	/**
	 * Dash arrays alternate drawn and gap lengths, so {8, 10} draws 8 units and skips 10; the
	 * other dotted strokes below follow the same pattern.
	 */
	private BasicStroke longDottedLine = new BasicStroke(2,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
			new float[] { 8, 10 }, 0);

	private BasicStroke shortDottedLine = new BasicStroke(2,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
			new float[] { 5, 7 }, 0);

	private BasicStroke thinLongDottedLine = new BasicStroke(1,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
			new float[] { 8, 10 }, 0);

	private BasicStroke thinShortDottedLine = new BasicStroke(1,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
			new float[] { 5, 7 }, 0);

	private BasicStroke veryShortDottedLine = new BasicStroke(1,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
			new float[] { 2.5f, 5 }, 0);

	private SectionPolygonGenerator polygonGenerator = null;
	private boolean sectionChanged = true;

	private int pixelTolerance = 4;
	private Line2D.Double closestLineSegmentToMouseClick = null;
	private boolean selfSnapped = false;

	private ArrayList<IntersectingSection> intersectingSectionsList = null;

	private boolean loadingProfile = false;

	private Image derrickImage = ResourceLoader.getInstance().getImage(
			"derrick.gif");

	private HashMap<Double, MappedFault> detectedFaultPositions;

	private HashMap<List<Line2D.Double>, SpatialCoverage> detectedSpatialCoverageLineIntersects;

	private HashMap<TriangleMesh, Profile> meshProfiles = new HashMap<TriangleMesh, Profile>();

	private boolean isOutCropArrowSnap = false;
	private boolean isSubCropArrowSnap = false;
	private boolean isFaultCropArrowSnap = false;
	private List<LineInSection> crossingLines = null;
	private boolean meaningfulEdit;

	private boolean iSLoaded = true;
	private boolean snappedToCropline = false;

	private Map<Borehole, DrawableBorehole> drawableBoreholes;

	// This will store all the drawable projected objects.
	private Map<ProjectedObject, DrawableBorehole> drawableProjectedBoreholes;


	private List<DrawablePrimitiveShape> drawablePrimitiveShapes;

	private PrimitiveShape activePrimitiveShape = null;

	private static Image metadataIcon = ResourceLoader.getInstance().getImage(
			"metanotes.gif");

	private double snapWPos = -1.0;

	private TimeKeeper tk;

	/* Map a layer to a corresponding model slice */
	private Map<LayerModel, ModelSlice> modelSlices = new HashMap<LayerModel, ModelSlice>();

	private double zMinBuffer;
	private double zMaxBuffer;

	private RoundRectangle2D.Double settingsButton = null;

	public DrawableSection(SectionWindow sectionWindow, CrossSection cs) {
		this.cs = cs;
		this.sectionWindow = sectionWindow;

		this.setProfile();

		this.mMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
		// The map line becomes a map from each coordinate to its w position, in line order.
		// createDrawableBoreholes reads this map, so it must be filled before that call.
		this.mMapLineCoordinates = CoordinateConverter
				.convertMaplineCoordsToM(cs.getMapLine());

		createDrawableBoreholes(sectionWindow);

		/* Collect the boreholes lying within the buffer distance of the line. */
		if (cs.getBufferDistances() != null
				&& ((Integer) cs.getBufferDistances().get(1)) > 0
				&& cs.getProjectedObjects() == null) {
			// Only the buffer distance at index 1 is used. Projection runs only when the section
			// has no projected objects yet, so a stored set is kept unchanged.
			cs.setProjectedObjects(CrossSectionUtils
					.getBoreholesWithinBufferedLine(cs,
							SessionWorkspace.getBoreholes(),
							CrossSectionUtils.getBufferedLinePolygon(cs,
									((Integer) cs.getBufferDistances().get(1)))));
			}

		this.setMMax();

		if (cs.hasValidProfile()) {
			checkProfileSnappingOnLoad();

		}

		this.polygonGenerator = new SectionPolygonGenerator(cs);

		createIntersectingSectionsList();

		detectSpatialCoverages();
	}

	/**
	 * Builds a DrawableBorehole for every map-line coordinate that is a Borehole, placed at that
	 * coordinate's w position.
	 */
	public void createDrawableBoreholes(SectionWindow sectionWindow) {
		if (this.mMapLineCoordinates.size() > 0) {
			for (PointXY eachCoord : this.mMapLineCoordinates.keySet()) {
				if (eachCoord instanceof Borehole) {
					double wPos = this.mMapLineCoordinates.get(eachCoord);

					DrawableBorehole db = new DrawableBorehole(
							(Borehole) eachCoord, sectionWindow);

					db.setWPos(wPos);
					db.createBoreholeRendererInstances();

					// The map is created lazily, so it stays null when the line holds no
					// boreholes. A borehole listed twice keeps the last entry.
					if (this.drawableBoreholes == null) {
						this.drawableBoreholes = new HashMap<Borehole, DrawableBorehole>();
					}

					/*
					 * Add the drawable borehole to the list, keyed by the
					 * borehole.
					 */
					this.drawableBoreholes.put((Borehole) eachCoord, db);

				}
			}
		}
	}

	/**
	 * Draws each profile line with its vertex handles. Lines with null or empty vertex lists are
	 * skipped, and nothing is drawn without a valid profile.
	 */
	public void drawTerrainProfile(Graphics2D g2d, ProfileLayerable layer) {
		if (this.cs.hasValidProfile()) {
			for (ProfileLine pLine : this.cs.getProfile().getProfileLines()) {
				if (pLine.getVertices() != null
						&& pLine.getVertices().size() > 0) {
					GeneralPath gp = new GeneralPath();
					boolean begun = false;
					gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);

					List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
					Ellipse2D.Double dot;

					for (WZVertex eachWZ : pLine.getVertices()) {
						/* Draw the point editor circles. */
						Point2D.Double p = PanelCoordinateTranslation
								.translatePanelWZToXY(eachWZ,
										this.sectionWindow.getScaling(),
										this.sectionWindow.getScope());

						// The first vertex starts the path and every later vertex joins it, giving
						// one open polyline per profile line.
						if (!begun) {
							begun = true;
							gp.moveTo(p.x, p.y);
						} else {
							gp.lineTo(p.x, p.y);
						}

						// Handle circles are 8 px wide and centred on the vertex, hence the offset
						// of half the size, 4.
						dot = new Ellipse2D.Double(p.x - 4, p.y - 4, 8, 8);
						dots.add(dot);

					}

					if (dots.size() > 0) {
						boolean layerActive = false;

						if ((this.sectionWindow.getActiveLayer() != null) &&
								(this.sectionWindow.getActiveLayer().getLayer() == layer)) {
							layerActive = true;
						}

						/* Show the handles for the given line
						 * object, if active or active layer. */
						drawVertices(g2d, dots, layerActive,
								pLine == this.activeLine);
					}

					Color lineColour = pLine.getLineColour();
					Stroke s = StyleUtilities.getStroke(pLine);

					// A line with no stroke style falls back to the 1 px line.
					if (s != null) {
						/* Set the line thickness */
						g2d.setStroke(s);
					} else {
						/* Default line width. */
						g2d.setStroke(this.thinLine);
					}

					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					// With no line colour the current paint is kept: black after an earlier line's
					// reset, otherwise whatever the caller left.
					if (lineColour != null) {
						g2d.setPaint(lineColour);
					}

					g2d.draw(gp);

					/* Reset the preferences to default. */
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);

					// Restores black and the thin stroke so the next line and later drawing do not
					// inherit this line's style.
					g2d.setColor(Color.black);
					g2d.setStroke(this.thinLine);

					/* Display the settings button if the user is editing this line. */
					if (this.activeLine != null && pLine == this.activeLine) {
						if (this.settingsButton != null) {
							/* Draw the settings button. */
							Image settingsIcon = ResourceLoader.getInstance()
									.getImage("style.gif");
							int settingsIconW = settingsIcon.getWidth(null);
							int settingsIconH = settingsIcon.getHeight(null);

							
							// The caller's composite is saved and replaced with a fully opaque one
							// so the button is not faded, then restored after the button is drawn.
							Composite currentComposite = g2d.getComposite();
							g2d.setComposite(AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 1.0f));
							
							g2d.setPaint(Color.WHITE);
							g2d.fill(this.settingsButton);

							// Centres the icon in the button, using integer division. For example,
							// a 16 px icon in a button centred at x = 50 is drawn from x = 42.
							g2d.drawImage(settingsIcon,
									(int) (this.settingsButton.getCenterX() - settingsIconW / 2),
									(int) (this.settingsButton.getCenterY() - settingsIconH / 2),
									settingsIconW, settingsIconH, null);

							g2d.setPaint(Color.BLACK);
							g2d.draw(this.settingsButton);

							g2d.setComposite(currentComposite);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a registered image between its corners and marks it up when it is the active layer.
	 * Unregistered images draw nothing.
	 */
	public void drawImageLayer(Graphics2D g2d, VerticalRegisteredImage vri) {
		Point2D.Double p1;
		Point2D.Double p2;

		if (vri.isRegistered()) {
			/* An image still at its default registration is placed at a fixed panel position. */
			if (vri.getTopLeft().getW() == 0
					&& vri.getTopLeft().getZ() == 0
					&& vri.getBottomRight().getW() == 100
					&& vri.getBottomRight().getZ() == -100) {
				p1 = new Point2D.Double(100, 100);
				p2 = new Point2D.Double(300, 300);

				Point2D.Double wz1 = PanelCoordinateTranslation
						.translatePanelXYToWZ(100, 100, this.sectionWindow.getScaling(),
								this.sectionWindow.getScope());

				Point2D.Double wz2 = PanelCoordinateTranslation
						.translatePanelXYToWZ(300, 300, this.sectionWindow.getScaling(),
								this.sectionWindow.getScope());

				// Writing the converted corners back means the next paint takes the else branch
				// and maps the stored WZ corners to the panel.
				vri.setTopLeft(wz1.x, wz1.y);
				vri.setBottomRight(wz2.x, wz2.y);
			} else {
				p1 = PanelCoordinateTranslation.translatePanelWZToXY(
						vri.getTopLeft(), this.sectionWindow.getScaling(),
						this.sectionWindow.getScope());

				p2 = PanelCoordinateTranslation.translatePanelWZToXY(
						vri.getBottomRight(), this.sectionWindow.getScaling(),
						this.sectionWindow.getScope());
			}

			int width = (int) (p2.getX() - p1.getX());
			int height = (int) (p2.getY() - p1.getY());
			int tlX = (int) p1.getX();
			int tlY = (int) p1.getY();
			int brX = (int) p2.getX();
			int brY = (int) p2.getY();

			try {
				if (ImageManager.getImageByName(vri.getName()) != null) {
					
					// An empty cache location is filled with the current project directory before
					// the image is fetched.
					if (ImageManager.getImageByName(vri.getName())
							.getCacheFileLocation().equals("")) {
						ImageManager.getImageByName(vri.getName())
								.setCacheFileLocation(SessionWorkspace
										.getCurrentProjectDirectory()
										.getAbsolutePath());
					}
					
					g2d.drawImage(ImageManager.getImageByName(vri.getName())
									.getBufferedImage(), tlX, tlY,
									width, height, null);

					/* START mark up layer if active */
					if ((this.sectionWindow.getActiveLayer() != null) && 
							(vri == this.sectionWindow.getActiveLayer().getLayer())) {
						// Both handles are 10 px squares drawn inside the border: the drag handle
						// at the top-left corner and the resize handle at the bottom-right.
						final int handleLength = 10;
						Rectangle2D.Double border = new Rectangle2D.Double(
								tlX, tlY, brX - tlX, brY - tlY);

						/* Draw the border around the image */
						g2d.setPaint(Color.BLACK);
						g2d.setStroke(new BasicStroke(2));
						g2d.draw(border);

						/* Draw the drag handle */
						g2d.setStroke(new BasicStroke(2));
						g2d.setPaint(Color.BLUE);
						Rectangle2D.Double dragHandle = new Rectangle2D.Double(
								tlX, tlY, handleLength, handleLength);

						g2d.fill(dragHandle);

						/* Draw the resize handle */
						Rectangle2D.Double resizeHandle = new Rectangle2D.Double(
								brX - handleLength, brY - handleLength,
								handleLength, handleLength);
						g2d.fill(resizeHandle);
					}
					/* END */
				}
			} catch (IOException e) {
				// A failed image load is only printed, so this image is skipped and the rest of
				// the section still paints.
				e.printStackTrace();
			}
		}
	}

}
