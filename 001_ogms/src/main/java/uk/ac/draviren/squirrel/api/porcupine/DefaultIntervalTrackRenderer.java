/*
 * Draws an interval-based borehole log as a column of filled, textured and optionally labelled
 * boxes within one page-sized depth window, along with the column's normal and rotated headers,
 * and builds a right-click menu for editing those intervals. renderLog picks a log, either by
 * querying a mapped table through TableQueryUtilities or by taking the borehole's first interval
 * log. It maps each in-range interval's top and base to pixel rows and records the drawn boxes per
 * page in pagedIntervalBounds. getActiveObject hit-tests a mouse point against those recorded
 * boxes, so it finds intervals only on pages that renderLog has drawn. getContextMenu uses that
 * hit to offer edit, insert and delete actions for the interval under the cursor. The icon is
 * drawn once on first request and reused by the header, the menu and the settings dialog.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class DefaultIntervalTrackRenderer implements TrackRenderer{

    /**
     * Cache for the 16x16 column icon; getIcon builds it on first call and returns the same
     * instance afterwards.
     */
    private ImageIcon icon = null;
    /**
     * For each page index, the box each interval occupied in the most recent renderLog call for
     * that page. getActiveObject searches these boxes to map a mouse point back to an interval.
     */
    Map<Integer, Map<BoreholeInterval, Rectangle2D.Double>> pagedIntervalBounds = 
                                                          new HashMap<Integer, Map<BoreholeInterval, Rectangle2D.Double>>();
    
    /**
     * Shared formatter for the depth, elevation and thickness labels, giving two decimals, so a
     * base of 12.5 prints as "12.50".
     */
    private static DecimalFormat twoDPFormat = new DecimalFormat("0.00");
    /**
     * Arbitrary object held for callers through setDataObject; this class never reads it itself
     * except to report whether it is set.
     */
    private Object dataObject;
    
    public DefaultIntervalTrackRenderer(){
    }


    /**
     * Paints the column heading. It fills the bounds white only when OPAQUE_BACKGROUND is "true"
     * in any letter case, then restores the previous paint so the outline and text keep the
     * caller's colour. It outlines the bounds, adds the icon in template edit mode, and centres
     * the first track definition object's label near the bottom.
     */
    @Override
    public void renderHeader(Document document, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
        AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");

        if (aa!=null){
            if (aa.getValue()!=null){
                if (aa.getValue().equalsIgnoreCase("true")){
                    Paint currentColour = g2d.getPaint();
                    g2d.setPaint(Color.WHITE);
                    g2d.fill(bounds);
                    g2d.setPaint(currentColour);
                }
            }
        }
 
       // draw java 2d shape
        g2d.draw(bounds);

        if (document.isTemplateEditMode()==true){
            g2d.drawImage(getIcon().getImage(), (int) bounds.getMinX()+3, (int) bounds.getMinY()+3, null);
        }

        // draw the Label
        double trackWidth = bounds.getWidth();
        String label = "Intervals";        
        if (td != null){
            label = td.getTrackDefinitionObjects().get(0).getLabel() + "";
        }
        double labelWidth = g2d.getFontMetrics().stringWidth(label);
        
        // Centring: x = minX + width/2 - labelWidth/2. For bounds starting at 100 and 80 wide with
        // a 40 px label, the text starts at 120. The baseline sits 10 px above the bottom edge.
        g2d.drawString(label, (int) (bounds.getMinX()+trackWidth/2.0-labelWidth/2.0),
                (int) (bounds.getMaxY()-10));


    }


    /**
     * Draws the label turned 270 degrees so it reads bottom to top. The pivot is 3 px right of and
     * 5 px above labelBase. The original transform is restored afterwards so later drawing is not
     * rotated, but the paint is left black.
     */
    @Override
    public void renderRotatedHeader(Document document, Graphics2D g2d, Point2D labelBase, TrackDefinition td, 
                                    int pageIndex) {
        String label = "Intervals";        
        if (td != null){
            label = td.getTrackDefinitionObjects().get(0).getLabel() + "";
        }
        g2d.setPaint(Color.BLACK);
        AffineTransform origTrans = g2d.getTransform();
        double xPos = labelBase.getX()+3;
        double yPos = labelBase.getY() - 5;
        g2d.rotate(Math.toRadians(270),xPos, yPos);
        g2d.drawString(label, (int) xPos,(int) yPos);
        g2d.setTransform(origTrans);


    }


    /**
     * Draws every interval of the chosen log that falls in this page's depth window. The page's
     * hit-test boxes are then replaced with the boxes just drawn, or removed when there is no log
     * with markers. The header's opaque-background handling is repeated here for the log area.
     */
    @Override
    public void renderLog(Document document, Graphics2D g2d, Rectangle2D trackBounds, TrackDefinition td, int pageIndex) {
        // The cast requires callers to pass a Rectangle2D.Double; any other Rectangle2D subclass
        // raises a ClassCastException.
        java.awt.geom.Rectangle2D.Double bounds = (java.awt.geom.Rectangle2D.Double) trackBounds;

        AuxiliaryAttribute aa = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
        if (aa!=null){
            if (aa.getValue()!=null){
                if (aa.getValue().equalsIgnoreCase("true")){
                    Paint currentColour = g2d.getPaint();
                    g2d.setPaint(Color.WHITE);
                    g2d.fill(bounds);
                    g2d.setPaint(currentColour);
                }
            }
        }

        double pageIndexDouble = (double) pageIndex;
        
        
        Template template = document.getTemplate();

        g2d.draw(bounds);
        g2d.setPaint(Color.BLACK);

        //Get the borehole to render...
        Borehole bh = document.getBorehole();

        List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();

        //Just select the first Track Definition...
        TrackDefinitionObject tdo = null;

        // Only the first track definition object drives this column; any further objects are
        // ignored.
        if ((trackDefs!=null) && (trackDefs.size() > 0)){
            tdo = trackDefs.get(0);
        }

        //Check for an interval mapping to a table and field
        String tableName = tdo.getFolderMapping();
        String fieldName = tdo.getFieldMapping();  //the mapping is specifically to a field

        IntervalBasedBoreholeLog queryLog = null;
        
        // A folder mapping other than the "<< GEOLOGY INTERVALS >>" marker is treated as a table
        // name, and that table is queried for this borehole, asking only for the mapped field. A
        // null mapping or the marker instead falls back to the borehole's first interval-based
        // log.
        if ((tableName != null) && (!tableName.equalsIgnoreCase("<< GEOLOGY INTERVALS >>"))){
            Table queryTable = document.getParentDataset().getTableManager().getTable(tableName);

            Set<String> desiredFields = new HashSet<String>();
            desiredFields.add(fieldName);

            queryLog = (IntervalBasedBoreholeLog) TableQueryUtilities.generateLogFromQuery(queryTable, bh, desiredFields);
        } else if ((bh != null) && (bh.hasIntervalLogs())){
            queryLog = bh.getIntervalBasedLogs().get(0);
        }
       
        if ((queryLog != null) && (queryLog.hasMarkers())){
            IntervalBasedBoreholeLog log = null;
            
            // The document's maximum depth is updated from the log before any page geometry is
            // computed.
            document.updateMaxDepth(queryLog);
            log = queryLog;
            
            // Depth window for this page: top = pageIndex * unitsPerPage + startDepth and base =
            // top + unitsPerPage. With page 2, 50 units per page and a start of 10, the window
            // runs from 110 to 160. With a 500 px tall track that gives pixelsPerUnit = 500 / 50 =
            // 10.
            double topVal = pageIndexDouble* document.getTemplate().getUnitsPerPage() + document.getTemplate().getStartDepth();
            double baseVal = topVal + document.getTemplate().getUnitsPerPage();
            double range = baseVal - topVal;
            double pixelsPerUnit = (bounds.getHeight()/range);

            // A fresh map on every render means intervals that scrolled off this page no longer
            // answer hit-tests.
            Map<BoreholeInterval, java.awt.geom.Rectangle2D.Double> boundsMap = new HashMap<BoreholeInterval, java.awt.geom.Rectangle2D.Double>();

            if (log.hasMarkers()){
                Iterator markerBag = log.getMarkers().iterator();
            
                while (markerBag.hasNext()){
                    BoreholeInterval interval = (BoreholeInterval) markerBag.next();

                    //Only render those intervals which are 'in range' against the current template (which may have
                    // different top/bottom values than the log in its entirity.

                    if (BoreholeLogHelper.inRange(topVal, baseVal, interval)){
                        //rougly conver interval to rectangle coord.

                        //first map the top to the page...
                        double topPos = bounds.getMinY() + pixelsPerUnit*(interval.getTop()-topVal);
                        // An interval starting above the window is clipped to the top edge. In the
                        // 110–160 window at 10 px per unit, a top of 100 would map to 100 px above
                        // minY and is raised to minY.
                        topPos = Math.max(topPos, bounds.getMinY());

                        double basePos = bounds.getMinY() + pixelsPerUnit*(interval.getBase()-topVal);
                        // Likewise, a base below the window is pulled up to the bottom edge, so
                        // each box stays inside the track.
                        basePos = Math.min(basePos, bounds.getMaxY());

                        // Each interval box spans the full track width.
                        java.awt.geom.Rectangle2D.Double intervalBox = new java.awt.geom.Rectangle2D.Double (bounds.getMinX(),
                                topPos, bounds.getWidth(), (basePos-topPos));

                        //determine colour from interval attribute
                        String attrVal = null;

                        AuxiliaryAttribute colourFillSetting = null;
                        AuxiliaryAttribute ornamentFillSetting = null;

                        //Determine interval background/lithology colour
                            AuxiliaryAttribute fieldAttr = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(tdo.getFieldMapping());

                            // attrVal stays null when the interval lacks the mapped field or its
                            // value is null. Such intervals are drawn white, with no texture and
                            // no name label.
                            if (fieldAttr != null){
                                if (fieldAttr.getValue() != null){
                                    attrVal = fieldAttr.getValue();
                                }
                            }

                            // The fill switches are read from the track definition object, so they
                            // apply to every interval in the column alike.
                            colourFillSetting = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("COLOUR_FILL");
                            ornamentFillSetting = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("ORNAMENT_FILL");

                        //Interval Labels...

                        boolean labelsOn = tdo.getAuxiliaryAttributes().getAttributeValue("INTERVAL_LABEL").equalsIgnoreCase("TRUE");

                        // Each of these label switches is on only when its attribute value equals
                        // "TRUE", ignoring case.
                        boolean depthLabelsOn = tdo.getAuxiliaryAttributes().getAttributeValue("DEPTH_LABEL").equalsIgnoreCase("TRUE");
                        boolean elevationLabelsOn = tdo.getAuxiliaryAttributes().getAttributeValue("ELEVATION_LABEL").equalsIgnoreCase("TRUE");
                        boolean thicknessLabelsOn = tdo.getAuxiliaryAttributes().getAttributeValue("THICKNESS_LABEL").equalsIgnoreCase("TRUE");

                        //default colour is white
                        Color c = Color.WHITE;
                        RockCodeTexture tex = null;

                        if (attrVal!=null){
                            // The lithology colour comes from the attribute value as given. The
                            // light grey test uses ==, so only the shared Color.LIGHT_GRAY
                            // instance is turned into white.
                            c = RockCodeLibrary.getColourByName(attrVal);

                            //Treat 'Light Grey' as white for rendering...
                            if (c == Color.LIGHT_GRAY){
                                c = Color.WHITE;
                            }

                            // Textures are looked up by the upper-cased value, whereas the colour
                            // lookup uses the value unchanged.
                            tex = RockCodeLibrary.getTexture(attrVal.toUpperCase());
                        }

                        g2d.setPaint(c);


                        //only fill if not switched off...
                        if ((colourFillSetting == null) || (colourFillSetting.getValue().equalsIgnoreCase("FALSE") == false)){
                            // The colour fill is skipped only when COLOUR_FILL exists and equals
                            // "FALSE" in any case; an absent setting means fill.
                            g2d.fill(intervalBox);
                        }

                        if (tex!=null){
                            BufferedImage bi = tex.getTexture();
                            if (bi!=null){
                                // The anchor rectangle starts at the graphics origin and not at
                                // the box corner. The pattern therefore tiles on one global grid
                                // and lines up across adjacent intervals.
                                TexturePaint tp = new TexturePaint(bi, new java.awt.Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                                g2d.setPaint(tp);

                                //only fill if not switched off...
                                if ((ornamentFillSetting == null) || (ornamentFillSetting.getValue().equalsIgnoreCase("FALSE") == false)){
                                    // The ornament texture is painted over the colour fill, so
                                    // textures with transparent pixels let the colour show
                                    // through. As with colour, only an explicit "FALSE" suppresses
                                    // it.
                                    g2d.fill(intervalBox);
                                }
                            }
                        }


                        //Render with the label overlaid?
                        if ((labelsOn) && (attrVal != null)){
                            // The name label is centred on the box: cx = centreX - labelWidth/2.
                            // For a centre of 150 and a 40 px label, the text starts at 130, and
                            // its rounded box starts at 127 and is 46 wide (3 px of padding each
                            // side).
                            int cx = (int) intervalBox.getCenterX();
                            int cy = (int) intervalBox.getCenterY();

                            int labelWidth = g2d.getFontMetrics().stringWidth(attrVal);

                            cx = cx - (labelWidth/2);

                            int textHeight = g2d.getFontMetrics().getHeight();

                            RoundRectangle2D.Double labelBox = new RoundRectangle2D.Double ((double) cx-3, (double) cy-(textHeight/2),
                                    (double) labelWidth+6, (double) textHeight+6, 3.0, 3.0);

                            g2d.setPaint(Color.WHITE);

                            Composite comp = g2d.getComposite();
                            // The label backing is 90% opaque white so a faint trace of the
                            // lithology shows through. The original composite is restored before
                            // the text is drawn fully opaque.
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

                            g2d.fill(labelBox);
                            g2d.setComposite(comp);

                            g2d.setPaint(Color.BLACK);
                            
                            // The baseline is set half a text height below the centre so the text
                            // sits roughly centred vertically in the box.
                            g2d.drawString(attrVal, cx,cy+(textHeight/2));
                        }

                        // Depth, elevation and thickness labels share the interval's bottom edge:
                        // depth on the left, elevation on the right, and thickness on the left or
                        // centred.
                        if ((depthLabelsOn) || (elevationLabelsOn) || (thicknessLabelsOn)){
                            //Render the depth/elevation/thickness labels at the base of the interval
                            Composite comp = g2d.getComposite();

                            int textHeight = g2d.getFontMetrics().getHeight();

                            String labelValue = "";

                            int labelXPos = -1;
                            int boxWidth = -1;

                            java.awt.geom.Rectangle2D.Double box;

                            //Render the depth
                            if (depthLabelsOn){

                                // The depth label shows the interval's base, not its top.
                                labelValue = "[D] " + twoDPFormat.format(interval.getBase());
                                labelXPos = (int) intervalBox.getMinX();

                                boxWidth = g2d.getFontMetrics().stringWidth(labelValue)+4;

                                // The backing box starts one text height above the base and is
                                // textHeight+4 tall, so it reaches 4 px below the interval's lower
                                // edge.
                                box = new java.awt.geom.Rectangle2D.Double (labelXPos, intervalBox.getMaxY()-textHeight, boxWidth, textHeight+4);

                                g2d.setPaint(Color.WHITE);
                                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

                                g2d.fill(box);
                                g2d.setComposite(comp);
                                g2d.setPaint(Color.BLACK);

                                g2d.drawString(labelValue, labelXPos+2, (int) (intervalBox.getMaxY()-2));

                            }

                            //Render Elevation
                            if (elevationLabelsOn){
                                String elevStr = "";
                                //elevations below this value are treated as unknown
                                if (bh.getZ()< -1E06){
                                    elevStr = "?";
                                } else {
                                    // Elevation of the base = borehole Z minus base depth. With Z
                                    // = 45.0 and a base at 12.5, the label reads "[Z] 32.50".
                                    elevStr = twoDPFormat.format(bh.getZ() - interval.getBase());
                                }
                                labelValue = "[Z] " + elevStr;

                                boxWidth = g2d.getFontMetrics().stringWidth(labelValue)+4;

                                // Right-aligned: the box ends at the interval's right edge, so it
                                // does not collide with the left-hand depth label.
                                labelXPos = (int) intervalBox.getMaxX()-boxWidth;

                                box = new java.awt.geom.Rectangle2D.Double (labelXPos, intervalBox.getMaxY()-textHeight, boxWidth, textHeight);

                                g2d.setPaint(Color.WHITE);
                                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

                                g2d.fill(box);
                                g2d.setComposite(comp);
                                g2d.setPaint(Color.BLACK);

                                g2d.drawString(labelValue, labelXPos+2, (int) (intervalBox.getMaxY()-2));

                            }

                            if (thicknessLabelsOn){
                                // Thickness = base - top, so an interval from 10.0 to 12.5 reads
                                // "[T] 2.50".
                                labelValue = "[T] " + twoDPFormat.format(interval.getBase()-interval.getTop());

                                int thicknessLabelTextWidth = g2d.getFontMetrics().stringWidth(labelValue);

                                labelXPos = (int) intervalBox.getMinX();
                                boxWidth = thicknessLabelTextWidth+4;

                                //centre the thickness label when the depth label takes the left side
                                if (depthLabelsOn){
                                    // When the depth label occupies the left corner, the thickness
                                    // label is centred: x = minX + width/2 - textWidth/2 - 2. For
                                    // minX 100, width 80 and a 30 px text, this gives 100 + 40 -
                                    // 15 - 2 = 123.
                                    labelXPos = (int)(labelXPos+((intervalBox.getWidth()/2.0)-(thicknessLabelTextWidth/2)-2.0));
                                }

                                box = new java.awt.geom.Rectangle2D.Double (labelXPos, intervalBox.getMaxY()-textHeight, boxWidth, textHeight+4);

                                g2d.setPaint(Color.WHITE);
                                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

                                g2d.fill(box);
                                g2d.setComposite(comp);
                                g2d.setPaint(Color.BLACK);

                                g2d.drawString(labelValue, labelXPos+2, (int) (intervalBox.getMaxY()-2));
                            }
                        }

                        //Now draw the border
                        g2d.setPaint(Color.BLACK);
                        // The border is drawn last so it sits on top of the fills and label
                        // backings.
                        g2d.draw(intervalBox);
                        
                        // The stored box is the clipped one, so hit-tests match only the visible
                        // part of the interval.
                        boundsMap.put(interval, intervalBox);
                    }
                }
            }

            // This replaces the previous hit-test boxes for this page. When the log has no
            // markers, the page's boxes are removed instead.
            pagedIntervalBounds.put(pageIndex, boundsMap);
        } else {
            // Clears the page's boxes when there is no log or it has no markers, so stale
            // intervals cannot be hit.
            pagedIntervalBounds.remove(pageIndex);
        }

        // The method leaves the paint black for whatever the caller draws next.
        g2d.setPaint(Color.BLACK);

    }



    /**
     * Lazily draws a 16x16 icon of three coloured bands inside an outline, caches it in icon, and
     * returns the cached instance on later calls.
     */
    @Override
    public ImageIcon getIcon(){
        if (icon == null){
            //draw an interval icon into a new buffered image...
            BufferedImage image = new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D) image.getGraphics();

            // draw a simple java 2d shape...
            java.awt.geom.Rectangle2D.Double r =
                    new java.awt.geom.Rectangle2D.Double(0,0,15,15);
            g2d.setPaint(Color.WHITE);
            g2d.fill(r);
            g2d.setPaint(Color.BLACK);
            g2d.draw(r);


            // The three bands cover rows 0–4, 4–11 and 11–15, sharing their boundary rows so the
            // black outlines meet.
            java.awt.geom.Rectangle2D.Double i1 = new java.awt.geom.Rectangle2D.Double(0,0,15,4);

            java.awt.geom.Rectangle2D.Double i2 = new java.awt.geom.Rectangle2D.Double(0,4,15,7);
            java.awt.geom.Rectangle2D.Double i3 = new java.awt.geom.Rectangle2D.Double(0,11,15,4);

            g2d.setColor(new Color(255,153,204));
            g2d.fill(i1);
            g2d.setColor(new Color(204,204,255));
            g2d.fill(i2);
            g2d.setColor(new Color(153,204,153));
            g2d.fill(i3);

            g2d.setColor(Color.BLACK);

            g2d.draw(i1);
            g2d.draw(i2);
            g2d.draw(i3);

            icon = new ImageIcon(image);
        }

        return icon;
    }

    /**
     * Builds the column's menu. "Column Settings" is added only for an editable template. Interval
     * edit, insert and delete items appear only when the mouse event hits a box recorded by
     * renderLog. Every action revalidates and repaints c so the change shows up.
     */
    @Override
    public JMenu getContextMenu(final TrackDefinition td, final Template template, MouseEvent e, boolean templateIsEditable,
            final JComponent c, final Borehole bh, final BoreholeDataset bds){
        final TrackDefinition tdF = td;
        final Template tF = template;

        JMenu m = new JMenu("Edit Interval Column");
        m.setIcon(getIcon());

        JMenuItem settings = new JMenuItem("Column Settings");

        if (templateIsEditable){
            m.add(settings);
        }

        // The listener is attached even when the item is not added to the menu. After the settings
        // dialog's setVisible call returns, c is revalidated and repainted.
        settings.addActionListener(new java.awt.event.ActionListener(){
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                DefaultIntervalTrackRendererSettingsDialog settingsDialog = 
                            new DefaultIntervalTrackRendererSettingsDialog(tdF, tF, c, bh, bds);
                settingsDialog.pack();
                settingsDialog.setIconImage(getIcon().getImage());
                settingsDialog.setVisible(true);
                c.validate();
                c.repaint();
            }
        });

        // With no mouse event nothing can be hit-tested, so the menu holds at most the settings
        // item.
        if (e != null){
            Object activeObject = getActiveObject(e);
            if (activeObject != null){
                //there is an active object...
                if (activeObject instanceof BoreholeInterval){

                    // Intervals are matched to their field through the first track definition
                    // object, as in renderLog.
                    final TrackDefinitionObject tdo =
                                                          td.getTrackDefinitionObjects().get(0);
                    if (tdo != null) {

                        final BoreholeInterval bi = (BoreholeInterval) activeObject;

                        AuxiliaryAttribute fieldAttr = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(tdo.getFieldMapping());

                        String fieldValue = "NOT SPECIFIED";

                        if (fieldAttr != null){
                            fieldValue = fieldAttr.getValue();
                        }

                        // The item text shows the interval's top and base with an "m" suffix, for
                        // example "Edit Interval [10.0m to 12.5m]".
                        JMenuItem editIntervalItem = new JMenuItem("Edit Interval ["+bi.getTop()+"m to "+bi.getBase()+"m]");
                        editIntervalItem.setToolTipText("Edit the currently selected interval");
                        m.add(editIntervalItem);
                        editIntervalItem.addActionListener(new java.awt.event.ActionListener(){
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                IntervalPropertiesDialog intervalPropertiesDialog = 
                                                                 new IntervalPropertiesDialog(bi, c, tdo.getFieldMapping(), ' ');
                                intervalPropertiesDialog.setVisible(true);
                                // The edit action marks the log as edited as soon as the dialog
                                // call returns, without checking isUpdateSuccess as the insert
                                // actions do.
                                bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_EDIT);
                                c.validate();
                                c.repaint();
                            }
                        });

                        JMenuItem insertNewIntervalAboveItem = new JMenuItem("Insert Interval Above");
                        insertNewIntervalAboveItem.setToolTipText("Insert an interval above the currently selected interval");
                        m.add(insertNewIntervalAboveItem);

                        insertNewIntervalAboveItem.addActionListener(new java.awt.event.ActionListener(){
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                // Inserting above is refused when the interval's top is exactly 0;
                                // the user is asked to raise the top first.
                                if (bi.getTop() == 0){
                                    JOptionPane.showMessageDialog(c, "You cannot insert a new interval above this interval. " +
                                            "\nIf you would like to do this, please edit this interval first " +
                                            "\nchanging the top value for this interval to a value greater than 0",
                                            "Insert interval problem", JOptionPane.ERROR_MESSAGE);
                                } else {
                                    IntervalPropertiesDialog intervalPropertiesDialog =
                                                                new IntervalPropertiesDialog(bi, c,
                                            tdo.getFieldMapping(), 'A');
                                    intervalPropertiesDialog.setVisible(true);

                                    if (intervalPropertiesDialog.isUpdateSuccess() == true){
                                        bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
                                        c.validate();
                                        c.repaint();
                                    }
                                }
                            }
                        });

                        JMenuItem insertNewIntervalBelowItem = new JMenuItem("Insert Interval Below");
                        insertNewIntervalBelowItem.setToolTipText("Insert an interval below the currently selected interval");
                        m.add(insertNewIntervalBelowItem);

                        insertNewIntervalBelowItem.addActionListener(new java.awt.event.ActionListener(){
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                IntervalPropertiesDialog intervalPropertiesDialog =
                                                               new IntervalPropertiesDialog(bi, c,
                                        tdo.getFieldMapping(), 'B');
                                intervalPropertiesDialog.setVisible(true);

                                if (intervalPropertiesDialog.isUpdateSuccess() == true){
                                    bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
                                    c.validate();
                                    c.repaint();
                                }
                            }
                        });

                        JMenuItem insertNewIntervalWithinItem = new JMenuItem("Insert Interval Within");
                        insertNewIntervalWithinItem.setToolTipText("Insert an interval within the currently selected interval");
                        m.add(insertNewIntervalWithinItem);

                        insertNewIntervalWithinItem.addActionListener(new java.awt.event.ActionListener(){
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                IntervalPropertiesDialog intervalPropertiesDialog =
                                                          new IntervalPropertiesDialog(bi, c,
                                        tdo.getFieldMapping(), 'W');
                                intervalPropertiesDialog.setVisible(true);

                                if (intervalPropertiesDialog.isUpdateSuccess() == true){
                                    bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
                                    c.validate();
                                    c.repaint();
                                }
                            }
                        });

                        JMenuItem deleteIntervalItem = new JMenuItem("Delete Interval");
                        deleteIntervalItem.setToolTipText("Delete the current interval");
                        m.add(deleteIntervalItem);

                        deleteIntervalItem.addActionListener(new java.awt.event.ActionListener(){
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                // Any answer other than Yes, including closing the dialog, cancels
                                // the deletion.
                                int theSelection = JOptionPane.showConfirmDialog(c, "Delete interval?",
                                                                   "Delete Interval?", JOptionPane.YES_NO_OPTION);
                                if (theSelection != JOptionPane.YES_OPTION){
                                    return;
                                }

                                // Deletion is handled only for interval-based parent logs; for
                                // other log types the action does nothing.
                                if (bi.getParentLog() instanceof IntervalBasedBoreholeLog){

                                    // A log is never left empty: deleting its only interval is
                                    // refused with an error message.
                                    if (bi.getParentLog().getMarkers().size() == 1){
                                        //You cannot delete the last interval in a log!
                                        JOptionPane.showMessageDialog(c, "You cannot delete this interval, as it is the only interval in the log",
                                                      "Delete problem", JOptionPane.ERROR_MESSAGE);
                                        return;
                                    }

                                    IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog) bi.getParentLog();

                                     // The delete dialog may also produce a replacement interval.
                                     // If it does and the deletion succeeds, CURRENT_CHANGE_DELETE
                                     // is set after CURRENT_CHANGE_INSERT, so the delete flag is
                                     // the one left on the log.
                                     DeleteIntervalDialog deleteIntervalDialog = new DeleteIntervalDialog(log, bi, c);
                                     deleteIntervalDialog.setVisible(true);

                                     BoreholeInterval newInterval = deleteIntervalDialog.getNewInterval();

                                     deleteIntervalDialog.setVisible(false);

                                     if (newInterval != null){

                                         bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_INSERT);
                                         c.validate();
                                         c.repaint();
                                     }

                                     boolean success = deleteIntervalDialog.isSuccess();

                                     if (success){
                                         bi.getParentLog().setCurrentChange(BoreholeLog.CURRENT_CHANGE_DELETE);
                                         c.validate();
                                         c.repaint();
                                     }
                                }
                            }
                        });
                    }
                }
            }
        }

        return m;
    }

    @Override
    public Object getActiveObject(MouseEvent e) {
        Object o = null;

        if (e == null){
            return null;
        }

        for (Integer page : pagedIntervalBounds.keySet()){
            Map<BoreholeInterval, java.awt.geom.Rectangle2D.Double> boxes = pagedIntervalBounds.get(page);
            
            if ((boxes != null) && (!boxes.isEmpty())){
               for (BoreholeInterval key : boxes.keySet()){
                   Rectangle2D.Double box = boxes.get(key);
                   
                   if (box.contains(e.getPoint())){
                       return key;
                   }
               }
            }
        }

        return o;
    }

    /**
     * True exactly when setDataObject has been given a non-null object.
     */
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

}
