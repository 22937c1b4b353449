/*
 * Horizontal slider: a thin track with a draggable knob whose x position and numeric value are
 * kept in step. Pressing records the mouse x, moving while pressed shifts the knob by the mouse
 * delta clamped to the track and recomputes value, and releasing ends the drag; setValue goes the
 * other way, placing the knob from a value.
 */
package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.scene.selection.SelectionScene;
import ogms.opengl.shapes.GLUINode;

public class GLSlider extends GLUINode {

	private int sliderHeight = 16;
	private int sliderWidth = 8;
	/**
	 * Knob centre x in screen pixels, starting at the node's x.
	 */
	private int sliderPos;
	private GLMaterial m = new GLMaterial(Color.BLACK);
	private boolean move;
	private int mouseX;
	private boolean invert;
	private float value;
	private float maxValue;
	private float minValue;

	/**
	 * Range 0..100 with invert on, so getValue and setValue see 100 minus the stored value.
	 */
	public GLSlider(Color c, String name, int x, int y, Widget parent) {
		this(c, name, x, y, parent, 0, 100);
		invert = true;
	}

	public GLSlider(Color c, String name, int x, int y, Widget parent, float minval, float maxval) {
		super(c, true, name, x, y, parent);
		this.sliderPos = x;
		invert = false;
		this.setMinValue(minval);
		this.setMaxValue(maxval);
		// Calls super because this class's setHeight changes the knob height, not the track.
		super.setHeight(1);
		this.setWidth(50);

		this.setFontSize(12);

		this.setLabel(new GLLabel(name, (int) (x + getWidth()), y - sliderHeight / 2, getFontSize(), parent));

		onMousePrimaryReleased(new Runnable() {
			@Override
			public void run() {
			}
		});
		onMouseMoved(new Runnable() {
			@Override
			public void run() {
			}
		});
		onMousePrimaryPressed(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * In selectable draw mode only the knob is drawn; setPoints then records the knob bounds, 8 by
	 * 16 by default, centred on sliderPos and posY.
	 */
	@Override
	public void drawShape(GL4bc gl) {
		if (!this.getParent().isSelectableDrawMode()) {

			m.draw(gl);
			super.drawShape(gl);
			this.getLightMaterial().draw(gl);
		}
		gl.glBegin(GL4bc.GL_QUADS);
		gl.glVertex2f(sliderPos - sliderWidth / 2, this.getPosY() - sliderHeight / 2);
		gl.glVertex2f(sliderPos - sliderWidth / 2, this.getPosY() + 3 * sliderHeight / 6);
		gl.glVertex2f(sliderPos + sliderWidth / 2, this.getPosY() + 3 * sliderHeight / 6);
		gl.glVertex2f(sliderPos + sliderWidth / 2, this.getPosY() - sliderHeight / 2);
		gl.glEnd();
		setPoints(sliderPos - sliderWidth / 2, sliderPos + sliderWidth / 2, this.getPosY() - sliderHeight / 2, this.getPosY() + 3 * sliderHeight / 6);
	}

	public void drawBevel(GL4bc gl) {
		// no Bevel needed
	}
	
	@Override
	public float getHeight() {
		return sliderHeight;
	}

	@Override
	public void setHeight(float height) {
		this.sliderHeight = (int) height;
	}

	/**
	 * The knob moves by the same whole-pixel delta so it keeps its place on the track.
	 */
	@Override
	public void setPosX(float posX) {
		int dx = (int) (posX - this.getPosX());
		super.setPosX(posX);
		sliderPos += dx;
	}

	public int getSliderWidth() {
		return sliderWidth;
	}

	public void setSliderWidth(int sliderWidth) {
		this.sliderWidth = sliderWidth;
	}

	/**
	 * @return the value
	 */
	public float getValue() {
		if (invert) {
			return 100 - value;
		}
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(float value) {
		if (invert) {
			value = 100 - value;
		}
		if (value > maxValue) {
			value = maxValue;
		} else if (value < minValue) {
			value = minValue;
		}
		// Min 0, max 100, width 50, posX 10: value 40 puts the knob at 30; with invert,
		// setValue(40) stores 60 and the knob goes to 40.
		this.value = value;
		// update slider position
		this.sliderPos = (int) ((value-minValue) / (maxValue - minValue) * getWidth() + getPosX());

	}

	/**
	 * @return the maxValue
	 */
	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * @param maxValue the maxValue to set
	 */
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		if (value > maxValue) {
			value = maxValue;
		}
	}

	/**
	 * @return the minValue
	 */
	public float getMinValue() {
		return minValue;
	}

	/**
	 * @param minValue the minValue to set
	 */
	public void setMinValue(float minValue) {
		this.minValue = minValue;
		if (value < minValue) {
			value = minValue;
		}
	}

	@Override
	public void onMousePrimaryPressed(Runnable r) {

		Runnable n = new Runnable() {
			@Override
			public void run() {
				GLSlider.this.move = true;
				mouseX = (int) SelectionScene.getMouseX();
				r.run();
			}
		};

		super.onMousePrimaryPressed(n);
	}

	@Override
	public void onMousePrimaryReleased(Runnable r) {

		Runnable n = new Runnable() {
			@Override
			public void run() {
				GLSlider.this.move = false;
				r.run();
			}
		};

		super.onMousePrimaryReleased(n);
	}

	@Override
	public void onMouseMoved(Runnable r) {

		Runnable n = new Runnable() {
			@Override
			public void run() {
				if (move) {
					int mX = (int) SelectionScene.getMouseX();
					int dx = mX - mouseX;
					sliderPos = dx + sliderPos;
					// PosX 10, width 50, range 0..100: a knob at 30 dragged 10 px right lands at
					// 40, giving value 60; past 60 it stops at the track end with value 100.
					if (sliderPos < getPosX()) {
						sliderPos = (int) getPosX();
					} else if (sliderPos > getPosX() + getWidth()) {
						sliderPos = (int) (getPosX() + getWidth());
					}
					value = (sliderPos - getPosX()) * ((maxValue - minValue) / getWidth()) + minValue;

					mouseX = mX;
				}
				r.run();
			}
		};

		super.onMouseMoved(n);

	}

	/**
	 * Only the flag flips; the stored value stays, so getValue now reports the mirrored number.
	 */
	public void invert() {
		invert = !invert;
	}

}
