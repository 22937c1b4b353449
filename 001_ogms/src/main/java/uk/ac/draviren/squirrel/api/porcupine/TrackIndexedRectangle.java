package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.geom.Rectangle2D;

/**
 * 
 * <p>Title: TrackIndexedRectangle</p>
 * 
 */
public class TrackIndexedRectangle {
	
	/**
	 * The value -1 means no track index has been set.
	 */
	private int index = -1;
	private Rectangle2D rectangle;
	
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * @return the rectangle
	 */
	public Rectangle2D getRectangle() {
		return rectangle;
	}
	
	/**
	 * @param rectangle the rectangle to set
	 */
	public void setRectangle(Rectangle2D rectangle) {
		this.rectangle = rectangle;
	}
}
