package ogms.uicomponents.wizard;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * This class provides a panel giving the user the option to use a
 * project configuration wizard.
 */
public class InitiateWizardPanel extends JPanel {
	private List<String> availableTemplates = new ArrayList<String>();
	
	/**
	 * Returns a new panel on every call. The panel holds a fresh ChooseWizardPanel in its centre.
	 */
	public static final InitiateWizardPanel getInstance() {
		return new InitiateWizardPanel();
	}
	
	private InitiateWizardPanel() {	
		availableTemplates.add("Example template 1");
		availableTemplates.add("Example template 2");
		availableTemplates.add("Example template 3");
		availableTemplates.add("Example template 4");
		this.setLayout(new BorderLayout());
		this.add(ChooseWizardPanel.getInstance(),BorderLayout.CENTER);
	}
}
