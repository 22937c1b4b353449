package uk.ac.draviren.squirrel.api.datamanipulation;

import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;

/**
 * Holds one process-wide selection in static state. Every caller shares it, and no method is
 * synchronized.
 */
public class ObjectSelectionManager {

	/**
	 * Object to store the selection
	 */
	private static GeologicalObjectCollection<GeologicalObject> selection;
	static{
		// Creating the collection here lets clearSelection use it without a null check.
		init();
	}
	
	private static void init(){
		if(ObjectSelectionManager.selection == null){
			ObjectSelectionManager.selection = new GeologicalObjectCollection<GeologicalObject>();
		}
	}

	/**
	 * Clears current selection and adds newObjects as new selection
	 * @param newObjects
	 */
	public static void resetAndAddNewListToSelection(List<? extends GeologicalObject> newObjects){
		// Clearing first means the selection holds only newObjects afterwards. It is left empty if
		// newObjects is null or empty.
		clearSelection();
		addToSelection(newObjects);
	}
	
	/**
	 * Adds objects to current selection
	 * @param objects
	 */
	public static void addToSelection(List<? extends GeologicalObject> objects){
		// Null or empty input leaves the selection unchanged.
		if(objects == null || objects.size() == 0)
			return;
		
		init();
		ObjectSelectionManager.selection.addAll(objects);
	}

	/**
	 * Removes objects from current selection
	 * @param objects
	 */
	public static void removeFromSelection(List<? extends GeologicalObject> objects){
		if(objects == null || objects.size() == 0)
			return;
		
		init();
		ObjectSelectionManager.selection.removeFromList(objects);
	}
	
	/**
	 * Returns true if the geological object is in the selection
	 * @param go	The geological object to be tested
	 * @return
	 */
	public static boolean isInSelection(GeologicalObject go){
		if(ObjectSelectionManager.selection == null || ObjectSelectionManager.selection.size() == 0){
			return false;
		}
		
		return ObjectSelectionManager.selection.hasObject(go);
	}
	
	
	/**
	 * Resets the current selection to have no objects within it reporting the number of objects removed from the selection as an integer
	 *
	 */
	public static int clearSelection(){
		// Returns how many objects were removed, or 0 if the selection was already empty.
		if(!ObjectSelectionManager.selection.hasObjects()){
			return 0;
		}
		int objCount = ObjectSelectionManager.selection.size();
		ObjectSelectionManager.selection.clear();
		return objCount;
	}
	
	/**
	 * Returns a copy of the concrete implementations of the subclasses of GeologicalObject contained within objects that are in the current selection
	 * @param objects
	 * @return
	 */
	public static List<? extends GeologicalObject> getSelectedObjects(List<? extends GeologicalObject> objects){
		// Returns null, not an empty list, when nothing is selected. Otherwise
		// matchListToCollection decides which of objects come back.
		if(!hasSelectedObjects()){
			return null;
		}else{
			return ObjectSelectionManager.selection.matchListToCollection(objects);
		}
	}
	
	/**
	 * Returns a copy of all objects considered to be in the current selection
	 * @return
	 */
	public static List<GeologicalObject> getSelectedObjects(){
		if(ObjectSelectionManager.selection == null){
			return null;
		}else{
			return ObjectSelectionManager.selection.getObjects();
		}
	}

	public static GeologicalObjectCollection<GeologicalObject> getSelectionCollection(){
		return ObjectSelectionManager.selection;
	}
	
	/**
	 * Returns true if there are objects in the current selection
	 * @return
	 */
	public static boolean hasSelectedObjects(){
		if(ObjectSelectionManager.selection == null){
			return false;
		}else{
			return ObjectSelectionManager.selection.hasObjects();
		}
	}
	
	/**
	 * Returns true if there are any cross sections in the current selection
	 * @return
	 */
	public static boolean hasCrossSectionsSelected(){
		if(!hasSelectedObjects()){
			return false;
		}else{
			// The type is passed by name, and the string must match what hasObjectOfType compares
			// against.
			return ObjectSelectionManager.selection.hasObjectOfType("CrossSection");
		}
	}
	
	/**
	 * Returns true if there are any Boreholes in the current selection
	 * @return
	 */
	public static boolean hasBoreholesSelected(){
		if(!hasSelectedObjects()){
			return false;
		}else{
			return ObjectSelectionManager.selection.hasObjectOfType("Borehole");
		}
	}
	
	/**
	 * Returns true if there are any croplines in the current selection
	 * @return
	 */
	public static boolean hasCroplinesSelected(){
		if(!hasSelectedObjects()){
			return false;
		}else{
			return ObjectSelectionManager.selection.hasObjectOfType("Cropline");
		}
	}
	
	/**
	 * Returns true if any Mapped faults are in the selection
	 * @return
	 */
	public static boolean hasMappedFaultsSelected(){
		if(!hasSelectedObjects()){
			return false;
		}else{
			return ObjectSelectionManager.selection.hasObjectOfType("MappedFault");
		}
	}
	
	/**
	 * Returns true if any of the objects is in the selection
	 * 
	 * Note that if objects is null or there are no objects 
	 * in objects, you will get false
	 * 
	 * @param objects	The list to be interrogated
	 * @return
	 */
	public static boolean containsSelectedObjects(List<? extends GeologicalObject> objects){
		// Stops at the first object found in the selection.
		if(!hasSelectedObjects()){
			return false;
		}
		if(objects == null || objects.size() == 0){
			return false;
		}
		for(GeologicalObject go: objects){
			if(isInSelection(go)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a subset of the current selection representing those objects with one of the interior types being 'CrossSection'
	 * @return
	 */
	public static List<CrossSection> getSelectedCrossSections(){
		if(!hasSelectedObjects()){
			return null;
		}else{
			// The cast is unchecked. It relies on getSubsetByType returning only objects of the
			// named type; the same holds for the other getSelected methods.
			return (List<CrossSection>)ObjectSelectionManager.selection.getSubsetByType("CrossSection");
		}
	}
	
	/**
	 * Returns a subset of the current selection representing those objects with one of the interior types being 'MappedFault'
	 * @return
	 */
	public static List<MappedFault> getSelectedMappedFaults(){
		if(!hasSelectedObjects()){
			return null;
		}else{
			return (List<MappedFault>)ObjectSelectionManager.selection.getSubsetByType("MappedFault");
		}
	}
	
	/**
	 * Returns a subset of the current selection representing those objects with one of the interior types being 'Cropline'
	 * @return
	 */
	public static List<Cropline> getSelectedCroplines(){
		if(!hasSelectedObjects()){
			return null;
		}else{
			return (List<Cropline>)ObjectSelectionManager.selection.getSubsetByType("Cropline");
		}
	}
	
	/**
	 * Returns a subset of the current selection representing those objects with one of the interior types being 'Borehole'
	 * @return
	 */
	public static List<Borehole> getSelectedBoreholes(){
		if(!hasSelectedObjects()){
			return null;
		}else{
			return (List<Borehole>)ObjectSelectionManager.selection.getSubsetByType("Borehole");
		}
	}


}//end ObjectSelectionManager
