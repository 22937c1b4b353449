package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Modal editor for the marker depth track's auxiliary attributes. Only OK writes the controls back
 * to the track definition; Cancel and Escape just hide the dialog and leave the attributes as they
 * were.
 */
public class DefaultMarkerDepthTrackRendererSettingsDialog extends JDialog {

	// the track being edited
	private TrackDefinition td;
	
	// the template being edited
	private Template temp;
	
	// UI elements
	private JComboBox<String> unitsControl;
	private JTextField labelControl;
	private JCheckBox topControl;
	private JCheckBox baseControl;
	private JCheckBox thicknessControl;
	private JComboBox<String> datumControl;
	private JCheckBox opaqueBackgroundControl;
		
	/*
	 * Constants
	 */
	
	// key for getting labelling for the track
	private static final String LABEL_ATTR = "LABEL_STRING";
	
	// key for getting units data attribute
	private static final String UNITS_ATTR = "UNITS";
	
	// key for getting datum data attribute
	private static final String DATUM_ATTR = "DATUM";
	
	// key for getting top label data attribute
	private static final String TOP_ATTR = "TOP_LABEL";
	
	// key for getting base label data attribute
	private static final String BASE_ATTR = "BASE_LABEL";
	
	// key for getting thickness label data attribute
	private static final String THICKNESS_ATTR = "THICKNESS_LABEL";
	
	// key for getting opaque background data attribute
	private static final String OPAQUE_BACKGROUND_ATTR = "OPAQUE_BACKGROUND";
	
	public DefaultMarkerDepthTrackRendererSettingsDialog(TrackDefinition td, Template t, JComponent caller, Borehole bh, BoreholeDataset bds){
		
		this.td = td;
		this.temp = t;
		
		// close on escape
		enableEscapeToClose();
		
		// set the title
		this.setTitle("Marker Depth Track Options");
		
		// make the dialog modal
		this.setModal(true);
		
		// position the dialog 
		this.setLocationRelativeTo(caller);
		
		// build the UI
		this.buildUI();
	}
	
	/**
	 * Fills each control from the track's current attributes and uses a fixed default where an
	 * attribute is absent.
	 */
	private void buildUI(){
		
		// get the main panel
		JPanel diagPanel = (JPanel)this.getContentPane();
		diagPanel.setLayout(new BorderLayout());
		
		// general panel
		JPanel controlPanel = new JPanel(new GridLayout(7,2));
		diagPanel.add(controlPanel, BorderLayout.CENTER);
		
		// get the aux attributes
		AuxiliaryAttributes attribution = this.td.getAuxiliaryAttributes();

		// ** Label aux attribute **
		
		// string for the data attribute value
		String labelValue = "";
		
		// get the label attribute
		AuxiliaryAttribute labelAA = attribution.getAuxiliaryAttribute(LABEL_ATTR);
		
		// get a value if necessary
		if (labelAA != null){
			labelValue = labelAA.getValue();
		}

		// label control
		this.labelControl = new JTextField(labelValue);
			
		// ** Units aux attribute **
		
		String defaultUnits = "Metres";
		
		// get the units attribute
		AuxiliaryAttribute unitsAA = attribution.getAuxiliaryAttribute(UNITS_ATTR);
		
		// get a value if necessary
		if (unitsAA != null){
			defaultUnits = unitsAA.getValue();
		}
		
		// units control
		String[] unitsValues = new String[]{"Metres", "Feet"};
		this.unitsControl = new JComboBox<String>(unitsValues);
		// A non-editable JComboBox ignores a value that is not in its list, matched
		// case-sensitively. A stored "feet" therefore leaves "Metres" selected, and OK then writes
		// "Metres" back.
		this.unitsControl.setSelectedItem(defaultUnits);
		
		// ** Datum aux attribute **
		
		String defaultDatum = "DEPTH";
		
		// get the datum attribute
		AuxiliaryAttribute datumAA = attribution.getAuxiliaryAttribute(DATUM_ATTR);
		
		// get a value if necessary
		if (datumAA != null){
			defaultDatum = datumAA.getValue();
		}
		
		// datum control
		String[] datumValues = new String[]{"DEPTH", "ELEVATION"};
		this.datumControl = new JComboBox<String>(datumValues);
		// Same rule applies here: a stored "elevation" in lower case leaves "DEPTH" selected.
		this.datumControl.setSelectedItem(defaultDatum);
		
		// ** Top label aux attribute **
		
		boolean topChecked = false;
		
		// get the top label attribute
		AuxiliaryAttribute topAA = attribution.getAuxiliaryAttribute(TOP_ATTR);
		
		// get a value if necessary
		if (topAA != null){
			// Only "TRUE", in any case, ticks the box. Any other stored value leaves it unticked.
			if (topAA.getValue().equalsIgnoreCase("TRUE")){
				topChecked = true;
			}
		}
		
		// top label control
		this.topControl = new JCheckBox();
		this.topControl.setSelected(topChecked);
		
		// ** Base label aux attribute **
		
		boolean baseChecked = true;
		
		// get the base label attribute
		AuxiliaryAttribute baseAA = attribution.getAuxiliaryAttribute(BASE_ATTR);
		
		// get a value if necessary
		if (baseAA != null){
			if (baseAA.getValue().equalsIgnoreCase("FALSE")){
				baseChecked = false;
			}
		}
		
		// base label control
		this.baseControl = new JCheckBox();
		this.baseControl.setSelected(baseChecked);
		
		// ** Thickness label aux attribute **
		
		boolean thicknessChecked = false;
		
		// get the thickness label attribute
		AuxiliaryAttribute thicknessAA = attribution.getAuxiliaryAttribute(THICKNESS_ATTR);
		
		// get a value if necessary
		if (thicknessAA != null){
			if (thicknessAA.getValue().equalsIgnoreCase("TRUE")){
				thicknessChecked = true;
			}
		}
		
		// thickness label control
		this.thicknessControl = new JCheckBox();
		this.thicknessControl.setSelected(thicknessChecked);
		
		// ** Opaque background aux attribute **
		
		boolean opaqueBackground = false;
		
		// get the opaque background attribute
		AuxiliaryAttribute opaqueBkgAA = attribution.getAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR);
		
		// get the value if necessary
		if (opaqueBkgAA != null){
			if (opaqueBkgAA.getValue().equalsIgnoreCase("TRUE")){
				opaqueBackground = true;
			}
		}
		
		// opaque background checkbox
		this.opaqueBackgroundControl = new JCheckBox();
		this.opaqueBackgroundControl.setToolTipText("draw the log over an opaque background");
		this.opaqueBackgroundControl.setSelected(opaqueBackground);
		
		// layout the UI elements
		
		// track label
		controlPanel.add(new JLabel("Track Label"));
		controlPanel.add(this.labelControl);
		
		// units
		controlPanel.add(new JLabel("Units"));
		controlPanel.add(this.unitsControl);
		
		// datum
		controlPanel.add(new JLabel("Datum"));
		controlPanel.add(this.datumControl);
		
		// top label
		controlPanel.add(new JLabel("Top Label"));
		controlPanel.add(this.topControl);
		
		// base label
		controlPanel.add(new JLabel("Base Label"));
		controlPanel.add(this.baseControl);
		
		// thickness label
		controlPanel.add(new JLabel("Thickness Label"));
		controlPanel.add(this.thicknessControl);
		
		// opaque background
		controlPanel.add(new JLabel("Opaque Background"));
		controlPanel.add(this.opaqueBackgroundControl);
		
		// button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		// ok button
		JButton okButton = new JButton("OK");
		// The settings are applied before the template is flagged as modified and the dialog is
		// hidden.
		okButton.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// apply the settings back to the track definition object
				apply();
				
				// flag the template as modified
				temp.setModified(true);
				
				// close the dialog
				setVisible(false);
			}
		});
		
		// cancel button
		JButton cancelButton = new JButton("Cancel");
		// Nothing is written here, because the attributes change only inside apply().
		cancelButton.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// close the dialog
				setVisible(false);
			}
		});
		
		// add the buttons to the button panel
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		// add the button panel to the dialog
		diagPanel.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	private void apply(){
		
		// get the auxiliary attributes we need to update
		AuxiliaryAttributes attribution = this.td.getAuxiliaryAttributes();
		
		// label
		String labelValue = this.labelControl.getText().trim();
		// A label that is empty after trimming removes the attribute instead of storing an empty
		// string. Reopening the dialog then shows an empty field.
		if (!labelValue.isEmpty()){
			attribution.setAuxiliaryAttribute(LABEL_ATTR, labelValue);
		} else {
			attribution.removeAuxiliaryAttribute(LABEL_ATTR);
		}
		
		// units
		String unitsValue = String.valueOf(unitsControl.getSelectedItem()).trim();
		// Units and datum are always written, and each value is one of the combo items.
		attribution.setAuxiliaryAttribute(UNITS_ATTR, unitsValue);
		
		// datum
		String datumValue = String.valueOf(datumControl.getSelectedItem()).trim();
		attribution.setAuxiliaryAttribute(DATUM_ATTR, datumValue);
		
		// top label
		boolean topValue = this.topControl.isSelected();
		// The flags are always written as an explicit "TRUE" or "FALSE". After the first OK, every
		// flag attribute exists, so the defaults in buildUI no longer apply.
		if (topValue){
			attribution.setAuxiliaryAttribute(TOP_ATTR, "TRUE");
		} else {
			attribution.setAuxiliaryAttribute(TOP_ATTR, "FALSE");
		}
		
		// base label
		boolean baseValue = this.baseControl.isSelected();
		if (baseValue){
			attribution.setAuxiliaryAttribute(BASE_ATTR, "TRUE");
		} else {
			attribution.setAuxiliaryAttribute(BASE_ATTR, "FALSE");
		}
		
		// thickness label
		boolean thicknessValue = this.thicknessControl.isSelected();
		if (thicknessValue){
			attribution.setAuxiliaryAttribute(THICKNESS_ATTR, "TRUE");
		} else {
			attribution.setAuxiliaryAttribute(THICKNESS_ATTR, "FALSE");
		}
		
		// opaque background
		boolean opaqueBackgroundValue = this.opaqueBackgroundControl.isSelected();
		if (opaqueBackgroundValue){
			attribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR, "TRUE");
		} else {
			attribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR, "FALSE");
		}
	}
	
	/**
	 * Escape hides the dialog without applying, the same as Cancel. The WHEN_IN_FOCUSED_WINDOW
	 * binding makes it work whichever control has focus.
	 */
	private void enableEscapeToClose(){
		
		// key stroke for escape
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

		// action to close dialog
		Action escapeAction = new AbstractAction() {
		   
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		
		// pass the escape key to the action
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
		   .put(escape, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
		
	}
}
