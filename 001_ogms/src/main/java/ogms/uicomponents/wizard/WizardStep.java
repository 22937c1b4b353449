/*
 * Names one wizard page and builds its Swing panel on demand; getPanel chooses a sub-panel by
 * case-insensitive match on the step name and hands it the owning workflow.
 */
package ogms.uicomponents.wizard;

import javax.swing.JPanel;

public class WizardStep
{
	private String name;
	
	private WizardWorkflow workflow;
	
	public WizardStep(WizardWorkflow workflow)
	{
		this.workflow = workflow;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public JPanel getPanel() 
	{
		JPanel panel = new JPanel();
		// Each call constructs a new sub-panel. An unrecognised name yields an empty JPanel, and
		// if setName was never called getName returns null, so this line throws a
		// NullPointerException.
		if(getName().equalsIgnoreCase("Project and Location"))
		{
			SubWizardPanelProjectAndLocation subPanel = new SubWizardPanelProjectAndLocation(workflow);
			panel = subPanel;
		}
		
		else if (getName().equalsIgnoreCase("BGS Map Layers"))
		{
			SubWizardPanelBGSLayers subPanel = new SubWizardPanelBGSLayers(workflow);
			panel = subPanel;
		}
		else if (getName().equalsIgnoreCase("Elevation Grid"))
		{
			SubWizardPanelElevationGrid subPanel = new SubWizardPanelElevationGrid(workflow);
			panel = subPanel;
		}
		
		else if(getName().equalsIgnoreCase("Layers and Colours"))
		{
			SubWizardPanelGeologyCodes subPanel = new SubWizardPanelGeologyCodes(workflow);
			panel = subPanel;
		}
		
		else if (getName().equalsIgnoreCase("Boreholes"))
		{
			SubWizardPanelBoreholes subPanel = new SubWizardPanelBoreholes(workflow);
			panel = subPanel;
		}
		
		return panel;
	}
	
}
