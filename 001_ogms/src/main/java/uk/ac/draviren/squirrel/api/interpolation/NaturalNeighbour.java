/*
 * Computes natural-neighbour (Sibson) values at query points with the Mines JTK
 * SibsonInterpolator2. Each getValuesAt call copies the stored vertices into float arrays, builds
 * a new interpolator, applies the stored bounds and queries every point. getValueAt wraps one
 * point in a list and reuses that path. Name, Z range and timestamp are returned as fixed
 * constants.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import edu.mines.jtk.interp.SibsonInterpolator2;

import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class NaturalNeighbour implements Interpolator, QueryableLayer {
    private List<Vertex3d> dataPoints;
    private double[] modelBounds;

    private NaturalNeighbour(List<Vertex3d> input, double[] bounds) {
        // The empty list is replaced at once, so dataPoints ends up as the caller's own list and
        // later changes to that list show in queries.
        dataPoints = new ArrayList<Vertex3d>();
        this.dataPoints = input;
        this.modelBounds = bounds;
    }

    @Override
    public double getValueAt(PointXY p) {
        List<PointXY> dummyList = new ArrayList<PointXY>();
        dummyList.add(p);

        // With no stored data, getValuesAt returns an empty list and get(0) throws
        // IndexOutOfBoundsException.
        return getValuesAt(dummyList).get(0);
    }

    @Override
    public List<Double> getValuesAt(List<PointXY> points) {
        List<Double> results = new ArrayList<Double>();

        if ((points == null) || (points.isEmpty()) || (dataPoints == null)
                || (dataPoints.isEmpty())) {
            return results;
        }

        // Coordinates are narrowed to float, which holds roughly seven significant digits. An x of
        // 412345.67 becomes 412345.65625, since floats near 4e5 are spaced 0.03125 apart.
        float[] xCoords = new float[dataPoints.size()];
        float[] yCoords = new float[dataPoints.size()];
        float[] values = new float[dataPoints.size()];

        int i = 0;
        for (Vertex3d dataPoint : dataPoints) {
            xCoords[i] = (float) dataPoint.getX();
            yCoords[i] = (float) dataPoint.getY();
            values[i] = (float) dataPoint.getZ();
            i++;
        }

        SibsonInterpolator2 sibsonInterp = new SibsonInterpolator2(
                values, xCoords, yCoords);

        // modelBounds needs at least four entries, which are passed to setBounds in the order 0,
        // 2, 1, 3.
        sibsonInterp.setBounds((float) modelBounds[0], (float) modelBounds[2],
                (float) modelBounds[1], (float) modelBounds[3]);

        for (PointXY queryPoint : points) {
            Float f = sibsonInterp.interpolate((float) queryPoint.getX(),
                    (float) queryPoint.getY());
            // The float result is widened back to double for the returned list.
            results.add(Double.valueOf(f.doubleValue()));
        }

        return results;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public double getMinZ() {
        return 0.0D;
    }

    @Override
    public void setMinZ(double d) {
    }

    @Override
    public double getMaxZ() {
        return 0.0D;
    }

    @Override
    public void setMaxZ(double d) {
    }

    @Override
    public long getTimestamp() {
        return 0L;
    }

    @Override
    public void setTimestamp(long ms) {
    }

    @Override
    public void setDataPoints(List<Vertex3d> d, boolean replace) {
    }

    @Override
    public void setBoundary(SpatialCoverage sc) {
    }

    @Override
    public void setParameters(AuxiliaryAttributes params) {
    }

    @Override
    public void interpolate(GridMetadata gm) {
    }

    @Override
    public List<Double> getLatestResults() {
        return null;
    }

    public static NaturalNeighbour initializeInterpolatorFromPoints(
            List<Vertex3d> input, double[] bounds) {
        return new NaturalNeighbour(input, bounds);
    }
}
