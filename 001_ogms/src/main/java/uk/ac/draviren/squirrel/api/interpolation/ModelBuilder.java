package uk.ac.draviren.squirrel.api.interpolation;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.Coverage;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapPointUtilities;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointCloud;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PolygonWithHoles;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.MultiPolygonBuilder;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class ModelBuilder {

	private static List<Double> lastSetsurfaceValues;

	private static Map<ModelLayer, List<Double>> pointsAboveMap = new HashMap<ModelLayer, List<Double>>();

	private static JProgressBar progressWidget;

	private static MapShapeLayer globalShapeLayer;

	public static void setProgressWidget(JProgressBar jpb) {
		ModelBuilder.progressWidget = jpb;
	}

	/**
	 * The main method that builds a model - the top-level modeling method that controls all of this (yikes)
	 * @param tk The time keeper for bounded datasets (NULL if not applicable)
	 * @param model
	 * @param availableGrids
	 * @param availableLayerables
	 * @param availableCrossSections
	 * @param availableShapeLayers
	 * @param outputFolder
	 */
	public static void buildModel(
			TimeKeeper tk,
			LayerModel model,
			Collection<Grid2DDataObject> availableGrids,
			List<ModelLayerInput> availableLayerables,
			List<CrossSection> availableCrossSections,
			List<MapShapeLayer> availableShapeLayers,
			String outputFolder
			)
	{
		if (model == null || ! model.hasLayers()) {return;}

		//Clear out the outputs folder
		clearOutputsFolder(outputFolder + File.separator + "MODELS" + File.separator + model.getName());

		// Cleared on every build so that layers rebuilt in this run are read fresh rather than
		// from the previous build's grids.
		pointsAboveMap.clear();

		System.out.println("Building model.....");
		updateProgress("Reading Topography", 10);

		//Get some starting values (terrain, clip layer)
		updateClipLayerValues(model, availableGrids);

		// A failed cache write is only logged, and the model build carries on.
		try {
			cacheClipLayerToFile(model, outputFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int layerCount = model.getActiveLayers().size();
		// Integer share of the 10 to 90 percent band. With 3 layers each gets 26, so the last
		// layer ends at 88 before the final 100.
		int pcPerLayer = layerCount > 0 ? 80 / layerCount : 0;
		int currentPc = 10;

		//Loop through each model layer and build from settings and inputs
		for (ModelLayer layer : model.getActiveLayers()) {
			updateProgress("Building " + layer.getName(), currentPc);
			buildLayerFromSettingsAndInputs(tk, model, layer, availableGrids, availableLayerables, availableCrossSections, availableShapeLayers, outputFolder, currentPc, currentPc + pcPerLayer);
			currentPc += pcPerLayer;
		}
		updateProgress("Model " + model.getName() + " re-built", 100);

		// Stamped after all layers are built, so it marks the end of the whole build.
		model.getAuxiliaryAttributes().setAttributeValue("__TIMESTAMP__", System.currentTimeMillis() +"");
	}

	private static void updateProgress(final String message, final int pc) {
		if (progressWidget == null) {return;}
		// Progress updates are posted to the Swing event thread. Message and percent are final so
		// the runnable can capture them.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressWidget.setString(message + " "+pc +"%");
				progressWidget.setValue(pc);
			}
		});
	}

	private static void clearOutputsFolder(String dir) {
		System.out.println("Clearing model ouptut folder "+dir);
		File f = new File(dir);
		if (! f.exists() || ! f.isDirectory()) {return;}
		for(String s : f.list()){
			File currentFile = new File(f.getPath(),s);
			currentFile.delete();
		}
	}

	private static void updateClipLayerValues(LayerModel model, Collection<Grid2DDataObject> availableGrids) {

		lastSetsurfaceValues = new ArrayList<Double>();

		Grid2DDataObject clipLayer = null;
		for (Grid2DDataObject gdo : availableGrids) {
			if (model.getClipLayerName().equalsIgnoreCase(gdo.getName())) {
				clipLayer = gdo;
				break;
			}
		}
		if (clipLayer != null) {
			List<PointXY> points = new ArrayList<PointXY>();

			GridInfo gi = model.getMasterGrid();
			double cellsize = gi.getCellsize();

			double minx = gi.getMinX();
			double maxy = gi.getMaxY() - cellsize;
			int numCols = gi.getColumnCount();
			int numRows = gi.getRowCount();

			//Query the clip layer at each grid cell
			double currY = maxy;
			// Samples are taken at each cell's lower-left corner, top row first. With maxY 100,
			// minX 0 and cellsize 10, the first point is (0, 90). Index i * numCols + j matches
			// the cell order used when building layers.
			for(int i=0; i<numRows; i++){
				double currX = minx;
				for(int j=0; j<numCols; j++){
					Coord c = new Coord(currX, currY);
		        	points.add(c);
					currX += cellsize;
				}
				currY -= cellsize;
			}

			// Stored statically for buildLayer and cacheClipLayerToFile. It keeps the empty list
			// from 156 when no grid's name matches the model's clip layer name.
			lastSetsurfaceValues = clipLayer.getValuesAt(points);

			System.out.println("Sampled " + lastSetsurfaceValues.size()+" elevations from the clipping layer");
		}
	}



	/**
	 * Build a layer based on its inputs (inputs read in and prepped as point clouds encoding the Z values) and building algorithm
	 * @param tk The time keeper for bounded datasets (NULL if not applicable)
	 * @param model
	 * @param layer
	 * @param availableGrids
	 * @param availableLayerables
	 * @param availableCrossSections
	 * @param availableShapeLayers
	 * @param outputFolder
	 * @param fromPc
	 * @param toPc
	 */
	public static ModelLayer buildLayerFromSettingsAndInputs(
			TimeKeeper tk,
			LayerModel model,
			ModelLayer layer,
			Collection<Grid2DDataObject> availableGrids,
			List<ModelLayerInput> availableLayerables,
			List<CrossSection> availableCrossSections,
			List<MapShapeLayer> availableShapeLayers,
			String outputFolder,
			int fromPc, int toPc)
	{

		if (model == null || layer == null) {
			return null;
		}

		System.out.println("\n\n\n ***************   Building layer " + layer.getName() + " *************** \n\n\n");

		Grid2DDataObject clippingLayer = null;
		for (Grid2DDataObject gdo : availableGrids) {
			if (model.getClipLayerName().equalsIgnoreCase(gdo.getName())) {
				clippingLayer = gdo;
				break;
			}
		}

		updateProgress("Gathering inputs for "+layer.getName(), fromPc);
		Coverage coverage = null;

		//Gather all of the inputs
		PointCloud allInputs = null;

		if (layer.hasInputSources()) {

			// Reset per layer. A SHAPES input in gatherInput sets it, so buildPatches uses the
			// shape layer of the last SHAPES source gathered for this layer.
			globalShapeLayer = null;

			//Check for "as coverage" (used for validating polygon coverage in strat-mode layers)
			coverage = checkAndBuildStratModeCoverage(layer, availableLayerables);

			//Carry out all of the gathering for this layer
			for (AuxiliaryAttributes inputAttrs : layer.getInputSources()) {
				PointCloud sourceInputs = gatherInput(model, layer, inputAttrs, availableLayerables, availableCrossSections, availableShapeLayers, clippingLayer);
				if (allInputs == null) {
					// The first source creates the cloud and later sources are appended.
					// Duplicates survive until buildLayer calls removeDuplicates.
					allInputs = PointCloud.newInstance(sourceInputs.getPoints(), false);
				}
				else {
					allInputs.addPoints(sourceInputs.getPoints(), false);
				}
				System.out.println("Input layer has "+allInputs.getNumPoints()+" vertices");
			}

		}

		//Split the dataset into discrete arrays if we are working in time slice mode
		//If we are NOT in time-based mode then we will just work with the whole dataset
		List<PointCloud> cloudlets = new ArrayList<PointCloud>();

		if (model.isTimeBased() && tk != null) {
			System.out.println("***************** MODEL IS TIME-BASED *********************");
			//Work out our time slices
			tk.toStart();
			// Each slice is a copy of all inputs, filtered to the window from the current
			// timestamp to timestamp plus one interval duration. Each slice is built as a separate
			// output.
			while(tk.getTimestamp() < tk.getEnd()) {
				System.out.println("Timey-wimey stuff!");
				PointCloud subCloud = PointCloud.newInstance(allInputs, false);
				long from = tk.getTimestamp();
				long to = tk.getTimestamp() + tk.getIntervalDurationMillis();
				subCloud.filterByTimestamp(from, to);
				subCloud.setTimeInterval(TimeInterval.newInstance(from, to));
				cloudlets.add(subCloud);
				tk.next();
			}
		}
		else {
			cloudlets.add(allInputs);
		}

		//Do we have a boundary to clip to on this layer?
		MapShape boundaryShape = null;
		if (model.getBoundary().length() > 1 && availableShapeLayers != null && ! availableShapeLayers.isEmpty()) {
			String uuid = model.getBoundary();
			for (MapShapeLayer shapeLayer : availableShapeLayers) {
				if (shapeLayer.getUUID().equalsIgnoreCase(uuid) && shapeLayer.hasMapShapes()) {
					boundaryShape = shapeLayer.getShapes().get(0);
					break;
				}
			}
		}

		//Work through each cloudlet and run the build layer algorithms
		int pcPerCloud = (toPc - fromPc) / cloudlets.size();
		int i = 0;
		for (PointCloud pc : cloudlets) {
			i++;
			int subToPc = fromPc + (pcPerCloud * i);
			// -9999.9999 is the no-data marker for every output of this layer. The range checks
			// elsewhere (> -5000, > -9998) rely on it lying below them.
			buildLayer(
					model,
					layer,
					pc,
					-9999.9999,
					layer.getAuxiliaryAttributes(),
					clippingLayer,
					boundaryShape,
					outputFolder,
					fromPc,
					subToPc,
					coverage,
					availableGrids
					);
			fromPc = subToPc;
		}

		System.out.println("\n\n\n ***************   Layer Building complete " + layer.getName() + " *************** \n\n\n");
		return layer;
	}

	/**
	 * Returns the coverage as built by processing a shape layer or NULL if none available
	 */
	private static Coverage checkAndBuildStratModeCoverage(ModelLayer layer, List<ModelLayerInput> availableLayerables) {
		for (AuxiliaryAttributes inputAttrs : layer.getInputSources()) {

			String activeAttr = inputAttrs.getAttributeValue("HOG_INPUT_ACTIVE");
			if (! activeAttr.equalsIgnoreCase("TRUE")) {continue;}

			//Figure out what type of source and process accordingly
			AuxiliaryAttribute typeAttr = inputAttrs.getAuxiliaryAttribute("HOG_INPUT_TYPE");

			AuxiliaryAttribute coverageFlagAttr = inputAttrs.getAuxiliaryAttribute("HOG_SHAPES_AS_COVERAGE");

			if (typeAttr == null || typeAttr.getValue() == null || coverageFlagAttr == null || coverageFlagAttr.getValue() == null) {
				continue;
			}

			String typeStr = typeAttr.getValue();
			String asCoverage = coverageFlagAttr.getValue();

			if (typeStr.equalsIgnoreCase("SHAPES")) {
				// Only the first active SHAPES source flagged as coverage, and resolving to a
				// MapShapeLayer, is used. Later ones are ignored.
				if (asCoverage.equalsIgnoreCase("TRUE")) {
					//It's a shape layer that's to be used as a user-defined coverage

					//Find this layer if it is available
					String uuidStr = inputAttrs.getAttributeValue("HOG_INPUT_COLLECTION_UUID");
					ModelLayerInput dataLayer = getInputLayerByUUID(uuidStr, availableLayerables);
					if (dataLayer instanceof MapShapeLayer) {
						System.out.println("Found a shape layer that acts as a coverage, so building it...");
						MultiPolygonBuilder coverageBuilder = MultiPolygonBuilder.newInstance((MapShapeLayer) dataLayer);
						Coverage coverage = coverageBuilder.build();
						System.out.println("Coverage built.");
						return coverage;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Function to gather inputs on this layer and return as a single point cloud. No duplicates removed.
	 * @param model
	 * @param layer
	 * @param inputAttributes
	 * @param availableLayerables
	 * @param availableCrossSections
	 * @param availableShapeLayers
	 * @param clippingLayer
	 * @return
	 */
	public static PointCloud gatherInput(
			LayerModel model,
			ModelLayer layer,
			AuxiliaryAttributes inputAttributes,
			List<ModelLayerInput> availableLayerables,
			List<CrossSection> availableCrossSections,
			List<MapShapeLayer> availableShapeLayers,
			Grid2DDataObject clippingLayer) {

		System.out.println("Gathering inputs from a source");

		//This will contain the flat points after layerables data extraction (inc. dip/azi processing)
		List<Vertex3d> input = new ArrayList<Vertex3d>();

		String activeAttr = inputAttributes.getAttributeValue("HOG_INPUT_ACTIVE");
		if (! activeAttr.equalsIgnoreCase("TRUE")) {
			return PointCloud.newInstance(input, false);
		}

		//Figure out what type of source and process accordingly
		AuxiliaryAttribute typeAttr = inputAttributes.getAuxiliaryAttribute("HOG_INPUT_TYPE");
		if (typeAttr != null && typeAttr.getValue() != null) {

			String typeStr = typeAttr.getValue();

			//Deal with some cases that may need bespoke processing
			if (typeStr.equalsIgnoreCase("CROSS_SECTIONS")) {
				input = gatherInputsFromCrossSections(availableCrossSections, inputAttributes);
			}
			else if (typeStr.equalsIgnoreCase("BOREHOLES")) {
				System.out.println("Input source is from boreholes");
				//Find this layer if it is available
				String uuidStr = inputAttributes.getAttributeValue("HOG_INPUT_COLLECTION_UUID");
				ModelLayerInput dataLayer = getInputLayerByUUID(uuidStr, availableLayerables);

				input = gatherInputsFromBoreholes(dataLayer, inputAttributes);
			}
			else if (typeStr.equalsIgnoreCase("SHAPES")) {
				//Find this layer if it is available
				String uuidStr = inputAttributes.getAttributeValue("HOG_INPUT_COLLECTION_UUID");
				ModelLayerInput dataLayer = getInputLayerByUUID(uuidStr, availableLayerables);

				globalShapeLayer = (MapShapeLayer) dataLayer;

				input = gatherInputsFromShapes(model, layer, dataLayer, inputAttributes, clippingLayer);
			}
			else if (typeStr.equalsIgnoreCase("POINTS")) {
				//Find this layer if it is available
				String uuidStr = inputAttributes.getAttributeValue("HOG_INPUT_COLLECTION_UUID");
				ModelLayerInput dataLayer = getInputLayerByUUID(uuidStr, availableLayerables);

				input = gatherInputsFromPoints(model, layer, dataLayer, inputAttributes, clippingLayer);
			}
		}

		PointCloud cloud = PointCloud.newInstance(input, false);
		// Points are first cut to the model bounds, then to the first shape of the selected
		// boundary layer, if any.
		cloud.filterByBoundary2D(model.getModelBounds());

		//Do we have a boundary selected on this layer?
		if (model.getBoundary().length() > 1 && availableShapeLayers != null && ! availableShapeLayers.isEmpty()) {
			String uuid = model.getBoundary();
			for (MapShapeLayer shapeLayer : availableShapeLayers) {
				if (shapeLayer.getUUID().equalsIgnoreCase(uuid) && shapeLayer.hasMapShapes()) {
					MapShape boundaryShape = shapeLayer.getShapes().get(0);
					cloud.filterByShapeBoundary(boundaryShape);
					break;
				}
			}
		}

		return cloud;
	}

	public static ModelLayerInput getInputLayerByUUID(String uuid, List<ModelLayerInput> availableLayers) {
		System.out.println("Looking for dataset "+uuid);

		if (uuid == null || availableLayers == null) { return null;}

		for (ModelLayerInput layer : availableLayers) {
			if (layer == null || (! (layer instanceof FlexibleAttribution)) ) {continue;}
			FlexibleAttribution attrs = (FlexibleAttribution) layer;

			if (attrs.getAuxiliaryAttributes() == null) {continue;}

			String uuidStr = attrs.getAuxiliaryAttributes().getAttributeValue("UUID");

			// The UUID match ignores case. The first matching layer wins.
			if (uuidStr.equalsIgnoreCase(uuid)) {
				return layer;
			}
		}
		return null;
	}


	private static List<Vertex3d> gatherInputsFromBoreholes(ModelLayerInput dataLayer, AuxiliaryAttributes layer) {
		System.out.println("Gathering inputs from boreholes");
		//If using interval data we expect the results field to be in the MARKERS collection

		String folderName = layer.getAttributeValue("HOG_FOLDER");
		String fieldName = layer.getAttributeValue("HOG_FIELD");
		String valueName = layer.getAttributeValue("HOG_VALUE");
		layer.getAttributeValue("HOG_GROUP");

		String maxDepthFlagStr = layer.getAttributeValue("HOG_INCLUDE_MAX_DRILLED_DEPTH");
		boolean useMaxDepth = maxDepthFlagStr.equalsIgnoreCase("TRUE");

		int folder = 0;
		// The interval-marker folder name selects the interval path. Any other folder name is used
		// as a table name for the tabular query.
		if (! folderName.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
			folder = 2;
		}

		//Arrange the required field to be evaluated as the first in an array of field names to get for the query
		List<Vertex3d> vertices = new ArrayList<Vertex3d>();
		BoreholeDataset bds = (BoreholeDataset) dataLayer;
		if (bds == null) {return vertices;}
		List<Borehole> data = bds.getBoreholes();
		String[] fields = new String[]{fieldName, "__TIMESTAMP__"};

		if (folder == 0) {
			vertices = gatherIntervalInputs(data, fieldName, valueName, useMaxDepth);
		}
		else {
			vertices = gatherTabularInputs(bds, folderName, fieldName, valueName);
		}

		return vertices;
	}

	/**
	 * Somewhat convoluted table query to collect up any records that match the desired value for the desired field and folder
	 * The data in the TO field is used as the elevation at which this record is encountered
	 * @param bds
	 * @param tableName
	 * @param fieldName
	 * @param desiredValue
	 * @return
	 */
	private static List<Vertex3d> gatherTabularInputs(BoreholeDataset bds, String tableName, String fieldName, String desiredValue) {
		System.out.println("Gathering tabular inputs from " + tableName+"."+fieldName);
		List<Vertex3d> vertices = new ArrayList<Vertex3d>();

		Table queryTable = bds.getTableManager().getTable(tableName);
		if (queryTable == null) {return vertices;}
		Column idColumn = queryTable.getColumnByAlias("LOCATION ID");

		if (bds == null || ! bds.hasBoreholes() || queryTable == null || idColumn == null) {return vertices;}

		List<String> desiredFields = new ArrayList<String>();
		desiredFields.add(fieldName);
		Column toColumn = queryTable.getColumnByAlias("TO");
		if (toColumn != null) {desiredFields.add(toColumn.getName());}
		Column timestampColumn = queryTable.getColumnByAlias("TIMESTAMP");
		if (timestampColumn != null) {desiredFields.add(timestampColumn.getName());}

		for (Borehole b : bds.getBoreholes()) {

			if (! b.hasCollarHeight()) {continue;}

			AuxiliaryAttributes locaFilter = new AuxiliaryAttributes();
			locaFilter.setAttributeValue(idColumn.getName(), b.getLocationID());
			List<Row> results = TableQueryUtilities.getRowsByFilter(queryTable, locaFilter, desiredFields);

			if (results != null) {
				for (Row r : results) {
					String value = r.getValue(fieldName);

					// Double.MAX_VALUE marks "no usable Z". Rows whose value or TO column does not
					// parse are skipped at 571.
					double valueOfInterest = Double.MAX_VALUE;

					// With a desired value, rows must match it and their TO column becomes Z.
					// Without one, the field itself must be numeric and is used as Z.
					if (desiredValue != null) {
						if (! value.equalsIgnoreCase(desiredValue)) {
							continue;
						}

						Column c = queryTable.getColumnByAlias("TO");
						if (c != null) {
							String toVal = r.getValue(c.getName());
							try {
								valueOfInterest = Double.valueOf(toVal);
							}
							catch(Exception uh) {
								System.err.println("Can't convert TO value to a number");
							}
						}
					}
					else {
						valueOfInterest = Double.MAX_VALUE;
						try {
							valueOfInterest = Double.valueOf(value);
						}
						catch(Exception holyCroly) {
							System.err.println("Value is not numeric so can't be used as the Z value of a point cloud vertex");
						}
					}

					//No usable Z value was found for this record
					if (valueOfInterest >= Double.MAX_VALUE) {continue;}


					Vertex3d v3d = new Vertex3d();
					v3d.setX(b.getX());
					v3d.setY(b.getY());
					v3d.setZ(valueOfInterest);

					//Hang onto a timestamp if we have one
					if (timestampColumn != null) {
						String tsVal = r.getValue(timestampColumn);
						v3d.getAuxiliaryAttributes().setAttributeValue("__TIMESTAMP__", tsVal);
					}

					vertices.add(v3d);
				}
			}
		}

		return vertices;
	}

	private static List<Vertex3d> gatherIntervalInputs(List<Borehole> data, String resultField, String desiredValue, boolean useMaxDepth) {
		List<Vertex3d> vertices = new ArrayList<Vertex3d>();
		for (Borehole b : data) {
			if (! b.hasIntervalLogs() || ! b.hasCollarHeight()) {continue;}   //Has no interval data or no collar height
			// Only the first interval log of each borehole is read.
			IntervalBasedBoreholeLog log = b.getIntervalBasedLogs().get(0);
			if (log != null && log.hasMarkers()) {
				for (BoreholeInterval bi : log.getMarkers()) {
					String s = bi.getAttributeValue(resultField);
					System.out.println(resultField +" = " + s);
					if (s == null || ! s.trim().equalsIgnoreCase(desiredValue)) {continue;}
					// The lowest marker is dropped unless the max-drilled-depth flag is TRUE. Z is
					// collar elevation minus marker depth, so a collar at 50 and a depth of 12.5
					// give 37.5.
					if (useMaxDepth || ! log.isLowestMarker(bi)) {
						vertices.add(new Vertex3d(b.getX(), b.getY(), b.getZ() - bi.getDepth()));
					}
				}
			}
		}
		return vertices;
	}

	private static List<Vertex3d> gatherInSituInputs(List<Borehole> data, String[] fields, String testClass, String resultField) {
		System.out.println("Gathering in situ inputs");
		List<Vertex3d> vertices = new ArrayList<Vertex3d>();


		int loopIndex = -1;
		for (Borehole b : data) {

			loopIndex++;

			List<BoreholeMarker> results = BoreholeUtilities.getReadingMarkersFromInSitu(b, testClass, fields, null);
			if (results.isEmpty()) {continue;}

			for (BoreholeMarker pick : results) {
				double testValue = Double.NaN;
				// Long.MAX_VALUE means "no timestamp", so no timestamp attribute is attached. An
				// unparsable timestamp still leaves the numeric value usable.
				long timestampValue = Long.MAX_VALUE;
				String value = pick.getAttributeValue(resultField);
				if (value == null) {continue;}
				try {
					testValue = Double.valueOf(value);
					String ts = pick.getAttributeValue("__TIMESTAMP__");
					if (ts != null) {
						timestampValue = Long.valueOf(ts);
					}
				}
				catch(NumberFormatException nfe) {}
				if (Double.isNaN(testValue)) {continue;}

				Vertex3d v3d = new Vertex3d(b.getX(), b.getY(), testValue);
				if (timestampValue != Long.MAX_VALUE) {
					v3d.getAuxiliaryAttributes().setAuxiliaryAttribute("__TIMESTAMP__", timestampValue + "");
				}
				vertices.add(v3d);
			}
		}

		return vertices;
	}



	private static List<Vertex3d> gatherInputsFromPoints(
			LayerModel model,
			ModelLayer layer,
			ModelLayerInput dataLayer,
			AuxiliaryAttributes inputAttrs,
			Grid2DDataObject clippingLayer) {

		MapPointLayer pointLayer = (MapPointLayer) dataLayer;

		//This will contain the flat points
		List<Vertex3d> dataPoints = new ArrayList<Vertex3d>();

		if (pointLayer == null || ! pointLayer.hasMapPoints()) {return dataPoints;}


		//Split into points with and without a Z attribute
		List<MapPoint> zPoints = new ArrayList<MapPoint>();
		List<MapPoint> nonZPoints = new ArrayList<MapPoint>();
		for (MapPoint p : pointLayer.getPoints()) {
			AuxiliaryAttribute zAttr = p.getAuxiliaryAttributes().getAuxiliaryAttribute("Z");
			if (zAttr != null) {
				zPoints.add(p);
			}
			else {
				nonZPoints.add(p);
			}
		}

		//Sample the clipping layer and get in the dip/azi values
		List<PointXY> queryPoints = new ArrayList<PointXY>();
		queryPoints.addAll(nonZPoints);
		// zVals lines up with nonZPoints, and i advances exactly once per point in the loop below.
		// Both must keep the same iteration order.
		List<Double> zVals = sampleZOnGridStack(model, layer, queryPoints, clippingLayer);

		int i = 0;

		for (MapPoint p : nonZPoints) {
			AuxiliaryAttribute thicknessAttr = p.getAuxiliaryAttributes().getAuxiliaryAttribute("THICKNESS");
			double sampledZVal = zVals.get(i);
			// A dip measurement adds its fan of structural inputs and still adds the point itself
			// at the sampled Z below.
			if (MapPointUtilities.isDipMeasurement(p)) {
				try {
					dataPoints.addAll(StructuralDataProcessor.convertTo3DInputsFanMode(p, sampledZVal));
				}
				catch(Exception e) {e.printStackTrace();}
			}
			else if (MapPointUtilities.isModelCleanUpPoint(p)) {
				// Clean-up points are placed 10 units above the sampled surface.
				sampledZVal += 10.0D;
			}
			else if (thicknessAttr != null) {
				try {
					double thickness = Double.valueOf(thicknessAttr.getValue());
					// Thickness is subtracted from the sampled surface. A non-numeric thickness
					// leaves the sampled Z unchanged.
					sampledZVal = sampledZVal - thickness;
				}
				catch(Exception e) {
					System.err.println("Thickness must be a number");
				}
			}
			dataPoints.add(new Vertex3d(p.getX(), p.getY(), sampledZVal));
			i++;
		}

		//Process the z points
		for (MapPoint p : zPoints) {
			double zAttr;
			try {
				zAttr = Double.valueOf(p.getAuxiliaryAttributes().getAttributeValue("Z"));
			}
			catch(Exception e) {
				System.err.println("Z value of a point is not numeric");
				continue;
			}
			dataPoints.add(new Vertex3d(p.getX(), p.getY(), zAttr));

			//NB we assume thickness won't be defined when Z points are too for those types of inputs
			if (MapPointUtilities.isDipMeasurement(p)) {
				try {
					dataPoints.addAll(StructuralDataProcessor.convertTo3DInputsFanMode(p, zAttr));
				}
				catch(Exception e) {e.printStackTrace();}
			}

		}

		return dataPoints;
	}


	/**
	 * Turns the vertices of each shape into Z-tagged inputs, using the shape's Z attribute if present,
	 * otherwise sampling the grid stack (less any thickness)
	 * @param model
	 * @param layer
	 * @param dataLayer
	 * @param inputAttrs
	 * @param clippingLayer
	 * @return
	 */
	private static List<Vertex3d> gatherInputsFromShapes(
			LayerModel model,
			ModelLayer layer,
			ModelLayerInput dataLayer,
			AuxiliaryAttributes inputAttrs,
			Grid2DDataObject clippingLayer) {

		System.out.println("Processing shape layer");

		MapShapeLayer shapesLayer = (MapShapeLayer) dataLayer;

		//This will contain the flat points
		List<Vertex3d> dataPoints = new ArrayList<Vertex3d>();

		if (shapesLayer == null || ! shapesLayer.hasMapShapes()) {return dataPoints;}

		int shapei = 0;
		int numShapes = shapesLayer.getShapes().size();

		//Process each shape
		for (MapShape shape : shapesLayer.getShapes()) {


			shapei ++;

			System.out.println("Processing shape "+shapei + " of "+numShapes);


			shape.hasSideAttribute();

			List<Double> zValues = new ArrayList<Double>();

			//We should make a decision about the whether the incoming Z (etc) are linked to vertices
			//or to an elevation linked to the shape as a whole

			AuxiliaryAttribute zAttr = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("Z");
			AuxiliaryAttribute thicknessAttr = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("THICKNESS");
			System.out.println("thickness? "+ (thicknessAttr != null));

			// A shape-level Z is applied to every vertex. Otherwise each vertex is sampled on the
			// stack and any thickness is taken off. A non-numeric thickness counts as 0.
			if (zAttr != null && zAttr.getValue() != null) {
				double zAttrVal = Double.valueOf(zAttr.getValue());
				System.out.println(">>>>> STRUCTURE CONTOUR INPUT WITH ELEVATION OF "+zAttrVal);
				for (PointXY p : shape.getVertices()) {
					zValues.add(zAttrVal);
				}
			}
			else{
				//NB we always (always?) expect to sample a clip layer and so will need to carry this out for dip/azimuth inputs too
				List<PointXY> queryPoints = new ArrayList<PointXY>();
				for (PointXY p : shape.getVertices()) {
					queryPoints.add(p);
				}
				zValues = sampleZOnGridStack(model, layer, queryPoints, clippingLayer);

				//To this list of sampled Z values we should apply thickness if needed
				if (thicknessAttr != null && thicknessAttr.getValue() != null) {
					double thicknessAttrVal = 0D;
					try {
						thicknessAttrVal = Double.valueOf(thicknessAttr.getValue());
					}
					catch(Exception e) {
						System.err.println("Thickness value on shape is not numeric");
					}
					List<Double> zValuesWithThickness = new ArrayList<Double>();
					for (Double d : zValues) {
						double newVal = d - thicknessAttrVal;
						zValuesWithThickness.add(newVal);
						System.out.println("Thickness pushed value from " +d+" to "+newVal);
					}
					zValues = zValuesWithThickness;
				}
			}

			int zi = 0;
			// zValues must hold one entry per vertex, in vertex order.
			for (PointXY p : shape.getVertices()) {
				Vertex3d v3d = new Vertex3d(p.getX(), p.getY(), zValues.get(zi));
				dataPoints.add(v3d);

				zi++;
			}
		}
		return dataPoints;
	}

	private static List<Double> sampleZOnGridStack(LayerModel model, ModelLayer layer, List<PointXY> queryPoints, Grid2DDataObject clippingLayer) {

		// The top layer sees only the clip layer. Lower layers take, per point, the lowest of the
		// clip layer and any layer above whose sample lies in (-5000, 5000). For example, clip 120
		// with a layer above at 80 gives 80.
		if (model.isTopLayer(layer)) {
			return clippingLayer.getValuesAt(queryPoints);
		}

		List<Double> sampledZValues = clippingLayer.getValuesAt(queryPoints);
		//Get a list of the models that are above this layer
		List<ModelLayer> layersAbove = model.getLayersAbove(layer, true);
		for (ModelLayer layerAbove : layersAbove) {
			Grid2DDataObject g = layerAbove.getLayerDataAsGrid();
			//Border out undefined values
			List<Double> sampleTMP = g.getValuesAt(queryPoints, 9999);
			for (int i=0; i < sampledZValues.size(); i++) {
				double existingValue = sampledZValues.get(i);
				double candidateValue = sampleTMP.get(i);
				if (candidateValue > -5000D && candidateValue < 5000D ) {
					if (candidateValue < existingValue) {
						sampledZValues.set(i, candidateValue);
					}
				}
			}
		}
		return sampledZValues;
	}

	/**
	 * Collects up Z tagged vertices from cross sections that link to the specified layer
	 * @param crossSections
	 * @param layer
	 * @return
	 */
	private static List<Vertex3d> gatherInputsFromCrossSections(List<CrossSection> crossSections, AuxiliaryAttributes layer) {

		String layerName = layer.getAttributeValue("HOG_VALUE");
		System.out.println("Gathering cross-section inputs for layer "+ layerName);

		//This will contain the flat points
		List<Vertex3d> dataPoints = new ArrayList<Vertex3d>();

		for (CrossSection cs : crossSections) {
			LinkedHashMap<PointXY, Double> mapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());

			List<CorrelationLine> matches = cs.getCorrelationLinesByName(layerName);
			if (matches != null && ! matches.isEmpty()) {
				for (CorrelationLine match : matches) {
					for (WZVertex wz : match.getVertices()) {

						PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(wz.getW(), mapLineCoordinates);
			        	Vertex3d v3d = new Vertex3d(pt.getX(), pt.getY(), wz.getZ());
			        	// A converted position of (-1, -1) is treated as not placeable on the map
			        	// line and skipped.
			        	if (v3d.getX() == -1D && v3d.getY() == -1D) {
			        		continue;
			        	}
	        			dataPoints.add(v3d);
					}
				}
			}
		}

		return dataPoints;
	}


	/**
	 * Build a layer based on its prepped inputs
	 * @param model
	 * @param ml
	 * @param input
	 * @param noDataValue
	 * @param algorithmAttributes
	 * @param clipLayer
	 * @param boundaryShape
	 * @param projectFolder
	 * @param fromPc
	 * @param toPc
	 * @param coverage
	 * @param availableGrids
	 * @return
	 */
	public static ModelLayer buildLayer(
			LayerModel model,
			ModelLayer ml,
			PointCloud input,
			double noDataValue,
			AuxiliaryAttributes algorithmAttributes,
			Grid2DDataObject clipLayer,
			MapShape boundaryShape,
			String projectFolder,
			int fromPc, int toPc,
			Coverage coverage,
			Collection<Grid2DDataObject> availableGrids) {

		if (ml == null || input == null) {
			return null;
		}

		System.out.println("\n\n\n    >>>>> BUILDING LAYER " + ml.getName() + " <<<<<    \n\n");

		//Deal with the special fixed layers first
		boolean fixedValueLayer = false;
		double fixedValueValue = 0D;
		boolean fixedValueIsDepth = false;
		boolean fixedValueIsThickness = false;

		boolean dipAzimuthLayer = false;
		double dipAziXValue = Double.NaN;
		double dipAziYValue = Double.NaN;
		double dipAziZValue = Double.NaN;
		double dipValue = Double.NaN;
		double azimuthValue = Double.NaN;

		boolean gridInput = false;
		String gridName = "";

		// The fixed-value, dip/azimuth and grid modes apply only when the layer has exactly one
		// input source. With more sources the layer is always interpolated or built as patches.
		if (ml.getInputSources().size() == 1) {
			AuxiliaryAttributes layerAttrs = ml.getInputSources().get(0);
			if (layerAttrs.getAttributeValue("HOG_INPUT_TYPE").equalsIgnoreCase("FIXED_VALUE")) {
				System.out.println("++++++++++++++++ We are dealing with a fixed-value layer");
				fixedValueLayer = true;
				try{fixedValueValue = Double.parseDouble(layerAttrs.getAttributeValue("HOG_VALUE"));}catch(Exception ex){fixedValueValue = Double.NaN; System.err.println("Fixed value input - non numeric value found");}
				fixedValueIsDepth = layerAttrs.getAttributeValue("HOG_DEPTH_DATUM").equalsIgnoreCase("TRUE");
				fixedValueIsThickness = layerAttrs.getAttributeValue("HOG_THICKNESS_CONTROL").equalsIgnoreCase("TRUE");
			}
			else if (layerAttrs.getAttributeValue("HOG_INPUT_TYPE").equalsIgnoreCase("FIXED_DIP_AZIMUTH")) {
				dipAzimuthLayer = true;
				try{
					dipAziXValue = Double.valueOf(layerAttrs.getAttributeValue("X"));
					dipAziYValue = Double.valueOf(layerAttrs.getAttributeValue("Y"));
					dipAziZValue = Double.valueOf(layerAttrs.getAttributeValue("Z"));
					dipValue = Double.valueOf(layerAttrs.getAttributeValue("DIP"));
					azimuthValue = Double.valueOf(layerAttrs.getAttributeValue("AZIMUTH"));
				}
				catch(Exception e){System.err.println("Dip/Azimuth Input - non numeric value(s) found");}
			}
			else if (layerAttrs.getAttributeValue("HOG_INPUT_TYPE").equalsIgnoreCase("GRID_INPUT")) {
				gridInput = true;
				gridName = layerAttrs.getAttributeValue("HOG_GRID_NAME");
			}
		}


		// Interpolated and patch layers need at least one input point. The special modes build
		// without any.
		if (! fixedValueLayer && ! dipAzimuthLayer && ! gridInput && input.getNumPoints() < 1) {return null;}

		//Purifying
		input.removeDuplicates();

		Color layerColour = Color.BLUE;
		Color preferredColour = ml.getPreferredColour();
		if (preferredColour != null) {layerColour = preferredColour;}

		String name = ml.getName();

		String suffix = "";

		if (model.isTimeBased() && input.getTimeInterval() != null) {
			TimeInterval ti = input.getTimeInterval();
			// The slice start and end, in milliseconds, go into every output name so each time
			// slice writes its own set of files.
			suffix = "__TSS__" + ti.getStart() + "__TSE__" + ti.getEnd();
		}

		System.out.println("Building "+name+" from " +input.getNumPoints() +" input points");

		double minZ = Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;

		double minThick = Double.MAX_VALUE;
		double maxThick = -Double.MAX_VALUE;

		GridInfo gi = model.getMasterGrid();
		double cellsize = gi.getCellsize();

		double minx = gi.getMinX();
		double maxx = gi.getMaxX();
		double miny = gi.getMinY();
		double maxy = gi.getMaxY();

		// Only IDW and SIBSON produce an interpolator. Any other label makes the layer return null
		// here, before any output is written, even for fixed-value, grid or dip/azimuth layers
		// that never use it.
		InterpolationType algorithm = InterpolationType.getTypeByLabel(algorithmAttributes.getAttributeValue("INTERPOLATION_TYPE"));
		System.out.println("Using algorithm "+algorithm);
		QueryableLayer interpolator = null;

		if (algorithm == InterpolationType.IDW) {
			String maxPointsStr = algorithmAttributes.getAuxiliaryAttribute("MAX-POINTS").getValue();
			String powerStr = algorithmAttributes.getAuxiliaryAttribute("POWER").getValue();

			double maxPoints = Double.parseDouble(maxPointsStr);
			double power = Double.parseDouble(powerStr);

			InverseDistanceWeighting idw = InverseDistanceWeighting.initializeInterpolatorFromPoints(input.getPoints());
			idw.setPower(power);
			idw.setMaxPoints(maxPoints);

			interpolator = idw;
		}
		else if (algorithm == InterpolationType.SIBSON) {
			NaturalNeighbour nn = NaturalNeighbour.initializeInterpolatorFromPoints(input.getPoints(), model.getBounds());
			interpolator = nn;
		}

		if (interpolator == null) {return null;}

		List<PointXY> points = new ArrayList<PointXY>();

		int numCols = gi.getColumnCount();
		int numRows = gi.getRowCount();

		// Build points are cell centres, starting at the top row. With maxY 100, minX 0 and
		// cellsize 10, the first point is (5, 95).
		double currY = maxy - cellsize / 2D;
		for(int i=0; i<numRows; i++){
			double currX = minx + cellsize / 2D;
			for(int j=0; j<numCols; j++){
				Coord c = new Coord(currX, currY);
	        	points.add(c);
				currX += cellsize;
			}
			currY -= cellsize;
		}

		List<Double> valuesRaw;

		//Build an array of values from the clip layer for each build point of the layer
		List<Double> surfaceValues = new ArrayList<Double>();
		// With no clip layer, every cell uses a flat surface at 1000.
		if (clipLayer == null) {
			for (PointXY p : points) {
				surfaceValues.add(1000D);
			}
		}
		else {
			// This is the shared list filled by updateClipLayerValues, not a copy. It must hold
			// one value per master-grid cell, in the same top-to-bottom, row-major order as
			// points.
			surfaceValues = lastSetsurfaceValues;
			System.out.println("Retrieved "+surfaceValues.size()+" elevations from the clipping layer");
		}


		updateProgress("Interpolating " + ml.getName(), fromPc + (toPc - fromPc) / 2);

		//Sample what remains (if anything) on the three-dimensional stack for this layer
		//By applying it as the clip layer for the one below
		if (! model.isTopLayer(ml)) {
			for (ModelLayer layerAbove : model.getLayersAbove(ml, true)) {

				// Each layer above is read from its built grid only once per model build, then
				// reused for every lower layer. This relies on buildModel building layers in
				// order, so a layer above is finished before anything below it asks for it.
				if (! pointsAboveMap.containsKey(layerAbove)) {
					List<Double> pointsAbove = layerAbove.getLayerDataAsGrid().getAllValues();
					pointsAboveMap.put(layerAbove, pointsAbove);
				}
				else {
					List<Double> pointsAbove = pointsAboveMap.get(layerAbove);
				}


			}
		}



		valuesRaw = new ArrayList<Double>();

		if (fixedValueLayer) {
			//This is effectively being used as an equation-backed layer (but with constant value)
			//i.e. Z = [Clip layer] - [Input constant]

			if (fixedValueIsThickness) {
				//Offset from the lowest elevation of the ground surface or any layer above

				int pi = 0;
				for (Double d : surfaceValues) {
					if (! model.isTopLayer(ml)) {
						//Iterate the layers above and find out which has the shallowest set elevations. If lower than ground then reset
						double lowestElevationAbove = d;
						for (ModelLayer layerAbove : model.getLayersAbove(ml, true)) {
							double layerSampleElevation = pointsAboveMap.get(layerAbove).get(pi);
							// A layer above counts only when it is above -5000, which excludes the
							// no-data marker, and only when it is lower than the current minimum.
							// With ground at 120, a layer above at 95 and a thickness of 10, the
							// cell is set to 85.
							if (layerSampleElevation > -5000D && layerSampleElevation < lowestElevationAbove) {
								lowestElevationAbove = layerSampleElevation;
							}
						}
						valuesRaw.add(lowestElevationAbove - fixedValueValue);
					}
					else {
						//Just clip this layer to the ground surface (top)
						valuesRaw.add(d - fixedValueValue);
					}
					pi++;
				}
			}
			else if (fixedValueIsDepth) {
				for (Double d : surfaceValues) {
					valuesRaw.add(d - fixedValueValue);
				}
			}
			else {
				for (PointXY p : points) {
					valuesRaw.add(fixedValueValue);
				}
			}
		}
		else if (gridInput) {

			Grid2DDataObject gdo = null;
			for (Grid2DDataObject g : availableGrids) {
				if (g.getName().equalsIgnoreCase(gridName)) {
					gdo = g;
					break;
				}
			}

			if (gdo != null) {
				List<Double> elevations = gdo.getElevationsAt(points);

				int i = 0;
				for (Double d : elevations) {
					double dd = d;
					if (dd == 0D) {
						//A zero elevation is lifted to one unit above the clipping surface
						dd = surfaceValues.get(i) + 1D;
					}
					valuesRaw.add(dd);
					i++;
				}
			}
		}
		else if (dipAzimuthLayer) {

			// A Z below 9000 is replaced by the clip-layer elevation at the dip/azimuth origin.
			// Only a Z of 9000 or more is used as given.
			if (dipAziZValue < 9000D) {
				dipAziZValue = clipLayer.getElevationAt(new Coord(dipAziXValue, dipAziYValue));
			}

			for (PointXY p : points) {
				double contourElev = PointLineUtils.getElevationAtPointOnPlaneDefinedByDipAndAzimuth(dipAziXValue, dipAziYValue, dipAziZValue, dipValue, azimuthValue, p.getX(), p.getY());
				valuesRaw.add(contourElev);
			}
		}
		else if (ml.getDepositType().equalsIgnoreCase("Patches")) {
			valuesRaw = buildPatches(points, ml, model, noDataValue, pointsAboveMap, surfaceValues, input);
		}
		else {
			valuesRaw = interpolator.getValuesAt(points);
		}

		//And now actually build the layer
		long filledCellsCount = 0;
		List<Double> values = new ArrayList<Double>();
		List<Double> thicknessValues = new ArrayList<Double>();
		List<Double> clippingPlaneValues = new ArrayList<Double>();


		//Process each value:
		//Clip layer elevation [cz]
		//Absolute z value modelled [mz]
		//Layer thickness [Tz]
		//Final elevation (absolute elevation of this cell) [Fz]

		int ii = 0;
		for (Double d : valuesRaw) {
			if (Double.isNaN(d)) {
				d = noDataValue;
			}

			// The clipping plane is the lowest of the clip-layer value and every valid layer
			// above. Values outside (-5000, 5000) are ignored, which keeps the -9999.9999 no-data
			// marker out. No-data cells get a no-data plane so the passes below can tell them
			// apart.
			if (d != noDataValue) {
				//For the purposes of correctly clipping a layer to the surface or cropping it back to any layers above then
				//we work out the lowest elevation so far for the purposes of hard clipping
				double lowestElevationAbove = surfaceValues.get(ii);
				if (! model.isTopLayer(ml)) {
					for (ModelLayer layerAbove : model.getLayersAbove(ml, true)) {
						// pointsAboveMap must already hold every layer above, filled in the block
						// at 1060. Each cached list is indexed by the same row-major cell index as
						// points, so a layer above must share this master grid's cell count and
						// order.
						double layerSampleElevation = pointsAboveMap.get(layerAbove).get(ii);
						if (layerSampleElevation > -5000D && layerSampleElevation < lowestElevationAbove) {
							lowestElevationAbove = layerSampleElevation;
						}
					}
				}

				clippingPlaneValues.add(lowestElevationAbove);
			}
			else {
				clippingPlaneValues.add(noDataValue);
			}
			ii++;
		}


		//So now we have to run the clipping in a two-pass process which works out whether we stitch
		//or not at each cell. While it would be handy to run this through on the fly there are cases
		//where we've defined a no-data cell but we then encounter a "real" (below the sampled clipping surface).
		//When this is the case and we have decided that we stitch (have encountered non-stitched first) then
		//we need to retrospectively patch up the cell that we set as no-data

		List<Integer> seamedCells = new ArrayList<Integer>();

		//First pass is a horizontal linear scan of the layer.
		//If we encounter a filled cell, as we move through, then we have no intra-layer stitching
		//If we encounter a null cell then we have intra-layer stitching
		//We also handle this based on whether we start and end with stitching
		List<Double> horizontallyProcessedValues = new ArrayList<Double>();

		boolean stitching = false;

		boolean previousCellFilled = false;

		int clipi = 0;

		// First pass walks the cells in row-major order, the same order as the grid was built.
		// Every cell adds exactly one entry to horizontallyProcessedValues and one to
		// thicknessValues, so index clipi stays a valid cell index in all three lists.
		for (Double d : valuesRaw) {

			//Check to see if we are at the start or end of a raster row or the start/end of a model
			int remainder = (clipi + 1) % model.getMasterGrid().getColumnCount();
			boolean rowStartOrEnd = (remainder == 0 || remainder == 1);

			if (Double.isNaN(d)) {
				d = noDataValue;
			}

			double lowestElevationAbove = clippingPlaneValues.get(clipi);

			if (d != noDataValue) {
				if (lowestElevationAbove == noDataValue) {
					//Totally outside of the modelled area  mask layer
					horizontallyProcessedValues.add(noDataValue);
					thicknessValues.add(noDataValue);
					previousCellFilled = false;
				}
				else if (d > lowestElevationAbove) {
					//We have clipped it back
					if (stitching && ! rowStartOrEnd && previousCellFilled && clipi > 0) {
						//Inject the clipping plane value for this cell (no further thickness accumulates) if previous cell is filled
						horizontallyProcessedValues.add(lowestElevationAbove);
						seamedCells.add(clipi);
					}
					else {
						horizontallyProcessedValues.add(noDataValue);
					}
					thicknessValues.add(0D);
					previousCellFilled = false;
				}
				else {
					// On entering a filled cell after a clipped one, the previous cell is
					// rewritten to its clipping-plane value. This joins the layer to the surface
					// above, which is why the output list is built first and patched later.
					if (stitching && ! rowStartOrEnd && ! previousCellFilled && clipi > 0) {
						//The layer above has finished, which means that the previous cell must be seamed to the ground surface here
						horizontallyProcessedValues.set(clipi-1, clippingPlaneValues.get(clipi-1));
						seamedCells.add(clipi);
					}
					horizontallyProcessedValues.add(d);
					filledCellsCount ++;
					//Record the difference from the layer to the upper plane
					thicknessValues.add(lowestElevationAbove - d);
					previousCellFilled = true;
				}
			}
			else {
				previousCellFilled = false;
				horizontallyProcessedValues.add(noDataValue);
				thicknessValues.add(noDataValue);
			}
			clipi ++;
		}



		//Second pass is a column-wise linear scan. This performs the same functionality but this time in vertical
		//And it relies on the output of the earlier scan (its definitions of stitching/un-stitched parts)
		int cols = model.getMasterGrid().getColumnCount();
		int rows = model.getMasterGrid().getRowCount();

		// These trackers are set once before the column loop, so the last cell of one column is
		// compared with the first cell of the next.
		int lastProcessedCellIndex = -1;
		boolean lastCellNull = false;

		// Second pass goes down each column in turn. cellPos = ri * cols + ci, so with 4 columns,
		// row 2, column 1 is cell 9. It reads the first-pass results and may overwrite them.
		for (int ci = 0; ci < cols; ci++) {
			for (int ri = 0; ri < rows; ri++) {

				if (! stitching) {break;}

				int rowOffset = (ri * cols);
				int cellPos = rowOffset + ci;

				double depositValue = horizontallyProcessedValues.get(cellPos);
				if (lastProcessedCellIndex > -1 && depositValue != noDataValue && lastCellNull) {
					//Appears that you have encountered stitching and WONT receive thickness from the lower cell
					//Need to go back one
					horizontallyProcessedValues.set(lastProcessedCellIndex, clippingPlaneValues.get(lastProcessedCellIndex));
					seamedCells.add(lastProcessedCellIndex);
				}
				else if (lastProcessedCellIndex > -1 && depositValue == noDataValue && ! lastCellNull) {
					//Just the opposite - we came from a seamed cell but now have no filled cell
					horizontallyProcessedValues.set(cellPos, clippingPlaneValues.get(cellPos));
					seamedCells.add(cellPos);
				}

				lastCellNull = depositValue == noDataValue;
				lastProcessedCellIndex = cellPos;
			}
		}

		values.addAll(horizontallyProcessedValues);

		//Handle the user-defined layer coverage (strat modelling mode)
		if (coverage != null) {
			// Coverage mode sets every cell outside all coverage polygons to no-data. A no-data
			// cell inside a polygon is forced to one unit below its clipping plane, if it has one, with thickness
			// 1. For example, a plane at 50 gives 49. Only the first polygon that contains the
			// point is considered.
			int pi = 0;
			for (PointXY p : points) {
				boolean pointInCoverage = false;

				for (PolygonWithHoles coveragePolygon : coverage.getPolygons()) {
					if (coveragePolygon.isPointInPolygon(p)) {
						pointInCoverage = true;

						//Special case that handles the way the programme deals with picked and populated coverage layers.
						//In essence a thin pick across an outcrop will show up as a minimum thickness model. However,
						//if you manage to drive through the pick line processing then you can create layers that would
						//always be clipped away (as the pick is a zero-thickness model) if the next layer down (the
						//layer of interest) has usable values in the coverage but a hard no value where unpicked.
						//This causes problems as with a coverage and a zero-thickness model you get a block (single
						//vertical ramp-up). In order to get around this problem we'll ensure that a pinned column can
						//be filled with at least NOMINALCOVERAGETHICKNESS units of material.
						if (values.get(pi) == noDataValue && clippingPlaneValues.get(pi) != noDataValue) {
							double nominalCoverageThickness = 1D;
							values.set(pi, clippingPlaneValues.get(pi) - nominalCoverageThickness);
							thicknessValues.set(pi, nominalCoverageThickness);
						}
						break;
					}
				}
				if (! pointInCoverage){
					values.set(pi, noDataValue);
					thicknessValues.set(pi, noDataValue);
				}
				pi++;
			}
		}

		// Only the first shape of the boundary layer is used. Its vertices form a closed path, and
		// each cell centre outside it becomes no-data in both the value and thickness grids.
		if (boundaryShape != null) {

			System.out.println("Trimming model back to an area");

			boolean started = false;
			GeneralPath gp = new GeneralPath();

			for (PointXY p : boundaryShape.getVertices()) {
				if (! started) {
					gp.moveTo(p.getX(), p.getY());
					started = true;
				}
				else {
					gp.lineTo(p.getX(), p.getY());
				}
			}
			gp.closePath();

			int pi = 0;
			for (PointXY p : points) {
				if (! gp.contains(new Point2D.Double(p.getX(), p.getY()))) {
					values.set(pi, noDataValue);
					thicknessValues.set(pi, noDataValue);
				}
				pi++;
			}
		}

		//Compile statistics
		for (Double d : values) {
			// No-data cells are left out of the range. minZ and maxZ then drive the PNG
			// transparency below.
			if (d == noDataValue) {continue;}
			minZ = Math.min(minZ, d);
			maxZ = Math.max(maxZ, d);
		}

		double zRange = maxZ - minZ;

		double volume = 0D;

		//Tally up the thickness info
		for (Double d : thicknessValues) {
			if (d == noDataValue) {continue;}
			minThick = Math.min(minThick, d);
			maxThick = Math.max(maxThick, d);
			// Each cell adds thickness times cell area. A thickness of 15 with cellsize 10 adds
			// 1500. Clipped cells hold 0, so they pull minThick to 0 without adding volume.
			volume += (d * cellsize * cellsize);
		}

		double thickRange = maxThick - minThick;

		updateProgress("Generating outputs for " + ml.getName(), toPc);

		List<Closeable> openStreams = new ArrayList<Closeable>();
		try {
			String nl = System.getProperty("line.separator");
			String dir = projectFolder + File.separator + "MODELS" + File.separator+model.getName();
			System.out.println("Parent folder will be "+ dir);
			File f = new File(dir);
			if (! f.exists()) {
				f.mkdirs();
			}


			String outPathPoints = dir + File.separator + name + suffix+"_POINTS.csv";
			String outPath = dir + File.separator + name + suffix+".asc";
			String outPathThicknessAscii = dir + File.separator + name + suffix+ "_THICKNESS.asc";
			String outPathBin = dir + File.separator + name + suffix+".bgrid";
			// The binary and PNG thickness outputs put _THICKNESS before the time suffix. The
			// ASCII thickness grid at 1408 puts it after.
			String outPathBinTHICK = dir + File.separator + name + "_THICKNESS"+ suffix +".bgrid";
			String outPathImg = dir + File.separator + name + suffix +".png";
			String outPathThicknessImg = dir + File.separator + name + "_THICKNESS"+ suffix +".png";
			String outPathCoverageImg = dir + File.separator + name + "_COVERAGE"+ suffix +".png";

			FileWriter filewP = new FileWriter(outPathPoints);
			BufferedWriter buffwP = new BufferedWriter(filewP);
			openStreams.add(buffwP);
			buffwP.write("X,Y,Z"+nl);
			for (Vertex3d v : input.getPoints()) {
				buffwP.write(v.getX()+","+v.getY()+","+v.getZ()+nl);
			}
			buffwP.flush();
			buffwP.close();

			FileWriter filew = new FileWriter(outPath);
			BufferedWriter buffw = new BufferedWriter(filew);
			openStreams.add(buffw);
			buffw.write("ncols\t"+numCols + nl);
			buffw.write("nrows\t"+numRows + nl);
			buffw.write("xllcenter\t"+ minx+ nl); //Should be centre
			buffw.write("yllcenter\t"+ miny + nl); //Should be centre
			buffw.write("cellsize\t"+ cellsize + nl);
			buffw.write("NODATA_value\t"+ noDataValue + nl);

			FileWriter filew_t = new FileWriter(outPathThicknessAscii);
			BufferedWriter buffw_t = new BufferedWriter(filew_t);
			openStreams.add(buffw_t);
			buffw_t.write("ncols\t"+numCols + nl);
			buffw_t.write("nrows\t"+numRows + nl);
			buffw_t.write("xllcenter\t"+ minx+ nl); //Should be centre
			buffw_t.write("yllcenter\t"+ miny + nl); //Should be centre
			buffw_t.write("cellsize\t"+ cellsize + nl);
			buffw_t.write("NODATA_value\t"+ noDataValue + nl);

			BufferedImage bi = new BufferedImage(numCols, numRows, BufferedImage.TYPE_INT_ARGB);

			BufferedImage biThick = new BufferedImage(numCols, numRows, BufferedImage.TYPE_INT_ARGB);

			BufferedImage coverageImage = new BufferedImage(numCols, numRows, BufferedImage.TYPE_INT_ARGB);

			FileOutputStream fout = new FileOutputStream(outPathBin);
			BufferedOutputStream buffOut = new BufferedOutputStream(fout);
			DataOutputStream binaryOut = new DataOutputStream(buffOut);
			openStreams.add(binaryOut);

			FileOutputStream foutTHICK = new FileOutputStream(outPathBinTHICK);
			BufferedOutputStream buffOutTHICK = new BufferedOutputStream(foutTHICK);
			DataOutputStream binaryOutTHICK = new DataOutputStream(buffOutTHICK);
			openStreams.add(binaryOutTHICK);

			System.out.println("Outputting "+(numCols * numRows)+" values for "+ml.getName()+" to the bgrid file at "+outPathBin);

			//Write the header of the binary output file
			binaryOut.writeInt(numCols);
			binaryOut.writeInt(numRows);
			binaryOut.writeFloat((float) minx);
			binaryOut.writeFloat((float) miny);
			binaryOut.writeFloat((float) cellsize);
			binaryOut.writeFloat((float) noDataValue);

			binaryOutTHICK.writeInt(numCols);
			binaryOutTHICK.writeInt(numRows);
			binaryOutTHICK.writeFloat((float) minx);
			binaryOutTHICK.writeFloat((float) miny);
			binaryOutTHICK.writeFloat((float) cellsize);
			binaryOutTHICK.writeFloat((float) noDataValue);

			int valueIndex = 0;

			for (int i = 0; i < numRows; i++) {
				StringBuffer row = new StringBuffer();
				StringBuffer row_t = new StringBuffer();
				for (int j = 0; j < numCols; j++) {
					int cellPos = (i * numCols) + j;
					Double value = values.get(valueIndex);
					Double thicknessValue = thicknessValues.get(valueIndex);

					row.append(value + " ");
					row_t.append(thicknessValue + " ");

					binaryOut.writeFloat(value.floatValue());

					binaryOutTHICK.writeFloat(thicknessValues.get(cellPos).floatValue());

					Color c = Color.WHITE;
					Color cThick = Color.WHITE;
					Color coverageColour = Color.WHITE;

					if (value != noDataValue) {
						c = layerColour;
						cThick = layerColour;
						coverageColour = layerColour;
					}
					else {
						c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 0);
						cThick = new Color(c.getRed(), c.getGreen(), c.getBlue(), 0);
						coverageColour = new Color(coverageColour.getRed(), coverageColour.getGreen(), coverageColour.getBlue(), 0);
					}

					ColourRamp.getCIVIDIS();
					if (value != noDataValue) {
						// Alpha falls as elevation rises: the lowest cell is opaque and the
						// highest transparent. With minZ 0, maxZ 100 and a value of 25, intensity
						// is 0.25 and alpha is 191.
						double intensity = zRange > 0D ? (value - minZ) / zRange : 0D;
						int alpha = (int) (255D * (1D - intensity));
						c = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
					}
					if (thicknessValue != noDataValue) {
						double intensity = thickRange > 0D ? (thicknessValue - minThick) / thickRange : 1D;
						// Thickness alpha rises with thickness, so the thickest cells are opaque.
						int alpha = (int) (255 * intensity);
						cThick = new Color(cThick.getRed(), cThick.getGreen(), cThick.getBlue(), alpha);
					}

					int argb = c.getRGB();
					bi.setRGB(j, i, argb);

					int argbThick = cThick.getRGB();
					biThick.setRGB(j, i, argbThick);

					coverageImage.setRGB(j, i, coverageColour.getRGB());

					valueIndex++;
				}
				String sb = row.toString();
				buffw.write(sb.trim() + nl);

				String sb_t = row_t.toString();
				buffw_t.write(sb_t.trim() + nl);
			}
			buffw.flush();
			buffw.close();

			buffw_t.flush();
			buffw_t.close();

			binaryOut.flush();
			binaryOut.close();

			binaryOutTHICK.flush();
			binaryOutTHICK.close();

			ImageIO.write(bi, "png", new File(outPathImg));
			ImageIO.write(biThick, "png", new File(outPathThicknessImg));

			ImageIO.write(coverageImage, "png", new File(outPathCoverageImg));

			//Write some world files
			FileWriter worldfw = new FileWriter(outPathImg + "w");
			BufferedWriter worldbw = new BufferedWriter(worldfw);
			openStreams.add(worldbw);
			// World file lines are: pixel width, two zero rotation terms, negative pixel height,
			// then the X and Y of the upper-left pixel centre. With minX 0, maxX 1000 and 100
			// columns, the pixel is 10 wide and the first centre X is 5.
			double pixDim = (maxx - minx) / numCols;
			worldbw.write(pixDim +nl);
			worldbw.write("0"+nl);
			worldbw.write("0"+nl);
			worldbw.write("-" + pixDim +nl);
			worldbw.write((minx + (pixDim/2))+nl);
			worldbw.write((maxy - (pixDim/2))+"");
			worldbw.flush();
			worldbw.close();
			worldfw.close();

			FileWriter worldThickfw = new FileWriter(outPathThicknessImg + "w");
			BufferedWriter worldThickbw = new BufferedWriter(worldThickfw);
			openStreams.add(worldThickbw);
			worldThickbw.write(pixDim +nl);
			worldThickbw.write("0"+nl);
			worldThickbw.write("0"+nl);
			worldThickbw.write("-" + pixDim +nl);
			worldThickbw.write((minx + (pixDim/2))+nl);
			worldThickbw.write((maxy - (pixDim/2))+"");
			worldThickbw.flush();
			worldThickbw.close();
			worldThickbw.close();

			FileWriter worldCoveragefw = new FileWriter(outPathCoverageImg + "w");
			BufferedWriter worldCoveragebw = new BufferedWriter(worldCoveragefw);
			openStreams.add(worldCoveragebw);
			worldCoveragebw.write(pixDim +nl);
			worldCoveragebw.write("0"+nl);
			worldCoveragebw.write("0"+nl);
			worldCoveragebw.write("-" + pixDim +nl);
			worldCoveragebw.write((minx + (pixDim/2))+nl);
			worldCoveragebw.write((maxy - (pixDim/2))+"");
			worldCoveragebw.flush();
			worldCoveragebw.close();
			worldCoveragefw.close();

			Grid2DDataObject grid = GOReader.loadGrid2D(outPathBin);
			ml.setLayerData(grid);
			ml.setMaxVal(maxZ);
			ml.setMinVal(minZ);
			ml.setFilledCellCount(filledCellsCount);


			ml.getAuxiliaryAttributes().setAttributeValue("MAX THICKNESS", maxThick+"");
			ml.getAuxiliaryAttributes().setAttributeValue("VOLUME", volume+"");
			ml.getAuxiliaryAttributes().setAttributeValue("__TIMESTAMP__", System.currentTimeMillis()+"");



		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			for (Closeable stream : openStreams) {
				try {stream.close();} catch (IOException ignored) {}
			}
		}
		System.out.println("\n\n\n    >>>>> LAYER BUILD FINISHED " + ml.getName() + " <<<<<    \n\n");

		return ml;
	}

	/**
	 * Builds a patch-type layer from the polygon coverage of the last shape input, feathering thickness towards patch edges
	 * @param queryPoints
	 * @param ml
	 * @param model
	 * @param noDataValue
	 * @param pointsAboveMapping
	 * @param groundSurfaceValues
	 * @param input
	 * @return
	 */
	private static List<Double> buildPatches(List<PointXY> queryPoints, ModelLayer ml, LayerModel model, double noDataValue,
			Map<ModelLayer, List<Double>> pointsAboveMapping,
			List<Double> groundSurfaceValues,
			PointCloud input
			) {



		System.out.println("Building layer " + ml.getName() + " as patches ()  ()    ()        ()");

		//Calcualte the default thickness
		double defaultThickness = 50D;
		String dt = ml.getAuxiliaryAttributes().getAttributeValue("DEFAULT_THICKNESS");
		if (dt.length() > 0) {
			try {
				defaultThickness = Double.valueOf(dt);
				System.out.println("Found a default thickness setting for "+ml.getName() +" of "+defaultThickness);
			}
			catch(Exception e) {
				System.err.println("Default thickness value for layer is not a number");
			}
		}

		//Default value for the feathering (as a fraction)
		double globalFeatheringFactor = 1.0D;
		String df = ml.getAuxiliaryAttributes().getAttributeValue("DEFAULT_FEATHERING");
		if (df.length() > 0) {
			try {
				globalFeatheringFactor = Double.valueOf(df);
				System.out.println("Found a default feathering setting for "+ml.getName() +" of "+globalFeatheringFactor);
			}
			catch(Exception e) {
				System.err.println("Default feathering value for layer is not a number");
			}
		}

		//Starting values for the interpolated model will be at no value
		List<Double> interpolatedValues = new ArrayList<Double>();
		for (PointXY p : queryPoints) {
			interpolatedValues.add(noDataValue);
		}

		//Build the polygon(s)
		System.out.println("Building polygon coverage");
		MultiPolygonBuilder coverageBuilder = MultiPolygonBuilder.newInstance(globalShapeLayer);
		Coverage coverage = coverageBuilder.build();
		System.out.println("Coverage building complete");





		//Produce a map of all of the patches and what they have as their greatest internal distance to edge, so that we can
		//use the same greatest distance* across all of the points when feathering modelled values
		Map<PolygonWithHoles, Double> greatestDistances = new HashMap<PolygonWithHoles, Double>();

		System.out.println("Building distance ratios");
		// For each patch, the greatest inside distance is the largest, over the grid points inside
		// it, of each point's nearest distance to any exterior or hole edge. It sets the
		// feathering range for the whole patch.
		for (PolygonWithHoles patch : coverage.getPolygons()) {

			double greatestInsideDistance = 0D;

			MapShape exteriorRing = patch.getExteriorRing();
			patch.getHoles();

			for (PointXY p : queryPoints) {
				if (! patch.isPointInPolygon(p)) {continue;}

				double pointClosestDistToEdge = Double.MAX_VALUE;
				// Edges run from vertex i to i+1 only. A ring is measured fully only when its last
				// vertex repeats the first.
				for (int i=0; i < exteriorRing.getNumVertices() - 1; i++) {

					PointXY p1 = exteriorRing.getVertices().get(i);
					PointXY p2 = exteriorRing.getVertices().get(i+1);

					double dist = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(
							new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()),
							new Point2D.Double(p.getX(), p.getY()));

					if (dist >= 0D) {
						pointClosestDistToEdge = Math.min(pointClosestDistToEdge, dist);
					}
				}
				if (patch.hasHoles()) {
					for (MapShape hole : patch.getHoles()) {
						for (int i=0; i < hole.getNumVertices() - 1; i++) {
							PointXY p1 = hole.getVertices().get(i);
							PointXY p2 = hole.getVertices().get(i+1);
							double dist = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(
									new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()),
									new Point2D.Double(p.getX(), p.getY()));
							if (dist >= 0D) {
								pointClosestDistToEdge = Math.min(pointClosestDistToEdge, dist);
							}
						}
					}
				}
				greatestInsideDistance = Math.max(greatestInsideDistance, pointClosestDistToEdge);
			}

			greatestDistances.put(patch, greatestInsideDistance);
		}

		System.out.println("Ratio building complete");




		for (PolygonWithHoles patch : coverage.getPolygons()) {

			System.out.println("BUILDING A PATCH OF " +ml.getName());

			boolean interpolate = false;

			//First work out which input points are inside this patch
			List<Vertex3d> patchInputs = new ArrayList<Vertex3d>();
			for (Vertex3d v3d : input.getPoints()) {
				if (patch.includes(v3d)) {
					patchInputs.add(v3d);
				}
				else if (patch.isPointInPolygon(v3d)) {
					patchInputs.add(v3d);
					interpolate = true;
				}
			}

			double greatestInsideDistance = greatestDistances.get(patch);

			String thicknessValue = patch.getExteriorRing().getAuxiliaryAttributes().getAttributeValue("THICKNESS");
			double shapeSpecificThicknessValue = Double.MAX_VALUE;
			if (! thicknessValue.equalsIgnoreCase("")) {
				try {shapeSpecificThicknessValue = Double.valueOf(thicknessValue);}
				catch(Exception e) {System.err.println("Thickness attribute value for polygon is not a number");}
			}

			int pointIndex = 0;

			// Cells covered by more than one patch keep the value from the last patch processed.
			for (PointXY p : queryPoints) {

				if (patch.isPointInPolygon(p)) {


					//Look at the layer above's points and take the shallowest value

					double elevationOnLayerAbove = groundSurfaceValues.get(pointIndex);

					for (ModelLayer layerAbove : model.getLayersAbove(ml, true)) {
						List<Double> values = pointsAboveMap.get(layerAbove);
						double valueAbove = values.get(pointIndex);
						// Values at or below -9998 are treated as no-data and do not lower the top
						// surface.
						if (valueAbove != noDataValue && valueAbove > -9998D) {
							elevationOnLayerAbove = Math.min(elevationOnLayerAbove, valueAbove);
						}
					}



					//We find the sample point to the edge of the shape
					double distanceToEdgeOfPolygon = greatestInsideDistance;
					for (int i=0; i < patch.getExteriorRing().getNumVertices() - 1; i++) {

						PointXY p1 = patch.getExteriorRing().getVertices().get(i);
						PointXY p2 = patch.getExteriorRing().getVertices().get(i+1);

						double dist = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(
								new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()),
								new Point2D.Double(p.getX(), p.getY()));

						if (dist >= 0D) {
							distanceToEdgeOfPolygon = Math.min(distanceToEdgeOfPolygon, dist);
						}
					}

					//For holes, if there are any
					if (patch.hasHoles()) {
						for (MapShape hole : patch.getHoles()) {

							for (int i=0; i < hole.getNumVertices() - 1; i++) {

								PointXY p1 = hole.getVertices().get(i);
								PointXY p2 = hole.getVertices().get(i+1);

								double dist = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(
										new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()),
										new Point2D.Double(p.getX(), p.getY()));

								if (dist >= 0D) {
									distanceToEdgeOfPolygon = Math.min(distanceToEdgeOfPolygon, dist);
								}
							}
						}
					}

					//Shape-specific thickness overrides the default thickness
					double activeThickness = defaultThickness;
					if (shapeSpecificThicknessValue < Double.MAX_VALUE) {
						activeThickness = shapeSpecificThicknessValue;
					}

					double range = greatestInsideDistance;

					//range value for any feathering, based on setting or default
					double featheringFactor = globalFeatheringFactor;

					String featheringValueStr = patch.getExteriorRing().getAuxiliaryAttributes().getAttributeValue("FEATHERING");

					if (! featheringValueStr.equalsIgnoreCase("")) {
						try{
							double featheringValue = Double.valueOf(featheringValueStr);
							// A per-polygon feathering value is clamped to the range 0 to 1.
							featheringValue = Math.max(0D, featheringValue);
							featheringValue = Math.min(1D, featheringValue);
							featheringFactor = featheringValue;
						}
						catch(Exception e) {
							System.err.println("Feathering attribute value for polygon is not a number");
						}
					}

					range = range * featheringFactor;

					double thicknessRatio = 1D;

					// Inside the feathering band, thickness scales with distance to the edge over
					// the range. With thickness 50 and range 100, a distance of 50 gives a ratio
					// of 0.5 and 50 × 0.25 = 12.5. A distance of 80 gives 0.8 and 50 × √0.8 ≈
					// 44.7.
					if (distanceToEdgeOfPolygon < range) {
						//Move the point up towards the surface proportionately
						thicknessRatio = Math.min(distanceToEdgeOfPolygon / range, 1);
					}

					//What curve to use between 0-1
					double thicknessByRatio = activeThickness * Math.pow(thicknessRatio, 2D);
					if (thicknessRatio > 0.66D) {
						thicknessByRatio = activeThickness * Math.sqrt(thicknessRatio);
					}
					interpolatedValues.set(pointIndex, elevationOnLayerAbove - thicknessByRatio);
				}
				pointIndex++;
			}

		}



		return interpolatedValues;
	}


	public static List<PointXY> findCellsWithinPatch(LayerModel model, MapShape patch) {
		List<PointXY> results = new ArrayList<PointXY>();

		List<Integer> cellIndices = new ArrayList<Integer>();

		if (patch == null) {return results;}

		GridInfo gi = model.getMasterGrid();
		int cellIndexCount = 0;
		for (int i=0; i < gi.getRowCount(); i++) {
			// Cells are tested at their top-left corner. Indices are row-major from the top row.
			double yPos = gi.getMaxY() - (i * gi.getCellsize());
			for (int j = 0; j < gi.getColumnCount(); j++) {
				double xPos = gi.getMinX() + (j * gi.getCellsize());
				PointXY p = new Coord(xPos, yPos);
				if (PointLineUtils.isPointInPolygon(p, patch)){
					cellIndices.add(cellIndexCount);
				}
				cellIndexCount++;
			}
		}

		return results;
	}

	public static List<Integer> findCellIndicesWithinPatch(LayerModel model, MapShape patch) {
		List<Integer> cellIndices = new ArrayList<Integer>();

		if (patch == null) {return cellIndices;}

		GridInfo gi = model.getMasterGrid();
		int cellIndexCount = 0;
		for (int i=0; i < gi.getRowCount(); i++) {
			double yPos = gi.getMaxY() - (i * gi.getCellsize());
			for (int j = 0; j < gi.getColumnCount(); j++) {
				double xPos = gi.getMinX() + (j * gi.getCellsize());
				PointXY p = new Coord(xPos, yPos);
				if (PointLineUtils.isPointInPolygon(p, patch)){
					cellIndices.add(cellIndexCount);
				}
				cellIndexCount++;
			}
		}

		return cellIndices;
	}




	/**
	 * Writes lastSetsurfaceValues and so needs one value per master-grid cell. It must run after
	 * updateClipLayerValues in the same build.
	 */
	private static void cacheClipLayerToFile(LayerModel model, String projectFolder) throws IOException {

		if (lastSetsurfaceValues.isEmpty()) {return;}

		GridInfo gi = model.getMasterGrid();
		String dir = projectFolder + File.separator + "MODELS" + File.separator+model.getName();
			File f = new File(dir);
			if (! f.exists()) {
				f.mkdirs();
			}

		String outPath = dir + File.separator + model.getName()+"_CLIPPING_LAYER_CACHE" + ".asc";
		String outPathBin = dir + File.separator + model.getName()+"_CLIPPING_LAYER_CACHE" + ".bgrid";

		FileOutputStream fout = new FileOutputStream(outPathBin);
		BufferedOutputStream buffOut = new BufferedOutputStream(fout);
		DataOutputStream binaryOut = new DataOutputStream(buffOut);
		BufferedWriter buffw = null;
		try {
			//Write the header of the binary output file
			binaryOut.writeInt(gi.getColumnCount());
			binaryOut.writeInt(gi.getRowCount());
			binaryOut.writeFloat((float) gi.getMinX());
			binaryOut.writeFloat((float) gi.getMinY());
			binaryOut.writeFloat((float)gi.getCellsize());
			binaryOut.writeFloat((float)-10000);

			FileWriter filew = new FileWriter(outPath);
			buffw = new BufferedWriter(filew);
			String nl = System.getProperty("line.separator");
			buffw.write("ncols\t"+gi.getColumnCount() + nl);
			buffw.write("nrows\t"+gi.getRowCount() + nl);
			buffw.write("xllcenter\t"+ gi.getMinX()+ nl); //Should be centre
			buffw.write("yllcenter\t"+ gi.getMinY() + nl); //Should be centre
			buffw.write("cellsize\t"+ gi.getCellsize() + nl);
			buffw.write("NODATA_value\t-9999.9999"+ nl);

			int valueIndex = 0;

			for (int i = 0; i < gi.getRowCount(); i++) {
				StringBuffer row = new StringBuffer();
				for (int j = 0; j < gi.getColumnCount(); j++) {
					Double value = lastSetsurfaceValues.get(valueIndex);
					row.append(value + " ");
					binaryOut.writeFloat(value.floatValue());
					valueIndex++;
				}
				String sb = row.toString();
				buffw.write(sb.trim() + nl);
			}
			buffw.flush();
			buffw.close();

			binaryOut.flush();
			binaryOut.close();
		}
		finally {
			if (buffw != null) {
				try {buffw.close();} catch (IOException ignored) {}
			}
			try {binaryOut.close();} catch (IOException ignored) {}
		}


	}
}
