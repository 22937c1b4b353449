package ogms.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * A plugin read from the descriptor (goml) file in a plugin jar: its name, main class, the jar it
 * lives in, its menu items and, once loaded, the running instance of its contract.
 */
public class Plugin {
	private String name;
	private String className;
	private String jarFileName;
	private List<PluginMenuItem> menuItems = new ArrayList<PluginMenuItem>();
	private PluginContract pluginContract;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getJarFileName() {
		return jarFileName;
	}

	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}

	public List<PluginMenuItem> getMenuItems() {
		return menuItems;
	}

	public void addMenuItem(PluginMenuItem menuItem) {
		menuItems.add(menuItem);
	}

	public PluginContract getPluginContract() {
		return pluginContract;
	}

	public void setPluginContract(PluginContract pluginContract) {
		this.pluginContract = pluginContract;
	}

	/**
	 * Closes the plugin's contract if it has been loaded.
	 */
	public void close() {
		if (pluginContract != null) {
			pluginContract.close();
		}
	}
}
