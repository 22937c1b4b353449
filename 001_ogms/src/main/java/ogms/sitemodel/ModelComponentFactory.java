package ogms.sitemodel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.csm.SelectModelComponentDialog;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;

/**
 * Factory for building Model Components
 *
 */
public class ModelComponentFactory
{
	/**
	 * Filled by whichever of selectModelComponent or newModelComponent ran last, then read by
	 * getModelComponent and buildDictLookup, so that call order matters. The array is sized to
	 * every site component of the type, but only members of the phase are stored, packed at the
	 * front. The remaining slots stay null, and every slot is null when the phase is null.
	 */
	private static ModelComponent[] availableModelComponents = null;
	private static Set<? extends ModelComponent> modelComponents = null;
	/**
	 * Kept after the dialog closes so getModelComponent can read the type the user settled on when
	 * a new component is created.
	 */
	private static SelectModelComponentDialog selectDialog = null;
	
	/**
	 * Returns true only when p is non-null and has a CSM; otherwise it tells the user to create
	 * one and returns false.
	 */
	public static boolean csmModelExists(JComponent parentWindow, Phase p) {
		
		if(p != null && p.hasCSM() == true)
			return true;
		
		JOptionPane.showMessageDialog(parentWindow, 
				"No CSM Model exists. Please use the tree to create this, then try again", 
				"No Phases", 
				JOptionPane.INFORMATION_MESSAGE);
		return false;
	}
	
	/**
	 * Returns null when the type is "Unknown" and nothing was picked, an existing component's name
	 * when one was picked, and "_NEW_" otherwise. When the site has no components of the type,
	 * "_NEW_" is returned without looking at the dialog's selection.
	 */
	private static String selectModelComponent(String type, Container parentWindow, Phase p) {
		
		if(!type.equals("Unknown")) {
			//get the current model components
			modelComponents = (CSMManager.getSite().getModelComponentsByType(type));
		}
		else {
			//if the type is not known then populate the map with everything in the Site
			modelComponents = (CSMManager.getSite().getAllSiteComponents());
			
		}
		
		//open the selection dialog to the user
		selectDialog = new SelectModelComponentDialog(parentWindow, type, p);
		//if any components exist then we build a reverse component
		//structure for tracking user input
		//else the model components is null
		if(modelComponents != null && modelComponents.size() > 0)
		{
			
			availableModelComponents = new ModelComponent[modelComponents.size()];

			int i = 0;		
			for(ModelComponent modelComponent : modelComponents)
			{
				if(p != null) {
					//only add things that belong to the current phase
					if(p.containsComponent(modelComponent))
					{
						availableModelComponents[i] = modelComponent;
						i++;
					}
				}
			}
						
			//if there are no components of this type and the type is unknown
		    //then cancel the analyst
			if(selectDialog.getComponentType() == "Unknown" &&
				selectDialog.getSelectedComponent() == null)
				{
					return null;
				}
			
			//if the user selected an existing object then get its name
			if(selectDialog.getSelectedComponent() != null) {
				String name = null;
				name = selectDialog.getSelectedComponent().getName();
				return name;
			}
			//else set it to a new type
			else {
				// "_NEW_" is the marker getModelComponent checks to choose between looking up an
				// existing component and creating one.
				return "_NEW_";
				}
		}
		else
			//otherwise the selcted object is new so return the new indicator
			return "_NEW_";
	}
	
	public static ModelComponent getModelComponent(String type, Container parentWindow, Phase p) {
		// Keeps the requested type fixed rather than letting the user choose another.
		return getModelComponent(type, parentWindow, p, false);
		
	}
	/**
	 * Requests the user to select from the offered ModelComponents
	 * @param type the type of component that is being requested
	 * @param parentWindow the parent window to the user dialog 
	 * @param p the current phase
	 * @param changeComponentType whether the user may pick a component of any type
	 * @return the selected model component
	 */
	public static ModelComponent getModelComponent(String type, Container parentWindow, Phase p, Boolean changeComponentType) {
		
		//if the flag indicates a type change then set the type to unknown
		//so that the dialog opens fresh
		if(changeComponentType == true)
			type="Unknown";
		//open the dialog and get the selected component
		String selectedModel = selectModelComponent(type, parentWindow, p);
			
		//if the analyst cancelled then stop it
		if(selectedModel == null) {
			// Null means the user cancelled. "_NEW_" creates a component of the dialog's final
			// type, which may differ from the requested one.
			return null;
		}
		else
		{
			//if the user selected an existing object then find and return it
			if(!selectedModel.equals("_NEW_"))
			{
				// Names are matched case-insensitively against the components gathered for the
				// phase; if none matches, null is returned.
				for(int j=0; j<availableModelComponents.length; j++)
				{
					if(availableModelComponents[j].getName().equalsIgnoreCase(selectedModel))
					{
						return availableModelComponents[j];
					}
				}
				return null;
			}
			else
			{
				//initialise the new model component
				return newModelComponent(selectDialog.getComponentType(),
						SessionWorkspace.getMainWindow(), p);
			}
		}
	}
	
	/*
	 * Creates a new model component of the requested type and prompts the user to
	 * provide the requested information
	 */
	public static ModelComponent newModelComponent(String type, Container mw, Phase p)
	{
		ModelComponent mc = null;
		System.out.println("type:"+type);
		
		//get all the model components from the site
		modelComponents = CSMManager.getSite().getModelComponentsByType(type);
		availableModelComponents = null;
		// Repopulated before initModelComponent so the picklist in buildDictLookup can hide names
		// already used in this phase.
		if(modelComponents != null && modelComponents.size() > 0) {
			availableModelComponents = new ModelComponent[modelComponents.size()];

			int i = 0;
			for(ModelComponent modelComponent : modelComponents)
			{
				//only add things that belong to the current phase
				if(p != null) {
					if(p.containsComponent(modelComponent))
					{
						availableModelComponents[i] = modelComponent;
						i++;
					}
				}
			}
		}
		
		//get the correct handle for the component
		if(type.equals("Source"))
		{
			mc = new Source();
			// getNextHandle receives the site's components of this type, which may be null when
			// there are none; the one-letter prefix differs for each of the four types.
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents, "S"));
		}
		else if(type.equals("Receptor"))
		{
			mc = new Receptor();
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents, "R"));
		}
		else if(type.equals("Pathway"))
		{
			mc = new Pathway();
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents, "P"));

		}
		else if(type.equals("Contaminant"))
		{
			mc = new Contaminant();
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents, "C"));

		}
		
		//open the dialog and get basic info for the component
		boolean initialised = initModelComponent(mc, mw);
		//if the component was not initialsied set to null
		if(!initialised) {
			// Also reached when the type matches none of the four names, since mc stays null and
			// initModelComponent returns false for null.
			return null;
		}
		else {
			//add the object to the site and phase structures
			CSMManager.getSite().addModelComponent(mc);
			// p must be non-null on this path. The component goes into the site, then the phase,
			// then the tree.
			p.addModelComponent(mc);
			
			//add this to the tree
			SessionWorkspace.addToTree(mc);
		}
		return mc;
				
		
	}
	
	/*
	 * Prompts the user for initial information for a ModelComponent
	 */
	public static boolean initModelComponent(final ModelComponent mc, final Container mw)
	{
		// Declared final because the picklist button's listener writes the chosen entry into these
		// fields.
		final JTextField nameText;
		final JTextField descriptionText;
		
		//return if the component is null
		if(mc == null)
			return false;
		
		//creates the main panel
		JPanel modelComponentInfoPanel = new JPanel(new GridBagLayout());
		//holding panel for location fields etc.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		//the insets for all components
		c.gridwidth = 2;
		c.insets = new Insets(3, 3, 3, 3);
		
		String labelText = "Please enter the following information";
		//add a heading panel
		c.gridwidth = GridBagConstraints.REMAINDER;
		// REMAINDER puts the heading on its own row; the name row likewise ends at the picklist
		// button.
		modelComponentInfoPanel.add(new JLabel(labelText), c);
		
		//label panel definition
		Dimension labelD = new Dimension(100, 20);
		JLabel nameLabel = new JLabel("Name:");
		nameLabel.setPreferredSize(labelD);
		JLabel descriptionLabel = new JLabel("Description:");
		descriptionLabel.setPreferredSize(labelD);
		
		
		//textbox panel definitions
		Dimension d = new Dimension(150, 20);
		nameText = new JTextField();
		nameText.setPreferredSize(d);
		descriptionText = new JTextField();
		descriptionText.setPreferredSize(d);
		
		//dictionary lookup button
		JButton dictButton = new JButton();
		dictButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("picklist.gif")));
		dictButton.setToolTipText("Open picklist");
		dictButton.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 DictionaryEntry selectedEntry = buildDictLookup
				 		(mc, mw);
				 //if an item is selected set this values to the textboxes
				 if(selectedEntry != null) {					 
					 nameText.setText(selectedEntry.getName());
					 descriptionText.setText(selectedEntry.getValue());
				 }
			 }
		 });
		
		//laying out the panel
		c.gridwidth = 2;
		modelComponentInfoPanel.add(nameLabel, c);
		modelComponentInfoPanel.add(nameText, c);
		//add the button on the remainder
		c.gridwidth = GridBagConstraints.REMAINDER;
		modelComponentInfoPanel.add(dictButton, c);
		c.gridwidth = 2;
		modelComponentInfoPanel.add(descriptionLabel, c);
		modelComponentInfoPanel.add(descriptionText, c);
		
		int action;
		action = JOptionPane.showConfirmDialog(mw, modelComponentInfoPanel,
				"New " + CSMManager.getTypeFromObject(mc),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null);
		
		//if the user does not click ok then stop, else set any entered values
		if(action != JOptionPane.OK_OPTION) {
			// Any choice other than OK, including closing the dialog, leaves mc unchanged and
			// reports false.
			return false;
		}
		
		else
		{
			// OK always yields true, even with both fields blank. Only non-blank fields are
			// applied, and they are stored as typed, untrimmed.
			if(nameText.getText() != null && nameText.getText().trim().length() > 0
					|| descriptionText.getText() != null && descriptionText.getText().trim().length() > 0) {

				if(nameText.getText() != null && nameText.getText().trim().length() > 0)
					mc.setName(nameText.getText());

				if(descriptionText.getText() != null && descriptionText.getText().trim().length() > 0)
					mc.setDescription(descriptionText.getText());
			}
		}
		return true;
	}
	
	/*
	 * Build the dialog to allow the user to select from the dictionary for the
	 * selected ModelComponent
	 */
	private static DictionaryEntry buildDictLookup(ModelComponent mc, Container mw)
	{
		// A type outside the four names leaves dict null, so no dialog opens and null is returned.
		Dictionary dict = null;
		DictionaryEntry selectedEntry = null;
		
		//Check type and list the corresponding dictionary
		if(CSMManager.getTypeFromObject(mc).equalsIgnoreCase("Source"))
			dict = SessionWorkspace.getDictionaryManager().getDictionary("SOURCES");				
		else if(CSMManager.getTypeFromObject(mc).equalsIgnoreCase("Pathway"))
			dict = SessionWorkspace.getDictionaryManager().getDictionary("PATHWAYS");
		else if(CSMManager.getTypeFromObject(mc).equalsIgnoreCase("Receptor"))
			dict = SessionWorkspace.getDictionaryManager().getDictionary("RECEPTORS");
		else if(CSMManager.getTypeFromObject(mc).equalsIgnoreCase("Contaminant"))
			dict = SessionWorkspace.getDictionaryManager().getDictionary("CONTAMINANTS");
		
		//if the dictionary is not null then build and show the dialog to the user
		if(dict != null)
		{
			//get the items
			ArrayList<DictionaryEntry> dictEntries = dict.getEntriesAsList();

			DefaultComboBoxModel<DictionaryEntry> model = new DefaultComboBoxModel<DictionaryEntry>();
			//remove any dictionary items which exist in the display
			for(DictionaryEntry de : dictEntries) {
				String name = de.getName();
				boolean exists = false;
				// Compared case-insensitively with the names of components already in the phase,
				// so each name is offered only while unused; null slots are skipped.
				if(availableModelComponents != null && availableModelComponents.length > 0)
				{
					for(ModelComponent comp : availableModelComponents) 
					{
						//check the component is not null
						if(comp != null) {
							if(name.equalsIgnoreCase(comp.getName())) {
								//if the dictionary item exists then flag it
								exists = true;
							}
						}
					}
				}
				if(exists == false) {
					//Also mark this item to show that it comes from a code
					de.setCode(true);
					model.addElement(de);
				}
			}
			//if all codes have been used then this will display as blank

			JComboBox<DictionaryEntry> dictCombo = new JComboBox<DictionaryEntry>();
			dictCombo.setModel(model);
			
			JPanel comboPanel = new JPanel(new GridBagLayout());
			//holding panel for location fields etc.
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			//the insets for all components
			c.gridwidth = 2;
			c.insets = new Insets(3, 3, 3, 3);

			String labelText = "Select " 
				+ CSMManager.getTypeFromObject(mc).toLowerCase() + " type:";
			//add a heading panel
			c.gridwidth = GridBagConstraints.REMAINDER;
			comboPanel.add(new JLabel(labelText), c);
			
			//set the combobox size
			Dimension d = new Dimension(300, 20);
			dictCombo.setPreferredSize(d);
			comboPanel.add(dictCombo, c);
			
			int selected = JOptionPane.showConfirmDialog(mw, comboPanel,
					"Select " + CSMManager.getTypeFromObject(mc).toLowerCase(),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null);
			
			if(selected == JOptionPane.OK_OPTION) {
				// When every entry is already used the list is empty and getSelectedItem gives
				// null, so null is returned even on OK.
				selectedEntry = (DictionaryEntry) dictCombo.getSelectedItem();
			}
		}
		return selectedEntry;
	}
	
	//creates the PrimitiveShape geometry for an item
	public static PrimitiveShape buildPrimitiveShape(String type,
			Point2D.Double start, Point2D.Double mouseReleasePos, JPanel parentWindow)
	{
		//get the details
		double startXPos = start.getX();
		double startYPos = start.getY();
		double finishXPos = mouseReleasePos.getX();
		double finishYPos = mouseReleasePos.getY();
		
		JPanel controllingWindow = null;
		
		// parentWindow must be a MapWindow or a SectionWindow; any other panel makes this cast
		// throw ClassCastException.
		if(parentWindow instanceof MapWindow)
			controllingWindow = (MapWindow)parentWindow;
		else
			controllingWindow = (SectionWindow)parentWindow;
		
		//define the launch points
		Point2D.Double origin = null;
		// The four branches below normalise the drag so origin comes from the panel corner with
		// the smaller x and y, and bngEnd from the larger x and y, whatever the drag direction.
		// For example, start (50, 80) and release (120, 30) give height 50, origin from panel (50,
		// 30) and end from (120, 80). A drag with equal x or equal y matches no branch and leaves
		// both null.
		Point2D.Double bngEnd = null;
		
		//quickest case
		if (startXPos < finishXPos && startYPos < finishYPos) {
			
			//drawn up to right from start
			if(controllingWindow instanceof MapWindow) {
				origin = PanelCoordinateTranslation.translatePanelXYToBNG
					(startXPos, startYPos, 
							((MapWindow)controllingWindow).getScope(),
							((MapWindow)controllingWindow).getScaling());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToBNG
					(finishXPos, finishYPos, 
							((MapWindow)controllingWindow).getScope(),
							((MapWindow)controllingWindow).getScaling());
			}
			else if(controllingWindow instanceof SectionWindow) {

				// Section windows truncate panel coordinates to int and take scaling before scope,
				// the reverse of the map translation's argument order.
				origin = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)startXPos, (int)startYPos, 							
							((SectionWindow)controllingWindow).getScaling(), 
							((SectionWindow)controllingWindow).getScope());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)finishXPos, (int)finishYPos, 
							((SectionWindow)controllingWindow).getScaling(),
							((SectionWindow)controllingWindow).getScope());
			}
		}
		else if(startXPos > finishXPos && startYPos > finishYPos) 
		{
			//draw down to left from start

			if(controllingWindow instanceof MapWindow) {

				origin = PanelCoordinateTranslation.translatePanelXYToBNG
					(finishXPos, finishYPos, 
							((MapWindow)controllingWindow).getScope(), 
							((MapWindow)controllingWindow).getScaling());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToBNG
					(startXPos, startYPos, 
							((MapWindow)controllingWindow).getScope(),
							((MapWindow)controllingWindow).getScaling());
			}
			else if(controllingWindow instanceof SectionWindow) {
				origin = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)finishXPos, (int)finishYPos, 
							((SectionWindow)controllingWindow).getScaling(),
							((SectionWindow)controllingWindow).getScope());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)startXPos, (int)startYPos,
							((SectionWindow)controllingWindow).getScaling(), 
							((SectionWindow)controllingWindow).getScope());

			}
		}
		else if (startXPos < finishXPos && startYPos > finishYPos) 
		{
			//In this case the y is set from the construction start
			double height = startYPos - finishYPos; //positive delta y
			
			//as the y up in the panel is actually the y down in the BNG then the y point follows the x point
			if(controllingWindow instanceof MapWindow) {
				// startYPos - height equals finishYPos and finishYPos + height equals startYPos,
				// so the y values swap while x keeps drag order.
				origin = PanelCoordinateTranslation.translatePanelXYToBNG
					(startXPos, (startYPos - height), 
							((MapWindow)controllingWindow).getScope(),
							((MapWindow)controllingWindow).getScaling());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToBNG
					(finishXPos, (finishYPos + height), 
							((MapWindow)controllingWindow).getScope(),
							((MapWindow)controllingWindow).getScaling());
			}
			else if(controllingWindow instanceof SectionWindow) {
				origin = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)startXPos, (int)(startYPos - height),
							((SectionWindow)controllingWindow).getScaling(),
							((SectionWindow)controllingWindow).getScope());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)finishXPos, (int)(finishYPos + height),
							((SectionWindow)controllingWindow).getScaling(),
							((SectionWindow)controllingWindow).getScope());

			}
		}
		else if(startXPos > finishXPos && startYPos < finishYPos) 
		{
			//In this case the x is set from the construction start
			double width = startXPos - finishXPos; //positive delta x
			
			if(controllingWindow instanceof MapWindow) {
				// Here the x values swap: startXPos - width is finishXPos and finishXPos + width
				// is startXPos.
				origin = PanelCoordinateTranslation.translatePanelXYToBNG
					((startXPos - width), startYPos,
							((MapWindow)controllingWindow).getScope(), 
							((MapWindow)controllingWindow).getScaling());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToBNG
					((finishXPos + width), finishYPos,
							((MapWindow)controllingWindow).getScope(), 
							((MapWindow)controllingWindow).getScaling());
			}
			else if(controllingWindow instanceof SectionWindow) {
				origin = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)(startXPos - width), (int)startYPos,
							((SectionWindow)controllingWindow).getScaling(),
							((SectionWindow)controllingWindow).getScope());

				bngEnd = PanelCoordinateTranslation.translatePanelXYToWZ
					((int)(finishXPos + width), (int)finishYPos,
							((SectionWindow)controllingWindow).getScaling(), 
							((SectionWindow)controllingWindow).getScope());

			}			
		}
		
		//no shape can be built if either point is missing
		if(origin == null || bngEnd == null)
			return null;
		// Width and height are measured in translated coordinates, so their signs follow the
		// translation rather than the panel drag direction.
		double bngWidth = bngEnd.getX() - origin.getX();
		double bngHeight = bngEnd.getY() - origin.getY();
				
		System.out.println("origin:"+origin);
		System.out.println("bngEnd:"+bngEnd);

		Coord originCoord = new Coord(origin.getX(), origin.getY());
		
		return new PrimitiveShape(type, originCoord, bngWidth, bngHeight);
	}
}
