package uk.ac.draviren.squirrel.api.io.resources;

import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * One file of a {@link FileSet}, known by its file name.
 */
public class FileResource implements Named, LinkedResource {

	private String name;
	/**
	 * The set this file belongs to, set when it is added to that set.
	 */
	private FileSet parentSet;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	public void setParentSet(final FileSet parentSet) {
		this.parentSet = parentSet;
	}
}
