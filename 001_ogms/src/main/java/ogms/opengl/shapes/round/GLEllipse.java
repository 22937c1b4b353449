/*
 * Draws a flat filled ellipse centered on the node position, lying in the plane perpendicular to
 * the axis named by the Sky value. Both faces are drawn as triangle fans that share one normal
 * taken from that Sky value.
 */
package ogms.opengl.shapes.round;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.camera.Sky;
import ogms.opengl.shapes.GLNode;

public class GLEllipse extends GLNode {

	private float w, h;
	private int resolution;
	private Sky up;

	/**
	 * Converts the radius into a full width and height, so radius 2 gives w = h = 4.
	 */
	public GLEllipse(float x, float y, float z, float radius, Color c) {
		this(x, y, z, 2 * radius, 2 * radius, c);
	}

	public GLEllipse(float x, float y, float z, float w, float h, Color c) {
		this(x, y, z, w, h, 10, Sky.ZDOWN, c, true);
	}

	public GLEllipse(float x, float y, float z, float w, float h, int resolution, Sky up, Color c,
			boolean selectable) {
		super(c, selectable);
		this.setPosX(x);
		this.setPosY(y);
		this.setPosZ(z);
		this.w = w;
		this.h = h;
		this.resolution = resolution;
		this.up = up;
	}

	@Override
	public void drawShape(GL4bc gl) {
		// resolution must be at least 1, since with 0 the closing vertex indexes -1. Rim points
		// lie at angle i·2π/resolution, 36 degrees apart for the default 10, with w/2 and h/2 as
		// the half axes.
		double angleDelta = Math.PI * 2 / this.resolution;
		double angle = 0;
		double[] x = new double[resolution];
		double[] y = new double[resolution];
		double[] z = new double[resolution];
		for (int i = 0; i < this.resolution; i++) {
			angle = i * angleDelta;
			// For X the width runs along y and the height along z, for Y along x and z, and for Z
			// along x and y; any other Sky value leaves every rim point at the origin.
			if (this.up == Sky.XDOWN || this.up == Sky.XUP) {
				x[i] = this.getPosX();
				y[i] = this.getPosY() + Math.sin(angle) * (this.w / 2);
				z[i] = this.getPosZ() + Math.cos(angle) * (this.h / 2);
			} else if (this.up == Sky.YDOWN || this.up == Sky.YUP) {
				x[i] = this.getPosX() + Math.cos(angle) * (this.w / 2);
				y[i] = this.getPosY();
				z[i] = this.getPosZ() + Math.sin(angle) * (this.h / 2);
			} else if (this.up == Sky.ZDOWN || this.up == Sky.ZUP) {
				x[i] = this.getPosX() + Math.cos(angle) * (this.w / 2);
				y[i] = this.getPosY() + Math.sin(angle) * (this.h / 2);
				z[i] = this.getPosZ();
			}
		}
		// The rim is walked backwards here and forwards in the second fan, so the two fans have
		// opposite winding and one of them faces a viewer on either side.
		gl.glBegin(GL4bc.GL_TRIANGLE_FAN);
		gl.glNormal3d(this.up.getOrientationX(), this.up.getOrientationY(), this.up.getOrientationZ());
		gl.glVertex3d(this.getPosX(), this.getPosY(), this.getPosZ());
		for (int i = 1; i <= this.resolution; i++) {
			gl.glVertex3d(x[this.resolution - i], y[this.resolution - i], z[this.resolution - i]);
		}
		gl.glVertex3d(x[this.resolution - 1], y[this.resolution - 1], z[this.resolution - 1]);
		gl.glEnd();
		gl.glBegin(GL4bc.GL_TRIANGLE_FAN);
		gl.glNormal3d(this.up.getOrientationX(), this.up.getOrientationY(), this.up.getOrientationZ());
		gl.glVertex3d(this.getPosX(), this.getPosY(), this.getPosZ());
		for (int i = 0; i < this.resolution; i++) {
			gl.glVertex3d(x[i], y[i], z[i]);
		}
		gl.glVertex3d(x[0], y[0], z[0]);
		gl.glEnd();
	}

	@Override
	public void drawOptimised(GL4bc gl) {

	}

}
