package ogms.uicomponents;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeSelectionModel;

/**
 * A single-selection JTree with angled lines, drag enabled, a custom label renderer and tooltip
 * support, for the configuration categories.
 */
public class WorkspaceConfigurationTree extends JTree {

	private WorkspaceConfigurationTreeLabelRenderer renderer = new WorkspaceConfigurationTreeLabelRenderer();
	
	public WorkspaceConfigurationTree() {

		setLargeModel(true);
		putClientProperty("JTree.lineStyle", "Angled");
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		setDragEnabled(true);

		// JTree tooltips appear only for components registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
		setCellRenderer(renderer);

	}

	/**
	 * Returns an empty string whenever the superclass returns null, so callers never get null.
	 */
	public String getToolTipText() {

		String tip = super.getToolTipText();
		if (tip != null) {
			return tip;
		} else {
			return "";
		}
	}
	
}
