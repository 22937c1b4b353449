/*
 * Draws a borehole sample column in a log document: a header with the track label above "Depth
 * (m)" and "Type" headings, a rotated form of that label, and, for each page, rows that give each
 * sample's depth range beside its type text. renderLog reads the table and field mapping from the
 * first track definition object. It queries the dataset through initLog and caches both the
 * resulting log and a map from top depth to intervals. Once a log has been obtained, later calls
 * reuse it, so a mapping changed on the same renderer instance is not queried again. Header and
 * body size the depth column the same way from the current font, so their dividers line up only
 * when both are drawn with the same font. The context menu opens the settings dialog, which edits
 * the track definition in place.
 */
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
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

/**
 * TrackRenderer implementation for showing samples - automatically displays
 * all sample intervals along with their sample type.
 */
public class DefaultSampleTrackRenderer implements TrackRenderer
{

   /**
    * Gives every depth two decimals, so 12.5 prints as "12.50"; the field is static and shared by
    * all instances.
    */
   private static DecimalFormat twoDPFormat = new DecimalFormat("0.00");

   private Object dataObject;
   /**
    * Built on the first call to getIcon and reused after that.
    */
   private ImageIcon icon;
   /**
    * Added to the measured depth label width to size the depth column; labels keep a full margin
    * from the divider in the header and half a margin in the rows.
    */
   private double columnMargin = 10; //Margin between columns, points
   /**
    * Null until renderLog first gets a log; a non-null log is never re-queried, even if the table,
    * field or borehole changes.
    */
   private IntervalBasedBoreholeLog queryLog = null;
   /**
    * Key is a sample's exact top depth; each list holds the intervals that share it, sorted by
    * base depth ascending.
    */
   private HashMap<Double, List<BoreholeInterval>> samples;
   
   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds,
         TrackDefinition td, int pageIndex)
   {
      // The background is made opaque only when this attribute reads "true", ignoring case; any
      // other value, or no attribute, leaves it transparent.
      AuxiliaryAttribute aa
         = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
      if (aa != null && aa.getValue() != null &&
          aa.getValue().equalsIgnoreCase("true"))
      {  //Fill track background with white colour
         // The caller's paint is restored, so the outline drawn next uses it rather than white.
         Paint currentColour = g2d.getPaint();
         g2d.setPaint(Color.WHITE);
         g2d.fill(bounds);
         g2d.setPaint(currentColour);
      }
      g2d.draw(bounds);
      if (d.isTemplateEditMode())
      {  //Paint icon to header
         g2d.drawImage(getIcon().getImage(),
               (int)bounds.getMinX() + 3, (int)bounds.getMinY() + 3, null);
      }
      double trackWidth = bounds.getWidth();
      //Draw horizontal divider
      Line2D.Double horizontalDivider
         = new Line2D.Double(bounds.getMinX(), bounds.getCenterY(),
               bounds.getMaxX(), bounds.getCenterY());
      g2d.setPaint(Color.BLACK);
      g2d.draw(horizontalDivider);
      //Draw log label
      String label = "Samples";
      // Needs at least one track definition object. The label replaces "Samples" only if it
      // differs from the field mapping ignoring case: label "Sample Type" with mapping
      // "SAMPLE_TYPE" is shown, but label "sample_type" is not.
      TrackDefinitionObject tdo
         = td.getTrackDefinitionObjects().get(0);
      String customLabel = tdo.getLabel();
      if (!customLabel.equalsIgnoreCase(tdo.getFieldMapping()))
      {  //Use custom label
         label = customLabel;
      }
      double labelWidth = g2d.getFontMetrics().stringWidth(label);
      // Centres the title in the upper half, for example minY 0, height 40 and font height 12 give
      // a baseline at 10 + 6 = 16.
      double labelYPos = bounds.getMinY() + bounds.getHeight() / 4.0 +
            g2d.getFontMetrics().getHeight() / 2;
      g2d.drawString(label, (int)(bounds.getMinX() + trackWidth / 2.0 -
            labelWidth / 2.0), (int)labelYPos);
      //Draw column labels
      double lowerLabelsYPos = bounds.getMaxY() - bounds.getHeight() / 4.0 +
           g2d.getFontMetrics().getHeight() / 2;
      // Must match the width computed in renderLog, or the header and body dividers will not line
      // up.
      double sampleDepthColumnWidth = columnMargin +
            g2d.getFontMetrics().stringWidth("99.99 - 99.99"); //Wide enough
                                 //for a depth range label, in metres
      double typeColumnWidth = bounds.getWidth() - sampleDepthColumnWidth;
      // Spans only the lower half, splitting the two column headings.
      Line2D.Double v1
         = new Line2D.Double(bounds.getMinX() + sampleDepthColumnWidth,
               bounds.getCenterY(), bounds.getMinX() + sampleDepthColumnWidth,
               bounds.getMaxY());
      g2d.draw(v1);
      String depthLabel = "Depth (m)";
      double depthLabelWidth = g2d.getFontMetrics().stringWidth(depthLabel);
      // Right-aligned inside the depth column, with columnMargin kept clear before the divider.
      g2d.drawString(depthLabel, (int)(bounds.getMinX() +
            sampleDepthColumnWidth - depthLabelWidth - columnMargin),
               (int)lowerLabelsYPos);
      String typeLabel = "Type";
      double typeLabelWidth = g2d.getFontMetrics().stringWidth(typeLabel);
      g2d.drawString(typeLabel, (int)(bounds.getMinX() +
            sampleDepthColumnWidth + typeColumnWidth / 2.0 -
            typeLabelWidth / 2.0), (int)lowerLabelsYPos);
   }

   /**
    * {@inheritDoc}
    */
   public void renderRotatedHeader(Document d, Graphics2D g2d,
         Point2D labelBase, TrackDefinition td, int pageIndex)
   {
      // Follows the same label rule as renderHeader.
      String label = "Samples";
      TrackDefinitionObject tdo
         = td.getTrackDefinitionObjects().get(0);
      String customLabel = tdo.getLabel();
      if (!customLabel.equalsIgnoreCase(tdo.getFieldMapping()))
      {  //Use custom label
         label = customLabel;
      }
      g2d.setPaint(Color.BLACK);
      java.awt.geom.AffineTransform origTrans = g2d.getTransform();
      //Rotate graphics 270 degrees about the label base so the text runs
      // up the page, then draw the label at that base position
      double xPos = labelBase.getX() + 3;
      double yPos = labelBase.getY() - 5;
      // A 270 degree turn about the draw point makes the text read from bottom to top, starting at
      // that point; the 3 and -5 offsets move it off the label base.
      g2d.rotate(Math.toRadians(270.0), xPos, yPos);
      g2d.drawString(label, (int)xPos, (int)yPos);
      //Restore original transform
      g2d.setTransform(origTrans);
   }
   
   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   public void renderLog(Document d, Graphics2D g2d, Rectangle2D trackBounds,
         TrackDefinition td, int pageIndex)
   {
      // The caller must pass a Rectangle2D.Double; any other Rectangle2D subclass throws
      // ClassCastException here.
      Rectangle2D.Double bounds = (Rectangle2D.Double)trackBounds;
      AuxiliaryAttribute aa
         = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
      if (aa != null && aa.getValue() != null &&
            aa.getValue().equalsIgnoreCase("true"))
      {  //Fill track background with white colour
         Paint currentColour = g2d.getPaint();
         g2d.setPaint(Color.WHITE);
         g2d.fill(bounds);
         g2d.setPaint(currentColour);
      }
      double pageIndexDouble = pageIndex;
      d.getTemplate();
      g2d.draw(bounds);
      g2d.setPaint(Color.BLACK);
      //Get borehole data for sampling
      List<TrackDefinitionObject> trackDefs
         = td.getTrackDefinitionObjects();
      TrackDefinitionObject tdo = null;
      if (trackDefs != null && trackDefs.size() > 0)
      {
         tdo = trackDefs.get(0);
      }
      Borehole bh = d.getBorehole();
      String tableName = tdo.getFolderMapping();
      String fieldName = tdo.getFieldMapping();
      // The folder mapping names the table to query, and the field mapping names the single
      // attribute requested.
      Table queryTable
         = d.getParentDataset().getTableManager().getTable(tableName);
      Set<String> desiredFields = new HashSet<String>();
      desiredFields.add(fieldName);
      // The query runs only while no log is cached, so a failed or null query is tried again on
      // the next render.
      if (this.queryLog == null)
      {
         initLog(queryTable, bh, desiredFields);
      }
      // With no markers, only the background and outline are drawn.
      if (queryLog == null || !queryLog.hasMarkers())
      {  //No data to display, return
         return;
      }

      
      //Calc depth vertical bounds and scaling of samples
      d.updateMaxDepth(queryLog);
      // Page window: top = pageIndex * unitsPerPage + startDepth. For example, with 10 units per
      // page, start 0 and page 2, top is 20 and base is 30; a 500 pixel track then gives 50 pixels
      // per unit.
      double topVal = pageIndexDouble *
            d.getTemplate().getUnitsPerPage()
            + d.getTemplate().getStartDepth();
      double baseVal = topVal + d.getTemplate().getUnitsPerPage();
      double range = baseVal - topVal;
      double pixelsPerUnit = bounds.getHeight() / range;
      //Calc column positions
      double sampleDepthColumnWidth = columnMargin +
            g2d.getFontMetrics().stringWidth("99.99 - 99.99"); //Wide enough
                                 //for a depth range label, in metres
      double typeColumnWidth = bounds.getWidth() - sampleDepthColumnWidth;
      //Draw divider
      Line2D.Double v1
         = new Line2D.Double(bounds.getMinX() + sampleDepthColumnWidth,
               bounds.getMinY(), bounds.getMinX() + sampleDepthColumnWidth,
               bounds.getMaxY());
      g2d.draw(v1);
      double fontHeight = g2d.getFontMetrics().getHeight();
      double halfFont = fontHeight / 2.0;
      //Draw sample data
      for (double depth : samples.keySet())
      {
         // The range is half-open, so a sample whose top equals baseVal is drawn only on the next
         // page.
         if (depth < topVal || depth >= baseVal)
         {  //Outside page range - move on
            continue;
         }
         // For example, depth 23.5 on the page above gives offset 3.5 and a row 175 pixels below
         // the track top.
         double offset = depth - topVal;
         double topPos = bounds.getMinY() + pixelsPerUnit * offset;
         // A first row whose text would rise above the track top is pushed down by half a font
         // height.
         if (topPos - halfFont < bounds.getMinY())
         {
            topPos += halfFont;
         }
         List<BoreholeInterval> samps = samples.get(depth);
         for (BoreholeInterval interval : samps)
         {  //Draw data for given sample at this depth
            // A zero-length sample shows one depth; otherwise both are shown, for example "12.50 -
            // 13.00".
            String depthLabel = twoDPFormat.format(interval.getTop());
            if (interval.getBase() > interval.getTop())
            {
               depthLabel += " - " + twoDPFormat.format(interval.getBase()); 
            }
            double depthLabelWidth
               = g2d.getFontMetrics().stringWidth(depthLabel);
            // Right-aligned with half a margin before the divider, with the baseline half a font
            // height below topPos.
            g2d.drawString(depthLabel, (int)(bounds.getMinX() +
                  sampleDepthColumnWidth - depthLabelWidth - columnMargin / 2.0),
                     (int)(topPos + halfFont));
            // Reads the attribute named by the field mapping, which initLog may have merged from
            // duplicate intervals.
            String typeLabel = interval.getAuxiliaryAttributes()
               .getAttributeValue(tdo.getFieldMapping());
            double typeLabelWidth
               = g2d.getFontMetrics().stringWidth(typeLabel);
            // Works out to the horizontal centre of the type column, minus half the label width.
            double typeXPos
               = bounds.getMinX() + sampleDepthColumnWidth + typeColumnWidth -
                  typeColumnWidth / 2.0 - typeLabelWidth / 2.0;
            g2d.drawString(typeLabel, (int)(typeXPos), (int)(topPos + halfFont));
            // Each further interval with the same top goes on the next text row.
            topPos += fontHeight;
         }
      }
   }

   /**
    * Queries the table for this borehole and groups its intervals by top depth. The result must be
    * an IntervalBasedBoreholeLog, or the cast throws. samples is reset before the early return, so
    * a failed query leaves it empty rather than stale.
    */
   @SuppressWarnings("unchecked")
   private void initLog(Table queryTable, Borehole bh, Set<String> desiredFields)
   {
      queryLog = (IntervalBasedBoreholeLog)
            TableQueryUtilities.generateLogFromQuery(
                  queryTable, bh, desiredFields);
      /* Reformat queryLog into hashmap for easy rendering in proper
       * sample order */
      samples = new HashMap<Double, List<BoreholeInterval>>();
      if (queryLog == null || !queryLog.hasMarkers())
      {  //We're done here
         return;
      }
      //Otherwise
      for (BoreholeInterval interval : queryLog.getMarkers())
      {
         boolean skipAdd = false;
         double topDepth = interval.getTop();
         // Grouping uses exact double equality, so 12.5 and 12.5000001 fall into separate groups.
         List<BoreholeInterval> depthList = samples.get(topDepth);
         if (depthList != null)
         {
            for (BoreholeInterval bi : depthList)
            {
               // An interval with the same top and base as an existing one is not added; instead
               // each requested value is appended with a space, so "Core" and "Bulk" become "Core
               // Bulk" on the first interval.
               if (bi.getTop() == interval.getTop() &&
                   bi.getBase() == interval.getBase())
               {  //Concatenate to existing list at this depth
                  for (String field : desiredFields)
                  {
                     String currentValue = bi.getAttributeValue(field);
                     String appendValue = interval.getAttributeValue(field);
                     bi.setAttributeValue(field,
                           currentValue + " " + appendValue);
                  }
                  skipAdd = true;
               }
            }
         }
         else
         {  //Create new list
            depthList = new ArrayList<BoreholeInterval>();
            samples.put(topDepth, depthList);
         }
         if (!skipAdd)
         {
            depthList.add(interval);
         }
      }
      //Sort all lists into layering order
      for (List<BoreholeInterval> sampleGroup : samples.values())
      {
         // Puts intervals sharing a top in order of base depth, so the shortest sample prints
         // first.
         Collections.sort(sampleGroup, new BaseDepthComparator());
      }
   }
   
   /**
    * Comparator for sorting intervals on depth, taking the base depth as the
    * key.
    */
   private class BaseDepthComparator implements Comparator<BoreholeInterval>
   {

     /**
      * Uses explicit comparisons rather than subtraction; equal bases return 0, and
      * Collections.sort is stable, so their query order is kept.
      */
     public int compare(BoreholeInterval a, BoreholeInterval b)
     {
        double d1 = a.getBase();
        double d2 = b.getBase();
       if (d1 < d2)
       {
         return -1;
       }
       if (d1 > d2)
       {
         return 1;
       }
       return 0;
     }
   }

   
   /**
    * {@inheritDoc}
    */
   public void setDataObject(Object d)
   {
   }

   /**
    * {@inheritDoc}
    */
   public Object getDataObject()
   {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public boolean hasDataObject()
   {
     return false;
   }
   
   /**
    * {@inheritDoc}
    */
   public ImageIcon getIcon()
   {
      // Built once: a 16x16 image with "Aa" on a white square.
      if (this.icon == null)
      {
         BufferedImage image
            = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
         Graphics2D g2d = (Graphics2D)image.getGraphics();
         // Sized 15x15 so the one-pixel outline falls inside the 16-pixel image.
         Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 15, 15);
         g2d.setPaint(Color.WHITE);
         g2d.fill(r);
         g2d.setPaint(Color.BLACK);
         g2d.draw(r);
         String label = "Aa";
         double labelWidth = g2d.getFontMetrics().stringWidth(label);
         // Centred on the square, with a one-pixel nudge to the right and half the ascent added to
         // the baseline.
         double xPos = r.getCenterX() - labelWidth / 2.0 + 1;
         double yPos = r.getCenterY() +
            g2d.getFontMetrics().getAscent() / 2;
         g2d.drawString(label, (int)xPos, (int)yPos); 
         this.icon = new ImageIcon(image);
      }
      return this.icon;
   }

   /**
    * {@inheritDoc}
    */
   public Object getActiveObject(MouseEvent e)
   {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public JMenu getContextMenu(final TrackDefinition td, final Template t,
         final MouseEvent e, boolean templateIsEditable, final JComponent c,
         final Borehole bh, final BoreholeDataset bds)
   {
      final TrackDefinition tdf = td;
      final Template tf = t;
      // The menu is always returned, but it holds the settings item only when the template is
      // editable; otherwise it is empty.
      JMenu m = new JMenu("Edit Samples Column");
      m.setIcon(getIcon());
      JMenuItem settings = new JMenuItem("Column Settings");
      if (templateIsEditable)
      {
         m.add(settings);
      }
      settings.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The dialog is modal and shows itself from its constructor, so this call blocks until
            // it closes; OK writes the new mappings into the same track definition.
            new DefaultSampleTrackRendererSettingsDialog(tdf, tf, c, bh, bds,
                  getIcon().getImage());
         }
      });
      return m;
   }
}
