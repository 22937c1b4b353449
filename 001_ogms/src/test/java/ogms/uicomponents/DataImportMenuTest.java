/*
 * Drives the program's import menus end to end and checks their results. Each test writes a small
 * input file into its temporary directory, opens the import through `SwingDriver`'s `menu`,
 * `choose`, `answer` and `click`, and answers the dialogs in the order the import raises them. It
 * then reads the result from the session workspace or the layer managers. The lookup helpers
 * return null while nothing has arrived, so `waitUntil` can poll them for imports that finish off
 * the event thread. The JUnit extension supplies the running program.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.treeMenu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.image.GeoregisteredImage;
import ogms.api.image.GenericImage;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.appstart.RunningProgram;
import ogms.context.CRSDialog;
import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.model.OBJObject;

/**
 * Runs the Import menu's other data imports (points, grid, image, shapefile, OBJ, colours, section
 * lines, shapes, contours, GOCAD TSurf) on small files made here, answering their dialogs as a user
 * would, and checks what arrives in the session.
 */
@ExtendWith(RunningProgram.class)
class DataImportMenuTest {

	/**
	 * Several imports under Extra... share this submenu label.
	 */
	private static final String TEXT = "ASCII/Text Files (Generic)";

	@TempDir
	Path dir;

	@Test
	void pointDataMapsTheChosenColumnsAndExtraFields() throws Exception {
		// The header names four columns; DEPTH is the one kept as an extra field.
		File csv = write("di_points.csv", "ID,X,Y,DEPTH", "P1,412000,285000,5.5", "P2,412100,285050,7.0");
		menu("Import", "Point Data (*.csv, *.txt...)");
		Window importer = waitFor(w -> w instanceof PointsImporter);
		click(importer, "Browse");
		choose(csv);
		// The header question is the first window to hold an option pane; its combo box sets the
		// delimiter.
		Window header = waitFor(w -> find(w, JOptionPane.class, p -> true) != null);
		edt(() -> {
			find(header, JComboBox.class, c -> true).setSelectedItem("COMMA");
			return null;
		});
		answer(null, "Yes");
		edt(() -> {
			List<JComboBox> xy = new java.util.ArrayList<>();
			// Same collecting trick as in the build tests: the always-false predicate gathers
			// every combo box in order, and the first two are the X and Y choosers.
			find(importer, JComboBox.class, c -> !xy.add(c));
			xy.get(0).setSelectedItem("X");
			xy.get(1).setSelectedItem("Y");
			// Index 3 of the header ID, X, Y, DEPTH is DEPTH.
			find(importer, JList.class, l -> true).setSelectedIndex(3);
			return null;
		});
		click(importer, "OK");
		answer(null, "OK");

		// The point layer is named after the whole file name.
		MapPointLayer layer = PointLayerManager.getLayerByName("di_points.csv");
		List<MapPoint> points = layer.getPoints();
		assertEquals(2, points.size());
		assertEquals(412100, points.get(1).getX());
		assertEquals(285050, points.get(1).getY());
		// The extra field keeps the text as written, "7.0".
		assertEquals("7.0", points.get(1).getAuxiliaryAttributes().getAuxiliaryAttribute("DEPTH").getValue());
	}

	@Test
	void esriAsciiGridBecomesABinaryGridInTheSession() throws Exception {
		File asc = write("di_dem.asc", "ncols 3", "nrows 2", "xllcorner 412000", "yllcorner 285000", "cellsize 50",
				"NODATA_value -9999", "10 11 12", "14 15 16");
		menu("Import", "ESRI ASCII Grid (*.asc)");
		choose(asc);
		waitUntil(() -> grid("di_dem") != null, "grid in the session");

		// The binary copy is written beside the ASCII file and named after its base name.
		assertTrue(new File(dir.toFile(), "di_dem.bgrid").isFile());
		// cell centres: the first row of values is the northern one
		assertEquals(10, grid("di_dem").getValueAt(new Coord(412025, 285075)), 1e-6);
		// (412075, 285025) is the middle centre of the southern row, which holds 14 15 16.
		assertEquals(15, grid("di_dem").getValueAt(new Coord(412075, 285025)), 1e-6);
		// nodes run from 412025 to 412125 east and from 285025 to 285075 north: past them there is no value
		assertEquals(99999.99, grid("di_dem").getValueAt(new Coord(412130, 285070)), 0.01);
		assertEquals(99999.99, grid("di_dem").getValueAt(new Coord(412030, 285080)), 0.01);
		// The last node itself still has a value.
		assertEquals(16, grid("di_dem").getValueAt(new Coord(412125, 285025)), 1e-6);
	}

	@Test
	void asciiGridWithAnUpperCaseExtensionIsReadFromItsBinaryCopy() throws Exception {
		File asc = write("DI_UP.ASC", "ncols 3", "nrows 2", "xllcorner 412000", "yllcorner 285000", "cellsize 50",
				"NODATA_value -9999", "10 11 12", "14 15 16");
		menu("Import", "ESRI ASCII Grid (*.asc)");
		choose(asc);
		// Unlike the lower-case case, the grid keeps its full name, extension and all.
		waitUntil(() -> grid("DI_UP.ASC") != null, "grid in the session");

		assertEquals(15, grid("DI_UP.ASC").getValueAt(new Coord(412075, 285025)), 1e-6);
	}

	@Test
	void imagesAreGeoRegisteredByTheirWorldFileAndARotatedOneIsFlagged() throws Exception {
		Files.write(dir.resolve("di_map.png"), pngBytes());
		// World file lines are pixel width, two rotation terms, pixel height, then the centre of
		// the top-left pixel: 412005 − 10 / 2 = 412000 and 285195 + 10 / 2 = 285200 give the
		// corner checked below.
		write("di_map.pgw", "10", "0", "0", "-10", "412005", "285195");
		importImage("di_map.png");
		GeoregisteredImage gi = image("di_map.png");
		assertTrue(gi.isGeoRegistered());
		assertEquals(10, gi.getPixelSizeX());
		assertEquals(412000, gi.getTopLeftX());
		assertEquals(285200, gi.getTopLeftY());

		// a world file with a rotation term: the image still loads, with a warning
		Files.write(dir.resolve("di_turned.png"), pngBytes());
		// Non-zero rotation terms are what this import reports as a rotated image.
		write("di_turned.pgw", "10", "0.5", "0.5", "-10", "412005", "285195");
		menu("Import", "Image  [Including Geo-Registered Images]");
		choose(dir.resolve("di_turned.png").toFile());
		assertEquals("Image Is Rotated", title(waitFor(w -> find(w, JOptionPane.class, p -> true) != null)));
		answer(null, "OK");
		answer(null, "No");
		assertTrue(image("di_turned.png").isRotated());
	}

	@Test
	void changingImageCoordinatesWithoutEditingKeepsTheExtent() throws Exception {
		Files.write(dir.resolve("di_part.png"), pngBytes());
		// The corner works out as 412005.4 − 5 = 412000.4 and 285195.3 + 5 = 285200.3; pressing OK
		// without editing must keep these fractions.
		write("di_part.pgw", "10", "0", "0", "-10", "412005.4", "285195.3");
		importImage("di_part.png");
		GeoregisteredImage gi = image("di_part.png");
		treeMenu(o -> o == gi, "Change Image Co-ordinates");
		answer(null, "OK");
		// The corner is read on the event thread, after the dialog has been answered.
		assertEquals(412000.4, edt(gi::getTopLeftX), 1e-6);
		assertEquals(285200.3, edt(gi::getTopLeftY), 1e-6);
	}

	@Test
	void shapefileLinesBecomeSectionsPolygonsAShapeLayerAndPointsOneVertexShapes() throws Exception {
		// The attribute map holds one NAME value per shape, in shape order; it is reused below for
		// the point file.
		HashMap<String, List<String>> names = new HashMap<>();
		names.put("NAME", Arrays.asList("A"));
		File lines = dir.resolve("di_lines.shp").toFile();
		// One two-vertex line ending at easting 413200, which is the key `section` looks for.
		ShapefileWriter.writeLines(lines, Arrays.asList(shape(413000, 286000, 413200, 286150)), names, "NAME", null);
		importShapefile(lines, "Cross-Sections");
		waitUntil(() -> section(413200) != null, "section from the shapefile");
		assertEquals(2, section(413200).getMapLine().getCoordinates().size());

		File polys = dir.resolve("di_polys.shp").toFile();
		ShapefileWriter.writeLines(polys, Arrays.asList(shape(0, 0, 0, 10, 10, 10, 10, 0, 0, 0)), names, "NAME", null);
		for (String part : new String[] { "shp", "shx" }) {
			// a polygon record is laid out as a polyline record: only the shape type differs
			Path p = dir.resolve("di_polys." + part);
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(p)).order(ByteOrder.LITTLE_ENDIAN);
			// By the shapefile standard, byte 32 holds the shape type of the file header in both
			// .shp and .shx, and byte 108 holds the first record's type in .shp; 5 marks a
			// polygon.
			b.putInt(32, 5);
			if (part.equals("shp")) b.putInt(108, 5);
			Files.write(p, b.array());
		}
		importShapefile(polys, "Map Shapes");
		// This layer's name keeps the .shp extension, while the point layer below is named without
		// it.
		waitUntil(() -> shapeLayer("di_polys.shp") != null, "polygon layer");
		MapShape ring = shapeLayer("di_polys.shp").getShapes().get(0);
		assertEquals(5, ring.getNumVertices());
		assertEquals("A", ring.getAuxiliaryAttributes().getAuxiliaryAttribute("NAME").getValue());

		MapPoint well = new MapPoint();
		well.setX(412010);
		well.setY(285020);
		names.put("NAME", Arrays.asList("BH1"));
		File wells = dir.resolve("di_wells.shp").toFile();
		ShapefileWriter.writePoints(wells, Arrays.asList(well), names, "NAME", null);
		// Unlike `importShapefile`, no CRS dialog or load-as choice is answered for a point file.
		menu("Import", "Shapefile (*.shp)");
		choose(wells);
		waitUntil(() -> shapeLayer("di_wells") != null, "point layer");
		MapShape point = shapeLayer("di_wells").getShapes().get(0);
		assertEquals(1, point.getNumVertices());
		assertEquals(412010, point.getVertices().get(0).getX());
		assertEquals("BH1", point.getAuxiliaryAttributes().getAuxiliaryAttribute("NAME").getValue());
	}

	@Test
	void objFileIsAddedToTheModelledObjects() throws Exception {
		File obj = write("di_tunnel.obj", "v 0 0 0", "v 1 0 0", "v 0 1 0", "f 1 2 3");
		menu("Import", "3D Object (.obj)");
		choose(obj);
		// The object is matched by `File` equality with the path that was written.
		waitUntil(() -> SessionWorkspace.getModelledOBJObjects().stream().anyMatch(o -> o.getObj().equals(obj)),
				"OBJ object in the session");
		OBJObject o = SessionWorkspace.getModelledOBJObjects().stream().filter(x -> x.getObj().equals(obj)).findFirst().get();
		assertEquals("di_tunnel.obj", o.getName());
	}

	@Test
	void coloursAndGsi3dLegendSkipLinesThatAreNotColours() throws Exception {
		// Only the first line is valid. DI_BAD has a non-number, DI_OUT a component above 255, and
		// DI_SHORT only two components.
		File txt = write("di_colours.txt", "DI_CLAY\t200\t100\t50", "DI_BAD\tx\t1\t2", "DI_OUT\t300\t0\t0", "DI_SHORT\t1\t2");
		menu("Import", "Extra...", TEXT, "Colours");
		choose(txt);
		answer(null, "OK");
		// The legend line holds a code, a description and four numbers, of which the first three
		// are expected as the colour.
		File gleg = write("di_legend.gleg", "DI_SAND\tyellow sand\t250\t230\t120\t255");
		menu("Import", "Extra...", "GSI3D", "Import GSI3D Legend (*.GLEG) File");
		choose(gleg);
		answer(null, "OK");

		assertEquals(new Color(200, 100, 50), RockCodeLibrary.getColourByName("DI_CLAY"));
		assertEquals(new Color(250, 230, 120), RockCodeLibrary.getColourByName("DI_SAND"));
		// Whatever the library gives for a never-loaded name is the baseline that each skipped
		// name must match.
		Color unknown = RockCodeLibrary.getColourByName("DI_NEVER_LOADED");
		for (String skipped : new String[] { "DI_BAD", "DI_OUT", "DI_SHORT" }) {
			assertEquals(unknown, RockCodeLibrary.getColourByName(skipped), skipped);
		}
	}

	@Test
	void linesOfSectionGroupConsecutiveRowsByNameWithOptionalBoreholes() throws Exception {
		// The optional fourth value makes that vertex a `Borehole` with identifier 1001. DI_S2's
		// last row lacks a northing and adds no vertex, so it keeps two.
		File dat = write("di_sections.dat", "DI_S1\t412000\t285000", "DI_S1\t412100\t285100\t1001",
				"DI_S2\t412000\t285200", "DI_S2\t412200\t285200", "DI_S2\t412300");
		menu("Import", "Extra...", TEXT, "Lines Of Cross-Section (Alignments)");
		choose(dat);
		answer(null, "OK");

		List<? extends PointXY> s1 = named("DI_S1").getMapLine().getCoordinates();
		assertEquals(2, s1.size());
		assertEquals(1001, ((Borehole) s1.get(1)).getIdentifier());
		assertEquals(2, named("DI_S2").getMapLine().getCoordinates().size());
	}

	@Test
	void shapesGoToTheDefaultShapeGroupAndLatLongIsConvertedToTheNationalGrid() throws Exception {
		File txt = write("di_shapes.txt", "SHAPE", "412000 285000", "412100 285050");
		menu("Import", "Extra...", TEXT, "Shapes");
		choose(txt);
		// No means the coordinates are taken as they stand.
		answer(null, "No");
		waitUntil(() -> shapeAt(412100, 285050) != null, "shape in the default group");
		assertEquals(2, shapeAt(412100, 285050).getNumVertices());

		File wgs = write("di_latlong.txt", "POLYGON", "-1.5 52.0", "-1.49 52.01");
		menu("Import", "Extra...", TEXT, "Shapes");
		choose(wgs);
		// Yes converts the longitude and latitude pairs; the ranges below only bound the converted
		// first vertex.
		answer(null, "Yes");
		waitUntil(() -> SessionWorkspace.getDefaultShapeGroup().getGenericGeometry().size() >= 2, "converted shape");
		List<GenericGeometry> all = SessionWorkspace.getDefaultShapeGroup().getGenericGeometry();
		// The newest shape is the last one in the default group.
		PointXY first = ((MapShape) all.get(all.size() - 1)).getVertices().get(0);
		assertTrue(first.getX() > 430000 && first.getX() < 440000, "easting " + first.getX());
		assertTrue(first.getY() > 230000 && first.getY() < 240000, "northing " + first.getY());
	}

	@Test
	void contoursTakeTheirElevationFromTheFirstZ() throws Exception {
		// The second contour's first vertex has no z, so its elevation comes from the next vertex,
		// which gives 60.
		File txt = write("di_contours.txt", "CONTOUR", "412000\t285000\t50", "412100\t285100\t55", "LINE",
				"412000\t285100", "412100\t285200\t60");
		menu("Import", "Extra...", TEXT, "Elevation Contours");
		choose(txt);
		waitUntil(() -> contourMap("di_contours.txt") != null, "contour map");

		ContourMap cm = contourMap("di_contours.txt");
		assertEquals(2, cm.getContours().size());
		assertEquals(50, cm.getContours().get(0).getElevation());
		assertEquals(60, cm.getContours().get(1).getElevation());
	}

	@Test
	void gocadTSurfBecomesAMeshWrittenToTheWorkspace() throws Exception {
		File ts = write("di_surf.ts", "GOCAD TSurf 1", "HEADER {", "*solid*color: 0.5 1 0", "}", "TFACE",
				"VRTX 1 412000 285000 10", "VRTX 2 412200 285000 12", "VRTX 3 412000 285200 11",
				"PVRTX 4 412200 285200 15", "TRGL 1 2 3", "TRGL 2 4 3", "END");
		// The mesh file is deleted first, so `isFile` at the end proves this import wrote it.
		File written = new File(SessionWorkspace.getWorkspacePath(), "di_surf.ts.tin.goml");
		written.delete();
		menu("Import", "Extra...", "GOCAD", "TSurf (*.TS) File");
		choose(ts);
		// The report dialog is hidden so that it does not stay open over later steps.
		Window report = waitFor(w -> "Triangle Mesh Loaded".equals(title(w)));
		edt(() -> {
			report.setVisible(false);
			return null;
		});

		TriangleMesh mesh = SessionWorkspace.getLoadedMeshes().stream().filter(m -> "di_surf.ts".equals(m.getName()))
				.findFirst().get();
		assertEquals(4, mesh.getVertices().size());
		assertEquals(2, mesh.getTriangles().size());
		// Vertex 4 comes from the PVRTX line.
		assertEquals(15, mesh.getVertices().get(3).getZ());
		assertTrue(written.isFile(), written.getPath());
	}

	private void importImage(String name) throws Exception {
		menu("Import", "Image  [Including Geo-Registered Images]");
		choose(dir.resolve(name).toFile());
		answer(null, "No");
	}

	private static void importShapefile(File shp, String loadAs) throws Exception {
		menu("Import", "Shapefile (*.shp)");
		choose(shp);
		// Each shapefile import here first accepts the coordinate system dialog as it stands, then
		// picks what to load the file as.
		click(waitFor(w -> w instanceof CRSDialog), "OK");
		answer(null, loadAs);
	}

	private File write(String name, String... lines) throws Exception {
		return Files.write(dir.resolve(name), Arrays.asList(lines)).toFile();
	}

	/** A 2 x 2 RGB PNG. */
	private static byte[] pngBytes() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static MapShape shape(double... xy) {
		MapShape s = new MapShape();
		for (int i = 0; i < xy.length; i += 2) {
			s.addCoord(new Coord(xy[i], xy[i + 1]));
		}
		return s;
	}

	private static String title(Window w) {
		// Frames and other non-dialog windows give null, so `title` never matches them.
		return w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
	}

	private static Grid2DDataObject grid(String name) {
		for (GridDataObject g : SessionWorkspace.getLoadedGrids()) {
			if (name.equals(g.getName())) return (Grid2DDataObject) g;
		}
		return null;
	}

	private static GeoregisteredImage image(String name) {
		for (GenericImage i : SessionWorkspace.getLoadedImages()) {
			if (name.equals(i.getFile().getName())) return (GeoregisteredImage) i;
		}
		// Images are looked up only after their import has returned, so a missing one fails at
		// once instead of being polled.
		throw new AssertionError("no image " + name);
	}

	private static CrossSection section(double eastingOfLastVertex) {
		for (CrossSection cs : SessionWorkspace.getCrossSections()) {
			List<? extends PointXY> v = cs.getMapLine().getCoordinates();
			// The easting is compared exactly, which works because the shapefile stores 413200
			// unchanged.
			if (v.size() > 0 && v.get(v.size() - 1).getX() == eastingOfLastVertex) return cs;
		}
		return null;
	}

	private static CrossSection named(String name) {
		return SessionWorkspace.getCrossSections().stream().filter(cs -> name.equals(cs.getName())).findFirst().get();
	}

	private static MapShapeLayer shapeLayer(String name) {
		for (MapShapeLayer l : ShapeLayerManager.getAllLayers()) {
			if (name.equals(l.getName())) return l;
		}
		return null;
	}

	private static MapShape shapeAt(double x, double y) {
		// The default group can still be null before the first shape import.
		if (SessionWorkspace.getDefaultShapeGroup() == null) return null;
		for (GenericGeometry g : SessionWorkspace.getDefaultShapeGroup().getGenericGeometry()) {
			for (PointXY p : ((MapShape) g).getVertices()) {
				if (p.getX() == x && p.getY() == y) return (MapShape) g;
			}
		}
		return null;
	}

	private static ContourMap contourMap(String name) {
		// `orElse(null)` lets `waitUntil` poll this helper until the contour map arrives.
		return SessionWorkspace.getContourMaps().stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null);
	}
}
