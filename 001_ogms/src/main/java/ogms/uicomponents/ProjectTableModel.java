package ogms.uicomponents;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only table model of the projects a geological object is associated with.
 */
public class ProjectTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public ProjectTableModel(String[] columnNames, Object[][] data) {
		super(data, columnNames);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
