/*
 * A checkbox that ties one clipping plane's clipping flag to the visibility of its window layer,
 * then redraws the 3D scene.
 */
package ogms.opengl.scene.menu.components;

import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.quad.ClippingPlane;
import ogms.uicomponents.CheckboxButton;

/**
 * Extends the scene's generic checkbox for clipping planes.
 */
public class ClippingPlaneCheckboxButton extends CheckboxButton
{
  private ClippingPlane cp;
  
  public ClippingPlaneCheckboxButton(double x, double y, double w, double h, WindowLayer3D wl, ClippingPlane cp)
  {
    super(x, y, w, h, wl);
    this.cp = cp;
  }
  
  @Override
  public void invoke()
  {
    super.invoke();
    // Read after super.invoke() has run, so clipping matches the layer's visibility at that
    // moment.
    cp.setClipping(getW().isVisible());
    LayerControl3D.getInstance().getSceneManager().refresh3D();
  }
}
