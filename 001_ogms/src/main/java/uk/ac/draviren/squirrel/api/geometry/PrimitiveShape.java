/*
 * Models an axis-aligned rectangle or ellipse as a corner origin plus width and height, with its
 * kind held as an int code that can also be set from a case-insensitive string. Shapes that
 * CSMManager recognises as CSM objects get a colour, resolved first from the shape's own
 * attributes, then from the ModelComponent named by its CSM_HANDLE attribute, then from that
 * component's Phase. The shape can be deep copied or turned into a closed MapShape vertex ring
 * that shares its attribute map.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.Color;
import java.util.HashMap;

import ogms.api.image.GenericImage;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * Defines a 2D shape with a single origin (plotting) point and an associated
 * width and height.
 */
public class PrimitiveShape implements GenericGeometry, FlexibleAttribution {


    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_RECTANGLE = 1;
    public static final int TYPE_ELLIPSE = 2;
    public static final String TYPE_RECTANGLE_STRING = "RECTANGLE";
    public static final String TYPE_ELLIPSE_STRING = "ELLIPSE";
    public static final String TYPE_UNKNOWN_STRING = "UNKNOWN";
    /**
     * Holds one of the TYPE_ codes; the default 0 is TYPE_UNKNOWN, and setType stores any int
     * without checking it against the constants.
     */
    private int type = 0;
    /**
     * Corner of the bounding box, not the centre: width and height extend from it along x and y,
     * as both converters show. The no-argument constructor leaves it null, so it must be set
     * before deepCopy or either converter is called.
     */
    private Coord origin = null;
    private double width;
    private double height;
    /**
     * Created on demand by getAuxiliaryAttributes; holds the CSM_HANDLE and CSM_COLOUR entries
     * that the colour methods read.
     */
    private AuxiliaryAttributes auxiliaryAttributes;
    private ogms.api.image.GenericImage image;

    public PrimitiveShape() {
    }

    /**
     * Constructor
     *
     * @param type String type - either RECTANGLE or ELLIPSE
     * @param origin Coord object representing the origin (plotting point) of
     * the shape
     * @param width double width of shape
     * @param height double height of shape
     */
    public PrimitiveShape(String type, Coord origin, double width, double height) {
        // Matching ignores case, so "Ellipse" gives TYPE_ELLIPSE, and anything unrecognised,
        // including null, gives TYPE_UNKNOWN.
        setTypeAsInt(type);
        this.origin = origin;
        this.width = width;
        this.height = height;
    }

    public Coord getOrigin() {
        return origin;
    }

    public void setOrigin(Coord origin) {
        this.origin = origin;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * @param type one of the required types - eg PrimitiveShape.TYPE_RECTANGLE
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTypeAsString() {
        if (getType() == TYPE_RECTANGLE) {
            return TYPE_RECTANGLE_STRING;
        } else if (getType() == TYPE_ELLIPSE) {
            return TYPE_ELLIPSE_STRING;
        } else {
            return TYPE_UNKNOWN_STRING;
        }
    }

    /**
     * Static form of setTypeAsInt with the same matching: "rectangle" returns 1, while "square" or
     * null return 0.
     */
    public static int getTypeAsInt(String typeAsString) {
        if (typeAsString == null) {
            return TYPE_UNKNOWN;
        } else if (typeAsString.equalsIgnoreCase(TYPE_RECTANGLE_STRING)) {
            return TYPE_RECTANGLE;
        } else if (typeAsString.equalsIgnoreCase(TYPE_ELLIPSE_STRING)) {
            return TYPE_ELLIPSE;
        } else {
            return TYPE_UNKNOWN;
        }
    }

    public void setTypeAsInt(String typeAsString) {
        if (typeAsString == null) {
            type = TYPE_UNKNOWN;
        } else if (typeAsString.equalsIgnoreCase(TYPE_RECTANGLE_STRING)) {
            type = TYPE_RECTANGLE;
        } else if (typeAsString.equalsIgnoreCase(TYPE_ELLIPSE_STRING)) {
            type = TYPE_ELLIPSE;
        } else {
            type = TYPE_UNKNOWN;
        }
    }

    /**
     * Utility method to test if the shape is a rectangle.
     *
     * @return boolean - true if a rectangle, otherwise false.
     */
    public boolean isRectangle() {
        if (getType() == TYPE_RECTANGLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Utility method to test if the shape is an ellipse.
     *
     * @return boolean - true if an ellipse, otherwise false.
     */
    public boolean isEllipse() {
        if (getType() == TYPE_ELLIPSE) {
            return true;
        } else {
            return false;
        }
    }

    public void setImage(GenericImage gi) {
        image = gi;
    }

    public GenericImage getImage() {
        return image;
    }

    /**
     * Sets the colour of the PrimitiveShape
     *
     * @param c Color
     * @param shapeOnly boolean - if true only the shape property will get
     * changed, if false the underlying ModelComponent will also be changed.
     */
    public void setColour(Color c, boolean shapeOnly) {
        // Shapes that are not CSM objects are left untouched. The colour is stored as the decimal
        // text of the signed ARGB int, so opaque red (0xFFFF0000) becomes "-65536", which
        // getColour parses back.
        if (CSMManager.isCSMObject(this)) {
            String colourStr = Integer.toString(c.getRGB());
            //Now we need to change the underlying ModelComponent.
            if (!shapeOnly) {
                if (getAuxiliaryAttributes().getAvailableAttributeNames().contains("CSM_COLOUR")) {
                    getAuxiliaryAttributes().removeAuxiliaryAttribute("CSM_COLOUR");
                }
                // The shape needs a CSM_HANDLE attribute here, because its value is read without a
                // null check, and the handle is used to look up the component in the CSM site.
                String csmHandle = getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();

                ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
                HashMap<String, AuxiliaryAttribute> attributes = mc.getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("COLOUR")) {
                    attributes.get("COLOUR").setValue(colourStr);
                } else {
                    AuxiliaryAttribute aa = new AuxiliaryAttribute("COLOUR", colourStr);
                    attributes.put("COLOUR", aa);
                }
            } else {
                // Shape-only change: the colour goes into the shape's CSM_COLOUR entry,
                // overwriting an existing value or adding a new attribute.
                HashMap<String, AuxiliaryAttribute> attributes = getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("CSM_COLOUR")) {
                    attributes.get("CSM_COLOUR").setValue(colourStr);
                } else {
                    AuxiliaryAttribute aa = new AuxiliaryAttribute("CSM_COLOUR", colourStr);
                    attributes.put("CSM_COLOUR", aa);
                }
            }
        }

    }

    /**
     * Return the colour for a shape - CSM shapes only.
     *
     * @return Colour object
     */
    public Color getColour() {
        // Lookup order is the shape's CSM_COLOUR, then the linked component's COLOUR, then the
        // colour the component's phase gives the shape's role. Black is returned for non-CSM
        // shapes and whenever none of these applies.
        Color c = Color.black;
        if (CSMManager.isCSMObject(this)) {

            HashMap<String, AuxiliaryAttribute> shapeAtts = getAuxiliaryAttributes().getAuxiliaryAttributes();
            if (shapeAtts.containsKey("CSM_COLOUR")) {
                String colourStr = shapeAtts.get("CSM_COLOUR").getValue();
                // new Color(int) ignores the top byte, so the result is opaque whatever alpha was
                // stored.
                c = new Color(Integer.parseInt(colourStr));
            } else {

                String csmHandle = getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();

                ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
                HashMap<String, AuxiliaryAttribute> attributes = mc.getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("COLOUR")) {
                    String colourStr = attributes.get("COLOUR").getValue();
                    c = new Color(Integer.parseInt(colourStr));
                } else {
                    // A component with no phase keeps the black default. With a phase, only
                    // source, receptor, pathway and contaminant shapes get a phase colour, tested
                    // in that order.
                    if (CSMManager.getSite().findPhaseForModelComponent(mc) != null) {
                        Phase p = CSMManager.getSite().findPhaseForModelComponent(mc);
                        if (CSMManager.isSource(this)) {
                            // Rebuilt from its red, green and blue parts, so the source colour
                            // comes back fully opaque, while the other three roles return the
                            // phase's Color as it is.
                            c = new Color(p.getSourceColour().getRed(), p.getSourceColour().getGreen(), p.getSourceColour().getBlue());
                        } else if (CSMManager.isReceptor(this)) {
                            c = p.getReceptorColour();
                        } else if (CSMManager.isPathway(this)) {
                            c = p.getPathwayColour();
                        } else if (CSMManager.isContaminant(this)) {
                            c = p.getContaminantColour();
                        }
                    }
                }
            }
        }
        return c;
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // Because the set is created on demand, this never returns null, even after
        // setAuxiliaryAttributes(null).
        if (auxiliaryAttributes == null) {
            auxiliaryAttributes = new AuxiliaryAttributes();
        }
        return auxiliaryAttributes;
    }

    public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
        auxiliaryAttributes = attrs;
    }

    /**
     * The origin gets a fresh Coord, so moving the copy does not move this shape, but the same
     * image reference is handed to the copy. Attributes are deep-copied only when inclFlex is true
     * and the set is non-empty; otherwise the copy starts with an empty set created on demand.
     */
    public PrimitiveShape deepCopy(boolean inclFlex) {
        PrimitiveShape newShape = new PrimitiveShape();
        newShape.setType(getType());
        newShape.setHeight(getHeight());
        newShape.setWidth(getWidth());
        newShape.setImage(getImage());
        Coord newOrigin = new Coord(getOrigin().getX(), getOrigin().getY());
        newShape.setOrigin(newOrigin);
        if (inclFlex) {
            if (!this.getAuxiliaryAttributes().isEmpty()) {

                newShape.setAuxiliaryAttributes(this.getAuxiliaryAttributes().deepCopy());
            }
        }
        return newShape;
    }

    /*
     * Converts an ellipse 'PrimitiveShape' to a MapShape which approximates
     * the ellipse with a number of points. The degrees value (1 to 90)
     * determines the angular step between vertices placed on the curve.
     */
    public MapShape convertEllipseToShape(int degrees) {
        // Returns null instead of throwing, both for a shape that is not an ellipse and for
        // degrees outside 1 to 90.
        if (isEllipse() != true) {
            return null;
        }

        if (degrees < 1 || degrees > 90) {
            return null;
        }

        MapShape circleShape = new MapShape();

        double x_half_axis = getWidth() / 2;
        double y_half_axis = getHeight() / 2;

        // Example: origin (10, 20), width 4 and height 2 give half axes 2 and 1 and centre (12,
        // 21); at k = 0 the vertex is (14, 21), and at k = 90 it is (12, 22).
        Coord centre = new Coord(getOrigin().getX() + x_half_axis, getOrigin().getY() + y_half_axis);

        // k runs up to and including 360, so the ring repeats its first vertex when 360 is a
        // multiple of degrees: 90 gives k = 0, 90, 180, 270, 360, five vertices. With 7 the last k
        // is 357.
        for (int k = 0; k < 361; k = k + degrees) {

            double intersectX = centre.getX() + (x_half_axis * Math.cos(Math.toRadians(k)));
            double intersectY = centre.getY() + (y_half_axis * Math.sin(Math.toRadians(k)));

            circleShape.addCoord(new Coord(intersectX, intersectY));

        }

        // The new MapShape is given the map returned by this shape's attributes, so it carries the
        // same entries, such as CSM_HANDLE.
        circleShape.getAuxiliaryAttributes().setAttributeMap(getAuxiliaryAttributes().getAuxiliaryAttributes());
        return circleShape;
    }

    public MapShape convertRectangleToShape() {
        if (isRectangle() != true) {
            return null;
        }

        MapShape rectangleShape = new MapShape();

        // Vertices run from the origin to +width along x, then +width and +height, then +height
        // along y, and back to the origin, giving a closed ring of five coords.
        rectangleShape.addCoord(new Coord(getOrigin().getX(), getOrigin().getY()));
        rectangleShape.addCoord(new Coord(getOrigin().getX() + getWidth(), getOrigin().getY()));
        rectangleShape.addCoord(new Coord(getOrigin().getX() + getWidth(), getOrigin().getY() + getHeight()));
        rectangleShape.addCoord(new Coord(getOrigin().getX(), getOrigin().getY() + getHeight()));
        rectangleShape.addCoord(new Coord(getOrigin().getX(), getOrigin().getY()));

        rectangleShape.getAuxiliaryAttributes().setAttributeMap(getAuxiliaryAttributes().getAuxiliaryAttributes());
        return rectangleShape;
    }

    @Override
    public String toString() {
        return "PrimitiveShape";
    }
}
