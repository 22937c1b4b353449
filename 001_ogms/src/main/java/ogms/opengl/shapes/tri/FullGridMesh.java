/*
 * Builds a height grid in which every vertex is drawn. buildMesh takes the vertices for the stored
 * heights from the parent class and pairs each one with the vertex one row further on, giving one
 * triangle strip per pair of adjacent rows. buildNormals fills face normals per strip through the
 * parent's helpers and sets each vertex normal from them, and drawMesh draws the strips. buildMesh
 * has to run before buildNormals or drawMesh, because both read the strips it creates.
 */
package ogms.opengl.shapes.tri;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ogms.opengl.shapes.GLGridMeshNode;
import ogms.opengl.shapes.GLVertex;

/**
 * Grid mesh object. GridMesh that uses all the given vertices, should be
 * avoided. If the given digital elevation model has no data values GridMesh
 * should be used. Each row of the grid is drawn as one OpenGL triangle strip.
 * 
 */
public class FullGridMesh extends GLGridMeshNode {
	private List<Float> zs;
	private GLVertex[][] strips;

	public FullGridMesh(float xLL, float yLL, float w, float h, float cellSize,
			List<Float> zs) {
		this(xLL, yLL, w, h, cellSize, zs, Color.WHITE);
	}

	public FullGridMesh(float xLL, float yLL, float w, float h, float cellSize,
			List<Float> zs, Color c) {
		// The division truncates: w 100 with cellSize 30 gives 3 columns.
		this(xLL, yLL, (int) (w / cellSize), (int) (h / cellSize), cellSize, zs,
				c, true);
	}

	public FullGridMesh(float xLL, float yLL, int noColumns, int noRows,
			float cellSize, List<Float> zs, Color c, boolean selectable) {
		super(xLL, yLL, noColumns, noRows, cellSize, 0, c, selectable);
		this.zs = zs;
		this.setStartBuild(true);
	}

	@Override
	public void buildMesh() {
		ArrayList<GLVertex> vs = this.getVerteces(this.zs);
		this.setStrips(vs);
	}

	@Override
	public void buildNormals() {
		GLTriangle[][] faces = new GLTriangle[this.getNoRows()][this
				.getNoColumns() * 2];
		for (int i = 0; i < this.strips.length; i++) {
			GLVertex[] strip = this.strips[i];
			this.calcFaceNormals(i, faces, strip);
		}

		for (GLVertex[] strip : this.strips) {
			for (GLVertex v : strip) {
				v.setNormal(this.getVertexNormal(v.getUseIndex(), faces));
			}
		}
	}

	@Override
	public void drawMesh(GL4bc gl) {
		for (GLVertex[] strip : this.strips) {
			gl.glBegin(GL.GL_TRIANGLE_STRIP);
			for (GLVertex v : strip) {
				// Normals are sent only once isNormalReady reports them built.
				if (this.isNormalReady()) {
					gl.glNormal3fv(v.getNv(), 0);
				}
				gl.glVertex3fv(v.getV(), 0);
			}
			gl.glEnd();
		}
	}

	private void setStrips(List<GLVertex> vs) {
		GLVertex[][] strips = new GLVertex[this.getNoRows() - 1][this
				.getNoColumns() * 2];

		int col = 0;
		int row = 0;
		// Vertex i pairs with i + noColumns, the same column one row on. With 3 columns and 3
		// rows, row 0 is 0,3,1,4,2,5 and row 1 is 3,6,4,7,5,8. This relies on the list holding
		// noColumns * noRows vertices in row order.
		for (int i = 0; i < vs.size() - this.getNoColumns(); i++) {
			strips[row][col] = vs.get(i);
			strips[row][col + 1] = vs.get(i + this.getNoColumns());
			col += 2;
			if (col >= this.getNoColumns() * 2) {
				col = 0;
				row++;
			}
		}
		this.strips = strips;
	}

	public List<Float> getZs() {
		return this.zs;
	}
}
