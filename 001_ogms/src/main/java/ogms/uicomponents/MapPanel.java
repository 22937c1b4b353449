package ogms.uicomponents;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;
import ogms.net.wms.WebMapServiceLayer;
import ogms.observer.WindowObserver;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableModelledGrid;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.MapObject;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geometry.CorrelatedExtent;
import uk.ac.draviren.squirrel.api.geometry.EnclosedSpatialExtent;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.util.Iterator;
import ogms.api.grid.Regular3DGrid;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.DrawableShapeGroup;
import ogms.renderers.DrawableSpatialCoverage;
import ogms.renderers.DrawableTriangleMesh;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.properties.PhysicalPropertiesStats;
import uk.ac.draviren.squirrel.api.cultural.Postcode;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import java.awt.Font;
import java.awt.event.MouseEvent;
import javax.swing.JOptionPane;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.ShapeLayerManager;
import ogms.sitemodel.ModelComponentFactory;
import ogms.utilities.LocalGridSystemRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTile;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTileServer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointUtilities;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.SiteBoundaryLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import uk.ac.draviren.squirrel.api.geometry.Coverage;
import uk.ac.draviren.squirrel.api.geometry.PolygonWithHoles;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import ogms.context.LayerQueryEngine;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.MapShapeSplitter;
import uk.ac.draviren.squirrel.api.metadata.IdentifyResult;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.ObjectSelectorUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import ogms.licensing.LicenseManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFeature;
import uk.ac.draviren.squirrel.api.geometry.CroplineUtils;
import uk.ac.draviren.squirrel.api.geometry.FaultAndCroplineUtils;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.IndexedCoord;
import ogms.api.grid.Voxel;
import ogms.api.grid.VoxelColumn;
import ogms.api.image.GenericImage;
import ogms.utilities.BareBonesBrowserLauncher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.util.geom.triangulation.EarClippingTriangulator;
import java.util.TreeMap;
import javax.swing.SwingUtilities;
import ogms.io.DatabaseHandler;
import java.awt.GridLayout;
import java.io.BufferedWriter;
import java.io.FileWriter;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import ogms.porcupine.uicomponents.BoreholeDialog;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import ogms.net.wms.WMSResource;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridUtilities;
import java.awt.FontMetrics;
import ogms.api.reference.DictionaryEntry;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultProperty;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.porcupine.DefaultTrackRenderer;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackRenderer;
import uk.ac.draviren.squirrel.util.graphics.GraphicsUtilities;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import uk.ac.draviren.squirrel.api.geometry.PolygonUtils;
import java.awt.geom.Arc2D;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import ogms.net.wms.WebMapService;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.undo.UndoManager;

/**
 * This class represents the panel at the core of the map window, and controls most of the interactions between the user and the system 
 *
 */

public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {
	
	/**
	 * Pairs a path with its parent path and a level number; instances order by level.
	 */
	class PolygonPath implements Comparable<PolygonPath> {
		Path2D.Double parentPath;
		Path2D.Double thePath;
		int levelNo;
		
		PolygonPath(Path2D.Double _parent, Path2D.Double _path, int _levelNum) {
			parentPath = _parent;
			thePath = _path;
			levelNo = _levelNum;
		}
		
		@Override
		public String toString() {
			// A missing parent prints as "NULL", and each entry ends with a newline so that a
			// printed list shows one path per line.
			return (parentPath == null ? "NULL" : parentPath.toString())+" : "+thePath.toString()+" : "+levelNo+"\n";
		}

		@Override
		public int compareTo(PolygonPath other) {
			// Negating the difference sorts in descending level order, so higher levels come
			// first: levels 2 and 5 sort as 5 then 2.
			return (this.levelNo - other.levelNo) * -1; 
		}
	}
	
	
	private static Color groundhogGreen = new Color(51, 153, 51);
	
	/**
	 * One decimal place, using the default locale's decimal separator, so 3.14 formats as "3.1" or
	 * "3,1".
	 */
	private DecimalFormat oneDPFormat = new DecimalFormat("0.0");
	private ImageIcon dropletIcon = new ImageIcon(ResourceLoader.getInstance().getImage("droplet.gif"));
	/**
	 * Static icons are loaded once and shared by all panels, whereas the droplet icon above is
	 * loaded for each panel.
	 */
	private static ImageIcon modellingIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif"));
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));
	private static ImageIcon cocoChanel = new ImageIcon(ResourceLoader.getInstance().getImage("style.gif"));

	
	@SuppressWarnings("serial")
	public class PolygonNotEnclosedException extends Exception {
		String error;
		EnclosedSpatialExtent polygonInError;
		public PolygonNotEnclosedException(String errorMessage) {
			error = errorMessage;
		}
		
		public PolygonNotEnclosedException(String errorMessage, EnclosedSpatialExtent aboutPoly) {
			error = errorMessage;
			polygonInError = aboutPoly;
		}
		
		@Override
		public String getMessage() {
			return error;
		}

		@Override
		public String toString() {
			// Without an attached polygon only the message is shown; String.valueOf turns a null
			// message into "null".
			if (polygonInError == null) {
				return String.valueOf(getMessage());
			}
			// The first and last vertices are reported so the two ends of the polygon can be
			// compared.
			List<Point2D> problemPoly = polygonInError.getVerticesAs2DList();
			return getMessage()+"\nPolygon errors: "+
			"\nFirst vertex: "+problemPoly.get(0)+
			"\nLast vertex: "+problemPoly.get(problemPoly.size()-1);
		}
		
	}
	
	
	private boolean boreholesVisible = true;
	private boolean propertiesVisible = true;
	

	private MapWindow controllingWindow = null;
	private MapContext mc = null; //takes out the need to access via the controllingWindow - shortcut
	
	private List<MapObject> mapObjects = null;
	
	private Map<Integer, DrawableMapShape> drawableCSMShapes = new HashMap<Integer, DrawableMapShape>();
	private Map<Integer, DrawablePrimitiveShape> drawableCSMPShapes = new HashMap<Integer, DrawablePrimitiveShape>();
	
	
	private MapObject corrExtMapObject = null;
	
	
	private Point2D.Double previousMouse = null;
	
	private MapObject active = null;
	private Object hoverObject = null;
	private int hoverX = 0;
	private int hoverY = 0;
	
	private boolean foundMapObject = false;
	private Point2D.Double penStart = null;
	private Point2D.Double penVectorPt = null;
	
	private int pixelTolerance = 4;
	private double xyTolerance = 0;
	
	// Window observer
	private WindowObserver windowObserver = null;

	/**
	 * True if the crosshairs have been drawn, false otherwise.
	 */
	private boolean crossHairDrawn = false;
	
	private boolean elevationsVisible;
	
	private boolean useSimplification;
	private boolean useBoundarySimplification = true;
	
	/** A list containing all the modelled grids to draw */  
	private ArrayList<DrawableModelledGrid> modelledGrids = new ArrayList<DrawableModelledGrid>();
	
	
	private CorrelatedExtent corrExtent = null;
	
	
	private WZVertex hoverWPOS = null;
	private Point2D.Double hoverMapPosition = null;
	
	
	private MapShapePolygon activePolygon = null;
	private WZVertex detectedWPos = null;
	
	private Color backgroundColour = Color.WHITE;
	
	private HashMap<WebMapServiceLayer, BufferedImage> wmsImageCache = new HashMap<WebMapServiceLayer, BufferedImage>();
	
	/**
	 * Whether the user is currently panning the map window.
	 */
	private boolean panning = false;
	/**
	 * Should we force a wms update?
	 */
	private boolean forceWMSUpdate = true;
	
	/**Represents whether we are currently extending an existing section*/
	private boolean extendingSection = false;
	/**Represents whether we are currently modifying an existing section*/
	private boolean modifyingSection = false;
	/**The section object we are extending*/
	private DrawableMapLine activeExtendingSectionObject = null;
	
	//annotation options
	private GeoregisteredImage activeImage = null;
	private PrimitiveShape activePrimitiveShape = null;
	private Point2D.Double startImageDragPos = null;
	private boolean pictureMoving = false;
	private boolean pictureResizing = false;
	private boolean arrowMoving = false;
	private boolean arrowResizing = false;
	
	private Point2D.Double startLabelDragPos = null;
	private Point2D.Double startCalloutDragPos = null; 

	private Point2D.Double topLeftScreen;
	private Point2D.Double bottomRightScreen;
	
	private double graticuleCellWidth;
	
	private int sliderPosition = -1; 
	private boolean sliderIsDraggable;
	
	private TimeKeeper tk;
	
	private boolean hoverCTRL;
	
	private Point2D.Double lastMousePos;    
	private Point2D.Double preMoveMousePos; 
	
	
	/**List of points that will later form a map shape*/
	private List<PointXY> mapShapeCoords;
	
	private MapPanel self;
	
	private FloatingPalette palette = null;
	
	private Label activeLabel;
	private Callout activeCallout;
	
	//When Callout is moved and gizmo overlapping label, should normally move callout, use this variable instead to
	//signify interest in dragging the label
	private boolean dragCalloutByLabel = false; 
	
	private Picture activePicture;
	private Arrow activeArrow;
	
	
	private Shape activeShape;
	private Annotation activeAnnotation;	
	
	/**Stores the last centre point of the map*/
	private PointXY lastCentrePoint;
	
	/**
	 * set to true if we are drawing a new style grey scale cross section
	 */
	private boolean drawingNewStyleCrossSection;
	
	/**Holds the image we are panning*/
	private BufferedImage pannedImage;
	
	
	/**Records point at which the mouse was pressed, used to turn panning on if mouse moves*/
	private int lastMousePressX, lastMousePressY, lastMouseDragX, lastMouseDragY;
	
	private Point2D.Double activationPointScreenXY;
	private Rectangle2D.Double agsButton = null;
	
	public MapPanel(MapWindow mapWindow) {
		// The palette is given the window directly because controllingWindow has not been assigned
		// yet at this point.
		palette = FloatingPalette.newInstance(this,mapWindow);
		this.setLayout(new BorderLayout());
		controllingWindow = mapWindow;
		
		 //takes out the need to access via the controllingWindow
		mc = controllingWindow.getContext();  
		mapObjects = new ArrayList<MapObject>();
		
		// Lets nested and anonymous classes reach this panel without writing MapPanel.this.
		self = this;
		
		// With no modelled grids in the session, the list stays empty.
		if (SessionWorkspace.getModelledGrids() != null) {
			for (GridDataObject gdo : SessionWorkspace.getModelledGrids()) {
				// Only 2D grids get a drawable; other grid types are skipped.
				if (gdo instanceof Grid2DDataObject) {
					Grid2DDataObject gdo2 = (Grid2DDataObject)gdo;
					// Each grid uses the window's scope and scaling as they are at construction
					// time.
					DrawableModelledGrid dmg = new DrawableModelledGrid(gdo2, controllingWindow.getScope(), controllingWindow.getScaling());
					modelledGrids.add(dmg);
				}
			}
		}
		
		
		this.addMouseWheelListener(getZoomListener(controllingWindow));
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		// Without focus the panel receives no key events, so the key listener added below would
		// never fire.
		this.setFocusable(true);
		this.addKeyListener(this);
		// Mouse drags that leave the panel generate synthetic drag events so that the view can
		// scroll.
		this.setAutoscrolls(true);
		
		// Each new panel starts in the default drawing mode.
		controllingWindow.getMapDrawingModes().setDefaultMode();
		
		// Window observer
		windowObserver = new WindowObserver();
		// The observer is registered with the session and then given this panel, so that session
		// notifications can reach it.
		SessionWorkspace.getObservable().register(windowObserver);
		windowObserver.setPanel(this);		
		
	}
	
	private void setActiveObject(MapObject mo) {
		active = mo;
	}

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
	
	
	/**
	 * loops through and draws the layers, starting from the bottom on the list which represents the lowest layer in 
	 * the map display.
	 * @param g2d
	 */
	private void drawLayers(Graphics2D g2d){
		// Layers are only drawn when the configuration reports it has some.
		MapWindowConfiguration mwc = controllingWindow.getMapWindowConfiguration();
		
		//if there are configuration layers to draw 
		boolean hasLayers = (mwc.hasLayers());
		if(hasLayers){
			
			//we draw the layers from the bottom/last to the top/first
			List<WindowLayer> layersCopy = new ArrayList<WindowLayer>();
			// The layers are copied before reversing so the configuration's own order is
			// untouched. The first layer in the list ends up painted last and so on top.
			layersCopy.addAll(mwc.getLayers());
			Collections.reverse(layersCopy);
			
			for(WindowLayer wl: layersCopy){	
				
				//ignore invisible and fully transparent layers
				//also ignores the selected layer which will be drawn later
				if(wl.isVisible() && wl.getTransparency().intValue() <= 99 && wl!= controllingWindow.getActiveLayer()){										
					drawLayer(g2d, wl);
				}
			}

			//always draw the active layer on top
			if(controllingWindow.getActiveLayer()!=null &&
					controllingWindow.getActiveLayer().isVisible()){
				drawLayer(g2d, controllingWindow.getActiveLayer());
			}
		}		
	}
	
	
	/**
	 * Handles a single WindowLayer.
	 * 
	 * It handles transparency.
	 * If the layer is a slider object, it may need clipping to the slider position.
	 * 
	 * In each case, it calls the appropriate drawing function for this object.
	 * @param wl
	 */
	private void drawLayer(Graphics2D g2d, WindowLayer wl){
		//the users current active drawing color
		Color currentCol = g2d.getColor();
		
		//set the default color for the layer if it has one on the aux attributes
		if(wl.getAuxiliaryAttributes()!=null
				&& wl.getAuxiliaryAttributes().getAuxiliaryAttributes()!=null
				&& wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("COLOUR")){
			// COLOUR must hold three comma-separated integers in 0-255. Anything else throws while
			// parsing or in the Color constructor.
			String colourAsString = wl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("COLOUR").getValue();
			String[] rgbStr = new String[3];
			rgbStr = colourAsString.split(",");
			
			int r = Integer.parseInt(rgbStr[0]),
				g = Integer.parseInt(rgbStr[1]),
				b = Integer.parseInt(rgbStr[2]);
			Color c = new Color(r, g, b);
			g2d.setColor(c);
		}
		
		
		//handle transparency
		float transparency = wl.getTransparency().intValue() / 100.0F;
		float opacity=1 - transparency;
		//cope with rounding errors putting opacity out of range
		if (opacity < 0){opacity = 0;}
		if (opacity > 1){opacity = 1;}
		
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		
		//active slider layers draw to the sliderPosition
		boolean cancelClip = false;
		if(controllingWindow.hasSliderObjects() && 
				controllingWindow.getActiveSliderObjects().contains(wl) && controllingWindow.isSliderActive()
				  && getSliderPosition()!=-1){

			cancelClip = true;
			// Only the part right of the slider is drawn. With a width of 800 and the slider at
			// 300, the clip runs from x=300 and is 500 px wide.
			double clipWidth = (double)this.getWidth()-this.getSliderPosition();
			Rectangle2D.Double clip = new Rectangle2D.Double(this.getSliderPosition(), 0, clipWidth, 
					this.getHeight());
			g2d.setClip(clip);
		}
		
		if(wl.getLayer() instanceof AnnotationCollection){
			drawAnnotations(g2d, wl);
		}
		
		if(wl.getLayer() instanceof WebMapServiceLayer){
			drawWMS(g2d, wl);
		}
		
		if(wl.getLayer() instanceof BoreholeDataset){
			drawBoreholes(g2d, wl);
		}
		
		if(wl.getLayer() instanceof GeoregisteredImage){
			drawImage(g2d, wl);
		}
		
		if(wl.getLayer() instanceof BasemapLayer){
			drawMapTiles(g2d, getVisibleExtent());
		}
		
		if(wl.getLayer() instanceof GraticuleLayer){
			drawGraticuleLayer(g2d, wl);
		}
		
		if(wl.getLayer() instanceof SiteBoundaryLayer){
			drawSiteBoundary(g2d);
		}
		
		if(wl.getLayer() instanceof LayerModel){
			drawModel(g2d, wl);
		}
		
		if(wl.getLayer() instanceof CrossSectionLayer){
			drawCrossSections(g2d, wl);
		}
		
		if(wl.getLayer() instanceof DrawableMapShapeLayer){
			drawMapShapes(g2d, wl);
		}
		
		if(wl.getLayer() instanceof Phase){
			drawCSMPhase(g2d, wl);
		}
	
		if(wl.getLayer() instanceof MapPointLayer){
			drawPointLayer(g2d, wl);
		}
		
		// setClip(null) removes every clip, not just the slider one.
		if(cancelClip){
			//remove the clipping area
			g2d.setClip(null);
		}
		
		//undo transparency
		opacity=1f;//returns to total opacity
		// The opaque composite and colour are restored so the next layer starts from the same
		// state.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		
		//return to original colour
		g2d.setColor(currentCol);
	}
	
	private void drawPointLayer(Graphics2D g2d, WindowLayer wl){
		// Any null argument or a non-point layer draws nothing.
		if(g2d!=null && wl!= null && wl.getLayer()!=null && wl.getLayer() instanceof MapPointLayer){
			//default stroke
			g2d.setStroke(new BasicStroke(1));			
			
			//set up improved drawing
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			MapPointLayer layer = (MapPointLayer)wl.getLayer();
			
			//active layer
			boolean isActive = (wl==controllingWindow.getActiveLayer());
			
			Color defaultColour = null;
			// An empty DEFAULT_COLOUR means no layer colour, and unselected points fall back to
			// black.
			String rgb = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
			if(rgb.length() >0){
				String[] rgbVals = rgb.split(",");
				int r = Integer.valueOf(rgbVals[0]);
				int g = Integer.valueOf(rgbVals[1]);
				int b = Integer.valueOf(rgbVals[2]);
				defaultColour = new Color((r),(g),(b));					
			}
			
			//default point diameter
			double diameter = 10;
			String layerDiameter = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_DIAM");
			if(layerDiameter!=null && layerDiameter.length()>0){
				diameter = Double.parseDouble(layerDiameter);
			}

			for(MapPoint p: layer.getPoints()){
				Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(p, controllingWindow.getScope(), controllingWindow.getScaling());
				
				//the drawable point is created on-the-fly and registered for clicking
				DrawableMapPoint dmp = new DrawableMapPoint(p, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
				// Every point is registered on each paint so clicks can be matched to it.
				mapObjects.add(dmp);
				
				if(isActive){//active layer draws orange, or green for the active point
					g2d.setPaint(java.awt.Color.ORANGE);
					
					// The active point is found by equality with the stored point, not by identity
					// of the drawable.
					if(active instanceof DrawableMapPoint && ((DrawableMapPoint)active).getPoint().equals(p)){
						g2d.setPaint(java.awt.Color.GREEN);
					}
					
				}
				else if(defaultColour!=null){
					g2d.setPaint(defaultColour);
				}
				else{
					g2d.setPaint(java.awt.Color.BLACK);
				}
				
				if(MapPointUtilities.isDipMeasurement(p)){
					//check for azimuth
					double rotateDegrees = 0;
					
					//try to read angle from aux attributes
					try{
						rotateDegrees = Double.parseDouble(p.getAuxiliaryAttributes().getAttributeValue("azimuth"));
					}
					catch(Exception ex){
						System.out.println("Non-numeric value found in azimuth field");
					}
					
					//arrow stuff
					int arrLength = 20;
					int headLength = 7;
					
					//get start coord of the arrow, which is the BNG coordinate converted to
					//display coordinates
					PointXY startCoordP = toScreen(p);

					//determine arrow length from radius aux attribute					
					AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();
					AuxiliaryAttribute radiusAttr = attrs.getAuxiliaryAttribute("radius");
					if(radiusAttr!=null){
						try
						{
							double radius = Double.valueOf(radiusAttr.getValue());
							
							//determine the radius point coordinate
							Coord radiusP = new Coord(p.getX()+radius, p.getY());
							PointXY screenRadiusP = toScreen(radiusP);
							// The radius is in map units, so it is measured along the x axis in
							// pixels. If the radius point lands 35 px right of the start, the
							// shaft is 35 px long. Without a radius attribute the shaft keeps the
							// default 20 px.
							arrLength = (int) (screenRadiusP.getX() - startCoordP.getX());				
						}
						catch(NumberFormatException e){
							e.printStackTrace();
						}
					}
					
					//get the end point ... always to the right. The actual arrow is rotated later.
					PointXY endCoordP = new Coord(toScreen(p).getX()+arrLength, toScreen(p).getY());
					
					//use awt classes for the drawing
					Point2D.Double startCoordPixel = new Point2D.Double(startCoordP.getX(), startCoordP.getY());
					Point2D.Double endCoordPixel = new Point2D.Double(endCoordP.getX(), endCoordP.getY());
					Line2D.Double line = new Line2D.Double(startCoordPixel, endCoordPixel);

					//using utility from PointLineUtils class
					Point2D.Double[] barbPoints = PointLineUtils.getArrowHeadCoordinate(
							line.x1, line.y1, line.x2, line.y2, arrLength);
					
					//the barb points are recalculated with a 40 degree head angle
					double phi = Math.toRadians(40);
					double barb = headLength;
					Point2D.Double tip = new Point2D.Double(line.x2, line.y2);
					Point2D.Double tail = new Point2D.Double(line.x1, line.y1);
					double dy = tip.y - tail.y;
					double dx = tip.x - tail.x;
					double theta = Math.atan2(dy, dx);
					double x, y, rho = theta + phi;
					// With the unrotated arrow theta is 0. Pass 0 uses theta+phi and pass 1 uses
					// theta-phi, so the two barbs sit 7 px back from the tip at plus and minus 40
					// degrees, near (tip.x-5.4, tip.y∓4.5).
					for(int j = 0; j < 2; j++) {
						x = tip.x - barb * Math.cos(rho);
						y = tip.y - barb * Math.sin(rho);
						rho = theta - phi;
						barbPoints[j]= new Point2D.Double(x, y);
					}//for
					
					/* the arrow head and shaft are drawn into one shape */
					GeneralPath fullArrow = new GeneralPath();

					 
					Point2D.Double arrP1 = barbPoints[0];
					Point2D.Double arrP2 = barbPoints[1];
					fullArrow.moveTo(arrP1.x, arrP1.y);
					
					fullArrow.lineTo(tip.x, tip.y);
					fullArrow.lineTo(arrP2.x, arrP2.y);

					// Moving back to the tip starts a new subpath, so the shaft is not joined to
					// the second barb.
					fullArrow.moveTo(tip.x, tip.y);

					fullArrow.lineTo(tail.x, tail.y);

					
					g2d.setStroke(new BasicStroke(2));
					
					//the arrow is rotated and drawn directly onto the map panel
					AffineTransform origTrans = g2d.getTransform();
					
					String geologyCode = p.getAuxiliaryAttributes().getAttributeValue("geology");
					
					Color origColour = g2d.getColor();
					
					// A geology code must be longer than one character after trimming to recolour
					// the arrow; otherwise the point's colour is kept.
					if(geologyCode.trim().length()>1){
						g2d.setPaint(RockCodeLibrary.getColourByName(geologyCode));
					}
					
					
					//the dip value is drawn before the rotation, left of the tail
					//or right of it for azimuths above 180 degrees
					String dipValue = p.getAuxiliaryAttributes().getAttributeValue("dip");
					// The dip label is drawn before rotating so the text stays horizontal. It sits
					// 25 px left of the tail, or 5 px right for azimuths above 180, where the
					// arrow points west.
					int labelXPos = (int)(tail.x-25);
					if(rotateDegrees>180){
						labelXPos = (int)(tail.x+5);
					}
					g2d.drawString(dipValue, labelXPos, (int)tail.y);

					// The arrow was built pointing right, so it is turned by azimuth minus 90
					// degrees about the tail, which makes azimuth clockwise from north. Azimuth 90
					// needs no turn, 0 turns by -90 and points up the screen, and 180 points down.
					g2d.rotate((Math.toRadians(rotateDegrees-90)), tail.x, tail.y);
					
					
					g2d.draw(fullArrow);
					g2d.setPaint(origColour);
					// The saved transform is restored so the rotation does not carry over to later
					// points and layers.
					g2d.setTransform(origTrans);//get original transform back
					
					//reset
					g2d.setStroke(new BasicStroke(1));
				}
				//ordinary single datum point, not a dip measurement
				else{
					//draw point as circle
					Ellipse2D.Double dot = new Ellipse2D.Double(screenPos.getX()-diameter/2,screenPos.getY()-diameter/2,
							diameter, diameter);
					
					g2d.fill(dot);
				
					/* draw a border around the point if it is part of the active layer */
					if(isActive){
						g2d.setPaint(java.awt.Color.BLACK);			
						g2d.draw(dot);
					}
					
					if(MapPointUtilities.isModelCleanUpPoint(p)){

						//draw a cross to betray this type of point				
						double crossSize = diameter;//use point diameter, seems to work
						Line2D.Double l1 = new Line2D.Double(screenPos.getX()-crossSize, screenPos.getY()-crossSize, 
								screenPos.getX()+crossSize, screenPos.getY()+crossSize); 
						Line2D.Double l2 = new Line2D.Double(screenPos.getX()-crossSize, screenPos.getY()+crossSize, 
								screenPos.getX()+crossSize, screenPos.getY()-crossSize); 
						
						g2d.setStroke(new BasicStroke(2));
						g2d.draw(l1);
						g2d.draw(l2);
						g2d.setStroke(new BasicStroke(1));
					}
				}
				//end if is dipmeasurement.
		
				//read label field setting, then read the appropriate field
				String labelFieldSetting = wl.getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
				if(labelFieldSetting.length()>0){
					String labelStr = p.getAuxiliaryAttributes().getAttributeValue(labelFieldSetting);
					if(labelStr.length()>0){
						//labels are drawn in black
						g2d.setPaint(java.awt.Color.BLACK);
						// The label is offset by the radius plus 3 px right and up, which is 8 px
						// for the default 10 px diameter.
						g2d.drawString(labelStr, (int)(screenPos.getX()+(diameter/2+3)), (int)(screenPos.getY()-(diameter/2+3)));
					}
				}
			}
			//done drawing points
			//default drawing
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

		}
	}
	
	/**
	 * when a phase is encountered as a layer, a filtered list is retrieved from 
	 * the master shape bucket and converted to drawable shapes.
	 */
	private void drawCSMPhase(Graphics2D g2d, WindowLayer wl){	
		//active layer
		boolean isActive = (wl==controllingWindow.getActiveLayer());
		
		/* get reference to current phase to get shapes from bucket */
		Phase p = (Phase)wl.getLayer();
		
		String labelSetting = p.getAuxiliaryAttributes().getAttributeValue("LABELS_VISIBLE");
		// Labels are shown only when LABELS_VISIBLE equals "true", ignoring case.
		boolean showLabel = labelSetting.equalsIgnoreCase("true");
		

		
		//get reference to the shape bucket that is the store
		MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
		
		//it is actually possible to have data with no phases in the model
		boolean includeNoPhaseShapes = true;
	
		//filter via the phase
		List<MapShape> phaseShapes = CSMManager.getShapesByPhase(p, shapeBucket.getShapes(), includeNoPhaseShapes);
		
		/* check that the phase has shapes */
		if (phaseShapes != null) {
			//use a map to contain the shapes. <shape.hashcode(), dms>
			//keys can be compared to the shapes
			for (MapShape phaseShape : phaseShapes){
				
				/* create a drawable for the shape */
				DrawableMapShape dms = new DrawableMapShape(phaseShape, controllingWindow);
				dms.setMapShapeLayer(ShapeLayerManager.getCSMLayer());
				
				//put in map
				if(!drawableCSMShapes.containsKey(phaseShape.hashCode())){
					drawableCSMShapes.put(phaseShape.hashCode(), dms);
				}
			}
			
			/* draw the stored drawables that are visible and belong to this phase */			
			for (DrawableMapShape dms : drawableCSMShapes.values()){
				// The cache holds drawables from every phase seen so far, so membership in this
				// phase's list decides what is drawn here.
				if(isShapeVisible(wl, dms.getShape()) && phaseShapes.contains(dms.getShape())){
					if(isActive){
						//flag shapes belonging to the active layer
						dms.flagActiveLayer(true);
						
						//if any shape is already the active one, don't set this one active
						if(active instanceof DrawableMapShape && dms!= (DrawableMapShape)active){
							dms.setActive(false);
						}
					}
					else{
						dms.setActive(false);
					}
					dms.draw(wl, g2d, getVisibleExtent());
					
					//labels
					MapShape shape = dms.getShape();
					if(showLabel && shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE") != null){

						
						double maxX = shape.getFirstCoordinate().getX();
						double minX= shape.getFirstCoordinate().getX();
						double maxY= shape.getFirstCoordinate().getY();
						double minY= shape.getFirstCoordinate().getY();
						for (PointXY xy : shape.getVertices()){
							maxX = Math.max(xy.getX(), maxX);
							minX = Math.min(xy.getX(), minX);
							maxY = Math.max(xy.getY(), maxY);
							minY = Math.min(xy.getY(), minY);
						}
						
						//the label is placed at the centre of the shape's extent
						double y = maxY - ((Math.abs(maxY-minY))/(double)2);
						double x = minX + ((maxX-minX)/2);
						Coord xy = new Coord(x,y);
						
						//get position of point in window coords
						Point2D.Double labelPos = PanelCoordinateTranslation
								.translateBNGToPanelXY(xy,getScope(), getScaling());
						
						//get handle
						String csmHandle = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
						String csmLabel = csmHandle;
						
						//get name
						ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
						if (mc != null){
							csmLabel += " - " + mc.getName();
						}
						
						//get the width of the label
						Font f = g2d.getFont();
						Font bf = f.deriveFont(Font.BOLD);
						// The bold font is set before measuring so the width matches the text that
						// is drawn. The original font is restored afterwards.
						g2d.setFont(bf);
						int labelWidth = g2d.getFontMetrics().stringWidth(csmLabel);
						
						//Draw label and a white box behind it
						
						//centre the label
						labelPos = new Point2D.Double(labelPos.getX()-labelWidth/2, labelPos.getY());
						
						// The box starts 7 px above the label position and is 15 px high, with 15
						// px extra width. That leaves a 7 px margin left of the text, whose
						// baseline is 5 px below the position.
						Rectangle2D.Double labelBox = new Rectangle2D.Double(labelPos.getX(), labelPos.getY()-7,
								labelWidth+15, 15);
						g2d.setPaint(java.awt.Color.WHITE);
						g2d.fill(labelBox);
						g2d.setPaint(java.awt.Color.BLACK);
						g2d.drawString(csmLabel, (int)labelPos.getX()+7, (int)labelPos.getY()+5);
						
						//set font back to original
						g2d.setFont(f);
						
					}
					
					//clear active layer flag if set
					dms.flagActiveLayer(false);
					
					//to ensure clicking works make sure by adding these
					mapObjects.add(dms);
				}
			}
		}
		
		/* retrieve PrimitiveShapes belonging to the Phase */
		List<PrimitiveShape> phasePrimitiveShapes = CSMManager.
				getPrimitiveShapesByPhase(p, shapeBucket.getPrimitiveShapes(), includeNoPhaseShapes);
		if(phasePrimitiveShapes!=null){
			
			/* retrieve or create matching DrawablePrimitiveShapes for drawing */
			//use a map to contain the shapes. <shape.hashcode(), dps>
			//keys can be compared to the shapes
			for (PrimitiveShape phaseShape : phasePrimitiveShapes){
								
				//create a drawable for this primitive shape
				DrawablePrimitiveShape dps = new DrawablePrimitiveShape(phaseShape);
				
				//put in map
				if(!drawableCSMPShapes.containsKey(phaseShape.hashCode())){
					drawableCSMPShapes.put(phaseShape.hashCode(), dps);
				}
			}

			
			/* draw only the drawables whose shapes belong to this phase and are visible */

			
			for (DrawablePrimitiveShape dps : drawableCSMPShapes.values()){
				if(phasePrimitiveShapes.contains(dps.getPrimitiveShape()) && isShapeVisible(wl, dps.getPrimitiveShape())){
					if(isActive){
						//flag shapes belonging to the active layer
						dps.flagActiveLayer(true);
						
						//if any primitive shape is already active, don't set this one active
						if(dps.getPrimitiveShape()!=activePrimitiveShape){
							dps.setActive(false);
						}
					}
					else{
						dps.setActive(false);
					}
					
					dps.drawPrimitiveShape(g2d, controllingWindow, showLabel);
					
					//clear active layer flag 
					dps.flagActiveLayer(false);
				}
			}
		}
	}



    //-------------------------------------------------------------------
    //METHODS FOR DRAWING THE VARIOUS TYPES OF MAP SHAPES
    //The various drawing methods
    //-------------------------------------------------------------------


    //draw operation for drawable map shape layers
    private void drawMapShapes(Graphics2D g2d, WindowLayer wl) {
        boolean active;
        // The layer counts as active only when it is the very object the controlling window
        // reports as active.
        if (wl == controllingWindow.getActiveLayer()) {
            active = true;
        }
        else {
            active = false;
        }

        //drawable map shapes
        if (((DrawableMapShapeLayer)wl.getLayer()).getDrawableShapes() != null && ((DrawableMapShapeLayer)wl.getLayer()).getDrawableShapes().size() > 0) {	
            for (DrawableMapShape dms:((DrawableMapShapeLayer)wl.getLayer()).getDrawableShapes()) {
                if (active) {
                    // Shapes in the active layer keep their selection state; shapes in other
                    // layers are always deselected.
                    dms.flagActiveLayer(true);
                }
                else {
                    dms.setActive(false);
                }

                //draw the shape
                dms.draw(wl, g2d, this.getVisibleExtent());

                //clear out active variables
                dms.flagActiveLayer(false);

                //add the shape to the interaction list
                this.mapObjects.add(dms);
            }
            DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer)wl.getLayer();
            // Coverage polygons are filled after the shapes, so they paint over them.
            Coverage c = dmsl.getParentLayer().getCoverage();
            if (c != null) {
                for (PolygonWithHoles p : c.getPolygons()) {
                    GeneralPath gp = new GeneralPath();
                    // Holes are removed with Area subtraction rather than by winding, so the
                    // direction in which a hole ring is stored does not matter.
                    gp.setWindingRule(GeneralPath.WIND_NON_ZERO);
                    MapShape exterior = p.getExteriorRing();
                    boolean init = false;
                    // The first vertex starts the path and the rest extend it; a ring with no
                    // vertices gives an empty area and nothing is filled.
                    for (PointXY v:exterior.getVertices()) {
                        Point2D.Double sp = PanelCoordinateTranslation.translateBNGToPanelXY(v, this.controllingWindow.getScope(), this.controllingWindow.getScaling());
                        if (!init) {
                            gp.moveTo(sp.getX(), sp.getY());
                            init = true;
                        }
                        else {
                            gp.lineTo(sp.getX(), sp.getY());
                        }   
                    }
                    gp.closePath();
                    Area polyArea = new Area(gp);
                    if (p.hasHoles()) {
                        MapShape hole;
                        GeneralPath gph;
                        // The subtraction sits in the loop's update clause, so each hole is
                        // subtracted only after the body has built its path; moving it into the
                        // header's start would subtract an unbuilt path.
                        for (Iterator holeIt = p.getHoles().iterator(); holeIt.hasNext(); polyArea.subtract(new Area(gph))) {
                            hole = (MapShape) holeIt.next();
                            gph = new GeneralPath();
                            boolean initH = false;
                            for (PointXY v:hole.getVertices()) {
                                Point2D.Double sp = PanelCoordinateTranslation.translateBNGToPanelXY(v, this.controllingWindow.getScope(), this.controllingWindow.getScaling());
                                if (!initH) {
                                    gph.moveTo(sp.getX(), sp.getY());
                                    initH = true;
                                }
                                else {
                                    gph.lineTo(sp.getX(), sp.getY());
                                }   
                            }
                            gph.closePath();
                        }
                    }
                    //exterior has geology attribute
                    if (exterior.getAttributeValue("GEOLOGY") != null) {
                        String rockCode = exterior.getAttributeValue("GEOLOGY");
                        g2d.setPaint(RockCodeLibrary.getColourByName(rockCode));
                    }
                    else {
                        g2d.setPaint(Color.GRAY);
                    }
                    g2d.fill(polyArea);
                }

            }

        }
        //primitive shape layers
        if (((DrawableMapShapeLayer)wl.getLayer()).getDrawablePrimitiveShapes() != null && ((DrawableMapShapeLayer)wl.getLayer()).getDrawablePrimitiveShapes().size() > 0) {
            for (DrawablePrimitiveShape dps:((DrawableMapShapeLayer)wl.getLayer()).getDrawablePrimitiveShapes()) {
                if (active) {
                    dps.flagActiveLayer(true);
                    // The primitive shape the panel holds as active stays selected; all others in
                    // the layer are deselected.
                    if (dps.getPrimitiveShape() == this.activePrimitiveShape) {
                        //keep the active primitive shape selected
                    }
                    else {
                        dps.setActive(false);
                    }
                }
                else {
                    dps.setActive(false);
                }

                //draw the shape
                dps.drawPrimitiveShape(wl, g2d, this.controllingWindow, false);

                //undo any active settings
                dps.flagActiveLayer(false);
            }
        }
    }

    //draw the button that controls line settings
    private void drawLineSettingsButton(Graphics2D g2d, WindowLayer wl) {
        if (wl != this.controllingWindow.getActiveLayer() || !(wl.getLayer() instanceof DrawableMapShapeLayer))
            return;
    }

    //draw the site boundary
    private void drawSiteBoundary(Graphics2D g2d) {
        // Boundary shapes are wrapped afresh on each paint and are not added to mapObjects, so
        // they take no part in interaction.
        if (SessionWorkspace.hasSiteBoundary()) {
            List<MapShape> boundaryShapes = SessionWorkspace.getSiteBoundary();
            if (boundaryShapes == null || boundaryShapes.isEmpty())
                return;
            for (MapShape ms:boundaryShapes) {
                DrawableMapShape dms = new DrawableMapShape(ms, controllingWindow);
                dms.draw(g2d, this.getVisibleExtent());
            }
        }

    }

    //draw cross sections (in process and defined)
    private void drawCrossSections(Graphics2D g2d, WindowLayer wl) {
        CrossSectionLayer csl = (CrossSectionLayer)wl.getLayer();

        // A cross section still being drawn is outlined in red, with a rubber band to the mouse.
        if (csl.getDrawingShape() != null) {
            boolean started = false;
            MapShape ms = csl.getDrawingShape();
            //draw the outline
            GeneralPath gp = new GeneralPath();
            for (PointXY pxy:ms.getVertices()) {
                Point2D.Double screenXY = PanelCoordinateTranslation.translateBNGToPanelXY(pxy, controllingWindow.getScope(), controllingWindow.getScaling());
                if (!started) {
                    gp.moveTo(screenXY.getX(), screenXY.getY());
                    started = true;
                }
                else {
                    gp.lineTo(screenXY.getX(), screenXY.getY());
                }
            }
            //append the next mouse click location (don't save it just display it)
            gp.lineTo(lastMousePos.getX(), lastMousePos.getY());
            g2d.setPaint(Color.RED);
            g2d.setStroke(new BasicStroke(2));
            g2d.draw(gp);
        }

        //draw defined cross-sections (if there are any)
        if (SessionWorkspace.hasCrossSections()) {
            for (CrossSection cs:SessionWorkspace.getCrossSections()) {
                //check whether this cross section should be drawn or not
                AuxiliaryAttribute aa = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase());
                if (aa == null) {
                    // A cross section with no entry is made visible by storing "TRUE".
                    cs.getAuxiliaryAttributes().setAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase(), "TRUE");
                    aa = cs.getAuxiliaryAttributes().getAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase());
                }
                if (aa.getValue().equalsIgnoreCase("TRUE")) {
                    DrawableMapLine dml = new DrawableMapLine(cs, this.getScope(), this.getScaling());
                    //add it to interaction list
                    mapObjects.add(dml);
                    if (this.controllingWindow.getCrossSectionUnderConstruction() == cs)
                        g2d.setPaint(Color.RED);
                    if (SessionWorkspace.isActiveCrossSection(cs))
                        dml.setHighlighted(true);
                    //draw the cross section
                    dml.draw(g2d, this.getVisibleExtent());
                    //clear
                    dml.setHighlighted(false);
                    // Paint and highlight are reset after each line so red and highlighting do not
                    // carry into the next one.
                    g2d.setPaint(Color.BLACK);
                }
            }
        }
    }

    //draw model outputs for this layer
    private void drawModel(Graphics2D g2d, WindowLayer wl) {
        LayerModel m = (LayerModel)wl.getLayer();
        g2d.setPaint(Color.BLACK);

        //get visualization options
        boolean renderImages = true;
        AuxiliaryAttribute vizLayerAttr = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("VISUALIZATION_LAYER");
        // A missing or unrecognised VISUALIZATION_LAYER value keeps the coverage images; VALUE
        // uses no suffix, ISOPACH uses "_THICKNESS", NONE turns images off.
        String fileSuffix = "_COVERAGE";
        if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("VALUE")) {
            fileSuffix = "";
        }
        else if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("COVERAGE")) {
            fileSuffix = "_COVERAGE";
        }
        else if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("ISOPACH")) {
            fileSuffix = "_THICKNESS";
        }
        else if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("NONE")) {
            renderImages = false;
        }
        boolean drawOutline = false;
        //get whether active model outline should be drawn
        AuxiliaryAttribute attrOutline = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MODEL_OUTLINE");
        if (attrOutline != null && attrOutline.getValue().equalsIgnoreCase("TRUE")) {
        	drawOutline = true;
        }
        boolean drawGrid = false;
        //get whether active model grid should be drawn
        AuxiliaryAttribute attr = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MODEL_GRID");
        if (attr != null && attr.getValue().equalsIgnoreCase("TRUE")) {
            drawGrid = true;
        }
        
        boolean drawLegend = false;
        //get whether legend should be drawn
        AuxiliaryAttribute attrLeg = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("LEGEND");
        if (attrLeg != null && attrLeg.getValue().equalsIgnoreCase("TRUE")) {
            drawLegend = true;
        }
        // A model with no master grid skips the grid and outline step.
        GridInfo gi = m.getMasterGrid();


        //find which layers should be rendered
        AuxiliaryAttribute visibilityAttr = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_VISIBILITY_LIST");
        //extract the visible layer names into a string array
        String[] visibleLayers = null;
        if (visibilityAttr != null && visibilityAttr.getValue() != null) {
            // Names are split on commas and not trimmed, so "A, B" yields " B", which will not
            // match a layer named "B".
            visibleLayers = visibilityAttr.getValue().split(",");
        }

        //render the various layers
        if (m.hasLayers() && renderImages && visibleLayers != null) {
            //the layers in the model
            List<ModelLayer> layersTMP = new ArrayList<ModelLayer>();
            layersTMP.addAll(m.getLayers());
            // The copy is reversed, not the model's own list, so the last model layer is painted
            // first and the first ends up on top.
            Collections.reverse(layersTMP);
            int vPos = 50;
            for (ModelLayer ml : layersTMP) {
                //determine whether the layer is visible
                boolean layerVisible = false;
                //get the plain string label version of the name
                String label = ml.getName();
                //now determine whether it is in the visible layers list
                for (String visibleLayerName : visibleLayers) {
                    if (visibleLayerName.equalsIgnoreCase(label)) {
                        layerVisible = true;
                        break;
                    }
                }
                //now render the layer if it is visible
                if (layerVisible) {
                    // Output images are looked up as <project>/MODELS/<model name>/<layer
                    // name><suffix>.png.
                    String modelOutputDirectory = SessionWorkspace.getCurrentProjectDirectory() + File.separator + "MODELS" + File.separator + m.getName() + File.separator;
                    //the suffix for this layer only, so time ranges don't carry over to the next layer
                    String layerSuffix = fileSuffix;
                    //need to check whether the model is time-based and find the layer accordingly
                    boolean render = true;
                    // The time search runs only for a time-based model with a time keeper set;
                    // otherwise the untimed image for the chosen suffix is drawn.
                    if (m.isTimeBased() && tk != null) {
                        File dir = new File(modelOutputDirectory);
                        if (dir.exists() && dir.isDirectory()) {
                            //get a set of all time-based image files for this model
                            for (File f:dir.listFiles()) {
                                //check whether the file starts with the correct suffix and isn't related to a different layer
                                String stub = (ml.getName() + layerSuffix).toUpperCase();
                                String fName = f.getName().toUpperCase();
                                if (fName.startsWith(stub + "__TSS__") == false) {
                                    continue;
                                }

                                //check whether the layer has a temporal extent and whether it lies within the current time..
                                if (fName.contains("__TSS__") && fName.contains("__TSE__")) {
                                    // The offset 7 is the length of "__TSS__" and "__TSE__"; for
                                    // "TOP_COVERAGE__TSS__100__TSE__200.PNG" this gives start
                                    // "100" and end "200", the end running up to the last dot.
                                    String startStr = fName.substring(fName.indexOf("__TSS__") + 7, fName.indexOf("__TSE__"));
                                    String endStr = fName.substring(fName.indexOf("__TSE__")+7, fName.lastIndexOf("."));
                                    boolean fileWithinRange = false;
                                    // A timestamp that does not parse leaves the file out of
                                    // range, and the search moves on to the next file.
                                    try {
                                        long fStart = Long.valueOf(startStr);
                                        long fEnd = Long.valueOf(endStr);
                                        fileWithinRange = tk.currentTimeWithinInterval(TimeInterval.newInstance(fStart, fEnd));
                                    }
                                    catch (NumberFormatException e) {
                                        System.err.println("Problem converting file info to timestamps (number format problem)");
                                    }

                                    if (fileWithinRange) {
                                        //now append these string values onto the actual file suffix for the operation below
                                        System.out.println("Found a time-based file in range which starts " + startStr + " and ends " + endStr);
                                        layerSuffix += "__TSS__" + startStr + "__TSE__" + endStr; 
                                        // The first in-range file wins, and File.listFiles gives
                                        // no ordering, so overlapping intervals may resolve to
                                        // either file; with no match the untimed suffix stays and
                                        // the plain image path is used.
                                        break;
                                    }
                                    //file is not in current range
                                }
                            }
                        }
                    }
                    if (render) {
                        //render every layer as long as it is visible
                        vPos += 25;

                        
                        String imagePath = modelOutputDirectory + ml.getName() + layerSuffix + ".png";
                        GeoregisteredImage img = new GeoregisteredImage(imagePath);
                        this.drawGeoregisteredImage(g2d, img, this.getVisibleExtent(), img == activeImage, false);
                    }
                }
            }
        }
        //build the model boundary outline
        if (m.getBoundary().length() > 1) {
            // The boundary is held as a shape layer UUID, matched case-insensitively; only the
            // first shape of the first match is used.
            String uuid = m.getBoundary();
            //search for the matching shape
            for (Object layerObj:ShapeLayerManager.getLayers()) {
                MapShapeLayer shapeLayer = (MapShapeLayer)layerObj;
                if (shapeLayer.getUUID().equalsIgnoreCase(uuid) && shapeLayer.hasMapShapes()) {
                    MapShape boundaryShape = shapeLayer.getShapes().get(0);
                    //the outline of the shape in panel coordinates
                    boolean started = false;
                    GeneralPath gp = new GeneralPath();
                    for (PointXY p:boundaryShape.getVertices()) {
                        //translate this to panel coords
                        Point2D.Double pScreen = PanelCoordinateTranslation.translateBNGToPanelXY(p, this.controllingWindow.getScope(), this.controllingWindow.getScaling());
                        if (!started) {
                            gp.moveTo(pScreen.getX(), pScreen.getY());
                            started = true;
                        }
                        else {
                            gp.lineTo(pScreen.getX(), pScreen.getY());
                        }
                    }
                    gp.closePath();
                    break;
                }
            }
        }

        //draw grid outline if need be
        if (gi != null && (drawGrid || drawOutline)) {
            //find the various extents
            PointXY origin = gi.getOrigin();
            // The far corner is the origin plus cell size times count; origin x 1000, cell size 50
            // and 20 columns give maxX 2000.
            double maxX = origin.getX() + gi.getCellsize() * gi.getColumnCount();
            double maxY = origin.getY() + gi.getCellsize() * gi.getRowCount();
            PointXY upperRight = new Coord (maxX, maxY);
            Point2D.Double lowerLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(origin, this.controllingWindow.getScope(), controllingWindow.getScaling());
            Point2D.Double upperRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(upperRight, this.controllingWindow.getScope(), controllingWindow.getScaling());
            double screenWidth = upperRightScreen.getX() - lowerLeftScreen.getX();
            // Height is lower-left y minus upper-right y, which is positive only when the
            // translation puts larger northings higher on the panel.
            double screenHeight = lowerLeftScreen.getY() - upperRightScreen.getY();

            //horizontal and vertical lines of grid
            if (drawGrid) {
                g2d.setStroke(new BasicStroke(1));
                // The loops draw the top and left edges plus interior lines only; the bottom and
                // right edges come from the outer box, which is always drawn when the grid is.
                double yPos = upperRightScreen.getY();
                for (int i = 0; i < gi.getRowCount(); i++) {
                    Line2D.Double line = new Line2D.Double(lowerLeftScreen.getX(), yPos, upperRightScreen.getX(), yPos);
                    g2d.draw(line);
                    yPos += screenHeight/gi.getRowCount();
                }
                double xPos = lowerLeftScreen.getX();
                for (int i = 0; i < gi.getColumnCount(); i++) {
                    Line2D.Double line = new Line2D.Double(xPos, lowerLeftScreen.getY(), xPos, upperRightScreen.getY());
                    g2d.draw(line);
                    xPos += screenWidth/gi.getColumnCount();
                }
            }
            //now draw the outer box
            g2d.setStroke(new BasicStroke(2));
            Rectangle2D.Double gridBox = new Rectangle2D.Double(lowerLeftScreen.getX(), upperRightScreen.getY(), screenWidth, screenHeight);
            g2d.draw(gridBox);
        }


        //draw layer legend ontop of output (top right corner) this should be drawn on top of model outputs
        if (drawLegend && visibleLayers != null) {
            g2d.setStroke(new BasicStroke(1));
            int rowSpacing = g2d.getFontMetrics().getHeight() + 5;

            //need to draw a legend box, only large enough to fit in the layer labels (search to find longest)
            int maxLabelWidth = 0;
            for (String visibleLayerName : visibleLayers) {
                maxLabelWidth = Math.max(maxLabelWidth, g2d.getFontMetrics().stringWidth(visibleLayerName));
            }
            maxLabelWidth = Math.max(maxLabelWidth, g2d.getFontMetrics().stringWidth(m.getName()));

            for (String visibleLayerName : visibleLayers) {
                maxLabelWidth = Math.max(maxLabelWidth, g2d.getFontMetrics().stringWidth(visibleLayerName));
            }
            //now that the size of the largest label has been determined it can be used to draw the box to contain all labels and layers
            double boxWidth = maxLabelWidth + 25;
            Rectangle2D.Double legendBox = new Rectangle2D.Double(
                    this.getWidth() - boxWidth,
                    0,
                    boxWidth,
                    rowSpacing*visibleLayers.length + 25);

            //draw the box
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
            g2d.setPaint(Color.WHITE);
            g2d.fill(legendBox);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            g2d.setPaint(Color.BLACK);
            g2d.draw(legendBox);

            //the model name
            Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));
            g2d.drawString(m.getName(), (int)(legendBox.getMinX() + 5), (int)(legendBox.getMinY() + g2d.getFontMetrics().getHeight()));
            g2d.setFont(f);

            int colourBoxDim = 16;
            // vPos is a text baseline; the swatch starts 12 above it and ends 4 below, so vPos 33
            // gives a swatch from 21 to 37.
            int vPos = 33;
            // The legend walks the model in its own order, so its top row is the layer painted on
            // top of the images.
            for (ModelLayer ml:m.getLayers()) {
                //determine whether the layer is visible
                boolean layerVisible = false;
                //get the plain string label version of the name
                String label = ml.getName();
                //now determine whether it is in the visible layers list
                for (String visibleLayerName : visibleLayers) {
                    if (visibleLayerName.equalsIgnoreCase(label)) {
                        layerVisible = true;
                        break;
                    }
                }
                if (layerVisible) {
                    RoundRectangle2D.Double colourBox = new RoundRectangle2D.Double(
                            legendBox.getMinX() + 5, vPos - colourBoxDim + 4, colourBoxDim, colourBoxDim, 3, 3);
                    g2d.setPaint(ml.getPreferredColour());
                    g2d.fill(colourBox);

                    g2d.setPaint(Color.BLACK);
                    g2d.draw(colourBox);

                    g2d.drawString(ml.getName(), (int)colourBox.getMaxX() + 4, vPos);
                    vPos += rowSpacing;
                }
            }

        }
    }

    //draw an image
    private void drawImage(Graphics2D g2d, WindowLayer wl) {
        //georegistered image
        GeoregisteredImage geoImage = (GeoregisteredImage)wl.getLayer();

        //drawing an image (textured polygon)
        this.drawGeoregisteredImage(g2d, geoImage, this.getVisibleExtent(), geoImage == activeImage, wl==this.controllingWindow.getActiveLayer());
    }

    //draw the graticule layer for this window
    private void drawGraticuleLayer(Graphics2D g2d, WindowLayer wl) {
        // Each of GRID, NAT_GRID, NORTH_ARROW and SCALEBAR must be set on the layer, as its value
        // is compared without a null check.
        if (wl.getAuxiliaryAttributes().getAttributeValue("GRID").equalsIgnoreCase("TRUE")) {
            this.drawGraticule(g2d);
        }
        if (wl.getAuxiliaryAttributes().getAttributeValue("NAT_GRID").equalsIgnoreCase("TRUE")) {
            this.drawBNG(g2d);
        }
        if (wl.getAuxiliaryAttributes().getAttributeValue("NORTH_ARROW").equalsIgnoreCase("TRUE")) {
            this.drawNorthArrow(g2d);
        }
        if (wl.getAuxiliaryAttributes().getAttributeValue("SCALEBAR").equalsIgnoreCase("TRUE")) {
            this.drawScalebar(g2d);
        }
        // The stroke goes back to width 1 so later drawing does not inherit an overlay's stroke.
        g2d.setStroke(new BasicStroke(1));
    }

    private void drawAnnotations(Graphics2D g2d, WindowLayer wl) {

        // The layer must hold an AnnotationCollection, or this cast throws.
        AnnotationCollection ac = (AnnotationCollection)wl.getLayer();

        //Supports the rendering of two different annotation types: Picture and Shape
        for (Annotation annotation : ac.getAnnotations()) {

            //If the annotation is a picture with no vector graphic: try and load vector graphic
            if(annotation instanceof Picture && ((Picture)annotation).getVg()==null){
                // A vector graphic that is found is stored on the Picture, so the library lookup
                // happens once per annotation. One that is not found is skipped and looked up
                // again on the next paint.
                VectorGraphic vg =
                        AnnotationsLibrary.getVectorGraphic(((Picture)annotation).getName());
                if(vg==null)
                    continue; //ignore annotation if vector graphic not found
                else((Picture)annotation).setVg(vg);
            }else if(annotation instanceof Shape && ((Shape)annotation).getPath()==null){
                //If the annotation is a shape with no path: try and load path
                ShapePath path =
                        AnnotationsLibrary.getShape(annotation.getAuxiliaryAttributes().getAttributeValue("NAME"));
                if(path==null)
                    continue; //ignore annotation if path not found
                else((Shape)annotation).setPath(path);
            }

            // Annotations are drawn highlighted only when their layer is the window's active
            // layer.
            AnnotationRenderer.render(annotation, g2d, this,
                    controllingWindow.getActiveLayer()==wl, ac, activeAnnotation);

        }
    }

    private void drawBoreholes(Graphics2D g2d, WindowLayer wl) {

        Color noLogsColour = Color.black;
        // The colour is expected as "r,g,b" integers, e.g. "255,0,0" for red. Fewer than three
        // parts, spaces or non-numbers throw from split/parseInt, and values outside 0 to 255
        // throw from Color.
        if ((wl.getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("NOLOGCOLOUR"))) {
            String colourAsString = wl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("NOLOGCOLOUR").getValue();
            String[] rgbStr = new String[3];
            rgbStr = colourAsString.split(",");
            int r = Integer.parseInt(rgbStr[0]);
            int g = Integer.parseInt(rgbStr[1]);
            int b = Integer.parseInt(rgbStr[2]);
            noLogsColour = new Color(r, g, b);
        }
        Color withLogsColour = Color.blue;
        if ((wl.getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("WITHLOGCOLOUR"))) {
            String colourAsString = wl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("WITHLOGCOLOUR").getValue();
            String[] rgbStr = new String[3];
            rgbStr = colourAsString.split(",");
            int r = Integer.parseInt(rgbStr[0]);
            int g = Integer.parseInt(rgbStr[1]);
            int b = Integer.parseInt(rgbStr[2]);
            withLogsColour = new Color(r, g, b);
        }

        //if active layer then set to orange
        if (controllingWindow.getActiveLayer() == wl) {
            noLogsColour = Color.ORANGE;
            withLogsColour = Color.ORANGE;
        }

        BoreholeDataset bds = (BoreholeDataset) wl.getLayer();
        if (bds.getBoreholeCount() > 0) {
            ArrayList<Borehole> boreholes = (ArrayList<Borehole>) bds.getBoreholes();
            if ((boreholes != null) && (boreholes.size() > 0)) {

                // The full extent needs the panel's real size, so it is set on the first paint
                // while loading, and loading is cleared so it happens only once.
                if (controllingWindow.getLoading() == true) {
                    controllingWindow.getScaling().setFullExtent(controllingWindow.getScope(),
                            getWidth(), getHeight());
                    controllingWindow.setLoading(false);
                }

                //draw all boreholes except the selected one, with a dashed cross for the hovered one
                for (Borehole borehole : boreholes) {

                    // Null boreholes and ones reporting isAtZeroZero are never drawn.
                    if ((borehole != null) && (!borehole.isAtZeroZero()) && (borehole != SessionWorkspace.getSelectedObject())) {
                        drawBorehole(g2d, borehole, noLogsColour, withLogsColour);
                        if (SessionWorkspace.getBoreholeManager().getCurrentlyHoveredBorehole() == borehole) {

                            Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(borehole, controllingWindow.getScope(), controllingWindow.getScaling());

                            g2d.setPaint(Color.BLACK);
                            //Create a dashed Stroke and assign it to the 2D context
                            BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_BEVEL, 10.0f, new float[]{10.0f}, 0.0f);
                            g2d.setStroke(dashed);

                            // The cross spans the whole panel, not just the area around the
                            // borehole.
                            Line2D.Double vert = new Line2D.Double(screenPos.getX(), 0, screenPos.getX(), getHeight());
                            Line2D.Double horiz = new Line2D.Double(0, screenPos.getY(), getWidth(), screenPos.getY());
                            g2d.draw(vert);
                            g2d.draw(horiz);

                            // The stroke is reset to a solid 1-pixel line so that later drawing on
                            // this context is not dashed.
                            g2d.setStroke(new BasicStroke(1));
                        }
                    }
                }

                // The selected borehole is left out of the loop above and drawn here, after all
                // the others, so it and its dashed cross sit on top. The check is on type only, so
                // this runs on every borehole layer that has boreholes.
                if ((SessionWorkspace.getSelectedObject() instanceof Borehole)
                        && (!((Borehole) SessionWorkspace.getSelectedObject()).isAtZeroZero())) {
                    drawBorehole(g2d, (Borehole) SessionWorkspace.getSelectedObject(), noLogsColour, withLogsColour);

                    Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY((Borehole) SessionWorkspace.getSelectedObject(), controllingWindow.getScope(), controllingWindow.getScaling());
                    g2d.setPaint(Color.BLACK);
                    //Create a dashed Stroke and assign it to the 2D context
                    BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_BEVEL, 10.0f, new float[]{10.0f}, 0.0f);
                    g2d.setStroke(dashed);
                    Line2D.Double vert = new Line2D.Double(screenPos.getX(), 0, screenPos.getX(), getHeight());
                    Line2D.Double horiz = new Line2D.Double(0, screenPos.getY(), getWidth(), screenPos.getY());
                    g2d.draw(vert);
                    g2d.draw(horiz);
                    g2d.setStroke(new BasicStroke(1));

                }

            }
        }

    }

    /**
     * @return The world coordinate values (xLeft, xRight, yBottom, yTop) of
     * the mapPanels visible extent
     */
    public double[] getVisibleExtent() {

        Point2D.Double wp1 = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
        Point2D.Double wp2 = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
        // The order is xLeft, xRight, yBottom, yTop. Panel y grows downward, so the bottom-right
        // corner gives the bottom y and the top-left corner gives the top y.
        double[] ve = {wp1.getX(), wp2.getX(), wp2.getY(), wp1.getY()};
        return ve;
    }

    public void drawCrossHair(Graphics2D g2d) {

        double xpos = windowObserver.getXPos();
        double ypos = windowObserver.getYPos();

        // Zero or negative observer positions are treated as no position, and no cross is drawn.
        // Each arm reaches 50 pixels either side, giving a 100-pixel cross.
        if (xpos > 0 && ypos > 0) {
            Coord pointXY = new uk.ac.draviren.squirrel.api.geometry.Coord(
                    xpos, ypos);
            Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(pointXY, controllingWindow.getScope(), controllingWindow.getScaling());
            Line2D.Double hLine = new Line2D.Double(screenPos.getX() - 50, screenPos.getY(), screenPos.getX() + 50,
                    screenPos.getY());
            Line2D.Double vLine = new Line2D.Double(screenPos.getX(),
                    screenPos.getY() - 50, screenPos.getX(), screenPos.getY()
                    + 50);

            g2d.setPaint(Color.BLUE);
            g2d.setStroke(new BasicStroke(2));

            g2d.draw(hLine);
            g2d.draw(vLine);
            // This flag is set only when a cross was actually drawn.
            crossHairDrawn = true;
        }
    }

    public void refreshGraphics() {
        // validate runs before repaint so that pending layout changes are applied before drawing.
        controllingWindow.validate();
        controllingWindow.repaint();
    }

    public MouseWheelListener getZoomListener(MapWindow parent) {
        return new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent e) {
                int notches = e.getWheelRotation();

                // A positive rotation (wheel towards the user) zooms out. Zero or negative zooms
                // in, so a zero-notch event from a high-resolution wheel still zooms in.
                if (notches > 0) {
                    zoomOut(e.getX(), e.getY(), e.isControlDown());
                } else {
                    zoomIn(e.getX(), e.getY(), e.isControlDown());
                }

                refreshGraphics();
            }

        };
    }

    /**
     * Physically zoom in to the centre of the map, but also by the cursor
     * position
     *
     * @param screenX the x position, in screen coordinates, of the cursor on
     * the map panel
     * @param screenY the y position, in screen coordinates, of the cursor on
     * the map panel
     */
    protected void zoomIn(int screenX, int screenY, boolean ctrl) {

        this.forceWMSUpdate = true;

        // This must be read before the scaling changes; read afterwards, it would give the
        // post-zoom position and the delta would always be zero.
        Point2D.Double bngPos1 = PanelCoordinateTranslation.translatePanelXYToBNG(screenX, screenY, controllingWindow.getScope(), controllingWindow.getScaling());

        // apply the zoom to the zoom-centre
        controllingWindow.getScaling().zoomIn(ctrl);

        // now translate this zoom-centre back into a screen coordinate, we want
        // to keep the current zoom centre on-screen at its current mouse position
        Point2D.Double prevScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bngPos1.getX(), bngPos1.getY()),
                controllingWindow.getScope(), controllingWindow.getScaling());

        // The cursor's world position is taken before the zoom and mapped back to the screen after
        // it. The margins then shift by the difference, so the same ground point stays under the
        // cursor. For example, if the point was at x=200 and lands at x=260 after zooming, deltaX
        // is -60 and the left margin moves 60 pixels left. The int casts truncate, so each zoom
        // can drift by up to one pixel.
        int deltaX = screenX - (int) prevScreen.getX();
        int deltaY = screenY - (int) prevScreen.getY();

        controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
        controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
    }

    /**
     * Physically zoom out to the centre of the map, but also by the cursor
     * position
     *
     * @param screenX the x position, in screen coordinates, of the cursor on
     * the map panel
     * @param screenY the y position, in screen coordinates, of the cursor on
     * the map panel
     */
    protected void zoomOut(int screenX, int screenY, boolean ctrl) {
        this.forceWMSUpdate = true;

        Point2D.Double bngPos1 = PanelCoordinateTranslation.translatePanelXYToBNG(screenX, screenY, controllingWindow.getScope(), controllingWindow.getScaling());

        // apply the zoom to the zoom-centre
        controllingWindow.getScaling().zoomOut(ctrl);

        // now translate this zoom-centre back into a screen coordinate, we want
        // to keep the current zoom centre on-screen at its current mouse position

        Point2D.Double prevScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bngPos1.getX(), bngPos1.getY()),
                controllingWindow.getScope(), controllingWindow.getScaling());

        // This is the same anchoring as in zoomIn: the world point under the cursor before zooming
        // is kept at the same screen pixel afterwards.
        int deltaX = screenX - (int) prevScreen.getX();
        int deltaY = screenY - (int) prevScreen.getY();

        controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
        controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
    }

//---------------------------------------------------------------------------------------------------------------------------------
// MOUSE INTERACTIVITY IMPLEMENTATION
//---------------------------------------------------------------------------------------------------------------------------------
    private void addMouseWheelListener(MapPanel mapPanel) {
    }
	
	
	@Override
	public void mouseClicked(MouseEvent e){
		// A point pick records the BNG position but does not return, so the click is still handled
		// below.
		if(controllingWindow.isPointPickMode()) {
			PointPicker pp = controllingWindow.getPointPicker();
			Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
			pp.setXPickPoint(bngPos.getX());
			
			pp.setYPickPoint(bngPos.getY());
			
		}
		
		//if no palette, then will not do anything, otherwise if e isn't in palette nothing happens
		if(palette != null) {
			// Only left clicks inside the palette are consumed, and only while a palette is
			// required. Right clicks fall through to the map.
			if ((paletteRequired()) && (e.getButton() == MouseEvent.BUTTON1)) {
				if(palette.mouseInPalette(e)) {
					palette.mouseClicked(e);
					return;
				}
			}
		}
		
		WindowLayer activeLayer = controllingWindow.getActiveLayer();
		
		Layerable activeLayerable = null;
		if(activeLayer != null) {
			activeLayerable = activeLayer.getLayer();
		}				
			
		// Runs for every click the palette does not consume, before any button or mode handling.
		queryActiveLayer(e);
		
		
		// Right clicks only open menus or end a section, and they never reach the click-count
		// branches below. Hit tests run in a fixed priority: borehole, map point on the active
		// point layer, polygon in polygon chooser mode, map object, image, primitive shape,
		// annotation, then the general menu.
		if (e.getButton() == MouseEvent.BUTTON3){
			
			if (controllingWindow.getMapDrawingModes().isConstructingSection()){
			//finish making the section
				controllingWindow.finishSection();
				refreshGraphics();				
				return;
			}
			else{
				//Find if it's over a borehole
				Borehole bh = findWhichBorehole(e.getX(), e.getY());
				if (bh !=null){
					showBoreholeContextPopupMenu(bh,e);
					return;
				}
				
				if (activeLayerable != null && activeLayerable instanceof MapPointLayer){
					MapPointLayer layer = (MapPointLayer)activeLayerable;
					MapPoint p = this.findPointByScreenPosition(e.getX(), e.getY(), layer);
					if (p != null){
						showMapPointContextMenu(layer,p,e);
						return;
					}
				}
				
				BGSAccession acc = null;
				if (acc != null){
					System.out.println("Found an accession");
					showAccessionContextPopupMenu(acc,e);
				}
				else if (controllingWindow.getMapDrawingModes().polygonChooser()){
					CompoundMapShapePolygon cmp = findWhichPolygon(e.getX(), e.getY());
					if (cmp != null){
						showPolygonPickingMenu(cmp, e);
					}
				}
				else{
					detectedWPos = new WZVertex(-1.0,-1.0);
					//first of all, find if it's over a line or not
					MapObject mo = findWhichMapObject(e.getX(), e.getY());
					
					if (mo != null){
						
							if (mo instanceof DrawableMapLine){
							
								((DrawableMapLine)mo).getCrossSection();
							
								int selInd = ((DrawableMapLine)mo).getSelectedNodeIndex();
							
								// An index of -1 means no node is selected. Only a selected
								// borehole node gets the borehole menu; everything else gets the
								// section menu.
								if (selInd!=-1 && ((DrawableMapLine)mo).getCoordinates().get(selInd) instanceof Borehole){
									showBoreholeContextPopupMenu((Borehole)((DrawableMapLine)mo).getCoordinates().get(selInd),e);
								}

								else{
									//show the slice menu, if it hasn't hit a point on the slice
									showSectionContextPopupMenu((DrawableMapLine)mo, e);
								}
							}
							else if (mo instanceof DrawableCropline){
								Cropline cl = ((DrawableCropline)mo).getCropline();
								showCroplineContextPopupMenu(cl,e);
							}
							else
							if (mo  instanceof DrawableMappedFaultLine){
								MappedFault mf = ((DrawableMappedFaultLine)mo).getMappedFault();
								showFaultContextPopupMenu(mf, e);
							} else if (mo instanceof DrawableMapShape) {
								
								DrawableMapShape dms = (DrawableMapShape) mo;
								
								showShapeContextPopupMenu(dms, e);
								
							}
						
					}
					else{
						//Find if it's over an image
						findActiveImage(e.getX(),e.getY());
						if (activeImage != null){
							showImageMenu(e);
						}
						else{
							// The primitive shape menu opens only when this click hits the shape
							// that was already active. The field is cleared first so the search
							// reflects this click alone. Hitting a different shape leaves that new
							// shape active and shows no menu.
							if (activePrimitiveShape != null){
								PrimitiveShape ps = activePrimitiveShape;
								activePrimitiveShape = null;
								findActivePrimitiveShape(e.getX(), e.getY());
								if (activePrimitiveShape != null && activePrimitiveShape == ps){
									
									showPrimitiveShapePopupMenu(e);
								}
							}
							else if (activeLayerable != null && activeLayerable instanceof AnnotationCollection) {
								
								Annotation a = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)activeLayerable);
								
								if (a!=null){
									showAnnotationPopupMenu(a, (AnnotationCollection)activeLayerable, e);
								}
							}
							else{
						
								showContextMenu(e);
							}
						}
					}
				}
			}
		}
		else if(e.getClickCount()==2 ){
			if(controllingWindow.getMapDrawingModes().polylineTool()){
				//double click means it is the last node
				
				if (active instanceof DrawableCropline){
					// Croplines and faults are added to the context only once the line is finished
					// by the double click.
					controllingWindow.getContext().getCroplines().add(((DrawableCropline)active).getCropline());
				}
				else if (active instanceof DrawableMappedFaultLine){
					controllingWindow.getContext().getMappedFaults().add(((DrawableMappedFaultLine)active).getMappedFault());
				}
				
				
				
				if (active instanceof DrawableMapShape && controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					
					setCSMComponent (((DrawableMapShape)active).getShape());	
					
				}	
				
				if(active instanceof DrawableMapShape){
					
					
					// The last node is moved to the click position, with snapping applied unless
					// Ctrl is held. A snapped end turns the shape into a polygon and drops the
					// selection.
					active.setActiveNode((PointXY) active.getCoordinates().get(active.getCoordinates().size()-1));
					boolean snapped = active.moveActiveNode(e.getX(),e.getY(),!e.isControlDown());
					if (snapped){
						if(active!=null){
							
							if (active instanceof DrawableMapShape){
								
								
								convertShapeToPolygon(((DrawableMapShape)active).getShape());
							}
							
							active.setActive(false);
							setActiveObject(null);
						}
					}
					else if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer && 
							active instanceof DrawableMapShape){
						DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
						MapShape activeMS = ((DrawableMapShape)active).getShape();
						
						// When the end is joined onto another line in the layer, the shape being
						// drawn is removed from the workspace.
						if (((DrawableMapShape)active).findAndJoinLine(e.getX(),e.getY(), dmsl)){
							//Joined two MapShapes together
							SessionWorkspace.removeShape(activeMS);
							
							
						}
					}
				
				}
				
				setAffectedSectionFlag(active);
				active.setActive(false);
				
				setActiveObject(null);
				// activeLayerable was captured at the start of the click, so a finished line on a
				// cross-section layer becomes a new cross-section there.
				if (activeLayerable instanceof CrossSectionLayer){
					CrossSectionLayer csl = (CrossSectionLayer)activeLayerable;
					createNewCrossSection(csl);
				}
				
				refreshGraphics();
			}
			else if (controllingWindow.getMapDrawingModes().polygonTool()){
				// if not, double click means it is the last node
				// so end o polygon - line by putting first node in at end
				
				Point2D.Double firstNode = new Point2D.Double(((PointXY)active.getCoordinates().get(0)).getX(), ((PointXY)active.getCoordinates().get(0)).getY());
				active.addNode(firstNode, 0);

				if (active instanceof DrawableMapShape && controllingWindow.getActiveLayer().getLayer() instanceof Phase){
					
					setCSMComponent (((DrawableMapShape)active).getShape());	
					
				}	
 				

				setAffectedSectionFlag(active);

				active.setActive(false);
				setActiveObject(null);
				
		
				refreshGraphics();				
				
			}
			else if (!controllingWindow.getMapDrawingModes().dragging() && (!controllingWindow.getMapDrawingModes().defaultMode() || active!=null)){
				findActiveLineNode(e.getX(),e.getY());
				if(active!=null){
					if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
						stackUndoable(((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer(),"Deleting/inserting node");
					}
					else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase){
						stackUndoable(ShapeLayerManager.getCSMLayer(),"Deleting/inserting node");
					}
					
					// With a node under the cursor the double click deletes it; otherwise a node
					// is inserted at the click.
					if (active.getActiveNode()!=null) {
						active.deleteNode(e.getX(),e.getY());	
					}
					else {
						
						active.insertNode(e.getX(),e.getY());
					}
					
					setAffectedSectionFlag(active);
					
					refreshGraphics();
				}
			}
		}
		
		else if (e.getClickCount() == 1){
			
			if (controllingWindow.isLocaMode() && activeLayerable != null && (activeLayerable instanceof BoreholeDataset || activeLayerable instanceof MapPointLayer)){
				Point2D.Double bngPos;
				// Ctrl lets the user type a coordinate for map point layers only; boreholes always
				// use the clicked position. Cancelling the dialog keeps the clicked position.
				if (e.isControlDown() && !(activeLayerable instanceof BoreholeDataset)){
					bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					PointXY mousePosition = new Coord(bngPos.getX(), bngPos.getY());
					PointXY inputPoint = new CoordinateInputDialog(mousePosition,"Enter Coordinate",SessionWorkspace.getMainWindow(),true).getCoordinate();
					
					if(inputPoint!= null) bngPos = new Point2D.Double(inputPoint.getX(), inputPoint.getY());
				}
				else bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				
				
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					if (activeLayerable instanceof BoreholeDataset){
						BoreholeDataset bds = (BoreholeDataset)activeLayerable;
						SessionWorkspace.createNewBorehole(editedPoint, bds);
					}
					else {
						MapPointLayer layer = (MapPointLayer)activeLayerable;
						MapPoint p = new MapPoint(editedPoint);
						
						//Stack undoable action
						stackUndoable(layer,"Add Point");
						
						layer.addMapPoint(p);
					}
					refreshGraphics();
				}
				refreshGraphics();
			}
			
		    // The CSM link prompt is offered only when the collection's PROMPT_CSM_TAG is "true"
		    // in any case and the site has at least one phase. Undo is stacked for every single
		    // click on an annotation collection, before knowing whether anything is added.
		    boolean promptForCSM=false;
		    
			if (activeLayerable != null && activeLayerable instanceof AnnotationCollection){
				
				//Stack undoable action
				stackUndoable((AnnotationCollection)activeLayerable,"Add annotation");
				
			
				String prompt = ((AnnotationCollection)activeLayerable).getAuxiliaryAttributes().getAttributeValue("PROMPT_CSM_TAG");
				
			    if (!CSMManager.getSite().getPhases().isEmpty() && prompt.equalsIgnoreCase("true"))
			        promptForCSM = true;
			}
		    
		
			if (controllingWindow.isLabelMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					placeShape("Text Box.ghsp",true,(AnnotationCollection)activeLayerable, editedPoint,promptForCSM);
				}
			}
			
			if (controllingWindow.isCalloutMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
	
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					placeShape("Callout SW.ghsp",true,(AnnotationCollection)activeLayerable, editedPoint,promptForCSM);
				}
			}
			
			if (controllingWindow.isArrowMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
				
				
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
				if (editedPoint != null){
					placeShape("Left Arrow.ghsp",false,(AnnotationCollection)activeLayerable, editedPoint,promptForCSM);
				}
			}
			
			if (controllingWindow.isPictureMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
	
				
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
			
				if (editedPoint != null && AnnotationsLibrary.getVectorGraphics().size() > 0 ){
			
					AnnotationCollection ac = (AnnotationCollection)activeLayerable;
					
					SelectPictureDialog spd = new SelectPictureDialog();
					
					Picture p = spd.getSelectedPicture();
					
					if (p != null){
					
						p.setName(p.getVg().getName());
					
						p.setAnchorPoint(editedPoint.getX(),editedPoint.getY());
						
						// Pictures on a collection that resizes on zoom get the inverse of the
						// current scale, so a scale of 2.0 gives ratios of 0.5 on both axes.
						if (ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
							
							double xRatio = 1.0/this.getScale();
							double yRatio = 1.0/this.getScale();
							
							
							p.setScaleRatios(xRatio,yRatio);
							
							
						}
						
						ac.add(p);
				
						if (promptForCSM) {
							linkAnnotationToModelComponent(p,"Source",true);
						}
					}
					
					refreshGraphics();
				}
				
				
			}
			
			if (!controllingWindow.isShapeMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection) {
				
				Annotation a = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)activeLayerable);
				
				// The settings button is honoured only on the collection's active shape. Opening
				// the dialog returns at once, skipping the rest of the click, including the final
				// repaint.
				if(a!=null && a instanceof Shape && a.equals(((AnnotationCollection)activeLayerable).getActive())) {
					
					Shape as = (Shape) a;
					
					if(as.isSettingsHit()) {
						//Show dialog explaining settings button
						ShapeSettingsDialog.newInstance((Shape)a,this);
						return;
					}
					
				}
				
				
			}
			
			if (!controllingWindow.isShapeMode() && !controllingWindow.isLabelMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection
					 ) {
				
				// The collection's active annotation is cleared first, so a click on empty space
				// or on a non-Shape annotation leaves nothing active.
				activeAnnotation = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection)activeLayerable);
				
				((AnnotationCollection)activeLayerable).setActive(null);
				
				if (activeAnnotation instanceof Shape) {
					Shape as = (Shape) activeAnnotation;
					
					activeShape = as;
					(((AnnotationCollection)activeLayerable)).setActive(activeAnnotation);
					
					SessionWorkspace.doFormatPaint(as);
				} 
				
			}
			
			if (controllingWindow.isShapeMode() && activeLayerable != null && activeLayerable instanceof AnnotationCollection){
	
				
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				
				PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
			
				if (editedPoint != null && AnnotationsLibrary.getShapes().size() > 0 ){
			
					AnnotationCollection ac = (AnnotationCollection)activeLayerable;
					
					SelectShapeAnnotationDialog spd = new SelectShapeAnnotationDialog();
					
					Shape p = spd.getSelectedShape();
					
					if (p != null){
					
						p.setName(p.getPath().getName());
					
						p.setAnchorPoint(editedPoint.getX(),editedPoint.getY());
						
						//Inherit scale of collection
						String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
						
						p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
						
						
						ac.add(p);
						boolean successfulLink = false;
						// A successful link to a model component drops the TEXT attribute. Text
						// boxes and callouts prompt for text only when no link was made, and a
						// cancelled prompt leaves TEXT untouched.
						if (promptForCSM) {
							successfulLink = linkAnnotationToModelComponent(p,"Source",true);
							
							if (successfulLink){
								p.getAuxiliaryAttributes().removeAuxiliaryAttribute("TEXT");
							}
						}
						
						if ((!promptForCSM || !successfulLink) && (
								(p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")
										
										|| p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Callout")))){
							String text = JOptionPane.showInputDialog("Add Text");
							
							if (text != null){
								p.getAuxiliaryAttributes().setAttributeValue("TEXT",text);
							}
						}
						
						// Text boxes lose their fill and line colours once placed.
						if (p.getAuxiliaryAttributes().getAttributeValue("NAME").contains("Text Box")) {
							p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
							p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
							
						}
						
					}
					
					refreshGraphics();
				}
				
				
			}
			
			clearActivePrimitiveShape();
		
			if (e.getButton()==MouseEvent.BUTTON3){
				if(active!=null){
					int answer = JOptionPane.showConfirmDialog(null, "Would you like to delete this line", "Delete line", JOptionPane.YES_NO_OPTION);
					if (answer==JOptionPane.YES_OPTION){
						if(active instanceof DrawableCropline){
							Cropline c = ((DrawableCropline)active).getCropline();
							c.getGeoObjectModifications().setDeleted(true);
						}
						else if(active instanceof DrawableMapLine){
							CrossSection cs = ((DrawableMapLine)active).getCrossSection();
							cs.getGeoObjectModifications().setDeleted(true);
						}
						mapObjects.remove(active);
						refreshGraphics();
					}
				}			
			}		
			else if (active!=null && controllingWindow.getMapDrawingModes().sidePicking()){
				System.out.println("Side pick!");
			
				if (active instanceof DrawableCropline){
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					attachSideToActiveCropline(bngPos,((DrawableCropline)active).getCropline());
				}
				else if (active instanceof DrawableMapShape){
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					attachSideToActiveMapShape(bngPos,((DrawableMapShape)active).getShape());
				}
				
				controllingWindow.getMapDrawingModes().setDefaultMode();
				
				if(palette != null) {
					palette.toggleOff();
				}
				
					
				
			}
			
			else if (controllingWindow.getMapDrawingModes().polylineTool()){
				// The line is created on the first click of the tool, and every click after that
				// appends a node.
				if (active== null){
					createNewLine();					
				}
				appendNodeToActiveLine(e);

				refreshGraphics();
			}
			
			else if (controllingWindow.getMapDrawingModes().polygonTool()){
				if (active== null){
					createNewLine();
				}
				appendNodeToActiveLine(e.getX(),e.getY());

				refreshGraphics();
			}
			else if (controllingWindow.getMapDrawingModes().defaultMode() && (controllingWindow.getMapDrawingModes().isConstructingSection() || extendingSection || modifyingSection)){
				
				// extendIndex comes from the extending object but is forced to -1 when modifying.
				// Both flags are cleared before the section changes, so the next click starts
				// fresh.
				if (extendingSection || modifyingSection){
					setCursor(controllingWindow.getDefaultCursor());
				}
				//Since we know that there is a crossection under construction
				//and that an extension (at some point) has taken place,
				//then we know that an additional point has been added.
				
				//extending section mode = mapobject list{0..n} - 1
				int extendIndex = -1;
				
				if (activeExtendingSectionObject != null){
					extendIndex = activeExtendingSectionObject.getSelectedExtendIndex();
					if (modifyingSection){
						extendIndex = -1;
					}
				}
				
				
				extendingSection=false;
				modifyingSection=false;
				CrossSection cs = controllingWindow.getCrossSectionUnderConstruction();
				if (cs != null){
					Point2D.Double newPosition = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				
					Borehole selectedBorehole = findWhichBorehole(e.getX(), e.getY());
					if(selectedBorehole==null){
						PointXY pxy=new Coord(newPosition.x, newPosition.y);
					
						if(e.isControlDown()){
							PointXY editedPoint = new CoordinateInputDialog(pxy,"Add Coordinate",SessionWorkspace.getMainWindow(),true).getCoordinate();
						
							if(editedPoint!=null){
								pxy.setX(editedPoint.getX());
								pxy.setY(editedPoint.getY());
							}
						}		
					
						if (controllingWindow.getMapDrawingModes().isConstructingSection()){
							cs.getMapLine().addCoordinate(pxy.getX(), pxy.getY());
						}
						else if (activeExtendingSectionObject != null){
							// Inserting a position ends the extension: the extending object and
							// the section under construction are both cleared.
							CrossSectionUtils.insertNewPosition(cs, pxy, extendIndex,activeExtendingSectionObject.getSelectedSegmentIndex(),SessionWorkspace.getModelCap(), SessionWorkspace.getMaxProfileNodes());
							checkForOpenSectionWindows(cs);
						
							activeExtendingSectionObject = null;
							controllingWindow.setCrossSectionUnderConstruction(null);
						
							CrossSectionUtils.generateMapIntersects(SessionWorkspace.getCrossSections(), SessionWorkspace.getShapes());
						}
						
						


					}
					else{
						// The borehole itself is used as the section position unless Ctrl is held.
						// With Ctrl, a fresh Coord at the click position is edited instead, so the
						// dialog never changes the borehole's own coordinates.
						PointXY bhPt = selectedBorehole;
						if (e.isControlDown()){
							bhPt = new Coord(newPosition.x, newPosition.y);
							PointXY editedPoint = new CoordinateInputDialog(bhPt,"Add Coordinate",SessionWorkspace.getMainWindow(),true).getCoordinate();
							if(editedPoint!=null){
								bhPt.setX(editedPoint.getX());
								bhPt.setY(editedPoint.getY());
							}
						}
						if (controllingWindow.getMapDrawingModes().isConstructingSection()){
							cs.getMapLine().addPosition(bhPt);
						}
						else if (activeExtendingSectionObject != null){
							
							CrossSectionUtils.insertNewPosition(cs, bhPt, extendIndex,activeExtendingSectionObject.getSelectedSegmentIndex(),SessionWorkspace.getModelCap(), SessionWorkspace.getMaxProfileNodes());
							checkForOpenSectionWindows(cs);
							activeExtendingSectionObject = null;
							controllingWindow.setCrossSectionUnderConstruction(null);
						}
					}
				}
			}
			else{
			
				// The settings button on the active shape works only in the professional edition.
				// It returns before any selection logic, so clicking it never changes the
				// selection.
				if (active != null && active instanceof DrawableMapShape && ((DrawableMapShape)active).detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY()))) {
					
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly(null);
						return;
					}
					
					//Select current layer to do stacking
					//Only interested in drawables layers and phases for style control
			
					MapShapeLayer msl =  null;
					
					if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer ) {
						msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
						stackUndoable(msl,"Style shape");
					}
					else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
						//Do nothing at the moment
					}
					
					//Show styling dialog
					new StylingDialog(self, ((DrawableMapShape)active).getShape());
					
	
					return;
				}
				
				// Clicking a shape applies the current format paint to it. Cross-section lines are
				// never selected by a single click here.
				MapObject selected = findWhichMapObject(e.getX(),e.getY());
			
				//Handle MapShape settings
				if (selected != null && selected instanceof DrawableMapShape){
					DrawableMapShape dms = (DrawableMapShape)selected;
					MapShape ms = dms.getShape();
					if (ms != null){
						SessionWorkspace.doFormatPaint(ms);
					}
				}
				
				if (selected == null && active!=null && active instanceof DrawableMapShape){
					
					((DrawableMapShape)active).clearSettingsButton();
				}
				
				if (selected != null && !(selected instanceof DrawableMapLine)){
				
					
					if (active != null){
						active.setActive(false);
					}
					// Clicking the already selected point again clears the selection.
					if (selected instanceof DrawableMapPoint && active instanceof DrawableMapPoint && ((DrawableMapPoint)selected).getPoint().equals(((DrawableMapPoint)active).getPoint())){
						//clicked on same point as selected, unselect
						setActiveObject(null);
					}
					else{
						
						selected.setActive(true);
						setActiveObject(selected);
						if (active instanceof DrawableMapShape) {
							
							Point2D.Double p1 = new Point2D.Double(e.getX(), e.getY());
							((DrawableMapShape)active).createSettingsButton(p1);
							
							
						}
					}
					
				}
				else{
				
					if(active!=null){
						if (active instanceof DrawableMapShape) {
							
							
							((DrawableMapShape)active).clearSettingsButton();
						}
						active.setActive(false);	
						setActiveObject(null);
					}
					if (propertiesVisible && SessionWorkspace.getPhysicalPropertiesManager()!= null){
						int hitCount=0;
						String propReport="Property records"+System.getProperty("line.separator");
						Point2D.Double mapPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
						ArrayList<PropertyPanel> propPanels = new ArrayList<PropertyPanel>();
						for (PhysicalPropertyKeyedGrouping group : mc.getVisiblePhysicalPropertiesGroups()){
							for (PhysicalPropertyMeasurement pbr : group){
								
							
								double deltaX = Math.abs(mapPos.x-pbr.getX());
								double deltaY = Math.abs(mapPos.y-pbr.getY());
							
								// A record counts as a hit when it lies less than 2 map units away
								// on each axis, which makes a square box rather than a circle.
								// With the click at (100, 200), a record at (101.5, 198.5) is a
								// hit and one at (102, 200) is not, because deltaX is 2 and not
								// below it.
								if (deltaX < 2 && deltaY < 2){
									hitCount+=1;
									propReport+=pbr.toString()+System.getProperty("line.separator");
									PropertyPanel pd = new PropertyPanel(pbr);
									propPanels.add(pd);
								}
							}
						}
						
						if (hitCount > 0){
							PropertyDialog pd = new PropertyDialog();
							for (PropertyPanel pp : propPanels) {
								pd.addPropertyPanel(pp);
							}
							pd.setVisible(true);
						}
					}
				}
			
				// With nothing selected, a primitive shape under the cursor becomes active. If
				// there is none, the drawing mode returns to default.
				if(active==null){
					findActivePrimitiveShape(e.getX(), e.getY());
				}
				
			
				if (activePrimitiveShape==null && active==null){
					controllingWindow.getMapDrawingModes().setDefaultMode();
				}
			}			
		}
		
		// Every path that does not return early ends with a repaint.
		refreshGraphics();
	}

	private void createNewCrossSection(CrossSectionLayer csl) {
		if (csl.getDrawingShape().getVertices().size() < 2) {
			JOptionPane.showMessageDialog(controllingWindow,
					"There was a problem with the drawing of the line for\n" +
							"the new cross-section.\n\n" +
							"Cross-section lines must have at least two points.",
					"Drawing error!",
					JOptionPane.ERROR_MESSAGE);
			// The drawing is cleared on this error path as well as after a normal finish, so an
			// unfinished line never stays on the map.
			csl.cancelDrawing();
			return;
		}

		String theName = JOptionPane.showInputDialog(this, "Name", "New Section", JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog gives null and a blank name is refused; both fall through to clearing
		// the drawing with nothing created.
		if (theName != null && theName.trim().length() > 0) {
			// The undo state is saved before the section exists, so undoing removes the whole new
			// section.
			stackUndoable((Undoable) controllingWindow.getActiveLayer().getLayer(), "Create new cross section");
			CrossSection cs = SessionWorkspace.createNewCrossSection(theName);
			for (PointXY p : csl.getDrawingShape().getVertices()) {

				PointXY csPosition = p;
				Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(csPosition,
						controllingWindow.getScope(),
						controllingWindow.getScaling());
				// A vertex that lands on a borehole within the click tolerance is replaced by the
				// borehole itself, so the section line passes through it. The pixel position is
				// truncated to whole pixels first.
				Borehole bh = findWhichBorehole((int) screenPos.getX(),
						(int) screenPos.getY());

				if (bh != null) {
					csPosition = bh;
				}

				cs.getMapLine().addPosition(csPosition);
			}

			SessionWorkspace.addGeologicalObject(cs);

			// This runs only after the section is added to the workspace, so the layer and the
			// intersect pass both see the new section.
			csl.setCrossSections(SessionWorkspace.getCrossSections());

			// Intersects are rebuilt for every section against every shape, not only for the new
			// one.
			CrossSectionUtils.generateMapIntersects(SessionWorkspace.getCrossSections(), SessionWorkspace.getShapes());
		}

		csl.cancelDrawing();
	}

	private void queryActiveLayer(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		WindowLayer activeLayer = controllingWindow.getActiveLayer();

		if ((activeLayer != null) && (activeLayer.isVisible())) {
			if (isAGSWMSActive() && agsButton != null && agsButton.contains(e.getPoint())) {
				int answer = JOptionPane.showConfirmDialog(null,
						"Attempt bulk download of all AGS records\n" +
								"visible in the map?\n\n" +
								"This may take some time.",
						"Bulk Download?",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0.0, 0.0,
							getScope(),
							getScaling());

					Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(),
							getScope(),
							getScaling());

					double xmin = topLeft.getX();
					// Panel y grows downward, so the bottom edge gives the lower northing and the
					// top edge the higher one.
					double ymin = bottomRight.getY();
					double xmax = bottomRight.getX();
					double ymax = topLeft.getY();

					try {
						LayerQueryEngine.bulkDownloadAGS(xmin, ymin, xmax, ymax);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
				// Returning here keeps a button click from also running an identify query.
				return;
			}

			Point2D.Double bng = PanelCoordinateTranslation.translatePanelXYToBNG(x, y, getScope(), getScaling());

			// This local 5-pixel value is the one used here, not the 4-pixel field.
			double pixelTolerance = 5.0;
			Point2D.Double radiusToleranceOffsetPos = PanelCoordinateTranslation.translatePanelXYToBNG(x + pixelTolerance, y, getScope(), getScaling());
			// Converts the pixel tolerance to map units at the current scale; for example, at 2 m
			// per pixel a 5-pixel offset gives a 10 m search radius.
			double radiusTolerance = radiusToleranceOffsetPos.getX() - bng.getX();

			IdentifyResult result = LayerQueryEngine.query(e, activeLayer, bng.getX(), bng.getY(), radiusTolerance, controllingWindow);

			controllingWindow.setIdentifyResult(result, activeLayer);
		} else {
			controllingWindow.setIdentifyResult(null, null);
		}

	}

	public void checkForOpenSectionWindows(CrossSection cs) {
		if (SessionWorkspace.getListSectionWindows() == null || SessionWorkspace.getListSectionWindows().size() <= 0) {
			return;
		}

		for (SectionWindow sw : SessionWorkspace.getListSectionWindows()) {
			// Open windows are matched to the section by hash code.
			if (sw.getCrossSection().hashCode() == cs.hashCode()) {
				LinkedHashMap<PointXY, Double> newMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
				newMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
				// New coordinates must be set before the polygons are rebuilt and the panel
				// redrawn, or the window redraws the old geometry.
				sw.getGraphicsPanel().getDrawableSection().setMMapLineCoordinates(newMapLineCoordinates);
				sw.getGraphicsPanel().getDrawableSection().updatePolygons();
				sw.getGraphicsPanel().refreshGraphics(true);
			}
		}
	}

	public void selectObjects(MapShape cutPath, boolean select) {
		if (cutPath == null) {
			return;
		}

		if (cutPath instanceof MapShapePolygon) {
			List<Borehole> selection = ObjectSelectorUtils.selectBoreholes(cutPath,
					SessionWorkspace.getBoreholes());
			if (selection != null && selection.size() > 0) {
				if (select) {
					SessionWorkspace.addToSelection(selection);
				} else {
					SessionWorkspace.removeFromSelection(selection);
				}
			}
		} else {
			// A cancelled or blank entry leaves this at zero, which the check below rejects.
			double bufferDist = 0.0;
			String bufferStr = JOptionPane.showInputDialog(controllingWindow,
					"Buffer",
					"Enter Buffer Distance (m)",
					JOptionPane.QUESTION_MESSAGE);
			if (bufferStr != null && bufferStr.trim().length() > 0) {
				try {
					bufferDist = Double.parseDouble(bufferStr);
				} catch (Exception e) {
					System.err.println("Buffer distance must be a number");
					return;
				}
			}

			if (bufferDist <= 0.0) {
				System.err.println("Buffer distance must be greater than zero");
				return;
			}

			MapShapePolygon bufferPolygon = PointLineUtils.bufferLine(cutPath, bufferDist);
			bufferPolygon.setName(bufferDist + "m BUFFER POLYGON");
			if (bufferPolygon != null) {
				// The buffer is added to the workspace and drawn, so it stays visible after the
				// selection.
				SessionWorkspace.addShape(bufferPolygon);
				addMapShape(bufferPolygon);
				List<Borehole> selection = ObjectSelectorUtils.selectBoreholes(bufferPolygon,
						SessionWorkspace.getBoreholes());
				if (selection != null && selection.size() > 0) {
					if (select) {
						SessionWorkspace.addToSelection(selection);
					} else {
						SessionWorkspace.removeFromSelection(selection);
					}
				}
			}
		}
	}

	private void cutShapes(MapShape cutPath, boolean discard) {
		ShapeLayerManager.getLayers();
		JList list = new JList(ShapeLayerManager.getLayers().toArray());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.setVisibleRowCount(-1);
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(250, 80));
		int result = JOptionPane.showConfirmDialog(controllingWindow,
				listScroller,
				"Choose Which ShapeLayers To Include",
				JOptionPane.OK_CANCEL_OPTION);

		if (result == JOptionPane.OK_OPTION) {
			// Layers are picked by equality with the listed entries; if nothing is selected,
			// nothing is cut.
			List selected = list.getSelectedValuesList();

			for (MapShapeLayer msl : ShapeLayerManager.getLayers()) {
				if (selected.contains(msl)) {
					for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
						if (wl.getLayer() instanceof DrawableMapShapeLayer && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer().equals(msl)) {
							DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) wl.getLayer();
							// Lines are cut before the discard pass, so the discard pass sees the
							// cut pieces.
							doCutLines(cutPath, msl, dmsl);
							if (discard) {
								List<MapShape> discardPile = MapShapeSplitter.discardLines(cutPath, msl.getShapes());
								if (discardPile != null && discardPile.size() > 0) {
									for (MapShape c : discardPile) {
										msl.removeMapShape(c);
										for (DrawableMapShape dms : dmsl.getDrawableShapes()) {
											if (dms.getShape().equals(c)) {
												dmsl.getDrawableShapes().remove(dms);
												// The break leaves the loop right after the removal,
												// so the iterator is not advanced over the changed
												// list.
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void doCutLines(MapShape cutPath, MapShapeLayer shapeLayer,
							DrawableMapShapeLayer dmsl) {
		if (cutPath == null || shapeLayer == null) {
			return;
		}
		// New pieces are added only to the drawable layer passed in.
		List<MapShape> newShapes = MapShapeSplitter.doCutLines(cutPath, shapeLayer.getShapes());
		if (newShapes != null && newShapes.size() > 0) {
			for (MapShape newShape : newShapes) {
				DrawableMapShape dms = new DrawableMapShape(newShape, controllingWindow);
				dmsl.addDrawableMapShape(dms);
			}
		}
	}

	/**
	 * Sets which side of a cropline is marked. The segment is the one whose two endpoints have the
	 * lowest mean distance to the pick. A pick at (0,1) against segment (0,0)-(2,0) scores (1 +
	 * 2.236) / 2 = 1.618. With fewer than two coordinates no segment is found and nothing changes.
	 */
	private void attachSideToActiveCropline(Point2D.Double sidePickPos, Cropline cropline) {
		double closestDistance = Double.MAX_VALUE;
		int closestSegment = -1;
		for (int i = 0; i < cropline.getCoordinates().size() - 1; i++) {
			CroplineCoord c1 = cropline.getCoordinates().get(i);
			CroplineCoord c2 = cropline.getCoordinates().get(i + 1);
			double d1 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));
			double d2 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c2.getX(), c2.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));

			double aveDist = (d1 + d2) / 2.0;
			if (aveDist < closestDistance) {
				closestDistance = aveDist;
				closestSegment = i;
			}
		}

		if (closestSegment >= 0) {
			CroplineCoord c1 = cropline.getCoordinates().get(closestSegment);
			CroplineCoord c2 = cropline.getCoordinates().get(closestSegment + 1);
			int side = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(c2.getX(), c2.getY()),
					sidePickPos);
			// A pick exactly on the line, where side is zero, counts as LEFT.
			if (side < 0) {
				cropline.setSideAttribute(SideAttribute.RIGHT);
			} else {
				cropline.setSideAttribute(SideAttribute.LEFT);
			}

			// Marks the cropline as modified and refreshes the tree so the new side shows there.
			ObjectModifier.firstGeogicalObjectMod(cropline);

			SessionWorkspace.refreshTreePane();
		}
	}

	/**
	 * Same segment choice and side rule as for croplines, but stores the side as text and neither
	 * records a modification nor refreshes the tree.
	 */
	private void attachSideToActiveMapShape(Point2D.Double sidePickPos, MapShape shape) {
		double closestDistance = Double.MAX_VALUE;
		int closestSegment = -1;
		for (int i = 0; i < shape.getVertices().size() - 1; i++) {
			PointXY c1 = shape.getVertices().get(i);
			PointXY c2 = shape.getVertices().get(i + 1);
			double d1 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));
			double d2 = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c2.getX(), c2.getY()),
					new Point2D.Double(sidePickPos.getX(), sidePickPos.getY()));

			double aveDist = (d1 + d2) / 2.0;
			if (aveDist < closestDistance) {
				closestDistance = aveDist;
				closestSegment = i;
			}
		}

		if (closestSegment >= 0) {
			PointXY c1 = shape.getVertices().get(closestSegment);
			PointXY c2 = shape.getVertices().get(closestSegment + 1);
			int side = PointLineUtils.pointLeftOrRightOfLine(new Point2D.Double(c1.getX(), c1.getY()),
					new Point2D.Double(c2.getX(), c2.getY()),
					sidePickPos);
			if (side < 0) {
				shape.setSideAttribute("RIGHT");
			} else {
				shape.setSideAttribute("LEFT");
			}
		}
	}

	/**
	 * Builds and shows the right-click menu for a mapped fault at the mouse position. Each
	 * listener captures mf, so every action applies to the fault that was clicked.
	 */
	private void showFaultContextPopupMenu(final MappedFault mf, MouseEvent e){
		JPopupMenu pm = new JPopupMenu();

		JMenuItem nameFaultItem = new JMenuItem("Re-Name Fault Trace");
		nameFaultItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String oldName = mf.getName();
				// The old name is offered as the default text. Cancel returns null, and cancel or
				// a blank entry leaves the name unchanged.
				Object oName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Fault", "Enter Name", JOptionPane.QUESTION_MESSAGE, null, null, oldName);
				String name = (String)oName;
				if (name == null || name.trim().length() == 0){
					return;
				}
				//change name
				SessionWorkspace.renameMappedFault(mf, name);

				//update tree
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(nameFaultItem);

		JMenuItem splitItem = new JMenuItem("Split Fault");
		splitItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// split returns the new piece. That piece needs its own drawable, built from the
				// window's current scope, scaling and context, before initNewMappedFault can show
				// it.
				MappedFault newMF = (MappedFault) FaultAndCroplineUtils.split(mf, detectedWPos.getW(), 1D);
				ObjectModifier.firstGeogicalObjectMod(mf);
				DrawableMappedFaultLine newLine = new DrawableMappedFaultLine(newMF, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
				initNewMappedFault(newLine);
			}
		});
		pm.add(splitItem);

		JMenuItem splitLinesItem = new JMenuItem("Split Intersecting Croplines");
		splitLinesItem.setToolTipText("Split Some Or All OF The Croplines Which Intersect This Fault");
		splitLinesItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				List<MappedFeature> intersectingCroplines = FaultAndCroplineUtils.getIntersectingLines(mf, SessionWorkspace.getCroplines());
				if (intersectingCroplines.size() == 0){
					JOptionPane.showMessageDialog(controllingWindow, "This Fault Does Not Intersect Any Croplines", "No Intersects Found", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				//get unique codes

				HashMap<String, String> rockCodes = new HashMap<String, String>();
				for (MappedFeature c : intersectingCroplines){
					if (c instanceof Cropline){
						String rcUPPER = ((Cropline)c).getRockCode().toUpperCase();
						//insert/replace
						rockCodes.put(rcUPPER, rcUPPER);
					}
				}
				Object[] uniqueCodes = new Object[rockCodes.size()];
				ArrayList<String> theCodes = new ArrayList<String>();
				for (String value : rockCodes.values()){			
					theCodes.add(value);
				}
				// Sorted so the list of choices appears in alphabetical order.
				Collections.sort(theCodes);
				int i = 0;
				for (String value : theCodes){					
					uniqueCodes[i] = value;
					i++;
				}


				JList list = new JList(uniqueCodes);
				list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				list.setLayoutOrientation(JList.VERTICAL);
				list.setVisibleRowCount(-1);
				JScrollPane listScroller = new JScrollPane(list);
				listScroller.setPreferredSize(new Dimension(250, 80));

				// Only OK proceeds. Cancel or closing the dialog splits nothing.
				int result = JOptionPane.showConfirmDialog(controllingWindow, listScroller, "Choose Which Lines To Split", JOptionPane.OK_CANCEL_OPTION);
				if (result != JOptionPane.OK_OPTION){
					return;
				}

				ArrayList<MappedFeature> linesToSplit = new ArrayList<MappedFeature>();
				// With no codes selected, linesToSplit stays empty and the check below skips the
				// split.
				List selected = list.getSelectedValuesList();
				HashMap<String, String> selectedCodes = new HashMap<String, String>();
				for (int ii=0; ii<selected.size(); ii++){
					String val = (String)selected.get(ii);
					selectedCodes.put(val, val);
				}

				// Selected codes are compared against the same upper-cased form used to build the
				// list. Intersecting features that are not croplines are never split.
				for (MappedFeature candidate : intersectingCroplines){
					if (candidate instanceof Cropline){
						String rcUPPER = ((Cropline)candidate).getRockCode().toUpperCase();
						if (selectedCodes.containsKey(rcUPPER)){
							linesToSplit.add(candidate);
						}
					}
				}

				if (linesToSplit.size() > 0){
					List<MappedFeature> newLines = FaultAndCroplineUtils.splitIntersectingLines(mf, linesToSplit, 1D);
					// Only Cropline results get a drawable. Any other feature type that is
					// returned is not initialised here.
					for (MappedFeature line : newLines){
						if (line instanceof Cropline){
							Cropline newCL = (Cropline)line;
							DrawableCropline newLine = new DrawableCropline(newCL, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());							
							initNewCropline(newLine);
						}
					}
				}

			}
		});

		pm.add(splitLinesItem);

		JMenuItem deleteItem = new JMenuItem("Delete Fault From Session");
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this line", "Delete line", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION){
					SessionWorkspace.removeGeologicalObject(mf);
				}

			}
		});
		pm.add(deleteItem);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		// The feature and metadata tools appear only in the professional version and in legacy
		// mode. Otherwise the Tools menu holds only the surface flag.
		if ((LicenseManager.isProfessionalVersion()) && (SessionWorkspace.isLegacyMode())){

			JMenuItem addToFeatureItem = new JMenuItem("Add To Feature");
			addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
			addToFeatureItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					SessionWorkspace.addToFeature(mf);
				}
			});

			toolsMenu.add(addToFeatureItem);



			// This is looked up once, when the menu is built. Each listener below falls back to a
			// new record when it is null.
			final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(mf);
			if (metadata != null){

				JMenuItem viewMetaItem = new JMenuItem("View Metadata Entries");
				viewMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
				viewMetaItem.setToolTipText("View metadata entries for this record");
				viewMetaItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						MetadataRecordSummaryDialog mrsd = new MetadataRecordSummaryDialog(metadata);
					}
				});

				toolsMenu.add(viewMetaItem);

				JMenuItem copyMetaItem = new JMenuItem("Copy Metadata To ClipBoard");
				copyMetaItem.setToolTipText("Copies all metadata entries from this object to the clipboard");
				copyMetaItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						SessionWorkspace.setClipboardObject(metadata);
					}
				});
				toolsMenu.add(copyMetaItem);
			}

			JMenuItem addMetaItem = new JMenuItem("Create Metadata Entry");
			addMetaItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

					// A new record is linked to the fault through its metadata ID and registered
					// with the session before the dialog edits it.
					MetadataRecord tmpRec = metadata;
					if (tmpRec == null){
						MetadataRecord newmetadata = new MetadataRecord();
						mf.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}

					MetadataPropertyDialog mpd = new MetadataPropertyDialog(tmpRec, null);
					if (mpd.entryCreated()){
						SessionWorkspace.addToTree(mpd.getCreatedEntry());			
					}				
				}
			});

			toolsMenu.add(addMetaItem);

			Object co = SessionWorkspace.getClipboardObject();
			if ((co != null) && (co instanceof BasicReference)){
				final BasicReference ref = (BasicReference)co;

				// The label shows at most the first 40 characters. For example, a 100-character
				// description gives endIndex 40, so characters 0 to 39 appear. The full text is in
				// the tooltip.
				int endIndex = ref.getDescription().length() - 1;
				endIndex = Math.min(endIndex, 40);

				JMenuItem citationItem = new JMenuItem("Create Metadata Entry From Citation [" + ref.getDescription().substring(0, endIndex) +"...]");			
				citationItem.setToolTipText(ref.getDescription());
				citationItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){

						// The comment is optional. Cancel or a blank entry leaves the description
						// unset, but the entry is still created.
						String commentStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Comment", "Add a comment (optional, click Cancel to skip)", JOptionPane.QUESTION_MESSAGE);		

						MetadataEntry m = new MetadataEntry();
						m.setReference(ref.getID());

						if ((commentStr != null) && (commentStr.trim().length() > 0)){
							m.setDescription(commentStr);
						}


						MetadataRecord tmpRec = metadata;
						if (tmpRec == null){
							MetadataRecord newmetadata = new MetadataRecord();
							mf.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							tmpRec = newmetadata;
						}

						tmpRec.addEntry(m);
						SessionWorkspace.addToTree(m);					
					}
				});

				toolsMenu.add(citationItem);
			}

			JMenuItem setGeoPropertiesItem = new JMenuItem("Enter Fault Metadata");
			setGeoPropertiesItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

					MetadataRecord tmpRec = metadata;
					if (tmpRec == null){
						MetadataRecord newmetadata = new MetadataRecord();
						mf.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}
					GeologicalPropertiesDialog gpd = new GeologicalPropertiesDialog(tmpRec);	
				}
			});
			toolsMenu.add(setGeoPropertiesItem);

			if ((co != null ) && (co instanceof MetadataRecord)){
				final MetadataRecord mr = (MetadataRecord)co;
				// The entry count is read when the menu is built and used only in the label.
				int i = mr.getEntryCount();
				JMenuItem pasteItem = new JMenuItem("Paste Metadata " + i + "x Metadata Entries From Clipboard");

				pasteItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){

						MetadataRecord tmpRec = metadata;
						if (tmpRec == null){
							MetadataRecord newmetadata = new MetadataRecord();
							mf.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							tmpRec = newmetadata;
						}



						// mode is the index of the chosen option: 0 keeps existing entries, 1
						// replaces them, and 2 cancels. With no existing entries the dialog is
						// skipped and mode stays 0.
						int mode = 0;
						if (tmpRec.hasEntries()){
							Object[] options = {"Merge & Keep", "Merge & Replace", "Cancel"};
							int answer = JOptionPane.showOptionDialog(controllingWindow, "Object already has metadata entries.\nHow would you like to proceed?", "Merge?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
							mode = answer;
						}
						if (mode == 2){
							return;
						}

						// Entries are matched by name. A name already on the record is overwritten
						// only in mode 1. A new name is copied into a fresh entry, so the
						// clipboard record's own entries are not shared.
						for (MetadataEntry me : mr.getEntries()){

							//check if metadata tree already has an entry with 
							//this name
							MetadataEntry existingEntry = tmpRec.getMetadataEntryByName(me.getName());
							if (existingEntry != null){
								if (mode == 1){ //replace                   						
									existingEntry.copyValues(me, true);
								}
							}else{
								MetadataEntry newEntry = new MetadataEntry();
								newEntry.copyValues(me, true);                   					
								tmpRec.addEntry(newEntry);

								//Add to metadata tree
								SessionWorkspace.addToTree(newEntry);
							}
						}
					}
				});

				toolsMenu.add(pasteItem);

			}

		}

		pm.add(toolsMenu);

		// The label names the state the fault will switch to, not its current state.
		String label = "Flag As 'In Subsurface'";
		if (mf.isAtSurface() == false){
			label = "Flag As 'At Surface'";
		}

		JMenuItem setFaultTypeMenuItem = new JMenuItem(label);
		setFaultTypeMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				mf.setAtSurface(mf.isAtSurface() == false);
			}
		});

		// This is added after toolsMenu is placed in pm, which still works because the popup is
		// not shown until below.
		toolsMenu.add(setFaultTypeMenuItem);

		pm.show(this, e.getX(), e.getY());

	}

	/**
	 * Builds and shows the right-click menu for a cropline at the mouse position.
	 */
	private void showCroplineContextPopupMenu(final Cropline cs, MouseEvent e){

		JPopupMenu pm = new JPopupMenu();

		JMenuItem splitItem = new JMenuItem("Split Line");
		splitItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The cut is made at the W value held in detectedWPos. The returned piece is drawn
				// with the window's current scope, scaling and context.
				Cropline newCL = CroplineUtils.split(cs, detectedWPos.getW(), 1D);
				ObjectModifier.firstGeogicalObjectMod(cs);
				DrawableCropline newLine = new DrawableCropline(newCL, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());				
				initNewCropline(newLine);					
			}
		});
		pm.add(splitItem);

		JMenuItem deleteItem = new JMenuItem("Delete Shape From Session");
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// With a null parent the dialog is not tied to the map window.
				int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this shape", "Delete Shape", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION){
					SessionWorkspace.removeGeologicalObject(cs);
				}
			}
		});
		pm.add(deleteItem);

		JMenuItem polyItem = new JMenuItem("Form Polygon");
		polyItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Closes the line by moving the last coordinate onto the first. This needs at
				// least one coordinate. The line keeps its coordinate count, and only the end
				// point moves.
				CroplineCoord c1 = cs.getCoordinates().get(0);
				CroplineCoord c2 = cs.getCoordinates().get(cs.getCoordinates().size()-1);
				c2.setX(c1.getX());
				c2.setY(c1.getY());
				ObjectModifier.firstGeogicalObjectMod(cs);
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(polyItem);

		String faultCropLabel = "Add Fault Crop Attribute";
		if (cs.isFaultCrop()){
			faultCropLabel = "Remove Fault Crop Attribute";
		}
		JMenuItem faultCropItem = new JMenuItem(faultCropLabel);
		faultCropItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Toggles the attribute, so the same item adds or removes it depending on the
				// state when the menu was built.
				cs.setFaultCrop(cs.isFaultCrop() == false);
				ObjectModifier.firstGeogicalObjectMod(cs);
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(faultCropItem);

		JMenuItem clearSideAttrItem = new JMenuItem("Clear Side Attribution");
		clearSideAttrItem.setToolTipText("Removes the side attribution value from thsi line");
		clearSideAttrItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cs.setSideAttribute(null);
				ObjectModifier.firstGeogicalObjectMod(cs);
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(clearSideAttrItem);

		pm.show(this, e.getX(), e.getY());
	}
	
	/**
	 * Builds and shows the popup for a clicked map line. Only "View Cross-Section" is offered
	 * unless the active layer is a CrossSectionLayer. Segment, extend and node items depend on
	 * which part of the line is selected.
	 */
	private void showSectionContextPopupMenu(final DrawableMapLine mo, MouseEvent e) {
		
		// Nothing is shown for a missing line or a line without a section.
		if (mo == null) {
			return;
		}

		final CrossSection cs = mo.getCrossSection();
		
		if (cs == null) return;
		
		JPopupMenu pm = new JPopupMenu();
		JMenuItem viewCrossSectionItem = new JMenuItem("View Cross-Section");
		viewCrossSectionItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.showCrossSectionWindow(cs);
			}
		});
		pm.add(viewCrossSectionItem);

		// Editing items need the active layer to be a CrossSectionLayer; the cast in the styling
		// action relies on this check.
		if (controllingWindow.getActiveLayer() != null &&
				controllingWindow.getActiveLayer().getLayer() instanceof CrossSectionLayer) {

			// STYLE MAP LINE
			JMenuItem styleShapeItem = new JMenuItem("Style Line", cocoChanel);
			styleShapeItem.setForeground(
					SessionWorkspace.GROUNDHOG_GREEN_DARK);
			styleShapeItem.setToolTipText("Style line with colour, weight and dash pattern");
			styleShapeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly(null);
						return;
					}
					CrossSectionLayer csl = (CrossSectionLayer) controllingWindow.getActiveLayer().getLayer();
					// The undo entry is pushed before the dialog can change the line. The edition
					// check above returns first, so refused attempts stack nothing.
					stackUndoable(csl, "Style MapLine");
					DrawableMapLine dml = mo;
					new StylingDialog(self,
							dml.getCrossSection().getMapLine());
				}
			});
			pm.add(styleShapeItem);

			if (mo.getSelectedSegmentIndex() != -1) {
				JMenuItem insertCrossSectionItem = new JMenuItem("Insert New Position Into Cross-Section");
				insertCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						controllingWindow.setCrossSectionUnderConstruction(cs);
						System.out.println("Clicked-on segment "+mo.getSelectedSegmentIndex());
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Click on a position or borehole in the map to insert it\ninto the cross-section", "Modify Cross-Section", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							//get them to click on a location
							stackUndoable((Undoable)controllingWindow.getActiveLayer().getLayer(), "Insert node into Cross section");
							// This flag and the line below record the pending insert for the next
							// map click; cancelling clears both.
							modifyingSection = true;
							activeExtendingSectionObject = mo;

							Toolkit toolkit = Toolkit.getDefaultToolkit();
							Image image = ResourceLoader.getInstance().getImage("pickpoint.gif");
							
							// Hotspot (0,0) makes the image's top-left corner the picked point.
							Cursor cursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
							setCursor(cursor);
						}else{
							//cancel
							modifyingSection = false;
							activeExtendingSectionObject = null;
						}
					}
				});
				insertCrossSectionItem.setToolTipText("Adds a position to the middle of the section");
				pm.add(insertCrossSectionItem);
			}
			
			if (mo.getSelectedExtendIndex() != -1) {
				JMenuItem extendCrossSectionItem = new JMenuItem("Extend Cross-Section");
				extendCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						controllingWindow.setCrossSectionUnderConstruction(cs);
						String endStr = "start";
						// The item only appears when the extend index is not -1, so 0 selects the
						// start and any larger index selects the end.
						if (mo.getSelectedExtendIndex() > 0) endStr = "end";
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Click on a position or borehole in the map to add\nit to the "+endStr+" of the cross-section", "Extend Cross-Section", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							//get them to click on a location
							stackUndoable((Undoable)controllingWindow.getActiveLayer().getLayer(), "Extend Cross section");
							extendingSection = true;
							activeExtendingSectionObject = mo;

							Toolkit toolkit = Toolkit.getDefaultToolkit();
							Image image = ResourceLoader.getInstance().getImage("pickpoint.gif");
							
							Cursor cursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
							setCursor(cursor);
						}else{
							//cancel
							extendingSection = false;
							activeExtendingSectionObject = null;
							controllingWindow.setCrossSectionUnderConstruction(null);
						}
					}
				});
				pm.add(extendCrossSectionItem);
			}
			
			
			if (mo.getSelectedNodeIndex() != -1) {
				JMenuItem deleteNodeItem = new JMenuItem("Remove Position From Cross-Section");
				deleteNodeItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						// Removing a position needs at least three so that two remain and the
						// section keeps one segment; with 3 positions, one removal leaves 2.
						if (cs.getNumPositions() < 3) {
							JOptionPane.showMessageDialog(controllingWindow,
									"Cannot remove a position from a section with only one segment",
									"Cannot Remove Position", JOptionPane.WARNING_MESSAGE);
							return;
						}
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Delete position from the cross-section?", "Delete Position?", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							System.out.println("Deleting a position from the cross-section");

							stackUndoable((Undoable) controllingWindow.getActiveLayer().getLayer(), "Remove position from Cross section");
							CrossSectionUtils.removePosition(cs,
									mo.getSelectedNodeIndex(),
									SessionWorkspace.getModelCap(),
									SessionWorkspace.getMaxProfileNodes());
							// Refresh any open window showing this section
							checkForOpenSectionWindows(cs);
							
						}
					}
				});
				pm.add(deleteNodeItem);
			}
			
			
			if (mo.getSelectedSegmentIndex() != -1) {
				JMenuItem invertCrossSectionItem = new JMenuItem("Invert Cross-Section");
				invertCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						//confirm
						controllingWindow.setCrossSectionUnderConstruction(cs);
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Change direction for the cross-section?", "Invert Cross Secton?", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							CrossSectionUtils.invertSection(cs);
							checkForOpenSectionWindows(cs);
							controllingWindow.setCrossSectionUnderConstruction(null);
						}
						
					}
					
				});
				invertCrossSectionItem.setToolTipText("Changes the direction of the section");
				pm.add(invertCrossSectionItem);
			}

			if (mo.getSelectedSegmentIndex() != -1) {
				JMenuItem projectBHIntoCrossSectionItem = new JMenuItem("Project Nearby Boreholes Into Cross-Section");
				projectBHIntoCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){

						String searchString = JOptionPane.showInputDialog(controllingWindow, "Buffer distance (m): ", "Buffer cross-section", JOptionPane.QUESTION_MESSAGE);

						if (searchString != null && searchString.trim().length()>0){
							System.out.println("The user has entered a buffer distance of: "+searchString);
							try{
								// The trimmed text must be a whole number; "12.5" or "abc" throws
								// NumberFormatException and shows the message. Zero or negative
								// values are ignored without a message.
								final int bufferDistance = Integer.valueOf(searchString.trim());
								if (bufferDistance > 0){
									// Boreholes inside the polygon buffered by the entered
									// distance become the section's projected objects.
									cs.setProjectedObjects(CrossSectionUtils.getBoreholesWithinBufferedLine(cs,
											SessionWorkspace.getBoreholes(),
											CrossSectionUtils.getBufferedLinePolygon(cs, bufferDistance)));
									cs.addBufferDistances(1, bufferDistance);
								}
							}catch(NumberFormatException ex){
								JOptionPane.showMessageDialog(controllingWindow, 
										"You have entered an invalid buffer Distance. Please try again", "Invalid Entry", JOptionPane.INFORMATION_MESSAGE);
							}
						}
					}
				});
				projectBHIntoCrossSectionItem.setToolTipText("Projects boreholes into section within the buffer distance");
				pm.add(projectBHIntoCrossSectionItem);
			}
			

			if (SessionWorkspace.isInternalUser()) {
				
				// The record is looked up when the menu is built, and that decides whether the
				// item creates a record or adds an entry to it.
				final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(cs);
				if (metadata == null) {
					JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
					addMetaItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MetadataRecord newmetadata = new MetadataRecord();
							// The new record's ID is attached to the section before the record is
							// registered with the workspace.
							cs.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
						}
					});
					pm.add(addMetaItem);
				}else{

					JMenuItem addMetaItem = new JMenuItem("Create Metadata Entry");
					addMetaItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MetadataPropertyDialog mpd = new MetadataPropertyDialog(metadata, null);
							if (mpd.entryCreated()) {
								System.out.println("A new metadata entry was created with the name "+mpd.getCreatedEntry().getName());
								SessionWorkspace.addToTree(mpd.getCreatedEntry());
							}
						}
					});
					pm.add(addMetaItem);
				}
			}

		}
		
		
		// Coordinates are relative to this panel, so the menu opens where the click was.
		pm.show(this, e.getX(), e.getY());
	}


	/**
	 * Builds and shows the general map popup at the click position. Items depend on the active
	 * layer type, on loaded grids containing the click, and on internal-user status.
	 */
	private void showContextMenu(final MouseEvent me) {
		
		JPopupMenu pm = new JPopupMenu();

		JMenuItem centreOn = new JMenuItem("Centre The Map [X,Y]");
		centreOn.setToolTipText("Centre the map at a specified [X,Y] coordinate");
		centreOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/**
				 * Centre the map of the active map window
				 */
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
						me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY mousePosition = new Coord(bngPos.getX(), bngPos.getY());
				
				// Bring up dialog with default coordinate set to current mouse position
				PointXY inputPoint = new CoordinateInputDialog(mousePosition, "Enter Coordinate",
						SessionWorkspace.getMainWindow(), true).getCoordinate();
				
				if (inputPoint != null) {
					controllingWindow.centreMap(inputPoint);
				}
			}
		});
		pm.add(centreOn);

		JMenuItem scaleMap = new JMenuItem("Set Map Scale");
		scaleMap.setToolTipText("Set the scale of the map view");
		scaleMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				String scaleStr = JOptionPane.showInputDialog(
						controllingWindow, "1:", "Enter Map Scale",
						JOptionPane.QUESTION_MESSAGE);
				// Cancel or blank input leaves the scale unchanged.
				if (scaleStr == null || scaleStr.trim().length() == 0) {
					return;
				}
				
				double scaleInput = Double.valueOf(scaleStr);
				
				controllingWindow.scaleMap(scaleInput);
			}
		});
		pm.add(scaleMap);
		
		JMenuItem findPlace = new JMenuItem("Find A Place");
		findPlace.setToolTipText("Find a place by name");
		findPlace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
						"TOWN or STREET,TOWN", "Find a Place", JOptionPane.QUESTION_MESSAGE);
				// Cancel or blank input skips the search; the name is passed trimmed.
				if (s != null && s.trim().length() > 0) {
					controllingWindow.findPlace(s.trim());
				}
			}
		});
		pm.add(findPlace);

		
		
		/**
		 * Get the active window layer; being careful about null pointers...
		 */
		WindowLayer activeLayer = controllingWindow.getActiveLayer();
		// The layer is copied into a final local so the anonymous listeners below can capture it,
		// and the temporary allows the single assignment. It stays null when there is no active
		// layer, and instanceof on null is false, so neither the borehole nor the point item is
		// offered.
		final Layerable activeLayerable;
		{
			Layerable activeLayerableTMP = null;
			if (activeLayer != null && activeLayer.getLayer() != null) {
				activeLayerableTMP = activeLayer.getLayer();
			}
			activeLayerable = activeLayerableTMP;
		}

		
		/**
		 * BoreholeDataset layer
		 */
		if (activeLayerable instanceof BoreholeDataset) {
			
			JMenuItem createBoreholeItem = new JMenuItem("New Borehole");
			createBoreholeItem.setToolTipText("Create a new borehole object at this location in the active layer");
			createBoreholeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					/**
					 * Translate this position to BNG coordinates and create
					 * a new borehole there.
					 */
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
							me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
					
					if (editedPoint != null) {
						BoreholeDataset bds = (BoreholeDataset) activeLayerable;

						// Create a new borehole at the given point in the active borehole dataset
						SessionWorkspace.createNewBorehole(editedPoint, bds);
					}
				}
			});
			pm.add(createBoreholeItem);
		}
		
		
		if (activeLayerable instanceof MapPointLayer) {

			JMenuItem generalLocationItem = new JMenuItem("New Location (Point)");
			generalLocationItem.setToolTipText("Create a general location point such as an observation, measurement or control point at this location in the active layer");
			generalLocationItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					/**
					 * Translate this position to BNG coordinates and add
					 * a new map point there.
					 */
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
							me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
					
					if (editedPoint != null) {
						
						// Create new location object
						MapPointLayer layer = (MapPointLayer) activeLayerable;
						MapPoint p = new MapPoint(editedPoint);
						layer.addMapPoint(p);
						// Repaints so the new point appears.
						refreshGraphics();
					}
				}
			});
			pm.add(generalLocationItem);
		}		
		
		
		if (SessionWorkspace.hasGrids()) {
			// Each loaded Regular3DGrid whose 2D extent contains the click gets its own submenu;
			// other grids add nothing.
			for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
				if (gdo instanceof Regular3DGrid) {
					final Regular3DGrid gdo3 = (Regular3DGrid) gdo;
					/*
					 * Test if point is within 3D grid object
					 */
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
							me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					if (gdo3.containsPosition2D(bngPos.getX(), bngPos.getY())) {
						// The closest cell is fixed when the menu is built, so every item in this
						// submenu works on the clicked column.
						final IndexedCoord c = gdo3.getClosest2DCellPosition(bngPos.getX(), bngPos.getY());
						JMenu grid3DMenu = new JMenu("Voxel Grid ["+gdo3.getName()+"]");
						grid3DMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid3d.gif")));

						JMenu summaryMenu = new JMenu("Properties");
						for (GridPropertyDefinition gpd : gdo3.getProperties().values()) {
							final GridPropertyDefinition gpd1 = gpd;
							JMenuItem propItem = new JMenuItem(gpd1.getName());
							propItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									// TEST ONLY
									System.out.println("Preview "+gpd1.getName());
									// Get voxels from column
									final VoxelColumn vc = gdo3.getColumnAt(c.getXi(), c.getYi());
									System.out.println(vc.toString());
									// The query property is set before any voxel in the column is
									// read, and the grid is closed once after the whole column.
									gdo3.setQueryProperty(gpd1);
									for (Voxel v : vc.getVoxels()) {
										gdo3.read(v);
									}
									gdo3.close();
								}
							});
							summaryMenu.add(propItem);
						}
						grid3DMenu.add(summaryMenu);

						// TEST
						JMenuItem summaryItem = new JMenuItem("Summary TEMP!!!!");
						summaryItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if (c != null) {
									JOptionPane.showMessageDialog(controllingWindow,
											c.getX()+","+c.getY()+" index "+c.getXi()+","+c.getYi(),
											"Voxel Cell", JOptionPane.INFORMATION_MESSAGE);
								}
							}
						});
						grid3DMenu.add(summaryItem);
						
						pm.add(grid3DMenu);
					}
				}
			}
		}

		JMenuItem findImageItem = new JMenuItem("Search For Images");
		findImageItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/**
				 * Translate this position to BNG coordinates for search method
				 */
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
						me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				SessionWorkspace.searchForImageByMapPosition(
						new Coord(bngPos.getX(), bngPos.getY()), controllingWindow);
			}
		});
		// The item is always built but only added for internal users.
		if (SessionWorkspace.isInternalUser()) {
			pm.add(findImageItem);
		}

		JMenuItem gridInfoItem = new JMenuItem("Show Grid Info");
		gridInfoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/**
				 * Translate this position to BNG coordinates for the sheet lookup
				 */
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
						me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				// The "SHEET" entry of the lookup result is cast to String for display.
				String sheetRef = SessionWorkspace.getLocalGridSheetReference(new Coord(bngPos.getX(), bngPos.getY())).get("SHEET");
				JOptionPane.showMessageDialog(controllingWindow, sheetRef, "Sheet Reference", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		pm.add(gridInfoItem);
		
		JMenu siItem = buildWhitespaceSIMenu(me);
		pm.add(siItem);

		pm.show(this, me.getX(), me.getY());
	}

	/**
	 * Builds the Site Investigation submenu. The listener keeps the triggering mouse event so the
	 * portal opens at the point that was clicked, not where the pointer is when the item is
	 * chosen.
	 */
	private JMenu buildWhitespaceSIMenu(final MouseEvent me)
	{
		JMenu menu = new JMenu("Site Investigation");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

		JMenuItem histItem = new JMenuItem("Browse Historic Maps", proIcon);
		histItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		histItem.setToolTipText("Browse for historic maps in this location on the National Library of Scotland maps portal");
		histItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The item is shown in every edition, and the edition is only checked when it is
				// chosen.
				if(SessionWorkspace.isProfessionalEdition() == false)
				{
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				
				int answer = JOptionPane.showConfirmDialog(null, "Please check the license conditions of any 3rd party data before using", "3rd Party Site", JOptionPane.OK_CANCEL_OPTION);
				// Only Cancel stops here. Closing the dialog returns CLOSED_OPTION, so that
				// carries on to open the portal.
				if (answer == JOptionPane.CANCEL_OPTION)
					return;

				// The click point gives the map centre. The top and bottom edges at the same x
				// give the visible north-south extent, which sets the zoom.
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				Point2D.Double topPos = PanelCoordinateTranslation.translatePanelXYToBNG(me.getX(), 0, controllingWindow.getScope(), controllingWindow.getScaling());
				Point2D.Double basePos = PanelCoordinateTranslation.translatePanelXYToBNG(me.getX(),MapPanel.this.getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				double coordRange = 0;

				// Pick the portal zoom level from the visible north-south extent in km
				coordRange = (topPos.getY() - basePos.getY()) / (double) 1000;
				// Worked example: top northing 253000 and base 250000 give 3 km, which is zoom 14.
				// Any extent under 1 km, including a negative one, gives zoom 16.
				int zoom = 17;
				if (coordRange < 1)
					zoom = 16;
				else if (coordRange < 2)
					zoom = 15;
				else if (coordRange < 5)
					zoom = 14;
				else if (coordRange < 10)
					zoom = 13;
				else if (coordRange < 20)
					zoom = 12;
				else if (coordRange < 40)
					zoom = 11;
				else if (coordRange < 40)
					zoom = 11;
				else if (coordRange < 80)
					zoom = 10;
				else if (coordRange < 160)
					zoom = 9;
				else if (coordRange < 320)
					zoom = 8;
				else if (coordRange < 640)
					zoom = 7;
				else
					zoom = 6;

				// The converted Coord's X is sent as lat and its Y as lon.
				Coord latLon = CoordinateConverter.BNG_to_WGS84(bngPos.getX(), bngPos.getY());
				String url = "https://maps.nls.uk/geo/find/#zoom=" + zoom + "&lat=" + latLon.getX() + "&lon=" + latLon.getY() + "&layers=102&b=1&point=0,0";
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		menu.add(histItem);
		return menu;
	}

	// ##########  IMAGE STUFF ##########

	/**
	 * Shows a popup menu when the user clicks on a Georegistered image
	 * 
	 * @see MouseListener
	 * 
	 * @param me The MouseEvent that triggered the menu
	 */
	private void showImageMenu(MouseEvent me)
	{
		JPopupMenu pm = new JPopupMenu();
		JMenuItem changeImageCoordItem = new JMenuItem("Change Image Co-ordinates");
		changeImageCoordItem.setToolTipText("Manually change the co-ordinates used for geo-registering this image");
		changeImageCoordItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				new GeoregisteredImageSettingsDialog(activeImage);
				refreshGraphics();
			}
		});
		pm.add(changeImageCoordItem);
		pm.show(this, me.getX(), me.getY());
	}

	// ########## PRIMITIVE SHAPE STUFF ##########
	/**
	 * Shows a popup menu when the user clicks on a primitive shape
	 * 
	 * @see MouseListener
	 * 
	 * @param e
	 *            The MouseEvent that triggered the menu
	 */
	
	private void showPrimitiveShapePopupMenu(MouseEvent e)
	{
		JPopupMenu pm = new JPopupMenu();
		// The CSM submenu is only added in the professional version, and only when the active
		// layer wraps a Phase.
		if (LicenseManager.isProfessionalVersion() && controllingWindow.getActiveLayer() != null && controllingWindow.getActiveLayer().getLayer() instanceof Phase)
		{
			JMenu siteMenu = buildCSMMenu(activePrimitiveShape);
			pm.add(siteMenu);

		}

		JMenuItem copyShapeItem = new JMenuItem("Copy Shape");
		copyShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				copyPrimitiveShape();
			}
		});
		pm.add(copyShapeItem);

		JMenuItem moveShapeItem = new JMenuItem("Move Shape to Layer");
		moveShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The clicked shape is held before copying. It is removed only if the copy reports
				// success, so a failed copy leaves the shape where it was.
				PrimitiveShape origPS = activePrimitiveShape;
				boolean success = copyPrimitiveShape();
				if (success)
				{
					SessionWorkspace.removePrimitiveShape(origPS);
				}
			}
		});
		pm.add(moveShapeItem);

		JMenuItem deleteItem = new JMenuItem("Delete Shape");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				int answer = JOptionPane.showConfirmDialog(controllingWindow, "Are you sure you want to delete this shape", "Delete shape", JOptionPane.YES_NO_OPTION);
				// OK_OPTION has the same value as YES_OPTION, so this branch runs on Yes.
				if (answer == JOptionPane.OK_OPTION)
				{
					MapShapeLayer msl = null;
					// Undo state goes to the parent of a drawable layer, or otherwise to the CSM
					// layer.
					if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)
						msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
					else
						msl = ShapeLayerManager.getCSMLayer();
					// The layer is stacked before the removal, so an undo restores the shape.
					stackUndoable(msl, "delete primitive shape");

					SessionWorkspace.removePrimitiveShape(activePrimitiveShape);
					activePrimitiveShape = null;				
				}
				refreshGraphics();
			}
		});
		pm.add(deleteItem);

		JMenuItem attributeShapeItem = new JMenuItem("Attribute Shape");
		attributeShapeItem.setToolTipText("Set the value of an attribute on this shape");
		attributeShapeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				MapShapeLayer msl = null;
				if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)
					msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
				else
					msl = ShapeLayerManager.getCSMLayer();

				new AttributeDialog(activePrimitiveShape, msl);
			}
		});
		pm.add(attributeShapeItem);

		JMenuItem changeShapeCoordItem = new JMenuItem("Change Shape Co-ordinates");
		changeShapeCoordItem.setToolTipText("Manually change the co-ordinates used for this shape");
		changeShapeCoordItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Adding 0.5 before the int cast rounds non-negative values to the nearest
				// integer, e.g. 12.6 becomes 13. Negative values are truncated toward zero, e.g.
				// -2.4 becomes -1.
				int tlx = (int) (activePrimitiveShape.getOrigin().getX() + 0.5);
				int tly = (int) (activePrimitiveShape.getOrigin().getY() + 0.5);

				int brx;
				int bry;
				try
				{
					brx = (int) (activePrimitiveShape.getOrigin().getX() + activePrimitiveShape.getWidth() + 0.5);
					bry = (int) (activePrimitiveShape.getOrigin().getY() + activePrimitiveShape.getHeight() + 0.5);
				}
				catch (Exception ex)
				{
					System.out.println("Problem getting shape co-ordinates");
					return;
				}

				SpatialExtentPanel spe = new SpatialExtentPanel(tlx, tly, brx, bry);
				// An extent whose four corners are all zero is treated as no input and leaves the
				// shape unchanged.
				if (spe.getTopLeftX() != 0 || spe.getTopLeftY() != 0 || spe.getBottomRightX() != 0 || spe.getBottomRightY() != 0)
				{
					Coord tl = new Coord(spe.getTopLeftX(), spe.getTopLeftY());
					Coord br = new Coord(spe.getBottomRightX(), spe.getBottomRightY());
					// Width and height come from the corners, e.g. (100,200) to (150,260) gives 50
					// by 60.
					double width = br.getX() - tl.getX();
					double height = br.getY() - tl.getY();

					// This requires the active layer to be a DrawableMapShapeLayer. The cast fails
					// for any other layer type.
					MapShapeLayer msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
					stackUndoable(msl, "Change primitive shape co-ordinates");

					activePrimitiveShape.setOrigin(tl);
					activePrimitiveShape.setWidth(width);
					activePrimitiveShape.setHeight(height);

					refreshGraphics();
				}
			}
		});
		pm.add(changeShapeCoordItem);


		// Image association is offered only for rectangular shapes.
		if (activePrimitiveShape.isRectangle())
		{
			JMenuItem attachImageItem = new JMenuItem("Associate/Disassociate Image");
			attachImageItem.setToolTipText("Attach an image to this shape");
			attachImageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// With no loaded images the item does nothing, and no refresh happens.
					if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0)
					{
						ImageSelectionDialog isd = new ImageSelectionDialog(SessionWorkspace.getLoadedImages());
						if (isd.getSelectedImage() != null && isd.isAssociated())
						{
							GenericImage gi = isd.getSelectedImage();
							System.out.println("Image name = " + gi.getName());
							MapShapeLayer msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
							stackUndoable(msl, "Associate image to primtive shape");
							activePrimitiveShape.setImage(gi);
						}
						else if (isd.getSelectedImage() != null && isd.isAssociated() == false)
						{
							GenericImage gi = isd.getSelectedImage();
							// An image is detached only when the selected one matches the shape's
							// current image by name, ignoring case.
							if (activePrimitiveShape.getImage() != null && activePrimitiveShape.getImage().getName().equalsIgnoreCase(gi.getName()))
							{
								MapShapeLayer msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
								stackUndoable(msl, "Dissassociate image from primtive shape");
								activePrimitiveShape.setImage(null);
							}
						}
						refreshGraphics();
					}
				}
			});
			pm.add(attachImageItem);
		}
		
		
		pm.show(this, e.getX(), e.getY());
		
	}
		/**
		 * Builds a new popup on each call, so the items reflect the current edition, licence,
		 * shape type and coverage list. The shape is captured as final for the listeners.
		 */
		private void showShapeContextPopupMenu( final DrawableMapShape dms, MouseEvent e ) {
				JPopupMenu pm = new JPopupMenu();
				JMenuItem styleShapeItem = new JMenuItem( "Style Shape", cocoChanel );

				styleShapeItem.setToolTipText("Style line with colour, weight and dash pattern"); 
				styleShapeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN);
				styleShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						// The edition check comes before any undo is stacked, so a refused request
						// leaves the undo history unchanged.
						if(!SessionWorkspace.isProfessionalEdition()) {
							SessionWorkspace.promptProfessionalOnly(null);
							return;
						}
						// Undo is recorded only for drawable shape layers. For any other layer the
						// styling dialog still opens, but without an undo entry.
						if ( controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer )
					    {
							MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
					        stackUndoable(msl, "Style shape");
					    }
					else if(controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
					}
					new StylingDialog (self, dms.getShape());
					}
				});
				pm.add( styleShapeItem );

				JMenuItem nameShapeItem = new JMenuItem( "Re-Name Shape");
				nameShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Shape", "Enter Name", JOptionPane.QUESTION_MESSAGE );
						// Cancel returns null. Both null and whitespace-only names leave the
						// current name unchanged.
						if(name == null || name.trim().length() <= 0) return;
						dms.getShape().setName(name);
					}
				});
				pm.add( nameShapeItem );
				
				JMenuItem copyShapeItem = new JMenuItem( "Duplicate Shape");
				copyShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						copyShape(dms, true);
					}
				});
				pm.add( copyShapeItem );
				
				JMenuItem moveShapeItem = new JMenuItem( "Move Shape to Layer");
				moveShapeItem.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e ) {
						// Move is a copy followed by removal. The original is removed only when
						// the copy reports success, so a failed copy leaves the shape where it
						// was.
						boolean success = copyShape(dms, false);
						if (success){
							SessionWorkspace.removeShape(dms.getShape());
						}
					}
				});
				pm.add( moveShapeItem );

				JMenuItem deleteItem = new JMenuItem( "Delete Shape" );

				deleteItem.setIcon( new ImageIcon( ResourceLoader.getInstance().getImage( "trashCan.gif" ) ) );

				deleteItem.addActionListener( new ActionListener() {

					public void actionPerformed( ActionEvent e ) {
						int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this shape", "Delete shape", JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.YES_OPTION){
							MapShapeLayer msl;
							if ( controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer )
					        {
								msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
						    }
							else{
								msl = ShapeLayerManager.getCSMLayer();
								}
						// The undo snapshot is stacked before removal, so it still contains the
						// shape. When the active layer is not a drawable shape layer, the CSM
						// layer is the one snapshotted.
						stackUndoable(msl, "Delete shape");
						SessionWorkspace.removeShape( dms.getShape() );
						}
					}
				} );
				
				pm.add( deleteItem );
				JMenuItem attributeShapeItem = new JMenuItem("Attribute Shape");
				attributeShapeItem.setToolTipText("Set the value of an attribute on this shape");
				attributeShapeItem.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e) {
						attributeShape(dms.getShape());
						
					}
					
				});
				pm.add(attributeShapeItem);
				JMenuItem tagItem = new JMenuItem("Tag Shape As...");
				tagItem.setToolTipText("Tag this object as a special object, e.g. \"Site Boundary\" or \"Water Level\"");
				tagItem.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							String code = SessionWorkspace.chooseSpecialistCode();
							if(code == null) return;
											// This cast assumes the active layer is a
											// DrawableMapShapeLayer. Tagging, un-tagging,
											// splitting and buffering all rely on that.
											MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
											stackUndoable(msl, "Tag Shape");
										SpecialistCodeBroker.attachCode(dms.getShape(), code);
						}
				});pm.add(tagItem);
				JMenuItem untagItem = new JMenuItem("Un-Tag Shape");
				untagItem.setToolTipText("Clears any specialist tags from this object");
				untagItem.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
								MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
								stackUndoable(msl, "Un-Tag Shape");
								
							SpecialistCodeBroker.clearTags(dms.getShape());
						}
				});pm.add(untagItem);
				
				// The site assessment menu appears only in the professional version, and only for
				// shapes on the CSM layer.
				if(LicenseManager.isProfessionalVersion()) {
					boolean csm = false;
					if ( dms.getMapShapeLayer() instanceof MapShapeLayer ) {
						if(dms.getMapShapeLayer().isCSMLayer()) csm = true;
					}
					if(csm) {
						JMenu siteMenu = buildSiteAssessmentMenu(dms.getShape());
						pm.add(siteMenu);
					}
				}
				// Arrows get the arrow menu in place of Make Polygon, Split, the polygon items and
				// Buffer.
				if ( dms.getShape().isArrow() ) {
		    		JMenu arrowMenu = buildArrowMenu(dms.getShape());
		    		pm.add(arrowMenu);
				} else {
					JMenuItem makePolygonItem = new JMenuItem("Make Polygon");
					makePolygonItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent arg0) {
							convertShapeToPolygon(dms.getShape());						
						}
								
					});
					pm.add(makePolygonItem);
					JMenuItem splitItem = new JMenuItem("Split");
					splitItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent ae)
					    {
					        // Only open lines are split. On a polygon this item removes the last
					        // node instead.
					        if ( !dms.getShape().isPolygon() )
					        {
					        	MapShape shape = dms.getShape();
					            List<Coord> nodes = (List<Coord>)shape.getVertices();

					            // Here e is the MouseEvent that opened this popup, not the menu's
					            // ActionEvent ae, so the split is made at the right-clicked point,
					            // converted from pixels to real coordinates.
					            Coord click = (Coord)toReal(new Coord(e.getX(), e.getY()));
					            Coord splitNode = click;
					            
					            Coord next = null, last = null;
					            // Walks the line's segments. The first vertex only seeds last. For
					            // each later vertex p, the click counts as inside segment last-p
					            // when it is nearer to last than p is. For example, with vertices
					            // (0,0), (10,0), (20,0) and a click at (15,0): at p=(10,0) the
					            // distances are 15 and 10, so the walk moves on; at p=(20,0) they
					            // are 5 and 10, so next becomes (20,0).
					            for ( PointXY p : nodes )
					            {
					            if(last == null){
					            	last = (Coord)p;
					            	continue;
					            }
					            	if ( p.getX() == splitNode.getX()
					                    && p.getY() == splitNode.getY() )
					                {
					                    // The snap node is a vertex on the line.
					                    splitNode = (Coord)p;
					                    break;
					                }
					                else
					                {
					                    PointXY p1 = splitNode;
					                    PointXY p2 = last;
					                    PointXY testNode = p;
					                    double a1 = p1.getX() - p2.getX();
					                    double b1 = p1.getY() - p2.getY();
					                    double distanceFromClick = Math.sqrt(a1*a1+b1*b1);
					                    double a2 = testNode.getX() - p2.getX();
					                    double b2 = testNode.getY() - p2.getY();
					                    double distanceFromP = Math.sqrt(a2*a2+b2*b2);
					                    if(distanceFromClick < distanceFromP){
					                    	next = (Coord)p;
					                    	break;
					                    }
					                    last = (Coord)p;
					                }
					            }
					            
					            int insertIndex = nodes.indexOf(next);
					            // With next=(20,0) from the example, insertIndex is 2. That gives
					            // l1 = (0,0),(10,0),click and l2 = click,(20,0). The click point
					            // ends one half and starts the other, so the two halves still
					            // meet.
					            List<Coord> l1 = new ArrayList<Coord>(nodes.subList(0, insertIndex));
								l1.add((Coord)toReal(new Coord(e.getX(), e.getY())));
								List<Coord> l2 = new ArrayList<Coord>();
								l2.add((Coord)toReal(new Coord(e.getX(), e.getY())));
								l2.addAll(nodes.subList(insertIndex, nodes.size()));
								
								MapShape s1 = new MapShape( new ArrayList<Coord>(l1));
								DrawableMapShape d1 = new DrawableMapShape( s1, controllingWindow );
								MapShape s2 = new MapShape( new ArrayList<Coord>(l2));
								DrawableMapShape d2 = new DrawableMapShape( s2, controllingWindow );
								
								// The original is removed before the halves are added. Both halves
								// go into the active drawable layer and are tied to its parent
								// layer, and each takes the original's auxiliary attributes
								// through its own deepCopy call.
								SessionWorkspace.removeShape(shape);
								
								DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
								activeMapShapeLayer.addDrawableMapShape( d1 );
								activeMapShapeLayer.addDrawableMapShape( d2 );
								MapShapeLayer parentShapeBucket = activeMapShapeLayer.getParentLayer();
								d1.setMapShapeLayer(parentShapeBucket);
								d2.setMapShapeLayer(parentShapeBucket);
								s1.setAuxiliaryAttributes(shape.getAuxiliaryAttributes().deepCopy());
								s2.setAuxiliaryAttributes(shape.getAuxiliaryAttributes().deepCopy());
					        }    
					        else
					        {
					            removeLastNode(dms.getShape());
					        }
					        refreshGraphics();
					    }
					});
					splitItem.setToolTipText("Split a polygon at the point it was snapped");
					pm.add(splitItem);

					// Boundary, parent, coverage and triangulation items are offered only for
					// polygons. Build sessions hide the calculation boundary and triangulation
					// items.
					if(dms.getShape() instanceof MapShapePolygon) {
						JMenuItem setBdyItem = new JMenuItem("Set As Workspace Boundary");
						setBdyItem.addActionListener(new ActionListener(){
	
							public void actionPerformed(ActionEvent e) {
								List<MapShape> bdyTMP = new ArrayList<MapShape>();
								bdyTMP.add(dms.getShape());
								SessionWorkspace.setBoundaryReplaced(true);
	
								controllingWindow.setBoundaryVisible(true);
								
						}});
						pm.add(setBdyItem);
						
						JMenuItem calcBoundaryItem =new JMenuItem("Set As Calculation Boundary");
						calcBoundaryItem.setToolTipText("Set this shape as the boundary condition for calculation routines");
						calcBoundaryItem.addActionListener(new ActionListener(){

								public void actionPerformed(ActionEvent e) {
									SessionWorkspace.setCalculationBoundaryShape((MapShapePolygon)dms.getShape());
								} });
						if(!SessionWorkspace.isBuild())pm.add(calcBoundaryItem);
						
						JMenuItem pickParentItem = new JMenuItem("Pick Parent Polygon");
						pm.add(pickParentItem);
						pickParentItem.addActionListener(new ActionListener(){

								public void actionPerformed(ActionEvent e) {
									JOptionPane.showMessageDialog(controllingWindow,
											"Right-click on the boundary of the polygon you wish to add to\n"+
											"and choose Pick Item",
											"Pick Parent Polygon",
											JOptionPane.INFORMATION_MESSAGE);
									controllingWindow.getMapDrawingModes().setPolygonChooser();
									// Holds this polygon while the panel is in the polygon-chooser
									// mode set on the line above.
									activePolygon = (MapShapePolygon)dms.getShape();
									SessionWorkspace.updateTree();
								} });
						
						JMenu addCoverageItem = new JMenu("Add to Spatial Coverage");
						JMenuItem newWorkspaceCoverage =  new JMenuItem("New");
						addCoverageItem.add(newWorkspaceCoverage);
						newWorkspaceCoverage.addActionListener(new ActionListener() {
	
				            public void actionPerformed(ActionEvent e) {
								String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name coverage", "Enter Name", JOptionPane.QUESTION_MESSAGE );
								
								// Same rule as renaming: nothing is created for a cancelled or
								// blank name.
								if(name == null || name.trim().length() <= 0) return;
								
								SpatialCoverage theCoverage = new SpatialCoverage();
								theCoverage.setName(name);
								CompoundMapShapePolygon cmsp = theCoverage.addMapPolygon( (MapShapePolygon)dms.getShape() );
								removeShapeFromList(dms.getShape());
								addCompoundMapShapePolygon(cmsp, true);
								removeShape(dms.getShape());
								removeShapeFromList(dms.getShape());
								SessionWorkspace.addCoverage(theCoverage);
								addSpatialCoverage( theCoverage );
								SessionWorkspace.updateTree();	
				            }
				        });
						// The submenu always offers New, then one item per existing coverage. When
						// there are no coverages it offers only New.
						if(SessionWorkspace.getCoverages() != null){
							for(final SpatialCoverage coverage : SessionWorkspace.getCoverages() ){
								final JMenuItem addWorkspaceCoverage = new JMenuItem(coverage.getName());
								addCoverageItem.add(addWorkspaceCoverage);
								addWorkspaceCoverage.addActionListener(new ActionListener() {
									
							            public void actionPerformed(ActionEvent e) {
							            	coverage.addMapPolygon((MapShapePolygon)dms.getShape());
											SessionWorkspace.refreshTreePane();
							            }
							        });
								
							}
						}
						pm.add(addCoverageItem);	
					
						JMenuItem triItem  = new JMenuItem("Triangulate");
						triItem.addActionListener(new ActionListener(){

							public void actionPerformed(ActionEvent e) {
								// Holds interleaved x,y floats for every vertex except the final
								// one. For example, 5 vertices give 8 floats (four pairs), and the
								// loop stops once the array is full.
								float[] verts =  new float[2*(dms.getShape().getNumVertices()-1)];
								int i = 0;
								for(PointXY p:dms.getShape().getVertices()) {
									verts[i] = (float)p.getX();
									verts[i+1] = (float)p.getY();
									i += 2;
									if(i > verts.length-1) break;
								}
								EarClippingTriangulator etri = new EarClippingTriangulator();
								// The resulting indices are printed to stdout and then stored on
								// the shape.
								short[] tris = (etri.computeTriangles(verts)).items;
								for(short s:tris) {
									System.out.println(">> " + s);
								}
								dms.getShape().setTriangulationIndices(tris);
							} });
						
					if(!SessionWorkspace.isBuild())pm.add(triItem);
					}
					// Buffer is offered only for shapes that are not polygons.
					if(!(dms.getShape() instanceof MapShapePolygon)) {
					JMenuItem bufferItem = new JMenuItem("Buffer");
					bufferItem.setToolTipText("Create a buffer polygon from this line");
					bufferItem.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							// A cancelled or blank prompt leaves the distance at 0, which the
							// check below rejects. Text that is not a number returns early. Both
							// cases are reported only on stderr.
							double bufferDist = 0d;
							String bufferStr = JOptionPane.showInputDialog(controllingWindow, "Buffer", "Enter Buffer Distance (m)", JOptionPane.QUESTION_MESSAGE );
							if(bufferStr != null && bufferStr.trim().length() > 0) {
								try {
									bufferDist = Double.parseDouble(bufferStr);
								} catch (Exception ex) {
									System.err.println("Buffer distance must be a number");
									return;
								}
							}
							if(bufferDist <= 0) {
								System.err.println("Buffer distance must be greater than zero");
								return;
							}
							MapShapeLayer msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
							// Undo is stacked only after the distance is valid. The buffer polygon
							// is added beside the line, and the line itself is kept.
							stackUndoable(msl, "Buffer Shape");

							MapShapePolygon msp = PointLineUtils.bufferLine(dms.getShape(), bufferDist);
							MapShape ms = (MapShape)msp;
							DrawableMapShape bufferLine = new DrawableMapShape( ms, controllingWindow );
							DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
							activeMapShapeLayer.addDrawableMapShape( bufferLine );}
						
						});
					pm.add(bufferItem);
					}

				JMenuItem cutShapeItem = new JMenuItem("Use Shape As Cutting Path");
				cutShapeItem.setToolTipText("Cut objects using the shape as the cutting path");
				cutShapeItem.addActionListener(new ActionListener() {
		
					public void actionPerformed( ActionEvent e ) {
						cutObjectsUsingShape( dms.getShape() );
					}
				});
				pm.add( cutShapeItem );
				
				// Borehole retrieval needs both the professional edition and an internal user. A
				// polygon that is not enclosed is reported in a dialog rather than thrown further.
				if(SessionWorkspace.isProfessionalEdition() && SessionWorkspace.isInternalUser()) {	
					JMenuItem retrieveBoreholesByPolygon = new JMenuItem("Retrieve Boreholes By this Polygon Extent");
					retrieveBoreholesByPolygon.setToolTipText("Select Boreholes from this extent");
					retrieveBoreholesByPolygon.addActionListener(new ActionListener() {
			
						public void actionPerformed( ActionEvent e ) {
							try {
								retrieveBoreholesByPolygonExtent( dms.getShape() );
							}catch (PolygonNotEnclosedException e1){
								System.err.print(e1.toString());
								JOptionPane.showMessageDialog(SessionWorkspace.getActiveMapWindow(),
										   "The Polygon must be fully enclosed.\n" + 
										   "Use make polygon in menu to complete the polygon shape (enclose)\n", 
										   "Polygon Drawing Error", JOptionPane.ERROR_MESSAGE);

							}
						}
					});
					pm.add( retrieveBoreholesByPolygon );	}
				
				// Selection by shape is offered only in the internal version.
				if ( LicenseManager.isInternalVersion() ) {
					
					JMenu selectShapeMenu = new JMenu("Use Shape As Selection Path");
					JMenuItem selectShapeItem = new JMenuItem( "Select" );
					selectShapeItem.setToolTipText("Select objects using the shape");
					selectShapeItem.addActionListener(new ActionListener() {
			
						public void actionPerformed( ActionEvent e ) {
							selectObjects( dms.getShape(), true );
						}
					});
					JMenuItem deselectShapeItem = new JMenuItem( "De-Select" );
					deselectShapeItem.setToolTipText("De-Select objects using the shape");
					deselectShapeItem.addActionListener(new ActionListener() {
			
						public void actionPerformed( ActionEvent e ) {
							selectObjects( dms.getShape(), false );
						}
					});
					selectShapeMenu.add( selectShapeItem );
					selectShapeMenu.add( deselectShapeItem );
	
					pm.add( selectShapeMenu );
					}

				// GOS web service queries using the shape outline
				if(SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) {
					JMenu gosWS = new JMenu( "Use Shape To Query GOS Webservice" );
					JMenuItem gosWSPrevGeom = new JMenuItem( "Preview Geometry" );
					gosWSPrevGeom.addActionListener( new ActionListener(){
	
							public void actionPerformed( ActionEvent e ) {
								try {
									String polyCoords = dms.getShape().toCSV();
									System.out.println("calling gos object retrieval web service to get sections in the required area....");
									// The shape's CSV outline is appended as the polygon query
									// parameter. The preview and download items send the same
									// outline to different paths under the same base URL.
									URL url = new URL( SessionWorkspace.getSwdUrl() + "/preview/geometry/sections?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<CrossSection> crossSections = GOReader.readCrossSections( url.toString() );
							        if ( crossSections!=null && crossSections.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)crossSections );
							        }
							        SessionWorkspace.setSwdConnectionOpen(true);
								}
								catch ( MalformedURLException ex ) { ex.printStackTrace(); }
								catch ( IOException ex ) { ex.printStackTrace(); }
							}
						});
					gosWS.add( gosWSPrevGeom );
					
					JMenuItem gosWSPrevGeol = new JMenuItem( "Preview Geology" );
					gosWSPrevGeol.addActionListener( new ActionListener(){
	
							public void actionPerformed( ActionEvent e ) {
								try {
									String polyCoords = dms.getShape().toCSV();
									System.out.println("calling gos object retrieval web service to preview geology...");
									URL url = new URL( SessionWorkspace.getSwdUrl() + "/preview/summary/sections?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
							        String inputLine;
							        while ( ( inputLine = in.readLine() ) != null ) System.out.println(inputLine);
							        SessionWorkspace.setSwdConnectionOpen(true);
							        in.close();
								}
								catch ( MalformedURLException ex ) { ex.printStackTrace(); }
								catch ( IOException ex ) { ex.printStackTrace(); }
							}
						});
					gosWS.add( gosWSPrevGeol );
					
					JMenuItem gosWSDownlGeom = new JMenuItem( "Download Geometry" );
					gosWSDownlGeom.addActionListener( new ActionListener(){
	
							public void actionPerformed( ActionEvent e ) {
								try {
									String polyCoords = dms.getShape().toCSV();
									System.out.println("calling gos object retrieval web service to get sections in the required area....");
									URL url = new URL( SessionWorkspace.getSwdUrl() + "/download/geometry/sections?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<CrossSection> crossSections = GOReader.readCrossSections( url.toString() );
							        if ( crossSections!=null && crossSections.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)crossSections );
							        }
							        // The three downloads run in order, and an IOException in any
							        // one of them skips the rest. Objects added by earlier
							        // requests stay, and the connection is marked open only when
							        // all three complete.
							        System.out.println("Ok - croplines now.......");
									url = new URL( SessionWorkspace.getSwdUrl() + "/download/geometry/croplines?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<Cropline> croplines = GOReader.readCroplines( url.toString() );
							        if ( croplines!=null && croplines.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)croplines );
							        }
							        System.out.println("faults now.......");
									url = new URL( SessionWorkspace.getSwdUrl() + "/download/geometry/faults?polygon=" + polyCoords );
							        System.out.println( url.toString() );
							        List<MappedFault> mappedFaults = GOReader.readMappedFaults( url.toString() );
							        if ( mappedFaults != null && mappedFaults.size() > 0 ){
							        	SessionWorkspace.addGeologicalObjects( (ArrayList)mappedFaults );
							        }
							        SessionWorkspace.setSwdConnectionOpen(true);
								}
								catch ( MalformedURLException ex ) { ex.printStackTrace(); }
								catch ( IOException ex ) { System.out.println("no data returned by GOS Web service..."); }
							}
						});
					gosWS.add( gosWSDownlGeom );
					pm.add( gosWS );
				}
			}
			
				// Shown at the click position, relative to this panel.
				pm.show(this,e.getX(),e.getY());
			}

  /**
   * method provides a popup menu to an annotation, allowing deletion, editing,
   * reordering and site investigation tagging, depending on the annotation type.
   * @param an the selected annotation
   * @param ac the Active collection that this annotation resides in.
   * @param e mouse event giving the screen coordinates for the pop-up menu
   */
  private void showAnnotationPopupMenu(final Annotation an,
      final AnnotationCollection ac, final MouseEvent e)
  {
    JPopupMenu pm = new JPopupMenu();

    JMenuItem deleteItem = new JMenuItem("Delete Annotation");
    deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
    deleteItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            int answer = JOptionPane.showConfirmDialog(null,
            "Are you sure you want to delete this Annotation", "Delete Annotation", JOptionPane.YES_NO_OPTION);
          if (answer == JOptionPane.YES_OPTION) {
            ac.removeAnnotation(an);
            refreshGraphics();
          }
        }
      });

    pm.add(deleteItem);

    JMenuItem editItem = new JMenuItem("Edit Text");
    editItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new LabelEditingDialog(an, MapPanel.this.self);
      }
    });

    JMenuItem editShapeItem = new JMenuItem("Style and Edit Shape", cocoChanel);
    editShapeItem.setToolTipText("Change the appearance, label text and position of the shape");
    editShapeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // The cast holds because this item is added only when the annotation is a Shape.
          ShapeSettingsDialog.newInstance((Shape)an, MapPanel.this);
      }
    });

    JMenuItem duplicateShapeItem = new JMenuItem("Duplicate");
    duplicateShapeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        Shape copy = (Shape) an.deepCopy();
        PointXY anchor = copy.getAnchorPoint();
        // The offset is applied in screen space and mapped back, so the copy lands 10 pixels from
        // the original on each axis at any zoom level.
        anchor = toScreen(anchor);
        anchor.setX(anchor.getX() + 10);
        anchor.setY(anchor.getY() + 10);
        anchor = toReal(anchor);
        copy.setAnchorPoint(anchor.getX(), anchor.getY());
        ac.add(copy);
        // The copy becomes active both here and in the collection, so the next edit acts on the
        // duplicate, not the original.
        activeShape = copy;
        ac.setActive(copy);
        refreshGraphics();
      }
    });

    if((an instanceof Label)||(an instanceof Callout)){
      pm.add(editItem);
    }
    if(an instanceof uk.ac.draviren.squirrel.api.annotations.Shape){
      pm.add(editShapeItem);
      pm.add(duplicateShapeItem);
    }
    JMenuItem arrowSettingsItem = new JMenuItem ("Edit Arrow Text/Settings");
    arrowSettingsItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Added to the menu only for an Arrow, so the cast holds.
        new ArrowSettingsDialog((Arrow)an, controllingWindow.getGraphicsPanel());
      }
    });

    if (an instanceof Arrow){
      pm.add(arrowSettingsItem);
    }

    JMenuItem rotationItem = new JMenuItem ("Rotate Picture");
    rotationItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Starts out of range so the prompt loop runs at least once; only a whole number from 0 to
        // 359 ends it.
        int rotation = 360;

        while ((rotation < 0)||(rotation > 359)){
          String rotationStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                  "Rotation", "Enter value (in degrees) between 0 & 359", JOptionPane.QUESTION_MESSAGE);
          try {
          	rotation = Integer.parseInt(rotationStr);
          }catch(NumberFormatException ex){
          	// Cancel returns null, and Integer.parseInt(null) throws NumberFormatException, so
          	// cancelling lands here and leaves any rotation untouched.
          	if (rotationStr == null)
          	{
          		return;
          	}
          	else
          	{	
          		System.out.println("Invalid rotation value entered.  Must be between 0 & 359");
          		rotation = 360;
          	}	
          }
        }
        if (rotation >= 0){
          System.out.println("setting rotation to:" + rotation);
          // Zero is stored by removing the ROTATION attribute rather than writing "0".
          if (rotation == 0){
          	an.getAuxiliaryAttributes().removeAuxiliaryAttribute("ROTATION");
          }else{
          	((Picture)an).setAttrValue("ROTATION", "" + rotation);
          }
          refreshGraphics();
        }
      }
    });

    if (an instanceof Picture){
      pm.add(rotationItem);
    }

    JMenu moveMenu = new JMenu("Move Annotation");
    JMenuItem backItem = new JMenuItem("Backwards");

    backItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // true makes -1 a relative step; the false calls below take an absolute index, 0 for the
          // back and the count minus one for the front.
          ac.moveAnnotation(an, -1, true); refreshGraphics();
        }
      });

    moveMenu.add(backItem);
    pm.add(moveMenu);

    JMenuItem forwardItem = new JMenuItem("Forwards");
    forwardItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          ac.moveAnnotation(an, 1, true); refreshGraphics(); }
        });

    moveMenu.add(forwardItem);

    JMenuItem toBackItem = new JMenuItem("To Back");
    toBackItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          ac.moveAnnotation(an, 0, false); refreshGraphics(); }
        });

    moveMenu.add(toBackItem);

    JMenuItem toFrontItem = new JMenuItem("To Front");
    toFrontItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          ac.moveAnnotation(an, ac.getNumAnnotations() - 1, false);
          refreshGraphics();
        }
      });

    moveMenu.add(toFrontItem);

    // A Swing component has only one parent, so adding the submenu again moves it here rather than
    // showing it twice; it ends up after the type-specific items and before the site investigation
    // menu.
    pm.add(moveMenu);

    // At most one site investigation menu is added. Labels and callouts get none.
    if (an instanceof Picture){
      pm.add(buildAnnotationSIMenu((Picture)an));
    }else if (an instanceof Arrow){
      pm.add(buildAnnotationSIMenu((Arrow)an));
    }else if (an instanceof uk.ac.draviren.squirrel.api.annotations.Shape){
      pm.add(buildAnnotationSIMenu((uk.ac.draviren.squirrel.api.annotations.Shape) an));
    }

    pm.show(this, e.getX(), e.getY());
  }

  private JMenu buildAnnotationSIMenu(final Annotation annotation){
    JMenu menu = new JMenu("Site Investigation");
    menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

    // Un-tagging is offered only when a CSM_HANDLE is already present. The four tag items are
    // always offered.
    if (annotation.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")){
      JMenuItem untagItem = new JMenuItem("Un-tag as CSM object");
      untagItem.setToolTipText("Un-tag this annotation from the CSM");
      untagItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          annotation.getAuxiliaryAttributes().removeAuxiliaryAttribute("CSM_HANDLE");
        }
      });
      menu.add(untagItem);
    }
        
    JMenuItem sourceItem = new JMenuItem("Source");
    sourceItem.setToolTipText("Tag this annotation as a CSM source");
    sourceItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Source", false);
      }
    });
    menu.add(sourceItem);

    JMenuItem pathwayItem = new JMenuItem("Pathway");
    pathwayItem.setToolTipText("Tag this annotation as a CSM pathway");
    pathwayItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Pathway", false);
      }
    });
    menu.add(pathwayItem);

    JMenuItem receptorItem = new JMenuItem("Receptor");
    receptorItem.setToolTipText("Tag this annotation as a CSM receptor");
    receptorItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Receptor", false);
      }
    });
    menu.add(receptorItem);

    JMenuItem contaminantItem = new JMenuItem("Contaminant");
    contaminantItem.setToolTipText("Tag this annotation as a CSM contaminant");
    contaminantItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Contaminant", false);
      }
    });
    menu.add(contaminantItem);

    return menu;
  }

  /**
   * Pops up an {@link AttributeDialog} for the given shape, using the parent layer
   * of the active drawable layer, or the CSM layer otherwise.
   * @param shape the shape whose attributes are to be edited
   */
  private void attributeShape(MapShape shape){
    MapShapeLayer msl = null;
      
    // When the active layer is drawable, attributes come from its parent layer; otherwise the CSM
    // layer is used.
    if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
      msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
    }else{
      msl = ShapeLayerManager.getCSMLayer();
    }

      new AttributeDialog(shape, msl);
  }

  /**
   * Builds an "Arrow Options" menu and returns it
   */
  private JMenu buildArrowMenu(final MapShape shape){
    JMenu arrowMenu = new JMenu ("Arrow Options");

    JMenuItem reverseItem = new JMenuItem();
    reverseItem.setText("Reverse Direction");
    reverseItem.setToolTipText("Reverse the direction of the arrow");
    reverseItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The end points are copied into new Coord objects before clearCoordinates, so their
        // values survive the clear. Only these two points are added back, in swapped order.
        Coord lastCoord = new Coord(shape.getFirstCoordinate().getX(), shape.getFirstCoordinate().getY());
        Coord firstCoord = new Coord(shape.getLastCoordinate().getX(), shape.getLastCoordinate().getY());
        shape.clearCoordinates();
        shape.addCoord(firstCoord);
        shape.addCoord(lastCoord);
        refreshGraphics();
      }
    });
    arrowMenu.add(reverseItem);

    JMenuItem weightItem = new JMenuItem();
    weightItem.setText("Change Weight");
    weightItem.setToolTipText("Change the weight of the arrow");
    weightItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String[] buttons = {"1", "2", "3"};
        int action = JOptionPane.showOptionDialog(controllingWindow,
          "Please choose the line weight?",
          "Line Weight Selector",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          buttons,
          buttons[Integer.parseInt(shape.getWeight()) - 1]);
        // Closing the dialog returns CLOSED_OPTION (-1); the weight is kept but the panel still
        // repaints.
        if (action != JOptionPane.CLOSED_OPTION) {
          shape.setWeight(buttons[action]);
        }
        refreshGraphics();
      }
    });
    arrowMenu.add(weightItem);

    return arrowMenu;
  }

  /**
   * Asks which objects to cut with the given shape (shapes, cross-sections or both),
   * and, for a polygon, whether lines outside it are discarded.
   * @param cs the shape used to cut lines and cross-sections
   */
  private void cutObjectsUsingShape(MapShape cs){
    int action = 0;
    String[] buttons = {"Cut Shapes", "Cut Cross-Sections", "Cut Both"};
    // Closing the dialog returns -1, so neither cut runs, but the polygon question and the
    // refreshes still happen.
    action = JOptionPane.showOptionDialog(this,
          "Which objects would you like to cut?",
          "Cut Objects",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          buttons,
          buttons[2]);
    boolean discard = false;
    if (cs.isPolygon()){
  	
      int answer = JOptionPane.showConfirmDialog(this,
          "Shape path is a polygon.\nWould you like to discard any lines that sit outside this path?", "Discard Lines Outside Path?", JOptionPane.YES_NO_OPTION);
    	
    	if (answer == JOptionPane.YES_OPTION) discard = true;
    	
    }

    // 0 and 2 cut shapes, 1 and 2 cut cross-sections. With "Cut Both", shapes are cut first.
    if ((action == 0)||(action == 2)){
        cutShapes(cs, discard);
    }
    if ((action == 1)||(action ==2)){
        cutCrossSections(cs, discard);
    }

    SessionWorkspace.refreshTreePane();
    refreshGraphics();
  }

  /**
   * takes the selected MapShape and loads the boreholes within its polygon extent
   * from the chosen database source(s) on a background thread.
   * @param cs the selected {@link MapShape}
   * @throws PolygonNotEnclosedException if the shape is not a polygon or not enclosed
   */
  private void retrieveBoreholesByPolygonExtent(MapShape cs) throws PolygonNotEnclosedException{
    // The polygon is built before the checks so that either exception can carry the offending
    // vertices.
    MapShapePolygon msp = new MapShapePolygon();
    List<Coord> msCoords = (List<Coord>) cs.getVertices();
    msp.setVertices(msCoords);
    
    if (!cs.isPolygon()) throw new PolygonNotEnclosedException("Shape not a polygon", msp);
    if (!msp.isEnclosed()) throw new PolygonNotEnclosedException("Shape not enclosed", msp);
    
    // A TreeMap keeps the datasets in name order, so "SOBI" is added before "SSD". The loader
    // thread fills it completely before it queues the reader, and never touches it afterwards.
    final Map<String, List<Borehole>> dbBoreholesSetMap = new TreeMap<String, List<Borehole>>();
  
    String[] buttons = {"SOBI", "SSD", "Both"};
    final int action = JOptionPane.showOptionDialog(this,
            "Which borehole data source do you want?",
            "Borehole Set Retrieval",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            buttons,
            buttons[0]);

    if (action != JOptionPane.CLOSED_OPTION)
    {
      // The database queries run off the Event Dispatch Thread so the UI stays responsive. The
      // results are handed back through invokeLater because Swing components must only be touched
      // on that thread.
      Thread loaderThread = new Thread()
      {
        public void run(){

          // CLOSED_OPTION is excluded above, so action is 0, 1 or 2 here.
          if(action == 0){
            dbBoreholesSetMap.put(buttons[0], DatabaseHandler.getSOBI(msp));
          }else if (action == 1){
            dbBoreholesSetMap.put(buttons[1], DatabaseHandler.getSSD(msp));
          }else if (action == 2){
            for (int i = 0; i < 2; i++){
              dbBoreholesSetMap.put(buttons[i], (
                i == 0 ? DatabaseHandler.getSOBI(msp) :
                i == 1 ? DatabaseHandler.getSSD(msp) :
                null
              ));
            }
          }
          SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              boolean dataFound = false;

              for (String boreholeCollectionName : dbBoreholesSetMap.keySet()){
                // An empty result creates no dataset. If every source is empty, the user gets the
                // "No Data Found" warning.
                if (!dbBoreholesSetMap.get(boreholeCollectionName).isEmpty()){
                  BoreholeDataset bds = new BoreholeDataset();
                  bds.setName("Database Download " + boreholeCollectionName);
                  bds.addAll(dbBoreholesSetMap.get(boreholeCollectionName));
                  SessionWorkspace.addBoreholeDataset(bds);
                  dataFound = true;
                }
              }

              if (dataFound){
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                "The borehole positions were loaded into the data tree.",
                "Boreholes Loaded",
                JOptionPane.INFORMATION_MESSAGE);
              }else{
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                            "No borehole data was found for the chosen area.",
                                            "No Data Found",
                                          JOptionPane.WARNING_MESSAGE);
              }
            }
          });
        }
      };
  
      loaderThread.start();
    }
  }

  /**
   * cuts the session's cross-sections with the given shape, optionally discarding
   * those outside it, and replaces the session's cross-sections with the result.
   * @param ms the {@link MapShape} to use for the cuts
   * @param discard whether lines outside the shape are discarded
   */
  private void cutCrossSections(MapShape ms, boolean discard){
    List<CrossSection> newLines = CrossSectionUtils.doCutLines(ms, SessionWorkspace.getCrossSections());
    
    if (discard){
      // Discarded lines are removed from the window and from the result list, so only kept lines
      // are re-added below.
      List<CrossSection> discardPile = CrossSectionUtils.discardLines(ms, newLines);
      for (CrossSection c : discardPile){
          controllingWindow.removeCrossSection(c);
      }
      newLines.removeAll(discardPile);
    }
    System.out.println("After splitting and discarding we have " + newLines.size());
    // The session's cross-sections are replaced as a whole by the cut set, not merged with it.
    SessionWorkspace.removeAllCrossSections();
    for (CrossSection cs : newLines) {
        controllingWindow.addCrossSection(cs);
    }

    SessionWorkspace.addGeologicalObjects((ArrayList) newLines);
  }
  /**
   * converts a shape into a polygon and replaces the shape with it.
   * @param ms the shape to be converted to a polygon
   */
  private void convertShapeToPolygon(MapShape ms){
    // The polygon is made before the shape is removed, since it is derived from the shape.
    MapShapePolygon thePolygon = ms.makePolygon();
    System.out.println("removing map shape from list...");
    removeShapeFromList(ms);
    addMapShape(thePolygon);
    SessionWorkspace.removeFromTree(ms);
  }
  private void removeLastNode(MapShape shape){
    shape.getVertices().remove(shape.getLastCoordinate());
  }

    private void showInterpolation(Graphics2D g2d) throws IOException {
        List<Double> dtmValues = null;

        int layeri = 0;
        for (Interpolator interpolator : SessionWorkspace.getGeologicalInterpolators()){
            // Interpolators and layer names are paired by position, so both workspace lists must
            // hold the same layers in the same order.
            String layerName = SessionWorkspace.getGeologicalInterpolatorLayerNames().get(layeri);

            System.out.println("SHOWING INTERPOLATOR FOR " + layerName);

            Color randomColour = SessionWorkspace.getRockColour(layerName);
            layeri++;

            // A null interpolator returns from the whole method, so no later layer in the list is
            // drawn.
            if (interpolator == null) return;
            QueryableLayer queryLayer = (QueryableLayer)interpolator;

        // -- split up into grid
        // -- sample interpolation at each grid location
        // -- draw square of 'pixel' boxes

        List<PointXY> bngPositions = new ArrayList<PointXY>();
        List<PointXY> screenPositions = new ArrayList<PointXY>();
        List<Double> values = new ArrayList<Double>();

        double maxDim = Math.max(getWidth(), getHeight());
        int res = 100;
        res = SessionWorkspace.getInterpolatorDefaultRes();
        // The grid is square and sized on the longer panel side. An 800 x 600 panel with res 100
        // gives 8-pixel cells covering 800 x 800.
        double increment = maxDim / (0.0 + res);
        double x = 0.0, y = 0.0;
        
        int count = 0;

        // -- grid is also written out as an ASCII grid file
        FileWriter filew = new FileWriter("E:\\SCRATCH\\" + layerName + ".asc");
        // One file is written per layer, named after the layer, so two layers with the same name
        // write to the same file.
        BufferedWriter buffw = new BufferedWriter(filew);
        // The header gives a res x res grid with its origin at zero and the cell size in panel
        // pixels, not map units.
        buffw.write("ncols\t" + res + "\n");
        buffw.write("nrows\t" + res + "\n");
        buffw.write("xllcenter\t0\n");
        buffw.write("yllcenter\t0\n");
        buffw.write("cellsize\t" + increment + "\n");
        buffw.write("NODATA_value\t-9999\n");

            // Sampling runs column by column: the outer loop steps x and the inner loop steps y
            // down the panel. Each res consecutive values therefore belong to one panel column.
            for (int ix = 0; ix < res; ix++) {
                y = 0.0;

                System.out.println(count + " of " + (res*res));
                
                for (int iy=0; iy<res; iy++) {
                    count++;

                    Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(x, y, controllingWindow.getScope(), controllingWindow.getScaling());
                    Coord c = new Coord(bngPos.x, bngPos.y);
                    double val = queryLayer.getValueAt(c);

                    System.out.println("Sampling interpolant at " + bngPos.getX() + "," + bngPos.getY() + " - value = " + val);

                    values.add(val);

                    bngPositions.add(new Coord(bngPos.getX(), bngPos.getY()));
                    screenPositions.add(new Coord(x,y));

                    
                    y += increment;
                }
                x += increment;
            }

            // Every layer samples the same grid positions, so ground elevations are fetched once
            // on the first layer and reused by index for the rest.
            if (dtmValues == null) {
                dtmValues = SessionWorkspace.getModelCap().getElevationsAt(bngPositions);
            }

            //Establish range
            double min = Double.MAX_VALUE;
            double max = -1*Double.MAX_VALUE;

            for (Double d :values) {
                if (d.isNaN()) continue;

                min = Math.min(min, d);
                max = Math.max(max, d);
            }
            // NaN samples are left out of the range. If every sample is NaN, min and max keep
            // their starting extremes and range is negative infinity. A single distinct value
            // gives a range of zero.
            double range = max - min;

            double colourStep = 255 / range ;

            double contourStep = (range) / 10.0;

            boolean newRow = true;
            for (int i =0; i<screenPositions.size(); i++) {
                PointXY p = screenPositions.get(i);
                Rectangle2D.Double dot  = new Rectangle2D.Double(p.getX(), p.getY(), increment, increment);
                double val = values.get(i);

                double dtmVal = dtmValues.get(i);

                String valStr = val + "";
                // Values above the ground surface are written as the NODATA value. NaN values are
                // written as the text "NaN".
                if (val > dtmVal) valStr = "-9999";
                if (newRow) buffw.write(valStr + "");
                else buffw.write(" " + valStr);
                newRow = false;
                // A line break every res values means each line of the grid file holds one panel
                // column, top to bottom.
                if ((i + 1) % res ==0 ) {
                    buffw.write("\n");
                    newRow = true;
                }

                //Draw below surface only
                if (Double.isNaN(val) || Double.isNaN(dtmVal) || val > dtmVal) continue;

                double rangeOffset = (val-min) / range;
                double transSetting = rangeOffset;
                
                double redD = (val-min) / colourStep;
                int red = (int)redD;

                double offset = (val - min);
                double power = offset / range;
                // A zero or non-finite range makes power NaN or out of bounds, so it falls back to
                // 0.
                if (Double.isNaN(power) || power < 0 || power > 1) {
                    power = 0;
                }

                // Hue runs from 0 to 0.4 across the value range. A value halfway between min and
                // max gets hue 0.2.
                double H = 0.40 * power;
                double S = 0.9;
                double B = 0.9;
                
                H = Math.min(1,H);

                Color c = Color.getHSBColor((float)H, (float)S, (float)B);
                g2d.setColor(c);

                g2d.setColor(SessionWorkspace.getRockColour(SessionWorkspace.getActiveDrawingCode()));
                // Only the last setColor before fill takes effect, so cells are filled with the
                // colour returned by getRockColour(layerName).
                g2d.setColor(randomColour);
                g2d.fill(dot);
                g2d.setColor(Color.BLACK);
            }
            buffw.flush();
            buffw.close();
            filew.close();
        }
        //RESTORE
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));
    }


    /**
     * Creates a context menu at the specified point containing
     * special functions for the selected feature
     * @param acc the selected feature
     * @param e the point at which the menu should be displayed
     */
    private void showAccessionContextPopupMenu(final BGSAccession acc, final MouseEvent e){
        JPopupMenu pm = new JPopupMenu();

        JMenuItem scanItem = new JMenuItem("View Record");
        scanItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                new BGSAccessionRecordDialog(acc);
            }
        });
        pm.add(scanItem);

        // The popup is placed at the click position in this panel's coordinates.
        pm.show(this, e.getX(), e.getY());
    }

    /**
     * Create a context menu at the position of a supplied
     * event, allowing the user to select an action to
     * apply to a map point
     * @param layer the layer holding the point
     * @param p the point
     * @param e the point at which the menu should appear
     */
    private void showMapPointContextMenu(final MapPointLayer layer, final MapPoint p, final MouseEvent e) {
        // If the layer or the point is null, no menu is shown.
        if (layer==null||p==null) return;
        JPopupMenu pm = new JPopupMenu();

        JMenuItem editXY = new JMenuItem("Edit (X,Y)");
        editXY.setToolTipText("Edit the X and Y location of the point");
            editXY.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {

                    // The dialog is prefilled with the clicked position from the original mouse
                    // event, not with the point's stored coordinates.
                    Point2D.Double bngPos =
                            PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(), e.getY(),
                            controllingWindow.getScope(),
                            controllingWindow.getScaling());
                    PointXY mousePosition =
                            new Coord(bngPos.getX(), bngPos.getY());

                    // -- display dialog
                    PointXY inputPoint = new CoordinateInputDialog(
                            mousePosition,
                            "Edit Coordinate",
                            SessionWorkspace.getMainWindow(),
                            true).getCoordinate();

                    // A null coordinate means the dialog was dismissed, and the point is left
                    // unchanged.
                    if (inputPoint != null) {
                        // -- set point coordinate to new coordinates
                        p.setX( inputPoint.getX() );
                        p.setY( inputPoint.getY() );

                        // -- redraw all
                        refreshGraphics();
                    }
                }
        });
        pm.add(editXY);

        // -- move point
        JMenuItem moveItem = new JMenuItem("Move Location");
        moveItem.setToolTipText("Move this location to a different layer (cannot undo)");
        moveItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {

                    movePoint(layer, p);
                    refreshGraphics();
        }
        });
        pm.add(moveItem);

        // -- specify attribute
        JMenuItem attrItem = new JMenuItem("Attribute Location");
        attrItem.setToolTipText("Set the value of an attribute on this point");
        attrItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {

                    new AttributeDialog(p, layer);
                    refreshGraphics();
        }
        });
        pm.add(attrItem);

        // -- specify dip measurements
        JMenuItem dipItem = new JMenuItem("Add Dip Measurement");
        dipItem.setToolTipText("Convert this point to a dip and strike measurement");
        dipItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    double dip = 0, azimuth = 0, radius = 0;
                    String geology = "";
                    // If one attribute fails to parse, all four are removed. Values parsed before
                    // the failure still prefill the dialog.
                    try {
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("dip") != null)
                            dip = Double.parseDouble(p.getAuxiliaryAttributes().getAuxiliaryAttribute("dip").getValue());
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("azimuth") != null)
                            azimuth = Double.parseDouble(p.getAuxiliaryAttributes().getAuxiliaryAttribute("azimuth").getValue());
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("radius") != null)
                            radius = Double.parseDouble(p.getAuxiliaryAttributes().getAuxiliaryAttribute("radius").getValue());
                        if  (p.getAuxiliaryAttributes().getAuxiliaryAttribute("geology") != null)
                            geology = p.getAuxiliaryAttributes().getAuxiliaryAttribute("geology").getValue();
                    } catch (Exception ex) {
                        // -- unreadable stored values are discarded
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("dip");
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("azimuth");
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("radius");
                        p.getAuxiliaryAttributes().removeAuxiliaryAttribute("geology");
                    }
                    
                    JSpinner dipSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,179.0,1.0));
                    dipSpinner.setToolTipText("Set dip value in degrees");

                    dipSpinner.setValue(dip);
                    
                    dipSpinner.setMaximumSize(new Dimension(100,70));

                    JSpinner azimuthSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,359.0,1.0));
                    azimuthSpinner.setToolTipText("Set azimuth value in degrees");
                    
                    azimuthSpinner.setValue(azimuth);

                    azimuthSpinner.setMaximumSize(new Dimension(100,70));

                    JSpinner radiusSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,1000000.0,10.0));
                    radiusSpinner.setToolTipText("Set radius distance in metres");
                    
                    radiusSpinner.setValue(radius);

                    radiusSpinner.setMaximumSize(new Dimension(100,70));

                    // -- add inputs to panel
                    JPanel inputDipPanel = new JPanel();
                    // Because the row count is fixed at 2, GridLayout derives the columns from the
                    // component count. The eight components lay out as two rows of four.
                    inputDipPanel.setLayout(new GridLayout(2,2));
                    inputDipPanel.add(new JLabel("Dip"));
                    inputDipPanel.add(dipSpinner);
                    inputDipPanel.add(new JLabel("Azimuth"));
                    inputDipPanel.add(azimuthSpinner);
                    inputDipPanel.add(new JLabel("Radius"));
                    inputDipPanel.add(radiusSpinner);
                    inputDipPanel.add(new JLabel("Geology"));

                    JTextField geologyText = new JTextField();
                    geologyText.setText(geology);
                    inputDipPanel.add(geologyText);

                    // -- show option pane
                    int action = JOptionPane.showConfirmDialog(self,
                            inputDipPanel,
                            "Enter Dip & Azimuth Measurements",
                            JOptionPane.OK_CANCEL_OPTION);

                    // Returning before stacking the undo means a cancelled dialog leaves no undo
                    // entry.
                    if (action != JOptionPane.OK_OPTION) return;

                    // -- stack before making changes
                    stackUndoable(layer, "Add Dip Measurement to Point");

                    // Values are stored as text, for example "45.0", and are read back with
                    // Double.parseDouble the next time the dialog opens.
                    p.getAuxiliaryAttributes().setAttributeValue("dip", dipSpinner.getValue()+"");
                    p.getAuxiliaryAttributes().setAttributeValue("azimuth", azimuthSpinner.getValue()+"");
                    p.getAuxiliaryAttributes().setAttributeValue("radius", radiusSpinner.getValue()+"");
                    p.getAuxiliaryAttributes().setAttributeValue("geology", geologyText.getText());

                    refreshGraphics();
        }
        });
        pm.add(dipItem);

        // -- delete point
        JMenuItem deleteItem = new JMenuItem("Delete");

        deleteItem.setToolTipText("Delete the point from the layer permanently");
        deleteItem.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {

            // The undo entry is stacked before the removal, so it captures the layer with the
            // point still present.
            stackUndoable(layer, "Delete Point");
            // -- delete
            layer.removeMapPoint(p);
            refreshGraphics();
        }
        });
        pm.add(deleteItem);

        // -- point surface & doc modelling options
        pm.add(buildPointModellingMenu(p));
        
        pm.show(this, e.getX(), e.getY());

    }

    /**
     * This returns a JMenu, which is a JMenuItem, so the popup shows it as a cascading submenu.
     */
    private JMenuItem buildPointModellingMenu(final MapPoint p) {

        p.getAuxiliaryAttributes();
        
        JMenu pointModellingMenu = new JMenu("Modelling Tools");
        pointModellingMenu.setToolTipText("Use point as control on a 3D model layer");
        pointModellingMenu.setIcon(modellingIcon);

        // -- clean up
        JMenuItem cleanUpPointItem = new JMenuItem("Clean Up");
        cleanUpPointItem.setToolTipText("Use this point to clean up an unwanted area of a calculated model layer");

        cleanUpPointItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // This only marks the point. The map is not redrawn here.
                    MapPointUtilities.setModelCleanUpPoint(p, true);
                }
        });

        pointModellingMenu.add(cleanUpPointItem);
        
        return pointModellingMenu;
    }
    
    // ---------------------------
    // -- interface action operations

    /**
     * Move a location from the current layer to a new layer
     */
    private void movePoint(MapPointLayer layer, MapPoint p) {
        // This delegates to the workspace. The caller redraws afterwards.
        SessionWorkspace.movePoint(layer, p);
    }

	private void showBoreholeContextPopupMenu(final Borehole bh,MouseEvent e)  {
		JPopupMenu pm = new JPopupMenu();
		// first deal with where this can be visualized within the context of a borehole log
		
		Template pt = SessionWorkspace.checkForPreferredTemplate(bh);
		if(pt == null){
			pt = SessionWorkspace.getDefaultTemplate();
		}
		// The anonymous listeners below need a final copy, because pt may be reassigned above.
		final Template preferredTemplate = pt;
		JMenu viewMenu = new JMenu("View Borehole Log");
		viewMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		BoreholeDataset parentDataset = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
		// The attribute value is used without a null check, so it must not be null. An empty value
		// means the borehole has no AGS version, and no AGS entry is offered.
		String agsVersion = parentDataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
		if(agsVersion.length() > 0){
			JMenuItem viewUsingAGS = new JMenuItem(">>> Using Standard AGS " + agsVersion + " Compatible Template <<<");
			viewUsingAGS.setToolTipText("This borehole is in AGS " + agsVersion + " format - use this option to view using the most compatible template");
			viewUsingAGS.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
			viewUsingAGS.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(bh, agsVersion);
					if(agsTemplate == null){
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing","Template Missing",JOptionPane.ERROR_MESSAGE);
						return;
					}
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,agsTemplate);
					agsTemplate.registerTemplateObserver(lw);
					// Only the first interval-based log is observed by the tree pane. The null and
					// size checks stop boreholes without such logs from failing here.
					if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
					}
				}
			});
			viewMenu.add(viewUsingAGS);
		}
		String excelImport = parentDataset.getAuxiliaryAttributes().getAttributeValue("GROUNDHOG_TEMPLATE_IMPORT");
		// Matches "TRUE" in any letter case. Any other value hides the Excel entry.
		if(excelImport.equalsIgnoreCase("TRUE")){
			JMenuItem viewUsingExcel = new JMenuItem(">>> Using Standard Excel Compatible Template <<<");
			viewUsingExcel.setToolTipText("This borehole was imported from Excel format - use this option to view using the most compatible template");
			viewUsingExcel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
			viewUsingExcel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Template excelTemplate = SessionWorkspace.getTemplateManager().getExcelTemplate(bh);
					if(excelTemplate == null){
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing","Template Missing",JOptionPane.ERROR_MESSAGE);
						return;
					}
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,excelTemplate);
					excelTemplate.registerTemplateObserver(lw);
					if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
					}
				}
			});
			viewMenu.add(viewUsingExcel);
		}
		
		// This is the borehole's preferred template, or the session default when it has none.
		JMenuItem viewUsing = new JMenuItem("Using Template "+preferredTemplate.getName());
		viewUsing.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		viewMenu.add(viewUsing);
		JMenuItem viewNew = new JMenuItem("Select New Template");
		viewNew.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		viewMenu.add(viewNew);
			viewNew.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Template selectedTemplate = SessionWorkspace.allocateTemplate(bh);
					// A null template opens no window.
					if(selectedTemplate != null){
						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,selectedTemplate);
						selectedTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
						}
					}
				}
			});
			viewUsing.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,preferredTemplate);
					preferredTemplate.registerTemplateObserver(lw);
					if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
					}
				}
			});
		pm.add(viewMenu);
		JMenuItem scanItem = new JMenuItem("View Scan");
		scanItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String url = SessionWorkspace.getScansUrl() + bh.getGeoObjectIdentifier().getUid();
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		pm.add(scanItem);
		JMenuItem createNewInterpretationItem = new JMenuItem("New Geology Log");
		createNewInterpretationItem.setToolTipText("Create a new geology log against this borehole object");
		createNewInterpretationItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
		createNewInterpretationItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.createNewLog(bh);
			}
		});
		pm.add(createNewInterpretationItem);
		
		// Professional edition only
		JMenuItem prognosisItem = new JMenuItem("Create Prognosis Log",proIcon);
		prognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		prognosisItem.setToolTipText("Generate log from available layers (GRID and TIN objects)");
		// The item is shown in every edition, and the edition is checked only on click, so other
		// editions get the prompt instead.
		prognosisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				SessionWorkspace.doBoreholePrognosis(bh);
			}
		});
		pm.add(prognosisItem);

		JMenuItem boreholeItem = new JMenuItem("Attach interpretations");
		boreholeItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
		boreholeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int logsAdded = DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);
				// The dialog lists every interval-based log on the borehole, not only the logs
				// just attached.
				if(logsAdded > 0) {
					String message = logsAdded + " interpretations added\n\n";

					for(BoreholeLog log : bh.getLogs()) {
						if(!(log instanceof IntervalBasedBoreholeLog))
							continue;

						IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog) log;

						message += "ID: " + iLog.getGeoObjectIdentifier().getUid() + "\n";

						if(log.getGeoObjectIdentifier().hasAlternateIdentifiers())
							for(IdentityAttribute attr : log.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values())
								message += attr.getName() + ":  " + attr.getValue() + "\n";
					}

					JOptionPane.showMessageDialog(null, message, "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
					SessionWorkspace.updateTree();
					return;
				}
				JOptionPane.showMessageDialog(null, "No interpretations found", "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		// The listener is always built, but the item is added only for internal users.
		if(SessionWorkspace.isInternalUser())
			pm.add(boreholeItem);
		
		JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
		editCollarItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				new BoreholeDialog(bh);
			}});
		pm.add(editCollarItem);
		JMenuItem deleteBoreholeItem = new JMenuItem("Delete Borehole");
		deleteBoreholeItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteBoreholeItem.setToolTipText("Delete this borehole from the project");
		deleteBoreholeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int answer = JOptionPane.showConfirmDialog(null, "Delete borehole?","Delete",JOptionPane.YES_NO_OPTION);
				if(answer == JOptionPane.YES_OPTION){
					SessionWorkspace.removeGeologicalObject(bh);
				}
			}});
		pm.add(deleteBoreholeItem);
		
		// Professional edition only
		JMenuItem summarizeItem = new JMenuItem("Summarize From Cross-Sections",proIcon);
		summarizeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		summarizeItem.setToolTipText("Summarize strat at this point from surrounding sections");
		summarizeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				CrossSectionUtils.generateSummaryLog(SessionWorkspace.getCrossSections(), bh);
			}});
		pm.add(summarizeItem);
		// now check to see if this borehole is a node on any current cross-sections
		List<DrawableMapLine> drawableMapLines = findWhichMapLine(bh);
		// Only the first matching map line is searched for this borehole.
		if(drawableMapLines  != null) {
			DrawableMapLine dml = drawableMapLines.get(0);
			int i = 0;
			boolean nodeFound = false;
			for(PointXY pxy: dml.getCoordinates()){
				// Matched by reference, not by coordinates: the borehole itself must be the node
				// object in the line.
				if(pxy == bh){
					nodeFound = true;
					break;
				}
				i ++;
			}
			if(nodeFound){
				final CrossSection cs  = dml.getCrossSection();
				// The node index is taken when the menu is built and used later, when the item is
				// clicked.
				final int selectedIndex = i;
				JMenuItem deleteNodeItem = new JMenuItem("Remove Position From Cross-Section");
				deleteNodeItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// A section needs at least two positions to keep one segment. For example,
						// removing one position from 2 would leave 1, so at least 3 are required.
						if(cs.getNumPositions()<3){
							JOptionPane.showMessageDialog(controllingWindow, "Cannot remove a position from a section with only one segment", "Cannot Remove Position",
									JOptionPane.WARNING_MESSAGE);
							return;
						}
						int answer = JOptionPane.showConfirmDialog(controllingWindow, "Delete position from the cross-section?",
								"Delete Position?", JOptionPane.OK_CANCEL_OPTION);
						if(answer == JOptionPane.OK_OPTION){
							System.out.println("Deleting a position from the cross-section");
							CrossSectionUtils.removePosition(cs, selectedIndex, SessionWorkspace.getModelCap(),SessionWorkspace.getMaxProfileNodes());
							// Open section windows are refreshed to show the removed position.
							checkForOpenSectionWindows(cs);
						}
					}});
				pm.add(deleteNodeItem);
			}
		}
		// The popup is placed at the click point, in this panel's coordinates.
		pm.show(this, e.getX(), e.getY());
	}

	private void showPolygonPickingMenu(final CompoundMapShapePolygon cmp,MouseEvent e) {
		JPopupMenu pm = new JPopupMenu();
		JMenuItem pickItem = new JMenuItem("Pick Item");
		pickItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// activePolygon is read when the item is clicked, not when the menu is shown. It
				// is taken out of its shape group and the shape list before it becomes an inner
				// polygon of cmp.
				removeShape(activePolygon);
				removeShapeFromList(activePolygon);
				CompoundMapShapePolygon newCMP = activePolygon.makeCompound();
				cmp.addInnerCompoundMapPolygon(newCMP);
				MapObject thisMO;
				for(MapObject eachMO: mapObjects){
					thisMO = null;
					// For a triangle mesh, its spatial coverage is used. A spatial coverage is
					// used directly, and all other map objects are skipped.
					if(eachMO instanceof DrawableTriangleMesh){
						thisMO = ((DrawableTriangleMesh)eachMO).getDrawableSpatialCoverage();
					}
					if(eachMO instanceof DrawableSpatialCoverage){
						thisMO = eachMO;
					}
					// A coverage that never had a map shape added has no map, as in its own hit test.
					if(thisMO!=null && ((DrawableSpatialCoverage)thisMO).getMapShapes()!=null){
						MapShapePolygon thePoly = null;
						for(CompoundMapShapePolygon cmsp: ((DrawableSpatialCoverage)thisMO).getMapShapes().keySet()){
							DrawableMapShape dms = ((DrawableSpatialCoverage)thisMO).getMapShapes().get(cmsp);
							if(dms.getDataObject() instanceof MapShapePolygon){
								// Compared by reference. The new inner polygon is added only to
								// coverages that already draw cmp's primitive polygon.
								if(((MapShapePolygon) (dms.getDataObject()))==cmp.getPrimitivePolygon()){
									thePoly = newCMP.getPrimitivePolygon();
									break;
								}
							}
						}
						if(thePoly != null){
							((DrawableSpatialCoverage)thisMO).addMapShape(newCMP);
						}
					}
				}
				// Ends picking. The active polygon is cleared and the drawing mode returns to
				// default.
				activePolygon = null;
				controllingWindow.getMapDrawingModes().setDefaultMode();
				SessionWorkspace.updateTree();
				
			}});
		pm.add(pickItem);
		pm.show(this, e.getX(), e.getY());
	}


	/**
	 * Removes the shape from the first shape group that contains it. Returns that group, or null
	 * when no group holds the shape.
	 */
	private ShapeGroup removeShape(MapShape ms) {
		List<ShapeGroup> listShapeGroups = SessionWorkspace.getShapeGroups();
		for (ShapeGroup sg : listShapeGroups) {
			if (sg.getGenericGeometry().contains(ms)) {
				System.out.println("removing shape from group:" + sg.getShapeGroupName());
				sg.getGenericGeometry().remove(ms);
				return sg;
			}
		}
		return null;
	}

	public void mouseEntered(MouseEvent event) {
		// The panel becomes focusable while the pointer is over it, so its key listener receives
		// key events.
		setFocusable(true);
		grabFocus();
	}
	
	public void mouseExited(MouseEvent event) {
		// The panel drops focusability on exit, so key events go elsewhere once the pointer
		// leaves.
		setFocusable(false);
	}

    /**
     * The checks below are not exclusive, so one press can push an undo entry, pick an image and
     * pick an annotation. Only the pen tool returns early.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        this.lastMousePressX = e.getX();
        this.lastMousePressY = e.getY();
        // This is reset on every press so an earlier grab cannot let a later drag move the slider.
        sliderIsDraggable = false;
    	
        // check if drawing palette active
        if (palette !=null && paletteRequired())
        	palette.checkActive(e);
    	
        //if the slider is active then checkto see if it is being dragged.
        if (controllingWindow.isSliderActive() && getSliderPosition() != -1){
            // The slider is grabbed only if the press is strictly within 5 pixels of its x
            // position. For example, with the slider at 200, a press at 204 grabs it and a press
            // at 205 does not.
            double deltaX = Math.abs(e.getX() - getSliderPosition());
            if (deltaX < 5){
                sliderIsDraggable = true;
            }
        }

        // mouse pressed while a map point is selected = MapPoint is being dragged to new location
        if (active != null && active instanceof DrawableMapPoint &&
                controllingWindow.getMapDrawingModes().defaultMode() &&
                active.checkIfLineSegmentWithinToleranceDistance(new Point2D.Double(e.getX(),e.getY()),getVisibleExtent(),new WZVertex(-1.0,-1.0))) {
            // The undo entry is stacked before the point moves, so undo restores the position it
            // had before the drag. The cast requires the active layer to be a MapPointLayer.
            MapPointLayer mpl = (MapPointLayer) controllingWindow.getActiveLayer().getLayer();
            stackUndoable(mpl, "move point");
            recordMapPointPreMovePosition(e);
        }

        // shift pressed while active shape is selected = move entire shape to desired position and adjusting nodes as appropriate
        if (e.isShiftDown() && active != null && active instanceof DrawableMapShape &&
                controllingWindow.getMapDrawingModes().defaultMode()) {
            // get the (parent) shape layer for this shape
            MapShapeLayer msl=null;
            // A drawable shape layer stacks undo on its parent layer. Any other active layer uses
            // the CSM layer.
            if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                msl = ((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer();
            } else {
                msl = ShapeLayerManager.getCSMLayer();
            }

            stackUndoable(msl, "move entire shape");
            recordMapShapePreMovePosition(e);
        }

        // pen tool + left mouse click --> new polyline with first point / node
        if (controllingWindow.getMapDrawingModes().penTool() && (palette==null ||!palette.mouseInPalette(e))) {
            // The pen tool starts a line only when none is active, then adds the press point as a
            // node. The return keeps the press from also starting a pan, image drag or annotation
            // edit.
            penStart = new Point2D.Double(e.getX(),e.getY());
        	if (active == null)
        		createNewLine();
            appendNodeToActiveLine(e.getX(),e.getY());
            return;
        }

        // rect tool + left mouse click --> new rectangle shape --> the first corner of the rectangle
        if (controllingWindow.getMapDrawingModes().rectangleTool() && (palette==null ||!palette.mouseInPalette(e))) {
        	// penStart holds the first corner. mouseDragged checks it for the rectangle and
        	// ellipse tools.
        	penStart = new Point2D.Double(e.getX(),e.getY());
            buildPrimitiveShape("RECTANGLE", e);
        }
        
        
        // ellipse tool + left mouse click --> new ellipse shape --> the top left corner of the elipse box
        if (controllingWindow.getMapDrawingModes().ellipseTool() && (palette==null ||!palette.mouseInPalette(e))) {
        	penStart = new Point2D.Double(e.getX(),e.getY());
            buildPrimitiveShape("ELLIPSE", e);
        }

        // otherwise a mouse click is a request to move the map view
        if (!controllingWindow.getMapDrawingModes().penTool() && 
        		!controllingWindow.getMapDrawingModes().polylineTool() &&
        		!controllingWindow.getMapDrawingModes().polygonTool()) {
            // The baseline for pan deltas in mouseDragged is set here. If it is missing, the pan
            // branch does not run.
            hoverObject = null;
            refreshGraphics();
            // set previousMouse point
            if (active!=null) findActiveLineNode(e.getX(),e.getY());
            previousMouse = new Point2D.Double(e.getX(),e.getY());
            // A node was hit, so the mode switches to changing-node, which mouseDragged uses to
            // move it. The undo entry is taken now, before any movement.
            if (active!=null && active.getActiveNode()!=null) {
                controllingWindow.getMapDrawingModes().setChangingNode();
                if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                    stackUndoable(((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer(), "Change node");
                } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                    stackUndoable(ShapeLayerManager.getCSMLayer(), "Change node");
                }
            }

        }

        // mouse press while in image drag mode = image is going somewhere
        findActiveImage(e.getX(),e.getY());
        // This records where an image drag starts. mouseDragged reads it whenever the active layer
        // is this image, so it must be set here first.
        if (activeImage!=null) {
            startImageDragPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(),e.getY(),controllingWindow.getScope(),controllingWindow.getScaling());
        }

        // annotation layers: find the annotation under the mouse for editing
        WindowLayer al = controllingWindow.getActiveLayer();
        // Annotations are searched only when the active layer has data and is an annotation
        // collection.
        if (al != null && al.hasLayerData() && al.getLayer() instanceof AnnotationCollection) {
            findAnnotationEditing(e,al);
        }

        // capturing press for an active primitive shape layer (i.e. we DON'T want to start a new one only resize an existing one)
        if (activePrimitiveShape!=null && !controllingWindow.getMapDrawingModes().rectangleTool() && !controllingWindow.getMapDrawingModes().ellipseTool()) {
            // shape layer so add to stack
            if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                // The undo entry goes on the parent shape layer, or on the CSM layer for a Phase,
                // before the shape changes.
                System.out.println("adding ps to stack");
                stackUndoable(((DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer()).getParentLayer(), "Move/resize shape");
            } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                System.out.println("adding ps to stack");
                stackUndoable(ShapeLayerManager.getCSMLayer(), "Move/resize shape");
            }

            // The press position decides whether the shape is moved or resized. The drag start is
            // stored in map coordinates for later deltas.
            setPrimitiveShapeAction(e.getX(),e.getY());

            DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
            dps.setStartShapeDragPos(PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(),e.getY(),controllingWindow.getScope(),controllingWindow.getScaling()));
        }

    }

    


    /**
     * Ends whatever the press and drags started. A pen release finishes the line and returns
     * early.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Annotation selections and the pan snapshot are cleared on every release, so the next
        // drag starts with nothing selected.
        pannedImage = null;

    	activeLabel = null;
    	activeCallout = null;
    	dragCalloutByLabel = false;
    	activePicture = null;
    	activeArrow = null;
    	activeShape = null;
    	
        // if still dragging the palete, reset so it not moving under next mouse action
    	if (palette!=null)
    		palette.setActive(false);
    	
        panning = false;
        sliderIsDraggable = false;
        // Releasing drops the grabbed node so a later drag cannot move it.
        if (active!=null) active.setActiveNode(null);
        if (controllingWindow.getMapDrawingModes().penTool()) {
            // Clearing penStart stops mouseDragged from appending nodes. The release point becomes
            // the final node.
            penStart = null;
            appendNodeToActiveLine(e.getX(),e.getY());
            checkLineDigitization();
            
            // if this (now digitized) line is in a phase layer, set all 2D stuff to be consistent with the new one
            if (active instanceof DrawableMapShape && controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
            	setCSMComponent(((DrawableMapShape) active).getShape());
            }
            
            // check if we are snapping the last node (if it was anywhere near)
            if (active instanceof DrawableMapShape) {
                // The last coordinate becomes the active node and is moved to the release point.
                // Snapping is on unless Ctrl is held.
                active.setActiveNode((PointXY)active.getCoordinates().get(active.getCoordinates().size()-1));
                boolean snapped = active.moveActiveNode(e.getX(),e.getY(),!e.isControlDown());
                if (snapped) {
                    if (active != null) {
                        // the line has been snapped shut - convert it to a polygon and set normal action
                        if (active instanceof DrawableMapShape) {
                            // A line snapped shut becomes a polygon and is deselected, so no
                            // further nodes go onto it.
                            convertShapeToPolygon(((DrawableMapShape) active).getShape());
                        }
                        active.setActive(false);
                        setActiveObject(null);
                    }

                } else if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer && active instanceof DrawableMapShape) {
                    DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer();
                    // The shape is captured before the join, because a successful join removes it
                    // from the workspace.
                    MapShape activeMS = ((DrawableMapShape) active).getShape();

                    // joining to an for an endpoint in a different shape?
                    if (((DrawableMapShape) active).findAndJoinLine(e.getX(),e.getY(),dmsl)) {
                        SessionWorkspace.removeShape(activeMS);
                    }
                }
            }

            //set the affected section flag for the active sm Component.
            setAffectedSectionFlag(active);

            // The pen release returns here and skips the primitive shape and drag-mode handling
            // below.
            setActive();
            refreshGraphics();
            return;
        }

        // check for edits commited on primary shape (rectangle or ellipse)
        if(controllingWindow.getActiveLayer() != null && (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer ||
                controllingWindow.getActiveLayer().getLayer() instanceof Phase)) {

            // updating any defined primary shape
            if (activePrimitiveShape!=null) {
                DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
                dps.updatePrimitiveShape(e,controllingWindow,activePrimitiveShape);
                refreshGraphics();
            }

            if (controllingWindow.getMapDrawingModes().rectangleTool() || controllingWindow.getMapDrawingModes().ellipseTool()) {

                // Clearing the primitive shape makes the next press start a new rectangle or
                // ellipse instead of resizing this one. In a Phase layer, it is set as the CSM
                // component first.
                if (activePrimitiveShape!=null && controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
	                DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
	                setCSMComponent(dps.getPrimitiveShape());
                }
                activePrimitiveShape = null;
                refreshGraphics();
            }

            if (e.isShiftDown() && active instanceof DrawableMapShape && controllingWindow.getMapDrawingModes().shapeDragging()) {
                controllingWindow.getMapDrawingModes().setDefaultMode();
                refreshGraphics();
            }

            if (!controllingWindow.getMapDrawingModes().rectangleTool() && !controllingWindow.getMapDrawingModes().ellipseTool()) {
                controllingWindow.getMapDrawingModes().shapeDragging();
            }

        } else {

            // finish off any point dragging on release
            if (controllingWindow.getMapDrawingModes().dragging() || controllingWindow.getMapDrawingModes().changingNode()) {
                controllingWindow.getMapDrawingModes().setDefaultMode();
            } else if (active instanceof DrawableMapPoint && controllingWindow.getMapDrawingModes().shapeDragging()) {
                controllingWindow.getMapDrawingModes().setDefaultMode();
                refreshGraphics();
            }

        }

        refreshGraphics();
    } 

    

    /**
     * Palette and slider drags return early. Otherwise the point, shape, pan, image, annotation
     * and primitive shape handlers can all act on the same event.
     */
    @Override
    public void mouseDragged(MouseEvent e) {

        this.lastMouseDragX = e.getX();
        this.lastMouseDragY = e.getY();
        this.lastCentrePoint = null;
    	
        // moving the palette - do nothing except move the palette
    	if (palette!=null && palette.isActive() && paletteRequired()) {
    		// A palette drag handles the whole event. The pan baseline is still updated so the map
    		// does not jump on the next drag.
    		movePalette(e);
        	previousMouse = new Point2D.Double(e.getX(),e.getY());
            refreshGraphics();
    		return;
    	}
    	
        //Check to see if the slider is being moved.
        if(controllingWindow.isSliderActive() && getSliderPosition() != -1 && sliderIsDraggable){
        	// A slider drag also handles the whole event and returns before any shape or pan
        	// handling.
        	setSliderPosition(e.getX());
            refreshGraphics();
            return;
        }

        // drags a map point
        if (controllingWindow.getMapDrawingModes().shapeDragging() && active!=null && active instanceof DrawableMapPoint) {
                moveActivePoint(e);
        }

        // drags an entire shape (that is currently active)
        if (controllingWindow.getMapDrawingModes().shapeDragging() && e.isShiftDown()
                && active instanceof DrawableMapShape) {
            moveWholeShape(e);
        }

        // pen tool + drag --> append nodes as the pen moves
        if (controllingWindow.getMapDrawingModes().penTool() && penStart!=null) {
            // A pen node is added only when the pointer strays from a straight line. The first
            // drag point after the last node fixes the direction. Later points are measured from
            // the infinite line through penStart and that point, and a node is added once the
            // distance exceeds the pen node density. For example, with a density of 5, a pointer 6
            // pixels off the line adds a node. A negative distance also adds one.
            if (penVectorPt == null) {
                penVectorPt = new Point2D.Double(e.getX(),e.getY());
            } else {
                
            	// use the start of line segment and mouse to make a vector. then test how far the most recent mouse is from this vector
            	double distPointToVector = PointLineUtils.shortestDistanceBetweenPointAndInfiniteLine(penStart, penVectorPt, new Point2D.Double(e.getX(),e.getY()));

                if (distPointToVector > SessionWorkspace.getPenNodeDensity() || distPointToVector < 0) {

                    appendNodeToActiveLine(e.getX(),e.getY());
                    // The new node becomes the start of the next segment, and the direction is
                    // cleared so the next drag point sets it again.
                    penStart = new Point2D.Double(e.getX(),e.getY());                    
                    penVectorPt = null;

                    mc.setContentsY(0);
                    refreshGraphics();
                }

            }
        }
        //otherwise NOT using pen and we have not started a drag of any shape etc so this is a map drag then... -- process?...
        else {

            if (controllingWindow.getMapDrawingModes().rectangleTool() && penStart != null) {
                // todo - update (now) rectangle position (live if possible)
            } else if (controllingWindow.getMapDrawingModes().ellipseTool() && penStart != null) {
                // todo - update (now) ellipse position (live if possible)
            } else if (controllingWindow.getMapDrawingModes().defaultMode() && noActiveAnnotation() &&
                    previousMouse!=null) {
                
            	
            	// mouse dragged means we need to reset and redraw the image pannedImage
                if (pannedImage==null) {
                	// At the start of a pan the panel is painted once into an RGB image of its
                	// current size. Later drag events reuse it until mouseReleased clears it.
                	int w = self.getWidth();
                	int h = self.getHeight();
                    BufferedImage bi = new BufferedImage(w, h,
                    		BufferedImage.TYPE_INT_RGB);
                    	Graphics2D g = bi.createGraphics();
                    	self.paint(g);
                	pannedImage = bi;
                }
                panning = true;
                forceWMSUpdate = true;

                    // Panning shifts the scaling margins by the pointer delta. For example, a move
                    // from (100,50) to (112,45) adds 12 to the left margin and subtracts 5 from
                    // the top margin. The deltas come from integer pixels, so the casts lose
                    // nothing.
                    double xDragged = e.getX() - previousMouse.getX();
                    double yDragged = e.getY() - previousMouse.getY();

                    int oldLeftTrans = controllingWindow.getScaling().getLeftMargin();
                    int oldTopTrans = controllingWindow.getScaling().getTopMargin();

                    int newLeftTrans = oldLeftTrans + (int) xDragged;
                    int newTopTrans = oldTopTrans + (int) yDragged;

                    controllingWindow.getScaling().setLeftMargin(newLeftTrans);
                    controllingWindow.getScaling().setTopMargin(newTopTrans);

                    refreshGraphics();
                    // The baseline is reset after each step so margins move incrementally and do
                    // not accumulate the whole drag.
                    previousMouse = new Point2D.Double(e.getX(),e.getY());
            } else if (controllingWindow.getMapDrawingModes().changingNode() && active!=null && active.getActiveNode()!=null) {
                showCoordinates(e);
                // Ctrl turns off snapping while a node is dragged.
                boolean snapped = active.moveActiveNode(e.getX(),e.getY(),!e.isControlDown());

                // if the line has been snapped then convert it to a static object (DrawableMapPolygon)
                // the active object is set to null (also see mouseReleased)
                if (snapped) {
                    // A node dragged onto its shape's start closes it into a polygon and ends
                    // editing of that shape.
                    if (active != null) {
                        // make a nice new polygon for it to persist in
                        if (active instanceof DrawableMapShape) {
                            convertShapeToPolygon(((DrawableMapShape) active).getShape());
                        }
                        active.setActive(false);
                        setActiveObject(null);
                    }

                }

                // check if the node is being moved (without control key) near another shape node (if so its a join request)
                else if (!e.isControlDown() && controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer
                        && active instanceof DrawableMapShape) {
                    DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) controllingWindow.getActiveLayer().getLayer();
                    MapShape activeMS = ((DrawableMapShape) active).getShape();

					// joining to an for an endpoint in a different shape?
                    if (((DrawableMapShape) active).findAndJoinLine(e.getX(), e.getY(), dmsl)) {
                        SessionWorkspace.removeShape(activeMS);
                        active.setActive(false);
                        setActiveObject(null);
                    }
				}

                refreshGraphics();

                //set the affected section flag for the active sm Component.
                setAffectedSectionFlag(active);
                previousMouse = new Point2D.Double(e.getX(),e.getY());
            }
        }

        // dragging an image by its top left --> will need to update top left x,y
        WindowLayer wl = controllingWindow.getActiveLayer();
        if (activeImage!=null && wl!=null && wl.getLayer()==activeImage) {

            // Drag deltas are in map coordinates and measured from the previous drag event. The
            // start position is advanced each time, so every step applies only the increment.
            Point2D.Double newBNGPos = PanelCoordinateTranslation.translatePanelXYToBNG(e.getX(),e.getY(),controllingWindow.getScope(),controllingWindow.getScaling());
            double xDiff = newBNGPos.getX() - startImageDragPos.getX();
            double yDiff = newBNGPos.getY() - startImageDragPos.getY();

            startImageDragPos = newBNGPos;

            if (controllingWindow.getMapDrawingModes().imageDragging()) {
                Point2D.Double newBNGTLPos = new Point2D.Double(activeImage.getTopLeftX()+xDiff,activeImage.getTopLeftY()+yDiff);
                activeImage.setTopLeftCorner(newBNGTLPos);
                refreshGraphics();
            } else if (controllingWindow.getMapDrawingModes().imageResizing()) {
                try {

                    // fall back to the project directory when no cache location is set
                    if (activeImage.getCacheFileLocation().equals("")) activeImage.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
                    // resize height only (proportionately)
                    double newHeight = activeImage.getTopLeftY() - (activeImage.getBottomRightY()+yDiff);
                    double originalHeight = activeImage.getTopLeftY() - activeImage.getBottomRightY();
                    double resizeRatio = newHeight / originalHeight;
                    activeImage.setPixelSizeY(activeImage.getPixelSizeY()*resizeRatio);

                    if (e.isControlDown()) {         // resize width only
                        // todo can we change this to adjust the left edge too?!
                        if (newBNGPos.x <= activeImage.getTopLeftX()) {
                            System.out.println("cannot move to left of left side of image!!!!!!!!");

                            // make resize left same width :0)
                            newBNGPos.x = activeImage.getBottomRightX();
                            newBNGPos.y = activeImage.getBottomRightY();
                            activeImage.setBottomRight(newBNGPos);
                        }
                        else {
                            // The width ratio works like the height ratio. For example, left 0,
                            // right 400 and xDiff 100 give 500 against 400, so the X pixel size is
                            // scaled by 1.25.
                            double newWidth = activeImage.getBottomRightX() + xDiff - activeImage.getTopLeftX();
                            double originalWidth = activeImage.getBottomRightX() - activeImage.getTopLeftX();
                            double resizeRatioW = newWidth / originalWidth;
                            activeImage.setPixelSizeX(activeImage.getPixelSizeX()*resizeRatioW);
                        }
                    } else {                        // same ratio for both width and height
                        activeImage.setPixelSizeX(activeImage.getPixelSizeX()*resizeRatio);
                        if (newBNGPos.x <= activeImage.getTopLeftX()) {
                            System.out.println("cannot move to left of left side of image!!!!!!!!");

                            // make resize left same width :0)
                            newBNGPos.x = activeImage.getBottomRightX();
                            newBNGPos.y = activeImage.getBottomRightY();

                        }

                    }

                } catch (IOException e1) {
                    System.out.println("Problem with co-ordinate conversion.  Cannot re-size image");
                    e1.printStackTrace();
                }
                refreshGraphics();
            }

        }

        //moving annotations on the map.
        //Moving the anchor point for the text.
        if (activeLabel != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

        	//The point was set on the start of the drag.
        	activeLabel.setAnchorPointByScreenXY(e.getX(), e.getY(), this);
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }

        if (activeCallout != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

        	//Drag either the label offset or the anchor point.
        	if(dragCalloutByLabel){
            	activeCallout.setLabelOffsetByScreenXY(e.getX(), e.getY(), this);
        	}
        	else{
        		activeCallout.setAnchorPointByScreenXY(e.getX(), e.getY(), this);
        	}
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }

        //Moving or resizing a picture annotation.
        if (activePicture != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

        	if(pictureMoving){
        		activePicture.setAnchorPointByScreenXY(e.getX(), e.getY(), this);
        	}
        	else if(pictureResizing){
        		System.out.println("pictureResizing....");
        		// The picture size is the pixel distance from its anchor to the pointer. With
        		// RESIZE_ON_ZOOM set to true, it is divided by the current scale so the stored
        		// size does not depend on zoom.
        		PointXY pixelAnchor = toScreen(activePicture.getAnchorPoint());
        		double newWidth = Math.abs(e.getX()-pixelAnchor.getX());
        		double newLength = Math.abs(e.getY()-pixelAnchor.getY());
        		if(((AnnotationCollection)wl.getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")){
            		newWidth = Math.abs((e.getX()-pixelAnchor.getX())/controllingWindow.getScaling().getScale());
            		newLength = Math.abs((e.getY()-pixelAnchor.getY())/controllingWindow.getScaling().getScale());
        		}

        		//scale relative to a base size of 50.
        		double scaleRatioX = newWidth/50;
        		double scaleRatioY = newLength/50;
        		activePicture.setScaleRatios(scaleRatioX, scaleRatioY);        		
        	}
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }
        

        if (activeArrow != null && wl != null && wl.getLayer() instanceof AnnotationCollection){

    		// Arrow handles work in real coordinates. The pointer is converted once and used by
    		// both branches.
    		PointXY c = new Coord(e.getX(), e.getY());
        	c = toReal(c);
        	
        	if(arrowMoving){
        		
            	PointXY oldC = activeArrow.getStartCoord();
        		PointXY oldCPixel = toScreen(oldC);
        		
        		// When the arrow moves, its end shifts by the same screen delta as its start, so
        		// it keeps its length and direction on screen. For example, start pixel (100,100),
        		// end (150,120) and pointer (110,95) give a delta of (10,-5) and a new end of
        		// (160,115).
        		double deltaX = (e.getX()-oldCPixel.getX());
        		double deltaY = (e.getY()-oldCPixel.getY());
        		
            	PointXY oldEndCPixel = toScreen(activeArrow.getEndCoord());
            	PointXY newEndC = new Coord(oldEndCPixel.getX()+deltaX, oldEndCPixel.getY()+deltaY);
            	newEndC = toReal(newEndC);

            	activeArrow.setEndCoord(new Coord(newEndC.getX(), newEndC.getY()));
            	activeArrow.setStartCoord((Coord) c);
        	
        	}
        	else if(arrowResizing){
                
            	// Resizing moves only the end; the start stays fixed.
            	activeArrow.setEndCoord((Coord) c);
        	}
        	
        	
        	
        	refreshGraphics();
        	
        	
			//Update the group for the given annotation collection in the 3D scene.
        	GLGeoScene.updateAnnotations(((AnnotationCollection)wl.getLayer()));

        }
        

        if (activeShape != null && wl != null && wl.getLayer() instanceof AnnotationCollection){
        	
        	activeShape.dragMap(e.getX(), e.getY(), this, (AnnotationCollection) wl.getLayer());
        	
        	refreshGraphics();

		}

        //primary shape resizing (rectangle or ellipse)
        if (activePrimitiveShape!=null && controllingWindow.getActiveLayer()!=null) {
            // Rectangle and ellipse shapes are updated on every drag event, so the change shows
            // while dragging.
            DrawablePrimitiveShape dps = getDrawablePrimitiveShape(activePrimitiveShape);
            dps.updatePrimitiveShape(e,controllingWindow,activePrimitiveShape);
            refreshGraphics();
        }

    }
	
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
		} else if ((this.controllingWindow.getActiveLayer() != null && this.controllingWindow.getActiveLayer().getType() == WindowLayer.CROSS_SECTION) || 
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
				&& (controllingWindow.getActiveLayer().getType() == WindowLayer.SHAPE_LAYER ||
					controllingWindow.getActiveLayer().getType() == WindowLayer.CSM_PHASE)) {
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
					double elev = gridElevations.get(gdo).doubleValue();
					elevStr += gdo.getName() + " @ "
							+ twoDP.format(elev) + " ";
				}
			}

			if (modelledGridElevations != null && modelledGridElevations.keySet() != null) {
				for (Grid2DDataObject gdo : modelledGridElevations.keySet()) {
					double elev = modelledGridElevations.get(gdo).doubleValue();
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
		case (KeyEvent.VK_KP_LEFT):
			moveActiveShape(-distance, 0);
			break;
		case (KeyEvent.VK_KP_RIGHT):
			moveActiveShape(distance, 0);
		    break;
		case (KeyEvent.VK_KP_UP):
			moveActiveShape(0, distance);
		    break;
		case (KeyEvent.VK_KP_DOWN):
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
				} else if (keyChar != KeyEvent.CHAR_UNDEFINED) {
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
		
		return wms.getMapImage(url);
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
    
    /**
     * Finds the map object within hover distance of the screen coordinate.  Objects
     * that do not belong to the active layer cannot be picked; null is returned if
     * no object can be picked.
     */
    private MapObject findWhichMapObject(int mousePositionX, int mousePositionY) {
        // Cleared first so a miss leaves no stale hover position.
        hoverMapPosition = null;
        Point2D.Double mousePoint = new Point2D.Double(mousePositionX, mousePositionY);
        
        // BNG bounds of the visible window
        Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
        Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(this.getWidth(), this.getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
        // Ordered as left X, right X, then the Y of the bottom and top panel edges, all in BNG;
        // the hit test takes the bounds in this order.
        double[] windowBNGBounds = new double[] {topLeft.getX(), bottomRight.getX(), bottomRight.getY(), topLeft.getY()};
        
        for (MapObject mo : this.mapObjects) {
            // Starts at (-1, -1) and is filled in by the hit test; on a hit the same instance
            // becomes both the hover and the detected vertex.
            WZVertex wPos = new WZVertex(-1.0, -1.0);
            // Objects are tested in list order and the first hit wins, so coverages and meshes,
            // which are inserted at index 0, are tried before later objects.
            if (mo.checkIfLineSegmentWithinToleranceDistance(mousePoint, windowBNGBounds, wPos)) {

                if (mo instanceof DrawableMapShape) {
                    MapShape csmCandidate = ((DrawableMapShape)mo).getShape();
                    
                    if (csmCandidate!= null && CSMManager.isCSMObject(csmCandidate) && !SessionWorkspace.isProfessionalEdition()) {
                        // You cannot edit CSM shapes with community edition
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Shapes tagged as CSM objects cannot be edited\nusing the Community Edition of " + SessionWorkspace.getApplicationName(), "Shape Not Editable", JOptionPane.WARNING_MESSAGE);
                        
                        // Returning here ends the whole search, so no later object is tried, and
                        // the dialog appears on every pick attempt over such a shape.
                        return null;
                    }

                    // If the layer is active  
                    if (controllingWindow.getActiveLayer() != null && ((controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) || (controllingWindow.getActiveLayer().getLayer() instanceof Phase))) {
                     
                        // check the type. If it is a drawable map shape layer then check that the
                        // shape is in the active layer, otherwise return null
                        if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                            DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
                            
                            if (!dmsl.getDrawableShapes().contains(mo)) {
                                // A hit on a shape outside the active shape layer ends the search
                                // with null rather than moving on to other objects.
                                return null;
                            }
                            
                        } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                            
                            // first get the phase
                            Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();

                            // analyse the shapes and filter those that are used by the selected
                            // phase - then search for the shapes that match the selected phase
                            MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
                            
                            // get a list of the shapes based on their phase
                            List<MapShape> phaseShapes = CSMManager.getShapesByPhase(p, shapeBucket.getShapes(), true);    // do include no phase here
                                    
                            boolean belongsToActiveLayer =  false;
                            
                            // now search to see if the object we clicked on is part of the selected phase
                            if (phaseShapes != null && phaseShapes.size() > 0) {
                               
                                 for (MapShape ms: phaseShapes) {
                                    
                                     // Identity comparison: only the exact shape instance counts,
                                     // not an equal copy.
                                     if (((DrawableMapShape)mo).getShape() == ms) {
                                         belongsToActiveLayer =  true;

                                         break;
                                     }
                                 }                                 

                             } 
                            
                             // if it doesnt belong to the active layer do not allow interaction
                             if (!belongsToActiveLayer)
                                 return null;

                        }
                        
                    } else {
                        // With no shape or phase layer active, drawable shapes are skipped, but
                        // non-shape map objects can still be picked.
                        continue;
                    }

                }
                
                hoverMapPosition = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
                hoverWPOS = wPos;
                detectedWPos = wPos;
                return mo;
            }
        }
        
        return null;
    }
    
    /**
     * Test to see whether the borehole lies on a drawn line (Borehole is a PointXY).
     */
    private List<DrawableMapLine> findWhichMapLine(Borehole bh) {
        // Stays null rather than empty when no drawn line passes through the borehole.
        List<DrawableMapLine> drawableMapLines = null;
        
        for (MapObject mo : mapObjects) {
            if (mo instanceof DrawableMapLine) {
                DrawableMapLine dml = (DrawableMapLine)mo;
                
                for (PointXY pxy : mo.getCoordinates())
                    if (pxy instanceof Borehole) {
                        // Identity comparison; a line holding the same borehole twice is added
                        // twice.
                        if (pxy == bh) {
                            if (drawableMapLines == null)
                                drawableMapLines = new ArrayList<DrawableMapLine>();
                            
                            drawableMapLines.add(dml);
                        }
                    }
            }
        }
        
        return drawableMapLines;
    }
    
    /**
     * Find the borehole near the user screen coordinate.
     */
    public Borehole findWhichBorehole(int mousePositionX, int mousePositionY) {
        // Boreholes found on screen take precedence; a synthetic log from the 3D grids is only
        // built when none is found.
        Borehole b = findBoreholeByScreenXY(mousePositionX, mousePositionY);
        
        if (b == null) {
            //Check the 3D grids
            b = check3DGridsForLog(mousePositionX, mousePositionY);
        }
        
        return b;
    }
    
    /**
     * Check 3D grids for the column that we clicked on, if any.  Note that we clicked on a grid's XY plane.
     */
    private Borehole check3DGridsForLog(int mx, int my) {
        // Null when no grids are loaded, as well as when no grid covers the position.
        if (SessionWorkspace.getLoadedGrids() == null)
            return null;
        
        Borehole b = null;
        
        // One synthetic borehole collects logs from every 3D grid under the mouse, so with
        // overlapping grids it carries logs from all of them but takes its name and Z from the
        // first.
        for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
            if (gdo instanceof Regular3DGrid) {
                Regular3DGrid gdo3 = (Regular3DGrid)gdo;
                
                Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mx, my, controllingWindow.getScope(), controllingWindow.getScaling());
                if (gdo3.containsPosition2D(bngPos.getX(), bngPos.getY())) {
                    IndexedCoord cell = gdo3.getClosest2DCellPosition(bngPos.getX(), bngPos.getY());
                    
                    // Each categorized property yields its own log; other property kinds are
                    // skipped, and a grid with none of them adds nothing.
                    for (GridPropertyDefinition gpd : gdo3.getProperties().values()) {
                        if (gpd instanceof CategorizedProperty) {
                            CategorizedProperty catProp = (CategorizedProperty)gpd;
                            
                            VoxelColumn vc = gdo3.getColumnAt(cell.getXi(), cell.getYi());
                            System.out.println(vc.toString());
                            
                            // The query property must be set before the voxels are read, and the
                            // grid is closed once the column is filled.
                            gdo3.setQueryProperty(gpd);
                            
                            for (Voxel v : vc.getVoxels()) {
                                gdo3.read(v);
                            }
                            
                            gdo3.close();
                            
                            // Converts the column just read into an interval log for the
                            // categorized property.
                            IntervalBasedBoreholeLog log = GridUtilities.convertToLog(vc, catProp);
            
                            if (b == null) {
                                // Create a new synthetic borehole
                                b = new Borehole();
                                b.setName(gdo3.getName() + " [SYN LOG]");
                                b.setX(bngPos.getX());
                                b.setY(bngPos.getY());
                                // Z is the grid origin Z plus the grid's Z dimension.
                                b.setZ(gdo3.getOrigin().getZ() + gdo3.getDimZ());
                            }
                            
                            b.addLog(log);
                        }
                        
                    }
                }
            }
        }
        
        return b;
    }
    
    // Find which point (node) of the active line is being hovered over and mark it as the active node
    public void findActiveLineNode(int mousePositionX, int mousePositionY) {
        // Does nothing when no object is active or it has no coordinates.
        if (active != null) {
            if (active.getCoordinates() != null) {
                // Converts the pixel tolerance to map units, e.g. 4 pixels at a scale of 2 pixels
                // per unit gives 2 units either side of the mouse.
                this.xyTolerance = (double)this.pixelTolerance / controllingWindow.getScaling().getScale();
                Point2D.Double bngPos = new Point2D.Double();
                bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, controllingWindow.getScope(), controllingWindow.getScaling());
                
                int index = 0;
                for (PointXY eachXY : active.getCoordinates()) {
                    index++;
                    
                    // If the mouse is within the tolerance distance of the node, it becomes the active node
                    if ((eachXY.getX() > bngPos.getX() - xyTolerance) && (eachXY.getX() < bngPos.getX() + xyTolerance) &&
                            (eachXY.getY() > bngPos.getY() - xyTolerance) && (eachXY.getY() < bngPos.getY() + xyTolerance)) {
                        active.setActiveNode(eachXY);
                        return;
                    }
                }
            }
        }  
    }
    /**
     * Creates a new line on the panel if no object is currently active.
     */
    public void createNewLine() {
        System.out.println("Creating a new line");
        
        MapObject newLine = null;
        
        // When a line is already active this does nothing; the current line must be finished
        // through setActive first.
        if (active == null) {   // Do we have an active line? If not
            
            // Is it for a new style cross section?
            if (controllingWindow.getActiveLayer() != null && controllingWindow.getActiveLayer().getLayer() instanceof CrossSectionLayer) {
                CrossSectionLayer csl = (CrossSectionLayer)controllingWindow.getActiveLayer().getLayer();
                
                // The shape is handed to the cross-section layer rather than added to a shape layer
                this.drawingNewStyleCrossSection = true;
                
                MapShape ms = new MapShape();
                csl.setDrawingShape(ms);
                
                newLine = new DrawableMapShape(ms, controllingWindow);
            } else {
                
                // If the selected layer is not a DrawableMapLayer or Phase then do not allow shape creation
                if (controllingWindow.getActiveLayer() == null || !((controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) || (controllingWindow.getActiveLayer().getLayer() instanceof Phase))) {
                    JOptionPane.showMessageDialog(this, "Please ensure that a shape or phase layer is selected before drawing a shape", "Cannot Draw New Shape", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                
                //Just a regular map geometry or Phase associated shape being drawn
                System.out.println("Creating a generic shape");
                
                MapShape ms = new MapShape();
                newLine = new DrawableMapShape(ms, controllingWindow);
                
                if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
                    // The undo snapshot is taken before the shape is added, so undoing restores
                    // the layer without it.
                    stackUndoable(((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer(), "Create new line");
                    
                    // Add to the selected (active) MapShapeLayer
                    DrawableMapShapeLayer activeMapShapeLayer = (DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer();
                    activeMapShapeLayer.addDrawableMapShape((DrawableMapShape)newLine);
                    
                    MapShapeLayer parentShapeBucket = activeMapShapeLayer.getParentLayer();
                    
                    ((DrawableMapShape)newLine).setMapShapeLayer(parentShapeBucket);
                    
                    String drawingCode = SessionWorkspace.getActiveDrawingCode();
                    // Matched case-insensitively; a code of "Shape" in any case is not stored as
                    // the GEOLOGY attribute.
                    if (drawingCode != null && !drawingCode.equalsIgnoreCase("Shape")) {
                        // We only will set the drawing code attribute if it isn't just a "Shape"
                        ms.getAuxiliaryAttributes().setAttributeValue("GEOLOGY", drawingCode);
                    }
                    
                } else if (controllingWindow.getActiveLayer().getLayer() instanceof Phase) {
                    // for CSM shape
                    Phase p = (Phase)controllingWindow.getActiveLayer().getLayer();
                    
                    // A phase without a CSM cannot receive shapes; the shape is added to the
                    // shared CSM layer, not to the phase.
                    if (p.hasCSM()) {
                        stackUndoable(ShapeLayerManager.getCSMLayer(), "Create new line");
                        
                        ((DrawableMapShape)newLine).setMapShapeLayer(ShapeLayerManager.getCSMLayer());
                        ShapeLayerManager.getCSMLayer().addMapShape(ms);
                    } else {
                        JOptionPane.showMessageDialog(this, "Active phase must have a CSM before drawing shapes", "Cannot Draw New Shape", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                        
                }
                
                // Name the shape according to the session's drawing settings
                if (SessionWorkspace.isActiveDrawingCodeIsSiteBoundary())
                    ms.setName("Site Boundary");
                else if (SessionWorkspace.getNewLineName().equalsIgnoreCase("ARROW"))
                    ms.setName("ARROW");
                
            }
            
            // newLine is never null here, because every branch that leaves it unset returns early.
            newLine.setActive(true);
            setActiveObject(newLine);
        }
    }
    
    private void initNewCropline(MapObject newLine) {
        // Mark the cropline as modified and refresh the tree
        ((DrawableCropline)newLine).getCropline().getGeoObjectModifications().setModified(true);
        SessionWorkspace.refreshTreePane();

        // Once added, it should be displayed in the drawing
        mapObjects.add(newLine);
        SessionWorkspace.addGeologicalObject(((DrawableCropline)newLine).getCropline());
        
        controllingWindow.getContentsPanel().insertRow(((DrawableCropline)newLine).getCropline());
        
        // The cropline is only made visible when croplines are shown and its rock code matches a
        // visible group, ignoring case.
        if (mc.areCroplinesVisible()) {
            boolean exists = false;
            for (String rockCode : mc.getVisibleCroplineGroups()) {
                if (rockCode.equalsIgnoreCase(((DrawableCropline)newLine).getCropline().getRockCode())) {
                    exists = true;
                }
            }
            
            if (exists) {
                mc.addVisibleGeologicalObject(((DrawableCropline)newLine).getCropline());
            }
        }
    }
    
    // Determine whether MapPanel already holds the given data object
    public boolean contains(Object o) {
        boolean contains = false;
                
        for (MapObject mo : this.mapObjects) {
            // Identity comparison against each object's data object; a linear scan over all map
            // objects.
            if (mo.getDataObject() == o) {
                contains = true;
                break;
            }
        }
        
        return contains;
    }
    
    // Add geometries this way
    public void addMapShape(MapShape ms) {
        // Duplicates are ignored; unlike points, shapes added here are not marked visible or
        // listed in the contents panel.
        if (this.contains(ms))
            return;
        
        DrawableMapShape dms = new DrawableMapShape(ms, controllingWindow);
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dms);
    }
    
    // Add geometries this way
    public void addMapPoint(MapPoint mp) {
        if (this.contains(mp))
            return;
        
        DrawableMapPoint dmp = new DrawableMapPoint(mp, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dmp);
        mc.addVisibleGenericObject(mp);
        
        controllingWindow.getContentsPanel().insertRow(mp);
    }
    
    // Add geometries this way
    public void addShapeGroup(ShapeGroup sg) {
        
        // No duplicate check here, so adding the same group twice gives two drawable objects and
        // two contents rows.
        DrawableShapeGroup dmp = new DrawableShapeGroup(sg, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dmp);
        mc.addVisibleGenericObject(sg);
        
        controllingWindow.getContentsPanel().insertRow(sg);
    }
    
    public void addCompoundMapShapePolygon(CompoundMapShapePolygon cms, boolean independent) {
        // No duplicate check; only the primitive polygon is drawn and marked visible.
        DrawableMapShape dms = new DrawableMapShape(cms.getPrimitivePolygon(), controllingWindow);
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(dms);
        
        mc.addVisibleGenericObject(cms.getPrimitivePolygon());
        
        // Dependent polygons get no contents row of their own.
        if (independent) {
            controllingWindow.getContentsPanel().insertRow(cms.getPrimitivePolygon());
        }
    }
    
    // Add geometries this way
    public void addSpatialCoverage(SpatialCoverage sc) {
        if (this.contains(sc))
            return;
        
        DrawableSpatialCoverage dsc = new DrawableSpatialCoverage(sc, controllingWindow);
        
        // Spatial coverages go to the start of the list
        mapObjects.add(0, dsc);
        mc.addVisibleLayer(sc);
        controllingWindow.getContentsPanel().insertRow(sc);
        
        // Coverage polygons go to the drawable coverage, not directly into mapObjects.
        if (sc.getCoveragePolygons() != null && sc.getCoveragePolygons().size() > 0) {
            for (CompoundMapShapePolygon cmsp : sc.getCoveragePolygons()) {
                dsc.addMapShape(cmsp);
            }
        }
    }
    
    /**
     * Adds a triangle mesh to the underlying list and referenced by the MapPanel for display.
     */
    public void addTriangleMesh(TriangleMesh tMesh) {
        if (this.contains(tMesh))
            return;
        
        DrawableTriangleMesh dtm = new DrawableTriangleMesh(tMesh, controllingWindow);
        
        // Once added, it should be displayed in the drawing
        mapObjects.add(0, dtm);
    }
    
    private void initNewMapPoint(DrawableMapPoint newPoint) {
        mapObjects.add(newPoint);
            
        // Get the default shapegroup
        if (SessionWorkspace.getDefaultShapeGroup() == null)
            SessionWorkspace.addDefaultShapeGroup();

        SessionWorkspace.getDefaultShapeGroup().addGenericGeometry(newPoint.getPoint());

        SessionWorkspace.updateTree();
        
        mc.addVisibleGenericObject(newPoint.getPoint());
        controllingWindow.getContentsPanel().insertRow(newPoint.getPoint());
    }
    
    private void initNewMappedFault(DrawableMappedFaultLine newLine) {
        newLine.getMappedFault().getGeoObjectModifications().setModified(true);
        SessionWorkspace.refreshTreePane();

        // Once added, it should be displayed in the drawing
        mapObjects.add(newLine);
        SessionWorkspace.addGeologicalObject(newLine.getMappedFault());
        
        controllingWindow.getContentsPanel().insertRow(newLine.getMappedFault());
        
        if (mc.areFaultsVisible())
            mc.addVisibleGeologicalObject(newLine.getMappedFault());
    }
    
    /**
     * To add another node to an existing line, simply append one to the undrawn part
     * of the current line in question.
     */
    public void appendNodeToActiveLine(int mousePositionX, int mousePositionY) {
        if (active != null) {
            Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, controllingWindow.getScope(), controllingWindow.getScaling());

            active.addNode(bngPos, SessionWorkspace.getLineStyle());
        }
    }
    
    /**
     * Appends a node to the existing active line.  Holding Control opens a
     * dialog to set the coordinate where the user clicks.
     */
    public void appendNodeToActiveLine(MouseEvent e) {
        if (active != null) {
            int mousePositionX = e.getX(),
                mousePositionY = e.getY();
            
            Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, controllingWindow.getScope(), controllingWindow.getScaling());
            
            // Without Control, the clicked position is used as is.
            if (e.isControlDown()) {
                // We are just appending one coordinate
                PointXY mousePosition = new Coord(bngPos.getX(), bngPos.getY());
    
                PointXY inputPoint = new CoordinateInputDialog(mousePosition, "Edit Coordinate", SessionWorkspace.getMainWindow(), true).getCoordinate();
                
                // A cancelled dialog returns null, and the clicked position is used instead.
                if (inputPoint != null) {
                    Point2D.Double newPosition = new Point2D.Double(inputPoint.getX(), inputPoint.getY());
                    bngPos = newPosition;
                }
            } 
            
            active.addNode(bngPos, SessionWorkspace.getLineStyle());

        }
    }
    
    /**
     * To mark a line as saved, simply call the method to signal to the 
     * program that the next line must be created if the user attempts another
     * draw.
     */
    public void setActive() {
        // Does nothing when no object is active; otherwise the object is deactivated so the next
        // draw starts a new line.
        if (active != null) {
            active.setActive(false);
            setActiveObject(null);
            refreshGraphics();
        }
    }
    
    /**
     * After a digitized cropline ends, check how many nodes are attached to it.
     * If it has only one node, it is removed.
     */
    public void checkLineDigitization() {
        if (active instanceof DrawableCropline) {
            int lineLength = active.getCoordinates().size();
            // A single node cannot form a line, so the cropline is removed from the workspace
            // objects and from the drawing.
            if (lineLength == 1) {
                // Remove this entry from the list - this geological object does not exist ...
                if (active instanceof DrawableCropline) {
                    SessionWorkspace.getGeologicalObjects().remove(((DrawableCropline)active).getCropline());
                    mapObjects.remove(active);
                    this.refreshGraphics();
                }
            }
        } 
    }
    
    private Image transformWhiteToTransparency(BufferedImage image){
         ImageFilter filter = new RGBImageFilter(){
             // The white RGB value with the alpha byte forced to 0xFF, matching the form filterRGB
             // builds from each pixel.
             int transparentColor = Color.white.getRGB() | 0xFF000000;

             @Override
             public final int filterRGB(int x, int y, int rgb){
                 // Forcing the alpha bits on both sides means the test ignores the source alpha,
                 // so any pixel whose RGB is pure white matches, whatever its transparency.
                 if((rgb | 0xFF000000) == transparentColor){
                     // Keeps the RGB bits but clears the alpha byte, so white pixels become fully
                     // transparent and all others pass through unchanged.
                     return 0xFFFFFF & rgb;
                 } else {
                     return rgb;
                 }
             }
        };

        ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
        // The result is a Toolkit Image built from the filtered producer, not a BufferedImage, so
        // callers needing raster access must draw it into one first.
        return Toolkit.getDefaultToolkit().createImage(ip);
    }

	public void drawHover(Graphics2D g2d) {

		if(hoverObject == null) { return; }

		if(hoverObject instanceof CrossSection) {

			CrossSection cs = (CrossSection)hoverObject;

			String text = cs.getName();

			if(hoverWPOS != null) {

				text += " w = "+hoverWPOS.getW();

				// Without a model cap nothing is drawn at all, not even the cross-section name.
				if(SessionWorkspace.getModelCap() == null) { return; }

				List<Double> surfaceLevels = cs.getProfile().getFirstProfileGeometry().getElevationAtW(hoverWPOS.getW());

				// An empty elevation list at this W also leaves the hover blank.
				if(surfaceLevels.size() > 0) {

					double surfaceLevel = surfaceLevels.get(0);

					// The generated log is wrapped in a throwaway borehole so the synopsis can
					// read it as that borehole's first log.
					IntervalBasedBoreholeLog ibbh = CrossSectionUtils.generateLog(cs, hoverWPOS.getW(), surfaceLevel);

					Borehole tmpBH = new Borehole();
					tmpBH.setName(cs.getName());
					tmpBH.addLog(ibbh);

					drawCrossSectionSynopsisHover(g2d, tmpBH, cs, hoverWPOS);

				}
			} else {

				drawBasicHover(g2d, text, new Color(204,204,255));

			}

			return;
		}

		if(hoverObject instanceof Cropline) {

			Cropline cl = (Cropline)hoverObject;

			String text = cl.getRockCode()+" ["+cl.getGeoObjectIdentifier().getUid()+" v"+cl.getGeoObjectIdentifier().getVersionNumber()+"]";
		
			drawBasicHover(g2d, text, new Color(66,104,255));
			
			return;
		}

		if(hoverObject instanceof Borehole) {

			Borehole bh = (Borehole)hoverObject;

			Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(bh, controllingWindow.getScope(), controllingWindow.getScaling());

			String text = "";

			// An identifier of -1 leaves the id out of the label.
			if(bh.getIdentifier() != -1) { text += bh.getIdentifier(); }

			if(!bh.isPositionOnly()) {

				drawLogHover(g2d, bh);

			} else {

				text += " (no logs attached to this location)";
				if(bh.hasWaterstrike()) {
					// Expects a WATERSTRIKE attribute whenever hasWaterstrike is true.
					text += " [WS @ "+bh.getAuxiliaryAttributes().getAuxiliaryAttribute("WATERSTRIKE").getValue()+"]";
				}
				drawBasicHover(g2d, text, new Color(166,55,123), screenPos.getX(), screenPos.getY());
			}

			return;

		}

		if(hoverObject instanceof MapPoint) {

			MapPoint mp = (MapPoint)hoverObject;

			Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(mp, controllingWindow.getScope(), controllingWindow.getScaling());

			drawBasicHover(g2d, mp.getX()+","+mp.getY(), Color.WHITE, screenPos.getX(), screenPos.getY());

			return;

		}

		if(hoverObject instanceof PhysicalPropertyMeasurement) {

			PhysicalPropertyMeasurement pbr = (PhysicalPropertyMeasurement)hoverObject;

			String text = ""+pbr.getId();

			text += " "+pbr.getName();

			text += " = "+pbr.getValue();

			drawBasicHover(g2d, text, Color.WHITE);

			return;
		}

		if(hoverObject instanceof BGSAccession) {

			BGSAccession acc = (BGSAccession)hoverObject;

			String conf = null;
			if(acc.getConfidentiality() != null) {
				DictionaryEntry de = SessionWorkspace.getDictionaryManager().getDictionary("DIC_MET_CONFIDENTIALITY").getEntry(acc.getConfidentiality());
				// The confidentiality suffix is shown only when the dictionary has an entry for
				// the code.
				if(de != null) { conf = de.getValue(); }
			}

			String confStr = "";
			if(conf != null) { confStr = "  ["+conf+"]"; }

			String text = "BGS DAD #"+acc.getId()+" ["+acc.getTitle()+"]"+confStr;

			drawBasicHover(g2d, text, Color.WHITE);

			return;
		}

		if(hoverObject instanceof MultiMapShapePolygon) {

			MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)hoverObject;

			// Only the first polygon's rock code is shown; at least one polygon is expected.
			String text = multiPoly.getPolygons().get(0).getRockCode();

			drawBasicHover(g2d, text, new Color(123,123,123));

			return;
		}

		if(hoverObject instanceof DrawableMapShape) {

			String text = "Click on style settings button to change line style (activate line first)";

			drawBasicHover(g2d, text, new Color(204,204,255));

			return;
		}

		if(hoverObject instanceof MappedFault) {

			MappedFault mf = (MappedFault)hoverObject;

			String name = "UN-NAMED FAULT";

			// A name equal to "NULL" in any case counts as missing.
			if(mf.getName() != null && !mf.getName().equalsIgnoreCase("NULL")) {
				name = mf.getName();
			}

			String text = name+" ["+mf.getGeoObjectIdentifier().getUid()+" v"+mf.getGeoObjectIdentifier().getVersionNumber()+"]";
			if(mf.getFaultProperties() != null) { drawFaultHover(g2d, mf, text); }
			else { drawBasicHover(g2d, text, Color.LIGHT_GRAY); }

			return;
		}

		// Image and shape checks come before the Annotation check, so the mode-specific text wins
		// for an object matching both branches.
		if(hoverObject instanceof GeoregisteredImage &&
				controllingWindow.getMapDrawingModes().imageResizing()) {

			String text = "Drag to re-size image [Use CTRL to change aspect ratio]";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof GeoregisteredImage &&
				controllingWindow.getMapDrawingModes().imageDragging()) {

			String text = "Drag to re-position image";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof PrimitiveShape &&
				controllingWindow.getMapDrawingModes().shapeResizing()) {

			String text = "Drag to re-size shape [Use CTRL to create square/circle]";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof PrimitiveShape &&
				controllingWindow.getMapDrawingModes().shapeDragging()) {

			String text = "Drag to re-position shape";

			drawBasicHover(g2d, text, Color.LIGHT_GRAY);

			return;
		}

		if(hoverObject instanceof Annotation) {

			String text = "Drag to re-position, right-click for more options";

			// These flags are one-shot: each is cleared on the draw that uses it, so the next
			// repaint shows the default text unless the flag is set again. Label dragging takes
			// precedence over picture resizing, then arrow resizing.
			if(dragCalloutByLabel) {
				text = "Drag to re-position label.";
				dragCalloutByLabel = false;
			}
			else if(pictureResizing) {
				text = "Drag to re-size.";
				pictureResizing = false;
			}
			else if(arrowResizing) {
				text = "Drag to re-size.";
				arrowResizing = false;
			    text = "Drag to re-size.";
			}

			// Shape annotations get no hover box; the chosen text is dropped, but the one-shot
			// flags above are still cleared.
			if(hoverObject instanceof Shape) {

				return;

			} else {

				drawBasicHover(g2d, text, Color.LIGHT_GRAY);
				return;
			}


		}


	}

	private void drawCrossSectionSynopsisHover(Graphics2D g2d, Borehole bh, CrossSection cs, WZVertex wPos) {

		if(g2d == null) { return; }
		if(bh == null) { return; }
		if(cs == null) { return; }

		if(!bh.hasIntervalLogs()) { return; }

		double boxDim = 15;

		// The first box sits 15 px above the hover point and each marker steps 15 px higher; the
		// cross-section label ends up above the top box.
		double vPos = hoverY-boxDim;

		// The cast expects the first log to be interval-based, which holds for the borehole built
		// in drawHover.
		IntervalBasedBoreholeLog ibl = (IntervalBasedBoreholeLog)bh.getLogs().get(0);

		// Collections.reverse works in place on the list getMarkers returns, so the first marker
		// ends up drawn last, in the topmost box, because boxes stack upward from the hover point.
		Collections.reverse(ibl.getMarkers());

		for(BoreholeInterval bi: ibl.getMarkers()) {

			java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(hoverX,vPos,boxDim,boxDim);

			String layerCode = "";

			AuxiliaryAttribute attr = bi.getLithology();

			if(attr != null) { layerCode = attr.getValue(); }

			Color attrColour = SessionWorkspace.getRockColour(layerCode);

			g2d.setPaint(attrColour);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);

			g2d.drawString(layerCode+" ["+oneDPFormat.format(bi.getThickness())+"m thick]", (int)(r.getMaxX()+5), (int)vPos+g2d.getFontMetrics().getHeight() );

			vPos -= boxDim;

		}

		g2d.drawString(cs.getName()+" @ "+oneDPFormat.format(wPos.getW())+"m", hoverX, (int)(vPos));

	}

	private void drawFaultHover(Graphics2D g2d, MappedFault mf, String text) {

		int hoverHeight = 200;
		int hoverWidth = 100;

		GeneralPath tooltip = new GeneralPath();

		tooltip.moveTo(hoverX+2,hoverY);
		tooltip.lineTo(hoverX+5,hoverY-10);
		tooltip.lineTo(hoverX+5,hoverY-hoverHeight);
		tooltip.lineTo(hoverX+5+hoverWidth,hoverY-hoverHeight);
		tooltip.lineTo(hoverX+5+hoverWidth,hoverY-5);
		tooltip.lineTo(hoverX+12,hoverY-5);
		tooltip.closePath();

		g2d.setPaint(Color.WHITE);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		g2d.fill(tooltip);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2d.setPaint(Color.BLACK);
		g2d.draw(tooltip);

        double xStart = hoverX+10;
        // yStart is hoverY-180, so the title lands at hoverY-190, 10 px below the box top at
        // hoverY-200. Property rows then step down 20 px each toward the box bottom at hoverY-5.
        double yStart = hoverY+20-hoverHeight;

        double xPos = xStart;
        double yPos = yStart;

        g2d.drawString(text, (int)xPos, (int)(yPos-10));

        java.util.Collection<FaultProperty> faultProps = mf.getFaultProperties().getProperties().values();

        for(FaultProperty prop: faultProps) {

            java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(xPos, yPos, 10, 10);

            g2d.setColor(SessionWorkspace.getRockColour(prop.getRockCode()));
            g2d.fill(r);
            g2d.setPaint(Color.BLACK);
            g2d.draw(r);

            g2d.drawString(prop.getRockCode(), (int)(xPos+20),(int)(yPos+10));

            yPos += 20;

        }


	}

	private void drawLogHover(Graphics2D g2d, Borehole bh) {

		g2d.setStroke(new BasicStroke(1.0f));

		Template t = SessionWorkspace.getDefaultTemplate();

		// Use the AGS template when the parent dataset carries an AGS version
		BoreholeDataset parentDataset = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
		// Expects a parent dataset to be found and AGS_VERSION to come back non-null; an empty
		// value means no AGS template is tried.
		String agsVersion = parentDataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
		if (agsVersion.length() > 0)
		{
			Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(bh, agsVersion);
			if (agsTemplate != null) t = agsTemplate;
		}
		
		// Template precedence is: default, then the AGS template if the parent dataset has an
		// AGS_VERSION and one is found, then the borehole's preferred template, which overrides
		// both.
		if(bh.hasPreferredTemplate()) {

			String templateName = bh.getPreferredTemplateName();

			Template preferred = SessionWorkspace.getTemplateByName(templateName);

			if(preferred != null) {
				t = preferred;
			}

		}

		// Determine metadata or drawing render (depending on CTRL key status)
		boolean metadata = hoverCTRL;

		// Determine flyout size
		double availableWidth = 200;
		double availableHeight = 300;

		// Holding CTRL swaps the drawn log for an attribute list in a wider, shorter flyout:
		// 400x200 instead of 200x300.
		if(metadata) { availableWidth = 400; availableHeight = 200; }

		double margin = 10;
		double flyoutOffset = 10;

		double tabHeight = g2d.getFontMetrics().getMaxAscent() + (2*margin);

		// Determine basic flyout outline and draw

		double llx = hoverX+flyoutOffset;
		double lly = hoverY-flyoutOffset;

		GeneralPath tooltip = new GeneralPath();

		tooltip.moveTo(llx, lly-flyoutOffset);
		tooltip.lineTo(llx, lly-availableHeight);
		tooltip.lineTo(llx+availableWidth, lly-availableHeight);
		tooltip.lineTo(llx+availableWidth, lly);
		tooltip.lineTo(llx+flyoutOffset, lly);
		tooltip.lineTo(hoverX, hoverY);
		tooltip.closePath();

		// The tab sits directly on top of the flyout body, with the same width.
		Rectangle2D.Double tabnub = new Rectangle2D.Double(llx, lly-availableHeight-tabHeight, availableWidth, tabHeight);

		g2d.setPaint(Color.WHITE);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		g2d.fill(tooltip);
		g2d.fill(tabnub);

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2d.setPaint(Color.BLACK);
		g2d.draw(tooltip);
		g2d.draw(tabnub);

		// Write label into tab
		String label = bh.getLocationID();
		if(label == null || label.trim().length() < 1) { label = "BOREHOLE"; }
		label += " [Page 1]";
		label = GraphicsUtilities.truncateGraphicalString(label, g2d, availableWidth-(2*margin), true);
		g2d.drawString(label, (int)(tabnub.getMinX()+margin), (int)(tabnub.getMaxY()-margin));

		// Render log into flyout
		double logPanelWidth = availableWidth-(2*margin);
		double logPanelHeight = availableHeight-(2*margin);

		double logPanelULX = hoverX+flyoutOffset+margin;
		// The log panel's top edge works out to hoverY-availableHeight, one margin inside the
		// flyout top at hoverY-10-availableHeight.
		double logPanelULY = hoverY-flyoutOffset-availableHeight+margin;

		if(!metadata) {

			double trackOffset = 0;

			// Units-per-page is saved before the tracks render and restored afterwards, so the
			// shared template has the same value afterwards whatever the track renderers do to it.
			double savedTemplateUnitsPerPage = t.getUnitsPerPage();
			double drilledLengthInMetres = bh.getDrilledLength();

			Iterator<TrackDefinition> tds = t.getTrackDefinitions().iterator();

			while(tds.hasNext()) {

				TrackDefinition def = tds.next();

				// Track widths are percentages of the log panel width, e.g. 25% of a 180 px panel
				// (200 minus two 10 px margins) gives 45 px.
				double trackWidth = logPanelWidth*( def.getWidth().getValue() / 100d);

				Rectangle2D.Double trackBox = new Rectangle2D.Double (logPanelULX+trackOffset,logPanelULY,trackWidth,logPanelHeight);

				TrackRenderer tr = new DefaultTrackRenderer();

				if(def.getRendererDefinition() != null) {
					// If the renderer cannot be created, the message is printed and the track
					// falls back to DefaultTrackRenderer.
					try {
						tr = LayoutConfig.createRendererInstance(def.getRendererDefinition().getImplementation(),bh);
					} catch (Exception e) {
						System.err.println("Couldn't find track renderer "+def.getRendererDefinition().getImplementation());
					}
				}

				Document document = new Document();
				document.setBorehole(bh);
				document.setTemplate(t);

				// The first dataset containing the borehole becomes the document's parent.
				for(BoreholeDataset bds: SessionWorkspace.getBoreholeDatasets()) {
					if(bds.contains(document.getBorehole())) { document.setParentDataset(bds); break; }
				}

				tr.renderLog(document, g2d, trackBox, def, 0);

				g2d.draw(trackBox);

				trackOffset += trackWidth;

			}

			t.setUnitsPerPage(savedTemplateUnitsPerPage);


		} else {

        // Attributes are listed in two columns
        FontMetrics fm = g2d.getFontMetrics();
        double lineHeight = fm.getMaxAscent() + fm.getHeight();

        double verticalOffset = lineHeight; // do this so we don't draw attributes over the tab..
        double horizontalOffset = 0;

		// NAME, X, Y and Z are added to the result of deepCopy, not to the borehole's own
		// attribute object.
		AuxiliaryAttributes attrs = bh.getAuxiliaryAttributes().deepCopy();
		
		// Add the name and coordinates to the listed attributes
		attrs.setAuxiliaryAttribute("NAME", bh.getName());
		attrs.setAuxiliaryAttribute("X", "" + bh.getX());
		attrs.setAuxiliaryAttribute("Y", "" + bh.getY());
		attrs.setAuxiliaryAttribute("Z", "" + bh.getZ());
		
		if(attrs == null || attrs.isEmpty()) {

            g2d.drawString("No Attributes",(int)logPanelULX,(int)(logPanelULY+verticalOffset));

        }
		else {
        	int columns = 2; // Set number of columns we want to use
        	// With 400 px and two columns each column is 200 px, and text is truncated to 180 px.
        	double columnWidth = availableWidth / columns;
        	boolean outOfSpace = false;
        	int column = 0;
            List<String> sortedAttrNames = new ArrayList<String>();
            sortedAttrNames.addAll(attrs.getAvailableAttributeNames());
            Collections.sort(sortedAttrNames);
            Iterator<String> attributeIterator = sortedAttrNames.iterator();
            while(attributeIterator.hasNext()) {

                String name = attributeIterator.next();

                AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute(name);

                String attributeText = (attr.getName() + " - " + attr.getValue());

                attributeText = GraphicsUtilities.truncateGraphicalString(attributeText, g2d, (columnWidth)-(2*margin), true);

                // If the next line would run off the bottom, mark it; in the last column append " ...+"
                double nextPos = logPanelULY+verticalOffset+lineHeight;
                double maxPos = logPanelULY+availableHeight - (2*margin);
                System.out.println(nextPos + ", " + maxPos);
                // Worked example in metadata mode: maxPos is logPanelULY+200-20, so with
                // lineHeight 27 a line at offset 162 gives nextPos 189 and triggers the column
                // switch.
                if(nextPos > maxPos) {
                	outOfSpace = true;
                	
                	if (column == columns -1)
                	{
                        attributeText = attributeText + " ...+";
                	}
                }

                g2d.drawString(attributeText, (int)(logPanelULX+horizontalOffset), (int)(logPanelULY+verticalOffset));

                // The line that hits the bottom is still drawn before moving on. The next column
                // then starts at lineHeight, the same offset as the first, because verticalOffset
                // is zeroed and then increased below.
                if  (outOfSpace) {
                	// Stop once the last column is full
	                if (column >= columns-1)
	                	break;
                	// If we're out of space then we'll have to skip to the next column
                	outOfSpace = false;
                	verticalOffset = 0; // reset verticalOffset
                	horizontalOffset += columnWidth;
                	column++;
                }
                verticalOffset += lineHeight;
            }

        }
    }


	}

	private void drawBasicHover(Graphics2D g2d, String text, Color c) {

		// This version anchors at the mouse position; boreholes and map points pass their own
		// screen position instead.
		drawBasicHover(g2d, text, c, hoverX, hoverY);

	}

	private void drawBasicHover(Graphics2D g2d, String text, Color c, double x, double y) {

		FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

		// Box width is the text width plus 30 px. The box spans y-20 to y-5, and the text starts
		// at x+18.
		int tooltipBoxWidth = 30 + fm.stringWidth(text);

		GeneralPath tooltip = new GeneralPath();

		tooltip.moveTo(x+2,y);
		tooltip.lineTo(x+5,y-10);
		tooltip.lineTo(x+5,y-20);
		tooltip.lineTo(x+5+tooltipBoxWidth,y-20);
		tooltip.lineTo(x+5+tooltipBoxWidth,y-5);
		tooltip.lineTo(x+12,y-5);
		tooltip.closePath();

		// The original composite is restored after the translucent fill so later drawing is opaque
		// as before.
		Composite origComposite = g2d.getComposite();

		g2d.setPaint(c);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2d.fill(tooltip);
		g2d.setComposite(origComposite);
		g2d.setPaint(Color.black);
		g2d.draw(tooltip);

		g2d.setPaint(Color.black);
		g2d.drawString(text,(int)(x+18),(int)(y-8));

	}



    /**
     * Detects objects which lie under the cursor and highlights, if so
     * @param e the MouseEvent triggering this
     * @param ctrlDown whether the control key is held
     */
    public void detectHovers(MouseEvent e, boolean ctrlDown)
    {
        // The hover state is cleared on every call, so nothing from an earlier mouse position
        // survives when nothing is found now.
        hoverObject = null; //always reset hover
        hoverWPOS = null;
        activeAnnotation = null;
        hoverCTRL = ctrlDown;

        Borehole b = null;
        PhysicalPropertyMeasurement p = null;
        BGSAccession a = null;
        b = findWhichBorehole(e.getX(), e.getY());
        
        MapPoint mp = null;

        // Point layers are only searched when no borehole is under the cursor. The first visible
        // point layer, in layer order, with a point under the cursor wins.
        if(b==null)
        {
            MapWindowConfiguration mwc = controllingWindow.getMapWindowConfiguration();

            if(mwc.hasLayers())
            {
                for(WindowLayer wl : mwc.getLayers())
                {
                    if(wl.isVisible())
                    {
                        if(wl.getLayer()!=null && wl.getLayer() instanceof MapPointLayer)
                        {
                            MapPoint pt = findPointByScreenPosition(e.getX(), e.getY(), (MapPointLayer)wl.getLayer());
                            if(pt != null)
                            {
                                mp = pt;
                                break;
                            }
                        }
                    }
                }

            }
        }

        // Property records are only searched when no borehole was found.
        if(b==null)p = findPropertyRecordByScreenXY(e.getX(), e.getY());

        // Accessions are searched only when no property record was found.
        if(p==null)a = findAccessionByScreenXY(e.getX(), e.getY());

        // Priority order is borehole, then map point, property record, accession, map object,
        // active image, active primitive shape and finally an annotation in the active layer.
        if(b!=null)
        {
            hoverObject = b;
        }
        else if(mp!=null)
        {
            hoverObject = mp;
        }
        else if(p!=null)
        {
            hoverObject = p;
        }
        else if(a!=null)
        {
            hoverObject = a;
        }
        else
        {
            MapObject mo = null;
            // A click on the active shape's settings button keeps that shape as the candidate,
            // even when another map object lies under the cursor.
            if(active instanceof DrawableMapShape && ((DrawableMapShape) active).detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY())))
            {
                mo = active;
            }
            else
            {
                mo = findWhichMapObject(e.getX(), e.getY());
            }

            if(mo!=null)
            {
                // Only croplines, cross-section lines and mapped fault lines become hover objects.
                // Any other map object found here leaves hoverObject null.
                if(mo instanceof DrawableCropline)
                {
                    Cropline cl = ((DrawableCropline)mo).getCropline();
                    hoverObject = cl;
                }
                else if(mo instanceof DrawableMapLine)
                {
                    CrossSection cs = ((DrawableMapLine)mo).getCrossSection();
                    hoverObject = cs;
                }
                else if(mo instanceof DrawableMappedFaultLine)
                {
                    MappedFault mf = ((DrawableMappedFaultLine)mo).getMappedFault();
                    hoverObject = mf;
                }
            }
            else if(activeImage!=null)
            {
                hoverObject = activeImage;
            }
            else if(activePrimitiveShape!=null)
            {
                hoverObject = activePrimitiveShape;
            }
            else if(controllingWindow.getActiveLayer()!=null && controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection)
            {
                hoverObject = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                // Pictures and arrows become the active annotation. A shape that is not the
                // collection's active annotation instead resets the cursor to the default.
                if(hoverObject!=null && hoverObject instanceof Picture )
                {
                    activeAnnotation = (Picture) hoverObject;
                }
                else if(hoverObject!=null && hoverObject instanceof Arrow )
                {
                    activeAnnotation = (Arrow) hoverObject;
                }
                else if(hoverObject!=null && hoverObject instanceof Shape )
                {
                    Annotation activeAnno = ((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getActive();
                    if(hoverObject != activeAnno)
                    {
                        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                // No annotation body was hit, so try callout labels next. A hit here marks the
                // callout to be dragged by its label rather than by its anchor.
                if(hoverObject==null)
                {
                    hoverObject = findActiveCalloutByLabel(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                    if(hoverObject!=null) dragCalloutByLabel = true;
                }
                // Resize handles are tried last, pictures before arrows. The matching flag records
                // which kind of resize the next drag should perform.
                if(hoverObject==null)
                {
                    hoverObject = findResizePicture(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                    if(hoverObject!=null)
                    {
                        activeAnnotation = (Picture) hoverObject;
                        pictureResizing = true;
                    }
                    else
                    {
                        hoverObject = findResizeArrow(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                        if(hoverObject!=null)
                        {
                            activeAnnotation = (Arrow) hoverObject;
                            arrowResizing = true;
                        }
                    }
                }
            }
        }

        // Boreholes and property records snap the hover position to the feature's own panel
        // position, truncated to whole pixels. Every other hover object keeps the raw cursor
        // position.
        if(hoverObject!=null)
        {
            int xPos = e.getX();
            int yPos = e.getY();
            if(hoverObject instanceof Borehole)
            {
                Borehole bh = (Borehole)hoverObject;
                Point2D.Double bhScreen = PanelCoordinateTranslation.translateBNGToPanelXY(bh, controllingWindow.getScope(), controllingWindow.getScaling());

                xPos = (int)bhScreen.getX();
                yPos = (int)bhScreen.getY();
            }
            else if(hoverObject instanceof PhysicalPropertyMeasurement)
            {

                PhysicalPropertyMeasurement pbr = (PhysicalPropertyMeasurement) hoverObject;
                Point2D.Double pbrScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(pbr.getX(),pbr.getY()), controllingWindow.getScope(), controllingWindow.getScaling());

                xPos = (int)pbrScreen.getX();
                yPos = (int)pbrScreen.getY();
            }

            hoverX = xPos;
            hoverY = yPos;
        }


        // Repaint after every detection so highlighting follows the latest hover state, including
        // when it was cleared.
        refreshGraphics();
    }

    /**
     * Check whether (X,Y) lies within a spatial coverage polygon
     * @param x - X position (screen)
     * @param y - Y position (screen)
     * @return - The compound polygon found at the position, or null
     */
    private CompoundMapShapePolygon findWhichPolygon(int x, int y)
    {
        MapObject mo = findWhichMapObject(x, y);

        // A triangle mesh is tested through its spatial coverage when it has one, so coverage
        // polygons are found via the mesh as well.
        if(mo instanceof DrawableTriangleMesh && ((DrawableTriangleMesh)mo).getDrawableSpatialCoverage()!=null) mo = ((DrawableTriangleMesh)mo).getDrawableSpatialCoverage();

        if(mo instanceof DrawableSpatialCoverage && ((DrawableSpatialCoverage)mo).getMapShapes()!=null && ((DrawableSpatialCoverage)mo).getMapShapes().size()>0)
        {
            for(Iterator iterator = ((DrawableSpatialCoverage)mo).getMapShapes().keySet().iterator(); iterator.hasNext();)
            {
                CompoundMapShapePolygon cmsp = (CompoundMapShapePolygon)iterator.next();
                DrawableMapShape dms = ((DrawableSpatialCoverage)mo).getMapShapes().get(cmsp);

                // Starts at (-1, -1), is passed to the tolerance check, and is stored as the hover
                // position only when that check succeeds.
                WZVertex wPos = new WZVertex(-1, -1);
                Point2D.Double p = new Point2D.Double(x, y);

                Point2D.Double wp1 = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
                Point2D.Double wp2 = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());

                // Ordered minX, maxX, minY, maxY. Panel y grows downward while BNG northing grows
                // upward, so the bottom-right corner (wp2) gives the minimum Y and the top-left
                // corner (wp1) gives the maximum Y.
                double[] windowBNGBounds = {wp1.getX(),wp2.getX(),wp2.getY(),wp1.getY()};

                if(dms.checkIfLineSegmentWithinToleranceDistance(p, windowBNGBounds, wPos))
                {
                    // This is the BNG position of the panel's top-left corner, not the cursor's.
                    hoverMapPosition = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
                    hoverWPOS = wPos;
                    detectedWPos = wPos;
                    return cmsp;
                }
            }
        }

        // A plain polygon shape is resolved to the compound polygon that contains it among the
        // session's coverages. Any other shape type falls through and returns null.
        if(mo!=null && mo instanceof DrawableMapShape)
        {
            MapShape mp = ((DrawableMapShape)mo).getShape();

            if (mp instanceof MapShapePolygon)
            {
                return PolygonUtils.findCompoundMapPolygon((MapShapePolygon) mp, SessionWorkspace.getCoverages());
            }
        }
        else
        {
            System.out.println("Shape not detected or is wrong type");
            return null;
        }

        return null;
    }

    public void toggleBoreholes()
    {
        boreholesVisible = !boreholesVisible;
    }

    public MapScaling getScaling() {
        return controllingWindow.getScaling();
    }

    public MapScope getScope() {
        return controllingWindow.getScope();
    }

    /**
     * Get physical property measurement near a screen position
     */
    private PhysicalPropertyMeasurement findPropertyRecordByScreenXY(double screenX, double screenY) {
        int recordsNotChecked = 0;
        // Records outside the visible BNG extent are skipped before any pixel test. Those inside
        // count as hit when they are under 8 px from the cursor on both axes, i.e. within a 15x15
        // px box around the record.
        double[] visibleExtent = getVisibleExtent(); //minX, maxX, minY, maxY
        // With no physical properties manager no search is made and null is returned.
        if(SessionWorkspace.getPhysicalPropertiesManager()!=null)
        {
            for(PhysicalPropertyKeyedGrouping group : mc.getVisiblePhysicalPropertiesGroups())
            {
                for(PhysicalPropertyMeasurement pbr : group)
                {
                    Point2D.Double bhPt = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(pbr.getX(),pbr.getY()), controllingWindow.getScope(), controllingWindow.getScaling());
                    if(pbr.getX()<visibleExtent[0]||pbr.getX()>visibleExtent[1]||pbr.getY()<visibleExtent[2]||pbr.getY()>visibleExtent[3]) recordsNotChecked++;
                    else
                    {
                        double deltaX = Math.abs(screenX-bhPt.getX());
                        double deltaY = Math.abs(screenY-bhPt.getY());
                        // The first record in group iteration order is returned, so overlapping
                        // records resolve to the earliest one.
                        if(deltaX<8 && deltaY<8) {return pbr;}
                    }
                }
            }
            return null;
        }
        return null;
    }

    private BGSAccession findAccessionByScreenXY(double screenX, double screenY) {
        double[] visibleExtent = getVisibleExtent(); //minX, maxX, minY, maxY
        if(SessionWorkspace.getAccessions()!=null && SessionWorkspace.getAccessions().size()>0)
        {
            for(BGSAccession acc : SessionWorkspace.getAccessions())
            {
                Point2D.Double bhPt = PanelCoordinateTranslation.translateBNGToPanelXY(acc, controllingWindow.getScope(), controllingWindow.getScaling());
                // Only accessions inside the visible extent are tested, using the same 8 px box as
                // boreholes and property records.
                if(!(acc.getX()<visibleExtent[0]||acc.getX()>visibleExtent[1]||acc.getY()<visibleExtent[2]||acc.getY()>visibleExtent[3]))
                {
                    double deltaX = Math.abs(screenX-bhPt.getX());
                    double deltaY = Math.abs(screenY-bhPt.getY());
                    if(deltaX<8 && deltaY<8) {return acc;}
                }
            }
            return null;

        }
        return null;
    }

    /**
     * Get boreholes
     */
    private Borehole findBoreholeByScreenXY(double screenX, double screenY) {
        int boreholesNotChecked = 0;
        double[] visibleExtent = getVisibleExtent(); //minX, maxX, minY, maxY
        // A null or empty layer list gives null. Only visible borehole datasets are searched, each
        // borehole first filtered by the visible extent.
        if(controllingWindow.getMapWindowConfiguration().getLayers()!=null && controllingWindow.getMapWindowConfiguration().getLayers().size()>0)
        {
            for(WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                if(wl.getLayer() instanceof BoreholeDataset && wl.isVisible())
                {
                    BoreholeDataset bds = (BoreholeDataset)wl.getLayer();
                    for(Borehole bh : bds.getBoreholes())
                    {
                        Point2D.Double bhPt = PanelCoordinateTranslation.translateBNGToPanelXY(bh, controllingWindow.getScope(), controllingWindow.getScaling());
                        if(bh.getX()<visibleExtent[0]||bh.getX()>visibleExtent[1]||bh.getY()<visibleExtent[2]||bh.getY()>visibleExtent[3]) boreholesNotChecked++;
                        else
                        {
                            double deltaX = Math.abs(screenX-bhPt.getX());
                            double deltaY = Math.abs(screenY-bhPt.getY());
                            if(deltaX<8 && deltaY<8) {return bh;}
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }
    
    private MapPoint findPointByScreenPosition(double x, double y, MapPointLayer layer) {
    	
    	if(layer!=null && layer.hasMapPoints()) for(MapPoint p : layer.getPoints())
    	{
			Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(p, controllingWindow.getScope(), controllingWindow.getScaling());
			double deltaX = Math.abs(x-screenPos.getX());
            double deltaY = Math.abs(y-screenPos.getY());
            // The tolerance is narrower vertically, under 8 px horizontally and under 5 px
            // vertically. There is no visible-extent filter, so every point in the layer is
            // tested.
            if(deltaX<8 && deltaY<5) {return p;}
    	}
    	
		return null;
	}

    /**
     * Get labels text box
     */
    private Label findActiveLabel(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getLabels().iterator(); iterator.hasNext();)
            {
                Label l = (Label)iterator.next();

                // The first label whose hit test succeeds is returned, in collection order.
                if(l.hit(x,y,this,ac))
                {
                    return l;
                }
            }
        return null;
    }

    /**
     * Get callout
     */
    private Callout findActiveCalloutByAnchor(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getCallouts().iterator(); iterator.hasNext();)
            {
                Callout c = (Callout)iterator.next();

                // Matches on the callout's own hit test. findActiveCalloutByLabel matches on the
                // label area instead.
                if(c.hit(x,y,this, ac))
                {
                    return c;
                }
            }
        return null;
    }

    /**
     * Get callout
     */
    private Callout findActiveCalloutByLabel(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getCallouts().iterator(); iterator.hasNext();)
            {
                Callout c = (Callout)iterator.next();

                if(c.hitLabel(x,y,this))
                {
                    return c;
                }
            }
        return null;
    }

    private Picture findActivePicture(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getPictures().iterator(); iterator.hasNext();)
            {
                Picture p = (Picture)iterator.next();

                if(p.hit(x,y,this, ac))
                {
                    return p;
                }
            }
        return null;
    }

    private Picture findResizePicture(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getPictures().iterator(); iterator.hasNext();)
            {
                Picture p = (Picture)iterator.next();

                // resize(x, y, this) serves as the test for whether the cursor is over the
                // picture's resize handle.
                if(p.resize(x,y,this))
                {
                    return p;
                }
            }
        return null;
    }
    private Arrow findActiveArrow(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getArrows().iterator(); iterator.hasNext();)
            {
                Arrow a = (Arrow)iterator.next();

                if(a.hit(x,y,this,ac))
                {
                    return a;
                }
            }
        return null;
    }
    private Arrow findResizeArrow(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getArrows().iterator(); iterator.hasNext();)
            {
                Arrow p = (Arrow)iterator.next();

                // As with pictures, resize(x, y, this) is the handle hit test; the first matching
                // arrow wins.
                if(p.resize(x,y,this))
                {
                    return p;
                }
            }
        return null;
    }

    private Shape findActiveShape(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
        {
            List<Shape> shapes = new ArrayList<>();
            shapes.addAll(ac.getShapes());
            // The last shape in the collection takes priority, searched on a copy so the
            // collection itself is not reordered.
            Collections.reverse(shapes);
            for(Iterator iterator = shapes.iterator(); iterator.hasNext();)
            {
                Shape a = (Shape)iterator.next();

                if(a.hit(x,y,this,ac))
                {
                    return a;
                }
            }
        }
        return null;
    }

    private Annotation findActiveAnnotation(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null && ac.hasAnnotations())
        {
            List<Annotation> annos = new ArrayList<>();
            annos.addAll(ac.getAnnotations());
            // The search runs over a reversed copy, so the last annotation in the collection wins
            // where several overlap, and the collection's own order is left unchanged.
            Collections.reverse(annos);
            for(Iterator iterator = annos.iterator(); iterator.hasNext();)
            {
                Annotation a = (Annotation)iterator.next();

                // Besides returning the hit, this sets hoverObject directly as a side effect.
                if(a.hit(x,y,this,ac))
                {
                    hoverObject = a;
                    return a;
                }
            }
        }
        return null;
    }

    private Borehole findBoreholeByMapXY(double mapX, double mapY)
    {
        int boreholesNotChecked = 0;

        for(Borehole bh : mc.getBoreholes())
        {
            double deltaX = Math.abs(mapX-bh.getX());
            double deltaY = Math.abs(mapY-bh.getY());
            // The tolerance here is 20 map units on each axis around the given map position. It
            // does not change with zoom, unlike the pixel-based searches.
            if(deltaX<20 && deltaY<20)
            {
                return bh;
            }
        }
        return null;
    }

    /**
     * Draws nothing for points outside the visible extent, or outside the active time range when a
     * timestamp exists. Boreholes without a timestamp are always drawn.
     */
    private void drawBorehole(Graphics2D g2d, Borehole b, Color noLogs, Color withLogs){
        g2d.setStroke(new BasicStroke(1f));
        // don't draw if outside of the visible extent
        double[] visibleExtent = getVisibleExtent();
        // Extent order is minX, maxX, minY, maxY. Points exactly on an edge are still drawn.
        if(b.getX() < visibleExtent[0] || b.getX() > visibleExtent[1] ||
        b.getY() < visibleExtent[2] || b.getY() > visibleExtent[3]){
            return;
        }
        if(tk.isEnabled()){
            AuxiliaryAttribute timeAttr = b.getAuxiliaryAttributes().getTimestampAttribute();
            if(timeAttr != null){
                long longVal = timeAttr.getValueAsLong();
                if(!tk.valueInActiveRange(longVal)){
                    return;
                }
            }
        }
        // The deviated trace is drawn first so the position marker lands on top of it.
        if(b.isDeviated()){
            g2d.setPaint(Color.BLACK);
            Point2D.Double lastPos = null;
            for(Vertex3d v3d:b.getGeometry().getVertices()){
                Point2D.Double currPos = PanelCoordinateTranslation.translateBNGToPanelXY(v3d, controllingWindow.getScope(), controllingWindow.getScaling());
                if(lastPos!=null){
                    Line2D.Double l = new Line2D.Double(lastPos, currPos);
                    g2d.draw(l);
                }
                lastPos = currPos;
            }
        }
        Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(b, controllingWindow.getScope(), controllingWindow.getScaling());
        // Paint precedence, lowest to highest: selected object or noLogs, then selection colour,
        // then withLogs.
        if(b == SessionWorkspace.getSelectedObject()){
            g2d.setPaint(Color.CYAN);
        }else{
            g2d.setPaint(noLogs);
        }
        boolean bhIsInSelection = SessionWorkspace.isObjectSelected(b);
        if(bhIsInSelection) {
            g2d.setPaint(SessionWorkspace.getSelectionColour());
        }
        // draw cross axies
        Line2D.Double hLine = new Line2D.Double((screenPos.x-9), screenPos.y, (screenPos.x+9), screenPos.y);
        Line2D.Double vLine = new Line2D.Double(screenPos.x, (screenPos.y-9), screenPos.x, (screenPos.y+9));
        g2d.draw(hLine); g2d.draw(vLine);

        // differentiate trial-pits from boreholes
        boolean trialPit = AGSUtilities.isTrialPit(b);
        // default borehole icon
        java.awt.Shape iconOutline = null; java.awt.Shape iconSegmentA = null; java.awt.Shape iconSegmentB = null;
        if(trialPit){
            // draw source position as a square
            iconOutline = new Rectangle2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9);
            iconSegmentA = new Rectangle2D.Double((screenPos.x-5), (screenPos.y-5), 5, 5);
            iconSegmentB = new Rectangle2D.Double((screenPos.x), (screenPos.y), 4, 4);
        }else{
            iconOutline = new Ellipse2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9);
            // Arc angles run anticlockwise from three o'clock, with 90 at the top. So 270 to 360
            // is the lower-right quarter, and 90 to 180 is the upper-left.
            iconSegmentA = new Arc2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9, 270, 90, Arc2D.PIE);
            iconSegmentB = new Arc2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9, 90, 90, Arc2D.PIE);
        }
        if((b.getLogs() != null && b.getLogs().size() > 0) || b.hasDisplayableGeotechnicalData()){
            g2d.setPaint(withLogs);
        }else if(b.isPositionOnly()){
            // Position-only boreholes turn grey unless they are in the selection, so the selection
            // colour survives.
            if(!bhIsInSelection) {
                g2d.setPaint(Color.GRAY);
            }
        }else{
            // Boreholes with neither logs nor position-only status get their outline in the
            // current paint here, as well as the outline below.
            g2d.draw(iconOutline);
        }

        if(b.hasWaterstrike()){
            // flag with a water-drop icon
            g2d.setPaint(Color.BLACK);
            g2d.drawString("W", (int)(screenPos.x+7), (int)(screenPos.y-7));
            g2d.drawImage(dropletIcon.getImage(), (int)(screenPos.x-3), (int)(screenPos.y-15), 9, 11, null);
        }
        g2d.draw(iconOutline);
        g2d.fill(iconSegmentA); g2d.fill(iconSegmentB);

        // if user has chosen to display borehole labels, draw these here
        if(SessionWorkspace.getBoreholeLabelField()!=null){
            g2d.setPaint(Color.BLACK);
            String labelField = SessionWorkspace.getBoreholeLabelField();
            if(labelField!=null && labelField.trim().length()>0){
                String label = "";
                // check NAME first
                if(labelField.equalsIgnoreCase("NAME")){
                    label = b.getName();
                }else if(labelField.equalsIgnoreCase("ID")){
                    if(b.hasIdentifier()){
                        label = b.getIdentifier()+"";
                    }else if(b.getAllIdentifiers()!=null){
                        // has multiple partial matches
                        for(String s:b.getAllIdentifiers()){
                            label += s + " ";
                        }
                    }
                }else{
                    // try an attribute named by the label field
                    String attrVal = b.getAttributeValueByName(labelField.toUpperCase(), true); // case-insensitive lookup
                    if(attrVal!=null){
                        label = attrVal;
                    }
                }
                // successfully got a label, draw to display
                if(label!=null && label.trim().length()>0){
                    g2d.drawString(label.trim(), (int)(screenPos.x + 10), (int)(screenPos.y-10));
                }
            }
        }
    }

    public void toggleElevations(){
        elevationsVisible = !elevationsVisible;
    }

    public boolean isElevationsVisible(){
        return elevationsVisible;
    }

    public void toggleSimplification(){
        useSimplification = !useSimplification;
    }

    public boolean isCroplinesSimplified(){
        return useSimplification;
    }

    public void toggleWorkspaceBoundarySimplification(){
        useBoundarySimplification = !useBoundarySimplification;
    }

    public boolean isWorkspaceBoundarySimplified(){
        return useBoundarySimplification;
    }

    /**
     * Built with the window's current scope, scaling and context. No repaint is triggered here,
     * unlike the removal methods.
     */
    public void addMappedFaultToList(MappedFault mf){
        MapObject dm = new DrawableMappedFaultLine(mf, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
        mapObjects.add(dm);
    }


    public CorrelatedExtent getCorrelationExtent(){
        return this.corrExtent;
    }

    public void updateVisibleCorrelationExtents(){
    }

    public void setBackgroundColour(Color c){
        backgroundColour = c;
    }

    public Color getBackgroundColour(){
        return backgroundColour;
    }

    /**
     * Removes at most one entry, the last match, after the loop so the list is not changed while
     * being iterated. Repaints only if something was removed.
     */
    public void removeCroplineFromList(Cropline cl){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableCropline){
                if(((DrawableCropline)mo).getCropline().equals(cl)){
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Same rule as croplines: the last matching shape is removed after iteration, and a repaint
     * happens only on a match.
     */
    public void removeShapeFromList(MapShape sh){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableMapShape){
                if(((DrawableMapShape)mo).getShape().equals(sh)){
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Same rule as croplines, matching on the wrapped cross-section.
     */
    public void removeCrossSectionFromList(CrossSection cs){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableMapLine){
                if(((DrawableMapLine)mo).getCrossSection().equals(cs)){
                    System.out.println("removing cs:" + cs.getName());
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Same rule as croplines, matching on the wrapped fault.
     */
    public void removeMappedFaultFromList(MappedFault mf){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableMappedFaultLine){
                if(((DrawableMappedFaultLine)mo).getMappedFault().equals(mf)){
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Flattens a nested polygon into a single even-odd path, so alternate nesting levels render as
     * holes. This relies on each inner polygon having a higher level number than its parent.
     */
    public void convertCoveragePolygonToDrawable(CompoundMapShapePolygon cmsp, Graphics2D graphicsRef){
        List<PolygonPath> pathList = new ArrayList<PolygonPath>();
        Path2D.Double thePathStore = null;
        // create a list of paths, along with their parent paths and level numbers corresponding to the level of nesting
        pathList = convertCompoundPolygonRecursive(cmsp, null, pathList);
        // sort so that highest levels are first
        Collections.sort(pathList);
        
        // Paths are sorted deepest first, and Path2D.append copies a shape's segments at the
        // moment it is called. Each child is therefore merged into its parent before that parent
        // is merged into its own parent. In any other order, inner rings added later would never
        // reach the root path.
        for(PolygonPath pp:pathList){
            if(pp.parentPath != null){
                pp.parentPath.append(pp.thePath, false);
            }else{
                // only 1st path will have null value so if parent path == null assign to thePath to thePathStore
                thePathStore = pp.thePath;
            }            
        }
        // draw the outline in black, then fill with the current colour
        Color c = graphicsRef.getColor(); 
        graphicsRef.setColor(Color.black);
        graphicsRef.draw(thePathStore);
        graphicsRef.setColor(c);
        graphicsRef.fill(thePathStore);
    }

    private List<PolygonPath> convertCompoundPolygonRecursive(CompoundMapShapePolygon cmsp, Path2D.Double pathOfParentPolygon, List<PolygonPath> polygonPathList){
        // get screen coords for this polygons vertices
        List<Point2D.Double> polygonLocalCoordVertices = translatePolygonCoords((List<PointXY>)cmsp.getPrimitivePolygon().getVertices());
        Path2D.Double pathOfPolygon = new Path2D.Double();
        PolygonPath polygonPath = null;
        // add the vertices to the polygon path
        pathOfPolygon.moveTo(polygonLocalCoordVertices.get(0).getX(), polygonLocalCoordVertices.get(0).getY());
        for(int i=1; i<polygonLocalCoordVertices.size(); i++){
            pathOfPolygon.lineTo(polygonLocalCoordVertices.get(i).getX(), polygonLocalCoordVertices.get(i).getY());
        }
        if(pathOfParentPolygon==null){
            // Only the root needs the winding rule, because appended segments take on the rule of
            // the path they are appended to.
            pathOfPolygon.setWindingRule(Path2D.WIND_EVEN_ODD);
        }
        // polygon paths (including parent) and hierachical path levels are added to the list for next recurrence
        polygonPath = new PolygonPath(pathOfParentPolygon, pathOfPolygon, cmsp.getLevelNo());
        polygonPathList.add(polygonPath);
        // process each inner part of this polyogn
        if(cmsp.hasInnerPolygons()){
            for(CompoundMapShapePolygon cPolygon:cmsp.getInnerPolygons()){
                convertCompoundPolygonRecursive(cPolygon, pathOfPolygon, polygonPathList);
            }
            // Both branches return the same list, which is filled in place through the recursion.
            return polygonPathList;
        }else{
            return polygonPathList;
        }        
    }


    private List<Point2D.Double> translatePolygonCoords(List<PointXY> BNGVertices){
        List<Point2D.Double> localVertexList = new ArrayList<Point2D.Double>();
        for(PointXY theBNGPoint:BNGVertices){
            localVertexList.add( PanelCoordinateTranslation.translateBNGToPanelXY(theBNGPoint,
                                                                                controllingWindow.getScope(),
                                                                                controllingWindow.getScaling()));
        }
        return localVertexList;
    }


    /**
     * Every touching shape is flagged active, but activePrimitiveShape keeps only the last one
     * found. Phase layers are checked against drawableCSMPShapes, and shape layers against their
     * own list.
     */
    private void findActivePrimitiveShape(int mx, int my){
        if(controllingWindow.getActiveLayer() == null){
            return;
        }
        if(controllingWindow.getActiveLayer().getLayer() instanceof Phase ||
           controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer){
            if(controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer){
                // shape manager interrogation
                List<DrawablePrimitiveShape> nonCSMPrimShapes = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getDrawablePrimitiveShapes();
                if(nonCSMPrimShapes!=null){
                    for(DrawablePrimitiveShape dps:((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getDrawablePrimitiveShapes()){
                        if(dps.touchingPrimitiveShapeBoundary(mx,my, controllingWindow)!=null){
                            activePrimitiveShape = dps.getPrimitiveShape();
                            dps.setActive(true);
                        }
                    }
                }
            }else if(drawableCSMPShapes.size()>0){
                // CSM shape interrogation
                for(DrawablePrimitiveShape dps:drawableCSMPShapes.values()){
                    if(dps.touchingPrimitiveShapeBoundary(mx,my, controllingWindow)!=null){
                        System.out.println("touching dps..." + dps.hashCode());
                        if(CSMManager.isCSMObject(dps.getPrimitiveShape()) &&
                        !SessionWorkspace.isProfessionalEdition()){
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Shapes tagged as CSM objects cannot be edited\nusing the Community Edition of " + SessionWorkspace.getApplicationName(), "Shape Not Editable", JOptionPane.WARNING_MESSAGE);
                            // Returns before the mode reset below, so a drag or resize mode stays
                            // set.
                            return;
                        }else{
                            activePrimitiveShape = dps.getPrimitiveShape();
                            dps.setActive(true);
                        }
                    }
                }
            }
           
            // reset mode
            if(controllingWindow.getMapDrawingModes().shapeDragging() || controllingWindow.getMapDrawingModes().shapeResizing()){controllingWindow.getMapDrawingModes().setDefaultMode();}
        }else{
            return;
        }

    }

    /**
     * Near the first corner it switches to shape drag; near the second, to shape resize. Elsewhere
     * any drag or resize mode is reset to default.
     */
    public void setPrimitiveShapeAction(int mx, int my){
        if(activePrimitiveShape!=null){
            topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(activePrimitiveShape.getOrigin(), controllingWindow.getScope(), controllingWindow.getScaling());
            bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(activePrimitiveShape.getOrigin().getX()+activePrimitiveShape.getWidth(), activePrimitiveShape.getOrigin().getY()+activePrimitiveShape.getHeight()), controllingWindow.getScope(), controllingWindow.getScaling());
            double width = bottomRightScreen.getX() - topLeftScreen.getX();
            double height = bottomRightScreen.getY() - topLeftScreen.getY();
            // For any non-zero size these ratios are 1, so each handle point is offset by half a
            // pixel. With zero width or height the ratio is NaN, and the int cast turns the
            // distance into 0, which counts as near.
            double pixWidthScreen = ((bottomRightScreen.x - topLeftScreen.x) / width);
            double pixHeightScreen = ((bottomRightScreen.y - topLeftScreen.y) /  height);
            // Worked example: with the corner at (100,50) and the mouse at (110,60), deltaX1 =
            // |99.5-110| truncates to 10 and deltaY1 to 10. Both are under 20, so dragging starts.
            int deltaX1 = (int)Math.abs((topLeftScreen.getX()-(pixWidthScreen/2))-mx);
            int deltaY1 = (int)Math.abs((topLeftScreen.getY()-(pixHeightScreen/2))-my);
            // The first corner is tested before the second, so on a shape smaller than the handle
            // zone, dragging wins over resizing.
            if(deltaX1 < 20 && deltaY1 < 20){
                controllingWindow.getMapDrawingModes().setShapeDrag();
                hoverObject = activePrimitiveShape;
            }else{
                int deltaX2 = (int)Math.abs((bottomRightScreen.getX()-(pixWidthScreen/2))-mx);
                int deltaY2 = (int)Math.abs((bottomRightScreen.getY()-(pixHeightScreen/2))-my);
                if(deltaX2 < 20 && deltaY2 < 20){
                    controllingWindow.getMapDrawingModes().setShapeResize();
                    hoverObject = activePrimitiveShape;
                }else{
                    // Only a shape hover is cleared. Any other hover object is left alone.
                    if(hoverObject instanceof PrimitiveShape) hoverObject = null;
                    if(controllingWindow.getMapDrawingModes().shapeDragging() || controllingWindow.getMapDrawingModes().shapeResizing()){controllingWindow.getMapDrawingModes().setDefaultMode();}
                }
            }

        }
    }

    /**
     * Edges are excluded, and the test assumes the first translated corner has smaller screen x
     * and y than the second. This also overwrites the corner fields used by
     * setPrimitiveShapeAction.
     */
    public boolean withinPrimitiveShape(int mx, int my, PrimitiveShape ps){
        topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(ps.getOrigin(), controllingWindow.getScope(), controllingWindow.getScaling());
        bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(ps.getOrigin().getX()+ps.getWidth(), ps.getOrigin().getY()+ps.getHeight()), controllingWindow.getScope(), controllingWindow.getScaling());
        if(mx > (int)topLeftScreen.getX() && mx < (int)bottomRightScreen.getX()){
            if(my > (int)topLeftScreen.getY() && my < (int)bottomRightScreen.getY()){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
	
	
	/**
	 * Find the active image, if any
	 * @param mx The x value in pixels
	 * @param my The y value in pixels
	 */
	public void findActiveImage(int mx, int my)
	{
		// Only the window's active layer is considered, and only when it is a visible, registered
		// GeoregisteredImage. A hit on a corner cross-hair sets drag or resize mode; otherwise the
		// active image is cleared.
		GeoregisteredImage gri;
		double bngWidth, bngHeight;
		double deltaX, pixWidthScreen, pixHeightScreen;
		int deltaX1, deltaX2, deltaY1, deltaY2;
		BufferedImage bi;
		
		// Only look for images when the window has layers
		if(controllingWindow.getMapWindowConfiguration().getLayers() != null && controllingWindow.getMapWindowConfiguration().getLayers().size() > 0)
		{
			for(WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers())
			{
				// Only handle the active layer
				if(wl != controllingWindow.getActiveLayer())
					continue;
					
				if(wl.getLayer() instanceof GeoregisteredImage && wl.isVisible())
				{
					gri = (GeoregisteredImage) wl.getLayer();
					
					if(gri.isRegistered())
					{
						try
						{
							// Cache to project directory
							if(gri.getCacheFileLocation().equals(""))
								gri.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
							
							bi = gri.getBufferedImage();
						}
						catch (IOException e)
						{
							System.err.println("Image " + gri.getFile().getName() + " could not be loaded");
							// Returning here also skips the mode revert at the end, so any drag or
							// resize mode already set is left as it is.
							return;
						}
						
						if(bi != null)
						{
							bngWidth = bi.getWidth() * gri.getPixelSizeX();
							bngHeight = bi.getHeight() * gri.getPixelSizeY();

							topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(gri.getXulPixelCentre(), gri.getYulPixelCentre()), controllingWindow.getScope(), controllingWindow.getScaling());
							bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(gri.getXulPixelCentre() + bngWidth, gri.getYulPixelCentre() + bngHeight), controllingWindow.getScope(), controllingWindow.getScaling());
							
							// Check the distance between the corners
							deltaX = (bottomRightScreen.x - topLeftScreen.x);
							// Images narrower than 150 screen pixels are not offered for dragging
							// or resizing. This uses continue rather than return, so the drawing
							// mode is still reverted after the loop.
							if(deltaX < 150)
								continue;
							
							// Screen size of one image pixel. For example, a 1000-pixel-wide image
							// spanning 500 screen pixels gives 0.5.
							pixWidthScreen = (bottomRightScreen.x - topLeftScreen.x) / bi.getWidth();
							pixHeightScreen = (bottomRightScreen.y - topLeftScreen.y) / bi.getHeight();
							
							// Hovering over top left cross-hair?
							deltaX1 = (int) Math.abs(topLeftScreen.getX() - (pixWidthScreen / 2.0) - mx);
							deltaY1 = (int) Math.abs(topLeftScreen.getY() - (pixHeightScreen / 2.0) - my);
							// The hit box is any point less than 20 pixels away on both axes.
							// Top-left is tested first, so where the two boxes overlap, dragging
							// wins over resizing.
							if(deltaX1 < 20 && deltaY1 < 20)
							{
								// Returning here skips the mode revert at the end, so the drag
								// mode just set stays in force.
								activeImage = gri;
								controllingWindow.getMapDrawingModes().setImageDrag();
								this.hoverObject = activeImage;
								return;
							}
							
							// Hovering over bottom right cross-hair?
							deltaX2 = (int) Math.abs(bottomRightScreen.getX() - (pixWidthScreen / 2.0) - mx);
							deltaY2 = (int) Math.abs(bottomRightScreen.getY() - (pixHeightScreen / 2.0) - my);
							if(deltaX2 < 20 && deltaY2 < 20)
							{
								activeImage = gri;
								controllingWindow.getMapDrawingModes().setImageResize();
								this.hoverObject = activeImage;
								return;
							}
							
							// Default - no active image
							activeImage = null;
							
							// Only an image hover is cleared, so a hover on a shape is kept.
							if(hoverObject instanceof GeoregisteredImage)
								hoverObject = null;
						}
					}
				}
			}
		}
		
		// Revert to default drawing mode
		if((controllingWindow.getMapDrawingModes().imageDragging() || controllingWindow.getMapDrawingModes().imageResizing())) 
			controllingWindow.getMapDrawingModes().setDefaultMode();
	}
	
	
	/**
	 * Clear the active georeferenced image
	 */
	public void clearActiveImage()
	{
		activeImage = null;
		
		// Revert to default drawing mode
		if((controllingWindow.getMapDrawingModes().imageDragging() || controllingWindow.getMapDrawingModes().imageResizing())) 
			controllingWindow.getMapDrawingModes().setDefaultMode();
	}
	
	/** 
	 * Remove active primitive shape (if any)
	 */
	public void clearActivePrimitiveShape()
	{
		// Drawable shapes are keyed by the shape's hash code. Editing a shape changes that hash,
		// so a failed lookup falls back to an identity search over all values.
		if(activePrimitiveShape != null)
		{
			if(drawableCSMPShapes.containsKey(activePrimitiveShape.hashCode()))
			{
				DrawablePrimitiveShape dps = drawableCSMPShapes.get(activePrimitiveShape.hashCode());
				dps.setActive(false);
			}
			// Shape has been edited so look for the shape with the new hashcode
			else if(drawableCSMPShapes.size() > 0)
			{
				for(DrawablePrimitiveShape dps : drawableCSMPShapes.values())
				{
					if(dps.getPrimitiveShape() == activePrimitiveShape)
						dps.setActive(false);
				}
			}
			
			activePrimitiveShape = null;
		}
		
		// Revert to default drawing mode
		if((controllingWindow.getMapDrawingModes().shapeDragging() || controllingWindow.getMapDrawingModes().shapeResizing())) 
			controllingWindow.getMapDrawingModes().setDefaultMode();
	}
	
	public int getSliderPosition()
	{
		return sliderPosition;
	}
	
	public void setSliderPosition(int sliderPosition)
	{
		this.sliderPosition = sliderPosition;
	}
	
	/**
	 * Convert the current map view to an image
	 * @return Map image
	 */
	public BufferedImage toImage()
	{
		// Uses the panel's current size. A zero width or height makes the BufferedImage
		// constructor throw IllegalArgumentException.
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(im.getGraphics());
		return im;
	}
	
	/**
	 * Convert the current map view to an image showing layers ONLY (no background)
	 * @return Map image
	 */
	public BufferedImage toImageContent()
	{
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		im.getGraphics().setColor(Color.WHITE);
		im.getGraphics().drawRect(0, 0, getWidth(), getHeight());
		
		// Only the layers are drawn here, not the rest of the panel painting.
		drawLayers((Graphics2D)im.getGraphics());
		return im;
	}
	
	@Override
	/**
	 * On receiving a clock update - refresh the map view
	 */
	public void updateClockWatcher(TimeKeeper tk)
	{
		// The keeper is stored even when null, but only a non-null one triggers a repaint.
		this.tk = tk;
		
		if(tk != null)
		{
			this.validate();
			this.repaint();
		}
	}
	
	/**
	 * Build a site investigation JMenu
	 * @param shape The shape PrimitiveShape shape to set
	 * @return The menu
	 */
	private JMenu buildCSMMenu(final PrimitiveShape shape)
	{
		// The four CSM items link the shape to the named component type. The colour item acts only
		// when the shape is a CSM object and the active layer is a Phase.
		JMenu siteMenu; 
		JMenuItem changeShapeColourItem;
		
		siteMenu = new JMenu("Site Investigation");
		siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));
		
		// Add source
		JMenuItem item1 = new JMenuItem("Source");
		item1.setToolTipText("Set as a SOURCE object in the CSM");
		item1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Source");
			}
		});
		siteMenu.add(item1);
		
		// Add pathway
		JMenuItem item2 = new JMenuItem("Pathway");
		item2.setToolTipText("Set as a PATHWAY object in the CSM");
		item2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Pathway");
			}
		});
		siteMenu.add(item2);
		
		// Add receptor
		JMenuItem item3 = new JMenuItem("Receptor");
		item3.setToolTipText("Set as a RECEPTOR object in the CSM");
		item3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Receptor");
			}
		});
		siteMenu.add(item3);
		
		// Add contaminant
		JMenuItem item4 = new JMenuItem("Contaminant");
		item4.setToolTipText("Set as a CONTAMINANT object in the CSM");
		item4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Link Shape to CSM Model Component
				linkShapeToModelComponent(shape, "Contaminant");
			}
		});
		siteMenu.add(item4);
		
		changeShapeColourItem = new JMenuItem("Change Shape Colour");
		changeShapeColourItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
		changeShapeColourItem.setToolTipText("Change the colour of this shape");
		changeShapeColourItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(CSMManager.isCSMObject(shape) && controllingWindow.getActiveLayer().getLayer() instanceof Phase)
				{
					Phase p = (Phase) controllingWindow.getActiveLayer().getLayer();
					String csmHandle = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
					
					// Change all shapes
					int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
							   "Do you wish to change the colour of all " + csmHandle + " objects\n(clicking 'no' will change the colour for this shape only)",
							   "Colour Change Confirmation", JOptionPane.YES_NO_OPTION);
					
					// The chooser starts at the phase's source colour.
					Color tmpColour = JColorChooser.showDialog(SessionWorkspace.getMainWindow(), "Select Colour", p.getSourceColour());
					
					if(tmpColour != null)
					{
						// A Yes answer passes false and any other answer passes true, as the
						// dialog text says No affects this shape only. Closing the dialog counts
						// as No.
						if(action == JOptionPane.YES_OPTION)
							shape.setColour(tmpColour, false);
						else
							shape.setColour(tmpColour, true);
					}
					
					// Runs even when the colour chooser was cancelled.
					refreshGraphics();
				}
			}
		});
		siteMenu.add(changeShapeColourItem);
		
		return siteMenu;
	}
	
	/**
	 * Build a site assessment JMenu
	 * @param shape The shape MapShape shape to set
	 * @return The menu
	 */
	private JMenu buildSiteAssessmentMenu(final MapShape shape)
	{
		// Boundary status comes from the name, ignoring case. It is fixed when the menu is built,
		// so the toggle acts on the state at build time and the menu must be rebuilt to reflect a
		// change.
		boolean isBoundary = shape.getName().equalsIgnoreCase("Site Boundary") ? true : false;
		
		JMenu siteMenu; 
		siteMenu = new JMenu("Site Investigation");
		siteMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));
		
		String sbLabelSet = "Set As Site Boundary";
		String sbLabelUnset = "Unset As Site Boundary";
		
		// Toggles the shape between site boundary and normal shape
		final JMenuItem sbShapeItem = new JMenuItem(sbLabelSet);
		
		if(isBoundary)
			sbShapeItem.setText(sbLabelUnset);
		
		sbShapeItem.setToolTipText("Set this shape as a site boundary polygon");
		sbShapeItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(isBoundary)
				{
					// Clearing the name is what unsets the boundary.
					shape.setName("");
				}
				else
				{
					shape.setName("Site Boundary");
				}
			}
		});
		siteMenu.add(sbShapeItem);
		
		// Site boundary shapes get no CSM component items.
		if(!isBoundary)
		{
			// Add source
			JMenuItem item1 = new JMenuItem("Source");
			item1.setToolTipText("Set as a SOURCE object in the CSM");
			item1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Source");
				}
			});
			siteMenu.add(item1);
			
			// Add pathway
			JMenuItem item2 = new JMenuItem("Pathway");
			item2.setToolTipText("Set as a PATHWAY object in the CSM");
			item2.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Pathway");
				}
			});
			siteMenu.add(item2);
			
			// Add receptor
			JMenuItem item3 = new JMenuItem("Receptor");
			item3.setToolTipText("Set as a RECEPTOR object in the CSM");
			item3.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Receptor");
				}
			});
			siteMenu.add(item3);
			
			// Add contaminant
			JMenuItem item4 = new JMenuItem("Contaminant");
			item4.setToolTipText("Set as a CONTAMINANT object in the CSM");
			item4.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Link Shape to CSM Model Component
					linkShapeToModelComponent(shape, "Contaminant");
				}
			});
			siteMenu.add(item4);	
		}
		
		return siteMenu;
	}
	
	/**
	 * @return A list of the drawable primitive shapes
	 */
	public List<DrawablePrimitiveShape> getDrawablePrimitiveShapes()
	{
		// Returns a new list, so changes to it leave the shape map untouched.
		return new ArrayList<DrawablePrimitiveShape>(drawableCSMPShapes.values());
	}
	
	
	/**
	 * Draw a Web Map Service
	 * @param g2d The Graphics object
	 * @param wl The WindowLayer object
	 */
	private void drawWMS(Graphics2D g2d, WindowLayer wl)
	{
		// A cached image is reused only when no forced update is pending and the pen or polyline
		// tool is in use. Otherwise the image is fetched on every call.
		WebMapServiceLayer wmsl = (WebMapServiceLayer) wl.getLayer();
		BufferedImage img = null;
		
		// Check that the WMS layer is at a visible scale
		if(checkWMSVisible(wmsl))
		{
			// Check whether the image has already been drawn and a cache exists
			// Only use cache when pen/polyline tool in use
			if(!forceWMSUpdate && (controllingWindow.getMapDrawingModes().penTool() || controllingWindow.getMapDrawingModes().polylineTool()) && wmsImageCache.containsKey(wmsl))
			{
				img = wmsImageCache.get(wmsl);
			}
			else
			{
				// Get parent WMS
				WebMapService tmpWMS = SessionWorkspace.getWmsManager().getParentService(wmsl);
				
				// Left top bounding box is at 0, 0
				Point2D.Double topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
				
				// Bottom right bounding box is at <width>, <height>
				Point2D.Double bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
				
				// Bounding box order is the x of the left edge, the y of the bottom edge, the x of
				// the right edge, then the y of the top edge, taken from the two panel corners.
				double[] bboxVals = new double[4];
				bboxVals[0] = topLeft.getX();
				bboxVals[1] = bottomRight.getY();
				bboxVals[2] = bottomRight.getX();
				bboxVals[3] = topLeft.getY();
				
				// Build the image URL
				String wmsURL = tmpWMS.buildImageURL(wmsl, bboxVals, getWidth()+"", getHeight()+"");
				
				try 
				{
					// Get the image
					img = ImageIO.read(new URL(wmsURL));
	
					// Cache image
					wmsImageCache.put(wmsl, img);
				} 
				catch (Exception e) 
				{
					// Remove image from cache (if exists)
					wmsImageCache.remove(wmsl);
					
					// A failed fetch leaves no cache entry, so the next paint tries again.
					e.printStackTrace();
				} 
			}
			
			// Draw image using graphics2D
			if(img != null)
				g2d.drawImage(img, 0, 0, this);
		}
		else
		{
			g2d.setPaint(Color.RED);
			// The message is placed 225 pixels in from the right edge and 20 pixels up from the
			// bottom.
			g2d.drawString("WMS Layer(s) not visible at this scale!" , getWidth() - 225  , getHeight() - 20);
		}
		
		// The force flag is cleared after the first WMS layer drawn, even when that layer was not
		// visible. A later WMS layer in the same paint may then be served from its cache.
		forceWMSUpdate = false;
	}
	
	/**
	 * Check that the WMS layer is visible at the current scale
	 * @param wmsl Web Map Service layer
	 * @return True if visible, otherwise false
	 */
	private boolean checkWMSVisible(WebMapServiceLayer wmsl)
	{
		// Map scale to 1:
		Point2D.Double bng1 = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
		// Ground distance covered by one screen pixel, measured between panel x 0 and x 1.
		Point2D.Double bng2 = PanelCoordinateTranslation.translatePanelXYToBNG(1, 0, controllingWindow.getScope(), controllingWindow.getScaling());
		
		double pixelWidthBNGm = bng2.getX() - bng1.getX();
		
		// Screen approximation
		double pixelWidthPhysicalmm = 0.297;
		
		double pixelWidthBNGmm = pixelWidthBNGm * 1000;
		// A pixel is assumed to be 0.297 mm wide on screen. For example, 2 m per pixel is 2000 mm
		// / 0.297, about 6734, so the scale is 1:6734.
		double oneToScale = pixelWidthBNGmm / pixelWidthPhysicalmm;
		
		// Scale range of the WMS layer
		double[] minMaxScale = wmsl.getMinMaxScale();
			
		// A layer with no scale range is visible at every scale.
		if(minMaxScale != null)
		{
			// Both limits are inclusive, and the array is read as minimum then maximum.
			if(oneToScale < minMaxScale[0] || oneToScale > minMaxScale[1])
				return false;
		}
		
		// MinMax scale does not exist - assume visible at all scales
		return true;
	}

	/**
	 * Tag an annotation as a site investigation component
	 * @param a The annotation to tag
	 * @param csmComponentType Type of CSM component
	 */
	private void linkToModelComponent(Annotation a, String csmComponentType)
	{
		// Always passes false for the type change flag.
		linkAnnotationToModelComponent(a, csmComponentType, false);
	}
	
	/**
	 * Returns false when there are no phases, the user declines, no component is created, or the
	 * chosen phase has no CSM. A null phase from choosePhase skips tagging yet still returns true.
	 */
	private boolean linkAnnotationToModelComponent(Annotation a, String csmComponentType, Boolean typeChange)
	{
		// First get available CSM phases
		Set<Phase> phases = CSMManager.getSite().getPhases();
		
		if(phases.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else
		{
			Phase p;
			
			// Get the chosen model phase
			if(phases.size() > 1)
				p = choosePhase(phases);
			else
				p = (Phase) phases.toArray()[0];
			
			// Nothing was chosen
			if(p == null)
				return false;
			
			if(p != null && p.hasCSM())
			{
				int answer = JOptionPane.showConfirmDialog(controllingWindow, "Tag this annotation as a CSM component?", "Tag Annotation?", JOptionPane.YES_NO_OPTION);
				
				if(answer != JOptionPane.YES_OPTION)
					return false;
								
				// Create a CSM model component in the site model
				ModelComponent mc = ModelComponentFactory.getModelComponent(csmComponentType, controllingWindow, p, typeChange);
				
				if(mc == null)
					return false;
				
				a.getAuxiliaryAttributes().setAttributeValue("CSM_HANDLE", mc.getHandle());
				a.getAuxiliaryAttributes().setAttributeValue("CSM_TYPE", CSMManager.getModelComponentTypeAsString(mc));
			}
			// Phase chosen but it has no CSM
			else if(p != null)
			{
				JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Choose a phase from the available CSM phases
	 * @param phases CSM phases
	 * @return Chosen phase
	 */
	private Phase choosePhase(Set<Phase> phases)
	{
		Object[] availablePhases = phases.toArray();
		Phase selectedPhase;
		List<Phase> ps = new ArrayList<Phase>();
		
		// Add only phases with a CSM
		for(Object o : availablePhases)
		{
			// Only phases with a CSM are offered.
			if(((Phase)o).hasCSM())
				ps.add((Phase)o);
		}
		
		if(ps.size() > 0)
		{
			// Returns null when the dialog is cancelled.
			selectedPhase = (Phase) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), 
					  "Select Phase", 
					  "Select Phase", 
					  JOptionPane.QUESTION_MESSAGE, 
					  null, // no custom icon
					  ps.toArray(), // CSM Phases (using the Phase toString() method)
					  null); // default selection
		}
		else
		{
			JOptionPane.showMessageDialog(this, "There are no CSM phases in the project", "No Phases", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		return selectedPhase;
	}

	/**
	 * The active layer must be a Phase, or the cast throws ClassCastException.
	 */
	private boolean linkShapeToModelComponent(FlexibleAttribution shape, String type)
	{
		Phase p = (Phase) controllingWindow.getActiveLayer().getLayer();
				
		if(ModelComponentFactory.csmModelExists(controllingWindow, p))
		{
			ModelComponent mc = ModelComponentFactory.getModelComponent(type, controllingWindow, p, false);

			// When no component is created, the shape is removed from the workspace rather than
			// left untagged.
			if(mc != null)
			{
				CSMManager.linkShapeToModelComponent(shape, mc);
				return true;
			}
			else
			{
				// Model not linked so remove
				if(shape instanceof MapShape)
					SessionWorkspace.removeShape((MapShape) shape);
				else if(shape instanceof PrimitiveShape)
				{
					SessionWorkspace.removePrimitiveShape((PrimitiveShape) shape);
					// Cleared so the panel no longer points at a removed shape.
					activePrimitiveShape = null;
				}
				
				return false;
			}
		}
		else
			return false;
	}
	
	public boolean setCSMComponent(FlexibleAttribution shape)
	{
		String type = "Unknown";
		boolean linked;
		
		// Tests run in this order and the first match wins. A shape matching none passes "Unknown"
		// on as the type.
		if(CSMManager.isSource(shape))
			type = "Source";
		else if(CSMManager.isReceptor(shape))
			type = "Receptor";
		else if(CSMManager.isPathway(shape))
			type = "Pathway";
		else if(CSMManager.isContaminant(shape))
			type = "Contaminant";
		
		linked = linkShapeToModelComponent(shape, type);
		
		return linked;
	}
	
	
	
	/***
	 * Create a copy of a layer
	 * @param selectedLayer The layer to create a copy of
	 * @return A copied layer
	 */
	public WindowLayer createNewLayer(FlexibleAttribution selectedLayer)
	{
		// The selected layer must be a MapShapeLayer, or the casts throw ClassCastException.
		WindowLayer wl = new WindowLayer();
		wl.setName(((MapShapeLayer)selectedLayer).getName());
		DrawableMapShapeLayer dmsl = DrawableMapShapeLayer.newInstance((MapShapeLayer) selectedLayer);
		wl.setType(WindowLayer.SHAPE_LAYER);
		dmsl.setName(((MapShapeLayer)selectedLayer).getName());

		wl.setLayer(dmsl);
		controllingWindow.getMapWindowConfiguration().insertLayer(wl);

		wl.setVisible(true);
		// The new layer is inserted, made visible and becomes the active layer.
		controllingWindow.setActiveLayer(wl);
		
		return wl;
	}

    //--------- COPYING SHAPES --------////

    /**
     * public boolean copyPrimitiveShape
     * Creates a copy of the current active primitive map shape, performs a
     * small position shift in the displayed active layer, and adds the copied
     * shape to the selected layer
     */
    public boolean copyPrimitiveShape() {
        // The phase layers are offered only when the active layer is a Phase and the shape is a
        // model component, or when the active layer is a drawable shape layer.
        boolean includePhases = false;
        if (((controllingWindow.getActiveLayer().getLayer() instanceof Phase) && CSMManager.isCSMObject(activePrimitiveShape)) || (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)) {
            includePhases = true;
        }
        // A null selection makes the method return false without copying anything.
        FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(self, includePhases, null);
        Point2D.Double newCoord;
        if (selectedLayer != null) {
            boolean inclFlex = true;
            PrimitiveShape newShape = activePrimitiveShape.deepCopy(inclFlex);
            if (selectedLayer instanceof MapShapeLayer) {
                // This loop has no break, so every drawable layer whose parent is the selected
                // layer is checked, and the copy is nudged for each one that is also the active
                // layer.
                for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                    // When copying into the active layer, nudge the
                    // X and Y position of the copied shape
                    if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                        if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())) {
                            newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
                            newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
                        }
                    }
                }
            } else {
                if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    newCoord = nudgeNewPrimitiveShapeOrigin(newShape);
                    newShape.setOrigin(new Coord(newCoord.x, newCoord.y));
                }
            }

            //A map shape layer, not in the database.  Looping through all the
            //visible layers in this window to get the Map Shape layer.
            if (selectedLayer instanceof MapShapeLayer) {
                DrawablePrimitiveShape newDPS = new DrawablePrimitiveShape(newShape);

                boolean layerFound = false;
                if (controllingWindow.getMapWindowConfiguration().hasLayers()) {
                    // There is no break here either, so every matching drawable layer receives the
                    // same DrawablePrimitiveShape instance, and the last match becomes the active
                    // layer.
                    for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                        if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                            ((DrawableMapShapeLayer) wl.getLayer()).addDrawablePrimitiveShape(newDPS);
                            wl.setVisible(true);
                            controllingWindow.setActiveLayer(wl);
                            layerFound = true;
                        }
                    }
                }

                // No drawable layer in this window wraps the selected layer, so a new one is
                // created to hold the copy.
                if (!layerFound) {
                    WindowLayer wl = createNewLayer(selectedLayer);
                    ((DrawableMapShapeLayer) wl.getLayer()).addDrawablePrimitiveShape(newDPS);
                }

                // The copy becomes the active primitive shape only in this branch; the phase
                // branch leaves activePrimitiveShape unchanged.
                activePrimitiveShape = newShape;
            } else {
                //A CSM phase layer: make it active and link the copied shape
                //to a model component
                boolean success = true;

                // The layer switch and the model component prompt happen only when copying into a
                // different phase. A copy into the active phase goes straight into the CSM layer
                // without setCSMComponent.
                if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    if (controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer) != null) {
                        controllingWindow.setActiveLayer(controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer));
                    } else {
                        WindowLayer wl = new WindowLayer();
                        wl.setLayer((Phase) selectedLayer);
                        controllingWindow.getMapWindowConfiguration().addLayer(wl);
                        controllingWindow.setActiveLayer(wl);
                    }

                    controllingWindow.getActiveLayer().setVisible(true);

                    if (!setCSMComponent(newShape)) {
                        success = false;
                    }
                }

                // On failure the active layer has already been switched and made visible, but the
                // copy is not added anywhere.
                if (!success) {
                    return false;
                }

                MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
                shapeBucket.addPrimitiveShape(newShape);
            }
            return true;
        }
        return false;
    }

    private Point2D.Double nudgeNewPrimitiveShapeOrigin(PrimitiveShape newShape) {
        Point2D.Double pixelXY = PanelCoordinateTranslation.translateBNGToPanelXY(newShape.getOrigin(), getScope(), getScaling());
        // The copy is offset by 50 pixels right and 50 pixels down at the current zoom. For
        // example, an origin drawn at (200, 120) moves to (250, 170) before being converted back.
        // The offset in map units therefore grows as the user zooms out.
        pixelXY.x = pixelXY.getX() + 50;
        pixelXY.y = pixelXY.getY() + 50;
        //Convert the shifted pixel position back to map coordinates
        Point2D.Double newCoord = PanelCoordinateTranslation.translatePanelXYToBNG(pixelXY.getX(), pixelXY.getY(), getScope(), getScaling());
        return newCoord;
    }

    /**
     * public boolean copyShape
     * Creates a copy of the current active shape, performs a small position
     * shift in the displayed active layer, and adds the copied shape to the
     * selected layer
     */
    public boolean copyShape(DrawableMapShape dms, boolean makeNewShape) {
        boolean includePhases = false;
        // Phase layers are offered only in the professional version. The other conditions are the
        // same as in copyPrimitiveShape.
        if (LicenseManager.isProfessionalVersion() && (((controllingWindow.getActiveLayer().getLayer() instanceof Phase) && CSMManager.isCSMObject(dms.getShape())) || (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer))) {
            includePhases = true;
        }
        FlexibleAttribution selectedLayer = ShapeLayerManager.selectLayer(self, includePhases, null);
        if (selectedLayer != null) {
            boolean inclFlex = true;
            MapShape newShape = dms.getShape().deepCopy(inclFlex);

            if (selectedLayer instanceof MapShapeLayer) {
                for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                    // When copying into the active layer, nudge the
                    // X and Y position of the copied shape
                    if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                        if (wl.getLayer().equals(controllingWindow.getActiveLayer().getLayer())) {
                            // With makeNewShape false this is a move, and a move into the layer it
                            // already sits in is refused before anything is changed.
                            if (!makeNewShape) {
                                JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", "Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                            // This shifts the vertices of newShape in place, so the copy never
                            // lands exactly on the original.
                            shiftAllCoordsBySetNumPixels(50, newShape);
                        }
                        // Only the first matching layer is considered
                        break;
                    }
                }
            } else {
                if (selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    // This is the same rule for phase layers: a move into the active phase is
                    // refused.
                    if (!makeNewShape) {
                        JOptionPane.showMessageDialog(this, "Cannot move shape within the same layer", "Cannot Move Shape", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    shiftAllCoordsBySetNumPixels(50, newShape);
                }
            }

            //A map shape layer, not in the database.  Looping through all the
            //visible layers in this window to get the Map Shape layer.
            if (selectedLayer instanceof MapShapeLayer) {
                DrawableMapShape newDMS = new DrawableMapShape(newShape, controllingWindow);

                boolean layerFound = false;
                if (controllingWindow.getMapWindowConfiguration().hasLayers()) {
                    for (WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                        if ((wl.getLayer() instanceof DrawableMapShapeLayer) && ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer() == selectedLayer) {
                            ((DrawableMapShapeLayer) wl.getLayer()).addDrawableMapShape(newDMS);
                            wl.setVisible(true);
                            controllingWindow.setActiveLayer(wl);
                            layerFound = true;
                            // Unlike copyPrimitiveShape, only the first matching drawable layer
                            // receives the copy.
                            break;
                        }
                    }
                }

                if (!layerFound) {
                    WindowLayer wl = createNewLayer(selectedLayer);
                    ((DrawableMapShapeLayer) wl.getLayer()).addDrawableMapShape(newDMS);
                }

                // The new drawable shape becomes the active map object so later edits apply to the
                // copy.
                active = newDMS;
            } else {
                //A CSM phase layer: make it active and link the copied shape
                //to a model component
                boolean success = true;

                // As in copyPrimitiveShape, only a copy into a different phase switches layers and
                // prompts for a model component.
                if (!selectedLayer.equals(controllingWindow.getActiveLayer().getLayer())) {
                    if (controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer) != null) {
                        controllingWindow.setActiveLayer(controllingWindow.getMapWindowConfiguration().getLayer((Phase) selectedLayer));
                    } else {
                        WindowLayer wl = new WindowLayer();
                        wl.setLayer((Phase) selectedLayer);
                        controllingWindow.getMapWindowConfiguration().addLayer(wl);
                        controllingWindow.setActiveLayer(wl);
                    }

                    controllingWindow.getActiveLayer().setVisible(true);

                    if (!setCSMComponent(newShape)) {
                        success = false;
                    }
                }

                if (!success) {
                    return false;
                }

                MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
                // Shapes on phase layers are stored in the shared CSM layer rather than in the
                // window layer.
                shapeBucket.addMapShape(newShape);
            }
            return true;
        }
        return false;
    }

    /**
     * public void shiftAllCoordsBySetNumPixels(int deltaPixels, MapShape shape)
     * Moves a shape's location on the screen (various pixels down and to the right)
     * such that it does not overlap with the original
     */
    public void shiftAllCoordsBySetNumPixels(int deltaPixels, MapShape shape) {
        // The same delta is added to both pixel axes, so the shift is diagonal, down and to the
        // right on screen.
        Point2D.Double pixelXY;
        Point2D.Double newCoord;
        List<Coord> newCoords = new ArrayList<Coord>();
        for (PointXY eachXY : shape.getVertices()) {
            pixelXY = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, getScope(), getScaling());
            pixelXY.x = pixelXY.getX() + deltaPixels;
            pixelXY.y = pixelXY.getY() + deltaPixels;
            //Calculate the new coordinates by shifting the pixel positions
            //of all the vertices
            newCoord = PanelCoordinateTranslation.translatePanelXYToBNG(pixelXY.getX(), pixelXY.getY(), getScope(), getScaling());
            newCoords.add(new Coord(newCoord.getX(), newCoord.getY()));
        }
        // The old vertices are cleared first, so the shape holds only the shifted list.
        shape.clearCoordinates();
        shape.setVertices(newCoords);
    }

    /**
     * private void recordMapShapePreMovePosition(MouseEvent e)
     * Begins process of repeating small changes to shape geometry when a user
     * tries to move a shape
     */
    private void recordMapShapePreMovePosition(MouseEvent e) {
        controllingWindow.getMapDrawingModes().setShapeDrag();
        preMoveMousePos = new Point2D.Double(e.getX(), e.getY());
        // The snapshot uses new Coord objects, so it keeps the pre-drag positions while the live
        // vertices are rewritten during the drag.
        mapShapeCoords = new ArrayList<>();
        for (PointXY xy : ((DrawableMapShape) active).getCoordinates()) {
            mapShapeCoords.add(new Coord(xy.getX(), xy.getY()));
        }
    }

    /**
     * private void moveWholeShape(MouseEvent e)
     * Performs the small changes to shape geometry such that when finished,
     * the user has moved a shape a significant amount from the original geometry
     */
    private void moveWholeShape(MouseEvent e) {
        // The delta is measured from the mouse press, not from the previous drag event. For
        // example, a press at (100, 100) and a drag event at (130, 90) give (30, -10), which is
        // applied to the snapshot. Repeated events therefore do not accumulate rounding drift.
        double deltaX = e.getX() - preMoveMousePos.getX();
        double deltaY = e.getY() - preMoveMousePos.getY();
        MapShape shape = ((DrawableMapShape) active).getShape();
        Coord xy;
        Point2D.Double oldPosPixelXY;
        Point2D.Double newPosPixelXY;
        Point2D.Double newXY;
        List<Coord> newCoords = new ArrayList<Coord>();
        // The loop indexes the snapshot by the shape's current vertex count. The count must not
        // change between recordMapShapePreMovePosition and the drag.
        for (int i = 0; i < shape.getNumVertices(); i++) {
            xy = (Coord) mapShapeCoords.get(i);
            oldPosPixelXY = PanelCoordinateTranslation.translateBNGToPanelXY(xy, controllingWindow.getScope(), controllingWindow.getScaling());
            newPosPixelXY = new Point2D.Double(oldPosPixelXY.getX() + deltaX, oldPosPixelXY.getY() + deltaY);
            newXY = PanelCoordinateTranslation.translatePanelXYToBNG(newPosPixelXY.getX(), newPosPixelXY.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
            newCoords.add(new Coord(newXY.getX(), newXY.getY()));
        }
        // The live vertex list is emptied and then replaced with the offset positions.
        shape.getVertices().clear();
        shape.setVertices(newCoords);
        refreshGraphics();
    }

    /**
     * private boolean isShapeVisible(WindowLayer wl, FlexibleAttribution shape)
     * Determines whether the attribute type (source, pathway, receptor,
     * contaminant, etc.) is currently checked to be drawn
     */
    private boolean isShapeVisible(WindowLayer wl, FlexibleAttribution shape) {
        // Shapes that are not model components skip the phase visibility checks.
        ModelComponent mc = CSMManager.getCSMObject(shape);
        //Not a model component, so always visible
        if (mc == null) {
            return true;
        }

        // Once the shape is a model component, the window layer must hold a Phase for these casts.
        if ((mc instanceof Source) && (((Phase) wl.getLayer()).areSourcesVisible())) {
            return true;
        } else if ((mc instanceof Pathway) && (((Phase) wl.getLayer()).arePathwaysVisible())) {
            return true;
        } else if ((mc instanceof Receptor) && (((Phase) wl.getLayer()).areReceptorsVisible())) {
            return true;
        } else if ((mc instanceof Contaminant) && (((Phase) wl.getLayer()).areContaminantsVisible())) {
            return true;
        }

        // This is reached when the component type is hidden in this phase, or is none of the four
        // checked types.
        return false;
    }

    /**
     * private void recordMapPointPreMovePosition(MouseEvent e)
     * Begins process of moving a map point when a user
     * tries to move a shape
     */
    private void recordMapPointPreMovePosition(MouseEvent e) {
        controllingWindow.getMapDrawingModes().setShapeDrag();
        preMoveMousePos = new Point2D.Double(e.getX(), e.getY());
    }

    /**
     * public void moveActivePoint(MouseEvent e)
     * Moves active map point
     */
    public void moveActivePoint(MouseEvent e) {
        // The active object must be a DrawableMapPoint. The point jumps to the cursor position
        // itself rather than being offset by a delta from the press.
        MapPoint point = ((DrawableMapPoint) active).getPoint();
        Point2D.Double newPosPixelXY = new Point2D.Double(e.getX(), e.getY());
        Point2D.Double newXY = PanelCoordinateTranslation.translatePanelXYToBNG(newPosPixelXY.getX(), newPosPixelXY.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
        point.setX(newXY.getX());
        point.setY(newXY.getY());
        refreshGraphics();
    }

    /**
     * public resetPalette
     * Resets the floating control palette, if there is one
     */
    public void resetPalette() {
        if (palette != null) {
            palette.reset();
        }
    }

    /**
     *  Returns whether the active map object is a map shape.
     */
    public boolean isShapeActive() {
        if (active == null) {
            return false;
        } else {
            return active instanceof DrawableMapShape;
        }
    }

    /**
     * Converts from the world to the screen coordinate system.
     * Required by PixelTransformer.
     * @param real the real world coordinate to transform
     * @return the equivalent point on the screen coordinate system
     */
    @Override
    public PointXY toScreen(PointXY real) {
        Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(real, controllingWindow.getScope(), controllingWindow.getScaling());
        return new Coord(p.getX(), p.getY());
    }

    /**
     * Converts from the screen to the world coordinate system.
     * Required by PixelTransformer.
     * @param screen the screen coordinate system to transform
     * @return the equivalent point on the world coordinate system
     */
    @Override
    public PointXY toReal(PointXY screen) {
        Point2D.Double p = PanelCoordinateTranslation.translatePanelXYToBNG(screen.getX(), screen.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
        return new Coord(p.getX(), p.getY());
    }

    @Override
    public double getScale() {
        return controllingWindow.getScaling().getScale();
    }

    @Override
    public boolean isResizeOnZoom() {
        if (controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection) {
            // The attribute is compared ignoring case, so "TRUE" and "True" also enable resizing.
            if (((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    public void renderPDF(PDFDocument pdfDoc) {
        //Grab the pdfPage and render the map
        Paper p = new Paper();
        // The page is sized to the panel's pixel dimensions with no margins. PageFormat units are
        // 1/72 inch, so an 800 x 600 panel gives an 800 x 600 point page.
        double w = this.getWidth();
        double h = this.getHeight();
        p.setSize(w, h);
        p.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(p);

        PDFPage newPage = pdfDoc.createPage(pf);
        Graphics2D g2d = newPage.createGraphics();
        // The panel is painted directly onto the PDF graphics, so the page shows what
        // paintComponent draws at the current scope and scale.
        this.paintComponent(g2d);

        // Add the new pdfPage to the document
        pdfDoc.addPage(newPage);
    }

    /**Flags the cross sections crossed by a modified map shape
     * @param active the modified map object*/
    private void setAffectedSectionFlag(MapObject active) {
        // Only map shapes can cross a section, so any other data object is ignored.
        if (active == null || active.getDataObject() == null || !(active.getDataObject() instanceof MapShape)) {
            return;
        }

        if (SessionWorkspace.getCrossSections() != null) {
            for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                // Intersecting sections are only flagged here; no flag is ever cleared by this
                // method.
                if (CrossSectionUtils.crossSectionIntersectsTestLine((MapPlaneLine) active.getDataObject(), cs)) {
                    cs.setMarkersChanged(true);
                }
            }
        }
    }

    /*
     * Annotation code
     */
    /*
     * Returns true if no annotation is currently being edited.
     */
    private boolean noActiveAnnotation() {
        // Any one annotation under edit counts as active.
        if (activeLabel != null || activeCallout != null || activePicture != null
                || activeArrow != null || activeShape != null) {
            return false;
        } else {
            return true;
        }
    }

    private void stackUndoable(Undoable u, String description) {
        UndoManager.stackUndoable(u, description);
        // The undo and redo buttons are refreshed after each push so their enabled state matches
        // the undo stack.
        controllingWindow.enableDisableUndoRedoButtons();
    }

    /**
     * Set the last centre point.
     * @param p the point to save
     */
    public void setCentrePoint(PointXY p) {
        lastCentrePoint = p;
    }

    /**
     * Returns the current selected font.
     * @return the current font
     */
    public Font getCurrentFont() {
        return getFont();
    }

    /**
     * Place a shape annotation on to the map at the specifed coordinate
     * @param shapeName the library name of the shape
     * @param promptLabel true if we're to show a dialog box to add a label
     * false otherwise.
     * @param activeLayerable  Layer to write for this record to
     * @param editedPoint Where on the GUI map this shape should be placed
     * @param promptForCSM true to link the shape to a model component
     */
    private void placeShape(String shapeName, boolean promptLabel,
            AnnotationCollection activeLayerable, PointXY editedPoint, boolean promptForCSM) {

        // A null name means the shape chooser was cancelled, and nothing is placed or repainted.
        if (shapeName == null) {   // Cancel was pressed.
            return;
        }
        // With an empty library nothing is placed and no repaint happens.
        if (AnnotationsLibrary.getShapes().size() > 0) {
            AnnotationCollection ac = activeLayerable;
            ShapePath s = AnnotationsLibrary.getShape(shapeName);
            Shape p = null;

            // A name missing from the library leaves p null, so nothing is added, but the panel is
            // still repainted.
            if (s != null) {
                p = new Shape();
                p.setPath(s);
                p.setLineWeight(1);
            }

            // Edit the anchor point:
            if (p != null) {
                p.setName(s.getName());
                p.setAnchorPoint(editedPoint.getX(), editedPoint.getY());
                // The new shape takes its LAYER_SCALE from the collection it is placed in.
                String layerScale = ac.getAuxiliaryAttributes().getAttributeValue("LAYER_SCALE");
                p.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", layerScale);
                // Text box shapes are matched by a substring of the name, so any library name
                // containing "Text Box" loses its colours.
                if (shapeName.contains("Text Box")) {
                    //Ensure any library fill / line colours are removed
                    p.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
                    p.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
                }
                // The shape is added before any prompt, so cancelling the text dialog still leaves
                // the shape on the map without a TEXT attribute.
                ac.add(p);
                boolean successTag = false;
                if (promptForCSM) {
                    successTag = linkAnnotationToModelComponent(p, "Source", true);
                }
                // The text prompt is shown only when the shape was not linked to a model
                // component.
                if (!successTag && promptLabel) {
                    String text = JOptionPane.showInputDialog("Add Text");
                    if (text != null) {
                        p.getAuxiliaryAttributes().setAttributeValue("TEXT", text);
                    }
                }
            }
            refreshGraphics();
        }
    }

    private boolean isAGSWMSActive() {

        // A missing active layer, or one with no layer object, counts as not active.
        if (controllingWindow.getActiveLayer() != null) {
            Layerable activeLayerable = controllingWindow.getActiveLayer().getLayer();
            if (activeLayerable != null) {
                String serviceName;
                if (activeLayerable instanceof WebMapServiceLayer) {
                    WebMapServiceLayer wmsl = (WebMapServiceLayer) activeLayerable;
                    // The name checked is the parent title and the layer name joined by a single
                    // space, compared ignoring case.
                    serviceName = wmsl.getParentTitle() + " " + wmsl.getName();
                    if (serviceName.equalsIgnoreCase("AGS EXPORT BOREHOLES")) {
                        return true;
                    }
                }
            }
        }
        return false;
    } // isAGSWMSActive
	
}
