package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AtomicDatastoreTransaction;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;
import uk.ac.draviren.squirrel.api.metadata.approvals.ApprovableObject;

/**
 * Represents any {@link GeologicalObject} that cannot contain other {@link GeologicalObject}s; and
 * in effect represents the core {@link DataStoreAtVersion} checkable {@link GeologicalObject}s.
 * 
 */
public abstract class AtomicGeologicalObject extends GeologicalObject implements AtomicDatastoreTransaction, ApprovableObject
{
    /**
     * One constant per concrete kind of atomic object, as reported by getObjectType().
     */
    public enum ATOMICGEOLOGICALOBJECTTYPE
    {
        SECTION,
        CROPLINE,
        FAULT,
        FILEBASEDFAULTREP,
        FILEBASEDUNITREP,
    }

    /**
     * Each instance starts with its own empty CheckoutInfo, so the getter returns non-null until
     * setCheckoutInfo is given null.
     */
    private CheckoutInfo coi = new CheckoutInfo();

    private boolean isDeletedInDatastore = false;

    public abstract ATOMICGEOLOGICALOBJECTTYPE getObjectType();

    public CheckoutInfo getCheckoutInfo()
    {
        return this.coi;
    }

    public void setCheckoutInfo(CheckoutInfo coi)
    {
        this.coi = coi;
    }

    @Override
    public boolean isDeletedInDatastore()
    {
        return isDeletedInDatastore;
    }

    /**
     * The value set is just reported by {@link AtomicGeologicalObject#isDeletedInDatastore()} - this value may
     * or may not correspond to what's in the database.
     */
    @Override
    public void setDeletedInDatastore(boolean deleted)
    {
        this.isDeletedInDatastore = deleted;
    }

    public String toString()
    {
        return super.toString() + "\n\n" + "AtomicGeologicalObject [coi=" + coi + "\n" + ", isDeletedInDatastore=" + isDeletedInDatastore + "]";
    }

    /**
     * Returns true if this object is equal to the object supplied on the basis of the IDs in their
     * {@link DataStoreAtVersion}s. If the {@link GeoObjectIdentifier} on the passed-in object
     * returns -1 (from {@link GeoObjectIdentifier#getUid()}), or it's <code>null</code>, then this cannot
     * possibly be a match - the incoming object isn't in the database, so can't be the matching one
     * (without this explicit check, two objects not yet in the database would report as matches).
     * 
     * @param otherObject
     * @return
     */
    public boolean dataStoreEquals(AtomicGeologicalObject otherObject)
    {
        // just a reference check
        if(this == otherObject)
            return(true);

        // Class type difference check
        if(getClass() != otherObject.getClass())
            return(false);

        // DS@V must not be null on otherObject
        if(otherObject.getGeoObjectIdentifier() == null)
            return(false);

        // ID must not be -1 on otherobject
        if(otherObject.getGeoObjectIdentifier().getUid() == -1)
            return(false);

        // Reached only when both objects are the same concrete class and the other has a stored
        // ID; the version is not compared.
        return(getGeoObjectIdentifier().equalsOnId(otherObject.getGeoObjectIdentifier()));
    }

    /**
     * Compares ID and version together. Unlike dataStoreEquals there is no -1 check, so two
     * unsaved objects with equal ID and version can match.
     */
    public boolean dataStoreAtVersionEquals(AtomicGeologicalObject otherObject)
    {
        // just a reference check
        if(this == otherObject)
            return(true);

        // Class type difference check
        if(getClass() != otherObject.getClass())
            return(false);

        // DS@V must not be null on otherObject
        if(otherObject.getGeoObjectIdentifier() == null)
            return(false);

        return(getGeoObjectIdentifier().equalsOnIdPlusVersion(otherObject.getGeoObjectIdentifier()));
    }

    public abstract List<? extends PointXY> getCoordinates();
}
