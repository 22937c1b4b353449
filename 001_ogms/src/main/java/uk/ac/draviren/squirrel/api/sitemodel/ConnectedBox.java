/*
 * Models one diagram node as a rounded rectangle tied to a single model component and to the
 * diagram that owns it. Components that link into the node are kept in a set sorted by handle.
 * refreshInPositions splits the height so that successive nextInPos calls hand out evenly spaced
 * entry points down the box. Line colour is read from and written to the owning diagram's style
 * map under this node's component, and fonts go through StyleUtilities.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * This class supports the paradigm of a CSM diagram whereby 
 * the majority of the nodes are "boxy blots".
 * 
 *
 * @see java.awt.geom.RoundRectangle2D
 */
public class ConnectedBox extends RoundRectangle2D.Double implements Stylable, FlexibleAttribution {



    private ModelComponent mc;
    private Set<ModelComponent> outList = new HashSet<ModelComponent>();
    /**
     * Sorted by handle ignoring case, so two components whose handles differ only in case count as
     * one and only the first added is kept. Handles must be non-null, or the comparator throws
     * NullPointerException.
     */
    private Set<ModelComponent> inList = new TreeSet<ModelComponent>(new CSMComponentHandleComparator());
    /**
     * Cursor for nextInPos: refreshInPositions resets it to the top edge, and each nextInPos call
     * moves it down by interval.
     */
    private double currentInPos;
    private double interval;
    private Collection<ModelComponent> hiddenComponents = new ArrayList<ModelComponent>();
    private NetworkDiagram parent;
	private boolean manuallySized = false;
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();

    private ConnectedBox(ModelComponent modelComponent, double x, double y, double w, double h, double rounding, NetworkDiagram networkDiagram) {
        super(x, y, w, h, rounding, rounding);
        mc = modelComponent;
        parent = networkDiagram;
    }

    public ModelComponent getModelComponent() {
        return mc;
    }

    public boolean hasModelComponent() {
        if (mc != null) {
            return true;
        } else {
            return false;
        }

    }

    public void addInComponent(ModelComponent mc) {
        if (mc == null) {
            return;
        }
        // Adding re-sorts the set, so spacing is recomputed and the cursor returns to the top;
        // entry points handed out earlier no longer match.
        inList.add(mc);
        refreshInPositions();
    }

    /**
     * Keeps the caller's collection itself and does not recompute spacing; call refreshInPositions
     * afterwards for the change to take effect.
     */
    public void setHiddenComponents(Collection<ModelComponent> hidden){
        this.hiddenComponents=hidden;
    }

    /**
     * Hidden components are removed from a copy of inList, so inList itself keeps them. The
     * height is then split into size + 1 gaps. For example, a height of 100 with 3 visible
     * components gives an interval of 25, and the entry points fall at y+25, y+50 and y+75.
     */
    public void refreshInPositions() {
        Set<ModelComponent> comps = new TreeSet<ModelComponent>(new CSMComponentHandleComparator());
        comps.addAll(getInList());
        comps.removeAll(hiddenComponents);
        interval = this.getHeight() / (comps.size() + 1);
        currentInPos = this.getY();
    }

    /**
     * The first call after a refresh gives y + interval. With 3 visible components on a height of
     * 100, a fourth call returns y + 100, the bottom edge, because nothing stops the cursor.
     */
    public double nextInPos() {
        currentInPos += interval;
        return currentInPos;
    }

    /**
     * Null is ignored; outgoing components sit in an unsorted HashSet and play no part in entry
     * spacing.
     */
    public void addOutComponent(ModelComponent mc) {
        if (mc == null) {
            return;
        }
        outList.add(mc);
    }

    public Set<ModelComponent> getOutList() {
        return outList;
    }

    public void setOutList(Set<ModelComponent> outList) {
        this.outList = outList;
    }

    public Set<ModelComponent> getInList() {
        return inList;
    }

    /**
     * Copies the argument into a new handle-sorted set, so later changes to the caller's set do
     * not reach this box, then resets spacing.
     */
    public void setInList(Set<ModelComponent> inListArg) {
        inList = new TreeSet<ModelComponent>(new CSMComponentHandleComparator());
        inList.addAll(inListArg);
        refreshInPositions();
    }

    public static ConnectedBox newInstance(ModelComponent modelComponent, double x, double y, double w, double h, double rounding, NetworkDiagram networkDiagram) {
        return new ConnectedBox(modelComponent, x, y, w, h, rounding, networkDiagram);

    }

	public Color getLineColour() {
		// A colour is returned only when the parent's style map exists, is non-empty and holds a
		// carrier for this component; otherwise the result is null.
		if (parent.getStyleMap() != null && parent.getStyleMap().size() != 0) {
			if (parent.getStyleMap().get(mc) != null) {
				return parent.getStyleMap().get(mc).getLineColour();
			}
		}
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

	public void setLineColour(Color colour) {
		// Creates and registers a carrier for this component on first use, so the colour lands in
		// the parent's map where getLineColour finds it.
		StyleCarrier styleCarrier = parent.getStyleMap().get(mc);
		if (styleCarrier == null) {
			styleCarrier = new StyleCarrier();
			parent.addStyleMap(mc, styleCarrier);
		}
		styleCarrier.setLineColour(colour);
	}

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

	public Font getFont() {
		// A fresh JPanel's font is the baseline. If the styled font matches it in name, size and
		// style, null is returned, so a non-null result always differs from the default.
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
	
	public boolean isManuallySized() {
 		return manuallySized;
 	}

 	public void setManuallySized(boolean manuallySized) {
 		this.manuallySized = manuallySized;
 	}
	
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return attributes;
    }
	
    public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
        attributes = attrs;
    }
	
	/**
	 * A null name yields an empty string without any lookup.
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

}
