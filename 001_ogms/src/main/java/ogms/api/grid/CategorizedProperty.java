package ogms.api.grid;

import java.util.Collection;
import java.util.HashMap;

/**
 * Categories are indexed both by integer value and by name. addCategory keeps the two maps in
 * step.
 */
public class CategorizedProperty extends GridPropertyDefinition {

	/** This property can have any number of categories */
	private HashMap<Integer, GridPropertyCategory> categoryMap = null;

	/** This property can have any number of categories */
	private HashMap<String, GridPropertyCategory> valuesMap = null;

	public GridPropertyCategory getCategory(int i){
		if(categoryMap==null){
			return null;
		}
		else{
			return categoryMap.get(i);
		}
	}
	
	public GridPropertyCategory getCategory(String categoryName){
		if (valuesMap==null){
			return null;
		}
		else{
			return valuesMap.get(categoryName);
		}
	}

	/**
	 * Creates a new category.
	 * @param name A string.
	 * @return The new category, or null if a category with this name exists.
	 */
	public GridPropertyCategory addCategory(String name){
		// A name that is already present returns null and adds nothing.
		initMaps();
			if (getCategory(name)==null){
				int catVal = generateNewCategoryValue();
				return addCategory(catVal, name);
			}
		return null;
	}

	private int generateNewCategoryValue() {
		if(!hasCategories()){
			return 1;
		}
		// New values are one more than the current maximum, e.g. existing values 1 and 4 give 5,
		// and no categories gives 1. A maximum of Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
		int currentMax = -2147483646;
		for(GridPropertyCategory gpc : getCategories()){
			currentMax = Math.max(gpc.getCatValue(), currentMax);
		}
		currentMax++;
		return currentMax;
	}

	private void initMaps(){
		if(categoryMap==null){
			categoryMap = new HashMap<Integer, GridPropertyCategory>();
		}
		if(valuesMap == null){
			valuesMap = new HashMap<String, GridPropertyCategory>();
		}
	}
	
	public GridPropertyCategory addCategory(int catVal, String realVal){
		initMaps();
		GridPropertyCategory gpc = new GridPropertyCategory(catVal, realVal, this);
		// An existing category with the same value, or the same name, is replaced in that map.
		categoryMap.put(catVal, gpc);
		valuesMap.put(realVal, gpc);
		return gpc;
	}

	public Collection<GridPropertyCategory> getCategories() {
		// Null, not empty, until the first category is added.
		if(categoryMap!=null){
			return categoryMap.values();
		}
		return null;
	}

	public String toString() {
		return getName() + "   [CATEGORIZED]";
	}

	public long getByteSize() {
		return 2;
	}

	public boolean hasCategories() {
		if(getCategories()!=null && !getCategories().isEmpty()){
			return true;
		}
		return false;
	}
	

	public boolean hasCategoryValue(int i) {
		if(categoryMap!=null && categoryMap.containsKey(i)){
			return true;
		}
		return false;
	}

	@Override
	public String getTypeAsString() {
		return "CATEGORY";
	}

	public void removeCategory(GridPropertyCategory gpc) {
		// Both maps hold the category as a value, so remove it by value.
		categoryMap.values().remove(gpc);
		valuesMap.values().remove(gpc);
	}

	public void setCategoryValue(GridPropertyCategory gpc,
			Integer i) {
		System.out.println("Setting category value to "+ i);
		if(categoryMap==null){
			return;
		}
		// Re-key the category under its new value.
		// TODO get instance of category value and set value,
		// that is easier to regulate this way (by dialog
		// event listeners).
		categoryMap.remove(gpc.getCatValue());
		gpc.setCatValue(i);
		categoryMap.put(i, gpc);
	}
}
