package ogms.uicomponents.stratigraphy;

/**
 * <code>Reorderable</code> is implemented by components whose items can be moved
 * from one position to another.
 */
public interface Reorderable {
		//-- Methods
	public void reorder(int fromIndex, int toIndex);
}//end of interface<Reorderable>
