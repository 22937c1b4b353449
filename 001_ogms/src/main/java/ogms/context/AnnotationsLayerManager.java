/*
 * Keeps one process-wide list of annotation collections, created when the class loads, and adds
 * each new collection to the session workspace tree as well. Layers come in either as a new
 * collection built from a name and a type, or as an existing collection, where null is ignored.
 * Removal works on the list alone. Name lookup ignores case and returns the first match in
 * insertion order, or null when nothing matches.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;

public class AnnotationsLayerManager {
	
	private static List<AnnotationCollection> layers;
	
	static {
		layers = new ArrayList<AnnotationCollection>();
	}
	
	public static AnnotationCollection addLayer(String layerName, String type){
		AnnotationCollection layer = AnnotationCollection.newInstance(layerName, type);
	    layers.add(layer);
	    SessionWorkspace.addToTree(layer);
	    return layer;
	}
	
	public static void addLayer(AnnotationCollection ac){
		if (ac != null) {
			layers.add(ac);
			SessionWorkspace.addToTree(ac);
		}
	}
	
	public static boolean hasLayers(){
		if (layers != null && layers.size() > 0) {
			return true;
		}
		return false;
	}

	public static List<AnnotationCollection> getLayers() {
		return layers;
	}
	
	public static void removeLayer(AnnotationCollection ac){
		if (layers.contains(ac)) {
			layers.remove(ac);
		}
	}
	
	/**
	 * Empties the list, so the count printed afterwards is always 0.
	 */
	public static void removeLayers(){
		if (layers.size() > 0) {
			layers.clear();
		}
		System.out
				.println("Number of Annotations remaining:" + layers.size());

	}
	
	public static AnnotationCollection getLayer(String name){
		if (hasLayers()) {
			for (AnnotationCollection ac : getLayers()) {
				if (ac.getName().equalsIgnoreCase(name)) {
					return ac;
				}
			}
		}
		return null;
	}


}
