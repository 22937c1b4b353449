/*
 * Keeps a single, lazily created modal dialog titled "Configure Your Project" that shows a fresh
 * InitiateWizardPanel. close only hides it, so later getInstance calls return the same dialog with
 * the same contents.
 */
package ogms.uicomponents.wizard;

import java.awt.BorderLayout;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

/**
 * Dialog hosting the InitiateWizardPanel, from which the user chooses a
 * project configuration wizard.
 */
public class InitiateWizardDialog extends GenericDialog {
	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static InitiateWizardDialog harry; 
	
	public static InitiateWizardDialog getInstance() {
		if (harry == null) {
			harry = new InitiateWizardDialog();
		}
		return harry;			
	}
	
	/*
	 * Private constructor
	 */
	private InitiateWizardDialog() {
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setTitle("Configure Your Project");		
		buildUI();
		setModal(true);
		setBounds(0,0,600,400);
	}
	
	private void buildUI() {
		this.setLayout(new BorderLayout());
		this.add(InitiateWizardPanel.getInstance());
	}

	public void close() {
		// Hides rather than disposes, so the cached instance can be shown again.
		this.setVisible(false);
	}
}
