package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * This is a citation subtype, separate from uk.ac.draviren.squirrel.api.model.Model. It adds no fields
 * of its own.
 */
public class Model extends Citation {

	public Model() {
		super();
	}
	
}
