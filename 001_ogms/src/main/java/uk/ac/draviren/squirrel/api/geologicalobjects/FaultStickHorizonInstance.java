package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.Color;
import java.awt.geom.Point2D;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A class used to hold contact information for a FaultStickHorizonProperties instance
 * 
 * The set of contacts for each horizons are found using a search method over the whole of the fault.
 * These actual horizon positions are then be used to hold contact information, and encompassing information,
 * like vertical throw, heave etc.
 */
public class FaultStickHorizonInstance {
    /**
     * Either contact may be null. The type, wall elevations, throw, heave and displacement all
     * need both contacts to be set.
     */
    private FaultStickHorizonProperties parentProperties;
    private WZVertex leftSideContact = null;
    private WZVertex rightSideContact = null;
    private Color colour;
    
    /**
     * Constructor that takes a FaultStickHorizonProperties instance to which this FaultStickHorizon instance belongs
     * @param parentProperties 
     */
    public FaultStickHorizonInstance(FaultStickHorizonProperties parentProperties){
        setParentProperties(parentProperties);
    }

    /**
     * Get the colour of this instance
     * @return  The colour
     */
    public Color getColour() {
        if(colour == null){
            // The colour is chosen on the first call and kept afterwards. Since Math.random() is
            // below 1, each component lies in 0 to 254.
            colour = new Color((int)(Math.random() * 255D), (int)(Math.random() * 255D), (int)(Math.random() * 255D));
        }
            
        return colour;
    }

    /**
     * @return the leftSideContact
     */
    public WZVertex getLeftSideContact() {
        return leftSideContact;
    }

    /**
     * @param leftSideContact the leftSideContact to set
     */
    public void setLeftSideContact(WZVertex leftSideContact) {
        this.leftSideContact = leftSideContact;
    }

    /**
     * @return the rightSideContact
     */
    public WZVertex getRightSideContact() {
        return rightSideContact;
    }

    /**
     * @param rightSideContact the rightSideContact to set
     */
    public void setRightSideContact(WZVertex rightSideContact) {
        this.rightSideContact = rightSideContact;
    }

    /**
     * @return the parentProperties
     */
    public FaultStickHorizonProperties getParentProperties() {
        return parentProperties;
    }

    /**
     * @param parentProperties the parentProperties to set
     */
    public void setParentProperties(FaultStickHorizonProperties parentProperties) {
        this.parentProperties = parentProperties;
    }
    
    /**
     * Get the type of this instance. 
     * Returns one of the following integers:
     * <ul>
     * <li>0 - unknown</li>
     * <li>1 - normal</li>
     * <li>2 - reverse</li>
     * </ul>
     * 
     * @return  The type
     */
    public int getType(){
        if(this.leftSideContact == null || this.rightSideContact == null){
            //We do not know what type
            return FaultStickProperties.TYPE_UNKNOWN;
        }
        
        // Equal W counts as normal. When a W is NaN both comparisons are false, and only then is
        // the final return 0 reached.
        if(leftSideContact.getW() <= rightSideContact.getW()){
            //Normal
            return FaultStickProperties.TYPE_NORMAL;
        }else if(leftSideContact.getW() > rightSideContact.getW()){
            //reverse
            return FaultStickProperties.TYPE_REVERSE;
        }
        
        //We should not reach this point
        return FaultStickProperties.TYPE_UNKNOWN;
    }
    
    /**
     * Convenience method to get the type in String form.
     * One of the following is returned:
     * <ul>
     * <li>"UNKNOWN"</li>
     * <li>"NORMAL"</li>
     * <li>"REVERSE"</li>
     * </ul>
     * 
     * @return  The type as a String
     * @see #getType()
     */
    public String getTypeAsString(){
        String typeString;
        
        switch(getType()){
            case FaultStickProperties.TYPE_NORMAL:
                typeString = "NORMAL";
                break;
            case FaultStickProperties.TYPE_REVERSE:
                typeString = "REVERSE";
                break;
            default:
                typeString = "UNKNOWN";
        }
        
        return typeString;
    }
    
    /**
     * Get the elevation of hanging-wall side contact.
     * 
     * If this contact does not exist then the double value Double.NaN is returned
     * 
     * @return 
     */
    public double getHangingWallElevation(){
        if(getType() == FaultStickProperties.TYPE_NORMAL){
            // For a normal type the hanging wall is the lower contact. Example: left (w=10,
            // z=-100) and right (w=20, z=-140) give type 1, a hanging wall of -140 and a footwall
            // of -100.
            return Math.min(leftSideContact.getZ(), rightSideContact.getZ());
        }else if(getType() == FaultStickProperties.TYPE_REVERSE){
            // For a reverse type the hanging wall is the higher contact.
            return Math.max(leftSideContact.getZ(), rightSideContact.getZ());
        }
        
        return Double.NaN;   
    }
    
    /**
     * Get the elevation of footwall side contact.
     * 
     * If this contact does not exist then the double value Double.NaN is returned
     * 
     * @return 
     */
    public double getFootWallElevation(){
        if(getType() == FaultStickProperties.TYPE_NORMAL){
            return Math.max(leftSideContact.getZ(), rightSideContact.getZ());
        }else if(getType() == FaultStickProperties.TYPE_REVERSE){
            return Math.min(leftSideContact.getZ(), rightSideContact.getZ());
        }
        
        return Double.NaN;
    }
    
    /**
     * Convenience function to get the rock code. This just calls the parent properties object to get this value
     * 
     * @return 
     */
    public String getRockCode(){
        if(getParentProperties() == null){
            return null;
        }
        
        return getParentProperties().getRockCode();
    }
    
    /**
     * Do we have horizon information on both sides of the fault
     * @return 
     */
    public boolean hasHorizonBothSides(){
        return (getRightSideContact() != null && getLeftSideContact() != null);
        
    }
    
    /**
     * Get the vertical throw. This is the difference in the z (elevation) positions of the two contacts
     * on the fault.
     * 
     * If there is only a contact on one side of the fault then then horizon does not exist on both sides.
     * This means that we cannot explicitly determine the value for the vertical throw, and we therefore
     * return a double value of Double.NaN in these situations.
     * 
     * @return  The vertical throw, or a double value of Double.NaN if the vertical throw cannot be calculated
     */
    public double getVerticalThrow(){
        if(hasHorizonBothSides()){
            // The sign is dropped, so the result does not say which side is lower. With the
            // example contacts above the throw is 40.
            return Math.abs(getLeftSideContact().getZ() - getRightSideContact().getZ());
        }
        
        return Double.NaN;
    }
    
    /**
     * Get the heave. This is the difference in the w (projected horizontal position) values of the two contacts
     * on the fault.
     * 
     * If there is only a contact on one side of the fault then then horizon does not exist on both sides.
     * This means that we cannot explicitly determine the value for the heave, and we therefore
     * return a double value of Double.NaN in these situations.
     * 
     * @return 
     */
    public double getHeave(){
        if(hasHorizonBothSides()){
            // The sign is dropped as well. With the example contacts above the heave is 10.
            return Math.abs(getLeftSideContact().getW() - getRightSideContact().getW());
        }
        
        return Double.NaN;
    }
    
    /**
     * Get the displacement. This is the euclidean distance between the two contacts. 
     * 
     * If there is only a contact on one side of the fault then then horizon does not exist on both sides.
     * This means that we cannot explicitly determine the value for the displacement, and we therefore
     * return a double value of Double.NaN in these situations.
     *
     * @return 
     */
    public double getDisplacement(){
        if(hasHorizonBothSides()){
            // With the example contacts above the displacement is about 41.23, the square root of
            // 10² + 40².
            return PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(getLeftSideContact().getW(), getLeftSideContact().getZ()),
                                                                new Point2D.Double(getRightSideContact().getW(), getRightSideContact().getZ()));
        }
        
        return Double.NaN;
    }
    
    /**
     * Check of the contact on the left side of the fault is snapped to the Y-point of
     * branching faults.
     * 
     * @return      True if the left side instance intercept the actual Y-point, or false if not
     */
    public boolean isLeftYBase(){
        return isY(getLeftSideContact());
    }
    
    /**
     * Check of the contact on the right side of the fault is snapped to the Y-point of
     * branching faults.
     * 
     * @return      True if the right side instance intercept the actual Y-point, or false if not
     */
    public boolean isRightYBase(){
        return isY(getRightSideContact());
    }
    
    /**
     * Check if the vertex is a y base
     * @param contact
     * @return 
     */
    private boolean isY(WZVertex contact){
        // A missing contact is never treated as a Y base.
        if(contact == null){
            return false;
        }else if(contact.isSnappedToYFault()){
            return true;
        }else{
            return false;
        }
    }
}
