package uk.ac.draviren.squirrel.api.io.resources;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ogms.api.image.GeoregisteredImage;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Searches folders for images and collects the ones found as georegistered
 * images.
 *
 */
public class ImageSearcher {

	/**
	 * Results from every search and load call build up in this list; nothing here clears it.
	 */
	private List<GeoregisteredImage> images;

	public ImageSearcher() {
		this.images = new ArrayList<>();
	}

	/**
	 * Searches configured locations for an image from a provided collection of
	 * locations/folders that matches the provided identifiers. This code is
	 * based on a system of folders due to the image archive directory
	 * structure.
	 * 
	 * @param folders
	 * @param tile
	 * @param square
	 * @param sheet
	 */
	public void searchArchiveFolders(final List<String> folders, final String tile, final String square,
			final String sheet) {
		if (folders == null || folders.size() == 0 || tile == null || square == null || sheet == null) {
			System.err.println("An argument to the image archive search was null or empty");
			return;
		}
		for (final String path : folders) {
			System.out.println("Searching " + path + " for " + tile + " - " + square + " - " + sheet);
			File directory1 = new File(path);
			if (directory1.isDirectory()) {
				// Expected layout is archive folder, then tile folder, then square folder, then
				// image files; tile and square names match in any case.
				for (final File directory2 : directory1.listFiles())
					if (directory2.isDirectory())
						if (directory2.getName().equalsIgnoreCase(tile)) {
							System.out.println("Looking in " + directory2.getName());
							for (final File directory3 : directory2.listFiles())
								if (directory3.isDirectory())
									if (directory3.getName().equalsIgnoreCase(square)) {
										System.out.println("Looking in " + directory3.getName());
										for (final File f : directory3.listFiles())
											if (f.isFile()) {
												// Possible image file?
												final String ucName = f.getName().toUpperCase();
												// The name and sheet are both upper-cased, so
												// the match ignores case.
												if (ucName.startsWith(sheet.toUpperCase())) {
													if ((ucName.endsWith(".JPG") || ucName.endsWith(".JPEG")
															|| ucName.endsWith(".PNG"))) {
														// We'll accept one
														// then!
														System.out.println("Found match: " + f.getName());
														images.add(new GeoregisteredImage(f.getPath()));
														// Stops the entire search after the first match,
														// including any remaining archive folders.
														return;
													}

												}

											}

									}
						}
			} else
				System.err.println("Archive path is not a directory or is not accessible");
		}
	}

	/**
	 * Loads images from the provided path. Every file whose name looks like an
	 * image is added. If recursive is true, then any subdirectories are
	 * searched as well; otherwise only the named directory is searched.
	 * 
	 * @param folder
	 * @param recursive
	 */
	public void loadGeoregisteredImageFolder(final String folder, final boolean recursive) {
		if (folder == null)
			return;
		final File directory = new File(folder);
		if (directory.isDirectory())
			load(directory, recursive);
	}

	/**
	 * Is used in a recursive load of all files in subdirs.
	 * 
	 * @param directory
	 * @param recursive
	 */
	private void load(final File directory, final boolean recursive) {
		final File[] dirContents = directory.listFiles();
		System.out.println("Checking " + dirContents.length + " files");
		for (final File f : dirContents)
			if (f.isFile() && looksLikeAnImage(f.getName())) {
				System.out.println(f.getName());
				System.out.println("Adding " + f.getPath());
				// No world file is needed here, unlike find(), and GIF files are accepted because
				// of looksLikeAnImage.
				images.add(new GeoregisteredImage(f.getPath()));
			} else if (recursive && f.isDirectory())
				load(f, recursive);
	}

	/**
	 * Returns true if the provided file name has some sort of image file name
	 * extension, such as .JPG or .GIF. Not case sensitive.
	 * 
	 * @param name
	 * @return
	 */
	private boolean looksLikeAnImage(final String name) {
		if (name == null)
			return false;
		final String nameU = name.toUpperCase();
		// GIF is accepted here, but ImageResourceUtils does not support it, so GIF images are
		// never found by location search.
		if (nameU.endsWith(".JPG") || nameU.endsWith(".JPEG") || nameU.endsWith(".GIF") || nameU.endsWith(".PNG"))
			return true;
		return false;
	}

	/**
	 * Performs a search on the given directory for GeoRegistered images that
	 * match the position. The images that are found in the search are
	 * internally added to the image collection.
	 * 
	 * @param position
	 *            the PointXY that should lie within the search area
	 * @param folder
	 * @param recursive
	 *            if this is false then the search will look only in the
	 *            provided directory. Otherwise this method will also search any
	 *            relevant/supported file types found in any sub-folders.
	 */
	public void searchForGeoregisteredImagesByLocation(final PointXY position, final String folder,
			final boolean recursive) {
		System.out.println("Searching for geo-registered images at " + position + " in " + folder + " - recursive = "
				+ recursive);
		if (folder == null || position == null)
			return;
		final File directory = new File(folder);
		if (directory.isDirectory())
			find(position, directory, recursive);
	}

	/**
	 * Recursive search.
	 * 
	 * @param position
	 * @param directory
	 * @param recursive
	 */
	private void find(final PointXY position, final File directory, final boolean recursive) {
		final File[] dirContents = directory.listFiles();
		System.out.println("Checking " + dirContents.length + " files");
		for (final File f : dirContents)
			if (f.isFile()) {
				System.out.println(f.getName());
				// Find world file name
				final String wfPath = ImageResourceUtils.checkWorldFilePath(f);
				if (wfPath != null) {
					double[] world;
					try {
						world = readWorld(new File(wfPath));
						final BufferedImage bi = ImageIO.read(f);
						final int width = bi.getWidth();
						final int height = bi.getHeight();

						// NOW check if the provided location falls inside the
						// bounding box using the
						// world and image
						final double minX = world[4];
						final double maxY = world[5];
						final double worldWidth = world[0] * width;
						final double worldHeight = world[3] * height;
						final double maxX = minX + worldWidth;
						// The y pixel size is negative for north-up images, so adding it moves
						// down from the top edge.
						final double minY = maxY + worldHeight;
						// Strict comparisons, so a point exactly on the edge of an image does not
						// match.
						if (position.getX() > minX && position.getX() < maxX && position.getY() > minY
								&& position.getY() < maxY) {
							System.out.println("Found a match!!!");
							System.out.println(f.getPath());
							System.out.println(minX + " - " + maxX + " : " + minY + " - " + maxY);
							images.add(new GeoregisteredImage(f.getPath()));
						}
					} catch (final Exception e) {
						System.err.println("World file could not be read: " + wfPath);
					}

				}
			} else if (recursive && f.isDirectory())
				find(position, f, recursive);
	}

	/**
	 * Reads the supplied world file, and returns a double[6] that contains the
	 * six values reported in the file, in the order in which they appear in the
	 * file.
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private static double[] readWorld(final File file) throws Exception {
		final FileReader filer = new FileReader(file);
		final BufferedReader buffr = new BufferedReader(filer);
		String line = "";
		final double[] values = new double[6];
		try {
		for (int i = 0; i < 6; i++) {
			line = buffr.readLine();
			// A short or blank-lined file leaves the remaining values at zero; with four lines,
			// the origin would be 0,0.
			if (line == null || line.trim().length() <= 0)
				break;
			final double value = Double.parseDouble(line.trim());
			values[i] = value;
		}
		} finally {
			buffr.close();
			filer.close();
		}
		return values;
	}

	public List<GeoregisteredImage> getImages() {
		return images;
	}

}
