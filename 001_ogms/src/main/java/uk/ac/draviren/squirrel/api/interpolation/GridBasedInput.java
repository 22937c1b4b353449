package uk.ac.draviren.squirrel.api.interpolation;

/**
 * Marks a model layer input taken from a 2D grid; the grid itself is chosen when the input is
 * added to a layer.
 */
public class GridBasedInput implements ModelLayerInput {
}
