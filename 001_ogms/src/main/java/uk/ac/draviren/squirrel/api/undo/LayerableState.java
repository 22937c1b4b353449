package uk.ac.draviren.squirrel.api.undo;

/**
 * Holds a snapshot / clone of an undoable object together with a description,
 * for storage in the history state.
 */
public class LayerableState {

	//An instance of an undoable object that represents a layer
	private Undoable u;
	
	//Human readable text for the history list
	private String description;
	
	/**
	 * Keeps the given object by reference. getState hands back that same instance.
	 */
	public LayerableState(Undoable un, String description){
		u = un;
		this.description = description;
	}
	
	public Undoable getState(){
		return u;
	}
	
	public String getDescription(){
		return description;
	}
}
