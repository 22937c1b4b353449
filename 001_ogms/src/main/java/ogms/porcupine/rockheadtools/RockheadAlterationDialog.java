/*
 * Modal form through which a modeller alters the rockhead pick of one rejected borehole
 * interpretation. The constructor reads INTERPRETER and CONTENT_CODE from the log's identity
 * attributes, lays out read-only originals above an editable new depth, new type and reason, and
 * adds Alter, Alter and Commit, and Cancel buttons. Each button sets two flags and hides the
 * dialog. Unlike the display dialog, this one is packed but not shown; the caller must call
 * setVisible(true), which blocks because it is modal, and then read the confirmation flags and the
 * entered values through the getters.
 */
package ogms.porcupine.rockheadtools;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.uicomponents.GenericDialog;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;

public class RockheadAlterationDialog extends GenericDialog
{
	private JTextField newDepthField;
	private JTextField reasonField;
	private JComboBox newRHTypeField;
	/**
	 * Both flags start false, so closing the window from its title bar reads the same as Cancel.
	 */
	private boolean alterationConfirmed = false;
	private boolean commitConfirmed = false;
	
	/**
	 * This text is both the initial reason and the text tied to an RX selection in the type
	 * listener.
	 */
	private static final String REJECTED_TEXT = "Rejected interpretation";
	
//****************************************************************************************************
	
	public RockheadAlterationDialog(IntervalBasedBoreholeLog rejectedInterpretation, Borehole parentBorehole, double rhValue, String rhCode, String linkId, String modeller) 
	{
		//Initialize GUI
		super();
		setModal(true);
		
		//Extract interpreter and contentcode
		String interpreter = rejectedInterpretation.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
		String project = rejectedInterpretation.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
		String titleLabel = "RH alteration: " + parentBorehole.getGeoObjectIdentifier().getUid() + " - " + interpreter + " - " + project;
		setTitle(titleLabel);
		toFront();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {setVisible(false);}
		});

		//Setup main panel
		JPanel mainPanel = new JPanel();
		// Eleven rows of two columns match the eleven label/value pairs added below; adding a pair
		// needs the row count raised to keep two columns.
		mainPanel.setLayout(new GridLayout(11, 2));
		
		//Setup text fields
		reasonField = new JTextField(REJECTED_TEXT);

		//Add fields to main panel
		//Fixed fields (non-editable)
		mainPanel.add(new JLabel("BGS_ID"));
		mainPanel.add(new JLabel(parentBorehole.getGeoObjectIdentifier().getUid() + ""));
		DecimalFormat newFormat = new DecimalFormat("0.00");
		mainPanel.add(new JLabel("DEPTH_TO_RH"));
		// The original depth is shown to two decimals, for example 7.5 becomes "7.50".
		mainPanel.add(new JLabel(newFormat.format(rhValue) + ""));
		mainPanel.add(new JLabel("RH_TYPE"));
		mainPanel.add(new JLabel(rhCode));
		mainPanel.add(new JLabel("INTERPRETER"));
		mainPanel.add(new JLabel(interpreter));
		mainPanel.add(new JLabel("CONTENT_CODE"));
		mainPanel.add(new JLabel(project));
		mainPanel.add(new JLabel("LINK_ID"));
		mainPanel.add(new JLabel(linkId));
		
		//Editable fields for alteration
		mainPanel.add(new JLabel("NEW_DEPTH_TO_RH"));
		// The new depth starts as that same rounded text, so accepting it unchanged yields the
		// rounded value, not rhValue exactly.
		newDepthField = new JTextField(newFormat.format(rhValue) + "");
		mainPanel.add(newDepthField);
		mainPanel.add(new JLabel("NEW_RH_TYPE"));
		// RX is first and therefore the initial selection, which agrees with the default reason
		// text.
		String [] rhDefaults = {"RX", "RH", "RU", "RA", "RO", "TD"};
		newRHTypeField = new JComboBox(rhDefaults);
		newRHTypeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//If a value of RX is selected, insert "Rejected interpretation" to reason field if it isn't there
				if((newRHTypeField.getSelectedItem() + "").equalsIgnoreCase("RX"))
					reasonField.setText(REJECTED_TEXT);
				else if((reasonField.getText()).equalsIgnoreCase(REJECTED_TEXT))
					reasonField.setText("");
			}
		});
		mainPanel.add(newRHTypeField);
		mainPanel.add(new JLabel("MODELLER"));
		mainPanel.add(new JLabel(modeller));
		mainPanel.add(new JLabel("REASON"));
		mainPanel.add(reasonField);
		
		//Fixed fields (non-editable) continued
		mainPanel.add(new JLabel("CHANGE_DATE"));
		// Only a label; this dialog records no time.
		mainPanel.add(new JLabel("Now"));
				
		//Setup button panel
		final JPanel buttonPanel = new JPanel();

		//Add buttons
		JButton rejectButton = new JButton("Alter");
		rejectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) 
			{
				//Agree to alter but no commit
				alterationConfirmed = true;
				commitConfirmed = false;
				setVisible(false);
			}
		});
		buttonPanel.add(rejectButton);
		
		//Add buttons
		JButton rejectCommitButton = new JButton("Alter and Commit");
		rejectCommitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) 
			{
				//Agree to alter and to commit (ask for confirmation)
				alterationConfirmed = true;
				// Answering No or closing the confirmation still leaves alterationConfirmed true,
				// so the alteration stands without a commit.
				int theSelection = JOptionPane.showConfirmDialog(buttonPanel, "Are you sure you wish to commit this record to the database at this time?", "Really Commit?", JOptionPane.YES_NO_OPTION);
				if(theSelection == JOptionPane.YES_OPTION)
					commitConfirmed = true;
				else
					commitConfirmed = false;			
				setVisible(false);
			}
		});
		buttonPanel.add(rejectCommitButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) 
			{
				//Refuse to alter
				alterationConfirmed = false;
				commitConfirmed = false;
				setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);		

		//Assemble dialog
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		//Size the dialog
		setResizable(false);
		// Sizes the fixed-size dialog to its components' preferred sizes.
		pack();
	}

//****************************************************************************************************
	//Getters
	
	public boolean alterationConfirmed()
	{
		return alterationConfirmed;		
	}
	
	public boolean commitConfirmed()
	{
		return commitConfirmed;		
	}
	
	public String getReason()
	{
		// Returns whatever is typed, which may be empty.
		return reasonField.getText();		
	}
	
	/**
	 * A blank or unparsable entry returns Double.MIN_VALUE, the smallest positive double rather
	 * than a negative value, so callers must test for it explicitly. For example, "abc" gives
	 * MIN_VALUE, while " 3.2 " gives 3.2 after trimming.
	 */
	public double getNewRHDepth()
	{
		//If depth field only contains spaces or is not a number, return min value (rubbish!)
		if(newDepthField.getText().trim().length() > 0)
		{
			try
			{
				return Double.parseDouble(newDepthField.getText().trim());
			}
			catch(Exception e)
			{
				return Double.MIN_VALUE;
			}
		}
		else
			return Double.MIN_VALUE;		
	}
	
	public String getNewRHType()
	{
		// Concatenating with an empty string turns the selected item into text.
		return newRHTypeField.getSelectedItem() + "";		
	}
	
//****************************************************************************************************

}//end class RockheadAlterationDialog
