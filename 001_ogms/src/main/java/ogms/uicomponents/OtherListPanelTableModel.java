package ogms.uicomponents;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the section window's object lists: column 0 names the object, column 1 holds its
 * Boolean "Show" flag, the only editable cell.
 */
public class OtherListPanelTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public OtherListPanelTableModel(String[] columnNames, Object[][] data) {
		super(data, columnNames);
	}

	public Class<?> getColumnClass(int col) {
		return (col == 1) ? Boolean.class : Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}
}
