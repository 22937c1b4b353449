package ogms.opengl.camera;

/**
 * One axis of camera rotation. Angles are in degrees, and implementations may limit what setAngle
 * accepts.
 */
public interface BasicRotatable {
	// Wrapper for all types of rotations.

    /**
     * Returns the rotation for this axis
     *
     * @return current angle in degrees
     */
    public float getAngle();

    /**
     * Sets the rotation for this axis
     *
     * @param angle Angle to set to in degrees
     */
    public void setAngle(float angle);

    /**
     * Adds to the current rotation.
     *
     * @param angle Additive angle in degrees
     */
    public void rotate(float angle);
}
