/*
 * Lets an object hold a process error message that callers can set and read back.
 */
package ogms.api.reference;

public interface ProcessError {

	public abstract String getProcessErrorMessage();

	public abstract void setProcessErrorMessage(String processErrorMessage);

}
