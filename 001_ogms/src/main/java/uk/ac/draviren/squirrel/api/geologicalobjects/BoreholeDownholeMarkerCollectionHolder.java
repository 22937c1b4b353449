package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

/**
 * Holds a collection of downhole {@link BoreholeMarker}s.
 */
public interface BoreholeDownholeMarkerCollectionHolder
{
    /**
     * The wildcard lets implementers return lists of any BoreholeMarker subtype.
     */
    List<? extends BoreholeMarker> getMarkerHorizons();

}
