package uk.ac.draviren.squirrel.api.io.resources;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * A set of files linked to a common resource that belong in a particular folder
 * together. For example this could be derived from any of the following: <ul>
 * <li>A set of related shapefiles</li> <li>A georegistered TIFF with world file
 * information and a set of GCPs</li> <li>A set of documents of a particular
 * type</li> </ul>
 *
 * @see FileResource
 */
public class FileSet implements Named {

	private String name;
	/**
	 * Stays null until the first resource is added, so getResources() can return null;
	 * hasResources() covers both the null and the empty case.
	 */
	private Set<FileResource> files;

	/**
	 * Returns the name of this set of files. Often will be the root/common part
	 * of the name of a set of files that have a common file name root.
	 * 
	 * @return
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Adds a file resource to this set.
	 * 
	 * @param fr
	 */
	public void addFileResource(final FileResource fr) {
		if (fr == null)
			return;
		init();
		files.add(fr);
		// The back link is set only after the resource is in this set; a null argument returns
		// earlier, so no set is created and no link is made.
		fr.setParentSet(this);
	}

	/**
	 * Initializes the collections of file resources if necessary.
	 */
	private void init() {
		if (files == null)
			files = new HashSet<>();
	}

	/**
	 * True if this set includes file resources.
	 * 
	 * @return
	 */
	public boolean hasResources() {
		if (getResources() == null || getResources().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns a reference to the set of file resources in this set of files, or
	 * null if none.
	 * 
	 * @return
	 */
	public Set<FileResource> getResources() {
		return files;
	}

	/**
	 * Returns a file resource with the provided name, or null if none found in
	 * this set that match. Performs a case-insensitive search for the file
	 * resource name and returns the first match.
	 * 
	 * @param name
	 *            the name of the file resource to find, such as the file name
	 *            of a particular file in this set.
	 * @return
	 */
	public FileResource getResourceByName(final String name) {
		if (hasResources()) {
			FileResource fr;
			for (final Iterator iterator = getResources().iterator(); iterator
					.hasNext();) {
				fr = (FileResource) iterator.next();
				// Null entries are skipped, and a null name never matches. HashSet order is
				// unspecified, so if names differ only by case, any one of them may be returned.
				if (fr != null && fr.getName().equalsIgnoreCase(name))
					return fr;
			}
		}
		return null;
	}

	/**
	 * Returns a collection of the names of the individual files in this set. A
	 * set may only contain one file, but here names are returned. If the
	 * collection of file resources contains multiple files with the same name,
	 * only one instance is returned.
	 * 
	 * @return a collection of names of individual files in this set, or an
	 *         empty collection.
	 * @see #getResources()
	 */
	public Set<String> getAvailableFileNames() {
		// A new set is built on every call, so the result is empty rather than null, and changing
		// it does not change this file set.
		final Set<String> fileNames = new HashSet<>();
		if (hasResources())
			for (final FileResource fr : getResources())
				fileNames.add(fr.getName());
		return fileNames;
	}

}
