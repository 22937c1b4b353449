/*
 * Draws the layer list of a section window as a stack of fixed-height rows and turns mouse input
 * on those rows into changes to the window's layer configuration. Each paint reads the layers from
 * the controlling window's configuration and rebuilds the maps from on-screen shapes to layers.
 * Every mouse handler hit-tests against those maps, so input acts on what the last paint drew.
 * Clicks toggle visibility, remove layers, open settings or filter dialogs, toggle the slider
 * layer or select the active layer; dragging a slider handle sets transparency, and dragging a row
 * and releasing it re-orders the layers. Right clicks open popup menus, either for one layer or
 * for creating new shape and annotation layers, and most changes end in refresh, which repaints
 * this panel and, unless told not to, the controlling window.
 */
package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MarkersProfileLayer;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * Panel managing a list of layer objects
 *
 */
public class ProfileLayerControl extends JPanel implements MouseListener, MouseMotionListener {

	  // layer images
	  private Image csIcon = ResourceLoader.getInstance().getImage("cs.gif");
	  /**
	   * Icons drawn at the left of each row; paintComponent picks one from the runtime type of the
	   * row's layer, and proIcon marks the annotation menu item.
	   */
	  private Image bhIcon = ResourceLoader.getInstance().getImage("boreholes.gif");
	  private Image imIcon = ResourceLoader.getInstance().getImage("image.gif");
	  private Image grIcon = ResourceLoader.getInstance().getImage("grid.gif");
	  private Image gratIcon = ResourceLoader.getInstance().getImage("gridgraticule.gif");
	  private Image lmIcon = ResourceLoader.getInstance().getImage("feature.gif");
	  private Image rmIcon = ResourceLoader.getInstance().getImage("roadmap.gif");
	  private Image sbIcon = ResourceLoader.getInstance().getImage("site.gif");
	  private Image wmsIcon = ResourceLoader.getInstance().getImage("wms.gif");
	  private Image allsortIcon = ResourceLoader.getInstance().getImage("allsort.gif");
	  private Image shapesIcon = ResourceLoader.getInstance().getImage("shapes.gif");
	  private Image phaseIcon = ResourceLoader.getInstance().getImage("phases.gif");
	  private Image terrainIcon = ResourceLoader.getInstance().getImage("terrain.gif");
	  private Image magnetIcon = ResourceLoader.getInstance().getImage("magnet.gif");
	  private Image labelIcon = ResourceLoader.getInstance().getImage("label.gif");
	  private ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));
	  
	  // Hover point
	  private Point hoverPoint;
	  /**
	   * Label for the button under the pointer, chosen during paint from whichever button contains
	   * hoverPoint; reset to null at the start of every paint.
	   */
	  private String hoverText = null;
	  
	  // Row height
	  private static int rowHeight = 45;
	  
	  // Maps to store the check box areas
	  private Map<RoundRectangle2D.Double, ProfileWindowLayer> checkboxAreas = new HashMap<RoundRectangle2D.Double, ProfileWindowLayer>();
	  // Maps to store delete buttons
	  private Map<RoundRectangle2D.Double, ProfileWindowLayer> deleteButtonAreas = new HashMap<RoundRectangle2D.Double, ProfileWindowLayer>();
	  // Map of settings buttons
	  private Map<RoundRectangle2D.Double, ProfileWindowLayer> settingsButtonAreas = new HashMap<RoundRectangle2D.Double, ProfileWindowLayer>();
	  // Map of filter buttons
	  private Map<RoundRectangle2D.Double, ProfileWindowLayer> filterButtonAreas = new HashMap<RoundRectangle2D.Double, ProfileWindowLayer>();
	  // Map of slide buttons
	  private Map<RoundRectangle2D.Double, ProfileWindowLayer> sliderButtonAreas = new HashMap<RoundRectangle2D.Double, ProfileWindowLayer>();
	  // Rectangle areas of a row, by layer
	  private Map<Rectangle2D.Double, ProfileWindowLayer> rowAreas = new HashMap<Rectangle2D.Double, ProfileWindowLayer>();
	  // Rectangle map of transparency slider bars
	  private Map<RoundRectangle2D.Double, ProfileWindowLayer> sliderBarAreas = new HashMap<RoundRectangle2D.Double, ProfileWindowLayer>();
	    
	  // The active layer handled by this control
	  private ProfileWindowLayer activeLayer;
	  /**
	   * Layer whose transparency handle was last pressed: set in mousePressed, read by
	   * mouseDragged, drawn orange while set, and cleared on release or on a row click.
	   */
	  private ProfileWindowLayer activeBarLayer;
	  // The previous point of the mouse
	  private Point prevMouse;
	   
	  // Width of transparency slider
	  private int sliderWidth = 75;
	  
	  // The parent window
	  private SectionWindow controllingWindow;
	  
	  // Draggable layer during row re-ordering
	  private ProfileWindowLayer draggableLayer;
	  /**
	   * Copy of the pressed row's rectangle, moved only vertically during a drag and painted as a
	   * translucent overlay; null when no row drag is under way.
	   */
	  private Rectangle2D.Double draggableBox;
	  
	  // X position of the transparency slider
	  private int sliderXPos;
	  
	  /**
	   * Private, so instances come from newInstance; the panel listens to its own mouse events,
	   * and all of them depend on the hit maps filled by paintComponent.
	   */
	  private ProfileLayerControl(SectionWindow mw){
		  controllingWindow = mw;
		  
		  addMouseListener(this);
		  addMouseMotionListener(this);
	  }
	  
	  /**
	   * The window passed in supplies the layer configuration and receives the refresh,
	   * slider-layer, palette and active-line calls made by this control.
	   */
	  public static ProfileLayerControl newInstance(SectionWindow mw){
		  return new ProfileLayerControl(mw);
	  }
	  
	  /** Override to paint. */
	  @Override
	  public void paintComponent(Graphics g) {
		// The graphics is cast to Graphics2D for the strokes, gradients, composites and shape
		// filling used below.
		Graphics2D g2d = (Graphics2D)g;
		
		// remember the rendering hints
		RenderingHints defaultHints = g2d.getRenderingHints();
	    // Anti-aliasing is switched on only around the rounded shapes and lines, and the saved
	    // default hints are put back afterwards so icons and text draw with the component's
	    // original settings.
	    RenderingHints antiAlias = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    
		// Clear all of the maps
		checkboxAreas.clear();
		// Every hit map is rebuilt from scratch below, so shapes from an earlier layout, such as a
		// deleted row or a different panel width, can no longer be matched by a click.
		deleteButtonAreas.clear();
		settingsButtonAreas.clear();
		filterButtonAreas.clear();
		sliderButtonAreas.clear();
		sliderBarAreas.clear();
		rowAreas.clear();
		
		hoverText = null;
		
		int numLayers = 0;
		// With no layers nothing at all is drawn and every map stays empty, so every mouse handler
		// finds no hit.
		if(controllingWindow.getWindowConfiguration().hasLayers()){
			numLayers = controllingWindow.getWindowConfiguration().getLayers().size();
			
			int newHeight = rowHeight * numLayers;
			int w = getWidth();
			int h = getHeight();
			// Label text must end 50 px before the right edge, leaving room for the two columns of
			// 16 px buttons at w-44 and w-22.
			int maxTextPos = w-50;
			// Set the background
			Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, w, h);
			g2d.setPaint(Color.WHITE);
			g2d.fill(bg);
						
			// All of the rows are the same size. They all have a check box, 
			// a delete button and an edit button.
			// Variables to determine the position of the items withing the row
			int checkSize = 24;
			int buttonSize = 16;
			int rowIndex = 0;
			
			// Rows are laid out top to bottom in configuration order; row n spans y = n*45 to
			// n*45+45, so the third row (index 2) spans 90 to 135 and its centre is at 112.
			for(Iterator<ProfileWindowLayer> i = controllingWindow.getWindowConfiguration().getLayers().iterator(); i.hasNext();){
				// Y coordinate to start for the row
				int rowTopY = rowIndex * rowHeight;
				// Y coordinate to fill the row to
				int rowBottomY = rowTopY + rowHeight;
				// Y coordinate to draw the items at
				
				int rowCentreY = rowTopY + (rowHeight / 2);
				
				ProfileWindowLayer layer = i.next();
				
				// Row box
				Rectangle2D.Double rowBox = new Rectangle2D.Double(0, rowTopY, w, rowHeight-1);
				// The row box is one pixel shorter than the row pitch, so a point on the last
				// pixel line of a row falls in no row and is ignored by clicks, drags and drops.
				rowAreas.put(rowBox, layer);
				
				// Use the box center x as paint reference
				Point2D.Double gpP1 = new Point2D.Double(rowBox.getCenterX(), rowBox.getMinY());
				Point2D.Double gpP2 = new Point2D.Double(rowBox.getCenterX(), rowBox.getMaxY());
				// Even rows get a grey gradient and odd rows a light blue one, each running from
				// the top of the row down to white at its bottom; the active layer's row is
				// overridden with orange.
				if(rowIndex%2==0){
					Paint gp = new GradientPaint(gpP1, new Color(225, 225, 225), gpP2, Color.WHITE);					
					g2d.setPaint(gp);
				}else{
					Paint gp = new GradientPaint(gpP1, new Color(205, 230, 247), gpP2, Color.WHITE);
					g2d.setPaint(gp);
				}
				
				if(layer==activeLayer){
					Paint gp = new GradientPaint(gpP1, Color.ORANGE, gpP2, Color.WHITE);
					g2d.setPaint(gp);
				}
				
				// The rounded fill uses 10 px corner arcs, and anti-aliasing keeps those corners
				// smooth.
				g2d.setRenderingHints(antiAlias);
				RoundRectangle2D.Double rowBoxRound = new RoundRectangle2D.Double(rowBox.getX(), rowBox.getY(), rowBox.getWidth(), rowBox.getHeight(), 10, 10);
				g2d.fill(rowBoxRound);
				
				// Place the check box
				RoundRectangle2D.Double checkBox = new RoundRectangle2D.Double(10, rowCentreY - (checkSize/2), checkSize, checkSize, 6, 6);
				// Set the area in the map
				checkboxAreas.put(checkBox, layer);
				g2d.setRenderingHints(antiAlias);
				g2d.setPaint(Color.WHITE);
				g2d.fill(checkBox);
				g2d.setPaint(Color.BLACK);
				g2d.draw(checkBox);
				
				// The tick is two 2 px strokes inset by 4 px: for the 24 px box at x 10 it runs
				// from (14, top+12) down to (18, bottom-4) and then up to (30, top+4).
				if(layer.isVisible()){
					// Draw the check mark
					g2d.setStroke(new BasicStroke(2f));
					g2d.setColor(new Color(62, 128, 24));					
					double checkMargin = 4.0;
					Line2D.Double tickA = new Line2D.Double(checkBox.getMinX() + checkMargin, checkBox.getMinY() + checkSize/2, checkBox.getMinX() + checkMargin*2, checkBox.getMaxY() - checkMargin);
					Line2D.Double tickB = new Line2D.Double(checkBox.getMinX() + checkMargin*2, checkBox.getMaxY() - checkMargin, checkBox.getMaxX() - checkMargin, checkBox.getMinY() + checkMargin);
					g2d.draw(tickA);
					g2d.draw(tickB);
					g2d.setStroke(new BasicStroke(1));
				}
				
				g2d.setRenderingHints(defaultHints);
				
				int iconYPos = (int) (rowBox.getMinY() + 5);
				
				// sliderXPos works out the same for every row (10 + 24 + 15 = 49) and is kept in
				// the field because mouseDragged maps pointer x back to a transparency with it;
				// before the first paint it is 0.
				sliderXPos = (int) (checkBox.getMaxX() + 15);
				
				// The icon sits 5 px left of the slider start, at x 44, with its top 5 px below
				// the row top. In the type tests below the first matching instanceof wins, so
				// their order decides the icon for an object of several of these types, and
				// anything unmatched gets allsortIcon.
				int iconXPos = sliderXPos - 5;
				
				// Draw the icon for the layer
				if(layer.getLayer() instanceof ProfileGeologyLayer){
					int iw = csIcon.getWidth(null);
					int ih = csIcon.getHeight(null);
					g2d.drawImage(csIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof ProfileBoreholeLayer){
					int iw = bhIcon.getWidth(null);
					int ih = bhIcon.getHeight(null);
					g2d.drawImage(bhIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof VerticalRegisteredImage){
					int iw = imIcon.getWidth(null);
					int ih = imIcon.getHeight(null);
					g2d.drawImage(imIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof GraticuleLayer){
					int iw = gratIcon.getWidth(null);
					int ih = gratIcon.getHeight(null);
					g2d.drawImage(gratIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof LayerModel){
					int iw = lmIcon.getWidth(null);
					int ih = lmIcon.getHeight(null);
					g2d.drawImage(lmIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof ProfileShapeLayer){
					int iw = shapesIcon.getWidth(null);
					int ih = shapesIcon.getHeight(null);
					g2d.drawImage(shapesIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof Phase){
					int iw = phaseIcon.getWidth(null);
					int ih = phaseIcon.getHeight(null);
					g2d.drawImage(phaseIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof TerrainProfileLayer){
					int iw = terrainIcon.getWidth(null);
					int ih = terrainIcon.getHeight(null);
					g2d.drawImage(terrainIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof AnnotationCollection){
					int iw = labelIcon.getWidth(null);
					int ih = labelIcon.getHeight(null);
					g2d.drawImage(labelIcon, iconXPos, iconYPos, iw, ih, null);
				}else if(layer.getLayer() instanceof MarkersProfileLayer){
					int iw = magnetIcon.getWidth(null);
					int ih = magnetIcon.getHeight(null);
					g2d.drawImage(magnetIcon, iconXPos, iconYPos, iw, ih, null);	
				}else if(layer.getLayer() instanceof Grid2DDataObject){					
					int iw = grIcon.getWidth(null);
					int ih = grIcon.getHeight(null);					
					g2d.drawImage(grIcon, iconXPos, iconYPos, iw, ih, null);
				}else{
					int iw = allsortIcon.getWidth(null);
					int ih = allsortIcon.getHeight(null);
					g2d.drawImage(allsortIcon, iconXPos, iconYPos, iw, ih, null);
				}
				
				// Trim the text accordingly
				int textStartPos = iconXPos + 22;
				// Text starts 22 px right of the icon, at x 66, so in a 300 px wide panel the
				// label may use 250 - 66 = 184 px.
				int textSpace = maxTextPos - textStartPos;
				String adjustedLabel = layer.getLabel();
				int strWidth = g2d.getFontMetrics().stringWidth(adjustedLabel);
				// A label that is too wide is cut by growing a prefix one character at a time
				// until the prefix is wider than the space less 10 px, then appending two dots;
				// the full label is already wider than that limit, so for a non-empty label the
				// loop stops no later than at its full length.
				if(strWidth > textSpace){
					boolean space = true;
					int c=1;
					while(space){
						String testStr = layer.getLabel().substring(0, c);
						int tmpStrWidth = g2d.getFontMetrics().stringWidth(testStr);
						adjustedLabel = testStr;
						if(tmpStrWidth > textSpace - 10){
							adjustedLabel += "..";
							break;
						}
						c++;
					}
				}
				
				// The label baseline is 17 px below the row top, which keeps the text in the upper
				// half of the row, above the slider track at rowBottomY-12.
				g2d.setPaint(Color.BLACK);
				
				// Draw the text
				g2d.drawString(adjustedLabel, iconXPos + 22, rowTopY + 17);
				
				
				// Transparency is read as a percentage and drawn reversed along the 75 px track: 0
				// puts the handle at the right end (x 124), 100 puts it at the left end (x 49),
				// and 40 puts it at 49 + 75 - 30 = 94.
				int trans = layer.getTransparency();
				Line2D.Double slider = new Line2D.Double(sliderXPos, rowBottomY-12, sliderXPos + sliderWidth, rowBottomY-12);
				g2d.draw(slider);
				double sliderBarPos = sliderXPos + (sliderWidth-((double)(sliderWidth*trans))/100.0);
				// The handle is 10 x 15 px, centred horizontally on the computed position, and
				// runs from 19 px to 4 px above the row bottom, so it crosses the track; its shape
				// is stored so that mousePressed can start a drag on it.
				RoundRectangle2D.Double sliderBar = new RoundRectangle2D.Double(sliderBarPos-5, rowBottomY-19, 10, 15, 6, 6);
				sliderBarAreas.put(sliderBar, layer);
				// The handle is green by default and orange while it is the one being dragged.
				g2d.setColor(new Color(62, 128, 24));
				if(activeBarLayer == layer){
					g2d.setPaint(Color.ORANGE);
				}
				g2d.setRenderingHints(antiAlias);
				g2d.fill(sliderBar);
				g2d.setRenderingHints(defaultHints);
							
				// Draw the slide button				
				double sliderButtonMargin = 5;				
				// The four 16 px buttons form a 2 x 2 block at the right: settings (w-44) and
				// filter (w-22) end 2 px above the row centre, while the slider toggle (w-44) and
				// delete (w-22) start 2 px below it.
				RoundRectangle2D.Double sliderButton
				  = new RoundRectangle2D.Double(w-44, rowCentreY + 2, buttonSize, buttonSize, 4,4);
				sliderButtonAreas.put(sliderButton, layer);
				
				g2d.setRenderingHints(antiAlias);
				
				g2d.setPaint(Color.WHITE);
				g2d.fill(sliderButton);
				g2d.setPaint(Color.BLACK);
				g2d.draw(sliderButton);
				
				//Draw left pointing triangle		
				GeneralPath tri1 = new GeneralPath();
				// Two triangles point outwards from the button centre; they are filled orange when
				// the window reports this layer as its slider layer, and otherwise they are only
				// outlined.
				tri1.moveTo(sliderButton.getMinX()+2, sliderButton.getCenterY());
				tri1.lineTo(sliderButton.getCenterX()-1, sliderButton.getMinY()+3);
				tri1.lineTo(sliderButton.getCenterX()-1, sliderButton.getMaxY()-3);
				tri1.closePath();
				
				//Draw right pointing triangle
				GeneralPath tri2 = new GeneralPath();
				tri2.moveTo(sliderButton.getMaxX()-2, sliderButton.getCenterY());
				tri2.lineTo(sliderButton.getCenterX()+1, sliderButton.getMinY()+3);
				tri2.lineTo(sliderButton.getCenterX()+1, sliderButton.getMaxY()-3);
				tri2.closePath();
				
				if(controllingWindow.isInSliderLayer(layer)){
					g2d.setPaint(Color.ORANGE);
					g2d.fill(tri1);
					g2d.fill(tri2);
				}
				g2d.setPaint(Color.BLACK);
				g2d.draw(tri1);
				g2d.draw(tri2);
				
				g2d.setRenderingHints(defaultHints);
				
				// Draw the filter button
				
				RoundRectangle2D.Double filterButton
				  = new RoundRectangle2D.Double(w-22, rowCentreY - (buttonSize+2), buttonSize, buttonSize, 4,4);
				filterButtonAreas.put(filterButton, layer);
				g2d.setRenderingHints(antiAlias);
				g2d.setPaint(Color.WHITE);
				g2d.fill(filterButton);
				g2d.setPaint(Color.BLACK);
				g2d.draw(filterButton);
				
				// Draw filter icon
				GeneralPath filterIcon = new GeneralPath();
				// Funnel shape: a full-width top edge narrows to a 4 px wide stem that runs from
				// the centre down to 2 px above the bottom.
				filterIcon.moveTo(filterButton.getMinX()+2, filterButton.getMinY()+2);
				filterIcon.lineTo(filterButton.getMaxX()-2, filterButton.getMinY()+2);
				filterIcon.lineTo(filterButton.getCenterX()+2, filterButton.getCenterY());
				filterIcon.lineTo(filterButton.getCenterX()+2, filterButton.getMaxY()-2);
				filterIcon.lineTo(filterButton.getCenterX()-2, filterButton.getMaxY()-2);
				filterIcon.lineTo(filterButton.getCenterX()-2, filterButton.getCenterY());
				filterIcon.closePath();
				g2d.setPaint(Color.GRAY);
				g2d.fill(filterIcon);
				g2d.setRenderingHints(defaultHints);
				
				// Draw the settings button				
				RoundRectangle2D.Double settingsButton
				  = new RoundRectangle2D.Double(w-44, rowCentreY - (buttonSize+2), buttonSize, buttonSize, 4,4);
				settingsButtonAreas.put(settingsButton, layer);
				g2d.setRenderingHints(antiAlias);
				g2d.setPaint(Color.WHITE);
				g2d.fill(settingsButton);
				g2d.setPaint(Color.BLACK);
				g2d.draw(settingsButton);
				
				g2d.setRenderingHints(defaultHints);
				
				// Three 2 px green bars sit at a quarter, half and three quarters of the 16 px
				// button height (4, 8 and 12 px down), each inset 5 px from both sides.
				double hamburgerSpacing = settingsButton.getHeight() / 4.0;				
				double hamburgerY = hamburgerSpacing;
				double settingsButtonMargin = 5.0;
				Line2D.Double hamburgerA = new Line2D.Double(settingsButton.getMinX()+settingsButtonMargin, settingsButton.getMinY()+hamburgerY, settingsButton.getMaxX()-settingsButtonMargin, settingsButton.getMinY()+hamburgerY);
				hamburgerY += hamburgerSpacing;
				Line2D.Double hamburgerB = new Line2D.Double(settingsButton.getMinX()+settingsButtonMargin, settingsButton.getMinY()+hamburgerY, settingsButton.getMaxX()-settingsButtonMargin, settingsButton.getMinY()+hamburgerY);
				hamburgerY += hamburgerSpacing;
				Line2D.Double hamburgerC = new Line2D.Double(settingsButton.getMinX()+settingsButtonMargin, settingsButton.getMinY()+hamburgerY, settingsButton.getMaxX()-settingsButtonMargin, settingsButton.getMinY()+hamburgerY);
				
				g2d.setPaint(new Color(62,128,24));
				g2d.setStroke(new BasicStroke(2f));
				g2d.draw(hamburgerA);
				g2d.draw(hamburgerB);
				g2d.draw(hamburgerC);
				g2d.setStroke(new BasicStroke(1f));
				
				// Draw the delete button				
				RoundRectangle2D.Double deleteButton
				  = new RoundRectangle2D.Double(w-22, rowCentreY + 2, buttonSize, buttonSize, 4,4);
				deleteButtonAreas.put(deleteButton, layer);
				g2d.setRenderingHints(antiAlias);
				g2d.setPaint(Color.WHITE);
				g2d.fill(deleteButton);
				g2d.setPaint(Color.BLACK);
				g2d.draw(deleteButton);
				
				// The red cross is two diagonals inset 3 px from the button corners.
				Line2D.Double c1 = new Line2D.Double(deleteButton.getMinX()+3, deleteButton.getMinY()+3,
					                                 deleteButton.getMaxX()-3, deleteButton.getMaxY()-3);
				Line2D.Double c2 = new Line2D.Double(deleteButton.getMinX()+3, deleteButton.getMaxY()-3,
						                             deleteButton.getMaxX()-3, deleteButton.getMinY()+3);
		
			    g2d.setStroke(new BasicStroke(2f));
			    g2d.setPaint(Color.RED);
			    g2d.draw(c1);
			    g2d.draw(c2);
			    g2d.setStroke(new BasicStroke(1f));
			    
			    g2d.setRenderingHints(defaultHints);
			    
			    // The drag overlay is painted only in the last iteration, after the final row, so
			    // it stays on top of every row; its position comes from draggableBox, which
			    // mouseDragged moves.
			    if(draggableBox != null && !i.hasNext()){
			    	// The half-opaque fill lets the rows beneath show through, and the composite
			    	// is set back to fully opaque so that later drawing is not faded.
			    	g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));				    
			    	g2d.setColor(new Color(62,128,24));
			    	g2d.fill(draggableBox);
			    	g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			    	
			    	// Write some text.
			    	String dragLabel = "DRAG TO RE-ORDER";
			    	int labelWidth2 = g2d.getFontMetrics().stringWidth(dragLabel);
			    	
			    	g2d.setPaint(Color.WHITE);
			    	// The text is centred horizontally on the box, with its baseline half a font
			    	// height below the box centre.
			    	g2d.drawString(dragLabel, (int) (draggableBox.getCenterX() - (labelWidth2/2)), 
			    		                      (int) (draggableBox.getCenterY() + (g2d.getFontMetrics().getHeight()/2)));			    	
			    }			    
			    
				
				// Increment the row
				rowIndex++;
			}
			
			// Draw the hover label, if applicable
			if(hoverPoint != null){				
				// The hover label is looked up in a fixed order (settings, delete, slider toggle,
				// filter), and the first button containing the pointer wins; check boxes, slider
				// handles and plain rows give no label.
				for(Iterator<RoundRectangle2D.Double> i = settingsButtonAreas.keySet().iterator(); i.hasNext();){
					RoundRectangle2D.Double r = i.next();
					if(r.contains(hoverPoint)){
						hoverText = "Settings";
						break;
					}
				}
				if(hoverText == null){
					for(Iterator<RoundRectangle2D.Double> i = deleteButtonAreas.keySet().iterator(); i.hasNext();){
						RoundRectangle2D.Double r = i.next();
						if(r.contains(hoverPoint)){
							hoverText = "Delete";
							break;
						}
					}
				}
				if(hoverText == null){
					for(Iterator<RoundRectangle2D.Double> i = sliderButtonAreas.keySet().iterator(); i.hasNext();){
						RoundRectangle2D.Double r = i.next();
						if(r.contains(hoverPoint)){
							hoverText = "Toggle slider layer";
							break;
						}
					}
				}
				if(hoverText == null){
					for(Iterator<RoundRectangle2D.Double> i = filterButtonAreas.keySet().iterator(); i.hasNext();){
						RoundRectangle2D.Double r = i.next();
						if(r.contains(hoverPoint)){
							hoverText = "Filter";
							break;
						}
					}
				}
				if(hoverText != null){
					// Draw a text label over the top					
					int labelWidth = g2d.getFontMetrics().stringWidth(hoverText);
					// The label is placed to the left of the pointer, ending 10 px before it, with
					// its baseline 20 px below; its box is padded 5 px on each side and is 20 px
					// tall, starting one font height above the baseline.
					double labelXPos = hoverPoint.getX()-(labelWidth)-10;
					double labelYPos = hoverPoint.getY() + 20;
					// Box
					Rectangle2D.Double box = new Rectangle2D.Double(labelXPos-5, labelYPos-g2d.getFontMetrics().getHeight(), labelWidth+10, 20);
					g2d.setPaint(new Color(255,255,225));
					g2d.fill(box);
					g2d.setPaint(Color.BLACK);
					g2d.draw(box);
					g2d.drawString(hoverText, (int) (labelXPos), (int)(labelYPos));
				}
			}	
			
		   }
		  
		 }
	  
	  /**
	   * Hit tests run in a fixed order (check box, delete, settings, slider toggle, filter, then
	   * the row itself), and the first shape containing the point handles the click and returns,
	   * so a button drawn inside a row takes precedence over row selection. The button actions
	   * respond to any mouse button.
	   */
	  public void mouseClicked (MouseEvent e){
		  // Find which button was clicked
		  // Check for check
		  if(!checkboxAreas.isEmpty()){
			  for(Iterator<RoundRectangle2D.Double> i = checkboxAreas.keySet().iterator(); i.hasNext();){
				  RoundRectangle2D.Double r = i.next();
				  if(r.contains(e.getPoint())){
					  // This is the box we need
					  ProfileWindowLayer w = checkboxAreas.get(r);
					  // Toggling visibility also refreshes the controlling window, so the section
					  // drawing shows or hides the layer.
					  w.setVisible(!w.isVisible());
					  refresh();
					  return;
				  }
			  }
		  }
		  
		  // Check for delete
		  if(!deleteButtonAreas.isEmpty()){
			  for(Iterator<RoundRectangle2D.Double> i = deleteButtonAreas.keySet().iterator(); i.hasNext();){
			  	  RoundRectangle2D.Double r = i.next();
			  	  if(r.contains(e.getPoint())){
			  		  // This is the box we need
			  		  ProfileWindowLayer w = deleteButtonAreas.get(r);
			  		  // The selection is cleared first so that it does not point at a layer that
			  		  // has left the configuration. This button only takes the layer out of this
			  		  // window's configuration; the cross section keeps it.
			  		  if(activeLayer == w)
			  		      activeLayer = null;
			  		  
			  		  controllingWindow.getWindowConfiguration().removeLayer(w);
			  		  refresh();
			  		  return;
			  	  }
			  }
		  }
		  
		  // Check for settings button
		  if(!settingsButtonAreas.isEmpty()){
			  for(Iterator<RoundRectangle2D.Double> i = settingsButtonAreas.keySet().iterator(); i.hasNext();){
			  	RoundRectangle2D.Double r = i.next();
			  	if(r.contains(e.getPoint())){
			  		// This is the box we need
			  		ProfileWindowLayer w = settingsButtonAreas.get(r);
			  		System.out.println("Open settings for " + w.getLayer().getLayerLabel());			  		
			  		openSettingsDialog(w);				  		
			  		return;
			  	}
			  }
		  }
		  
		  // Check for slider button
		  if(!sliderButtonAreas.isEmpty()){
			  for(Iterator<RoundRectangle2D.Double> i = sliderButtonAreas.keySet().iterator(); i.hasNext();){
			     RoundRectangle2D.Double r = i.next();
			     if(r.contains(e.getPoint())){
			        // This is the box we need
			        ProfileWindowLayer w = sliderButtonAreas.get(r);
			        // Set the slider layer in the window
			        toggleSlide(w);
			        return;
			     }
			   }
		  }
		  
		  // Check for filter button
		  if(!filterButtonAreas.isEmpty()){
			  for(Iterator<RoundRectangle2D.Double> i = filterButtonAreas.keySet().iterator(); i.hasNext();){
			     RoundRectangle2D.Double r = i.next();
			     if(r.contains(e.getPoint())){
			        // This is the box we need
			        ProfileWindowLayer w = filterButtonAreas.get(r);
			        openFilterDialog(w);
			        return;
			     }
			   }
		  }
		  
		  //Check for a hit on the box
		  if(!rowAreas.isEmpty()){
			  // rClickOnRow records whether any row was hit, so that a right click on empty space
			  // below the rows can fall through to the general menu; with no layers rowAreas is
			  // empty and no menu appears.
			  boolean rClickOnRow = false;
			  for(Iterator<Rectangle2D.Double> i = rowAreas.keySet().iterator(); i.hasNext();){
				  Rectangle2D.Double r = i.next();
				  if(r.contains(e.getPoint())){
					  rClickOnRow = true;
					  // A left click toggles selection: clicking the active row clears it, and any
					  // other row is passed to setActiveLayer, which may refuse it. A right click
					  // opens the per-layer menu, and every row click also clears the slider
					  // handle highlight.
					  ProfileWindowLayer w = rowAreas.get(r);
					  //Did this use left click?
					  if(e.getButton() == MouseEvent.BUTTON1){	  
						  //If the active layer and we already have an active, turn it off
						  if(activeLayer == w)
						     setActiveLayer(null);
						  else{
							  setActiveLayer(w);
						  }
					  }else if(e.getButton() == MouseEvent.BUTTON3){
						  // Right click pops up a group of menu items
						  showPopupMenu(w,e.getX(),e.getY());
					  }
					  activeBarLayer = null;
					  refresh();						  
					  return;
				  }
			  }
			  if(!rClickOnRow && (e.getButton() == MouseEvent.BUTTON3)){
				  // The user has right clicked outside of a row. We get the general options
				  showPopupMenu(e.getX(),e.getY());
			  }
		  }
	  }

	/**
	 * Toggles slide panel
	 * @param w profile window layer
	 */
	private void toggleSlide(ProfileWindowLayer w) {
		// Set the slider layer in the window
        controllingWindow.toggleSliderLayer(w);
		
	}

	/**
	 * Show popup menu for a layer
	 * @param w profile window layer
	 * @param x x
	 * @param y y
	 */
	private void showPopupMenu(ProfileWindowLayer w, int x, int y) {
		// The menu is built fresh for each right click; the options item is always present, while
		// the delete item is added only for ProfileShapeLayer layers.
		JPopupMenu pm = new JPopupMenu();
		JMenuItem item1 = new JMenuItem("Options for " + w.getLayer().getLayerLabel());
		item1.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				openSettingsDialog(w);
				
			}			
		});		
		pm.add(item1);		
		JMenuItem item2 = new JMenuItem("Permanently delete layer " + w.getLayer().getLayerLabel());
		item2.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// A permanent delete asks for confirmation and then removes the layer from this
				// window, from the cross section's shape layers and from the session tree, and
				// redraws the section graphics; any answer but YES leaves everything unchanged.
				int answer = JOptionPane.showConfirmDialog(controllingWindow, 
                		"Are you sure you want to permanently delete this layer?", "Delete Layer?", JOptionPane.YES_NO_OPTION);
           
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
                if(activeLayer == w)
	  		        activeLayer = null;	        
	  		    controllingWindow.getWindowConfiguration().removeLayer(w);
	  		    controllingWindow.getCrossSection().getAllShapeLayers().remove(w.getLayer());
	  		    refresh();
	  		    controllingWindow.getGraphicsPanel().refreshGraphics(false);
	  		    SessionWorkspace.getTreePane().removeFromTree((Object) w.getLayer());				
			}			
		});		
		// Only shape layers can be removed completely
		if(w.getLayer() instanceof ProfileShapeLayer)
			pm.add(item2);
		// The menu opens at the click position, in this panel's coordinates.
		pm.show(this, x, y);
	}

	public void mouseEntered (MouseEvent e){

	  }
	  public void mouseExited (MouseEvent e){
	  }
	  /**
	   * A press prepares the two drag gestures. A press with any button on a transparency handle
	   * selects that handle for mouseDragged and stops there. Otherwise a left press on a row,
	   * outside its check box, delete and settings buttons, records the row, a copy of its box and
	   * the press point as the start of a re-order; the slider toggle and filter buttons are not
	   * in that exclusion, so a press on them also starts a row drag.
	   */
	  public void mousePressed (MouseEvent e){
		  
		  //Check for click on slider bar		  
		  if(!sliderBarAreas.isEmpty()){
			  for(Iterator<RoundRectangle2D.Double> i = sliderBarAreas.keySet().iterator(); i.hasNext();){
			     RoundRectangle2D.Double bar = i.next();
			     if(bar.contains(e.getPoint())){
			    	// This is the grab bar that has been clicked
			    	activeBarLayer = sliderBarAreas.get(bar);
			    	refresh();
			        return;			    	
			     }
			  }
		  }
		  
		  if(e.getButton() == MouseEvent.BUTTON1){
			  // If we've clicked on a button we leave
			  if(buttonArea(e.getPoint()))
				  return;
			  
			  //Left button. If we've clicked on a row we set it as a drag layer
			  if(!rowAreas.isEmpty()){
				  // The loop does not stop at a hit, but the rows do not overlap, so at most one
				  // row matches.
				  for(Iterator<Rectangle2D.Double> i = rowAreas.keySet().iterator(); i.hasNext();){
					  Rectangle2D.Double r = i.next();
					  if(r.contains(e.getPoint())){
						  ProfileWindowLayer w = rowAreas.get(r);
						  draggableLayer = w;
						  draggableBox = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
						  prevMouse = new Point(e.getX(), e.getY());
					  }
				  }
		      }
		  }
	  }
	  
	  /**
	   * Returns true when the point lies in a check box, delete button or settings button from the
	   * last paint.
	   */
	  private boolean buttonArea(Point point){
		  List<RoundRectangle2D.Double> areas = new ArrayList<RoundRectangle2D.Double>();
		  areas.addAll(checkboxAreas.keySet());
		  areas.addAll(deleteButtonAreas.keySet());
		  areas.addAll(settingsButtonAreas.keySet());
		  
		  for(Iterator<RoundRectangle2D.Double> i = areas.iterator(); i.hasNext();){
			  RoundRectangle2D.Double area = i.next();
			  if(area.contains(point)){
				  return true;
			  }
		  }
		  
		  return false;	  
	  }

	  /**
	   * A release completes a re-order drag and then, whichever button was released, clears all
	   * drag state and refreshes the window.
	   */
	  public void mouseReleased (MouseEvent e){
		  
		  // If we have a draggable layer, move it to where it was dropped
		  if(draggableLayer != null){
			  if(e.getButton() == MouseEvent.BUTTON1){
				  if(!rowAreas.isEmpty()){
					  double maxY = 0;
					  boolean dropped = false;
					  // Dropping onto another row removes the dragged layer and reinserts it
					  // relative to the row that was hit; while scanning, maxY collects the lowest
					  // row centre, which marks where the end zone starts.
					  for(Iterator<Rectangle2D.Double> i = rowAreas.keySet().iterator(); i.hasNext();){
						  Rectangle2D.Double r = i.next();						  				  
						  // Test to see if we're dropping it on an existing
						  if(r.contains(e.getPoint())){
							  ProfileWindowLayer w = rowAreas.get(r);
						      if(w != draggableLayer){
						    	// We dropped it on a seperate layer, do something
						    	
						    	// This removes the draggable layer from the existing window
						    	SectionWindowConfiguration mwc = controllingWindow.getWindowConfiguration();
								mwc.removeLayer(draggableLayer);
								
								// We put it before the hit layer
								mwc.insertLayerAt(draggableLayer, w);
								dropped = true;
								refresh();
						     }else{
						    	 // We've dropped it back where we started. Do nothing.
						     }
						  }
						  maxY = Math.max(maxY, r.getCenterY());
					 } 
					  // We check for a drop at the end	
					 if(!dropped && (e.getPoint().getY() > maxY)){
						 System.out.println("Dropped at the end");
						 SectionWindowConfiguration mwc = controllingWindow.getWindowConfiguration();
						 mwc.removeLayer(draggableLayer);
						 if(e.getPoint().getY() < getHeight())
						    mwc.addLayer(draggableLayer);
					 }
				  }
			  }
		  }
		  
		  activeBarLayer=null;	  
		  draggableLayer = null;
		  draggableBox = null;
		  prevMouse = null;
		  refresh(true);
	  }

	  /**
	   * Open settings dialog
	   * @param w window layer
	   */
	  private void openSettingsDialog(ProfileWindowLayer w) {
		   // Prints the window and cross-section names to standard output, then has
		   // ProfileLayerSettingsDialogFactory show the dialog; the refresh runs once that call
		   // returns.
		   System.out.println("section window:" + controllingWindow.getName());
		   System.out.println("Cross section:" + controllingWindow.getCrossSection().getName());
		   ProfileLayerSettingsDialogFactory.displaySettingsDialog(w, controllingWindow);				                      
		   refresh();
	  }
	  
	  private void openFilterDialog(ProfileWindowLayer w) {
		  // No filters are available, so just show a message
		  JOptionPane.showMessageDialog(this, "No filter for " + w.getLayer().getLayerLabel(), "Filter", JOptionPane.INFORMATION_MESSAGE);					  
		  
	  }
	 
	  /**
	   * Short form used by the handlers: repaint this panel and refresh the controlling window.
	   */
	  private void refresh(){
		  refresh(true);
	  }
	  
	  // Repaints this control and optionally refreshes the parent window
	  public void refresh(boolean updateMap){
		  // repaint only queues a paint, so the hit maps are rebuilt when that paint runs, not
		  // during this call.
		  validate();
		  repaint();
		  if(updateMap)
		     controllingWindow.refresh();
		  
	  }
	  
	  /**
	   * Handles two independent drags: a transparency drag maps pointer x back to a percentage,
	   * and a row drag moves the overlay box.
	   */
	  public void mouseDragged (MouseEvent e){
		  if(activeBarLayer != null){
			  // Dragging the handle of a hidden layer also turns that layer visible.
			  if(!activeBarLayer.isVisible()){
				  activeBarLayer.setVisible(true);				  
			  }
			  int mouseX = e.getX();
			  // x is clamped to the track from sliderXPos to sliderXPos + 75 and then inverted to
			  // match the drawing. With sliderXPos 49, x 94 gives offset 45 and 100 * 45 / 75 =
			  // 60, so transparency 40; x 200 clamps to 124 and gives 0.
			  if(mouseX < sliderXPos)
				  mouseX = sliderXPos;
			  else if(mouseX > sliderXPos+sliderWidth)
				  mouseX = sliderXPos+sliderWidth;
			  
			  int offset = mouseX - sliderXPos; 
			  int transValue = 100 - (int)(100.0 * ((double)offset/(double)sliderWidth));
			  activeBarLayer.setTransparency(transValue);			  
			  refresh();
			  
		  }
		  
		  if(draggableLayer != null && draggableBox != null){
			  if(prevMouse == null)
				  return;
			  
			  // Only the vertical movement since the last event is applied, so the box follows the
			  // pointer up and down but stays full width at x 0.
			  double xTrans = e.getX() - prevMouse.getX();
			  double yTrans = e.getY() - prevMouse.getY();
			  
			  draggableBox.setRect(draggableBox.getX(), draggableBox.getY()+yTrans, draggableBox.getWidth(), draggableBox.getHeight());
			  // refresh(false) repaints only this panel while dragging; the window is refreshed
			  // once, on release.
			  refresh(false);
			  prevMouse = new Point(e.getX(), e.getY());
	      }
	  }
	
	public ProfileWindowLayer getActiveLayer(){
		return activeLayer;
	}
	
	/**
	 * Selecting the current layer again, or passing null, clears the selection. Outside the
	 * professional edition annotation and phase layers cannot be selected: the selection is
	 * cleared and a message is shown. When the selection moves away from an annotation collection,
	 * that collection's active item is set to null first. In every case the window's palette is
	 * reset and the section's active line is cleared.
	 */
	public void setActiveLayer(ProfileWindowLayer wl){
		if(activeLayer == wl)
			activeLayer = null;
		else if((wl!=null) && (wl.getLayer()!=null) && (wl.getLayer() instanceof AnnotationCollection) && !SessionWorkspace.isProfessionalEdition()){
			activeLayer = null;
			JOptionPane.showMessageDialog(this, 
					          "Annotation layers can't be edited in Community Edition","Fixed Layer", JOptionPane.INFORMATION_MESSAGE);
		}else if((wl!=null) && (wl.getLayer()!=null) && (wl.getLayer() instanceof Phase) && !SessionWorkspace.isProfessionalEdition()){
			activeLayer = null;
			JOptionPane.showMessageDialog(this, 
			          "Phase layers can't be edited in Community Edition","Fixed Layer", JOptionPane.INFORMATION_MESSAGE);
		}else{
			if((activeLayer != null) && (activeLayer.getLayer()!= null) && (activeLayer.getLayer() instanceof AnnotationCollection)){
				// De-active annotations
				((AnnotationCollection)activeLayer.getLayer()).setActive(null);
			}
			activeLayer = wl;
		}
		controllingWindow.resetPalette();
		controllingWindow.getGraphicsPanel().getDrawableSection().setActiveLine(null);
		
	}
	/**
	 * The preferred height is one 45 px row per layer, so 4 layers give 180; the width of 1 leaves
	 * the width to the surrounding layout.
	 */
	@Override
	public Dimension getPreferredSize(){
		if(controllingWindow.getWindowConfiguration().hasLayers()){
			int numLayers = controllingWindow.getWindowConfiguration().getLayers().size();
			return new Dimension(1,numLayers*rowHeight);
		}else
			return super.getPreferredSize();
	}
	
	/**
	 * Popup menu for when the user right clicks on the blank background
	 */
	private void showPopupMenu(int x, int y){
		// General menu for right clicks below the rows: add an existing layer through the window,
		// or create a named shape or annotation layer.
		JPopupMenu pm = new JPopupMenu();
		
		JMenuItem addLayer = new JMenuItem("Add Layer");
		addLayer.setToolTipText("Add an existing layer to the section window");
		addLayer.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			controllingWindow.chooseLayers();
		}});
		pm.add(addLayer);
		
		//New Shape Layer
		JMenuItem createShapeLayerItem = new JMenuItem("New Shape Layer");
		createShapeLayerItem.setToolTipText("Create a new layer for shapes");
		createShapeLayerItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Cancel or a blank name creates nothing. Otherwise the shape layer is created on
				// the cross section, registered with the session workspace, wrapped in a visible
				// ProfileWindowLayer, inserted into this window's configuration and made the
				// window's active layer.
				String input = JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
			    if (input != null && input.trim().length() != 0) {
			    	ProfileShapeLayer psl = controllingWindow.getCrossSection().addShapeLayer(input);
			    	SessionWorkspace.addProfileShapeLayer(controllingWindow.getCrossSection(), psl);
					ProfileWindowLayer pwl = new ProfileWindowLayer();
					pwl.setType(ProfileWindowLayer.SHAPE_LAYER);
					pwl.setLayer(psl);
					pwl.setName(input);
					pwl.setVisible(true);		        
					controllingWindow.getWindowConfiguration().insertLayer(pwl);
					controllingWindow.setActiveLayer(pwl);
					controllingWindow.refresh();
			    }

			}
			});
		pm.add(createShapeLayerItem);
		
		//New Annotation Layer
		JMenuItem createAnnotationLayerItem = new JMenuItem("New Annotation Layer", proIcon);
		createAnnotationLayerItem.setToolTipText("Create a new layer for annotations");
		createAnnotationLayerItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		createAnnotationLayerItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly(null);
					return;
				}
				String input = JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
			    if (input != null && input.trim().length() != 0) {
			    	// The session workspace creates the annotation collection for the cross
			    	// section, which is then wrapped and added in the same way as a shape layer.
			    	AnnotationCollection ac = SessionWorkspace.addAnnotationLayer(controllingWindow.getCrossSection(), input);					
					ProfileWindowLayer pwl = new ProfileWindowLayer();
					pwl.setType(ProfileWindowLayer.ANNOTATION_LAYER);
					pwl.setLayer(ac);
					pwl.setName(input);
					pwl.setVisible(true);		         
					controllingWindow.getWindowConfiguration().insertLayer(pwl);
					controllingWindow.setActiveLayer(pwl);
					controllingWindow.refresh();
				}
			}
		});
		
		pm.add(createAnnotationLayerItem);
		pm.show(this, x, y);
	}
	
	/**
	 * Each move records the pointer for the hover label and calls refresh, which also refreshes
	 * the controlling window.
	 */
	public void mouseMoved (MouseEvent e)	{
		hoverPoint = e.getPoint();
		refresh();		
	}
}
