/*
 * A single triangle node holding three vertices. The constructor places the node at the first
 * vertex, stores all three as its points and computes a unit face normal once from them. The draw
 * methods send that normal and then the vertices in reverse order, v2, v1, v0. They do this either
 * as a complete GL_TRIANGLES batch or, for drawOptimised and getOptimised, without the begin/end
 * pair.
 */
package ogms.opengl.shapes.tri;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

/**
 * Basis more complex shape. This class builds up: a mesh and terrain.
 * 
 */
public class GLTriangle extends GLNode {
	private GLVertex v0; // first vertex
	private GLVertex v1; // second vertex
	private GLVertex v2; // last vertex
	private float faceNormal[];
	private int index;

	public GLTriangle(GLVertex v0, GLVertex v1, GLVertex v2) {
		this(v0, v1, v2, Color.GRAY, true);
	}

	public GLTriangle(GLVertex v0, GLVertex v1, GLVertex v2, Color c,
			boolean selectable) {
		super(c, selectable);
		this.setV0(v0);
		this.setV1(v1);
		this.setV2(v2);
		this.setPosX(v0.getX());
		this.setPosY(v0.getY());
		this.setPosZ(v0.getZ());
		GLVertex points[] = new GLVertex[] { v0, v1, v2 };
		this.setPoints(points);
		this.calcFaceNormal(v0, v1, v2);
	}

	public GLVertex getV0() {
		return this.v0;
	}

	public void setV0(GLVertex v0) {
		this.v0 = v0;
	}

	public GLVertex getV1() {
		return this.v1;
	}

	public void setV1(GLVertex v1) {
		this.v1 = v1;
	}

	public GLVertex getV2() {
		return this.v2;
	}

	public void setV2(GLVertex v2) {
		this.v2 = v2;
	}

	public boolean contains(GLVertex v) {
		if (v.equals(this.v0) || v.equals(this.v1) || v.equals(this.v2)) {
			return true;
		}
		return false;
	}

	/**
	 * The normal is (v0 - v1) × (v1 - v2) scaled to length 1. For example, v0 (0,0,0), v1 (1,0,0)
	 * and v2 (1,1,0) give (-1,0,0) × (0,-1,0) = (0,0,1). Collinear or repeated vertices give
	 * length 0, so every component becomes NaN. The vertex setters do not call this, so changing a
	 * vertex keeps the old normal.
	 */
	private void calcFaceNormal(GLVertex v0, GLVertex v1, GLVertex v2) {
		GLVertex pt1 = new GLVertex();
		GLVertex pt2 = new GLVertex();

		pt1.setX(v0.getX() - v1.getX());
		pt1.setY(v0.getY() - v1.getY());
		pt1.setZ(v0.getZ() - v1.getZ());

		pt2.setX(v1.getX() - v2.getX());
		pt2.setY(v1.getY() - v2.getY());
		pt2.setZ(v1.getZ() - v2.getZ());

		double normalXValue = pt1.getY() * pt2.getZ() - pt1.getZ() * pt2.getY();
		double normalYValue = pt1.getZ() * pt2.getX() - pt1.getX() * pt2.getZ();
		double normalZValue = pt1.getX() * pt2.getY() - pt1.getY() * pt2.getX();

		double vLength = Math.sqrt(normalXValue * normalXValue + normalYValue
				* normalYValue + normalZValue * normalZValue);
		float normalValues[] = new float[3];
		normalValues[0] = (float) (normalXValue / vLength);
		normalValues[1] = (float) (normalYValue / vLength);
		normalValues[2] = (float) (normalZValue / vLength);

		this.faceNormal = normalValues;
	}

	public float[] getFaceNormal() {
		return this.faceNormal;
	}

	public void setFaceNormal(float[] faceNormal) {
		this.faceNormal = faceNormal;
	}

	/**
	 * getX, getY and getZ return the face normal's components, not a vertex position.
	 */
	public float getX() {
		return this.faceNormal[0];
	}

	public float getY() {
		return this.faceNormal[1];
	}

	public float getZ() {
		return this.faceNormal[2];
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void drawShape(GL4bc gl) {
		gl.glBegin(GL.GL_TRIANGLES);
		gl.glNormal3fv(this.faceNormal, 0);
		gl.glVertex3fv(this.getV2().getV(), 0);
		gl.glVertex3fv(this.getV1().getV(), 0);
		gl.glVertex3fv(this.getV0().getV(), 0);
		gl.glEnd();
	}

	/**
	 * There is no glBegin/glEnd here, so this draws only between a glBegin(GL_TRIANGLES) and glEnd
	 * issued by the caller.
	 */
	@Override
	public void drawOptimised(GL4bc gl) {
		gl.glNormal3fv(this.faceNormal, 0);
		gl.glVertex3fv(this.getV2().getV(), 0);
		gl.glVertex3fv(this.getV1().getV(), 0);
		gl.glVertex3fv(this.getV0().getV(), 0);
	}

	/**
	 * The order matches drawOptimised: the normal first, then v2, v1, v0.
	 */
	public float[][] getOptimised() {
		float[][] ret = { this.faceNormal, this.getV2().getV(),
				this.getV1().getV(), this.getV0().getV() };
		return ret;
	}
}
