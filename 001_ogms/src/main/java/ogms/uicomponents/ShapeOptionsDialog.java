/*
 * Shows a modal options dialog for a profile shape layer and stores the chosen label field,
 * default colour and line weight as auxiliary attributes on that layer itself. buildUI loads the
 * sorted field names and the current attribute values into the controls, and the colour button
 * keeps its pick in tmpColour. apply then writes each value, or removes its key when the default
 * is chosen. The constructor's setVisible call blocks until Apply or Cancel hides the dialog, so
 * the attributes are already updated when the constructor returns.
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

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;

public class ShapeOptionsDialog extends GenericDialog {

    private SectionWindow pw;
    private ProfileShapeLayer layer;
    /**
     * Colour from the latest chooser session; it is null until a colour is picked or after the
     * chooser is dismissed, and null leaves DEFAULT_COLOUR unchanged on apply.
     */
    private Color tmpColour;
    private JComboBox<Integer> lineWeightCombo;
    private JComboBox<String> fieldSelector;
    /**
     * Placeholder first entry meaning no label field; apply removes LABEL_FIELD when it is
     * selected.
     */
    private static final String NONE_SELECTED_VALUE = "** NONE **";

    public ShapeOptionsDialog(ProfileShapeLayer psl, SectionWindow parentW) {
        pw = parentW;
        layer = psl;
        this.setTitle(psl.getName() + " Options");
        this.setModal(true);
        this.setIconImage(ResourceLoader.getInstance().getImage("shapes.gif"));
        this.setLocationRelativeTo(SessionWorkspace.getMainWindow());
        // Built before setVisible, because the modal setVisible(true) call does not return until
        // the dialog is hidden.
        buildUI();
        this.setVisible(true);
    }

    private void buildUI() {
        this.setLayout(new BorderLayout());

        Set<String> availableFieldsSet = layer.getAvailableFields();
        List<String> availableFields = new ArrayList<String>();
        availableFields.addAll(availableFieldsSet);
        Collections.sort(availableFields);

        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        //label field controls
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.setBackground(Color.WHITE);

        fieldSelector = new JComboBox<String>();
        fieldSelector.setToolTipText("Choose the label field");

        fieldSelector.addItem(NONE_SELECTED_VALUE);
        for (String s : availableFields) {
            fieldSelector.addItem(s);
        }

        //set initially selected value:
        String currentFieldSetting = layer.getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
        // An empty value means unset; a stored name that is not among the available fields leaves
        // the NONE entry selected.
        if (currentFieldSetting.length() > 0) {
            fieldSelector.setSelectedItem(currentFieldSetting);
        } else {
            fieldSelector.setSelectedItem(NONE_SELECTED_VALUE);
        }

        JLabel labelLabel = new JLabel("Label Field");
        labelLabel.setBackground(Color.WHITE);
        labelPanel.add(labelLabel);
        labelPanel.add(fieldSelector);

        //colour controls
        JPanel colourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        colourPanel.setBackground(Color.WHITE);
        JLabel colourLabel = new JLabel("Default Colour");
        colourLabel.setBackground(Color.WHITE);
        colourPanel.add(colourLabel);

        // Starts as null rather than black, so an unset colour shows as a light grey swatch
        // through getColourSquareAsIcon.
        Color existingColourTMP = null;
        String currentColourSetting = layer.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
        // Parses decimal "r,g,b" text, e.g. "0,128,255" gives new Color(0, 128, 255).
        if (currentColourSetting.length() > 0) {
            String[] rgbVals = currentColourSetting.split(",");
            int r, g, b;
            r = Integer.valueOf(rgbVals[0]);
            g = Integer.valueOf(rgbVals[1]);
            b = Integer.valueOf(rgbVals[2]);
            existingColourTMP = new Color(r, g, b);
        }
        final Color existingColour = existingColourTMP;

        final JButton colourChooser = new JButton();
        colourChooser.setIcon(getColourSquareAsIcon(existingColour));
        colourChooser.setToolTipText("Change default source colour");
        colourChooser.setBackground(Color.WHITE);
        colourChooser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens at the stored colour each time; a cancelled chooser returns null, which
                // discards any earlier pick and shows grey.
                tmpColour = JColorChooser.showDialog(SessionWorkspace.getMainWindow(), "Select Colour", existingColour);
                colourChooser.setIcon(getColourSquareAsIcon(tmpColour));
                colourChooser.validate();
                colourChooser.repaint();
            }
        });
        colourPanel.add(colourChooser);

        //line weight controls
        lineWeightCombo = new JComboBox<Integer>();
        lineWeightCombo.setToolTipText("Choose the line weight");
        for (int i = 1; i <= 10; i++) {
            lineWeightCombo.addItem(i);
        }
        // 1 is the default weight and stays selected when the stored value is missing, non-numeric
        // or outside 1..10.
        lineWeightCombo.setSelectedItem(1); //default
        String currentLineWeight = layer.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
        if (currentLineWeight.length() > 0) {
            try {
                Integer lw = Integer.valueOf(currentLineWeight);
                lineWeightCombo.setSelectedItem(lw);
            }catch(Exception e){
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
     * Returns a transparent 24x24 icon with a black-outlined swatch, 24 wide and 16 high, across
     * its top; a null colour paints light grey.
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
        // Compared case-insensitively against the placeholder; NONE clears the key so the next
        // load selects NONE again.
        if (labelValue.equalsIgnoreCase(NONE_SELECTED_VALUE)) {
            layer.getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL_FIELD");
        } else {
            layer.getAuxiliaryAttributes().setAttributeValue("LABEL_FIELD", labelValue);
        }

        //handle colour change if necessary:
        if (tmpColour != null) {
            layer.getAuxiliaryAttributes().setAttributeValue("DEFAULT_COLOUR",
                    tmpColour.getRed() + "," + tmpColour.getGreen() + "," + tmpColour.getBlue());
        }

        //handle line weight:
        Integer lw = (Integer) lineWeightCombo.getSelectedItem();
        // Weight 1 removes LINE_WEIGHT, so a missing value and 1 mean the same; other weights are
        // stored as text, e.g. "4".
        if (lw == 1) {
            layer.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_WEIGHT");
        } else {
            layer.getAuxiliaryAttributes().setAttributeValue("LINE_WEIGHT", "" + lw);
        }

        // Hides the dialog, which releases the modal wait in the constructor.
        cancel();
    }

    private void cancel() {
        // Hides the dialog without disposing it and without writing any attribute.
        this.setVisible(false);
    }
}
