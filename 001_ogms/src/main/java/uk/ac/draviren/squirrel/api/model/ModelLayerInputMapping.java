package uk.ac.draviren.squirrel.api.model;

/**
 * Describes the type of input data (boreholes, cross sections or map lines) used for a model layer.
 *
 */
public class ModelLayerInputMapping {

    public static final String TYPE_UNKNOWN = "UNKNOWN";
    public static final String TYPE_BOREHOLES = "BOREHOLES";
    public static final String TYPE_CROSS_SECTIONS = "CROSS_SECTIONS";
    public static final String TYPE_MAP_LINES = "MAP_LINES";
    /**
     * Meant to hold one of the TYPE_ constants and defaults to UNKNOWN. setInputType accepts any
     * string without checking it.
     */
    private String inputType = TYPE_UNKNOWN;

    private ModelLayerInputMapping() {
    }

    public static ModelLayerInputMapping newInstance() {
        return new ModelLayerInputMapping();
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
}
