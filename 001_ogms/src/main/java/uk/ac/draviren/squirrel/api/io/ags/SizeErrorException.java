/*
 * Checked exception whose toString returns only the message given to its constructor.
 */
package uk.ac.draviren.squirrel.api.io.ags;

public class SizeErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	String errorString;

	public SizeErrorException(String message) {
		this.errorString = message;
	}

	public String toString() {
		return this.errorString;
	}
}
