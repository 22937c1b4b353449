package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * A message reported by the borehole import wizard to its panels.
 */
public class Message {

	private String message;

	public Message() {}

	public Message(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
