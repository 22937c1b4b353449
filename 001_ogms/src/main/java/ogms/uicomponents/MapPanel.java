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
import java.text.DecimalFormatSymbols;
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
	private DecimalFormat oneDPFormat = new DecimalFormat("0"+DecimalFormatSymbols.getInstance().getDecimalSeparator()+"0");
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
	
}
