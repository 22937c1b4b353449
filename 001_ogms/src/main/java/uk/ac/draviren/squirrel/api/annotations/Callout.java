package uk.ac.draviren.squirrel.api.annotations;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

public class Callout implements Annotation, FlexibleAttribution {
	
	
	/**
	 * These offsets are used when none is stored and are added to the anchor in screen space. An
	 * anchor at screen (100, 200) puts the label centre at (150, 250).
	 */
	private static double defaultXOffset = 50d;
	private static double defaultYOffset = 50d;
	
	private static final String TEXT_FIELD = "TEXT";
	private static final String X_OFFSET_FIELD = "X_OFFSET";
	private static final String Y_OFFSET_FIELD = "Y_OFFSET";
	
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#getAuxiliaryAttributes()
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return attributes;
	}
	
	/**
	 * Method will AUTOMATICALLY return an empty string
	 * if the attribute doesn't exist. 
	 * @param attrName
	 * @return
	 */
	private String getAttrValue(String attrName) {
		if (attrName == null) return "";
		return getAuxiliaryAttributes().getAttributeValue(attrName);
	}
	
	/**
	 * Will AUTOMATICALLY set the attribute value if it doesn't exist,
	 * if the value doesn't exist then it will also automatically be 
	 * removed. 
	 * @param attrName
	 * @param attrValue
	 */
	private void setAttrValue(String attrName, String attrValue) {
		if (attrName == null) return;
		getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
	}

	public String getText() {
		return getAttrValue(TEXT_FIELD);
	}

	public void setText(String s) {
		if (s == null) s = "";
		setAttrValue(TEXT_FIELD, s);
	}
		
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#setAnchorPoint(double, double)
	 */
	@Override
	public void setAnchorPoint(double x, double y) {
		setAttrValue(ANCHOR_X_FIELD, ""+x);
		setAttrValue(ANCHOR_Y_FIELD, ""+y);
	}

	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#getAnchorPoint()
	 */
	@Override
	public PointXY getAnchorPoint() {
		// Missing or unparseable values fall back to 0, so an unset anchor reports (0, 0). If X
		// parses and Y does not, X keeps its parsed value.
		double xPos = 0;
		double yPos = 0;
		try {
			xPos = Double.valueOf(getAttrValue(ANCHOR_X_FIELD));
			yPos = Double.valueOf(getAttrValue(ANCHOR_Y_FIELD));
		} catch (Exception e) {
			System.err.println("Anchor position coordiate(s) are not numbers");
		}	
		return new Coord(xPos, yPos);
	}
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#isAnchorScreenPosition()
	 */
	@Override
	public boolean isAnchorScreenPosition() {
		// Only the text TRUE, in any case, marks a screen anchor. Any other value, or no value,
		// means real-world.
		return getAttrValue(ANCHOR_SCREEN_FIELD).equalsIgnoreCase("TRUE");
	}
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#isAnchorRealWorldPosition()
	 */
	@Override
	public boolean isAnchorRealWorldPosition() {
		return ! isAnchorScreenPosition();
	}

		
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#hit(int, int,uk.ac.draviren.squirrel.api.util.geom.PixelTransformer, uk.ac.draviren.squirrel.api.annotations.AnnotationCollection)
	 */
	@Override
	public boolean hit(int x, int y, PixelTransformer pt, AnnotationCollection ac) {
		if (pt == null) return false;
		
		PointXY anchor = getAnchorPoint();
		// A real-world anchor is converted to screen pixels first, so the 10-pixel tolerance is
		// always measured on screen.
		if (isAnchorRealWorldPosition()) {
			anchor = pt.toScreen(anchor);
		}		
		//is x,y co-ordinate within 10 pixels of the anchor (in screen position) 
		double deltaX = Math.abs(x - anchor.getX());
		double deltaY = Math.abs(y - anchor.getY());
		
		if(deltaX < 10 && deltaY < 10) return true;
		return false;
	}
	
	/**
	 * Is the x,y screen co-ordinate within 10 pixels of the label centre
	 * (anchor plus offset)?
	 * @param x
	 * @param y
	 * @param pt
	 * @return
	 */
	public boolean hitLabel(int x, int y, PixelTransformer pt){
		if(pt == null) return false;
		
		PointXY anchor = getAnchorPoint();
		if (isAnchorRealWorldPosition()) {
			anchor = pt.toScreen(anchor);
		}	
		
		double labelCentreX = anchor.getX()+  getOffsetX();
		double labelCentreY = anchor.getY()+  getOffsetY();
		
		double deltaX = Math.abs(x - labelCentreX);
		double deltaY = Math.abs(y - labelCentreY);
		
		if(deltaX < 10 && deltaY < 10) return true;
		return false;
	}
	
	
	/**
	 * x and y are screen pixels. They are stored as is for a screen anchor and converted with
	 * toReal otherwise, so the stored value always matches the anchor mode. pt is needed only in
	 * the real-world case.
	 */
	public void setAnchorPointByScreenXY(double x, double y, PixelTransformer pt) {
		if (isAnchorScreenPosition()) {
			setAnchorPoint(x, y);
		} else {
			PointXY p = pt.toReal(new Coord(x,y));
			setAnchorPoint(p.getX(), p.getY());
		}	
	}
	
	/**
	 * Fixes the anchor to a screen position when selected, otherwise
	 * returns it to a real world position.
	 * @param selected
	 */
	public void setFixedPosition(boolean selected, PixelTransformer pt) {
		// if selected and currently not fixed, then set to screen position
		if ((this.isAnchorRealWorldPosition()) && (selected == true)) { 			
			// The stored coordinates are converted in the same step as the mode flag, so the
			// numbers always match the mode. Asking for the mode already in use does nothing.
			PointXY screenAnchor = pt.toScreen(getAnchorPoint());
			setAnchorPoint(screenAnchor.getX(), screenAnchor.getY());
			setAttrValue(ANCHOR_SCREEN_FIELD, "TRUE");
		} else if (!selected && this.isAnchorScreenPosition()) { //if unselected and currently fixed, set to real world position
			PointXY realAnchor = pt.toReal(getAnchorPoint());
			setAnchorPoint(realAnchor.getX(), realAnchor.getY());
			// The flag is removed rather than set to FALSE, since an absent flag means real-world.
			getAuxiliaryAttributes().removeAuxiliaryAttribute(ANCHOR_SCREEN_FIELD);
		}
	}
	
	/**
	 * If no offset is set, then the default distance is 50, 50 in 
	 * user space units. If an attribute exists then it is assumed 
	 * to be a valid number? 
	 * @return
	 */
	public double getOffsetX() {
		String xStr = getAttrValue(X_OFFSET_FIELD);
		
		// Only an empty value falls back to the default. Any other text is parsed and must be a
		// number.
		if (xStr.length() > 0) return Double.valueOf(xStr);	
		
		return defaultXOffset;
	}
	
	public void setOffsetX(double d) {
		setAttrValue(X_OFFSET_FIELD, ""+d);
	}
	
	/**
	 * If no offset is set, then the default distance is 50, 50 in
	 * user space units. If an attribute exists then it is assumed
	 * to be a valid number?
	 * @return
	 */
	public double getOffsetY() {
		String yStr = getAttrValue(Y_OFFSET_FIELD);

		if (yStr.length() > 0) return Double.valueOf(yStr);

		return defaultYOffset;
	}
	
	public void setOffsetY(double d) {
		setAttrValue(Y_OFFSET_FIELD, ""+d);
	}
	
	public void setLabelOffsetByScreenXY(int x, int y, PixelTransformer pt) {
		PointXY anchor = getAnchorPoint();
		if (isAnchorRealWorldPosition()) {
			anchor = pt.toScreen(anchor);
		}
				
		// The offset is measured in screen pixels from the anchor's screen position. A point at
		// (130, 90) with the anchor at (100, 100) stores offsets 30 and -10, which hitLabel adds
		// back.
		double deltaX = x - anchor.getX();
		double deltaY = y - anchor.getY();
		
		setOffsetX(deltaX);
		setOffsetY(deltaY);
		
	}

	@Override
	public Annotation deepCopy() {
		// As in Arrow, an empty attribute set is not copied, and the copy keeps its own fresh set.
		Callout c = new Callout();
		if (this.getAuxiliaryAttributes().isEmpty() == false) {
			c.setAuxiliaryAttributes( this.getAuxiliaryAttributes().deepCopy());
		}
		return c;
	}
	
	/**
	 * Sets a whole new set of auxiliary attributes, logically equivalent
	 * to creating a new, empty set of auxiliary attributes and then
	 * adding them one by one.
	 * @param attrs
	 */
	public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
		attributes = attrs;
	}
	
}
