/*
 * Snap object for croplines, tagged with the CROPLINE type, carrying a rock code and optionally an
 * unconformity; its string form is the rock code, so it is null when no code is set.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;

public class CroplineSnapObject extends SnapObject implements RockCoded, DiscontinuityRepresentation
{	
	private String  rockCode	= null;
    private Unconformity unconformityRepresentationRef;
    
	public CroplineSnapObject(String rockCode)
	{
		// Subclasses such as the join variant overwrite this type after calling this constructor.
		this.type = CROPLINE;
		this.rockCode = rockCode;
	}

	// RockCoded Interface Implementation 		
	public void setRockCode(String name)
	{
		rockCode = name;
	}
		
	public String getRockCode()
	{
		return rockCode; 
	}

	public String toString()
	{
	    return getRockCode();
    }

    public Unconformity getDiscontinuityRepresentation()
    {
        return unconformityRepresentationRef;
    }

    public void setDiscontinuityRepresentation(GeologicalDiscontinuity discontinuityRepresentation)
    {
        // Only Unconformity instances are stored; other discontinuities or null leave the existing
        // reference unchanged.
        if (discontinuityRepresentation instanceof Unconformity)
        {
            unconformityRepresentationRef = (Unconformity) discontinuityRepresentation;
        }        
        
    }

}
