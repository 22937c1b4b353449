package uk.ac.draviren.squirrel.api.geometry;

/**
 * A triangle of a TIN, as listed in a TinIndex.
 */
public class Triangle {
}
