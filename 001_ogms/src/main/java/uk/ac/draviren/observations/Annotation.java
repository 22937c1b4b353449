/*
 * Empty class with no members beyond what Object provides.
 */
package uk.ac.draviren.observations;

public class Annotation {
}
