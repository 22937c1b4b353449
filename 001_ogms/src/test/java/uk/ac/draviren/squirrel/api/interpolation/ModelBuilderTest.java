/*
 * Builds layer models from four synthetic boreholes with ModelBuilder and checks that every layer
 * gets a grid whose values fall within the expected base elevations. Each borehole carries the
 * same three-unit log, so a layer's base sits a fixed depth below collar heights that range from
 * 100 to 106 m. One model names a DTM grid as its clip layer and is given that grid; the other
 * uses the no-clip choice and is given no grids at all.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.uicomponents.BuildModelTest;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

class ModelBuilderTest {

	/**
	 * Makes a borehole whose collar and start height are both z, with a log of units A, B and C
	 * from depth 0 to 2, 2 to 5 and 5 to 8; each interval's top is the previous interval's base.
	 */
	private static Borehole borehole(double x, double y, double z) {
		Borehole bh = new Borehole();
		// Concatenating doubles gives names such as "BH0.0_100.0", one for each corner.
		bh.setName("BH" + x + "_" + y);
		bh.setX(x);
		bh.setY(y);
		bh.setZ(z);
		bh.setStartHeight(z);
		IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
		String[] units = {"A", "B", "C"};
		double[] bases = {2, 5, 8};
		double top = 0;
		for (int i = 0; i < units.length; i++) {
			BoreholeInterval bi = new BoreholeInterval();
			bi.setTop(top);
			bi.setBase(bases[i]);
			bi.setLithostrat(units[i]);
			log.addMarker(bi);
			top = bases[i];
		}
		bh.addLog(log);
		return bh;
	}

	@Test
	void twoLayerModelBuildsGridsFromBoreholes() throws Exception {
		BoreholeDataset bds = new BoreholeDataset("test", "Boreholes");
		// The four collars sit at the corners of a 100 m square, with heights rising from 100 to
		// 106 m.
		for (double[] p : new double[][] {{0, 0, 100}, {100, 0, 102}, {0, 100, 104}, {100, 100, 106}}) {
			bds.addBorehole(borehole(p[0], p[1], p[2]));
		}

		// The clip name "DTM" is the same as the name given to the grid created below.
		LayerModel model = BuildModelTest.model("DTM");
		model.addLayer(BuildModelTest.layer("A", InterpolationType.SIBSON, bds, false));
		model.addLayer(BuildModelTest.layer("B", InterpolationType.SIBSON, bds, false));

		File out = Files.createTempDirectory("model").toFile();
		model.setDataFolder(out.getPath());
		// The grid is written into the output folder and is the only grid passed to the builder,
		// while the borehole dataset is the only layer input.
		Grid2DDataObject dtm = Grid2DDataObject.createAndInitializeGrid(new File(out, "dtm.bgrid").getPath(),
				-50, -50, 25, 25, 10, -9999, 110);
		dtm.setName("DTM");
		List<ModelLayerInput> inputs = new ArrayList<ModelLayerInput>(Arrays.asList(bds));
		ModelBuilder.buildModel(null, model, new ArrayList<Grid2DDataObject>(Arrays.asList(dtm)), inputs,
				new ArrayList<>(), new ArrayList<>(), out.getPath());

		// Every layer must have grid data attached once the build finishes.
		for (ModelLayer ml : model.getLayers()) {
			Grid2DDataObject grid = ml.getLayerDataAsGrid();
			assertNotNull(grid, ml.getName());
		}
		// base of A lies 2 m and base of B 5 m below collars at 100..106 m
		ModelLayer a = model.getLayers().get(0);
		ModelLayer b = model.getLayers().get(1);
		// The 1e-6 margins allow for rounding at the bounds; a value outside these ranges would
		// lie beyond the borehole data.
		assertTrue(a.getMinVal() >= 98 - 1e-6 && a.getMaxVal() <= 104 + 1e-6);
		assertTrue(b.getMinVal() >= 95 - 1e-6 && b.getMaxVal() <= 101 + 1e-6);
	}

	@Test
	void modelThatIsNotClippedBuildsUnderAFlatTop() throws Exception {
		BoreholeDataset bds = new BoreholeDataset("test", "Boreholes");
		for (double[] p : new double[][] {{0, 0, 100}, {100, 0, 102}, {0, 100, 104}, {100, 100, 106}}) {
			bds.addBorehole(borehole(p[0], p[1], p[2]));
		}
		// the New Model dialog's first choice of clip layer, which names no grid
		LayerModel model = BuildModelTest.model(">>> DON'T CLIP <<<");
		model.addLayer(BuildModelTest.layer("A", InterpolationType.SIBSON, bds, false));
		File out = Files.createTempDirectory("model").toFile();
		model.setDataFolder(out.getPath());
		// With an empty grid list, the layer is built from the boreholes alone, and its values
		// must still lie within 98 to 104 m, the base of A below the four collars.
		ModelBuilder.buildModel(null, model, new ArrayList<Grid2DDataObject>(), new ArrayList<ModelLayerInput>(Arrays.asList(bds)),
				new ArrayList<>(), new ArrayList<>(), out.getPath());

		ModelLayer a = model.getLayers().get(0);
		assertNotNull(a.getLayerDataAsGrid());
		// The failure message gives the actual minimum and maximum.
		assertTrue(a.getMinVal() >= 98 - 1e-6 && a.getMinVal() <= a.getMaxVal() && a.getMaxVal() <= 104 + 1e-6, a.getMinVal() + ".." + a.getMaxVal());
	}
}
