/*
 * Maps the columns of one survey file to the hole id, depth, azimuth and dip roles through four
 * combo boxes, and lets the user pick an output format. Each combo lists a blank entry followed by
 * the file's columns, so a stored column index is the combo index minus one, and the blank gives
 * -1. When a role changes, the column it held before is re-enabled in the additional-fields panel,
 * and then the checkboxes of all four chosen columns are disabled there. updateModel writes the
 * indices, kept columns and format flag to the model under the file's path, and previewFile does
 * this before asking for sample output.
 */
package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;

public class GeometryPanel extends FieldsSelectionPanel {

	private JComboBox<String> holeIdComboBox;
	private JComboBox<String> depthComboBox;
	private JComboBox<String> azimuthComboBox;
	private JComboBox<String> dipComboBox;
	private JCheckBox chckbxVulcanFormat;

	private JRadioButton vulcanFormatRadioButton;
	private JRadioButton shapefileFormatRadioButton;

	private AdditionalFieldsPanel additionalFields;

	private FilePreview file;
	private FileChooserModel model;

	/**
	 * Zero-based column index for each role, where -1 means the blank entry is selected. Each
	 * combo listener reads the old value before overwriting it, so the field still holds the
	 * previous choice when the listener starts.
	 */
	private int holeIdIndex;
	private int depthIndex;
	private int azimuthIndex;
	private int dipIndex;

	/**
	 * Create the panel.
	 * @param file
	 * @param model
	 */
	public GeometryPanel(final FilePreview file, final FileChooserModel model) {
		this.file = file;
		this.model = model;
		this.setLayout(new BorderLayout());

		this.setName("surv");

		// First Section statically created
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		add(topPanel, BorderLayout.NORTH);

		JPanel topLeftPanel = new JPanel();
		topLeftPanel.setLayout(new BoxLayout(topLeftPanel, BoxLayout.Y_AXIS));
		topPanel.add(topLeftPanel);

		final ArrayList<String> selections = new ArrayList<String>(
				Arrays.asList(file.getColumns()));
		// The blank first entry shifts every column down one place. Columns [HOLEID, FROM, AZIM]
		// become ["", HOLEID, FROM, AZIM], so FROM sits at combo index 2 and is stored as 1.
		selections.add(0, "");

		// Seeds holeIdIndex, azimuthIndex and dipIndex from exact, case-sensitive name matches,
		// while depthIndex keeps its default of 0. These seeds serve only as the previous values
		// that the first listener calls re-enable, because setDefaultColumns then overwrites them.
		findDefaults(file.getColumns());

		JPanel standardLabelPanel = new JPanel();
		topLeftPanel.add(standardLabelPanel);
		standardLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblStandardFields = new JLabel("Standard fields");
		standardLabelPanel.add(lblStandardFields);

		JPanel holeIdPanel = new JPanel();
		topLeftPanel.add(holeIdPanel);
		holeIdPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblHoleId = new JLabel("HOLE ID");
		holeIdPanel.add(lblHoleId);

		holeIdComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		holeIdComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				additionalFields.enableCheckbox(holeIdIndex);
				// Subtracting one turns the blank entry into -1 and each column entry into its
				// zero-based column index. If column names repeat, getSelectedIndex returns the
				// first entry that matches.
				holeIdIndex = holeIdComboBox.getSelectedIndex() - 1;
				disableChosen();
			}
		});
		holeIdPanel.add(holeIdComboBox);

		JPanel depthPanel = new JPanel();
		topLeftPanel.add(depthPanel);
		depthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblDepth = new JLabel("DEPTH(RL)");
		depthPanel.add(lblDepth);

		depthComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		depthComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				additionalFields.enableCheckbox(depthIndex);
				depthIndex = depthComboBox.getSelectedIndex() - 1;
				disableChosen();
			}
		});
		depthPanel.add(depthComboBox);

		JLabel lblDepthExplanation = new JLabel("Borehole running length.");
		lblDepthExplanation.setForeground(Color.GRAY);
		lblDepthExplanation.setFont(new Font("Tahoma", Font.ITALIC, 11));
		depthPanel.add(lblDepthExplanation);

		JPanel azimuthPanel = new JPanel();
		topLeftPanel.add(azimuthPanel);
		azimuthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblAzimuth = new JLabel("AZIMUTH");
		azimuthPanel.add(lblAzimuth);

		azimuthComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		azimuthComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				additionalFields.enableCheckbox(azimuthIndex);
				azimuthIndex = azimuthComboBox.getSelectedIndex() - 1;
				disableChosen();
			}
		});
		azimuthPanel.add(azimuthComboBox);

		JPanel dipPanel = new JPanel();
		topLeftPanel.add(dipPanel);
		dipPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblDip = new JLabel("DIP");
		dipPanel.add(lblDip);

		dipComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		dipComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				additionalFields.enableCheckbox(dipIndex);
				dipIndex = dipComboBox.getSelectedIndex() - 1;
				disableChosen();
			}
		});
		dipPanel.add(dipComboBox);

		// Right panel for format section
		JPanel vulcanFormatPanel = new JPanel();
		vulcanFormatPanel.setLayout(new BoxLayout(vulcanFormatPanel, BoxLayout.Y_AXIS));
		topPanel.add(vulcanFormatPanel);

		topPanel.add(Box.createHorizontalGlue());
		// Caps the left column at its preferred size, so the horizontal glue takes up the extra
		// width instead of the combo area.
		topLeftPanel.setMaximumSize(topLeftPanel.getPreferredSize());

		JLabel lblVulcanFormat = new JLabel("Format");
		vulcanFormatPanel.add(lblVulcanFormat);

		ButtonGroup formatGroup = new ButtonGroup();
		// The first format is selected by default. updateModel stores only whether this button is
		// selected, so choosing the second button is saved as false.
		vulcanFormatRadioButton = new JRadioButton("Vulcan", true);
		shapefileFormatRadioButton = new JRadioButton("Shapefile", false);
		formatGroup.add(vulcanFormatRadioButton);
		formatGroup.add(shapefileFormatRadioButton);
		vulcanFormatPanel.add(vulcanFormatRadioButton);
		vulcanFormatPanel.add(shapefileFormatRadioButton);

		// Core panel
		additionalFields = new AdditionalFieldsPanel(this,
				file, file.getSurvColumnsKept(), model, false);
		add(additionalFields, BorderLayout.CENTER);

		// Applies the file's stored survey indices, where each +1 skips past the blank entry: a
		// stored -1 selects the blank, and 0 selects the first column. For example, a stored hole
		// id index of 2 selects entry 3, and that entry's listener sets holeIdIndex back to 2.
		setDefaultColumns();
	}

	public int getHoleIdIndex() {
		return this.holeIdIndex;
	}

	public int getAzimuthIndex() {
		return this.azimuthIndex;
	}

	public int getDipIndex() {
		return this.dipIndex;
	}

	/**
	 * Disables the checkboxes of all four current roles, not only the one that changed. It then
	 * refreshes the preview if it is open, so the preview reflects the new mapping.
	 */
	private void disableChosen() {
		additionalFields.disableCheckBox(holeIdIndex);
		additionalFields.disableCheckBox(depthIndex);
		additionalFields.disableCheckBox(azimuthIndex);
		additionalFields.disableCheckBox(dipIndex);
		if (isPreviewOpen()) {
			previewFile();
		}
	}

	/**
	 * Later matches overwrite earlier ones, so if two columns are both named DIP, dipIndex ends up
	 * on the last of them.
	 */
	private void findDefaults(final String[] geometryProperties) {
		for (int i = 0; i < geometryProperties.length; i++) {
			if (geometryProperties[i].equals("HOLEID")) {
				holeIdIndex = i;
			} else if (geometryProperties[i].equals("AZIM")) {
				azimuthIndex = i;
			} else if (geometryProperties[i].equals("DIP")) {
				dipIndex = i;
			}
		}
	}

	private void setDefaultColumns() {
		holeIdComboBox.setSelectedIndex(file.getSurvHoleIdIndex() + 1);
		depthComboBox.setSelectedIndex(file.getSurvDepthIndex() + 1);
		azimuthComboBox.setSelectedIndex(file.getSurvAzimIndex() + 1);
		dipComboBox.setSelectedIndex(file.getSurvDipIndex() + 1);
	}

	@Override
	public void updateModel() {
		// Every value is keyed by the file path, so each survey file keeps its own mapping in the
		// model.
		model.setSurvHoleIdIndex(file.getFilePath(), holeIdIndex);
		model.setSurvDepthIndex(file.getFilePath(), depthIndex);
		model.setSurvAzimIndex(file.getFilePath(), azimuthIndex);
		model.setSurvDipIndex(file.getFilePath(), dipIndex);
		model.setSurvColumnsKept(file.getFilePath(),
				additionalFields.getColumnsKept());
		model.setSurvVulcanFormat(file.getFilePath(), vulcanFormatRadioButton.isSelected());
	}

	@Override
	public void previewFile() {
		// Pushes the current selections first, so the sample output is built from what the panel
		// shows.
		updateModel();
		model.getSampleOutputSurvFile();

	}
}
