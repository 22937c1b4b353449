package uk.ac.draviren.squirrel.api.porcupine;

import uk.ac.draviren.squirrel.api.io.Writable;

/**
 * 
 * <p>Title: TrackStyle</p>
 * 
 * <p>Description: Styling options for a track.</p>
 * 
 */
public class TrackStyle implements Writable {
	
	/**
	 * This stays null until setStyleName is called. No default name is supplied.
	 */
	private String styleName;
	/**
	 * All switches default to false. A new style therefore draws a linear, unflipped graph with no
	 * grid lines.
	 */
	private boolean logScale;
	private boolean flippedDiagram;
	/**
	 * The vertical and horizontal grid lines are switched separately, and either or both may be
	 * on.
	 */
	private boolean gridLinesVertical;
	private boolean gridLinesHorizontal;

	/**
	 * <p>Description: Should a logarithmic scale be used for the graph output 
	 * for the track defined by this style.</p>
	 * @return <code>true</code> for a logarithmic scale
	 */
	public boolean isLogScale() {
		return logScale;
	}
	/**
	 * <p>Description: Set the logarithmic scale indicator.</p>
	 * @param logScale
	 */
	public void setLogScale(boolean logScale) {
		this.logScale = logScale;
	}
	/**
	 * <p>Description: Should the diagram be flipped for this TrackStyle.</p>
	 * @return <code>true</code> if flipped
	 */
	public boolean isFlippedDiagram() {
		return flippedDiagram;
	}
	/**
	 * <p>Description: Set flip indicator. </p>
	 * @param flippedDiagram
	 */
	public void setFlippedDiagram(boolean flippedDiagram) {
		this.flippedDiagram = flippedDiagram;
	}
	/**
	 * <p>Description: Show vertical major grid lines if this boolean is true.</p>
	 * @return <code>true</code> if vertical grid lines are shown
	 */
	public boolean isGridLinesVertical() {
		return gridLinesVertical;
	}
	/**
	 * <p>Description: Set vertical grid lines switch. </p>
	 * @param gridLinesVertical
	 */
	public void setGridLinesVertical(boolean gridLinesVertical) {
		this.gridLinesVertical = gridLinesVertical;
	}
	/**
	 * <p>Description: Should horizontal grid lines be drawn for this 
	 * track style.</p>
	 * @return <code>true</code> if horizontal grid lines are drawn
	 */
	public boolean isGridLinesHorizontal() {
		return gridLinesHorizontal;
	}
	/**
	 * <p>Description: Set horizontal grid lines switch. </p>
	 * @param gridLinesHorizontal
	 */
	public void setGridLinesHorizontal(boolean gridLinesHorizontal) {
		this.gridLinesHorizontal = gridLinesHorizontal;
	}
	/**
	 * @return the name of the style
	 */
	public String getStyleName() {
		return styleName;
	}
	/**
	 * @param styleName the name of the style
	 */
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
	
	
	
}
