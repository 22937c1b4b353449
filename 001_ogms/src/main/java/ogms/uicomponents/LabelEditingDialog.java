/*
 * Edits the text of one annotation in a modal dialog and, for labels and callouts, whether the
 * annotation stays pinned to a screen position. The constructor stores the annotation and the
 * pixel transformer, builds the form from the annotation's current text, then shows the dialog, so
 * it returns only after Apply or Cancel hides it. Apply writes the trimmed text back into the same
 * annotation object, and Cancel leaves that object unchanged, so the caller sees any changes
 * through its own reference.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

/**
 * Label Editing Dialog. Provides a dialog for the user to enter label text to
 * associate with an <code>Annotation</code>, which may be a
 * <code>Label</code>, <code>Callout</code>, <code>Shape</code> or
 * <code>Arrow</code>.
 *
 */
public class LabelEditingDialog extends GenericDialog {

    // the annotation being labelled
    private Annotation an = null;

    // label text field
    private JTextField textField;

    // check to pin to screen
    private JCheckBox screenCheck;

    // pixel transformer for removing pan-offsets
    private PixelTransformer pt;

    /**
     * Creates a new <code>LabelEditingDialog</code> for the specified
     * <code>Annotation</code>.
     *
     * @param a the annotation being labelled
     * @param pt pixel transformer for removing pan-offsets from the label to
     * maintain fixed position relative to differentials
     */
    public LabelEditingDialog(Annotation a, PixelTransformer pt) {
        super();
        this.pt = pt;
        an = a;
        buildUI();
        pack();
        // Because the dialog is modal, this call blocks until apply or cancel hides it.
        setVisible(true);
    }

    private void buildUI() {
        setTitle("Edit Label");
        setIconImage(ResourceLoader.getInstance().getImage("label.gif"));
        // The dialog is placed relative to the session's main window rather than to a parent given
        // by the caller.
        setLocationRelativeTo(SessionWorkspace.getMainWindow());
        setModal(true);

        JPanel top = (JPanel) getContentPane();
        top.setLayout(new BorderLayout());
        top.setBackground(Color.WHITE);

        JPanel settings = new JPanel();
        settings.setBackground(Color.WHITE);
        settings.setLayout(new BoxLayout(settings, BoxLayout.Y_AXIS));

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.setBackground(Color.WHITE);
        labelPanel.setSize(380, 40);

        JLabel textLabel = new JLabel("Label Text");
        textLabel.setBackground(Color.WHITE);
        labelPanel.add(textLabel);

        // Where the text comes from depends on the annotation type, checked in this order; a shape
        // keeps its text in the "TEXT" auxiliary attribute, and 39 sets the field width in
        // columns.
        if (an instanceof Label) {
            textField = new JTextField(((Label) an).getText(), 39);
        } else if (an instanceof Callout) {
            textField = new JTextField(((Callout) an).getText(), 39);
        } else if (an instanceof Arrow) {
            textField = new JTextField(((Arrow) an).getText(), 39);
        } else if (an instanceof Shape) {
            textField = new JTextField(((Shape) an).getAuxiliaryAttributes().getAttributeValue("TEXT"), 39);
        }
        if (textField != null) {
            // Selecting all text on focus lets typing replace the old label at once; moving the
            // selection end to 0 on focus loss clears that highlight.
            textField.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    textField.setSelectionEnd(0);
                }

                @Override
                public void focusGained(FocusEvent e) {
                    textField.selectAll();
                }
            });
            textField.setBackground(Color.WHITE);
            textField.setSize(340, 60);
        }
        labelPanel.add(textField);
        settings.add(labelPanel);

        // The pin checkbox is created only for labels and callouts, starting from the annotation's
        // current anchoring state; apply reads it only for those two types.
        if (an instanceof Label || an instanceof Callout) {
            if (an instanceof Label) {
                screenCheck = new JCheckBox("Fixed Position", ((Label) an).isAnchorScreenPosition());
            } else if (an instanceof Callout) {
                screenCheck = new JCheckBox("Fixed Position", ((Callout) an).isAnchorScreenPosition());
            }
            if (screenCheck != null) {
                screenCheck.setBackground(Color.WHITE);
                screenCheck.setToolTipText("Pin label to fixed screen position");
            }
            settings.add(screenCheck);
        }

        top.add(settings, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        buttonPanel.add(apply);
        buttonPanel.add(cancel);
        top.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Hiding without writing anything back leaves the annotation as it was.
     */
    private void cancel() {
        setVisible(false);
    }

    private void apply() {
        boolean isLabel = an instanceof Label;
        boolean isCallout = an instanceof Callout;

        // Text is trimmed before it is stored, so surrounding spaces never reach the annotation;
        // labels and callouts also receive the checkbox state together with pt, while arrows and
        // shapes receive text only.
        if (an instanceof Label) {
            ((Label) an).setText(textField.getText().trim());
            ((Label) an).setFixedPosition(screenCheck.isSelected(), pt);
        } else if (an instanceof Callout) {
            ((Callout) an).setText(textField.getText().trim());
            ((Callout) an).setFixedPosition(screenCheck.isSelected(), pt);
        } else if (an instanceof Arrow) {
            ((Arrow) an).setText(textField.getText().trim());
        } else if (an instanceof Shape) {
            ((Shape) an).getAuxiliaryAttributes().setAttributeValue("TEXT", textField.getText().trim());
        }
        // Apply ends through the same hide path as Cancel, which releases the blocked constructor.
        cancel();
    }
}
