package uk.ac.draviren.squirrel.api.io;

/**
 * Marker interface for objects that can be written.
 */
public interface Writable {
}
