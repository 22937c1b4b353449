package ogms.api.chaffinch;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ogms.api.grid.IndexedCoord;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.FileBasedResource;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;


/** 
 * A basic grid data structure containing height values, backed by a
 * FastGrid read from a grid file. Used for query functions and section
 * generation. True/false grids are sampled at the closest point rather
 * than interpolated.
 * 
 * Level:
 * 1. In HOME folder
 * 2. In project folder
 * 
 */
public class Grid2DDataObject extends GridDataObject implements FileBasedResource, QueryableLayer, ProfileLayerable, Layerable3D {

	/**
	 * 1 means home folder, 2 means project folder, and the default 0 matches neither check.
	 */
	public int level = 0; // see above, level in the hierarchy 
	private FastGrid fastGrid = null;
	private String description = null;
	
	// relevant for true/false grids
	private boolean trueFalseGrid = false;
	private boolean thicknessGrid = false;

	
	/**
	 * The FastGrid is loaded only when the file already exists. Otherwise it stays null, and
	 * getCellsize and the query methods need it set.
	 */
	public Grid2DDataObject(String filePath){
		this.setFilePath(filePath);
	}
	
	public boolean isHomeFolderObject(){
		if(level == 1)
			return true;
		return false;
	}
	
	public boolean isProjectFolderObject(){
		if(level == 2)
			return true;
		return false;
	}
	
	public void setLevel(int i){
		level = i;
	}
	
	/**
	 * Get the (x,y) coordinates of the centre of every grid cell in the grid
	 */
	public List<IndexedCoord> get2DCellPositions(){
		// Points are row by row from the lower-left, with column index varying fastest. The
		// lower-left node is already the centre of its cell: xll 100, cellsize 10 gives x 100,
		// then 110, 120.
		GridMetadata meta = this.getFastGrid().getMetadata();
		double xll = meta.getXllnode();
		double yll = meta.getYllnode();

		double cellsize = meta.getCellsize();
		
		List<IndexedCoord> points = new ArrayList<IndexedCoord>();
		
		double currY = yll;
		for(int yi = 0; yi < meta.getNrows(); yi++) {
			double currX = xll;
			
			for(int xi = 0; xi < meta.getNcols(); xi++) {
				//point is (x,y), index is (col,row)
				IndexedCoord ic = IndexedCoord.buildIndexedCoord(currX, currY, xi, yi);
				points.add(ic);
				
				currX += cellsize;
			}
			currY += cellsize;
		}
		
		return points;
	}
		

	/**
	 * Generates a new grid in the specified filepath with the given metadata fields.
	 * Note that this may take a moment, especially for large grids, and any grids
	 * at the specified location will be overwritten.
	 * @param targetFilePath
	 * @param xllnode
	 * @param yllnode
	 * @param nrows
	 * @param ncols
	 * @param cellsize
	 * @param nullValue
	 * @param initialValue value for every cell, or NaN to use nullValue
	 * @return
	 */
	public static Grid2DDataObject createAndInitializeGrid(String targetFilePath, float xllnode, float yllnode, 
			int nrows, int ncols, float cellsize, float nullValue, float initialValue) throws IOException {
		// written unoptimized, as float values
		
		File f = new File(targetFilePath);
		System.out.println("Creating new grid at "+targetFilePath);
		FileOutputStream fout = new FileOutputStream(f);
		BufferedOutputStream buffOut = new BufferedOutputStream(fout);
		DataOutputStream binaryOut = new DataOutputStream(buffOut);
		try{
		// Header layout: ncols and nrows as ints, then xll, yll, cellsize and the null value as
		// floats. After that come nrows*ncols float cells, all big-endian. This matches the float
		// layout written by GridConverter.
		binaryOut.writeInt(ncols);
		binaryOut.writeInt(nrows);
		binaryOut.writeFloat(xllnode);
		binaryOut.writeFloat(yllnode);
		binaryOut.writeFloat(cellsize);
		
		binaryOut.writeFloat(nullValue);
		
		int numCells = nrows*ncols;
		
		float defaultValue = nullValue;
		// Passing NaN fills every cell with nullValue.
		if(! Float.isNaN(initialValue)){
			defaultValue = initialValue; // a value is supplied
		}
		
		System.out.println("Writing "+numCells+" cells with value "+defaultValue);
		for(int i = 0; i < numCells; i++){				
			binaryOut.writeFloat(defaultValue);
		}
		}finally{
		// Closing flushes the buffer, so the file is complete before the returned object loads it.
		binaryOut.close();
		}
		
		return new Grid2DDataObject(targetFilePath);		
	}

	@Override
	public double[] getBounds() {
		return null;
	}

	public double[] getBoundingBox() {
		if(this.fastGrid != null){
			return this.fastGrid.getBoundingBox();		
		}else{
			return null;
		}
	}


	@Override
	public void setFilePath(String filePath) {

		System.out.println("Setting path to grid: "+filePath);
		
		this.filePath = filePath;
		System.out.println(this.filePath);

		if(new File(this.filePath).exists()){
			this.fastGrid = new FastGrid(this.filePath);				
		}else{
			this.fastGrid = null;
		}
		
	}

	public double getElevationAt(Point2D.Double point) {
		double retVal = Double.NaN;
		
		if(point == null){
			return retVal;
		}
		
		// Coordinates are narrowed to float for the query. No result gives NaN.
		Point3DFloat interpPt = this.getFastGrid().getInterpolatedPoint(new Point2D.Float((float)point.getX(),(float)point.getY()));
		if(interpPt != null){
			retVal = interpPt.getZ();
		}else{
			retVal = Double.NaN;
		}
		return retVal;
	}


	public float getCellsize() {
		return this.fastGrid.getCellsize();
	}

	public FastGrid getFastGrid() {
		return this.fastGrid;
	}
		
	public ArrayList<WZVertex> getProfile(CrossSection cs, int maxNodes) {

		double sectionLength = cs.getLength();
		// One node per cellsize along the section, plus one. Example: length 1000, cellsize 50
		// gives 21. The cap takes priority over the minimum of 5, so a short section can get fewer
		// than 5.
		int numNodesAtFullResolution = (int)(sectionLength / this.getCellsize())+1;

		if(maxNodes > numNodesAtFullResolution) {
			maxNodes = numNodesAtFullResolution;
		} else if (maxNodes < 5) {
			maxNodes = 5; // minimum five sections
		}

		// The loop below runs to maxNodes inclusive, so there are maxNodes+1 samples and the last
		// w equals the section length. Example: length 1000 with 20 nodes gives spacing 50 and w =
		// 0, 50, ..., 1000.
		double sampleSpacing = sectionLength/maxNodes;

		List <Double> wSamplePositions = new ArrayList<Double>(); 
		List <PointXY> samplePoints = new ArrayList<PointXY>();
		
		PointXY p;
		Coordinate c;
		
		for(int i = 0; i <= maxNodes; i++) { // note, <= is not incorrect		
			double wSample = (i*sampleSpacing);
			
			wSamplePositions.add(wSample); // for obtaining W values later, these correspond to the sample points
			
			// convert w into XY into PointXY (java primitive) into Coordinate (internal)
			p = CoordinateConverter.convertMToMaplineXYCoords(wSample, 
					CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine()));
	
			samplePoints.add(p);
		}
		Coordinate[] jtsVertices = new Coordinate[samplePoints.size()];
		int i = 0;
		for(PointXY pt : samplePoints){
			c = new Coordinate(pt.getX(), pt.getY());
			jtsVertices[i] = c;	
			i++;
		}

		// Points with no grid value come back as null and are skipped below. xyzList is never longer
		// than wSamplePositions and get(j) stays in range.
		ArrayList<Coordinate> xyzList = getXYZCoordinates(jtsVertices);
		List<WZVertex> fullWZ = new ArrayList<WZVertex>();


		int j = 0;
		for(Coordinate cc : xyzList){
			double wPos = wSamplePositions.get(j);
			if(cc != null){
				fullWZ.add(new WZVertex(wPos,cc.z));
			}
			j++;
		}

		ArrayList<WZVertex> wzVertices = new ArrayList<WZVertex>();

		// optimize profile data
		// the profile data is a series of data plotted against distance (w). It can include 
		// long sequences of zero values at the start or the end, which can sit at zero while w increases
		// this method collapses each run of zero values to its first and last vertex
		
		boolean zeroRun = false;
		WZVertex prevVertex = null;
		for (WZVertex p2 : fullWZ){
			// Magnitudes over 20000 are zeroed here so they join the zero-run collapsing below.
			if(Math.abs(p2.getZ()) > 20000){ // may indicate "null" grid point
				p2.setZ(0.0);
			}
			
			WZVertex wzv = new WZVertex(p2.getW(),p2.getZ());

			// Each zero run is kept as its first and last vertex. Example: z = 5,0,0,0,7 at w 0..4
			// keeps w 0,1,3,4. A run of a single zero is emitted twice.
			if(wzv.getZ() != 0.0){
				if(zeroRun == true){ // end of run, add last vertex 
					wzVertices.add(prevVertex);
				}
				wzVertices.add(wzv);
				zeroRun = false;
			}else{
				if(zeroRun == false){
					wzVertices.add(wzv); // include first vertex
					}
				zeroRun = true;
			}

			prevVertex = wzv;
		}

		
		// A run still open at the end has not yet had its last vertex added.
		if(zeroRun == true){ // run ended at the end of the list
			wzVertices.add(prevVertex); // include last vertex
		}
		
		return wzVertices;
	}


	public ArrayList<WZVertex> getProfile_OBSOLETE(List<PointXY> mapLine, int maxNoNodes) {
		return null;
	}

	/**
	 * 
	 * Gets a new array of z-values from the FastGrid on the passed (x,y) pairs.
	 * 
	 */
	private ArrayList<Coordinate> getXYZCoordinates(Coordinate[] verticesList){
		ArrayList<Coordinate>xyzList = new ArrayList<Coordinate>();
		try{
			int qi = 0; // index		
			ArrayList<Point2D.Float> queryPoints = new ArrayList<Point2D.Float>();
			for(int i = 0; i < verticesList.length; i++){
				Point2D.Float pt = new Point2D.Float((float)verticesList[i].x, 
						(float)verticesList[i].y);
				queryPoints.add(pt);
				qi++;
			}
			
			ArrayList<Point3DFloat> results;
			// True/false grids take the nearest cell so values stay 1 or 0 instead of blending to
			// fractions.
			if(this.isTrueFalseGrid()){
				// get nearest value (1 or 0)
				results = new ArrayList<Point3DFloat>();
				for(Point2D.Float qPoint : queryPoints){
					Point3DFloat rPoint = this.fastGrid.getClosestPoint(qPoint);
					results.add(rPoint);
				}
			}else{
				// get interpolated value
				results = this.fastGrid.getInterpolatedPoints(queryPoints);								
			}
			int pi = 0; // index
			Coordinate c;
			for(Point3DFloat result : results){
				pi++;
				// Null results are kept as null entries so positions stay aligned with the input, and
				// any exception returns what was collected so far.
				// The output can therefore be shorter than the input, or empty.
				if(result != null){ // good result
					c = new Coordinate(result.getX(), result.getY(), result.getZ());
					xyzList.add(c);
				}else{
					xyzList.add(null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return xyzList;
	}

	private ArrayList<Point2D.Double> convertXYZToWZ(ArrayList<Coordinate> xyzList) {
		ArrayList<Point2D.Double> wzList = new ArrayList<Point2D.Double>();
		
		float distanceSoFar = 0.0f;
		Coordinate previousVertex = null;
		
		for (Coordinate point : xyzList) {
			if (previousVertex != null) {
				// Straight-line distance between consecutive points, summed into a running float
				// total.
				double distanceBetweenTwoPoints = Math.sqrt(((point.x - previousVertex.x)*(point.x - previousVertex.x)) + ((previousVertex.y - point.y)*(previousVertex.y - point.y)));//a^2+b^2=c^2 to find D
				distanceSoFar+=distanceBetweenTwoPoints;
			}
			
			// Going through the float's string form keeps its short decimal form, e.g. 0.1 rather
			// than 0.10000000149.
			Point2D.Double wz = new Point2D.Double(Double.valueOf(String.valueOf(distanceSoFar)), point.z);
			wzList.add(wz);
			
			previousVertex = point;
		}

		return wzList;
	}


	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public boolean isTrueFalseGrid() {
		return trueFalseGrid;
	}

	public void setTrueFalseGrid(boolean b){
		this.trueFalseGrid = b;
	}
	
	/**
	 * 
	 * Determines whether a given Point2D is inside the spatial extent of this grid.	
	 * TODO rewrite to check if point is within border (not just bounding box)
	 */
	public boolean contains(Point2D queryPoint){
		// The box is read as minX, minY, maxX, maxY. Points on the edge are outside, and with no
		// grid loaded nothing is contained.
		double[] bBox = this.getBoundingBox();
		if(bBox != null){
			if(queryPoint.getX() > bBox[0] &&
					queryPoint.getY() > bBox[1]){
				if(queryPoint.getX() < bBox[2] &&
						queryPoint.getY() < bBox[3]){
					return true;
				}
			}
		}
		return false;
	}

	public double getElevationAt(PointXY pt) {
		Point2D.Double queryPoint = null;
		if(pt != null){
			queryPoint = new Point2D.Double(pt.getX(), pt.getY());
		}
		return getElevationAt(queryPoint);
	}

	public List<Double> getElevationsAt(List<? extends PointXY> pts) {
		
		ArrayList<Point2D.Float> points2D = new ArrayList<Point2D.Float>();
		for(PointXY pt : pts){
			points2D.add(new Point2D.Float((float)pt.getX(), (float)pt.getY()));
		}
		
		ArrayList<Point3DFloat> pts3d = this.getFastGrid().getInterpolatedPoints(points2D);
		
		List<Double> results = new ArrayList<Double>();
		for(Point3DFloat p3d : pts3d){
			results.add(p3d != null ? Double.valueOf(p3d.getZ()) : Double.valueOf(Double.NaN));
		}
		
		return results;
	}

	@Override
	public double getValueAt(PointXY p) {
		if(p == null)
			return Double.NaN;
		
		return getElevationAt(new Point2D.Double(p.getX(), p.getY()));
	}

	@Override
	public List<Double> getValuesAt(List<PointXY> points) {
		return this.getElevationsAt(points);
	}
	

	@Override
	public double getMinZ() {
		// not stored
		return Double.NaN;
	}

	@Override
	public void setMinZ(double d) {
		
	}

	@Override
	public double getMaxZ() {
			return Double.NaN;
	}


	@Override
	public void setMaxZ(double d) {
	}
	
	public void toASCII(String path) throws IOException{
		this.fastGrid.toASCII(path);
	}

	public boolean isThicknessGrid() {
		return thicknessGrid;
	}

	public void setThicknessGrid(boolean b) {
		this.thicknessGrid = b;		
	}

	public List<Double> getValuesAt(List<PointXY> pts, double defaultValue) {
		List<Vertex3d> pts3d = this.getFastGrid().getInterpolatedPoints(pts, defaultValue);
		List<Double> results = new ArrayList<Double>();
		for(Vertex3d p3d : pts3d){
			results.add(p3d.getZ());
		}
		return results;
	}

	public List<Double> getAllValues(){
		List<Double> values = new ArrayList<Double>();
		try{
			// On a read failure the empty list is returned.
			values = this.getFastGrid().getAllValues();
		}catch(IOException e){
			e.printStackTrace();
		}
		return values;
	}
	
	@Override
	public String getLayerLabel() {
		return this.getName();
	}

	@Override
	public int getLayerType() {
		return ProfileWindowLayer.GRID;
	}

	public void resample(int factor) {
		System.out.println("Resample grid "+factor);

		String thisFile = this.fastGrid.getFilePath();

		boolean optimized = false;
		// The extension check ignores case. The suffix is appended to the whole path, so "a.bgrid"
		// with factor 2 becomes "a.bgrid_RESAMPLE_X_2.BGRID".
		if(this.fastGrid.getFilePath().toUpperCase().endsWith(".OBGRID")){
			optimized = true;
		}

		String newFile = thisFile+"_RESAMPLE_X_"+factor;
		if(optimized){
			newFile += ".OBGRID";			
		}else{
			newFile += ".BGRID";	
		}

		System.out.println("Exporting to "+newFile);

		try{
			this.fastGrid.resample(factor,newFile);
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("Resampling failed for "+newFile, e);
		}

	}


}
