/*
 * Holds one model layer's metadata together with its interpolated surface data. Most descriptive
 * values are kept as strings in a lazily created AuxiliaryAttributes set and parsed back on each
 * read. These include the name, min and max values, filled cell count, interpolation type, deposit
 * type, colour and active flag. Type, path, layer data, strat entity, time interval, input sources
 * and parent model are plain fields. Attaching data through setLayerData derives name, type and
 * path from the data object, and findGridLayer reads the parent model's data folder and time-based
 * flag, so a parent model must be set before it is called.
 */
package uk.ac.draviren.squirrel.api.model;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.StratEntity;

import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.interpolation.InterpolationType;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Represents a single layer with the modelling application.
 * The class includes references to the output of the interpolation process as well as information about the input sources used
 * as interpolation control points.
 *
 */
public class ModelLayer implements Named, Writable, FlexibleAttribution {
    /**
     * Integer type codes; getTypeAsString and getTypeAsInt map them to and from the string labels
     * below, and anything unrecognised falls back to TYPE_UNKNOWN.
     */
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_GRID_2D = 2;
    public static final int TYPE_TIN = 3;
    public static final String TYPE_GRID_2D_STRING = "GRID 2D";
    public static final String TYPE_TIN_STRING = "TIN";
    public static final String TYPE_UNKNOWN_STRING = "UNKNOWN";
    /**
     * Keys under which values are stored in the auxiliary attribute set; lookups use these key
     * strings, which need not match the constant names.
     */
    public static final String MIN_VAL_ATTR = "MIN_VAL";
    public static final String MAX_VAL_ATTR = "MAX_VAL";
    public static final String FILLED_CELLS_ATTR = "FILLED_CELLS";
    public static final String INTERPOLATION_TYPE_ATTR = "INTERPOLATION_TYPE";
    public static final String DEPOSIT_TYPE_ATTR = "DEPOSIT_TYPE";
    public static final String PREFERRED_COLOUR_ATTR = "PREFERRED_COLOUR";
    public static final String YOUNGER_THAN_ATTR = "YOUNGER_THAN";
    public static final String LAYER_ACTIVE_ATTR = "HOG_INPUT_ACTIVE";
    private TimeInterval timeInterval;
    private AuxiliaryAttributes attrs;
    private String name = null;
    /**
     * Stays TYPE_UNKNOWN until set directly or derived from attached layer data.
     */
    private int type = TYPE_UNKNOWN;
    private String path = null;
    private QueryableLayer layerData;
    private StratEntity stratEntity;
    /**
     * Never reassigned, so getInputSources hands out this live list and changes made through it
     * change the layer.
     */
    private List<AuxiliaryAttributes> inputSources = new ArrayList<>();
    private LayerModel parentModel;

    /**
     * Private, so instances come only from the buildModelLayer and newInstance factories.
     */
    private ModelLayer() {
        // protect through the factory methods
    }

    /**
     * An absent attribute reaches getTypeByLabel as the empty string, not null.
     */
    public InterpolationType getInterpolationType() {
        String typeValue = getAttributeValue(INTERPOLATION_TYPE_ATTR);
        return InterpolationType.getTypeByLabel(typeValue);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Both isGrid2D and isTIN test only the type field, not the runtime class of the layer data.
     */
    public boolean isGrid2D() {
        if (getType() == ModelLayer.TYPE_GRID_2D) {
            return true;
        }
        return false;
    }

    public boolean isTIN() {
        if (getType() == ModelLayer.TYPE_TIN) {
            return true;
        }
        return false;
    }

    /**
     * returns true if this object links to a geological entity in the strat data store.
     */
    public boolean isStratLayer() {
        if (getStratEntity() != null) {
            return true;
        }
        return false;
    }

    public void setStratEntity(StratEntity se) {
        stratEntity = se;
    }

    public StratEntity getStratEntity() {
        return stratEntity;
    }

    @Override
    public String getName() {
        // Returns the empty string, not null, when no name has been stored.
        return getAttributeValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
    }

    @Override
    public void setName(String name) {
        // Commas become underscores, so "Sand,Gravel" is stored as "Sand_Gravel"; a null name
        // throws NullPointerException from replaceAll.
        setAttributeValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, name.replaceAll(",", "_"));
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Grid2DDataObject getLayerDataAsGrid() {
        if (isGrid2D()) {
            // Returns null for TIN or unknown layers, so callers must check the result before use.
            return ((Grid2DDataObject) getLayerData());
        } else {
            return null;
        }
    }

    public boolean hasLayerData() {
        if (getLayerData() != null) {
            return true;
        }
        return false;
    }

    public QueryableLayer getLayerData() {
        return layerData;
    }

    public void setLayerData(QueryableLayer layerData) {
        // Passing null clears the data but leaves name, type and path as they were, because
        // updateLayerInfo runs only when data is present.
        this.layerData = layerData;
        if (hasLayerData()) {
            updateLayerInfo();
        }
    }

    /**
     * Updates the name, type and path of this layer from the attached layer data object.
     */
    private void updateLayerInfo() {

        System.out.println("Updating model layer info from data object");
        if (!hasLayerData()) {
            return;
        }
        // A non-empty name already set is kept; the data object's name is used only when none is
        // stored.
        String currentName = getName();
        if (currentName == null || currentName.isEmpty()) {
            setName(getLayerData().getName());
        }
        // The type follows the runtime class of the data and overwrites any earlier setType value.
        if (getLayerData() instanceof Grid2DDataObject) {
            setType(TYPE_GRID_2D);
        } else if (getLayerData() instanceof TriangleMesh) {
            setType(TYPE_TIN);
        } else {
            setType(TYPE_UNKNOWN);
        }
        if (this.isGrid2D()) {
            Grid2DDataObject gdo = (Grid2DDataObject) getLayerData();
            // Only grids supply a path here; for TIN or unknown data the previous path is left
            // unchanged.
            setPath(gdo.getFastGrid().getFilePath());
        }
    }

    public String getTypeAsString() {
        if (getType() == TYPE_GRID_2D) {
            return TYPE_GRID_2D_STRING;
        } else if (getType() == TYPE_TIN) {
            return TYPE_TIN_STRING;
        } else {
            return TYPE_UNKNOWN_STRING;
        }
    }

    /**
     * Matching ignores case, so "tin" gives TYPE_TIN; null or any other text gives TYPE_UNKNOWN.
     */
    public static int getTypeAsInt(String typeAsString) {
        if (typeAsString == null) {
            return TYPE_UNKNOWN;
        } else if (typeAsString.equalsIgnoreCase(TYPE_GRID_2D_STRING)) {
            return TYPE_GRID_2D;
        } else if (typeAsString.equalsIgnoreCase(TYPE_TIN_STRING)) {
            return TYPE_TIN;
        } else {
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Returns null for a null layer; otherwise it names the layer from ql and attaches ql, which
     * also sets type and path.
     */
    public static ModelLayer buildModelLayer(QueryableLayer ql) {
        if (ql == null) {
            return null;
        }
        ModelLayer m = new ModelLayer();
        m.setName(ql.getName());
        m.setLayerData(ql);
        return m;
    }

    /**
     * No layer data is attached, so type and path come only from the given strings and
     * hasLayerData stays false.
     */
    public static ModelLayer buildModelLayer(String layerName, String typeName, String layerPath, String source) {
        ModelLayer m = new ModelLayer();
        m.setType(ModelLayer.TYPE_UNKNOWN);
        if (layerName != null) {
            m.setName(layerName);
        }
        m.setType(ModelLayer.getTypeAsInt(typeName));
        m.setPath(layerPath);
        return m;
    }

    /**
     * Type starts as GRID_2D and setLayerData re-derives it from the grid's class; a null grid
     * leaves type GRID_2D with no data.
     */
    public static ModelLayer newInstance(String name, Grid2DDataObject grid) {
        ModelLayer m = new ModelLayer();
        m.setType(ModelLayer.TYPE_GRID_2D);
        m.setName(name);
        m.setLayerData(grid);
        return m;
    }

    /**
     * Returns the empty string for a null key or a missing attribute, so callers can use string
     * methods on the result without null checks.
     */
    private String getAttributeValue(String name) {
        String retVal = "";
        if (name == null) {
            return retVal;
        }
        AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute(name);
        if (attr != null) {
            retVal = attr.getValue();
        }
        return retVal;
    }

    private void setAttributeValue(String name, String value) {
        // A null value is ignored, so nothing can be cleared by passing null; setPreferredColour
        // stores the empty string instead.
        if (name == null || value == null) {
            return;
        }
        getAuxiliaryAttributes().setAuxiliaryAttribute(name, value);
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // Created on first access, so every attribute read or write goes through here.
        if (attrs == null) {
            attrs = new AuxiliaryAttributes();
        }
        return attrs;
    }

    public static ModelLayer newInstance() {
        return new ModelLayer();
    }

    public void addInputSource(AuxiliaryAttributes inSrc) {
        // Duplicates are not checked, so the same source can be added more than once.
        inputSources.add(inSrc);
        System.out.println("Added input source to layer - there are now " + inputSources.size() + " inputs to this layer");
    }

    public List<AuxiliaryAttributes> getInputSources() {
        return inputSources;
    }

    public boolean hasInputSources() {
        if (getInputSources() != null && !getInputSources().isEmpty()) {
            return true;
        }
        return false;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public boolean hasTimeInterval() {
        if (getTimeInterval() != null) {
            return true;
        }
        return false;
    }

    /**
     * An unset attribute yields NaN; text that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    private double getNumericAttribute(String attrName) {
        String s = getAttributeValue(attrName);
        if (s.length() > 0) {
            return Double.valueOf(s);
        }
        return Double.NaN;
    }

    public double getMinVal() {
        return getNumericAttribute(MIN_VAL_ATTR);
    }

    public void setMinVal(double minVal) {
        setAttributeValue(MIN_VAL_ATTR, String.valueOf(minVal));
    }

    public double getMaxVal() {
        return getNumericAttribute(MAX_VAL_ATTR);
    }

    public void setMaxVal(double maxVal) {
        setAttributeValue(MAX_VAL_ATTR, String.valueOf(maxVal));
    }

    /**
     * Stored from a long but read back as a double, and NaN when never set.
     */
    public double getFilledCellCount() {
        return getNumericAttribute(FILLED_CELLS_ATTR);
    }

    public void setFilledCellCount(long filledCellCount) {
        setAttributeValue(FILLED_CELLS_ATTR, String.valueOf(filledCellCount));
    }

    /**
     * Uses the model passed in, not the stored parent model, and returns 0 rather than NaN when no
     * count is stored or that model is null.
     */
    public double getArea2D(LayerModel parentLayer) {
        double area = 0;
        double cellCount = getFilledCellCount();
        if (Double.isNaN(cellCount) || parentLayer == null) {
            return area;
        }
        // The area is the square of the parent's cell size times the filled cell count, e.g. 25 × 25 × 400 = 250000.
        area = parentLayer.getCellsize() * parentLayer.getCellsize() * cellCount;
        return area;
    }

    public void setParentModel(LayerModel m) {
        parentModel = m;
    }

    public LayerModel getParentModel() {
        return parentModel;
    }

    public void setInterpolationType(InterpolationType selectedAlgo) {
        // Null is ignored, so an existing interpolation type is kept.
        if (selectedAlgo != null) {
            setAttributeValue(INTERPOLATION_TYPE_ATTR, selectedAlgo.getLabel());
            System.out.println("Setting algo as : " + getInterpolationType());
        }
    }

    public void clearInputSources() {
        inputSources.clear();
    }

    public String getDepositType() {
        return getAttributeValue(DEPOSIT_TYPE_ATTR);
    }

    public void setDepositType(String s) {
        setAttributeValue(DEPOSIT_TYPE_ATTR, s);
    }

    /**
     * Stored as "r,g,b", for example pure red becomes "255,0,0"; alpha is dropped, and null stores
     * the empty string, which reads back as null.
     */
    public void setPreferredColour(Color c) {
        if (c == null) {
            setAttributeValue(PREFERRED_COLOUR_ATTR, "");
        } else {
            String rgbStr = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
            setAttributeValue(PREFERRED_COLOUR_ATTR, rgbStr);
        }
    }

    public Color getPreferredColour() {
        String rgb = getAttributeValue(PREFERRED_COLOUR_ATTR).trim();
        if (rgb.length() < 1) {
            return null;
        }
        // Expects three comma-separated integers: fewer parts throw
        // ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and
        // values outside 0 to 255 make the Color constructor throw IllegalArgumentException.
        String[] rgbVals = rgb.split(",");
        int r = Integer.valueOf(rgbVals[0]);
        int g = Integer.valueOf(rgbVals[1]);
        int b = Integer.valueOf(rgbVals[2]);

        return new Color(r, g, b);
    }

    public void setActive(boolean b) {
        setAttributeValue(LAYER_ACTIVE_ATTR, String.valueOf(b));
    }

    public boolean isActive() {
        // Only "true" in any letter case counts as active; an unset attribute reads as inactive.
        return getAttributeValue(LAYER_ACTIVE_ATTR).equalsIgnoreCase("TRUE") ? true : false;
    }

    /**
     * In a time-based ModelLayer set, the layer data for a given timestamp can be taken from one of several
     * files stored on disk. This method finds the relevant file for the layer and timestamp and
     * returns the file parsed into a grid data object
     */
    public Grid2DDataObject findGridLayer(TimeKeeper tk) {
        // Dereferences the parent model immediately, so a layer without one throws
        // NullPointerException.
        String dataFolder = getParentModel().getDataFolder();
        if (!getParentModel().isTimeBased() || tk == null) {
            // Without time information the file is name.bgrid in dataFolder.
            return new Grid2DDataObject(dataFolder + File.separator + getName() + ".bgrid");
        } else {
            if (getParentModel().isTimeBased() && tk != null) {
                //then we look for grids with start and end times, cross-ref with time interval
                File dir = new File(dataFolder);
                if (dir.exists() && dir.isDirectory()) {
                    // Looks for files named NAME__TSS__start__TSE__end with an extension, matched
                    // case-insensitively; for example "BASE__TSS__100__TSE__200.bgrid" yields
                    // start "100" and end "200". The first in-range file in listing order is
                    // returned.
                    for (File f : dir.listFiles()) {
                        String stub = getName().toUpperCase();
                        String fName = f.getName().toUpperCase();
                        if (fName.startsWith(stub + "__TSS__") && fName.contains("__TSE__")) {
                            String startStr = fName.substring(fName.indexOf("__TSS__") + 7, fName.indexOf("__TSE__"));
                            String endStr = fName.substring(fName.indexOf("__TSE__") + 7, fName.lastIndexOf("."));
                            boolean fileWithinRange = false;
                            try {
                                long fStart = Long.valueOf(startStr);
                                long fEnd = Long.valueOf(endStr);
                                // Unparseable timestamps leave fileWithinRange false, so that file
                                // is skipped and the search continues.
                                fileWithinRange = tk.currentTimeWithinInterval(TimeInterval.newInstance(fStart, fEnd));
                            } catch (NumberFormatException e) {
                                System.err.println("Problem converting file info to timestamps (number format problem)");
                            }
                            if (fileWithinRange) {
                                // The returned path is rebuilt from getName() with a .bgrid
                                // extension rather than taken from f; the digit strings are
                                // unaffected by upper-casing.
                                String timeGridPath = dataFolder + File.separator + getName() + "__TSS__" + startStr + "__TSE__" + endStr + ".bgrid";
                                System.out.println("Found a grid with matching timestamps = " + timeGridPath);
                                return new Grid2DDataObject(timeGridPath);
                            }
                        }
                    }
                }
            }
        }

        // Reached when the model is time-based but the folder is missing or no file's interval
        // contains the current time.
        return null;
    }
}
