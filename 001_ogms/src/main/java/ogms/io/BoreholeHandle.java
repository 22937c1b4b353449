/*
 * Mutable holder pairing a Borehole with an error flag that starts false; each setter replaces its
 * value independently.
 */
package ogms.io;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

public class BoreholeHandle {
	
	protected Borehole borehole;
	protected boolean error = false;
	
	public Borehole getBorehole() {
		return borehole;
	}
	public void setBorehole(Borehole borehole) {
		this.borehole = borehole;
	}
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	
	

}
