package com.solmerix.core.borehole;

import static com.solmerix.core.borehole.BoreholeReportWriter.LINE_SEPARATOR;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.publish.ColorPalette;
import com.solmerix.core.ui.files.ImageExporter;
import lombok.SneakyThrows;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Renders a cross-section SVG report from a list of boreholes and converts it to PDF.
 * Draws vertical logs for each borehole side-by-side with elevation grid lines.
 */
public final class CrossSectionRenderer {

  /**
   * The boreholes included in this cross-section.
   */
  private List boreholes;

  /**
   * Chainage offset for each borehole (cumulative distance along survey line).
   */
  private List chainageOffsets;

  /**
   * Maximum elevation across all boreholes (surface level of highest borehole).
   */
  private double maxElevation = -Double.MAX_VALUE;

  /**
   * Minimum elevation across all boreholes (lowest base elevation).
   */
  private double minBaseElevation = Double.MAX_VALUE;

  /**
   * Preloaded logs for blow-count plots, keyed by borehole ID.
   */
  private Map blowCountLogs;

  /**
   * Preloaded logs for geology/lithology, keyed by borehole ID.
   */
  private Map geologyLogs;

  /**
   * Preloaded main label logs (SPT, PID, Geology, etc.), keyed by borehole ID.
   */
  private Map mainLogs;

  /**
   * Preloaded water logs, keyed by borehole ID.
   */
  private Map waterLogs;

  /**
   * Preloaded backfill logs, keyed by borehole ID.
   */
  private Map backfillLogs;

  /**
   * Preloaded pipe logs, keyed by borehole ID.
   */
  private Map pipeLogs;

  /**
   * Set of all unique legend codes found across all boreholes.
   */
  private Set legendCodes = null;

  /**
   * Marker attributes to display from the main label logs.
   */
  private List markerAttributes = null;

  /**
   * Style strings reused across all drawing operations.
   */
  private static String
    boldLabelStyle = "style=\"font-style:normal;font-variant:normal;font-weight:bold;font-stretch:normal;font-size:2.25px;font-family:Arial, sans-serif;\"",
    labelStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:2.25px;font-family:Arial, sans-serif;\"",
    smallLabelStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:1.76389px;font-family:Arial, sans-serif;\"",
    titleStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:8.5px;font-family:Arial, sans-serif;\"";

  /**
   * Width of blow-count column in mm.
   */
  private static double blowSymbolSize = 15.0;

  /**
   * Dataset from which every log in this renderer is loaded. It is set once at construction.
   */
  private BoreholeDataset dataset;

  public CrossSectionRenderer(final BoreholeDataset dataset) {
    this.dataset = dataset;
  }

  /**
   * Render a cross-section from a list of boreholes.
   *
   * @param filename SVG template file path
   * @param exporter ImageExporter with the output folder and rendering options
   * @param boreholeList List of Borehole objects to include in cross-section
   * @return the generated PDF file, or null if nothing was rendered
   */
  @SneakyThrows
  public final File renderCrossSection(String filename,
                                       ImageExporter exporter,
                                       List boreholeList) {
    System.out.println("Rendering cross-section...");
    if (boreholeList == null || boreholeList.isEmpty()) {
      return null;
    }

    // save boreholes list for rendering
    boreholes = boreholeList;

    // generate output file path
    String pathname = exporter.getFilePath();  // output directory from ImageExporter
    String intermediatePathname = null, outputPathname = null;
    // Output goes only into an existing directory. If the path is not a directory, no file names
    // are built and the method returns null below.
    if ((new File(pathname)).isDirectory()) {
      // create intermediate directory for temp SVG file
      File f = new File(pathname + File.separator + "pebblegeo_temp" + File.separator);
      if (!f.exists()) {
        f.mkdir();
      }

      // build filename from caption or default
      String filename_noFilepath = "Cross-Section";
      if (
        exporter.getCaption() != null
          && exporter.getCaption().trim().length() > 0
      ) {
        filename_noFilepath = exporter.getCaption().trim();
        // Slashes are replaced so that a caption cannot add folder levels to the SVG or PDF path.
        filename_noFilepath = filename_noFilepath
          .replace("/", "-")
          .replace("\\", "-");

      }
      intermediatePathname = pathname + File.separator + "pebblegeo_temp" + File.separator
        + filename_noFilepath + ".svg";

      // save the output PDF in the output folder
      outputPathname = pathname + File.separator
        + filename_noFilepath + ".pdf";
    }
    if (intermediatePathname == null) {
      return null;
    }

    // reset attributes, determine maximum boreholes elevations
    maxElevation = -Double.MAX_VALUE;
    minBaseElevation = Double.MAX_VALUE;

    // prepare data structures
    blowCountLogs = new HashMap();
    String blowcountCode = "DPRB";
    Set attrs = new HashSet();
    attrs.add("DPRB_DPTH");
    attrs.add("DPRB_INC");
    attrs.add("DPRB_BLOW");

    geologyLogs = new HashMap();
    String geologyCode = "GEOL";
    Set geologyAttrs = new HashSet();
    geologyAttrs.add("GEOL_LEG");

    legendCodes = new HashSet();
    for (Iterator iter = boreholeList.iterator(); iter.hasNext();) {
      // get (next) borehole
      Borehole b = (Borehole)iter.next();

      // pick different log to parse, whether geology or blow count given
      if (BoreholeReports.isDynamicProbe(b)) {
        // this is a blow count type borehole, get DPRB code log
        BoreholeLog l = BoreholeReports.getIntervalLog(
          dataset, b.getLocationID(), blowcountCode, attrs);
        if (l != null && l.hasMarkers()) {
          // parse log's attributes into String values
          BoreholeReports.replaceNonAsciiCharacters(l, attrs);
          this.blowCountLogs.put(b.getLocationID(), l);

          // find out maximum elevation for the boreholes
          maxElevation = Math.max(maxElevation, getSurfaceElevation(b));

          // find out the lowest base elevation for the boreholes
          BoreholeMarker endMarker = l.getLowerMostMarker();
          String blowAttr = endMarker.getAttributeValue("DPRB_BLOW");
          if (blowAttr != null && blowAttr.trim().length() > 0) {
            // add 10cm of padding below the last reading
            double depth = endMarker.getDepth() + 0.1;
            minBaseElevation = Math.min(minBaseElevation,
              getSurfaceElevation(b) - depth);
          }
        }
      }
      else {
        // a geological borehole, get GEOL code log
        BoreholeLog l = BoreholeReports.getIntervalLog(
          dataset, b.getLocationID(), geologyCode, geologyAttrs);
        if (l != null && l.hasMarkers()) {
          // parse log's attributes into String values
          BoreholeReports.replaceNonAsciiCharacters(l, geologyAttrs);
          this.geologyLogs.put(b.getLocationID(), l);

          // find out maximum elevation for the boreholes
          maxElevation = Math.max(maxElevation, getSurfaceElevation(b));

          // find out the lowest base elevation for the boreholes
          BoreholeInterval endInterval = (BoreholeInterval)
          l.getLowerMostMarker();
          double depth = endInterval.getBase();
          minBaseElevation = Math.min(minBaseElevation,
            getSurfaceElevation(b) - depth);

          // gather legend information if any
          Set set = collectAttributeValues(l, "GEOL_LEG");
          if (!set.isEmpty()) {
            legendCodes.addAll(set);
          }
        }
      }
    }

    // the log counts are queried but not used
    if (this.geologyLogs != null) {
      this.geologyLogs.size();
    }
    if (this.blowCountLogs != null) {
      this.blowCountLogs.size();
    }

    // round the highest elevation up to the nearest integer
    // so that the depth grid starts on a whole metre
    maxElevation = Math.ceil(maxElevation);

    // load the main label logs
    this.mainLogs = new HashMap();
    this.mainLogs.putAll(loadMainLogs(boreholeList, exporter));

    // load backfill logs only if requested
    if (exporter.isShadowed()) {
      this.backfillLogs = new HashMap();
      String code = "BKFL";
      attrs = new HashSet();
      attrs.add("BKFL_LEG");
      for (Iterator iter = boreholeList.iterator(); iter.hasNext();) {
        // get (next) borehole
        Borehole b = (Borehole)iter.next();

        // BKFL code log
        BoreholeLog l = BoreholeReports.getIntervalLog(
          dataset, b.getLocationID(), code, attrs);
        if (l != null && l.hasMarkers()) {
          // parse log's attributes into String values
          BoreholeReports.replaceNonAsciiCharacters(l, attrs);
          this.backfillLogs.put(b.getLocationID(), l);

          // gather legend information if any
          Set set = collectAttributeValues(l, "BKFL_LEG");
          if (!set.isEmpty()) {
            legendCodes.addAll(set);
          }
        }
      }
    }

    // load pipe logs only if requested
    if (exporter.isPrintable()) {
      this.pipeLogs = new HashMap();
      String code = "PIPE";
      attrs = new HashSet();
      attrs.add("PIPE_TYPE");

      // pipe reference is optional for intervals
      attrs.add("PIPE_REF");

      for (Iterator iter = boreholeList.iterator(); iter.hasNext();) {
        // get (next) borehole
        Borehole b = (Borehole)iter.next();

        // PIPE code log
        BoreholeLog l = BoreholeReports.getIntervalLog(
          dataset, b.getLocationID(), code, attrs);
        if (l != null && l.hasMarkers()) {
          // parse log's string attributes
          BoreholeReports.replaceNonAsciiCharacters(l, attrs);
          this.pipeLogs.put(b.getLocationID(), l);
        }
      }
    }

    // load water logs
    this.waterLogs = new HashMap();
    String waterCode = "WSTD";
    attrs = new HashSet();
    attrs.add("WSTG_DPTH");
    attrs.add("WSTD_POST");
    attrs.add("WSTD_NMIN");
    for (Iterator iter = boreholeList.iterator(); iter.hasNext();) {
      // get (next) borehole
      Borehole b = (Borehole)iter.next();

      // WSTD code log
      BoreholeLog l = BoreholeReports.getIntervalLog(
        dataset, b.getLocationID(), waterCode, attrs);
      if (l != null && l.hasMarkers()) {
        // parse the log string attributes for all its markers
        BoreholeReports.replaceNonAsciiCharacters(l, attrs);
        this.waterLogs.put(b.getLocationID(), l);
      }
    }

    // determine the chainage offsets (cumulative horizontal distances)
    // for each borehole along the survey line. first check if any borehole is missing xy coordinates
    chainageOffsets = new ArrayList();
    // Offsets are boxed Doubles. They are read back by casting to Double in renderSection.
    double cumulativeDistance = 0.0;
    // There is one offset per borehole. The first is 0 and each later one adds the 2D distance
    // from the previous borehole, so distances of 30 m and 45 m give [0, 30, 75]. The last entry
    // is the total chainage used when drawing.
    chainageOffsets.add(0.0); // first borehole starts at chainage 0

    boolean foundMissingCoordinate = false;
    for (Iterator iter = boreholeList.iterator(); iter.hasNext();) {
      Borehole boreholeObject = (Borehole) iter.next();
      // An X or Y below 0.1, including 0 and negative values, counts as missing. One such borehole
      // makes every chainage zero.
      if (boreholeObject.getX() < 0.1 || boreholeObject.getY() < 0.1) {
        foundMissingCoordinate = true;
        break;
      }
    }

    // if no boreholes are missing xy coordinates, calculate actual chainage
    for (int i = 0; i < boreholeList.size() - 1; i++) {
      Borehole previousPoint = null;
      Borehole currentPoint = null;

      if (!foundMissingCoordinate) {
        previousPoint = (Borehole)boreholeList.get(i);
        currentPoint = (Borehole)boreholeList.get(i + 1);

        // calculate cumulative distance to current borehole from the first one
        if (previousPoint != null && currentPoint != null) {
          double distanceToNextBorehole = PointLineUtils
            .detectDistanceBetweenPoints2D(previousPoint, currentPoint);
          cumulativeDistance += distanceToNextBorehole;
          chainageOffsets.add(cumulativeDistance);
        }
      }
      else {
        /*
         * if any borehole is missing xy coordinates,
         * every chainage is set to zero
         */
        chainageOffsets.add(0.0);
      }
    }

    // render the SVG from the template file
    FileReader fileReader = new FileReader(filename);
    BufferedReader reader = new BufferedReader(fileReader);
    try {
    FileWriter fileWriter = new FileWriter(intermediatePathname);
    // The writer is created before any template line is read, so a failed template read still
    // leaves an empty or partial SVG in the temp folder.
    BufferedWriter writer = new BufferedWriter(fileWriter);
    try {
    BoreholeReportWriter reportRenderer = new BoreholeReportWriter(dataset, BoreholeReports.getLogoFile());

    // loop through each report line of template file
    String line = null, newline = null;
    while ((line = reader.readLine()) != null) {
      newline = line;

      // check special AGS & PEB.* expressions via the report renderer
      if (line.contains("@AGS.") || line.contains("@PEB.")) {
        // Template tokens are resolved against the first borehole only.
        Borehole b = (Borehole)boreholes.get(0);
        if (b != null) {
          // insert meta-data into report where applicable
          newline = reportRenderer.resolveTemplateToken(b, line);
        }
      }

      // render contents for supported Pebble proprietary element names
      else if (line.trim().equalsIgnoreCase("<pebbleornaments/>")) {
        // With no legend codes, the ornaments element is removed rather than left in the output.
        if (legendCodes != null && !legendCodes.isEmpty()) {
          StringBuffer defs = PatternUtil.buildDefs(legendCodes);
          newline = defs.toString();
        }
        else {
          newline = "";
        }
      }
      else if (line.trim().equals("<pebble>")
        || line.trim().equals("</pebble>")) {
        newline = "";
      }
      else if (line.trim().startsWith("<logo")) {
        StringBuffer imgsvg = reportRenderer.renderLogo(line);
        newline = imgsvg.toString();
      }
      else if (line.trim().startsWith("<pebblecscanvas")) {
        // Splitting on double quotes puts attribute values at the odd indices. The element must
        // carry x, y, width and height as its first four quoted attributes, in that order, or the
        // wrong values or an index error result.
        String[] tokens = line.split("\"");
        String pos_x = tokens[1];
        String pos_y = tokens[3];
        String width = tokens[5];
        String height = tokens[7];
        StringBuffer svg = renderSection(
          Double.valueOf(pos_x).doubleValue(),
          Double.valueOf(pos_y).doubleValue(),
          Double.valueOf(width).doubleValue(),
          Double.valueOf(height).doubleValue(), exporter);
        newline = svg.toString();
      }
      else if (line.trim().startsWith("<pebblecslegend")) {
        String[] tokens = line.split("\"");
        String pos_x = tokens[1];
        String pos_y = tokens[3];
        String width = tokens[5];
        String height = tokens[7];
        StringBuffer svg = renderLegend(
          Double.valueOf(pos_x).doubleValue(),
          Double.valueOf(pos_y).doubleValue(),
          Double.valueOf(width).doubleValue(),
          Double.valueOf(height).doubleValue(), exporter);
        newline = svg.toString();
      }

      // before the closing SVG tag, add the draft watermark,
      // the status labels and the trial watermark
      else if (line.trim().toLowerCase().endsWith("</svg>")) {
        // draft text elements
        if (exporter.isGrayscale()) {
          String draft = "<text id=\"draftwatermark\" style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:64.2785px;font-family:sans-serif;fill:#000000;fill-opacity:0.1;stroke:none;stroke-width:7.56217\"";
          draft += " x=\"" + "-75.0" + "\"";
          draft += " y=\"" + "203.23833" + "\"";
          draft += " transform=\"rotate(-45)\">";
          draft += "DRAFT";
          draft += "</text>";

          writer.write(draft + LINE_SEPARATOR);
        }

        // status labels
        if (exporter.hasText() || exporter.isCompact()) {
          // horizontal line above the status label
          String horizontalLine = "<path style=\"fill:none;stroke:#000000;stroke-width:0.13;stroke-dasharray:none;stroke-opacity:1\" d=\"M 10.0,195 H 287.0\" id=\"statushorizontalline\" />";

          writer.write(horizontalLine + LINE_SEPARATOR);

          String y = "198.5";
          String x = "12.0";
          String style = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:2.11667px;font-family:Arial, sans-serif;\"";
          String checkedBy = exporter.getTitle();
          String approvedBy = exporter.getSubtitle();

          // keys and values packed in a single line
          String text = "<text id=\"statuslabel\" " + style + " x=\"" + x + "\" y =\"" + y + "\">";
          // Each key and its value are added only when the value is non-empty. The FINAL status is
          // shown only in compact mode.
          if (checkedBy.length() > 0) {
            text += "<tspan font-weight=\"bold\">Checked By:</tspan> " + BoreholeReportWriter.escapeXml(checkedBy) + "   ";
          }
          if (approvedBy.length() > 0) {
            text += "<tspan font-weight=\"bold\">Approved By:</tspan> " + BoreholeReportWriter.escapeXml(approvedBy) + "   ";
          }
          if (exporter.isCompact()) {
            text += "<tspan font-weight=\"bold\">Status:</tspan> FINAL";
          }
          text += "</text>";

          writer.write(text + LINE_SEPARATOR);
        }

        // trial watermark
        if (LicenceStatus.isTrial()) {
          writer.write(BoreholeReportWriter.renderWatermark().toString() + LINE_SEPARATOR);
        }
      }

      writer.write(newline + LINE_SEPARATOR);
    }   /* end while */

    writer.flush();
    }
    finally {
      writer.close();
    }
    }
    finally {
      reader.close();
    }

    // convert the rendered SVG to PDF
    File renderedPdf = null;
    try {
      // The temporary SVG is deleted only after a successful conversion. If conversion throws, the
      // SVG is left in the temp folder and null is returned.
      ReportDocument.convertSvgToPdf(intermediatePathname, outputPathname);

      renderedPdf = new File(outputPathname);

      // delete the temporary SVG file
      File svg = new File(intermediatePathname);
      svg.delete();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return renderedPdf;
  }

  /**
   * Loads the main label logs (SPT, PID, Geology, Shear Vane, etc.) based on the label type.
   *
   * @param boreholeList List of Borehole objects
   * @param exporter     ImageExporter with label type information
   * @return Map of main logs keyed by borehole ID
   */
  private Map loadMainLogs(List boreholeList, ImageExporter exporter) {
    Map logs = new HashMap();
    String code = null;
    Set attrs = null;
    // This is cleared on every call, so the label types that load nothing leave no attributes from
    // a previous render.
    this.markerAttributes = null;

    // determine which log type to load based on label type
    String labelType = exporter.getLabel();
    // A null or unrecognised label type leaves the code null, and no main logs are loaded.
    if (labelType != null) {
      if (labelType.equalsIgnoreCase("NONE")) {
        // skip main logs loading for labels of none
        return logs;
      }
      else if (labelType.equalsIgnoreCase("SPT")) {
        code = "ISPT";
        attrs = new HashSet();
        this.markerAttributes = new ArrayList();
        this.markerAttributes.add("ISPT_REP");
        attrs.add("ISPT_REP");
      }
      else if (labelType.equalsIgnoreCase("PID")) {
        code = "IPID";
        attrs = new HashSet();
        this.markerAttributes = new ArrayList();
        this.markerAttributes.add("IPID_RES");
        attrs.add("IPID_RES");
      }
      else if (labelType.equalsIgnoreCase("Shear Vane")) {
        code = "IVAN";
        attrs = new HashSet();
        this.markerAttributes = new ArrayList();
        this.markerAttributes.add("IVAN_IVAN");
        attrs.add("IVAN_IVAN");
      }
      else if (labelType.equalsIgnoreCase("Geology - Full Description") || labelType.equalsIgnoreCase("Geology - Material Type")) {
        code = "GEOL";
        attrs = new HashSet();
        this.markerAttributes = new ArrayList();
        this.markerAttributes.add("GEOL_DESC");
        attrs.add("GEOL_DESC");
      }
      else if (labelType.equalsIgnoreCase("Geology - Stratum Name")) {
        code = "GEOL";
        attrs = new HashSet();
        this.markerAttributes = new ArrayList();
        this.markerAttributes.add("GEOL_GEOL");
        attrs.add("GEOL_GEOL");
      }
      else if (labelType.equalsIgnoreCase("Geology - Material + Stratum")) {
        code = "GEOL";
        attrs = new HashSet();
        this.markerAttributes = new ArrayList();

        // add geological material first, then the stratum name
        this.markerAttributes.add("GEOL_DESC");
        this.markerAttributes.add("GEOL_GEOL");

        // add to filter
        attrs.add("GEOL_DESC");
        attrs.add("GEOL_GEOL");
      }
    }

    // load the main logs for all boreholes
    if (code != null && attrs != null && !attrs.isEmpty()) {
      for (Iterator iter = boreholeList.iterator(); iter.hasNext();) {
        Borehole b = (Borehole)iter.next();

        BoreholeLog l = BoreholeReports.getIntervalLog(
          dataset, b.getLocationID(), code, attrs);
        if (l != null && l.hasMarkers()) {
          // parse log's attributes into String values
          BoreholeReports.replaceNonAsciiCharacters(l, attrs);

          // keep only the upper-case words of the geology descriptions
          if (labelType.equalsIgnoreCase("Geology - Material Type")
            || labelType.equalsIgnoreCase("Geology - Material + Stratum")) {
            Iterator it = l.getMarkers().iterator();
            while (it.hasNext()) {
              BoreholeMarker m = (BoreholeMarker)it.next();
              String description = m.getAttributeValue("GEOL_DESC");
              if (description != null) {
                // filter out non-uppercase words
                String modifiedDescription = BoreholeReportWriter
                  .extractUpperCaseWords(description);
                if (modifiedDescription != null) {
                  m.setAttributeValue("GEOL_DESC", modifiedDescription);
                }
              }
            }
          }

          logs.put(b.getLocationID(), l);
        }
      }
    }

    return logs;
  }

  /**
   * Gather the different unique attribute values for a given borehole log.
   * Returns a new set where we add these unique values.
   *
   * @param l The log whose markers we inspect
   * @param shortName The name of the attribute whose values we want to collect
   * @return A {@link java.util.Set} containing all the unique attribute values for 
   * that borehole log
   */
  private static Set collectAttributeValues(BoreholeLog l, String shortName) {
    // Always returns a new set, which is empty for a null log or a log with no markers.
    Set returnSet = new HashSet();
    if (l == null) {
      return returnSet;
    }

    if (l != null && l.hasMarkers()) {
      Iterator iter = l.getMarkers().iterator();
      while (iter.hasNext()) {
        BoreholeMarker m = (BoreholeMarker)iter.next();
        String s = m.getAttributeValue(shortName);
        if (s != null && s.trim().length() > 0) {
          // upper-case so that values differing only in case are kept once
          returnSet.add(s.toUpperCase());
        }
      }
    }

    return returnSet;
  }

  /**
   * Renders the elevation grid and the borehole logs of the cross-section.
   *
   * @param x        X position in points
   * @param y        Y position in points
   * @param width    Width in points
   * @param height   Height in points
   * @param exporter ImageExporter with rendering options
   */
  private StringBuffer renderSection(
    double x, double y, double width, double height, ImageExporter exporter) {
    System.out.println("Rendering cross-section");
    StringBuffer result = new StringBuffer();

    // extract drawing area in mm
    double left = x / 3.7795;
    double top = y / 3.7795;
    double drawWidth = width / 3.7795;
    double drawHeight = height / 3.7795;
    // Bottom is taken before the 10 mm legend allowance is removed, so a fitted elevation range
    // ends 10 mm above it and the grid may run into that band.
    double bottom = top + drawHeight;
    double legendHeight = 10.0; // in mm

    // leave 10mm of the height out when fitting the elevation range
    drawHeight = drawHeight - legendHeight;

    // determine scale
    double scale = drawHeight / (maxElevation - minBaseElevation);
    if (exporter.getScale() > 0.0) {
      scale = 1000.0 / exporter.getScale();
    }
    double scale_value = 1000.0 / scale;
    String scale_label = "1:"
      + String.format("%.0f", new Object[] {new Double(scale_value)});

    // draw diagram title
    String title = "Cross-Section";
    String captionText = exporter.getCaption();
    if (captionText != null && captionText.trim().length() > 0) {
      title = captionText.trim();
    }
    double title_x = 57.0;
    double title_y = 20.0;
    String textsvg = "<text " + titleStyle + " x=\"" + title_x
      + "\" y=\"" + title_y + "\">" + BoreholeReportWriter.escapeXml(title) + "</text>";
    result.append(textsvg + LINE_SEPARATOR);

    // draw scale label at top margin
    title_x = 189.0 + 18;
    title_y = 28.2;
    textsvg = "<text " + labelStyle + " x=\"" + title_x
      + "\" y=\"" + title_y + "\">" + scale_label + "</text>";
    result.append(textsvg + LINE_SEPARATOR);

    // get drawing area right side
    double right = left + drawWidth;

    // draw vertical elevation grid
    double elevation = maxElevation;
    int grid_no = 0;
    double step = 1.0;
    double rangemax = maxElevation - minBaseElevation;

    // use 2.0m vertical steps for ranges over 50m
    if (rangemax > 50) {
      step = 2.0;
    }
    // Lines start at the rounded-up top elevation and step down while above one metre below the
    // lowest base, so one line falls at or below the base. For example, max 13 and base 4.2 with
    // step 1 draws 13 down to 4.
    while (elevation > minBaseElevation - 1.0) {
      double yy = top + (maxElevation - elevation) * scale;

      // stop once below the drawing area
      if (yy > bottom) {
        break;
      }

      String grid = "M"
        + left
        + " " + yy
        + " "
        + "L" + (right) + " " + yy;

      // draw minor grid line rgb(128, 128, 128)
      String color = "#808080";
      String dashes = ";stroke-dasharray:0.2,1.0";

      // major grid line every 10m
      double number = elevation;
      // Elevations stay whole numbers because the start is rounded up and the step is 1 or 2, so
      // the modulus test is exact. With step 2 and an odd top elevation, no line lands on a
      // multiple of 10, so none is drawn black.
      if (number % 10.0 == 0) {
        color = "#000000";
        dashes = ";stroke-dasharray:0.4,1.0";
      }
      String style = "opacity:1;fill:none;stroke:" + color
        + ";stroke-width:0.10"
        + ";stroke-opacity:1" + dashes;

      result.append("<path" + LINE_SEPARATOR);
      result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
      result.append("d=\"" + grid + "\"" + LINE_SEPARATOR);
      result.append("id=\"grid_line_" + grid_no
        + "\" />" + LINE_SEPARATOR);

      // make vertical grid black little lines
      String vert_grid = "M" + (left - 1.0)
        + " " + yy
        + " "
        + "L" + (left + 1.0) + " " + yy;

      style = "opacity:1;fill:none;stroke:#000000;stroke-width:0.10"
        + ";stroke-opacity:1";
      result.append("<path" + LINE_SEPARATOR);
      result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
      result.append("d=\"" + vert_grid + "\"" + LINE_SEPARATOR);
      result.append("id=\"grid_line_left_tick"
        + grid_no + "\" />" + LINE_SEPARATOR);

      // print elevation value on the left of the drawing
      String label = String.format("%.1f", new Object[] {
        new Double(elevation)});

      // get text width measurement in mm for centring the numbers
      int fontSize = 6;
      double v = BoreholeReportWriter.textWidthPoints(label, fontSize)
        / 3.7795;
      // Labels are centred 6.2 mm left of the drawing edge, using the text width converted from
      // points to mm.
      double x_label = left - 6.2 - v / 2.0;

      result.append("<text " + smallLabelStyle
        + " x=\"" + x_label + "\" y=\"" + (yy + 0.6) + "\">"
        + label + "</text>" + LINE_SEPARATOR);

      // make vertical grid black little lines
      vert_grid = "M" + (right - 1.0)
        + " " + yy
        + " "
        + "L" + (right + 1.0) + " " + yy;
      style = "opacity:1;fill:none;stroke:#000000;stroke-width:0.10"
        + ";stroke-opacity:1";
      result.append("<path" + LINE_SEPARATOR);
      result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
      result.append("d=\"" + vert_grid + "\"" + LINE_SEPARATOR);
      result.append("id=\"grid_line_left_tick"
        + grid_no + "\" />" + LINE_SEPARATOR);

      // print elevation value on the right of the drawing
      double x_label2 = right + 6.5 - v / 2.0;
      result.append("<text " + smallLabelStyle
        + " x=\"" + x_label2
        + "\" y=\"" + (yy + 0.6) + "\">"
        + label + "</text>" + LINE_SEPARATOR);

      // move down the y-axis
      elevation = elevation - step;
      grid_no++;
    }

    // draw each borehole's vertical log
    int n = boreholes.size();
    // One margin is held back on each side and the logs are spread over the rest. For example, 3
    // boreholes and 200 mm give a 50 mm margin, 100 mm of usable width and log positions at
    // left+50, +100 and +150 when not spaced by chainage.
    double margin = drawWidth / (n + 1);
    drawWidth = drawWidth - margin * 2.0;

    // total chainage of the cross-section
    double chainage = ((Double)chainageOffsets.get(chainageOffsets.size() - 1))
      .doubleValue();
    double displayMetres;
    String text;
    
    String verticalExaggerationText = "NOT SCALED";
    boolean vertical = exporter.isKeepAspect();

    // horizontal scale from the chainage over the usable width,
    // shown only when the logs are spaced by chainage
    if (vertical) {
      // This is metres of chainage per 1000 mm of drawing, which is the horizontal scale
      // denominator. For example, 75 m over 100 mm gives "1:750". Against a vertical "1:200" the
      // exaggeration is 750 / 200 = 3.75.
      displayMetres = chainage * 1000.0 / drawWidth;
      verticalExaggerationText = "1:" + String.format("%.0f", new Object[] 
                                                                         {new Double(displayMetres)});
      text = "<text " + labelStyle
      + " x=\"" + (left + 1.0) + "\" y=\"" + (bottom - 1.0) + "\">Vertical Exaggeration: "
      + String.format("%.2f", new Object[] {
        new Double(displayMetres / scale_value)})
      + "</text>";
      result.append(text + LINE_SEPARATOR);
    }

    title_x = 239.5;
    title_y = 28.2;
    textsvg = "<text " + labelStyle + " x=\"" + title_x
      + "\" y=\"" + title_y + "\">" + verticalExaggerationText + "</text>";
    result.append(textsvg + LINE_SEPARATOR);

    double x_position = left + margin;
    int index = 0;
    for (Iterator iter = this.boreholes.iterator(); iter.hasNext();) {
      Borehole b = (Borehole)iter.next();

      // horizontal space of this log, proportional to the chainage
      // to the next borehole when the logs are spaced by chainage
      double spacing = margin;
      // Proportional spacing needs a non-zero total chainage. When any borehole lacks coordinates,
      // every offset is 0 and each log falls back to the even margin spacing.
      if (exporter.isKeepAspect() && index + 1 < chainageOffsets.size() && chainage > 0.0) {
        spacing = drawWidth * ((((Double)chainageOffsets.get(index + 1)).doubleValue()
          - ((Double)chainageOffsets.get(index)).doubleValue()) / chainage);
      }

      // draw the vertical reference line for the borehole
      String path = "M"
        + (x_position + 5.0)
        + " "
        + (top - 3.2)
        + " "
        + "L"
        + x_position
        + " "
        + (top - 3.2)
        + " "
        + "L"
        + x_position
        + " "
        + bottom;
      String style = "opacity:1;fill:none;stroke:#000000;stroke-width:0.10"
        + ";stroke-opacity:1";
      result.append("<path" + LINE_SEPARATOR);
      result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
      result.append("d=\"" + path + "\"" + LINE_SEPARATOR);
      result.append("id=\"bh_vert_pos_line_"
        + index + "\" />" + LINE_SEPARATOR);

      // render borehole ID above the log
      textsvg = "<text " + boldLabelStyle
        + " x=\"" + (x_position + 0.5) + "\" y=\"" + (top - 6.0) + "\">"
        + BoreholeReportWriter.escapeXml(b.getLocationID()) + "</text>";
      result.append(textsvg + LINE_SEPARATOR);

      // render borehole type below ID
      String boreholeType = b.getAttributeValueByName(
        "LOCA_TYPE", false);
      if (boreholeType == null) {
        // try secondary short-names
        boreholeType = b.getAttributeValueByName(
          "HOLE_TYPE", false);
      }
      if (boreholeType == null) {
        boreholeType = "";
      }
      if (BoreholeReports.isDynamicProbe(b)) {
        boreholeType += ": BLOW COUNT";
      }

      textsvg = "<text " + smallLabelStyle
        + " x=\"" + (x_position + 0.5) + "\" y=\"" + (top - 3.9)
        + "\">" + BoreholeReportWriter.escapeXml(boreholeType) + "</text>";
      result.append(textsvg + LINE_SEPARATOR);

      // render label type at top of log below hole type
      if (!BoreholeReports.isDynamicProbe(b)) {
        String labelTypeLegend = legendLabel(exporter.getLabel());
        String modifiedLt = "<text " + labelStyle
          + " x=\"" + (x_position + 0.5) + "\" y=\""
          + (top - 0.8) + "\">" + labelTypeLegend + "</text>";
        result.append(modifiedLt + LINE_SEPARATOR);
      }

      // print chainage along x-axis
      double chainageOffset = (Double)chainageOffsets.get(index);
      text = "<text " + smallLabelStyle
      + " x=\"" + (x_position + 0.5) + "\" y=\""
      + (bottom + 3.0) + "\">"
      + String.format("%.2f", new Object[] {
        new Double(chainageOffset)}) + "m</text>";
      result.append(text + LINE_SEPARATOR);

      // print borehole's surface elevation along x-axis
      text = hasValidElevation(b) ? String.format("%.2f",
        new Object[] {new Double(getSurfaceElevation(b))}) + "m"
          : "N/A";
        text = "<text " + smallLabelStyle
        + " x=\"" + (x_position + 0.5) + "\" y=\""
        + (bottom + 8.0) + "\">"
        + text + "</text>";
        result.append(text + LINE_SEPARATOR);

        // render blow count plot for borehole if given
        if (BoreholeReports.isDynamicProbe(b)) {
          BoreholeLog l = (BoreholeLog)blowCountLogs
            .get(b.getLocationID());
          if (l != null && l.hasMarkers()) {
            // 0 meters is according to surface
            double zeroLevel = top + (maxElevation
              - getSurfaceElevation(b)) * scale;
            Iterator iterator = l.getMarkers().iterator();
            while (iterator.hasNext()) {
              // find the start and end of the bar by getting its depth (point 0)
              // and increment to get end of bar/log interval
              BoreholeMarker m = (BoreholeMarker)iterator.next();
              double depth = m.getDepth();
              // The default bar height is 0.1 m. DPRB_INC is read in mm, so 200 becomes 0.2 m.
              double thickness = 0.1;
              String increment = m
              .getAttributeValue("DPRB_INC");
              if (increment != null) {
                try {
                  Double dValue = Double.valueOf(increment);
                  thickness = dValue.doubleValue();

                  // convert thickness from mm to metres
                  thickness = thickness / 1000.0;
                }
                catch (NumberFormatException ex) {
                  ex.printStackTrace();
                }
              }
              double start = zeroLevel + depth * scale;
              double end = zeroLevel + (depth + thickness)
              * scale;

              // determine blowcount thickness and color
              double blows = 0;
              String blowcountAsString = m
              .getAttributeValue("DPRB_BLOW");
              if (blowcountAsString != null) {
                try {
                  // Only whole numbers parse. A value such as "12.5" leaves blows at 0 and no bar
                  // is drawn.
                  Integer iValue = Integer
                  .valueOf(blowcountAsString);
                  blows = iValue.intValue();
                }
                catch (NumberFormatException ex) {
                  ex.printStackTrace();
                }
              }

              // bar width scales with the blow count, full column width at 50 blows
              double symbol_w = blowSymbolSize
              * (blows / 50.0);

              // draw blowcount bar if we have one
              if (blows > 0) {
                // light gray unless colours are enabled
                Color fillColor = Color.LIGHT_GRAY;
                if (exporter.isVisible()) {
                  fillColor = ScaleBar.blowColor(blows);
                }
                String svg = BoreholeReportWriter
                .rectangleSvg(
                  x_position,
                  start,
                  symbol_w,
                  end - start,
                  fillColor,
                  Color.BLACK,
                  null, 1.0);
                result.append(svg + LINE_SEPARATOR);
              }
            }  /* end while */

            // draw the five blow count grid tracks
            String color = "#808080";
            String dashes = ";stroke-dasharray:0.2,1.0";
            // Five tracks 3 mm apart are labelled 10 to 50 at the top and bottom, matching the
            // 50-blow full width.
            double incValue = blowSymbolSize / 5.0; // 5 tracks
            double incPos = x_position + incValue;
            for (int i = 0; i < 5; i++, incPos = incPos + incValue) {
              path = "M" + incPos + " " + top + " " + "L" + incPos + " " + (bottom);

              style = "opacity:1;fill:none;stroke:" + color
              + ";stroke-width:0.10"
              + ";stroke-opacity:1" + dashes;
              result.append("<path" + LINE_SEPARATOR);
              result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
              result.append("d=\"" + path + "\"" + LINE_SEPARATOR);
              result.append("id=\"dp_grid_line\" />" + LINE_SEPARATOR);

              textsvg = "<text " + smallLabelStyle
              + " x=\"" + (incPos - 1.0) + "\" y=\""
              + (top - 0.5) + "\">"
              + ((i + 1) * 10) + "</text>";
              result.append(textsvg + LINE_SEPARATOR);
              textsvg = "<text " + smallLabelStyle + " x=\"" + (incPos - 1.0) + "\" y=\""
              + (bottom - 0.5) + "\">"
              + ((i + 1) * 10) + "</text>";
              result.append(textsvg + LINE_SEPARATOR);
            }
          }
        }
        else {
          // render geology log if given
          BoreholeLog l = (BoreholeLog)geologyLogs
          .get(b.getLocationID());
          if (l != null && l.hasMarkers()) {
            // 0 meters is according to surface
            double zeroLevel = top
              + (maxElevation - getSurfaceElevation(b))
              * scale;

            // y position of the last depth label drawn
            double labelY = 0;
            Iterator iterator = l.getMarkers().iterator();
            while (iterator.hasNext()) {
              // find the start and end of the bar by getting its depth (point 0)
              // and offset (thickness) to get end of bar
              BoreholeMarker m = (BoreholeMarker)iterator.next();
              if (!(m instanceof BoreholeInterval)) {
                continue; // skip
              }
              BoreholeInterval intr = (BoreholeInterval)m;
              double thickness = intr.getThickness();
              double thicknessScaled = thickness * scale;

              // determine color of fill, using white
              // if the material legend attribute is not found
              String geologyLegend = m.getAttributeValue("GEOL_LEG");
              // The canonical code is passed with the rectangle, presumably to tie it to a legend
              // pattern definition.
              String labelIdentifier = PatternUtil.canonicalCode(geologyLegend);
              Color fillColor = Color.WHITE;
              if (exporter.isVisible()) {
                try {
                  // Colour comes from the legend code read as an integer. A missing or non-numeric
                  // code keeps the white fill.
                  Integer iValue = Integer.valueOf(m
                  .getAttributeValue("GEOL_LEG"));
                  fillColor = ColorPalette.colourForCode(iValue
                  .intValue());
                }
                catch (Exception e) {
                  // ignore this error
                }
              }

              // render the section in the correct color
              String svg = BoreholeReportWriter.rectangleSvg(
                x_position - 5.0,
                zeroLevel, 5.0,
                thicknessScaled, fillColor, Color.BLACK,
                labelIdentifier, 1.0);
              result.append(svg + LINE_SEPARATOR);

              // render the base depth of each stratum only if so directed,
              // skipping labels that would overlap the previous one
              double labelTop;
              // The assignment to labelTop runs only when centring is on, because of the
              // short-circuit. A label is drawn only if it lies more than 1.5 mm below the last
              // one drawn, so thin strata do not stack overlapping depths.
              if (exporter.isCentered()
                && (labelTop = zeroLevel + thicknessScaled + 0.6) > labelY + 1.5) {
                String depthLabel = String.format("%.2f", new Object[]
                                                          {new Double(intr.getBase())});
                double labelWidth = BoreholeReportWriter.textWidthPoints(depthLabel, 6)
                / 3.7795;

                // shift the label left of the backfill column if shown
                double backfillOffset = 0.0;
                if (exporter.isShadowed()) {
                  backfillOffset = 5.0;
                }
                result.append("<text " + smallLabelStyle + " x=\""
                + (x_position - 5.1 - labelWidth - backfillOffset) + "\" y=\"" + labelTop
                + "\">" + depthLabel + "</text>" + LINE_SEPARATOR);
                labelY = labelTop;
              }

              // move to the next stratigraphic layer
              zeroLevel = zeroLevel + thicknessScaled;
            }
          }

          // draw piping alongside the boreholes if asked to do so
          // this is done only for geological boreholes where pipe
          // logs are given
          BoreholeLog pipeLog;
          if (exporter.isPrintable()
          && (pipeLogs != null &&
            (pipeLog = (BoreholeLog)pipeLogs.get(b.getLocationID() + ""))
            != null
              && pipeLog.hasMarkers())) {
            System.out.println(b.getLocationID()
            + " >>> Rendering pipe(s)!");

            // group the pipe intervals by pipe name
            IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog)pipeLog;
            Map pipeGroups = new HashMap();

            // get the different unique pipe refs for the intervals given
            String foundPipeRef = null;
            Set pipeNames = new HashSet();
            Iterator iterator = iLog.getMarkers().iterator();
            while (iterator.hasNext()) {
              BoreholeInterval interval = (BoreholeInterval)iterator
              .next();

              // use the name in the attributes list if any
              foundPipeRef = interval.getAttributeValue("PIPE_REF");
              if (foundPipeRef == null
              || foundPipeRef.trim().equalsIgnoreCase("")) {
                foundPipeRef = "Pipe0";
              }

              // Names are upper-cased so that refs differing only in case form one pipe. Intervals
              // without a ref share the group "PIPE0".
              pipeNames.add(foundPipeRef.toUpperCase());
            }

            // prepare a group for each of the unique pipe names
            for (Iterator it = pipeNames.iterator(); it.hasNext();) {
              String pipeName = (String)it.next();
              pipeGroups.put(pipeName, new ArrayList());
            }

            // make pipe groups mapped to their respective intervals
            iterator = iLog.getMarkers().iterator();
            while (iterator.hasNext()) {
              BoreholeInterval interval = (BoreholeInterval)iterator
              .next();

              // ensure upper depth is not below the base depth
              if (interval.getBase() < interval.getTop()) {
                interval.setBase(interval.getTop());
              }

              // pipe name is optional for intervals
              foundPipeRef = interval.getAttributeValue("PIPE_REF");
              if (foundPipeRef == null
              || foundPipeRef.trim().equalsIgnoreCase("")) {
                foundPipeRef = "Pipe0";
              }

              // get items of interest
              List pipePartition = (List)pipeGroups.get(foundPipeRef
              .toUpperCase());
              if (pipePartition == null) {
                pipePartition = new ArrayList();
              }
              pipePartition.add(interval);
            }  // end while

            // split the 5mm geology column into equal slots, one pipe in every other slot
            double partition = 5.0 / ((pipeGroups.size() << 1) + 1);
            double pipeX = x_position - 5.0;
            double pipeXModifier = pipeX + partition;
            double pipeY;

            // place here the pipe group names in a sorted list (ascending/alphabetically)
            List pipeGroupNames = new ArrayList();
            pipeGroupNames.addAll(pipeGroups.keySet());
            // Sorting fixes the left-to-right order of pipe slots by name.
            Collections.sort(pipeGroupNames);

            // loop through pipe groups in ascending order
            for (Iterator it = pipeGroupNames.iterator(); it.hasNext();) {
              String pipeGroupName = (String)it.next();
              System.out.println("Rendering a pipe!");

              // 0 meters is according to surface
              List pipes = (List)pipeGroups.get(pipeGroupName);
              // Each pipe restarts at the hole's surface. Its intervals are stacked by thickness
              // from there, not placed at their own top depths.
              pipeY = top
              + (maxElevation - getSurfaceElevation(b)) * scale;

              // draw each pipe interval of this pipe group
              iterator = pipes.iterator();
              while (iterator.hasNext()) {
                BoreholeInterval pm = (BoreholeInterval)iterator.next();

                // log height is thickness times scale
                System.out.println("Drawing pipe interval from "
                + pm.getTop() + " to " + pm.getBase());
                double thickness = pm.getThickness();
                double logHeight = thickness * scale;

                // all pipes are drawn in white
                String pipeTypeLabel = pm.getAttributeValue("PIPE_TYPE");
                String labelIdentifier = PatternUtil
                .canonicalCode(pipeTypeLabel);

                String svg = BoreholeReportWriter.rectangleSvg(
                  pipeXModifier, pipeY,
                  partition,
                  logHeight, Color.WHITE, Color.BLACK,
                  labelIdentifier, 1.0);
                result.append(svg + LINE_SEPARATOR);

                // increase the y position to location below last pipe interval rendered
                pipeY = pipeY + logHeight;
              }  // end inner while for pipe intervals

              // move to the next pipe slot
              pipeXModifier = pipeXModifier + partition * 2.0;
            }   // end outer loop for pipe groups
          }

        }

        // draw backfill alongside the boreholes if asked to do so
        BoreholeLog backfillLog;
        double backfillMargin = 0.0;
        double backfillYModifier = 0.0;
        if (exporter.isShadowed() && this.backfillLogs != null) {
          // add a margin for backfill here
          backfillMargin = 5.0;
          backfillYModifier = 0.0;
          if ((backfillLog = (BoreholeLog)backfillLogs.get(b.getLocationID()))
          != null
          && backfillLog.hasMarkers()) {
            // 0 meters is according to surface
            backfillYModifier = top
            + (maxElevation - getSurfaceElevation(b)) * scale;
  
            // render "backfill text at the top" here
            text = "<text "
            + smallLabelStyle + " x=\"" + (x_position - 7.0)
            + "\" y=\"" + (backfillYModifier - 1.0) + "\" transform=\"rotate(270, "
            + (x_position - 7.0) + ", " + (backfillYModifier - 1) + ")\">"
            + "BACKFILL" + "</text>";
            result.append(text + LINE_SEPARATOR);
  
            // draw each marker in the ordinary sequence
            Iterator iterator = backfillLog.getMarkers()
            .iterator();
            while (iterator.hasNext()) {
              // find the start and end of the bar by getting its depth (point 0)
              // and offset (thickness) to get end of bar
              BoreholeMarker m = (BoreholeMarker)iterator.next();
              if (!(m instanceof BoreholeInterval)) {
                continue; // skip
              }
              BoreholeInterval intr = (BoreholeInterval)m;
              double thickness = intr.getThickness();
              double logHeight = thickness * scale;
  
              // determine color of fill, using white if the material legend attribute is not found
              String geologyLegend = m.getAttributeValue("BKFL_LEG");
              String labelIdentifier = PatternUtil.canonicalCode(geologyLegend);
              Color fillColor = Color.WHITE;
              if (exporter.isVisible()) {
                try {
                  Integer iValue = Integer.valueOf(m
                  .getAttributeValue("BKFL_LEG"));
                  fillColor = ColorPalette.colourForCode(iValue
                  .intValue());
                }
                catch (Exception e) {
                  // ignore this error
                }
              }
  
              // render the backfill color
              String svg = BoreholeReportWriter.rectangleSvg(
                x_position - 10.0, backfillYModifier, 5.0,
                logHeight, fillColor, Color.BLACK, labelIdentifier, 1.0);
              result.append(svg + LINE_SEPARATOR);
  
              // increase the backfill y position to location below last interval rendered
              backfillYModifier = backfillYModifier + logHeight;
            }
          }
        }

        // render labels log if given
        BoreholeLog l = (BoreholeLog)mainLogs
        .get(b.getLocationID());
        if (l != null && l.hasMarkers()) {
          // 0 meters is according to surface
          double borehole_elevation = getSurfaceElevation(b);

          // bottom of the previous text, used to avoid overlapping texts
          ValueHolder vPrevBottom = null; 
          String previousText = null;

          // now get next marker and render it
          Iterator iterator = l.getMarkers().iterator();
          while (iterator.hasNext()) {
            BoreholeMarker m = (BoreholeMarker)iterator.next();
            // The selected attribute values are joined with spaces. Missing values are left out.
            String dataValue = "";

            // combine the values of the selected attributes into one line
            if (markerAttributes != null) {
              for (Iterator it = markerAttributes.iterator(); it.hasNext();) {
                String attribute = (String)it.next();
                String attrValue = m.getAttributeValue(attribute);
                if (attrValue != null) {
                  dataValue += attrValue + " ";
                }
              }
            }

            // add units of measurement for shear vane values where appropriate
            dataValue = dataValue.trim();
            if (dataValue.length() > 0
            && legendLabel(exporter.getLabel()).equalsIgnoreCase("SHEAR VANE")) {
              dataValue += " (kPa)";
            }

            if (dataValue != null && dataValue.trim().length() > 0) {
              dataValue = BoreholeReportWriter
              .escapeXml(dataValue);

              // skip geology labels repeating the previous one
              if (legendLabel(exporter.getLabel())
              .equalsIgnoreCase("GEOL")
              && dataValue.equalsIgnoreCase(previousText)) {
                continue;
              }

              // draw word-wrap labels against the top of intervals,
              // or their depth for point-based measurements
              previousText = dataValue;
              double ypos = m.getDepth();
              if (m instanceof BoreholeInterval) {
                BoreholeInterval interval = (BoreholeInterval)m;
                ypos = interval.getTop();
              }

              // This converts depth below this hole's surface into drawing y, plus 1 mm. For
              // example, depth 2 m with the surface 3 m below the top at 5 mm/m gives top + 26 mm.
              double pos_y = top + (maxElevation
                - (borehole_elevation - ypos)) * scale + 1.0;
              // The column width left for the label text is turned back from mm into template
              // units. The spacing excludes the 10 mm reserved for the geology and backfill
              // columns.
              double pos_x = (spacing - 10.0) * 3.7795;

              // height of the text window: 5mm for point-based measurements,
              // else the scaled interval thickness but at least 5mm
              double interval_thickness = 5.0;
              if (m instanceof BoreholeInterval) {
                BoreholeInterval interval = (BoreholeInterval)m;
                double thickness = interval.getThickness();
                interval_thickness = thickness * scale;

                // constrain the minimum size of any window in which we draw text
                interval_thickness = Math.max(interval_thickness, 5);
              }

              // start the text 1.75mm above its position, or 2mm above
              // the bottom of the previous text if that is lower
              double textY = pos_y - 1.75;
              // The holder filled by the previous wrapTextSvg call keeps wrapped text from running
              // into the next label: the new text starts no higher than 2 mm above the previous
              // text's bottom.
              if (vPrevBottom != null && vPrevBottom.getValue() - 2.0 > textY) {
                textY = vPrevBottom.getValue() - 2.0;
              }
              // The text window height is converted back into template units. At the 5 mm minimum
              // this is 18.9.
              double textWidth = interval_thickness * 3.7795;
              String style2 = smallLabelStyle;
              vPrevBottom = new ValueHolder(-1.0);
              String svg = BoreholeReportWriter.wrapTextSvg(dataValue,
                style2, style2, pos_x, x_position + 0.5, textY, vPrevBottom,
                textWidth, false, null, 6, false);
              result.append(svg + LINE_SEPARATOR);
            }
          }  /* end while */
        }

        // draw water levels if this is a licensed copy,
        // to the left of everything else drawn for the borehole
        BoreholeLog waterLog;
        PickBasedBoreholeLog water_real_log;
        if (exporter.isLicensed() &&
          (water_real_log = BoreholeReports.keepLatestWaterReadings((PickBasedBoreholeLog)
            (waterLog = (BoreholeLog)waterLogs
              .get(b.getLocationID()))))
              != null && water_real_log.hasMarkers()) {
          double surfaceElevation = getSurfaceElevation(b);
          Iterator iterator = water_real_log.getMarkers()
          .iterator();

          // draw any markers in the current water log
          int markers = 0;
          while (iterator.hasNext()) {
            // get next marker
            markers += 1;
            BoreholeMarker marker = (BoreholeMarker)iterator.next();

            try {
              double strike = marker.getDepth();
              // A missing or non-numeric WSTD_POST leaves -1, and the second symbol is skipped.
              double strikePostRecovery = -1.0;
              try {
                // get post-recovery depth if any
                Double value = Double.valueOf(marker.getAttributeValue("WSTD_POST"));
                // Any failure here leaves the post-recovery depth unset. Any failure in drawing
                // one marker is printed and the next marker is still drawn.
                strikePostRecovery = value.doubleValue();
              }
              catch (Exception ex) {
                // no post-recovery depth
              }

              // draw the strike and any post-recovery depth
              double symbolX = x_position
              - 12.0 - backfillMargin;
              double barSymbolSize = 1.5;
              double depth = 0.0;
              for (int i = 0; i < 2; i++) {
                if (i == 0) {
                  depth = strike;
                }
                else {
                  depth = strikePostRecovery;

                  // don't attempt to draw a missing post-recovery depth
                  if (depth < 0) {
                    continue;
                  }
                }

                // draw the inverted triangle that signifies water
                double symbolY = top + (maxElevation - (surfaceElevation - depth)) * scale;
                // Inverted triangle 1.5 mm wide: the top edge is 1.5 mm above the level and the
                // apex 0.15 mm above it. The baseline drawn next marks the level itself.
                path = "M"
                  + symbolX
                  + " "
                  + (symbolY - barSymbolSize)
                  + " "
                  + "L"
                  + (symbolX + barSymbolSize)
                  + " "
                  + (symbolY - barSymbolSize)
                  + " "
                  + "L"
                  + (symbolX + barSymbolSize / 2)
                  + " "
                  + (symbolY - barSymbolSize
                    / 10) + " Z";

                // render the triangle symbol, filled for post-recovery
                result.append("<g id=\"watersymbols_" + markers + "\">" + LINE_SEPARATOR);
                result.append("<path" + LINE_SEPARATOR);
                if (i == 0) {
                  style = "opacity:1;fill:none;stroke:#000000;stroke-width:0.15"
                  + ";stroke-opacity:1";
                  result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
                }
                else {
                  style = "opacity:1;fill:#000000;stroke:#000000;stroke-width:0.15"
                  + ";stroke-opacity:1";
                  result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
                }
                result.append("d=\"" + path + "\"" + LINE_SEPARATOR);
                result.append("id=\"waterstriketriangle\" />" + LINE_SEPARATOR);

                // draw the baseline under the triangle
                path = "M" + symbolX + " " + (symbolY) + " " +
                "L" + (symbolX + barSymbolSize) + " " + (symbolY);
                result.append("<path" + LINE_SEPARATOR);
                style = "opacity:1;fill:none;stroke:#000000;stroke-width:0.15"
                + ";stroke-opacity:1";
                result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
                result.append("d=\"" + path + "\"" + LINE_SEPARATOR);
                result.append("id=\"watersymbolbaseline\" />" + LINE_SEPARATOR);

                // draw connector back to the strike depth for the post-recovery symbol
                if (i == 1) {
                  double strikeY = top + (maxElevation - (surfaceElevation - strike)) * scale;
                  // A bracket 1 mm to the left links the post-recovery level to the strike level.
                  path = "M"
                    + symbolX
                    + " "
                    + symbolY
                    + " "
                    + "L"
                    + (symbolX - 1.0)
                    + " "
                    + symbolY
                    + " "
                    + "L"
                    + (symbolX - 1.0)
                    + " "
                    + strikeY
                    + " "
                    + "L"
                    + symbolX + " " + strikeY;

                  result.append("<path" + LINE_SEPARATOR);
                  style = "opacity:1;fill:none;stroke:#000000;stroke-width:0.15"
                  + ";stroke-opacity:1";
                  result.append("style=\"" + style + "\"" + LINE_SEPARATOR);
                  result.append("d=\"" + path + "\"" + LINE_SEPARATOR);
                  result.append("id=\"waterconnector\" />"
                    + LINE_SEPARATOR);
                }
                result.append("</g>" + LINE_SEPARATOR);
              }
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }   /* end while */
        }

        // advance to next borehole
        x_position = x_position + spacing;
        index = index + 1;
    }

    return result;
  }

  /**
   * Gives the general codes for each label type, used in the borehole captions.
   *
   * @param label Label type to map to its code
   * @return The code of the label type, or empty string if not recognised
   */
  private static String legendLabel(String label) {
    // Null, blank, NONE and unrecognised label types all give an empty caption. All four geology
    // label types map to GEOL.
    if (label == null || label.trim().length() <= 0) {
      return "";
    }

    label = label.trim();
    if (label.equalsIgnoreCase("NONE")) {
      return "";
    }
    else if (label.equalsIgnoreCase("SPT")) {
      return "SPT";
    }
    else if (label.equalsIgnoreCase("PID")) {
      return "PID";
    }
    else if (label.equalsIgnoreCase("Shear Vane")) {
      return "SHEAR VANE";
    }
    else if (label.equalsIgnoreCase("Geology - Full Description")
    || label.equalsIgnoreCase("Geology - Material Type")
    || label.equalsIgnoreCase("Geology - Material + Stratum")
    || label.equalsIgnoreCase("Geology - Stratum Name")) {
      return "GEOL";
    }
    return "";
  }

  /**
   * Renders a legend for the cross-section.
   * Displays colored rectangles for lithology codes found in the logs.
   *
   * @param x        X position in points
   * @param y        Y position in points
   * @param w        Width in points
   * @param h        Height in points
   * @param exporter ImageExporter with rendering options
   */
  private StringBuffer renderLegend(
    double x, double y, double w, double h, ImageExporter exporter) {
    StringBuffer result = new StringBuffer();
    double X = x / 3.7795;
    double Y = y / 3.7795;
    double W = w / 3.7795;
    double H = h / 3.7795;

    // each legend entry takes 1/8th of the legend width,
    // the legend is 3 rows high
    double perBlockWidth = W / (8.0);
    double perBlockHeight = H / (3.0);
    double textX = X, textY = Y;

    // for each lithology, use a color-coded labeled box
    if (this.legendCodes != null) {
      // print unique codes in alphabetical order
      Set codes = new HashSet();
      Iterator i = legendCodes.iterator();
      while (i.hasNext()) {
        String loopBackfillLegend = "";
        String code = (String)i.next();

        // convert codes to standard form
        loopBackfillLegend = code;
        String legendIdentifier = PatternUtil
        .canonicalCode(loopBackfillLegend);
        if (legendIdentifier != null) {
          codes.add(legendIdentifier);
        }
      }

      // sort the legend entries
      java.util.List legendList = new ArrayList();
      legendList.addAll(codes);
      Collections.sort(legendList);
      for (Iterator it = legendList.iterator(); it.hasNext();) {
        String loopBackfillLegend = (String)it.next();
        String code = PatternUtil.canonicalCode(loopBackfillLegend);

        // determine color of each legend item
        Color c = Color.WHITE;
        if (exporter.isVisible()) {
          try {
            Integer ivalue = Integer.valueOf(loopBackfillLegend);
            c = ColorPalette.colourForCode(ivalue.intValue());
          }
          catch (Exception e) {
            // keep default 
          }
        }

        // get description of legend, or use the key if none is found
        String description = PatternUtil
        .soilDescription(loopBackfillLegend);
        if (description == null || description.trim().length() <= 0) {
          description = loopBackfillLegend;
        }

        // draw a colored rectangle and its label
        double rectHeight = perBlockHeight - 2.0;

        String svg = BoreholeReportWriter.rectangleSvg(textX,
          textY + 1.0,
          rectHeight,
          rectHeight, c, Color.BLACK, code, 1.0);
        result.append(svg + LINE_SEPARATOR);

        // draw geology label code
        String labelSvg = "<text " + labelStyle + " x=\""
        + (textX + rectHeight + 0.5) + "\" y=\""
        + (textY + 1.0 + rectHeight / 2.0)
        + "\">" + description + "</text>";
        result.append(labelSvg + LINE_SEPARATOR);

        // advance up to next row
        if (textX + perBlockWidth * 2.0 > X + W) {
          textX = X;
          textY = textY + perBlockHeight;
        }
        else {
          textX = textX + perBlockWidth;
        }
      }
    }

    // note that pipe details are left out when not drawn
    if (!exporter.isPrintable()) {
      double y_position = 198.5;
      double x_position = 257.16501;
      String style = smallLabelStyle;
      String text = "<text id=\"disclaimerlabel\" " + style 
      + " x=\"" + x_position + "\" y =\"" + y_position + "\">"
      + "Pipe / Installation Details Omitted" + "</text>";
      result.append(text);
    }

    return result;
  }

  /**
   * Retrieves the surface elevation of a borehole.
   *
   * @param b Borehole to get its surface elevation
   * @return Surface elevation of the borehole, or 0.0 if missing or not valid
   */
  private static double getSurfaceElevation(Borehole b) {
    if (b == null) {
      return 0.0;
    }
    // elevations outside the valid range count as 0.0
    if (hasValidElevation(b)) {
      return b.getZ();
    }
    return 0.0;
  }

  /**
   * Determines whether the borehole has a valid elevation.
   *
   * @param b Borehole
   * @return True if the Z value lies between -11000 and 8850 (exclusive), false otherwise
   */
  private static boolean hasValidElevation(Borehole b) {
    // highest mountain on earth at 8850m, lowest depression at ~11,000m
    if (b.getZ() > -11000.0 && b.getZ() < 8850.0) {
      return true;
    }
    return false;
  }

}
