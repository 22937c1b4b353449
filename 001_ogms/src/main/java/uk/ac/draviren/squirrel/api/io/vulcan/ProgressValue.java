/*
 * Carries one progress update with a percentage, a message, or both. A message-only update has
 * percentage -1, and a percentage-only update has a null message.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

public class ProgressValue {
	private int percentage;
	private String message;
	public ProgressValue(int percentage, String message) {
		this.percentage = percentage;
		this.message = message;
	}
	public ProgressValue(int percentage) {
		this.percentage = percentage;
		this.message = null;
	}
	public ProgressValue(String message) {
		this.message = message;
		this.percentage = -1;
	}

	public int getPercentage() {
		return percentage;
	}

	public String getMessage() {
		return message;
	}
}
