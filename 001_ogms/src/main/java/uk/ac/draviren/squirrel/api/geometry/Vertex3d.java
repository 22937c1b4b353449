/*
 * Holds an x, y, z point whose missing coordinates are marked by -Double.MAX_VALUE, creates its
 * auxiliary attribute set only when first asked for it, and decides equality with another Vertex3d
 * from a distance check alone.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A 3d vertex with optional auxiliary attributes.
 */
public class Vertex3d implements PointXY, FlexibleAttribution {
	
    private double x, y, z;
    
    private AuxiliaryAttributes attrs = null;

    
    public Vertex3d(double x, double y, double z){
		this.x = x; this.y = y; this.z = z;
    }
    
    public Vertex3d(){
		// A vertex built this way counts as having no coordinates: hasX, hasY and hasZ all return
		// false until a setter stores a real value.
		x = -Double.MAX_VALUE; y = -Double.MAX_VALUE; z = -Double.MAX_VALUE;
    }
    
	@Override
	public double getX() {
		return x;
	}
	@Override
	public void setX(double x) {
		this.x = x;
	}
	@Override
	public double getY() {
		return y;
	}
	@Override
	public void setY(double y) {
		this.y = y;
	}
	@Override
	public double getZ() {
		return z;
	}
	@Override
	public void setZ(double z) {
		this.z = z;
	}
	
	@Override
	public String toString(){
		String ret = getX() + ", " + getY() + ", ";
		// A missing z is shown as text, so x=1, y=2 with no z prints "1.0, 2.0, MISSING Z VALUE".
		if(!this.hasZ()) ret += "MISSING Z VALUE";
		else ret += getZ();
		return ret;
	}
	
	public boolean hasX(){
		if(this.getX() == -Double.MAX_VALUE) return false;
		else return true;
	}
	public boolean hasY(){
		if(this.getY() == -Double.MAX_VALUE) return false;
		else return true;
	}
	public boolean hasZ(){
		if(this.getZ() == -Double.MAX_VALUE) return false;
		else return true;
	}
	
	 // Returns a location string formatted as
	@Override
	public String positionalToString(){
	    // X, Y, Z
		return this.toString();
	}

	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Because the set is created once and kept, repeated calls return the same attribute set.
		if(attrs == null) attrs = new AuxiliaryAttributes();
		return attrs;
	}
	// Vertices are equal when within 0.5 of each other in 2D
	@Override
	public boolean equals(Object o){
		if (o instanceof Vertex3d){
			Vertex3d vo = (Vertex3d)o;
			double distanceBetweenPoints = PointLineUtils.detectDistanceBetweenPoints2D(this, vo);
			// The comparison is strict, so two vertices exactly 0.5 apart are not equal.
			if (distanceBetweenPoints < 0.5) return true;
			else return false;
		}
		return false;
	}


}
