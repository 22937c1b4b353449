/*
 * Modal dialog listing one checkbox per cross section of a cross section layer, controlling
 * whether each section is drawn on the map. Visibility is held in the window layer's auxiliary
 * attributes under "MAP_VISIBLE_" plus the upper-cased section name. Each change is written at
 * once and the parent component is revalidated and repainted, so there is nothing to apply or undo
 * on Close. The constructor only builds the dialog; the caller must show it.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A class for displaying cross section layer settings
 * 
 * 
 */
public class CrossSectionLayerSettingsDialog extends GenericDialog {

    /**
     * Layer taken from the window layer; the constructor casts it, so wl must hold a
     * CrossSectionLayer.
     */
    private CrossSectionLayer csl;
    private JComponent parentWindow;
    private WindowLayer wl;

    /**
     * Constructor
     * @param wl the WindowLayer
     * @param parentWindow the parent component
     */
    public CrossSectionLayerSettingsDialog(WindowLayer wl, JComponent parentWindow) {
        this.wl = wl;
        this.csl = (CrossSectionLayer) wl.getLayer();
        this.parentWindow = parentWindow;
        // Set before the dialog is shown, so showing it blocks the caller until Close.
        this.setModal(true);
        buildUI();
    }

    private void buildUI() {

        final List<CrossSection> sections = csl.getCrossSections();

        setTitle("Cross Section Settings");
        setLocationRelativeTo(parentWindow);

        setIconImage(ResourceLoader.getInstance().getImage("cs.gif"));
        setSize(500, 335);
        setLayout(new BorderLayout());

        JPanel cbs = new JPanel();
        final ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
        cbs.setLayout(new BoxLayout(cbs, BoxLayout.Y_AXIS));
        cbs.setBackground(Color.WHITE);
        JScrollPane jsp = new JScrollPane(cbs);

        for (int i = 0; i < sections.size(); i++) {
            CrossSection cs = sections.get(i);
            final JCheckBox cb = new JCheckBox(cs.getName()); // add checkbox for each section
            cb.setBackground(Color.WHITE);

            // A missing attribute, or any value other than FALSE ignoring case, counts as visible;
            // for example, section "a1" reads the key MAP_VISIBLE_A1. Sections whose names differ
            // only in case share one key.
            AuxiliaryAttribute aa = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase());
            boolean vis = true;
            if (aa != null && aa.getValue().equalsIgnoreCase("FALSE")) {
                vis = false;
            }
            cb.setSelected(vis);
            cbs.add(cb);
            boxes.add(cb);

            // Final copy, so the anonymous listener can capture this iteration's section.
            final CrossSection cs2 = cs;
            cb.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String vis = "FALSE";
                    if (cb.isSelected()) {
                        vis = "TRUE";
                    }
                    // Writes TRUE or FALSE from the box's new state and redraws the parent so the
                    // map reflects the change at once.
                    wl.getAuxiliaryAttributes().setAttributeValue("MAP_VISIBLE_" + cs2.getName().toUpperCase(), vis);
                    parentWindow.validate();
                    parentWindow.repaint();
                }
            });
        }
        add(jsp, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBackground(Color.WHITE);

        JPanel onOffPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        onOffPanel.setBackground(Color.WHITE);
        JButton allOn = new JButton("All On");
        JButton allOff = new JButton("All Off");
        allOn.setToolTipText("Turn all sections on");
        allOff.setToolTipText("Turn all sections off");
        onOffPanel.add(allOn);
        onOffPanel.add(allOff);

        allOn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // setSelected fires no action events, so the per-box listeners do not run and the
                // attributes are written in the second loop.
                for (JCheckBox cb : boxes) {
                    cb.setSelected(true);
                }

                for (CrossSection cs : sections) {
                    wl.getAuxiliaryAttributes().setAttributeValue("MAP_VISIBLE_" + cs.getName().toUpperCase(), "TRUE");
                }
                parentWindow.validate();
                parentWindow.repaint();
            }
        });

        allOff.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                for (JCheckBox cb : boxes) {
                    cb.setSelected(false);
                }

                // Same pattern as All On, writing FALSE for every section.
                for (CrossSection cs : sections) {
                    wl.getAuxiliaryAttributes().setAttributeValue("MAP_VISIBLE_" + cs.getName().toUpperCase(), "FALSE");
                }
                parentWindow.validate();
                parentWindow.repaint();
            }
        });
        buttonPanel.add(onOffPanel, BorderLayout.CENTER);

        JPanel closeButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        closeButtonPanel.setBackground(Color.WHITE);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only hides the dialog; changes were already stored as each box was toggled.
                setVisible(false);
            }
        });
        closeButtonPanel.add(close);
        buttonPanel.add(closeButtonPanel, BorderLayout.SOUTH);
        add(buttonPanel, BorderLayout.SOUTH);
    }
}
