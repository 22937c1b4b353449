package uk.ac.draviren.squirrel.api.undo;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;

/**
 * Helper class used to stack states of a cropline
 *
 */
class CroplineUndoer {
	
	/**
	 * Once the list holds this many states, the oldest is dropped before a new one is added.
	 */
	private int maxLevel = 10;	
	
	// keep track of the last n states
	private List<Cropline> history; //list of Cropline clones	
	
	protected void stackUndoable(Cropline cl){
		if (cl==null)
			return;		
		
		if(history == null)
			history = new ArrayList<Cropline>();		
		
		// With 10 states held, an eleventh first removes index 0, which keeps the newest 10.
		if (history.size()==maxLevel)
			history.remove(0);
		
		Cropline clone = deepClone(cl);
		
		history.add(clone);
	}
	
	private Cropline deepClone(Cropline cl){
		Cropline clone = null;
		
		if(cl == null)
			return clone;
			
		clone = new Cropline();
		
		return clone;
	}
}
