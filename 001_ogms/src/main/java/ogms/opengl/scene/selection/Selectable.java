package ogms.opengl.scene.selection;

/**
 * Objects that can be selected and passed as input to any custom event handlers.
 */
public interface Selectable
{
	
	/**
	 * Each on... method takes the action to run for one mouse event on this object; the matching
	 * capitalised method below is the one SelectionScene calls when that event reaches the node.
	 */
	void onMousePrimaryClicked(Runnable func);
	void onMousePrimaryPressed(Runnable func);
	void onMousePrimaryReleased(Runnable func);
	
	void onMouseSecondaryClicked(Runnable func);
	void onMouseSecondaryPressed(Runnable func);
	void onMouseSecondaryReleased(Runnable func);
	
	void onMouseWheelUp(Runnable func);
	void onMouseWheelDown(Runnable func);
	void onMouseWheelClicked(Runnable func);
	void onMouseWheelPressed(Runnable func);
	void onMouseWheelReleased(Runnable func);
	
	void onMouseEntered(Runnable func);
	void onMouseExited(Runnable func);
	void onMouseMoved(Runnable func);
	
	//mouse and keyboard / handle performed actions
	void MousePrimaryClicked();
	void MousePrimaryPressed();
	void MousePrimaryReleased();
	
	void MouseSecondaryClicked();
	void MouseSecondaryPressed();
	void MouseSecondaryReleased();
	
	void MouseWheelUp();
	void MouseWheelDown();
	void MouseWheelClicked();
	void MouseWheelPressed();
	void MouseWheelReleased();
	
	/**
	 * SelectionScene calls MouseExited on the previous node before MouseEntered on the new one,
	 * and only when the selection changes between frames.
	 */
	void MouseEntered();
	void MouseExited();
	void MouseMoved();
	
	//whether or not executeables run
	boolean isSelectable();
	void setSelectable(boolean selectable);
	
}
