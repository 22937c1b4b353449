package uk.ac.draviren.squirrel.api.annotations;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * A shape of a vector graphic made of points joined by straight lines: closed unless it is line only.
 */
public class Polygon2D extends Path2D.Double {

    private static final long serialVersionUID = 1L;

    private final List<Point2D.Double> points;

    private final boolean lineOnly;

    public Polygon2D(List<Point2D.Double> points, boolean lineOnly) {
        this.points = points;
        this.lineOnly = lineOnly;
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) moveTo(points.get(i).x, points.get(i).y);
            else lineTo(points.get(i).x, points.get(i).y);
        }
        if (!lineOnly && !points.isEmpty()) closePath();
    }

    public List<Point2D.Double> getPoints() {
        return points;
    }

    public boolean isLineOnly() {
        return lineOnly;
    }
}
