/*
 * Geophysical-category in-situ measurement whose two marker queries both return null.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.Map;

import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;

public class DownholeGeophysicalMeasurement extends DownholeInSituMeasurement {


    public DownholeGeophysicalMeasurement() {
        super(GeologicalAttributeBroadCategory.GEOPHYSICAL);
    }

    /**
     * Replaces the parent's averaging, which yields a map even without markers, so callers must
     * handle null.
     */
    @Override
    public Map<String, Double> getAverageMeasurementValuesDownhole() { return null; }
    @Override
    public Map<String, Double> getMarkersAtDepth (double depth) { return null; }


}
