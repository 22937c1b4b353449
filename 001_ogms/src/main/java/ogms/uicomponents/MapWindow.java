/*
 * Builds and drives a Swing map window: a top toolbar of navigation, drawing, export and window
 * buttons, a MapPanel canvas registered with the session clock, an XY location strip, and a
 * right-hand panel holding a layer toolbar, the LayerControl list and an optional identify pane.
 * The visible area lives in the shared MapScope and MapScaling pair; zoom, centre, scale and
 * find-place calls write new scope bounds, call setFullExtent with the panel size and then repaint
 * the panel. Layers live in a MapWindowConfiguration that has to exist before zooming to full
 * extent, removing shapes or renaming; the first constructor gets one from chooseLayers inside
 * buildGUI, the second receives it. Drawing state is split between MapDrawingModes and six local
 * tool flags, and the no-argument mode setters clear the others through setDefaultMode before
 * raising their own.
 */
package ogms.uicomponents;

import com.qoppa.pdfWriter.PDFDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.io.VectorGraphicsExporter;
import ogms.net.wms.WebMapServiceLayer;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.uicomponents.undoer.MapWindowUndoer;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.cultural.MapUtils;
import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.ags.AGSDownload;
import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentifyResult;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.undo.UndoManager;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Underlying GUI class used to construct a map window: canvas area, layer control panel and toolbars.
 */
public class MapWindow extends JPanel {

    private JButton bgButton = null;
    private JButton undoButton = null;
    private JButton redoButton = null;

    /**
     * Cleared by zoomFullExtentIfFirstTime on its first call, so only that first call zooms to the
     * full extent.
     */
    private boolean firstTimeZoom = true;

    /**
     * Canvas that draws the map; stored in buildGUI before the layer chooser runs, so layer setup
     * that needs the panel size or a dialog parent can already use it.
     */
    private MapPanel graphicsPanel = null;

    private XYLocationPanel xyLocPanel = null;

    private MapTreePanel treePanel = null;

    private MapContentsPanel contentsPanel = null;

    /**
     * Holds the current drawing tool (pen, polyline, polygon, rectangle, ellipse, scalpel or
     * section construction); its setDefaultMode returns to plain navigation.
     */
    private MapDrawingModes mapDrawingModes = null;

    private String name;

    private JButton extentButton;

    private JButton zoomInButton;

    private JButton zoomOutButton;

    private JButton penButton;
    private JButton newLineButton;
    private JButton polygonButton;

    private JButton scalpelButton;

    private JButton nodeDensityDownButton;
    private JButton nodeDensityUpButton;

    private JLabel lineStyleLabel;

    // flag indicating zooming in or out
    private boolean zoomingIn = false;
    private boolean zoomingOut = false;
    /**
     * Set false by the extent and zoom buttons before they act; changed only through the private
     * setPanning.
     */
    private boolean panning = false;

    // flag indicating if map is loaded in or not.
    private boolean loading = true;

    /**
     * Rebuilt from the scope and the panel size by setFullExtent whenever the bounds change, so
     * every scope edit has to be followed by that call before repainting.
     */
    private MapScaling scaling;
    /**
     * Minimum and maximum x and y of the view in map units; reset() returns it to the values
     * updateScopeForSelectedLayeredObject tests for, 0 and 0 for the minima and 1 and 1 for the
     * maxima.
     */
    private MapScope scope;

    // Images to use for zooming in and out.
    private Image imageIn = null;
    private Image imagePan = null;

    /**
     * Cursor the window had at construction, put back whenever a drawing mode ends.
     */
    private Cursor defaultCursor = null;

    /**
     * Holds the geological objects, WMS layers and visibility sets shown in this window; it is
     * built over the same scope object, so both read one set of bounds.
     */
    private MapContext context;

    /**
     * Section being drawn between a press of the section button and finishSection; null at all
     * other times.
     */
    private CrossSection sectionUnderConstruction = null;

    /**
     * Shows the active drawing code and its colour; setCurrentUnit rewrites its text, icon and
     * tooltip.
     */
    private JButton cButton;

    private JButton sectionButton;

    private boolean bngVisible = true;

    /**
     * Kept within 0 to 1 by setBasemapTransparency; starts at 0.2.
     */
    private double basemapTransparency = 0.2;

    /**
     * Divides the map canvas from the right-hand panel; the minimise and restore buttons put its
     * divider back at three quarters.
     */
    private JSplitPane splitPane;

    /**
     * Objects shown under the overlay slider; toggleSliderLayer adds or removes window layers and
     * hasSliderObjects reports whether any are present.
     */
    private List<Object> activeSliderObjects = new ArrayList<Object>();

    private boolean sliderActive = false;

    /**
     * Refers to this window from inside anonymous listeners, where this would mean the listener;
     * the undo and redo buttons pass it to MapWindowUndoer.
     */
    private MapWindow self;

    /**
     * Layerable comparator
     */
    private final Comparator<Layerable> layerComparator = new Comparator<Layerable>() {
        // Orders layers by label without regard to case by upper-casing both labels first, so
        // labels differing only in case compare equal.
        @Override
        public int compare(Layerable l1, Layerable l2) {
            return l1.getLayerLabel().toUpperCase()
                    .compareTo(l2.getLayerLabel().toUpperCase());
        }
    };

    /**
     * Phases that isPhaseVisible reports as visible; addPhase only adds, and a phase added twice
     * is held once because this is a set.
     */
    private Set<Phase> phases;

    /**
     * Window configuration
     */
    private MapWindowConfiguration mapWindowConfiguration;

    /**
     * Control panel for the layers.
     */
    private LayerControl layerControl;

    /**
     * Flag indicating whether or not we opened from a saved session.
     */
    private boolean openFromLoad = false;

    /**
     * Tool flags kept beside MapDrawingModes; the no-argument set...Mode() methods clear all six
     * through setDefaultMode before raising one, while the boolean setters change one flag alone.
     */
    private boolean locaMode = false;
    private boolean labelMode = false;
    private boolean calloutMode = false;
    private boolean pictureMode = false;
    private boolean arrowMode = false;
    private boolean shapeMode = false;

    /**
     * Set when the user wishes to pick a location on the map to set the position of something else.
     */
    private PointPicker pointPicker = null;

    private JToolBar toolBar;

    /**
     * BorderLayout panel: layer toolbar at NORTH, LayerControl at CENTER and, when shown, the
     * identify pane at SOUTH.
     */
    private JPanel rightPanel;

    /**
     * Enabled by setCurrentUnit only while the active layer holds a DrawableMapShapeLayer or a
     * Phase; the rectangle button follows the same rule.
     */
    private JButton drawEllipseButton;

    private JButton drawRectangleButton;

    /**
     * Creates a new map window, lets the user choose its layers and zooms to their full extent.
     */
    public MapWindow(String name) {
        super();
        self = this;
        phases = new HashSet<Phase>();
        scaling = new MapScaling();// Maps scaling from model units to screen
        // pixels.
        scope = new MapScope(this); // tracks max and min x and y
        defaultCursor = this.getCursor();
        this.setLayout(new BorderLayout());

        this.name = name;
        // The context is built over this window's scope, so it must follow the scope's creation.
        this.context = new MapContext(scope);
        this.mapDrawingModes = new MapDrawingModes();

        // For a new window buildGUI runs the layer chooser, which also creates the
        // MapWindowConfiguration; zoomFullExtent on the next line loops over that configuration's
        // layers, so this order matters.
        buildGUI();
        // Before layout the panel is normally 0 by 0, so this zoom works at the 10 by 10 pixel
        // minimum that zoomFullExtent enforces.
        this.zoomFullExtent();

    }

    /**
     * Constructor for opening previously saved map windows.
     * 
     * @param mwc
     *            the map window configuration to restore
     */
    public MapWindow(String name, MapWindowConfiguration mwc) {
        super();
        self = this;
        phases = new HashSet<Phase>();

        scaling = new MapScaling();// Maps scaling from model units to screen
        // pixels.
        scope = new MapScope(this); // tracks max and min x and y
        context = new MapContext(scope);
        // The saved configuration is stored before buildGUI, so it is present when the layer
        // control is created there.
        mapWindowConfiguration = mwc;
        defaultCursor = this.getCursor();
        this.setLayout(new BorderLayout());

        this.name = name;

        this.mapDrawingModes = new MapDrawingModes();

        // Marks the window as restored, which makes buildGUI skip the layer chooser; unlike the
        // first constructor, no zoom is done here.
        openFromLoad = true;
        buildGUI();
    }

    /**
     * Create and layout the GUI elements.
     */
    private void buildGUI() {

        System.out.println("Creating the GUI...");

        // Build the top tool bar
        JToolBar toolBar = buildToolBar();
        toolBar.setBackground(Color.white);
        this.add(toolBar, BorderLayout.NORTH);

        // The canvas is created and stored before the layer chooser runs, because adding layers
        // can register images against the panel size and show dialogs over the panel.
        MapPanel mapPanel = new MapPanel(this);
        setGraphicsPanel(mapPanel);

        // Registers the canvas as a clock watcher of the session's default time keeper.
        TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
        tk.registerClockWatcher(mapPanel);

        // Build the coordinate location panel
        setXYLocationPanel(new XYLocationPanel());
        getXYLocationPanel().setBorder(
                BorderFactory.createCompoundBorder(new EmptyBorder(2, 2, 2, 2),
                        BorderFactory.createLineBorder(Color.lightGray, 1)));
        getXYLocationPanel().setBackground(Color.white);

        this.add(getXYLocationPanel(), BorderLayout.SOUTH);

        rightPanel = new JPanel();
        rightPanel.setBackground(Color.WHITE);
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(buildLayerToolBar(), BorderLayout.NORTH);

        // create the default layer stack if this is a new window
        if (!openFromLoad) {
            // Only new windows open the chooser; a restored window already lists its layers in the
            // saved configuration.
            chooseLayers();
        }

        // Created after the chooser so the configuration, with any layers just chosen, exists when
        // the control is built; getActiveLayer returns null until this line has run.
        layerControl = LayerControl.newInstance(this);
        rightPanel.add(new JScrollPane(layerControl), BorderLayout.CENTER);

        // A resize weight of 0.75 gives three quarters of any extra width to the map side and a
        // quarter to the layer side.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                getGraphicsPanel(), rightPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(0.75);
        splitPane.setResizeWeight(0.75);
        splitPane.setDividerSize(8);

        this.add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Build the toolbar for the top of the map window
     * 
     * @return the toolbar
     */
    private JToolBar buildToolBar() {
        
        // Builds the toolBar field and returns it; buildGUI keeps its own local reference to the
        // same object.
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(Box.createRigidArea(new Dimension(10, 0)));

        // ******* zoom fullextent button ****************
        extentButton = new JButton();
        extentButton.setBackground(Color.white);
        Image imageExtent = ResourceLoader.getInstance().getImage("EXTENT.gif");
        ImageIcon iconExtent = new ImageIcon(imageExtent);
        extentButton.setIcon(iconExtent);
        extentButton.setToolTipText("Zoom to Full Extent");
        // Stops panning, resets the scope and recomputes the full extent from the active layer, or
        // from all layers when none is active.
        extentButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (panning) {
                    setPanning(false);
                }
                scope.reset();
                zoomFullExtent();
            }
        });

        toolBar.add(extentButton);

        // ******* Zoom in button*****************
        zoomInButton = new JButton();
        zoomInButton.setBackground(Color.white);
        imageIn = ResourceLoader.getInstance().getImage("ZOOMIN.gif");
        ImageIcon iconIn = new ImageIcon(imageIn);

        zoomInButton.setIcon(iconIn);
        zoomInButton.setToolTipText("Zoom in");
        zoomInButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (panning) {
                    setPanning(false);
                }
                // Zooms about the panel centre, half the current width and height in pixels, e.g.
                // (400, 300) on an 800 by 600 panel, then repaints.
                graphicsPanel.zoomIn(graphicsPanel.getWidth() / 2,
                        graphicsPanel.getHeight() / 2, false);
                getGraphicsPanel().refreshGraphics();
            }
        });
        toolBar.add(zoomInButton);

        // ******* Zoom out button*****************************
        zoomOutButton = new JButton();
        zoomOutButton.setBackground(Color.white);
        Image imageOut = ResourceLoader.getInstance().getImage("ZOOMOUT.gif");
        ImageIcon iconOut = new ImageIcon(imageOut);

        zoomOutButton.setIcon(iconOut);
        zoomOutButton.setToolTipText("Zoom out");
        zoomOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (panning) {
                    setPanning(false);
                }
                // Same centring rule as zoom in, zooming the other way.
                graphicsPanel.zoomOut(graphicsPanel.getWidth() / 2,
                        graphicsPanel.getHeight() / 2, false);
                getGraphicsPanel().refreshGraphics();
            }
        });
        toolBar.add(zoomOutButton);

        // ****** find place button ******************
        final JButton findPlace = new JButton(
                new ImageIcon(ResourceLoader.getInstance().getImage("gazetteer.gif")));
        findPlace.setBackground(Color.WHITE);
        findPlace.setToolTipText("Find a place by name");
        findPlace.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String s = JOptionPane.showInputDialog(
                        SessionWorkspace.getMainWindow(), "TOWN or STREET,TOWN",
                        "Find a Place", JOptionPane.QUESTION_MESSAGE);
                // A cancelled dialog (null) or blank text does nothing; otherwise the trimmed text
                // is searched.
                if (s != null && s.trim().length() > 0) {
                    findPlace(s.trim());
                }
            }
        });
        toolBar.add(findPlace);

        // * format painter button ***************************************
        final JButton formatPainterButton = new JButton(new ImageIcon(
                ResourceLoader.getInstance().getImage("formatpainter.gif")));
        formatPainterButton.setBackground(Color.WHITE);
        formatPainterButton
                .setToolTipText("Format painter - click to copy the style of the active line, polygon or annotation; click another object to paste the style");
        formatPainterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only switches the session into format-paint mode; this listener itself copies no
                // style.
                SessionWorkspace.setFormatPaintMode(true);
            }
        });
        toolBar.add(formatPainterButton);

        // *** Add cButtons **************************************************
        cButton = new JButton(SessionWorkspace.getNewLineName(),
                SessionWorkspace.getColourSquareAsIcon(SessionWorkspace.getNewLineName()));
        cButton.setBackground(Color.white);
        cButton.setToolTipText("Active drawing code: "
                + SessionWorkspace.getNewLineName() + ", click to change");

        cButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Asks the session to pick a rock code; this button's label changes separately
                // through setCurrentUnit.
                SessionWorkspace.pickRockCode();
                
            }
        });

        toolBar.add(cButton);

        toolBar.add(Box.createRigidArea(new Dimension(10, 0)));

        JButton defaultButton = new JButton();
        defaultButton.setBackground(Color.white);
        ImageIcon icon = new ImageIcon(ResourceLoader.getInstance().getImage(
                "arrow.gif"));
        defaultButton.setIcon(icon);
        defaultButton.setToolTipText("Switch to default mode");
        // Clears the drawing tool and restores the start-up cursor, but leaves the six local tool
        // flags as they are, unlike this class's setDefaultMode.
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getMapDrawingModes().setDefaultMode();
                graphicsPanel.setCursor(getDefaultCursor());
            }
        });

        drawEllipseButton = new JButton();
        drawEllipseButton.setBackground(Color.white);
        Image imageNewEllipse = ResourceLoader.getInstance().getImage(
                "ellipse.gif");
        ImageIcon iconNewEllipse = new ImageIcon(imageNewEllipse);

        drawEllipseButton.setIcon(iconNewEllipse);
        drawEllipseButton.setToolTipText("Draw Circle/Ellipse");
        drawEllipseButton.setSelected(false);
        drawEllipseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEllipseMode();
            }
        });

        drawRectangleButton = new JButton();
        drawRectangleButton.setBackground(Color.white);
        Image imageNewRectangle = ResourceLoader.getInstance().getImage(
                "rectangle.gif");
        ImageIcon iconNewRectangle = new ImageIcon(imageNewRectangle);

        drawRectangleButton.setIcon(iconNewRectangle);
        drawRectangleButton.setToolTipText("Draw Rectangle");
        drawRectangleButton.setSelected(false);
        drawRectangleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setRectangleMode();
            }
        });

        // ******** Draw lines AND polygons buttons ************************
        // First: two assorted buttons to draw FREEHAND and POLYLINE...
        penButton = new JButton();
        penButton.setBackground(Color.white);
        Image imageNewLinePen = ResourceLoader.getInstance().getImage(
                "freehand.gif");
        ImageIcon iconNewLinePen = new ImageIcon(imageNewLinePen);

        penButton.setIcon(iconNewLinePen);
        penButton.setToolTipText("Draw freehand");
        penButton.setSelected(false);
        // Freehand drawing starts disabled when the active code is ARROW in any case; a null code
        // leaves the button enabled.
        String activeCode = SessionWorkspace.getNewLineName();
        if (activeCode != null) {
            boolean isArrowCode = !activeCode.equalsIgnoreCase("ARROW");
            penButton.setEnabled(isArrowCode);
        }

        penButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pen, polyline and polygon modes are entered only when the session has an active
                // line name; with none the click does nothing.
                if (SessionWorkspace.getNewLineName() != null) { // <- Need check
                    // in some methods
                    setPenMode();
                }
            }
        });

        newLineButton = new JButton();
        newLineButton.setBackground(Color.white);
        Image imageNewLine = ResourceLoader.getInstance().getImage(
                "polyline.gif");
        ImageIcon iconNewLine = new ImageIcon(imageNewLine);

        newLineButton.setIcon(iconNewLine);
        newLineButton
                .setToolTipText("Draw polyline - single-click to add nodes, double-click to finish");
        newLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (SessionWorkspace.getNewLineName() != null) { // <- Need check
                    // in some methods
                    setPolylineMode();
                }
            }
        });
        newLineButton.setPreferredSize(new Dimension(30, 22));

        polygonButton = new JButton();
        polygonButton.setBackground(Color.white);
        Image imagePolygon = ResourceLoader.getInstance().getImage(
                "polygonTool.jpg");
        ImageIcon iconPolygon = new ImageIcon(imagePolygon);

        polygonButton.setIcon(iconPolygon);
        polygonButton
                .setToolTipText("Draw polygon - single-click to add nodes, double-click to finish");
        polygonButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (SessionWorkspace.getNewLineName() != null) { // <- Need check
                    // in some methods
                    setPolygonMode();
                }
            }
        });
        polygonButton.setPreferredSize(new Dimension(30, 22));

        scalpelButton = new JButton();
        scalpelButton.setBackground(Color.white);
        Image imageScalpel = ResourceLoader.getInstance().getImage(
                "scalpel.gif");
        ImageIcon iconScalpel = new ImageIcon(imageScalpel);

        scalpelButton.setIcon(iconScalpel);
        scalpelButton.setToolTipText("Cut lines");

        scalpelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toggles: a second click returns to default mode and cursor and repaints; the
                // first selects the scalpel tool with a scalpel cursor whose hotspot is 16 pixels
                // down its left edge, set on the window itself.
                if (mapDrawingModes.scalpelTool()) {
                    setCursor(getDefaultCursor());
                    mapDrawingModes.setDefaultMode();
                    graphicsPanel.refreshGraphics();
                } else {
                    mapDrawingModes.setScalpelTool();
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Image image = ResourceLoader.getInstance().getImage(
                            "scalpel.gif");
                    Cursor cursor = toolkit.createCustomCursor(image,
                            new Point(0, 16), "Cursor");
                    setCursor(cursor);
                    getGraphicsPanel().setActive();
                }

            }
        });
        scalpelButton.setEnabled(true);

        // **************************************************************************************
        JButton imageButton = new JButton(new ImageIcon(
                ResourceLoader.getInstance().getImage("image.gif")));
        imageButton.setBackground(Color.white);
        imageButton.setToolTipText("Save the map window as an image");
        imageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "Image file (*.png, *.jpg)", "png", "jpg");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save As Image");
                chooser.setCurrentDirectory(SessionWorkspace
                        .getCurrentDirectory());

                int returnVal = chooser.showSaveDialog(SessionWorkspace
                        .getMainWindow());

                // Only an approved dialog saves; cancelling writes nothing.
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    String imageFormat = "PNG";
                    // Picks the format from the name: .jpg or .jpeg is written as JPEG, e.g.
                    // map.jpeg stays as typed; a name not ending in png gets .png appended and is
                    // written as PNG, e.g. map becomes map.png.
                    if (fileName.toLowerCase().endsWith(".jpg")
                            || fileName.toLowerCase().endsWith(".jpeg")) {
                        imageFormat = "jpg";
                    } else if (!(fileName.toLowerCase()).endsWith("png")) {
                        fileName += ".png";
                    }

                    try {
                        // The rendered panel image is written first; the world file that follows
                        // appends w to the full name, e.g. map.png gives map.pngw.
                        ImageIO.write(getGraphicsPanel().toImage(), imageFormat,
                                new File(fileName));

                        // Write a world file alongside the image
                        double[] extentInfo = getGraphicsPanel()
                                .getVisibleExtent();
                        FileWriter filew = new FileWriter(fileName + "w");
                        BufferedWriter buffw = new BufferedWriter(filew);
                        try {
                        String nl = System.getProperty("line.separator");

                        // Ground size of one pixel: e.g. 5000 map units across 1000 pixels gives
                        // 5.0; the same value, negated, is written for y, so pixels are taken as
                        // square.
                        double pixDim = (extentInfo[1] - extentInfo[0])
                                / getGraphicsPanel().getWidth();
                        // Six world-file lines in order: x pixel size, two zero rotation terms,
                        // negative y pixel size, then the x and y of the top-left corner.
                        buffw.write(new StringBuilder().append(pixDim)
                                .append(nl).toString());
                        buffw.write(new StringBuilder().append("0").append(nl)
                                .toString());
                        buffw.write(new StringBuilder().append("0").append(nl)
                                .toString());
                        buffw.write(new StringBuilder().append("-")
                                .append(pixDim).append(nl).toString());
                        buffw.write(new StringBuilder().append(extentInfo[0])
                                .append(nl).toString());
                        buffw.write(new StringBuilder()
                                .append(extentInfo[3]).toString());

                        buffw.flush();
                        } finally {
                        // Closing in finally releases the file even when a write fails; the
                        // IOException still reaches the catch below and its error dialog.
                        buffw.close();
                        filew.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                "The image could not be saved:\n" + e1.getMessage(),
                                "Save Failed", JOptionPane.ERROR_MESSAGE);
                    }

                }

            }
        });

        toolBar.add(Box.createRigidArea(new Dimension(10, 0)));

        // **************************************************
        sectionButton = new JButton(new ImageIcon(ResourceLoader.getInstance()
                .getImage("section.gif")));
        sectionButton.setBackground(Color.white);
        sectionButton.setToolTipText("Draw new cross-section");
        sectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Only one section can be drawn at a time; a second press while constructing just
                // shows a reminder.
                if (mapDrawingModes.isConstructingSection()) {
                    JOptionPane
                            .showMessageDialog(
                                    graphicsPanel,
                                    "Already in section drawing mode!\n\n"
                                            + "RIGHT-CLICK to complete current section alignment first."
                                            + "\n\n", "Finish Current Section",
                                    JOptionPane.INFORMATION_MESSAGE);

                } else {

                    String theName = JOptionPane.showInputDialog(
                            graphicsPanel, "Name", "Name",
                            JOptionPane.QUESTION_MESSAGE);

                    // A cancelled dialog (null) or a blank name stops here, before any cursor or
                    // mode change.
                    if (theName == null || theName.trim().length() == 0)
                        return;

                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Image image = ResourceLoader.getInstance().getImage(
                            "pickpoint.gif");
                    Cursor cursor = toolkit.createCustomCursor(image,
                            new Point(0, 0), "Cursor");
                    graphicsPanel.setCursor(cursor);

                    // Pen, polyline and scalpel are switched off while a section is drawn;
                    // finishSection switches them back on.
                    disableDrawingTools();

                    if (SessionWorkspace.isShowCrossSectionHelp()) {

                        String[] buttons = { "OK",
                                "Don't show this message again" };
                        int action = JOptionPane
                                .showOptionDialog(
                                        graphicsPanel,
                                        "LEFT-CLICK to add desired positions and borehole locations to the alignment."
                                                + "\n\n"
                                                + "Hold CTRL when clicking to display a coordinate editing dialog."
                                                + "\n\n"
                                                + "RIGHT-CLICK TO FINISH DRAWING.\n",
                                        "Draw New Cross-Section",
                                        JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.QUESTION_MESSAGE, null,
                                        buttons, buttons[0]);

                        // Option index 1 is the second button, so choosing it turns this help off
                        // for later sections.
                        if (action == 1) {
                            SessionWorkspace.setCrossSectionHelp(false);
                        }
                    }

                    // The mode is set and the new section is registered with the context and
                    // canvas before any point is placed, so it is drawn while being built and
                    // finishSection finds it in sectionUnderConstruction.
                    mapDrawingModes.setConstructingSection(true);
                    CrossSection cs = SessionWorkspace.createNewCrossSection(theName);
                    sectionUnderConstruction = cs;
                    addCrossSection(sectionUnderConstruction);
                }
            }
        });

        toolBar.add(Box.createRigidArea(new Dimension(10, 0)));

        // **********************************************
        JButton printButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("print.gif")));
        printButton.setBackground(Color.white);
        printButton.setToolTipText("Print");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                print();

            }
        });
        toolBar.add(printButton);
        toolBar.add(Box.createRigidArea(new Dimension(10, 0)));
        toolBar.add(imageButton);

        // *** pdf save button ...
        JButton pdfButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("pdf.gif")));
        pdfButton.setToolTipText("Save the map as a PDF document");
        pdfButton.setBackground(Color.WHITE);
        pdfButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "PDF file (*.pdf)", "pdf");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Save PDF");
                    chooser.setCurrentDirectory(SessionWorkspace
                            .getCurrentDirectory());

                    int returnVal = chooser.showSaveDialog(SessionWorkspace
                            .getMainWindow());

                    // On approval, .pdf is appended when absent, the chosen folder becomes the
                    // session's current directory, the canvas renders into a new PDF document and
                    // the document is saved; any exception on the way ends in an error dialog.
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        if (fileName != null) {
                            if (!fileName.toLowerCase().endsWith(".pdf")) {
                                fileName += ".pdf";
                            }

                            SessionWorkspace.setCurrentDirectory(chooser
                                    .getCurrentDirectory());
                            PDFDocument pdfDoc = new PDFDocument();
                            graphicsPanel.renderPDF(pdfDoc);

                            pdfDoc.saveDocument(fileName);
                        }
                    }

                } catch (Exception pdfe) {
                    pdfe.printStackTrace();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                            "The PDF could not be saved:\n" + pdfe.getMessage(),
                            "Save Failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        toolBar.add(pdfButton);

        final JButton svgButton = new JButton(new ImageIcon(
                ResourceLoader.getInstance().getImage("svg.gif")));
        svgButton.setToolTipText("Save the map as a vector graphics document");
        svgButton.setBackground(Color.WHITE);
        svgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                try {
                    JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "SVG file (*.svg)", "svg");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Save Vector Graphics (SVG)");
                    chooser.setCurrentDirectory(SessionWorkspace
                            .getCurrentDirectory());

                    int returnVal = chooser.showSaveDialog(SessionWorkspace
                            .getMainWindow());

                    // Same steps as the PDF button with an .svg suffix, handing the canvas and
                    // file name to VectorGraphicsExporter.
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        if (fileName != null) {
                            if (!fileName.toLowerCase().endsWith(".svg")) {
                                fileName += ".svg";
                            }

                            SessionWorkspace.setCurrentDirectory(chooser
                                    .getCurrentDirectory());

                            VectorGraphicsExporter.export(graphicsPanel,
                                    fileName);
                        }
                    }

                } catch (Exception pdfe) {
                    pdfe.printStackTrace();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                            "The SVG could not be saved:\n" + pdfe.getMessage(),
                            "Export Failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        toolBar.add(svgButton);

        // *************************************************************************
        JCheckBox sliderBox = new JCheckBox("Slider", false);
        sliderBox.setToolTipText("Show/Hide Layer Overlay Slider");
        sliderBox.setBackground(Color.WHITE);
        sliderBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Inverts the window's slider flag rather than reading the check box state, then
                // repaints; turning it on may also centre an unset slider.
                setSliderActive(!isSliderActive());
                refresh();
            }
        });
        toolBar.add(sliderBox);

        // Create horizontal glue for the last set of buttons that must go to
        // the right hand side of the toolbar
        toolBar.add(Box.createHorizontalGlue());

        // ************* Minimise button ********************************************
        JButton minButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("minmap.gif")));
        minButton.setBackground(Color.white);
        minButton.setToolTipText("Minimize");
        minButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Minimise and restore both reset the divider to three quarters before asking the
                // session to resize the window; maximise leaves the divider where it is.
                splitPane.setDividerLocation(0.75);
                SessionWorkspace.minimizeMapWindow();
            }
        });
        toolBar.add(minButton);

        // ************* Restore button ********************************************
        JButton restoreButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("restoremap.gif")));
        restoreButton.setBackground(Color.white);
        restoreButton.setToolTipText("Restore");
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                splitPane.setDividerLocation(0.75);
                SessionWorkspace.restoreMapWindow();
            }
        });
        toolBar.add(restoreButton);

        // ************* Maximise button ********************************************
        JButton expandButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("maxmap.gif")));
        expandButton.setBackground(Color.white);
        expandButton.setToolTipText("Maximize");
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.maximizeMapWindow();
            }
        });
        toolBar.add(expandButton);

        return toolBar;
    }

    /**
     * Polyline (line) drawing.
     */
    public void setPolylineMode() {
        // Brings the draw tab forward, selects the tool, swaps in a pencil cursor with its hotspot
        // at the image's top-left and activates the canvas; the pen, polygon, rectangle and
        // ellipse setters follow the same four steps.
        SessionWorkspace.focusDrawTabOnToolbar();
        mapDrawingModes.setPolylineTool();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = ResourceLoader.getInstance().getImage(
                "polylinepencil.gif");
        Cursor cursor = toolkit.createCustomCursor(image, new Point(0, 0),
                "Cursor");
        graphicsPanel.setCursor(cursor);
        getGraphicsPanel().setActive();
    }

    /**
     * Freehand drawing.
     */
    public void setPenMode() {
        SessionWorkspace.focusDrawTabOnToolbar();
        mapDrawingModes.setPenTool();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = ResourceLoader.getInstance().getImage(
                "freehandpencil.gif");
        Cursor cursor = toolkit.createCustomCursor(image, new Point(0, 0),
                "Cursor");
        graphicsPanel.setCursor(cursor);
        getGraphicsPanel().setActive();
    }

    /**
     * Click to drop nodes and double-click to create a polygon shape.
     */
    public void setPolygonMode() {
        SessionWorkspace.focusDrawTabOnToolbar();
        mapDrawingModes.setPolygonTool();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Polygon drawing reuses the polyline pencil cursor.
        Image image = ResourceLoader.getInstance().getImage(
                "polylinepencil.gif");
        Cursor cursor = toolkit.createCustomCursor(image, new Point(0, 0),
                "Cursor");
        graphicsPanel.setCursor(cursor);
        getGraphicsPanel().setActive();
    }

    public void setRectangleMode() {
        System.out.println("setting rectangle mode");
        SessionWorkspace.focusDrawTabOnToolbar();
        mapDrawingModes.setRectangleTool();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = ResourceLoader.getInstance().getImage(
                "rectanglepencil.gif");
        Cursor cursor = toolkit.createCustomCursor(image, new Point(0, 0),
                "Cursor");
        graphicsPanel.setCursor(cursor);
        getGraphicsPanel().setActive();
    }

    public void setEllipseMode() {
        SessionWorkspace.focusDrawTabOnToolbar();
        mapDrawingModes.setEllipseTool();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = ResourceLoader.getInstance().getImage(
                "ellipsepencil.gif");
        Cursor cursor = toolkit.createCustomCursor(image, new Point(0, 0),
                "Cursor");
        graphicsPanel.setCursor(cursor);
        getGraphicsPanel().setActive();
    }

    public void setLocaMode() {
        // Clears every tool flag and the drawing tool first, so locaMode ends up the only flag
        // raised; the label, callout, picture, arrow and shape setters below do the same for their
        // own flag but keep the default cursor.
        setDefaultMode();
        locaMode = true;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = ResourceLoader.getInstance().getImage("locapencil.gif");
        Cursor cursor = toolkit.createCustomCursor(image, new Point(0, 0),
                "Cursor");
        graphicsPanel.setCursor(cursor);
        getGraphicsPanel().setActive();
    }

    public void setLabelMode() {
        setDefaultMode();
        labelMode = true;
    }

    public void setCalloutMode() {
        setDefaultMode();
        calloutMode = true;
    }

    public void setPictureMode() {
        setDefaultMode();
        pictureMode = true;
    }

    public void setArrowMode() {
        setDefaultMode();
        arrowMode = true;
    }

    public void setShapeMode() {
        setDefaultMode();
        shapeMode = true;
    }

    /**
     * Looks up places matching a free text string and zooms to the one the user picks.
     * 
     * @param text
     *            a text string entered by the user in the 'find a place' dialog
     */
    public void findPlace(String text) {
        // Starts empty so that an encoding failure in the lookup falls through to the no-match
        // message instead of stopping the method.
        List<Place> results = new ArrayList<Place>();
        try {
            results = MapUtils.findPlaces(text, SessionWorkspace.getEPSG());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (results.isEmpty()) {
            JOptionPane.showMessageDialog(graphicsPanel, "No matches for: "
                    + text, "No Matches", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Copies the matches into an array for the selection dialog, which offers the first match
        // as the default.
        Place[] availablePlaces = new Place[results.size()];
        int i = 0;
        for (Place t : results) {
            availablePlaces[i] = t;
            i++;
        }
        Place selectedPlace = (Place) JOptionPane.showInputDialog(this,
                "Select", "Select", JOptionPane.QUESTION_MESSAGE, null,
                availablePlaces, results.get(0));
        // Null means the user cancelled the selection, leaving the view unchanged.
        if (selectedPlace != null) {
            getScope().reset();
            // Half-width of the square view around the place: 100 map units unless the place has a
            // range, then half that range; e.g. a place at (400000, 300000) with range 1000 gives
            // x 399500 to 400500 and y 299500 to 300500.
            double range = 100.0;
            if (selectedPlace.hasRange()) {
                range = selectedPlace.getRange() / 2.0;
            }
            scope.setXMin(selectedPlace.getX() - range);
            scope.setYMin(selectedPlace.getY() - range);
            scope.setXMax(selectedPlace.getX() + range);
            scope.setYMax(selectedPlace.getY() + range);
            // The scaling is rebuilt from the new bounds and the panel size before repainting.
            getScaling().setFullExtent(getScope(),
                    getGraphicsPanel().getWidth(), getGraphicsPanel().getHeight());
            getGraphicsPanel().refreshGraphics();
        }
    }

    /**
     * Zoom to the set site boundaries defined by the user. If there aren't any then display a message.
     */
    public void zoomSite() {
        List<MapShape> shapes = SessionWorkspace.getSiteBoundary();
        // A null or empty boundary list only shows a warning and leaves the view unchanged.
        if (shapes == null || shapes.isEmpty()) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "There is no site boundary information.", "No Site Boundary",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        getScope().reset();
        // Each boundary shape is added to the canvas and each of its vertices is passed to
        // context.setMinMax before zoomFullExtent recomputes the view.
        for (MapShape shape : shapes) {
            this.addMapShape(shape);
            for (PointXY p : shape.getVertices()) {
                context.setMinMax(p.getX(), p.getY());
            }
        }
        zoomFullExtent();
    }

    /**
     * Disable default drawing buttons.
     */
    private void disableDrawingTools() {
        // Only pen, polyline and scalpel are touched; the polygon, rectangle and ellipse buttons
        // keep their state.
        penButton.setEnabled(false);
        newLineButton.setEnabled(false);
        scalpelButton.setEnabled(false);
    }

    /**
     * Enable default drawing buttons.
     */
    private void enableDrawingTools() {
        penButton.setEnabled(true);
        newLineButton.setEnabled(true);
        scalpelButton.setEnabled(true);
    }

    public void addWMS(WebMapServiceLayer wmsl) {
        getContext().addWMSLayer(wmsl);
        getContentsPanel().insertRow(wmsl);
    }

    public MapPanel getGraphicsPanel() {
        // Every call also asks for keyboard focus on the canvas, so even a plain read of the panel
        // moves focus to it.
        graphicsPanel.requestFocusInWindow();
        return graphicsPanel;
    }

    private void setGraphicsPanel(MapPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;
    }

    /**
     * Get instance of this
     */
    private MapWindow getWindow() {
        return this;
    }

    public MapScaling getScaling() {
        return scaling;
    }

    public MapScope getScope() {
        return scope;
    }

    public Cursor getDefaultCursor() {
        return defaultCursor;
    }

    public MapContext getContext() {
        return context;
    }

    /**
     * Method to determine if we are panning or not.
     * 
     * @return true if panning, false otherwise.
     */
    public boolean panning() {
        return panning;
    }

    private void setPanning(boolean pan) {
        panning = pan;
    }

    /**
     * Zoom in click.
     */
    private void zoomIn() {
        // Acts as a toggle: with zoom-in already on it restores the plain icon and only repaints;
        // otherwise it shows the green icon, zooms the scaling in once and repaints. Either way
        // the window stops counting as loading.
        if (zoomingIn) {
            imageIn = ResourceLoader.getInstance().getImage("ZOOMIN.gif");
            zoomingIn = false;
            ImageIcon iconIn = new ImageIcon(imageIn);
            zoomInButton.setIcon(iconIn);

            getGraphicsPanel().refreshGraphics();
        } else {
            imageIn = ResourceLoader.getInstance().getImage("ZOOMIN_GREEN.gif");
            zoomingIn = true;
            ImageIcon iconIn = new ImageIcon(imageIn);
            zoomInButton.setIcon(iconIn);

            scaling.zoomIn(false);

            getGraphicsPanel().refreshGraphics();

        }
        setLoading(false);
    }

    /**
     * Zoom out click.
     */
    private void zoomOut() {

        // Zooming out always clears the zoom-in toggle and its icon before zooming the scaling out
        // once.
        imageIn = ResourceLoader.getInstance().getImage("ZOOMIN.gif");
        zoomingIn = false;
        ImageIcon iconIn = new ImageIcon(imageIn);
        zoomInButton.setIcon(iconIn);

        scaling.zoomOut(false);

        getGraphicsPanel().refreshGraphics();

        setLoading(false);
    }

    public XYLocationPanel getXYLocationPanel() {
        return xyLocPanel;
    }

    private void setXYLocationPanel(XYLocationPanel xyLocPanel) {
        this.xyLocPanel = xyLocPanel;
    }

    public void display() {
        setVisible(true);
    }

    private void closeWindow() {
        setVisible(false);
    }

    public void setLoading(boolean b) {
        // Starts true; zoomFullExtent, zoomFullExtentIfFirstTime and the private zoom methods
        // clear it.
        loading = b;
    }

    public boolean getLoading() {
        return loading;
    }

    @Override
    public String getName() {
        // Returns this window's own name field, which setName keeps in step with the
        // configuration's name.
        return name;
    }

    public MapTreePanel getTreePanel() {
        return treePanel;
    }

    public MapContentsPanel getContentsPanel() {
        return contentsPanel;
    }

    public MapDrawingModes getMapDrawingModes() {
        return mapDrawingModes;
    }

    public void setCurrentUnit() {
        String activeCode = SessionWorkspace.getActiveDrawingCode();

        // Nothing changes when there is no active drawing code.
        if (activeCode != null) {
            cButton.setText(activeCode);
            cButton.setIcon(SessionWorkspace.getColourSquareAsIcon(activeCode));
            cButton.setToolTipText("Active drawing code: " + activeCode
                    + ", click to change");
            cButton.validate();
            
            // Ellipse and rectangle stay enabled only while the active layer holds a
            // DrawableMapShapeLayer or a Phase; with no active layer both are disabled.
            boolean isShapeCode = layerControl.getActiveLayer() != null 
                    && (layerControl.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer
                    || layerControl.getActiveLayer().getLayer() instanceof Phase);
            
            drawEllipseButton.setEnabled(isShapeCode);
            drawRectangleButton.setEnabled(isShapeCode);
            
            // Freehand drawing is disabled exactly when the code is ARROW, ignoring case.
            boolean isArrowCode = !activeCode.equalsIgnoreCase("ARROW");
            penButton.setEnabled(isArrowCode);
            
            // These codes return here, after the button updates but before the cross-section work
            // and the repaint below.
            if (activeCode.equalsIgnoreCase("Fault")
                    || activeCode.equalsIgnoreCase("Profile")
                    || activeCode.equalsIgnoreCase("Shape")
                    || activeCode.equalsIgnoreCase("Site Boundary")
                    || activeCode.equalsIgnoreCase("Water Table")
                    || activeCode.equalsIgnoreCase("Arrow")) {
                return;
            }

            // Correlated extents for the code are computed only for sections that do not yet hold
            // them, so switching back to a code reuses earlier results.
            for (CrossSection eachCS : SessionWorkspace.getCrossSections()) {
                if (eachCS.getCorrelatedExtentForRockCode(activeCode) == null) {
                    eachCS.calculateCorrelatedExtentsForRockCode(activeCode);
                }
            }

            getGraphicsPanel().refreshGraphics();
        }
    }

    public void setCrossSectionUnderConstruction(CrossSection cs) {
        sectionUnderConstruction = cs;
    }

    public CrossSection getCrossSectionUnderConstruction() {
        return sectionUnderConstruction;
    }

    public void addCrossSection(CrossSection cs) {
        getContext().addSection(cs);
        getGraphicsPanel().addCrossSectionToList(cs);
        getContext().addVisibleGeologicalObject(cs);
    }

    public void addCropline(Cropline cl) {
        getContext().addCropline(cl);
        getGraphicsPanel().addCroplineToList(cl);
        getContentsPanel().insertRow(cl);
        // The cropline is always stored and listed, but made visible only when its rock code is
        // among the visible cropline groups.
        if (getContext().getVisibleCroplineGroups().contains(cl.getRockCode())) {
            getContext().addVisibleGeologicalObject(cl);
        }
    }

    public void removeCrossSection(CrossSection cs) {
        // Null is ignored; otherwise the section leaves the canvas list and is flagged deleted
        // rather than taken out of the context.
        if (cs == null) {
            return;
        }
        getGraphicsPanel().removeCrossSectionFromList(cs);
        cs.getGeoObjectModifications().setDeleted(true);
    }

    public void removeMapShape(MapShape ms) {
        if (ms == null) {
            return;
        }

        // Searches every DrawableMapShapeLayer in the configuration for a drawable whose shape is
        // this same object, by reference and not equals; needs a non-null configuration.
        if (mapWindowConfiguration.hasLayers()) {
            for (WindowLayer wl : mapWindowConfiguration.getLayers()) {
                if (wl.getLayer() instanceof DrawableMapShapeLayer) {
                    DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) wl
                            .getLayer();
                    if (dmsl.getDrawableShapes().size() > 0) {
                        for (DrawableMapShape dms : dmsl.getDrawableShapes()) {
                            if (dms.getShape() == ms) {
                                dmsl.getDrawableShapes().remove(dms);
                                // Stops right after the removal so the loop's iterator is not
                                // advanced over the changed collection; at most one wrapper per
                                // layer is removed.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void removePrimitiveShape(PrimitiveShape ps) {
        if (ps == null) {
            return;
        }

        // Same search as removeMapShape, over each layer's primitive shapes.
        if (mapWindowConfiguration.hasLayers()) {
            for (WindowLayer wl : mapWindowConfiguration.getLayers()) {
                if (wl.getLayer() instanceof DrawableMapShapeLayer) {
                    DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) wl
                            .getLayer();
                    if (dmsl.getDrawablePrimitiveShapes().size() > 0) {
                        for (DrawablePrimitiveShape dps : dmsl
                                .getDrawablePrimitiveShapes()) {
                            if (dps.getPrimitiveShape() == ps) {
                                dmsl.getDrawablePrimitiveShapes().remove(dps);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void addBorehole(Borehole b) {
        getContext().addBorehole(b);
        getContentsPanel().insertRow(b);
        getContext().addVisibleGeologicalObject(b);
    }

    public void addMappedFault(MappedFault mf) {
        getContext().addMappedFault(mf);
        getGraphicsPanel().addMappedFaultToList(mf);
        getContentsPanel().insertRow(mf);
        getContext().addVisibleGeologicalObject(mf);
    }

    /**
     * Set the extent of the window so that the map fills the canvas area and maintain the same extent ratios as the
     * original map extents.
     */
    public void zoomFullExtent() {

        // A panel not yet laid out reports 0 for width and height; both are raised to at least 10
        // pixels so the scaling gets a usable size, e.g. 0 becomes 10 while 800 stays 800.
        int panelWidth = getGraphicsPanel().getWidth();
        panelWidth = Math.max(panelWidth, 10);
        int panelHeight = getGraphicsPanel().getHeight();
        panelHeight = Math.max(panelHeight, 10);
        boolean zoomed = false;

        // With no layer control yet or no active layer, the scope is rebuilt from every configured
        // layer, skipping those whose bounds are all NaN; zoomed turns true as soon as one layer
        // is seen.
        if (layerControl == null || getActiveLayer() == null) {

            scope.reset();
            for (WindowLayer wl : mapWindowConfiguration.getLayers()) {
                Layerable l = wl.getLayer();
                updateScopeForSelectedLayeredObject(l, true);
                zoomed = true;
            }
        } else {
            // Otherwise only the active layer's bounds decide the view, without the all-NaN skip
            // used for several layers.
            scope.reset();
            updateScopeForSelectedLayeredObject(getActiveLayer().getLayer(),
                    false);
            zoomed = true;
        }

        scope.doNaNCheck();

        if (!zoomed) {
            // Nothing zoomed yet: fall back to the layers of type 3
            scope.reset();
            for (WindowLayer wl : mapWindowConfiguration.getLayers()) {
                Layerable l = wl.getLayer();
                if (l.getLayerType() != WindowLayer.BASEMAP) {
                    continue;
                }
                updateScopeForSelectedLayeredObject(l, false);
            }
        }

        // The scaling is fitted to the new scope at the clamped panel size, then the canvas
        // repaints and loading ends.
        getScaling().setFullExtent(getScope(), panelWidth, panelHeight);
        getGraphicsPanel().refreshGraphics();
        setLoading(false);
    }

    /**
     * Centre the map on the given point
     * 
     * @param p
     *            the point in BNG
     */
    public void centreMap(PointXY p) {
        // Keeps the current visible width and height and moves them to centre on p; e.g. a 2000 by
        // 1500 view centred on (1000, 500) becomes x 0 to 2000 and y -250 to 1250.
        BoundingBox2D bbox = getSpatialBounds();
        double widthInMetres = bbox.getMaxX() - bbox.getMinX();
        double heightInMetres = bbox.getMaxY() - bbox.getMinY();
        double minX = p.getX() - widthInMetres / 2.0;
        double maxX = p.getX() + widthInMetres / 2.0;
        double minY = p.getY() - heightInMetres / 2.0;
        double maxY = p.getY() + heightInMetres / 2.0;
        scope.setXMin(minX);
        scope.setYMin(minY);
        scope.setXMax(maxX);
        scope.setYMax(maxY);
        getScaling().setFullExtent(getScope(), getGraphicsPanel().getWidth(), getGraphicsPanel().getHeight());
        // Also hands the point to the canvas as its centre point.
        getGraphicsPanel().setCentrePoint(p);
        getGraphicsPanel().refreshGraphics();
    }

    /**
     * Scale the map to a 1:scale ratio around the current centre, assuming 72 screen pixels per inch.
     * 
     * @param scale
     */
    public void scaleMap(double scale) {
        // Treats the screen as 72 pixels per inch, about 2834.6 pixels per metre, so a 720-pixel
        // panel is about 0.254 m wide; at scale 10000 the view spans about 2540 map metres,
        // centred on the current map centre.
        double pointsPerInch = 72.0;
        double inchesPerMetre = 39.37007874015748;
        double physicalScreenPixelsPerMetre = pointsPerInch * inchesPerMetre;

        PointXY cp = getMapCentre();

        double screenPixelWidth = getGraphicsPanel().getWidth();
        double screenPixelHeight = getGraphicsPanel().getHeight();

        double visiblePhysicalMetreWidth = screenPixelWidth
                / physicalScreenPixelsPerMetre;
        double visiblePhysicalMetreHeight = screenPixelHeight
                / physicalScreenPixelsPerMetre;

        double scaledMetreWidth = visiblePhysicalMetreWidth * scale;
        double scaledMetreHeight = visiblePhysicalMetreHeight * scale;

        double minX = cp.getX() - scaledMetreWidth / 2.0;
        double maxX = cp.getX() + scaledMetreWidth / 2.0;
        double minY = cp.getY() - scaledMetreHeight / 2.0;
        double maxY = cp.getY() + scaledMetreHeight / 2.0;

        scope.setXMin(minX);
        scope.setYMin(minY);
        scope.setXMax(maxX);
        scope.setYMax(maxY);
        getScaling().setFullExtent(getScope(), getGraphicsPanel().getWidth(), getGraphicsPanel().getHeight());
        getGraphicsPanel().refreshGraphics();
    }

    /**
     * Using the current visible bounds, work out the number of pixels per metre.
     * 
     * @return the ratio
     */
    public double getPixelMetreRatio() {
        // Divides panel width by visible map width; e.g. 1000 pixels over 5000 m gives 0.2, and
        // getMetrePixelRatio then returns 5.0. A view of zero width gives an infinite double
        // rather than an exception.
        BoundingBox2D bbox = getSpatialBounds();
        double widthInMetres = bbox.getMaxX() - bbox.getMinX();
        double widthInPixels = getGraphicsPanel().getWidth();
        return widthInPixels / widthInMetres;
    }

    /**
     * Using the current visible bounds, work out the number of metres per pixel.
     * 
     * @return the ratio
     */
    public double getMetrePixelRatio() {
        return 1.0 / getPixelMetreRatio();
    }

    /**
     * Get the centre of the map given the current bounding box
     * 
     * @return the centre point in BNG
     */
    public PointXY getMapCentre() {
        BoundingBox2D bbox = getSpatialBounds();
        // Follows getSpatialBounds, so it reflects the current scope and panel size.
        return bbox.getCentre();
    }

    public void zoomToCentrePoint() {
        int panelWidth = getGraphicsPanel().getWidth();
        int panelHeight = getGraphicsPanel().getHeight();

        // Restores a saved view: the view size is the configuration's stored ratio multiplied by
        // the panel's width and height, centred on the stored centre point.
        double metreWidth = mapWindowConfiguration.getPixelMetreRatio()
                * panelWidth;
        double metreHeight = mapWindowConfiguration.getPixelMetreRatio()
                * panelHeight;

        double minX = mapWindowConfiguration.getCentrePoint().getX()
                - metreWidth / 2.0;
        double maxX = mapWindowConfiguration.getCentrePoint().getX()
                + metreWidth / 2.0;
        double minY = mapWindowConfiguration.getCentrePoint().getY()
                - metreHeight / 2.0;
        double maxY = mapWindowConfiguration.getCentrePoint().getY()
                + metreHeight / 2.0;

        scope.setXMin(minX);
        scope.setYMin(minY);
        scope.setXMax(maxX);
        scope.setYMax(maxY);
        getScaling().setFullExtent(getScope(), panelWidth, panelHeight);
        getGraphicsPanel().refreshGraphics();
    }

    public void addMapShape(MapShape ms) {
        getGraphicsPanel().addMapShape(ms);

    }

    public void addMapPoint(MapPoint mp) {
        getGraphicsPanel().addMapPoint(mp);
    }

    public void addShapeGroup(ShapeGroup sg) {
        getGraphicsPanel().addShapeGroup(sg);
    }

    public void addSpatialCoverage(SpatialCoverage sc) {
        getGraphicsPanel().addSpatialCoverage(sc);
    }

    public void addGenericObject(Object o) {
        getContext().addVisibleGenericObject(o);
        getContentsPanel().insertRow(o);
    }

    public void addImage(GeoregisteredImage im) {
        // Wraps the image in a visible layer at transparency 50 and inserts it directly, without
        // the registration that addLayers performs for unregistered images; the layer list is then
        // refreshed.
        WindowLayer wl = new WindowLayer();

        wl.setLayer(im);
        wl.setName(im.getLayerLabel());
        wl.setVisible(true);
        wl.setTransparency(50);
        wl.setType(im.getLayerType());

        mapWindowConfiguration.insertLayer(wl);

        refresh();
        layerControl.refresh(false);
    }

    public void addPhysicalPropertyGroup(PhysicalPropertyKeyedGrouping group) {
        getContext().addPropertyGroup(group);
        getContentsPanel().insertRow(group);
    }

    public void addTriangleMesh(TriangleMesh tMesh) {
        getContext().addTriangleMesh(tMesh);
        getContext().addVisibleLayer(tMesh);
        getContentsPanel().insertRow(tMesh);
        getGraphicsPanel().addTriangleMesh(tMesh);
    }

    /**
     * Zoom to the full extent the first time only.
     */
    public void zoomFullExtentIfFirstTime() {
        // The flag is cleared even on the first call, so later calls only clear the loading flag.
        if (firstTimeZoom) {
            zoomFullExtent();
        }
        firstTimeZoom = false;
        setLoading(false);
    }

    public void addWMSLayer(WebMapServiceLayer wmsl) {
        getContext().addWMSLayer(wmsl);
        getContentsPanel().insertRow(wmsl);

    }

    public GraphicObjectSettings getMapObjectSettings(Object o) {
        return getContext().getMapObjectSettings(o);
    }

    public void refresh() {
        getGraphicsPanel().refreshGraphics();
    }

    public boolean isBNGVisible() {
        return bngVisible;
    }

    public void setBNGVisible(boolean b) {
        bngVisible = b;
    }

    /**
     * Accessor for the basemap transparency
     */
    public double getBasemapTransparency() {
        return basemapTransparency;
    }

    /**
     * Mutator for the basemap transparency, clamped to [0, 1]
     * 
     * @param d
     */
    public void setBasemapTransparency(double d) {
        // Clamps into [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        double val = d;
        val = Math.max(0.0, val);
        val = Math.min(1.0, val);
        basemapTransparency = val;
    }

    public void setBoundaryVisible(boolean b) {
        context.setBoundaryVisible(b);
    }

    public void addActiveSliderObject(Object o) {
        // Recreates the list if it was set to null, then appends; repeated adds are kept, unlike
        // toggleSliderLayer, which removes an entry already present.
        if (activeSliderObjects == null) {
            activeSliderObjects = new ArrayList<Object>();
        }
        activeSliderObjects.add(o);
    }

    public List<Object> getActiveSliderObjects() {
        return activeSliderObjects;
    }

    public boolean isSliderActive() {
        return sliderActive;
    }

    public void setSliderActive(boolean sliderActive) {
        this.sliderActive = sliderActive;
        if (sliderActive) {
            // A slider position of -1 counts as unset; turning the slider on then puts it at half
            // the panel width, e.g. 400 on an 800-pixel panel, while a set position is kept.
            if (graphicsPanel.getSliderPosition() == -1) {
                graphicsPanel.setSliderPosition(graphicsPanel.getWidth() / 2);
            }
        }
    }

    public boolean hasSliderObjects() {
        if (getActiveSliderObjects() != null && !getActiveSliderObjects().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The current bounds of the map in BNG based on map extents and the map panel size
     * 
     * @return the current bounds
     */
    public BoundingBox2D getSpatialBounds() {
        // Translates the panel's top-left (0, 0) and bottom-right (w, h) into map coordinates;
        // because screen y grows downward, the top-left gives min x and max y and the bottom-right
        // gives max x and min y.
        double w = getGraphicsPanel().getWidth();
        double h = getGraphicsPanel().getHeight();
        Point2D.Double topLeft = PanelCoordinateTranslation
                .translatePanelXYToBNG(0.0, 0.0, getScope(), getScaling());
        Point2D.Double bottomRight = PanelCoordinateTranslation
                .translatePanelXYToBNG(w, h, getScope(), getScaling());
        BoundingBox2D bbox = new BoundingBox2D();
        bbox.setMinX(topLeft.getX());
        bbox.setMaxX(bottomRight.getX());
        bbox.setMinY(bottomRight.getY());
        bbox.setMaxY(topLeft.getY());
        return bbox;
    }

    public boolean isInterpolationVisible() {
        return false;
    }

    public void print() {

        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setJobName(" Print Component ");

        pj.setPrintable(new Printable() {
            public int print(Graphics pg, PageFormat pf, int pageNum) {
                // Prints a single page: any page index above 0 is reported as absent.
                if (pageNum > 0) {
                    return Printable.NO_SUCH_PAGE;
                }

                Graphics2D g2 = (Graphics2D) pg;
                // Moves the origin to the printable area of the page and paints the canvas there
                // at its screen size, with no scaling to the page.
                g2.translate(pf.getImageableX(), pf.getImageableY());
                graphicsPanel.paint(g2);
                return Printable.PAGE_EXISTS;
            }
        });
        // A cancelled print dialog ends here without printing.
        if (!pj.printDialog()) {
            return;
        }
        try {
            pj.print();
        } catch (PrinterException e2) {
            e2.printStackTrace();
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The map could not be printed:\n" + e2.getMessage(),
                    "Print Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void addPhase(Phase p) {
        phases.add(p);
    }

    public boolean isPhaseVisible(Phase p) {
        return phases.contains(p);
    }

    public void finishSection() {
        // Expects sectionUnderConstruction to have been set by the section button; the cursor and
        // construction mode are reset first.
        graphicsPanel.setCursor(getDefaultCursor());
        mapDrawingModes.setConstructingSection(false);
        // Sections longer than 0.0 are kept; a section of length 0.0 is removed through
        // removeCrossSection instead.
        if (sectionUnderConstruction.getLength() > 0.0) {
            SessionWorkspace.addGeologicalObject(sectionUnderConstruction);
            // Each CrossSectionLayer in this window receives the session's full list of sections,
            // which now includes the new one, and sections are then brought to the front.
            for (WindowLayer layer : mapWindowConfiguration.getLayers()) {
                if (layer.getLayer() instanceof CrossSectionLayer) {
                    ((CrossSectionLayer) layer.getLayer())
                            .setCrossSections(SessionWorkspace
                                    .getCrossSections());
                    System.out.println("adding new cs to cross sectionlayer");
                }
            }
            getMapWindowConfiguration().crossSectionsToFront();
        } else {
            // Delete any zero-length cross-section drawn by accident
            removeCrossSection(sectionUnderConstruction);
        }
        // Cleared before intersects are regenerated, so later code sees no section in progress.
        sectionUnderConstruction = null;
        // Recomputes map intersects for all session sections against all session shapes, whether
        // or not a section was kept.
        CrossSectionUtils.generateMapIntersects(
                SessionWorkspace.getCrossSections(),
                SessionWorkspace.getShapes());
        // Turns back on the tools switched off when section drawing began.
        enableDrawingTools();
    }

    private JToolBar buildLayerToolBar() {
        // Returns a separate toolbar; the local name hides the toolBar field, which keeps the top
        // toolbar.
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setBackground(Color.WHITE);

        // Add button
        JButton addLayersButton = new JButton(new ImageIcon(
                ResourceLoader.getInstance().getImage("addData.gif")));
        addLayersButton.setToolTipText("Add existing layers to this map");
        addLayersButton.setBackground(Color.white);
        addLayersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseLayers();
            }
        });
        toolBar.add(addLayersButton);

        toolBar.add(Box.createHorizontalGlue());

        undoButton = new JButton(new ImageIcon(ResourceLoader.getInstance()
                .getImage("undo.gif")));
        undoButton.setToolTipText("Undo last change to active layer");
        undoButton.setBackground(Color.white);
        // Undo and redo start disabled; enableDisableUndoRedoButtons sets them from the active
        // layer's undo state.
        undoButton.setEnabled(false);
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Undo acts on the active layer only and does nothing without one; the buttons are
                // re-evaluated afterwards because the undo history has changed.
                if (getActiveLayer() != null) {
                    MapWindowUndoer.undo(getActiveLayer().getLayer(),
                            self);
                    getGraphicsPanel().refreshGraphics();
                    enableDisableUndoRedoButtons();
                }
            }
        });

        toolBar.add(undoButton);

        redoButton = new JButton(new ImageIcon(ResourceLoader.getInstance()
                .getImage("redo.gif")));
        redoButton.setToolTipText("Redo last change to active layer");
        redoButton.setBackground(Color.white);
        redoButton.setEnabled(false);
        redoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Redo mirrors undo, on the same active layer.
                if (getActiveLayer() != null) {
                    MapWindowUndoer.redo(getActiveLayer().getLayer(),
                            self);
                    getGraphicsPanel().refreshGraphics();
                    enableDisableUndoRedoButtons();
                }
            }
        });

        toolBar.add(redoButton);

        JButton settingsButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("settings.gif")));
        settingsButton.setToolTipText("Settings");
        settingsButton.setBackground(Color.white);
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                settings();
            }
        });

        toolBar.add(settingsButton);

        // Background colour
        bgButton = new JButton(new ImageIcon(ResourceLoader.getInstance()
                .getImage("colour.gif")));
        bgButton.setToolTipText("Set the canvas colour of the window");
        bgButton.setBackground(Color.white);
        bgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeCanvasColor();
            }
        });
        toolBar.add(bgButton);

        // Clear layers
        JButton clearLayersButton = new JButton(new ImageIcon(ResourceLoader
                .getInstance().getImage("trashCan.gif")));
        clearLayersButton.setToolTipText("Remove all layers from this map");
        clearLayersButton.setBackground(Color.white);
        clearLayersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearLayers();
            }
        });
        toolBar.add(clearLayersButton);

        return toolBar;
    }

    private void settings() {
        MapWindowSettingsDialog.newInstance(this).setVisible(true);

    }

    private void rename() {
        String newName = JOptionPane.showInputDialog(
                SessionWorkspace.getMainWindow(), "Rename", "Rename",
                JOptionPane.QUESTION_MESSAGE);
        // A name already used by another window is refused with a message, keeping the old name.
        if (SessionWorkspace.mapWindowNameInUse(newName)) {
            JOptionPane.showMessageDialog(graphicsPanel,
                    "A window with that name already exists",
                    "Name In Use", JOptionPane.ERROR_MESSAGE);
            return;
        }
        setName(newName);

    }

    @Override
    public void setName(String s) {
        // Also copies the name into the configuration, so a configuration must already exist.
        this.name = s;
        this.getMapWindowConfiguration().setName(s);
    }

    /**
     * Change colour of the window
     */
    private void changeCanvasColor() {

        Color tmpColour = JColorChooser.showDialog(this, "Select Colour", null);
        // Null from the chooser means cancelled and leaves the canvas colour unchanged.
        if (tmpColour != null) {
            getGraphicsPanel().setBackgroundColour(tmpColour);
        }
    }

    /**
     * Open the layer chooser dialog and add the chosen layers to the map.
     */
    private void chooseLayers() {

        boolean newWindow = false;
        String label = "Cancel";
        // For a new window the configuration is created here and named after the window, and the
        // chooser is told it is a new window.
        if (mapWindowConfiguration == null) {
            mapWindowConfiguration = new MapWindowConfiguration();
            mapWindowConfiguration.setName(getName());
            newWindow = true;
            label = "Skip";
        }

        LayerChooser chooser = LayerChooser.newInstance(
                SessionWorkspace.getMainWindow(), mapWindowConfiguration,
                newWindow);

        // Selected layers are added only when the user applied changes in the chooser.
        if (chooser.changesApplied()) {
            addLayers(chooser.getSelectedLayers());
        }
    }

    public void clearLayers() {
        // Needs a configuration and a Yes answer; every layer is then removed at once and the
        // canvas repaints.
        if (mapWindowConfiguration != null) {
            int theSelection = JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to remove all layers from the map?"
                            + "\nThis operation can't be undone.",
                    "Remove All Layers", JOptionPane.YES_NO_OPTION);
            if (theSelection == JOptionPane.YES_OPTION) {
                mapWindowConfiguration.removeAllLayers();
                refresh();
            }
        }
    }

    public boolean containsLayer(Layerable layer) {
        if (layer == null) {
            return false;
        }
        return mapWindowConfiguration.containsLayer(layer);
    }

    /**
     * Add a layerable object.
     * 
     * @param layer
     *            the layer to add.
     * @return the newly added window layer.
     */
    public WindowLayer addLayer(Layerable layer) {
        // Null is ignored; the single layer goes through addLayers, and null comes back when that
        // yields no layer, as when a CreateLayerOption produces none.
        if (layer == null) {
            return null;
        }
        List<Layerable> tempList = new ArrayList<Layerable>();
        tempList.add(layer);
        List<WindowLayer> addedLayers = addLayers(tempList);
        if (addedLayers != null && addedLayers.size() == 1) {
            return addedLayers.get(0);
        } else {
            return null;
        }
    }

    public List<WindowLayer> addLayers(List<Layerable> layers) {

        List<WindowLayer> addedWindowLayers = new ArrayList<WindowLayer>();
        for (Layerable l : layers) {

            // A create-layer option is replaced by the layer it creates; if it creates none the
            // entry is skipped and gets no WindowLayer.
            if (l instanceof CreateLayerOption) {
                l = ((CreateLayerOption) l).getNewLayer();
                if (l == null) {
                    continue;
                }
            }

            // Images not yet georegistered are placed on the current view by registerImage before
            // they are wrapped.
            if (l instanceof GeoregisteredImage) {
                GeoregisteredImage gi = (GeoregisteredImage) l;
                if (!gi.isGeoRegistered()) {
                    registerImage(gi);
                }
            }

            // Add the source, receptor, pathway and contaminant attributes to phases
            if (l instanceof Phase) {
                // Each attribute is boolean with value true; the four are added to the phase's own
                // attributes every time the phase is added.
                final AuxiliaryAttribute aaSource = new AuxiliaryAttribute();
                aaSource.setName("Source");
                aaSource.setDataType(AttributeDataType.BOOLEAN);
                aaSource.setValue("true");
                final AuxiliaryAttribute aaReceptor = new AuxiliaryAttribute();
                aaReceptor.setName("Receptor");
                aaReceptor.setDataType(AttributeDataType.BOOLEAN);
                aaReceptor.setValue("true");
                final AuxiliaryAttribute aaPathway = new AuxiliaryAttribute();
                aaPathway.setName("Pathway");
                aaPathway.setDataType(AttributeDataType.BOOLEAN);
                aaPathway.setValue("true");
                final AuxiliaryAttribute aaContaminant = new AuxiliaryAttribute();
                aaContaminant.setName("Contaminant");
                aaContaminant.setDataType(AttributeDataType.BOOLEAN);
                aaContaminant.setValue("true");
                List<AuxiliaryAttribute> attrs = new ArrayList<AuxiliaryAttribute>();
                attrs.add(aaSource);
                attrs.add(aaReceptor);
                attrs.add(aaPathway);
                attrs.add(aaContaminant);

                ((Phase) l).getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(attrs);
            }

            // Defaults for every new window layer: visible, transparency 50, name and type taken
            // from the layer. The layer joins the returned list here, before the type-specific
            // settings below.
            WindowLayer wl = new WindowLayer();
            addedWindowLayers.add(wl);
            wl.setLayer(l);
            wl.setName(l.getLayerLabel());
            wl.setVisible(true);
            wl.setTransparency(50);
            wl.setType(l.getLayerType());

            if (l instanceof AnnotationCollection) {
                // Annotation collections are drawn with transparency 0.
                wl.setTransparency(0);
            }

            if (l instanceof Phase) {
                // Phases start with sources, pathways, receptors, contaminants and labels all
                // shown.
                wl.setSourceVisible(true);
                wl.setPathwaysVisible(true);
                wl.setReceptorsVisible(true);
                wl.setContaminantsVisible(true);
                wl.getAuxiliaryAttributes().setAttributeValue(
                        "LABELS_VISIBLE", "TRUE");
            }

            if (l instanceof GraticuleLayer) {
                // Graticules start with grid, scale bar and north arrow all on.
                wl.getAuxiliaryAttributes().setAttributeValue(
                        "GRID", "TRUE");
                wl.getAuxiliaryAttributes().setAttributeValue(
                        "SCALEBAR", "TRUE");
                wl.getAuxiliaryAttributes().setAttributeValue(
                        "NORTH_ARROW", "TRUE");
            }

            if (l instanceof BoreholeDataset) {
                BoreholeDataset bds = (BoreholeDataset) l;
                // Only warns; the dataset is still added as a layer.
                if (bds.hasZeroZeroLocations()) {
                    JOptionPane.showMessageDialog(graphicsPanel,
                            "At least one of the boreholes in the borehole dataset has\n"
                                    + "coordinates at [0, 0]. These will not be displayed in the map.",
                            "Layer Contains [0, 0]",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }

            if (l instanceof LayerModel) {
                wl.getAuxiliaryAttributes().setAttributeValue(
                        "MODEL_OUTLINE", "TRUE");
                // Comma-separated names of the model's active layers with a trailing comma, e.g.
                // layers A and B give A,B, while no active layers give an empty string.
                String layerVisibilityList = "";
                for (ModelLayer lmlayer : ((LayerModel) l).getActiveLayers()) {
                    layerVisibilityList += lmlayer.getName() + ",";
                }
                wl.getAuxiliaryAttributes().setAuxiliaryAttribute(
                        "LAYER_VISIBILITY_LIST",
                        layerVisibilityList);
            }

            // The window layer is inserted into the configuration before a DrawableMapShapeLayer
            // is initialised against this window.
            mapWindowConfiguration.insertLayer(wl);

            if (l instanceof DrawableMapShapeLayer) {
                ((DrawableMapShapeLayer) l).initLayers(this);
            }
        }

        return addedWindowLayers;
    }

    /**
     * Fits the image inside the current panel, centred, and turns its panel corners into map
     * coordinates; e.g. a 2000 by 1000 image on an 800 by 600 panel has ratio 2, becomes 800 by
     * 400 pixels, starts at (0, 100) and ends at (800, 500).
     */
    public void registerImage(GeoregisteredImage gi) {

        double imageRatio = 1.0;
        double imageW = 0.0;
        double imageH = 0.0;
        double w = 0;
        double h = 0;

        try {
            imageW = gi.getBufferedImage().getWidth();
            imageH = gi.getBufferedImage().getHeight();
            // imageRatio is the long side over the short side, so for positive sizes it is at
            // least 1 whatever the orientation.
            if (imageH > imageW) {
                imageRatio = imageH / imageW;
            } else {
                imageRatio = imageW / imageH;
            }
        } catch (IOException e) {
            System.out.println("Problem geo-registering image");
            e.printStackTrace();
            return;
        }

        // Get the panel dimensions
        w = getGraphicsPanel().getWidth();
        h = getGraphicsPanel().getHeight();

        // Scale the image so that it is only as many pixels wide and high as
        // the map panel is and no more
        if (imageH > imageW) {
            imageH = h;
            imageW = imageH / imageRatio;
        } else {
            imageW = w;
            imageH = imageW / imageRatio;
        }
        if (imageW > w) {
            imageW = w;
            imageH = imageW * imageRatio;
        }
        if (imageH > h) {
            imageH = h;
            imageW = imageH * imageRatio;
        }

        // Find the (x, y) at which the screen image will be drawn and give it
        // (0, 0) if it will take up the entire space
        int startPosX = 0;
        int startPosY = 0;

        // Leftover space is split evenly so the image sits in the middle; a side that fills the
        // panel starts at 0.
        if (imageW < w) {
            startPosX = (int) ((w - imageW) / 2);
        }
        if (imageH < h) {
            startPosY = (int) ((h - imageH) / 2);
        }

        // Exactly like drawing any other map object, translate the starting
        // (x, y) and finished (x, y) to BNG coordinates
        Point2D.Double topLeft = PanelCoordinateTranslation
                .translatePanelXYToBNG(startPosX, startPosY, getScope(),
                        getScaling());
        // Both corners go through the same panel-to-map translation as any drawn object, using the
        // current scope and scaling.
        Point2D.Double bottomRight = PanelCoordinateTranslation
                .translatePanelXYToBNG(imageW + startPosX, imageH + startPosY,
                        getScope(), getScaling());

        // Calculate the real geo-registration of the image in BNG coordinates
        gi.calculateAdjustedPosition(topLeft, bottomRight);

    }

    public MapWindowConfiguration getMapWindowConfiguration() {
        return mapWindowConfiguration;
    }

    public void setMapWindowConfiguration(MapWindowConfiguration mwc) {
        mapWindowConfiguration = mwc;
    }

    /**
     * Expand the map scope to take in the bounds of an individual layerable object
     * 
     * @param l
     */
    private void updateScopeForSelectedLayeredObject(Layerable l,
            boolean multiLayer) {
        // Phases get their shape bucket from ShapeLayerManager before getBounds is called on them.
        if (l instanceof Phase) {
            ((Phase) l).setShapeBucket(ShapeLayerManager.getCSMLayer());
        }
        // Bounds are read as min x, min y, max x, max y, matching the range sums below.
        double[] extent = l.getBounds();

        // Skip layers without any usable bounds when combining several layers
        if (multiLayer && extent != null) {
            // When several layers are combined, a layer whose four bounds are all NaN is skipped
            // so it cannot disturb the others.
            if (Double.isNaN(extent[0]) && Double.isNaN(extent[1])
                    && Double.isNaN(extent[2]) && Double.isNaN(extent[3])) {
                return;
            }
        }

        if (extent == null) {

            // No bounds available: fall back to a default extent if the scope
            // is still at its reset values
            if (scope.getXMin() == 0.0 && scope.getYMin() == 0.0
                    && scope.getXMax() == 1.0 && scope.getYMax() == 1.0) {
                // From the reset values this gives a default view of 0 to 1,000,000 on both axes;
                // a scope already widened by another layer is left alone.
                scope.setXMax(1000000.0);
                scope.setYMax(1000000.0);
            }

            return;
        }

        // Any single NaN bound also leaves the scope unchanged.
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(extent[i])) {
                return;
            }
        }
        // Will have been set to zero by calling method...
        if (scope.getXMin() == 0.0 && extent[0] != Double.NaN) {
            // A minimum still at 0 is taken from the layer first, so the reset value of 0 does not
            // pull the minimum toward the origin.
            scope.setXMin(extent[0]);
        }
        // Will have been set to zero by calling method...
        if (scope.getYMin() == 0.0 && extent[1] != Double.NaN) {
            scope.setYMin(extent[1]);
        }

        // Now update using extent coordinates...
        double xRange = extent[2] - extent[0];
        double yRange = extent[3] - extent[1];

        // Pads by a tenth of the larger range on every side; e.g. bounds 1000, 2000, 3000, 2500
        // give ranges 2000 and 500, a pad of 200, and from reset a scope of x 800 to 3200 and y
        // 1800 to 2700.
        double seamAllowance = 0.1 * Math.max(xRange, yRange);
        scope.setXMin(Math.min(scope.getXMin(), extent[0] - seamAllowance));
        scope.setYMin(Math.min(scope.getYMin(), extent[1] - seamAllowance));
        scope.setXMax(Math.max(scope.getXMax(), extent[2] + seamAllowance));
        scope.setYMax(Math.max(scope.getYMax(), extent[3] + seamAllowance));
        // Repaints after each layer, so a multi-layer zoom repaints once per layer.
        refresh();
    }

    /**
     * Getter for the active layer.
     * 
     * @return the active layer, or null if there is no layer control.
     */
    public WindowLayer getActiveLayer() {
        // layerControl stays null until buildGUI creates it, so calls made during construction get
        // null.
        if (layerControl == null) {
            return null;
        } else {
            return layerControl.getActiveLayer();
        }
    }

    /**
     * Setter for the active layer.
     * 
     * @param wl
     *            the window layer to highlight.
     */
    public void setActiveLayer(WindowLayer wl) {
        System.out.println("Set active layer...");
        // Needs the layer control to exist; the list is refreshed to show the new active layer.
        layerControl.setActiveLayer(wl);
        layerControl.refresh(false);
    }

    public void setExtentButtonTip(String extentText) {
        extentButton.setToolTipText(extentText);
        this.validate();
    }

    /**
     * Add a panel that shows the identify result
     * 
     * @param result
     *            an identify result
     */
    public void setIdentifyResult(final IdentifyResult result,
            WindowLayer activeLayer) {

        // Whatever sits at SOUTH is removed first, so at most one identify pane shows; a null or
        // empty result only clears it.
        BorderLayout layout = (BorderLayout) rightPanel.getLayout();
        Component c = layout.getLayoutComponent(BorderLayout.SOUTH);
        if (c != null) {
            rightPanel.remove(c);
        }

        if (result != null && result.hasValue()) {

            JPanel identifyPanel = new JPanel(new BorderLayout());
            JToolBar jtb = new JToolBar();
            jtb.setFloatable(false);

            jtb.add(new JLabel("Identify Results"));

            JButton copyButton = new JButton(new ImageIcon(
                    ResourceLoader.getInstance().getImage("copy.gif")));
            copyButton.setToolTipText("Copy the identify data to the clipboard");
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Copies the result's clipboard form as plain text to the system clipboard.
                    StringSelection stringSelection = new StringSelection(
                            result.getAsClipboardVersion());
                    Clipboard clipboard = Toolkit.getDefaultToolkit()
                            .getSystemClipboard();
                    clipboard.setContents(stringSelection, null);
                }
            });

            jtb.add(copyButton);

            // The scan-link and borehole-editing buttons appear only when the result carries the
            // ID attribute tested here.
            if (result.hasBGS_ID()) {
                JButton scanButton = new JButton(new ImageIcon(
                        ResourceLoader.getInstance().getImage("hyperlink.gif")));
                scanButton
                        .setToolTipText("View the borehole log scan at this location (opens in web browser)");
                scanButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        AuxiliaryAttribute attr = result.getBGS_ID();
                        // The link is the session's scans address with the attribute value
                        // appended; nothing opens if the attribute or its value is null.
                        if (attr != null && attr.getValue() != null) {
                            String url = SessionWorkspace.getScansUrl()
                                    + attr.getValue();
                            BareBonesBrowserLauncher.openURL(url);
                        }
                    }
                });

                jtb.add(scanButton);

                JButton createBoreholeButton = new JButton(new ImageIcon(
                        ResourceLoader.getInstance().getImage("edit.gif")));
                createBoreholeButton
                        .setToolTipText("Start editing data at this location");
                createBoreholeButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The active layer is read when the button is pressed, not when the pane
                        // was built.
                        WindowLayer activeWindowLayer = layerControl.getActiveLayer();
                        Layerable activeLayer = activeWindowLayer != null
                                ? activeWindowLayer.getLayer() : null;
                        boolean isBBDIdentifyResult = false;

                        // A result counts as a marker record when any attribute name, upper-cased,
                        // contains THE_BIG_BOREHOLE_DIG.
                        for (String attrName : result.getAuxiliaryAttributes()
                                .getAvailableAttributeNames()) {
                            if (attrName
                                    .toUpperCase()
                                    .contains("THE_BIG_BOREHOLE_DIG")) {
                                isBBDIdentifyResult = true;
                                break;
                            }
                        }

                        // Outcomes in order: an active borehole dataset with an ordinary result
                        // gets a borehole built from the result; an active WMS layer named
                        // The_Big_Borehole_Dig adds its dataset to the map when absent and creates
                        // a borehole there, other WMS names get no action; a marker record
                        // otherwise is refused; anything else asks for an active borehole layer.
                        if (activeLayer != null
                                && activeLayer instanceof BoreholeDataset
                                && !isBBDIdentifyResult) {
                            Borehole b = result.createBGSBorehole();
                            // A null borehole means the result lacked usable fields.
                            if (b != null) {
                                BoreholeDataset bds = (BoreholeDataset) activeLayer;
                                BoreholeManager.addBorehole(b, bds);
                                JOptionPane.showMessageDialog(graphicsPanel,
                                        "Borehole created and added to active layer "
                                                + bds.getName() + ".",
                                        "Borehole Created",
                                        JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(graphicsPanel,
                                        "One or more expected fields was missing or had unusable values.",
                                        "Can't Create Borehole",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        } else if (activeLayer instanceof WebMapServiceLayer) {
                            WebMapServiceLayer wmsl = (WebMapServiceLayer) activeLayer;
                            if (wmsl.getName().equalsIgnoreCase(
                                    "The_Big_Borehole_Dig")) {
                                BoreholeDataset bbd = BoreholeManager
                                        .getBigBoreholeDigDataset();
                                if (!containsLayer(bbd)) {
                                    addLayer(bbd);
                                }
                                Borehole bh = BoreholeManager
                                        .createNewBBDBorehole(result, bbd);

                                // A null here is reported to the user as a duplicate already in
                                // the dataset.
                                if (bh != null) {
                                    SessionWorkspace.addBoreholeToTree(bh, bbd);
                                    JOptionPane
                                            .showMessageDialog(
                                                    graphicsPanel,
                                                    "The borehole was added to the Big Borehole Dig layer.",
                                                    "Borehole Added",
                                                    JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    JOptionPane
                                            .showMessageDialog(
                                                    graphicsPanel,
                                                    "This borehole is already in the dataset.",
                                                    "Duplicate Borehole",
                                                    JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        } else if ((isBBDIdentifyResult)) {
                            JOptionPane
                                    .showMessageDialog(
                                            graphicsPanel,
                                            "The selected location cannot be added to this layer directly as it\n"
                                                    + "is a Big Borehole Dig record. Activate the Big Borehole Dig web map\n"
                                                    + "service instead and try again.",
                                            "Borehole Cannot Be Added",
                                            JOptionPane.ERROR_MESSAGE);
                        } else {
                            JOptionPane
                                    .showMessageDialog(
                                            graphicsPanel,
                                            "Add a borehole layer to the map and make it active.",
                                            "Active Borehole Layer Needed",
                                            JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });

                jtb.add(createBoreholeButton);
            }

            // AGS download service button
            if (result.hasBGS_LOCA_ID()) {

                JButton agsButton = new JButton(new ImageIcon(ResourceLoader
                        .getInstance().getImage("download.gif")));
                agsButton
                        .setToolTipText("Download the AGS data for this record (BGS web service)");
                agsButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String loca_id = result.getLocaId();
                        // An empty id starts no download.
                        if (loca_id.length() > 0) {
                            final List<String> idList = new ArrayList<String>();
                            idList.add(loca_id);
                            // The download and file reading run off the event thread; adding the
                            // datasets and the dialogs are posted back through invokeLater.
                            Thread loadAGSThread = new Thread() {
                                @Override
                                public void run() {
                                    try {

                                        // Downloads into the user's downloads directory and loads
                                        // every returned file as a borehole dataset before
                                        // touching Swing, so a failure in any file means none of
                                        // them is added.
                                        List<String> filePaths = AGSDownload
                                                .download(
                                                        SessionWorkspace
                                                                .getHome()
                                                                .getDownloadsDirectoryPath(),
                                                        "http://webservices.draviren.ac.uk/ags_export",
                                                        idList);
                                        final List<BoreholeDataset> loaded = new ArrayList<BoreholeDataset>();
                                        for (String filePath : filePaths) {
                                            BoreholeDataset bds = TableImporter
                                                    .loadAGS(filePath);
                                            loaded.add(bds);
                                        }
                                        SwingUtilities
                                                .invokeLater(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Each loaded dataset is registered with the session
                                                        // and then added to this map as a layer.
                                                        for (BoreholeDataset bds : loaded) {
                                                            SessionWorkspace
                                                                    .addBoreholeDataset(bds);
                                                            addLayer(bds);
                                                        }
                                                        JOptionPane
                                                                .showMessageDialog(
                                                                        SessionWorkspace
                                                                                .getMainWindow(),
                                                                        "AGS data downloaded and imported.",
                                                                        "Download Complete",
                                                                        JOptionPane.INFORMATION_MESSAGE);
                                                    }
                                                });

                                    } catch (Exception e1) {
                                        // Any exception in download or loading leads to the same
                                        // failure message, shown on the event thread.
                                        SwingUtilities
                                                .invokeLater(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        JOptionPane
                                                                .showMessageDialog(
                                                                        graphicsPanel,
                                                                        SessionWorkspace
                                                                                .getApplicationName()
                                                                                + " could not download any data for this location. It is possible that\n"
                                                                                + "AGS data is not yet available for this record. If the problem persists and you\n"
                                                                                + "need access to the data at this location, please contact:\n\n"
                                                                                + "support@dataservice.example",
                                                                        "Download Failed",
                                                                        JOptionPane.ERROR_MESSAGE);
                                                    }
                                                });
                                    }
                                }
                            };
                            loadAGSThread.start();
                        }
                    }
                });

                jtb.add(agsButton);

                // ags log report hyperlink button
                JButton hyperlinkAGSButton = new JButton(new ImageIcon(
                        ResourceLoader.getInstance().getImage("hyperlink.gif")));
                hyperlinkAGSButton
                        .setToolTipText("View an auto-generated log report for this record (opens in web browser)");
                hyperlinkAGSButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String loca_id = result.getLocaId();
                        // Opens the session's log-report address with the id appended; a null or
                        // empty id opens nothing.
                        if (loca_id != null && loca_id.length() > 0) {
                            String url = SessionWorkspace
                                    .getAGSLogHyperlinkUrl() + loca_id;
                            BareBonesBrowserLauncher.openURL(url);
                        }
                    }
                });

                jtb.add(hyperlinkAGSButton);
            }
            if (result.hasLexValue()) {
                JButton addCodeButton = new JButton(new ImageIcon(
                        ResourceLoader.getInstance().getImage("addCode.gif")));
                addCodeButton
                        .setToolTipText("Add the lexicon code to the library panel by choosing a colour");
                addCodeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        String lexVal = result.getLexValue();
                        // An empty lexicon value does nothing.
                        if (!lexVal.equals("")) {

                            CodeDescriptionAndColourDialog rcd = new CodeDescriptionAndColourDialog(
                                    "Add Rock Layer Code", true, true, lexVal,
                                    result.getField("LEX_RCS_D").getValue());

                            if (rcd.hasCode()) {

                                // The code is stored upper-cased, and the description falls back
                                // to that code when none was entered.
                                String code = rcd.getCode().toUpperCase();
                                String description = code;
                                if (rcd.hasDescription()) {
                                    description = rcd.getDescription();
                                }

                                // A false return means a duplicate code; the method returns before
                                // any colour or dictionary change.
                                if (!SessionWorkspace.addRockCode(code,
                                        description, rcd.isProjectCode())) {
                                    JOptionPane
                                            .showMessageDialog(
                                                    SessionWorkspace
                                                            .getMainWindow(),
                                                    "Duplicate rock code.  Not added to coding scheme"
                                                            + "\n\n",
                                                    "Add Rock Code Rejected",
                                                    JOptionPane.INFORMATION_MESSAGE);

                                    return;
                                }

                                // Project codes also add the project dictionary to the session.
                                if (rcd.isProjectCode()) {
                                    SessionWorkspace
                                            .addDictionary(RockCodeLibrary
                                                    .getProjectRockCodeDictionary());
                                }

                                // The colour is registered, then the library panel's coding scheme
                                // and the tree are refreshed to show the new code.
                                SessionWorkspace.addColour(rcd.getCode(),
                                        rcd.getColour());
                                SessionWorkspace.getLibraryPanel()
                                        .updateCodingScheme();
                                SessionWorkspace.updateTree();
                            }
                        }
                    }
                });
                jtb.add(addCodeButton);
            }

            // Add the close button aligned right
            jtb.add(Box.createHorizontalGlue());
            JButton closeButton = new JButton(new ImageIcon(ResourceLoader
                    .getInstance().getImage("closetab.gif")));
            closeButton.setToolTipText("Close the identify panel");
            jtb.add(closeButton);

            identifyPanel.add(jtb, BorderLayout.NORTH);

            String[] columnNames = { "Name", "Value" };
            // Table rows come from result.asArray() under the two columns, name and value.
            JTable dataTable = new JTable(result.asArray(), columnNames);
            identifyPanel.add(dataTable, BorderLayout.CENTER);

            JScrollPane jsp = new JScrollPane(identifyPanel);
            // The pane takes the panel's width and a third of its height; e.g. a 300 by 900 panel
            // gives 300 by 300.
            jsp.setSize(rightPanel.getWidth(), rightPanel.getHeight() / 3);
            jsp.setPreferredSize(jsp.getSize());
            rightPanel.add(jsp, BorderLayout.SOUTH);

            // Attached only after the scroll pane exists, because the listener removes that very
            // pane.
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rightPanel.remove(jsp);
                    rightPanel.validate();
                    rightPanel.repaint();
                }
            });
        }

        // Revalidated in every case, so a cleared pane also disappears from view.
        rightPanel.validate();
        rightPanel.repaint();
    }

    /**
     * Show or remove this layer from the slider
     * 
     * @param w
     */
    public void toggleSliderLayer(WindowLayer w) {
        // Null is ignored; otherwise the layer is removed if present and added if not, so two
        // calls restore the first state.
        if (w != null) {
            if (activeSliderObjects.contains(w)) {
                activeSliderObjects.remove(w);
            } else {
                activeSliderObjects.add(w);
            }
        }
    }

    /**
     * Whether the given layer is shown in the slider
     * 
     * @param w
     * @return true if the layer is in the slider
     */
    public boolean isInSliderLayer(WindowLayer w) {
        if (w != null && activeSliderObjects.contains(w)) {
            return true;
        }
        return false;
    }

    public void setDefaultMode() {
        // Clears all six local tool flags and the drawing tool, and restores the start-up cursor
        // on the canvas.
        locaMode = false;
        labelMode = false;
        calloutMode = false;
        pictureMode = false;
        arrowMode = false;
        shapeMode = false;
        getMapDrawingModes().setDefaultMode();
        graphicsPanel.setCursor(getDefaultCursor());
    }

    public boolean isCalloutMode() {
        return calloutMode;
    }

    public void setCalloutMode(boolean b) {
        calloutMode = b;
    }

    public boolean isLabelMode() {
        return labelMode;
    }

    public boolean isPictureMode() {
        return pictureMode;
    }

    public boolean isArrowMode() {
        return arrowMode;
    }

    public boolean isShapeMode() {
        return shapeMode;
    }

    public void setPictureMode(boolean b) {
        pictureMode = b;
    }

    public void setArrowMode(boolean b) {
        arrowMode = b;
    }

    public void setLabelMode(boolean b) {
        labelMode = b;
    }

    public void setShapeMode(boolean b) {
        this.shapeMode = b;

    }

    public boolean isLocaMode() {
        return locaMode;
    }

    public void setLocaMode(boolean locaMode) {
        this.locaMode = locaMode;
    }

    public void resetPalette() {
        getGraphicsPanel().resetPalette();
    }

    public void setSideSeedMode() {
        mapDrawingModes.setSidePicking();

    }

    public void enableDisableUndoRedoButtons() {
        
        // A Phase has no undo history of its own here; its undo target is the layer from
        // ShapeLayerManager.getCSMLayer.
        boolean undoableHydroGeoPhase = getActiveLayer() != null && getActiveLayer().getLayer() instanceof Phase;

        // Three cases in order: an Undoable layer or a Phase, then a DrawableMapShapeLayer whose
        // parent layer holds the history, else both buttons off; a layer that is both Undoable and
        // a DrawableMapShapeLayer takes the first case.
        if (getActiveLayer() != null && 
                (getActiveLayer().getLayer() instanceof Undoable || undoableHydroGeoPhase)) {
            Undoable u;
            if (getActiveLayer().getLayer() instanceof Undoable) {
                u = (Undoable) getActiveLayer().getLayer();
            } else {
                u = ShapeLayerManager.getCSMLayer();
            }
            
            // Each button is enabled exactly when UndoManager reports that step possible for the
            // chosen target.
            if (UndoManager.canRedo(u)) {
                redoButton.setEnabled(true);
            } else {
                redoButton.setEnabled(false);
            }
            if (UndoManager.canUndo(u)) {
                undoButton.setEnabled(true);
            } else {
                undoButton.setEnabled(false);
            }
        } else if (getActiveLayer() != null
                && getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
            if (UndoManager.canRedo(((DrawableMapShapeLayer) getActiveLayer()
                    .getLayer()).getParentLayer())) {
                redoButton.setEnabled(true);
            } else {
                redoButton.setEnabled(false);
            }
            if (UndoManager.canUndo(((DrawableMapShapeLayer) getActiveLayer()
                    .getLayer()).getParentLayer())) {
                undoButton.setEnabled(true);
            } else {
                undoButton.setEnabled(false);
            }
        } else {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        }
    }

    public void remove(GeoregisteredImage image) {
        // Matches images by equal file, not by object, so every layer showing that file goes;
        // removals are collected first so the layer list is not changed while being looped over.
        ArrayList<WindowLayer> toRemove = new ArrayList<WindowLayer>();
        for (WindowLayer wl : mapWindowConfiguration.getLayers()) {
            if (wl.getLayer() instanceof GeoregisteredImage) {
                if (((GeoregisteredImage) wl.getLayer()).getFile().equals(
                        image.getFile())) {
                    toRemove.add(wl);
                }
            }
        }
        mapWindowConfiguration.removeLayers(toRemove);
        refresh();
    }

    public void setMapPointPickMode(PointPicker pp) {
        // Passing null ends point-pick mode, since isPointPickMode only checks for a non-null
        // picker.
        pointPicker = pp;
    }

    public boolean isPointPickMode() {
        return !(pointPicker == null);
    }

    public PointPicker getPointPicker() {
        return pointPicker;
    }
}
