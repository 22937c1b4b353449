package ogms.uicomponents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * A table of the map contents panel, listing map objects with their visible flags.
 */
public class MapContentsTable extends JTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Sort the rows by the object column, ascending.
	 */
	public void initiateSorting() {
		if (getRowSorter() != null) {
			List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>();
			keys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
			getRowSorter().setSortKeys(keys);
		}
	}

	/**
	 * Clear the selection and repaint the table.
	 */
	public void refresh() {
		clearSelection();
		revalidate();
		repaint();
	}
}
