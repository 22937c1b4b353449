/*
 * Draws a translucent tool palette over the map panel and turns clicks on its buttons into drawing
 * modes on the map window. Each render rebuilds every button shape, with its action and tooltip
 * string, in the buttons map, and picks which sections to show from the type of the active layer's
 * data. mouseClicked then looks up the clicked point in that same map, so clicks are tested
 * against the layout from the last render. currentAction holds the selected tool. Clicking that
 * tool's button again clears it through toggleOff, which also puts the window back in default
 * mode. mouseMoved tracks the pointer for opacity and hover highlighting, while checkActive and
 * translate let a caller drag the palette by its header, and render pulls the position back inside
 * the panel.
 */
package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

public class FloatingPalette 
{

	/**
	 * Icons are loaded once when the class loads and are shared by every palette. Each button
	 * centres its icon using the image's own width and height.
	 */
	private static Image polylineIcon = ResourceLoader.getInstance().getImage("polyline.gif");
	private static Image penIcon = ResourceLoader.getInstance().getImage("freehand.gif");
	private static Image polygonIcon = ResourceLoader.getInstance().getImage("polygon.gif");
	
	private static Image rectIcon = ResourceLoader.getInstance().getImage("rectangle.gif");
	private static Image ellipseIcon = ResourceLoader.getInstance().getImage("ellipse.gif");
	
	private static Image locationIcon = ResourceLoader.getInstance().getImage("location.gif");
	private static Image boreholeIcon = ResourceLoader.getInstance().getImage("boreholes.gif");
	
	private static Image smoothIcon_OFF = ResourceLoader.getInstance().getImage("smoothoff.gif");
	private static Image smoothIcon_ON = ResourceLoader.getInstance().getImage("smoothon.gif");
	
	private static Image seedIcon = ResourceLoader.getInstance().getImage("smallSeed.gif");
	private static Image labelIcon = ResourceLoader.getInstance().getImage("label.gif");
	private static Image calloutIcon = ResourceLoader.getInstance().getImage("callout.gif");
	
	private static Image vectorGraphicIcon = ResourceLoader.getInstance().getImage("vectorgraphic.gif");
	private static Image arrowIcon = ResourceLoader.getInstance().getImage("arrowgraphic.gif");
	private static Image shapeIcon = ResourceLoader.getInstance().getImage("shapeGraphic.gif");


	
	/**
	 * Top-left corner of the palette in panel pixels. translate moves it and each render clamps it
	 * back inside the panel.
	 */
	private int screenX = 0;
	private int screenY = 0;
	/**
	 * The width is fixed. The height is the base height, and checkHeight adds room for the Edit
	 * section on top of it.
	 */
	private double width =  200;
	private double height = 80;
	
	private MapPanel mapPanel;
	private MapWindow mapWindow;
	/**
	 * render recreates both shapes, so they are null until the first render; checkActive and
	 * mouseInPalette return early in that case.
	 */
	private RoundRectangle2D.Double header;
	private RoundRectangle2D.Double box;
	
	/**
	 * True when the last point given to checkActive lay in the header bar. Callers read it through
	 * isActive and can override it with setActive.
	 */
	private boolean active = false;
	/**
	 * Alpha for the whole palette, set by mouseMoved: 0.7 while the mouse is outside and 0.9 while
	 * it is inside.
	 */
	private float opacity = 0.7f;
	private boolean prevMouseInPalette = false;
	
	/**
	 * Maps each button's shape to its action name, which is also its tooltip text. render rebuilds
	 * it, so it matches the last frame drawn.
	 */
	private Map<Shape, String> buttons;
	/**
	 * Last mouse point inside the palette, or null when the mouse is outside. render uses it for
	 * the tooltip and the hover outline.
	 */
	private Point2D.Double lastMousePos;
	
	/**
	 * Action name of the selected tool, compared case-insensitively against button names. An empty
	 * string means no tool is selected.
	 */
	private String currentAction = "";
	
	 /**
	  * Hit area for the close cross in the header, recomputed on every render.
	  */
	 private Rectangle2D.Double killBox;
	
	
	/**
	 * Starts the palette near the top-right corner. For example, a panel 800 wide gives screenX =
	 * 800 - 200 - 6 = 594. Instances come from newInstance.
	 */
	private FloatingPalette(MapPanel mapPanel, MapWindow mapWindow) 
	{
		this.mapPanel = mapPanel;
		this.mapWindow = mapWindow;
		this.screenX = (int) (this.mapPanel.getWidth() - width - 6);
		this.screenY = 5;
	}
	
	public void render(Graphics2D g2d) 
	{			
		
		// The height is worked out first because the body box below is built from it.
		double dynamicHeight = checkHeight();
		
		g2d.setStroke(new BasicStroke(1));
		
		// A fresh map means buttons from sections that are no longer shown stop receiving clicks.
		this.buttons = new HashMap<Shape, String>();
		 
		double panelWidth = this.mapPanel.getWidth();
		double panelHeight = this.mapPanel.getHeight();
		
		// Keeps a 5-pixel margin to the right and bottom, then to the left and top. max runs after
		// min, so the left/top margin wins on a small panel: a panel 150 wide gives min(…, -55)
		// and then max(-55, 5) = 5. The vertical clamp uses the base height, not dynamicHeight.
		screenX = (int) Math.min(screenX, panelWidth - width -5);
		screenY = (int) Math.min(screenY, panelHeight - height - 5);
		
		screenX = Math.max(screenX, 5);
		screenY = Math.max(screenY, 5);	
				
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// This composite applies to everything drawn after it, icons and text included.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		
		this.box = new RoundRectangle2D.Double(screenX, screenY, width, dynamicHeight, 12, 12);
		 
		g2d.setPaint(Color.WHITE);
		g2d.fill(box);
				
		// The header is rounded on all four corners. headerNeatener covers its lower half so the
		// bottom corners are square where the header meets the body.
		this.header = new RoundRectangle2D.Double(screenX, screenY, width, 20, 12, 12);
		
		Rectangle2D.Double headerNeatener = new Rectangle2D.Double(screenX, header.getCenterY(), width, header.getHeight()/2);
		
		Area headerArea = new Area(header);
		headerArea.add(new Area(headerNeatener));
						
		g2d.setPaint(new Color(62, 128, 24));
		g2d.fill(headerArea);
		g2d.setPaint(Color.BLACK);
		
		g2d.draw(box);
		
		g2d.setPaint(Color.WHITE);
		
		//Kill Cross//		
		Line2D.Double cross1 = new Line2D.Double( header.getMaxX()-16,  header.getMinY()+5 , header.getMaxX()-5, header.getMaxY()-5 );
		Line2D.Double cross2 = new Line2D.Double( header.getMaxX()-16,  header.getMaxY()-5, header.getMaxX()-5, header.getMinY()+5 );
		
		// The hit box starts at the cross's top-left point and spans 20×20, larger than the drawn
		// cross. It runs 4 pixels past the header's right edge and 5 pixels below the header.
		killBox = new Rectangle2D.Double(cross1.getX1(), cross1.getY1(), 20, 20);
		
		g2d.draw(cross1);
		g2d.draw(cross2);
				
		
		// The original font is kept so it can be restored once the palette is drawn.
		Font f = g2d.getFont();
		
		g2d.setFont(f.deriveFont(Font.BOLD));
		
		g2d.drawString("Palette", (int)(header.getMinX()+10), (int)(header.getCenterY() + 5));

		// vPos is the running y position for the next section. Each build method draws at vPos and
		// returns the y just below its buttons: 20 for the section header, a 5 gap, 24 for the
		// buttons and a 5 gap, so 54 per section.
		double vPos = box.getMinY() + header.getHeight() + 5;
				
		
		// This order sets the stacking of sections. With the base height of 80, the header (20), a
		// gap (5) and one section (54) reach 79. The extra 60 from checkHeight makes room for the
		// 54-pixel Edit section.
		if(showCrossSectionTools()) vPos = buildCrossSectionTools(vPos, g2d);
		if(showShapes()) vPos = buildShapeTools(vPos, g2d);
		if(showPoints()) vPos = buildPointTools(vPos, g2d);
		if(showAnnotations()) vPos = buildAnnotationTools(vPos, g2d);
		
		
		// The Edit section appears only on a shape layer while the graphics panel reports an
		// active shape.
		if(showShapes() && mapWindow.getGraphicsPanel().isShapeActive()) vPos = buildActiveLineTools(vPos, g2d);
		
		// Tooltip in the header and highlight for the button under the mouse
		if(lastMousePos != null)
		{
			// Only the first shape that contains the mouse is highlighted. Buttons sit 30 pixels
			// apart and are 24 wide, so at most one can match.
			for(Shape s : buttons.keySet())
			{
				if(s.contains(lastMousePos))
				{
					String ttt = buttons.get(s);
					// The tooltip is right-aligned 25 pixels in from the box edge so it stays
					// clear of the close cross.
					double tttX = box.getMaxX() - 25 - g2d.getFontMetrics().stringWidth(ttt);
					
					g2d.setPaint(Color.ORANGE);
					
					g2d.drawString(ttt, (int)tttX, (int)(header.getCenterY() + 5));
					
					g2d.setPaint(new Color(62, 128, 24));
					g2d.setStroke(new BasicStroke(2));
					// Antialiasing is turned off for a crisp 2-pixel outline and then turned back
					// on.
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					
					g2d.draw(s);
					
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
					
					break;
				}
				
			}
		}
		
		
		
		
		// Font, paint, stroke and antialiasing are restored so map drawing done after the palette
		// is not affected by the palette's settings.
		g2d.setFont(f);
		g2d.setPaint(Color.BLACK);
		g2d.setStroke(new BasicStroke(1));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

				
	}

	/**
	 * Returns the base 80, plus 60 when the graphics panel has an active shape, giving 140. The
	 * extra is dropped when the active window layer is of cross-section type.
	 */
	private double checkHeight() 
	{
		double h = this.height;
		
		boolean shapeActive = mapWindow.getGraphicsPanel().isShapeActive();

		if(mapWindow.getActiveLayer()!=null)
		{
			if((mapWindow.getActiveLayer()).getType() == WindowLayer.CROSS_SECTION) shapeActive = false;
		}

		if(shapeActive) h += 60;
		
		return h;
	}

	/**
	 * The four show methods share one pattern: fetch the active window layer's data, return false
	 * if the layer or its data is null, and otherwise test the data's type. Here that type is
	 * annotation collections.
	 */
	private boolean showAnnotations() 
	{
		WindowLayer layer = mapWindow.getActiveLayer();
		
		if(layer == null) return false;
		 
		Layerable layerData = layer.getLayer();
		
		if(layerData == null) return false;
		
		if(layerData instanceof AnnotationCollection) return true;
		else return false;
		
	}

	/**
	 * Section tools appear only for cross-section layer data.
	 */
	private boolean showCrossSectionTools() 
	{
		WindowLayer layer = mapWindow.getActiveLayer();
		
		if(layer == null) return false;
		 
		Layerable layerData = layer.getLayer();
		
		if(layerData == null) return false;
		
		if(layerData instanceof CrossSectionLayer) return true;
		else return false;
	}

	/**
	 * The Locations section serves both map point layers and borehole datasets.
	 */
	private boolean showPoints() 
	{
		WindowLayer layer = mapWindow.getActiveLayer();
		
		if(layer == null) return false;
		 
		Layerable layerData = layer.getLayer();
		
		if(layerData == null) return false;
		
		if(layerData instanceof MapPointLayer || layerData instanceof BoreholeDataset) return true;
		else return false;
	}
	
	/**
	 * The Draw section serves drawable shape layers and phases.
	 */
	private boolean showShapes() 
	{
		WindowLayer layer = mapWindow.getActiveLayer();
		
		if(layer == null) return false;
		 
		Layerable layerData = layer.getLayer();
		
		if(layerData == null) return false;
		
		if(layerData instanceof DrawableMapShapeLayer || layerData instanceof Phase )  return true;
		else return false;
	}

	/**
	 * Adds one Location button. Its icon changes to the borehole image for borehole data, but its
	 * action stays "Location".
	 */
	private double buildPointTools(double vPos, Graphics2D g2d) 
	{
		Rectangle2D.Double pointsHeader = new Rectangle2D.Double(screenX + 3, vPos, width -6, 20);
		
		vPos += pointsHeader.getHeight() + 5;
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(pointsHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		g2d.drawString("Locations", (int)(pointsHeader.getMinX()  + 10), (int)(pointsHeader.getCenterY() + 5));
		
		// Buttons are 24-pixel squares placed 5 pixels in from the box edge. Later buttons step 30
		// pixels to the right, which leaves a 6-pixel gap.
		RoundRectangle2D.Double locationButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos , 24, 24, 4, 4); 
		this.buttons.put(locationButton, "Location");
		
		Image icon = locationIcon;
		
		if(activeLayerBoreholes()) icon = boreholeIcon;
		
		int locationIconW = icon.getWidth(null);
		int locationIconH = icon.getHeight(null);
		
		// The orange selection fill is drawn before the icon so the icon sits on top of it.
		if(this.currentAction.equalsIgnoreCase("LOCATION"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(locationButton);
		}
		
		// The icon is centred using integer halves. A 15-pixel icon in a button whose left edge is
		// 5 has its centre at 17, so it is drawn from 17 - 7 = 10.
		g2d.drawImage(icon, (int)(locationButton.getCenterX() - locationIconW/2), (int)(locationButton.getCenterY() - locationIconH/2), locationIconW, locationIconH , null);
		
		g2d.setPaint(Color.BLACK);
		g2d.draw(locationButton);
		
		// Returns the y below the button row plus a 5-pixel gap, where the next section starts.
		return (vPos + 24) + 5;
	}
	

	/**
	 * Lays out five buttons at offsets 5, 35, 65, 95 and 125. The last ends at 149, inside the
	 * 200-pixel width. The names given here are the ones mouseClicked matches, ignoring case.
	 */
	private double buildAnnotationTools(double vPos, Graphics2D g2d) 
	{
		Rectangle2D.Double annotationsHeader = new Rectangle2D.Double(screenX + 3, vPos, width -6, 20);
		
		vPos += annotationsHeader.getHeight() + 5;
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(annotationsHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		g2d.drawString("Annotations", (int)(annotationsHeader.getMinX()  + 10), (int)(annotationsHeader.getCenterY() + 5));
		
		RoundRectangle2D.Double labelButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos , 24, 24, 4, 4); 
		this.buttons.put(labelButton, "Label");
		
		Image icon = labelIcon;
		int locationIconW = icon.getWidth(null);
		int locationIconH = icon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("LABEL"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(labelButton);
		}
		
		g2d.drawImage(icon, (int)(labelButton.getCenterX() - locationIconW/2), (int)(labelButton.getCenterY() - locationIconH/2), locationIconW, locationIconH , null);
		
		g2d.setPaint(Color.BLACK);
		g2d.draw(labelButton);
				
		RoundRectangle2D.Double calloutButton = new RoundRectangle2D.Double(box.getMinX() + 35, vPos , 24, 24, 4, 4); 
		this.buttons.put(calloutButton, "Callout");
		
		Image icon2 = calloutIcon;
		int locationIconW2 = icon2.getWidth(null);
		int locationIconH2 = icon2.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("CALLOUT"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(calloutButton);
		}
				
		g2d.drawImage(icon2, (int)(calloutButton.getCenterX() - locationIconW2/2), (int)(calloutButton.getCenterY() - locationIconH2/2), locationIconW2, locationIconH2 , null);
		
		g2d.setPaint(Color.BLACK);
		
		g2d.draw(calloutButton);
		
		
		RoundRectangle2D.Double vgButton = new RoundRectangle2D.Double(box.getMinX() + 65, vPos , 24, 24, 4, 4); 
		this.buttons.put(vgButton, "Graphic");
		
		Image icon3 = vectorGraphicIcon;
		int i3w = icon3.getWidth(null);
		int i3h = icon3.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("GRAPHIC"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(vgButton);
		}
				
		g2d.drawImage(icon3, (int)(vgButton.getCenterX() - i3w/2), (int)(vgButton.getCenterY() - i3h/2), i3w, i3h , null);
		
		g2d.setPaint(Color.BLACK);
		
		g2d.draw(vgButton);
		
		
		RoundRectangle2D.Double arrowButton = new RoundRectangle2D.Double(box.getMinX() + 95, vPos , 24, 24, 4, 4); 
		this.buttons.put(arrowButton, "Arrow");
		
		Image icon4 = arrowIcon;
		int i4w = icon4.getWidth(null);
		int i4h = icon4.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("ARROW"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(arrowButton);
		}
				
		g2d.drawImage(icon4, (int)(arrowButton.getCenterX() - i4w/2), (int)(arrowButton.getCenterY() - i4h/2), i4w, i4h , null);
		
		g2d.setPaint(Color.BLACK);
		
		g2d.draw(arrowButton);
		
		
		
		RoundRectangle2D.Double shapeButton = new RoundRectangle2D.Double(box.getMinX() + 125, vPos , 24, 24, 4, 4); 
		this.buttons.put(shapeButton, "Shape");
		
		Image icon5 = shapeIcon;
		int i5w = icon5.getWidth(null);
		int i5h = icon5.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("SHAPE"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(shapeButton);
		}
				
		g2d.drawImage(icon5, (int)(shapeButton.getCenterX() - i5w/2), (int)(shapeButton.getCenterY() - i5h/2), i5w, i5h , null);
		
		g2d.setPaint(Color.BLACK);
		
		g2d.draw(shapeButton);
		
		
		return (vPos + 24) + 5;
	}

	/**
	 * True only when the active layer's data is a borehole dataset; it is used to pick the
	 * Location icon.
	 */
	private boolean activeLayerBoreholes() 
	{
		WindowLayer layer = mapWindow.getActiveLayer();
		
		if(layer == null) return false;
		 
		Layerable layerData = layer.getLayer();
		
		if(layerData == null) return false;
		
		if(layerData instanceof BoreholeDataset) return true;
		else return false;
	}

	/**
	 * A single Polyline button. It uses the same action name as the Draw section, so mouseClicked
	 * treats it the same way, including the drawing-code check.
	 */
	private double buildCrossSectionTools(double vPos, Graphics2D g2d) 
	{
		Rectangle2D.Double shapesHeader = new Rectangle2D.Double(screenX + 3, vPos, width -6, 20);
		
		vPos += shapesHeader.getHeight() + 5;
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(shapesHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		g2d.drawString("Section", (int)(shapesHeader.getMinX()  + 10), (int)(shapesHeader.getCenterY() + 5));
		
		
		RoundRectangle2D.Double polylineButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos , 24, 24, 4, 4); 
		this.buttons.put(polylineButton, "Polyline");
		
		int polylineIconW = polylineIcon.getWidth(null);
		int polylineIconH = polylineIcon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("POLYLINE"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(polylineButton);
		}
		
		g2d.drawImage(polylineIcon, (int)(polylineButton.getCenterX() - polylineIconW/2), (int)(polylineButton.getCenterY() - polylineIconH/2), polylineIconW, polylineIconH , null);
		
				
		g2d.setPaint(Color.BLACK);
		g2d.draw(polylineButton);
		
		return (vPos + 24) + 5;		
	}
	
	/**
	 * Adds the Polyline, Pen and Polygon buttons at offsets 5, 35 and 65.
	 */
	private double buildShapeTools(double vPos, Graphics2D g2d) 
	{
		Rectangle2D.Double shapesHeader = new Rectangle2D.Double(screenX + 3, vPos, width -6, 20);
		
		vPos += shapesHeader.getHeight() + 5;
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(shapesHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		g2d.drawString("Draw", (int)(shapesHeader.getMinX()  + 10), (int)(shapesHeader.getCenterY() + 5));
		
		
		RoundRectangle2D.Double polylineButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos , 24, 24, 4, 4); 
		this.buttons.put(polylineButton, "Polyline");
		
		int polylineIconW = polylineIcon.getWidth(null);
		int polylineIconH = polylineIcon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("POLYLINE"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(polylineButton);
		}
		
		g2d.drawImage(polylineIcon, (int)(polylineButton.getCenterX() - polylineIconW/2), (int)(polylineButton.getCenterY() - polylineIconH/2), polylineIconW, polylineIconH , null);
		
				
		g2d.setPaint(Color.BLACK);
		g2d.draw(polylineButton);
							
		
		RoundRectangle2D.Double penButton = new RoundRectangle2D.Double(box.getMinX() + 35, vPos , 24, 24, 4, 4); 
		this.buttons.put(penButton, "Pen");
		
		int penIconW = penIcon.getWidth(null);
		int penIconH = penIcon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("PEN"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(penButton);
		}
		
		g2d.drawImage(penIcon, (int)(penButton.getCenterX() - penIconW/2), (int)(penButton.getCenterY() - penIconH/2), penIconW, penIconH , null);
		
				
		g2d.setPaint(Color.BLACK);
		g2d.draw(penButton);
		
						
		RoundRectangle2D.Double polygonButton = new RoundRectangle2D.Double(box.getMinX() + 65, vPos , 24, 24, 4, 4); 
		this.buttons.put(polygonButton, "Polygon");
		
		int polygonIconW = polygonIcon.getWidth(null);
		int polygonIconH = polygonIcon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("POLYGON"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(polygonButton);
		}
		
		g2d.drawImage(polygonIcon, (int)(polygonButton.getCenterX() - polygonIconW/2), (int)(polygonButton.getCenterY() - polygonIconH/2), polygonIconW, polygonIconH , null);
		
				
		g2d.setPaint(Color.BLACK);
		g2d.draw(polygonButton);

		
		return (vPos + 24) + 5;		
	}
	
	/**
	 * The smoothing button's icon shows the global SessionWorkspace setting instead of following
	 * currentAction. Seed Sides is an ordinary selectable tool.
	 */
	private double buildActiveLineTools(double vPos, Graphics2D g2d) 
	{
		Rectangle2D.Double editHeader = new Rectangle2D.Double(screenX + 3, vPos, width -6, 20);
		
		vPos += editHeader.getHeight() + 5;
		
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.fill(editHeader);
		
		g2d.setPaint(Color.DARK_GRAY);
		g2d.drawString("Edit", (int)(editHeader.getMinX()  + 10), (int)(editHeader.getCenterY() + 5));
		
		
		RoundRectangle2D.Double smoothButton = new RoundRectangle2D.Double(box.getMinX() + 5, vPos , 24, 24, 4, 4); 
		this.buttons.put(smoothButton, "Smooth Edit");
		
		Image smoothIcon = smoothIcon_OFF;
		
		if(SessionWorkspace.isLineSmoothingOn())  smoothIcon = smoothIcon_ON;
		
		int smoothIconW = smoothIcon.getWidth(null);
		int smoothIconH = smoothIcon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("Smooth Edit"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(smoothButton);
		}
		
		g2d.drawImage(smoothIcon, (int)(smoothButton.getCenterX() - smoothIconW/2), (int)(smoothButton.getCenterY() - smoothIconH/2), smoothIconW, smoothIconH , null);
		
		g2d.setPaint(Color.BLACK);
		g2d.draw(smoothButton);
		
		
		RoundRectangle2D.Double sideButton = new RoundRectangle2D.Double(box.getMinX() + 35, vPos , 24, 24, 4, 4); 
		this.buttons.put(sideButton, "Seed Sides");
		
		int seedIconW = seedIcon.getWidth(null);
		int seedIconH = seedIcon.getHeight(null);
		
		if(this.currentAction.equalsIgnoreCase("SEED SIDES"))
		{
			g2d.setPaint(Color.ORANGE);
			g2d.fill(sideButton);
		}
		
		g2d.drawImage(seedIcon, (int)(sideButton.getCenterX() - seedIconW/2), (int)(sideButton.getCenterY() - seedIconH/2), seedIconW, seedIconH , null);
		
				
		g2d.setPaint(Color.BLACK);
		g2d.draw(sideButton);
		
		
		return (vPos + 24) + 5;		
	}

	/**
	 * Factory method; the constructor is private.
	 */
	public static FloatingPalette newInstance(MapPanel mapPanel, MapWindow mapWindow)
	{
		return new FloatingPalette(mapPanel, mapWindow);
	}

	/**
	 * Sets active only when the event point lies in the header from the last render. It ignores
	 * calls made before the first render.
	 */
	public void checkActive(MouseEvent e) 
	{
		if(e == null || header == null) return;
		  
		Point2D.Double me = new Point2D.Double(e.getX(), e.getY());
		
		active = header.contains(me);

	}

	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * The compound assignment truncates to int each time, so 10 += 2.7 gives 12. Going past the
	 * panel edge is corrected at the next render.
	 */
	public void translate(double deltaX, double deltaY) 
	{
	
		this.screenX += deltaX;
		this.screenY += deltaY;

	}

	public void setActive(boolean b)
	{
		this.active  = b;		
	}

	/**
	 * Tests the box from the last render, so the Edit section's extra height is included when it
	 * is showing.
	 */
	public boolean mouseInPalette(MouseEvent e) 
	{
		if(box == null) return false;	
		
		Point2D.Double me = new Point2D.Double(e.getX(), e.getY());
		
		return box.contains(me);
	}

	/**
	 * A click on the close cross clears the tool, clears the window's active layer and repaints.
	 * The same click is then also tested against the buttons.
	 */
	public void mouseClicked(MouseEvent e) 
	{
		
		if(killBox!=null)
		{
			if(killBox.contains(e.getPoint()))
			{
				this.toggleOff();
				this.mapWindow.setActiveLayer(null);
				this.mapPanel.refreshGraphics();
			}
		}
			
		// The first button shape containing the click decides the action, and the loop stops
		// there.
		for(Shape s : this.buttons.keySet())
		{
			if(s.contains(e.getPoint()))
			{
				
				String action = this.buttons.get(s);
				
				
				// Each tool branch follows one pattern. Clicking the selected tool turns it off.
				// Otherwise drawing tools first run checkDrawingCode, then record the action and
				// switch the map window's mode.
				if(action.equalsIgnoreCase("POLYLINE"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();
					}
					else
					{	
						// A return here leaves currentAction and the mode unchanged when the user
						// cancels the dialog.
						if(this.checkDrawingCode()) return;
						
						this.currentAction = action;
						this.mapWindow.setPolylineMode();
					}	
				}
				else if (action.equalsIgnoreCase("PEN"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();
					}
					else
					{	
						if(this.checkDrawingCode()) return;
						
						this.currentAction = action;
						this.mapWindow.setPenMode();
					}
				}
				else if(action.equalsIgnoreCase("POLYGON"))
				{					
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						if(this.checkDrawingCode()) return;
						
						this.currentAction = action;
						this.mapWindow.setPolygonMode();
					}
				}
				else if(action.equalsIgnoreCase("RECTANGLE"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						if(this.checkDrawingCode()) return;
						
						this.currentAction = action;
						this.mapWindow.setRectangleMode();
					}
				}
				
				else if(action.equalsIgnoreCase("ELLIPSE"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						if(this.checkDrawingCode()) return;
						this.currentAction = action;
						this.mapWindow.setEllipseMode();
					}
				}
				else if (action.equalsIgnoreCase("LOCATION"))
				{
					
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setLocaMode();
					}
				}
				else if (action.equalsIgnoreCase("SMOOTH EDIT"))
				{
					// Flips the global line-smoothing setting without touching currentAction. The
					// next render shows the matching icon.
					SessionWorkspace.toggleLineSmoothing();
				}
				else if (action.equalsIgnoreCase("SEED SIDES"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setSideSeedMode();
					}
					
				}
				else if (action.equalsIgnoreCase("LABEL"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setLabelMode();
					}
					
				}
				else if (action.equalsIgnoreCase("CALLOUT"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setCalloutMode();
					}
					
				}
				else if (action.equalsIgnoreCase("GRAPHIC"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setPictureMode();
					}
					
				}
				else if (action.equalsIgnoreCase("ARROW"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setArrowMode();
					}
					
				}
				else if (action.equalsIgnoreCase("SHAPE"))
				{
					if(this.currentAction.equalsIgnoreCase(action))
					{
						toggleOff();		
					}
					else
					{	
						this.currentAction = action;
						this.mapWindow.setShapeMode();
					}
					
				}
				break;
			}
		}
		
		
	}

	/**
	 * Returns true only when the user picks Cancel. On a drawable shape layer that has not been
	 * asked yet, and whose active drawing code is not "SHAPE", it asks once. NO names new lines
	 * "SHAPE", while YES or closing the dialog colours the layer by GEOLOGY. Every path except
	 * Cancel marks the layer as asked, including non-shape layers. After a Cancel the question
	 * comes up again on the next click.
	 */
	private boolean checkDrawingCode() 
	{
		if(mapWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer)
		{
			
			if(!mapWindow.getActiveLayer().getAuxiliaryAttributes().getAttributeValue("ACTIVE_GEOLOGY_ASKED").equalsIgnoreCase("TRUE"))
			{
										
				if(!SessionWorkspace.getActiveDrawingCode().equalsIgnoreCase("SHAPE"))
				{
								
					
					int choice = JOptionPane.showConfirmDialog(mapPanel, "Looks like there is a geology drawing code active. \nThis shape will be given this geology attribute. \nWould you like to keep this attribute?\n(You will not be asked again)"
							+ 				"\n\nYES - Keep Geology (Colour field will be altered)\nNO - No attribution\nCANCEL- Cancel Drawing", "Drawing Geology", 
							JOptionPane.YES_NO_CANCEL_OPTION, 
							JOptionPane.WARNING_MESSAGE);
					
					if(choice == JOptionPane.NO_OPTION)
					{
						//No geology attribution for the new shape
						SessionWorkspace.setNewLineName("SHAPE");
					}
					else if(choice == JOptionPane.CANCEL_OPTION) return true;
					else
					{
						//Keep the geology and colour the layer by it
						mapWindow.getActiveLayer().getAuxiliaryAttributes().setAttributeValue("COLOUR_FIELD", "GEOLOGY");
					}
				}
				
			}
			
		}
		
		mapWindow.getActiveLayer().getAuxiliaryAttributes().setAttributeValue("ACTIVE_GEOLOGY_ASKED", "TRUE");
		
		return false;
	}

	/**
	 * Clears the selected tool, returns the window to default mode and repaints. reset and the
	 * close cross use it too.
	 */
	void toggleOff() 
	{
		this.currentAction = "";
		this.mapWindow.setDefaultMode();
		this.mapPanel.refreshGraphics();
	}

	/**
	 * Inside the palette, every move repaints so the hover highlight follows the mouse, but
	 * opacity changes only on entry. Outside, it repaints only once, when leaving, and clears
	 * lastMousePos so no button stays highlighted.
	 */
	public void mouseMoved(MouseEvent e) 
	{
		if(mouseInPalette(e))
		{
			if(!prevMouseInPalette)
			{
				this.opacity = 0.9f;
				this.prevMouseInPalette = true;
			}
			
			mapPanel.refreshGraphics();
			this.lastMousePos = new Point2D.Double(e.getX(), e.getY()); 
		}
		else
		{
			if(prevMouseInPalette)
			{
				this.opacity = 0.7f;
				this.prevMouseInPalette = false;
				mapPanel.refreshGraphics();
			}
			this.lastMousePos = null;  
		}
		
	}

	/**
	 * Turns off any selected tool and restores default mode.
	 */
	public void reset() {
		toggleOff();
	
	}
	

}
