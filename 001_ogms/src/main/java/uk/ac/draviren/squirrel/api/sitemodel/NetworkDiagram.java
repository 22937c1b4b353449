/*
 * Holds one diagram's type number, phase and name, plus maps from each model component to its box,
 * box colour, style carrier and colour, a list of hidden components and a list of labels. Boxes
 * reach the style map through their parent reference to store line colours. The constructor
 * creates every collection. The add methods recreate a collection if it is null, while the clear
 * methods expect it to exist. Line and fill style are not kept here: those getters return null or
 * 0, and their setters do nothing.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * This class supports the instances of CSM node-based diagrams supported by 
 * the Squirrel project.
 * <p/>
 * A diagram has a name and an integer <code>diagramType</code> attribute,
 * together with a Map of ModelComponent->ConnectedBox objects.
 *
 *
 * @see uk.ac.draviren.squirrel.api.sitemodel.ModelComponent
 * @see uk.ac.draviren.squirrel.api.sitemodel.ConnectedBox
 */
public class NetworkDiagram implements Stylable, FlexibleAttribution {
    /**
     * One box per component; adding a box again for the same key replaces the earlier one.
     */
    private Map<ModelComponent, ConnectedBox> componentBoxes;
    private Map<ModelComponent, Color> boxColourMap;
    /**
     * Shared with ConnectedBox, which looks up and creates carriers here under its own component.
     */
    private Map<ModelComponent, StyleCarrier> styleMap;
    private Map<ModelComponent, Color> colourMap;
    /**
     * An ArrayList, so addHiddenComponent keeps duplicates and removeHiddenComponent drops one
     * occurrence per call.
     */
    private Collection<ModelComponent> hiddenComponents;
    private Collection<Label> labels;
    private Phase phase;
    private int diagramType;
    private String name;
	/**
	 * Free-form named attributes, read through getAttrValue.
	 */
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();

    /**
     * constructor
     * @param diagramType
     * @param phase
     * @param name
     */
    private NetworkDiagram(int diagramType, Phase phase, String name) {
        this.diagramType = diagramType;
        this.phase = phase;
        this.name = name;
        componentBoxes = new HashMap<ModelComponent, ConnectedBox>();
        boxColourMap = new HashMap<ModelComponent, Color>();
        styleMap = new HashMap<ModelComponent, StyleCarrier>();
        colourMap = new HashMap<ModelComponent, Color>();
        hiddenComponents = new ArrayList<ModelComponent>();
        labels = new ArrayList<Label>();




    }

    /**
     *
     * @param diagramType
     * @param ph
     * @param name
     * @return NetworkDiagram
     */
    public static NetworkDiagram newInstance(int diagramType, Phase ph, String name) {
        // The only way to build a diagram; every collection starts empty.
        return new NetworkDiagram(diagramType, ph, name);
    }

    public boolean hasComponentBoxes() {
        // Returns false both for a null map and for an empty one.
        if (componentBoxes != null && componentBoxes.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    public Map<ModelComponent, ConnectedBox> getComponentBoxes() {
        return componentBoxes;
    }

    /**
     * A null map is recreated first; put then replaces any box already stored for this component.
     */
    public void addComponentBox(ModelComponent mc, ConnectedBox box) {
        if (componentBoxes == null) {
            componentBoxes = new HashMap<ModelComponent, ConnectedBox>();
        }
        componentBoxes.put(mc, box);
    }

    public void clearComponentBoxes() {
        componentBoxes.clear();
    }

    public Map<ModelComponent, Color> getBoxColourMap() {
        return boxColourMap;
    }

    public void addBoxColourMap(ModelComponent mc, Color c) {
        if (boxColourMap == null) {
            boxColourMap = new HashMap<ModelComponent, Color>();
        }
        boxColourMap.put(mc, c);
    }

    public Map<ModelComponent, StyleCarrier> getStyleMap() {
        return styleMap;
    }

    /**
     * ConnectedBox.setLineColour calls this the first time a component receives a style.
     */
    public void addStyleMap(ModelComponent mc, StyleCarrier s) {
        if (styleMap == null) {
            styleMap = new HashMap<ModelComponent, StyleCarrier>();
        }
        styleMap.put(mc, s);
    }

    public Map<ModelComponent, Color> getColourMap() {
        return colourMap;
    }

    public void addColourMap(ModelComponent mc, Color c) {
        if (colourMap == null) {
            colourMap = new HashMap<ModelComponent, Color>();
        }
        colourMap.put(mc, c);
    }

    /**
     * Clears in place, so a reference obtained earlier from getColourMap sees the empty map.
     */
    public void clearColourMap() {
        colourMap.clear();
    }

    public void clearStyleMap() {
        styleMap.clear();
    }

    public boolean hasHiddenComponents() {
        if (hiddenComponents != null && hiddenComponents.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the live collection, creating an empty one if it is null, so callers can change it
     * directly.
     */
    public Collection<ModelComponent> getHiddenComponents() {
        if (hiddenComponents == null) {
            hiddenComponents = new ArrayList<ModelComponent>();
        }
        return hiddenComponents;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here. A null argument
     * is replaced on demand by the getter and by addHiddenComponent.
     */
    public void setHiddenComponents(List<ModelComponent> hc) {
        hiddenComponents = hc;
    }

    public void addHiddenComponent(ModelComponent mc) {
        if (hiddenComponents == null) {
            hiddenComponents = new ArrayList<ModelComponent>();
        }
        hiddenComponents.add(mc);
    }

    public void removeHiddenComponent(ModelComponent mc) {
        if (hiddenComponents != null) {
            // Removes only the first matching element; the contains check just skips absent ones.
            if (hiddenComponents.contains(mc)) {
                hiddenComponents.remove(mc);
            }
        }
        
    }

    public void clearHiddenComponents(){
        hiddenComponents.clear();
    }

    public boolean hasLabels() {
        if (labels != null && labels.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    public Collection<Label> getLabels() {
        if (labels == null) {
            labels = new ArrayList<Label>();
        }
        return labels;
    }

    /**
     * As with hidden components, the list is stored rather than copied.
     */
    public void setLabels(List<Label> l) {
        labels = l;
    }

    public void addLabel(Label label) {
        if (labels == null) {
            labels = new ArrayList<Label>();
        }
        labels.add(label);
    }

    public void removeLabel(Label label) {
        if (labels != null) {
            if (labels.contains(label)) {
                labels.remove(label);
            }
        }
        
    }




    public String getName() {
        return name;
    }

    public Phase getPhase() {
        return phase;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDiagramType() {
        return diagramType;
    }

    public void setDiagramType(int diagramType) {
        this.diagramType = diagramType;
    }

	public AuxiliaryAttributes getAuxiliaryAttributes() {
        return attributes;
    }
	
    public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
        attributes = attrs;
    }
	
	/**
	 * A null name gives an empty string without touching the attributes.
	 */
	public String getAttrValue(String attrName) {
        if (attrName == null) {
            return "";
        }
        return getAuxiliaryAttributes().getAttributeValue(attrName);
    }
	
	private void setAttrValue(String attrName, String attrValue) {
        if (attrName == null) {
            return;
        }
        getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
    }
	
	public Color getLineColour() {
		return null;
	}

	public Color getFillColour() {
		return null;
	}

	public int getFillTransparency() {
		return 0;
	}

	public int getLineTransparency() {
		return 0;
	}

	public int getLineWeight() {
		return 0;
	}

	public String getLineEnds() {
		return null;
	}

	public float[] getLinePattern() {
		return null;
	}

	public void setLineColour(Color colour) { }

	public void setFillColour(Color colour) { }

	public void setFillTransparency(int transparency) { }

	public void setLineTransparency(int transparency) { }

	public void setLineWeight(int weight) { }

	public void setLineEnds(String ends) { }

	public void setLinePattern(String pattern) { }

	public Color getFontColour() {
		return null;
	}

	public void setFontColour(Color colour) { }

	/**
	 * Returns null when the styled font matches a fresh JPanel's default in name, size and style;
	 * otherwise returns the styled font.
	 */
	public Font getFont() {
		Font ret = new JPanel().getFont();
		Font newFont = StyleUtilities.getFont(this);
		if (ret.getName().equals(newFont.getName()) && ret.getSize() == newFont.getSize() && ret.getStyle() == newFont.getStyle()) {
			return null;
		}
		return newFont;
	}

	public void setFontName(String name) {
		StyleUtilities.setFontName(this, name);
	}

	public void setFontStyle(String style) {
		StyleUtilities.setFontStyle(this, style);
	}

	public void setFontSize(String size) {
		StyleUtilities.setFontSize(this, size);
	}

}
