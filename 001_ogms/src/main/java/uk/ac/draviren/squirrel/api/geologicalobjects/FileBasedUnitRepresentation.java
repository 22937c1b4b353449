/*
 * Marks a file-based data cloud as a unit representation and gives it a geological attribution
 * that carries its rock code. The attribution is created only on the first rock-code write, so
 * until then the attribution and the rock code are both null.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.metadata.GeologicalAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicallyAttributed;

public class FileBasedUnitRepresentation extends FileBasedDataCloud implements
        GeologicallyAttributed {
    private GeologicalAttribution geolAttr=null;
    @Override
    public String getRockCode() {
        // Null until setRockCode has first been called, because only setRockCode creates the
        // attribution.
        if (this.getGeologicalAttribution()==null)
            return null;
        else
            return this.getGeologicalAttribution().getRockCode();
    }
    @Override
    public void setRockCode(String rockCode) {
        // On the first call the attribution is created here and the rock code is then written to
        // it by the line below.
        if (this.getGeologicalAttribution()==null) {
            geolAttr = new GeologicalAttribution();
            geolAttr.setRockCode(rockCode);
        }
        this.getGeologicalAttribution().setRockCode(rockCode);
    }
    @Override
    public GeologicalAttribution getGeologicalAttribution() {
        return geolAttr;
    }
    @Override
    public ATOMICGEOLOGICALOBJECTTYPE getObjectType() {
        return ATOMICGEOLOGICALOBJECTTYPE.FILEBASEDUNITREP;
    }

}
