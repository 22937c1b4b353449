/*
 * Wraps a MapShapeLayer so its shapes can be drawn in a map window. The wrapper keeps its own
 * lists of drawable map shapes and primitive shapes built from the parent layer. initLayers
 * rebuilds those lists from the parent, while the add methods put a new drawable in the local list
 * and its underlying shape into the parent, so the two stay in step. getBounds combines both lists
 * into one extent, and the layer's name is kept as an auxiliary attribute.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.List;

import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class DrawableMapShapeLayer implements Layerable, FlexibleAttribution,
		Layerable3D, Named {

	/**
	 * Source of the shapes. Both add methods call into it, so they need a non-null parent or they
	 * throw NullPointerException.
	 */
	private MapShapeLayer parentLayer;

	private List<DrawableMapShape> drawableShapes;
	private List<DrawablePrimitiveShape> drawablePrimitiveShapes;

	private AuxiliaryAttributes attrs;

	/**
	 * Private, so newInstance is the only way to create a layer, and the parent is always set
	 * right after construction.
	 */
	private DrawableMapShapeLayer() {
		drawableShapes = new ArrayList<DrawableMapShape>();
		drawablePrimitiveShapes = new ArrayList<DrawablePrimitiveShape>();
	}

	public static DrawableMapShapeLayer newInstance(MapShapeLayer msl) {

		DrawableMapShapeLayer dmsl = new DrawableMapShapeLayer();
		dmsl.setParentLayer(msl);

		return dmsl;
	}

	/**
	 * Clears both lists before refilling them, so calling it again rebuilds the drawables rather
	 * than duplicating them. Map shapes are bound to the given window, primitive shapes are not,
	 * and a null parent or a null shape list leaves that list empty.
	 */
	public void initLayers(MapWindow mw) {
		// set up the drawables in this layer from the parent layer:

		drawableShapes.clear();
		drawablePrimitiveShapes.clear();

		if (parentLayer != null && parentLayer.getShapes() != null) {
			for (MapShape ms : parentLayer.getShapes()) {
				DrawableMapShape dms = new DrawableMapShape(ms, mw);
				drawableShapes.add(dms);
			}
		}

		if (parentLayer != null && parentLayer.getPrimitiveShapes() != null) {
			for (PrimitiveShape ps : parentLayer.getPrimitiveShapes()) {
				DrawablePrimitiveShape dps = new DrawablePrimitiveShape(ps);
				drawablePrimitiveShapes.add(dps);
			}
		}
	}

	private void setParentLayer(MapShapeLayer msl) {
		this.parentLayer = msl;
	}

	public MapShapeLayer getParentLayer() {
		return parentLayer;
	}

	public List<DrawableMapShape> getDrawableShapes() {
		return drawableShapes;
	}

	/**
	 * Adds the drawable locally and its shape to the parent, so a later initLayers recreates it
	 * from the parent.
	 */
	public void addDrawableMapShape(DrawableMapShape dms) {
		System.out.println("adding dms to layer");
		drawableShapes.add(dms);
		parentLayer.addMapShape(dms.getShape());
	}

	public List<DrawablePrimitiveShape> getDrawablePrimitiveShapes() {
		return drawablePrimitiveShapes;
	}

	public void addDrawablePrimitiveShape(DrawablePrimitiveShape dps) {
		System.out.println("adding dps to layer - hash code:"
				+ parentLayer.hashCode());
		drawablePrimitiveShapes.add(dps);
		if (parentLayer.hasPrimitiveShapes()) {
			System.out.println("msl currently has: "
					+ parentLayer.getPrimitiveShapes().size() + " shapes");
		}
		parentLayer.addPrimitiveShape(dps.getPrimitiveShape());
	}

	/**
	 * Uses the suggested-name attribute, so the label is "" until setName is called.
	 */
	@Override
	public String getLayerLabel() {
		return getName();
	}

	@Override
	public int getLayerType() {
		return WindowLayer.SHAPE_LAYER;
	}

	/**
	 * Returns {minX, minY, maxX, maxY} over every coordinate of the map shapes and the box of
	 * every primitive shape. For example, a primitive with origin (10, 20), width 5 and height -8
	 * covers X 10 to 15 and Y 12 to 20.
	 */
	@Override
	public double[] getBounds() {
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		if (getDrawableShapes() != null && getDrawableShapes().size() > 0) {
			for (DrawableMapShape dms : getDrawableShapes()) {

				for (PointXY xy : dms.getCoordinates()) {
					minX = Math.min(minX, xy.getX());
					minY = Math.min(minY, xy.getY());
					maxX = Math.max(maxX, xy.getX());
					maxY = Math.max(maxY, xy.getY());

				}
			}
		}

		if (getDrawablePrimitiveShapes() != null
				&& getDrawablePrimitiveShapes().size() > 0) {
			for (DrawablePrimitiveShape dps : getDrawablePrimitiveShapes()) {
				// TODO: somehow check if the RELATIVE or ABSOLUTE positioning
				// here is correct:
				PrimitiveShape ps = dps.getPrimitiveShape();
				// The height may be negative (origin at the top edge) or positive, so the Y bounds
				// are the lesser and greater of origin Y and origin Y + height.
				double psMinX = ps.getOrigin().getX();
				double psMaxX = ps.getOrigin().getX() + ps.getWidth();
				double psMinY = Math.min(ps.getOrigin().getY(), ps.getOrigin().getY() + ps.getHeight());
				double psMaxY = Math.max(ps.getOrigin().getY(), ps.getOrigin().getY() + ps.getHeight());

				minX = Math.min(minX, psMinX);
				minY = Math.min(minY, psMinY);

				maxX = Math.max(maxX, psMaxX);
				maxY = Math.max(maxY, psMaxY);
			}
		}

		// A value still at its starting sentinel means no coordinate reached that side, so it
		// becomes NaN. An empty layer therefore returns four NaNs instead of an inverted box of
		// extreme values.
		if (minX == Double.MAX_VALUE) {
			minX = Double.NaN;
		}

		if (minY == Double.MAX_VALUE) {
			minY = Double.NaN;
		}

		if (maxX == -Double.MAX_VALUE) {
			maxX = Double.NaN;
		}

		if (maxY == -Double.MAX_VALUE) {
			maxY = Double.NaN;
		}

		double[] extent = { minX, minY, maxX, maxY };
		return extent;
	}

	@Override
	public String getName() {
		return getFieldValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
	}

	@Override
	public void setName(String name) {
		setFieldValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, name);
	}

	/**
	 * Returns "" both for a null field name and for a field that has never been set, so callers
	 * never get null from this method.
	 */
	public String getFieldValue(String fieldName) {
		if (fieldName == null) {
			return "";
		}
		AuxiliaryAttribute attr = getAuxiliaryAttributes()
				.getAuxiliaryAttribute(fieldName);
		if (attr == null) {
			return "";
		}
		return attr.getValue();
	}

	/**
	 * A null field name is dropped without effect, and a null value is stored as "".
	 */
	public void setFieldValue(String fieldName, String fieldValue) {
		if (fieldName == null) {
			return;
		}
		if (fieldValue == null) {
			fieldValue = "";
		} // ignore nulls
		getAuxiliaryAttributes().setAuxiliaryAttribute(fieldName, fieldValue);
	}

	/**
	 * Created on first use, so reads and writes never see a null attribute set.
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null) {
			attrs = new AuxiliaryAttributes();
		}
		return attrs;
	}

}
