/*
 * Final wizard step: shows an optional dataset name field above one tab per sample output file. On
 * updateModel it passes any non-blank name to the model and then starts the import. The tabs are
 * built once from the list given to the constructor, and localUpdatePanel refreshes only the name
 * field.
 */
package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;
import uk.ac.draviren.squirrel.api.io.vulcan.SampleOutputFile;

public class FinalizePanel extends PanelUpdate {

	private List<SampleOutputFile> output;
	private JLabel lblFolderLabel;
	private JTabbedPane tabbedPane;
	private JPanel namePanel;
	private JLabel lblFileName;
	private JFormattedTextField fileNameFormattedTextField;

	public FinalizePanel(final FileChooserModel modelo,
			final List<SampleOutputFile> output) {
		super(modelo);
		this.output = output;
		this.setLayout(new BorderLayout(0, 0));

		namePanel = new JPanel();
		this.add(namePanel, BorderLayout.NORTH);
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		lblFileName = new JLabel("Borehole DataSet name (optional)");
		namePanel.add(lblFileName);

		fileNameFormattedTextField = new JFormattedTextField();
		// Registered so that each getModel call disables the field until updatePanel enables it
		// again.
		addUserEntryComponent(fileNameFormattedTextField);
		fileNameFormattedTextField.setColumns(18);
		namePanel.add(fileNameFormattedTextField);

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		addtabs();
		this.add(tabbedPane);
	}

	private void addtabs() {
		for (final SampleOutputFile s : output) {
			tabbedPane.addTab(s.getName(), new SampleOutputPanel(s));
		}
	}

	public void updateModel() {
		final String name = fileNameFormattedTextField.getText();
		// A blank or whitespace-only name is not sent, so the model keeps its current name. A name
		// with surrounding spaces is sent untrimmed, so " Pit A " arrives exactly as typed.
		if (!(name == null) && !name.trim().isEmpty()) {
			getModel().setBoreholeDatasetName(name);
		}
		// The import runs even when no name was set.
		getModel().importToGroundhog();
	}

	@Override
	public void localUpdatePanel(FilesMap filesMap) {
		fileNameFormattedTextField.setText(filesMap.getBoreholeDatasetName());

		revalidate();
		repaint();
	}

	@Override
	protected void toggleUserEntry(boolean toggle) {
		// Also switches editability, because the base method changes only the enabled state.
		fileNameFormattedTextField.setEditable(toggle);
		super.toggleUserEntry(toggle);
	}
}
