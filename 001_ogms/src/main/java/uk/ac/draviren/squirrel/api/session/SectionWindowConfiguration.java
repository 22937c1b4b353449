/*
 * Holds the view settings of a section window for one cross-section: an ordered list of
 * ProfileWindowLayer entries, a centre point, a pixel-to-metre ratio, vertical exaggeration and a
 * canvas colour. The window name is kept under the "NAME" attribute. Layer lookups compare data
 * objects by identity, and insertLayer puts a layer at the front of the list while addLayer
 * appends it.
 */
package uk.ac.draviren.squirrel.api.session;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

public class SectionWindowConfiguration implements Named, FlexibleAttribution, Writable {
	private CrossSection crossSection;
	/**
	 * Created empty at construction. Duplicates are allowed, since the add methods do not check
	 * whether a layer is already present.
	 */
	private List<ProfileWindowLayer> layers = new ArrayList<ProfileWindowLayer>();
	/**
	 * The centre point stays null, and the two doubles stay 0.0, until their setters run.
	 */
	private Point2D.Double centrePoint;
	private double pixelMetreRatio;
	private double verticalExag;
	private AuxiliaryAttributes attrs;
	private Color colour;

	public String getName() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(
				"NAME");
		if (aa != null)
			return aa.getValue();
		return "";
	}

	public void setName(String pageName) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(
				"NAME", pageName);
	}

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null)
			attrs = new AuxiliaryAttributes();
		return attrs;
	}

	public List<ProfileWindowLayer> getLayers() {
		if (layers == null)
			layers = new ArrayList<ProfileWindowLayer>();
		return layers;
	}

	/**
	 * Returns the first entry whose data object is the same instance as layerable, or null when
	 * none matches or the list is empty.
	 */
	public ProfileWindowLayer getLayer(ProfileLayerable layerable) {
		if (layers == null || layers.size() == 0)
			return null;
		for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
			ProfileWindowLayer layer = (ProfileWindowLayer) iterator.next();
			if (layer.getLayer() == layerable)
				return layer;
		}
		return null;
	}

	public void insertLayer(ProfileWindowLayer wl) {
		if (wl == null)
			return;
		getLayers().add(0, wl);
	}

	public void addLayer(ProfileWindowLayer wl) {
		if (wl == null)
			return;
		getLayers().add(wl);
	}

	/**
	 * Appends the layers in the given list's order. A null argument is ignored, as a null layer is
	 * in addLayer and insertLayer.
	 */
	public void addLayers(ArrayList<ProfileWindowLayer> layers) {
		if (layers == null)
			return;
		getLayers().addAll(layers);
	}

	/**
	 * Removes only the first occurrence. ProfileWindowLayer does not override equals, so matching
	 * is by instance.
	 */
	public void removeLayer(ProfileWindowLayer wl) {
		if (wl == null)
			return;
		if (getLayers() == null)
			return;
		getLayers().remove(wl);
	}

	public void removeLayers(List<ProfileWindowLayer> wls) {
		if (wls == null)
			return;
		if (wls.size() <= 0)
			return;
		if (getLayers() == null)
			return;
		getLayers().removeAll(wls);
	}

	public boolean containsLayer(ProfileLayerable obj) {
		for (Iterator iterator = getLayers().iterator(); iterator.hasNext();) {
			ProfileWindowLayer wl = (ProfileWindowLayer) iterator.next();
			if (wl.getLayer() == obj)
				return true;
		}
		return false;
	}

	/**
	 * existingLayer must already be in the list, because indexOf returns -1 otherwise and add then
	 * throws IndexOutOfBoundsException. The new layer takes existingLayer's index and pushes it
	 * one place back; for example, inserting N before B in [A,B,C] gives [A,N,B,C].
	 */
	public void insertLayerAt(ProfileWindowLayer newLayer,
			ProfileWindowLayer existingLayer) {
		layers.add(layers.indexOf(existingLayer), newLayer);
	}

	public boolean hasLayers() {
		if (getLayers() == null)
			return false;
		if (getLayers().isEmpty())
			return false;
		return true;
	}

	/**
	 * Getter method for returning co-ordinates of the point at the centre of
	 * the view.
	 * 
	 * @return java.awt.geom.Point2D.Double containing a pair of double
	 *         co-ordinates.
	 */
	public Point2D.Double getCentrePoint() {
		return centrePoint;
	}

	/**
	 * Setter method used to set centre co-ordinates of the view.
	 * 
	 * @param newPoint
	 *            value used as the new centre co-ordinates.
	 */
	public void setCentrePoint(Point2D.Double newPoint) {
		centrePoint = newPoint;
	}

	/**
	 * Returns the ratio of metre units to pixel units.
	 * 
	 * @return ratio of metre to pixel.
	 */
	public double getPixelMetreRatio() {
		return pixelMetreRatio;
	}

	/**
	 * Sets the pixel to metre ratio.
	 * 
	 * @param pixelMetreRatio
	 *            the scaler value for a pixel at a given zoom.
	 */
	public void setPixelMetreRatio(double pixelMetreRatio) {
		this.pixelMetreRatio = pixelMetreRatio;
	}


	public void setCanvasColour(Color colour) {
		this.colour = colour;
	}

	public Color getCanvasColour() {
		return colour;
	}

	public CrossSection getCrossSection() {
		return crossSection;
	}

	public void setCrossSection(CrossSection crossSection) {
		this.crossSection = crossSection;
	}

	public double getVerticalExag() {
		return verticalExag;
	}

	public void setVerticalExag(double verticalExag) {
		this.verticalExag = verticalExag;
	}
}
