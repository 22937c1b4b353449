/*
 * Holds one shape to be drawn on a cross-section, together with its position along that section
 * and an optional parent layer, all fixed at construction. Attribute lookups go through the
 * shape's auxiliary attributes.
 */
package uk.ac.draviren.squirrel.api.datamanipulation;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public class CrossSectionMarker {

	/**
	 * Cross-section on which the marker should be displayed
	 */
	private CrossSection cs;
	/**
	 * Parent layer for the shape; may be null
	 */
	private MapShapeLayer parentLayer;
	/**
	 * Wide-filed position on cs
	 */
	private double wPos;
	/**
	 * Shape to display
	 */
	private FlexibleAttribution mwObject;

	public CrossSectionMarker(CrossSection crossS, double pos, FlexibleAttribution shape, MapShapeLayer parent){
		this.cs = crossS;
		this.wPos = pos;
		this.mwObject = shape;
		this.parentLayer = parent;
	}

	public FlexibleAttribution getShape(){
		return this.mwObject;
	}

	/**
	 * The name is upper-cased before the lookup, so "depth" and "DEPTH" find the same upper-case
	 * key. Returns null when the shape has no attributes or none under that name.
	 */
	public String getAttributeValue(String name){
		if(this.mwObject.getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0){
			if(this.mwObject.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey(name.toUpperCase())){
				return this.mwObject.getAuxiliaryAttributes().getAuxiliaryAttributes().get(name.toUpperCase()).getValueAsString();
			}
		}
		return null;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Double getWPos(){
		return this.wPos;
	}
	
	public MapShapeLayer getParentLayer(){
		return this.parentLayer;
	}
	
}//end CrossSectionMarker
