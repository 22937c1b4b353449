/*
 * Plain holder for a depth relationship's m, c and natural-log flag, plus a name and min and max
 * bounds that start as NaN.
 */
package ogms.datamanipulationutilities;

public class DepthRelationshipParameters {

    public String name;
    public double m;
    public boolean naturalLog = false;
    public double c;
    public double min = Double.NaN;
    public double max = Double.NaN;

    @Override
    public String toString() {
        return "m = " + m + ", use log = " + naturalLog + ", c = " + c;
    }
}
