/*
 * Constructing the object at once runs the DAT borehole load, handing all the work to a new
 * BoreholeDATLoader.
 */
package ogms.io.loaders;

import ogms.io.BoreholeDATLoader;

public class BoreholeFileLoader
{

    /**
     * Default constructor
     */
    public BoreholeFileLoader()
    {
        loadBoreholesFromDAT();
    }

    private void loadBoreholesFromDAT() {
        new BoreholeDATLoader();
    }
}
