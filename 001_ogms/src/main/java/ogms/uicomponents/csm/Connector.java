package ogms.uicomponents.csm;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A collection of line segments that together connect elements of a matrix
 * diagram.
 */
public class Connector {

    private Collection<Line2D> lines;

    private Connector() {
        this.clear();
    }

    public static Connector newInstance() {
        return new Connector();
    }

    public void addLine(Line2D l) {
        lines.add(l);
    }

    public Collection<Line2D> getLines() {
        return lines;
    }

    /**
     * Replaces the list rather than emptying it, so a collection earlier returned by getLines
     * keeps its old segments.
     */
    public void clear() {
        lines = new ArrayList();
    }

    public boolean pointOnLine(Point2D p, double tol) {
        if (p != null && lines != null) {
            for (Line2D l : lines) {
                // Distance is to each segment itself, so points beyond a
                // segment's ends do not match.
                if (l.ptSegDist(p) <= tol) {
                    return true;
                }
            }
        }
        return false;
    }
}
