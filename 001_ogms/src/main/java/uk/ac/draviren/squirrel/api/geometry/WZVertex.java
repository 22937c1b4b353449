package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.NumericCategory;

/**
 * A vertex with W and Z coordinates in the section's plane.
 */
public class WZVertex implements Comparable<WZVertex>, FlexibleAttribution {
    
    private double w;
    
    private double z;
    
    private SnapObject snappedObject;
    
    private NumericCategory category;
    
    private AuxiliaryAttributes auxAttrs;
    
    public WZVertex(double w, double z) {
        setW(w);
        setZ(z);
    }
    
    /**
     * category is created on first use by any of these methods, so even the getters allocate it.
     */
    public void setDefaultCategory() {
    	if (category == null) category = new NumericCategory();
    	category.setDefault();
    }
    
    public boolean isDefaultcategory() {
    	if (category == null) category = new NumericCategory();
    	if (this.category.isDefault()) return true;
    	return false;
    }
    
    public void setNumericCategory(int value) {
    	if (category == null) category = new NumericCategory();
    	category.setValue(value);
    }
    
    public int getNumericCategory() {
    	if (category == null) category = new NumericCategory();
    	return category.getValue();
    }
    
    public void setW(double w) {
        this.w = w;
    }
    
    public void setZ(double z) {
        this.z = z;
    }
    
    public double getW() {
        return w;
    }
    
    public double getZ() {
        return z;
    }
    
    /**
     * Returns true if the Vertex is snapped to an object
     */
    public boolean isSnapped() {
        // A null snap object is the only unsnapped state. Both removeSnap and a null descriptor
        // produce it.
        if (this.snappedObject != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns null when unsnapped, otherwise the snap object's toString.
     */
    public String getSnappedObjectName() {
    	if (this.snappedObject == null) {
    		return null;
    	}
    	return this.snappedObject.toString();
    }
    
    /**
     * Returns true if the vertex is snapped and its type is Outcrop
     */
    public boolean isSnappedToOutcrop() {
        // isSnapped is tested first, so getType is never called on a null snap object.
        if (isSnapped() && getSnappedObject().getType() == SnapObject.OUTCROP) {
            return true;
        }
        return false;
    }
    
    public SnapObject getSnappedObject() {
        return this.snappedObject;
    }
    
    public void setSnapObject(SnapObject snapObject) {
        this.snappedObject = snapObject;
    }
    
    /**
     * Returns true if vertex is snapped and its type is Fault
     */
    public boolean isSnappedToFault() {
        if (isSnapped() && getSnappedObject().getType() == SnapObject.FAULT) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if vertex is snapped to a Y branch
     */
    public boolean isSnappedToYFault() {
        if (isSnapped() && getSnappedObject().getType() == SnapObject.FAULT_FAULT) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if vertex is snapped and its type is Correlation Line
     */
    public boolean isSnappedToCorrelationLine() {
        if (isSnapped() && getSnappedObject().getType() == SnapObject.CORRELATION_LINE) {
            return true;
        }
        return false;
   }
    
    /**
     * Returns true if vertex is snapped and its type is Section Extent
     */
    public boolean isSnappedToSectionExtent() {
        if (isSnapped() && getSnappedObject().getType() == SnapObject.SECTION_EXTENT) {
            return true;
        }
        return false;
   }
   
    /**
     * Returns true if vertex is attached to a line of section that crosses the current section.
     */
    public boolean isSnappedToCrossingSection() {
        if (isSnapped() && getSnappedObject().getType() == SnapObject.SECTION) {
        	return true;
        }
        return false;
   }
    
    /**
     * Returns true if the vertex is joined to a correlation line
     */
    public boolean isJoinedToCorrelationLine() {
    	if (isSnapped() && getSnappedObject().getType() == SnapObject.CORRELATION_LINE_JOIN) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if the vertex is snapped to a DiscontinuityRepresentation
     * Use .setDiscontinuityRepresentation to set the unconformity type
     */
    public boolean isSnappedAndUnconformityCompatible() {
    	// Tests the snap object's interface rather than its type code, so any snap kind
    	// implementing DiscontinuityRepresentation qualifies.
    	if (isSnapped() && (getSnappedObject() instanceof DiscontinuityRepresentation)) {
            return true;
        }
        return false;
   }
    
    public boolean isSubdivisionMarker() {
    	if (isSnapped() && getSnappedObject().getType() == SnapObject.SUBDIVISION_MARKER) {
            return true;
        }
        return false;
    }
    
    /**
     * Order by W then by Z if W's are equal
     */
    @Override
    public int compareTo(WZVertex otherVertex) {
        // W decides the order and Z breaks ties. For example, (1,5) sorts before (2,0), and (1,5)
        // sorts after (1,3). Double.compareTo places NaN after every number and -0.0 before 0.0.
        if (this == otherVertex) {
            return 0;
        }
        int compValue = 0;
        Double w1 = w;
        Double w2 = otherVertex.getW();
        Double z1 = z;
        Double z2 = otherVertex.getZ();
        compValue = w1.compareTo(w2);
        if (compValue == 0) {
            compValue = z1.compareTo(z2);
        }
                      
        return compValue;
    }
    
    public boolean isCoincident(WZVertex otherVertex) {

        if (this == otherVertex) {
            return true;
        }
        // Both axes must differ by at most 1e-10, inclusive. (0,0) and (1e-10,0) are coincident,
        // but (0,0) and (2e-10,0) are not. This relation is not transitive.
        double deltaW = Math.abs(this.getW() - otherVertex.getW());
        double deltaZ = Math.abs(this.getZ() - otherVertex.getZ());
        if ((deltaW <= 0.0000000001) && (deltaZ <= 0.0000000001)) {
            return true;
        }
        return false;
    }


	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created on first request so every caller gets the same instance.
		if (auxAttrs == null) {
			auxAttrs = new AuxiliaryAttributes();
		}
		return auxAttrs;
	}

}
