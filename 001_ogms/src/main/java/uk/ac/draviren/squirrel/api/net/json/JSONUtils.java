package uk.ac.draviren.squirrel.api.net.json;

/**
 * Helpers for reading values from JSON text one "key": value line at a time.
 */
public class JSONUtils {

	/**
	 * The value part of a "key": value line, without surrounding quotes or a trailing comma, e.g.
	 * "name" : "Rivers", gives Rivers.
	 */
	public static String stripValue(String line) {
		String value = line.substring(line.indexOf(':') + 1).trim();
		if (value.endsWith(",")) value = value.substring(0, value.length() - 1).trim();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
		return value;
	}

	/**
	 * The value as a number, or NaN if it is not one.
	 */
	public static double getNumber(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
