package uk.ac.draviren.squirrel.api.model;

import java.util.LinkedHashMap;

import uk.ac.draviren.squirrel.api.geometry.Coord;

/**
 * A predicted (prognosis) log through a layer model at one x, y position: the top surface
 * elevation as z, and the elevation at which each layer was picked, in the order added.
 */
public class ModelPrognosisLog extends Coord {

	private LayerModel model;
	private final LinkedHashMap<ModelLayer, Double> picks = new LinkedHashMap<ModelLayer, Double>();

	public static ModelPrognosisLog newInstance(LayerModel model, double x, double y) {
		ModelPrognosisLog log = new ModelPrognosisLog();
		log.model = model;
		log.setX(x);
		log.setY(y);
		return log;
	}

	public LayerModel getModel() {
		return model;
	}

	/**
	 * Records the elevation at which the layer is met; a layer added again keeps its place with the new elevation.
	 */
	public void addLayer(ModelLayer layer, double z) {
		picks.put(layer, z);
	}

	public LinkedHashMap<ModelLayer, Double> getPicks() {
		return picks;
	}
}
