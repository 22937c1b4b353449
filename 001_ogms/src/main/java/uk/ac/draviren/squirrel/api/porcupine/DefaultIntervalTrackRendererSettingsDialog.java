/*
 * Lets the user edit one interval track's settings in a modal dialog. The constructor picks the
 * first TrackDefinitionObject of the given TrackDefinition, and buildUI seeds two text fields and
 * seven checkboxes from it. Those values come from its field mapping, its label and its auxiliary
 * attributes, except opaque background, which is read from the TrackDefinition itself. Only ok()
 * writes the widget values back and marks the Template modified. Cancel and Escape just hide the
 * dialog, so nothing is changed.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Dialog used to allow a series of settings to be selected by the user for the interval
 * track.
 * 
 */
public class DefaultIntervalTrackRendererSettingsDialog extends JDialog {

	/**
	 * Holds the OPAQUE_BACKGROUND attribute; every other setting lives on trackDefinitionObject.
	 */
	private TrackDefinition trackDefinition;
    private Template template;
    /**
     * The first entry of the track definition's object list; buildUI reads from it and ok() writes
     * to it.
     */
    private TrackDefinitionObject trackDefinitionObject;
    
    /**
     * The widgets are created in buildUI and read back in ok(), so buildUI must run before OK can
     * be pressed.
     */
    private JTextField fieldField = null;
    private JTextField labelField = null;
    private JCheckBox colourFillBox;
    private JCheckBox ornamentFillBox;
    private JCheckBox opaqueBackgroundBox;
    private JCheckBox labelBox;
    private JCheckBox depthLabelBox;
    private JCheckBox elevationLabelBox;
    private JCheckBox thicknessLabelBox;

    /**
     * Constructor.
     * 
     * @param trackDefinition The TrackDefinition instance whose settings
     * are to be edited.
     * @param template The Template, needed in case the Template needs to be marked as
     * modified.
	 * @param caller The JComponent that called this dialog.
     */
    public DefaultIntervalTrackRendererSettingsDialog(TrackDefinition trackDefinition, 
    		Template template, JComponent caller, Borehole bh, BoreholeDataset bds) {
        this.trackDefinition = trackDefinition;
        this.template = template;
        // get(0) needs the definition to hold at least one TrackDefinitionObject; an empty list
        // throws here, before any UI is built.
        trackDefinitionObject = this.trackDefinition.getTrackDefinitionObjects().get(0);
        enableEscapeToClose();
        setTitle("Interval Track Settings");
        // Being modal, a setVisible(true) call by the caller blocks until ok(), cancel() or Escape
        // hides the dialog.
        setModal(true);
        setLocationRelativeTo(caller);
        buildUI();
    }

    /**
     * Builds the user interface.
     */
    private void buildUI() {
    	
    	// get the field mapping
    	String fieldName = trackDefinitionObject.getFieldMapping();
    	
        JPanel mainPanel = (JPanel)getContentPane();
        mainPanel.setLayout(new BorderLayout());
        
        JPanel settingsPanel = new JPanel();
        // With five rows fixed and nine components added, GridLayout works out (9 + 5 - 1) / 5 = 2
        // columns and fills row by row, so the controls appear in two columns.
        settingsPanel.setLayout(new GridLayout(5, 1));
        
        JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fieldPanel.add(new JLabel("FIELD"));
        fieldField = new JTextField(fieldName);
        fieldField.setPreferredSize(new Dimension(200, 24));
        fieldPanel.add(fieldField);
        settingsPanel.add(fieldPanel);
        
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.add(new JLabel("LABEL"));
        // The label box stays empty unless the object reports a valid label.
        String labelVal = "";
        if (trackDefinitionObject.hasValidLabel())
        	labelVal = trackDefinitionObject.getLabel();
        labelField = new JTextField(labelVal);
        labelField.setPreferredSize(new Dimension(200, 24));
        labelPanel.add(labelField);
        settingsPanel.add(labelPanel);

        // Colour fill defaults to on: only an attribute whose value is "false", in any case, turns
        // it off, and any other value leaves it ticked.
        boolean colourFillOn = true;
        AuxiliaryAttribute colourFillAttribute = 
            trackDefinitionObject.getAuxiliaryAttributes().getAuxiliaryAttribute("COLOUR_FILL");

        if (colourFillAttribute != null && colourFillAttribute.getValue().equalsIgnoreCase("false"))
        	colourFillOn = false;
        colourFillBox = new JCheckBox("Colour Fill", colourFillOn);
        settingsPanel.add(colourFillBox);

        // Ornament fill follows the same rule as colour fill: on unless explicitly "false".
        boolean ornamentFillOn = true;
        AuxiliaryAttribute ornamentFillAttribute = 
            trackDefinitionObject.getAuxiliaryAttributes().getAuxiliaryAttribute("ORNAMENT_FILL");

        if (ornamentFillAttribute != null && ornamentFillAttribute.getValue().equalsIgnoreCase("false"))
        	ornamentFillOn = false;
        ornamentFillBox = new JCheckBox("Ornament Fill", ornamentFillOn);
        settingsPanel.add(ornamentFillBox);

        // Opaque background defaults to off and is read from the TrackDefinition, not the object;
        // only "true", in any case, ticks it.
        boolean opaqueBackgroundOn = false;
        AuxiliaryAttribute opaqueBackgroundAttribute = 
            trackDefinition.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");

        if (opaqueBackgroundAttribute != null && opaqueBackgroundAttribute.getValue().equalsIgnoreCase("true"))
        	opaqueBackgroundOn = true;
        opaqueBackgroundBox = new JCheckBox("Opaque Background", opaqueBackgroundOn);
        opaqueBackgroundBox.setToolTipText("Draw the log over an opaque background"); 
        settingsPanel.add(opaqueBackgroundBox);

        String labelSetting = trackDefinitionObject.getAuxiliaryAttributes().getAttributeValue ("INTERVAL_LABEL");
        // Only the value TRUE, in any case, ticks the box; any other string leaves it unticked.
        boolean labelOn = (labelSetting.equalsIgnoreCase("TRUE"))?true:false;
        labelBox = new JCheckBox ("Value Labels", labelOn);
        labelBox.setToolTipText ("Draw values as labels within the interval boxes");
        settingsPanel.add (labelBox);
        
        String depthLabelSetting = trackDefinitionObject.getAuxiliaryAttributes().getAttributeValue ("DEPTH_LABEL");
        boolean depthLabelOn = (depthLabelSetting.equalsIgnoreCase("TRUE"))?true:false;
        depthLabelBox = new JCheckBox ("Depth Labels", depthLabelOn);
        depthLabelBox.setToolTipText ("Draw depth as labels at base of interval boxes");
        settingsPanel.add (depthLabelBox);
        
        String elevationLabelSetting = trackDefinitionObject.getAuxiliaryAttributes().getAttributeValue ("ELEVATION_LABEL");
        boolean elevationLabelOn = (elevationLabelSetting.equalsIgnoreCase("TRUE"))?true:false;
        elevationLabelBox = new JCheckBox ("Elevation Labels", elevationLabelOn);
        elevationLabelBox.setToolTipText ("Draw elevation as labels at base of interval boxes");
        settingsPanel.add (elevationLabelBox);
        
        String thicknessLabelSetting = trackDefinitionObject.getAuxiliaryAttributes().getAttributeValue ("THICKNESS_LABEL");
        boolean thicknessLabelOn = (thicknessLabelSetting.equalsIgnoreCase("TRUE"))?true:false;
        thicknessLabelBox = new JCheckBox ("Thickness Labels", thicknessLabelOn);
        thicknessLabelBox.setToolTipText ("Draw unit thickness as labels at base of interval boxes");
        settingsPanel.add (thicknessLabelBox);
        
        // OK writes back and closes, while Cancel only closes; both hide the dialog rather than
        // disposing of it.
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(settingsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Called when OK button is pressed.
     */
    private void ok() {
    	// The field mapping is trimmed before storing, but the label is stored exactly as typed.
    	trackDefinitionObject.setFieldMapping(fieldField.getText().trim());
    	
    	String labelStr = labelField.getText();
    	trackDefinitionObject.setLabel(labelStr);
    	
        // Attributes are stored only when they differ from buildUI's default. Fills default to on,
        // so FALSE is written when a box is cleared and the attribute is removed when it is
        // ticked. Reopening the dialog therefore shows the same state: a removed COLOUR_FILL reads
        // back as on.
        if (!colourFillBox.isSelected())
        	trackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute("COLOUR_FILL", "FALSE");
        else
        	trackDefinitionObject.getAuxiliaryAttributes().removeAuxiliaryAttribute("COLOUR_FILL");

        if (!ornamentFillBox.isSelected())
        	trackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute("ORNAMENT_FILL", "FALSE");
        else
        	trackDefinitionObject.getAuxiliaryAttributes().removeAuxiliaryAttribute("ORNAMENT_FILL");

        // Written to the TrackDefinition, matching where buildUI reads it. TRUE is stored only
        // when ticked, since the default is off.
        if (opaqueBackgroundBox.isSelected())
            trackDefinition.getAuxiliaryAttributes().setAuxiliaryAttribute("OPAQUE_BACKGROUND", "TRUE");
        else
            trackDefinition.getAuxiliaryAttributes().removeAuxiliaryAttribute("OPAQUE_BACKGROUND");
        
        // The four label flags default to off, so each is set to TRUE when ticked and removed
        // otherwise; buildUI's case-insensitive TRUE check reads them back.
        if (labelBox.isSelected()) {
            trackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute ("INTERVAL_LABEL", "TRUE");
        }
        else
            trackDefinitionObject.getAuxiliaryAttributes().removeAuxiliaryAttribute("INTERVAL_LABEL");
        
        if (depthLabelBox.isSelected()) {
            trackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute ("DEPTH_LABEL", "TRUE");
        }
        else
            trackDefinitionObject.getAuxiliaryAttributes().removeAuxiliaryAttribute("DEPTH_LABEL");
        
        if (elevationLabelBox.isSelected()) {
            trackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute ("ELEVATION_LABEL", "TRUE");
        }
        else
            trackDefinitionObject.getAuxiliaryAttributes().removeAuxiliaryAttribute("ELEVATION_LABEL");
        
        if (thicknessLabelBox.isSelected()) {
            trackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute ("THICKNESS_LABEL", "TRUE");
        }
        else
            trackDefinitionObject.getAuxiliaryAttributes().removeAuxiliaryAttribute("THICKNESS_LABEL");
        
        // The template is flagged as modified on every OK, even when no value changed, so its
        // owner can tell the track settings were edited.
        template.setModified(true);
        // Hiding returns control to the caller blocked in setVisible(true); the dialog object is
        // not disposed.
        setVisible(false);
    }

    /**
     * Called when Cancel button is pressed.
     */
    private void cancel() {
        // Nothing was written before this point, so hiding alone discards any edits.
        setVisible(false);
    }

    /**
     * Enables the dismissal of the dialog using the escape key.
     */
    private void enableEscapeToClose() {
        // Close the dialog when Esc is pressed
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // Escape behaves like Cancel: it hides the dialog without calling ok().
        Action escapeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        // WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever child holds focus. The shared "ESCAPE"
        // key links this input-map entry to the action registered in the next line.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }
}
