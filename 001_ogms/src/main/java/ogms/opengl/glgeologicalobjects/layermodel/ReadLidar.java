/*
 * Loads a plain-text elevation grid. Six header lines give the column count, row count, lower-left
 * X and Y, cell size and nodata value, and each row that follows is one line of
 * whitespace-separated values. Every value is negated and kept both as a float array and as a list
 * of Doubles. The constructor runs the load through getContents, which ReadBGrid overrides for its
 * binary format; an IOException is printed and leaves the fields at their defaults or partly set.
 */
package ogms.opengl.glgeologicalobjects.layermodel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ReadLidar extends Object {
	
	// Variables
    private String filepath;
    private int numcoords;
    /**
     * Filled by setCoords; getCoords returns this array.
     */
    private float [] minMax;
    
    private int NoCols;
    private int NoRows;
    private double Xll = 0.0;
    /**
     * Both readers store Yll negated.
     */
    private double Yll = 0.0;
    private double cellSize;
    /**
     * Stored as read here, while ReadBGrid stores it negated.
     */
    private float noDataValue; // Value that is nodata!

    /**
     * Initialised before the constructor calls getContents, so a subclass's getContents can add to
     * it during loading.
     */
    private ArrayList<Double> heights = new ArrayList<>();
    // Determines if it's clipping or extending subsurface
    private boolean subsurfice, clip;
	
    public ReadLidar(String filepath) {
        this.filepath = filepath;

        try {
            getContents();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }// End of constructor

    public void getContents() throws IOException {
        FileReader fr = new FileReader(filepath);
        BufferedReader br = new BufferedReader(fr);
        try {
        String [] headerInfo = new String[6]; // Info needed to know about the ascii file
        ArrayList<Float> points = new ArrayList<>();
		
        // Get NoCols: XXX, NoRows: XXX, Xll: XXX, Yll: XXX, cellSize: XXX, NODATA_value: XXX
        for(int i=0; i<6; i++) {
            String line = br.readLine();
            // Splitting on single whitespace and keeping the last token reads "ncols 100" as 100,
            // whatever label comes first; the file must have all six header lines.
            String [] linesplit = line.split("\\s");
            headerInfo[i] = linesplit[linesplit.length-1].trim();
        }

        setNoCols(Integer.parseInt(headerInfo[0]));
        setNoRows(Integer.parseInt(headerInfo[1]));
        setXll(Double.parseDouble(headerInfo[2]));
        setYll(-Double.parseDouble(headerInfo[3]));
        setCellSize(Double.parseDouble(headerInfo[4]));
        setNoDataValue(Float.parseFloat(headerInfo[5]));
	    
        // Get the coordinates
        for(int i=0; i<Integer.parseInt(headerInfo[1]); i++) {
            String line = br.readLine();
            // Values are separated by whitespace; leading and repeated spaces are skipped.
            String [] lineList = line.trim().split("\\s+");

            for(int j=0; j<lineList.length; j++) {
                // Values are negated, so 12.5 in the file becomes -12.5.
                points.add(-1*Float.valueOf(lineList[j].trim()));
                heights.add(-1*Double.valueOf(lineList[j].trim())); // Adds floats as a double
            }
        }
        br.close();
        fr.close();
		
        setNumcoords(points.size()/3);
        setCoords(points);
        setSubsurfice(false);
        setClip(false);
        } finally {
            br.close();
            fr.close();
        }
    }// End of getContents()
	
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public int getNumcoords() {
		return numcoords;
	}
	public void setNumcoords(int numcoords) {
		this.numcoords = numcoords;
	}
	public float[] getCoords() {
		return minMax;
	}
	/**
	 * Copies the boxed values into a new float array of the same length.
	 */
	public void setCoords(ArrayList<Float> points) {
		this.minMax = new float[points.size()];
		for (int i = 0; i < points.size(); i++) {
			minMax[i] = points.get(i);
		}
	}

        /**
         * Keeps the given array itself, not a copy.
         */
        public void setCoords(float [] points) { this.minMax = points; }

    public int getNoCols() {
        return NoCols;
    }

    public void setNoCols(int noCols) {
        NoCols = noCols;
    }

    public int getNoRows() {
        return NoRows;
    }

    public void setNoRows(int noRows) {
        NoRows = noRows;
    }

    public double getXll() {
        return Xll;
    }

    public void setXll(double Xll) {
        this.Xll = Xll;
    }

    public double getYll() {
        return Yll;
    }

    public void setYll(double Yll) {
        this.Yll = Yll;
    }

    public double getCellSize() {
        return cellSize;
    }

    public void setCellSize(double CellSize) {
        this.cellSize = CellSize;
    }

    public ArrayList<Double> getHeights() {
	return heights;
    }

    public void setHeights(ArrayList<Double> heights) {
	this.heights = heights;
    }

    public boolean isSubsurfice() {
	return subsurfice;
    }

    public void setSubsurfice(boolean subsurfice) {
	this.subsurfice = subsurfice;
    }

    public boolean isClip() {
	return clip;
    }

    public void setClip(boolean clip) {
	this.clip = clip;
    }

    public float getNoDataValue(){
        return noDataValue;
    }

    public void setNoDataValue(float noDataValue){
        this.noDataValue = noDataValue;
    }
	
}// End of class ReadLidar
