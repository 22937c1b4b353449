/*
 * Loads a geological layer model from per-resolution cache files, and separately imports an
 * external Wavefront-style OBJ mesh; both paths share static parser state. readModel scans the
 * model's CACHE folder and keeps files of layers active in the session workspace. It turns each
 * "###"-separated record into a coloured GLLayerCell with neighbour indexes. importExternalOBJ
 * splits a file into whitespace tokens, walks them keyword by keyword through getValues, and
 * dispatches to action methods that fill the shared vertex, normal, texture-coordinate and face
 * lists; actionG turns each finished group into a GLOBJObject. Because the colour, texture,
 * material map and buffers are static, values left by one call carry into the next.
 */
package ogms.opengl.glgeologicalobjects.loading;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.opengl.ColourMap;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerCell;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerModel;
import ogms.opengl.glgeologicalobjects.obj.GLOBJObject;
import ogms.opengl.glgeologicalobjects.obj.GLOBJObjectContainer;
import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.tri.GLTriangle;

import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

public class G3DReader {

	/**
	 * Layers collected by readModel (and by actionG in model mode); replaced at the start of each
	 * readModel call.
	 */
	private static ArrayList<GLLayer> layers;
	/**
	 * Group objects collected by importExternalOBJ; one entry per group that had faces.
	 */
	private static ArrayList<GLOBJObject> objects;

	/**
	 * Flat coordinate lists: three floats per vertex or normal, two per texture coordinate,
	 * indexed from OBJ's 1-based indexes by parseFace.
	 */
	private static ArrayList<Float> vertices;
	private static ArrayList<Float> normals;
	private static ArrayList<Float> texCoords;
	/**
	 * Raw face tokens such as "3", "3/1/2" or "3//2", appended in file order across all f lines of
	 * the current group.
	 */
	private static ArrayList<String> faces;
	/**
	 * Token stream of the file being parsed; getValues reads it by index.
	 */
	private static ArrayList<String> contents;

	private static String importName = "";
	private static String currentLayerName = "";
	/**
	 * Tokens that getValues treats as the start of a new statement; any other token is a value of
	 * the preceding keyword.
	 */
	private static String[] keys = { "g", "mtllib", "usemtl", "v", "vn", "vt", "f", "#", "o", "s", "l" };
	private static ArrayList<String> keyList = new ArrayList<String>();

	/**
	 * Material name to ambient colour, replaced by each actionMtllib call and set to null when the
	 * material file can't be read.
	 */
	private static HashMap<String, Color> mtllib;
	private static Color currentColor = Color.GRAY;
	private static String currentTexture = "";

	/**
	 * Set by readModel and also used by isActiveLayer to strip the file suffix, so readModel must
	 * set it before filtering.
	 */
	private static String format = "";
	private static String delim = "";
	/**
	 * Chooses which GLLayerModel constructor readModel uses.
	 */
	private static boolean rebuild = false;
	private static File currentFile;

	/**
	 * Returns null when no active layer was loaded and the edition is neither professional nor
	 * internal; otherwise an empty model is returned in that case.
	 */
	public static GLLayerModel readModel(String modelName, String resolution) {
		GLLayerModel lm;

		try {
			layers = new ArrayList<GLLayer>();

			format = ".g3d";
			delim = "###";

			File cacheDir = GLGeoScene.getCurrentProjectArea(modelName + File.separator + "CACHE");
			ArrayList<File> toread = new ArrayList<File>();
			// listFiles is null while the folder is missing; it is then created, so a later call
			// finds an empty folder.
			if (cacheDir.listFiles() != null) {
				for (File file : cacheDir.listFiles()) {
					if (file.getPath().endsWith("_" + resolution + format))
						toread.add(file);
				}
			}
			if (!cacheDir.exists())
				cacheDir.mkdir();
			for (File file : toread) {
				if (isActiveLayer(file, modelName, resolution)) {
					FileReader fr = new FileReader(file);
					BufferedReader br = new BufferedReader(fr);
					contents = new ArrayList<String>();

					String line = br.readLine();
					while (line != null) {
						// Each "###"-separated segment becomes one cell record, so "a###b" on one
						// line yields two records.
						add(contents, line.split(delim));
						line = br.readLine();
					}

					if (!contents.isEmpty()) {
						if (format.equals(".obj")) {
							add(keyList, keys);

							for (int i = 0; i < contents.size(); i++) {
								String key = contents.get(i);
								ArrayList<String> vs = getValues(i);
								i = i + vs.size();

								if (key.equalsIgnoreCase("g"))
									actionG(vs, true);
								else if (key.equalsIgnoreCase("mtllib"))
									actionMtllib(vs, modelName);
								else if (key.equalsIgnoreCase("usemtl"))
									actionUsemtl(vs);
								else if (key.equalsIgnoreCase("v"))
									actionV(vs);
								else if (key.equalsIgnoreCase("vn"))
									actionVn(vs);
							}
						} else if (format.equals(".g3d")) {
							// Strips "_" plus resolution plus extension: "Sandstone_high.g3d" with
							// resolution "high" loses 1+4+4=9 characters, leaving "Sandstone".
							String layerName = file.getName().substring(0,
									file.getName().length() - (1 + resolution.length() + format.length()));

							ArrayList<String> vs = new ArrayList<>();
							vs.add(layerName);
							// The material file and material share the layer's name. If that file
							// is unreadable, mtllib becomes null and currentColor keeps its
							// previous value; if the name is missing from the file, currentColor
							// becomes null.
							actionMtllib(vs, modelName);
							actionUsemtl(vs);

							ArrayList<GLLayerCell> cells = new ArrayList<>();
							for (String s : contents) {
								// A record needs at least twelve comma fields: six floats for the
								// cell and six neighbour indexes kept as strings. Short or
								// non-numeric records, including blank lines, throw unchecked
								// exceptions that the IOException handler below does not catch.
								String[] cell = s.split(",");
								GLLayerCell c;
								c = new GLLayerCell(Float.parseFloat(cell[0]), Float.parseFloat(cell[1]),
										Float.parseFloat(cell[2]), Float.parseFloat(cell[3]), Float.parseFloat(cell[4]),
										Float.parseFloat(cell[5]), currentColor, null);
								String[] neighbourIndex = new String[] { cell[6], cell[7], cell[8], cell[9], cell[10],
										cell[11] };
								c.setNeighbourIndex(neighbourIndex);
								cells.add(c);
							}

							GLLayer layer = new GLLayer(cells, layerName);
							layers.add(layer);
						}
					}
					br.close();
					fr.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				}
			});
		}
		// Flushes vertices still buffered from model-mode groups into a last layer and resets the
		// buffers.
		if (vertices != null)
			if (!vertices.isEmpty())
				actionG(new ArrayList<String>(), true);
		if (!layers.isEmpty()) {
			if (isRebuild())
				lm = new GLLayerModel(modelName, layers, true);
			else
				lm = new GLLayerModel(modelName, layers);
		} else if (SessionWorkspace.isProfessionalEdition() || SessionWorkspace.isInternalVersion())
			lm = new GLLayerModel(modelName);
		else
			lm = null;

		// Exceptions from post-processing are swallowed, so a partly processed model is still
		// returned.
		if (format.equals(".g3d") && !layers.isEmpty()) {
			try {
				lm.populateKnownCells();
				lm.setDiscovered(true);
				lm.optimiseGroup();
			} catch (Exception e) {
			}
		}
		// Cleared so the next call does not start inside a stale group name.
		currentLayerName = "";
		return lm;

	}

	/**
	 * Reports progress at 10 and 100. It returns a container when several groups produced objects,
	 * otherwise the single object; a file with no faces leaves objects empty and get(0) throws.
	 */
	public static GLOBJObject importExternalOBJ(File shapeFile) throws IOException, OutOfMemoryError {
		importName = shapeFile.getName();
		LayerControl3D.getInstance().getSceneManager().updateProgressBar(10, "loading " + importName);
		currentFile = shapeFile;

		FileReader fr = new FileReader(currentFile);
		BufferedReader br = new BufferedReader(fr);

		objects = new ArrayList<GLOBJObject>();
		contents = new ArrayList<String>();
		vertices = new ArrayList<Float>();
		normals = new ArrayList<Float>();
		texCoords = new ArrayList<Float>();
		faces = new ArrayList<String>();

		// This local shadows the static field, which keeps whatever readModel set.
		String delim = "\\s+";
		String line = br.readLine();
		while (line != null) {
			add(contents, line.split(delim));
			line = br.readLine();
		}

		br.close();
		fr.close();

		add(keyList, keys);

		// Tokens after a keyword are consumed by advancing i past them. For "v 1 2 3 f 1 2 3", i
		// goes 0 to 3 and then 4, landing on "f". Unlisted keywords such as "vp" are not in
		// keyList, so their tokens become extra values of the previous statement.
		for (int i = 0; i < contents.size(); i++) {
			String key = contents.get(i);
			ArrayList<String> vs = getValues(i);
			i = i + vs.size();

			if (key.equalsIgnoreCase("g"))
				actionG(vs, false);
			else if (key.equalsIgnoreCase("mtllib"))
				actionMtllib(vs, shapeFile.getParentFile().getPath());
			else if (key.equalsIgnoreCase("usemtl"))
				actionUsemtl(vs);
			else if (key.equalsIgnoreCase("v"))
				actionV(vs);
			else if (key.equalsIgnoreCase("vn"))
				actionVn(vs);
			else if (key.equalsIgnoreCase("vt"))
				actionVt(vs);
			else if (key.equalsIgnoreCase("f"))
				actionF(vs);
		}
		// The last group has no following g, so its pending faces are flushed here.
		if (faces != null)
			if (!faces.isEmpty())
				actionG(new ArrayList<String>(), false);

		LayerControl3D.getInstance().getSceneManager().updateProgressBar(100, "loaded " + importName);
		if (objects.size() > 1)
			return new GLOBJObjectContainer(objects, importName);
		else
			return objects.get(0);

	}

	/**
	 * Expands the buffered face tokens into per-vertex arrays for the current group, named by
	 * currentLayerName. The texture path is resolved beside the OBJ file by cutting importName off
	 * its absolute path.
	 */
	private static GLOBJObject produceOBJObject() {
		ArrayList<Float> outVertices = new ArrayList<Float>();
		ArrayList<Float> outNormals = new ArrayList<Float>();
		ArrayList<Float> outTexCoords = new ArrayList<Float>();
		for (String face : faces) {
			parseFace(face, outVertices, outNormals, outTexCoords);
		}
		GLOBJObject obj = new GLOBJObject(outVertices, outNormals, outTexCoords, currentLayerName, true);
		if (currentTexture != null && !currentTexture.equals("")) {
			File tw = new File(
					currentFile.getAbsolutePath().substring(0, currentFile.getAbsolutePath().length() - importName.length())
							+ currentTexture);
			if (tw.exists())
				obj.textureWith(tw.getAbsolutePath());
		}
		return obj;
	}

	/**
	 * OBJ indexes are 1-based: token "4" reads vertices[9..11], and "4/2/5" also reads
	 * texCoords[2..3] and normals[12..14]. On any exception the trace is printed, and values
	 * appended before the failure stay.
	 */
	private static void parseFace(String face, ArrayList<Float> outVertices, ArrayList<Float> outNormals,
			ArrayList<Float> outTexCoords) {
		int v;
		try {
			if (!face.contains("/")) {
				v = (Integer.parseInt(face) - 1) * 3 + 2;
				// Skips a vertex-only index whose last component would fall past the vertex list.
				if (v < vertices.size()) {
					outVertices.add(vertices.get((Integer.parseInt(face) - 1) * 3));
					outVertices.add(vertices.get((Integer.parseInt(face) - 1) * 3 + 1));
					outVertices.add(vertices.get((Integer.parseInt(face) - 1) * 3 + 2));
					// Vertex-only faces carry no normals: derive one per completed triangle
					if (outVertices.size() % 9 == 0) {
						GLVertex vertex1 = new GLVertex(outVertices.get(outVertices.size() - 9),
								outVertices.get(outVertices.size() - 8), outVertices.get(outVertices.size() - 7));

						GLVertex vertex2 = new GLVertex(outVertices.get(outVertices.size() - 6),
								outVertices.get(outVertices.size() - 5), outVertices.get(outVertices.size() - 4));

						GLVertex vertex3 = new GLVertex(outVertices.get(outVertices.size() - 3),
								outVertices.get(outVertices.size() - 2), outVertices.get(outVertices.size() - 1));

						GLTriangle triangle = new GLTriangle(vertex1, vertex2, vertex3);

						for (int j = 0; j < 3; j++)
							for (float s : triangle.getFaceNormal()) {
								outNormals.add(s);
							}
					}
				}
			} else {
				String[] faceSplit = face.split("/");

				outVertices.add(vertices.get((Integer.parseInt(faceSplit[0]) - 1) * 3));
				outVertices.add(vertices.get((Integer.parseInt(faceSplit[0]) - 1) * 3 + 1));
				outVertices.add(vertices.get((Integer.parseInt(faceSplit[0]) - 1) * 3 + 2));

				outNormals.add(normals.get((Integer.parseInt(faceSplit[2]) - 1) * 3));
				outNormals.add(normals.get((Integer.parseInt(faceSplit[2]) - 1) * 3 + 1));
				outNormals.add(normals.get((Integer.parseInt(faceSplit[2]) - 1) * 3 + 2));

				// An empty middle field, as in "3//2", adds no texture coordinate.
				if (!faceSplit[1].equals("")) {
					outTexCoords.add(texCoords.get((Integer.parseInt(faceSplit[1]) - 1) * 2));
					outTexCoords.add(texCoords.get((Integer.parseInt(faceSplit[1]) - 1) * 2 + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The boundary between f lines is not kept; each token is one vertex.
	 */
	private static void actionF(ArrayList<String> vs) {
		for (String string : vs) {
			faces.add(string);
		}
	}

	/**
	 * Only u and v are kept; a third value is ignored.
	 */
	private static void actionVt(ArrayList<String> vs) {
		texCoords.add(Float.parseFloat(vs.get(0)));
		texCoords.add(Float.parseFloat(vs.get(1)));
	}

	// y and z are negated to match the scene's axis orientation
	private static void actionVn(ArrayList<String> vs) {
		normals.add(Float.parseFloat(vs.get(0)));
		normals.add(-Float.parseFloat(vs.get(1)));
		normals.add(-Float.parseFloat(vs.get(2)));
	}

	// y and z are negated to match the scene's axis orientation
	private static void actionV(ArrayList<String> vs) {
		vertices.add(Float.parseFloat(vs.get(0)));
		vertices.add(-Float.parseFloat(vs.get(1)));
		vertices.add(-Float.parseFloat(vs.get(2)));
	}

	/**
	 * Values are joined with spaces so multi-word names match the keys built by actionMtllib. The
	 * colour is also registered in ColourMap under that name.
	 */
	private static void actionUsemtl(ArrayList<String> vs) {
		if (!vs.isEmpty())
			if (mtllib != null)
				if (!mtllib.isEmpty()) {
					currentColor = mtllib.get(String.join(" ", vs));
					if (currentColor != null)
						ColourMap.addColour(String.join(" ", vs), new GLMaterial(currentColor));
				}
	}

	/**
	 * Looks first for the file in the project area's CACHE folder under folderName, then directly
	 * under folderName.
	 */
	private static void actionMtllib(ArrayList<String> vs, String folderName) {
		HashMap<String, Color> lib = new HashMap<String, Color>();
		String extension = ".mtl";
		// ".mtl" is appended unless the last value already contains it.
		if (vs.get(vs.size() - 1).contains(extension))
			extension = "";
		try {
			File mtlFile = GLGeoScene.getCurrentProjectArea(folderName + File.separator + "CACHE" + File.separator + String.join(" ", vs) + extension);
			if (!mtlFile.canRead())
				mtlFile = new File(folderName + File.separator + String.join(" ", vs) + extension);

			FileReader fr = new FileReader(mtlFile);
			BufferedReader br = new BufferedReader(fr);
			ArrayList<String> contents = new ArrayList<String>();

			String line = br.readLine();
			while (line != null) {
				add(contents, line.split("\\s+"));
				line = br.readLine();
			}

			// Tokens are scanned two at a time
			for (int i = 0; i < contents.size(); i += 2) {
				String string = contents.get(i);
				if (string.equalsIgnoreCase("newmtl")) {
					String name = "";
					// A material's name is every token up to its Ka keyword, so each newmtl must
					// be followed by a Ka line. The Color float constructor rejects components
					// outside 0 to 1.
					while (!contents.get(i).equalsIgnoreCase("ka")) {
						if (!contents.get(i).equalsIgnoreCase("newmtl")) {
							if (!name.equals(""))
								name = name + " ";
							name = name + contents.get(i);
						}
						i++;
					}
					lib.put(name, new Color(Float.parseFloat(contents.get(i + 1)), Float.parseFloat(contents.get(i + 2)),
							Float.parseFloat(contents.get(i + 3))));
					// Leaves i on the third colour value; with the loop's step it then moves two
					// further. For "newmtl Rock Ka 0.5 0.4 0.3 Kd ...", i goes 2, 5, then 7.
					i = i + 3;
				} else if (string.equalsIgnoreCase("map_ka") || string.equalsIgnoreCase("map_kd")) {
					String name = "";
					i++;
					while (!contents.get(i).equalsIgnoreCase("map_kd")) {
						if (!contents.get(i).equalsIgnoreCase("newmtl")) {
							if (!name.equals(""))
								name = name + " ";
							name = name + contents.get(i);
						}
						i++;
					}
					currentTexture = name;
				}
			}
			// The new map replaces the previous one entirely.
			setLib(lib);

			br.close();
			fr.close();

		} catch (IOException e) {
			setLib(null);
		}

	}

	private static void setLib(HashMap<String, Color> lib) {
		mtllib = lib;
	}

	/**
	 * Reads contents without changing it. Keyword matching here is case-sensitive, while the
	 * dispatch in the callers is not.
	 */
	private static ArrayList<String> getValues(int i) {
		ArrayList<String> vs = new ArrayList<String>();
		boolean next = false;
		while (!next) {
			if (i + 1 < contents.size()) {
				i++;
				String value = contents.get(i);
				if (keyList.contains(value)) {
					next = true;
				} else
					vs.add(value);
			} else
				next = true;
		}
		return vs;
	}

	/**
	 * Order matters: pending data is stored under the previous group name before currentLayerName
	 * is overwritten. For "g A ... f ... g B", the faces become an object named "A" when "g B" is
	 * read. In model mode a non-empty name turns the buffered vertices and normals into a layer.
	 */
	private static void actionG(ArrayList<String> vs, boolean model) {
		if (model)
			if (currentLayerName != "") {
				GLLayer layer = new GLLayer(vertices, normals, currentLayerName);
				layers.add(layer);
			}
		if (model) {
			vertices = new ArrayList<Float>();
			normals = new ArrayList<Float>();
		} else if (!model)
			if (faces != null)
				if (!faces.isEmpty()) {
					objects.add(produceOBJObject());
					faces = new ArrayList<String>();
				}
		currentLayerName = String.join(" ", vs);
	}

	private static void add(ArrayList<String> to, String[] from) {
		for (String item : from)
			to.add(item);
	}

	/**
	 * Matches the stripped file name case-insensitively against active layers of the same-named
	 * workspace model.
	 */
	private static boolean isActiveLayer(File file, String layerModel, String resolution) {
		String layerName = file.getName().substring(0, file.getName().length() - (1 + resolution.length() + format.length()));
		for (LayerModel lm : SessionWorkspace.getLayerModels()) {
			if (lm.getName().equalsIgnoreCase(layerModel)) {
				for (ModelLayer layer : lm.getLayers()) {
					if (layer.getName().equalsIgnoreCase(layerName) && layer.isActive())
						return true;
				}
			}
		}
		return false;
	}

	public static boolean isRebuild() {
		return rebuild;
	}

	public static void setRebuild(boolean rebuild) {
		G3DReader.rebuild = rebuild;
	}

}
