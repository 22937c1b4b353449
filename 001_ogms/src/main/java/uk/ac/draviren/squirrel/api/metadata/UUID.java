/*
 * Exposes a string identifier for any object that carries one.
 */
package uk.ac.draviren.squirrel.api.metadata;

public interface UUID {

	public abstract String getUUID();

}
