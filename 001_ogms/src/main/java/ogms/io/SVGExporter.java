package ogms.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.renderers.PolygonWZ;
import ogms.renderers.SectionPolygonGenerator;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Creates the content for a Scalable Vector Graphics output of the cross section
 * polygons. Here we are using w for x and z 
 * for y
*/

public class SVGExporter {

	/**
	 * Forms a svg representation of the polygons in the given cross section
	 */
	public static StringBuffer toSVG(CrossSection cs){
		//TODO Consider modifying SectionPolygonGenerator so that it taken Geological Collections not 
		//cross sections - so that we are not tied specifically to Cross Sections here
		SectionPolygonGenerator spg = new SectionPolygonGenerator(cs);
		// createPolygons must run first, because the two list getters below only return what this
		// call has built.
		spg.createPolygons();
		StringBuffer sb = new StringBuffer();
		String nl = System.getProperty("line.separator");

		sb.append(new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(nl).toString());
		sb.append(new StringBuilder("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">").append(nl).toString());

		//TODO Consider replacing Creator: with document.Title
		sb.append(new StringBuilder("<!-- Creator: ").append(SessionWorkspace.getApplicationName()).append(" -->").append(nl).toString());
		
		// The viewBox is as wide as the section length and has a fixed height of 2000 units.
		sb.append(new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 ").append(cs.getLength()).append(" 2000\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">").append(nl).toString());

		sb.append(new StringBuilder("<defs>").append(nl).toString());
		
		sb.append(new StringBuilder("</defs>").append(nl).toString());

		sb.append(new StringBuilder("<g id=\"").append(escapeXml(cs.getName())).append("_POLYGONS\">").append(nl).toString());
		sb.append(new StringBuilder("<title>").append(escapeXml(cs.getName())).append("_POLYGONS").append("</title>").append(nl).toString());
		sb.append(new StringBuilder("<desc>").append(nl).toString());
		sb.append(new StringBuilder("Geological Cross-Section Polygons").append(nl).toString());
		sb.append(new StringBuilder("</desc>").append(nl).toString());
		sb.append(new StringBuilder("<metadata id=\"").append(SessionWorkspace.getApplicationName()).append("\"").append("/>").append(nl).toString());

		//We are reversing the Z out of a Y screen convention for the time being. 
		double topMargin = 30.0;
		// Subtracting Z from topRef flips the axis, because SVG y grows downwards. topRef is the
		// highest Z (or 0, if every Z is below 0) plus topMargin, so no vertex is drawn less than
		// topMargin below the top.
		double topRef = topMargin;
		List<PolygonWZ> allPolys = new ArrayList<PolygonWZ>();
		allPolys.addAll(spg.getListPolygons(  ));
		// Blobs are appended after the polygons, so SVG paints them over any polygon they overlap.
		allPolys.addAll(spg.getListBlobs(  ));
		for (PolygonWZ polygon : allPolys){
			for (WZVertex vertex : polygon.getVertices()){
				topRef = Math.max(topRef, topMargin + vertex.getZ());
			}
		}
		if (cs.hasFaultStickLines()){
			for (FaultStick fs : cs.getFaultStickLines()){
				for (WZVertex vertex : fs.getVertices()){
					topRef = Math.max(topRef, topMargin + vertex.getZ());
				}
			}
		}

		for (PolygonWZ polygon : allPolys){
			sb.append("<polygon points=\"");
			for (WZVertex vertex : polygon.getVertices()){
				// Each vertex becomes a "w,y" pair followed by a space. For example, with topRef
				// 180, W 10 and Z 150 give the pair 10,30.
				sb.append(new StringBuilder().append(vertex.getW()).append(",").append(topRef-vertex.getZ()).append(" ").toString());
			}
			Color c = SessionWorkspace.getRockColour(polygon.getRockName());
			//Convert to Hex color code
			String hex = String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
			
			sb.append("\" style=\"fill:").append(hex).append(";stroke:black;stroke-width:1\" desc=\"").append(escapeXml(polygon.getRockName())).append("\" />").append(nl);
		}		

		sb.append(new StringBuilder("</g>").append(nl).toString());


		//Add in the fault sticks
		if (cs.hasFaultStickLines()){
			sb.append(new StringBuilder("<g id=\"").append(escapeXml(cs.getName())).append("_FAULTS\">").append(nl).toString());
			sb.append(new StringBuilder("<title>").append(escapeXml(cs.getName())).append("_FAULTS").append("</title>").append(nl).toString());
			sb.append(new StringBuilder("<desc>").append(nl).toString());
			sb.append(new StringBuilder("Geological Cross-Section Faults").append(nl).toString());
			sb.append(new StringBuilder("</desc>").append(nl).toString());
			sb.append(new StringBuilder("<metadata id=\"").append(SessionWorkspace.getApplicationName()).append("\"").append("/>").append(nl).toString());

			for (FaultStick fs : cs.getFaultStickLines()){
				sb.append("<polyline points=\"");
				for (WZVertex vertex : fs.getVertices()){
					sb.append(new StringBuilder().append(vertex.getW()).append(",").append(topRef-vertex.getZ()).append(" ").toString());
				}
				// fill:none keeps the open line from being filled. The width of 2 makes faults
				// heavier than the polygon outlines, which are 1.
				sb.append("\" style=\"fill:none;stroke:black;stroke-width:2\" desc=\"Fault\" />").append(nl);
			}

			sb.append(new StringBuilder("</g>").append(nl).toString());
		}
		
		//Put out the title at the top left for completeness

		sb.append(new StringBuilder().append("<text x=\"0\" y=\"20\" fill=\"black\">").append(escapeXml(cs.getName())).append("</text>").append(nl).toString());
		
		sb.append(new StringBuilder("</svg>").append(nl).toString());

		// Nothing is written to disk here; pass the buffer to write() to save it.
		return sb;

	}

	private static String escapeXml(Object o){
		String s = String.valueOf(o);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}



	/**
	 * Does nothing if either argument is null. When append is true, content is added to the end of
	 * an existing file. Failures are printed and not thrown, so the caller gets no signal.
	 */
	public static void write(String fileName, StringBuffer content, boolean append){
		if ( fileName != null && content!= null){
			try{
				FileWriter filew = new FileWriter(fileName,append);
				BufferedWriter buffw = new BufferedWriter(filew);
				try{
					buffw.write(content.toString());
					buffw.flush();
				}finally{
					// Closing the BufferedWriter also closes the FileWriter it wraps, so the second
					// close has no further effect.
					buffw.close();
					filew.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
