package ogms.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Draws a cross section's map line on the panel and hit-tests it to pick segments, nodes and
 * extendable ends. Coordinates are held in BNG and turned into panel pixels through scope and
 * scaling.
 */
public class DrawableMapLine extends MapObject{
	
	private CrossSection cs;
	
	private LinkedHashMap<PointXY, Double> mapLineCoordinates = null;
	
	private BasicStroke normalLine = new BasicStroke(1.0f);
	private BasicStroke thickLine = new BasicStroke(2.0f);
	
	private MapScope scope;
	private MapScaling scaling;
	
	/** Flag that shows if this is active i.e. has been clicked on (to allow the user to move it or something) **/
	private boolean active = false;
	private PointXY activeNode = null;
	private Line2D.Double closestLineSegmentToMouseClick = null;
	
	/**
	 * -1 means nothing is selected. checkIfLineSegmentWithinToleranceDistance resets this, the
	 * node index and extendIndex on every call.
	 */
	private int selectedSegmentIndex = -1;
	private int selectedNodeIndex = -1;
	//Relative to vertices in the line: extend start means extend before the first vertex (at index 0) etc 
	private int extendIndex = -1;
	
	/** updated in every paint iteration to the rightmost x value on the cross section */
	private double selectedX = 0; 
	/** updated in every paint iteration to the point on the cross section with x = selectedX */
	private PointXY selectedXY;
	private boolean highlighted = false;
	
	private static Image metadataIcon = ResourceLoader.getInstance().getImage("metanotes.gif");
	
	public DrawableMapLine(CrossSection cs, MapScope scope, MapScaling scaling){
		
		this.cs = cs;
		
		this.scope = scope;
		this.scaling = scaling;
	}
	
	public int getSelectedSegmentIndex(){
		return selectedSegmentIndex;
	}
	
	public int getSelectedExtendIndex(){
		return extendIndex;
	}

	public int getSelectedNodeIndex() {	
		return selectedNodeIndex;
	}
	
	public void draw(Graphics2D g2d, double[] visibleExtent) {	
	
		// Nothing is drawn when there is no cross section or when the line has no coordinates.
		if (cs == null || cs.getMapLine().getCoordinates().size()<=0) {
			return;
		}
	
		//Unstyled lines are drawn segment by segment; styled lines use a general path.
		//TODO: Change to == StyledPaintDetails.WELL_KNOWN_TYPE 
		if (! (cs.getMapLine().isStyled())) {
			PointXY previousXY = null; //previous coord
		
			boolean selected = false;
			
			if (SessionWorkspace.getSelectedObject() instanceof CrossSection && ((CrossSection)SessionWorkspace.getSelectedObject()).equals(cs)) {
				selected = true;
			}       
	    
			int index = 0;
			
			// index is the vertex number, so the segment ending at vertex index is segment
			// index-1. That is why the colour test below compares against the selected segment +
			// 1.
			for (PointXY eachXY: cs.getMapLine().getCoordinates()) {	        	 	        	 
				//keep track of the rightmost point
					        	 
				if (eachXY.getX() > this.selectedX) {	        		
					this.selectedX = eachXY.getX();
					this.selectedXY = eachXY;
				}	        		        	
		
				// extendIndex is a vertex index, so the green dot marks the chosen line end.
				if (index == this.getSelectedExtendIndex()) {	        		        	
					Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, this.scope, this.scaling);
				
					g2d.setPaint(Color.GREEN);
					Ellipse2D.Double endDot = new Ellipse2D.Double(p1.getX()-4, p1.getY()-4, 8, 8);
					g2d.fill(endDot);
					g2d.setPaint(Color.BLACK);
					g2d.draw(endDot);
				}
		
				if (previousXY != null) {	    	      	    	        	                        	              	                	
					g2d.setStroke(this.thickLine);
				
					Color colour = Color.BLACK;
					
					// The active cross section's blue takes precedence over the green of a
					// selected segment.
					if (SessionWorkspace.isActiveCrossSection(cs)) {
						colour = Color.BLUE;
					} else if (index == this.getSelectedSegmentIndex()+1) {
						colour = Color.GREEN;
					} 		                	       		                	
        		
					//this draws a line from the previous coordinate to the current coordinate i.e. this coord
					drawLine(g2d,previousXY,eachXY,scope, scaling,active,selected, colour, this.cs, 
							this.getSelectedExtendIndex() > -1 || this.getSelectedSegmentIndex() > -1);
				
					// The stroke goes back to normal after each segment so that later drawing is
					// not thick.
					g2d.setStroke(this.normalLine);
				}        	  
        	
				previousXY = eachXY;
				index += 1; 
			}//end of loop over all points for this mapline   
   
			//Now draw any fault stick such that are attached
			if (cs.getFaultStickLines() != null && SessionWorkspace.isMapSnapsVisible()) {		              
				//for each fault stick attached to this cross section...
				for (FaultStick ft : this.cs.getFaultStickLines()) {			        		
		        		
					WZVertex wzv = ft.getTopVertex();
		        		
					if (wzv != null) {		        			
						// The top vertex's W value is a distance along the line, mapped back to a
						// map position on this line.
						PointXY ftTopVertexPosition = CoordinateConverter.convertMToMaplineXYCoords(wzv.getW(), CoordinateConverter.convertMaplineCoordsToM(this.cs.getMapLine()));
						//mark the fault stick's top vertex with a dot on the map line
			            			
						Point2D.Double pt = PanelCoordinateTranslation.translateBNGToPanelXY( ftTopVertexPosition, this.scope, this.scaling);

						Ellipse2D.Double fDot = new Ellipse2D.Double(pt.x-5, pt.y-5, 10, 10);
		            			
						g2d.setPaint(Color.RED);
		            			
						// Cyan for the selected stick overrides green (has a parent fault), which
						// overrides orange (snapped), which overrides the red default.
						if (ft.getParentFault() != null) {
							g2d.setPaint(Color.GREEN);
						} else if (ft.isSnappedToMappedFault()) {
							g2d.setPaint(Color.ORANGE);
						}
		            			
		            			
						if (SessionWorkspace.getSelectedObject() == ft) {
							g2d.setPaint(Color.CYAN);
						}
		            			
		            			
						g2d.fill(fDot);
						g2d.setPaint(Color.BLACK);
						g2d.draw(fDot);
		            			
						if (ft.hasMetadataID() && SessionWorkspace.isMetadataLayerVisible()) {		            				
							// The icon sits 5 px right of and 20 px below the dot centre, with a
							// leader line back to the centre.
							int mx = (int)(pt.x + 5);
							int my = (int)(pt.y + 20);
		            				
		            				
							g2d.drawImage(this.metadataIcon,mx,my,null);
		            				
							Line2D.Double mLine = new Line2D.Double(mx,my,pt.x,pt.y);		            				
		            				
		            				
							g2d.draw(mLine);		            				
						}		            			
					}		        		
				}
			}
			
			//TODO: move this elsewhere to when we open the session.
			if (this.cs.getCorrelatedExtentForRockCode(SessionWorkspace.getNewLineName()) != null) {
				if (this.cs.getCorrelatedExtentForRockCode(SessionWorkspace.getNewLineName()).getListMapLines().size() > 0) {
										
					for (MapLine eachML : this.cs.getCorrelatedExtentForRockCode(SessionWorkspace.getNewLineName()).getListMapLines()) {
						
						if (eachML.getCoordinates().size() > 0) {
							// previousXY is reset for each line so that separate lines are never
							// joined.
							previousXY = null;
							
							for (PointXY eachXY: eachML.getCoordinates()) {    	    	
    	    		        
								if (previousXY != null) {									
									Color colour = SessionWorkspace.getRockColour(SessionWorkspace.getNewLineName());							
									
									g2d.setStroke(new BasicStroke(3));
									
									this.drawCorrExtent(g2d,previousXY,eachXY,scope, scaling,active,colour);
									
									g2d.setStroke(this.normalLine);
								}
            	    
								previousXY = eachXY;
							}  
						}
					}
				}
			}
		} else {
			//Use a GeneralPath, more flexible: all points go in, the GeneralPath takes care of cropping them.
			GeneralPath gp = new GeneralPath();
			boolean begun = false;
			gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			
			for (PointXY eachXY: cs.getMapLine().getCoordinates()) {
				Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
				// The first point starts the path with moveTo and every later point extends it
				// with lineTo.
				if (!begun) {
					begun = true;
					gp.moveTo(p1.x, p1.y);
				} else {
					gp.lineTo(p1.x, p1.y);
				}
			}
			
			MapLine ml = cs.getMapLine();
			Color lineColour = ml.getLineColour(); //TODO: Pass the map ctx used.
			Stroke s = StyleUtilities.getStroke(ml);
			
			
			// A null stroke or colour leaves the Graphics2D's current setting in use.
			if (s != null) {
				g2d.setStroke(s); 
			} 
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			if (lineColour != null){
				g2d.setPaint(lineColour); 
			}
			
			g2d.draw(gp);
			
			// Antialiasing, colour and stroke are restored so that other drawables start from the
			// same defaults.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);		
		
			g2d.setColor(Color.black);
			g2d.setStroke(this.normalLine);
		}
	}
	
	public CrossSection getCrossSection(){ 
		return this.cs;
	}
	
	public List<PointXY> getCoordinates(){
		return this.cs.getMapLine().getCoordinates();
	}
	
	public void setActive(boolean b) {
		this.active  = b;
		
		// Deactivating also drops the active node.
		if (!b) {
			this.activeNode = null;
		}
	}
	
	public boolean getActiveLine() {
		return this.active ;
	}
	
	public void setActiveNode(PointXY xy) {
		this.activeNode = xy;
	}
	
	public PointXY getActiveNode() {
		return this.activeNode;
	}
	
	public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints) {
		
		if (this.activeNode == null) {
			return false;
		}
		
		// The mouse position is in panel pixels and the node is stored in BNG, so it is converted
		// first.
		Point2D.Double newBNGPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, this.scope, this.scaling);
		
		this.activeNode.setX(newBNGPos.x);
		this.activeNode.setY(newBNGPos.y);
		
		return false;
	}
	
        
    public void addNode(Point2D.Double bngPos, int lineStyle){
        this.cs.getMapLine().addCoordinate(bngPos.getX(),bngPos.getY());
    }

    public void deleteNode(int mousePositionX, int mousePositionY){
        //activeNode is a PointXY
        this.cs.getMapLine().getCoordinates().remove(this.activeNode);
    }
	
	public void insertNode(int mousePositionX, int mousePositionY) {
		//we already detected and selected the line segment when the mouse was moved over it.
		//also by clicking we implicitly have made the parent cross section active
		//now insert a node at the mouse position along the line
		
		Point2D.Double bngPos = new Point2D.Double();
		bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, this.scope, this.scaling);
		
		// This needs closestLineSegmentToMouseClick to have been set by an earlier hit test.
		// Because i counts vertices, inserting at i places the node between previousBNG and
		// eachXY.
		int i = 0;
		PointXY previousBNG = null;
		for (PointXY eachXY: cs.getMapLine().getCoordinates()) {    	   	
			
			Point2D.Double prevP1 = null;
			Point2D.Double currP1 = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, this.scope, this.scaling);
			
			if (previousBNG != null) {	    	    		
				 prevP1 = PanelCoordinateTranslation.translateBNGToPanelXY(previousBNG, this.scope, this.scaling);
			}							

			// Only panel x values are compared, in both orders, because the stored segment was
			// ordered by x when it was saved.
			if (previousBNG != null && 
				(
					((prevP1.x == this.closestLineSegmentToMouseClick.x1) && (currP1.x == this.closestLineSegmentToMouseClick.x2)) 
					|| ((prevP1.x == this.closestLineSegmentToMouseClick.x2) && (currP1.x == this.closestLineSegmentToMouseClick.x1))
				)
			) {
				cs.getMapLine().getCoordinates().add(i,new Coord((bngPos.x),  (bngPos.y)));
				// The loop must stop here because the list was just modified while it was being
				// iterated.
				break;
			}
			
			previousBNG = eachXY;
			i++;
		}
	}

	/**
	 * p3 is in panel pixels and the tolerance is 5 px. The method returns on the first segment
	 * within tolerance and writes the distance along the line, in BNG units, into wPos. A line
	 * with fewer than two points is never hit.
	 */
	public boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double p3, double[] visibleExtent, WZVertex wPos) {
	
		this.extendIndex = -1;
		this.selectedSegmentIndex = -1;
		this.selectedNodeIndex = -1;
		
		List<PointXY> coords = this.getCoordinates();
		       
		//specify the distance range which will have us assume we have clicked on the line.
		double projectionTolerance = 5;
		double cumulativeDistance = 0;
		
		for (int i=1; i < coords.size(); i++) {		    			    		
			
			PointXY bngP1 = coords.get(i-1);        			
			Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP1, this.scope, this.scaling);
								
			PointXY bngP2 = coords.get(i);
			Point2D.Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP2, this.scope, this.scaling);
        				        			        			
			double distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(	p1,
        																							p2,
        																							p3);

			double distToP1 = PointLineUtils.detectDistanceBetweenPoints2D(p1, p3);
			double distToP2 = PointLineUtils.detectDistanceBetweenPoints2D(p2, p3);
        			
			// p1 is tested before p2, and later segments may overwrite the node index before a
			// segment hit ends the loop.
			if (distToP1 < projectionTolerance) {
				this.selectedNodeIndex = i-1; 
			} else if (distToP2 < projectionTolerance) {
				this.selectedNodeIndex = i;
			}
        			
			if (distToLine > -1 && distToLine < projectionTolerance) {			
				
				if (!(distToLine > projectionTolerance)) {
				                
					if (distToLine >= 0) {			                	
						Point2D.Double nearPointBNG  = PanelCoordinateTranslation.translatePanelXYToBNG(p3.getX(), p3.getY(), this.scope, this.scaling);	    		
						Point2D.Double nearestPoint  = PointLineUtils.nearestPointOnLine(
					    		new Point2D.Double(bngP1.getX(),bngP1.getY()),
					    		new Point2D.Double(bngP2.getX(),bngP2.getY()),
					    		nearPointBNG,true);

                            
						//Work out the cumulative distance the user has scanned the line to the nearest point
						// i.e. in units of the BNG
						double deltaX = nearestPoint.getX()-bngP1.getX();
						double deltaY = nearestPoint.getY()-bngP1.getY();
			                    
						// For example, a nearest point 3 east and 4 north of bngP1 gives an offset
						// of 5.
						double offset = Math.sqrt(deltaX*deltaX + deltaY*deltaY);			                    

						cumulativeDistance += offset; 
					
						// The segment is stored with the smaller panel x first, which insertNode
						// relies on.
						if ( p1.x <= p2.x ) {
							this.closestLineSegmentToMouseClick = new Line2D.Double(p1,p2);
						} else {
							this.closestLineSegmentToMouseClick = new Line2D.Double(p2,p1);
						}
						
						this.selectedSegmentIndex = i-1;
							                				
						// Test to see if we are trying to grab for extension either end of an existing line.
						if (coords.size() > 2) {
							if (this.selectedSegmentIndex == 0) {
								this.extendIndex = 0;
							} else if (this.selectedSegmentIndex == coords.size()-2) {
								this.extendIndex = coords.size()-1;				
							} //else we have a line made up of more than 2 points and are in the segment in the middle of the line
						} else {
							// On a two-point line the nearer end is chosen, and a tie goes to the
							// start.
							double distToFirstPoint = PointLineUtils.lineLength2D(p3, p1);
							double distToSecondPoint = PointLineUtils.lineLength2D(p3, p2);
							
							if (distToFirstPoint <= distToSecondPoint) {
								this.extendIndex = 0;
							} else {
								this.extendIndex = 1;
							}
						}
					}
				}
				
				if (wPos != null) {						
					wPos.setW(cumulativeDistance);
				}
				
				
				return true;
			}

			// A missed segment adds its full BNG length, so the W value accumulates along the
			// line.
			cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(bngP1.getX(),bngP1.getY()), new Point2D.Double(bngP2.getX(),bngP2.getY()));			
		}

		return false;
	}

	/**
	 * Only the unstyled draw path updates this. It starts at 0, so it tracks the largest x seen
	 * above 0 across draws.
	 */
	public double getSelectedX() {
		
		return this.selectedX;
	}
	
	public PointXY getSelectedXY() {
		
		return this.selectedXY;
	}

	@Override
	public Object getDataObject() {
		return this.cs;
	}

	public void setHighlighted(boolean b) {
		this.highlighted = b;
	}
}
