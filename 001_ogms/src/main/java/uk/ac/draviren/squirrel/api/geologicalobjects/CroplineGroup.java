package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * CroplineGroup is used to store together lines with common RockCode
 */
public class CroplineGroup
{

    private String rockCode;
    /**
     * Null until the first addCropline. getCroplines returns null before that, and removeCropline
     * and hasGosCroplines need it set.
     */
    private ArrayList<Cropline> croplines;

    public CroplineGroup(String rockCode)
    {
	this.rockCode = rockCode;
    }

    public String getRockCode()
    {
	return rockCode;
    }

    public void addCropline(Cropline cl)
    {
	if (croplines == null)
	{
	    croplines = new ArrayList<Cropline>();
	}
	croplines.add(cl);
    }

    public void removeCropline(Cropline cl)
    {
	if (croplines.contains(cl))
	{
	    croplines.remove(cl);
	}
    }

    public List<Cropline> getCroplines()
    {
	return croplines;
    }

    /**
     * Checks whether any cropline in the group is a gos object
     *
     * @return true if at least one gos cropline
     */
    public boolean hasGosCroplines()
    {
	for (Cropline eachCl : getCroplines())
	{
	    if (eachCl.getGeoObjectIdentifier().isIdentifiable())
	    {
		return true;
	    }
	}
	return false;
    }

    /**
     * Confirms if there are croplines to checkin Cropline has pending edits or is new cropline
     *
     * @return true if at least one cropline needs checking in
     */
    public boolean hasCroplinesToCheckIn()
    {
	// Only groups holding at least one identifiable cropline qualify. Within those, one new
	// cropline, or one modified and checked-out cropline, is enough.
	if ((getCroplines() != null && getCroplines().size() >= 1) && hasGosCroplines())
	{
	    for (Cropline eachCl : getCroplines())
	    {
		if (!eachCl.getGeoObjectIdentifier().isIdentifiable())
		{
		    return true;
		} else if (eachCl.getGeoObjectModifications().isModified() && eachCl.getCheckoutInfo().isCheckedOut())
		{
		    return true;
		}
	    }
	}
	return false;
    }
}
