package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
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
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Draws a measurement track for the table and field mapped by the first track definition object.
 * Each in-range marker is drawn either as its value text or, when the SYMBOLS setting is
 * true, as a dot. The log is built lazily and cached until the settings dialog clears it.
 */
public class DefaultMeasurementTrackRenderer implements TrackRenderer {

	// the icon for this renderer
	private ImageIcon icon = null;
	
	// data-object being rendered
	private Object dataObject;
	
	// object to query the log data
	private BoreholeLog queryLog = null;
	
	// the timestamp field for the log
	private String timestampField = null;
		
	@Override
	public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
		
		// init the log if necessary
		if (queryLog == null) initLog(d, td);

		AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		
		// fill in the rect to preserve the render scale
		if (aa != null){
			if (aa.getValue() != null){
				if (aa.getValue().equalsIgnoreCase("true")){
					
					// cache the current paint
					Paint currentColour = g2d.getPaint();
					g2d.setPaint(Color.WHITE);
					
					// make sure we don't fill over the top of the scale
					Rectangle2D fillBox = new Rectangle2D.Double(bounds.getMinX()+1, bounds.getMinY()+1, bounds.getWidth()-1, bounds.getHeight()-1);
					
					// fill the new box
					g2d.fill(fillBox);
					
					// don't forget to revert to the old paint
					g2d.setPaint(currentColour);
				}
			}
		}
	
		// draw header margin
		g2d.draw(bounds);
		
		// draw icon if we're in edit mode
		if (d.isTemplateEditMode()){
			g2d.drawImage(this.getIcon().getImage(), (int)bounds.getMinX()+3, (int)bounds.getMinY()+3, null);
		}
		
		double trackWidth = bounds.getWidth();
		
		// determine the header label (either the default label or the custom label if present)
		String label = "Test";
		List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
		if (trackDefs != null && trackDefs.size() > 0){
			TrackDefinitionObject tdo = trackDefs.get(0);
			String folder = tdo.getFolderMapping();
			String resultField = tdo.getFieldMapping();
			label = folder + " " + resultField;
			String customLabel = td.getTrackDefinitionObjects().get(0).getLabel();
			
			// The custom label wins only if it differs from the field name ignoring case. A label
			// "ph" on field "PH" still shows "folder PH".
			if (!customLabel.equalsIgnoreCase(resultField)){
				label = customLabel;
			}
		}
		
		double labelWidth = g2d.getFontMetrics().stringWidth(label);
		
		// Centred horizontally, with the baseline 10 px above the header's bottom. A width of 100
		// and a label of 40 give x = minX + 30.
		g2d.drawString(label, (int)(bounds.getMinX() +  ((trackWidth / 2) - (labelWidth / 2))), (int)(bounds.getMaxY()-10));	
	}

	@Override
	public void renderRotatedHeader(Document d, Graphics2D g2d, Point2D labelBase, TrackDefinition td, int pageIndex) {
		
		// determine the header label (either the default label or the custom label if present)
		String label = "Test";
		List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
		if (trackDefs != null && trackDefs.size() > 0){
			TrackDefinitionObject tdo = trackDefs.get(0);
			String folder = tdo.getFolderMapping();
			String resultField = tdo.getFieldMapping();
			label = folder + " " + resultField;
			String customLabel = td.getTrackDefinitionObjects().get(0).getLabel();
			
			if (!customLabel.equalsIgnoreCase(resultField)){
				label = customLabel;
			}
		}
		
		// set up render settings
		g2d.setPaint(Color.BLACK);
		
		// save the current transform
		AffineTransform origTrans = g2d.getTransform();
		
		// The text starts 3 px right of and 5 px above the label base.
		double xPos = labelBase.getX() + 3;
		double yPos = labelBase.getY() - 5;
		
		// rotate the label 270 degrees
		g2d.rotate(Math.toRadians(270), xPos, yPos);
		
		// draw the rotated label
		g2d.drawString(label, (int)xPos, (int)yPos);
			
		// restore the original transform
		g2d.setTransform(origTrans);	
	}

	@Override
	public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
		
		// init the log if necessary
		if (queryLog == null) initLog(d, td);
		
		double fontHeight = g2d.getFontMetrics().getHeight();
		double halfFont = fontHeight / 2;
		
		// 'opaque' the render scale
		AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		
		// fill in the rect to preserve the render scale
		if (aaWB != null){
			if (aaWB.getValue() != null){
				if (aaWB.getValue().equalsIgnoreCase("true")){
					
					// cache the current paint
					Paint currentColour = g2d.getPaint();
					g2d.setPaint(Color.WHITE);
					
					g2d.fill(bounds);
					
					// don't forget to revert to the old paint
					g2d.setPaint(currentColour);
				}
			}
		}
		
		// get the time keeper
		TimeKeeper tk = d.getTemplate().getTimeKeeper();
		
		// set up render settings
		g2d.setPaint(Color.BLACK);
	
		// are we drawing a symbol plot to represent the data or the data values themselves
		AuxiliaryAttribute symbolsAttr = td.getAuxiliaryAttributes().getAuxiliaryAttribute("SYMBOLS");
		boolean symbols = false;
		if (symbolsAttr != null){
			if (symbolsAttr.getValue() != null){
				if (symbolsAttr.getValue().equalsIgnoreCase("true")){
					symbols = true;
				}
			}
		}
		
		// As a double, the page offset below is computed in floating point.
		double pageIndexDouble = pageIndex;
		
		// draw margin
		g2d.draw(bounds);
		
		// draw the log list
		if (queryLog != null && queryLog.hasMarkers()){

			// get the top depth from the page index
			double topVal = ((pageIndexDouble * d.getTemplate().getUnitsPerPage()) + d.getTemplate().getStartDepth());

			// use the top depth to get the based depth
			double baseVal = topVal + d.getTemplate().getUnitsPerPage();

			// calculate the range of the log
			double range = (baseVal - topVal);

			// calculate the pixel to size ratio
			double pixelsPerUnit = bounds.getHeight() / range;

			// set the boundary fill
			g2d.setPaint(Color.BLACK);

			// try and get the track definition object (we should find only one)
			List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
			if (trackDefs != null && trackDefs.size() > 0){
				
				TrackDefinitionObject tdo = trackDefs.get(0);
				tdo.getFolderMapping();
				String resultField = tdo.getFieldMapping();

				// loop over the list of measurements
				for (BoreholeMarker marker : queryLog.getMarkers()){

					// only render measurements within this page's depth range
					if (BoreholeLogHelper.inRange(topVal, baseVal, marker)){

						// check this measurement against the time keeper filter if there is one
						if (timestampField != null && tk != null){
							// Filtering applies only when initLog found a TIMESTAMP column and the
							// time keeper is enabled.
							if (tk.isEnabled()){

								// we have to do some additional parsing for the results (as time is a long)
								String tsStr = marker.getAuxiliaryAttributes().getAttributeValue(timestampField);
								// A missing or non-numeric timestamp makes Long.valueOf throw. The
								// marker is then kept and a warning printed.
								try{
									long ts = Long.valueOf(tsStr);
									if (tk.valueInActiveRange(ts) == false){
										// skip this field
										continue;
									} 
								} catch (Exception e){
									// this is taken to mean that we keep the field
									System.err.println("Timestamp value is not a number");
								}
							}
						}

						String attrVal = "";

						// get the relevant attribute value from the marker
						if (tdo != null){

							AuxiliaryAttribute fieldAttr = marker.getAuxiliaryAttributes().getAuxiliaryAttribute(resultField);

							if (fieldAttr != null){
								if (fieldAttr.getValue() != null){
									attrVal = fieldAttr.getValue();
								}
							}
						}

						// Intervals are placed at their top. Any other marker type keeps depth 0.
						double depth = 0;

						// calculate the relative depth
						if (marker instanceof BoreholePick){

							BoreholePick p = (BoreholePick)marker;
							depth = p.getDepth();

						} else if (marker instanceof BoreholeInterval){

							BoreholeInterval i = (BoreholeInterval)marker;
							depth = i.getTop();
						}

						// calculate the offset of the depth and then push this into the page
						double offset = depth - topVal;
						// With depth 212, topVal 200 and 4 pixels per unit, the marker sits at
						// minY + 48.
						double topPos = (bounds.getMinY() + ( pixelsPerUnit * offset));

						// render the marker
						if (symbols){

							// draw a simple symbol
							double dotSize = 10;
							double xPos = (bounds.getMinX() + ((bounds.getWidth() / 2d) - dotSize / 2d));
							Ellipse2D.Double dot = new Ellipse2D.Double(xPos, topPos - dotSize / 2d, dotSize, dotSize);
							g2d.setPaint(Color.BLUE);
							g2d.fill(dot);
							
						} else {
							
							// raw data values (converted to strings)
							
							// calculate the x correct position based on the width of the string
							double valueStrWidth = g2d.getFontMetrics().stringWidth(attrVal);
							double xPos = (bounds.getMinX() + ((bounds.getWidth() / 2d) - valueStrWidth / 2d));
							
							// Moving the baseline down half a font height roughly centres the text
							// on the depth line.
							g2d.drawString(attrVal, (int)xPos, (int)(topPos + halfFont));
						}
					}
				}
			}
		}

		// reset the paint to default 
		g2d.setPaint(Color.BLACK);
	}

	@Override
	public ImageIcon getIcon() {
		
		// create the icon for this renderer on first use
		
		if (icon == null){
			// Drawn once as a 16x16 white box with a black border and two ticks, then cached in
			// the field.
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 15, 15);
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);
			
			Line2D.Double tickA = new Line2D.Double(0, 4, 10, 4);
			Line2D.Double tickB = new Line2D.Double(0, 11, 10, 11);
			
			g2d.draw(tickA);
			g2d.draw(tickB);
			
			icon = new ImageIcon(image);
		}
		
		return icon;
	}

	@Override
	public JMenu getContextMenu(final TrackDefinition td, final Template t, MouseEvent e, boolean templateIsEditable, final JComponent c, final Borehole bh, final BoreholeDataset bds) {

		final TrackDefinition tdf = td;
		final Template tf = t;
		
		JMenu m = new JMenu("Edit Measurement Column");
		m.setIcon(getIcon());
		
		JMenuItem settings = new JMenuItem("Column Settings");
		m.add(settings);
		
		// disable the menu if the template is not editable
		if (!templateIsEditable){
			// The item stays in the menu but cannot be chosen when the template is not editable.
			settings.setEnabled(false);
		}
		
		// action to trigger settings dialog
		settings.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// create a new settings dialog
				DefaultMeasurementTrackSettingsDialog settingsDialog = new DefaultMeasurementTrackSettingsDialog(tdf, tf, c, getDataObject(), bh, bds);
				
				// pack and set dialog icon
				settingsDialog.pack();
				settingsDialog.setIconImage(getIcon().getImage());
				
				// show the settings dialog
				settingsDialog.setVisible(true);
				
				// clear the log so it's refreshed with the dialog settings
				queryLog = null;
			}
		});
		
		return m;
	}

	@Override
	public Object getActiveObject(MouseEvent e) {
		// This renderer reports no object under the mouse.
		return null;
	}

	@Override
	public boolean hasDataObject() {
		if (getDataObject() != null){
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

	// build the log from the table and field mapped to this track
	public void initLog(Document d, TrackDefinition td){
			
		// reset timestamp filtering
		this.timestampField = null;
		
		// get the list of data objects associated with this renderer
		List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();

		// retrieve the first object
		TrackDefinitionObject tdo = null;
		if (trackDefs != null && trackDefs.size() > 0){
			tdo = trackDefs.get(0);
		} else {
			// With no track object, the existing log is kept unchanged.
			return;
		}

		Borehole bh = d.getBorehole();

		String tableName = tdo.getFolderMapping();
		String fieldName = tdo.getFieldMapping();

		// retrieve the table state
		Table queryTable = d.getParentDataset().getTableManager().getTable(tableName);

		// only show the field requested by the renderer
		Set<String> desiredFields = new HashSet<String>();
		// Only the mapped field, plus the timestamp column if present, is requested from the
		// table.
		desiredFields.add(fieldName);

		// see if there is a timestamp column
		if (queryTable != null){
			Column timestampColumn = queryTable.getColumnByAlias("TIMESTAMP");
			if (timestampColumn != null){
				
				// add the time stamp column to the desired list
				desiredFields.add(timestampColumn.getName());
				
				// also cache the time stamp column name for later
				timestampField = timestampColumn.getName();
			}
		}

		// generate a log object (using the desired fields only)
		this.queryLog = TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);

		// update the document's maximum depth from the log
		d.updateMaxDepth(queryLog);
	}
}
