package ogms.opengl.glgeologicalobjects.layermodel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads a binary grid file: a header of ncols and nrows (ints) followed by
 * xll, yll, cellsize and the nodata value (floats), then the grid values
 * row by row as floats.
 */
public class ReadBGrid extends ReadLidar {
	
    public ReadBGrid(String filepath) { super(filepath); }

    @Override
    public void getContents() throws IOException {
    	
        // readInt and readFloat read big-endian values, as DataInput defines.
        RandomAccessFile file = new RandomAccessFile(super.getFilepath(),"r");
        try {
        ArrayList<Float> points = new ArrayList<>();
        
        setNoCols(file.readInt());
        setNoRows(file.readInt());
        setXll(file.readFloat());
        setYll(-file.readFloat());
        setCellSize(file.readFloat());
        // Negated like every height, so the comparison below still matches nodata cells after both
        // are flipped.
        setNoDataValue(-file.readFloat());
        
        for(int i=0; i<getNoRows(); i++) {
            for(int j=0; j<getNoCols(); j++) {
                float z = -file.readFloat();
		// Every cell, nodata included, goes into the coordinates. Only the heights drop nodata.
		points.add(z);
                if(z != getNoDataValue()) { getHeights().add((double)z); }// Adds floats but in the form of Double
            }
        }
        
        setNumcoords(points.size()/3);
        setCoords(points);
        setSubsurfice(true);
        setClip(false);
        } finally {
            file.close();
        }
        
    }// End of getContents()

}// End of class ReadBGrid
