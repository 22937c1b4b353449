package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;

/**
 * Creates a simple dialog displaying a "report" provided as a string to the constructor.
 */
public class SimpleReportDialog extends GenericDialog{

	/**
	 * Constructor.
	 * 
	 * @param title The title for the dialog.
	 * @param report The string containing the report to display.
	 */
	public SimpleReportDialog(final String title, final String report){
		super(SessionWorkspace.getMainWindow(), title);
		// The dialog is modal and made visible at the end of the constructor, so the constructor
		// does not return until the dialog is hidden.
		setModal(true);
		setTitle(title);
		toFront();
		
		this.addWindowListener(new WindowAdapter(){
			// Closing only hides the dialog; it is not disposed here.
			public void windowClosing(final WindowEvent e){setVisible(false);}
		});
		setLayout(new BorderLayout());
		
		JTextArea jta = new JTextArea();
		jta.append(report);
		add(new JScrollPane(jta), BorderLayout.CENTER);
        // Placed at the screen origin with a fixed 400 x 400 size. The text area scrolls when the
        // report is longer.
        setBounds(0, 0, 400, 400);
		setVisible(true);
	}
}
