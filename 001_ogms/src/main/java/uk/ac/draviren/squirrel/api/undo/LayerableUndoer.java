package uk.ac.draviren.squirrel.api.undo;

import java.util.List;

/**
 * Helper class used to stack/undo/redo a layer...
 * 
 * Not implemented yet...
 *
 */
class LayerableUndoer {

	private int maxHistory = 10;

	private int position = 0;

	private Undoable u = null;

	// history of layer states
	private List<LayerableState> states;

	/**
	 * Keeps the undoable it was created for by reference.
	 */
	LayerableUndoer(Undoable un){
		this.u = un;
	}
}
