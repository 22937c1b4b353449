/*
 * An open, unfilled thin black line through a list of points that a pattern tile redraws at each
 * tile offset.
 */
package com.solmerix.core.report.symbols;

import com.solmerix.core.borehole.BoreholeReportWriter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An SVG polyline element.
 *
 */
public final class PolylineElement implements SvgElement {
  private List points = new ArrayList();
  
  public final void setPoints(List points) {
    // Stores the given list itself, not a copy; it must hold Point2D.Double values, because render
    // casts each one.
    this.points =  points;
  }

  /**
   * Renders this element at the given offset
   */
  @Override
  public final String render(final double xPos, final double yPos) {
    final String LINE_SEPARATOR = BoreholeReportWriter.LINE_SEPARATOR;
    StringBuffer svg = new StringBuffer();
    svg.append("<polyline points=\"");
    Iterator it = points.iterator();
    Point2D.Double point;
    while (it.hasNext()) {
      point = (Point2D.Double) it.next();
      // Every point moves by the offset, so (0,5) at offset (3,3) becomes 3.0,8.0 followed by a
      // space.
      svg.append( ( xPos + point.getX() ) + "," + ( yPos + point.getY() ) + " ");
    }
    svg.append( "\" fill=\"none\" stroke=\"black\" stroke-width=\"0.1\" />" + LINE_SEPARATOR );
    return svg.toString();
  }
}
