package uk.ac.draviren.squirrel.api.undo;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * Helper class used to stack/undo/redo a cross section
 *
 */
class CrossSectionUndoer {
	
	/**
	 * Caps the number of stored states. The oldest is dropped first.
	 */
	private int maxHistory = 10;
	
	/**
	 * Index in states of the state now shown. After stacking it points at the last entry.
	 */
	private int position = 0;
	
	private CrossSection cs = null;
	
	// keep track of the last n states of the cross section
	private List<CrossSectionState> states; 
	
	CrossSectionUndoer(CrossSection cs){
		this.cs = cs;
	}
	
	public void stackUndoable(String description){
		System.out.println(">>>>> Stack undoable "+description);
		
		if(states == null)
			states = new ArrayList<CrossSectionState>();
		
		if (states.size()==maxHistory)
			states.remove(0);
		
		if (position < states.size()-1){
			while (states.size()-1 > position -1){
				System.out.println("Trimming history back before adding new state");
				states.remove(states.size()-1); // trim off from last position without remembering...
			}
		}
		
		//If there is an undo at the end then discard it, otherwise keep adding
		if (states!=null && !states.isEmpty()){
			// A trailing entry described as "undo" (case ignored) is the snapshot that undo()
			// stacked. It is removed before a new edit is stacked.
			if (states.get(states.size()-1).getDescription().equalsIgnoreCase("undo")){
				states.remove(states.size()-1);
				System.out.println("removing undo from stack");
			}
		}
		
		CrossSection stateObj = CrossSectionCloneFactory.makeClone(cs);
		CrossSectionState state = new CrossSectionState(stateObj, description);
		states.add(state);
		
		//force position back to last item on stack
		position = states.size()-1;
	}
	
	public void undo(){

		//if at the end then the current state needs stacking as an undo first, otherwise it is not recoverable
		if (position == states.size()-1){
			System.out.println("adding undo to stack");
			Undoer.stackUndoable(this.cs, "Undo");
		} 
		

		if (position <= 0 )
			return;


		CrossSectionCloneFactory.pasteClone(cs, states.get(position-1).getState());

		position--;
	}	
	
	public boolean canUndo(){
		if (states==null || states.size()==0)
			return false;
		
		if (position>=0 && (position!=0 || position == states.size()-1) ){
			return true;
		}
		
		return false;
	}
	
	public void redo(){
		System.out.println("CrossSectionUndoer.redo(), stepping frowards from position "+position);
		// Redo needs an entry after position.
		if (position >= states.size() -1 )
			return;
		
		int nextPosition = position+1;

		CrossSectionCloneFactory.pasteClone(cs, states.get(nextPosition).getState());
	
		position ++;
	}
	
	public boolean canRedo(){
		if (states == null || position >= states.size() -1){
			return false;
		} else {
			return true;
		}
	}
}
