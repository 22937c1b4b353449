/*
 * Mutable result holder pairing a cross section with a W position, a distance, the query point and
 * a sample point; callers fill each part through its setter.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

public class CrossSectionAndWPos
{
    
    private CrossSection cs = null;
    /**
     * NaN marks W and distance as not yet set; test them with Double.isNaN, since NaN never
     * compares equal to itself.
     */
    private double w = Double.NaN;
    private double distance = Double.NaN;
    private PointXY queryPoint = null;

    /**
     * Unlike the other fields it has no explicit initialiser, so it stays null until
     * setSamplePoint is called.
     */
    private Point2D.Double samplePoint;
    
    public CrossSection getCrossSection() {
        return this.cs;
    }
    
    public void setCrossSection(CrossSection cs) {
        this.cs = cs;
    }

    public double getW() {
        return this.w;
    }
    
    public void setW(double w) {
        this.w = w;
    }


    public double getDistance() {
        return this.distance;
    }

    
    public void setDistance(double distance) {
        this.distance = distance;
    }


    public PointXY getQueryPoint() {
        return this.queryPoint;
    }

    
    public void setQueryPoint(PointXY queryPoint) {
        this.queryPoint = queryPoint;
    }

    
    // Extra attribution for tracking to allow for splitting and snapping
    
    public void setSamplePoint(Point2D.Double intersectPoint)
    {
        // Keeps the given point object itself, so later changes to that point show through here.
        this.samplePoint = intersectPoint;
    }
    
    public Point2D.Double getSamplePoint()
    {
        return samplePoint;
    }
    
    
}
