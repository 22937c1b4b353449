package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.solmerix.core.borehole.ReportDocument;
import com.solmerix.core.borehole2.BoreholeReports;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Dialog to get/capture addition input required to generate/build ocmplete/valid AGS files.
 * 
 * <p/>
 * On initilist the dialog will load any expected, or known fields.
 * 
 * <p/> 
 * On continue of export process, the values of fields are collected to override
 * defaults or missing file/model elements, as required.
 * 
 *
 */
public final class ExportDialog2 extends JDialog 
{
	/**
	 * Package-visible so the continue and cancel listeners can set it. It stays false when the
	 * window is closed from its title bar.
	 */
	boolean confirmed = false;
	private TranInfoPanel tranPanel = null;
	private ReportDocument project = null;
	
	/**
	 * Create a new form pre-populated with project/borehole data (if available).
	 * 
	 * @param parent      Parent Frame or null.
	 * @param squirrelProject  Project for borehole being exported.
	 * @param boreholeData     Existing value data for table, used to load initial values.
	 */
	public ExportDialog2(JFrame parent, ReportDocument squirrelProject, Table boreholeData)
	{
		// The dialog is modal, so the caller's setVisible(true) blocks until a listener hides it.
		// The caller can then read isConfirmed() and buildTable().
		super(parent, "Enter TRAN Info For Export", true);
		
		tranPanel = new TranInfoPanel(boreholeData);
		project = squirrelProject;
		
		JPanel north = new JPanel();
		north.setBorder(new EmptyBorder(5, 5, 5, 5));
		north.add(new JLabel("Enter required information for the AGS TRAN group"), BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		
		add(tranPanel, BorderLayout.CENTER);
		
		setSize(600, 400);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		JPanel southArea = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton continueButton = new JButton("Continue with Export");
		southArea.add(continueButton);
		continueButton.addActionListener(new ContinueExportListener(this));
		
		JButton cancelButton = new JButton("Cancel Export");
		southArea.add(cancelButton);
		cancelButton.addActionListener(new CancelExportListener(this));
		
		add(southArea, BorderLayout.SOUTH);
	}
	
	/**
	 * Only the fields from getRequiredFields() are checked, and whitespace-only text counts as
	 * missing. The TRAN_AGS combo always has index 0 selected, so it is never empty.
	 */
	protected final boolean validateInputs()
	{
		List<JTextField> fields = tranPanel.getRequiredFields();
		for (JTextField field : fields) {
			if (field.getText() == null || field.getText().trim().length() <= 0) {
				return false;
			}
		}
		return true;
	}
	
	public final boolean isConfirmed()
	{
		return confirmed;
	}
	
	/**
	 * Build the TRAN table with the columns of the project's TRAN group and the values entered in the form.
	 *  
	 * @return Populated table, or null if there is no project or TRAN group.
	 */
	public final Table buildTable()
	{
		if (project == null) {
			return null;
		}
		// Columns and their order come from the project's TRAN group. A column with no matching
		// form field gets "" from getFieldValue().
		BoreholeReports entry = project.getEntry("TRAN");
		if (entry == null) {
			return null;
		}
		Table table = Table.newInstance("TRAN");
		Row row = Row.newInstance();
		for (String columnName : (List<String>) entry.getColumnNames()) {
			table.addColumn(columnName);
			String value = tranPanel.getFieldValue(columnName);
			row.setValue(columnName, value);
		}
		// The table always holds exactly one row.
		table.addRow(row);
		return table;
	}
}
