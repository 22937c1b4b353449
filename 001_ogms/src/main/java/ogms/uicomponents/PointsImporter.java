package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.io.DelimiterPickerPanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.io.IOUtilities;
import uk.ac.draviren.squirrel.api.io.PointDatReader;

/**
 * Modal dialog that reads a delimited point file, lets the user map its X and Y columns and pick
 * extra fields, then loads the points into a new layer named after the file.
 */
public class PointsImporter extends GenericDialog {


	/**
	 * Tab until the user picks a delimiter in the header preview; ok() passes whatever was chosen
	 * at the last browse.
	 */
	private String userSelectedIndexDelimiter = "\t";

	/**
	 * Always the first item of every combo, so combo item k maps to column k-1.
	 */
	private String nullOption = "NOT SPECIFIED";

	private String[] comboNames = {"X", "Y"};

	private HashMap<String, JComboBox> combos;
	private List<String> headers;

	private String pointFilePath = null;

	private boolean pointFileHasHeader = false;

	/**
	 * Any selected item starting with this prefix is parsed back as a 1-based column number, e.g.
	 * "COLUMN 3" gives index 2.
	 */
	private String genericName ="COLUMN ";

	private JList flexiListing;
	private DefaultListModel mainListingModel;

	/**
	 * Builds and shows the modal points import dialog
	 */
	public PointsImporter() {
		setSize(900, 450);
		setIconImage(ResourceLoader.getInstance().getImage("log.gif"));
		setTitle("Import Point Data");
		setLayout(new BorderLayout());

		// Must run before buildMappingPanel, which looks the combos up by name.
		initCombos();

		JPanel mainPanel = new JPanel(new GridLayout(1, 3));
		mainPanel.add(buildMappingPanel());
		mainPanel.add(buildFlexiFieldsPanel());

		add(mainPanel, BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);

		// setVisible on a modal dialog blocks until ok() or cancel() hides it, so the constructor
		// returns only after the dialog closes.
		setModal(true);
		setVisible(true);
	}

	/**
	 * Initialises the combo boxes
	 */
	private void initCombos() {
		combos = new HashMap<String, JComboBox>();
		for (int i = 0; i < comboNames.length; i++) {
			JComboBox jcb = new JComboBox();
			combos.put(comboNames[i], jcb);
		}
	}

	/**
	 * Creates the mapping panel contains the mapping fields and the browse
	 * button
	 * 
	 * @return the point mapping panel
	 */
	private Component buildMappingPanel() {

		final JPanel mappingPanel = new JPanel();
		mappingPanel.setBorder(new TitledBorder("Points Import"));
		mappingPanel.setLayout(new BoxLayout(mappingPanel, BoxLayout.Y_AXIS));

		// POINT DATA FILE BROWSE BUTTON PANEL
		JPanel browsePanelA = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JTextField pointFile = new JTextField();
		pointFile.setEditable(false);
		pointFile.setPreferredSize(new Dimension(150, 25));
		JButton pointFileBrowse = new JButton("Browse");
		pointFileBrowse.setToolTipText("Choose the file containing the points information");
		pointFileBrowse.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				pointFilePath = getFile();
				if (pointFilePath != null) {
					pointFile.setText(pointFilePath);
					// Null on an empty file or read error, in which case headers, combos and the
					// field list keep their previous state.
					String firstLine = getFirstLine(pointFile.getText());

					if (firstLine != null) {

						// preview the 'header' line
						String firstLinePreview = firstLine;
						// The preview is capped at 98 characters, e.g. a 120-character line shows
						// its first 95 plus "...".
						if (firstLinePreview.length() > 100) {
							firstLinePreview = firstLinePreview.substring(0,
									95) + "...";
						}

						DelimiterPickerPanel pickerPanel = headerPreviewPanel(firstLinePreview);
						int input = JOptionPane.showConfirmDialog(mappingPanel,
								pickerPanel, "Is the first line the column headers?",
								JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

						// YES_OPTION and OK_OPTION share a value, so Yes means the first line is a
						// header; No or closing the prompt means it is data.
						if (input == JOptionPane.OK_OPTION) {
							pointFileHasHeader = true;
						}
						else {
							pointFileHasHeader = false;
						}

						// get delimiter
						String d = pickerPanel.getDelimiter();
						userSelectedIndexDelimiter = d;
						System.out.println("User-selected delimiter is " + d);

						// use delimiter to parse header
						headers = IOUtilities.parseTextLine(firstLine, d);

						// update pickers
						updateCombos(headers, combos.values(), pointFileHasHeader);

						// extra fields
						updateFlexiFields(headers);
					}
				}
			}
		});
		browsePanelA.setAlignmentX(Component.LEFT_ALIGNMENT);
		browsePanelA.add(pointFile);
		browsePanelA.add(pointFileBrowse);
		mappingPanel.add(browsePanelA);

		// DATA FILE MAPPINGS
		for (int i = 0; i < comboNames.length; i++) {
			JPanel comboPanel = buildChooserPanel(combos.get(comboNames[i]), comboNames[i]);
			comboPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			mappingPanel.add(comboPanel);
		}

		return mappingPanel;
	}

	/**
	 * @param firstLine the line to preview
	 * @return a delimiter picker showing the passed line
	 */
	protected DelimiterPickerPanel headerPreviewPanel(String firstLine) {
		return new DelimiterPickerPanel(firstLine);
	}



	/**
	 * @return the panel listing the extra fields to import
	 */
	private Component buildFlexiFieldsPanel() {

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Extra Fields"));
		mainListingModel = new DefaultListModel();
		flexiListing = new JList(mainListingModel);
		flexiListing.setBorder(BorderFactory.createLoweredBevelBorder());
		flexiListing.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		p.add(new JScrollPane(flexiListing), BorderLayout.CENTER);

		mainListingModel.addElement("no attributes to display");

		return p;
	}

	/**
	 * @param headers the field names to list
	 */
	private void updateFlexiFields(List<String> headers) {
		mainListingModel.clear();
		for ( String s : headers) {
			mainListingModel.addElement(s);
		}
	}

	/**
	 * Populates the passed combo boxes with the passed headers. The passed
	 * boolean determines whether the first line of the file is treated as a
	 * header or not.
	 * 
	 * @param headers
	 * @param combos
	 * @param firstLineIsHeader
	 */
	protected void updateCombos(List<String> headers, Collection<JComboBox> combos, boolean firstLineIsHeader) {
		for (JComboBox jcb : combos) {
			jcb.removeAllItems();
			jcb.addItem(nullOption);
			int i = 0;
			for (String s : headers) {
				if (firstLineIsHeader) {
					jcb.addItem(s);
				} else {
					jcb.addItem(genericName + (i + 1));
				}
				i++;
			}
			jcb.validate();
		}
	}

	/**
	 * Builds a panel containing a label and combo box
	 * 
	 * @param jcb
	 * @param label
	 * @return the panel with the label and combo
	 */
	private JPanel buildChooserPanel(JComboBox jcb, String label) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel l = new JLabel(label);
		l.setPreferredSize(new Dimension(150, 25));
		p.add(l);
		p.add(jcb);
		return p;
	}

	/**
	 * This is used to display the header line that will be parsed and re-read
	 * by the importer
	 * 
	 * @param path
	 * @return the header line if sucessful null otherwise
	 */
	private String getFirstLine(String path) {
		// Any exception is printed and turned into null.
		try {
			FileReader filer = new FileReader(path);
			BufferedReader buffr = new BufferedReader(filer);

			String firstLine = buffr.readLine();
			buffr.close();
			filer.close();
			return firstLine;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the OK / Cancel button panel
	 */
	private Component buildButtonPanel() {

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JComboBox delimbox = new JComboBox(new String[] { "TAB", "SPACE", "COMMA" });
		delimbox.setToolTipText("Choose file delimiter, or type custom delimiter");
		delimbox.setEditable(true);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		p.add(okButton);
		p.add(cancelButton);
		return p;
	}

	/**
	 * Closes the Dialogue object
	 */
	protected void cancel() {
		setVisible(false);
	}

	/**
	 * Imports the selected point file into a new layer and closes the
	 * Dialogue object
	 */
	protected void ok() {

		// fails gracefully for missing points import
		if (pointFilePath != null) {
			// Header flag and delimiter come from the most recent browse.
			PointDatReader datReader = new PointDatReader(this.pointFilePath, pointFileHasHeader,
					userSelectedIndexDelimiter);
			int xFieldIndex = getSelectedHeaderIndex("X", combos, headers);
			int yFieldIndex = getSelectedHeaderIndex("Y", combos, headers);
			// Both the positions and the text of the selected extra fields are passed.
			datReader.updateFields(xFieldIndex, yFieldIndex, flexiListing.getSelectedIndices(),
					flexiListing.getSelectedValuesList());
			List<MapPoint> points = datReader.getPoints();
			// A layer is created only when at least one point was read.
			if (points != null && points.size() > 0) {
				String name = new File(pointFilePath).getName();
				SessionWorkspace.createMapPointLayer(name);
				PointLayerManager.getLayerByName(name).addMapPoints(points);
			}
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Data Import Complete ("
					+ (points == null ? 0 : points.size()) + " points)", "Done", JOptionPane.INFORMATION_MESSAGE);
		}
		// Hides the dialog whether or not a file was chosen.
		setVisible(false);
	}

	/**
	 * This method deals with the logic of handling the use of the "COLUMN n"
	 * special field names
	 * 
	 * @param comboName
	 * @param combos
	 * @param headerList
	 * @return the index based on the selection
	 */
	private int getSelectedHeaderIndex(String comboName, HashMap<String, JComboBox> combos,
			List<String> headerList) {

		JComboBox jcb = combos.get(comboName);

		if (jcb == null) {
			return -1;
		}

		// generic column names carry their 1-based column number
		String selectedItem = "" + jcb.getSelectedItem();
		// A generic name maps straight to its column, so header text is never consulted.
		if (selectedItem.startsWith(genericName)) {
			String indexStr = selectedItem.substring(genericName.length());
			return Integer.parseInt(indexStr) - 1;
		}

		// Text lookup: the first matching header wins on duplicates, and an absent item, such as
		// the null option, gives -1.
		return headerList == null ? -1 : headerList.indexOf(selectedItem);
	}

	/**
	 * @return the path of the user selected file or null if nothing was
	 *         selected
	 */
	private String getFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select Data File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			// The remembered directory changes only when an existing file is approved.
			if ((fileName != null) && (new File(fileName).exists())) {
				SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				return fileName;
			}
		}
		return null;
	}

}
