package uk.ac.draviren.squirrel.api.math;

/**
 * A line in the natural log of x: y = gradient * ln(x) + intercept.
 */
public class NaturalLogLineEquation extends LineEquation {

    public NaturalLogLineEquation() {
    }

    public NaturalLogLineEquation(double gradient, double intercept) {
        super(gradient, intercept);
    }

    @Override
    public double solve(double x) {
        return super.solve(Math.log(x));
    }
}
