/*
 * Marks a file-based data cloud as a fault representation by reporting the FILEBASEDFAULTREP
 * object type.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

public class FileBasedFaultRepresentation extends FileBasedDataCloud {

    @Override
    public ATOMICGEOLOGICALOBJECTTYPE getObjectType() {
        return ATOMICGEOLOGICALOBJECTTYPE.FILEBASEDFAULTREP;
    }

}
