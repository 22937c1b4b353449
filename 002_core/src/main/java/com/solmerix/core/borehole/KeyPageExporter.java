package com.solmerix.core.borehole;

import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.publish.PublishSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Renders a key page template to SVG in a temporary subfolder of the output directory, converts it
 * to a PDF beside that folder, and then deletes the SVG.
 */
public final class KeyPageExporter
{
  
  private String locationDir = null;
  private boolean flag = false;

  
  /***
   * Construct a key page exporter
   * @param configDirectory the directory handed to the report writers
   */
  public KeyPageExporter(String configDirectory)
  {
    this.locationDir = configDirectory;
  }  
  
  /**
   * Take the key page export template, render it and convert it to a PDF file in the output directory
   * @param sourceFile the template file for the key page
   * @param settings the export settings (specifies the destination directory)
   * @return a reference to the PDF file
   */
  public final File exportKeyPage(String sourceFile, PublishSettings settings) throws IOException
  {
    String output = null;
    String pdfOutput = null;
    System.out.println("Rendering key page...");
    
    String baseDirectory = settings.getOutputFolder();
    BoreholeReportWriter writer = new BoreholeReportWriter(null, locationDir);
    
    // make sure the output directory is set - if not then create it
    File locationFile = new File(baseDirectory);
    // A path is set only when the output directory already exists. Otherwise output stays null and
    // the method returns null before the template is read, so callers must handle a null result.
    if (locationFile.isDirectory()) 
    {
      // mkdir creates only this one level, which is enough because its parent was just checked to
      // be a directory.
      File directory = new File(baseDirectory + File.separator + "pebblegeo_temp" + File.separator);
      if (!directory.exists()) {
        directory.mkdir();
      }
      
      output = baseDirectory + File.separator + "pebblegeo_temp" + File.separator + "Key to exploratory hole symbols and abbreviations" + ".svg";
      pdfOutput = baseDirectory + File.separator + "Key to exploratory hole symbols and abbreviations" + ".pdf";
    }
    
    if (output == null) {
      return null;
    }
    
    // we need to read the source file and replace all of the placeholders with the proper values and output to SVG file
    StringBuffer keyPageSvg = buildSvg(sourceFile, settings);
    
    // A failed write is reported on stderr and rethrown. The writers are still closed, and
    // conversion is not attempted.
    FileWriter keyPageSvgWriter = new FileWriter(output);
    BufferedWriter buffer = new BufferedWriter(keyPageSvgWriter);
    try {
      buffer.write(keyPageSvg.toString());
      buffer.flush();
    } catch (IOException ioe) {
      System.err.println("SVG write error");
      throw ioe;
    } finally {
      buffer.close();
      keyPageSvgWriter.close();
    }
    
    
    File pdfFile = null;
    
    // convert the key page to PDF
    try {
      // The SVG is deleted only after conversion returns. If conversion throws, pdfFile stays null
      // and the SVG is left in the temp folder.
      ReportDocument.convertSvgToPdf(output, pdfOutput);
      
      pdfFile = new File(pdfOutput);
      
      // get rid of the SVG to avoid confusion
      File svgFile = new File(output);
      svgFile.delete();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    
    return pdfFile;
  }
  
  
  /**
   * Copies the template line by line. An ornaments line becomes a blank line, a pebblerect line
   * becomes a rendered rectangle and a logo line becomes the rendered logo. The draft and trial
   * watermarks go just before the closing svg tag, so they are painted last, over the page.
   */
  private StringBuffer buildSvg(String templatePath, PublishSettings settings) throws IOException {
    String svgLine = "";
    String endLine = "";
    System.out.println("Rendering key page to SVG...");
    String newLine = System.getProperty("line.separator"); 
    // create a report writer for rendering the logo
    BoreholeReportWriter writer = new BoreholeReportWriter(null, locationDir);
    // open the template file
    FileReader reader = new FileReader(templatePath);
    BufferedReader buffer = new BufferedReader(reader);

    StringBuffer output = new StringBuffer();
    
    try {
    while ((svgLine = buffer.readLine()) != null)
    {
      endLine = "";
      if (svgLine.trim().equalsIgnoreCase("<pebbleornaments/>"))
      {
        endLine = "";
      } else {
        
        // check the line to see if it is a pebble rectangle
        if (svgLine.trim().startsWith("<pebblerect")) {
          System.out.println("Creating a key page rectangle from line");
          System.out.println(svgLine);
          // break up the rectangle into parts
          String[] parts = svgLine.split(" ");
          
          // Attributes missing from the line keep -1.
          double x = -1;
          double y = -1;
          double width = -1;
          double height = -1;
          String fill = null;
          
          
          for (String part : parts) {
            String trimmedPart = part.trim();
            if (trimmedPart.contains("\"")) {
              String val = trimmedPart.substring(trimmedPart.indexOf("\"") + 1, trimmedPart.lastIndexOf("\""));
              
              if (trimmedPart.startsWith("fill=")) {
                fill = val;
              } else if (trimmedPart.startsWith("width=")) {
                width = Double.valueOf(val);
              } else if (trimmedPart.startsWith("height=")) {
                height = Double.valueOf(val);
              } else if (trimmedPart.startsWith("x=")) {
                x = Double.valueOf(val);
              } else if (trimmedPart.startsWith("y=")) {
                y = Double.valueOf(val);
              }
            }
          }
          
          // A rectangle without a fill attribute is dropped and leaves only a blank line.
          if (fill != null) {
            endLine = BoreholeReportWriter.rectangleSvg(x,y,width,height, null, fill) + newLine;
          }
        } else if (svgLine.trim().startsWith("<logo")) {
          endLine = writer.renderLogo(svgLine).toString();
        } else {
          
          if (svgLine.trim().toLowerCase().endsWith("</svg>")) {
            if (settings.isDraftWatermark()) {
              output.append("<text id=\"draftwatermark\" style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:64.2785px;font-family:sans-serif;fill:#000000;fill-opacity:0.1;stroke:none;stroke-width:7.56217\" x=\"-143.0\" y=\"207.23833\" transform=\"rotate(-45)\">DRAFT</text>" + BoreholeReportWriter.LINE_SEPARATOR);
            }
            if (!LicenceStatus.isTrial()) {
             
            } else {
              output.append(BoreholeReportWriter.renderWatermark().toString() + BoreholeReportWriter.LINE_SEPARATOR);
            }
          }
          endLine = svgLine;
        }
      }
      // Every input line, including dropped ones, produces exactly one line separator.
      output.append(endLine + BoreholeReportWriter.LINE_SEPARATOR);
      
    }
    
    } finally {
      // close the source files
      buffer.close();
      reader.close();
    }
    
    return output;
  }
}
