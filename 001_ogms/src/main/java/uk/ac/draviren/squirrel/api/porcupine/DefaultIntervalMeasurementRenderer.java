package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * This renderer draws geological data that consists of measurements assessed
 * on discrete intervals.
 *  
 * 
 */
public class DefaultIntervalMeasurementRenderer implements TrackRenderer {
	
		/**
	 * The toolbar icon may be cached upon the first time it is requested, so here is a variable to hold it.
	 */
	private ImageIcon icon = null;
	/**
	 * Every TrackRenderer has its own data object.
	 */
	private Object dataObject;

	@Override
	public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds,
			TrackDefinition td, int pageIndex) {
		
		// Draw the (partial) box
		g2d.draw(bounds);
		
		// Draw the icon if in template edit mode
		if (d.isTemplateEditMode()) {
			// The icon is drawn only while the template is being edited, 3 px in from the top-left
			// corner.
			g2d.drawImage(getIcon().getImage(), (int) bounds.getMinX() + 3, (int) bounds.getMinY() + 3, null);
		}
		
		// Write the name at the top of the track
		double trackWidth = bounds.getWidth();

		//TODO: Fix such that fieldmapping can return more than 1 field
		String label = "";
		String separator = "";
		// Field mappings are joined with " - ", so mappings A and B give the label "A - B". Each
		// field draws its own 0-to-max scale at the same two bottom corners of the header.
		for(TrackDefinitionObject tdo: td.getTrackDefinitionObjects()){
                        label += (separator + tdo.getFieldMapping());
                        separator = " - ";
                        // Render a scale under the label
			Borehole bh = d.getBorehole();
			if (bh != null && bh.hasLogs() && bh.getIntervalBasedLogs().size() > 0) {
				// Get min/max measurement values
				IntervalBasedBoreholeLog log = d.getBorehole().getIntervalBasedLogs().get(0);
				String scaleMin = "0";
				// Element 1 of the result is taken as the scale maximum; the minimum is always
				// shown as 0.
				String scaleMax = "" + BoreholeUtilities.getMinMaxAttributeValue(log,
					tdo.getFieldMapping())[1];
				// Render to track
				g2d.drawString(scaleMin, (int)bounds.getMinX() + 2, 
					(int)bounds.getMaxY() - 2);
				double scaleMaxWidth = g2d.getFontMetrics().stringWidth(scaleMax);
				// The maximum is right-aligned: the text ends 2 px left of the right edge, on a
				// baseline 2 px above the bottom.
				g2d.drawString(scaleMax, (int)(bounds.getMaxX() - scaleMaxWidth ) - 2,
                                        (int)bounds.getMaxY() - 2);
			}
		}
		double labelWidth = g2d.getFontMetrics().stringWidth(label);
		// The label is centred horizontally: a 100 px track with a 40 px label starts it at minX +
		// 30. The baseline sits one font height below the top.
		g2d.drawString(label, (int)(bounds.getMinX() + trackWidth/2 - labelWidth/2), (int)bounds.getMinY() + g2d.getFontMetrics().getHeight());
		String scaleMin = "0";

		
	}

	@Override
	public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds,
			TrackDefinition td, int pageIndex) {

		double pageIndexDouble = pageIndex;
		Template template = d.getTemplate();

		// Draw the (partial) box
		g2d.draw(bounds);

		// Draw the measurements
		g2d.setPaint(Color.BLACK);
		Borehole bh = d.getBorehole();

		// Check if we have an interval based borehole log
		if (bh != null && bh.hasLogs() && bh.getIntervalBasedLogs().size() > 0) {
			// Get interval based log
			IntervalBasedBoreholeLog log = bh.getIntervalBasedLogs().get(0);
			// Get the top value
			double topVal = (pageIndexDouble * d.getTemplate().getUnitsPerPage() ) + d.getTemplate().getStartDepth();
			// Each page covers unitsPerPage units, counting from startDepth. With startDepth 10
			// and 50 units per page, page 2 covers 110 to 160. The range is then 50, and a 500 px
			// track gives 10 px per unit.
			double baseVal = topVal + d.getTemplate().getUnitsPerPage();
			// Get the range of values that will be rendered on this page
            double range = baseVal - topVal;
			// Number of pixels per each measurement unit
			double pixelsPerUnit = bounds.getHeight() / (range);
			// Loop through each interval of the dataset and check for values that lie within
			// the range
			for(BoreholeInterval interval: log.getMarkers()) {
				// If the interval is in range we need to work out the bounding box
                                // that should be used for the interval.                                
				if (BoreholeLogHelper.inRange(topVal, baseVal, interval)) {
					// Use the px/unit to work out the bounding box
					double topPos = bounds.getMinY() + (pixelsPerUnit * (interval.getTop() - topVal));
					// Make sure the top position is on the track
					topPos = Math.max(topPos, bounds.getMinY());
					// Intervals that start above or end below the page are clipped to the track's
					// top and bottom.
					double basePos = bounds.getMinY() + (pixelsPerUnit * (interval.getBase() - topVal));
					// Make sure the base position is on the track
					basePos = Math.min(basePos, bounds.getMaxY()); 
					Rectangle2D.Double intervalBox = new Rectangle2D.Double(bounds.getMinX(), topPos, bounds.getWidth(), basePos - topPos);
					

					// Draw the outside of the interval line
					g2d.setPaint(Color.BLACK);
					g2d.draw(intervalBox);
					// Draw each mapped measurement of the interval
                    for(TrackDefinitionObject tdo: td.getTrackDefinitionObjects()){
                        // Intervals lacking the mapped attribute, or holding a non-floating-point
                        // one, draw no bar.
                        if(interval.getAuxiliaryAttributes()
                                   .getAuxiliaryAttribute(tdo.getFieldMapping()) == null){
                            continue;
                        }
                        AuxiliaryAttribute measAttr = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(tdo.getFieldMapping());
                        // Make sure we are using a measurement attribute
                        if (measAttr.isFloatingPointValueAttribute()) {
                            // Bars scale against the field's maximum over the whole log, not just
                            // this page. With a 110 px box and a maximum of 20, ppmu is 5. A value
                            // of 8 then gives a 40 px bar, and the maximum value ends 10 px short
                            // of the right edge.
                            double fieldMax = BoreholeUtilities.getMinMaxAttributeValue(log, tdo.getFieldMapping())[1];
                            // Work out the ratio between pixels and measurement unit
                            double ppmu = (intervalBox.getWidth() - 10)/fieldMax;
                            Rectangle2D.Double measBox = new Rectangle2D.Double(intervalBox.getMinX(), intervalBox.getMinY(), 
                                ppmu * measAttr.getValueAsFloat().doubleValue(), intervalBox.getHeight());
                            // Outline and fill in with light gray,
                            g2d.setPaint(Color.LIGHT_GRAY);
                            g2d.fill(measBox);
                            g2d.setPaint(Color.BLACK);
                            g2d.draw(measBox);
                            // Print the value at the centre of the interval box
                            g2d.drawString(measAttr.getValue(), (int)intervalBox.getCenterX(), (int)intervalBox.getCenterY());
                        }
                    }
				}

				
			}
			
		}
		// Reset the paint
		g2d.setPaint(Color.BLACK);
		
	}

	@Override
	public ImageIcon getIcon() {
		if (icon == null) {
			// The icon is built once and cached; later calls return the same icon.
			BufferedImage image = new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D g2d = (Graphics2D) image.getGraphics();
			
			// The 15 x 15 rectangle keeps the 1 px outline inside the 16 x 16 image.
			Rectangle2D.Double r = new Rectangle2D.Double(0,0,15,15);
			
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);
						
			
			// A filled, stepped outline runs from the top edge down to the bottom edge along the
			// left side.
			GeneralPath gp = new GeneralPath();
			gp.moveTo(3,0);
			gp.lineTo(3,3);
			gp.lineTo(5,3);
			gp.lineTo(5,6);
			gp.lineTo(11,6);
			gp.lineTo(11,9);
			gp.lineTo(13,9);
			gp.lineTo(13,15);
			gp.lineTo(0,15);
			gp.lineTo(0,0);
			gp.closePath();
			
			g2d.setPaint(new Color(153,153,225));
			g2d.fill(gp);
			g2d.setPaint(Color.BLACK);
			g2d.draw(gp);
			
			icon = new ImageIcon(image);
		}
		return icon;
	}

	@Override
	public JMenu getContextMenu(TrackDefinition td, Template t, MouseEvent e, 
		boolean templateIsEditable, JComponent c, Borehole bh, BoreholeDataset bds) {
		// The menu holds no items, only the title and icon.
		JMenu m = new JMenu("Measurement Track");
		m.setIcon(getIcon());
		return m;
	}
	
	@Override
	public Object getActiveObject(MouseEvent e) {
		// Never reports an active object.
		return null;
	}
	
	@Override
	public boolean hasDataObject() {
		if (this.getDataObject() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public Object getDataObject() {
		return dataObject;
	}
	
	@Override
	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

        /**
         *  This method is for rendering the rotated header label.
         *
         * @param d
         * @param g2d
         * @param labelBase
         * @param td
         * @param pageIndex
         */
        @Override
        public void renderRotatedHeader(Document d, Graphics2D g2d, Point2D labelBase, TrackDefinition td, int pageIndex) {
        String label = "Meas";
        g2d.setPaint(Color.BLACK);


        // Backup original transform
        AffineTransform origTrans = g2d.getTransform();
        // Rotation is about the point 3 px right of and 5 px above labelBase. With a 270 degree
        // turn the text reads bottom to top. Restoring the saved transform keeps the rotation from
        // affecting later drawing.
        double xPos = labelBase.getX() + 3.0;
        double yPos = labelBase.getY() -5.0 ;


        // Rotate by 270 degrees so the label reads from bottom to top
        g2d.rotate(Math.toRadians(270), xPos, yPos);
        // Render vertical label, 3px from the left hand side, and 5px up
        g2d.drawString(label, (int) xPos, (int) yPos);
        // Restore transform
        g2d.setTransform(origTrans);

        }
}
