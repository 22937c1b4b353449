package uk.ac.draviren.squirrel.api.porcupine;

/**
 * 
 * <p>Title: TrackType</p>
 * 
 * <p>Description: The types of tracks built into the system. Other tracks
 * can be added by supplying an implementation for a {@link TrackRenderer}.</p>
 * 
 */
public enum TrackType {
	/** Lithology */
	LITHOLOGY,
	/** Log curve */
	CURVE
}
