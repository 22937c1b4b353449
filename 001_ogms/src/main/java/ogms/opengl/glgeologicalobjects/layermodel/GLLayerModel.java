/*
 * Builds, optimises and exports a 3D layered geological model made of GLLayer groups, each holding
 * GLLayerCell children drawn as Quadrilatteral faces. Layers arrive by one of three routes:
 * build() loads matching base and thickness .bgrid files on a background thread, buildFromFile()
 * adopts the layers of a G3DReader model, and a constructor takes ready-made layers. Each route
 * adds layers through addLayer and then calls finaliseModel, which reverses the layer order,
 * applies the scene's Z scale and centres the model. optimiseGroup then links vertically adjacent
 * cells, trims or removes hidden side faces, and flattens the remaining faces into per-layer
 * vertex and normal arrays, which export and transparency changes rely on. The discovered and
 * written flags carry state between a build and later optimisation runs.
 */
package ogms.opengl.glgeologicalobjects.layermodel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFileChooser;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.loading.G3DReader;
import ogms.opengl.glgeologicalobjects.loading.G3DWriter;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;

import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

public class GLLayerModel extends GLGeologicalObject {
	/**
	 * Position of the most recently added layer; each addLayer call overwrites it.
	 */
	private float x, y;
	/**
	 * Last value given to setTransparency, 0 meaning opaque; setTransparency compares against it
	 * to decide whether the vertex arrays must be rebuilt.
	 */
	private float transparency = 0f;
	/**
	 * Workspace LayerModel with the same name as this model, or null when none matches; build()
	 * reads its active layers.
	 */
	private LayerModel dataObject;
	private boolean editMode;
	private boolean inPos = false;
	/**
	 * True once the .g3d cache has been written or when layers were supplied directly; while true,
	 * optimiseGroup skips writing the cache.
	 */
	private boolean written = false;
	/**
	 * Set by stage 1 after the top and bottom links are found, so later optimisations reuse the
	 * links.
	 */
	private boolean discovered;
	/**
	 * Cell size of the last added layer, as text, handed to G3DWriter as the resolution.
	 */
	private String resolution = "";
	/**
	 * Per-layer transparency read by build(): layer i gets alpha 1 minus entry i, or 1 when the
	 * list has no entry i.
	 */
	private ArrayList<Float> transparencyArray = new ArrayList<Float>();

	public GLLayerModel(String modelName) {
		super(modelName);
		// The data object must be found before build(), because the loading thread reads its
		// active layers straight away.
		dataObject = findDataObject();
		build();
	}

	public GLLayerModel(String modelName, ArrayList<GLLayer> layers) {
		this(modelName, layers, false);
	}

	/**
	 * With dud true the layers are only added: no finaliseModel and no camera zoom, so they stay
	 * in insertion order and uncentred. written is set first so that a later optimisation does not
	 * write a cache for supplied layers.
	 */
	public GLLayerModel(String modelName, ArrayList<GLLayer> layers, boolean dud) {
		super(modelName);
		dataObject = findDataObject();
		written = true;
		for (int i = 0; i < layers.size(); i++) {
			GLLayer l = layers.get(i);
			addLayer(l, l.getName(), i);
		}
		if (!dud) {
			finaliseModel(100);
			GLGeoScene.getCamera().t.setZoom(-1000f);
		}

	}

	/**
	 * Clears the current layers under the lock and then loads on a new thread, so it returns
	 * before any layer exists; the thread finalises at progress 20 and then runs optimiseGroup
	 * itself.
	 */
	public void build() {
		synchronized (this) {
			this.getGroups().removeAll(getGroups());
		}
		final GLLayerModel lm = this;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				discovered = false;
				written = false;
				File modelDirectory = GLGeoScene
						.getCurrentProjectArea(getName());
				ArrayList<String> filepathThickness = new ArrayList<String>();
				ArrayList<String> filepathBase = new ArrayList<String>();
				if (modelDirectory != null && modelDirectory.exists()
						&& modelDirectory.isDirectory()) {
					// For each active layer the directory is scanned for "<name>.bgrid" as the
					// base grid and "<name>_THICKNESS.bgrid" as the thickness grid; for a layer
					// named A that means A.bgrid and A_THICKNESS.bgrid. The contains checks keep a
					// path from being listed twice.
					for (ModelLayer ml : dataObject.getActiveLayers()) {
						String layerName = ml.getName();
						for (File file : modelDirectory.listFiles()) {
							String fileName = file.getName();
							if (fileName.equals(layerName + ".bgrid")
									&& !filepathBase.contains(file
											.getAbsolutePath())) {
								filepathBase.add(file.getAbsolutePath());
							} else if (fileName.equals(layerName
									+ "_THICKNESS.bgrid")
									&& !filepathThickness.contains(file
											.getAbsolutePath())) {
								filepathThickness.add(file.getAbsolutePath());
							}
						}
					}
				}

				LayerControl3D.getInstance().getSceneManager()
						.updateProgressBar(0, "Initialising... ");
				// Layer i takes the i-th base path and the i-th thickness path, so both lists must
				// hold one entry per active layer, in active-layer order.
				for (int i = 0; i < dataObject.getActiveLayers().size(); i++) {
					String basefp = filepathBase.get(i);
					String thickfp = filepathThickness.get(i);
					String geology = dataObject.getActiveLayers().get(i)
							.getName();
					float a = 1.0f;
					if (transparencyArray.size() > i) {
						// Example: a stored transparency of 0.25 gives alpha 0.75.
						a = 1.0f - transparencyArray.get(i);
					}
					GLLayer l = new GLLayer(basefp, thickfp, geology, lm, a);
					addLayer(l, geology, i);
				}
				// Progress is left at 20 here because optimiseGroup carries it on up to 100.
				finaliseModel(20);
				optimiseGroup();
			}
		});
		t.start();

	}

	/**
	 * Runs on the calling thread: reads the cached model for this name at the LayerModel's cell
	 * size, adopts its layers in order and finalises at progress 100. It neither optimises nor
	 * resets discovered.
	 */
	public void buildFromFile(LayerModel m) {
		synchronized (this) {
			this.getGroups().removeAll(getGroups());
		}
		GLLayerModel layerModel = G3DReader.readModel(this.getName(),
				String.valueOf(m.getCellsize()));
		for (int i = 0; i < layerModel.getGroups().size(); i++) {
			GLLayer ng = (GLLayer) layerModel.getGroups().get(i);
			addLayer(ng, ng.getName(), i);
		}
		finaliseModel(100);
	}

	/**
	 * Reversing the group list puts the last added layer first; loadingValue is only the progress
	 * value shown.
	 */
	private void finaliseModel(float loadingValue) {
		Collections.reverse(this.getGroups());
		LayerControl3D.getInstance().getSceneManager()
				.updateProgressBar((int) loadingValue, "Model Finalised");
		setScaleZ(GLGeoScene.getInstance().getScaleZ());
		center();
	}

	/**
	 * Progress shows 1 + i, so the first layer reports 1. Position and resolution are copied from
	 * this layer, so after a loop they hold the values of the last layer added.
	 */
	private void addLayer(GLLayer l, String geology, int i) {
		addNode(l);
		l.setParent(this);
		System.out.println("Layer " + geology + " complete");
		LayerControl3D
				.getInstance()
				.getSceneManager()
				.updateProgressBar(1 + i, "Layer " + geology + " Loaded...");
		if (!inPos) {
			inPos = true;
		}
		setXY(l.getX(), l.getY());
		resolution = String.valueOf(l.getCellSize());
	}

	/**
	 * Undoes stage 3 for editing: for every cell the shapes of its front and right neighbours are
	 * rebuilt, and then each layer's array flag is switched off.
	 */
	@Override
	public void deOptimiseGroup() {
		for (GLGroup g : getGroups()) {
			GLLayer layer = (GLLayer) g;
			for (GLGroup g2 : layer.getGroups()) {
				if (g2 instanceof GLLayerCell) {
					GLLayerCell cell = (GLLayerCell) g2;
					if (cell.getFront() != null) {
						cell.getFront().buildShape();
					}
					if (cell.getRight() != null) {
						cell.getRight().buildShape();
					}
				}
			}
			layer.setArrays(false);
			System.out.println("layer deoptimised");
		}
	}

	/**
	 * The stages must run in order. Stage 1 links neighbours and strips hidden faces, stage 2
	 * moves side faces to the visible set, and stage 3 flattens faces into arrays. The .g3d cache
	 * is written at most once per build, to the CACHE subfolder. On OutOfMemoryError optimisation
	 * stops and the error is reported. Once stage 1 has set discovered, adjacency is not searched again.
	 */
	@Override
	public void optimiseGroup() {
		try{
			System.out.println("Beginning Optimisation...");
			// Progress runs 20 to 85 inside stage 1, then jumps to 90, 95 and 100 as the later
			// stages finish.
			s1Optimise();
			System.out.println("Optimised Stage 1...");
			LayerControl3D.getInstance().getSceneManager()
					.updateProgressBar(90, "");
			s2Optimise();
			System.out.println("Optimised Stage 2...");
			LayerControl3D.getInstance().getSceneManager()
					.updateProgressBar(95, "Model Optimised");
			s3Optimise();
			System.out.println("Optimised Stage 3");
			if (!written) {
				// The cache goes into a CACHE folder inside the project area, for example P/CACHE
				// for project area P; G3DWriter chooses the file name.
				G3DWriter.writeModel(this, resolution, ".g3d", new File(
						GLGeoScene.getCurrentProjectArea(getName()) + File.separator + "CACHE"));
				written = true;
			}
			LayerControl3D.getInstance().getSceneManager()
					.updateProgressBar(100, "Model Loaded");
		}catch(OutOfMemoryError e){
			System.out.println("Optimisation failed: out of memory");
			LayerControl3D.getInstance().getSceneManager()
					.updateProgressBar(LayerControl3D.getInstance()
							.getSceneManager().getProgressBarValue(),
							"Optimisation failed: out of memory");
		}
	}

	private void smoothModel() {
		System.out.println("Beginning Smoothing...");
		for (GLGroup g : getGroups()) {
			GLLayer layer = (GLLayer) g;
			for (GLGroup g2 : layer.getGroups()) {
				GLLayerCell cell = (GLLayerCell) g2;
				GLLayerCell f = cell.getFront();
				if (f != null) {
					if (f.getDepth() < cell.getDepth()) {
						Quadrilatteral editFace = f.getFace(Face.BACK);
						Quadrilatteral toUseTop = f.getFace(Face.TOP);
						Quadrilatteral toUseBot = cell.getFace(Face.TOP);
						float xLeft = editFace.getMinX();
						float xRight = editFace.getMaxX();
						float zTop = toUseTop.getTopLeft()[2];
						float zBot = toUseBot.getTopLeft()[2];
						float yTop = (toUseTop.getMaxY() + toUseTop.getMinY())
								/ 2;
						float yBot = (toUseBot.getMaxY() + toUseBot.getMinY())
								/ 2;
						float[] tr = new float[] { xRight, yTop, zTop };
						float[] tl = new float[] { xLeft, yTop, zTop };
						float[] br = new float[] { xRight, yBot, zBot };
						float[] bl = new float[] { xLeft, yBot, zBot };
						editFace.setTopLeft(tl);
						editFace.setTopRight(tr);
						editFace.setBottomLeft(bl);
						editFace.setBottomRight(br);
						f.removeFace(Face.TOP);
						cell.removeFace(Face.TOP);
					} else if (f.getDepth() > cell.getDepth()) {
						Quadrilatteral editFace = cell.getFace(Face.FRONT);
						Quadrilatteral toUseTop = cell.getFace(Face.TOP);
						Quadrilatteral toUseBot = f.getFace(Face.TOP);
						float xLeft = editFace.getMinX();
						float xRight = editFace.getMaxX();
						float zTop = toUseTop.getTopLeft()[2];
						float zBot = toUseBot.getTopLeft()[2];
						float yTop = (toUseTop.getMaxY() + toUseTop.getMinY())
								/ 2;
						float yBot = (toUseBot.getMaxY() + toUseBot.getMinY())
								/ 2;
						float[] tl = new float[] { xRight, yTop, zTop };
						float[] tr = new float[] { xLeft, yTop, zTop };
						float[] bl = new float[] { xRight, yBot, zBot };
						float[] br = new float[] { xLeft, yBot, zBot };
						editFace.setTopLeft(tl);
						editFace.setTopRight(tr);
						editFace.setBottomLeft(bl);
						editFace.setBottomRight(br);
						f.removeFace(Face.TOP);
						cell.removeFace(Face.TOP);
					}
				}
			}
			System.out.println("Layer complete...");
		}
		System.out.println("Smoothing complete...");
	}

	/**
	 * Builds one vertex list and one normal list per layer from each face's getOptimised rows,
	 * which alternate normal then vertex. For rows [n0, v0, n1, v1], vert receives v0 then v1 and
	 * norm receives n0 then n1. The throws clause only documents the error; optimiseGroup catches
	 * it.
	 */
	public void s3Optimise() throws java.lang.OutOfMemoryError {
		System.out.println("Beginning Vertex Array Production");
		for (GLGroup g : getGroups()) {
			ArrayList<Float> vert = new ArrayList<Float>();
			ArrayList<Float> norm = new ArrayList<Float>();
			GLLayer layer = (GLLayer) g;
			for (GLGroup g2 : layer.getGroups()) {
				if (g2 instanceof GLLayerCell) {
					GLLayerCell cell = (GLLayerCell) g2;
					for (GLNode n : cell.getAllNodes()) {
						Quadrilatteral q = (Quadrilatteral) n;
						float[][] v = q.getOptimised();
						// Steps in pairs, so the row count of every face must be even.
						for (int i = 0; i < v.length; i += 2) {
							add(vert, v[i + 1]);
							add(norm, v[i]);
						}
					}
				}
			}
			layer.setArrays(vert, norm);
			System.out.println("Layer complete...");
		}
	}

	/**
	 * Works only on cells with neither a top nor a bottom face. On each side, the side face moves
	 * to the visible set when the neighbour there also lacks top and bottom faces and the diagonal
	 * cell above that neighbour has no face on that side.
	 */
	public void s2Optimise() {
		System.out.println("Beginning Resize...");
		for (GLGroup g : getGroups()) {
			GLLayer layer = (GLLayer) g;
			for (GLGroup g2 : layer.getGroups()) {
				if (g2 instanceof GLLayerCell) {
					GLLayerCell cell = (GLLayerCell) g2;
					if (!cell.hasFace(Face.TOP) && !cell.hasFace(Face.BOTTOM)) {
						GLLayerCell f = cell.getFront();
						GLLayerCell r = cell.getRight();
						GLLayerCell l = cell.getLeft();
						GLLayerCell b = cell.getBack();
						GLLayerCell t = cell.getTop();
						// Each diagonal is taken as the neighbour's top cell, or failing that as
						// the top cell's neighbour on the same side; it stays null when neither
						// exists.
						GLLayerCell tf = null, tr = null, tl = null, tb = null;
						if (f != null) {
							tf = f.getTop();
						}
						if (tf == null && t != null) {
							tf = t.getFront();
						}
						if (r != null) {
							tr = r.getTop();
						}
						if (tr == null && t != null) {
							tr = t.getRight();
						}
						if (l != null) {
							tl = l.getTop();
						}
						if (tl == null && t != null) {
							tl = t.getLeft();
						}
						if (b != null) {
							tb = b.getTop();
						}
						if (tb == null && t != null) {
							tb = t.getBack();
						}
						// A null diagonal passes the test, so only the neighbour's own faces
						// decide the outcome.
						if (f != null && !f.hasFace(Face.TOP)
								&& !f.hasFace(Face.BOTTOM)
								&& (tf == null || !tf.hasFace(Face.FRONT))) {
							if (cell.hasFace(Face.FRONT)) {
								cell.removeFace(Face.FRONT);
								cell.addVisibleFace(Face.FRONT);
							}
						}
						if (r != null && !r.hasFace(Face.TOP)
								&& !r.hasFace(Face.BOTTOM)
								&& (tr == null || !tr.hasFace(Face.RIGHT))) {
							if (cell.hasFace(Face.RIGHT)) {
								cell.removeFace(Face.RIGHT);
								cell.addVisibleFace(Face.RIGHT);
							}
						}
						if (l != null && !l.hasFace(Face.TOP)
								&& !l.hasFace(Face.BOTTOM)
								&& (tl == null || !tl.hasFace(Face.LEFT))) {
							if (cell.hasFace(Face.LEFT)) {
								cell.removeFace(Face.LEFT);
								cell.addVisibleFace(Face.LEFT);
							}
						}
						if (b != null && !b.hasFace(Face.TOP)
								&& !b.hasFace(Face.BOTTOM)
								&& (tb == null || !tb.hasFace(Face.BACK))) {
							if (cell.hasFace(Face.BACK)) {
								cell.removeFace(Face.BACK);
								cell.addVisibleFace(Face.BACK);
							}
						}
					}
				}
			}
			System.out.println("Layer complete...");
		}
		System.out.println("Resize complete...");
	}

	/**
	 * Each layer adds 80 divided by the layer count using integer division; three layers add 26
	 * each, taking the bar from 20 to 98 before it is set back to 85. The division only runs
	 * inside the loop, so an empty model never divides by zero.
	 */
	private void s1Optimise() {
		System.out.println("Discovering Adjacent cells...");
		LayerControl3D.getInstance().getSceneManager()
				.updateProgressBar(20, "Discovering Adjacent cells...");

		// Linking runs once per build; setDiscovered(false) forces it to run again.
		if (!discovered) {
			
			for (GLGroup g : getGroups()) {
				if (g instanceof GLLayer) {
					GLLayer layer = (GLLayer) g;
					for (GLGroup g2 : layer.getGroups()) {
						if (g2 instanceof GLLayerCell) {

							GLLayerCell cell = (GLLayerCell) g2;
							getAdjacentCells(cell);
						}
					}
					System.out.println("Layer complete...");
					LayerControl3D
							.getInstance()
							.getSceneManager()
							.updateProgressBar(
									LayerControl3D.getInstance()
											.getSceneManager()
											.getProgressBarValue()
											+ (80 / this.getGroups().size()),
									"Layer " + layer.getName() + " complete...");

				}
			}
			System.out.println("Adjacent cells discovered...");
			discovered = true;
		}
		System.out.println("Removing unseen faces...");
		LayerControl3D.getInstance().getSceneManager()
				.updateProgressBar(85, "");
		// Face removal runs on every optimisation, including those that skip discovery.
		for (GLGroup g : getGroups()) {
			GLLayer layer = (GLLayer) g;
			for (GLGroup g2 : layer.getGroups()) {
				if (g2 instanceof GLLayerCell) {
					GLLayerCell cell = (GLLayerCell) g2;
					// Starting with Top and Bottom.
					handleFaces(cell);
				}
			}
			System.out.println("Layer complete...");
		}
		System.out.println("Unseen faces Removed...");

	}

	/**
	 * A cell spans its centre height plus or minus half its depth: posZ 10 with depth 4 gives base
	 * 8 and top 12. Faces between stacked cells are removed only when both parent layers are
	 * visible. Only the front and left neighbours are checked here, passing BACK and RIGHT as the
	 * faces that neighbour shows towards this cell.
	 */
	public void handleFaces(GLLayerCell cell) {
		float cBase = cell.getPosZ() - cell.getDepth() / 2;
		float cTop = cell.getPosZ() + cell.getDepth() / 2;
		GLLayerCell t = cell.getTop();
		if (t != null) {
			if (t.getParent().isVisible() && cell.getParent().isVisible()) {
				t.removeFace(Face.BOTTOM);
				cell.removeFace(Face.TOP);
			}
		}
		// Front
		GLLayerCell f = cell.getFront();
		handleDirection(f, cell, cBase, cTop, Face.BACK, Face.FRONT);
		// Left
		GLLayerCell l = cell.getLeft();
		handleDirection(l, cell, cBase, cTop, Face.RIGHT, Face.LEFT);

	}

	/**
	 * Compares the neighbour's vertical span [lBase, lTop] with the cell's span [cBase, cTop]
	 * using exact float equality. When both ends match, both faces are removed. Otherwise one face
	 * becomes editFace and the other becomes toUse, and editFace's bottom edge is moved to toUse's
	 * top edge, with left and right swapped because the two faces point opposite ways.
	 */
	private void handleDirection(GLLayerCell f, GLLayerCell cell, float cBase,
			float cTop, Face back, Face front) {
		if (f != null) {
			float lBase = f.getPosZ() - f.getDepth() / 2;
			float lTop = f.getPosZ() + f.getDepth() / 2;
			Quadrilatteral editFace = null;
			Quadrilatteral toUse = null;
			float[] toUseEditBL = null;
			float[] toUseEditBR = null;
			if (lBase == cBase) { // Bases align
				if (lTop == cTop) { // Tops align
					f.removeFace(back);
					cell.removeFace(front);
				} else if (lTop > cTop) { // lTop higher than cTop
					f.removeFace(back);
					editFace = cell.getFace(front);
					toUse = f.getFace(back);
				} else { // lTop lower than cTop
					cell.removeFace(front);
					editFace = f.getFace(back);
					toUse = cell.getFace(front);
				}
			} else if (lTop == cTop) { // Tops Align
				if (lBase < cBase) { // lBase is lower than cBase
					f.removeFace(back);
					editFace = cell.getFace(front);
					toUse = f.getFace(back);
				} else { // lBase higher than cBase
					cell.removeFace(front);
					editFace = f.getFace(back);
					toUse = cell.getFace(front);
				}
				// Before the bottom edge moves, editFace.split receives toUse's bottom-left
				// corner, editFace's bottom-right and bottom-left corners, and toUse's
				// bottom-right corner.
				editFace.split(toUse.getBottomLeft(),
						editFace.getBottomRight(),
						editFace.getBottomLeft(), toUse.getBottomRight());
			} else if (lBase < cTop && lTop > cBase) {
				if (lTop < cTop && lBase > cBase) { // interior intersection
					cell.removeFace(front);
					editFace = f.getFace(back);
					toUse = cell.getFace(front);
				} else if (lTop > cTop && lBase < cBase) { // exterior
															// intersection
					f.removeFace(back);
					editFace = cell.getFace(front);
					toUse = f.getFace(back);
				} else if (lTop > cTop && lBase > cBase) { // top intersection
					editFace = cell.getFace(front);
					toUse = f.getFace(back);
					toUseEditBL = editFace.getBottomLeft();
					toUseEditBR = editFace.getBottomRight();
				} else if (lTop < cTop && lBase < cBase) { // base
															// intersection
					editFace = f.getFace(back);
					toUse = cell.getFace(front);
					toUseEditBL = editFace.getBottomLeft();
					toUseEditBR = editFace.getBottomRight();
				}
				// split runs only in the interior and exterior cases, because only those leave the
				// saved corners null.
				if (editFace != null && toUse != null && toUseEditBL == null
						&& toUseEditBR == null) {
					editFace.split(toUse.getBottomLeft(),
							editFace.getBottomRight(),
							editFace.getBottomLeft(), toUse.getBottomRight());
				}

			}
			if (editFace != null && toUse != null) {
				editFace.setBottomLeft(toUse.getTopRight());
				editFace.setBottomRight(toUse.getTopLeft());
			}
			if (toUseEditBL != null && toUseEditBR != null) {
				toUse.setTopRight(toUseEditBL);
				toUse.setTopLeft(toUseEditBR);
			}
		}
	}

	// *****************************************************************ADJACENT

	private void getAdjacentCells(GLLayerCell c) {
		GLLayerCell ret = null;
		float x = c.getPosX();
		float y = c.getPosY();
		float zTop = c.getPosZ() + c.getDepth() / 2;
		GLLayerCell l = c.getLeft();
		if (l != null) {
			GLLayerCell t = l.getTop();
			if (t != null) {
				GLLayerCell cell = t.getRight();
				if (cell != null) {
					float cx = cell.getPosX();
					float cy = cell.getPosY();
					float cz = cell.getPosZ();
					float czBottom = cz - cell.getDepth() / 2;
					if (x == cx
							&& y == cy
							&& zTop + 0.05 >= czBottom
							&& zTop - 0.05 <= czBottom) {
						ret = cell;
					}
				}
			}
		}
		if (ret == null) {
			for (GLGroup g : getGroups()) {
				GLLayer lyr = (GLLayer) g;
				if (!lyr.equals(c.getParent())) {
					for (GLGroup g2 : lyr.getGroups()) {
						GLLayerCell cell = (GLLayerCell) g2;
						float cx = cell.getPosX();
						float cy = cell.getPosY();
						float cz = cell.getPosZ();
						float czBottom = cz - cell.getDepth() / 2;
						if (x == cx
								&& y == cy
								&& zTop + 0.05 >= czBottom
								&& zTop - 0.05 <= czBottom) {
							ret = cell;
							break;
						}
					}
					if (ret != null) {
						break;
					}
				}
			}
		}
		// The link is made in both directions. When c has no bottom, it first takes the found
		// cell's previous bottom, and then the found cell's bottom is set to c.
		if (ret != null) {
			if (ret.getBottom() != null) {
				if (c.getBottom() == null) {
					c.setBottom(ret.getBottom());
				}
			}
			c.setTop(ret);
			ret.setBottom(c);
		}
	}

	/**
	 * Boxes each float into the list, keeping the order of the array.
	 */
	private void add(ArrayList<Float> to, float[] from) {
		for (float f : from) {
			to.add(f);
		}
	}

	public float getX() {
		return x;
	}

	private void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	private void setY(float y) {
		this.y = y;
	}

	private void setXY(float x, float y) {
		setX(x);
		setY(y);
	}

	@Override
	public void openSettingsPanel() {
		// no settings needed for this class
	}

	/**
	 * With a null argument a folder chooser opens in the project area; if the user cancels, the
	 * file stays null and nothing is exported.
	 */
	public void publish(File fileName) {
		if (fileName == null) {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Select a Folder To Export To");
			chooser.setCurrentDirectory(GLGeoScene
					.getCurrentProjectArea(getName()));
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showSaveDialog(SessionWorkspace
					.getMainWindow());
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				fileName = chooser.getSelectedFile();
			}
		}
		if (fileName != null) {
			export(fileName);
		}

	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Entering edit mode only flags the cells. Leaving it re-optimises on the calling thread and
	 * then refreshes the scene bounds.
	 */
	public synchronized void setEditMode(boolean editMode) {
		this.editMode = editMode;
		for (GLGroup l : getGroups()) {
			for (GLGroup c : l.getGroups()) {
				if (c instanceof GLLayerCell) {
					GLLayerCell cell = (GLLayerCell) c;
					cell.setEditMode(editMode);
				}
			}
		}
		if (!this.isEditMode()) {
			optimiseGroup();
			GLGeoScene.updateBounds(this);
		}

	}

	public void populateKnownCells() {
		for (GLGroup g : getGroups()) {
			GLLayer layer = (GLLayer) g;
			layer.populateKnownCells();
		}
	}

	public boolean isDiscovered() {
		return discovered;
	}

	public void setDiscovered(boolean discovered) {
		this.discovered = discovered;
	}

	/**
	 * Restores each layer's tops and bases and rebuilds the arrays directly, skipping stages 1 and
	 * 2, so the faces removed earlier are not trimmed again.
	 */
	public void prepForOBJPublishing() {
		for (GLGroup g : getGroups()) {
			if (g instanceof GLLayer) {
				((GLLayer) g).addAllTopsAndBases();
			}
		}
		s3Optimise();
	}

	/**
	 * Returns the first workspace model with an equal name, or null when there is none.
	 */
	private LayerModel findDataObject() {
		for (LayerModel wl : SessionWorkspace.getLayerModels()) {
			if (wl.getName().equals(this.getName())) {
				return wl;
			}
		}
		return null;
	}

	public LayerModel getDataObject() {
		return dataObject;
	}

	@Override
	public void setTransparency(float transparency) {
		LayerControl3D.getInstance().getSceneManager()
				.updateProgressBar(5, "Priming Model Transparency");
		// Priming and the array rebuild happen only for a positive value. Progress is the layer's
		// index over the layer count: the layer at index 2 of 4 shows 50.
		if (transparency > 0f) {
			for (GLGroup g : getGroups()) {
				if (g instanceof GLLayer) {
					((GLLayer) g).prepForModelTransparency();
					float percentage = ((float) getGroups().indexOf(g) / getGroups()
							.size()) * 100;
					LayerControl3D.getInstance()
							.getSceneManager()
							.updateProgressBar((int) percentage,
									"Priming Model Transparency");
				}
			}
			// Compares against the previous value, which is overwritten only further down, so the
			// arrays are rebuilt only when moving from opaque to transparent.
			if (this.transparency == 0f) {
				s3Optimise();
			}
		}
		LayerControl3D.getInstance().getSceneManager()
				.updateProgressBar(100, "Set Transparency");
		this.transparency = transparency;
		for (GLGroup g : getGroups()) {
			// Layers receive the value with a false flag; any other group uses the generic setter.
			if (g instanceof GLLayer) {
				((GLLayer) g).setTransparency(transparency, false);
			} else {
				g.setTransparency(transparency);
			}
		}
	}

	@Override
	public float getTransparency() {
		return transparency;
	}

	/**
	 * Exports only when every layer has arrays; otherwise it returns without any message or
	 * progress change.
	 */
	private void export(File file) {
		boolean av = true;
		for (GLGroup g : getGroups()) {
			if (g instanceof GLLayer) {
				if (!((GLLayer) g).hasArrays()) {
					av = false;
				}
			}
		}
		if (av) {
			LayerControl3D.getInstance().getSceneManager()
					.updateProgressBar(0, "Exporting Model...");
			if (!G3DWriter.writeModel(this, resolution, ".obj", file)) {
				LayerControl3D.getInstance().getSceneManager()
						.updateProgressBar(100, "Export failed");
				return;
			}
			LayerControl3D
					.getInstance()
					.getSceneManager()
					.updateProgressBar(99, "Export at : " + file.getAbsolutePath());
			// The five-second pause keeps the export path on screen before "Export Complete"
			// replaces it, and it blocks the calling thread for that time.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			LayerControl3D.getInstance().getSceneManager()
					.updateProgressBar(100, "Export Complete");
		}
	}

}
