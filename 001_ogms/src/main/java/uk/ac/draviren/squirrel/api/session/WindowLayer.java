package uk.ac.draviren.squirrel.api.session;

import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Holds display attributes for a data layer.
 * 
 * 
 * 
 */
public class WindowLayer implements FlexibleAttribution, Named {

  /**
   * label to identify the on-off attribute
   */

  public static final String ON_OFF_ATTRIBUTE = "ON_OFF_ATTRIBUTE";

  /**
   * label to identify the transparency attribute
   */

  public static final String TRANSPARENCY = "TRANSPARENCY";

  /**
   * label to identify the type attribute
   */

  public static final String TYPE = "TYPE";

  // Numeric window layer types, counting up from 0; these match the values returned by Layerable.getLayerType()

  public static final int BOREHOLE = 0;
  /**
   * These values are stored in the TYPE attribute through setType, so renumbering one changes the
   * meaning of any type already stored.
   */
  public static final int CROSS_SECTION = 1;
  public static final int IMAGE = 2;
  public static final int BASEMAP = 3;
  public static final int GRATICULE = 4;
  public static final int LAYER_MODEL = 5;
  public static final int SITE_BOUNDARY = 6;
  public static final int SHAPE_LAYER = 7;
  public static final int CSM_PHASE = 8;
  public static final int WMS = 9;
  public static final int ANCHOR_IMAGE = 10;
  public static final int POINT_LAYER = 11;
  public static final int ANNOTATIONS = 12;

  /**
   * Unlike ThreeDeeWindowConfiguration, the name is held in a field here, not among the auxiliary
   * attributes.
   */
  private String name;

  private AuxiliaryAttributes attrs;

  private Layerable layer;

  /**
   * default constructor
   */

  public WindowLayer() {

  }

  /**
   * {@inheritDoc}
   */

  public AuxiliaryAttributes getAuxiliaryAttributes() {
    // Attributes are created on first access, so this never returns null. Every accessor below
    // relies on that.
    if (attrs == null) attrs = new AuxiliaryAttributes();
    return attrs;
  }

  /**
   * @return data model interface of this window layer
   */

  public Layerable getLayer() {
    return layer;
  }

  /**
   * @param d replacement layerable for this window layer
   */

  public void setLayer(Layerable d) {
    layer = d;
  }

  /**
   * Sets the on-off attribute to indicate whether this window layer should be displayed on the relevant GUI components
   * 
   * @param b new state
   */

  public void setVisible(boolean b) {
    if (b) {
      // The flag is stored as the string "TRUE" or "FALSE", typed BOOLEAN, and isVisible reads it
      // back.
      AuxiliaryAttribute aa = new AuxiliaryAttribute(ON_OFF_ATTRIBUTE, "TRUE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    } else {
      AuxiliaryAttribute aa = new AuxiliaryAttribute(ON_OFF_ATTRIBUTE, "FALSE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    }
  }

  /**
   * Gets the on-off attribute which indicates whether this window layer should be displayed on the relevant GUI components
   * 
   * @return state
   */

  public boolean isVisible() {
    AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(ON_OFF_ATTRIBUTE);
    // A missing attribute or a missing value counts as hidden, so a new layer stays invisible
    // until setVisible(true) is called.
    if (aa != null && aa.getValue() != null && aa.getValueAsBoolean()) return true;
    return false;
  }

  /**
   * sets the transparency of this window layer on display. This value may be overridden by the value of the transparency attribute of layer components.
   * 
   * @param i new transparency
   */

  public void setTransparency(Integer i) {
    // constrain transparency to 0-100%
    i = Math.max(i, 0);
    // Values are clamped to 0 to 100, so -5 is stored as 0 and 150 as 100. A null argument throws
    // when it is unboxed.
    i = Math.min(i, 100);

    AuxiliaryAttribute aa = new AuxiliaryAttribute(TRANSPARENCY, i.toString());
    aa.setDataType(AttributeDataType.INTEGER);
    this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
  }

  /**
   * @return transparency value of this window layer
   */

  public Integer getTransparency() {
    AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(TRANSPARENCY);
    if (aa != null && aa.getValue() != null && aa.getValueAsInteger() != null) return aa.getValueAsInteger();
    // -1 means no transparency has been set. It lies outside the 0 to 100 range that
    // setTransparency can store.
    return -1;
  }

  /**
   * Sets the type of this window layer
   * 
   * @param i new type
   */

  public void setType(Integer i) {
    // A null type throws here. Unlike transparency, the type is not range-checked, so any integer
    // is accepted.
    AuxiliaryAttribute aa = new AuxiliaryAttribute(TYPE, i.toString());
    aa.setDataType(AttributeDataType.INTEGER);
    this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
  }

  /**
   * @return Type of this window layer
   */

  public Integer getType() {
    AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(TYPE);
    if (aa != null && aa.getValue() != null && aa.getValueAsInteger() != null) return aa.getValueAsInteger();
    // An unset type reads as BOREHOLE (0), so it cannot be told apart from a layer that really is
    // a borehole layer.
    return WindowLayer.BOREHOLE;
  }

  /**
   * Changes the title of this window layer
   * 
   * @param n new title
   */

  public void setName(String n) {
    name = n;
  }

  /**
   * Obtains the name of this window layer
   */

  public String getName() {
    return name;
  }

  /**
   * @return label describing this window layer and the field which is currently being used to label its components
   */

  public String getLabel() {

    // This placeholder label is returned whenever no Layerable is attached.
    if (!this.hasLayerData()) return "!Layer Data Missing!";

    String label = this.getLayer().getLayerLabel();

    if (label == null) label = "";

    String labelField = getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
    // For example, layer label "Boreholes" with LABEL_FIELD "DEPTH" gives "Boreholes [DEPTH]". An
    // empty field leaves the label alone.
    if (labelField.length() > 0) label += " [" + labelField + "]";

    return label;
  }

  /**
   * Data model interface has associated layer data
   * 
   * @return True if data is present
   */

  public boolean hasLayerData() {
    if (getLayer() != null) return true;
    return false;
  }

  /**
   * Exposes source part of a CSM phase object
   * 
   * @param b visible?
   */

  public void setSourceVisible(boolean b) {
    if (b) {
      // This class only writes this flag and the three CSM flags below; nothing here reads them
      // back.
      AuxiliaryAttribute aa = new AuxiliaryAttribute("SOURCES_VISIBLE", "TRUE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    } else {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("SOURCES_VISIBLE", "FALSE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    }
  }

  /**
   * Exposes pathway part of a CSM phase object
   * 
   * @param b visible?
   */

  public void setPathwaysVisible(boolean b) {
    if (b) {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("PATHWAYS_VISIBLE", "TRUE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    } else {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("PATHWAYS_VISIBLE", "FALSE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    }
  }

  /**
   * Exposes receptor part of CSM phase objects
   * 
   * @param b visible?
   */

  public void setReceptorsVisible(boolean b) {
    if (b) {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("RECEPTORS_VISIBLE", "TRUE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    } else {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("RECEPTORS_VISIBLE", "FALSE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    }
  }

  /**
   * Exposes concentration linestrings within the CSM model
   * 
   * @param b visible?
   */

  public void setContaminantsVisible(boolean b) {
    if (b) {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("CONTAMINANTS_VISIBLE", "TRUE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    } else {
      AuxiliaryAttribute aa = new AuxiliaryAttribute("CONTAMINANTS_VISIBLE", "FALSE");
      aa.setDataType(AttributeDataType.BOOLEAN);
      this.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    }
  }

}
