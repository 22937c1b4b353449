/*
 * Finds this installation's identifier once, when the class loads, and keeps it in a static field.
 * The identifier is read from stored properties, or generated and stored if none exists. logAction
 * takes an action but has an empty body.
 */
package ogms.context;

import uk.ac.draviren.squirrel.api.metadata.IDGenerator;

public class MetricsEngine {

	private static String uuid;

	static {
		uuid = getInstanceUUID();
	}

	/**
	 * @param action
	 */
	public static void logAction(MetricsAction action) {

	}

	/**
	 * A missing value or "UNKNOWN" triggers a new ID. The value is read back after storing, so the
	 * result matches what was saved. On an exception, the value last assigned is returned, which
	 * is "UNKNOWN" if the first read failed.
	 */
	private static String getInstanceUUID() {
		final String defaultVal = "UNKNOWN";
		String uuid = defaultVal;

		try {
			uuid = PropertyIO.getProperty(PropertyIO.getHogUUIDTag(),
					defaultVal);
			if (uuid == null || uuid.equalsIgnoreCase(defaultVal)) {
				// new uuid:
				String newUUID = IDGenerator.generateBasicUID();
				PropertyIO.putProperty(PropertyIO.getHogUUIDTag(), newUUID);
				uuid = PropertyIO.getProperty(PropertyIO.getHogUUIDTag(),
						defaultVal);
				if (uuid == null) {
					uuid = defaultVal;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}
}
