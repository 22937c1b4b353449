package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

/**
 * 
 * <p>Title: TrackRenderer</p>
 * 
 * <p>Description: Interface for the drawing of a track.
 * 
 */
public interface TrackRenderer {
	
	/**
	 * 
	 * <p>Description: Draw header detail for a renderer. The provided bounds should be 
	 * used as the header scope.
	 * The provided details can be used to build up some details for the header if 
	 * required.
	 *
	 * @param doc the document for which header should be drawn
	 * @param g2 the graphics into which draw
	 * @param headerBounds the bounds for the header
	 * @param definition the track definition for which header should be drawn
	 * @param index the index of the track (i.e. which track of the template this is).
	 */
	void renderHeader(final Document doc, final Graphics2D g2, final Rectangle2D headerBounds, TrackDefinition definition, int index);
	
	/**
	 * 
	 * <p>Description: Draw rotated header detail for a renderer. 
	 * The provided details can be used to build up some details for the header if 
	 * required.
	 *
	 * @param doc the document for which header should be drawn
	 * @param g2 the graphics into which draw
	 * @param headerBounds the position for the header
	 * @param definition the track definition for which header should be drawn
	 * @param index the index of the track (i.e. which track of the template this is).
	 */
	void renderRotatedHeader(final Document doc, final Graphics2D g2, final Point2D headerBounds, TrackDefinition definition, int index);
	
	/**
	 * 
	 * <p>Description: Draw log curves into the extent Rectangle.
	 *
	 * @param doc
	 * @param g2
	 * @param extent
	 * @param definition
	 * @param index the index of the {@link TrackDefinition} in the array of definitions.
	 */
	void renderLog(final Document doc, final Graphics2D g2, final Rectangle2D extent, TrackDefinition definition, int index);
	
	/**
	 * 
	 * <p>Description: Get an appropriate icon for this track type.
	 *
	 * @return the icon
	 */
	public ImageIcon getIcon();
	
	/**
	 * 
	 * <p>Description: Get the menu of items which may be called for the track type,
	 * triggered by mouse events within the context of the track. 
	 *
	 * @return the items. May return <code>null</code>.
	 */
	public JMenu getContextMenu(TrackDefinition td, Template temp, final MouseEvent e, boolean inContextArea, final JComponent parent, final Borehole context, final BoreholeDataset dataset);
	
	/**
	 * <p>Description: Returns the test data object selected by a mouse click on the current
	 * track, or <code>null</code> if nothing selected on the track.  
	 *
	 * @param e the mouse event corresponding to the 'click' for which the active 
	 * 		  object should be picked.
	 * 
	 * @return the active object or <code>null</code> if nothing has been specifically
	 * selected. 
	 */
	Object getActiveObject(MouseEvent e);
	
	/**
	 * 
	 * <p>Description: Set the data object for this track. Type depends on track type.
	 *
	 * @param data the datum for the track or <code>null</code> to remove.
	 */
	void setDataObject(Object data);
	
	/**
	 * 
	 * <p>Description: Get the data object for the renderer.
	 *
	 * @return the data object. Depends on track renderer type. May return <code>null</code>
	 */
	Object getDataObject();
	
	/**
	 * 
	 * <p>Description: Test if the data object is set.
	 *
	 * @return <code>true</code> if data object has been set.
	 */
	boolean hasDataObject();
	
}
