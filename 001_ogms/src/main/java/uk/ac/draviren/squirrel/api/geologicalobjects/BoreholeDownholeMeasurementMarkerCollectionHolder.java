package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.Map;

/**
 * Adds numeric measurement lookups to the marker holder, either averaged downhole or taken at a
 * single depth.
 */
public interface BoreholeDownholeMeasurementMarkerCollectionHolder extends
        BoreholeDownholeMarkerCollectionHolder
{

    public String getMyType();

    public Map<String, Double> getAverageMeasurementValuesDownhole();

    /**
     * 
     * @param z - depth into the {@link Borehole}
     * @return a {@link Map} of measurement values keyed by marker type at the given depth
     */
    public Map<String, Double> getMarkersAtDepth(double z);

}
