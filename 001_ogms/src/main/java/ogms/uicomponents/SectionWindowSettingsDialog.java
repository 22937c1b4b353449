/*
 * Modal dialog for one SectionWindow's settings, created only through newInstance. buildUI sets
 * the title and icon, places it relative to the main window, and packs it around a
 * SectionWindowSettingsPanel for that window.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class SectionWindowSettingsDialog extends GenericDialog{

	private SectionWindow sw = null;
	
	private SectionWindowSettingsDialog(SectionWindow sw){

		super();
		this.sw = sw;
		setModal(true);
		buildUI();
	}

	public static SectionWindowSettingsDialog newInstance(SectionWindow schematWindow){
		
		return new SectionWindowSettingsDialog(schematWindow);
	}
	
	private void buildUI(){
		
		setTitle("Section Window Settings");
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));
		setLayout(new BorderLayout());
		
		add(new SectionWindowSettingsPanel(sw));
		pack();
		
	}
}
