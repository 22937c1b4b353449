package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class MainWizardPanel extends JPanel {
	private static MainWizardPanel panel;
	private static WizardWorkflow wizardlyWays;
	
	
	/**
	 * The cached panel is reused unless the new workflow's mode differs from the cached one.
	 * Another workflow with the same mode gets the old panel.
	 */
	public static MainWizardPanel getInstance(WizardWorkflow workflow) {
		if (panel
					== null
					|| (wizardlyWays != null 
							&& wizardlyWays.getMode() != workflow.getMode()
					   )
			) {			
			panel = new MainWizardPanel(workflow);
		}
		
		return panel;
	}
	
	/*
	 * Private constructor
	 */
	private MainWizardPanel(WizardWorkflow workflow) {
		wizardlyWays = workflow;
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
        
		WizardStepsPanel left = WizardStepsPanel.getInstance(wizardlyWays,this);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.33;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
        this.add(left, c);
        
		
        // Placeholder at child index 1. switchStep replaces it with the first step straight away.
        JPanel right  = new JPanel();
        right.setBackground(Color.WHITE);
        c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.67;
		c.weighty = 1.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
        this.add(right,c);
        
        // The workflow must contain at least one step.
        WizardStep firstStep = wizardlyWays.getSteps().get(0);
        switchStep(firstStep);
	}
	
	/**
	 * Replaces the right-hand panel with the panel of the given step.
	 *
	 * @param step
	 */
	public void switchStep(WizardStep step) {
		JPanel panel = step.getPanel();
		// Every step panel is forced to 550 by 550.
		Dimension d = new Dimension(550,550);
		panel.setPreferredSize(d);
		panel.setMaximumSize(d);
		//in order for the panel to be enforced to the given size
		//after we null off the layout constraints and readd the
		//panel to the main panel.
		this.remove(1);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.67;
		c.weighty = 1.0;
		c.gridwidth = 2;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
        this.add(panel,c,1);
        
		this.validate();
		this.repaint();
	}
}
