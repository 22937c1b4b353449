/*
 * Draws a closed or open cylinder whose two circular ends lie in planes of constant z, one
 * centered on the start point and one on the end point. Each constructor overload fills in
 * defaults and passes on until the eleven-argument one stores the end points and derives the
 * height, the midpoint position and a bounding pair of points. drawShape calls drawQuadric, which
 * builds both circles from the same angles and joins them with a quad strip. Unless the cylinder
 * is open, it also closes each end with a triangle fan.
 */
package ogms.opengl.shapes.round;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

public class Cylinder extends GLNode {
	private float sx, sy, sz;
	private float ex, ey, ez;

	private float radius;
	private int stacks;
	private int slices;
	private float height;
	private boolean open;

	/**
	 * With the defaults passed along the chain, this gives a white, selectable, closed cylinder of
	 * radius 5 with 100 slices, running from the origin to (0,0,20).
	 */
	public Cylinder() {
		this(Color.WHITE);
	}

	public Cylinder(Color c) {
		this(c, 0, 0);
	}

	public Cylinder(Color c, float height) {
		this(c, height, 0, 0, 0);
	}

	public Cylinder(Color c, float x, float y) {
		this(c, x, y, 0);
	}

	public Cylinder(Color c, float x, float y, float z) {
		this(c, 20, x, y, z);
	}

	public Cylinder(float height, float x, float y, float z) {
		this(Color.WHITE, height, x, y, z);
	}

	public Cylinder(double height, double x, double y, double z) {
		this((float) height, (float) x, (float) y, (float) z);
	}

	public Cylinder(Color c, float height, float x, float y, float z) {
		this(c, 5, height, x, y, z);
	}

	public Cylinder(Color c, float radius, float height, float x, float y, float z) {
		this(c, radius, 100, height, x, y, z);
	}

	public Cylinder(Color c, float radius, int slices, float height, float x, float y, float z) {
		this(c, radius, slices, height, x, y, z, false);
	}

	public Cylinder(double startX, double startY, double startZ, double endX, double endY,
			double endZ) {
		this((float) startX, (float) startY, (float) startZ, (float) endX, (float) endY,
				(float) endZ);
	}

	public Cylinder(float startX, float startY, float startZ, float endX, float endY, float endZ) {
		this(Color.WHITE, 5, 100, startX, startY, startZ, endX, endY, endZ);
	}

	public Cylinder(Color c, float radius, int slices, float startX, float startY, float startZ,
			float endX, float endY,
			float endZ) {
		this(c, true, radius, slices, startX, startY, startZ, endX, endY, endZ, false);
	}

	public Cylinder(Color c, float radius, int slices, float height, float x, float y, float z,
			boolean open) {
		this(c, true, radius, slices, height, x, y, z, open);
	}

	/**
	 * Turns a base point and a height into end points that differ only in z, so end z = z +
	 * height.
	 */
	public Cylinder(Color c, boolean selectable, float radius, int slices, float height, float x,
			float y, float z, boolean open) {
		this(c, selectable, radius, slices, x, y, z, x, y, z + height, open);
	}

	/**
	 * Creates a cylinder between two points, using z as the height axis.
	 */
	public Cylinder(Color c, boolean selectable, float radius, int slices, float startX,
			float startY, float startZ, float endX, float endY,
			float endZ, boolean open) {
		// The height is endZ - startZ alone, so any x or y difference between the ends only shifts
		// the far circle sideways, and a start above the end gives a negative height.
		super(c, selectable);
		sx = startX;
		sy = startY;
		sz = startZ;
		ex = endX;
		ey = endY;
		ez = endZ;
		this.setRadius(radius);
		this.setSlices(slices);
		this.setHeight(endZ - startZ);
		this.setPosX((startX + endX) / 2);
		this.setPosY((startY + endY) / 2);
		this.setPosZ((startZ + endZ) / 2);
		this.setOpen(open);
		this.setName("Cylinder");
		// Two opposite corners of a box around the midpoint, offset by the radius in x and y and
		// by half the height in z. Example: radius 5, start (0,0,0), end (0,0,20) gives (-5,-5,0)
		// and (5,5,20).
		GLVertex[] points = {
				new GLVertex(this.getPosX() - this.getRadius(),
						this.getPosY() - this.getRadius(),
						this.getPosZ() - this.getHeight() / 2), new GLVertex(
						this.getPosX() + this.getRadius(),
						this.getPosY() + this.getRadius(),
						this.getPosZ() + this.getHeight() / 2) };
		this.setPoints(points);
	}

	/**
	 * slices must be at least 1; with 0, the closing step indexes -1 and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void drawQuadric(GL4bc gl) {
		double[] xTop = new double[getSlices()];
		double[] yTop = new double[getSlices()];
		double[] normals = new double[getSlices() * 3];
		double angleDelta = Math.PI * 2 / getSlices();
		double angle = 0, ax = 0, ay = 0;
		for (int i = 0; i < getSlices(); i++) {
			angle = i * angleDelta;
			ax = Math.cos(angle) * this.getRadius();
			ay = Math.sin(angle) * this.getRadius();
			xTop[i] = sx + ax;
			yTop[i] = sy + ay;
			// Side normals are the radial offset itself, so their length equals the radius rather
			// than 1.
			normals[i * 3] = ax;
			normals[i * 3 + 1] = ay;
			normals[i * 3 + 2] = 0;
		}
		double[] xBase = new double[getSlices()];
		double[] yBase = new double[getSlices()];
		angleDelta = Math.PI * 2 / getSlices();
		angle = 0;
		for (int i = 0; i < getSlices(); i++) {
			angle = i * angleDelta;
			xBase[i] = ex + Math.cos(angle) * this.getRadius();
			yBase[i] = ey + Math.sin(angle) * this.getRadius();
		}
		double xt, yt, xb, yb;
		gl.glBegin(GL4bc.GL_QUAD_STRIP);
		// Walks the slices backwards, emitting a start vertex and an end vertex per slice, then
		// repeats the first pair (index slices-1) to close the strip. With 4 slices the pairs are
		// 3,2,1,0,3, giving four side quads.
		for (int i = xTop.length - 1; i >= 0; i--) {
			xt = xTop[i];
			yt = yTop[i];
			xb = xBase[i];
			yb = yBase[i];
			gl.glNormal3f((float) normals[i * 3], (float) normals[i * 3 + 1],
					(float) normals[i * 3 + 2]);
			gl.glVertex3f((float) xt, (float) yt, sz);
			gl.glVertex3f((float) xb, (float) yb, ez);
		}
		xt = xTop[xTop.length - 1];
		yt = yTop[xTop.length - 1];
		xb = xBase[xTop.length - 1];
		yb = yBase[xTop.length - 1];
		gl.glNormal3f((float) normals[(xTop.length - 1) * 3],
				(float) normals[(xTop.length - 1) * 3 + 1],
				(float) normals[(xTop.length - 1) * 3 + 2]);
		gl.glVertex3f((float) xt, (float) yt, sz);
		gl.glVertex3f((float) xb, (float) yb, ez);
		gl.glEnd();
		if (!isOpen()) {
			// The start cap at sz faces -z: its rim is walked backwards with the first rim vertex
			// repeated to close the fan. This is the reverse winding of the end cap, whose rim
			// runs forwards at ez and faces +z.
			gl.glBegin(GL4bc.GL_TRIANGLE_FAN);
			gl.glNormal3d(0, 0, -1);
			gl.glVertex3d(sx, sy, sz);
			for (int i = 1; i <= getSlices(); i++) {
				gl.glVertex3d(
						xTop[getSlices() - i],
						yTop[getSlices() - i], sz);
			}
			gl.glVertex3d(xTop[getSlices() - 1],
					yTop[getSlices() - 1], sz);
			gl.glEnd();
			gl.glBegin(GL4bc.GL_TRIANGLE_FAN);
			gl.glNormal3d(0, 0, 1);
			gl.glVertex3d(ex, ey, ez);
			for (int i = 0; i < getSlices(); i++) {
				gl.glVertex3d(xBase[i], yBase[i], ez);
			}
			gl.glVertex3d(xBase[0], yBase[0], ez);
			gl.glEnd();
		}
	}

	/**
	 * Returns {x, y, normals} for a circle of this radius around (cx, cy), computed like the start
	 * circle in drawQuadric; normals holds three entries per slice, with z always 0.
	 */
	public double[][] getFan(float cx, float cy) {
		double[] x = new double[getSlices()];
		double[] y = new double[getSlices()];
		double[] normals = new double[getSlices() * 3];
		double angleDelta = Math.PI * 2 / getSlices();
		double angle = 0, ax = 0, ay = 0;
		for (int i = 0; i < getSlices(); i++) {
			angle = i * angleDelta;
			ax = Math.cos(angle) * this.getRadius();
			ay = Math.sin(angle) * this.getRadius();
			x[i] = cx + ax;
			y[i] = cy + ay;
			normals[i * 3] = ax;
			normals[i * 3 + 1] = ay;
			normals[i * 3 + 2] = 0;
		}
		double[][] ret = { x, y, normals };
		return ret;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	@Override
	public void drawShape(GL4bc gl) {
		this.drawQuadric(gl);
	}

	@Override
	public void drawOptimised(GL4bc gl) {

	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public int getStacks() {
		return stacks;
	}

	public void setStacks(int stacks) {
		this.stacks = stacks;
	}

	public int getSlices() {
		return slices;
	}

	public void setSlices(int slices) {
		this.slices = slices;
	}

	public float getStartZ() {
		return sz;
	}

	public float getEndZ() {
		return ez;
	}

}
