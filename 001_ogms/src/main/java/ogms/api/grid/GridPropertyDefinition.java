package ogms.api.grid;

import ogms.api.chaffinch.GridDataObject;

/**
 * Describes one property held in the cells of a grid: its name, the grid it belongs to, the
 * number of bytes a cell value takes and a type tag.
 */
public abstract class GridPropertyDefinition {

	private String name;
	private GridDataObject parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GridDataObject getParent() {
		return parent;
	}

	public void setParent(GridDataObject parent) {
		this.parent = parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	/**
	 * @return The number of bytes one cell value of this property takes in the grid file.
	 */
	public abstract long getByteSize();

	/**
	 * @return The type tag written for this property.
	 */
	public abstract String getTypeAsString();
}
