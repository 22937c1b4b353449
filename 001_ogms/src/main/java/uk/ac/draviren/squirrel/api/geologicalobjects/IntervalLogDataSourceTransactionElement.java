/*
 * Contract for a trackable element that exposes its borehole markers and a numeric identifier;
 * IntervalBasedBoreholeLog implements it.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.Trackable;

public interface IntervalLogDataSourceTransactionElement extends Trackable{
	public List<? extends BoreholeMarker> getMarkers();
	
	public long getIdentifier();	
}
