/*
 * Declares a layer that can be sampled at one point or a list of points, with a name and a
 * settable Z range.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

public interface QueryableLayer {
    double getValueAt(PointXY p);

    List<Double> getValuesAt(List<PointXY> points);

    String getName();

    double getMinZ();

    void setMinZ(double minZ);

    double getMaxZ();

    void setMaxZ(double maxZ);
}
