/*
 * Each test drives the running program's Swing interface through the SwingDriver helpers and then
 * checks the session workspace rather than the screen. The first test opens the Features folder's
 * popup menu, fills and confirms the dialog, and reads back the stored feature. The second loads a
 * small project, ctrl-clicks a borehole row, deletes it through its own popup menu, and checks the
 * dataset and selection. Both wait on session state after each action, since its effect may not be
 * visible at once.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.treeMenu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.metadata.Feature;

/**
 * The workspace tree's Features folder after the program's start: New Feature offers the types of the workspace's
 * FEATURE_TYPES dictionary and adds the named feature to the session. A borehole's Delete From Session removes
 * it from the session and from the selection.
 */
class DataTreeFeaturesTest {

	@Test
	void newFeatureAddsTheNamedFeature() throws Exception {
		RunningProgram.start();
		treeMenu(n -> "Features".equals(String.valueOf(n)), "New Feature");
		Window dialog = waitFor(w -> w instanceof FeatureDialog);
		edt(() -> {
			// The predicate t -> true takes the first text field the search meets, so this relies
			// on the name field coming first in the dialog.
			find(dialog, JTextField.class, t -> true).setText("Fault A");
			return null;
		});
		click(dialog, "OK");
		// The feature is added after OK is handled, so the test waits before reading index 0.
		waitUntil(() -> SessionWorkspace.getFeatureCollection().hasFeatures(), "the new feature");
		Feature f = SessionWorkspace.getFeatureCollection().getFeatures().get(0);
		assertEquals("Fault A", f.getName());
		// No type is picked in the dialog, so this expects "Generic" as the type it leaves
		// selected.
		assertEquals("Generic", f.getType());
	}

	@Test
	void deleteFromSessionRemovesASelectedBorehole() throws Exception {
		SmallProject.load();
		Borehole bh = SessionWorkspace.getBoreholeDatasets().get(0).getBoreholes().get(2);
		edt(() -> { // ctrl+click on the borehole's row adds it to the selection
			JTree tree = find(SessionWorkspace.getTreePane(), JTree.class, t -> true);
			// Expanding a row adds its children below it and raises getRowCount, so one pass also
			// reaches boreholes nested inside the folders it opens.
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
				if (((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject() == bh) {
					Rectangle r = tree.getRowBounds(row);
					// A click 5 px into the row, halfway down it, with the ctrl mask, is sent
					// straight to the tree.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
							InputEvent.CTRL_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
		// Deleting only starts once the borehole is selected, so the final check shows that the
		// delete cleared the selection.
		waitUntil(() -> SessionWorkspace.isObjectSelected(bh), "borehole selected");
		treeMenu(o -> o == bh, "Delete From Session");
		waitUntil(() -> !SessionWorkspace.getBoreholeDatasets().get(0).getBoreholes().contains(bh), "borehole deleted");
		assertFalse(SessionWorkspace.isObjectSelected(bh));
	}
}
