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

/**
 * The GroundHog main window.
 */
public class MainWindow extends JFrame 
{
	private JPopupMenu jpm;
	private JSplitPane jsp1;
	private JSplitPane jsp2;
	private JTabbedPane toolbar;
	private JScrollPane scrollingConsole;
	private JButton loadProjectButton;
	private JButton saveProjectButton;
	private JLabel dbLoadingLabel = new JLabel(" ");
	private Component mainPanel = null;
	private JPanel topPanel = null;
	private JTabbedPane mapTabs;
	private JTabbedPane sectionTabs;
	private JProgressBar progressWidget;
	private JToolBar statusBar;
	private JLabel lineStyleLabel;
	private JPanel recentCodesPanel;
	private JPanel drawTab;
	private JComboBox capCombo;
	private JComboBox templateCombo;
	private JComboBox basemapCombo;
	private JComboBox propertyCombo;
	private JCheckBox showMapSnapsCheck;
	
	/**
	 * Repository to keep track of all open windows
	 */
	private List<JFrame> listOpenWindows;
	
	private MainWindow mw;
	private JPanel topTools;
	
	protected boolean init3DRequired = false;
	
	private JToolBar progressStatusBar;

	
	/**
	 * Constructor
	 */
	public MainWindow() 
	{
		// The field keeps a reference to this frame for use inside the anonymous listeners below.
		mw=this;
		
	    //do some initialization stuff. look after the splash screen
	    SessionWorkspace.getSplashScreen().setMessage("Initializing Resources...");
	    System.out.println("Initializing resources");
	    // Must run before buildGUI, which reads the docking mode and the window lists from
	    // SessionWorkspace.
	    SessionWorkspace.initialize();
	    SessionWorkspace.writeStartupLogEntry(new StringBuffer("Initialised resources"));

		SessionWorkspace.getSplashScreen().setMessage("Building GUI...");

		// With the frame maximized, these 1000x700 bounds only apply once the user restores it.
		setBounds(0,0,1000,700);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeGroundhog();
			}
		});
		
		String pro = "Community";
		if (SessionWorkspace.isProfessionalEdition())
		{
			pro = "Professional "; //one space at end
		}
		
		setTitle(SessionWorkspace.getApplicationName() + " " + pro);
		
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("License level determined"));

		setLayout(new BorderLayout());
		buildGUI();
		
		SessionWorkspace.writeStartupLogEntry(new StringBuffer("MainWindow gui built"));

	    // The popup menu is assigned only after buildGUI, so the menu button depends on jpm being
	    // set before the window can be clicked.
	    jpm = buildMenuBar();
	    
		SessionWorkspace.getSplashScreen().setMessage("Initialising Graphics...");
		
		//now init the 3D subsystem
		try
		{
			Run3D.init();
			SessionWorkspace.writeStartupLogEntry(new StringBuffer("3D window initialised"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SessionWorkspace.writeStartupLogEntry(new StringBuffer("Problem initialising 3D window"));
			// String.valueOf turns a null exception message into "null", so the log entry never
			// receives a null string.
			SessionWorkspace.writeStartupLogEntry(new StringBuffer(String.valueOf(e.getMessage())));
		}

		// The splash screen is hidden whether or not the 3D window came up, so a failed 3D start
		// does not stop the application from opening.
		SessionWorkspace.getSplashScreen().setVisible(false);
		SessionWorkspace.closeStartUpLogEntry();
	}
	
	
	
	
	/**
	 * Build the GUI
	 */
	private void buildGUI()
	{		
		// Registered before any panel is built, so code called from buildNavPane can already reach
		// the main window.
		SessionWorkspace.setMainWindow(this);
		System.out.println("Building User Interface");
		
		//build status bar
		progressStatusBar = buildStatusBar();

		//build main toolbar
		topTools = buildToolBar();
		
		JPanel contentPanel = (JPanel)getContentPane();
		new DropTarget(contentPanel,new FileDropper()); //accept files via drop
		
		topPanel = new JPanel(new BorderLayout());
		topPanel.add(buildMainPanel(),BorderLayout.CENTER);
		
		contentPanel.add(topPanel,BorderLayout.CENTER);
	}

	
	/**
	 * Main panel
	 */
	private Component buildMainPanel()
	{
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
				// The flag is cleared even when init throws. A failed re-initialisation is
				// therefore not tried again on later clicks, and show() is called either way.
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
		
		if (SessionWorkspace.windowsDocked())
		{
			System.out.println("Docked version");
			
			mapTabs = new JTabbedPane();
			mapTabs.setBackground(Color.white);
		
			// Only MapWindow entries become tabs; any other panel in the list is skipped. The
			// local mw shadows the field of the same name.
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
			
			sectionTabs = new JTabbedPane();
			
			for (JPanel jp : SessionWorkspace.getListSectionWindows())
			{
				if (jp instanceof SectionWindow)
				{
					SectionWindow sw = (SectionWindow)jp;
					addSectionWindowToTabs(sw);
				}
			}
			
	        jsp1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mapTabs, sectionTabs);
	        jsp1.setBackground(Color.white);
	        jsp1.setOneTouchExpandable(true);
	        // The map tabs take 70% of any extra height and the section tabs take 30%.
	        jsp1.setResizeWeight(.7d);
	        jsp1.setDividerSize(8);
	        
			jsp2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,SessionWorkspace.buildNavPane(tb, topTools),jsp1);
			jsp2.setOneTouchExpandable(true);
			// Gives the navigation pane an initial width of 350 pixels.
			jsp2.setDividerLocation(350);
			jsp2.setDividerSize(8);
			
			c = jsp2;
		}
		else
		{
			c = SessionWorkspace.buildNavPane(tb, topTools);
			// When windows are not docked, both tab panes are null, so code that adds tabs must
			// check for null first.
			mapTabs = null;
			sectionTabs = null;
		}
				
		mainPanel = c;
		return c;
	}
	
	
	
	
	
	
	private void menu(JButton b)
	{
		// Anchors the popup at the button's bottom-right corner.
		jpm.show(b, b.getWidth(), b.getHeight());
	}
	
	
}
