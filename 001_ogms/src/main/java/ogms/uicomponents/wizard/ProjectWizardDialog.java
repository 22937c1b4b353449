package ogms.uicomponents.wizard;

import java.awt.BorderLayout;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

/**
 * The project wizard dialog, container window for the wizard functionality.
 */
public class ProjectWizardDialog extends GenericDialog {
	
	private WizardWorkflow wizardlyWays;
	
	/**
	 * Constructor, needs to know workflow through project config options; starts wizard
	 * 
	 * @param wizardMode
	 */
	public ProjectWizardDialog(String wizardMode) {
		// The title suffix follows the mode. A mode that is neither standard nor Great Britain
		// gets no suffix.
		wizardlyWays = new WizardWorkflow(wizardMode);
		
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		
		String titleStr = "Project Configuration Wizard";
		if (wizardlyWays.isStandardMode()) {
			titleStr+=" [Standard]";
		}
		else if (wizardlyWays.isGreatBritainMode()) {
			titleStr+=" [Great Britain]";
		}
		
		setTitle(titleStr);
		buildUI();
		setModal(true);
		setBounds(0,0,1000,600);
		// Modal and shown inside the constructor, so the constructor does not return until the
		// dialog is hidden.
		setVisible(true);
	}
	
	private void buildUI() {
		this.setLayout(new BorderLayout());
		// A same-mode workflow reuses the cached MainWizardPanel and whatever step it shows.
		MainWizardPanel mainPanel 
			= MainWizardPanel.getInstance(wizardlyWays);
		this.add(mainPanel,BorderLayout.CENTER);
	}

	public void close() {
		setVisible(false);
	}
}
