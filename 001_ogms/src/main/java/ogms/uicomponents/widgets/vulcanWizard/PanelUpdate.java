/*
 * Base class for the wizard panels: holds the shared model and a list of registered entry
 * components. Every getModel call disables those components. They are enabled again only by
 * toggleUserEntry(true), which updatePanel calls after the subclass has redrawn itself from a
 * FilesMap. Input therefore stays locked from each model call until the next update.
 */
package ogms.uicomponents.widgets.vulcanWizard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;

public abstract class PanelUpdate extends JPanel {

	private FileChooserModel model;
	private List<JComponent> userEntryComponents;

	public PanelUpdate(final FileChooserModel model) {
		super();
		this.model = model;
		this.userEntryComponents = new ArrayList<JComponent>();
	}

	public synchronized void addUserEntryComponent(JComponent c) {
		userEntryComponents.add(c);
	}

	public FileChooserModel getModel() {
		toggleUserEntry(false);
		return model;
	}

	protected synchronized void toggleUserEntry(boolean toggle) {
		for (JComponent c : userEntryComponents) {
			c.setEnabled(toggle);
		}
		revalidate();
		repaint();
	}

	protected abstract void localUpdatePanel(final FilesMap filesMap);

	public void updatePanel(final FilesMap filesMap) {
		localUpdatePanel(filesMap);
		toggleUserEntry(true);
		revalidate();
		repaint();
	}

}
