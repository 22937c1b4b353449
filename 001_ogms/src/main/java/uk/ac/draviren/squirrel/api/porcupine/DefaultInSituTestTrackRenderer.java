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
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Draws an in-situ test track. The header has a main label across the top half, with the field
 * name and result label side by side in the lower half. The log body has a field-name column and a
 * result column, with one row per reading marker whose depth falls on the current page.
 */
public class DefaultInSituTestTrackRenderer implements TrackRenderer {

	// -----------------------------------------------------------------------
	// instance properties
	// -----------------------------------------------------------------------

	// for the context menu
	private ImageIcon icon = null;

	private Object dataObject;

	// -----------------------------------------------------------------------
	// TrackRenderer implementation
	// -----------------------------------------------------------------------

	@Override
	public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {

		// if we've been asked to draw an opaque background, do so
		AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		// The background is filled only when the value is "true" in any case; a missing attribute
		// or value leaves it transparent. The old paint is restored so the outline below uses the
		// caller's colour.
		if( aaWB != null && aaWB.getValue() != null && aaWB.getValue().equalsIgnoreCase("true")) {
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}
		
		g2d.draw(bounds);

		// if we're in edit mode we add an icon to the header, which we can
		// use to bring up the context menu for this log
		if (d.isTemplateEditMode()) {
			// The icon sits 3px in from the header's top-left corner and is drawn only in template
			// edit mode.
			g2d.drawImage(getIcon().getImage(),
					(int) bounds.getMinX() + 3,
					(int) bounds.getMinY() + 3,
					null);
		}

		// now the label for this track - we do this in two halves, to make it
		// a little more readable
		double trackWidth = bounds.getWidth();
		String label = "IN SITU";
		String groupLabel = "TEST";
		String resultLabel = "VALUE";	
		
		// these are the two lines we draw to divide each track into two sections
		Line2D.Double horizDivider = new Line2D.Double(bounds.getMinX(), bounds.getCenterY(), bounds.getMaxX(), bounds.getCenterY());
		// The vertical divider runs only through the lower half, so the main label can span the
		// full width above it.
		Line2D.Double vertDivider = new Line2D.Double(bounds.getCenterX(), bounds.getCenterY(), bounds.getCenterX(), bounds.getMaxY());
		g2d.draw(horizDivider);
		g2d.draw(vertDivider);

		// which labels we draw (main and group) depends on the datasource mapping from the track definition object
		List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
		if (trackDefs != null && trackDefs.size() > 0) {
			TrackDefinitionObject tdo = trackDefs.get(0);
			// When a definition object exists, the field mapping always replaces the group label,
			// so "TEST" shows only when there are none.
			groupLabel = tdo.getFieldMapping();
			
			// if group mapping is set then we use it as the main label, otherwise use the default
			String groupMapping = tdo.getGroupMapping();
			if(groupMapping != null) {
				label = groupMapping;
			}
			AuxiliaryAttribute resultAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("IN_SITU_RESULT_FIELD");
			if(resultAttr != null && resultAttr.getValue() != null) {
				// The result attribute overrides the default "VALUE" heading.
				resultLabel = resultAttr.getValue();
			}
		}

		// how wide the strings are, at this font size
		double mainLabelWidth = g2d.getFontMetrics().stringWidth(label);
		double groupLabelWidth = g2d.getFontMetrics().stringWidth(groupLabel);
		double resultLabelWidth = g2d.getFontMetrics().stringWidth(resultLabel);

		// draw the main label
		g2d.drawString(label,
				(int)(bounds.getMinX() + trackWidth / 2.0 - mainLabelWidth / 2.0),
				(int)(bounds.getCenterY() - 5));
		
		// draw the group label, below the midpoint
		double subDivWidth = (bounds.getWidth() / 2.0);
		// The group label is centred in the left half and the result label in the right half, both
		// with baselines 5px above the bottom edge. The main label sits 5px above the centre line.
		g2d.drawString(groupLabel,
				(int)(bounds.getMinX() + subDivWidth / 2.0 - groupLabelWidth / 2.0),
				(int)(bounds.getMaxY() - 5));
		
		g2d.drawString(resultLabel, 
				(int)(bounds.getMinX() + subDivWidth + subDivWidth / 2.0 - resultLabelWidth / 2.0), 
				(int)(bounds.getMaxY() - 5));
	}

	@Override
	public void renderRotatedHeader(Document d, Graphics2D g2d, Point2D labelBase, TrackDefinition td, int pageIndex) {

		String label = "IN SITU";

		// draw the label rotated 270 degrees about (xPos, yPos)
		g2d.setPaint(Color.BLACK);
		// The transform is saved and restored so the rotation does not carry over to later
		// drawing.
		AffineTransform origTrans = g2d.getTransform();
		double xPos = labelBase.getX() + 3;
		double yPos = labelBase.getY() - 5;
		// A 270 degree turn about the base point makes the text read bottom to top, starting 3px
		// right of and 5px above labelBase.
		g2d.rotate(Math.toRadians(270), xPos, yPos);
		g2d.drawString(label, (int)xPos, (int)yPos);
		g2d.setTransform(origTrans);
	}

	@Override
	public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {

		// if we've been asked to draw an opaque background, do so
		AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if( aaWB != null && aaWB.getValue() != null && aaWB.getValue().equalsIgnoreCase("true")) {
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}
		g2d.setPaint(Color.BLACK);

		// cast pageIndex to double to prevent integer arithmetic
		double pageIndexDouble = (double) pageIndex;

		// we need to grab all the readings within this page, which we can use
		// a helper function for and decide whether we have anything
		// meaningful to plot
		// in order to do this, first reverse engineer the upper and lower
		// bounds of the area of the page that represents this track
		double pageHeight = bounds.getHeight();

		// we draw every in situ test for the given classification, highlighting the required result
		// to do this, we need to draw and define a box for the field
		// here we split the box into two halves for the fieldname and the test result
		g2d.draw(bounds);
		Line2D.Double vertLine = new Line2D.Double(bounds.getCenterX(), bounds.getMinY(), bounds.getCenterX(), bounds.getMaxY());
		g2d.draw(vertLine);
		
		// the values of depth that the top and bottom of the page describe
		Borehole bh = d.getBorehole();
		if (bh != null) {
			// The page's depth window is pageIndex * unitsPerPage + startDepth. For example, 10
			// units per page from depth 0 gives 20 to 30 on page 2. The range therefore always
			// equals unitsPerPage.
			double topVal = pageIndexDouble * d.getTemplate().getUnitsPerPage()
					+ d.getTemplate().getStartDepth();
			double baseVal = topVal + d.getTemplate().getUnitsPerPage();
			double range = baseVal - topVal;

			// how many pixels to go down if we move one unit
			double pixelsPerUnit = pageHeight / range;
	
			g2d.setPaint(Color.BLACK);

			// the track represents a single field, for the given group (in situ class)
			List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
			if (trackDefs != null && trackDefs.size() > 0) {
				
				// collect all readings for this field
				TrackDefinitionObject tdo = trackDefs.get(0);
	
				// this bit might require changing .. depending on whether or not we want to plot the field of a sample or a reading
				// assume safe group level (2)
				String folder = tdo.getFolderMapping();
				// A folder mapping of "SAMPLE" in any case selects level 3; anything else,
				// including null, uses level 2.
				int folderLevel = 2;
				if (folder != null && folder.equalsIgnoreCase("SAMPLE")) {
					folderLevel = 3;
				}
				String resultGroup = tdo.getGroupMapping();
				String resultField = tdo.getFieldMapping();
	
				String[] resultFieldsArray = new String[] { resultField };
	
				// now get all the appropriate readings - if there are no
				// readings then there will be no data markers
				List<BoreholeMarker> matches = BoreholeUtilities.getReadingMarkers(bh, folderLevel,
						null, resultGroup, resultFieldsArray, null);
	
				for (BoreholeMarker bi : matches) {
	
					if (BoreholeLogHelper.inRange(topVal, baseVal, bi)) {
	
						// Point markers have top == base == depth. For intervals only top comes
						// from getTop, and base stays at getDepth.
						double top = bi.getDepth();
						double base = bi.getDepth();
						
						if (bi instanceof BoreholeInterval) {
							BoreholeInterval interval = (BoreholeInterval) bi;
							top = interval.getTop();
						}
						
						// The row is placed at the midpoint. For example, top 12 and depth 14
						// gives 13.
						double markerMeanPos = (top + base) / 2;
	
						// the vPos is the pixel height (relative to the
						// overall image) at which to draw this reading's position
						double vPos = bounds.getMinY() + pixelsPerUnit * (markerMeanPos - topVal);
	
						// we fetch an auxiliary attribute in order to render the result of the test
						AuxiliaryAttribute aa = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(resultField);
						// Readings with no value for the field are skipped entirely, with no name,
						// marker or result drawn.
						if (aa != null && aa.getValue() != null) {
							
							// draw the test name (the field ticked in the track definition)
							double subDivWidth = (bounds.getWidth() / 2.0);
							double groupLabelWidth = g2d.getFontMetrics().stringWidth(resultField);
							// The baseline is set half a line height below vPos, which roughly
							// centres the text on the row.
							g2d.drawString(resultField,
									(int)(bounds.getMinX() + subDivWidth / 2.0 - groupLabelWidth / 2.0),
									(int)(vPos + g2d.getFontMetrics().getHeight() / 2));
							
							// If the top == base (for example in a borehole reading, or a single value sample,
							// lets draw a line that points to the appropriate position)
							if(top == base) {
								// how far back we move the beginning of the line - {first side being the depth notch}
								Line2D.Double posLineLeft = new Line2D.Double(bounds.getMinX(), vPos, bounds.getMinX() + 5, vPos);
								// maxX - subDivWidth is the centre line, so this tick runs 5px
								// left from it.
								Line2D.Double posLineRight = new Line2D.Double(bounds.getMaxX() - subDivWidth, vPos, bounds.getMaxX() - subDivWidth - 5, vPos);
								
								g2d.draw(posLineLeft);
								g2d.draw(posLineRight);
							} else {
								// draw a brace
								double offset = 5;
								double braceOffset = 3; // the distance the horizontal piece sits on the brace
								
								// if the top or base are beyond the bounds, make sure that they sit at the appropriate edge
								double vPosTop = Math.max(bounds.getMinY() + pixelsPerUnit * (top - topVal), bounds.getMinY());
								double vPosBase = Math.min(bounds.getMinY() + pixelsPerUnit * (base - topVal), bounds.getMaxY());
								
								// draw the spine
								Line2D.Double sampleSpan = new Line2D.Double(bounds.getMinX() + offset, vPosTop + braceOffset, bounds.getMinX() + offset, vPosBase - braceOffset);
								g2d.draw(sampleSpan);
								
								// draw the top
								Line2D.Double braceTop = new Line2D.Double(bounds.getMinX(), vPosTop, bounds.getMinX() + offset, vPosTop + braceOffset);
								g2d.draw(braceTop);
								
								// draw the bottom
								Line2D.Double braceBase = new Line2D.Double(bounds.getMinX(), vPosBase, bounds.getMinX() + offset, vPosBase - braceOffset);
								g2d.draw(braceBase);
								
								// draw centre position
								Line2D.Double braceMid = new Line2D.Double(bounds.getMinX() + offset, vPos, bounds.getMinX() + offset + braceOffset, vPos);
								g2d.draw(braceMid);
							}
							
							// now draw the actual result
							double resultLabelWidth = g2d.getFontMetrics().stringWidth(aa.getValue());
							g2d.drawString(aa.getValue(),
									(int)(bounds.getMinX() + subDivWidth + subDivWidth / 2.0 - resultLabelWidth / 2.0),
									(int)(vPos + g2d.getFontMetrics().getHeight() / 2));
						}
					}
				}
			}
		}
		
		g2d.setPaint(Color.BLACK);
	}

	@Override
	public ImageIcon getIcon() {

		// The icon is built once and cached. The 0..15 box keeps its 1px outline inside the 16x16
		// image.
		if (icon == null) {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) image.getGraphics();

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

		final TrackDefinition trackDefinition = td;
		final Template template = t;

		JMenu m = new JMenu("Edit In-Situ Test Column");
		m.setIcon(getIcon());
		
		JMenuItem settings = new JMenuItem("Column Settings");
		m.add(settings);
		
		// The item is always present but is disabled when the template is not editable.
		if (!templateIsEditable) {
			settings.setEnabled(false);
		}
		
		settings.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The data object is read when the item is clicked, not when the menu is built.
				DefaultInSituTestTrackSettingsDialog settingsDialog = 
					new DefaultInSituTestTrackSettingsDialog(trackDefinition, template, c, getDataObject(), bh, bds);
				
				settingsDialog.pack();
				settingsDialog.setIconImage(getIcon().getImage());
				settingsDialog.setVisible(true);
			}
		});
		
		return m;
	}

	@Override
	public Object getActiveObject(MouseEvent e) {
		// This renderer does no hit-testing.
		return null;
	}

	@Override
	public boolean hasDataObject() {
		if(getDataObject() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object getDataObject() {
		return dataObject;
	}

	@Override
	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}
}
