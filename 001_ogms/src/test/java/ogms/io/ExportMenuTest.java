package ogms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.StratColumn;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.MainWindow;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.LegendImporter;
import uk.ac.draviren.squirrel.api.io.gsi3d.GSIPRLoader;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;

/**
 * Runs the Export menu of the main window on a session holding cross-sections loaded from a goml
 * file, answering the menu's dialogs as a user would, and checks the files written.
 */
class ExportMenuTest {

	static MainWindow mw;

	@TempDir
	Path dir;

	@BeforeAll
	static void loadSections(@TempDir Path in) throws Exception {
		mw = RunningProgram.start();
		CrossSection cs = new CrossSection();
		cs.setName("AB");
		cs.getMapLine().addPosition(new Coord(1000.0, 2000.0));
		cs.getMapLine().addPosition(new Coord(1300.0, 2400.0));
		CorrelationLine clay = new CorrelationLine();
		clay.setRockCode("CLAY");
		clay.addVertex(0.0, 10.0);
		clay.addVertex(500.0, 5.0);
		cs.addLine(clay);
		FaultStick stick = new FaultStick();
		stick.setName("F1");
		stick.addVertex(new WZVertex(250.0, 12.0));
		stick.addVertex(new WZVertex(260.0, -20.0));
		cs.addLine(stick);
		String file = in.resolve("site.cross-sections.goml").toString();
		GOWriter.open(GOWriter.TYPE_CROSS_SECTION);
		GOWriter.write(cs);
		GOWriter.close(file);
		// as Import > Extra > goml > Cross-Sections does
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.addGeologicalObjects(GOReader.readCrossSections(file)));
		// as Import > Extra > GSI3D > Import Geological Sequence and Import GSI3D Legend do
		Path gvs = Files.writeString(in.resolve("sequence.gvs"), "name\tid\tStratigraphy\nTOPSOIL\t5\tTOPSOIL\nCLAY\t10\tCLAY\n");
		SessionWorkspace.setStratColumn(GOReader.readStratColumnSpreadsheet(gvs.toString(), false));
		Path gleg = Files.writeString(in.resolve("legend.gleg"), "CLAY\tclay\t200\t150\t30\n");
		LegendImporter.load(gleg.toString(), "\t", false);
	}

	@Test
	void gocadProjectWritesOnePLineFilePerSection() throws Exception {
		click("Export", "GOCAD", "Export Project To GOCAD Format");
		approve(chooser(), dir.toFile());
		File pl = waitForFile(dir.resolve("AB.pl"));
		String text = Files.readString(pl.toPath());
		assertTrue(text.startsWith("GOCAD HomogeneousGroup 1"), text);
		assertTrue(text.contains("name:AB"), text);
		assertTrue(text.contains("CLAY"), text);
		// w=500 along a 500 m line from (1000,2000) to (1300,2400) ends at the far end; the
		// vertices of each line are numbered 1..n and joined by segments
		assertTrue(text.contains("VRTX\t2\t1300.0 \t2400.0\t5.0"), text);
		assertEquals(2, text.split("SEG 1 2").length - 1, text);
	}

	@Test
	void xyzWritesTheChosenUnitsOneFilePerUnit() throws Exception {
		click("Export", "ASCII/Text Files (Generic)", "Export Project As XYZ Points");
		JDialog dialog = (JDialog) waitFor(w -> w instanceof XYZExport);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, AbstractButton.class, b -> "Multiple output files".equals(b.getText())).doClick();
			find(dialog, JList.class, l -> true).setSelectedIndex(0);
		});
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "Browse".equals(b.getText())).doClick());
		approve(chooser(), dir.toFile());
		pressOption("Yes"); // the folder exists: overwrite
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		pressOption("OK"); // export completed
		List<String> lines = Files.readAllLines(waitForFile(dir.resolve("CLAY.txt")).toPath());
		assertEquals(List.of("CLAY\t1000.0\t2000.0\t10.0", "CLAY\t1300.0\t2400.0\t5.0"), lines);
	}

	@Test
	void faultNetworkWritesTheSticksAsPLines() throws Exception {
		click("Export", "GOCAD", "Export Fault Network to GOCAD PLine (*.pl)");
		approve(chooser(), dir.resolve("network").toFile());
		String text = Files.readString(waitForFile(dir.resolve("network.pl")).toPath());
		assertTrue(text.contains("GOCAD PLine"), text);
		assertTrue(text.contains("F1"), text);
	}

	@Test
	void crossSectionsToShapefileReadBackAsLines() throws Exception {
		click("Export", "GIS", "Export Cross-Sections To ESRI Shapefile");
		approve(chooser(), dir.resolve("sections").toFile());
		File shp = waitForFile(dir.resolve("sections.shp"));
		waitForFile(dir.resolve("sections.dbf"));
		List<GenericGeometry> read = ShapefileReader.readShapefile(shp, null);
		assertEquals(1, read.size());
		List<? extends PointXY> vs = ((MapShape) read.get(0)).getVertices();
		assertEquals(2, vs.size());
		assertEquals(1300.0, vs.get(1).getX(), 1e-9);
		assertEquals(2400.0, vs.get(1).getY(), 1e-9);
	}

	@Test
	void gsi3dProjectReadsBackWithTheGsi3dLoader() throws Exception {
		click("Export", "GSI3D", "Export Project To GSI3D Format");
		approve(chooser(), dir.resolve("site").toFile());
		pressOption("OK"); // export 'as-is'
		pressOption("OK"); // created
		GSIPRLoader loader = new GSIPRLoader(waitForFile(dir.resolve("site.gsipr")).getPath());
		assertEquals(1, loader.getCrossSections().size());
		CrossSection cs = (CrossSection) loader.getCrossSections().get(0);
		assertEquals("AB", cs.getName());
		assertEquals(List.of("CLAY"), cs.getUniqueRockCodes());
	}

	@Test
	void gvsAndGlegReadBackAsSequenceAndColours() throws Exception {
		click("Export", "GSI3D", "Export Geological Sequence To GSI3D GVS Format");
		JFileChooser chooser = chooser();
		SwingUtilities.invokeAndWait(() -> find(chooser, JCheckBox.class, c -> true).setSelected(true));
		approve(chooser, dir.resolve("seq").toFile());
		pressOption("OK");
		StratColumn sc = GOReader.readStratColumnSpreadsheet(waitForFile(dir.resolve("seq.gvs")).getPath(), false);
		assertEquals(2, sc.getNodes().size());
		assertEquals("CLAY", sc.getNodes().get(1).getEntity().getName());
		assertTrue(Files.readString(waitForFile(dir.resolve("seq.gleg")).toPath()).contains("CLAY\tDESCRIPTION\t200\t150\t30"));

		click("Export", "GSI3D", "Export Colour Codes To GSI3D GLEG Format");
		approve(chooser(), dir.resolve("colours").toFile());
		pressOption("OK");
		File gleg = waitForFile(dir.resolve("colours.gleg"));
		RockCodeLibrary.addColour("CLAY", Color.BLACK);
		LegendImporter.load(gleg.getPath(), "\t", false);
		assertEquals(new Color(200, 150, 30), RockCodeLibrary.getColourLookup().get("CLAY"));
	}

	// ---- driving the program's dialogs

	static void click(String... path) throws Exception {
		// the main menu is the popup the window's menu button shows
		java.lang.reflect.Field jpm = MainWindow.class.getDeclaredField("jpm");
		jpm.setAccessible(true);
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			MenuElement e = (MenuElement) get(jpm);
			for (String name : path) {
				e = findByText(e, name);
			}
			item.set((JMenuItem) e);
		});
		SwingUtilities.invokeLater(() -> item.get().doClick());
	}

	private static Object get(java.lang.reflect.Field f) {
		try {
			return f.get(mw);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MenuElement findByText(MenuElement e, String name) {
		for (MenuElement sub : e.getSubElements()) {
			MenuElement found = sub instanceof JMenuItem && name.equals(((JMenuItem) sub).getText()) ? sub
					: sub instanceof JMenu ? null : findByText(sub, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Window waitFor(Predicate<Window> p) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < deadline) {
			AtomicReference<Window> found = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && p.test(w)) {
						found.set(w);
					}
				}
			});
			if (found.get() != null) {
				return found.get();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no such window showed");
	}

	static JFileChooser chooser() throws Exception {
		Window w = waitFor(x -> find(x, JFileChooser.class, c -> true) != null);
		return find(w, JFileChooser.class, c -> true);
	}

	static void approve(JFileChooser chooser, File f) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
	}

	static void pressOption(String button) throws Exception {
		Window w = waitFor(x -> find(x, JOptionPane.class, c -> true) != null);
		SwingUtilities.invokeAndWait(() -> find(w, AbstractButton.class, b -> button.equals(b.getText())).doClick());
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test((T) c)) {
			return (T) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static File waitForFile(Path p) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < deadline && !(Files.isRegularFile(p) && Files.size(p) > 0)) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		assertTrue(Files.isRegularFile(p), p + " written; folder holds " + new ArrayList<>(List.of(p.getParent().toFile().list())));
		return p.toFile();
	}
}
