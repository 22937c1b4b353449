/*
 * Groups a cross section, a line in a section and a vertex, all fixed by the constructor, with
 * helpers that expose the line as a CorrelationLine when it is one.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;

public class CrossSectionLineAndVertex
{
    private CrossSection cs = null;
    private LineInSection lis = null;
    private WZVertex wzv = null;
    
    
    public CrossSectionLineAndVertex(CrossSection cs, LineInSection lis, WZVertex wzv) {
        this.cs = cs;
        this.lis = lis;
        this.wzv = wzv;
    }

    
    public CrossSection getCrossSection() {
        return cs;
    }


    public LineInSection getLine() {
        return lis;
    }

    public WZVertex getVertex() {
        return wzv;
    }

	public boolean isCorrelationLine(){
		// instanceof alone already yields false when the line is null.
		if(this.getLine() != null && this.getLine() instanceof CorrelationLine){
			return true;
		}
		return false;
	}

	public CorrelationLine getLineAsCorrelationLine(){
		if(isCorrelationLine()){
			// Returns null when the line is absent or another kind of LineInSection, so callers
			// must check the result before use.
			return (CorrelationLine)this.getLine();
		}
		return null;
	}

}
