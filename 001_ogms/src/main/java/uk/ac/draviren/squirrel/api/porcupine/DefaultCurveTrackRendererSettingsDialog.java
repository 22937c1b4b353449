/*
 * Presents a modal Swing dialog for editing how a curve track is drawn: general track options (log
 * scale, grid divisions, opaque background) and, for each curve, a tab with colour, transparency,
 * dots, flipped, filled, units and scale range controls. Each curve tab is built from a
 * TrackDefinitionObject's auxiliary attributes and recorded in a panel-to-object map and in the
 * curves list; Add Curve and Delete keep the map, the list and the tab pane in step. Nothing is
 * written back until OK, which first stores the general options in the TrackDefinition and then
 * reads every curve panel back by component position. Only if all scale ranges pass does OK
 * replace the track's curves and mark the template modified. Cancel and Escape just hide the
 * dialog.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

/**
 * Because the dialog is modal, showing it blocks the caller until OK, Cancel or Escape hides it;
 * the passed TrackDefinition and its curve objects are changed in place only by OK.
 */
public class DefaultCurveTrackRendererSettingsDialog extends JDialog {

    /**
     * Track whose auxiliary attributes and curve list OK overwrites in place.
     */
    private TrackDefinition td;
    /**
     * Only used to flag the template as modified after a successful OK.
     */
    private Template temp;
    /**
     * One tab per curve; both the tab title and the panel name are the curve's field mapping.
     */
    private JTabbedPane objectTabs;
    /**
     * Stays null until the first curve panel is created, so a track with no curves and no
     * additions leaves it null and setPropertiesInTDO then skips its loop.
     */
    private Map<JPanel, TrackDefinitionObject> objectDefinitions; // current panel objects in tab view, mapped to their definitions
    /**
     * Starts as td's objects in their iteration order; Add Curve appends, Delete removes, and OK
     * hands this whole list to td.
     */
    private List<TrackDefinitionObject> curves = new ArrayList<TrackDefinitionObject>(); // the track's curves as edited here, written to td on OK
    private JCheckBox opaqueBackgroundBox;
    /**
     * Read both when saving the log scale attribute and when validating scale ranges, which must
     * be positive while it is ticked.
     */
    private JCheckBox logScaleCheckBox;
    private Borehole bh = null;
    /**
     * Source of the tables and fields offered when adding a curve.
     */
    private BoreholeDataset dataset;
    /**
     * Set by the Add Curve sub-dialog's Okay button, then read and reset by addCurve once that
     * modal sub-dialog returns.
     */
    private boolean confirm = false;

    /**
     * Constructs a new instance
     *
     * @param td the currently existing TrackDefinition
     * @param t the template which is marked as modified when settings are applied
     * @param caller the JComponent which this dialog popped up from
     * @param bh the borehole
     * @param bds the dataset used to choose fields for new curves
     */
    public DefaultCurveTrackRendererSettingsDialog(TrackDefinition td, Template t, JComponent caller, Borehole bh, BoreholeDataset bds) {
        this.bh = bh;
        this.td = td;
        this.temp = t;
        this.dataset = bds;
        // Bound before the UI is built, so Escape already works the first time the dialog is
        // shown.
        enableEscapeToClose();
        setTitle("Set Curve Render Options");
        // Modal, so a caller's setVisible(true) blocks until one of the hide paths runs.
        setModal(true);
        setLocationRelativeTo(caller);
        buildUI();
    }

    /**
     * Building the UI
     */
    private void buildUI() {
        // Content pane layout: toolbar north, general options and curve tabs in the centre, OK and
        // Cancel south.
        JPanel diagPanel = (JPanel) this.getContentPane();
        diagPanel.setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        diagPanel.add(toolBar, BorderLayout.NORTH);
        JButton addCurveButton = new JButton("Add Curve");
        addCurveButton.setToolTipText("Add a new curve to this Track Definition");
        addCurveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addCurve();
            }
        });
        toolBar.add(addCurveButton);

        JPanel mainPanel = new JPanel();
        diagPanel.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new BorderLayout());

        JPanel trackDefPanel = new JPanel();
        trackDefPanel.setLayout(new BoxLayout(trackDefPanel, BoxLayout.Y_AXIS));
        trackDefPanel.setBorder(new javax.swing.border.TitledBorder("General"));

        JLabel logScaleLabel = new JLabel("Log Scale");
        this.logScaleCheckBox = new JCheckBox();
        this.logScaleCheckBox.setToolTipText("Tick to see curve(s) using a logarithmic horizontal scale");
        this.logScaleCheckBox.setSelected(false);
        if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("logscale") != null) {
            if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("logScale").getValue().equalsIgnoreCase("true")) {
                this.logScaleCheckBox.setSelected(true);
            }
        }
        JPanel logScalePanel = new JPanel();
        logScalePanel.setLayout(new BoxLayout(logScalePanel, BoxLayout.X_AXIS));
        logScalePanel.setAlignmentX(0.0f);
        logScalePanel.add(logScaleLabel);
        logScalePanel.add(this.logScaleCheckBox);
        trackDefPanel.add(logScalePanel);

        JLabel numLogDivisionsLabel = new JLabel("Number of Divisions");
        // 0 is the default when the track has no numgriddivisions attribute.
        int numDivision = 0; // starting from no lines
        if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("numgriddivisions") != null) {
            numDivision = td.getAuxiliaryAttributes().getAuxiliaryAttribute("numgriddivisions").getValueAsInteger();
        }
        int divisionIndex = 0;
        final JComboBox<Integer> numGridDivisionItem = new JComboBox<Integer>();
        numGridDivisionItem.setToolTipText("Select how many divisions to show in the track");
        // Offers 0 to 9 divisions.
        while (divisionIndex < 10) {
            numGridDivisionItem.addItem(divisionIndex);
            divisionIndex++;
        }
        numGridDivisionItem.setMaximumSize(new Dimension(35, 25));
        // The int is boxed to an Integer so it equals a list entry; a non-editable JComboBox
        // ignores a value that is not in its list, so a stored 12 leaves the first entry, 0,
        // selected.
        numGridDivisionItem.setSelectedItem(numDivision);
        JPanel numDivisionsPanel = new JPanel();
        numDivisionsPanel.setLayout(new BoxLayout(numDivisionsPanel, BoxLayout.X_AXIS));
        numDivisionsPanel.setAlignmentX(0.0f);
        numDivisionsPanel.add(numLogDivisionsLabel);
        numDivisionsPanel.add(numGridDivisionItem);
        trackDefPanel.add(numDivisionsPanel);

        boolean opaqueBackgroundOn = false;
        // Only a stored value equal to true, in any case, ticks the box; an absent or other value
        // leaves it off. On OK it is saved as TRUE or removed, never set to false.
        AuxiliaryAttribute opaqueAttr = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
        if (opaqueAttr != null && opaqueAttr.getValue().equalsIgnoreCase("true")) {
            opaqueBackgroundOn = true;
        }
        this.opaqueBackgroundBox = new JCheckBox("Opaque Background", opaqueBackgroundOn);
        this.opaqueBackgroundBox.setToolTipText("draw the log over an opaque background");
        trackDefPanel.add(this.opaqueBackgroundBox);

        mainPanel.add(trackDefPanel, BorderLayout.CENTER);

        JPanel trackObjectsPanel = new JPanel();
        trackObjectsPanel.setBorder(new javax.swing.border.TitledBorder("Curves"));
        mainPanel.add(trackObjectsPanel, BorderLayout.SOUTH);

        objectTabs = new JTabbedPane();
        objectTabs.setName("Track Definition Objects");
        objectDefinitions = null;
        // Each existing curve gets a panel, is mapped to that panel and appended to curves; the
        // map is created on the first curve.
        if (td != null && td.getTrackDefinitionObjects() != null && td.getTrackDefinitionObjects().size() > 0) {
            java.util.Iterator i = td.getTrackDefinitionObjects().iterator();
            while (i.hasNext()) {
                final TrackDefinitionObject tDO = (TrackDefinitionObject) i.next();
                if (objectDefinitions == null) {
                    objectDefinitions = new HashMap<JPanel, TrackDefinitionObject>();
                }
                JPanel tOP = buildTrackObjectPanel(tDO);
                objectDefinitions.put(tOP, tDO);
                curves.add(tDO);
                objectTabs.addTab(tDO.getFieldMapping(), tOP);
                objectTabs.setSelectedComponent(tOP);
                // The tab just added is found again by its title, which equals the panel name set
                // from the field mapping, and its header is then replaced by a plain label panel.
                int index = objectTabs.indexOfTab("" + tOP.getName());
                JPanel pnlTab = new JPanel();
                pnlTab.setOpaque(false);
                JLabel lblTitle = new JLabel(tOP.getName());
                pnlTab.add(lblTitle);
                objectTabs.setTabComponentAt(index, pnlTab);
            }
        }

        if (objectTabs != null) {
            trackObjectsPanel.add(objectTabs, BorderLayout.CENTER);
        }

        // OK writes the general settings first, then the curves; if a curve's scale range is
        // rejected, the general settings stay written, curves handled earlier in the map's
        // unspecified order may already be updated, and the dialog stays open for correction.
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPropertiesInTD((Integer) numGridDivisionItem.getSelectedItem());
                if (setPropertiesInTDO(objectDefinitions)) {
                    // Replaces the track's curve list with the edited one, which drops deleted
                    // curves and adds new ones.
                    td.setTrackDefinitionObjects(curves);
                    temp.setModified(true);
                    setVisible(false);
                }
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Close dialog");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides without writing anything, so edits made in the panels are not applied.
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);

        diagPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Build a JPanel containing all the settings for this TrackDefinitionObject
     *
     * @param tDO the TrackDefinitionObject to edit
     * @return the final panel with components
     */
    private JPanel buildTrackObjectPanel(final TrackDefinitionObject tDO) {
        // Child order matters: setPropertiesInTDO reads children 0 to 4 as colour, transparency,
        // check boxes, units and scale range.
        JPanel trackObjectPanel = new JPanel();
        trackObjectPanel.setLayout(new BoxLayout(trackObjectPanel, BoxLayout.Y_AXIS));
        trackObjectPanel.setName(tDO.getFieldMapping()); // each Tab has its name set to the field mapping

        trackObjectPanel.add(buildColourPanel(tDO));

        // A missing transparency attribute shows as 0 on the slider.
        double transp = 0;
        if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("transparency") != null) {
            transp = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("transparency").getValueAsFloat();
        }
        trackObjectPanel.add(buildTransparencyPanel(transp));

        // Holds label and box pairs in order, so the Dots, Flipped and Filled boxes sit at child
        // indices 1, 3 and 5, which setPropertiesInTDO depends on.
        JPanel booleanOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Each boolean option defaults to false when its attribute is missing.
        boolean dots = false;
        if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("dots") != null) {
            dots = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("dots").getValueAsBoolean();
        }
        JLabel dotsLabel = new JLabel("Dots");
        JCheckBox dotsCheckBox = new JCheckBox();
        dotsCheckBox.setToolTipText("Tick to draw curve as dots rather than lines");
        dotsCheckBox.setSelected(dots);
        booleanOptionsPanel.add(dotsLabel);
        booleanOptionsPanel.add(dotsCheckBox);

        boolean flipped = false;
        if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("flipped") != null) {
            flipped = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("flipped").getValueAsBoolean();
        }
        JLabel flippedLabel = new JLabel("Flipped");
        JCheckBox flippedCheckBox = new JCheckBox();
        flippedCheckBox.setToolTipText("Tick to see curve as a mirror image of itself");
        flippedCheckBox.setSelected(flipped);
        booleanOptionsPanel.add(flippedLabel);
        booleanOptionsPanel.add(flippedCheckBox);

        boolean filled = false;
        if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("filled") != null) {
            filled = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("filled").getValueAsBoolean();
        }
        JLabel filledLabel = new JLabel("Filled");
        JCheckBox filledCheckBox = new JCheckBox();
        filledCheckBox.setToolTipText("Tick to see curve as filled in shape");
        filledCheckBox.setSelected(filled);
        booleanOptionsPanel.add(filledLabel);
        booleanOptionsPanel.add(filledCheckBox);

        trackObjectPanel.add(booleanOptionsPanel);

        JPanel unitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        unitPanel.add(new JLabel("Units"));
        String unitsStr = "";
        // Units are loaded from the HOG_UNITS attribute but saved on OK through setUnits, and only
        // when the field is not blank.
        AuxiliaryAttribute unitsAttr = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("HOG_UNITS");
        if (unitsAttr != null) {
            unitsStr = unitsAttr.getValue();
        }
        JTextField unitsField = new JTextField(unitsStr);
        unitsField.setPreferredSize(new Dimension(100, 24));
        unitPanel.add(unitsField);
        trackObjectPanel.add(unitPanel);

        JPanel scaleRangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        scaleRangePanel.add(new JLabel("Scale From"));
        // From and To are shown as the raw text of SCALE_FROM and SCALE_TO; empty text means no
        // range is set.
        String fromStr = "";
        AuxiliaryAttribute fromAttr = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_FROM");
        if (fromAttr != null) {
            fromStr = fromAttr.getValue();
        }
        JTextField fromField = new JTextField(fromStr);
        fromField.setPreferredSize(new Dimension(100, 24));
        scaleRangePanel.add(fromField);
        scaleRangePanel.add(new JLabel("To"));
        String toStr = "";
        AuxiliaryAttribute toAttr = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_TO");
        if (toAttr != null) {
            toStr = toAttr.getValue();
        }
        JTextField toField = new JTextField(toStr);
        toField.setPreferredSize(new Dimension(100, 24));
        scaleRangePanel.add(toField);
        trackObjectPanel.add(unitPanel);
        // The range panel's children are label, From field, label, To field, so the two fields sit
        // at indices 1 and 3.
        trackObjectPanel.add(scaleRangePanel);

        JPanel buttonPanel = new JPanel();
        JButton deleteCurveButton = new JButton("Delete");
        deleteCurveButton.setToolTipText("Delete curve from this Track Definition");
        // The listener captures this curve and its own panel, so Delete removes exactly this tab.
        deleteCurveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteCurve(tDO, trackObjectPanel);
            }
        });
        buttonPanel.add(deleteCurveButton);
        trackObjectPanel.add(buttonPanel, BorderLayout.SOUTH);

        return trackObjectPanel;
    }

    /**
     * Build JPanel containing colour chooser component
     *
     * @return JPanel to add to the track object ui
     */
    private JPanel buildColourPanel(TrackDefinitionObject tDO) {
        JPanel panel;
        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        final Dimension d = new Dimension(70, 20);
        Color c = null;
        // get the colour
        if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("colour") != null) { // set default if no colour attribute exists
            // The colour value must hold three comma-separated integers, red, green and blue, each
            // 0 to 255, such as "255,128,0"; parseInt rejects non-integers and Color rejects
            // values outside that range.
            String colourAsString = tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("colour").getValueAsString();
            String rgbStr[] = new String[3];
            rgbStr = colourAsString.split(",");
            int r = Integer.parseInt(rgbStr[0]);
            int g = Integer.parseInt(rgbStr[1]);
            int b = Integer.parseInt(rgbStr[2]);
            c = new java.awt.Color(r, g, b); // colour to use on button
        } else {
            c = new java.awt.Color(0, 0, 0); // black
        }
        JLabel colourLabel = new JLabel("Colour");
        colourLabel.setToolTipText("Click on colour button to change colour");
        panel.add(colourLabel);
        // The button's background is where the chosen colour lives: setPropertiesInTDO reads it
        // back as child 1 of this panel.
        final JButton colourButton = new JButton();
        colourButton.setToolTipText("Click to change colour");
        colourButton.setPreferredSize(d);
        colourButton.setBackground(c);
        // Content area filling is off and opacity on, so the background colour itself shows as the
        // swatch.
        colourButton.setContentAreaFilled(false);
        colourButton.setOpaque(true);
        final JButton cButton = colourButton;
        // setColour already sets the background and returns this same button, so the assignment
        // leaves it unchanged; cancelling the chooser keeps the old colour.
        colourButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cButton.setBackground(setColour(cButton).getBackground());
            }
        });
        panel.add(colourButton);
        return panel;
    }

    /**
     * Open a colour dialog to choose new colour
     *
     * @param cButton the button needing a colour change
     */
    private JButton setColour(JButton cButton) {
        // showDialog returns null when the chooser is cancelled, in which case the button keeps
        // its colour.
        Color tmpColour = JColorChooser.showDialog(cButton, "Select colour", cButton.getBackground());
        if (tmpColour != null) {
            cButton.setBackground(tmpColour);
        }
        return cButton;
    }

    /**
     * Build a panel for transparency component
     *
     * @param transp current transparency level in td
     * @return JPanel to add to track object ui
     */
    private JPanel buildTransparencyPanel(double transp) {
        JPanel transPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel transLabel = new JLabel("Transparency");
        // The slider works in percent from 0 to 100 while the attribute stores a fraction, so 0.5
        // is shown as 50 here and 50 is saved as 0.5 on OK.
        final JSlider transSlider = new JSlider(0, 100, 50);
        transSlider.setMajorTickSpacing(10);
        transSlider.setPaintTicks(true);
        transSlider.setPaintLabels(true);
        transSlider.setMinimumSize(new Dimension(200, 50));
        transSlider.setMaximumSize(new Dimension(200, 50));
        transSlider.setPreferredSize(new Dimension(200, 50));
        transSlider.setToolTipText("Set transparency (%)");
        // The int cast truncates toward zero.
        transSlider.setValue((int) (transp * 100));
        transPanel.add(transLabel, BorderLayout.EAST);
        transPanel.add(transSlider);
        return transPanel;
    }

    /**
     * Set general track definition properties
     *
     * @param numDivisions the number of grid divisions (vertical lines) in the
     * track
     */
    private void setPropertiesInTD(int numDivisions) {
        // log scale option
        String logScaleStr = "false";
        // Log scale is written as the text true or false.
        if (this.logScaleCheckBox.isSelected()) {
            logScaleStr = "true";
        }
        if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("logscale") != null) {
            td.getAuxiliaryAttributes().getAuxiliaryAttribute("logScale").setValue(logScaleStr);
        } else {
            AuxiliaryAttribute aAttr = new AuxiliaryAttribute("logscale", logScaleStr);
            aAttr.deduceDataTypeFromValue();
            td.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
        }
        // number of grid divisions option
        if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("numgriddivisions") != null) {
            // An existing attribute is overwritten every time, including with 0; a new one is
            // created only for a non-zero choice, so a track without the attribute still has none
            // when 0 is picked.
            td.getAuxiliaryAttributes().getAuxiliaryAttribute("numgriddivisions").setValue("" + numDivisions);
        } else if (numDivisions != 0) {
            AuxiliaryAttribute aAttr = new AuxiliaryAttribute("numgriddivisions", "" + numDivisions);
            aAttr.deduceDataTypeFromValue();
            td.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
        }
        // opaque background attribute
        if (opaqueBackgroundBox.isSelected()) {
            // Only the ticked state is stored; unticking removes the attribute rather than storing
            // false.
            td.getAuxiliaryAttributes().setAuxiliaryAttribute("OPAQUE_BACKGROUND", "TRUE");
        } else {
            td.getAuxiliaryAttributes().removeAuxiliaryAttribute("OPAQUE_BACKGROUND");
        }
    }

    /**
     * Set settings for each TrackDefinitionObject
     *
     * @param panels map of each curve's panel to its TrackDefinitionObject
     * @return false if the scale range values are invalid i.e. values are not
     * set in tree object panels
     */
    private boolean setPropertiesInTDO(Map<JPanel, TrackDefinitionObject> panels) {
        // Null when the track had no curves and none were added; then nothing is checked and OK
        // succeeds.
        if (panels != null) {
            // Each entry is one curve tab; its children are found by fixed indices matching the
            // order in buildTrackObjectPanel.
            for (JPanel eachPanel : panels.keySet()) {
                final TrackDefinitionObject tDO = panels.get(eachPanel);
                // colour
                JPanel cPan = (JPanel) eachPanel.getComponent(0);
                // The colour button is child 1, after its label; for example red 255, green 128,
                // blue 0 is saved as "255,128,0".
                Color c = cPan.getComponent(1).getBackground();
                String colourAsString = "" + c.getRed() + "," + c.getGreen() + "," + c.getBlue();
                if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("colour") != null) {
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("colour").setValue(colourAsString);
                } else {
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("colour", colourAsString);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
                // transparency
                cPan = (JPanel) eachPanel.getComponent(1);
                // Slider percent becomes a fraction: 35 becomes 0.35 and is saved as the text
                // "0.35".
                double t = ((JSlider) cPan.getComponent(1)).getValue();
                t /= 100;
                if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("transparency") != null) {
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("transparency").setValue("" + t);
                } else {
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("transparency", "" + t);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
                // dots
                cPan = (JPanel) eachPanel.getComponent(2);
                // cPan is now the check-box row: Dots box at index 1, Flipped at 3 and Filled at
                // 5, each following its label.
                String dotsStr = "false";
                if (((JCheckBox) cPan.getComponent(1)).isSelected()) {
                    dotsStr = "true";
                }
                if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("dots") != null) {
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("dots").setValue(dotsStr);
                } else {
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("dots", dotsStr);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
                // flipped
                String flippedStr = "false";
                if (((JCheckBox) cPan.getComponent(3)).isSelected()) {
                    flippedStr = "true";
                }
                if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("flipped") != null) {
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("flipped").setValue(flippedStr);
                } else {
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("flipped", flippedStr);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
                // filled
                String filledStr = "false";
                if (((JCheckBox) cPan.getComponent(5)).isSelected()) {
                    filledStr = "true";
                }
                if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("filled") != null) {
                    tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("filled").setValue(filledStr);
                } else {
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute("filled", filledStr);
                    aAttr.deduceDataTypeFromValue();
                    tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
                // units
                JPanel unitsPanel = (JPanel) eachPanel.getComponent(3);
                JTextField unitsField = (JTextField) unitsPanel.getComponent(1);
                // Blank units leave the curve's units unchanged rather than clearing them.
                String unitsValue = unitsField.getText().trim();
                if (unitsValue.length() > 0) {
                    tDO.setUnits(unitsValue);
                }
                // scale from and to
                JPanel rangePanel = (JPanel) eachPanel.getComponent(4);
                JTextField fromField = (JTextField) rangePanel.getComponent(1);
                JTextField toField = (JTextField) rangePanel.getComponent(3);
                // The range is written only when at least one field has text; when both are empty,
                // SCALE_FROM and SCALE_TO are removed.
                if (!(fromField.getText().equals("") && toField.getText().equals(""))) {
                    try {
                        double fromValue = Double.MAX_VALUE;
                        double toValue = Double.MAX_VALUE;
                        // Both values must parse: if only one field is filled, parsing the empty
                        // other one throws NumberFormatException and the catch rejects OK.
                        fromValue = Double.parseDouble(fromField.getText().trim());
                        toValue = Double.parseDouble(toField.getText().trim());
                        // With log scale ticked, a bound of 0 or below is rejected, so 0 to 100
                        // fails while 0.1 to 100 passes; without log scale any numbers are
                        // accepted, including negative ones or a From larger than To.
                        if ((fromValue <= 0 || toValue <= 0) && this.logScaleCheckBox.isSelected() == true) {
                            javax.swing.JOptionPane.showMessageDialog(this, "Range values must be greater than 0 when using a logarithmic scale", "Scale Range Invalid", javax.swing.JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        // The trimmed text, not the parsed number, is stored, so "1e2" stays
                        // "1e2".
                        if (fromValue < Double.MAX_VALUE) {
                            if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_FROM") != null) {
                                tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_FROM").setValue(fromField.getText().trim());
                            } else {
                                AuxiliaryAttribute aAttr = new AuxiliaryAttribute("SCALE_FROM", fromField.getText().trim());
                                tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                            }
                        }
                        if (toValue < Double.MAX_VALUE) {
                            if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_TO") != null) {
                                tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_TO").setValue(toField.getText().trim());
                            } else {
                                AuxiliaryAttribute aAttr = new AuxiliaryAttribute("SCALE_TO", toField.getText().trim());
                                tDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                            }
                        }
                    } catch (NumberFormatException ex) {
                        // Returning false keeps the dialog open; curves handled earlier in this
                        // loop keep their new attributes.
                        javax.swing.JOptionPane.showMessageDialog(this, "Please enter valid numbers in the scale range", "Scale Range Invalid", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                } else { // scale from and to are not specified so delete any attributes
                    if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_FROM") != null) {
                        tDO.getAuxiliaryAttributes().removeAuxiliaryAttribute("SCALE_FROM");
                    }
                    if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute("SCALE_TO") != null) {
                        tDO.getAuxiliaryAttributes().removeAuxiliaryAttribute("SCALE_TO");
                    }
                }
            }
        }
        // Reached only when every curve's range either passed or was blank.
        return true;
    }

    /**
     * Add a new Curve to the track on OK, updates tabs and current tdos on screen
     */
    private void addCurve() {
        // The new curve is kept only if the user confirms a field choice.
        final TrackDefinitionObject newTDO = new TrackDefinitionObject();
        final JDialog d = new JDialog(this);
        d.setSize(300, 150);
        JPanel container = new JPanel(new BorderLayout());
        // The input panel offers the dataset's tables and fields; the chosen mappings are read
        // back from it after the sub-dialog closes.
        FieldMappingInputPanel mappingDialog = FieldMappingInputPanel.newInstance(dataset, new TrackDefinitionObject(), "Result Table", "Result Field");
        container.add(mappingDialog, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okay = new JButton("Okay");
        JButton cancel = new JButton("Cancel");
        okay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The shared flag is set before hiding, because hiding alone is also what Cancel
                // and closing the window do.
                confirm = true;
                d.setVisible(false);
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                d.setVisible(false);
            }
        });
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        container.add(buttonPanel, BorderLayout.SOUTH);
        d.setContentPane(container);
        d.setModal(true);
        // Modal, so this call blocks until Okay, Cancel or closing the window hides the
        // sub-dialog.
        d.setVisible(true);
        d.dispose();
        // Any close other than Okay leaves confirm false, and nothing is added.
        if (!confirm) {
            return;
        }
        // Reset so the next Add Curve starts unconfirmed.
        confirm = false;
        // read the chosen mappings from the input panel
        FieldMappingInputPanel inputs = mappingDialog;
        String tableName = inputs.getTableMapping();
        String fieldName = inputs.getFieldMapping();
        String labelName = inputs.getLabelMapping();
        // set the mappings on the new TrackDefinitionObject
        newTDO.setFolderMapping(tableName);
        newTDO.setFieldMapping(fieldName);
        newTDO.setLabel(labelName);
        // Added to curves now, but it reaches td only when OK is pressed.
        curves.add(newTDO);
        // New curves start black, matching buildColourPanel's default, and have no other
        // attributes, so the panel shows transparency 0 and all boxes unticked.
        AuxiliaryAttribute aAttr = new AuxiliaryAttribute("colour", "0,0,0");
        aAttr.deduceDataTypeFromValue();
        newTDO.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
        JPanel tOP = buildTrackObjectPanel(newTDO);
        if (objectTabs == null) {
            objectTabs = new JTabbedPane();
            objectTabs.setName("Curve Definition Objects");
        }
        if (objectDefinitions == null) {
            objectDefinitions = new HashMap<JPanel, TrackDefinitionObject>();
        }
        // Registered in the map so OK writes this panel's settings into the new curve.
        objectDefinitions.put(tOP, newTDO);
        objectTabs.addTab(newTDO.getFieldMapping(), tOP);
        objectTabs.setSelectedComponent(tOP);
        // As for existing curves, the tab is found by its title, which equals the panel name, so
        // its header can be replaced.
        int index = objectTabs.indexOfTab("" + tOP.getName());
        JPanel pnlTab = new JPanel();
        pnlTab.setOpaque(false);
        JLabel lblTitle = new JLabel(tOP.getName());
        pnlTab.add(lblTitle);
        objectTabs.setTabComponentAt(index, pnlTab);
        // Lays the dialog out again so the new tab appears while it is open.
        revalidate();
        repaint();
    }

    /**
     * Delete a curve object from this track definition on OK
     *
     * @param tDO the TrackDefinitionObject being edited on this tab
     * @param tOP the panel representing this curve on screen
     */
    private void deleteCurve(TrackDefinitionObject tDO, JPanel tOP) {
        // At least one curve must remain, counted in the edited list, which includes curves added
        // but not yet saved.
        if (curves.size() < 2) {
            javax.swing.JOptionPane.showMessageDialog(this, "You cannot delete the last curve object from the column");
            return;
        } else {
            // Deletion happens only after Yes; No or closing the prompt leaves everything as it
            // is.
            int answer = javax.swing.JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to delete this curve?",
                    "Delete Curve?",
                    javax.swing.JOptionPane.YES_NO_OPTION);
            if (answer == javax.swing.JOptionPane.YES_OPTION) {
                // Removing the panel from the map drops this curve from the OK handler's loop as
                // well as from the curves OK writes to the track.
                objectDefinitions.remove(tOP);
                objectTabs.remove(tOP);
                curves.remove(tDO);
                revalidate();
                repaint();
            }
        }
    }

    private void enableEscapeToClose() {
        // Escape is bound on the root pane for the whole focused window, so it works whichever
        // control has focus; it hides the dialog like Cancel, without applying anything.
        final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }
}
