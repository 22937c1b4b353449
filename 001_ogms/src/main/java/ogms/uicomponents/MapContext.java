package ogms.uicomponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ogms.api.image.GeoregisteredImage;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.net.wms.WebMapServiceLayer;
import ogms.uicomponents.translate.MapScope;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;

/**
 * MapContext encompasses the objects that are visible in a geological map window
 * at a given time.
 *
 */
public class MapContext {
	
private boolean boundaryVisible = true;
	
	/**
	 * Gets whether or not the study area boundary is visible in this map context
	 * @return true if visible
	 */
	public boolean isBoundaryVisible() {
		return boundaryVisible;
	}
	/**
	 * Sets whether or not the study area boundary is visible in this map context
	 * @param boundaryVisible true if visible
	 */
	public void setBoundaryVisible(boolean boundaryVisible) {
		this.boundaryVisible = boundaryVisible;
	}
	private MapScope scope;
	private double contentsY = 0.0;
	private List<Cropline> croplines;
	
	private List<CrossSection> sections;
	
	private List<Borehole> boreholes;
	
	//a list of mapped faults in this map context
	private List<MappedFault> mappedFaults;
	
	private List<TriangleMesh> triangleMeshes;
	
	private List<MapShapePolygon> polygons;
	private boolean objectsVisible = true;
	
	private boolean sectionsVisible = true;
	
	private boolean croplinesVisible = true;
	
	private boolean faultsVisible = true;
	
	private boolean triangleMeshesVisible = true;
	
	private ArrayList<GeologicalObject> visibleObjects;
	

	private ArrayList<String> visibleCroplineGroups;
	
	/**
	 * True until the first non-empty section or cropline, any borehole, or a mapped fault with map
	 * line points is added; resetScope clears it.
	 */
	private boolean firstObjectToMapWindow = true;
	

	
	/**
	 * True until the first setMinMax call. It is separate from firstObjectToMapWindow, so both may
	 * reset the scope once.
	 */
	private boolean initialScope = true;
		
	//A list of geographic content (WMS layers and images) associated with this map context
	private List<Object> visibleGenericObjects;
	
	//A list of layers displayed in this map context
	private List<Object> visibleLayers;
	
	//A map between geological layers/objects and their style/preferences
	private HashMap<Object, GraphicObjectSettings> mapObjectSettings;
	
	/**
	 * Instantiates a new MapContext
	 * @param mapScope the 3D map panel's map viewpoint parameters
	 */
	public MapContext(MapScope mapScope){
		this.scope = mapScope;
		this.sections = new ArrayList<CrossSection>();
		this.croplines = new ArrayList<Cropline>();
		this.boreholes = new ArrayList<Borehole>();
		this.mappedFaults = new ArrayList<MappedFault>();
		this.triangleMeshes = new ArrayList<TriangleMesh>();
		this.polygons = new ArrayList<MapShapePolygon>();
		this.visibleObjects = new ArrayList<GeologicalObject>();
		this.visibleGenericObjects = new ArrayList<Object>();
		this.visibleCroplineGroups = new ArrayList<String>();
		this.visibleLayers = new ArrayList<Object>();
		this.mapObjectSettings = new HashMap<Object, GraphicObjectSettings>();
	}

	/**
	 * Sets a new minimum and maximum scope value from the given arguments.  This
	 * is used to determine the initial viewpoint scope of the map viewer.
	 * @param x1
	 * @param x2
	 */
	public void setMinMax(double x1, double x2) {
		if(initialScope){
			scope.reset();
		}
		this.initialScope = false;
		this.scope.setMinMax(x1, x2);
	}

	/**
	 * Gets a list of the cross sections currently being viewed in the map.
	 * @return
	 */
	public List<CrossSection> getSections() {
		return sections;
	}

	/**
	 * Adds a new section to the viewable sections list.
	 * @param cs
	 */
	public void addSection(CrossSection cs) {
		sections.add(cs);
		// The reset runs before any point reaches setMinMax, so none of this section's points are
		// lost. Later additions only widen the scope.
		if(cs.getNumPositions() > 0){
			resetScope();
		}
		// Extends the scope with every map line point, whether or not the reset above ran.
		for (PointXY xy : cs.getMapLine().getCoordinates()) {
			this.setMinMax(xy.getX(), xy.getY());
		}
	}

	/**
	 * Return a list of all current croplines being viewed in the map.
	 * @return
	 */
	public List<Cropline> getCroplines() {
		return this.croplines;
	}
	
	/**
	 * Adds a new cropline to the viewable croplines list.
	 */
	public void addCropline(Cropline cl){
		this.croplines.add(cl);
		// The reset depends on getVertices(), while the scope is extended from getCoordinates().
		if(cl.getVertices().size() > 0){
			resetScope();
		}
		for (CroplineCoord coord : cl.getCoordinates()) {
			this.setMinMax(coord.getX(), coord.getY());
		}
	}

	/**
	 * Returns a list of all boreholes currently being viewed in the map.
	 * @return
	 */
	public List<Borehole> getBoreholes() {
		return boreholes;
	}

	/**
	 * Adds a new borehole to the viewable boreholes list.
	 * @param b
	 */
	public void addBorehole(Borehole b) {
		boreholes.add(b);
		// Unlike sections and croplines, a borehole always triggers the first-object reset.
		resetScope();
		this.setMinMax(b.getX(), b.getY());
	}
	
	public List<MapShapePolygon> getPolygons() {
		return polygons;
	}

	public void addPolygon(MapShapePolygon msp) {
		// Unlike sections, croplines, boreholes and faults, polygons leave the scope unchanged.
		this.polygons.add(msp);
	}

	/**
	 * Checks to see if a cropline currently exists in the map context
	 * @param cl a cropline
	 * @return true if the cropline exists in the map context
	 */
    public boolean croplineExists(Cropline cl){
    	// Scans the whole list with equals and returns true if any entry matches.
    	boolean exists = false;
    	for(Cropline cropline : croplines){
    		if(cropline.equals(cl)){
    			exists = true;
    		}
    	}
    	return exists;
    }

    /**
     * Checks to see if a CrossSection exists in the map context
     * @param cs
     * @return true if exists
     */
    public boolean sectionExists(CrossSection cs){
    	boolean exists = false;
    	for(CrossSection section : sections){
    		if(section.equals(cs)){
    			exists = true;
    		}
    	}
    	return exists;
    }

    /**
     * Checks to see if a borehole exists in the map context
     * @param b
     * @return true if exists
     */
    public boolean boreholeExists(Borehole b){
    	boolean exists = false;
    	for(Borehole eachBorehole : boreholes){
    		if(eachBorehole.equals(b)){
    			exists = true;
    		}
    	}
    	return exists;
    }

    /**
     * Checks to see if a MapShapePolygon equal to the given MapShapePolygon
     * exists in the map context.
     * @return true if it exists, false otherwise.
     */
    public boolean mapShapePolygonExists(MapShapePolygon msp){
    	boolean exists = false;
    	for(MapShapePolygon polygon : polygons){
    		if(polygon.equals(msp)){
    			exists = true;
    		}
    	}
    	return exists;
    }

	/**
	 * Returns whether the map objects are visible in this map context
	 * @return true if visible
	 */
	public boolean areObjectsVisible(){
		return objectsVisible;
	}

	public void setObjectsVisible(boolean visible) {
		this.objectsVisible = visible;
	}

	/**
	 * Returns whether the sections are visible in this map context
	 * @return true if visible
	 */
	public boolean areSectionsVisible() {
		return this.sectionsVisible;
	}

	public void setSectionsVisible(boolean visible) {
		this.sectionsVisible = visible;
	}

	/**
	 * Sets whether the croplines are to be visible in this map context
	 * @param visible
	 */
	public void setCroplinesVisible(boolean visible){
		this.croplinesVisible = visible;
	}
	
	public boolean areCroplinesVisible(){
		return this.croplinesVisible;
	}
	  
	public List<WebMapServiceLayer>getVisibleWMSLayers() {
		// Builds a new list on each call, picking WMS layers out of the generic objects by type.
		List<WebMapServiceLayer> visibleWMS = new ArrayList<WebMapServiceLayer>();
		for(Object wms : this.visibleGenericObjects) {
			if (wms instanceof WebMapServiceLayer) {
				visibleWMS.add((WebMapServiceLayer) wms);
			}
		}
		return visibleWMS;
	}
	
	public List<Cropline> getVisibleCroplines(){
		//visible croplines take account of whether croplines are flagged visible from the 'visible cropline groups'
		//panel and are visible as a global setting
		if(this.visibleObjects!=null && this.areCroplinesVisible()){
			List<Cropline> visibleLines = new ArrayList<Cropline>();
			for(GeologicalObject go : this.visibleObjects) {
				if(go instanceof Cropline){
					Cropline cl = (Cropline)go;
					// A cropline counts only if its rock code is in visibleCroplineGroups, so an
					// empty group list yields an empty result.
					if(this.getVisibleCroplineGroups().contains(cl.getRockCode())){
						System.out.println("A line of " + cl.getRockCode() + " is visible");
						visibleLines.add(cl);
					}
				}
			}
			return visibleLines;
		}
		return null;
	}
	  
	
	
	public void addWMSLayer(WebMapServiceLayer wms){
		
		this.addVisibleGenericObject(wms);
	}

	/**
	 * Sets a list of the objects to be tracked in terms of being 'visible' in the
	 * map context.
	 * @param objects list of objects that should be tracked
	 */
	public void setVisibleGeologicalObjects(ArrayList<GeologicalObject> objects){
		// Keeps the caller's list itself, so later changes to it show here. Passing null makes
		// addVisibleGeologicalObject throw.
		this.visibleObjects = objects;

	}

	/**
	 * Returns the list of visible objects
	 * @return list of visible objects
	 */
	public ArrayList<GeologicalObject> getVisibleGeologicalObjects(){
		return this.visibleObjects;
	}

	/**
	 * Adds the object to the list of 'visible' objects that should be tracked.
	 * @param go
	 */
	public void addVisibleGeologicalObject(GeologicalObject go){
		this.visibleObjects.add(go);
	}

	/**
	 * Returns a list of currently visible generic geographic objects.
	 * @return a list of generic objects to be displayed in the map viewer
	 */
	public List<Object> getVisibleGenericObjects(){
		return visibleGenericObjects;
	}

	/**
	 * Adds a generic object to the list of visible geographic objects.
	 * @param o the generic object to be displayed in the map
	 */
	public void addVisibleGenericObject(Object o){
		// Each add registers fresh settings keyed by equals/hashCode, replacing the settings of an
		// equal object already added. The object itself is still appended again.
		this.visibleGenericObjects.add(o);
		this.mapObjectSettings.put(o, new GraphicObjectSettings());
	}

	public void setVisibleCroplineGroups(ArrayList<String> groups) {
		this.visibleCroplineGroups = groups;
	}

	public ArrayList<String> getVisibleCroplineGroups() {
		return this.visibleCroplineGroups;
	}

	public void addVisibleCroplineGroup(String group){
		this.visibleCroplineGroups.add(group);
	}

	public double getContentsY(){
		return this.contentsY;
	}

	public void setContentsY(double y){
		this.contentsY = y;
	}

	/**
	 * @return true if faults are visible in this map context
	 */
	public boolean areFaultsVisible() {
		return faultsVisible;
	}

	/**
	 * Sets whether or not faults should be visible in this map context
	 * @param faultsVisible true if visible
	 */
	public void setFaultsVisible(boolean faultsVisible) {
		this.faultsVisible = faultsVisible;
	}

	/**
	 * @return a list of mapped faults in this map context
	 */
	public List<MappedFault> getMappedFaults(){
		return mappedFaults;
	}
	
	public boolean mappedFaultExists(MappedFault mf){
		// Matches on hashCode, unlike the equals-based checks for croplines, sections, boreholes
		// and polygons.
		boolean exists = false;
		for(MappedFault fault : this.mappedFaults){
			if(fault.hashCode()==mf.hashCode()){
				exists = true;
			}
		}
		return exists;
	}
	
	/**
	 * Adds a mapped fault to the list
	 * @param mf a MappedFault
	 */
	public void addMappedFault(MappedFault mf){
		// No first-object reset here; only setMinMax's one-time reset applies.
		mappedFaults.add(mf);
		for(PointXY xy : mf.getMapLine().getCoordinates()){
			this.setMinMax(xy.getX(), xy.getY());
			this.firstObjectToMapWindow = false;
		}
		
	}
	
	public boolean areTriangleMeshesVisible() {
		return triangleMeshesVisible;
	}
	
	public boolean triangleMeshExists(TriangleMesh tm){
		boolean exists = false;
		for(TriangleMesh eachTM : this.triangleMeshes){
			if(eachTM.hashCode()==tm.hashCode()){
				exists = true;
			}
		}
		return exists;
	}
	
	
	
		
	/**
	 * Adds a TriangleMesh to this MapContext
	 * @param tm
	 */
	public void addTriangleMesh(TriangleMesh tm) {
		// Stored for triangleMeshExists only. It is not added to visibleLayers and does not extend
		// the scope.
		this.triangleMeshes.add(tm);
		
	}

	/**
	 * Adds an image to the visible generic objects of this map context
	 * @param im
	 */
	public void addImage(GeoregisteredImage im) {
		this.addVisibleGenericObject(im);
	}
	
	/**
	 * Gets a list of all images in this map context
	 * @return
	 */
	public List<GeoregisteredImage> getVisibleImages(){
		List<GeoregisteredImage> visibleImages = new ArrayList<GeoregisteredImage>();
		for(Object o: this.visibleGenericObjects){
			if(o instanceof GeoregisteredImage){
				visibleImages.add((GeoregisteredImage)o);
			}
		}
		return visibleImages;
	}



	public void addPropertyGroup(PhysicalPropertyKeyedGrouping group) {
		// Unlike addVisibleGenericObject, this registers no settings, so getMapObjectSettings
		// returns null for a group.
		this.visibleGenericObjects.add(group);
		
	}
	
	
	/**@
	 * Adds a layer to the map context
	 * @param o the layer object to display
	 */
	public void addVisibleLayer(Object o){
		this.visibleLayers.add(o);
		this.mapObjectSettings.put(o, new GraphicObjectSettings());
		
	}
	
	
	/**@
	 * Adds a triangle mesh layer to the map context
	 * @param tMesh 
	 */
	public void addVisibleLayer(TriangleMesh tMesh){
		this.visibleLayers.add(tMesh);
		this.mapObjectSettings.put(tMesh, new GraphicObjectSettings());
		
	}
	
	/**@
	 * Adds a spatial coverage  layer to the map context
	 * @param sc 
	 */
	public void addVisibleLayer(SpatialCoverage sc){
		this.visibleLayers.add(sc);
		this.mapObjectSettings.put(sc, new GraphicObjectSettings());
		
	}
	
	public List<PhysicalPropertyKeyedGrouping> getVisiblePhysicalPropertiesGroups() {
		List<PhysicalPropertyKeyedGrouping> l = new ArrayList<PhysicalPropertyKeyedGrouping>();
		for(Object object : this.getVisibleGenericObjects()) {
			if (object instanceof PhysicalPropertyKeyedGrouping) {
				l.add((PhysicalPropertyKeyedGrouping) object);
			}
		}
		return l;
	}
	
	
	/**@
	 * Gets the triangle mesh and spatial coverage layers associated with this map context
	 * @return the list of layers to display
	 */
	public List<Object> getVisibleLayers(){
		// Only TriangleMesh and SpatialCoverage entries are returned. Other objects given to
		// addVisibleLayer(Object) stay stored but are not listed.
		List<Object> t = new ArrayList<Object>();
		for(Object o : this.visibleLayers){
			if(o instanceof TriangleMesh) {
				t.add((TriangleMesh)o);
			}
			if (o instanceof SpatialCoverage) {
				t.add((SpatialCoverage)o);
			}
		}
		return t;
	}

	/**
	 * Removes a generic object from the list of visible objects
	 */
	public void removeGenericObject(Object o) {
		// Removes the first equal entry only; the settings entry goes regardless.
		this.visibleGenericObjects.remove(o);
		this.mapObjectSettings.remove(o);
	}
	
	
	/**
	 * Removes a layer from the list of visible layers
	 */
	public void removeLayer(Object o) {
		// Settings registered for the layer stay in mapObjectSettings.
		this.visibleLayers.remove(o);
	}
	/**
	 * Gets settings for an object, for example display style, if any
	 * @param o the object for which settings are required
	 * @return the settings, if any
	 */
	public GraphicObjectSettings getMapObjectSettings(Object o) {
		// Null for objects never registered, such as property groups and meshes added through
		// addTriangleMesh.
		return this.mapObjectSettings.get(o);
	}

	public void removeCropline(Cropline cs) {
		// Removing a cropline does not shrink the scope or touch the visible object list.
		this.croplines.remove(cs);		
	}
	
	public void removeCrossSection(CrossSection cs) {
		this.sections.remove(cs);		
	}
	
	
	/**
	 * Resets the scope for the first qualifying object only; afterwards it does nothing.
	 */
	private void resetScope(){
		if(this.firstObjectToMapWindow){
			this.scope.reset();
			
		}
		this.firstObjectToMapWindow = false;
	}

}
