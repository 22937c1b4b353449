package uk.ac.draviren.squirrel.api.annotations;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

/**
 * Extension of {@link Annotation} containing a SVG image
 */
public class Picture implements Annotation, FlexibleAttribution {

    /**
     * Attribute keys under which the SVG name and the resize scale ratios are stored.
     */
    public static final String FILE_NAME = "SVG_NAME";
    public static final String SCALE_RATIO_X = "SCALE_RATIO_X";
    public static final String SCALE_RATIO_Y = "SCALE_RATIO_Y";

    private VectorGraphic vg;

    /**
     * {@link AuxiliaryAttributes} to hold the metadata
     */
    private AuxiliaryAttributes attributes = new AuxiliaryAttributes();

    /**
     * Returns the live instance rather than a copy, so changes made through it alter this picture
     * directly.
     */
    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return attributes;
    }

    //TODO this and the one in label can be moved to the metadata class
    /**
     * Get the {@code String} value for a {@code AuxiliaryAttributes} field
     *
     * @param attrName
     * @return field value as a {@code String} or "" if there is no value set
     */
    public String getAttrValue(String attrName) {
        // A null name reads as an empty string without a lookup.
        if (attrName == null) {
            return "";
        }
        return getAuxiliaryAttributes().getAttributeValue(attrName);
    }

    /**
     * Set the {@code AuxiliaryAttributes} attribute for a named field with a
     * {@code String} value
     *
     * @param attrName
     * @param attrValue
     */
    public void setAttrValue(String attrName, String attrValue) {
        // A null name is ignored, so nothing is stored.
        if (attrName == null) {
            return;
        }
        getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
    }

    /**
     * Get the SVG name for the picture
     *
     * @return the svg name for the picture as a {@code String}
     */
    public String getName() {
        return getAttrValue(FILE_NAME);
    }

    /**
     * Set the svg name for the picture
     *
     * @param s the svg name for the picture (null sets a blank string)
     */
    public void setName(String s) {
        if (s == null) {
            s = "";
        }
        setAttrValue(FILE_NAME, s);
    }

    /**
     * Ratios are stored as Double.toString text and read back by getScaleRatios.
     */
    public void setScaleRatios(double x, double y) {
        setAttrValue(SCALE_RATIO_X, x + "");
        setAttrValue(SCALE_RATIO_Y, y + "");
    }

    public double[] getScaleRatios() {
        // Missing or unparsable ratios default to 1. X is parsed first, so if only Y fails the
        // result keeps the parsed X with Y at 1.
        double xRatio = 1d;
        double yRatio = 1d;
        try {
            xRatio = Double.valueOf(getAttrValue(SCALE_RATIO_X));
            yRatio = Double.valueOf(getAttrValue(SCALE_RATIO_Y));
        } catch (Exception e) {
            // missing or non-numeric ratios keep the default of 1
        }
        // A new array is built on each call, ordered x then y.
        double[] ratios = new double[2];
        ratios[0] = xRatio;
        ratios[1] = yRatio;
        return ratios;
    }

    /**
     * Coordinates are stored as Double.toString text, which Double.valueOf parses back to the same
     * value.
     */
    @Override
    public void setAnchorPoint(double x, double y) {
        setAttrValue("ANCHOR_X", x + "");
        setAttrValue("ANCHOR_Y", y + "");
    }

    @Override
    public PointXY getAnchorPoint() {
        // Missing or unparsable values fall back to 0. If only Y fails, the point keeps the parsed
        // X with Y at 0.
        double xPos = 0.0;
        double yPos = 0.0;
        try {
            xPos = Double.valueOf(getAttrValue("ANCHOR_X"));
            yPos = Double.valueOf(getAttrValue("ANCHOR_Y"));
        } catch (Exception e) {
            System.err.println("Anchor position coordiate(s) are not numbers");
        }
        return new Coord(xPos, yPos);
    }

    /**
     * pt must not be null. The handle is offset from the anchor's screen position by 50 pixels
     * times each scale ratio; ratios of 2 give an offset of 100 pixels on each axis.
     */
    public PointXY getResizePoint(PixelTransformer pt) {
        PointXY anchor = getAnchorPoint();
        if (isAnchorRealWorldPosition()) {
            anchor = pt.toScreen(anchor);
        }

        double xResizePos = anchor.getX() + ( 50 * getScaleRatios()[0] );
        double yResizePos = anchor.getY() + ( 50 * getScaleRatios()[1] );

        // With resize on zoom, the offset also follows the map scale: ratio 2 at scale 0.5 gives
        // 50 pixels. This replaces the values computed above.
        if(pt.isResizeOnZoom()) {
             xResizePos = anchor.getX() + ( 50 * getScaleRatios()[0] * pt.getScale());
            yResizePos = anchor.getY() + ( 50 * getScaleRatios()[1] * pt.getScale() );
        }
        return new Coord(xResizePos, yResizePos);
    }

    @Override
    public boolean isAnchorScreenPosition() {
        // Only a case-insensitive "TRUE" marks a screen anchor; any other stored value counts as a
        // real-world anchor.
        return getAttrValue("ANCHOR_SCREEN").equalsIgnoreCase("TRUE");
    }

    @Override
    public boolean isAnchorRealWorldPosition() {
        return !isAnchorScreenPosition();
    }

    @Override
    public boolean hit(int x, int y, PixelTransformer pt, AnnotationCollection ac) {
        // Without a transformer there is no hit, even for a screen-fixed anchor.
        if (pt == null) {
            return false;
        }
        PointXY anchor = getAnchorPoint();
        if (isAnchorRealWorldPosition()) {
            //Transform position to screen coords
            anchor = pt.toScreen(anchor);
        }
        // Test is x and y are "close" to the anchor position;
        double deltaX = Math.abs(x - anchor.getX());
        double deltaY = Math.abs(y - anchor.getY());
        // The hit area is a square reaching strictly less than 10 pixels from the anchor on each
        // axis.
        if (deltaX < 10 && deltaY < 10) {
            return true;
        }
        return false;
    }

    /**
     * Test whether the pointer gesture over the picture represents a resize
     * operation
     *
     * @param x
     * @param y
     * @param pt
     * @return true if the event represents a resize operation
     */
    public boolean resize(int x, int y, PixelTransformer pt) {
        // Without a transformer no resize is reported.
        if (pt == null) {
            return false;
        }
        PointXY resizePos = getResizePoint(pt);

        // Test is x and y are "close" to the resize position
        double deltaX = Math.abs(x - resizePos.getX());
        double deltaY = Math.abs(y - resizePos.getY());
        // This is the same square test as hit, centred on the resize handle instead of the anchor.
        if (deltaX < 10 && deltaY < 10) {
            return true;
        }
        return false;
    }

    /**
     * Set the anchor position for the annotation from a point in screen (pixel)
     * coordinates. The anchor coordinates will be set in the appropriate space
     * (ie real-world coords unless the anchor is a screen position, else in
     * screen coords).
     *
     * @param x the x coordinate of the screen point
     * @param y the y coordinate of the screen point
     * @param pt the pixel transformer
     */
    public void setAnchorPointByScreenXY(double x, double y, PixelTransformer pt) {
        // The mode flag must already be set as intended. A screen anchor keeps the pixels as
        // given; otherwise they are converted to map coordinates through pt.
        if (isAnchorScreenPosition()) {
            setAnchorPoint(x, y);
        } else {
            PointXY p = pt.toReal(new Coord(x, y));
            setAnchorPoint(p.getX(), p.getY());
        }
    }

    /**
     * Toggle the fixed on screen property for this annotation If the
     * annotation's anchor is fixed relative to the screen and fixed is unset,
     * the annotation position moves to the real world map coordinates
     * corresponding to its anchor point If the annotation's anchor is a real
     * world position and fixed is set, the annotation point become fixed as the
     * pixel coordinates corresponding to its real world anchor point for the
     * current map transformation.
     *
     * @param selected
     * @param pt
     */
    public void setFixedPosition(boolean selected, PixelTransformer pt) {
        // The anchor is rewritten in the new space before the flag changes, so the stored point
        // and the flag agree once the call returns.
        if (isAnchorRealWorldPosition() && selected) {
            // Make the current screen position fixed...
            PointXY screenAnchor = pt.toScreen(getAnchorPoint());
            setAnchorPoint(screenAnchor.getX(), screenAnchor.getY());
            setAttrValue("ANCHOR_SCREEN", "TRUE");
        } else if (isAnchorScreenPosition() && !selected) {
            // If fixed is unset, set annotation to it corresponding real world map position.
            PointXY realAnchor = pt.toReal(getAnchorPoint());
            setAnchorPoint(realAnchor.getX(), realAnchor.getY());
            getAuxiliaryAttributes().removeAuxiliaryAttribute("ANCHOR_SCREEN");
        }
    }

    public VectorGraphic getVg() {
        return vg;
    }

    public void setVg(VectorGraphic vg) {
        this.vg = vg;
    }

    @Override
    public Annotation deepCopy() {
        Picture p = new Picture();
        // An empty source leaves the copy with its own new empty attributes.
        if (!getAuxiliaryAttributes().isEmpty()) {
            p.setAuxiliaryAttributes(getAuxiliaryAttributes().deepCopy());
        }
        return p;
    }

    public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
        // Stores the given instance itself, so later changes made by the caller show through.
        this.attributes = attrs;
    }
}
