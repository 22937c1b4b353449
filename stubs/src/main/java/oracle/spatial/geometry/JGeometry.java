// Stand-in for oracle.spatial.geometry.JGeometry (Oracle Spatial Java API, not served by any
// registry here): only the member the project calls, and a constructor to make one.
package oracle.spatial.geometry;

/**
 * An Oracle Spatial geometry, known here by its SDO_GTYPE (DLTT: dimensions, LRS measure
 * dimension, geometry type).
 */
public class JGeometry {

    private final int gtype;

    /**
     * @param gtype the SDO_GTYPE, e.g. 3302 for a line with measures in its third dimension
     */
    public JGeometry(int gtype) {
        this.gtype = gtype;
    }

    /** True when the geometry carries LRS measures: the L digit of its SDO_GTYPE is not 0. */
    public boolean isLRSGeometry() {
        return (gtype / 100) % 10 != 0;
    }
}
