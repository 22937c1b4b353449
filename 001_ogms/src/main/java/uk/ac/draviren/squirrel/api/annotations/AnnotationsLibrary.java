package uk.ac.draviren.squirrel.api.annotations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Stores the SVG graphics and shape paths available to annotations.
 */

public class AnnotationsLibrary {
	
	/**
	 * These are static registries shared by every caller. The getters return the live lists, and
	 * the setters replace them by reference.
	 */
	private static List<VectorGraphic> vectorGraphics = new ArrayList<VectorGraphic>();
	private static List<ShapePath> shapes = new ArrayList<ShapePath>();
	
	
	public static List<VectorGraphic> getVectorGraphics() {
		return vectorGraphics;
	}
	
	public static void setVectorGraphics(List<VectorGraphic> vecGraphics){
		vectorGraphics = vecGraphics;
	}
	
	/**
	 * 
	 * @param vg (add vg to list)
	 */
	public static void addVectorGraphic(VectorGraphic vg){ 
		vectorGraphics.add(vg);
	}
	
	/**
	 * search the .svg file name
	 * @param name .svg file name
	 * @return VectorGraphic
	 */
	public static VectorGraphic getVectorGraphic(String name){
		VectorGraphic vg;
		
		if(vectorGraphics.size()>0){
			for(Iterator<VectorGraphic> iterator = vectorGraphics.iterator(); iterator.hasNext();){
			 vg = iterator.next();	
			 // Matches the whole name ignoring case, and the first match wins. Returns null when
			 // nothing matches, including when the list is empty.
			 if(vg.getName().equalsIgnoreCase(name)) return vg;
			}
		}
		
		System.out.println("Matching .svg file is missing.....");
		return null;
	}
	
	public static List<ShapePath> getShapes() {
		return shapes;
	}
	
	public static void setShapes(List<ShapePath> sh){
		shapes = sh;
	}

	/**
	 * 
	 * @param shape (add shape to list)
	 */
	public static void addShape(ShapePath shape){ 
		shapes.add(shape);
	}
	
	/**
	 * search the .ghsp file name
	 * @param name .ghsp file name
	 * @return ShapePath
	 */
	public static ShapePath getShape(String name){
		
		if(shapes.size()>0){
			for(ShapePath s : shapes){
			 // The name matches with or without the .ghsp extension, ignoring case. For example,
			 // "arrow" and "ARROW.ghsp" both find a shape named "arrow.ghsp".
			 if(s.getName().equalsIgnoreCase(name) || s.getName().equalsIgnoreCase(name+".ghsp")) return s;
			}
		}
		
		System.out.println("Matching .ghsp file is missing..... "+ name);
		return null;
	}
	
}
