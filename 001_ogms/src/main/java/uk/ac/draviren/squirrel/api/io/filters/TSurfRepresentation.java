/*
 * Pairs a triangle mesh, which starts as null, with a surface colour.
 */
package uk.ac.draviren.squirrel.api.io.filters;

import java.awt.Color;

import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;

public class TSurfRepresentation {

	private TriangleMesh triangleMesh = null;
	private Color surfaceColour;

}
