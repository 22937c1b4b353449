/*
 * Holds a straight line's gradient and intercept and evaluates y from x; NaturalLogLineEquation
 * reuses this evaluation on ln(x).
 */
package uk.ac.draviren.squirrel.api.math;

/**
 * A straight line y = gradient * x + intercept.
 */
public class LineEquation {

    private double gradient;

    private double intercept;

    /**
     * Leaves gradient and intercept at 0, so solve returns 0 for every x until the setters are
     * called.
     */
    public LineEquation() {
    }

    public LineEquation(double gradient, double intercept) {
        this.gradient = gradient;
        this.intercept = intercept;
    }

    public double getGradient() {
        return gradient;
    }

    public void setGradient(double gradient) {
        this.gradient = gradient;
    }

    public double getIntercept() {
        return intercept;
    }

    public void setIntercept(double intercept) {
        this.intercept = intercept;
    }

    /**
     * Return y at x.
     */
    public double solve(double x) {
        return gradient * x + intercept;
    }
}
