package uk.ac.draviren.squirrel.api.geometry;

/**
 * Objects which are geometry members should implement this interface. 
 *
 */
public interface GenericGeometry {

}
