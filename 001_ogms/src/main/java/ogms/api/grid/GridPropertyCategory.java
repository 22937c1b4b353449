/*
 * Holds one category of a categorized property: an integer value, a display name and the owning
 * CategorizedProperty, all replaceable through setters; FastGrid3D.write stores getCatValue into
 * the property file.
 */
package ogms.api.grid;

/**
 * Class that holds a Category Value, Name, and Parent of a property file.
 */
public class GridPropertyCategory
{
	/**
	 * The constructor always overwrites these defaults.
	 */
	private int catValue = Integer.MIN_VALUE;
	private String name = null;
	private CategorizedProperty parent = null;
	public GridPropertyCategory(int catValue, String name, CategorizedProperty parent) {
		super();
		this.catValue = catValue;
		this.name = name;
		this.parent = parent;
	}
	public int getCatValue() {
		return catValue;
	}
	public void setCatValue(int catValue) {
		this.catValue = catValue;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns null when no name is set.
		return getName();
	}

	public CategorizedProperty getParent() {
		return parent;
	}

	public void setParent(CategorizedProperty parent) {
		this.parent = parent;
	}

}
