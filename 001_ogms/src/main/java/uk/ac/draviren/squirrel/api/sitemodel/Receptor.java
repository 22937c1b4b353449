package uk.ac.draviren.squirrel.api.sitemodel;

import java.util.Set;
import java.util.TreeSet;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Basic object to represent a Receptor.
 *
 */
public class Receptor implements ModelComponent, Named, FlexibleAttribution
{
  /**
   * Auxiliary attributes for receptor.
   */
  private AuxiliaryAttributes attrs = new AuxiliaryAttributes();
  /**
   * Set of aquifer rock codes associated with receptor (optional).
   */
  private Set<String> aquiferRockCodes;

  /**
   * Get name attribute.
   * @return name
   */
  public String getName()
  {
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
   * @param name name
   */
  public void setName(final String name)
  {
    if(attrs == null)
    {
      attrs = new AuxiliaryAttributes();
    }
    attrs.setAuxiliaryAttribute("CSM_NAME", name);
  }
  
  /**
   * Set if receptor is an aquifer.
   * @param aq true if aquifer
   */
  public void setAquifer(final boolean aq)
  {
    // Re-creates the store if it is null, so the flag can always be written.
    if(attrs == null) 
    {
      attrs = new AuxiliaryAttributes();
    } 
    if(aq)
    {
      // Stored as text, and isAquifer compares it to "true" ignoring case.
      attrs.setAuxiliaryAttribute("AQUIFER", "true");
    }
    else
    {
      attrs.setAuxiliaryAttribute("AQUIFER", "false");
    }
  }

  /**
   * Get all auxiliary attributes for receptor.
   * @return auxiliary attributes
   */
  public AuxiliaryAttributes getAuxiliaryAttributes()
  {
    return attrs;
  }
  /**
   * Get description of receptor.
   * @return description
   */
  public String getDescription()
  {
    String retVal = null;
    if(attrs != null)
    {
      final AuxiliaryAttribute attr = 
          attrs.getAuxiliaryAttribute("CSM_DESCRIPTION");
      if(attr != null)
      {
        return attr.getValue();
      }
    }
    return retVal;
  }
  /**
   * Set description of receptor.
   * @param d description
   */
  public void setDescription(final String d)
  {
    attrs.setAuxiliaryAttribute(
        "CSM_DESCRIPTION", d);
  }
  
  /**
   * Get handle of model.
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
   * Set handle of model.
   * @param handle model handle
   */
  public void setHandle(final String handle)
  {
    if(attrs == null)
    {
      attrs = new AuxiliaryAttributes();
    }
    attrs.setAuxiliaryAttribute("CSM_HANDLE", handle);
  }
  /**
   * Return concatenation of handle and name. 
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Handle "R1" with name "Well" gives "R1 [Well]". A missing handle or name prints as "null".
    final StringBuilder sb = new StringBuilder(String.valueOf(getHandle())).append(" [");
    sb.append(getName()).append("]");
    return sb.toString();
  }
  
  /**
   * Is receptor an aquifer?
   * @return true if receptor is an aquifer
   */
  public boolean isAquifer()
  {
    if(attrs != null)
    {
      final AuxiliaryAttribute attr = 
          attrs.getAuxiliaryAttribute("AQUIFER");
      // A missing AQUIFER attribute means the receptor is not an aquifer.
      if(attr != null && 
          attr.getValue().equalsIgnoreCase("true"))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Get aquifer rock unit codes.
   * 
   * @return aquifer rock unit codes
   */
  public Set<String> getAquiferRockCodes()
  {
    return aquiferRockCodes;
  }

  /**
   * Set aquifer rock unit codes.
   * 
   * @param aquiferRockCodes the aquifer rock unit codes
   */
  public void setAquiferRockCodes(final Set<String> aquiferRockCodes)
  {
    // The caller's set is kept by reference, not copied. Later changes on either side are shared,
    // and addAquiferRockCode writes into that set.
    this.aquiferRockCodes = aquiferRockCodes;
  }
  
  /**
   * Add a new aquifer rock code.
   * @param rockCode rock code
   */
  public void addAquiferRockCode(final String rockCode)
  {
    if(aquiferRockCodes == null)
    {
      // A TreeSet keeps codes sorted and drops duplicates. With natural ordering a null code
      // throws NullPointerException.
      aquiferRockCodes = new TreeSet<String>();
    }
    aquiferRockCodes.add(rockCode);
  }
  
  /**
   * Does the receptor have aquifer rock codes?
   * @return true if does
   */
  public boolean hasAquiferRockCodes()
  {
    // True for any non-null set, even an empty one.
    if(aquiferRockCodes != null)
    {
      return true;
    }
    return false;
  }

  
}
