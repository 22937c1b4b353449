package uk.ac.draviren.squirrel.api.sitemodel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Basic object to represent a Pathway.
 *
 */
public class Pathway implements ModelComponent, Named, FlexibleAttribution
{
  /**
   * Auxiliary attributes.
   */
  private AuxiliaryAttributes attrs = new AuxiliaryAttributes();
  /**
   * Get name attribute;
   * @return name
   */
  public String getName()
  {
    // Stays null when the CSM_NAME attribute is absent, so callers must handle a missing name.
    String retVal = null;
    if(attrs != null)
    {
      final AuxiliaryAttribute attr = 
          attrs.getAuxiliaryAttribute("CSM_NAME");
      if(attr != null)
      {
        return attr.getValue();
      }
    }
    return retVal;
  }
  /**
   * Set name attribute.
   * @param name name of component
   */
  public void setName(final String name)
  {
    // Re-creates the attribute store if it is null, so setting a name always has a store to write
    // into.
    if(attrs == null)
    {
      attrs = new AuxiliaryAttributes();
    }
    attrs.setAuxiliaryAttribute("CSM_NAME", name);
  }
  /**
   * Get flexible attributes for component.
   * @return auxiliary attributes
   */
  public AuxiliaryAttributes getAuxiliaryAttributes()
  {
    return attrs;
  }
  /**
   * Get model description.
   * @return get description
   */
  public String getDescription()
  {
    String retVal = null;
    if(attrs != null)
    {
      final AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute(
          "CSM_DESCRIPTION");
      if(attr != null)
      {
        return attr.getValue();
      }
    }
    return retVal;
  }
  /**
   * Set model description.
   * @param d description of model
   */
  public void setDescription(final String d)
  {
    this.attrs.setAuxiliaryAttribute(
        "CSM_DESCRIPTION", d);
  }
  /**
   * Get model handle.
   * @return model handle
   */
  public String getHandle()
  {
    String retVal = null;
    if(attrs != null)
    {
      final AuxiliaryAttribute attr = 
          attrs.getAuxiliaryAttribute("CSM_HANDLE");
      if(attr != null)
      {
        return attr.getValue();
      }
    }
    return retVal;
  }
  /**
   * Set model handle.
   * @param h handle of model
   */
  public void setHandle(final String h)
  {
    if(attrs == null)
    {
      attrs = new AuxiliaryAttributes();
    }
    attrs.setAuxiliaryAttribute("CSM_HANDLE", h);
  }
  /**
   * Return handle and name.
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // String.valueOf keeps a missing handle from throwing. Handle "P1" with name "Leak" gives "P1
    // [Leak]"; with no name it gives "P1 [null]".
    final StringBuilder sb = new StringBuilder(String.valueOf(getHandle())).append(" [");
    sb.append(getName()).append("]");
    return sb.toString();
  }
}
