package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * A message with additional text (e.g. a list of errors) shown in a scrollable area.
 */
public class ScrollMessage extends Message {

	private String additionalMessage;

	public ScrollMessage() {}

	public ScrollMessage(String message, String additionalMessage) {
		super(message);
		this.additionalMessage = additionalMessage;
	}

	public String getAdditionalMessage() {
		return additionalMessage;
	}
}
