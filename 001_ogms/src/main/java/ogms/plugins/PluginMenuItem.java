package ogms.plugins;

/**
 * One menu item of a plugin: its label and its scope ("mainmenu", "context.borehole",
 * "context.groupborehole", ...).
 */
public class PluginMenuItem {
	private String label;
	private String scope;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
