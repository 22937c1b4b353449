/*
 * Marks one cell of a Regular3DGrid by its x, y and z indices, which stay -1 until set, and can
 * hold one category per categorized property. A category is found by asking the property for it,
 * by integer or by string; when that lookup gives null nothing is stored. A later value for the
 * same property replaces the earlier one. The centroid comes from GridUtilities, and the voxel's
 * size on each axis is the parent grid's cell width.
 */
package ogms.api.grid;

import java.util.HashMap;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

public class Voxel {

	private long xi = -1;
	private long yi = -1;
	private long zi = -1;
	private Regular3DGrid parentGrid = null;
	/**
	 * Null until the first category is stored; hasCategoryValues and getCategoryValue check for
	 * null before reading it.
	 */
	private Map<CategorizedProperty, GridPropertyCategory> categoryValues;
	
	public Voxel(Regular3DGrid r3d,  long xi, long yi, long zi){
		this.setXi(xi);
		this.setYi(yi);
		this.setZi(zi);
		this.setParentGrid(r3d);
	}
	
	/**
	 * The map is created only when the lookup finds a category, so an unknown integer leaves the
	 * voxel unchanged.
	 */
	public void setCategoryValue(CategorizedProperty propertyField, int intVal){
		GridPropertyCategory gpc = propertyField.getCategory(intVal);
		if (gpc != null){
			if (this.categoryValues == null)categoryValues = new HashMap<CategorizedProperty, GridPropertyCategory>();
			categoryValues.put(propertyField, gpc);
		}
	}
	
	/**
	 * Same as the integer form but looks the category up by string, and prints a trace line before
	 * the lookup and again when a value is stored.
	 */
	public void setCategoryValue(CategorizedProperty propertyField, String stringValue){
		System.out.println("Setting "+propertyField.getName()+" = "+stringValue+" into Voxel object");
		GridPropertyCategory gpc = propertyField.getCategory(stringValue);
		if (gpc != null){
			if (this.categoryValues == null)categoryValues = new HashMap<CategorizedProperty, GridPropertyCategory>();
			System.out.println("PUTting values of "+gpc.getName()+" = "+gpc.getCatValue()+" for field "+propertyField.getName());
			categoryValues.put(propertyField, gpc);
		}
	}
	
	public boolean hasCategoryValues(){
		if (this.categoryValues != null && this.categoryValues.size() > 0)return true;
		return false;
	}
	
	/**
	 * May return null when no category has been stored yet.
	 */
	public Map<CategorizedProperty, GridPropertyCategory> getCategoryValues(){
		return this.categoryValues;
	}
	
	
	private void setParentGrid(Regular3DGrid r3d){
		parentGrid = r3d;
	}
	
	public long getXi() {
		return xi;
	}
	public void setXi(long xi) {
		this.xi = xi;
	}
	public long getYi() {
		return yi;
	}
	public void setYi(long yi) {
		this.yi = yi;
	}
	public long getZi() {
		return zi;
	}
	public void setZi(long zi) {
		this.zi = zi;
	}
	public Regular3DGrid getParentGrid(){
		return this.parentGrid;
	}
	
	//gets the real space position of the voxel centroid 
	public Vertex3d getVoxelCentroidPosition(){
		return GridUtilities.getVoxelCentroidPosition(this);
	}
	
	public Vertex3d getCentroid(){
		return GridUtilities.getVoxelCentroidPosition(this);
	}
	
	public static Voxel buildVoxel(Regular3DGrid r3d, long xi, long yi, long zi){
		return new Voxel(r3d, xi, yi, zi);
	}
	
	@Override
	public String toString(){
		Vertex3d v3d = this.getVoxelCentroidPosition();
		String s = "VOXEL ["+this.getXi()+","+this.getYi()+","+this.getZi()+"]";
		if (v3d != null)s+= " at ["+v3d.getX()+","+v3d.getY()+","+v3d.getZ()+"]";
		return s;
	}
	
	/**
	 * Requires a parent grid; a voxel built with a null grid fails here.
	 */
	public double getDimX(){
		return this.parentGrid.getDx(); 
	}
	
	public double getDimY(){
		return this.parentGrid.getDy(); 
	}
	
	public double getDimZ(){
		return this.parentGrid.getDz(); 
	}
	
	/**
	 * Gives null both when nothing has been stored and when this property has no entry.
	 */
	public GridPropertyCategory getCategoryValue(CategorizedProperty propertyField){
		if (hasCategoryValues()){
			return this.getCategoryValues().get(propertyField);
		}
		return null;
	}
}
