/*
 * Shows and edits the geological properties of a single metadata record in a modal dialog with
 * three tabs (naming, geometry, confidence). On construction each widget is filled from the record
 * entry whose name equals the widget's label, and most values get a citation combo listing the
 * workspace's references. Changes to fault type or dip are checked against a 45-degree boundary
 * and raise a warning, but nothing is blocked. Save builds a fresh entry for each value that is
 * set, writes it into the record, adds it to the session tree, and refreshes the tree pane once at
 * the end.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;

/**
 * Write-through modal dialog for a geological feature record.
 */
public class GeologicalPropertiesDialog extends GenericDialog {

	/**
	 * The record being edited: it is read while the tabs are built and written by ok(), so it must
	 * be non-null before buildUI runs.
	 */
	private MetadataRecord record = null;
	
	private JTextField cNameField;
	private JComboBox cNameSrc;
	private JComboBox faultTypeBox;
	private JComboBox dipDirBox;
	private JComboBox dipSrcCombo;
	private JComboBox fTypeSrcCombo;
	private JComboBox dipDirSrcCombo;
	private JSpinner dipSpinner;
	private JCheckBox provedSurface;
	private JCheckBox provedSubSurface;
	private JComboBox surfaceCitationCombo;
	private JComboBox subSurfaceCitationCombo;
	private JTextField terminationField;
	private JButton terminationDetectButton;
	private JTextField terminationDownField;
	private JButton terminationDownDetectButton;
	
	/**
	 * Dip boundary in degrees shared by both consistency checks: reverse faults need a dip of at
	 * least this value, thrust faults need less.
	 */
	private Integer THRUST_CUTOFF_VALUE = 45;
	
	//ui labels
	private static final String DEFAULT_COMBO_VALUE = "NOT SPECIFIED";
	/**
	 * These label strings are also the metadata entry names used by getMetadataEntryByName and
	 * setEntryByName, so changing the wording changes which entries are read and written.
	 */
	private static final String NAME_LABEL = "Common Name";
	private static final String FAULT_TYPE_LABEL = "Fault Type";
	private static final String DIP_LABEL = "Fault Dip";
	private static final String DIP_DIR_LABEL = "Fault Dip Direction";
	private static final String FAULT_PROVED_SURFACE_LABEL = "Fault Proved At Surface";
	private static final String FAULT_PROVED_SUBSURFACE_LABEL = "Fault Proved In Subsurface";
	private static final String FAULT_UP_TERMINATION_LEVEL_LABEL = "Upwards Termination Level";
	private static final String FAULT_DOWN_TERMINATION_LEVEL_LABEL = "Downwards Termination Level";

	/**
	 * Every setting, including buildUI, runs before setVisible(true), so all fields exist before
	 * the dialog appears; because the dialog is modal, the constructor returns only after it has
	 * been hidden.
	 */
	public GeologicalPropertiesDialog(MetadataRecord record) {
		this.record = record;
		
		this.setIconImage(ResourceLoader.getInstance().getImage("metanotes.gif"));
		this.setTitle("Geological Properties");
		this.setSize(700, 175);
		
		this.setModal(true);
		
		buildUI();
		
		setVisible(true);
	}

	/**
	 * The tab builders fill the widget fields that ok() and checkFaultTypeMatchesDip read later,
	 * so they must all finish before either button can be clicked.
	 */
	private void buildUI() {
		JTabbedPane tabs = new JTabbedPane();
		
		tabs.addTab("Nomenclature", buildNomenclatureTab());
		tabs.addTab("Geometry", buildGeometryTab());
		tabs.addTab("Confidence", buildConfidenceTab());
	
		add(tabs, BorderLayout.CENTER);
		
		//now build buttons
		JPanel buttonPanel = new JPanel();
	
		JButton okButton = new JButton("Save");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Save writes the values but leaves the dialog open; only Close hides it, which
				// ends the modal wait in the constructor.
				ok();
			}
			
		});
		buttonPanel.add(okButton);
		
		JButton cancelButton = new JButton("Close");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
			
		});
		buttonPanel.add(cancelButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Builds naming tab
	 */
	private JPanel buildNomenclatureTab() {
		JPanel panel = new JPanel();
		
		panel.setLayout(new GridLayout(1, 3));
		
		panel.add(new JLabel(NAME_LABEL));
		
		//text field for commmon name
		cNameField = new JTextField();
		
		panel.add(cNameField);
		
		// A missing entry or a null value leaves the field empty, and a missing reference ID
		// leaves the citation combo on the default item.
		MetadataEntry nameEntry = record.getMetadataEntryByName(NAME_LABEL);
		if (nameEntry != null && nameEntry.getValue() != null) {
			cNameField.setText(nameEntry.getValue());
		}
		
		String refId = null;
		if (nameEntry != null && nameEntry.getReferenceID() != null) {
			refId = nameEntry.getReferenceID();
		}
		
		cNameSrc = buildCitationCombo(refId);
		
		panel.add(cNameSrc);
		
		return panel;
	}

	/**
	 * builds geometry tab
	 */
	private JPanel buildGeometryTab() {
		JPanel panel = new JPanel();
		
		panel.setLayout(new GridLayout(3, 3));
		
		panel.add(new JLabel(FAULT_TYPE_LABEL));
		
		//combo for fault type
		
		MetadataEntry faultTypeEntry = record.getMetadataEntryByName(FAULT_TYPE_LABEL);
		
		// The stored fault type is matched against these options ignoring case, so a stored
		// "thrust" selects THRUST; a value outside the list leaves NOT SPECIFIED selected, because
		// that item was added first.
		List<String> faultTypeOptions = new ArrayList<String>();

		faultTypeOptions.add("NORMAL");
		faultTypeOptions.add("REVERSE");
		faultTypeOptions.add("THRUST");
		faultTypeOptions.add("STRIKE-SLIP");
		faultTypeOptions.add("MIXED");		
		
		faultTypeBox = new JComboBox();
		
		faultTypeBox.addItem(DEFAULT_COMBO_VALUE);
		
		for (String option : faultTypeOptions) {
			faultTypeBox.addItem(option);
			if (faultTypeEntry != null && option.equalsIgnoreCase(faultTypeEntry.getValue())) {
				faultTypeBox.setSelectedItem(option);
			}
		}
		
		// The listener is attached after the stored value has been selected, so loading the record
		// raises no warning and only later user changes trigger the check.
		faultTypeBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				checkFaultTypeMatchesDip();
			}
			
		});
		
		//tool tip
		faultTypeBox.setToolTipText(
			"Set fault type");		
		
		panel.add(faultTypeBox);	
		
		String faultTypeRefId = null;
		if (faultTypeEntry != null && faultTypeEntry.getReferenceID() != null) {
			faultTypeRefId = faultTypeEntry.getReferenceID();
		}
		fTypeSrcCombo = buildCitationCombo(faultTypeRefId);
		
		panel.add(fTypeSrcCombo);
		
		//spinner for dip
		JLabel dipLabel = new JLabel(DIP_LABEL);
		
		//tool tip
		dipLabel.setToolTipText(
			"Typical inclination");		
		
		panel.add(dipLabel);	
		
		MetadataEntry dipEntry = record.getMetadataEntryByName(DIP_LABEL);
				
		// The range runs from -1 to 90 in steps of 1 and starts at -1, which stands for an unknown
		// dip; ok() skips writing the dip and the consistency check returns early while the value
		// is negative.
		dipSpinner = new JSpinner(new SpinnerNumberModel(-1, -1, 90, 1));
		
		//tool tip
		dipSpinner.setToolTipText(
			"Set fault dip angle (0-90), or enter -1 of value is not known");			
		
		if (dipEntry != null && dipEntry.getValue() != null) {
			// A stored dip that is not an integer, such as "about 30", is ignored and the spinner
			// stays at -1.
			try {
				Integer tmpDipVal = Integer.parseInt(dipEntry.getValue());
				dipSpinner.setValue(tmpDipVal);
			} catch (NumberFormatException e) {
				//nothing
			}
		}
		
		// Like the fault type listener, this is attached after the stored value is loaded, so it
		// reacts only to edits made in the dialog.
		dipSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				System.out.println("Dip state changed");
				checkFaultTypeMatchesDip();
			}
			
		});
		
		panel.add(dipSpinner);
		
		String dipRefId = null;
		if (dipEntry != null && dipEntry.getReferenceID() != null) {
			dipRefId = dipEntry.getReferenceID();
		}
		dipSrcCombo = buildCitationCombo(dipRefId);
		
		panel.add(dipSrcCombo);
		
		//combo of lookups for dip direction
		JLabel dipDirLabel = new JLabel(DIP_DIR_LABEL);
		
		//tool tip
		dipDirLabel.setToolTipText(
			"Typical dip direction");		

		MetadataEntry dipDirEntry = record.getMetadataEntryByName(DIP_DIR_LABEL);
		System.out.println("dip dir metadata entry = null? " + (dipDirEntry == null));

		dipDirBox = new JComboBox();
		dipDirBox.addItem(DEFAULT_COMBO_VALUE);
		
		//get cp lookups
		Dictionary dictionary =	SessionWorkspace.getDictionaryManager().getDictionary("COMPASS_POINTS");
		if (dictionary != null) {
			for (DictionaryEntry dictEntry : dictionary.getEntriesAsList()) {
				String dipDirVal = dictEntry.getName();
				dipDirBox.addItem(dipDirVal);
				// The stored direction is matched against entry names ignoring case, so whatever
				// is saved later is the dictionary's own spelling.
				if (dipDirEntry != null && dipDirVal != null && dipDirVal.equalsIgnoreCase(dipDirEntry.getValue())) {
					dipDirBox.setSelectedItem(dipDirVal);
				}
			}
		}
		
		panel.add(dipDirLabel);
		
		panel.add(dipDirBox);
		
		String dipDirRefId = null;
		
		if (dipDirEntry != null && dipDirEntry.getReferenceID() != null) {
			dipDirRefId = dipDirEntry.getReferenceID();
		}
		dipDirSrcCombo = buildCitationCombo(dipDirRefId);
		
		panel.add(dipDirSrcCombo);
		
		return panel;
	}

	/**
	 * Checks that that dip matches the fault type
	 */
	private void checkFaultTypeMatchesDip() {
		// Runs on every fault type selection and every spinner step, so a user stepping through
		// low dips on a reverse fault sees one warning per step.
		String faultTypeStr = faultTypeBox.getSelectedItem().toString();

		Integer dipVal = (Integer)dipSpinner.getValue();
		
		// An unknown dip (-1) is never checked.
		if (dipVal < 0) {
			return;
		}
		
		// Example: REVERSE with dip 30 warns because 30 < 45; REVERSE with dip 45 passes; THRUST
		// with dip 45 warns because 45 >= 45; NORMAL and the other types are never checked.
		if (faultTypeStr.equalsIgnoreCase("REVERSE") &&
			dipVal < THRUST_CUTOFF_VALUE) {
			
			JOptionPane.showMessageDialog(this,
				"A reverse fault is categorized as >= 45 degree dip,\n" +
				"but dip is currently set to " + dipVal,
				"Incompatible Values",
				JOptionPane.WARNING_MESSAGE);
			
		} else if (faultTypeStr.equalsIgnoreCase("THRUST") &&
			dipVal >= THRUST_CUTOFF_VALUE) {
			
			JOptionPane.showMessageDialog(this,
				"A thrust fault is categorized as < 45 degree dip,\n" +
				"but dip is currently set to " + dipVal,
				"Incompatible Values",
				JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Builds a combo whose first item is the DEFAULT_COMBO_VALUE string and whose other items are
	 * BasicReference objects from the reference manager; ok() tells them apart by type and string
	 * value. The item whose ID matches refID, ignoring case, is selected; if several match, the
	 * last one wins, and if none match, the default item stays selected.
	 */
	private JComboBox buildCitationCombo(final String refID) {
		JComboBox combo = new JComboBox();
		
		//tool tip
		combo.setToolTipText(
			"Choose reference");		
		
		combo.addItem(DEFAULT_COMBO_VALUE);
		
		// Without a reference manager, or with a null collection, the combo holds only the default
		// item, so no reference ID is ever saved for that value.
		if (SessionWorkspace.getReferenceManager() != null) {
			Collection<BasicReference> refs = SessionWorkspace.getReferenceManager().getAllReferences();
			
			if (refs != null) {
				for (BasicReference ref : refs) {
					combo.addItem(ref);
					if (refID != null && refID.equalsIgnoreCase(ref.getID())) {
						combo.setSelectedItem(ref);
					}
				}
			}
		}
		
		return combo;
	}

	/**
	 * builds confidence tab
	 * @return confidence tab panel
	 */
	private JPanel buildConfidenceTab() {
		JPanel panel = new JPanel(new GridLayout(4, 3));
		
		panel.add(new JLabel(FAULT_PROVED_SURFACE_LABEL));
		
		MetadataEntry surfaceEntry = record.getMetadataEntryByName(FAULT_PROVED_SURFACE_LABEL);
		
		// The box is ticked only when the stored value is "YES" in any letter case; any other
		// value, or no entry, leaves it unticked.
		provedSurface = new JCheckBox("?", false);
		
		//tool tip
		provedSurface.setToolTipText(
			"Fault is proved at surface by a map or other reference/data");		
	
		panel.add(provedSurface);
		
		if (surfaceEntry != null && surfaceEntry.getValue() != null &&
			surfaceEntry.getValue().equalsIgnoreCase("YES")) {
			provedSurface.setSelected(true);			
		}
		
		String surfaceRefId = null;
		if (surfaceEntry != null && surfaceEntry.getReferenceID() != null) {
			surfaceRefId = surfaceEntry.getReferenceID();
		}
		// This builder already sets the same tool tip on every citation combo.
		surfaceCitationCombo = buildCitationCombo(surfaceRefId);
		
		//tool tip
		surfaceCitationCombo.setToolTipText(
			"Choose reference");	

		panel.add(surfaceCitationCombo);
		
		panel.add(new JLabel(FAULT_PROVED_SUBSURFACE_LABEL));
		
		MetadataEntry subSurfaceEntry = record.getMetadataEntryByName(FAULT_PROVED_SUBSURFACE_LABEL);
		
		provedSubSurface = new JCheckBox("?", false);
		
		//tool tip
		provedSubSurface.setToolTipText(
			"Fault is proved in subsurface by a map or other reference/data");		

		panel.add(provedSubSurface);
		
		if (subSurfaceEntry != null && subSurfaceEntry.getValue() != null &&
			subSurfaceEntry.getValue().equalsIgnoreCase("YES")) {
			provedSubSurface.setSelected(true);			
		}	
		
		String subSurfaceRefId = null;
		if (subSurfaceEntry != null && subSurfaceEntry.getReferenceID() != null) {
			subSurfaceRefId = subSurfaceEntry.getReferenceID();
		}
		subSurfaceCitationCombo = buildCitationCombo(subSurfaceRefId);
					
		//tool tip
		subSurfaceCitationCombo.setToolTipText(
			"Choose reference");	
		
		panel.add(subSurfaceCitationCombo);
		
		panel.add(new JLabel(FAULT_UP_TERMINATION_LEVEL_LABEL));
		
		terminationField = new JTextField();
		
		//tool tip
		terminationField.setToolTipText(
			"Rock layer code(s) of unit(s) defining roof of struture" +
			" (leave un-entered if fault comes to surface)");		

		panel.add(terminationField);
	
		terminationDetectButton = new JButton("Auto-detect");
		
		terminationDetectButton.setEnabled(false);
		//tool tip
		terminationDetectButton.setToolTipText(
			"Auto-detect codes from available geometries");		

		terminationDetectButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				autoDetectRoof();
			}
			
		});
		
		//get termination level
		MetadataEntry terminationEntry = 
			record.getMetadataEntryByName(FAULT_UP_TERMINATION_LEVEL_LABEL);
		
		// The stored termination text is shown as it is, without any check against rock layer
		// codes.
		if (terminationEntry != null) {
			terminationField.setText(terminationEntry.getValue());
		}		
		
		panel.add(terminationDetectButton);	
		
		panel.add(new JLabel(FAULT_DOWN_TERMINATION_LEVEL_LABEL));
		
		terminationDownField = new JTextField();
		
		//tool tip
		terminationDownField.setToolTipText(
			"Rock layer code(s) of unit(s) defining floor of struture" +
			" (leave un-entered if fault does not terminate downwards within modelled sequence)");		

		panel.add(terminationDownField);
	
		terminationDownDetectButton = new JButton("Auto-detect");
		
		terminationDownDetectButton.setEnabled(false);
		//tool tip
		terminationDownDetectButton.setToolTipText(
			"Auto-detect codes from available geometries");		

		terminationDownDetectButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				autoDetectFloor();
			}
			
		});
		
		//get termination level
		MetadataEntry terminationDownEntry = 
			record.getMetadataEntryByName(FAULT_DOWN_TERMINATION_LEVEL_LABEL);
		
		if (terminationDownEntry != null) {
			terminationDownField.setText(terminationDownEntry.getValue());
		}		
		
		panel.add(terminationDownDetectButton);	
				
		return panel;
	}

	private void autoDetectRoof() {
		//TODO autoDetect roof
	}

	private void autoDetectFloor() {
		//TODO autoDetect floor
	}

	/**
	 * saves the entered values to the record and the tree
	 */
	private void ok() {
		// Each block below follows the same pattern: skip when the widget is at its blank or
		// default state, otherwise build a new entry, attach the chosen citation's ID if a real
		// reference is selected, replace the record entry of that name, and add it to the tree.
		String commonNameVal = cNameField.getText();
		
		Object commonNameSrcObj = cNameSrc.getSelectedItem();
		
		BasicReference commonNameSrcVal = null;
		
		//see if valid
		if (!commonNameSrcObj.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
			commonNameSrcObj instanceof BasicReference) {
			commonNameSrcVal = (BasicReference)commonNameSrcObj;
		}

		// A name that is blank after trimming is not saved, but the value that is stored keeps its
		// untrimmed text, so " Foo " is written with its spaces.
		if (commonNameVal.trim().length() > 0) {
			MetadataEntry commonNameEntry = 
				new MetadataEntry();
			commonNameEntry.setName(NAME_LABEL);
			commonNameEntry.setValue(commonNameVal);
			if (commonNameSrcVal != null) {
				commonNameEntry.setReference(commonNameSrcVal.getID());
			}
			record.setEntryByName(commonNameEntry);
			SessionWorkspace.addToTree(commonNameEntry);
		}			
		
		String faultTypeStr = faultTypeBox.getSelectedItem().toString();

		// The stored value is the option text exactly as shown in the combo, for example
		// "STRIKE-SLIP".
		if (!faultTypeStr.equalsIgnoreCase(DEFAULT_COMBO_VALUE)) {
			Object faultTypeSrcObj = fTypeSrcCombo.getSelectedItem();
			
			BasicReference faultTypeSrcVal = null;
			
			//see if valid
			if (!faultTypeSrcObj.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
				faultTypeSrcObj instanceof BasicReference) {
				faultTypeSrcVal = (BasicReference)faultTypeSrcObj;
			}

			MetadataEntry faultTypeEntry = 
				new MetadataEntry();
			faultTypeEntry.setName(FAULT_TYPE_LABEL);
			faultTypeEntry.setValue(faultTypeStr);
			if (faultTypeSrcVal != null) {
				faultTypeEntry.setReference(faultTypeSrcVal.getID());
			}
			record.setEntryByName(faultTypeEntry);
			SessionWorkspace.addToTree(faultTypeEntry);
		}	
		
		Integer dipVal = (Integer)dipSpinner.getValue();

		// Zero counts as a known dip and is saved; only the unknown marker -1 is skipped.
		if (dipVal >= 0) {
			Object dipSrcObj = dipSrcCombo.getSelectedItem();
			
			BasicReference faultDipSrcVal = null;
			
			//see if valid
			if (!dipSrcObj.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
				dipSrcObj instanceof BasicReference) {
				faultDipSrcVal = (BasicReference)dipSrcObj;
			}

			MetadataEntry dipEntry = 
				new MetadataEntry();
			dipEntry.setName(DIP_LABEL);
			// The dip is stored as its decimal string, so 30 becomes "30", which the geometry tab
			// can read back with Integer.parseInt.
			dipEntry.setValue(dipVal + "");
			if (faultDipSrcVal != null) {
				dipEntry.setReference(faultDipSrcVal.getID());
			}
			record.setEntryByName(dipEntry);
			SessionWorkspace.addToTree(dipEntry);
		}	
		
		String faultDipDirStr = dipDirBox.getSelectedItem().toString();
		
		if (!faultDipDirStr.equalsIgnoreCase(DEFAULT_COMBO_VALUE)) {
			Object dipDirSrcObj = dipDirSrcCombo.getSelectedItem();
			
			BasicReference faultDipDirSrcVal = null;
			
			//see if valid
			if (!dipDirSrcObj.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
				dipDirSrcObj instanceof BasicReference) {
				faultDipDirSrcVal = (BasicReference)dipDirSrcObj;
			}

			MetadataEntry dipDirEntry = 
				new MetadataEntry();
			dipDirEntry.setName(DIP_DIR_LABEL);
			dipDirEntry.setValue(faultDipDirStr);
			if (faultDipDirSrcVal != null) {
				dipDirEntry.setReference(faultDipDirSrcVal.getID());
			}
			record.setEntryByName(dipDirEntry);
			SessionWorkspace.addToTree(dipDirEntry);
		}			
		
		final boolean surfaceVal = provedSurface.isSelected();
		
		// Only a ticked box produces an entry, with the value "YES"; an unticked box writes
		// nothing to the record.
		if (surfaceVal) {
			Object surfaceSrcObj = surfaceCitationCombo.getSelectedItem();
			
			BasicReference surfaceSrcVal = null;
			
			//see if valid
			if (!surfaceSrcObj.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
				surfaceSrcObj instanceof BasicReference) {
				surfaceSrcVal = (BasicReference)surfaceSrcObj;
			}
	
			MetadataEntry surfaceEntry = 
				new MetadataEntry();
			surfaceEntry.setName(FAULT_PROVED_SURFACE_LABEL);
			surfaceEntry.setValue("YES");
			if (surfaceSrcVal != null) {
				surfaceEntry.setReference(surfaceSrcVal.getID());
			}
			record.setEntryByName(surfaceEntry);
			SessionWorkspace.addToTree(surfaceEntry);			
		}
		
		final boolean subsurfaceVal = provedSubSurface.isSelected();
		
		if (subsurfaceVal) {
			Object subSurfaceSrcObj = subSurfaceCitationCombo.getSelectedItem();
			
			BasicReference subSurfaceSrcVal = null;
			
			//see if valid
			if (!subSurfaceSrcObj.toString().equalsIgnoreCase(DEFAULT_COMBO_VALUE) && 
				subSurfaceSrcObj instanceof BasicReference) {
				subSurfaceSrcVal = (BasicReference)subSurfaceSrcObj;
			}		
	
			MetadataEntry subSurfaceEntry = 
				new MetadataEntry();
			subSurfaceEntry.setName(FAULT_PROVED_SUBSURFACE_LABEL);
			subSurfaceEntry.setValue("YES");
			if (subSurfaceSrcVal != null) {
				subSurfaceEntry.setReference(subSurfaceSrcVal.getID());
			}
			record.setEntryByName(subSurfaceEntry);
			SessionWorkspace.addToTree(subSurfaceEntry);
		}
	
		String terminationVal = terminationField.getText();
		
		// Termination levels carry no citation and are written untrimmed, but only when the field
		// has some text that is not blank.
		if (terminationVal.trim().length() > 0) {
			MetadataEntry terminationLevelEntry = 
				new MetadataEntry();
			terminationLevelEntry.setName(FAULT_UP_TERMINATION_LEVEL_LABEL);
			terminationLevelEntry.setValue(terminationVal);
			record.setEntryByName(terminationLevelEntry);
			SessionWorkspace.addToTree(terminationLevelEntry);			
		}			
		
		String terminationDownVal = terminationDownField.getText();
		
		if (terminationDownVal.trim().length() > 0) {
			MetadataEntry terminationDownLevelEntry = 
				new MetadataEntry();
			terminationDownLevelEntry.setName(FAULT_DOWN_TERMINATION_LEVEL_LABEL);
			terminationDownLevelEntry.setValue(terminationDownVal);
			record.setEntryByName(terminationDownLevelEntry);
			SessionWorkspace.addToTree(terminationDownLevelEntry);			
		}		
		
		// The tree pane is refreshed once, after all entries have been added, even if Save wrote
		// nothing.
		SessionWorkspace.refreshTreePane();
	}
}
