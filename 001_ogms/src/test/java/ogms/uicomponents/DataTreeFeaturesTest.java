package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.treeMenu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.metadata.Feature;

/**
 * The workspace tree's Features folder after the program's start: New Feature offers the types of the workspace's
 * FEATURE_TYPES dictionary and adds the named feature to the session.
 */
class DataTreeFeaturesTest {

	@Test
	void newFeatureAddsTheNamedFeature() throws Exception {
		RunningProgram.start();
		treeMenu(n -> "Features".equals(String.valueOf(n)), "New Feature");
		Window dialog = waitFor(w -> w instanceof FeatureDialog);
		edt(() -> {
			find(dialog, JTextField.class, t -> true).setText("Fault A");
			return null;
		});
		click(dialog, "OK");
		waitUntil(() -> SessionWorkspace.getFeatureCollection().hasFeatures(), "the new feature");
		Feature f = SessionWorkspace.getFeatureCollection().getFeatures().get(0);
		assertEquals("Fault A", f.getName());
		assertEquals("Generic", f.getType());
	}
}
