package ogms.opengl.light;

/**
 * Position of a positional light. The z passed to OpenGL is multiplied by the scene's vertical
 * scale.
 */
public class LightPosition {

	private float x;
	private float y;
	private float z;
	private float scaleZ = 1.0f;

	public LightPosition(float x, float y, float z) {
		setPos(x, y, z);
	}

	public float[] getPos() {
		// w = 1 makes it a positional light. A new array is returned on each call.
		float pos[] = { x, y, z * scaleZ, 1.0f };
		return pos;
	}

	public void setPos(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setScaleZ(float scaleZ) {
		this.scaleZ = scaleZ;
	}
}
