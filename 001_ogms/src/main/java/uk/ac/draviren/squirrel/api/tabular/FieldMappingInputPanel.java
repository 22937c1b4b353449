/*
 * Builds a small Swing form for choosing where a track takes its data from: a source table, a
 * field in that table and a display label. The table list starts with a geology-intervals entry
 * and then lists the dataset's table names. Choosing a table refills the field list through
 * tableChanged. When a TrackDefinitionObject is given, its stored table, field and label preselect
 * the form, and the three getters read back the current choices as trimmed text.
 */
package uk.ac.draviren.squirrel.api.tabular;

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
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;

public class FieldMappingInputPanel extends JPanel
{
	private BoreholeDataset dataset = null;
	
	private JComboBox<String> dataTableCombo;
	
	private JComboBox<String> fieldCombo;
	
	private JTextField labelField;
	
	private TrackDefinitionObject tdo;
	
	private String altFieldLabel;
	
	private String altTableLabel;
	
	private FieldMappingInputPanel(BoreholeDataset boreholeDataset,
	                               TrackDefinitionObject trackDefinition)
	{
		this.dataset = boreholeDataset;
		this.tdo = trackDefinition;
		build();
	}
	
	/**
	 * The alternative labels are stored before build runs because build reads them to caption the
	 * table and field rows.
	 */
	private FieldMappingInputPanel(BoreholeDataset boreholeDataset,
	                               TrackDefinitionObject trackDefinition,
	                               String altTableLabel,
	                               String altFieldLabel)
	{
		this.dataset = boreholeDataset;
		this.tdo = trackDefinition;
		this.setAlternativeTableLabel(altTableLabel);
		this.setAlternativeFieldLabel(altFieldLabel);
		build();
	}
	
	public static FieldMappingInputPanel newInstance(BoreholeDataset boreholeDataset,
	                                                 TrackDefinitionObject trackDefinition)
	{
		return new FieldMappingInputPanel(boreholeDataset,trackDefinition);
	}
	
	public static FieldMappingInputPanel newInstance(BoreholeDataset boreholeDataset,
                                                     TrackDefinitionObject trackDefinition,
                                                     String altTableLabel,
                                                     String altFieldLabel)
    {
       return new FieldMappingInputPanel(boreholeDataset,trackDefinition,altTableLabel,altFieldLabel);
    }
	
	private void setAlternativeFieldLabel(String altFieldLabel)
	{
		this.altFieldLabel = altFieldLabel;
	}
	
	private void setAlternativeTableLabel(String altTableLabel)
	{
		this.altTableLabel = altTableLabel;
	}
	
	/**
	 * Fills a 3 by 2 grid row by row: table caption and list, field caption and list, then the
	 * Label caption and text field. The add calls must therefore stay in this order.
	 */
	private void build()
	{
		setLayout(new GridLayout(3,2));
		
		String tableLabel = "Data Table";
		if(this.altTableLabel != null)
			if(this.altTableLabel.trim().length() > 0)
				tableLabel = this.altTableLabel.trim();
		
		add(new JLabel(tableLabel));
		dataTableCombo = new JComboBox<String>();

		fieldCombo = new JComboBox<String>();
		
		dataTableCombo.addItem("<< GEOLOGY INTERVALS >>");
		// Attached after the first entry is added, so adding that entry does not call
		// tableChanged. fieldCombo already exists here because the listener clears and fills it.
		dataTableCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tableChanged();
			}			
		});		
		for(String tableName : this.dataset.getTableManager().getTableNames())
		{
			dataTableCombo.addItem(tableName);
		}
		add(dataTableCombo);
		
		String fieldLabel = "Data Field";
		if(this.altFieldLabel != null)
			if(this.altFieldLabel.trim().length() > 0)
				fieldLabel = this.altFieldLabel.trim();		
		add(new JLabel(fieldLabel));
		add(fieldCombo);
		
		String tableStr = "<< GEOLOGY INTERVALS >>";
		if(this.tdo!=null)
		{
			tableStr = this.tdo.getFolderMapping();
		}
		// setSelectedItem fires the listener, so tableChanged fills the field list here, before
		// the stored field is selected below. Swapping these steps would look for the field in an
		// empty list.
		dataTableCombo.setSelectedItem(tableStr);
		String fieldStr = "";
		if(this.tdo!=null)
		{
			fieldStr = this.tdo.getFieldMapping();
		}
		fieldCombo.setSelectedItem(fieldStr);
		
		add(new JLabel("Label"));
		String labelVal = "";
		// The stored label is used only when the track definition reports it as valid; otherwise
		// the text field starts empty.
		if(this.tdo!=null && this.tdo.hasValidLabel())
		{
			labelVal = this.tdo.getLabel();
		}
		labelField = new JTextField(labelVal);
		add(labelField);
	}
	
	/**
	 * Clears the field list and adds a select prompt first. For the geology-intervals entry it
	 * then adds the sorted names that BoreholeUtilities returns for the dataset's boreholes. For a
	 * table name it adds that table's columns in table order. A name that matches no table leaves
	 * the list empty.
	 */
	private void tableChanged()
	{
		fieldCombo.removeAllItems();
		String selectedTable = ""+this.dataTableCombo.getSelectedItem();
		if(selectedTable.equalsIgnoreCase("<< GEOLOGY INTERVALS >>"))
		{
			Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(this.dataset.getBoreholes());
			List<String> fieldOptions = new ArrayList<String>();
			fieldOptions.addAll(attrs);
			Collections.sort(fieldOptions);
			fieldCombo.addItem(">>> SELECT FIELD <<<");
			for(String fieldName : fieldOptions)
			{
				fieldCombo.addItem(fieldName);
			}
			return;
		}
		Table table = this.dataset.getTableManager().getTable(selectedTable);
		if(table!=null)
		{
			fieldCombo.addItem(">>> SELECT FIELD <<<");
			for(String columnName : table.getColumnNamesAsArray())
			{
				fieldCombo.addItem(columnName);
			}
			return;
		}
	}
	
	public String getTableMapping()
	{
		return (""+dataTableCombo.getSelectedItem()).trim();
	}
	
	/**
	 * Returns the select prompt text itself when a list was filled but no field was picked.
	 */
	public String getFieldMapping()
	{
		return (""+fieldCombo.getSelectedItem()).trim();
	}
	
	public String getLabelMapping()
	{
		return (""+labelField.getText()).trim();
	}

}
