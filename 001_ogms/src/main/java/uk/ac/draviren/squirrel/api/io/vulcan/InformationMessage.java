/*
 * A ScrollMessage for information, built either empty or from a message and an additional message.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

public class InformationMessage extends ScrollMessage {
    public InformationMessage() {
        super();
    }
    public InformationMessage(String message, String additionalMessage) {
        super(message, additionalMessage);
    }


}
