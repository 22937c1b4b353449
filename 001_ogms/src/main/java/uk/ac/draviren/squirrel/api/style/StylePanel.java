/*
 * Draws a preview of one line style: a panel of fixed size paints a single horizontal stroke using
 * the pattern at its index and the colour, weight and cap set through setLineAttributes, which
 * StyleUtilities uses to render preview images.
 */
package uk.ac.draviren.squirrel.api.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

/*Class to represent a styled line for use in the GUI*/
@SuppressWarnings("serial")
public class StylePanel extends JPanel {
	
	private int index = 0;
	private Color colour = Color.BLACK;
	private int weight;
	private String lineEnds;
	
	StylePanel()
	{
		super();		
		this.setBounds(0,0,120,20);
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		// Both lookups need setupLineStyleMappings to have run, and lineEnds must be a key of the
		// line-end map, or the unboxing of the lookup result fails.
		float[] dashPattern = StyleUtilities.getStylePattern(index);
		int le = StyleUtilities.getLineEndMappings().get(lineEnds).intValue();
		Stroke stroke = new BasicStroke(this.weight,le,BasicStroke.JOIN_BEVEL,0.0f,dashPattern,0.0f);
		g2d.setStroke(stroke);
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(rh);
		g2d.setColor(colour);
		g2d.drawLine(10,10,110,10);
		// Antialiasing is switched back off on the graphics object after the line is drawn.
		rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHints(rh);
	}

	public void setIndex(int i)
	{
		this.index = i;
	}
	
	public void setLineAttributes(Color c, int w, String e)
	{
		this.colour = c;
		this.weight = w;
		this.lineEnds = e;
	}
}
