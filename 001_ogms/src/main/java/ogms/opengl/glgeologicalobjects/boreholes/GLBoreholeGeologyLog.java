/*
 * Geology log that finds its intervals by geology value.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import java.util.ArrayList;

public class GLBoreholeGeologyLog extends GLBoreholeLog {

	public GLBoreholeGeologyLog(String name) {
		super(name);
	}

	@Override
	public int[] getPositionsOf(String geology) {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		for(int i = 0; i < getIntervals().size(); i++) {
			GLBoreholeGeologyInterval interval = (GLBoreholeGeologyInterval) getIntervals().get(i);
			
			if(interval.getValue().equals(geology)) {
				positions.add(i);
			}
		}
		
		int[] ret = new int[positions.size()];
		
		for(int i = 0; i < ret.length; i++) {
			ret[i] = positions.get(i);
		}
		
		return ret;
	}

}
