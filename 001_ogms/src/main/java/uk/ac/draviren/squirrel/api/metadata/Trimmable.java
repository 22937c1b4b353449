/*
 * Declares a flag that marks an object as trimmed, which callers can read and set.
 */
package uk.ac.draviren.squirrel.api.metadata;

public interface Trimmable {

	boolean isTrimmed();
	void setTrimmed(boolean isTrimmed);

}
