package ogms.opengl.scene.menu.components;

/**
 * Used to detail which type of clipping plane control has been used at any one
 * time.
 */
public enum ClippingPlaneControlType
{
  /**
   * One value per adjustable property; THICKNESS buttons are created only for slice planes.
   */
  X,
  Y,
  AZIMUTH,
  THICKNESS;
}
