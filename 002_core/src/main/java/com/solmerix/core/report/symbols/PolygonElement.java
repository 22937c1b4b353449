/*
 * An unfilled, thin black closed outline through a list of points, drawn again at each tile offset
 * a pattern passes to render.
 */
package com.solmerix.core.report.symbols;

import com.solmerix.core.borehole.BoreholeReportWriter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SVG Polygon element.
 *
 */
public final class PolygonElement implements SvgElement {
  private List points = new ArrayList();
  
  /**
   * Sets the points that define the polygon. Points in the list
   * must be Point2D.Double  objects.
   * @param points
   */
  public final void setPoints(List points) {
    // Keeps the given list itself, so later changes to that list show up in output.
    this.points =  points;
  }

  @Override
  public final String render(final double xPos, final double yPos) {
    final String LINE_SEPARATOR = BoreholeReportWriter.LINE_SEPARATOR;
    StringBuffer svg = new StringBuffer();
    svg.append("<polygon points=\"");
    Iterator it = points.iterator();
    Point2D.Double point;
    while (it.hasNext()) {
      point = (Point2D.Double) it.next();
      // Each point is shifted by the offset, so (1,2) at offset (10,0) becomes 11.0,2.0, followed
      // by a space; an empty list yields points="".
      svg.append( ( xPos + point.getX() ) + "," + ( yPos + point.getY() ) + " ");
    }
    svg.append( "\" fill=\"none\" stroke=\"black\" stroke-width=\"0.1\" />" + LINE_SEPARATOR );
    return svg.toString();
  }

}
