package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * Base type of the citation kinds (Map, Model, Publication, Webpage): a reference with a newly
 * generated id.
 */
public class Citation extends BasicReference {

	public Citation() {
		super(null);
	}
}
