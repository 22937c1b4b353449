/*
 * Places a text label on a diagram by its left x, bottom y, width and height, with an optional
 * arrow point. getBox and the corner getters derive rectangles and points from these values,
 * treating y as the bottom edge.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class represents a <em>Label</em> in the Squirrel Project's
 * presentation-layer Conceptual Site Model
 *
 *
 * @see uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram
 */
public class Label {

    private double x;
    private double y;
    private double w;
    private double h;
    private String text = "";
    private Color colour;
    /**
     * NaN in both arrow coordinates means the label has no arrow.
     */
    private double arrowX = Double.NaN;
    private double arrowY = Double.NaN;

    private Label(String text) {
        this.text = text;
    }

    public static Label newInstance(String text) {
        return new Label(text);
    }

    public boolean hasArrow() {
        // Setting either coordinate is enough for the label to count as having an arrow.
        if (Double.isNaN(getArrowX()) && Double.isNaN(getArrowY())) {
            return false;
        } else {
            return true;
        }

    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
    }

    public double getH() {
        return h;
    }

    public void setH(double h) {
        this.h = h;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Color getColour() {
        // A null colour is replaced by black and stored, so later calls return the same default.
        if (colour == null) {
            colour = Color.BLACK;
        }
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    /**
     * The box runs upward from y. For example, x=10, y=50, w=30 and h=12 give a box from (10,38)
     * to (40,50).
     */
    public Rectangle2D.Double getBox() {
        return new Rectangle2D.Double(x, y - h, w, h);
    }

    public double getArrowX() {
        return arrowX;
    }

    public void setArrowX(double arrowX) {
        this.arrowX = arrowX;
    }

    public double getArrowY() {
        return arrowY;
    }

    public void setArrowY(double arrowY) {
        this.arrowY = arrowY;
    }

    public Point2D getTopLeft(){
        Rectangle2D.Double rect = getBox();
        return new Point2D.Double(rect.getMinX(),rect.getMinY());
    }

    /**
     * Bottom corners sit at y itself, and top corners sit at y minus h.
     */
    public Point2D getBottomLeft(){
        Rectangle2D.Double rect = getBox();
        return new Point2D.Double(rect.getMinX(),rect.getMaxY());
    }

    public Point2D getTopRight(){
        Rectangle2D.Double rect = getBox();
        return new Point2D.Double(rect.getMaxX(),rect.getMinY());
    }
    
    public Point2D getBottomRight(){
        Rectangle2D.Double rect = getBox();
        return new Point2D.Double(rect.getMaxX(),rect.getMaxY());
    }

    public Rectangle2D.Double getArrowBox() {
        if (hasArrow()) {
            // Builds a 10 by 10 square centred on the arrow point; an arrow at (100,40) gives
            // (95,35) to (105,45).
            return new Rectangle2D.Double(getArrowX() - 5.0, getArrowY() - 5.0, 10, 10);
        }
        return null;

    }



}
