package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * This class deals with the error messages prompted by the ScrollMessage class.
 */
public class ErrorMessage extends ScrollMessage {
	
	/**
	 * Instantiates a new error message.
	 */
	public ErrorMessage() {}

	/**
	 * Instantiates a new error message.
	 *
	 * @param message the message
	 * @param additionalMessage the additional message
	 */
	public ErrorMessage(String message, String additionalMessage) {
		// Both texts are passed unchanged to ScrollMessage.
		super(message, additionalMessage);
	}
	
}
