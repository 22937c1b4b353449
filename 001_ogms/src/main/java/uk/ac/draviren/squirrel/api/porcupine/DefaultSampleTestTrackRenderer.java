/*
 * Draws a borehole log column that shows lab test values for samples, plus its header, a rotated
 * header label, a small icon and a context menu. The track's first TrackDefinitionObject supplies
 * the settings: its group mapping names the test to show and its field mapping names the result
 * attribute to print. renderLog walks the borehole's core sample interval markers on the current
 * page, finds each matching test reading on the sample, and draws the field name in the left half
 * and the value in the right half at the sample's depth. The icon is built once and reused by the
 * header, the menu and the settings dialog.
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
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/** 
  * Renders a track for representation of AGS sample (lab) test data.
  * Users can choose which test group and value that they wish to be rendered for a given well.
  */
public class DefaultSampleTestTrackRenderer implements TrackRenderer {

    /** 
      * Icon that is shown on the context menu
      */
    private ImageIcon icon = null;

    /**
      * Data object, as passed in from the track definition.
      */
    private Object dataObject;

    /**
      * {@inheritDoc}
      */
    public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {
        
        //need to change background colour if it is an opaque track
        AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
        // A track is opaque only when OPAQUE_BACKGROUND is present with the value "true" in any
        // letter case; the white fill goes first so the border and text land on top, and the
        // previous paint is put back so later drawing keeps the caller's colour.
        if (aaWB != null && aaWB.getValue() != null && aaWB.getValue().equalsIgnoreCase("true")) {
            Paint currentColour = g2d.getPaint();
            g2d.setPaint(Color.WHITE);
            g2d.fill(bounds);
            g2d.setPaint(currentColour);
        }

        g2d.draw(bounds);

        // The renderer icon is stamped in the top-left corner, inset 3 pixels, only while the
        // document is in template edit mode.
        if (d.isTemplateEditMode()) {
            g2d.drawImage(getIcon().getImage(), (int)bounds.getMinX() + 3, (int)bounds.getMinY() + 3, null);
        }


        double trackWidth = bounds.getWidth();

        // These defaults stay in place when the track has no definition objects.
        String label = "SAMPLE";
        String groupLabel = "TEST";
        String resultLabel = "VALUE"; 
        
        //divide the canvas sort of
        Line2D.Double horizDivider = new Line2D.Double(
                                                bounds.getMinX(), bounds.getCenterY(),
                                                bounds.getMaxX(), bounds.getCenterY());
        // The vertical divider runs only through the lower half, so the header becomes one
        // full-width cell on top and two half-width cells below.
        Line2D.Double vertDivider = new Line2D.Double(
                                                bounds.getCenterX(), bounds.getCenterY(),
                                                bounds.getCenterX(), bounds.getMaxY());
        
        g2d.draw(horizDivider);
        g2d.draw(vertDivider);

        //now get the group value a attribute (the column title)
        List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
        // Only the first definition object is read; any later ones do not affect the header.
        if (trackDefs != null && trackDefs.size() > 0) {
            TrackDefinitionObject tdo = trackDefs.get(0);
            // The lower-left cell shows the field mapping, which is the result field name, and the
            // top cell shows the group mapping (the test name) when one is set.
            groupLabel = tdo.getFieldMapping();
            String groupMapping = tdo.getGroupMapping();
            if (groupMapping != null) {
                label = groupMapping;
            }

            // The lower-right label comes from the IN_SITU_RESULT_FIELD attribute when that
            // attribute is present with a value.
            AuxiliaryAttribute resultAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("IN_SITU_RESULT_FIELD");
            if (resultAttr != null && resultAttr.getValue() != null) {
                resultLabel = resultAttr.getValue();
            } 
        }

        double mainLabelWidth = g2d.getFontMetrics().stringWidth(label);
        double groupLabelWidth = g2d.getFontMetrics().stringWidth(groupLabel);
        double resultLabelWidth = g2d.getFontMetrics().stringWidth(resultLabel);

        // Centres the label over the track width, with its baseline 5 pixels above the horizontal
        // divider; for example, a width of 120 and a label 40 wide puts the text at minX + 40.
        g2d.drawString(label, (int)(bounds.getMinX() + (trackWidth / 2.0) - (mainLabelWidth / 2.0)), (int)(bounds.getCenterY() - 5.0));

        // Each lower cell is half the track wide; with a width of 120 the left label centres on
        // minX + 30 and the right one on minX + 90, with baselines 5 pixels above the bottom edge.
        double subDivWidth = bounds.getWidth() / 2.0;

        g2d.drawString(groupLabel, (int)(bounds.getMinX() + (subDivWidth / 2.0) - (groupLabelWidth / 2.0)), (int)(bounds.getMaxY() - 5.0));
        g2d.drawString(resultLabel, (int)(bounds.getMinX() + subDivWidth + (subDivWidth / 2.0) - (resultLabelWidth / 2.0)), (int)(bounds.getMaxY() - 5.0));

    }

    /**
      * {@inheritDoc}
      */
    public void renderRotatedHeader(Document d, Graphics2D g2d, Point2D labelBase, TrackDefinition td, int pageIndex) {
        //get the column header
        String label = "SAMPLE";

        // The rotated header always shows the fixed "SAMPLE" text and ignores the track
        // definition.
        g2d.setPaint(Color.BLACK);

        //now render label
        //need to save the transform of graphics at this point
        AffineTransform origTrans = g2d.getTransform();
        // The pivot sits 3 pixels right of and 5 pixels above the label base; rotating by 270
        // degrees around that pivot makes the text read upward from the base point.
        double xPos = labelBase.getX() + 3.0;
        double yPos = labelBase.getY() - 5.0;
        // The rotation changes the shared Graphics2D, so the saved transform must be restored
        // after drawing or every later shape would also be rotated.
        g2d.rotate(Math.toRadians(270.0), xPos, yPos);
          //now render first
        g2d.drawString(label, (int)xPos, (int)yPos);
        //all done, put the graphics transform back to how it was
        g2d.setTransform(origTrans);
    }


    /**
      * {@inheritDoc}
      */
    public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex) {

        //need to change background colour if it is an opaque track
        AuxiliaryAttribute aaWB = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
        // Same opaque-background rule as the header: a white fill only when OPAQUE_BACKGROUND is
        // "true", followed by restoring the paint.
        if (aaWB != null && aaWB.getValue() != null && aaWB.getValue().equalsIgnoreCase("true")) {
            Paint currentColour = g2d.getPaint();
            g2d.setPaint(Color.WHITE);
            g2d.fill(bounds);
            g2d.setPaint(currentColour);
        }

        g2d.setPaint(Color.BLACK);

        double lineSpacing = g2d.getFontMetrics().getHeight();

        //easier to work with the page index if in double
        double pageIndexDouble = (double)pageIndex;

        d.getTemplate();

        
        g2d.draw(bounds);

        //draw a dividing line 
        Line2D.Double vertLine = new Line2D.Double(
                                        bounds.getCenterX(), bounds.getMinY(),
                                        bounds.getCenterX(), bounds.getMaxY());
        // The centre line splits the column into a left half for the field name and tick marks and
        // a right half for the values.
        g2d.draw(vertLine);

        //now get the sample if possible
        Borehole bh = d.getBorehole();

        // Nothing besides the frame and divider is drawn when there is no borehole or it reports
        // no samples.
        if (bh != null && bh.hasSamples()) {

            //dtetermine the pixels-per-unit ratio
   
            //the depth at the top of the current pwage hcunk
            double topVal = ((pageIndexDouble * d.getTemplate().getUnitsPerPage()) + d.getTemplate().getStartDepth());

            //the base depth of the current page chunk
            double baseVal = topVal + d.getTemplate().getUnitsPerPage();

            //determine depth as vertical pixels
            double range = baseVal - topVal;

            //pixels per unit
            double pixelsPerUnit =  (bounds.getHeight() / range);

            g2d.setPaint(Color.BLACK);

            List<TrackDefinitionObject> trackDefs = td.getTrackDefinitionObjects();
            if (trackDefs != null && trackDefs.size() > 0) {

                 TrackDefinitionObject tdo = trackDefs.get(0);
                 // The group mapping must equal a test reading's name, ignoring case, for that
                 // reading to be drawn; a null group mapping matches nothing, because
                 // equalsIgnoreCase(null) returns false.
                 String resultGroup = tdo.getGroupMapping();
                 String resultField = tdo.getFieldMapping();

                 System.out.println("Drawing sample test results for group " + resultGroup + " and value field " + resultField);

                 AuxiliaryAttribute depthAttr = null;
                 tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("IN_SITU_DEPTH_FIELD");
                 
                 // Samples are placed using the depths on the core sample interval markers.
                 if (depthAttr == null) {
                     for (BoreholeMarker sampleMarker : bh.getCoreSampleIntervalTests().getIntervalTests()) {

                            //check it is a sample
                            if (sampleMarker.isSample()) {

                                //check it is in the current page range
                                if (BoreholeLogHelper.inRange(topVal, baseVal, sampleMarker)) {

                                    // A point marker has equal top and base; for an interval, the
                                    // top is replaced by the interval top while the base keeps
                                    // getDepth, and that equality later decides between a tick and
                                    // a brace.
                                    double top = sampleMarker.getDepth();
                                    double base = sampleMarker.getDepth();

                                    if (sampleMarker instanceof BoreholeInterval) {
                                        BoreholeInterval interval = ((BoreholeInterval)sampleMarker);
                                        top = interval.getTop();
                                    }

                                    //determine the top offset, in pixels, for the current sample
                                    //because of the pixels-per-unit ratio (i.e. measurement in pixels) 
                                    //the value has to be normalised
                                    double markerMeanPos =  (top + base) / 2.0;


                                    // Markers are placed at the midpoint of top and base; for
                                    // example, an interval from 22 to 24 on the page from 20 to 30
                                    // at 50 pixels per unit gets a midpoint of 23 and vPos = minY
                                    // + 150.
                                    double vPos = bounds.getMinY() + (pixelsPerUnit * (markerMeanPos - topVal));

                                    //draw the sample in the appropriate spot if it is a rendeable depth
                                    if (vPos <= bounds.getMaxY()) {

                                        //render the sample tests (val)
                                        if (sampleMarker.hasSampleTests()) {

                                            // The marker's sample holds the test readings, and
                                            // each reading holds results whose auxiliary
                                            // attributes are keyed by field name.
                                            Sample s = sampleMarker.getSampleFromThisHorizon();

                                            //now get the test readings
                                            List<TestReading> tests = s.getTestReadings();
                                            if (tests != null && tests.size() > 0) {
                                                for (TestReading test:tests) {
                                                    if (test.getTestName().equalsIgnoreCase(resultGroup)) {

                                                        List<TestResult> results = test.getTestResults();
                                                        if (results != null && results.size() > 0) {
                                                            for (TestResult result:results) {
                                                                AuxiliaryAttributes rattrs = result.getAuxiliaryAttributes();
                                                                if (rattrs != null && !rattrs.isEmpty()) {

                                                                    // Results that lack an attribute named by the field
                                                                    // mapping are skipped, so only that one field's
                                                                    // value is printed.
                                                                    AuxiliaryAttribute valueAttr = rattrs.getAuxiliaryAttribute(resultField); 
                                                                    if (valueAttr != null) {

                                                                        ////draw the horizontal (and vertical, if required) lines to match the tested interval/depth
                                                                        double subDivWidth = bounds.getWidth() / 2.0;

                                                                        double groupLabelWidth = g2d.getFontMetrics().stringWidth(resultField);
                                                                        // The field name is centred in the left half, with
                                                                        // its baseline half a font height below vPos so the
                                                                        // text sits around the marker depth.
                                                                        g2d.drawString(resultField, (int)(bounds.getMinX() + (subDivWidth / 2.0) - (groupLabelWidth / 2.0)), (int)(vPos + (g2d.getFontMetrics().getHeight() / 2)));

                                                                        //single depth (left hand side)
                                                                        if (top == base) {

                                                                            // For a single depth, a 5-pixel tick is drawn inward
                                                                            // from the left edge and another leftward from the
                                                                            // centre divider, both at vPos.
                                                                            Line2D.Double posLineLeft= new Line2D.Double(
                                                                                                        bounds.getMinX(), vPos,
                                                                                                        bounds.getMinX() + 5, vPos);
                                                                            Line2D.Double posLineRight= new Line2D.Double(
                                                                                                        bounds.getMaxX() - subDivWidth, vPos,
                                                                                                        (bounds.getMaxX() - subDivWidth) - 5, vPos);


                                                                            g2d.draw(posLineLeft);
                                                                            g2d.draw(posLineRight);

                                                                        } else {
                                                                            //interval (right hand  side)  
                                                                            
                                                                            double offset = 5.0;
                                                                            double braceOffset = 3.0;

                                                                            //vertical offset of top and base
                                                                            double vPosTop = Math.max(bounds.getMinY() + (pixelsPerUnit * (top - topVal)), bounds.getMinY());
                                                                            double vPosBase =  Math.min(bounds.getMinY() + (pixelsPerUnit * (base - topVal)), bounds.getMaxY());


                                                                            //now draw a line linking the two depths in the interval
                                                                            Line2D.Double sampleSpan = new Line2D.Double(
                                                                                                            bounds.getMinX() + offset, vPosTop + braceOffset,
                                                                                                            bounds.getMinX() + offset, vPosBase - braceOffset);

                                                                            g2d.draw(sampleSpan);

                                                                            //now draw the brances
                                                                            Line2D.Double braceTop = new Line2D.Double(
                                                                                bounds.getMinX(), vPosTop,
                                                                                bounds.getMinX() + offset, vPosTop + braceOffset);

                                                                            g2d.draw(braceTop);

                                                                            Line2D.Double braceBase = new Line2D.Double(
                                                                                bounds.getMinX(), vPosBase,
                                                                                bounds.getMinX() + offset, vPosBase - braceOffset);

                                                                            g2d.draw(braceBase);

                                                                            //now the middle line
                                                                            Line2D.Double braceMid = new Line2D.Double(
                                                                                bounds.getMinX() + offset, vPos,
                                                                                bounds.getMinX() + offset + braceOffset, vPos);
                                                                            g2d.draw(braceMid);

                                                                        }

                                                                        //draw the value
                                                                        double resultLabelWidth = g2d.getFontMetrics().stringWidth(valueAttr.getValue());
                                                                        // The value string is centred in the right half at
                                                                        // the same baseline as the field name; each matching
                                                                        // result produces its own label at the same depth.
                                                                        g2d.drawString(valueAttr.getValue(), (int)(bounds.getMinX() + subDivWidth + (subDivWidth / 2.0) - (resultLabelWidth / 2.0)), (int)(vPos + (g2d.getFontMetrics().getHeight() / 2)));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            
                                        }
                                    }
                                }
                            }
                    } // end for
                }

            }
        }

        // The paint is left black on exit.
        g2d.setPaint(Color.BLACK);
    }


    /**
      * {@inheritDoc}
      */
    public ImageIcon getIcon() {

        // The icon is drawn only on the first call and cached in the field, so every later call
        // returns the same ImageIcon instance.
        if (icon == null) {

            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            
            Graphics2D g2d = (Graphics2D)image.getGraphics();
            // The rectangle ends at 15 rather than 16 so its stroked border stays inside the
            // 16-pixel image.
            Rectangle2D.Double r = new Rectangle2D.Double(0.0, 0.0, 15.0, 15.0);

            //cavas background
            g2d.setPaint(Color.WHITE);
            g2d.fill(r);

            g2d.setPaint(Color.BLACK);
            g2d.draw(r);

            //draw a test group thing
            Line2D.Double tickA = new Line2D.Double(0.0, 4.0, 10.0, 4.0);
            Line2D.Double tickB = new Line2D.Double(0.0, 11.0, 10.0, 11.0);
    
            g2d.draw(tickA);
            g2d.draw(tickB);
          
            icon = new ImageIcon(image);

        }

        return icon;
    }

    /**
      * {@inheritDoc}
      */
    public JMenu getContextMenu(TrackDefinition td, Template t, MouseEvent e, boolean templateIsEditable, JComponent c, Borehole bh, BoreholeDataset bds) {
 
        // The anonymous listener captures these final copies; the other parameters are captured
        // directly and must not be reassigned in this method.
        final TrackDefinition tdf = td;
        final Template tf = t;

        JMenu m = new JMenu("Edit In-Situ Test Column");
        m.setIcon(getIcon());

        JMenuItem settings = new JMenuItem("Column Settings");

        m.add(settings);

        // When the template is not editable the item is only disabled; the listener below is still
        // attached, but a disabled item does not fire it.
        if (!templateIsEditable) {
            settings.setEnabled(false);
        }
        //menu item stuff
        settings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // A new settings dialog is built on each click and receives the current data
               // object; it is packed and given this renderer's icon before it is shown.
               DefaultInSituTestTrackSettingsDialog settingsDialog = new DefaultInSituTestTrackSettingsDialog(tdf, tf, c, getDataObject(), bh, bds);
               settingsDialog.pack();
               settingsDialog.setIconImage(getIcon().getImage());
               settingsDialog.setVisible(true);
            }
        });
  
        return m;
    }

    /**
      * {@inheritDoc}
      */
    public Object getActiveObject(MouseEvent e) {
        // Mouse hit-testing is not supported; no object is reported for any position.
        return null;
    }

    /**
      * {@inheritDoc}
      */
    public boolean hasDataObject() {
        // True exactly when a data object has been set and is non-null.
        if (getDataObject() != null) {
            return true;
        }
        return false;
    }

    /**
      * {@inheritDoc}
      */
    public Object getDataObject() {
        return dataObject;
    }

    /**
      * {@inheritDoc}
      */
    public void setDataObject(Object dataObject) {
        // Stored without checks; getContextMenu passes it to the settings dialog when the dialog
        // is opened.
        this.dataObject = dataObject;
    }
}
