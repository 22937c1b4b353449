/*
 * Builds a modal dialog that edits how a section window draws boreholes: width, collar-height
 * mode, template, primary column and projection buffer distance. buildDialog seeds the controls
 * from the session's default template and from the window's cross-section.
 * populatePrimaryColumnCombo refills the column list whenever the template choice changes. On
 * Apply, applyChanges moves borehole observers to the chosen template and makes it the session
 * default. It then copies any changed settings into that template and may save it, reprojects
 * boreholes if the buffer was edited, and redraws the section.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableBorehole;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;

/**
 * <p>Encapsulates the UI responsible for setting how boreholes are drawn on the section window.</p>
 */
public class BoreholeOptionsDialog extends GenericDialog{

	private JSpinner boreholeWidthSpinner = null;
	private JLabel boreholeWidthLabel=null;
	/**
	 * Source of the cross-section and graphics panel. buildDialog reads the buffer from it, and
	 * applyChanges updates its projected boreholes and refreshes its drawing.
	 */
	private SectionWindow parentW = null;
	private Component parent;
	private JComboBox collarCombo = null;
	private JComboBox<Template> templateCombo = null;
	private JComboBox<String> primaryColumnCombo = null;
	private String[] availableColumns = null;
	boolean transChanged;
	private JSpinner projSpinner = null;
	/**
	 * Set by projSpinner's change listener; applyChanges recomputes projected boreholes only when
	 * this is true.
	 */
	private boolean projectionValueEdited = false;
	
	public BoreholeOptionsDialog(SectionWindow parentW){
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		this.parentW = parentW;		
		setPreferredSize(new Dimension(450,400));
		buildDialog();
	}
	
	private void buildDialog(){
		parent = this;
		this.setModal(true);
		this.setTitle("Borehole Options"); //$NON-NLS-1$
		this.toFront();
		// Read once here; width, collar mode and primary column are all seeded from this template,
		// while applyChanges later writes to whichever template is selected.
		Template currentTemp = SessionWorkspace.getDefaultTemplate();
		setLayout(new BorderLayout());
		
		//BOREHOLE PANEL OPTIONS
		JPanel boreholePanel = new JPanel(new GridBagLayout()); 
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 2;
		c.insets = new Insets(3,3,3,3);		
		
		//BOREHOLE WIDTH
	    boreholeWidthLabel = new JLabel("Borehole Width:"); //$NON-NLS-1$
	    boreholeWidthLabel.setPreferredSize(new Dimension(150,20));
	    boreholeWidthLabel.setVerticalAlignment(JLabel.TOP);
	    // The model starts at 20 with range 1 to 1000 in steps of 1, and the value is then
	    // replaced by the template's width; the int arguments make the value an Integer, which
	    // applyChanges casts.
	    boreholeWidthSpinner = new JSpinner(new SpinnerNumberModel(20,1,1000,1) );
	    boreholeWidthSpinner.setPreferredSize(new Dimension(70,24));
	    boreholeWidthSpinner.setToolTipText("Width of borehole in section window (m)"); //$NON-NLS-1$
	    boreholeWidthSpinner.setValue(currentTemp.getBoreholeWidth());
	    
	    boreholePanel.add(boreholeWidthLabel,c);
	    // Each row is a label placed with gridwidth 2 followed by a control placed with REMAINDER,
	    // which ends the row, so gridwidth is set back to 2 before every label.
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    boreholePanel.add(boreholeWidthSpinner,c);
	    
	    
	    
	    //COLLAR HANDLING
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    c.gridwidth = 2;
	    JLabel collarLabel = new JLabel("Collar height"); //$NON-NLS-1$
	    collarLabel.setPreferredSize(new Dimension(150,20));
	    collarCombo = new JComboBox();
	    collarCombo.addItem("Use collar heights from log data"); //$NON-NLS-1$
	    collarCombo.addItem("Use profile elevation for missing collar heights"); //$NON-NLS-1$
	    collarCombo.addItem("Use profile elevation for all collar heights"); //$NON-NLS-1$
	    collarCombo.setToolTipText("Switch collar height handling mode"); //$NON-NLS-1$
	    // Item order is the stored collar mode: 0 uses log data, 1 fills missing collars from the
	    // profile, 2 uses the profile for all. The selected index is written straight into the
	    // template, so reordering the items changes their meaning.
	    collarCombo.setSelectedIndex(currentTemp.getCollarHeightMode());
	    
	    boreholePanel.add(collarLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    boreholePanel.add(collarCombo,c);
	    
	    //TEMPLATE
	    c.gridwidth = 2;
	    JLabel templateLabel = new JLabel("Template"); //$NON-NLS-1$
	    templateLabel.setPreferredSize(new Dimension(150, 20));
	    // Copies the session templates into an array, in iteration order, to serve as the combo's
	    // items.
	    Template[] availableTemplates = new Template[SessionWorkspace.getTemplates().size()];
	    int i = 0;
	    for(Template t : SessionWorkspace.getTemplates()){
	    	availableTemplates[i]=t;
	    	i++;
	    }
	    templateCombo = new JComboBox<Template>(availableTemplates);
	    if(SessionWorkspace.getDefaultTemplate() != null) templateCombo.setSelectedItem(SessionWorkspace.getDefaultTemplate());
	    templateCombo.setToolTipText("Select template for drawing borehole within section window"); //$NON-NLS-1$
	    // Registered after the initial selection, so it fires only on later changes; each change
	    // rebuilds the primary column list for the newly chosen template, which also resets the
	    // column selection.
	    templateCombo.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				populatePrimaryColumnCombo();		
			}
	    	
	    });
	    boreholePanel.add(templateLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    boreholePanel.add(templateCombo,c);
	    
	    //PRIMARY BOREHOLE COLUMN
	    c.gridwidth = 2;
	    JLabel primaryColumnLabel = new JLabel("Primary Column"); //$NON-NLS-1$
	    primaryColumnLabel.setPreferredSize(new Dimension(150, 20));
	    // The first call creates primaryColumnCombo because the field is still null, so it must
	    // run before the index checks below use the combo.
	    populatePrimaryColumnCombo();
	    // Index 0 is the central-alignment entry and is already selected by default. A stored
	    // index past the end falls back to 0; for example, index 5 with 3 tracks gives 4 items,
	    // and 3 < 5.
	    if(currentTemp.getPrimaryBoreholeColumnIndex() != 0){
	    	if((primaryColumnCombo.getItemCount() - 1) < currentTemp.getPrimaryBoreholeColumnIndex()){
	    		primaryColumnCombo.setSelectedIndex(0);
	    	}else{
	    		primaryColumnCombo.setSelectedIndex(currentTemp.getPrimaryBoreholeColumnIndex());
	    	}
	    }
	    primaryColumnCombo.setToolTipText("Select which column should be centrally placed in section window"); //$NON-NLS-1$
	    boreholePanel.add(primaryColumnLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    boreholePanel.add(primaryColumnCombo,c);
	    
	    //PROJECTED BOREHOLES
	    c.gridwidth = 2;
	    final JLabel projLabel = new JLabel("Project Boreholes:");
	    projLabel.setPreferredSize(new Dimension(150,20));
	    projLabel.setVerticalAlignment(JLabel.TOP);
	    // Buffer distance in metres, from 0 to 10000 in steps of 10.
	    projSpinner = new JSpinner(new SpinnerNumberModel(0,0,10000,10) );
	    projSpinner.setPreferredSize(new Dimension(70,24));
	    projSpinner.setToolTipText("Buffer distance (m)");
	    projSpinner.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent event) {
				projectionValueEdited = true;
			}
	    });
	    // Buffer type 1 is the same key that applyChanges writes with addBufferDistances. When the
	    // window has no cross-section, the catch leaves the spinner at 0.
	    try{
		    Integer existingBuffer = null;
		    if(parentW.getCrossSection().getBufferDistanceByType(1) != null)
		    	existingBuffer = parentW.getCrossSection().getBufferDistanceByType(1);
		    if(existingBuffer != null) projSpinner.setValue(existingBuffer);
	    }catch(NullPointerException npe){
	    	System.err.println("Parent cross-section is possibly null"); //$NON-NLS-1$
	    }
	    boreholePanel.add(projLabel,c);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    boreholePanel.add(projSpinner,c);
	    
	    //ADD THE PANEL TO THE DIALOG
	    boreholePanel.setName("Borehole options"); //$NON-NLS-1$
		this.add(boreholePanel, BorderLayout.NORTH);

		//CANCEL AND OK BUTTONS
		JPanel buttonsPanel = new JPanel(); 
		buttonsPanel.setPreferredSize(new Dimension(100, 50));
				
		JButton applyButton = new JButton("Apply"); //$NON-NLS-1$
		// applyChanges runs before the dialog hides; because the dialog is modal, hiding returns
		// control to the code that showed it.
		applyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				applyChanges();
				setVisible(false);
			}
		});
		buttonsPanel.add(applyButton);
		
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog; nothing in the widgets is copied to the template
				// or the cross-section.
				setVisible(false);
			}
		});
		buttonsPanel.add(cancelButton);
		
		this.add(buttonsPanel, BorderLayout.SOUTH);
		
		this.pack();
		
	}
	
	private void applyChanges(){

		Map<Borehole,DrawableBorehole> drawableBoreholes = parentW.getGraphicsPanel().getDrawableSection().getDrawableBoreholes();
		if(drawableBoreholes != null && drawableBoreholes.size() > 0){
			for(DrawableBorehole db : drawableBoreholes.values()){
				db.createBoreholeRendererInstances();
				// Compares the old default with the selection and, if they differ, moves each
				// borehole's observer registration to the new template. This must run before
				// setDefaultTemplate, because getDefaultTemplate has to still return the old
				// template here.
				if(!SessionWorkspace.getDefaultTemplate().equals((Template)templateCombo.getSelectedItem())){
					SessionWorkspace.getDefaultTemplate().unRegisterTemplateObserver(db);
					((Template)templateCombo.getSelectedItem()).registerTemplateObserver(db);
				}
			}	
		}
		
		//Make the selected template the default
		SessionWorkspace.setDefaultTemplate((Template)templateCombo.getSelectedItem());
		
		Template t = SessionWorkspace.getDefaultTemplate();
		// All three settings are copied and the template marked modified only when at least one of
		// them differs from the template; the width comparison unboxes the spinner's Integer.
		if(t.getPrimaryBoreholeColumnIndex() != primaryColumnCombo.getSelectedIndex()
				|| t.getBoreholeWidth() != (Integer)boreholeWidthSpinner.getValue()
				|| t.getCollarHeightMode() != collarCombo.getSelectedIndex()){
			t.setBoreholeWidth((Integer)boreholeWidthSpinner.getValue());
			t.setPrimaryBoreholeColumnIndex(primaryColumnCombo.getSelectedIndex());
			t.setCollarHeightMode(collarCombo.getSelectedIndex());
			t.setModified(true);
			// Declining leaves the edits applied in memory with the template still flagged as
			// modified.
			int save = JOptionPane.showConfirmDialog(this,"Would you like to save the changes you have just made to this template","Save Template?", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			if(save == JOptionPane.YES_OPTION){
				// For a template named Basic this is Basic.template.goml in the workspace path.
				File templateFile = new File((SessionWorkspace.getWorkspacePath() + File.separator + t.getName()+".template.goml")); //$NON-NLS-1$ //$NON-NLS-2$
    			// Saving follows the sequence open, write, close with the path; the modified flag
    			// is cleared before close writes the file.
    			GOWriter.open(14);
    			GOWriter.write(t);
    			t.setModified(false);
    			GOWriter.close(templateFile.getAbsolutePath());
			}
		}
		
		// Replaces the section's projected objects with the session boreholes that fall inside a
		// polygon buffered by this distance around the section line. The distance is stored as
		// type 1 so the next dialog shows it.
		if(projectionValueEdited){
			Integer bufferDistance = (Integer)projSpinner.getValue();
			if(bufferDistance >= 0){
				CrossSection cs = parentW.getCrossSection();
				if(cs != null){
					cs.setProjectedObjects(CrossSectionUtils.getBoreholesWithinBufferedLine(cs, SessionWorkspace.getBoreholes(),
							CrossSectionUtils.getBufferedLinePolygon(cs, bufferDistance)));
					cs.addBufferDistances(1, bufferDistance);
				}
			}
		}
		
    	// Revalidates the main window and forces a full redraw, so the new width, template and
    	// projection become visible.
    	SessionWorkspace.getMainWindow().validate();
    	parentW.getGraphicsPanel().refreshGraphics(true);
		
	}
	
	/**
	 * Array slot 0 is the central-alignment entry, followed by one renderer name per track in
	 * template order. For example, 3 tracks give 4 entries, so combo index n refers to track n-1.
	 * Each name is looked up through LayoutConfig using the track renderer's implementation.
	 */
	private void populatePrimaryColumnCombo(){
		availableColumns = new String[((Template)templateCombo.getSelectedItem()).getTrackDefinitions().size() + 1];
    	Template t = (Template)templateCombo.getSelectedItem();
    	availableColumns[0] = "**CENTRAL ALIGNMENT**"; //$NON-NLS-1$
    	int i = 1;
    	for(TrackDefinition td : t.getTrackDefinitions()){
    		RendererDefinition renDef = 
                LayoutConfig.getRendererDefinition(
                        td.getRendererDefinition().getImplementation());
    		availableColumns[i] = renDef.getName();
    		i++;
    	}
    	// Later calls refill the existing combo so it stays in the panel; removeAllItems also
    	// drops the previous selection.
    	if(primaryColumnCombo != null){
    		primaryColumnCombo.removeAllItems();
    		for(String col:availableColumns){
    			primaryColumnCombo.addItem(col);
    		} 		
    	}else{
    		primaryColumnCombo = new JComboBox<String>(availableColumns);
    	}	
    	primaryColumnCombo.validate();
	}
	
}
