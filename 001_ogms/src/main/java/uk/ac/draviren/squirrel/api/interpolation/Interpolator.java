/*
 * Contract for grid interpolators: callers supply points, an optional boundary and parameters,
 * call interpolate with a grid description, then read the values from getLatestResults;
 * InterpolationTests uses that order.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.util.List;

import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public interface Interpolator {

	public long getTimestamp();

	public void setTimestamp(long timestamp);

	public void setDataPoints(List<Vertex3d> dataPoints, boolean recalculate);

	public void setBoundary(SpatialCoverage boundary);

	public void setParameters(AuxiliaryAttributes parameters);

	public void interpolate(GridMetadata metadata);

	public List<Double> getLatestResults();

}
