/*
 * Progress bar that draws its black background through the superclass and then a coloured
 * rectangle covering the stored percentage of the full width, starting at 0.
 */
package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.shapes.GLUINode;

public class GLLoadingBar extends GLUINode {
	
	private float percentage;
	private GLMaterial barColour;
	
	public GLLoadingBar(Color barColour, float x, float y, float width, float height, Widget parent) {
		super(Color.BLACK,false,"LoadingBar",x,y, parent);
		this.setBarColour(new GLMaterial(barColour));
		this.setWidth(width);
		this.setHeight(height);
		this.setPercentage(0);
	
	}
	@Override
	public void drawPoints(GL4bc gl) {
		super.drawPoints(gl);
		// These four vertices join whatever primitive the caller has open around drawPoints, after
		// the background's own points.
		getBarColour().draw(gl);
		gl.glVertex2f(this.getPosX(), this.getPosY());
		gl.glVertex2f(this.getPosX(), this.getPosY()+this.getHeight());
		// Width 200 at 25 gives a 50 px bar; the stored percentage is used as given, without
		// clamping.
		gl.glVertex2f(this.getPosX()+this.getWidth()*(getPercentage()/100), this.getPosY()+this.getHeight());
		gl.glVertex2f(this.getPosX()+this.getWidth()*(getPercentage()/100), this.getPosY());
		
		
	}
	/**
	 * @return the percentage
	 */
	public float getPercentage() {
		return percentage;
	}
	/**
	 * @param percentage the percentage to set
	 */
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
	/**
	 * @return the barColour
	 */
	public GLMaterial getBarColour() {
		return barColour;
	}
	/**
	 * @param barColour the barColour to set
	 */
	public void setBarColour(GLMaterial barColour) {
		this.barColour = barColour;
	}
}
