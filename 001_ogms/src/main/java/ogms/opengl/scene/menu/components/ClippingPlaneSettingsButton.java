package ogms.opengl.scene.menu.components;

import ogms.uicomponents.SettingsButton;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Extends the scene's generic settings button to create a settings button for
 * clipping planes.
 */
public class ClippingPlaneSettingsButton extends SettingsButton
{
  private ClippingPlaneController parent;

  public ClippingPlaneSettingsButton(double x, double y, double w, double h, WindowLayer wl,
          ClippingPlaneController parent)
  {
    super(x, y, w, h, wl);
    this.parent = parent;
  }

  /**
   * Invokes the controller's change from graphic to non-graphic display or vice
   * versa.
   */
  @Override
  public void invoke()
  {
    // Only flips the mode. The panel repaints through the controller's click handling, which
    // refreshes after any button invoke.
    parent.controlTypeSwitch();
  }
}
