/*
 * Opens a dialog titled with the workspace configuration's name and path, split into a category
 * tree on the left and the contents pane on the right. The tree panel is handed the contents
 * panel, whose switchPanel swaps the right side by category name. The constructor builds the
 * layout before making the dialog visible.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

@SuppressWarnings("serial")
public class WorkspaceConfigurationDialog extends GenericDialog {

	public WorkspaceConfigurationDialog() {
		setIconImage(ResourceLoader.getInstance().getImage("hammer.gif"));
		setTitle("Configure Workspace - "
				+ SessionWorkspace.getWorkspaceConfiguration().getName() + " ["
				+ SessionWorkspace.getWorkspaceConfiguration().getPath() + "]");
		buildUI();
		setVisible(true);
	}

	private void buildUI() {
		JPanel p1 = new JPanel(new BorderLayout());

		WorkspaceConfigurationContentsPanel contentsPanel = new WorkspaceConfigurationContentsPanel();
		WorkspaceConfigurationTreePanel treePanel = new WorkspaceConfigurationTreePanel(
				contentsPanel);

		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel,
				contentsPanel);
		jsp.setOneTouchExpandable(true);
		// A weight of 0.3 gives the tree side 30% of any extra width when the dialog is resized.
		jsp.setResizeWeight(0.3);
		jsp.setDividerSize(10);
		p1.add(jsp, BorderLayout.CENTER);
		getContentPane().add(p1, BorderLayout.CENTER);
		setBounds(0, 0, 650, 550);
	}

}
