/*
 * Holds one shared constant, the tag text for an arrow shape.
 */
package uk.ac.draviren.observations;

public class AnnotationLayerUtils {
	
	public static final String ARROW_SHAPE_TAG="ARROW";
}
