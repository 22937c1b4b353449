package ogms.io;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ogms.renderers.PolygonWZ;
import ogms.renderers.SectionPolygonGenerator;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Builds DXF text from the polygons and blobs of a cross section, one closed polyline for each
 * shape.
 */
public class DXFExporter {
	
	/**
	 * Export the polygons and blobs of a cross section as DXF text.
	 * 
	 * @param cs
	 * @return the DXF content
	 */
	public static StringBuffer toDXF(CrossSection cs) {
		
		SectionPolygonGenerator spg = new SectionPolygonGenerator(cs);
		// Must run before getListPolygons and getListBlobs are read.
		spg.createPolygons();
		
		// DXF
		
		StringBuffer sb = new StringBuffer();
		
		// Uses the platform line separator. DXF alternates group-code lines and value lines.
		String n = System.getProperty("line.separator");
		
		// Header and (empty) layer table
		sb.append(
			  "  0" + n + "SECTION" + n + "  "
			+ "2" + n + "TABLES" + n + "  "
			+ "0" + n + "TABLE" + n + "  "
			+ "2" + n + "LAYER" + n + " "
			+ "70" + n + "     " + "3" + n + "");
		
		
		sb.append(
			  "  0" + n + "ENDTAB" + n + "  "
			+ "0" + n + "ENDSEC" + n + "      "
			+ "0" + n + "SECTION" + n + "  "
			+ "2" + n + "ENTITIES" + n + ""
		);
		
		double topRef = 0;
		
		List<PolygonWZ> allPolys = new ArrayList<PolygonWZ>();
		allPolys.addAll( spg.getListPolygons() );
		allPolys.addAll( spg.getListBlobs() );
		// Write a closed polyline for each polygon
		int i = 0;
		for (PolygonWZ polygon : allPolys) {
			i++;
			String layerNumber = "LAYER_"+ i + "";
			// Group 70 with value 1 marks the polyline closed. Each vertex writes W as x (code 10)
			// and Z as y (code 20).
			sb.append(
					  "  0" + n + "POLYLINE" + n + "70" + n 
					+ "     1" + n + " 10" + n + "0.0" + n
					+ " 20" + n + "0.0" + n
					+ "  8" + n + layerNumber + n
				);
			
			for (WZVertex vertex : polygon.getVertices()) {
				sb.append(
						  "  0" + n + "VERTEX" + n
						+ " 10" + n + vertex.getW()
						+ n + " 20" + n + vertex.getZ()
						+ n
				);
			}
			// Group 8 puts SEQEND on the same layer as its polyline.
			sb.append(
					  "  0" + n + "SEQEND" + n
					+ "  8" + n + layerNumber + n
			);
		}
		
		sb.append(
				  "  0" + n + "ENDSEC"+ n
				+ "  0" + n + "EOF" + n
		);
				
		return sb;
		
	}
	
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Write to named file
	 * 
	 * @param fileName
	 * @param content
	 * @param append
	 */
	public static void write(String fileName, StringBuffer content, boolean append) {
		// Write out in DXF format
		if (fileName != null && content != null) {
			FileWriter filew = null;
			BufferedWriter buffw = null;
			try {
				// Append mode adds to an existing file instead of replacing it.
				filew = new FileWriter(fileName, append);
	            buffw = new BufferedWriter(filew);

	            buffw.write(content.toString());

	            buffw.flush();
	            buffw.close();
	            filew.close();
			}catch (Exception e) {
				// Failures are only printed, so the caller gets no signal that the write failed.
				e.printStackTrace();			
			} finally {
				closeQuietly(buffw);
				closeQuietly(filew);
			}
		}

	}

}
