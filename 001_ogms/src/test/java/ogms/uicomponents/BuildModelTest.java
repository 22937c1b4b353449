package ogms.uicomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.interpolation.InterpolationType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

/**
 * Builds a two-layer model in the running program from the model's Build item in the workspace tree: layer A
 * from boreholes by inverse distance weighting, layer B from boreholes and a cross-section's correlation line by
 * natural neighbour, both capped by a ground grid in the session.
 */
public class BuildModelTest {

	@TempDir
	Path dir;

	@Test
	void buildGivesEachLayerAGridFromBoreholesAndSections() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Model boreholes");
		for (double[] p : new double[][] { { 0, 0, 100 }, { 100, 0, 102 }, { 0, 100, 104 }, { 100, 100, 106 } }) {
			Borehole bh = new Borehole();
			bh.setName("M" + p[0] + "_" + p[1]);
			bh.setX(p[0]);
			bh.setY(p[1]);
			bh.setZ(p[2]);
			bh.setStartHeight(p[2]);
			IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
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
		model.addLayer(layer("A", InterpolationType.IDW, bds, false));
		model.addLayer(layer("B", InterpolationType.SIBSON, bds, true));
		SwingDriver.edt(() -> {
			SessionWorkspace.setCurrentProjectDirectory(dir.toFile());
			SessionWorkspace.addBoreholeDataset(bds);
			SessionWorkspace.addGeologicalObject(cs);
			SessionWorkspace.addGridDataObject(dtm);
			SessionWorkspace.addModel(model);
			return null;
		});

		SwingDriver.treeMenu(o -> o == model, "Build");
		// the build runs on a thread of its own; the model's time stamp is set when every layer is done
		long deadline = System.currentTimeMillis() + 60_000;
		while (model.getAuxiliaryAttributes().getAttributeValue("__TIMESTAMP__").isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		ModelLayer a = model.getLayers().get(0);
		ModelLayer b = model.getLayers().get(1);
		assertTrue(a.getLayerDataAsGrid() != null && b.getLayerDataAsGrid() != null, "both layers built");
		assertTrue(new File(dir.toFile(), "MODELS/Two/A.bgrid").isFile() && new File(dir.toFile(), "MODELS/Two/B.bgrid").isFile(), "grids in the project's MODELS folder");
		assertEquals(100, a.getLayerDataAsGrid().getAllValues().size());
		// base of A lies 2 m below collars at 100..106 m
		assertTrue(a.getMinVal() >= 98 - 1e-6 && a.getMaxVal() <= 104 + 1e-6, a.getMinVal() + ".." + a.getMaxVal());
		// B runs between the boreholes (95..101 m) and the section line (90 m)
		assertTrue(b.getMinVal() >= 90 - 1e-6 && b.getMinVal() < 95 && b.getMaxVal() <= 101 + 1e-6, b.getMinVal() + ".." + b.getMaxVal());
	}

	private static BoreholeInterval interval(double top, double base, String unit) {
		BoreholeInterval bi = new BoreholeInterval();
		bi.setTop(top);
		bi.setBase(base);
		bi.setLithostrat(unit);
		return bi;
	}

	/** A model named Two over 10 by 10 cells of 10 m from (0, 0), capped by the named grid, without layers. */
	public static LayerModel model(String clipLayerName) {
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
		ModelLayer ml = ModelLayer.newInstance();
		ml.setName(unit);
		ml.setActive(true);
		ml.setInterpolationType(algorithm);
		ml.getAuxiliaryAttributes().setAttributeValue("MAX-POINTS", "12");
		ml.getAuxiliaryAttributes().setAttributeValue("POWER", "2");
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
