package uk.ac.draviren.squirrel.api.sitemodel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * This interface represents a classification of objects in a Squirrel Project 
 * Conceptual Site Model
 *
 *
 * @see uk.ac.draviren.squirrel.api.sitemodel.Linkage
 */
public  interface  ModelComponent {

    public abstract String getName();
    public abstract void setName(String name);
    public abstract String getDescription();
    public abstract void setDescription(String description);
    /**
     * The handle is the key used for sorting by the comparators and for Linkage equality.
     * Implementations should keep it non-null.
     */
    public abstract String getHandle();
    public abstract void setHandle(String id);
    public AuxiliaryAttributes getAuxiliaryAttributes();

    @Override
    public abstract String toString() ;
}
