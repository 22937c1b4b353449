/*
 * Map point that extends a coordinate with auxiliary attributes created lazily, so
 * getAuxiliaryAttributes never returns null. The name is stored as the NAME auxiliary attribute,
 * and deepCopy copies the coordinates plus, when asked and the set is not empty, a deep copy of
 * the attributes.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttribution;

/**
 * Point markers on a map, with optional auxiliary attributes.
 *
 */
public class MapPoint extends Coord implements Writable, GenericGeometry, FlexibleAttribution {

	private GeologicalAttribution geolAttr = null;
	private AuxiliaryAttributes auxiliaryAttributes;


	public MapPoint () {
		
	}
	
	public MapPoint (double x, double y) {
		this.setX(x); this.setY(y);
	}
	
	/**
	 * A null point leaves the coordinates unset; otherwise z is copied as well, unlike the
	 * two-argument constructor.
	 */
	public MapPoint(PointXY p) {
    	if (p!=null){
    		setX(p.getX()); setY(p.getY());
    		setZ(p.getZ());
    	}
    }
	
	/**
	 * Reading the name creates an empty attribute set if none exists yet.
	 */
	public String getName() {
		return this.getAuxiliaryAttributes().getAttributeValue("NAME");
	}
	
	public void setName(String s) {
		this.getAuxiliaryAttributes().setAttributeValue("NAME", s);
	}
	
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (auxiliaryAttributes == null)
			auxiliaryAttributes = new AuxiliaryAttributes ();
		
		return auxiliaryAttributes;
	}
	
	public String toString() {
		return "MapPoint";
	}

	public MapPoint deepCopy(boolean includeFlexibleAttribution) {
		MapPoint p = new MapPoint ();
		p.setX(this.getX());
		p.setY(this.getY());
		p.setZ(this.getZ());
		
		// The empty check goes through the lazy getter, so it may create an empty set on this
		// point; empty sets are not copied.
		if (includeFlexibleAttribution && !getAuxiliaryAttributes().isEmpty())
			p.setAuxiliaryAttributes(this.getAuxiliaryAttributes().deepCopy()); 
		
		return p;
		
	}
	
	public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
		this.auxiliaryAttributes = attrs;
	}

	public void addAuxiliaryAttribute(AuxiliaryAttribute aa) {
		if (this.auxiliaryAttributes == null)
			auxiliaryAttributes = new AuxiliaryAttributes ();
		
		auxiliaryAttributes.setAuxiliaryAttribute(aa);
	}

}
