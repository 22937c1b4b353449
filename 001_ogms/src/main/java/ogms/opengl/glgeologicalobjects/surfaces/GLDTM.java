package ogms.opengl.glgeologicalobjects.surfaces;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.shapes.GLVertex;

/**
 * A class for producing a digital terrain model (GL); such a model is used for
 * both Grid surfaces and captured surfaces.
 * 
 */
public class GLDTM extends GLModelledObject {

	/**
	 * Twice the number of grid vertices. getTexCoordinates halves it again to get the row count,
	 * and pads its result to at least this many floats.
	 */
	private int gridVertexCount;
	/**
	 * The number of columns in the grid
	 */
	private int columnCount;

	/**
	 * Create digital terrain model from a list of vertices, calculating their
	 * normal vectors.
	 * 
	 * @param vertices
	 *            the grid vertices, row by row.
	 * @param numberOfCols
	 *            the number of columns in the dtm exactly.
	 */
	public GLDTM(List<GLVertex> vertices, int numberOfCols) {
		this(vertices, numberOfCols, false);
	}

	/**
	 * Create digital terrain model from a list of vertices and their normal
	 * vectors.
	 * 
	 * @param vertices
	 *            the grid vertices, row by row.
	 * @param numberOfCols
	 *            the number of columns in the dtm exactly.
	 * @param hasNormals
	 *            whether the normal vectors have already been calculated.
	 */
	public GLDTM(List<GLVertex> vertices, int numberOfCols, boolean hasNormals) {
		super("DTM");
		setDrawTriangles(true);
		gridVertexCount = vertices.size() * 2;
		columnCount = numberOfCols;

		// Normals must be set before populateArrays, because that copies each vertex's normal into
		// the normal array.
		if (!hasNormals)
			GLSurfaceUtils.populateNormals(vertices, numberOfCols);
		populateArrays(vertices, numberOfCols);
	}

	/**
	 * Populate the arrays of both normals and vertices. To be called in
	 * constructor only. The first pass builds the top faces, the second the
	 * reversed faces with flipped normals.
	 */
	private void populateArrays(List<GLVertex> vertices, int numberOfCols) {

		ArrayList<Float> vert = new ArrayList<Float>();
		ArrayList<Float> norm = new ArrayList<Float>();
		try {
			for (int i = 0; i < vertices.size(); i++) {
				GLVertex v = vertices.get(i);
				// A vertex starts a cell only if its x is below that of the last vertex in the
				// first row, and only if a right-hand neighbour exists.
				if (v.getX() < vertices.get(numberOfCols - 1).getX()
						&& i + 1 < vertices.size()) {
					GLVertex rv = vertices.get(i + 1);
					// The cell also needs the two vertices one row down, so the last row starts no
					// cell.
					if (i + 1 + numberOfCols < vertices.size()) {
						GLVertex bv = vertices.get(i + numberOfCols);
						GLVertex rbv = vertices.get(i + 1 + numberOfCols);

						// Each cell becomes two triangles, (v, bv, rv) and (rv, bv, rbv), which
						// share the bv–rv diagonal.
						add(vert, v.getV());
						add(norm, v.getNv());
						add(vert, bv.getV());
						add(norm, bv.getNv());
						add(vert, rv.getV());
						add(norm, rv.getNv());

						add(vert, rv.getV());
						add(norm, rv.getNv());
						add(vert, bv.getV());
						add(norm, bv.getNv());
						add(vert, rbv.getV());
						add(norm, rbv.getNv());
					}
				}
			}
			// The second pass walks each row from its right-hand end back to its start. With 4
			// columns, i = 0..2 gives j = 2, 1, 0, then i = 3..6 gives j = 7, 6, 5, 4.
			int row = 0;
			for (int i = 0; i < vertices.size(); i++) {
				int j = numberOfCols - 2 + numberOfCols * row * 2 - i;
				if (i == numberOfCols - 2 + (numberOfCols * row))
					row++;
				GLVertex v = vertices.get(j);
				if (v.getX() < vertices.get(numberOfCols - 1).getX()
						&& i + 1 < vertices.size()) {
					GLVertex rv = vertices.get(j + 1);
					if (i + 1 + numberOfCols < vertices.size()) {
						GLVertex bv = vertices.get(j + numberOfCols);
						GLVertex rbv = vertices.get(j + 1 + numberOfCols);
						v.setNz(-v.getNz());
						rv.setNz(-rv.getNz());
						bv.setNz(-bv.getNz());
						rbv.setNz(-rbv.getNz());
						// The winding is the reverse of the first pass, (rv, rbv, v) and (v, rbv,
						// bv), so these triangles face the other way.
						add(vert, rv.getV());
						add(norm, rv.getNv());
						add(vert, rbv.getV());
						add(norm, rbv.getNv());
						add(vert, v.getV());
						add(norm, v.getNv());

						add(vert, v.getV());
						add(norm, v.getNv());
						add(vert, rbv.getV());
						add(norm, rbv.getNv());
						add(vert, bv.getV());
						add(norm, bv.getNv());
						v.setNz(-v.getNz());
						rv.setNz(-rv.getNz());
						bv.setNz(-bv.getNz());
						rbv.setNz(-rbv.getNz());

					}
				}
			}
		} catch (Exception e) {

		}

		// This runs even if a pass stopped on an exception, so it covers only the triangles added
		// up to that point.
		addNode(getBoundingBox(vert));
		setArrays(vert, norm);
	}

	private void add(ArrayList<Float> to, float[] from) {
		for (float f : from)
			to.add(f);
	}

	@Override
	public float[] getTexCoordinates() {
		ArrayList<Float> texCoords = new ArrayList<Float>();
		// With 100 vertices and 10 columns, gridVertexCount is 200 and rowCount is 10.
		int rowCount = gridVertexCount / 2 / columnCount;
		float x = columnCount;
		float y = rowCount;

		// u = j/(x-1) and v = i/(y-1). Rows are taken from the top (v = 1) down and columns left
		// to right, giving six uv pairs per cell. With 3 columns, j = 1 gives u = 0.5.
		for (float i = y - 1; i > 0; i--) {
			for (float j = 0; j < x - 1; j++) {

				float[] v1 = new float[] { j / (x - 1), i / (y - 1) };
				float[] v2 = new float[] { j / (x - 1), (i - 1) / (y - 1) };
				float[] v3 = new float[] { (j + 1) / (x - 1), i / (y - 1) };
				float[] v4 = new float[] { (j + 1) / (x - 1), (i - 1) / (y - 1) };
				add(texCoords, v1);
				add(texCoords, v2);
				add(texCoords, v3);
				add(texCoords, v3);
				add(texCoords, v2);
				add(texCoords, v4);
			}
		}

		// This is the set for the reversed faces: the same rows, but columns run from right to
		// left.
		for (float i = y - 1; i > 0; i--) {
			for (float j = x - 1; j > 0; j--) {

				float[] v1 = new float[] { j / (x - 1), i / (y - 1) };
				float[] v2 = new float[] { j / (x - 1), (i - 1) / (y - 1) };
				float[] v3 = new float[] { (j - 1) / (x - 1), i / (y - 1) };
				float[] v4 = new float[] { (j - 1) / (x - 1), (i - 1) / (y - 1) };
				add(texCoords, v1);
				add(texCoords, v2);
				add(texCoords, v3);
				add(texCoords, v3);
				add(texCoords, v2);
				add(texCoords, v4);

			}
		}
		// Pads with (0, 0) pairs until there are at least gridVertexCount floats.
		while (texCoords.size() < gridVertexCount) {
			float[] v = new float[] { 0, 0 };
			add(texCoords, v);
		}

		float[] ret = new float[texCoords.size()];
		for (int j = 0; j < ret.length; j++) {
			ret[j] = texCoords.get(j);
		}

		return ret;
	}

	@Override
	public int getWrapS() {
		// GL_MIRRORED_REPEAT
		return 33648;
	}

	@Override
	public int getWrapT() {
		// GL_REPEAT
		return 10497;
	}

	@Override
	public void openSettingsPanel() {
		// not required
	}

	/**
	 * Copies the vertex and normal buffers into lists, builds the OBJ, and blocks until hasOBJ()
	 * is true.
	 */
	public void produceOBJFromBuffer() {
		try {
			final FloatBuffer[] vertNorm = getArrays();
			final ArrayList<Float> verts = new ArrayList<Float>();
			final ArrayList<Float> norms = new ArrayList<Float>();

			// Reading advances each buffer's position. The rewinds below put it back at the start
			// for later readers.
			while (vertNorm[0].hasRemaining()) {
				verts.add(vertNorm[0].get());
			}
			while (vertNorm[1].hasRemaining()) {
				norms.add(vertNorm[1].get());
			}
			vertNorm[0].rewind();
			vertNorm[1].rewind();

			produceOBJ(verts, norms);
			// Polls every 100 ms and never times out.
			while (!hasOBJ())
				Thread.sleep(100);
		} catch (OutOfMemoryError o) {
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
