/*
 * Works like the Y helper but for Z: the angle grows without wrapping (350 plus 20 stays 370), and
 * each change reaches the lense.
 */
package ogms.opengl.camera;

public class RotateCameraZ implements BasicRotatable {
	private CamLense lense;
	private float currentAngle;
	
	public RotateCameraZ(CamLense lense) {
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
		lense.setRotateZ(currentAngle);
	}
	@Override
	public void rotate(float angle) {
		float newAngle = getAngle() + angle;
        setAngle(newAngle);
	}
}
