/*
 * Exports the nodes of selected geological lines in cross sections as delimited CODE, X, Y, Z
 * rows, with an optional source column. export copies its arguments into static fields, builds
 * every output row into a TreeMap keyed by unit name, and then calls writeObjects, which reads
 * those same fields to write either one file or one file per unit. Because all state is static and
 * replaced on each call, two exports running at once would overwrite each other's settings and
 * rows. The returned buffer names cross sections with nodes outside the project extent; null means
 * there were no input sections or the write failed.
 */
package uk.ac.draviren.squirrel.api.io.XYZ;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.LineInSectionUtils;

public class XYZExporter {
  
  
  private static String delim;
  private static List<String> unitsRequired;
  private static int densificationNodesDistance;
  private static List<CrossSection> crossSections;
  private static boolean includeSource;
  private static boolean singleFile;
  private static String outputLocation = "";
  private static Map<String, List<String>> output = null;
  private static boolean headersRequired = false;

  /**
   * Must run only after export has filled the static fields; in single-file mode a name without a
   * .txt or .csv ending gets one from the delimiter, so "out" with "," becomes "out.csv" and "out"
   * with a tab becomes "out.txt".
   */
  private static void writeObjects() throws IOException
  {
    
    BufferedWriter buffw = null;
    FileWriter filew = null;
    
    if (singleFile && outputLocation!="")
    {
      try
      {
        if (!outputLocation.toLowerCase().endsWith(".txt") && !outputLocation.toLowerCase().endsWith(".csv"))
        {
          if (delim.equals(","))
          {
            outputLocation += ".csv";
          }
          else
          {
            outputLocation += ".txt";
          }
        }
        
        filew = new FileWriter(outputLocation, false);
        buffw = new BufferedWriter(filew);
        if (headersRequired)
        {
          buffw.write("CODE" + delim + "X" + delim + "Y" + delim + "Z");
          if (includeSource)
          {
            buffw.write(delim + "SOURCE");
          }
          buffw.newLine();
        }
      }
      catch (Exception ex)
      {
        System.err.println("Problem occurred trying to write " + outputLocation + ".txt");
        // If the file cannot be opened, the problem is passed on to the caller.
        throw new IOException(ex);
      }
    }    
    
    // output is null when no rows were collected, so in single-file mode the file then holds at
    // most the header.
    if (output != null && output.size() > 0)
    {
      for (String unit : output.keySet())
      {
        List<String> unitLines = output.get(unit);
        if (!singleFile && outputLocation!="")
        {
          try
          {
            String fileName;
            if (delim.equals(","))
            {
              // Each unit gets its own file in the outputLocation folder. For example, folder
              // "exports", unit "SAND" and delimiter "," give "exports/SAND.csv".
              fileName = outputLocation + File.separator + unit + ".csv";
            }
            else
            {
              fileName = outputLocation + File.separator + unit + ".txt";
            }
            
            filew = new FileWriter(fileName, false);
            buffw = new BufferedWriter(filew);
          }
          catch (Exception ex)
          {
            System.err.println("Problem occurred trying to write " + outputLocation + "\\" + unit + ".txt");
            throw new IOException(ex);
          }
        }
        // Per-unit files each get their own header here; in single-file mode the header was
        // written once when the file was opened.
        if (headersRequired && !singleFile)
        {
          buffw.write("CODE" + delim + "X" + delim + "Y" + delim + "Z");
          if (includeSource)
          {
            buffw.write(delim + "SOURCE");
          }
          buffw.newLine();
        }
        
        for (String eachOutputLine : unitLines)
        {
          buffw.write(eachOutputLine);
          buffw.newLine();
        }
        // Each unit's file is closed before the next unit opens a new writer in the same
        // variables.
        if (!singleFile && outputLocation!="")
        {      
          buffw.flush();
          buffw.close();
          filew.close();
        }
      }
    }
    // The single file is closed only after every unit's rows have been appended, in the TreeMap's
    // sorted key order.
    if (singleFile && outputLocation!="")
    {
      buffw.flush();
      buffw.close();
      filew.close();
    }
  }
  
  /**
   * Returns an empty buffer when every node was inside the extent, a message listing problem
   * sections otherwise, or null when there are no cross sections or writing fails.
   */
  public static StringBuffer export(String fileOut, String d, List<String> unitsReq, int densificationNodesDist, List<CrossSection> cSects, boolean includeSrc, boolean oneFile, boolean quotesRequired, boolean columnHeadersReqd)
  {
    delim = d;
    unitsRequired = unitsReq;
    densificationNodesDistance = densificationNodesDist;
    crossSections = cSects;
    includeSource = includeSrc;
    singleFile = oneFile;
    outputLocation = fileOut;
    // Cleared so that rows from a previous call are not written again.
    output = null;
    headersRequired = columnHeadersReqd;
        
    if (crossSections!=null && crossSections.size() > 0)
    {
     StringBuffer errorMessage = new StringBuffer();
      for (CrossSection cs : crossSections)
      {
       // Ensures each problem cross section is named only once in the message, however many of its
       // nodes fall outside.
       boolean cleanCS = true;
       if (cs.getAllGeologicalLinesInSection()!=null && cs.getAllGeologicalLinesInSection().size()>0)
       {
        LinkedHashMap<PointXY, Double> mapLineCoordinates = new LinkedHashMap<PointXY, Double>();
        // The map line is converted once per cross section and reused for every vertex of its
        // lines.
        mapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        
        for (LineInSection line : cs.getAllGeologicalLinesInSection())
        {
          // Rock codes are upper-cased before lookup, so unitsRequired must hold upper-case codes:
          // "Sand" matches "SAND". Fault sticks need "FAULT", and other line types are skipped.
          if (((line instanceof CorrelationLine) || (line instanceof FaultStick)) && ((line instanceof CorrelationLine && unitsRequired.contains(((CorrelationLine)line).getRockCode().toUpperCase())) || (line instanceof FaultStick && unitsRequired.contains("FAULT"))))
          {
            String unitName;
            if (line instanceof CorrelationLine)
            {
              // The rock code keeps its own case as the group key and file name, so "Sand" and
              // "SAND" end up as separate units.
              unitName = ((CorrelationLine)line).getRockCode();
            }
            else
            {
              unitName = "Fault";
            }
            LineInSection newLine;
            // A distance of zero or less exports the original vertices without densifying.
            if (densificationNodesDistance > 0)
            {
              newLine = LineInSectionUtils.densifyLine(line, densificationNodesDistance);
            }
            else{
              newLine = line;
            }
            if (newLine.getVertices()!=null && newLine.getVertices().size() > 0)
            {
              for (WZVertex wz : newLine.getVertices())
              {
                // Each vertex's W is mapped onto the section's map line to get X and Y; Z is
                // written unchanged.
                PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(wz.getW(), mapLineCoordinates);
                // A result of (-1, -1) is treated as outside the project extent: the vertex is
                // dropped and the section is reported.
                if (pt.getX()==-1 && pt.getY()==-1)
                  {
                    if (cleanCS)
                    {
                      //cs is unclean, so continue but tell user at end
                      if (errorMessage.length()==0)
                      {
                        errorMessage = new StringBuffer("The following cross section(s) contained line nodes outside the extent of the project:\n");
                      }
                      errorMessage.append(cs.getName() + "\n");
                      cleanCS = false;
                    }
                  }
                  else
                  {
                  if (output == null)
                    {
                      // A TreeMap keeps units sorted by case-sensitive name, which fixes the order
                      // of the rows in single-file output.
                      output = new TreeMap<String, List<String>>();
                    }
                  StringBuffer sbOut = null;
                  if (!quotesRequired)
                  {
                    sbOut = new StringBuffer(unitName + delim + pt.getX() + delim + pt.getY() + delim + wz.getZ());
                    if (includeSource)
                    {
                      sbOut.append(delim + cs.getName());
                    }
                  }
                  else
                  {
                    // In quoted mode each field is wrapped in double quotes, with the delimiters
                    // placed outside the quotes.
                    sbOut = new StringBuffer('"' + unitName + '"' + delim + '"' + pt.getX() + '"' + delim + '"' + pt.getY() + '"' + delim + '"' + wz.getZ() + '"');
                    if (includeSource)
                    {
                      sbOut.append(delim + '"' + cs.getName() + '"');
                    }
                  }
                  String outStr = sbOut.toString();
                  if (output.containsKey(unitName))
                  {
                    List<String> outStrings = output.get(unitName);
                    outStrings.add(outStr);
                  }
                  else
                    {
                      List<String> outStrings = new ArrayList<String>();
                      outStrings.add(outStr);
                      output.put(unitName, outStrings);
                    }
                  }
              }
            }
          }
        }
        
        
      }
      }
      // Runs even when no rows were collected, so single-file mode can still create a file that
      // holds only a header, or nothing.
      try
      {
        writeObjects();
      }
      catch (IOException ex)
      {
        System.err.println("Unable to write XYZ Export to file");
        ex.printStackTrace();
        // Returning null here discards any out-of-extent message, so callers cannot tell a write
        // failure from an empty input.
        return null;
      }
      
      // The advice line is added only when problem sections were found.
      if (errorMessage.length()>0)
      {
        errorMessage.append("You may wish to clean the problem cross section(s) before re-trying the export");
      }
      return errorMessage;
    }
    return null;
  }
}
