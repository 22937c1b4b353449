/*
 * Writes a borehole dataset as CSV files in one folder: a collar file, a geometry file and one
 * property file per table of the dataset. The export method opens every writer first, writes each
 * table's heading and rows, then hands the same writers to writeBoreholeLog for each borehole,
 * which adds collar, geometry and GEOL marker rows. writeMeasurementsAsIs and
 * writeMeasurementsAsDisks fill the FROM/TO pair of each table row. addGEOLTable has to run before
 * file names are built so that GEOL gets its own property file. All writers are flushed at the end
 * and closed in the finally block.
 */
package uk.ac.draviren.squirrel.api.io.geovisionary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Class for writing a BoreholeDataset in the CSV format used by Geovisionary
 */
public class OmniholeExporter {

  /**
   * Exports a BoreholeDataset into a format that can be imported by the
   * OMNIHole program.
   * 
   * @param outputFolderPath
   *                - where to write the datafiles too
   * @param bds
   *                - the BoreholeDataset to be written out
   * @param exportAsDisks
   *                - whether the imported markers should be written as
   *                "Disks", i.e. one point in the middle of the layer with a
   *                defined thickness
   * @param discThickness
   *                - If writing out as disks then this allows the user to
   *                specify the disc thickness
   * @param exportAsBases
   *                - Export data as bases instead of tops
   */
  public static void exportBoreholesToOmniHoleCSV(String outputFolderPath,
      BoreholeDataset bds, boolean exportAsDisks, double discThickness,
      boolean exportAsBases, boolean skipNullValues) {
    // With no boreholes or no output path, only a message is printed and no file is written.
    List<Borehole> boreholes = bds.getBoreholes();
    if (boreholes == null || outputFolderPath == null
        || boreholes.size() == 0) {
      System.err.println("Some passed in values are null for the export");
    } else {
      // The list is later extended with GEOL by addGEOLTable, so every loop over it below also
      // covers GEOL.
      List<String> tables = bds.getTableManager().getTableNames();
      // GEOL must exist because writeBoreholeLog writes every log marker into the GEOL writer and
      // reads the GEOL column names.
      if (!tables.contains("GEOL")) {
        addGEOLTable(tables, bds);
      }
      // The result of mkdirs is not checked; if the folder cannot be made, the FileWriter below
      // throws and the IOException is rethrown unchecked.
      File outDir = new File(outputFolderPath);
      outDir.mkdirs();

      String collarFile = outputFolderPath + File.separator + "DrillHole.csv";
      String geomFile = outputFolderPath + File.separator + "Geometry.csv";
      // Each table maps to "Property_<name>.csv" in the output folder, e.g. table GEOL in folder
      // out gives out/Property_GEOL.csv.
      Map<String, String> propFiles = new HashMap<String, String>();
      Map<String, BufferedWriter> propBuffers = new HashMap<String, BufferedWriter>();
      for (String tableName : tables) {
        propFiles.put(tableName,
            outputFolderPath + File.separator + "Property_" + tableName + ".csv");
      }
      String lineSeparator = System.getProperty("line.separator");

      BufferedWriter collarBuff = null;
      BufferedWriter geomBuff = null;

      try {
        collarBuff = new BufferedWriter(new FileWriter(collarFile));
        geomBuff = new BufferedWriter(new FileWriter(geomFile));
        // Writers are opened for all tables before any writing; if one fails to open, the finally
        // block closes those already in the map.
        for (String tableName : tables) {
          String propFile = propFiles.get(tableName);
          BufferedWriter propBuff = new BufferedWriter(
              new FileWriter(propFile));
          propBuffers.put(tableName, propBuff);
        }

        // write headers
        // HOLEID,EPSG_CODE,ProjectCode,StartPointType,CasingDepth_m,Comments,URL
        collarBuff.write("HOLEID,EPSG_CODE,ProjectCode,StartPointType,CasingDepth_m,Comments,URL" + lineSeparator);
        geomBuff.write("HOLEID,START_X,START_Y,START_Z,END_X,END_Y,END_Z" + lineSeparator);

        for (String tableName : tables) {
          // The first three headings are filled in each row by the location id and the FROM/TO
          // pair from the measurement writers.
          StringBuffer propHeadings = new StringBuffer("HOLEID,FROM,TO");
          for (String s : bds.getTableManager().getTable(tableName)
              .getColumnNamesAsArray()) {
            // The LOCATION ID alias column, if any, is not headed. HOLEID,
            // FROM, TO and the FROM/TO alias columns are left out because the first three headings
            // already cover them.
            if (bds.getTableManager().getTable(tableName)
                .getColumnByAlias("LOCATION ID") == null || !s
                    .equalsIgnoreCase(bds.getTableManager().getTable(tableName)
                        .getColumnByAlias("LOCATION ID").getName())) {
              // Names are compared ignoring case, so a column called "from" is also left out.
              if (!s.equalsIgnoreCase("HOLEID") && !s.equalsIgnoreCase("FROM")
                  && !s.equalsIgnoreCase("TO")) {
                // Alias columns are excluded only when both FROM and TO aliases exist. Example:
                // columns BH, TOP, BASE, LITH with BH aliased LOCATION ID, TOP aliased FROM and
                // BASE aliased TO give the heading HOLEID,FROM,TO,LITH.
                if (bds.getTableManager().getTable(tableName)
                    .getColumnByAlias("FROM") != null
                    && bds.getTableManager().getTable(tableName)
                        .getColumnByAlias("TO") != null) {
                  if (!s.equalsIgnoreCase(bds.getTableManager()
                      .getTable(tableName).getColumnByAlias("FROM").getName())
                      && !s.equalsIgnoreCase(
                          bds.getTableManager().getTable(tableName)
                              .getColumnByAlias("TO").getName())) {
                    propHeadings.append("," + s);
                  }
                } else {
                  propHeadings.append("," + s);
                }
              }
            }
          }
          propHeadings.append(lineSeparator);
          propBuffers.get(tableName).write(propHeadings.toString());

          // The last depth is tracked per hole and reset to 0 whenever the location id changes, so
          // carried-over depths only follow through rows that are grouped by hole.
          double prevDepth = 0;
          String currentID = "";

          for (Row r : bds.getTableManager().getTable(tableName).getData()) {
            propHeadings = new StringBuffer("");
            String id = r.getValue(bds.getTableManager().getTable(tableName)
                .getColumnByAlias("LOCATION ID"));
            if (id != null) {
              if (!id.equals(currentID)) {
                prevDepth = 0;
                currentID = id;
              }
            }
            // A null id is appended as the text "null".
            propHeadings.append(id);
            // The disk layout is used only for the GEOL table; every other table keeps its own
            // FROM/TO values.
            if (tableName.equals("GEOL") && exportAsDisks) {
              writeMeasurementsAsDisks(r, bds, tableName, propHeadings,
                  discThickness, exportAsBases);
            } else {
              // The returned depth becomes the fallback for the next row of the same hole.
              prevDepth = writeMeasurementsAsIs(r, bds, tableName, prevDepth, propHeadings);
            }
            for (String s : bds.getTableManager().getTable(tableName)
                .getColumnNamesAsArray()) {
              // Data columns here are excluded by comparing column objects with the LOCATION ID,
              // FROM and TO alias columns, not by literal names.
              if (!bds.getTableManager().getTable(tableName).getColumnByName(s)
                  .equals(bds.getTableManager().getTable(tableName)
                      .getColumnByAlias("LOCATION ID")) &&
                  !bds.getTableManager().getTable(tableName).getColumnByName(s)
                      .equals(bds.getTableManager().getTable(tableName)
                          .getColumnByAlias("FROM"))
                  && !bds.getTableManager().getTable(tableName)
                      .getColumnByName(s)
                      .equals(bds.getTableManager().getTable(tableName)
                          .getColumnByAlias("TO"))) {
                // The no-data value comes from the first borehole and is applied to every table
                // and row. Example: NO_DATA_VALUE -999 and cell "-999.0" compare equal as numbers,
                // so the field is written empty.
                String nullVal = bds.getBoreholes().get(0)
                    .getAuxiliaryAttributes()
                    .getAttributeValue("NO_DATA_VALUE");
                String value = r.getValue(s);
                try {
                  double nv = Double.valueOf(nullVal);
                  double av = Double.valueOf(value);
                  if (nv == av) {
                    propHeadings.append(",");
                  } else {
                    propHeadings.append("," + value);
                  }
                } catch (Exception e) {
                  propHeadings.append("," + value);
                }
              }
            }
            propHeadings.append(lineSeparator);
            propBuffers.get(tableName).write(propHeadings.toString());
          }
        }

        // add the data for each borehole to the output streams
        for (Borehole bh : boreholes) {
          writeBoreholeLog(bds, bh, propBuffers, exportAsDisks, discThickness,
              exportAsBases, tables, collarBuff, geomBuff, lineSeparator);
        }

        collarBuff.flush();
        geomBuff.flush();
        for (String tableName : tables) {
          propBuffers.get(tableName).flush();
        }

      } catch (IOException e) {
        // The IOException is wrapped unchecked; the finally block still closes every opened
        // writer.
        throw new RuntimeException(e);
      } finally {
        // Close failures are ignored so that one failing writer does not stop the others from
        // being closed.
        if (collarBuff != null) {
          try {
            collarBuff.close();
          } catch (IOException e) {
            // ignore
          }
        }

        if (geomBuff != null) {
          try {
            geomBuff.close();
          } catch (IOException e) {
            // ignore
          }
        }

        for (String tableName : tables) {
          BufferedWriter propBuff = propBuffers.get(tableName);
          if (propBuff != null) {
            try {
              propBuff.close();
            } catch (IOException e) {
              // ignore
            }
          }
        }

      }
    }
  }

  /**
   * FROM falls back to the DEPTH column and then to the previous depth; TO does the same, but only
   * a parsed DEPTH for TO updates the depth returned. Example: a row with no FROM/TO and DEPTH 7
   * writes ",7.0,7.0" and returns 7.0; a following row of the same hole with no FROM, TO or DEPTH
   * writes ",7.0,7.0".
   */
  private static double writeMeasurementsAsIs(Row r, BoreholeDataset bds,
      String tableName, double prevDepth, StringBuffer propHeadings) {
    String from = r.getValue(bds.getTableManager().getTable(tableName)
        .getColumnByAlias("FROM"));
    if (from == null || from.equals("")) {
      String depth = r.getValue(bds.getTableManager().getTable(tableName)
          .getColumnByAlias("DEPTH"));
      try {
        double toVal = Double.valueOf(depth);
        from = toVal + "";
      } catch (Exception e) {
        from = prevDepth + "";
      }
    }
    String to = r.getValue(bds.getTableManager().getTable(tableName)
        .getColumnByAlias("TO"));
    if (to == null || to.equals("")) {
      String depth = r.getValue(bds.getTableManager().getTable(tableName)
          .getColumnByAlias("DEPTH"));
      try {
        double toVal = Double.valueOf(depth);
        prevDepth = toVal;
        to = toVal + "";
      } catch (Exception e) {
        to = prevDepth + "";
      }
    }
    propHeadings.append("," + from);
    propHeadings.append("," + to);
    return prevDepth;
  }

  /**
   * Missing FROM and TO become DEPTH minus and plus half the disk thickness, or "0" when DEPTH
   * does not parse. The top (or base with exportAsBases) is then taken as the centre of a disk of
   * that thickness. Example: DEPTH 10, thickness 2, no FROM/TO gives from 9 and to 11; as tops the
   * centre 9 writes ",8.0,10.0", as bases the centre 11 writes ",10.0,12.0".
   */
  private static void writeMeasurementsAsDisks(Row r, BoreholeDataset bds,
      String tableName, StringBuffer propHeadings, double discThickness,
      boolean exportAsBases) {
    String from = r.getValue(bds.getTableManager().getTable(tableName)
        .getColumnByAlias("FROM"));
    if (from == null || from.equals("")) {
      String depth = r.getValue(bds.getTableManager().getTable(tableName)
          .getColumnByAlias("DEPTH"));
      try {
        double toVal = Double.valueOf(depth) - discThickness / 2f;
        from = toVal + "";
      } catch (Exception e) {
        from = "0";
      }
    }
    String to = r.getValue(bds.getTableManager().getTable(tableName)
        .getColumnByAlias("TO"));
    if (to == null || to.equals("")) {
      String depth = r.getValue(bds.getTableManager().getTable(tableName)
          .getColumnByAlias("DEPTH"));
      try {
        double toVal = Double.valueOf(depth) + discThickness / 2f;
        to = toVal + "";
      } catch (Exception e) {
        to = "0";
      }
    }
    String toUse = from;
    if (exportAsBases) {
      toUse = to;
    }
    double toVal;
    try {
      toVal = Double.valueOf(toUse);
      double pickTopDepth = toVal - discThickness / 2f;
      double pickBaseDepth = toVal + discThickness / 2f;
      propHeadings.append("," + pickTopDepth);
      propHeadings.append("," + pickBaseDepth);
    } catch (Exception e) {
      propHeadings.append("," + from);
      propHeadings.append("," + to);
    }
  }

  /**
   * Appends one borehole's GEOL marker rows, its collar row and its geometry segments to the
   * shared writers; the deepest marker found also sets the end point when the geometry has a
   * single vertex.
   */
  private static void writeBoreholeLog(BoreholeDataset bds, Borehole bh,
      Map<String, BufferedWriter> propBuffers, boolean exportAsDisks,
      double discThickness, boolean exportAsBases, List<String> tables,
      BufferedWriter collarBuff, BufferedWriter geomBuff, String lineSeparator)
          throws IOException {
    String id = bh.getLocationID();
    if (id == null || id.equals("")) {
      // The UUID stands in as the hole id when there is no location id.
      id = bh.getUUID();
    }
    // Double.MIN_VALUE is the smallest positive double, so any positive base or pick depth
    // replaces it through Math.max; with no markers the value stays near zero.
    double lowestMarker = Double.MIN_VALUE;
    String epsgCode = bh.getAttributeValueByName("epsg", true);
    if (epsgCode == null || epsgCode.equals("")) {
      // This EPSG code is written when the borehole has no "epsg" attribute.
      epsgCode = "27700";
    }
    if (bh.hasLogs()) {
      if (bh.getIntervalBasedLogs() != null) {
        // Only the first interval-based log is exported.
        IntervalBasedBoreholeLog log = bh.getIntervalBasedLogs().get(0);
        System.out.println("Writing borehole log " + id);
        lowestMarker = Double.MIN_VALUE;
        if (log != null && log.hasMarkers()) {
          // for each interval, if it has a top and a base, write the
          // logged values
          for (BoreholeInterval interval : log.getMarkers()) {
            // A top or base equal to -Double.MAX_VALUE marks an unset depth, so intervals without
            // both are skipped.
            if (interval.getTop() != -Double.MAX_VALUE
                && interval.getBase() != -Double.MAX_VALUE) {
              StringBuffer propDetails = new StringBuffer(id + ","
                  + interval.getTop() + "," + interval.getBase());
              for (String s : bds.getTableManager().getTable("GEOL")
                  .getColumnNamesAsArray()) {
                // The GEOL column names are excluded here the same way as in the GEOL heading, so
                // each value lines up with its heading column.
                if (!bds.getTableManager().getTable("GEOL")
                    .getColumnByAlias("LOCATION ID").getName()
                    .equalsIgnoreCase(s) && !s.equalsIgnoreCase("HOLEID")
                    && !s.equalsIgnoreCase("FROM") && !s.equalsIgnoreCase("TO")) {
                  String val = interval.getAuxiliaryAttributes()
                      .getAttributeValue(s);
                  // Missing values and the text "NULL" become empty quoted fields.
                  if (val == null || val.equalsIgnoreCase("NULL")) {
                    val = "";
                  }
                  propDetails.append(",\"" + val + "\"");
                }
              }
              propBuffers.get("GEOL").write(propDetails + lineSeparator);
              lowestMarker = Math.max(lowestMarker, interval.getBase());
            }
          }
        }
      }

      if (bh.getPickBasedLogs() != null) {
        for (PickBasedBoreholeLog log : bh.getPickBasedLogs()) {
          int pickIndex = 0;
          for (BoreholePick pick : log.getMarkers()) {

            double from = pick.getDepth();
            double to = pick.getDepth();

            // Disks take precedence over bases. Example with picks at 5, 12 and 20: tops give
            // (5,12), (12,20), (20,20); bases give (0,5), (5,12), (12,20); disks of thickness 1
            // give (4.5,5.5), (11.5,12.5), (19.5,20.5).
            if (exportAsDisks) {
              from = from - (discThickness / 2f);
              to = to + (discThickness / 2f);
            } else if (exportAsBases) {
              if (pickIndex == 0) {
                from = 0;
              } else {
                from = log.getMarkers().get(pickIndex - 1).getDepth();
              }
            } else {
              // imported as tops
              if (pickIndex < log.getMarkers().size() - 1) {
                to = log.getMarkers().get(pickIndex + 1).getDepth();
              }
            }

            StringBuffer propDetails = new StringBuffer(
                id + "," + from + "," + to // like holeid, then the top and
                                           // base
            );
            for (String s : bds.getTableManager().getTable("GEOL")
                .getColumnNamesAsArray()) {
              if (!bds.getTableManager().getTable("GEOL")
                  .getColumnByAlias("LOCATION ID").getName()
                  .equalsIgnoreCase(s) && !s.equalsIgnoreCase("HOLEID")
                  && !s.equalsIgnoreCase("FROM") && !s.equalsIgnoreCase("TO")) {
                // Unlike interval values, pick values are unquoted and a missing attribute is
                // appended as the text "null".
                propDetails.append(",")
                    .append(pick.getAuxiliaryAttributes().getAttributeValue(s));
              }
            }
            propBuffers.get("GEOL").write(propDetails + lineSeparator);
            lowestMarker = Math.max(lowestMarker, pick.getDepth());
            pickIndex++;
          }
        }
      }

      // write out the collar row for the borehole
      collarBuff.write(id + "," + epsgCode + ",PROJECT,Collar,0,," + lineSeparator);
    } else {
      // write out the collar row for the borehole
      collarBuff.write(id + "," + epsgCode + ",PROJECT,Collar,0,," + lineSeparator);
    }

    // write the geometry for the borehole
    if (bh.getGeometry().getNumVertices() == 1 && bh.getGeometry()
        .getVertices().get(0).getZ() != -Double.MAX_VALUE) {
      System.out.println(id
          + "Borehole only has one geometry vertex, will use lowest interval base ("
          + lowestMarker + ") to work out the end vertex");
      Vertex3d v1 = bh.getGeometry().getVertices().get(0);
      geomBuff.write(id + "," + v1.getX() + "," + v1.getY() + "," + v1.getZ()
          + "," + v1.getX() + "," + v1.getY() + "," + (v1.getZ() - lowestMarker)
          + lineSeparator);
    }
    // Each pair of consecutive vertices gives one segment row, so n vertices give n-1 rows and a
    // single vertex gives none here.
    for (int i = 0; i < bh.getGeometry().getVertices().size() - 1; i++) {
      Vertex3d v1 = bh.getGeometry().getVertices().get(i);
      Vertex3d v2 = bh.getGeometry().getVertices().get(i + 1);
      geomBuff.write(id + "," + v1.getX() + "," + v1.getY() + "," + v1.getZ()
          + "," + v2.getX() + "," + v2.getY() + "," + v2.getZ()
          + lineSeparator);
    }
  }

  /**
   * Registers an empty GEOL table with the dataset and the name list, whose LOCATION ID alias
   * column is the one writeBoreholeLog leaves out of marker rows.
   */
  private static void addGEOLTable(List<String> tables, BoreholeDataset bds) {
    // add a GEOL table by default
    Table geol = Table.newInstance("GEOL");
    bds.getTableManager().addTable(geol, false);
    tables.add("GEOL");
    geol.addColumn("HOLE_ID");
    geol.setAlias("HOLE_ID", "LOCATION ID");

    // Extra columns come only from the marker attributes of the first log of the first borehole;
    // names already present are not added twice.
    Borehole bh = bds.getBoreholes().get(0);
    if (bh.hasLogs()) {
      ArrayList<AuxiliaryAttribute> attrs = bh.getLogs().get(0)
          .getMarkerFlexibleAttribution();
      for (AuxiliaryAttribute aa : attrs) {
        if (geol.getColumnByName(aa.getName()) == null) {
          geol.addColumn(aa.getName());
        }
      }
    }
  }
}
