/*
 * Background thread that tags each borehole with a drift coverage flag read from a grid file. It
 * collects borehole XY positions, asks the grid for the closest point to each, and writes 1 where
 * that point's Z is above zero and 2 otherwise. It then hands a DriftCoverageAttachedNotifier to
 * the Swing event thread.
 */
package ogms.porcupine.rockheadtools;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import ogms.api.chaffinch.FastGrid;
import ogms.api.chaffinch.Point3DFloat;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

class DriftCoverageLoader extends Thread
{
    private final String gridFilePath;
    private final BoreholeDataset bds;

    DriftCoverageLoader(String s, BoreholeDataset dataset)
    {
        gridFilePath = s;
        bds = dataset;
    }

    public void run()
    {
        // The grid is built from the file on this thread, so file loading does not block the event
        // thread.
        FastGrid driftCoverageGrid = new FastGrid(gridFilePath);

        //Retrieve the flags for each point for each borehole
        ArrayList<Point2D.Float> positions = new ArrayList<Point2D.Float>();
        // Positions are added in borehole iteration order, and the result list is read back by
        // index in the same order.
        for(Borehole bh : bds.getBoreholes())
            positions.add(new Point2D.Float((float)bh.getX(), (float)bh.getY()));

        // The pairing below assumes one result per position, in the same order as the positions.
        ArrayList<Point3DFloat> values = driftCoverageGrid.getClosestPoints(positions);

        //And apply them.
        int i=0;
        for(Borehole bh : bds.getBoreholes())
        {
            Point3DFloat p3d = values.get(i);
            // A missing closest point is flagged 2, the same as a non-positive Z. For example, Z
            // 3.5 gives 1, while Z 0 or -1 gives 2.
            if(p3d == null)
            {
                RockheadFilters.setDriftCoverageValue(bh, 2);
            }
            else
            {
                if(p3d.getZ() > 0)
                {
                    RockheadFilters.setDriftCoverageValue(bh, 1);
                }
                else
                {
                    RockheadFilters.setDriftCoverageValue(bh, 2);
                }
            }
            i++;
        }

        System.out.println("Flags attached");

        //Notify on Swing EDT
        SwingUtilities.invokeLater(new DriftCoverageAttachedNotifier(this));
    }
}
