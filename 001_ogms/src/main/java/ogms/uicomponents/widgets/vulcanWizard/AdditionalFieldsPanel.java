package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;

/**
 * 
 * A panel for displaying the fields present within a file and for each field
 * giving the user options regarding whether the column should be kept or not
 * 
 * 
 */
public class AdditionalFieldsPanel extends JPanel {

	private JPanel fieldsPanel;
	private JPanel panel;
	private JCheckBox chckbxSelectAll;
	private JButton btnPreviewFile;
	private uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel model;
	private final FieldsSelectionPanel parentPanel;
	private FilePreview fP;
	private boolean[] kept;
	private boolean[] isLithology;
	private int noSelected;
	private ArrayList<Integer> selected;
	private JPanel selectAllPanel;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            // FieldsSelectionPanel. Panel in which this panel will be
	 *            added to
	 * @param fp
	 *            // FilePreview. Object containing a preview of the file to be
	 *            displayed
	 * @param columnKept
	 *            //boolean[]. Array containing what fields have been kept
	 * @param model
	 *            // FileChooserModel.
	 * @param lithology
	 *            //boolean, true if the lithology checkbox is on (required for
	 *            displaying multiInput
	 * 
	 *            sets up the layout. Checks the fields in the file to see what
	 *            has already been checked by the user
	 */
	public AdditionalFieldsPanel(final FieldsSelectionPanel parent,
			FilePreview fp, boolean[] columnKept, FileChooserModel model,
			final boolean lithology) {

		this.parentPanel = parent;
		this.model = model;
		this.fP = fp;
		// Cloned so ticking boxes here does not write through to the caller's array.
		// getColumnsKept later returns this copy, not the original.
		this.kept = columnKept.clone();
		// Starts all false, one entry per column. Entry i lines up with kept[i] and with row i of
		// fieldsPanel.
		this.isLithology = new boolean[columnKept.length];
		this.selected = new ArrayList<Integer>();

		setLayout(new BorderLayout(0, 0));

		JPanel northPanel = new JPanel();
		add(northPanel, BorderLayout.NORTH);
		northPanel.setLayout(new BorderLayout());

		JPanel additionalLabelPanel = new JPanel();
		northPanel.add(additionalLabelPanel, BorderLayout.NORTH);
		additionalLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblAdditionalFields = new JLabel("Additional fields");
		additionalLabelPanel.add(lblAdditionalFields);

		selectAllPanel = new JPanel();
		northPanel.add(selectAllPanel, BorderLayout.SOUTH);
		selectAllPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		chckbxSelectAll = new JCheckBox("Select All");
		chckbxSelectAll.setSelected(true);
		selectAllPanel.add(chckbxSelectAll);

		chckbxSelectAll.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent)
			 * 
			 * If "select all" is selected all columns kept is flagged to kept.
			 * Then all disabled checkboxes are reset. A check on the original
			 * "parent" is made to check if its preview table requires updating.
			 * 
			 * If this is deselected then all columns kept and isLithology are
			 * resent to false (selected is preserved in order to remember which
			 * columns should be disabled)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rows are rebuilt from kept rather than clicked one by one, so the per-row
				// listeners do not fire. createFieldPanel recounts noSelected during the rebuild.
				Arrays.fill(kept, chckbxSelectAll.isSelected());
				if (!chckbxSelectAll.isSelected())
					Arrays.fill(isLithology, false);
				panel.removeAll();
				createFieldPanel(lithology);
				panel.revalidate();
				panel.repaint();

				// re-disabled the disabled checkbox
				for (Integer i : selected)
					disableCheckBox(i);

				// Re-disabling clicks keep back on for each column in selected. So with "select
				// all" off, the kept count is exactly selected.size(). Columns that are not kept
				// cannot be lithology, so their flags are cleared.
				if (chckbxSelectAll.isSelected())
					noSelected = kept.length;
				else {
					noSelected = selected.size();
					Arrays.fill(isLithology, false);
				}

				// The preview is only refreshed if it is already open. It is never opened from
				// here.
				if (parent.isPreviewOpen())
					parent.previewFile();

			}

		});

		JPanel previewPanel = new JPanel();
		previewPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPreviewFile = new JButton("Preview");
		btnPreviewFile.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent)
			 * 
			 * Requests the parent panel to preview the file
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				parent.previewFile();
			}
		});
		selectAllPanel.add(btnPreviewFile);

		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JScrollPane sP = new JScrollPane(panel);
		// Scrolls 16 pixels per wheel notch or arrow click.
		sP.getVerticalScrollBar().setUnitIncrement(16);
		add(sP, BorderLayout.CENTER);

		// Must run after panel exists, because createFieldPanel adds the rows into it.
		createFieldPanel(lithology);
		chckbxSelectAll.setSelected(noSelected == kept.length);
	}

	/**
	 * @param lithology
	 *            // boolean
	 * 
	 *            Takes the columns from the model and create panels for each of
	 *            these columns giving the user options related to that column
	 */
	private void createFieldPanel(boolean lithology) {

		// Reset because this runs again on every "select all" toggle, not just once.
		noSelected = 0;

		fieldsPanel = new JPanel();
		panel.add(fieldsPanel);
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));

		int index = 0;
		// Row i is built for column i in file order. kept and isLithology must have at least as
		// many entries as fP.getColumns().
		for (String field : fP.getColumns()) {
			if (kept[index])
				noSelected++;

			fieldPanels(field, fP.getFilePath(), kept[index], index, lithology);
			index++;
		}

	}

	/**
	 * @param field
	 *            // String. Name of the current column
	 * @param path
	 *            // String. Path of the parent file
	 * @param keep
	 *            // boolean. true - column kept, false - column ignored
	 * @param index
	 *            // int. Position of current column within
	 *            AdditionalFieldsPanel.columns
	 * @param lithology
	 *            // boolean. true - if the lithology checkbox is displayed
	 * 
	 *            Adds both the parent label and associated checkbox to the
	 *            fieldsPanel panel layout
	 */
	private void fieldPanels(String field, String path, boolean keep,
			final int index, final boolean lithology) {
		// Row layout. Child 0 is the label, 1 is "Keep field", 2 is "Lithology". disableCheckBox
		// and enableCheckbox find the boxes by these positions.
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));

		final JLabel label = new JLabel(field);
		panel.add(label);

		final JCheckBox chckbxKeepField = new JCheckBox("Keep field");
		chckbxKeepField.setSelected(keep);

		final JCheckBox chckbxIsLithology = new JCheckBox("Lithology");
		chckbxIsLithology.setVisible(lithology);
		chckbxIsLithology.setSelected(isLithology[index]);

		// A column that is not kept starts greyed, and its lithology box cannot be ticked.
		if (!keep) {
			label.setForeground(Color.LIGHT_GRAY);
			chckbxKeepField.setForeground(Color.LIGHT_GRAY);
			chckbxIsLithology.setForeground(Color.LIGHT_GRAY);
			chckbxIsLithology.setEnabled(false);
		}

		chckbxKeepField.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent)
			 * 
			 * Sets the forgeties of both the label and checkboxes for this
			 * field depending on whether the field is selected or not. Also
			 * flags whether all columns have been selected so "select all" must
			 * also be flagged. Also if lithology checkbox is turned off it sets
			 * isLithology to false
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				if (chckbxKeepField.isSelected()) {
					label.setForeground(Color.BLACK);
					chckbxKeepField.setForeground(Color.BLACK);
					chckbxIsLithology.setForeground(Color.BLACK);
					chckbxIsLithology.setEnabled(true);
					// noSelected is tracked incrementally here and must stay in step with the true
					// entries of kept.
					noSelected = noSelected + 1;
				} else {
					label.setForeground(Color.LIGHT_GRAY);
					chckbxKeepField.setForeground(Color.LIGHT_GRAY);
					chckbxIsLithology.setForeground(Color.LIGHT_GRAY);
					// doClick rather than setSelected, so the lithology listener runs and clears
					// isLithology[index].
					if (chckbxIsLithology.isSelected())
						chckbxIsLithology.doClick();
					chckbxIsLithology.setEnabled(false);
					noSelected = noSelected - 1;
				}

				kept[index] = chckbxKeepField.isSelected();
				// setSelected does not fire the action listener, so syncing "select all" here does
				// not rebuild the rows.
				if (noSelected == kept.length)
					chckbxSelectAll.setSelected(true);
				else
					chckbxSelectAll.setSelected(false);

				if (parentPanel.isPreviewOpen())
					parentPanel.previewFile();

			}
		});

		chckbxIsLithology.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.
			 * ActionEvent)
			 * 
			 * 
			 * If lithology is selected it sets the field of this panel's
			 * isLithology to true. This provides enable the parent panel to
			 * display multiInput when required
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				isLithology[index] = chckbxIsLithology.isSelected();
			}
		});

		// Add order fixes the child positions that disableCheckBox and enableCheckbox depend on.
		panel.add(chckbxKeepField);

		panel.add(chckbxIsLithology);

		fieldsPanel.add(panel);
	}

	/**
	 * @param index
	 *            // int. position of the
	 *            column within AdditionalFieldsPanel.columns
	 * 
	 *            If the current field is chosen to be used in the Name search
	 *            (i.e Collar, Sample, first part of a MultiInput panel) then
	 *            disable keep so the field does not get destructed. All
	 *            disabled columns must be remember so they can be re-disabled
	 *            when "select all" is turned off
	 */

	public void disableCheckBox(int index) {
		// A negative index means no column and is ignored. Otherwise it must be below the number
		// of rows.
		if (index > -1) {
			int i = index;

			// Each column is stored only once, so it can be re-disabled after a rebuild. The boxes
			// are changed with doClick so kept, isLithology, noSelected, "select all" and the
			// preview all update through the listeners.
			if (!selected.contains(new Integer(i)))
				selected.add(new Integer(i));

			// If keep field is off then turn it on
			if (!((JCheckBox) ((JPanel) fieldsPanel.getComponent(i))
					.getComponent(1)).isSelected())
				((JCheckBox) ((JPanel) fieldsPanel.getComponent(i))
						.getComponent(1)).doClick();

			// If IsLithology is on then turn it off
			if (((JCheckBox) ((JPanel) fieldsPanel.getComponent(i))
					.getComponent(2)).isSelected())
				((JCheckBox) ((JPanel) fieldsPanel.getComponent(i))
						.getComponent(2)).doClick();

			// Disable keepfield for this column
			((JCheckBox) ((JPanel) fieldsPanel.getComponent(i)).getComponent(1))
					.setEnabled(false);

			// Disable IsLithology for this column
			((JCheckBox) ((JPanel) fieldsPanel.getComponent(i)).getComponent(2))
					.setEnabled(false);

			((JCheckBox) ((JPanel) fieldsPanel.getComponent(i)).getComponent(2))
					.setForeground(Color.LIGHT_GRAY);
		}
	}

	/**
	 * @param index
	 *            // int. position of the
	 *            column within AdditionalFieldsPanel.columns
	 * 
	 *            If the current field should no longer be disabled (when it is
	 *            either Name search or when this panel has check select all
	 *            check box) then all panels must be made enabled. This both
	 *            sets the enablity of this field and also removes the column
	 *            from the selected list of disabled columns
	 */
	public void enableCheckbox(int index) {
		if (index > -1) {
			int i = index;
			// Passing an Integer removes that value, not the entry at position i.
			selected.remove(new Integer(i));

			// Enable KeepField for check box
			((JCheckBox) ((JPanel) fieldsPanel.getComponent(i)).getComponent(1))
					.setEnabled(true);
			// Enable IsLithology for check box
			((JCheckBox) ((JPanel) fieldsPanel.getComponent(i)).getComponent(2))
					.setEnabled(true);
			((JCheckBox) ((JPanel) fieldsPanel.getComponent(i)).getComponent(2))
					.setForeground(Color.BLACK);
		}
	}

	/**
	 * @return // boolean[]. Quick getter method
	 * 
	 *         Returns the values within this panel's kept boolean array
	 */
	public boolean[] getColumnsKept() {
		// Returns the live array, so later clicks change what the caller holds.
		return kept;
	}

	/**
	 * @return // boolean[]. Quick getter method
	 * 
	 *         Returns the values within this panel's isLithology boolean array
	 */
	public boolean[] getIsLithology() {
		return isLithology;
	}

	/**
	 * @return // int. quick getter
	 * 
	 *         Returns the number of selected fields
	 */
	public int getNoSelectedFields() {
		// Count of kept columns, as maintained by the listeners and by createFieldPanel.
		return noSelected;
	}
}
