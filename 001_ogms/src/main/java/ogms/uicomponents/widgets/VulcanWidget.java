/*
 * Runs a standalone window that takes borehole data from a project wizard and writes it out as a
 * CSV file, then ends the process with an exit code. The constructor reads the log and output
 * paths from the arguments and builds the window. Opening the wizard registers this object as an
 * observer. When a file chooser model reports a borehole dataset, update stores it and importGOCAD
 * asks for a marker label, fills the tree and enables Import. Import opens a modal options dialog
 * whose buttons set the export fields and call doExport, and closeWidget then exits with 0 or 1
 * depending on the exported flag. Every message goes through log, which opens its file on first
 * use and flushes after each write.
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
import java.util.Observable;
import java.util.Observer;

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
import ogms.uicomponents.GenericDialog;
import ogms.uicomponents.widgets.vulcanWizard.VulcanBasePanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;

/**
 * Handles the user dialogs and interaction for the Vulcan widget.
 */
public class VulcanWidget implements GroundhogWidget, Observer
{
	/**
	 * Used for the window title and the About dialog; it stays null when the constructor returns
	 * early.
	 */
	private WidgetDefinition wDef								= null;

	// Things we will generally need
	private File logFile										= null;
	/**
	 * Target folder for the CSV export; when null, Import shows no options dialog and the widget
	 * exits with 1.
	 */
	private File outPath										= null;
	private JButton okButton;
	private JTextArea jta;

	// GUI elements
	private BoreholeDataset bds;
	private JFrame window;
	private GenericObjectTree dataTree;
	private JLabel status;
	private final String nl										= System.getProperty("line.separator");
	/**
	 * Created again each time the options dialog is built, so it always starts at 1.
	 */
	private JSpinner discSpinner;
	private JRadioButton tops;
	private JRadioButton bases;
	/**
	 * Export settings read by doExport. The pick button sets exportAsPicks and discThickness, and
	 * the interval button sets exportAsPicks and exportAsBases. An interval export therefore
	 * passes the default thickness of 1.0 unless a pick export set it earlier.
	 */
	private boolean exportAsPicks								= true;
	private boolean exportAsBases								= true;
	private double discThickness								= 1.0;
	/** Set once the CSV export has completed. */
	private boolean exported									= false;
	// log handling
	private BufferedWriter logger								= null;



	/**
	 * Reads the log and output paths from the command arguments (a value of "NULL" means not set)
	 * and builds the widget window. Nothing is done unless at least two arguments are given.
	 * 
	 * @param args
	 *            command line arguments
	 */
	VulcanWidget(final WidgetDefinition wDef,
					final String[] args)
	{

		// With fewer than two arguments or no definition, every field stays null and no window is
		// built. args[0] is never read.
		if (args == null || args.length < 2 || wDef == null)
		{
			return;
		}
		this.wDef = wDef;

		String logPath = null;
		if (args.length > 1)
		{
			// args[1] is the log path and args[2] the output path, and "NULL" in any case counts
			// as unset. Example: {"a", "null", "out"} gives no log file and outPath "out".
			logPath = args[1];
			if (logPath != null && logPath.equalsIgnoreCase("NULL"))
			{
				logPath = null;
			}
		}

		String dataOutPath = null;
		if (args.length > 2)
		{
			dataOutPath = args[2];
			if (dataOutPath != null && dataOutPath.equalsIgnoreCase("NULL"))
			{
				dataOutPath = null;
			}
		}

		// A blank path also disables logging; until logFile is set, log() writes nothing.
		if (logPath != null && logPath.trim().length() > 0)
		{
			logFile = new File(logPath);
		}

		// This first call opens the log file, and because FileWriter is built without append, any
		// existing content is replaced.
		log("Initializing Groundhog Widget");

		// not all runs need to have input / output set, this can be defined
		// here if required.

		if (dataOutPath != null && dataOutPath.trim().length() > 0)
		{
			outPath = new File(dataOutPath);
		}

		System.out.println("Widget logging to " + logFile + ", reading from " + ", writing to "
				+ outPath);

		log("OUTPUT: " + outPath);

		// buildUI reads wDef, so it must run after the field is assigned above.
		buildUI();

	}
	
	
	/**
	 * Builds the main window used for user interaction: the data tree, a status line and the
	 * Cancel / Import buttons.
	 */
	private void buildUI()
	{
		try
		{
			// Switches to the platform look and feel before any component is created; a failure
			// only prints a note, and the default look and feel is kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			System.out.println("look and feel not set");
		}

		// the generic object tree is used for viewing large hierarchy based data models
		dataTree = new GenericObjectTree();
		status = new JLabel();

		window = new JFrame();
		window.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		window.setBounds(0, 0, 600, 400);
		// Closing the frame ends the process directly, skipping the cancel confirmation and the
		// "Closing Widget" log line.
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setTitle("Contoso " + SessionWorkspace.getApplicationName() + " Widget :: "
				+ wDef.getDescription());
		// build the "File" menu
		JMenuBar menuBar = buildMenuBar();
		window.setJMenuBar(menuBar);

		jta = new JTextArea();

		// A JFrame's default content pane is a JPanel with BorderLayout, so mainPanel goes to
		// CENTER and the buttons go to SOUTH.
		JPanel contentPanel = (JPanel) window.getContentPane();
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

		contentPanel.add(mainPanel);

		mainPanel.add(dataTree, BorderLayout.CENTER);
		if (logFile == null)
		{
			status.setText("No log file set");
		}
		else
		{
			status.setText("Logging to " + logFile);
		}
		mainPanel.add(status, BorderLayout.SOUTH);

		JPanel buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		okButton = new JButton("Import");
		okButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The options dialog is modal, so any export chosen there finishes before the exit
				// below. The widget exits with 0 only when the export completed, and with 1 otherwise.
				exportOmnihole();
				closeWidget(exported ? 0 : 1);

			}
		});

		// Import stays disabled until importGOCAD has a dataset, which keeps doExport from running
		// while bds is null.
		okButton.setToolTipText("No boreholes available");
		okButton.setEnabled(false);

		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);

		window.setVisible(true);


	}


	/**
	 * Opens the wizard to read in a Vulcan Project.
	 */
	private void openWizard()
	{	
		GenericDialog dialog = new GenericDialog();
		dialog.setBounds(100, 100, 600, 400);
		dialog.getContentPane().setLayout(new BorderLayout());
		VulcanBasePanel contentPanel = new VulcanBasePanel();		
		// update acts only on notifications whose source is a FileChooserModel and whose argument
		// is a BoreholeDataset.
		contentPanel.addObserver(this);
		dialog.getContentPane().add(contentPanel, BorderLayout.CENTER);		
		dialog.setVisible(true);
	}


	/**
	 * Builds a standard menu bar
	 */
	private JMenuBar buildMenuBar()
	{
		// menu bar and menu
		JMenuBar bar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		bar.add(fileMenu);

		JMenuItem loadGocadButton = new JMenuItem("Open GOCAD Well File");
		loadGocadButton.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				// see if we can find a file of interest
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileNameExtensionFilter(
						"GOCAD Borehole (group) (*.gp)", "gp"));
				chooser.setDialogTitle("Load GOCAD Borehole File");
				chooser.setCurrentDirectory(new File("."));
				int returnVal = chooser.showOpenDialog(window);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					String path = chooser.getSelectedFile().getPath();
				}
			}
		});
		fileMenu.add(loadGocadButton);
		
		JMenuItem loadVulcanButton = new JMenuItem("Open Vulcan Project");
		loadVulcanButton.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				openWizard();
			}
		});
		fileMenu.add(loadVulcanButton);
		
		JMenuItem aboutItem = new JMenuItem("About");
		aboutItem.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				// The dialog shows itself from its constructor, so no reference is kept.
				new WidgetAboutDialog(wDef);
			}
		});
		fileMenu.add(aboutItem);

		JMenuItem exitItem = new JMenuItem("Exit " + SessionWorkspace.getApplicationName()
				+ " Widget");
		exitItem.setToolTipText("Closes this window only");
		exitItem.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		fileMenu.add(exitItem);

		return bar;
	}


	

	/**
	 * Asks the user for confirmation, then exits the widget with a failure exit code.
	 */
	protected void cancel()
	{
		// Choosing No, or closing the prompt, leaves the widget running.
		int theSelection = JOptionPane.showConfirmDialog(window, "Cancel the import?",
				"Exit?", JOptionPane.YES_NO_OPTION);
		if (theSelection == JOptionPane.YES_OPTION)
		{

			closeWidget(1);
		}
	}


	/**
	 * Closes the widget properly
	 * 
	 * @param exitCode
	 *            process exit status
	 */
	private void closeWidget(final int exitCode)
	{
		log("Closing Widget...");
		// Ends the JVM without closing the log, but log() flushes after every message, so all
		// lines written so far are already on disk.
		System.exit(exitCode);
	}


	/**
	 * Generic borehole export options panel
	 * 
	 * @return export options panel
	 */
	private JPanel buildExportOptionsPanel()
	{
		JPanel p = new JPanel();


		p.setBorder(new TitledBorder("Export options"));
		return p;
	}


	private void exportOmnihole()
	{
		log("Exporting to CSV in folder " + outPath);
		// With no output folder nothing is shown, exported stays false, and the Import handler
		// exits with 1.
		if (outPath != null)
		{
			final JDialog options = new JDialog();
			options.setTitle("Export Options");
			options.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));

			// Being modal, setVisible(true) below blocks the Import handler until a button hides
			// the dialog or the user closes it. Closing it leaves exported false.
			options.setModal(true);

			options.setSize(475, 200);
			options.setLocationRelativeTo(window);
			JPanel mainPanel = (JPanel) options.getContentPane();

			JPanel subPanel = new JPanel();
			subPanel.setLayout(new GridLayout(2, 1));
			mainPanel.add(subPanel, BorderLayout.CENTER);

			JPanel pickPanel = new JPanel();
			pickPanel.setBorder(new TitledBorder("Import As Pick Discs"));
			pickPanel.add(new JLabel("Disc Thickness"));

			discSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 1000, 1));
			pickPanel.add(discSpinner);

			pickPanel.add(new JLabel("m"));

			JButton pickButton = new JButton("Import As Pick Discs >>>");
			pickButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{

					exportAsPicks = true;
					discThickness = ((Integer) discSpinner.getValue()).doubleValue();

					// Hiding the dialog first lets setVisible(true) return once this handler and
					// its export finish.
					options.setVisible(false);
					doExport();
				}
			});
			pickPanel.add(pickButton);

			JPanel intervalPanel = new JPanel();
			intervalPanel.setBorder(new TitledBorder("Import As Interval Cylinders"));

			intervalPanel.add(new JLabel("Markers are "));

			tops = new JRadioButton("Tops");
			// Bases is preselected, so exportAsBases stays true unless Tops is chosen.
			bases = new JRadioButton("Bases", true);

			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(tops);
			radioGroup.add(bases);

			intervalPanel.add(tops);
			intervalPanel.add(bases);

			JButton intervalButton = new JButton("Import As Interval Cylinders >>>");

			intervalButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					exportAsPicks = false;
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


	private void doExport()
	{
		if (outPath != null)
		{
			try
			{
				log("Starting CSV export...");
				// Passes the folder path, all boreholes, and the three export fields; the last
				// argument is always false here.
				FlatFileExport.exportBoreholesToOmniHoleCSV(outPath.toString(), bds.getBoreholes(),
						exportAsPicks, discThickness, exportAsBases, false);
				log("CSV export completed");
				// Set only when the export returns without an exception; this is the flag that
				// decides the exit code of 0.
				exported = true;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				// A failed export exits with 1 at once, so the Import handler's own exit never
				// runs.
				closeWidget(1);
			}
		}
	}


	/**
	 * Presents the loaded GOCAD borehole dataset: asks for a marker label, fills the data tree and
	 * enables the Import button.
	 */
	protected void importGOCAD()
	{
		log("Importing GOCAD data file ...");

		// The thread only schedules work on the event thread, where all Swing access happens. The
		// catch covers only the scheduling, not errors thrown inside the posted Runnable.
		Thread loaderThread = new Thread()
		{
			public void run()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						status.setText("Loading data...");
					}
				});
				try
				{
					log("Data loaded");

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{

							// label query
							String labelName = JOptionPane.showInputDialog(
									window,
									"Specify label for markers",
									bds.getName());

							// Cancelling the prompt or entering blank text keeps the dataset name
							// as the label.
							if (labelName == null || labelName.trim().length() < 1)
							{
								labelName = bds.getName();
							}

							// data processing
							if (!labelName.equals(bds.getName()))
							{
								// When a new label is given, the attribute stored under the
								// dataset name is copied to the new label on every borehole.
								BoreholeUtilities.copyAttribute(bds.getBoreholes(), bds.getName(),
										labelName, true);
							}


							
							dataTree.setBoreholeDataset(bds);
							dataTree.refresh();

							status.setText(bds.getBoreholeCount() + " boreholes loaded");

							JOptionPane.showMessageDialog(window, bds.getBoreholeCount()
									+ " boreholes loaded", "Boreholes Loaded",
									JOptionPane.INFORMATION_MESSAGE);

							// The only place Import is enabled, so export needs a loaded dataset.
							okButton.setEnabled(true);
							okButton.setToolTipText("Import " + bds.getBoreholeCount()
									+ " boreholes");
						}
					});
				}
				catch (Exception e1)
				{
					log("Loading failed - file may be corrupt or inaccessible");

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							status.setText("Loading failed");

							JOptionPane.showMessageDialog(window,
									"Data file may be inaccessible or corrupt",
									"Borehole Load Failed", JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		};
		loaderThread.start();

	}


	/*
	 * @see GroundhogWidget#setLogFile(File)
	 */
	@Override
	public void setLogFile(File f)
	{
		// Closing the log and clearing logger makes the next log() open the new file; passing null
		// stops file logging.
		closeLog();
		logger = null;
		logFile = f;
	}


	/**
	 * Closes the current log file handle.
	 */
	private void closeLog()
	{
		if (logger != null)
		{
			try
			{
				logger.flush();
				logger.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Writes a message to the log file, opening the file on first use.
	 * 
	 * @param message
	 *            text to log
	 */
	private void log(final String message)
	{
		// The file is opened on first use. If opening fails, logger stays null and every later
		// call tries again.
		if (logger == null && logFile != null)
		{
			try
			{
				System.out.println("Building log at " + logFile);
				FileWriter filew = new FileWriter(logFile);
				logger = new BufferedWriter(filew);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (logger != null)
		{

			try
			{
				System.out.println("log - " + message);
				logger.write(message + nl);
				// Flushing after each message keeps the file complete even when System.exit
				// follows immediately.
				logger.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}


	/*
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		if((o instanceof FileChooserModel) && (arg instanceof BoreholeDataset)) 
		{
			bds = (BoreholeDataset)arg;
			((FileChooserModel)o).successfullBoreholeImport(((BoreholeDataset)arg).getBoreholeCount());
			importGOCAD();
		}		
	}


}
