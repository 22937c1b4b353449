package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

/**
 * This class represents the settings dialog for the Installation Track renderer. This class
 * controls the rendering of the installation track with attribute groupings.
 * 
 */
public class DefaultInstallationTrackRendererSettingsDialog extends JDialog {
	
	/**
	 * The track definition whose settings this dialog edits.
	 */
	private TrackDefinition td;
	/**
	 * The template this track lives in.
	 */
	private Template template;
	/**
	 * The borehole being rendered. May be null.
	 */
	private Borehole dataObject;
	private JCheckBox opaqueBackgroundBox;
	/**
	 * Whether or not to show the backfill field group.
	 */
	private JCheckBox backfillBox;
	/**
	 * Whether or not to show the installation field group.
	 */
	private JCheckBox installationBox;
	/**
	 * The main tabbed pane.
	 */
	private JTabbedPane objectTabs;
	/**
	 * A dropdown list of backfill-eligable attributes.
	 */
	private BoreholeFieldPickPanel backfillComboPanel;
	/**
	 * A dropdown list of installation-eligable attributes.
	 */
	private BoreholeFieldPickPanel installationComboPanel;

	private BoreholeDataset dataset;

        private FieldMappingInputPanel backfillInputPanel;
        private FieldMappingInputPanel installationInputPanel;

    JCheckBox opaqueBackgroundControl;

                /**
         * The field mapping for the backfill (stored in the track definition).
         */
        private TrackDefinitionObject backfillTDO;
        /**
         * The field mapping for the installation (stored in the track definition).
         */
        private TrackDefinitionObject installationTDO;

    /**
     * A key or keys for attributes that carry various settings of this renderer.
     * In this case it is about opaque background (i.e. draw in white or draw
     * in transparency)
     */
    private static final String OPAQUE_BACKGROUND_ATTR="OPAQUE_BACKGROUND";


        private static final String NOT_APPLICABLE = "N/A";
	/**
	 * This constructor will be given an existing track definition with some TrackDefinitionObjects,
	 * or will make a new one if none are provided. This is nice for the rather simple case
	 * at hand here, but more complex renderers may have to do more sophisticated stuff here.
	 * 
	 * @param td	the track definition to be edited
	 * @param t		the template which holds this track definition
	 * @param caller the component that opened this dialog
	 */
	public DefaultInstallationTrackRendererSettingsDialog(TrackDefinition td, Template t, JComponent caller,
		Borehole bh, BoreholeDataset bds) {
		
		// Setup some default stuff for this dialog
		setIconImage(new DefaultInstallationTrackRenderer().getIcon().getImage());
		
                // A null track definition is replaced by a new one bound to the "Borehole
                // Installation" renderer. getTrackDefinition() returns that replacement, so a
                // caller passing null must read the result back from there.
                if (td == null) {
                        // Create a track definition
                        td = new TrackDefinition();
                        TrackRendererDefinition trd = new TrackRendererDefinition();
                        trd.setImplementation("Borehole Installation");
                        td.setRendererDefinition(trd);
                }
                this.td = td;

                this.template = t;
                this.dataObject = bh;
                this.dataset = bds;


                // Set field mappings. With fewer than two TrackDefinitionObjects, new backfill
                // and installation objects are created.
                if ( this.td.getTrackDefinitionObjects() == null ||
                        this.td.getTrackDefinitionObjects().size() < 2) {
                        // Make some new TrackDefinitionObjects
                        backfillTDO = new TrackDefinitionObject();
                        // With fewer than two objects, two new ones are appended and any existing
                        // object stays in the list. Only the backfill object gets a label here.
                        // Both get the group mappings that the lookup below and ok() rely on, and
                        // both are attached before the user picks OK or Cancel.
                        backfillTDO.setLabel("BACKFILL");
                        backfillTDO.setGroupMapping("BACKFILL");
                        this.td.addTrackDefinitionObject(backfillTDO);
                        installationTDO = new TrackDefinitionObject();
                        installationTDO.setGroupMapping("INSTALLATION");
                        this.td.addTrackDefinitionObject(installationTDO);
                } else {
                        // Find which ones are backfill and installation
                        for (TrackDefinitionObject tdo : this.td.getTrackDefinitionObjects()) {
                                // Group mappings match ignoring case. If several objects share a
                                // mapping, the last one in the list is used. Objects with a null
                                // or other mapping are left alone.
                                String groupMapping = tdo.getGroupMapping();
                                if (groupMapping != null &&groupMapping.equalsIgnoreCase("BACKFILL")) {
                                        this.backfillTDO = tdo;
                                } else if (groupMapping != null && groupMapping.equalsIgnoreCase("INSTALLATION")) {
                                        this.installationTDO = tdo;
                                }
                        }
                        // A group with no matching object gets a new one appended.
                        if (this.backfillTDO == null) {
                                backfillTDO = new TrackDefinitionObject();
                                backfillTDO.setLabel("BACKFILL");
                                backfillTDO.setGroupMapping("BACKFILL");
                                this.td.addTrackDefinitionObject(backfillTDO);
                        }
                        if (this.installationTDO == null) {
                                installationTDO = new TrackDefinitionObject();
                                installationTDO.setGroupMapping("INSTALLATION");
                                this.td.addTrackDefinitionObject(installationTDO);
                        }
                }
		
		// Allow the escape key to close this dialog
		enableEscapeToClose();
		
		// Set title and set modal
		setTitle("Installation Column Settings");
		// Because the dialog is modal, setVisible(true) below blocks until ok(), cancel() or
		// Escape hides it. The constructor therefore returns only after editing ends, and the
		// caller can then read getTrackDefinition().
		setModal(true);
		
		// Fill the dialog
		buildUI();
		
		// Pack and display
		pack();
		// This must come after buildUI() and pack(). On a modal dialog this call does not return
		// until the dialog is hidden.
		setVisible(true);
		
	}
	/**
	 * This method sets up meaningful components that can be used to set the track definition
	 * of this track.
	 */
	private void buildUI() {
                
                Borehole b = null;
                if (this.dataObject != null && this.dataObject instanceof Borehole) {
                        b = this.dataObject;
                }
                else {
                	System.out.println("I have no data object");
                }
		
		// The default content pane of a JDialog is a JPanel, so this cast holds unless the content
		// pane has been replaced.
		JPanel mainPanel = (JPanel) this.getContentPane();
		
		mainPanel.setLayout(new BorderLayout());
		
		JPanel contentsPanel = new JPanel(new BorderLayout());
		
                this.objectTabs = new JTabbedPane();
                // The panels are built from the backfill and installation objects found or made in
                // the constructor. ok() reads their values back into the same objects.
                this.backfillInputPanel = FieldMappingInputPanel.newInstance(this.dataset, backfillTDO,
                		"Backfill Table","Backfill Legend");
                this.objectTabs.addTab("Backfill", this.backfillInputPanel);

                this.installationInputPanel = FieldMappingInputPanel.newInstance(this.dataset, installationTDO,
                		"Installation Table","Installation Type");
                this.objectTabs.addTab("Installation", this.installationInputPanel);

                contentsPanel.add(objectTabs, BorderLayout.CENTER);
                
		AuxiliaryAttributes attribution = td.getAuxiliaryAttributes();
		AuxiliaryAttribute opacityAttr = attribution.getAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR);
		boolean opaque = false;

		// Only a value equal to "true", ignoring case, checks the box. A missing attribute, a null
		// value or any other text leaves it unchecked.
		if((opacityAttr != null) && (opacityAttr.getValue() != null) && opacityAttr.getValue().equalsIgnoreCase("true")) {
			opaque = true;
		}

		opaqueBackgroundControl = new JCheckBox("Solid Background", opaque); 
		opaqueBackgroundControl.setToolTipText("Make the background of the column opaque");
		contentsPanel.add(opaqueBackgroundControl, BorderLayout.SOUTH);
		
		// Buttons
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
		
		mainPanel.add(contentsPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		
	}
	
	/**
	 * With this method we can build a sub-panel for the backfill JCheckBox stuff.
	 * 
	 * @param tdo	the backfill track definition object
	 * @return	the backfill panel
	 */
	private JPanel buildBackfillPanel(TrackDefinitionObject tdo) {
		// TODO refactor installation/backfill stuff into single methods
		JPanel backfillPanel = new JPanel(new BorderLayout());
		// The box is checked only when a "visible" attribute exists and reads as true; otherwise
		// it starts unchecked.
		backfillBox = new JCheckBox("Display Backfill");
		
		// Check whether to select the checkbox or not based on whether we have a "visible"
		// attribute under the TrackDefinitionObject instance
		if (tdo.getAuxiliaryAttributes()!=null && 
			tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible")!=null && 
			tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").getValueAsBoolean()) {
			backfillBox.setSelected(true);
		} else {
			backfillBox.setSelected(false);
		}
		
		backfillBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				backfillComboPanel.setEnabled(backfillBox.isSelected());
			}
			
		});
		
		// The picker is created after the box state is set, so its initial enabled state matches
		// the box. The listener above keeps them in step afterwards.
		backfillComboPanel = BoreholeFieldPickPanel.newInstance(dataObject, tdo.getAsFieldMapping(), backfillBox.isSelected());
		
		backfillPanel.add(backfillBox, BorderLayout.NORTH);
		backfillPanel.add(backfillComboPanel, BorderLayout.CENTER);
		
		return backfillPanel;
	}
	/**
	 * With this method we can build a sub-panel for the installation JCheckBox stuff.
	 * 
	 * @param tdo	the installation track definition object
	 * @return	the installation panel
	 */
	private JPanel buildInstallationPanel(TrackDefinitionObject tdo) {
		// TODO refactor installation/backfill stuff into single methods
		JPanel installationPanel = new JPanel(new BorderLayout());
		installationBox = new JCheckBox("Display installations");
		
		// Check whether to select the checkbox or not based on whether we have a "visible"
		// attribute under the TrackDefinitionObject instance
		if (tdo.getAuxiliaryAttributes()!=null && 
			tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible")!=null && 
			tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").getValueAsBoolean()) {
			installationBox.setSelected(true);
		} else {
			installationBox.setSelected(false);
		}
		
		installationBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				installationComboPanel.setEnabled(installationBox.isSelected());
			}
			
		});
		
		// Same order as for backfill: the box state is settled before the picker takes it.
		this.installationComboPanel = BoreholeFieldPickPanel.newInstance(this.dataObject, tdo.getAsFieldMapping(), installationBox.isSelected());
		
		installationPanel.add(installationBox, BorderLayout.NORTH);
		installationPanel.add(installationComboPanel, BorderLayout.CENTER);
		
		return installationPanel;
	}
	/**
	 * This method reads the values of the input panels, sets parameters in the TrackDefinition
	 * and then hides the dialog.
	 */
	private void ok() {
		// The template is flagged modified on every OK, even when nothing was changed.
		template.setModified(true);
		
                // Do backfill stuff
                String bfolderMapping = backfillInputPanel.getTableMapping();
                String bfieldMapping = backfillInputPanel.getFieldMapping();
                String blabelMapping = backfillInputPanel.getLabelMapping();
                this.backfillTDO.setFolderMapping(bfolderMapping);
                this.backfillTDO.setFieldMapping(bfieldMapping);
                this.backfillTDO.setLabel(blabelMapping);
                // The group mapping is rewritten so the next opening of the dialog finds this
                // object again. The label is replaced by the panel's label mapping.
                this.backfillTDO.setGroupMapping("BACKFILL");

                // Do installation stuff
                String ifolderMapping = this.installationInputPanel.getTableMapping();
                String ifieldMapping = this.installationInputPanel.getFieldMapping();
                String ilabelMapping = this.installationInputPanel.getLabelMapping();
                this.installationTDO.setFolderMapping(ifolderMapping);
                this.installationTDO.setFieldMapping(ifieldMapping);
                this.installationTDO.setLabel(ilabelMapping);
                this.installationTDO.setGroupMapping("INSTALLATION");

		// Opacity control
		AuxiliaryAttributes tdAttribution = this.td.getAuxiliaryAttributes();
		boolean opaqueBackgroundValue = opaqueBackgroundControl.isSelected();
		if (opaqueBackgroundValue) {
			// The value is written in upper case. buildUI() compares ignoring case, so "TRUE"
			// reads back as checked.
			tdAttribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR,"TRUE");
		} else {
			tdAttribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR,"FALSE");

		}

		// Hiding the dialog ends the modal wait in the constructor.
		setVisible(false);
	}
	/**
	 * This method hides the dialog.
	 */
	private void cancel() {
		// Cancel changes no mappings or attributes, but objects added by the constructor stay in
		// the track definition.
		setVisible(false);
	}
	/**
	 * This method allows this dialog to be hidden by hitting the escape key.
	 */
	private void enableEscapeToClose() {
 		// Fires on key press. WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside
 		// the dialog holds focus. Escape only hides the dialog, so it behaves like Cancel and
 		// saves nothing.
 		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
 		
 		Action escapeAction = new AbstractAction() {
 			@Override
 			public void actionPerformed(ActionEvent e) {
 				// Close the dialog
 				setVisible(false);	
 			}
 		};
 		
 		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
 		getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}
	/**
	 * This method returns the track definition edited here.
	 * 
	 * @return	A TrackDefinition instance.
	 */
	public TrackDefinition getTrackDefinition() {
		return td;
	}
}
