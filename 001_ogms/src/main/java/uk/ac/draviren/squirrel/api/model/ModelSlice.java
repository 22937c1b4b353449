/*
 * Holds layer values sampled along a sequence of positions, stored per ModelLayer, together with
 * optional clip values and a cross-section. The slice records its creation time, and isStale
 * compares that time with the model's timestamp. A slice with no model, or one built before the
 * model's timestamp, reports itself stale.
 */
package uk.ac.draviren.squirrel.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

public class ModelSlice {

    private uk.ac.draviren.squirrel.api.model.LayerModel model;
    /**
     * ModelLayer does not override equals or hashCode, so lookups succeed only with the same layer
     * instance.
     */
    private Map<uk.ac.draviren.squirrel.api.model.ModelLayer, List<Double>> values = new HashMap<>();
    private List<Double> positions;
    private List<Double> clipValues;
    private long timestamp = -1;
    private CrossSection cs;

    public static ModelSlice newInstance(List<Double> positions) {
        ModelSlice m = new ModelSlice();
        // Replaces the empty list that init created; passing null makes getColumnCount throw
        // NullPointerException.
        m.positions = positions;
        return m;
    }

    private ModelSlice() {
        init();
    }

    private void init() {
        values = new HashMap<>();
        positions = new ArrayList<>();
        timestamp = System.currentTimeMillis();
    }

    public List<Double> getWPositions() {
        return positions;
    }

    public List<Double> getLayerValues(uk.ac.draviren.squirrel.api.model.ModelLayer layer) {
        // Returns null for a layer whose values were never set.
        return values.get(layer);
    }

    public void setValues(uk.ac.draviren.squirrel.api.model.ModelLayer layer, List<Double> queryValues) {
        values.put(layer, queryValues);
    }

    public void setClipValues(List<Double> clipValues) {
        this.clipValues = clipValues;
    }

    public List<Double> getClipValues() {
        return clipValues;
    }

    public boolean isStale() {
        if (model == null) {
            return true;
        }
        // Stale only when the model's timestamp is strictly later; equal timestamps count as
        // current.
        if (model.getTimestamp() > getTimestamp()) {
            return true;
        }
        return false;
    }

    private long getTimestamp() {
        return timestamp;
    }

    public LayerModel getModel() {
        return model;
    }

    public void setModel(LayerModel model) {
        this.model = model;
    }

    public int getColumnCount() {
        // One column per sampled position.
        return getWPositions().size();
    }

    public void setCrossSection(CrossSection cs) {
        this.cs = cs;
    }

    public CrossSection getCrossSection() {
        return cs;
    }

}
