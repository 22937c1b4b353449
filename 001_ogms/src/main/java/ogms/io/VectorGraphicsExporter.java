package ogms.io;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * Writes what a Swing component paints to a Scalable Vector Graphics (SVG) file.
 */
public class VectorGraphicsExporter {

	/**
	 * Paints the component onto an SVG canvas of the component's size and writes it to fileName.
	 */
	public static void export(Component component, String fileName) throws IOException {
		Document document = GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null);
		SVGGraphics2D g2 = new SVGGraphics2D(document);
		g2.setSVGCanvasSize(component.getSize());
		component.print(g2);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
			g2.stream(out, true);
		}
		g2.dispose();
	}
}
