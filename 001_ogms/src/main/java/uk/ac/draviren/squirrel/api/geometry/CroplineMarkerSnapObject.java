package uk.ac.draviren.squirrel.api.geometry;

/**
 * For snap objects that record whether they sit on a cropline.
 */
public interface CroplineMarkerSnapObject
{

	/** set if this line is snapped to a cropline
	 */
	abstract public void setCropLineSnap(boolean cls);

    abstract public boolean isSnappedToCropline();

}
