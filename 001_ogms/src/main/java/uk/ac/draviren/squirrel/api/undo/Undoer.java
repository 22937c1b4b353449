package uk.ac.draviren.squirrel.api.undo;

import java.util.HashMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;

/**
 * 
 * Centralise the undo management for GeologicalObjects
 *
 *
 */
public class Undoer {
	
	/**
	 * One undoer per cross section, keyed by the section object and created on first stack.
	 */
	private static HashMap<CrossSection, CrossSectionUndoer> crossSections = new HashMap<CrossSection, CrossSectionUndoer>();
	
	/**
	 * Drops all histories. canUndo and canRedo return false until a section is stacked again.
	 */
	public static void reset(){
		//prevents any operations being carried over...
		crossSections = new HashMap<CrossSection, CrossSectionUndoer>();
	}
	
	//TODO stacking has to be triggered as soon as something is added, removed or modified rather than being called explicitly like here
	public static void stackUndoable(GeologicalObject go, String description){
		if (go == null)
			return;
		
		// Other geological objects are ignored.
		if (go instanceof CrossSection)
			stackUndoable((CrossSection)go, description);
	}
	
	private static void stackUndoable(CrossSection cs, String description){
		CrossSectionUndoer csu = crossSections.get(cs);
		
		if (csu == null){
			csu = new CrossSectionUndoer(cs);
			crossSections.put(cs, csu);
		}
		
		csu.stackUndoable(description);
	}
	
	public static boolean canUndo(CrossSection cs) {
		
		CrossSectionUndoer csu = crossSections.get(cs);
		// A section that was never stacked has nothing to undo. undo and redo do nothing for it.
		if (csu==null){
			return false;
		}
		return csu.canUndo();
	}
	
	public static void undo(CrossSection cs) {
		System.out.println("Undoer.undo(CrossSection)");
		CrossSectionUndoer csu = crossSections.get(cs);
		
		if (csu==null)
			return;
		
		csu.undo();
	}
	
	public static void redo(CrossSection cs) {
		CrossSectionUndoer csu = crossSections.get(cs);
		
		if (csu==null)
			return;
		
		csu.redo();
	}
	
	public static boolean canRedo(CrossSection cs) {
		CrossSectionUndoer csu = crossSections.get(cs);
		
		if (csu==null)
			return false;
		
		return csu.canRedo();
	}
	
}
