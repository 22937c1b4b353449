package uk.ac.draviren.squirrel.api.annotations;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

/** Simple extension of {@link Annotation} to add text captions */
public class Label implements Annotation, FlexibleAttribution {

    /* The text field name in AuxiliaryAttributes */
    private static final String TEXT_FIELD = "TEXT";

    /** {@link AuxiliaryAttributes} to hold the metadata */
    private AuxiliaryAttributes attributes = new AuxiliaryAttributes();

    /**
     * Returns the live instance rather than a copy, so changes made through it alter this label
     * directly.
     */
    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return attributes;
    }

    /**
     * Get the {@code String} value for a {@code AuxiliaryAttributes} field
     *
     * @param attrName
     * @return field value as a {@code String} or "" if there is no value set
     */
    private String getAttrValue(String attrName) {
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
    private void setAttrValue(String attrName, String attrValue) {
        // A null name is ignored, so nothing is stored.
        if (attrName == null) {
            return;
        }
        getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
    }

    /**
     * Get the text for the label
     *
     * @return the text for the label as a {@code String}
     */
    public String getText() {
        return getAttrValue(TEXT_FIELD);
    }

    /**
     * Set the text for the label
     *
     * @param s the text for the label (nulls set a blank string)
     */
    public void setText(String s) {
        if (s == null) {
            s = "";
        }
        setAttrValue(TEXT_FIELD, s);
    }

    /**
     * Coordinates are stored as Double.toString text, which Double.valueOf parses back to the same
     * value; for example 1.5 is kept as "1.5".
     */
    @Override
    public void setAnchorPoint(double x, double y) {
        setAttrValue("ANCHOR_X", x + "");
        setAttrValue("ANCHOR_Y", y + "");
    }

    @Override
    public PointXY getAnchorPoint() {
        // Missing or unparsable values fall back to 0. X is parsed first, so if only Y fails the
        // point keeps the parsed X with Y at 0.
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
        // axis, so a click exactly 10 pixels away misses.
        if (deltaX < 10 && deltaY < 10) {
            return true;
        }
        return false;
    }

    /**
     * Set the anchor position for the label from a point in screen (pixel)
     * coordinates, stored in real-world or screen coords as appropriate.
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
     * Toggle between an anchor fixed on screen and one in real-world map
     * coordinates, converting the anchor point accordingly.
     *
     * @param selected
     * @param pt
     */
    public void setFixedPosition(boolean selected, PixelTransformer pt) {
        // The anchor is rewritten in the new space before the flag changes, so the stored point
        // and the flag agree once the call returns.
        if (isAnchorRealWorldPosition() && selected) {
            PointXY screenAnchor = pt.toScreen(getAnchorPoint());
            setAnchorPoint(screenAnchor.getX(), screenAnchor.getY());
            setAttrValue("ANCHOR_SCREEN", "TRUE");
        } else if (isAnchorScreenPosition() && !selected) {
            PointXY realAnchor = pt.toReal(getAnchorPoint());
            setAnchorPoint(realAnchor.getX(), realAnchor.getY());
            getAuxiliaryAttributes().removeAuxiliaryAttribute("ANCHOR_SCREEN");
        }
    }

    @Override
    public Annotation deepCopy() {
        // An empty source leaves the copy with its own new empty attributes.
        Label l = new Label();
        if (!getAuxiliaryAttributes().isEmpty()) {
            l.setAuxiliaryAttributes(getAuxiliaryAttributes().deepCopy());
        }
        return l;
    }

    /**
     * Stores the given instance itself, so later changes made by the caller show through.
     */
    public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
        this.attributes = attrs;
    }
}
