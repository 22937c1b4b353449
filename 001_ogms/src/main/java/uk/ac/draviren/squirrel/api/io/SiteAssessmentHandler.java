/*
 * Builds a SiteAssessment model from the SAX events of a site assessment XML document.
 * startElement records the most recently opened section tag in currentElement and uses it to
 * decide where nested attribute tags and child elements go: the current phase, model component,
 * primitive shape or network diagram. Phases and components are added to the assessment as soon as
 * they open, so later network diagrams and boxes can look them up by handle. Linkages are only
 * buffered during parsing and are resolved into Linkage objects when getSiteAssessment is called
 * after the parse. endElement closes sections and hands each finished box, and each diagram's
 * labels and hidden components, to the current diagram.
 */
package uk.ac.draviren.squirrel.api.io;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ogms.api.image.GeoregisteredImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.sitemodel.ConnectedBox;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Label;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.sitemodel.StyleCarrier;

/**
 *
 * This is a SAX 2 DocumentHandler that can be used to read Site Assessment
 * XML documents, to represent and populate the API's
 * Site Assessment data model. 
 * 
 */
public class SiteAssessmentHandler extends DefaultHandler{
    
    /**
     * Names the section that nested tags belong to: one of PHASE, CSM_COMPONENT, CSM_SHAPE,
     * CSM_SETTINGS, NETWORK_DIAGRAM or NETWORK_D_COMPONENT, or "" outside all of them; starting at
     * "" keeps the equalsIgnoreCase checks from ever running on null.
     */
    private String currentElement = "";
    private String currentElemType = "";
    
    /**
     * Replaced by a fresh instance at each site tag, so anything parsed before that tag stays on
     * the discarded instance.
     */
    private SiteAssessment sa = SiteAssessment.newInstance();
    /**
     * The phase, component and shape created most recently; child tags write into these, so a
     * child that arrives before its parent has been created has no target.
     */
    private Phase ph;
    private ModelComponent mc;
    private PrimitiveShape ps;
    /**
     * Raw from, to and broken values of each CSM_LINKAGE tag, kept until getSiteAssessment because
     * a linkage may name components whose tags have not been read yet.
     */
    private List<AuxiliaryAttributes> linkageBuffer = new ArrayList();
    
    /**
     * Which settings block inside a phase is open; at most one is true, since opening either block
     * clears the other.
     */
    private boolean colourSettings, styleSettings;
    /**
     * One-letter code, s, r, p or c, of the style child opened last; it picks which of the phase's
     * four style carriers receives attribute tags.
     */
    private String currentStyle;
    
    /**
     * Collected for the diagram being parsed; null until the first entry, then handed to the
     * diagram and reset to null when it closes.
     */
    private List<ModelComponent> hiddenComponents;

    private List<Label> labels;
    
    
    private NetworkDiagram networkDiagram;
    private ConnectedBox connectedBox;
    /**
     * Created fresh at each NETWORK_D_COMPONENT start and filled by its IN_COMPONENT and
     * OUT_COMPONENT children; as sets, repeated handles collapse to one entry.
     */
    private Set<ModelComponent> inComponents, outComponents;
    private Map<ModelComponent, List<ConnectedBox>> connectedBoxes;    
            
    
    
    /**
     * Meant to be called once parsing has finished, so that every component handle can be
     * resolved; buffered linkages are turned into Linkage objects and added to the assessment
     * before it is returned.
     */
    public SiteAssessment getSiteAssessment() {
        if (sa.hasModelComponents() && !linkageBuffer.isEmpty()) {
            for (AuxiliaryAttributes bufferObj : linkageBuffer) {
                String fromStr = bufferObj.getAttributeValue("from");            
                String toStr = bufferObj.getAttributeValue("to");  
                
                String brokenStr = bufferObj.getAttributeValue("broken");
                String brokenReasonStr = bufferObj.getAttributeValue("broken_reason");

                ModelComponent from = sa.getModelComponentByHandle(fromStr);
                ModelComponent to = sa.getModelComponentByHandle(toStr);
                
                // A linkage whose from or to handle matches no component is dropped without
                // notice.
                if (from != null && to != null) {
                    Linkage link = Linkage.newInstance();
                    link.setFrom(from);
                    link.setTo(to);
                    
                    // Putting the literal first means a missing broken value is treated as not
                    // broken instead of throwing.
                    if ("true".equalsIgnoreCase(brokenStr)) link.breakLinkage(brokenReasonStr);
                    
                    sa.addLinkage(link);
                }
            }
        }
        return sa;
    }
    
    
    @Override
    public void startElement(String uri, String localName, String qName, 
        Attributes attributes) throws SAXException {
        
        // This runs before the dispatch chain below, so by the time a section tag reaches its own
        // branch, currentElement already names that section.
        if (qName.equalsIgnoreCase("PHASE") || qName.equalsIgnoreCase("CSM_COMPONENT")
        || qName.equalsIgnoreCase("CSM_SHAPE") 
        || qName.equalsIgnoreCase("CSM_SETTINGS") 
        || qName.equalsIgnoreCase("NETWORK_DIAGRAM")
        || qName.equalsIgnoreCase("NETWORK_D_COMPONENT")) {
            this.currentElement = qName;    
            if (qName.equalsIgnoreCase("CSM_SETTINGS")) {
                this.currentElemType = attributes.getValue("type");
            }
        }
        
        //Auxiliary attributes given by attribute or flexiattribute tags, stored on the current element.
        if (qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute")) {
            String nameStr = attributes.getValue("name");
            String valueStr = attributes.getValue("value");
            
            // Both name and value must be present and not blank; otherwise the attribute tag is
            // ignored.
            if (nameStr != null && nameStr.trim().length() > 0 && valueStr != null && valueStr.trim().length() > 0) {
                AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
                
                // Attribute tags are routed by section; under CSM_SETTINGS, or outside any
                // section, they are dropped.
                if (this.currentElement.equalsIgnoreCase("CSM_COMPONENT")) {
                    mc.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                } else if (this.currentElement.equalsIgnoreCase("NETWORK_DIAGRAM")) {
                    networkDiagram.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                } else if (this.currentElement.equalsIgnoreCase("NETWORK_D_COMPONENT")) {                    
                    // Here mc is the component of the box being read, set by NETWORK_D_COMPONENT;
                    // its StyleCarrier is created the first time an attribute needs one.
                    if (networkDiagram.getStyleMap() == null || networkDiagram.getStyleMap().get(mc) == null) {
                        networkDiagram.addStyleMap(mc, new StyleCarrier());
                    }
                    networkDiagram.getStyleMap().get(mc).getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }else if (this.currentElement.equalsIgnoreCase("phase") && !styleSettings) {
                    this.ph.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                } else if (this.currentElement.equalsIgnoreCase("phase") && styleSettings) {
                    if (this.currentStyle.equalsIgnoreCase("s")) {
                        this.ph.getSourceStyle().getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                    } else if (this.currentStyle.equalsIgnoreCase("r")) {
                        this.ph.getReceptorStyle().getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                    } else if (this.currentStyle.equalsIgnoreCase("p")) {
                        this.ph.getPathwayStyle().getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                    } else if (this.currentStyle.equalsIgnoreCase("c")) {
                        this.ph.getContaminantStyle().getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                    }
                } else if (this.currentElement.equalsIgnoreCase("CSM_SHAPE")) { 
                    ps.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
            }
        } else if (qName.equalsIgnoreCase("Aquifer")) { //Only pertinent to receptors
            // Aquifer tags on components that are not receptors are ignored.
            if (this.mc instanceof Receptor) {
                //Potentially multiple aquifer elements will be returned, so handle one at a time.
                ((Receptor)this.mc).addAquiferRockCode(attributes.getValue("rockcode"));
            }
        } else if (qName.equalsIgnoreCase("site")) {
            
           //Provide new Site Assessment object 
            this.sa = SiteAssessment.newInstance();
			
        } else if (qName.equalsIgnoreCase("phase")) {
            
            // The phase is added to the assessment at once, so NETWORK_DIAGRAM tags that appear
            // later can find it through getPhase.
            this.ph = new Phase();
            
            /* XML tag attributes may not have clean programmatic naming or spacing */
            for (int i = 0; i < attributes.getLength(); i++ ) {
		// Tag attribute names are upper-cased and kept as auxiliary attributes, except name and
		// value; for example, depth="3" is stored as DEPTH=3.
		String tmpAttrName = attributes.getLocalName(i).toUpperCase();
		String tmpAttrValue = attributes.getValue(i);
                
                if (!tmpAttrName.equalsIgnoreCase("name") && !tmpAttrName.equalsIgnoreCase("value")) {
                    AuxiliaryAttribute aa = new AuxiliaryAttribute(tmpAttrName, tmpAttrValue);
                    this.ph.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
                }                  
            }
            
            //Save the phase reference immediately.
            sa.addPhase(ph);
            

        } else if (this.currentElement.equalsIgnoreCase("CSM_COMPONENT")) {
            
            //Convert the component type string into a proper ModelComponent sub-type instance
            String typeStr = attributes.getValue("type");
            
            // This branch receives the CSM_COMPONENT tag itself, because currentElement was set
            // just above, and any element inside a component that no earlier branch takes; the
            // type text, compared case-insensitively, picks the subclass.
            if (typeStr.equalsIgnoreCase("Contaminant")) {
                this.mc = new Contaminant();
            } else if (typeStr.equalsIgnoreCase("Source")) {
                this.mc = new Source();
            } else if (typeStr.equalsIgnoreCase("Pathway")) {
                this.mc = new Pathway();
            } else if (typeStr.equalsIgnoreCase("Receptor")) {
                this.mc = new Receptor();
            }
            
            // Registered immediately so that linkages and network boxes can resolve its handle.
            sa.addModelComponent(mc);
            
        } else if (qName.equalsIgnoreCase("Component")) {
            //Save the model component's association with the specified phase
            String componentHandle = attributes.getValue("handle");
            // A Component tag is recorded on the phase only if it has a handle and a phase has
            // already been opened.
            if (componentHandle != null && this.ph != null) {
                ph.addModelComponent(componentHandle);
            }
        } else if (qName.equalsIgnoreCase("CSM_LINKAGE")) {
            //Save the raw attributes, so they can be post-processed later
            //when the model components have been initialised
            AuxiliaryAttributes linkageBufferObj = new AuxiliaryAttributes();
            
            String fromStr = attributes.getValue("from");            
            String toStr = attributes.getValue("to");
            
            String brokenBool = attributes.getValue("broken");
            String brokenReason = attributes.getValue("broken_reason");
            

            // Linkage tags missing from or to are not buffered at all.
            if (fromStr != null && toStr != null) {                
                linkageBufferObj.setAttributeValue("from", fromStr);
                linkageBufferObj.setAttributeValue("to", toStr);
                
                // The broken flag, and its reason, are stored only when broken reads "true" in any
                // letter case.
                if (brokenBool != null && brokenBool.equalsIgnoreCase("true")) {
                    linkageBufferObj.setAttributeValue("broken", brokenBool);
                    if (brokenReason != null) linkageBufferObj.setAttributeValue("broken_reason", brokenReason);
                }

                linkageBuffer.add(linkageBufferObj);
            }
        } else if (this.currentElement.equalsIgnoreCase("CSM_SHAPE")) {
            // Within a shape section, the CSM_SHAPE tag creates and registers the shape, and the
            // ORIGIN, SHAPE_DIMENSIONS and IMAGE children then fill in that same shape.
            if (qName.equalsIgnoreCase("CSM_SHAPE")) {
                this.ps = new PrimitiveShape();
                                
                sa.addCSMPrimitiveShape(ps);
                
                String typeStr = attributes.getValue("type");
                
                this.ps.setTypeAsInt(typeStr);

            } else if (qName.equalsIgnoreCase("ORIGIN")) {
                String xStr = attributes.getValue("x");
                String yStr = attributes.getValue("y");
                
                // x and y are required; Double.parseDouble throws NullPointerException when one is
                // missing and NumberFormatException when it is not a number.
                double x = Double.parseDouble(xStr);
                double y = Double.parseDouble(yStr);
                
                Coord origin = new Coord(x,y);
                ps.setOrigin(origin);
            } else if (qName.equalsIgnoreCase("SHAPE_DIMENSIONS")) {
                String widthStr = attributes.getValue("width");
                String heightStr = attributes.getValue("height");
                
                double width = Double.parseDouble(widthStr);
                double height = Double.parseDouble(heightStr);
                
                ps.setWidth(width);
                ps.setHeight(height);
            } else if (qName.equalsIgnoreCase("IMAGE")) {
                String url = attributes.getValue("url");
                String name = attributes.getValue("name");
                
                if (url != null) {
                    // The image is named by the URL joined to the name; for example, url "cache/"
                    // and name "map.png" give "cache/map.png", while a missing name adds nothing.
                    GeoregisteredImage gi = new GeoregisteredImage(url + (name != null ? name : ""));
                    gi.setName(name);
                    // The cache location gets the URL alone, without the name.
                    gi.setCacheFileLocation(url);
					ps.setImage(gi);
                }
            }
        } else if (this.currentElement.equalsIgnoreCase("PHASE")) {
            //Colour settings
            if (qName.equalsIgnoreCase("COLOUR_SETTINGS"))  {
                // COLOUR_SETTINGS and STYLE_SETTINGS switch mode, so the same SOURCE, PATHWAY,
                // RECEPTOR and CONTAMINANT tags mean different things depending on the block they
                // sit in.
                this.colourSettings = true;
                this.styleSettings = false;
            }
            
            if (this.colourSettings == true) {
                if(qName.equalsIgnoreCase("SOURCE")) {                
                    String colourStr = attributes.getValue("colour");
                    // Color(int) reads packed RGB with full alpha; for example, "16711680" is
                    // 0xFF0000, giving red 255, green 0 and blue 0. Integer.valueOf throws
                    // NumberFormatException for text that is missing or not an integer.
                    Color c = new Color(Integer.valueOf(colourStr));
                    this.ph.setSourceColour(c);
                } else if (qName.equalsIgnoreCase("PATHWAY")) {
                    String colourStr = attributes.getValue("colour");
                    Color c = new Color(Integer.valueOf(colourStr));
                    this.ph.setPathwayColour(c);
                } else if (qName.equalsIgnoreCase("RECEPTOR")) {
                    String colourStr = attributes.getValue("colour");
                    Color c = new Color(Integer.valueOf(colourStr));
                    this.ph.setReceptorColour(c);
                } else if (qName.equalsIgnoreCase("CONTAMINANT")) {
                    String colourStr = attributes.getValue("colour");
                    Color c = new Color(Integer.valueOf(colourStr));
                    this.ph.setContaminantColour(c);
                }
            }
            
            //Style settings
            if (qName.equalsIgnoreCase("STYLE_SETTINGS")) {
                this.styleSettings = true;
                this.colourSettings = false;
            }
            
            // In style mode these tags only record which style is current; the attribute tags
            // nested in them then fill that style.
            if (this.styleSettings) {
                if(qName.equalsIgnoreCase("SOURCE")) {                
                    this.currentStyle = "s";
                } else if (qName.equalsIgnoreCase("PATHWAY")) {
                    this.currentStyle = "p";
                } else if (qName.equalsIgnoreCase("RECEPTOR")) {
                    this.currentStyle = "r";
                } else if (qName.equalsIgnoreCase("CONTAMINANT")) {                 
                    this.currentStyle = "c";
                }
            }
        } else if (qName.equalsIgnoreCase("NETWORK_DIAGRAM")) {
            String name = attributes.getValue("name");
            String typeStr = attributes.getValue("type");
            String phaseStr = attributes.getValue("phase");

            // type must be an integer, and the phase attribute must name a phase that was parsed
            // earlier, because the diagram is both given the phase and added to it.
            this.networkDiagram = NetworkDiagram.newInstance(Integer.parseInt(typeStr), 
                                                        this.sa.getPhase(phaseStr), name);
            
            this.sa.getPhase(phaseStr).addNetworkDiagram(this.networkDiagram);
            
        } else if (qName.equalsIgnoreCase("NETWORK_D_COMPONENT")) {
            // Each box starts with its own empty in and out sets.
            inComponents = new HashSet();
            outComponents = new HashSet();

            String xStr = attributes.getValue("x");
            String yStr = attributes.getValue("y");

            String wStr = attributes.getValue("w");
            String hStr = attributes.getValue("h");  
            
            String roundingStr = attributes.getValue("rounding"); //Rounding corners of the box
            
            // x, y, w, h and rounding are all required and must be numeric, or parsing throws.
            double x = Double.parseDouble(xStr);
            double y = Double.parseDouble(yStr);        
            double w = Double.parseDouble(wStr);
            double h = Double.parseDouble(hStr);
            double rounding = Double.parseDouble(roundingStr);
            
            String handle = attributes.getValue("handle");            

            // This replaces mc with the box's component, and that component is what the box's
            // attribute tags and endElement use as their key.
            this.mc = sa.getModelComponentByHandle(handle);                 
            this.connectedBox = ConnectedBox.newInstance(mc,x,y,w,h,rounding,networkDiagram);
            
            //Sizing strategy
            String manuallySizedStr = attributes.getValue("manually_sized");
            boolean manuallySized = false;
            // Manual sizing is on only when the attribute reads "true"; a missing or any other
            // value means off.
            if (manuallySizedStr != null && manuallySizedStr.equalsIgnoreCase("true")) manuallySized = true;
            this.connectedBox.setManuallySized(manuallySized);
            
            //Colour
            String colourStr = attributes.getValue("colour");
            if (colourStr != null) {
                Color c = new Color(Integer.valueOf(colourStr));
                // Box fill colour and linkage colour go into separate diagram maps, both keyed by
                // the component.
                this.networkDiagram.addBoxColourMap(this.mc, c);
            }
            
            //Linkage colour
            String linkageColourStr = attributes.getValue("linkage_colour");
            if (linkageColourStr != null) {
                Color c = new Color(Integer.valueOf(linkageColourStr));
                this.networkDiagram.addColourMap(this.mc, c);
            }
            
        } else if (qName.equalsIgnoreCase("IN_COMPONENT")) {
            String handle = attributes.getValue("handle");
            inComponents.add(this.sa.getModelComponentByHandle(handle));
        } else if (qName.equalsIgnoreCase("OUT_COMPONENT")) {
            String handle = attributes.getValue("handle");
            outComponents.add(this.sa.getModelComponentByHandle(handle));
        } else if (qName.equalsIgnoreCase("HIDDEN_COMPONENT")) {
            String handle = attributes.getValue("handle");
            // The list is created on the first hidden component and holds entries for the current
            // diagram only.
            if (this.hiddenComponents == null) this.hiddenComponents = new ArrayList();
            hiddenComponents.add(this.sa.getModelComponentByHandle(handle));
        } else if (qName.equalsIgnoreCase("NETWORK_D_LABEL")) {
             
            String text = attributes.getValue("text");
            
            String colourStr = attributes.getValue("colour");
            Color c = null;
            if (colourStr != null) c = new Color(Integer.valueOf(colourStr));                     
            
            String xStr = attributes.getValue("x");
            String yStr = attributes.getValue("y");
            String wStr = attributes.getValue("w");
            String hStr = attributes.getValue("h");   
            String arrowXStr = attributes.getValue("arrowX");
            String arrowYStr = attributes.getValue("arrowY");
            
            // x, y, w and h are required numbers; the arrow coordinates are set only when present.
            Label l = Label.newInstance(text);
            l.setX(Double.parseDouble(xStr));
            l.setY(Double.parseDouble(yStr));
            l.setH(Double.parseDouble(hStr));
            l.setW(Double.parseDouble(wStr));
            if (arrowXStr != null) l.setArrowX(Double.parseDouble(arrowXStr));
            if (arrowYStr != null) l.setArrowY(Double.parseDouble(arrowYStr));
            
            // Labels build up across the whole diagram and are handed over when it ends.
            if (this.labels == null) this.labels = new ArrayList();
            this.labels.add(l);            
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        
        // NETWORK_D_COMPONENT is not in this list, because its end restores the diagram context
        // below instead of clearing it.
        if (qName.equalsIgnoreCase("PHASE") || qName.equalsIgnoreCase("CSM_COMPONENT")
            || qName.equalsIgnoreCase("CSM_SHAPE") 
            || qName.equalsIgnoreCase("CSM_SETTINGS") 
            || qName.equalsIgnoreCase("NETWORK_DIAGRAM")) {
                this.currentElement = "";
        }
        
        // Colour mode lasts until the phase closes, while style mode ends with its own
        // STYLE_SETTINGS tag.
        if (qName.equalsIgnoreCase("PHASE") && this.colourSettings == true) {
            this.colourSettings = false;
        }
                
        if (qName.equalsIgnoreCase("STYLE_SETTINGS") && this.styleSettings == true) {
            this.styleSettings = false;
        }
        
        if (qName.equalsIgnoreCase("NETWORK_D_COMPONENT")) {
            // The finished box gets its in and out sets and is registered under its component; the
            // context goes back to the diagram so that later attribute tags land on the diagram.
            this.connectedBox.setInList(inComponents);
            this.connectedBox.setOutList(outComponents);
            this.networkDiagram.addComponentBox(mc, this.connectedBox);
            this.currentElement = "NETWORK_DIAGRAM";                        
        }
        
        if (qName.equalsIgnoreCase("NETWORK_DIAGRAM")) {
            // Either list is null if the diagram had no labels or no hidden components.
            this.networkDiagram.setLabels(this.labels);
            this.networkDiagram.setHiddenComponents(this.hiddenComponents);
            // Cleared so the next diagram starts with its own label and hidden component lists.
            this.labels = null;
            this.hiddenComponents = null;
        }
        
    }
    
}
