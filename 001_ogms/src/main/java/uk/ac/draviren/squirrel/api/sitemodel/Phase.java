package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * Basic object to represent a Phase.
 *
 */
public class Phase implements Named, FlexibleAttribution, 
    Layerable, ProfileLayerable, Layerable3D
{
  /**
   * Auxiliary attibutes for phase.
   */
  private AuxiliaryAttributes attrs;
  /**
   * Handles linked to phase.
   */
  private Set<String> componentHandles;
  /**
   * Indicate if CSM loaded.
   */
  private boolean csm = false;
  /**
   * MapShape layer.
   */
  private MapShapeLayer shapeBucket = null;
  /**
   * Contaminant colour
   */
  private Color contaminantColour = null; 
  /**
   * Source colour
   */
  private Color sourceColour = null;
  /**
   * Pathway colour
   */  
  private Color pathwayColour = null;
  /**
   * Receptor colour
   */  
  private Color receptorColour = null;
  /**
   * The networkdiagrams associated with this phase.
   */
  private List<NetworkDiagram> networkDiagrams;
    
  /**
   * The StyleCarrier for Sources.
   */
  StyleCarrier sourceStyle;
  
  /**
   * The StyleCarrier for Receptors.
   */
  StyleCarrier receptorStyle;
  
  /**
   * The StyleCarrier for Pathways.
   */
  StyleCarrier pathwayStyle;
  /**
   * The StyleCarrier for Contaminants.
   */
  StyleCarrier contaminantStyle;
  
  /**
   * Constructor.
   */
  public Phase()
  {
    // The attribute store and all four style carriers are created here. The style getters return
    // these fields without a null check.
    attrs = new AuxiliaryAttributes();
    sourceStyle = new StyleCarrier();
    receptorStyle = new StyleCarrier();
    pathwayStyle = new StyleCarrier();
    contaminantStyle =  new StyleCarrier();
  }
  /**
   * Does the Phase contain any model components?.
   * @return true if phase contains components.
   */
  public boolean hasModelComponents()
  {
    // The handle set alone is not enough: until initCSM is called this reports no components, so
    // both containsComponent overloads return false.
    if(componentHandles == null 
        || componentHandles.isEmpty() || !hasCSM())
    {
      return false;
    }
    return true;  
  }
  /**
   * Get all model components using their handle.
   * @return set of component handles
   */
  public Set<String> getModelComponentHandles()
  {
    // Null until the first component is added.
    return componentHandles;
  }  
  /**
   * Add a model component, if component handle is not null.
   * @param m model component
   */
  public void addModelComponent(final ModelComponent m)
  {
    if(m == null || m.getHandle() == null)
    {
      return;
    }
    if(componentHandles == null)
    {
      componentHandles = new HashSet<String>();
    }
    // Handles are stored upper-cased so lookups ignore case; "s1" and "S1" end up as one entry.
    componentHandles.add(m.getHandle().toUpperCase());
  }
  /**
   * Remove model component.
   * @param m model component
   */
  public void removeModelComponent(final ModelComponent m)
  {
    if(m == null || m.getHandle() == null || componentHandles == null)
    {
      return;
    }
    componentHandles.remove(m.getHandle().toUpperCase());
  }

  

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
   * @param name name of component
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
   * Get flexible attributes for component.
   * @return auxiliary attributes
   */
  public AuxiliaryAttributes getAuxiliaryAttributes()
  {
    // Created on demand, so the visibility checks and initialiseDisplaySettings always get a
    // store.
    if(attrs == null)
    {
      attrs = new AuxiliaryAttributes();
    }
    return attrs;
  }
  /**
   * Return name of phase.
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Null when the phase has no CSM_NAME attribute.
    return getName();
  }
  /**
   * Does the phase have a CSM?
   * @return true if yes
   */
  public boolean hasCSM()
  {
    return csm;
  }
  /**
   * Initialise a CSM.
   */
  public void initCSM()
  {
    csm = true;
  }
  /**
   * Clear a CSM.
   */
  public void clearCSM()
  {
    csm = false;
  }
  /**
   * Does the phase contain the model component using object.
   * @param mc model component
   * @return true if does
   */
  public boolean containsComponent(final ModelComponent mc)
  {
    if(            mc != null 
              && hasModelComponents())
    {
      return getModelComponentHandles().contains(mc.getHandle().toUpperCase());
    }
    return false;
  }
  /**
   * Does it contain model component using handle.
   * @param handle model component handle
   * @return true if contains component
   */
  public boolean containsComponent(final String handle)
  {
    if(            handle != null 
              && hasModelComponents())
    {
      // The query is upper-cased to match handles added through the ModelComponent overload.
      return getModelComponentHandles().contains(handle.toUpperCase());
    }
    return false;
  }
  /**
   * Add a new model component handle to phase.
   * @param componentHandle model component handle
   */
  public void addModelComponent(final String componentHandle)
  {
    if(componentHandle == null)
    {
      return;
    }
    if(componentHandles == null)
    {
      componentHandles = new HashSet<String>();
    }
    // Stored upper-cased, like the ModelComponent overload, so containsComponent matches in any
    // case.
    componentHandles.add(componentHandle.toUpperCase());
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public String getLayerLabel()
  {
    return getName();
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public int getLayerType()
  {
    return 8;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public double[] getBounds()
  {
    
    // The sentinels start beyond any real coordinate so the first vertex replaces them. The max
    // sentinels use -MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not the
    // most negative.
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    // setShapeBucket must be called before this method, because the bucket is dereferenced without
    // a null check.
    final boolean includeNoPhaseShapes = true;
    
    // Get all shapes for the phase, including those with no phase attirbutes
    final List<MapShape> phaseShapes = CSMManager.getShapesByPhase(
        this, this.shapeBucket.getShapes(), includeNoPhaseShapes);
    // Loop through shapes and find max / min X and Y values
    if (phaseShapes != null)
    {
      for (final MapShape phaseShape : phaseShapes)
      {
        for (final PointXY  xy : phaseShape.getVertices())
        {
          minX = Math.min(minX, xy.getX());
          minY = Math.min(minY, xy.getY());
          maxX = Math.max(maxX, xy.getX());
          maxY = Math.max(maxY, xy.getY());
        }
      }
    }

    // Get all primitive shapes for the phase, including those with no phase attributes
    final List<PrimitiveShape> primitiveShapes = 
        CSMManager.getPrimitiveShapesByPhase(
            this, this.shapeBucket.getPrimitiveShapes(), includeNoPhaseShapes);
    if (primitiveShapes != null)
    {
      for (final PrimitiveShape ps : primitiveShapes)
      {
        // X runs from the origin to origin plus width. For Y the height may be negative or
        // positive, so the lesser of origin Y and origin Y plus height feeds the min.
        final double psMinX = ps.getOrigin().getX();
        final double psMaxX = ps.getOrigin().getX() + ps.getWidth();
        final double psMaxY = Math.max(ps.getOrigin().getY(), ps.getOrigin().getY() + ps.getHeight());
        final double psMinY = Math.min(ps.getOrigin().getY(), ps.getOrigin().getY() + ps.getHeight());
        
        minX = Math.min(minX, psMinX);
        minY = Math.min(minY, psMinY);
        maxX = Math.max(maxX, psMaxX);
        maxY = Math.max(maxY, psMaxY);
      }
    }

    // Replace any default values with NaN to indicate that nothing was found
    if (minX == Double.MAX_VALUE)
    {
      minX = Double.NaN;
    }
    if (minY == Double.MAX_VALUE)
    {
      minY = Double.NaN;
    }
    if (maxX == -Double.MAX_VALUE)
    {
      maxX = Double.NaN;
    }
    if (maxY == -Double.MAX_VALUE)
    {
      maxY = Double.NaN;
    }

    // The layout is [minX, minY, maxX, maxY].
    final double[] extent = new double[4];
    extent[0] = minX;
    extent[1] = minY;
    extent[2] = maxX;
    extent[3] = maxY;
    return extent;
  }
  /**
   * Set shape bucket.
   * @param shapeBucket set of shapes
   */
  public void setShapeBucket(final MapShapeLayer shapeBucket)
  {
    this.shapeBucket = shapeBucket;
  }
  /**
   * Get colour for component depending on its type.
   * @param mc model component
   * @return colour
   */
  public Color getColourByType(final ModelComponent mc)
  {
    // Black is returned only when there is no COLOUR attribute and the component is none of the
    // four known types.
    Color c = Color.black;
    
    final HashMap<String, AuxiliaryAttribute> attributes = 
                            mc.getAuxiliaryAttributes().getAuxiliaryAttributes();
    
    // If the model component has a COLOUR attribute then that takes
    // priortiy over the default object colour
    if (attributes.containsKey("COLOUR"))
    {
      // The attribute is parsed as a decimal RGB integer, and a non-numeric value throws
      // NumberFormatException. For example, "16711680" (0xFF0000) gives opaque red, because
      // Color(int) keeps only the low 24 bits.
      final String colourStr = 
                         attributes.get("COLOUR").getValue();
      c = new Color(Integer.parseInt(colourStr));
      
    }    
    // If no COLOUR attribute then use default colour depending on object type
    else if(mc instanceof Contaminant)
    {
      return getContaminantColour();
    }
    else if (mc instanceof Source)
    {
      return getSourceColour();
    }
    else if (mc instanceof Pathway)
    {
      return getPathwayColour();
    }
    else if (mc instanceof Receptor)
    {
      return getReceptorColour();
    }

    return c;
  }
  /**
   * Get colour for type of component.
   * @param componentType component type
   * @return colour
   */
  public Color getColour(final String componentType)
  {
    Color c = Color.black;
    // Matching ignores case. A null type throws NullPointerException, and an unknown type gives
    // black.
    if (componentType.equalsIgnoreCase("SOURCE"))
    {
      c = getSourceColour();
    }
    else if (componentType.equalsIgnoreCase("RECEPTOR"))
    {
      c = getReceptorColour();
    }
    else if (componentType.equalsIgnoreCase("PATHWAY"))
    {
      c = getPathwayColour();
    }
    else if (componentType.equalsIgnoreCase("CONTAMINANT"))
    {
      c = getContaminantColour();
    }
    
    return c;
  }
  /**
   * Get default colour for contaminant.
   * @return colour
   */
  public Color getContaminantColour()
  {
    if(contaminantColour == null)
    {
     // While no colour has been set, a new default is returned on each call and the field stays
     // null, so a later setter call takes over.
     return new Color(0xFA8072);
    }
    return contaminantColour;
  }
  
  /**
   * Set default colour for a contaminant.
   * @param cColour colour
   */  
  public void setContaminantColour(final Color cColour)
  {
    contaminantColour = cColour;
  }
  
  /**
   * Get default colour for a source.
   * @return colour
   */
  public Color getSourceColour()
  {
    if(sourceColour == null)
    {
     return new Color(0xDE3163);
    }
    return sourceColour;
  }
  /**
   * Set default colour for source.
   * @param sColour colour
   */
  public void setSourceColour(final Color sColour)
  {
    // Only red, green and blue are copied, so any alpha is dropped and null throws
    // NullPointerException. The contaminant and receptor setters keep the given object and accept
    // null.
    sourceColour = new Color(sColour.getRed(), 
        sColour.getGreen(), sColour.getBlue());
  }
  /**
   * Look up default colour for a pathway.
   * @return colour
   */
  public Color getPathwayColour()
  {
    if(pathwayColour == null)
    {
     return new Color(0xFF8000);
    }    
    return pathwayColour;
  }
  /**
   * Set default colour for a pathway.
   * @param pColour colour
   */  
  public void setPathwayColour(final Color pColour)
  {
    pathwayColour = new Color(pColour.getRed(), 
        pColour.getGreen(), pColour.getBlue());
  }
  /**
   * Get default colour for a receptor.
   * @return colour
   */
  public Color getReceptorColour()
  {
    if(receptorColour == null)
    {
      return new Color(0x8B3333);
    }     
    return receptorColour;
  }
  /**
   * Set default colour for receptor.
   * @param rColour receptor
   */
  public void setReceptorColour(final Color rColour)
  {
    // Passing null restores the default receptor colour.
    receptorColour = rColour;
  }
  /**
   * Are there any network diagrams for phase?
   * @return true if there are some
   */
  public boolean hasNetworkDiagrams()
  {
    // An empty list counts the same as no list.
    if(networkDiagrams != null && networkDiagrams.size() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Add a network diagram.
   * @param nd network diagram. 
   */
  public void addNetworkDiagram(final NetworkDiagram nd)
  {
    if(networkDiagrams == null)
    {
      networkDiagrams = new ArrayList<NetworkDiagram>();
    }
    networkDiagrams.add(nd);
  }

  /**
   * Return a list of network diagrams.
   * @return list of network diagrams.
   */
  public List<NetworkDiagram> getNetWorkDiagrams()
  {
    // Null until the first diagram is added.
    return networkDiagrams;
  }
  
  /**
   * Does network diagram name exist for phase?
   * @param s name to search for
   * @return true if does
   */
  public boolean networkDiagramNameExists(final String s)
  {
    if (networkDiagrams == null)
    {
      return false;
    }
    
    for (final NetworkDiagram nd : networkDiagrams)
    {
      // Names are compared without regard to case. A null search name never matches.
      if (nd.getName().equalsIgnoreCase(s))
      {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Get the StyleCarrier for Sources.
   * @return StyleCarrier)
   */
  public StyleCarrier getSourceStyle()
  {
    return sourceStyle;
  }
  
  /**
   * Get the StyleCarrier for Receptors.
   * @return StyleCarrier)
   */
  public StyleCarrier getReceptorStyle()
  {
    return receptorStyle;
  }

  /**
   * Get the StyleCarrier for Pathways.
   * @return StyleCarrier)
   */
  public StyleCarrier getPathwayStyle()
  {
    return pathwayStyle;
  }
  
  /**
   * Are Sources visible?
   * @return true if they are
   */
  public boolean areSourcesVisible()
  {
    // A missing attribute or null value means hidden. Any value other than "false" (any case)
    // means visible, so "no" counts as visible. The other three visibility checks follow the same
    // rule.
    final AuxiliaryAttribute aa = 
          getAuxiliaryAttributes().getAuxiliaryAttribute(
              "SOURCES_VISIBLE");
    if(aa == null || aa.getValue() == null || 
        aa.getValue().equalsIgnoreCase("false"))
    {
      return false;
      
    }
    return true;
  }
  
  /**
   * Are pathways visible?
   * @return true if they are
   */
  public boolean arePathwaysVisible()
  {
    final AuxiliaryAttribute aa = 
          getAuxiliaryAttributes().getAuxiliaryAttribute(
          "PATHWAYS_VISIBLE");
    if(aa == null || aa.getValue() == null || 
        aa.getValue().equalsIgnoreCase("false"))
    {
      return false;
    }
    
    return true;
  }

  /**
   * Are receptors visible?
   * @return true if they are
   */
  public boolean areReceptorsVisible()
  {    
      final AuxiliaryAttribute aa = 
            getAuxiliaryAttributes().getAuxiliaryAttribute(
            "RECEPTORS_VISIBLE");
      if(aa == null || aa.getValue() == null || 
          aa.getValue().equalsIgnoreCase("false"))
      {
        return false;
      }
    return true;
  }
  
  /**
   * Are contaminants visible?
   * @return true if they are
   */  
  public boolean areContaminantsVisible()
  {    
      final AuxiliaryAttribute aa = 
            getAuxiliaryAttributes().getAuxiliaryAttribute(
            "CONTAMINANTS_VISIBLE");
      if(aa == null || aa.getValue() == null || 
          aa.getValue().equalsIgnoreCase("false"))
      {
        return false;
      }
    return true;
  }
  
    /**
   * Get the StyleCarrier for Contaminants.
   * @return StyleCarrier)
   */
  public StyleCarrier getContaminantStyle()
  {
    return contaminantStyle;
  }

  /**
   * Get the default fill colour of the MapShape.
   * @return the colour for shapes belonging to this phase
   * @param obj the flexible attribution object
   */  
  public Color getDefaultFillColour(final FlexibleAttribution obj)
  {
    // Checks run in the order source, receptor, pathway, contaminant, and the first match wins.
    // Null means the object is none of these. The line colour and stroke methods use the same
    // order.
    if (CSMManager.isSource(obj))
    {
      return this.getSourceStyle().getFillColour();
    }
    if (CSMManager.isReceptor(obj))
    {
      return this.getReceptorStyle().getFillColour();
    }
    if (CSMManager.isPathway(obj))
    {
      return this.getPathwayStyle().getFillColour();
    }
    if (CSMManager.isContaminant(obj))
    {
      return this.getContaminantStyle().getFillColour();
    }
    return null;
  }
  
  /**
   * Get the default line colour of the MapShape.
   * @return the colour for shapes belonging to this phase
   * @param obj the flexible attribution object
   */  
  public Color getDefaultLineColour(final FlexibleAttribution obj)
  {
    if (CSMManager.isSource(obj))
    {
      return this.getSourceStyle().getLineColour();
    }
    if (CSMManager.isReceptor(obj))
    {
      return this.getReceptorStyle().getLineColour();
    }
    if (CSMManager.isPathway(obj))
    {
      return this.getPathwayStyle().getLineColour();
    }
    if (CSMManager.isContaminant(obj))
    {
      return this.getContaminantStyle().getLineColour();
    }
    return null;
  }

  /**
   * Get the default line stroke of the MapShape.
   * @return the stroke for shapes belonging to this phase
   * @param obj the flexible attribution object
   */  
  public Stroke getDefaultLineStroke(final FlexibleAttribution obj)
  {
    if (CSMManager.isSource(obj))
    {
      return StyleUtilities.getStroke(this.getSourceStyle());
    }
    if (CSMManager.isReceptor(obj))
    {
      return StyleUtilities.getStroke(this.getReceptorStyle());
    }
    if (CSMManager.isPathway(obj))
    {
      return StyleUtilities.getStroke(this.getPathwayStyle());
    }
    if (CSMManager.isContaminant(obj))
    {
      return StyleUtilities.getStroke(this.getContaminantStyle());
    }
    return null;
  }

  /**
   * Initialise display settings of the phase to TRUE (make all components visible).
   */
  public void initialiseDisplaySettings()
  {
    // Each flag is stored as the text "TRUE" typed BOOLEAN. The visibility checks read it
    // case-insensitively, so it reads as visible.
    final AuxiliaryAttributes auxAttrs = this.getAuxiliaryAttributes();
    
    final AuxiliaryAttribute as = new AuxiliaryAttribute(
          "SOURCES_VISIBLE", "TRUE");
    as.setDataType(AttributeDataType.BOOLEAN);
    auxAttrs.setAuxiliaryAttribute(as);

    final AuxiliaryAttribute ar = new AuxiliaryAttribute(
          "RECEPTORS_VISIBLE", "TRUE");
    ar.setDataType(AttributeDataType.BOOLEAN);
    auxAttrs.setAuxiliaryAttribute(ar);

    final AuxiliaryAttribute ap = new AuxiliaryAttribute(
          "PATHWAYS_VISIBLE", "TRUE");
    ap.setDataType(AttributeDataType.BOOLEAN);
    auxAttrs.setAuxiliaryAttribute(ap);
    
    final AuxiliaryAttribute ac = new AuxiliaryAttribute(
          "CONTAMINANTS_VISIBLE", "TRUE");
    ac.setDataType(AttributeDataType.BOOLEAN);
    auxAttrs.setAuxiliaryAttribute(ac);
    
    final AuxiliaryAttribute al = new AuxiliaryAttribute(
          "LABELS_VISIBLE", "TRUE");
    al.setDataType(AttributeDataType.BOOLEAN);
    auxAttrs.setAuxiliaryAttribute(al);
  }
}
