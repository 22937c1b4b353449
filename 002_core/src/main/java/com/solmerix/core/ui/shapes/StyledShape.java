/*
 * Draws a selectable plot shape whose colours depend on a type string. Pressed buttons, boreholes,
 * scroll parts and basic links each get their own fill, border or text colour, or their own font,
 * chosen on every paint from AppConfig's current borehole, editor and colour settings. paint
 * outlines and fills the shape, draws a small line icon inside ellipses, chosen by type or icon
 * name, and then places a label cut to the shape's width. The Graphics2D font and stroke are put
 * back afterwards. setType must be called before the first paint, because paint compares type
 * directly.
 */
package com.solmerix.core.ui.shapes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.fileimport.DataFileLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Shape whose colours, icon and label drawing depend on its type.
 */

public final class StyledShape extends PlotSelection{


	/**
	 * Compared in paint: PRIMARY, BOREHOLE, SCROLL and BASIC exactly for colouring, OPTIONS for
	 * the icon, and BOREHOLE ignoring case for label placement.
	 */
	private String type;
	/**
	 * Read only by PRIMARY and SCROLL shapes when they pick their fill colour.
	 */
	private boolean pressed = false;
	

	/**
	 * The outline goes to PlotSelection, and type stays null until setType is called.
	 */
	public StyledShape(Shape shape){
		super(shape);	

	}

	
	/**
	 * The colour and font setters called here change this shape's own state, so the choices made
	 * in one paint remain visible through its getters afterwards.
	 */
	@Override
	public final void paint(java.awt.Graphics2D g2d) {
		
		//save for restoring after likely changes
		Font restoreFont = g2d.getFont();

		if (type.equals("PRIMARY")){
			if (pressed == true){
				this.setFillColor(AppConfig.getHighlightColor());
			} else {
				this.setFillColor(AppConfig.getBackgroundColor());
			}
		} else if (type.equals("BOREHOLE")){
			
			Borehole b = null;
			// The shape counts as current when it holds the same object as AppConfig's borehole,
			// or when both are Boreholes whose location IDs match ignoring case. Any other case,
			// including when there is no current borehole, gets the default colours below.
			if (this.getBorehole() instanceof Borehole) b = (Borehole)this.getBorehole(); 
			
			//if not the current item then set to default colors
			if (this.getBorehole() != AppConfig.getBorehole() && (AppConfig.getBorehole()  == null || b == null || !b.getLocationID().equalsIgnoreCase(AppConfig.getBorehole().getLocationID()))) {
				//editor shape has different colors so see if it is the editor
				if (this == AppConfig.getEditor()) {
					// The editor shape is told apart from other non-current boreholes by identity.
					this.setFillColor(AppConfig.getNeutralColor());
					this.setBorderColor(AppConfig.getNeutralColor());
					this.setTextColor(Color.BLACK);
				} else {				
					this.setFillColor(AppConfig.getTextColor());
					this.setBorderColor(AppConfig.getTextColor());
					this.setTextColor(Color.BLACK);
				}
			} else {
				// The current borehole is drawn in the brand colour with white text.
				this.setFillColor(AppConfig.getBrandColor());
				this.setBorderColor(AppConfig.getBrandColor());
				this.setTextColor(Color.WHITE);
			}
		} else if (type.equals("SCROLL")){
			if (pressed == true){
				this.setFillColor(AppConfig.getLightGrayColor());
			} else {
				this.setFillColor(AppConfig.getWhiteColor());
			}
		} else if (type.equals("BASIC")){
			// BASIC shapes become links: a white fill and an underlined bold 12-point font,
			// rebuilt and set on the shape on every paint.
			this.setFillColor(AppConfig.getWhiteColor());
			
			/* HYPERLINK STYLE (UNDERLINED TEXT **/
			Font hyperLinkFont = ShapeStyle.HYPERLINK.createFont();

		    Map attributes = new HashMap();
		    // deriveFont copies the hyperlink font and adds an underline through this attribute
		    // map.
		    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		    Font fontUnderlined = hyperLinkFont.deriveFont(attributes);    		    
		    
		    this.setFont(fontUnderlined);		    
			
		}
					
		//then draw
		g2d.setPaint(this.getBorderColor());

		// Antialiasing covers the outline, the icon and the label, and is switched off at the end
		// of paint.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		//save for restoring after likely changes
		Stroke restoreStroke = g2d.getStroke();
			
		
		// The 4-pixel stroke is centred on the outline, and the fill drawn afterwards covers its
		// inner half, so about 2 pixels of border show outside the fill.
		g2d.setStroke(new BasicStroke(4.0f));

		// Any outline that is not a RoundRectangle2D.Double is cast to Ellipse2D.Double, and icons
		// are drawn only in that ellipse branch.
		if (this.getShape() instanceof RoundRectangle2D.Double) {
			g2d.draw((RoundRectangle2D.Double)this.getShape());				
			g2d.setPaint(this.getFillColor());
			g2d.fill((RoundRectangle2D.Double)this.getShape());	
		} else {
			g2d.draw((Ellipse2D.Double)this.getShape());				
			g2d.setPaint(this.getFillColor());
			g2d.fill((Ellipse2D.Double)this.getShape());

			/** Draw icons inside shapes **/
			Graphics2D icon = g2d;
			
			//e.g. sticks
			if (getType().equalsIgnoreCase("OPTIONS")){
				double left = this.getShape().getBounds().getMinX();
				double top = this.getShape().getBounds().getMinY();
				double right = this.getShape().getBounds().getMaxX();
				// Three bars are inset 16 units from the left and right and spaced by a quarter of
				// the height less 16. For a 50-high circle, spacing is 8.5, so the bars sit at top
				// plus 16.5, 25 and 33.5.
				double spacing = (this.getShape().getBounds().getHeight()-16)/4;
				
				
				Line2D line1 = new Line2D.Double((left+16),top+8+spacing,right-16,top+8+spacing);
				Line2D line2 = new Line2D.Double((left+16),top+8+spacing+spacing,right-16,top+8+spacing+spacing);
				Line2D line3 = new Line2D.Double((left+16),top+8+spacing+spacing+spacing,right-16,top+8+spacing+spacing+spacing);


        		icon.setPaint(this.getTextColor());
        		icon.setStroke(new BasicStroke(3.0f));
        		icon.draw(line1);
        		icon.draw(line2);
        		icon.draw(line3);
        		
        		// Drops back to a 1-pixel stroke for anything drawn after the bars.
        		icon.setStroke(new BasicStroke(1.0f));

			//if is one of the navigation buttons which are arrows 
			} else if (this.getIcon().equalsIgnoreCase("PAGBWD") || this.getIcon().equalsIgnoreCase("UP")){
				
				icon.setStroke(new BasicStroke(1.0f));
				
				GeneralPath arrow = new GeneralPath();				
				// This chevron points left and is anchored to the bottom-right corner of the
				// bounds, not centred. For a 25 by 25 circle at the origin, its points are
				// (15,19), (8,13) and (15,7).
				Point2D start = new Point2D.Double(this.getShape().getBounds().getMaxX()-10, this.getShape().getBounds().getMaxY()-6);
				Point2D middle = new Point2D.Double(this.getShape().getBounds().getMaxX()-17, this.getShape().getBounds().getMaxY()-12);
				Point2D end = new Point2D.Double(this.getShape().getBounds().getMaxX()-10, this.getShape().getBounds().getMaxY()-18);
		        arrow.moveTo (start.getX(), start.getY());
		        arrow.lineTo (middle.getX(), middle.getY());
		        arrow.lineTo (end.getX(), end.getY());
		        
		        icon.setPaint(this.getTextColor());
		
		        icon.draw(arrow);
		        
			} else if (this.getIcon().equalsIgnoreCase("PAGFWD") || this.getIcon().equalsIgnoreCase("DOWN")){
				
				icon.setStroke(new BasicStroke(1.0f));
				
				GeneralPath arrow = new GeneralPath();				
				// This is the mirror of the back arrow: the tip sits 7 units from the right edge,
				// so it points right.
				Point2D start = new Point2D.Double(this.getShape().getBounds().getMaxX()-14, this.getShape().getBounds().getMaxY()-6);
				Point2D middle = new Point2D.Double(this.getShape().getBounds().getMaxX()-7, this.getShape().getBounds().getMaxY()-12);
				Point2D end = new Point2D.Double(this.getShape().getBounds().getMaxX()-14, this.getShape().getBounds().getMaxY()-18);
		        arrow.moveTo (start.getX(), start.getY());
		        arrow.lineTo (middle.getX(), middle.getY());
		        arrow.lineTo (end.getX(), end.getY());
		        
		        icon.setPaint(this.getTextColor());
		
		        icon.draw(arrow);		        
			} else if (this.getIcon().equalsIgnoreCase("OPENFOLDER")){
				
				icon.setStroke(new BasicStroke(2.0f));

								
				GeneralPath folder = new GeneralPath();				
				// The folder outline is inset 6 units left and right and 8 units top and bottom.
				// Its top edge steps down 2 units between minX+10 and minX+12 to form a tab, and
				// height1 holds an X coordinate.
				Double left = this.getShape().getBounds().getMinX()+6;
				Double top = this.getShape().getBounds().getMinY()+8;
				Double right = this.getShape().getBounds().getMaxX()-6;
				Double bottom = this.getShape().getBounds().getMaxY()-8;
				
				Double start1 = this.getShape().getBounds().getMinX()+10;
				Double start1Y = this.getShape().getBounds().getMinY()+8;
				Double height1 = this.getShape().getBounds().getMinX()+12;
				Double height1Y = this.getShape().getBounds().getMinY()+10;
				
				folder.moveTo (left, top);

				folder.lineTo (start1, start1Y);
				
				folder.lineTo (height1, height1Y);
				
				folder.lineTo (right, height1Y);
				folder.lineTo (right, bottom);
				folder.lineTo (left, bottom);
				folder.lineTo (left, top);

				icon.setPaint(this.getTextColor());
				icon.draw(folder);
				
				
			} else if (this.getIcon().equalsIgnoreCase("OPENINEXCEL")){
				
				icon.setStroke(new BasicStroke(2.0f));

				GeneralPath excel = new GeneralPath();				
				// The sheet outline is inset 7 units. It leaves a gap in the top edge from minX+10
				// to minX+15 and in the right edge from minY+11 to minY+16, then adds a diagonal
				// stroke from near the bottom-left up to the top-right corner.
				Double left = this.getShape().getBounds().getMinX()+7;
				Double top = this.getShape().getBounds().getMinY()+7;
				Double right = this.getShape().getBounds().getMaxX()-7;
				Double bottom = this.getShape().getBounds().getMaxY()-7;
				
				Double start1 = this.getShape().getBounds().getMinX()+10;
				Double start1Y = this.getShape().getBounds().getMinY()+7;
				Double height1 = this.getShape().getBounds().getMinX()+15;
				Double height1Y = this.getShape().getBounds().getMinY()+7;
				
				excel.moveTo (start1, start1Y);
				excel.lineTo (left, top);
				
				
				excel.lineTo (left, bottom);
				excel.lineTo (right, bottom);
				
				Double tickStart1Y = this.getShape().getBounds().getMinY()+11;
				Double tickHeight1Y = this.getShape().getBounds().getMinY()+16;
				
				excel.lineTo (right, tickHeight1Y);				
				excel.moveTo (right, tickStart1Y);
				
				excel.lineTo (right, top);
				excel.lineTo (height1, height1Y);

				Double tickStart2 = this.getShape().getBounds().getMinX()+10;
				Double tickStart2Y = this.getShape().getBounds().getMaxY()-10;
				
				excel.moveTo (tickStart2, tickStart2Y);
				excel.lineTo (right, top);
				
				icon.setPaint(this.getTextColor());
				icon.draw(excel);
				
				
			}
		}
		
		//restore stroke
		g2d.setStroke(restoreStroke);

		
		//if there is a label then draw
		if (this.getLabel() != null && this.getLabel() != ""){
			// The label uses the text colour and the font chosen above, which for BASIC shapes is
			// the underlined one.
			g2d.setPaint(this.getTextColor());
			g2d.setFont(this.getFont());	

			FontMetrics fm = g2d.getFontMetrics();			
			int length = fm.stringWidth(this.getLabel());
			
			
			int boxWidth = this.getShape().getBounds().width;
			String label = this.getLabel();
			
			if (length > boxWidth){
				// Truncation happens only when the measured label is wider than the integer bounds
				// width. The result is measured again so that centring uses the shortened text.
				label = DataFileLoader.truncateToWidth(fm, boxWidth, label);				
			} 
			
			//get length of label after truncation process
			length = fm.stringWidth(label);
			// This centres the label horizontally. For example, an 80-wide box and a 50-pixel
			// label give an offset of 15.
			int diff = (this.getShape().getBounds().width-length)/2;
			
			if (type.equalsIgnoreCase("BOREHOLE")){
				// Borehole labels are instead placed 1 unit from the left edge.
				diff = 1;
			}

			int ascent2 = fm.getMaxAscent();
			int descent2 = fm.getMaxDescent();
			int leading2 = fm.getLeading();
			// This value is the ascent less the descent and leading, and half of it is added to
			// the vertical centre to give the baseline. With ascent 12, descent 3 and leading 0,
			// the result is 9, so the baseline is at the centre plus 4.
			int lineHeight2 = ascent2 - descent2 - leading2;
				
	
			Rectangle2D bounds = this.getShape().getBounds2D();
		    double centerY = bounds.getMinY() + bounds.getHeight() / 2;
		    
		    centerY = centerY + (lineHeight2/2);
			
			g2d.drawString(label, this.getShape().getBounds().x+diff, (int)centerY);
		}
		// Antialiasing is set off outright, not returned to whatever it was before paint.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

		
		//restore with expected values
		g2d.setFont(restoreFont);
		
	}//end of paint method
	

	public final String getType(){
		return type;
	}
	public final void setType(String s){
		type = s;
	}
	

	public final boolean isPressed(){
		return pressed;
	}
	
	/**
	 * Despite its name, this sets pressed to whatever value is passed, true or false.
	 */
	public final void clearPressed(boolean pressed){
		this.pressed = pressed;
	}
	
	

}
