package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Store array of classes implementing GenericGeometry interface and their
 * attribute values. Store additional characteristics of Shapes within one
 * layer, containing MapShapes and MultiMapShapePolygons.
 */
public class ShapeGroup {

    /**
     * Null until the first add, so getGenericGeometry and the methods iterating it need at least
     * one geometry added.
     */
    private List<GenericGeometry> listGeometry;
    //List of unsorted attribute values for each record in shapefile
    private HashMap<GenericGeometry, AuxiliaryAttributes> mapAttributes;
    //Type of shape in this shape group
    private Enum shapeType;
    //Field used to colour this shape group
    private String colourFieldAttributeName;
    private String shapeGroupName;
    private List<String> listAttributes = null;
    // User's choice of rock units to plot
    private List<GenericGeometry> visibleShapes = null;
    // user's choice of ShapeLines to edit
    private HashSet<GenericGeometry> selectedShapes = new HashSet<>();
    // if true shapes should be filled in
    private boolean fillShapes = true;

    public String getShapeGroupName() {
        return shapeGroupName;
    }

    public void setShapeGroupName(String name) {
        this.shapeGroupName = name;
    }

    public void addGenericGeometry(GenericGeometry gg) {
        if (listGeometry == null) {
            listGeometry = new ArrayList<>();
        }
        listGeometry.add(gg);
    }

    public void addGenericGeometries(ArrayList<? extends GenericGeometry> ggs) {
        if (listGeometry == null) {
            listGeometry = new ArrayList<>();
        }
        listGeometry.addAll(ggs);
    }

    public List<GenericGeometry> getGenericGeometry() {
        return listGeometry;
    }

    public List<String> getListAttributes() {
        if (listAttributes != null) {
            // Sorts the stored list in place, so every call also reorders the list itself.
            Collections.sort(listAttributes);
        }
        return listAttributes;
    }

    public void addAttributeToList(String s) {
        if (listAttributes == null) {
            listAttributes = new ArrayList<>();
        }
        listAttributes.add(s);
    }

    public TreeSet<String> getRockCodes() {
        TreeSet<String> ts = new TreeSet<>();
        // Every geometry that is not a MultiMapShapePolygon is cast to MapShape. Duplicate codes
        // collapse into one entry, and a null rock code makes TreeSet throw.
        for (GenericGeometry gg : listGeometry) {
            if (gg instanceof MultiMapShapePolygon) {
                MultiMapShapePolygon mmsp = (MultiMapShapePolygon) gg;
                for (MapShapePolygon msp : mmsp.getPolygons()) {
                    ts.add(msp.getRockCode());
                }
            } else {
                ts.add(((MapShape)gg).getRockCode());
            }
        }
        return ts;

    }

    public void setVisibleShapes(ArrayList<String> codes) {
        // Replaces any earlier selection. An empty code list makes nothing visible, since an empty
        // list is not treated like null.
        visibleShapes = new ArrayList<>();
        for (GenericGeometry gg : this.getGenericGeometry()) {
            if (gg instanceof MultiMapShapePolygon) {
                MultiMapShapePolygon multiPoly = (MultiMapShapePolygon) gg;
                if (multiPoly.getPolygons() != null && multiPoly.getPolygons().size() > 0) {
                    // A multi-polygon is shown or hidden as a whole, based only on its first
                    // polygon's rock code.
                    if (codes.contains(multiPoly.getPolygons().get(0).getRockCode())) {
                        visibleShapes.add(gg);
                    }
                }
            } else {
                MapShape ms = (MapShape) gg;
                if (codes.contains(ms.getRockCode())) {
                    visibleShapes.add(gg);
                }
            }
        }
    }

    public List<GenericGeometry> getVisibleShapes() {
        // Null means no filter has been set, so every geometry is visible.
        if (visibleShapes == null) {
            return this.getGenericGeometry();
        }
        return visibleShapes;
    }

    public Enum getShapeType() {
        return shapeType;
    }

    public void setShapeType(Enum shapeT) {
        shapeType = shapeT;
    }

    /**
     * @param fill set value to true if shapes within this layer should be
     * filled in
     */
    public void setFillShapes(boolean fill) {
        fillShapes = fill;
    }

    /**
     * @return true if shapes within this layer should be filled in
     */
    public boolean getFillShapes() {
        return fillShapes;
    }

    // records selected shapes for editing
    public void addSelectedShapes(GenericGeometry gg) {
        // Held in a HashSet, so adding the same geometry twice has no effect.
        selectedShapes.add(gg);
    }

    public HashSet<GenericGeometry> getSelectedShapes() {
        return selectedShapes;
    }

    public void clearSelectedShapes() {
        selectedShapes.clear();
    }

    /**
     * Return the attribute name to be used to colour the shapes
     *
     * @return String
     */
    public String getColourFieldAttributeName() {
        return colourFieldAttributeName;
    }

    /**
     * Set the name of the attribute whose field is to be used to colour
     * objects.
     *
     * @param colourField String attribute name
     */
    public void setColourFieldAttributeName(String colourField) {
        this.colourFieldAttributeName = colourField;
    }

    /**
     * Change the attribute that will be used to colour the shapes and set the
     * rock code of each shape from that attribute's value.
     */
    public void changeColourFieldAttribute(String colourField) {
        setColourFieldAttributeName(colourField);
        // Shapes without the chosen attribute keep their current rock code. For multi-polygons the
        // value comes from the parent, so every part gets the same code.
        for (GenericGeometry gg : getGenericGeometry()) {
            if (gg instanceof MultiMapShapePolygon) {
                MultiMapShapePolygon multiPoly = (MultiMapShapePolygon) gg;
                for (MapShapePolygon msp : multiPoly.getPolygons()) {
                    if (multiPoly.getAuxiliaryAttributes() != null) {
                        AuxiliaryAttribute aa = multiPoly.getAuxiliaryAttributes().getAuxiliaryAttribute(colourField);
                        if (aa != null && aa.getName().equalsIgnoreCase(colourField)) {
                            msp.setRockCode(aa.getValue());
                        }
                    }
                }
            } else if (gg instanceof MapShape) {
                MapShape ms = (MapShape) gg;
                AuxiliaryAttribute aa = ms.getAuxiliaryAttributes().getAuxiliaryAttribute(colourField);
                if (aa != null && aa.getName().equalsIgnoreCase(colourField)) {
                    ms.setRockCode(aa.getValue());
                }
            }
        }
    }
}
