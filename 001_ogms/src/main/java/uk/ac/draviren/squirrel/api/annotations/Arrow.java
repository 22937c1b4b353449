package uk.ac.draviren.squirrel.api.annotations;

import java.awt.geom.Point2D;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

/**
 *  Arrow Annotation class.
 */
public class Arrow implements Annotation, FlexibleAttribution {
	
	/**
	 * The endpoints are held as decimal strings in the attributes and parsed back on every read.
	 */
	public static final String START_COORD_X= "START_COORD_X";
	public static final String START_COORD_Y = "START_COORD_Y";
	public static final String END_COORD_X = "END_COORD_X";
	public static final String END_COORD_Y = "END_COORD_Y";
	private static final String TEXT_FIELD = "TEXT";
	
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes();
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return this.attributes;
	}
	
	/**
	 * Method will AUTOMATICALLY return an empty string
	 * if the attribute doesn't exist. 
	 * @param attrName
	 * @return
	 */
	public String getAttrValue(String attrName) {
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
	public void setAttrValue(String attrName, String attrValue) {
		if (attrName == null) return;
		getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
	}
	
	/**
	 * set start coordinate in real world
	 */
	public void setStartCoord(Coord c){		
		// The double is written with string concatenation, for example 2.5 becomes "2.5", which
		// Double.valueOf reads back to the same value.
		setAttrValue(START_COORD_X, ""+c.getX());
		setAttrValue(START_COORD_Y, ""+c.getY());		
	}

	/**
	 * set the end point in real world coordinates 
	 */
	public void setEndCoord(Coord c){
		setAttrValue(END_COORD_X, ""+c.getX());
		setAttrValue(END_COORD_Y, ""+c.getY());	
	}
	/**
	 * get start coordinate
	 */
	public Coord getStartCoord(){
		Coord c;
		double x = -1;
		double y = -1;
		
		// If either value is missing or not a number, parsing throws and null is returned rather
		// than a default point.
		try{
			 x = Double.valueOf(getAttrValue(START_COORD_X));
			 y = Double.valueOf(getAttrValue(START_COORD_Y));
		}catch(Exception e){
			System.err.println("Invvalid start co-ordinate");
			return null;
		}
		
		c = new Coord(x,y);
		return c;
	}
	
	/**
	 * get the end coordinate 
	 */
	public Coord getEndCoord(){
		Coord c;
		double x = -1;
		double y = -1;
		
		try{
			 x = Double.valueOf(getAttrValue(END_COORD_X));
			 y = Double.valueOf(getAttrValue(END_COORD_Y));
		}catch(Exception e){
			System.err.println("Invvalid end co-ordinate");
			return null;
		}
		
		c = new Coord(x,y);
		return c;
	}
	
	/**
	 * get optional text associated with the arrow
	 */
	public String getText() {
		return getAttrValue(TEXT_FIELD);
	}

	/**
	 * set optional text associated with the arrow, use an empty string to remove
	 * @param s
	 */

	public void setText(String s) {
		if (s == null) s = "";
		setAttrValue(TEXT_FIELD, s);
	}
	
	/**
	 * The arrow is hit when the point is near its start node.
	 */
	@Override
	public boolean hit(int x, int y, PixelTransformer pt, AnnotationCollection ac) {
				
		if(pt == null) return false;
		
		PointXY startXY = pt.toScreen(getStartCoord());
		new Point2D.Double(startXY.getX(), startXY.getY());
		
		// Selection tests only the start node. The end node is tested separately by resize.
		return firstNodeHit(x,y,pt) ;
	}
	
	/**
	 * check the mouse over the first node or not
	 * @param x
	 * @param y
	 * @param pt
	 * @return
	 */
	public boolean firstNodeHit(int x, int y, PixelTransformer pt){
		if(pt == null) return false;

		PointXY firstPos = pt.toScreen(getStartCoord());
		
		double deltaX = Math.abs(x - firstPos.getX());
		double deltaY = Math.abs(y - firstPos.getY());
		
		// The hit area is a 20 by 20 pixel square centred on the node. A point 9 pixels right and
		// 9 down hits, while 10 right misses.
		if(deltaX < 10 && deltaY < 10){
			return true;
		}		
		return false;
	}
	
	/**	
	 * check the mouse over the end node or not
	 * @param x
	 * @param y
	 * @param pt
	 * @return
	 */
	public boolean resize(int x, int y, PixelTransformer pt){
		// This changes nothing. It only reports whether the point lies within the same 10-pixel
		// square around the end node.
		if(pt == null) return false;

		PointXY lastPos = pt.toScreen(getEndCoord());

		double deltaX = Math.abs(x - lastPos.getX());
		double deltaY = Math.abs(y - lastPos.getY());
		
		if(deltaX < 10 && deltaY < 10){
			return true;
		}		
		return false;
	}
	
	@Override
	public PointXY getAnchorPoint(){
		// The start coordinate serves as the anchor, so a collection's bounds cover arrow start
		// points only.
		return getStartCoord();
	}
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#setAnchorPoint(double, double)
	 */
	@Override
	public void setAnchorPoint(double x, double y) {
		// Arrows are positioned by their start and end coordinates
	}
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#isAnchorRealWorldPosition()
	 */
	@Override
	public boolean isAnchorRealWorldPosition() {
		// Arrows are positioned by their start and end coordinates
		return false;
	}
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#isAnchorScreenPosition()
	 */
	@Override
	public boolean isAnchorScreenPosition() {
		// Arrows are positioned by their start and end coordinates
		return false;
	}

	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.annotations.Annotation#deepCopy()
	 */
	@Override
	public Annotation deepCopy() {
		// An empty attribute set is not copied. The new arrow keeps its own fresh set, so the copy
		// and the original never share an attribute object.
		Arrow a = new Arrow();
		
		if (this.getAuxiliaryAttributes().isEmpty() == false) {
			a.setAuxiliaryAttributes( this.getAuxiliaryAttributes().deepCopy());
		}		
		
		return a;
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
