package uk.ac.draviren.squirrel.api.math;

/**
 * Small numeric helpers.
 */
public class Utils {

    /**
     * Whether the text can be read as a number.
     */
    public static boolean isNumeric(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Return the logarithm of x to the given base.
     */
    public static double logB(double x, double base) {
        return Math.log(x) / Math.log(base);
    }
}
