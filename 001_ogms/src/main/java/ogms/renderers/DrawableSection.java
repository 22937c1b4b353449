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
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonInstance;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import java.awt.Font;
import java.awt.FontMetrics;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.uicomponents.GraphicObjectSettings;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geometry.WZContourMarker;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import java.awt.geom.AffineTransform;
import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileRaster;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.interpolation.ColourRamp;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import ogms.api.stratigraphy.RockCodeTexture;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import java.awt.geom.Arc2D;
import ogms.intersections.IntersectingSectionLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.FaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.OutcropSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import java.util.Iterator;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import java.awt.event.MouseEvent;
import javax.swing.JOptionPane;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.SectionSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SnapObject;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.LineInSectionUtils;
import javax.swing.SwingUtilities;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;
import java.util.Collections;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;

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

	private volatile boolean loadingProfile = false;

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
				&& cs.getBufferDistances().get(1) > 0
				&& cs.getProjectedObjects() == null) {
			// Only the buffer distance at index 1 is used. Projection runs only when the section
			// has no projected objects yet, so a stored set is kept unchanged.
			cs.setProjectedObjects(CrossSectionUtils
					.getBoreholesWithinBufferedLine(cs,
							SessionWorkspace.getBoreholes(),
							CrossSectionUtils.getBufferedLinePolygon(cs,
									cs.getBufferDistances().get(1))));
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

    public void drawGeology(Graphics2D g2d, ProfileLayerable layer, float layerOpacity) {
        // Prepare polygon containers
        Map<GeneralPath, Boolean> polyPaths = new HashMap<GeneralPath, Boolean>();
        // Get ready to draw correlation lines
        WZVertex previousWZ = null;
        if (loadingProfile) {
            g2d.drawString("LOADING " + SessionWorkspace.getModelCap().getName() + " PROFILE...", 50, 50);
        } else if (cs.hasValidProfile()) {
            g2d.drawString("Profile source: " + cs.getProfile().getProfileSource(), 5, 30);
            // Polygons are rebuilt only after a section change or on the first paint with a valid
            // profile. Otherwise the cached polygonGenerator lists are redrawn as they are.
            if (sectionChanged || !polygonsPrimed) {
                // generate the polygons
                updatePolygons();
                polygonsPrimed = true;
                sectionChanged = false;
            }
            // Draw the polygons
            if (polygonGenerator.getListPolygons().size() > 0) {
                HashMap<GeneralPath, Boolean> polys = drawPolygons(g2d, polygonGenerator.getListPolygons());
                polyPaths.putAll(polys);
            }
            // Only blobs with no shape are drawn here. Blobs that already have a shape are
            // skipped.
            if (polygonGenerator.getListBlobs().size() > 0) {
                List<PolygonWZ> blobs = null;
                // Collect the blobs that have no shape
                if (polygonGenerator.getListBlobs() != null && polygonGenerator.getListBlobs().size() > 0) {
                    for (PolygonWZ pol : polygonGenerator.getListBlobs()) {
                        // If the Polygon does not have a shape then we need to add it to our interim polygon list
                        if (pol.getShape() == null) {
                            if (blobs == null)
                                blobs = new ArrayList<PolygonWZ>();
                            blobs.add(pol);
                        }
                    }
                }
                if (blobs != null && blobs.size() > 0) {
                    HashMap<GeneralPath, Boolean> polys = drawPolygons(g2d, blobs);
                    polyPaths.putAll(polys);
                }
            }
        }
        // Correlation lines, faults, the legend and snap dots are drawn even while loading or with
        // no valid profile. Only the polygons depend on the profile.
        previousWZ = null;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                // Skip object's rockID isn't turned on in the legend
                if (!sectionWindow.isUnitVisible(eachCorr.getRockCode()))
                    continue;
                // an active line with a single vertex is drawn as a lone node
                if (eachCorr.getVertices().size() == 1 && eachCorr == activeLine) {
                    drawOnlyNode(g2d, eachCorr.getVertices().get(0));
                    continue;
                } else if (eachCorr == activeLine) {
                    continue;
                }
                //rockcodes let you break up corr and fault lines to individual sub units
                Color colour = Color.black;
                colour = SessionWorkspace.getRockColour(eachCorr.getRockCode());
                // collect the vertex dots to draw after the line segments
                List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
                previousWZ = null;
                boolean drawnFirstPoint = false;
                for (WZVertex eachWZ : eachCorr.getVertices()) {
                    // When snaps are shown, the first vertex gets a 5 px circle. Its box spans x-2
                    // to x+3, so it is centred half a pixel off the vertex.
                    if (!drawnFirstPoint) {
                        if (sectionWindow.isShowSnaps()) {
                            Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(), sectionWindow.getScope());
                            Ellipse2D.Double dot = new Ellipse2D.Double(firstPt.x - 2d, firstPt.y - 2d, 5d, 5d);
                            g2d.draw(dot);
                        }
                        drawnFirstPoint = true;
                    }
                    // Segments join consecutive vertices, and the stroke follows the category of
                    // the segment's start vertex. A category that matches none of the three keeps
                    // whatever stroke was set last, from the previous segment or from before the
                    // loop.
                    if (previousWZ == null) {
                        previousWZ = eachWZ;
                    } else {
                        // Set stroke based on nature code
                        if (!sectionWindow.isShowPolygonBorders()) {
                            if (previousWZ.getNumericCategory() == LineStyle.OBSERVED) {
                                g2d.setStroke(normalLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.INFERRED) {
                                g2d.setStroke(longDottedLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.CONJECTURAL) {
                                g2d.setStroke(shortDottedLine);
                            }
                        } else {
                            if (previousWZ.getNumericCategory() == LineStyle.OBSERVED) {
                                g2d.setStroke(thinLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.INFERRED) {
                                g2d.setStroke(thinLongDottedLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.CONJECTURAL) {
                                g2d.setStroke(thinShortDottedLine);
                            }
                        }
                        // Vertex dots are collected across all segments and drawn afterwards, so
                        // they sit on top of the lines. A line with fewer than two vertices yields
                        // no dots.
                        dots.addAll(drawSectionLine(g2d, colour, previousWZ, eachWZ, eachCorr, false, false));
                        previousWZ = eachWZ;
                    }
                }
                if (dots.size() > 0) {
                    // Work out if the parent layer is active
                    boolean layerActive = false;

                    if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer) {
                        layerActive = true;
                    }
                    drawVertices(g2d, dots, layerActive, false);
                }
            }
        }
        // The stroke is reset so that outlines and faults do not inherit the last segment's
        // dashes.
        g2d.setStroke(normalLine);
        // The active correlation line is drawn after all the others so it lies on top of them.
        if (activeLine != null && activeLine instanceof CorrelationLine) {
            drawActiveLine(g2d, layer);
        }
        // outline the polygons, filling the saturated part of aquifers
        for (GeneralPath gp : polyPaths.keySet()) {
            boolean aquifer = polyPaths.get(gp);
            if (aquifer) {
                // draw aquifer even when no water table
                g2d.setColor(Color.BLUE);
                g2d.setStroke(veryThickLine);
                g2d.draw(gp);
                // now look for water table
                if (cs.hasShapeLayers()) {
                    boolean waterTableFound = false;
                    for (ProfileShapeLayer shapeLayer : cs.getAllShapeLayers()) {
                        if (shapeLayer.hasShapes()) {
                            for (ShapeLine sLine : shapeLayer.getShapes()) {
                                if (SpecialistCodeBroker.isTaggedWith(sLine, "Water Level")) {
                                    if (sectionWindow.isColourFilled()) {
                                        double minYinPolygon = gp.getBounds2D().getMinY();
                                        double maxYinPolygon = gp.getBounds2D().getMaxY();
                                        GeneralPath gpWater = getSaturatedZoned(sLine);
                                        // Extract just the saturated portion
                                        Area areaAquifer = new Area(gpWater);
                                        Area rockUnit = new Area(gp);
                                        areaAquifer.intersect(rockUnit);
                                        //find shape layer transparency
                                        ProfileWindowLayer pwl = sectionWindow.getWindowConfiguration().getLayer(shapeLayer);
                                        // The window transparency is a percentage: 0 is opaque and
                                        // 100 is invisible. The fill is then half as opaque as the
                                        // shape layer. For example, a transparency of 30 gives
                                        // 0.7, so the fill alpha is 0.35. Values outside 0..100
                                        // are clamped to 0..1 first.
                                        float transparency = pwl.getTransparency() / 100f;
                                        float shapeLayerOpacity = 1f - transparency;
                                        shapeLayerOpacity = Math.max(shapeLayerOpacity,0f);
                                        shapeLayerOpacity = Math.min(shapeLayerOpacity,1f);
                                        float opacity = 0.5f * shapeLayerOpacity;
                                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
                                        g2d.fill(areaAquifer);
                                        // The composite goes back to layerOpacity, on the
                                        // assumption that the caller drew this layer with that
                                        // opacity.
                                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerOpacity));
                                        waterTableFound = true;
                                        // Only the first shape tagged "Water Level" is used. This
                                        // break leaves the shape loop, and the check below leaves
                                        // the layer loop.
                                        break;
                                    }
                                }
                            }
                        }
                        if (waterTableFound)
                            break;
                    }
                }
            } else {
                // Outlines of ordinary polygons appear only when polygon borders are shown.
                if (sectionWindow.isShowPolygonBorders()) {
                    g2d.setColor(Color.BLACK);
                    g2d.setStroke(new BasicStroke(1f));
                    g2d.draw(gp);
                }
            }
        }
        g2d.setStroke(normalLine);
        // Get ready to draw faults
        previousWZ = null;
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachFault : cs.getFaultStickLines()) {
                g2d.setStroke(normalLine);
                // Fault colour is red when snaps are shown and black otherwise. The selected fault
                // overrides both with cyan.
                Color colour = Color.red;
                if (!sectionWindow.isShowSnaps())
                    colour = Color.black;
                if (SessionWorkspace.getSelectedObject() == eachFault)
                    colour = Color.CYAN;
                // Mark a fault snapped to a mapped fault with a dot at its top vertex
                if (eachFault.isSnappedToMappedFault()) {
                    // Draw snapped fault nodes as a dot in the XY
                    WZVertex topVertex = eachFault.getTopVertex();
                    // The dot is 8 px wide and centred on the top vertex. It is filled red and
                    // outlined black.
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(topVertex.getW(), topVertex.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                    // will fill in dot with red
                    g2d.setPaint(Color.RED);
                    // using black for circle border
                    Ellipse2D.Double dot = new Ellipse2D.Double(p1.x - 4d, p1.y - 4d, 8d, 8d);
                    g2d.fill(dot);
                    g2d.setPaint(Color.BLACK);
                    g2d.draw(dot);
                }
                previousWZ = null;
                boolean drawnFirstPoint = false;
                for (WZVertex eachWZ : eachFault.getVertices()) {
                    if (!drawnFirstPoint) {
                        if (sectionWindow.isShowSnaps()) {
                            Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(), sectionWindow.getScope());
                            Ellipse2D.Double dot = new Ellipse2D.Double(firstPt.x - 2d, firstPt.y - 2d, 5d, 5d);
                            g2d.draw(dot);
                        }
                        drawnFirstPoint = true;
                    }
                    if (previousWZ == null) {
                        previousWZ = eachWZ;
                    } else {
                        // This local is always false here, so ordinary fault segments are never
                        // drawn in active style.
                        boolean activeLine = false;
                        // active line is the faultline being manipulated, need to set this to stand out from normal fault lines
                        g2d.setStroke(thickLine);
                        // The selected fault gets a 5 px stroke, replacing the 2 px one.
                        if (SessionWorkspace.getSelectedObject() == eachFault)
                            g2d.setStroke(new BasicStroke(5f));
                        List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
                        if (getActiveLine() != null && eachFault == getActiveLine()) {
                            drawActiveLine(g2d, layer);
                        } else {
                            dots.addAll(drawSectionLine(g2d, colour, previousWZ, eachWZ, eachFault, activeLine, false));
                            if (dots.size() > 0) {
                                // Work out if the parent layer is active
                                boolean layerActive = false;
                                if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer) {
                                    layerActive = true;
                                }
                                drawVertices(g2d, dots, layerActive, false);
                            }
                        }
                        previousWZ = eachWZ;
                    }
                }
                // Draw a triangle and a rectangle at each horizon contact of the fault stick
                if (sectionWindow.isShowSnaps()) {
                    // rectWidth sets the contact markers. Each triangle has its apex on the
                    // contact point, its base 2 * 10 = 20 px to the side and a height of 20 px.
                    // The 10 x 20 px rectangle sits right against that base: for a left contact at
                    // x it spans x-30 to x-20, and for a right contact x+20 to x+30.
                    int rectWidth = 10;
                    // check there are attached horizon properties
                    if (eachFault.getFaultStickProperties() != null && eachFault.getFaultStickProperties().getHorizonProperties() != null) {
                        for (FaultStickHorizonProperties fshps : eachFault.getFaultStickProperties().getHorizonProperties()) {
                            for (FaultStickHorizonInstance fshi : fshps.getHorizonInstances()) {
                                if (fshi.getLeftSideContact() != null) {
                                    Point2D.Double leftPt = PanelCoordinateTranslation.translatePanelWZToXY(fshi.getLeftSideContact(), sectionWindow.getScaling(), sectionWindow.getScope());
                                    // Left contact: the triangle points right at the contact, with
                                    // its base and rectangle to the left of it.
                                    Path2D tri = new Path2D.Double();
                                    tri.moveTo(leftPt.x, leftPt.y);
                                    tri.lineTo(leftPt.x - (2d * rectWidth), leftPt.y + (1d * rectWidth));
                                    tri.lineTo(leftPt.x - (2d * rectWidth), leftPt.y - (1d * rectWidth));
                                    tri.closePath();
                                    g2d.setPaint(SessionWorkspace.getRockColour(fshi.getParentProperties().getRockCode()));
                                    g2d.fill(tri);
                                    // Now draw rect alongside

                                    Rectangle2D r = new Rectangle2D.Double(leftPt.x - 30d, leftPt.y - 10d, 10d, 20d);
                                    g2d.setPaint(fshi.getColour());
                                    g2d.fill(r);
                                    // highlight triangle & rectangle by a red outline if only left contact is set
                                    if (fshi.getRightSideContact() == null) {
                                        g2d.setPaint(Color.RED);
                                    } else {
                                        g2d.setPaint(Color.BLACK);
                                    }
                                    g2d.draw(tri);
                                    g2d.draw(r);
                                }
                                if (fshi.getRightSideContact() != null) {
                                    Point2D.Double rightPt = PanelCoordinateTranslation.translatePanelWZToXY(fshi.getRightSideContact(), sectionWindow.getScaling(), sectionWindow.getScope());
                                    // mirror the triangle for the right side contact
                                    Path2D tri = new Path2D.Double();
                                    // Right contact: this mirrors the left-side marker, with its
                                    // base and rectangle to the right.
                                    tri.moveTo(rightPt.x, rightPt.y);
                                    tri.lineTo(rightPt.x + (2d * rectWidth), rightPt.y + (1d * rectWidth));
                                    tri.lineTo(rightPt.x + (2d * rectWidth), rightPt.y - (1d * rectWidth));
                                    tri.closePath();
                                    g2d.setPaint(SessionWorkspace.getRockColour(fshi.getParentProperties().getRockCode()));
                                    g2d.fill(tri);
                                    // Now draw rect alongside
                                    Rectangle2D r = new Rectangle2D.Double(rightPt.x + (2 * rectWidth), rightPt.y - (1d * rectWidth), 10d, 20d);
                                    g2d.setPaint(fshi.getColour());
                                    g2d.fill(r);
                                    // highlight triangle & rectangle by a red outline if only right contact is set
                                    if (fshi.getLeftSideContact() == null) {
                                        g2d.setPaint(Color.RED);
                                    } else {
                                        g2d.setPaint(Color.BLACK);
                                    }
                                    g2d.draw(tri);
                                    g2d.draw(r);
                                }
                            }
                        }
                    }
                }
                // ############################################ start of metadata icon code ###########################
                // Draw Metadata notification on Fault stick near the top vertex
                if (eachFault.hasMetadataID() && SessionWorkspace.isMetadataLayerVisible()) {
                    WZVertex topVertex = eachFault.getTopVertex();
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(topVertex.getW(), topVertex.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                    // The icon is drawn 26 px left of and 16 px above the top vertex. The leader
                    // line runs from (mx+16, my+16), about 10 px left of the vertex, across to the
                    // vertex itself. The int casts can shift it by up to a pixel.
                    int mx = (int) (p1.x - 26d);
                    int my = (int) (p1.y - 16d);
                    g2d.drawImage(metadataIcon, mx, my, null);
                    Line2D.Double mLine = new Line2D.Double(mx + 16, my + 16, p1.x, p1.y);
                    // This 1 px stroke is left set on g2d, but the next fault resets it at the top
                    // of the loop.
                    g2d.setStroke(new BasicStroke(1));
                    g2d.setPaint(Color.BLACK);
                    g2d.draw(mLine);
                }
                // ############################################ end of metadata icon code ###########################
            }
        }
        previousWZ = null;
        if (sectionWindow.isLegendVisible()) {
            // The legend is always drawn fully opaque. The layer's opacity is restored afterwards.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            drawLegend(g2d);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerOpacity));
        }
        if (sectionWindow.isShowSnaps()) {
            drawSnapDots(g2d);
        }
    }
    /**
     * <p/>
     * Used to draw the active line while it is being edited.
     *
     * @param g2d
     * @param layer
     */
    public void drawActiveLine(Graphics2D g2d, ProfileLayerable layer) {
        // Every segment of the active line is drawn black with the 2 px stroke. Its vertices are
        // drawn with the active flag set. activeLine must be non-null.
        List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
        WZVertex previousWZ = null;
        for (WZVertex eachWZ : activeLine.getVertices()) {
            if (previousWZ == null) {
                previousWZ = eachWZ;
            } else {
                // the active line is drawn in black so it stands out from the other lines
                g2d.setStroke(normalLine);
                Color c = Color.BLACK;
                dots.addAll(drawSectionLine(g2d, c, previousWZ, eachWZ, activeLine, true, true));
                previousWZ = eachWZ;
            }
        }
        if (dots.size() > 0) {
            // Work out if the parent layer is active
            boolean layerActive = false;
            if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer)
                layerActive = true;
            drawVertices(g2d, dots, layerActive, true);
        }
    }
    /**
     * Draws a vertical grey line at the position of each map line coordinate along the section.
     *
     * @param g2d
     * @param layer
     * @param layerOpacity
     */
    public void drawMapLineCoords(Graphics2D g2d, ProfileLayerable layer, float layerOpacity) {
        // mMapLineCoordinates must be non-null here. Only entries that are Coord instances get a
        // line.
        if (mMapLineCoordinates.size() > 0) {
            // Despite the names, xTop and xBot are vertical pixel positions. Lines run from the
            // top margin down to the top margin plus the Z scope, plus 10 px.
            int xBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
            int xTop = (int) (sectionWindow.getScaling().getTopMargin());
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                double wPos = mMapLineCoordinates.get(eachCoord);
                if (eachCoord instanceof Coord) {
                    // Only the X of this translated point is used. The Z passed in does not affect
                    // the line.
                    Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wPos, (double) xTop), sectionWindow.getScaling(), sectionWindow.getScope());
                    Line2D.Double vertLine = new Line2D.Double(vp1.getX(), xTop, vp1.getX(), xBot);
                    g2d.setColor(Color.GRAY);
                    g2d.draw(vertLine);
                }
            }
        }
    }
    /**
     * Draw boreholes where these intersect with a cross section
     *
     * @param g2d
     * @param layer
     */
    public void drawBoreholes(Graphics2D g2d, ProfileBoreholeLayer layer) {
        // If no coords then skip as no boreholes will intersect
        if (mMapLineCoordinates.size() > 0) {
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                double wPos = mMapLineCoordinates.get(eachCoord);
                // Only entries that are boreholes are drawn from the coordinate map.
                if (eachCoord instanceof Borehole) {
                    drawBorehole(g2d, eachCoord, wPos);
                }
            }
            // If we have projected boreholes then draw these too
            Borehole bh = null;
            if (cs.getProjectedObjects() != null && cs.getProjectedObjects().size() > 0) {
                for (ProjectedObject po : cs.getProjectedObjects()) {
                    bh = null;
                    if (po.getProjectedObject() instanceof Borehole)
                        bh = (Borehole) po.getProjectedObject();
                    // only projected boreholes are drawn here
                    if (bh == null)
                        continue;
                    Template t = SessionWorkspace.getDefaultTemplate();
                    if (bh.hasPreferredTemplate()) {
                        Template preferred = SessionWorkspace.getTemplateByName(bh.getPreferredTemplateName());
                        if (preferred != null) {
                            t = preferred;
                        }
                    }
                    // A DrawableBorehole is built once per projected object and then reused. Its W
                    // position and renderers are set only when it is created.
                    if (drawableProjectedBoreholes == null || !drawableProjectedBoreholes.containsKey(po)) {
                        DrawableBorehole db = new DrawableBorehole(bh, sectionWindow);
                        db.setWPos(po.getWPos());
                        db.createBoreholeRendererInstances();
                        if (drawableProjectedBoreholes == null) {
                            drawableProjectedBoreholes = new HashMap<ProjectedObject, DrawableBorehole>();
                        }
                        drawableProjectedBoreholes.put(po, db);
                    }
                    DrawableBorehole db = drawableProjectedBoreholes.get(po);
                    // Every cached borehole is flagged as projected again on each paint before it
                    // is drawn.
                    db.setProjectedBorehole(true);
                    db.drawBorehole(g2d);
                }
            }
        }
    }

    /**
     * Recomputes the map line in metres and the fault positions on every paint, before anything
     * else is drawn.
     */
    public void draw(Graphics2D g2d) {
        //Get the map line
        mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        //Map any fault intersections
        detectedFaultPositions = detectMappedFaults();

        //Update the Scope based on the Min and max Z values

        sectionWindow.getScope().setZMax(getSectionZMax());
        // The Z scope must be updated before any WZ to XY translation below, because every
        // translatePanelWZToXY call reads it.
        sectionWindow.getScope().setZMin(getSectionZMin());
        // Called only after both Z limits are set, so the scope is derived from the new max and
        // min together.
        sectionWindow.getScope().calcZScope();

        //Section Name
        g2d.setPaint(Color.BLACK);
        Font f = g2d.getFont();
        g2d.setFont(f.deriveFont(Font.BOLD));
        String suffix = "";
        // Exact double comparison, so the suffix appears only when the exaggeration equals the
        // default value exactly.
        if (sectionWindow.getScaling().getVerticalExag() == SessionWorkspace.getDefaultVerticalExaggeration()) {
            suffix = " (DEFAULT)";
        }
        g2d.drawString("Cross-Section: " + cs.getName() + "   Vertical scale: x " + sectionWindow.getScaling().getVerticalExag() + suffix, 5, 15);
        // Restores the caller's font so only the title is bold.
        g2d.setFont(f);

        g2d.setStroke(new BasicStroke(1f));

        g2d.setColor(Color.BLUE);
        //Other section intersections
        drawOtherSectionIntersections(g2d);

        // Shared by the mesh and grid loops, and reset before each profile line or grid so
        // segments never join across them.
        WZVertex previousWZ = null;

        if (SessionWorkspace.getLoadedMeshes() != null && SessionWorkspace.getLoadedMeshes().size() > 0) {
            for (TriangleMesh tMesh : SessionWorkspace.getLoadedMeshes()) {
                //Check to see whether mesh should be displayed to avoid unnecessary computation
                if (!sectionWindow.isMeshVisible(tMesh)) {
                    // Invisible meshes are skipped before the profile lookup, so no drawing or
                    // logging happens for them.
                    continue;
                }

                //Get the profile and draw the lines
                Profile p = meshProfiles.get(tMesh);


                // A mesh with no cached profile, or a profile with no lines, is only logged and
                // not drawn.
                if (p != null && p.getProfileLines().size() > 0) {
                    Color meshColour;
                    if (tMesh.getColour() != null) {
                        meshColour = tMesh.getColour();
                    } else {
                        meshColour = Color.gray;

                    }
                    //Meshes whose name begins with F are drawn in red
                    if (tMesh.getName().startsWith("f") || tMesh.getName().startsWith("F")) {
                        meshColour = Color.RED;
                    }
                    //Draw each profile line segment
                    for (ProfileLine pLine : p.getProfileLines()) {
                        List<WZVertex> profileWZ = pLine.getVertices();
                        previousWZ = null;
                        for (WZVertex eachWZ : profileWZ) {
                            // The first vertex only seeds the pair, so a line with a single vertex
                            // draws nothing.
                            if (previousWZ != null) {
                                g2d.setStroke(normalLine);
                                drawSectionLine(g2d, meshColour, previousWZ, eachWZ, pLine, false, true);
                            }
                            previousWZ = eachWZ;
                        }
                    }
                } else {
                    System.out.println("Line has no profile on " + tMesh.getName());
                }

            }

        }


        //Displayed Grid profiles
        if (cs.getModelledProfiles() != null) {

            //Display an interpretation grid stored as a Profile
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                //Check visibility				
                if (!sectionWindow.isGridVisible(grid)) {
                    continue;
                }

                //Set Colour
                Color c = SessionWorkspace.getGraphicsSettings().getColour(grid);
                // Falls back to the rock code colour looked up by grid name when no colour is
                // configured.
                if (c == null) {
                    c = RockCodeLibrary.getColourByName(grid.getName());
                }

                previousWZ = null;
                for (ProfileLine pLine : cs.getModelledProfiles().get(grid).getProfileLines()) {
                    previousWZ = null;

                    for (WZVertex eachWZ : pLine.getVertices()) {
                        if (previousWZ != null) {
                            g2d.setStroke(normalLine);
                            //Ignore marker points with 0 elevation!
                            if (previousWZ.getZ() != 0.0 && eachWZ.getZ() != 0.0) {
                                drawSectionLine(g2d, c, previousWZ, eachWZ, pLine, false, true);
                            }
                        }
                        previousWZ = eachWZ;
                    }
                }
            }
        }


        //Display section unconformities in RED
        List<CorrelationLine> ucLines = cs.getImpliedUnconformityLines();
        if (ucLines != null && ucLines.size() > 0) {
            for (CorrelationLine uc : ucLines) {
                // Local to each unconformity line so separate lines are never joined.
                WZVertex previousWZUC = null;
                for (WZVertex eachWZ : uc.getVertices()) {
                    if (previousWZUC != null) {
                        g2d.setStroke(thickLine);
                        drawSectionLine(g2d, Color.RED, previousWZUC, eachWZ, uc, false, false);
                    }
                    previousWZUC = eachWZ;
                }
            }

        }


        //Crop markers outside structural section
        if (cs.getOutSubCropMarkersList() != null && sectionWindow.getGraphicsPanel().showCroplineMarkers()) {
            for (WZCroplineArrowVertex wzV : cs.getOutSubCropMarkersList()) {
                //Test whether snap distance is with the cropline distance set
                if (!checkForCroplineSnaps(wzV.getW(), wzV.getCropline())) {
                    drawCropSymbols(g2d, wzV.getRockCode(), wzV, false);
                }
            }
        }


        //Draw each contour marker
        if (cs.getContourMarkers() != null && sectionWindow.getGraphicsPanel().showContourMarkers()) {
            for (WZContourMarker marker : cs.getContourMarkers()) {
                drawContourMarker(g2d, marker);
            }
        }

        //Raster Transects							
        if (cs.hasRasterTransects()) {
            double sectionLength = cs.getLength();
            for (RasterTransect rt : cs.getRasterTransects()) {
                //Check visibility				
                if (!sectionWindow.isTransectVisible(rt)) {
                    continue;
                }
                // Half opacity when the transect has no settings. With settings, transparency 0.25
                // gives opacity 0.75.
                float opacity = 0.5f;
                GraphicObjectSettings settings = sectionWindow.getObjectSettings(rt);
                if (settings != null) {
                    opacity = 1 - (float) settings.getTransparency();
                }
                // This composite stays in force for the legend and all cells of this transect, and
                // is reset at the end of the loop.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

                double minIsoVal = rt.getMinValue();
                double maxIsoVal = rt.getMaxValue();
                //Min and max thresholds
                AuxiliaryAttribute minAttr = settings != null ? settings.getAuxiliaryAttribute("MIN_THRESHOLD") : null;
                if (minAttr != null) {
                    double minIsoValNorm = minAttr.getValueAsFloat();
                    minIsoVal = rt.getValueByRatio(minIsoValNorm);
                }
                AuxiliaryAttribute maxAttr = settings != null ? settings.getAuxiliaryAttribute("MAX_THRESHOLD") : null;
                if (maxAttr != null) {
                    double maxIsoValNorm = maxAttr.getValueAsFloat();
                    maxIsoVal = rt.getValueByRatio(maxIsoValNorm);
                }
                //Colour Ramp
                double legendSize = 200;
                // 100 colours over a 200 px legend gives boxes 2 px high, running from y 50 to
                // 250.
                int steps = 100;
                List<Color> colours = rt.getColourRamp(steps);
                double vPos = 50;
                double boxStep = legendSize / (steps);
                g2d.setPaint(Color.BLACK);
                // The legend labels show the transect's full range, not the thresholds set above.
                g2d.drawString("" + rt.getMaxValue(), 50, (int) (vPos + 15));
                for (Color colour : colours) {
                    Rectangle2D.Double colourBox = new Rectangle2D.Double(10, vPos, 25, boxStep);
                    g2d.setPaint(colour);
                    g2d.fill(colourBox);
                    vPos += boxStep;
                }
                g2d.setPaint(Color.BLACK);
                g2d.drawString("" + rt.getMinValue(), 50, (int) vPos);


                //Render each cell as a block


                double halfCell = rt.getCellSize() / 2;
                // A cell is skipped if its value is outside the threshold range or its W is
                // outside 0 to the section length. The limits themselves are kept.
                for (WZRasterCell cell : rt.getData()) {
                    //Check against cut off criteria
                    if (cell.getValue() < minIsoVal) {
                        continue;
                    }
                    if (cell.getValue() > maxIsoVal) {
                        continue;
                    }
                    if (cell.getW() < 0.0) {
                        continue;
                    }
                    if (cell.getW() > sectionLength) {
                        continue;
                    }


                    //Elevation handling
                    double cellDepth = cell.getZ();
                    // For relative depth, Z is a depth below the profile surface. A surface at 120
                    // and a depth of 15 give an elevation of 105. Only the first elevation
                    // returned at W is used.
                    if (rt.isRelativeDepth()) {
                        double elevAtW = cs.getProfile().getFirstProfileGeometry().getElevationAtW(cell.getW()).get(0);
                        cellDepth = elevAtW - cell.getZ();
                    }



                    // The cell is centred on W and its elevation. The top edge adds halfCell, so a
                    // cell size of 10 at W 100 spans W 95 to 105.
                    WZVertex topLeft = new WZVertex(cell.getW() - halfCell, cellDepth + halfCell);
                    WZVertex lowerRight = new WZVertex(cell.getW() + halfCell, cellDepth - halfCell);
                    Point2D.Double topLeftCorner = PanelCoordinateTranslation.translatePanelWZToXY(topLeft, sectionWindow.getScaling(), sectionWindow.getScope());
                    Point2D.Double lowerRightCorner = PanelCoordinateTranslation.translatePanelWZToXY(lowerRight, sectionWindow.getScaling(), sectionWindow.getScope());
                    // Width and height come from the translated corners, so they follow the
                    // current scaling and vertical exaggeration.
                    double cellWidthOnScreen = lowerRightCorner.x - topLeftCorner.x;
                    double cellHeightOnScreen = lowerRightCorner.y - topLeftCorner.y;
                    Rectangle2D.Double cellBlock = new Rectangle2D.Double(topLeftCorner.getX(), topLeftCorner.getY(), cellWidthOnScreen, cellHeightOnScreen);
                    Color c = rt.getCellColour(cell);
                    g2d.setPaint(c);
                    g2d.fill(cellBlock);
                    g2d.setPaint(Color.BLACK);
                }


                //Revert composite
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            }
        }


        //Draw any guide lines 
        drawCropSnapGuideLines(g2d);

        //Draw join line if appropriate
        drawJoinGuideLine(g2d);

        //Spatial coverage map window
        drawSpatialCoverage(g2d);

        // Drawn after all section content, so the 80% white panel covers the left 200 px of
        // everything beneath it.
        if (cs.getModelledProfiles() != null) {
            //Create a legend for the profiles
            Rectangle2D.Double legendPanel = new Rectangle2D.Double(0, 0, 200, sectionWindow.getGraphicsPanel().getHeight());
            g2d.setPaint(Color.WHITE);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            g2d.fill(legendPanel);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            g2d.setPaint(Color.LIGHT_GRAY);
            g2d.draw(legendPanel);

            //Draw legend items in panel
            int leftMargin = 20;
            int bottomMargin = 20;
            int markerWidth = 40;
            int verticalPos = 50;
            // Uses the same visibility filter and colour fallback as the grid drawing above, so
            // legend entries match the drawn lines. Rows start at y 50 and are 25 px apart.
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                //Check visibility				
                if (!sectionWindow.isGridVisible(grid)) {
                    continue;
                }


                //Set Colour
                Color c = SessionWorkspace.getGraphicsSettings().getColour(grid);
                if (c == null) {
                    c = RockCodeLibrary.getColourByName(grid.getName());
                }
                g2d.setPaint(c);
                Line2D.Double line = new Line2D.Double(leftMargin, verticalPos, leftMargin + markerWidth, verticalPos);
                g2d.draw(line);


                //Now reset to black and draw in grid name
                g2d.setPaint(Color.BLACK);
                FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
                int labelWidth = fm.stringWidth(grid.getName());

                // The text baseline is 5 px below the marker line.
                g2d.drawString(grid.getName(), leftMargin + markerWidth + 10, verticalPos + 5);

                verticalPos += 25;

            }
        }


        //Draw any section interpolators
        int layeri = 0;
        if (SessionWorkspace.getGeologicalInterpolators() != null && !SessionWorkspace.getGeologicalInterpolators().isEmpty()) {
            //We have some geological layer interpolators 
            //Draw a line for each interpolator through the section.

            for (Interpolator interpolator : SessionWorkspace.getGeologicalInterpolators()) {
                //Colour of the interpolator's layer

                Color randomColour = SessionWorkspace.getRockColour(SessionWorkspace.getGeologicalInterpolatorLayerNames().get(layeri));

                //WZ Vertices where line intersects the surface
                if (interpolator != null) {

                    //coord to test against the interpolator
                    //Need to take equal sample intervals along the section line
                    List<Double> samplePointsW = calculateProfilePoints(cs, 200);
                    ArrayList<WZVertex> results = new ArrayList<WZVertex>();
                    for (Double w : samplePointsW) {
                        //Convert W distance to a maplineXY position
                        PointXY p = CoordinateConverter.convertMToMaplineXYCoords(w, CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine()));
                        // Every interpolator must also be a QueryableLayer, or this cast throws.
                        QueryableLayer ql = (QueryableLayer) interpolator;
                        double result = ql.getValueAt(p);
                        results.add(new WZVertex(w, result));
                    }


                    g2d.setPaint(Color.BLUE);
                    g2d.setStroke(new BasicStroke(3.0f));
                    GeneralPath gp = new GeneralPath();
                    boolean started = false;
                    for (WZVertex eachWZ : results) {
                        Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(), sectionWindow.getScope());
                        // The first sample starts the path and gets a triangle whose tip is at the
                        // point and whose 20 px base sits above it.
                        if (!started) {
                            gp.moveTo(p.getX(), p.getY());
                            //Draw a triangle symbol at the start of the line
                            GeneralPath symbol = new GeneralPath();
                            symbol.moveTo(p.getX(), p.getY());
                            symbol.lineTo(p.getX() - 10, p.getY() - 20);
                            symbol.lineTo(p.getX() + 10, p.getY() - 20);
                            symbol.closePath();
                            g2d.draw(symbol);
                            started = true;
                        } else {
                            gp.lineTo(p.getX(), p.getY());
                        }
                    }

                    //Draw the line in the layer colour
                    g2d.setColor(randomColour);
                    g2d.draw(gp);

                }
                layeri++;
            }
        }


        // Leaves the colour black for later drawing on this Graphics2D.
        g2d.setColor(Color.BLACK);
    }

    /**
     * eachCoord must be a Borehole. One DrawableBorehole is cached per borehole. wPos is used only
     * when it is created, and later calls only replace its template.
     */
    public void drawBorehole(Graphics2D g2d, PointXY eachCoord, double wPos) {
        g2d.setStroke(new BasicStroke(1f));
        Borehole boreholePosition=(Borehole)eachCoord;

        // The default template is kept unless the preferred name resolves to a template.
        Template t = SessionWorkspace.getDefaultTemplate();
        //Check if this particular borehole has a preferred template set
        if (boreholePosition.hasPreferredTemplate()) {
            Template preferred = SessionWorkspace.getTemplateByName(boreholePosition.getPreferredTemplateName());
            if (preferred != null) {
                t = preferred;
            }
        }

        //Determine whether this drawable borehole exists
        if (drawableBoreholes != null && drawableBoreholes.containsKey(boreholePosition)) {
            //Update its template
            drawableBoreholes.get(boreholePosition).setActiveTemplate(t);

        } else {
            DrawableBorehole db = new DrawableBorehole((Borehole) eachCoord, sectionWindow);
            db.setWPos(wPos);
            //Create the borehole renderers for each defined data set
            db.createBoreholeRendererInstances();
            if (drawableBoreholes == null) {
                drawableBoreholes = new HashMap<Borehole, DrawableBorehole>();
            }
            drawableBoreholes.put((Borehole) eachCoord, db);
        }

        //Draw the drawable borehole
        DrawableBorehole db = drawableBoreholes.get(boreholePosition);
        // Failures are caught and printed so one borehole cannot stop the rest of the section from
        // painting.
        try {
            db.drawBorehole(g2d);
        } catch (Exception e) {
            System.err.println("Problem rendering borehole in section");
            e.printStackTrace();
        }
    }

    /**
     * The layer must be a Phase, and its LABELS_VISIBLE attribute must be present. Labels are
     * drawn only for shapes that have a CSM_HANDLE.
     */
    public void drawCSMPhase(Graphics2D g2d, ProfileWindowLayer pwl) {
        Phase p = (Phase) pwl.getLayer();
        String labelSetting = p.getAuxiliaryAttributes().getAttributeValue("LABELS_VISIBLE");
        boolean showLabel = labelSetting.equalsIgnoreCase("true");
        drawShapeBlobs(g2d, pwl);
        if (cs.hasShapeLayers() && cs.getCSMLayer() != null) {
            //Have some shapes
            ProfileShapeLayer csmLayer = cs.getCSMLayer();
            //Check for polyshape structural features
            if (csmLayer.hasShapes()) {
                for (ShapeLine sLine : csmLayer.getShapes()) {
                    if(!isPhaseShapeVisible(sLine, pwl)) continue;
                    drawShapeLine(g2d, sLine, p);
                    //Now draw any label
                    if (showLabel && sLine.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE") != null) {
                        // The bounding box is seeded from the first vertex, and the label goes at
                        // its centre.
                        double maxW = sLine.getFirstVertex().getW();
                        double minW = sLine.getFirstVertex().getW();
                        double maxZ = sLine.getFirstVertex().getZ();
                        double minZ = sLine.getFirstVertex().getZ();
                        for (WZVertex wz : sLine.getVertices()) {
                            maxW = Math.max(wz.getW(), maxW);
                            minW = Math.min(wz.getW(), minW);
                            maxZ = Math.max(wz.getZ(), maxZ);
                            minZ = Math.min(wz.getZ(), minZ);
                        }
                        // This is the Z midpoint. Z from 10 to 30 gives 20.
                        double z = maxZ - Math.abs(maxZ - minZ) / 2;
                        WZVertex wz = new WZVertex(minW + (maxW - minW) / 2, z);
                        //Get the name of the phase/feature
                        String csmHandle = sLine.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
                        String csmLabel = csmHandle;
                        // The label is "handle - name" when the component is found, otherwise the
                        // handle alone.
                        ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
                        if (mc != null) {
                            csmLabel += " - " + mc.getName();
                        }
                        //Do some rendering
                        Font f = g2d.getFont();
                        Font bf = f.deriveFont(Font.BOLD);
                        g2d.setFont(bf);
                        int labelWidth = g2d.getFontMetrics().stringWidth(csmLabel);
                        Point2D.Double labelPos = PanelCoordinateTranslation.translatePanelWZToXY(wz, sectionWindow.getScaling(), sectionWindow.getScope());
                        //Move position left by half label length
                        Point2D.Double adjLabelPos = new Point2D.Double(labelPos.getX() - labelWidth / 2, labelPos.getY());
                        //Now draw white rectangle
                        Rectangle2D.Double labelBox = new Rectangle2D.Double(adjLabelPos.getX(), adjLabelPos.getY() - 7, labelWidth + 15, 15);
                        g2d.setPaint(Color.WHITE);
                        g2d.fill(labelBox);
                        //Now draw label
                        g2d.setPaint(Color.BLACK);
                        g2d.drawString(csmLabel, (int) adjLabelPos.getX() + 7, (int) adjLabelPos.getY() + 5);
                        g2d.setFont(f);
                    }
                }
            }

            //Can have primitives or polyshapes
            boolean activeLayer = false;
            if (csmLayer.hasPrimitiveShapes()) {
                //Draw a primitive structure
                for (PrimitiveShape ps : csmLayer.getPrimitiveShapes()) {
                    
                    if(!isPhaseShapeVisible(ps, pwl)) continue;
                    DrawablePrimitiveShape dps = getDrawablePrimitiveShape(ps);
                    if (dps == null) {
                        //Create
                        dps = new DrawablePrimitiveShape(ps);
                        createDrawablePrimitiveShape(dps);
                    }
                    
                    // Identity check that the active window layer is this phase.
                    if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == p) {
                        activeLayer = true;
                    }
                    // Identity check, so only the window's active primitive is flagged active.
                    if (getActivePrimitiveShape() == ps) {
                        dps.setActive(true);
                    } else {
                        dps.setActive(false);
                    }

                    dps.flagActiveLayer(activeLayer);
                    dps.drawPrimitiveShape(g2d, sectionWindow, showLabel);
                }
            }
        }
    }

    /**
     * The layer must be a ProfileShapeLayer. Shapes come from that layer, not from the section's
     * own shape layers.
     */
    public void drawShapes(Graphics2D g2d, ProfileWindowLayer pwl) {
        drawShapeBlobs(g2d, pwl);
        if (cs.hasShapeLayers() && cs.getShapeLayers() != null) {
            //Have some shapes
            ProfileShapeLayer psl = (ProfileShapeLayer) pwl.getLayer();

            //Check for polyshape structural features
            if (psl.hasShapes()) {
                for (ShapeLine sLine : psl.getShapes()) {
                    drawShapeLine(g2d, sLine, psl);

                    //Also draw any labels
                    drawShapeLabels(g2d, sLine);
                }
            }
            //Check for primitives in the shape layer
            if (psl.hasPrimitiveShapes()) {
                // Worked out once per layer and applied to every primitive in it.
                boolean activeLayer = false;
                if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == psl) {
                    activeLayer = true;
                }
                //Draw each primitive shape to this layer
                for (PrimitiveShape ps : psl.getPrimitiveShapes()) {
                    //Get the drawable associated with this primitive
                    DrawablePrimitiveShape dps = getDrawablePrimitiveShape(ps);
                    if (dps == null) {
                        //Create then
                        dps = new DrawablePrimitiveShape(ps);
                        //Register as a DrawablePrimitive
                        createDrawablePrimitiveShape(dps);
                    }

                    if (getActivePrimitiveShape() == ps) {
                        dps.setActive(true);
                    } else {
                        dps.setActive(false);
                    }
                    dps.flagActiveLayer(activeLayer);
                    // Labels are always off for primitives drawn through this path.
                    dps.drawPrimitiveShapeProfile(psl, g2d, sectionWindow, false);
                }
            }
        }
    }

    
	public void drawShapeLine(Graphics2D g2d,
								ShapeLine sLine,
								ProfileLayerable layer)
	{
		List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
		// When the polygon tool is on, the active line is drawn only as a closed red outline, and
		// CSM objects are not drawn at all. The dots list stays empty, so no vertex handles
		// appear.
		if(sectionWindow.getDrawingModes().polygonTool() && sLine == activeLine)
		{
			if(!CSMManager.isCSMObject(sLine))
			{
			if(sectionWindow.getDrawingModes().polygonTool() && sLine == activeLine)
			{
				GeneralPath gp = null;
				Point2D.Double previousPoint = null;
				if(sLine.getNumVertices() > 0)
				{
					for(WZVertex wz: sLine.getVertices())
					{
						if(gp == null)
							gp = new GeneralPath();
			    		Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wz,
			    				sectionWindow.getScaling(), sectionWindow.getScope());

			    		if(previousPoint == null)
			    			gp.moveTo(p1.x, p1.y);
			    		else
			    			gp.lineTo(p1.x, p1.y);
				    		previousPoint = p1;
				    	 }			    	 
					// Closes the outline back to the first vertex, so the polygon being drawn
					// shows as a closed shape.
					WZVertex new1WZ = new WZVertex(sLine.getVertices().get(0).getW(), sLine.getVertices().get(0).getZ());
		    		Point2D.Double firstPos = PanelCoordinateTranslation.translatePanelWZToXY(new1WZ, 
		    					sectionWindow.getScaling(), sectionWindow.getScope());

		    		gp.lineTo(firstPos.x,firstPos.y);
		    		gp.closePath();
		    		
		    		g2d.setColor(Color.red);
		    		g2d.draw(gp);
		    		g2d.setColor(Color.BLACK);
				}
			}
			}
		}
		else
			if(sLine.getVertices() != null && sLine.getVertices().size() > 0)
			{
				GeneralPath gp = new GeneralPath();
				boolean begun = false;
				// Even-odd filling means a path that crosses itself is filled with alternating
				// holes.
				gp.setWindingRule(Path2D.WIND_EVEN_ODD);
				for(WZVertex eachWZ : sLine.getVertices())
				{
					Point2D.Double p =
						PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(),
																					sectionWindow.getScope());

				// draw the line in the shape
				    	if(!begun)
				    	{
				    		begun = true;
					    	gp.moveTo(p.x,p.y);
				    	}
				    	else
				    	{
				    		gp.lineTo(p.x,p.y);
				    	}
				    	

				// draw the vertices
				    	Ellipse2D.Double dot = new Ellipse2D.Double(p.x - 4, p.y - 4, 8, 8);
				    	dots.add(dot);

				    	// check if it is an end node & the shape has 'water level' tag
						if(sLine.isFirstNode(eachWZ) || sLine.isLastNode(eachWZ))
				    	 if(SpecialistCodeBroker.isTaggedWith(sLine, "Water Level"))
				    	 {
								// The marker is a triangle with its tip on the end vertex and a
								// 20-pixel-wide base 20 pixels above it, because screen y grows
								// downward.
								Point2D.Double basePos = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ,
										sectionWindow.getScaling(), sectionWindow.getScope());

								GeneralPath gpWat = new GeneralPath();
								gpWat.moveTo(basePos.getX(), basePos.getY());
								gpWat.lineTo(basePos.getX() - 10, basePos.getY() - 20);
								gpWat.lineTo(basePos.getX() + 10, basePos.getY() - 20);
								gpWat.closePath();

								g2d.setPaint(new Color(173, 216, 230));
				           		g2d.fill(gpWat);
						    	g2d.setPaint(Color.BLACK);
						    	   g2d.draw(gpWat);
				    	 	
				    	 }
					
				    	 
				}
				// Colour and stroke are applied in rising priority: layer attributes first, then
				// Phase defaults for CSM objects, then the line's own style. A Water Level tag
				// then forces the thick stroke, but its blue paint is replaced whenever any colour
				// was found.
				Color col = null;
				String lwStr = "";
				if(layer != null && layer instanceof ProfileShapeLayer)
				{
					// DEFAULT_COLOUR is expected as "r,g,b". For example, "255,128,0" gives
					// Color(255,128,0). An empty value keeps col null.
					String rgb = ((ProfileShapeLayer)layer).getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
					if(rgb.length() > 0)
					{
						String[] rgbVals = rgb.split(",");

						int r = Integer.valueOf(rgbVals[0]);
						int g = Integer.valueOf(rgbVals[1]);
						int b = Integer.valueOf(rgbVals[2]);
						col = new Color(r,g,b);
					}
					
					lwStr = ((ProfileShapeLayer)layer).getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
					if(lwStr.length() > 0)
					{						
						try
						{
							// A LINE_WEIGHT that is not an integer only prints a message, and the
							// stroke already on g2d is kept.
							int lw = Integer.parseInt(lwStr);
							Stroke basicS = new BasicStroke(lw);
								    		
							g2d.setStroke(basicS);
						}
						catch(Exception ex)
						{
							System.out.println("invalid line thickness entered");
						}
					}
				}				
				
				if(CSMManager.isCSMObject(sLine) && layer instanceof Phase)
				{
					Color lineColour = ((Phase)layer).getDefaultLineColour(sLine);
					if(lineColour != null) col = lineColour;
					
					Stroke s = ((Phase)layer).getDefaultLineStroke(sLine);
					if(s != null)
				   		g2d.setStroke(s);
				   
				}

				Color lineColour = sLine.getLineColour();
				if(lineColour != null)
					col = lineColour;
				
				Stroke s = StyleUtilities.getStroke(sLine);
				if(s != null)
		    		g2d.setStroke(s);

				// Antialiasing is on only while the line is drawn. Vertices, markers and labels
				// are drawn without it.
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				
				if(SpecialistCodeBroker.isTaggedWith(sLine, "Water Level"))
				{
					g2d.setStroke(thickLine);
					g2d.setPaint(Color.BLUE);
					
				}

				if(col != null)
					g2d.setPaint(col);
				
	           		g2d.draw(gp);

				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

	    		// Resets paint and stroke so the vertices and any later shapes do not inherit this
	    		// line's style.
	    		g2d.setColor(Color.black);
	    		g2d.setStroke(normalLine);
	    		
				String labelVal = "";
				if(layer != null && layer instanceof ProfileShapeLayer)
				{
					String labelField = ((ProfileShapeLayer)layer).getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
					if(labelField.length() > 0)
					{						
						labelVal = sLine.getAuxiliaryAttributes().getAttributeValue(labelField);
					}
				}
		    
	    		if(labelVal.length() > 0)
	    		{
	    			Color origC = g2d.getColor();
	    			
	    			g2d.setColor(Color.blue);
	    			// The label is placed 5 pixels above the top-left corner of the last vertex's
	    			// dot.
	    			g2d.drawString(labelVal, (int)dots.get(dots.size() - 1).getX(), (int)dots.get(dots.size() - 1).getY() - 5);

	    			g2d.setColor(origC);
	    		}
			}
		if(dots.size() > 0)
		{
	   		boolean layerActive = false;
	   		if(sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer)
   				layerActive = true;
	   		
	   		// the line is active
	   		boolean lineActive = false;
	   		if(activeLine != null && sLine == activeLine)
	   			lineActive = true;

			drawVertices(g2d, dots, layerActive, lineActive);
		}

		if(activeLine != null && sLine == activeLine)
		{
			if(settingsButton != null)
			{
				Image settingsIcon = ResourceLoader.getInstance().getImage("style.gif");
				int settingsIconW = settingsIcon.getWidth(null);
				int settingsIconH = settingsIcon.getHeight(null);
				
				Composite currentComposite = g2d.getComposite();
				// The settings button is drawn fully opaque whatever composite is current, and the
				// previous composite is restored afterwards.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				g2d.setPaint(Color.WHITE);
				g2d.fill(settingsButton);
				g2d.drawImage(settingsIcon, (int)(settingsButton.getCenterX() - (settingsIconW/2)), (int)(settingsButton.getCenterY() - (settingsIconH/2)), settingsIconW, settingsIconH, null);
				g2d.setPaint(Color.BLACK);
				g2d.draw(settingsButton);
				g2d.setComposite(currentComposite);
			}

		}
	}

	/**
	 * Handles are drawn only if the line or its layer is active. Green for an active line is set
	 * after orange, so it wins when both apply.
	 */
	private void drawVertices(Graphics2D g2d, List<Ellipse2D> dots, boolean layerActive, boolean objectActive)
	{
		g2d.setStroke(new BasicStroke(1.0f));
		if(objectActive || layerActive)
		{
			for(Ellipse2D dot : dots)
			{
				if(layerActive)
				{
					g2d.setColor(Color.ORANGE);
				}

				if(objectActive)
				{
					g2d.setColor(Color.GREEN);
				}

				g2d.fill(dot);
				g2d.setColor(Color.BLACK);
				g2d.draw(dot);
	    	}
		}
	}

	/**
	 * Labels a shape at its first vertex, so the line needs at least one vertex. Only shapes with
	 * a CSM_HANDLE get a label. For example, handle "A1" with a component named "Clay" gives "A1 -
	 * Clay", and the handle is used alone when no component matches.
	 */
	private void drawShapeLabels(Graphics2D g2d, ShapeLine sLine)
	{
		Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(sLine.getVertices().get(0),
				sectionWindow.getScaling(), sectionWindow.getScope());
		int x = (int)p.x;
		int y = (int)p.y;

		if(sLine.getAuxiliaryAttributes().getAuxiliaryAttributes() == null || sLine.getAuxiliaryAttributes().getAuxiliaryAttributes().size() == 0)
		{
			return;
		}

		if(sLine.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE"))
		{
			String csmHandle = sLine.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();

			String csmLabel = csmHandle;

			ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
			if(mc != null)
			{
				csmLabel += " - " + mc.getName();

			}

			drawLabel(g2d, x, y, csmLabel);
		}
	}

	private void drawShapeBlobs(Graphics2D g2d, ProfileWindowLayer pwl)
	{
	    List<PolygonWZ> csmBlobs = null;
		
	    if(polygonGenerator.getListBlobs().size() > 0)
		{
			if(polygonGenerator.getListBlobs() != null && polygonGenerator.getListBlobs().size() > 0)
			{
				for(PolygonWZ pol : polygonGenerator.getListBlobs())
				{
					boolean polygonApplicable = true;
					
					// On a Phase layer, a polygon is drawn only if its shape is a CSM object
					// visible in that phase. On a shape layer, it is skipped only when it belongs
					// to another shape layer. On any other layer, every polygon qualifies.
					if(!(pwl.getLayer() instanceof ProfileShapeLayer))
					{
						if(pwl.getLayer() instanceof Phase)
						{
							if(pol.getShape() == null
									|| !CSMManager.isCSMObject(pol.getShape())
									|| !isPhaseShapeVisible(pol.getShape(), pwl))
							{
								polygonApplicable = false;
							}
						}
					}
					else
					{
						if(pol.getShape() != null && pol.getPsl() != null && pol.getPsl() != pwl.getLayer())
							polygonApplicable = false;
					}

					if(polygonApplicable)
					{
						if(csmBlobs == null) csmBlobs = new ArrayList<PolygonWZ>();

						// Only polygons without a rock name are collected here.
						if(pol.getRockName() == null)
							csmBlobs.add(pol);
					}
				}
			}
			if(csmBlobs != null && csmBlobs.size() > 0)
				this.drawPolygons(g2d, csmBlobs);
		}
	}

	/**
	 * Builds the area from the line down to getSectionZMin(). It traces the vertices, drops to
	 * that Z at the last vertex's W, runs back to the first vertex's W, and closes. Returns null
	 * when the line has no vertices.
	 */
	private GeneralPath getSaturatedZoned(LineInSection line)
	{
		GeneralPath gp = null;
		Point2D.Double previousPoint = null;

		if(line.getNumVertices() > 0)
    	{
	    	int count = 0;
	    	for(WZVertex wz: line.getVertices())
	    	{
	    		count++;
	    		if(gp == null)
	    			gp = new GeneralPath();
	    		Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wz,
	    				sectionWindow.getScaling(), sectionWindow.getScope());

	    		if(previousPoint == null)
	    			gp.moveTo(p1.x, p1.y);
	    		else
	    			gp.lineTo(p1.x, p1.y);
	    		previousPoint = p1;
	    	 }

			WZVertex new1WZ = new WZVertex(line.getVertices().get(line.getNumVertices() - 1).getW(), this.getSectionZMin());
    		Point2D.Double topRP = PanelCoordinateTranslation.translatePanelWZToXY(new1WZ, 
					sectionWindow.getScaling(), sectionWindow.getScope());

    		gp.lineTo(topRP.x,topRP.y);

	    	WZVertex new2WZ = new WZVertex(line.getVertices().get(0).getW(), this.getSectionZMin());
    		Point2D.Double topLP = PanelCoordinateTranslation.translatePanelWZToXY(new2WZ, 
					sectionWindow.getScaling(), sectionWindow.getScope());

    		gp.lineTo(topLP.x,topLP.y);
    		gp.closePath();
    		return gp;
    	}
		return gp;
	}
	
	private void drawLabel(Graphics2D g2d, int x, int y, String label)
	{
		Font fo = g2d.getFont();

		Font bf = fo.deriveFont(Font.BOLD);
		g2d.setFont(bf);

		// The box is 15 pixels wider than the bold text and 15 pixels tall, ending at y. The text
		// starts 10 pixels in, with its baseline 2 pixels above the box bottom.
		int boxWidth = g2d.getFontMetrics().stringWidth(label) + 15;

		Rectangle2D.Double labelBox = new Rectangle2D.Double(x, y - 15, boxWidth, 15);
		
		Composite origComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
		g2d.setColor(Color.WHITE);
		g2d.fill(labelBox);
		g2d.setColor(Color.BLACK);
		g2d.draw(labelBox);
		g2d.setComposite(origComposite);

		g2d.drawString(label, x + 10, y - 2);
		// Restores the caller's font, which was switched to bold only for the width measurement
		// and the drawing.
		g2d.setFont(fo);
	}
	
	public void drawMarkers(Graphics2D g2d, ProfileWindowLayer wl)
	{
    	// if MARKER_ATTRIBUTE_NAME is not used then we do not filter markers
    	if(!wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey(
    			"MARKER_ATTRIBUTE_NAME"))
    	{
    		// Without MARKER_ATTRIBUTE_NAME, every marker is drawn, with no attribute value.
    		if(cs.getMarkerCollection() != null && cs.getMarkerCollection().hasMarkers())
    		{
        		for(CrossSectionMarker marker : cs.getMarkerCollection().getMarkers())
        			drawMarker(g2d, marker, null);
    		}
    	}
    	else
    	{
    		// With a marker attribute name but no MARKER_ATTRIBUTE_VALUES, no markers are drawn.
    		if(cs.getMarkerCollection() != null && cs.getMarkerCollection().hasMarkers() &&
    				wl.getAuxiliaryAttributes().getAuxiliaryAttribute(
    						"MARKER_ATTRIBUTE_VALUES") != null)
    		{
	    		List<String> reqdValues = wl.getAuxiliaryAttributes().getAuxiliaryAttribute(
	    				"MARKER_ATTRIBUTE_VALUES").getValuesFromStringAsList();

	    		String reqdAtt = wl.getAuxiliaryAttributes().getAuxiliaryAttribute(
	    				"MARKER_ATTRIBUTE_NAME").getValue();
	    		List<CrossSectionMarker> reqdMarkers = cs.getMarkerCollection().getMarkersByAttributeValues(reqdAtt, reqdValues);
	    		if(reqdMarkers != null && reqdMarkers.size() > 0)
	    		{
	        		for(CrossSectionMarker marker : reqdMarkers)
	        			drawMarker(g2d,marker, marker.getAttributeValue(reqdAtt));
	    		}
    		}
    	}
	}
	
	private void drawMarker(Graphics2D g2d, CrossSectionMarker marker, String reqdValue) {
		
		FlexibleAttribution shape = marker.getShape();
		Double wPos = marker.getWPos();

		// The arrow is at least 50 px and grows to the label width, so the rotated label fits
		// along it.
		int arrowLength = 50;
		
		if (reqdValue != null) {
			int widthName = g2d.getFontMetrics().stringWidth(reqdValue);
			arrowLength = Math.max(arrowLength, widthName);
		}
		
		Color newColour;
		if (shape instanceof MapShape) {
			newColour = ((MapShape)shape).getColour();
		} else {
			newColour = ((PrimitiveShape)shape).getColour();
		}
		
		// Black shapes take their colour from the rock code, first the marker's GEOLOGY attribute,
		// then the parent layer's NAME.
		if (newColour != null && newColour.equals(Color.black)) {
			if (marker.getAttributeValue("GEOLOGY") != null) {
				newColour = RockCodeLibrary.getColourByName(marker.getAttributeValue("GEOLOGY"));
			}
			else if (marker.getParentLayer().getAttributeValue("NAME") != null) {
				newColour = RockCodeLibrary.getColourByName(marker.getParentLayer().getAttributeValue("NAME"));
			}
		}
		
		g2d.setColor(newColour);
		g2d.setStroke(normalLine);
		String zValue = shape.getAuxiliaryAttributes().getAttributeValue("z");
		
		if (zValue.equals(""))
			zValue = shape.getAuxiliaryAttributes().getAttributeValue("Z");

		WZVertex wz1;
		
		// A z attribute that is not a number falls back to the terrain elevation. That branch uses
		// 0.0 unless the profile gives exactly one elevation at wPos. With no z attribute, the
		// first of several elevations is used and 0.0 only when there are none.
		if (!zValue.equals("")) {
			
			double z;
			
			try {
				
				z = Double.parseDouble(zValue);
				wz1 = new WZVertex(wPos, z);
				
			} catch (Exception ex) {
				
				System.out.println("cannot convert z value to a number - using terrain elevation");
				
				ProfileLine pLine = cs.getProfile().getProfileLines().get(0);
				List<Double> zVals = pLine.getElevationAtW(wPos);
				
				if (zVals.size() != 1) {
					wz1 = new WZVertex(wPos, 0.0);
				} else {
					wz1 = new WZVertex(wPos, zVals.get(0));
				}
				
			}
			
		} else {
			
			ProfileLine pLine = cs.getProfile().getProfileLines().get(0);
			List<Double> zVals = pLine.getElevationAtW(wPos);

			if (zVals.size() == 0) {
				wz1 = new WZVertex(wPos, 0.0);
			} else {
				wz1 = new WZVertex(wPos, zVals.get(0));
			}
			
		}
		
		Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(wz1, sectionWindow.getScaling(), sectionWindow.getScope());
		// Screen y grows downward, so subtracting arrowLength puts the tail above the ground
		// point.
		Point2D.Double lastPt = new Point2D.Double(firstPt.getX(), firstPt.getY() - arrowLength);
		
		Line2D.Double line = new Line2D.Double(firstPt.getX(), firstPt.getY(), lastPt.getX(), lastPt.getY());
		
		g2d.draw(line);
		
		Line2D.Double arr1 = new Line2D.Double(firstPt, new Point2D.Double(firstPt.getX() + 10, firstPt.getY() - 10));
		Line2D.Double arr2 = new Line2D.Double(firstPt, new Point2D.Double(firstPt.getX() - 10, firstPt.getY() - 10));
		
		g2d.draw(arr1);
		g2d.draw(arr2);

		boolean drawGuideLines = sectionWindow.getGraphicsPanel().getPrintCSMGuideLines();
		boolean snapped = false;
		
		if (getActiveLine() != null && 
				getActiveLine() instanceof ShapeLine) {
			
			ModelComponent activeMC = CSMManager.getCSMObject((FlexibleAttribution)getActiveLine());
			
			if (drawGuideLines && getActiveNode() != null && activeMC != null) {
									
					int tolerance = 10;
					Point2D.Double activePt = PanelCoordinateTranslation.translatePanelWZToXY(getActiveNode(), sectionWindow.getScaling(), sectionWindow.getScope());
					
					// When the active ShapeLine node is within 10 px of this marker, a dotted
					// guide is drawn to the panel bottom and snapWPos records the marker's W.
					// Otherwise snapWPos falls back to -1, so the value left afterwards comes from
					// the last marker drawn.
					if (Math.abs(activePt.getX() - firstPt.getX()) < tolerance && !snapped) {
						
						WZVertex wz2 = new WZVertex(wPos, getSectionZMin());
						Point2D.Double pixelPos = PanelCoordinateTranslation.translatePanelWZToXY(wz2, sectionWindow.getScaling(), sectionWindow.getScope());
						Point2D.Double bottomLinePos = new Point2D.Double(pixelPos.getX(), sectionWindow.getGraphicsPanel().getHeight());
						
						g2d.setColor(Color.GRAY);
						g2d.setStroke(thinLongDottedLine);
						
						Line2D.Double guideLine = new Line2D.Double(firstPt, bottomLinePos);
						g2d.draw(guideLine);
						
						snapWPos = wPos;
						snapped = true;
						
					} else {
						
						if (!snapped)
							snapWPos = -1;
						
					}
				}

			} else if (getActiveLine() != null && 
					getActiveLine() instanceof CorrelationLine && 
					sectionWindow.getAssocMarkerWindowProfileLayer() != null && 
					getActiveNode() != null && 
					(getActiveNode() == getActiveLine().getFirstVertex() || getActiveNode() == getActiveLine().getLastVertex())) {

				String rockCode = ((CorrelationLine)getActiveLine()).getGeologicalAttribution().getRockCode();
				// Only a marker whose label matches the correlation line's rock code, ignoring
				// case, can snap an end vertex of that line.
				if (reqdValue != null && reqdValue.equalsIgnoreCase(rockCode)) {

					if (getActiveNode().getW() > wPos - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0] &&
							getActiveNode().getW() < wPos + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]) {

						WZVertex wzTop = new WZVertex(wPos - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0], getSectionZMax());
						WZVertex wzBottom = new WZVertex(wzTop.getW(), getSectionZMin());

						Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wzTop, sectionWindow.getScaling(), sectionWindow.getScope());
						Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom, sectionWindow.getScaling(), sectionWindow.getScope());
						g2d.setPaint(SessionWorkspace.getRockColour(rockCode));
						g2d.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);

						// Tolerance doubles with the pixel count, so with pixelTolerance 4 the
						// second line lands at wPos plus one 4 px tolerance. The two lines bracket
						// the snap band.
						wzTop.setW(wzTop.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);  
						wzBottom.setW(wzBottom.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);
						p1 = PanelCoordinateTranslation.translatePanelWZToXY(wzTop, sectionWindow.getScaling(), sectionWindow.getScope());
						p2 = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom, sectionWindow.getScaling(), sectionWindow.getScope());
						g2d.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
						
						snapWPos = wPos;
						snapped = true;
						
					} else {
						
						if (!snapped)
							snapWPos = -1;
						
					}		
				
				}
					
		}
		
		if (!shape.getAuxiliaryAttributes().getAttributeValue("HOG_SIDE_ATTRIBUTE").equals("") && shape instanceof MapShape) {
			
			String side = determinePresenceSide(shape, shape.getAuxiliaryAttributes().getAttributeValue("HOG_SIDE_ATTRIBUTE"), wPos);		
			
			// Moves firstPt to mid-arrow, so the side arrow and the label both start halfway up
			// the marker.
			firstPt = new Point2D.Double(firstPt.getX(), firstPt.getY() - arrowLength/2);
			
			// Any result other than "right", including "", draws the arrow to the left.
			if (side.equalsIgnoreCase("right")) {
				
				lastPt = new Point2D.Double(firstPt.getX() + 20, firstPt.getY());

				arr1 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() - 10, lastPt.getY() + 5));
				arr2 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() - 10, lastPt.getY() - 5));
				
			} else {
				
				lastPt = new Point2D.Double(firstPt.getX() - 20, firstPt.getY());

				arr1 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() + 10, lastPt.getY() + 5));
				arr2 = new Line2D.Double(lastPt, new Point2D.Double(lastPt.getX() + 10, lastPt.getY() - 5));
				
			}
			
			line = new Line2D.Double(firstPt.getX(), firstPt.getY(), lastPt.getX(), lastPt.getY());
			
			g2d.draw(line);			
			g2d.draw(arr1);
			g2d.draw(arr2);
			
		}

		g2d.setColor(Color.BLACK);
		if (reqdValue != null) {
			AffineTransform origAT = g2d.getTransform();
			// Rotating 270 degrees about firstPt makes the label run bottom-to-top along the
			// marker. The offsets apply in the rotated frame, and the original transform is
			// restored so later drawing is not rotated.
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(270), firstPt.getX(), firstPt.getY());
			g2d.transform(at);
			g2d.drawString(reqdValue, (int)firstPt.getX() + 10, (int)firstPt.getY() - 5);
			g2d.setTransform(origAT);
		}
				
	}
	
	/**
	 * Draws annotations onto the Graphics2D component passed in.
	 * @param g2d
	 * @param wl
	 */
	public void drawAnnotations(Graphics2D g2d, ProfileWindowLayer wl, Annotation activeAnnotation) {
		
		AnnotationCollection ac = (AnnotationCollection)wl.getLayer();
		
		for (Annotation annotation: ac.getAnnotations()) {
			
			// The picture or shape path is looked up by name on first draw and cached on the
			// annotation. An annotation whose lookup fails is skipped this paint and looked up
			// again on the next.
			if (annotation instanceof Picture && ((Picture)annotation).getVg() == null) {
				VectorGraphic vg = AnnotationsLibrary.getVectorGraphic(((Picture)annotation).getName());
				
				if (vg == null)
					continue;
				
				((Picture)annotation).setVg(vg);
			} else if (annotation instanceof Shape && ((Shape)annotation).getPath() == null) {
				ShapePath path = AnnotationsLibrary.getShape(annotation.getAuxiliaryAttributes().getAttributeValue("NAME"));
				
				if (path == null)
					continue;
				
				((Shape)annotation).setPath(path);
			}
			
	
			AnnotationRenderer.render(annotation, 
					g2d, 
					sectionWindow.getGraphicsPanel(), 
					sectionWindow.getActiveLayer() == wl, 
					ac, 
					activeAnnotation);
			
		}
		
		g2d.setPaint(Color.BLACK);
	}	
	
	/**
	 * Draws the point values layer
	 * @param g2d
	 * @param wl
	 */
	public void drawPointValuesLayer(Graphics2D g2d, 
			ProfileWindowLayer wl) {
		
		ProfilePointValues points = (ProfilePointValues)wl.getLayer();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		
		for (WZVertex wzv: points.getPoints()) {
			// VAL must parse as a number on every point, or the whole layer fails to draw. With no
			// points, min and max keep their initial extremes and those are what the key shows.
			double val = Double.valueOf(wzv.getAuxiliaryAttributes().getAttributeValue("VAL"));			
			min = Math.min(min, val);
			max = Math.max(max, val);
		}
		
		double range = max - min;
		double step = range / 255.0;
		ColourRamp cr = ColourRamp.getCIVIDIS();
				
		for (WZVertex wzv: points.getPoints()) {
			
			WZVertex tmpV = wzv;
			
			if (points.isDepthDatum()) {
				
				double elevAtW = 0.0;
				
				try {
					elevAtW = cs.getProfile().getFirstProfileGeometry().getElevationAtW(wzv.getW()).get(0);
				} catch (Exception ex) {					
				}
				
				// Converts elevation to depth below the surface, e.g. surface 120 and z 95 give
				// depth 25. If the elevation lookup fails, depth is -z.
				double depth = elevAtW - wzv.getZ();			
				WZVertex wzDepth = new WZVertex(wzv.getW(), depth);			
				tmpV = wzDepth;
			}
			
			Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(tmpV, sectionWindow.getScaling(), sectionWindow.getScope());
			Ellipse2D.Double dot = new Ellipse2D.Double(p.getX() - 5, p.getY() - 5, 10, 10);
			
			double val = Double.valueOf(wzv.getAuxiliaryAttributes().getAttributeValue("VAL"));			
					
			double offset = val - min;
			// Normalises to 0..1 for the ramp. When all values are equal, range is 0 and this is
			// 0/0, which is NaN.
			double indexPos = offset / range;
			int steps = (int)(offset / step);
			steps = Math.max(0, steps);
			steps = Math.min(255, steps);
			
			g2d.setPaint(cr.getColourAt(indexPos));
			g2d.fill(dot);
		}
		
		//draw a colour key...
		g2d.setPaint(Color.BLACK);
		g2d.drawString(min + "", sectionWindow.getGraphicsPanel().getWidth() - 75, 10);
		g2d.drawString(max + "", sectionWindow.getGraphicsPanel().getWidth() - 75, 110);
		
		// The key is 100 one-pixel rows from y 10 to 109, running from the min label at the top to
		// the max label at the bottom.
		for (int i=0; i<100; i++) {
			g2d.setPaint(cr.getColourAt(i / 100.0));
			Rectangle2D.Double r = new Rectangle2D.Double(sectionWindow.getGraphicsPanel().getWidth() - 100, 10+i, 10.0, 1.0);
			g2d.fill(r);
		}
	}
	
	/**
	 * Draws the bounding box of a raster layer.
	 * @param g2d
	 * @param wl
	 */
	public void drawRasterLayer(Graphics2D g2d, ProfileWindowLayer wl) {
		
		ProfileRaster raster = (ProfileRaster)wl.getLayer();
		
		double anchorW = raster.getAnchorW();
		double anchorZ = raster.getAnchorZ();
		
		double halfWCell = raster.getCellsizeW() / 2.0;
		double halfZCell = raster.getCellsizeZ() / 2.0;
		
		// The anchor is treated as a cell centre, so each edge is pushed out by half a cell. E.g.
		// anchorW 100, cellsize 10 and 5 columns give a box from W 95 to 155.
		double maxW = anchorW + (raster.getNumColumns() * raster.getCellsizeW());
		double maxZ = anchorZ - (raster.getNumRows() * raster.getCellsizeZ());
		
		WZVertex topLeft = new WZVertex(anchorW - halfWCell, anchorZ + halfZCell);
		WZVertex bottomRight = new WZVertex(maxW + halfWCell, maxZ - halfZCell);
		
		Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(topLeft, sectionWindow.getScaling(), sectionWindow.getScope());
		Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(bottomRight, sectionWindow.getScaling(), sectionWindow.getScope());
		Rectangle2D.Double bbox = new Rectangle2D.Double(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY());
		
		g2d.setPaint(Color.BLACK);
		g2d.draw(bbox);
	}
	
	/**
	 * Returns which side of the section the shape's presence lies on, as "LEFT" or "RIGHT", or ""
	 * when no shape edge crosses the section at exactly wPos or the edge's start point lies on the
	 * section line. The match uses exact double equality.
	 */
	private String determinePresenceSide(FlexibleAttribution shape, String side, double wPos) {

		PointXY prevXY = null;
		
		int sideInt = 0;
		
		done:
			
		for (PointXY xy: cs.getCoordinates()) {
			
			if (prevXY == null) {
				prevXY = xy;
				continue;
			}
			

			Line2D.Double segment = new Line2D.Double(prevXY.getX(), prevXY.getY(), xy.getX(), xy.getY());
				
			PointXY prevShapeXY = null;
			boolean lineIntersectsSegment = false;
			
			for (PointXY shapeXY: ((MapShape)shape).getVertices()) {
				
				if (prevShapeXY == null) {
					prevShapeXY = shapeXY;
					continue;
				}
				
				Line2D.Double shapeSegment = new Line2D.Double(prevShapeXY.getX(), prevShapeXY.getY(), shapeXY.getX(), shapeXY.getY());
						
				if (shapeSegment.intersectsLine(segment)) {
					
					Point2D.Double result = new Point2D.Double(-1, -1);
					
					PointLineUtils.lineLineIntersect2D(shapeSegment, segment, result);
					
					if (result.x > 0) {	
					
						// Only a crossing whose computed W equals wPos exactly counts, so the side
						// is taken from the shape edge that produced this marker.
						double wPosNew = CrossSectionUtils.determineWPos(cs, (Point2D.Double)segment.getP1(), (Point2D.Double)segment.getP2(), result);					
						
						if (wPosNew == wPos) {
							lineIntersectsSegment = true;
							// Breaks before prevShapeXY advances, so prevShapeXY stays the start
							// point of the matching edge used below.
							break;	
						}
						
					} 
					
				}
				
				prevShapeXY = shapeXY;
			}
			
			if (lineIntersectsSegment) {
				
				sideInt = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(prevXY.getX(), prevXY.getY()), new Point2D.Double(xy.getX(), xy.getY()), new Point2D.Double(prevShapeXY.getX(), prevShapeXY.getY()));					
				break done;
			
			}
			
			prevXY = xy;	
			
		}


	// A result of 1 flips the requested side and -1 keeps it, so the same attribute reads
	// correctly whichever way the shape edge runs against the section.
	if (sideInt == 1) {
		
		if (side.equalsIgnoreCase("LEFT")) {
			return "RIGHT";
		} else {
			return "LEFT";
		}
		
	} else if (sideInt == -1) {
		
		if (side.equalsIgnoreCase("LEFT")) {
			return "LEFT";
		} else {
			return "RIGHT";
		}
			
	}
	
	return "";

}

	public double getSnapWPos() {
		return snapWPos;
	}
	
	/**
	 * Returns evenly spaced sample positions along the given section.
	 * @param cs
	 * @param maxNodes
	 */
	private List<Double> calculateProfilePoints(CrossSection cs, int maxNodes) {
		
		double sectionLength = cs.getLength();

		int numNodesAtFullResolution = 200;
		
		//cap...
		if (maxNodes > numNodesAtFullResolution) {
			maxNodes = numNodesAtFullResolution;
		} else if (maxNodes < 5) {
			maxNodes = 5;
		}
		
		double sampleSpacing = sectionLength / (double)(maxNodes);
		
		List<Double> wSamplePositions = new ArrayList<Double>();
		List<Double> samplePoints = new ArrayList<Double>();
		
		for (int i=0; i<=maxNodes; i++) {
			double wSample = i * sampleSpacing;
			wSamplePositions.add(wSample);
			samplePoints.add(wSample);
		}
		
		return samplePoints;
	}
	
	private void drawEndMarkers(Graphics2D g2d) {
		
			double zm = sectionWindow.getScope().getZMax();
			
			Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(0.0, zm), sectionWindow.getScaling(), sectionWindow.getScope());
			Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(cs.getLength(), zm), sectionWindow.getScaling(), sectionWindow.getScope());
			
			// Labels sit 50 px above the top of the scope, but never higher than y 15, so they
			// stay on the panel.
			int labelZ = (int)Math.max(p1.getY() - 50, 15);
			
			Font f = g2d.getFont();
			
			g2d.setFont(f.deriveFont(Font.BOLD));
			g2d.drawString("A", (int)p1.getX() - 3, labelZ);
			g2d.drawString("A'", (int)p2.getX() - 3, labelZ);
			
			g2d.setFont(f);
	}

    /**
     * Draws the legend on the given Graphics2D object.
     *
     * @param g2d
     *            Graphics2D object on which to draw.
     */
    private void drawLegend(Graphics2D g2d)
    {
        // With no correlated units there is no legend. The rows follow the set's iteration order.
        Set<String> units = cs.getCorrelatedUnits();
        if (units == null)
        {
            return;
        }

        // Get the current font, and set it to bold for our drawing... then restore it.
        java.awt.Font f = g2d.getFont();
        g2d.setFont(f.deriveFont(Font.BOLD));

        // Initial coordinates and increments for our legend symbols.
        double startX = 25;
        double startY = 50;
        double increment = 5;
        double boxSize = 20;

        for (String s : units)
        {

            if (!sectionWindow.isUnitVisible(s))
            {
                continue;
            }

            // For each unit, define it's rectangle - note that the same bounds are used to draw the string,
            // so be careful if changing the bounds values here.
            Rectangle2D.Double r = new Rectangle2D.Double(startX, startY, boxSize, boxSize);

            // Draw the string using black.
            g2d.setPaint(Color.BLACK);
            // The label starts 15 px right of the box, so the fills below never paint over it. The
            // baseline is the box centre plus half the font height, computed with integer
            // division. For a box at Y 50 and font height 15, that gives 60 + 7 = 67.
            g2d.drawString(s, (int) (r.getMaxX() + 15), (int) (r.getCenterY() + g2d.getFontMetrics().getHeight() / 2));

            // Increment the Y position for the next rectangle.
            startY += boxSize + increment;

            // Draw colour fill if applicable.
            if (sectionWindow.isColourFilled())
            {
                // The colour or white fill is painted first, so that any texture is drawn over it.
                g2d.setPaint(SessionWorkspace.getRockColour(s));
            } else
            {
                g2d.setPaint(Color.WHITE);
            }
            g2d.fill(r);

            // Draw texture fill if applicable.
            if (sectionWindow.isOrnamentFilled())
            {
                RockCodeTexture tex = RockCodeLibrary.getTexture(s);
                if (tex != null)
                {
                    BufferedImage bi = tex.getTexture();
                    if (bi != null)
                    {
                        // The anchor rectangle is fixed at the panel origin, so the pattern lines
                        // up across all legend boxes rather than restarting in each one.
                        TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                        g2d.setPaint(tp);
                        g2d.fill(r);
                    }
                }
            }

            // Draw the outline around the finished rectangle.
            g2d.setPaint(Color.BLACK);
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.draw(r);
        }

        // Restore font.
        g2d.setFont(f);
    }

    /**
     * Draws scale bars on the left, right, top and bottom of the section window, according to what auxiliary
     * attributes are set in the given layer.
     *
     * @param g2d
     *            The Graphics2D object on which to draw.
     * @param wl
     *            The window layer whose auxiliary attributes select what to draw.
     */
    public void drawScaleBars(Graphics2D g2d, ProfileWindowLayer wl)
    {
        // Bail if nothing to do.
        if (!wl.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE").equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("HORIZONTAL_GRID_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("VERTICAL_GRID_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
        {
            return;
        }

        // Render in black with a narrow continuous line.
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.setPaint(Color.BLACK);

        // Offset the axis rulers to the left/right/top/bottom by this much, if defined.
        double barOffset = 0;
        // An absent or empty AXIS_PADDING leaves the offset at 0, so the axes touch the section
        // edges.
        if (wl.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING") != null
                && !wl.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING")
                        .equalsIgnoreCase(""))
        {
            barOffset = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("AXIS_PADDING")
                    .getValueAsFloat();
        }

        // Create the scale bar for the left hand side of the Z axis.
        double zMax = sectionWindow.getScope().getZMax();
        double zMin = sectionWindow.getScope().getZMin();
        double range = zMax - zMin;

        // How frequently to put the ticks on the Z axis.
        int tickSpacing = calculateTickSpacing(range);

        // How many ticks to draw on the Z axis.
        int numTicks = (int) (range / tickSpacing) + 3;

        // First tick to begin drawing from - we need to line up some rounding here.
        double remainder = zMax % tickSpacing;
        // Rounds zMax up to the next multiple of tickSpacing so the tick labels fall on whole
        // multiples. A zMax that is already a multiple still moves up one full spacing (140
        // becomes 150). Java's % keeps the sign of zMax, so a negative zMax such as -13 with
        // spacing 10 gives remainder -3 and a start of 0.
        double startPosition = zMax + (tickSpacing - remainder);
        double currentZ = startPosition;

        // Left hand side of scaling panel:
        double leftSide = sectionWindow.getScaling().getLeftMargin();

        // Right hand side of scaling panel is common to Z axis and also, interestingly, to X axis.
        // Calculate by mapping the end of the section length to the X screen coordinate value:
        double rightSide = PanelCoordinateTranslation.translatePanelWZToXY(
                new WZVertex(cs.getLength(), 0), sectionWindow.getScaling(), sectionWindow.getScope()).getX();

        // Top and base vertices of the left/right vertical bars.
        WZVertex topBarVertexLeft = new WZVertex(0, currentZ);
        // The base is numTicks spacings below the top, which matches the last tick the loop below
        // draws. The vertical bar therefore spans exactly the tick range.
        WZVertex baseBarVertexLeft = new WZVertex(0, currentZ - numTicks * (double) tickSpacing);

        // Translate to XY panel space for drawing to the screen. The X value will be the same for both
        // points, whilst Y will obviously be different. Use the Y value for each.
        double topScreen = PanelCoordinateTranslation.translatePanelWZToXY(
                topBarVertexLeft, sectionWindow.getScaling(), sectionWindow.getScope()).getY();
        double baseScreen = PanelCoordinateTranslation.translatePanelWZToXY(
                baseBarVertexLeft, sectionWindow.getScaling(), sectionWindow.getScope()).getY();

        // Create a line representing the scale bar on the left hand side of the Z screen axis.
        Line2D.Double vertBarLeft = new Line2D.Double(leftSide - barOffset, topScreen, leftSide - barOffset, baseScreen);

        // Create a line representing the scale bar on the right hand side of the Z screen axis.
        Line2D.Double vertBarRight = new Line2D.Double(rightSide + barOffset, topScreen, rightSide + barOffset,
                baseScreen);

        // Label for the vertical scale bars and its width, used for positioning.
        String mAODLabel = "m [AOD]";
        int mlw = g2d.getFontMetrics().stringWidth(mAODLabel);

        // Draw the left axis and the m [AOD] label if in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE").equalsIgnoreCase("TRUE"))
        {

            g2d.draw(vertBarLeft);

            // Draw the bold label beside the middle of the vertical bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));
            // The label sits left of the tick labels, which are themselves 20 px plus their width
            // left of the bar. The extra 65 px leaves room for those labels.
            g2d.drawString(mAODLabel, (int) (vertBarLeft.getX1() - mlw - 65),
                    (int) ((baseScreen - topScreen) / 2 - 5 + topScreen));
            g2d.setFont(f);
        }

        // Draw the right axis and the m [AOD] label if in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE").equalsIgnoreCase("TRUE"))
        {
            g2d.draw(vertBarRight);
            // Draw the bold label beside the middle of the vertical bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));
            g2d.drawString(mAODLabel, (int) (vertBarRight.getX1() + 65),
                    (int) ((baseScreen - topScreen) / 2 - 5 + topScreen));
            g2d.setFont(f);
        }

        // Now step through the ticks and stub them in.
        double lowestPosition = -Double.MAX_VALUE;
        double highestPosition = Double.MAX_VALUE;

        FontMetrics fmet = g2d.getFontMetrics(g2d.getFont());
        for (int i = 0; i <= numTicks; i++)
        {

            // Create a dummy WZ for the purposes of getting the Y values for callouts:
            WZVertex dummyVertex = new WZVertex(0, currentZ);
            double zPosScreen = PanelCoordinateTranslation.translatePanelWZToXY(
                    dummyVertex, sectionWindow.getScaling(), sectionWindow.getScope()).getY();

            // Prepare the label for font bounds.
            String tickLabel = "" + ((int) currentZ);
            int labelWidth = fmet.stringWidth(tickLabel);

            // Possibly draw the left axis ruler vertical marks, if enabled in preferences.
            if (wl.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE")
                    .equalsIgnoreCase("TRUE"))
            {
                Line2D.Double tickLeft = new Line2D.Double(leftSide - (barOffset + 10), zPosScreen, leftSide - barOffset,
                        zPosScreen);
                g2d.drawString(tickLabel, (int) (leftSide - (barOffset + 20 + labelWidth)), (int) (zPosScreen));
                g2d.draw(tickLeft);
            }

            // Possibly draw the right axis ruler vertical marks, if enabled in preferences.
            if (wl.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE")
                    .equalsIgnoreCase("TRUE"))
            {
                Line2D.Double tickRight = new Line2D.Double(rightSide + (barOffset + 10), zPosScreen, rightSide
                        + barOffset, zPosScreen);
                g2d.drawString(tickLabel, (int) (rightSide + (barOffset + 20)), (int) (zPosScreen));
                g2d.draw(tickRight);
            }

            // Draw the horizontal grid if enabled in preferences. Miss the first and last lines.
            if (wl.getAuxiliaryAttributes().getAttributeValue("HORIZONTAL_GRID_VISIBLE")
                    .equalsIgnoreCase("TRUE"))
            {
                // The first and last ticks are the top and base of the vertical bars, so no dotted
                // grid line is drawn over them.
                if (i != 0 && i != numTicks)
                {
                    g2d.setPaint(Color.BLACK);
                    g2d.setStroke(veryShortDottedLine);

                    // Find the bounded START/END values for this ruler.
                    Line2D.Double hGridLine = new Line2D.Double(Math.max(0, leftSide), zPosScreen, Math.min(
                            sectionWindow.getWidth(), rightSide), zPosScreen);
                    g2d.draw(hGridLine);
                    // The default solid stroke is restored so the following ticks and axes are not
                    // drawn dotted.
                    g2d.setStroke(new BasicStroke(1.0f));
                    g2d.setPaint(Color.BLACK);
                }
            }

            // Track the screen extent of the ticks, used to place the horizontal axes.
            lowestPosition = Math.max(lowestPosition, zPosScreen);
            highestPosition = Math.min(highestPosition, zPosScreen);

            // Step down a single tick
            currentZ -= (tickSpacing);
        }

        // Now prepare the bottom horizontal axis in screen units.

        // These are the start and end XY (screen panel coordinates - not real ECEF)
        // for the horizontal axis of the chainage value.
        double screenPosWStart = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(0, 0),
                sectionWindow.getScaling(), sectionWindow.getScope()).getX();
        double screenPosWEnd = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(cs.getLength(), 0),
                sectionWindow.getScaling(), sectionWindow.getScope()).getX();

        // Apply the same sort of centering logic as for the vertical axis label.
        String mChainLabel = "m [chainage]";
        int mclw = g2d.getFontMetrics().stringWidth(mChainLabel);

        // Draw the top horizontal axis if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            Line2D.Double horizBarTop = new Line2D.Double(screenPosWStart, highestPosition - barOffset, screenPosWEnd,
                    highestPosition - barOffset);
            g2d.draw(horizBarTop);

            // Draw the centered label above the horizontal bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));

            g2d.drawString(
                    mChainLabel,
                    (int) ((horizBarTop.getX2() - horizBarTop.getX1()) / 2 + horizBarTop.getX1() - mclw / 2),
                    (int) (horizBarTop.getY1() - 50));
            g2d.setFont(f);
        }

        // Draw the bottom axis if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            Line2D.Double horizBarBottom = new Line2D.Double(screenPosWStart, lowestPosition + barOffset, screenPosWEnd,
                    lowestPosition + barOffset);
            g2d.draw(horizBarBottom);

            // Draw the centered label below the horizontal bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));

            g2d.drawString(
                    mChainLabel,
                    (int) ((horizBarBottom.getX2() - horizBarBottom.getX1()) / 2 + horizBarBottom.getX1() - mclw / 2),
                    (int) (horizBarBottom.getY1() + 50));
            g2d.setFont(f);
        }

        // Step along the chainage, marking each tick on the horizontal axes and grid.
        double horizontalValue = 0.0;
        // The horizontal spacing is chosen from the section length alone, independently of the
        // vertical spacing.
        int tickSpacingHorizontal = calculateTickSpacing(cs.getLength()), loopIndex = 0;

        while (horizontalValue < cs.getLength())
        {
            // How far we have left to go, measured as a difference from the last distance set:
            double distanceRemaining = cs.getLength() - horizontalValue;

            // Only display horizontal axis values that are sufficiently distanced from the RHS of the section line.
            if (distanceRemaining > 0.25 * tickSpacingHorizontal)
            {

                double screenPosW = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(horizontalValue, 0),
                        sectionWindow.getScaling(), sectionWindow.getScope()).getX();

                // String for display boxing:
                String tickLabel = "" + ((int) horizontalValue);
                int labelWidth = fmet.stringWidth(tickLabel);

                // Draw the top labels, if enabled in preferences.
                if (wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
                {
                    g2d.drawString(tickLabel, (int) (screenPosW - labelWidth / 2),
                            (int) (highestPosition - barOffset - 15));

                    Line2D.Double tickVertTop = new Line2D.Double(screenPosW, highestPosition - barOffset, screenPosW,
                            highestPosition - barOffset - 10);
                    g2d.draw(tickVertTop);
                }

                // Draw the bottom labels, if enabled in preferences.
                if (wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
                {
                    g2d.drawString(tickLabel, (int) (screenPosW - labelWidth / 2), (int) (lowestPosition + barOffset
                            + 10 + fmet.getHeight()));
                    Line2D.Double tickVertBottom = new Line2D.Double(screenPosW, lowestPosition + barOffset, screenPosW,
                            lowestPosition + barOffset + 10);
                    g2d.draw(tickVertBottom);
                }

                // Draw the vertical grid if enabled in preferences.
                if (wl.getAuxiliaryAttributes().getAttributeValue("VERTICAL_GRID_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
                {
                    // Index 0 is chainage 0, where the left axis sits, so the vertical grid starts
                    // from the second tick.
                    if (loopIndex > 0)
                    {
                        g2d.setPaint(Color.BLACK);
                        g2d.setStroke(veryShortDottedLine);

                        // Find the bounded START/END values for this ruler.
                        Line2D.Double vGridLine = new Line2D.Double(screenPosW, Math.max(0, highestPosition), screenPosW,
                                Math.min(sectionWindow.getHeight(), lowestPosition));
                        g2d.draw(vGridLine);
                        g2d.setStroke(new BasicStroke(1.0f));
                        g2d.setPaint(Color.BLACK);
                    }
                }
            }

            horizontalValue += tickSpacingHorizontal;
            loopIndex++;
        }

        // The section end is always labelled and ticked, whether or not it is a multiple of the
        // horizontal spacing. For a zero-length section the loop never runs and only this "0" tick
        // is drawn.
        String tickLabelFinal = "" + ((int) cs.getLength());
        int labelWidthFinal = fmet.stringWidth(tickLabelFinal);

        // Draw the top labels, if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            g2d.drawString(tickLabelFinal, (int) (screenPosWEnd - labelWidthFinal / 2),
                    (int) (highestPosition - barOffset - 15));

            Line2D.Double tickFinalTop = new Line2D.Double(screenPosWEnd, highestPosition - barOffset, screenPosWEnd,
                    highestPosition - barOffset - 10);
            g2d.draw(tickFinalTop);
        }

        // Draw the bottom labels, if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            g2d.drawString(tickLabelFinal, (int) (screenPosWEnd - labelWidthFinal / 2),
                    (int) (lowestPosition + barOffset + 10 + fmet.getHeight()));
            Line2D.Double tickFinalBottom = new Line2D.Double(screenPosWEnd, lowestPosition + barOffset, screenPosWEnd,
                    lowestPosition + barOffset + 10);
            g2d.draw(tickFinalBottom);
        }

    }

    /**
     * Heuristics for determining how many metres between each tick on the scale depending on the range of the scale.
     *
     * @param range
     *            Range of the scale, in metres.
     * @return How many metres between each tick on the scale.
     */
    private int calculateTickSpacing(double range)
    {
        // Thresholds are inclusive upper bounds: a range of 200 gives 10 and 201 gives 25. A zero
        // or negative range falls into the first branch and gives 1, so the callers never divide
        // by zero.
        if (range <= 20)
        {
            return 1;
        }
        if (range <= 50)
        {
            return 5;
        }
        if (range <= 200)
        {
            return 10;
        }
        if (range <= 400)
        {
            return 25;
        }
        if (range <= 750)
        {
            return 50;
        }
        if (range <= 2500)
        {
            return 100;
        }
        if (range <= 7500)
        {
            return 500;
        }
        if (range <= 15000)
        {
            return 1000;
        }
        if (range <= 37500)
        {
            return 2500;
        }
        if (range <= 75000)
        {
            return 5000;
        }
        return 10000;
    }

    /**
     * Draws the spatial coverage lines.
     *
     * @param g2d
     *            The Graphics2D object on which to draw.
     */
    private void drawSpatialCoverage(Graphics2D g2d)
    {
        // Nothing is drawn until detectSpatialCoverages has filled the map.
        if (detectedSpatialCoverageLineIntersects == null)
        {
            return;
        }
        // Default to red.
        g2d.setPaint(Color.RED);

        // SpatialCoverage coverage points must be converted from WZ coordinate space to panel XY space.
        for (List<Line2D.Double> eachLineList : detectedSpatialCoverageLineIntersects.keySet())
        {
            SpatialCoverage sp = detectedSpatialCoverageLineIntersects.get(eachLineList);

            // If the coverage is set for invisible, skip to the next one.
            if (!sectionWindow.isCoverageVisible(sp))
            {
                continue;
            }

            // If a loaded mesh owns this SpatialCoverage, use the mesh's colour.
            if (SessionWorkspace.getLoadedMeshes() != null)
            {
                for (TriangleMesh eachMesh : SessionWorkspace.getLoadedMeshes())
                {
                    // Matches by identity, so only the exact coverage instance held by a mesh
                    // takes its colour. If several meshes hold it, the last one in the list wins.
                    if (eachMesh.getSpatialCoverage() == sp)
                    {
                        g2d.setPaint(eachMesh.getColour());
                    }
                }
            }

            for (Line2D.Double eachLine : eachLineList)
            {
                // Stored intersects are in WZ section coordinates (chainage, Z). They are
                // converted to screen on every draw, so scaling and scope changes take effect
                // without running detection again.
                WZVertex wzVertexA = new WZVertex(eachLine.getX1(), eachLine.getY1());
                WZVertex wzVertexB = new WZVertex(eachLine.getX2(), eachLine.getY2());
                Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(wzVertexA,
                        sectionWindow.getScaling(), sectionWindow.getScope());
                Point2D.Double lastPt = PanelCoordinateTranslation.translatePanelWZToXY(wzVertexB,
                        sectionWindow.getScaling(), sectionWindow.getScope());
                g2d.drawLine((int) firstPt.x, (int) firstPt.y, (int) lastPt.x, (int) lastPt.y);
            }
        }
    }

    /**
     * Detects the mapped fault positions, where faults in the session are mapped along the cross section.
     *
     * @return A HashMap where each key is a distance along the cross section, and the value is the MappedFault object
     *         at that position.
     */
    private HashMap<Double, MappedFault> detectMappedFaults()
    {
        return CrossSectionGeomUtils.detectMappedFaultPositions(cs, SessionWorkspace.getMappedFaults());
    }

    /**
     * Gathers the spatial coverages held in the session and those of loaded meshes, finds their line intersects with
     * the cross section and saves them to detectedSpatialCoverageLineIntersects.
     */
    public void detectSpatialCoverages()
    {
        // Pick up coverages held in the session.
        HashSet<SpatialCoverage> allCoverages = new HashSet<SpatialCoverage>();
        if (SessionWorkspace.getCoverages() != null)
        {
            allCoverages.addAll(SessionWorkspace.getCoverages());
        }

        // Pick up coverages from meshes loaded into the session.
        if (SessionWorkspace.getLoadedMeshes() != null)
        {
            for (TriangleMesh tMesh : SessionWorkspace.getLoadedMeshes())
            {
                if (tMesh.getSpatialCoverage() != null)
                {
                    allCoverages.add(tMesh.getSpatialCoverage());
                }
            }
        }

        // Convert to list for finding line path intersects.
        List<SpatialCoverage> allCoveragesList = new ArrayList<SpatialCoverage>();
        for (SpatialCoverage sc : allCoverages)
        {
            allCoveragesList.add(sc);
        }

        // Use the maximum Z from the section for the constraint. If this is zero, use a constant Z
        // value of 200m instead.
        double zMaximum = getSectionZMax() == 0 ? 200 : getSectionZMax();

        // Find the line intersects for all coverages found.
        detectedSpatialCoverageLineIntersects = CrossSectionGeomUtils.detectSpatialCoverageLineIntersects(cs,
                allCoveragesList, zMaximum);
    }



    /**
     * Find the part of the borehole log that is on a 2D section line,
     * and label it.
     *
     * @param g2d
     * @param aBorehole
     *            the borehole to look for
     * @param wPos
     *            the w-position of the line that the borehole may be on.
     *
     */
    private void findAndPrintBorehole(Graphics2D g2d,
            Borehole aBorehole, double wPos) {

        if (aBorehole == null) {
            System.out.println("Borehole position is null");
            return;
        }

        /* Think of what the displayed borehole identifier will be */
        String bhIdentifier = "";
        // The identifier is chosen in this order: numeric id, alternate identifiers, name, then a
        // fixed placeholder.
        if (aBorehole.getIdentifier() > -1) {
            /* the borehole has a numeric identifier */
            bhIdentifier += (aBorehole.getIdentifier());
        } else if (aBorehole.getGeoObjectIdentifier().hasAlternateIdentifiers()) {
            /* the borehole has alternative identifiers */
            for (IdentityAttribute ia : aBorehole.getGeoObjectIdentifier()
                    .getAdditionalIdentityAttributes().values()) {
                // Alternate identifier values are joined with no separator, in the map's iteration
                // order.
                bhIdentifier += (ia.getValue());
            }
        } else if (aBorehole.getName() != null) {
            /* the borehole has a name */
            bhIdentifier = aBorehole.getName();
        } else {
            bhIdentifier = "UNKNOWN ID";
        }

        /*
         *  Normally the starting height of the borehole will be
         * retrieved from the given borehole object. If it is not set
         * (Double.MIN_VALUE) then another method of approximating
         * it needs to be used.
         */
        double collar = aBorehole.getStartHeight();
        // Set only when the collar height was read off the topographic profile. It is used later
        // to outline the intervals in red.
        boolean collarDerivedFromDTM = false;

        /*
         *  If the template forces the use of the DTM (mode 2), or the mode is
         * automatic (mode 1) and there is no collar, then find the intersection
         * point of the borehole on the topographic line, if available.
         */
        int collarHeightMode = SessionWorkspace.getDefaultTemplate().getCollarHeightMode();
        // Mode 2 always replaces a recorded collar with the profile height. Mode 1 does so only
        // when the collar is unset, and Double.MIN_VALUE is the unset marker.
        if ((collarHeightMode == 2) ||
                ((collarHeightMode == 1) &&
                (collar == Double.MIN_VALUE))) {
            // When there are no profile lines in mode 1 or 2, the collar is left unchanged. The
            // else branch below is not reached, so the collar can stay at Double.MIN_VALUE.
            if (cs.getProfile().getProfileLines() != null) {
                /*
                 * Surface profile is available
                 */

                WZVertex previousWZ = null, eachWZ = null;
                boolean positionDetected = false;

                for (ProfileLine eachPL : cs.getProfile().getProfileLines()) {

                    /* First, see if any of the zig-zags of the topography bracket the borehole */
                    for (int i = 1; i < eachPL.getVertices().size(); i++) {
                        eachWZ = eachPL.getVertices().get(i);
                        previousWZ = eachPL.getVertices().get(i - 1);

                        // The test is inclusive at both ends, and the first bracketing segment in
                        // the first matching profile line wins. If nothing brackets wPos, the
                        // collar keeps its previous value. In mode 1 that is still
                        // Double.MIN_VALUE, and the canvas-top fallback below is not applied.
                        if ((previousWZ.getW() <= wPos) && (eachWZ.getW() >= wPos)) {
                            // this segment of topography brackets the borehole, so take the height on it at wPos
                            Line2D.Double segment = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()),
                                    new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));

                            Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment, wPos);
                            collar = result.getY();
                            positionDetected = true;
                            collarDerivedFromDTM = true;
                            break;
                        }
                    }

                    if (positionDetected) {
                        break;
                    }
                }
            }
        }

        // Otherwise, if there is no collar the top of the canvas for the section is assumed, whether visible or not
        else if (collar == Double.MIN_VALUE) {
            // The panel origin (0, 0) converts back to the w/z at the top-left of the canvas, and
            // its y gives the height used as the collar.
            Point2D.Double wzTMP = PanelCoordinateTranslation.translatePanelXYToWZ(
                    0,
                    0, 
                    sectionWindow.getScaling(),
                    sectionWindow.getScope());
            collar = wzTMP.getY();
        }

        // xFrom and xTo are vertical panel positions in pixels. The line runs from the top margin
        // down 10 pixels past the bottom of the z scope.
        int xFrom = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope());
        xFrom = xFrom + 10;
        int xTo = (int) sectionWindow.getScaling().getTopMargin();

        /* Draw the line in px-space */
        Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wPos, xTo),
                sectionWindow.getScaling(),
                sectionWindow.getScope());

        Line2D.Double vertLine = new Line2D.Double(vp1.getX(), xTo, vp1.getX(), xFrom);
        g2d.setColor(Color.BLUE);
        g2d.draw(vertLine);
        g2d.drawString(bhIdentifier, (int) vp1.getX() + 10, xTo - 10);
        g2d.drawImage(derrickImage, (int) vp1.getX() - 7, xTo - 24, null);

        /*
         * Draw each interval-based log as a column of interval boxes
         */
        if (aBorehole.getIntervalBasedLogs() != null && aBorehole.getIntervalBasedLogs().size() > 0) {
            int boreholeWidth = SessionWorkspace.getDefaultTemplate().getBoreholeWidth();
            int numLogs = aBorehole.getIntervalBasedLogs().size();
            double logLeftOffset = 0;
            if (numLogs > 1) {
                // This centres the group of log columns on the borehole. The first log starts
                // (numLogs - 1) half-widths to the left, and the division is integer, so a width
                // of 15 counts as 7 per half.
                logLeftOffset += ((numLogs - 1) * (boreholeWidth / 2)); 
            }

            for (IntervalBasedBoreholeLog log : aBorehole.getIntervalBasedLogs()) {

                g2d.setColor(Color.BLACK);

                if (log.getMarkers() != null) {

                    new WZVertex(wPos, collar);

                    /* Now draw the intervals from the top down */
                    for (BoreholeInterval eachPick : log.getMarkers()) {
                        // Interval tops and bases are depths below the collar. For example, a
                        // collar of 100 with a top of 5 and a base of 12 gives z values of 95 and
                        // 88.
                        WZVertex topWZ = new WZVertex(wPos, (collar - eachPick.getTop()));
                        WZVertex baseWZ = new WZVertex(wPos, (collar - eachPick.getBase()));

                        Point2D.Double topPos = PanelCoordinateTranslation.translatePanelWZToXY(topWZ,
                                sectionWindow.getScaling(),
                                sectionWindow.getScope());
                        Point2D.Double basePos = PanelCoordinateTranslation.translatePanelWZToXY(baseWZ,
                                sectionWindow.getScaling(),
                                sectionWindow.getScope());

                        Rectangle2D.Double intervalRect = new Rectangle2D.Double(topPos.getX() - (boreholeWidth/2) - logLeftOffset,
                                topPos.getY(),
                                boreholeWidth,
                                basePos.getY() - topPos.getY());

                        String intervalCodeValue = null;
                        // check to see whether Lithology or Lithostratigraphy is to be drawn
                        if (SessionWorkspace.isBoreholeShowLithostrat()) {
                            if (eachPick.getLithostrat() != null) {
                                intervalCodeValue = eachPick.getLithostrat().getValue();
                            }
                        } else {
                            if (eachPick.getLithology() != null) {
                                intervalCodeValue = eachPick.getLithology().getValue();
                            }
                        }
                        
                        /* fill with the colour of the rock code */
                        g2d.setColor(SessionWorkspace.getRockColour(intervalCodeValue));
                        if (sectionWindow.isColourFilled()){
                            g2d.fill(intervalRect);
                        }
                        
                        /* add a texture for the rock code */
                        if (sectionWindow.isOrnamentFilled()) {
                            RockCodeTexture tex = RockCodeLibrary.getTexture(intervalCodeValue);
                            if (tex != null) {
                                BufferedImage bi = tex.getTexture();
                                if (bi != null) {
                                    // The anchor rectangle starts at (0, 0) and has the image's
                                    // own size. This keeps the pattern tiled on the same grid for
                                    // every interval and polygon, so adjacent areas line up.
                                    TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                                    g2d.setPaint(tp);
                                    g2d.fill(intervalRect);
                                }
                            }
                        }

                        /* draw-out the interval */
                        g2d.setPaint(Color.BLACK);
                        // A red outline shows that the collar height was taken from the
                        // topographic profile and not from the borehole record.
                        if (collarDerivedFromDTM) {
                            g2d.setPaint(Color.RED);
                        }
                        g2d.draw(intervalRect);

                        /* Now add a label if borehole labels are required */
                        if (SessionWorkspace.boreholeLabelsRequired()) {
                            if (intervalCodeValue == null) {
                                intervalCodeValue = "?";
                            }
                            // The label sits 5 pixels right of the box and at its vertical middle.
                            // The +4 lowers the text baseline so the text looks centred.
                            g2d.drawString(intervalCodeValue, (int) (intervalRect.getMaxX() + 5), (int) ((intervalRect.getMinY() + ((intervalRect.getMaxY() - intervalRect.getMinY()) / 2)) + 4));
                        }
                    }
                }
                // Each log moves one borehole width to the right of the previous one. With 3 logs
                // and width 20, the offsets run 20, 0, -20, so the columns sit side by side and
                // the middle one is centred on the borehole.
                logLeftOffset = logLeftOffset - boreholeWidth - 0;
            }

        }
    }

     /**
     * Gather together all polygonal areas and draw them 
     */
    private HashMap<GeneralPath, Boolean> drawPolygons(Graphics2D g2d, List<PolygonWZ> listPolygons) {

        // For each drawn polygon, the returned map records whether its rock name is tagged in an
        // aquifer.
        HashMap<GeneralPath, Boolean> paths = new HashMap<>();
        
        for (PolygonWZ eachPol : listPolygons) {
            // Polygons that carry a shape are drawn whatever the unit visibility.
            if((eachPol.getShape()!= null) || (eachPol.getRockName() == "") || sectionWindow.isUnitVisible(eachPol.getRockName())) {
            
                Color origCol = g2d.getColor();
                GeneralPath gp = new GeneralPath();
                Point2D.Double previousPoint = null;
                for (WZVertex eachVertex : eachPol.getVertices()) {
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(eachVertex,
                        sectionWindow.getScaling(),
                        sectionWindow.getScope());

                    if (previousPoint == null) {
                        gp.moveTo(p1.x, p1.y);
                    } else {
                        gp.lineTo(p1.x, p1.y);
                    }

                    previousPoint = p1;
                }
                // Closing the path joins the last vertex back to the first, so the vertex list
                // need not repeat the first vertex.
                gp.closePath();
                boolean isTaggedInAquifer = CSMManager.isTaggedInAquifer(eachPol.getRockName());
                // GeneralPath keeps Object's identity equality, so every polygon gets its own
                // entry even when two outlines are the same.
                paths.put(gp, isTaggedInAquifer);
                
                ShapeLine shape = null;
                //fill polygon
                if (sectionWindow.isColourFilled()) {
                    Color c = null;
                    if(eachPol.getShape() != null){
                        shape = eachPol.getShape();
                        // A shape with no auxiliary attributes gets no colour fill, only the
                        // texture.
                        if(!shape.getAuxiliaryAttributes().isEmpty()){
                           c = shape.getFillColour();
                           if((c == null) && (CSMManager.isCSMObject(shape))) {
                                // When the shape sets no fill colour of its own, the site model
                                // supplies the phase's default colour.
                                Phase p = CSMManager.getSite().findPhaseForModelComponent(CSMManager.getCSMObject(shape));
                                c = p.getDefaultFillColour(shape);
                           } 
                           if(c != null){
                                // The alpha channel comes from the shape's fill transparency.
                                // java.awt.Color requires it to be in the range 0 to 255 and
                                // throws IllegalArgumentException outside it.
                                g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), shape.getFillTransparency())); 
                                g2d.fill(gp);
                           }
                        }
                    } else {
                       g2d.setPaint(SessionWorkspace.getRockColour(eachPol.getRockName()));
                       g2d.fill(gp);
                    }
                    // The colour in place before the fill is restored. A texture fill below
                    // changes the paint again.
                    g2d.setColor(origCol);
                }  
                
                //fill with texture
                if (sectionWindow.isOrnamentFilled()) {
                    RockCodeTexture tex = RockCodeLibrary.getTexture(eachPol.getRockName());
                    if (tex != null) {
                        BufferedImage bi = tex.getTexture();
                        if (bi != null) {
                            TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                            g2d.setPaint(tp);
                            g2d.fill(gp);
                        }
                    }
                }
            }
        }
        return paths;
    }


    /**
     * Uses the scaling and scoping requirements to draw the section lines.
     *
     * @param g2d   
     * @param col
     * @param prevWZ
     * @param currWZ
     * @param line
     * @param activeLine
     * @param dtm
     * @return 
     */
    @SuppressWarnings("empty-statement")
    private List<Ellipse2D> drawSectionLine(Graphics2D g2d,
            Color col,
            WZVertex prevWZ,
            WZVertex currWZ,
            LineInSection line,
            boolean activeLine,
            boolean dtm) {

        Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(prevWZ,
                sectionWindow.getScaling(),
                sectionWindow.getScope());

        Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(currWZ,
                sectionWindow.getScaling(),
                sectionWindow.getScope());

        g2d.setColor(col);
        // The active line is always drawn in black, whatever colour was passed in.
        if (activeLine) {
            g2d.setColor(Color.BLACK);
        }
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
        g2d.setStroke(normalLine);

        // dots at both ends of the segment
        List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
        // These are 8-pixel circles centred on the two segment ends. They are returned to the
        // caller, not drawn here.
        dots.add(new Ellipse2D.Double(p1.x - 4, p1.y - 4, 8, 8));
        dots.add(new Ellipse2D.Double(p2.x - 4, p2.y - 4, 8, 8));

        g2d.setColor(Color.red);

        return dots;
    }

    /**
     * Draw all the defined snap dots for everything that is connected to everything else
     */
    private void drawSnapDots(final Graphics2D g2d) {

        /* Get all the line objects for this section */
        List<LineInSection> linesAndProfiles = cs.getAllLineworkInSection();

        for (LineInSection line : linesAndProfiles) {
            for (WZVertex wzv : line.getVertices()) {
                drawSnapDot(g2d, wzv, line);
            }
        }
    }

    /**
     * Draw the individual snap dot.
     * @param g2d
     * @param wzv
     * @param line
     */
    private void drawSnapDot(final Graphics2D g2d, final WZVertex wzv, final LineInSection line) {

        java.awt.Shape snapDot;

        // Only snapped vertices get a symbol. The crossing-section dots further down are drawn
        // whether or not the vertex is snapped.
        if (wzv.isSnapped()) {

            /* now work out snap symbology and draw it */
            Point2D.Double vp2 = null;
            vp2 = PanelCoordinateTranslation.translatePanelWZToXY(wzv,
                    sectionWindow.getScaling(),
                    sectionWindow.getScope());

            // The caller's stroke is saved here and restored once the dot is drawn.
            Stroke origStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1));

            double size = 12.0;
            boolean fill = false;   // default - no fill for snap dots 

            // End nodes that are not snapped to a crossing section get a smaller 8-pixel filled
            // dot. All other snapped nodes keep the 12-pixel outline.
            if ((!wzv.isSnappedToCrossingSection())
                    && ((line.isFirstNode(wzv)) || (line.isLastNode(wzv)))) {
                size = 8.0;
                fill = true;
            }

            /* default fallback shape for this vertex circular */
            snapDot = new Ellipse2D.Double(vp2.x - (size / 2), vp2.y - (size / 2),
                    size, size);

            Color c = null;

            // Adapt snappable dot for correlation lines as interval definitions only
            if (wzv.isJoinedToCorrelationLine()) {

                fill = true; // fill the correlation line dots with the probable unit colour

                String s = wzv.getSnappedObjectName();
                c = SessionWorkspace.getRockColour(s);

                size = 10.0;

                // Arc angles run anticlockwise from three o'clock. Starting at 90 degrees and
                // sweeping 180 fills the left half, and starting at 270 fills the right half. Any
                // node that is not first, including the last node, gets the right half.
                if (line.isFirstNode(wzv)) {

                    /* left hand part of a circle */
                    snapDot = new Arc2D.Double(
                            (vp2.x - (size / 2)),
                            (vp2.y - (size / 2)),
                            size, size, 90, 180, Arc2D.PIE);
                } else {
                    /* right hand part of a circle */
                    snapDot = new Arc2D.Double(
                            (vp2.x - (size / 2)),
                            (vp2.y - (size / 2)),
                            size, size, 270, 180, Arc2D.PIE);
                }
            }

            // These branches are tested in order, and only the first match sets the colour. An
            // outcrop snap therefore wins over a fault snap, and a section extent with a rock code
            // wins over a fault.
            if (wzv.isSnappedToOutcrop()) {

                if (((OutcropSnapObject) wzv.getSnappedObject()).isSnappedToCropline()) {

                    if (line instanceof CorrelationLine) {
                        String s = ((CorrelationLine) line).getRockCode();
                        c = SessionWorkspace.getRockColour(s);
                        this.drawCropSymbols(g2d, s, wzv, true);

                    } else {
                        c = Color.GREEN;
                    }
                } else {
                    c = Color.GREEN;
                }
            }
            else if (wzv.isSnappedToYFault()) {

                if (((FaultFaultSnapObject) wzv.getSnappedObject()).getRockCode() != null) {

                    String s = ((FaultFaultSnapObject) wzv.getSnappedObject()).getRockCode();
                    c = SessionWorkspace.getRockColour(s);

                } else {
                    c = Color.BLUE;
                }
            } 
            else if (wzv.isSnappedToSectionExtent()
                    && ((SectionExtentSnapObject) wzv.getSnappedObject()).getRockCode() != null) {
                if (((SectionExtentSnapObject) wzv.getSnappedObject()).getRockCode() != null) {

                    String s = ((SectionExtentSnapObject) wzv.getSnappedObject()).getRockCode();
                    c = SessionWorkspace.getRockColour(s);

                }
            } 
            else if (wzv.isSnappedToFault()) {

                if (((FaultSnapObject) wzv.getSnappedObject()).isSnappedToCropline()) {

                    /* The fault snap dot is connected to the cropline that is rooted in it */
                    if (line instanceof CorrelationLine) {
                        String s = ((CorrelationLine) line).getRockCode();
                        c = SessionWorkspace.getRockColour(s);
                        this.drawCropSymbols(g2d, s, wzv, true);

                    }
                }
                // Every fault-snapped dot ends with red as its fill colour, including after the
                // cropline branch above has run.
                c = Color.RED;
            } else if (wzv.isSnappedToSectionExtent()) {
                c = Color.BLACK;
            } else if (wzv.isSubdivisionMarker()) {
                c = Color.GRAY;
            } // if snapped to correlation line
            else if (wzv.isSnappedToCorrelationLine()) {

                String s = wzv.getSnappedObjectName();
                c = SessionWorkspace.getRockColour(s);

                if (((CorrelationLineSnapObject) wzv.getSnappedObject()).isSnappedToCropline()) {
                    if ((line instanceof CorrelationLine) && ((line.isFirstNode(wzv))
                            || (line.isLastNode(wzv)))) {
                        s = ((CorrelationLine) line).getRockCode();
                        SessionWorkspace.getRockColour(s);
                        this.drawCropSymbols(g2d, s, wzv, true);

                    }
                }
            }

            if (snapDot != null) {

                // use a filled dot with the colour of the unit at its base
                if ((c != null) && (fill)) {
                    g2d.setPaint(c);
                    g2d.fill(snapDot);
                }

                // outline the snap dot
                g2d.setPaint(Color.BLACK);
                g2d.draw(snapDot);
            }
            g2d.setStroke(origStroke);

            /* Now highlight a major event - use just a simple tick line to show
                unconformity
             */
            if (wzv.isSnappedAndUnconformityCompatible()) {

                // This relies on the snapped object being a DiscontinuityRepresentation whenever
                // it is unconformity-compatible. Any other type fails with a ClassCastException.
                DiscontinuityRepresentation cso = (DiscontinuityRepresentation) wzv.getSnappedObject();
                Unconformity uc = (Unconformity) cso.getDiscontinuityRepresentation();

                /* Also see if an attribute is set for the unconformity name */
                AuxiliaryAttribute ucAttr = wzv.getSnappedObject().getAuxiliaryAttributes().getAuxiliaryAttribute("UNCONFORMITY_NAME");

                String ucName = null;
                // The name comes from the Unconformity object when there is one. Otherwise it
                // comes from the UNCONFORMITY_NAME attribute, and the label is then marked as
                // missing its object. With neither, nothing is drawn.
                boolean ucObjectMissing = true;
                if (uc != null) {
                    ucName = uc.getName();
                    ucObjectMissing = false;
                } else {
                    if (ucAttr != null) {
                        ucName = ucAttr.getValue();
                    }
                }

                if (ucName != null) {

                    g2d.setPaint(Color.RED);

                    /* Draw simple strike across the section */
                    Line2D.Double ucStrike = new Line2D.Double(vp2.x - size, vp2.y, vp2.x + size, vp2.y);
                    g2d.draw(ucStrike);

                    g2d.setPaint(Color.BLACK);
                    String label = "UC - " + ucName;
                    if (ucObjectMissing) {
                        label += " [OBJECT MISSING]";
                    }
                    g2d.drawString(label, (int) (vp2.x - 10), (int) (vp2.y - 10));
                }
            }

        }

        // Optionally draw the dots where intersecting sections cross this one
        if (sectionWindow.isShowSnaps()) {

            List<Ellipse2D.Double> dotsToDraw = new ArrayList<Ellipse2D.Double>();
            List<Color> dotColours = new ArrayList<Color>();

            // intersectingSectionsList must be set before snaps are shown, because it is iterated
            // without a null check.
            for (IntersectingSection eachIS : intersectingSectionsList) {
                for (IntersectingSectionLine eachISL : eachIS.getIntersectingLines()) {

                    // Each crossing line is placed at the w-position of the intersecting section
                    // and the z of the crossing line.
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(eachIS.getWPos(),
                            eachISL.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());

                    if (eachISL.isCorrelationLine()) {
                        dotColours.add(SessionWorkspace.getRockColour(eachISL.getIntersectingCorrelationLine().getRockCode()));
                    } else {
                        if (eachISL.isFaultStick()) {
                            dotColours.add(Color.RED);
                        }
                    }

                    Ellipse2D.Double dot = new Ellipse2D.Double(p1.x - 4, p1.y - 4, 8, 8);
                    dotsToDraw.add(dot);
                }

            }

            System.out.println("Drawing " + dotsToDraw.size() + " dots...");

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setStroke(new BasicStroke(1));

            int i = 0;
            for (Ellipse2D.Double dot : dotsToDraw) {

                g2d.setPaint(dotColours.get(i));
                g2d.fill(dot);
                g2d.setPaint(Color.BLACK);
                g2d.draw(dot);
                i++;
            }
        }

    }

    /**
     * This method renders the intersections with other cross sections - names as sticks and layer correlation lines,
     * and the detected fault positions.
     * @param g2d Java2D Graphics object
     * @return nothing, but draws on Graphics paramter which is declared as method scope
     */
    private void drawOtherSectionIntersections(Graphics2D g2d) {
        // The stroke is restored at the end so callers keep their own stroke.
        Stroke originalStroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(1.0f));
        LinkedHashMap<PointXY, Double> wIntSectionMapLineCoordinates;
        if (sectionWindow.isShowSnaps()) {
            for (IntersectingSection eachIS : intersectingSectionsList) {
                wIntSectionMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
                wIntSectionMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(eachIS.getCrossSection().getMapLine());
                g2d.setColor(Color.BLACK);
                String intersectingSectionName = eachIS.getCrossSection().getName();
                // vert line for cs location
                int crossPtX = (int) (sectionWindow.getScaling().getLeftMargin() + (eachIS.getWPos() * sectionWindow.getScaling().getScale()));
                // The line runs 10 pixels below the bottom of the z scope, and the label starts 20
                // pixels further down.
                int crossPtBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
                int crossPtTop = (int) (sectionWindow.getScaling().getTopMargin());
                g2d.drawLine(crossPtX, crossPtTop, crossPtX, crossPtBot);
                AffineTransform origAT = g2d.getTransform();
                // Rotates 90 degrees about the label anchor so the section name reads down the
                // panel; the transform is restored straight after so later drawing is not rotated.
                AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(90), crossPtX, crossPtBot + 20);
                g2d.transform(at);
                g2d.drawString(intersectingSectionName, crossPtX, crossPtBot + 20);
                g2d.setTransform(origAT);
                //draw intersections
                for (IntersectingSectionLine eachISL : eachIS.getIntersectingLines()) {
                    PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(eachIS.getWPos(), eachISL.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                    if (eachISL.isCorrelationLine()) {
                        g2d.setColor(SessionWorkspace.getRockColour(eachISL.getIntersectingCorrelationLine().getRockCode()));
                    } else if (eachISL.isFaultStick()) {
                        g2d.setColor(Color.RED);
                    }
                }//end of each intersection / crop for this cs
            }//end of each if intersection
        }//end of if
        // Snap to fault lines
        if (sectionWindow.isShowSnaps()) {
            g2d.setStroke(new BasicStroke(0.5f));
            // Keyed by W, so two faults at the same W position keep only one entry and draw one
            // line.
            for (Double wPos : detectedFaultPositions.keySet()) {
                int xBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
                int xTop = (int) (sectionWindow.getScaling().getTopMargin());
                // Only the panel X of this point is used; the pixel value passed as Z has no
                // effect on it.
                Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wPos, xTop), sectionWindow.getScaling(), sectionWindow.getScope());
                Line2D.Double vertLine
                 = new Line2D.Double(vp1.getX(), xTop, vp1.getX(), xBot);
                g2d.setPaint(Color.RED);
                g2d.draw(vertLine);
                g2d.setPaint(Color.BLACK);
                MappedFault mf = detectedFaultPositions.get(wPos);
                // Names spelled "NULL" in any case are treated as absent and not labelled.
                if ((mf.getName()!=null)&&(!mf.getName().equalsIgnoreCase("NULL"))) {
                    g2d.drawString(mf.getName(), (int) vp1.getX(), xTop - 20);
                }
                if ((mf.hasMetadataID())&&(SessionWorkspace.isMetadataLayerVisible())) {
                    g2d.drawImage(metadataIcon, (int) vp1.getX() - 8, xTop - 18, null);
                }
            }
        }
        g2d.setStroke(originalStroke);
    }

    /**
     * Draws a contour marker as a small red dot
     * on the window panel.
     * @param g2d Java2D Graphics object
     * @param marker contour marker to draw
     */
    private void drawContourMarker(Graphics2D g2d, WZContourMarker marker) {
        Point2D.Double position = PanelCoordinateTranslation.translatePanelWZToXY(marker, sectionWindow.getScaling(), sectionWindow.getScope());
        // A 5-pixel dot offset by 3, so it sits half a pixel up and left of the marker.
        Ellipse2D.Double dot
         = new Ellipse2D.Double(position.getX() - 3,
         position.getY() - 3,
         5, 5);
        g2d.setPaint(Color.RED);
        g2d.fill(dot);
    }

    /**
     * This is the method which handles drawing crop symbols
     * on the window panel. Also fault crop modifier.
     * @param g2d Java2D Graphics object
     * @param rockCode rock code string to get colour and plot
     * @param eachWZ WZVertex which to draw symbol at
     * @param snapped is the peice of cropline currently snapped by faults or section intersections?
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawCropSymbols(Graphics2D g2d, String rockCode,
     WZVertex eachWZ, boolean snapped) {
        Stroke originalStroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(1.0f));
        Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ,
         sectionWindow.getScaling(), sectionWindow.getScope());
        // The 8x8 box spans 18 to 10 pixels above the vertex, and the stem below meets its bottom
        // edge.
        Rectangle2D.Double rectangle
         = new Rectangle2D.Double((int) p1.x - 4,
         (int) p1.y - 18,
         8, 8);
        Color colour = SessionWorkspace.getRockColour(rockCode);
        g2d.setPaint(colour);
        g2d.fill(rectangle);
        g2d.setPaint(Color.BLACK);
        g2d.draw(rectangle);
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p1.x, (int) p1.y - 10);
        if (eachWZ.isSnappedToFault()
         || (eachWZ instanceof WZCroplineArrowVertex
         && ((WZCroplineArrowVertex) eachWZ).getCropline().isFaultCrop())) {
            // The diagonal runs across the box to mark a fault crop, either snapped to a fault or
            // an arrow vertex on a fault cropline.
            g2d.drawLine((int) p1.x - 3, (int) p1.y - 17, (int) p1.x + 4, (int) p1.y - 10); //add bar to indicate fault crop
        }
        // Restored before the snap box, so that box and the label use the caller's stroke.
        g2d.setStroke(originalStroke);
        //is the peice of cropline currently snapped to sections?
        if (snapped) {
            // 12x12 around the 8x8 box, leaving a 2-pixel margin on each side.
            Rectangle2D.Double snapRectangle
             = new Rectangle2D.Double((int) p1.x - 6,
             (int) p1.y - 20, 12, 12);
            g2d.draw(snapRectangle);
        }
        // Label sits 30 pixels above the vertex, clear of the box.
        g2d.drawString(rockCode, (int) p1.x, (int) p1.y - 30);
    }

    /**
     * This is the method which handles drawing 'snap' guide line
     * on the window panel, when dragging crop lines, whether vertcal / FP / LP
     * @param g2d Java2D Graphics object
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawCropSnapGuideLines(Graphics2D g2d) {
        double deltaW, deltaZ;
        WZVertex wzTop, wzBottom;
        if (!(activeLine instanceof CorrelationLine)) {
            return;
        }
        //draw tolerance snap lines
        //draw lines until active node no longer first or last
        if (activeNode != null
         && (getActiveLine().isLastNode(activeNode)
         || getActiveLine().isFirstNode(activeNode))) {
            // Without out-crop markers there is nothing to snap to.
            if (cs.getOutSubCropMarkersList() == null || cs.getOutSubCropMarkersList().size() <= 0) {
                return;
            }
            // Catching uses a wider band than drawing: the node triggers the guides within 24
            // pixels (4 + 20) of a marker in W.
            double[] wzTolerance
             = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance + 20);
            for (WZCroplineArrowVertex eachWZAVertex : cs.getOutSubCropMarkersList()) {
                // Only markers with the same rock code as the dragged line, ignoring case, get a
                // guide.
                if (!eachWZAVertex.getRockCode().equalsIgnoreCase(
                 ((CorrelationLine) activeLine).getRockCode())) {
                    continue;
                }
                //can only snap to same rockcode croplines
                double wPos = eachWZAVertex.getW();
                double zPos = eachWZAVertex.getZ();
                deltaW = Math.abs(activeNode.getW() - wPos);
                deltaZ = Math.abs(activeNode.getZ() - zPos);
                if (deltaW < wzTolerance[0]) {
                    wzTop = new WZVertex(eachWZAVertex.getW(), eachWZAVertex.getZ());
                    wzTop.setZ(getSectionZMax());
                    // Guides sit one tolerance either side of the marker. Shifting left by 4
                    // pixels' worth, then right by 8 pixels' worth, gives lines at W-4px and
                    // W+4px.
                    wzTop.setW(wzTop.getW() - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]);
                    wzBottom = new WZVertex(eachWZAVertex.getW(), eachWZAVertex.getZ());
                    wzBottom.setZ(getSectionZMin());
                    wzBottom.setW(wzBottom.getW() - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]);
                    Point2D.Double p1
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzTop,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    Point2D.Double p2
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    g2d.setPaint(SessionWorkspace.getRockColour(eachWZAVertex.getRockCode()));
                    g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
                    //right then left snap line
                    wzTop.setW(wzTop.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);
                    wzBottom.setW(wzBottom.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);
                    p1
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzTop,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    p2
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
                }//end of if
            }//end of line loop
        }//end of if FP or LP
    }//end of method

    /**
     * This is the method which handles drawing 'related join' guide line
     * on the window panel, when dragging active line last / first node, for hinge / join claims
     * @param g2d Java2D Graphics object
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawJoinGuideLine(Graphics2D g2d) {
        if (!(activeLine instanceof CorrelationLine)) {
            return;
        }
        WZVertex wzTop, wzBottom;
        if (activeNode != null
         && (getActiveLine().isLastNode(activeNode)
         || getActiveLine().isFirstNode(activeNode))) {
            //works out the W position of the related join to draw the guide line
            double wPos = wPosForRelatedJoin();
            // A result of Double.MAX_VALUE means no related join was found, so no guide is drawn.
            if (wPos < java.lang.Double.MAX_VALUE) {
                wzTop = new WZVertex(wPos, getSectionZMax());
                wzBottom = new WZVertex(wPos, getSectionZMin());
                wzBottom.setZ(getSectionZMin());
                g2d.setStroke(longDottedLine);
                g2d.setPaint(Color.black);
                Point2D.Double p1
                 = PanelCoordinateTranslation.translatePanelWZToXY(wzTop,
                 sectionWindow.getScaling(), sectionWindow.getScope());
                Point2D.Double p2
                 = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom,
                 sectionWindow.getScaling(), sectionWindow.getScope());
                g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
                // Leaves the normal 2-pixel stroke set afterwards rather than whatever stroke was
                // current on entry.
                g2d.setStroke(normalLine);
            }
        }
    }

    /**
     * Clear and prime the z-range buffer
     * from the current z extent of the section
     */
    public void clearZRangeBuffer() {
        // Both getters consult the buffers themselves, so these values already include any buffer
        // that is still set and wider than the data.
        zMinBuffer = getSectionZMin();
        zMaxBuffer = getSectionZMax();
    }

    /**
     * Update the z-range buffer
     * so that it also covers the given z value
     * @param z value to include in the z-range buffer
     */
    public void updateZRangeBuffer(double z) {
        zMinBuffer = Math.min(zMinBuffer, z);
        zMaxBuffer = Math.max(zMaxBuffer, z);
    }

    /**
     * Gets maximum Z-value for section object
     *
     * @return Returns double value representing maximum Z-value for current cross section
     */
    private double getSectionZMax() {
        // Seeded with 0, so the result is never negative: a section whose vertices all lie at -50
        // still reports a top of 0.
        double zMax = 0;
        //from the lines
        if (cs.getCorrelationLines() != null && checkHasGeology()) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                for (WZVertex eachWZ : eachCorr.getVertices()) {
                    zMax = Math.max(eachWZ.getZ(), zMax);
                }
            }
        }
        //now from the profile lines
        if (cs.hasValidProfile() && checkHasProfile()) {
            for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                for (WZVertex eachWZ : pLine.getVertices()) {
                    zMax = Math.max(eachWZ.getZ(), zMax);
                }
            }
        }
        //from the faults
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachTrace : cs.getFaultStickLines()) {
                for (WZVertex eachWZ : eachTrace.getVertices()) {
                    zMax = Math.max(eachWZ.getZ(), zMax);
                }
            }
        }
        // ShapeLayers
        if (cs.hasShapeLayers() && checkHasShapes()) {
            for (ProfileShapeLayer sLayer : cs.getAllShapeLayers()) {
                if ((sLayer.hasPrimitiveShapes()) || (sLayer.hasShapes())) {
                    // Index 3 of the bounds is used as the upper z limit here and index 1 as the
                    // lower one in getSectionZMin.
                    zMax = Math.max(sLayer.getBounds()[3], zMax);
                }
            }
        }
        // modelled surfaces
        if (cs.getModelledProfiles() != null) {
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                for (ProfileLine pLine : cs.getModelledProfiles().get(grid).getProfileLines()) {
                    for (WZVertex eachWZ : pLine.getVertices()) {
                        zMax = Math.max(eachWZ.getZ(), zMax);
                    }
                }
            }
        }
        //from boreholes if shown
        if (cs.hasBoreholes() && checkHasBoreholes()) {
            for (PointXY point : cs.getMapLine().getCoordinates()) {
                if (point instanceof Borehole) {
                    Borehole b = (Borehole) point;
                    zMax = Math.max(b.getMaximumDepth(), zMax);
                }
            }
        }
        // A buffer of exactly 0 counts as unset and is ignored, so a buffered top at 0 cannot
        // widen the range.
        if ((zMaxBuffer != 0) && (zMaxBuffer > zMax)) {
            return zMaxBuffer; //buffered z-range is wider than the current extent
        }
        return zMax;
    }

    /**
     * Gets the minimum Z-value for this cross section object
     *
     * @return Returns double value representing minimum Z-value for current cross section
     */
    private double getSectionZMin() {
        // Starting from the maximum keeps the minimum at or below it; with no data at all both
        // ends collapse to the same value, so the section has zero height.
        double zMin = getSectionZMax();
        //from the lines
        if (cs.getCorrelationLines() != null && checkHasGeology()) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                for (WZVertex eachWZ : eachCorr.getVertices()) {
                    zMin = Math.min(eachWZ.getZ(), zMin);
                }
            }
        }
        //now from the profile lines
        if (cs.hasValidProfile() && checkHasProfile()) {
            for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                for (WZVertex eachWZ : pLine.getVertices()) {
                    zMin = Math.min(eachWZ.getZ(), zMin);
                }
            }
        }
        // modelled surfaces
        if (cs.getModelledProfiles() != null) {
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                for (ProfileLine pLine : cs.getModelledProfiles().get(grid).getProfileLines()) {
                    for (WZVertex eachWZ : pLine.getVertices()) {
                        zMin = Math.min(eachWZ.getZ(), zMin);
                    }
                }
            }
        }
        //from the faults
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachTrace : cs.getFaultStickLines()) {
                for (WZVertex eachWZ : eachTrace.getVertices()) {
                    zMin = Math.min(eachWZ.getZ(), zMin);
                }
            }
        }
        // ShapeLayers
        if (cs.hasShapeLayers() && checkHasShapes()) {
            for (ProfileShapeLayer sLayer : cs.getAllShapeLayers()) {
                if ((sLayer.hasPrimitiveShapes()) || (sLayer.hasShapes())) {
                    zMin = Math.min(sLayer.getBounds()[1], zMin);
                }
            }
        }
        // Reads the field, so setMMapLineCoordinates must have been called before any z-range
        // lookup. The top is taken from the cross section's map line instead, so both should hold
        // the same boreholes.
        if (mMapLineCoordinates.size() > 0) {
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                if ((eachCoord instanceof Borehole) && (checkHasBoreholes())) {
                    Borehole b = (Borehole) eachCoord;
                    if ((b.hasLogs()) && (b.hasCollarHeight())) {
                        double collar = b.getStartHeight();
                        for (BoreholeLog log : b.getLogs()) {
                            double boreholeDepth = log.getMaximumDepth();
                            // Log depths are measured down from the collar: collar 120 with a log
                            // reaching 45 gives a bottom of 75.
                            zMin = Math.min(collar - boreholeDepth, zMin);
                        }
                    }
                }
            }
        }
        //And last from projected objects - extends to foremost projected boreholes if required
        if (cs.hasProjectedObjects() && checkHasBoreholes()) {
            for (ProjectedObject point : cs.getProjectedObjects()) {
                if (point.getProjectedObject() instanceof Borehole) {
                    Borehole b = (Borehole) point.getProjectedObject();
                    if (b.hasCollarHeight()) {
                        zMin = Math.min(b.getStartHeight() - b.getMaximumDepth(), zMin);
                    }
                }
            }
        }
        // As with the top, a zero buffer counts as unset, so a buffered bottom at 0 is ignored.
        if ((zMinBuffer != 0) && (zMinBuffer < zMin)) {
            return zMinBuffer; //buffered z-range is wider than the current extent
        }
        return zMin;
    }

    /**
     * Method checks whether section window contains any geology layers
     *
     * @return Returns true if geology layers have been attached
     */
    private boolean checkHasGeology() {
        // Returns on the first match; an empty layer list gives false.
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof ProfileGeologyLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method checks whether section window contains any profile grid layers
     *
     * @return Returns true if profile layers have been attached or the section has profile lines
     */
    private boolean checkHasProfile() {
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof Grid2DDataObject) {
                return true;
            }
        }
        //also if has elevation, decided by WZ line..
        if (cs.getProfile().getProfileLines() != null
         && !cs.getProfile().getProfileLines().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Method checks section window layers to see if shape layers are included
     *
     * @return Returns true if shape layers selected
     */
    private boolean checkHasShapes() {
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof ProfileShapeLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method checks whether section window contains any boreholes
     * @return true if boreholes in view
     */
    private boolean checkHasBoreholes() {
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof ProfileBoreholeLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a single node as a small red square
     * on the window panel.
     * @param g2d Java2D Graphics object
     * @param onlyWZ WZVertex which to draw symbol at
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawOnlyNode(Graphics2D g2d, WZVertex onlyWZ) {
        Point2D.Double p1
         = PanelCoordinateTranslation.translatePanelWZToXY(onlyWZ,
         sectionWindow.getScaling(), sectionWindow.getScope());
        Rectangle2D.Double r1 = new Rectangle2D.Double(p1.x - 2.0, p1.y - 2.0, 6.0, 6.0);
        g2d.setColor(Color.red);
        g2d.draw(r1);
    }

    /**
     * @return the mMapLineCoordinates
     */
    public LinkedHashMap<PointXY, Double> getMMapLineCoordinates() {
        return mMapLineCoordinates;
    }

    /**
     * @param newCoords coords to set
     */
    public void setMMapLineCoordinates(
     LinkedHashMap<PointXY, Double> newCoords) {
        // Holds the given map itself, so later changes to it show up in the z-range lookups.
        mMapLineCoordinates = newCoords;
    }

    /**
     * Starts a move or a resize of the active registered image when the press falls within 10
     * pixels, on both axes, of one of its corners. The top-left corner is tested first, so on an
     * image small enough for both corners to be in range, moving wins. If no corner is hit,
     * activeImage and both flags keep their previous values.
     */
    public void findActiveImage(int mx, int my) {
        // Does this section have any images attached to it, and is an image layer active?
        if (cs.getAssociatedImages() != null && sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() instanceof VerticalRegisteredImage) {
            // For each of the images...
            for (VerticalRegisteredImage vri : cs.getAssociatedImages()) {
                // Only the registered image that is the active layer is considered
                if (vri.isRegistered() && sectionWindow.getActiveLayer() != null && vri == sectionWindow.getActiveLayer().getLayer()) {
                    // Work out the suitable pixel location of this image
                    Point2D.Double screenTopLeft = PanelCoordinateTranslation.translatePanelWZToXY(vri.getTopLeft(), sectionWindow.getScaling(), sectionWindow.getScope());

                    // Is the click near the top-left corner of the image?
                    int deltaX1 = Math.abs((int) screenTopLeft.getX() - mx);
                    // The casts truncate the screen position before subtracting, so the 10-pixel
                    // box can be off by up to one pixel.
                    int deltaY1 = Math.abs((int) screenTopLeft.getY() - my);
                    // If so, it's considered to be a known move operation for this image
                    if (deltaX1 < 10 && deltaY1 < 10) {
                        // Mouse was pressed relatively near the top-left corner.
                        activeImage = vri;
                        // Set the move and resize flags appropriately
                        imageDragging = true;
                        imageResizing = false;
                        return;
                    }

                    // Check the bottom-right corner for this image
                    Point2D.Double screenBottomRight = PanelCoordinateTranslation.translatePanelWZToXY(vri.getBottomRight(), sectionWindow.getScaling(), sectionWindow.getScope());

                    // Is the click near the bottom-right corner of the image?
                    int deltaX2 = Math.abs((int) screenBottomRight.getX() - mx);
                    int deltaY2 = Math.abs((int) screenBottomRight.getY() - my);
                    // If so, it's considered to be a known resize operation for this image
                    if (deltaX2 < 10 && deltaY2 < 10) {
                        // Mouse was pressed relatively near the bottom-right corner.
                        activeImage = vri;
                        // Set the move and resize flags appropriately
                        imageDragging = false;
                        imageResizing = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes the mouse position and returns the line (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return lineInSection - the line found under the mouse.
     */
    public LineInSection findWhichLine(int mousePositionX, int mousePositionY) {
        // Nothing can be selected without an active layer, and each layer type only exposes its
        // own kind of line.
        if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() != null) {
            // Transform mousePosition into Point2D.Double so we can use it in the
            //  checkIfLineSegmentWithinToleranceDistance() function
            Point2D.Double mousePoint = new Point2D.Double(mousePositionX, mousePositionY);

            // Check if the mouse is being hovered over a correlation line
            if (sectionWindow.getActiveLayer().getLayer() instanceof ProfileGeologyLayer) {
                // Correlation lines are tested before faults, so where both lie within tolerance
                // the correlation line is returned.
                if (cs.getCorrelationLines() != null && cs.getCorrelationLines().size() > 0) {
                    for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                        if (checkIfLineSegmentWithinToleranceDistance(mousePoint, eachCorr))
                            return eachCorr;
                    }
                }

                // Check if the mouse is being hovered over a fault
                if (cs.getFaultStickLines() != null && cs.getFaultStickLines().size() > 0) {
                    for (FaultStick eachFT : cs.getFaultStickLines()) {
                        if (checkIfLineSegmentWithinToleranceDistance(mousePoint, eachFT))
                            return eachFT;
                    }
                }
            }
            // Check if the mouse is being hovered over a shape line
            if ((sectionWindow.getActiveLayer().getLayer() instanceof Phase || sectionWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer) &&
                    cs.hasShapeLayers()) {
                for (ProfileShapeLayer psl : cs.getAllShapeLayers()) {
                    if (psl.hasShapes()) {
                        for (ShapeLine sLine : psl.getShapes()) {

                            if (checkIfLineSegmentWithinToleranceDistance(mousePoint, sLine)) {
                                // Layer type 8: phase layer
                                if (sectionWindow.getActiveLayer().getType().intValue() == ProfileWindowLayer.CSM_PHASE) {
                                    // For a phase layer the hit counts only if the shape belongs
                                    // to that phase among the CSM layer's shapes. Otherwise the
                                    // search goes on through the remaining shapes.
                                    ProfileShapeLayer shapeBucket = cs.getCSMLayer();
                                    Phase p = (Phase) sectionWindow.getActiveLayer().getLayer();
                                    List<ShapeLine> phaseShapes = CSMManager.getShapeLinesByPhase(p, shapeBucket.getShapes());
                                    if (phaseShapes != null && phaseShapes.contains(sLine)) return sLine;
                                // Layer type 7: shape layer
                                } else if (sectionWindow.getActiveLayer().getType().intValue() == ProfileWindowLayer.SHAPE_LAYER && sectionWindow.getActiveLayer().getLayer() == psl)
                                    return sLine;
                            }
                        }
                    }
                }
            }

            if (sectionWindow.getActiveLayer().getLayer() instanceof TerrainProfileLayer) {
                // Check if the mouse is being hovered over the profile line itself
                if (cs.hasValidProfile()) {
                    for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                        if (checkIfLineSegmentWithinToleranceDistance(mousePoint, pLine))
                            return pLine;
                    }
                }
            }
            // Also reached when the active layer is of a type that none of the tests above handle.
            return null;
        } else
            return null;
    }

    /**
     * Takes the mouse position and returns the rock bands intersecting dot (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return the fault label or rock code of the dot found under the mouse.
     */
    public String findCrossingSectionDot(int mousePositionX, int mousePositionY) {
        // intersectingSectionsList must be set before this is called, since the loop does not
        // allow for null.
        for (IntersectingSection eachIS : intersectingSectionsList) {

            for (IntersectingSectionLine eachISL : eachIS.getIntersectingLines()) {
                Point2D.Double screenPoint = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                        eachIS.getWPos(), eachISL.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                // Check to see if the click was within a certain tolerance when compared to the location of the real point
                double deltaX = Math.abs(screenPoint.getX() - mousePositionX);
                double deltaY = Math.abs(screenPoint.getY() - mousePositionY);
                // The dot tolerance is a fixed 4 pixels on each axis, separate from
                // pixelTolerance. A dot that is neither a fault stick nor a correlation line is
                // passed over and the search continues.
                if (deltaX < 4 && deltaY < 4) {
                    String val = "";
                    if (eachISL.isFaultStick()) return "FAULT - " + eachISL.getIntersectingFaultStick().getName();
                    else if (eachISL.isCorrelationLine())
                        return eachISL.getIntersectingCorrelationLine().getRockCode();
                }
            }
        }

        return null;
    }

    /**
     * Takes the mouse position and returns the section (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return the crossing section found under the mouse.
     */
    public CrossSection findCrossingSection(int mousePositionX, int mousePositionY) {
        for (IntersectingSection eachIS : intersectingSectionsList) {

            // A Z of 0 only serves the translation; the screen y is never used.
            Point2D.Double screenPoint = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                    eachIS.getWPos(), 0),
                    sectionWindow.getScaling(), sectionWindow.getScope());
            // Check to see if the click was within a certain tolerance when compared to the intersection point
            double deltaX = Math.abs(screenPoint.getX() - mousePositionX);
            // Only the horizontal distance is compared, so the mouse may be at any height along
            // the intersection. The first section in list order within 5 pixels wins.
            if (deltaX < 5) return eachIS.getCrossSection();
        }
        return null;
    }

    /**
     * Takes the mouse position and returns the borehole (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return the borehole found under the mouse.
     */
    public Borehole findBoreholePosition(int mousePositionX, int mousePositionY) {
        // Check if user clicked on a Borehole
        for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
            if (eachCoord instanceof Borehole) {
                Borehole bh = (Borehole) eachCoord;
                // Distance along the section line for this borehole, used as its W position.
                double wPos = mMapLineCoordinates.get(eachCoord);
                Point2D.Double screenPoint = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                        wPos, bh.getStartHeight()),
                        sectionWindow.getScaling(), sectionWindow.getScope());
                // Get the DrawableBorehole for this Borehole.
                DrawableBorehole db = drawableBoreholes.get(bh);
                // Get the position of the top-left corner of the log
                double topLeftX = db.findLogTopLeftXPosition(screenPoint.getX());
                // Now check if we have clicked it
                if (topLeftX <= mousePositionX && topLeftX + db.getBoreholeWidthPixel() >= mousePositionX)
                    return bh;
            }
        }
        return null;
    }

    public Borehole findBorehole(int mousePositionX, int mousePositionY) {
        // Check if user clicked on a Borehole
        for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
            if (eachCoord instanceof Borehole) {
                Borehole bh = (Borehole) eachCoord;
                double wPos = mMapLineCoordinates.get(eachCoord);
                PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                        wPos, bh.getStartHeight()),
                        sectionWindow.getScaling(), sectionWindow.getScope());
                // Get the DrawableBorehole for this Borehole.
                DrawableBorehole db = drawableBoreholes.get(bh);
                // Unlike findBoreholePosition, this hit test uses the derrick rectangle in screen
                // pixels, and it skips boreholes that have no drawable or no rectangle.
                if (db != null && db.getDerrickRectangle() != null && db.getDerrickRectangle().contains(mousePositionX, mousePositionY))
                    return bh;
            }
        }
        return null;
    }

    public Borehole findProjectedBorehole(int mousePositionX, int mousePositionY) {
        // Check if user clicked on a Borehole
        if (drawableProjectedBoreholes != null) {
            for (ProjectedObject po : drawableProjectedBoreholes.keySet()) {
                DrawableBorehole db = drawableProjectedBoreholes.get(po);
                // Only projected objects that wrap a Borehole are returned; a hit on any other
                // kind is skipped.
                if (db != null && db.getDerrickRectangle() != null && db.getDerrickRectangle().contains(mousePositionX, mousePositionY))
                    if (po.getProjectedObject() instanceof Borehole)
                        return (Borehole) po.getProjectedObject();
            }
        }
        return null;
    }

    /**
     * Checks to see whether the given mouse position is under the specified line in terms of pixel position on screen.
     *
     * @param mousePoint - pointwise location of mouse
     * @param line       - the line to test
     * @return Boolean - true if within tolerance distance of the line, or false if not.
     */
    private boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double mousePoint, LineInSection line) {
        // Cleared on every call so that a miss never leaves the segment from an earlier hit
        // behind. A line with fewer than two vertices has no segments and always yields false.
        closestLineSegmentToMouseClick = null;

        // Loop through all the line segments of the section line
        for (int i = 1; i < line.getVertices().size(); i++) {
            // Assign each point individually
            WZVertex wzP1 = line.getVertices().get(i - 1);
            Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wzP1, sectionWindow.getScaling(), sectionWindow.getScope());
            WZVertex wzP2 = line.getVertices().get(i);
            // Both ends are now in screen pixels. The test below accepts the mouse only if its x
            // lies within the segment's x span, widened by pixelTolerance on each side, whichever
            // end is leftmost. For ends at x=100 and x=50, mouse x from 46 to 104 passes.
            Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(wzP2, sectionWindow.getScaling(), sectionWindow.getScope());
            // Only go ahead with test point if it lies within the X-range of the line segment

            if ((p1.x <= p2.x && !(mousePoint.x < p1.x - pixelTolerance) && !(mousePoint.x > p2.x + pixelTolerance)) ||
                    (p1.x > p2.x && !(mousePoint.x < p2.x - pixelTolerance) && !(mousePoint.x > p1.x + pixelTolerance))) {
                double distToLine;
                // Calculate the distance from the mouse click position to this line
                if (p1.x <= p2.x)
                    distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p1, p2, mousePoint);
                else
                    distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p2, p1, mousePoint);

                // The first segment in vertex order that is close enough wins, not the nearest
                // one. The stored segment always has its left end first.
                if (distToLine >= 0 && distToLine <= this.pixelTolerance) {
                    if (p1.x <= p2.x)
                        closestLineSegmentToMouseClick = new Line2D.Double(p1, p2);
                    else
                        closestLineSegmentToMouseClick = new Line2D.Double(p2, p1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each vertex of the line, find the one that coincides with the mouse click with the given
     * tolerances for W and Z. If one is found, set the active_node to that point. The points coincide
     * if the difference between the W and the X positions, as well as the difference between the Z
     * and the Y positions are both less than the tolerances for W and Z respectively.
     * <p/>
     * The active node is used to highlight the correct point on the screen.
     */
    public void findActiveLineNode(int mousePositionX, int mousePositionY) {
        // If no active line has been set, we go no further
        if (activeLine == null) return;

        // Get the tolerances that apply to the X and Y directions
        double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(this.pixelTolerance);

        // How close is the mouse to a node point?
        WZVertex eachWZ;
        double deltaW, deltaZ;
        // Transform the click position into WZ coordinates using the current scaling factors
        Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(mousePositionX, mousePositionY, sectionWindow.getScaling(), sectionWindow.getScope());

        // Counter for the index of the node
        int i = 0;

        for (Iterator iterator = getActiveLine().getVertices().iterator(); iterator.hasNext(); i++) {
            eachWZ = (WZVertex) iterator.next();

            // Test to see if the drag-point is within tolerance distances for the W and the Z
            // Calculate the distance between this junction and the mouse click
            deltaW = Math.abs(eachWZ.getW() - wzPos.getX());
            deltaZ = Math.abs(eachWZ.getZ() - wzPos.getY());

            // The tolerances are in W and Z units, derived from pixelTolerance by the current
            // scaling. Both differences must be strictly below them, and the first vertex in list
            // order that passes is taken.
            if (deltaW < wzTolerance[0] && deltaZ < wzTolerance[1]) {

                // Remember the node under the mouse
                this.activeNode = eachWZ;
                return;
            }
        }
        // No vertex matched, so any node kept from an earlier call is cleared.
        this.activeNode = null;
    }

    /**
     * Moves the active node to the mouse position, smoothing neighbouring
     * nodes and checking for snaps and joins. Control-dragging skips snapping
     * and can break the top node of a fault stick away from its mapped fault.
     *
     * @param e the mouse event
     * @return - true if the node snapped or joined so that the line is
     * deactivated, and the caller is to handle that.
     */
    public boolean moveActiveLineNode(MouseEvent e) {
        if (activeNode == null) {
            return false;
        }
        int mousePositionX = e.getX();
        int mousePositionY = e.getY();
        // A copy of the node's position and snap object is taken before anything moves. The
        // deltas, the restores for section and cropline snaps, and the crossing-section test
        // further down all read this start-of-drag state.
        WZVertex oldVertex = new WZVertex(activeNode.getW(), activeNode.getZ());
        oldVertex.setSnapObject(activeNode.getSnappedObject());
        snappedToCropline = false;

        if (activeLine != null && activeNode != null) {
            iSLoaded = true;
            
            //check user is not trying to move a node snapped to a crossing section
            if (activeLine instanceof CorrelationLine) {
                // Holding control skips this guard, so a node snapped to a crossing section can
                // still be dragged.
                if (activeNode.isSnappedToCrossingSection() && !e.isControlDown()) {
                    CorrelationLine testLine = (CorrelationLine) activeLine;
                    CrossSectionLineAndVertex match
                            = detectCrossingSectionSnapVertex(activeNode, testLine);
                    // Without a matching vertex in the crossing section, the node is left where it
                    // is.
                    if (match == null) {
                        JOptionPane.showMessageDialog
                                (null, "Cannot find any snapped vertex in "
                                + "crossing section - can only unsnap or "
                                + "delete this node.", "Cannot move node",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            
            // On a segment, a node held at the section extent cannot be dragged.
            if(cs.isSegment() && activeNode.isSnappedToSectionExtent()){
            	return false;
            } else if ((activeNode.isSnappedToCorrelationLine() 
                            && ((CorrelationLineSnapObject) activeNode
                                .getSnappedObject()).isSnappedToCropline()) 
                            || (activeNode.isSnappedToFault() &&
                               ((activeNode.getSnappedObject() 
                                    instanceof CorrelationLineSnapObject 
                                    && ((CorrelationLineSnapObject) activeNode
                                        .getSnappedObject()).isSnappedToCropline())    
                                || (activeNode.getSnappedObject() 
                                        instanceof FaultSnapObject 
                                        && ((FaultSnapObject) activeNode
                                            .getSnappedObject()).isSnappedToCropline())))) {
                // A node on a cropline is not moved. The method ends with false.
                snappedToCropline = true;
            } else {
                // Cleared on every drag, so only a line found during this call leads to
                // createSnapObject below.
                intersectingLine = null;

                // Snapped profile nodes, and any snapped node of a profile line, stay fixed.
                if (activeNode.isSnapped()
                        && (activeNode.getSnappedObjectName().equals("Profile_snap")
                        || activeLine instanceof ProfileLine)) {
                    return false;
                }
                Point2D.Double newWZPos
                        = PanelCoordinateTranslation.translatePanelXYToWZ(
                                mousePositionX,
                                mousePositionY,
                                sectionWindow.getScaling(),
                                sectionWindow.getScope());

                setMeaningfulEdit(true);

                ObjectModifier.firstLineMod(getActiveLine(), cs);
                SessionWorkspace.refreshTreePane();

                // Control-dragging the top vertex of a stick snapped to a mapped fault moves it
                // freely and detaches the stick from its fault. Smoothing and snap checks are
                // skipped.
                if (activeLine instanceof FaultStick) {
                    FaultStick fs = (FaultStick) activeLine;
                    if (fs.isSnappedToMappedFault()
                            && activeNode == fs.getTopVertex()) {
                        if (e.isControlDown()) {
                            activeNode.setW(newWZPos.getX());
                            activeNode.setZ(newWZPos.getY());
                            MappedFault parent = fs.getParentFault();
                            fs.setSnappedToMappedFault(false);
                            SessionWorkspace.dissociateFaultStick(fs, parent);
                            return false;
                        }
                    }
                }

                // The deltas are measured from the start-of-drag position. For example, an old W
                // of 100 and a mouse W of 112 give a deltaW of 12.
                double deltaW = newWZPos.getX() - oldVertex.getW();
                double deltaZ = newWZPos.getY() - oldVertex.getZ();

                // The top vertex of a stick snapped to its mapped fault only moves in Z. deltaW
                // stays the full value, so smoothing below still shifts neighbouring W values.
                boolean adjustW = true;

                if (activeLine instanceof FaultStick) {
                    if (((FaultStick) activeLine).isSnappedToMappedFault()
                            && activeNode == ((FaultStick) activeLine).getTopVertex()) {
                        adjustW = false;
                    }
                }

                if (adjustW) {
                    activeNode.setW(oldVertex.getW() + deltaW);
                }

                activeNode.setZ(oldVertex.getZ() + deltaZ);

                int vi = getActiveLine().indexOfVertex(activeNode);

                int influence = SessionWorkspace.getSmoothingInfluence();

                boolean doSmoothing
                        = SessionWorkspace.isLineSmoothingOn();

                // Each neighbour moves by a shrinking share of the drag. The first neighbour moves
                // by influence times the increment, which equals the full delta. With influence 4
                // and deltaZ 8, the increment is 2, so neighbours move 8, 6, 4 and 2, and at most
                // 4 are touched on each side.
                if (doSmoothing && influence > 0) {
                    double wIncrement = deltaW / influence;
                    double zIncrement = deltaZ / influence;

                    if (!getActiveLine().isFirstNode(activeNode)) {

                        int influenceCountdown = influence;
                        int affectedNodeCount = 0;

                        for (int i = vi - 1; i >= 0; i--) {
                            double influenceOffset = influenceCountdown;
                            influenceCountdown--;
                            affectedNodeCount++;
                            WZVertex vrtx = getActiveLine().getVertices().get(i);
                            // The walk stops at the line's first node or at any snapped vertex, so
                            // neither is ever moved by smoothing.
                            if (getActiveLine().isFirstNode(vrtx) || vrtx.isSnapped()) {
                                break;
                            }
                            vrtx.setW(vrtx.getW() + (influenceOffset * wIncrement));
                            vrtx.setZ(vrtx.getZ() + (influenceOffset * zIncrement));
                            // Smoothed neighbours pushed past an end of the section are pulled 1
                            // unit inside it, not onto the extent, so they do not land on the
                            // section edge.
                            if (vrtx.getW() < 0.0) {
                                vrtx.setW(1.0d);
                            } else if (vrtx.getW() > cs.getLength()) {
                                vrtx.setW(cs.getLength() - 1.0D);
                            }
                            if (affectedNodeCount >= influence) {
                                break;
                            }
                        }
                    }

                    if (!getActiveLine().isLastNode(activeNode)) {
                        int influenceCountdown = influence;
                        int affectedNodeCount = 0;

                        for (int i = (vi + 1);
                                i < getActiveLine().getVertices().size();
                                i++) {

                            double influenceOffset = influenceCountdown;
                            influenceCountdown--;
                            affectedNodeCount++;
                            WZVertex vrtx = getActiveLine().getVertices().get(i);
                            // Mirrors the backward walk: the last node and snapped vertices stop
                            // the forward walk unmoved.
                            if (getActiveLine().isLastNode(vrtx) || vrtx.isSnapped()) {
                                break;
                            }
                            vrtx.setW(vrtx.getW() + (influenceOffset * wIncrement));
                            vrtx.setZ(vrtx.getZ() + (influenceOffset * zIncrement));
                            if (vrtx.getW() < 0.0) {
                                vrtx.setW(1.0d);
                            } else if (vrtx.getW() > cs.getLength()) {
                                vrtx.setW(cs.getLength() - 1.0D);
                            }
                            if (affectedNodeCount >= influence) {
                                break;
                            }
                        }
                    }
                }

                // A node that has left the section extent, now strictly inside the section, loses
                // its extent snap.
                if (activeNode.isSnappedToSectionExtent()
                        && activeNode.getW() > 0.0d
                        && activeNode.getW() < cs.getLength()) {

                    unsnapLineNode();
                }

                // Profile nodes are clamped onto the section, not inset, and get no snap or join
                // checks.
                if (activeLine instanceof ProfileLine) {
                    if (activeNode.getW() < 0.0d) {
                        activeNode.setW(0.0d);
                    } else if (activeNode.getW() > cs.getLength()) {
                        activeNode.setW(cs.getLength());
                    }
                    return false;
                }

                /**
                 * A node snapped to a section keeps its W position; a node
                 * snapped to an outcrop cropline stays where it was.
                 */
                if (activeNode.isSnapped()
                        && activeNode.getSnappedObject() instanceof SectionSnapObject) {
                    // A section snap keeps the node's old W, so only Z follows the mouse. An
                    // outcrop cropline snap restores both W and Z.
                    activeNode.setW(oldVertex.getW());
                } else if (activeNode.isSnapped()
                        && activeNode.getSnappedObject() instanceof OutcropSnapObject) {
                    if (((OutcropSnapObject) activeNode.getSnappedObject()).isSnappedToCropline()) {
                        activeNode.setW(oldVertex.getW());
                        activeNode.setZ(oldVertex.getZ());
                    }
                }

                // Crossing lines are only recomputed for end nodes, using the start-of-drag
                // position.
                if (getActiveLine().isLastNode(activeNode)
                        || getActiveLine().isFirstNode(activeNode)) {
                    crossingLines = crossesOtherLine(oldVertex);
                }

                boolean nodeSnapped = false;
                boolean boreholeSnapped = false;
                boolean mappedFaultSnapped = false;
                Point2D.Double snappedWZPos = null;

                // Snap checks run only for an unsnapped node without control held. They run in
                // order: borehole, mapped fault, related join on another section, snap to other
                // lines, then joins. The first one that succeeds ends the chain.
                if (!activeNode.isSnapped() && !e.isControlDown()) {
                    selfSnapped = false;

                    boreholeSnapped = checkForBoreholeSnap();

                    /**
                     * Check for snaps. If snapped, then variable snappedWZPos
                     * is set to the snap position.
                     */
                    if (!boreholeSnapped) {
                        mappedFaultSnapped = checkForMappedFaultSnaps();

                        /**
                         * If not snapped and if last or first node, attempt to
                         * re-draw to mesh with related lines on other sections.
                         */
                        if (!mappedFaultSnapped) {
                            if (getActiveLine().isLastNode(activeNode)
                                    || getActiveLine().isFirstNode(activeNode)) {
                                double wPos = wPosForRelatedJoin();
                                // Double.MAX_VALUE means no related line end was found.
                                if (wPos < Double.MAX_VALUE) {
                                    activeNode.setW(wPos);
                                    VertexSnapper.markAsSubdivision(activeNode);
                                    deactivateLine(false);
                                    return true;
                                }
                            }

                            if (!(activeLine instanceof ShapeLine)) {
                                snappedWZPos = checkForSnap();
                            }

                            // selfSnapped was cleared when these checks began, so true here means
                            // one of the checks above set it.
                            if (selfSnapped) {
                                return false;
                            }

                            if (snappedWZPos != null) {
                                activeNode.setW(snappedWZPos.x);
                                // A snapped Z of 99999 or more is not applied, so only W takes the
                                // snap position.
                                if (snappedWZPos.y < 99999) {
                                    activeNode.setZ(snappedWZPos.y);
                                }

                                nodeSnapped = true;

                            } else {
                                // Result 1 means the lines were merged and 2 means the ends were
                                // snapped. Both deactivate the line inside checkForJoins, but only
                                // 2 is reported to the caller as true.
                                int joinedLines = checkForJoins(true);
                                if (joinedLines == 1) {
                                    return false;
                                }
                                if (joinedLines == 2) {
                                    return true;
                                }
                            }
                        }
                    }
                }

                if (intersectingLine != null) {
                    createSnapObject();
                }

                // Borehole and mapped-fault snaps are excluded here.
                if (activeNode != null && activeNode.isSnapped() && !boreholeSnapped && !mappedFaultSnapped) {
                    handleOtherSnapNode(oldVertex, snappedWZPos);
                }

                /**
                 * Check against intersecting cross sections, and snap the
                 * intersecting vertex to the cross section if necessary.
                 */
                if (!oldVertex.isSnappedToCrossingSection() && !e.isControlDown()) {
                    IntersectingSection amendedIS = snapToIntersectingCrossSection(oldVertex);
                    if (amendedIS != null) {
                        SessionWorkspace.synchronizeIntersectionSection(amendedIS.getCrossSection());
                        ObjectModifier.firstGeogicalObjectMod(amendedIS.getCrossSection());
                        SessionWorkspace.refreshTreePane();

                        return true; /*signals deactivate line*/
                    }
                }

                // ShapeLines may extend past the section. Any other node pushed beyond either end
                // is clamped to it, snapped to the extent, and the line is deactivated.
                if (activeNode != null && !(activeLine instanceof ShapeLine)) {
                    if (activeNode.getW() < 0.0d) {
                        activeNode.setW(0.0d);
                        activeNode.setSnapObject(new SectionExtentSnapObject());
                        return true; /*signals deactivate line*/

                    } else if (activeNode.getW() > cs.getLength()) {
                        activeNode.setW(cs.getLength());
                        activeNode.setSnapObject(new SectionExtentSnapObject());
                        return true; /*signals deactivate line*/
                    }
                }
                // True only when checkForSnap supplied a position.
                return nodeSnapped;
            }
        }
        return false;
    }

    /**
     * Each consecutive vertex pair of every stick is one segment. A stick with fewer than two
     * vertices adds none, and a missing stick list counts as no crossing.
     */
    private boolean segmentCrossesFaultStick(Line2D.Double line) {

        /**
         * return true if the line passed as a parameter crosses any segment
         * of a fault stick in the section.
         */
        if (cs.getFaultStickLines() != null) {
            for (FaultStick fs : cs.getFaultStickLines()) {
                for (int i = 1; i < fs.getVertices().size(); i++) {
                    WZVertex wzF1 = fs.getVertices().get(i - 1);
                    WZVertex wzF2 = fs.getVertices().get(i);

                    Line2D.Double fline = new Line2D.Double(
                            new Point2D.Double(wzF1.getW(),
                                    wzF1.getZ()),
                            new Point2D.Double(wzF2.getW(),
                                    wzF2.getZ())
                    );

                    if (line.intersectsLine(fline)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Check if the active end node has joined to another correlation line. If
     * the rock codes match the other line is merged into this one; otherwise
     * the two end nodes are snapped together.
     *
     * @return 1 if the lines were merged, 2 if the nodes were snapped
     * together, otherwise 0.
     */
    private int checkForJoins(boolean checkAll) {

        /**
         * Only end nodes can join.
         */
        if (!getActiveLine().isFirstNode(activeNode)
                && !getActiveLine().isLastNode(activeNode)) {
            return 0;
        }

        Line2D.Double l1 = null;
        WZVertex lineEndVertex = null;

        if (getActiveLine().isFirstNode(activeNode)) {
            lineEndVertex = getActiveLine().getVertices().get(0);
        } else if (getActiveLine().isLastNode(activeNode)) {
            int endPos = getActiveLine().getVertices().size() - 1;
            lineEndVertex = getActiveLine().getVertices().get(endPos);
        }
        l1 = new Line2D.Double(new Point2D.Double(getActiveLine().getAdjacentNode(activeNode).getW(),
                        getActiveLine().getAdjacentNode(activeNode).getZ()),
                        new Point2D.Double(lineEndVertex.getW(), lineEndVertex.getZ()));

        if (segmentCrossesFaultStick(l1)) {
            System.out.println("Active segment crosses a fault, so don't even think about joining to something else");
            return 0;
        }

        if (cs.getCorrelationLines() != null
                && getActiveLine() instanceof CorrelationLine) {

            CorrelationLine cl = (CorrelationLine) getActiveLine();

            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                boolean codesMatch = eachCorr.getRockCode().equalsIgnoreCase(
                        cl.getRockCode());

                //can join to another but codes don't match, to snap instead
                if (eachCorr.hashCode() != getActiveLine().hashCode()
                        && (checkAll || codesMatch)) {
                    // Decides whether merged vertices are appended or inserted at the front.
                    boolean activeNodeIsLastNode = true;

                    if (cl.isLastNode(getActiveNode())) {
                        activeNodeIsLastNode = true;
                    } else {
                        activeNodeIsLastNode = false;
                    }
                    WZVertex v1 = eachCorr.getFirstVertex();

                    // The pixel tolerance is converted to separate W and Z tolerances. Both
                    // differences must be strictly below them.
                    double[] wzTolerance
                            = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance);
                    if (v1 != null) {
                        double deltaW_1 = Math.abs(v1.getW() - getActiveNode().getW());
                        double deltaZ_1 = Math.abs(v1.getZ() - getActiveNode().getZ());

                        if (deltaW_1 < wzTolerance[0] && deltaZ_1 < wzTolerance[1]) {
                            System.out.println("Join to first node of other line");
                             Line2D.Double joinGap
                                    = new Line2D.Double(
                                            new Point2D.Double(v1.getW(),
                                                    v1.getZ()),
                                            new Point2D.Double(getActiveNode().getW(),
                                                    getActiveNode().getZ()));

                            // If the join gap crosses a fault, the last-vertex check of the same
                            // line is still tried.
                            if (!segmentCrossesFaultStick(joinGap)) {
                                if (codesMatch) {
                                    //add the vertices of the other line onto this and then delete other line
                                    for (int i = 1; i < eachCorr.getVertices().size(); i++) {
                                        if (activeNodeIsLastNode) {
                                            cl.addVertex(eachCorr.getVertices().get(i));
                                        } else {
                                            cl.addVertex(eachCorr.getVertices().get(i), 0);
                                        }
                                    }
                                    cs.removeCorrelationLine(eachCorr, false);
                                    sectionWindow.updateVisibilityWithDeletedLines(cl.getRockCode());
                                    deactivateLine(false);
                                    sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                    return 1;

                                } else {
                                    // Here a snapped target is refused before the active node is
                                    // moved, so the node stays where the drag put it.
                                    if (v1.isSnapped()) {
                                        System.out.println("cannot join to this line - already snapped to another");
                                        return 0;
                                    }
                                    getActiveNode().setW(v1.getW());
                                    getActiveNode().setZ(v1.getZ());
                                    VertexSnapper.joinToCorrelationLine(getActiveNode(), eachCorr.getRockCode());
                                    VertexSnapper.joinToCorrelationLine(v1, cl.getRockCode());
                                    ObjectModifier.firstLineMod(eachCorr, cs);
                                    deactivateLine(false);
                                    sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                    return 2;
                                }
                            }
                        }
                    }
                    WZVertex v2 = eachCorr.getLastVertex();
                    if (v2 != null) {
                        double deltaW_2 = Math.abs(v2.getW() - getActiveNode().getW());
                        double deltaZ_2 = Math.abs(v2.getZ() - getActiveNode().getZ());

                        if (deltaW_2 < wzTolerance[0] && deltaZ_2 < wzTolerance[1]) {
                            System.out.println("Join to last node of other line");
                            Line2D.Double joinGap
                                = new Line2D.Double(
                                    new Point2D.Double(v2.getW(),
                                        v2.getZ()),
                                    new Point2D.Double(getActiveNode().getW(),
                                            getActiveNode().getZ()));

                            // Here a fault in the gap moves on to the next correlation line.
                            if (segmentCrossesFaultStick(joinGap)) continue;
                            if (codesMatch) {
                                //  add the vertices of the other line onto this and then delete other line

                                for (int i = eachCorr.getVertices().size() - 2; i > -1; i--) {
                                    if (activeNodeIsLastNode) {
                                        cl.addVertex(eachCorr.getVertices().get(i));
                                    } else {
                                        cl.addVertex(eachCorr.getVertices().get(i), 0);
                                    }
                                }
                                cs.removeCorrelationLine(eachCorr, false);
                                sectionWindow.updateVisibilityWithDeletedLines(cl.getRockCode());
                                deactivateLine(false);
                                sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                return 1;

                            } else {
                                System.out.println("Codes don't match, so I won't join, I'll just snap");
                                getActiveNode().setW(v2.getW());
                                getActiveNode().setZ(v2.getZ());
                                // Unlike the first-vertex case, the active node has already been
                                // moved onto v2 before this refusal, so it keeps that position.
                                if (v2.isSnapped()) {
                                    System.out.println("cannot join to this line - already snapped to another");
                                    return 0;
                                }
                                VertexSnapper.joinToCorrelationLine(getActiveNode(),
                                        eachCorr.getRockCode());
                                VertexSnapper.joinToCorrelationLine(v2,
                                        cl.getRockCode());
                                ObjectModifier.firstLineMod(eachCorr, cs);
                                deactivateLine(false);
                                sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                return 2;
                            }
                        }
                    }
                }
            }
            return 0;

        } else if (getActiveLine() instanceof ShapeLine && (activeLine.isFirstNode(activeNode)
                || activeLine.isLastNode(activeNode))) {
            boolean snapped = checkForSelfSnap(activeLine);
            if (snapped && getActiveLine() != null) {
                convertShapeLineToPolygon(getActiveLine());
            }
            return 0;
        }
        return 0;
    }

    private void convertShapeLineToPolygon(LineInSection line) {
        // The first vertex is appended again, so the line ends where it starts.
        line.addVertex(line.getFirstVertex());
    }

    /**
     * Marks the active node as snapped to the intersecting line, choosing the
     * kind of snap from the type of that line and of the active line.
     */
    private void createSnapObject() {

        // The arrow snaps are tested before the plain correlation and outcrop snaps that would
        // otherwise catch the same lines. A fault stick meeting a fault stick gets a
        // fault-to-fault snap.
        if (intersectingLine instanceof CorrelationLine && isSubCropArrowSnap) {
            VertexSnapper.snapToSubCropArrow(activeNode,
                    ((CorrelationLine) intersectingLine).getRockCode());
        } else if (intersectingLine instanceof ProfileLine && isOutCropArrowSnap) {
            VertexSnapper.snapToOutCropArrow(activeNode);
        } else if (intersectingLine instanceof CorrelationLine) {
            VertexSnapper.snapToCorrelationLine(activeNode,
                    ((CorrelationLine) intersectingLine).getRockCode());
        } else if (intersectingLine instanceof FaultStick
                && !(activeLine instanceof FaultStick)) {
            if (isFaultCropArrowSnap) {
                VertexSnapper.snapToFaultCrop(activeNode);
            } else {
                VertexSnapper.snapToFault(activeNode);
            }
        } else if (intersectingLine instanceof ProfileLine) {
            VertexSnapper.snapToOutcrop(activeNode);
        } else if (intersectingLine instanceof FaultStick) {
            VertexSnapper.snapFaultToFault(activeNode);
        }
    }

    private void handleOtherSnapNode(WZVertex oldVertex, Point2D.Double snappedWZPos) {
        // The rock code is taken from the line being dragged before the active line is switched to
        // the intersecting line. After the switch, getActiveLine() returns the other line, so
        // reading it later would give the wrong code.
        String otherLineRockCode = null;
        // && binds tighter than ||, so this reads (activeNode non-null and snapped) or an
        // intersecting line exists.
        if (activeNode != null && activeNode.isSnapped() || intersectingLine != null) {
            if (getActiveLine() instanceof CorrelationLine) {
                otherLineRockCode = ((CorrelationLine) getActiveLine()).getRockCode();
            } else if (getActiveLine() instanceof FaultStick) {
                otherLineRockCode = "Fault_snap";
            } else if (getActiveLine() instanceof ProfileLine) {
                otherLineRockCode = "Profile_snap";
            }
            if (intersectingLine != null) {
                setActiveLine(intersectingLine);
                if (snappedWZPos != null) {
                    // then we dragged vertex on top of another line
                    insertSnapLineNode(activeNode, otherLineRockCode);
                }
            } else { //no intersectingLine just move existing snap nodes
                // Controls fall-through: the correlation search runs only if no fault vertex
                // moved, and the profile search only if neither matched.
                boolean snapNodeFound = false;
                if (activeNode.isSubdivisionMarker()) {
                    List<CrossSectionLineAndVertex> matchingMarkerVertices =
                            detectMatchingSubdivisionMarkers(oldVertex, (CorrelationLine) getActiveLine());
                    for (CrossSectionLineAndVertex match : matchingMarkerVertices) {
                        WZVertex matchVertex = match.getVertex();
                        // Only subdivision markers shift by the same Z delta, which keeps their
                        // offset. Other matches only take the new W. Example: old Z 100, new Z 95
                        // gives a delta of -5, so a marker at 120 moves to 115.
                        double deltaZ = activeNode.getZ() - oldVertex.getZ();
                        matchVertex.setW(activeNode.getW());
                        if (matchVertex.isSubdivisionMarker()) {
                            matchVertex.setZ(matchVertex.getZ() + deltaZ);
                        }
                        matchVertex.isJoinedToCorrelationLine();
                        ObjectModifier.firstLineMod(match.getLine(), cs);
                    }
                    // Returning here skips the fault, correlation and profile searches below.
                    return; //dont do other tests!
                } else if (activeNode.isSnappedToCrossingSection()) {
                    if (getActiveLine() instanceof CorrelationLine) {
                        CrossSectionLineAndVertex match =
                                detectCrossingSectionSnapVertex(oldVertex, (CorrelationLine) getActiveLine());
                        if (match != null) {
                            match.getVertex().setZ(activeNode.getZ());
                            ObjectModifier.firstLineMod(match.getLine(), match.getCrossSection());
                            return;
                        }
                    }
                }
                // snap object types 3 and 10 are the fault snaps
                if ((activeNode.getSnappedObject().getType() == SnapObject.FAULT
                        || activeNode.getSnappedObject().getType() == SnapObject.FAULT_FAULT)
                        && cs.getFaultStickLines() != null) {
                    for (FaultStick eachTrace : cs.getFaultStickLines()) {
                        if ("Fault_snap".equalsIgnoreCase(activeNode.getSnappedObjectName())
                                || "FaultFault_snap".equals(activeNode.getSnappedObjectName())) {
                            for (WZVertex eachVertex : eachTrace.getVertices()) {
                                // Exact double equality on W and Z, so only a vertex sitting at
                                // precisely the old position is treated as the snap partner.
                                if (eachVertex.isSnapped() && eachVertex.getW() == oldVertex.getW()
                                        && eachVertex.getZ() == oldVertex.getZ()) {
                                    eachVertex.setW(activeNode.getW());
                                    eachVertex.setZ(activeNode.getZ());
                                    ObjectModifier.firstLineMod(eachTrace, cs);
                                    SessionWorkspace.refreshTreePane();
                                    snapNodeFound = true;
                                    // This break only leaves the vertex loop. Every fault stick is
                                    // still searched, and each can move at most one vertex.
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!snapNodeFound) {
                    if (cs.hasCorrelationLines()) {
                        for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                            // A correlation line is matched case-insensitively by its rock code
                            // against the snapped object name.
                            if (eachCorr.getRockCode().equalsIgnoreCase(activeNode.getSnappedObjectName())) {
                                for (WZVertex eachVertex : eachCorr.getVertices()) {
                                    if (eachVertex.isSnapped() && eachVertex.getW() == oldVertex.getW()
                                            && eachVertex.getZ() == oldVertex.getZ()) {
                                        eachVertex.setW(activeNode.getW());
                                        eachVertex.setZ(activeNode.getZ());

                                        if (oldVertex.isJoinedToCorrelationLine()) {
                                            List<CrossSectionLineAndVertex> matchingMarkerVertices =
                                                    detectMatchingSubdivisionMarkers(oldVertex,
                                                            (CorrelationLine) getActiveLine());
                                            for (CrossSectionLineAndVertex match : matchingMarkerVertices) {
                                                WZVertex matchVertex = match.getVertex();
                                                double deltaZ = activeNode.getZ() - oldVertex.getZ();
                                                matchVertex.setW(activeNode.getW());
                                                if (matchVertex.isSubdivisionMarker()) {
                                                    matchVertex.setZ(matchVertex.getZ() + deltaZ);
                                                }
                                                matchVertex.isJoinedToCorrelationLine();
                                                ObjectModifier.firstLineMod(match.getLine(), cs);
                                            }
                                            return; //dont do other tests
                                        } else {
                                            ObjectModifier.firstLineMod(eachCorr, cs);
                                            SessionWorkspace.refreshTreePane();
                                            snapNodeFound = true;
                                        }
                                        // This leaves only this line's vertex loop. Later
                                        // correlation lines with the same rock code are still
                                        // searched.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!snapNodeFound) {
                    if ("Profile_snap".equals(activeNode.getSnappedObjectName())) {
                        for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                            for (WZVertex eachVertex : pLine.getVertices()) {
                                // Profile partners match on W alone, because their Z is recomputed
                                // below rather than copied.
                                if (eachVertex.isSnapped() && eachVertex.getW() == oldVertex.getW()) {
                                    eachVertex.setW(activeNode.getW());
                                    ObjectModifier.firstLineMod(pLine, cs);
                                    // update the z value at the point if the model cap gives one
                                    SessionWorkspace.refreshTreePane();
                                    PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(eachVertex.getW(),
                                            getMMapLineCoordinates());
                                    Double newPointX = pt.getX();
                                    Double newPointY = pt.getY();
                                    Point2D.Double newPointXY = new Point2D.Double(newPointX, newPointY);

                                    // Without a model cap, the profile vertex takes the dragged
                                    // node's Z. With one, both vertices take the cap elevation at
                                    // the mapped XY.
                                    Double newZ = activeNode.getZ();
                                    if (SessionWorkspace.getModelCap() != null) {
                                        newZ = SessionWorkspace.getModelCap().getElevationAt(newPointXY);
                                    }
                                    // Elevations at or above 99999.0 are ignored, leaving both Z
                                    // values unchanged.
                                    if (newZ < 99999.0) {
                                        eachVertex.setZ(newZ);
                                        activeNode.setZ(newZ);
                                    }
                                    // At most one vertex per profile line is moved.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void deleteLineNode(int mousePositionX, int mousePositionY) {
        // A snapped vertex is unsnapped before it is removed from the line.
        if (activeNode.isSnapped()) {
            unsnapLineNode();
        }
        activeLine.removeVertex(activeNode);
        // A line reduced to a single vertex is removed entirely.
        if (activeLine.getNumVertices() == 1) {
            deleteLine();
        }
        sectionWindow.getGraphicsPanel().stackUndoable("Delete Vertex");
    }

    public void insertLineNode(int mousePositionX, int mousePositionY) {
        WZVertex newVertex = null;
        Point2D.Double wzPos = new Point2D.Double();
        // translate panel xy position to window w,z position
        wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(mousePositionX, mousePositionY,
                sectionWindow.getScaling(), sectionWindow.getScope());
        // find closest segment and place new vertex
        int i = 0;
        WZVertex previousWZ = null;
        for (WZVertex eachWZ : getActiveLine().getVertices()) {
            Point2D.Double prevP1 = null;
            Point2D.Double currP1 = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(),
                    sectionWindow.getScope());
            if (previousWZ != null) {
                prevP1 = PanelCoordinateTranslation.translatePanelWZToXY(previousWZ, sectionWindow.getScaling(),
                        sectionWindow.getScope());
            }
            // just compare xs of the segment ends
            if (previousWZ != null && ((prevP1.x == closestLineSegmentToMouseClick.x1 && currP1.x == closestLineSegmentToMouseClick.x2)
                    || (prevP1.x == closestLineSegmentToMouseClick.x2 && currP1.x == closestLineSegmentToMouseClick.x1))) {
                newVertex = new WZVertex(wzPos.x, wzPos.y);
                // inherit same numeric category from WZVertex before
                newVertex.setNumericCategory(previousWZ.getNumericCategory());
                // Inserting at index i puts the vertex before the current one. Example: for A,B,C
                // with segment B–C matched at i = 2, the list becomes A,B,N,C.
                getActiveLine().addVertex(newVertex, i);
                sectionWindow.getGraphicsPanel().stackUndoable("Add Vertex");
                // If no segment matches, nothing is added and no undo entry is stacked.
                break;
            }
            previousWZ = eachWZ;
            i++;
        }
    }

    public void insertSnapLineNode(WZVertex newVertex, String snapToRockCode) {
        WZVertex snapVertex = new WZVertex(newVertex.getW(), newVertex.getZ());
        // Profile lines snap to a fault with snapToFault. All other lines use snapFaultToFault.
        if (snapToRockCode.equals("Fault_snap")) {
            if (getActiveLine() instanceof ProfileLine) {
                VertexSnapper.snapToFault(snapVertex);
            } else {
                VertexSnapper.snapFaultToFault(snapVertex);
            }
        } else {
            if (isSubCropArrowSnap || isFaultCropArrowSnap) {
                VertexSnapper.snapToSubCropArrow(snapVertex, snapToRockCode);
            } else {
                VertexSnapper.snapToCorrelationLine(snapVertex, snapToRockCode);
            }
        }
        if (getActiveLine() instanceof ProfileLine) {
            if (!SessionWorkspace.isAllProfileFrozen() && !sectionWindow.isProfileFrozen()) {
                if (SessionWorkspace.getModelCap() != null) {
                    // The flag is set before the dialog, so the question is asked at most once per
                    // session whatever the answer.
                    if (SessionWorkspace.isFirstProfileSnap()) {
                        SessionWorkspace.setFirstProfileSnapDone();
                        int answer = JOptionPane.showConfirmDialog(
                                sectionWindow,
                                "This is the first time you have snapped to the profile in this session."
                                        + "\nBy default, "
                                        + SessionWorkspace.getApplicationName()
                                        + " will dynamically query a new elevation value for\n"
                                        + "the snap position each time you do this.\n\n"
                                        + "Would you like "
                                        + SessionWorkspace.getApplicationName()
                                        + " to continue in this mode?\n\n"
                                        + "   - Click 'YES' to allow "
                                        + SessionWorkspace.getApplicationName()
                                        + " to perform dynamic elevation queries\n"
                                        + "   - Click 'NO' to freeze all profiles, when snapping, for the entire session\n",
                                "Profile Snapping Mode", JOptionPane.YES_NO_OPTION);
                        // Any reply other than YES, including closing the dialog, freezes all
                        // profiles for the session.
                        if (answer != JOptionPane.YES_OPTION) {
                            SessionWorkspace.setAllProfileFrozen(true);
                        }
                    }
                    // Re-checked because the dialog above may just have frozen all profiles.
                    if (!SessionWorkspace.isAllProfileFrozen()) {
                        PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(newVertex.getW(),
                                getMMapLineCoordinates());
                        Double newPointX = pt.getX();
                        Double newPointY = pt.getY();
                        Point2D.Double newPointXY = new Point2D.Double(newPointX, newPointY);

                        Double newZ = SessionWorkspace.getModelCap().getElevationAt(newPointXY);
                        // As in handleOtherSnapNode, values at or above 99999.0 are ignored.
                        // Otherwise both the new snap vertex and the active node take the queried
                        // Z.
                        if (newZ < 99999.0) {
                            snapVertex.setZ(newZ);
                            activeNode.setZ(newZ);
                        }
                    }
                }
            }
        }
        // inherit same numeric category as existing vertex
        // note: must -1 here, because already beyond insertion point in vertex list
        snapVertex.setNumericCategory(
                getActiveLine().getVertices().get(intersectingNodeIndex - 1).getNumericCategory());
        // check if there is an equivalent vertex already here
        WZVertex existingVertex = vertexExists(snapVertex);
        // NB: arrow vertices should be identical
        if (existingVertex != null) {
            // A vertex already at exactly this W and Z is re-snapped instead of inserting a
            // duplicate.
            if (isSubCropArrowSnap || isFaultCropArrowSnap) {
                VertexSnapper.snapToSubCropArrow(existingVertex, snapToRockCode);
            } else {
                VertexSnapper.snapToCorrelationLine(existingVertex, snapToRockCode);
            }
        } else {
            // Inserting at intersectingNodeIndex places the vertex before the segment's end
            // vertex.
            getActiveLine().addVertex(snapVertex, intersectingNodeIndex);
        }
        deactivateLine(false);
    }

    /**
     * Returns the first vertex with exactly equal W and Z, or null.
     */
    private WZVertex vertexExists(WZVertex testVertex) {
        for (WZVertex eachWV : getActiveLine().getVertices()) {
            if (eachWV.getW() == testVertex.getW() && eachWV.getZ() == testVertex.getZ()) {
                return eachWV; // found it
            }
        }
        return null; // nope
    }

    public void appendNodeToActiveLine(Point2D.Double wzPos) {
        WZVertex newVertex = new WZVertex(wzPos.x, wzPos.y);
        // Shape lines keep the raw position and get no numeric category. Other lines are clamped
        // to the section extent.
        if (!(activeLine instanceof ShapeLine)) {
            //Check that x-coord is not greater/less than extent of section
            if (newVertex.getW() < 0.0) {
                newVertex.setW(0.0);
                newVertex.setSnapObject(new SectionExtentSnapObject());
            } else if (newVertex.getW() > sectionWindow.getScope().getMMax()) {
                newVertex.setW(sectionWindow.getScope().getMMax());
                newVertex.setSnapObject(new SectionExtentSnapObject());
            }
            // new line style based on the current workspace line style
            newVertex.setNumericCategory(SessionWorkspace.getLineStyle());
        }
        // add the vertex
        getActiveLine().addVertex(newVertex);
    }

    //
    // add a new line to the section
    //
    public void addLine(int mousePositionX, int mousePositionY) {
        addLine(mousePositionX, mousePositionY, SessionWorkspace.getNewLineName());
    }

    public void addLine(int mousePositionX, int mousePositionY, String lineName) {
        String activeDrawingCode = lineName;
        LineInSection newLine = null;
        // A line is created only when none is active. Otherwise newLine stays null and
        // setActiveLine(null) is called below.
        if (getActiveLine() == null) {
            // The undo entry is stacked before the new line is created.
            sectionWindow.getGraphicsPanel().stackUndoable("Add new shape line");
            // The line type follows the workspace's new line name, not the lineName argument. That
            // argument only becomes the rock code or NAME attribute.
            if (SessionWorkspace.getNewLineName().equalsIgnoreCase("Fault")) {
                newLine = new FaultStick();
                cs.addFaultStick((FaultStick) newLine);
                SessionWorkspace.addToTree((FaultStick) newLine, cs);
            } else if (SessionWorkspace.getNewLineName().equalsIgnoreCase("Profile")) {
                newLine = new ProfileLine();
                // A missing profile is created on demand and marked as digitized.
                Profile p = cs.getProfile();
                if (p == null) {
                    p = new Profile();
                    p.setProfileSource("Digitized");
                    cs.setProfile(p);
                }
                p.addProfileLine((ProfileLine) newLine);
            } else if (sectionWindow.getActiveLayer() != null
                    && (sectionWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer
                    || sectionWindow.getActiveLayer().getLayer() instanceof Phase)) {
                newLine = new ShapeLine();
                ((ShapeLine) newLine).getAuxiliaryAttributes().setAuxiliaryAttribute("NAME",
                        activeDrawingCode);
                if (sectionWindow.getActiveLayer() != null) {
                    if (sectionWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer) {
                        ProfileShapeLayer psl = (ProfileShapeLayer) sectionWindow.getActiveLayer().getLayer();
                        ShapeLine sl = (ShapeLine) newLine;
                        psl.addShape(sl);
                        String drawingCode = activeDrawingCode;
                        // The placeholder name "Shape" is not stored as a GEOLOGY attribute.
                        if (drawingCode != null && !drawingCode.equalsIgnoreCase("Shape")) {
                            sl.getAuxiliaryAttributes().setAttributeValue("GEOLOGY", drawingCode);
                        }
                    } else if (sectionWindow.getActiveLayer().getLayer() instanceof uk.ac.draviren.squirrel.api.sitemodel.Phase) {
                        Phase p = (Phase) sectionWindow.getActiveLayer().getLayer();
                        cs.getCSMLayer().addShape((ShapeLine) newLine);
                    }
                }
            } else {
                newLine = new CorrelationLine();
                ((CorrelationLine) newLine).setRockCode(activeDrawingCode);
                cs.addCorrelationLine((CorrelationLine) newLine);
            }
        }
        setActiveLine(newLine);
    }

    public void deleteLine() {
        // The undo entry is stacked before removal. Other line types get no undo entry and are not
        // removed, but the line is still deactivated.
        if (getActiveLine() instanceof CorrelationLine) {
            sectionWindow.getGraphicsPanel().stackUndoable("Delete Correlation Line");
            cs.removeCorrelationLine((CorrelationLine) getActiveLine(), true);
        } else if (getActiveLine() instanceof FaultStick) {
            sectionWindow.getGraphicsPanel().stackUndoable("Delete Fault Stick");
            cs.removeFaultStick((FaultStick) getActiveLine());
        } else if (getActiveLine() instanceof ShapeLine) {
            sectionWindow.getGraphicsPanel().stackUndoable("Delete Shape Line");
            cs.removeShapeLine((ShapeLine) getActiveLine());
        }
        sectionWindow.getGraphicsPanel().refreshGraphics(true);
        deactivateLine(false);
    }

    /**
     * Check if the active end node has been dragged near another line.
     * @return Returns the snap location on an intersecting line, or <code>null</code> if the
     * active node is not an end node or the found position lies before the section start.
     */
    private Point2D.Double checkForSnap() {
        Point2D.Double snappedPos = null;
        // Only the first or last node can snap. Interior nodes return null before any snap state
        // is touched.
        if (!getActiveLine().isFirstNode(activeNode)
                && !getActiveLine().isLastNode(activeNode)) {
            // you can't snap lines to themselves!
            return null;
        }
        Line2D.Double l1 = null;
        // l1 is the end segment from the adjacent node to the dragged end node.
        l1 = new Line2D.Double(new Point2D.Double(
                getActiveLine().getAdjacentNode(activeNode).getW(),
                getActiveLine().getAdjacentNode(activeNode).getZ()),
                new Point2D.Double(activeNode.getW(), activeNode.getZ()));
        if (snappedPos == null) {
            // a fault stick is also checked against existing lines
            if (activeLine instanceof FaultStick) {
                checkIfNewFaultLineIntersectsExistingLine();
            }
            snappedPos = findLineIntersection(l1);
        }
        // A position before the section start (negative W) is rejected.
        if (snappedPos != null && snappedPos.x < 0.0) {
            return null;
        }
        // reset crop snap status for dragging behaviour
        isSubCropArrowSnap = false;
        isOutCropArrowSnap = false;
        isFaultCropArrowSnap = false;
        Point2D.Double cropArrowSnapPos = null;
        if (getActiveLine() instanceof CorrelationLine) {
            System.out.println("checking for crop snaps");
            cropArrowSnapPos = checkCropArrowSnap();
        }
        // examine each line segment of the crossing line to see if there is intersection
        Point2D.Double result = new Point2D.Double(-1.0, -1.0);
        for (int i = 1; i < intersectingLine.getVertices().size(); i++) {
            WZVertex eachWZ = intersectingLine.getVertices().get(i);
            WZVertex previousWZ = intersectingLine.getVertices().get(i - 1);
            // A segment matches only when its W rises from the previous vertex to this one.
            // Segments running the other way never match.
            if (snappedPos.x >= previousWZ.getW() && snappedPos.x <= eachWZ.getW()) {
                // if M values are between these 2 z positions then join
                Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()),
                        new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                // force the point onto this segment to get its Z position
                if (cropArrowSnapPos != null) {
                    result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, cropArrowSnapPos.x);
                } else {
                    result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, snappedPos.x);
                }
                // check Z position on ortho line
                double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance);
                double deltay = Math.abs(result.y - snappedPos.y);
                // The loop does not break, so the last qualifying segment wins. If none is within
                // tolerance, intersectingNodeIndex keeps its previous value.
                if (deltay < wzTolerance[1]) {
                    // get at position of vertex in lines
                    intersectingNodeIndex = intersectingLine.getVertices().indexOf(eachWZ);
                }
            }
        }
        // A crop arrow snap takes precedence over the plain line intersection.
        if (cropArrowSnapPos != null) {
            return cropArrowSnapPos;
        }
        return snappedPos;
    }
	
	/**
	 * checks if an active fault stick node is in proximaty to a mapped fault.
	 * @return true if mapped fault detected within the cutoff distanct, false if not.
	 */
	private boolean checkForMappedFaultSnaps(){
		//return immediately if the active line is not a fault stick line
		if(!(activeLine instanceof FaultStick))return false;

		//also return immediately if the fault stick is already snapped to a mapped fault anyway
		if(((FaultStick)activeLine).isSnappedToMappedFault())return false;
		
		System.out.println("I'm looking to snap this stick to a mapped fault, but is it already snapped to one? "+((FaultStick)activeLine).isSnappedToMappedFault());		
		
		//return immediately if it's not the first or last node in the fault stick anyway
		if(!(getActiveLine().isFirstNode(activeNode)) && !getActiveLine().isLastNode(activeNode))return false;
		else if(getActiveLine().isFirstNode(activeNode) && getActiveLine().getVertices().get(0).getZ() > 
			getActiveLine().getVertices().get(getActiveLine().getNumVertices()-1).getZ()){
			//it's the first node, the fall is consistent with the general trend of Z of the line (i.e. it's about to get extended)
			//so we carry on...
		}
		else if(getActiveLine().isLastNode(activeNode) && getActiveLine().getVertices().get(getActiveLine().getNumVertices()-1).getZ() > 
			getActiveLine().getVertices().get(0).getZ()){
			//it's the last node, and the rise is consistent with the general trend. we carry on...
		}
		else return false;
		
		
		Double wPos;
		double[] wzTolerance;		
		
		//if fault nodes list is instantiated
		if(detectedFaultPositions != null && detectedFaultPositions.size() > 0){
			//gets a list of the known mapped fault posisitons
			Iterator iterator = detectedFaultPositions.keySet().iterator();
			// HashMap iteration order is not defined, so if several mapped fault positions lie
			// within tolerance, which one is taken is arbitrary.
			while(iterator.hasNext()){
				wPos = (Double) iterator.next();	
				wzTolerance=sectionWindow.getScaling().calculateWZTolerance(pixelTolerance); 
				// Inclusive window around the active node. With node w = 120.0 and a w tolerance
				// of 0.5, positions from 119.5 to 120.5 match; the key is then used for an exact
				// lookup.
				if(wPos >= this.activeNode.getW()-wzTolerance[0] && wPos<= this.activeNode.getW()+wzTolerance[0]){
					//if the active node's w position is within tolerance of one of the mapped fault nodes
					
					//get the parent mapped fault
					MappedFault mf = this.detectedFaultPositions.get(wPos);
					FaultStick fs = (FaultStick)activeLine;
					fs.setParentFault(mf);
					mf.associateFaultStick(fs);
						
					//add the fault stick to the session tree
					SessionWorkspace.addToTree((FaultStick) activeLine, mf);
					if(((FaultStick)activeLine).getParentFault() != null){
						// A mapped fault named "NULL" is treated as unnamed. The stick's name is
						// offered to it only if the stick has a name; otherwise the stick takes
						// the fault's name.
						if(((FaultStick)activeLine).getParentFault().getName().equals("NULL") && ((FaultStick)activeLine).getGeoObjectIdentifier().getName()!= null){
							int answer = JOptionPane.showConfirmDialog(null, "Parent mapped fault has no name.  Do you want to give it the same name as this fault stick?", "Re-name Mapped Fault", JOptionPane.YES_NO_OPTION);
							if(answer==JOptionPane.YES_OPTION){
								((FaultStick)activeLine).getParentFault().setName(((FaultStick)activeLine).getGeoObjectIdentifier().getName());
								SessionWorkspace.refreshTreePane();
							}
						}else if(!((FaultStick)activeLine).getParentFault().getName().equals("NULL")){
							JOptionPane.showMessageDialog(null, "The fault stick will inherit the name of the mapped fault", "Naming Fault", JOptionPane.INFORMATION_MESSAGE);
							((FaultStick)activeLine).getGeoObjectIdentifier().setName(((FaultStick)activeLine).getParentFault().getName());
						}
					}					
					// The node is moved onto the mapped fault's w only after the association and
					// naming, then the line is released.
					this.activeNode.setW(wPos);

					deactivateLine(false);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * borehole snapping is not performed.
	 * @return always false.
	 */
	private boolean checkForBoreholeSnap(){	
		return false;
	}
	
	/**
	 * checks if there is a crop arrow with the same name as the active correlation line nearby.
	 * @return the snap position if conditions are met, null if not.
	 */
	private Point2D.Double checkCropArrowSnap(){
		
		//only the first and last node of the active line are tested
		if(this.getActiveNode() != null){			
			// Identity comparison: only the exact first or last vertex object of the active line
			// qualifies.
			if(this.getActiveNode() == this.getActiveLine().getFirstVertex() || this.getActiveNode() == this.getActiveLine().getLastVertex()){
				//pass
			}else return null;
		}else return null;

		List<String> markerValues = null;
		Point2D.Double snapPos = null;		
		
		//get the values of the marker attribute		
		if(sectionWindow.getAssocMarkerWindowProfileLayer()!=null){
		
			ProfileWindowLayer wl = sectionWindow.getAssocMarkerWindowProfileLayer();			
			String reqdAtt = wl.getAuxiliaryAttributes().getAttributeValue("MARKER_ATTRIBUTE_NAME");
			
			// "**ALL**" means every distinct value found on the section's markers for the
			// attribute, collected in first-seen order.
			if(wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES").getValue().equalsIgnoreCase("**ALL**")){
				
				markerValues = new ArrayList<String>();
				
				if(sectionWindow.getCrossSection().getMarkerCollection().hasMarkers()){
					List<CrossSectionMarker> markers = sectionWindow.getCrossSection().getMarkerCollection().getMarkersByAttributeName(reqdAtt);			
					if(markers!=null){
						for(CrossSectionMarker marker : markers){
							String newAtt = marker.getAttributeValue(reqdAtt);
							if(!markerValues.contains(newAtt)){
								markerValues.add(newAtt);
							}
						}
					}
				}
			}else{
				//get the list of applicable annotation values from the window layer
				markerValues = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES").getValuesFromStringAsList();
			}
			
			//if there is a list of marker values
			if(markerValues!= null && markerValues.size()>0){
								
				//check each of the values
				for(String eachValue : markerValues){
	
					// Requires the active line to be a CorrelationLine; the cast fails for any
					// other line type.
					if(eachValue.equalsIgnoreCase(((CorrelationLine)this.getActiveLine()).getRockCode())){
					
						String rockCode = ((CorrelationLine)this.getActiveLine()).getGeologicalAttribution().getRockCode();									

						if(eachValue.equalsIgnoreCase(rockCode)){									
								
							// Stays -1.0 when no marker carries this value. If several markers
							// match, the last one wins, and its z attribute alone sets the subcrop
							// or outcrop flag.
							double wPos = -1.0;
							//if the w pos of the marker is within tolerance
							if(cs.getMarkerCollection()!=null && cs.getMarkerCollection().hasMarkers()){
								for(CrossSectionMarker marker : cs.getMarkerCollection().getMarkersByAttributeName(reqdAtt)){
									if(marker.getAttributeValue(reqdAtt).equals(eachValue)){
										wPos = marker.getWPos();											
										String zValue = marker.getAttributeValue("z");
										// Lowercase "z" is checked first, then "Z"; a marker with
										// either one counts as a subcrop arrow.
										if(zValue == null)zValue = marker.getAttributeValue("Z");
										if(zValue!=null){ //it's an subcrop arrow 
											isOutCropArrowSnap = false;
											isSubCropArrowSnap = true;
										}else{//it's a outcrop arrow
											isOutCropArrowSnap = true;
											isSubCropArrowSnap = false;
										}
									}
								}
							}
	
							//snap to the cropline marker
							if(this.getActiveNode().getW()>wPos-sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0] && 
								this.getActiveNode().getW()<wPos+sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]){
	
								//attach to the marker
								snapPos = new Point2D.Double(wPos,this.activeNode.getZ());
							}
						}					
					}
				}
			}
			
		}
		// Null unless the node lies strictly inside the w tolerance of a matching marker; the snap
		// keeps the node's own z.
		return snapPos;	
		
	}
		
	private double findSubcropZValue(WZCroplineArrowVertex eachWZAVertex){
		System.out.println("findSubcropZValue");
		
		// Double.MAX_VALUE means no qualifying line was found, and callers must check for it.
		// Otherwise the lowest z wins: candidates at -40 and -35 within tolerance give -40.
		Double updZPos = Double.MAX_VALUE;
		double wPos = eachWZAVertex.getW();
		
		Point2D.Double result = new Point2D.Double(-1,-1);
		
		//find line with same w on
		List<CorrelationLine> listCS = CrossSectionUtils.getCorrelationLinesAtWPos(cs, wPos);
		
		if(listCS!=null){
			
			double zTol;
			double deltaZ;
			Line2D.Double line1;
			
			for(CorrelationLine eachCL : listCS){
				WZVertex previousWZ = null;				
				int i = 1;//position in vertex list in cross section correlation line

				
				for(WZVertex eachWZ : eachCL.getVertices()){
					i++;//position in vertex list in cross section correlation line

					if(eachWZ.getW() == wPos){
						result = new Point2D.Double(eachWZ.getW(),eachWZ.getZ());
						break;
					}

					// The segment must strictly span wPos in either direction; a vertex exactly at
					// wPos is caught by the equality test above.
					if(previousWZ != null && ((previousWZ.getW()<wPos && eachWZ.getW()>wPos) || (previousWZ.getW()>wPos && eachWZ.getW()<wPos))){

						System.out.println("will change z value. original intersectingNodeIndex:"+intersectingNodeIndex);
						System.out.println("new intersectingNodeIndex:"+i);
						line1 = new Line2D.Double(new Point2D.Double(eachWZ.getW(),eachWZ.getZ()), 
								  new Point2D.Double(previousWZ.getW(),previousWZ.getZ()));
						//we need to create a new node on the same line at the same w pos as the active node
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(line1,wPos);

						System.out.println("result.y:"+result.y+" updZPos:"+updZPos);
						System.out.println("activenode z:"+activeNode.getZ());
						break;
					}
					previousWZ = eachWZ;
				}	
				// Only lines with a different rock code from the active line are candidates.
				if(!((CorrelationLine)this.activeLine).getRockCode().equalsIgnoreCase(eachCL.getRockCode())){
					zTol = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[1];
					deltaZ = Math.abs(this.activeNode.getZ()-result.y);
					
					System.out.println("zTol:"+zTol);
					System.out.println("deltaZ:"+deltaZ);
					
					// Strict comparison: a line exactly at the z tolerance is not taken.
					if(zTol>deltaZ){
						if(result.y<updZPos){
							updZPos = result.y;
							System.out.println("new z pos:"+updZPos);
						}
					}
				}

			}
		}
		
		return updZPos;
	}
	
	
	private double findFaultcropZValue(WZCroplineArrowVertex eachWZAVertex){
		
		Double updZPos = Double.MAX_VALUE;
		double wPos = eachWZAVertex.getW();
		
		Point2D.Double result = new Point2D.Double(-1,-1);
		
		//find line with same w on
		List<FaultStick> listFaults = CrossSectionUtils.getFaultSticksAtWPos(cs, wPos);
		
		if(listFaults!=null){
			
			double zTol;
			double deltaZ;
			Line2D.Double line1;
			
			for(FaultStick eachFault : listFaults){
				WZVertex previousWZ = null;				
				
				for(WZVertex eachWZ : eachFault.getVertices()){

					if(eachWZ.getW() == wPos){
						result = new Point2D.Double(eachWZ.getW(),eachWZ.getZ());
						break;
					}

					if(previousWZ != null && ((previousWZ.getW()<wPos && eachWZ.getW()>wPos) || (previousWZ.getW()>wPos && eachWZ.getW()<wPos))){

						line1 = new Line2D.Double(new Point2D.Double(eachWZ.getW(),eachWZ.getZ()), 
								  new Point2D.Double(previousWZ.getW(),previousWZ.getZ()));
						//we need to create a new node on the same line at the same w pos as the active node
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(line1,wPos);
						break;
					}
					previousWZ = eachWZ;
				}	
				
				// Unlike the subcrop case, every fault stick at this w is a candidate, with no
				// rock code filter.
				zTol = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[1];
				deltaZ = Math.abs(this.activeNode.getZ()-result.y);
				
				if(zTol>deltaZ){
					if(result.y<updZPos){
						updZPos = result.y;
					}
				}
			}
		}	
		return updZPos;
	}
	
	/**
	 * finds matching subdivision markers for vertext wzv occuring on correlation line lis
	 * @param wzv
	 * @param lis
	 * @return the matching cross section lines and vertices; empty if there are none.
	 */
	private List<CrossSectionLineAndVertex> detectMatchingSubdivisionMarkers(WZVertex wzv, CorrelationLine lis){
	
		List<CrossSectionLineAndVertex> matches = new ArrayList<CrossSectionLineAndVertex>();
		for(CorrelationLine eachLine : cs.getCorrelationLines()){
			WZVertex v1 = eachLine.getFirstVertex();
			WZVertex v2 = eachLine.getLastVertex();
			WZVertex wMatch = null;
			if(v1.getW() == wzv.getW()){
				wMatch = v1;
			}else if(v2.getW() == wzv.getW()){
				wMatch = v2;
			}
			
			// Only line endpoints with exactly the same w are considered, and the first vertex is
			// preferred when both ends match.
			if(wMatch != null && (wMatch.isSubdivisionMarker() || wMatch.isJoinedToCorrelationLine())){
				CrossSectionLineAndVertex matchObj = new CrossSectionLineAndVertex(cs,eachLine,wMatch);
				matches.add(matchObj);
			}					
		}
		return matches;			
	}
	
	/**
	 * checks if a snap event has occured between tuples of vertices on crossing correlation lines
	 * @param v1 vertex 1
	 * @param lis correlation line containing vertex 1
	 * @return the details of a crossing vertex and correlation line. if no snap event, null.
	 */
	public CrossSectionLineAndVertex detectCrossingSectionSnapVertex(WZVertex v1, CorrelationLine lis){
		
		if(v1 != null && v1.isSnappedToCrossingSection() && lis!=null){
		
			for(IntersectingSection eachIS : this.intersectingSectionsList){
				
				if(PointLineUtils.withinMillimetres(eachIS.getWPos(), v1.getW(), 1000.0, false)){
				
					for(IntersectingSectionLine iLine : eachIS.getIntersectingLines()){
					
						// Fault sticks are skipped; only correlation lines with the same rock
						// code, compared case-insensitively, can match.
						if(iLine.isFaultStick())continue;
					
						CorrelationLine cl = iLine.getIntersectingCorrelationLine();
					
						if(cl.getRockCode().equalsIgnoreCase(lis.getRockCode())){
						
							for(WZVertex thisVertex : cl.getVertices()){
							
								if(thisVertex.isSnappedToCrossingSection() && 
								PointLineUtils.withinMillimetres(thisVertex.getW(), eachIS.getWIntPos(), 1000.0, false)  && 
								PointLineUtils.withinMillimetres(thisVertex.getZ(), v1.getZ(), 100.0, true)){
									// The first vertex meeting all three conditions is returned;
									// the search stops there.
									return new CrossSectionLineAndVertex(eachIS.getCrossSection(),cl, thisVertex);														
								}
								
							}
						}
						
					}
					
				}
	
			}
		}
		
		return null;
		
	}
	
	/**
	 * checks if a snap event has occured between vertices on a correlation line and an intersecting cross section line
	 * @param oldVertex not used
	 * @return the intersecting section snapped to. If no snap event, null.
	 */
	private IntersectingSection snapToIntersectingCrossSection(WZVertex oldVertex){		
		
		//return immediately if the active line is not a correlation line
		if((activeLine == null)||(!(activeLine instanceof CorrelationLine)))return null;
		if(this.intersectingSectionsList==null || this.intersectingSectionsList.size() == 0)return null;
		String activeLineName = ((CorrelationLine)activeLine).getRockCode();
		
    	double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance); 
    	    	
		//only the first intersecting cross section within the w tolerance is checked
		double wDist;
		LinkedHashMap<PointXY,Double> wIntSectionMapLineCoordinates = new LinkedHashMap<PointXY,Double>();
    	for(IntersectingSection eachIS : this.intersectingSectionsList){
    		wDist = Math.abs(eachIS.getWPos()-activeNode.getW());    	    	
	    	if(wDist < wzTolerance[0]){

	    		wIntSectionMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(eachIS.getCrossSection().getMapLine());
    	    	double zDist;
    	    	//if the distance in the w direction is valid
	
	    		//loop through each intersecting correlation line and check for validity
	    		for(IntersectingSectionLine eachISL : eachIS.getIntersectingLines()){
								
	    			if(!eachISL.isFaultStick()){
	    				if(eachISL.getIntersectingCorrelationLine().getRockCode().equalsIgnoreCase(activeLineName)){
	    				
	    					zDist = Math.abs(eachISL.getZ()-activeNode.getZ());
	    					// A node that is already snapped is never re-snapped, even when it
	    					// lies within tolerance.
	    					if(!activeNode.isSnapped() && zDist < wzTolerance[1]){
	    				
	    				
								//we need to create or snap a node on the intersecting correlation line at the same x and y as the intersecting node
								VertexSnapper.snapToSection(activeNode); //snaps to the intersecting cross section	    
								// The active node is moved onto the section's w and the
								// intersecting line's z, so both lines share one point at the
								// crossing.
								activeNode.setW(eachIS.getWPos());
								activeNode.setZ(eachISL.getZ());

								WZVertex islVertex = null;
						
								//need to snap the existing node on the intersecting correlation line
								for(int i=0;i<eachISL.getIntersectingCorrelationLine().getVertices().size();i++){

									double wPos = eachISL.getIntersectingCorrelationLine().getVertices().get(i).getW();
										
									//the snap point already exists. snap the node and do no more.
									if(eachIS.getXPos() == CoordinateConverter.convertMToMaplineXYCoords(wPos, wIntSectionMapLineCoordinates).getX() && 
									   eachIS.getYPos() == CoordinateConverter.convertMToMaplineXYCoords(wPos, wIntSectionMapLineCoordinates).getY()){
											
											// At this point the active node's z was just set from
											// eachISL, so the existing vertex and the stored
											// intersection z both end up at the same height.
											eachISL.getIntersectingCorrelationLine().getVertices().get(i).setZ(activeNode.getZ());
											eachISL.setZ(activeNode.getZ());
											ObjectModifier.firstLineMod(eachISL.getIntersectingCorrelationLine(),eachIS.getCrossSection());
											SessionWorkspace.refreshTreePane();
										if(!eachISL.getIntersectingCorrelationLine().getVertices().get(i).isSnapped()){
											VertexSnapper.snapToSection(eachISL.getIntersectingCorrelationLine().getVertices().get(i)); //snaps to the intersecting cross section											
										}

										deactivateLine(false);
										return eachIS;
									}
									
									//the snap point must be created. snap the node and do no more.
									else if(eachIS.getWIntPos() < eachISL.getIntersectingCorrelationLine().getVertices().get(i).getW()){
										// The new vertex takes its numeric category from the
										// vertex it is inserted before.
										islVertex = new WZVertex(eachIS.getWIntPos(), eachISL.getZ());
										islVertex.setNumericCategory(eachISL.getIntersectingCorrelationLine().getVertices().get(i).getNumericCategory());
										eachISL.getIntersectingCorrelationLine().addVertex(islVertex, i);
										ObjectModifier.firstLineMod(eachISL.getIntersectingCorrelationLine(),eachIS.getCrossSection());
										SessionWorkspace.refreshTreePane();
										
										if(!islVertex.isSnapped()){
											VertexSnapper.snapToSection(islVertex); //snaps to the intersecting cross section
										}

										deactivateLine(true);
										return eachIS;
									}
								}
	    					}
	    				}
	    			}
	    		}
	    		// Only the first intersecting section within w tolerance is tried; if none of its
	    		// lines snaps, null is returned without checking later sections in the list.
	    		return null;
	    	}//end of check for valid w distance
    	}
    	return null;
	}

	private Point2D.Double findLineIntersection(Line2D.Double l1){

		//the line being intersected
        this.intersectingLine = null;    
		//the intersection point
		Point2D.Double result = new Point2D.Double(-1,-1);	

		//find an intersection line. Fault has a special case so if found, return.
        if(cs.getCorrelationLines() != null && !(activeLine instanceof FaultStick || activeLine instanceof ShapeLine)){
        	//1. if the active geo object is not a FaultStick, check first for a correlation line intersection
        	
        	for(CorrelationLine eachCorr : cs.getCorrelationLines()){
        		
        		//if it's a correlation line and the crossing lines list contains that correlation line
        		if(this.crossingLines != null && this.crossingLines.contains(eachCorr))continue;
        		
        		// The active line is recognised by hashCode, not by reference.
        		if(eachCorr.hashCode() == this.getActiveLine().hashCode()){

        			//detect a self snap
        			if(checkForSelfSnap(eachCorr)){
	        			selfSnapped = true;
	            		System.out.println("Snap to self");
	        			// After a self snap the active line and node are cleared and (-1,-1) is
	        			// returned, so callers see no intersection.
	        			this.activeLine = null;
	        			this.activeNode = null;
	        			sectionWindow.getGraphicsPanel().stackUndoable("Snap to self");
	        			return result;        				
        			}
        		}else if(getActiveLine() instanceof CorrelationLine && ((CorrelationLine)getActiveLine()).getRockCode().equalsIgnoreCase(eachCorr.getRockCode())){
        			//this check prevents snapping between two lines of the same rock code
        			continue;
        		}else{		      		
        			
        			// A correlation-line hit returns here, before fault sticks and the profile are
        			// tested; lines in crossingLines are skipped in every stage.
        			result = checkLineIntersection(l1,eachCorr);
        			
        			System.out.println("Line-line intersect at "+result.getX()+","+result.getY());
        			
                    // x >= 0 marks a hit, since (-1,-1) means none; an intersection at negative w
                    // is treated as no hit.
                    if(result.x >= 0){
                        
                        //get all z values at this w position
                        List<Double> zVals = eachCorr.getElevationAtW(l1.getP2().getX());
                        System.out.println("Found " + zVals.size()+" Z values on the line for this W postion");

                        if (zVals.size() == 1) {
                            //if there is only one Z value at this W position, it's ok to snap to that by force                            
                            return new Point2D.Double(l1.getP2().getX(), zVals.get(0));
                        } else {
                            //The snapped-to line has multiple segments at this W, so we need to be careful
                            System.out.println("The snapped-to line has multiple segments at this W, so we need to be careful");
                            return result;
                        }                        
                    }
        		}  
        	}
        }
        
		//self intersect the shape line
		if(activeLine instanceof ShapeLine){			
			//detect a self snap
 			if(checkForSelfSnap(this.getActiveLine())){
        			selfSnapped = true;
            		System.out.println("Snap to self");
        			this.activeLine = null;
        			this.activeNode = null;
        			sectionWindow.getGraphicsPanel().stackUndoable("Snap to self");
        			return result;        				
    			}
		}
		
        //2. check for fault intersections; faults are override correlation line intersections
        if(cs.getFaultStickLines() != null){
        	for(FaultStick eachFT : cs.getFaultStickLines()){
        		
        		// Reference comparison, so the active stick never intersects itself.
        		if(eachFT == getActiveLine())continue;//don't check against self!
        		
        		//if it's a fault stick and the crossing lines list contains that fault stick
        		if(this.crossingLines != null && this.crossingLines.contains(eachFT))continue;
        		
       			result = checkLineIntersection(l1,eachFT);

        		if(result.x >= 0){
        			return result;//if intersects a fault, return this intersection immediately!
        		}
	      		
        	}
        }
        
        
        
        //3. check for intersection with the regular cross section profile line		
        if((result.x < 0) && (cs.hasValidProfile())){
		
		
	        	for(ProfileLine pLine : cs.getProfile().getProfileLines()){
	
					//if it's a profile line and the crossing lines list contains that profile line
					if(this.crossingLines != null && this.crossingLines.contains(pLine))continue;
					
	    			result = checkLineIntersection(l1,pLine);
	    		
	    			if(result.x >= 0){
                        List<Double> zVals = pLine.getElevationAtW(l1.getP2().getX());
                        if (zVals.size() == 1) {
                            //if there is only one Z value at this W position, it's ok to snap to that by force
                            return new Point2D.Double(l1.getP2().getX(), zVals.get(0));
                        } else {
                            //The snapped-to line has multiple segments at this W, so we need to be careful
                            return result;
                        }                        
	    			}
	      		
	        	}
        }
       	
		return result;
	}

	/**
	 * Check for wz intersections between a line and the supplied line. Set the parameters. 
	 * Return the intersection point.
	 */
	private Point2D.Double checkLineIntersection(Line2D.Double l1, LineInSection line) {
		WZVertex previousWZ = null;
		WZVertex eachWZ = null;
		Line2D.Double l2 = null;
		Point2D.Double result = new Point2D.Double(-1, -1);
		for (int i = 1; i < line.getVertices().size(); i++) {
			eachWZ = line.getVertices().get(i);
			previousWZ = line.getVertices().get(i - 1);
			l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(
					previousWZ.getW(), previousWZ.getZ()));
			if (l1.intersectsLine(l2)) {
				if (PointLineUtils.lineLineIntersect2D(l1, l2, result)) {
					// A crossing at l1's own start point is a duplicate snap. Instead of snapping
					// again, a midpoint vertex is put into the active line, e.g. l1 from (0,10) to
					// (4,2) gives (2,6) before the Z correction.
					if (result.x < 0 || (isDuplicateSnap(l1, result))) {
						if (result.x >= 0) {
							// Duplicate snap: insert a new vertex halfway along l1 on the active line
							Point2D.Double newPos = new Point2D.Double(l1.x1 + ((l1.x2 - l1.x1) / 2), l1.y1
									+ ((l1.y2 - l1.y1) / 2));
							newPos = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, newPos.x);
							int newPosIndex = 0;
							// The insert position depends on which way l1 runs: left to right puts
							// the new vertex before activeNode, otherwise after it.
							if (l1.x1 < l1.x2) {
								newPosIndex = activeLine.getVertices().indexOf(activeNode);
							} else {
								newPosIndex = activeLine.getVertices().indexOf(activeNode) + 1;
							}
							WZVertex activeLineNewVertex = new WZVertex(newPos.x, newPos.y);
							activeLineNewVertex.setNumericCategory(activeNode.getNumericCategory());
							activeLine.addVertex(activeLineNewVertex, newPosIndex);
							// After an insertion the next segment of line is not tested.
							i++;
						}
					} else {
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, result.x);
						intersectingLine = line;
						intersectingNodeIndex = line.getVertices().indexOf(eachWZ);
						return result;
					}

				}
			}
		}
		return result;
	}

	/**
	 * Unsnap the currently active wz node snapped on the currently active line object
	 */
	public void unsnapLineNode() {
		if (activeNode != null) {
			if (activeNode.isSnapped()) {
				// Each branch finds the partner vertex by exact W and Z equality with the active
				// node. Only interior vertices may be deleted, never a line's first or last node.
				if (activeNode.getSnappedObjectName().equals("Profile_snap")) {
					// Profile snap
					for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
						for (int i = 0; i < pLine.getVertices().size(); i++) {
							WZVertex eachVertex = pLine.getVertices().get(i);
							if (eachVertex.isSnapped()) {
								if (eachVertex.getW() == activeNode.getW()
										&& eachVertex.getZ() == activeNode.getZ()) {
									VertexSnapper.removeSnap(eachVertex);
									// The previous or next line digitization will need to be cleaned
									ObjectModifier.firstLineMod(pLine, cs);
									if (!pLine.isFirstNode(eachVertex) && !pLine.isLastNode(eachVertex)) {
										// Check if will remove line
										if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(pLine, eachVertex)) {
											pLine.removeVertex(eachVertex);
										}
									}
									// The break follows right after a possible removeVertex, so
									// the vertex list is not read again after it changes. At most
									// one vertex per line is unsnapped.
									break;
								}
							}
						}
					}
				} else if (activeNode.getSnappedObjectName().equals("Fault_snap")
						|| activeNode.getSnappedObjectName().equals("FaultFault_snap")) {
					// Fault snap
					for (FaultStick eachFT : cs.getFaultStickLines()) {
						// The active fault itself is skipped so it is not unsnapped from its own
						// vertex.
						if (eachFT == activeLine) {
							continue;
						}
						for (int i = 0; i < eachFT.getVertices().size(); i++) {
							WZVertex eachVertex = eachFT.getVertices().get(i);
							if (eachVertex.isSnapped()) {
								if (eachVertex.getW() == activeNode.getW()
										&& eachVertex.getZ() == activeNode.getZ()) {
									VertexSnapper.removeSnap(eachFT.getVertices().get(i));

									// The previous or next line digitization will need to be cleaned
									ObjectModifier.firstLineMod(eachFT, cs);

									if (!eachFT.isFirstNode(eachVertex) && !eachFT.isLastNode(eachVertex)) {
										// Check if will remove line
										if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(eachFT, eachVertex)) {
											eachFT.removeVertex(eachVertex);
										}
									}
									break;
								}
							}
						}
					}
				} else if (activeNode.getSnappedObjectName().equalsIgnoreCase("Section_snap")) {
					if (activeNode.isSnappedToCrossingSection()) {
						if (activeLine instanceof CorrelationLine) {
							CrossSectionLineAndVertex match = detectCrossingSectionSnapVertex(activeNode,
									(CorrelationLine)activeLine);
							if (match != null) {
								VertexSnapper.removeSnap(match.getVertex());
								// The previous or next line digitization will need to be cleaned
								ObjectModifier.firstLineMod(match.getLineAsCorrelationLine(),match.getCrossSection());
								if (!match.getLine().isFirstNode(match.getVertex())
										&& !match.getLine().isLastNode(match.getVertex())) {
									// Check if will remove node
									if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(match.getLine(), 
											match.getVertex())) {
										match.getLine().removeVertex(match.getVertex());
									}
								}
							}
						}
						VertexSnapper.removeSnap(activeNode);
					}
				} else {
					// Assuming a correlation line
					if (cs.hasCorrelationLines()) {
						for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
							if (eachCorr.getRockCode().equals(activeNode.getSnappedObjectName())) {
								for (WZVertex eachVertex : eachCorr.getVertices()) {
									if (eachVertex.isSnapped()) {
										if (eachVertex.getW() == activeNode.getW()
												&& eachVertex.getZ() == activeNode.getZ()) {
											VertexSnapper.removeSnap(eachVertex);

											// The previous or next line digitization will need to be cleaned
											ObjectModifier.firstLineMod(eachCorr, cs);

											if (!eachCorr.isFirstNode(eachVertex)
													&& !eachCorr.isLastNode(eachVertex)) {
												// Check if will remove node
												if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(eachCorr,
														eachVertex)) {
													// The for-each is left by the break just below,
													// before its iterator runs again on the changed
													// list.
													eachCorr.removeVertex(eachVertex);
												}
											}
											break;
										}
									}
								}
							}
						}
					}
				}

				// Last remove the snap of the active node itself
				VertexSnapper.removeSnap(activeNode);
			}
		}
	}

	/**
	 * Check the digitization of the currently active line. The active line may have just been added or modified.
	 * Check for duplicate vertices and valid vertices, i.e. snapping etc. All line objects.
	 */
	public void checkLineDigitization() {
		if (activeLine == null) {
			return;
		} else {
			int lineLength = activeLine.getVertices().size();
			// A line with a single vertex is removed
			if (activeLine.getVertices().size() == 1) {
				activeLine.removeAllVertices();
				if (activeLine instanceof CorrelationLine) {
					cs.removeCorrelationLine((CorrelationLine) activeLine, true);
				} else if (activeLine instanceof FaultStick) {
					cs.removeFaultStick((FaultStick) activeLine);
				}
				return;
			}
			Iterator<WZVertex> wzIt = activeLine.getVertices().iterator();
			// remove overlaying vertices
			int index = -1;
			WZVertex prevV = null;
			// Only neighbouring vertices with exactly equal W and Z are merged, e.g.
			// (1,1),(1,1),(1,1),(2,1) becomes (1,1),(2,1).
			while (wzIt.hasNext()) {
				WZVertex eachV = wzIt.next();
				if (prevV != null) {
					if (prevV.getW() == eachV.getW() && prevV.getZ() == eachV.getZ()) {
						wzIt.remove();
					}
				}
				prevV = eachV;
			}
			// Check the first and last nodes for snaps
			if (activeLine instanceof CorrelationLine) {
				// Both ends are checked in turn. The stored line is set active again before
				// reading the last vertex, so both ends come from the same line.
				LineInSection storedLine = activeLine;
				activeNode = activeLine.getVertices().get(0);
				checkForNewLineSnaps();
				// Check last
				setActiveLine(storedLine);
				activeNode = activeLine.getVertices().get(activeLine.getVertices().size() - 1);
				checkForNewLineSnaps();
				setActiveLine(storedLine);
			}
			if (activeLine instanceof FaultStick) {
				// Check if starts above the DTM
				checkIfFaultStartsAboveDTM();
				lineLength = activeLine.getVertices().size();

			}
			if (this.getActiveLine() instanceof FaultStick) {
				// Check if new fault line intersects any existing line (may need to be split)
				checkIfNewFaultLineIntersectsExistingLine();
			}

			CrossSectionUtils.forceLineLeftToRight(activeLine);
			// Travel through looking for a wz of zero

			removeVerticalEnds(activeLine);

		}
	}

	/**
	 * The node's position before snapping is kept so that handleOtherSnapNode can find nodes
	 * snapped to its old place.
	 */
	private void checkForNewLineSnaps() {
		// Check for snapping of the active node
		WZVertex oldVertex = new WZVertex(activeNode.getW(), activeNode.getZ());
		Point2D.Double snappedWZPos = null;
		snappedWZPos = checkForSnap();
		if (snappedWZPos != null) {

			// Update vertex
			activeNode.setW(snappedWZPos.x);
			// A snapped y of 99999.0 or more moves only W and leaves Z unchanged.
			if (snappedWZPos.y < 99999.0) {
				activeNode.setZ(snappedWZPos.y);
			}
		}

		// Now create a snap object if a snap has occurred
		if (intersectingLine != null) {
			createSnapObject();
		}
		// Now sort out other snapped nodes to the active node
		handleOtherSnapNode(oldVertex, snappedWZPos);
	}

	/**
	 * Cuts the active fault at its first crossing with any profile segment that has x >= 0 and
	 * snaps that point to the outcrop. Returns false when there is no valid profile or no
	 * crossing.
	 */
	private boolean checkIfFaultStartsAboveDTM() {
		if (!cs.hasValidProfile()) {
			return false;
		}
		WZVertex newVertex = null;
		List<WZVertex> removeVerticesList = new ArrayList<WZVertex>();
		Line2D.Double lF;
		Line2D.Double lP;
		Point2D.Double result = new Point2D.Double(-1, -1);
		WZVertex wzF1;
		WZVertex wzF2;
		WZVertex wzP1;
		WZVertex wzP2;
		for (int i = 1; i < activeLine.getVertices().size(); i++) {
			wzF1 = activeLine.getVertices().get(i - 1);
			wzF2 = activeLine.getVertices().get(i);
			lF = new Line2D.Double(new Point2D.Double(wzF1.getW(), wzF1.getZ()), new Point2D.Double(
					wzF2.getW(), wzF2.getZ()));
			for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
				for (int j = 1; j < pLine.getVertices().size(); j++) {
					wzP1 = pLine.getVertices().get(j - 1);
					wzP2 = pLine.getVertices().get(j);
					lP = new Line2D.Double(new Point2D.Double(wzP1.getW(), wzP1.getZ()), new Point2D.Double(
							wzP2.getW(), wzP2.getZ()));
					if (PointLineUtils.lineLineIntersect2D(lF, lP, result)) {
						if (!(result.x < 0)) {
							newVertex = new WZVertex(result.x, result.y);
							removeVerticesList.clear();
							// check is going to the top
							if (wzF1.getZ() > wzF2.getZ()) {
								// Remove vertices from i down to the start
								for (int k = i - 1; k >= 0; k--) {
									removeVerticesList.add(activeLine.getVertices().get(k));
								}
							} else {
								// Remove all vertices from i onwards
								for (int k = i; k < activeLine.getVertices().size(); k++) {
									removeVerticesList.add(activeLine.getVertices().get(k));
								}
							}
							for (WZVertex eachVertex : removeVerticesList) {
								activeLine.removeVertex(eachVertex);
							}
							FaultStick storedLine = (FaultStick) activeLine;
							if (wzF1.getZ() > wzF2.getZ()) {
								activeLine.addVertex(newVertex, 0);
							} else {
								activeLine.addVertex(newVertex);
							}
							activeNode = newVertex;
							// now snap to the surface of the outcrop
							VertexSnapper.snapToOutcrop(activeNode);
							// insertSnapLineNode works on the active line, so the profile line is
							// made active here and the fault is put back afterwards.
							setActiveLine(pLine);
							intersectingNodeIndex = j;
							insertSnapLineNode(activeNode, "Fault_snap");
							activeLine = storedLine;

							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Example: W values 0,0,0,5 give a last w = 0 index of 2. Two leading vertices are removed,
	 * leaving 0,5. Matching is exact and ShapeLines are left unchanged.
	 */
	private void removeVerticalEnds(LineInSection lis) {
		if (lis instanceof ShapeLine) {
			return;
		}
		// Only the start of the line is checked: leading vertices before the last one at w = 0 are removed
		int lastIndexOfMinW = 0;
		int i = 0;
		for (WZVertex wzv : lis.getVertices()) {
			if (wzv.getW() == 0) {
				lastIndexOfMinW = i;
			}
			i++;

		}
		if (lastIndexOfMinW > 0) {
			for (int ii = 0; ii < lastIndexOfMinW; ii++) {
				lis.getVertices().remove(0);
			}
			return;
		}
	}

	/**
	 * Each crossing of a correlation line asks the user first. Answering No, or a crossing with
	 * negative x, stops the whole method, and the splits already collected for the current fault
	 * segment are not applied.
	 */
	public void checkIfNewFaultLineIntersectsExistingLine() {
		// Correlation lines crossed by the active fault may be split
		if (!(this.getActiveLine() instanceof FaultStick)) {
			return;
		}
		CorrelationLine clA;
		CorrelationLine clB;
		Point2D.Double intersectPos;
		boolean intersectDetected;
		Point2D.Double faultPrevNode;
		Point2D.Double faultCurrNode;
		Point2D.Double corrPrevNode;
		Point2D.Double corrCurrNode;
		Line2D.Double faultSeg;
		Line2D.Double corrSeg;
		if (cs.getCorrelationLines() == null || cs.getCorrelationLines().size() < 1) {
			return;
		}
		for (int i = 1; i < activeLine.getVertices().size(); i++) {
			faultPrevNode = new Point2D.Double(activeLine.getVertices().get(i - 1).getW(),
					activeLine.getVertices().get(i - 1).getZ());
			faultCurrNode = new Point2D.Double(activeLine.getVertices().get(i).getW(),
					activeLine.getVertices().get(i).getZ());
			faultSeg = new Line2D.Double(faultPrevNode, faultCurrNode);
			ArrayList<CorrelationLine> removeList = new ArrayList<CorrelationLine>();
			ArrayList<CorrelationLine> addList = new ArrayList<CorrelationLine>();
			for (CorrelationLine cl : cs.getCorrelationLines()) {
				for (int j = 1; j < cl.getVertices().size(); j++) {
					corrPrevNode = new Point2D.Double(
							cl.getVertices().get(j - 1).getW(),
							cl.getVertices().get(j - 1).getZ());
					corrCurrNode = new Point2D.Double(cl.getVertices().get(j).getW(),
							cl.getVertices().get(j).getZ());
					corrSeg = new Line2D.Double(corrPrevNode, corrCurrNode);
					// If either end of the correlation segment is snapped onto the fault segment, skip it
					if (cl.getVertices().get(j - 1).isSnapped()
							|| cl.getVertices().get(j).isSnapped()) {
						// One of the ends of the corr line is snapped 
						if ((corrPrevNode.x == faultPrevNode.x && corrPrevNode.y == faultPrevNode.y)
								|| (corrPrevNode.x == faultCurrNode.x && corrPrevNode.y == faultCurrNode.y)
								|| (corrCurrNode.x == faultPrevNode.x && corrCurrNode.y == faultPrevNode.y)
								|| (corrCurrNode.x == faultCurrNode.x && corrCurrNode.y == faultCurrNode.y)) {
							continue;
						}
					}
					if (faultSeg.intersectsLine(corrSeg)) {
						// yes, so offer to split the correlation line
						int answer = JOptionPane
								.showConfirmDialog(
										sectionWindow,
										"The digitized fault crosses at least one correlation line\n\nWould you like to split the correlation lines?",
										"Cut Correlation Lines?", JOptionPane.YES_NO_OPTION);
						if (answer != JOptionPane.YES_OPTION) {
							return;
						}
						intersectPos = new Point2D.Double(-1, -1);
						intersectDetected = PointLineUtils.lineLineIntersect2D(faultSeg, corrSeg,
								intersectPos);
						if (!intersectDetected || intersectPos.getX() < 0) {
							return;
						}
						// If points are within a unit width of the intersect point, then they will be null
						// and not added to the new line segment
						Point2D.Double newPointA = null;
						Point2D.Double newPointB = null;
						// A new end point is made only when the old vertex lies more than 1 unit
						// from the crossing.
						if (PointLineUtils.lineLength2D(intersectPos, new Point2D.Double(corrPrevNode.x,
								corrPrevNode.y)) > Math.abs(1)) {
							// create A point
							Line2D.Double l1 = new Line2D.Double(intersectPos, new Point2D.Double(
									corrPrevNode.x, corrPrevNode.y));
							newPointA = PointLineUtils.findPointOnALine(l1, -1);
						}
						if (PointLineUtils.lineLength2D(intersectPos, new Point2D.Double(corrCurrNode.x,
								corrCurrNode.y)) > Math.abs(1)) {
							// create B point
							Line2D.Double l2 = new Line2D.Double(intersectPos, new Point2D.Double(
									corrCurrNode.x, corrCurrNode.y));
							newPointB = PointLineUtils.findPointOnALine(l2, 1);
						}

						removeList.add(cl);
						int toNode = j;
						int numCategory = 0;
						// Create A line
						clA = new CorrelationLine();
						clA.setRockCode(cl.getRockCode());
						// Add from start of line to j
						WZVertex oldVRTX;
						WZVertex newVRTX;
						// Part A copies vertices 0 to j-1 and part B copies j to the end. Category
						// and snap object are kept, and the new end points take the category of
						// the last vertex of part A.
						for (int vi = 0; vi < toNode; vi++) {
							oldVRTX = cl.getVertices().get(vi);
							newVRTX = new WZVertex(oldVRTX.getW(), oldVRTX.getZ());
							newVRTX.setNumericCategory(oldVRTX.getNumericCategory());
							if (oldVRTX.isSnapped()) {
								newVRTX.setSnapObject(oldVRTX.getSnappedObject());
							}
							clA.addVertex(newVRTX);
							numCategory = oldVRTX.getNumericCategory();
						}
						if (newPointA != null) {
							WZVertex newVertexA = new WZVertex(newPointA.x, newPointA.y);
							newVertexA.setNumericCategory(numCategory);
							clA.addVertex(newVertexA);
						}
						// Create B line
						clB = new CorrelationLine();
						clB.setRockCode(cl.getRockCode());
						if (newPointB != null) {
							WZVertex newVertexB = new WZVertex(newPointB.x, newPointB.y);
							newVertexB.setNumericCategory(numCategory);
							clB.addVertex(newVertexB);
						}
						for (int vi = toNode; vi < cl.getVertices().size(); vi++) {
							oldVRTX = cl.getVertices().get(vi);
							newVRTX = new WZVertex(oldVRTX.getW(), oldVRTX.getZ());
							newVRTX.setNumericCategory(oldVRTX.getNumericCategory());
							if (oldVRTX.isSnapped()) {
								newVRTX.setSnapObject(oldVRTX.getSnappedObject());
							}
							clB.addVertex(newVRTX);
						}
						boolean discardA = false;
						boolean discardB = false;
						// At most one part is dropped: a part with fewer than 3 vertices that is
						// under 5% of the other's length. For example, lenA 2 and lenB 100 give
						// 0.02, so A is dropped.
						if (clA.getNumVertices() < 3 || clB.getNumVertices() < 3) {
							// Only needs to be tested if one of the parts has only one or two vertices
							double lenA = clA.getLength();
							double lenB = clB.getLength();
							if (clA.getNumVertices() < 3 && lenA / lenB < 0.05) {
								discardA = true;
							} else if (clB.getNumVertices() < 3 && lenB / lenA < 0.05) {
								discardB = true;
							}
						}
						if (!discardA) {
							addList.add(clA);
						}
						if (!discardB) {
							addList.add(clB);
						}
						// Only do the first intersection found on this correlation line
						break;
					}
				}
			}
			// Lines are removed and added only after the loop over cs.getCorrelationLines(), so
			// that list does not change while it is iterated. New parts are tested against later
			// fault segments.
			for (CorrelationLine cl : removeList) {
				if (cl.getFirstVertex().isSnapped()) {
					WZVertex tmpNode = activeNode;
					activeNode = cl.getFirstVertex();
					activeNode = tmpNode;
				}
				if (cl.getLastVertex().isSnapped()) {
					WZVertex tmpNode = activeNode;
					activeNode = cl.getLastVertex();
					activeNode = tmpNode;
				}
				cs.removeCorrelationLine(cl, false);
			}
			for (CorrelationLine cl : addList) {
				cs.addCorrelationLine(cl);
				cs.detectObviousSnapsBetweenCorrelationLines(cl);
			}
		}

	}

	/**
	 * Only l1's start point is compared, with a tolerance of 1e-10 in both W and Z.
	 */
	private boolean isDuplicateSnap(Line2D.Double l1, Point2D.Double intersectPoint) {
		// Only the p1 end is tested, to 10 decimal places
		Point2D.Double testPoint = (Point2D.Double) l1.getP1();
		double deltaW = Math.abs(intersectPoint.getX() - testPoint.getX());
		double deltaZ = Math.abs(intersectPoint.getY() - testPoint.getY());
		if (deltaW < 0.0000000001 && deltaZ < 0.0000000001) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Tests the segment between the active node's position before the move and its
     * adjacent node against every segment of the other correlation lines, the fault
     * stick lines and the profile lines of the section.
     * @param activeNodeB4Move The node before it was moved.
     * @return The List of lines crossed by the segment, or null if there are none.
     * @see Line2D#intersectsLine(double, double, double, double)
     */
    private List<LineInSection> crossesOtherLine(WZVertex activeNodeB4Move) {
        // Needs a non-null activeLine and activeNode, and activeNode must have an adjacent node.
        // The segment runs from the node's position before the move to that neighbour.
        Line2D.Double activeLineSection = new Line2D.Double(new Point2D.Double(activeNodeB4Move.getW(), activeNodeB4Move.getZ()), new Point2D.Double(activeLine.getAdjacentNode(activeNode).getW(), activeLine.getAdjacentNode(activeNode).getZ()));
        // Stays null unless some line is crossed, so callers must check for null rather than for
        // an empty list.
        List<LineInSection> intersectingLines = null;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                //Skip the active line itself
                if (eachCorr.equals(activeLine)) {
                    continue;
                }
                for (int i = 1; i < eachCorr.getVertices().size(); i++) {
                    WZVertex eachWZ = eachCorr.getVertices().get(i);
                    WZVertex previousWZ = eachCorr.getVertices().get(i - 1);
                    //Build a line section given the start and end point
                    Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                    if (activeLineSection.intersectsLine(l2)) {
                        if (intersectingLines == null) {
                            intersectingLines = new ArrayList<LineInSection>();
                        }
                        //This line processing has completed.
                        intersectingLines.add(eachCorr);
                        // Stop at the first crossing segment, so each line is added at most once.
                        break;
                    }
                }
            }
        }

        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachFT : cs.getFaultStickLines()) {
                new Point2D.Double(-1, -1);
                for (int i = 1; i < eachFT.getVertices().size(); i++) {
                    WZVertex eachWZ = eachFT.getVertices().get(i);
                    WZVertex previousWZ = eachFT.getVertices().get(i - 1);
                    //Build a line section given the start and end point
                    Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                    if (activeLineSection.intersectsLine(l2)) {
                        if (intersectingLines == null) {
                            intersectingLines = new ArrayList<LineInSection>();
                        }
                        //This line processing has completed.
                        intersectingLines.add(eachFT);
                        break;
                    }
                }
            }
        }
        //Finally check profile lines
        if (cs.hasValidProfile()) {
            for (ProfileLine eachPL : cs.getProfile().getProfileLines()) {
                new Point2D.Double(-1, -1);
                for (int i = 1; i < eachPL.getVertices().size(); i++) {
                    WZVertex eachWZ = eachPL.getVertices().get(i);
                    WZVertex previousWZ = eachPL.getVertices().get(i - 1);
                    //Build a line section given the start and end point
                    Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                    if (activeLineSection.intersectsLine(l2)) {
                        if (intersectingLines == null) {
                            intersectingLines = new ArrayList<LineInSection>();
                        }
                        //This line processing has completed.
                        intersectingLines.add(eachPL);
                        break;
                    }
                }
            }
            return intersectingLines;
        } else {
            return intersectingLines;
        }
    }

    /**
     * Checks the distance between the first and last node of the given line. If the
     * two are within the snap tolerance of each other given the current scaling,
     * the last node is moved onto the first.
     * @param line The line to check for self-snapping.
     * @return True if the first and last vertices of the line are closed.
     */
    private boolean checkForSelfSnap(LineInSection line) {
        WZVertex firstVertex = line.getVertices().get(0);
        WZVertex lastVertex = line.getVertices().get(line.getVertices().size() - 1);

        // Converts the pixel tolerance into separate W and Z tolerances for the current scaling.
        // Both deltas must be strictly below their own tolerance.
        double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance);

        double deltaW = Math.abs(firstVertex.getW() - lastVertex.getW());
        double deltaZ = Math.abs(firstVertex.getZ() - lastVertex.getZ());

        if ((deltaW < wzTolerance[0]) && (deltaZ < wzTolerance[1])) {
            // Moves the last vertex exactly onto the first, so the closed line has coincident ends
            // rather than nearly coincident ones.
            lastVertex.setW(firstVertex.getW());
            lastVertex.setZ(firstVertex.getZ());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls {@link #checkProfileSnapping(uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection, uk.ac.draviren.squirrel.api.geometry.WZVertex)}
     * for each vertex of each correlation line and fault stick line. Removes any
     * line in the section with only a single vertex.
     */
    private void checkProfileSnappingOnLoad() {
        if (this.cs.getCorrelationLines() != null) {
            Iterator<CorrelationLine> correlationLineIterator = this.cs.getCorrelationLines().iterator();
            CorrelationLine corrLine = null;
            while (correlationLineIterator.hasNext()) {
                corrLine = correlationLineIterator.next();
                // Only lines with exactly one vertex are removed, through the iterator so the list
                // can change while it is walked. Empty lines pass on to the loop, which does
                // nothing for them.
                if (corrLine.getVertices().size() == 1) {
                    correlationLineIterator.remove();
                    continue;
                }
                for (WZVertex eachCorrVertex : corrLine.getVertices()) {
                    checkProfileSnapping(corrLine, eachCorrVertex);
                }
            }
        }

        if (this.cs.getFaultStickLines() != null) {
            Iterator<FaultStick> stickLineIterator = this.cs.getFaultStickLines().iterator();
            FaultStick stickLine = null;
            while (stickLineIterator.hasNext()) {
                stickLine = stickLineIterator.next();
                if (stickLine.getVertices().size() == 1) {
                    stickLineIterator.remove();
                    continue;
                }
                for (WZVertex eachStickVertex : stickLine.getVertices()) {
                    checkProfileSnapping(stickLine, eachStickVertex);
                }
            }
        }
    }

    /**
     * If the given vertex is snapped to the profile ("Profile_snap") and the profile
     * has no vertex at the same W,Z position, a new snapped vertex is inserted into
     * the profile line before the first profile vertex further along W.
     * 
     * @param line The line the vertex belongs to.
     * @param eachCorrVertex The vertex requiring profile snapping.
     */
    private void checkProfileSnapping(LineInSection line, WZVertex eachCorrVertex) {
        // A snapped vertex must have a non-null snapped object name, since equals is called on it.
        if (eachCorrVertex.isSnapped() && eachCorrVertex.getSnappedObjectName().equals("Profile_snap")) {
            boolean profileNodeFound = false;
            ProfileLine snappedToProfileLine = null;
            int profileIndex = 0;
            for (ProfileLine pLine : this.cs.getProfile().getProfileLines()) {
                profileIndex = 0;
                for (WZVertex eachProfileVertex : pLine.getVertices()) {
                    //Check to see if we have a node on the profile at the same point as the node on the line
                    if ((eachProfileVertex.getW() == eachCorrVertex.getW()) && (eachProfileVertex.getZ() == eachCorrVertex.getZ())) {
                        profileNodeFound = true;
                        snappedToProfileLine = pLine;
                        break;
                    } else if (eachProfileVertex.getW() > eachCorrVertex.getW()) {
                        snappedToProfileLine = pLine;
                        break;
                    } else {
                        profileIndex++;
                    }
                }
            }
            if (!profileNodeFound) {
                WZVertex newProfileVertex = new WZVertex(eachCorrVertex.getW(), eachCorrVertex.getZ());
                if (line instanceof CorrelationLine) {
                    // The new profile vertex is snapped back to the line type it came from: a
                    // correlation line by rock code, otherwise a fault.
                    VertexSnapper.snapToCorrelationLine(newProfileVertex, ((CorrelationLine) line).getRockCode());
                } else {
                    VertexSnapper.snapToFault(newProfileVertex);
                }
                // Inserting at profileIndex keeps the profile ordered by W. For example, with
                // profile W values 0, 50 and 100, a vertex at W 70 goes in at index 2.
                snappedToProfileLine.addVertex(newProfileVertex, profileIndex);
            }
        }
    }

    /**
     * Builds the list of other cross sections of the session this section
     * intersects with. Every segment of this section's map line is tested for
     * intersection with every segment of the map line of each other section.
     * For every intersection found a new instance of
     * {@link IntersectingSection} is created.
     * 
     * @see IntersectingSection
     */
    public void createIntersectingSectionsList() {
        // The list is rebuilt from scratch on each call, so sections removed from the session drop
        // out. Every segment pair is tested, so one pair of sections can yield several entries.
        this.intersectingSectionsList = new ArrayList<IntersectingSection>();
        for (int i = 1; i < this.cs.getMapLine().getCoordinates().size(); i++) {
            // Below is the segment of the current section, in X,Y Map coords
            Point2D.Double p1 = new Point2D.Double(this.cs.getMapLine().getCoordinates().get(i - 1).getX(), this.cs.getMapLine().getCoordinates().get(i - 1).getY());
            Point2D.Double p2 = new Point2D.Double(this.cs.getMapLine().getCoordinates().get(i).getX(), this.cs.getMapLine().getCoordinates().get(i).getY());
            // Get a line2D block out of the current section segment
            Line2D.Double l1 = new Line2D.Double(p1, p2);
            // Iterate over all sections (from session)
            for (CrossSection eachCS : SessionWorkspace.getCrossSections()) {
                if (eachCS == this.cs) {
                    continue; // skip over this section
                }
                LinkedHashMap<PointXY, Double> mIntSectionMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
                mIntSectionMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(eachCS.getMapLine());
                // Iterate over segments in mapline of intersecting section cs
                for (int k = 1; k < eachCS.getMapLine().getCoordinates().size(); k++) {
                    // Below is the intersecting section x, y coords
                    Point2D.Double p3 = new Point2D.Double(eachCS.getMapLine().getCoordinates().get(k - 1).getX(), eachCS.getMapLine().getCoordinates().get(k - 1).getY());
                    Point2D.Double p4 = new Point2D.Double(eachCS.getMapLine().getCoordinates().get(k).getX(), eachCS.getMapLine().getCoordinates().get(k).getY());
                    // Get a line2D block out of the intersecting section segment
                    Line2D.Double l2 = new Line2D.Double(p3, p4);

                    /*
                     * Test to see if the line segment from 'this' section intersects with
                     * the line segment on the other section, and get the intersection point in X/Y coords.
                     */
                    Point2D.Double result = new Point2D.Double(-1, -1);
                    if (l1.intersectsLine(l2)) {
                        PointLineUtils.lineLineIntersect2D(l1, l2, result);
                        // Only intersection points with a positive X are accepted. Result starts
                        // at (-1, -1), so a crossing that lineLineIntersect2D leaves unset, or one
                        // at X of zero or less, is dropped.
                        if (result.x > 0) {
                            // p1 is the first point of the current section segment, get the
                            // m val at that point from the map line m coordinates
                            double wPosPrev = 0d;
                            // Finds the distance along this map line at p1 by exact coordinate
                            // match. If no key matches, the distance stays 0; if several match,
                            // the last one wins.
                            for (PointXY eachPoint : mMapLineCoordinates.keySet()) {
                                if ((eachPoint.getX() == p1.x) && (eachPoint.getY() == p1.y)) {
                                    wPosPrev = mMapLineCoordinates.get(eachPoint);
                                }
                            }
                            // intersect_in_m is wPosPrev + distance from p1 to the intersection point result(x,y) then return the x,y equiv of that in the current section space
                            double wPos = wPosPrev + Math.sqrt(Math.pow(result.getX() - p1.getX(), 2) + (Math.pow(result.getY() - p1.getY(), 2)));
                            PointXY pxy = CoordinateConverter.convertMToMaplineXYCoords(wPos, this.mMapLineCoordinates);
                            /*
                             * Do the same to get the w distance (distance along that section map line)
                             * of the intersecting point of the intersecting section.
                             */
                            double wIntPosPrev = 0;
                            for (PointXY eachIntPoint : mIntSectionMapLineCoordinates.keySet()) {
                                if ((eachIntPoint.getX() == p3.x) && (eachIntPoint.getY() == p3.y)) {
                                    wIntPosPrev = mIntSectionMapLineCoordinates.get(eachIntPoint);
                                }
                            }
                            // The same measure, taken along the other section's map line from p3.
                            // Each section therefore gets its own W position for the shared point.
                            double wIntPos = wIntPosPrev + Math.sqrt(Math.pow(result.getX() - p3.getX(), 2) + (Math.pow(result.getY() - p3.getY(), 2)));
                            IntersectingSection is = new IntersectingSection(eachCS, wPos, wIntPos, pxy.getX(), pxy.getY());
                            is.createIntersectingCorrelationLines(wPos, wIntPos);
                            intersectingSectionsList.add(is);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes each correlation line and fault stick vertex that has the same
     * W,Z coordinates as the previous vertex of its line.
     */
    private void findAndEradicateDuplicateNodes() {
        if (this.cs.getCorrelationLines() != null) {
            for (CorrelationLine cl : this.cs.getCorrelationLines()) {
                WZVertex prevNode = null;
                List<WZVertex> removeList = new ArrayList<WZVertex>();
                // Each vertex is compared with its predecessor, so a run such as A, A, A leaves a
                // single A. Removal is deferred so the vertex list is not changed while it is
                // iterated.
                for (WZVertex currNode : cl.getVertices()) {
                    if (prevNode != null) {
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())) {
                            removeList.add(currNode);
                        }
                    }
                    prevNode = currNode;
                }
                if (removeList.size() > 0) {
                    for (WZVertex eachRemoveVertex : removeList) {
                        cl.removeVertex(eachRemoveVertex);
                    }
                }
            }
        }

        if (this.cs.getFaultStickLines() != null) {
            for (FaultStick ft : this.cs.getFaultStickLines()) {
                WZVertex prevNode = null;
                List<WZVertex> removeList = new ArrayList<WZVertex>();
                for (WZVertex currNode : ft.getVertices()) {
                    if (prevNode != null) {
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())) {
                            removeList.add(currNode);
                        }
                    }
                    prevNode = currNode;
                }
                if (removeList.size() > 0) {
                    for (WZVertex eachRemoveVertex : removeList) {
                        ft.removeVertex(eachRemoveVertex);
                    }
                }
            }
        }
    }

    /**
     * Returns the top left corner of the section canvas.
     * @return A 2D point object indicating the top left corner of the graphics panel
     * @see DrawableSection#sectionTopLeftXY
     */
    public Point2D.Double getSectionTopLeftXY() {
        return sectionTopLeftXY;
    }

    /**
     * As above {@link #getSectionTopLeftXY() }
     * @return A 2D point object indicating the bottom right corner of the graphics panel
     * @see DrawableSection#sectionBotRightXY
     */
    public Point2D.Double getSectionBotRightXY() {
        return sectionBotRightXY;
    }

    /**
     * Returns the active line.
     * @return The active line.
     */
    public LineInSection getActiveLine() {
        return activeLine;
    }

    /**
     * Sets the active line.
     * @param newActiveLine The line to set as active.
     */
    public void setActiveLine(LineInSection newActiveLine) {
        this.activeLine = newActiveLine;
    }

    /**
     * Returns the current active node.
     * @return The active node.
     */
    public WZVertex getActiveNode() {
        return activeNode;
    }

    /**
     * Sets the active cross-sectional node.
     * @param newActiveNode The new cross-sectional active node.
     */
    public void setActiveNode(WZVertex newActiveNode) {
        this.activeNode = newActiveNode;
    }

    /**
     * Returns the current active borehole.
     * @return The active borehole.
     */
    public Borehole getActiveBorehole() {
        return activeBorehole;
    }

    /**
     * Sets the active borehole, refreshing the graphics when an active borehole is cleared.
     * @param bh The new active borehole, or null.
     */
    public void setActiveBorehole(Borehole bh) {
        // Graphics are refreshed only when an existing borehole is cleared to null, and before the
        // field changes. Setting one borehole over another does not refresh.
        if (activeBorehole != null && bh == null) {
            if (sectionWindow != null) {
                sectionWindow.getGraphicsPanel().refreshGraphics(false);
            }
        }
        activeBorehole = bh;
    }

    private void setMMax() {
        // The M extent is the full map-line length of the section.
        sectionWindow.getScope().setMMax(cs.getMapLine().getLength());
    }


    /**
     * Updates the section polygons. If the section window does not show polygons,
     * a new polygon generator for the section is created and nothing else is done.
     * Otherwise the M extent is updated and, if a polygon generator exists, it is
     * pointed at the live {@link #cs} where needed and its polygons are recreated.
     * 
     * @see DrawableSection#polygonGenerator
     */
    public void updatePolygons() {
        System.out.println("updatePolygons()");
        // With polygons hidden, the generator is replaced but createPolygons is not called here.
        if (!sectionWindow.isShowPolygons()) {
            polygonGenerator = new SectionPolygonGenerator(cs);
            return;
        }
        // The M extent is updated before polygons are created.
        setMMax();
        if (polygonGenerator != null) {
            // Compared by identity, so the generator is re-pointed whenever cs is replaced by
            // another instance.
            if (polygonGenerator.getCs() != cs) {
                polygonGenerator.setCs(cs);
            }
            polygonGenerator.createPolygons();
        }
    }

    /**
     * Flags the section as changed.
     */
    public void setSectionChanged() {
        this.sectionChanged = true;
    }

    /**
     * If the section has no profile and a capping model is set in the session, the
     * profile is sampled from the capping model in a background thread.
     * If no capping model is set, the user is offered a profile at a fixed elevation.
     */
    public void setProfile() {
        if ((this.cs.getProfile() == null) && (SessionWorkspace.getModelCap() != null)) {
            try {
                // Sampling runs off the Swing event thread. The catch below only covers creating
                // and starting the thread, not exceptions thrown inside run.
                Thread loaderThread = new Thread() {

                    @Override
                    public void run() {
                        // loadingProfile is true only while the terrain is being sampled and the
                        // profile set on cs.
                        loadingProfile = true;
                        final Profile p = new Profile();
                        p.setProfileSource(SessionWorkspace.getModelCap().toString());
                        int numVertices = SessionWorkspace.getMaxProfileNodes();
                        if (SessionWorkspace.isProfileFullRes()) {
                            System.out.println("Getting terrain profile at full resolution...");
                            // At full resolution there is one node per grid cell along the
                            // section, e.g. 5000 m / 50 m cells = 100 nodes.
                            numVertices = (int) (cs.getLength() / SessionWorkspace.getModelCap().getCellsize());
                        }
                        System.out.println("Sampling terrain with max nodes of " + numVertices);
                        ArrayList<WZVertex> vertices = SessionWorkspace.getModelCap().getProfile(cs, numVertices);
                        ProfileLine pLine = new ProfileLine(vertices);
                        p.addProfileLine(pLine);
                        // Setting the profile, and the polygon and graphics updates, go back
                        // onto the event thread, since Swing components are updated there.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                cs.setProfile(p);
                                loadingProfile = false;
                                updatePolygons();
                                if (sectionWindow.getGraphicsPanel() != null) {
                                    sectionWindow.getGraphicsPanel().refreshGraphics(false);
                                }
                            }
                        });
                    }
                };
                loaderThread.start();
            } catch (Exception ex) {
                System.out.println("Problem loading terrain profile");
                ex.printStackTrace();
            }
        } else if (this.cs.getProfile() == null) {
            int theSelection = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Cannot generate cross-section capping layer as no\n" + "capping layer grid is set in the session.\n\n" + "Would you like to generate a cap at a fixed\n" + "elevation instead?\n\n" + "(The line will be editable within the cross-section).", "No Capping Layer Detected", JOptionPane.YES_NO_OPTION);
            if (theSelection == JOptionPane.YES_OPTION) {
                String elevation = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Absolute Elevation (metres)", "Elevation", JOptionPane.QUESTION_MESSAGE);
                if (elevation != null) {
                    double elevationD = 0;
                    try {
                        // A non-numeric entry is reported and builds nothing. Cancelling the
                        // dialog returns null and builds nothing.
                        elevationD = Double.parseDouble(elevation);
                    } catch (Exception e) {
                        System.out.println("Elevation not a number");
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Elevation must be a number", "Elevation", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // A fixed elevation cap uses 10 evenly spaced vertices.
                    setFixedElevationProfile(elevationD, 10);
                }
            }
        }
    }

    /**
     * Creates a profile line of length of the active section with a capping layer at the input
     * elevation.
     * @param elevation The elevation of the profile.
     * @param numVertices The number of evenly spaced vertices of the profile line.
     */
    public void setFixedElevationProfile(double elevation, int numVertices) {
        if (this.sectionWindow != null) {
            if (this.sectionWindow.getGraphicsPanel() != null) {
                // The undo entry is stacked only when a window and graphics panel exist, and
                // always before the profile is replaced.
                sectionWindow.getGraphicsPanel().stackUndoable("Profile Change");
            }
        }
        Profile p = new Profile();
        p.setProfileSource("Digitized");
        // The profile is attached to cs before its line is added, and the line is filled before
        // polygons are regenerated.
        this.cs.setProfile(p);
        ProfileLine fixedLine = new ProfileLine();
        // The interior vertices start one increment along. For example, a length of 900 m with 10
        // vertices puts vertices at 0, 100, ..., 900.
        double currPos = this.cs.getLength() / (numVertices - 1);
        double increment = this.cs.getLength() / (numVertices - 1);
        WZVertex firstVertex = new WZVertex(0, elevation);
        fixedLine.addVertex(firstVertex);
        for (int i = 1; i < (numVertices - 1); i++) {
            WZVertex syntheticVertex = new WZVertex(currPos, elevation);
            fixedLine.addVertex(syntheticVertex);
            currPos += increment;
        }
        // The last vertex is placed at the exact section length rather than at the accumulated
        // currPos. The first and last vertices are always added, so the line has at least two.
        WZVertex lastVertex = new WZVertex(this.cs.getLength(), elevation);
        fixedLine.addVertex(lastVertex);
        p.addProfileLine(fixedLine);
        updatePolygons();
    }

    /**
     * Builds a profile with a vertex at each map-line point, using the collar
     * height where the point is a borehole that has one, otherwise zero.
     */
    public void generateProfileFromBoreholeTops() {
        // Unlike setFixedElevationProfile, this needs sectionWindow and its graphics panel to be
        // non-null.
        sectionWindow.getGraphicsPanel().stackUndoable("Profile Change");
        Profile p = new Profile();
        p.setProfileSource("Digitized");
        this.cs.setProfile(p);
        ProfileLine fixedLine = new ProfileLine();
        // The map keeps insertion order, so profile vertices come out in map-line order with their
        // distance in metres as W.
        for (PointXY pxy : this.mMapLineCoordinates.keySet()) {
            double wPos = mMapLineCoordinates.get(pxy);
            double zValue = 0d;
            // Only map-line points that are Borehole instances with a collar height get a non-zero
            // Z.
            if (pxy instanceof Borehole) {
                Borehole bh = ((Borehole) pxy);
                if (bh.hasCollarHeight()) {
                    zValue = bh.getCollarHeight();
                }
            }
            fixedLine.addVertex(new WZVertex(wPos, zValue));
        }
        p.addProfileLine(fixedLine);
        updatePolygons();
    }

    /**
     * Rebuilds the mesh profiles of the section for each mesh loaded in the session.
     *
     * @see #loadSingleMeshProfile(TriangleMesh)
     */
    public void loadMeshProfiles() {
        System.out.println("loadMeshProfiles()");
        // Cleared first, so meshes no longer loaded in the session lose their profiles.
        this.meshProfiles.clear();
        if (SessionWorkspace.getLoadedMeshes() != null) {
            if (SessionWorkspace.getLoadedMeshes().size() > 0) {
                for (TriangleMesh tMesh : SessionWorkspace.getLoadedMeshes()) {
                    loadSingleMeshProfile(tMesh);
                }
                return;
            }
        }
    }

    /**
     * Loads a mesh profile and stores the returned Profile instance into the {@link DrawableSection#meshProfiles}
     * hash map if it has any profile lines.
     * 
     * @param theMesh The triangle mesh to use to create the profile
     */
    public void loadSingleMeshProfile(TriangleMesh theMesh) {
        System.out.println("Building profile through mesh " + theMesh.getName());
        // The shared TriangleUtils.TMP_Intersects collection is emptied before each mesh, so
        // entries from an earlier mesh are not carried into this one.
        TriangleUtils.TMP_Intersects.clear();
        Profile p = TriangleUtils.getProfileMZ(theMesh, this.cs.getMapLine().getCoordinates());
        // Meshes that give a null profile or no profile lines have no entry in meshProfiles.
        if (p != null && p.getProfileLines().size() > 0) {
            this.meshProfiles.put(theMesh, p);
        }
    }


    public void setMeaningfulEdit(boolean b) {
        this.meaningfulEdit = b;
    }

    public boolean isMeaningfulEdit() {
        return meaningfulEdit;
    }
    
    public void clearActiveImage() {
    	// The drag and resize flags are reset together with the image, so neither stays set
    	// without an active image.
    	this.activeImage = null;
    	this.imageDragging = false;
        this.imageResizing = false;
    }
    
    public VerticalRegisteredImage getActiveImage() {
    	return activeImage;
    }
    
    public boolean isImageDragging() {
    	return imageDragging;
    }
    
    public boolean isImageResizing() {
    	return imageResizing;
    }

	public SectionPolygonGenerator getPolygonEngine() {
		return polygonGenerator;
	}
	
	public boolean isiSLoaded() {
		return iSLoaded;
	}
  

  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public boolean checkForCroplineSnaps(double wPos, Cropline cropline) {
    // With no correlation lines in the section, the result is false.
    if (cs.getCorrelationLines() != null) {
      /*  Look through each correlation line in the section.  If the RockCode matches that of the Cropline 
          we're checking against, see if any vertices match the same W values. 
      */
      for (CorrelationLine eachCL: cs.getCorrelationLines()) {
        if (eachCL.getRockCode().equalsIgnoreCase(cropline.getRockCode())) {
          for (WZVertex eachWZ:eachCL.getVertices()) {
            // W values must be exactly equal; no tolerance is applied here.
            if (eachWZ.getW() == wPos) {
              // A vertex counts if it is snapped to outcrop, or if it is snapped to a correlation
              // line or fault that is itself snapped to a cropline. The cast matches the snap type
              // tested just before it.
              if ((eachWZ.isSnappedToOutcrop()) ||
                  (eachWZ.isSnappedToCorrelationLine() && ((CorrelationLineSnapObject)eachWZ.getSnappedObject()).isSnappedToCropline()) ||
                  (eachWZ.isSnappedToFault() && ((FaultSnapObject)eachWZ.getSnappedObject()).isSnappedToCropline())) {
                return true;
              }
            }
          }
        }
      }      
    }
    return false;
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public boolean isSnappedToCropLine() { return snappedToCropline; }
  
  /**
   * Returns the W of an end vertex that the active correlation-line node should join to, or
   * Double.MAX_VALUE as a "no join" sentinel that callers must test for. Only the first
   * correlation line with a qualifying end is used, not the closest one across all lines.
   */
  private double wPosForRelatedJoin() {
      /*  If there is an active line and node, and it's a CorrelationLine AND 
            not currently snapped, we should see if we're still close enough to join
            with another CL in the section.*/
      double wPos_DEFAULT = Double.MAX_VALUE;
      if ((activeLine != null) && (activeNode != null) && (activeLine instanceof CorrelationLine) && !activeNode.isSnapped()) {      
      
        // The search radius is 24 pixels (pixelTolerance 4 plus 20), converted to WZ units. Only
        // element [0], the W tolerance, is compared below.
        double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance + 20);
        for (CorrelationLine eachCL:cs.getCorrelationLines()) {
          if ((eachCL != null) && (eachCL.getFirstVertex() != null) && (eachCL.getLastVertex() != null)) {
            
              /*  We want to assess each end of the CLs against the active node we're currently
                  dragging.*/
            WZVertex first = eachCL.getFirstVertex();
            WZVertex last = eachCL.getLastVertex();

            // Each delta stays at MAX_VALUE unless that end is joined or is a subdivision marker.
            // A non-qualifying end therefore never wins the comparison below.
            double wDeltaFirst = Double.MAX_VALUE;
            double wDeltaLast = Double.MAX_VALUE;
            
            boolean foundJoin = false;
            
              //  Check to see if we're joined.  There are two possible valid conditions
              //    for the target of the join.
            if (first.isJoinedToCorrelationLine()) {
                /*  Both nodes may be valid, so check both and get the absolute delta
                    between the W-values of each node.  The one with a W-value closest
                    to the W-value of the active node is the one we're trying to join with. */
              wDeltaFirst = Math.abs(first.getW() - activeNode.getW());
              foundJoin = true;
            }
            if (last.isJoinedToCorrelationLine()) {
              wDeltaLast = Math.abs(last.getW() - activeNode.getW());
              foundJoin = true;
            }
            if (first.isSubdivisionMarker()) {
              wDeltaFirst = Math.abs(first.getW() - activeNode.getW());
              foundJoin = true;
            }
            if (last.isSubdivisionMarker()) {
              wDeltaLast = Math.abs(last.getW() - activeNode.getW());
              foundJoin = true;
            }

            if (foundJoin) {
              WZVertex snapCandidate = first;
              double snapDelta = wDeltaFirst;
              // When both deltas are equal, the first vertex is kept.
              if (wDeltaLast < wDeltaFirst) {
                snapCandidate = last;
                snapDelta = wDeltaLast;
              }
              
              /*  In a WZ sense, they must be within a tolerance of each other, and the active
                  node must lie above the candidate. If so, we'll snap. */
              if ((snapDelta < wzTolerance[0]) && (activeNode.getZ() > snapCandidate.getZ())) return snapCandidate.getW();              
            }  
          }
        }      
      }
      return wPos_DEFAULT;
    }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  /** This method is used to indicate to the DrawableSection that the
   *  active line that was being modified should be treated as complete.
   * @param newLine forces the digitization check of the active line
   */
  public void deactivateLine(boolean newLine) {
    suspendPolygonBuilder = false;
    /*  If the first or last node of the active line is not snapped,
        or the line is new, check the line's digitization.*/
    if ((getActiveLine() != null) && (getActiveNode() != null) && (((activeLine.isFirstNode(getActiveNode())) && !activeNode.isSnapped()) || ((activeLine.isLastNode(getActiveNode())) && !activeNode.isSnapped())) || (newLine)) {
      checkLineDigitization();
    }
    
    // This runs before the active line is cleared below, because it is handed the current active
    // line.
    ObjectModifier.firstLineMod(getActiveLine(), cs);    
    
    SessionWorkspace.refreshTreePane();
    // The line and node are cleared last, so the refresh above and firstLineMod still see them.
    setActiveLine(null);
    setActiveNode(null);
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  /** 
   * @return the spatial coverages detected as intersecting a line in the section
   */
  public HashMap<List<Line2D.Double>, SpatialCoverage> getDetectedSpatialCoverageLineIntersects() { return detectedSpatialCoverageLineIntersects; }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public Map<Borehole, DrawableBorehole> getDrawableBoreholes() { return drawableBoreholes; }
    
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public List<DrawablePrimitiveShape> getDrawablePrimitiveShapes() { return drawablePrimitiveShapes; }
    
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public void createDrawablePrimitiveShape(DrawablePrimitiveShape dps) {
    // The list is created lazily. Duplicates are not checked, so adding the same shape twice
    // stores it twice.
    if (drawablePrimitiveShapes == null) drawablePrimitiveShapes = new ArrayList<>();
    drawablePrimitiveShapes.add(dps);
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public DrawablePrimitiveShape getDrawablePrimitiveShape(PrimitiveShape ps) {
    if ((drawablePrimitiveShapes != null) && (drawablePrimitiveShapes.size() > 0)) {
      for (DrawablePrimitiveShape dps: drawablePrimitiveShapes) {
        // Matching is by identity, not equals(), and the first match wins. Null is returned when
        // there is no list or no match.
        if (dps.getPrimitiveShape() == ps) return dps;
      }
    }
    return null;
  }    
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
    
  public PolygonWZ findActivePolygon(int mousePositionX, int mousePositionY) {
    if ((polygonGenerator.getListPolygons() != null) && (polygonGenerator.getListPolygons().size() > 0)) {
      for (PolygonWZ pwz: polygonGenerator.getListPolygons()) {
        if (pwz.contains(mousePositionX, mousePositionY, sectionWindow)) {
          boolean foundOverlayPolygon = false;
          /*  So, it might be honeycombed by another polygon.  If there's another polygon 
              that overlaps here, we take THAT one instead (fall through below) and ignore 
              this polygon.
          */
          if ((pwz.getShape() == null) && (!pwz.getRockName().equals(""))) {
            if ((polygonGenerator.getListBlobs() != null) && (polygonGenerator.getListBlobs().size() > 0)) {
              for (PolygonWZ pwz1:polygonGenerator.getListBlobs()) {
                if (pwz1.contains(mousePositionX, mousePositionY, sectionWindow)) {
                  foundOverlayPolygon = true;
                  break;
                }
              }              
            }
          }
          if (!foundOverlayPolygon) return pwz;
        }
      }      
    }
    /*  No match, now we have to look in the Blob area (disconnected sections, etc) */
    if ((polygonGenerator.getListBlobs() != null) && (polygonGenerator.getListBlobs().size() > 0)) {
      for (PolygonWZ pwz:polygonGenerator.getListBlobs()) {
        if (pwz.contains(mousePositionX, mousePositionY, sectionWindow) && (pwz.getShape() == null) && (!pwz.getRockName().equals(""))) return pwz;
      }      
    }
    return null;
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public PrimitiveShape getActivePrimitiveShape() { return activePrimitiveShape; }  
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public void setActivePrimitiveShape(PrimitiveShape activePrimitiveShape) {
    this.activePrimitiveShape = activePrimitiveShape;
  }  
  
  
  
  private boolean isPhaseShapeVisible(FlexibleAttribution shape,
      ProfileWindowLayer pwl) {
    // A shape with no CSM_HANDLE attribute is always treated as visible.
    if((shape.getAuxiliaryAttributes().getAuxiliaryAttributes().size()!=0)&&
        shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE")!=null){
      AuxiliaryAttribute attr = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE");
      /*
       *   Retrieve the handle, which is then used to look up the ModelComponent object
       *   in the CSMManager.  The ModelComponent is then queried.
       */
      String handle = attr.getValue();
      ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(handle);
      // A handle that no longer resolves to a component hides the shape.
      if (mc == null) return false;
      Phase componentPhase = CSMManager.getSite().findPhaseForModelComponent(mc);
      // The component's phase must be the very layer being drawn. Otherwise the shape is hidden
      // even if its type flag is on.
      if (componentPhase != pwl.getLayer()) return false;
      if(mc instanceof Source && componentPhase.areSourcesVisible()) return true;
      if(mc instanceof Pathway && componentPhase.arePathwaysVisible()) return true;
      if(mc instanceof Receptor && componentPhase.areReceptorsVisible()) return true;
      if(mc instanceof Contaminant && componentPhase.areContaminantsVisible()) return true;
      return false;
    }
    return true;
  }
  
  private void computeLayerModelSlice(LayerModel model, boolean forceRebuild) {
    // A cached slice is reused unless a rebuild is forced, or the slice is missing, null or stale.
    if ((!forceRebuild) && (modelSlices.containsKey(model)) && (modelSlices.get(model) != null) && (!modelSlices.get(model).isStale())) return;    
    // Slices depend on the current TimeKeeper, which is why a clock change clears the cache.
    ModelSlice slice = ModelUtilities.createSlice(model, cs, tk);
    modelSlices.put(model, slice);    
  }
  
  public void drawLayerModel(Graphics2D g2d, ProfileWindowLayer wl) {
    LayerModel model = (LayerModel) wl.getLayer();
    //  Label the model that is being drawn.
    g2d.drawString("MODEL " + model.getName() + " @ " + model.getCellsize() + "m", 100, 50);
    //  Get the slice - the method will decide if it's fresh enough:
    computeLayerModelSlice(model, false);
    //  Now get the potentially fresh slice back out:
    ModelSlice slice = modelSlices.get(model);
    if (slice == null) {
      g2d.drawString("! MODEL SLICE PROBLEM, PLEASE REBUILD MODEL !", 100, 100);
      //  Nothing to do - display an error and return
      return;
    } 
    /*  Iterate over the model's ACTIVE layers.  For each active layer, get the values
        and draw them against the WZ-positions.  */
    for (ModelLayer layer: model.getActiveLayers()) {
      
      // Layer values are indexed in step with the slice's W positions through i. Both lists must
      // be the same length.
      List<Double> values = slice.getLayerValues(layer);
      
      if (values == null) continue;
      
      int i=0; 
      for (double w: slice.getWPositions()) {
        //  Get the value in the current iteration that will be used for drawing.
        double baseValue = values.get(i);
        /*  Only a real ordinate (not NaN or an out-of-range value) updates the Z range. */
        if (!Double.isNaN(baseValue) && (baseValue > -9999.00) && (baseValue < 9999.00)) {
          updateZRangeBuffer(baseValue);
        }        
        //  Try to get the values from the layer just above this layer, if it exists.
        double topValue = Double.NaN;
        /*  If the current layer isn't the top layer, use the nearest layer above with a usable
            value, and fall back to the clip value if there is none. */
        if (!model.isTopLayer(layer)) {
          List<ModelLayer> layersAbove = model.getLayersAbove(layer, true);
          // The reversed order is what makes the loop below meet the nearest layer first.
          Collections.reverse(layersAbove);
          boolean foundUsableValue = false;
          for (ModelLayer layerAbove:layersAbove) {
            if (slice.getLayerValues(layerAbove) == null) continue;
            double elevAbove = slice.getLayerValues(layerAbove).get(i);
            // Values at or above 9998 count as no data. A NaN also fails this test, so it is
            // skipped too.
            if (elevAbove < 9998.00) {
              topValue = elevAbove;
              foundUsableValue = true;
              break;
            }
          }
          if (!foundUsableValue) topValue = slice.getClipValues().get(i);
        } else {
          /*  it had better be a top-layer because above it there is nothing! */
          topValue = slice.getClipValues().get(i);
        }
        //  Draw this on the WZ coordinates.  
        g2d.setColor(layer.getPreferredColour());
        //  Convert both corners to XY:
        double halfCell = model.getCellsize()/2.0;
        Point2D.Double topLeftPt = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(w - halfCell, topValue), sectionWindow.getScaling(), sectionWindow.getScope());
        // Only the right edge is clipped to the section length; the left edge is not clamped. For
        // example, with a 50 m cell, the column at w=0 spans -25 to 25, and the one at w=length
        // spans length-25 to length.
        Point2D.Double bottomRightPt = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(Math.min(w + halfCell,cs.getLength()), baseValue), sectionWindow.getScaling(), sectionWindow.getScope());
        double width = bottomRightPt.getX() - topLeftPt.getX();
        // If the top value lies below the base, the height comes out negative. Such a rectangle is
        // empty and fill draws nothing.
        double height = bottomRightPt.getY() - topLeftPt.getY();
        Rectangle2D.Double column = new Rectangle2D.Double(topLeftPt.getX(), topLeftPt.getY(), width, height);
        g2d.fill(column);
        // The paint is reset after each column, so the next column starts from black until its
        // layer colour is set.
        g2d.setPaint(Color.BLACK);
        i++;        
      }
    }
    if (sectionWindow.isLegendVisible()) drawModelLegend(g2d, model);
  }
  
  private void drawModelLegend(Graphics2D g2d, LayerModel model) {
  // The legend is drawn only if HOG_LEGEND_VIS equals "TRUE", ignoring case.
  if ((model.hasLayers()) && (model.getAuxiliaryAttributes() != null) && (model.getAuxiliaryAttributes().getAttributeValue("HOG_LEGEND_VIS")!=null) && (model.getAuxiliaryAttributes().getAttributeValue("HOG_LEGEND_VIS").equalsIgnoreCase("TRUE"))) {
      Font f = g2d.getFont();
      g2d.setFont(f.deriveFont(Font.BOLD));
      double startX = 25;
      double increment = 5;
      double boxSize = 20;
      // Space is reserved for all layers, including inactive ones, with a 55 px bottom margin. For
      // example, 4 layers in a 600 px window gives 600 - (4*25 + 55) = 445.
      double startY = sectionWindow.getHeight() - ((model.getLayers().size() * (boxSize + increment)) + 55);
      for (ModelLayer l:model.getLayers()) {
        // Inactive layers are skipped, but their reserved space stays, so the boxes begin higher
        // than needed.
        if (!l.isActive()) continue;
        Rectangle2D.Double r = new Rectangle2D.Double(startX, startY, boxSize, boxSize);
        g2d.setPaint(Color.BLACK);
        g2d.drawString(l.getName(), (int)(r.getMaxX() + 15), (int) (r.getCenterY() + (g2d.getFontMetrics().getHeight()/2)));
        startY += boxSize + increment;
        if (sectionWindow.isColourFilled()) {
          g2d.setPaint(l.getPreferredColour());
        } else {
          g2d.setPaint(Color.WHITE);
        }
        g2d.fill(r);
        g2d.setPaint(Color.BLACK);
        g2d.setStroke(new BasicStroke(1));
        g2d.draw(r);
      }  
      // Restores the caller's font, which was switched to bold above.
      g2d.setFont(f);
    }    
  }
  
  public void drawGridLayer(Graphics2D g2d, ProfileWindowLayer wl) {
  
    Grid2DDataObject gdo = (Grid2DDataObject) wl.getLayer();    
    
    //  Default colour from the rock code library.
    Color c = RockCodeLibrary.getColourByName(gdo.getName());
    
    //  A preferred colour setting in the AAs overrides it.
    String rgb = wl.getAuxiliaryAttributes().getAttributeValue("PREFERRED_COLOUR").trim();
    if (rgb.length() > 1) {
      // The expected format is three comma-separated integers "r,g,b". A value of length 0 or 1
      // keeps the library colour.
      String[] rgbVals = rgb.split(",");
      int r = (int) Integer.valueOf(rgbVals[0]);
      int g = (int) Integer.valueOf(rgbVals[1]);
      int b = (int) Integer.valueOf(rgbVals[2]);
      c = new Color(r, g, b);
    }
    
    if (c.equals(RockCodeLibrary.getDefaultColour())) {
      //  If we had to fall all the way back here, we change it to 
      //  a permanent random colour for this layer.
      c = RockCodeLibrary.generateRandomColour();
      // Writing the random colour back makes it persist, so later repaints reuse it instead of
      // drawing a new one.
      String cStr = String.valueOf(c.getRed()) + "," + c.getGreen() + "," + c.getBlue();
      wl.getAuxiliaryAttributes().setAttributeValue("PREFERRED_COLOUR", cStr);      
    }
    
    //  What if there's a max number of profile nodes setting?  Use 100 max as default:
    int maxNodes = 100;
    // One node per cell along the section, plus one endpoint. For example, a length of 1000 with a
    // cellsize of 50 gives 21.
    int fullRes = (int) (cs.getLength()/gdo.getCellsize()) + 1;
    String nodeSetting = wl.getAuxiliaryAttributes().getAttributeValue("MAX_PROFILE_NODES");
    // An empty setting keeps the default of 100. "FULL", in any case, uses full resolution.
    if (!nodeSetting.equals("")) {
      if (nodeSetting.equalsIgnoreCase("FULL")) {
        maxNodes = fullRes;
      } else {
        maxNodes = Integer.valueOf(nodeSetting);
      }
    }
    // Values below -5 are negated, so -20 becomes 20. Values from -5 to 4 become 5. The result is
    // then capped at fullRes, which can bring it under 5.
    if (maxNodes < 5) {
      if ((maxNodes < -5)) {
        maxNodes = 0 - maxNodes;
      } else {
        maxNodes = 5;
      }
    }
    if (maxNodes > fullRes) maxNodes = fullRes;
    //  Profile in raster WZ coordinates:
    ArrayList<WZVertex> gridProfileVertices = gdo.getProfile(cs, maxNodes);
    //  So that we can set our Z-autoscale later in the process, using only real values
    for (WZVertex wzv:gridProfileVertices) {
      double zVal = wzv.getZ();
      // Only real ordinates feed the Z autoscale. NaN and ±9999 no-data values are excluded.
      if (!Double.isNaN(zVal) && (zVal > -9999.00) && (zVal < 9999.00)) {
        updateZRangeBuffer(zVal);
      }
    }
    
    //  Draw each contiguous chunk of data.  A real zero is not drawn; it breaks 
    //  the path and drawing picks up again after it.  
    GeneralPath gp = new GeneralPath();
    boolean started = false;
    for (WZVertex wzv: gridProfileVertices) {
      // A zero within 1e-10 ends the current subpath, and the next real point starts a new one
      // with moveTo.
      if (Math.abs(wzv.getZ() - 0) < 1e-10) {
        started = false;
        continue;
      }
      //  Convert each wzv into panel XY coordinates.      
      Point2D.Double screenPt = PanelCoordinateTranslation.translatePanelWZToXY(wzv, sectionWindow.getScaling(), sectionWindow.getScope());
      if (!started) {
        gp.moveTo(screenPt.getX(), screenPt.getY());
        started = true;
      } else {
        gp.lineTo(screenPt.getX(), screenPt.getY());
      }      
    }
    //  gp should now be pixel-perfect XY coordinates for the profile, as-seen in the 
    //  profile window.
    
    g2d.setStroke(new BasicStroke(1));
    String lw = "";
    if (wl != null) lw = wl.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
    if (lw.length() > 0) {
      try{
        Integer lwi = Integer.valueOf(lw);
        // Only weights from 1 to 10 are applied. Any other value, or text that is not an integer,
        // leaves the 1 px stroke set above.
        if ((lwi > 0) && (lwi <= 10)) g2d.setStroke(new BasicStroke(lwi));      
      } catch (Exception e) {
        System.err.println("Line weight must be an integer");
      }      
    }
    
    g2d.setPaint(c);
    g2d.draw(gp);
    
    //  If this is the active layer, draw caps at both ends.
    if (sectionWindow.getActiveLayer() == wl) {
      // The caps use the first and last profile vertices, even when those are zero values that the
      // path skipped.
      WZVertex p1 = gridProfileVertices.get(0);
      Point2D.Double screenP1 = PanelCoordinateTranslation.translatePanelWZToXY(p1, sectionWindow.getScaling(), sectionWindow.getScope());

      WZVertex p2 = gridProfileVertices.get(gridProfileVertices.size()-1);
      Point2D.Double screenP2 = PanelCoordinateTranslation.translatePanelWZToXY(p2, sectionWindow.getScaling(), sectionWindow.getScope());
      
      //  A little arrow, thing or whatever you want to call it:
      GeneralPath gp1 = new GeneralPath();
      gp1.moveTo(screenP1.getX(), screenP1.getY());
      // The left cap is a triangle pointing back at the first point and extending 10 px left. The
      // right cap mirrors it 10 px to the right.
      gp1.lineTo(screenP1.getX()-10, screenP1.getY()-10);
      gp1.lineTo(screenP1.getX()-10, screenP1.getY()+10);
      gp1.closePath();
      g2d.fill(gp1);
      
      GeneralPath gp2 = new GeneralPath();
      gp2.moveTo(screenP2.getX(), screenP2.getY());
      gp2.lineTo(screenP2.getX()+10, screenP2.getY()-10);
      gp2.lineTo(screenP2.getX()+10, screenP2.getY()+10);
      gp2.closePath();
      g2d.fill(gp2);      
    } 
  }  
  
  @Override
  public void updateClockWatcher(TimeKeeper tk) {
    this.tk = tk;
    // A new TimeKeeper invalidates every cached slice. They are rebuilt lazily on the next draw.
    if ((tk != null) && (!modelSlices.isEmpty())) {
      clearModelSlices();
    }
  }
    
  public void setCrossSection(CrossSection newCS) {
    cs = newCS;
  }

  public void clearModelSlices() {
    modelSlices.clear();
  }
  
  public void createSettingsButton(Point2D.Double anchorPoint) {
    if (anchorPoint != null) {
      double xPos = anchorPoint.getX();
      double yPos = anchorPoint.getY();
      // The button is a 24x24 px rounded box offset 10 px right of and below the anchor. A null
      // anchor leaves any existing button unchanged.
      settingsButton = new RoundRectangle2D.Double(xPos + 10, yPos + 10, 24, 24, 4, 4);
    }
  }
  
  public void clearSettingsButton() {
    settingsButton = null;
  }
  
  public boolean detectSettingsButtonClick(Point2D.Double clickPoint) {
    //  If we have a settings button in this section, check to see if it has been 
    //  pressed or not.  Return true or false accordingly...
    if ((settingsButton != null) && (settingsButton.contains(clickPoint))) return true;
    return false;
  }

}
