package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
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
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class DefaultTextTrackRenderer implements TrackRenderer {

	private ImageIcon icon = null;	
	private Object dataObject;
	
	/** Renders the header/title area */
	public void renderHeader(Document document, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
		//draw the background if needed		
		AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		// The flag counts only when its value is "true" in any case, so the "TRUE" written by the
		// settings dialog matches. A missing or null value leaves the background unpainted.
		if (aa != null && aa.getValue() != null && aa.getValue().equalsIgnoreCase("true")) {
			// The caller's paint is saved and restored, so the border and label below keep their
			// colour.
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			// The fill starts one pixel inside the top and left edges, so the left and top border
			// lines are not covered.
			Rectangle2D fillBox = new Rectangle2D.Double(bounds.getMinX()+1, bounds.getMinY()+1, bounds.getWidth()-1, bounds.getHeight()-1);
			g2d.fill(fillBox);
			g2d.setPaint(currentColour);
		}		
		
		double trackWidth = bounds.getWidth();
		
		//draw border around title
		g2d.draw(bounds);	
		
		//draw icon (if in edit mode)
		if (document.isTemplateEditMode()) {
			g2d.drawImage(getIcon().getImage(), (int)bounds.getMinX() + 3, (int)bounds.getMinY() + 3, null);
		}

		//work out what to draw - the default or the actual description
		String label = "Description";
		// This always overwrites the "Description" default. It needs at least one track definition
		// object. Concatenating with "" turns a null label into the text "null".
		label = "" + td.getTrackDefinitionObjects().get(0).getLabel();
			
		//work out where in the track to draw it (centre horizontally, bottom vertically)
		double labelWidth = g2d.getFontMetrics().stringWidth(label);
		// Centres the label horizontally with its baseline 10 px above the bottom edge. For
		// example, a width of 100 and a label 40 wide gives x = minX + 30.
		g2d.drawString(label, (int)(bounds.getMinX() + (trackWidth/2 - labelWidth/2)), (int)(bounds.getMaxY() - 10));
	}
	
	/** Renders the rotated header/title area */
	public void renderRotatedHeader(Document document, Graphics2D g2d, Point2D labelBase, TrackDefinition td, int pageIndex) {
		String label = "Text";
		
		if (td != null) {
			label = td.getTrackDefinitionObjects().get(0).getLabel();	
		}

		g2d.setPaint(Color.BLACK);
		
		AffineTransform origTrans = g2d.getTransform();
		double xPos = labelBase.getX() + 3;
		double yPos = labelBase.getY() - 5;
		// Rotating 270 degrees about the baseline point makes the text read bottom to top. The
		// transform is restored afterwards so later drawing is not rotated.
		g2d.rotate(Math.toRadians(270),xPos,yPos);
		g2d.drawString(label,(int)xPos,(int)yPos);
		g2d.setTransform(origTrans);
				
	}
	
	
	/** Renders the log area */
	public void renderLog(Document document, Graphics2D g2d, Rectangle2D trackBounds,	TrackDefinition td, int pageIndex) {
		// AUTO_LAYOUT "true" (any case) selects the proportional layout. A missing or other value
		// selects the depth-positioned layout.
		AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("AUTO_LAYOUT");
		if (aa != null && aa.getValue() != null && aa.getValue().equalsIgnoreCase("true")) {
			renderLogAuto(document, g2d, trackBounds, td, pageIndex);
		} else {
			renderLogNormal(document, g2d, trackBounds, td, pageIndex);
		}
	}	

	
	/** Renders the log area */
	public void renderLogNormal(Document document, Graphics2D g2d, Rectangle2D trackBounds,	TrackDefinition td, int pageIndex) {
		//Render the log
		
		Rectangle2D.Double bounds = (Rectangle2D.Double) trackBounds;

		//draw the background if needed		
		AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if (aa != null && aa.getValue() != null && aa.getValue().equalsIgnoreCase("true")) {
			g2d.setPaint(Color.WHITE);
			Rectangle2D fillBox = new Rectangle2D.Double(bounds.getMinX()+1, bounds.getMinY()+1, bounds.getWidth()-1, bounds.getHeight()-1);
			g2d.fill(fillBox);
		}		
		
		double margin = 5;

		double pageIndexDouble = (double)pageIndex;
		
		g2d.setPaint(Color.BLACK);
		
		// Does this track definition have real data bound to it, or is it using the
		// default text track data
		List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
		TrackDefinitionObject tdo = null;
		if (trackDefs != null && trackDefs.size() > 0) {
			tdo = trackDefs.get(0);
		}
		
		Borehole bh = document.getBorehole();
		
		
		String tableName = tdo != null ? tdo.getFolderMapping() : null;
		String fieldName = tdo != null ? tdo.getFieldMapping() : null;
		
		IntervalBasedBoreholeLog queryLog = null;
		
		// A null table name, or the sentinel "<< GEOLOGY INTERVALS >>" in any case, uses the
		// borehole's first interval log instead of a dataset query.
		if (tableName == null || tableName.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
			// Use the standard geology intervals - not a map from the dataset.
			if (tdo != null && bh != null && bh.hasIntervalLogs()) {
				queryLog = bh.getIntervalBasedLogs().get(0);
			}
		} else { 
			// Do a query to retrieve the actual data for this log from the dataset
			Table queryTable = document.getParentDataset().getTableManager().getTable(tableName);
			Set<String> desiredFields = new HashSet<String>();
			desiredFields.add(fieldName);
			// The query asks only for the single mapped field.
			queryLog = (IntervalBasedBoreholeLog)TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);
		}
		
		if (queryLog != null && queryLog.hasMarkers()) {
			
			// update the max depth of the template
			document.updateMaxDepth(queryLog);
					
			IntervalBasedBoreholeLog log = queryLog;
	
			// work out top and base units
			double topVal = (pageIndexDouble * document.getTemplate().getUnitsPerPage() + document.getTemplate().getStartDepth());
			double baseVal = topVal + document.getTemplate().getUnitsPerPage();
			
			// work out range in relation to height of the track
			double range = baseVal - topVal;
			// For example, a track 500 px high over a 50-unit range gives 10 px per unit. A zero
			// units-per-page gives an infinite or NaN scale, not an exception.
			double pixelsPerUnit = bounds.getHeight()/range;
			
			// Starting at -1 means the first interval's top is never pushed down.
			double previousRenderingBase = -1f;
			
			for(BoreholeInterval interval: log.getMarkers()) {
	
				// if this sample point is in range the display it
				if (BoreholeLogHelper.inRange(topVal, baseVal, interval)) {
					// Intervals crossing a page edge are cut to the visible window, so only their
					// on-page part is drawn.
					double clampedTop = Math.max(interval.getTop(), topVal);
					double clampedBase = Math.min(interval.getBase(), baseVal);
					
					double topPos = bounds.getMinY() + pixelsPerUnit * (clampedTop - topVal);
					double trueTopPos = topPos;
					topPos = Math.max(topPos, bounds.getMinY());
					
					// if the text is being drawn too close to a previous layer, move it down so
					// that it doesn't overlap this one
					topPos = Math.max(topPos, previousRenderingBase);
					
					double basePos = bounds.getMinY() + pixelsPerUnit * (clampedBase - topVal);
					// The unclamped base is kept so the connector below starts at the interval's
					// real depth position, even when the text was pushed down.
					double trueBasePos = basePos;
					basePos = Math.min(basePos, bounds.getMaxY());
					
					// Hide the sample if the base is negative
					if (basePos < 0) {
						continue;
					}
					
					// It is possible for the adjustment to the top of the sample to be
					// bigger than the sample height. If this happens, make sure that
					// the base is never above the top
					if (basePos < topPos) {
						// Once the push-down passes the base, the text gets a fixed 20 px box.
						basePos = topPos+20;
					}
					
					//generate box for the entire available space
					Rectangle2D.Double intervalBox = new Rectangle2D.Double(bounds.getX(), topPos, bounds.getWidth(), basePos-topPos);
	
					// Work out the text for this part of the template
					String attrVal = "";
					if (tdo != null) {
						AuxiliaryAttribute fieldAttr = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(tdo.getFieldMapping());
						if (fieldAttr != null && fieldAttr.getValue() != null) {
							attrVal = fieldAttr.getValue();
						}
					}					
	
					double maxVerticalPosition = RendererUtils.renderTextInBox(g2d, null, intervalBox, attrVal, margin, -1, false);
					
					// The next interval may not start above the lower of this box's base and the
					// end of its drawn text.
					previousRenderingBase = Math.max(basePos, maxVerticalPosition);
					
					// draw the funky box around this log text
					double boxMinX = bounds.getX();
					double boxMaxX = boxMinX + bounds.getWidth();
					double marginNudge = margin - 2;
					// The connector runs from the real base at both edges to where the text ended,
					// inset by margin - 2 (3 px with a margin of 5).
					GeneralPath gp = new GeneralPath();
					gp.moveTo(boxMaxX, trueBasePos);
					gp.lineTo(boxMaxX-marginNudge, previousRenderingBase);
					gp.lineTo(boxMinX+marginNudge, previousRenderingBase);					
					gp.lineTo(boxMinX, trueBasePos);					
					g2d.setPaint(Color.BLACK);
					g2d.draw(gp);
				}
			}
		} else {
			//just draw a  string, 'No data'
			g2d.drawString("No Data", (int)(bounds.getMinX() + margin), (int)(bounds.getMinY() + 20));
		}
		
		g2d.setPaint(Color.BLACK);
	}
	
	/** Renders the log area */
	public void renderLogAuto(Document document, Graphics2D g2d, Rectangle2D trackBounds,	TrackDefinition td, int pageIndex) {
		//Render the log
		
		Rectangle2D.Double bounds = (Rectangle2D.Double) trackBounds;

		//draw the background if needed		
		AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if (aa != null && aa.getValue() != null && aa.getValue().equalsIgnoreCase("true")) {
			g2d.setPaint(Color.WHITE);
			Rectangle2D fillBox = new Rectangle2D.Double(bounds.getMinX()+1, bounds.getMinY()+1, bounds.getWidth()-1, bounds.getHeight()-1);
			g2d.fill(fillBox);
		}		
		
		double margin = 5;

		double pageIndexDouble = (double)pageIndex;
		
		g2d.setPaint(Color.BLACK);
		
		// Does this track definition have real data bound to it, or is it using the
		// default text track data
		List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
		TrackDefinitionObject tdo = null;
		if (trackDefs != null && trackDefs.size() > 0) {
			tdo = trackDefs.get(0);
		}
		
		Borehole bh = document.getBorehole();
		
		
		String tableName = tdo != null ? tdo.getFolderMapping() : null;
		String fieldName = tdo != null ? tdo.getFieldMapping() : null;
		
		IntervalBasedBoreholeLog queryLog = null;
		
		if (tableName == null || tableName.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
			// Use the standard geology intervals - not a map from the dataset.
			if (tdo != null && bh != null && bh.hasIntervalLogs()) {
				queryLog = bh.getIntervalBasedLogs().get(0);
			}
		} else { 
			// Do a query to retrieve the actual data for this log from the dataset
			Table queryTable = document.getParentDataset().getTableManager().getTable(tableName);
			Set<String> desiredFields = new HashSet<String>();
			desiredFields.add(fieldName);
			queryLog = (IntervalBasedBoreholeLog)TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);
		}
		
		if (queryLog != null && queryLog.hasMarkers()) {
			IntervalBasedBoreholeLog log = queryLog;
	
			// work out top and base units
			double topVal = (pageIndexDouble * document.getTemplate().getUnitsPerPage() + document.getTemplate().getStartDepth());
			double baseVal = topVal + document.getTemplate().getUnitsPerPage();
			
			// work out range in relation to height of the track
			double range = baseVal - topVal;
			double pixelsPerUnit = bounds.getHeight()/range;
						
			//determine pixel height of blocks (the depths are same as in normal log)
			List<Integer> intervalHeights = null;
			// First pass: the pixel height each in-range interval's text needs, as lines × font
			// height + 2 × margin. For example, 3 lines at 15 px with a margin of 5 gives 55. An
			// interval whose text wraps to no lines adds no entry.
			for(BoreholeInterval interval: log.getMarkers()) {
				if (BoreholeLogHelper.inRange(topVal, baseVal, interval)) {
					//work out the lines of text in this block
					List<String> lines = null;
					String text = "";
					if (tdo != null) {
						AuxiliaryAttribute fieldAttr = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(fieldName);
						if (fieldAttr != null && fieldAttr.getValue() != null) {
							text = fieldAttr.getValue();
						}
					}	
					lines = RendererUtils.getLinesFromText(g2d, bounds.getWidth(), text, margin);
					
					if (lines != null && !lines.isEmpty()) {
						if (intervalHeights == null) {
							intervalHeights = new ArrayList<Integer>();
						}
						int intervalHeight = (int)((lines.size() * g2d.getFontMetrics().getHeight()) + (2*margin));
						intervalHeights.add(intervalHeight);
					}
				}
			}
			
			//determine total height
			int totalTextHeight = 0;
			List<Double> intervalRatios = null;
			if (intervalHeights != null) {
				for (int intHeight: intervalHeights) {
					totalTextHeight += intHeight;
				}
				
				//indicate the ratio of this interval
				for (int intHeight: intervalHeights) {
					if (intervalRatios == null) {
						intervalRatios = new ArrayList<Double>();
					}
					
					// Each entry's share of the total. For example, heights 55 and 45 give 0.55
					// and 0.45.
					double intervalRatio = (double)intHeight / (double)totalTextHeight;
					intervalRatios.add(intervalRatio);
				}
			}
			
			//now draw the text of each interval, sized by its share of the total text height
			double maxVerticalPosition = -1;
			int ratioIndex = 0;
			for(BoreholeInterval interval: log.getMarkers()) {
	
				// if this sample point is in range the display it
				if (BoreholeLogHelper.inRange(topVal, baseVal, interval)) {
					double clampedTop = Math.max(interval.getTop(), topVal);
					double clampedBase = Math.min(interval.getBase(), baseVal);
					
					double topPos = bounds.getMinY() + pixelsPerUnit * (clampedTop - topVal);
					topPos = Math.max(topPos, bounds.getMinY());
					
					// After the first interval is drawn, each top sits directly at the end of the
					// previous text rather than at its depth. The -1 start leaves the first
					// interval at its depth position.
					if (maxVerticalPosition > 0) {
						//If the text is being drawn too close to a previous layer, move it down so
						//that it does not overlap this one
						topPos = maxVerticalPosition;
					}					
										
					double basePos = bounds.getMinY() + pixelsPerUnit * (clampedBase - topVal);
					double trueBasePos = basePos;
					basePos = Math.min(basePos, bounds.getMaxY());
					
					// Hide the sample if the base is negative
					if (basePos < 0) {
						continue;
					}
					
					// It is possible for the adjustment to the top of the sample to be
					// bigger than the sample height. If this happens, make sure that
					// the base is never above the top
					if (basePos < topPos) {
						basePos = topPos+20;
					}
	
					// Work out the text for this part of the template
					String attrVal = "";
					if (tdo != null) {
						AuxiliaryAttribute fieldAttr = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(fieldName);
						if (fieldAttr != null && fieldAttr.getValue() != null) {
							attrVal = fieldAttr.getValue();
						}
					}	
					List<String> intervalLines = RendererUtils.getLinesFromText(g2d, bounds.getWidth()-margin, attrVal, margin);
					if (intervalLines == null || intervalLines.isEmpty()) {
						continue;
					}
					
					// The share is applied to the track height. For example, 0.55 × 400 px gives a
					// box 220 px high.
					int boxHeight = (int)(intervalRatios.get(ratioIndex) * bounds.getHeight());
					Rectangle2D.Double maximumAllowableTextBox = new Rectangle2D.Double(bounds.getX(), topPos, bounds.getWidth(), boxHeight);
					
					//render the lines within the allowed box
					maxVerticalPosition = RendererUtils.renderTextLines(g2d, maximumAllowableTextBox, intervalLines, margin, basePos);
					
					//don't draw a square below final text
					if (interval == log.getMarkers().get(log.getMarkers().size()-1)) {
						break;
					}
					
					//draw the funky trapezoid below
					double boxMinX = bounds.getX();
					double boxMaxX = boxMinX + bounds.getWidth();
					double marginNudge = margin;
					GeneralPath gp = new GeneralPath();
					gp.moveTo(boxMaxX, trueBasePos);
					gp.lineTo(boxMaxX-marginNudge, maxVerticalPosition);
					gp.lineTo(boxMinX+marginNudge, maxVerticalPosition);					
					gp.lineTo(boxMinX, trueBasePos);					
					g2d.setPaint(Color.BLACK);
					g2d.draw(gp);
					
					// The index advances only for intervals that reach this point; the break, and
					// the continue above, leave it unchanged.
					ratioIndex++;
				}
			}
		} else {
			//just draw a  string, 'No data'
			g2d.drawString("No Data", (int)(bounds.getMinX() + margin), (int)(bounds.getMinY() + 20));
		}
		
		g2d.setPaint(Color.BLACK);
	}

	
	
	/**
	 * Built once per renderer and cached: a 16×16 white square with a black border and the text
	 * "Aa".
	 */
	public ImageIcon getIcon() {
		if (icon == null) {
			//create icon
			BufferedImage image = new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			
			//create rectangle
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 15, 15);
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);
			
			//write text
			String label = "Aa";
			double labelWidth = g2d.getFontMetrics().stringWidth(label);
			double xPos = r.getCenterX() - labelWidth/2 + 1;
			double yPos = r.getCenterY() + g2d.getFontMetrics().getAscent()/2;
			g2d.drawString(label,(int)xPos,(int)yPos);	
			
			//store
			this.icon = new ImageIcon(image);
		}
		
		return icon;
	}

	/**
	 * The settings item is added only when the template is editable. The dialog opens modally from
	 * its handler.
	 */
	public JMenu getContextMenu(final TrackDefinition td, final Template template, MouseEvent e, boolean templateIsEditable, final JComponent c, final Borehole bh, final BoreholeDataset bds) {
		//make copies for event handlers
		final TrackDefinition tdf = td;
		final Template tf = template;
		
		//create main menu
		JMenu m = new JMenu("Text Track");
		m.setIcon(getIcon());
			
		//dialog for settings in edit mode
		JMenuItem settings = new JMenuItem(" Track Settings");
		if (templateIsEditable) {
			m.add(settings);
		}
				
		settings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultTextTrackRendererSettingsDialog settingsDialog = new DefaultTextTrackRendererSettingsDialog(tdf, tf, c, bh, bds);
				settingsDialog.pack();
				settingsDialog.setIconImage(getIcon().getImage());
				settingsDialog.setVisible(true);
			}			
		});

		return m;
	}

	public Object getActiveObject(MouseEvent e) {
		return null;
	}

	/**
	 * True exactly when a data object has been set.
	 */
	public boolean hasDataObject() {
		if (getDataObject() == null) {
			return false;
		}
		
		return true;
	}

	public Object getDataObject() {
		return this.dataObject;
	}

	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

}
