/*
 * A 160-pixel square button that shows a saved scene configuration's name and screen grab.
 * Clicking it flips its selected flag, loads the configuration with that name into the scene and
 * redraws the 3D view. When it is selected, a larger highlight square is filled after the face is
 * drawn.
 */
package ogms.opengl.scene.menu.components;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import ogms.opengl.ControlPanel;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.GenericButton;

public class ConfigurationButton extends GenericButton
{
  private final Rectangle2D.Double clickBackground;
  private boolean selected;
  private String name;
  private ImageIcon screenGrab;
  private JPanel parent;

  public ConfigurationButton(double x, double y, String name, ImageIcon screenGrab, JPanel parent)
  {
    super(new Rectangle2D.Double(x, y, 160, 160), ControlPanel.SELECTED_ITEM_COLOUR, null);
    // Ten pixels larger than the button on every side, giving a 180 square centred on it; a button
    // at (20, 20) has a highlight spanning 10 to 190.
    clickBackground = new Rectangle2D.Double(x - 10, y - 10, 180, 180);
    selected = false;
    this.setName(name);
    this.screenGrab = screenGrab;
    this.parent = parent;
  }

  @Override
  public void draw(Graphics2D g2d)
  {
    super.draw(g2d);
    g2d.setPaint(Color.BLACK);
    // The name sits 5 pixels in from the left edge and 30 above the bottom; the grab is painted 5
    // pixels in from the top-left corner.
    g2d.drawString(getName(), (int) this.getS().getBounds2D().getMinX() + 5, (int) this.getS().getBounds2D().getMaxY() - 30);
    screenGrab.paintIcon(parent, g2d, (int) this.getS().getBounds2D().getMinX() + 5, (int) this.getS().getBounds2D().getMinY() + 5);
    if (selected)
    {
      g2d.setPaint(ControlPanel.SELECTED_ITEM_COLOUR);
      g2d.fill(clickBackground);
    }
  }

  @Override
  public void invoke()
  {
    // Selection toggles, but the configuration loads on every click, including one that deselects.
    this.setSelected(!this.isSelected());
    GLGeoScene.loadConfig(getName());
    LayerControl3D.getInstance().getSceneManager().refresh3D();
    LayerControl3D.getInstance().getSceneManager().refresh3D();
  }

  @Override
  public String getLabel()
  {
    return null;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
