/*
 * A modal Swing dialog that edits the settings of an in-situ test track. buildUI fills the class
 * combo from the borehole's in-situ groups, and each class choice runs inSituClassChanged, which
 * refills the result, depth and time combos with that class's sorted fields. ok copies the choices
 * into the first track definition object: the class goes to its field mapping and the three field
 * names to its auxiliary attributes. It also copies the opaque-background flag onto the track
 * definition itself.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class DefaultInSituTestTrackSettingsDialog extends JDialog {

	private TrackDefinition td;
	private Template template;
	/**
	 * Read by buildUI and inSituClassChanged, and used only when it is a Borehole.
	 */
	private Object dataObject;
	
	private JComboBox inSituClassNamesCombo;
	private JComboBox inSituTestResultNamesCombo;
	private JComboBox inSituTestResultDepthCombo;
	private JComboBox inSituTestResultTimeCombo;
	private JCheckBox opaqueBackgroundControl;

	private static final String OPAQUE_BACKGROUND_ATTR = "OPAQUE_BACKGROUND"; 
	
	public DefaultInSituTestTrackSettingsDialog(
			TrackDefinition td, Template t, JComponent caller, Object dataObject, Borehole bh, BoreholeDataset bds) {

		this.td = td;
		this.template = t;
		this.dataObject = dataObject;
		
		buildUI(caller);
	}

	private void buildUI(JComponent caller) {

		enableEscapeToClose();
		setTitle("Set In-Situ Test Track Options");
		// Because the dialog is modal, a caller's setVisible(true) blocks until OK, Cancel or
		// Escape hides it.
		setModal(true);
		setLocationRelativeTo(caller);

		JPanel mainPanel = (JPanel) getContentPane();
		mainPanel.setLayout(new BorderLayout());
	
		Borehole b = null;
		// A null data object, or any non-Borehole one, leaves b null, so every combo starts empty
		// but stays editable for typed names.
		if(dataObject != null && dataObject instanceof Borehole) {
			System.out.println("I have a data object!");
			b = (Borehole)dataObject;
		} else {
			System.out.println("I have no data object");
		}
		
		// main panel
		
		JPanel controlPanel = new JPanel(new GridLayout(5,2));

		List<String> inSituClassNames = new ArrayList<String>();
		Collections.sort(inSituClassNames);
		
		List<String> inSituTestResultFields = new ArrayList<String>();
		
		// A null or empty group list leaves inSituClassNames empty, so the class combo starts with
		// no selection.
		if(b != null && BoreholeUtilities.getInSituGroups(b) != null && BoreholeUtilities.getInSituGroups(b).size() > 0) {
			inSituClassNames.addAll(BoreholeUtilities.getInSituGroups(b)); 
			Collections.sort(inSituClassNames);
		}
		
		// With a non-empty array the combo selects its first item, here the alphabetically first
		// group, during construction.
		inSituClassNamesCombo = new JComboBox(inSituClassNames.toArray());
		inSituClassNamesCombo.setEditable(true);
		inSituClassNamesCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs on every selection change or edited entry, so the three field combos always
				// follow the chosen class.
				inSituClassChanged();
			}
			
		});
		
		controlPanel.add(new JLabel("In Situ Class"));
		controlPanel.add(inSituClassNamesCombo);
		
		//now load up some result fields - these are filled in when an in situ class is chosen
		inSituTestResultNamesCombo = new JComboBox(inSituTestResultFields.toArray());
		inSituTestResultNamesCombo.setEditable(true);

		controlPanel.add(new JLabel("Result Field"));
		controlPanel.add(inSituTestResultNamesCombo);

		//now load up some result fields - these are filled in when an in situ class is chosen
		inSituTestResultDepthCombo = new JComboBox(inSituTestResultFields.toArray());
		inSituTestResultDepthCombo.setEditable(true);

		controlPanel.add(new JLabel("Depth Field"));
		controlPanel.add(inSituTestResultDepthCombo);
		
		//now load up some result fields - these are filled in when an in situ class is chosen
		inSituTestResultTimeCombo = new JComboBox(inSituTestResultFields.toArray());
		inSituTestResultTimeCombo.setEditable(true);

		controlPanel.add(new JLabel("Time Field"));
		controlPanel.add(inSituTestResultTimeCombo);
		
		// fill the field combos for the class that is preselected
		if(inSituClassNamesCombo.getSelectedItem() != null) {
			// This explicit call is needed because the listener was attached after the combo had
			// already picked its first item, so no event loaded that item's fields. For example,
			// with groups B and A, A is preselected and A's fields fill all three field combos
			// here.
			inSituClassChanged();
		}
		
		AuxiliaryAttributes attribution = td.getAuxiliaryAttributes();

		// start the checkbox from the track's current setting
		opaqueBackgroundControl = new JCheckBox("Opaque Background");
		AuxiliaryAttribute opaqueAttr = attribution.getAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR);
		// Only a value equal to true, in any case, ticks the box. A missing attribute, a null
		// value or any other text leaves it clear.
		opaqueBackgroundControl.setSelected(opaqueAttr != null && "true".equalsIgnoreCase(opaqueAttr.getValue()));
		
		//is the opaque background checked?
		boolean opaqueBackgroundValue = opaqueBackgroundControl.isSelected();
		
		// This writes the flag back as TRUE or FALSE as soon as the dialog is built, before OK or
		// Cancel. The renderer compares it ignoring case, so the uppercase form still turns the
		// background on.
		if( opaqueBackgroundValue) {
			attribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR,"TRUE");
		} else {
			attribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR,"FALSE");
		}
		
		opaqueBackgroundControl.setToolTipText("draw the log over an opaque background");
		controlPanel.add(opaqueBackgroundControl);

		//add the panel to the main panel frame
		mainPanel.add(controlPanel, BorderLayout.CENTER);

		// control buttons

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ok runs before the dialog hides, so the new settings are in place when the modal
				// caller resumes.
				ok();
				setVisible(false);
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

	}

	private void ok() {

		// NB currently we assume there is only one track definition object per
		// track
		TrackDefinitionObject tdo = td.getTrackDefinitionObjects().get(0);
		AuxiliaryAttributes attrs = tdo.getAuxiliaryAttributes();

		// Joining with an empty string turns the selected item into text, so a null selection is
		// stored as the text null.
		tdo.setFieldMapping(inSituClassNamesCombo.getSelectedItem() + "");

		// These three keys are stored on the track definition object, while the opaque flag below
		// is stored on the track definition itself.
		attrs.setAuxiliaryAttribute("IN_SITU_RESULT_FIELD", "" + inSituTestResultNamesCombo.getSelectedItem());
		attrs.setAuxiliaryAttribute("IN_SITU_DEPTH_FIELD", "" + inSituTestResultDepthCombo.getSelectedItem());
		attrs.setAuxiliaryAttribute("IN_SITU_TIME_FIELD", "" + inSituTestResultTimeCombo.getSelectedItem());
		
		//here, we check the opaque background stuff
		AuxiliaryAttributes tdAttribution = td.getAuxiliaryAttributes();

		//is the opaque background checked?
		boolean opaqueBackgroundValue = opaqueBackgroundControl.isSelected();
		
		if( opaqueBackgroundValue) {
			tdAttribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR,"TRUE");
		} else {
			tdAttribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR,"FALSE");
		}

	}

	/**
	 * Loads the field names of the currently selected class into all three field combos. Without a
	 * Borehole data object the combos are left as they were.
	 */
	private void inSituClassChanged() {

		Borehole b = null;
		if(dataObject != null && dataObject instanceof Borehole) {
			System.out.println("I have a data object!");
			b = (Borehole)dataObject;
		} else {
			System.out.println("I have no data object");
		}

		if(b != null) {
			String selectedInSituClass = inSituClassNamesCombo.getSelectedItem() + "";

			//get the result fields for this in situ class
			List<String> availableTestResultNames = new ArrayList<String>(); 
			availableTestResultNames.addAll(BoreholeUtilities.getInSituResultFieldsByGroup(b, selectedInSituClass));
			Collections.sort(availableTestResultNames);
			
			// All three combos are cleared and then refilled from the same sorted list, so they
			// always offer identical choices.
			inSituTestResultNamesCombo.removeAllItems(); inSituTestResultDepthCombo.removeAllItems(); inSituTestResultTimeCombo.removeAllItems();
			for(String s : availableTestResultNames) {
				inSituTestResultNamesCombo.addItem(s);
				inSituTestResultDepthCombo.addItem(s);
				inSituTestResultTimeCombo.addItem(s);
			}
			
		}
		
		System.out.println("Class changed to " + inSituClassNamesCombo.getSelectedItem());
		
	}

	/**
	 * Binds Escape at the root pane with WHEN_IN_FOCUSED_WINDOW, so it works whichever control has
	 * focus. Like Cancel, it hides the dialog without calling ok.
	 */
	private void enableEscapeToClose() {
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,"ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}

}
