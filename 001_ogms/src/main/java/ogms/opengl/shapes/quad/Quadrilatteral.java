/*
 * Models one face as a four-corner quad, keeping the corners both as float arrays, used by the
 * immediate-mode drawing and getOptimised, and as GLVertex points, used by the texture-buffer
 * getters and getNormal. Both constructors set the corners and the Face, then call
 * calculateNormal. That method gives each point the plain face normal and derives four tilted
 * corner normals that are used only for drawing. split adds a second quad, drawn with the same
 * corner normals, until fuse clears the flag.
 */
package ogms.opengl.shapes.quad;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

public class Quadrilatteral extends GLNode {

	/**
	 * Supplies the face normal for calculateNormal; the GLVertex constructor also names the node
	 * from its toString.
	 */
	private Face faceAttribute;
	private float[] topLeft, bottomLeft, bottomRight, topRight;
	private float[] topLeftNormal, bottomLeftNormal, bottomRightNormal, topRightNormal;
	/**
	 * Amount by which calculateNormal tilts each corner normal along the two axes the face spans.
	 */
	private final float faceNormalDefinition = 0.5f;
	private float transparency = 0.0f;
	private boolean split;
	/**
	 * Corners of the second quad; fuse only clears the flag, so these stay stored until the next
	 * split.
	 */
	private float[] lowerTopRight, lowerBottomRight, lowerBottomLeft, lowerTopLeft;
	private float texCoordMinS = 0.0f, texCoordMinT = 0.0f, texCoordMaxS = 1.0f,
			texCoordMaxT = 1.0f;

	/**
	 * Keeps the caller's arrays as the corner fields, so changing them later moves the drawn quad,
	 * while the GLVertex points copy their coordinates; no name is set here.
	 */
	public Quadrilatteral(float[] topLeft, float[] bottomLeft, float[] bottomRight,
			float[] topRight, Color c, Face faceAttribute) {
		super(c, true);
		this.setTopLeft(topLeft);
		this.setBottomLeft(bottomLeft);
		this.setBottomRight(bottomRight);
		this.setTopRight(topRight);
		this.setPoints(new GLVertex[] { new GLVertex(topLeft[0], topLeft[1], topLeft[2]),
				new GLVertex(bottomLeft[0], bottomLeft[1], bottomLeft[2]),
				new GLVertex(bottomRight[0], bottomRight[1], bottomRight[2]),
				new GLVertex(topRight[0], topRight[1], topRight[2]) });
		this.faceAttribute = faceAttribute;
		this.split = false;
		this.calculateNormal();
	}

	/**
	 * Copies the coordinates into new corner arrays via setPs but keeps the given GLVertex objects
	 * as the points, so calculateNormal then writes the face normal into the caller's objects.
	 */
	public Quadrilatteral(GLVertex topLeft, GLVertex bottomLeft, GLVertex bottomRight,
			GLVertex topRight, Color c, Face faceAttribute) {
		super(c, true);
		this.setPs(topLeft, bottomLeft, bottomRight, topRight);
		this.faceAttribute = faceAttribute;
		this.setName(faceAttribute.toString());
		this.faceAttribute = faceAttribute;
		this.split = false;
		this.calculateNormal();
	}

	/**
	 * Updates both corner forms together; the single-corner setters replace only the float array,
	 * leaving the points, and so the texture getters, unchanged.
	 */
	public void setPs(GLVertex topLeft, GLVertex bottomLeft, GLVertex bottomRight, GLVertex topRight) {
		float[] v1 = { topLeft.getX(), topLeft.getY(), topLeft.getZ() };
		float[] v2 = { bottomLeft.getX(), bottomLeft.getY(), bottomLeft.getZ() };
		float[] v3 = { bottomRight.getX(), bottomRight.getY(), bottomRight.getZ() };
		float[] v4 = { topRight.getX(), topRight.getY(), topRight.getZ() };
		this.setTopLeft(v1);
		this.setBottomLeft(v2);
		this.setBottomRight(v3);
		this.setTopRight(v4);
		GLVertex[] p = { topLeft, bottomLeft, bottomRight, topRight };
		this.setPoints(p);
	}

	/**
	 * Emits topRight, bottomRight, bottomLeft, topLeft; when split, four more vertices follow
	 * inside the same GL_QUADS block, which draws them as a second, separate quad.
	 */
	@Override
	public void drawShape(GL4bc gl) {
		gl.glBegin(GL4bc.GL_QUADS);
		gl.glNormal3fv(topRightNormal, 0);
		gl.glVertex3fv(this.getTopRight(), 0);
		gl.glNormal3fv(bottomRightNormal, 0);
		gl.glVertex3fv(this.getBottomRight(), 0);
		gl.glNormal3fv(bottomLeftNormal, 0);
		gl.glVertex3fv(this.getBottomLeft(), 0);
		gl.glNormal3fv(topLeftNormal, 0);
		gl.glVertex3fv(this.getTopLeft(), 0);
		if (split) {
			gl.glNormal3fv(topRightNormal, 0);
			gl.glVertex3fv(lowerTopRight, 0);
			gl.glNormal3fv(bottomRightNormal, 0);
			gl.glVertex3fv(lowerBottomRight, 0);
			gl.glNormal3fv(bottomLeftNormal, 0);
			gl.glVertex3fv(lowerBottomLeft, 0);
			gl.glNormal3fv(topLeftNormal, 0);
			gl.glVertex3fv(lowerTopLeft, 0);
		}
		gl.glEnd();
	}

	/**
	 * Same vertex stream without glBegin/glEnd, so the caller must open a GL_QUADS block around
	 * it, letting many quads share one block.
	 */
	@Override
	public void drawOptimised(GL4bc gl) {
		gl.glNormal3fv(topRightNormal, 0);
		gl.glVertex3fv(this.getTopRight(), 0);
		gl.glNormal3fv(bottomRightNormal, 0);
		gl.glVertex3fv(this.getBottomRight(), 0);
		gl.glNormal3fv(bottomLeftNormal, 0);
		gl.glVertex3fv(this.getBottomLeft(), 0);
		gl.glNormal3fv(topLeftNormal, 0);
		gl.glVertex3fv(this.getTopLeft(), 0);
		if (split) {
			gl.glNormal3fv(topRightNormal, 0);
			gl.glVertex3fv(lowerTopRight, 0);
			gl.glNormal3fv(bottomRightNormal, 0);
			gl.glVertex3fv(lowerBottomRight, 0);
			gl.glNormal3fv(bottomLeftNormal, 0);
			gl.glVertex3fv(lowerBottomLeft, 0);
			gl.glNormal3fv(topLeftNormal, 0);
			gl.glVertex3fv(lowerTopLeft, 0);
		}
	}

	/**
	 * Interleaves normal and position in drawing order, 8 entries or 16 when split; the positions
	 * are fresh copies, but the normals and lower corners are the stored arrays themselves.
	 */
	public float[][] getOptimised() {
		if (split) {
			float[][] f = { topRightNormal, getVertex3(), bottomRightNormal, getVertex2(),
					bottomLeftNormal, getVertex1(), topLeftNormal, getVertex0(), topRightNormal,
					lowerTopRight, bottomRightNormal, lowerBottomRight, bottomLeftNormal,
					lowerBottomLeft, topLeftNormal, lowerTopLeft };
			return f;
		} else {
			float[][] f = { topRightNormal, getVertex3(), bottomRightNormal, getVertex2(),
					bottomLeftNormal, getVertex1(), topLeftNormal, getVertex0() };
			return f;

		}
	}

	/**
	 * Reads the face normal into a new array so the Face keeps its own. Each point gets a clone of
	 * the plain normal; the corner normals shift it by 0.5 on the two spanned axes and are not
	 * rescaled. Example, normal (0,0,1) spanning x and y: topRight (0.5,-0.5,1), bottomRight
	 * (0.5,0.5,1), bottomLeft (-0.5,0.5,1), topLeft (-0.5,-0.5,1).
	 */
	private void calculateNormal() {
		float[] normal = new float[3];
		normal[0] = faceAttribute.getNormal()[0];
		normal[1] = faceAttribute.getNormal()[1];
		normal[2] = faceAttribute.getNormal()[2];
		for (GLVertex p : this.getPoints()) {
			p.setNormal(normal.clone());
		}
		// Picks the two axes the face spans. A normal with 1 or -1 on x gives y and z, 1 or -1
		// on y gives x and z, and anything else gives x and y.
		int incr1 = 0;
		int incr2 = 1;
		if (Math.abs(normal[0]) == 1) {
			incr1 = 1;
			incr2 = 2;
		} else if (Math.abs(normal[1]) == 1) {
			incr1 = 0;
			incr2 = 2;
		}
		normal[incr1] = normal[incr1] + faceNormalDefinition;
		normal[incr2] = normal[incr2] - faceNormalDefinition;
		topRightNormal = normal.clone();

		normal[incr2] = normal[incr2] + 1;
		bottomRightNormal = normal.clone();
		normal[incr1] = normal[incr1] - 1;

		bottomLeftNormal = normal.clone();
		normal[incr2] = normal[incr2] - 1;

		topLeftNormal = normal.clone();
	}

	public float[] getTopLeft() {
		return this.topLeft;
	}

	public void setTopLeft(float[] topLeft) {
		this.topLeft = topLeft;
	}

	public float[] getBottomLeft() {
		return bottomLeft;
	}

	public void setBottomLeft(float[] bottomLeft) {
		this.bottomLeft = bottomLeft;
	}

	public float[] getBottomRight() {
		return bottomRight;
	}

	public void setBottomRight(float[] bottomRight) {
		this.bottomRight = bottomRight;
	}

	public float[] getTopRight() {
		return topRight;
	}

	public void setTopRight(float[] topRight) {
		this.topRight = topRight;
	}

	/**
	 * Returns a new three-float copy of the corner, as getVertex1 to getVertex3 do for
	 * bottom-left, bottom-right and top-right.
	 */
	public float[] getVertex0() {
		float[] ret = { this.getTopLeft()[0], this.getTopLeft()[1], this.getTopLeft()[2] };
		return ret;
	}

	public float[] getVertex1() {
		float[] ret = { this.getBottomLeft()[0], this.getBottomLeft()[1], this.getBottomLeft()[2] };
		return ret;
	}

	public float[] getVertex2() {
		float[] ret = { this.getBottomRight()[0], this.getBottomRight()[1],
				this.getBottomRight()[2] };
		return ret;
	}

	public float[] getVertex3() {
		float[] ret = { this.getTopRight()[0], this.getTopRight()[1], this.getTopRight()[2] };
		return ret;
	}

	public Face getFaceAttribute() {
		return faceAttribute;
	}

	@Override
	public float getTransparency() {
		return super.getTransparency();
	}

	/**
	 * Reads point 0, which both constructors set.
	 */
	public float[] getNormal() {
		return this.getPoint(0).getNv();
	}

	/**
	 * All points receive the same array instance n; the corner normals used for drawing are left
	 * unchanged.
	 */
	public void setNormal(float[] n) {
		for (GLVertex v : this.getPoints()) {
			v.setNormal(n);
		}
	}

	/**
	 * Stores the arrays by reference; drawing reads three floats from each.
	 */
	public void split(float[] lowerTopRight, float[] lowerBottomRight, float[] lowerBottomLeft,
			float[] lowerTopLeft) {
		this.lowerTopRight = lowerTopRight;
		this.lowerBottomRight = lowerBottomRight;
		this.lowerBottomLeft = lowerBottomLeft;
		this.lowerTopLeft = lowerTopLeft;
		this.split = true;
	}

	public void fuse() {
		this.split = false;
	}

	public boolean isSplit() {
		return split;
	}

	@Override
	public float[] getTexVertices() {
		// Triangle 0-1-2 is topLeft, bottomLeft, bottomRight and 0-2-3 is topLeft, bottomRight,
		// topRight, taken from the GLVertex points.
		float[] ret = new float[18];
		// two triangles: 0-1-2 and 0-2-3
		int[] ind = { 0, 1, 2, 0, 2, 3 };
		for (int i = 0; i < ind.length; i++) {
			float[] p = this.getPoint(ind[i]).getV();
			ret[i * 3] = p[0];
			ret[i * 3 + 1] = p[1];
			ret[i * 3 + 2] = p[2];
		}
		return ret;
	}

	@Override
	public float[] getTexNormals() {
		float[] ret = new float[18];
		int[] ind = { 0, 1, 2, 0, 2, 3 };
		for (int i = 0; i < ind.length; i++) {
			float[] p = this.getPoint(ind[i]).getNv();
			ret[i * 3] = p[0];
			ret[i * 3 + 1] = p[1];
			ret[i * 3 + 2] = p[2];
		}
		return ret;
	}

	@Override
	public float[] getTexCoordinates() {
		float[] ret = {
				getTexCoordMinS(), getTexCoordMinT(), getTexCoordMaxS(), getTexCoordMinT(),
				getTexCoordMaxS(), getTexCoordMaxT(), getTexCoordMinS(), getTexCoordMinT(),
				getTexCoordMaxS(), getTexCoordMaxT(), getTexCoordMinS(), getTexCoordMaxT() };
		return ret;
	}

	public float getTexCoordMinS() {
		return texCoordMinS;
	}

	public void setTexCoordMinS(float texCoordMinS) {
		this.texCoordMinS = texCoordMinS;
	}

	public float getTexCoordMinT() {
		return texCoordMinT;
	}

	public void setTexCoordMinT(float texCoordMinT) {
		this.texCoordMinT = texCoordMinT;
	}

	public float getTexCoordMaxS() {
		return texCoordMaxS;
	}

	public void setTexCoordMaxS(float texCoordMaxS) {
		this.texCoordMaxS = texCoordMaxS;
	}

	public float getTexCoordMaxT() {
		return texCoordMaxT;
	}

	public void setTexCoordMaxT(float texCoordMaxT) {
		this.texCoordMaxT = texCoordMaxT;
	}

}
