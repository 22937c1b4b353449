package uk.ac.draviren.squirrel.api.undo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Centralise the undo management for Undoable objects
 *
 *
 */
public class UndoManager {
	
	/**
	 * History is kept per object, keyed by the Undoable itself, so lookups depend on its equals
	 * and hashCode.
	 */
	private static HashMap<Undoable, List<LayerableState>> stackLayers = new HashMap<Undoable, List<LayerableState>>();

	private static int maxHistory = 10;
	
	/**
	 * Counts the states before the current contents. 0 means nothing to undo. states.size() means
	 * the current contents have no snapshot yet.
	 */
	private static HashMap<Undoable, Integer> stackPositions = new HashMap<Undoable, Integer>();
	
	public static void reset(){
		//prevents any operations being carried over...
		stackLayers = new HashMap<Undoable, List<LayerableState>>();
		stackPositions = new HashMap<Undoable, Integer>();
	}
	
	//TODO stacking has to be triggered as soon as something is added, removed or modified rather than being called explicitly like here
	public static void stackUndoable(Undoable u, String description){
		
		if (!stackLayers.containsKey(u)){
			//not stacked yet, so create a new entry here
			stackLayers.put(u, new ArrayList<LayerableState>());
			stackPositions.put(u, 0);
		}
		
		List<LayerableState> states = stackLayers.get(u);
		int position = stackPositions.get(u);
		
		// Entries from position onward are dropped, discarding any redo branch. Example: 3 states
		// at position 1 leaves only state 0.
		if (position <= states.size()-1){
			while (states.size()-1 >= position){
				System.out.println("Trimming history back before adding new state");
				states.remove(states.size()-1); // trim off from last position without remembering...
			}
		}
		
		// At ten states the oldest is removed and position is moved down so it still points at the
		// same states.
		if (states.size()==maxHistory){
			states.remove(0);
			position--;
		}
		
		Undoable stateObj = null;

		stateObj = CloneFactory.makeClone(u);
	
		LayerableState state = new LayerableState(stateObj, description);
		
		states.add(state);
		
		position ++;
		
		stackPositions.put(u, position);
	}
	
	public static void undo(Undoable u){

		// u must have been stacked first. Otherwise no position is stored for it, so check canUndo
		// before calling.
		int position = stackPositions.get(u);
		
		List<LayerableState> states = stackLayers.get(u);
		
		if (position <= 0){
			System.out.println("No more undos....");
			return;
		}

		//If at the end of the stack then the 'current' state hasn't been added, therefore need to do that first
		if (position == states.size()){
			stackUndoable(u, "Undo");
			position = stackPositions.get(u);
			position--;
		}
		
		System.out.println("undoing - "+states.get(position-1).getDescription());
		
		CloneFactory.pasteClone(u, states.get(position-1));
		
		position--;
		
		stackPositions.put(u, position);
	}

	public static void redo(Undoable u){
		
		int position = stackPositions.get(u);
		
		List<LayerableState> states = stackLayers.get(u);
		
		// Redo needs a state after position.
		if (position >= states.size() -1){
			System.out.println("No more redos....");
			return;
		}
		
		int nextPosition = position+1;
		
		System.out.println("redoing - "+states.get(nextPosition).getDescription());
		
		CloneFactory.pasteClone(u, states.get(nextPosition));
	
		position ++;
		
		stackPositions.put(u, position);
	}		
	
	public static boolean canUndo(Undoable u){
		
		// Unknown objects, and every object after reset, report nothing to undo.
		if (stackPositions == null || stackPositions.size()==0)
			return false;
		
		if (!stackPositions.containsKey(u))
			return false;
		
		int position = stackPositions.get(u);
		
		if (position <= 0){
			return false;
		}
		return true;
	}
	
	public static boolean canRedo(Undoable u){
		if (stackPositions == null || stackPositions.size()==0)
			return false;
		
		if (!stackPositions.containsKey(u))
			return false;
		
		int position = stackPositions.get(u);
		
		List<LayerableState> states = stackLayers.get(u);
		
		if (position >= states.size() -1){
			return false;
		} else {
			return true;
		}
	}
	
}
