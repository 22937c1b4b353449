package ogms.opengl.shapes.tri;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL4bc;

import java.util.List;

import ogms.opengl.scene.Drawable;
import ogms.opengl.shapes.GLVertex;

/**
 * Basic triangle strip builder. Used for more complex shapes, like terrain and
 * mesh.
 * 
 */
public class GLTriangleStrip implements Drawable {
	private GLVertex[] strip;

	public GLTriangleStrip(List<GLVertex> strip) {
		this.convert(strip);
	}

	public GLTriangleStrip(GLVertex[] strip) {
		// Keeps the caller's array itself.
		this.strip = strip;
	}

	/**
	 * Draw the contained triangle strip.
	 * 
	 * @param gl
	 *            OpenGL Object
	 */
	@Override
	public void draw(GL4bc gl) {
		gl.glBegin(GL.GL_TRIANGLE_STRIP);

		for (GLVertex v : this.strip) {
			// Vertices without normals inherit the last normal set in OpenGL state.
			if (v.hasNormals()) {
				gl.glNormal3fv(v.getNv(), 0);
			}
			gl.glVertex3fv(v.getV(), 0);
		}
		gl.glEnd();
	}

	/**
	 * Convert the List<GLVertex> to an array.
	 * 
	 * @param l
	 *            List of GLVertex
	 */
	private void convert(List<GLVertex> l) {
		// Copies into a new array, so later changes to the list do not alter the strip.
		this.strip = new GLVertex[l.size()];
		for (int i = 0; i < this.strip.length; i++) {
			this.strip[i] = l.get(i);
		}
	}

	public GLVertex[] getStrip() {
		return this.strip;
	}

}
