/*
 * Builds the dialog from two parallel arrays: KEYS names the auxiliary attributes and LABELS the
 * check boxes, so index i of each belongs together and both must keep the same length. A box
 * starts checked only when its attribute reads "TRUE" in any case; a missing or other value starts
 * it unchecked. OK writes every box back as "TRUE" or "FALSE" and hides the dialog, while Cancel
 * only hides it and leaves the attributes unchanged. Because the dialog is modal, the constructor
 * returns only once the dialog is hidden.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Modal settings dialog for a map graticule layer: switches the graticule, national grid, north
 * arrow and scale bar on or off, stored as "TRUE"/"FALSE" in the WindowLayer's auxiliary attributes.
 */
public class GraticuleLayerSettingsDialog extends GenericDialog {

    private static final String[] KEYS = {"GRID", "NAT_GRID", "NORTH_ARROW", "SCALEBAR"};
    private static final String[] LABELS = {"Graticule", "National Grid", "North Arrow", "Scale Bar"};

    private WindowLayer wl = null;
    private JCheckBox[] boxes = new JCheckBox[KEYS.length];

    public GraticuleLayerSettingsDialog(WindowLayer wl) {
        this.wl = wl;
        setTitle("Settings - " + wl.getLabel());
        setModal(true);
        setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));

        JPanel settingsPanel = new JPanel(new GridLayout(KEYS.length, 1));
        settingsPanel.setBackground(Color.WHITE);
        settingsPanel.setBorder(new TitledBorder("Show"));
        for (int i = 0; i < KEYS.length; i++) {
            boxes[i] = new JCheckBox(LABELS[i],
                    "TRUE".equalsIgnoreCase(wl.getAuxiliaryAttributes().getAttributeValue(KEYS[i])));
            boxes[i].setBackground(Color.WHITE);
            settingsPanel.add(boxes[i]);
        }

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
        // On a modal dialog this call blocks until the dialog is hidden, so the panels must be
        // added and packed before it.
        setVisible(true);
    }

    private void apply() {
        for (int i = 0; i < KEYS.length; i++) {
            // Every key is written on OK, including those whose box was left unchanged, so a key
            // that was missing before is set afterwards.
            wl.getAuxiliaryAttributes().setAttributeValue(KEYS[i], boxes[i].isSelected() ? "TRUE" : "FALSE");
        }
        setVisible(false);
    }
}
