/*
 * Reads a folder of SVG pattern files into a static map from upper-cased file base name to
 * PatternTile, then adds six built-in tiles, and answers lookups against that map. loadPatterns
 * must run before hasPattern or getPattern, and each load replaces the whole map. Parsing is line
 * based: an <svg line with positive width and height creates the tile. Later <polyline, <polygon
 * and <circle lines become elements added in file order, which the tile later repeats across a
 * viewport.
 */
package com.solmerix.core.report.symbols;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternLibrary {

  /**
   * Shared by all static methods and null until loadPatterns runs; keys are upper-case rock codes.
   */
  private static Map patterns;
  private String symbolName;
  private String description;
  
  /**
   * Loads the patterns from disk and builds a hash with them
   * @param folder
   * @return the number of patterns held
   */
  public static int loadPatterns(String folder) {
    System.out.println("Loading v2 patterns...");
    // A fresh map on each call discards tiles from any earlier load.
    patterns = new HashMap();
    File d = new File(folder);
    // If the folder is missing or is not a directory, the map ends up holding only the built-in
    // tiles added below.
    if(d.exists() && d.isDirectory()) {
      File[] patternFiles = d.listFiles();
      
      for(File f : patternFiles) {
        if(!f.getName().toLowerCase().endsWith(".svg")) continue; // not an SVG file
        // The base name up to the last dot becomes the code, so 601.svg gives 601 and a.b.svg
        // gives A.B after upper-casing, which lets the upper-casing lookups ignore case.
        String rockCode = f.getName().substring(0, f.getName().lastIndexOf("."));
        // convert to uppercase.
        rockCode = rockCode.toUpperCase();
        PatternTile theTile = null;
        BufferedReader bufReader = null;
        // parse file
        try {
          FileReader reader = new FileReader(f);
          bufReader = new BufferedReader(reader);
          String s = null;
          while((s = bufReader.readLine()) != null) {
            s = s.trim();
            // This is the SVG element, set tile dimensions
            // and create the tile object
            if(s.startsWith("<svg")) {
              // Attributes are split on single spaces, so width and height must each be one token
              // such as width="10mm". The text between its first and last quote, 10mm, becomes 10
              // once the mm is cut off.
              String[] elements = s.split(" ");
              double tileWidth = -1;
              double tileHeight = -1;
              for(String element : elements) {
                element = element.trim();
                if(element.toLowerCase().startsWith("width=")) {
                  String value = element.substring(element.indexOf("\"") + 1, element.lastIndexOf("\""));
                  if(value.endsWith("mm")) value = value.substring(0, value.indexOf("m")); // remove 'mm'
                  try { tileWidth = Double.valueOf(value); } catch(NumberFormatException nfe) {}
                } else if(element.toLowerCase().startsWith("height=")) {
                  String value = element.substring(element.indexOf("\"") + 1, element.lastIndexOf("\""));
                  if(value.endsWith("mm")) value = value.substring(0, value.indexOf("m")); // remove 'mm'
                  try { tileHeight = Double.valueOf(value); } catch(NumberFormatException nfe) {}
                }
              } // for String element
              // A missing or unparsable dimension stays -1, so no tile is made, every later
              // element line is skipped and the file adds nothing to the map.
              if(tileWidth > 0 && tileHeight > 0) {
                theTile = new PatternTile(rockCode, tileWidth, tileHeight);
              }
            } // tile
            
            // polylines
            else if(s.startsWith("<polyline")) {
              if(theTile != null) {
                // Malformed points throw an unchecked exception, which the handler below catches,
                // dropping this file.
                List points = parsePoints(s);
                PolylineElement pl = new PolylineElement();
                pl.setPoints(points);
                theTile.addElement(pl);
              }
            } // polylines
            
            // polygons
            else if(s.startsWith("<polygon")) {
              if(theTile != null) {
                List points = parsePoints(s);
                PolygonElement pl = new PolygonElement();
                pl.setPoints(points);
                theTile.addElement(pl);
              }
            } // polygons
            
            // circle
            else if(s.startsWith("<circle")) {
              if(theTile != null) {
                // parseCircle may return null, which addElement ignores.
                CircleElement ce = parseCircle(s);
                theTile.addElement(ce);
              }
              
            }
            
          } // while
          bufReader.close();
          reader.close();
          
          // A later file with the same code replaces an earlier one in listing order.
          if(theTile != null) {
            patterns.put(rockCode, theTile);
          }
          
        } catch(IOException ioe) {
          // A read or parse failure skips only this file; the loop goes on with the next one.
          System.err.println("Couldn't read pattern file " + f.getName());
        } catch(RuntimeException re) {
          System.err.println("Couldn't parse pattern file " + f.getName());
        } finally {
          if(bufReader != null) {
            try { bufReader.close(); } catch(IOException ioe) {}
          }
        }
        
      } // for files
    }
    
    // Build manual patterns for NR, VOID and solid fills
    PatternTile nr = new PatternTile("998", 3, 2.5);
    nr.addElement(new TextElement("NR"));
    // Built-in tiles are put after the folder scan, so they replace any file-loaded pattern for
    // 998, 999, 103, 806, 815 or 904.
    patterns.put(nr.getPatternId(), nr);
    
    PatternTile void_pattern = new PatternTile("999", 5, 2.5);
    void_pattern.addElement(new TextElement("VOID"));
    patterns.put(void_pattern.getPatternId(), void_pattern);
    
    PatternTile fillPattern = new PatternTile("103", 1, 1);
    // setFill makes the tile render as one solid rectangle instead of repeating elements, so this
    // 1 by 1 tile needs none.
    fillPattern.setFill("#000000");
    patterns.put(fillPattern.getPatternId(), fillPattern);
    
    fillPattern = new PatternTile("806", 1, 1);
    fillPattern.setFill("#000000");
    patterns.put(fillPattern.getPatternId(), fillPattern);
    
    fillPattern = new PatternTile("815", 1, 1);
    fillPattern.setFill("#888888");
    patterns.put(fillPattern.getPatternId(), fillPattern);
    
    fillPattern = new PatternTile("904", 1, 1);
    fillPattern.setFill("#888888");
    patterns.put(fillPattern.getPatternId(), fillPattern);
    
    // The count includes the six built-in tiles, so it is at least six even when the folder yields
    // nothing.
    return patterns.size();
    
    
  }
  
  /**
   * Reads cx, cy and r the way tile sizes are read, so cx="1.5mm" gives 1.5. It returns null
   * unless all three are positive, so a circle centred on x=0 or y=0 is not kept.
   */
  private static CircleElement parseCircle(String element) {
    
    if(element == null) return null;
    
    String[] elements = element.split(" ");
    double cx = -1;
    double cy = -1;
    double rad = -1;
    for(String s : elements) {
      if(s.toLowerCase().startsWith("cx=")) {
          String value = s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
          if(value.endsWith("mm")) value = value.substring(0, value.indexOf("m")); // remove 'mm'
          try { cx = Double.valueOf(value); } catch(NumberFormatException nfe) {}
      } else if(s.toLowerCase().startsWith("cy=")) {
        String value = s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
        if(value.endsWith("mm")) value = value.substring(0, value.indexOf("m")); // remove 'mm'
        try { cy = Double.valueOf(value); } catch(NumberFormatException nfe) {}
      } else if(s.toLowerCase().startsWith("r=")) {
          String value = s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
          if(value.endsWith("mm")) value = value.substring(0, value.indexOf("m")); // remove 'mm'
          try { rad = Double.valueOf(value); } catch(NumberFormatException nfe) {}
      }
    }
    
    if(cx > 0 && cy > 0 && rad > 0) {
      return new CircleElement(cx, cy, rad);
    }
    return null;
  }

  /**
   * Returns true if we have the specified pattern, false otherwise
   * @param rockCode
   * @return
   */
  public static boolean hasPattern(String rockCode) {
    
    if(rockCode == null) return false;
    
    // Trimmed and upper-cased to match the stored keys; the answer is false before any load.
    rockCode = rockCode.trim().toUpperCase();
    if(patterns != null && patterns.containsKey(rockCode)) return true;
    
    return false;
  }
  
  /**
   * Returns the PatternTile object for the specified rockCode
   * @param rockCode
   * @return
   */
  public static PatternTile getPattern(String rockCode) {
    // Uses the same normalisation as hasPattern and returns null for an unknown code.
    if(rockCode == null) return null;
    rockCode = rockCode.trim().toUpperCase();
    return (PatternTile) patterns.get(rockCode);
  }
  
  /**
   * Takes the text between the first and last quote on the line, so the points attribute must be
   * the only quoted value there. It splits that text on spaces into x,y pairs, so "0,0 2.5,1"
   * gives (0,0) and (2.5,1). A token without a comma or number throws.
   */
  private static List parsePoints(String element) {
    
    if(element == null) return null;
    
    List points = new ArrayList();
    String s = element.substring(element.indexOf("\"") + 1, element.lastIndexOf("\""));
    String[] sarr = s.split(" ");
    for(String point : sarr) {
      String[] coords = point.trim().split(",");
      String x = coords[0].trim();
      String y = coords[1].trim();
      double xval = Double.valueOf(x);
      double yval = Double.valueOf(y);
      points.add(new Point2D.Double(xval, yval));
    } // for elements
    return points;
  }
  
  public String getSymbolName() {
    return symbolName;
  }
  
  public void setSymbolName(String symbolName) {
    this.symbolName = symbolName;
  }
  
  public String getDescription() {
    return description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
}
