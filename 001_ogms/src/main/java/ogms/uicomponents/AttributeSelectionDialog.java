/*
 * A modal dialog that chooses which markers a profile window layer displays. buildUI detects
 * markers on the section window's cross-section across all shape layers and stores them as the
 * section's marker collection. It then offers their attribute names plus "ALL". Picking a name
 * swaps in an AttributeValuesListPanel, which lists that attribute's values with tick boxes. OK
 * records the filter on the layer's auxiliary attributes as MARKER_ATTRIBUTE_NAME and
 * MARKER_ATTRIBUTE_VALUES, then refreshes the section graphics, the layer label and the layer
 * control. wasMarkerAdded reports afterwards whether OK was pressed.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;

import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarkerCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * Dialog to allow the user to select an attribute name from those found on the
 * markers.
 */
public class AttributeSelectionDialog extends GenericDialog {

    /**
     * Supplies the cross-section and receives the refresh calls after OK.
     */
    private SectionWindow controllingWindow;

    /**
     * Passed to the values panel from inside anonymous listeners, where this would mean the
     * listener rather than the dialog.
     */
    private AttributeSelectionDialog self;

    private CrossSection cs;
    private JComboBox<String> nameField;

    /**
     * Null until a non-ALL name is preselected or chosen; at most one panel sits in the centre at
     * a time.
     */
    private AttributeValuesListPanel attributeValuesListPanel;
    /**
     * The layer's own attributes, where the marker filter is stored and cleared.
     */
    private AuxiliaryAttributes attrs = null;
    /**
     * Becomes true only on OK, and is read by callers after the modal dialog returns.
     */
    boolean markerAdded = false;

    private ProfileWindowLayer pwl;
    /**
     * The filter name already in use on the layer, or null; when non-null it is preselected with
     * its values shown.
     */
    private String markerAttribute;

    public AttributeSelectionDialog(SectionWindow parent, ProfileWindowLayer wl, String markAtt) {
        super(SessionWorkspace.getMainWindow(), "Set Markers Filter");
        setModal(true);
        toFront();
        controllingWindow = parent;
        cs = controllingWindow.getCrossSection();
        self = this;
        attrs = wl.getAuxiliaryAttributes();
        pwl = wl;
        markerAttribute = markAtt;

        buildUI();

    }

    /**
     * Build the dialog GUI
     */
    private void buildUI() {

        final Dimension dim = new Dimension(200, 24);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(Color.WHITE);
        JPanel attNamesPanel = new JPanel(new BorderLayout());
        attNamesPanel.add(new JLabel("Attributes"), BorderLayout.WEST);

        final CrossSection cs = controllingWindow.getCrossSection();
        // Markers are detected afresh each time the dialog opens, replacing the section's previous
        // collection, so the offered names follow the current shape layers.
        List<CrossSectionMarker> markers = CrossSectionUtils.detectMarkers(cs, ShapeLayerManager.getAllLayers());
        CrossSectionMarkerCollection markColl = new CrossSectionMarkerCollection(markers);
        cs.setMarkerCollection(markColl);

        if (cs.getMarkerCollection() == null) {
            markerAdded = false;

            return;
        }

        Set<String> attNames = cs.getMarkerCollection().getAttributeNames();

        // One extra slot holds "ALL" at index 0; for example names {GEOLOGY, DIP} give ["ALL",
        // GEOLOGY, DIP], and a null name set gives just ["ALL"].
        int sz = 1;
        if (attNames != null) {
            sz = attNames.size() + 1;
        }

        final String[] markerAttributes = new String[sz];

        markerAttributes[0] = "ALL";
        int i = 1;
        if (attNames != null) {
            i = 1;
            for (String s : attNames) {
                markerAttributes[i] = s;
                i++;
            }
        }

        nameField = new JComboBox<>(markerAttributes);
        nameField.setEditable(true);
        nameField.setPreferredSize(dim);

        // Opens on the layer's current filter, with its values panel already shown.
        if (markerAttribute != null) {
            nameField.setSelectedItem(markerAttribute);
            attributeValuesListPanel = new AttributeValuesListPanel(self, controllingWindow, markerAttribute, pwl);
            mainPanel.add(attributeValuesListPanel, BorderLayout.CENTER);
        }

        // The old values panel is removed before any new one is added, so the centre never holds
        // two; choosing "ALL" leaves it empty, and pack resizes the dialog either way.
        nameField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (attributeValuesListPanel != null) {
                    mainPanel.remove(attributeValuesListPanel);
                }
                if (!((String) nameField.getSelectedItem()).equalsIgnoreCase("ALL")) {
                    attributeValuesListPanel = new AttributeValuesListPanel(self, controllingWindow, (String) nameField.getSelectedItem(), pwl);
                    mainPanel.add(attributeValuesListPanel, BorderLayout.CENTER);
                }
                pack();
            }
        });

        attNamesPanel.add(nameField, BorderLayout.EAST);
        mainPanel.add(attNamesPanel, BorderLayout.NORTH);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setBackground(Color.WHITE);

        final JButton okButton = new JButton("OK");
        okButton.setToolTipText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Both filter keys are cleared first, so choosing "ALL" leaves the layer with no
                // filter at all.
                if (attrs.getAuxiliaryAttributes().containsKey("MARKER_ATTRIBUTE_NAME")) {
                    attrs.removeAuxiliaryAttribute("MARKER_ATTRIBUTE_NAME");
                }
                if (attrs.getAuxiliaryAttributes().containsKey("MARKER_ATTRIBUTE_VALUES")) {
                    attrs.removeAuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES");
                }

                if (!((String) nameField.getSelectedItem()).equalsIgnoreCase("ALL")) {

                    attrs.setAttributeValue("MARKER_ATTRIBUTE_NAME", (String) nameField.getSelectedItem());

                    // When every value is ticked, the marker string "**ALL**" is stored instead of
                    // a list; AttributeValuesListPanel.isValueVisible reads that as every value
                    // visible.
                    if (attributeValuesListPanel.areAllValuesTicked()) {
                        AuxiliaryAttribute aa = new AuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES", "");
                        aa.setValue("**ALL**");
                        attrs.setAuxiliaryAttribute(aa);
                    } else if (attributeValuesListPanel.getVisibleAttributes() != null) {
                        AuxiliaryAttribute aa = new AuxiliaryAttribute("MARKER_ATTRIBUTE_VALUES", "");
                        aa.setListOfStrings(attributeValuesListPanel.getVisibleAttributes());
                        attrs.setAuxiliaryAttribute(aa);

                    }

                }

                // Set before hiding, so a caller reading wasMarkerAdded once the modal call
                // returns sees it.
                markerAdded = true;
                setVisible(false);

                // The repaint, label update and layer-control refresh run after the filter
                // attributes are written, so they show the new filter.
                controllingWindow.getGraphicsPanel().refreshGraphics(false);
                pwl.updateLabel();

                controllingWindow.refreshLayerControl(false);
            }
        });
        buttonPanel.add(okButton);
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent evt) {

                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();

        setVisible(true);

    }

    /**
     * True only after OK; Cancel or closing the window leaves it false.
     */
    public boolean wasMarkerAdded() {

        return markerAdded;
    }

}
