/*
 * Builds a box as a single GLNode holding six Quadrilatteral faces, and draws them itself inside
 * one GL_QUADS block. The constructor sets position and extents, then calls buildShape, which
 * makes a new face list from corners computed by corner and paints each face a fixed colour. The
 * size setters here only store values, so buildShape must be called again for a new size to show.
 */
package ogms.opengl.shapes.quad;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.util.ArrayList;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

public class CuboidTest extends GLNode {

	private ArrayList<Quadrilatteral> faces;

	private float width;
	private float height;
	private float depth;

	public CuboidTest() {
		this(0, 0, 0);
	}

	public CuboidTest(Color c) {
		this(0, 0, 0, 10, 10, 10, c);
	}

	public CuboidTest(float x, float y, float z) {
		this(x, y, z, 10, 10, 10);
	}

	public CuboidTest(float x, float y, float z, float w, float h, float d) {
		this(x, y, z, w, h, d, Color.WHITE);
	}

	public CuboidTest(float x, float y, float z, float w, float h, float d, Color c) {
		super(c, true);
		setPosX(x);
		setPosY(y);
		setPosZ(z);

		setWidth(w);
		setHeight(h);
		setDepth(d);
		buildShape();
	}

	@Override
	public void drawShape(GL4bc gl) {
		// All faces are drawn between one glBegin and glEnd. A face whose material differs from
		// the node's has its own material applied first, and the node's material is restored
		// straight after, so a following face that shares the node's material is drawn with it.
		gl.glBegin(GL4bc.GL_QUADS);
		for (Quadrilatteral face : faces) {
			if (!face.getLightMaterial().equals(getLightMaterial())) {
				face.getLightMaterial().draw(gl);
				face.draw(gl);
				getLightMaterial().draw(gl);
			} else
				face.draw(gl);
		}
		gl.glEnd();
	}

	public void buildShape() {
		// Each call replaces the list, so faces from an earlier call are dropped.
		faces = new ArrayList<>();

		final GLVertex point1 = new GLVertex(getPosX() - (getWidth() / 2), getPosY() - (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point2 = new GLVertex(getPosX() - (getWidth() / 2), getPosY() + (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point3 = new GLVertex(getPosX() + (getWidth() / 2), getPosY() + (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point4 = new GLVertex(getPosX() + (getWidth() / 2), getPosY() - (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point5 = new GLVertex(getPosX() - (getWidth() / 2), getPosY() - (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex point6 = new GLVertex(getPosX() - (getWidth() / 2), getPosY() + (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex point7 = new GLVertex(getPosX() + (getWidth() / 2), getPosY() + (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex point8 = new GLVertex(getPosX() + (getWidth() / 2), getPosY() - (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex[] points = { new GLVertex(), point1, point2, point3, point4, point5, point6, point7, point8 };

		final Face[] fi = { Face.BOTTOM, Face.LEFT, Face.BACK, Face.RIGHT, Face.FRONT, Face.TOP };
		setPoints(points);
		final int fs[][] = { { 1, 2, 3, 4 }, { 1, 5, 6, 2 }, { 1, 4, 8, 5 }, { 3, 7, 8, 4 }, { 2, 6, 7, 3 }, { 8, 7, 6, 5 } };

		for (int i = 0; i < fs.length; i++) {
			final int f[] = fs[i];
			faces.add(new Quadrilatteral(corner(f[0]), corner(f[1]), corner(f[2]), corner(f[3]), getColor(), fi[i]));
		}
		// Applied in fi order, so BOTTOM gets the first colour and TOP the last; they replace the
		// constructor's colour that the faces were created with.
		final Color[] cs = { new Color(1f, 1f, 0f), new Color(1f, 0f, 1f), new Color(1f, 0f, 0f), new Color(0f, 1f, 1f), new Color(0f, 0f, 1f), new Color(0f, 1f, 0f) };
		for (int i = 0; i < fs.length; i++) {
			setFaceColour(fi[i], cs[i]);
		}
	}

	/**
	 * Computes corner n from signs instead of the points array: x is plus for 3, 4, 7 and 8, y is
	 * plus for 2, 3, 6 and 7, and z is plus above 4. With centre 0 and size 10, corner(7) is (5,
	 * 5, 5), matching point7.
	 */
	private GLVertex corner(int n) {
		final float sx = (n == 3 || n == 4 || n == 7 || n == 8) ? 1 : -1;
		final float sy = (n == 2 || n == 3 || n == 6 || n == 7) ? 1 : -1;
		final float sz = n > 4 ? 1 : -1;
		return new GLVertex(getPosX() + sx * (getWidth() / 2), getPosY() + sy * (getHeight() / 2), getPosZ() + sz * (getDepth() / 2));
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getDepth() {
		return depth;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public void setFaceColour(Face f, Color c) {

		for (Quadrilatteral face : faces)
			if (face.getFaceAttribute().equals(f))
				face.setColour(c);

	}

	@Override
	public void setTransparency(float transparency) {
		// Applies the value to the node first, then to every face in the current list.
		super.setTransparency(transparency);
		for (Quadrilatteral face : faces) {
			face.setTransparency(transparency);
		}
	}

	@Override
	public void drawOptimised(GL4bc gl) {
	}

}
