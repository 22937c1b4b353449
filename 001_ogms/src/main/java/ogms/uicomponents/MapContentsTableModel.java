package ogms.uicomponents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a map contents table: column 0 holds a map object, column 1 its Boolean visible
 * flag, which is the only editable cell.
 */
public class MapContentsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private ArrayList<String> columnNames;
	private List<List<Object>> rows = new ArrayList<List<Object>>();

	public MapContentsTableModel(ArrayList<String> columnNames) {
		this.columnNames = columnNames;
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	public Object getValueAt(int row, int col) {
		return rows.get(row).get(col);
	}

	/**
	 * Column 1 is shown as a check box.
	 */
	public Class<?> getColumnClass(int col) {
		return (col == 1) ? Boolean.class : Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}

	public void setValueAt(Object value, int row, int col) {
		rows.get(row).set(col, value);
		fireTableCellUpdated(row, col);
	}

	/**
	 * Add a row of values, one per column, at the end.
	 */
	public void addRow(List<Object> row) {
		rows.add(new ArrayList<Object>(row));
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public void removeRow(int row) {
		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}
}
