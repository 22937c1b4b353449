package uk.ac.draviren.squirrel.api.io.resources;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Manages sets of file resources found below a home folder on the local file
 * system.
 */
public class FileSetManager implements Named {

	private Set<FileSet> fileSets;
	/** Home folder used when mining for file resources */
	private String homeFolder;
	private String name;

	/**
	 * Constructs a file set manager. It will use the provided home folder to
	 * search for and build a set of available file sets and therefore file
	 * resources. This assumes that you have a particular directory structure
	 * where each folder below the home directory represents a file resource.
	 * Within each of those folders there are the member files associated with
	 * that file resource.
	 * 
	 * @param homeFolder
	 */
	public FileSetManager(final String homeFolder) {
		setHomeFolder(homeFolder);
		// Mining runs straight away; a null home folder leaves the manager with no sets, and
		// getFileSets() returns null.
		update();
	}

	/**
	 * Runs the file set mining operations that will construct the collection of
	 * available file sets.<br />
	 * Should a set of linked files be added/removed/changed whilst the manager
	 * is open for any particular reason then this method should be invoked to
	 * ensure that the set is refreshed.
	 */
	public void update() {
		// Each call discards the earlier sets before mining again. FileSet keeps identity
		// equality, so keeping old sets would give a second set with the same folder name.
		fileSets = null;
		System.out.println("Loading FSETs from home directory");
		File f;
		if (getHomeFolder() == null)
			return;
		f = new File(getHomeFolder());
		if (f.isDirectory()) {
			FileSet fset;
			FileResource fr;
			File[] files = f.listFiles();
			if (files != null)
			for (final File file : files)
				if (file.isDirectory()) {
					fset = new FileSet();
					fset.setName(file.getName());
					// The set is added before its files, so an empty subfolder still gives an
					// empty FileSet.
					addFileSet(fset);
					System.out.println("     Adding FSET " + file.getName());
					// List the files below the directory
					File[] subFiles = file.listFiles();
					if (subFiles != null)
					for (final File f2 : subFiles)
						if (!f2.isDirectory()) {
							fr = new FileResource();
							fr.setName(f2.getName());
							fset.addFileResource(fr);
							System.out.println("          Added file "+f2.getName()); //$NON-NLS-1$
						}
				}
		}

	}

	private void init() {
		if (getFileSets() == null)
			fileSets = new HashSet<>();
	}

	/**
	 * Searches every set and returns the first hit. Set order is unspecified, so if two folders
	 * hold the same file name, either may be returned.
	 */
	public FileResource getFileByName(String name) {
		// Nothing to find
		if (name == null || !hasSets())
			return null;
		FileResource fr;
		for (final Iterator iterator = getFileSets().iterator(); iterator
				.hasNext();) {
			final FileSet fs = (FileSet) iterator.next();
			fr = fs.getResourceByName(name);
			if (fr != null)
				return fr;
		}
		return null;
	}

	/**
	 * True once any set has been added, even if every set is empty.
	 */
	public boolean hasSets() {
		if (getFileSets() == null)
			return false;
		return true;
	}

	public void addFileSet(final FileSet fs) {
		init();
		fileSets.add(fs);
	}

	/**
	 * Retrieves a reference to a file set held by this manager by name. The
	 * name of the {@link FileSet} generally has the same as the name of the
	 * folder in which its member files are found (or perhaps to the root of
	 * their name). This is therefore a case-insensitive search that will
	 * return the first file set in {@link #getFileSets()} that matches the name
	 * parameter, or null if there is no match.
	 * 
	 * @param name
	 * @return
	 * @see #getFileSets()
	 */
	public FileSet getFileSetByName(final String name) {
		if (hasSets()) {
			FileSet set;
			for (final Iterator iterator = getFileSets().iterator(); iterator
					.hasNext();) {
				set = (FileSet) iterator.next();
				if (set != null && set.getName().equalsIgnoreCase(name))
					return set;
			}
		}
		return null;
	}

	/**
	 * Returns a collection of the file sets held by this manager. May be null
	 * if none available.
	 * 
	 * @return
	 */
	public Set<FileSet> getFileSets() {
		return fileSets;
	}

	/**
	 * The file path to the folder in which related file subfolders can be
	 * found.
	 * 
	 * @return
	 */
	public String getHomeFolder() {
		return homeFolder;
	}


	public void setHomeFolder(final String homeFolder) {
		this.homeFolder = homeFolder;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

}
