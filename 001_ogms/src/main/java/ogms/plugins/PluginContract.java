package ogms.plugins;

import java.util.List;

import ogms.plugins.objects.SimpleGeologicalObject;

/**
 * This is the contract for communication to and from plugins. When building a plugin,
 * this interface must be referrenced and implemented.
 *
 */
public interface PluginContract {
	/**
	 * This method is called once the plugin is loaded into the project. Set up window elements 
	 * should be done here.
	 */
	void init();
	
	/**
	 * This method is called when the generated menu item for the plugin is clicked, i.e. when 
	 * the plugins's analysis is to be displayed.
	 */
	void runMenu();
	
	/**
	 * This method is called when the generated context menu item for the plugin is clicked, 
	 * i.e. when the plugins's analysis is to be displayed. It is provided with the object 
	 * that was right-clicked in the tree.
	 */
	void runContextMenu(SimpleGeologicalObject so);
	
	/**
	 * This method is called when the generated context menu item for the plugin's group is 
	 * clicked, i.e. when the plugins's analysis is to be displayed. It is provided with the 
	 * list of objects the menu was invoked on.
	 */
	void runGroupContextMenu(List<SimpleGeologicalObject> soList);
	
	/**
	 * Closes this plugin. Perform any necessary cleanup here.
	 */
	void close();
}
