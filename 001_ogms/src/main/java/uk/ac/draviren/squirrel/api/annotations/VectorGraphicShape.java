package uk.ac.draviren.squirrel.api.annotations;

import java.awt.Shape;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Class to hold an individual vector shape.
 * The shape has a 'parent' vector graphic file with a fill colour and potentially stroke colours and strokes.
 * The shape therefore needs to carry a single identifier.
 */
public class VectorGraphicShape implements FlexibleAttribution
{
    
    private AuxiliaryAttributes attributes = new AuxiliaryAttributes();

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes()
    {
        return this.attributes;
    }
    
    /**
     * A null name gives an empty string without querying the attribute store.
     */
    public String getAttrValue(String attrName)
    {
        String retVal = "";
        if (attrName == null){ return retVal; }
        retVal = this.getAuxiliaryAttributes().getAttributeValue(attrName);
        return retVal;
    }
    
    public void setAttrValue(String attrName, String attrValue)
    {
        // A null attribute name is ignored without error.
        if (attrName == null){ return; }
        this.getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
    }
    
    /**
     * Null until setShape is called; VectorGraphic.getBounds reads this shape's bounds.
     */
    private Shape shape;

    public Shape getShape()
    {
        return shape;
    }

    public void setShape(Shape shape)
    {
        this.shape = shape;
    }
    
}
