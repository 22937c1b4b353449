package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.io.ImportFieldType;

/**
 * FieldSelectionPanel
 * <p>
 * Allows a user to select a type of a field.
 * 
 */
public class FieldSelectionPanel extends JPanel
{
	
	private String fieldName;
	private String[] types;
	private JComboBox<ImportFieldType> combo; // ComboBox listing every ImportFieldType

    /**
     * FieldSelectionPanel Constructor
     * @param fieldName
     * @param types
     */
    private FieldSelectionPanel(String fieldName, String[] types){
		setFieldName(fieldName);
		setTypes(types);
		
		buildUI();
	}
	
	/**
	 * buildUI
	 */
	private void buildUI()
	{
		setLayout(new GridLayout(1,2));
		
		add(new JLabel(getFieldName() + " = "));
		
		combo = buildCombo();
		combo.setToolTipText("Select the type of the field");
		add(combo);
		
		Dimension dim = new Dimension(325, 30);
		setPreferredSize(dim);
		// Maximum size equals preferred size, so layouts that honour the maximum keep the row at
		// 325 by 30 instead of stretching it.
		setMaximumSize(dim);
	}

	/**
	 * buildCombo
	 * @return JComboBox<ImportFieldType>
	 */
	private JComboBox<ImportFieldType> buildCombo(){
	    JComboBox<ImportFieldType> jcb = new JComboBox<ImportFieldType>();
	    // Lists every ImportFieldType in declaration order, and the first one becomes the
	    // selection. The types array is stored and returned but does not filter this list.
	    for(ImportFieldType type : ImportFieldType.values()){
	    	jcb.addItem(type);
	    }
		return jcb;
	}

	/**
	 * newInstance
	 * @param fieldName
	 * @param types
	 * @return a new FieldSelectionPanel
	 */
	public static FieldSelectionPanel newInstance(String fieldName, String[] types){
	    return new FieldSelectionPanel(fieldName, types);
	}

	/**
        * getFieldName
        * @return fieldName
        */
	public String getFieldName()
	{
		return fieldName;
	}

	/**
        * setFieldName
        * @param fieldName
        */
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	/**
	 * getTypes
	 * @return types
	 */
	public String[] getTypes()
	{
		return types;
	}

	/**
	 * setTypes
	 * @param types
	 */
	public void setTypes(String[] types)
	{
		this.types = types;
	}
	
	public ImportFieldType getTypeSelection(){
		// The cast holds because only ImportFieldType values are added to the combo.
		return (ImportFieldType)combo.getSelectedItem();
	}

}
