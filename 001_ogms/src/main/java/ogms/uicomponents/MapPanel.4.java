package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.ShapeLayerManager;
import ogms.net.wms.WebMapServiceLayer;
import ogms.renderers.DrawableMapPoint;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapPointUtilities;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.GraticuleLayer;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SiteBoundaryLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Paints the map window's layers back to front, recording drawn points and CSM shapes in
 * mapObjects for click handling.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener,
		KeyListener, ClockWatcher, PixelTransformer {
	private MapWindow controllingWindow = null;
	
	/**
	 * The MapContext of the panel.
	 */
	private MapContext mc = null;
	
	/**
	 * The objects drawn on the panel, used for clicking
	 */
	private List<MapObject> mapObjects = null;
		
	/**
	 * This is the MapObject that is currently active
	 */
	private MapObject active = null;
	
	
	/**
	 * loops through and draws the layers, starting from the bottom on the list which represents the lowest layer in 
	 * the map display.
	 * @param g2d
	 */
	private void drawLayers(Graphics2D g2d){
		// Layers are only drawn when the configuration reports it has some.
		MapWindowConfiguration mwc = controllingWindow.getMapWindowConfiguration();
		
		//if there are configuration layers to draw 
		boolean hasLayers = (mwc.hasLayers());
		if(hasLayers){
			
			//we draw the layers from the bottom/last to the top/first
			List<WindowLayer> layersCopy = new ArrayList<WindowLayer>();
			// The layers are copied before reversing so the configuration's own order is
			// untouched. The first layer in the list ends up painted last and so on top.
			layersCopy.addAll(mwc.getLayers());
			Collections.reverse(layersCopy);
			
			for(WindowLayer wl: layersCopy){	
				
				//ignore invisible and fully transparent layers
				//also ignores the selected layer which will be drawn later
				if(wl.isVisible() && wl.getTransparency().intValue() <= 99 && wl!= controllingWindow.getActiveLayer()){										
					drawLayer(g2d, wl);
				}
			}

			//always draw the active layer on top
			if(controllingWindow.getActiveLayer()!=null &&
					controllingWindow.getActiveLayer().isVisible()){
				drawLayer(g2d, controllingWindow.getActiveLayer());
			}
		}		
	}
	
	
	/**
	 * Handles a single WindowLayer.
	 * 
	 * It handles transparency.
	 * If the layer is a slider object, it may need clipping to the slider position.
	 * 
	 * In each case, it calls the appropriate drawing function for this object.
	 * @param wl
	 */
	private void drawLayer(Graphics2D g2d, WindowLayer wl){
		//the users current active drawing color
		Color currentCol = g2d.getColor();
		
		//set the default color for the layer if it has one on the aux attributes
		if(wl.getAuxiliaryAttributes()!=null
				&& wl.getAuxiliaryAttributes().getAuxiliaryAttributes()!=null
				&& wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("COLOUR")){
			// COLOUR must hold three comma-separated integers in 0-255. Anything else throws while
			// parsing or in the Color constructor.
			String colourAsString = ((AuxiliaryAttribute) wl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("COLOUR")).getValue();
			String[] rgbStr = new String[3];
			rgbStr = colourAsString.split(",");
			
			int r = Integer.parseInt(rgbStr[0]),
				g = Integer.parseInt(rgbStr[1]),
				b = Integer.parseInt(rgbStr[2]);
			Color c = new Color(r, g, b);
			g2d.setColor(c);
		}
		
		
		//handle transparency
		float transparency = wl.getTransparency().intValue() / 100.0F;
		float opacity=1 - transparency;
		//cope with rounding errors putting opacity out of range
		if (opacity < 0){opacity = 0;}
		if (opacity > 1){opacity = 1;}
		
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		
		//active slider layers draw to the sliderPosition
		boolean cancelClip = false;
		if(controllingWindow.hasSliderObjects() && 
				controllingWindow.getActiveSliderObjects().contains(wl) && controllingWindow.isSliderActive()
				  && getSliderPosition()!=-1){

			cancelClip = true;
			// Only the part right of the slider is drawn. With a width of 800 and the slider at
			// 300, the clip runs from x=300 and is 500 px wide.
			double clipWidth = (double)this.getWidth()-this.getSliderPosition();
			Rectangle2D.Double clip = new Rectangle2D.Double(this.getSliderPosition(), 0, clipWidth, 
					this.getHeight());
			g2d.setClip(clip);
		}
		
		if(wl.getLayer() instanceof AnnotationCollection){
			drawAnnotations(g2d, wl);
		}
		
		if(wl.getLayer() instanceof WebMapServiceLayer){
			drawWMS(g2d, wl);
		}
		
		if(wl.getLayer() instanceof BoreholeDataset){
			drawBoreholes(g2d, wl);
		}
		
		if(wl.getLayer() instanceof GeoregisteredImage){
			drawImage(g2d, wl);
		}
		
		if(wl.getLayer() instanceof BasemapLayer){
			drawMapTiles(g2d, getVisibleExtent());
		}
		
		if(wl.getLayer() instanceof GraticuleLayer){
			drawGraticuleLayer(g2d, wl);
		}
		
		if(wl.getLayer() instanceof SiteBoundaryLayer){
			drawSiteBoundary(g2d);
		}
		
		if(wl.getLayer() instanceof LayerModel){
			drawModel(g2d, wl);
		}
		
		if(wl.getLayer() instanceof CrossSectionLayer){
			drawCrossSections(g2d, wl);
		}
		
		if(wl.getLayer() instanceof DrawableMapShapeLayer){
			drawMapShapes(g2d, wl);
		}
		
		if(wl.getLayer() instanceof Phase){
			drawCSMPhase(g2d, wl);
		}
	
		if(wl.getLayer() instanceof MapPointLayer){
			drawPointLayer(g2d, wl);
		}
		
		// setClip(null) removes every clip, not just the slider one.
		if(cancelClip){
			//remove the clipping area
			g2d.setClip(null);
		}
		
		//undo transparency
		opacity=1f;//returns to total opacity
		// The opaque composite and colour are restored so the next layer starts from the same
		// state.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		
		//return to original colour
		g2d.setColor(currentCol);
	}
	
	private void drawPointLayer(Graphics2D g2d, WindowLayer wl){
		// Any null argument or a non-point layer draws nothing.
		if(g2d!=null && wl!= null && wl.getLayer()!=null && wl.getLayer() instanceof MapPointLayer){
			//default stroke
			g2d.setStroke(new BasicStroke(1));			
			
			//set up improved drawing
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			MapPointLayer layer = (MapPointLayer)wl.getLayer();
			
			//active layer
			boolean isActive = (wl==controllingWindow.getActiveLayer());
			
			Color defaultColour = null;
			// An empty DEFAULT_COLOUR means no layer colour, and unselected points fall back to
			// black.
			String rgb = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
			if(rgb.length() >0){
				String[] rgbVals = rgb.split(",");
				int r = Integer.valueOf(rgbVals[0]);
				int g = Integer.valueOf(rgbVals[1]);
				int b = Integer.valueOf(rgbVals[2]);
				defaultColour = new Color((r),(g),(b));					
			}
			
			//default point diameter
			double diameter = 10;
			String layerDiameter = wl.getAuxiliaryAttributes().getAttributeValue("DEFAULT_DIAM");
			if(layerDiameter!=null && layerDiameter.length()>0){
				diameter = Double.parseDouble(layerDiameter);
			}

			for(MapPoint p: layer.getPoints()){
				Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(p, controllingWindow.getScope(), controllingWindow.getScaling());
				
				//the drawable point is created on-the-fly and registered for clicking
				DrawableMapPoint dmp = new DrawableMapPoint(p, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
				// Every point is registered on each paint so clicks can be matched to it.
				mapObjects.add(dmp);
				
				if(isActive){//active layer draws orange, or green for the active point
					g2d.setPaint(java.awt.Color.ORANGE);
					
					// The active point is found by equality with the stored point, not by identity
					// of the drawable.
					if(active instanceof DrawableMapPoint && ((DrawableMapPoint)active).getPoint().equals(p)){
						g2d.setPaint(java.awt.Color.GREEN);
					}
					
				}
				else if(defaultColour!=null){
					g2d.setPaint(defaultColour);
				}
				else{
					g2d.setPaint(java.awt.Color.BLACK);
				}
				
				if(MapPointUtilities.isDipMeasurement(p)){
					//check for azimuth
					double rotateDegrees = 0;
					
					//try to read angle from aux attributes
					try{
						rotateDegrees = Double.parseDouble(p.getAuxiliaryAttributes().getAttributeValue("azimuth"));
					}
					catch(Exception ex){
						System.out.println("Non-numeric value found in azimuth field");
					}
					
					//arrow stuff
					int arrLength = 20;
					int headLength = 7;
					
					//get start coord of the arrow, which is the BNG coordinate converted to
					//display coordinates
					PointXY startCoordP = toScreen(p);

					//determine arrow length from radius aux attribute					
					AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();
					AuxiliaryAttribute radiusAttr = attrs.getAuxiliaryAttribute("radius");
					if(radiusAttr!=null){
						try
						{
							double radius = Double.valueOf(radiusAttr.getValue());
							
							//determine the radius point coordinate
							Coord radiusP = new Coord(p.getX()+radius, p.getY());
							PointXY screenRadiusP = toScreen(radiusP);
							// The radius is in map units, so it is measured along the x axis in
							// pixels. If the radius point lands 35 px right of the start, the
							// shaft is 35 px long. Without a radius attribute the shaft keeps the
							// default 20 px.
							arrLength = (int) (screenRadiusP.getX() - startCoordP.getX());				
						}
						catch(NumberFormatException e){
							e.printStackTrace();
						}
					}
					
					//get the end point ... always to the right. The actual arrow is rotated later.
					PointXY endCoordP = new Coord(toScreen(p).getX()+arrLength, toScreen(p).getY());
					
					//use awt classes for the drawing
					Point2D.Double startCoordPixel = new Point2D.Double(startCoordP.getX(), startCoordP.getY());
					Point2D.Double endCoordPixel = new Point2D.Double(endCoordP.getX(), endCoordP.getY());
					Line2D.Double line = new Line2D.Double(startCoordPixel, endCoordPixel);

					//using utility from PointLineUtils class
					Point2D.Double[] barbPoints = PointLineUtils.getArrowHeadCoordinate(
							line.x1, line.y1, line.x2, line.y2, arrLength);
					
					//the barb points are recalculated with a 40 degree head angle
					double phi = Math.toRadians(40);
					double barb = headLength;
					Point2D.Double tip = new Point2D.Double(line.x2, line.y2);
					Point2D.Double tail = new Point2D.Double(line.x1, line.y1);
					double dy = tip.y - tail.y;
					double dx = tip.x - tail.x;
					double theta = Math.atan2(dy, dx);
					double x, y, rho = theta + phi;
					// With the unrotated arrow theta is 0. Pass 0 uses theta+phi and pass 1 uses
					// theta-phi, so the two barbs sit 7 px back from the tip at plus and minus 40
					// degrees, near (tip.x-5.4, tip.y∓4.5).
					for(int j = 0; j < 2; j++) {
						x = tip.x - barb * Math.cos(rho);
						y = tip.y - barb * Math.sin(rho);
						rho = theta - phi;
						barbPoints[j]= new Point2D.Double(x, y);
					}//for
					
					/* the arrow head and shaft are drawn into one shape */
					GeneralPath fullArrow = new GeneralPath();

					 
					Point2D.Double arrP1 = barbPoints[0];
					Point2D.Double arrP2 = barbPoints[1];
					fullArrow.moveTo(arrP1.x, arrP1.y);
					
					fullArrow.lineTo(tip.x, tip.y);
					fullArrow.lineTo(arrP2.x, arrP2.y);

					// Moving back to the tip starts a new subpath, so the shaft is not joined to
					// the second barb.
					fullArrow.moveTo(tip.x, tip.y);

					fullArrow.lineTo(tail.x, tail.y);

					
					g2d.setStroke(new BasicStroke(2));
					
					//the arrow is rotated and drawn directly onto the map panel
					AffineTransform origTrans = g2d.getTransform();
					
					String geologyCode = p.getAuxiliaryAttributes().getAttributeValue("geology");
					
					Color origColour = g2d.getColor();
					
					// A geology code must be longer than one character after trimming to recolour
					// the arrow; otherwise the point's colour is kept.
					if(geologyCode.trim().length()>1){
						g2d.setPaint(RockCodeLibrary.getColourByName(geologyCode));
					}
					
					
					//the dip value is drawn before the rotation, left of the tail
					//or right of it for azimuths above 180 degrees
					String dipValue = p.getAuxiliaryAttributes().getAttributeValue("dip");
					// The dip label is drawn before rotating so the text stays horizontal. It sits
					// 25 px left of the tail, or 5 px right for azimuths above 180, where the
					// arrow points west.
					int labelXPos = (int)(tail.x-25);
					if(rotateDegrees>180){
						labelXPos = (int)(tail.x+5);
					}
					g2d.drawString(dipValue, labelXPos, (int)tail.y);

					// The arrow was built pointing right, so it is turned by azimuth minus 90
					// degrees about the tail, which makes azimuth clockwise from north. Azimuth 90
					// needs no turn, 0 turns by -90 and points up the screen, and 180 points down.
					g2d.rotate((Math.toRadians(rotateDegrees-90)), tail.x, tail.y);
					
					
					g2d.draw(fullArrow);
					g2d.setPaint(origColour);
					// The saved transform is restored so the rotation does not carry over to later
					// points and layers.
					g2d.setTransform(origTrans);//get original transform back
					
					//reset
					g2d.setStroke(new BasicStroke(1));
				}
				//ordinary single datum point, not a dip measurement
				else{
					//draw point as circle
					Ellipse2D.Double dot = new Ellipse2D.Double(screenPos.getX()-diameter/2,screenPos.getY()-diameter/2,
							diameter, diameter);
					
					g2d.fill(dot);
				
					/* draw a border around the point if it is part of the active layer */
					if(isActive){
						g2d.setPaint(java.awt.Color.BLACK);			
						g2d.draw(dot);
					}
					
					if(MapPointUtilities.isModelCleanUpPoint(p)){

						//draw a cross to betray this type of point				
						double crossSize = diameter;//use point diameter, seems to work
						Line2D.Double l1 = new Line2D.Double(screenPos.getX()-crossSize, screenPos.getY()-crossSize, 
								screenPos.getX()+crossSize, screenPos.getY()+crossSize); 
						Line2D.Double l2 = new Line2D.Double(screenPos.getX()-crossSize, screenPos.getY()+crossSize, 
								screenPos.getX()+crossSize, screenPos.getY()-crossSize); 
						
						g2d.setStroke(new BasicStroke(2));
						g2d.draw(l1);
						g2d.draw(l2);
						g2d.setStroke(new BasicStroke(1));
					}
				}
				//end if is dipmeasurement.
		
				//read label field setting, then read the appropriate field
				String labelFieldSetting = wl.getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
				if(labelFieldSetting.length()>0){
					String labelStr = p.getAuxiliaryAttributes().getAttributeValue(labelFieldSetting);
					if(labelStr.length()>0){
						//labels are drawn in black
						g2d.setPaint(java.awt.Color.BLACK);
						// The label is offset by the radius plus 3 px right and up, which is 8 px
						// for the default 10 px diameter.
						g2d.drawString(labelStr, (int)(screenPos.getX()+(diameter/2+3)), (int)(screenPos.getY()-(diameter/2+3)));
					}
				}
			}
			//done drawing points
			//default drawing
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

		}
	}
	
	
	//fields to support drawing of CSM layers
	private Map<Integer,DrawableMapShape> drawableCSMShapes = new HashMap<Integer,DrawableMapShape>();
	private Map<Integer,DrawablePrimitiveShape> drawableCSMPShapes = new HashMap<Integer,DrawablePrimitiveShape>();
	private PrimitiveShape activePrimitiveShape = null;
	
	/**
	 * when a phase is encountered as a layer, a filtered list is retrieved from 
	 * the master shape bucket and converted to drawable shapes.
	 */
	private void drawCSMPhase(Graphics2D g2d, WindowLayer wl){	
		//active layer
		boolean isActive = (wl==controllingWindow.getActiveLayer());
		
		/* get reference to current phase to get shapes from bucket */
		Phase p = (Phase)wl.getLayer();
		
		String labelSetting = p.getAuxiliaryAttributes().getAttributeValue("LABELS_VISIBLE");
		// Labels are shown only when LABELS_VISIBLE equals "true", ignoring case.
		boolean showLabel = labelSetting.equalsIgnoreCase("true");
		

		
		//get reference to the shape bucket that is the store
		MapShapeLayer shapeBucket = ShapeLayerManager.getCSMLayer();
		
		//it is actually possible to have data with no phases in the model
		boolean includeNoPhaseShapes = true;
	
		//filter via the phase
		List<MapShape> phaseShapes = CSMManager.getShapesByPhase(p, shapeBucket.getShapes(), includeNoPhaseShapes);
		
		/* check that the phase has shapes */
		if (phaseShapes != null) {
			//use a map to contain the shapes. <shape.hashcode(), dms>
			//keys can be compared to the shapes
			for (MapShape phaseShape : phaseShapes){
				
				/* create a drawable for the shape */
				DrawableMapShape dms = new DrawableMapShape(phaseShape, controllingWindow);
				dms.setMapShapeLayer(ShapeLayerManager.getCSMLayer());
				
				//put in map
				if(!drawableCSMShapes.containsKey(phaseShape.hashCode())){
					drawableCSMShapes.put(phaseShape.hashCode(), dms);
				}
			}
			
			/* draw the stored drawables that are visible and belong to this phase */			
			for (DrawableMapShape dms : drawableCSMShapes.values()){
				// The cache holds drawables from every phase seen so far, so membership in this
				// phase's list decides what is drawn here.
				if(isShapeVisible(wl, dms.getShape()) && phaseShapes.contains(dms.getShape())){
					if(isActive){
						//flag shapes belonging to the active layer
						dms.flagActiveLayer(true);
						
						//if any shape is already the active one, don't set this one active
						if(active instanceof DrawableMapShape && dms!= (DrawableMapShape)active){
							dms.setActive(false);
						}
					}
					else{
						dms.setActive(false);
					}
					dms.draw(wl, g2d, getVisibleExtent());
					
					//labels
					MapShape shape = dms.getShape();
					if(showLabel && shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE") != null){

						
						double maxX = shape.getFirstCoordinate().getX();
						double minX= shape.getFirstCoordinate().getX();
						double maxY= shape.getFirstCoordinate().getY();
						double minY= shape.getFirstCoordinate().getY();
						for (PointXY xy : shape.getVertices()){
							maxX = Math.max(xy.getX(), maxX);
							minX = Math.min(xy.getX(), minX);
							maxY = Math.max(xy.getY(), maxY);
							minY = Math.min(xy.getY(), minY);
						}
						
						//the label is placed at the centre of the shape's extent
						double y = maxY - ((Math.abs(maxY-minY))/(double)2);
						double x = minX + ((maxX-minX)/2);
						Coord xy = new Coord(x,y);
						
						//get position of point in window coords
						Point2D.Double labelPos = PanelCoordinateTranslation
								.translateBNGToPanelXY(xy,getScope(), getScaling());
						
						//get handle
						String csmHandle = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
						String csmLabel = csmHandle;
						
						//get name
						ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
						if (mc != null){
							csmLabel += " - " + mc.getName();
						}
						
						//get the width of the label
						Font f = g2d.getFont();
						Font bf = f.deriveFont(Font.BOLD);
						// The bold font is set before measuring so the width matches the text that
						// is drawn. The original font is restored afterwards.
						g2d.setFont(bf);
						int labelWidth = g2d.getFontMetrics().stringWidth(csmLabel);
						
						//Draw label and a white box behind it
						
						//centre the label
						labelPos = new Point2D.Double(labelPos.getX()-labelWidth/2, labelPos.getY());
						
						// The box starts 7 px above the label position and is 15 px high, with 15
						// px extra width. That leaves a 7 px margin left of the text, whose
						// baseline is 5 px below the position.
						Rectangle2D.Double labelBox = new Rectangle2D.Double(labelPos.getX(), labelPos.getY()-7,
								labelWidth+15, 15);
						g2d.setPaint(java.awt.Color.WHITE);
						g2d.fill(labelBox);
						g2d.setPaint(java.awt.Color.BLACK);
						g2d.drawString(csmLabel, (int)labelPos.getX()+7, (int)labelPos.getY()+5);
						
						//set font back to original
						g2d.setFont(f);
						
					}
					
					//clear active layer flag if set
					dms.flagActiveLayer(false);
					
					//to ensure clicking works make sure by adding these
					mapObjects.add(dms);
				}
			}
		}
		
		/* retrieve PrimitiveShapes belonging to the Phase */
		List<PrimitiveShape> phasePrimitiveShapes = CSMManager.
				getPrimitiveShapesByPhase(p, shapeBucket.getPrimitiveShapes(), includeNoPhaseShapes);
		if(phasePrimitiveShapes!=null){
			
			/* retrieve or create matching DrawablePrimitiveShapes for drawing */
			//use a map to contain the shapes. <shape.hashcode(), dps>
			//keys can be compared to the shapes
			for (PrimitiveShape phaseShape : phasePrimitiveShapes){
								
				//create a drawable for this primitive shape
				DrawablePrimitiveShape dps = new DrawablePrimitiveShape(phaseShape);
				
				//put in map
				if(!drawableCSMPShapes.containsKey(phaseShape.hashCode())){
					drawableCSMPShapes.put(phaseShape.hashCode(), dps);
				}
			}

			
			/* draw only the drawables whose shapes belong to this phase and are visible */

			
			for (DrawablePrimitiveShape dps : drawableCSMPShapes.values()){
				if(phasePrimitiveShapes.contains(dps.getPrimitiveShape()) && isShapeVisible(wl, dps.getPrimitiveShape())){
					if(isActive){
						//flag shapes belonging to the active layer
						dps.flagActiveLayer(true);
						
						//if any primitive shape is already active, don't set this one active
						if(dps.getPrimitiveShape()!=activePrimitiveShape){
							dps.setActive(false);
						}
					}
					else{
						dps.setActive(false);
					}
					
					dps.drawPrimitiveShape(g2d, controllingWindow, showLabel);
					
					//clear active layer flag 
					dps.flagActiveLayer(false);
				}
			}
		}
	}
}
