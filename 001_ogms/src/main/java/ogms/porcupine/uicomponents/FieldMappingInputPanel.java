package ogms.porcupine.uicomponents;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Panel for input/display of a field mapping for tables, displays a field
 * selector and a label field.  
 */
public class FieldMappingInputPanel extends JPanel{
	private BoreholeDataset dataset = null;
	
	private JComboBox<String> dataTableCombo;
	private JComboBox<String> fieldCombo;
	private JTextField labelField;
	
	/**
	 * Instances come only from newInstance.
	 */
	private FieldMappingInputPanel(BoreholeDataset bds){
		dataset = bds;
		build();
	}
	
	/**
	 * Creates a new panel for the given dataset.
	 * @param bds the borehole dataset to take tables and fields from
	 * @return the new panel
	 */
	public static FieldMappingInputPanel newInstance(BoreholeDataset bds){
		return new FieldMappingInputPanel(bds);
	}
	
	/*
	 * Build the UI
	 */
	private void build(){
		// Three label/control rows; the order of the add calls fixes each cell's position.
		setLayout(new GridLayout(3, 2));
		add(new JLabel("Data Table"));
		dataTableCombo = new JComboBox<String>();
		fieldCombo = new JComboBox<String>();
		
		dataTableCombo.addItem("<< GEOLOGY INTERVALS >>");
		// Attached after the first item, so that item's automatic selection fires nothing and the
		// field list stays empty until the user picks a table.
		dataTableCombo.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ tableChanged(); }});
		for (String s : dataset.getTableManager().getTableNames())
			dataTableCombo.addItem(s);
		add(dataTableCombo);
		
		add(new JLabel("Data Field"));
		add(fieldCombo);
		
		add(new JLabel("Label"));
		labelField = new JTextField();
		add(labelField);
	}
	
	/*
	 * Called when a new table has been selected by the user
	 */
	private void tableChanged(){
		fieldCombo.removeAllItems();
		// A null selection becomes the text "null" and is looked up as a table name.
		String selectedTable = ""  + dataTableCombo.getSelectedItem();
		//if user has selected geology intervals a special list of attributes is constructed
		if (selectedTable.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
			Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(dataset.getBoreholes());
			List<String> fieldOptions = new ArrayList<String>();
			fieldOptions.addAll(attrs);
			// Marker attributes are sorted; table columns below keep the table's own order. The
			// placeholder sits at index 0 in both cases.
			Collections.sort(fieldOptions);
			fieldCombo.addItem(">>> SELECT FIELD <<<");
			for (String s : fieldOptions)
				fieldCombo.addItem(s);  
		}else{
			//else just list the attributes in the table
			Table t = dataset.getTableManager().getTable(selectedTable);
			// An unknown table leaves the field list empty, without the placeholder.
			if (t!=null){
				fieldCombo.addItem(">>> SELECT FIELD <<<");
				for (String s : t.getColumnNamesAsArray())
					fieldCombo.addItem(s);  
			}
		}
	}
}
