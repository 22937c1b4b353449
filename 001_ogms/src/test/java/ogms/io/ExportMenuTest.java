/*
 * Exercises the Export menu on a session that a one-time setup fills with cross-section AB,
 * holding a CLAY line and fault stick F1, read back from a goml file, together with a two-unit
 * sequence and a CLAY colour. Each test picks a menu item, answers the chooser and dialogs through
 * SwingDriver, waits for the output file, and then checks its text or reads it back with the
 * matching reader. waitForFile polls because writing finishes on the program's side, and sectionAB
 * supplies the geometry that the expected coordinates come from.
 */
package ogms.io;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.chooser;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.StratColumn;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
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

	/**
	 * Separate output folder for each test, so a file left by one test cannot satisfy another
	 * test's wait.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void loadSections(@TempDir Path in) throws Exception {
		RunningProgram.start();
		CrossSection cs = sectionAB();
		// Stick F1 has two (w, z) vertices, (250, 12) and (260, -20), giving the project a second
		// line next to CLAY.
		FaultStick stick = new FaultStick();
		stick.setName("F1");
		stick.addVertex(new WZVertex(250.0, 12.0));
		stick.addVertex(new WZVertex(260.0, -20.0));
		cs.addLine(stick);
		String file = in.resolve("site.cross-sections.goml").toString();
		// The writer is opened for the cross-section type, written to, then closed with the target
		// path, in that order.
		GOWriter.open(GOWriter.TYPE_CROSS_SECTION);
		GOWriter.write(cs);
		GOWriter.close(file);
		// as Import > Extra > goml > Cross-Sections does
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.addGeologicalObjects(GOReader.readCrossSections(file)));
		// as Import > Extra > GSI3D > Import Geological Sequence and Import GSI3D Legend do
		Path gvs = Files.writeString(in.resolve("sequence.gvs"), "name\tid\tStratigraphy\nTOPSOIL\t5\tTOPSOIL\nCLAY\t10\tCLAY\n");
		// The sequence file lists TOPSOIL then CLAY, which the gvs test relies on for node order.
		SessionWorkspace.setStratColumn(GOReader.readStratColumnSpreadsheet(gvs.toString(), false));
		Path gleg = Files.writeString(in.resolve("legend.gleg"), "CLAY\tclay\t200\t150\t30\n");
		// Gives CLAY the colour (200, 150, 30) that the legend exports are expected to write back.
		LegendImporter.load(gleg.toString(), "\t", false);
	}

	@Test
	void gocadProjectWritesOnePLineFilePerSection() throws Exception {
		menu("Export", "GOCAD", "Export Project To GOCAD Format");
		choose(dir.toFile());
		// The file takes its name from the section.
		File pl = waitForFile(dir.resolve("AB.pl"));
		String text = Files.readString(pl.toPath());
		assertTrue(text.startsWith("GOCAD HomogeneousGroup 1"), text);
		assertTrue(text.contains("name:AB"), text);
		assertTrue(text.contains("CLAY"), text);
		// w=500 along a 500 m line from (1000,2000) to (1300,2400) ends at the far end; the
		// vertices of each line are numbered 1..n and joined by segments
		assertTrue(text.contains("VRTX\t2\t1300.0 \t2400.0\t5.0"), text);
		// Splitting on "SEG 1 2" and subtracting one counts its occurrences: one for the CLAY line
		// and one for F1, each having two vertices.
		assertEquals(2, text.split("SEG 1 2").length - 1, text);
	}

	@Test
	void xyzWritesTheChosenUnitsOneFilePerUnit() throws Exception {
		menu("Export", "ASCII/Text Files (Generic)", "Export Project As XYZ Points");
		// The export dialog is found by class. Choosing several output files and the first unit in
		// the list gives one file per unit.
		JDialog dialog = (JDialog) waitFor(w -> w instanceof XYZExport);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, AbstractButton.class, b -> "Multiple output files".equals(b.getText())).doClick();
			find(dialog, JList.class, l -> true).setSelectedIndex(0);
		});
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "Browse".equals(b.getText())).doClick());
		choose(dir.toFile());
		answer(null, "Yes"); // the folder exists: overwrite
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		answer(null, "OK"); // export completed
		List<String> lines = Files.readAllLines(waitForFile(dir.resolve("CLAY.txt")).toPath());
		// Worked numbers: the line runs √(300² + 400²) = 500 m, so w = 0 maps to (1000, 2000) at
		// 10 and w = 500 maps to (1300, 2400) at 5.
		assertEquals(List.of("CLAY\t1000.0\t2000.0\t10.0", "CLAY\t1300.0\t2400.0\t5.0"), lines);
	}

	@Test
	void faultNetworkWritesTheSticksAsPLines() throws Exception {
		menu("Export", "GOCAD", "Export Fault Network to GOCAD PLine (*.pl)");
		// The name is given without an extension, and the file checked is network.pl.
		choose(dir.resolve("network").toFile());
		String text = Files.readString(waitForFile(dir.resolve("network.pl")).toPath());
		assertTrue(text.contains("GOCAD PLine"), text);
		assertTrue(text.contains("F1"), text);
	}

	@Test
	void crossSectionsToShapefileReadBackAsLines() throws Exception {
		menu("Export", "GIS", "Export Cross-Sections To ESRI Shapefile");
		choose(dir.resolve("sections").toFile());
		File shp = waitForFile(dir.resolve("sections.shp"));
		waitForFile(dir.resolve("sections.dbf"));
		// One section gives one line shape, whose second vertex is the map line's far end.
		List<GenericGeometry> read = ShapefileReader.readShapefile(shp, null);
		assertEquals(1, read.size());
		List<? extends PointXY> vs = ((MapShape) read.get(0)).getVertices();
		assertEquals(2, vs.size());
		assertEquals(1300.0, vs.get(1).getX(), 1e-9);
		assertEquals(2400.0, vs.get(1).getY(), 1e-9);
	}

	@Test
	void gsi3dProjectReadsBackWithTheGsi3dLoader() throws Exception {
		menu("Export", "GSI3D", "Export Project To GSI3D Format");
		choose(dir.resolve("site").toFile());
		answer(null, "OK"); // export 'as-is'
		answer(null, "OK"); // created
		GSIPRLoader loader = new GSIPRLoader(waitForFile(dir.resolve("site.gsipr")).getPath());
		assertEquals(1, loader.getCrossSections().size());
		CrossSection cs = (CrossSection) loader.getCrossSections().get(0);
		assertEquals("AB", cs.getName());
		// CLAY is the only rock code in the section read back.
		assertEquals(List.of("CLAY"), cs.getUniqueRockCodes());
	}

	@Test
	void gvsAndGlegReadBackAsSequenceAndColours() throws Exception {
		menu("Export", "GSI3D", "Export Geological Sequence To GSI3D GVS Format");
		JFileChooser chooser = chooser();
		// Ticking the chooser's check box also writes a legend beside the sequence, checked below
		// as seq.gleg.
		SwingUtilities.invokeAndWait(() -> find(chooser, JCheckBox.class, c -> true).setSelected(true));
		choose(dir.resolve("seq").toFile());
		answer(null, "OK");
		StratColumn sc = GOReader.readStratColumnSpreadsheet(waitForFile(dir.resolve("seq.gvs")).getPath(), false);
		assertEquals(2, sc.getNodes().size());
		assertEquals("CLAY", sc.getNodes().get(1).getEntity().getName());
		// The written legend row carries DESCRIPTION in the description column and CLAY's colour.
		assertTrue(Files.readString(waitForFile(dir.resolve("seq.gleg")).toPath()).contains("CLAY\tDESCRIPTION\t200\t150\t30"));

		menu("Export", "GSI3D", "Export Colour Codes To GSI3D GLEG Format");
		choose(dir.resolve("colours").toFile());
		answer(null, "OK");
		File gleg = waitForFile(dir.resolve("colours.gleg"));
		// CLAY is set to black before reloading, so a match afterwards can only come from the
		// exported file.
		RockCodeLibrary.addColour("CLAY", Color.BLACK);
		LegendImporter.load(gleg.getPath(), "\t", false);
		assertEquals(new Color(200, 150, 30), RockCodeLibrary.getColourLookup().get("CLAY"));
	}

	/** Section AB along a 500 m line from (1000,2000) to (1300,2400) with a CLAY line from 10 m down to 5 m. */
	static CrossSection sectionAB() {
		// Map line coordinates are (x, y). Line vertices are (distance along the section, height).
		CrossSection cs = new CrossSection();
		cs.setName("AB");
		cs.getMapLine().addPosition(new Coord(1000.0, 2000.0));
		cs.getMapLine().addPosition(new Coord(1300.0, 2400.0));
		CorrelationLine clay = new CorrelationLine();
		clay.setRockCode("CLAY");
		clay.addVertex(0.0, 10.0);
		clay.addVertex(500.0, 5.0);
		cs.addLine(clay);
		return cs;
	}

	static File waitForFile(Path p) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		// Waits until the file exists and is non-empty, giving up after 30 s without failing at
		// that point.
		while (System.currentTimeMillis() < deadline && !(Files.isRegularFile(p) && Files.size(p) > 0)) {
			Thread.sleep(100);
		}
		// A short extra pause for writing to finish, since a non-empty file may not be complete.
		Thread.sleep(200);
		// Only the file's existence is asserted. On failure the message lists what the folder does
		// hold.
		assertTrue(Files.isRegularFile(p), p + " written; folder holds " + new ArrayList<>(List.of(p.getParent().toFile().list())));
		return p.toFile();
	}
}
