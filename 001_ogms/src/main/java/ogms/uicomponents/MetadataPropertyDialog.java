package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;

/**
 * A dialog for the creation and editing of MetadataEntry objects
 *
 */
public class MetadataPropertyDialog extends GenericDialog {

	private MetadataRecord record;
	/**
	 * createdEntry is set only when Save is pressed while creating a new entry. It stays null on
	 * edit or cancel.
	 */
	private MetadataEntry entry, createdEntry;
	
	private JTextField nameField;
	private JTextField valueField;
	private JTextField descriptionField;
	private JTextField pathField;
	
	private JComboBox citationCombo;
	
	private static final String DEFAULT_COMBO_VALUE = "NOT SPECIFIED";
	
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Builds and shows the modal dialog
	 * @param metaRecord the record to add a new entry to
	 * @param metaEntry the entry to edit, or null to create a new one
	 */
    public MetadataPropertyDialog(MetadataRecord metaRecord, MetadataEntry metaEntry) {
    	/* set default dialog settings */
    	setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage("metanotes.gif"));
		
		if(metaEntry == null){
			setTitle("Create Metadata Entry");
		}
		else{
			setTitle("Edit Metadata Entry");
		}
		
		record = metaRecord;
		entry = metaEntry;
		
		buildUI();
    	
        // setVisible blocks because the dialog is modal, so entryCreated and getCreatedEntry are
        // only meaningful after the constructor returns.
        setVisible(true);
    }
    
    /**
     * Builds and lays out the UI components
     */
    private void buildUI() {
    	
    	/* create new entry pane */
    	JPanel fieldsPanel = new JPanel(new GridLayout(5,2));
    	
    	Dimension dim = new Dimension(400, 24);
    	
    	// fields
        nameField = new JTextField();
        nameField.setPreferredSize(dim);
        valueField = new JTextField();
        valueField.setPreferredSize(dim);
        descriptionField = new JTextField();
        descriptionField.setPreferredSize(dim);
        pathField = new JTextField();
        pathField.setPreferredSize(dim);
        
        if(entry != null){
        	nameField.setText(entry.getName());
        	valueField.setText(entry.getValue());
        	descriptionField.setText(entry.getDescription());
        	pathField.setText(entry.getPath());
        }
        
		fieldsPanel.add(new JLabel("Name"));
    	fieldsPanel.add(nameField);
    	
    	fieldsPanel.add(new JLabel("Value"));
    	fieldsPanel.add(valueField);
    	
    	fieldsPanel.add(new JLabel("Description"));
        fieldsPanel.add(descriptionField);
    	
    	fieldsPanel.add(new JLabel("Path/URL"));
        fieldsPanel.add(pathField);
        
        if(entry != null){
        	// When editing, the entry's current reference is preselected in the combo.
        	citationCombo = buildCitationCombo(entry.getReferenceID());
        }
        else{
        	citationCombo = buildCitationCombo(null);
        }
        fieldsPanel.add(new JLabel("Citation"));
        fieldsPanel.add(citationCombo);
        
        /* create buttons */
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        
        okButton = new JButton("Save");
        okButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){
        		ok();
        		setVisible(false);
        	}
        });
        
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){
        		setVisible(false);
        	}
        });
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
		
        /* layout dialog to finish */
		add(fieldsPanel, BorderLayout.CENTER);
    	add(buttonPanel, BorderLayout.SOUTH);
    	pack();
    }
    
    /**
     * Creates a new entry or updates the edited one from the field values
     */
    private void ok(){
    	// With no entry, Save builds a new entry and adds it to the record. When editing, the
    	// existing entry is changed in place and the record is not touched.
    	if(entry == null){
    		MetadataEntry me = new MetadataEntry();
	    	me.setName(nameField.getText());
	    	me.setValue(valueField.getText());
	    	me.setDescription(descriptionField.getText());
	    	me.setPath(pathField.getText());
	    	Object o = citationCombo.getSelectedItem();
	    	BasicReference citationVal = null;
			// The placeholder string is the first combo item. Choosing it sets no reference, so an
			// edited entry keeps its old reference.
			if(!o.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
					o instanceof BasicReference){
				citationVal = (BasicReference)o;
				me.setReference(citationVal.getID());
			}
	    	record.addEntry(me);
	    	setCreatedEntry(me); /* note - to get access to this entry, query entryCreated() first and then getCreatedEntry() */
	    	System.out.println("Created a new entry");
    	}
    	else{ /* editing existing entry */
    		entry.setName(nameField.getText());
	    	entry.setValue(valueField.getText());
	    	entry.setDescription(descriptionField.getText());
	    	entry.setPath(pathField.getText());
	    	Object o = citationCombo.getSelectedItem();
	    	BasicReference citationVal = null;
			if(!o.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
					o instanceof BasicReference){
				citationVal = (BasicReference)o;
				entry.setReference(citationVal.getID());
			}
	    	System.out.println("Edited an entry");
    	}
    }
    
    /**
     * Whether a new entry was created by this dialog
     * @return true if an entry was created
     */
    public boolean entryCreated(){
    	// Returns true only after Save was pressed while creating an entry.
    	if(getCreatedEntry() != null){
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Get the newly-created entry
	 * @return the new entry
	 */
	public MetadataEntry getCreatedEntry() {
		return createdEntry;
	}
	
	/**
	 * Set the newly created entry
	 */
	private void setCreatedEntry(MetadataEntry createdEntry) {
		this.createdEntry = createdEntry;
		System.out.println("entryCreated()? "+entryCreated());
	}
    
    /**
     * Builds the combo of available references
     * @param refID the ID of the reference to preselect, or null
     * @return the combo
     */
	private JComboBox buildCitationCombo(String refID){
		JComboBox combo = new JComboBox();
		/* add tool tip */
		combo.setToolTipText("Choose reference");
		/* default value for combo */
		combo.addItem(DEFAULT_COMBO_VALUE);
		// With no reference manager or a null collection, the combo holds only the placeholder.
		if(SessionWorkspace.getReferenceManager() != null){
			Collection<BasicReference> refs = SessionWorkspace.getReferenceManager().getAllReferences();
			if(refs != null){
				for (BasicReference br : refs) {
					combo.addItem(br);
					if(refID != null){
						// IDs match case-insensitively. If several references match, the last one
						// wins; if none match, the placeholder stays selected.
						if(refID.equalsIgnoreCase(br.getID())){
							combo.setSelectedItem(br);
						}
					}
				}
			}
		}
		return combo;
	}
}
