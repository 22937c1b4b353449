package uk.ac.draviren.squirrel.api.annotations;

import java.awt.Cursor;

/**
 * Types of selections available to the user for a basic shape
 * 
 * Each somehow effects the display of or movement of the shape under different conditions
 */

public enum ShapeEditAction {
		/**
		 * This cursor is shown by hit while the pointer is over that part of the active shape.
		 */
		MOVE (new Cursor(Cursor.MOVE_CURSOR)),
		ROTATE (new Cursor(Cursor.HAND_CURSOR)),
		SETTINGS (new Cursor(Cursor.HAND_CURSOR)),
		STRETCH_X (new Cursor(Cursor.E_RESIZE_CURSOR)),
		STRETCH_Y (new Cursor(Cursor.N_RESIZE_CURSOR)),
		STRETCH_XY (new Cursor(Cursor.CROSSHAIR_CURSOR)),
		TEXT (new Cursor(Cursor.MOVE_CURSOR)),
		CONTAIN (new Cursor(Cursor.DEFAULT_CURSOR));
		
		private Cursor associatedCursor;
		
		ShapeEditAction(Cursor ac) {
			associatedCursor = ac;
		}
		
		public Cursor getAssociatedCursor() {
			return associatedCursor;
		}
		
	}
