/*
 * Tracks the camera's Y rotation with no clamping, so repeated rotate calls accumulate without
 * bound, and writes each new angle into the shared lense.
 */
package ogms.opengl.camera;

public class RotateCameraY implements BasicRotatable {

    private CamLense lense;
    private float currentAngle;

    public RotateCameraY(CamLense lense) {
        this.lense = lense;
        currentAngle = 0;
    }

    @Override
    public float getAngle() {
        return currentAngle;
    }

    @Override
    public void setAngle(float angle) {
        currentAngle = angle;
        lense.setRotateY(currentAngle);
    }

    /**
     * @param angle additive angle in degrees
     */
    @Override
    public void rotate(float angle) {
        float newAngle = getAngle() + angle;
        setAngle(newAngle);
    }
}
