/*
 * Exports loaded geological objects to disk as text files. writeModel writes one file per layer of
 * a layer model, either G3D built from each cell's string form or OBJ lines produced by the layer,
 * plus a material file for each layer. writeSections writes cross-section types as separate OBJ
 * files or as one combined file, with a shared material library. writeSurface writes a surface's
 * OBJ, its material file and its texture image. Model and section export run only in the
 * professional or internal edition, progress goes to the shared scene manager's progress bar, and
 * only writeModel reports I/O failure to its caller, by returning false.
 */
package ogms.opengl.glgeologicalobjects.loading;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSectionDataset;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSectionDatasetTypeContainer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerCell;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerModel;
import ogms.opengl.glgeologicalobjects.surfaces.GLDTM;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.panels.LayerControl3D;

public class G3DWriter {

	// Used to write the 3d model into OBJ or G3D; false if writing failed
	public static boolean writeModel(GLLayerModel model, String resolution, String toFormat, File output) {
		try {

			// Outside the professional and internal editions nothing is written and the method
			// still returns true; false comes only from an IOException or an interruption while
			// waiting for OBJ data.
			if (SessionWorkspace.isProfessionalEdition() || SessionWorkspace.isInternalVersion()) {

				LayerControl3D.getInstance().getSceneManager().updateProgressBar(0, "Beginning Caching...");

				// OBJ export asks the model to prepare its OBJ data here; each layer is then
				// polled below until it reports that data is ready.
				if (toFormat.equals(".obj")) {
					model.prepForOBJPublishing();
				}

				// mkdir creates only the last directory level; if the parent is missing, the
				// FileWriter below fails and the method returns false.
				if (!output.isDirectory()) {
					output.mkdir();
				}

				// for every layer
				ArrayList<GLGroup> modelGroups = new ArrayList<GLGroup>(model.getGroups());
				// Loops over a copy of the model's groups, so changes to the model's group
				// collection during the export do not affect this loop; every group must be a
				// GLLayer, or the cast throws a ClassCastException that the catch below does not
				// handle.
				for (GLGroup group : modelGroups) {

					String objOut = "";
					String mtlOut = "";

					GLLayer layer = (GLLayer) group;

					// new file for output
					FileWriter fileWriter = new FileWriter(output.getAbsolutePath() + File.separator + layer.getName() + "_" + resolution + toFormat);
					// The file opened above is named by layer name, underscore, resolution and
					// extension, e.g. layer Basalt at resolution high with .g3d gives
					// Basalt_high.g3d.
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					try {

					if (toFormat.equalsIgnoreCase(".g3d")) {
						// for all cells get faces
						for (GLGroup cellGroup : layer.getGroups()) {

							// For each cell list faces
							GLLayerCell cell = (GLLayerCell) cellGroup;

							// G3D content is the concatenation of each cell's string form, in the
							// layer's group order.
							objOut = objOut + cell.toString();
						}
					} else if (toFormat.equalsIgnoreCase(".obj")) {
						// Polls every 100 ms until the layer has its OBJ lines; an interrupt ends
						// the export through the catch below.
						while (!layer.hasOBJ()) {
							// wait
							Thread.sleep(100);
						}
						objOut = objOut + String.join("", layer.getOBJ());
					}

					// get materials
					if (layer.getMtl() != null) {
						// Material lines are collected for either format, but they are written
						// only if no material file for this layer exists yet.
						mtlOut = mtlOut + String.join("", layer.getMtl()) + "\n";
					}

					// write the layer content to the file
					bufferedWriter.write(objOut);

					} finally {
						// close streams
						bufferedWriter.close();
					}

					// Advance progress by this layer's share
					LayerControl3D.getInstance().getSceneManager().updateProgressBar(LayerControl3D.getInstance().getSceneManager().getProgressBarValue()
							+ (50 / model.getGroups().size()), layer.getName() + " Caching Complete...");

					// Check For Duplicate Materials
					boolean matExists = false;

					// The material file is named by layer name only, without resolution, so
					// exports of the same layer at several resolutions into one folder share it
					// and only the first writes it.
					for (File file : output.listFiles()) {

						if (file.getName().equals(layer.getName() + ".mtl")) {
							matExists = true;
							break;
						}

					}

					// Each layer advances the bar by 50 / layer count using integer division (3
					// layers add 16 each, reaching 48), and each newly written material file adds
					// 5 more; the bar is set to 100 at the end regardless.
					if (!matExists) {
						fileWriter = new FileWriter(output.getAbsolutePath() + File.separator + layer.getName() + ".mtl");
						bufferedWriter = new BufferedWriter(fileWriter);

						bufferedWriter.write(mtlOut);

						// close stream
						bufferedWriter.close();
						fileWriter.close();

						// Advance progress for the written materials
						LayerControl3D.getInstance().getSceneManager().updateProgressBar(LayerControl3D.getInstance().getSceneManager().getProgressBarValue() + 5,
								layer.getName() + " Material Caching Complete...");
					}

				}

				if (toFormat.equals(".obj")) {
					model.optimiseGroup();
				}

				LayerControl3D.getInstance().getSceneManager().updateProgressBar(100, "Model Cached");

			}

		} catch (IOException | InterruptedException e) {

			// InterruptedException can only come from the wait loop; setting the interrupt flag
			// again lets later code on this thread still see the interruption.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			e.printStackTrace();
			return false;

		}
		return true;

	}

	// Writes cross sections to specified file split into sections or not
	public static void writeSections(File output, GLCrossSectionDataset glcsds, boolean splitIntoSections) {
		try {

			// A null dataset or a non-professional, non-internal edition writes nothing; any
			// exception inside is printed, and the caller gets no result.
			if ((SessionWorkspace.isProfessionalEdition() || SessionWorkspace.isInternalVersion()) && glcsds != null) {

				// Every OBJ written here is pointed at this single material library, which
				// collects the material lines of all types.
				String mtllib = "CrossSectionDataset.mtl";

				String objout = "";
				String mtlout = "";
				// Running vertex total of the types already appended in combined mode; it stays 0
				// in split mode.
				int offset = 0;

				FileWriter fr;
				BufferedWriter br;

				// Output always goes to a CrossSections subfolder of the given path, created if
				// missing.
				output = new File(output.getPath() + File.separator + "CrossSections");

				if (!output.isDirectory()) {
					output.mkdir();
				}

				// For all keys/ Cross section types
				for (String key : glcsds.getCrossSectionTypes().keySet()) {

					// get current cross section type
					GLCrossSectionDatasetTypeContainer cst = glcsds.getCrossSectionTypes().get(key);

					// if cstype has obj content
					if (cst.hasOBJ()) {

						// Rewrites each line containing mtllib in the type's own OBJ list so it
						// references the shared library; the list is changed in place at
						// indexOf(s), the first entry equal to s, so the dataset keeps the new
						// line after export.
						for (String s : cst.getOBJ()) {

							if (s.contains("mtllib")) {
								cst.getOBJ().set(cst.getOBJ().indexOf(s), "mtllib " + mtllib + "\n");
							}

						}

						// check for duplicates
						if (new File(output.getAbsolutePath() + File.separator + key + ".obj").canRead()) {

							// If potential duplicate append current time to end
							key = key + "_Potential_Duplicate_" + System.currentTimeMillis();

						}

						// In split mode each type gets its own file named by key, offset 0 and a
						// cleared buffer afterwards; if key.obj already existed, key carries the
						// _Potential_Duplicate_ suffix with the current milliseconds, so the
						// existing file is kept.
						if (splitIntoSections) {

							cst.populateOBJFaces(0);

							objout = objout + String.join("", cst.getOBJ());

							fr = new FileWriter(output.getAbsolutePath() + File.separator + key + ".obj");
							br = new BufferedWriter(fr);
							br.write(objout);
							br.close();
							fr.close();

							objout = "";

						} else {

							// OBJ face indices count vertices across the whole file, so in
							// combined mode each type receives the vertex total of the types
							// before it: after a type with 120 vertices, the next gets offset 120.
							cst.populateOBJFaces(offset);

							objout = objout + String.join("", cst.getOBJ());

							offset += cst.getVertexCount();

						}

						if (cst.getMtl() != null) {
							mtlout = mtlout + String.join("", cst.getMtl()) + "\n";
						}

					}

				}

				// Combined mode writes the concatenation of all types to CrossSections.obj once,
				// after the loop.
				if (!splitIntoSections) {
					fr = new FileWriter(output.getAbsolutePath() + File.separator + "CrossSections.obj");
					br = new BufferedWriter(fr);
					br.write(objout);
					br.close();
					fr.close();
				}

				// The material library is written only if at least one type supplied material
				// lines.
				if (!mtlout.equals("")) {
					fr = new FileWriter(new File(output.getAbsolutePath() + File.separator + mtllib));
					br = new BufferedWriter(fr);
					br.write(mtlout);
					br.close();
					fr.close();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public static void writeSurface(File output, String name, GLDTM gldtm) {
		try {

			// A texture image, if one is set, is read and re-encoded as PNG into the output folder
			// under its original file name, whatever that name's extension.
			if (gldtm.getImgPath() != null && !gldtm.getImgPath().equals("")) {
				File img = new File(gldtm.getImgPath());
				BufferedImage image = ImageIO.read(img);

				File out = new File(output.getAbsolutePath() + File.separator + img.getName());

				ImageIO.write(image, "PNG", out);
			}

			// The surface's OBJ list is modified in place so that its mtllib line names the
			// material file written below.
			String mtllib = name + ".mtl";

			// Replace the mtllib line in the obj string list at the same index
			for (String s : gldtm.getOBJ()) {

				if (s.contains("mtllib")) {
					gldtm.getOBJ().set(gldtm.getOBJ().indexOf(s), "mtllib " + mtllib + "\n");
				}

			}

			// Progress is set straight to 50 before writing; this method never sets it to 100.
			LayerControl3D.getInstance().getSceneManager().updateProgressBar(50, "Writing Files");

			FileWriter fr = new FileWriter(output.getAbsolutePath() + File.separator + name + ".obj");
			BufferedWriter br = new BufferedWriter(fr);

			for (String s : gldtm.getOBJ()) {
				br.write(s);
			}

			br.close();
			fr.close();

			// The material file is written only if the joined material lines are non-empty.
			if (!String.join("", gldtm.getMtl()).equals("")) {
				fr = new FileWriter(new File(output.getAbsolutePath() + File.separator + mtllib));
				br = new BufferedWriter(fr);
				br.write(String.join("", gldtm.getMtl()));
				br.close();
				fr.close();
			}

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

}
