package uk.ac.draviren.squirrel.api.io.resources;

/**
 * The idea of this interface is that an object external to an OGMS program can
 * have links to file resources attached to it. Specific kinds of access to
 * these files might be provided by particular implementations of
 * LinkedResource.
 */
public interface LinkedResource {

}
