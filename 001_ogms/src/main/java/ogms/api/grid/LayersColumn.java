/*
 * Holds the layer picks sampled at one x,y position, with a separate z value, and keeps the picks
 * ordered from the highest to the lowest value in their depth field, which addLayerPick fills with
 * an elevation. The pick list is created only on the first addLayerPick, so getPicks returns null
 * until a pick is added; hasPicks is the check to use first.
 */
package ogms.api.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Exactly like a SQUIRREL {@link BoreholeInterval} set, except aimed at
 * being populated from multi-layer interpolation data, using
 * {@link QueryableLayer}.
 */
public class LayersColumn implements PointXY
{
    /**
     * Orders picks by ascending depth value; addLayerPick reverses the sorted list afterwards to
     * put the highest first.
     */
    private class PickElevationComparator implements Comparator<BoreholePick>
    {
        public int compare(BoreholePick p1, BoreholePick p2)
        {
            double d1 = p1.getDepth();
            double d2 = p2.getDepth();

            if(d1<d2)
            {
                return -1;
            }
            else if(d1>d2)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }

    private double x, y, z;
    /**
     * Stays null until the first addLayerPick call.
     */
    private List<BoreholePick> picks;

    /**
     * adds an interpolated layer to the select picks within this column
     */
    public void addLayerPick( double elevation, String layerCode )
    {
        if(picks==null)
        {
            picks = new ArrayList<BoreholePick>();
        }

        BoreholePick p = new BoreholePick();
        p.setDepth(elevation);
        p.setSurfaceName(layerCode);
        picks.add(p);
        // The whole list is sorted and reversed again on every add, so the order holds however the
        // picks arrive: adding 10 then 50 then 30 leaves 50, 30, 10.
        Collections.sort( picks, new PickElevationComparator() );
        //reverse so the highest elevation comes first
        Collections.reverse(picks);
    }

    @Override
    public String toString()
    {
        String retVal = "LayersColumn @ "+getX()+","+getY()+","+getZ()+"\n";
        if(hasPicks())
        {
            for(BoreholePick p : picks)
            {
                retVal += p.getSurfaceName()+ " @ "+p.getDepth()+"\n";
            }
        }
        else
        {
            // Replaces the whole string, so a column without picks prints no position.
            retVal = "NO PICKS";
        }
        
        return retVal;
    }

    public boolean hasPicks()
    {
        if(picks!=null)
        {
            // Returns false for both a null list and an empty one.
            if(picks.size()>=1)
            {
                return true;
            }
        }

        return false;
    }

    public List<BoreholePick> getPicks()
    {
        return picks;
    }
    
    //--------------------------------------------------------------------------
    // SQU Boilerplate
    //--------------------------------------------------------------------------
    public double getX()
    {
        return this.x;
    }

    public double getY()
    {
        return this.y;
    }
    
    public double getZ()
    {
        return this.z;
    }

    public void setX(double d)
    {
        x=d;
    }

    public void setY(double d)
    {
        y=d;
    }

    public void setZ(double d)
    {
        z=d;
    }

    public String positionalToString()
    {
        return toString();
    }
}
