package uk.ac.draviren.squirrel.api.annotations;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

/**
 * A shape annotation with a real-world position
 */
public class Shape
		implements Annotation, Stylable,
			FlexibleAttribution {


	/**
	 * The internal size of the shape, all shapes should have a standard size when scaled
	 */
	public static final double pointSize = 100;
	/**
	 * The attributes in use
	 */
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();

	/**
	 * deepCopy gives the copy this same ShapePath instance, not a copy of it.
	 */
	private ShapePath path;
	/**
	 * The edit action selected by the last hit on this shape
	 */
	private ShapeEditAction selectionType;


	/**
	 * Create a shape with the default style
	 */
	public Shape() {
		// Defaults are size 50, rotation 0, black line, white fill, line weight 100 and line end
		// 0.
		this(50,0,Color.BLACK,Color.WHITE,100,0);
	}
	
	/**
	 * Create a shape with set style
	 * 
	 * @param size the size of the object
	 * @param rotation the rotation of the object
	 * @param line the colour of the line drawn
	 * @param fill the colour of fill
	 * @param weight the weight of the line
	 * @param end the line ends
	 */
	public Shape(int size, double rotation , Color line, Color fill, int weight, int end) {
		// WIDTH and HEIGHT must exist before hit or a drag runs, because those read them without a
		// null check.
		setSize(size,size);

		setAttrValue("ROTATION", Double.toString(rotation));
		setAttrValue(StyleUtilities.LINE_COLOUR,Integer.toString(line.getRGB()));
		setAttrValue(StyleUtilities.FILL_COLOUR,Integer.toString(fill.getRGB()));
		setAttrValue(StyleUtilities.LINE_WEIGHT,Integer.toString(weight));
		setAttrValue(StyleUtilities.LINE_ENDS,Integer.toString(end));
		setAttrValue("TEXT_ALIGN","CENTER");
		
	}

	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
			return attributes;
	}
	
	/**
	 * Attach a set of attributes to this shape
	 * 
	 * @param attrs the collection of attributes to attach
	 */
	public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
		// The anchor, size, rotation, style and last mouse position all live in these attributes,
		// so replacing them replaces that state too.
		attributes = attrs;
	}
	
	/**
	 * Get the value of an attribute from the local auxiliary attributes
	 * 
	 * @param attrName the name of the attribute to search for
	 * @return the attribute's value as a string
	 */
	private String getAttrValue(String attrName) {
		// A null name gives an empty string and skips the lookup.
		if (attrName == null) {
			return "";
		}

		return getAuxiliaryAttributes().getAttributeValue(attrName);
	}
	
	/**
	 * Set an attribute value
	 * 
	 * @param attrName the name of the attribute to set
	 * @param attrValue the value to store
	 */
	private void setAttrValue(String attrName, String attrValue) {
		if (attrName == null) {
			return;
		}

		getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
	}

	@Override
	public PointXY getAnchorPoint() {
		
		double xPos = 0;
		double yPos = 0;

		// A value that is not a number leaves that coordinate at 0. If X parses and Y does not, X
		// is kept and Y is 0.
		try{
			xPos = Double.valueOf(getAttrValue("ANCHOR_X"));
			yPos = Double.valueOf(getAttrValue("ANCHOR_Y"));
		} catch (Exception e) {
			System.err.println("Anchor position coordiate(s) are not numbers");
		}

		return new Coord(xPos, yPos);
	}

	@Override
	public void setAnchorPoint(double x, double y) {
		setAttrValue("ANCHOR_X", x + "");
		setAttrValue("ANCHOR_Y", y + "");
	}

	@Override
	public boolean isAnchorScreenPosition() {
		// Any value other than "TRUE", in any case, counts as a real-world anchor.
		return getAttrValue("ANCHOR_SCREEN").equalsIgnoreCase("TRUE");
	}

	@Override
	public boolean isAnchorRealWorldPosition() {
		return !isAnchorScreenPosition();
	}

	@Override
	public boolean hit(int x, int y, PixelTransformer pt, AnnotationCollection ac) {
		// The previous selection is kept so the cursor is reset only when this hit moves off a
		// shape that was selected.
		ShapeEditAction oldSelectionType = selectionType;
		
		selectionType = null;

        
        AuxiliaryAttribute aa = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE");
              
        if (pt == null ) {
            return false;
        }
        
        double panelScale=pt.getScale();
        
        // The first hit stores the current panel scale as the layer scale, so the ratio starts at
        // 1. Later zooming changes the ratio, e.g. layer 1000 and panel 2000 give 2.
        if (aa==null || aa.getValue().length()<1) {
            ac.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", Double.toString(panelScale));
        }
        
        
        double layerScale = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE").getValueAsFloat();        
        
        double scaleRatioForTransform = panelScale/layerScale;
        
		PointXY anchor = getAnchorPoint();
		
		if (isAnchorRealWorldPosition()) {
			anchor = pt.toScreen(anchor);
		}
		
        double w = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("WIDTH")
                .getValueAsFloat();
                
        double h = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("HEIGHT")
                .getValueAsFloat();
    
        
        // ROTATION holds radians with 0 meaning the rotate handle sits above the shape.
        // Subtracting PI makes cos(r) = -1 at rotation 0, which puts the handle above.
        double r = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("ROTATION")
                .getValueAsFloat() - Math.PI;
        
        
		// The factors cancel, so handles are always 0.1 * pointSize = 10 px square whatever w, h
		// or the ratio are. The edge factors place each handle 5 px outside a box that reaches w *
		// ratio either side of the anchor.
		double size = pointSize / scaleRatioForTransform;
		double sizex = 0.1 / w * size;
		double sizey = 0.1 / h * size;

		double edgex = 1 + sizex / 2;
		double edgey = 1 + sizey / 2;
		
		sizex *= (w * scaleRatioForTransform);
		sizey *= (h * scaleRatioForTransform);
		
		double centerx = anchor.getX() - sizex/2;
		double centery = anchor.getY() - sizey/2;
		
		// Example: anchor x 300, w 50, ratio 2 gives minx = 300 - 100 - 5 = 195 and maxx = 300 +
		// 100 + 5 - 10 = 395, so handles span 195..205 and 395..405.
		double minx = anchor.getX() - edgex * w * scaleRatioForTransform;
		double maxx = anchor.getX() + edgex * w * scaleRatioForTransform - sizex;
		double miny = anchor.getY() - edgey * h * scaleRatioForTransform;
		double maxy = anchor.getY() + edgey * h * scaleRatioForTransform - sizey;
		
		// The rotate handle sits h * ratio + 20 px from the centre, along the direction given by
		// r.
		double hypotenuse = (edgey * h * scaleRatioForTransform) + sizey * 1.5;
		double opposite = Math.cos(r) * hypotenuse;
		double adjacent = Math.sin(r) * hypotenuse;
		
		double rotatex = centerx - adjacent;
		double rotatey = centery + opposite;

		Ellipse2D.Double[] cornerPoints = new Ellipse2D.Double[]{
				new Ellipse2D.Double(minx, miny, sizex, sizey), 
				new Ellipse2D.Double(maxx, miny, sizex, sizey),
				new Ellipse2D.Double(maxx, maxy, sizex, sizey),
				new Ellipse2D.Double(minx, maxy, sizex, sizey)
				};
		
		Ellipse2D.Double[] edgePointsX = new Ellipse2D.Double[]{
				new Ellipse2D.Double(minx, centery, sizex, sizey),
				new Ellipse2D.Double(maxx, centery, sizex, sizey)
		};

		Ellipse2D.Double[] edgePointsY = new Ellipse2D.Double[]{
				new Ellipse2D.Double(centerx, miny, sizex, sizey),
				new Ellipse2D.Double(centerx, maxy, sizex, sizey)
		};

		Ellipse2D.Double rotate = new Ellipse2D.Double(rotatex, rotatey, sizex, sizey);
		
		// The 24 px settings button sits 15 px to the right of the right handle column.
		RoundRectangle2D.Double settingsButton = new RoundRectangle2D.Double(centerx + w * scaleRatioForTransform + 15, centery + 5, 24, 24, 4, 4);

		
						
		// Each later test overwrites the earlier ones, so the priority runs corners, then edges,
		// then rotate, then settings. Settings only counts on the active shape.
		for (Ellipse2D.Double point : cornerPoints) {
			if (point.contains(x, y)) {
				selectionType = ShapeEditAction.STRETCH_XY;
			}
		}

		for (Ellipse2D.Double point : edgePointsX) {
			if (point.contains(x, y)) {
				selectionType = ShapeEditAction.STRETCH_X;
			}
		}

		for (Ellipse2D.Double point : edgePointsY) {
			if (point.contains(x, y)) {
				selectionType = ShapeEditAction.STRETCH_Y;
			}
		}
		
			

		if (rotate.contains(x, y)) {
			selectionType = ShapeEditAction.ROTATE;
		}
		

		if (settingsButton.contains(x, y) && this.equals(ac.getActive())) {
			selectionType = ShapeEditAction.SETTINGS;
		}
		
		// The body is tested only when no handle was hit. With text, an active shape moves from a
		// handle-wide border band and edits text inside it, while an inactive shape always gives
		// TEXT. Without text, the active shape gives MOVE and others give CONTAIN.
		if (selectionType == null && x > minx && x < maxx + sizex &&
				y < maxy + sizey && y > miny) {
			
			if (getAttrValue("TEXT")!=null && !getAttrValue("TEXT").equals("")) {


				if  (((x < minx + sizex) ||
						(x > maxx) ||
						(y < miny + sizey) ||
						(y > maxy)) && this.equals(ac.getActive())) {
					
					selectionType = ShapeEditAction.MOVE;
																		
				} else {					
					selectionType = ShapeEditAction.TEXT;						
				}
			} else {
				if (this.equals(ac.getActive())) {
					selectionType = ShapeEditAction.MOVE;
				} else {
					selectionType  = ShapeEditAction.CONTAIN;
				}
			}
		}

		if (selectionType != null ) {
			// This saved position is the starting point for the next dragMap step.
			saveMouse(x,y);
			if (pt instanceof Component && this.equals(ac.getActive())) {
				((Component)pt).setCursor(selectionType.getAssociatedCursor());
			}
			
			return true;
		}
		
		// A miss resets the cursor only if the previous hit had selected something.
		if (pt instanceof Component && oldSelectionType!=null) {
			((Component)pt).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
			
		return false;
	}

	@Override
	public Annotation deepCopy() {
		// The copy keeps the constructor defaults when this shape has no attributes.
		Shape copy = new Shape();
		copy.setPath(getPath());
		if (!getAuxiliaryAttributes().isEmpty()) {
			copy.setAuxiliaryAttributes(getAuxiliaryAttributes().deepCopy());
		}

		return copy;
	}

	/**
	 * Stretch working on the map screen
	 * 
	 * @param newX the new x coord of the mouse cursor
	 * @param newY the new y coord of the mouse cursor
	 */
	public void dragMap(int newX, int newY, PixelTransformer pt, AnnotationCollection ac) {

		if (selectionType == null) {
			return;
		}

		int[] oldxy = lastMouse();
		int oldX = oldxy[0];
		int oldY = oldxy[1];

		// A negative X means no mouse position has been saved yet.
		if (oldX < 0) {
			return;
		}
        
		double panelScale = pt.getScale();
		// LAYER_SCALE must already have been stored, which hit does on the first call.
		double layerScale = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE").getValueAsFloat();
		double scaleRatioForTransform = panelScale / layerScale;

		double dx = newX - oldX;
		double dy = newY - oldY;
		
        double w = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("WIDTH")
                .getValueAsFloat();
                
        double h = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("HEIGHT")
                .getValueAsFloat();

        PointXY anchor = getAnchorPoint();
		
		if (isAnchorRealWorldPosition()) {
			anchor = pt.toScreen(anchor);
		}
        

		// Screen pixels are converted to local size units. The sign flips on the anchor's left or
		// upper side so that dragging outward always grows the shape.
		double dxw = dx / scaleRatioForTransform;
		double dyh = dy / scaleRatioForTransform;

		if (newX < anchor.getX()) {
			dxw *= -1;
		}

		if (newY < anchor.getY()) {
			dyh *= -1;
		}

	    if (selectionType.equals(ShapeEditAction.MOVE) || selectionType.equals(ShapeEditAction.TEXT)) {
            moveTo(anchor.getX() + dx, anchor.getY() + dy, pt);
        } else if (selectionType.equals(ShapeEditAction.STRETCH_X)) {
			
			// Example: anchor 300, ratio 2, mouse moving from 190 to 180 gives dx = -10. The
			// anchor moves 5 px left and the width grows by 2.5, i.e. 5 px, so the right edge
			// stays put and the left edge moves 10 px.
			moveTo(anchor.getX() + dx / 2, anchor.getY(), pt);
		    setWidth(w + dxw /2);
		    
		} else if (selectionType.equals(ShapeEditAction.STRETCH_Y)) {
			
			moveTo(anchor.getX(), anchor.getY() + dy / 2, pt);
		    setHeight(h + dyh /2);
		    
		} else if (selectionType.equals(ShapeEditAction.STRETCH_XY)) {
			
			moveTo(anchor.getX() + dx / 2, anchor.getY() + dy / 2, pt);

		    setWidth(w + dxw /2);
		    setHeight(h + dyh /2); 
		} else if (selectionType.equals(ShapeEditAction.ROTATE)) {
		    // Screen y grows downward. The ±PI/2 shift gives 0 with the cursor straight above the
		    // anchor and PI straight below it. Within ±5 degrees of 0 the rotation snaps to 0.
		    dx = newX - anchor.getX();
		    dy = newY - anchor.getY();
		      
		    double theta = Math.atan(dy/dx);
		      
		    if (newX >= anchor.getX()) {
		        theta += Math.PI/2;
		    } else {
		        theta -= Math.PI/2;
		    }
		      
		    if ((Math.toDegrees(theta)>-5)&&(Math.toDegrees(theta)<5))
		        theta = 0;
		      
		    getAuxiliaryAttributes().setAttributeValue("ROTATION", Double.toString(theta));
		      
		}
		
		// Saving after each step makes the next delta incremental.
		saveMouse(newX, newY);

	}

	/**
	 * Move working on the section only
	 * 
	 * @param x the new x coord of the mouse cursor
	 * @param y the new y coord of the mouse cursor
	 */
	public void dragSection(int x, int y, PixelTransformer pt, AnnotationCollection ac) {

		if (selectionType == null) {
			return;
		}

		// Unlike dragMap, this never saves the mouse, so dx and dy run from the last hit. They are
		// added to the anchor and size stored at press time, which must exist as attributes.
		double newX = x;
		double newY = y;

		int[] oldxy = lastMouse();
		int oldX = oldxy[0];
		int oldY = oldxy[1];

		if (oldX < 0) {
			return;
		}

		double panelScale = pt.getScale();
		double layerScale = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE").getValueAsFloat();
		double scaleRatioForTransform = panelScale / layerScale;
		
		PointXY anchor = getAnchorPoint();
		
		if (isAnchorRealWorldPosition()) {
			anchor = pt.toScreen(anchor);
		}
		

		
		double px = getAuxiliaryAttributes()
		        .getAuxiliaryAttribute("ANCHOR_X_ON_PRESSED")
		        .getValueAsFloat();
		
		double py = getAuxiliaryAttributes()
		        .getAuxiliaryAttribute("ANCHOR_Y_ON_PRESSED")
		        .getValueAsFloat();


        double pw = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("ANCHOR_W_ON_PRESSED")
                .getValueAsFloat();
        
        double ph = getAuxiliaryAttributes()
                .getAuxiliaryAttribute("ANCHOR_H_ON_PRESSED")
                .getValueAsFloat();		
		
		
		double dx = newX - oldX;
		double dy = newY - oldY;
        
        double dw = dx/scaleRatioForTransform;
        double dh  = dy/scaleRatioForTransform;
        
        if (newX<anchor.getX()) {
            dw *=-1;
        }
        
        if (newY<anchor.getY()) {
            dh *=-1;
        }

		if (selectionType.equals(ShapeEditAction.MOVE) || selectionType.equals(ShapeEditAction.TEXT)) {
			moveTo(px + dx, py + dy, pt);
		} else if (selectionType.equals(ShapeEditAction.STRETCH_X)) {
			
			moveTo(px + dx / 2, py, pt);
			setWidth(pw + dw/2);
		    
		} else if (selectionType.equals(ShapeEditAction.STRETCH_Y)) {
			
			moveTo(px, py + dy / 2, pt);
			setHeight(ph + dh/2);
		    
		} else if (selectionType.equals(ShapeEditAction.STRETCH_XY)) {
			
			moveTo(px + dx / 2, py + dy / 2, pt);
			setWidth(pw + dw/2);
			setHeight(ph + dh/2);
		} else if (selectionType.equals(ShapeEditAction.ROTATE)) {
			// The int cast truncates the offset from the pressed anchor before the angle is taken.
			dx = (int) (newX - px);
			dy = (int) (newY - py);
			
			double theta = Math.atan(dy/dx);
			
			if (newX >= px) {
				theta += Math.PI/2;
			} else {
				theta -= Math.PI/2;
			}
			
			if ((Math.toDegrees(theta)>-5)&&(Math.toDegrees(theta)<5)) 
				theta = 0;
			
			getAuxiliaryAttributes().setAttributeValue("ROTATION", Double.toString(theta));
			
		}

	}

	/**
	 * Move the object to a new location
	 * 
	 * Converts the given screen position to a real-world position
	 * 
	 * @param x the screen x position
	 * @param y the screen y position
	 */
	private void moveTo (double x, double y, PixelTransformer pt) {
		// x and y are screen pixels. The anchor is always stored converted to real-world
		// coordinates.
		Coord p = new Coord(x,y);
		PointXY pReal = pt.toReal(p);
		
		setAnchorPoint(pReal.getX(),pReal.getY());
		
	}

	
	/**
	 * Set the displayed shape
	 * 
	 * @param path the shape to display
	 */
	public void setPath (ShapePath path) {
		
		if (path==null || path.getName() == null) {
			return;
		}
		
		this.path = path;
		String fileName = path.getName();
		// A name without the extension is kept whole as the shape name.
		String[] nameExt = fileName.split(".ghsp");
		setName(nameExt[0]);
		
	}
	
	public ShapePath getPath () {
		return this.path;
	}
	
	/** 
	 * Set the name of the shape
	 * 
	 * Stores the name in the local attributes
	 * 
	 * @param name the name of the shape
	 */
	public void setName(String name) {
		getAuxiliaryAttributes().setAttributeValue("NAME", name);
	}

	/**
	 * @param w the local width of the shape
	 * @param h the local height of the shape
	 */
	public void setSize(double w, double h) {
		setWidth(w);
		setHeight(h);
	}

    /**
     * @param h the local height of the shape
     */
    private void setHeight(double h) {
        getAuxiliaryAttributes().setAttributeValue("HEIGHT", Double.toString(h));
    }
    
    
    /**
     * @param w the local width of the shape
     */
    private void setWidth(double w) {
        getAuxiliaryAttributes().setAttributeValue("WIDTH", Double.toString(w));
    }

	/**
	 * Used to save the last position of the mouse events for this point
	 * 
	 * This uses attributes to ensure this information is saved on export
	 * 
	 * @param x the x pos to save
	 * @param y the y pos to save
	 */
	private void saveMouse(int x, int y) {
		getAuxiliaryAttributes().setAttributeValue("LAST_MOUSE_X", Integer.toString(x));
		getAuxiliaryAttributes().setAttributeValue("LAST_MOUSE_Y", Integer.toString(y));
	}
	
	/**
	 * @return the last position of the mouse events for this point
	 */
	private int[] lastMouse() {
		// -1 marks "nothing saved". LAST_MOUSE_Y is assumed to be saved whenever LAST_MOUSE_X is.
		int[] ret = new int[]{-1,-1};
		AuxiliaryAttribute x;
		
		// If no point has been saved, return something
		if (
				(x = getAuxiliaryAttributes().getAuxiliaryAttribute("LAST_MOUSE_X")
				) != null
				&& x.getValue().length() > 0
		){
			ret[0] = Integer.valueOf(x.getValue());
			ret[1] = Integer.valueOf(getAuxiliaryAttributes().getAuxiliaryAttribute("LAST_MOUSE_Y").getValue());
		}
		
		return ret;
	}
	
	@Override
	public Color getLineColour() {
		Color val = StyleUtilities.getLineColour(this);
		if (val == null) {
			// A missing colour falls back to fully transparent (alpha 0).
			return new Color(1, 1, 1, 0);
		} else {
			return val;
		}
	}

	@Override
	public Color getFillColour() {
		Color val = StyleUtilities.getFillColour(this);
		if (val == null) {
			return new Color(1, 1, 1, 0);
		} else {
			return val;
		}
	}

	@Override
	public int getFillTransparency() {
		return StyleUtilities.getFillTransparency(this);
	}

	@Override
	public int getLineTransparency() {
		return StyleUtilities.getLineTransparency(this);
	}

	@Override
	public Color getFontColour() {
		Color val = StyleUtilities.getFontColour(this);
		if (val == null) {
			return Color.BLACK;
		} else {
			return val;
		}
	}

	@Override
	public Font getFont() {
		return StyleUtilities.getFont(this);
	}

	@Override
	public int getLineWeight() {
		return StyleUtilities.getLineWeight(this);
	}

	@Override
	public String getLineEnds() {
		return StyleUtilities.getLineEnds(this);
	}

	@Override
	public float[] getLinePattern() {
		return StyleUtilities.getLinePattern(this);
	}

	@Override
	public void setLineColour(Color c) {
		StyleUtilities.setLineColour(this, c);

	}

	@Override
	public void setFillColour(Color c) {
		StyleUtilities.setFillColour(this, c);

	}

	@Override
	public void setFillTransparency(int t) {
		StyleUtilities.setFillTransparency(this, t);

	}

	@Override
	public void setLineWeight(int i) {
		StyleUtilities.setLineWeight(this, i);

	}

	@Override
	public void setLineEnds(String e) {
		StyleUtilities.setLineEnds(this, e);

	}

	@Override
	public void setLinePattern(String p) {
		StyleUtilities.setLinePattern(this, p);

	}

	/**
	 * Has the settings button been pushed
	 * 
	 * @return is selection of type settings
	 */
	public boolean isSettingsHit() {
		if (selectionType==ShapeEditAction.SETTINGS) {
			return true;
		}
		return false;
	}

	@Override
	public void setFontColour(Color c) {
		StyleUtilities.setFontColour(this, c);
	}

	@Override
	public void setLineTransparency(int t) {
		StyleUtilities.setLineTransparency(this, t);

	}

	@Override
	public void setFontName(String name) {
		StyleUtilities.setFontName(this, name);

	}

	@Override
	public void setFontStyle(String style) {
		StyleUtilities.setFontStyle(this, style);

	}

	@Override
	public void setFontSize(String size) {
		StyleUtilities.setFontSize(this, size);

	}


}
