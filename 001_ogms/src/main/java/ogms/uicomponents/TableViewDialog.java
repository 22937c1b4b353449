/*
 * Shows a Table in a dialog titled with its name by placing a TableViewPanel in the centre; the
 * table is stored before buildUI, which reads it.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.tabular.Table;

public class TableViewDialog extends GenericDialog {

	private Table table;

	public TableViewDialog(Table viewTable) {
		setTitle("TABLE: " + viewTable.getName());
		setIconImage(ResourceLoader.getInstance().getImage("dataset.gif"));
		table = viewTable;
		buildUI();
		pack();
	}

	private void buildUI() {
		setLayout(new BorderLayout());
		// report is called on the table before its panel is built.
		table.report();
		add(new TableViewPanel(table), BorderLayout.CENTER);
	}
}
