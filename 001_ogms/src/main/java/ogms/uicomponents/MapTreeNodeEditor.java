package ogms.uicomponents;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

/**
 * Provides an editor for tree table cells which allows the user to set the visibility 
 * of objects within the tree via the use of a check box.
 */

public class MapTreeNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private JCheckBox checkbox;
	private MapTreeNode mapNode;
	private MapTreeRenderer renderer = new MapTreeRenderer();
	 
	 /**
	  * Gets the component used for editing, in this case a JCheckBox
	  */
	  
	 public Component getTreeCellEditorComponent(JTree tree, Object value,boolean selected, boolean expanded,boolean leaf, int row){
		 // Reuses the tree renderer's component so editing looks the same as display. This relies
		 // on that component being a JPanel whose first child is the check box.
		 DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		 mapNode = (MapTreeNode)node.getUserObject();
		 Component editor = renderer.getTreeCellRendererComponent(tree, value,true, expanded, leaf, row, true);
		 JPanel panel = (JPanel)editor;
		 checkbox = (JCheckBox)panel.getComponent(0);
		 
		 // Any change of the box ends editing at once, so the new visibility is committed without
		 // a further click.
		 ItemListener itemListener = new ItemListener() {
			 public void itemStateChanged(ItemEvent itemEvent) {
				 if(stopCellEditing()) {
					 fireEditingStopped();
				 }
			 }
		 };
		 
		 checkbox.addItemListener(itemListener);
		 return editor;
	}
	 
	/**
	 * Returns the value contained in the editor
	 */
	
	public Object getCellEditorValue() {
		// Writes the box state into the existing node and returns that same node, so the tree
		// keeps its user object.
		mapNode.setVisibility(checkbox.isSelected());
		return mapNode;
	}
	
	/**
	 * Ascertains whether the cell is editable or not.
	 */
	
	public boolean isCellEditable(EventObject anEvent) {
		// Any mouse event with at least one click, and any non-mouse event, starts editing.
		if (anEvent instanceof MouseEvent) {
			int i = ((MouseEvent)anEvent).getClickCount();
			if(i >= 1){
				return true;
			}else{
				return false;
			}
		}
		
		else{
			return true;
		}
	}
}
