package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.Dimension;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import uk.ac.draviren.squirrel.api.io.vulcan.SampleOutputFile;

/**
 * Wrapper class to display the {@link SampleOutputFile} as a {@link JTable}.
 * 
 */
public class SampleOutputPanel extends JPanel {

	public SampleOutputPanel(SampleOutputFile output) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Column headers come from the sample output. Cells cannot be edited.
		JTable tableF = new JTable(new DefaultTableModel(output.getColumns().toArray(), 0)) {
			private static final long serialVersionUID = 1L;

			@Override
			// prohibit cells editing
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// disable automatic column resizing
		tableF.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		addDataRows((DefaultTableModel) tableF.getModel(), output.getData());
		JScrollPane scrollPane = new JScrollPane(tableF);
		add(scrollPane);
		// Width follows the scroll pane and height follows the table's maximum height. Both
		// doubles are truncated to int.
		setPreferredSize(new Dimension(new Double(scrollPane.getPreferredSize().getWidth()).intValue(), new Double(
				tableF.getMaximumSize().getHeight()).intValue()));
	}

	/**
	 * Populates table model with sample data rows.
	 * 
	 * @param tableModel
	 *            table model
	 * @param data
	 *            array with data
	 */
	private void addDataRows(DefaultTableModel tableModel, List<List<String>> data) {
		for (List<String> s : data) {
			// DefaultTableModel pads or truncates each row to the column count.
			tableModel.addRow(s.toArray());
		}
	}

}
