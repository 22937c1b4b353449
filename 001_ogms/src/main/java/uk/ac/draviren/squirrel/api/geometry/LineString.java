package uk.ac.draviren.squirrel.api.geometry;

/**
 * NOTE: this is a marker instance only and will *not* delineate between 2D and
 * 3D instances of the {@link LineString}
 */
public interface LineString {

}
