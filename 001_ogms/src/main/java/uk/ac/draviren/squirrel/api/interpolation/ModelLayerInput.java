/*
 * Declares an empty interface with no methods, usable as a marker type.
 */
package uk.ac.draviren.squirrel.api.interpolation;

public interface ModelLayerInput {
}
