/*
 * Prompts the user, when it is constructed, for a georegistered image's top-left and bottom-right
 * coordinates and applies them to the image. The constructor builds a form of four text fields
 * filled with the image's current extent and shows it in a modal OK/Cancel dialog. On OK, the
 * getters parse each field, and the two corner points are passed to the image's
 * calculateAdjustedPosition. If reading the bottom-right corner throws, a message is printed and
 * no form is built or shown.
 */
package ogms.uicomponents;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.api.image.GeoregisteredImage;

public class GeoregisteredImageSettingsDialog extends JPanel {

    
    private JTextField topLeftXText;
    private JTextField topLeftYText;
    private JTextField bottomRightXText;
    private JTextField bottomRightYText;
    /**
     * This is the image whose extent is shown and then adjusted. It is set once by the
     * constructor.
     */
    private GeoregisteredImage gi;
    
    public GeoregisteredImageSettingsDialog(GeoregisteredImage g) {
        gi = g;
        buildUI();
    }
    
    /**
     * Asks the user for the image's spatial extent and applies it if confirmed.
     */
    private void buildUI() 
    {
        // Every text field gets this 60 by 20 preferred size.
        Dimension d = new Dimension(60, 20);
        //get top left and bottom-right coordinates of the GeoreferencedImage
        double tlx = gi.getTopLeftX();
        double tly = gi.getTopLeftY();
        double brx;
        double bry;
        // Only the bottom-right reads are guarded. If either one throws, the method returns before
        // any text field exists.
        try {
            brx = gi.getBottomRightX();
            bry = gi.getBottomRightY();
        } catch (Exception ex) {
            System.out.println("Problem getting image co-ordinates");
            return;
        }
        topLeftXText = new JTextField();
        topLeftXText.setPreferredSize(d);
        
        topLeftYText = new JTextField();
        topLeftYText.setPreferredSize(d);
        
        bottomRightXText = new JTextField();
        bottomRightXText.setPreferredSize(d);
        
        bottomRightYText = new JTextField();
        bottomRightYText.setPreferredSize(d);
        
        // String concatenation uses Double.toString, so for example 12.5 becomes "12.5", and
        // pressing OK without edits parses back to the same value.
        topLeftXText.setText("" + tlx);
        topLeftYText.setText("" + tly);
        bottomRightXText.setText("" + brx);
        bottomRightYText.setText("" + bry);
        
        JPanel spatialExtentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets = new Insets(3, 3, 3, 3);
        
        String labelText = "<HTML>Please enter co-ordinates for spatial extent required<BR><BR></HTML>";
        // REMAINDER makes the instruction label fill its own full row above the coordinate rows.
        c.gridwidth = GridBagConstraints.REMAINDER;
        spatialExtentPanel.add(new JLabel(labelText), c);
        
        Dimension labelD = new Dimension(100, 20);
        
        JLabel topLeftXLabel = new JLabel("Top Left X:");
        topLeftXLabel.setPreferredSize(labelD);
        
        JLabel topLeftYLabel = new JLabel("Top Left Y:");
        topLeftYLabel.setPreferredSize(labelD);
        
        JLabel bottomRightXLabel = new JLabel("Bottom Right X:");
        bottomRightXLabel.setPreferredSize(labelD);
        
        JLabel bottomRightYLabel = new JLabel("Bottom Right Y:");
        bottomRightYLabel.setPreferredSize(labelD);
        
        // Each label takes two columns and its text field ends the row with REMAINDER, so each of
        // the four coordinates gets one row of its own.
        c.gridwidth = 2;
        spatialExtentPanel.add(topLeftXLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        spatialExtentPanel.add(topLeftXText, c);
        c.gridwidth = 2;
        spatialExtentPanel.add(topLeftYLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        spatialExtentPanel.add(topLeftYText, c);
        c.gridwidth = 2;
        spatialExtentPanel.add(bottomRightXLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        spatialExtentPanel.add(bottomRightXText, c);
        c.gridwidth = 2;
        spatialExtentPanel.add(bottomRightYLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        spatialExtentPanel.add(bottomRightYText, c);
        c.gridwidth = 2;
        
        // The call blocks until the user closes the modal dialog. Closing the window or pressing
        // Cancel returns a value other than OK_OPTION, and then nothing is applied.
        int action = JOptionPane.showConfirmDialog(null, spatialExtentPanel, "Select Spatial Extent", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        if (action == JOptionPane.OK_OPTION) {
            // Double.parseDouble throws NumberFormatException on empty or non-numeric text; the
            // user is then told and the extent is not applied. Untouched fields hold the
            // original values.
            try {
                Point2D.Double tl = new Point2D.Double(getTopLeftX(), getTopLeftY());
                Point2D.Double br = new Point2D.Double(getBottomRightX(), getBottomRightY());
                // The corners are applied only after all four fields have parsed, so a bad field
                // leaves the image unchanged.
                gi.calculateAdjustedPosition(tl, br);
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(null, "Please enter numeric co-ordinates", "Select Spatial Extent", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Each getter parses its field's current text on every call and throws NumberFormatException
     * for empty or non-numeric text.
     */
    public double getTopLeftX() {
        
        return Double.parseDouble(topLeftXText.getText());
    }
    
    public double getTopLeftY() {
        return Double.parseDouble(topLeftYText.getText());
    }
    
    public double getBottomRightX() {
        return Double.parseDouble(bottomRightXText.getText());
    }
    
    public double getBottomRightY() {
        return Double.parseDouble(bottomRightYText.getText());
    }
}
