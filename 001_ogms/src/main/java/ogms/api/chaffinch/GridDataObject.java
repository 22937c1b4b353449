package ogms.api.chaffinch;

import java.util.HashMap;

import ogms.api.grid.GridPropertyDefinition;

/**
 * Common base of the grid objects (2D grids and 3D regular grids): a name, the path of the grid's
 * file or folder, and the grid's property definitions keyed by property name.
 */
public abstract class GridDataObject {

	private String name;
	protected String filePath;
	private final HashMap<String, GridPropertyDefinition> properties = new HashMap<String, GridPropertyDefinition>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The grid's name, as shown in lists and choosers and kept as a section profile's source.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return The live map of property definitions keyed by name; never null.
	 */
	public HashMap<String, GridPropertyDefinition> getProperties() {
		return properties;
	}

	/**
	 * Adds (or replaces, by name) a property definition and makes this grid its parent.
	 */
	public void addProperty(GridPropertyDefinition property) {
		property.setParent(this);
		properties.put(property.getName(), property);
	}
}
