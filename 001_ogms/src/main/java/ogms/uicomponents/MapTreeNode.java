package ogms.uicomponents;

/**
 * This class is used to wrap objects that can be viewed on a map within the application 
 * in order to be represented in the navigation JTree.
 */

public class MapTreeNode {
	/**
	 * Nodes start visible. A null object marks a category node that carries only a label.
	 */
	private boolean isVisible = true;
	private Object o = null;
	private String label = "";
	
	public MapTreeNode(Object o, String label){
		this.o = o;
		this.label = label;
		this.isVisible = true;
	}
		
	public boolean isVisible(){
		return isVisible;
	}
	
	public void setVisibility(boolean b){
		isVisible = b;
	}
	
	public Object getObject(){
		return o;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setLabel(String text){
		label = text;
	}
}
