/*
 * Shows a modal Swing dialog that gathers options for exporting cross-section point data to XYZ
 * text files, then runs XYZExporter.export with them. The constructor first calls initLayers; if
 * the session has nothing to export, it shows a message and returns without building the controls.
 * Otherwise buildUI lays out the file mode, delimiter, output path, layers, densification distance
 * and the source, quote and header options, and its listeners keep singleFile and filePath in step
 * with the user's choices. ok checks the path and the layer choice, runs the export, keeps any
 * returned message and sets exportOK, which callers read once the modal dialog returns.
 */
package ogms.io;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.io.XYZ.XYZExporter;

/**
 * A class to gather user selected options to export point data to XYZ files.
 *
 */
public class XYZExport extends GenericDialog {

	/**
	 * Tab unless ok maps the combo choice to another value: TAB, SPACE and COMMA become the
	 * matching character, and typed text is used as it stands.
	 */
	private String userSelectedDelimiter = "\t";
	/**
	 * true writes all layers to one file; false writes one file per layer into a folder. It also
	 * decides whether getFile offers files or folders.
	 */
	private boolean singleFile = true;
	/**
	 * Null until Browse returns an approved choice, and null again after the user declines an
	 * overwrite, cancels the chooser or switches file mode; ok refuses to export while it is null.
	 */
	private String filePath=null;
	private JList<String> layersList = null;
	private JComboBox<String> delimBox = null;
	private JSpinner denseDistance;
	private JCheckBox includeSourceCB;
	/**
	 * Ticked automatically when SPACE is chosen as the delimiter, but the user can untick it
	 * again.
	 */
	private JCheckBox quotesCB = new JCheckBox();
	private JCheckBox columnHeadersCB;

	/**
	 * Set true only after ok has reached the export call; cancel and the no-data path leave it
	 * false.
	 */
	private boolean exportOK = false;
	/**
	 * Holds what XYZExporter.export returns; null until an export is attempted.
	 */
	private StringBuffer errMsg = null;

	public XYZExport(){
		this.setSize(300, 700);
		this.setTitle("Export Point Data");
		this.setLayout(new BorderLayout());

		// This call only decides whether there is anything to export; buildUI calls initLayers
		// again to fill the list.
		if (initLayers() == null){
			JOptionPane.showMessageDialog(this,"No data exists in " + SessionWorkspace.getApplicationName() + " to output","No Data to Output",JOptionPane.INFORMATION_MESSAGE);
			this.setVisible(false);
			return;

		}
		JPanel mainPanel = new JPanel(new GridLayout(1,6));

		mainPanel.add(this.buildUI());


		this.add(mainPanel,BorderLayout.CENTER);
		this.add(buildButtonPanel(),BorderLayout.SOUTH);
		// Because the dialog is modal, setVisible(true) blocks until ok or cancel hides it, so
		// callers can read exportedOK right after construction.
		this.setModal(true);
		this.setVisible(true);

	}
	
	/**
	 * Collects upper-cased correlated unit names from every session cross section into a sorted
	 * set without duplicates, and adds FAULT when any cross section has a non-null fault stick
	 * list. For example, units "Sand" and "sand" in two sections, plus one section with faults,
	 * give [FAULT, SAND]. Returns null when there are no cross sections or none has units or fault
	 * sticks.
	 */
	private String[] initLayers(){

		Set<String> rockLayers = null;
		if (SessionWorkspace.getCrossSections() != null && SessionWorkspace.getCrossSections().size() > 0){
			for (CrossSection cs : SessionWorkspace.getCrossSections()){
				if (cs.getCorrelatedUnits() != null){
					// The set is created only when needed, so null can mean nothing was found; a
					// non-null but empty unit list still creates it, which gives an empty array
					// rather than null.
					if ( rockLayers == null)
						rockLayers = new TreeSet<String>();
					for (String rockUnit : cs.getCorrelatedUnits()){
						rockLayers.add(rockUnit.toUpperCase());
					}
				}
				if (cs.getFaultStickLines() != null){
					if (rockLayers == null)
						rockLayers = new TreeSet<String>();
					rockLayers.add("FAULT");
				}
				
			}
			if (rockLayers == null){
				return null;
			}
			return rockLayers.toArray(new String[rockLayers.size()]);
		}
		return null;
	}


	/**
	 * Builds the options panel from top to bottom; its controls write into the fields that ok
	 * reads later.
	 */
	private Component buildUI(){
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new TitledBorder("XYZ Export"));
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));

		final JRadioButton r1 = new JRadioButton("Single output file");
		r1.setToolTipText("Exports to just one file containing all rock layers");
		final JRadioButton r2 = new JRadioButton("Multiple output files");
		r2.setToolTipText("Exports to multiple files - one per rock layer");
		final ButtonGroup rg = new ButtonGroup();
		rg.add(r1);
		rg.add(r2);
		final JTextField fileName = new JTextField();
		// Each listener acts only on a real change of mode. It clears the chosen path and its text
		// box, because getFile offers only files in single mode and only folders in multiple mode.
		r1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (r1.isSelected() && !singleFile){
					singleFile = true;
					filePath = null;
					fileName.setText("");
				}
			}
		});
		r2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (r2.isSelected() && singleFile){
					singleFile = false;
					filePath = null;
					fileName.setText("");
				}
			}
		});
		//Default to a single file out put
		r1.setSelected(true);

		JPanel fileOptionsPanel = new JPanel();
		fileOptionsPanel.setLayout(new GridLayout(2,1));
		fileOptionsPanel.add(r1);
		fileOptionsPanel.add(r2);
		mainPanel.add(fileOptionsPanel);

		//Sort out the delimiter
		JPanel delimPanel = new JPanel();
		delimPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		delimBox = new JComboBox<String>(new String[] {"TAB","SPACE","COMMA"});
		delimBox.setToolTipText("Choose file delimiter, or type custom delimiter");
		// Editable, so getSelectedItem can return typed text, which ok then uses as the delimiter.
		delimBox.setEditable(true);
		delimBox.setPreferredSize(new Dimension(75,25));
		delimBox.addActionListener(new ActionListener (){
			public void actionPerformed(ActionEvent e){
				// Only SPACE triggers this; choosing another delimiter afterwards does not untick
				// the box.
				if ( delimBox.getSelectedItem().equals("SPACE")){
					quotesCB.setSelected(true);
					quotesCB.validate();
				}
			}
		});

		delimPanel.add(delimBox);

		mainPanel.add(delimPanel);

		JPanel browsePanel = new JPanel();
		fileName.setEditable(false);
		fileName.setPreferredSize(new Dimension(150,25));
		JButton fileBrowse = new JButton("Browse");
		fileBrowse.setToolTipText("Choose the output file(s) location");
		fileBrowse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				//TODO May need to consider applying filters to the input/output type
				filePath = getFile();
				if (filePath != null){
					fileName.setText(filePath);
					fileName.validate();
					File existFile = new File(filePath);
					// An existing folder or file needs confirmation; any answer but Yes clears the
					// choice, so ok cannot go ahead with it.
					if ( existFile.exists() && existFile.isDirectory()){
						//Warn that existing files in the folder will be overwritten
						int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Folder Exists. Any existing files will be overwritten. OK?", "Folder exists",   JOptionPane.YES_NO_OPTION);
						if ( theSelection != JOptionPane.YES_OPTION){
							fileName.setText("");	
							filePath = null;
						}
					}else if ( existFile.exists() && !existFile.isDirectory()){
						//check if file already exists
						int theSelection = JOptionPane.showConfirmDialog(mainPanel, "File Exists. Overwrite?", "File exists",   JOptionPane.YES_NO_OPTION);
						if ( theSelection != JOptionPane.YES_OPTION){
							fileName.setText("");			
							filePath = null;
						}
					}
				}
			}
		});

		browsePanel.add(fileName);
		browsePanel.add(fileBrowse);
		browsePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		mainPanel.add(browsePanel);		

		JPanel layersPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		layersPanel.setBorder(new TitledBorder("Units required"));
		layersPanel.setPreferredSize(new Dimension(150,150));
		// Rebuilt from the current session, giving the same sorted, upper-cased names the
		// constructor checked.
		layersList = new JList<String>(initLayers());
		layersList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		layersList.setToolTipText("Select one or more layers required, using normal multiple select keys (SHIFT/CTRL)");
		JScrollPane layersScroll = new JScrollPane(layersList);
		layersScroll.setPreferredSize(new Dimension(150,150));
		layersPanel.add(layersScroll);

		mainPanel.add(layersPanel);

		JPanel densePanel = new JPanel();
		densePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel denseDistLabel = new JLabel("Densification Node distance");
		// Starts at 0 and steps by 5 between 0 and 1000; the value is an Integer, which ok passes
		// to the exporter.
		denseDistance = new JSpinner(new SpinnerNumberModel(0,0,1000,5));
		densePanel.add(denseDistLabel);
		densePanel.add(denseDistance);

		mainPanel.add(densePanel);

		JPanel srcPanel = new JPanel();
		srcPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel srcLabel = new JLabel("Include Source?");
		includeSourceCB = new JCheckBox();
		srcPanel.add(srcLabel);
		srcPanel.add(includeSourceCB);

		mainPanel.add(srcPanel);

		JPanel quotesPanel = new JPanel();
		quotesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel quotesLabel = new JLabel("Wrap Values in Quotes?");
		quotesPanel.add(quotesLabel);
		quotesPanel.add(quotesCB);

		mainPanel.add(quotesPanel);
		
		JPanel columnHeadersPanel = new JPanel();
		columnHeadersPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel columnHeadersLabel = new JLabel("Column Headers Required?");
		columnHeadersCB = new JCheckBox();
		columnHeadersPanel.add(columnHeadersLabel);
		columnHeadersPanel.add(columnHeadersCB);

		mainPanel.add(columnHeadersPanel);
		
		return mainPanel;
	}
	
	private Component buildButtonPanel(){

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ok();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}

		});
		p.add(okButton);
		p.add(cancelButton);
		return p;
	}

	/**
	 * Only hides the dialog, so exportOK stays false and errMsg is unchanged.
	 */
	protected void cancel(){
		this.setVisible(false);
	}

	/**
	 * Checks in order: an output path must be set, then at least one layer must be selected.
	 * Either failure shows a message and keeps the dialog open.
	 */
	protected void ok(){
		if (filePath == null){
			JOptionPane.showMessageDialog(this,"No output location has been specified. Please select one or press 'cancel'.", "No Output Location",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (filePath != null){
			if (delimBox.getSelectedItem().equals("TAB")){
				userSelectedDelimiter = "\t";
			}else if (delimBox.getSelectedItem().equals("COMMA")){
				userSelectedDelimiter = ",";
			}else if (delimBox.getSelectedItem().equals("SPACE")){
				userSelectedDelimiter = " ";
			}else{
				// A typed delimiter is used as entered; for example, typing ; gives
				// semicolon-separated values.
				userSelectedDelimiter = (String)delimBox.getSelectedItem();
			}
			//Obtain the list of selected layers
			List<String> reqdLayers = layersList.getSelectedValuesList();
			if (reqdLayers == null || reqdLayers.size() == 0){
				JOptionPane.showMessageDialog(this,"No layers haver been selected. Please select at least one or press 'cancel'.", "No Layers Selected",JOptionPane.INFORMATION_MESSAGE);
				return;			
			}
			// The export runs here on the calling thread, before the dialog is hidden, and its
			// returned message is kept for getErrorMessage.
			errMsg = XYZExporter.export(filePath,userSelectedDelimiter,reqdLayers,(Integer)denseDistance.getValue(),SessionWorkspace.getCrossSections(),includeSourceCB.isSelected(),singleFile,quotesCB.isSelected(),columnHeadersCB.isSelected());
		}

		this.setVisible(false);
		// Set even when the exporter returned a message, so callers should check getErrorMessage
		// as well.
		exportOK = true;
	}

	/**
	 * Opens a save chooser limited to files in single mode or folders in multiple mode, starting
	 * in the session's current directory. On approval it stores the chooser's directory back into
	 * the session and returns the selected path; a cancelled or closed chooser returns null.
	 */
	private String getFile(){
		JFileChooser chooser = new JFileChooser();
		JPanel extraMsgPanel = new JPanel();
		JLabel msg = null;
		if (singleFile){
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select Data File");
			msg = new JLabel("<html>Please select the folder you wish to output to <br>and the name of the new XYZ export file</html>");
		}else{
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogTitle("Select Data Folder");
			msg = new JLabel("<html>Please select the folder you wish to output to.<br>Files will be created within this folder,<br>one for each layer with the file name as the layer name</html>");
		}
		//Bigger message
		msg.setFont(new Font("Sans-Serif",Font.BOLD,14));
		extraMsgPanel.add(msg);
		chooser.setAccessory(extraMsgPanel);
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if ( returnVal == JFileChooser.APPROVE_OPTION ){
			String fileName = chooser.getSelectedFile().getPath();
			if ( fileName != null){
	    			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				return fileName;
			}
		}
		return null;
	}
	
	/**
	 * True only after ok has reached the export call.
	 */
	public boolean exportedOK(){
		return this.exportOK;
	}
	
	/**
	 * Null if no export has been attempted.
	 */
	public StringBuffer getErrorMessage(){
		return this.errMsg;
	}
	
}
