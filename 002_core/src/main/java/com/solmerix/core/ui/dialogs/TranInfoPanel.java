package com.solmerix.core.ui.dialogs;

import java.awt.GridLayout;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Panel displayed inside the dialog with the fields used to collect values for AGS
 * TRAN group.
 * 
 *
 */
public final class TranInfoPanel extends JPanel
{
	private String[] agsVersions = {"4.0.4"};
	private JTextField isnoField = null;
	private JTextField dateField = null;
	private JTextField prodField = null;
	private JTextField statField = null;
	private JTextField descField = null;
	private JTextField recvField = null;
	private JTextField dlimField = null;
	private JTextField rconField = null;
	private JTextField remField = null;
	private JComboBox agsCombo = new JComboBox(agsVersions);
	
	private Map fieldMap = null;
	
	/**
	 * Create new form populated with project/borehole data if available
	 * 
	 * @param boreholeData Existing set of data (table) to pass in for display.
	 */
	public TranInfoPanel(Table boreholeData)
	{
		super();
		
		setLayout(new GridLayout(10, 2, 5, 5));
		
		// 1. TRAN_ISNO:Required
		add(new JLabel("TRAN_ISNO [REQUIRED]"));
		isnoField = new JTextField(getValueFromTable("1", boreholeData, "TRAN_ISNO"));
		add(isnoField);
		
		// 2. TRAN_DATE:Required
		String currentDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		add(new JLabel("TRAN_DATE [REQUIRED]"));
		dateField = new JTextField(getValueFromTable(currentDate, boreholeData, "TRAN_DATE"));
		dateField.setToolTipText("Data file production date (yyyy-mm-dd)");
		add(dateField);
		
		// 3. TRAN_PROD:Required
		add(new JLabel("TRAN_PROD [REQUIRED]"));
		prodField = new JTextField(getValueFromTable("", boreholeData, "TRAN_PROD"));
		prodField.setToolTipText("Name of the data file producer (e.g. company name)");
		add(prodField);
		
		// 4. TRAN_STAT:Required
		add(new JLabel("TRAN_STAT [REQUIRED]"));
		statField = new JTextField(getValueFromTable("Draft", boreholeData, "TRAN_STAT"));
		statField.setToolTipText("Data status (e.g. Draft, Final)");
		add(statField);
		
		// 5. TRAN_DESC:Optional
		add(new JLabel("TRAN_DESC [OPTIONAL]"));
		descField = new JTextField(getValueFromTable("", boreholeData, "TRAN_DESC"));
		descField.setToolTipText("Description of the data being transferred");
		add(descField);
		
		// 6. TRAN_AGS:Required
		add(new JLabel("TRAN_AGS [REQUIRED]"));
		agsCombo.setSelectedIndex(0);
		agsCombo.setToolTipText("AGS schema version");
		add(agsCombo);
		
		// 7. TRAN_RECV:Required
		add(new JLabel("TRAN_RECV [REQUIRED]"));
		recvField = new JTextField(getValueFromTable("", boreholeData, "TRAN_RECV"));
		recvField.setToolTipText("Name of the data file receiver (e.g. company name)");
		add(recvField);
		
		// 8. TRAN_DLIM:Optional
		add(new JLabel("TRAN_DLIM [OPTIONAL]"));
		dlimField = new JTextField(getValueFromTable("|", boreholeData, "TRAN_DLIM"));
		dlimField.setToolTipText("Delimiter character (do not edit value without good reason)");
		add(dlimField);
		
		// 9. TRAN_RCON:Optional
		add(new JLabel("TRAN_RCON [OPTIONAL]"));
		rconField = new JTextField("+");
		rconField.setToolTipText("Concatenation character (do not edit value without good reason)");
		add(rconField);
		
		// 10. TRAN_REM:Optional
		add(new JLabel("TRAN_REM [OPTIONAL]"));
		remField = new JTextField(getValueFromTable("Exported from Larkfield Mapper", boreholeData, "TRAN_REM"));
		remField.setToolTipText("General remarks");
		add(remField);
		
		// Build field name map for easier access to UI fields.
		fieldMap = new HashMap();
		fieldMap.put("TRAN_ISNO", isnoField);
		fieldMap.put("TRAN_DATE", dateField);
		fieldMap.put("TRAN_PROD", prodField);
		fieldMap.put("TRAN_STAT", statField);
		fieldMap.put("TRAN_DESC", descField);
		fieldMap.put("TRAN_RECV", recvField);
		fieldMap.put("TRAN_DLIM", dlimField);
		fieldMap.put("TRAN_RCON", rconField);
		fieldMap.put("TRAN_REM", remField);
	}
	
	private static String getValueFromTable(String defaultValue, Table dataTable, String fieldName)
	{
		if (defaultValue == null) {
			defaultValue = "";
		}
		if (dataTable == null) {
			return defaultValue;
		}
		if (dataTable != null && dataTable.getRowCount() > 0) {
			Row firstRow = null;
			firstRow = dataTable.getData().get(0);
			if (firstRow != null) {
				String value = firstRow.getValue(fieldName);
				if (value != null) {
					return value;
				}
			}
		}
		return defaultValue;
	}
	
	public final List getRequiredFields()
	{
		List result = new ArrayList();
		result.add(isnoField);
		result.add(dateField);
		result.add(prodField);
		result.add(statField);
		result.add(recvField);
		return result;
	}
	
	public final String getFieldValue(String fieldName)
	{
		JTextField field = (JTextField) fieldMap.get(fieldName);
		if (field != null) {
			return field.getText().trim();
		}
		else if (fieldName.equalsIgnoreCase("TRAN_AGS")) {
			return "" + agsCombo.getSelectedItem();
		}
		return "";
	}
}
