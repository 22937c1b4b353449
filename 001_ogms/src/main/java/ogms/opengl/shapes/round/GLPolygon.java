/*
 * Draws its vertices, in order, as one filled polygon with per-vertex normals, positioned at the
 * midpoint of the min and max coordinates on each axis. Face culling can be switched off for it.
 */
package ogms.opengl.shapes.round;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

public class GLPolygon extends GLNode {

	/**
	 * Whether face culling stays enabled while the polygon is drawn.
	 */
	private boolean cull;

	public GLPolygon(Color c, boolean selectable, GLVertex[] vertices) {
		super(c, selectable);
		this.setCull(true);
		this.setPoints(vertices);
		this.setPosX((this.getMinX() + this.getMaxX()) / 2);
		this.setPosY((this.getMinY() + this.getMaxY()) / 2);
		this.setPosZ((this.getMinZ() + this.getMaxZ()) / 2);
	}

	@Override
	public void drawShape(GL4bc gl) {
		if (!isCull())
			gl.glDisable(GL4bc.GL_CULL_FACE);
		gl.glBegin(GL4bc.GL_POLYGON);
		for (GLVertex p : this.getPoints()) {
			gl.glNormal3fv(p.getNv(), 0);
			gl.glVertex3fv(p.getV(), 0);
		}
		gl.glEnd();
		// Re-enables culling unconditionally, so after drawing, GL_CULL_FACE is on even if it was
		// off before.
		gl.glEnable(GL4bc.GL_CULL_FACE);
	}

	@Override
	public void drawOptimised(GL4bc gl) {

	}

	public boolean isCull() {
		return cull;
	}

	public void setCull(boolean cull) {
		this.cull = cull;
	}

}
