/*
 * Holds the two end points of one borehole segment and turns them into cylinder nodes on request.
 * The start point is (x, y, startHeight) and the end point is (ex, ey, ez). Each cylinder made by
 * createInterval spans exactly these points, is kept under its key and is added as a child node.
 * setScale later resizes every cylinder kept in the map.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import java.util.HashMap;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.shapes.round.Cylinder;

/**
 * Abstract Generic Borehole Feature Class that
 * is extended to create representations for the
 * different types of boreholes
 *
 */
public abstract class GLBoreholeInterval extends GLGeologicalObject {
    private double x;
    private double ex;
    private double y;
    private double ey;
    private double startHeight;
    private double ez;
    private HashMap<String, Cylinder> interval;

    public double getEx() {
        return ex;
    }

    public double getEy() {
        return ey;
    }

    public double getEz() {
        return ez;
    }

    /**
     * Creates inverted interval to stretch along the Z axis only
     * @param x
     * @param y
     * @param startHeight
     * @param depth
     */
    public GLBoreholeInterval(double x, double y, double startHeight, double depth) {
        super("interval");

        this.x = x;
        this.y = y;
        this.startHeight = startHeight;

        // inverted z
        ex = x;
        ey = y;
        // Depth is added to the start height, so z grows downward with depth: a start height of 10
        // and a depth of 5 put the end at (x, y, 15).
        ez = startHeight + depth;

        interval = new HashMap<String, Cylinder>();
    }

    /**
     * Takes both end points directly, so the interval may be slanted; getDepth still measures only
     * the z difference.
     */
    public GLBoreholeInterval(double x, double y, double z, double ex, double ey, double ez) {
        super("interval");

        this.x = x;
        this.y = y;
        this.startHeight = z;

        this.ex = ex;
        this.ey = ey;
        this.ez = ez;

        interval = new HashMap<String, Cylinder>();
    }


    /**
     * Creates a cylinder to represent the interval
     * @param key
     * @return
     */
    public Cylinder createInterval(String key) {
        // The cylinder copies the end points as they are now; the setters below change only these
        // fields, never cylinders already made.
        Cylinder c = new Cylinder(x, y, startHeight, ex, ey, ez);
        c.setVisible(true);
        interval.put(key, c);
        this.addNode(c);
        return c;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getStartHeight() {
        return startHeight;
    }

    public void setStartHeight(double startHeight) {
        this.startHeight = startHeight;
    }

    /**
     * Derived from ez, so changing startHeight alone changes the reported depth, while setDepth
     * moves ez instead.
     */
    public double getDepth() {
        return ez - startHeight;
    }

    public void setDepth(double depth) {
        ez = startHeight + depth;
    }

    public HashMap<String, Cylinder> getIntervals() {
        return interval;
    }

    public void setScale(float scale) {
        for (Cylinder c : interval.values()) {
            // The scale value is used directly as the radius.
            c.setRadius(scale);
        }
    }

    @Override
    public void openSettingsPanel() {

    }
}
