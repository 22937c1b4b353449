/*
 * Writes a fixed text label, such as the NR and VOID markers, at each tile offset a pattern passes
 * in.
 */
package com.solmerix.core.report.symbols;

import com.solmerix.core.borehole.BoreholeReportWriter;

/**
 * Generates an SVG line of text from a string that you specify.
 *
 */
public final class TextElement implements  SvgElement {
  private String text = null;
  

  public TextElement(String text) {
    this.text = text;
  }

  @Override
  public final String render(final double xPos, final double yPos) {
    final String LINE_SEPARATOR = BoreholeReportWriter.LINE_SEPARATOR;
    final StringBuffer svg = new StringBuffer();
    svg.append("<text style=\"font-style:normal;" +
               "font-variant:normal;" + 
               "font-weight:normal;" + 
               "font-stretch:normal;" + 
               "font-size:1.76389px;" + 
               "font-family:Arial, sans-serif, sans-serif;\" " + 
        LINE_SEPARATOR);
    // SVG places text by its baseline, so y is pushed 2 units below the tile top to keep the
    // letters inside the tile; x is the offset unchanged.
    svg.append("x=\"" + xPos + "\" y=\"" + ( yPos + 2 ) + "\">" + text + "</text>" + LINE_SEPARATOR);
    return svg.toString();
  }
}
