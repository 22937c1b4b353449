package uk.ac.draviren.squirrel.api.session;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Java class to hold information relating to configuration of a map view.
 * <p>
 * Wraps information such as centre points, pixel-metre ratio, and 
 * {@code WindowLayer} objects that represent the layers present. The class also
 * provides methods related to layer management, such as method to add new or 
 * remove existing layers.
 *
 */
public class MapWindowConfiguration implements Named, FlexibleAttribution,
		Writable {

	/** 
	 * Stores each {@code WindowLayer}. */
	private List<WindowLayer> layers = new ArrayList<WindowLayer>();

	/** Centre point of the view. */
	private Point2D.Double centrePoint;
	/** Stores the pixel to metre ratio. */
	private double pixelMetreRatio;
	/** Metadata attributes of the configuration. */
	private AuxiliaryAttributes attrs;
	/** Field for storing canvas colour. */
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

	/**
	 * Lazy creation means a configuration read back without attributes still answers getName with
	 * an empty string.
	 */
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null)
			attrs = new AuxiliaryAttributes();
		return attrs;
	}

	/**
	 * Gets the layers of the configuration, creating the list if needed.
	 * 
	 * @return List<WindowLayer> list of layers.
	 */
	public List<WindowLayer> getLayers() {
		if (layers == null)
			layers = new ArrayList<WindowLayer>();
		return layers;
	}

	/**
	 * Matches by reference (==), so a different but equal Layerable is not found. Returns null
	 * when the list is empty or nothing matches.
	 */
	public WindowLayer getLayer(Layerable layerable) {
		if (layers == null || layers.size() == 0)
			return null;
		for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
			WindowLayer layer = (WindowLayer) iterator.next();
			if (layer.getLayer() == layerable)
				return layer;
		}
		return null;
	}

	/**
	 * Index 0 is treated as the front, as crossSectionsToFront relies on.
	 */
	public void insertLayer(WindowLayer wl) {
		if (wl == null)
			return;
		getLayers().add(0, wl);
	}

	public void addLayer(WindowLayer wl) {
		if (wl == null)
			return;
		getLayers().add(wl);
	}

	public void addLayers(ArrayList<WindowLayer> layers) {
		if (layers == null)
			return;
		getLayers().addAll(layers);
	}

	/**
	 * List.remove drops only the first matching entry and does nothing if wl is absent.
	 */
	public void removeLayer(WindowLayer wl) {
		if (wl == null)
			return;
		if (getLayers() == null)
			return;
		getLayers().remove(wl);
	}

	public void removeLayers(List<WindowLayer> wls) {
		if (wls == null)
			return;
		if (wls.size() <= 0)
			return;
		if (getLayers() == null)
			return;
		getLayers().removeAll(wls);
	}

	/**
	 * Uses the same reference comparison as getLayer.
	 */
	public boolean containsLayer(Layerable obj) {
		for (Iterator iterator = getLayers().iterator(); iterator.hasNext();) {
			WindowLayer wl = (WindowLayer) iterator.next();
			if (wl.getLayer() == obj)
				return true;
		}
		return false;
	}

	/**
	 * Insets a {@code WindowLayer} object in the collection, specifically at the location
	 * of another specified WindowLayer object.
	 * @param newLayer
	 * @param existingLayer
	 */
	public void insertLayerAt(WindowLayer newLayer, WindowLayer existingLayer) {
		// existingLayer must already be in the list. Otherwise indexOf gives -1 and add throws
		// IndexOutOfBoundsException. The new layer takes that index and pushes the existing one
		// back by one.
		layers.add(layers.indexOf(existingLayer), newLayer);
	}

	/**
	 * Tests whether the configuration containing layer information.
	 * 
	 * @return boolean layer or not.
	 */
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

	/**
	 * Adds at most one cross-section layer. If any layer already holds a CrossSectionLayer,
	 * nothing changes, even if that layer is hidden.
	 */
	public void forceCrossSectionsVisible() {
		for (WindowLayer layer : layers) {
			if (layer.getLayer() instanceof CrossSectionLayer) {
				return;
			}
		}
		// A new layer is appended at the end, not placed at the front.
		WindowLayer wl = new WindowLayer();
		wl.setVisible(true);
		wl.setLayer(new CrossSectionLayer());
		wl.setName("Cross-Sections");
		wl.setType(WindowLayer.CROSS_SECTION);
		addLayer(wl);
	}

	/**
	 * Moves only the first cross-section layer found. The others keep their relative order.
	 */
	public void crossSectionsToFront() {
		WindowLayer targetLayer = null;
		if (hasLayers()) {
			for (WindowLayer layer : getLayers()) {
				if (layer.getLayer() instanceof CrossSectionLayer) {
					targetLayer = layer;
					break;
				}
			}
		}
		if (targetLayer != null) {
			// Removing before inserting keeps the layer from appearing twice. With layers [A, X,
			// B], where X is the cross-section, the result is [X, A, B].
			removeLayer(targetLayer);
			insertLayer(targetLayer);
		}

	}

	public void setCanvasColour(Color colour) {
		this.colour = colour;
	}

	public Color getCanvasColour() {
		return colour;
	}

	/**
	 * Clears in place, so a list obtained earlier from getLayers is emptied too.
	 */
	public void removeAllLayers() {
		layers.clear();
	}

}
