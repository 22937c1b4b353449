/*
 * Represents a fault traced on the map as a MapLine whose vertices are expected to be
 * MappedFaultCoord points, together with fault properties, a surface flag, modification info and a
 * set of associated fault sticks. Vertex reads and edits go straight to the map line's own
 * coordinate list. Only addCoordinate creates the map line when it is missing, so the other vertex
 * methods need it set first, by setMapLine or an earlier addCoordinate.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.MappedFaultModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;

public class MappedFault extends AtomicGeologicalObject implements MapPlaneLine, MappedFeature{
	
	/**
	 * Stays null until the first successful associateFaultStick, and clearAssociatedFaultSticks
	 * sets it back to null.
	 */
	private List<FaultStick> associatedFaultSticks;
	private MapLine mapLine = null;
	/**
	 * A fault is taken to reach the surface unless setAtSurface(false) is called.
	 */
	private boolean atSurface = true;
	
	public MapLine getMapLine() {
		return mapLine;
	}

	public void setMapLine(MapLine mapLine) {
		this.mapLine = mapLine;		
	}

	/**
	 * Created with the fault and returned by getGeoObjectModifications, where it is typed as the
	 * general GeoObjectModificationInfo.
	 */
	private MappedFaultModificationInfo gom = new MappedFaultModificationInfo();
	
	private FaultProperties faultProperties;
	
	public MappedFault(){
		
	}
	
	public GeoObjectModificationInfo getGeoObjectModifications(){
		return gom;
	}	

	public List<PointXY> getVertices() {
		return getMapLine().getCoordinates();
	}
	
	@Override
	public List<? extends PointXY> getCoordinates() {		
		return getVertices();
	}
		
	/**
	 * Creates the map line on first use, so a fault can be built point by point from an empty
	 * state.
	 */
	public void addCoordinate(MappedFaultCoord mfc)
	{
		if(getMapLine() == null){
			setMapLine(new MapLine());
		}
		getMapLine().addCoordinate(mfc);		
	}
	
	public void insertCoord(int i, MappedFaultCoord mappedFaultCoord){
		getMapLine().insertCoordinate(i, mappedFaultCoord);	
	}

	public int indexOfVertex(PointXY activeNode) {
		return getCoordinates().indexOf(activeNode);
	}

	/**
	 * Node tests use indexOf, which matches by equals and reports the first equal vertex, so a
	 * repeated point is judged by its earliest position.
	 */
	public boolean isFirstNode(PointXY node) {
		if(getCoordinates().indexOf(node)==0)
			return true;
		else
			return false;
	}

	public boolean isLastNode(PointXY node) {
		if(getCoordinates().indexOf(node)==getCoordinates().size()-1)
			return true;
		else
			return false;
	}
	
	public String toString(){
		return "FAULT";
	}
	
	public FaultProperties getFaultProperties(){
		return faultProperties;
	}
	
	public void setFaultProperties(FaultProperties fProp){
		faultProperties = fProp;
	}

	@Override
	public void clearCoordinates() {
		getMapLine().clearCoordinates();		
	}
	
	public List<FaultStick> getAssociatedFaultSticks(){
		return associatedFaultSticks;
	}
	
	public boolean hasAssociatedFaultSticks(){
		if(getAssociatedFaultSticks()!=null
		&&getAssociatedFaultSticks().size() > 0){
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean isFaultStickAssociated(FaultStick fs){
		if(fs!=null){
			if(hasAssociatedFaultSticks()){
				return getAssociatedFaultSticks().contains(fs);
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns true only when the stick was added; null, or a stick already present by equals as
	 * checked through isFaultStickAssociated, returns false and leaves the list unchanged.
	 */
	public boolean associateFaultStick(FaultStick fs){
		if(fs!=null){
			if(!isFaultStickAssociated(fs)){
				if(getAssociatedFaultSticks() == null){
					associatedFaultSticks = new ArrayList<FaultStick>();
				}
				associatedFaultSticks.add(fs);
				return true;
			}
			else
			{
				//association already exists
				return false;
			}
		}
		else
		{
			//provided argument is null
			return false;
		}
	}
	
	public void clearAssociatedFaultSticks(){
		associatedFaultSticks = null;
	}

	public boolean isAtSurface() {
		return atSurface;
	}
	
	public void setAtSurface(boolean atSurface) {
		this.atSurface = atSurface;
	}

	@Override
	public ATOMICGEOLOGICALOBJECTTYPE getObjectType() {
		return AtomicGeologicalObject.ATOMICGEOLOGICALOBJECTTYPE.FAULT;
	}
	
	//TODO find a better way of doing this?
	public void changeRockCode(String oldName, String newName){
		// Each vertex is cast to MappedFaultCoord, so every vertex must be of that type; for
		// snapped vertices whose snap object is RockCoded, a rock code equal to oldName, ignoring
		// case, is renamed to newName on that shared snap object.
		for(PointXY p: getVertices()){
			MappedFaultCoord vertex = (MappedFaultCoord)p;
			if(vertex.isSnapped() && vertex.getSnapObject() instanceof RockCoded){
				RockCoded rockCodedSnap = (RockCoded)vertex.getSnapObject();
				if(rockCodedSnap.getRockCode().equalsIgnoreCase(oldName)){
					rockCodedSnap.setRockCode(newName);
				}
			}
		}
	}

	@Override
	public String getObjectTypeHandle() {
		return "MappedFault";
	}
}
