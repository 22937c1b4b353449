/*
 * Draws a 40-pixel compass disc as a two-coloured triangle fan and scrolls a strip of direction
 * letters sideways with the camera's z rotation. The rim points are cached in xArr and yArr by
 * build, which the setters for position, size, radius and slice count rerun so the disc follows
 * the node. Each drawShape paints the disc, then derives one offset from the camera and applies it
 * to all six labels, hiding any that fall outside the disc.
 */
package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.shapes.GLUINode;

public class GLCompass extends GLUINode {

	private int slices = 20;
	private int radius;
	private double[] xArr;
	private double[] yArr;

	// directions
	private GLLabel w2;
	private GLLabel n;
	private GLLabel e;
	private GLLabel s;
	private GLLabel w;
	private GLLabel n2;
	private GLMaterial lightMaterial2;
	/**
	 * Ordered W N E S W N so the strip still shows a continuous sequence after shifting either
	 * way.
	 */
	GLLabel[] ds;
	private GLMaterial perspective;
	private GLMaterial perspective2;

	public GLCompass(int x, int y, Widget parent) {
		super(new Color(62, 128, 24).darker(), false, "compass", x, y, parent);
		super.setWidth(40);
		super.setHeight(40);

		lightMaterial2 = new GLMaterial(Color.ORANGE.darker());

		y = (int) (y + getHeight() / 3f);
		// With width 40 and cx = posX + 20, the letters sit at posX -24, -2, 20, 42, 64 and 86, 22
		// px apart.
		w2 = new GLLabel("W", (int) (getCX() - getWidth()) - 4, y, 10, parent);
		n = new GLLabel("N", (int) getPosX() - 2, y, 10, parent);
		e = new GLLabel("E", (int) getCX(), y, 10, parent);
		s = new GLLabel("S", (int) (getPosX() + getWidth()) + 2, y, 10, parent);
		w = new GLLabel("W", (int) (getCX() + getWidth()) + 4, y, 10, parent);
		n2 = new GLLabel("N", (int) (getPosX() + getWidth() * 2) + 6, y, 10, parent);

		GLLabel[] ds = { w2, n, e, s, w, n2 };
		this.ds = ds;
		setRadius((int) (getWidth() / 2));
		perspective = new GLMaterial(getColor().darker().darker().darker());
		perspective2 = new GLMaterial(lightMaterial2.getAWTColour().darker().darker().darker());
	}

	private void build() {
		xArr = new double[getSlices()];
		yArr = new double[getSlices()];

		double angleDelta = (2.0f * Math.PI) / getSlices();
		double angle = 0;
		for (int i = 0; i < getSlices(); i++) {
			angle = i * angleDelta;
			xArr[i] = this.getCX() + Math.cos(angle) * getRadius();
			yArr[i] = this.getCY() + Math.sin(angle) * getRadius();
		}
	}

	@Override
	public void drawShape(GL4bc gl) {
		// Culling is off while the fan is drawn so triangles of either winding are shown.
		gl.glDisable(GL.GL_CULL_FACE);
		gl.glBegin(GL.GL_TRIANGLE_FAN);
		getLightMaterial().draw(gl);
		gl.glVertex2d(getCX(), getCY());
		perspective.draw(gl);
		// With 20 slices this loop covers indices 0 to 10, the half rim from angle 0 to pi, and
		// the second loop covers 10 to 19.
		for (int i = 0; i < (getSlices() + 2) / 2; i++) {
			gl.glVertex2d(xArr[i], yArr[i]);
		}
		gl.glVertex2d(xArr[0], yArr[0]);
		lightMaterial2.draw(gl);
		gl.glVertex2d(getCX(), getCY());
		perspective2.draw(gl);
		for (int i = getSlices() / 2; i < getSlices(); i++) {
			gl.glVertex2d(xArr[i], yArr[i]);
		}
		gl.glVertex2d(xArr[0], yArr[0]);

		gl.glEnd();
		gl.glEnable(GL.GL_CULL_FACE);
		
		// update Labels
		float t = getNewLabels();

		w2.setTranslateX(t);
		n.setTranslateX(t);
		e.setTranslateX(t);
		s.setTranslateX(t);
		w.setTranslateX(t);
		n2.setTranslateX(t);
	}

	private float getNewLabels() {
		float ret;
		ret = GLSceneBuilder.getCamera().rz.getAngle();
		while (ret < -90) {
			ret += 360;
		}
		while (ret > 270) {
			ret -= 360;
		}
		// The angle is wrapped into -90..270, so dividing by 4 and subtracting 30 gives an offset
		// from -52.5 to 37.5; a quarter turn moves the strip 22.5 px, about one letter spacing,
		// and angle 0 gives -30.
		ret /= 4f;
		ret -= 30f;
		
		// Visibility uses each label's current translate, which drawShape replaces with the new
		// offset only after this returns; the visible band is posX-5 to posX+28 for the default
		// size.
		for (GLLabel d : ds) {
			if (d.getPosX() + d.getTranslateX() < getCX() - getRadius() - 5) {
				d.setVisible(false);
			} else if (d.getPosX() + d.getTranslateX() > getCX() + getRadius() - 12) {
				d.setVisible(false);
			} else {
				d.setVisible(true);
			}
		}
		
		return ret;
	}

	private float getCX() {
		return getPosX() + getWidth() / 2f;
	}

	private float getCY() {
		return getPosY() + getHeight() / 2f;
	}

	public int getSlices() {
		return slices;
	}

	public void setSlices(int slices) {
		this.slices = slices;
		build();
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		build();
	}

	public Drawable[] getLabels() {
		return ds;
	}

	@Override
	public void setPosX(float posX) {
		super.setPosX(posX);
		build();
	}

	@Override
	public void setPosY(float posY) {
		super.setPosY(posY);
		build();
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		build();
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		build();
	}
}
