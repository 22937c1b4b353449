/*
 * Describes a regular 3D grid by an origin vertex, cell counts nx, ny, nz and cell widths dx, dy,
 * dz, and derives from them its extents, its far corner and the plan-view centres of its cells.
 * Reading and writing cell values, turning points into cell indices, testing containment and
 * building voxels are handed to a FastGrid3D that holds this grid. setQueryProperty passes a
 * property to that object and close passes null to it. Each property's data file is named after
 * the grid and the property, under the grid's file path.
 */
package ogms.api.grid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.GridDataObject;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.Writable;

public class Regular3DGrid extends GridDataObject implements Writable{

	private Vertex3d origin;
	private long nx,ny,nz;  				//resolution in 3D
	private double dx,dy,dz; 				//widths of the individual grid cells
	private String name; 					//name for this 3D grid object
	private Grid4D time = null;
	private File directory;
	/**
	 * Built with a reference to this grid during construction, before any setter has run, so
	 * origin is still null and the counts and widths are zero at that moment.
	 */
	private final FastGrid3D ioGrid = new FastGrid3D(this);
    
	@Override
	public String toString(){
		return "GRID: "+getName()+"\n";
	}
	
	public Vertex3d getOrigin() {
		return origin;
	}
	public void setOrigin(Vertex3d origin) {
		this.origin = origin;
	}
	public long getNx() {
		return nx;
	}
	public void setNx(long nx) {
		this.nx = nx;
	}
	public long getNy() {
		return ny;
	}
	public void setNy(long ny) {
		this.ny = ny;
	}
	public long getNz() {
		return nz;
	}
	public void setNz(long nz) {
		this.nz = nz;
	}
	public double getDx() {
		return dx;
	}
	public void setDx(double dx) {
		this.dx = dx;
	}
	public double getDy() {
		return dy;
	}
	public void setDy(double dy) {
		this.dy = dy;
	}
	public double getDz() {
		return dz;
	}
	public void setDz(double dz) {
		this.dz = dz;
	}
	@Override
	public String getName(){
		return name;
	}
	@Override
	public void setName(String name){
		this.name=name;
	}
	public void setTime(Grid4D time){
		this.time=time;
	}
	public Grid4D getTime(){
		return time;
	}
	
	/**
	 * A null property gives false without building a path; otherwise the answer is whether a file
	 * exists at the path from getPropertyFilePath.
	 */
	public boolean hasDataFile(GridPropertyDefinition property){
		if (property == null)return false;
		String path = getPropertyFilePath(property);
		File file = new File(path);
		if (file.exists())return true;
		return false;
	}
	
	/**
	 * For example, file path temp, grid name g and property rock give temp/g.rock.gogrid3d.
	 */
	public String getPropertyFilePath(GridPropertyDefinition property){
		String ps = File.separator;
		return getFilePath()+ps+getName()+"."+property.getName()+".gogrid3d";
	}
	
	@Override
	public void setFilePath(String filePath){ //e.g. C:\temp
		this.filePath=filePath;
	}
	
	public void setDirectoryLocation(File directory){
		this.directory = directory;
		System.out.println("Directory set as "+this.directory);
	}
	
	/**
	 * Full extent along x is cell width times cell count, e.g. dx 2.5 and nx 4 give 10.
	 */
	public double getDimX(){
		return getDx() * getNx();
	}
	
	public double getDimY(){
		return getDy() * getNy();
	}
	
	public double getDimZ(){
		return getDz() * getNz();
	}
	
	public Vertex3d getMinPoint(){
		return getOrigin();
	}
	
	/**
	 * The far corner is the origin shifted by the full extent on each axis, so the origin must be
	 * set first; e.g. origin (10, 0, -5) with extents 10, 6, 5 gives (20, 6, 0).
	 */
	public Vertex3d getMaxPoint(){
		double maxX = getOrigin().getX()+getDimX();
		double maxY = getOrigin().getY()+getDimY();
		double maxZ = getOrigin().getZ()+getDimZ();
		return new Vertex3d(maxX, maxY, maxZ);
	}
	
	public void setQueryProperty(GridPropertyDefinition queryProperty){
		ioGrid.setQueryProperty(queryProperty);
	}
	
	public void close(){
		this.setQueryProperty(null);
	}
	
	public long[] getXYZIndexPosition(Vertex3d position){
		return ioGrid.getXYZIndexPosition(position);
	}
	
	/**
	 * Each closest-value call passes a freshly made Vertex3d as the second argument of the
	 * matching ioGrid method.
	 */
	public short setClosestValue_SHORT(Vertex3d queryPoint, short inVal){
		return ioGrid.setClosestValue_SHORT(queryPoint, new Vertex3d(), inVal);
	}
		
	public short getClosestValue_SHORT(Vertex3d queryPoint){
		return ioGrid.getClosestValue_SHORT(queryPoint, new Vertex3d());
	}

	public int setClosestValue_INTEGER(Vertex3d queryPoint, int inVal){
		return ioGrid.setClosestValue_INTEGER(queryPoint, new Vertex3d(),inVal);
	}
	
	public int getClosestValue_INTEGER(Vertex3d queryPoint){
		return ioGrid.getClosestValue_INTEGER(queryPoint, new Vertex3d());
	}
	
	/**
	 * Categories are stored and read as plain integers through the same path as the integer
	 * values.
	 */
	public int getClosestValue_CATEGORY(Vertex3d vertex3d) {
		return getClosestValue_INTEGER(vertex3d);
	}

	public void setClosestValue_CATEGORY(Vertex3d vertex3d, int inVal) {
		setClosestValue_INTEGER(vertex3d, inVal);
	}

	public void writeInt(long[] cellXYZIndexPosition, int value){
		ioGrid.writeInt(cellXYZIndexPosition, value);
	}
	
	//-----------------------------------
	// 2D Cell and Value setters and getters
	//-----------------------------------
	public boolean hasProperties(){
		if (getProperties() != null && getProperties().size() > 0)return true;
		return false;
	}

	/**
	 * Walks rows of y in the outer loop and x in the inner loop, so the list is row by row with x
	 * changing fastest; each point is a cell centre, half a width in from the cell edge. E.g.
	 * origin (0, 0), dx = dy = 2, nx 2, ny 1 gives (1, 1) at [0, 0] then (3, 1) at [1, 0].
	 */
	public List<IndexedCoord> get2DCellPositions() {
		Vertex3d o = getOrigin();
		List<IndexedCoord> points = new ArrayList<IndexedCoord>();
		double currY = o.getY() + getHalfDy();
		for (int yi = 0; yi < getNy(); yi++) {
			double currX = o.getX() + getHalfDx();
			for (int xi = 0; xi < getNx(); xi++) {
				IndexedCoord ic = IndexedCoord.buildIndexedCoord(currX, currY, xi, yi);
				points.add(ic);
				currX += getDx();
			}
			currY += getDy();
		}
		return points;
	}

	/**
	 * Returns null when ioGrid reports the point out of range. Otherwise each index is the floor
	 * of the offset from the origin divided by the cell width, and the result carries that cell's
	 * centre rather than the query point. E.g. origin x 0, dx 2, x 5.3 gives xi = floor(2.65) = 2
	 * and centre x 5.
	 */
	public IndexedCoord getClosest2DCellPosition(double x, double y) {
		if (!containsPosition2D(x, y)) return null;
		
		double distBeyondXOrigin = (x - getOrigin().getX());
		double distBeyondYOrigin = (y - getOrigin().getY());
		long xi = (long) Math.floor(distBeyondXOrigin / getDx());
		long yi = (long) Math.floor(distBeyondYOrigin / getDy());
		PointXY realPos = get2DCellPosition(xi, yi);
		return IndexedCoord.buildIndexedCoord(realPos.getX(), realPos.getY(), xi, yi);
	}

	/**
	 * Inverse of the index step above: index times width, plus half a width, plus the origin, e.g.
	 * xi 2, dx 2, origin x 0 gives 5.
	 */
	public PointXY get2DCellPosition(long xi, long yi) {
		double xPos = xi * getDx() + getHalfDx() + getOrigin().getX();
		double yPos = yi * getDy() + getHalfDy() + getOrigin().getY();
		return new Coord(xPos, yPos);
	}

	//from the origin of the grid, half a grid cell in y direction
	private double getHalfDy() {
		return getDy() / 2;
	}

	//from the origin of the grid, half a grid cell in x direction
	private double getHalfDx() {
		return getDx() / 2;
	}
	
	//-----------------------------------
	//implements Writable interface
	//-----------------------------------
	public void write(Voxel v){
		ioGrid.write(v);
	}
	
	public void read(Voxel v){
		ioGrid.read(v);
	}
	
	public void writeColumn(VoxelColumn vc){
	}

	public boolean containsPosition2D(double x, double y){
		return ioGrid.isPointInRange2D(new Coord(x,y));
	}
	public boolean containsPosition3D(double x, double y, double z){
		return ioGrid.isPointInRange(new Vertex3d(x,y,z));
	}
	//return the Voxel that contains the given point
	public Voxel getVoxel(Vertex3d v){
		return ioGrid.getVoxel(this, v);
	}	
	
	public VoxelColumn getColumnAt(double x, double y){
		return null;
	}
	
	/**
	 * The column gets one voxel per z index, from 0 up to nz - 1, at this x and y index.
	 */
	public VoxelColumn getColumnAt(long xi, long yi){
		return VoxelColumn.buildVoxelColumn(this, xi, yi);
	}
}
