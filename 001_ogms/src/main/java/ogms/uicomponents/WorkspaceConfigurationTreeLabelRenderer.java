package ogms.uicomponents;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the category nodes of the workspace configuration tree, with a tooltip naming what
 * selecting the node configures.
 */
@SuppressWarnings("serial")
public class WorkspaceConfigurationTreeLabelRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		setToolTipText(leaf ? "Configure " + value : null);
		return this;
	}
}
