/*
 * Draws a panel background plus, when the panel is at least its parent body's minimum size, a
 * resize grip of three white diagonal lines in its bottom-right corner. The grip's 15-pixel-square
 * hit area is kept as {minX, maxX, minY, maxY}, set at construction, refreshed on each grip draw
 * and tested by resizeContains.
 */
package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.shapes.GLUINode;

public class GLBackground extends GLUINode {

	private GLMaterial lines;
	private float[] resizePoints;

	public GLBackground(Color c, String name, int x, int y, int width, int height, Widget parent) {
		super(c, true, name, x, y, parent);
		setHeight(height);
		setWidth(width);
		setResizePoints(x + width - 15, x + width, y + height - 15, y + height);
		lines = new GLMaterial(Color.WHITE);
	}

	@Override
	public void drawPoints(GL4bc gl) {
		super.drawPoints(gl);
		if (this.getWidth() >= this.getParent().getBody().getMinWidth()
				&& this.getHeight() >= this.getParent().getBody().getMinHeight()) {
			// Makes Resize Texture
			gl.glEnd();
			lines.draw(gl);
			gl.glBegin(GL.GL_LINES);
			gl.glVertex2f(getPosX() + getWidth() - 10, getPosY() + getHeight());
			gl.glVertex2f(getPosX() + getWidth(), getPosY() + getHeight() - 10);
			gl.glVertex2f(getPosX() + getWidth() - 6, getPosY() + getHeight());
			gl.glVertex2f(getPosX() + getWidth(), getPosY() + getHeight() - 6);
			gl.glVertex2f(getPosX() + getWidth() - 2, getPosY() + getHeight());
			gl.glVertex2f(getPosX() + getWidth(), getPosY() + getHeight() - 2);
			setResizePoints(getPosX() + getWidth() - 15, getPosX() + getWidth(), getPosY() + getHeight() - 15,
					getPosY() + getHeight());
		}
	}

	/**
	 * @return the resizePoints
	 */
	private float[] getResizePoints() {
		return resizePoints;
	}

	/**
	 * Sets the bounds of the resize area as {minX, maxX, minY, maxY}.
	 */
	private void setResizePoints(float minX, float maxX, float minY, float maxY) {
		float[] f = { minX, maxX, minY, maxY };
		this.resizePoints = f;
	}

	/**
	 * Bounds are exclusive: with x 100 and width 200 the area spans 285 to 300, so a point at
	 * exactly 300 is outside.
	 */
	public boolean resizeContains(float x, float y) {
		if (x > this.getResizePoints()[0] && x < this.getResizePoints()[1] && y > this.getResizePoints()[2]
				&& y < this.getResizePoints()[3]) {
			return true;
		}
		return false;
	}
}
