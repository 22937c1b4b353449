/*
 * Geotechnical-category in-situ measurement that hands averaging and depth lookup over its markers
 * to BoreholeUtilities.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.Map;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;

public class DownholeGeotechnicalMeasurement extends DownholeInSituMeasurement {


    public DownholeGeotechnicalMeasurement() {
        super( GeologicalAttributeBroadCategory.GEOTECHNICAL );
    }

    @Override
    public Map< String, Double > getAverageMeasurementValuesDownhole( ) {
        // Passes the parent's marker list, which stays null until addMarker runs.
        return BoreholeUtilities.getAverageMeasurementValuesDownhole( getMarkerHorizons( ) );
    }

    @Override
    public Map< String, Double > getMarkersAtDepth( double depth ) {
        // Same list as above, re-sorted by each addMarker call.
        return BoreholeUtilities.getMeasurementValuesDownholeAtDepth( getIntervalMeasurements(), depth );
    }


}
