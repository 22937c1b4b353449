/*
 * Turns the SAX events of an annotations XML file into a list of AnnotationCollection layers, one
 * per AnnotationLayer element, in document order. startElement creates a layer or a Label,
 * Callout, Picture, Arrow or Shape and records it as current, while endElement clears that state
 * again. Attribute and flexiattribute elements become auxiliary attributes on whichever object is
 * open: the current annotation if there is one, otherwise the current layer, otherwise nothing.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * A SAX2 handler for parsing an annotations file.
 */
public class AnnotationsHandler extends DefaultHandler {
    
    /**
     * Filled as layer elements open, so after parsing it holds every layer in the order the file
     * gave them.
     */
    private List<AnnotationCollection> layers;
    /**
     * The open layer; annotations are added to it, and it receives attributes only while no
     * annotation is open.
     */
    private AnnotationCollection currentLayer;
    /**
     * The open annotation, or null; while set it takes attribute elements ahead of the layer.
     */
    private Annotation currentAnnotation;
    
    public AnnotationsHandler() {
        layers = new ArrayList<AnnotationCollection>();
        currentLayer = null;
        currentAnnotation = null;
    }
    
    /**
     * Returns a list of the annotations layers (groups) found in the
     * annotations file.
     *
     * @return A List of AnnotationCollection objects -- empty if the file has not been parsed yet.
     */
    public List<AnnotationCollection> getLayers() {
        // The list is handed out directly, not as a copy, so changes by the caller show in this
        // handler.
        return layers;
    }
        
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException
    {
        // START OF AUXATTR
        if(qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute")) {
            // SAX Attributes.getValue returns null for a missing attribute, so both values are
            // checked for null before use.
            String nameStr = attributes.getValue("name");
            String valueStr = attributes.getValue("value");
            if(nameStr != null && nameStr.trim().length() > 0 &&
               valueStr != null && valueStr.trim().length() > 0) {
                AuxiliaryAttribute attr = new AuxiliaryAttribute(nameStr, valueStr);
                if(currentAnnotation != null) {
                    // The cast means an annotation that does not implement FlexibleAttribution
                    // fails here with a ClassCastException.
                    System.out.println("Adding attr to current annotation");
                    ((FlexibleAttribution) currentAnnotation)
                        .getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
                } else if(currentLayer != null) {
                    System.out.println("Adding attr to current layer");
                    currentLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
                }
            }
        } // END OF AUXATTR
        
        // START OF ANNOTATION LAYER
        else if(qName.equalsIgnoreCase("AnnotationLayer")) {
            System.out.println("Starting to read an annotation layer...........");
            String name = attributes.getValue("name");
            // A layer is created even when its name attribute is absent, in which case the name
            // passed is null.
            this.currentLayer = AnnotationCollection.newInstance(name, "MAP_LAYER"); //FIX zone constant
            this.layers.add(this.currentLayer);
        } // END OF ANNOTATION LAYER
        
        // START OF ANNOTATION
        else if(qName.equalsIgnoreCase("Annotation")) {
            String type = attributes.getValue("type");
            // A missing type becomes an empty string, which matches no branch, so no annotation is
            // created.
            if(type == null) type = "";
            if(type.equalsIgnoreCase("LABEL")) {
                this.currentAnnotation = new Label();
            }
            else if(type.equalsIgnoreCase("LABEL")) {
                this.currentAnnotation = new Label();
            }
            else if(type.equalsIgnoreCase("CALLOUT")) {
                this.currentAnnotation = new Callout();
            }
            else if(type.equalsIgnoreCase("PICTURE")) {
                this.currentAnnotation = new Picture();
            }
            else if(type.equalsIgnoreCase("ARROW")) {
                this.currentAnnotation = new Arrow();
            }
            else if(type.equalsIgnoreCase("SHAPE")) {
                this.currentAnnotation = new Shape();
                // Drops any FILL_COLOUR and LINE_COLOUR entries on the new Shape; colour
                // attributes inside the element can set them again, even with a blank value.
                this.currentAnnotation.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
                this.currentAnnotation.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
                
            }
            // Only an annotation of a recognised type is added to the open layer.
            if(this.currentAnnotation != null) this.currentLayer.add(this.currentAnnotation);
            System.out.println("Reading an annotation'''''''''''''''''");
        } // END OF ANNOTATION
        
        if(qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute") ) {
            String nameStr = attributes.getValue("name");
            String valueStr = attributes.getValue("value");
            // Accepts a blank value only when the name equals StyleUtilities.FILL_COLOUR or
            // LINE_COLOUR, ignoring case; for example name "fill_colour" with value "" is kept,
            // while "DESCRIPTION" with "" is dropped.
            if(nameStr == null || nameStr.trim().length() == 0 ||
               valueStr == null || (valueStr.trim().length() == 0 //value can be blank EXCEPT for colors
                    && !(nameStr.equalsIgnoreCase(StyleUtilities.FILL_COLOUR) ||
                    nameStr.equalsIgnoreCase(StyleUtilities.LINE_COLOUR)))) {
            } else {
                AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
                if (currentAnnotation != null) ((FlexibleAttribution) currentAnnotation).getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                else if(currentLayer != null) currentLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
            }
        }
    }
    
    public void endElement(String uri,
                           String localName,
                           String qName) throws SAXException
    {
        // Closing a layer clears both references, so attributes that appear between layers are
        // attached to nothing.
        if(qName.equalsIgnoreCase("AnnotationLayer")) {
            currentLayer = null;
            currentAnnotation = null;
        }
        else if(qName.equalsIgnoreCase("Annotation")) {
            // Once an annotation closes, attribute elements that follow go to the layer again.
            currentAnnotation = null;
        }
    }
    
}
