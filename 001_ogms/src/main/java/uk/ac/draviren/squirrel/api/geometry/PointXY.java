package uk.ac.draviren.squirrel.api.geometry;

/**
 * Point access that includes z accessors even though the name covers only x and y.
 */
public interface PointXY {

    /**
     * Return the x coordinate e.g. the easting or longitude.
     */
    double getX();

    /**
     * Return the y coordinate e.g. the northing or latitude.
     */
    double getY();

    void setX(double x);

    void setY(double y);

    double getZ();

    void setZ(double z);

    String toString();

    /*
     * String representation of the position of this point.
     */
    String positionalToString();
}
