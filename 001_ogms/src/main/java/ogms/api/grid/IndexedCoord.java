package ogms.api.grid;

import uk.ac.draviren.squirrel.api.geometry.Coord;

/**
 * Pretty much a SQU {@link Coord} but has two extra indices xi and yi, to store
 * original grid indices.
 *
 * @see Coord
 */
public class IndexedCoord extends Coord
{
    /**
     * xi and yi are the cell indices in the source grid, kept alongside the x, y position.
     */
    private long xi, yi;

    public IndexedCoord( double x, double y, long xi, long yi )
    {
        setX(x);
        setY(y);
        setXi(xi);
        setYi(yi);
    }

    /**
     * @return the xi
     */
    public long getXi()
    {
        return xi;
    }

    /**
     * @param xi the xi to set
     */
    public void setXi(long xi)
    {
        this.xi = xi;
    }

    /**
     * @return the yi
     */
    public long getYi()
    {
        return yi;
    }

    /**
     * @param yi the yi to set
     */
    public void setYi(long yi)
    {
        this.yi = yi;
    }

    /**
     * This is equivalent to calling the constructor.
     */
    public static IndexedCoord buildIndexedCoord( double x, double y, long xi, long yi )
    {
        return new IndexedCoord( x, y, xi, yi );
    }
}
