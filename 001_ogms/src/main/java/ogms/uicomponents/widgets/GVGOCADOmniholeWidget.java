/*
 * A standalone Swing window loads boreholes from a GOCAD well-group file and writes them out as
 * OmniHole CSV files through FlatFileExport. The constructor takes log, input and output paths
 * from its arguments, builds the window and, if an input path was given, starts loading at once;
 * the File menu can load another file later. Loading runs on a background thread and hands the
 * dataset to the event thread, which asks for a marker label, fills the object tree and enables
 * Import. Import opens a modal options dialog whose buttons store the chosen mode in fields and
 * run the export, then the process exits with 0 on success or 1 otherwise.
 */
package ogms.uicomponents.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.importexport.FlatFileExport;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.gocad.BoreholeWellLoader;

/**
 * A very small widget to load a borehole dataset from a GOCAD well file and 
 * export it as OmniHole CSV files.
 */
public class GVGOCADOmniholeWidget implements GroundhogWidget {

	/**
	 * Set only when the constructor's argument checks pass; buildUI reads its description for the
	 * title.
	 */
	private WidgetDefinition wDef = null;
	/**
	 * Each path stays null when its argument is missing, blank or "NULL" in any case.
	 */
	private File logFile = null;
	private File inPath = null;
	private File outPath = null;
	/**
	 * Kept disabled until a load succeeds, so an export cannot start without a dataset.
	 */
	private JButton okButton;
	private JTextArea jta;
	
	/**
	 * The dataset loaded from the GOCAD file
	 */
	private BoreholeDataset bds;
	/**
	 * The window to hold the UI
	 */
	private JFrame window;

	/**
	 * Generic borehole object tree
	 */
	private GenericObjectTree dataTree;
	
	private JLabel status;

	private final String nl = System.getProperty("line.separator");

	/**
	 * Disc thickness to exporter classes.
	 */
	private JSpinner discSpinner;
	
	/**
	 * Created afresh each time the export dialog is built; only bases is read, when interval
	 * export is chosen.
	 */
	private JRadioButton tops;
	private JRadioButton bases;
	
	
	/**
	 * Both flags are overwritten by whichever dialog button is pressed before the export reads
	 * them.
	 */
	private boolean exportAsPicks = true;
	private boolean exportAsBases = true;
	
	/**
	 * Stays 1.0 unless the pick-disc button copies the spinner value in, for example a spinner
	 * value of 5 gives 5.0.
	 */
	private double discThickness = 1.0;
	
	/**
	 * Set once the CSV export has completed.
	 */
	private boolean exported = false;
	
	/**
	 * Opened on first use by log and closed by setLogFile; null means no log is open yet.
	 */
	private BufferedWriter logger = null;
	
	/**
	 * Constructor.
	 * 
	 * @param wDef WidgetDefinition object which includes details of the widget loaded
	 * @param args String[] holding the log path, input path and output path at indices 1 to 3 ("NULL" for none).
	 */
	GVGOCADOmniholeWidget(WidgetDefinition wDef, String[] args) {
		
		// Needs non-null args with at least two entries and a non-null wDef, or nothing is built;
		// args[0] is never read, so {"x", "NULL", "wells.gp", "out"} gives no log file, input
		// wells.gp and output folder out.
		if ((args != null) && (args.length >= 2) && (wDef != null)) {
			this.wDef = wDef;
			
			String logPath = null;
			if (args.length > 1) {
				logPath = args[1];
				if ((logPath != null) && logPath.equalsIgnoreCase("NULL")) {
					logPath = null;
				}
			}
			
			String dataInPath = null;
			if (args.length > 2) {
				dataInPath = args[2];
				if ((dataInPath != null) && dataInPath.equalsIgnoreCase("NULL")) {
					dataInPath = null;
				}
			}
			
			String dataOutPath = null;
			if (args.length > 3) {
				dataOutPath = args[3];
				if ((dataOutPath != null) && dataOutPath.equalsIgnoreCase("NULL")) {
					dataOutPath = null;
				}
			}
			
			// A whitespace-only path counts as absent, so no File is made for it.
			if ((logPath != null) && (logPath.trim().length() > 0)) {
				logFile = new File(logPath);
			}
			
			// Written only if a log path was given; otherwise log does nothing.
			log("Initializing Groundhog Widget");
			
			if ((dataInPath != null) && (dataInPath.trim().length() > 0)) {
				inPath = new File(dataInPath);
			}
			
			if ((dataOutPath != null) && (dataOutPath.trim().length() > 0)) {
				outPath = new File(dataOutPath);
			}
			
			System.out.println("Widget logging to " + logFile + ", reading from " + inPath + ", writing to " + outPath);
			log("INPUT: " + inPath);
			log("OUTPUT: " + outPath);
			
			// The window must exist before loading starts, because the loader's callbacks update
			// the status label, the tree and the Import button.
			buildUI();
			
			if (inPath != null) {
				importGOCAD(inPath.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Method to build the frame which displays the borehole markers/types.
	 */
	private void buildUI() {
		
		try {
			// If the system look and feel cannot be set, Swing keeps its default and the widget
			// still builds.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("look and feel not set");
		}
		
		dataTree = new GenericObjectTree();
		status = new JLabel();
		
		window = new JFrame();
		window.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		window.setBounds(0, 0, 600, 400);
		// Closing the frame ends the process directly, without the cancel prompt or a closing log
		// entry.
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		window.setTitle("BGS " + SessionWorkspace.getApplicationName() + " Widget :: " + wDef.getDescription());
		
		JMenuBar menuBar = buildMenuBar();
		window.setJMenuBar(menuBar);
		
		jta = new JTextArea();
		
		JPanel contentPanel = (JPanel)window.getContentPane();
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
		contentPanel.add(mainPanel);
		mainPanel.add(dataTree, "Center");
		
		if (logFile == null) {
			status.setText("No log file set");
		} else {
			status.setText("Logging to " + logFile);
		}
		mainPanel.add(status, "South");
	
		JPanel buttonPanel = new JPanel();
		// The content pane of a JFrame uses BorderLayout by default, so "South" puts the buttons
		// under the main panel.
		contentPanel.add(buttonPanel, "South");
		
		JButton cancelButton= new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
	
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		okButton = new JButton("Import");
		okButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e)
			{
				// exportOmnihole() blocks on a modal dialog, and the export runs from that
				// dialog's buttons. The widget then exits with status 0 only when the export
				// completed, and with status 1 otherwise.
				exportOmnihole();
				closeWidget(exported ? 0 : 1);
			}
		});
		okButton.setToolTipText("No boreholes available");
		okButton.setEnabled(false);
		
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		
		window.setVisible(true);
	}
	
	private JMenuBar buildMenuBar() {
		
		JMenuBar bar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
		bar.add(fileMenu);
		
		JMenuItem loadGocadButton = new JMenuItem("Open GOCAD Well File");
		
		loadGocadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Chooser to find file containing the data
				JFileChooser chooser = new JFileChooser();
				// The chooser filter shows only .gp files, though the user can still type another
				// name.
				FileNameExtensionFilter filter = new FileNameExtensionFilter("GOCAD Borehole (group) (*.gp)", "gp");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Load GOCAD Borehole File");
				chooser.setCurrentDirectory(new File("."));
				
				int returnVal = chooser.showOpenDialog(window);
				
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					if (fileName != null) {
						// A second load replaces bds once it finishes, and the tree shows the new
						// dataset.
						importGOCAD(fileName);
					}
				} // Else cancelled
				
			}
		});
		fileMenu.add(loadGocadButton);
		
		JMenuItem aboutItem = new JMenuItem("About");
		
		aboutItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new WidgetAboutDialog(wDef);
			}
		});
		
		fileMenu.add(aboutItem);
		
		JMenuItem exitItem = new JMenuItem("Exit " + SessionWorkspace.getApplicationName() + " Widget");
		exitItem.setToolTipText("Closes this window only");
		
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		
		fileMenu.add(exitItem);
		
		return bar;
	}
	
	/**
	 * A confirmed cancel exits with status 1, the same code as a failed or skipped export.
	 */
	protected void cancel() {		
		int theSelection = JOptionPane.showConfirmDialog(window, "Cancel the import?", "Exit?", JOptionPane.YES_NO_OPTION);
		if (theSelection == JOptionPane.YES_OPTION) {
			closeWidget(1);
		}
	}

	/**
	 * Ends the JVM with the given status after logging; since log flushes each message, nothing
	 * written is lost.
	 */
	private void closeWidget(int i) {
		log("Closing Widget...");
		System.exit(i);
	}
	
	private JPanel buildExportOptionsPanel() {
		
		JPanel p = new JPanel();
		p.setBorder(new TitledBorder("Export options"));
		
		return p;
	}
	
	/**
	 * With no output path nothing happens here, so the Import handler then exits with status 1
	 * because exported is still false.
	 */
	private void exportOmnihole() {
		log("Exporting to CSV in folder " + outPath);
		if (outPath != null) {
			
			final JDialog options = new JDialog();
			options.setTitle("Export Options");
			options.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
			options.setModal(true);
			options.setSize(475, 200);
			options.setLocationRelativeTo(window);
			
			JPanel mainPanel = (JPanel) options.getContentPane();
			JPanel subPanel = new JPanel();
			subPanel.setLayout(new GridLayout(2,1));
			mainPanel.add(subPanel, "Center");
			
			JPanel pickPanel = new JPanel();
			pickPanel.setBorder(new TitledBorder("Import As Pick Discs"));
			pickPanel.add(new JLabel("Disc Thickness"));
			// An integer model from 0 to 1000 in steps of 1 starting at 1, so getValue returns an
			// Integer, which the pick button's cast depends on.
			discSpinner = new JSpinner(new SpinnerNumberModel(1,0,1000,1));
			pickPanel.add(discSpinner);
			pickPanel.add(new JLabel("m"));
			JButton pickButton = new JButton("Import As Pick Discs >>>");
			pickButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					exportAsPicks = true;
					discThickness = ((Integer)discSpinner.getValue()).doubleValue() ;
					// Hiding the modal dialog ends the blocked setVisible call only after this
					// listener returns, so doExport has finished and exported is set before the
					// Import handler reads it.
					options.setVisible(false);
					doExport();
				}
				
			});
			pickPanel.add(pickButton);
			
			JPanel intervalPanel = new JPanel();
			intervalPanel.setBorder(new TitledBorder("Import As Interval Cylinders"));
			
			intervalPanel.add(new JLabel("Markers are "));
			tops = new JRadioButton("Tops");
			// Bases is preselected, matching the initial value of exportAsBases.
			bases = new JRadioButton("Bases", true);
			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(tops);
			radioGroup.add(bases);
			intervalPanel.add(tops);
			intervalPanel.add(bases);
			
			JButton intervalButton = new JButton("Import As Interval Cylinders >>>");
			intervalButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					exportAsPicks = false;
					// True when Bases is selected, false when Tops is.
					exportAsBases = bases.isSelected();
					
					options.setVisible(false);
					doExport();
				}
				
			});
			intervalPanel.add(intervalButton);
			
			subPanel.add(pickPanel);
			subPanel.add(intervalPanel);
			
			options.setVisible(true);
		}
	}

	/**
	 * bds is non-null here because Import is enabled only after a load has assigned it; any export
	 * failure exits with status 1 at once.
	 */
	private void doExport() {
		if (outPath != null) {
			try {
				log("Starting CSV export...");
				FlatFileExport.exportBoreholesToOmniHoleCSV(outPath.toString(), bds.getBoreholes(), exportAsPicks, discThickness, exportAsBases, false);
				log("CSV export completed");
				exported = true;
			} catch (Exception e1) {
				e1.printStackTrace();
				closeWidget(1);
			}
		}
	}

	/**
	 * The load runs on its own thread so the window stays responsive, and every Swing update is
	 * posted back to the event thread with invokeLater.
	 */
	protected void importGOCAD(final String fileName) {

		log("Importing GOCAD data file " + fileName + "...");
		
		Thread loaderThread = new Thread() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						status.setText("Loading data...");
					}
				});
				try {
					
					final BoreholeWellLoader loader = new BoreholeWellLoader(fileName);
					loader.load();
					// Assigned on the loader thread and read later by the event-thread callbacks
					// and the export.
					bds = loader.getBoreholeDataset();
					log("Data loaded");
					
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							
							// The loader's default marker name is offered as the initial value; a
							// cancelled or blank answer falls back to it.
							String labelName = JOptionPane.showInputDialog(window, "Specify label for markers", loader.getDefaultMarkerName());
							if ((labelName == null) || (labelName.trim().length() < 1)) {
								labelName = loader.getDefaultMarkerName(); // Cancelled dialog reverts to default
							} 
							
							// A different label copies the marker attribute from the default name
							// to the new name on every borehole; an unchanged label leaves the
							// data as loaded.
							if (!labelName.equals(loader.getDefaultMarkerName())) {
								BoreholeUtilities
										.copyAttribute(
												bds.getBoreholes(), 
												loader.getDefaultMarkerName(), 
												labelName, 
												true);
							}
							
							dataTree.setBoreholeDataset(bds);
							dataTree.refresh();
							status.setText(bds.getBoreholeCount() + " boreholes loaded");
							JOptionPane.showMessageDialog(window, bds.getBoreholeCount() + " boreholes loaded", "Boreholes Loaded", JOptionPane.INFORMATION_MESSAGE);
							
							// Import is enabled only on this success path; a failed load leaves
							// the button as it was.
							okButton.setEnabled(true);
							okButton.setToolTipText("Import " + bds.getBoreholeCount() + " boreholes");
						}
					});
				} catch (Exception e1) {
					log("Loading failed - file may be corrupt or inaccessible");
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							status.setText("Loading failed");
							JOptionPane.showMessageDialog(window, "Data file may be inaccessible or corrupt", "Borehole Load Failed", JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		};
		
		loaderThread.start();
		
	}

	/**
	 * The open writer is flushed and closed, and the next log call opens the new file; passing
	 * null turns logging off.
	 */
	@Override
	public void setLogFile(File f) {
		closeLog();
		logger = null;
		logFile = f;
	}
	
	private void closeLog() {
		if (logger != null) {
			try {
				logger.flush();
				logger.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Log the message to the log file
	 * 
	 * @param message String to be logged
	 */
	private void log(String message) {
		
		// FileWriter without append empties an existing file; if opening fails, logger stays null
		// and the next call tries again.
		if ((logger == null) && (logFile != null)) {
			try {
				System.out.println("Building log at " + logFile);
				FileWriter filew = new FileWriter(logFile);
				logger = new BufferedWriter(filew);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (logger != null) {
			try {
				System.out.println("log - " + message);
				logger.write(message + nl);
				// Each message is flushed at once so the file is complete even when System.exit
				// ends the process.
				logger.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
