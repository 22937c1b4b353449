/*
 * Tracks the camera's X rotation, clamps it to -90..90 degrees and pushes every accepted value
 * into the shared lense.
 */
package ogms.opengl.camera;

public class RotateCameraX implements BasicRotatable {

    private CamLense lense;
    private float currentAngle;

    public RotateCameraX(CamLense lense) {
        this.lense = lense;
        currentAngle = 0;
    }

    @Override
    public float getAngle() {
        return currentAngle;
    }

    @Override
    public void setAngle(float angle) {
        // For example, rotating by 20 from 80 gives 100, which is stored as 90, so later rotate
        // calls add to the clamped value.
        if (angle > 90) {
            angle = 90;
        } else if (angle < -90) {
            angle = -90;
        }
        currentAngle = angle;
        lense.setRotateX(currentAngle);
    }

    /**
     * @param angle additive angle in degrees
     */
    @Override
    public void rotate(float angle) {
        float newAngle = getAngle() + angle;
        //clamping to -90..90 happens in setAngle()
        setAngle(newAngle);
    }
}
