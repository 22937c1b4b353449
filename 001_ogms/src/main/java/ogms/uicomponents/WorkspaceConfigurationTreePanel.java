package ogms.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree side of the workspace configuration dialog: one node per category; selecting a
 * category switches the contents panel to it.
 */
@SuppressWarnings("serial")
public class WorkspaceConfigurationTreePanel extends JPanel {

	// The category names that WorkspaceConfigurationContentsPanel.switchPanel handles
	private static final String[] CATEGORIES = {"Grids", "Rock Coding Scheme", "Colours and Ornaments",
			"Dictionaries"};

	public WorkspaceConfigurationTreePanel(final WorkspaceConfigurationContentsPanel contentsPanel) {
		setLayout(new BorderLayout());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Workspace");
		for (String category : CATEGORIES) {
			root.add(new DefaultMutableTreeNode(category));
		}
		WorkspaceConfigurationTree tree = new WorkspaceConfigurationTree();
		tree.setModel(new DefaultTreeModel(root));
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (e.getNewLeadSelectionPath() != null) {
					contentsPanel.switchPanel(e.getNewLeadSelectionPath().getLastPathComponent().toString());
				}
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
}
