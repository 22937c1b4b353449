/*
 * Holds the wizard mode and the ordered list of steps built from it at construction. Project and
 * Location, Boreholes, Elevation Grid and Layers and Colours always appear in that order, with BGS
 * Map Layers inserted after the location step only in GREAT_BRITAIN mode. WizardStep matches these
 * same names to pick each page's panel.
 */
package ogms.uicomponents.wizard;

import java.util.ArrayList;
import java.util.List;

public class WizardWorkflow
{
	public static final String STANDARD = "STANDARD";
	public static final String GREAT_BRITAIN = "GREAT_BRITAIN";
	
	/**
	 * Mode for this Wizard
	 */
	private String mode = STANDARD;
	
	private List<WizardStep> steps;
	
	/**
	 * Constructor
	 * 
	 * @param wizardMode means of operation of this wizard (standard / Great Britain)
	 */
	public WizardWorkflow(String wizardMode)
	{
		// mode must be set before initSteps, which reads it; a null mode makes isGreatBritainMode
		// throw a NullPointerException.
		mode = wizardMode;
		initSteps();
	}
	
	public String getMode()
	{
		return mode;
	}
	
	/**
	 * Modes compare case-insensitively; any other string is neither standard nor Great Britain and
	 * gets the four steps without BGS Map Layers.
	 */
	public boolean isStandardMode()
	{
		return mode.equalsIgnoreCase(STANDARD);
	}
	
	public boolean isGreatBritainMode()
	{
		return mode.equalsIgnoreCase(GREAT_BRITAIN);
	}
	
	private void initSteps()
	{
		steps = new ArrayList<WizardStep>();
		
		WizardStep locationStep = new WizardStep(this);
		locationStep.setName("Project and Location");
		steps.add(locationStep);
		
		if(isGreatBritainMode())
		{
			WizardStep bgsLayersStep = new WizardStep(this);
			bgsLayersStep.setName("BGS Map Layers");
			steps.add(bgsLayersStep);
		}

		WizardStep boreholesStep = new WizardStep(this);
		boreholesStep.setName("Boreholes");
		steps.add(boreholesStep);
		
		WizardStep gridStep = new WizardStep(this);
		gridStep.setName("Elevation Grid");
		steps.add(gridStep);
		
		WizardStep codesStep = new WizardStep(this);
		codesStep.setName("Layers and Colours");
		steps.add(codesStep);
	}
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<WizardStep> getSteps()
	{
		return steps;
	}
}
