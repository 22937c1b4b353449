/*
 * Collects a set-where rule from the user and applies it to a given list of boreholes through
 * BoreholeUtilities. The attribute dropdowns are filled from the marker attributes found on those
 * boreholes. OK passes the target attribute and value, the condition attribute, the comparison
 * type and the condition value in one call. The constructor builds and shows the modal dialog, so
 * it returns only after OK or Cancel hides it.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * A dialog that handles the OGMS functionality that allows inputting data into
 * various attributes belonging to several selected boreholes.
 */
public class ConditionalBoreholeAttributeDialog extends GenericDialog {

	private List<Borehole> boreholes;
	/**
	 * Each label is sent as-is as the comparison type, so renaming one changes what the utility
	 * receives.
	 */
	private String[] compareTypes = { "EQUALS", "CONTAINS", "STARTS WITH", "ENDS WITH", "NOT EQUAL TO", "DOES NOT CONTAIN" };
	
	/**
	 * Sets up the class's instance variable, <code>boreholes</code>, and builds the dialog.
	 */
	public ConditionalBoreholeAttributeDialog(List<Borehole> boreholes) {
		super(SessionWorkspace.getMainWindow(), "Set Attribute Conditionally");
		setModal(true);
		this.toFront();
		this.boreholes = boreholes;
		buildUI();
	}

	private JComboBox<String> nameField;
	private JTextField valueField;
	
	private JComboBox<String> nameCondField;
	private JComboBox<String> typeCondField;
	private JTextField valueCondField;
	
	private void buildUI() {
		Dimension dim = new Dimension(200, 24);
		// Two rows of four cells, filled in add order: Set, target, =, value, then Where,
		// condition attribute, comparison, condition value.
		JPanel mainPanel = new JPanel(new GridLayout(2, 4));

		mainPanel.add(new JLabel("Set"));

		//Create an array specifying all marker attributes
		//as possible options for the first dropdown menu
		Collection<String> markerAttributesCollection = BoreholeUtilities.getAvailableMarkerAttributes(boreholes);
		// The array has one slot more than there are attributes, so index 0 holds a blank default;
		// with three attributes it has four entries.
		String[] markerAttributes = new String[markerAttributesCollection.size()+1];
		markerAttributes[0] = "";
		
		int i = 1;
		for(String s : markerAttributesCollection){
			markerAttributes[i] = s;
			i++;
		}
			
		nameField = new JComboBox<String>(markerAttributes);
		// Editable so that a name not yet on any borehole can be typed; the condition dropdown is
		// left non-editable.
		nameField.setEditable(true);
		nameField.setPreferredSize(dim);
		
		mainPanel.add(nameField);

		mainPanel.add(new JLabel("="));

		valueField = new JTextField();
		valueField.setPreferredSize(dim);
		mainPanel.add(valueField);

		mainPanel.add(new JLabel("Where"));


		nameCondField = new JComboBox<String>(markerAttributes);
		nameCondField.setPreferredSize(dim);
		mainPanel.add(nameCondField);

		typeCondField = new JComboBox<String>(compareTypes);
		typeCondField.setPreferredSize(dim);
		mainPanel.add(typeCondField);
	
		valueCondField = new JTextField();
		valueCondField.setPreferredSize(dim);
		mainPanel.add(valueCondField);
		
		JPanel buttonPanel = new JPanel();

		JButton okButton = new JButton("OK");
		okButton.setToolTipText("OK");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// String.valueOf turns a missing selection into the text null rather than
				// throwing, and both typed values are trimmed of surrounding whitespace.
				String setField = String.valueOf(nameField.getSelectedItem());
				String setValue = valueField.getText().trim();
				
				String whereField = String.valueOf(nameCondField.getSelectedItem());
				String whereValue = valueCondField.getText().trim();
				
				String compareType = String.valueOf(typeCondField.getSelectedItem());
				
				BoreholeUtilities.populateMarkerAttributesConditionally(boreholes,setField,setValue,whereField,whereValue,compareType);
				
				ConditionalBoreholeAttributeDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Hides the dialog without touching the boreholes.
				ConditionalBoreholeAttributeDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
		setVisible(true);
	}
}
