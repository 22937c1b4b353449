package com.solmerix.core.report.symbols;

import com.solmerix.core.borehole.BoreholeReportWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * This class holds data for a symbol (pattern) tile. Elements such as polygons, circles
 * and text can be put into the tile.
 * 
 */
public final class PatternTile {

  /**
   * This stays null until addElement is called, so an unfilled tile with no elements cannot
   * render.
   */
  private List elements;
  
  private String patternId = null;
  
  private double tileWidth;
  
  private double tileHeight;
  
  private boolean filled = false;
  
  private String fillColor = null;
  
  /**
   * Constructs a new PatternTile with a given pattern id (e.g. 601) and the tile's width and height.
   * @param patternId
   * @param tileWidth
   * @param tileHeight
   */
  public PatternTile(String patternId, double tileWidth, double tileHeight) {
    this.patternId = patternId;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
  }
  
  /**
   * If this tile is to be filled entirely with a color, you may call this variant.
   * @param htmlColor
   */
  public final void setFill(String htmlColor) {
    this.filled = true;
    this.fillColor = htmlColor;
  }
  
  public final String getPatternId() {
    return patternId;
  }
  
  /**
   * Add an element to the tile. The order of calling the method defines the drawing order.
   * @param element
   */
  public final void addElement(SvgElement element) {
    if(element == null) return;
    if(elements == null) {
      elements = new ArrayList();
    }
    elements.add(element);
  }
  
  /**
   * Generates and returns the StringBuffer for the pattern.
   * @param xPos
   * @param yPos
   * @param viewPortWidth
   * @param viewPortHeight
   * @return The StringBuffer holding the current xml/svg code
   */
  public final StringBuffer render(double xPos, double yPos, double viewPortWidth, double viewPortHeight) {
    
    StringBuffer svg = new StringBuffer();
    // A random clip id per call keeps several rendered tiles in one document from sharing a clip
    // path.
    String clipPathId = UUID.randomUUID().toString();
    final String LINE_SEPARATOR = BoreholeReportWriter.LINE_SEPARATOR;
    
    final double viewportXPos = xPos;
    final double viewportYPos = yPos;
    
    svg.append(LINE_SEPARATOR + LINE_SEPARATOR);
    
    svg.append("<defs>" + LINE_SEPARATOR);
    svg.append("\t<clipPath id=\"" + clipPathId + "\">" + LINE_SEPARATOR);
    svg.append("\t\t<rect x=\"" + xPos + "\" y=\"" + yPos + "\" width=\"" + viewPortWidth + "\" height=\"" + viewPortHeight + "\" />" + LINE_SEPARATOR);
    svg.append("\t</clipPath>" + LINE_SEPARATOR);
    svg.append("</defs>" + LINE_SEPARATOR);
    
    svg.append("<g clip-path=\"url(#" + clipPathId + ")\">" + LINE_SEPARATOR);
    
    // Tiles are repeated row by row from the viewport origin, and any overhang is clipped. For
    // example, a width of 10 with tileWidth 3 draws at 0, 3, 6 and 9. tileWidth and tileHeight
    // must be above zero, or the loop never ends.
    if(filled == false) {
    
      final double xEnd = viewportXPos + viewPortWidth;
      final double yEnd = viewportYPos + viewPortHeight;
    
      while(yPos < yEnd) {
        while(xPos < xEnd) {
          Iterator it = elements.iterator();
          while(it.hasNext()) {
            String s = ((SvgElement) it.next()).render(xPos, yPos);
            if(s != null) svg.append(s);
          } // while - all elements
          xPos += tileWidth;
        } // while - x pos reached
        yPos += tileHeight;
        // Each new row starts again at the left edge.
        xPos = viewportXPos;
      } // while - y pos reached
    } // if - we need to draw this
    
    else {
      // Filled tiles ignore any elements and draw a single rectangle.
      svg.append("<rect x=\"" + xPos + "\" y=\"" + yPos + "\" width=\"" + viewPortWidth + "\" height=\"" + viewPortHeight + "\" fill=\"" + fillColor + "\" />" + LINE_SEPARATOR);
    }
    
    svg.append("</g>" + LINE_SEPARATOR);
    
    return svg; 
  }
  
  
}
