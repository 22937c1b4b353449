package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import uk.ac.draviren.squirrel.api.io.vulcan.Delimeters;
import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;

/**
 * 
 * Panel displaying a selectable delimeter for a file
 * 
 * 
 */
public class ConversionSetupPanel extends PanelUpdate {

	private FilePreview fP;
	private JRadioButton commaRadioButton;
	private JRadioButton fixedFieldRadioButton;
	private JPanel panel;
	private JComboBox<String> comboBox;

	/**
	 * Constructor for ConversionSetupPanel
	 * 
	 * @param model
	 *            // FileChooserModel. Main model which will be updated with the
	 *            users preferred delimeter
	 * @param fP
	 *            // FilePreview. Object containing a preview of the file and
	 *            its original delimeter
	 * 
	 * Sets the layout of what the user can visually see or edit. Sets the
	 * default delimeter to the delimeter set within fP
	 */
	public ConversionSetupPanel(FileChooserModel model, FilePreview fP) {
		super(model);
		this.fP = fP;

		// Row count is read once and is not refreshed afterwards.
		int rows = this.fP.getRows();

		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		panel = new JPanel();
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JLabel lblLines = new JLabel();
		panel.add(lblLines);
		lblLines.setText("Total Number of Rows : " + rows);

		commaRadioButton = new JRadioButton("Comma");
		panel.add(commaRadioButton);

		fixedFieldRadioButton = new JRadioButton("Fixed Field");
		panel.add(fixedFieldRadioButton);

		// Entries follow Delimeters.allDelimeterNames(). The combo position is passed straight to
		// the model as the delimiter index, and position 0 is what "Comma" selects.
		comboBox = new JComboBox<String>(Delimeters.allDelimeterNames());
		panel.add(comboBox);

		// Set initial delimeter
		if (fP.getDelimeterIndex() >= 0) {
			// Listeners are only attached when the file has a delimiter index of 0 or more.
			// Otherwise every control stays disabled.
			setDelimeter();

			commaRadioButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 * 
				 * If the use selects "comma" sets the fixedField radio button
				 * to false and sets the comboBox to "comma", also disables
				 * comboBox. If the delimeter has changed then the model is
				 * updated
				 */
				@Override
				public void actionPerformed(ActionEvent e) {

					// The two radio buttons are not grouped, so each listener clears the other
					// button by hand.
					fixedFieldRadioButton.setSelected(false);
					comboBox.setSelectedIndex(0);
					comboBox.setEnabled(false);

					// Update model if needed
					if (fP.getDelimeterIndex() != 0)
						getModel().setDelimeterIndex(fP.getFilePath(), 0);
				}
			});

			fixedFieldRadioButton.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 * 
				 * If FixedField selected set "comma" to false and enable the
				 * comboBox
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					commaRadioButton.setSelected(false);
					comboBox.setEnabled(true);
				}
			});

			// This listener reacts to selections made in the combo box.
			comboBox.addActionListener(new ActionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * java.awt.event.ActionListener#actionPerformed(java.awt.event
				 * .ActionEvent)
				 * 
				 * If the new delimeter has been selected then the model is
				 * updated
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Compared with the file's index, not with the last value sent to the model.
					if (comboBox.getSelectedIndex() != fP.getDelimeterIndex())
						getModel().setDelimeterIndex(fP.getFilePath(),
								comboBox.getSelectedIndex());
				}
			});

		} else {
			// No delimiter index: both buttons and the combo box are greyed and disabled.
			commaRadioButton.setEnabled(false);
			commaRadioButton.setForeground(Color.LIGHT_GRAY);
			fixedFieldRadioButton.setEnabled(false);
			fixedFieldRadioButton.setForeground(Color.LIGHT_GRAY);
			comboBox.setEnabled(false);
		}

	}

	/**
	 * Sets the radio buttons to their default setting depending on what the
	 * fP's current delimeter
	 */
	private void setDelimeter() {
		int fileDelimeter = fP.getDelimeterIndex();

		// Index 0 means comma. Any other index means fixed field, with the combo box showing that
		// delimiter.
		if (fileDelimeter == 0) {
			commaRadioButton.setSelected(true);
			fixedFieldRadioButton.setSelected(false);
			comboBox.setSelectedIndex(0);
			comboBox.setEnabled(false);
		} else {
			commaRadioButton.setSelected(false);
			fixedFieldRadioButton.setSelected(true);
			comboBox.setSelectedIndex(fileDelimeter);
			comboBox.setEnabled(true);
		}

	}

	/**
	 * The delimiter controls depend only on fP, so a new files map changes nothing here.
	 */
	@Override
	protected void localUpdatePanel(FilesMap filesMap) {
		// Intentional - No need to update this panel

	}

	@Override
	protected synchronized void toggleUserEntry(boolean toggle) {
		// Disable delimeter selection when the file has no delimeter
		boolean t = toggle;
		// Keeps the controls disabled even when entry is switched back on for the rest of the
		// panel.
		if (fP.getDelimeterIndex() < 0)
			t = false;

		// Calling superclass
		super.toggleUserEntry(t);
	}
}
