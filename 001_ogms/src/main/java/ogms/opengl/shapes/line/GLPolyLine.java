package ogms.opengl.shapes.line;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;

/**
 * A line connecting more than two points. See {@link GLLine} for a simple 2 point line
 *
 */
public class GLPolyLine extends GLNode {
	private float lineWidth;
	
	public GLPolyLine(Color c, boolean selectable, GLVertex[] vertices) {
		super(c,selectable);
		this.lineWidth=1;
		setPoints(vertices);
		//set initial position to the centre vertex
		setPosX(vertices[vertices.length/2].getX());
		setPosY(vertices[vertices.length/2].getY());
		setPosZ(vertices[vertices.length/2].getZ());
	}

	@Override
	public void drawShape(GL4bc gl) {
		gl.glLineWidth(getLineWidth());
			gl.glBegin(GL4bc.GL_LINE_STRIP);
				for(GLVertex v : getPoints()){
					gl.glVertex3fv(v.getV(),0);
				}
			gl.glEnd();
	}
	
	@Override
	public void drawOptimised(GL4bc gl) {
		// Emits only the vertices. How they are joined depends on the primitive the caller opened,
		// and the line width is not applied.
		for(GLVertex v : getPoints()){
			gl.glVertex3fv(v.getV(),0);
		}
	}

	private float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
	
}
