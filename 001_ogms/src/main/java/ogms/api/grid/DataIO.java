package ogms.api.grid;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Handles the reading, writing and transformations of different format data into the two formats we are using, xyz and binary grid data.
 */
public class DataIO {

	/**
	 * Reads an input stream intended for xyz data and generates data entities for the components we are working with.
	 * As it is uncertain as to whether there is a well established format for this kind of data, a recognised format
	 * is agreed here.
	 * <p>
	 * File format layout:
	 * <ol>
	 * <li>Column header with names for the first three columns as x, y, z; remaining columns can be any name</li>
	 * <li>Following lines contain data for x, y, z and property data</li>
	 * <li>Lines are unordered</li>
	 * <li>Each subsequent value is delimited by a comma</li>
	 * <li>Lines can be terminated with CR or CR+LF</li>
	 * </ol>
	 * </p>
	 * @param filePath The path of the file to be read.
	 * @param destinationFolder The folder in which the binary grid data files should be copied.
	 * @return A regular 3D grid with the property data initialised.
	 * @throws IOException If the file supplied cannot be read. 
	 */
	public static Regular3DGrid readXYZ(String filePath, String destinationFolder) throws IOException{
	    // A null path returns null instead of throwing.
	    if(filePath==null){
	    	return null;
	    }
	    
		// Maps a zero-based column index to the column name.
		Map<Integer, String> columnMap = new HashMap<Integer, String>();
		
		FileReader filer = new FileReader(filePath);
	    BufferedReader buffr = new BufferedReader(filer);
	    String line = null;
	    
	    // Initialise the extents
	    double minX = Double.MAX_VALUE;
	    // 1.0 minus Double.MAX_VALUE rounds to -Double.MAX_VALUE, so the first data row sets every
	    // maximum.
	    double maxX = 1.0 - minX;
	    double minY = Double.MAX_VALUE;
	    double maxY = 1.0 - minY;
	    double minZ = Double.MAX_VALUE;
	    double maxZ = 1.0 - minZ;
	    
	    // Cell sizes start at the largest double so the first data row's sizes replace them.
	    double dx = Double.MAX_VALUE;
	    double dy = Double.MAX_VALUE;
	    double dz = Double.MAX_VALUE;
	    
	    double prevX = 0.0;
	    double prevY = 0.0;
	    double prevZ = 0.0;
	    boolean begun = false;

	    boolean firstLine = true;

	    try {
	    while (( line = buffr.readLine()) != null){
	    	String [] columns = line.split(",");

	    	// The first line is always treated as the header, and every column name is stored by
	    	// position.
	    	if(firstLine){
	    		// Import the column headers.
	    		firstLine = false;
	    		int columnIndex = 0;
	    		for(String columnName : columns){
	    			columnMap.put(columnIndex++, columnName);
	    		}
	    		continue;
	    	}
	    	
	    	// Rows with fewer than six columns add nothing to the extents. Columns 3 to 5 are read
	    	// as cell sizes, and a non-numeric field throws NumberFormatException out of this
	    	// method.
	    	if (columns.length >= 6){
	    		double x = Double.parseDouble(columns[0]);
	    		double y = Double.parseDouble(columns[1]);
	    		double z = Double.parseDouble(columns[2]);
	    		double dxCurr = Double.parseDouble(columns[3]);
	    		double dyCurr = Double.parseDouble(columns[4]);
	    		double dzCurr = Double.parseDouble(columns[5]);
	    		
	    		// The smallest cell sizes and the extents over all lines
	    		// define the grid.
	    		dx = Math.min(dxCurr, dx);
	    		dy = Math.min(dyCurr, dy);
	    		dz = Math.min(dzCurr, dz);

	    		minX = Math.min(minX, x);
	    		minY = Math.min(minY, y);
	    		minZ = Math.min(minZ, z);

	    		maxX = Math.max(maxX, x);
	    		maxY = Math.max(maxY, y);
	    		maxZ = Math.max(maxZ, z);

	    		prevX = x;
	    		prevY = y;
	    		prevZ = z;
	    	}
	    	
	    	begun = true;
	    }

	    } finally {
	    buffr.close();
	    filer.close();
	    }
	    
	    // The count is the extent divided by the smallest cell size, truncated, plus one so the
	    // last row has a cell, e.g. minX 0, maxX 100 and dx 10 give nx 11. With no data rows the
	    // subtraction overflows to negative infinity and the cast gives Integer.MIN_VALUE before
	    // the one is added.
	    int nx = (int)((maxX - minX) / dx) + 1;
	    int ny = (int)((maxY - minY) / dy) + 1;
	    int nz = (int)((maxZ - minZ) / dz) + 1;
	    
	    for(String s : columnMap.values()){
	    }
	    
	    // Create the grid and property objects
        Regular3DGrid grid = new Regular3DGrid();
        grid.setName("IMPORT");
        grid.setFilePath(destinationFolder);

		// Initialise the property
        // TODO ask user to select between numerical and categorized
        CategorizedProperty categorizedProp = new CategorizedProperty();
        categorizedProp.setParent(grid);
        // If the header has fewer than eight columns the map has no entry at index 7 and the name
        // is null.
        categorizedProp.setName(columnMap.get(7)); // 8th column contains property
        grid.addProperty(categorizedProp);
        
	    // The origin is the minimum corner of the extents.
	    Vertex3d origin = new Vertex3d(minX, minY, minZ);
        grid.setOrigin(origin);
        grid.setNx(nx);
        grid.setNy(ny);
        grid.setNz(nz);
        grid.setDx(dx);
        grid.setDy(dy);
        grid.setDz(dz);

	        
	    // Generate the empty binary grid files
        DatGenerator dg = new DatGenerator(grid, categorizedProp, grid.getPropertyFilePath(categorizedProp));
        dg.generate();

	    /* These coordinates may be filled somewhat randomly, and assigned to
	     * locations falling in between the neighbouring coordinate - therefore
	     * taking the minimum values in order to create a grid. Maybe we can
	     * create a local classification of binary grids per input file and
	     * then merge them at the end (a not inconsiderable operation). */
	    
	    return grid;
	}
}
