/*
 * Adds nothing to BoreholeInterpretation; it gives pick-based interpretations their own type.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

public class PickBasedBoreholeInterpretation extends BoreholeInterpretation {

}
