/*
 * Draws a water track for a borehole log. Each track gets a "Water" header, either centred or
 * rotated. For each STRIKE or REST track definition object, it draws a downward triangle with a
 * baseline at every level that falls on the page being drawn: outline only for strikes, filled for
 * rest levels. Each render method first calls initLogs, which queries the mapped tables for the
 * document's borehole and caches the rows in this instance, so later pages and headers reuse them.
 * The context menu opens the settings dialog that edits these mappings.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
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
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * A track renderer for water level data. 
 */
public class DefaultWaterStrikeTrackRenderer implements TrackRenderer
{
    /**
     * Built on the first getIcon call and reused after that.
     */
    private ImageIcon icon			= null;		
	  private Object dataObject;
	  
    private static Set<String> EXPECTED_MULTI_FIELDS = new HashSet<String>();
    static
    {
      EXPECTED_MULTI_FIELDS.add("REST LEVEL");
      EXPECTED_MULTI_FIELDS.add("DURATION");
    }
      
    /**
     * Row caches filled by initLogs, one per label. Once either is non-null, no further queries
     * run for this renderer instance.
     */
    private List<Row> strikeQueryResults;
    private List<Row> restQueryResults;
    
    @Override
    public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
  	// the header for the water strike track contains a title centred above the track:
    	initLogs(d,td);
    	
      // The background is whitened only when the track's OPAQUE_BACKGROUND attribute reads "true"
      // in any case. The previous paint is restored so the outline and label keep the caller's
      // colour.
      AuxiliaryAttribute aaWB	= td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
        
      if (aaWB !=null && aaWB.getValue() != null) {
          if (aaWB.getValue().equalsIgnoreCase("true")) {
              Paint currentColour = g2d.getPaint();
              g2d.setPaint(Color.WHITE);
              g2d.fill(bounds);
              g2d.setPaint(currentColour);
          }
      }
      
      g2d.draw(bounds);
      
      // In edit mode the track icon is drawn 3 pixels in from the top-left corner.
      if (d.isTemplateEditMode()){
          g2d.drawImage(getIcon().getImage(), (int) bounds.getMinX()+ 3, (int) bounds.getMinY() + 3, null);
      }

  	double trackWidth = bounds.getWidth();
  	String label = "Water";
  	double labelWidth = g2d.getFontMetrics().stringWidth(label);
  	
  	// Centring example: with a 60-pixel track and a 30-pixel label, x = minX + 30 − 15 = minX +
  	// 15. The baseline sits 10 pixels above the bottom edge.
  	g2d.drawString(label, 
  				   (int)(bounds.getMinX() + ((trackWidth/2) - (labelWidth/2))),
  				   (int)(bounds.getMaxY() - 10));
    }

	@Override
	public void renderRotatedHeader(Document d, Graphics2D g2d, java.awt.geom.Point2D labelBase,
		    TrackDefinition td, int pageIndex) 
	{
		
		// Called here too, so the cache is filled whichever render method runs first.
		initLogs(d,td);
		String label = "Water";
		g2d.setPaint(Color.BLACK);
		
    AffineTransform origTrans = g2d.getTransform();
		
    double xPos = labelBase.getX() + 3;
    double yPos = labelBase.getY() - 5;
		// Rotating 270 degrees about the text anchor makes the label read upwards from that point.
		// The saved transform is put back so later drawing is not rotated.
		g2d.rotate(Math.toRadians(270), xPos, yPos);
		g2d.drawString(label, (int) xPos, (int) yPos);
		g2d.setTransform(origTrans);
	}
    
    @Override
    public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
    	initLogs(d,td);

    	AuxiliaryAttribute aaWB	= td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");

      if (aaWB !=null && aaWB.getValue() != null) {
          if (aaWB.getValue().equalsIgnoreCase("true")) {
              Paint currentColour = g2d.getPaint();
              g2d.setPaint(Color.WHITE);
              g2d.fill(bounds);
              g2d.setPaint(currentColour);
          }
      }

    	double pageIndexDouble = pageIndex;
    	
    	/* Depth range covered by the page being drawn
    	 */
  	double topVal			= (pageIndexDouble * d.getTemplate().getUnitsPerPage()) + d.getTemplate().getStartDepth(); 
  	// Page window example: with unitsPerPage 10, startDepth 0 and pageIndex 2, topVal is 20 and
  	// baseVal is 30. A bounds 500 pixels high then gives 50 pixels per unit.
  	double baseVal        = topVal + d.getTemplate().getUnitsPerPage();
  	double range			= baseVal - topVal;
  
  	double pixelsPerUnit = bounds.getHeight()/ range;
  	
  	g2d.setPaint(Color.BLACK);
  	double level;
  	double vPos;
  	String testValue;
  	
  	List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
  	
  	if (trackDefs != null && trackDefs.size() > 0)
  	{
  		double iconSize = 7;
  		double columnCentre	= (bounds.getWidth()/2.0) + bounds.getMinX();
  		
  		// render strikes and rest levels:
  		boolean strikeRendering;
  		for (TrackDefinitionObject tdo : trackDefs) {
  			// Labels are matched ignoring case, and objects with other labels are not drawn. The
  			// flag starts true and is cleared only for REST, so only rest triangles get filled.
  			if (tdo.getLabel().equalsIgnoreCase("STRIKE") || tdo.getLabel().equalsIgnoreCase("REST")) {
	  			strikeRendering = true;
	  			
	  			String resultField = tdo.getFieldMapping();
	  			
	  			List<Row> data = null;
		    	if (tdo.getLabel().equalsIgnoreCase("STRIKE"))
		    	{
		    		data = this.strikeQueryResults;
		    	}
		    	else if (tdo.getLabel().equalsIgnoreCase("REST"))
		    	{
		    		data = this.restQueryResults;
		    		strikeRendering = false;
		    	}
		    	
		    	if (data != null) {
		        	// An empty list skips just this object; the loop moves on to the next one.
		        	if (data.size() < 1)
		        		continue;
		    		for (Row row : data)
		    		{
		    			
		    			testValue = row.getValue(resultField);
		    			// Blank values are skipped.
		    			if (testValue.length() < 1)
		    				continue;
		    			
		    			// -1 marks a value that could not be parsed as a number; such rows are
		    			// logged and not drawn.
		    			level = -1;							
						try {
							level = Double.valueOf(testValue);	
				        } catch (NumberFormatException e) {
				        	e.printStackTrace();
				        }
		
						// The range check is inclusive, so levels exactly on the page edges are
						// kept. Continuing the example, level 23.5 gives vPos = minY + 50 × 3.5 =
						// minY + 175.
						if (level != -1.0) {
							
					    	// decline to plot values outside of current bounds range
					    	if (level < topVal || level > baseVal)
					    	    continue;
	
					    	// render the level relative to the top on the page:
			  	  	        vPos = bounds.getMinY() + (pixelsPerUnit * (level - topVal));
							
			  	        // now render a triangle (filled for rest levels):
			  	        GeneralPath gpLevel = new GeneralPath();
			    		// The apex sits one pixel above vPos and the two corners sit 7 pixels
			    		// higher, so the triangle points down at the level line drawn beneath it.
			    		gpLevel.moveTo(columnCentre, vPos - 1);
			    		gpLevel.lineTo(columnCentre - iconSize, vPos - iconSize);
			    		gpLevel.lineTo(columnCentre + iconSize, vPos - iconSize);
			    		gpLevel.closePath();
			    		// Antialiasing is turned on only for the symbol and switched off again
			    		// after the baseline.
			    		g2d.setRenderingHint(
			                    RenderingHints.KEY_ANTIALIASING,
			                    RenderingHints.VALUE_ANTIALIAS_ON);
			    		g2d.draw(gpLevel);

			    		if (!strikeRendering)
		        				g2d.fill(gpLevel);
			    		// now draw the baseline:
			    		Line2D.Double baseLine = new 
			    			Line2D.Double(columnCentre - iconSize, vPos, 
			    						  columnCentre + iconSize, vPos);
			    		g2d.draw(baseLine);
	
			    		g2d.setRenderingHint(
			                    RenderingHints.KEY_ANTIALIASING,
			                    RenderingHints.VALUE_ANTIALIAS_OFF);
			    		
						}
			    	}
		    	}
	    	}
    	}		
    	}
    	// Leaves the paint black for whatever draws next.
    	g2d.setPaint(Color.BLACK);
    }
    
    /**
     * Creates and/or returns the icon which describes this track.
     */
    @Override
    public ImageIcon getIcon() 
    {
    	// Lazy creation of a 16 by 16 white square with a black border and a downward triangle,
    	// echoing the log symbol.
    	if (icon == null)
    	{
    		// create and return an icon which represents this track type:
    		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    		Graphics2D g2d = (Graphics2D) image.getGraphics();
    		java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(0, 0, 15, 15);
    		g2d.setPaint(Color.WHITE);
    		g2d.fill(r);
    		g2d.setPaint(Color.BLACK);
    		g2d.draw(r);
        
    		// and a triangle:
    		GeneralPath gp = new GeneralPath();
    		gp.moveTo(0.0F, 3.0F);
    		gp.lineTo(15.0F, 3.0F);
    		gp.lineTo(7.5, 13);
    		gp.closePath();
    		g2d.draw(gp);
    		
    		icon = new ImageIcon(image);
    	}
    	return icon;
    }
	
    @Override
    public JMenu getContextMenu(TrackDefinition td, Template t, MouseEvent e,
                    boolean templateIsEditable, JComponent c, Borehole bh, BoreholeDataset bds)
    {
      // Final copies so the anonymous listener can capture them.
      final TrackDefinition tdf	= td;
      final Template tf				= t;
      JMenu m							= new JMenu("Settings");
      m.setIcon(getIcon());
      JMenuItem settings			= new JMenuItem("Column Settings");
      settings.setToolTipText("Change field mappings and display options");
      m.add(settings);
      
      // When the template is not editable, the item stays in the menu but is disabled, so its
      // listener cannot fire.
      if (!templateIsEditable) {
          settings.setToolTipText("Make template editable to access settings");
          settings.setEnabled(false);
      }

    	settings.addActionListener(new ActionListener()
    	{
        @Override
        public void actionPerformed(ActionEvent e)
        {
        	// The dialog is modal and shows itself from its constructor, so this call returns only
        	// once the dialog is closed.
        	new DefaultWaterStrikeTrackRendererSettingsDialog(tdf, tf, c, bh, bds);
        }
    	});

    	return m;
    }

	@Override
	public Object getActiveObject(MouseEvent e) 
	{
		// a track should return the data object at the position (depth) 
		// of the given point
		return null;
	}

	@Override
	public void setDataObject(Object dataObject) 
	{
		this.dataObject = dataObject;
	}

	@Override
	public Object getDataObject() 
	{
		return this.dataObject;
	}

	@Override
	public boolean hasDataObject() 
	{
		if (this.getDataObject() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Runs one filtered query per track definition object. Each query selects rows of the
	 * folder-mapped table whose "LOCATION ID" column equals the borehole's hole ID, returning only
	 * the field-mapped column. Results are kept by label, and rows for any other label are
	 * dropped. A table name that resolves to no table is skipped.
	 */
	private void initLogs(Document d, TrackDefinition td)
	{
      // Once either list is set the queries are not repeated, whatever pages follow.
      if (this.strikeQueryResults != null || this.restQueryResults != null)
    	  return;
      
      Borehole bh = d.getBorehole();
      
      if (td == null || td.getTrackDefinitionObjects().isEmpty())
          return;

      // perform queries, save results in track renderer so they are only executed once
      for (TrackDefinitionObject tdo : td.getTrackDefinitionObjects()) {
      	String tableName = tdo.getFolderMapping();
      	String fieldName = tdo.getFieldMapping();
      	Table queryTable = d.getParentDataset().getTableManager().getTable(tableName);
      	
      	if (queryTable != null) {
	        Column idColumn = queryTable.getColumnByAlias("LOCATION ID");
	        
	        AuxiliaryAttributes filters = new AuxiliaryAttributes();
	        filters.setAttributeValue(idColumn.getName(), bh.getHoleID());
	        
	        List<String> desiredFields = new ArrayList<String>();
	        desiredFields.add(fieldName);
	        
	        List<Row> results = TableQueryUtilities.getRowsByFilter(queryTable, filters, desiredFields);
	        
	        if (tdo.getLabel().equalsIgnoreCase("STRIKE")) {
				this.strikeQueryResults = results;
			} else if (tdo.getLabel().equalsIgnoreCase("REST")) {
				this.restQueryResults = results;
			}
      	}
      }
	}
}
