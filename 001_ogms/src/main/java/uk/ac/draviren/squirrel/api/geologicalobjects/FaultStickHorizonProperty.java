package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.geom.Point2D;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * This class describes the properties of a fault stick profile for a single horizon. Basically, Y position is the 
 * depth of the horizon from the profile and Y-base is the depth of the offset horizon. For a given horizon, for a given 
 * fault, the depth for a horizon is assigned to either the left or the right side (you have to decide which when adding 
 * correlation lines).
 */
public class FaultStickHorizonProperty {
	// rock code for the horizon we are interested in for this fault stick
	private String rockCode;
	// position of the horizon on the left side (min W) of the stick profile
	private WZVertex leftSidePosition = null;
	// position of the horizon on the right side (max W) of the stick profile
	private WZVertex rightSidePosition = null;
	
	/**
	 * True when the right-side position was stored as a Y-base; such a position can later be
	 * replaced by a correlation position, whatever its Z.
	 */
	private boolean rightIsYBase;
	private boolean leftIsYBase;
	
	/**
	 * Both sides start null, so getType() reports TYPE_UNKNOWN and the throw, heave and
	 * displacement are NaN until both sides are set.
	 */
	public FaultStickHorizonProperty(String rockCode)
	{
		this.setRockCode(rockCode);
	}
	
	/**
	 * Returns the fault type on this horizon.
	 * @return int value (use FaultStickProperties for the constants)
	 */
	public int getType()
	{
		// A type is only given when both sides exist; the two branches below cover every non-NaN W
		// comparison, so TYPE_UNKNOWN otherwise means a missing side.
		if (leftSidePosition != null && rightSidePosition != null)
		{
			// Normal fault - if point on left is less than point on right
			if (leftSidePosition.getW() <= rightSidePosition.getW())
			{
				// Equal W counts as normal. Example: left W 10 and right W 12 give NORMAL; left W
				// 12 and right W 10 give REVERSE.
				return FaultStickProperties.TYPE_NORMAL;
			}
			// Reverse fault - if point on right is less than point on left
			else if (leftSidePosition.getW() > rightSidePosition.getW())
			{
				return FaultStickProperties.TYPE_REVERSE;
			}
		}
		return FaultStickProperties.TYPE_UNKNOWN;
	}
	
	/**
	 * Get the type of fault as string
	 */
	public String getTypeAsString()
	{
		String typeString = "UNKNOWN";
		switch (this.getType())
		{
			case FaultStickProperties.TYPE_UNKNOWN:
				typeString = "UNKNOWN";
				break;
			case FaultStickProperties.TYPE_NORMAL:
				typeString = "NORMAL";
				break;
			case FaultStickProperties.TYPE_REVERSE:
				typeString = "REVERSE";
				break;
			default:
				typeString = "UNKNOWN";
		}
		
		return typeString;
	}
	
	/**
	 * Get elevation of horizon on hanging wall
	 */
	public double getHangingWallElevation()
	{
		// Normal fault - hanging wall is the lowest point of the pair
		if (this.getType() == FaultStickProperties.TYPE_NORMAL)
		{
			// getType() has already checked both sides, so neither is null here. Example: left Z
			// -20 and right Z -35 on a normal fault give a hanging wall of -35 and a foot wall of
			// -20.
			return Math.min(leftSidePosition.getZ(), rightSidePosition.getZ());
		}
		// Reverse fault - hanging wall is the highest point of the pair
		else if (this.getType() == FaultStickProperties.TYPE_REVERSE)
		{
			return Math.max(leftSidePosition.getZ(), rightSidePosition.getZ());
		}
		
		return Double.NaN;
	}
	
	/**
	 * Get elevation of horizon on foot wall
	 */
	public double getFootWallElevation()
	{
		// Normal fault - foot wall is the highest point of the pair
		if (this.getType() == FaultStickProperties.TYPE_NORMAL)
		{
			return Math.max(leftSidePosition.getZ(), rightSidePosition.getZ());
		}
		// Reverse fault - foot wall is the lowest point of the pair
		else if (this.getType() == FaultStickProperties.TYPE_REVERSE)
		{
			return Math.min(leftSidePosition.getZ(), rightSidePosition.getZ());
		}
		
		return Double.NaN;
	}
	
	/**
	 * The rock code for the horizon we are interested in for this fault stick
	 * @return the rockCode
	 */
	public String getRockCode() {
		return rockCode;
	}
	/**
	 * The rock code for the horizon we are interested in for this fault stick 
	 * @param rockCode the rockCode to set
	 */
	public void setRockCode(String rockCode) {
		this.rockCode = rockCode;
	}
	/**
	 * Position of the horizon on the left side (min W) of the stick profile
	 * @return the leftSidePosition
	 */
	public WZVertex getLeftSidePosition() {
		return leftSidePosition;
	}
	/**
	 * Position of the horizon on the left side (min W) of the stick profile
	 * @param leftSidePosition the leftSidePosition to set
	 */
	public void setLeftSidePosition(WZVertex leftSidePosition, boolean isYBase) {
		// Y position was already assigned, not allowed to over-write a left side position
		if (this.leftSidePosition != null && isYBase == true)
		{
			// A Y-base never replaces an existing left position, whether that position is a Y-base
			// or a correlation position.
			System.out.println("A Y-position was not allowed to over-write a correlation position!");
			return;
		}
		// Attempting to assign a position but there is already one  - check Z values to see if new one is higher up
		else if (this.leftSidePosition != null)
		{
			// An existing Y-base always gives way to a correlation position, regardless of Z.
			if (this.isLeftYBase() == true)
			{
				System.out.println("Adding a new position on left, but it is only over-writing a Y-base position");
			}
			else if (leftSidePosition.getZ() > this.leftSidePosition.getZ())
			{
				// the existing position is kept
				System.out.println(">>>>>>>>>>>>>>>>>>   Left side was NOT added more than once because new positions has a larger Z value -" + " "
						+ getRockCode() + " existing position is " + this.leftSidePosition.getW() + "," + this.leftSidePosition.getZ() 
						+ " and new position is " + leftSidePosition.getW() + "," + leftSidePosition.getZ());
				return;
			}
		}

		// Reached when the side was empty, the old position was a Y-base, or the new Z is not
		// larger. Example: existing Z -40 and new Z -30 keep -40; new Z -50 or -40 replaces it.
		// The flag is stored with the position so later calls know whether it may be overwritten.
		this.leftSidePosition = leftSidePosition;
		this.setLeftIsYBase(isYBase);
	}
	/**
	 * Position of the horizon on the right side (max W) of the stick profile
	 * @return the rightSidePosition
	 */
	public WZVertex getRightSidePosition() {
		return rightSidePosition;
	}
	/**
	 * Position of the horizon on the right side (max W) of the stick profile
	 * @param rightSidePosition the rightSidePosition to set
	 */
	public void setRightSidePosition(WZVertex rightSidePosition, boolean isYBase) {
		// Y position was already assigned, not allowed to over-write a right side position
		if (this.rightSidePosition != null && isYBase == true)
		{
			// Same rules as the left side: a Y-base never replaces any existing right position.
			System.out.println("A Y-position was not allowed to over-write a correlation position!");
			return;
		}
		// Attempting to assign a position but there is already one  - check Z values to see if new one is higher up
		else if (this.rightSidePosition != null)
		{
			if (this.isRightYBase() == true)
			{
				System.out.println("Adding a new position on right, but it is only over-writing a Y-base position");
			}
			else if (rightSidePosition.getZ() > this.rightSidePosition.getZ())
			{
				// the existing position is kept
				System.out.println(">>>>>>>>>>>>>>>>>>   Right side was NOT added more than once because new positions has a larger Z value -" + " "
						+ getRockCode() + " existing position is " + this.rightSidePosition.getW() + "," + this.rightSidePosition.getZ() 
						+ " and new position is " + rightSidePosition.getW() + "," + rightSidePosition.getZ());
				return;
			}
		}
		
		// Reached when the side was empty, the old position was a Y-base, or the new Z is not
		// larger than the existing one.
		this.rightSidePosition = rightSidePosition;
		this.setRightIsYBase(isYBase);
	}
	
	
	public boolean hasHorizonBothSides()
	{
		if (this.getRightSidePosition() != null && this.getLeftSidePosition() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Get the difference in elevation between left and right side of the profile (if one is null you get NaN)
	 * @return the vertical throw (NaN if insufficient data)
	 */
	public double getVerticalThrow()
	{
		if (this.hasHorizonBothSides())
		{
			// abs() makes the result independent of which side is higher. Example: Z -20 and -35
			// give 15.
			return Math.abs(this.getLeftSidePosition().getZ() - this.getRightSidePosition().getZ());
		}
		
		return Double.NaN;
	}
	
	/**
	 * Get the minimum horizontal distance between the two sides of the profile
	 * @return heave horizontal distance between the two sides of the profile (NaN if insufficient data)
	 */
	public double getHeave()
	{
		if (this.hasHorizonBothSides())
		{
			// Example: W 10 and W 12 give a heave of 2, whichever side is which.
			return Math.abs(this.getLeftSidePosition().getW() - this.getRightSidePosition().getW());
		}
		
		return Double.NaN;
	}
	
	/**
	 * Get the true distance between the two sides of the profile on this horizon (NaN if insufficient data)
	 * @return displacement distance between the two sides of the profile on this horizon
	 */
	public double getDisplacement()
	{
		if (this.hasHorizonBothSides())
		{
			// Measured in the W-Z plane of the profile, using W as the horizontal and Z as the
			// vertical coordinate.
			return PointLineUtils.detectDistanceBetweenPoints2D(
					new Point2D.Double(this.getLeftSidePosition().getW(), this.getLeftSidePosition().getZ()), 
					new Point2D.Double(this.getRightSidePosition().getW(), this.getRightSidePosition().getZ()));
		}
		
		return Double.NaN;
	}
	
	/**
	 * Method to query if only the left side is populated
	 * @return Boolean true if only the left side is populated
	 */
	public boolean hasLeftSideOnly() {
		if (this.getLeftSidePosition() != null && this.getRightSidePosition() == null)
			return true;
		else
			return false;
	}
    
	/**
	 * Method to query if only the right side is populated
	 * @return Boolean true if only the right side is populated
	 */
	public boolean hasRightSideOnly() {
		if (this.getRightSidePosition() != null && this.getLeftSidePosition() == null) 
			return true;
		else
			return false;
	}
	
	/**
	 * The flags change only through the side setters, so each one always describes the position
	 * currently stored on its side.
	 */
	private void setRightIsYBase(boolean b)
	{
		this.rightIsYBase = b;
	}
	
	private void setLeftIsYBase(boolean b)
	{
		this.leftIsYBase = b;
	}
	
	public boolean isRightYBase()
	{
		return this.rightIsYBase;
	}
	
	public boolean isLeftYBase()
	{
		return this.leftIsYBase;
	}
}
