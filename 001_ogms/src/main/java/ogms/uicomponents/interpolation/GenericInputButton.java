/*
 * Contract for small clickable buttons drawn onto a Graphics2D, each hit-tested by coordinates and
 * then invoked.
 */
package ogms.uicomponents.interpolation;

import java.awt.Graphics2D;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public interface GenericInputButton {

  AuxiliaryAttributes getLayerAttributes();


  void draw(Graphics2D g2d);


  boolean isActive();


  void invoke();


  boolean hitDetect(double x, double y);
  
}
