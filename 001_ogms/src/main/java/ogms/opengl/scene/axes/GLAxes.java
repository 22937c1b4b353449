/*
 * Draws three coloured axis bars and, when built from a data range, three groups of tick labels
 * that turn to follow the camera and change density with zoom. The range constructor sizes the
 * bars to the box, pushes derived sizes into the shared GLAxesLabelFactory settings and the
 * camera, then asks the factory for one label group per axis. Each draw renders the bars under a Z
 * scale, draws the label groups, then re-aims and re-thins the labels from the camera's current
 * angles and zoom. The default constructor builds only fixed 200-unit bars at the origin and no
 * labels, so every label call checks for null first.
 */
package ogms.opengl.scene.axes;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.shapes.quad.Cuboid;

/**
 * 
 * <b>File:</b> ogms.opengl.scene.axes.GLAxes.java <br>
 * <b>Description:</b> <br>
 * 3D axes graphic 
 *
 */
public class GLAxes implements Drawable{

	private Cuboid x;
	private Cuboid y;
	private Cuboid z;

	/**
	 * Tiny cuboid that draw renders in place of the axes while they are hidden.
	 */
	private Cuboid p = new Cuboid(-1000000, 10000000, 10000000, 0.01f, 0.01f, 0.01f);
	
	private boolean visable = true;
	private float scaleZ = 1;
	
	public GLAxes(){
		x = new Cuboid(0f, 0f, 0f, 200f, 0.25f, 0.25f, Color.RED, false);
		y = new Cuboid(0f, 0f, 0f, 0.25f, 200f, 0.25f, Color.GREEN, false);
		z = new Cuboid(0f, 0f, 0f, 0.25f, 0.25f, 200f, Color.BLUE, false);
	}
	
	public GLAxes(float minX, float maxX, float minY, float maxY, float minZ, float maxZ){
		float x, y, z;
		float w, h, d;
		
		x = (minX + maxX) / 2;
		y = (minY + maxY) / 2;
		z = (minZ + maxZ) / 2;
		
		w = maxX - minX;
		h = maxY - minY;
		d = maxZ - minZ;
		
		// Each bar is passed the midpoint of its own range and pinned to the minX, minY and maxZ
		// edges of the box, with its length equal to that range.
		this.x = new Cuboid(x, minY, maxZ, w, 0.25f, 0.25f, Color.RED, false);
		this.y = new Cuboid(minX, y, maxZ, 0.25f, h, 0.25f, Color.GREEN, false);
		this.z = new Cuboid(minX, minY, z, 0.25f, 0.25f, d, Color.BLUE, false);
	
		// The level cap, zoom and pan modifiers and label scale all derive from the mean of the X
		// and Y extents. They must be set before the groups are built, because the factory copies
		// its static values into each label. Example: X 0..1000 and Y 0..600 give avg 800, cap
		// -800, zoom modifier 4, pan modifier 0.2 and label scale 0.6.
		float avg = 0f;
		
		avg += (maxX - minX);
		avg += (maxY - minY);
		avg /= 2;
		
		GLAxesLabelFactory.setLevel3Cap(-avg);
		
		avg = avg / 200;
		
		GLSceneBuilder.getCamera().setZoomModifier(avg);
		
		avg = avg / 20f;
		GLSceneBuilder.getCamera().setPanModifier(avg);
		
		avg = avg * 3f;
		GLAxesLabelFactory.setScaleFactor(avg);
		
		
		// Every group gets maxZ as its base height; for the Z group this means its labels run from
		// maxZ down to minZ.
		xl = GLAxesLabelFactory.newGroup("X", minX, minY, maxZ, maxX);
		yl = GLAxesLabelFactory.newGroup("Y", minX, minY, maxZ, maxY);
		zl = GLAxesLabelFactory.newGroup("Z", minX, minY, maxZ, minZ);
		
		float largest = w;
		if(h>largest) largest = h;
		if(d>largest) largest = d;
		
		// Starts the camera pulled back by the largest extent, e.g. -1000 when X spans 1000 and is
		// the largest.
		GLSceneBuilder.getCamera().t.setZoom(-largest);
	}
	
	/**
	 * Null after the default constructor; all three are set together, so checking xl alone covers
	 * them.
	 */
	private GLAxesLabelGroup xl;
	private GLAxesLabelGroup yl;
	private GLAxesLabelGroup zl;

	/* (non-Javadoc)
	 * @see ogms.opengl.scene.Drawable#draw(GL4bc)
	 */
	@Override
	public void draw(GL4bc gl){
		if (isVisible()){
			gl.glPushMatrix();
			// This Z scale reaches only the bars inside the push/pop; the label groups instead get
			// the inverse scale on their nodes through setScaleZ.
			gl.glScalef(1f, 1f, scaleZ);
			x.draw(gl);
			y.draw(gl);
			z.draw(gl);
			gl.glPopMatrix();

			if (xl!=null){
				xl.draw(gl);
				yl.draw(gl);
				zl.draw(gl);
			}
		}else{
			p.draw(gl);
		}
		// Runs even while hidden, so label angles and zoom level stay current for when the axes
		// are shown again.
		rotateLabels();
	}
	
	/**
	 * @return the visable
	 */
	public boolean isVisible() {
		return visable;
	}

	/**
	 * @param visable the visable to set
	 */
	public void setVisable(boolean visable) {
		this.visable = visable;
	}

	/**
	 * @return the scaleZ
	 */
	public float getScaleZ() {
		return scaleZ;
	}

	/**
	 * @param scaleZ the scaleZ to set
	 */
	public void setScaleZ(float scaleZ) {
		this.scaleZ = scaleZ;
		if (xl!=null){
			xl.setScaleZ(scaleZ);
			yl.setScaleZ(scaleZ);
			zl.setScaleZ(scaleZ);
		}
	}
	
	/**
	 * Rotate the titles to follow the camera angles and update their
	 * visibility for the current zoom
	 */
	public void rotateLabels(){
		if (xl!=null){
			xl.rotate(GLSceneBuilder.getCamera().rx.getAngle(), 
					GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
			yl.rotate(GLSceneBuilder.getCamera().rx.getAngle(), 
					GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
			zl.rotate(GLSceneBuilder.getCamera().rx.getAngle(), 
					GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
		}
		zoom(GLSceneBuilder.getCamera().t.getZoom());
	}
	
	/**
	 * Scale the titles by a given amount
	 * 
	 * @param delta the amount to scale
	 */
	public void scaleLabels(float delta){
		if (xl!=null){
			xl.scaleFactor(delta);
			yl.scaleFactor(delta);
			zl.scaleFactor(delta);
		}
	}
	
	/**
	 * Show the label level matching the zoom
	 * 
	 * @param zoom the current camera zoom
	 */
	public void zoom(float zoom){
		if (xl!=null){
			xl.zoom(zoom);
			yl.zoom(zoom);
			zl.zoom(zoom);
		}
	}
	
}
