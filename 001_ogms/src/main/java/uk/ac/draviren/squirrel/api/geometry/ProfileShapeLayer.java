/*
 * Gathers two kinds of geometry for one Profile view layer: geospatial ShapeLines with W/Z
 * vertices, and PrimitiveShapes in 2D graph space. The name, the UUID and the CSM flag are not
 * fields but entries in the layer's auxiliary attributes, which are created on demand, so all
 * three live in that one attribute set. Shapes are added through methods that ignore null and
 * create their list on first use. getBounds merges both kinds of geometry into one W/Z extent, and
 * deepCopy rebuilds the layer from copies of its shapes.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * Defines a data structure to hold geometry objects for the purpose of adding
 * them to a Profile view.
 */
public class ProfileShapeLayer implements Named, FlexibleAttribution, Writable, ProfileLayerable, UUID {

    private AuxiliaryAttributes attrs;
    /**
     * Both lists stay null until the first non-null add or a setter call, so callers of the
     * getters must allow for null.
     */
    private List<ShapeLine> shapes; // geospatial shapes
    private List<PrimitiveShape> primitiveShapes; // in 2D graph space not geospatial

    /**
     * Private so that instances come from newInstance; the name goes straight into the attributes.
     */
    private ProfileShapeLayer(String name) {
        setName(name);
    }

    //------factory method------------
    public static ProfileShapeLayer newInstance(String name) {
        return new ProfileShapeLayer(name);
    }

    @Override
    public String getName() {
        // Returns null when the name attribute is absent.
        AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
        if (attr != null) {
            return attr.getValue();
        } else {
            return null;
        }
    }

    @Override
    public void setName(String name) {
        getAuxiliaryAttributes().setAuxiliaryAttribute(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, name);
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        if (attrs == null) {
            attrs = new AuxiliaryAttributes();
        }
        return attrs;
    }

    public List<ShapeLine> getShapes() {
        return shapes;
    }

    public void setShapes(List<ShapeLine> shapes) {
        this.shapes = shapes;
    }

    public List<PrimitiveShape> getPrimitiveShapes() {
        return primitiveShapes;
    }

    public void setPrimitiveShapes(List<PrimitiveShape> shapes) {
        this.primitiveShapes = shapes;
    }

    /*
     * To simplify identifying ProfileShapeLayers that belong to a CSM, we
     * define:
     *
     */
    public boolean isCSMLayer() {
        // Only a value equal to "true", ignoring case, marks a CSM layer; a missing attribute or
        // "false" gives false.
        AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_MAP_LAYER");
        if (attr != null) {
            if (attr.getValue().equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /*
     * Set the ProfileShapeLayer as a CSM layer. The metadata are saved to the
     * FlexibleAttribute annotation.
     */
    public void setAsCSMLayer(boolean b) {
        // Stored as the text "true" or "false" so that isCSMLayer can read it back from the
        // string-valued attribute.
        String boo = "false";
        if (b) {
            boo = "true";
        }
        getAuxiliaryAttributes().setAuxiliaryAttribute("CSM_MAP_LAYER", boo);
    }

    /**
     * Null shapes are ignored and duplicates are kept; the list is created on the first add.
     */
    public void addShape(ShapeLine shape) {
        if (shape != null) {
            if (shapes == null) {
                shapes = new ArrayList<>();
            }
            shapes.add(shape);
        }
    }

    /**
     * Add a List of ShapeLines
     *
     * @param shapes
     */
    public void addShapes(List<ShapeLine> shapes) {
        if (shapes != null && shapes.size() > 0) {
            for (ShapeLine shape : shapes) {
                addShape(shape);
            }
        }
    }

    /**
     * Removes only the first element equal to shape, through List.remove(Object); a shape not in
     * the list, or a null list, changes nothing.
     */
    public void removeShape(ShapeLine shape) {
        if (shape != null && this.getShapes() != null) {
            if (this.getShapes().contains(shape)) {
                this.getShapes().remove(shape);
            }
        }
    }

    public void addPrimitiveShape(PrimitiveShape shape) {
        if (shape != null) {
            if (primitiveShapes == null) {
                primitiveShapes = new ArrayList<>();
            }
            primitiveShapes.add(shape);
        }
    }

    public void addPrimitiveShapes(List<PrimitiveShape> shapes) {
        if (shapes != null && shapes.size() > 0) {
            for (PrimitiveShape shape : shapes) {
                addPrimitiveShape(shape);
            }
        }
    }

    public void removePrimitiveShape(PrimitiveShape shape) {
        if (shape != null && this.getPrimitiveShapes() != null) {
            if (this.getPrimitiveShapes().contains(shape)) {
                this.getPrimitiveShapes().remove(shape);
            }
        }
    }

    /* 
     * Provide a copy of the current Object with the same name, including all
     * shapes and primitive shapes (if they exist), copied without their
     * auxiliary attributes. Return null if no shapes attached to the
     * ProfileShapeLayer.
     */
    public ProfileShapeLayer deepCopy() {
        // Only the ShapeLine list is checked here, so the primitive shapes play no part in
        // deciding whether null is returned.
        if (getShapes() == null || getShapes().size() == 0) {
            return null;
        }
        // The copy gets this layer's name but none of its other attributes, so the UUID and the
        // CSM flag are not carried over, and getUUID on the copy generates a new id.
        ProfileShapeLayer newMSL = ProfileShapeLayer.newInstance(this.getName());
        if (hasShapes() == true) {
            for (ShapeLine shape : getShapes()) {
                ShapeLine newShape = shape.deepCopy(false);
                newMSL.addShape(newShape);
            }
        }
        if (hasPrimitiveShapes() == true) {
            for (PrimitiveShape shape : getPrimitiveShapes()) {

                // With false, no attributes are copied, so each new PrimitiveShape starts with an
                // empty set but has its own origin Coord.
                PrimitiveShape newPShape = shape.deepCopy(false);
                newMSL.addPrimitiveShape(newPShape);
            }
            return newMSL;
        }
        return newMSL;
    }

    public boolean hasShapes() {
        if (getShapes() == null || getShapes().size() <= 0) {
            return false;
        } else {
            return true;

        }
    }

    public boolean hasPrimitiveShapes() {
        if (getPrimitiveShapes() == null || getPrimitiveShapes().size() <= 0) {
            return false;
        } else {
            return true;

        }
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getLayerLabel() {
        return getName();
    }

    @Override
    public int getLayerType() {
        return ProfileWindowLayer.SHAPE_LAYER;
    }

    public double[] getBounds() {
        // The running values start at the opposite extremes. Maxima start at -Double.MAX_VALUE
        // because Double.MIN_VALUE is the smallest positive double, not the most negative one.
        double minW = Double.MAX_VALUE;
        double maxW = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        //Check polygon shapes first.
        if (hasShapes() == true) {
            for (ShapeLine sLine : getShapes()) {
                // ShapeLine vertices give the horizontal extent through W and the vertical extent
                // through Z.
                for (WZVertex eachWZ : sLine.getVertices()) {
                    minW = Math.min(minW, eachWZ.getW());
                    minZ = Math.min(minZ, eachWZ.getZ());
                    maxW = Math.max(maxW, eachWZ.getW());
                    maxZ = Math.max(maxZ, eachWZ.getZ());
                }
            }
        }
        //Now Check PrimitiveShapes
        if (primitiveShapes != null) {
            for (PrimitiveShape ps : primitiveShapes) {

                // Primitive shapes map x to W and y to Z. The y range takes the min and max of
                // both edges, so a negative height still works: origin y 5 with height -3 gives 2
                // to 5.
                double psMinX = ps.getOrigin().getX();
                double psMaxX = ps.getOrigin().getX() + ps.getWidth();
                double psMaxY = Math.max(ps.getOrigin().getY(), ps.getOrigin().getY() + ps.getHeight());
                double psMinY = Math.min(ps.getOrigin().getY(), ps.getOrigin().getY() + ps.getHeight());
                minW = Math.min(minW, psMinX);
                minZ = Math.min(minZ, psMinY);
                maxW = Math.max(maxW, psMaxX);
                maxZ = Math.max(maxZ, psMaxY);

            }
        }
        // If a starting value is still in place, nothing contributed to it, so an empty layer
        // returns four NaN values instead of the extreme doubles.
        if (minW == Double.MAX_VALUE) {
            minW = Double.NaN;
        }
        if (minZ == Double.MAX_VALUE) {
            minZ = Double.NaN;
        }
        if (maxW == -Double.MAX_VALUE) {
            maxW = Double.NaN;
        }
        if (maxZ == -Double.MAX_VALUE) {
            maxZ = Double.NaN;
        }
        // The order is minW, minZ, maxW, maxZ.
        double[] extent = {minW, minZ, maxW, maxZ};
        return extent;
    }

    @Override
    public String getUUID() {
        // An id is generated and stored the first time none is present, so later calls return the
        // same value until setUUID replaces it.
        AuxiliaryAttribute uuidAttr = getAuxiliaryAttributes().getAuxiliaryAttribute("UUID");
        String uuidStr = "";
        if (uuidAttr != null && uuidAttr.getValue() != null) {
            uuidStr = uuidAttr.getValue();
        } else {
            String newUUID = IDGenerator.generateBasicUID();
            getAuxiliaryAttributes().setAuxiliaryAttribute("UUID", newUUID);
            uuidStr = newUUID;
        }
        return uuidStr;
    }

    public void setUUID(String uUID) {
        getAuxiliaryAttributes().setAuxiliaryAttribute("UUID", uUID);
    }

    /**
     * Get the fields available in the Geometry (column fields in flexible
     * attr table)
     *
     * @return set of available fields
     */
    public Set<String> getAvailableFields() {
        // Only ShapeLine attributes are collected, so primitive shapes add no fields; an empty
        // layer yields an empty set, never null.
        Set<String> fields = new HashSet<>();
        if (hasShapes() == true) {
            // get available fields
            for (ShapeLine shape : getShapes()) {
                if (!shape.getAuxiliaryAttributes().isEmpty()) {
                    fields.addAll(shape.getAuxiliaryAttributes().getAvailableAttributeNames());
                }
            }
        }
        return fields;
    }
}
