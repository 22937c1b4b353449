package uk.ac.draviren.squirrel.api.porcupine;

/**
 * A dimension value expressed either in pixels ("px") or as a percentage ("%").
 */
public class TemplateDimension {
    
    private double value;

    private DimensionType type;
    
    public TemplateDimension(double value, String type) {
        setValue(value);
        if (type.equalsIgnoreCase("px")) {
          this.type = DimensionType.PIXEL;
        } else if (type.equalsIgnoreCase("%")) {
          this.type = DimensionType.PERCENTAGE;
        }
    }
    
    public TemplateDimension() {
    }
    
    
    /**
     * Spaces are removed first. "12 px" gives 12 pixels and "50%" gives 50 percent. Null, or text
     * with neither unit, gives 0 with no type. A non-numeric number part throws
     * NumberFormatException.
     */
    public TemplateDimension(String dimensionStr) {
    	setValue(0);
    	
    	if (dimensionStr == null) {
    		return;
    	}
    	
    	dimensionStr = dimensionStr.replace(" ", "");

    	if (dimensionStr.toLowerCase().contains("px")) {
    		setValue(Double.parseDouble(dimensionStr.substring(0, dimensionStr.toLowerCase().indexOf("p"))));
    		setType("px");
    	} else if (dimensionStr.toLowerCase().contains("%")) {
    		setValue(Double.parseDouble(dimensionStr.substring(0, dimensionStr.indexOf("%"))));
    		setType("%");
    	} else {
    		System.out.println("Cant find px or %");
    	}
    }
    
    /**
     * Get the dimension value
     * @return The dimension value
     */
    public double getValue() {
        return value;
    }

    /**
     * Set the dimension value; negative values are clamped to zero
     * @param value The dimension value
     */
    public void setValue(double value) {
    	// Clamping keeps fitToPage and validate from storing negative sizes.
    	this.value = Math.max(value, 0);
    }

    /**
     * Get the dimension type
     * @return The value of {@link #type}
     */
    public DimensionType getType() {
        return type;
    }

    /**
     * Set the dimension type
     * @param type The dimension type
     */
    public void setType(String type) {
        if (type.equalsIgnoreCase("px")) {
          this.type = DimensionType.PIXEL;
        } else if (type.equalsIgnoreCase("%")) {
          this.type = DimensionType.PERCENTAGE;
        }
    }
    
    @Override
    public String toString() {
      if (this.getType() != null) {
        if (this.getType().equals(DimensionType.PIXEL)) {
          // Pixel values print without their fraction, so 12.7 prints as 12 followed by the type's
          // text.
          return String.valueOf((int)this.getValue()) + this.getType().toString(); 
        } else {
          return String.valueOf(this.getValue()) + this.getType().toString();
        }
      } else {
       // A null type gives null, which the String constructor reads back as zero with no type.
       return null;
      }
    }
}
