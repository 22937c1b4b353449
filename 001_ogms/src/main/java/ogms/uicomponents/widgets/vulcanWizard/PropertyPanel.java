package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;

/**
 * Field selection panel for property files. Besides the {@link AdditionalFieldsPanel}, it provides the following
 * standard fields:
 * <ul>
 * <li><i>HoleId</i> - dropdown list to select the property hole identification column
 * <li><i>From field column</i> - selectable dropdown list with optional selection of property from field column
 * <li><i>To field column</i> - selectable dropdown list with optional selection of property to field column
 * </ul>
 * In addition, it provides an option for a user to specify a property name for each property file (optional).
 *
 */
public class PropertyPanel extends FieldsSelectionPanel {

	private PinnedPanel pinned;

	private JFormattedTextField fileNameFormattedTextField;
	private JComboBox<String> holeIdComboBox;
	private JComboBox<String> fromComboBox;
	private JComboBox<String> toComboBox;

	private AdditionalFieldsPanel additionalFields;

	private FilePreview file;

	private FileChooserModel model;

	private int holeIdIndex;

	private int fromIndex;

	private int toIndex;

	/**
	 *
	 * Initialises instance of the class.
	 *
	 * @param file
	 *            the property file
	 * @param model
	 *            the {@link FileChooserModel}
	 */
	public PropertyPanel(FilePreview file, FileChooserModel model) {
		this.model = model;
		this.file = file;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setName(file.getFileName());

		// add panel to pin components at top
		pinned = new PinnedPanel();

		// Column headers of the file, used as the choices for all three combo boxes.
		ArrayList<String> selections = new ArrayList<String>(Arrays.asList(file.getColumns()));
		// add empty entry to selections
		selections.add(0, "");

		// add standard label panel
		JPanel standardLabelPanel = new JPanel();
		pinned.addComponent(standardLabelPanel, true);
		standardLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblStandardFields = new JLabel("Standard fields");
		standardLabelPanel.add(lblStandardFields);

		// add property name panel
		JPanel propertyNamePanel = new JPanel();
		pinned.addComponent(propertyNamePanel, true);
		propertyNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblPropertyName = new JLabel("Property name (optional):");
		propertyNamePanel.add(lblPropertyName);
		fileNameFormattedTextField = new JFormattedTextField();
		fileNameFormattedTextField.setText(file.getPropOutputFileName());
		fileNameFormattedTextField.setColumns(18);
		propertyNamePanel.add(fileNameFormattedTextField);

		// add HoleId panel
		JPanel holeIdPanel = new JPanel();
		pinned.addComponent(holeIdPanel, true);
		holeIdPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblHoleId = new JLabel("HOLE ID");
		holeIdPanel.add(lblHoleId);
		holeIdComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		holeIdComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// enable last checkbox (if it exists)
				additionalFields.enableCheckbox(holeIdIndex);
				// Converts the combo index to a column index; the blank entry becomes -1.
				holeIdIndex = holeIdComboBox.getSelectedIndex() - 1;
				// disable chosen
				disableChosen();
			}
		});
		holeIdPanel.add(holeIdComboBox);

		// add FROM panel
		JPanel fromPanel = new JPanel();
		pinned.addComponent(fromPanel, true);
		fromPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblFrom = new JLabel("FROM");
		fromPanel.add(lblFrom);
		fromComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		fromComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// enable last checkbox (if it exists)
				additionalFields.enableCheckbox(fromIndex);
				fromIndex = fromComboBox.getSelectedIndex() - 1;
				// disable chosen
				disableChosen();
			}
		});
		fromPanel.add(fromComboBox);

		// add TO panel
		JPanel toPanel = new JPanel();
		pinned.addComponent(toPanel, true);
		toPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel lblTo = new JLabel("TO");
		toPanel.add(lblTo);
		toComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
		toComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// enable last checkbox (if it exists)
				additionalFields.enableCheckbox(toIndex);
				toIndex = toComboBox.getSelectedIndex() - 1;
				// disable chosen
				disableChosen();
			}
		});
		toPanel.add(toComboBox);

		// The combo listeners dereference additionalFields, so it must exist before
		// setDefaultColumns changes any selection.
		additionalFields = new AdditionalFieldsPanel(this, file, file.getPropColumnsKept(), model, true);
		pinned.add(additionalFields);
		add(pinned);
		// set view to the default column view
		setDefaultColumns();
	}

	// disables fields chosen above
	private void disableChosen() {
		// All three are disabled again because re-enabling one column may free a column that
		// another combo still uses. For example, if HOLE ID and FROM both use column 2, changing
		// HOLE ID enables column 2, and this disables it again for FROM.
		additionalFields.disableCheckBox(holeIdIndex);
		additionalFields.disableCheckBox(fromIndex);
		additionalFields.disableCheckBox(toIndex);

		// The preview is refreshed only while it is open. previewFile first pushes the current
		// selections to the model.
		if (isPreviewOpen()) {
			previewFile();
		}
	}

	// selects in the combo boxes the columns stored for the file
	private void setDefaultColumns() {
		// A stored index of -1 selects the blank entry.
		holeIdComboBox.setSelectedIndex(file.getPropHoleIdIndex() + 1);
		fromComboBox.setSelectedIndex(file.getPropFromIndex() + 1);
		toComboBox.setSelectedIndex(file.getPropToIndex() + 1);
	}

	@Override
	public void updateModel() {

		// Every setting is stored in the model under the file path.
		model.setPropHoleIdIndex(file.getFilePath(), holeIdIndex);
		model.setPropFromIndex(file.getFilePath(), fromIndex);
		model.setPropToIndex(file.getFilePath(), toIndex);

		model.setPropOutputFileName(file.getFilePath(), fileNameFormattedTextField.getText());
		model.setPropColumnsKept(file.getFilePath(), additionalFields.getColumnsKept());
		model.setPropIsLithology(file.getFilePath(), additionalFields.getIsLithology());
		model.setPropNoSelectedFields(file.getFilePath(), additionalFields.getNoSelectedFields());

	}

	@Override
	public void previewFile() {
		// The model is updated first so the sample output reflects the current selections.
		updateModel();
		model.getSampleOutputPropFile(file.getFilePath());
	}
}
