/*
 * Base for named scene groups that open a settings panel; closing the panel removes the menu entry
 * keyed by the object's name, and each GLNode added as a child gets a primary-click action that
 * shows this object in the object explorer.
 */
package ogms.opengl.glgeologicalobjects;

import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.GLSettable;
import ogms.opengl.scene.menu.panels.ObjectExplorer;
import ogms.opengl.shapes.GLNode;

/**
 * A part of a scene that can be controlled.
 * 
 * @see GLGeoScene
 * @see GLGroup
 */
public abstract class GLGeologicalObject extends GLGroup implements GLSettable {
  private String name;

  public GLGeologicalObject(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public abstract void openSettingsPanel();

  public void closeSettingsPanel() {
    GLGeoScene.getMenu().remove(getName());
  }

  @Override
  public synchronized void addNode(Drawable n) {
    super.addNode(n);
    if (n instanceof GLNode) {
      // Captured so the click action refers to this group rather than to the anonymous Runnable.
      final GLGeologicalObject data = this;
      ((GLNode) n).onMousePrimaryClicked(new Runnable() {
        @Override
        public void run() {
          GLGeologicalObject[] listData = {data};
          ObjectExplorer.getInstance(null).setListData(listData);
        }
      });
    }
  }

}
