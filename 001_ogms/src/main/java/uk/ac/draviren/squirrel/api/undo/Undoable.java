package uk.ac.draviren.squirrel.api.undo;

/**
 * Marker interface declared against objects whose state can be cloned and passed to the UndoManager.
 */
public interface Undoable {	
}
