package uk.ac.draviren.squirrel.api.porcupine;

/**
 * 
 * <p>Title: TrackObjectStyle </p>
 * 
 */
public class TrackObjectStyle {

}
