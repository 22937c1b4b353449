package ogms.uicomponents;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of a list of units or attribute values: column 0 names the item, column 1 holds its
 * Boolean visible flag, the only editable cell.
 */
public class UnitListPanelTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public UnitListPanelTableModel(String[] columnNames, Object[][] data) {
		super(data, columnNames);
	}

	public Class<?> getColumnClass(int col) {
		return (col == 1) ? Boolean.class : Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}
}
