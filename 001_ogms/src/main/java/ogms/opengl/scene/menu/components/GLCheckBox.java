/*
 * A 16-pixel toggle box: clicking flips its selected flag before any registered click action runs,
 * and drawing fills the box, outlines it in black and adds a tick when selected.
 */
package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.shapes.GLUINode;

public class GLCheckBox extends GLUINode {

	private boolean selected;
	private GLMaterial outline;

	public GLCheckBox(String name, int x, int y, Widget parent) {
		this(Widget.GREEN, name, x, y, parent);
	}

	public GLCheckBox(Color c, String name, int x, int y, Widget parent) {
		super(c, true, name, x, y, parent);
		setWidth(16);
		setHeight(16);
		setInset(2);
		setFontSize(10);
		outline = new GLMaterial(Color.BLACK);

		setLabel(new GLLabel(name, (int) (x + getWidth()), (int) (y + getHeight() / 4f), getFontSize(), parent));
		// Even this empty action goes through the override below, so a bare click still toggles
		// the box.
		onMousePrimaryClicked(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	@Override
	public void drawShape(GL4bc gl) {
		super.drawShape(gl);
		outline.draw(gl);
		gl.glBegin(GL.GL_LINE_LOOP);
		drawPoints(gl);
		gl.glEnd();
		// For 16 by 16 with inset 2 the tick runs from (x+2, y+8) to (x+4, y+14) to (x+14, y+4).
		if (selected) {
			gl.glBegin(GL.GL_LINE_STRIP);
			gl.glVertex2f(getPosX() + getInset(), getPosY() + getHeight() / 2f);
			gl.glVertex2f(getPosX() + getWidth() / 4f, getPosY() + (getHeight() - getInset()));
			gl.glVertex2f(-getInset() + getPosX() + getWidth(), getPosY() + getHeight() / 4f);
			gl.glEnd();
		}
	}


	public void drawBevel(GL4bc gl) {
		// no Bevel needed
	}

	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	/**
	 * @return whether the box is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected whether the box is selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Each action registered here is wrapped so the toggle happens first, and the action then sees
	 * the new state.
	 */
	@Override
	public void onMousePrimaryClicked(Runnable r) {
		Runnable n = new Runnable() {
			@Override
			public void run() {
				GLCheckBox.this.setSelected(!isSelected());
				r.run();
			}
		};

		super.onMousePrimaryClicked(n);
	}

}
