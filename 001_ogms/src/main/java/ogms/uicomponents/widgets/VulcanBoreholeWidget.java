/*
 * Runs a standalone wizard that loads boreholes through a Vulcan import panel, asks how to write
 * them, exports them to CSV and then exits the JVM. The constructor picks a log file beside the
 * code location and opens a frame hosting a VulcanBasePanel that this object observes. update
 * drives the sequence: a loaded dataset is stored and the panel is moved on to the output folder.
 * The chosen folder opens the export options dialog, whose buttons run doExport, and then
 * closeWidget(0). Every exit goes through closeWidget, which shows a message, prints a one-line
 * script to standard output and calls System.exit.
 */
package ogms.uicomponents.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.importexport.FlatFileExport;
import ogms.uicomponents.widgets.vulcanWizard.VulcanBasePanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.SuccesfulMessage;

public class VulcanBoreholeWidget implements GroundhogWidget, Observer {

	private WidgetDefinition wDef = null;
	private File logFile = null;
	private File outPath = null;
	private BoreholeDataset bds;
	private JFrame window;
	private final String nl = System.getProperty("line.separator");
	private JSpinner discSpinner;
	private JRadioButton tops;
	private JRadioButton bases;
	/**
	 * Each export button sets only the options its own mode uses, just before calling doExport.
	 */
	private boolean exportAsPicks = true;
	private boolean exportAsBases = true;
	private double discThickness = 1;

	/**
	 * Opened lazily by log and kept open until closeLog or setLogFile.
	 */
	private BufferedWriter logger = null;
	private VulcanBasePanel contentPanel;
	private String outputMessage;

	VulcanBoreholeWidget(WidgetDefinition wDef) {
		// Without a definition nothing is set up and no window appears.
		if (wDef == null) return;
		this.wDef = wDef;
		String logPath = "." + File.separator + "vulcan.log";
		String path = VulcanBoreholeWidget.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		String jarPath;
		try {
			// URLDecoder would turn a literal plus into a space, so it is pre-encoded as %2B to
			// survive decoding.
			jarPath = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			System.out.println(jarPath);
			File jarFile = new File(jarPath);

			
			// The log is named after the code file without its extension, so /opt/app/tool.jar
			// gives /opt/app/tool.log. A name without a dot makes substring throw, which is caught
			// and leaves ./vulcan.log.
			logPath = jarFile.getParent() + File.separator +
					jarFile.getName().substring(0, jarFile.getName().lastIndexOf('.'))
					+ ".log";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		logFile = new File(logPath);
		log("Initializing Vulcan wizard Widget");
		
		System.out.println("Widget logging to " + logFile.getAbsolutePath());
		openWizard();
	}

	private void openWizard() {
		try {
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("look and feel not set");
		}

		window = new JFrame();
		window.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		window.setBounds(100, 100, 600, 500);
		// Closing the frame does nothing by itself; the listener added next routes it to cancel,
		// which asks for confirmation.
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		windowListener(window);
		window.getContentPane().setLayout(new BorderLayout());
		// This subclass catches the success message before the base panel sees it, keeps its text
		// for the final dialog and disposes the frame. Other FileChooserModel updates go to the
		// base panel.
		contentPanel =  new VulcanBasePanel() {
			@Override
			public void update(Observable o, Object arg) {
				if (o instanceof FileChooserModel) {
					if (arg instanceof SuccesfulMessage) {
						outputMessage = ((SuccesfulMessage)arg).getMessage();
						window.dispose();
					}
					else {
						super.update(o, arg);
					}
				}
			}

		};
		contentPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
		// Registers this widget as an observer so its own update receives the dataset and the
		// output folder.
		contentPanel.addObserver(this);
		window.setTitle("BGS "+ SessionWorkspace.getApplicationName()+" Widget :: " + contentPanel.getName());
		window.getContentPane().add( contentPanel, BorderLayout.CENTER);
		window.setVisible(true);
	}

	protected void cancel() {
		int theSelection = JOptionPane.showConfirmDialog(window,
				"Cancel the import?","Exit?",JOptionPane.YES_NO_OPTION);
		if (theSelection == JOptionPane.YES_OPTION) {
			// Exit code 1 marks an aborted import.
			closeWidget(1);
		}
	}

	private void closeWidget(int exitCode) {
		log("Closing Widget...");
		if (exitCode == 0) {
			// The CSV file name is fixed; only the folder comes from the panel.
			String outputPath = outPath.getAbsolutePath() + File.separator + "Drillhole.csv";
			log("Output Files: " + outputPath);
			// The regex replace doubles every backslash, so C:\out becomes C:\\out inside the
			// quoted script string.
			outputPath = outputPath.replaceAll("\\\\", "\\\\\\\\");
			// An apostrophe is escaped as \' so it does not end the quoted string.
			outputPath = outputPath.replace("'", "\\'");
			JOptionPane.showMessageDialog(window, outputMessage, "Boreholes Imported", JOptionPane.INFORMATION_MESSAGE);
			// The import command goes to standard output with the path inside single quotes, which
			// is why both escapes above are applied first.
			System.out.println("local gv3dll = geovisionary " + "local vrSetScriptTimeout = vrSetScriptTimeout " +   "local vrProgressBegin = vrProgressBegin " +   "local vrProgressEnd = vrProgressEnd " +   "vrSetScriptTimeout(0) " +   "vrProgressBegin('(vulcan) Importing borehole data..') " +   "gv3dll.importBoreholeFile('" + outputPath + "') " +   "vrProgressEnd()");
		} else if (exitCode == 1) {
			outputMessage = "Borehole import aborted!";
			log(outputMessage);
			window.setVisible(false);
			JOptionPane.showMessageDialog(window,
					outputMessage, "Abort", JOptionPane.ERROR_MESSAGE);
			System.out.println("local print = print print('" + outputMessage + "')");
		}
		// Flushing and closing the log before System.exit keeps the last messages on disk.
		closeLog();
		// Terminates the JVM, so nothing runs after closeWidget; an exit code other than 0 or 1
		// only logs and exits.
		System.exit(exitCode);
	}

	private void exportOmnihole() {
		log("Exporting to CSV in folder " + outPath);
		// The dialog is modal, so setVisible(true) at the end blocks until a button hides it; the
		// chosen export has finished when this method returns.
		if (outPath != null) {
			final JDialog options = new JDialog(window);
			options.setResizable(false);
			// Closing the options dialog goes through the same cancel confirmation as the main
			// frame.
			options.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			options.setTitle("Export Options");
			options.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
			options.setModal(true);
			options.setSize(475, 200);
			options.setLocationRelativeTo(window);
			windowListener(options);

			JPanel mainPanel = (JPanel) options.getContentPane();

			JPanel subPanel = new JPanel();
			subPanel.setLayout(new GridLayout(2, 1));
			
			mainPanel.add(subPanel, BorderLayout.CENTER);
			
			JPanel pickPanel = new JPanel();
			pickPanel.setBorder(new TitledBorder("Import As Pick Discs")); 

			pickPanel.add(new JLabel("Disc Thickness"));

			// Integer bounds keep the value an Integer, which the pick button's cast relies on.
			// Thickness runs from 0 to 1000 in steps of 1, starting at 1.
			discSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 1000, 1));

			pickPanel.add(discSpinner);
			pickPanel.add(new JLabel("m"));

			JButton pickButton = new JButton("Import As Pick Discs >>>");
			pickButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exportAsPicks = true;
					// For example, a spinner value of 5 becomes a thickness of 5.0.
					discThickness = ((Integer) discSpinner.getValue()).doubleValue();
					options.setVisible(false);
					doExport();
				}
			});

			pickPanel.add(pickButton);

			JPanel intervalPanel = new JPanel();
			intervalPanel.setBorder(new TitledBorder("Import As Interval Cylinders")); 
			intervalPanel.add(new JLabel("Markers are "));

			tops = new JRadioButton("Tops");
			// Bases is preselected and the button group allows only one choice, so exportAsBases
			// is true unless Tops is picked.
			bases = new JRadioButton("Bases", true);

			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(tops);
			radioGroup.add(bases);

			intervalPanel.add(tops);
			intervalPanel.add(bases);

			JButton intervalButton = new JButton("Import As Interval Cylinders >>>");
			intervalButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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

	private void doExport() {

		// A failed export exits with code 1 from inside this method, so the later closeWidget(0)
		// is never reached.
		if (outPath != null) {
			try {
				log("Starting CSV export...");
				FlatFileExport.exportBoreholesToOmniHoleCSV(outPath.toString(),
						bds.getBoreholes(), exportAsPicks, discThickness,
						exportAsBases, false);
				log("CSV export completed");
			} catch (Exception e1) {
				e1.printStackTrace();
				closeWidget(1);
			}
		}
	}

	/**
	 * Closes the open writer, so the next log call opens the new file.
	 */
	public void setLogFile(File f){
		closeLog();
		// closeLog leaves the field set, so clearing it here is what makes log open the new file.
		logger = null;
		logFile = f;
	}
	
	private void closeLog(){
		if(logger!=null){
			try{
				logger.flush();
				logger.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	private void log(String message){
		// open the log file on first use, appending if it already exists
		if(logger==null){
			try{
			System.out.println("Building log at " + logFile.getAbsolutePath());	

			// The append flag equals exists(), so an existing log is extended and a missing one is
			// created.
			FileWriter filew = new FileWriter(logFile, logFile.exists());
			logger = new BufferedWriter(filew);
			}
			catch(IOException e){
				// If opening fails, only the stack trace is printed and the message is dropped;
				// the next call tries to open the file again.
				e.printStackTrace();
			}
		}
		
		if(logger!=null){
			try{
				System.out.println("log - " + message);	

				logger.write(message + nl);
				// Flushing each message keeps the file current even though the writer stays open.
				logger.flush();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Used for both the frame and the options dialog; only windowClosing does anything.
	 */
	private void windowListener(Window window) {

		window.addWindowListener(new WindowListener() {

			public void windowOpened(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				cancel();
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}

		});

	}


    public void update(Observable o, Object arg) {
        if (o instanceof FileChooserModel) {
            if (arg instanceof BoreholeDataset) {
            	// The dataset must be stored before the folder step, because doExport later reads
            	// its boreholes.
            	bds = (BoreholeDataset)arg;
                ((FileChooserModel)o).successfullBoreholeImport(((BoreholeDataset)arg).getBoreholeCount());
    			// Next the panel is moved on to choosing the output folder, which the File branch
    			// below handles.
    			contentPanel.createOutputFolder();
            } else if (arg instanceof File) {
        		outPath = (File)arg;
        		log("OUTPUT: " + outPath);
        		exportOmnihole();
        		// Reached only after the modal options dialog has closed and the export has run,
        		// since a failed export has already exited.
        		closeWidget(0);
            }
        }
    }

}
