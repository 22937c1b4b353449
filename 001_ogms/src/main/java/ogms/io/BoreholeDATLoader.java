/*
 * A modal Swing dialog that imports borehole collar (index) data and optional downhole log data
 * from delimited text files into the session workspace. Each Browse button picks a file and reads
 * its first line. The user then says whether that line is a header and which delimiter to use. The
 * field combos are then filled with either the header names or generic "COLUMN n" labels, and the
 * log side also lists those columns as selectable extra fields. On OK, the chosen combo items are
 * turned back into zero-based column indices and given to BoreholeDATReader. Pick-based logs can
 * be converted to interval logs, and the resulting dataset is added to SessionWorkspace.
 */
package ogms.io;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLogTypeConverter;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.io.BoreholeDATReader;
import uk.ac.draviren.squirrel.api.io.IOUtilities;

public class BoreholeDATLoader extends GenericDialog {

	/**
	 * Set by the index file's delimiter prompt and passed to the reader on OK; stays tab if that
	 * prompt never ran.
	 */
	private String userSelectedIndexDelimiter = "\t";

	/**
	 * Set by the log file's delimiter prompt; stays tab when no log file was chosen, and is still
	 * passed to the reader then.
	 */
	private String userSelectedLogDelimiter = "\t";

	/**
	 * First item of every combo, so a freshly filled combo selects it. getSelectedHeaderIndex
	 * finds neither the generic prefix nor a header match for it and returns -1.
	 */
	private String nullOption = "NOT SPECIFIED";

	/**
	 * Each label doubles as the key into indexCombos, and ok() looks the combos up by these
	 * literal strings, so a rename has to change both places.
	 */
	private String[] indexComboNames = { "Borehole ID", "Name",
			"Ground Level", "X", "Y", "Description" };

	private String[] logComboNames = { "Borehole ID", "Marker Depth",
			"Lithology", "Lithostratigraphy", "Chronostratigraphy",
			"Description" };

	/**
	 * One combo per entry of indexComboNames, created by initCombos before the panels are built.
	 */
	private HashMap<String, JComboBox> indexCombos;

	private HashMap<String, JComboBox> logCombos;

	/**
	 * Fields split from the index file's first line, whether or not it is a header; its size sets
	 * how many columns each combo offers.
	 */
	private List<String> indexHeaders;

	private List<String> logHeaders;

	private String indexFilePath = null;

	private String logFilePath = null;

	/**
	 * Decides whether combos show real header names or "COLUMN n" labels; also tells the reader
	 * whether to skip the first line.
	 */
	private boolean indexFileHasHeader = false;

	private boolean logFileHasHeader = false;

	/**
	 * Prefix of the generic labels; getSelectedHeaderIndex recognises a selection by this prefix,
	 * so the text after it must stay a plain 1-based number.
	 */
	private String genericName = "COLUMN ";

	/**
	 * Extra log columns; the selected indices and values are passed to initLog on OK.
	 */
	private JList measListing;

	private DefaultListModel mainListingModel;

	public BoreholeDATLoader() {
		setSize(900,450);
		setIconImage(ResourceLoader.getInstance().getImage("log.gif"));
		setTitle("Import Borehole Data");
		setLayout(new BorderLayout());
		// Must run before the build methods, which fetch their combos from the maps it fills.
		initCombos();
		JPanel mainPanel = new JPanel(new GridLayout(1, 3));
		mainPanel.add(buildIndexPanel());
		mainPanel.add(buildLogPanel());
		mainPanel.add(buildMeasurementsPanel());

		JLabel hintLabel = new JLabel(
				"If all your data is in one file, load the same file into both panels.");
		hintLabel.setForeground(Color.RED);
		Border border = hintLabel.getBorder();
		Border margin = new EmptyBorder(10, 10, 10, 10);
		hintLabel.setBorder(new CompoundBorder(border, margin));

		this.add(hintLabel, BorderLayout.NORTH);
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(buildButtonPanel(), BorderLayout.SOUTH);
		this.setModal(true);
		this.setVisible(true);
	}

	private void initCombos() {

		indexCombos = new HashMap<String, JComboBox>();
		for (int i = 0; i < indexComboNames.length; i++) {
			JComboBox jcb = new JComboBox();
			indexCombos.put(indexComboNames[i], jcb);
		}
		logCombos = new HashMap<String, JComboBox>();
		for (int i = 0; i < logComboNames.length; i++) {
			JComboBox jcb = new JComboBox();
			logCombos.put(logComboNames[i], jcb);
		}
	}

	private Component buildIndexPanel() {
		JPanel indexPanel = new JPanel();
		indexPanel.setBorder(new TitledBorder("Borehole Index/Collar"));
		indexPanel.setLayout(new BoxLayout(indexPanel, BoxLayout.Y_AXIS));
		JPanel browsePanelA = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JTextField indexFile = new JTextField();
		indexFile.setEditable(false);
		indexFile.setPreferredSize(new Dimension(150, 25));
		JButton indexBrowse = new JButton("Browse");
		indexBrowse
				.setToolTipText("Choose the file containing the borehole position (collar) information");
		indexBrowse.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// A cancelled or missing file leaves the previous headers and combos untouched.
				indexFilePath = getFile();
				if (indexFilePath != null) {
					indexFile.setText(indexFilePath);
					// Null for an empty or unreadable file, in which case no prompt is shown and
					// the combos keep their old items.
					String firstLine = getFirstLine(indexFile.getText());
					if (firstLine != null) {
						String firstLinePreview = firstLine;
						// Only the preview is shortened: a 120-character line shows as its first
						// 95 characters plus "...", 98 in all.
						if (firstLinePreview.length() > 100) {
							firstLinePreview = firstLinePreview
									.substring(0, 95) + "...";
						}
						DelimiterPickerPanel pickerPanel = headerPreviewPanel(firstLinePreview);
						// Message type -1 is the plain type, so no icon appears beside the preview
						// and delimiter picker.
						int input = JOptionPane.showConfirmDialog(indexPanel,
								pickerPanel,
								"Is the first line the column headers?",
								JOptionPane.YES_NO_OPTION, -1);
						// Closing the prompt counts as No, so the columns get generic labels.
						if (input == JOptionPane.YES_OPTION) {
							indexFileHasHeader = true;
						} else {
							indexFileHasHeader = false;
						}
						String d = pickerPanel.getDelimiter();
						userSelectedIndexDelimiter = d;
						System.out.println("User-selected delimiter is " + d);
						// The full first line, not the preview, is split, so the column count
						// comes from the whole line.
						indexHeaders = IOUtilities.parseTextLine(firstLine, d);
						updateCombos(indexHeaders, indexCombos.values(),
								indexFileHasHeader);
					}

				}
			}

		});
		browsePanelA.setAlignmentX(Component.LEFT_ALIGNMENT);
		browsePanelA.add(indexFile);
		browsePanelA.add(indexBrowse);
		indexPanel.add(browsePanelA);
		for (int i = 0; i < indexComboNames.length; i++) {
			JPanel comboPanel = buildChooserPanel(
					indexCombos.get(indexComboNames[i]), indexComboNames[i]);
			comboPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			indexPanel.add(comboPanel);
		}
		return indexPanel;
	}

	protected DelimiterPickerPanel headerPreviewPanel(String s) {
		return new DelimiterPickerPanel(s);
	}

	/**
	 * The list starts with a placeholder line, which updateMeasurements clears once a log file is
	 * parsed.
	 */
	private Component buildMeasurementsPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Extra Fields"));
		mainListingModel = new DefaultListModel<String>();
		measListing = new JList(mainListingModel);
		measListing.setBorder(BorderFactory.createLoweredBevelBorder());
		measListing.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		p.add(new JScrollPane(measListing), BorderLayout.CENTER);
		mainListingModel.addElement("Values will appear when a log file is chosen");
		return p;
	}

	private Component buildLogPanel() {
		JPanel indexPanel = new JPanel();
		indexPanel.setBorder(new TitledBorder("Borehole Log Data"));
		indexPanel.setLayout(new BoxLayout(indexPanel, BoxLayout.Y_AXIS));
		JPanel browsePanelA = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JTextField indexFile = new JTextField();
		indexFile.setEditable(false);
		indexFile.setPreferredSize(new Dimension(150, 25));
		JButton indexBrowse = new JButton("Browse");
		indexBrowse
				.setToolTipText("Choose the file containing the downhole (geology log) information");
		indexBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logFilePath = getFile();
				if (logFilePath != null) {
					indexFile.setText(logFilePath);
					// Same flow as the index panel, plus a refresh of the extra-fields list at the
					// end.
					String firstLine = getFirstLine(indexFile.getText());
					if (firstLine != null) {
						String firstLinePreview = firstLine;
						if (firstLinePreview.length() > 100) {
							firstLinePreview = firstLinePreview
									.substring(0, 95) + "...";
						}
						DelimiterPickerPanel pickerPanel = headerPreviewPanel(firstLinePreview);
						int input = JOptionPane.showConfirmDialog(indexPanel,
								pickerPanel,
								"Is the first line the column headers?",
								JOptionPane.YES_NO_OPTION, -1);
						if (input == JOptionPane.YES_OPTION) {
							logFileHasHeader = true;
						} else {
							logFileHasHeader = false;
						}
						String d = pickerPanel.getDelimiter();
						userSelectedLogDelimiter = d;
						System.out.println("User-selected delimiter is " + d);
						logHeaders = IOUtilities.parseTextLine(firstLine, d);
						updateCombos(logHeaders, logCombos.values(),
								logFileHasHeader);
						updateMeasurements(logHeaders);
					}
				}
			}
		});
		browsePanelA.setAlignmentX(Component.LEFT_ALIGNMENT);
		browsePanelA.add(indexFile);
		browsePanelA.add(indexBrowse);
		indexPanel.add(browsePanelA);
		for (int i = 0; i < logComboNames.length; i++) {
			JPanel comboPanel = buildChooserPanel(logCombos.get(logComboNames[i]), logComboNames[i]);
			comboPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			indexPanel.add(comboPanel);
		}
		return indexPanel;
	}

	/**
	 * Lists the raw first-line values even when they are data rather than a header, so list
	 * positions match column positions.
	 */
	private void updateMeasurements(List<String> headers) {
		mainListingModel.clear();
		for (String s : headers) {
			mainListingModel.addElement(s);
		}
	}

	/**
	 * Each combo is rebuilt as the null option followed by one item per column. For example,
	 * headers [ID, X, Y] without a header line give NOT SPECIFIED, COLUMN 1, COLUMN 2, COLUMN 3.
	 * Any earlier selection is discarded.
	 */
	protected void updateCombos(List<String> headers,
			Collection<JComboBox> combos, boolean firstLineIsHeader) {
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

	private JPanel buildChooserPanel(JComboBox jcb, String label) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel l = new JLabel(label);
		l.setPreferredSize(new Dimension(150, 25));
		p.add(l);
		p.add(jcb);
		return p;
	}

	/**
	 * Returns null if opening or reading fails (after printing the stack trace), or if the file is
	 * empty, since readLine gives null at end of stream.
	 */
	private String getFirstLine(String path) {
		try {
			FileReader filer = new FileReader(path);
			BufferedReader buffr = new BufferedReader(filer);
			String firstLine;
			try {
				firstLine = buffr.readLine();
			} finally {
				buffr.close();
				filer.close();
			}
			return firstLine;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String[] peepFile(String path) {
		try {
			FileReader filer = new FileReader(path);
			BufferedReader buffr = new BufferedReader(filer);
			String firstLine = buffr.readLine();
			String[] list = firstLine.split("\t");
			buffr.close();
			filer.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Component buildButtonPanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Checked by default; its state is read when OK is pressed and decides whether logs are
		// converted to intervals.
		final JCheckBox intervalCheck = new JCheckBox("Logs are interval based",true);
		intervalCheck.setToolTipText("Check if the logs are intervals with top and base");

		JComboBox delimbox = new JComboBox(new String[] { "TAB", "SPACE",
				"COMMA" });
		delimbox.setToolTipText("Choose file delimiter, or type custom delimiter");
		delimbox.setEditable(true);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ok(intervalCheck.isSelected());

			}

		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		p.add(intervalCheck);
		p.add(okButton);
		p.add(cancelButton);
		return p;
	}

	protected void cancel() {
		this.setVisible(false);
	}

	protected void ok(boolean logsAreIntervalBased) {

		// Without an index file nothing is imported, and the dialog just hides.
		if (indexFilePath != null) {

			BoreholeDATReader datReader = new BoreholeDATReader(indexFilePath,
					logFilePath, indexFileHasHeader, logFileHasHeader,userSelectedIndexDelimiter,userSelectedLogDelimiter);

			// Each field becomes a zero-based column index, or -1 when left as NOT SPECIFIED.
			int idFieldIndex = getSelectedHeaderIndex("Borehole ID",
					indexCombos, indexHeaders);
			int nameFieldIndex = getSelectedHeaderIndex("Name", indexCombos,
					indexHeaders);
			int collarHeightFieldIndex = getSelectedHeaderIndex("Ground Level",
					indexCombos, indexHeaders);
			int xFieldIndex = getSelectedHeaderIndex("X", indexCombos,
					indexHeaders);
			int yFieldIndex = getSelectedHeaderIndex("Y", indexCombos,
					indexHeaders);
			int descriptionFieldIndex = getSelectedHeaderIndex("Description",
					indexCombos, indexHeaders);

			datReader.initCollar(idFieldIndex, nameFieldIndex,
					collarHeightFieldIndex, xFieldIndex, yFieldIndex,
					descriptionFieldIndex);

			// Log fields are read only after a log file's first line has been parsed.
			if (logHeaders != null) {

				int logIdField = getSelectedHeaderIndex("Borehole ID",
						logCombos, logHeaders);
				int markerField = getSelectedHeaderIndex("Marker Depth",
						logCombos, logHeaders);
				int lithField = getSelectedHeaderIndex("Lithology", logCombos,
						logHeaders);
				int stratField = getSelectedHeaderIndex("Lithostratigraphy",
						logCombos, logHeaders);
				int chronField = getSelectedHeaderIndex("Chronostratigraphy",
						logCombos, logHeaders);
				int descField = getSelectedHeaderIndex("Description",
						logCombos, logHeaders);

				// A log needs both an ID column and a marker depth column; the other log fields
				// may be -1.
				if (logIdField >= 0 && markerField >= 0) {
					datReader.initLog(logIdField, markerField, lithField,
							stratField, chronField, descField,measListing.getSelectedIndices(),measListing.getSelectedValuesList());
				}
			}

			BoreholeDataset bds = new BoreholeDataset();
			// The dataset takes the index file's name without its directory.
			bds.setName(new File(indexFilePath).getName());
			List<Borehole> boreholes = datReader.getBoreholes();

			// When the reader yields no boreholes, no dataset is added, but the completion message
			// still appears.
			if (boreholes != null && boreholes.size() > 0) {
				// For each borehole with logs, each pick-based log is converted. Conversions that
				// return null are dropped. All existing logs are then deleted and only the
				// converted ones are added back.
				if (logsAreIntervalBased) {
					for (Borehole b : boreholes) {
						if (!b.hasLogs()) {
							continue;
						}
						List<IntervalBasedBoreholeLog> convertedLogs = new ArrayList<IntervalBasedBoreholeLog>();
						for (PickBasedBoreholeLog pLog : b.getPickBasedLogs()) {
							IntervalBasedBoreholeLog iLog = BoreholeLogTypeConverter
									.convert(pLog);
							if (iLog != null) {
								convertedLogs.add(iLog);
							}
						}
						// Deleting before re-adding keeps a borehole from holding both the pick
						// and the interval form of the same log.
						b.deleteAllLogs();
						for (BoreholeLog bl : convertedLogs) {
							b.addLog(bl);
						}
					}
				}
				bds.setBoreholes(boreholes);
				SessionWorkspace.addBoreholeDataset(bds);

			}
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"Data Import Complete (" + bds.getBoreholeCount()
							+ " boreholes)", "Done",
					JOptionPane.INFORMATION_MESSAGE);

		}
		// Reached whether or not anything was imported.
		this.setVisible(false);
	}

	// Generic "COLUMN n" entries map to index n-1; named headers are looked up in the header list
	private int getSelectedHeaderIndex(String comboName,
			HashMap<String, JComboBox> combos, List<String> headerList) {
		// A name missing from the map gives -1, the same as an unselected field.
		JComboBox jcb = combos.get(comboName);
		if (jcb == null) {
			return -1;
		}
		// Concatenating with "" turns a null selection into the text "null", which normally
		// matches no header and gives -1.
		String selectedItem = jcb.getSelectedItem() + "";
		if (selectedItem.startsWith(genericName)) {
			// For example, "COLUMN 4" leaves "4", giving index 3.
			String indexStr = selectedItem.substring(genericName.length());

			return Integer.parseInt(indexStr) - 1;
		}
		if (headerList == null) {
			return -1;
		}
		// A real header name maps to its position in the parsed first line, or -1 if it is absent.
		return headerList.indexOf(selectedItem);
	}

	// Returns the full path of the chosen file, or null if none was chosen
	private String getFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select Data File");
		// The chooser opens where the last successful choice was made.
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// Only an existing file is accepted. Its directory is then stored for the next
				// chooser.
				if (new File(fileName).exists()) {
					SessionWorkspace.setCurrentDirectory(chooser
							.getCurrentDirectory());
					return fileName;
				}
			}
		}
		return null;
	}

}
