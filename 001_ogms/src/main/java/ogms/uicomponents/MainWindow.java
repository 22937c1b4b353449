/*
 * Builds and runs the application's main frame: a white button bar and tabbed tool panel inside a
 * navigation pane, a status bar with a progress bar and log-template chooser, and, when windows
 * are docked, split tabs for map/log windows above section windows. The constructor initialises
 * SessionWorkspace first, then builds the GUI, then the popup main menu, then starts the 3D
 * subsystem, because every builder reads settings from SessionWorkspace and the menu must exist
 * before its button is pressed. Most menu actions open a file chooser, read the file through
 * GOReader or a loader, hand the result to SessionWorkspace and remember the chooser's folder as
 * the current directory. Loading a project reads the chosen file plus sibling files that share its
 * stem on a worker thread in loadAll, then restores saved windows; saving goes through
 * WorkspaceSaver. Work done on worker threads posts its progress and dialogs back to the Swing
 * event thread with SwingUtilities.invokeLater.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import ogms.context.SessionWorkspace;
import ogms.opengl.Run3D;
import ogms.utilities.ResourceLoader;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.stratigraphy.StratColumn;
import ogms.io.loaders.DADLoader;
import ogms.io.loaders.DictionaryLoader;
import ogms.io.loaders.GeotechnicalLoader;
import ogms.io.loaders.LandslidesLoader;
import ogms.io.loaders.PostcodeLoader;
import ogms.io.loaders.PropBASELoader;
import ogms.io.loaders.SOBILoader;
import ogms.io.loaders.SSDLoader;
import ogms.utilities.TemplateNameComparator;
import ogms.webservices.GWSClient;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.model.ModellingEngine;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import java.awt.geom.Rectangle2D;
import java.io.File;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import ogms.api.util.ReAttributor;
import ogms.context.ShapeLayerManager;
import ogms.datamanipulationutilities.DepthCutOffUtility;
import ogms.io.DatabaseHandler;
import ogms.licensing.LicenseManager;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.spikesolutions.ASCIIGridMinMaxWidget;
import ogms.spikesolutions.Tumblebobs;
import ogms.uicomponents.wizard.InitiateWizardDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTileServer;
import java.awt.Desktop;
import java.io.IOException;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.api.grid.Regular3DGrid;
import ogms.api.stratigraphy.FaultPropertiesDeducer;
import ogms.api.stratigraphy.SidePredictor;
import ogms.context.PropertyIO;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.io.GOReader;
import javax.swing.JDialog;
import ogms.dbplugin.PostgreSQLConnector;
import ogms.io.XLSXLoader;
import ogms.io.loaders.AsciiGridLoader;
import ogms.io.loaders.BoreholeFileLoader;
import ogms.io.loaders.LASFileLoader;
import ogms.uicomponents.widgets.VulcanImportDialog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.io.ContourLoader;
import uk.ac.draviren.squirrel.api.io.LegendImporter;
import uk.ac.draviren.squirrel.api.io.LineOfSectionLoader;
import uk.ac.draviren.squirrel.api.io.ReferencesLoader;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import java.io.FileNotFoundException;
import ogms.api.grid.DatGenerator;
import ogms.api.grid.DataIO;
import ogms.api.grid.GridPropertyDefinition;
import ogms.io.AGSBoreholeData;
import ogms.io.loaders.EAFloodLoader;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.utilities.MeshAssociator;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.ShapeLoader;
import uk.ac.draviren.squirrel.api.io.geophysical.RasterTransectImporter;
import uk.ac.draviren.squirrel.api.io.geovisionary.VoxelIO;
import uk.ac.draviren.squirrel.api.io.gocad.BoreholeWellLoader;
import uk.ac.draviren.squirrel.api.io.gocad.TSurfLoader;
import uk.ac.draviren.squirrel.api.io.gsi3d.GSIPRLoader;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import javax.swing.ButtonGroup;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.TextureImageLoader;
import ogms.crypt.LogonEncrypterIII;
import ogms.io.XYZExport;
import ogms.io.exporters.GLEGExport;
import ogms.io.exporters.GVSExport;
import ogms.io.loaders.ImageLoader;
import ogms.plugins.PluginManager;
import uk.ac.draviren.squirrel.api.io.DictionaryImporter;
import uk.ac.draviren.squirrel.api.io.function.FunctionReader;
import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedWriter;
import java.io.FileWriter;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import ogms.importexport.GSI3DExport;
import ogms.utilities.FileUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.Project;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import java.util.Map;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.AnnotationsLayerManager;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.PointLayerManager;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.uicomponents.csm.NetworkDiagramPanel;
import ogms.uicomponents.csm.NetworkDiagramWindow;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.ObjectAssociator;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.WorkspaceHandler;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.LogWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SessionConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.tabular.Table;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import ogms.io.LoadResources;
import ogms.io.WorkspaceSaver;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.io.filters.ASCIIGridImportFilter;
import uk.ac.draviren.squirrel.api.summarydata.GeologicalSummary;
import java.util.Arrays;
import java.util.Collection;
import ogms.api.stratigraphy.StratBuilder;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.uicomponents.stratigraphy.StratCodeSorter;

/**
 * The GroundHog main window.
 */
public class MainWindow extends JFrame 
{
	/**
	 * Main popup menu built once by buildMenuBar at the end of the constructor and shown beside
	 * the hamburger button by menu(). It also serves as the parent component for the
	 * side-prediction messages. It is still null while buildGUI runs, so nothing reached from
	 * buildGUI may show it.
	 */
	private JPopupMenu jpm;
	/**
	 * Vertical split with mapTabs on top and sectionTabs below, created only by the docked branch
	 * of buildMainPanel. The minimize, restore and maximize methods near the end of the class move
	 * its divider as a proportion of its height.
	 */
	private JSplitPane jsp1;
	/**
	 * Horizontal split with the navigation pane on the left and jsp1 on the right; like jsp1 it
	 * exists only in docked mode and is rebuilt on every dock/undock toggle.
	 */
	private JSplitPane jsp2;
	/**
	 * Tabbed tool panel filled by buildToolBar with SETTINGS as tab 0 and DRAW as tab 1; focusTab
	 * and getTabFocusIndex index into it, so that order is relied on by focusDrawTabOnToolbar.
	 */
	private JTabbedPane toolbar;
	/**
	 * Scroll pane created only by buildLeftPanel, which sizes it to 500 x 700 and wraps it in a
	 * plain panel.
	 */
	private JScrollPane scrollingConsole;
	private JButton loadProjectButton;
	private JButton saveProjectButton;
	/**
	 * Status text changed by setDbLoadingLabel: loadAll sets it to red with an hourglass icon
	 * while a project loads and to black with a tick when done, and Clear Session resets it to a
	 * single space.
	 */
	private JLabel dbLoadingLabel = new JLabel(" ");
	/**
	 * The component currently sitting in the centre of topPanel. buildMainPanel records it so
	 * dockUndockAllWindows and rebuildLeftPanel can remove exactly this component before putting a
	 * newly built one in its place.
	 */
	private Component mainPanel = null;
	/**
	 * BorderLayout panel in the content pane whose centre holds mainPanel; swapping its centre is
	 * how the layout changes between docked and undocked without rebuilding the whole frame.
	 */
	private JPanel topPanel = null;
	/**
	 * Docked-mode tabs shared by map windows and log windows. It is set to null in undocked mode,
	 * and addMapWindowToTabs and addLogWindowToTabs test for that before adding anything.
	 */
	private JTabbedPane mapTabs;
	/**
	 * Docked-mode tabs for section windows; null when undocked, which addSectionWindowToTabs
	 * checks before adding a tab.
	 */
	private JTabbedPane sectionTabs;
	/**
	 * Shared progress bar created by buildStatusBar, registered with SessionWorkspace and handed
	 * to background tasks such as the fault deducer, the side predictor and the LAS loader so they
	 * can report progress.
	 */
	private JProgressBar progressWidget;
	private JToolBar statusBar;
	/**
	 * Shows the current drawing line style as text, tooltip and icon; updateLineStyle rewrites all
	 * three whenever the session line style changes.
	 */
	private JLabel lineStyleLabel;
	/**
	 * Twelve-cell grid (2 rows of 6) of rock-code buttons that updateRecentRockCodes empties and
	 * refills from the session's recent codes.
	 */
	private JPanel recentCodesPanel;
	/**
	 * DRAW tab panel stacked on a Y-axis BoxLayout: line-style label, pen density slider,
	 * smoothing slider and the recent codes grid, in that order.
	 */
	private JPanel drawTab;
	/**
	 * Lists the loaded 2D grids; choosing one makes it the session model cap, which exports and
	 * profile loading read as the surface layer.
	 */
	private JComboBox capCombo;
	/**
	 * Status-bar combo of log templates sorted by name. Its current listener is kept in
	 * templateComboListener so updateTemplateCombo can detach it before refilling.
	 */
	private JComboBox templateCombo;
	/**
	 * Basemap layer combo, created only in buildToolBar when map tile servers are available;
	 * updateBasemapCombo fills it with NONE followed by every server name.
	 */
	private JComboBox basemapCombo;
	/**
	 * Global property combo whose first entry is always GEOL UNIT NAME followed by the strat
	 * column's property names; rebuilt whenever a strat column is loaded or built.
	 */
	private JComboBox propertyCombo;
	private JCheckBox showMapSnapsCheck;
	/**
	 * The listener currently attached to templateCombo, or null before the first fill;
	 * updateTemplateCombo uses it to keep exactly one listener on the combo.
	 */
	private ActionListener templateComboListener;
	
	/**
	 * Repository to keep track of all open windows
	 */
	private List<JFrame> listOpenWindows;
	
	/**
	 * Self-reference set first in the constructor. Anonymous listener classes use it as the dialog
	 * parent, because a plain 'this' inside them refers to the listener object, not the frame.
	 */
	private MainWindow mw;
	/**
	 * Tabbed tool panel returned by buildToolBar; buildMainPanel passes it, together with the
	 * button bar, to SessionWorkspace.buildNavPane on every rebuild.
	 */
	private JPanel topTools;
	
	/**
	 * Checked by the 3D-window button: when true the button re-runs Run3D.init before showing the
	 * window and then clears it, so a re-initialisation is tried at most once per setting.
	 */
	protected boolean init3DRequired = false;
	
	/**
	 * Status toolbar returned by buildStatusBar, holding the template combo, progress bar and
	 * messages button; exposed to other code through getStatusBar.
	 */
	private JToolBar progressStatusBar;

	
	/**
	 * Constructor
	 */
	public MainWindow() 
	{
		// Set before anything else so every anonymous listener created by the builders below can
		// already use mw as a parent component.
		mw=this;
		
	    //do some initialization stuff. look after the splash screen
	    SessionWorkspace.getSplashScreen().setMessage("Initializing Resources...");
	    // Start-up order matters here: SessionWorkspace.initialize runs before buildGUI because
	    // every builder reads edition, user type, docking mode, templates and grids from
	    // SessionWorkspace.
	    System.out.println("Initializing resources");
	    SessionWorkspace.initialize();
	    // Each completed start-up stage writes one entry to the start-up log; closeStartUpLogEntry
	    // at the end of the constructor closes that log.
	    SessionWorkspace.writeStartupLogEntry(new StringBuffer("Initialised resources"));

		SessionWorkspace.getSplashScreen().setMessage("Building GUI...");

		// The 1000 x 700 bounds are the size the frame returns to when un-maximised;
		// setExtendedState then opens it maximised on both axes.
		setBounds(0,0,1000,700);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		
		// Closing the frame from its title bar runs closeGroundhog, the same routine the Exit menu
		// item uses, so both paths offer the same save and template prompts.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeGroundhog();
			}
		});
		
		// The title is the application name, a space and the edition word; loadProject later
		// appends the loaded project's file name after this text.
		String pro = "Community";
		if (SessionWorkspace.isProfessionalEdition())
		{
			pro = "Professional "; //one space at end
		}
		
		setTitle(SessionWorkspace.getApplicationName() + " " + pro);
		
		// The frame icon is looked up by the name SessionWorkspace supplies, so the displayed
		// window icon follows the application configuration.
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("License level determined"));

		// The layout is set before buildGUI because buildGUI places topPanel in the BorderLayout
		// centre of the content pane.
		setLayout(new BorderLayout());
		buildGUI();
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("MainWindow gui built"));

	    // The popup menu is built after the GUI. Its items only read fields such as mainPanel and
	    // progressWidget when clicked, and jpm must exist before the hamburger button is first
	    // pressed.
	    jpm = buildMenuBar();
	    
		SessionWorkspace.getSplashScreen().setMessage("Initialising Graphics...");
		
		//now init the 3D subsystem
		try
		{
			// 3D initialisation failure is caught, printed and logged so the main window still
			// opens; the 3D button can try again later when init3DRequired is set.
			Run3D.init();
			SessionWorkspace.writeStartupLogEntry(new StringBuffer("3D window initialised"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SessionWorkspace.writeStartupLogEntry(new StringBuffer("Problem initialising 3D window"));
			// String.valueOf turns a null exception message into the text "null"; passing a null
			// String straight to the StringBuffer constructor would throw a NullPointerException
			// inside this catch block.
			SessionWorkspace.writeStartupLogEntry(new StringBuffer(String.valueOf(e.getMessage())));
		}

		// The splash screen is hidden and the start-up log closed only after every stage has run,
		// whether or not 3D started.
		SessionWorkspace.getSplashScreen().setVisible(false);
		SessionWorkspace.closeStartUpLogEntry();
	}
	
	
	
	
	/**
	 * Build the GUI
	 */
	private void buildGUI()
	{		
		// The frame registers itself with SessionWorkspace first; code later in this class, such
		// as loadAll and the template loaders, reaches it through SessionWorkspace.getMainWindow.
		SessionWorkspace.setMainWindow(this);
		System.out.println("Building User Interface");
		
		//build status bar
		progressStatusBar = buildStatusBar();

		//build main toolbar
		topTools = buildToolBar();
		
		// By this point buildStatusBar has created progressWidget and templateCombo, and
		// buildToolBar has created topTools; buildMainPanel below passes topTools into the
		// navigation pane, so those two builders must run first.
		JPanel contentPanel = (JPanel)getContentPane();
		// Files dropped anywhere on the content pane are handed to a FileDropper, which receives
		// the drop events from this DropTarget.
		new DropTarget(contentPanel,new FileDropper()); //accept files via drop
		
		// topPanel wraps the main panel so that dock/undock can swap only its centre without
		// touching the content pane or the drop target registered on it.
		topPanel = new JPanel(new BorderLayout());
		topPanel.add(buildMainPanel(),BorderLayout.CENTER);
		
		contentPanel.add(topPanel,BorderLayout.CENTER);
	}

	
	/**
	 * Main panel
	 */
	private Component buildMainPanel()
	{
		// Builds a non-floating white button bar with menu, open, save, new map and 3D buttons
		// separated by 7-pixel rigid gaps. In docked mode the bar goes into the navigation pane on
		// the left of split map/section tabs; otherwise the navigation pane alone is returned.
		JToolBar tb = new JToolBar();
		tb.setBorder(new EmptyBorder(new Insets(7,7,7,7)));
		tb.setFloatable(false);
		tb.setBackground(Color.WHITE);
		
		//Menu widget
		final JButton menuButton = new JButton(new javax.swing.ImageIcon(ResourceLoader.getInstance().getImage("hamburger24.gif")));
		menuButton.setBackground(Color.WHITE);
		menuButton.setToolTipText("Menu");
		menuButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// menu() pops jpm up at the button's bottom-right corner, using the button's own
				// width and height as the offset.
				menu(menuButton);
			}
		});
		
		//load project
		JButton loadProjectItem = new JButton(new javax.swing.ImageIcon(ResourceLoader.getInstance().getImage("folder.gif")));
		loadProjectItem.setBackground(Color.WHITE);
		loadProjectItem.setToolTipText("Open project");
		loadProjectItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadProject();
			}
		});
		
		//save project
		JButton saveProjectItem = new JButton(new javax.swing.ImageIcon(ResourceLoader.getInstance().getImage("save.gif")));
		saveProjectItem.setBackground(Color.WHITE);
		saveProjectItem.setToolTipText("Save project");
		saveProjectItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveProject();
			}
		});

		//new plan widget
    	JButton planViewItem = new JButton(new javax.swing.ImageIcon(ResourceLoader.getInstance().getImage("newmap.gif")));
    	planViewItem.setBackground(Color.WHITE);
    	planViewItem.setToolTipText("Map window");
    	planViewItem.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
    			SessionWorkspace.makeNewMapWindow(); 
    		}
    	});
		
		//view in 3d widget
    	final JButton vizButton = new JButton(new javax.swing.ImageIcon(ResourceLoader.getInstance().getImage("3dwindow.gif")));
    	vizButton.setBackground(Color.WHITE);
    	vizButton.setToolTipText("3D window");
    	vizButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The constructor already starts 3D once. This button re-runs Run3D.init only when
				// init3DRequired is set and clears the flag even if init threw, so a failed retry
				// is not repeated on the next click; the window is shown either way.
				if (init3DRequired)
				{
					try
					{
						Run3D.init();
					}
					catch (Exception ex)
					{
						System.err.println("Problem starting 3D window");
					}
					
					init3DRequired = false;
				}
				
				Run3D.show();
			}
		});
    	
		tb.add(menuButton);
		tb.add(Box.createRigidArea(new Dimension(7,0)));
		tb.add(loadProjectItem);
		tb.add(saveProjectItem);
		tb.add(Box.createRigidArea(new Dimension(7,0)));
		tb.add(planViewItem);
		tb.add(Box.createRigidArea(new Dimension(7,0)));
		tb.add(vizButton);
		
		Component c = null;
		
		// Docked mode: every map, log and section panel already registered with SessionWorkspace
		// is put into tabs, so toggling docking keeps all open windows. Log windows share mapTabs
		// with map windows.
		if (SessionWorkspace.windowsDocked())
		{
			System.out.println("Docked version");
			
			mapTabs = new JTabbedPane();
			mapTabs.setBackground(Color.white);
		
			// Only panels that are MapWindow instances are tabbed; any other panel type in the
			// list is skipped. The loop variable mw hides the field of the same name inside this
			// loop.
			for (JPanel jp : SessionWorkspace.getListMapWindows())
			{
				if (jp instanceof MapWindow)
				{
					MapWindow mw = (MapWindow)jp;
					addMapWindowToTabs(mw);
				}
			}
			
			for (JPanel jp : SessionWorkspace.getLogWindows())
			{
				if (jp instanceof LogWindow)
				{
					LogWindow lw = (LogWindow)jp;
					addLogWindowToTabs(lw);
				}
			}
			
			// Section tabs are created after the map and log tabs, and the loop below fills them
			// only with SectionWindow instances from the session list.
			sectionTabs = new JTabbedPane();
			
			for (JPanel jp : SessionWorkspace.getListSectionWindows())
			{
				if (jp instanceof SectionWindow)
				{
					SectionWindow sw = (SectionWindow)jp;
					addSectionWindowToTabs(sw);
				}
			}
			
	        // Maps sit on top and sections below. A resize weight of 0.7 gives the map tabs 70% of
	        // any extra height when the frame grows; the one-touch arrows let either pane be
	        // collapsed completely.
	        jsp1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mapTabs, sectionTabs);
	        jsp1.setBackground(Color.white);
	        jsp1.setOneTouchExpandable(true);
	        jsp1.setResizeWeight(.7d);
	        jsp1.setDividerSize(8);
	        
			// The navigation pane, which nests the button bar and tool tabs, starts 350 pixels
			// wide on the left; the divider is 8 pixels thick like jsp1's.
			jsp2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,SessionWorkspace.buildNavPane(tb, topTools),jsp1);
			jsp2.setOneTouchExpandable(true);
			jsp2.setDividerLocation(350);
			jsp2.setDividerSize(8);
			
			c = jsp2;
		}
		else
		{
			// Undocked: the navigation pane fills the frame and both tab panes are cleared to
			// null, which makes the add...ToTabs methods do nothing until docking is switched back
			// on.
			c = SessionWorkspace.buildNavPane(tb, topTools);
			mapTabs = null;
			sectionTabs = null;
		}
				
		// Stored so a later dock/undock or rebuild removes exactly this component from topPanel
		// before adding the newly built one.
		mainPanel = c;
		return c;
	}
	
	
	
	
	
	
	private void menu(JButton b)
	{
		jpm.show(b, b.getWidth(), b.getHeight());
	}


	/**
	 * Builds toolbar panel.
	 */
    @SuppressWarnings("unchecked")
	private JPanel buildToolBar()
        {
        // Builds several tool panels (file, settings, data, draw and calculation) but only the
        // SETTINGS and DRAW panels are put into the tabbed pane at the end. Buttons and combos
        // read edition and user-type flags from SessionWorkspace as they are built.
        toolbar = new JTabbedPane();

        JPanel fileTab = new JPanel();
        fileTab.setLayout(new FlowLayout(FlowLayout.LEFT));

        // add load project button
        loadProjectButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("folder.gif")));
        // The tooltip uses the application name, so it follows the configured name of the program
        // rather than fixed text.
        loadProjectButton.setToolTipText("Open a " + SessionWorkspace.getApplicationName() + " project (*.gop)");
        loadProjectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                loadProject();
                }
        });
        fileTab.add(loadProjectButton);

        // add save current project button
        saveProjectButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("save.gif")));
        saveProjectButton.setToolTipText("Save the current session to a project file (*.gop)");
        saveProjectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                saveProject();
                }
        });
        fileTab.add(saveProjectButton);

        // add user-level workspace properties configuration
        JButton workspaceConfigButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("hammer24.gif")));
        workspaceConfigButton.setEnabled(false);
        workspaceConfigButton.setToolTipText("Configure the " + SessionWorkspace.getWorkspaceName() + " workspace");
        workspaceConfigButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.configureWorkspace();
                }
        });
        SessionWorkspace.isInternalUser();

        // add a new window button
        JButton newMapButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("newmap.gif")));
        newMapButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.makeNewMapWindow();
                }
        });
        newMapButton.setToolTipText("Open a new map window");

        fileTab.add(newMapButton);

        // The web-service toggle exists only for internal versions that are not a build. Each
        // click flips the profile flag and relabels the button so its text always names the next
        // action: Connect when off, Disconnect when on.
        if(!SessionWorkspace.isBuild() && SessionWorkspace.isInternalVersion())
            {
            JButton useGWSButton = new JButton("Connect To GWS");
            useGWSButton.setToolTipText("Enable GWS data calls");
            useGWSButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e)
                    {
                    if (GWSClient.useGroundhogWebServiceProfile())
                        {
                        GWSClient.setGroundhogWebServiceProfile(false);
                        useGWSButton.setText("Connect To GWS");
                        useGWSButton.setToolTipText("Enable GWS data calls");
                        }
                    else
                        {
                        GWSClient.setGroundhogWebServiceProfile(true);
                        useGWSButton.setText("Disconnect GWS");
                        useGWSButton.setToolTipText("Disable GWS data calls");
                        }
                    useGWSButton.validate();
                    }
            });
            fileTab.add(useGWSButton);
            }
            JPanel settingsTab = new JPanel();
            settingsTab.setLayout(new BoxLayout(settingsTab, BoxLayout.Y_AXIS));

            JPanel dataTab = new JPanel();
            dataTab.setLayout(new BoxLayout(dataTab, BoxLayout.Y_AXIS));

            // Each database loader button below follows the same pattern: pressing it only
            // constructs the loader object, and the button is added to dataTab only when the user
            // is internal.
            JButton getBoreholesButton = new JButton("SOBI/BoGe", new ImageIcon(ResourceLoader.getInstance().getImage("getboreholes.gif")));
            getBoreholesButton.setToolTipText("Load Boreholes From SOBI/Borehole Geology Database");
            getBoreholesButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new SOBILoader();
                    }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(getBoreholesButton);

            JButton getSSDButton = new JButton("SSD", new ImageIcon(ResourceLoader.getInstance().getImage("getboreholes.gif")));
            getSSDButton.setToolTipText("Load Boreholes From SSD Database");
            getSSDButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    new SSDLoader();
                }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(getSSDButton);

            JButton pbButton = new JButton("PropBASE", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            pbButton.setToolTipText("Load Property Data From PropBASE Database");
            pbButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new PropBASELoader();
                    }
            });
            if(SessionWorkspace.isInternalUser()) dataTab.add(pbButton);


            JButton geotechButton = new JButton("Geotechnical", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            geotechButton.setToolTipText("Load Property Data From Geotechnical Database");
            geotechButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new GeotechnicalLoader();
                    }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(geotechButton);

            JButton dicButton = new JButton("Dictionary", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            dicButton.setToolTipText("Load A Dictionary");
            dicButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new DictionaryLoader();
                    }
            });
            // The dictionary button is disabled here even though it is still added for internal
            // users.
            dicButton.setEnabled(false);
            if (SessionWorkspace.isInternalUser()) dataTab.add(dicButton);

            JButton postcodesButton = new JButton("Postcode");
            postcodesButton.setToolTipText("Load a postcode as a point");
            postcodesButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new PostcodeLoader();
                    }
            });
            // The postcode button needs both an internal user and a configured postcode data file.
            if (SessionWorkspace.isInternalUser() && SessionWorkspace.getPostcodeDataFile() != null) dataTab.add(postcodesButton);

            JButton dadButton = new JButton("DAD", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            dadButton.setToolTipText("Load Accession Items from DAD");
            dadButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new DADLoader();
                    }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(dadButton);

            JButton slidesButton = new JButton("Landslides", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            slidesButton.setToolTipText("Load Landslide Data");
            slidesButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new LandslidesLoader();
                    }
            });
            // The landslides button is added for internal users only outside build mode.
            if (SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) dataTab.add(slidesButton);

            // Node limits offered for cross-section profile lines; the "FULL" entry stands for no
            // limit and is stored as Integer.MAX_VALUE.
            Object[] profileDensityDefaults = {10,20,30,40,50,75,100,150,200,300,400,500,"FULL"};
            final JComboBox profileDensityCombo = new JComboBox(profileDensityDefaults);
            // At start a stored Integer.MAX_VALUE is shown as "FULL" so that the combo selects the
            // matching listed entry rather than a raw number.
            Object initialValue = SessionWorkspace.getMaxProfileNodes();
            if((Integer)initialValue == Integer.MAX_VALUE) initialValue = "FULL";
            // The initial value is selected before the listener is attached, so building the combo
            // does not write the value back through setMaxProfileNodes.
            profileDensityCombo.setSelectedItem(initialValue);
            profileDensityCombo.setToolTipText("Change node count setting");
            profileDensityCombo.setEditable(true);
            profileDensityCombo.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    System.out.println("Setting profile node value");
                    // A listed Integer, the text "FULL" in any case, or a whole number typed into
                    // the editable box sets a limit. Any other entry leaves val at 0.
                    int val = 0;
                    if (profileDensityCombo.getSelectedItem() instanceof Integer)
                        {
                        val = (Integer) profileDensityCombo.getSelectedItem();
                        }
                    else if ((profileDensityCombo.getSelectedItem() + "").equalsIgnoreCase("FULL"))
                        {
                        val = Integer.MAX_VALUE;
                        }
                    else
                        {
                        try
                            {
                            // Example: a typed " 250 " is trimmed and parsed to 250, while "full"
                            // or "FULL" is caught by the branch above and becomes
                            // Integer.MAX_VALUE.
                            val = Integer.parseInt((profileDensityCombo.getSelectedItem() + "").trim());
                            }
                        catch (NumberFormatException ex)
                            {
                            }
                        }

                    SessionWorkspace.setMaxProfileNodes(val);
                    }
            });
            JLabel profileDensityLabel = new JLabel("Profile Node Count:");
            profileDensityCombo.setToolTipText("Set the approximate max number of nodes on a cross-section profile line");
            // Preferred, minimum and maximum sizes are all fixed at 60 x 22 because the Y-axis
            // BoxLayout would otherwise stretch the combo up to its maximum width across the tab.
            profileDensityCombo.setPreferredSize(new Dimension(60,22));
            profileDensityCombo.setMinimumSize(new Dimension(60,22));
            profileDensityCombo.setMaximumSize(new Dimension(60,22));
            settingsTab.add(profileDensityLabel);
            settingsTab.add(profileDensityCombo);

            // The surface-layer combo is fixed at 200 x 22 for the same BoxLayout reason, and
            // updateCapCombo fills it with the loaded 2D grids and selects the current model cap.
            capCombo = new JComboBox();
            capCombo.setPreferredSize(new Dimension(200,22));
            capCombo.setMinimumSize(new Dimension(200,22));
            capCombo.setMaximumSize(new Dimension(200,22));
            updateCapCombo();

            settingsTab.add(new JLabel("Surface Layer:"));
            settingsTab.add(capCombo);

            // The basemap combo, cache-only checkbox and clear-cache button are built only when at
            // least one map tile server is available; basemapCombo is created only in this branch.
            if(SessionWorkspace.hasMapTileServersAvailable())
                {
                basemapCombo = new JComboBox();
                updateBasemapCombo();
                JCheckBox cacheOnly = new JCheckBox("Basemap cache only", false);
                cacheOnly.setToolTipText("Switch to disk cache exclusively");
                cacheOnly.addActionListener(new ActionListener()
                {

                public void actionPerformed(ActionEvent e)
                    {
                    // Ticking the box switches the session to reading map tiles from the disk
                    // cache only; unticking switches it back.
                    SessionWorkspace.setBasemapCacheMode(cacheOnly.isSelected());
                    }
                });
                settingsTab.add(cacheOnly);

                JButton clearCache = new JButton("Clear basemap cache");
                clearCache.setToolTipText("Clear the map tile cache for the current layer");
                clearCache.addActionListener(new ActionListener()
                {

                public void actionPerformed(ActionEvent e)
                    {
                        // Choosing NONE means no basemap layer is active, so there is nothing to
                        // clear and the action stops before asking for confirmation.
                        String layerName = basemapCombo.getSelectedItem() + "";

                        if(layerName.equalsIgnoreCase("NONE")) return;
                    int theSelection = JOptionPane.showConfirmDialog(mainPanel,
                            "Clear disk cache for layer " + layerName + "?",
                            "Clear map tile cache?", JOptionPane.YES_NO_OPTION);
                    if(theSelection == JOptionPane.YES_OPTION)
                        {
                        // Clearing runs on its own thread so disk work does not block the event
                        // thread; the completion dialog is posted back with invokeLater because
                        // Swing dialogs belong on the event thread.
                        Thread cacheClearThread = new Thread()
                            {
                            @Override
                            public void run()
                                {
                                SessionWorkspace.clearMapTileCache();
                                    SwingUtilities.invokeLater(new Runnable() {

                                        public void run()
                                            {
                                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The map tile layer cache was cleared\n" +
                                                    "You may need to restart " +  SessionWorkspace.getApplicationName() + " for all changes to take effect.", "Cache Cleared", JOptionPane.INFORMATION_MESSAGE);
                                            }
                                    });
                                }
                            };
                        cacheClearThread.start();
                        }
                    }
                });

                settingsTab.add(clearCache);

                }

            // The property combo is filled from the current strat column; updatePropertyCombo
            // rebuilds it whenever a new column is set.
            propertyCombo = new JComboBox();
            updatePropertyCombo();

            drawTab = new JPanel();
            drawTab.setLayout(new BoxLayout(drawTab, BoxLayout.Y_AXIS));

      // draw tab

        final JSlider penSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 5);
        // Pen density slider from 0 to 10 starting at 5, with a labelled tick at every step; its
        // three sizes are fixed to 200 x 50 to keep the BoxLayout from stretching it.
        penSlider.setMajorTickSpacing(1);
        penSlider.setPaintTicks(true);
        penSlider.setPaintLabels(true);
        penSlider.setMinimumSize(new Dimension(200,50));
        penSlider.setMaximumSize(new Dimension(200,50));
        penSlider.setPreferredSize(new Dimension(200,50));
        penSlider.setToolTipText("Set Pen Tool Node Density Tolerance (Number of Pixels)");
        penSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event)
                {
                // The slider value is inverted on the way in: the stored density is 10 minus the
                // position, so position 0 stores 10, position 10 stores 0 and the start position 5
                // stores 5. Because this fires only on changes, the session keeps its own starting
                // value until the slider moves.
                SessionWorkspace.setPenNodeDensity(10 - penSlider.getValue());
                }
        });

        // Smoothing slider from 0 to 20 starting at 0, with labelled ticks every 2; its value is
        // passed to the session unchanged as the number of neighbouring nodes that influence a
        // vertex edit.
        final JSlider smoothSlider = new JSlider(JSlider.HORIZONTAL, 0, 20, 0);
        smoothSlider.setMajorTickSpacing(2);
        smoothSlider.setPaintTicks(true);
        smoothSlider.setPaintLabels(true);
        smoothSlider.setMinimumSize(new Dimension(200,50));
        smoothSlider.setMaximumSize(new Dimension(200,50));
        smoothSlider.setPreferredSize(new Dimension(200,50));
        smoothSlider.setToolTipText("Set Line Smoothing Influence (Number of Nodes)");
        smoothSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event)
                {
                SessionWorkspace.setSmoothingInfluence(smoothSlider.getValue());
                }
        });

        // ------------------------------------------------------
        JPanel dragPanel = new JPanel();
        // dragPanel carries the smoothing slider under the "Vertex Edit Smoothing" title, and
        // smoothPanel below carries the pen density slider under "Pen Tool Node Density".
        dragPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        dragPanel.setBorder(new TitledBorder("Vertex Edit Smoothing"));
        dragPanel.add(new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("smoothdrag.gif"))));
        dragPanel.add(smoothSlider);

        JPanel smoothPanel = new JPanel();
        smoothPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        smoothPanel.setBorder(new TitledBorder("Pen Tool Node Density"));
        smoothPanel.add(new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("pennodedensity.gif"))));
        smoothPanel.add(penSlider);

        // The line-style label is empty until updateLineStyle runs, and is placed first in the
        // DRAW tab above the two slider panels.
        lineStyleLabel = new JLabel();
        drawTab.add(lineStyleLabel);
        drawTab.add(smoothPanel);
        drawTab.add(dragPanel);

        //Rock codes
        recentCodesPanel = new JPanel();
        // GridLayout(2,6) gives twelve cells, matching the twelve buttons updateRecentRockCodes
        // always adds, so the grid never shows gaps.
        recentCodesPanel.setLayout(new GridLayout(2,6));
        recentCodesPanel.setBorder(new TitledBorder("Recent Codes"));
        recentCodesPanel.setMinimumSize(new Dimension(200, smoothPanel.getHeight()));
        updateRecentRockCodes();
        drawTab.add(recentCodesPanel);

        // calc tab

        JPanel calcTab = new JPanel();
        // Calculation tools: side prediction is always placed in calcTab, while the sequence and
        // fault-property buttons are placed only for internal users in legacy mode.
        calcTab.setLayout(new FlowLayout(FlowLayout.LEFT));

        JButton sidesButton = new JButton("Predict Sides", new ImageIcon(ResourceLoader.getInstance().getImage("predictsides.gif")));
        sidesButton.setToolTipText("Predict 'Presence' Side On Croplines Using All Available Data");
        sidesButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                predictSides();
                }
        });

        JButton stratButton = new JButton("Propose Geological Sequence", new ImageIcon(ResourceLoader.getInstance().getImage("propose_strat.gif")));
        stratButton.setToolTipText("Propose Stratigraphic Column Using All Available Data");
        stratButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                buildStratColumn();
                }
        });

        JButton faultsButton = new JButton("Deduce Fault Properties", new ImageIcon(ResourceLoader.getInstance().getImage("deducefaults.gif")));
        faultsButton.setToolTipText("Deduce Properties Of Mapped Faults Using All Available Data");
        faultsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                deduceFaultProperties();
                }
        });

        calcTab.add(sidesButton);
        if(SessionWorkspace.isInternalUser() && SessionWorkspace.isLegacyMode())
            {
            calcTab.add(stratButton);
            calcTab.add(faultsButton);
            }

        // The interpolation button is built only for professional internal versions. It needs
        // cross-sections to exist; a cancelled or blank layer name does nothing, otherwise an
        // interpolator is built from every loaded section for that layer and registered under the
        // name.
        if(SessionWorkspace.isProfessionalEdition() && SessionWorkspace.isInternalVersion())
            {
            JButton calcGeolButton = new JButton("Geology");
            calcGeolButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                if (!SessionWorkspace.hasCrossSections())
                    {
                    return;
                    }

                String layerName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                                           "Layer to interpolate", "Layer Name",
                                           JOptionPane.QUESTION_MESSAGE);
                if ((layerName != null) && (layerName.trim().length() > 0))
                    {
                    Interpolator interpolator = ModellingEngine.buildInterpolator(SessionWorkspace.getCrossSections(), layerName);
                    SessionWorkspace.addGeologicalInterpolator(interpolator, layerName);
                    }
                }
            });
            }

        // SETTINGS becomes tab 0 and DRAW tab 1; focusDrawTabOnToolbar relies on this order.
        toolbar.addTab("SETTINGS", settingsTab);
        toolbar.addTab("DRAW", drawTab);

        // The tabbed pane is wrapped in a JPanel, whose default FlowLayout keeps it at its
        // preferred size inside the navigation pane.
        JPanel jtb = new JPanel();
        jtb.add(toolbar);

        return jtb;
    }

	/**
	 * Brings the DRAW tab (index 1) to the front, for example when a drawing tool is chosen.
	 */
	public void focusDrawTabOnToolbar() {

		focusTab(1);
	}

    public void focusTab(int index) {

		// After changing the selected index the tabbed pane is validated and repainted so the
		// newly shown tab is laid out and drawn straight away.
		toolbar.setSelectedIndex(index);
        toolbar.validate();
		toolbar.repaint();

	}

    public void updateTemplateCombo()
        {
        // The previous listener is detached first so that clearing and refilling the list do not
        // reach it, and each call leaves a single listener.
        if (templateComboListener != null)
            {
            templateCombo.removeActionListener(templateComboListener);
            }
        // Removing all items happens with no listener attached, so emptying the list does not
        // reset the session default template.
        templateCombo.removeAllItems();

        // With no template collection the combo is left empty and no new listener is attached; the
        // old listener reference stays in templateComboListener, and removing it again on the next
        // call is harmless.
        if (SessionWorkspace.getTemplates() == null)
            {
            return;
            }

        // Templates are copied into a new list before sorting, so the session's own collection
        // keeps its original order; TemplateNameComparator decides the order shown.
        List<Template> templates = new ArrayList<Template>();
        for (Template t : SessionWorkspace.getTemplates())
            {
            templates.add(t);
            }

        Collections.sort(templates, new TemplateNameComparator());

        for (Template t : templates)
            {
            templateCombo.addItem(t);
            }

        // The current default template is selected while no listener is attached, so refilling the
        // combo does not write the selection back to SessionWorkspace or refresh the tree.
        templateCombo.setSelectedItem(SessionWorkspace.getDefaultTemplate());
        templateCombo.setToolTipText("Global log template");
        templateCombo.setEditable(true);
        templateCombo.setPreferredSize(new Dimension(125,22));
        templateCombo.setMinimumSize(new Dimension(125,22));
        templateCombo.setMaximumSize(new Dimension(125,22));
        templateComboListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                // A user selection sets the session default template and then refreshes the tree
                // pane.
                SessionWorkspace.setDefaultTemplate((Template) templateCombo.getSelectedItem());
                SessionWorkspace.refreshTreePane();
                }
        };
        // The new listener is stored before being attached so the next refill can detach exactly
        // this one.
        templateCombo.addActionListener(templateComboListener);
        }

    public void updateCapCombo()
        {
        // Rebuilds the list from the session's loaded grids, keeping only 2D grids, then selects
        // the current model cap; when no grid list exists the combo is left empty.
        capCombo.removeAllItems();

        if (SessionWorkspace.getLoadedGrids() == null)
            {
            return;
            }

        for (GridDataObject gdo : SessionWorkspace.getLoadedGrids())
            {
            if(gdo instanceof Grid2DDataObject) capCombo.addItem((Grid2DDataObject) gdo);
            }

        capCombo.setSelectedItem(SessionWorkspace.getModelCap());
        capCombo.setToolTipText("Change default surface layer");
        capCombo.setEditable(true);
        capCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                // The chosen grid becomes the model cap, which other code in this class reads as
                // the surface layer, for example the fault-network export passes getModelCap when
                // building 3D traces.
                SessionWorkspace.setModelCap((Grid2DDataObject) capCombo.getSelectedItem());
                SessionWorkspace.refreshTreePane();
                }
        });
        }

    public void updateBasemapCombo()
        {
        // NONE is always the first entry and stands for no basemap. Adding it to an empty model
        // also selects it, so NONE stays selected unless an active server name is set below.
        basemapCombo.removeAllItems();

        if (!SessionWorkspace.hasMapTileServersAvailable())
            {
            return;
            }

        basemapCombo.addItem("NONE");
        for (String name : SessionWorkspace.getAvailableMapTileServerNames())
            {
            basemapCombo.addItem(name);
            }

        if(SessionWorkspace.getActiveMapTileServerName() != null) basemapCombo.setSelectedItem(SessionWorkspace.getActiveMapTileServerName());
        basemapCombo.setToolTipText("Change basemap layer");
        basemapCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                // NONE in any letter case clears the active server by passing null; any other
                // entry is passed on as the server name.
                if ((basemapCombo.getSelectedItem() + "").equalsIgnoreCase("NONE"))
                    {
                    SessionWorkspace.setActiveMapTileServer(null);
                    }
                else SessionWorkspace.setActiveMapTileServer(basemapCombo.getSelectedItem() + "");
                }
        });
        }
        public void updatePropertyCombo()
        {
        // GEOL UNIT NAME is always the first entry; the strat column's property keys follow in
        // natural String order, so upper-case names sort before lower-case ones. Without a column
        // or property map only the first entry remains.
        propertyCombo.removeAllItems();
        propertyCombo.addItem("GEOL UNIT NAME");


        StratColumn sc = SessionWorkspace.getStratColumn();
        ArrayList<String> propNames = new ArrayList<String>();

        if(  sc != null && sc.getProperties() != null)
            {
            for(String s : sc.getProperties().keySet()) propNames.add(s);
            Collections.sort(propNames);

            for(String s : propNames)
                {
                propertyCombo.addItem(s);
                }
            }
        propertyCombo.setToolTipText("Change global property");
        // The combo is not editable, so every selection is one of the listed Strings and the cast
        // in the listener always holds.
        propertyCombo.setEditable(false);
        propertyCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.setGlobalPropertyName((String) propertyCombo.getSelectedItem());
                }
        });
        }
    public void setCapCombo(Grid2DDataObject gdo)
        {
        // JComboBox.setSelectedItem fires the combo's action listeners, so this also sets the
        // model cap and refreshes the tree pane through the listeners attached by updateCapCombo.
        capCombo.setSelectedItem(gdo);
        }


    /**
     * Creates and adds recently used rock code buttons to the UI based
     * on the state of SessionWorkspace recent rock codes list
     */
    public void updateRecentRockCodes() {
        // Always fills exactly twelve cells: up to twelve recent codes as coloured buttons, then
        // blank "No Code" buttons for the rest. Example: with 5 recent codes, maxCodes is 5,
        // buttons 0 to 4 are coloured and 7 blanks follow.
        recentCodesPanel.removeAll();
        int maxCodes = 12;
        //if only a few have been used, don't show entire complement of buttons
        maxCodes = Math.min(maxCodes, SessionWorkspace.getRecentRockCodes().size());

        for (int i = 0; i < maxCodes; i++) {
            // The list is read by index each time; rCode is final so each button's listener keeps
            // its own code rather than the loop's last value.
            final String rCode = SessionWorkspace.getRecentRockCodes().get(i);
            JButton b = new JButton();
            //try to find a colour for the code
            b.setIcon(getColourSquareAsIcon(rCode));

            b.setToolTipText(rCode);
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clicking a coloured button makes its rock code the name given to the next
                    // drawn line; the blank buttons get no listener.
                    SessionWorkspace.setNewLineName(rCode);
                }
            });
            recentCodesPanel.add(b);
        }
        //add "no code" squares
        if (maxCodes < 12) {
            for (int i = maxCodes; i < 12; i++) {
                JButton b = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("blank1.gif")));
                b.setToolTipText("No Code");
                recentCodesPanel.add(b);
            }
        }
        // The panel and the DRAW tab are revalidated and repainted because components were
        // replaced after the panel may already be on screen.
        recentCodesPanel.validate();
        drawTab.validate();
        recentCodesPanel.repaint();
        drawTab.repaint();
    }

    /**
     * Gets the colour of the specified rock code, and returns an icon
     * of that colour
     *
     * @param rockCode String rock code
     * @return Icon coloured icon
     */
    private ImageIcon getColourSquareAsIcon(String rockCode) {
        // The colour icon comes from SessionWorkspace, which holds the code colours loaded from
        // legends and schemes.
        return SessionWorkspace.getColourSquareAsIcon(rockCode);
    }


    /**
     * Changes the drawing line style
     */
    public void updateLineStyle() {
        // Text and tooltip come from LineStyle.getStyleAsLabel; the icon file matches the style,
        // with unknown.gif for any style other than the three listed.
        String styleLabel = LineStyle.getStyleAsLabel(SessionWorkspace.getLineStyle());
        lineStyleLabel.setText(styleLabel);
        lineStyleLabel.setToolTipText("Line style: " + styleLabel + "  (F6 = OBSERVED, F7 = INFERRED, F8 = CONJECTURAL)");
        if (SessionWorkspace.getLineStyle() == LineStyle.OBSERVED)
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("OBSERVED.gif")));
        else if (SessionWorkspace.getLineStyle() == LineStyle.INFERRED)
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("INFERRED.gif")));
        else if (SessionWorkspace.getLineStyle() == LineStyle.CONJECTURAL)
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("CONJECTURAL.gif")));
        else
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("unknown.gif")));
    }

    /**
     * Builds the main menu as a popup menu
     *
     * @return JPopupMenu
     */
    private JPopupMenu buildMenuBar() {
        // Builds the main menu as a popup: recent projects first, then Session, Import, Export,
        // Advanced, optional Plugins and Help, separated by 5-pixel rigid gaps. Many items are
        // added only for certain editions, user types, build mode or legacy mode.
        JPopupMenu menuBar = new JPopupMenu();

        //FILE MENU
        //--recently loaded projects
        buildAndAddRecentProjectMenu(menuBar);
        //--load project
        JMenuItem loadProjectItem = new JMenuItem("Load Project (*.gop)");
        // Load and save items route to the same loadProject and saveProject methods as the toolbar
        // buttons.
        loadProjectItem.setToolTipText("Load a project from a project file");
        loadProjectItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("BROWSE.gif")));
        loadProjectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadProject();
            }
        });
        //--save project
        JMenuItem saveProjectItem = new JMenuItem("Save Project (*.gop)");
        saveProjectItem.setToolTipText("Save the current session to a project file");
        saveProjectItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("savesmall.gif")));
        saveProjectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveProject();
            }
        });
        //--exit
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeGroundhog();
            }
        });

        // Session is added first after the recent projects menu, followed by a 5-pixel gap.
        JMenu sessionMenu = new JMenu("Session");
        menuBar.add(sessionMenu);
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        sessionMenu.add(loadProjectItem);
        sessionMenu.add(saveProjectItem);
        JMenuItem projectWizardItem = new JMenuItem("Configure Project");
        projectWizardItem.setToolTipText("Configure the project using a wizard");
        projectWizardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InitiateWizardDialog wiz = InitiateWizardDialog.getInstance();
                wiz.setVisible(true);
            }
        });
        sessionMenu.add(projectWizardItem);
        //--create proxy item
        sessionMenu.add(createProxyItem());
        //--create EPSG:Item
        sessionMenu.add(createEPSGItem());
        //--GWS user credentials
        if (!SessionWorkspace.isBuild()) {
            // Web-service credentials are offered only to internal versions outside build mode.
            if (SessionWorkspace.isInternalVersion()) {
                sessionMenu.add(createGWSUserCredentialsMenuItem());
            }
        }
        //--clear project
        JMenuItem clearSessionItem = new JMenuItem("Clear Session");
        // Clearing the session affects only objects held in memory; the confirmation names maps
        // and sections because those windows close too.
        clearSessionItem.setToolTipText("Delete all geological objects from this session (does not affect database)");
        clearSessionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Remove all data objects and close all maps and sections?", "Clear Session?", JOptionPane.YES_NO_OPTION);

                if (theSelection == JOptionPane.YES_OPTION) {
                    // Order here: session objects first, then the 3D scene, then the database
                    // handler's version state, and finally the loading label is reset to a blank
                    // line.
                    SessionWorkspace.clear();
                    LayerControl3D.getInstance().getSceneManager().clear();
                    DatabaseHandler.newerVersionsClear();
                    setDbLoadingLabel(" ", Color.black, null);
                }
            }
        });
        sessionMenu.add(clearSessionItem);

        //Selection Menu
        JMenu selectionMenu = new JMenu("Selection");
        //*** Clear selection
        JMenuItem clearSelectionItem = new JMenuItem("Clear Selected Objects");
        // Selection tools are placed in the Session menu only in legacy mode.
        clearSelectionItem.setToolTipText("Removes all objects from the selected objects list");
        clearSelectionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Clear Object Selection?", "Clear Object Selection?", JOptionPane.YES_NO_OPTION);

                if (theSelection == JOptionPane.YES_OPTION) {
                    // clearSelection returns the number of objects it deselected, and that count
                    // is shown to the user.
                    int numDeselected = SessionWorkspace.clearSelection();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), numDeselected + " object(s) were de-selected", "Selection Cleared", JOptionPane.INFORMATION_MESSAGE);
                }


            }
        });
        selectionMenu.add(clearSelectionItem);
        if (SessionWorkspace.isLegacyMode()) {
            sessionMenu.add(selectionMenu);
        }

        //--synchronize menu
        JMenu synchMenu = new JMenu("Synchronize");
        // The Synchronize menu is shown only to internal users, though its item is built for
        // everyone.
        if (SessionWorkspace.isInternalUser()) {
            sessionMenu.add(synchMenu);
        }
        JMenuItem synchSectionBoreholesItem = new JMenuItem("Associate Boreholes With Cross-Sections");
        synchSectionBoreholesItem.setToolTipText("Makes associations between loaded borehole objects and cross-sections, where possible");
        synchSectionBoreholesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Associates loaded boreholes with cross-sections wherever possible, through
                // SessionWorkspace.
                SessionWorkspace.associateBoreholesWithCrossSections();
            }
        });
        synchMenu.add(synchSectionBoreholesItem);

        //--windows menu
        sessionMenu.addSeparator();
        // Windows submenu: docking toggle, new map window and, in build mode only, a console.
        JMenu windowsMenu = new JMenu("Windows");
        sessionMenu.add(windowsMenu);

        JMenuItem dockItem = new JMenuItem("Dock/undock all windows");
        windowsMenu.add(dockItem);
        dockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // dockUndockAllWindows flips the docking flag and rebuilds the main panel.
                dockUndockAllWindows();
            }
        });

        JMenuItem newMapWindowItem = new JMenuItem("New Map Window");
        windowsMenu.add(newMapWindowItem);
        newMapWindowItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.makeNewMapWindow();
            }
        });

        if (SessionWorkspace.isBuild()) {
            JMenuItem consoleItem = new JMenuItem("Console");
            consoleItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Constructing ConsoleDialog is the whole action; the local variable is not
                    // used afterwards.
                    ConsoleDialog c = new ConsoleDialog();
                }
            });
            windowsMenu.add(consoleItem);
        }

        // The Home submenu and a separator come before Exit, so Exit is always the last Session
        // entry.
        sessionMenu.add(getGroundhogHomeMenu());
        sessionMenu.addSeparator();
        sessionMenu.add(exitItem);

        //import menu
        JMenu importMenu = buildImportMenu();
        menuBar.add(importMenu); //import
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        //export menu
        JMenu exportMenu = buildExportMenu();
        menuBar.add(exportMenu);
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        //ADVANCED MENU
        JMenu advancedMenu = new JMenu("Advanced");
        advancedMenu.setToolTipText("Specialized tools and options");
        menuBar.add(advancedMenu);
        //PLUGINS MENU
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        // buildPluginMenu returns null when no plugins are loaded, and then neither a Plugins menu
        // nor its spacer is added.
        JMenu pluginMenu = buildPluginMenu();
        if (pluginMenu != null) {
            menuBar.add(pluginMenu);
            menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        }
        //--build submenus
        JMenu toolsMenu = new JMenu("Tools");
        // Advanced holds the Tools and Geology submenus.
        advancedMenu.add(toolsMenu);
        JMenu geologyMenu = new JMenu("Geology");
        advancedMenu.add(geologyMenu);
        //--gos tools for internal users
        JMenu gosToolsMenu = new JMenu("GOS Tools");
        gosToolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
        // The GOS tools menu is enabled according to the GOS setting but only placed in Tools for
        // internal users when GOS is included.
        gosToolsMenu.setEnabled(SessionWorkspace.isIncludeGOS());
        if (SessionWorkspace.isInternalUser()) {
            if (SessionWorkspace.isIncludeGOS()) {
                toolsMenu.add(gosToolsMenu);
            }
        }
        //--vertical exaggeration
        toolsMenu.add(SessionWorkspace.getDefaultVerticalExaggerationMenuItem());
        //--batch load terrain profiles
        JMenuItem loadProfilesMenu = new JMenuItem("Load Terrain Profiles For All Cross-Sections");
        // Loads a terrain profile into every cross-section from the model cap grid chosen in the
        // surface-layer combo.
        loadProfilesMenu.setToolTipText("Loads a DTM profile into each cross-section from the master DTM (Surface Layer)");
        loadProfilesMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.loadAllProfiles();
            }
        });
        toolsMenu.add(loadProfilesMenu);
        //-- cut off nodes below a specified depth
        JMenuItem depthCutoffItem = new JMenuItem("Depth Cut-off");
        depthCutoffItem.setToolTipText("For all loaded sections, remove all nodes on correlation lines below the specified depth");
        depthCutoffItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DepthCutOffUtility.interactiveCut(null);
            }
        });
        // Depth cut-off is offered only in the professional version.
        if (LicenseManager.isProfessionalVersion()) {
            toolsMenu.add(depthCutoffItem);
        }
        //-- Grid Widget thing
        JMenuItem gridWidgetItem = new JMenuItem("Grid Processing Widget");
        gridWidgetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new ASCIIGridMinMaxWidget();
            }
        });
        // The grid processing widget needs both the professional version and legacy mode.
        if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) {
            toolsMenu.add(gridWidgetItem);
        }

        //--autosnap section nodes
        JMenuItem autoSnapItem = new JMenuItem("Autosnap All Sections");
        autoSnapItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A cancelled or blank entry does nothing; text that is not a number is reported
                // only on the error stream. Example: entering 0.5 snaps every loaded cross-section
                // with a 0.5 tolerance.
                String tol = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter a snap tolerance, e.g. 0.5", "Snap Tolerance (m)", JOptionPane.QUESTION_MESSAGE);
                if (tol != null) {
                    if (tol.trim().length() > 0) {
                        try {
                            double t = Double.parseDouble(tol);
                            CrossSectionGeomUtils.autoSnap(SessionWorkspace.getCrossSections(), t);
                        } catch (NumberFormatException e1) {
                            System.err.println("Tolerance must be a number");
                        }
                    }
                }
            }
        });
        toolsMenu.add(autoSnapItem);

        JMenuItem cleanItem = new JMenuItem("Clean All Sections");
        cleanItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cleaning is applied to every loaded cross-section at once through
                // SessionWorkspace.
                SessionWorkspace.cleanAllCrossSections();
            }
        });
        toolsMenu.add(cleanItem);

        //--assign unique identifiers
        JMenuItem autoIdItem = new JMenuItem("Assign Unique Identifiers");
        autoIdItem.setToolTipText("Generates unique identifiers for objects");
        autoIdItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser's answers are read straight after its constructor returns, so the
                // dialog is expected to have collected the choices by then.
                ObjectTypeChooserDialog otcd = new ObjectTypeChooserDialog(SessionWorkspace.getMainWindow(), "Choose Object Types To Apply ID's To");
                //wait for this as the only open window
                if (otcd.isFilterApplied()) {
                    System.out.println("Applying filter");
                    String fieldName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter a name for the new identifier field", "Field Name", JOptionPane.QUESTION_MESSAGE);
                    //ask if to overwrite
                    int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Overwrite any existing \"" + fieldName + "\" values?", "Overwrite?", JOptionPane.YES_NO_OPTION);
                    // The overwrite answer applies to every object type chosen below.
                    boolean overwrite = (theSelection == JOptionPane.YES_OPTION);

                    if (fieldName != null) {
                        if (fieldName.trim().length() > 0) {
                            // Each object type ticked in the chooser gets identifiers written into
                            // the named field; existing values are replaced only when the user
                            // answered yes to overwrite.
                            if (otcd.isBoreholeSelected()) {
                                SessionWorkspace.generateBoreholeUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isCorrelationLineSelected()) {
                                SessionWorkspace.generateCorrelationLineUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isCroplineSelected()) {
                                SessionWorkspace.generateCroplineUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isCrossSectionSelected()) {
                                SessionWorkspace.generateCrossSectionUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isFaultStickSelected()) {
                                SessionWorkspace.generateFaultStickUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isFaultTraceSelected()) {
                                SessionWorkspace.generateFaultTraceUUIDs(fieldName, overwrite);
                            }
                        }
                    }
                }
            }
        });
        // Identifier generation is placed in Tools only in legacy mode.
        if (SessionWorkspace.isLegacyMode()) {
            toolsMenu.add(autoIdItem);
        }

        //**Bulk download
        JMenuItem bulkTileItem = new JMenuItem("Bulk Download Map Tiles");
        bulkTileItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Bulk download needs an active tile server with a service.
                MapTileServer mts = SessionWorkspace.getMapTileServer();
                if (mts != null) {
                    if (mts.getService() != null) {
                        BoundingBox2D bbox = DatabaseHandler.selectSpatialArea("Download Extent");
                        // The chosen extent is turned into a rectangle from its minimum corner,
                        // width and height.
                        Rectangle2D.Double windowR = new Rectangle2D.Double(bbox.getMinX(), bbox.getMinY(), bbox.getWidth(), bbox.getHeight());
                        // The detail level defaults to 1 and stays 1 when the entry is cancelled,
                        // blank or not an integer. Example: entering 12 downloads tiles up to
                        // level 12 over the chosen extent.
                        int level = 1;
                        String lev = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter level of details cutoff (0-" + mts.getService().getNumLevels() + "),\n" +
                                "where " + mts.getService().getNumLevels() + " is highest level of detail.", "Leve Of Detail", JOptionPane.QUESTION_MESSAGE);
                        if (lev != null) {
                            if (lev.trim().length() > 0) {
                                try {
                                    level = Integer.parseInt(lev);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        mts.bulkDownload(windowR, level);
                    }
                }

            }
        });
        // Bulk download is for internal users outside build mode.
        if (SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) {
            toolsMenu.add(bulkTileItem);
        }


        //--re-attribute a geological code globally
        JMenuItem renameGlobal = new JMenuItem("Global Attribute Re-Name");
        renameGlobal.setToolTipText("Re-Name a geological code throughout maps and cross-sections");
        renameGlobal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancelling either prompt stops before any change. Both codes are trimmed, so "
                // ABC " and "ABC" are treated alike, and the new code is applied to
                // cross-sections, croplines and fault traces in that order before the tree is
                // updated.
                String oldName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Current Rock Code", "Current Name", JOptionPane.QUESTION_MESSAGE);
                if (oldName != null) {
                    String newName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "New Rock Code", "New Name", JOptionPane.QUESTION_MESSAGE);
                    if (newName != null) {
                        oldName = oldName.trim();
                        newName = newName.trim();

                        ReAttributor.reAttributeCrossSections(SessionWorkspace.getCrossSections(), oldName, newName);
                        ReAttributor.reAttributeCroplines(SessionWorkspace.getCroplines(), oldName, newName);
                        ReAttributor.reAttributeFaultTraces(SessionWorkspace.getMappedFaults(), oldName, newName);
                        SessionWorkspace.updateTree();

                    }
                }
            }
        });
        toolsMenu.add(renameGlobal);


        //--redraw all cross-sections for correlated extent
        JMenuItem loadCorrExtentsMenu = new JMenuItem("Calculate Correlated Extents For All Cross-Sections");
        loadCorrExtentsMenu.setToolTipText("Calculated the correlated extents for all cross-sections");
        loadCorrExtentsMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Recalculates the correlated extent of every loaded cross-section.
                SessionWorkspace.calculateAllCorrelatedExtents();
            }
        });
        geologyMenu.add(loadCorrExtentsMenu);

        //--deduce sides
        JMenuItem predictSidesMenu = new JMenuItem("Predict Geology Presence Side");
        predictSidesMenu.setToolTipText("Use information from cross-sections to automatically infer presence side on attributed shapes");
        predictSidesMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The menu item and the calculation-tab button share predictSides.
                predictSides();
            }
        });
        geologyMenu.add(predictSidesMenu);

        // Fault deduction and sequence proposal need the professional version and legacy mode;
        // base-line extraction needs only the professional version.
        if(LicenseManager.isProfessionalVersion()) {
            if(SessionWorkspace.isLegacyMode()) {
                //--deduce fault properties
                JMenuItem deduceFaultProperties = new JMenuItem("Deduce Fault Properties");
                deduceFaultProperties.setToolTipText("Deduces basic properties of faults based on all available information");
                deduceFaultProperties.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deduceFaultProperties();
                    }
                });
                geologyMenu.add(deduceFaultProperties);
                //--construct a possible stratigraphic sequence
                JMenuItem predictStratMenu = new JMenuItem("Propose Geological Sequence");
                predictStratMenu.setToolTipText("Use information from cross-sections and croplines to infer stratigraphic relationships");
                predictStratMenu.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        buildStratColumn();
                    }
                });
                geologyMenu.add(predictStratMenu);
            }
            JMenuItem predictBaseMenu = new JMenuItem("Extract Unit Base Linework From Outcrop Map");
            predictBaseMenu.setToolTipText("Attempts to convert an outcrop polygon map into a baseline map");
            predictBaseMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Converts an outcrop polygon map into base linework through
                    // ShapeLayerManager.
                    ShapeLayerManager.extractsBasesFromOutcropMap();
                }
            });
            geologyMenu.add(predictBaseMenu);
        }

        //LICENSING...
        JMenu licensesMenu = new JMenu("Licensing");
        // The Licensing submenu offers account upgrade and license information; it is placed
        // inside Help.
        licensesMenu.add(upgradeUserAccount());
        if (LicenseManager.isInternalVersion()) {
            SessionWorkspace.isBuild();
        }
        licensesMenu.add(showLicenseInfo());
        //HELP MENU
        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);
        //about
        JMenuItem aboutItem = new JMenuItem("About " + SessionWorkspace.getApplicationName());
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The about dialog is specific to one application configuration; any other
                // configuration shows a placeholder message.
                if (SessionWorkspace.isGroundhog()) {
                    AboutDialog ad = new AboutDialog();
                } else {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Add your about " + SessionWorkspace.getApplicationName() + " logic here.", "About", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        helpMenu.add(aboutItem);
        //--documentation link
        JMenuItem manualItem = new JMenuItem("User Manual (PDF)");
        manualItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The relative path is resolved against the working
                // directory. getCanonicalPath can throw IOException, which is caught below and
                // only printed.
                File manPath = new File("." + File.separator + "Factory Settings" + File.separator + "DOCUMENTATION" + File.separator + "Groundhog User Guide.pdf");
                // The manual is looked up under the Factory Settings documentation folder relative
                // to the working directory; the canonical path is logged and then opened as a file
                // URL.
                try {
                    System.out.println("Loading manual from " + manPath.getCanonicalPath());
                    String addr = new String("file://" + manPath.getCanonicalPath());
                    BareBonesBrowserLauncher.openURL(addr);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        helpMenu.add(manualItem);

        helpMenu.add(licensesMenu);

        //--unnamed item that opens Tumblebobs
        JMenuItem tumblebobsItem = new JMenuItem("");
        tumblebobsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Tumblebobs tb = new Tumblebobs();
            }
        });
        helpMenu.add(tumblebobsItem);

        // The finished popup is stored in jpm by the constructor.
        return menuBar;
    }

	


	private void buildAndAddRecentProjectMenu(JPopupMenu parentMenu) {

		try {
			// The history is one comma-separated property, oldest first, as written by
			// addRecentProject; with no stored property no Recent Projects menu is added.
			String recentHistory = PropertyIO.getProperty(PropertyIO.getRecentProjectHistoryTag(), null);
			if (recentHistory == null) {
				return;
			}
			// get vals from the single string stored in previous session
			final String[] vals = recentHistory.split(",");
			// String.split drops trailing empty strings, so the array is empty only when the
			// stored text consists solely of commas; an empty stored string gives one empty entry.
			if (vals.length == 0) {
				return;
			}

			//convert the array to a list (so I can use arraylist methods)
			final List<String> valsList = new ArrayList<String>();
			// The array is copied into a modifiable list because the click handlers below move
			// entries within it.
			for (String s : vals) {
				valsList.add(s);
			}

			// Reversing puts the newest project at the top of the menu.
			Collections.reverse(valsList);

			JMenu recentMenu = new JMenu("Recent Projects");
			recentMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("BROWSE.gif")));

			// Each item captures its own path s and the shared valsList, so a later click sees the
			// order left by any earlier click.
			for (final String s : valsList) {

				JMenuItem projectItem = new JMenuItem(s);

				projectItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The load starts before the history is rewritten; loadProject also calls
						// addRecentProject on its worker thread, which appends the path only if it
						// is not already stored.
						loadProject(s);
						// Move this file to the start of the recent list storage!
						try {
							// Stored order is oldest first and the menu shows it newest first.
							// The shared list keeps menu order with the chosen entry moved to the
							// front, and a reversed copy is stored. Example: stored "a,b,c" shows
							// c, b, a; picking a gives [a,c,b], then "b,c,a".
							valsList.remove(s);
							valsList.add(0, s);
							List<String> storedList = new ArrayList<String>(valsList);
							Collections.reverse(storedList);
							PropertyIO.putProperty(PropertyIO.getRecentProjectHistoryTag(), String.join(",", storedList));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});

				recentMenu.add(projectItem);
			}
			// The clear item is added only when there is at least one entry.
			if (valsList.size() > 0) {
				JMenuItem clearRecentItem = new JMenuItem("Clear Recent Projects List");

				clearRecentItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Clear recent projects list?",
								"Clear List?", JOptionPane.YES_NO_OPTION);
						// OK_OPTION and YES_OPTION have the same value, 0, so comparing the YES_NO
						// answer against OK_OPTION accepts Yes.
						if (theSelection == JOptionPane.OK_OPTION) {
							try {
								// Only the stored property is removed; the menu already built
								// keeps its items until the next start, as the message tells the
								// user.
								PropertyIO.removeProperty(PropertyIO.getRecentProjectHistoryTag());
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
										"The project history list was deleted and will not appear\n" + "the next time you start " + SessionWorkspace.getApplicationName() + ".", "List Cleared",
										JOptionPane.INFORMATION_MESSAGE);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

					}
				});

				recentMenu.add(clearRecentItem);
			}
			// Any failure while reading the history leaves the Recent Projects menu out entirely.
			parentMenu.add(recentMenu);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private JMenu getGroundhogHomeMenu() {

		// Home submenu with Open (home, configuration, workspace, plugins, ornaments), Create New,
		// Report and Clean Up; each path comes from SessionWorkspace.getHome().
		JMenu home = new JMenu("Home");
		home.setToolTipText("View, Move and Reset your " + SessionWorkspace.getApplicationName() + " Home");

		JMenu open = new JMenu("Open");
		open.setToolTipText("Open your " + SessionWorkspace.getApplicationName() + " Home Directory");
		home.add(open);

		JMenuItem openHome = new JMenuItem("Home");
		openHome.setToolTipText("Open your chosen " + SessionWorkspace.getApplicationName() + " home location");
		open.add(openHome);

		JMenuItem openConfiguration = new JMenuItem("Configuration");
		openConfiguration.setToolTipText("Open the chosen " + SessionWorkspace.getApplicationName() + " home configuration location");
		open.add(openConfiguration);

		JMenuItem openWorkspace = new JMenuItem("Workspace");
		openWorkspace.setToolTipText("Open the workspace location");
		open.add(openWorkspace);

		JMenuItem openPlugins = new JMenuItem("Plugins");
		openPlugins.setToolTipText("Open the plugins location");
		open.add(openPlugins);

		JMenuItem openOrnaments = new JMenuItem("Ornaments");
		openOrnaments.setToolTipText("Open the ornaments location");
		open.add(openOrnaments);

		JMenuItem moveNew = new JMenuItem("Create New");
		moveNew.setToolTipText("Factory reset to a new location");
		home.add(moveNew);

		JMenuItem moveExisting = new JMenuItem("Move Existing");
		moveExisting.setToolTipText("Move your Existing " + SessionWorkspace.getApplicationName()
				+ " home to a new location (new drive or empty directory), all config will be copied.");
		
		JMenuItem report = new JMenuItem("Report");
		report.setToolTipText("Show information about the " + SessionWorkspace.getApplicationName() + " Home Directory");
		home.add(report);

		JMenuItem clean = new JMenuItem("Clean Up");
		clean.setToolTipText("Perform clean up on " + SessionWorkspace.getApplicationName() + " Home Directory");
		home.add(clean);

		JMenuItem reset = new JMenuItem("Factory Reset");
		reset.setToolTipText("Reset your " + SessionWorkspace.getApplicationName() + " Home Directory to Default");

		// Each Open item asks the desktop to open a directory from the home object; any failure,
		// such as a missing folder or no desktop support, is ignored silently.
		openHome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getHomeDirectory());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}
			}
		});

		openConfiguration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		openWorkspace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getDefaultWorkspaceDirectory());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		openPlugins.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getPluginsDirectoryPath());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		openOrnaments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getOrnamentsDirectoryPath());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String startup = "WARNING! All files in this folder will\n" + "be permanently deleted. "
						+ SessionWorkspace.getApplicationName() + "\n" + "configuration files as well as any personal\n"
						+ "data and files will be lost.\n\n" + "You should make a backup of this folder\n"
						+ "before performing this action.\n\n" + "Click CANCEL if you are unsure. Refer\n"
						+ "to the user manual for more information.\n\n" + "By clicking OK to continue, you accept\n"
						+ "that the contents of this folder will be\n" + "deleted.\n\n";
				// The reset warning uses OK/Cancel and the home directory is reset only on OK; the
				// user is then asked to restart.
				int answer = JOptionPane.showConfirmDialog(MainWindow.this, startup, "Reset", JOptionPane.OK_CANCEL_OPTION);

				if (answer == JOptionPane.OK_OPTION) {
					SessionWorkspace.resetHomeDirectory();
					JOptionPane.showMessageDialog(MainWindow.this, "Please Restart " + SessionWorkspace.getApplicationName());
				}

			}
		});

		moveNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String startup = "Please select a " + SessionWorkspace.getApplicationName() + " Home folder. \n " + "\n"
						+ "This shoud be a folder in an area you \n" + "can write to (NOT C:\\Program Files) \n " + "\n"
						+ "This is the new location option and \n" + "will replace your home folder with the\n"
						+ "default configuration in a location you\n" + "choose. (This will not delete any data)";

				// updateHomeDirectory shows the given explanation and returns true when a new home
				// was set, which triggers the restart message.
				boolean result = SessionWorkspace.updateHomeDirectory(false, startup);

				if (result) {
					JOptionPane.showMessageDialog(MainWindow.this, "Please Restart " + SessionWorkspace.getApplicationName());
				}

			}
		});

		moveExisting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					// An IOException while moving the home is printed and the user gets no
					// message.
					SessionWorkspace.moveHome();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		});

		report.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The report text falls back to "REPORT FAILED" when PropertyIO throws, so a
				// dialog is always shown.
				String reportText = "REPORT FAILED";

				try {
					reportText = PropertyIO.reportGroundhogHomeInformation();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), reportText, SessionWorkspace.getApplicationName() + " Home Information",
						JOptionPane.INFORMATION_MESSAGE);

			}
		});

		clean.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Cleans stored preferences through PropertyIO and then confirms.
				PropertyIO.cleanPrefs();
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Clean complete", SessionWorkspace.getApplicationName() + " Home", JOptionPane.INFORMATION_MESSAGE);

			}
		});

		return home;

	}

	protected void deduceFaultProperties() {
		// Deduction uses every mapped fault and every loaded cross-section, passed as fetched from
		// the session.
		List<MappedFault> faults = SessionWorkspace.getMappedFaults();
		List<CrossSection> sections = SessionWorkspace.getCrossSections();
		
		final FaultPropertiesDeducer fpd = new FaultPropertiesDeducer(faults, sections);
		// Progress is reported through the shared status bar progress widget.
		fpd.setProgressWidget(progressWidget);
		              
		// The deduction runs on a worker thread so the interface stays responsive; the completion
		// dialog is posted back to the event thread.
		Thread loaderThread = new Thread() {
			public void run() {
				fpd.deduceProperties();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The fault properties were deduced.", "Process Complete", JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		};
		loaderThread.start();

	}
	
	public void predictLayerSides(MapShapeLayer l) {
		// The layer's field names are copied into a String array for the choice dialog, each field
		// cast to String; the first field is the default choice.
		String[] attrs = new String[l.getAvailableFields().size()];
		int i = 0;
		for (Object attr : l.getAvailableFields()) {
			attrs[i] = (String) attr;
			i++;
		}
		// A layer with no fields gets a message instead of the prediction dialogs.
		if (attrs.length > 0) {
			String attrType = (String) JOptionPane.showInputDialog(mainPanel,
					"What attribute would you like to base the prediction on?", 
					"Predict Attribute", 
					JOptionPane.QUESTION_MESSAGE, 
					null,
					attrs,
					attrs[0]);
			// A cancelled choice returns null and nothing more happens.
			if (attrType != null) {
                Object[] modeOptions = {"Overwrite all information", "Retain any existing information"}; 
                // With two custom titles the dialog returns 0 for "Overwrite all", 1 for "Retain"
                // and -1 when closed.
                int modeAnswer   = JOptionPane.showOptionDialog(mainPanel,
                               "Would you like to overwrite all existing presence side\ninformation, or retain any that already exists?.\n\n",
                               "Prediction Mode",
                               JOptionPane.YES_NO_CANCEL_OPTION,
                               JOptionPane.QUESTION_MESSAGE,
                               null,     //do not use a custom Icon
                               modeOptions,  //the titles of buttons
                               modeOptions[0]); //default button title
				
                final String finalAttrType = attrType;
                List<CrossSection> sections = SessionWorkspace.getCrossSections();
				// The predictor is built from the chosen layer and all loaded cross-sections, and
				// reports through the shared progress widget.
				final SidePredictor sp = new SidePredictor(l, sections);
				sp.setProgressWidget(progressWidget);
                // 0 equals OK_OPTION, so "Overwrite all" runs predictSides(true, ...); "Retain"
                // equals NO_OPTION and runs predictSides(false, ...); closing the dialog (-1) runs
                // neither.
                if (modeAnswer == JOptionPane.OK_OPTION) {
                	Thread loaderThread = new Thread() {
    					public void run() {
    						// Prediction runs on a worker thread; reportSidesPredicted then posts
    						// the completion message to the event thread.
    						sp.predictSides(true, finalAttrType);
    						reportSidesPredicted(finalAttrType);
    					}
    				};
    				loaderThread.start();
                } else if (modeAnswer == JOptionPane.NO_OPTION) {
                	Thread loaderThread = new Thread() {
    					public void run() {
    						sp.predictSides(false, finalAttrType);
    						reportSidesPredicted(finalAttrType);
    					}
    				};
    				loaderThread.start();
                }
			}
		} else {
			JOptionPane.showMessageDialog(jpm, "No attributes available!");
		}
	}
	
	private void reportSidesPredicted(final String attrType) {
		// Called from worker threads, so the message is posted through invokeLater and shown on
		// the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(jpm, "Sides predicted for attribute " + attrType);
			}
		});
	}

	protected void predictSides() {
		System.out.println("Beginning side prediction");
		// Offers every shape layer by name with the first as the default, then predicts on the
		// chosen layer.
		if (ShapeLayerManager.getAllLayers().size() > 0) {
			Object[] layers = new Object[ShapeLayerManager.getAllLayers().size()];
			for (int i = 0; i < ShapeLayerManager.getAllLayers().size(); i++) {
				layers[i] = ShapeLayerManager.getAllLayers().get(i).getName();
			}
			String layerChoice = (String) JOptionPane.showInputDialog(mainPanel,
					"Which shape layer would you like to predict?", "Prediction Layer", 
					JOptionPane.QUESTION_MESSAGE, null, layers, layers[0]);
			if (layerChoice != null) {
				MapShapeLayer l = ShapeLayerManager.getLayer(layerChoice);
				predictLayerSides(l);
				// The active map window is refreshed straight after predictLayerSides returns,
				// while the prediction itself may still be running on its worker thread.
				SessionWorkspace.getActiveMapWindow().refresh();
			}
		} else {
			// Without shape layers the user is told so and nothing else happens.
			JOptionPane.showMessageDialog(jpm, "No shape layers available!");
		}
	}

	private JMenuItem createShowReferencesMenuItem() {

		// Builds a Configure Workspace item that calls SessionWorkspace.configureWorkspace; it is
		// disabled for users who are not internal.
		JMenuItem configureWorkspaceItem = new JMenuItem("Configure Workspace");
		configureWorkspaceItem.setToolTipText("Configure " + SessionWorkspace.getWorkspaceName() + " workspace");
		configureWorkspaceItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		configureWorkspaceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				SessionWorkspace.configureWorkspace();

			}
		});
		if (!SessionWorkspace.isInternalUser()) {
			configureWorkspaceItem.setEnabled(false);
		}

		return configureWorkspaceItem;
	}

	
	
	
	public JToolBar getStatusBar() {
		return progressStatusBar;
	}

	/**
	 * Create a toolbar with a progress bar and other application status details.
	 */
	private JToolBar buildStatusBar() {
		// Builds the non-floating status toolbar: template combo, 10-pixel gap, progress bar,
		// 10-pixel gap, messages button.
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		// These UIManager keys are set before the JProgressBar is created because a component's UI
		// reads them when it is installed; they are global, so progress bars created later in the
		// program get the same colours.
		UIManager.put("ProgressBar.background",Color.BLACK);
        UIManager.put("ProgressBar.foreground", new Color(0,153,0));
        UIManager.put("ProgressBar.selectionBackground", Color.BLACK);
        UIManager.put("ProgressBar.selectionForeground", Color.BLACK);


		// The bar paints its text, which the loaders use for messages such as "Loading GSIPR..."
		// alongside the percentage; its width is capped at 200 pixels.
		progressWidget = new JProgressBar();
		progressWidget.setStringPainted(true);
		progressWidget.setPreferredSize(new Dimension(200, 24));
		progressWidget.setMaximumSize(new Dimension(200, 24));
		// Registering the bar lets other code reach it through SessionWorkspace.getProgressWidget,
		// as loadShapesMenuItem does.
		SessionWorkspace.setProgressWidget(progressWidget);
		progressWidget.setBackground(Color.GREEN);
        
		
		JButton viewErrorsButton = new JButton(new ImageIcon(ResourceLoader.getInstance()
				.getImage("postbox.gif")));
		viewErrorsButton.setToolTipText("View messages");
		viewErrorsButton.addActionListener(new ActionListener() {
			// Each click opens a new message window through displayErrorMessages.
			public void actionPerformed(ActionEvent ae) {
				displayErrorMessages();				
			}
		});
				
		// templateCombo must exist before updateTemplateCombo runs, because that method empties
		// and refills it.
		templateCombo = new JComboBox();
		templateCombo.setToolTipText("Active log template");
		updateTemplateCombo();
		
		toolbar.add(templateCombo);
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(progressWidget);
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(viewErrorsButton);
		return toolbar;
	}

	private JMenuItem create2DGridItem() {

		JMenuItem grid2DItem = new JMenuItem("2D Grid");

		grid2DItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid2d.gif")));

		grid2DItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// 2D grids are read from .bgrid files; the grid is added as a modelled object and
				// the directory remembered only when the file exists and GOReader returns a grid.
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Grid file (*.bgrid)", "bgrid");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Select 2D grid file");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					if ((fileName != null) && new File(fileName).exists()) {
						Grid2DDataObject grid = GOReader.loadGrid2D(fileName);
						if (grid != null) {
							SessionWorkspace.addModelledObject(grid);
							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						}
					}
				}

			}
		});
		grid2DItem.setEnabled(true);
		return grid2DItem;
	}

	private JMenuItem create3DGridItem() {

		JMenuItem grid3DItem = new JMenuItem("3D Grid");

		grid3DItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid3d.gif")));

		grid3DItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// One header file may describe several grids, and each one returned is added to
				// the session.
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Grid header (*.goml)", "goml");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Select 3D grid header file");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					if ((fileName != null) && new File(fileName).exists()) {
						ArrayList<Regular3DGrid> loadedgrids = GOReader.read3DGrids(fileName);
						for (Regular3DGrid g : loadedgrids) {
							SessionWorkspace.addGridDataObject(g);
						}
					}

					// The directory is remembered whenever the chooser is approved, even if the
					// file did not exist.
					SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				}

			}
		});

		// The 3D grid item stays in the menu for everyone but is disabled for users who are not
		// internal.
		if (!SessionWorkspace.isInternalUser()) {
			grid3DItem.setEnabled(false);
		}

		return grid3DItem;
	}


	// <editor-fold defaultstate="collapsed" desc="private JMenu buildImportMenu()">
	private JMenu buildImportMenu() {
		// Import menu: common formats at the top level, then an Extra submenu grouping text files,
		// images, vendor formats, web services and, when credentials exist, a database source.
		// Several entries depend on legacy mode, edition or user type.
		JMenu importMenu = new JMenu("Import");

		JMenu extraMenu = new JMenu("Extra...");
            JMenu tabMenu = new JMenu("ASCII/Text Files (Generic)");

		final JMenuItem asciiGridImportItem = new JMenuItem("ESRI ASCII Grid (*.asc)");
		asciiGridImportItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("layer.gif")));
		asciiGridImportItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Constructing AsciiGridLoader is the whole action.
				new AsciiGridLoader();
			}
		});
		JMenuItem loadShapefileMenuItem = new JMenuItem("Shapefile (*.shp)");
		loadShapefileMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif")));
		loadShapefileMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadShapefile();
			}
		});
		final JMenuItem loadLasMenuItem = new JMenuItem("Well Log Data (*.las)");
		loadLasMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("curve.gif")));
		loadLasMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The LAS loader is given the shared progress widget; the second argument is null.
				new LASFileLoader(progressWidget, null);				
			}
		});
		JMenuItem boreholesFromDATItem = new JMenuItem("Borehole Data (*.csv, *.txt...)");
		boreholesFromDATItem.setToolTipText("Import boreholes from a CSV or tab-delimited text file");
		boreholesFromDATItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif")));
		boreholesFromDATItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BoreholeImportDialog.newInstance();
			}
		});
		JMenuItem boreholesFromXLSXItem = new JMenuItem("IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		boreholesFromXLSXItem.setToolTipText("Import boreholes from an existing XLSX file [PROFESSIONAL EDITION]");
		boreholesFromXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		boreholesFromXLSXItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Spreadsheet import is professional-only; the workbook is processed only when a
				// path was chosen and the file is readable.
				if (SessionWorkspace.isProfessionalEdition()) {
					String path = XLSXLoader.chooseFile();
					File f = path == null ? null : new File(path);
					if(f != null && f.canRead())
						XLSXLoader.processSpreadhseet(null, f);
				} else SessionWorkspace.promptProfessionalOnly("");
			}
		});
		JMenuItem dataEntryXLSXItem = new JMenuItem("ENTER Boreholes/Locations Using " + SessionWorkspace.getApplicationName() + " Excel Template (*.xltx)");
		dataEntryXLSXItem.setToolTipText("Enter boreholes into an XLSX file [PROFESSIONAL EDITION]");
		dataEntryXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		dataEntryXLSXItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The data-entry items open the session's spreadsheet templates for professional
				// users and otherwise show the professional-only prompt.
				if (SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.openExcelTemplate();
				} else SessionWorkspace.promptProfessionalOnly("");
			}
		});
		JMenuItem csmDataEntryItem = new JMenuItem("ENTER CSM Components Using CSM Excel Template (*.xltx)");
		csmDataEntryItem.setToolTipText("Enter CSM Components into an XLSX file [PROFESSIONAL EDITION]");
		csmDataEntryItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		csmDataEntryItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.openCSMTemplate();
				} else SessionWorkspace.promptProfessionalOnly("");
			}
		});
		JMenuItem pointsFromDatItem = new JMenuItem("Point Data (*.csv, *.txt...)");
		pointsFromDatItem.setToolTipText("Import location data, such as points, from a delimited text file");
		pointsFromDatItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif")));
		pointsFromDatItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadPointsFromDAT();
			}
		});
		JMenuItem objFromFileItem = new JMenuItem("3D Object (.obj)");
		objFromFileItem.setToolTipText("Import a 3D object such as a road, tunnel or building from a .obj file");
		objFromFileItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("modelled_objects.gif")));
		objFromFileItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadOBJFile();
			}
		});
		JMenuItem legendItem = new JMenuItem("Colours");
		legendItem.setToolTipText("Import tab-delimited [CODE   R   G   B] data file");
		legendItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Plain colour files are read as tab-delimited CODE R G B lines; passing false
				// selects the .txt chooser.
				loadLegendValues(false);
			}
		});
		JMenuItem linesOfSectionItem = new JMenuItem("Lines Of Cross-Section (Alignments)");
		linesOfSectionItem.setToolTipText("Import lines of section from a tab-separated points file [NAME  X  Y  BOREHOLE_ID(Optional)]");
		linesOfSectionItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importSectionLines();
			}
		});
		JMenuItem contoursItem = new JMenuItem("Elevation Contours");
		contoursItem.setToolTipText("Import contour data from a text file");
		contoursItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importContours();
			}
		});
		JMenuItem shapesItem = new JMenuItem("Shapes");
		shapesItem.setToolTipText("Import basic 2D shape/geometry data from a text file");
		shapesItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importShapes();
			}
		});
		JMenuItem refsItem = new JMenuItem("References");
		refsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("library.gif")));
		refsItem.setToolTipText("Import publication references");
		refsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importReferences();
			}
		});
		JMenuItem voxItem = new JMenuItem("Voxels [X,Y,Z,P1,...,PN]");
		voxItem.setToolTipText("Import voxel data with properties from a comma-separated XYZ file");
		voxItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importVoxels();
			}
		});
		JMenuItem rasterTransectItem = new JMenuItem("Raster Transect");
		rasterTransectItem.setToolTipText("Import geophysical transect from delimited data file");
		rasterTransectItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importRasterTransect();
			}
		});
		JMenuItem gvVoxelItem = new JMenuItem("Voxels [XML + RAW]");
		gvVoxelItem.setToolTipText("Import voxel cube from GeoVisionary native format");
		gvVoxelItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importGVVoxels();
			}
		});
		// Vendor-format submenus are built here and placed under Extra further down.
		JMenu gvMenu = new JMenu("GeoVisionary");
            gvMenu.add(gvVoxelItem);

            JMenu gocadImportMenu = new JMenu("GOCAD");
	      // These items load surfaces and well files on worker threads; see loadGOCADTSurf and
	      // loadGOCADBoreholes.
	      gocadImportMenu.add(loadGOCADTSItem());
            gocadImportMenu.add(loadGOCADBHItem());

		JMenu gsi3dImportMenu = new JMenu("GSI3D");
		// Project, legend and sequence readers are grouped together with the .bid borehole loader
		// added below.
		gsi3dImportMenu.add(loadGSIPRItem());
		gsi3dImportMenu.add(loadGLEGItem());
		gsi3dImportMenu.add(loadStratFromGVSMenuItem());

            JMenu vulcanMenu = new JMenu("Omnihole");
		vulcanMenu.add(loadVulcanFilesMenuItem());

		JMenuItem boreholesFromBIDItem = new JMenuItem("Borehole Data (*.bid)");
		boreholesFromBIDItem.setToolTipText("Import borehole data from a delimited text file");
		boreholesFromBIDItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
		boreholesFromBIDItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new BoreholeFileLoader();
			}
		});
		gsi3dImportMenu.add(boreholesFromBIDItem);

		// Top-level order: spreadsheet import and entry, delimited boreholes and points, tabular
		// borehole tables, images, then grids, shapefiles, LAS, 3D objects and the import wizard.
		importMenu.add(boreholesFromXLSXItem);
		importMenu.add(dataEntryXLSXItem);
		importMenu.add(csmDataEntryItem);
		importMenu.add(boreholesFromDATItem);
		importMenu.add(pointsFromDatItem);
		importMenu.add(loadNewAGSFormatItem());
		importMenu.add(loadImageMenuItem());

		importMenu.add(asciiGridImportItem);
		importMenu.add(loadShapefileMenuItem);
		importMenu.add(loadLasMenuItem);
		importMenu.add(objFromFileItem);
                importMenu.add(buildAllsortWizardItem());
                importMenu.addSeparator();

        // Extra is added before its contents are filled; items added afterwards still appear when
        // the menu opens.
        importMenu.add(extraMenu);
            tabMenu.add(legendItem);
            tabMenu.add(linesOfSectionItem);
            tabMenu.add(shapesItem);
            //Import elevation-data directly into contour map
            tabMenu.add(contoursItem);
            // The generic text-file submenu gains further items in legacy mode, some also needing
            // the professional edition or an internal user.
            if (SessionWorkspace.isLegacyMode()) tabMenu.add(loadStratFromSpreadsheetMenuItem());
		if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) tabMenu.add(refsItem);
            if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) tabMenu.add(voxItem);
		if (SessionWorkspace.isProfessionalEdition() && SessionWorkspace.isLegacyMode()) tabMenu.add(rasterTransectItem);
		if (SessionWorkspace.isInternalUser() && SessionWorkspace.isLegacyMode()) {
			tabMenu.add(loadConstantsMenuItem());
                tabMenu.add(loadFunctionsMenuItem());
            }
            extraMenu.add(tabMenu);
        // Voxel and vendor borehole submenus are for internal users only.
        if (SessionWorkspace.isInternalUser()) extraMenu.add(gvMenu);
            // loadImageMenuItem is called a second time, so the Images submenu holds its own
            // separate item with the same action as the top-level one.
            JMenu imagesMenu = new JMenu("Images");
            imagesMenu.add(loadImageMenuItem());
		if (SessionWorkspace.isLegacyMode()) imagesMenu.add(loadOrnamentsFolderItem());
        extraMenu.add(gocadImportMenu);
        extraMenu.add(buildGroundhogImportMenu());
        extraMenu.add(gsi3dImportMenu);
            extraMenu.add(imagesMenu);
        if (SessionWorkspace.isInternalUser()) extraMenu.add(vulcanMenu);
            JMenu wmsMenu = new JMenu("Web Services");
            wmsMenu.add(loadWMSMenuItem());
        // The web API submenu is for internal users outside build mode.
        if (SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) {
            JMenu apiMenu = buildApiMenu();
            wmsMenu.add(apiMenu);
        }
            extraMenu.add(wmsMenu);

        // The database item appears only when the session holds database credentials.
        if (SessionWorkspace.hasPostgreSQLCredentials()) {
            JMenuItem pgItem = new JMenuItem("PostgreSQL Boreholes");
            pgItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The connect string comes from the session, then collars are read first.
                        PostgreSQLConnector.setConnectString(SessionWorkspace.getPostgreSQLConnectString());
                        final BoreholeDataset bds = PostgreSQLConnector.loadCollars();
                        // Lithology and stratigraphy logs are read only when the collar query
                        // produced boreholes; the dataset is then added to the session and any
                        // exception is printed.
                        if (bds != null && bds.hasBoreholes()) {
                            PostgreSQLConnector.loadLithLogs(bds);
                            PostgreSQLConnector.loadStratLogs(bds);
                        }
                        SessionWorkspace.addBoreholeDataset(bds);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            extraMenu.add(pgItem);
		}

		return importMenu;
	}
	// </editor-fold>

	private JMenuItem buildAllsortWizardItem() {
		JMenuItem item = new JMenuItem("Import Wizard");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("allsort.gif")));
		item.setToolTipText("Open the import wizard");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Constructing the import dialog is the whole action.
				DataImportDialog dlg = new DataImportDialog(null);
			}
		});

		return item;
	}

	private JMenu buildGroundhogImportMenu() {
		// Readers for the application's own .goml files; the sequence item needs legacy mode and
		// the references item also needs the professional version, followed by the 2D and 3D grid
		// items.
		JMenu menu = new JMenu(SessionWorkspace.getApplicationName() + " Format");
		menu.setToolTipText("Load objects from " + SessionWorkspace.getApplicationName() + " *.goml format data files");

		menu.add(loadDictionaryMenuItem());
		menu.add(loadCrossSectionsMenuItem());
		menu.add(loadShapesMenuItem());
		menu.add(loadBoreholesMenuItem());
		menu.add(loadLogTemplatesMenuItem());
		menu.add(loadTINMenuItem());
		menu.add(loadSpatialCoverageMenuItem());
		if (SessionWorkspace.isLegacyMode())menu.add(loadStratColumnMenuItem());
		if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) menu.add(loadReferenceObjectsItem());

		menu.add(create2DGridItem());
		menu.add(create3DGridItem());

		return menu;
	}

	private JMenuItem loadVulcanFilesMenuItem() {
		JMenuItem vulcanMenuItem = new JMenuItem("Import Omnihole Boreholes");
		vulcanMenuItem.setToolTipText("Import vulcan borehole .csv files");
		vulcanMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The dialog disposes itself on close so each new import opens a fresh one;
					// construction errors are printed.
					VulcanImportDialog dialog = new VulcanImportDialog();
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		});
            return vulcanMenuItem;
	}

	private void loadPointsFromDAT() {
		// Constructing PointsImporter is the whole action.
		new PointsImporter();
	}

	private void loadLegendValues(boolean glegSpecific) {
		// One chooser serves two formats: plain .txt by default, or .gleg with glegSpecific.
		// Either way the file is read as tab-delimited, and the directory is remembered whenever
		// the chooser is approved.
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Text File (*.txt)", "txt");
		if (glegSpecific) {
			filter = new FileNameExtensionFilter("Legend File (*.gleg)", "gleg");
		}
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Colours From Text File");
		if (glegSpecific) chooser.setDialogTitle("Load Colours From GSI3D Legend File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				LegendImporter.load(fileName, "\t", false);
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The colours were loaded.",
                                "Data Loaded", JOptionPane.INFORMATION_MESSAGE);
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	private void importGeologicalSequence(boolean gvsSpecific) {
		// One chooser serves .txt sequence spreadsheets or, with gvsSpecific, .gvs files.
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Geological sequence spreadsheet (*.txt, *.gvs)", "txt");
		if (gvsSpecific) {
			filter = new FileNameExtensionFilter("GSI3D-style GVS (*.gvs)", "gvs");
		}
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Open Geological Sequence Spreadsheet");
		if (gvsSpecific) chooser.setDialogTitle("Open GSI3D-style GVS File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

            // The hierarchy checkbox sits inside the chooser as an accessory and is read after the
            // dialog closes.
            JCheckBox hierarchicalCheck = new JCheckBox("Hierarchical Column?");
		hierarchicalCheck.setToolTipText("Check this if the text file also defines the column hierarchy. Refer to manual for details.");
		chooser.setAccessory(hierarchicalCheck);

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// Reading a sequence replaces the session strat column; the property combo is
				// rebuilt because its entries come from that column.
				SessionWorkspace.setStratColumn(GOReader.readStratColumnSpreadsheet(fileName, hierarchicalCheck.isSelected()));
				updatePropertyCombo();
			}
		}
	}

	//Load lines of cross-section from a text file.
	private void importSectionLines() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File (*.dat)", "dat");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Lines Of Cross-Section From Points File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// Each named line in the points file becomes one cross-section; the count of
				// sections read is reported.
				LineOfSectionLoader losl = new LineOfSectionLoader(fileName);
				ArrayList<CrossSection> sections = losl.loadSections();
				SessionWorkspace.addGeologicalObjects(sections);
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), sections.size() + " cross-sections were loaded.",
                                "Data Loaded", JOptionPane.INFORMATION_MESSAGE);
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	private void importContours() {
		JFileChooser chooser = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Contours From Data File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// A ContourMap named after the file, extension included, is created and added only
				// when at least one contour was read.
				ContourLoader loader = new ContourLoader(fileName);
				ArrayList<Contour> contours = loader.loadContours();
				if (contours != null && contours.size() > 0) {
					ContourMap cm = new ContourMap();
					cm.setName(new File(fileName).getName());
					cm.setContours(contours);
					SessionWorkspace.addContourMap(cm);
				}
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	private void importReferences() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import Publication References");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// Each reference read from the file is added to the session one by one; an empty
				// or null result adds nothing.
				ReferencesLoader loader = new ReferencesLoader(fileName);
				List<BasicReference> vals = loader.load();
				if (vals != null && vals.size() > 0) {
					for (BasicReference ref : vals) {
						SessionWorkspace.addReference(ref);
					}
				}
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}


	/* -------------- VOXEL IMPORT ---------- */

	/**
	 * Imports voxel data from a text file in X,Y,Z,P1,...,PN format.
	 */
	private void importVoxels() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import Voxels [X,Y,Z,P1,...,PN");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String fileName = chooser.getSelectedFile().getPath();

			if (fileName != null) {

				try {
					// The reader is given the workspace path and the grid is pointed at the
					// workspace folder before being added; read failures are printed.
					GridDataObject gdo = DataIO.readXYZ(fileName, SessionWorkspace.getWorkspacePath());
					if(gdo != null) {
						gdo.setFilePath(SessionWorkspace.getWorkspacePath());
						SessionWorkspace.addGridDataObject(gdo);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	private void importGVVoxels() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"XML File (*.xml)", "xml");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import GeoVisionary Voxels");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String fileName = chooser.getSelectedFile().getPath();

			if (fileName != null) {

				try {
					// The XML header describes a voxel grid; a null result skips everything below.
					Regular3DGrid r3d = VoxelIO.readXML(fileName);
					if (r3d != null) {

						// The grid is pointed at the workspace before anything is written, because
						// the output paths below are built from getFilePath.
						r3d.setFilePath(SessionWorkspace.getWorkspacePath());

						SessionWorkspace.addGridDataObject(r3d);

						// The grid structure is written first, then one data file is generated per
						// property definition, each at the path the grid gives for that property.
						GOWriter.open(16);
						GOWriter.write(r3d);
						// The result is <workspace>/<grid name>.grid3d.goml.
						GOWriter.close(r3d.getFilePath() + File.separator + r3d.getName()
								+ ".grid3d.goml");

						/**
						 * Now saves a .DAT file for each property
						 */
						if (r3d.hasProperties()) {
							
							for(GridPropertyDefinition gpd : r3d.getProperties().values()) {
								DatGenerator dg = new DatGenerator(r3d, gpd, r3d
										.getPropertyFilePath(gpd));
								dg.generate();
							}
						}

						String message = "The GeoVisionary grid structure was loaded.";
						JOptionPane.showMessageDialog(
								SessionWorkspace.getMainWindow(), message,
								"Grid Structure Loaded",
								JOptionPane.INFORMATION_MESSAGE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * Imports a raster transect file, asking whether its Z values are relative
	 * depths
	 */
	@SuppressWarnings("unused")
	private void importRasterTransect() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Import Raster Transect");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String filePath = chooser.getSelectedFile().getPath();

			if (filePath != null) {

				boolean relativeDepth = false;
				// YES marks Z as depth relative to the surface; NO or closing the dialog keeps Z
				// as absolute elevation.
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace
						.getMainWindow(),
						"Is the Z value of this dataset a relative depth (rather\n"
								+ "than an absolute elevation).", "Z Datum",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION)
					relativeDepth = true;

				// true = depth is relative
				try {
					// Import errors are printed; nothing is shown to the user.
					RasterTransectImporter.doImport(filePath, relativeDepth);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/* ------------- BOREHOLES, SHAPES AND CROPLINES --------------- */

	/**
	 * Loads map shapes from a text data file into the default shape group
	 */
	private void importShapes() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Shapes From Data File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String fileName = chooser.getSelectedFile().getPath();

			if (fileName != null) {

				// Coordinates are treated as projected unless the user answers YES to lat-long.
				ShapeLoader loader = new ShapeLoader(fileName);
				boolean latLong = false;
				int theSelection = JOptionPane.showConfirmDialog(mainPanel,
						"Are coordinates in Lat-Long (WGS84)?",
						"Are coordinates in Lat-Long (WGS84)?",
						JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION)
					latLong = true;

				// loads all shapes
				ArrayList<MapShape> shapes = loader.loadShapes(latLong);
				// An empty or null result leaves the session untouched.
				if (shapes != null && shapes.size() > 0) {

					System.out.println("Loaded " + shapes.size() + " shapes");

					// The default shape group is created on first use, so the first import into a
					// fresh session still has somewhere to go.
					if (SessionWorkspace.getDefaultShapeGroup() == null)
						SessionWorkspace.addDefaultShapeGroup();

					// add shapes to the default shape group
					SessionWorkspace.getDefaultShapeGroup()
							.addGenericGeometries(shapes);

					SessionWorkspace.updateTree();
				}
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * Menu item for loading a GSI3D project (GSIPR) file, optionally
	 * autosnapping its cross-sections
	 */
	private JMenuItem loadGSIPRItem() {
		JMenuItem item = new JMenuItem(
				"Import GSI3D Project (*.GSIPR) File");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance()
				.getImage("gsi3dlogo.gif")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Autosnap is optional; tolerance stays -1.0 unless a number is entered after
				// answering YES.
				boolean autoSnap = false;
				double tolerance = -1.0;
				int theSelection = JOptionPane.showConfirmDialog(mainPanel,
						"Autosnap cross-sections after loading?",
						"Autosnap?", JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION) {
					autoSnap = true;
					String tol = JOptionPane
							.showInputDialog(SessionWorkspace.getMainWindow(),
									"Enter a snap tolerance, e.g. 0.5",
									"Snap Tolerance (m)",
									JOptionPane.QUESTION_MESSAGE);

					// A cancelled or blank tolerance leaves -1.0; text that is not a number is
					// printed and also leaves -1.0.
					if (tol != null && tol.trim().length() > 0) {
						try {
							double tolD = Double.parseDouble(tol);
							tolerance = tolD;
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
					}
				}

				// The actual file choice and loading happen in loadGSIPR, which receives both
				// answers.
				loadGSIPR(autoSnap, tolerance);
			}
		});
		return item;
	}

	/**
	 * Menu item for loading a GSI3D legend (GLEG) file
	 */
	private JMenuItem loadGLEGItem() {
		JMenuItem item = new JMenuItem(
				"Import GSI3D Legend (*.GLEG) File");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGLEG();
			}
		});
		return item;
	}

	/**
	 * Loads legend values from a GSI3D legend file
	 */
	private void loadGLEG() {

		// Reuses the colour loader with the .gleg filter and title.
		loadLegendValues(true);
	}

	/**
	 * Menu item for loading a GOCAD TSurf file
	 */
	private JMenuItem loadGOCADTSItem() {
		JMenuItem item = new JMenuItem("TSurf (*.TS) File");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
				"tin.gif")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGOCADTSurf();
			}
		});
		return item;
	}

	/**
	 * Gets the user to load a GOCAD TSurf (*.ts) file
	 */
	private void loadGOCADTSurf() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GOCAD TSurf (*.ts)", "ts");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load GOCAD TSurf File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		// The persist box is ticked by default; when ticked the mesh is also written to the
		// workspace as the file name plus ".tin.goml", e.g. "fault.ts" becomes
		// "fault.ts.tin.goml".
		final JCheckBox persistCheck = new JCheckBox("Add To Workspace?");
		persistCheck.setSelected(true);
		persistCheck
				.setToolTipText("Makes the TIN automatically accessible in the next session");
		chooser.setAccessory(persistCheck);

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			// Both names are captured as finals for the worker thread; the directory is remembered
			// before loading starts.
			final String fileName = chooser.getSelectedFile().getPath();
			final String fileStub = chooser.getSelectedFile().getName();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			/**
			 * Now load the mesh on a background thread
			 */
			Thread loaderThread = new Thread() {
				// Loading, boundary, contour and polygon building run off the event thread.
				public void run() {
					long startTime = System.currentTimeMillis();
					int numTriangles = 0;

					if (fileName != null) {

						try {

							// flags that a triangle mesh is being loaded
							SessionWorkspace
									.setTriangleMeshThreadLoading(true);

							// The mesh-loading flag is set before reading and cleared in the
							// finally block, so it is reset even when reading fails.
							TSurfLoader loader = new TSurfLoader(fileName);
							TriangleMesh mesh = loader.getMesh();
							// The mesh is named after the file including its extension.
							mesh.setName((new File(fileName)).getName());
							SessionWorkspace.addMeshObject(mesh);

							/**
							 * Now trigger some other tasks
							 */
							// BUILDS BOUNDARY
							mesh.buildBoundary();

							// BUILDS CONTOURS
							mesh.buildContours(100);

							// The contour map built from the mesh is registered separately so it
							// can be shown on its own.
							SessionWorkspace.addContourMap(mesh
									.getContourMap());

							// builds 2D map shape polygons
							ArrayList<MapShapePolygon> mapPolys = TriangleUtils
									.convert3DTo2DPolygons(mesh
											.getBoundaryPolygons());
							// The mesh's 3D boundary polygons are flattened to 2D map polygons and
							// attached to the mesh.
							for (MapShapePolygon eachPoly : mapPolys) {
								mesh.addMapShapePolygon(eachPoly);
							}

							/**
							 * Now spatially associate the mesh
							 */
							MeshAssociator.buildSpatialCoverageAssociation(mesh);

							SessionWorkspace.updateTree();

							// numTriangles is set only after every step above succeeds; a failure
							// leaves it at 0 in the report.
							numTriangles = mesh.getTriangles().size();

							// now writes the mesh to the workspace
							if (persistCheck.isSelected()) {
								String outPath = SessionWorkspace
										.getWorkspacePath()
										+ File.separator
										+ fileStub
										+ ".tin.goml";
								System.out.println("Writing mesh to " + outPath);
								GOWriter.open(8);
								GOWriter.write(mesh);
								GOWriter.close(outPath);
							}

						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} finally {
							SessionWorkspace
									.setTriangleMeshThreadLoading(false);
						}
					}

					// Duration is rounded up to whole seconds by integer division plus one: 2500
					// ms gives 2 + 1 = 3 s, and even 0 ms reports 1 s.
					long duration = System.currentTimeMillis() - startTime;

					// ALERT
					String report = "The triangle mesh was loaded in approx. "
							+ ((duration / 1000)+1) + "s" + "\n" + "Containing "
							+ numTriangles + " triangles";
					final String reportFin = report;
					// The report dialog is created on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new SimpleReportDialog("Triangle Mesh Loaded",
									reportFin);
						}
					});
				}
			};
			loaderThread.start();
		}
	}

	/**
	 * Gets the user to load a GSI3D project (*.gsipr) file, then adds its
	 * boreholes, cross-sections and croplines to the workspace
	 */
	private void loadGSIPR(final boolean autoSnap, final double tolerance) {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GSI3D Project (*.gsipr)", "gsipr");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Objects From GSI3D Project");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			// Captured as final for the worker thread; the directory is remembered before the load
			// starts.
			final String fileName = chooser.getSelectedFile().getPath();

			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			/**
			 * Now load the project objects on a background thread
			 */

			Thread loaderThread = new Thread() {

				public void run() {

					if (fileName != null) {

						try {

							/**
							 * Main project load
							 */
							SwingUtilities.invokeLater(new Runnable() {
								// The progress bar is a Swing component, so its updates are posted
								// to the event thread from this worker.
								public void run() {
									progressWidget.setString("Loading GSIPR...");
									progressWidget.setValue(30);
								}
							});

							GSIPRLoader loader = new GSIPRLoader(fileName);

							// Autosnap runs on the loader's sections before they are added, so the
							// session receives already snapped sections.
							if (autoSnap)
								CrossSectionGeomUtils.autoSnap(
										loader.getCrossSections(), tolerance);

							if (loader.getBoreholes() != null) {
								System.out.println("Adding "
										+ loader.getBoreholes().size()
										+ " boreholes");
								// Boreholes go through BoreholeManager rather than
								// SessionWorkspace; each object list is added only when the loader
								// returned one.
								BoreholeManager.addBoreholes(
										loader.getBoreholes(), null);
							}

							if (loader.getCrossSections() != null) {
								SessionWorkspace.addGeologicalObjects(loader
										.getCrossSections());
							}

							if (loader.getCroplines() != null) {
								SessionWorkspace.addGeologicalObjects(loader
										.getCroplines());
							}

							// The tree is updated once after all three object kinds have been
							// added.
							SessionWorkspace.updateTree();

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									progressWidget.setString("GSIPR loaded.");
									progressWidget.setValue(100);
								}
							});

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					// The completion message is posted whether or not the load above threw.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(SessionWorkspace
									.getMainWindow(),
									"The GSIPR file was loaded",
									"GSI3D Project Loaded",
									JOptionPane.INFORMATION_MESSAGE);
						}
					});

				}
			};
			loaderThread.start();
		}
	}

	/**
	 * Menu item for loading GOCAD boreholes
	 */
	private JMenuItem loadGOCADBHItem() {
		JMenuItem item = new JMenuItem("Wells (*.wl, *.gp) File");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
				"log.gif")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGOCADBoreholes();
			}
		});
		return item;
	}

	/**
	 * Gets the user to load a GOCAD well (*.wl) file
	 */
	private void loadGOCADBoreholes() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GOCAD Wells (*.wl or *.gp)", "wl");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load GOCAD Well File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			final String fileName = chooser.getSelectedFile().getPath();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			/**
			 * Now load into workspace
			 */
			Thread loaderThread = new Thread() {
				public void run() {
					long startTime = System.currentTimeMillis();
					int numBoreholes = 0;

					if (fileName != null) {

						try {
							
							// The well file is read fully on the worker thread before anything is
							// added.
							BoreholeWellLoader loader = new BoreholeWellLoader(fileName);
							loader.load();
							
							
							// Duration is rounded up the same way as the mesh loader: integer
							// seconds plus one.
							long duration = System.currentTimeMillis() - startTime;
							
							String report = loader.getBoreholeDataset().getBoreholeCount()
									+ " boreholes were loaded in approx. "
									+ ((duration / 1000)+1) + "s";
													
								// The dataset is added to the session inside the invokeLater
								// block, on the event thread, and then the report is shown.
								SwingUtilities.invokeLater(new Runnable() {
								public void run() {

									SessionWorkspace.addBoreholeDataset(loader.getBoreholeDataset());
									
									JOptionPane.showMessageDialog(
											SessionWorkspace.getMainWindow(),
											report, "Boreholes Loaded",
											JOptionPane.INFORMATION_MESSAGE);
								}
							});

						} catch(Exception e1) {
							JOptionPane.showMessageDialog(SessionWorkspace
									.getMainWindow(),
									"Data file may be inaccessible or corrupt",
									"Borehole Load Failed",
									JOptionPane.ERROR_MESSAGE);
						}

					}																				
				}
			};
			loaderThread.start();
		}
	}

	/* ------------ UTILITY ITEMS ------------ */

	/**
	 * Builds the web services menu; its items are shown to internal users only
	 */
	private JMenu buildApiMenu() {

		// Web API items, each added only for internal users.
		JMenu apiMenu = new JMenu("Web Services (API's)");

		JMenuItem eaButton = new JMenuItem(
				"Environment Agency Flood Areas (Centroid Labels)");
		eaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new EAFloodLoader();
			}
		});

		if (SessionWorkspace.isInternalUser())
			apiMenu.add(eaButton);

		JMenuItem downloadAGSItem = new JMenuItem(
				"Download Boreholes To AGS Format");
		downloadAGSItem
				.setToolTipText("Uses the AGS web formatter service to create an AGS file for all boreholes");
		downloadAGSItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a borehole file from every loaded borehole through an external formatting
				// service; saveAGSFile does the saving.
				AGSBoreholeData agsBH = new AGSBoreholeData(SessionWorkspace
						.getBoreholes());
				agsBH.saveAGSFile();
			}
		});
		
		if (SessionWorkspace.isInternalUser())
			apiMenu.add(downloadAGSItem);

		return apiMenu;
	}

	
	private JMenu buildExportMenu() {
		// Export menu: text, GIS, vendor and publishing submenus, added in that order at the end.
		JMenu exportMenu = new JMenu("Export");
		
		// CREATE EACH TO EXPORT DATA AND ADD TO EXPORT MENU
		JMenu publishingExportMenu = new JMenu("Publishing");
		JMenu gocadExportMenu = new JMenu("GOCAD");
		JMenu gisExportMenu = new JMenu("GIS");

		// GSI3D EXPORT MENU
		JMenu gsi3dExportMenu = new JMenu("GSI3D");

		// ASCII TEXT EXPORT MENU
		JMenu asciiExportMenu = new JMenu("ASCII/Text Files (Generic)");

		// EXPORT GSI3D
		JMenuItem exportGSI3DItem = new JMenuItem("Export Project To GSI3D Format");
		exportGSI3DItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
		exportGSI3DItem.setToolTipText("Create a file in gsipr format for the project");
		exportGSI3DItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// exportToGSI3D asks for the output file and the kind of export.
				exportToGSI3D();
			}
		});
		gsi3dExportMenu.add(exportGSI3DItem);

		// EXPORT GVS
		JMenuItem exportGVSItem = new JMenuItem("Export Geological Sequence To GSI3D GVS Format");
		exportGVSItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
		exportGVSItem.setToolTipText("Create a file in gvs format for the project");
		exportGVSItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The frame is passed as the dialog parent for the sequence export.
				GVSExport.exportToGVS(mw);
			}
		});
		gsi3dExportMenu.add(exportGVSItem);

		// EXPORT GLEG
		JMenuItem exportGLEGItem = new JMenuItem("Export Colour Codes To GSI3D GLEG Format");
		exportGLEGItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
		exportGLEGItem.setToolTipText("Create a file in gleg format for the project");
		exportGLEGItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GLEGExport.exportToGLEG(mw);
			}
		});
		gsi3dExportMenu.add(exportGLEGItem);

		// GOCAD PART OF EXPORT MENU
		JMenuItem exportGOCADItem = new JMenuItem("Export Project To GOCAD Format");
		exportGOCADItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One line file is written per cross-section; see exportToGOCAD.
				exportToGOCAD();
			}
		});
		gocadExportMenu.add(exportGOCADItem);

		JMenuItem exportGOCADFaultsItem = new JMenuItem("Export Fault Network to GOCAD PLine (*.pl)");
		exportGOCADFaultsItem.setToolTipText("Export attributed fault traces and sticks to PLine format");
		exportGOCADFaultsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportFaultNetworkToGOCAD();
			}
		});
		gocadExportMenu.add(exportGOCADFaultsItem);

		// AGS EXPORT - NOT IMPLEMENTED
		JMenuItem exportAGSLayersItem = new JMenuItem("Export Project As AGS Format");
		// This item is disabled and its listener does nothing.
		exportAGSLayersItem.setEnabled(false);
		exportAGSLayersItem.setToolTipText("Not Implemented");
		exportAGSLayersItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
 			}
		});
		
		// XYZ ASCIII TEXT EXPORT MENU
		JMenuItem exportXYZLayersItem = new JMenuItem("Export Project As XYZ Points");
		exportXYZLayersItem.setEnabled(true);
		exportXYZLayersItem.setToolTipText("Exports linework for selected layers to one or more files");
		exportXYZLayersItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The export is driven by constructing XYZExport; afterwards any collected error
				// text is shown first, then a completion note when exportedOK reports success.
				XYZExport xyz = new XYZExport();

			    if (xyz.getErrorMessage() != null) {
			      JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					  xyz.getErrorMessage().toString(),
					  "Data Problems Detected",
					  JOptionPane.INFORMATION_MESSAGE);
			    }
			    
			    if (xyz.exportedOK()) {
			      JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					  "XZY export completed",
					  "Export Completed",
					  JOptionPane.INFORMATION_MESSAGE);
	
	
			    }
 			}
		});
		asciiExportMenu.add(exportXYZLayersItem);
		
		
		
		
		JMenuItem exportSectionsToShapefileItem = new JMenuItem("Export Cross-Sections To ESRI Shapefile");
		exportSectionsToShapefileItem.setToolTipText("Export cross-sections to ESRI Shapefile");
		exportSectionsToShapefileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportCrossSectionsToShapefile();
 			}
		});
		gisExportMenu.add(exportSectionsToShapefileItem);

		JMenuItem svgExportItem = new JMenuItem("Export Cross-Sections To Vector Graphics (*.SVG)");
		svgExportItem.setToolTipText("Export all cross-sections as vector graphics");
		svgExportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows only a message directing the user to the section window toolbar.
				exportCrossSectionsToSVG();
 			}
		});
		publishingExportMenu.add(svgExportItem);

		// ADD ALL EXPORTS TO THE EXPORT MENU
		exportMenu.add(asciiExportMenu);
		exportMenu.add(gisExportMenu);
		exportMenu.add(gocadExportMenu);
		exportMenu.add(gsi3dExportMenu); 
		exportMenu.add(publishingExportMenu);
		return(exportMenu);
	}
	
	
	private JMenu buildPluginMenu() {
		System.out.println("BUILDING PLUGIN MENU................");
		

	    // Returns the plugin menu only when at least one plugin is loaded, otherwise null, which
	    // buildMenuBar checks.
	    if (PluginManager.getPlugins() != null && PluginManager.getPlugins().size() > 0) {
	    	return PluginManager.getPluginMenu();
	    }
	    else {
	    	return null;
	    }
	}

	private void closeWindow() {
		// Hides the frame without disposing it.
		setVisible(false);
	}
	
	private JPanel buildLeftPanel() {
		// Builds a white 500 x 700 scroll pane inside a plain panel and keeps the pane in
		// scrollingConsole.
		scrollingConsole = new JScrollPane();
		scrollingConsole.setBackground(Color.white);
		scrollingConsole.setPreferredSize(new Dimension(500, 700));

        JPanel treePanel = new JPanel();
        treePanel.add(scrollingConsole);
        return treePanel;
	}
	
	
	/**
	 * Menu to import the data dictionary.
	 * @return JMenuitem
	 */
	private JMenuItem loadDictionaryMenuItem() {
		JMenuItem dicItem = new JMenuItem("Dictionary");
		dicItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("dictionary.gif")));

		dicItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Dictionary (*.godic)", "godic");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Open Dictionary File");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						
						Dictionary dic;
						try {
							// A .godic file (any letter case) is read as XML through GOReader; any
							// other file is read as tab-delimited text through DictionaryImporter.
							// The chooser's All Files option makes the second case reachable.
							if(fileName.toUpperCase().endsWith(".GODIC")) {
								dic = GOReader.readDictionary(fileName);
							} else {
								dic = DictionaryImporter.load(fileName, "\t", false);
							}
							// A null dictionary is not added; an IOException is printed on the
							// error stream.
							if (dic != null) {
								SessionWorkspace.addDictionary(dic);
							}
						} catch (IOException e1) {
							// Error
							System.err.println("Dictionary could not be loaded from file");
							e1.printStackTrace();

						}
					}
				}
			}
		});
		return dicItem;
	}
	

	/**
	 * Menu item to import a geo-registered image.
	 * 
	 * @return
	 */
	private JMenuItem loadImageMenuItem() {
		JMenuItem menuItem = new JMenuItem("Image  [Including Geo-Registered Images]");
		menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("image.gif")));

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// PULL UP AN IMAGE IMPORT DIALOG
				new ImageLoader();
			}
		});

		return menuItem;
	}


	/**
	 * Menu item to import ornament images from a configurable folder
	 * 
	 * @return
	 */
	private JMenuItem loadOrnamentsFolderItem() {
		JMenuItem menuItem = new JMenuItem("Ornaments Folder");
		menuItem.setToolTipText("Import ornament images from a folder");

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select A Folder To Import From");
				// Only folders can be chosen. The chooser's current directory, remembered here, is
				// then the parent of the selected folder.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						// Every ornament image in the chosen folder is added to the session.
						TextureImageLoader.addOrnamentsToSession(fileName);
					}
				}
			}
		});

		return menuItem;
	}


	/**
	 * Menu to import WMS Item
	 * 
	 * @return
	 */
	private JMenuItem loadWMSMenuItem() {
		JMenuItem menuItem = new JMenuItem("Web Map Service [WMS]");
		menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif")));

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				// Ask the user for the URL of a WMS server
				String url = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "WMS URL", "Enter URL", JOptionPane.QUESTION_MESSAGE);
				// A cancelled or blank URL does nothing; otherwise the WMS is loaded and the tree
				// updated.
				if (url != null && url.trim().length() > 0) {
					// Load the WMS
					SessionWorkspace.getWmsManager().loadWMS(url);
					SessionWorkspace.updateTree();
				}

			}
		});

		return menuItem;
	}

	/**
	 * Import physical constants
	 * 
	 * @return
	 */
	private JMenuItem loadConstantsMenuItem() {
		JMenuItem dicItem = new JMenuItem("Physical Constants");
		dicItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Physical Constants (*.goconst)", "goconst");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Open Constants File");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						try {
							// Only files ending in .goconst (any case) are read; any other choice
							// is ignored without a message.
							if (fileName.toUpperCase().endsWith(".GOCONST")) {
								// Each constant read is stored in the session's constants manager,
								// then the tree is updated once.
								for (PhysicalConstant pc : GOReader.readPhysicalConstants(fileName)) {
									SessionWorkspace.getPhysicalConstantsManager().putPhysicalConstant(pc);
								}
								SessionWorkspace.updateTree();
							}
						} catch (Exception e1) {
							// Error
							System.err.println("Constants could not be loaded from file");
							e1.printStackTrace();
						}
					}
				}
			}
		});
		return dicItem;
	}


	/**
	 * Import of Functions
	 * 
	 * @return
	 */
	private JMenuItem loadFunctionsMenuItem() {
		JMenuItem item = new JMenuItem("Depth Functions");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Definition File (*.txt)", "txt");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Open Functions Definition File");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					if (fileName != null) {
						// UPDATE DEFAULT DIRECTORY
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						try {
							// Only files ending in .txt (any case) are read as function
							// definitions; other files are ignored.
							if (fileName.toUpperCase().endsWith(".TXT")) {
								FunctionReader.loadFunctions(fileName);
							}
						} catch (Exception e1) {
							// Error
							System.err.println("Functions could not be loaded from file");
							e1.printStackTrace();
						}
					}
				}
			}
		});
		return item;
	}
	
	/**
	 * Menu item to enter the database logon credentials
	 * 
	 * @return
	 */
	private JMenuItem createDatabaseLogonMenuItem() {
		JMenuItem userAccountItem = new JMenuItem("Database Logon");
		userAccountItem.setToolTipText("Provide your ORACLE logon credentials for database access");
		userAccountItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaselogon.gif")));

		userAccountItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog's fields are read right after construction; credentials are saved
				// only when both are present and "remember" was ticked.
				DatabaseLogonDialog ld = new DatabaseLogonDialog();
				// IF WANT TO REMEMBER - SAVE ENCRYPTED
				if (ld.getUsername() != null && ld.getPassword() != null && ld.isRememberLogon()) {
					LogonEncrypterIII.saveCredentials(ld.getUsername(), ld.getPassword());
				}
			}
		});

		return userAccountItem;
	}

	/**
	 * Menu to create proxy settings
	 * @return
	 */
	private JMenuItem createProxyItem() {
		JMenuItem item = new JMenuItem("Proxy Settings");
		item.setToolTipText("Configure internet proxy settings for accessing web content");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unused")
				ProxyDialog d = new ProxyDialog();
			}
		});

		return item;
	}


	/**
	 * EPSG item
	 * 
	 * @return
	 */
	private JMenuItem createEPSGItem() {
		JMenuItem item = new JMenuItem("EPSG");
		item.setToolTipText("Set the EPSG code in the session");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(), "Enter code", "EPSG Code", 
						JOptionPane.QUESTION_MESSAGE);

				// The code is trimmed before being stored; a cancelled or blank entry leaves the
				// session code unchanged.
				if (s != null && s.trim().length() > 0) {
					SessionWorkspace.setEPSG(s.trim());
				}
			}
		});

		return item;
	}

	/**
	 * Menu to create the GWS users credentials.
	 * @return JMenuItem
	 */
	private JMenuItem createGWSUserCredentialsMenuItem() {
		JMenuItem userAccountItem = new JMenuItem(SessionWorkspace.getApplicationName() + " Webservices User Credentails");
		userAccountItem.setToolTipText("Provide your customer username and product key for GWS");
		userAccountItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaselogon.gif")));

		userAccountItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both username and product key must be present before they are saved.
				GWSUserCredentialsDialog uc = new GWSUserCredentialsDialog();
				// SAVE THE ENTERED CREDENTIALS
				if (uc.getUsername() != null && uc.getProductKey() != null) {					
					GWSClient.saveGWSUserCredentials(uc.getUsername(), uc.getProductKey());
				}
			}
		});

		return userAccountItem;
	}
	
	
	/**
	 * Creates a menu item to facilitate the upgrading of user account
	 * 
	 * @return JMenuItem - A menuItem that can be added to any menu to enable adding user to menu
	 */
	private JMenuItem upgradeUserAccount() {
		JMenuItem upgradeUserAccountItem = new JMenuItem("Upgrade User Account");
		upgradeUserAccountItem.setToolTipText("Generate a key for upgrading user account");
		upgradeUserAccountItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				JPanel passwordPanel = new JPanel();

				passwordPanel.add(new JLabel("Password"));
				JPasswordField passwordField = new JPasswordField();
				passwordField.setPreferredSize(new Dimension(100, 20));
				passwordField.addAncestorListener(new RequestFocusListener());
				passwordPanel.add(passwordField);
				
						// Cancelling the email prompt ends the action without generating anything.
						String userEmail = JOptionPane.showInputDialog(mw, "Enter user email", "User Email",
								JOptionPane.QUESTION_MESSAGE);

						if(userEmail!=null) {
							GridBagConstraints c = new GridBagConstraints();
							c.anchor = GridBagConstraints.FIRST_LINE_START;
							c.gridwidth = GridBagConstraints.REMAINDER; //end row
							JRadioButton trialLicense = new JRadioButton("Trial License");
							JRadioButton fullLicense = new JRadioButton("Full License");
							
							JPanel typeOptionsPanel = new JPanel();
							typeOptionsPanel.setLayout(new GridBagLayout());
							typeOptionsPanel.setBorder(new TitledBorder("License Type"));
							
							ButtonGroup radioGroup = new ButtonGroup();
							radioGroup.add(trialLicense);
							radioGroup.add(fullLicense);
							
							typeOptionsPanel.add(trialLicense, c);
							typeOptionsPanel.add(fullLicense, c);
							
							trialLicense.setSelected(true);
							
							// A trial licence is preselected; anything other than OK on the type
							// dialog ends the action.
							int action = JOptionPane.showConfirmDialog(null, typeOptionsPanel, "Select License Type", JOptionPane.OK_CANCEL_OPTION);

					        if (action != JOptionPane.OK_OPTION) {
					            return;
					        }
					        
					        // SHOW EXPIRY DATE DIALOG
							LocalDate date = LocalDate.now();
							// thirty days if it is a trial licence
							LocalDate expiryDate = date.plusDays(30);

							
							if (fullLicense.isSelected()) {
								expiryDate = date.plusYears(1); //1 year from now for full license
							}
							
							JPanel expiryDatePanel = new JPanel();
							// The latest accepted expiry is two years from today; dates beyond it
							// are refused below.
							LocalDate latestAcceptableDate = date.plusYears(2); //add two years from now...we don't want to allow too far in the future
							expiryDatePanel.add(new JLabel("Expiry Date (DD/MM/YYYY)"));
							// The default expiry is shown in dd/MM/yyyy form in an editable field.
							String expiryDateStr = expiryDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); 
							JTextField expiryDateJTextField = new JTextField(expiryDateStr);
							expiryDatePanel.add(expiryDateJTextField);
							
							
							// The field is edited inside a message dialog, so closing it still
							// goes on with whatever text the field holds.
							JOptionPane.showMessageDialog(mw, expiryDatePanel, "Expiry Date", JOptionPane.QUESTION_MESSAGE);

							DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
							try {
								// The text must match dd/MM/yyyy exactly, so a day or month
								// without a leading zero fails to parse and lands in the catch.
								// Only dates strictly after the two-year limit are refused; the
								// limit date itself is accepted.
								LocalDate localDate = LocalDate.parse(expiryDateJTextField.getText(), formatter);
								if(localDate.isAfter(latestAcceptableDate)) {
									System.out.println("Expiry date is too far into the future:"+expiryDateJTextField.getText());
									JOptionPane.showMessageDialog(mw, "Invalid expiry date entered - please enter a date with 2 years",
											"Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
								}else {
									expiryDate = LocalDate.parse(expiryDateJTextField.getText(), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
									expiryDateStr = expiryDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); 
									// A key is generated for the email and expiry, and
									// UpgradeUserLicenseDialog is opened with the formatted
									// expiry.
									LicenseManager.encryptKey(userEmail, expiryDate);
									new UpgradeUserLicenseDialog(expiryDateStr);
								}
	
							}catch(Exception ex) {
								ex.printStackTrace();
								System.err.println("Erroneous expiry date entered:"+expiryDateJTextField.getText());
								JOptionPane.showMessageDialog(mw, "Invalid expiry date entered -no license key generated",
										"Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
							}
								
							
						}
			}
		});
		return(upgradeUserAccountItem);
	}


  private JMenuItem activateProfessionalEdition()
  {
    JMenuItem activateProfessionalEditionItem = new JMenuItem(
            "Activate Professional Edition");
    activateProfessionalEditionItem
      .setToolTipText("Use a license key to enable additional features available in Professional Edition");
    activateProfessionalEditionItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The activation panel stacks a heading, the email field, the key field and a Paste button
        // in a GridBagLayout; gridwidth values decide which components end a row.
        JPanel activationPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets = new Insets(3, 3, 3, 3);
        c.gridwidth = GridBagConstraints.REMAINDER;
        activationPanel
          .add(new JLabel("Please supply the following information"), c);
        c.gridwidth = 2;
        activationPanel.add(new JLabel("Email Address:"), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        JTextField emailAddressField = new JTextField();
        emailAddressField.setPreferredSize(new Dimension(100, 20));
        activationPanel.add(emailAddressField, c);
        c.gridwidth = 3;
        activationPanel.add(new JLabel("License Key:"), c);
        final JTextField licenseKeyField = new JTextField();
        licenseKeyField.setPreferredSize(new Dimension(150, 20));
        activationPanel.add(licenseKeyField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        JButton pasteButton = new JButton("Paste");
        pasteButton.setToolTipText("Paste the text on the clipboard into the key field");
        pasteButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // Paste reads plain text from the system clipboard and trims it before putting it in
            // the key field; anything that cannot be read is reported on the error stream.
            Clipboard clipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
            DataFlavor flavor = DataFlavor.stringFlavor;
            if (clipboard.isDataFlavorAvailable(flavor)) {
              try {
                String text = (String) clipboard.getData(flavor);

                if (text != null) {
                  licenseKeyField.setText(text.trim());
                }
              }
              catch (Exception ex) {
                System.err.println("Couldn't paste value");
              }
            }
          }
        });
        activationPanel.add(pasteButton, c);
        // Display the window
        int action = JOptionPane.showConfirmDialog(MainWindow.this.mw,
                activationPanel, "Activate Professional Edition",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null);
        if (action == JOptionPane.CANCEL_OPTION) {
          return;
        }

        // The licence terms must be accepted before an upgrade is attempted.
        LicensingDialog termsDialog = new LicensingDialog();
        if (!termsDialog.isTermsAccepted()) {
          return;
        }

        // ok pressed
        if ((action == JOptionPane.OK_OPTION && !licenseKeyField.getText()
                .equals("")) || !emailAddressField.getText().equals("")) {
          // The upgrade takes the key and the email; success asks for a restart and failure tells
          // the user to check the key and lower-case email.
          if (LicenseManager.upgradeUserAccount(licenseKeyField.getText(),
                  emailAddressField.getText())) {
            JOptionPane.showMessageDialog(MainWindow.this.mw,
                    SessionWorkspace
                      .getApplicationName()
                            + " edition has been successfully upgraded.\n"
                            + "Please re-start to use the new edition.",
                    "Upgrade Success", JOptionPane.INFORMATION_MESSAGE);
          }
          else {
            JOptionPane
              .showMessageDialog(
                      MainWindow.this.mw,
                      "It was not possible to upgrade your "
                              + SessionWorkspace.getApplicationName()
                              + " edition.\n\n"
                              + "Please try again, pasting the license key carefully and\n"
                              + "making sure to enter your email in lower-case.\n\n"
                              + "If the problems persists, please contact support@vendor.example for advice.",
                      "Upgrade Failure", JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    });
    return activateProfessionalEditionItem;
  }

  /**
   * Create a JMenuItem for writing an encrypted web access key file.
   */
  private JMenuItem secureWebFileKey()
  {
    JMenuItem secureWebFileKeyItem = new JMenuItem(
            "Create Secure Web Access File");
    secureWebFileKeyItem
      .setToolTipText("Create a file for use by web delivery hosts");
    secureWebFileKeyItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The password panel is shown in a confirm dialog and the entered characters are checked
        // by isPasswordCorrect.
        JPanel passwordPanel = new JPanel();
        passwordPanel.add(new JLabel("Password"));
        JPasswordField passwordField = new JPasswordField();
        passwordField.setPreferredSize(new Dimension(100, 20));
        passwordPanel.add(passwordField);
        JOptionPane.showConfirmDialog(mw, passwordPanel, "Password Required",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        char[] password = passwordField.getPassword();
        if (isPasswordCorrect(password)) {
          // Cancelling the licensee prompt ends the action.
          String licenseeName = JOptionPane.showInputDialog(mw,
                  "Enter Licensee Name", "Licensee name",
                  JOptionPane.QUESTION_MESSAGE);
          if (licenseeName != null) {
            JPanel expiryPanel = new JPanel();
            expiryPanel.add(new JLabel("Duration in Years"));
            // The duration in years defaults to 1 and is edited in a message dialog.
            String expiryStr = "1";
            JTextField expiryJTextField = new JTextField(expiryStr);
            expiryPanel.add(expiryJTextField);

            JOptionPane.showMessageDialog(mw, expiryPanel, "Expiry",
                    JOptionPane.QUESTION_MESSAGE);
            try {
              System.out.println("Duration:" + expiryJTextField.getText());
              // A non-integer duration is caught by the outer catch below; failures after parsing
              // are caught by the inner one, and both show the same message.
              int durationInYears = Integer.parseInt(expiryJTextField
                .getText());
              // A year is taken as 365 days of 86,400,000 ms. Example: a duration of 1 adds
              // 31,536,000,000 ms to now.
              long hour = 1000 * 60 * 60;// 1 hr in millis
              long day = hour * 24;
              long year = day * 365;// one year as an assumption

              long expiryValue = System.currentTimeMillis()
                      + (year * durationInYears);

              try {
                // The expiry instant is turned into an epoch day by dividing by one day in
                // milliseconds, which gives a LocalDate for the key.
                LicenseManager.encryptKey(licenseeName, LocalDate.ofEpochDay(expiryValue / day));

                String encryptedKey = LicenseManager.getEncryptedKey();
                // Display a file chooser
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "DAT file (*.dat)", "dat");
                chooser.setFileFilter(filter);

                chooser.setDialogTitle("Save Web Secure File");
                chooser.setCurrentDirectory(SessionWorkspace
                  .getCurrentProjectDirectory());

                int returnVal = chooser.showSaveDialog(mw);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                  String fileName = chooser.getSelectedFile().getPath();
                  // ".dat" is appended unless the name already ends with it in any case.
                  if (!fileName.toLowerCase().endsWith(".dat")) {
                    fileName = fileName + ".dat";
                  }
                  File existFile = new File(fileName);
                  // theSelection starts at 0, which equals YES_OPTION, so a new file is written
                  // without asking; only an existing file triggers the overwrite question.
                  int theSelection = 0;
                  if (existFile.exists()) {
                    theSelection = JOptionPane.showConfirmDialog(mainPanel,
                            "File Exists. Overwrite?", "File exists",
                            JOptionPane.YES_NO_OPTION);
                  }
                  if (theSelection == JOptionPane.YES_OPTION) {
                    try {
                      // The key text is written in one go, replacing any previous content.
                      FileWriter filew = new FileWriter(fileName, false);
                      BufferedWriter buffw = new BufferedWriter(filew);
                      buffw.write(encryptedKey);
                      buffw.flush();
                      buffw.close();
                      filew.close();
                      JOptionPane.showMessageDialog(SessionWorkspace
                        .getMainWindow(), "The file was created.",
                              "File Created", JOptionPane.INFORMATION_MESSAGE);
                    }
                    catch (Exception ex) {
                      ex.printStackTrace();
                    }
                    System.out.println(fileName);
                  }
                  else {
                    JOptionPane.showMessageDialog(SessionWorkspace
                      .getMainWindow(), "The session was not saved.",
                            "Session Not Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                  }
                }// end if(returnVal)
              }// end try
              catch (Exception ex) {
                ex.printStackTrace();
                System.err.println("Erroneous expiry:"
                        + expiryJTextField.getText());
                JOptionPane.showMessageDialog(mw,
                        "Invalid expiry date entered -no license key generated",
                        "Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
              }
            }// end try
            catch (Exception ex) {
              ex.printStackTrace();
              System.err.println("Erroneous expiry:"
                      + expiryJTextField.getText());
              JOptionPane.showMessageDialog(mw,
                      "Invalid expiry date entered -no license key generated",
                      "Invalid Expiry Date", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
        else {
          JOptionPane.showMessageDialog(mw, "Contact support@vendor.example",
                  "Incorrect Password", JOptionPane.WARNING_MESSAGE);
        }
      }//end action performed
    });
    return secureWebFileKeyItem;
  }

  private JMenuItem showLicenseInfo()
  {
    JMenuItem showLicenseInfoItem = new JMenuItem("Show License Information");
    showLicenseInfoItem
      .setToolTipText("Queries and displays the edition type and, if appropriate, expiry date");
    showLicenseInfoItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {

        JPanel statusPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets = new Insets(3, 3, 3, 3);
        c.gridwidth = GridBagConstraints.REMAINDER;

        // Internal takes precedence over professional; the expiry line is added only for the
        // professional edition when an expiry date is set.
        if (LicenseManager.isInternalVersion()) {
          JLabel statusLabel = new JLabel("***Internal Edition***");
          statusPanel.add(statusLabel, c);
        }
        else if (LicenseManager.isProfessionalVersion()) {
          JLabel statusLabel = new JLabel("***Professional Edition***");
          statusPanel.add(statusLabel, c);
          if (LicenseManager.getExpiryDate() != null) {
            String expiryDate = LicenseManager.getExpiryDate().format(
                    DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            JLabel expiryDateLabel = new JLabel("Expiry Date:" + expiryDate);
            statusPanel.add(expiryDateLabel);
          }
        }
        else {
          JLabel statusLabel = new JLabel("***Community Edition***");
          statusPanel.add(statusLabel, c);
        }
        JOptionPane
          .showMessageDialog(mw, statusPanel, "License Information",
                  JOptionPane.INFORMATION_MESSAGE);
      }
    });
    return showLicenseInfoItem;
  }

  private JMenuItem loadCrossSectionsMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Cross-Sections");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "SECTIONS2.gif")));

    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        // Display a file chooser
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Cross Section File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        // Sections read from the file are added straight to the session.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          ArrayList<CrossSection> tmpCS = null;
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            tmpCS = GOReader.readCrossSections(fileName);
            SessionWorkspace.addGeologicalObjects(tmpCS);
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading shape files.
   */
  private JMenuItem loadShapesMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Shapes");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "shapes.gif")));

    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Shapes File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            // Each shape layer in the file is registered with ShapeLayerManager.
            List<MapShapeLayer> tmpSHP = GOReader.readShapes(fileName);
            if (tmpSHP != null && tmpSHP.size() > 0) {
              for (MapShapeLayer layer : tmpSHP) {
                System.out.println(">>>>> Adding shape layer "
                        + layer.getName());
                ShapeLayerManager.addExistingLayer(layer);
              }
            }
            // The progress bar update is posted to the event thread and shows "Shapes Loaded
            // 100%".
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run()
              {
                String message = "Shapes Loaded";
                int percent = 100;
                SessionWorkspace.getProgressWidget().setString(
                        message + " " + percent + "%");
                SessionWorkspace.getProgressWidget().setValue(percent);
              }
            });
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading borehole metadata.
   */
  private JMenuItem loadBoreholesMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Boreholes");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "boreholes.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Borehole File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            ArrayList<BoreholeDataset> tmpBH = GOReader
              .readBoreholes(fileName);
            for (BoreholeDataset bds : tmpBH) {
              // Each dataset's source is prefixed with the file path, e.g. source "A" read from
              // /d/x.goml becomes "/d/x.gomlA".
              bds.setSource(fileName + bds.getSource());
              SessionWorkspace.addBoreholeDataset(bds);
            }
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading borehole log templates.
   */
  private JMenuItem loadLogTemplatesMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Borehole Log Templates");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "template.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Log Template File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            List<Template> templates = GOReader.readTemplates(fileName);
            for (Template t : templates) {
              // The status-bar combo is rebuilt after each template is added, so it always lists
              // the new template too.
              SessionWorkspace.addTemplate(t);
              SessionWorkspace.getMainWindow().updateTemplateCombo();
            }
          }
        }
      }
    });
    return menuItem;
  }

  /**
   * Create a JMenuItem for loading triangle mesh surfaces.
   */
  private JMenuItem loadTINMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Triangle Mesh");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "tin.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser = new JFileChooser();
        filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Triangle Mesh File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String tinFileName = chooser.getSelectedFile().getPath();
          try {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            // Reads the mesh and, when it has triangles, adds it and links it to spatial
            // coverages.
            TriangleMesh tMesh = GOReader.readTriangleMesh(tinFileName);

            // An empty mesh and a NullPointerException during reading are both reported as a wrong
            // format; an IOException gets the "could not be loaded" message.
            if (tMesh != null && tMesh.getTriangles().size() > 0) {
              SessionWorkspace.addMeshObject(tMesh);
              MeshAssociator.buildSpatialCoverageAssociation(tMesh);
              JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                      "Mesh " + tMesh.getName() + " loaded", "Mesh loaded",
                      JOptionPane.INFORMATION_MESSAGE);
            }
            else {
              JOptionPane
                .showMessageDialog(
                        SessionWorkspace.getMainWindow(),
                        "The file specified is in an incorrect format.",
                        "Cannot load file", JOptionPane.ERROR_MESSAGE);
            }
          }
          catch (IOException e) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The mesh file could not be loaded.", "Cannot load file",
                    JOptionPane.ERROR_MESSAGE);
          }
          catch (NullPointerException en) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The file specified is in an incorrect format.",
                    "Cannot load file", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    return menuItem;
  }

  private JMenuItem loadSpatialCoverageMenuItem()
  {
    JMenuItem menuItem = new JMenuItem("Spatial Coverage");
    menuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
            "coverage.gif")));
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Spatial Coverage File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        SpatialCoverage sc = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
          String scFileName = chooser.getSelectedFile().getPath();
          try {
            // The coverage is read and then associated with the loaded meshes; read failures show
            // an error dialog.
            sc = GOReader.readSpatialCoveage(scFileName);
            MeshAssociator.associateSpatialCoverageToMesh(sc);
          }
          catch (IOException e) {
            JOptionPane
            .showMessageDialog(SessionWorkspace.getMainWindow(),
                    "The coverage file could not be loaded.",
                    "Cannot load file", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    return menuItem;
  }
  private JMenuItem loadStratColumnMenuItem()
  {
    JMenuItem stratColumnItem = new JMenuItem("Geological Sequence");
    stratColumnItem.setIcon(new ImageIcon(ResourceLoader.getInstance()
      .getImage("stratcolumn.gif")));
    stratColumnItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Display a file chooser
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geological Object XML File (*.goml)", "goml");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Geological Sequence File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(getWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          String fileName = chooser.getSelectedFile().getPath();
          if (fileName != null) {
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            // Loading a sequence replaces the session strat column, then the property combo is
            // rebuilt from it.
            SessionWorkspace.setStratColumn(GOReader.readStratColumn(fileName));
            updatePropertyCombo();
          }
        }
      }
    });
    return stratColumnItem;
  }


    private JMenuItem loadReferenceObjectsItem() {
        JMenuItem item = new JMenuItem("References");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("library.gif")));
        item.setToolTipText("Load citable references");

        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Geological Object XML File (*.goml)", "goml");
                chooser.setFileFilter(filter);

                chooser.setDialogTitle("Open References File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(getWindow());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (fileName != null) {

                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // Every reference read from the file is added to the session; a null
                        // result adds nothing.
                        List<BasicReference> refs = GOReader.readReferences(fileName);

                        if (refs != null) {
                            for (BasicReference ref : refs) {
                                SessionWorkspace.addReference(ref);
                            }
                        }
                    }
                }

            }
        });

        return item;
    }

    private JMenuItem loadTemplateMenuItem() {
        JMenuItem item = new JMenuItem("Template");
        item.setToolTipText("Load a template from xml");

        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Geological Object XML File (*.goml)", "goml");
                chooser.setFileFilter(filter);

                chooser.setDialogTitle("Open Template File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(getWindow());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (fileName != null) {

                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // Each template read is added to the session and the combo is rebuilt
                        // after each one.
                        List<Template> templates = GOReader.readTemplates(fileName);

                        if (templates != null) {
                            for (Template temp : templates) {
                                System.out.println("Adding template:" + temp.getName() + " to SessionWorkspace");
                                SessionWorkspace.addTemplate(temp);
                                SessionWorkspace.getMainWindow().updateTemplateCombo();
                            }
                        }
                    }
                }

            }
        });

        return item;
    }

    private JMenuItem loadStratFromSpreadsheetMenuItem() {
        JMenuItem item = new JMenuItem("Geological Sequence (*.txt, *.gvs)");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stratcolumn.gif")));
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                // false selects the .txt spreadsheet chooser.
                importGeologicalSequence(false);
            }
        });

        return item;
    }

    private JMenuItem loadStratFromGVSMenuItem() {
        JMenuItem item = new JMenuItem("Import Geological Sequence (*.gvs)");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stratcolumn.gif")));
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                // true selects the .gvs chooser.
                importGeologicalSequence(true);
            }
        });

        return item;
    }

    private JMenuItem loadNewAGSFormatItem() {
        JMenuItem item = new JMenuItem("AGS Data Format Tables (v3.1 & v4)");
        item.setToolTipText("Import AGS Geotechnical/Geo-environmental Format");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("AGS Data File (*.ags)", "ags");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Load AGS File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(getWindow());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (fileName != null) {

                        // The table importer returns null on failure, which is reported as a
                        // failed load.
                        BoreholeDataset bds = TableImporter.loadAGS(fileName);
                        if (bds != null) {
                            SessionWorkspace.addBoreholeDataset(bds);
                            JOptionPane.showMessageDialog(mainPanel, "Loaded AGS file successfully.", "AGS Loaded", JOptionPane.PLAIN_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(mainPanel, "Could not load AGS file.", "AGS Loading Failed", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }
            }
        });
        return item;
    }

    private void exportToGSI3D() {
        // The output file is chosen first; a null result cancels the whole export.
        String fileOut = GSI3DExport.saveFileChooser(this);
        if (fileOut == null) {
            System.out.println("No output file chosen for GSI3D Export");
            return;
        }
        Project loadedProject = null;
        String fileIn = null;

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row

        // Three export types in one radio group, with the plain export preselected.
        JRadioButton basicExport = new JRadioButton("Export Current " + SessionWorkspace.getApplicationName() + " Workspace 'As-Is' To New GSIPR File");
        JRadioButton mergeGsiprExport = new JRadioButton("Choose An Existing GSIPR File With Which To Merge The " + SessionWorkspace.getApplicationName() + " Workspace, And Export Result To New GSIPR File");
        JRadioButton mergeProjectExport = new JRadioButton("Choose A 'Loaded Project' From " + SessionWorkspace.getApplicationName() + " Workspace, Merging With Any Available S: Drive Data For The 'Project', And Export Result To New GSIPR File");

        JPanel exportOptionsPanel = new JPanel();
        exportOptionsPanel.setLayout(new GridBagLayout());
        exportOptionsPanel.setBorder(new TitledBorder("Export Type"));

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(basicExport);
        radioGroup.add(mergeGsiprExport);
        radioGroup.add(mergeProjectExport);

        exportOptionsPanel.add(basicExport, c);
        exportOptionsPanel.add(mergeGsiprExport, c);
        exportOptionsPanel.add(mergeProjectExport, c);

        basicExport.setSelected(true);

        // Anything other than OK cancels.
        int action = JOptionPane.showConfirmDialog(null, exportOptionsPanel, "Select Type of *.GSIPR Export Required", JOptionPane.OK_CANCEL_OPTION);

        if (action != JOptionPane.OK_OPTION) {
            return;
        }

        // The plain export keeps fileIn and loadedProject null. Merging with a file sets fileIn
        // from a chooser. Merging with a loaded project looks for the project's metadata file to
        // find its master project file.
        if (!basicExport.isSelected()) {
            if (mergeGsiprExport.isSelected()) {
                // choose the existing GSI3D file
                fileIn = GSI3DExport.openExistingGSI3DFileChooser(this);
            } else {
                // Merge To S: Drive
                // select one of the loaded projects
                loadedProject = SessionWorkspace.selectLoadedProject();
                if (loadedProject != null) {

                    if (loadedProject.getResourceFolderPath() != null) {
                        String metadataStr = loadedProject.getResourceFolderPath() + File.separator + "TECHNICAL_METADATA.txt";
                        File metadataFile = new File(metadataStr);
                        if (!metadataFile.exists()) {
                            // When the metadata file is missing the user can stop here; continuing
                            // clears loadedProject.
                            int selection = JOptionPane.showConfirmDialog(null, "TECHNICAL_METADATA.txt file not found at : " + loadedProject.getResourceFolderPath() + " - continue?", "Resources File Not Found", JOptionPane.YES_NO_OPTION);
                            if (selection == JOptionPane.NO_OPTION) {
                                return;
                            }
                            loadedProject = null;
                        }

                        // attempt to get fileIn from the MASTER_PROJECT entry of the loaded project metadata file
                        try {
                            FileReader metReader = new FileReader(metadataStr);
                            BufferedReader metBuffR = new BufferedReader(metReader);

                            String metLine = null;
                            try {
                                // The first line starting with MASTER_PROJECT names the project
                                // file.
                                while ((metLine = metBuffR.readLine()) != null) {
                                    if (metLine.startsWith("MASTER_PROJECT")) {
                                        break;
                                    }
                                }
                            } finally {
                                metBuffR.close();
                            }
                            if (metLine == null) {
                                loadedProject = null;
                            }
                            // The file name starts two characters after the '=', skipping it and
                            // one following character: "MASTER_PROJECT = main.gsipr" gives
                            // "main.gsipr", placed under the resource folder.
                            fileIn = loadedProject.getResourceFolderPath() + File.separator + metLine.substring(metLine.indexOf("=") + 2, metLine.length());

                            File tmpFile = new File(fileIn);
                            // A missing project file can also stop the export; continuing clears
                            // loadedProject.
                            if (!tmpFile.exists()) {
                                int selection = JOptionPane.showConfirmDialog(null, "GSIPR file not found at : " + fileIn + " - continue?", "File Not Found", JOptionPane.YES_NO_OPTION);
                                if (selection == JOptionPane.NO_OPTION) {
                                    return;
                                }
                                loadedProject = null;
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // If reading fails while the metadata file exists, the user can stop;
                            // in every failure case loadedProject is cleared and the export
                            // continues.
                            if (metadataFile.exists()) {
                                int selection = JOptionPane.showConfirmDialog(null, "Project metadata could not be read from : " + metadataStr + " - continue?", "Metadata Not Read", JOptionPane.YES_NO_OPTION);
                                if (selection == JOptionPane.NO_OPTION) {
                                    return;
                                }
                            }
                            loadedProject = null;
                        }
                    } else {
                        // A project without a resource folder can stop the export or continue with
                        // loadedProject cleared.
                        int selection = JOptionPane.showConfirmDialog(null, "No resources found for this Project - continue?", "Resources Not Found", JOptionPane.YES_NO_OPTION);
                        if (selection == JOptionPane.NO_OPTION) {
                            return;
                        }
                        loadedProject = null;
                    }
                }
            }
        }

        // The export receives the input file (null for a plain export), the output file, the
        // project (possibly null), all geological objects and the shape layers.
        GSI3DExport.export(fileIn, fileOut, loadedProject, SessionWorkspace.getGeologicalObjects(true), ShapeLayerManager.getLayers());
    }

    private void exportFaultNetworkToGOCAD() {
        System.out.println("Export fault network to GOCAD PLine...");
        // The 3D checkbox, ticked by default, sits in the chooser and asks the exporter to add Z
        // values to traces.
        JCheckBox trace3DCheck = new JCheckBox("3D Traces", true);
        trace3DCheck.setToolTipText("Add Z-component to traces using surface elevation layer and stick top elevations");

        JFileChooser chooser = new JFileChooser();
        chooser.setAccessory(trace3DCheck);

        chooser.setDialogTitle("Save Fault Network to GOCAD PLine (*.pl)");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File filename = chooser.getSelectedFile();
            if (filename != null) {

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                try {
                    String fileStr = filename.toString();
                    // ".pl" is appended unless the name already ends with it in any case.
                    if (!fileStr.toLowerCase().endsWith(".pl")) {
                        fileStr = fileStr + ".pl";
                    }
                    // Sections, mapped faults, the 3D flag and the model cap are passed together;
                    // a null result means nothing suitable was found, and the user is warned
                    // instead of a file being written.
                    StringBuffer plineText = GOCADExporter.faultNetworkToPLine(SessionWorkspace.getCrossSections(), SessionWorkspace.getMappedFaults(), trace3DCheck.isSelected(), SessionWorkspace.getModelCap());
                    if (plineText != null) {
                        GOCADExporter.write(fileStr, plineText, false);
                    } else {
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There may be no suitable objects loaded.", "Save Not Completed", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    private void exportToGOCAD() {
        // Accessory options: attribute curves by section name and include the DTM line;
        // one PLine file is written per cross-section, named after the section
        JPanel accessoryPanel = new JPanel();
        accessoryPanel.setLayout(new GridLayout(2, 1));
        JCheckBox groupByObjectCheck = new JCheckBox("Attribute Curves By Object Name");
        groupByObjectCheck.setToolTipText("Curves will be attributed with geology codes by default. Check this to attribute by section name.");
        JCheckBox dtmLineRquiredCheck = new JCheckBox("Include DTM line in Export");
        dtmLineRquiredCheck.setToolTipText("Include the profile (DTM) line as a PLINE");
        accessoryPanel.add(groupByObjectCheck);
        accessoryPanel.add(dtmLineRquiredCheck);

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select A Folder To Export To");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAccessory(accessoryPanel);
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getPath();
            if (fileName != null) {

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                    try {
                        // Each section is written to <folder>/<section name>.pl; a failure on one
                        // section is printed and the loop moves on to the next.
                        String plFileName = fileName + File.separator + cs.getName() + ".pl";
                        StringBuffer plineText = GOCADExporter.toPLine(cs, null, 0.0, true, groupByObjectCheck.isSelected(), dtmLineRquiredCheck.isSelected());
                        GOCADExporter.write(plFileName, plineText, false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }

        }
    }

    private void exportCrossSectionsToShapefile() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save Cross-Sections To Shapefile");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {

                f = FileUtilities.checkFileExtension(f, "shp");

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                try {
                    List<MapPlaneLine> lines = new ArrayList<MapPlaneLine>();
                    // Sections are copied into a list of MapPlaneLine so the generic line writer
                    // can take them.
                    lines.addAll(SessionWorkspace.getCrossSections());

                    ShapefileWriter.writeLines(f, lines, null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void exportFaultsToShapefile() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save Fault Traces To Shapefile");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        JCheckBox metadataCheck = new JCheckBox("Include metadata?", false);
        chooser.setAccessory(metadataCheck);
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {

                f = FileUtilities.checkFileExtension(f, "shp");

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                try {
                    List<MapPlaneLine> lines = new ArrayList<MapPlaneLine>();
                    // Fault traces are written as lines; when the box is ticked each trace's
                    // metadata record is looked up by casting the trace to MetadataIdentifier.
                    lines.addAll(SessionWorkspace.getMappedFaults());

                    HashMap<MapPlaneLine, MetadataRecord> metaVals = null;
                    if (metadataCheck.isSelected()) {
                        metaVals = new HashMap<MapPlaneLine, MetadataRecord>();
                        for (MapPlaneLine line : lines) {
                            MetadataRecord mr = SessionWorkspace.getMetadataLibrary().getMetadataRecord((MetadataIdentifier) line);
                            metaVals.put(line, mr);
                        }
                    }

                    ShapefileWriter.writeLines(f, lines, null, metaVals);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void exportFaultSummaryMapToShapefile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save Fault Summary Map To Shapefile");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {

                f = FileUtilities.checkFileExtension(f, "shp");

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                // Two files are written beside the chosen name; if it is "faults.shp" they are
                // "faults.shp.traces.shp" and "faults.shp.sticks.shp".
                String fName = f.toString();
                String traceFile = fName + ".traces.shp";
                String sticksFile = fName + ".sticks.shp";

                try {

                    List<MappedFault> lines = new ArrayList<MappedFault>();
                    lines.addAll(SessionWorkspace.getMappedFaults());

                    String idFieldName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                            "Enter name of ID field to export",
                            "ID Field",
                         JOptionPane.QUESTION_MESSAGE);

                    // Attributes are parallel lists keyed by field name: entry i of each list
                    // belongs to trace i, so every trace adds one value to each list.
                    HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
                    attributes.put(idFieldName, new ArrayList<String>());
                    attributes.put("NAME", new ArrayList<String>());
                    for (MappedFault line : lines) {
                        String idVal = line.getGeoObjectIdentifier().
                                getAdditionalIdentityAttribute(idFieldName).getValue();
                        attributes.get(idFieldName).add(idVal);
                        attributes.get("NAME").add(line.getName());
                    }

                    ShapefileWriter.writeLines(new File(traceFile), lines, attributes, idFieldName, null);

                    if (SessionWorkspace.getCrossSections() != null) {
                        HashMap<String, List<String>> attributesOnSticks = new HashMap<String, List<String>>();
                        attributesOnSticks.put(idFieldName, new ArrayList<String>());
                        attributesOnSticks.put("X", new ArrayList<String>());
                        attributesOnSticks.put("Y", new ArrayList<String>());
                        attributesOnSticks.put("NAME", new ArrayList<String>());
                        attributesOnSticks.put("SECTION", new ArrayList<String>());
                        attributesOnSticks.put("TRACE_ID", new ArrayList<String>());
                        attributesOnSticks.put("TRACE_NAME", new ArrayList<String>());
                        attributesOnSticks.put("W_POS", new ArrayList<String>());
                        List<PointXY> points = new ArrayList<PointXY>();
                        for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                            // Each stick's top W position along the section is turned back into
                            // map X,Y through a table built from the section's map line.
                            LinkedHashMap<PointXY, Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
                            if (cs.hasFaultStickLines()) {
                                for (FaultStick stick : cs.getFaultStickLines()) {
                                    PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(
                                            stick.getTopVertex().getW(),
                                                mCoordMap);
                                    // A point and one value for every attribute list are added
                                    // together, keeping all eight lists the same length as the
                                    // point list.
                                    points.add(realPoint);
                                    String idVal = stick.getGeoObjectIdentifier().
                                            getAdditionalIdentityAttribute(idFieldName).getValue();
                                    attributesOnSticks.get(idFieldName).add(idVal);
                                    attributesOnSticks.get("X").add(realPoint.getX() + "");
                                    attributesOnSticks.get("Y").add(realPoint.getY() + "");
                                    attributesOnSticks.get("NAME").add(stick.getName());
                                    attributesOnSticks.get("SECTION").add(cs.getName());

                                    // TRACE_ID and TRACE_NAME stay empty when a stick has no
                                    // parent fault or the parent lacks the ID field.
                                    String pid = "";
                                    if (stick.getParentFault() != null) {
                                        if (stick.getParentFault().getGeoObjectIdentifier().
                                                getAdditionalIdentityAttribute(idFieldName) != null) {
                                            pid = stick.getParentFault().getGeoObjectIdentifier().
                                                getAdditionalIdentityAttribute(idFieldName).getValue();
                                        }
                                    }
                                    attributesOnSticks.get("TRACE_ID").add(pid);

                                    String pName = "";
                                    if (stick.getParentFault() != null) {
                                        pName = stick.getParentFault().getName();
                                    }
                                    attributesOnSticks.get("TRACE_NAME").add(pName);

                                    attributesOnSticks.get("W_POS").add(stick.getTopVertex().getW() + "");
                                }
                            }
                        }
                        ShapefileWriter.writePoints(new File(sticksFile), points, attributesOnSticks, idFieldName, null);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void exportCrossSectionsToSVG() {
        // Cross-section vector export is no longer available from here; this only shows a message.
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
            "Sorry, this function is no longer active. Export individual cross-sections\nto SVG from the section window toolbar.",
            "Unsupported Operation",
                JOptionPane.WARNING_MESSAGE);
    }

    public void display() {
        // Shows the frame once construction has finished.
        setVisible(true);
    }

    private MainWindow getWindow() {
        // Returns the frame itself so anonymous listeners can pass it as a dialog parent, where
        // 'this' would be the listener.
        return this;
    }


    
    private String loadAll(final String fileName) 
    {
        // loadAll runs on the worker thread started by loadProject, so the label update is posted
        // to the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("hourglass.gif"));
                SessionWorkspace.getMainWindow().setDbLoadingLabel("Loading Project '" + fileName + "'...", Color.red, hourglassIcon);
            }
        });
        
        // Lines of the returned report end with the platform separator.
        String nl = System.getProperty("line.separator");
        
        System.out.println("Loading project from " + fileName);
        
        String report = "LOADING " + fileName + nl;
        
        File gopFile = new File(fileName);
        
        WorkspaceHandler wsh = null;
        // wsh stays null when the .gop file itself is missing; the sibling files below are still
        // tried.
        if(gopFile.exists()){
            wsh = GOReader.readProject(fileName);
        }
        
        //read any grids in this folder only (single level)
        
        File projectFolder = new File(fileName).getParentFile();
        // Grids lying directly in the project folder are loaded before anything else in the
        // project.
        readProjectLevelGrids(projectFolder);
        
        if(wsh != null){
            
            // Project attributes and the default vertical exaggeration come from the project
            // handler; the exaggeration is stored as text and parsed as a double.
            AuxiliaryAttributes projectAttrs = wsh.getProjectMetadataAttributes();
            if(projectAttrs != null)
                SessionWorkspace.getProject().setAttributes(projectAttrs);
            
            if(wsh.getDefaultExaggeration() != null)
                SessionWorkspace.setDefaultVerticalExaggeration(Double.parseDouble(wsh.getDefaultExaggeration()));
            
            SessionWorkspace.updateProgressWidget("Loading (meshes)", 10);
            if(wsh.getMeshPaths() != null){
                // A mesh that fails to read is logged and skipped; the report lists only meshes
                // that loaded.
                for(String url : wsh.getMeshPaths()){
                    try {
                        SessionWorkspace.addMeshObject(GOReader.readTriangleMesh(url));
                        report += "Loaded mesh " + url + nl;
                    } catch (IOException ex) {
                        System.err.println("Mesh file could not be loaded from " + url);
                    } 
                }
            }
            
            SessionWorkspace.updateProgressWidget("Loading (modelled objects)", 15);
            if(wsh.getHorizonGrids()!= null){
                // Horizon grids are added as modelled objects, while the data grids below are
                // added as plain grid data.
                for(Grid2DDataObject gdo : wsh.getHorizonGrids()){
                    System.out.println("Loading horizon grid " + gdo.getName());
                    SessionWorkspace.addModelledObject(gdo);
                    report += "Loaded modelled grid " + gdo.getName() + nl;
                }
            }

            SessionWorkspace.updateProgressWidget("Loading (grids)", 20);
            if(wsh.getDataGrids()!= null){
                for(Grid2DDataObject gdo : wsh.getDataGrids()){
                    System.out.println("Loading data grid " + gdo.getName());
                    SessionWorkspace.addGridDataObject(gdo);
                    report += "Loaded data grid " + gdo.getName() + nl;
                }
            }
            
            SessionWorkspace.updateProgressWidget("Loading (images)", 25);
            if(wsh.getImages()!= null){
                for(GenericImage gi : wsh.getImages()){
                    System.out.println("Loading image " + gi.getName());
                    if(gi.getCacheFileLocation().equals("")){//could happen if images behave differently - e.g. .sgrd
                        //default to the cache location in the project directory
                        gi.setCacheFileLocation(SessionWorkspace.getCurrentProjectDirectory().getAbsolutePath());
                        // Georegistered images given the project-folder cache location are
                        // re-initialised with init(); failures are printed.
                        if(gi instanceof GeoregisteredImage)
                            try {
                                ((GeoregisteredImage) gi).init();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                    }
                    // An image counts as loaded when either its own file or its copy under
                    // LINKED_DATA_CACHE exists; it is added to the session either way.
                    String cachedImage = gi.getCacheFileLocation() + File.separator + "LINKED_DATA_CACHE" + File.separator + gi.getName();
                    if(!gi.getFile().exists() && !new File(cachedImage).exists())
                        report += "Could not load image " +  gi.getName() + nl;
                    else
                        report += "Loaded image " + gi.getName() + nl;
                    SessionWorkspace.addImage(gi);
                }
            }
            
            // The surface layer is restored by name.
            if(wsh.getSurfaceLayerName() != null)
                SessionWorkspace.setModelCap(wsh.getSurfaceLayerName());
            
        }
        
        
        //remove the .gop extension
        String fileStub = fileName;
        // fileStub is the path without its last extension; every sibling file is
        // <stub>.<kind>.goml. Example: /p/site.gop gives /p/site.boreholes.goml,
        // /p/site.shapes.goml and so on. A path with no dot is used whole.
        if(fileName.lastIndexOf(".") != -1)
            fileStub = fileName.substring(0,fileName.lastIndexOf("."));
       
        String metadataFilePath = fileStub + ".metadata.goml";
        File metadataFile = new File(metadataFilePath);
        
        List<MetadataRecord> metadataRecords = null;
        // Metadata records are read now but added near the end, after the objects they describe
        // have been loaded.
        if(metadataFile.exists()){
            SessionWorkspace.updateProgressWidget("Loading (metadata)", 15); 
            metadataRecords = GOReader.readMetadata(metadataFilePath);  
            if(metadataRecords != null && metadataRecords.size() > 0){
                System.out.println("Found " + metadataRecords.size() + " metadata records");
            }
        }
        
        
        // Import tables from the session files

        SessionWorkspace.updateProgressWidget("Loading (borehole tables)", 30);
        File projectFile = gopFile;
                
        projectFolder = projectFile.getParentFile();

        Map<String, Table> projectTables = new HashMap<String, Table>();
        
        if(projectFolder != null){
            // check for a properly formed .GOP project file IE location of file, or folder of file
            if(projectFolder.exists() && projectFolder.isDirectory()){
                String fileSeparator = System.getProperty("file.separator");
                
                // a gop file may have a folder with the same name as the project as the containing
                // folder for location data tables. Check for this here.
                String projectFileName = projectFile.getName();
                // Example: for /p/site.gop the table folder is /p/LOCATION DATA TABLES/site; when
                // it does not exist the project folder itself is scanned.
                String tableSubFolder = projectFolder.getPath() + fileSeparator + "LOCATION DATA TABLES" + fileSeparator + projectFileName.substring(0, projectFileName.lastIndexOf("."));
                File dataTablesSubFolder = new File(tableSubFolder);
                if(dataTablesSubFolder.exists()) 
                	projectFolder = dataTablesSubFolder;

                File[] contents = projectFolder.listFiles();
                for (File f: contents){
                    // Every *.table.goml file (any case) is read and indexed by its UUID so
                    // boreholes can find their tables below.
                    if (f.getName().toUpperCase().endsWith(".TABLE.GOML")){
                        try {
                            Table t = TableImporter.readTable(f.toString());
                            projectTables.put(t.getUUID(), t);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        String boreholeFilePath = fileStub + ".boreholes.goml";
        File bhFile = new File(boreholeFilePath);
        SessionWorkspace.updateProgressWidget("Loading (borehole locations)", 35);
        ArrayList<BoreholeDataset> bhDS = null;
        if(bhFile.exists()){
            int boreholeCount = 0;
            bhDS = GOReader.readBoreholes(boreholeFilePath);
            for(BoreholeDataset bds : bhDS){
                // Each dataset's source is prefixed with the stub and a slash, e.g. source "bh"
                // becomes "/p/site/bh".
                bds.setSource(fileStub + "/" + bds.getSource());
                
                // At this point the boreholes are read in but the associated table data are not yet linked.
                // However table data, if any, may already be read in the previous step above
                                
                List<String> tableUUIDs = bds.getTableUUIDs();
                if(tableUUIDs != null){
                    // Attach any tables read in the step above
                    for(String tuuid : tableUUIDs){
	                	
	                	System.out.println("Looking for a table for UUID " + tuuid + " in a collection of " + projectTables.size() + " available tables");
	                	                            
	                    // exact uuid match
	                    Table t = projectTables.get(tuuid);
	                    // Only exact UUID matches are attached; a UUID with no matching table is
	                    // skipped silently.
	                    if(t != null){
	                    	System.out.println("Found and attached for UUID " + tuuid );
	                    	bds.getTableManager().addTable(t,true);
	                    }
	
                    }
                }
                
                // Boreholes are added before cross-sections are read, because the sections are
                // associated against the session's boreholes.
                SessionWorkspace.addBoreholeDataset(bds);
                boreholeCount += bds.getBoreholeCount();
                System.out.println("Got " + bds.getBoreholeCount() + " boreholes from " + bds.getFullName() + nl);
            }
            System.out.println("Got " + boreholeCount + " boreholes" + nl);
            if(bhDS != null && bhDS.size() > 0){
                report += "Loaded " + boreholeCount + " boreholes" + nl;
            }
        }
        
        String propsPath = fileStub + ".physical-properties.goml";
        File propFile = new File(propsPath);
        ArrayList<PhysicalPropertyMeasurement> tmpPROPS;
        SessionWorkspace.updateProgressWidget("Loading (physical properties)", 50);
        if(propFile.exists()){
            // Each measurement is added to the session individually.
            tmpPROPS = GOReader.readPhysicalProperties(propFile);
            for(PhysicalPropertyMeasurement p : tmpPROPS){
                SessionWorkspace.addPhysicalProperty(p);
            }
            
            if(tmpPROPS != null && tmpPROPS.size() > 0){
                report += "Loaded " + tmpPROPS.size() + " physical property measurements" + nl;
            }
        }
        

        String crossSectionFilePath = fileStub + ".cross-sections.goml";
        File csFile = new File(crossSectionFilePath);
        ArrayList<CrossSection> tmpCS = null;
        SessionWorkspace.updateProgressWidget("Loading (cross-sections)", 30);
        if(csFile.exists()){
            // Sections are read and associated with the boreholes already added, but not yet added
            // to the session; they are added together with croplines and faults further down.
            tmpCS = GOReader.readCrossSections(crossSectionFilePath);
            //now associate with boreholes

            ObjectAssociator.associateBoreholesWithCrossSections(tmpCS, SessionWorkspace.getBoreholes(), null);
        }
        
        String objFilePath = fileStub + ".objs.goml";
        File objFile = new File(objFilePath);
        ArrayList<OBJObject> objs = null;
        if(objFile.exists()){
            objs = GOReader.readOBJs(objFilePath);
            for(OBJObject objObject : objs){
                SessionWorkspace.addOBJObject(objObject);
            }
        }
        
        String shapesFilePath = fileStub + ".shapes.goml";
        File shapesFile = new File(shapesFilePath);
        List<MapShapeLayer> tmpSHP;
        SessionWorkspace.updateProgressWidget("Loading (shapes)", 35);
        if(shapesFile.exists()){
            // Each shape layer is registered with ShapeLayerManager and counted in the report.
            tmpSHP = GOReader.readShapes(shapesFilePath);
            if(tmpSHP != null && tmpSHP.size() > 0){
                for(MapShapeLayer layer : tmpSHP){
                    System.out.println(">>>>> Adding shape layer " +layer.getName());
                    ShapeLayerManager.addExistingLayer(layer);
                }
                report += "Loaded " + tmpSHP.size() + " shapes" + nl;
            }
        }
        
        String pointsFilePath = fileStub + ".points.goml";
        File pointsFile = new File(pointsFilePath);
        List<MapPointLayer> tmpSHP01;
        SessionWorkspace.updateProgressWidget("Loading (points)", 40);
        if(pointsFile.exists()){
            // Each point layer is registered with PointLayerManager.
            tmpSHP01 = GOReader.readPoints(pointsFilePath);
            if(tmpSHP01 != null && tmpSHP01.size() > 0){
                for(MapPointLayer layer : tmpSHP01){
                    System.out.println(">>>>> Adding point layer " +layer.getName());
                    PointLayerManager.addLayer(layer);
                }
                report += "Loaded " + tmpSHP01.size() + " points" + nl;
            }
        }
        
        String annotationsFilePath = fileStub + ".annotations.goml";
        File annotationsFile = new File(annotationsFilePath);
        List<AnnotationCollection> tmpAnn;
        SessionWorkspace.updateProgressWidget("Loading (annotations)", 45);
        if(annotationsFile.exists()){
            // Each annotation collection is registered with AnnotationsLayerManager.
            tmpAnn = GOReader.readAnnotations(annotationsFilePath);
            if(tmpAnn != null && tmpAnn.size() > 0){
                for(AnnotationCollection layer : tmpAnn){
                    System.out.println(">>>>> Adding annotation layer " +layer.getName());
                    AnnotationsLayerManager.addLayer(layer);
                }
                report += "Loaded " + tmpAnn.size() + " annotations" + nl;
            }
        }
        
        //first see if there is a scheme in the project folder, this will simply have a different root name
        boolean projectSchemesLoaded = false;
        // A project layer-scheme file takes priority over the coding-scheme file read below.
        String layerSchemeFilePath = fileStub + ".layerschemes.goml";
        File layerSchemeFile = new File(layerSchemeFilePath);
        
        if(layerSchemeFile.exists()){
            List<LayerScheme> schemes = null;
            try {
                schemes = GOReader.readLayerSchemes(layerSchemeFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(schemes != null && !schemes.isEmpty()){
                for(LayerScheme s : schemes)
                    RockCodeLibrary.setLayerScheme(s);
            }
            
            SessionWorkspace.getLibraryPanel().updateCodingScheme();
            // projectSchemesLoaded is set whenever the file exists, so the coding scheme below is
            // then skipped.
            projectSchemesLoaded = true;
        }
        
        if(!projectSchemesLoaded){
        
            String codingSchemeFilePath = fileStub + ".coding_scheme.goml";
            File codingSchemeFile = new File(codingSchemeFilePath);


            SessionWorkspace.updateProgressWidget("Loading (coding schemes)", 50);
            if(codingSchemeFile.exists()){
                try {
                    // The coding scheme is read into the session and the library panel is
                    // refreshed to show it.
                    GOReader.readProjectCodingScheme(codingSchemeFilePath);
                    SessionWorkspace.getLibraryPanel().updateCodingScheme();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        
        
        //check there is a templates folder for this project - default to the project folder
        String templatePath =  new File(fileName).getParent();
	        
        System.out.println("looking in :" + templatePath + " for templates");
        File templateDir = null;
        
        if(templatePath != null)
            templateDir = new File(templatePath);
        
        // Every file in the project folder whose name ends with TEMPLATE.GOML (any case) is read
        // as log templates.
        if(templateDir != null && templateDir.exists()) {
            String[] list = templateDir.list();
            if(list != null){
                System.out.println("LOADING TEMPLATES");
                for (String templateDirFile : list) 
                {
                    String processingFileName = templatePath + File.separator + templateDirFile;
                    if(processingFileName.toUpperCase().endsWith("TEMPLATE.GOML")){
                        templateDirFile.toUpperCase().indexOf(".");
                        List<Template> templates = GOReader.readTemplates(processingFileName);
                        if(templates != null && templates.size() > 0){
                            for(Template t : templates){
                                // Each template is validated, marked as a project template, added
                                // to the session, and the status-bar combo rebuilt.
                                t.validate();
                                t.setProjectTemplate(true);
                                SessionWorkspace.addTemplate(t);
                                updateTemplateCombo();
                            }
                        }
                    }
                }
            }
        }
        
        //try to assign the default template
        if(wsh != null && wsh.getDefaultTemplateName() != null){
            // The handler's default template name is matched case-insensitively; the first match
            // becomes the default and no match leaves the current default.
            for(Template t : SessionWorkspace.getTemplates()){
                if(t.getName().equalsIgnoreCase(wsh.getDefaultTemplateName())){
                    SessionWorkspace.setDefaultTemplate(t);
                    break;
                }
            }
        }
        
        String croplineFilePath = fileStub + ".croplines.goml";
        File clFile = new File(croplineFilePath);
        ArrayList<Cropline> tmpCL = null;
        SessionWorkspace.updateProgressWidget("Loading (croplines)", 50);
        if(clFile.exists()){
            // Croplines are kept for the geological object list and also copied into shape layers,
            // one per upper-cased rock code.
            tmpCL = GOReader.readCroplines(croplineFilePath);

            //now convert to MapShapeLayers
            Map<String, MapShapeLayer> layersByName = new HashMap<String, MapShapeLayer>();
            // A repeated rock code replaces its entry with a fresh empty layer, which loses
            // nothing since no shapes have been added yet.
            for(Cropline c : tmpCL){
                String label = c.getRockCode().toUpperCase();
                layersByName.put(label, MapShapeLayer.newInstance(label));
            }
            //now firstly for each cropline add a shape to the layer
            for(Cropline c : tmpCL){
                //check the layer to see if already exists
                String label = c.getRockCode().toUpperCase();

                MapShapeLayer msl = layersByName.get(label);
                if(msl != null){
                    // Each cropline becomes a MapShape with its X,Y coordinates, a LEFT or RIGHT
                    // side when attributed, and a ROCK_CODE attribute.
                    MapShape ms = new MapShape();
                    for(CroplineCoord cc : c.getCoordinates()){
                        ms.addCoord(new Coord(cc.getX(),cc.getY()));
                    }
                    if(c.hasSideAttribution()){
                        if(c.getSideAttribute() == SideAttribute.LEFT)
                            ms.setSideAttribute("LEFT");
                        else if(c.getSideAttribute() == SideAttribute.RIGHT)
                            ms.setSideAttribute("RIGHT");
                    }
                    ms.getAuxiliaryAttributes().setAttributeValue("ROCK_CODE", c.getRockCode());
                    msl.addMapShape(ms);
                }
            }
            //now add each layer to the shape layer manager
            for(MapShapeLayer msl : layersByName.values()){
                // Layers are named "<CODE> - MAP", e.g. code "abc" gives "ABC - MAP"; a layer is
                // registered only when no layer of that name exists already.
                msl.setName(msl.getName() + " - MAP");
                if(ShapeLayerManager.getLayer(msl.getName()) == null)
                    ShapeLayerManager.addExistingLayer(msl);
            }
        }
        
        String faultsFilePath = fileStub + ".faults.goml";
        File mfFile = new File(faultsFilePath);
        ArrayList<MappedFault> tmpMF = null;
        SessionWorkspace.updateProgressWidget("Loading (fault traces)", 85);
        // Fault traces are read here and added with the sections and croplines further down.
        if(mfFile.exists()){
            tmpMF = GOReader.readMappedFaults(faultsFilePath);
        }
        
        String spatialCoveragesPath = fileStub + ".spatial_coverages.goml";
        File spFile = new File(spatialCoveragesPath);
        SpatialCoverage sp;
        if(spFile.exists()){
            SessionWorkspace.updateProgressWidget("Loading (spatial coverages)", 95);
            sp = null;
            try {
                // The coverage is associated with the meshes loaded earlier; any failure is logged
                // and skipped.
                sp = GOReader.readSpatialCoveage(spatialCoveragesPath);
                
                MeshAssociator.associateSpatialCoverageToMesh(sp);
                
            } catch (Exception ex) {
                System.out.println("Problem reading spatial coverages file");
            }
        }

        // try to load a site assessment (needs the boreholes loaded before now)
        String siteAssessmentPath = fileStub + ".siteassessment.goml";
        File saFile = new File(siteAssessmentPath);
        if(saFile.exists()){
            System.out.println("found site assessment file");
            SessionWorkspace.updateProgressWidget("Loading (site assessment)", 95);
            SiteAssessment sa = null;
            try {
                sa = GOReader.readSiteAssessment(siteAssessmentPath);
                //push the phases into network diagrams
                for(Phase ph : sa.getPhases()){
                    // Each phase's CSM is initialised and placed in the tree, then a diagram
                    // window and panel are created for every network diagram it holds.
                    ph.initCSM(); 

                    //sa will be set later

                    SessionWorkspace.getTreePane().populateCSMInTree(ph, sa);

                    if(ph.getNetWorkDiagrams() != null){
                        for(NetworkDiagram nd : ph.getNetWorkDiagrams()){
                            NetworkDiagramWindow ndw = NetworkDiagramWindow.newInstance(0, ph);
                            NetworkDiagramPanel  ndp = NetworkDiagramPanel.newInstance(ndw, nd.getDiagramType(), ph, nd);
                            ndp.setName(nd.getName());
                        }
                    }



                }


                // The site is registered with CSMManager once all phases are processed; any
                // failure is printed and loading continues.
                CSMManager.setSite(sa);
                SessionWorkspace.getMainWindow().updatePhaseCombo(sa.getPhases());

            } catch (Exception ex) {
                System.err.println("Problem reading site assessment file");
                ex.printStackTrace();
            }
        }
        

        //check the cross-sections and croplines
        //they may include duplicate ids - used here for linking already existing objects to new data types
        int currNumCrossSections = 0;
        // Counts are taken before and after adding, so the number of new objects can be reported.
        if(SessionWorkspace.getCrossSections() != null)
            currNumCrossSections = SessionWorkspace.getCrossSections().size();
        int currNumCroplines = 0;
        if(SessionWorkspace.getCroplines() != null)
            currNumCroplines = SessionWorkspace.getCroplines().size();
        int currNumMappedFaults = 0;
        if(SessionWorkspace.getMappedFaults() != null)
            currNumMappedFaults = SessionWorkspace.getMappedFaults().size();
        
        // Sections, croplines and faults are added in one call.
        ArrayList<AtomicGeologicalObject> tmpAll = new ArrayList<AtomicGeologicalObject>();
        if(tmpCS != null)
            tmpAll.addAll(tmpCS);
        if(tmpCL != null)
            tmpAll.addAll(tmpCL);
        if(tmpMF != null)
            tmpAll.addAll(tmpMF);
        boolean replaceObjects = SessionWorkspace.addGeologicalObjects(tmpAll);
        
        int newNumCrossSections = 0;
        if(SessionWorkspace.getCrossSections() != null)
            newNumCrossSections = SessionWorkspace.getCrossSections().size();
        int newNumCroplines = 0;
        if(SessionWorkspace.getCroplines() != null)
            newNumCroplines =SessionWorkspace.getCroplines().size();
        int newNumMappedFaults = 0;
        if(SessionWorkspace.getMappedFaults() != null)
            newNumMappedFaults = SessionWorkspace.getMappedFaults().size();
        
        int loadedCrossSections = 0;
        int loadedCroplines = 0;
        int loadedMappedFaults = 0;
        
        // When addGeologicalObjects returns true the sizes of the lists read are reported;
        // otherwise the growth in session counts is reported, e.g. 4 sections before and 6 after
        // reports 2.
        if(replaceObjects){
            if(tmpCS != null)
                loadedCrossSections = tmpCS.size();

            if(tmpCL != null)
                loadedCroplines = tmpCL.size();

            if(tmpMF != null)
                loadedMappedFaults = tmpMF.size();
        }
        else{
             loadedCrossSections = newNumCrossSections - currNumCrossSections;
             loadedCroplines = newNumCroplines - currNumCroplines;
             loadedMappedFaults = newNumMappedFaults - currNumMappedFaults;
        }
        
        if(loadedCrossSections > 0){
             report += "Loaded " + loadedCrossSections + " cross-sections" + nl;
        }
        if(loadedCroplines > 0)
            report += "Loaded " + loadedCroplines + " croplines" + nl;
        if(loadedMappedFaults > 0)
            report += "Loaded " + loadedMappedFaults + " fault traces" + nl;

                
        String stratFilePath = fileStub + ".strat_column.goml";
        File scFile = new File(stratFilePath);
        StratColumn sc;
        SessionWorkspace.updateProgressWidget("Loading (strat column)", 95);
        if(scFile.exists()){       
            sc = GOReader.readStratColumn(stratFilePath);
            System.out.println("Got strat column");
            // The strat column replaces the session column and the property combo is rebuilt from
            // it.
            SessionWorkspace.setStratColumn(sc);
            report += "Loaded strat column " + nl;
            updatePropertyCombo();
        }
        
        
        String featuresPath = fileStub + ".features.goml";
        File featuresFile = new File(featuresPath);
        List<Feature> features;
        if(featuresFile.exists()){
            // Features are resolved against all geological objects, which is why they are read
            // only after those objects were added.
            features = GOReader.readFeatures(featuresPath,SessionWorkspace.getGeologicalObjects(true));
            if(features != null){
                for(Feature f : features){
                    SessionWorkspace.addFeature(f);
                }
            }
        }
        
        String refsPath = fileStub + ".references.goml";
        File refsFile = new File(refsPath);
        List<BasicReference> refs;
        if(refsFile.exists()){
            refs = GOReader.readReferences(refsPath);
            if(refs != null){
                for(BasicReference ref : refs){
                    SessionWorkspace.addReference(ref);
                }
            }
        }
        
        String discPath = fileStub + ".discontinuities.goml";
        File discFile = new File(discPath);
        List<GeologicalDiscontinuity> discs;
        if(discFile.exists()){
            discs = GOReader.readDiscontinuities(discPath);
            if(discs != null){
                System.out.println("Adding " + discs.size() + " UCs");
                for(GeologicalDiscontinuity disc : discs){
                    // Only Unconformity instances are added, though the log counts every
                    // discontinuity read.
                    if(disc instanceof Unconformity){
                        SessionWorkspace.addUnconformity((Unconformity)disc);
                    }
                }
            }
        }
        
        //process the discontinuities and faults
        SessionWorkspace.associateDiscontinuitiesWithGeometries();
        // Discontinuities and fault sticks are associated with their geometries only now, when
        // every object kind is loaded.
        System.out.println("Associating fault sticks with fault traces...");
        SessionWorkspace.associateFaultTracesWithSticks(true);

        
        //Metadata Records
        if(metadataRecords != null && metadataRecords.size() > 0){
            List<MetadataRecord> usedDataRecords = new ArrayList<MetadataRecord>();
            // Metadata records are added after the objects, as noted where they were read.
            for(MetadataRecord record : metadataRecords){
                SessionWorkspace.addMetadataRecord(record); 
            }
        }
        
        String modelsFilePath = fileStub + ".models.goml";
        File modelsFile = new File(modelsFilePath);
        
        SessionWorkspace.updateProgressWidget("Loading (models)", 98);
        if(modelsFile.exists()){

            // The session's 2D grids are collected before the models are read so that model layers
            // can be matched to grids already loaded.
            List<QueryableLayer> compatibleLayers = new ArrayList<QueryableLayer>();
            for(GridDataObject gdo : SessionWorkspace.getAllGrids())    
            {     
                if(gdo instanceof Grid2DDataObject){ 
                    compatibleLayers.add((Grid2DDataObject)gdo); 
                } 
            }

            //ensure any grids are loaded into the session before we resolve the models 
            List<LayerModel> models = GOReader.readModels(modelsFilePath); 
            if(models != null){ 
                for(LayerModel m: models){ 
                    if(m.hasLayers()){ 
                        ModelUtilities.synchDataObjectOnModelLayers(m,compatibleLayers);
                        for(ModelLayer layer : m.getLayers()){
                            // A layer still without data after matching has its data loaded
                            // separately; any 2D grid result is added to the session.
                            if(!layer.hasLayerData()){
                                QueryableLayer data = ModelUtilities.loadAndSynchDataObject(layer);
                                if(data != null && data instanceof Grid2DDataObject){
                                    SessionWorkspace.addGridDataObject((Grid2DDataObject)data);
                                }
                            }
                        }
                    }

                    // All associated data should be (re-)attached now.
                    SessionWorkspace.addModel(m);
                }
            }
                
            report += "Loaded models " + nl;

        }
        

        String sessionConfigPath = fileStub + ".sessionconfig.goml";
        File sessionFile = new File(sessionConfigPath);
        // Window restoration comes last because it binds window layers to session objects by label
        // and type.
        if(sessionFile.exists()){
            SessionWorkspace.updateProgressWidget("Loading (Session Configuration)", 98);
            SessionConfiguration config;
            try {
                config = GOReader.readSessionConfiguration(sessionConfigPath);
                
                if(config.hasTimeKeeper())
                    SessionWorkspace.setDefaultTimeKeeper(config.getTimeKeeper());
                
                //map windows from session configuration
                for(MapWindowConfiguration mwc : config.getMapWindows()){
                    
                    MapWindow mapWindow = new MapWindow(mwc.getName(),mwc);
                    List<DrawableMapShapeLayer> shapeLayers = new ArrayList<DrawableMapShapeLayer>();
                    
                    if(mwc.hasLayers()){
                        
                        List<WindowLayer> removeLayer = null;
                        for(WindowLayer wl : mwc.getLayers()){
                            System.out.println("Window Layer:" + wl.getName());
                            //find the real layer associated with this window layer (should all be loaded now?)
                            for(Layerable l : SessionWorkspace.getLayerableObjects(false)){
                                // A window layer binds to the first session layer with the same
                                // label (any case) and type; unmatched layers stay unbound.
                                if(l.getLayerLabel().equalsIgnoreCase(wl.getName()) && l.getLayerType() == wl.getType().intValue()){
                                    //some things to check if the file still exists
                                    if((l instanceof GeoregisteredImage && !((GeoregisteredImage)l).getFile().exists())){
                                        // A matching georegistered image whose file is missing is
                                        // dropped from the window configuration instead of bound.
                                        if(removeLayer == null)
                                            removeLayer = new ArrayList<WindowLayer>();
                                        removeLayer.add(wl);
                                    }
                                    else{
                                        wl.setLayer(l);
                                        if(l instanceof DrawableMapShapeLayer)
                                            shapeLayers.add((DrawableMapShapeLayer)l);
                                        break;
                                    }
                                }
                            }
                        }
                        
                        if(removeLayer != null)
                            mwc.removeLayers(removeLayer);
                    }

                    System.out.println("Creating a new mapwindow:" + mwc.getName());
                    // The map window is registered before its background colour and shape layers
                    // are set up.
                    SessionWorkspace.addMapWindow(mapWindow);
                    
                    if(mwc.getCanvasColour() != null)
                        mapWindow.getGraphicsPanel().setBackgroundColour(mwc.getCanvasColour());
                    
                    
                    // Drawable shape layers are initialised against the window only after it has
                    // been added.
                    for(DrawableMapShapeLayer dmsl : shapeLayers){
                        dmsl.initLayers(mapWindow);
                    }
                    
                    mapWindow.zoomToCentrePoint();
                }
                
                //Cross-section windows from session configuration
                for(SectionWindowConfiguration swc : config.getSectionWindows()){
                    
                    //get back the cross-section
                    CrossSection cs = SessionWorkspace.getCrossSection(swc.getName());
                    // A section window whose cross-section is not loaded is skipped.
                    if(cs == null)
                        continue;
                    
                    SectionWindow sectionWindow = new SectionWindow(cs,swc);
                    if(swc.hasLayers()){
                        
                        for(ProfileWindowLayer pwl : swc.getLayers()){
                            System.out.println("Window Layer:" + pwl.getName() + " of type " + pwl.getType());
                            //find the real layer associated with this window layer (should all be loaded now?)
                            for(ProfileLayerable l : SessionWorkspace.getProfileLayerableObjects(cs)){
                                System.out.println("considering layer:" + l.getLayerLabel() + " of type " + l.getLayerType());
                                // layer type 11 matches on type alone, regardless of label
                                if(l.getLayerLabel().equalsIgnoreCase(pwl.getName()) || l.getLayerType() == ProfileWindowLayer.MARKERS){
                                    // A layer that matched by label or by the marker type must
                                    // also have the same type before it is bound.
                                    if(l.getLayerType() == pwl.getType().intValue()){
                                        System.out.println("found layer");
                                        pwl.setLayer(l);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    System.out.println("Creating a new sectionwindow:" + swc.getName());
                    // Restored section windows are tabbed (when docked) and registered with the
                    // session.
                    SessionWorkspace.getMainWindow().addSectionWindowToTabs(sectionWindow);
                    SessionWorkspace.addSectionWindowToList(sectionWindow);
                    if(swc.getCanvasColour() != null)
                        sectionWindow.getGraphicsPanel().setBackgroundColour(swc.getCanvasColour());
                }
                //Log windows from session configuration
                for(LogWindowConfiguration lwc : config.getLogWindows()){
                    
                    Template template = SessionWorkspace.getTemplateByName(lwc.getAuxiliaryAttributes().getAttributeValue("TEMPLATE"));
                    Borehole bh = SessionWorkspace.getBoreholeByUUID(lwc.getAuxiliaryAttributes().getAttributeValue("BOREHOLE"));
                    
                    // Log windows need both the template and the borehole named in their TEMPLATE
                    // and BOREHOLE attributes; otherwise they are skipped.
                    if(bh != null && template != null){
                        LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, template);
                        lw.setPageConfiguration(lwc);
                    }  
                }
                        
                // Saved 3D window settings are handed to GLGeoScene.
                GLGeoScene.setConfigs(config.getThreeDeeWindows());
                
                
            } catch (Exception ex) {
                // A failure stops restoring the remaining windows but not the load.
                System.err.println("Problem reading session configuration file");
                ex.printStackTrace();
            }
        }

        
        // The tick icon and "Project loaded" are posted to the event thread once everything is
        // read.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
                SessionWorkspace.getMainWindow().setDbLoadingLabel("Project loaded", Color.black, hourglassIcon);
            }
        });
        
        SessionWorkspace.updateProgressWidget("Load complete", 100);
        SessionWorkspace.updateTree();
        
        // The report lists what was loaded; loadProject appends the duration.
        return report;
        
    }


	

	/**
	 * Load up any asc or bgrid grid files found in the project level directory.
	 * @param projectDirectory the project level directory to scan
	 */
	private void readProjectLevelGrids(File projectDirectory){
		if(projectDirectory!=null && projectDirectory.exists()){
			File[] list = projectDirectory.listFiles();
			if(list!=null){
				System.out.println("LOADING GRIDS FROM PROJECT FOLDER");
				// Stems are grouped by extension so that .bgrid and .asc files with the same stem
				// can be paired.
				Set<String> ascNames = new HashSet<String>();
				Set<String> bgridNames = new HashSet<String>();
				Map<String, File> gridFiles = new HashMap<String, File>();
				for(File f:list){
					// Names are upper-cased so extension matching and the asc/bgrid pairing ignore
					// case. The stems kept in the sets are therefore upper-case, and each upper-case
					// name maps back to its file so paths keep the original case.
					String fName = f.getName().toUpperCase();
					gridFiles.put(fName, f);
					if(fName.endsWith(".ASC") || fName.endsWith(".BGRID")){
						String shortName = fName.substring(0,fName.lastIndexOf("."));
						if(fName.endsWith(".ASC")){ //could be duplicate unpacked BGRID
							ascNames.add(shortName);
						}
						else if(fName.endsWith(".BGRID")){
							bgridNames.add(shortName);
						}
					}
				}
				// A .bgrid wins over an .asc with the same stem: the bgrid is loaded and its stem
				// removed from the asc set. Example: SITE.bgrid with site.asc loads only the
				// bgrid, named "SITE"; a lone dtm.asc is imported through ASCIIGridImportFilter.
				for(String bgridName:bgridNames){
					String file = gridFiles.get(bgridName + ".BGRID").getPath();
					// The grid is created from the file path and named with the upper-cased stem.
					Grid2DDataObject gdo = new Grid2DDataObject(file);
					gdo.setName(bgridName);
					gdo.setLevel(2);
					SessionWorkspace.addGridDataObject(gdo);
					ascNames.remove(bgridName);
				}
				for(String ascName:ascNames){
					String file = gridFiles.get(ascName + ".ASC").getPath();
					// ASC grids are imported with ASCIIGridImportFilter; the second argument is
					// null.
					Grid2DDataObject gdo = ASCIIGridImportFilter.importGrid(file, null);
					gdo.setLevel(2);
					SessionWorkspace.addGridDataObject(gdo);
				}
			}
		}
	}

	

	public void loadProject() {
		JFileChooser chooser = new JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"Project file (*.gop)", "gop");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Load Geological Object Project");

		// The chooser opens in the current directory and loadProject(path) does the rest.
		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			loadProject(chooser.getSelectedFile().getPath());
		}
	}
	
	private void addRecentProject(String projectPath){
		// History is one comma-separated property, oldest first. When 15 entries are stored the
		// oldest is dropped from the list, but this reaches storage only when a new path is
		// appended, keeping the history at 15.
		try{
			String recentHistory = PropertyIO.getProperty(PropertyIO.getRecentProjectHistoryTag(), null);
			List<String> recentProjects = new ArrayList<String>();
			boolean projectAlreadyInHistory = false;
			if(recentHistory!=null){
				System.out.println("Got recent history entry of: " + recentHistory);
				String[] vals = recentHistory.split(",");
				for(String s:vals){
					// A path already present (ignoring case) leaves the stored history untouched.
					if(projectPath.equalsIgnoreCase(s)){
						projectAlreadyInHistory = true;
					}
					recentProjects.add(s);
				}
				if(recentProjects.size()==15){
					recentProjects.remove(0);
				}
			}
			if(!projectAlreadyInHistory)
			{	
				recentProjects.add(projectPath);
				// Entries are joined with commas and stored; the new path goes last, as the
				// newest.
				String historyString = "";
				int i=0;
				for(String s:recentProjects){
					historyString += s;
					if(i<recentProjects.size()-1){
						historyString += ",";
					}
					i++;
				}
				PropertyIO.putProperty(PropertyIO.getRecentProjectHistoryTag(), historyString);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Load a project from the given file path
	 * 
	 * @param path
	 *            the file path
	 */
	public void loadProject(final String path) {

		// A null path does nothing and a missing file gets a message.
		if(path==null)return;
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"The specified file does not exist.",
					"File Load Problem", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Warn when a project with the same file name was already loaded
		List<String> prevLoaded = SessionWorkspace.getPreviouslyLoadedProjects();
		// Duplicates are judged by file name alone, ignoring case and folder, so /a/site.gop and
		// /b/SITE.gop count as the same project.
		boolean flag = false;
		searchList: if (prevLoaded != null) {
			for (String s : prevLoaded) {
				if (s != null && s.equalsIgnoreCase(tmpFile.getName())) {
					flag = true;
					break searchList;
				}
			}
		}
		if (flag) {
			int theSelection = JOptionPane
					.showConfirmDialog(
							mainPanel,
							"WARNING\nA file called " +  tmpFile.getName() + " has already " 
							+ "been loaded into the session.\n"
							+ "Loading the same project twice may lead\n" 
							+ "to creation of duplicate objects in the workspace.\n\n" 
							+ "Are you sure you wish to continue?",
							"Possible Duplicate Project",
							JOptionPane.YES_NO_OPTION);
			if (theSelection != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// The name is recorded only the first time it is loaded.
		if (!flag) {
			SessionWorkspace.addPreviouslyLoadedProject(tmpFile.getName());
		}

		// The current and project directories are set to the project folder before loading, so
		// later choosers open there.
		File parentFolder = new File(path).getParentFile();
		SessionWorkspace.setCurrentDirectory(parentFolder);
		SessionWorkspace.setCurrentProjectDirectory(parentFolder);

		// A file-set manager is registered for a fixed subfolder beside the project file, under
		// the project file name.
		SessionWorkspace.addFileSetManager(new File(path).getParentFile()
				.toString() + File.separator + "GROUNDHOG_FILES", new File(path).getName());

		// Dictionaries and ornaments in the project folder are added to the session before the
		// project contents.
		LoadResources.loadDictionariesFromDirectory(SessionWorkspace.getCurrentDirectory().getPath());
		
		// Add the project's ornament textures to the session
		TextureImageLoader.addOrnamentsToSession(SessionWorkspace
				.getCurrentDirectory() + File.separator + "ORNAMENTS");

		// Loading runs on a worker thread; loadAll posts its own interface updates back to the
		// event thread.
		Thread loaderThread = new Thread() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				String fileName = path;
				// loadAll returns a text report that is extended with the duration, rounded up to
				// whole seconds.
				String report = loadAll(fileName);

				long duration = System.currentTimeMillis() - startTime;
				report += ("The project was loaded in approx. " + (duration / 1000 + 1) + "s");

				// The path is added to recent history and map intersections between sections and
				// shapes are generated after loading.
				addRecentProject(path);
				CrossSectionUtils.generateMapIntersects(
						SessionWorkspace.getCrossSections(),
						SessionWorkspace.getShapes());

				final String reportFin = report;
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run(){
						// The project file name is appended to the current title, so loading a
						// second project adds a second name after the first.
						MainWindow.this.setTitle(MainWindow.this.getTitle() + " " + new File(path).getName());
						
						// When a site boundary exists a new "Site Map" window is opened and zoomed
						// to the site.
						List<MapShape> shapes = SessionWorkspace.getSiteBoundary();
						if(shapes!=null && !shapes.isEmpty()){
							MapWindow mapWindow = new MapWindow("Site Map");
							SessionWorkspace.addMapWindow(mapWindow);
							mapWindow.zoomSite();
						}
					}	
				});
			}
		};

		loaderThread.start();

	}

	/**
	 * Returns true only when the workspace was actually written. Cancelling, declining the
	 * overwrite, a refused location or a failed write all return false.
	 */
	public boolean saveProject() {

		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"Project file (*.gop)", "gop");
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Save Project");
		// The chooser opens in the current project directory; both directories are updated as soon
		// as the chooser is approved, even if the save is later refused.
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentProjectDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();

			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			SessionWorkspace.setCurrentProjectDirectory(chooser.getCurrentDirectory());
			// ".gop" is appended unless already present in any case, e.g. "site" becomes
			// "site.gop".
			if (!fileName.toLowerCase().endsWith(".gop")) {
				fileName += ".gop";
			}
			File existFile = new File(fileName);

			if (existFile.exists()) {
				// File exists
				int theSelection = JOptionPane.showConfirmDialog(this.mainPanel,
						"File Exists. Overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				// Declining the overwrite shows a message and falls through to return false at the
				// end.
				if (theSelection == JOptionPane.YES_OPTION) {
					// The path is added to recent projects only after WorkspaceSaver reports
					// success.
					if (!WorkspaceSaver.save(fileName)) {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Save failed, the session was not saved.",
								"Save Failed", JOptionPane.WARNING_MESSAGE);
						return false;
					}
					addRecentProject(fileName);
					JOptionPane
							.showMessageDialog(SessionWorkspace.getMainWindow(),
									"The session was saved.", "Session Saved",
									JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
					return true;
				} else {
					// Do not save
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The session was not saved.",
							"Session Not Saved",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				// New file
				// Refuse to save into the application home area or Program Files
				if (fileName.toUpperCase().contains(
						SessionWorkspace.getHome().getHomeDirectory().toUpperCase())
						|| fileName.toUpperCase().contains("PROGRAM FILES")) {
					// The path check is a case-insensitive substring test on the whole path.
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(), "Save failed, "
									+ "you cannot save a project\n"
									+ "in your "
									+ SessionWorkspace.getApplicationName() + " Home area or Program\n"
									+ "Files!", "Save Failed",
							JOptionPane.WARNING_MESSAGE);
				} else {
					if (!WorkspaceSaver.save(fileName)) {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Save failed, the session was not saved.",
								"Save Failed", JOptionPane.WARNING_MESSAGE);
						return false;
					}
					addRecentProject(fileName);
					JOptionPane
							.showMessageDialog(SessionWorkspace.getMainWindow(),
									"The session was saved.", "Session Saved",
									JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
					return true;
				}

			}
		}
		return false;
	}

	private void saveTemplates() {
		// Only modified templates are written, each to <workspace>/<name>.template.goml, and their
		// modified flags are cleared.
		if (SessionWorkspace.getTemplates() == null
				|| SessionWorkspace.getTemplates().size() < 1)
			return;
		for (Template temp : SessionWorkspace.getTemplates()) {
			if (!temp.isModified())
				continue;

			String templateName = temp.getName();
			File templateFile = new File(SessionWorkspace.getWorkspacePath()
					+ File.separator + templateName + ".template.goml");

			GOWriter.open(14);
			GOWriter.write(temp);
			temp.setModified(false);
			// write template to file
			GOWriter.close(templateFile.getAbsolutePath());
			temp.setModified(false);
		}
	}

	private void loadShapefile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Load Shape File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		javax.swing.filechooser.FileFilter shapeFileFilter = new FileNameExtensionFilter(
				"Shape files (*.shp)", "shp");
		chooser.setFileFilter(shapeFileFilter);
		// Loading the chosen shapefile is delegated to SessionWorkspace.loadShapefile.
		int returnVal = chooser.showOpenDialog(chooser);

		if (!(returnVal == JFileChooser.APPROVE_OPTION)) {
			return;
		}
		File shapeFile = new File(chooser.getSelectedFile().getPath());

		SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

		SessionWorkspace.loadShapefile(shapeFile);
	}

	private void loadOBJFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Load OBJ File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		javax.swing.filechooser.FileFilter shapeFileFilter = new FileNameExtensionFilter(
				"OBJ files (*.obj)", "obj");
		chooser.setFileFilter(shapeFileFilter);
		int returnVal = chooser.showOpenDialog(chooser);

		if (!(returnVal == JFileChooser.APPROVE_OPTION)) {
			return;
		}
		File shapeFile = new File(chooser.getSelectedFile().getPath());
		// The OBJ object is built from the file and added straight away; the progress bar is then
		// set to 100% with the file name.
		final OBJObject obj = new OBJObject(shapeFile);
		
		SessionWorkspace.addOBJObject(obj);
		
		
		int pc = 100;
		final String message = shapeFile.getName() + " loading to modelled objects";

		if (progressWidget != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressWidget.setString(message + " " + pc + "%");
					progressWidget.setValue(pc);
				}
			});
		}
						
	}

	// Currently saves ALL open cross sections.
	private void saveWebserviceXML(boolean inclLineWork) {

		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"GOS XML file (*.goml)", "goml");
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Save loaded sections as GOS XML");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			SessionWorkspace.setCurrentProjectDirectory(chooser.getCurrentDirectory());

			if (!fileName.toLowerCase().endsWith(".goml")) {
				fileName += ".goml";
			}
			// fileStub drops the .goml extension, e.g. "sec.goml" gives "sec", and cross-sections
			// are written to "sec.cross-sections.goml".
			String fileStub = fileName
					.substring(0, fileName.lastIndexOf("."));
			File existFile = new File(fileName);

			if (existFile.exists()) {
				// File exists
				int theSelection = JOptionPane.showConfirmDialog(this.mainPanel,
						"File Exists. Overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION) {
					// Writing and the confirmation both run on the calling thread.
					writeCrossSections(fileStub, inclLineWork);
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The cross sections were saved.",
							"Cross Sections Saved",
							JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
				} else {
					// Do not save
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The cross sections were not saved.",
							"Cross Sections Not Saved",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				writeCrossSections(fileStub, inclLineWork);
				JOptionPane.showMessageDialog(
						SessionWorkspace.getMainWindow(),
						"The cross sections were saved.",
						"Cross Sections Saved",
						JOptionPane.INFORMATION_MESSAGE);
				System.out.println(fileName);
			}
		}
	}

	private void saveWebserviceSummaryXML() {

		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"GOS XML file (*.goml)", "goml");
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Save Summary Data as GOS XML");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			SessionWorkspace.setCurrentProjectDirectory(chooser.getCurrentDirectory());

			if (!fileName.toLowerCase().endsWith(".goml")) {
				fileName += ".goml";
			}
			// The summary is written to <stub>.geol-summary.goml through writeGeologicalSummary.
			String fileStub = fileName
					.substring(0, fileName.lastIndexOf("."));
			File existFile = new File(fileName);

			if (existFile.exists()) {
				// File exists
				int theSelection = JOptionPane.showConfirmDialog(this.mainPanel,
						"File Exists. Overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION) {
					writeGeologicalSummary(fileStub);
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The summary data was saved.", "Summary Saved",
							JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
				} else {
					// Do not save
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The summary data was not saved.",
							"Summary Not Saved",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				writeGeologicalSummary(fileStub);
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
						"The summary data was saved.", "Summary Saved",
						JOptionPane.INFORMATION_MESSAGE);
				System.out.println(fileName);
			}
		}
	}

	private void writeCrossSections(String fileStub, boolean inclLineWork) {

		List<CrossSection> loadedSections = SessionWorkspace.getCrossSections();
		// With inclLineWork false, correlation lines and fault sticks are removed from the live
		// session sections themselves before writing, not from copies.
		if (!inclLineWork) {
			for (CrossSection cs : loadedSections) {
				System.out.println("clearing all linework in cs......");
				cs.removeAllCorrelationLines();
				cs.removeAllFaultSticks();
				System.out.println("no of lines:"
						+ cs.getAllLineworkInSection().size());
			}
		}
		// Nothing is written when there are no loaded sections; otherwise every section goes into
		// one file.
		if (loadedSections != null && loadedSections.size() > 0) {

			String crossSectionFilePath = fileStub + ".cross-sections.goml";

			GOWriter.open(1);

			// add each cross section
			for (CrossSection cs : loadedSections) {
				GOWriter.write(cs);
			}
			GOWriter.close(crossSectionFilePath);
		}

	}

	private void writeGeologicalSummary(String fileStub) {

		List<CrossSection> loadedSections = SessionWorkspace.getCrossSections();

		GeologicalSummary geologicalSummary = null;

		// The file is opened and closed when sections exist; the summary is written into it only
		// when getSummaryData returns one.
		if (loadedSections != null && loadedSections.size() > 0) {

			String filePath = fileStub + ".geol-summary.goml";
			int mode = 13;

			GOWriter.open(mode);
			geologicalSummary = CrossSectionUtils.getSummaryData(loadedSections);
			if (geologicalSummary != null) {
				GOWriter.write(geologicalSummary);
			}
			GOWriter.close(filePath);
		}

	}

	

	private void displayErrorMessages() {
		// Each call opens a new 700 x 500 message window centred on the main frame, disposed when
		// closed.
		JFrame window = new JFrame();
		ErrorMessageDisplayPanel emp = new ErrorMessageDisplayPanel();
		window.setIconImage(ResourceLoader.getInstance()
				.getImage(SessionWorkspace.getApplicationIcon()));
		window.setLayout(new BorderLayout());
		window.setBounds(0, 0, 700, 500);
		window.setLocationRelativeTo(this);
		window.setVisible(true);
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.setTitle("Error Messages");
		window.getContentPane().add(emp);

	}

	public void setDbLoadingLabel(String loadingMsg, Color c, ImageIcon icon) {
		// Sets colour, text and icon together; callers such as loadAll and Clear Session pass all
		// three.
		dbLoadingLabel.setForeground(c);
		dbLoadingLabel.setText(loadingMsg);
		dbLoadingLabel.setIcon(icon);
	}
	
	public void addMapWindowToTabs(MapWindow mw){
		// Only adds anything when docked and mapTabs exists; the new tab is selected straight
		// away.
		if(SessionWorkspace.windowsDocked() && mapTabs!=null){
			final String title = mw.getName();
			mapTabs.addTab(title, mw);
			mapTabs.setSelectedComponent(mw);
			final MapWindow windowToClose = mw;
			int index = mapTabs.indexOfComponent(mw);
			// The tab gets a custom component: the title label takes the spare width and the close
			// icon sits on its right.
			JPanel pnlTab = new JPanel(new GridBagLayout());
			pnlTab.setOpaque(false);
			JLabel lblTitle = new JLabel(title + "   ");
			JLabel lbl = new JLabel(new ImageIcon(ResourceLoader
					.getInstance().getImage("closetab.gif")));
			lbl.setToolTipText("Close Tab");
			lbl.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Left click closes this window's tab; right click offers Close All.
					if(e.getButton()==MouseEvent.BUTTON1){
						// The tab is removed by its component at click time, so a shared title
						// cannot select another window's tab.
						mapTabs.remove(windowToClose);
						SessionWorkspace.getListMapWindows().remove(windowToClose);
					}
					else if(e.getButton()==MouseEvent.BUTTON3){
						final JPopupMenu pm = new JPopupMenu();

						JMenuItem all = new JMenuItem("Close All");
						all.setToolTipText("Close all open map and log windows");
						all.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent event) {
								// Close All empties mapTabs and both the map and log window lists;
								// section windows are untouched.
								mapTabs.removeAll();
								SessionWorkspace.getListMapWindows().removeAll(SessionWorkspace.getListMapWindows());
								SessionWorkspace.getLogWindows().removeAll(SessionWorkspace.getLogWindows());
							}});
						pm.add(all);
						pm.show(lbl, e.getX(), e.getY());
					}
				}
			});
			
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			pnlTab.add(lblTitle, gbc);
			gbc.gridx ++;
			gbc.weightx = 0;
			pnlTab.add(lbl, gbc);
					
			mapTabs.setTabComponentAt(index, pnlTab);
		}
	}


  /**
   * @param mw - The log window being added
   */
  public void addLogWindowToTabs(final LogWindow mw) {

    if (SessionWorkspace.windowsDocked() && mapTabs != null) {
      String title = mw.getName();
      // The tab is keyed by the window's unique id so two logs with the same name can be told
      // apart; the visible title comes from the custom tab component.
      mapTabs.addTab(mw.getUniqueId()+"", mw);
      mapTabs.setSelectedComponent(mw);
      int index = mapTabs.indexOfTab(mw.getUniqueId()+"");

      JPanel pnlTab = new JPanel(new GridBagLayout());
      pnlTab.setOpaque(false);
      JLabel lblTitle = new JLabel(title + "   ");
      JLabel lbl = new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("closetab.gif")));
      lbl.setToolTipText("Close Tab");
      final LogWindow windowToClose = mw;
      System.out.println("added close label to tab");
      lbl.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            // The tab is found by the window's id at click time, then the log window is removed
            // from the session list.
            mapTabs.removeTabAt(mapTabs.indexOfTab(mw.getUniqueId()+""));
            SessionWorkspace.getLogWindows().remove(windowToClose);
          } else if (e.getButton() == MouseEvent.BUTTON3) {
            JPopupMenu pm = new JPopupMenu();
            JMenuItem all = new JMenuItem("Close All");
            all.setToolTipText("Close all open map and log windows");
            all.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent arg0) {
                mapTabs.removeAll();
                SessionWorkspace.getListMapWindows().removeAll(
                    SessionWorkspace.getListMapWindows());
                SessionWorkspace.getLogWindows().removeAll(
                    SessionWorkspace.getLogWindows());
              }
            });
            pm.add(all);
            pm.show(lbl, e.getX(), e.getY());
          }
        }

      });
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      pnlTab.add(lblTitle, gbc);
      gbc.gridx++;
      gbc.weightx = 0;
      pnlTab.add(lbl, gbc);
      mapTabs.setTabComponentAt(index, pnlTab);

    }
  }



  
  public void buildStratColumn() {
   
    //create a stratigraphic column from global list of geoobj's
    StratBuilder sb = new StratBuilder();
    // Builds a strat column from all geological objects and replaces the session column with it.
    SessionWorkspace.setStratColumn(sb.buildStratigraphicColumn(SessionWorkspace.getGeologicalObjects()));
    
    ArrayList<String> allCodes = new ArrayList<String>();
    StratColumn sc = SessionWorkspace.getStratColumn();
    
    // For a non-empty column the sorter dialog is opened over all nodes, and the property combo is
    // rebuilt after setVisible returns; an empty column shows a warning instead.
    if (sc != null && !sc.isEmpty()) {
      for (StratColumnNode scn : sc.getNodes()) {
        allCodes.add(scn.getName());
      }
      //show the dialog
      StratCodeSorter scs = new StratCodeSorter(
          SessionWorkspace.getStratColumn().getAllNodes());
      scs.setVisible(true);
  
      updatePropertyCombo();
    }else{
      JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
          "The stratigraphic column is empty", "Column is empty",
          JOptionPane.WARNING_MESSAGE);
    }
}
  
  
  /**
   * @param sectionWindow
   *          - The Section window being added
   */
  public void addSectionWindowToTabs(final SectionWindow sectionWindow) {

    if (SessionWorkspace.windowsDocked() && sectionTabs != null) {

      // Duplicate titles get a numeric suffix: with tabs "A" and "A(1)" present, a new "A" window
      // becomes "A(2)". The loop stops at the tab count.
      String tmpTitle = sectionWindow.getCrossSection().getName();

      int i = 0;
      while (sectionTabs.indexOfTab(tmpTitle) != -1
          && i < sectionTabs.getTabCount()) {
        i++;
        tmpTitle = sectionWindow.getCrossSection().getName();
        tmpTitle = tmpTitle + "(" + i + ")";
      }
      final String title = tmpTitle;
      // The window is renamed to its tab title so later lookups by name match the tab.
      sectionWindow.setName(tmpTitle);
      sectionTabs.addTab(title, sectionWindow);
      sectionTabs.setSelectedComponent(sectionWindow);
      int index = sectionTabs.indexOfTab(title);

      JPanel pnlTab = new JPanel(new GridBagLayout());
      pnlTab.setOpaque(false);
      JLabel lblTitle = new JLabel(title + "   ");
      JLabel lbl = new JLabel(new ImageIcon(ResourceLoader.getInstance()
          .getImage("closetab.gif")));
      lbl.setToolTipText("Close Tab");
      final SectionWindow windowToClose = sectionWindow;

      lbl.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            // The tab is found by its final title at click time.
            sectionTabs.removeTabAt(sectionTabs.indexOfTab(title));
            SessionWorkspace.getListSectionWindows().remove(windowToClose);
          } else if (e.getButton() == MouseEvent.BUTTON3) {
            JPopupMenu pm = new JPopupMenu();
            JMenuItem all = new JMenuItem("Close All");
            all.setToolTipText("Close all open map and log windows");
            all.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent arg0) {
                // Close All here empties the section tabs and the session's section window list.
                sectionTabs.removeAll();
                SessionWorkspace
                    .getListSectionWindows()
                    .removeAll(SessionWorkspace.getListSectionWindows());
              }
            });
            pm.add(all);
            pm.show(lbl, e.getX(), e.getY());
          }
        }
      });
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      pnlTab.add(lblTitle, gbc);
      gbc.gridx++;
      gbc.weightx = 0;
      pnlTab.add(lbl, gbc);
      sectionTabs.setTabComponentAt(index, pnlTab);

    }

  }

  public JLabel getLineStyleLabel() {
    return this.lineStyleLabel;
  }

  public int getTabFocusIndex() {
    return this.toolbar.getSelectedIndex();
  }

  public JTabbedPane getMapTabs() {
    return this.mapTabs;
  }

  public JTabbedPane getSectionTabs() {
    return this.sectionTabs;
  }

  public void addWindowToList(JFrame win) {
    // Adds a frame to the undocked window list built by dockUndockAllWindows.
    listOpenWindows.add(win);
  }

  private void checkSave() {
    // Asks to save the project only when the session reports unsaved modified objects.
    if (SessionWorkspace.checkForUnsavedModifiedObjects()) {
      int theSelection = JOptionPane.showConfirmDialog(mainPanel,
          "You have made changes to object(s). Would you like to save to XML?",
          "Save check", JOptionPane.YES_NO_OPTION);
      if (theSelection == JOptionPane.YES_OPTION) {
        saveProject();
      }
    }
  }

  private void checkSaveTemplates() {
    // Asks to save templates only when some are modified, then writes them with saveTemplates.
    if (SessionWorkspace.checkForUnsavedModifiedTemplates()) {
      int theSelection = JOptionPane.showConfirmDialog(mainPanel,
          "You have made changes to template(s). Would you like to save them?",
          "Save check", JOptionPane.YES_NO_OPTION);
      if (theSelection == JOptionPane.YES_OPTION) {
        saveTemplates();
      }
    }
  }

  public List<JFrame> getListOpenWindows() {
    return this.listOpenWindows;
  }

  
  /**
   * Toggles windows between docked and undocked
   */
  public void dockUndockAllWindows() {
    // The docking flag is flipped first because buildMainPanel reads it to choose the layout.
    SessionWorkspace.setWindowsDocked(!SessionWorkspace.windowsDocked());

    topPanel.remove(mainPanel);
    topPanel.add(buildMainPanel(), BorderLayout.CENTER);
    topPanel.validate();

    // Undocked: each log, map and section panel is wrapped in a GenericFrame and tracked in
    // listOpenWindows.
    if (!SessionWorkspace.windowsDocked()) {
      if (listOpenWindows == null)
        listOpenWindows = new ArrayList<JFrame>();

      for (LogWindow lw : SessionWorkspace.getLogWindows()) {
        GenericFrame aWindow = new GenericFrame(lw);
        listOpenWindows.add(aWindow);
      }

      for (MapWindow mapWindow : SessionWorkspace.getListMapWindows()) {
        GenericFrame aWindow = new GenericFrame(mapWindow);
        listOpenWindows.add(aWindow);
      }

      for (JPanel sectionWindow : SessionWorkspace.getListSectionWindows()) {
        GenericFrame aWindow = new GenericFrame(sectionWindow);
        listOpenWindows.add(aWindow);
      }

    } else {
      // Docked: the tracked frames are hidden and the list cleared; buildMainPanel has already
      // re-tabbed the panels from the session lists.
      if (listOpenWindows == null)
        listOpenWindows = new ArrayList<JFrame>();
      for (JFrame eachWindow : listOpenWindows) {
        eachWindow.setVisible(false);
      }
      listOpenWindows.clear();
    }
  }

  public void rebuildLeftPanel() {
    topPanel.remove(mainPanel);
    topPanel.add(buildMainPanel(), BorderLayout.CENTER);
  }

  public void minimizeMapWindow() {
    // The divider location is a proportion of jsp1's height: 0.0 gives all space to the section
    // tabs, 1.0 to the map tabs and 0.5 splits evenly, so minimising maps and maximising sections
    // both use 0.0.
    jsp1.setDividerLocation(0.0);
    this.validate();
    this.repaint();
  }

  public void restoreMapWindow() {
    jsp1.setDividerLocation(0.5);
    this.validate();
    this.repaint();
  }

  public void maximizeMapWindow() {
    jsp1.setDividerLocation(1.0);
    this.validate();
    this.repaint();
  }

  public void minimizeSectionWindow() {
    jsp1.setDividerLocation(1.0);
    this.validate();
    this.repaint();
  }

  public void restoreSectionWindow() {
    jsp1.setDividerLocation(0.5);
    this.validate();
    this.repaint();
  }

  public void maximizeSectionWindow() {
    jsp1.setDividerLocation(0.0);
    this.validate();
    this.repaint();
  }

  public JComboBox getCapCombo() {
    return capCombo;
  }

  
  /**
   * Checks and asks user if he/she wants to save before closing and removes
   * from SessionWorkspace
   */
  private void closeGroundhog() {
    /*
     * If the home controller is currently processing a file, warn user about
     * corruption
     */
    if (SessionWorkspace.getHome().isConversionInProgres()) {
      // A running file conversion triggers a warning first; NO keeps the program open.
      int closeYesNo = JOptionPane
          .showConfirmDialog(
              this,
              "You should not close "+SessionWorkspace.getApplicationName()+" at this time, as it is currently processing a file conversion"
                  + "\t\t\t\t\t\t\t\n" + "Force closure anyway (this may result in corrupted files)?",
              "Close Goundhog?", JOptionPane.YES_NO_OPTION);
      if (closeYesNo == JOptionPane.NO_OPTION) {
        return;
      }
    }
    // The default template name is written to SETTINGS.goml in the workspace every time closing
    // starts, even if the user cancels later.
    String settingsPath=SessionWorkspace.getWorkspacePath()+File.separator+"SETTINGS.goml";
    
    AuxiliaryAttributes settings = new AuxiliaryAttributes();
    Template t = SessionWorkspace.getDefaultTemplate();
    
    if (t != null) {

      String defaultTemplateName = t.getName();

      settings.setAuxiliaryAttribute("DefaultTemplate", defaultTemplateName);
      GOWriter.open(-1);

      GOWriter.writeAttributes(settings);
      GOWriter.close(settingsPath);

    }

    // Modified templates can be saved before the final question.
    if (SessionWorkspace.checkForUnsavedModifiedTemplates()) {
      int theSelection = JOptionPane.showConfirmDialog(mainPanel,
          "You have made changes to borehole log templates.\n\nWould you like to save these changes before closing "
              + SessionWorkspace.getApplicationName() + "?",
          "Save Templates?", JOptionPane.YES_NO_OPTION);
      if (theSelection == JOptionPane.YES_OPTION) {
        saveTemplates();
      }
    }

    String[] buttons = { "Save Project and Exit", "Exit Without Saving",
        "Cancel" };
    // Option indices: 0 saves and exits, 1 exits without saving, 2 cancels, and -1 means the
    // dialog was closed.
    int action = JOptionPane.showOptionDialog(
        mainPanel,
        "Are you sure you want to close "+SessionWorkspace.getApplicationName()+"?"
            + "\n\nPlease note that any unsaved work will be lost\n",
        "Close "+SessionWorkspace.getApplicationName()+"?", JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

    boolean success = true;
    // success starts true so "Exit Without Saving" exits; with option 0 a cancelled or failed save
    // returns false and keeps the program open.
    if (action == 0) {
      success = saveProject();
    }
    // dismissing the dialog counts as Cancel
    if ((action != 2) && (action != JOptionPane.CLOSED_OPTION) && success) {
      // The session is closed before the JVM exits.
      SessionWorkspace.closeSession();
      System.exit(0);
    }

  }

  /**
   * @param input
   *          The password to be checked
   * @return - A boolean indicating whether the given password was the correct
   *         one
   */
  private static boolean isPasswordCorrect(char[] input) {
    boolean isCorrect = true;
    // A length mismatch is rejected straight away; otherwise Arrays.equals compares every
    // character.
    char[] correctPassword = LicenseManager.getUpgradepassword();

    if (input.length != correctPassword.length) {
      isCorrect = false;
    } else {
      isCorrect = Arrays.equals(input, correctPassword);
    }
    return isCorrect;
  }
  
  
  public void updatePhaseCombo(Collection<Phase> phases) {
    if (phases == null) {
      return;
    }
  }

  /**
   * Sets the active template in the combo
   * 
   * @param t
   *          The template to be set as the active one in the combo
   */
  public void setActiveTemplateInCombo(Template t) {
    // setSelectedItem fires the combo's listener, so this also sets the session default template
    // and refreshes the tree pane.
    templateCombo.setSelectedItem(t);
    
  }
	
	
}
