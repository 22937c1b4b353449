package uk.ac.draviren.squirrel.api.io.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Some utilities for working with supported file formats.
 *
 */
public class ImageResourceUtils {

	/**
	 * A new list is built on every call. Entries are upper case because isSupportedImage compares
	 * them with an upper-cased file name.
	 */
	public static List<String> getSupportedImageFileExtensions() {
		List<String> extensions = new ArrayList<>();
		extensions.add("JPG");
		extensions.add("JPEG");
		extensions.add("PNG");
		return extensions;
	}


	/**
	 * This just checks file extensions for known image types.
	 * 
	 * @param f
	 * @return
	 */
	public static boolean isSupportedImage(final File f) {
		if (f == null)
			return false;
		final String fName = f.getName().toUpperCase();
		for (final String supported : getSupportedImageFileExtensions())
			if (fName.endsWith("." + supported))
				return true;
		return false;
	}

	/**
	 * Checks for the existence of a world file for the provided image file.
	 * This first checks that the provided file is a supported image type and
	 * then attempts to derive the corresponding world file name from the name
	 * of the image file. Since multiple cases of file extensions exist, several
	 * tests are performed in order to find a compatible world file. If a
	 * corresponding world file is found, then the full file path to that world
	 * file is returned. Otherwise if a supported world file does not exist then
	 * null is returned.
	 * 
	 * @param f
	 *            the image file
	 * @return a full file path to the world file associated with the provided
	 *         image file, or null if one can't be found.
	 * @see #isSupportedImage(File)
	 */
	public static String checkWorldFilePath(final File f) {
		if (!ImageResourceUtils.isSupportedImage(f))
			return null;
		// isSupportedImage guarantees a dot and an extension. For "/maps/a.JPG" the extension is
		// "JPG" and the stub is "/maps/a.", dot included.
		final int dot = f.getPath().lastIndexOf(".");
		final String extension = f.getPath().substring(dot + 1);
		final String stub = f.getPath().substring(0, dot + 1);
		String ext1 = "";
		String ext2 = "";
		String ext3 = "";
		if (extension.equalsIgnoreCase("JPG") || extension.equalsIgnoreCase("JPEG")) {
			ext1 = "jgw";
			ext2 = "jpgw";
			ext3 = "jgx";
		} else if (extension.equalsIgnoreCase("PNG")) {
			ext1 = "pgw";
			ext2 = "pngw";
			ext3 = "pgx";
		}
		final String option1 = stub+ext1;
		final String option2 = stub+ext2;
		final String option3 = stub+ext3;
		// Candidates are tried in this order, first with lower-case extensions and then
		// with upper-case extensions.
		if (new File(option1).exists())
			return option1;
		if (new File(option2).exists())
			return option2;
		if (new File(option3).exists())
			return option3;
		if (new File(stub + ext1.toUpperCase()).exists())
			return stub + ext1.toUpperCase();
		if (new File(stub + ext2.toUpperCase()).exists())
			return stub + ext2.toUpperCase();
		if (new File(stub + ext3.toUpperCase()).exists())
			return stub + ext3.toUpperCase();
		return null;
	}
}
