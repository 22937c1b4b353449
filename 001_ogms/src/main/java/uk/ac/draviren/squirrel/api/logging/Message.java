package uk.ac.draviren.squirrel.api.logging;

/**
 * A logged message: a one-line header and its detail text.
 */
public class Message {

	private final String messageHeader;
	private final String messageDetail;

	public Message(String messageHeader, String messageDetail) {
		this.messageHeader = messageHeader;
		this.messageDetail = messageDetail;
	}

	public String getMessageHeader() {
		return messageHeader;
	}

	public String getMessageDetail() {
		return messageDetail;
	}
}
