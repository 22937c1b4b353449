/*
 * Holds a model made of an ordered stack of layers, built on the attribute-backed Model base. A
 * master grid supplies bounds and cell size, alongside an optional stratigraphic column and a data
 * folder. Layers are adopted by setting their parent model as they are added, and list order is
 * the stacking order: index 0 is the top layer and the last index is the bottom. Bounds, cell size
 * and the cached clipping path are derived on demand from the grid, name and folder rather than
 * stored.
 */
package uk.ac.draviren.squirrel.api.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ogms.api.stratigraphy.StratColumn;

import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerModel 
	extends Model 
	implements Layerable, ProfileLayerable, Layerable3D 
{

	private GridInfo masterGrid;
	private List<ModelLayer> layers;
	private StratColumn stratColumn;
	private String dataFolder;

	public LayerModel() {
		super();
		layers = new ArrayList<ModelLayer>();
	}

	public boolean hasLayers() {
		if (getLayers() != null && getLayers().size() > 0)
			return true;
		return false;
	}

	public List<ModelLayer> getLayers() {
		return layers;
	}
	
	public void addLayers(Collection<ModelLayer> layers) {
		if ((layers == null) || (layers.size() < 1))
			return;
		
		for (ModelLayer ql : layers)
			addLayer(ql);
	}
	
	public void addLayer(ModelLayer ql) {
		if (layers == null)
			layers = new ArrayList<ModelLayer>();
		// The parent link is set before the layer joins the list, so a layer added here points
		// back at this model.
		ql.setParentModel(this);
		layers.add(ql);
	}
	public void addLayer(QueryableLayer ql) {
		addLayer(buildModelLayer(ql));
	}
	
	public void addLayers(List<QueryableLayer> qls) {
		if ((qls == null) || (qls.size() < 1))
			return;
		for(QueryableLayer ql : qls)
			addLayer(ql);
	}
	
	private static ModelLayer buildModelLayer(QueryableLayer ql) {
		if (ql == null)
			return null;
		return ModelLayer.buildModelLayer(ql);
	}
	
	public int getLayerCount() {
		return hasLayers() ? getLayers().size() : 0;
	}
	
	public String toString() {
		return getName() + " [" + getLayerCount() + " layers]";
	}
	
	public boolean hasStratColumn() {
		if(getStratColumn() != null)
			return true;
		return false; 
	}

	public StratColumn getStratColumn() {
		return stratColumn;
	}

	public void setStratColumn(StratColumn stratColumn) {
		this.stratColumn = stratColumn;
	}

	public GridInfo getMasterGrid() {
		return masterGrid;
	}

	public void setMasterGrid(GridInfo g) {
		masterGrid = g;
	}

	public String getLayerLabel() {
		return getName();
	}

	public int getLayerType() {
		return WindowLayer.LAYER_MODEL;
	}

	/* Represents the model bounds as [minX,maxX,minY,maxY] */
	public double[] getModelBounds() {
		if(masterGrid != null)
			return masterGrid.getBounds();
		return null;
	}
	
	/*
	 * The [x,y] ordering for Rectangle2D is: [minX,minY,maxX,maxY]
	 */
	public double[] getBounds() {
		// Reorders the grid's [minX,maxX,minY,maxY] into [minX,minY,maxX,maxY]; for example,
		// origin (100,200), 10 columns, 5 rows and cellsize 2 give raw [100,120,200,210] and
		// return [100,200,120,210].
		if(masterGrid != null) {
			double[] rawValues = masterGrid.getBounds();
			double[] vals = new double[4];
			//[minX,maxX,minY,maxY]
			vals[0] = rawValues[0];
			vals[1] = rawValues[2];
			vals[2] = rawValues[1];
			vals[3] = rawValues[3];
			return vals;
		}
		return null;
	}
	
	public double getCellsize() {
		if(masterGrid != null) {
			return masterGrid.getCellsize();
		}
		return 0;
	}

	public List<ModelLayer> getActiveLayers() {
		List<ModelLayer> tmp = new ArrayList<ModelLayer>();
		for(ModelLayer layer : getLayers()) {
			if(layer.isActive())
				tmp.add(layer);
		}
		return tmp;
	}

	public void removeLayer(ModelLayer layer) {
		getLayers().remove(layer);
	}
	
	public boolean isTopLayer(ModelLayer layer) {
		if((layer != null) && hasLayers()) {
			if(getLayers().indexOf(layer) == 0)
				return true;
			return false;
		}
		return false;
	}
	
	public boolean isBottomLayer(ModelLayer layer) {
		if((layer != null) && hasLayers()) {
			// A layer not in the list has index -1, which cannot equal count - 1 here because
			// hasLayers ensures the count is at least 1.
			if(getLayers().indexOf(layer) == getLayerCount() - 1)
				return true;
			return false;
		}
		return false;
	}
	
	public List<ModelLayer> getLayersAbove(ModelLayer layer, boolean activeOnly) {
		List<ModelLayer> layersAbove = new ArrayList<ModelLayer>();
		if((layer != null) && hasLayers() && !isTopLayer(layer)) {
			
			List<ModelLayer> candidates = getLayers();
			int layerIndex = candidates.indexOf(layer);
			// With activeOnly, only active layers above the given one are kept, and the index
			// becomes their count so subList takes them all; for layers [A,B,C,D] with C given and
			// B inactive, the result is [A], otherwise [A,B].
			if(activeOnly) {
				candidates = new ArrayList<ModelLayer>();
				for(ModelLayer above : getLayers().subList(0, layerIndex)) {
					if(above.isActive())
						candidates.add(above);
				}
				layerIndex = candidates.size();
			}
			// The result is a subList view backed by the candidate list, which without activeOnly
			// is the model's own layer list.
			layersAbove = candidates.subList(0, layerIndex);
		}
		return layersAbove;
	}

	public String getDataFolder() {
		return dataFolder;
	}

	public void setDataFolder(String s) {
		this.dataFolder = s;
	}
	
	public long getTimestamp() {
    	long ts = -1L;
    	try {
    		// Any exception while reading the timestamp attribute leaves the -1 default.
    		ts = getAuxiliaryAttributes().getTimestampAttribute().getAsTimestamp(true);
    	} catch (Exception e) {
    		// the default of -1 is returned if the timestamp cannot be read
    	}
    	
    	return ts;
    }

	public String getCachedClippingLayerPath() {
		// With data folder "/data" and name "M" on a system using '/', this gives
		// "/data/M_CLIPPING_LAYER_CACHE.bgrid".
		return getDataFolder() + File.separator + getName() + "_CLIPPING_LAYER_CACHE" + ".bgrid";
	}

}
