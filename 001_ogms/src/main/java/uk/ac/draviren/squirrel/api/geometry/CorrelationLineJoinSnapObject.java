package uk.ac.draviren.squirrel.api.geometry;

/**
 * This class represents the Joint snapping to the cropline.
 *
 */
public class CorrelationLineJoinSnapObject extends CorrelationLineSnapObject
{
	
	public CorrelationLineJoinSnapObject(String rockCode)
	{
		super();
		// Replaces the type 1 that the parent constructor sets.
		this.type = CORRELATION_LINE_JOIN;
		this.setRockCode(rockCode);
	}

}
