package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 * A panel asking for the top-left and bottom-right co-ordinates of the study area / spatial extent.
 */
public class SpatialExtentPanel extends JPanel{
    
	private JTextField topLeftXText;
    private JTextField topLeftYText;
    private JTextField bottomRightXText;
    private JTextField bottomRightYText;
    /**
     * Kept boxed so toString() gives the initial field text, e.g. 12.5 becomes "12.5".
     */
    private Double tlx;   // top left x of spatial extent
    private Double tly;   // top left y of spatial extent
    private Double brx;   // bottom right x of spatial extent
    private Double bry;   // bottom right y of spatial extent
    
    /**
     * Constructor.
     * 
     * @param tlx The initial top left x of the spatial extent.
     * @param tly The initial top left y of the spatial extent.
     * @param brx The initial bottom right x of the spatial extent.
     * @param bry The initial bottom right y of the spatial extent.
     */
    public SpatialExtentPanel(final double tlx, final double tly, final double brx,
                              final double bry){
        this.tlx = tlx;
        this.tly = tly;
        this.brx = brx;
        this.bry = bry;
        // buildUI shows a modal confirm dialog, so the constructor blocks until the user answers.
        // The fields hold the final values once it returns.
        buildUI();
    }

	/** Creates the dialog and sets its layout. */
	private void buildUI(){
	    Dimension d = new Dimension(60,20);
	    topLeftXText = new JTextField();
	    topLeftXText.setPreferredSize(d);
	    topLeftYText = new JTextField();
	    topLeftYText.setPreferredSize(d);
	    bottomRightXText = new JTextField();
	    bottomRightXText.setPreferredSize(d);
	    bottomRightYText = new JTextField();
	    bottomRightYText.setPreferredSize(d);	
	    // Initialise text fields with the given extent
	    topLeftXText.setText(tlx.toString());
	    topLeftYText.setText(tly.toString());
	    bottomRightXText.setText(brx.toString());
	    bottomRightYText.setText(bry.toString());
	    
	    JPanel spatialExtentPanel = new JPanel(new GridBagLayout());
	    GridBagConstraints c = new GridBagConstraints();
	    c.anchor = GridBagConstraints.WEST;
	    c.gridwidth = 2;
	    c.insets = new Insets(3,3,3,3);
	    String labelText="<HTML>Please enter co-ordinates for spatial extent required" +
	    		"<BR><BR></HTML>";		
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    spatialExtentPanel.add(new JLabel(labelText),c);
	    Dimension labelD = new Dimension(100,20);
	    JLabel topLeftXLabel = new JLabel("Top Left X:");
	    topLeftXLabel.setPreferredSize(labelD);
	    JLabel topLeftYLabel = new JLabel("Top Left Y:");
	    topLeftYLabel.setPreferredSize(labelD);
	    JLabel bottomRightXLabel = new JLabel("Bottom Right X:");
	    bottomRightXLabel.setPreferredSize(labelD);
	    JLabel bottomRightYLabel = new JLabel("Bottom Right Y:");
	    bottomRightYLabel.setPreferredSize(labelD);
	    // Each label spans two cells and each field ends its row with REMAINDER, giving one
	    // label-field pair per row.
	    c.gridwidth = 2;
	    spatialExtentPanel.add(topLeftXLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    spatialExtentPanel.add(topLeftXText,c);
	    c.gridwidth = 2;
	    spatialExtentPanel.add(topLeftYLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    spatialExtentPanel.add(topLeftYText,c);
	    c.gridwidth = 2;
	    spatialExtentPanel.add(bottomRightXLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    spatialExtentPanel.add(bottomRightXText,c);
	    c.gridwidth = 2;
	    spatialExtentPanel.add(bottomRightYLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    spatialExtentPanel.add(bottomRightYText,c);
	    c.gridwidth = 2;

	    // With a null parent the dialog is centred on the screen. The call blocks until OK, Cancel
	    // or the window is closed.
	    int action = JOptionPane.showConfirmDialog(null,spatialExtentPanel,
	            "Select Spatial Extent", JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null);
	    
	    // Only an explicit Cancel changes the fields. Closing the window returns CLOSED_OPTION and
	    // keeps whatever was typed.
	    if (action==JOptionPane.CANCEL_OPTION){
	    	topLeftXText.setText("0");
	    	topLeftYText.setText("0");
	    	bottomRightXText.setText("0");
	    	bottomRightYText.setText("0");
	    }
	}
	
	/** @return The x-coordinate of the top-left of the spatial extent. */
    public double getTopLeftX(){
        // The text is parsed on every call, so later edits are seen. Text that is empty or not a
        // number throws NumberFormatException.
        return Double.parseDouble(topLeftXText.getText());
    }

    /** @return The y-coordinate of the top-left of the spatial extent. */
    public double getTopLeftY(){
        return Double.parseDouble(topLeftYText.getText());
    }

    /** @return The x-coordinate of the bottom-right of the spatial extent. */
    public double getBottomRightX(){
        return Double.parseDouble(bottomRightXText.getText());
    }

    /** @return The y-coordinate of the bottom-right of the spatial extent. */
    public double getBottomRightY(){
        return Double.parseDouble(bottomRightYText.getText());
    }
}
