/*
 * Metrics action kinds, each carrying a fixed numeric code string.
 */
package ogms.context;

public enum MetricsAction {
	START("100"), CLOSE("200"), TRIAL("300");

	private String code;

	MetricsAction(String c) {
		code = c;
	}

	public String getCode() {
		return code;
	}

}
