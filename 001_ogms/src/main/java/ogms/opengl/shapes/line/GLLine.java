/*
 * Draws a segment between two vertices, kept by reference and also registered as the node's
 * points. drawShape opens its own GL_LINES block, but drawOptimised only emits the two vertices,
 * so it needs an open glBegin(GL_LINES) block.
 */
package ogms.opengl.shapes.line;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

/**
 * A GLShape representing a line. See {@link GLPolyLine} to create lines with
 * more than two vertices 
 *
 */
public class GLLine extends GLNode {
	
	private float lineWidth;
	private GLVertex v1;
	private GLVertex v2;
	
	public GLLine(GLVertex v1, GLVertex v2, Color c) {
		super(c,false);
		this.lineWidth=1;
		this.v1 = v1;
		this.v2 = v2;
		GLVertex[] ps = {v1,v2};
		setPoints(ps);
	}

	@Override
	public void drawShape(GL4bc gl) {
		// The width is set before glBegin because OpenGL does not accept glLineWidth between
		// glBegin and glEnd.
		gl.glLineWidth(getLineWidth());
			gl.glBegin(GL4bc.GL_LINES);
			gl.glVertex3fv(v1.getV(),0);
			gl.glVertex3fv(v2.getV(),0);
			gl.glEnd();
	}

	@Override
	public void drawOptimised(GL4bc gl) {
		gl.glVertex3fv(v1.getV(),0);
		gl.glVertex3fv(v2.getV(),0);
	}

	private float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public GLVertex getV1() {
		return v1;
	}

	public GLVertex getV2() {
		return v2;
	}
	
}
