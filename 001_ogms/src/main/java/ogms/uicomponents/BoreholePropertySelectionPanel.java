/*
 * Holds four linked combos for folder, test class, result field and optional depth field, laid out
 * as label and control pairs. Choosing a folder clears and refills the lower three, and choosing a
 * test class refills both field lists. Options come from BoreholeUtilities queries over the whole
 * borehole list, sorted and preceded by a prompt entry. The getters return selections via string
 * concatenation, so an empty selection yields "null".
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * <p>Allows the user to configure a borehole marker measurement property.</p>
 */
public class BoreholePropertySelectionPanel extends JPanel{
	
	/**
	 * Placeholder for combos that do not apply to interval logs; they are disabled after it is
	 * added.
	 */
	private static final String NOT_APPLICABLE = "N/A";

	/**List of boreholes*/
	private List<Borehole> data;
	/**Combo box with the data folder*/
	private JComboBox<String> folderCombo;
	/**Combo box with the test group/class*/
	private JComboBox testGroupCombo;
	/**Combo box with the result field to plot*/
	private JComboBox fieldNameCombo;
	/**Combo box with an alternative field which holds the depth of the measurement*/
	private JComboBox altDepthFieldCombo;
	
	private BoreholePropertySelectionPanel(final List<Borehole> b){
		data = b;
		buildUI();
	}
	
	public static BoreholePropertySelectionPanel newInstance(final List<Borehole> b){
		return new BoreholePropertySelectionPanel(b);
	}
	
	private void buildUI(){
		// Four rows of two cells, with each label placed directly before its combo.
		JPanel controlPanel = new JPanel(new GridLayout(4,2));
		setLayout(new BorderLayout());
		add(controlPanel, BorderLayout.CENTER);
		
		folderCombo = new JComboBox<String>();
		folderCombo.setPreferredSize(new Dimension(200,24));
		folderCombo.addItem(">>> SELECT FOLDER <<<");
		folderCombo.addItem("In-Situ Test");
		folderCombo.addItem("Sample Test");
		folderCombo.addItem("Interval Log");
		// Registered after the four items are added, so building the panel does not trigger
		// folderChanged.
		folderCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				folderChanged();
			}
		});
		String folderTTT = "Choose the top-level folder that contains the measurement data";
		String groupTTT = "Choose the test group that contains the measurement data";
		String resultTTT = "Choose the field that contains the measurement values";
		String altDepthTTT = "[OPTIONAL] Choose the field that contains the depth value";
		JLabel folderLabel = new JLabel("Data Folder");
		folderLabel.setToolTipText(folderTTT);
		controlPanel.add(folderLabel);
		folderCombo.setToolTipText(folderTTT);
		controlPanel.add(folderCombo);
		testGroupCombo = new JComboBox<String>();
		testGroupCombo.setEditable(true);
		// Swing also fires this listener when folderChanged empties this combo or adds a first
		// item that becomes selected, so testClassChanged runs during folder changes as well as
		// user picks.
		testGroupCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				testClassChanged();
			}
		});
		testGroupCombo.setToolTipText(groupTTT);
		JLabel groupLabel = new JLabel("Test Class");
		groupLabel.setToolTipText(groupTTT);
		controlPanel.add(groupLabel);
		controlPanel.add(testGroupCombo);
		fieldNameCombo = new JComboBox<String>();
		fieldNameCombo.setEditable(true);
		fieldNameCombo.setToolTipText(resultTTT);
		JLabel fieldLabel = new JLabel("Result Field");
		fieldLabel.setToolTipText(resultTTT);
		controlPanel.add(fieldLabel);
		controlPanel.add(fieldNameCombo);
		altDepthFieldCombo = new JComboBox<String>();
		altDepthFieldCombo.setEditable(true);
		altDepthFieldCombo.setToolTipText(altDepthTTT);
		JLabel depthLabel = new JLabel("Depth Field");
		depthLabel.setToolTipText(altDepthTTT);
		controlPanel.add(depthLabel);
		controlPanel.add(altDepthFieldCombo);
	}
	
	private void folderChanged(){
		String folderName = folderCombo.getSelectedItem() + "";
		System.out.println("Data folder changed to " + folderName);
				
		// Requires a non-empty borehole list, because data.get(0) throws on an empty one before
		// any combo is reset.
		Borehole bh = data.get(0);
		
		testGroupCombo.removeAllItems();
		testGroupCombo.setEnabled(true);
		fieldNameCombo.removeAllItems();
		fieldNameCombo.setEnabled(true);
		altDepthFieldCombo.removeAllItems();
		altDepthFieldCombo.setEnabled(true);
		
		// The prompt entry matches no branch, so all three lower combos are left empty and
		// enabled.
		if(folderName.equalsIgnoreCase("Interval Log")){
			// Adding this first item selects it and fires testClassChanged, which fills the field
			// lists; the two clears below discard that output before the interval attributes are
			// added.
			testGroupCombo.addItem(NOT_APPLICABLE);
			fieldNameCombo.removeAllItems();
			altDepthFieldCombo.removeAllItems();
			testGroupCombo.setEnabled(false);
			altDepthFieldCombo.addItem(NOT_APPLICABLE);
			altDepthFieldCombo.setEnabled(false);
			if(data != null && data.size() > 0){
			Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(data);
			List<String> fieldOptions = new ArrayList<String>();
			fieldOptions.addAll(attrs);
			Collections.sort(fieldOptions);
			fieldNameCombo.addItem(">>> SELECT FIELD <<<");
			for(String s:fieldOptions)fieldNameCombo.addItem(s);
			}
		}else if(folderName.equalsIgnoreCase("In-Situ Test")){
			Set<String> attrs = BoreholeUtilities.getInSituGroups(data);
			// A null or empty group set shows a warning and puts a placeholder entry in the group
			// combo.
			if(attrs != null && !attrs.isEmpty()){
				List<String> groupOptions = new ArrayList<String>();
				groupOptions.addAll(attrs);
				Collections.sort(groupOptions);
				testGroupCombo.addItem(">>> SELECT GROUP <<<");
				for(String s:groupOptions)testGroupCombo.addItem(s);	
			}else{
				JOptionPane.showMessageDialog(this, "The In-Situ folder contains no test groups", "No Attributes", JOptionPane.WARNING_MESSAGE);
				testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
			}		
		}else if(folderName.equalsIgnoreCase("Sample Test")){
			Set<String> attrs = BoreholeUtilities.getSampleGroups(data);
			if(attrs != null && !attrs.isEmpty()){
				List<String> groupOptions = new ArrayList<String>();
				groupOptions.addAll(attrs);
				Collections.sort(groupOptions);
				testGroupCombo.addItem(">>> SELECT GROUP <<<");
				for(String s:groupOptions)testGroupCombo.addItem(s);			
			}else{
				JOptionPane.showMessageDialog(this, "The samples folder contains no test groups", "No Attributes", JOptionPane.WARNING_MESSAGE);
				testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
			}
			
		}
				
	}
	
	private void testClassChanged(){
		fieldNameCombo.removeAllItems();
		altDepthFieldCombo.removeAllItems();
		
		// The null check covers only a null first element; an empty list throws here.
		Borehole b = data.get(0);
		if(b!=null){
			String selectedFolder = folderCombo.getSelectedItem() + "";
			String selectedTestClass = testGroupCombo.getSelectedItem() + "";
			List<String> availableTestResultNames = new ArrayList<String>();
			// Every folder other than "In-Situ Test", including the prompt and "Interval Log",
			// queries sample result fields.
			if(selectedFolder.equalsIgnoreCase("In-Situ Test")){
				availableTestResultNames.addAll(BoreholeUtilities.getInSituResultFieldsByGroup(data, selectedTestClass));
			}else{ 
				availableTestResultNames.addAll(BoreholeUtilities.getSampleResultFieldsByGroup(data, selectedTestClass));
			}
			
			// Both field combos receive the same sorted names; the depth combo's prompt marks it
			// as optional.
			Collections.sort(availableTestResultNames);
			fieldNameCombo.addItem(">>> SELECT FIELD <<<");
			altDepthFieldCombo.addItem(">>> SELECT FIELD [OPTIONAL] <<<");
			for(String s:availableTestResultNames){
				fieldNameCombo.addItem(s);
				altDepthFieldCombo.addItem(s);
			}
		}
			
		System.out.println("Class changed to " + testGroupCombo.getSelectedItem());
	}
	
	/**
	 * Concatenation turns a missing selection into the string "null"; the dialog's mapping treats
	 * that as the interval folder.
	 */
	public String getSelectedFolder(){
		return folderCombo.getSelectedItem() + "";
	}
	
	public String getSelectedTestGroup(){
		return testGroupCombo.getSelectedItem() + "";
	}
	
	public String getSelectedFieldName(){
		return fieldNameCombo.getSelectedItem() + "";
	}

}
