/*
 * A sphere node: the shorter constructors fill in white, radius 5, 15 stacks and 15 slices, the
 * origin as centre and selectable, then chain to the last constructor. That constructor stores
 * these values and records the sphere's bounding corners as its points. drawQuadric later renders
 * the sphere through GLU from the stored radius, slices and stacks.
 */
package ogms.opengl.shapes.round;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;

import java.awt.Color;

import ogms.opengl.shapes.GLRoundNode;
import ogms.opengl.shapes.GLVertex;

/**
 * An OpenGL sphere object.
 * 
 */
public class Sphere extends GLRoundNode {

	public Sphere() {
		this(Color.WHITE);
	}

	public Sphere(float radius) {
		this(Color.WHITE, radius);
	}

	public Sphere(Color c) {
		this(c, 5.0f);
	}

	public Sphere(Color c, float radius) {
		this(c, radius, 0, 0, 0);
	}

	/**
	 * Called with int literals, Java picks the radius, stacks and slices constructor instead, so
	 * setting a position needs float arguments.
	 */
	public Sphere(float x, float y, float z) {
		this(Color.WHITE, x, y, z);
	}

	public Sphere(float radius, int stacks, int slices) {
		this(Color.WHITE, radius, stacks, slices);
	}

	public Sphere(Color c, float x, float y, float z) {
		this(c, 5.0f, x, y, z);
	}

	public Sphere(Color c, float radius, int stacks, int slices) {
		this(c, radius, stacks, slices, 0, 0, 0);
	}

	public Sphere(Color c, float radius, float x, float y, float z) {
		this(c, radius, 15, 15, x, y, z);
	}

	public Sphere(float radius, int stacks, int slices, float x, float y,
			float z) {
		this(Color.WHITE, radius, stacks, slices, x, y, z);
	}

	public Sphere(Color c, float radius, int stacks, int slices, float x,
			float y, float z) {
		this(c, true, null, radius, stacks, slices, x, y, z);
	}

	public Sphere(Color c, boolean selectable, GLU glu, float radius,
			int stacks, int slices, float x, float y, float z) {
		super(c, selectable, glu);
		this.setRadius(radius);
		this.setStacks(stacks);
		this.setSlices(slices);
		this.setPosX(x);
		this.setPosY(y);
		this.setPosZ(z);
		this.setName("Sphere");
		// These are opposite corners of the enclosing cube: radius 5 centred at (1, 0, 0) gives
		// (-4, -5, -5) and (6, 5, 5).
		GLVertex points[] = new GLVertex[] {
				new GLVertex(this.getPosX() - this.getRadius(), this.getPosY()
						- this.getRadius(), this.getPosZ() - this.getRadius()),
				new GLVertex(this.getPosX() + this.getRadius(), this.getPosY()
						+ this.getRadius(), this.getPosZ() + this.getRadius()) };
		this.setPoints(points);
	}

	@Override
	public void drawQuadric(GL4bc gl, GLUquadric node) {
		// gluSphere takes slices before stacks.
		this.getGlu().gluSphere(node, this.getRadius(), this.getSlices(),
				this.getStacks());
	}
}
