/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package uk.ac.draviren.squirrel.api.metadata;

public interface GenericProject {
}
