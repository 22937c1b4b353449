package ogms.uicomponents;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the layer manager: on/off flag, layer, transparency, settings button and
 * graphics. The flag, transparency and button cells are editable, as they have editors.
 */
public class LayerManagerPanelTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public LayerManagerPanelTableModel(String[] columnNames, Object[][] data) {
		super(data, columnNames);
	}

	public boolean isCellEditable(int row, int col) {
		return col == 0 || col == 2 || col == 3;
	}
}
