/*
 * Implemented by scene objects that can open their own settings panel.
 */
package ogms.opengl.scene.menu;

public interface GLSettable {
	
	public void openSettingsPanel();
	
}
