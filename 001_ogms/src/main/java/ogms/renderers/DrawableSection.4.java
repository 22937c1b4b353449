package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Draws the contents of one cross-section into a section window: shape lines with their vertices
 * and labels, filled polygons and markers.
 */
public class DrawableSection  implements ClockWatcher
{
	private CrossSection cs = null;

    private LineInSection activeLine = null;

    private SectionWindow sectionWindow = null;

    private BasicStroke normalLine = new BasicStroke(2.0f);

    private BasicStroke thickLine = new BasicStroke(2.0f);
    
    private SectionPolygonGenerator polygonGenerator = null;
    
    private RoundRectangle2D.Double settingsButton = null;

    
	public void drawShapeLine(Graphics2D g2d,
								ShapeLine sLine,
								ProfileLayerable layer)
	{
		List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
		// When the polygon tool is on, the active line is drawn only as a closed red outline, and
		// CSM objects are not drawn at all. The dots list stays empty, so no vertex handles
		// appear.
		if(sectionWindow.getDrawingModes().polygonTool() && sLine == activeLine)
		{
			if(!CSMManager.isCSMObject(sLine))
			{
			if(sectionWindow.getDrawingModes().polygonTool() && sLine == activeLine)
			{
				GeneralPath gp = null;
				Point2D.Double previousPoint = null;
				if(sLine.getNumVertices() > 0)
				{
					for(WZVertex wz: sLine.getVertices())
					{
						if(gp == null)
							gp = new GeneralPath();
			    		Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wz,
			    				sectionWindow.getScaling(), sectionWindow.getScope());

			    		if(previousPoint == null)
			    			gp.moveTo(p1.x, p1.y);
			    		else
			    			gp.lineTo(p1.x, p1.y);
				    		previousPoint = p1;
				    	 }			    	 
					// Closes the outline back to the first vertex, so the polygon being drawn
					// shows as a closed shape.
					WZVertex new1WZ = new WZVertex(sLine.getVertices().get(0).getW(), sLine.getVertices().get(0).getZ());
		    		Point2D.Double firstPos = PanelCoordinateTranslation.translatePanelWZToXY(new1WZ, 
		    					sectionWindow.getScaling(), sectionWindow.getScope());

		    		gp.lineTo(firstPos.x,firstPos.y);
		    		gp.closePath();
		    		
		    		g2d.setColor(Color.red);
		    		g2d.draw(gp);
		    		g2d.setColor(Color.BLACK);
				}
			}
			}
		}
		else
			if(sLine.getVertices() != null && sLine.getVertices().size() > 0)
			{
				GeneralPath gp = new GeneralPath();
				boolean begun = false;
				// Even-odd filling means a path that crosses itself is filled with alternating
				// holes.
				gp.setWindingRule(Path2D.WIND_EVEN_ODD);
				for(WZVertex eachWZ : sLine.getVertices())
				{
					Point2D.Double p =
						PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(),
																					sectionWindow.getScope());

				// draw the line in the shape
				    	if(!begun)
				    	{
				    		begun = true;
					    	gp.moveTo(p.x,p.y);
				    	}
				    	else
				    	{
				    		gp.lineTo(p.x,p.y);
				    	}
				    	

				// draw the vertices
				    	Ellipse2D.Double dot = new Ellipse2D.Double(p.x - 4, p.y - 4, 8, 8);
				    	dots.add(dot);

				    	// check if it is an end node & the shape has 'water level' tag
						if(sLine.isFirstNode(eachWZ) || sLine.isLastNode(eachWZ))
				    	 if(SpecialistCodeBroker.isTaggedWith(sLine, "Water Level"))
				    	 {
								// The marker is a triangle with its tip on the end vertex and a
								// 20-pixel-wide base 20 pixels above it, because screen y grows
								// downward.
								Point2D.Double basePos = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ,
										sectionWindow.getScaling(), sectionWindow.getScope());

								GeneralPath gpWat = new GeneralPath();
								gpWat.moveTo(basePos.getX(), basePos.getY());
								gpWat.lineTo(basePos.getX() - 10, basePos.getY() - 20);
								gpWat.lineTo(basePos.getX() + 10, basePos.getY() - 20);
								gpWat.closePath();

								g2d.setPaint(new Color(173, 216, 230));
				           		g2d.fill(gpWat);
						    	g2d.setPaint(Color.BLACK);
						    	   g2d.draw(gpWat);
				    	 	
				    	 }
					
				    	 
				}
				// Colour and stroke are applied in rising priority: layer attributes first, then
				// Phase defaults for CSM objects, then the line's own style. A Water Level tag
				// then forces the thick stroke, but its blue paint is replaced whenever any colour
				// was found.
				Color col = null;
				String lwStr = "";
				if(layer != null && layer instanceof ProfileShapeLayer)
				{
					// DEFAULT_COLOUR is expected as "r,g,b". For example, "255,128,0" gives
					// Color(255,128,0). An empty value keeps col null.
					String rgb = ((ProfileShapeLayer)layer).getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
					if(rgb.length() > 0)
					{
						String[] rgbVals = rgb.split(",");

						int r = Integer.valueOf(rgbVals[0]);
						int g = Integer.valueOf(rgbVals[1]);
						int b = Integer.valueOf(rgbVals[2]);
						col = new Color(r,g,b);
					}
					
					lwStr = ((ProfileShapeLayer)layer).getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
					if(lwStr.length() > 0)
					{						
						try
						{
							// A LINE_WEIGHT that is not an integer only prints a message, and the
							// stroke already on g2d is kept.
							int lw = Integer.parseInt(lwStr);
							Stroke basicS = new BasicStroke(lw);
								    		
							g2d.setStroke(basicS);
						}
						catch(Exception ex)
						{
							System.out.println("invalid line thickness entered");
						}
					}
				}				
				
				if(CSMManager.isCSMObject(sLine) && layer instanceof Phase)
				{
					Color lineColour = ((Phase)layer).getDefaultLineColour(sLine);
					if(lineColour != null) col = lineColour;
					
					Stroke s = ((Phase)layer).getDefaultLineStroke(sLine);
					if(s != null)
				   		g2d.setStroke(s);
				   
				}

				Color lineColour = sLine.getLineColour();
				if(lineColour != null)
					col = lineColour;
				
				Stroke s = StyleUtilities.getStroke(sLine);
				if(s != null)
		    		g2d.setStroke(s);

				// Antialiasing is on only while the line is drawn. Vertices, markers and labels
				// are drawn without it.
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				
				if(SpecialistCodeBroker.isTaggedWith(sLine, "Water Level"))
				{
					g2d.setStroke(thickLine);
					g2d.setPaint(Color.BLUE);
					
				}

				if(col != null)
					g2d.setPaint(col);
				
	           		g2d.draw(gp);

				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

	    		// Resets paint and stroke so the vertices and any later shapes do not inherit this
	    		// line's style.
	    		g2d.setColor(Color.black);
	    		g2d.setStroke(normalLine);
	    		
				String labelVal = "";
				if(layer != null && layer instanceof ProfileShapeLayer)
				{
					String labelField = ((ProfileShapeLayer)layer).getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
					if(labelField.length() > 0)
					{						
						labelVal = sLine.getAuxiliaryAttributes().getAttributeValue(labelField);
					}
				}
		    
	    		if(labelVal.length() > 0)
	    		{
	    			Color origC = g2d.getColor();
	    			
	    			g2d.setColor(Color.blue);
	    			// The label is placed 5 pixels above the top-left corner of the last vertex's
	    			// dot.
	    			g2d.drawString(labelVal, (int)dots.get(dots.size() - 1).getX(), (int)dots.get(dots.size() - 1).getY() - 5);

	    			g2d.setColor(origC);
	    		}
			}
		if(dots.size() > 0)
		{
	   		boolean layerActive = false;
	   		if(sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer)
   				layerActive = true;
	   		
	   		// the line is active
	   		boolean lineActive = false;
	   		if(activeLine != null && sLine == activeLine)
	   			lineActive = true;

			drawVertices(g2d, dots, layerActive, lineActive);
		}

		if(activeLine != null && sLine == activeLine)
		{
			if(settingsButton != null)
			{
				Image settingsIcon = ResourceLoader.getInstance().getImage("style.gif");
				int settingsIconW = settingsIcon.getWidth(null);
				int settingsIconH = settingsIcon.getHeight(null);
				
				Composite currentComposite = g2d.getComposite();
				// The settings button is drawn fully opaque whatever composite is current, and the
				// previous composite is restored afterwards.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				g2d.setPaint(Color.WHITE);
				g2d.fill(settingsButton);
				g2d.drawImage(settingsIcon, (int)(settingsButton.getCenterX() - (settingsIconW/2)), (int)(settingsButton.getCenterY() - (settingsIconH/2)), settingsIconW, settingsIconH, null);
				g2d.setPaint(Color.BLACK);
				g2d.draw(settingsButton);
				g2d.setComposite(currentComposite);
			}

		}
	}

	/**
	 * Handles are drawn only if the line or its layer is active. Green for an active line is set
	 * after orange, so it wins when both apply.
	 */
	private void drawVertices(Graphics2D g2d, List<Ellipse2D> dots, boolean layerActive, boolean objectActive)
	{
		g2d.setStroke(new BasicStroke(1.0f));
		if(objectActive || layerActive)
		{
			for(Ellipse2D dot : dots)
			{
				if(layerActive)
				{
					g2d.setColor(Color.ORANGE);
				}

				if(objectActive)
				{
					g2d.setColor(Color.GREEN);
				}

				g2d.fill(dot);
				g2d.setColor(Color.BLACK);
				g2d.draw(dot);
	    	}
		}
	}

	/**
	 * Labels a shape at its first vertex, so the line needs at least one vertex. Only shapes with
	 * a CSM_HANDLE get a label. For example, handle "A1" with a component named "Clay" gives "A1 -
	 * Clay", and the handle is used alone when no component matches.
	 */
	private void drawShapeLabels(Graphics2D g2d, ShapeLine sLine)
	{
		Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(sLine.getVertices().get(0),
				sectionWindow.getScaling(), sectionWindow.getScope());
		int x = (int)p.x;
		int y = (int)p.y;

		if(sLine.getAuxiliaryAttributes().getAuxiliaryAttributes() == null || sLine.getAuxiliaryAttributes().getAuxiliaryAttributes().size() == 0)
		{
			return;
		}

		if(sLine.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE"))
		{
			String csmHandle = sLine.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();

			String csmLabel = csmHandle;

			ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
			if(mc != null)
			{
				csmLabel += " - " + mc.getName();

			}

			drawLabel(g2d, x, y, csmLabel);
		}
	}

	private void drawShapeBlobs(Graphics2D g2d, ProfileWindowLayer pwl)
	{
	    List<PolygonWZ> csmBlobs = null;
		
	    if(polygonGenerator.getListBlobs().size() > 0)
		{
			if(polygonGenerator.getListBlobs() != null && polygonGenerator.getListBlobs().size() > 0)
			{
				for(PolygonWZ pol : polygonGenerator.getListBlobs())
				{
					boolean polygonApplicable = true;
					
					// On a Phase layer, a polygon is drawn only if its shape is a CSM object
					// visible in that phase. On a shape layer, it is skipped only when it belongs
					// to another shape layer. On any other layer, every polygon qualifies.
					if(!(pwl.getLayer() instanceof ProfileShapeLayer))
					{
						if(pwl.getLayer() instanceof Phase)
						{
							if(pol.getShape() == null
									|| !CSMManager.isCSMObject(pol.getShape())
									|| !isPhaseShapeVisible(pol.getShape(), pwl))
							{
								polygonApplicable = false;
							}
						}
					}
					else
					{
						if(pol.getShape() != null && pol.getPsl() != null && pol.getPsl() != pwl.getLayer())
							polygonApplicable = false;
					}

					if(polygonApplicable)
					{
						if(csmBlobs == null) csmBlobs = new ArrayList<PolygonWZ>();

						// Only polygons without a rock name are collected here.
						if(pol.getRockName() == null)
							csmBlobs.add(pol);
					}
				}
			}
			if(csmBlobs != null && csmBlobs.size() > 0)
				this.drawPolygons(g2d, csmBlobs);
		}
	}

	/**
	 * Builds the area from the line down to getSectionZMin(). It traces the vertices, drops to
	 * that Z at the last vertex's W, runs back to the first vertex's W, and closes. Returns null
	 * when the line has no vertices.
	 */
	private GeneralPath getSaturatedZoned(LineInSection line)
	{
		GeneralPath gp = null;
		Point2D.Double previousPoint = null;

		if(line.getNumVertices() > 0)
    	{
	    	int count = 0;
	    	for(WZVertex wz: line.getVertices())
	    	{
	    		count++;
	    		if(gp == null)
	    			gp = new GeneralPath();
	    		Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wz,
	    				sectionWindow.getScaling(), sectionWindow.getScope());

	    		if(previousPoint == null)
	    			gp.moveTo(p1.x, p1.y);
	    		else
	    			gp.lineTo(p1.x, p1.y);
	    		previousPoint = p1;
	    	 }

			WZVertex new1WZ = new WZVertex(line.getVertices().get(line.getNumVertices() - 1).getW(), this.getSectionZMin());
    		Point2D.Double topRP = PanelCoordinateTranslation.translatePanelWZToXY(new1WZ, 
					sectionWindow.getScaling(), sectionWindow.getScope());

    		gp.lineTo(topRP.x,topRP.y);

	    	WZVertex new2WZ = new WZVertex(line.getVertices().get(0).getW(), this.getSectionZMin());
    		Point2D.Double topLP = PanelCoordinateTranslation.translatePanelWZToXY(new2WZ, 
					sectionWindow.getScaling(), sectionWindow.getScope());

    		gp.lineTo(topLP.x,topLP.y);
    		gp.closePath();
    		return gp;
    	}
		return gp;
	}
	
	private void drawLabel(Graphics2D g2d, int x, int y, String label)
	{
		Font fo = g2d.getFont();

		Font bf = fo.deriveFont(Font.BOLD);
		g2d.setFont(bf);

		// The box is 15 pixels wider than the bold text and 15 pixels tall, ending at y. The text
		// starts 10 pixels in, with its baseline 2 pixels above the box bottom.
		int boxWidth = g2d.getFontMetrics().stringWidth(label) + 15;

		Rectangle2D.Double labelBox = new Rectangle2D.Double(x, y - 15, boxWidth, 15);
		
		Composite origComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
		g2d.setColor(Color.WHITE);
		g2d.fill(labelBox);
		g2d.setColor(Color.BLACK);
		g2d.draw(labelBox);
		g2d.setComposite(origComposite);

		g2d.drawString(label, x + 10, y - 2);
		// Restores the caller's font, which was switched to bold only for the width measurement
		// and the drawing.
		g2d.setFont(fo);
	}
	
	public void drawMarkers(Graphics2D g2d, ProfileWindowLayer wl)
	{
    	// if MARKER_ATTRIBUTE_NAME is not used then we do not filter markers
    	if(!wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey(
    			"MARKER_ATTRIBUTE_NAME"))
    	{
    		// Without MARKER_ATTRIBUTE_NAME, every marker is drawn, with no attribute value.
    		if(cs.getMarkerCollection() != null && cs.getMarkerCollection().hasMarkers())
    		{
        		for(CrossSectionMarker marker : cs.getMarkerCollection().getMarkers())
        			drawMarker(g2d, marker, null);
    		}
    	}
    	else
    	{
    		// With a marker attribute name but no MARKER_ATTRIBUTE_VALUES, no markers are drawn.
    		if(cs.getMarkerCollection() != null && cs.getMarkerCollection().hasMarkers() &&
    				wl.getAuxiliaryAttributes().getAuxiliaryAttribute(
    						"MARKER_ATTRIBUTE_VALUES") != null)
    		{
	    		List<String> reqdValues = wl.getAuxiliaryAttributes().getAuxiliaryAttribute(
	    				"MARKER_ATTRIBUTE_VALUES").getValuesFromStringAsList();

	    		String reqdAtt = wl.getAuxiliaryAttributes().getAuxiliaryAttribute(
	    				"MARKER_ATTRIBUTE_NAME").getValue();
	    		List<CrossSectionMarker> reqdMarkers = cs.getMarkerCollection().getMarkersByAttributeValues(reqdAtt, reqdValues);
	    		if(reqdMarkers != null && reqdMarkers.size() > 0)
	    		{
	        		for(CrossSectionMarker marker : reqdMarkers)
	        			drawMarker(g2d,marker, marker.getAttributeValue(reqdAtt));
	    		}
    		}
    	}
	}
	
}
