/*
 * Asks for a name and a type and builds a new Feature from them. The dialog is made modal before
 * it is shown, so setVisible(true) at the end of the constructor blocks until OK or Cancel hides
 * it; the caller then reads getFeature. The type list starts with "Generic", followed by the
 * values of the FEATURE_TYPES dictionary.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.Feature;

public class FeatureDialog extends GenericDialog
{
	
	private JTextField nameField;
	private JComboBox<Object> typeCombo;
	/**
	 * Stays null after Cancel, or after OK with a blank name.
	 */
	private Feature feature;
	
	public FeatureDialog()
	{
		super(SessionWorkspace.getMainWindow(), "Create New Feature");
		setIconImage(ResourceLoader.getInstance().getImage("feature.gif"));
		setModal(true);
		// Components are built before the size is set and the dialog is shown.
		buildUI();
		setSize(475,150);
		setVisible(true);
	}
	
	private void buildUI()
	{
		setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel(new GridLayout(2,2));
		
		mainPanel.add(new JLabel("Name"));
		
		nameField = new JTextField();
		mainPanel.add(nameField);
		
		mainPanel.add(new JLabel("Type"));
		typeCombo = new JComboBox<Object>();
		typeCombo.addItem("Generic");
		Dictionary dic = SessionWorkspace.getDictionaryManager().getDictionary("FEATURE_TYPES");
		for (DictionaryEntry de : dic.getEntriesAsList()) {
		    typeCombo.addItem(de.getValue());
		}
		mainPanel.add(typeCombo);
		
		add(mainPanel, BorderLayout.CENTER);
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			// Builds the feature before hiding, because hiding returns control to the code that
			// created the dialog.
			buildFeature();
			setVisible(false);
		    }
		});
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setVisible(false);
		    }
		});
		
		p.add(okButton);
		p.add(cancelButton);
		
		add(p, BorderLayout.SOUTH);
	}
	
	private void buildFeature()
	{
		String name = nameField.getText();
		// A name such as "   " trims to length 0, so no feature is made, yet the dialog still
		// closes.
		if (name.trim().length() == 0) {
			return;
		}
		feature = new Feature();
		// The name is stored untrimmed, so " Fault " keeps its spaces.
		feature.setName(name);
		// The empty-string concatenation turns the selected item into text. "Generic" is always
		// the first item, so a selection exists.
		String type = ""+typeCombo.getSelectedItem();
		feature.setType(type);
	}
	
	public Feature getFeature()
	{
		return feature;
	}
}
