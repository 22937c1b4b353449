package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * This class describes the properties of a fault stick profile, holding the properties 
 * of the horizons on it.
 */
public class FaultStickProperties {
	// Constants for the type of fault
	public static final int TYPE_UNKNOWN = 0;
	/**
	 * These are the values returned by FaultStickHorizonProperty.getType(), and its string switch
	 * relies on them being distinct.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_REVERSE = 2;

	// The minimum depth below profile (multiple across mutiple horizons)
	private double minDepthBelowProfile = Double.NaN;
	// The maximum depth below profile (multiple across mutiple horizons)
	private double maxDepthBelowProfile = Double.NaN;
	// List of properties for horizons on the fault stick profile
	private List<FaultStickHorizonProperties> horizonProperties;
	
	/**
	 * Value for the minimum depth below the profile for horizons (horizons can be at multiple depths)
	 * @return the minDepthBelowProfile
	 */
	public double getMinDepthBelowProfile() {
		return minDepthBelowProfile;
	}
	/**
	 * Value for the minimum depth below the profile for horizons (horizons can be at multiple depths)
	 * @param minDepthBelowProfile the minDepthBelowProfile to set
	 */
	public void setMinDepthBelowProfile(double minDepthBelowProfile) {
		this.minDepthBelowProfile = minDepthBelowProfile;
	}
	/**
	 * Value for the maximum depth below the profile for horizons (horizons can be at multiple depths)
	 * @return the maxDepthBelowProfile
	 */
	public double getMaxDepthBelowProfile() {
		return maxDepthBelowProfile;
	}
	/**
	 * Value for the maximum depth below the profile for horizons (horizons can be at multiple depths)
	 * @param maxDepthBelowProfile the maxDepthBelowProfile to set
	 */
	public void setMaxDepthBelowProfile(double maxDepthBelowProfile) {
		this.maxDepthBelowProfile = maxDepthBelowProfile;
	}
	/**
	 * List of properties for horizons on the fault stick profile
	 * @return the faultStickHorizonProperties
	 */
	public List<FaultStickHorizonProperties> getHorizonProperties() {
		// Returns the live list, or null until the first addHorizonProperty call; use
		// hasHorizons() or getHorizonCount() to avoid null.
		return horizonProperties;
	}
	/**
	 * Indicates this fault stick has an assigned horizon property on it
	 * @return true if horizon assigned properties exist, false otherwise
	 */
	public boolean hasHorizons() {
		if (horizonProperties != null && horizonProperties.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Indicated the horizon providing the maximum fault stick displacement
	 * @return the horizon instance for the horizon offering the maximum displacement
	 */
	public FaultStickHorizonInstance getMaximumDisplacementHorizon()
	{
		// Double.MIN_VALUE is the smallest positive double, so a zero or NaN displacement is never
		// selected, and null is returned if no instance has a positive displacement.
		double max = Double.MIN_VALUE;
		FaultStickHorizonInstance retVal = null;

		if (this.hasHorizons())
		{
			for (FaultStickHorizonProperties fshp : this.getHorizonProperties())
			{
				for (FaultStickHorizonInstance fshpi : fshp.getHorizonInstances())
				{
					// Only instances with both sides can give a displacement; with the strict
					// comparison, the first instance found wins a tie.
					if (fshpi.hasHorizonBothSides() == true)
					{
						double dispOnHorizon = fshpi.getDisplacement();
						if (dispOnHorizon > max)
						{
							max = dispOnHorizon;
							retVal = fshpi;
						}
					}
				}
			}
			return retVal;
		}
		return retVal;
	}
	
	public void addHorizonProperty(FaultStickHorizonProperties fshps)
	{
		// The list is created lazily. Entries are appended without checks, so duplicates and nulls
		// are kept.
		if (horizonProperties == null)
			horizonProperties = new ArrayList<FaultStickHorizonProperties>();
		
		horizonProperties.add(fshps);
	}
	
	public int getHorizonCount() {
		if (horizonProperties == null) return 0;
		return horizonProperties.size();
	}

}
