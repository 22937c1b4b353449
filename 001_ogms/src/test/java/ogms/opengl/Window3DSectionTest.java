/*
 * Builds one scene for all the tests and shares it through static state: the temporary folder, the
 * program's main window, `Run3D.frame` and the `LayerControl3D` singleton's scene manager.
 * `@BeforeAll` writes a two-line cross-section to a .goml file and reads it back into the session
 * workspace. It then opens the 3D window and adds a visible cross-section layer to the scene. The
 * tests then check snapshot pixels, snapshot file naming, the OBJ export, and a clipping plane's X
 * edited through mouse clicks. That last test deletes the plane it added.
 */
package ogms.opengl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.scene.GLSceneManager;
import ogms.opengl.scene.menu.components.ClippingPlaneController;
import ogms.opengl.scene.menu.panels.ClippingControl;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.SwingDriver;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;

/**
 * Opens the 3D window from the running program with a cross-section loaded from a .goml file,
 * checks the drawn section in the window's snapshot, and publishes the sections as OBJ.
 */
class Window3DSectionTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void openThe3DWindowWithASection() throws Exception {
		// The returned main window is searched below for the 3D button by its tooltip.
		MainWindow mw = RunningProgram.start();
		// a 100 m section A-B along x with one unit (SAND) between two lines running end to end
		CrossSection cs = new CrossSection();
		cs.setName("A-B");
		cs.getMapLine().addPosition(new Coord(1000.0, 2000.0));
		cs.getMapLine().addPosition(new Coord(1100.0, 2000.0));
		// The SAND line runs from z 40 at w 0 to z 38 at w 100, and CLAY from 50 to 48. SAND's
		// polygon is bounded by these two lines, which is why the OBJ test finds a vertex at
		// elevation 48.
		cs.addCorrelationLine(line("SAND", 40, 38));
		cs.addCorrelationLine(line("CLAY", 50, 48));
		String file = dir.resolve("s.cross-sections.goml").toString();
		// `GOWriter` is driven through static calls, so `open`, `write` and `close` must come in
		// this order; the file only exists once `close` gets its path.
		GOWriter.open(GOWriter.TYPE_CROSS_SECTION);
		GOWriter.write(cs);
		GOWriter.close(file);
		// what the "Cross-Sections" load item does
		SessionWorkspace.addGeologicalObjects(GOReader.readCrossSections(file));

		JButton viz = (JButton) find(mw, "3D window");
		// `invokeAndWait` lets the click finish on the event thread before the scene manager is
		// fetched from Layer Control.
		SwingUtilities.invokeAndWait(viz::doClick);
		// what Layer Control's "add layers" does with the chosen cross-section layer
		GLSceneManager sm = LayerControl3D.getInstance().getSceneManager();
		CrossSectionLayer csl = new CrossSectionLayer();
		// The layer gets its own list holding every cross-section now in the workspace, here only
		// A-B.
		csl.setCrossSections(new ArrayList<CrossSection>(SessionWorkspace.getCrossSections()));
		WindowLayer3D wl = sm.defineNewWindowLayer3D(csl);
		wl.setVisible(true);
		wl.setTransparency(0);
		sm.addLayer(wl);
	}

	@Test
	void theSectionIsDrawnInTheMiddleOfTheSnapshot() throws Exception {
		assertTrue(Run3D.frame.isShowing());
		SessionWorkspace.setCurrentDirectory(dir.toFile());
		String name = Run3D.get3DScreenshot("scene");
		BufferedImage img = ImageIO.read(new File(dir.toFile(), "LINKED_IMAGE_CACHE" + File.separator + name));
		// The corner pixel is taken as background; the mask drops the alpha byte so it compares
		// with plain RGB values.
		int background = img.getRGB(2, 2) & 0xffffff;
		// the grey background colour of the scene (0.3, 0.3, 0.3)
		assertEquals(0x4c4c4c, background & 0xfefefe, Integer.toHexString(background));
		// the camera pivots on the section, so its polygon covers the centre of the view
		assertNotEquals(background, img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xffffff);
	}

	@Test
	void aSecondSnapshotOfTheSameSceneGetsTheNameOfItsOwnFile() throws Exception {
		SessionWorkspace.setCurrentDirectory(dir.toFile());
		File cache = new File(dir.toFile(), "LINKED_IMAGE_CACHE");
		// The first snapshot named "view" takes the plain name. The second gets a "_1" suffix
		// instead of overwriting it, and the file exists under that name.
		assertEquals("view.png", Run3D.get3DScreenshot("view"));
		assertEquals("view_1.png", Run3D.get3DScreenshot("view"));
		assertTrue(new File(cache, "view_1.png").isFile());
	}

	@Test
	void publishingTheSectionsWritesOneObjPerUnitAndOneForAll() throws Exception {
		File out = dir.resolve("obj").toFile();
		out.mkdirs();
		// Writes into a `CrossSections` folder under `out`; the assertions below read the unit
		// file, the combined file and the material file from there.
		LayerControl3D.getInstance().getSceneManager().publishCurrentSections(out);
		String sand = Files.readString(new File(out, "CrossSections" + File.separator + "SAND.obj").toPath());
		assertTrue(sand.startsWith("mtllib CrossSectionDataset.mtl\nusemtl SAND\ng SAND\n"), sand);
		// vertices in map coordinates and elevations: the base of SAND at the start of the section
		assertTrue(sand.contains("v 1000.0 2000.0 40.0"), sand);
		assertTrue(sand.contains("v 1100.0 2000.0 48.0"), sand);
		// Faces use the vertex//normal index form, so the first triangle refers to vertices and
		// normals 1 to 3.
		assertTrue(sand.contains("\nf 1//1 2//2 3//3"), sand);
		// With SAND the only unit in the scene, the combined file has exactly the same text as the
		// SAND file.
		assertEquals(sand, Files.readString(new File(out, "CrossSections" + File.separator + "CrossSections.obj").toPath()));
		assertTrue(Files.readString(new File(out, "CrossSections" + File.separator + "CrossSectionDataset.mtl").toPath())
				.startsWith("newmtl SAND\n"));
	}

	@Test
	void anXTypedForAClippingPlaneMovesThePlaneThere() throws Exception {
		// The Clipping Controls button is found by text, the Add New Clip button by tooltip.
		SwingUtilities.invokeAndWait(SwingDriver.find(Run3D.frame, JButton.class, b -> "Clipping Controls".equals(b.getText()))::doClick);
		SwingUtilities.invokeAndWait(((JButton) find(Run3D.frame, "Add New Clip"))::doClick);
		SwingUtilities.invokeAndWait(() -> {
			// The popup menu may sit in a window of its own, so every window is searched;
			// `isShowing` keeps hidden copies of the menu item from being clicked.
			for (Window w : Window.getWindows()) {
				JMenuItem add = SwingDriver.find(w, JMenuItem.class, m -> "Add New Clipping Plane".equals(m.getText()));
				if (add != null && add.isShowing()) {
					add.doClick();
				}
			}
		});
		// Takes the first controller, expected to be the plane just added; its X is read before
		// the edit.
		ClippingPlaneController c = ClippingControl.getInstance().getControllers().get(0);
		float x = planeX(c);
		// Clicks are at fixed pixel positions inside the controller; the settings click switches
		// it to typed-in values.
		SwingUtilities.invokeAndWait(() -> click(c, 132, 112)); // the settings button: type the values in
		// `invokeLater` rather than `invokeAndWait`: the X click opens an input dialog, and the
		// test thread must stay free to answer it.
		SwingUtilities.invokeLater(() -> click(c, 50, 15)); // the X value
		SwingDriver.answer(String.valueOf(x - 10), "OK");
		// Gives the event thread time to apply the typed value before the plane is read back.
		Thread.sleep(500);
		// The plane should move exactly 10 to the left of where it was, within 0.01.
		assertEquals(x - 10, planeX(c), 0.01);
		SwingUtilities.invokeAndWait(() -> click(c, 147, 112)); // the delete button
	}

	/**
	 * Reads the controller's private `dataObject` by reflection and takes the text before the
	 * first comma of its `toString` as the plane's X.
	 */
	private static float planeX(ClippingPlaneController c) throws Exception {
		Field plane = ClippingPlaneController.class.getDeclaredField("dataObject");
		plane.setAccessible(true);
		return Float.parseFloat(plane.get(c).toString().split(",")[0]);
	}

	/**
	 * Sends a single `MOUSE_CLICKED` event straight to the component, with no press or release.
	 * The listeners see a left click at (x, y) in the component's own coordinates.
	 */
	private static void click(Component c, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * The line runs w 0 to w 100, the full length of the 100 m map line. Both ends are snapped to
	 * the section extent, so the unit polygon closes at the section ends.
	 */
	private static CorrelationLine line(String code, double z0, double z1) {
		CorrelationLine cl = new CorrelationLine();
		cl.setRockCode(code);
		WZVertex a = new WZVertex(0, z0);
		WZVertex b = new WZVertex(100, z1);
		a.setSnapObject(new SectionExtentSnapObject());
		b.setSnapObject(new SectionExtentSnapObject());
		cl.addVertex(a);
		cl.addVertex(b);
		return cl;
	}

	/**
	 * Depth-first search that returns the first `JButton` whose tooltip equals `toolTip`, or null
	 * if none matches.
	 */
	private static Component find(Component c, String toolTip) {
		if (c instanceof JButton && toolTip.equals(((JButton) c).getToolTipText())) {
			return c;
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				Component r = find(k, toolTip);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
