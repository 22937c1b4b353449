/*
 * Stores a three-dee window's name and other settings in an attribute collection that is created
 * only on first access, so every accessor reaches the attributes through getAuxiliaryAttributes
 * rather than the field itself.
 */
package uk.ac.draviren.squirrel.api.session;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Contains atributes for storing a three-dee window's location, content and orientation
 * 
 */
public class ThreeDeeWindowConfiguration implements Writable, FlexibleAttribution, Named {

  /**
   * Null until getAuxiliaryAttributes first runs; read it only through that method.
   */
  private AuxiliaryAttributes attrs;

  /**
   * default constructor
   */

  public ThreeDeeWindowConfiguration() {

  }

  /**
   * {@inheritDoc}
   */

  public String getName() {
    AuxiliaryAttribute aa = this.getAuxiliaryAttributes().getAuxiliaryAttribute("NAME");
    // A name that was never set yields an empty string rather than null.
    if (aa != null) return aa.getValue();
    else
      return "";
  }

  /**
   * {@inheritDoc}
   */

  public void setName(String s) {
    this.getAuxiliaryAttributes().setAuxiliaryAttribute("NAME", s);
  }

  /**
   * {@inheritDoc}
   */

  public AuxiliaryAttributes getAuxiliaryAttributes() {
    if (attrs == null) attrs = new AuxiliaryAttributes();
    return attrs;
  }
}
