/*
 * Holds a variogram model's range, sill and nugget, fixed by the constructor and read back through
 * getters.
 */
package uk.ac.draviren.squirrel.api.interpolation;

public class Variogram {
    private double range;
    private double sill;
    private double nugget;

    public Variogram(double range, double sill, double nugget) {
        this.range = range;
        this.sill = sill;
        this.nugget = nugget;
    }

    public double getRange() {
        return range;
    }

    public double getSill() {
        return sill;
    }

    public double getNugget() {
        return nugget;
    }
}
