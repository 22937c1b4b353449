package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.FaultTraceModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.Trackable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A line in a cross-section, held as an ordered list of W-Z vertices. The link to a mapped fault
 * is spread over three fields: parentFault, mappedFaultID and the associated flag. The setters
 * below keep these three in step.
 */
public class FaultStick implements LineInSection, Trackable, Named, MetadataIdentifier, CompositeFeature {
    private String mid = null;
    private String fid = null;
    private MappedFault parentFault;
    private CrossSection parentSection;
    private FaultStickProperties faultStickProperties;
    /**
     * -1 means no mapped fault. setSnappedToMappedFault(false) resets the ID to this value.
     */
    private long mappedFaultID = -1;
    private boolean associatedWithMappedFault = false;

    //Note that nodes must NOT be stored in a TreeMap etc as the order of vertices must be preserved
    private List<WZVertex> vertices = new ArrayList<WZVertex>();
    private GeoObjectIdentifier goi = new GeoObjectIdentifier();
    private GeoObjectModificationInfo gom = new FaultTraceModificationInfo();
    private ObjectVersionHistory lineVersionHistory = new ObjectVersionHistory();


    /**
     * Get the Modification Information Object for this geological object
     * @return GeoObjectModificationInfo The modification Info object
     */
    public GeoObjectModificationInfo getGeoObjectModifications() {
        return gom;
    }


    
    /**
     * Get the Unique Geological Identifier Object for this geological object
     * @return GeoObjectModificationInfo The unique Geological Object Identifier
     */
    public GeoObjectIdentifier getGeoObjectIdentifier() {
        return goi;
    }


    /**
     * A method to add a vertex to the end of the current set of vertices.
     * @param vertex        The vertex to add
     */
    public void addVertex(WZVertex vertex) {
        this.vertices.add(vertex);
    }

    public List<WZVertex> getVertices() {
        // This is the live list, not a copy, so changes made by callers alter the stick directly.
        return this.vertices;
    }

    /**
     * A method to add a vertex to the current set of vertices at the given position.
     * @param vertex        The node to add
     * @param position      The position in the arraylist where the node is to be inserted. If this number is
     * negative the node is added at the start; if it is larger than the last index then the new Node will
     * be added to the end of the arraylist.
     */
    public void addVertex(WZVertex vertex, int position) {

        //Check position request should be added at start of list
        if (position < 0) {
            // Out-of-range positions are clamped rather than rejected. With three vertices,
            // position -2 inserts at index 0, and position 3 or 5 appends at index 3.
            this.vertices.add(0, vertex);
        } else if (position > (this.vertices.size() - 1)) {
            //Set position to be left as default and just add to the end
            this.vertices.add(vertex);
        } else {
            this.vertices.add(position, vertex);
        }
    }

    /**
     * A method to remove a node from the current set of vertices.
     * @param vertex   The vertex object which is to be removed from the set.
     */
    public void removeVertex(WZVertex vertex) {
        // Only the first element equal to vertex is removed, as decided by WZVertex's equals.
        this.vertices.remove(vertex);
    }

    /**
     * A method to remove a node from the current set of vertices. Positions outside
     * the current range are ignored.
     * @param position      The position in the vertices to remove
     */
    public void removeVertex(int position) {

        if (position >= 0 && position < this.vertices.size()) {
            this.vertices.remove(position);
        }
    }

    /**
    * Method used to remove all vertices on the line
    */
    public void removeAllVertices(){
        this.vertices.clear();
    }

    /**
     * A method to check if the supplied node is the first node in this LineInModel object
     * @param testNode   This is the node which is being tested to see if it is the current
     * first node in the LineInModel object
     */
    public boolean isFirstNode( WZVertex testNode) {
        // Endpoints are matched by equal W and Z values, not by object identity. A separate vertex
        // at the same coordinates therefore counts as the first node. The list must hold at least
        // one vertex.
        boolean startNode = false;

        if (this.getVertices().get(0).getW() == testNode.getW() && this.getVertices().get(0).getZ() == testNode.getZ()) {
            startNode = true;
        }

        return startNode;
     }

    /**
     * A method to check if the supplied node is the last node in this LineInModel object
     * @param testNode   This is the node which is being tested to see if it is the current
     * last node in the LineInModel object
     */
    public boolean isLastNode( WZVertex testNode) {
        boolean endNode = false;
        // The list must hold at least one vertex, because endPos is -1 for an empty list.
        int endPos = this.getVertices().size()-1;

        if (this.getVertices().get(endPos).getW() == testNode.getW() && this.getVertices().get(endPos).getZ() == testNode.getZ()) {
            endNode = true;
        }

        return endNode;
     }

    /**
     * A method to identify the node in the vector adjacent to the testNode. If the item is
     * in the middle then tha returned value will be null. If the object is at the ends of
     * the wayNodeVector then if the lastNode() or firstNode() are used, then the adjacent
     * node will be returned. If the testnode part of those non-end nodes then null will be returned.
     * @param testNode    The node for which the adjacent node is sought
     * @return The node adjacent to the testNode, or null if there is no unique adjacent node
     */
    public WZVertex getAdjacentNode(WZVertex testNode) {
        // Needs at least two vertices. When the first and last vertices share coordinates, the
        // first-node branch wins and the vertex at index 1 is returned.
        WZVertex adjNode = null;

        if (!this.isFirstNode(testNode) && !this.isLastNode(testNode)) {
            ;   //Then it is an issue - so return null

        } else if (this.isFirstNode(testNode)) {
            adjNode = this.getVertices().get(1);
        } else if (this.isLastNode(testNode) ) {
            adjNode = this.getVertices().get(this.getVertices().size()-2);
        }

        return adjNode;
    }
   
    
    /**
     * Get the vertex at the top of the line. Assumes a reasonably vertical line.
     * @return  The highest vertex, the last in the list if symmetrical, or null if there are fewer than two vertices
     */
    public WZVertex getTopVertex(){

        // Only the two endpoints are compared; interior vertices are ignored even if higher.
        // Example: first z=-20 and last z=-300 gives first, and equal z gives last.
        if(this.vertices != null && this.vertices.size() >= 2){
            WZVertex first = this.vertices.get(0);
            WZVertex last = this.vertices.get(this.vertices.size() - 1);

            if(first.getZ() > last.getZ()){
                return first;
            }

            return last;
        }

        return null;
    }
    
    /**
     * Get the vertex at the bottom of the line. Assumes a reasonably vertical line.
     * @return  The lowest vertex, the last in the list if symmetrical, or null if there are fewer than two vertices
     */
    public WZVertex getBottomVertex(){
        // As with the top vertex, only the endpoints are compared, and equal z gives last.
        if(this.vertices != null && this.vertices.size() >= 2){
            WZVertex first = this.vertices.get(0);
            WZVertex last = this.vertices.get(this.vertices.size() - 1);

            if(first.getZ() < last.getZ()){
                return first;
            }

            return last;
        }

        return null;
    }
    
    /**
     * Satisfy an interface<p>
     * Calls @see getLineVersionHistory().
     * @return  The version history of this object.
     * @see getLineVersionHistory()
     */
    public ObjectVersionHistory getDatastoreVersionHistory() {
        return getLineVersionHistory();
    }



    /**
     * Get the line version history object
     * @return The line version history object
     */
    public ObjectVersionHistory getLineVersionHistory() {
        return this.lineVersionHistory;
    }

    /**
     * Set the line version history object
     * @param lineVersionHistory The version history to associate with this line
     */
    public void setLineVersionHistory(ObjectVersionHistory lineVersionHistory) {
        this.lineVersionHistory = lineVersionHistory;
    }

    
    /**
     * Get the parent fault for this stick
     * @return The parent fault for this fault stick
     */
    public MappedFault getParentFault() {
        return this.parentFault;
    }

    /**
     * Set the parent fault for this stick
     * @param parentFault The fault that this stick belongs to
     */
    public void setParentFault(MappedFault parentFault) {
        this.parentFault = parentFault;

        // Passing null clears only the reference; the stored ID and the flag are left as they
        // were. For a non-null parent, setMappedFaultID receives that parent's own UID, so the
        // parent is kept and the calls do not recurse further.
        if (this.parentFault != null) {
            //set the mapped fault id here
            this.setMappedFaultID(this.parentFault.getGeoObjectIdentifier().getUid());
            this.setSnappedToMappedFault(true);
        }
    }

    /**
     * has the line been associated with a fault?
     * @return boolean    If true then the line has been associated wit a fault
     */
    public boolean isSnappedToMappedFault() {
        //If the flag is false check if the parent fault exists and update flag if it does
        if (associatedWithMappedFault == false && this.getParentFault() != null) {
            // This getter also writes: having a parent fault forces the flag to true.
            associatedWithMappedFault = true;
        }

        return associatedWithMappedFault;
    }

    /**
     * set the flag to indicate that the line has been associated wit a fault
     * @param snappedToMappedFault    If true then the line has been associated wit a fault
     */
    public void setSnappedToMappedFault(boolean snappedToMappedFault) {
         associatedWithMappedFault = snappedToMappedFault;
         
        // Clearing the flag clears the parent and the ID together. setParentFault(null) does not
        // call back into this method, so there is no loop.
        if (associatedWithMappedFault == false) {
            //Reset parent mapped fault to null if this has been set to false
            this.setParentFault(null);
            this.mappedFaultID = -1;    //Reset the mapped fault id in this situation
        }
    }

    /**
     * Get the ID of the GeoObject Identifer for a MappedFault to which the trace has
     * been associated
     * @return long           The unique ID for the GeoObjectIdentifer for the MappedFault
     */
    public long getMappedFaultID() {
        return this.mappedFaultID;
    }

    /**
     * Set the unique ID for the GeoObjectIdentifer for the MappedFault object that
     * this trace is associated with
     * @param mappedFaultID              The unique ID for the MappedFault
     */
    public void setMappedFaultID(long mappedFaultID) {
        // Any ID, including -1, marks the stick as associated.
        this.mappedFaultID = mappedFaultID;

        //Set the flag indicating it as associated with a mappedfault to be true
        this.setSnappedToMappedFault(true);

        //Reset the parent fault to null is the parent is not correct
        if (getParentFault() != null && getParentFault().getGeoObjectIdentifier().getUid() != mappedFaultID) {
            // An ID that differs from the parent's UID drops the parent but keeps the new ID and
            // the true flag. A stick can therefore be associated by ID alone.
            this.setParentFault(null);
        }

    }

    
    /**
     * Get the index at which the vertex wzv occurs
     * @param wzv The vertex to search for
     * @return  The index or -1 if not found
     */
    public int indexOfVertex(WZVertex wzv){
        return this.vertices.indexOf(wzv);
    }
    
    /**
     * Get the number of vertices in this line
     * @return  The number of vertices
     */
    public int getNumVertices(){
        if( getVertices() == null ){
            return 0;
        }
        
        return getVertices().size();
    }
    
    /**
     * Get the first vertex in the line
     * @return  The first vertex
     */
    public WZVertex getFirstVertex(){
        if( getVertices() != null && getVertices().size() != 0 ){
            return getVertices().get(0);
        }
        
        return null;
    }
    
    /**
     * Get the last vertex in the line
     * @return  The last vertex, or null if there are fewer than two vertices
     */
    public WZVertex getLastVertex(){
        // Unlike getFirstVertex, this returns null for a line with a single vertex.
        if( getVertices() != null && getVertices().size() >= 2 ){
            return getVertices().get(getVertices().size() - 1);
        }
        
        return null;
    }

    public void setGoi(GeoObjectIdentifier goi) {
        this.goi = goi;
    }

    public void setGom(GeoObjectModificationInfo gom) {
        this.gom = gom;
    }
    
    /**
     * Get the elevations of the line at the given w position
     * @param wPos  The w position to use
     * @return  The list of heights at the position
     */
    public List<Double> getElevationAtW(double wPos){
        List<Double> detectedValues = new ArrayList<Double>();
        
        // A segment matches when wPos lies between v1.W and v2.W, in either order.
        // A wPos equal to a shared vertex's W matches both segments around it, so that
        // elevation can appear twice. An empty result means no segment spans wPos.
        for (int i=1; i < this.getVertices().size(); i++) {
            WZVertex v1 = this.getVertices().get(i-1);
            WZVertex v2 = this.getVertices().get(i);
            
            //Is the position inside this segment?
            if(Math.min(v1.getW(), v2.getW()) <= wPos && Math.max(v1.getW(), v2.getW()) >= wPos){
                Line2D.Double segment = new Line2D.Double(new Point2D.Double(v2.getW(), v2.getZ()),new Point2D.Double(v1.getW(), v1.getZ()));
                Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment, wPos);
                detectedValues.add(result.getY());
            }
        }
        
        return detectedValues;
    }

    public String getName() {
        return this.goi.getName();
    }

    public void setName(String name) {
        this.getGeoObjectIdentifier().setName(name);
    }
    
    public void setFaultProperties(FaultStickProperties fsp){
        this.faultStickProperties = fsp;
    }
    
    public FaultStickProperties getFaultStickProperties(){
        return this.faultStickProperties;
    }
    
    public boolean hasVertices(){
        return getVertices() != null && getVertices().size() > 0;
    }
    
    /**
     * Get the vertex with the maximum z (elevation) value
     * @return  The wzvertex with the maximum z value
     */
    public WZVertex getMaxZVertex(){
        if( !hasVertices() ){
            return null;
        }
        
        WZVertex result = null;
        
        // The strict comparison keeps the first of several vertices sharing the maximum z.
        for( WZVertex wzv : getVertices() ){
            if(result == null){
                result = wzv;
            }else if(wzv.getZ() > result.getZ()){
                result = wzv;
            }
        }
        
        return result;
    }
    
    /**
     * Get the vertex with the minimum z (elevation) value
     * @return  The wzvertex with the minimum z value
     */
    public WZVertex getMinZVertex(){
        if( !hasVertices() ){
            return null;
        }
        
        WZVertex result = null;
        
        // The strict comparison keeps the first of several vertices sharing the minimum z.
        for( WZVertex wzv : getVertices() ){
            if(result == null){
                result = wzv;
            }else if(wzv.getZ() < result.getZ()){
                result = wzv;
            }
        }
        
        return result;
    }
    
    public CrossSection getParentSection(){
        return this.parentSection;
    }
    
    public void setParentSection(CrossSection parent){
        this.parentSection = parent;
    }

    public String getMetadataID() {
        return this.mid;
    }

    public void setMetadataID(String mid) {
        this.mid = mid;
    }

    public boolean hasMetadataID() {
        if (this.mid != null) {
            return true;
        } else {
            return false;
        }
    }

    public String generateMetadataID() {
        // Each call replaces any existing metadata ID with a new one.
        setMetadataID(IDGenerator.generateUID("FAULT_STICK"));
        return getMetadataID();
    }
    

    public String getFeatureID() {
        return this.fid;
    }

    public void setFeatureID(String fid) {
        this.fid = fid;
    }

    public boolean hasFeatureID() {
        if (this.fid != null) {
            return true;
        } else {
            return false;
        }
    }

    public String generateFeatureID() {
        // Each call replaces any existing feature ID with a new one.
        setFeatureID(IDGenerator.generateUID("FEATURE"));
        return getFeatureID();
    }

    public void setVertices(List<WZVertex> vertices) {
        // The given list is kept as is, not copied. If it is null, getNumVertices reports 0.
        this.vertices = vertices;
    }

    public double getLength() {
        // Length is measured in the W-Z plane as the sum of segment lengths. Example: vertices
        // (0,0), (3,4), (3,10) give 5 + 6 = 11. Fewer than two vertices give 0.
        if (getVertices() != null && getVertices().size() >= 2) {
            double length = 0;

            for (int i=1; i < this.getVertices().size(); i++) {
                WZVertex v1 = this.getVertices().get(i-1);
                WZVertex v2 = this.getVertices().get(i);
                Point2D.Double p1 = new Point2D.Double(v1.getW(), v1.getZ());
                Point2D.Double p2 = new Point2D.Double(v2.getW(), v2.getZ());
                length+= PointLineUtils.detectDistanceBetweenPoints2D(p1, p2);
            }

            return length;
        }

        return 0;
    }

    public String getLabel() {
        String label = getName();

        // Falls back to "Fault Stick" only when the name is null; an empty name is returned as is.
        return (label==null) ? "Fault Stick" : label;
    }
}
