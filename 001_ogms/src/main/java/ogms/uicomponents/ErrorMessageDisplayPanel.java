/*
 * Shows the error messages held by DatabaseHandler as read-only text in a scroll pane, with a
 * button below that clears them. The list is read once, while the constructor builds the panel, so
 * errors logged later appear only in a newly built panel. Clearing asks for confirmation, then
 * empties both DatabaseHandler's list and the text area. The Scrollable methods return fixed sizes
 * and increments whatever the content.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;

import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.logging.Message;

public class ErrorMessageDisplayPanel extends JPanel implements Scrollable
{
    
    /**
     * Created in buildPanel and shared with clearErrorMsg, so it stays null until the constructor
     * has run buildPanel.
     */
    private JTextArea errorMsg=null;

    /**
     * ErrorMessageDisplayPanel Constructor
     */
    public ErrorMessageDisplayPanel() {
        // construct panel
        setPreferredSize(new Dimension(700,400));
        buildPanel();
        setVisible(true);
    }
    
    /**
     * set up panel
     */
    private void buildPanel() {
        setLayout(new BorderLayout());
	
        JPanel errorPanel = new JPanel();
	errorPanel.setMinimumSize(new Dimension(690,470));

        JScrollPane listScroller = new JScrollPane();
        listScroller.setPreferredSize(new Dimension(670,430));
        listScroller.getViewport().add(errorPanel);
	
	// get the list of errors
        errorMsg = new JTextArea();
        errorMsg.setEditable(false); // set as read only
	
        String msgText = "";
        // Read once here; the text is not refreshed when the list changes afterwards.
        List<Message> errors = DatabaseHandler.getListErrors();
	
        // Each message becomes its header line, its detail line and a blank line, so header "H"
        // and detail "D" give "H\nD\n\n". An empty list leaves the text area empty.
        for (Message eachMsg : errors) {
            msgText = msgText + eachMsg.getMessageHeader() + "\n";
            msgText = msgText	+ eachMsg.getMessageDetail() + "\n" + "\n";
        }            
	errorMsg.setText(msgText);
	
	// add main panel
	errorPanel.add(errorMsg);
	// The scroll pane takes the top region and the clear button is added to the bottom region
	// further down.
	add (listScroller, BorderLayout.NORTH);
        
        /*
        * If the user wishes to clear the error log, set a confirm dialog.
        * If confirmed, clear the error log, and refresh the display
        */
        JButton clearErrorLogButton = new JButton("Clear Error Log");
        clearErrorLogButton.setPreferredSize(new Dimension(50,20));
        clearErrorLogButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null parent lets JOptionPane pick its default frame, not this panel's window.
                int action = JOptionPane.showConfirmDialog(null, "Are you sure you want to " +
						   "clear the error log?", "Error Log Clear Confirm", JOptionPane.YES_NO_OPTION);
                // Choosing No or closing the dialog leaves both the log and the display untouched.
                if(action == JOptionPane.YES_OPTION) {
                    DatabaseHandler.clearListErrors();
                    // Only blanks the text; it does not read the list again.
                    clearErrorMsg();
                }
	    }
        });		
        
        add(clearErrorLogButton, BorderLayout.SOUTH);
    }
    
    // private methods
    private void clearErrorMsg(){
	errorMsg.setText("");
    }
    
    /**
    * Return the preferred size of the viewport for a scrolling container.
    */
    @Override
    public Dimension getPreferredScrollableViewportSize(){
	// Fixed at 100 by 4000 whatever the number of messages.
	return new Dimension(100, 4000);
    }
    
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Block scrolling moves 100 pixels in either orientation.
        return 100;
    }
    
    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Returning false keeps the panel's own height rather than stretching it to the viewport.
        return false;
    }
    
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }
    
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Unit scrolling also moves 100 pixels, the same as a block step.
        return 100;
    }

}
