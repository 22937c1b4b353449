/*
 * Base for map-image layers. On construction it refreshes the active map window and saves a
 * snapshot of its graphics as a PNG in a cache folder under the session home. It keeps both the
 * window and the file for subclasses, whose own init runs after this constructor. With no active
 * map window neither is set, and the subclasses build nothing. The settings panel recolours GLDTM
 * children and, for GLMapImage2D, moves the image to a new elevation.
 */
package ogms.opengl.glgeologicalobjects.surfaces;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import ogms.context.SessionWorkspace;
import ogms.opengl.Run3D;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.loading.G3DWriter;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.menu.windows.MapImage3DOptionDialog;
import ogms.uicomponents.MapWindow;

/**
 * A class for producing a model (GL) from a captured screen image of the
 * active map window.
 * 
 */
public abstract class GLMapImage extends GLGeologicalObject {

	private MapWindow referencedMapWindow;

	private File imageFile;

	public GLMapImage(String name) {
		super(name);

		referencedMapWindow = SessionWorkspace.getActiveMapWindow();

		if (referencedMapWindow != null) {
			// Refreshing first makes the captured image match what is currently drawn.
			referencedMapWindow.getGraphicsPanel().refreshGraphics();
			BufferedImage img = referencedMapWindow.getGraphicsPanel()
					.toImageContent();

			// Creates the cache directory and then its LINKED_IMAGE_CACHE subfolder; mkdir on the
			// subfolder depends on the parent having been made first.
			final File pref = new File(SessionWorkspace.getHome()
					.getCacheDirectoryPath());
			if (!pref.exists() || !pref.isDirectory())
				pref.mkdirs();
			String cacheFolder = File.separator + "LINKED_IMAGE_CACHE" + File.separator;
			File cacheFile = new File(pref + cacheFolder);
			if (!cacheFile.exists() || !cacheFile.isDirectory())
				cacheFile.mkdir();

			// Appending the current time in milliseconds keeps snapshots of same-named layers
			// apart.
			imageFile = new File(pref + cacheFolder + getName()
					+ System.currentTimeMillis() + ".png");

			// A failed write is only printed; imageFile stays set, and subclasses still texture
			// from that path.
			try {
				ImageIO.write(img, "png", imageFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void openSettingsPanel() {
		MapImage3DOptionDialog miod = MapImage3DOptionDialog.newInstance(
				Run3D.frame, LayerControl3D.getInstance(), true, getName());
		if (miod.applied()) {
			if (miod.getColour() != null)
				for (GLGroup g : getGroups()) {
					if (g instanceof GLDTM) {
						((GLDTM) g).setLightMaterial(miod.getColour());
					}
				}
			if (this instanceof GLMapImage2D) {
				// A dialog elevation of 0 is ignored, and so is one equal to the current
				// elevation; any other value rebuilds the quads through setElevation.
				if (miod.getMapElevation() != 0f
						&& miod.getMapElevation() != ((GLMapImage2D) this)
								.getElevation()) {
					((GLMapImage2D) this).setElevation(miod.getMapElevation());
				}
			}
		}
	}

	public MapWindow getReferencedMapWindow() {
		return referencedMapWindow;
	}

	public void setReferencedMapWindow(MapWindow referencedMapWindow) {
		this.referencedMapWindow = referencedMapWindow;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	public void publish() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select a Folder To Export To");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		final int returnVal = chooser.showSaveDialog(SessionWorkspace
				.getMainWindow());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final File fileName = chooser.getSelectedFile();
			if (fileName != null) {
				// Each GLDTM child goes to the chosen folder under the layer name, with suffixes
				// 1, 2, ... from the second child on.
				int i = 0;
				for (GLGroup g : getGroups()) {
					if (g instanceof GLDTM) {
						String name = getName();
						if (i > 0)
							name += i;
						i++;
						((GLDTM) g).produceOBJFromBuffer();
						G3DWriter.writeSurface(fileName, name, (GLDTM) g);
					}

				}
			}
		}
	}

}
