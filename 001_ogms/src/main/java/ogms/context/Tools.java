package ogms.context;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of this package by key in the ogms.context.messages resource bundle.
 */
public class Tools {

	private static final String BUNDLE_NAME = "ogms.context.messages";

	/**
	 * The text for the key, or the key between '!' marks if the bundle has none.
	 */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
