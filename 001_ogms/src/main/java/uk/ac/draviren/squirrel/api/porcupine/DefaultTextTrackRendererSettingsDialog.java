/*
 * A modal Swing dialog that edits one text track's settings. The constructor picks the track's
 * first definition object and builds the UI: a field-mapping panel plus two checkboxes preloaded
 * from the track's OPAQUE_BACKGROUND and AUTO_LAYOUT attributes, with OK and Cancel buttons. OK
 * copies the chosen table, field and label mappings into that object, sets or removes the two
 * attributes, and marks the template modified. Cancel and Escape only hide the dialog, so the
 * track is changed only through ok().
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

/**
 * Provides a JDialog for editing a default text track's properties.
 * 
 */
public class DefaultTextTrackRendererSettingsDialog extends JDialog {
    private TrackDefinition td;
    private Template template;
    private TrackDefinitionObject tdo;
    private JCheckBox opaqueBackgroundBox;    
    private JCheckBox autoLayoutBox;
    private BoreholeDataset dataset;
    private FieldMappingInputPanel mappingPanel;
    
    public DefaultTextTrackRendererSettingsDialog(final TrackDefinition td, final Template template, JComponent caller, Borehole bh, BoreholeDataset bds) {
		super();
		this.td = td;
		this.template = template;
		// Only the first track definition object is edited, matching the renderer, which also
		// reads only index 0; a track with no objects makes this get(0) throw before any UI is
		// built.
		this.tdo = this.td.getTrackDefinitionObjects().get(0);
		this.dataset = bds;
		
		enableEscapeToClose();
		setTitle("Text Track Settings");
		setModal(true);
		setLocationRelativeTo(caller);
		
		// buildUI reads tdo and dataset, so it has to run after both fields are assigned above.
		buildUI();
    }
    
    private void buildUI() {
    	String currFieldMapping = tdo.getFieldMapping();
    	
        JPanel mainPanel = (JPanel)getContentPane();
        mainPanel.setLayout(new BorderLayout());
        
        JPanel p1 = new JPanel();
    	p1.setLayout(new GridLayout(2,1));
       
    	// Build the field mapping UI
    	mappingPanel = FieldMappingInputPanel.newInstance(dataset, tdo);
    	p1.add(mappingPanel);
        
    	//add in the opaque background box
    	boolean opaqueBackgroundOn = false;
    	AuxiliaryAttribute opaqueBackgroundAttribute = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		// The box starts ticked only when the attribute exists and reads "true" in any letter
		// case, the same test the renderer applies before painting the white background.
		if (opaqueBackgroundAttribute != null && opaqueBackgroundAttribute.getValue().equalsIgnoreCase("true")) {
			opaqueBackgroundOn = true;
		}
    	opaqueBackgroundBox = new JCheckBox("Opaque Background", opaqueBackgroundOn);
    	opaqueBackgroundBox.setToolTipText("draw the log over an opaque background");
    	p1.add(opaqueBackgroundBox);
    	
    	//add in the auto layout box
    	boolean autoLayoutOn = false;
    	AuxiliaryAttribute autoLayoutAttribute = td.getAuxiliaryAttributes().getAuxiliaryAttribute("AUTO_LAYOUT");
		if (autoLayoutAttribute != null && autoLayoutAttribute.getValue().equalsIgnoreCase("true")) {
			autoLayoutOn = true;
		}
    	autoLayoutBox = new JCheckBox("Auto Layout", autoLayoutOn);
    	autoLayoutBox.setToolTipText("draws the text according to a pre-defined layout");
    	p1.add(autoLayoutBox);
    		    	
    	//add the buttons
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		ok();
        	}
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		cancel();
        	}
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(p1,BorderLayout.CENTER);
        mainPanel.add(buttonPanel,BorderLayout.SOUTH);
    }
        
    private void ok() {
    	// The user has clicked OK on the settings dialog
    	// Get the user selected mappings
    	String folderMapping = mappingPanel.getTableMapping();
    	String fieldMapping = mappingPanel.getFieldMapping();
    	String labelMapping = mappingPanel.getLabelMapping();
    	
    	// Set the current mappings in the track
    	tdo.setFolderMapping(folderMapping);
    	tdo.setFieldMapping(fieldMapping);
    	tdo.setLabel(labelMapping);
		
        // Unticking removes the attribute instead of storing a false value; the renderer treats a
        // missing attribute as off, and it accepts the stored "TRUE" because its comparison
        // ignores case.
        if (opaqueBackgroundBox.isSelected()) {
            System.out.println("Setting opaque background to true");
            td.getAuxiliaryAttributes().setAuxiliaryAttribute("OPAQUE_BACKGROUND", "TRUE");
        } else {
            td.getAuxiliaryAttributes().removeAuxiliaryAttribute("OPAQUE_BACKGROUND");
        }
        
        if (autoLayoutBox.isSelected()) {
            System.out.println("Setting auto layout"
                    + "to true");
            td.getAuxiliaryAttributes().setAuxiliaryAttribute("AUTO_LAYOUT", "TRUE");
        } else {
            td.getAuxiliaryAttributes().removeAuxiliaryAttribute("AUTO_LAYOUT");
        }
        
        // The template is flagged as changed so the edits can be picked up; the dialog is then
        // only hidden, not disposed.
        template.setModified(true);
        setVisible(false);		
    }
    
    /**
     * Nothing needs undoing here, because the track objects are written only inside ok().
     */
    private void cancel() {
    	setVisible(false);
    }
    
    private void enableEscapeToClose() {
    	KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0, false);
    	Action escapeAction = new AbstractAction() {
    		public void actionPerformed(ActionEvent e) {
    			setVisible(false);
    		}
    	};
    	// WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever child component holds focus, and its
    	// action only hides the dialog, exactly like Cancel.
    	getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
    	getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }    
}
