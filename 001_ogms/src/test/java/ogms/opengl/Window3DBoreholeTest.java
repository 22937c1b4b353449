package ogms.opengl;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeLabelGroup;
import ogms.opengl.scene.GLSceneManager;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import ogms.uicomponents.MainWindow;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

/**
 * Shows a well with a path and zones, imported from a GOCAD well file, in the 3D window, opens the borehole
 * layer's settings and restores a saved window configuration.
 */
class Window3DBoreholeTest {

	@TempDir
	Path dir;

	@Test
	void theZonesOfAnImportedWellAreListedInTheLayersFiltersAndASavedViewShowsItAgain() throws Exception {
		MainWindow mw = RunningProgram.start();
		Path wl = Files.write(dir.resolve("well3d.wl"), List.of("GOCAD Well 1", "NAME:W3D", "WREF 412000 285000 50", "ZPOSITIVE Depth",
				"PATH 0 -50 0 0", "PATH 10 -40 1 2", "ZONE TOPSOIL 0 1", "ZONE CLAY 1 10", "END"));
		menu("Import", "Extra...", "GOCAD", "Wells (*.wl, *.gp) File");
		choose(wl.toFile());
		answer(null, "OK");
		long deadline = System.currentTimeMillis() + 30_000;
		while (SessionWorkspace.getBoreholeDatasets() == null
				|| SessionWorkspace.getBoreholeDatasets().stream().noneMatch(d -> "well3d.wl".equals(d.getName()))) {
			assertTrue(System.currentTimeMillis() < deadline, "well not loaded");
			Thread.sleep(100);
		}
		BoreholeDataset bds = SessionWorkspace.getBoreholeDatasets().stream().filter(d -> "well3d.wl".equals(d.getName())).findFirst().get();

		SwingUtilities.invokeAndWait(() -> find(mw, AbstractButton.class, b -> "3D window".equals(b.getToolTipText())).doClick());
		// what Layer Control's "add layers" does with the chosen dataset; it asks for the folder and field to show
		GLSceneManager sm = LayerControl3D.getInstance().getSceneManager();
		WindowLayer3D[] layer = new WindowLayer3D[1];
		Thread add = new Thread(() -> layer[0] = sm.defineNewWindowLayer3D(bds));
		add.start();
		Window mapping = waitFor(w -> w instanceof TabularFieldMappingInputDialog);
		SwingUtilities.invokeAndWait(() -> {
			// the geology intervals, by their one marker attribute
			find(mapping, JComboBox.class, c -> "<< GEOLOGY INTERVALS >>".equals(c.getItemAt(0))).setSelectedIndex(0);
			find(mapping, JComboBox.class, c -> !"<< GEOLOGY INTERVALS >>".equals(c.getItemAt(0))).setSelectedIndex(1);
			find(mapping, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		add.join(30_000);
		sm.addLayer(layer[0]);
		// the boreholes are built in the background; their labels come last
		deadline = System.currentTimeMillis() + 30_000;
		while (layer[0].getDrawableObject().getGroups().stream().noneMatch(g -> g instanceof GLBoreholeLabelGroup)) {
			assertTrue(System.currentTimeMillis() < deadline, "boreholes not shown");
			Thread.sleep(100);
		}

		// what the layer's "Settings" item does
		SwingUtilities.invokeLater(() -> sm.openLayerSettings(layer[0]));
		Window settings = waitFor(w -> w instanceof JFrame && "well3d.wl".equals(((JFrame) w).getTitle()));
		SwingUtilities.invokeAndWait(() -> {
			assertNotNull(find(settings, JCheckBox.class, c -> "TOPSOIL on/off".equals(c.getText())));
			assertNotNull(find(settings, JCheckBox.class, c -> "CLAY on/off".equals(c.getText())));
		});

		// a saved window configuration shows the well again once it has been hidden
		layer[0].setVisible(true);
		GLGeoScene.saveConfig("with well"); // what saving the "Current Window Configuration" does
		layer[0].setVisible(false);
		GLGeoScene.loadConfig("with well"); // what that configuration's button does
		deadline = System.currentTimeMillis() + 30_000;
		while (!layer[0].isVisible()) {
			assertTrue(System.currentTimeMillis() < deadline, "the well stays hidden");
			Thread.sleep(100);
		}
	}
}
