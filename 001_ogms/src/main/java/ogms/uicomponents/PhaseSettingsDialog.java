/*
 * Builds a modal dialog that shows and edits the display settings of the Phase held by a window
 * layer. The constructor takes the phase from the layer passed in, builds the panels into
 * settingsPanel, then packs and shows the dialog. Each visibility checkbox writes a BOOLEAN
 * auxiliary attribute of "TRUE" or "FALSE" on the phase, replacing any earlier one, and then calls
 * refreshParentWindow so both map and section views redraw. Each style button opens a
 * StylingDialog on the matching style of the phase, and the OK button refreshes the parent window
 * and hides the dialog.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * PhaseSettingsDialog class defines the content of the dialog 
 * for setting Phase level display visibility options and styling
 * of Layer/Feature display objects of a specific type.
 */
public class PhaseSettingsDialog extends GenericDialog {
	
	/**
	 * Visibility checkboxes, one per category: the first four take their starting state from the
	 * phase's are...Visible getters, while labelsVisibleCB starts from labelsVisible.
	 */
	private JCheckBox sourcesVisibleCB,
						 pathwaysVisibleCB,
						 contaminantsVisibleCB,
						 receptorsVisibleCB,
						 labelsVisibleCB;
	
	/**
	 * Style buttons, each opening a StylingDialog on one style object of the phase.
	 */
	private JButton sourceStyleButton,
					  pathwayStyleButton,
					  contaminantStyleButton,
					  receptorStyleButton;
	
	/**
	 * Layer of whichever window layer was passed in; every listener reads and writes the phase's
	 * settings through this field.
	 */
	private Phase phase;
	
	/**
	 * Starting state for labelsVisibleCB; it stays true when the phase has no LABELS_VISIBLE
	 * attribute.
	 */
	private boolean labelsVisible = true;
	
	private JPanel settingsPanel;
	
	/**
	 * The constructor sets only one of these two, so the other stays null.
	 */
	private ProfileWindowLayer pwl = null;
	private WindowLayer wl = null;
	
	/**
	 * Window to refresh after changes; the refresh code checks for MapWindow and otherwise casts
	 * it to SectionWindow.
	 */
	private JComponent parent;
	
	/**
	 * Shared by all four style buttons, so it must exist before the build panel methods run;
	 * buildUI creates it first for that reason.
	 */
	private ImageIcon settingsIcon;

	public PhaseSettingsDialog(FlexibleAttribution windowLayer, JComponent parentWin) {
		
		parent = parentWin;
		
		// Any FlexibleAttribution that is not a ProfileWindowLayer is cast to WindowLayer, and in
		// both cases the layer is cast to Phase.
		if (windowLayer instanceof ProfileWindowLayer) {
			pwl = (ProfileWindowLayer)windowLayer;
			phase = (Phase)(pwl.getLayer());
		}
		else {
			wl = (WindowLayer)windowLayer;
			phase = (Phase)(wl.getLayer());
		}
		
		this.setPreferredSize(new Dimension(295, 315));
		this.setTitle("Phase Settings");
		this.setLocationRelativeTo(parent);
		this.setIconImage(ResourceLoader.getInstance().getImage("phases.gif"));

		settingsPanel = new JPanel();
		settingsPanel.setLayout(new BorderLayout());
		settingsPanel.setBackground(Color.WHITE);

		this.add(settingsPanel);

		// Runs after settingsPanel is created and added, because buildUI places its three region
		// panels into settingsPanel.
		buildUI();
		
		// Sizes the dialog from the preferred sizes, starting from the 295 by 315 set above.
		pack();
		
		// Modality is set before the dialog is made visible so that the setting is in force when
		// it is shown.
		setModal(true);
		setVisible(true);
	}
	

	/**
	 * Arranges the four category panels as a two by two grid, sources and pathways on the north
	 * row and receptors and contaminants on the centre row, with the label option and OK button
	 * stacked in the south panel.
	 */
	private void buildUI() {
		//DEFINE AN IMAGEICON FOR THE SETTINGS
		Image settingsImage = (ResourceLoader.getInstance()).getImage("style.gif");
		settingsIcon = new ImageIcon(settingsImage);

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		// Each row is 185 wide while each category panel prefers 140, and the BorderLayout WEST
		// and EAST slots hold one category panel each.
		northPanel.setPreferredSize(new Dimension(185,100));
		
		JPanel centrePanel = new JPanel();
		centrePanel.setLayout(new BorderLayout());
		centrePanel.setPreferredSize(new Dimension(185,100));
		
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		
		northPanel.add(buildSourcePanel(), BorderLayout.WEST);
		northPanel.add(buildPathwayPanel(), BorderLayout.EAST);
		centrePanel.add(buildReceptorPanel(), BorderLayout.WEST);
		centrePanel.add(buildContaminantPanel(), BorderLayout.EAST);
		southPanel.add(buildLabelOptionsPanel(), BorderLayout.NORTH);
		southPanel.add(buildButtonPanel(), BorderLayout.SOUTH);
		
		settingsPanel.add(northPanel, BorderLayout.NORTH);
		settingsPanel.add(centrePanel, BorderLayout.CENTER);
		settingsPanel.add(southPanel, BorderLayout.SOUTH);
		
	}
	

	private JPanel buildSourcePanel() {
		
		JPanel sourcePanel = new JPanel();
		sourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		sourcePanel.setBorder(new TitledBorder("Sources"));
		sourcePanel.setBackground(Color.white);
		sourcePanel.setPreferredSize(new Dimension(140,100));
		
		
		sourcesVisibleCB = new JCheckBox("Sources visible",phase.areSourcesVisible());
		sourcesVisibleCB.setBackground(Color.white);
		// Fires on both ticking and unticking. It removes any existing SOURCES_VISIBLE attribute,
		// builds a FALSE attribute and swaps in a TRUE one when the box is selected, stores it,
		// then refreshes; for example ticking the box leaves SOURCES_VISIBLE set to "TRUE" with
		// type BOOLEAN.
		sourcesVisibleCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				AuxiliaryAttributes auxAttrs = phase.getAuxiliaryAttributes();
				if(auxAttrs!=null){
					auxAttrs.removeAuxiliaryAttribute("SOURCES_VISIBLE");
				}

				AuxiliaryAttribute aa = new AuxiliaryAttribute("SOURCES_VISIBLE", "FALSE");
				aa.setDataType(AttributeDataType.BOOLEAN);
				if(sourcesVisibleCB.isSelected()){
					aa = new AuxiliaryAttribute("SOURCES_VISIBLE", "TRUE");
					aa.setDataType(AttributeDataType.BOOLEAN);
				}
				auxAttrs.setAuxiliaryAttribute(aa);
				
				refreshParentWindow();
			}
		});
		sourcePanel.add(sourcesVisibleCB);
		
		sourceStyleButton = new JButton();
		sourceStyleButton.setIcon(settingsIcon);
		sourceStyleButton.setToolTipText("Change default source style settings");
		sourceStyleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the styling dialog with settingsPanel as its owner component and the
				// phase's source style as the style to edit.
				new StylingDialog(settingsPanel,phase.getSourceStyle());
			}
		});
		sourcePanel.add(sourceStyleButton);
		
		return sourcePanel;
	}
	
	
	private JPanel buildPathwayPanel() {
		
		JPanel pathwayPanel = new JPanel();
		pathwayPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		pathwayPanel.setBorder(new TitledBorder("Pathways"));
		pathwayPanel.setBackground(Color.white);
		pathwayPanel.setPreferredSize(new Dimension(140,100));
		
		pathwaysVisibleCB = new JCheckBox("Pathways visible",phase.arePathwaysVisible());
		pathwaysVisibleCB.setBackground(Color.white);
		// Same remove, build and store pattern as the sources checkbox, using the PATHWAYS_VISIBLE
		// key.
		pathwaysVisibleCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				AuxiliaryAttributes auxAttrs = phase.getAuxiliaryAttributes();
				if(auxAttrs!=null){
					auxAttrs.removeAuxiliaryAttribute("PATHWAYS_VISIBLE");
				}

				AuxiliaryAttribute aa = new AuxiliaryAttribute("PATHWAYS_VISIBLE", "FALSE");
				aa.setDataType(AttributeDataType.BOOLEAN);
				if(pathwaysVisibleCB.isSelected()){
					aa = new AuxiliaryAttribute("PATHWAYS_VISIBLE", "TRUE");
					aa.setDataType(AttributeDataType.BOOLEAN);
				}
				auxAttrs.setAuxiliaryAttribute(aa);
				
				refreshParentWindow();
			}
		});
		pathwayPanel.add(pathwaysVisibleCB);
		
		pathwayStyleButton = new JButton();
		pathwayStyleButton.setIcon(settingsIcon);
		pathwayStyleButton.setToolTipText("Change default pathway style settings");
		pathwayStyleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the styling dialog on the phase's pathway style.
				new StylingDialog(settingsPanel,phase.getPathwayStyle());
			}
		});
		pathwayPanel.add(pathwayStyleButton);
		
		return pathwayPanel;
	}
	

	private JPanel buildReceptorPanel() {
		
		JPanel receptorPanel = new JPanel();
		receptorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		receptorPanel.setBorder(new TitledBorder("Receptors"));
		receptorPanel.setBackground(Color.white);
		receptorPanel.setPreferredSize(new Dimension(140,100));
		
		receptorsVisibleCB = new JCheckBox("Receptors visible",phase.areReceptorsVisible());
		receptorsVisibleCB.setBackground(Color.white);
		// Same remove, build and store pattern as the sources checkbox, using the
		// RECEPTORS_VISIBLE key.
		receptorsVisibleCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				AuxiliaryAttributes auxAttrs = phase.getAuxiliaryAttributes();
				if(auxAttrs!=null){
					auxAttrs.removeAuxiliaryAttribute("RECEPTORS_VISIBLE");
				}

				AuxiliaryAttribute aa = new AuxiliaryAttribute("RECEPTORS_VISIBLE", "FALSE");
				aa.setDataType(AttributeDataType.BOOLEAN);
				if(receptorsVisibleCB.isSelected()){
					aa = new AuxiliaryAttribute("RECEPTORS_VISIBLE", "TRUE");
					aa.setDataType(AttributeDataType.BOOLEAN);
				}
				auxAttrs.setAuxiliaryAttribute(aa);
				
				refreshParentWindow();
				
			}
		});
		receptorPanel.add(receptorsVisibleCB);
	
		receptorStyleButton = new JButton();
		receptorStyleButton.setIcon(settingsIcon);
		receptorStyleButton.setToolTipText("Change default receptor style settings");
		receptorStyleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the styling dialog on the phase's receptor style.
				new StylingDialog(settingsPanel,phase.getReceptorStyle());
			}
		});
		receptorPanel.add(receptorStyleButton);
		
		return receptorPanel;
	}
	
	
	private JPanel buildContaminantPanel() {
		
		JPanel contaminantPanel = new JPanel();
		contaminantPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		contaminantPanel.setBorder(new TitledBorder("Contaminants"));
		contaminantPanel.setBackground(Color.white);
		contaminantPanel.setPreferredSize(new Dimension(140,100));
		
		contaminantsVisibleCB = new JCheckBox("Contaminants visible",phase.areContaminantsVisible());
		contaminantsVisibleCB.setBackground(Color.white);
		// Same remove, build and store pattern as the sources checkbox, using the
		// CONTAMINANTS_VISIBLE key.
		contaminantsVisibleCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				AuxiliaryAttributes auxAttrs = phase.getAuxiliaryAttributes();
				if(auxAttrs!=null){
					auxAttrs.removeAuxiliaryAttribute("CONTAMINANTS_VISIBLE");
				}

				AuxiliaryAttribute aa = new AuxiliaryAttribute("CONTAMINANTS_VISIBLE", "FALSE");
				aa.setDataType(AttributeDataType.BOOLEAN);
				if(contaminantsVisibleCB.isSelected()){
					aa = new AuxiliaryAttribute("CONTAMINANTS_VISIBLE", "TRUE");
					aa.setDataType(AttributeDataType.BOOLEAN);
				}
				auxAttrs.setAuxiliaryAttribute(aa);
				
				refreshParentWindow();
				
			}
		});
		contaminantPanel.add(contaminantsVisibleCB);
		
		contaminantStyleButton = new JButton();
		contaminantStyleButton.setIcon(settingsIcon);
		contaminantStyleButton.setToolTipText("Change default contaminant style settings");
		contaminantStyleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the styling dialog on the phase's contaminant style.
				new StylingDialog(settingsPanel,phase.getContaminantStyle());
			}
		});
		contaminantPanel.add(contaminantStyleButton);
		
		return contaminantPanel;
	}
	
	
	/**
	 * Unlike the other categories, label visibility has no getter used here, so its starting state
	 * is read from the LABELS_VISIBLE auxiliary attribute before the checkbox is built.
	 */
	private JPanel buildLabelOptionsPanel() {
		
		AuxiliaryAttributes auxAttrs = phase.getAuxiliaryAttributes();
		if(auxAttrs!=null){
			if(auxAttrs.getAuxiliaryAttribute("LABELS_VISIBLE")!=null){
				// Once the attribute exists, only a value equal to "true" ignoring case turns
				// labels on; for example "TRUE" gives true while "FALSE" or "yes" give false.
				labelsVisible = false;
				String labelsVisibleStr = auxAttrs.getAuxiliaryAttribute("LABELS_VISIBLE").getValue();
				if (labelsVisibleStr.equalsIgnoreCase("true")) {
					labelsVisible = true;
				}
			}
		}
		
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		p.setBackground(Color.WHITE);
	
		labelsVisibleCB = new JCheckBox("Labels visible", labelsVisible);
		labelsVisibleCB.setBackground(Color.white);
		// Writes LABELS_VISIBLE with the same remove, build and store pattern as the category
		// checkboxes, so the value read back on the next opening matches the box.
		labelsVisibleCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				
				AuxiliaryAttributes auxAttrs = phase.getAuxiliaryAttributes();
				if(auxAttrs!=null){
					auxAttrs.removeAuxiliaryAttribute("LABELS_VISIBLE");
				}

				AuxiliaryAttribute aa = new AuxiliaryAttribute("LABELS_VISIBLE", "FALSE");
				aa.setDataType(AttributeDataType.BOOLEAN);
				if(labelsVisibleCB.isSelected()){
					aa = new AuxiliaryAttribute("LABELS_VISIBLE", "TRUE");
					aa.setDataType(AttributeDataType.BOOLEAN);
				}
				auxAttrs.setAuxiliaryAttribute(aa);
				
				refreshParentWindow();
			}
		});
		
		p.add(labelsVisibleCB);
		
		return p;

	}
	
	
	private JPanel buildButtonPanel() {
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.white);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		JButton okButton = new JButton("OK");
		okButton.setBackground(Color.WHITE);
		// Changes are already stored by the checkbox listeners, so OK only redraws the parent
		// window and closes.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				//HERE CAN WORK OUT WHETHER PARENT IS A SECTION OR A MAP WINDOW AND 
				//REFRESH ACCORDINGLY...
				if(parent instanceof MapWindow){
					((MapWindow)parent).refresh();
				}
				else{
					((SectionWindow)parent).getGraphicsPanel().refreshGraphics(false);
				}
				
				// Hides the dialog without undoing anything, since each setting was applied as
				// soon as it changed.
				setVisible(false);
			}
		});
		buttonPanel.add(okButton);
		
		return buttonPanel;
	}

	
	/**
	 * If any of the component properties in this type of dialog are changed
	 * then the parent window should be refreshed appropriately depending on the type
	 * of window it is (map/section) to reflect these changes.
	 */
	private void refreshParentWindow() {
		
		// Redraws the parent window first and then the active window of the other kind from
		// SessionWorkspace, if there is one, so a change made from a map window also shows in the
		// section view and the other way round.
		if(parent instanceof MapWindow){
			((MapWindow)parent).refresh();
			if(SessionWorkspace.getActiveSectionWindow()!=null){
				SessionWorkspace.getActiveSectionWindow().getGraphicsPanel().refreshGraphics(false);	
			}
		}
		else{
			((SectionWindow)parent).getGraphicsPanel().refreshGraphics(false);
			if(SessionWorkspace.getActiveMapWindow()!=null){
				SessionWorkspace.getActiveMapWindow().refresh();
			}
		}
		
	}
	
}
