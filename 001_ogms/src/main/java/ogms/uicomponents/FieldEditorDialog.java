package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.TemplateField;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

/**
 * FieldEditorDialog
 * <p>
 * Provides a UI allowing for the editing of TemplateFields.
 * 
 */
public class FieldEditorDialog extends GenericDialog
{
	
	private TemplateField field = null;
	
	private boolean editMade = false;
	private JTextField nameField;
	private JTextField valueField;
	private JList varListing;
	private DefaultListModel mainListingModel;
        private Document document;
	private BoreholeDataset parentFolder;
	
	/**
	 * FieldEditorDialog Constructor
	 * @param document
	 * @param field
	 * @param parent
	 * @param bds
	 */
        @SuppressWarnings("unchecked")
	public FieldEditorDialog(Document document, TemplateField field, Component parent, BoreholeDataset bds)
	{
		setLocationRelativeTo(parent);
		this.document = document;
		this.field = field;
		this.parentFolder = bds;
		buildUI();
		
		setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		this.toFront();
		
		setMinimumSize( new Dimension(400, 600));
		
		pack();
        
		// The dialog is modal, so this returns only after Apply or Cancel. editMade() can
		// therefore be read straight after construction.
		setVisible(true);
	}
	
	/**
         * buildUI
         */
	private void buildUI()
	{
		if(field != null)
		{
			setTitle("Edit Field");
		}
		else
		{
			setTitle("Create Field");
		}
		setLayout(new BorderLayout());
		add(buildEditPanel2(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
	}
	
	/**
         * buildEditPanel2
         * @return JPanel
         */
	private JPanel buildEditPanel2(){
		JPanel p1 = new JPanel(new BorderLayout()); //holds the value panel for the top region, and values within the center region
		JPanel valuePanel = new JPanel(); //this panel holds the value box
		valuePanel.setBorder(new TitledBorder("Value"));
		// Starts from the field's current value, which Apply overwrites.
		valueField = new JTextField(field != null ? field.getValue() : "");
		
		valueField.setPreferredSize(new Dimension(360, 24));
		valuePanel.add(valueField);
		
		p1.add(valuePanel, BorderLayout.NORTH);
		
		JPanel fieldPanel = new JPanel(new BorderLayout()); //holds the buttons that users can use to add fields and the actual list of all available fields
		fieldPanel.setBorder(new TitledBorder("Fields"));
		
		/* BUTTONS */
		JPanel fieldButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton insertButton = new JButton("Insert");
		insertButton.setToolTipText("Insert the highlighted field into the value at the current cursor position");
		insertButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
			// parse name..
			Object o = varListing.getSelectedValue();
			if(o == null){
			    return;
			}
			String variable = "" + o;
			
			// only insert name if user selects a field to insert
			if(!variable.startsWith("#_")) {
			    return;
			}
			
			insertDynamicField(variable);
		    }
		});
		fieldButtons.add(insertButton);
		
		JButton tabularButton = new JButton("Table Lookup");
		tabularButton.setToolTipText("Insert a value from a data table within the dataset");
		tabularButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
			tabularLookup();
		    }
		});
		fieldButtons.add(tabularButton);
		fieldPanel.add(fieldButtons, BorderLayout.NORTH);
		/* END - BUTTONS */
		
		
		/* LIST */
		varListing = new JList();
		varListing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mainListingModel = new DefaultListModel();
		// The list mixes section headers with insertable "#_" names. The Insert button relies on
		// that prefix to tell them apart.
		mainListingModel.addElement("----- STANDARD TEMPLATE FIELDS -----");
		mainListingModel.addElement("#_PAGE");
		mainListingModel.addElement("#_NUMPAGES");
		mainListingModel.addElement("#_USER");
		mainListingModel.addElement("#_DATETIME");
		mainListingModel.addElement("#_DATE");
		mainListingModel.addElement("#_TIME");
		mainListingModel.addElement("#_DAY");
		mainListingModel.addElement("#_MONTH");
		mainListingModel.addElement("#_YEAR");
		mainListingModel.addElement("----- FOLDER ATTRIBUTES -----");
		
		/* Add available folder attribute names */
		if(document != null && document.getBorehole() != null && parentFolder!=null){

		    for(String attrName : parentFolder.getAuxiliaryAttributes().getAvailableAttributeNames()){
			mainListingModel.addElement("#_FOLDER." + attrName);
		    }

		    ExternalProject externalProject = ProjectManager.getExternalProjectByContents(parentFolder); 

		    if (externalProject != null) {
			// Add external project main table (if present)

			AuxiliaryAttributes pattrs = externalProject.getMainDataAsAuxiliaryAttributes();

			if (pattrs != null && !pattrs.isEmpty()) {

			    // Project main-table names use the same "#_FOLDER." prefix as folder attributes.
			    // The list model keeps duplicates, so a name present in both appears twice.
			    for(String attrName : pattrs.getAvailableAttributeNames()){
				mainListingModel.addElement("#_FOLDER." + attrName);
			    }
			}
		    }
		}
		mainListingModel.addElement("----- KEY BOREHOLE ATTRIBUTES -----");
		mainListingModel.addElement("#_BOREHOLE.X");
		mainListingModel.addElement("#_BOREHOLE.Y");
		mainListingModel.addElement("#_BOREHOLE.COLLAR_HEIGHT");
		mainListingModel.addElement("#_BOREHOLE.LOCATION_ID");
		mainListingModel.addElement("#_BOREHOLE.NAME");
		mainListingModel.addElement("----- OTHER AVAILABLE BOREHOLE ATTRIBUTES -----");
		if(document != null && document.getBorehole() != null){
		    
		    //Get available attr names from borehole
		    AuxiliaryAttributes aa = document.getBorehole().getAuxiliaryAttributes();
		    if(aa != null && !aa.isEmpty()){
			for(AuxiliaryAttribute attr : aa.getAuxiliaryAttributes().values()){
			    if(attr!=null && attr.getName()!=null){
				String attrName = attr.getName();
				// Spaces become underscores so the name stays one token. For example, "Drill
				// Method" gives "#_BOREHOLE.Drill_Method". Folder names above are added unchanged.
				attrName = attrName.replaceAll(" ", "_");
				mainListingModel.addElement("#_BOREHOLE." + attrName);
			    }
			}
		    }
		}

		// This is the list actually shown, built on the filled model.
		varListing = new JList(mainListingModel);
		varListing.setBorder(BorderFactory.createLoweredBevelBorder());
		/* END - LIST */
		
		JPanel listPanel = new JPanel();
		listPanel.setMinimumSize(new Dimension(200, 200));
		listPanel.setLayout(new BorderLayout());
		
		listPanel.add(new JScrollPane(varListing), BorderLayout.CENTER);
		fieldPanel.add(listPanel, BorderLayout.CENTER);
		
		p1.add(fieldPanel, BorderLayout.CENTER);
		
		return p1;
	}//eof method
	
	/**
	 * insertDynamicField
	 * @param variable
	 */
	private void insertDynamicField(String variable){
	    // The caret is clamped to 0 or more so the substring split below stays in range.
	    int cPos = Math.max(valueField.getCaretPosition(), 0);
	    String valStr = valueField.getText();
	    
	    String newVal = "";
	    
	    // Inserts the variable at the caret, adding a single space only where the neighbouring
	    // text has none. With "#_PAGE": caret 0 in "abc" gives "#_PAGE abc"; caret 3 in "abc def"
	    // gives "abc #_PAGE def"; caret at the end of "abc" gives "abc #_PAGE".
	    if(valStr.length() != 0 && (cPos != valStr.length())){
		// so, either caret pos is 0 (start of box) or
		// elsewhere inside a box which contains at least 1 character

		if(cPos == 0){
		    if (!valStr.startsWith(" ")) {
			variable += " ";
		    }
		    newVal = variable + valStr;
		} else {
		    // so caret pos is somewhere else..
		    // so come up with 2 subsets of value str and insert text between.
		    String s1 = valStr.substring(0, cPos);
		    String s2 = valStr.substring(cPos);

		    if (!s1.endsWith(" ")) {
			variable = " " + variable;
		    }

		    if (!s2.startsWith(" ")) {
			variable = variable + " ";
		    }
		    newVal = s1 + variable + s2;
		}
	    } else {
		// so either caret pos is at the end of the box (also the start)
		if (!valStr.endsWith(" ")) {
		    variable = " " + variable;
		}
		newVal = valStr + variable;
	    }
	    
	    valueField.setText(newVal);
	}//eof method

	/**
	 * tabularLookup
	 */
	private void tabularLookup(){
	    TabularFieldMappingInputDialog mappingDialog = TabularFieldMappingInputDialog.newInstance(parentFolder, null);
	    mappingDialog.setVisible(true);

	    // User cancelled
	    if(mappingDialog.cancelled()){
		// Cancelling leaves the value field untouched.
		return;
	    }

	    FieldMappingInputPanel inputsPanel = mappingDialog.getInputsPanel();

	    String tableName = inputsPanel.getTableMapping();
	    String fieldName = inputsPanel.getFieldMapping();
	    
	    // Spaces become '~' so the variable contains no spaces, which insertDynamicField uses as
	    // separators. For example, table "Lith Codes" and field "Top Depth" give
	    // "#_TABLE.Lith~Codes.Top~Depth".
	    tableName = tableName.replace(' ', '~');
	    fieldName = fieldName.replace(' ', '~');
	    
	    String variable = "#_TABLE." + tableName + "." + fieldName;
	    
	    System.out.println("ADDING VARIABLE ENTRY OF: " + variable);
	    insertDynamicField(variable);
	}
	
	/**
	 * buildEditPanel
	 * @return JPanel
	 */
	@SuppressWarnings("unused")
	private JPanel buildEditPanel(){
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1,2));
		
		varListing = new JList();
		varListing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		mainListingModel = new DefaultListModel();
		
		// Add standard template fields
		mainListingModel.addElement("#_PAGE");
		mainListingModel.addElement("#_NUMPAGES");
		
		// Add available borehole attribute names
		
		if(document != null && document.getBorehole() != null){
		    
		    //Get available attr names from borehole
		    AuxiliaryAttributes aa = document.getBorehole().getAuxiliaryAttributes();
		    if(aa != null && !aa.isEmpty()){
			
			for(AuxiliaryAttribute attr : aa.getAuxiliaryAttributes().values()){
			    
			    if(attr!=null && attr.getName()!=null){

				String attrName = attr.getName();
				if(attrName.contains(" ")) {
				    attrName.replaceAll(" ", "_");
				}
				// Add references to the following entries:
				// %_B.<FIELD_NAME>
				mainListingModel.addElement("%_B." + attr.getName());
			    }
			}

		    }
		}
		
		/* Finally, add the geoff value */
		mainListingModel.addElement("%_B.GEOFF");
		
		varListing = new JList(mainListingModel);
		
		varListing.setBorder(BorderFactory.createLoweredBevelBorder());
		
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(2,3));
		
		nameField = new JTextField(field.getFieldName());
		p.add(new JLabel("Name"));
		p.add(nameField);
		p.add(new JLabel("(optional)"));
		
		valueField = new JTextField(field.getValue());
		p.add(new JLabel("Value"));
		p.add(valueField);
		
		JButton addVarButton = new JButton("Insert Variable");
		addVarButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{	

			    Object o = varListing.getSelectedValue();
			    if(o==null){
				return;
			    }

			    String variable = "" + o;
			    int cPos = Math.max(valueField.getCaretPosition(), 0);
			    String valStr = valueField.getText();
			    String newVal = "";
			    
			    if(valStr.length() != 0 && (cPos != valStr.length())){
				// so, either caret pos is 0 (start of box) or
				// elsewhere inside a box which contains at least 1 character
				
				if(cPos == 0){
				    if (!valStr.startsWith(" ")) {
					// need to add a space to separate out field variable
					variable += " ";
				    }

				    newVal = variable + valStr;
				    
				}else{
				    // so caret pos is somewhere else..
				    // so come up with 2 subsets of value str and insert text between.
				    String s1 = valStr.substring(0, cPos);
				    String s2 = valStr.substring(cPos);

				    if (!s1.endsWith(" ")) {
					// need to add a space to separate out field variable

					variable = " " + variable;
				    }

				    if (!s2.startsWith(" ")) {
					variable = " " + variable;
				    }

				    newVal = s1 + variable + s2;
				}
			    }else{
				// so either caret pos is at the end of the box (also the start)
				if (!valStr.endsWith(" ")) {
				    // need to add a space to separate out field variable
				    variable = " " + variable;
				}

				newVal = valStr + variable;
			    }
			    
			    valueField.setText(newVal);
			}
		    });
		addVarButton.setToolTipText("Insert a variable value");
		p.add(addVarButton);
		
		
		JPanel listPanel = new JPanel();
		listPanel.setMinimumSize(new Dimension(200, 200));
		listPanel.setLayout(new BorderLayout());
		
		listPanel.add(new JScrollPane(varListing), BorderLayout.CENTER);
		
		mainPanel.add(p, BorderLayout.CENTER);
		mainPanel.add(listPanel, BorderLayout.EAST);
		
		return mainPanel;
	}
	
	/**
	 * buildButtonPanel
	 * @return JPanel
	 */
	private JPanel buildButtonPanel(){
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The trimmed value is written into the caller's TemplateField. Cancel writes
				// nothing and sets editMade to false.
				if(field != null){
					field.setValue(valueField.getText().trim());
				}

				editMade = true;
				setVisible(false);
			}
		});
		p.add(applyButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editMade = false;
				setVisible(false);
			}
		});
		p.add(cancelButton);
		
		return p;
	}
	
	/**
	 * editMade
	 * @return true or false
	 */
	public boolean editMade()
	{
		return editMade;
	}
	
}
