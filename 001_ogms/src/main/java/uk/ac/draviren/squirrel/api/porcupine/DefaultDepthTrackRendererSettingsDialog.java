/*
 * Builds a modal Swing dialog that edits the depth-track settings stored as auxiliary attributes
 * on a TrackDefinition and its left and right TrackDefinitionObjects. The constructor stores the
 * definition and template and calls buildUI, which reads the current attributes into combo boxes,
 * spinners and check boxes. buildTrackObjectPanel builds one panel per side, and objectDefinitions
 * maps each panel to its object. Pressing OK calls setPropertiesInTD and then setPropertiesInTDO,
 * which read the controls back by their component positions, write the attributes and mark the
 * template modified. Cancel and Escape only hide the dialog, but the track-required check box
 * writes its object at the moment it is clicked.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * <p>Is used to configure default depth tracks</p>
 */
public class DefaultDepthTrackRendererSettingsDialog extends JDialog {

    /**
     * Track definition whose attributes and object list are read in buildUI and written when OK is
     * pressed.
     */
    private TrackDefinition td;
    /**
     * Template flagged as modified after OK, so callers can tell that the definition changed.
     */
    private Template temp;

    /**
     * Maps each side panel to the object it edits; stays null when the definition has no objects,
     * in which case OK writes no object settings.
     */
    private Map<JPanel, TrackDefinitionObject> objectDefinitions;
    /**
     * Kept as a field so the OK listener can read its state when the dialog is confirmed.
     */
    private JCheckBox opaqueBackgroundBox;

    /**
     * The caller is used only to position the dialog; setModal(true) makes setVisible(true) block
     * until OK, Cancel or Escape hides the dialog.
     */
    public DefaultDepthTrackRendererSettingsDialog(TrackDefinition td,
                Template template, JComponent caller, Borehole borehole, BoreholeDataset boreholeDataset) {

        super();

        // Both references must be set before buildUI runs, because building the controls reads td
        // and the OK listener uses temp.
        this.td = td;
        this.temp = template;

        // escape closes the dialog
        enableEscapeToClose();

        setTitle("Set Depth Track Options");
        setModal(true);
        setLocationRelativeTo(caller);
        // Runs last so the escape binding and window settings are already in place when the
        // content pane is filled.
        buildUI();

    }

    /**
     * Builds the user interface
     */
    private void buildUI() {

        JPanel diagPanel = (JPanel)getContentPane();
        diagPanel.setLayout(new BorderLayout());

        JPanel measurementScalePanel = new JPanel();
        // Offers only "depth" and "elevation"; the choice is written back as the
        // "measurementscale" attribute on OK.
        final JComboBox<String> measurementScaleItem = new JComboBox<String>();
        measurementScaleItem.setToolTipText("Select whether to show measurements as elevation or as depth");
        measurementScaleItem.addItem("depth");
        measurementScaleItem.addItem("elevation");

        if(td.getAuxiliaryAttributes() != null &&
                td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale") != null){
            // On a non-editable JComboBox a value that is not one of the two items leaves the
            // selection unchanged, so an unknown stored scale shows as "depth".
            measurementScaleItem.setSelectedItem(td.getAuxiliaryAttributes().
                getAuxiliaryAttribute("measurementscale").getValueAsString());
        }else{
            measurementScaleItem.setSelectedItem("depth");
        }

        JLabel measurementScaleLabel = new JLabel("Measurement Scale");
        measurementScalePanel.add(measurementScaleLabel);
        measurementScaleLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        measurementScalePanel.add(measurementScaleItem);

        boolean opaqueBackgroundOn = false;
        // The opaque flag is on only when the attribute exists and its value equals "true" in any
        // case, so "TRUE" written by the OK button reads back as checked.
        AuxiliaryAttribute opaqueAttr = td.getAuxiliaryAttributes()
                .getAuxiliaryAttribute("OPAQUE_BACKGROUND");
        if(opaqueAttr != null && opaqueAttr.getValue().equalsIgnoreCase("true"))
            opaqueBackgroundOn = true;
        opaqueBackgroundBox = new JCheckBox("Opaque Background", opaqueBackgroundOn);
        opaqueBackgroundBox.setToolTipText("draw the log over an opaque background");
        measurementScalePanel.add(opaqueBackgroundBox);

        diagPanel.add(measurementScalePanel, BorderLayout.NORTH);

        JPanel leftRightPanel = new JPanel();
        leftRightPanel.setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel();
        leftRightPanel.add(leftPanel, BorderLayout.WEST);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.setBorder(new TitledBorder("Left Depth Track"));

        JPanel rightPanel = new JPanel();
        leftRightPanel.add(rightPanel, BorderLayout.EAST);
        rightPanel.setLayout(new BorderLayout());
        rightPanel.setBorder(new TitledBorder("Right Depth Track"));

        diagPanel.add(leftRightPanel, BorderLayout.CENTER);

        // give the first track object default settings if none has units yet
        if(td != null && td.getTrackDefinitionObjects()!= null && td.getTrackDefinitionObjects().size()>0){
            boolean dataExists = false;
            for(TrackDefinitionObject tDO : td.getTrackDefinitionObjects()){
                // One object with units anywhere in the list is enough to skip the defaults for
                // all objects.
                if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("units") != null)
                    dataExists = true;
            }
            if(!dataExists){
                TrackDefinitionObject tDO = td.getTrackDefinitionObjects().get(0);
                AuxiliaryAttribute unitAttr = new AuxiliaryAttribute("units", "metres");
                unitAttr.deduceDataTypeFromValue();
                tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(unitAttr);
                AuxiliaryAttribute majAttr = new AuxiliaryAttribute("majordivision", "1.0");
                majAttr.deduceDataTypeFromValue();
                tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(majAttr);
                AuxiliaryAttribute visibleAttr = new AuxiliaryAttribute("visible", "true");
                visibleAttr.deduceDataTypeFromValue();
                tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(visibleAttr);
            }

        }

        // Only objects whose field mapping is "left" or "right", ignoring case, get a panel; any
        // other mapping is neither shown nor edited.
        if(td != null && td.getTrackDefinitionObjects()!= null && td.getTrackDefinitionObjects().size()>0){
            boolean leftExists = false;
            boolean rightExists = false;
            for(TrackDefinitionObject tDO : td.getTrackDefinitionObjects()){
                // The map is created lazily inside the loop, so it exists only when there is at
                // least one object.
                if(objectDefinitions == null)
                    objectDefinitions = new HashMap<JPanel, TrackDefinitionObject>();

                if(tDO.getFieldMapping().equalsIgnoreCase("left")){
                    buildTrackObjectPanel(tDO, leftPanel);
                    leftExists = true;
                    objectDefinitions.put(leftPanel, tDO);
                }else if(tDO.getFieldMapping().equalsIgnoreCase("right")){
                    buildTrackObjectPanel(tDO, rightPanel);
                    rightExists = true;
                    objectDefinitions.put(rightPanel, tDO);
                }
            }
            // A missing side gets a new object that is shown for editing but not yet added to td;
            // setPropertiesInTDO adds it on OK if its major division is non-zero.
            if(!leftExists){
                TrackDefinitionObject leftTDO = new TrackDefinitionObject();
                leftTDO.setFieldMapping("left");
                buildTrackObjectPanel(leftTDO, leftPanel);
                objectDefinitions.put(leftPanel, leftTDO);
            }
            if(!rightExists){
                TrackDefinitionObject rightTDO = new TrackDefinitionObject();
                rightTDO.setFieldMapping("right");
                buildTrackObjectPanel(rightTDO, rightPanel);
                objectDefinitions.put(rightPanel, rightTDO);
            }
        }

        JPanel buttonPanel = new JPanel();
        // Captures the map reference for the anonymous listener, which reads it only when OK is
        // pressed.
        final Map<JPanel, TrackDefinitionObject> objectsMap = objectDefinitions;

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent buttonPress) {
                // Writes the scale first, then the per-side settings read from the panels, then
                // the opaque flag, and only after that marks the template modified and hides the
                // dialog.
                setPropertiesInTD((String)measurementScaleItem.getSelectedItem());
                setPropertiesInTDO(objectsMap);
                if(opaqueBackgroundBox.isSelected()){
                    System.out.println("Setting opaque background to true");
                    // Stored as "TRUE" when checked, and the attribute is removed rather than set
                    // to false when unchecked, so absence means not opaque.
                    td.getAuxiliaryAttributes().setAuxiliaryAttribute("OPAQUE_BACKGROUND", "TRUE");
                }else{
                    td.getAuxiliaryAttributes().removeAuxiliaryAttribute("OPAQUE_BACKGROUND");
                }
                temp.setModified(true);
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Close dialog");
        // Hides without writing the scale, units, divisions or opaque flag; changes already made
        // through the track-required check box remain on the objects.
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent buttonPress) {
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);
        diagPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Adds four rows in a fixed order: required, units, major tick spacing and minor division,
     * each a label followed by its control. setPropertiesInTDO finds these controls by position
     * (row index 1 to 3, then child index 1), so reordering rows or adding components in front of
     * a control breaks the OK handling.
     */
    private JPanel buildTrackObjectPanel(TrackDefinitionObject tDO, JPanel trackObjectPanel){
        trackObjectPanel.setLayout(new BoxLayout(trackObjectPanel, BoxLayout.Y_AXIS));
        // Names the panel after its side, e.g. "left", which also supplies the prefix of the
        // required label.
        trackObjectPanel.setName(tDO.getFieldMapping());

        JPanel trackReqdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel trackReqdLabel = new JLabel(tDO.getFieldMapping().toUpperCase() + " Track Required?");
        JCheckBox trackReqdCB = new JCheckBox();
        trackReqdCB.setToolTipText("Tick if track is required, otherwise un-tick");
        // The box is ticked only when the "visible" attribute exists and reads as true; a new
        // object without attributes starts unticked.
        if(tDO.getAuxiliaryAttributes() != null &&
                tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("visible") != null &&
                tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").getValueAsBoolean()){
            trackReqdCB.setSelected(true);
        }else{
            trackReqdCB.setSelected(false);
        }
        trackReqdPanel.add(trackReqdLabel);
        trackReqdLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        trackReqdPanel.add(trackReqdCB);
        trackObjectPanel.add(trackReqdPanel);

        JPanel unitsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel unitsLabel = new JLabel("Units");

        // Defaults to metres when no units are stored, and this value also decides whether the
        // spacing is shown converted to feet.
        String units = "metres";
        if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("units") != null)
            units = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("units").getValue();

        final JComboBox<String> unitsItem = new JComboBox<String>();
        unitsItem.setToolTipText("Select what units you would like to see measurements in");
        unitsItem.addItem("metres");
        unitsItem.addItem("feet");
        unitsItem.setSelectedItem(units);
        unitsPanel.add(unitsLabel);
        unitsLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        unitsPanel.add(unitsItem);
        trackObjectPanel.add(unitsPanel);

        JPanel majDivPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Stays 0 when no "majordivision" attribute exists, which is the case for the new side
        // objects created in buildUI.
        double majorDivision = 0;
        if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("majordivision") != null)
            majorDivision = tDO.getAuxiliaryAttributes().
                getAuxiliaryAttribute("majordivision").getValueAsFloat();

        // Model starts at 1.0 with a minimum of 0.1, a maximum of 10000 and a step of 1.0; the
        // stored value then replaces the starting value.
        SpinnerNumberModel majDivNumber = new SpinnerNumberModel(1.0, 0.1, 10000.0, 1.0);
        final JSpinner majorDivisionSpinner = new JSpinner(majDivNumber);
        majorDivisionSpinner.setToolTipText("Set at what intervals to show major ticks");
        majorDivisionSpinner.setValue(majorDivision);
        // The stored spacing is in metres and is shown in feet when feet are chosen, e.g. 1.0 m
        // appears as 3.28084; setPropertiesInTDO divides by the same factor on OK.
        if(units.equalsIgnoreCase("feet")){
            majorDivisionSpinner.setValue(majorDivision*3.28084);
        }
        JLabel majorDivisionLabel = new JLabel("Major Tick Spacing");
        majDivPanel.add(majorDivisionLabel);
        majDivPanel.add(majorDivisionSpinner);
        trackObjectPanel.add(majDivPanel);

        JPanel minDivPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        boolean minorDivision = false;
        if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("minordivision") != null)
            minorDivision = tDO.getAuxiliaryAttributes().
                getAuxiliaryAttribute("minordivision").getValueAsBoolean();

        JLabel minorDivisionLabel = new JLabel("Minor Division");
        final JCheckBox minorDivisionCheckBox = new JCheckBox();
        minorDivisionCheckBox.setToolTipText("Tick to see minor divisions");
        minorDivisionCheckBox.setSelected(minorDivision);
        minDivPanel.add(minorDivisionLabel);
        minDivPanel.add(minorDivisionCheckBox);
        trackObjectPanel.add(minDivPanel);

        // Unlike the other controls, this box updates the object right away when clicked, creating
        // a "visible" attribute with a deduced type when none exists.
        trackReqdCB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent buttonPress) {
                if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("visible") != null){
                    if(!trackReqdCB.isSelected())
                        tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").setValue("false");
                    else
                        tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").setValue("true");
                }else{
                    if(!trackReqdCB.isSelected()){
                        AuxiliaryAttribute aAttr = new AuxiliaryAttribute("visible", "false");
                        aAttr.deduceDataTypeFromValue();
                        tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                    }else{
                        AuxiliaryAttribute aAttr = new AuxiliaryAttribute("visible", "true");
                        aAttr.deduceDataTypeFromValue();
                        tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                    }
                }
            }
        });

        // Returns the same panel it was given, now filled; buildUI ignores the return value.
        return trackObjectPanel;
    }

    /**
     * Updates the existing "measurementscale" attribute in place, or creates one whose data type
     * is deduced from the string value.
     */
    private void setPropertiesInTD(String measurementScale){
        if(td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale") != null){
            td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale").
                    setValue(measurementScale);
        }else{
            AuxiliaryAttribute aAttr = new AuxiliaryAttribute("measurementscale", measurementScale);
            aAttr.deduceDataTypeFromValue();
            td.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
        }
    }

    /**
     * For each side panel, reads the units, spacing and minor-division controls by their fixed
     * positions and stores them as string attributes on that panel's object. HashMap iteration
     * order is unspecified, so which side is handled and added to td first is not fixed.
     */
    private void setPropertiesInTDO(Map<JPanel, TrackDefinitionObject> objDefs){
        if(objDefs != null){
            for(JPanel eachPanel: objDefs.keySet()){
                TrackDefinitionObject tDO = objDefs.get(eachPanel);
                // Row 1 is the units row; its child 1 is the units combo box.
                JPanel unitsPanel = (JPanel)eachPanel.getComponent(1);
                String units = (String)(((JComboBox<?>)unitsPanel.getComponent(1)).getSelectedItem());
                if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("units") != null){
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("units").setValue(units);
                }else{
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("units", units);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }

                JPanel majDivPanel = (JPanel) eachPanel.getComponent(2);
                System.out.println("updating TDO record for:" + tDO.getFieldMapping());
                // Cast to Double works because the spinner's model and setValue calls use doubles.
                double majDivisionMetres = (Double)((JSpinner)majDivPanel.getComponent(1)).getValue();
                double majDivision = majDivisionMetres;
                // Converts the shown spacing back to metres, e.g. 10 ft becomes 10 / 3.28084,
                // about 3.048 m, so the stored value is always in metres.
                if(units.equalsIgnoreCase("feet")){
                    majDivision = majDivisionMetres/3.28084;
                }
                if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("majordivision") != null){
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("majordivision").
                        setValue(""+ majDivision);
                }else{
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("majordivision", ""+ majDivision);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }

                JPanel minDivPanel = (JPanel) eachPanel.getComponent(3);
                // Stored as the strings "true" or "false" so getValueAsBoolean can read it back
                // when the dialog is next built.
                String minDivision = "false";
                if(((JCheckBox)minDivPanel.getComponent(1)).isSelected())
                    minDivision = "true";
                if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("minordivision") != null){
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("minordivision").setValue(minDivision);
                }else{
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("minordivision", minDivision);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
                // Exclude data types with 'No measurements' i.e. don't display
                if(!(((String)((JComboBox<?>)unitsPanel.getComponent(1)).getSelectedItem()).equalsIgnoreCase("no measurements"))){
                    // Keeps td's object list in step with the spacing: an object not yet in the
                    // list is added only when its spacing is non-zero, and one already in the list
                    // is removed when its spacing is zero.
                    if(!td.getTrackDefinitionObjects().contains(tDO)){
                        if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("majordivision").getValueAsFloat() != 0)
                            td.getTrackDefinitionObjects().add(tDO);
                    }else{
                        if(tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("majordivision").getValueAsFloat() == 0)
                            td.getTrackDefinitionObjects().remove(tDO);
                    }
                }
            }
        }
    }

    /**
     * Makes the escape key cancel the dialog
     */
    private void enableEscapeToClose() {
        // Escape with no modifiers, on key press rather than release.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // Hides the dialog like Cancel, writing none of the pending settings.
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        // WHEN_IN_FOCUSED_WINDOW on the root pane makes Escape work whichever control inside the
        // dialog has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }
}
