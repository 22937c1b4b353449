/*
 * Snap object tagged with the BOREHOLE type; it prints as a fixed label and returns no
 * unconformity.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;

public class BoreholeSnapObject extends SnapObject
{

	public BoreholeSnapObject()
	{
		this.type = BOREHOLE;
	}
	
	public String toString()
	{
		return "Borehole_snap";
	}

    public Unconformity getDiscontinuityRepresentation()
    {
        return null;
    }
}
