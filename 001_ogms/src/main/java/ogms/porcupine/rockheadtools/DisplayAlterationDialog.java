/*
 * Builds a modal, read-only text view of one rockhead alteration record: a banner saying whether
 * the record is in sync with the log, then the original log values, then the altered values with
 * modeller, reason and change time, all in a scrolling text area. The constructor does all the
 * work and shows the dialog itself, so construction returns only once the user hides the window.
 */
package ogms.porcupine.rockheadtools;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.uicomponents.GenericDialog;

public class DisplayAlterationDialog extends GenericDialog
{
	/**
	 * Day-first, 24-hour pattern used only to render the change time.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
//****************************************************************************************************
	
	public DisplayAlterationDialog(final RockheadBoreholeAlterationRecord altRec) 
	{
		//Initialize GUI
		super();
		setModal(true);
		setTitle("Rockhead alteration record");
		toFront();
		addWindowListener(new WindowAdapter() {
			// Closing only hides the dialog, which is what releases the blocking setVisible call
			// at the end of the constructor.
			public void windowClosing(WindowEvent we) {setVisible(false);}
		});
		setLayout(new BorderLayout());
		
		//Setup line delimiter
		String nl = System.getProperty("line.separator");
		
		//Create text panel
		JTextArea jta = new JTextArea();

		//Add text header
		if(altRec.isUpToDate())
			jta.append("RECORD IS IN SYNCH WITH LOG" + nl + nl);
		else
			jta.append("!!!!! RECORD IS OUT OF SYNCH WITH LOG !!!!!" + nl + nl);
		
		//Write original data
		jta.append("BGS_ID: " + altRec.getBgsId() + nl);
		jta.append("INTERPRETER: " + altRec.getInterpreter() + nl);
		jta.append("CONTENT_CODE: " + altRec.getContentCode() + nl + nl);
		jta.append("DEPTH_TO_ROCKHEAD: " + altRec.getDepthToRockhead() + nl);
		jta.append("ROCKHEAD_TYPE: " + altRec.getRockheadType() + nl + nl);
		
		//Write altered data
		jta.append("ALTERATION" + nl);
		jta.append("==========" + nl);
		jta.append("NEW_DEPTH_TO_RH: " + altRec.getNewDepthToRockhead() + nl);
		jta.append("NEW_RH_TYPE: " + altRec.getNewRockheadType() + nl + nl);
		jta.append("MODELLER: " + altRec.getRockheadModeller() + nl);
		jta.append("REASON: " + altRec.getAltReason() + nl);
		// getDateTime is treated as milliseconds since the epoch, because it goes through new
		// Date(long).
		jta.append("CHANGE_DATE: " + dateFormat.format(new Date(altRec.getDateTime())) + nl + nl);
		
		//Add the text panel to the display
		add(new JScrollPane(jta), BorderLayout.CENTER);

		//Display the dialog
		this.setBounds(0,0,400,400);
		// Because the dialog is modal, this call blocks until the window is hidden.
		this.setVisible(true);
	}

//****************************************************************************************************

}//end class DisplayAlterationDialog
