/*
 * Checks that a saved project, a .gop file plus the .goml files written beside it, brings its
 * objects back after Clear Session, with every step driven through the running program's popup
 * menu and dialogs from the test thread. run only queues a menu click on the event thread.
 * chooseFile and press then answer whatever dialog follows, polling through waitFor until a
 * showing JDialog holds the wanted component. Imports, saves and loads finish asynchronously, so
 * each check of session state is also made through waitFor on the event thread. describe turns the
 * session into one string, so a single before/after equality covers boreholes, sections, shapes
 * and project templates.
 */
package ogms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.SwingDriver;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFactory;

/**
 * Saves a project through Session ▸ Save Project, clears the session and loads it back through
 * Session ▸ Load Project, comparing each kind of object the project files hold.
 */
class ProjectSaveLoadTest {

	/**
	 * JUnit gives each test an empty folder; the input files are written here and the project is
	 * saved into it, so the sibling files land beside the .gop.
	 */
	@TempDir
	Path dir;

	@Test
	void savedProjectComesBackAfterClearSession() throws Exception {
		// The returned window owns the private popup menu that run walks.
		MainWindow mw = RunningProgram.start();
		// Two AGS groups: PROJ with one project row, and LOCA with two boreholes, BH1 and BH2. The
		// final check expects a count of 2 from these two rows.
		File ags = write("site.ags", "\"GROUP\",\"PROJ\"\n\"HEADING\",\"PROJ_ID\",\"PROJ_NAME\"\n\"UNIT\",\"\",\"\"\n"
				+ "\"TYPE\",\"ID\",\"X\"\n\"DATA\",\"P1\",\"Test site\"\n\n"
				+ "\"GROUP\",\"LOCA\"\n\"HEADING\",\"LOCA_ID\",\"LOCA_TYPE\",\"LOCA_NATE\",\"LOCA_NATN\",\"LOCA_GL\",\"LOCA_FDEP\"\n"
				+ "\"UNIT\",\"\",\"\",\"m\",\"m\",\"m\",\"m\"\n\"TYPE\",\"ID\",\"PA\",\"2DP\",\"2DP\",\"2DP\",\"2DP\"\n"
				+ "\"DATA\",\"BH1\",\"CP\",\"412000.00\",\"285000.00\",\"52.30\",\"20.00\"\n"
				+ "\"DATA\",\"BH2\",\"CP\",\"412100.00\",\"285050.00\",\"50.10\",\"15.00\"\n");
		// Both rows carry the name A-B, so they form one alignment of two points; the waitFor
		// below expects exactly one cross-section.
		File lines = write("lines.dat", "A-B\t412000\t285000\nA-B\t412100\t285050\n");
		// One polygon of three vertices.
		File shapes = write("shapes.txt", "POLYGON\n411900 284900\n412200 284900\n412200 285100\n");
		// The dictionary is only written into the folder, never imported, yet SITE_CODES is
		// expected after the load, so it can only arrive with the project.
		write("SITE_CODES.godic", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<GeologicalObjects>\n"
				+ "<dictionary name=\"SITE_CODES\" source=\"SITE_CODES.godic\" description=\"Site codes\">\n"
				+ "\t<dictionary_entry name=\"MGR\" value=\"Made ground\" />\n</dictionary>\n</GeologicalObjects>");

		// the imports, as the user gives them
		run(mw, "Import", "AGS Data Format Tables (v3.1 & v4)");
		chooseFile(ags);
		press("OK");
		run(mw, "Import", "Lines Of Cross-Section (Alignments)");
		chooseFile(lines);
		press("OK");
		run(mw, "Import", "Shapes");
		chooseFile(shapes);
		// The shapes import asks a yes/no question before it reads the file; No is the answer the
		// round trip relies on.
		press("No");
		SwingUtilities.invokeAndWait(() -> { // on the event thread, after the import has updated the tree
			// Marked as a project template, so describe lists it and the save writes
			// SiteLog.template.goml.
			Template t = TemplateFactory.createBasicTemplate("SiteLog");
			t.setProjectTemplate(true);
			SessionWorkspace.addTemplate(t);
			SessionWorkspace.setDefaultTemplate(t);
		});
		// getShapeGroups stays null until the shapes import has finished, so this waits for all
		// three imports before taking the snapshot.
		waitFor(() -> SessionWorkspace.getShapeGroups() != null && SessionWorkspace.getCrossSections().size() == 1
				&& SessionWorkspace.getBoreholeDatasets().size() == 1);
		String before = describe();

		File gop = new File(dir.toFile(), "site.gop");
		run(mw, "Session", "Save Project (*.gop)");
		chooseFile(gop);
		press("OK");
		// Each sibling name starts with the .gop's base name, site.
		for (String sibling : new String[] { "site.boreholes.goml", "site.cross-sections.goml", "site.shapes.goml",
				"SiteLog.template.goml" }) {
			assertTrue(new File(dir.toFile(), sibling).isFile(), sibling + " written");
		}

		run(mw, "Session", "Clear Session");
		press("Yes");
		// Waiting for both lists to empty ensures the load below starts from a cleared session.
		waitFor(() -> SessionWorkspace.getCrossSections().isEmpty() && SessionWorkspace.getBoreholeDatasets().isEmpty());
		assertNull(SessionWorkspace.getTemplateByName("SiteLog"));

		run(mw, "Session", "Load Project (*.gop)");
		chooseFile(gop);
		// the loader thread ends by adding the project's name to the title
		waitFor(() -> mw.getTitle().endsWith(" site.gop"));
		// Equal strings mean the same datasets, table counts, borehole vertices, section
		// coordinates, shapes and template track counts came back.
		assertEquals(before, describe());
		assertNotNull(SessionWorkspace.getDictionaryManager().getDictionary("SITE_CODES"));
		assertEquals("SiteLog", SessionWorkspace.getDefaultTemplate().getName());

		// a broken sibling file: the reader's message on the console, the rest of the project loads
		write("site.cross-sections.goml", "<GeologicalObjects><cross_section name=\"A-B\">");
		// The session is cleared again so the second load reads the damaged cross-section file
		// from scratch.
		run(mw, "Session", "Clear Session");
		press("Yes");
		// Also waits until the title loses its project suffix, so the title check after the next
		// load cannot be met by the previous load.
		waitFor(() -> SessionWorkspace.getBoreholeDatasets().isEmpty() && !mw.getTitle().endsWith(" site.gop"));
		run(mw, "Session", "Load Project (*.gop)");
		chooseFile(gop);
		waitFor(() -> mw.getTitle().endsWith(" site.gop"));
		// The reader's message names the project folder, which is the .gop's parent.
		assertTrue(SessionWorkspace.getConsole().indexOf("Could not read " + gop.getParent()) >= 0);
		assertTrue(SessionWorkspace.getCrossSections().isEmpty());
		// The boreholes file still loads both BH1 and BH2 even though the cross-sections file
		// failed.
		assertEquals(2, SessionWorkspace.getBoreholeDatasets().get(0).getBoreholeCount());
	}

	@Test
	void aLowerCaseGridFileInTheProjectFolderIsLoadedWithTheProject() throws Exception {
		MainWindow mw = RunningProgram.start();
		File gop = new File(dir.toFile(), "grids.gop");
		run(mw, "Session", "Save Project (*.gop)");
		chooseFile(gop);
		// The project is saved empty; the grid is written only afterwards, so it can reach the
		// session only through the load reading the project folder.
		press("OK");
		write("dem.asc", "ncols 2\nnrows 2\nxllcorner 412000\nyllcorner 285000\ncellsize 10\nNODATA_value -9999\n1 2\n3 4\n");
		run(mw, "Session", "Load Project (*.gop)");
		chooseFile(gop);
		waitFor(() -> mw.getTitle().endsWith(" grids.gop"));
		assertTrue(SessionWorkspace.getLoadedGrids().stream().anyMatch(g -> "dem.asc".equals(g.getName())));
	}

	@Test
	void aSaveThatCannotWriteTheProjectFileSaysSo() throws Exception {
		MainWindow mw = RunningProgram.start();
		run(mw, "Session", "Save Project (*.gop)");
		// a file name typed into a folder that is not there
		chooseFile(new File(dir.toFile(), "missing" + File.separator + "site.gop"));
		// okMessage reads and dismisses the message dialog the failed save shows.
		assertEquals("Save failed, the session was not saved.", BoreholeImportMenuTest.okMessage());
	}

	@Test
	void croplinesAndFaultTracesReachTheSessionAndComeBack() throws Exception {
		MainWindow mw = RunningProgram.start();
		// a GSI3D project as GSI3DExport writes it: three boreholes, section CD and cropline TILL
		File gsipr = write("till.gsipr", "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<GSI3DPROJECT>\n"
				+ "<DRILLLOGMAP NAME=\"Borehole Map\">\n<BOHRKOORDINATEN>\nB1\t500100.0\t200010.0\t40.0\n"
				+ "B2\t500500.0\t199990.0\t38.0\nB3\t500900.0\t200005.0\t36.0\n</BOHRKOORDINATEN>\n</DRILLLOGMAP>\n"
				+ "<PROFILVIEWOBJECT NAME=\"CD\" GOID=\"-1\" GOVER=\"-1\" GOMOD=\"N\" >\n<BOHRKOORDINATEN>\n"
				+ "Coordinate\t500000.0\t200000.0\t0\nCoordinate\t501000.0\t200000.0\t0\n</BOHRKOORDINATEN>\n"
				+ "<LINE   NAME=\"TILL\" GOID=\"-1\" GOVER=\"-1\" GOMOD=\"N\">\n2\n0.0 \t38.0\n1000.0 \t34.0\n</LINE>\n"
				+ "</PROFILVIEWOBJECT>\n<SCHICHTOBJECT NAME=\"TILL\">\n<LINE>\n2\n500150.0 \t199700.0\n500250.0 \t200300.0\n"
				+ "</LINE>\n</SCHICHTOBJECT>\n</GSI3DPROJECT>\n");
		// A path of nested menu texts; run descends into each JMenu's popup in turn.
		run(mw, "Import", "Extra...", "GSI3D", "Import GSI3D Project (*.GSIPR) File");
		press("No"); // no autosnap
		chooseFile(gsipr);
		press("OK");
		// Waits until the cropline is both in the session and shown in the tree's Croplines
		// folder.
		waitFor(() -> SessionWorkspace.getCroplines().size() == 1 && shownUnder("Croplines").containsAll(SessionWorkspace.getCroplines()));

		// the project: saved by the program, with its cropline and two fault traces as GOWriter writes them
		File gop = new File(dir.toFile(), "till.gop");
		run(mw, "Session", "Save Project (*.gop)");
		chooseFile(gop);
		press("OK");
		// These files are written after the program's save, so they replace any files of the same
		// names beside till.gop.
		GOWriter.open(GOWriter.TYPE_CROPLINE);
		GOWriter.write(SessionWorkspace.getCroplines().get(0));
		GOWriter.close(new File(dir.toFile(), "till.croplines.goml").getPath());
		GOWriter.open(GOWriter.TYPE_FAULT_TRACE);
		// Each trace runs north from y 199800 to y 200200 at its own x.
		for (double x : new double[] { 500440, 500800 }) { // F1 crosses section CD
			MappedFault trace = new MappedFault();
			trace.addCoordinate(new MappedFaultCoord(x, 199800));
			trace.addCoordinate(new MappedFaultCoord(x, 200200));
			GOWriter.write(trace);
		}
		GOWriter.close(new File(dir.toFile(), "till.faults.goml").getPath());

		// loaded, then saved again by the program and loaded once more
		for (String overwrite : new String[] { null, "Yes" }) {
			if (overwrite != null) {
				run(mw, "Session", "Save Project (*.gop)");
				chooseFile(gop);
				press(overwrite);
				press("OK");
			}
			run(mw, "Session", "Clear Session");
			press("Yes");
			// Also waits for the title to lose " till.gop", so the following title wait really
			// sees this load end.
			waitFor(() -> SessionWorkspace.getMappedFaults().isEmpty() && !mw.getTitle().endsWith(" till.gop"));
			run(mw, "Session", "Load Project (*.gop)");
			chooseFile(gop);
			waitFor(() -> mw.getTitle().endsWith(" till.gop"));
			waitFor(() -> SessionWorkspace.getMappedFaults().size() == 2 && SessionWorkspace.getCroplines().size() == 1
					&& shownUnder("Fault Traces").containsAll(SessionWorkspace.getMappedFaults())
					&& shownUnder("Croplines").containsAll(SessionWorkspace.getCroplines()));
		}
		// Leaves the session empty of the two fault traces for any test that runs later.
		run(mw, "Session", "Clear Session");
		press("Yes");
		waitFor(() -> SessionWorkspace.getMappedFaults().isEmpty());
	}

	/** The objects the workspace tree shows in its folder of the given name. */
	private static List<Object> shownUnder(String folder) {
		// Walks the whole tree in preorder. For each node whose user object prints as the folder
		// name, it adds that node's user object and those of all its descendants. The folder's own
		// label is therefore included, and a folder name repeated deeper down adds its nodes
		// twice; callers use containsAll, which ignores both.
		JTree tree = SwingDriver.find(SessionWorkspace.getTreePane(), JTree.class, t -> true);
		List<Object> shown = new ArrayList<>();
		for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration())) {
			if (folder.equals(String.valueOf(((DefaultMutableTreeNode) n).getUserObject()))) {
				Collections.list(((DefaultMutableTreeNode) n).preorderEnumeration()).forEach(c -> shown.add(((DefaultMutableTreeNode) c).getUserObject()));
			}
		}
		return shown;
	}

	/** What the session holds of each kind of object the project files keep. */
	private static String describe() {
		// The order follows the session's own lists, so the before/after equality also requires
		// that order to survive the round trip.
		StringBuilder sb = new StringBuilder();
		for (BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
			sb.append("dataset ").append(bds.getName()).append(" tables ").append(bds.getTableManager().getAllTables().size()).append('\n');
			for (Borehole bh : bds.getBoreholes()) {
				sb.append(" borehole ").append(bh.getName()).append(' ').append(bh.getGeometry().getVertices()).append('\n');
			}
		}
		for (CrossSection cs : SessionWorkspace.getCrossSections()) {
			sb.append("section ").append(cs.getName());
			for (PointXY p : cs.getMapLine().getCoordinates()) {
				sb.append(' ').append(p.getX()).append(',').append(p.getY());
			}
			sb.append('\n');
		}
		// shapes imported into the default shape group come back as a shape layer of the group's name
		for (MapShapeLayer layer : ShapeLayerManager.getAllLayers()) {
			layer.getShapes().forEach(s -> sb.append("shape ").append(layer.getName()).append(' ').append(s.getVertices()).append('\n'));
		}
		// getShapeGroups can be null, which is the state the first test waits to leave.
		if (SessionWorkspace.getShapeGroups() != null) {
			SessionWorkspace.getShapeGroups().forEach(g -> g.getGenericGeometry().forEach(s -> sb.append("shape ")
					.append(g.getShapeGroupName()).append(' ').append(((MapShape) s).getVertices()).append('\n')));
		}
		for (Template t : SessionWorkspace.getTemplates()) {
			// Only project templates are listed, so other templates in the session do not affect
			// the comparison.
			if (t.isProjectTemplate()) {
				sb.append("template ").append(t.getName()).append(' ').append(t.getTrackDefinitions().size()).append('\n');
			}
		}
		return sb.toString();
	}

	private File write(String name, String text) throws Exception {
		// Overwrites any file of that name, which is how the test damages a sibling after the
		// first load.
		File f = new File(dir.toFile(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** Clicks the item found by its menu path in the ☰ popup menu, on the event thread. */
	static void run(MainWindow mw, String... path) throws Exception {
		// The popup menu is held in the private field jpm, so it is read by reflection.
		Field f = MainWindow.class.getDeclaredField("jpm");
		f.setAccessible(true);
		MenuElement menu = (JPopupMenu) f.get(mw);
		JMenuItem item = null;
		for (String text : path) {
			// Each step searches from the previous level. A JMenu continues into its own popup;
			// any other item becomes the new root.
			item = find(menu, text);
			assertNotNull(item, text);
			menu = item instanceof JMenu ? ((JMenu) item).getPopupMenu() : item;
		}
		// The click is queued rather than waited for, because a modal dialog opened by the item
		// would block an invokeAndWait until the dialog closed.
		SwingUtilities.invokeLater(item::doClick);
	}

	private static JMenuItem find(MenuElement menu, String text) {
		// Depth-first search that returns the first item of that text at any depth below the given
		// element.
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
				return (JMenuItem) e;
			}
			JMenuItem inner = find(e, text);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Answers the next file chooser with the given file. */
	static void chooseFile(File file) throws Exception {
		// Keeps polling until a chooser is showing. approveSelection closes it with the file as if
		// the user had approved it.
		waitFor(() -> {
			JFileChooser chooser = (JFileChooser) showing(JFileChooser.class, null);
			if (chooser != null) {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return chooser != null;
		});
	}

	/** Presses the button of the given text in the next dialog. */
	static void press(String button) throws Exception {
		waitFor(() -> {
			// The text is passed, so only a button whose label matches is found.
			AbstractButton b = (AbstractButton) showing(AbstractButton.class, button);
			if (b != null) {
				b.doClick();
			}
			return b != null;
		});
	}

	private static Component showing(Class<?> type, String text) {
		// Only showing JDialogs are searched, so buttons of the main window never match.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				Component c = find(w, type, text);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	private static Component find(Component c, Class<?> type, String text) {
		// When text is given, type must be a button type, because the component is cast to
		// AbstractButton to read its label.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits (up to 60 s) until the condition, checked on the event thread, holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 60000 ms with a 200 ms pause between checks, so the condition is checked
		// at most about 300 times.
		long deadline = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < deadline) {
			boolean[] done = new boolean[1];
			Exception[] failed = new Exception[1];
			// The condition runs on the event thread. The one-element arrays carry its result and
			// any exception back out of the lambda.
			SwingUtilities.invokeAndWait(() -> {
				try {
					done[0] = condition.call();
				} catch (Exception e) {
					failed[0] = e;
				}
			});
			if (failed[0] != null) {
				// An exception from the condition ends the wait at once on the test thread instead
				// of retrying.
				throw failed[0];
			}
			if (done[0]) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out");
	}
}
