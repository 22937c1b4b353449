/*
 * Displays and edits one geological cross-section in a Swing panel. A toolbar of zoom, drawing,
 * export and window-size controls sits above a split pane that puts the SectionPanel canvas beside
 * a layer control, with a WZLocationPanel along the bottom. The constructor first fills per-object
 * visibility maps from the section and the session workspace and attaches detected markers to the
 * section. Only then does it build the GUI and draw, so the panels it creates start from populated
 * state. Mode and toolbar methods change drawingModes, cursors, flags and the Scaling object, then
 * ask the canvas to refresh. Profile layers are kept in a SectionWindowConfiguration that is
 * either passed in or created on demand with geology, borehole and terrain layers, and undo and
 * redo re-resolve those layers against the section.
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
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.io.VectorGraphicsExporter;
import ogms.renderers.DrawableSection;
import ogms.renderers.PolygonWZ;
import ogms.uicomponents.stratigraphy.UnitListPanel;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.uicomponents.translate.Scaling;
import ogms.uicomponents.translate.Scope;
import ogms.utilities.ResourceLoader;
import ogms.webservices.GWSClient;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarkerCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MarkersProfileLayer;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.undo.Undoer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * CrossSection viewer window.
 */
public class SectionWindow extends JPanel implements ClockWatcher {

 /**
  * Profile window layers picked for slider display. toggleSliderLayer adds or removes them using
  * equals, and hasSliderObjects reports whether the list is non-empty. The list is typed as
  * Object, but the methods here only insert ProfileWindowLayer instances.
  */
 private List<Object> activeSliderObjects = new ArrayList<Object>();
 
 /**
  * Ellipse and rectangle tools; setCurrentUnit enables both only while the active drawing code is
  * SHAPE, ignoring case.
  */
 private JButton drawEllipseButton;
 private JButton drawRectangleButton;
 /**
  * Created disabled in buildLayerToolBar; enableDisableUndoRedoButtons switches each one from
  * Undoer's canUndo and canRedo state for cs.
  */
 private JButton undoButton;
 private JButton  redoButton;
 
    /**
     * Canvas that does the drawing. It is assigned in buildGUI, so it is null while the
     * constructor is still filling visibility maps and registering with the time keeper.
     */
    private SectionPanel graphicsPanel = null;
    private WZLocationPanel wzLocPanel = null;
    private UnitListPanel unitListPanel = null;
    private SectionImagesPanel imagesPanel = null;
    private SectionGridsPanel gridsPanel = null;
    private SectionRasterTransectsPanel transectsPanel = null;
    private CrossSection cs = null;
    /**
     * Holds Double values. changeVertExag casts the selected item to Double, so values put into it
     * in code must be boxed Doubles, as setVerticalExaggeration does.
     */
    private JComboBox verExagCombo;
    private JToggleButton zoomInButton;
    private JToggleButton newLineButton;
    private JToggleButton newLineWithClickButton;
    private JToggleButton newPolygonButton;
    private JButton extentButton;
    private JButton zoomOutButton;
    /**
     * Mirrors the zoom-in toggle button. zoomIn flips it, and changeVertExag, fullExtent and
     * zoomOut call cancelZoomIn when it is set, so a changed view leaves zoom-in mode.
     */
    private boolean zoomingIn = false;
    private boolean animating = false;
    /**
     * Set by newLine once a pen or polyline tool has started, and cleared by cancelPen; while it
     * is true, another newLine call only swaps the cursor.
     */
    private boolean drawingNewLine = false;
    private Image imageIn = null;
    private Scaling scaling;
    private Scope scope;
    /**
     * defaultCursor is captured in the constructor before any tool sets a cursor; cancelZoomIn,
     * cancelPen and cancelPrimitiveShapeMode put customCursor back to it.
     */
    private Cursor defaultCursor = null;
    private Cursor customCursor = null;
    private DrawingModes drawingModes = null;
    private JComboBox lineClassCombo;
    private JSplitPane splitPane;
    private boolean gridVisibilityChanged = false;
    
  // manage object selection and visibility, by cross-section...
 private HashMap<String, Boolean> lineVisibility;
 /**
  * A mesh profile is loaded into the drawable section the first time the mesh is made visible.
  * meshLoaded records that, so later toggles only flip meshVisibility. Both start false for meshes
  * loaded when the window opens.
  */
 private HashMap<TriangleMesh, Boolean> meshVisibility;
 private HashMap<TriangleMesh, Boolean> meshLoaded;
 /**
  * Coverage visibility is kept apart from its mesh: updateVisibilityOfMeshes receives separate
  * flags for the mesh and its coverage.
  */
 private HashMap<SpatialCoverage, Boolean> coverageVisibility;
 /**
  * Starts false for each Grid2DDataObject known at open; updateVisibilityOfModel also writes
  * entries here for grids held by layer models.
  */
 private HashMap<Grid2DDataObject, Boolean> gridVisibility;
 private HashMap<VerticalRegisteredImage, Boolean> imageVisibility;
 private HashMap<Model, Boolean> modelVisibility;
 private HashMap<RasterTransect, Boolean> transectVisibility;
 
 private boolean legendVisible = true;
 private boolean kinkPointsVisible = true;
 
 private JButton autoSnapButton = null;
 
 private JComboBox gridCombo;
 /**
  * Set together by changeMetaLayer from the grid chosen in gridCombo; both stay null until a grid
  * has been chosen.
  */
 private ArrayList<WZVertex> metaProfile = null;
 private Grid2DDataObject activeMetaLayer;
 private boolean showSnaps = true;       // show snap indicators
 /**
  * Polygon display switches exposed through the is... getters; each toggle method flips one and
  * redraws.
  */
 private boolean showPolygonBorders = false;
 private boolean showPolygons = true;
 private boolean colourFill = true;
 private boolean ornamentFill = true;
 private JButton cButton;
 private JTabbedPane unitObjectTabber;
 private JTabbedPane otherObjectTabber;
 
 /** Whether the profile is frozen */
 private boolean profileFrozen = false;
 
 /**
  * One GraphicObjectSettings per registered image, transect, grid or model. Entries are created at
  * first registration and are not replaced by later visibility updates, so getObjectSettings
  * returns null only for objects never registered.
  */
 private HashMap<Object, GraphicObjectSettings> objectSettings;

 /**
  * Layer list widget created in buildGUI; getActiveLayer and setActiveLayer delegate to it, so
  * they need buildGUI to have run.
  */
 private ProfileLayerControl layerControl;
 /**
  * Null until a configuration is passed to the constructor or getWindowConfiguration creates one.
  * buildToolBar reads its vertical exaggeration, which is why the constructor assigns it before
  * buildGUI.
  */
 private SectionWindowConfiguration windowConfig;

 private JButton bgButton;

  /** Keep track of whether the slider is enabled or not */
 boolean sliderActive = false;
 // The ProfileWindowLayer representing the marker layer
 ProfileWindowLayer assocMarkerWindowLayer;
 // Whether to remember the marker layer
 boolean rememberMarkersLayer = false;
 
 // Mode for adding labels, callouts, etc.
 private boolean labelMode = false;
 /**
  * The no-argument setXMode methods clear all five flags through setDefaultMode before raising
  * one, so after them at most one is true; the boolean setters change a single flag only.
  */
 private boolean calloutMode = false;
 private boolean pictureMode = false;
 private boolean arrowMode = false;
 private boolean shapeMode = false;
 
    /**
     * SectionWindow constructor.
     * @param s CrossSection object to display.
     * @param swc previous window configuration, or null
     */
    public SectionWindow(CrossSection s, SectionWindowConfiguration swc) {
        
        // The section is stored first because the setInitialVisibility calls below read its lines
        // and images.
        cs = s;
        
        // set up scaling and scope utility classes
        scaling = new Scaling();
        // Scope is given this window; Scaling keeps its own defaults until buildToolBar sets the
        // vertical exaggeration.
        scope = new Scope(this);
        // Taken before any tool changes the cursor, so this is the cursor that the cancel methods
        // go back to.
        defaultCursor = getCursor();
        drawingModes = new DrawingModes();
        
        // The maps must exist before the seeding calls below fill them: lines and images come from
        // cs, while meshes, coverages and grids come from SessionWorkspace.
        lineVisibility = new HashMap<String, Boolean>();
        meshVisibility = new HashMap<TriangleMesh, Boolean>();
        meshLoaded = new HashMap<TriangleMesh, Boolean>();
        coverageVisibility = new HashMap<SpatialCoverage, Boolean>();
        gridVisibility = new HashMap<Grid2DDataObject, Boolean>();
        imageVisibility = new HashMap<VerticalRegisteredImage, Boolean>();
        modelVisibility = new HashMap<Model, Boolean>();
        transectVisibility = new HashMap<RasterTransect, Boolean>();
        objectSettings = new HashMap<Object, GraphicObjectSettings>();
        // All seeding runs before buildGUI, so the panels created there and the first refresh see
        // populated visibility and settings maps.
        setInitialVisibilityForAllLines();
        setInitialVisibilityForAllCoverages();
        setInitialVisibilityForAllImages();
        setInitialVisibilityForAllGrids();
        
    	// Registered before the graphics panel exists. updateClockWatcher swallows any exception,
    	// which covers a clock update that arrives before buildGUI has assigned the panel.
    	SessionWorkspace.getDefaultTimeKeeper().registerClockWatcher(this);
    	
    	// Set the default time keeper in the active template
    	SessionWorkspace.getTemplateManager().getDefaultTemplate().setTimeKeeper(SessionWorkspace.getDefaultTimeKeeper());
        
        // Recreate the section window from previous settings, where available
        if (swc != null) {
        	// Stored before buildGUI so buildToolBar can restore the saved vertical exaggeration;
        	// the configuration is also pointed at this section instance.
        	windowConfig = swc;
        	swc.setCrossSection(s);	
        }
        
        // Detect the markers of the cross-section
        CrossSectionMarkerCollection markers = new CrossSectionMarkerCollection(CrossSectionUtils.detectMarkers(cs, ShapeLayerManager.getAllLayers()));
        // The marker collection needs to be set in the section here
        s.setMarkerCollection(markers);
        
        // Layout is set before buildGUI adds the toolbar, split pane and location panel at NORTH,
        // CENTER and SOUTH.
        setLayout(new BorderLayout());
        
        // create GUI
        buildGUI();
        
        // draw
        getGraphicsPanel().refreshGraphics(true);
        
    }
    
  /**
     * Build the GUI.
     */
    private void buildGUI() {
        
        // Built in a fixed order. The toolbar comes first because buildToolBar sets Scaling's
        // vertical exaggeration; the canvas, location panel, tab panes and split pane follow.
        System.out.println("Creating the GUI...");
        
        // build the toolbar
        JToolBar toolBar = buildToolBar();
        toolBar.setBackground(Color.white);
        
        add(toolBar, BorderLayout.NORTH);
        
        // create the section panel
        SectionPanel sp = new SectionPanel(this, cs);
        // The section panel gets its own clock registration alongside this window's.
        SessionWorkspace.getDefaultTimeKeeper().registerClockWatcher(sp);

        // Assigned before setPolygons, which redraws through getGraphicsPanel and would otherwise
        // find it null.
        setGraphicsPanel(sp);
        setPolygons(true); // sets redraw
        
        // create the WZ location panel
        setWZLocationPanel(new WZLocationPanel(this));
        // Compound border: a 2-pixel empty margin outside a 1-pixel light grey line.
        getWZLocationPanel().setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(2, 2, 2, 2), BorderFactory.createLineBorder(Color.lightGray, 1)));
        getWZLocationPanel().setBackground(Color.white);
        
        // build the tabber 
        unitObjectTabber = new JTabbedPane();
        // Must exist before buildOtherObjectsPanel, which adds its tabs to this pane and returns
        // it.
        otherObjectTabber = new JTabbedPane();
        
        JPanel objectsPanel = new JPanel(new BorderLayout());
        
        // buildOtherObjectsPanel also creates gridsPanel and transectsPanel, so
        // getSectionGridsPanel and getSectionTransectsPanel return non-null from here on.
        objectsPanel.add(buildOtherObjectsPanel(), BorderLayout.CENTER);
        
        // Create the new layer control graphics pane
        layerControl = ProfileLayerControl.newInstance(this);

        // Tab titles carry the section name; a section named A-B gives the tab A-B Layers.
        unitObjectTabber.addTab(cs.getName() + " Layers", new JScrollPane(layerControl));
        unitObjectTabber.addTab(cs.getName() + " Objects", objectsPanel);

        
        // settingsPanel stacks the layer toolbar over the layer control and becomes the right side
        // of the split pane.
        JPanel settingsPanel = new JPanel(new BorderLayout());
        settingsPanel.setBackground(Color.WHITE);
        JToolBar layerToolbar = buildLayerToolBar();
        layerToolbar.setBackground(Color.white);
              
    	settingsPanel.add(layerToolbar, BorderLayout.NORTH);
        // layerControl is wrapped a second time here. A Swing component has a single parent, so
        // this settings-panel wrapping is the one that displays it.
        settingsPanel.add(new JScrollPane(layerControl), BorderLayout.CENTER);

        // create the SplitPane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getGraphicsPanel(), settingsPanel);
        splitPane.setOneTouchExpandable(true);
        // Resize weight 0.75 gives the canvas three quarters of any extra width when the window
        // grows.
        splitPane.setDividerLocation(0.75);
        splitPane.setResizeWeight(0.75);
        splitPane.setDividerSize(8);
        add(splitPane, BorderLayout.CENTER);
        add(getWZLocationPanel(), BorderLayout.SOUTH);
   
        
    }
    
    
    /**
     * Builds the strip above the layer control: the add-layers button sits on the left, then
     * horizontal glue pushes undo, redo, settings and canvas colour to the right edge.
     */
    private JToolBar buildLayerToolBar() {
    	
    	JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setBackground(Color.WHITE);
    	
        // Chooser button to add new fences and other layers
        JButton addLayersButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("addData.gif")));
        addLayersButton.setToolTipText("Add existing layers to this profile");
        addLayersButton.setBackground(Color.white);
        addLayersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	chooseLayers();
            }
        });
        toolBar.add(addLayersButton);
       
        toolBar.add(Box.createHorizontalGlue());     
        
        
        undoButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("undo.gif")));
        redoButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("redo.gif")));
        
		undoButton.setToolTipText("Undo");
		undoButton.setBackground(Color.white);
		undoButton.setEnabled(false);
        undoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Undo changes cs first. updateProfileWindowLayer then re-points shape and
				// annotation window layers at the section's current layer objects before the
				// redraw, and both buttons are re-evaluated last against the new history.
				Undoer.undo(cs);
				updateProfileWindowLayer();
				
                // make sure that the line is deactivated...
                getGraphicsPanel().getDrawableSection().setActiveLine(null);
				getGraphicsPanel().refreshGraphics(true);
				
		    	// Control to enable/disable redo/undo button
				enableDisableUndoRedoButtons();
			}
		});
        toolBar.add(undoButton);

        redoButton.setToolTipText("Redo");
        redoButton.setBackground(Color.white);
        redoButton.setEnabled(false);
        redoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same sequence as undo, using Undoer.redo.
				Undoer.redo(cs);
				updateProfileWindowLayer();
				

				// make sure that the line is deactivated...
                getGraphicsPanel().getDrawableSection().setActiveLine(null);
				getGraphicsPanel().refreshGraphics(true);
				enableDisableUndoRedoButtons();
				
			}
		});
        toolBar.add(redoButton);
        
        JButton settingsButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("settings.gif")));
        settingsButton.setToolTipText("Settings");
        settingsButton.setBackground(Color.white);
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                settings();
            }
        });
        toolBar.add(settingsButton);
        
        bgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
        bgButton.setToolTipText("Set the canvas colour of the window");
        bgButton.setBackground(Color.white);
        bgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeCanvasColor();
            }
        });
        toolBar.add(bgButton);
        
    	return toolBar;
    	
    }
    
    private void settings() {
		SectionWindowSettingsDialog wsd = SectionWindowSettingsDialog.newInstance(this);
		wsd.setVisible(true);
    }
    
    private void changeCanvasColor() {

      // No starting colour is given; a cancelled chooser returns null and the canvas colour is
      // left as it was.
      Color tmpColour = JColorChooser.showDialog(this, "Select Colour", null);
      if (tmpColour != null) {
          getGraphicsPanel().setBackgroundColour(tmpColour);
      }
    	
    }

  /**
     * Display dialog box showing which profile layers are available to view and allow user to select.
     */
    public void chooseLayers() {
    	
      // Selected layers are added only when the chooser reports applied changes, but the layer
      // control is refreshed either way.
      ProfileLayerChooser pwc = ProfileLayerChooser.newInstance(SessionWorkspace.getMainWindow(), windowConfig, false);
      if (pwc.changesApplied()) addLayers(pwc.getSelectedLayers());
      refreshLayerControl(true);
    }
    
    public void refreshLayerControl(boolean refWin) {
    	layerControl.refresh(refWin);
    }
  
    /**
     * Adds a geology layer unless an existing window layer already holds a ProfileGeologyLayer, so
     * repeated calls add at most one. Needs windowConfig to be set; getWindowConfiguration assigns
     * it before calling this.
     */
    public void forceGeologyVisible() {
        for(ProfileWindowLayer pwl : windowConfig.getLayers()) {
            if (pwl.getLayer() instanceof ProfileGeologyLayer) return;
        }
        List<ProfileLayerable> layersHolder = new ArrayList<ProfileLayerable>();
        layersHolder.add(new ProfileGeologyLayer());
        addLayers(layersHolder);
    }
    
    
    /**
     * Same pattern as forceGeologyVisible, for ProfileBoreholeLayer.
     */
    public void forceBoreholesVisible() {
        for(ProfileWindowLayer pwl : windowConfig.getLayers()) {
            if (pwl.getLayer() instanceof ProfileBoreholeLayer) return;
        }
        List<ProfileLayerable> layersHolder = new ArrayList<ProfileLayerable>();
        layersHolder.add(new ProfileBoreholeLayer());
        addLayers(layersHolder);
    }
 
    /**
     * Same pattern as forceGeologyVisible, for TerrainProfileLayer.
     */
    public void forceTerrainProfileVisible() {
        for(ProfileWindowLayer pwl : windowConfig.getLayers()) {
            if (pwl.getLayer() instanceof TerrainProfileLayer) return;
        }
        List<ProfileLayerable> layersHolder = new ArrayList<ProfileLayerable>();
        layersHolder.add(new TerrainProfileLayer());
        addLayers(layersHolder);
    }
    

    /**
     * Create the panel for controlling colour schemes and visibility of associated data.
     * 
     */
    private Component buildOtherObjectsPanel() {

        // Create the panel for Coverages
        JPanel oop = new SectionOtherObjectsPanel(this);
        // Three tabs are added in the order grids, transects, coverages. The coverage tab holds
        // this SectionOtherObjectsPanel, and the component returned is the shared
        // otherObjectTabber.
        oop.setBorder(new TitledBorder("Other"));
        
        // Each scroll pane drops its own border, so the titled border of the wrapped panel is the
        // only frame shown.
        JScrollPane otherScrollPanel = new JScrollPane(oop, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        otherScrollPanel.setBorder(BorderFactory.createEmptyBorder());

        // Create list of grid coverages available for profiling
        gridsPanel = new SectionGridsPanel(this);
        gridsPanel.setBorder(new TitledBorder("Grids"));
        
        
        JScrollPane gridsScrollPanel = new JScrollPane(gridsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        gridsScrollPanel.setBorder(BorderFactory.createEmptyBorder());


        // Create panel for raster transects
        transectsPanel = new SectionRasterTransectsPanel(this);
        transectsPanel.setBorder(new TitledBorder("Transects"));
        
        JScrollPane transectsScrollPanel = new JScrollPane(transectsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        transectsScrollPanel.setBorder(BorderFactory.createEmptyBorder());
        
        otherObjectTabber.addTab(cs.getName() + " Grids", gridsScrollPanel);
        otherObjectTabber.addTab(cs.getName() + " Transects", transectsScrollPanel);
        otherObjectTabber.addTab(cs.getName() + " Coverages", otherScrollPanel);
        
        return otherObjectTabber;
        
    }
    
    public SectionImagesPanel getSectionImagesPanel() {
    	return imagesPanel;
    }

    public SectionRasterTransectsPanel getSectionTransectsPanel() {
    	return transectsPanel;
    }

    /**
     * Create the toolbar.
     */
    private JToolBar buildToolBar() {
        // Builds the main toolbar from left to right: vertical exaggeration, extent, zoom in and
        // out, format painter, refresh and active-code buttons, then print, image, PDF, SVG and
        // slider controls, and after glue the minimise, restore and maximise buttons at the right
        // edge.
        JToolBar jtb = new JToolBar();
        jtb.add(Box.createRigidArea(new Dimension(10, 0)));

        jtb.setFloatable(false);
        
        // Preset factors offered in the list; the combo is made editable, so other values can be
        // entered too.
        Double[] verExagDefaults = {0.1, 0.5, 1.0, 2.0, 3.0, 4.0, 5.0, 10.0, 15.0, 20.0, 25.0, 50.0, 100.0};
	 	verExagCombo = new JComboBox(verExagDefaults);
	 	verExagCombo.setBackground(Color.white);
        // Editable is set before setSelectedItem because JComboBox only selects a value missing
        // from its list when it is editable; this way a saved factor such as 7.5 still shows.
        verExagCombo.setEditable(true);
		// A saved factor above zero wins; otherwise the workspace default is used. Either way
		// Scaling receives the same value the combo now shows.
		if (windowConfig!=null && windowConfig.getVerticalExag()>0){
			verExagCombo.setSelectedItem(windowConfig.getVerticalExag());
			scaling.setVerticalExag((Double)verExagCombo.getSelectedItem());
		}
		else{
			verExagCombo.setSelectedItem(SessionWorkspace.getDefaultVerticalExaggeration());
			scaling.setVerticalExag((Double)verExagCombo.getSelectedItem());
		}
        // The listener is added after the initial selection, so setting up the combo does not
        // trigger changeVertExag.
        verExagCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	changeVertExag();
            }
        });
        verExagCombo.setToolTipText("Vertical exaggeration");
        // Preferred, minimum and maximum sizes are all pinned, so the toolbar layout keeps the
        // combo at 60 by 24 pixels.
        verExagCombo.setPreferredSize(new Dimension(60,24));
        verExagCombo.setMinimumSize(new Dimension(60,24));
        verExagCombo.setMaximumSize(new Dimension(60,24));
		jtb.add(verExagCombo);
		
        // option to maximise the current cross-section
        extentButton = new JButton();
        extentButton.setBackground(Color.white);
        Image imageExtent = ResourceLoader.getInstance().getImage("EXTENT.gif");
        ImageIcon iconExtent = new ImageIcon(imageExtent);
        extentButton.setIcon(iconExtent);
        extentButton.setToolTipText("Zoom to full extent");
        extentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	fullExtent();
            }
        });
        jtb.add(extentButton);
        
        // zoom in button
        zoomInButton = new JToggleButton();
        zoomInButton.setBackground(Color.white);
        imageIn = ResourceLoader.getInstance().getImage("ZOOMIN.gif");
        ImageIcon iconIn = new ImageIcon(imageIn);
        zoomInButton.setIcon(iconIn);
        zoomInButton.setToolTipText("Select an area to zoom in to");
        // zoomIn toggles, so a second press on this button cancels the zoom-in mode.
        zoomInButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	zoomIn();
            }
        });
        jtb.add(zoomInButton);
        
        // zoom out button
        zoomOutButton = new JButton();
        zoomOutButton.setBackground(Color.white);
        Image imageOut = ResourceLoader.getInstance().getImage("ZOOMOUT.gif");
        ImageIcon iconOut = new ImageIcon(imageOut);
        zoomOutButton.setIcon(iconOut);
        zoomOutButton.setToolTipText("Zoom out");
        zoomOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	zoomOut();
            }
        });
        jtb.add(zoomOutButton);
 
		JButton formatPainterButton = new JButton(
				new ImageIcon(ResourceLoader.getInstance().getImage("formatpainter.gif")));
		formatPainterButton.setBackground(Color.WHITE);
		formatPainterButton
				.setToolTipText("Format painter - click to copy the style of the active line, polygon or annotation; click another object to paste the style");
		formatPainterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only switches the session-wide format-paint flag on; this window does nothing
				// further here.
				SessionWorkspace.setFormatPaintMode(true);
			}
		});
		jtb.add(formatPainterButton);

        // Create refresh marker button
        JButton refreshMarkersButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("refresh.gif")));
        refreshMarkersButton.setBackground(Color.white);
        refreshMarkersButton.setToolTipText("Refresh");
        refreshMarkersButton.setSelected(false);
        refreshMarkersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
             	// Re-detects markers from all shape layers and redraws; see manualRefresh.
             	manualRefresh();    
            }
        });
        jtb.add(refreshMarkersButton); 
 

		// Shows the active drawing code as text with its colour square; setCurrentUnit updates the
		// text, icon and tooltip when the code changes.
		cButton = new JButton(SessionWorkspace.getNewLineName(), SessionWorkspace.getColourSquareAsIcon(SessionWorkspace.getNewLineName()));
		cButton.setBackground(Color.white);
		cButton.setToolTipText("Active drawing code: " + SessionWorkspace.getNewLineName() + ", click to change");
		cButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker belongs to the workspace; this handler makes no change to the window
				// itself.
				SessionWorkspace.pickRockCode(

				);
			}
		});
		jtb.add(cButton);
        

		jtb.add(Box.createRigidArea(new Dimension(10, 0)));		
	 	
	 	
        // switch to default mode button
        JButton defaultButton = new JButton();
        defaultButton.setBackground(Color.white);
        ImageIcon arrowIcon = new ImageIcon(ResourceLoader.getInstance().getImage("arrow.gif"));
        defaultButton.setIcon(arrowIcon);
        defaultButton.setToolTipText("Switch to default mode");
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	setDefaultMode();
            }
        });
        
        // draw ellipse button
        drawEllipseButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("ellipse.gif")));
        drawEllipseButton.setBackground(Color.white);
        drawEllipseButton.setToolTipText("Draw Circle/Ellipse");
        drawEllipseButton.setSelected(false);
        drawEllipseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 setEllipseMode();
            }
        });    
        // draw rectangle button
        drawRectangleButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("rectangle.gif")));
        drawRectangleButton.setBackground(Color.white);
        drawRectangleButton.setToolTipText("Draw Square/Rectangle");
        drawRectangleButton.setSelected(false);
        drawRectangleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 setRectangleMode();
            }
        });
        
        // create new line Toggle button
        newLineButton = new JToggleButton();
        newLineButton.setBackground(Color.white);
        Image imageNewLine = ResourceLoader.getInstance().getImage("freehand.gif");
        ImageIcon iconNewLine = new ImageIcon(imageNewLine);
        newLineButton.setIcon(iconNewLine);
        newLineButton.setToolTipText("Draw freehand");
        newLineButton.setSelected(false);
		// enable pen (freehand) button only if the active code isn't arrow...
		String activeCode = SessionWorkspace.getNewLineName();
		
        // The freehand button is enabled unless the active code equals ARROW, ignoring case.
        // isArrowCode holds the negation, so it is true for non-arrow codes. A null code leaves
        // the button at its default, which is enabled.
        if (activeCode != null)
		{
			boolean isArrowCode = !activeCode.equalsIgnoreCase("ARROW");
            newLineButton.setEnabled(isArrowCode);
		}
        newLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// false selects the freehand pen; the polyline button below passes true.
            	newLine(false);
            }
        });
        
        // polyline tool
        newLineWithClickButton = new JToggleButton();
        newLineWithClickButton.setBackground(Color.white);
        Image imageNewLineWithClick = ResourceLoader.getInstance().getImage("polyline.gif");
        ImageIcon iconNewLineWithClick = new ImageIcon(imageNewLineWithClick);
        newLineWithClickButton.setIcon(iconNewLineWithClick);
        newLineWithClickButton.setToolTipText("Draw polyline - single-click to add nodes, double-click to finish");
        newLineWithClickButton.setSelected(false);
        newLineWithClickButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	newLine(true);
            }
        });
        
        // new polygon tool
        newPolygonButton = new JToggleButton();
        newPolygonButton.setBackground(Color.white);
        Image imageNewPolygon = ResourceLoader.getInstance().getImage("polygonTool.jpg");
        ImageIcon iconNewPolygon = new ImageIcon(imageNewPolygon);
        newPolygonButton.setIcon(iconNewPolygon);
        newPolygonButton.setToolTipText("Draw polyon - single-click to add nodes, double-click to finish");
        newPolygonButton.setSelected(false);
        newPolygonButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	newPolygon();
            }
        });
        
        // allow user to deal in variable rock classes
        String[] lineTypes = { "BASE", "MARKER" }; 
        // Two fixed line classes are offered, and the combo is editable.
        lineClassCombo = new JComboBox(lineTypes);
        lineClassCombo.setSelectedItem(1.0);
        lineClassCombo.setEditable(true);
        lineClassCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        lineClassCombo.setToolTipText("Set the line class");
        lineClassCombo.setPreferredSize(new Dimension(60,24));
        lineClassCombo.setMinimumSize(new Dimension(60,24));
        lineClassCombo.setMaximumSize(new Dimension(60,24));
        
		// print button
        JButton printButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("print.gif")));
        printButton.setBackground(Color.white);
        printButton.setToolTipText("Print");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();              
            }
        });
        
       // save as image button
        JButton imageButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("image.gif")));
        imageButton.setBackground(Color.white);
        imageButton.setToolTipText("Save the section window as an image");
        imageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	
				// The map question is asked only when an active map window exists, so
				// includeMapImage can be true only when mw is non-null.
				MapWindow mw = SessionWorkspace.getActiveMapWindow();
				boolean includeMapImage = false;
				if(mw != null) {
					int theSelection = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Include active map image in export?", "Include Active Map?", JOptionPane.YES_NO_OPTION);
					if(theSelection == JOptionPane.YES_OPTION) includeMapImage = true;
				}
            	
        	    JFileChooser chooser = new JFileChooser();
        	    FileNameExtensionFilter filter = new FileNameExtensionFilter("Image file (*.png, *.jpg)", "png", "jpg");
        	    chooser.setFileFilter(filter);
        	    chooser.setDialogTitle("Save As Image");
        	    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        
        	    int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
        	  
        	    if(returnVal == JFileChooser.APPROVE_OPTION) {
        	        String fileName = chooser.getSelectedFile().getPath();
        	        String imageFormat = "PNG";
        	        // Format follows the extension. section.jpg or section.jpeg is written as JPEG
        	        // under that name, while section becomes section.png and is written as PNG.
        	        if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")) {
        	            imageFormat = "jpg";
        	        }
        	        else {
        	            if (!fileName.toLowerCase().endsWith("png")) {
        	                fileName += ".png";
        	            }
        	        }
        	        try {
        	        	// Stacks the map above the section: width is the wider of the two and
        	        	// height is their sum. For example, an 800x600 map and a 1000x400 section
        	        	// give 1000x1000, with the section drawn from y=600; the white fill covers
        	        	// the strip beside the narrower image.
        	        	if(includeMapImage) {
        	        		BufferedImage mapImage = mw.getGraphicsPanel().toImage();
        	        		BufferedImage sectionImage = getGraphicsPanel().toImage();
        	        		int width = Math.max(mapImage.getWidth(), sectionImage.getWidth());
        	        		int height = mapImage.getHeight() + sectionImage.getHeight();
        	        		
        	        		BufferedImage combinedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        	        		Graphics outG = combinedImage.getGraphics();
        	        		outG.setColor(Color.WHITE);
        	        		outG.fillRect(0, 0, combinedImage.getWidth(), combinedImage.getHeight());
        	        		outG.drawImage(mapImage, 0, 0, null);
        	        		outG.drawImage(sectionImage, 0, mapImage.getHeight(), null);
        	        		
        	        		ImageIO.write(combinedImage, imageFormat, new File(fileName));        	        		
        	        	}
        	        	else {
        	        		ImageIO.write(getGraphicsPanel().toImage(), imageFormat, new File(fileName));
        	        	}
        	            
        	        } catch (IOException e1) {
        	            // Write failures are printed and shown in a dialog; the chooser is not
        	            // reopened.
        	            e1.printStackTrace();
        	            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Could not save the image: " + e1.getMessage(), "Save As Image", JOptionPane.ERROR_MESSAGE);
        	        }
        	    }
            }
        });
		
        // embedded slider 
        JCheckBox sliderBox = new JCheckBox("Slider", false);
        sliderBox.setToolTipText("Show/Hide Slider");
        sliderBox.setBackground(Color.WHITE);
        sliderBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Flips sliderActive, which also gives the slider a starting position on first
            	// use, then revalidates and repaints the window.
            	setSliderActive(!isSliderActive());            	
            	refresh();
            }
        }); 
		
		// save as PDF button
        JButton pdfButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("pdf.gif")));
        pdfButton.setToolTipText("Save the section as a PDF document");
        pdfButton.setBackground(Color.WHITE);
        pdfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              try {
                  JFileChooser chooser = new JFileChooser();
                  FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF file (*.pdf)", "pdf");
                  chooser.setFileFilter(filter);
                  chooser.setDialogTitle("Save PDF");
                  chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                  int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
                  
                  if(returnVal == JFileChooser.APPROVE_OPTION) {
                      String fileName = chooser.getSelectedFile().getPath();
                      if (fileName != null) {
                          if (!fileName.toLowerCase().endsWith(".pdf")) fileName += ".pdf";
                          // The chosen folder becomes the session's current directory for the next
                          // chooser.
                          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                          PDFDocument pdfDoc = new PDFDocument();
                          // The canvas renders into the PDFDocument before it is saved; any
                          // failure is only printed to the error stream.
                          graphicsPanel.renderPDF(pdfDoc);
                          pdfDoc.saveDocument(fileName);
                      }
                    }
              } 
              catch (Exception pdfe) {
                pdfe.printStackTrace();
              }
            }
        });


        // Create SVG button
        JButton svgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("svg.gif")));
        svgButton.setToolTipText("Save the section as a vector graphics document");
        svgButton.setBackground(Color.WHITE);
        svgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter("SVG file (*.svg)", "svg");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Save Vector Graphics (SVG)");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        if (fileName != null) {
                            if (!fileName.toLowerCase().endsWith(".svg")) fileName += ".svg";
                            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                            // VectorGraphicsExporter writes the canvas to the file; as with PDF,
                            // failures are only printed.
                            VectorGraphicsExporter.export(graphicsPanel, fileName);
                        }
                    }
                }
                catch (Exception pdfe) {
                    pdfe.printStackTrace();
                }
            }
        });

		jtb.add(Box.createRigidArea(new Dimension(10, 0)));     
		jtb.add(printButton);
 
		jtb.add(Box.createRigidArea(new Dimension(10, 0)));
        jtb.add(imageButton);
        jtb.add(pdfButton);
        jtb.add(svgButton);
		jtb.add(sliderBox); 

        // Glue pushes the three window-size buttons to the right end.
        jtb.add(Box.createHorizontalGlue());

        JButton minButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("minmap.gif")));
        minButton.setBackground(Color.white);
        minButton.setToolTipText("Minimize");
        minButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Minimise and restore put the divider back at 75% before the workspace resizes
            	// the window; maximise leaves the divider where it is.
            	splitPane.setDividerLocation(0.75);
                SessionWorkspace.minimizeSectionWindow();
            }
        });
        jtb.add(minButton);
        
        JButton restoreButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("restoremap.gif")));
        restoreButton.setBackground(Color.white);
        restoreButton.setToolTipText("Restore"); 
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	splitPane.setDividerLocation(0.75);
            	SessionWorkspace.restoreSectionWindow();
            }
        });
        jtb.add(restoreButton);
        
        JButton expandButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("maxmap.gif")));
        expandButton.setBackground(Color.white);
        expandButton.setToolTipText("Maximize");
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	SessionWorkspace.maximizeSectionWindow();
            }
        });
        jtb.add(expandButton);
        
        
        return jtb;
        
    }
    
    /**
     * Rectangle-drawing mode selected by the user.
     */
    public void setRectangleMode() {
    	
    	// Brings the draw tab forward, switches drawingModes to the rectangle tool and sets a
    	// pencil cursor whose hot spot is the image's top-left corner, then redraws.
    	SessionWorkspace.focusDrawTabOnToolbar();
        
        drawingModes.setRectangleTool();
        
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	Image image = ResourceLoader.getInstance().getImage("rectanglepencil.gif");
    	customCursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
    	graphicsPanel.setCursor(customCursor);
    	graphicsPanel.refreshGraphics(false);

    }
    
    /**
     * Ellipse-drawing mode selected by the user.
     */
    public void setEllipseMode() {
    	
    	// Same steps as setRectangleMode, with the ellipse tool and cursor.
    	SessionWorkspace.focusDrawTabOnToolbar();
         
        drawingModes.setEllipseTool();
        
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	Image image = ResourceLoader.getInstance().getImage("ellipsepencil.gif");
    	customCursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
    	graphicsPanel.setCursor(customCursor);
    	graphicsPanel.refreshGraphics(false);

    }

    /**
     * Return to the default mode.
     */
    public void setDefaultMode() {
    	
    	// Clears all five annotation flags and resets drawingModes and the cursor. cancelPen then
    	// keeps a new line of two or more vertices or drops a shorter one, and finally the active
    	// primitive shape is cleared.
    	labelMode = false;
    	calloutMode = false;
    	pictureMode = false;
    	arrowMode = false;
    	shapeMode = false;
   	
        getDrawingModes().setDefaultMode();
        graphicsPanel.setCursor(getDefaultCursor());
        
        cancelPen();
        graphicsPanel.getDrawableSection().setActivePrimitiveShape(null);
    } 
    
    public void setLabelMode() {
    	// Goes through setDefaultMode first, so any drawing in progress ends and only the label
    	// flag is left set; the other no-argument mode setters follow the same pattern.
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
    
    public boolean isCalloutMode() {
    	return calloutMode;
    }
    
    /**
     * Unlike setCalloutMode(), the boolean setters change one flag and leave the other flags and
     * the drawing mode untouched.
     */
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
 
    public void setLabelMode(boolean b) {
    	labelMode = b;
    }

    public void setArrowMode(boolean b) {
    	arrowMode = b;
    }
    
    public void setShapewMode(boolean b) {
    	shapeMode = b;
    }

    /**
     * Show / hide snap indicators
     *
     */
    protected void toggleSnapDrawing() {
    	// Flips the flag and redraws; the flag is read back through isShowSnaps.
    	showSnaps = !showSnaps;
    	getGraphicsPanel().refreshGraphics(false);
    }
    
    public boolean isShowSnaps() {
        return showSnaps;
    }

    /**
     * Do some section-wide clean-up
     *
     */
    protected void cleanSection() {
    	
    	// ask user for snap tolerance
    	String tol = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter a snap tolerance, e.g. 0.5", "Snap Tolerance (m)", JOptionPane.QUESTION_MESSAGE);
    	
    	// The tolerance is asked for first, but these five passes run whatever the answer, even
    	// after a cancel. Each returns a count of changes, and the counts feed the report below.
    	int zeroLengthRemoved = CrossSectionGeomUtils.removeZeroLengthLines(cs);
    	int duplicatesRemoved = CrossSectionGeomUtils.deDupeVertices(cs);
    	int linesReOrdered = CrossSectionUtils.forceAllLinesLeftToRight(cs);
    	int thirdNodeAdded = CrossSectionGeomUtils.addThirdNode(cs);
    	int spikesRemoved = CrossSectionGeomUtils.removeSpikes(cs);
    	
    	// Snapping runs last, and only for a non-blank numeric tolerance such as 0.5. A cancel
    	// gives null and skips it, and non-numeric text is reported on the error stream. Snapping
    	// feeds neither the report nor the change check below.
    	if(tol != null && tol.trim().length() > 0) {
    	    try {
    	        CrossSectionGeomUtils.autoSnap(cs, Double.parseDouble(tol));
    	    }
    	    catch (NumberFormatException e) {
    	        System.err.println("Tolerance must be a number");
    	    }
    	}
    	
    	String message = "";
    	String nl = System.getProperty("line.separator");
    	// Only non-zero counts get a line; for example, 2 zero-length lines and 3 duplicate
    	// vertices give a two-line message.
    	if(zeroLengthRemoved > 0) message += zeroLengthRemoved + " zero-length lines deleted" + nl;
    	if(duplicatesRemoved > 0) message += duplicatesRemoved + " duplicate vertices deleted" + nl;
    	if(linesReOrdered > 0) message += linesReOrdered + " line directions reversed" + nl;
    	if(thirdNodeAdded > 0) message += thirdNodeAdded + " lines have had a middle node added" + nl;
    	if(spikesRemoved > 0) message += spikesRemoved + " 'spikes' have been removed" + nl;

    	// The section is marked through ObjectModifier only when some count is non-zero. A run
    	// that only snapped therefore reports the section as already clean.
    	if(zeroLengthRemoved > 0 || duplicatesRemoved > 0 || linesReOrdered > 0 || thirdNodeAdded > 0 || spikesRemoved > 0) {
    		ObjectModifier.firstGeogicalObjectMod(cs);
    	    JOptionPane.showMessageDialog(this, message, "Section Cleaning", JOptionPane.INFORMATION_MESSAGE); 
    	}
    	else {
    	    JOptionPane.showMessageDialog(this, "Section is already clean", "Section Cleaning", JOptionPane.INFORMATION_MESSAGE);     		
    	}
    }
    
    
    /**
     * Reload the terrain and/or modelled object profiles
     *
     */
    protected void reloadProfile() {
    	
    	// Offers three exclusive update choices in a dialog, with Update All preselected.
    	final JRadioButton r1 = new JRadioButton("Update Terrain Only");
    	r1.setToolTipText("Only update the model cap profile");
    	final JRadioButton r2 = new JRadioButton("Update Modelled Object Profiles Only");
    	r2.setToolTipText("Update modelled grid profiles (but NOT the model cap profile)");
    	final JRadioButton r3 = new JRadioButton("Update All");
    	r3.setToolTipText("Update all profiles");
    	
    	ButtonGroup rg = new ButtonGroup();
    	rg.add(r1);
    	rg.add(r2);
    	rg.add(r3);
    	r3.setSelected(true);
    	
    	final JPanel updateOptionsPanel = new JPanel();   	
    	updateOptionsPanel.setLayout(new GridLayout(3, 1));
    	updateOptionsPanel.add(r1);
    	updateOptionsPanel.add(r2);
    	updateOptionsPanel.add(r3);

    	
    	int action = JOptionPane.showConfirmDialog(this, updateOptionsPanel, "Select Type of Update Required", JOptionPane.OK_CANCEL_OPTION);
		// Any answer other than OK, including closing the dialog, returns without updating.
		if(action != JOptionPane.OK_OPTION) return;
    	
    	// Profile fetching runs on its own thread, off the event dispatch thread; Swing components
    	// are touched again only through invokeLater below.
    	Thread loaderThread = new Thread() {
    		public void run() {

    			// Terrain is updated for r1 or r3. A null vertex list from the workspace leaves
    			// the section's current profile unchanged.
    			if(r1.isSelected() || r3.isSelected()) {
    				Profile profile = new Profile();
    				profile.setProfileSource(SessionWorkspace.getModelCap().toString());
        	  		ArrayList <WZVertex> vertices = SessionWorkspace.getModelCapProfile(cs, SessionWorkspace.getMaxProfileNodes());
        	  		if(vertices != null) {
        	  			ProfileLine pLine = new ProfileLine(vertices);
        	  			profile.addProfileLine(pLine);
	    				CrossSectionUtils.updateProfile(cs, profile);
        	  		}
    			}	  			

    			// Grid profiles are reloaded for r2 or r3, and only when the workspace lists
    			// grids. Only Grid2DDataObjects currently visible in this window are reloaded.
    			if((r2.isSelected() || r3.isSelected()) && SessionWorkspace.getAllGrids() != null && SessionWorkspace.getAllGrids().size() > 0) {
        			System.out.println("Loading profiles for modelled grid objects");
            	  	
            	  // reload the profiles of the visible Grid2DDataObjects
            	   for(GridDataObject grid : SessionWorkspace.getAllGrids()) {
            		   
            		   if(grid instanceof Grid2DDataObject) {
            		       
                           Grid2DDataObject grid2D = (Grid2DDataObject) grid;
            		       
            		       if(isGridVisible(grid2D)) {
            		           System.out.println("Updating " + grid2D.getName() + " in profile");
            		           cs.loadModelProfiles(grid2D, SessionWorkspace.getMaxProfileNodes());
            		       }
            		   }
            	   }
    			}
    			
	    		// Back on the event dispatch thread: redraw, then show either the web-service
	    		// message (when that service is in use and has reported one) or a completion
	    		// notice.
	    		SwingUtilities.invokeLater(new Runnable() {
	    		    public void run() { 
	    		    	getGraphicsPanel().refreshGraphics(true);

        	  		   if (GWSClient.useGroundhogWebServiceProfile() && GWSClient.hasMessage()) JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), GWSClient.getMessage(), SessionWorkspace.getApplicationName() + " WebServices Problem", JOptionPane.ERROR_MESSAGE);
        	  		   else JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Profile update processing complete", "Done", JOptionPane.INFORMATION_MESSAGE);
	                }
	            });	 
    		}
	    };
		   loaderThread.start();

    }
    
    
    /**
     * Applies the combo's value to Scaling and stores it in the configuration when one exists, so
     * a window rebuilt from that configuration restores it. It then redraws and leaves zoom-in
     * mode.
     */
    private void changeVertExag() {
		scaling.setVerticalExag((Double)verExagCombo.getSelectedItem());
		if ((windowConfig!=null)) windowConfig.setVerticalExag((Double)verExagCombo.getSelectedItem()); 
		getGraphicsPanel().refreshGraphics(false);
		if (zoomingIn) cancelZoomIn();
 	
    }
    
    /**
     * Builds a profile of the chosen grid along cs using the workspace's node limit and makes it
     * the meta profile; a null selection keeps the previous profile and layer.
     */
    private void changeMetaLayer() {
		Grid2DDataObject grid2D = (Grid2DDataObject) gridCombo.getSelectedItem();
		if(grid2D != null) { 
			System.out.println("Selected meta layer: " + grid2D);
	  		ArrayList <WZVertex> metaProfile_TMP = grid2D.getProfile(cs, SessionWorkspace.getMaxProfileNodes());
	  		metaProfile = metaProfile_TMP;
	  		activeMetaLayer = grid2D;
	  		System.out.println("Generated meta profile with " + metaProfile.size() + " vertices");
		}
    }
    
    /**
     * Get the current meta profile
     * @return
     */
    public ArrayList<WZVertex> getMetaProfile() {
    	return metaProfile;
    }
    
    /**
     * Get the active meta layer
     * @return
     */
    public Grid2DDataObject getActiveMetaLayer() {
    	return activeMetaLayer;
    }
    
    /**
     * Zoom to the full extent of the section
     */
    public void fullExtent() {
    	
		 // Scaling fits the scope to the canvas's current width and height, so the result depends
		 // on the panel already being laid out.
		 scaling.setFullExtent(scope, getGraphicsPanel().getWidth(), getGraphicsPanel().getHeight());
		 
		 getGraphicsPanel().refreshGraphics(false);
		 
		 if (zoomingIn) cancelZoomIn();
 	
    }
    
    /**
     * Toggle the zoom in mode
     */
    private void zoomIn() {
    	
    	// A second press cancels. Entering zoom-in switches drawingModes, selects the button, and
    	// clears the freehand selection and drawingNewLine so drawing and zooming do not overlap;
    	// the zoom cursor is built and kept in customCursor.
    	if (zoomingIn) {
    		cancelZoomIn();
    	}
    	else {    	
    		// set drawing mode to zoom in
    		drawingModes.setZoomIn();
    		zoomInButton.setSelected(true);
    		zoomingIn = true;
    		newLineButton.setSelected(false);
    		drawingNewLine = false;
            
        	Toolkit toolkit = Toolkit.getDefaultToolkit();
        	Image image = ResourceLoader.getInstance().getImage("zoomcursor.gif");
        	customCursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
    	}
    	
		getGraphicsPanel().refreshGraphics(false);
 	
    }

    /**
     * Zoom out around the centre of the panel
     */
    private void zoomOut() {
    	
    	// The centre is the middle of the canvas; an 800x600 panel gives (400,300). The panel is
    	// recentred there using the current margins before Scaling zooms out, and the view is then
    	// redrawn.
    	scaling.setCentrePosition(getGraphicsPanel().getWidth() / 2, getGraphicsPanel().getHeight() / 2);
		getGraphicsPanel().centreZoomPosition((int)scaling.getCentrePosition().x, (int)scaling.getCentrePosition().y, (int)scaling.getLeftMargin(), (int)scaling.getTopMargin(), false);
		scaling.zoomOut(false);
		getGraphicsPanel().refreshGraphics(false);
 	
		if (zoomingIn) cancelZoomIn();
		
    }
    
    /**
     * Cancel zoom displays mode state
     */
    protected void cancelZoomIn() {
    	
		System.out.println("cancelZoomIn()");

    	// Resets drawingModes, the flag and the button together, and customCursor goes back to the
    	// default.
    	drawingModes.setDefaultMode();
		zoomingIn = false;
    	zoomInButton.setSelected(false);
    	
    	customCursor = defaultCursor;

    }

    /**
     * Create new line drawing mode state
     */
    void newLine(boolean withClick) {
    	
    	// The first call starts drawing. A later call while drawingNewLine is set only swaps the
    	// cursor, so switching between freehand and polyline keeps the drawing mode already set.
    	if(!drawingNewLine) { 
    		
    		// ensure the draw tab is visible...
    		SessionWorkspace.focusDrawTabOnToolbar();
    		// Leaving zoom-in here stops the two modes from overlapping.
    		zoomInButton.setSelected(false);
    		zoomingIn = false;
    		newLineButton.setSelected(true);
    		
    		// A rock code is required before drawing; without one, both line buttons are
    		// deselected and a message explains how to pick a code.
    		if(SessionWorkspace.getNewLineName() != null) {
               
                if(!withClick) {
                    drawingModes.setPenTool();
                    System.out.println("PEN!");
                }
                else {
            		drawingModes.setNewLine();
            		System.out.println("POLYLINE!");
                }
                
                // Any active line is cleared before the new line begins.
                getGraphicsPanel().getDrawableSection().setActiveLine(null);
        		drawingNewLine = true;
        		
        		Toolkit toolkit = Toolkit.getDefaultToolkit();
        		Image image = ResourceLoader.getInstance().getImage("freehandpencil.gif");
        		// Freehand uses the freehand pencil and polyline its own cursor; in both cases the
        		// hot spot is the image's top-left corner.
        		if(withClick) image = ResourceLoader.getInstance().getImage("polylinepencil.gif");
        		customCursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
        		graphicsPanel.setCursor(customCursor);
        		graphicsPanel.refreshGraphics(false);
    		}
    		else {
    			String msgText = "You need to select a rock code from the Codes tab before drawing.\n"
    			+ "Alternatively, hold down CTRL and hover the mouse cursor over an existing\n"
    			+ "line to pick up its code interactively.";
    			JOptionPane.showMessageDialog(null, msgText,
    			    "No Active Rock Code", JOptionPane.ERROR_MESSAGE);
    			newLineButton.setSelected(false);
    			newLineWithClickButton.setSelected(false);
    			drawingNewLine = false;
    		}

    	}
    	else {
    		
    		Toolkit toolkit = Toolkit.getDefaultToolkit();
            Image image = ResourceLoader.getInstance().getImage("freehandpencil.gif");
            if(withClick) image = ResourceLoader.getInstance().getImage("polylinepencil.gif");
            customCursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
            graphicsPanel.setCursor(customCursor);
            graphicsPanel.refreshGraphics(false);
    		
    	}
    		
    }
    
    /**
     * Create a new polygon in the active layer
     */
     
    public void newPolygon() {
    	
    	// Leaves zoom-in mode and selects the polygon button before checking the layer, so the
    	// failure path below has to deselect it again.
    	SessionWorkspace.focusDrawTabOnToolbar();
    	zoomInButton.setSelected(false);
		zoomingIn = false;
		newPolygonButton.setSelected(true);
		
        // Polygons can be drawn only when the active window layer holds a ProfileShapeLayer or a
        // Phase; otherwise all three drawing buttons are deselected and drawingModes is left
        // unchanged.
        if(!(getActiveLayer().getLayer() instanceof ProfileShapeLayer || getActiveLayer().getLayer() instanceof Phase)) {
            String msgText = "You can only use this tool for drawing into shape or phase layers";
            JOptionPane.showMessageDialog(null, msgText, "Polygon Tool Disabled", JOptionPane.ERROR_MESSAGE);
            newPolygonButton.setSelected(false);
            newLineWithClickButton.setSelected(false);
            newLineButton.setSelected(false);
        }
        else {
		
    		drawingModes.setPolygonTool();
            getGraphicsPanel().getDrawableSection().setActiveLine(null);
            
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Image image = ResourceLoader.getInstance().getImage("freehandpencil.gif");
            customCursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
            graphicsPanel.setCursor(customCursor);
            graphicsPanel.refreshGraphics(false);
        }
		
    }
    
    /**
     * Stop drawing new line
     */
	public void cancelPen() {
		
    	// Ends any line or polygon drawing and returns to the default mode; the toolbar tab focus
    	// set when drawing began is reverted first.
    	SessionWorkspace.revertTabFocusOnToolbar();

		// In new-line mode, a line with at least two vertices is kept: the canvas and unit list
		// redraw and the line is deactivated. This check runs before the short-line deletion
		// below.
		if (getDrawingModes().newLine() && getGraphicsPanel().getDrawableSection().getActiveLine() != null && getGraphicsPanel().getDrawableSection().getActiveLine().getVertices() !=null && getGraphicsPanel().getDrawableSection().getActiveLine().getNumVertices() > 1) {

			getGraphicsPanel().refreshGraphics(true);
			getUnitListPanel().refreshGraphics();
			getGraphicsPanel().getDrawableSection().deactivateLine(true);
		}		
		// discard an active line with fewer than two vertices
		LineInSection lis = getGraphicsPanel().getDrawableSection().getActiveLine();
		if(lis != null && lis.getNumVertices() < 2) getGraphicsPanel().getDrawableSection().deleteLine();
		
		// Buttons, flag and cursors are reset whatever happened to the line, then the window
		// revalidates and repaints.
		drawingModes.setDefaultMode();
		newLineButton.setSelected(false);
		newLineWithClickButton.setSelected(false);
		drawingNewLine = false;
		newPolygonButton.setSelected(false);
		customCursor = defaultCursor;
    	graphicsPanel.setCursor(defaultCursor);
    	validate();
    	repaint();
	
				
	}
	/*
	 * Mechanism to exit drawing mode for a primitive shape (ellipse/rectangle) and return to default mode
	 */
	public void cancelPrimitiveShapeMode() {

		// Unlike cancelPen, this leaves the active line and the buttons alone and only resets the
		// drawing mode and cursor.
		drawingModes.setDefaultMode();
		customCursor = defaultCursor;
    	graphicsPanel.setCursor(defaultCursor);
    	validate();
    	repaint();
	
	}

    /**
     * Toggle the animation of the section panel
     */
    public void animate() {
    	
    	// Toggle: the flag, drawingModes and the canvas animation are switched together.
    	if (animating) {
    		animating = false;
    		drawingModes.setDefaultMode();
    		getGraphicsPanel().stopAnimate();
    	}
    	else {
    		drawingModes.setAnimating();
    		animating = true;
    		getGraphicsPanel().startAnimate();
    	}
    	
    }
    
    public void display() {

        setVisible(true);
        
    }

    public SectionPanel getGraphicsPanel() {
        return graphicsPanel;
    }
    
    private void setGraphicsPanel(SectionPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;
    }
    
    private SectionWindow getWindow() {
        return this;
    }

    public WZLocationPanel getWZLocationPanel() {
        return wzLocPanel;
    }
    
    private void setWZLocationPanel(WZLocationPanel wzLocPanel) {
        this.wzLocPanel = wzLocPanel;
    }
    
    public UnitListPanel getUnitListPanel() {
        return unitListPanel;
    }

    private void setUnitListPanel(UnitListPanel ulPanel) {
        this.unitListPanel = ulPanel;
    }

    public Scaling getScaling() {
        return scaling;
    }
    
    public Scope getScope() {
        return scope;
    }
    
    public Cursor getDefaultCursor() {
    	return defaultCursor;
    }
    public Cursor getCustomCursor() {
    	return customCursor;
    }
    
    /**
     * Syncs the toolbar with the session's active code. The code button's text, colour icon and
     * tooltip change; shape tools are enabled only for SHAPE, and freehand is disabled for ARROW,
     * both ignoring case. A null code changes nothing.
     */
    public void setCurrentUnit() {
    	
    	String activeCode = SessionWorkspace.getNewLineName();
        if (activeCode != null)
		{
            cButton.setIcon(SessionWorkspace.getColourSquareAsIcon(activeCode));
            cButton.setToolTipText("Active drawing code: " + activeCode + ", click to change");
			cButton.setText(activeCode);
			cButton.validate();
			
			//enable/disable drawing of primitive ellipse/rectangle
			
			boolean isShapeCode = activeCode.equalsIgnoreCase("SHAPE");			
			drawEllipseButton.setEnabled(isShapeCode);
            drawRectangleButton.setEnabled(isShapeCode);
			
			//enable pen (freehand) button only if the active code isn't arrow...
			boolean isArrowCode = !activeCode.equalsIgnoreCase("ARROW");
			newLineButton.setEnabled(isArrowCode);
		}

    }
    
    /**
     * Access to drawing modes class
     * @return
     */
    public DrawingModes getDrawingModes() {
    	return drawingModes;
    }
    
    /**
     * Get the CrossSection
     * @return
     */
    public CrossSection getCrossSection() {
    	return cs;
    }
    
    /**
     * Set the CrossSection
     * @param newCS
     */
    public void setCrossSection(CrossSection newCS) {
    	this.cs = newCS;
    }
    
    /**
     * Control the base visibility of all lines of a unit in the section.
     */
    public void updateVisibilityOfLines(String unitCode, boolean visible) {
    	
    	// Codes are stored upper-cased, so sand and SAND share one entry; a null code is printed
    	// but not stored.
    	System.out.println("Setting " + unitCode + " to visible = " + visible);
    	if (unitCode == null) return;
    	unitCode = unitCode.toUpperCase();
    	lineVisibility.put(unitCode, visible);
    
    }
    
    /**
     * Set up the initial list of line visibilities for 
     * all units when a section has been opened.
     */
    private void setInitialVisibilityForAllLines() {
    	
    	// Each correlation line's rock code starts visible.
    	if(cs.getCorrelationLines() != null) {
   		   for(CorrelationLine eachCorr : cs.getCorrelationLines()) {
   			lineVisibility.put(eachCorr.getRockCode().toUpperCase(), true);
	        }
    	}
    	
    	if(cs.getFaultStickLines() != null) {
  		   for(FaultStick eachFT : cs.getFaultStickLines()) {
  			   // Fault-stick vertices snapped to a Y-fault or to the section extent also
  			   // contribute the snapped object's rock code. The casts rely on the isSnappedTo
  			   // checks, and null codes are skipped.
  			   for(WZVertex eachV : eachFT.getVertices()) {
	       			if(eachV.isSnappedToYFault() && ((FaultFaultSnapObject)eachV.getSnappedObject()).getRockCode() != null) lineVisibility.put(((FaultFaultSnapObject)eachV.getSnappedObject()).getRockCode().toUpperCase(), true);
	       			else if(eachV.isSnappedToSectionExtent() && ((SectionExtentSnapObject)eachV.getSnappedObject()).getRockCode() != null) lineVisibility.put(((SectionExtentSnapObject)eachV.getSnappedObject()).getRockCode().toUpperCase(), true);
  			   }
	        }
    	}

    }
    
    public boolean isUnitVisible(String unitCode) {
    	
    	// Case-insensitive lookup; null or unknown codes read as hidden.
    	if (unitCode == null) return false;
    	unitCode = unitCode.toUpperCase();
        if (lineVisibility.containsKey(unitCode))
        {
        	return lineVisibility.get(unitCode);
        }
        return false;

    }
    
    public void updateVisibilityWithDeletedLines(String unitCode) {
    	
    	// Removes a code's visibility entry only when nothing in the section still uses it. That
    	// means no correlation line and no fault-stick vertex snapped to a Y-fault or section
    	// extent has that code, compared ignoring case.
    	boolean inUse = false;
    	
        if(cs.getCorrelationLines() != null) {
        	for(CorrelationLine eachCorr : cs.getCorrelationLines()) {
            	if(eachCorr.getRockCode().equalsIgnoreCase(unitCode)) {
                	inUse = true;
                    break;
            	}
         	}
        }
        
        if(!inUse && cs.getFaultStickLines() != null) {
        	// The labelled break leaves both loops at the first match.
        	L2: for(FaultStick eachFT : cs.getFaultStickLines()) {
        		for(WZVertex eachV : eachFT.getVertices()) {
        			if(eachV.isSnappedToYFault() && ((FaultFaultSnapObject)eachV.getSnappedObject()).getRockCode() != null && ((FaultFaultSnapObject)eachV.getSnappedObject()).getRockCode().equalsIgnoreCase(unitCode)) {
        				inUse = true;
        				break L2;
        			}
        			else if(eachV.isSnappedToSectionExtent() && ((SectionExtentSnapObject)eachV.getSnappedObject()).getRockCode() != null && ((SectionExtentSnapObject)eachV.getSnappedObject()).getRockCode().equalsIgnoreCase(unitCode)) {
        				inUse = true;
        				break L2;
        			}
        		}
        	}
        }
            	
    	// Removal uses the upper-cased key, matching how codes are stored.
    	if(!inUse && unitCode != null) lineVisibility.remove(unitCode.toUpperCase());

    }
    
    public void updateVisibilityWithDeletedImages(VerticalRegisteredImage vri) {

    	// Drops the image's visibility entry only when the section no longer lists it among its
    	// associated images; its settings entry is kept.
    	boolean inUse = false;
    	
        if(cs.getAssociatedImages() != null) {
        	for(VerticalRegisteredImage eachImage : cs.getAssociatedImages()) {
        		if(eachImage.equals(vri)) {
                	inUse = true;
                    break;
        		}
        	}
        }
                	
    	if(!inUse) imageVisibility.remove(vri);
    	
    }
    
    public void updateVisibilityOfMeshes(Object ob, boolean visibleTM, boolean visibleSP) {
    	
    	// ob must be a TriangleMesh or a SpatialCoverage, since any other type fails the cast
    	// below; null is ignored.
    	if (ob == null) return;
    
    	if(ob instanceof TriangleMesh) {
    		
    		// Boolean.TRUE.equals treats a missing entry like false, so a mesh added after the
    		// window opened is loaded on first display.
    		if(visibleTM && !Boolean.TRUE.equals(meshLoaded.get(((TriangleMesh)ob)))) {
    			// load the mesh profile
    			 getGraphicsPanel().getDrawableSection().loadSingleMeshProfile((TriangleMesh)ob);
        		meshLoaded.put((TriangleMesh)ob, true);
    		}
        	meshVisibility.put(((TriangleMesh)ob), visibleTM);
        	coverageVisibility.put(((TriangleMesh)ob).getSpatialCoverage(), visibleSP);
    	}
    	else {
        	// A bare coverage has only the coverage flag, and visibleTM is ignored.
        	coverageVisibility.put(((SpatialCoverage)ob), visibleSP);
    	}
    	
  
    }
    
    public void updateVisibilityOfImages(VerticalRegisteredImage vri, boolean visible) {
    	
    	if (vri == null) return;
    	System.out.println("Setting " + vri.getName() + " to visible = " + visible);
    
    	// A settings object is registered the first time an image is seen, so getObjectSettings
    	// has one for it afterwards.
    	imageVisibility.put(vri, visible);
    	if(!objectSettings.containsKey(vri)) objectSettings.put(vri, new GraphicObjectSettings());
    
    }
    
    public void updateVisibilityOfTransects(RasterTransect rt, boolean visible) {
    	
    	if (rt == null) return;
    	System.out.println("Setting " + rt.getName() + " to visible = " + visible);
    
    	transectVisibility.put(rt, visible);
    	// Same registration as for images, applied to raster transects.
    	if(!objectSettings.containsKey(rt)) objectSettings.put(rt, new GraphicObjectSettings());
    
    }
    
    public void updateVisibilityOfGrids(Grid2DDataObject grid, boolean visible) {
    	    	
    	if (grid == null) return;
    	System.out.println("Setting " + grid.getName() + " to visible = " + visible);   	
   	
    	// Profiles are loaded from the section each time the grid is made visible, using the
    	// workspace's node limit; hiding the grid loads nothing.
    	if(visible) cs.loadModelProfiles(grid, SessionWorkspace.getMaxProfileNodes());
    	gridVisibility.put(grid, visible);
    	if(!objectSettings.containsKey(grid)) objectSettings.put(grid, new GraphicObjectSettings());

    
    }
    
    public void updateVisibilityOfModel(Model model, boolean visible) {
    	
    	// Only LayerModels are handled; null and any other model are ignored and get no visibility
    	// entry.
    	if (model == null || !(model instanceof LayerModel)) return;
       	LayerModel layerModel = (LayerModel)model;
    	System.out.println("Setting " + model.getName() + " to visible = " + visible);   	
   	
    	if(layerModel.hasLayers()) {
	    	for(ModelLayer qLayer : layerModel.getLayers()) {
	    		// Layers whose data is a Grid2DDataObject follow the model: when made visible they
	    		// load profiles and show, and when hidden they hide. Layers with other data are
	    		// left untouched.
	    		if(qLayer.hasLayerData() && qLayer.getLayerData() instanceof Grid2DDataObject) {
	    			Grid2DDataObject gdo = (Grid2DDataObject)qLayer.getLayerData();
	    			if(visible) {
		    	    	cs.loadModelProfiles(gdo, SessionWorkspace.getMaxProfileNodes());
		    	    	gridVisibility.put(gdo, true);
	    			}
	    			else gridVisibility.put(gdo, false);
	    		}
	    	}
    	}
    	
    	// The model's own flag and settings are stored even when it has no layers.
    	modelVisibility.put(model, visible);
    	if(!objectSettings.containsKey(model)) objectSettings.put(model, new GraphicObjectSettings());
    
    }
    
    /**
     * Set up the initial list of mesh visibilities for 
     * all units when a section has been opened.
     */
    private void setInitialVisibilityForAllCoverages() {
    	
    	// Meshes loaded in the workspace start hidden and unloaded, while their coverages start
    	// visible; other coverages also start visible.
    	if(SessionWorkspace.getLoadedMeshes() != null) {
    	   for(TriangleMesh eachTM : SessionWorkspace.getLoadedMeshes()) {
    		   meshVisibility.put(eachTM, false);
    		   meshLoaded.put(eachTM, false);
			   coverageVisibility.put(eachTM.getSpatialCoverage(), true);
	        }

    	}
    	
    	if(SessionWorkspace.getCoverages() != null) {
    		for(SpatialCoverage eachSC : SessionWorkspace.getCoverages()) {
    			coverageVisibility.put(eachSC, true);
	        }

    	}

    }
    
    /**
     * Set up the initial list of image visibilities for 
     * all units when a section has been opened.
     */
     private void setInitialVisibilityForAllImages() {
    	    	 
    	// Images already associated with the section start visible, each with fresh settings.
    	if(getCrossSection().getAssociatedImages() != null) {
    		for(VerticalRegisteredImage eachVRI : getCrossSection().getAssociatedImages()) {
    			imageVisibility.put(eachVRI, true);
    			objectSettings.put(eachVRI, new GraphicObjectSettings());
        	}
    	}

    }
     
     /**
      * Set up the initial list of grid visibilities; all grids start hidden.
      */
      private void setInitialVisibilityForAllGrids() {

    	  System.out.println("Setting up list of available grids in section window");
    	  	
    	  // Each Grid2DDataObject gets settings and a hidden entry; other GridDataObject kinds are
    	  // skipped.
    	  List<GridDataObject> allGrids = SessionWorkspace.getAllGrids();
    	  	if(allGrids != null && allGrids.size() > 0) {
    	    
	    	   System.out.println("Adding in " + allGrids.size() + " grid layers");
	    	   
	    	   // build a list of associated Grid2DDataObjects
	    	   for(GridDataObject grid : SessionWorkspace.getAllGrids()) {
	    		   if(grid instanceof Grid2DDataObject) {
		    		   System.out.println("Adding in grid " + grid.getName());
		    		   Grid2DDataObject grid2D = (Grid2DDataObject)grid;
		    		   objectSettings.put(grid2D, new GraphicObjectSettings());
		    		   gridVisibility.put(grid2D, false);
	    		   }
	    	   }
    	  	}
     }
      
    /**
     * Null or unknown meshes read as hidden; the same rule holds for the coverage, grid, image,
     * model and transect checks below.
     */
    public boolean isMeshVisible(TriangleMesh mesh) {
    	
    	if (mesh == null) return false;

        if (meshVisibility.containsKey(mesh))
        {
        	return meshVisibility.get(mesh);
        }
        return false;

    }
    
    public boolean isCoverageVisible(SpatialCoverage sp) {
    	
    	if (sp == null) return false;

        if (coverageVisibility.containsKey(sp))
        {
        	return coverageVisibility.get(sp);
        }
        return false;

    }
    
    public boolean isGridVisible(Grid2DDataObject grid) {
    	
    	if (grid == null) return false;
    	if (gridVisibility.containsKey(grid)) return gridVisibility.get(grid);
       
        return false;

    }
    
    public boolean isImageVisible(VerticalRegisteredImage vri) {
    	
    	if (vri == null) return false;

        if (imageVisibility.containsKey(vri))
        {
        	return imageVisibility.get(vri);
        }
        return false;

    }

    public boolean isModelVisible(Model obj) {
    	
    	if (obj == null) return false;

        if (modelVisibility.containsKey(obj))
        {
        	return modelVisibility.get(obj);
        }
        return false;

    }
    
    public boolean isTransectVisible(RasterTransect obj) {
    	
    	if (obj == null) return false;

        if (transectVisibility.containsKey(obj))
        {
        	return transectVisibility.get(obj);
        }
        return false;

    }
    
  	/**
  	 * Matches when this window's section and the given one have equal hash codes, so the result
  	 * follows CrossSection's hashCode.
  	 */
  	public boolean containsSection(CrossSection theSection) {
  		
  		if(getCrossSection().hashCode() == theSection.hashCode()) return true;
  		return false;
  		
  	}
  	
  	public void calcStats() {
  		
  		// Sums polygon areas per upper-cased rock name and shows a table of name, area and
  		// percentage of the total.
  		DrawableSection ds = getGraphicsPanel().getDrawableSection();
  		Map<String, Double> areas = new HashMap<String, Double>();
  		List<PolygonWZ> polys = ds.getPolygonEngine().getListPolygons();
  		double totalArea = 0.0;
  		
  		for(PolygonWZ poly : polys) {
  			List<PointXY> points = new ArrayList<PointXY>();
  			for(WZVertex vertex : poly.getVertices()) {
  				// Each vertex becomes a planar point of distance W and elevation Z, so areas are
  				// in W units times Z units.
  				points.add(new Coord(vertex.getW(), vertex.getZ()));
  			}
  			
  			double area = PointLineUtils.getPolygonArea(points);
  			// Names that differ only in case add into one total.
  			Double currentArea = areas.get(poly.getRockName().toUpperCase());
  			if(currentArea == null) currentArea = 0.0;
  			currentArea += area;
  			totalArea += area;
  			areas.put(poly.getRockName().toUpperCase(), currentArea);
  		}
  		String nl = System.getProperty("line.separator");
  		StringBuffer sb = new StringBuffer();
  		sb.append("LAYER\tAREA (sq.m)\t%" + nl);
  		// HashMap iteration order is unspecified, so rows come out in no fixed order.
  		for(String key : areas.keySet()) {
  			Double layerArea = areas.get(key);
  			// The percentage is layer area over total area times 100; areas of 300 and 100 give 75
  			// and 25.
  			String s = key + "\t" + layerArea + "\t" + ((layerArea.doubleValue() / totalArea) * 100) + nl;
  			sb.append(s);
  		}
  		// The dialog receives the section name and the tab-separated table text.
  		GenericTextDialog gtd = new GenericTextDialog(this.getCrossSection().getName(), sb.toString());
  	}
    
    /**
     * Export the section polygons and faults as SVG
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void exportSVG() throws IOException, FileNotFoundException {
    	    	
	    // Writes the section's polygons, plus fault sticks when present, to an SVG file of its
	    // own, separate from the toolbar's canvas export.
	    JFileChooser chooser = new JFileChooser();
	    FileNameExtensionFilter filter = new FileNameExtensionFilter("SVG file (*.svg)", "svg");
	    chooser.setFileFilter(filter);
	    chooser.setDialogTitle("Export Cross-Section as SVG");
	    // The chooser starts in the process working directory, not the session's current directory
	    // used by the toolbar exports.
	    chooser.setCurrentDirectory(new File("."));
	    int returnVal = chooser.showSaveDialog(null);

	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	        String fileName = chooser.getSelectedFile().getPath();
	        if(fileName == null) return;
	        // The extension test ignores case, so Out.SVG is kept as is and out gets .svg
	        // appended.
	        if(!fileName.toUpperCase().endsWith(".SVG")) fileName += ".svg";

	   	 	DrawableSection ds = getGraphicsPanel().getDrawableSection();
	
	   	    // Write errors propagate to the caller as IOException.
	   	    FileWriter filew = new FileWriter(fileName);
	   	    BufferedWriter buffw = new BufferedWriter(filew);
	   	    String nl = System.getProperty("line.separator");
	
	   	    buffw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl);
	   	    buffw.write("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">" + nl);   	 
	   	    buffw.write("<!-- Creator: " + SessionWorkspace.getApplicationName() + "p -->" + nl);
	   	    // The viewBox width is the section length and its height a fixed 2000 units, so the
	   	    // coordinates below map one to one from W and flipped Z.
	   	    buffw.write("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 " + cs.getLength() + " 2000\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">" + nl);
	   	    buffw.write("<defs>" + nl);
	   	    buffw.write("</defs>" + nl);
	   	    buffw.write("<g id=\"" + cs.getName() + "_POLYGONS" + "\">" + nl);
	   	    buffw.write("<title>" + cs.getName() + "_POLYGONS" + "</title>" + nl);
	   	    buffw.write("<desc>" + nl);
	   	    buffw.write("Geological Cross-Section Polygons" + nl);
	   	    buffw.write("</desc>" + nl);
	   	    buffw.write("<metadata id=\"" + SessionWorkspace.getApplicationName() + "\"/>" + nl);
	   	    
	   		// SVG y grows downward, so elevations are flipped against a reference 30 units above
	   		// the scope's top. With ZMax 100 the reference is 130: a vertex at Z 100 lands at y
	   		// 30, and one at Z -50 at y 180.
	   		double topMargin = 30;
	   		double topRef = scope.getZMax() + topMargin;
	   	    for(PolygonWZ polygon : ds.getPolygonEngine().getListPolygons()) {
	   	    	buffw.write("<polygon points=\"");
	   	    	for(WZVertex vertex : polygon.getVertices()) {
	   	    		buffw.write(vertex.getW() + "," + (topRef - vertex.getZ()) + " ");
	   	    	}
	   	    	
	   	    	Color c = SessionWorkspace.getRockColour(polygon.getRockName());
	   	    	// Rock colour as lowercase hex; red 255, green 128, blue 0 gives #ff8000.
	   	    	String hex = String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	   	    	buffw.write("\" style=\"fill:" + hex + ";stroke:black;stroke-width:1\" desc=\"" + polygon.getRockName() + "\" />" + nl);
	   	    }
	   	    
	    	buffw.write("</g>" + nl);
	   	    
	   	    // The fault group is written only when the section has fault sticks; each stick
	   	    // becomes an unfilled black polyline using the same W and flipped-Z mapping.
	   	    if(cs.hasFaultStickLines()) { 
	    	    buffw.write("<g id=\"" + cs.getName() + "_FAULTS" + "\">" + nl);
	    	    buffw.write("<title>" + cs.getName() + "_FAULTS" + "</title>" + nl);
	    	    buffw.write("<desc>" + nl);
	    	    buffw.write("Geological Cross-Section Faults" + nl);
	    	    buffw.write("</desc>" + nl);
	    	    buffw.write("<metadata id=\"BGS Groundhog Desktop\"/>" + nl);
	
	            for(FaultStick fs : cs.getFaultStickLines()) {
		   	    	buffw.write("<polyline points=\"");
		   	    	for(WZVertex vertex : fs.getVertices()) {
		   	    		buffw.write(vertex.getW() + "," + (topRef - vertex.getZ()) + " ");
		   	    	}
		   	    	buffw.write("\" style=\"fill:none;stroke:black;stroke-width:2\" desc=\"Fault\" />" + nl);
	            }
		   	    
		    	buffw.write("</g>" + nl);
	   	    }
	   	    
	   	    // Writes the section name as a label near the top-left, before the closing tag.
	   	    buffw.write("<text x=\"0\" y=\"20\" fill=\"black\">" + cs.getName() + "</text>" + nl);
	   	    buffw.write("</svg>" + nl);
	   	    
	   	    // Both writers are flushed and closed before returning.
	   	    buffw.flush();
	   	    buffw.close();
	   	    filew.close();

	    }
	    
    }
    
    public boolean isProfileFrozen() {
    	return profileFrozen;
    }
    
    public void setProfileFrozen(boolean frozen) {
    	profileFrozen = frozen;
    }
    
    /**
     * Show / hide polygon borders
     *
     */
    public void togglePolygonDrawing() {
    	// Toggles and redraws; the flag is read back through isShowPolygonBorders.
    	showPolygonBorders = !showPolygonBorders;
    	getGraphicsPanel().refreshGraphics(false);
    }
    
    public boolean isShowPolygonBorders() {
        return showPolygonBorders;
    }

    /**
     * Show / hide polygon colour fill
     *
     */
    public void toggleColourFill() {
    	// Same toggle-and-redraw pattern, for colour fill.
    	colourFill = !colourFill;
    	getGraphicsPanel().refreshGraphics(false);
    }
    
    public boolean isColourFilled() {
        return colourFill;
    }

    /**
     * Show / hide polygon pattern fill
     *
     */
    public void toggleOrnamentFill() {
    	ornamentFill = !ornamentFill;
    	getGraphicsPanel().refreshGraphics(false);
    }
    
    public boolean isOrnamentFilled() {
        return ornamentFill;
    }

    /**
     * Show / hide polygons
     *
     */
    public void setPolygons(boolean polygons) {
    	// Sets rather than toggles, and redraws with true, unlike the toggles above.
    	showPolygons = polygons;
    	getGraphicsPanel().refreshGraphics(true);
    }
    
    public boolean isShowPolygons() {
        return showPolygons;
    }

    /**
     * Generate new section profile from fixed elevation value.
     *
     */
    public void generateFixedProfile() {
    	
    	String elevation = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Absolute Elevation (metres)", "Elevation", JOptionPane.QUESTION_MESSAGE);
    	if(elevation != null) {
    		// Non-numeric input is reported and changes nothing. A cancelled dialog changes nothing.
    		double elevationD = 0.0D;
    		try {
    			elevationD = Double.parseDouble(elevation);
    		}
    		catch (Exception e) {
    			System.out.println("Elevation not a number");
    			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Elevation must be a number", "Elevation", JOptionPane.ERROR_MESSAGE);
    			return;
    		}
    		// The parsed value, for example 125.5 from the text 125.5, goes to the drawable
    		// section along with a second argument of 10.
    		graphicsPanel.getDrawableSection().setFixedElevationProfile(elevationD, 10);
    	}
    }
    
 
    /**
     * Generate new section profile from borehole tops.
     *
     */
    public void generateProfileFromBoreholeTops() {
    	// Delegates entirely to the drawable section.
    	graphicsPanel.getDrawableSection().generateProfileFromBoreholeTops();
    }

    public GraphicObjectSettings getObjectSettings(Object o) {
    	// Null for objects never registered, either by the initial seeding or by a visibility
    	// update.
    	return objectSettings.get(o);
    }
    
    public boolean gridVisibilityChanged() {
    	return gridVisibilityChanged;
    }
    
    public void setGridVisibilityChanged(boolean gridVisibilityChanged) {
    	// Stores the flag, then redraws the canvas and the grids panel so both reflect it.
    	this.gridVisibilityChanged = gridVisibilityChanged;
    	graphicsPanel.refreshGraphics(false);
    	getSectionGridsPanel().refreshGraphics();
    }
	 
    public SectionGridsPanel getSectionGridsPanel() {
    	return gridsPanel;
    }

    public void setLegendVisible(boolean b) {
    	// These setters do not redraw, unlike the toggle methods.
    	legendVisible = b;
    }
    
    public boolean isLegendVisible() {
    	return legendVisible;
    }
    
    public void setKinkPointsVisible(boolean b) {
    	kinkPointsVisible = b;
    }
    
    public boolean areKinkPointsVisible() {
    	return kinkPointsVisible;
    }
 
	@Override
	public void updateClockWatcher(TimeKeeper tk) {
		
		// Redraws on each clock update; any exception is swallowed, which also covers updates that
		// arrive before the canvas exists.
		try {
 	    	getGraphicsPanel().refreshGraphics(false);
		}
		catch (Exception e) {}
	}

	/*    
	 * Print the displayed section
	 */
	public void print() {
	    
	    //Create a printer job for this component
	    PrinterJob pj = PrinterJob.getPrinterJob();
	    pj.setJobName(" Print Component ");

	    // The job prints one page: the canvas translated to the top-left of the printable area.
	    pj.setPrintable(new Printable() {
	    	public int print(Graphics pg, PageFormat pf, int pageNum) {
		        // Returning NO_SUCH_PAGE for any page after the first tells the print system there
		        // is exactly one page.
		        if(pageNum > 0) return Printable.NO_SUCH_PAGE;
		
		        Graphics2D g2 = (Graphics2D)pg;
		        // Shifts the origin to the printable area so the page margins are not drawn over;
		        // the canvas is painted at its screen size with no scaling.
		        g2.translate(pf.getImageableX(), pf.getImageableY());
	    		getGraphicsPanel().paint(g2);
	    		
	    		return Printable.PAGE_EXISTS;
	    	}
	    });
    
	    // present a dialog asking for the printer, other settings, initiate the printing
	    if(pj.printDialog()) {

	        // A PrinterException is reported. Nothing prints if the dialog above was cancelled.
	        try {
	            pj.print();
	        }
	        catch (PrinterException e) {
	            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Printing failed: " + e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
	        }
	    }

	}
	
	/**
	 * Return an instance of SectionWindowConfiguration, creating one if it doesn't already exist
	 * @return The SectionWindowConfiguration for this window (new or otherwise)
	 */
	public SectionWindowConfiguration getWindowConfiguration() {
		// Created on first request with the section's name and the section itself, then seeded
		// with geology, borehole and terrain layers. windowConfig is assigned before the force
		// calls because each of them adds its layer through windowConfig.
		if(windowConfig == null) {
			windowConfig = new SectionWindowConfiguration();
			windowConfig.setName(cs.getName());
			windowConfig.setCrossSection(cs);
			forceGeologyVisible();
        	forceBoreholesVisible();
        	forceTerrainProfileVisible();
		}
		return windowConfig;
	}

	/*
	 *  Add the layer to, or remove it from, the slider objects
	 */
	public void toggleSliderLayer(ProfileWindowLayer w) {
		// Membership toggle using equals; null is ignored.
		if(w != null) {
			if(activeSliderObjects.contains(w)) activeSliderObjects.remove(w);
			else activeSliderObjects.add(w);
		}
	}

	/**
	 * Is the specified window layer being used to display slider data?
	 * @param w ProfileWindowLayer
	 * @return True or false
	 */
	public boolean isInSliderLayer(ProfileWindowLayer w) {
		// Null is treated as not in the slider set.
		if(w != null && activeSliderObjects.contains(w)) return true;
		return false;
	}
	
	public void refresh() {
		validate();
		repaint();
	}


    /**
     * Adds one or more profile layers to the existing list for this window.
     * 
     * @param layers List of added profile layers.
     */
    private void addLayers(List<ProfileLayerable> layers) {

      // Each entry becomes a new window layer inserted into windowConfig, which must be set. The
      // exception is CreateProfileLayerOption entries, which build their own layer through
      // getNewLayer and insert nothing here.
      for (ProfileLayerable l : layers) {
    	  
    	  ProfileWindowLayer wl = new ProfileWindowLayer();
    	  
          if(l instanceof CreateProfileLayerOption) {
           ((CreateProfileLayerOption)l).getNewLayer(this);
          }
          else {

	           // A plain image is wrapped in a VerticalRegisteredImage sized to the current view:
	           // the panel corners (0,0) and (width,height) are translated to W and Z, so the
	           // image first covers exactly the visible area. The image is associated with the
	           // section and replaces l for the rest of the loop body.
	           if(l instanceof GenericImage) {

	        	    // Create a block representing the image size
	        	   	VerticalRegisteredImage vri =  new VerticalRegisteredImage(((GenericImage)l).getName());
	        	   	Point2D.Double p1 = PanelCoordinateTranslation.translatePanelXYToWZ(0, 0, getScaling(), getScope());
	        	   	Point2D.Double p2 = PanelCoordinateTranslation.translatePanelXYToWZ(getGraphicsPanel().getWidth(), getGraphicsPanel().getHeight(), getScaling(), getScope());
	        	   	vri.setTopLeft(p1.getX(), p1.getY());
	        	   	vri.setBottomRight(p2.getX(), p2.getY());

	           		getCrossSection().associateImage(vri);
	        	  	l = vri;
	           }
       
	           // Phase layers by default, with labels, etc.
	           if(l instanceof Phase) {
	        	   // Phase layers start with source, pathway, receptor and contaminant display
	        	   // turned on, and labels on.
	        	   wl.setSourceVisible(true);
	        	   wl.setPathwaysVisible(true);
	        	   wl.setReceptorsVisible(true);
	        	   wl.setContaminantsVisible(true);
	        	   wl.getAuxiliaryAttributes().setAttributeValue("LABELS_VISIBLE", "TRUE");
	           }

	           // Graticules start with all four axes and both grid directions on, stored as the
	           // string true.
	           if(l instanceof GraticuleLayer) {
	        	   wl.getAuxiliaryAttributes().setAuxiliaryAttribute("LEFT_AXIS_VISIBLE", Boolean.toString(true));
	        	   wl.getAuxiliaryAttributes().setAuxiliaryAttribute("RIGHT_AXIS_VISIBLE", Boolean.toString(true));
	        	   wl.getAuxiliaryAttributes().setAuxiliaryAttribute("TOP_AXIS_VISIBLE", Boolean.toString(true));
	        	   wl.getAuxiliaryAttributes().setAuxiliaryAttribute("BOTTOM_AXIS_VISIBLE", Boolean.toString(true));
	        	   wl.getAuxiliaryAttributes().setAuxiliaryAttribute("HORIZONTAL_GRID_VISIBLE", Boolean.toString(true));
	        	   wl.getAuxiliaryAttributes().setAuxiliaryAttribute("VERTICAL_GRID_VISIBLE", Boolean.toString(true));
	           }
	           
	           if(l instanceof MarkersProfileLayer) { // Special case for markers because they need further configuration before their layer is created
	        	   wl.setType(l.getLayerType());
	        	   wl.setLayer(l);
	        	   wl.setName("MARKER");
	        	   // The marker dialog configures wl before the layer is inserted.
	        	   AttributeSelectionDialog d = new AttributeSelectionDialog(this, wl, null);
	
	        	   // A cancel returns from the whole method, so any layers after the marker in the
	        	   // list are not added either.
	        	   if(!d.wasMarkerAdded()){
	        		   System.out.println("user pressed cancel - marker layer not added");
	        		   return;
	        	   }
	           }
	           else {
	           
		           wl.setType(l.getLayerType());
			       wl.setLayer(l);
			       wl.setName(l.getLayerLabel());
	           }
	           
	           wl.setVisible(true);    
	           wl.setTransparency(50); // default transparency
	           // No transparency for annotations
	           if(l instanceof AnnotationCollection) wl.setTransparency(0);
	           windowConfig.insertLayer(wl);
          } 
      }

    }
    
    
	public ProfileWindowLayer getActiveLayer() {
		// Delegates to layerControl, so it needs buildGUI to have run.
		return layerControl.getActiveLayer();
	}
	
	public void setActiveLayer(ProfileWindowLayer wl) {
		// Selecting a layer also refreshes the control, passing false.
		layerControl.setActiveLayer(wl);
		layerControl.refresh(false);
	}

	public boolean isSliderActive() {
		return sliderActive;
	}

	/**
	 * A slider position of -1 marks it as never placed, so the first activation puts it
	 * mid-canvas, for example at 450 on a 900-pixel-wide panel. A position set earlier is kept on
	 * later activations.
	 */
	public void setSliderActive(boolean sliderActive) {
		this.sliderActive = sliderActive;
		
		// Sensible initial position?
		if(sliderActive && graphicsPanel.getSliderPosition() == -1) graphicsPanel.setSliderPosition(graphicsPanel.getWidth() / 2);
		
	}
	
	/**
	 * True if we have any slider objects
	 * @return
	 */
	public boolean hasSliderObjects() {
		// The null check guards the getter; the field itself is created at construction.
		if(getActiveSliderObjects() != null && !getActiveSliderObjects().isEmpty()) return true;
		return false;
	}

	public List<Object> getActiveSliderObjects() {
		return activeSliderObjects;
	}

	public void resetPalette() {
		getGraphicsPanel().resetPalette();
	}
	
	/**
	 * Get the associated marker window layer
	 * @return
	 */
	public ProfileWindowLayer getAssocMarkerWindowProfileLayer() {
		return assocMarkerWindowLayer;
	}
	
	/**
	 * Set the associated marker window layer
	 */
	public void setAssocMarkerWindowProfileLayer(ProfileWindowLayer pwl, boolean remember) {
		assocMarkerWindowLayer = pwl;
		rememberMarkersLayer = remember;
	}

	/**
	 * Get the visible marker layers that have a marker attribute, or null if there are none
	 */
	  public ProfileWindowLayer[] getMarkerLayers() {
		
		// Collects visible marker layers that carry a MARKER_ATTRIBUTE_NAME attribute, in
		// configuration order. It goes through getWindowConfiguration, so calling it can create
		// the default configuration.
		List<ProfileWindowLayer> markerNames = null;
		int numVisibleMarkerLayers = 0;
			
		if(getWindowConfiguration().hasLayers()) {

			for(ProfileWindowLayer wl : getWindowConfiguration().getLayers()) {

				if(wl.getLayer() instanceof MarkersProfileLayer && wl.isVisible() && wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("MARKER_ATTRIBUTE_NAME")) {
					numVisibleMarkerLayers++;

					if(markerNames == null) markerNames = new ArrayList<ProfileWindowLayer>();
					 
					markerNames.add(wl);
				}
			}
		}
		
		// The counter and the list grow together, so the array is exactly the list's size; with no
		// matches the method returns null rather than an empty array.
		if(markerNames != null && numVisibleMarkerLayers > 0) {
			ProfileWindowLayer[] markerAttributes = new ProfileWindowLayer[numVisibleMarkerLayers];
			int i = 0;
			for(ProfileWindowLayer mpl : markerNames) {
				markerAttributes[i] = mpl;
				i++;	
			}
			return markerAttributes;
			
		
		}
		else return null;
			
	}
	
	/**
	 * Mechanism for manual refresh of markers
	 */
	public void manualRefresh()
	{
        // Runs the same marker detection as the constructor, then clears the drawable section's
        // model slices and redraws.
        CrossSectionMarkerCollection markers = new CrossSectionMarkerCollection(CrossSectionUtils.detectMarkers(cs, ShapeLayerManager.getAllLayers()));
        // The marker collection needs to be set in the section here
        cs.setMarkerCollection(markers);
        getGraphicsPanel().getDrawableSection().clearModelSlices();
		getGraphicsPanel().refreshGraphics(false);

	}

	private void updateProfileWindowLayer() {
		
		// Runs after undo and redo. Each shape or annotation window layer is looked up again in cs
		// by its UUID, so it refers to the layer object the section holds now; other layer types
		// are left as they are.
		for(ProfileWindowLayer pwl : windowConfig.getLayers()) {
			
			// Reset the layer of cross-section window layers (types 7 and 12)
			if(pwl.getType().intValue() == ProfileWindowLayer.SHAPE_LAYER || pwl.getType().intValue() == ProfileWindowLayer.ANNOTATION_LAYER){
				pwl.setLayer(cs.getLayer(pwl.getUUID()));
			}
		}
		
	}

	/*
	 * Enabling or disabling redo/undo button.
	 */
	public void enableDisableUndoRedoButtons() {
		
    	// Each button mirrors Undoer's state for this section.
    	if(Undoer.canRedo(cs)) {
    		redoButton.setEnabled(true);
    	}
    	else {
    		redoButton.setEnabled(false);
    	}
    	
    	if(Undoer.canUndo(cs)) {
    		undoButton.setEnabled(true);
    	}
    	else {
    		undoButton.setEnabled(false);
    	}
		
	}

	/**
	 * Set the vertical exaggeration
	 * @param ve
	 */
	public void setVerticalExaggeration(double ve) {
		// ve is boxed as a Double, which the cast in changeVertExag requires. Setting the combo
		// keeps its display in step before the value is applied to Scaling and the configuration.
		verExagCombo.setSelectedItem(ve);
		changeVertExag();
	}
	

}
