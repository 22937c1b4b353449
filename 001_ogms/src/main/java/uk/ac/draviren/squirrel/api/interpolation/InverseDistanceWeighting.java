/*
 * Estimates a value at an XY query point as a weighted mean of the Z values of stored 3D data
 * points. Each point is weighted by the inverse of its planar distance raised to power. getValueAt
 * asks getNearestPoints for candidates within the search radius, sorted nearest first and cut to
 * maxPoints, then sums the weights and the weighted values. setMaxPoints must be given at least 1
 * before querying: at its default of zero no neighbour is kept and the result is 0/0, which is
 * NaN.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class InverseDistanceWeighting implements Interpolator,
        QueryableLayer {
    private List<Vertex3d> dataPoints;
    /**
     * Zero means no radius limit, and setSearchRadius clamps negative values to zero, so -5 also
     * turns the limit off.
     */
    private double searchRadius = 0.0D;
    /**
     * Exponent applied to distance; at 2, a point twice as far away gets a quarter of the weight.
     */
    private double power = 2;
    private String name = "IDW";
    private long timestamp = Long.MAX_VALUE;
    /**
     * Neighbour cap, truncated to an int when used, so 2.9 keeps two points.
     */
    private double maxPoints;

    private InverseDistanceWeighting(List<Vertex3d> d) {
        this.dataPoints = d;
    }

    private double getSearchRadius() {
        return searchRadius;
    }

    public void setSearchRadius(double r) {
        searchRadius = Math.max(r, 0.0D);
    }

    @Override
    public double getValueAt(PointXY p) throws IllegalStateException {
        if ((p == null) || (getDataPoints() == null)) {
            throw new IllegalStateException("Partial null state");
        }

        List<PositionAndDistance> nearestPoints = getNearestPoints(p);

        double sumdValue = 0.0D;
        double sumweight = 0.0D;

        for (PositionAndDistance v : nearestPoints) {
            double distance = v.getDistance();
            // A query on a data point takes that point's value, where its weight 1/0 would give NaN.
            if (distance == 0) {
                return ((Vertex3d) v.getPosition()).getZ();
            }
            double weight = 1.0D / Math.pow(distance, power);
            sumdValue += ((Vertex3d) v.getPosition()).getZ() * weight;
            sumweight += weight;
        }

        // With power 2, neighbours at distances 1 and 2 holding Z 10 and 20 get weights 1 and
        // 0.25, so the result is (10 + 5) / 1.25 = 12.
        return sumdValue / sumweight;
    }

    /**
     * Measures each data point's 2D distance to p, drops those beyond a positive search radius,
     * and sorts the rest with PointDistanceComparator. It returns the first maxPoints entries as a
     * subList view of a freshly built list.
     */
    private List<PositionAndDistance> getNearestPoints(PointXY p) {
        List<PositionAndDistance> neighbours = new ArrayList<PositionAndDistance>();

        for (Vertex3d v : getDataPoints()) {
            double dist = PointLineUtils.detectDistanceBetweenPoints2D(p,
                    v);
            // A point exactly on the radius is kept, since only strictly greater distances are
            // skipped.
            if ((getSearchRadius() > 0.0D) && (dist > getSearchRadius())) {
                continue;
            }
            PositionAndDistance posDist = new PositionAndDistance();
            posDist.setDistance(dist);
            posDist.setPosition(v);
            neighbours.add(posDist);
        }

        Collections.sort(neighbours, new PointDistanceComparator());

        int numPoints = (int) maxPoints;
        // Caps the count at the number of candidates so subList never runs past the end.
        numPoints = Math.min(numPoints, neighbours.size());

        return neighbours.subList(0, numPoints);
    }

    public List<Vertex3d> getDataPoints() {
        return dataPoints;
    }

    public static InverseDistanceWeighting initializeInterpolatorFromPoints(
            List<Vertex3d> d) {
        // d must not be null, because its size is read before the list is stored by reference.
        System.out.println("Initializing IDW from " + d.size()
                + " data points");
        return new InverseDistanceWeighting(d);
    }

    @Override
    public List<Double> getValuesAt(List<PointXY> points) {
        // A null list yields null rather than an empty list, and a null element inside it makes
        // getValueAt throw.
        if (points == null) {
            return null;
        }

        List<Double> results = new ArrayList<Double>();

        for (PointXY p : points) {
            results.add(getValueAt(p));
        }

        return results;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public double getMinZ() {
        return Double.NaN;
    }

    @Override
    public void setMinZ(double d) {
    }

    @Override
    public double getMaxZ() {
        return Double.NaN;
    }

    @Override
    public void setMaxZ(double d) {
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long ms) {
        timestamp = ms;
    }

    @Override
    public void setBoundary(SpatialCoverage sc) {
    }

    @Override
    public void setParameters(AuxiliaryAttributes params) {
    }

    @Override
    public void setDataPoints(List<Vertex3d> d, boolean replace) {
    }

    @Override
    public void interpolate(GridMetadata gm) {
    }

    @Override
    public List<Double> getLatestResults() {
        return null;
    }

    public void setPower(double d) {
        this.power = d;
    }

    public void setMaxPoints(double d) {
        this.maxPoints = d;
    }
}
