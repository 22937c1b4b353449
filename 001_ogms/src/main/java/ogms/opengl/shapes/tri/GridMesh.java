/*
 * Builds a height grid that leaves out cells touching a no-data height, which is -9999 unless one
 * is given. buildMesh walks the parent's vertex list with two cursors, one in a row and one at the
 * same column of the next row. It collects vertex pairs into triangle strips that break wherever a
 * missing height is met. buildNormals derives vertex normals from those strips, and drawMesh draws
 * each strip. Since strips is created only in the constructor, each buildMesh call appends to the
 * strips already there.
 */
package ogms.opengl.shapes.tri;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ogms.opengl.shapes.GLGridMeshNode;
import ogms.opengl.shapes.GLVertex;

/**
 * Grid mesh object. Should use this grid mesh if there are no data values.
 * 
 */
public class GridMesh extends GLGridMeshNode {
	private ArrayList<GLTriangleStrip> strips;
	private List<Float> zs;

	public GridMesh(float xLL, float yLL, float w, float h, float cellSize,
			List<Float> zs) {
		this(xLL, yLL, w, h, cellSize, zs, Color.WHITE);
	}

	public GridMesh(float xLL, float yLL, float w, float h, float cellSize,
			List<Float> zs, Color c) {
		this(xLL, yLL, (int) (w / cellSize), (int) (h / cellSize), cellSize, zs,
				c);
	}

	public GridMesh(float xLL, float yLL, int noColumns, int noRows,
			float cellSize, List<Float> zs, Color c) {
		this(xLL, yLL, noColumns, noRows, cellSize, -9999, zs, c, true);
	}

	public GridMesh(float xLL, float yLL, int noColumns, int noRows,
			float cellSize, float noDataValue, List<Float> zs, Color c,
			boolean selectable) {
		super(xLL, yLL, noColumns, noRows, cellSize, noDataValue, c, selectable);
		this.zs = zs;
		this.strips = new ArrayList<GLTriangleStrip>();
		this.setStartBuild(true);
	}

	@Override
	public void buildMesh() {
		ArrayList<GLVertex> coords = this.getVerteces(this.zs);
		// Rows are runs of equal y, so the first vertex whose y differs from the first vertex's
		// starts the second row; with 3 columns the bottom cursor starts at index 3. Each cursor
		// is {index, row y} held as floats.
		float start = coords.get(0).getY();
		float[] bottom = new float[2];
		for (int i = 0; i < coords.size(); i++) {
			GLVertex v = coords.get(i);
			if (v.getY() != start) {
				bottom[0] = i;
				bottom[1] = v.getY();
				break;
			}
		}
		float[] top = new float[] { 0, start };
		ArrayList<GLVertex> data;
		data = new ArrayList<GLVertex>();
		// Trace for 3 columns by 2 rows, all with data: pairs (0,3) and (1,4) are added, and the
		// loop stops when bottom reaches 5. The tail then adds (2,5), giving one strip
		// 0,3,1,4,2,5.
		while (bottom[0] + 1 >= coords.size() == false) {
			if (top[1] == coords.get((int) top[0] + 1).getY()) {
				// A pair is appended only when it and the pair to its right both have data.
				// Otherwise the strip collected so far is closed and the cursors step past.
				if (coords.get((int) top[0] + 1).getZ() != this
						.getNoDataValue()
						&& coords.get((int) bottom[0] + 1).getZ() != this
								.getNoDataValue()) {
					if (coords.get((int) top[0]).getZ() != this
							.getNoDataValue()
							&& coords.get((int) bottom[0]).getZ() != this
									.getNoDataValue()) {
						data.add(coords.get((int) top[0]));
						data.add(coords.get((int) bottom[0]));
						top[0]++;
						bottom[0]++;
						continue;
					}
					this.strips.add(new GLTriangleStrip(data));
					data = new ArrayList<GLVertex>();
					top[0]++;
					bottom[0]++;
					if (top[1] == coords.get((int) top[0] + 1).getY()) {
						continue;
					}

					top[1] = coords.get((int) top[0]).getY();
					bottom[1] = coords.get((int) bottom[0]).getY();
					continue;
				}
				this.strips.add(new GLTriangleStrip(data));
				data = new ArrayList<GLVertex>();
				top[0]++;
				bottom[0]++;
				if (top[1] == coords.get((int) top[0] + 1).getY()) {
					continue;
				}

				top[1] = coords.get((int) top[0]).getY();
				bottom[1] = coords.get((int) bottom[0]).getY();
				continue;
			}
			// Top has reached its row's last column. data is non-empty only if the previous pair
			// was added, which needed this pair to have data, so this pair can end the strip.
			// Stepping both cursors by one moves them to the first column of the next two rows.
			if (!data.isEmpty()) {
				data.add(coords.get((int) top[0]));
				data.add(coords.get((int) bottom[0]));
			}
			this.strips.add(new GLTriangleStrip(data));
			data = new ArrayList<GLVertex>();
			top[0]++;
			bottom[0]++;
			top[1] = coords.get((int) top[0]).getY();
			bottom[1] = coords.get((int) bottom[0]).getY();
			continue;
		}
		if (!data.isEmpty()) {
			data.add(coords.get((int) top[0]));
			data.add(coords.get((int) bottom[0]));
			this.strips.add(new GLTriangleStrip(data));
		}
	}

	@Override
	public void buildNormals() {
		GLTriangle[][] faces = new GLTriangle[this.strips.size()][this
				.getNoColumns() * 2];

		for (int i = 0; i < this.strips.size(); i++) {
			GLTriangleStrip trist = this.strips.get(i);
			GLVertex[] strip = trist.getStrip();
			this.calcFaceNormals(i, faces, strip);
		}

		for (GLTriangleStrip s : this.strips) {
			GLVertex[] strip = s.getStrip();
			for (GLVertex v : strip) {
				v.setNormal(this.getVertexNormal(v.getUseIndex(), faces));
			}
		}
	}

	@Override
	public void drawMesh(GL4bc gl) {
		for (GLTriangleStrip strip : this.strips) {
			strip.draw(gl);
		}
	}

	public ArrayList<GLTriangleStrip> getStrips() {
		return this.strips;
	}
}
