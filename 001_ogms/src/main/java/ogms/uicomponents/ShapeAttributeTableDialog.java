/*
 * The two constructors, one for shape layers and one for point layers, pass the layer's name,
 * field names and items to buildUI. buildUI makes one column per field, in sorted order, and one
 * row per item. Each cell is read from the item's auxiliary attributes by field name and cannot be
 * edited. Clicking a column header sorts the rows.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * A read-only table of the attributes of the shapes of a shape layer, or of the points of a point
 * layer: one row per item, one column per attribute name. It shows itself when built.
 */
public class ShapeAttributeTableDialog extends GenericDialog {

	public ShapeAttributeTableDialog(MapShapeLayer layer) {
		buildUI(layer.getName(), layer.getAvailableFields(), layer.getShapes());
	}

	public ShapeAttributeTableDialog(MapPointLayer layer) {
		buildUI(layer.getName(), layer.getAvailableFields(), layer.getPoints());
	}

	private void buildUI(String name, Set<String> fieldSet, List<? extends FlexibleAttribution> items) {
		setTitle("Attribute Table - " + name);
		setIconImage(ResourceLoader.getInstance().getImage("shapes.gif"));

		// Copies the set into a list so the columns get a fixed sorted order; for example,
		// {"NAME","AREA"} becomes AREA, then NAME.
		List<String> fields = new ArrayList<String>(fieldSet);
		Collections.sort(fields);
		DefaultTableModel model = new DefaultTableModel(fields.toArray(), 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (FlexibleAttribution item : items) {
			Object[] row = new Object[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				// Uses the same index as the header list, so each value lands under its own
				// field's column.
				row[i] = item.getAuxiliaryAttributes().getAttributeValue(fields.get(i));
			}
			model.addRow(row);
		}
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		// Columns keep their own widths and the scroll pane scrolls sideways, rather than
		// squeezing many fields into 700 px.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(700, 400));
		add(scrollPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setVisible(true);
	}
}
