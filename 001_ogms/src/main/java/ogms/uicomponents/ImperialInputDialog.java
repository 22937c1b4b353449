/*
 * Reads a length in feet and inches from two text fields and, when OK is pressed, converts it to
 * metres and stores it for the caller to read once the modal dialog closes. The constructor builds
 * and packs the dialog but does not show it. The caller must call setVisible(true), which blocks
 * until OK or Cancel hides the dialog, and then read getMetricValue. Double.MIN_VALUE means "no
 * value", both after Cancel and after an entry that comes out as zero.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Imperial Input Dialog. This defines a dialog to allow users to convert from
 * Imperial units (feet and inches) to metric units.
 *
 */
public class ImperialInputDialog extends GenericDialog {

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number, so callers must
     * compare against it exactly to tell that no length was given.
     */
    private double metricValue = Double.MIN_VALUE;

    private JTextField feetInput;
    private JTextField inchesInput;

    public double getMetricValue() {
        return metricValue;
    }

    /**
     * Creates a new <code>ImperialInputDialog</code>.
     */
    public ImperialInputDialog() {
        super();
        setTitle("Input feet and inches");
        buildUI();
    }

    private void buildUI() {
        setModal(true);
        toFront();

        JPanel contentPanel = (JPanel) this.getContentPane();
        contentPanel.setLayout(new BorderLayout());

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        inputPanel.add(new JLabel("Feet:"));
        feetInput = new JTextField("");
        feetInput.setPreferredSize(new Dimension(100, 24));
        inputPanel.add(feetInput);

        inputPanel.add(new JLabel("Inches:"));
        inchesInput = new JTextField("");
        inchesInput.setPreferredSize(new Dimension(100, 24));
        inputPanel.add(inchesInput);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                metricValue = Double.MIN_VALUE;
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);

        // Add the panels to the dialog
        contentPanel.add(inputPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Blank or unparsable text gives 0 and negative numbers are clamped to 0, so the result is
     * never negative.
     */
    private double getValue(JTextField inputField) {
        try {
            double num = Double.parseDouble(inputField.getText());
            num = Math.max(0, num);  //Don't allow negative values
            return num;
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    private void apply() {
        double numFeet = getValue(feetInput);
        double numInches = getValue(inchesInput);
        if (!((numFeet > 0) || (numInches > 0))) {
            metricValue = Double.MIN_VALUE; //Only set metric if we've got imperial
        } else {
            // Everything is converted to inches and then to metres at 0.0254 m per inch; for
            // example 5 ft 6 in gives 66 in, which is 1.6764 m.
            numInches += 12 * numFeet;
            metricValue = numInches * 0.0254;
        }
        setVisible(false);
    }
}
