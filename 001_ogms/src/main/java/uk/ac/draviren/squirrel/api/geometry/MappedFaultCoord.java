package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.metadata.NumericCategory;

/**
 * A single coordinate location that can be snapped to another object and
 * carries a numeric category.
 *
 */
public class MappedFaultCoord extends Coord {

    /**
     * Null means not snapped. Any snap object counts, whatever its type.
     */
    private SnapObject snappedObject;

    private NumericCategory category;

    public MappedFaultCoord(double x, double y) {
        super(x, y);
        /*
         * Sets the default category value to zero
         */
        setDefaultCategory();
    }

    public void snapToObject(String objId) {
    }

    public boolean isSnapped() {
        if (snappedObject != null) {
            return true;
        }
        return false;
    }

    public String getSnappedObjectName() {
        // Only type codes 3 and 7 give a name. Any other type code returns null.
        if (snappedObject == null) {
            return null;
        }
        if (snappedObject.type == SnapObject.FAULT) {
            return "FAULT";
        } else if (snappedObject.type == SnapObject.CROPLINE) {
            return snappedObject.toString();
        }
        return null;
    }

    //this provides a default value of zero for the numeric category scale
    public void setDefaultCategory() {
        // The category is created lazily here and in the other category methods, so callers never
        // see a null category.
        if (category == null) {
            category = new NumericCategory();
        }
        category.setValue(0);
    }

    //this tests if the default value for the category is still present, i.e.
    //if it has not been set since
    public boolean isDefaultcategory() {
        if (category == null) {
            category = new NumericCategory();
        }
        // The category is created first, so this never reads a null category.
        if (category.isDefault()) {
            return true;
        }
        return false;
    }

    /**
     * This overwrites the default. Setting the value 0 explicitly is still done through setValue.
     */
    public void setNumericCategory(int value) {
        if (category == null) {
            category = new NumericCategory();
        }
        category.setValue(value);
    }

    public int getNumericCategory() {
        if (category == null) {
            category = new NumericCategory();
            category.setValue(0); // initialising the category to zero here since it clearly not set
        }
        return category.getValue();
    }

    public String toString() {
        return "CroplineCoord: " + super.toString();
    }

    public void setSnapObject(SnapObject so) {
        this.snappedObject = so;
    }

    public SnapObject getSnapObject() {
        return snappedObject;
    }

    public boolean isSnappedToFault() {
        if (getSnapObject() != null && getSnapObject() instanceof FaultSnapObject) {
            return true;
        }
        return false;
    }

    public boolean isSnappedToCropline() {
        if (getSnapObject() != null && getSnapObject() instanceof CroplineSnapObject) {
            return true;
        }
        return false;
    }
}
