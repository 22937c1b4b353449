package uk.ac.draviren.squirrel.api.geometry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;

/**
 * A class representing a mesh of 3d triangles.  The mesh can build contours over its surface and its boundary.
 * This gives it a minZ and maxZ value.  The results of contouring the mesh can be added to a contour map
 * associated with the mesh.
 */
public class TriangleMesh implements Named, Writable,QueryableLayer{
	
	/**
	 * Starting min at +MAX and max at -MAX makes minZ > maxZ the marker for an unknown range. The
	 * first vertex added sets both values.
	 */
	private double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

	private String name = null;
	
	private Color meshColour = null;
	
	private ArrayList<Vertex3d> vertices = null;
	
	private ArrayList<Triangle3d> triangles = null;
	
	private ArrayList<Edge3d> boundaryEdges = null;
	
	private ContourMap contourMap = null;
	
	private ArrayList<Polygon3D> boundaryPolys = null;
	
	private ArrayList<MapShapePolygon> mapPolys = null;

	private SpatialCoverage spatialCoverage = null;
	
	public TriangleMesh(){}
	
	public TriangleMesh(ArrayList<Vertex3d> vertices, ArrayList<Triangle3d> triangles, Color c){
		this.vertices = vertices;
		this.triangles = triangles;
		this.meshColour = c;
		
		
	}
	
	public void buildBoundary(){
		System.out.println("Building mesh boundary...");
		boundaryPolys = TriangleUtils.buildBoundary(this);
	}
	
	public void buildContours(int levels){
		// Vertices passed to the constructor do not update the range, so it is computed from the
		// vertex list here when it is still unknown.
		if(minZ > maxZ) this.updateRange();
		
		double range = (maxZ - minZ);
		System.out.println("Building within range " + minZ + " to " + maxZ + " , a range of "+range);
		// Example: minZ 0, maxZ 100, levels 4 gives step 25 and contours at 0, 25, 50 and 75. maxZ
		// itself is never contoured, and with 0 levels nothing is built.
		double step = range/levels, currentElevation = minZ;
		for(int i = 0;i < levels; i++){
			List<Contour> results = TriangleUtils.buildContours(this,currentElevation);
			if(results != null)
				for(Contour c:results)
					addContour(c);
			currentElevation += step;
		}
	}

	public void addVertex(Vertex3d v3d){
		if(vertices == null) vertices = new ArrayList<Vertex3d>();
		vertices.add(v3d);
		// The range is widened as each vertex is added, keeping minZ and maxZ current without a
		// rescan.
		updateRange(v3d);
			
	}
	
	private void updateRange(Vertex3d v3d){
		minZ = Math.min(minZ, v3d.getZ());
		maxZ = Math.max(maxZ, v3d.getZ());
	}
	
	public void updateRange(){
		// This only widens the current range and never shrinks it.
		for(Vertex3d v3d:this.getVertices()) updateRange(v3d);
	}
	
	//TODO should be IDs rather than indexes
	// Indexes are 1-based; index 0 yields null
	public Vertex3d getVertex(int index){
		// Example: index 1 returns the first vertex, and an index beyond the list size returns
		// null.
		if(index == 0) return null;
		if(this.getVertices() == null || this.getVertices().size() < index) return null;
		else return this.getVertices().get(index-1);
	}

	public ArrayList<Vertex3d> getVertices() {
		return vertices;
	}
	
	public Color getColour(){
		return this.meshColour;
	}
	
	public void addTriangle(int v1, int v2, int v3){
		if(triangles == null){
			triangles = new ArrayList<Triangle3d>();
		}
		triangles.add(new Triangle3d(v1,v2,v3));
	}
	
	public ArrayList<Triangle3d> getTriangles(){
		return triangles;
	}
	
	public ArrayList<Edge3d> getEdges(){
		return boundaryEdges;
	}

	/**
	 * Meshes have names and the names serve as identifiers
	 * @return the name
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name of the mesh
	 * @param name the name to set
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public void setColour(int r, int g, int b){
		this.meshColour = new Color(r,g,b);
	}
	
	public boolean hasBoundaryPolygons(){
		if(this.boundaryPolys != null) return true;
		else return false;
	}

	public boolean boundaryPolygonsExist(){
		if(boundaryPolys != null) return true;
		return false;
	}
	public ArrayList<Polygon3D> getBoundaryPolygons() {

		// The boundary is built on first request. hasBoundaryPolygons and boundaryPolygonsExist do
		// not trigger that build.
		if (boundaryPolys == null) {//build boundary polys if not already built
			buildBoundary();
		}
		return boundaryPolys;
	}

	public void addBoundaryPolygon(Polygon3D currentPoly) {
		if(boundaryPolys == null) boundaryPolys = new ArrayList<Polygon3D>();
		boundaryPolys.add(currentPoly);
	}

	public ArrayList<MapShapePolygon> getMapShapePolygons(){
		return this.mapPolys;
	}

	public void addMapShapePolygon(MapShapePolygon mapPoly){
		if(mapPolys == null) mapPolys = new ArrayList<MapShapePolygon>();

		mapPolys.add(mapPoly);
	}
	
	public SpatialCoverage generateSpatialCoverage(){
		SpatialCoverage sc = new SpatialCoverage();
		sc.setType("Mesh");
		if(getMapShapePolygons() != null){ 
			for(MapShapePolygon eachMP : getMapShapePolygons()){
				sc.addMapPolygon(eachMP); 	
			}
		}
		// The hierarchy is built only after every polygon has been added, because nesting is
		// worked out across all pairs at once.
		sc.createCompoundPolygonHierarchy();
		sc.setName(this.getName());
		// The mesh keeps the new coverage, replacing any earlier one.
		setSpatialCoverage(sc);
		return sc;
	}

	/**
	 * @return the spatialCoverage
	 */
	public SpatialCoverage getSpatialCoverage() {
		return spatialCoverage;
	}

	/**
	 * @param spatialCoverage the spatialCoverage to set
	 */
	public void setSpatialCoverage(SpatialCoverage spatialCoverage) {
		this.spatialCoverage = spatialCoverage;
	}

	/**
	 * @return the minZ
	 */
	@Override
	public double getMinZ() {
		return minZ;
	}

	/**
	 * @return the maxZ
	 */
	@Override
	public double getMaxZ() {
		return maxZ;
	}
	
	public void addContour(Contour c){
		if(contourMap == null){
			// The contour map takes the mesh name when it is created. Renaming the mesh afterwards
			// does not rename the map.
			contourMap = new ContourMap();
			contourMap.setName(getName());
		}
		contourMap.addContour(c);
	}

	/**
	 * Retrieves the contourmap associated with this mesh
	 * @return
	 */
	public ContourMap getContourMap(){
		return contourMap;
	}
	
	public void clearContours(){
		// The next addContour starts a fresh, newly named map.
		contourMap = null;
	}
	
	public double getZRange(){
		if(minZ > maxZ){ 
			this.updateRange();
		}
		return maxZ - minZ;
	}

	@Override
	public double getValueAt(PointXY p) {
		return TriangleUtils.getElevation(this,p);
	}

	@Override
	public List<Double> getValuesAt(List<PointXY> points) {
		// A null list gives null. Otherwise there is one result per point, in input order.
		if(points == null) return null;
		List<Double> results = new ArrayList<Double>();
		for(PointXY p: points) results.add(getValueAt(p));
		return results;
	}

	@Override
	public void setMinZ(double d) {
		// The range is set directly without looking at the vertices. Setting min above max makes
		// the next getZRange recompute it.
		minZ = d;
		
	}

	@Override
	public void setMaxZ(double d) {
		maxZ = d;
	}
}
