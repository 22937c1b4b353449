/*
 * Snap object for correlation lines, tagged with the CORRELATION_LINE type, holding a rock code, a
 * cropline-snap flag and an optional unconformity reference. Its string form is its rock code.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;

public class CorrelationLineSnapObject extends SnapObject implements CroplineMarkerSnapObject, RockCoded, DiscontinuityRepresentation
{
	private String  rockCode				= null;
	/**
	 * Boxed but starts false and is only ever set from a primitive, so the unboxing in
	 * isSnappedToCropline never meets null.
	 */
	private Boolean croplineSnap            = false;
	private Unconformity unconformityRepresentationRef;
	
	/**
	 * Leaves rockCode null, so toString returns null until setRockCode is called.
	 */
	public CorrelationLineSnapObject()
		{
			this.type = CORRELATION_LINE;
		}

	public CorrelationLineSnapObject(String rockCode)
		{
			this.type = CORRELATION_LINE;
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

	// CroplineMarkerSnapObject Interface Implementation
	public void setCropLineSnap(boolean cls){
			croplineSnap = cls;
		    }

	public boolean isSnappedToCropline(){
			return croplineSnap;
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
        // Anything that is not an Unconformity, null included, is ignored and leaves the previous
        // reference in place, so no call here can clear it.
        if (discontinuityRepresentation instanceof Unconformity)
        {
            unconformityRepresentationRef = (Unconformity) discontinuityRepresentation;
        }        
        
    }

    }
