/*
 * Keeps a static catalogue of Texture objects keyed by code, and a sorted per-session list drawn
 * from it. buildImageList fills the catalogue from a tab-separated file. addSessionTexture or
 * addAllAvailableTexturesToSession then copy entries into the session list, rejecting duplicate
 * codes without regard to case and re-sorting after each add. The catalogue and session list are
 * static but created in the constructor, so an instance must exist before the static methods that
 * use them run. Building another instance replaces both with empty collections.
 */
package ogms.utilities;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class LoadImages {

	private ArrayList<File> temp = null;

	static String textureFilePaths[] = null;

	static String textureStrings[] = null;

	static Hashtable<String, BufferedImage> textures;

	static ArrayList<BufferedImage> imageList = null;

	static Hashtable<String, Texture> textureList;

	private BufferedImage img = null;

	static ArrayList<Texture> sessionTextures;

	public LoadImages() {
		textureList = new Hashtable<String, Texture>();
		sessionTextures = new ArrayList<Texture>();
	}

	/**
	 * Returns only the plain files directly inside rootDir, with no recursion. The list is also
	 * stored in the temp field, replacing the one from any earlier call.
	 */
	public ArrayList<File> retrieveFiles(String rootDir) {
		File f = new File(rootDir);

		this.temp = new ArrayList<File>();
		File currentFile[] = f.listFiles();
		for (int k = 0; k < currentFile.length; k++) {
			if (!currentFile[k].isDirectory()) {
				this.temp.add(currentFile[k]);
			}
		}
		return temp;

	}

	public static ArrayList<BufferedImage> getTextureImageList() {
		return LoadImages.imageList;
	}

	public static Hashtable<String, BufferedImage> getTextures() {
		return LoadImages.textures;
	}

	public static String[] getTextureFilePaths() {
		return LoadImages.textureFilePaths;
	}

	public static String[] getTextureStrings() {
		return LoadImages.textureStrings;
	}

	public static Hashtable<String, Texture> getTextureList() {
		return LoadImages.textureList;
	}

	public static void addAllAvailableTexturesToSession() {
		Enumeration<Texture> e = textureList.elements();

		while (e.hasMoreElements()) {
			addSessionTexture(e.nextElement());
		}
	}

	/**
	 * Each non-empty line needs at least five tab-separated fields: field 0 becomes the key and
	 * code, and field 4 becomes the file name under texture_library. For example,
	 * "A1\tx\ty\tz\ta1.png" gives key "A1" with path texture_library/a1.png. Shorter lines are
	 * skipped silently, and a repeated code replaces the earlier entry because put overwrites. A
	 * missing file only prints a message and leaves the catalogue unchanged.
	 */
	public void buildImageList(String filePath) {
		if (filePath == null)
			return;
		try {
			FileReader filer = new FileReader(filePath);
			BufferedReader buffr = new BufferedReader(filer);

			String dataLine = "";

			while ((dataLine = buffr.readLine()) != null) {
				if (dataLine.length() > 0) {
					String[] values = dataLine.split("\t");

					if (values.length >= 5) {
						Texture texture = new Texture(values[0].trim(),
								"texture_library" + File.separator + values[4].trim());
						textureList.put(values[0].trim(), texture);
					}
				}
			}
			buffr.close();
			filer.close();
		} catch (FileNotFoundException e) {
			System.out.println("Image file not found: " + filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null textures, and textures whose getTexture returns null, are ignored without a message.
	 */
	public static void addSessionTexture(Texture texture) {
		if (texture != null && texture.getTexture() != null) {
			// Codes are compared ignoring case, so "ab" after "AB" counts as the same texture and
			// is rejected.
			for (Texture existingTexture : sessionTextures) {
				if (existingTexture.getLithologicalCode().equalsIgnoreCase(
						texture.getLithologicalCode())) {
					System.out.println("Texture "
							+ texture.getLithologicalCode()
							+ " rejected as it is already loaded.");
					return;
				}
			}
			sessionTextures.add(texture);
			System.out.println("Texture " + texture.getLithologicalCode()
					+ " added");
			
			Comparator<Texture> textureComparator = new Comparator<Texture>() {			
				public int compare(Texture t1, Texture t2) {
					String s1 = t1.getLithologicalCode();
					String s2 = t2.getLithologicalCode();
					return s1.compareTo(s2);
				}
			};
			
			// The list is sorted after every add so it stays in code order. compareTo is
			// case-sensitive, so upper-case codes sort before lower-case ones, even though the
			// duplicate check ignores case.
			Collections.sort(sessionTextures, textureComparator);
		}
	}

	/**
	 * Returns the live list, so callers see later additions, and any change they make alters the
	 * session.
	 */
	public static ArrayList<Texture> getSessionTextures() {
		return sessionTextures;
	}
}
