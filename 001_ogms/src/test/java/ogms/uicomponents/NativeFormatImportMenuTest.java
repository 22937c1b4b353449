/*
 * Writes objects with the program's own writers into a temporary folder, then feeds each file back
 * through the Import, Extra..., Groundhog Format menu and checks that the session holds the
 * result. importFile appends the item name to the shared menu path and answers the file chooser.
 * goml writes any number of objects of one type between GOWriter.open and close.
 * importConvertedGrid builds an ASCII grid, converts it and imports the output. Reading finishes
 * after the menu call returns, so each check either polls with waitUntil or answers the dialogs
 * the import raises before asserting.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.treeMenu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridConverter;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFactory;

/**
 * Runs Import ▸ Extra... ▸ Groundhog Format on files the program's own writers make (GOWriter, the coding
 * scheme writer, the grid converter) and checks what arrives in the session.
 */
@ExtendWith(RunningProgram.class)
class NativeFormatImportMenuTest {

	/**
	 * The common menu path; importFile copies it and adds the import item as the final step.
	 */
	private static final String[] FORMAT = { "Import", "Extra...", "Groundhog Format" };

	@TempDir
	Path dir;

	@Test
	void codingSchemeDictionaryAndTabTextDictionaryAreAdded() throws Exception {
		// The entry is added before saving so that the written file holds it. Its ampersand must
		// come back unchanged.
		RockCodeLibrary.getDictionary().addEntry(new DictionaryEntry("NFCLAY", "Clay & silt"));
		SessionWorkspace.saveCodingScheme();
		File godic = new File(SessionWorkspace.getWorkspacePath(), "CODING_SCHEME.godic");
		// The current dictionary object is kept so the wait can tell when reading has replaced it.
		Dictionary before = RockCodeLibrary.getDictionary();
		importFile("Dictionary", godic);
		// the coding scheme read becomes the library's dictionary
		waitUntil(() -> RockCodeLibrary.getDictionary() != before, "coding scheme read");
		assertEquals("Clay & silt", RockCodeLibrary.getDictionary().getEntry("NFCLAY").getValue());

		// any other file is tab-separated text (KEY, VALUE), named after the file
		File text = write("nf_sites.txt", "S1\tNorth field\nS2\tQuarry\n");
		importFile("Dictionary", text);
		// The dictionary is looked up by the file name, including its .txt extension.
		waitUntil(() -> SessionWorkspace.getDictionaryManager().getDictionary("nf_sites.txt") != null, "text dictionary read");
		assertEquals("Quarry", SessionWorkspace.getDictionaryManager().getDictionary("nf_sites.txt").getEntry("S2").getValue());
	}

	@Test
	void crossSectionsBoreholesAndTemplatesComeBackFromTheirGomlFiles() throws Exception {
		CrossSection cs = new CrossSection();
		cs.setName("NF-CD");
		// A two-point map line from (500000, 200000) to (500400, 200300).
		cs.getMapLine().addPosition(new Coord(500000.0, 200000.0));
		cs.getMapLine().addPosition(new Coord(500400.0, 200300.0));
		importFile("Cross-Sections", goml("nf.cross-sections.goml", GOWriter.TYPE_CROSS_SECTION, cs));
		waitUntil(() -> SessionWorkspace.getCrossSections().stream().anyMatch(c -> "NF-CD".equals(c.getName())), "section read");

		BoreholeDataset bds = new BoreholeDataset("nf", "nf_set");
		Borehole bh = new Borehole();
		bh.setName("NFBH1");
		bh.setX(500100);
		bh.setY(200050);
		bh.setZ(31.5);
		bds.addBorehole(bh);
		// The dataset and its borehole are both written into one boreholes file.
		File boreholes = goml("nf.boreholes.goml", GOWriter.TYPE_BOREHOLE, bds, bh);
		importFile("Boreholes", boreholes);
		waitUntil(() -> SessionWorkspace.getBoreholeDatasets().stream().anyMatch(d -> "nf_set".equals(d.getName())), "dataset read");
		BoreholeDataset read = SessionWorkspace.getBoreholeDatasets().stream().filter(d -> "nf_set".equals(d.getName())).findFirst().get();
		// The source is the file path with the dataset's first constructor argument, nf, appended
		// directly, giving a path ending nf.boreholes.gomlnf.
		assertEquals(boreholes.getPath() + "nf", read.getSource());
		assertEquals(200050, read.getBoreholes().get(0).getY(), 1e-9);

		importFile("Borehole Log Templates", goml("NFLog.template.goml", GOWriter.TYPE_TEMPLATE,
				TemplateFactory.createBasicTemplate("NFLog")));
		waitUntil(() -> SessionWorkspace.getTemplateByName("NFLog") != null, "template read");
	}

	@Test
	void triangleMeshThenItsSpatialCoverageAreAssociated() throws Exception {
		TriangleMesh mesh = new TriangleMesh();
		mesh.setName("NFTIN");
		mesh.setColour(10, 200, 30);
		// A 100 m square with z rising from 5 to 8, split into two triangles.
		for (double[] v : new double[][] { { 0, 0, 5 }, { 100, 0, 6 }, { 100, 100, 7 }, { 0, 100, 8 } }) {
			mesh.addVertex(new Vertex3d(v[0], v[1], v[2]));
		}
		mesh.addTriangle(1, 2, 3);
		mesh.addTriangle(1, 3, 4);
		importFile("Triangle Mesh", goml("NFTIN.tin.goml", GOWriter.TYPE_TRIANGLE_MESH, mesh));
		// Dismisses the first dialog the mesh import raises. The message of the next dialog is
		// then read.
		answer(null, "OK");
		// a mesh read from goml has no map polygons to make a coverage of
		assertEquals("No TIN coverage was generated ", message(waitFor(w -> find(w, JOptionPane.class, p -> true) != null)));
		answer(null, "OK");
		// After the round trip the mesh must keep its two triangles and its green channel of 200.
		TriangleMesh loaded = SessionWorkspace.getLoadedMeshes().stream().filter(m -> "NFTIN".equals(m.getName())).findFirst().get();
		assertEquals(2, loaded.getTriangles().size());
		assertEquals(200, loaded.getColour().getGreen());

		SpatialCoverage sc = new SpatialCoverage("nftin");
		sc.setType("Mesh");
		// The same 100 m square as the mesh, as one map polygon. The hierarchy is built before
		// writing so the coverage has its coverage polygons.
		sc.addMapPolygon(new MapShapePolygon(new ArrayList<>(Arrays.asList(new Coord(0, 0), new Coord(100, 0),
				new Coord(100, 100), new Coord(0, 100)))));
		sc.createCompoundPolygonHierarchy();
		// The coverage the mesh holds before the import, kept for the identity checks.
		SpatialCoverage generated = loaded.getSpatialCoverage();
		importFile("Spatial Coverage", goml("nf.spatial_coverages.goml", GOWriter.TYPE_SPATIAL_COVERAGE, sc));
		answer(null, "OK");
		// Importing the coverage replaces the mesh's coverage with a new one that holds one
		// polygon.
		assertNotSame(generated, loaded.getSpatialCoverage());
		assertEquals(1, loaded.getSpatialCoverage().getCoveragePolygons().size());
		// the coverage the mesh had goes back to the loaded coverages
		assertSame(generated, SessionWorkspace.getCoverages().get(SessionWorkspace.getCoverages().size() - 1));
	}

	@Test
	void binaryGridIsAddedAndThe3DGridItemIsOffForAnExternalUser() throws Exception {
		// The rows run from the top, so 3 4 is the lower row. With yllcorner 200000 and 10 m
		// cells, that row spans y 200000 to 200010, so (500005, 200005) falls in its first cell
		// and reads 3.
		Grid2DDataObject grid = importConvertedGrid("nf_dem", GridConverter.NORMAL, ".bgrid", "1 2\n3 4\n");
		assertEquals(3, grid.getValueAt(new Coord(500005, 200005)), 1e-6);

		// 3D grid headers are read for internal users only
		assertFalse(SessionWorkspace.isInternalUser());
		// The item is reached through the main window's popup menu, which is read by reflection.
		assertFalse(edt(() -> item("3D Grid").isEnabled()));
	}

	@Test
	void shortValueGridExportsItsNodataCellsAsTheHeaderNodataValue() throws Exception {
		// The second cell holds the -9999 NODATA value.
		Grid2DDataObject grid = importConvertedGrid("nf_short", GridConverter.OPTIMIZED, ".obgrid", "12.5 -9999\n");
		treeMenu(o -> o == grid, "Export To ASCII");
		File out = new File(dir.toFile(), "nf_short_out.asc");
		choose(out);
		waitUntil(out::exists, "grid exported");

		List<String> lines = Files.readAllLines(out.toPath());
		// Index 5, the sixth line, is the NODATA header, and index 6 is the first data row. In
		// both, -9999 comes out as 32767.0, the largest short value.
		assertEquals("NODATA_value\t32767.0", lines.get(5));
		assertEquals("12.5 32767.0", lines.get(6));
	}

	/**
	 * Converts a 2-column grid at (500000, 200000) with 10 m cells and NODATA -9999, whose rows are given, as the grid
	 * converter does in this mode, and reads the file in through Import ▸ 2D Grid.
	 */
	private Grid2DDataObject importConvertedGrid(String name, boolean mode, String extension, String rows) throws Exception {
		// nrows is the number of split rows. split drops the trailing empty string, so two rows
		// each ending in a newline give 2.
		File asc = write(name + ".asc", "ncols 2\nnrows " + rows.split("\n").length + "\nxllcorner 500000\nyllcorner 200000\n"
				+ "cellsize 10\nNODATA_value -9999\n" + rows);
		File converted = new File(dir.toFile(), name + extension);
		new GridConverter(mode, false, asc.getPath(), converted.getPath()).convertASCIIBinary();
		importFile("2D Grid", converted);
		// getModelledGrids is checked for null before streaming, because the wait starts before
		// any grid has arrived.
		waitUntil(() -> SessionWorkspace.getModelledGrids() != null && SessionWorkspace.getModelledGrids().stream()
				.anyMatch(g -> name.equals(g.getName())), "grid read");
		return (Grid2DDataObject) SessionWorkspace.getModelledGrids().stream().filter(g -> name.equals(g.getName())).findFirst().get();
	}

	private void importFile(String item, File f) throws Exception {
		// The copy is one slot longer than FORMAT, so the shared array is never changed.
		String[] path = Arrays.copyOf(FORMAT, FORMAT.length + 1);
		path[FORMAT.length] = item;
		menu(path);
		choose(f);
	}

	private File goml(String name, int type, Writable... objects) {
		File f = new File(dir.toFile(), name);
		// The objects are written between open and close, and close is given the target path.
		GOWriter.open(type);
		for (Writable o : objects) {
			GOWriter.write(o);
		}
		GOWriter.close(f.getPath());
		return f;
	}

	private File write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	private static String message(java.awt.Window w) {
		// String.valueOf turns a non-string message, or null, into text for the comparison.
		return String.valueOf(find(w, JOptionPane.class, p -> true).getMessage());
	}

	private static JMenuItem item(String text) throws Exception {
		// jpm is a private field of MainWindow. It is made accessible to reach the popup menu of
		// the main window that the session holds.
		Field jpm = MainWindow.class.getDeclaredField("jpm");
		jpm.setAccessible(true);
		return item((JPopupMenu) jpm.get(SessionWorkspace.getMainWindow()), text);
	}

	private static JMenuItem item(MenuElement e, String text) {
		for (MenuElement sub : e.getSubElements()) {
			// Searches depth first: a matching item is returned at once, otherwise its own
			// sub-elements are searched. Null means no item at any depth has that text.
			JMenuItem found = sub instanceof JMenuItem && text.equals(((JMenuItem) sub).getText()) ? (JMenuItem) sub : item(sub, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
