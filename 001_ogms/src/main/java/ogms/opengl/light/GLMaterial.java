/*
 * Holds a surface's fixed-function OpenGL material, converting an AWT colour from 0–255 channels
 * to 0–1 floats held in two LightColour objects, and issues glMaterial calls for front faces when
 * drawn.
 */
package ogms.opengl.light;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.scene.Drawable;

public class GLMaterial  implements Drawable {
	private LightColour colour;
	private LightColour specular;
	private float alpha;
	private float shininess = 50f;

	public GLMaterial(Color c) {
		float r = c.getRed();
		float g = c.getGreen();
		float b = c.getBlue();
		float a = c.getAlpha();
		r /= 255.0f;
		g /= 255.0f;
		b /= 255.0f;
		a /= 255.0f;
		alpha = a;
		colour = new LightColour(r, g, b, alpha);
		specular = new LightColour(r, g, b, alpha);

		colour.setShininess(shininess);

	}

	@Override
	public void draw(GL4bc gl) {
		// Ambient and diffuse both take the base colour, so the same RGBA drives both terms; only
		// specular has its own object.
		gl.glMaterialfv(GL4bc.GL_FRONT, GL4bc.GL_AMBIENT, colour.getLightColour(), 0);
		gl.glMaterialfv(GL4bc.GL_FRONT, GL4bc.GL_DIFFUSE, colour.getLightColour(), 0);
		gl.glMaterialfv(GL4bc.GL_FRONT, GL4bc.GL_SPECULAR, specular.getLightColour(), 0);
		gl.glMaterialf(GL4bc.GL_FRONT, GL4bc.GL_SHININESS, colour.getShininess());
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Only the base colour's alpha changes; specular keeps the constructor's alpha. The field
	 * reads back the clamped value, so 1.5 is stored as 1.0.
	 */
	public void setAlpha(float alpha) {
		colour.setAlpha(alpha);
		this.alpha = colour.getAlpha();
	}

	public float getShininess() {
		return shininess;
	}

	public void setShininess(float shininess) {
		colour.setShininess(shininess);
		this.shininess = colour.getShininess();
	}

	public float[] getColour() {
		return colour.getLightColour();
	}

	public Color getAWTColour() {
		return new Color(colour.getR(), colour.getG(), colour.getB(), colour.getAlpha());
	}
}
