package ogms.uicomponents.stratigraphy;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the strat code sorter: one row per unit, not editable, reordered by dragging rows.
 */
public class StratCodesTableModel extends DefaultTableModel implements Reorderable {
	private static final long serialVersionUID = 1L;

	public StratCodesTableModel(String[] columnNames, Object[][] data) {
		super(data, columnNames);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Move the row at fromIndex so that it is inserted before the row that was at toIndex.
	 */
	public void reorder(int fromIndex, int toIndex) {
		if (toIndex > fromIndex)
			toIndex--;
		moveRow(fromIndex, fromIndex, toIndex);
	}
}
