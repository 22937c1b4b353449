/*
 * Holds a named collection of shapes plus style lookups keyed by string: fill colours, stroke
 * colours and strokes. The name is kept as an auxiliary attribute rather than a field. Shapes are
 * added one at a time through addShape or replaced wholesale, and getBounds folds each shape's
 * bounding box into one overall extent. The getters return the live maps and list, so callers edit
 * them in place.
 */
package uk.ac.draviren.squirrel.api.annotations;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Class to represent a vector graphic. This can be used for rendering (shape + fill + stroke) or
 * simply to store a series of shapes.
 */
public class VectorGraphic implements FlexibleAttribution
{
    
    /**
     * Attribute key under which the name is stored; getName and setName both go through it.
     */
    private static final String FILE_NAME = "NAME";
    
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();
	
    /**
     * A null key returns "" without touching the attribute store; any other key returns whatever
     * the store holds.
     */
    private String getAttrValue(String attrName)
    {
        String retVal = "";
        if (attrName == null){ return retVal; }
        retVal = this.getAuxiliaryAttributes().getAttributeValue(attrName);
        return retVal;
    }
    
    private void setAttrValue(String attrName, String attrValue)
    {
        if (attrName == null){ return; }
        this.getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
    }
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes()
	{
		return this.attributes;
	}
	
	public String getName()
	{
	    return this.getAttrValue(FILE_NAME);
	}
	
	public void setName(String s)
	{
	    // Null is stored as "", so a cleared name is kept as an empty value instead of passing
	    // null to the store.
	    if (s == null){ s = ""; }
	    this.setAttrValue(FILE_NAME, s);
	}
	
	/**
	 * Stays null until addShape or setVectorGraphicShape runs, so getVectorGraphicShapes can
	 * return null; hasShapes and getBounds check for that.
	 */
	private List<VectorGraphicShape> shapes;
	
	public List<VectorGraphicShape> getVectorGraphicShapes()
	{
		return this.shapes;
	}
	
	public void setVectorGraphicShape(List<VectorGraphicShape> shapes)
	{
		this.shapes = shapes;
	}

	public void addShape(VectorGraphicShape s)
	{
		// The list is created when the first shape is added.
		if (this.shapes == null)
        {
            this.shapes = new ArrayList<VectorGraphicShape>();
        }
        this.shapes.add(s);
	}
	
    public boolean hasShapes()
    {
        // False for both a null list and an empty one.
        if ((shapes != null) && (shapes.size() > 0)) 
        {
            return true;
        }
        return false;
    }
	
	private Map<String, Color> fillColours = new HashMap<String, Color>();
	
	public Map<String, Color> getFillColours()
	{
		return this.fillColours;
	}
	
	private void setFillColours(Map<String, Color> colours)
	{
		this.fillColours = colours;
	}
	
	public void addFillColour(String s, Color c)
	{
		this.fillColours.put(s, c);
	}
	
	private Map<String, Color> strokeColours = new HashMap<String, Color>();
	
	public Map<String, Color> getStrokeColours()
	{
		return this.strokeColours;
	}
	
	private void setStrokeColours(Map<String, Color> colours)
	{
		this.strokeColours = colours;
	}
	
	public void addStrokeColour(String s, Color c)
	{
		this.strokeColours.put(s, c);
	}

	private Map<String, Stroke> strokes = new HashMap<String, Stroke>();
	
	public Map<String, Stroke> getStrokes()
	{
		return this.strokes;
	}
	
	private void setStrokes(Map<String, Stroke> strokes)
	{
		this.strokes = strokes;
	}
	
	public void addStroke(String s, Stroke st)
	{
		if (this.strokes == null)
		{
			this.strokes = new HashMap<String, Stroke>();
		}
		this.strokes.put(s, st);
	}
	
	/**
	 * Returns the bounds of the SVG graphic as xmin, ymin, xmax, ymax
	 */
	public double[] getBounds()
	{
		//Need to work out the max extents of the shapes
	    double minX = Double.MAX_VALUE;
	    // These starting values are replaced by the first box; -MAX_VALUE is used because
	    // Double.MIN_VALUE is the smallest positive double, not the most negative.
	    double maxX = - Double.MAX_VALUE;
	    double minY = Double.MAX_VALUE;
	    double maxY = - Double.MAX_VALUE;
	   
	    if ((this.getVectorGraphicShapes() != null) && (this.getVectorGraphicShapes().size() > 0))
	    {
	        for (VectorGraphicShape shape : this.getVectorGraphicShapes())
	        {
                // Each box widens the running extent: boxes (0,0)-(2,1) and (1,-3)-(4,0) give [0,
                // -3, 4, 1].
                Rectangle2D boundBox = shape.getShape().getBounds2D();
                if (boundBox != null)
                {
                    minX = Math.min(minX, boundBox.getMinX());
                    minY = Math.min(minY, boundBox.getMinY());
                    maxX = Math.max(maxX, boundBox.getMaxX());
                    maxY = Math.max(maxY, boundBox.getMaxY());
                }
	        }
	    }
	    
	    // With no shapes the starting values survive and are turned into NaN, so the result is
	    // [NaN, NaN, NaN, NaN] rather than huge numbers.
	    if (minX == Double.MAX_VALUE){ minX = Double.NaN; }
	    if (minY == Double.MAX_VALUE){ minY = Double.NaN; }
	    if (maxX == - Double.MAX_VALUE){ maxX = Double.NaN; }
	    if (maxY == - Double.MAX_VALUE){ maxY = Double.NaN; }
        return new double[]{ minX, minY, maxX, maxY };
	}

    @Override
    public String toString()
    {
        return this.getName();
    }    
}
