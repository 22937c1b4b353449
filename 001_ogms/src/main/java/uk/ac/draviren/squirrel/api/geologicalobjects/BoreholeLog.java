package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ogms.api.util.NameValuePair;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.BoreholeLogModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.Labelled;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.Trackable;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;

/**
 * A vertical representation of a series of markers (picks or intervals)
 * within a borehole, with its identity, attribution and change observers.
 */
public abstract class BoreholeLog implements Trackable, FlexibleAttribution, BoreholeDownholeMarkerCollectionHolder, Labelled {

    /**
     * Index 0 is the interpreter (who) and index 1 the content code (why). Both
     * setUniqueInterpretationAttributes overloads and getUniqueInterpretationAttributes rely on
     * this order.
     */
    public static final String[] THEWHOANDWHYATTRIBUTELABELS = {"INTERPRETER", "CONTENT_CODE"};
    private Borehole parentRecord = null;
    private BoreholeLogType type;
    /** these may be present for user annotation etc.*/
    private AuxiliaryAttributes auxiliaryAttributes;
    /** the identity of the log. */
    private GeoObjectIdentifier goi = new GeoObjectIdentifier();
    /** who did this lot */
    private GeoObjectModificationInfo gom = new BoreholeLogModificationInfo();
    private List<BoreholeLogObserver> observers = new ArrayList<BoreholeLogObserver>();

    /**
     * Any code other than CURRENT_CHANGE_NONE passed to setCurrentChange is broadcast to the
     * observers.
     */
    public static final int CURRENT_CHANGE_INSERT = 1;
    public static final int CURRENT_CHANGE_EDIT = 2;
    public static final int CURRENT_CHANGE_DELETE = 3;
    public static final int CURRENT_CHANGE_NONE = 0;
    private int currentChange = CURRENT_CHANGE_NONE;

    /**
     * @param name
     * @param value
     */
    public void addAttribute(String name, String value) {
        if (auxiliaryAttributes == null) {
            auxiliaryAttributes = new AuxiliaryAttributes();
        }
        auxiliaryAttributes.setAuxiliaryAttribute(name, value);
    }

    /**
     * @return the type
     */
    public BoreholeLogType getLogType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setLogType(BoreholeLogType type) {
        this.type = type;
    }

    /**
     * Does this log contain any markers (either intervals or picks)
     */
    public boolean hasMarkers() {
        // A null marker list and an empty one both count as having no markers.
        if ( (getMarkers() != null ) && (getMarkers().size() > 0)){
            return true;
        }
        return false;
    }

    @Override
    public GeoObjectIdentifier getGeoObjectIdentifier() {
        return goi;
    }

    public void setGeoObjectIdentifier(GeoObjectIdentifier goi) {
        this.goi = goi;
    }

    /**
     * The uid of the log's identifier
     */
    public long getIdentifier() {
        return goi.getUid();
    }

    @Override
    public GeoObjectModificationInfo getGeoObjectModifications() {
        return gom;
    }

    @Override
    public ObjectVersionHistory getDatastoreVersionHistory() {
        return null;
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // The attributes are created lazily, so this never returns null. hasLabel, getLabel and
        // setLabel depend on that.
        if (auxiliaryAttributes == null) {
            // create one
            auxiliaryAttributes = new AuxiliaryAttributes();
        }
        return auxiliaryAttributes;
    }

    @Override
    public boolean hasLabel() {
        AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute("LABEL");
        if (aa != null) {
            // there is a label
            return true;
        }
        return false;
    }

    /**
     * Get the user label
     */
    @Override
    public String getLabel() {
        AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute("LABEL");

        if (aa == null) {
            return null;
        }
        return aa.getValue();
    }

    /**
     * Sets the user label, or removes it when null
     */
    @Override
    public void setLabel(String s) {
        // Null removes LABEL, so hasLabel turns false rather than a null value being stored.
        if (s == null) {
            getAuxiliaryAttributes().removeAuxiliaryAttribute("LABEL");
        } else {
            getAuxiliaryAttributes().setAuxiliaryAttribute("LABEL", s);
        }
    }

    public String getName() {
        return goi.getName();
    }

    public void setName(String name) {
        goi.setName(name);
    }

    public abstract List<? extends BoreholeMarker> getMarkers();

    protected abstract <E extends BoreholeMarker> void setMarkers(List<E> markers);

    @Override
    public List<? extends BoreholeMarker> getMarkerHorizons() {
        return getMarkers();
    }

    /**
     * Add a marker and keep the markers sorted; a pick added to an
     * interval-based log is converted to an interval first
     * @param marker
     */
    public <E extends BoreholeMarker> void addMarker(E marker) {
        // Markers are added to whatever getMarkers returns. Subclasses must therefore return the
        // list given to setMarkers, or the additions are lost.
        if (getMarkers() == null) {
            // still have to initialize the list
            setMarkers(new ArrayList<E>());
        }
        // The parent is set before validation, so a rejected marker still refers to this log. For
        // a converted pick, both the pick and the interval made from it get the parent.
        marker.setParentLog(this);

        List<E> markerList = (List<E>) getMarkers();

        boolean valid = false;
        BoreholeInterval newBI = null;
        // Interval logs accept intervals and also picks, which are converted to intervals. Pick
        // logs accept only picks. Anything else is printed and not added.
        if (this instanceof IntervalBasedBoreholeLog) {
            if (marker instanceof BoreholeInterval) {
                valid = true;
            } else {
                // convert
                newBI = ((BoreholePick) marker).createIntervalBasedObject();
                newBI.setParentLog(this);
                valid = true;
            }
        } else if (marker instanceof BoreholePick) {
            // pick into a pick log
            valid = true;
        }

        if (valid) {
            if (newBI != null) {
                markerList.add((E) newBI);
            } else {
                markerList.add(marker);
            }
        } else {
            System.out.print("Attempt to add wrong sort of Marker to a Borehole log of type: " + this.getClass().toString());
        }

        // Sorting after every add keeps the first and last elements as the top and lowest markers,
        // which getTopMostMarker, getLowerMostMarker and getMaximumDepth read. Markers in one log
        // must be comparable with each other.
        Collections.sort(markerList);
    }

    /**
     * @return the parentRecord
     */
    public Borehole getParentRecord() {
        return parentRecord;
    }

    /**
     * @param parentRecord the parentRecord to set
     */
    public void setParentRecord(Borehole parentRecord) {
        this.parentRecord = parentRecord;
    }

    /**
     * Extract the who and why data from a borehole log's set of unique attributes
     * Not to be confused with auxiliaryAttributes.
     */
    public List<NameValuePair> getUniqueInterpretationAttributes() {
        NameValuePair nvp1 = null;
        NameValuePair nvp2 = null;
        IdentityAttribute ia1 = goi.getAdditionalIdentityAttribute(THEWHOANDWHYATTRIBUTELABELS[0]);
        IdentityAttribute ia2 = goi.getAdditionalIdentityAttribute(THEWHOANDWHYATTRIBUTELABELS[1]);
        List<NameValuePair> interpreterIdentificationAttributeList = new ArrayList<NameValuePair>();

        // Both attributes must be present. With only one, the list is empty and hasInterpreter is
        // false.
        if (ia1 != null && ia2 != null) {
            nvp1 = new NameValuePair(ia1.getName(), ia1.getValue());
            nvp2 = new NameValuePair(ia2.getName(), ia2.getValue());
            interpreterIdentificationAttributeList.add(nvp1);
            interpreterIdentificationAttributeList.add(nvp2);
        }
        return interpreterIdentificationAttributeList;
    }

    public boolean hasInterpreter() {
        return !getUniqueInterpretationAttributes().isEmpty();
    }

    /**
     * Set the who and why as unique attributes of the log: do not confuse them with auxiliaryAttributes!
     * @param parentIdentifyingAttributes
     */
    public void setUniqueInterpretationAttributes(List<NameValuePair> parentIdentifyingAttributes) {
        IdentityAttribute ia = null;
        for (NameValuePair nvp : parentIdentifyingAttributes) {
            ia = new IdentityAttribute(nvp.getName(), nvp.getValue());
            goi.addAdditionalIdentityAttribute(ia);
        }
    }

    /**
     * Set the who and why as unique attributes of the log: do not confuse them with auxiliaryAttributes!
     * @param interpreter
     * @param projectRef
     */
    public void setUniqueInterpretationAttributes(String interpreter, String projectRef) {
        IdentityAttribute ia = null;
        ia = new IdentityAttribute(THEWHOANDWHYATTRIBUTELABELS[0], interpreter);//= who
        goi.addAdditionalIdentityAttribute(ia);
        ia = new IdentityAttribute(THEWHOANDWHYATTRIBUTELABELS[1], projectRef);//= why
        goi.addAdditionalIdentityAttribute(ia);
    }

    /**
     * Add an identity attribute named by its source, with a description and value
     */
    public void setUniqueNonBoreholeGeologylIdentityAttributes(String source, String description, String value) {
        IdentityAttribute ia = null;
        // The source serves both as the attribute name and as its source.
        ia = new IdentityAttribute(source, value);
        ia.setSource(source);
        ia.setDescription(description);
        goi.addAdditionalIdentityAttribute(ia);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The log type must be set before calling this, as it is dereferenced.
        sb.append("Log" + ":\n" + type.toString() + "\n");
        sb.append("Identity: " + goi.toString() + "\n");

        if (auxiliaryAttributes != null) {
            sb.append(auxiliaryAttributes.toString());
        }

        if (getMarkers() != null ) {
            for (BoreholeMarker marker : getMarkers()) {
                sb.append(marker.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Get the top/first marker. Though these will not necessarily have depth values assigned
     * @return
     */
    public BoreholeMarker getTopMostMarker() {
        if (getMarkers() == null || getMarkers().size() == 0) {
            return null;
        } else {
            return getMarkers().get(0);
        }
    }

    /**
     * Get the bottom/last marker. Though these will not necessarily have depth values assigned
     * @return
     */
    public BoreholeMarker getLowerMostMarker() {
        if ( (getMarkers() == null ) || (getMarkers().size() == 0 ) ) {
                return null;
        }
        return (BoreholeMarker) getMarkers().get(getMarkers().size()-1);
    }
    
        /**
     * Is the marker the last marker in the order listed in the Borehole object
     * @param marker
     * @return
     */
    public boolean isLowestMarker(BoreholeMarker marker) {        
        if ( (getMarkers() == null ) || (getMarkers().size() == 0 ) ) {
            return false;
        }
        // This compares identity, not equals, so an equal but distinct marker gives false.
        if (getMarkers().get(getMarkers().size()-1) == marker ) {
            return true;
        } else {
            return false;
        }
    }
    
       /**
     * Is the marker the first marker in the order listed in the Borehole object
     * @param marker
     * @return
     */
    public boolean isHighestMarker(BoreholeMarker marker) {        
        if ((getMarkers() == null ) || (getMarkers().size() == 0 ) ) {
            return false;
        }
        // This compares identity, not equals, so an equal but distinct marker gives false.
        if (getMarkers().get(0) == marker ) {
            return true;
        } else {
            return false;
        }
    }


    /** 
     * return the depth of the last marker, or 0 if there are no markers or it is shallower.
     */
    public double getMaximumDepth() {
        double max = 0D;
        if (hasMarkers()) {
                // Only the last marker is read, relying on the sort in addMarker. A depth below
                // zero gives 0, and a NaN depth gives NaN, because Math.max propagates NaN.
                BoreholeMarker marker = (BoreholeMarker) getMarkers().get(getMarkers().size()-1);
                max = Math.max(max, marker.getDepth());
            }
        return max;
    }

    public ArrayList<AuxiliaryAttribute> getMarkerFlexibleAttribution() {
        // The result stays null, not empty, when there are no markers or none carries attributes,
        // so callers must check for null.
        ArrayList<AuxiliaryAttribute> flexiAttributes = null;
        if (hasMarkers()) {
            for (BoreholeMarker bm : getMarkers()) {
                if (bm.getAuxiliaryAttributes() != null) {
                    for (AuxiliaryAttribute aa : bm.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                        if (flexiAttributes == null) {
                            flexiAttributes = new ArrayList<AuxiliaryAttribute>();
                        }
                        // Duplicates are detected with AuxiliaryAttribute.equals, and the first
                        // occurrence keeps its place.
                        if (!flexiAttributes.contains(aa)) {
                            flexiAttributes.add(aa);
                        }
                    }
                }
            }
            return flexiAttributes;
        } else {
            return flexiAttributes;
        }
    }

    public void registerBoreholeLogObserver(BoreholeLogObserver blo) {
        if (blo != null) {
            observers.add(blo);

            // A pending change is delivered only to the observer being registered and is then
            // cleared, so observers added earlier never receive it.
            if (currentChange == CURRENT_CHANGE_NONE) {
                return;
            }
            blo.notify(this);
            currentChange = CURRENT_CHANGE_NONE;
        }
    }

    public void unRegisterBoreholeLogObserver(BoreholeLogObserver blo) {
        if (blo != null) {
            observers.remove(blo);
        }
    }

    private void notifyObservers() {
        // CURRENT_CHANGE_NONE is never broadcast, so setting it notifies nobody.
        if (currentChange == CURRENT_CHANGE_NONE) {
            return;
        }

        for (BoreholeLogObserver blo : observers) {
            blo.notify(this);
        }
        // The code is cleared after every broadcast, so each change reaches the observers once.
        currentChange = CURRENT_CHANGE_NONE;
    }

    public void setCurrentChange(final int currentChange) {
        // notifyObservers clears the code even when no observer is registered, so getCurrentChange
        // reads CURRENT_CHANGE_NONE once this returns.
        this.currentChange = currentChange;
        notifyObservers();
    }

    public int getCurrentChange() {
        return currentChange;
    }
}
