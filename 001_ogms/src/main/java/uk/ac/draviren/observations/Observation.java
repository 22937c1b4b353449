/*
 * Abstract base combining point position, flexible attribution and ordering; declares no members
 * itself.
 */
package uk.ac.draviren.observations;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public abstract class Observation implements PointXY, FlexibleAttribution, Comparable<Observation>{

}
