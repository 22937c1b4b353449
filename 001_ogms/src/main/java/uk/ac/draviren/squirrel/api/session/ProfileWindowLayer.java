/*
 * Describes one layer of a profile window: a ProfileLayerable data object plus display settings
 * kept as typed flexible attributes, such as visibility, transparency, layer type and marker
 * selection. The layer type is read back from the TYPE attribute and defaults to BOREHOLE.
 * setLayer uses that type to decide whether to rebuild a markers label from the
 * MARKER_ATTRIBUTE_NAME and MARKER_ATTRIBUTE_VALUES attributes. For a markers layer, call
 * setType(MARKERS) and set the marker attributes before setLayer, or call updateLabel afterwards.
 */
package uk.ac.draviren.squirrel.api.session;

import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;

/**
 * Class used to represent individual a single layer in a profile window.
 * 
 * 
 * 
 */
public class ProfileWindowLayer implements FlexibleAttribution, Named {

	public static final String ON_OFF_ATTRIBUTE = "ON_OFF_ATTRIBUTE";
	public static final String TRANSPARENCY = "TRANSPARENCY";
	public static final String TYPE = "TYPE";
	public static final String MARKER_ATTRIBUTE_NAME = "MARKER_ATTRIBUTE_NAME";
	public static final String MARKER_ATTRIBUTE_VALUES = "MARKER_ATTRIBUTE_VALUES";
	/**
	 * Layer type codes are stored as text in the TYPE attribute. getType falls back to BOREHOLE
	 * (0) when no type has been stored.
	 */
	public static final int BOREHOLE = 0;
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
	public static final int MARKERS = 11;
	public static final int ANNOTATION_LAYER = 12;
	public static final int RASTER = 13;

	public static final int POINT_VALUES = 14;
	public static final int GRID = 15;

	public static final int TERRAIN = 1000;
	public static final int GEOLOGY = 1001;

	/**
	 * The name is held in this field rather than in the attributes, unlike the other settings of
	 * this class.
	 */
	private String name;
	private AuxiliaryAttributes attrs;
	private ProfileLayerable layer;
	/**
	 * Copied from the data object in setLayer when that object implements the UUID interface;
	 * otherwise it keeps the value last given to setUUID.
	 */
	private String UUID;

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null) {
			attrs = new AuxiliaryAttributes();
		}
		return attrs;
	}

	public ProfileLayerable getLayer() {
		return layer;
	}

	public void setLayer(ProfileLayerable layer) {
		this.layer = layer;
		// Only data objects that implement UUID change the stored identifier; other objects leave
		// any earlier value in place.
		if (layer instanceof UUID)
			setUUID(((UUID) layer).getUUID());
		// getType reads the TYPE attribute, so the markers label is rebuilt only if
		// setType(MARKERS) ran before this call. The cast then requires the data object to be a
		// MarkersProfileLayer.
		if (getType() == MARKERS) {
			StringBuffer markerLabel = deduceMarkerLayerLabel();
			((MarkersProfileLayer) this.layer).setLayerLabel(markerLabel.toString());
		}
	}

	public void updateLabel() {
		if (getType() == MARKERS) {
			StringBuffer markerLabel = deduceMarkerLayerLabel();
			((MarkersProfileLayer) this.layer).setLayerLabel(markerLabel.toString());
		}
	}

	/**
	 * Builds "Markers:" followed by the selection. For attribute name LITH, a missing values
	 * attribute gives "Markers:LITH [NONE]" and the value **ALL** (in any case) gives
	 * "Markers:LITH [ALL]". Values A and B give "Markers:LITH [A,B]", and an empty value list
	 * gives "Markers:LITH".
	 */
	private StringBuffer deduceMarkerLayerLabel() {
		StringBuffer markerLabel = new StringBuffer("Markers:");
		// For a markers layer the TYPE attribute is always present, so this test passes. With no
		// attributes at all, the label is just "Markers:".
		if (getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0) {
			// An empty attribute name stands for no attribute chosen and yields "Markers:[ALL]",
			// with no space before the bracket.
			String attrValue = getAuxiliaryAttributes().getAttributeValue(ProfileWindowLayer.MARKER_ATTRIBUTE_NAME);
			// the fact that none selected, showing all, is represented by an
			// empty string
			if (!"".equals(attrValue)) {
				markerLabel.append(attrValue);
				AuxiliaryAttribute valuesAttr = getAuxiliaryAttributes()
						.getAuxiliaryAttribute(ProfileWindowLayer.MARKER_ATTRIBUTE_VALUES);
				if (getAuxiliaryAttributes().getAuxiliaryAttribute(ProfileWindowLayer.MARKER_ATTRIBUTE_VALUES) == null)
					markerLabel.append(" [NONE]");
				else if (valuesAttr.getValue().equalsIgnoreCase("**ALL**"))
					markerLabel.append(" [ALL]");
				else {
					List<String> values = valuesAttr.getValuesFromStringAsList();
					if (values != null && values.size() > 0) {
						boolean firstValue = true;
						for (String val : values) {
							if (!firstValue)
								markerLabel.append(",");
							else
								markerLabel.append(" [");
							markerLabel.append(val);
							firstValue = false;
						}
						markerLabel.append("]");
					} else
						return markerLabel;
				}
			} else
				markerLabel.append("[ALL]");
		}
		return markerLabel;
	}

	/**
	 * Stores the flag as a BOOLEAN-typed ON_OFF_ATTRIBUTE with the text TRUE or FALSE, replacing
	 * any earlier value.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			AuxiliaryAttribute aa = new AuxiliaryAttribute(ProfileWindowLayer.ON_OFF_ATTRIBUTE, "TRUE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		} else {
			AuxiliaryAttribute aa = new AuxiliaryAttribute(ProfileWindowLayer.ON_OFF_ATTRIBUTE, "FALSE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		}
	}

	/**
	 * A layer with no visibility attribute, or one whose value is null, counts as hidden.
	 */
	public boolean isVisible() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(ON_OFF_ATTRIBUTE);
		if (aa != null && aa.getValue() != null)
			if (aa.getValueAsBoolean())
				return true;
		return false;
	}

	/**
	 * Clamps the value to the range 0 to 100 before storing it, so 150 is stored as 100 and -5 as
	 * 0.
	 */
	public void setTransparency(Integer transparency) {
		transparency = Math.max(transparency, 0);
		transparency = Math.min(transparency, 100);
		AuxiliaryAttribute aa = new AuxiliaryAttribute(ProfileWindowLayer.TRANSPARENCY, transparency.toString());
		aa.setDataType(AttributeDataType.INTEGER);
		getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	}

	/**
	 * Gets transparency value for the layer. The range is 0-100.
	 * 
	 * A value of -1 means no transparency has been set
	 * 
	 * @return returns -1 if no transparency value has been set, otherwise the
	 *         transparency value.
	 */
	public Integer getTransparency() {
		// Returns -1 both when no transparency is stored and when getValueAsInteger yields null
		// for the stored text.
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(ProfileWindowLayer.TRANSPARENCY);
		if (aa != null && aa.getValue() != null)
			if (aa.getValueAsInteger() != null)
				return aa.getValueAsInteger();
		return -1;
	}

	public void setType(Integer type) {
		AuxiliaryAttribute aa = new AuxiliaryAttribute(ProfileWindowLayer.TYPE, type.toString());
		aa.setDataType(AttributeDataType.INTEGER);
		getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	}

	/**
	 * Falls back to BOREHOLE when TYPE is absent or yields no integer, so an untyped layer is
	 * treated as a borehole layer.
	 */
	public Integer getType() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(ProfileWindowLayer.TYPE);
		if (aa != null && aa.getValue() != null)
			if (aa.getValueAsInteger() != null)
				return aa.getValueAsInteger();
		return BOREHOLE;
	}

	/**
	 * Gets the layer name for the layer retrieved.
	 * 
	 * @return String name of the profile window layer
	 * @see uk.ac.draviren.squirrel.api.metadata.Named
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name for the instance of {@code ProfileWindowLayer} reference
	 * passed to this method.
	 * 
	 * @param name
	 *            value to use as name of the layer.
	 * @see uk.ac.draviren.squirrel.api.metadata.Named
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns a fixed placeholder label when no data object is attached, instead of calling
	 * through a null layer.
	 */
	public String getLabel() {
		if (!hasLayerData()) {
			return "!Layer Data Missing!";
		} else {
			return getLayer().getLayerLabel();
		}
	}

	public boolean hasLayerData() {
		if (getLayer() == null)
			return false;
		else
			return true;
	}

	/**
	 * This flag and the next three are stored under their own keys (SOURCES_VISIBLE,
	 * PATHWAYS_VISIBLE, RECEPTORS_VISIBLE, CONTAMINANTS_VISIBLE). They use the same TRUE/FALSE
	 * boolean encoding as setVisible.
	 */
	public void setSourceVisible(boolean visible) {
		if (visible) {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("SOURCES_VISIBLE", "TRUE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		} else {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("SOURCES_VISIBLE", "FALSE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		}
	}

	public void setPathwaysVisible(boolean visible) {
		if (visible) {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("PATHWAYS_VISIBLE", "TRUE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		} else {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("PATHWAYS_VISIBLE", "FALSE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		}
	}

	public void setReceptorsVisible(boolean visible) {
		if (visible) {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("RECEPTORS_VISIBLE", "TRUE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		} else {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("RECEPTORS_VISIBLE", "FALSE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		}
	}

	public void setContaminantsVisible(boolean visible) {
		if (visible) {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("CONTAMINANTS_VISIBLE", "TRUE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		} else {
			AuxiliaryAttribute aa = new AuxiliaryAttribute("CONTAMINANTS_VISIBLE", "FALSE");
			aa.setDataType(AttributeDataType.BOOLEAN);
			getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		}
	}

	/**
	 * For a markers layer, drops the eight-character "Markers:" prefix, so "Markers:LITH [A,B]"
	 * displays as "LITH [A,B]". Other layers use Object.toString.
	 */
	public String toString() {
		if (getLayer() instanceof MarkersProfileLayer)
			return ((MarkersProfileLayer) this.getLayer()).getLayerLabel().substring(8);
		return super.toString();
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uuid) {
		UUID = uuid;

	}
}
