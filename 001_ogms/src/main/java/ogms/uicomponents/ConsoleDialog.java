/*
 * Opens a console window showing the session console text as captured when the dialog is built, in
 * green monospaced text on black. Clear empties both the session console and the shown text, and
 * Close only hides the window. The text is a snapshot and is not refreshed while the dialog stays
 * open.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class ConsoleDialog extends GenericDialog {

	/** Creates and shows a dialog displaying the session console output.
	 */
	public ConsoleDialog() {
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setTitle("Console");
		buildUI();
		// Fixed 800 by 700 bounds at the screen's top-left corner take the place of pack.
		this.setBounds(0, 0, 800, 700);
		setVisible(true);
	}
	

    private void buildUI() {
    	this.setLayout(new BorderLayout());
        JPanel pnl = new JPanel(new BorderLayout());
        final JTextArea jta = new JTextArea();
        jta.setFont(new Font("Courier",Font.PLAIN,13));
        jta.setBackground(Color.black);
        jta.setForeground(Color.green);
        jta.setLineWrap(true);
        jta.setWrapStyleWord(true);
        jta.setEditable(false);	        
        jta.setText(SessionWorkspace.getConsole().toString());
        // Moving the caret to the end scrolls the view to the most recent output.
        jta.setCaretPosition(jta.getDocument().getLength());
        pnl.add(new JScrollPane(jta), BorderLayout.CENTER);
        this.add(pnl, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton clear = new JButton("Clear Console");
        clear.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		// Resets the shared session console as well as the text area, so a console dialog
        		// opened later starts from the reset state.
        		SessionWorkspace.resetConsole();
        		jta.setText("");
        	}
        });
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		setVisible(false);
        	}
        });
        buttons.add(clear);
        buttons.add(close);
        this.add(buttons, BorderLayout.SOUTH);
    }
}
