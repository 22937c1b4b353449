package ogms.utilities;

import java.io.File;

/**
 * Collection of useful file handling utilities
 *
 */
public class FileUtilities {
	
	/**
	 * Checks to see if the file ends with the supplied extension. If it doesn't, then it will
	 * add the extension and return a native file object. Useful when the original file was obtained
	 * through a save dialog that didn't automatically add the extension if the user didn't do so themselves. 
	 * @param f File to check
	 * @param extension Extension to compare
	 * @return Either the supplied file or a file with the extension added to the path name, if it wasn't supplied originally
	 */
	public static File checkFileExtension(File f, String extension) {
		// A null file or extension returns f unchanged.
		if (f == null || extension == null) return f;
		
		String fPath = f.getPath();
		
		System.out.println("Checking path " + fPath);
		
		// The match ignores case and checks only the suffix, not a dot. With extension "xlsx",
		// "out" becomes "out.xlsx", so the extension is expected without its dot.
		if (fPath.toUpperCase().endsWith(extension.toUpperCase())) {
			return f;
		}
		
		return new File(f.getPath() + "." + extension);
	}
	
}
