/*
 * Modal dialog that edits a water strike track definition. It has a tab each for the STRIKE and
 * REST objects' table, field and label mappings, plus a solid-background checkbox. The constructor
 * makes sure both objects exist on the definition, then builds, packs and shows the interface, so
 * it returns only after OK, Cancel or Escape hides the dialog. OK copies the panels' values into
 * both objects, stores the background choice and marks the template modified; Cancel and Escape
 * just hide the dialog. The edited definition is read afterwards through getTrackDefinition.
 */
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

public class DefaultWaterStrikeTrackRendererSettingsDialog extends JDialog
{
    /**
     * The definition being edited. A new one with a "Water Strikes" renderer is made when none is
     * passed in.
     */
    private TrackDefinition td;
    private Template template;
    private Borehole dataObject;

    private JCheckBox opaqueBackgroundBox = null;
    private JCheckBox strikeBox;
    private JCheckBox restBox;

    private JTabbedPane objectTabs;
    
    private BoreholeFieldPickPanel strikeComboPanel;
    private BoreholeFieldPickPanel restComboPanel;
    
    private BoreholeDataset dataset;
    
    private FieldMappingInputPanel strikeInputPanel;
    private FieldMappingInputPanel restInputPanel;
    JCheckBox opaqueBackgroundControl;
    
    /**
     * The two objects the tabs edit and ok writes to; the constructor guarantees both are
     * non-null.
     */
    private TrackDefinitionObject strikeTDO;
    private TrackDefinitionObject restTDO;
    
    private static final String OPAQUE_BACKGROUND_ATTR = "OPAQUE_BACKGROUND";

    private static final String NOT_APPLICABLE = "N/A";

    public DefaultWaterStrikeTrackRendererSettingsDialog(TrackDefinition td, Template t, JComponent caller,
    		Borehole bh, BoreholeDataset bds)
    {
      	
    	// A throwaway renderer supplies the same 16-pixel icon used for the track.
    	this.setIconImage(new DefaultWaterStrikeTrackRenderer().getIcon().getImage());
    	
    	if (td == null){
    		td = new TrackDefinition();
    		TrackRendererDefinition trd = new TrackRendererDefinition();
    		trd.setImplementation("Water Strikes");
    		td.setRendererDefinition(trd);
    	}
    	        
    	this.td 	  = td;
        this.template = t;
        this.dataObject = bh;
        this.dataset = bds;
        
        // use the strike/rest TDOs already on the track object, 
        // or create default ones if they are missing
        if (this.td.getTrackDefinitionObjects() == null || 
        		this.td.getTrackDefinitionObjects().size() < 2)
        {
	    	// With fewer than two objects on the definition, two fresh ones labelled STRIKE and
	    	// REST are appended.
	    	strikeTDO = new TrackDefinitionObject();
	    	strikeTDO.setLabel("STRIKE");
	    	this.td.addTrackDefinitionObject(strikeTDO);
	    	
	    	restTDO = new TrackDefinitionObject();
	    	restTDO.setLabel("REST");
	    	this.td.addTrackDefinitionObject(restTDO);
	    }
        else
        {
	    	// Objects are matched by label, ignoring case. A label with no match gets a new object
	    	// appended.
	    	for (TrackDefinitionObject tdo : this.td.getTrackDefinitionObjects())
	    	{
	    		// Matching ignores case, as the renderer does. If several objects share a label,
	    		// the last one wins.
	    		if (tdo.getLabel().equalsIgnoreCase("STRIKE"))
	    		{
	    			strikeTDO = tdo;
	    		}
	    		else if (tdo.getLabel().equalsIgnoreCase("REST"))
	    		{
	    			restTDO = tdo;
	    		}
	    	}
	    	// These objects are added before the user chooses OK, so the definition keeps them
	    	// even if the dialog is cancelled.
	    	if (strikeTDO == null)
	    	{
	    		strikeTDO = new TrackDefinitionObject();
	    		strikeTDO.setLabel("STRIKE");
	    		this.td.addTrackDefinitionObject(strikeTDO);
	    	}
	    	if (restTDO == null)
	    	{
	    		restTDO = new TrackDefinitionObject();
	    		restTDO.setLabel("REST");
	    		this.td.addTrackDefinitionObject(restTDO);
	    	}
        }
    		
        // try to link escape key-bind to closing the dialog:
        enableEscapeToClose();

        this.setTitle("Water Strike Column Settings");
        // Because the dialog is modal, setVisible(true) at the end blocks the constructor until
        // the dialog is hidden.
        this.setModal(true);

        // build the interface
        buildUI();
        // pack follows buildUI so the size fits the finished components.
        this.pack();
        this.setVisible(true);
    }

    private void buildUI()
    {

        Borehole b = null;
        
        if (dataObject != null && dataObject instanceof Borehole)
        {
            System.out.println("I have a data object!");
            b = dataObject;
        }
        else
        {
            System.out.println("I have no data object");
        }
        
        JPanel mainPanel = (JPanel) this.getContentPane();
        mainPanel.setLayout(new BorderLayout());

        /*
         * Elements: TDOs as tabs plus the
         * OPAQUE_BACKGROUND option
         */
        JPanel contentsPanel = new JPanel(new BorderLayout());

        objectTabs = new JTabbedPane();
        
        // Each tab's panel is built on its object so it can show the current mappings. Both panels
        // use the "Strike Table" title.
        strikeInputPanel = FieldMappingInputPanel.newInstance(dataset, 
        		strikeTDO,
        		"Strike Table",
        		"Strike Level");
    	objectTabs.addTab("Strike", strikeInputPanel);
        
        restInputPanel = FieldMappingInputPanel.newInstance(dataset, 
        		restTDO,
        		"Strike Table",
        		"Rest Level");
    	objectTabs.addTab("Rest/Post", restInputPanel);
        
        contentsPanel.add(objectTabs, BorderLayout.CENTER);
        
    	AuxiliaryAttributes attribution = td.getAuxiliaryAttributes();
    	AuxiliaryAttribute opacityAttr = attribution.getAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR);

    	boolean opaque = false;
    	// The checkbox starts ticked only for a stored value of "true" in any case. A missing
    	// attribute or a null value means unticked.
    	if (opacityAttr != null && opacityAttr.getValue() != null && opacityAttr.getValue().equalsIgnoreCase("true"))
    	{
    		opaque = true;
    	}
    	
        opaqueBackgroundControl = new JCheckBox("Solid Background", opaque);
        opaqueBackgroundControl.setToolTipText("Make the background of the column opaque");

        contentsPanel.add(opaqueBackgroundControl, BorderLayout.SOUTH);

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ok();
            }
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(contentsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds a checkbox set from the object's "visible" attribute, placed above a field picker for
     * the borehole. Ticking or unticking the box enables or disables the picker.
     */
    private JPanel buildBackfillPanel(TrackDefinitionObject tdo)
    {
        JPanel backfillPanel = new JPanel(new BorderLayout());

        strikeBox = new JCheckBox("Display Strike");

        // set the checkbox according to the TDO's "visible" attribute
        if(tdo.getAuxiliaryAttributes() != null && tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible") != null
        		&& tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").getValueAsBoolean())
        {
            strikeBox.setSelected(true);
        }
        else
        {
            strikeBox.setSelected(false);        	
        }

        strikeBox.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent arg0) {
                // strikeComboPanel is assigned below; this works because the listener only runs on
                // a later click.
                strikeComboPanel.setEnabled(strikeBox.isSelected());
			}
        });


        strikeComboPanel = BoreholeFieldPickPanel.newInstance(dataObject, tdo.getAsFieldMapping(), strikeBox.isSelected());
        
        backfillPanel.add(strikeBox, BorderLayout.NORTH);
        backfillPanel.add(strikeComboPanel, BorderLayout.CENTER);

        return backfillPanel;
    }

    private void ok()
    {
        // 1. make sure the template is set modified so it knows to refresh
        this.template.setModified(true);

        // 2. Strike mappings
        String bfolderMapping 	= strikeInputPanel.getTableMapping();
        		
        String bfieldMapping	= strikeInputPanel.getFieldMapping();

        String blabelMapping	= strikeInputPanel.getLabelMapping();
        
        strikeTDO.setFolderMapping(bfolderMapping);
        strikeTDO.setFieldMapping(bfieldMapping);
        // The label comes from the panel and decides which cached list the renderer fills from
        // this object, since it looks only for STRIKE and REST.
        strikeTDO.setLabel(blabelMapping);

        // 3. Rest mappings
        String ifolderMapping 	= restInputPanel.getTableMapping();
        		
        String ifieldMapping	= restInputPanel.getFieldMapping();

        String ilabelMapping	= restInputPanel.getLabelMapping();
        
        restTDO.setFolderMapping(ifolderMapping);
        restTDO.setFieldMapping(ifieldMapping);
        restTDO.setLabel(ilabelMapping);

        // 4. Background opacity requirement:
        AuxiliaryAttributes tdAttribution = td.getAuxiliaryAttributes();

        boolean opaqueBackgroundValue	= this.opaqueBackgroundControl.isSelected(); 

        if (opaqueBackgroundValue){
            // Stored in upper case; both the renderer and buildUI compare ignoring case.
            tdAttribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR, "TRUE");
        }
        else{
            tdAttribution.setAuxiliaryAttribute(OPAQUE_BACKGROUND_ATTR, "FALSE");
        }
        // Hiding the dialog ends the modal wait in the constructor.
        this.setVisible(false);
    }

    /**
     * Hide the dialog if cancel is clicked
     */
    private void cancel()
    {
        this.setVisible(false);
    }

    private void enableEscapeToClose()
    {
        final KeyStroke escape  = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

        Action escapeAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DefaultWaterStrikeTrackRendererSettingsDialog.this.setVisible(false);
            }
        };

        // Escape pressed anywhere in the focused dialog hides it, just as Cancel does, saving
        // nothing.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    public TrackDefinition getTrackDefinition()
    {
        // Once the constructor has returned, this holds the edited definition, including one
        // created for a null argument.
        return td;
    }

}
