package ogms.api.util;

/**
 * Util class for safe validation and conversion of core types.
 */
public class TypeValidator {

    /**
     * Parses a String to an int. Returns the default passed through if not
     * parseable.
     *
     * @param value a String to convert to int
     * @param def the default value
     * @return an int
     */
    public static int toInt(final String value, final int def) {
        int retVal = def;
        // Any failure returns def, including null, blank or out-of-range text. "99999999999"
        // yields def rather than a clamped value.
        try {
            retVal = Integer.parseInt(value);
        } catch (final Exception e) {
            // NOP
        }

        return retVal;
    }

    /**
     * Parses a String to a long. Returns the default passed through if not
     * parseable.
     *
     * @param value a String to convert to long
     * @param def the default value
     * @return a long
     */
    public static long toLong(final String value, final long def) {
        long retVal = def;
        try {
            // Out-of-range text returns def; it is never clamped to Long.MAX_VALUE.
            retVal = Long.parseLong(value);
        } catch (final Exception e) {
            // NOP
        }

        return retVal;
    }

    /**
     * Parses a String to a float. Returns the default passed through if not
     * parseable.
     *
     * @param value a String to convert to float
     * @param def the default value
     * @return a float
     */
    public static float toFloat(final String value, final float def) {
        float retVal = def;
        try {
            // Unlike the integer parsers, overflow does not fail. "1e40" gives Infinity, and "NaN"
            // gives NaN, not def.
            retVal = Float.parseFloat(value);
        } catch (final Exception e) {
            // NOP
        }

        return retVal;
    }

    /**
     * Parses a String to a double. Returns the default passed through if not
     * parseable.
     *
     * @param value a String to convert to double
     * @param def the default value
     * @return a double
     */
    public static double toDouble(final String value, final double def) {
        double retVal = def;
        try {
            // Leading and trailing whitespace is accepted, and "1e400" gives Infinity rather than
            // def.
            retVal = Double.parseDouble(value);
        } catch (final Exception e) {
            // NOP
        }

        return retVal;
    }
}
