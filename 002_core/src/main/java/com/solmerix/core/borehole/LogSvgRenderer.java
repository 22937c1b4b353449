/*
 * Draws SVG fragments for one depth segment of a borehole log column and also holds a legend entry
 * made of name, code, description and unit. Each static renderer derives the segment's depth
 * window from segmentCount and depthPerSegment. It converts depths to y through
 * BoreholeReports.computeScale, divides coordinates by 3.7795 for output and returns a
 * StringBuffer for the caller to place. The geology and backfill renderers write filled rectangles
 * first and boundary lines after them. The pipe renderer groups pipe intervals by reference and
 * gives each group its own vertical lane, while the instance code drives isRock and isSpecial.
 */
package com.solmerix.core.borehole;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.publish.ColorPalette;
import com.solmerix.core.ui.publish.PublishSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogHelper;

/**
 * A legend entry (name, code, description, unit), together with the SVG
 * renderers for depth ticks, geology legend fills, backfill and pipe columns.
 */
public class LogSvgRenderer
  {


    /**
     * Draws a tick every 0.1 depth units down the segment, with every fifth tick longer, thicker
     * and labelled. With depthPerSegment 10 and segmentCount 2 the window is 10 to 20: ticks run
     * from 10.1 to 20.0 and labels appear at 10.5, 11.0 and so on.
     */
    protected static StringBuffer renderTicks(double x2, double y2, double developableWidth, double depthPerSegment, int segmentCount)
      {
        double d = (segmentCount * depthPerSegment);
        double topDepth1 = d - depthPerSegment;
        double y = d;

        String style = "style=\"font-style:normal;"
        + "font-variant:normal;"
        + "font-weight:normal;"
        + "font-stretch:normal;"
        + "font-size:1.75px;"
        + "font-family:Arial, sans-serif;\"";
        double fontHeightLocal = BoreholeReportWriter.relativeLineHeight();
        double fontHeightFraction = fontHeightLocal / 3.0;
        StringBuffer sBuff = new StringBuffer();


        double lineStartX = x2 + 0.1;
        double lineStartXMm = lineStartX / 3.7795;
        double lineLengthAdjustMm = developableWidth / 3.7795;


        // The first tick is 0.1 below the segment top, so no tick is drawn on the top edge itself.
        double depth = y - depthPerSegment + 0.1;

        int counter = 1;
        // The 0.0001 tolerance lets the tick at the segment bottom through even when repeated
        // additions of 0.1 land slightly above d.
        while (depth < (d + 0.0001))
          {
            double divider = 5.0; // tick spans a fifth of the width
            String strokeWidth = "0.1";
            // Every fifth tick spans a third of the width instead of a fifth.
            if (counter % 5 == 0)
              {
                divider = 3.0;
                strokeWidth = "0.15";
              }

            double scale = BoreholeReports.computeScale(depthPerSegment);

            double lineY = y2 + ((depth - topDepth1) * scale);
            double lineYMm = (lineY / 3.7795);

            String tickLine = "M" + lineStartXMm + " " + lineYMm + " L" + (lineStartXMm + (lineLengthAdjustMm / divider)) + " " + lineYMm;
            sBuff.append("<g>" + BoreholeReportWriter.LINE_SEPARATOR);
            sBuff.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
            sBuff.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:" + strokeWidth + ";stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
            sBuff.append("d=\"" + tickLine + "\" />" + "</g>\"" + BoreholeReportWriter.LINE_SEPARATOR);

            if (counter % 5 == 0)
              {
                // One decimal place also rounds away the drift from the repeated 0.1 steps.
                String labelDepth = String.format("%.1f", (depth));

                // The label starts at 1/2.5 of the width, just past the end of the longest tick at
                // 1/3.
                String elDepth = "<text " + style + " x=\"" + (lineStartXMm + (lineLengthAdjustMm / 2.5)) + "\" y =\"" + (lineYMm + fontHeightFraction) + "\">" + labelDepth + "</text>";
                sBuff.append(elDepth);
              }

            depth += 0.1;
            counter++;
          }


        return sBuff;

      }

    /**
     * Only name is set by the constructor, so code, description and unit stay null until their
     * setters run.
     */
    private String name;
    private String code;
    private String description;
    private String unit;

    public LogSvgRenderer(String name)
      {
        this.name = name;
      }

    public String getName()
      {
        return name;
      }

    public String getCode()
      {
        return code;
      }

    public void setCode(String code)
      {
        this.code = code;
      }

    /**
     * True for the codes "R" and "*R", ignoring case; setCode must first have been called with a
     * non-null value, because the code is compared directly.
     */
    public boolean isRock()
      {
        if (getCode().equalsIgnoreCase("R")
        || getCode().equalsIgnoreCase("*R"))
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    /**
     * True for "*" and "*R", so "*R" counts as both rock and special.
     */
    public boolean isSpecial()
      {
        if (getCode().equalsIgnoreCase("*")
        || getCode().equalsIgnoreCase("*R"))
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    public String getDescription()
      {
        return description;
      }

    public void setDescription(String description)
      {
        this.description = description;
      }

    public String getUnit()
      {
        return unit;
      }

    public void setUnit(String unit)
      {
        this.unit = unit;
      }

    public static StringBuffer renderMarkers(BoreholeLog bl, double x2, double y2, double developableWidth, double depthPerSegment, int segmentCount, PublishSettings ps, String attribute)
      {
        // Drawing of the named attribute's labels is delegated to AttributeLabels.attributeLabels,
        // which receives the log, the segment geometry and the attribute.
        return AttributeLabels.attributeLabels(bl, x2, y2, developableWidth, depthPerSegment, segmentCount, attribute);
      }

    /**
     * Draws one rectangle per interval overlapping the segment, filled with a palette colour and
     * with the pattern for its GEOL_LEG code, plus a line at each interval's base. All lines are
     * appended after all fills, so they are painted on top.
     */
    protected static StringBuffer renderGeologyLegend(BoreholeLog bl, double x2, double y2, double developableWidth, double depthPerSegment, int segmentCount, PublishSettings ps)
      {
        double d = (segmentCount * depthPerSegment);
        double topDepth1 = d - depthPerSegment;
        StringBuffer sb = new StringBuffer();
        StringBuffer lines = new StringBuffer();


        if (bl == null || !(bl instanceof IntervalBasedBoreholeLog))
          return sb;

        IntervalBasedBoreholeLog ibbl = (IntervalBasedBoreholeLog) bl;

        if (!bl.hasMarkers())
          {
            return sb;
          }

        // we have data layer and markers

        double x2Mm = x2 / 3.7795;
        double lineLengthAdjustMm = developableWidth / 3.7795;


        int counter = 0;
        // for each marker we have.  draw it!
        for (BoreholeInterval m : ibbl.getMarkers())
          {
            // Zero-length and inverted intervals are skipped and do not use up a line id.
            if (m.getTop() >= m.getBase())
              continue;

            boolean inRange = BoreholeLogHelper.inRange(topDepth1, d, m);

            if (!inRange)
              continue;


            // Offsets are taken from the segment top, with the top clipped at 0. In window 10–20,
            // interval 8–14 gives top1 0 and base1 4, while interval 15–25 gives top1 5 and base1
            // 15, so its height is min(10, 15) − 5 = 5.
            double top1 = Math.max(0.0, m.getTop() - topDepth1);
            double base1 = Math.min(d, m.getBase() - topDepth1);

            double length = ((Math.min(depthPerSegment, base1) - top1) * BoreholeReports.computeScale(depthPerSegment));

            double scale = BoreholeReports.computeScale(depthPerSegment);


            double fillTop = y2 + (top1 * scale);
            // The base line is clamped to the segment bottom for an interval that runs past it.
            double y = y2 + ((Math.min(base1, depthPerSegment) * BoreholeReports.computeScale(depthPerSegment)));

            String colourString = m.getAttributeValue("GEOL_LEG");
            String code = colourString;
            // White is kept when ps is null, colour output is off, or GEOL_LEG is missing or not
            // an integer, because a failing parse or palette lookup is caught.
            Color colourBase = Color.WHITE;

            if (ps != null && ps.isColour())
              {
                try
                  {
                    colourBase = ColorPalette.colourForCode(Integer.valueOf(code).intValue());
                  }
                catch (Exception ex)
                  {
                    //ignore
                  }
              }


            double startX = (x2 + 0.1);
            double startXMm = (startX / 3.7795);

            // endX is the developable width less 0.1 and is not offset by x2.
            double endX = (developableWidth - 0.1);
            double endXMm = (endX / 3.7795);

            double fillYMm = (fillTop / 3.7795);

            String svg = BoreholeReportWriter.rectangleSvg(startXMm, fillYMm, endXMm, (length / 3.7795), colourBase, PatternUtil.canonicalCode(code));
            sb.append(svg + BoreholeReportWriter.LINE_SEPARATOR);

            String lineAtBottomTime = "M" + x2Mm + " " + (y / 3.7795) + " L" + (x2Mm + lineLengthAdjustMm) + " " + (y / 3.7795);
            lines.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
            lines.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
            lines.append("d=\"" + lineAtBottomTime + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
            lines.append("id=\"geollegbaseline" + counter + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);

            counter++;

          }

        sb.append(lines);

        return sb;
      }

    /**
     * Renders BKFL_LEG backfill intervals like the geology legend, then pipe intervals as outlined
     * lanes. The output order is backfill fills, backfill lines, then pipes. A null, non-interval
     * or empty log simply skips its part.
     */
    public static StringBuffer renderBackfillAndPipes(BoreholeLog boreBl, BoreholeLog pipeBl, double x2, double y2, double developableWidth, double depthPerSegment, int segmentCount, PublishSettings ps)
      {
        double d = (segmentCount * depthPerSegment);
        double topDepth1 = d - depthPerSegment;
        StringBuffer backfillLegend = new StringBuffer();
        StringBuffer lines = new StringBuffer();
        StringBuffer pipes = new StringBuffer();


        if (boreBl != null && boreBl instanceof IntervalBasedBoreholeLog && boreBl.hasMarkers())
          {
            IntervalBasedBoreholeLog ibbl = (IntervalBasedBoreholeLog) boreBl;

            // we have data layer and markers

            double x2Mm = x2 / 3.7795;
            double developableWidthMm = developableWidth / 3.7795;


            int counter = 0;
            // for each marker we have.  draw it!
            for (BoreholeInterval m : ibbl.getMarkers())
              {

                // An inverted interval is clamped in place by setting its base to its top, which
                // changes the marker held by the log for any later reader.
                if (m.getBase() < m.getTop())
                  {
                    m.setBase(m.getTop());
                  }

                boolean inRange = BoreholeLogHelper.inRange(topDepth1, d, m);


                if (!inRange)
                  continue;

                double top1 = Math.max(0.0, m.getTop() - topDepth1);
                double base1 = Math.min(d, m.getBase() - topDepth1);

                double length = ((Math.min(depthPerSegment, base1) - top1) * BoreholeReports.computeScale(depthPerSegment));

                double scale = BoreholeReports.computeScale(depthPerSegment);


                double fillTop = y2 + (top1 * scale);
                double y = y2 + ((base1 * BoreholeReports.computeScale(depthPerSegment)));

                String colourString = m.getAttributeValue("BKFL_LEG");

                String code = colourString;

                Color colourBase = Color.WHITE;

                if (ps != null && ps.isColour())
                  {
                    try
                      {
                        colourBase = ColorPalette.colourForCode(Integer.valueOf(code).intValue());
                      }
                    catch (Exception ex)
                      {
                        //ignore
                      }
                  }

                // Backfill fills start at x2 itself and use developableWidth directly, without the
                // 0.1 insets used for geology.
                double startX = x2;
                double startXMm = (startX / 3.7795);
                double endX = developableWidth;

                String svg = BoreholeReportWriter.rectangleSvg(startXMm, (fillTop / 3.7795), (endX / 3.7795), (length / 3.7795), colourBase, PatternUtil.canonicalCode(code));
                backfillLegend.append(svg + BoreholeReportWriter.LINE_SEPARATOR);


                // A line is drawn only when the base falls inside the segment; a base above the
                // segment top gives base1 ≤ 0 and no line.
                if (base1 > 0.0 && base1 <= depthPerSegment)
                  {
                    String lineAtBottomTime = "M" + x2Mm + " " + (y / 3.7795) + " L" + (x2Mm + developableWidthMm) + " " + (y / 3.7795);
                    lines.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
                    lines.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
                    lines.append("d=\"" + lineAtBottomTime + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
                    lines.append("id=\"backfillbaseline" + counter + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
                  }

                // When the base lies below d, base1 exceeds depthPerSegment, so the check above
                // drew nothing and this line closes the segment instead; both branches use the
                // same counter value for their ids.
                if (m.getBase() > d)
                  {

                    // the interval continues below this segment: draw a line at the segment bottom
                    double polyLineEndPoint = y2 + (depthPerSegment * BoreholeReports.computeScale(depthPerSegment));


                    String lineAtBottomTime = "M" + x2Mm + " " + (polyLineEndPoint / 3.7795) + " L" + (x2Mm + developableWidthMm) + " " + (polyLineEndPoint / 3.7795);
                    lines.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
                    lines.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
                    lines.append("d=\"" + lineAtBottomTime + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
                    lines.append("id=\"backfillbaseline" + counter + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
                  }

                counter++;


              }
            backfillLegend.append(lines);
          }

        if (pipeBl != null && pipeBl instanceof IntervalBasedBoreholeLog && pipeBl.hasMarkers())
          {
            IntervalBasedBoreholeLog pipeBl2 = (IntervalBasedBoreholeLog) pipeBl;
            // group the pipe markers by their PIPE_REF
            Map<String, List<BoreholeInterval>> pipeBins = new HashMap<String, List<BoreholeInterval>>();


            // The first pass collects the distinct upper-cased references so that every bin exists
            // before markers are assigned; null or blank references become "PIPE0".
            Set<String> pipeRefs = new HashSet<String>();

            for (BoreholeInterval bi : pipeBl2.getMarkers())
              {
                String refValue = bi.getAttributeValue("PIPE_REF");
                // markers without a PIPE_REF all go into the same group
                if (refValue == null || refValue.trim().equalsIgnoreCase(""))
                  refValue = "Pipe0";

                pipeRefs.add(refValue.toUpperCase());
              }


            for (String ref : pipeRefs)
              {
                pipeBins.put(ref, new ArrayList<BoreholeInterval>());
              }

            // now put every marker into its group
            for (BoreholeInterval m : pipeBl2.getMarkers())
              {
                // clamp inverted intervals
                if (m.getBase() < m.getTop())
                  {
                    m.setBase(m.getTop());
                  }

                String refValue = m.getAttributeValue("PIPE_REF");
                // markers without a PIPE_REF all go into the same group
                if (refValue == null || refValue.trim().equalsIgnoreCase(""))
                  refValue = "Pipe0";

                // The lookup uses the same upper-casing, so "a" and "A" share one lane.
                List<BoreholeInterval> grouping = pipeBins.get(refValue.toUpperCase());
                if (grouping == null)
                  grouping = new ArrayList<BoreholeInterval>();

                grouping.add(m);
              }

            // With n lanes each width is developableWidth/(2n+1), alternating gap and pipe: two
            // references give width/5 each, pipes at x2+w and x2+3w, and equal gaps before,
            // between and after them.
            double pipeWidth = developableWidth / ((pipeBins.size() << 1) + 1);
            double pipeX = x2 + pipeWidth;



            // draw the pipes in alphabetical order of their reference

            List<String> pipeUsedAlpha = new ArrayList<String>();
            pipeUsedAlpha.addAll(pipeBins.keySet());
            // Keys sort in natural String order, which for the upper-cased references means by
            // character code.
            Collections.sort(pipeUsedAlpha);

            for (String refValue : pipeUsedAlpha)
              {
                List<BoreholeInterval> grouping = pipeBins.get(refValue);

                for (BoreholeInterval m : grouping)
                  {
                    boolean inRange = BoreholeLogHelper.inRange(topDepth1, d, m);
                    if (!inRange)
                      continue;


                    // Clipping to the segment is the same as for backfill: the top is clamped at 0
                    // and the height is limited to the segment bottom.
                    double top1 = Math.max(0.0, m.getTop() - topDepth1);
                    double base1 = Math.min(d, m.getBase() - topDepth1);

                    double length = ((Math.min(depthPerSegment, base1) - top1) * BoreholeReports.computeScale(depthPerSegment));

                    double scale = BoreholeReports.computeScale(depthPerSegment);


                    double fillTop = y2 + (top1 * scale);


                    double height = length;
                    double width = pipeWidth;

                    double startXMm = (pipeX) / 3.7795;
                    double yTopMm = (fillTop / 3.7795);

                    double widthMm = (width) / 3.7795;

                    double heightMm = (height / 3.7795);

                    String solsVoidLegCode = m.getAttributeValue("PIPE_TYPE");
                    if (solsVoidLegCode != null)
                      {
                        solsVoidLegCode = solsVoidLegCode.toUpperCase();
                      }

                    // type starts empty, so the pattern comes from PatternUtil.canonicalCode of
                    // the upper-cased PIPE_TYPE, which is null when the attribute is missing.
                    String type = "";
                    Color colourBase = Color.WHITE;

                    if (!type.trim().equalsIgnoreCase("PLAIN"))
                      type = PatternUtil.canonicalCode(solsVoidLegCode);

                    double actualYTopMm = yTopMm;

                    String rect = BoreholeReportWriter.rectangleSvg(startXMm, actualYTopMm, widthMm, (heightMm), colourBase, type);
                    pipes.append(rect + BoreholeReportWriter.LINE_SEPARATOR);


                    // The outline runs down the left side, along the bottom and up the right side,
                    // leaving the top open.
                    String canvas = "M" + startXMm + " " + yTopMm + " L" + startXMm + " " + (yTopMm + heightMm) + " L" + (startXMm + widthMm) + " " + (yTopMm + heightMm) + " L" + (startXMm + widthMm) + " " + yTopMm;


                    if (top1 != 0.0) // we started part way through this slice - close the outline at the top
                      {
                        canvas = canvas + " Z";
                      }



                    pipes.append("<g>" + BoreholeReportWriter.LINE_SEPARATOR);
                    pipes.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
                    pipes.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.15;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
                    pipes.append("d=\"" + canvas + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
                    pipes.append(" /></g>" + BoreholeReportWriter.LINE_SEPARATOR);


                  }

                // The lane position advances by two widths after each reference, which leaves a
                // gap between neighbouring pipes.
                pipeX += pipeWidth * 2;

              }

          }

        backfillLegend.append(pipes);

        return backfillLegend;
      }

  }
