package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import ogms.api.image.GeoregisteredImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/** A standard SAX2 XML handler class which should be provided with
 * parsing events to build a list of MapShapeLayer objects holding
 * shapes, points, primitive shapes and their attributes. */
public class ShapesHandler extends DefaultHandler
{
    private ArrayList<MapShapeLayer> layers = new ArrayList<MapShapeLayer>();
    private GenericGeometry currentShape = null;

    private MapShapeLayer currentLayer = null;

    private String currentElement;
    
    private MapShapeLayer defaultLayer = null;
    
    private PrimitiveShape currentPrimitiveShape;
    /** Answer the layers constructed when the XML document was
     * parsed.  This method should be called after the parse has finished to get at
     * the list of shape layers - each of which contains a list of shapes
     * and attribute definitions.
     * @return the layers read from the source XML document.
     */
    public List<MapShapeLayer> getLayers()
    {
        // This is the list the handler fills, so read it only after parsing ends.
        return layers;
    }

    /** a start element tag has been encountered */
    public void startElement(String uri, String localName, String qName, 
			     Attributes attributes) throws SAXException 
    {
	if (qName.equalsIgnoreCase("attribute") 
            || qName.equalsIgnoreCase("flexiattribute"))
	{
	    // an attribute definition for the current shape,
        // primitive shape or layer
        String nameStr = attributes.getValue("name");
        String valueStr = attributes.getValue("value");
 
        // Name and value must both be non-blank, or the attribute is ignored. The same test guards
        // the two blocks below.
        if( nameStr != null && nameStr.trim().length() > 0 && 
                valueStr != null && valueStr.trim().length() > 0 )
        {
            AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr,valueStr);
             
            // A MapPoint or a null shape fails this test, so attributes given inside a point are
            // not stored.
            if(currentShape instanceof MapShape)
            {
                ((MapShape)currentShape).getAuxiliaryAttributes()
                .setAuxiliaryAttribute(aAttr);
            }
        }
        
        if( nameStr != null && nameStr.trim().length() > 0 && 
                valueStr != null && valueStr.trim().length() > 0 )
        {
            AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr,valueStr);
             
            // Inside a primitive shape that is itself inside a shape, one attribute is stored on
            // both.
            if(currentPrimitiveShape != null)
            {
                currentPrimitiveShape.getAuxiliaryAttributes()
                .setAuxiliaryAttribute(aAttr);
            }
        }
        
        if( nameStr != null && nameStr.trim().length() > 0 && 
                valueStr != null && valueStr.trim().length() > 0 )
        {
            AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr,valueStr);
             
            // Layer attributes apply only while no shape or primitive shape is open. A null layer
            // fails the instanceof test, so attributes outside any layer are dropped.
            if(currentLayer instanceof MapShapeLayer && 
                    currentShape == null && currentPrimitiveShape == null )
            {
                currentLayer.getAuxiliaryAttributes()
                .setAuxiliaryAttribute(aAttr);
            }
        }
	}
        else if(qName.equalsIgnoreCase("ShapeLayer"))
        {
            String nameStr = attributes.getValue("name");
            // Only a missing name is replaced; an empty name is kept.
            if(nameStr == null) nameStr = "NO NAME";
            
            currentLayer = MapShapeLayer.newInstance(nameStr);
            
        }
	else
	{
	    currentElement = qName;

	    if (currentElement.equalsIgnoreCase("shape") 
                    || currentElement.equalsIgnoreCase("point"))
	    {
		if (currentElement.equalsIgnoreCase("shape"))
		{
		    // shapes outside any shape layer go to the default layer.
		    currentShape = new MapShape();
		    String aName = attributes.getValue("name");
	            ((MapShape) currentShape).setName(aName);
                    if(currentLayer == null)
                    {                        
                        // Shapes outside any layer go to the default layer, which then stays
                        // current until another ShapeLayer starts.
                        currentLayer = getDefaultLayer();
                    }
		    currentLayer.addMapShape((MapShape) currentShape);
		}
                else if(currentElement.equalsIgnoreCase("shapelayer"))
                {
                    String aName = attributes.getValue("name");
                    currentLayer = MapShapeLayer.newInstance(aName); 
                }
		else
		{
		    currentShape = new MapPoint();
                    String aName = attributes.getValue("name");
                    ((MapPoint)currentShape).setName(aName);
		}
	    } 
	    else if(currentElement.equalsIgnoreCase("PRIMITIVESHAPE"))
	    {
                if(qName.equalsIgnoreCase("PRIMITIVESHAPE"))
                {
                    System.out.println("loaded primitive shape");
                    currentPrimitiveShape =
                            new uk.ac.draviren.squirrel.api.geometry.PrimitiveShape();
                    // Primitive shapes have no default-layer fallback, so a ShapeLayer must
                    // already be open.
                    currentLayer.addPrimitiveShape(currentPrimitiveShape);
                    String typeStr = attributes.getValue("type");
                    currentPrimitiveShape.setTypeAsInt(typeStr);
                }
	    }
	    else if(qName.equalsIgnoreCase("ORIGIN"))
	    {
                System.out.println("set origin");
                String xStr = attributes.getValue("x");
                String yStr = attributes.getValue("y");
                
                // Double.parseDouble throws NullPointerException for a missing attribute and
                // NumberFormatException for bad text.
                double x = Double.parseDouble(xStr);
                double y = Double.parseDouble(yStr);
                Coord origin = new Coord(x,y); 
                // ORIGIN and SHAPE_DIMENSIONS must appear inside an open PRIMITIVESHAPE.
                currentPrimitiveShape.setOrigin(origin);
	    }
	    else if(qName.equalsIgnoreCase("SHAPE_DIMENSIONS"))
	    {
                System.out.println("set dimension");
		String widthStr = attributes.getValue("width");
                String heightStr = attributes.getValue("height");
                
                double width = Double.parseDouble(widthStr);
                double height = Double.parseDouble(heightStr);
                currentPrimitiveShape.setWidth(width);
                currentPrimitiveShape.setHeight(height);
	    }
            else if(qName.equalsIgnoreCase("IMAGE"))
	    {
                String url = attributes.getValue("url");
                String name = attributes.getValue("name");
		if(url != null)
                {
                    // The source is url and name joined with no separator, e.g. "maps/" and
                    // "a.png" give "maps/a.png". The url alone is kept as the cache location.
                    GeoregisteredImage gi = new GeoregisteredImage(url + (name != null ? name : ""));
                    gi.setName(name);
                    gi.setCacheFileLocation(url);
                    currentPrimitiveShape.setImage(gi);
                }
	    }
	    else if (currentElement.equalsIgnoreCase("coordinate"))
	    {
		// get the coordinate and add to the MapGeometry
		String aCoordX = attributes.getValue("x");
		String aCoordY = attributes.getValue("y");
		Coord cc =
                        new Coord(Double.parseDouble(aCoordX),
                        Double.parseDouble(aCoordY));
		// a shape collects coordinates; a point takes the single coordinate.
		if (currentShape instanceof MapShape)
		{ 
		    ((MapShape) currentShape).addCoord(cc);
		}
		else // its a point.
		{
		    ((MapPoint) currentShape).setX(cc.getX());
		    ((MapPoint) currentShape).setY(cc.getY());
		}
	    } 
	}
    }

    /** an end tag has been encountered.  Finish the current layer,
	shape, point or primitive shape */
    public void endElement(String uri, String localName, String qName)

	throws SAXException {
	// Cleared on every end tag, so it holds only the most recent open element name.
	currentElement = "";

	if (qName.equalsIgnoreCase("ShapeLayer"))
	{
	    // A layer is listed only when its end tag arrives. currentLayer is not cleared here, so
	    // later shapes join this layer.
	    layers.add(currentLayer);
	} 
	else if (qName.equalsIgnoreCase("shape") 
                || qName.equalsIgnoreCase("point"))
	{
	    if (currentShape instanceof MapShape)
	    {
                MapShape zeroLengthCheck = (MapShape)currentShape;
                // check the shape is not zero length - an error case
                if( zeroLengthCheck.getNumVertices() < 2 )
                {
                    // its a zero length shape so this is an error case
                    // remove it from the curent layer if it's said to be in it
                    currentLayer.removeMapShape(zeroLengthCheck);
                }
           
		// The shape is cleared so that later attributes fall to the primitive shape or layer.
		currentShape = null;
	    } 
            else // its a point
	    {
		currentShape = null;
	    }
	}
        else if(qName.equalsIgnoreCase("PRIMITIVESHAPE"))
	{
            currentPrimitiveShape = null;
	}
    }
    
 
    /** get the default layer so we can fill it with shapes which need to
     * be drawn on a layer that should exist, but is missing from the
     * file being loaded */
    private MapShapeLayer getDefaultLayer()
    {
        if(defaultLayer == null)
        {
            // The default layer is created once and added to the list straight away. It therefore
            // sits before any layer whose end tag comes later.
            defaultLayer = MapShapeLayer.newInstance("DEFAULT SHAPE LAYER");
            layers.add(defaultLayer);
        }
        return defaultLayer;
    }
}
