/*
 * Builds the SVG fragment for one depth segment of a core-run column from an interval-based
 * borehole log. renderDepthLabels walks the log's markers and keeps those that overlap the
 * segment's depth window. For each run that starts in the window it writes the top and base depths
 * plus the CORE_PREC, CORE_SREC and CORE_RQD values, centred in four columns. It also writes
 * horizontal paths at the run boundaries. The private helpers tidy attribute strings before
 * output, and the static layout fields fix column geometry and text style for every call.
 */
package com.solmerix.core.borehole;

import com.solmerix.core.borehole2.BoreholeReports;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogHelper;

/**
 * Renders core-run columns as SVG: the top and base depth labels, the
 * CORE_PREC, CORE_SREC and CORE_RQD values, and the run boundary lines.
 */
public final class IntervalLabelSvg
  {
    /**
     * fontSize is used only to measure text width for centring; the size actually rendered comes
     * from the font-size in labelStyle.
     */
    private static int fontSize = 5;
    /**
     * Column geometry is in the same units as x2: the depth column is columnWidth wide and each
     * value column is columnGap wide after it, so value centres fall at x2+35, x2+55 and x2+75.
     */
    private static double columnWidth = 25;
    private static double columnGap = 20;
    private static String labelStyle = "style=\"font-style:normal;"
    + "font-variant:normal;"
    + "font-weight:normal;"
    + "font-stretch:normal;"
    + "font-size:1.76389px;"
    + "font-family:Arial, sans-serif;\"";


    /**
     * Renders the core runs of one segment: text labels for runs starting in the
     * segment, followed by the lines at the top and base of every run in range.
     */
    protected static StringBuffer renderDepthLabels(BoreholeLog bl, double x2, double y2, double developableWidth, double depthPerSegment, int segmentCount)
      {
        double fontHeightLocal = BoreholeReportWriter.fontHeight();
        double fontHeightFraction = fontHeightLocal / 2.0;
        // Segments are numbered from 1: with segmentCount 3 and depthPerSegment 10 the window runs
        // from 20 to 30.
        double pageBottom = (segmentCount * depthPerSegment);
        double pageTop = pageBottom - depthPerSegment;

        // Boundary paths are collected in depthLabelsSnippet and text in snippet; the two are
        // joined at the end so the lines follow the text in the output.
        StringBuffer depthLabelsSnippet = new StringBuffer();
        StringBuffer snippet = new StringBuffer();
        double segmentLineHeight = depthPerSegment;


        // count numbers the path ids and rises once per run drawn, so ids are unique only within
        // one call.
        int count = 0;

        // A null log or one that is not interval-based yields an empty buffer.
        if (bl == null || !(bl instanceof IntervalBasedBoreholeLog))
          return depthLabelsSnippet;

        IntervalBasedBoreholeLog markersBorehole = (IntervalBasedBoreholeLog) bl;

        // nothing to draw if this data layer doesn't have any markers at all.
        if (!bl.hasMarkers())
          return depthLabelsSnippet;



        // Horizontal positions and widths are divided by 3.7795 to give the Mm values written into
        // path and text coordinates.
        double x2Mm = x2 / 3.7795;
        double widthMm = developableWidth / 3.7795;

        for (BoreholeInterval m : markersBorehole.getMarkers())
          {

            // Zero-length and inverted runs are skipped and do not use up a path id.
            if (m.getTop() >= m.getBase())
              continue;

            boolean inRange = BoreholeLogHelper.inRange(pageTop, pageBottom, m);

            if (!inRange)
              continue;

            // the run starts inside this segment: draw its top line
            if (m.getTop() > pageTop)
              {
                // The comparison above is strict, so a run starting exactly at pageTop gets no top
                // line, since that y is the segment's upper edge.
                double topY = y2 + ((m.getTop() - pageTop) * BoreholeReports.computeScale(segmentLineHeight));
                String lineAtTopTime = "M" + x2Mm + " " + (topY / 3.7795) + " L" + (x2Mm + widthMm) + " " + (topY / 3.7795);
                depthLabelsSnippet.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
                depthLabelsSnippet.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
                depthLabelsSnippet.append("d=\"" + lineAtTopTime + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
                depthLabelsSnippet.append("id=\"rotary_core_run_topline" + count + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
              }

            // Base offset from the segment top, clamped to the segment: with pageTop 20 and
            // depthPerSegment 10, a base of 25 gives 5, while a base of 35 gives 15, which the
            // next line clamps to 10, the segment bottom.
            double base1 = Math.min(pageBottom, m.getBase() - pageTop);
            double baseY = y2 + (Math.min(base1, Math.min(depthPerSegment, base1)) * BoreholeReports.computeScale(segmentLineHeight));

            // A missing attribute leaves an empty string, which still produces an empty text
            // element below.
            String value = "";

            if (m.getAttributeValue("CORE_PREC") != null)
              {
                value = m.getAttributeValue("CORE_PREC");
                value = stripTrailingZeros(value);
              }

            String value2 = "";

            if (m.getAttributeValue("CORE_SREC") != null)
              {
                value2 = m.getAttributeValue("CORE_SREC");
                value2 = stripTrailingZeros(value2);
              }

            String value3 = "";

            if (m.getAttributeValue("CORE_RQD") != null)
              {
                value3 = m.getAttributeValue("CORE_RQD");
                value3 = stripTrailingZeros(value3);
              }


            double base = Math.min(m.getBase(), pageBottom); // avoid overshooting for final interval

            // Text is written only for runs whose top lies in [pageTop, pageBottom), so a run
            // spanning several segments is labelled once, in the segment where it starts.
            if (m.getTop() >= pageTop && m.getTop() < pageBottom)
              {

                // Thickness is cut to the part inside the window: top 26 and base 34 in window
                // 20–30 give 8 minus 4 overshoot = 4, base clamps to 30 and the middle is 28,
                // which is 8 depth units below the segment top times the scale.
                double thickness = m.getThickness();

                if (m.getTop() < pageTop)
                  {
                    double amountOut = pageTop - m.getTop();
                    thickness -= amountOut;
                  }

                if (m.getBase() > pageBottom)
                  {
                    double amountOut = m.getBase() - pageBottom;
                    thickness -= amountOut;
                  }


                double middle = base - (thickness / 2.0);

                // Adding fontHeightFraction moves the baseline down half a font height so the text
                // block centres on the run's midpoint.
                double y = y2 + (((middle - pageTop) * BoreholeReports.computeScale(segmentLineHeight))) + fontHeightFraction;

                double yMm = y / 3.7795;

                double textBottomTime = BoreholeReportWriter.textWidthPoints(String.format("%.2f", m.getTop()), fontSize);
                // Measured widths under 1 are raised to 1 before the text is centred.
                if (textBottomTime < 1.0)
                  textBottomTime = 1.0;
                double startXTopTime = x2 + (columnWidth / 2.0) - (textBottomTime / 2.0);
                double startXTopTimeMm = startXTopTime / 3.7795;

                // The top depth sits 1.35 above the mid line and the base depth 0.7 below it, both
                // formatted to two decimals.
                String elementTopTime = "<text " + labelStyle + " x=\"" + startXTopTimeMm + "\" y =\"" + (yMm - 1.35) + "\">" + String.format("%.2f", m.getTop()) + "</text>";
                snippet.append(elementTopTime + BoreholeReportWriter.LINE_SEPARATOR);

                textBottomTime = BoreholeReportWriter.textWidthPoints(String.format("%.2f", m.getBase()), fontSize);
                if (textBottomTime < 1.0)
                  textBottomTime = 1.0;
                double startXBottomTime = x2 + (columnWidth / 2.0) - (textBottomTime / 2.0);
                double startXBottomTimeMm = startXBottomTime / 3.7795;
                String elementBottomTime = "<text " + labelStyle + " x=\"" + startXBottomTimeMm + "\" y =\"" + (yMm + 0.7) + "\">" + String.format("%.2f", m.getBase()) + "</text>";
                snippet.append(elementBottomTime + BoreholeReportWriter.LINE_SEPARATOR);


                double textWidth1 = BoreholeReportWriter.textWidthPoints(value, fontSize);
                if (textWidth1 < 1.0)
                  textWidth1 = 1.0;
                double startX1 = x2 + columnWidth + (columnGap / 2.0) - (textWidth1 / 2.0);
                double startX1Mm = startX1 / 3.7795;


                // Values are escaped because attribute strings are written straight into XML text
                // content.
                String element1 = "<text " + labelStyle + " x=\"" + startX1Mm + "\" y =\"" + (yMm - 0.25) + "\">" + escapeXml(value) + "</text>";
                snippet.append(element1 + BoreholeReportWriter.LINE_SEPARATOR);


                textWidth1 = BoreholeReportWriter.textWidthPoints(value2, fontSize);
                if (textWidth1 < 1.0)
                  textWidth1 = 1.0;
                startX1 = x2 + columnWidth + columnGap + (columnGap / 2.0) - (textWidth1 / 2.0);
                startX1Mm = startX1 / 3.7795;

                element1 = "<text " + labelStyle + " x=\"" + startX1Mm + "\" y =\"" + (yMm - 0.25) + "\">" + escapeXml(value2) + "</text>";
                snippet.append(element1 + BoreholeReportWriter.LINE_SEPARATOR);


                textWidth1 = BoreholeReportWriter.textWidthPoints(value3, fontSize);
                if (textWidth1 < 1.0)
                  textWidth1 = 1.0;
                startX1 = x2 + columnWidth + (columnGap * 2) + (columnGap / 2.0) - (textWidth1 / 2.0);
                startX1Mm = startX1 / 3.7795;

                element1 = "<text " + labelStyle + " x=\"" + startX1Mm + "\" y =\"" + (yMm - 0.25) + "\">" + escapeXml(value3) + "</text>";
                snippet.append(element1 + BoreholeReportWriter.LINE_SEPARATOR);


              }

            // A base line is drawn for every run in range, including one that continues below the
            // window, where baseY has been clamped to the segment bottom.
            String lineAtBottomTime = "M" + x2Mm + " " + (baseY / 3.7795) + " L" + (x2Mm + widthMm) + " " + (baseY / 3.7795);
            depthLabelsSnippet.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
            depthLabelsSnippet.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
            depthLabelsSnippet.append("d=\"" + lineAtBottomTime + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
            depthLabelsSnippet.append("id=\"rotary_core_run_baseline" + count + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);

            count++;

          }

        // labels first, lines after them
        snippet.append(depthLabelsSnippet);

        return snippet;

      }

    private static String stripTrailingZeros(String value)
      {
        // Only one or two zeros after the point are removed along with the point: "12.0" and
        // "12.00" become "12", while "12.50" and "12.000" are kept.
        if (value.endsWith(".0") || value.endsWith(".00"))
          value = value.substring(0, value.indexOf("."));
        return value;
      }

    private static String escapeXml(String text)
      {
        // "&" is replaced first so that the entities introduced for "<" and ">" are not escaped a
        // second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
      }


  }
