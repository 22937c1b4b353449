/*
 * Builds layer models through the workspace tree's menus and checks the grids that come out. Most
 * tests put boreholes, a cross-section and a ground grid into the session on the Swing event
 * thread, or import them through the menus. They then choose Build on the model's tree node and
 * poll until the build thread has filled in the layers. The `model` and `layer` helpers stand in
 * for the New Model and New Layer dialogs. The IDW test instead drives those dialogs itself and
 * reads the layer's settings back through Edit Layer. `clayBase` and `cell` tie the borehole
 * positions to exact cells of a 5 by 5 grid.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import ogms.uicomponents.interpolation.ModelLayerDialog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.interpolation.InterpolationType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

/**
 * Builds layer models in the running program from the model's Build item in the workspace tree: a two-layer
 * model, layer A from boreholes and layer B from boreholes and a cross-section's correlation line by natural
 * neighbour, both capped by a ground grid in the session; and a model made through New Model and New Layer
 * whose layer is interpolated by inverse distance weighting.
 */
public class BuildModelTest {

	/**
	 * JUnit makes a fresh directory for each test; it serves as the project directory, the model's
	 * data folder and the home of every file written here.
	 */
	@TempDir
	Path dir;

	@Test
	void buildGivesEachLayerAGridFromBoreholesAndSections() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Model boreholes");
		// Each triple is x, y and collar height, so the four holes sit on the corners of a 100 m
		// square with collars rising 2 m from one to the next.
		for (double[] p : new double[][] { { 0, 0, 100 }, { 100, 0, 102 }, { 0, 100, 104 }, { 100, 100, 106 } }) {
			Borehole bh = new Borehole();
			// The coordinates are doubles, so the names read like "M100.0_0.0" for the point (100,
			// 0).
			bh.setName("M" + p[0] + "_" + p[1]);
			bh.setX(p[0]);
			bh.setY(p[1]);
			bh.setZ(p[2]);
			bh.setStartHeight(p[2]);
			IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
			// Interval tops and bases are depths below the start height: at the 102 m collar, A's
			// base is at 100 m and B's base at 97 m.
			log.addMarker(interval(0, 2, "A"));
			log.addMarker(interval(2, 5, "B"));
			// the base of the lowest interval is the end of the hole, not a base of B
			log.addMarker(interval(5, 8, "C"));
			bh.addLog(log);
			bds.addBorehole(bh);
		}
		// a section across the middle whose line for B lies at 90 m
		CrossSection cs = new CrossSection();
		cs.setName("Model section");
		// The section's map line runs west to east along y = 50, halfway between the two rows of
		// boreholes.
		cs.getMapLine().addPosition(new Coord(0, 50));
		cs.getMapLine().addPosition(new Coord(100, 50));
		CorrelationLine line = new CorrelationLine();
		line.setRockCode("B");
		line.addVertex(10, 90);
		line.addVertex(50, 90);
		line.addVertex(90, 90);
		cs.addCorrelationLine(line);
		Grid2DDataObject dtm = Grid2DDataObject.createAndInitializeGrid(new File(dir.toFile(), "dtm.bgrid").getPath(),
				-50, -50, 25, 25, 10, -9999, 110);
		dtm.setName("Model ground");

		// what New Model's Apply leaves in the session
		LayerModel model = model("Model ground");
		model.setDataFolder(dir.toString());
		// A takes only the boreholes, while B also takes the section, which is what lets B's
		// minimum drop below the borehole values.
		model.addLayer(layer("A", InterpolationType.SIBSON, bds, false));
		model.addLayer(layer("B", InterpolationType.SIBSON, bds, true));
		// `SwingDriver.edt` takes a callable, hence the `return null`; the model is added last,
		// after the dataset, section and grid that its layers and clip name refer to.
		SwingDriver.edt(() -> {
			SessionWorkspace.setCurrentProjectDirectory(dir.toFile());
			SessionWorkspace.addBoreholeDataset(bds);
			SessionWorkspace.addGeologicalObject(cs);
			SessionWorkspace.addGridDataObject(dtm);
			SessionWorkspace.addModel(model);
			return null;
		});

		// The node is picked by identity with the model object, not by its name.
		SwingDriver.treeMenu(o -> o == model, "Build");
		// the build runs on a thread of its own; the model's time stamp is set when every layer is done
		long deadline = System.currentTimeMillis() + 60_000;
		while (model.getAuxiliaryAttributes().getAttributeValue("__TIMESTAMP__").isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		ModelLayer a = model.getLayers().get(0);
		ModelLayer b = model.getLayers().get(1);
		assertTrue(a.getLayerDataAsGrid() != null && b.getLayerDataAsGrid() != null, "both layers built");
		// The folder name Two comes from `model()`, and each grid file is named after its layer.
		assertTrue(new File(dir.toFile(), "MODELS/Two/A.bgrid").isFile() && new File(dir.toFile(), "MODELS/Two/B.bgrid").isFile(), "grids in the project's MODELS folder");
		// The master grid is 10 by 10 cells, so the built grid holds 100 values.
		assertEquals(100, a.getLayerDataAsGrid().getAllValues().size());
		// base of A lies 2 m below collars at 100..106 m
		assertTrue(a.getMinVal() >= 98 - 1e-6 && a.getMaxVal() <= 104 + 1e-6, a.getMinVal() + ".." + a.getMaxVal());
		// B runs between the boreholes (95..101 m) and the section line (90 m)
		assertTrue(b.getMinVal() >= 90 - 1e-6 && b.getMinVal() < 95 && b.getMaxVal() <= 101 + 1e-6, b.getMinVal() + ".." + b.getMaxVal());
	}

	@Test
	void aBuiltLayersTreeLabelGivesItsAreaFromTheSquaredCellSize() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Area boreholes");
		// All four collars are at 100 m, so A's base is flat at 98 m. Only the area in the label
		// matters here.
		for (double[] p : new double[][] { { 0, 0 }, { 100, 0 }, { 0, 100 }, { 100, 100 } }) {
			Borehole bh = new Borehole();
			bh.setName("R" + p[0] + "_" + p[1]);
			bh.setX(p[0]);
			bh.setY(p[1]);
			bh.setZ(100);
			bh.setStartHeight(100);
			IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
			log.addMarker(interval(0, 2, "A"));
			log.addMarker(interval(2, 5, "B"));
			bh.addLog(log);
			bds.addBorehole(bh);
		}
		Grid2DDataObject dtm = Grid2DDataObject.createAndInitializeGrid(new File(dir.toFile(), "dtm.bgrid").getPath(),
				-50, -50, 25, 25, 10, -9999, 110);
		dtm.setName("Area ground");
		LayerModel model = model("Area ground");
		model.setDataFolder(dir.toString());
		ModelLayer a = layer("A", InterpolationType.SIBSON, bds, false);
		model.addLayer(a);
		edt(() -> {
			SessionWorkspace.setCurrentProjectDirectory(dir.toFile());
			SessionWorkspace.addBoreholeDataset(bds);
			SessionWorkspace.addGridDataObject(dtm);
			SessionWorkspace.addModel(model);
			return null;
		});
		treeMenu(o -> o == model, "Build");
		waitUntil(() -> !model.getAuxiliaryAttributes().getAttributeValue("__TIMESTAMP__").isEmpty(), "model built");
		String label = edt(() -> {
			// The tree is found as the first `JTree` inside the main window's `DataTreePanel`.
			JTree tree = find(find(SessionWorkspace.getMainWindow(), DataTreePanel.class, t -> true), JTree.class, t -> true);
			// `getRowCount` is read again on every pass, so the rows that appear when the model's
			// row is expanded are reached by the same loop.
			for (int row = 0; row < tree.getRowCount(); row++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
				if (node.getUserObject() == model) {
					tree.expandRow(row);
				}
				if (node.getUserObject() == a) {
					// The node is rendered as an unselected, unfocused leaf, and the label text
					// comes from the renderer component, which is assumed to be a `JLabel`.
					return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, row, false)).getText();
				}
			}
			return null;
		});
		// all 100 cells of 10 m by 10 m lie under the ground
		assertTrue(label != null && label.contains("Area: 10000.00"), label);
	}

	@Test
	void idwLayerFromTheLayerDialogHonoursTheBoreholesAndFollowsItsPower() throws Exception {
		RunningProgram.start();
		// 5 boreholes on cell centres, collars at 100 m, CLAY bases on the plane 80 + x / 50 + y / 100
		double[][] holes = { { 50, 50 }, { 450, 50 }, { 250, 250 }, { 50, 450 }, { 450, 450 } };
		// An AGS table is a GROUP row, then HEADING, UNIT and TYPE rows, then DATA rows; LOCA
		// holds positions and ground levels, and GEOL holds the intervals.
		List<String> loca = new ArrayList<>(List.of("\"GROUP\",\"LOCA\"", "\"HEADING\",\"LOCA_ID\",\"LOCA_NATE\",\"LOCA_NATN\",\"LOCA_GL\"",
				"\"UNIT\",\"\",\"m\",\"m\",\"m\"", "\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"2DP\""));
		List<String> geol = new ArrayList<>(List.of("\"GROUP\",\"GEOL\"", "\"HEADING\",\"LOCA_ID\",\"GEOL_TOP\",\"GEOL_BASE\",\"GEOL_GEOL\"",
				"\"UNIT\",\"\",\"m\",\"m\",\"\"", "\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"X\""));
		for (double[] h : holes) {
			String id = "\"DATA\",\"C" + (int) h[0] + "_" + (int) h[1] + "\",";
			double depth = 100 - clayBase(h[0], h[1]);
			loca.add(id + String.format("\"%.2f\",\"%.2f\",\"100.00\"", h[0], h[1]));
			geol.add(id + String.format("\"0.00\",\"%.2f\",\"CLAY\"", depth));
			geol.add(id + String.format("\"%.2f\",\"30.00\",\"SAND\"", depth));
		}
		// GEOL rows go after all LOCA rows, so the file holds the two groups one after the other.
		loca.addAll(geol);
		menu("Import", "AGS Data Format Tables (v3.1 & v4)");
		choose(Files.write(dir.resolve("clay.ags"), loca).toFile());
		answer(null, "OK");
		// Five rows of five 120 m values over 100 m cells from (0, 0) put cell centres at 50, 150
		// … 450, which is where the boreholes stand.
		String ground = "120 120 120 120 120";
		menu("Import", "ESRI ASCII Grid (*.asc)");
		choose(Files.write(dir.resolve("ground.asc"), List.of("ncols 5", "nrows 5", "xllcorner 0", "yllcorner 0",
				"cellsize 100", "NODATA_value -9999", ground, ground, ground, ground, ground)).toFile());
		// The grid is looked up as "ground", the file name without its extension.
		waitUntil(() -> SessionWorkspace.getLoadedGrids().stream().anyMatch(g -> "ground".equals(g.getName())), "grid loaded");
		// model layers are kept in the project folder
		menu("Session", "Save Project (*.gop)");
		choose(new File(dir.toFile(), "clay.gop"));
		answer(null, "OK");

		treeMenu(o -> "Layer Models".equals(o), "New Model");
		Window newModel = waitFor(w -> w instanceof ModelDialog);
		edt(() -> {
			List<JTextField> fields = new ArrayList<>();
			// `List.add` returns true, so the predicate is always false: `find` visits every text
			// field, collecting them in order, and matches none.
			find(newModel, JTextField.class, f -> !fields.add(f));
			// name, then x minimum, maximum and cell size, columns, then y minimum and maximum
			String[] text = { "Clay model", "0", "500", "100", null, "0", "500" };
			for (int i = 0; i < text.length; i++) {
				if (text[i] != null) {
					fields.get(i).setText(text[i]);
				}
			}
			// The first combo box in the dialog is taken to be the capping grid.
			find(newModel, JComboBox.class, c -> true).setSelectedItem("ground");
			return null;
		});
		click(newModel, "Apply");
		waitUntil(() -> SessionWorkspace.hasModels() && SessionWorkspace.getModels().stream().anyMatch(m -> "Clay model".equals(m.getName())), "model made");
		LayerModel model = (LayerModel) SessionWorkspace.getModels().stream().filter(m -> "Clay model".equals(m.getName())).findFirst().get();

		treeMenu(o -> o == model, "New Layer");
		Window layerDialog = waitFor(w -> w instanceof ModelLayerDialog);
		click(layerDialog, "Add an input data source to this layer");
		// The imported dataset is named after its file, clay.ags.
		pick(SessionWorkspace.getBoreholeDatasets().stream().filter(d -> "clay.ags".equals(d.getName())).findFirst().get());
		Window mapping = waitFor(w -> w instanceof TabularFieldMappingInputDialog);
		edt(() -> {
			// Only the combo box still showing the placeholder is set, so any other mapping the
			// dialog filled in is left alone.
			find(mapping, JComboBox.class, c -> ">>> SELECT FIELD <<<".equals(c.getSelectedItem())).setSelectedItem("GEOL_GEOL");
			return null;
		});
		click(mapping, "OK");
		pick("CLAY");
		answer(null, "Yes"); // ignore contacts at the bottom of the boreholes
		// The defaults are checked before the point count is lowered to 4, so both the defaults
		// and the saved value are covered.
		JTextField[] idw = idwFields(layerDialog, InterpolationType.IDW);
		assertEquals("5", idw[0].getText());
		assertEquals("2", idw[1].getText());
		JTextField points = idw[0];
		edt(() -> {
			points.setText("4");
			return null;
		});
		click(layerDialog, "Apply");
		// Both conditions are needed: the layer must be in the model and the dialog closed before
		// Build is chosen.
		waitUntil(() -> model.getLayerCount() == 1 && !layerDialog.isShowing(), "layer applied");
		ModelLayer layer = model.getLayers().get(0);

		treeMenu(o -> o == model, "Build");
		waitUntil(() -> layer.getLayerDataAsGrid() != null, "layer built");
		Grid2DDataObject built = layer.getLayerDataAsGrid();
		// the grid reads its file, which the next build writes again
		List<Double> power2 = built.getAllValues();
		// Each hole sits on a cell centre, where inverse distance weighting returns the data value
		// itself, so these cells match `clayBase` whatever the power.
		for (double[] h : holes) {
			assertEquals(clayBase(h[0], h[1]), cell(power2, h[0], h[1]), 1e-6);
		}

		// the layer shows in the tree once its model's node is opened
		edt(() -> {
			JTree tree = find(find(SessionWorkspace.getMainWindow(), DataTreePanel.class, t -> true), JTree.class, t -> true);
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject() == model) {
					tree.expandRow(row);
				}
			}
			return null;
		});
		// The layer node only exists in the tree once the model row above has been expanded.
		treeMenu(o -> o == layer, "Edit Layer");
		Window editDialog = waitFor(w -> w instanceof ModelLayerDialog);
		// Passing null leaves the algorithm the dialog loaded, so the fields show what the first
		// Apply saved: 4 points and power 2.
		idw = idwFields(editDialog, null);
		assertEquals("4", idw[0].getText());
		assertEquals("2", idw[1].getText());
		JTextField power = idw[1];
		edt(() -> {
			power.setText("1");
			return null;
		});
		click(editDialog, "Apply");
		waitUntil(() -> !editDialog.isShowing(), "layer applied");
		treeMenu(o -> o == model, "Build");
		// The rebuild is detected by the layer holding a new grid object, not by a change of
		// values.
		waitUntil(() -> layer.getLayerDataAsGrid() != built, "layer rebuilt");
		List<Double> power1 = layer.getLayerDataAsGrid().getAllValues();
		// Of the 25 cells, only the 5 under boreholes keep their values when the power changes
		// from 2 to 1, which leaves 25 − 5 = 20.
		int changed = 0;
		for (int i = 0; i < 25; i++) {
			changed += power1.get(i).equals(power2.get(i)) ? 0 : 1;
		}
		for (double[] h : holes) {
			assertEquals(clayBase(h[0], h[1]), cell(power1, h[0], h[1]), 1e-6);
		}
		// between the boreholes the weights change, and so the values
		assertEquals(20, changed);
	}

	@Test
	void aNewModelWhoseExtentIsTakenFromAShapeLayerKeepsItAsItsBoundary() throws Exception {
		// The new model's extent comes from a shape layer of the loaded small project.
		SmallProject.load();
		MapShapeLayer streams = ShapeLayerManager.getLayer(SmallProject.SHAPE_LAYER + ".shp");
		treeMenu(o -> "Layer Models".equals(o), "New Model");
		Window newModel = waitFor(w -> w instanceof ModelDialog);
		click(newModel, "Extent From Shape");
		pick(streams);
		edt(() -> {
			List<JTextField> fields = new ArrayList<>();
			find(newModel, JTextField.class, f -> !fields.add(f));
			fields.get(0).setText("Bounded model");
			// The field order is the one filled in the IDW test: name, x minimum, x maximum, then
			// cell size at index 3.
			fields.get(3).setText("100"); // cell size
			return null;
		});
		click(newModel, "Apply");
		waitUntil(() -> SessionWorkspace.hasModels() && SessionWorkspace.getModels().stream().anyMatch(m -> "Bounded model".equals(m.getName())), "model made");
		// The model stores the shape layer's UUID as its boundary.
		assertEquals(streams.getUUID(), SessionWorkspace.getModels().stream().filter(m -> "Bounded model".equals(m.getName())).findFirst().get().getBoundary());
	}

	private static double clayBase(double x, double y) {
		// Worked example: (250, 250) gives 80 + 5 + 2.5 = 87.5.
		return 80 + x / 50 + y / 100;
	}

	/** The value of the model grid's cell centred on (x, y); the values run row by row from the northern row. */
	private static double cell(List<Double> grid, double x, double y) {
		// The cast applies before the division, so (450, 50) gives row (450 − 50) / 100 = 4 and
		// column (450 − 50) / 100 = 4, which is index 4 × 5 + 4 = 24; (50, 450) gives index 0.
		return grid.get((int) (450 - y) / 100 * 5 + (int) (x - 50) / 100);
	}

	/** Shows the algorithm tab of the layer dialog, chooses the algorithm unless null, and returns the IDW fields. */
	private static JTextField[] idwFields(Window layerDialog, InterpolationType algorithm) throws Exception {
		return edt(() -> {
			// Tab index 1 is taken to hold the algorithm settings.
			find(layerDialog, JTabbedPane.class, t -> true).setSelectedIndex(1);
			if (algorithm != null) {
				// The algorithm combo box is recognised by its first item being an
				// `InterpolationType`.
				find(layerDialog, JComboBox.class, c -> c.getItemAt(0) instanceof InterpolationType).setSelectedItem(algorithm);
			}
			Container p = find(layerDialog, JLabel.class, l -> "Num. Points".equals(l.getText())).getParent();
			// The panel's second and fourth children are read as the point-count and power fields,
			// so this depends on that panel's layout order.
			return new JTextField[] { (JTextField) p.getComponent(1), (JTextField) p.getComponent(3) };
		});
	}

	private static BoreholeInterval interval(double top, double base, String unit) {
		// Top and base are depths, and the unit goes into the lithostratigraphy field that
		// `layer()` selects on.
		BoreholeInterval bi = new BoreholeInterval();
		bi.setTop(top);
		bi.setBase(base);
		bi.setLithostrat(unit);
		return bi;
	}

	/** A model named Two over 10 by 10 cells of 10 m from (0, 0), capped by the named grid, without layers. */
	public static LayerModel model(String clipLayerName) {
		// The caller sets the data folder, and layers are added afterwards.
		LayerModel model = new LayerModel();
		model.setName("Two");
		model.setClipLayerName(clipLayerName);
		GridInfo gi = GridInfo.newInstance();
		gi.setOrigin(0, 0);
		gi.setCellsize(10);
		gi.setRowCount(10);
		gi.setColumnCount(10);
		model.setMasterGrid(gi);
		return model;
	}

	/** A layer as the model layer dialog sets it up: an algorithm and its inputs. */
	public static ModelLayer layer(String unit, InterpolationType algorithm, BoreholeDataset bds, boolean sections) {
		// The borehole source picks intervals whose LITHOSTRAT equals the unit. The cross-section
		// source, added when `sections` is true, names only the unit and no collection.
		ModelLayer ml = ModelLayer.newInstance();
		ml.setName(unit);
		ml.setActive(true);
		ml.setInterpolationType(algorithm);
		AuxiliaryAttributes in = new AuxiliaryAttributes();
		in.setAttributeValue("HOG_INPUT_ACTIVE", "TRUE");
		in.setAttributeValue("HOG_INPUT_TYPE", "BOREHOLES");
		in.setAttributeValue("HOG_INPUT_COLLECTION_UUID", bds.getUUID());
		in.setAttributeValue("HOG_FOLDER", "<< GEOLOGY INTERVALS >>");
		in.setAttributeValue("HOG_FIELD", "LITHOSTRAT");
		in.setAttributeValue("HOG_VALUE", unit);
		in.setAttributeValue("HOG_GROUP", "");
		in.setAttributeValue("HOG_INCLUDE_MAX_DRILLED_DEPTH", "FALSE");
		ml.addInputSource(in);
		if (sections) {
			AuxiliaryAttributes cs = new AuxiliaryAttributes();
			cs.setAttributeValue("HOG_INPUT_ACTIVE", "TRUE");
			cs.setAttributeValue("HOG_INPUT_TYPE", "CROSS_SECTIONS");
			cs.setAttributeValue("HOG_VALUE", unit);
			ml.addInputSource(cs);
		}
		return ml;
	}
}
