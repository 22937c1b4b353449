/*
 * Names the six sides of a box, each tied to a Sky orientation, whose int array getNormal returns,
 * and a label that toString returns.
 */
package ogms.opengl.shapes.quad;

import ogms.opengl.camera.Sky;

public enum Face {
		
	TOP(Sky.ZUP, "TOP"),
	BOTTOM(Sky.ZDOWN, "BOTTOM"),
	FRONT(Sky.YUP, "FRONT"),
	BACK(Sky.YDOWN, "BACK"),
	LEFT(Sky.XDOWN, "LEFT"),
	RIGHT(Sky.XUP, "RIGHT");
		
	private Sky sky;
	private String name;
	
	Face(Sky sky, String name) {
		this.sky = sky;
		this.name = name;
	}

	public int [] getNormal() {
		return sky.getOrientation();
	}
	
	@Override
	public String toString() {
		return name;
	}

}
