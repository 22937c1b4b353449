/*
 * In-situ log whose thickness setting scales each test cylinder by its interval's basic radius.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import java.util.ArrayList;

import ogms.opengl.shapes.round.Cylinder;

public class GLBoreholeInsituLog extends GLBoreholeLog {

	public GLBoreholeInsituLog(String name) {
		super(name);
	}

	@Override
	public int[] getPositionsOf(String testName) {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		for(int i = 0; i < getIntervals().size(); i++) {
		}
		
		int[] ret = new int[positions.size()];
		
		for(int i = 0; i < ret.length; i++) {
			ret[i] = positions.get(i);
		}
		
		return ret;
	}

	/**
	 * Radius is basic radius times thickness, e.g. a normalised 1.5 with thickness 4 gives 6;
	 * intervals of other types are left unchanged.
	 */
	public void setThickness(float thickness) {
		for (GLBoreholeInterval iv : getIntervals()) {
			if (iv instanceof GLBoreholeInsituInterval) {
				for (Cylinder c : iv.getIntervals().values()) {
					c.setRadius(((GLBoreholeInsituInterval) iv).getBasicRadius() * thickness);
				}
			}

		}
		
	}

}
