/*
 * Shows a Table's row data and column names in a JTable inside a scroll pane, with every column
 * given a preferred width of 100 pixels.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import uk.ac.draviren.squirrel.api.tabular.Table;

public class TableViewPanel extends JPanel {

	private Table table;

	public TableViewPanel(Table viewTable) {
		table = viewTable;
		buildUI();
	}

	private void buildUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		JTable dataTable = new JTable(table.getDataAsArray(),
				table.getColumnNamesAsArray());
		dataTable.setBackground(Color.WHITE);
		dataTable.setFillsViewportHeight(true);
		// With auto-resize off, columns keep their set widths, and the scroll pane scrolls
		// sideways when they are wider than the view.
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		int width = 100;
		int i = 0;
		// There is one column per name because the JTable was built from the same name array.
		for (String s : table.getColumnNamesAsArray()) {
			TableColumn column = dataTable.getColumnModel().getColumn(i++);
			column.setPreferredWidth(width);
		}
		add(new JScrollPane(dataTable));
	}
}
