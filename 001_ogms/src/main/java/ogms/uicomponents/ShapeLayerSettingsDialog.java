/*
 * Shows a modal settings dialog for one map window layer and writes the user's choices back as
 * that window layer's auxiliary attributes. The constructor resolves the shape layer behind the
 * window layer. buildUI then fills the label field, colour field, default colour and line weight
 * controls from that layer's available fields and from the attributes already stored. Because the
 * dialog is modal, the constructor's final setVisible call blocks until Apply or Cancel hides it.
 * apply stores each choice, or removes the attribute when the default is chosen; the combo boxes
 * and the colour picked in the chooser are the only state the two steps share.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Attribute keys read and written here are LABEL_FIELD, COLOUR_FIELD, DEFAULT_COLOUR and
 * LINE_WEIGHT, and an empty stored value is treated as unset.
 */
public class ShapeLayerSettingsDialog extends GenericDialog {

    private WindowLayer wl = null;
    /**
     * Shape layer whose field names feed both field selectors; it is only assigned when the window
     * layer has layer data.
     */
    private MapShapeLayer layer = null;
    private JComboBox<String> fieldSelector;
    private JComboBox<String> colourFieldSelector;
    private JComboBox<Integer> lineWeightCombo;
    /**
     * Colour from the latest chooser session; it is null until a colour is picked, and becomes
     * null again if the chooser is dismissed, in which case apply leaves DEFAULT_COLOUR untouched.
     */
    private Color tmpColour;
    /**
     * Placeholder first entry meaning no field; apply compares against it case-insensitively and
     * removes the attribute instead of storing the placeholder.
     */
    private static final String NONE_SELECTED_VALUE = "** NONE **";

    public ShapeLayerSettingsDialog(WindowLayer wl) {
        this.wl = wl;
        if (wl.hasLayerData()) {
            // The cast expects the layer behind this window layer to be a DrawableMapShapeLayer;
            // any other type throws ClassCastException here.
            DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer) wl.getLayer();
            layer = dmsl.getParentLayer();
        }

        this.setTitle("Settings - " + wl.getName());
        this.setModal(true);
        this.setLocationRelativeTo(SessionWorkspace.getActiveMapWindow());
        this.setIconImage(ResourceLoader.getInstance().getImage("shapes.gif"));
        // The UI must be built before setVisible, because for a modal dialog setVisible(true) does
        // not return until apply or cancel hides it.
        buildUI();
        this.setVisible(true);
    }

    private void buildUI() {
        this.setLayout(new BorderLayout());

        Set<String> availableFieldsSet = layer.getAvailableFields();
        List<String> availableFields = new ArrayList<String>();
        availableFields.addAll(availableFieldsSet);
        // Sorted copy so both selectors list the fields alphabetically after the NONE entry.
        Collections.sort(availableFields);

        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        //label field controls
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.setBackground(Color.WHITE);

        fieldSelector = new JComboBox<String>();
        colourFieldSelector = new JComboBox<String>();

        fieldSelector.setToolTipText("Choose the label field");
        colourFieldSelector.setToolTipText("Choose the label field");

        fieldSelector.addItem(NONE_SELECTED_VALUE);
        colourFieldSelector.addItem(NONE_SELECTED_VALUE);
        for (String s : availableFields) {
            fieldSelector.addItem(s);
            colourFieldSelector.addItem(s);
        }

        //set initially selected value:
        String currentFieldSetting = wl.getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
        String currentColourFieldSetting = wl.getAuxiliaryAttributes().getAttributeValue("COLOUR_FIELD");
        // An empty attribute value means unset. A stored field that is no longer in the list is
        // ignored by setSelectedItem on this uneditable combo, so NONE stays selected.
        if (currentFieldSetting.length() > 0) {
            fieldSelector.setSelectedItem(currentFieldSetting);
        } else {
            fieldSelector.setSelectedItem(NONE_SELECTED_VALUE);
        }
        if (currentColourFieldSetting.length() > 0) {
            colourFieldSelector.setSelectedItem(currentColourFieldSetting);
        } else {
            colourFieldSelector.setSelectedItem(NONE_SELECTED_VALUE);
        }

        JLabel labelLabel = new JLabel("Label Field");
        labelLabel.setBackground(Color.WHITE);
        labelPanel.add(labelLabel);
        labelPanel.add(fieldSelector);

        //colour field controls:        
        JPanel colourPanel = new JPanel();
        colourPanel.setLayout(new BoxLayout(colourPanel, BoxLayout.Y_AXIS));
        colourPanel.setBackground(Color.WHITE);
        
        JPanel colourLabelPanel = new JPanel();
        colourLabelPanel.setBackground(Color.WHITE);
        JLabel colourLabel = new JLabel("Colour Field");
        colourLabel.setBackground(Color.WHITE);
        colourLabelPanel.add(colourLabel);
        colourLabelPanel.add(colourFieldSelector);
        colourPanel.add(colourLabelPanel);

        //default colour controls
        JPanel defaultColourLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        defaultColourLabelPanel.setBackground(Color.WHITE);
        JLabel defaultColourLabel = new JLabel("Default Colour");
        defaultColourLabel.setBackground(Color.WHITE);
        defaultColourLabelPanel.add(defaultColourLabel);

        // The stored colour is decimal "r,g,b" text, e.g. "255,0,128" becomes new Color(255, 0,
        // 128); with no stored value the chooser starts from black.
        Color existingColourTMP = Color.BLACK;
        String currentColourSetting = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
        if (currentColourSetting.length() > 0) {
            String[] rgbVals = currentColourSetting.split(",");
            int r, g, b;
            r = Integer.valueOf(rgbVals[0]);
            g = Integer.valueOf(rgbVals[1]);
            b = Integer.valueOf(rgbVals[2]);
            existingColourTMP = new Color(r, g, b);
        }
        // Final copy so the anonymous listener can capture it; the chooser therefore always
        // reopens at the stored colour, not at a colour picked earlier in this session.
        final Color existingColour = existingColourTMP;

        final JButton colourChooser = new JButton();
        colourChooser.setIcon(getColourSquareAsIcon(existingColour));
        colourChooser.setToolTipText("Change default line colour");
        colourChooser.setBackground(Color.WHITE);
        colourChooser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // showDialog returns null when the chooser is cancelled, so the icon falls back to
                // light grey and any earlier pick is dropped.
                tmpColour = JColorChooser.showDialog(SessionWorkspace.getMainWindow(), "Select Colour", existingColour);
                colourChooser.setIcon(getColourSquareAsIcon(tmpColour));
                colourChooser.validate();
                colourChooser.repaint();
            }
        });
        defaultColourLabelPanel.add(colourChooser);
        colourPanel.add(defaultColourLabelPanel);

        //line weight controls
        lineWeightCombo = new JComboBox<Integer>();
        lineWeightCombo.setToolTipText("Choose the line weight");
        // Weights run from 1 to 10; 1 is the default and is never stored.
        for (int i = 1; i <= 10; i++) {
            lineWeightCombo.addItem(i);
        }
        lineWeightCombo.setSelectedItem(1); //default
        String currentLineWeight = wl.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
        // A stored weight that is not an integer is reported and leaves 1 selected; an integer
        // outside 1..10 is not in the list, so setSelectedItem also leaves 1 selected.
        if (currentLineWeight.length() > 0) {
            try {
                Integer lw = Integer.valueOf(currentLineWeight);
                lineWeightCombo.setSelectedItem(lw);
            } catch (Exception e) {
                System.err.println("Line weight must be an integer");
            }
        }
        JPanel lwPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lwPanel.setBackground(Color.WHITE);
        lwPanel.add(new JLabel("Line Weight"));
        lwPanel.add(lineWeightCombo);

        //add control panels to the main panel:
        mainPanel.add(labelPanel);
        mainPanel.add(colourPanel);
        mainPanel.add(lwPanel);


        this.add(mainPanel, BorderLayout.CENTER);

        //bottom buttons:
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBackground(Color.WHITE);

        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        buttonPanel.add(apply);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        buttonPanel.add(cancel);

        this.add(buttonPanel, BorderLayout.SOUTH);


        pack();
    }

    /**
     * Draws a swatch 24 wide and 16 high, outlined in black, at the top of a transparent 24x24
     * image; a null colour, as returned by a cancelled chooser, is drawn light grey.
     */
    private ImageIcon getColourSquareAsIcon(Color c) {
        ImageIcon icon = null;
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) image.getGraphics();

        if (c == null) {
            c = Color.LIGHT_GRAY;
        }

        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 24, 16);

        g2d.setPaint(c);
        g2d.fill(r);

        g2d.setColor(Color.BLACK);
        g2d.draw(r);

        icon = new ImageIcon(image);

        return icon;
    }

    private void apply() {
        String labelValue = (String) fieldSelector.getSelectedItem();
        // NONE removes the key rather than storing the placeholder, so the next load finds an
        // empty value and selects NONE again.
        if (labelValue.equalsIgnoreCase(NONE_SELECTED_VALUE)) {
            wl.getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL_FIELD");
        } else {
            wl.getAuxiliaryAttributes().setAttributeValue("LABEL_FIELD", labelValue);
        }

        String colourValue = (String) colourFieldSelector.getSelectedItem();
        if (colourValue.equalsIgnoreCase(NONE_SELECTED_VALUE)) {
            wl.getAuxiliaryAttributes().removeAuxiliaryAttribute("COLOUR_FIELD");
        } else {
            wl.getAuxiliaryAttributes().setAttributeValue("COLOUR_FIELD", colourValue);
        }

        //handle colour change if necessary:
        if (tmpColour != null) {
            wl.getAuxiliaryAttributes().setAttributeValue("DEFAULT_COLOUR",
                    tmpColour.getRed() + "," + tmpColour.getGreen() + "," + tmpColour.getBlue());
        }

        //handle line weight:
        Integer lw = (Integer) lineWeightCombo.getSelectedItem();
        // Weight 1 is recorded by removing the key, which matches the load step where a missing
        // value selects 1; choosing 3, for example, stores "3".
        if (lw == 1) {
            wl.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_WEIGHT");
        } else {
            wl.getAuxiliaryAttributes().setAttributeValue("LINE_WEIGHT", "" + lw);
        }

        // Reuses cancel to hide the dialog, which ends the modal wait in the constructor.
        cancel();
    }

    private void cancel() {
        // Hides the dialog without disposing it; nothing is written, so the attributes keep their
        // earlier values.
        this.setVisible(false);
    }
}
