/*
 * Reads the Renderers folder straight from the tree model on the event thread. Each child node is
 * passed through the tree's own cell renderer to get the text a user would see. Those labels are
 * then compared with the renderer definitions that LayoutConfig holds.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;

/**
 * The workspace tree's Renderers folder after the program's start: it lists the renderer definitions read from
 * the layout configuration, each labelled with its name.
 */
class DataTreeRenderersTest {

	@Test
	void theRenderersFolderListsTheLayoutConfigurationsRenderers() throws Exception {
		RunningProgram.start();
		List<String> labels = edt(() -> {
			// The tree is rebuilt before the model is read, so the folder matches the current
			// session.
			SessionWorkspace.updateTree();
			JTree tree = find(find(SessionWorkspace.getMainWindow(), DataTreePanel.class, t -> true), JTree.class, t -> true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			List<String> names = new ArrayList<>();
			for (Object folder : Collections.list(root.children())) {
				if ("Renderers".equals(folder.toString())) {
					for (Object node : Collections.list(((DefaultMutableTreeNode) folder).children())) {
						assertTrue(((DefaultMutableTreeNode) node).getUserObject() instanceof RendererDefinition);
						// The node is rendered as an unselected, collapsed, unfocused leaf at row
						// 0, and the cast assumes the renderer returns a JLabel.
						names.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false)).getText());
					}
				}
			}
			return names;
		});
		// from Factory Settings/CONFIGURATION/LayoutConfig.xml
		assertTrue(labels.containsAll(List.of("Depth Track", "Interval Track", "Text Track")), labels.toString());
		// Besides the three named renderers, the count must match, so the folder has exactly as
		// many entries as there are definitions.
		assertEquals(labels.size(), LayoutConfig.getRendererDefinitions().size());
	}
}
