package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * A TrackRenderer for drawing a marker depth column.
 * 
 */
public class DefaultMarkerDepthTrackRenderer implements TrackRenderer {
	
	/**
	 * All labels use two decimals, e.g. 5 gives "5.00" and 12.3 gives "12.30".
	 */
	private static DecimalFormat twoDPFormat = new DecimalFormat ("0.00");

	private ImageIcon icon = null;
	private Object dataObject;
	
	/**
	 * Constructor.
	 */
	public DefaultMarkerDepthTrackRenderer() { }

	@Override
	public void renderHeader(Document document, Graphics2D g2d, Rectangle2D bounds, TrackDefinition trackDefinition, int pageIndex) {
		
		// The header is filled white only when OPAQUE_BACKGROUND is "true" in any case. The
		// previous paint is restored so the border and label use the caller's colour.
		AuxiliaryAttribute aa = trackDefinition.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
    	if (aa != null && aa.getValue() != null && aa.getValue().equalsIgnoreCase("true"))
    	{
    		Paint currentColour = g2d.getPaint();    // save the current colour
    		g2d.setPaint (Color.WHITE);
    		g2d.fill(bounds);
    		g2d.setPaint (currentColour);
    	}
		
    	// paint the column border
		g2d.draw(bounds);
		
		// if in template edit mode, paint the icon
		if (document.isTemplateEditMode()) {
			// The icon is drawn 3 pixels in from the header's top-left corner, and only in
			// template edit mode.
			g2d.drawImage(getIcon().getImage(), (int)bounds.getMinX() + 3, (int)bounds.getMinY() + 3, null);
		}
		
	    double trackWidth = bounds.getWidth();
	    
	    // draw the label
	    String label = "DEPTH";
		// LABEL_STRING replaces the default "DEPTH" text.
		AuxiliaryAttribute labelAA = trackDefinition.getAuxiliaryAttributes().getAuxiliaryAttribute("LABEL_STRING");
		if (labelAA != null)
			label = labelAA.getValue();
		double labelWidth = g2d.getFontMetrics().stringWidth(label);
		// The label is centred horizontally, with its baseline 10 pixels above the bottom of the
		// header.
		g2d.drawString(label, (int)(bounds.getMinX() + (trackWidth / 2.0) - (labelWidth / 2.0)), (int)(bounds.getMaxY() - 10.0));
	}

	@Override
	public void renderRotatedHeader(Document document, Graphics2D g2d, Point2D labelBase, TrackDefinition trackDefinition, int pageIndex) {
		String label = "Marker Depth";
		AuxiliaryAttribute labelAA = trackDefinition.getAuxiliaryAttributes().getAuxiliaryAttribute("LABEL_STRING");
		if (labelAA != null)
			label = labelAA.getValueAsString();
		g2d.setPaint(Color.BLACK); 
		AffineTransform origTrans = g2d.getTransform();
		double xPos = labelBase.getX() + 3.0;
		double yPos = labelBase.getY() - 5.0;
		// Rotating 270 degrees about the anchor makes the text read bottom to top, starting 3
		// pixels right of and 5 pixels above labelBase. The original transform is restored
		// afterwards so later drawing is not rotated.
		g2d.rotate(Math.toRadians(270.0), xPos, yPos);
		g2d.drawString(label, (int)xPos, (int)yPos);
		g2d.setTransform(origTrans);
	}

	@Override
	public void renderLog(Document document, Graphics2D g2d, Rectangle2D bounds, TrackDefinition trackDefinition, int pageIndex) {
		
		// draw the background
		AuxiliaryAttribute aa = trackDefinition.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
    	if (aa != null && aa.getValue() != null && aa.getValue().equalsIgnoreCase("true"))
    	{
    		Paint currentColour = g2d.getPaint();    // save the current colour
    		g2d.setPaint (Color.WHITE);
    		g2d.fill(bounds);
    		g2d.setPaint (currentColour);
    	}
    	
        double lineSpacing = g2d.getFontMetrics().getHeight();
        double pageIndexDouble = (double)pageIndex;
        
        // get the current template
    	Template template = document.getTemplate();
    	
        g2d.draw(bounds); 							// draw the bounding rectangle
        g2d.setPaint(Color.BLACK);

        // generate the interval-based log (i.e. zones-based log) for this column

        Borehole bh = document.getBorehole();
        IntervalBasedBoreholeLog queryLog = null;
        
	    // get the TrackDefinitionObject for this column
	    List<TrackDefinitionObject> trackDefs = trackDefinition.getTrackDefinitionObjects(); 
	    TrackDefinitionObject trackDefinitionObject = null;
	    if (trackDefs != null && trackDefs.size() > 0)  {
	    	trackDefinitionObject = trackDefs.get(0);
	    }
        
        // get the table query name
        String tableName = (trackDefinitionObject != null) ? trackDefinitionObject.getFolderMapping() : null;
        // get the field mapping that applies to this column
        String fieldName = (trackDefinitionObject != null) ? trackDefinitionObject.getFieldMapping() : null;
        
        // Each page covers getUnitsPerPage() units from the start depth. For example, with start
        // 0, 50 units per page and pageIndex 2, topVal is 100 and baseVal is 150. A bounds height
        // of 500 then gives 10 pixels per unit.
        double topVal = ((pageIndexDouble * document.getTemplate().getUnitsPerPage()) + document.getTemplate().getStartDepth());
        double baseVal = (topVal + document.getTemplate().getUnitsPerPage());
        double range = baseVal-topVal;
        double pixelsPerUnit = bounds.getHeight()/range;
        
        String unitsType = "Metres";		// may not be used
        String datum = "DEPTH";				// the datum, will be specified by DATUM auxilliary attribute, will either be "DEPTH" (the default) or "ELEVATION"
        boolean topLabel = false;			// if true draw the top value for each interval 
        // By default only base labels are drawn. TOP_LABEL and THICKNESS_LABEL must be "TRUE" to
        // turn on, and BASE_LABEL must be "FALSE" to turn off. These flags, and DATUM, are read
        // from the TrackDefinition, not the TrackDefinitionObject.
        boolean baseLabel = true;			// if true draw the base value for each interval (the default)
        boolean thicknessLabel = false;		// if true draw the thickness for each interval
        
        AuxiliaryAttributes attribution = trackDefinition.getAuxiliaryAttributes();
        
        AuxiliaryAttribute unitsAA = attribution.getAuxiliaryAttribute("UNITS");
        AuxiliaryAttribute datumAA = attribution.getAuxiliaryAttribute("DATUM");
        AuxiliaryAttribute topAA = attribution.getAuxiliaryAttribute("TOP_LABEL");
        AuxiliaryAttribute baseAA = attribution.getAuxiliaryAttribute("BASE_LABEL");
        AuxiliaryAttribute thicknessAA = attribution.getAuxiliaryAttribute("THICKNESS_LABEL");
        
        // Any DATUM other than "ELEVATION" (ignoring case) is labelled as depth.
        if (datumAA != null)
        	datum = datumAA.getValue();

        if (topAA != null && topAA.getValue().equalsIgnoreCase("TRUE"))
        	topLabel = true;
        
        if (baseAA != null && baseAA.getValue().equalsIgnoreCase("FALSE"))
        	baseLabel = false;
        
        if (thicknessAA != null && thicknessAA.getValue().equalsIgnoreCase("TRUE"))
        	thicknessLabel = true;
        
        g2d.setPaint(Color.BLACK);
        
        // generate interval-based log
        
        if (tableName != null && !tableName.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
        	Table queryTable = document.getParentDataset().getTableManager().getTable(tableName);
        	Set<String> desiredFields = new HashSet<String>();
        	desiredFields.add (fieldName);
        	queryLog = (IntervalBasedBoreholeLog)TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);
        }
        else if (bh != null && bh.hasIntervalLogs())
        	queryLog = bh.getIntervalBasedLogs().get(0);
        
        // draw the log down a single page
        
        if (queryLog != null && queryLog.hasMarkers()) {
            for (BoreholeInterval interval : queryLog.getMarkers()) {
            	
                // Intervals may spill over either page edge. Their positions are clamped to the
                // bounds, so with topVal 100 and 10 pixels per unit, a top of 95 gives -50 pixels
                // and is pinned to the top edge.
                if (BoreholeLogHelper.inRange(topVal, baseVal, interval)) {
                	
                	double topPos = bounds.getMinY() + (pixelsPerUnit * (interval.getTop()-topVal));
                	topPos = Math.max(topPos, bounds.getMinY());
                	double basePos = bounds.getMinY() + (pixelsPerUnit * (interval.getBase()-topVal));
                	basePos = Math.min(basePos, bounds.getMaxY());
                	Rectangle2D.Double intervalBox = new Rectangle2D.Double (bounds.getMinX(), topPos, bounds.getWidth(), (basePos-topPos));

                    int maxAscent = g2d.getFontMetrics().getMaxAscent();
                    
                	// only label the top if the interval starts on this page
            		if (topLabel && (interval.getTop() >= topVal)) {
            			double labelValue = interval.getTop();
            			if (datum.equalsIgnoreCase("ELEVATION")) {
            				// Elevation is the borehole Z minus the depth, e.g. Z 120 at depth 15
            				// gives 105. A Z below -1e6 is treated as having no elevation and
            				// leaves the label blank.
            				labelValue = bh.getZ() - interval.getTop();
            				if (bh.getZ() < -1e6)
            					labelValue = Double.NaN;
            			}
            			String labelStr = twoDPFormat.format(labelValue);
            			// NaN is shown as an empty string rather than as formatted text.
            			if (Double.isNaN(labelValue))
            				labelStr = "";
            			double labelWidth = g2d.getFontMetrics().stringWidth(labelStr);
            			// The baseline sits one maximum ascent below the box top so the text lies
            			// inside the box. Base labels instead sit on the box bottom.
            			g2d.drawString(labelStr, (int)(intervalBox.getCenterX() - (labelWidth/2.0)), (int)(intervalBox.getMinY() + maxAscent));
            		}
            		
                	// only label the base if the interval ends on this page
            		if (baseLabel && (interval.getBase() <= baseVal)) {
           			double labelValue = interval.getBase();
           			if (datum.equalsIgnoreCase("ELEVATION")) {
           				labelValue = bh.getZ() - interval.getBase();
           				if (bh.getZ() < -1e6)
           					labelValue = Double.NaN;
           			}
            			String labelStr = twoDPFormat.format(labelValue);
            			if (Double.isNaN(labelValue))
            				labelStr = "";
            			double labelWidth = g2d.getFontMetrics().stringWidth(labelStr);
            			g2d.drawString(labelStr, (int)(intervalBox.getCenterX() - (labelWidth/2.0)), (int)(intervalBox.getMaxY()));
            		}
            		
            		if (thicknessLabel) {
            			// Thickness is drawn only when the whole interval lies on this page,
            			// vertically centred in the box.
            			if ((interval.getTop() >= topVal) && (interval.getBase() <= baseVal)) {
            				String labelStr = twoDPFormat.format(interval.getBase()-interval.getTop());
                			double labelWidth = g2d.getFontMetrics().stringWidth(labelStr);
                			g2d.drawString(labelStr, (int)(intervalBox.getCenterX() - (labelWidth/2.0)), (int)(intervalBox.getCenterY() + maxAscent/2));
            			}
            		}

                }
            }
        }
        g2d.setPaint(Color.BLACK);
	}

	/**
	 * Gets the icon for this TrackRenderer.
	 * 
	 * @return The icon for this TrackRenderer.
	 */
	@Override
	public ImageIcon getIcon() { 
		// Built once on first use and cached: a 16x16 white square with a border and two tick
		// lines.
		if(icon==null) {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			Rectangle2D.Double r = new Rectangle2D.Double(0,0,15,15);
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);
			Line2D.Double tickA = new Line2D.Double(0,4,10,4);
			Line2D.Double tickB = new Line2D.Double(0,11,10,11);
			g2d.draw(tickA);
			g2d.draw(tickB);
			icon = new ImageIcon(image);			
		}
		return icon; 
	}

	@Override
	public JMenu getContextMenu(final TrackDefinition trackDefinition, final Template template, MouseEvent e, boolean templateIsEditable, final JComponent c, final Borehole bh, final BoreholeDataset bds) {
		
		final TrackDefinition trackDefinitionCopy = trackDefinition;
		final Template templateCopy = template;
	    
	    JMenu m = new JMenu ("Edit Marker Depth Column");
	    m.setIcon(getIcon());

	    JMenuItem settings = new JMenuItem("Track Settings");
	    m.add(settings);
	    
	    // When the template is not editable, the item is still listed but disabled.
	    if (!templateIsEditable) settings.setEnabled(false);
        
		settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed (ActionEvent e) {
				// Each click builds a new dialog, packed before it is shown.
				DefaultMarkerDepthTrackRendererSettingsDialog settingsDialog = new DefaultMarkerDepthTrackRendererSettingsDialog (trackDefinitionCopy, templateCopy, c, bh, bds);
				settingsDialog.pack();
				settingsDialog.setIconImage(getIcon().getImage());
				settingsDialog.setVisible(true);
			}
		});

	    return m;
	}

	/**
	 * Gets the 'active' model object when a mouse event occurs.
	 * 
	 * @param e The mouse event.
	 * @return The active (i.e. clickable) model object.
	 */
	@Override
	public Object getActiveObject(MouseEvent e) { return null; }
	
	/**
	 * Checks whether a data object is associated with this TrackRender.
	 * 
	 * @return true if a data object is set.
	 */
	@Override
	public boolean hasDataObject() { 
		if (getDataObject() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Gets the data object associated with this TrackRender.
	 * 
	 * @return The dataObject associated with this TrackRender.
	 */
	@Override
	public Object getDataObject() { return dataObject; }

	/**
	 * Sets the data object associated with this TrackRender.
	 * 
	 * @param dataObject The data object to set.
	 */
	@Override
	public void setDataObject(Object dataObject) { this.dataObject = dataObject; }

}
