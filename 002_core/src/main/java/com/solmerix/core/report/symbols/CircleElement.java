/*
 * A filled black circle that a pattern tile can place repeatedly by passing each tile origin to
 * render.
 */
package com.solmerix.core.report.symbols;

import com.solmerix.core.borehole.BoreholeReportWriter;

/**
 * SVG circle element
 *
 */
public final class CircleElement implements SvgElement {
  private double cx = 0;
  private double cy = 0;
  private double radius = 1;
  
  public CircleElement(double cx, double cy, double radius) {
    this.cx = cx;
    this.cy = cy;
    this.radius = radius;
  }
  
  @Override
  public final String render(double xPos, double yPos) {
    final String LINE_SEPARATOR = BoreholeReportWriter.LINE_SEPARATOR;
    StringBuffer svg = new StringBuffer();
    // Only the centre moves with the offset; the radius stays fixed, so cx=1 at xPos=10 gives
    // cx="11.0".
    svg.append("<circle cx=\"" + (cx + xPos) + "\" cy=\"" + (cy + yPos) + "\" r=\"" + radius + "\"");
    svg.append(" style=\"fill:#000000;fill-opacity:1;stroke:none;\" />" + LINE_SEPARATOR );
    return svg.toString();
  }

}
