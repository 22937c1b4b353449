package ogms.opengl.scene.menu.components;

import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.DeleteButton;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Extends the scene's generic delete button to create a delete button for
 * clipping planes.
 */
public class ClippingPlaneDeleteButton extends DeleteButton
{
  private ClippingPlaneController cpc;

  public ClippingPlaneDeleteButton(double x, double y, double w, double h, WindowLayer wl,
          ClippingPlaneController cpc)
  {
    super(x, y, w, h, wl);
    this.cpc = cpc;
  }

  @Override
  public void invoke()
  {
    // Passes true so the controller also removes itself from the clipping panel, then redraws the
    // scene without the plane.
    cpc.remove(true);
    LayerControl3D.getInstance().getSceneManager().refresh3D();
  }
}
