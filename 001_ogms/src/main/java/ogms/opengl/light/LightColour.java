/*
 * Stores one RGBA colour plus a shininess value, clamping channels into 0–1 and handing them to
 * OpenGL as a four-float array in r, g, b, alpha order.
 */
package ogms.opengl.light;

public class LightColour {

	private float r;
	private float g;
	private float b;
	private float alpha;
	private float shininess;

	/**
	 * Alpha is stored unclamped here, unlike in setAlpha; shininess starts at 0.
	 */
	public LightColour(float r, float g, float b, float alpha) {
		this.r = validate(r);
		this.g = validate(g);
		this.b = validate(b);
		this.alpha = alpha;
	}

	/**
	 * A new array is built on each call, so callers writing into it do not change this colour.
	 */
	public float[] getLightColour() {
		float light[] = { r, g, b, alpha };
		return light;
	}

	public void setLightColour(float r, float g, float b, float alpha) {
		// validation is handled in the setters
		setAlpha(alpha);
		setB(b);
		setG(g);
		setR(r);
	}

	public float getR() {
		return r;
	}

	public void setR(float r) {
		this.r = validate(r);
	}

	public float getG() {
		return g;
	}

	public void setG(float g) {
		this.g = validate(g);
	}

	public float getB() {
		return b;
	}

	public void setB(float b) {
		this.b = validate(b);
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = validate(alpha);
	}

	public float getShininess() {
		return shininess;
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}

	private float validate(float v) {
		if (v < 0.0f) {
			v = 0.0f;
		} else if (v > 1.0f) {
			v = 1.0f;
		}
		return v;
	}

	public void brighter() {
		brighter(0.1f);
	}

	/**
	 * Each channel is shifted then clamped, so with amount 0.1 a red of 0.95 becomes 1.0; alpha
	 * passes through unchanged.
	 */
	public void brighter(float amount) {
		setLightColour(getR() + amount, getG() + amount, getB() + amount, getAlpha());
	}

	public void darker() {
		darker(0.1f);
	}

	public void darker(float amount) {
		setLightColour(getR() - amount, getG() - amount, getB() - amount, getAlpha());
	}

	@Override
	public String toString() {
		String s = "";
		s += getR() + ",";
		s += getG() + ",";
		s += getB() + "";
		return s;
	}
}
