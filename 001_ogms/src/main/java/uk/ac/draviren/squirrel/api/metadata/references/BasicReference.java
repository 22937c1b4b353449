package uk.ac.draviren.squirrel.api.metadata.references;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;

/**
 * A reference to a source of information (map, scan, model, publication...): an id, a type tag,
 * a description and an optional path or URL. Written as a "Reference" element with the attributes
 * id, type, description and path.
 */
public class BasicReference implements Writable {

	private String id;
	private String type;
	private String description;
	private String path;

	/**
	 * @param id The reference id; null gives a newly generated id.
	 */
	public BasicReference(String id) {
		if (id == null) {
			id = IDGenerator.generateBasicUID();
		}
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
