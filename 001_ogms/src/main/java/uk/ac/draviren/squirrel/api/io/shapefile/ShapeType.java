package uk.ac.draviren.squirrel.api.io.shapefile;

/**
 * Type of Shape defined using its geometry
 */
public enum ShapeType {
        /**
         * Constants are ordered LINE, POLYGON, POINT, so ordinal() gives 0, 1 and 2.
         */
        LINE,
        POLYGON,
        POINT
}
