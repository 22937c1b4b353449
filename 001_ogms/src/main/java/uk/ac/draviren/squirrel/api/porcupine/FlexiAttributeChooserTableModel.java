package uk.ac.draviren.squirrel.api.porcupine;

import javax.swing.table.DefaultTableModel;

/**
 * Table of attribute names (column 0, read only) with a tick box (column 1, Boolean) saying
 * whether each is required.
 */
public class FlexiAttributeChooserTableModel extends DefaultTableModel {

	public FlexiAttributeChooserTableModel(String[] columnNames, Object[][] data) {
		super(data, columnNames);
	}

	/**
	 * Column 1 holds Booleans, so the table draws and edits it as a tick box.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		return column == 1 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}
}
