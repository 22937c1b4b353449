/*
 * Holds a list of vertices and draws them as independent triangles, each vertex with its own
 * normal. The node is positioned at the midpoint of the min and max coordinates on each axis.
 */
package ogms.opengl.shapes.round;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

public class GLClippedPolygon extends GLNode {

	public GLClippedPolygon(Color c, boolean selectable, GLVertex[] vertices) {
		super(c, selectable);
		this.setPoints(vertices);
		this.setPosX((this.getMinX() + this.getMaxX()) / 2);
		this.setPosY((this.getMinY() + this.getMaxY()) / 2);
		this.setPosZ((this.getMinZ() + this.getMaxZ()) / 2);
	}

	@Override
	public void drawShape(GL4bc gl) {
		// GL_TRIANGLES takes every three consecutive points as one triangle, so the point count
		// should be a multiple of three.
		gl.glBegin(GL4bc.GL_TRIANGLES);
		for (GLVertex p : this.getPoints()) {
			gl.glNormal3fv(p.getNv(), 0);
			gl.glVertex3fv(p.getV(), 0);
		}
		gl.glEnd();
	}

	@Override
	public void drawOptimised(GL4bc gl) {

	}

}
