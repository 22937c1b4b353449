/*
 * Draws a borehole track of backfill and installation intervals as boxes, scaled to each page's
 * depth window and filled with rock-code textures. Each render method first calls initLogs, which
 * queries the mapped tables while both log fields are still null and stores the backfill and
 * installation logs in those fields for later calls. renderLog walks the track definition objects
 * and picks a log by group mapping. It tests each marker against the page window and draws a
 * full-width box for backfill or a centred third-width box with inner lines for installation. The
 * header methods draw the label, and getIcon lazily builds the icon used in template edit mode and
 * in the context menu.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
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

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class DefaultInstallationTrackRenderer implements TrackRenderer
{
	/**
	 * Null until the first getIcon call, which builds and caches it.
	 */
	private ImageIcon icon = null;
	private Object dataObject;
	/**
	 * Filled by initLogs from the object grouped as BACKFILL; stays null if there is no such
	 * object or its table is missing.
	 */
	private IntervalBasedBoreholeLog backfillQueryLog;
	private IntervalBasedBoreholeLog installationQueryLog;
	
	
	public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex)
	{
		initLogs(d,td);
		
		// Only a case-insensitive "true" value paints the bounds white, and the previous paint is
		// restored so the outline uses the caller's paint.
		AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if(aaWB != null && aaWB.getValue() != null && aaWB.getValue().equalsIgnoreCase("true"))
		{
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}
		
		// outline
		g2d.draw(bounds);
		
		// draw icon
		if(d.isTemplateEditMode())
		{
			// The icon sits 3 pixels in from the top-left corner of the header.
			g2d.drawImage(getIcon().getImage(),(int) bounds.getMinX()+3, (int) bounds.getMinY()+3, null);
		}
		double trackWidth = bounds.getWidth();
		String label = "BACKFILL/INSTALLATION";
		// This replaces the fixed label with the first definition object's label, so the track
		// needs at least one object; the +"" turns a null label into the text "null".
		label = (td.getTrackDefinitionObjects().get(0)).getLabel() +"";
		
		
		// draw text
		double mainLabelWidth = g2d.getFontMetrics().stringWidth(label);
		// Centres the text horizontally with its baseline 10 pixels above the bottom: for a width
		// of 90 and a label 40 wide, x is minX+45-20, which is minX+25.
		g2d.drawString(label,(int) (bounds.getMinX()+ (trackWidth/2) -(mainLabelWidth/2)), (int) (bounds.getMaxY()-(10)));			
	}

	@Override
	public void renderRotatedHeader(Document d, Graphics2D g2d,
			Point2D labelBase, TrackDefinition td, int pageIndex)
	{
		initLogs(d,td);
		
		// Unlike renderHeader, the rotated header always shows this fixed text.
		String label = "BACKFILL/INSTALLATION";

		g2d.setPaint(Color.BLACK);
		
		// rotate by 270 degrees around where the text is placed
		AffineTransform origTrans = g2d.getTransform();
		double xPos = labelBase.getX()+3;
		double yPos = labelBase.getY()-5;
		// Rotating 270 degrees about the text origin makes the label read bottom to top from that
		// point; the saved transform is restored so later drawing is not rotated.
		g2d.rotate(Math.toRadians(270),xPos,yPos); 
		
		g2d.drawString(label,(int) xPos, (int) yPos); 
		// restore original transform
		g2d.setTransform(origTrans);
	}
	
	public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex)
	{
		initLogs(d,td);
		double thirdWidth = bounds.getWidth()/3.0;
		
		AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if(aaWB != null && aaWB.getValue() != null && aaWB.getValue().equalsIgnoreCase("true"))
		{
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}
		
		g2d.setPaint(Color.BLACK);
		AuxiliaryAttribute symbolsAttr = td.getAuxiliaryAttributes().getAuxiliaryAttribute("SYMBOLS");
		boolean symbols = false;
		if(symbolsAttr != null && symbolsAttr.getValue() != null && symbolsAttr.getValue().equalsIgnoreCase("true"))
			symbols = true;
		double pageIndexDouble = pageIndex;
		
		// outline
		g2d.draw(bounds);
		
		Borehole bh_ = d.getBorehole();
		if(bh_ != null)
		{

			// Page depth window: with start depth 0 and 20 units per page, page 2 covers 40 to 60,
			// and a 400-pixel-high track gives 20 pixels per unit.
			double topVal = pageIndexDouble * d.getTemplate().getUnitsPerPage() + d.getTemplate().getStartDepth();
			double baseVal = topVal + d.getTemplate().getUnitsPerPage();			
			double range = baseVal - topVal;
			double pixelsPerUnit = bounds.getHeight() / range;
			
			g2d.setPaint(Color.BLACK);
			
			List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
			if(trackDefs != null && trackDefs.size() > 0)
			{
				for(TrackDefinitionObject tdo : trackDefs)
				{
					String groupMapping = tdo.getGroupMapping();
					if(groupMapping == null)
						groupMapping = "";
					
					// DEPTH names a marker attribute that holds the base depth for markers that
					// are not intervals.
					AuxiliaryAttribute altDepth = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("DEPTH"); 
					IntervalBasedBoreholeLog log = null;
					// Any other group mapping leaves log null, so that object draws nothing.
					if(groupMapping.equalsIgnoreCase("BACKFILL")) log = backfillQueryLog;
					else if(groupMapping.equalsIgnoreCase("INSTALLATION")) log = installationQueryLog;
						
					if(log != null && log.hasMarkers())
					{
						// criteria is drawn from aux attrs
						String resultField = tdo.getFieldMapping();
						for(BoreholeMarker bi : log.getMarkers())
						{
							boolean inRange = false;
							
							// Intervals use the helper's range test. A plain marker counts only
							// when DEPTH is set and the marker carries the named attribute.
							if(bi instanceof BoreholeInterval)
								inRange = BoreholeLogHelper.inRange(topVal, baseVal, bi);
							else
							{
								if(tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("DEPTH") != null)
								{
									AuxiliaryAttribute baseaa = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(altDepth.getValueAsString());
									if(baseaa != null)
									{
										double top = bi.getDepth();
										double base = baseaa.getValueAsFloat();
										// The marker is in range if its top or its base falls
										// inside the window, or if it spans the whole window.
										if( top >= topVal && top <= baseVal)
										{
											inRange=true;
										}
										if( base >= topVal && base <= baseVal)
										{
											inRange=true;
										}
										if(top<topVal && base>baseVal)
										{
											inRange=true;
										}
										
									}
								}
								
							}
							
							if(inRange)
							{
								// An interval takes its top from getTop and its base from
								// getDepth; a plain marker starts with both equal to its depth.
								double top = bi.getDepth();
								double base = bi.getDepth();	
								if(bi instanceof BoreholeInterval)
								{
									BoreholeInterval interval = (BoreholeInterval)bi;
									top = interval.getTop();
								}
								// Equal top and base mean no thickness, so the base is read from
								// the alternate DEPTH attribute when one exists.
								if(base == top)
								{
									if(tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("DEPTH") != null)
									{
										AuxiliaryAttribute baseaa = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(altDepth.getValueAsString());
										if(baseaa != null)
											base = baseaa.getValueAsFloat();
									}
								}
								
								// adjust for top and base of track
								double topPos = bounds.getMinY() + (pixelsPerUnit*(top-topVal));
								// Clamping keeps boxes inside the track: a top of 35 on the 40 to
								// 60 page gives minY-100, which is raised to minY; the base is
								// capped at maxY the same way.
								topPos = Math.max(topPos, bounds.getMinY());
								double basePos = bounds.getMinY() + (pixelsPerUnit*(base-topVal));
								basePos = Math.min(basePos, bounds.getMaxY());
								
								// create texture rect
								Rectangle2D.Double intervalBox;
								// Installation boxes take the middle third of the track, and
								// backfill boxes take the full width.
								if(groupMapping.equalsIgnoreCase("INSTALLATION"))
								{
									intervalBox = new Rectangle2D.Double(bounds.getCenterX()-(thirdWidth/2.0), topPos, thirdWidth, basePos-topPos);
								}
								else
									intervalBox = new Rectangle2D.Double(bounds.getMinX(), topPos, bounds.getWidth(), basePos-topPos);
								
								// The white fill covers what lies behind the box before any
								// texture is applied.
								Color c = Color.WHITE;
								g2d.setPaint(c);
								g2d.fill(intervalBox);
								
								// retrieve rockcode value
								AuxiliaryAttribute aa = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(resultField);
								RockCodeTexture tex = null;
								if((aa != null) && (aa.getValue() != null))
								{
									// The field value is upper-cased before the library lookup, so
									// rock codes match regardless of case.
									tex = RockCodeLibrary.getTexture(aa.getValue().toUpperCase());
									if(tex != null)
									{
										BufferedImage buff = tex.getTexture();
										
										// create image paint
										if(buff != null)
										{
											// The anchor rectangle at the origin with the image's
											// own size makes tiles line up to device space rather
											// than to each box.
											TexturePaint tp = new TexturePaint(buff, new Rectangle(0,0,buff.getWidth(),buff.getHeight()));
											g2d.setPaint(tp);
											g2d.fill(intervalBox);
										}
									}
									g2d.fill(intervalBox);
								}
								
								g2d.setPaint(Color.BLACK);
								g2d.draw(intervalBox);

								// if installations add offset "I" box borders
								if(groupMapping.equalsIgnoreCase("INSTALLATION"))
								{
									
									// The lines sit 2 pixels inside the box edges and 2 pixels in
									// from its top and base: a thirdWidth of 30 gives an offset of
									// 13, against box edges at 15.
									double offset = thirdWidth/2.0 - 2;
									Line2D.Double rightLine = new Line2D.Double(bounds.getCenterX()-offset, topPos+2, bounds.getCenterX()-offset, basePos-2);
									Line2D.Double leftLine = new Line2D.Double(bounds.getCenterX()+offset, topPos+2, bounds.getCenterX()+offset, basePos-2);
									// The stroke is saved and restored so the 1-pixel stroke does
									// not leak into later drawing.
									Stroke defaultStroke = g2d.getStroke();
									g2d.setStroke(new BasicStroke(1.0f));
									g2d.draw(rightLine);
									g2d.draw(leftLine);
									g2d.setStroke(defaultStroke);
									
								}
							}
						}
					}
				}			
			}
		}		
		
		// Leaves the paint black for whatever the caller draws next.
		g2d.setPaint(Color.BLACK);
	}

	/**
	 * Builds a 16 by 16 image on the first call and returns the cached icon afterwards.
	 */
	public ImageIcon getIcon()
	{
		if(icon == null)
		{
			// create default icon
			BufferedImage image = new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			
			Rectangle2D.Double r = new Rectangle2D.Double(0,0,15,15);
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
			
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);
			
			// Three horizontal bands, white, light grey and dark grey, are drawn under a white
			// vertical strip crossed by three short lines.
			Rectangle2D.Double i1 = new Rectangle2D.Double(0,0,15,4);
			Rectangle2D.Double i2 = new Rectangle2D.Double(0,4,15,7);
			Rectangle2D.Double i3 = new Rectangle2D.Double(0,11,15,4);			
			Rectangle2D.Double i4 = new Rectangle2D.Double(6,0,3,15);
			
			g2d.setColor(Color.WHITE);
			g2d.fill(i1);
			g2d.setColor(Color.LIGHT_GRAY);
			g2d.fill(i2);
			g2d.setColor(Color.DARK_GRAY);
			g2d.fill(i3);
			
			g2d.setColor(Color.BLACK);
			g2d.draw(i1);
			g2d.draw(i2);
			g2d.draw(i3);
			
			g2d.setColor(Color.WHITE);
			g2d.fill(i4);
			g2d.setColor(Color.BLACK);
			g2d.draw(i4);
			
			Line2D.Double l1 = new Line2D.Double(6,6,9,6);		
			Line2D.Double l2 = new Line2D.Double(6,9,9,9);
			Line2D.Double l3 = new Line2D.Double(6,12,9,12);
			g2d.draw(l1);
			g2d.draw(l2);
			g2d.draw(l3);
						
			icon = new ImageIcon(image);
		}
		
		return icon;
	}

	/**
	 * Returns a menu with one settings item; the item is disabled when the template cannot be
	 * edited.
	 */
	@Override
	public JMenu getContextMenu(TrackDefinition td, Template t,
			MouseEvent e, boolean templateIsEditable, final JComponent c, 
			final Borehole bh, final BoreholeDataset bds)
	{
		// Final copies let the anonymous listener pass the definition and template to the dialog.
		final TrackDefinition tdf = td;
		final Template tf = t;
		
		JMenu m = new JMenu("Edit Installation Column");
		m.setIcon(getIcon());

		JMenuItem settings = new JMenuItem("Column Settings");
		m.add(settings);
		if (!templateIsEditable)
		{
			settings.setEnabled(false);
		}
		settings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new DefaultInstallationTrackRendererSettingsDialog(tdf, tf, c, bh, bds);
			}
		});
		
		return m;
	}


	/**
	 * Always returns null, so clicks in this track resolve to no object.
	 */
	@Override
	public Object getActiveObject(MouseEvent e)
	{
	    return null;
	}
	
	public boolean hasDataObject()
	{
		if(getDataObject() != null)
			return true;
		else
			return false;
	}
	
	public Object getDataObject()
	{
		return dataObject;
	}

	public void setDataObject(Object dataObject)
	{
		this.dataObject = dataObject;
	}

	/**
	 * Builds the backfill and installation logs from each definition object's table (folder
	 * mapping), field and group mapping.
	 */
	private void initLogs(Document d, TrackDefinition td)
	{
		// queries the tables once and keeps the resulting backfill and installation logs for rendering
		if( (backfillQueryLog == null && installationQueryLog == null))//query has not been run yet
		{
			Borehole bh = d.getBorehole();
			if(td != null && !td.getTrackDefinitionObjects().isEmpty())
			{
				for (TrackDefinitionObject tdo : td.getTrackDefinitionObjects())
				{
					String tableName = tdo.getFolderMapping();
					String fieldName = tdo.getFieldMapping();
					String gAttr = tdo.getGroupMapping();
					
					// Objects whose table is not found are skipped.
					Table queryTable = d.getParentDataset().getTableManager().getTable(tableName);
					if (queryTable != null)
					{
						Set<String> desiredFields = new HashSet<String>();
						// Only the object's mapped field is requested from the query.
						desiredFields.add(fieldName);

						if(gAttr != null)
						{
							if(gAttr.equalsIgnoreCase("BACKFILL"))
							{
								// The query result is cast to an interval-based log. A later
								// object with the same group replaces this log, and updateMaxDepth
								// is passed each new log.
								backfillQueryLog = (IntervalBasedBoreholeLog) TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);
								d.updateMaxDepth(backfillQueryLog);
							}
							else if(gAttr.equalsIgnoreCase("INSTALLATION"))
							{
								installationQueryLog = (IntervalBasedBoreholeLog) TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);
								d.updateMaxDepth(installationQueryLog);
							}
						}
							
					}//endif - table is not null
				}//next TDO
			}
		}
		else
			return;
	}
}
