package ogms.intersections;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;

/**
 * Pairs a section line with the z where it crosses another section. At most one flag is set, and
 * neither is set for a null line or another LineInSection type.
 */
public class IntersectingSectionLine {

	/* Is the intersecting line a CorrelationLine object */
	private boolean isCorrelationLine = false;
	/* Is the intersecting line a FaultStick object */
	private boolean isFaultStick = false;
	/* The intersecting line in question */
	private LineInSection intersectingLine = null;
	/* The z position of the intersection of lines */
	private double z = 0;
	
	/**
	 * 
	 * @param line
	 * @param zPos
	 */
	public IntersectingSectionLine(LineInSection line, double zPos) {
		super();
		this.intersectingLine = line;
		this.z = zPos;
		/* set isCorrelationLine */
		if (line != null && line instanceof CorrelationLine) {
			/* set the field if line is a Correlation Line */
			this.isCorrelationLine = true;
		}
		else if (line != null && line instanceof FaultStick) {
			/* set the field if line is a Fault Stick */
			this.isFaultStick = true;
		}
	}
	
	/**
	 * Returns null unless the line is a CorrelationLine; the fault stick getter below works the
	 * same way.
	 */
	public CorrelationLine getIntersectingCorrelationLine() {
		if (this.intersectingLine != null && this.intersectingLine instanceof CorrelationLine) {
			return (CorrelationLine) this.intersectingLine;
		}
		return null;
	}
	
	public FaultStick getIntersectingFaultStick() {
		if (this.intersectingLine != null && this.intersectingLine instanceof FaultStick) {
			return (FaultStick) this.intersectingLine;
		}
		return null;
	}
	
	public boolean isCorrelationLine() {
		return this.isCorrelationLine;
	}

	public boolean isFaultStick() {
		return this.isFaultStick;
	}
	
	public double getZ() {
		return this.z;
	}
	
	/**
	 * Only z can change after construction.
	 */
	public void setZ(double newZ) {
		this.z = newZ;
	}
	
}
