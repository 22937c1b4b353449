/*
 * Drives the running program through `SwingDriver`'s static helpers: menu paths, file choosers,
 * tree context menus, dialog answers and polling. Every test acts on the same loaded small
 * project. Grids, layers and correlation lines therefore build up in the session as tests run,
 * which is why each test uses names and rock codes of its own. Menu actions finish in the
 * background, so results are awaited with `waitUntil` before they are checked. Private helpers
 * import grids and shapefiles and add correlation lines to section AB.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.pick;
import static ogms.uicomponents.SwingDriver.treeMenu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ogms.api.chaffinch.FastGrid;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.CRSDialog;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CorrelatedExtent;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;

/**
 * The Advanced menu's section and geology tools run on section AB (w 0 at x 400000 to w 1000 at x 401000,
 * along y 300000) of the small project, each on lines of a rock code of its own.
 */
class AdvancedMenuTest {

	/**
	 * Set once by `SmallProject.load` and shared by every test for the files they write.
	 */
	static Path dir;

	@BeforeAll
	static void load() throws Exception {
		dir = SmallProject.load();
	}

	@Test
	void terrainProfilesFollowTheSurfaceLayerGrid() throws Exception {
		// a plane rising 2 m per 100 m eastwards: 22 m at x 400000, 42 m at x 401000
		StringBuilder asc = new StringBuilder("ncols 13\nnrows 3\nxllcorner 399850\nyllcorner 299850\ncellsize 100\nNODATA_value -9999\n");
		// Cell centres fall at x 399900 + 100 × col, and every row is the same. Column 1 (x
		// 400000) holds 22 and column 11 (x 401000) holds 42, and the three rows span y 300000.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 13; col++) {
				// Values are space-separated, and the last of each row ends the line.
				asc.append(20 + 2 * col).append(col < 12 ? " " : "\n");
			}
		}
		File grid = Files.writeString(dir.resolve("dtm.asc"), asc).toFile();
		menu("Import", "ESRI ASCII Grid (*.asc)");
		choose(grid);
		// The import finishes in the background, so the grid is awaited by name.
		waitUntil(() -> SessionWorkspace.getLoadedGrids().stream().anyMatch(g -> "dtm".equals(g.getName())), "grid loaded");
		treeMenu(o -> o instanceof Grid2DDataObject && "dtm".equals(((Grid2DDataObject) o).getName()), "Set As 'Surface Layer'");
		waitUntil(() -> SessionWorkspace.getModelCap() != null, "surface layer set");

		menu("Advanced", "Tools", "Load Terrain Profiles For All Cross-Sections");
		waitUntil(() -> SmallProject.section().getProfile() != null
				&& "dtm".equals(SmallProject.section().getProfile().getProfileSource()), "profile loaded");
		List<WZVertex> profile = SmallProject.section().getProfile().getProfileLines().get(0).getVertices();
		assertEquals(0, profile.get(0).getW(), 1e-6);
		assertEquals(1000, profile.get(profile.size() - 1).getW(), 1e-6);
		for (WZVertex v : profile) {
			// 22 m plus 2 m per 100 m of w; at w 500 that is 32 m.
			assertEquals(22 + v.getW() / 50, v.getZ(), 1e-3, "elevation at w " + v.getW());
		}
	}

	@Test
	void boreholesCreatedOnAGridStandOnItsCellCentres() throws Exception {
		Grid2DDataObject bhs = importSmallGrid("bhs");
		treeMenu(o -> o == bhs, "Create Boreholes On Grid");
		waitUntil(() -> SessionWorkspace.getBoreholeDatasets().stream().anyMatch(d -> "bhs".equals(d.getName())), "boreholes");

		BoreholeDataset bds = SessionWorkspace.getBoreholeDatasets().stream().filter(d -> "bhs".equals(d.getName())).findFirst().get();
		// One borehole per cell of the 3 × 2 grid. The first stands on the lower-left cell centre,
		// 25 m in from the corner (412000, 285000).
		assertEquals(6, bds.getBoreholes().size());
		assertEquals(412025, bds.getBoreholes().get(0).getX(), 1e-6);
		assertEquals(285025, bds.getBoreholes().get(0).getY(), 1e-6);
	}

	@Test
	void resampledGridKeepsItsTopRowInPlace() throws Exception {
		Grid2DDataObject rs = importSmallGrid("rs");
		treeMenu(o -> o == rs, "Resample");
		answer("2", "OK");
		// The output path is the source grid's path with the resample suffix, so the test can wait
		// for that file to appear.
		File out = new File(rs.getFastGrid().getFilePath() + "_RESAMPLE_X_2.BGRID");
		waitUntil(out::exists, "resampled grid");

		// factor 2 keeps the top row only, whose nodes stand at northing 285075
		FastGrid resampled = new FastGrid(out.getPath());
		assertEquals(1, resampled.getMetadata().getNrows());
		assertEquals(285075, resampled.getMetadata().getYllnode(), 1e-3);
	}

	@Test
	void resampledGridKeepsTheNodataValueOfItsSource() throws Exception {
		// a 3 x 2 grid file of nodata cells marked -9999, as a model build writes its grids, read back as a 2D grid
		File file = dir.resolve("nd.bgrid").toFile();
		Grid2DDataObject.createAndInitializeGrid(file.getPath(), 412025, 285025, 2, 3, 50, -9999, Float.NaN);
		menu("Import", "Extra...", "Groundhog Format", "2D Grid");
		choose(file);
		// The Groundhog import lands among the modelled grids, not the loaded ones.
		waitUntil(() -> SessionWorkspace.getModelledGrids() != null && !SessionWorkspace.getModelledGrids().isEmpty(), "grid read");
		// Found by its file path, since the import gives it no name the test set.
		treeMenu(o -> o instanceof Grid2DDataObject && file.getPath().equals(((Grid2DDataObject) o).getFastGrid().getFilePath()), "Resample");
		answer("2", "OK");
		File out = new File(file.getPath() + "_RESAMPLE_X_2.BGRID");
		waitUntil(out::exists, "resampled grid");

		// the copied cell still reads as nodata
		assertNull(new FastGrid(out.getPath()).getClosestPoint(new Point2D.Float(412025, 285075)));
	}

	/** Imports a 3 x 2 ESRI ASCII grid of 50 m cells from (412000, 285000) under the given name. */
	private Grid2DDataObject importSmallGrid(String name) throws Exception {
		// Rows run north to south, so 10 11 12 is the top row and 14 15 16 the bottom.
		File grid = Files.write(dir.resolve(name + ".asc"), List.of("ncols 3", "nrows 2", "xllcorner 412000", "yllcorner 285000",
				"cellsize 50", "NODATA_value -9999", "10 11 12", "14 15 16")).toFile();
		menu("Import", "ESRI ASCII Grid (*.asc)");
		choose(grid);
		waitUntil(() -> SessionWorkspace.getLoadedGrids().stream().anyMatch(g -> name.equals(g.getName())), "grid loaded");
		return (Grid2DDataObject) SessionWorkspace.getLoadedGrids().stream().filter(g -> name.equals(g.getName())).findFirst().get();
	}

	@Test
	void autosnapSnapsEndsNearTheSectionEndAndJoinsAnEndNearAnotherLine() throws Exception {
		// With tolerance 0.5: SAND starts 0.3 from the section end at w 0, so it snaps there. SILT
		// ends at (300, 20.3), 0.3 above SAND. SILT's start at (200, 40) is far from all else, so
		// SILT keeps its two vertices.
		CorrelationLine sand = line("SAND", 0.3, 20, 600, 20);
		CorrelationLine silt = line("SILT", 200, 40, 300, 20.3);
		menu("Advanced", "Tools", "Autosnap All Sections");
		answer("0.5", "OK");
		// the SAND line takes a node where the SILT line ends on it; its start is snapped to the section's end
		waitUntil(() -> sand.getNumVertices() == 3, "node added to SAND");
		assertEquals(300, sand.getVertices().get(1).getW(), 1e-9);
		assertEquals(20.3, sand.getVertices().get(1).getZ(), 1e-9);
		assertTrue(sand.getFirstVertex().getSnappedObject() instanceof SectionExtentSnapObject);
		assertEquals(2, silt.getNumVertices());
	}

	@Test
	void correlatedExtentsRunAlongTheMapLineAndPredictedSidesPointAtThem() throws Exception {
		line("MUD", 100, 10, 400, 12, 700, 10);
		menu("Advanced", "Geology", "Calculate Correlated Extents For All Cross-Sections");
		// The calculation runs in the background, so the extent is awaited before it is read.
		waitUntil(() -> SmallProject.section().getCorrelatedExtentForRockCode("mud") != null, "extents calculated");
		CorrelatedExtent extent = SmallProject.section().getCorrelatedExtentForRockCode("mud");
		List<? extends PointXY> trace = extent.getListMapLines().get(0).getCoordinates();
		assertEquals(3, trace.size());
		// Along AB, w adds to x 400000 at y 300000, so w 100 to w 700 becomes x 400100 to 400700,
		// one trace point per vertex.
		assertEquals(400100, trace.get(0).getX(), 1e-6);
		assertEquals(400700, trace.get(2).getX(), 1e-6);
		assertEquals(300000, trace.get(2).getY(), 1e-6);

		// two MUD croplines running north through the ends of the extent: the unit lies east of the
		// western one (right of it) and west of the eastern one (left of it)
		HashMap<String, List<String>> names = new HashMap<>();
		names.put("NAME", Arrays.asList("MUD", "MUD"));
		File shp = dir.resolve("crops.shp").toFile();
		// Both lines are drawn south to north, which sets what left and right mean for the side
		// attribute.
		ShapefileWriter.writeLines(shp, Arrays.asList(shape(400100, 299900, 400100, 300100), shape(400700, 299900, 400700, 300100)),
				names, "NAME", null);
		importShapefile(shp);
		menu("Advanced", "Geology", "Predict Geology Presence Side");
		// The layer and then its attribute are picked in two dialogs in turn.
		pick("crops.shp");
		pick("NAME");
		answer(null, "Overwrite all information");
		answer(null, "OK"); // "Sides predicted for attribute NAME"
		List<MapShape> crops = ShapeLayerManager.getLayer("crops.shp").getShapes();
		// Awaits the second shape's side, then reads both.
		waitUntil(() -> crops.get(1).getSideAttribute() != null, "sides predicted");
		assertEquals("RIGHT", crops.get(0).getSideAttribute());
		assertEquals("LEFT", crops.get(1).getSideAttribute());
	}

	@Test
	void unitBaseLineworkLeavesOutTheStretchSharedWithTheUnitAbove() throws Exception {
		// the lower unit's outline runs along the upper unit's from (400300, 300600) to (400400, 300600)
		HashMap<String, List<String>> names = new HashMap<>();
		names.put("NAME", Arrays.asList("UPPER"));
		File upper = dir.resolve("upper.shp").toFile();
		ShapefileWriter.writeLines(upper, Arrays.asList(shape(400300, 300600, 400400, 300600, 400400, 300800, 400300, 300600)),
				names, "NAME", null);
		names.put("NAME", Arrays.asList("LOWER"));
		File lower = dir.resolve("lower.shp").toFile();
		// The closed outline runs 400200 → 400300 → 400400 → 400500 and back to 400200. Its middle
		// stretch at y 300600 is the one the upper outline shares.
		ShapefileWriter.writeLines(lower, Arrays.asList(shape(400200, 300500, 400300, 300600, 400400, 300600, 400500, 300500, 400200, 300500)),
				names, "NAME", null);
		importShapefile(upper);
		importShapefile(lower);

		menu("Advanced", "Geology", "Extract Unit Base Linework From Outcrop Map");
		Window dialog = waitFor(w -> w instanceof CascadingListFilterDialog);
		// Each layer is selected by its name in the dialog's list and moved to the selection,
		// upper first.
		for (String layer : new String[] { "upper.shp", "lower.shp" }) {
			edt(() -> {
				JList<?> list = find(dialog, JList.class, l -> true);
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (layer.equals(list.getModel().getElementAt(i))) {
						list.setSelectedIndex(i);
					}
				}
				return null;
			});
			click(dialog, "Copy to selection >>>");
		}
		click(dialog, "Apply");
		// The extraction rewrites the shape in place, so the test waits until its first vertex
		// becomes 400400, the east end of the shared stretch.
		waitUntil(() -> ShapeLayerManager.getLayer("lower.shp").getShapes().get(0).getFirstCoordinate().getX() == 400400, "base extracted");
		List<MapShape> bases = ShapeLayerManager.getLayer("lower.shp").getShapes();
		assertEquals(1, bases.size());
		// from the shared stretch's east end round to its west end, the closing node taken twice where the arcs join
		assertEquals(Arrays.asList(400400.0, 400500.0, 400200.0, 400200.0, 400300.0),
				bases.get(0).getVertices().stream().map(PointXY::getX).toList());
	}

	/** Adds a correlation line of this rock code to section AB through the given w, z pairs. */
	private static CorrelationLine line(String rockCode, double... wz) throws Exception {
		CrossSection cs = SmallProject.section();
		CorrelationLine line = new CorrelationLine();
		line.setRockCode(rockCode);
		for (int i = 0; i < wz.length; i += 2) {
			line.addVertex(wz[i], wz[i + 1]);
		}
		edt(() -> {
			cs.addCorrelationLine(line);
			return null;
		});
		return line;
	}

	/**
	 * Builds a shape from x, y pairs in the given order.
	 */
	private static MapShape shape(double... xy) {
		MapShape s = new MapShape();
		for (int i = 0; i < xy.length; i += 2) {
			s.addCoord(new Coord(xy[i], xy[i + 1]));
		}
		return s;
	}

	/**
	 * Accepts the CRS dialog and loads the file as map shapes, then waits for a layer named after
	 * the file.
	 */
	private static void importShapefile(File shp) throws Exception {
		menu("Import", "Shapefile (*.shp)");
		choose(shp);
		click(waitFor(w -> w instanceof CRSDialog), "OK");
		answer(null, "Map Shapes");
		waitUntil(() -> ShapeLayerManager.getLayer(shp.getName()) != null, shp.getName() + " loaded");
	}
}
