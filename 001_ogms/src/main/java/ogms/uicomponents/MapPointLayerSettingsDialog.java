/*
 * Shows a modal dialog that reads a layer's default point colour and diameter from its auxiliary
 * attributes, lets the user change them, and writes them back only when OK passes validation. A
 * colour picked with the button is held in tmpColour until OK, and the diameter stays in a text
 * field. Cancel only hides the dialog, so the attributes stay as they were. Because the dialog is
 * modal, the setVisible call at the end of the constructor blocks until the dialog is hidden.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Modal settings dialog for a map point layer: the default point colour ("r,g,b" in DEFAULT_COLOUR)
 * and the default point diameter (DEFAULT_DIAM), stored in the WindowLayer's auxiliary attributes.
 */
public class MapPointLayerSettingsDialog extends GenericDialog {

    /**
     * The layer whose attributes are read during construction and written by apply.
     */
    private WindowLayer wl = null;
    /**
     * Null until a stored colour is parsed or the user picks one; while it is null, apply leaves
     * DEFAULT_COLOUR untouched.
     */
    private Color tmpColour;
    private JTextField diameterField;

    public MapPointLayerSettingsDialog(WindowLayer wl) {
        this.wl = wl;
        setTitle("Settings - " + wl.getLabel());
        setModal(true);
        setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));

        JPanel settingsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        settingsPanel.setBackground(Color.WHITE);

        final JButton colourButton = new JButton("Point Colour");
        String rgb = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
        if (rgb != null && rgb.length() > 0) {
            // Expects at least three comma-separated integers, so "255,0,0" gives red; fewer
            // parts, spaces or non-numbers throw here, and values outside 0 to 255 make the Color
            // constructor throw.
            String[] rgbVals = rgb.split(",");
            tmpColour = new Color(Integer.valueOf(rgbVals[0]), Integer.valueOf(rgbVals[1]), Integer.valueOf(rgbVals[2]));
            colourButton.setForeground(tmpColour);
        }
        colourButton.setToolTipText("Change the default point colour");
        colourButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser starts at tmpColour, which is still null if no colour was stored.
                Color c = JColorChooser.showDialog(SessionWorkspace.getMainWindow(), "Select Colour", tmpColour);
                // Cancel returns null and keeps the colour chosen before
                if (c != null) {
                    tmpColour = c;
                    colourButton.setForeground(c);
                }
            }
        });
        settingsPanel.add(colourButton);

        settingsPanel.add(new JLabel("Point Diameter"));
        String diam = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_DIAM");
        // A missing or empty stored diameter shows 10, and OK saves that text as given.
        diameterField = new JTextField((diam == null || diam.length() == 0) ? "10" : diam, 5);
        settingsPanel.add(diameterField);

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides without calling apply, so an edited diameter and a newly picked colour are
                // not saved.
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        setLayout(new BorderLayout());
        add(settingsPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(SessionWorkspace.getActiveMapWindow());
        setVisible(true);
    }

    /**
     * Checks only that the trimmed text parses as a double, so "7.5" or "-3" pass, while "abc"
     * shows a warning and keeps the dialog open. The trimmed text is stored, not the parsed
     * number.
     */
    private void apply() {
        try {
            Double.parseDouble(diameterField.getText().trim());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "The point diameter must be a number.", "Point Diameter", JOptionPane.WARNING_MESSAGE);
            return;
        }
        wl.getAuxiliaryAttributes().setAttributeValue("DEFAULT_DIAM", diameterField.getText().trim());
        // Written as "r,g,b" so the split in the constructor can read it back next time.
        if (tmpColour != null) {
            wl.getAuxiliaryAttributes().setAttributeValue("DEFAULT_COLOUR",
                    tmpColour.getRed() + "," + tmpColour.getGreen() + "," + tmpColour.getBlue());
        }
        setVisible(false);
    }
}
