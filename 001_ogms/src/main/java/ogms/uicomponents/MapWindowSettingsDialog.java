package ogms.uicomponents;

import java.awt.BorderLayout;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * A dialog implementation which pops up allowing the
 * user to control some structural properties of a map window
 */
public class MapWindowSettingsDialog extends GenericDialog {
	private MapWindow mw = null;
	
	/**
	 * Constructor builds and sets up this dialog
	 * @param mw the parent window
	 */
	private MapWindowSettingsDialog(MapWindow mw) {
		this.mw  = mw;
		// mw must be assigned before buildUI, because the settings panel is built from it.
		buildUI();
	}
	
	/**
	 * Object factory
	 * @param mw the parent window
	 * @return the dialog
	 */
	public static MapWindowSettingsDialog newInstance(MapWindow mw) {
		return new MapWindowSettingsDialog(mw);
	}
	
	/**
	 * Build and layout UI
	 */
	private void buildUI() {
		setTitle("Map Settings");
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));
		setLayout (new BorderLayout());
		
		// build content
		// content is a MapWindowSettingsPanel
		add(new MapWindowSettingsPanel(mw));
		// pack sizes the dialog to the settings panel, which is the only content added.
		pack();
	}
}
