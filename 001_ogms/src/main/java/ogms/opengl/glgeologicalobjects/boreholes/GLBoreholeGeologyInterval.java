/*
 * Geology interval segment whose cylinder is keyed and coloured by its geology value through
 * ColourMap; an empty value creates no cylinder, so that interval draws nothing.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import ogms.opengl.ColourMap;
import ogms.opengl.shapes.round.Cylinder;

public class GLBoreholeGeologyInterval extends GLBoreholeInterval {

	private String value;

	public GLBoreholeGeologyInterval(String value, double x, double y, double startHeight, double depth) {
		super(x, y, startHeight, depth);
		this.value = value;

		if (!value.equals("")) {
			Cylinder c = createInterval(value);
			c.setColour(ColourMap.getColour(value).getColour());
		}
	}

	/**
	 * Same as above but passes three end values instead of one depth to the superclass.
	 */
	public GLBoreholeGeologyInterval(String value, double x, double y, double startHeight, double ex, double ey, double ez) {
		super(x, y, startHeight, ex, ey, ez);
		this.value = value;

		if (!value.equals("")) {
			Cylinder c = createInterval(value);
			c.setColour(ColourMap.getColour(value).getColour());
		}
	}

	public String getValue() {
		return value;
	}

}
