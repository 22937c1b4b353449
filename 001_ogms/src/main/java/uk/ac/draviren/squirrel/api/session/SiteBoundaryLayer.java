package uk.ac.draviren.squirrel.api.session;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Represents a collection of shapes which together define the site boundaries
 * 
 */
public class SiteBoundaryLayer implements Layerable {

  List<MapShape> boundaryShapes;

  /**
   * Default constructor
   * 
   * @param sb initial condition - a list of shapes
   */

  public SiteBoundaryLayer(List<MapShape> sb) {
    super();
    // The list is kept as given rather than copied, so later changes to it show up in getBounds. A
    // null list makes getBounds throw.
    this.boundaryShapes = sb;
  }

  /**
   * {@inheritDoc}
   */

  public String getLayerLabel() {
    return "Site Boundary";
  }

  /**
   * {@inheritDoc}
   */

  public int getLayerType() {
    return WindowLayer.SITE_BOUNDARY;
  }

  /**
   * Gets a set of 4 doubles which represent the boundaries of the minimum visible region. The first double of the array is the minimum x-value; the second is the minimum y-value; the third is the maximum x-value; the fourth is the maximum y-value.
   * 
   * @return array of doubles defining the minimum visible region.
   */

  public double[] getBounds() {

    // Determine maximum and minimum x and y values

    double minX = Double.MAX_VALUE;
    // The maxima start at -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive
    // double and would give wrong maxima for shapes lying wholly at negative coordinates.
    double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    // For example, vertices (2,5) and (-1,7) give {-1, 5, 2, 7}. An empty list, or shapes with no
    // vertices, give four NaNs.
    for (MapShape ms : boundaryShapes) {
      for (PointXY p : ms.getVertices()) {
        minX = Math.min(minX, p.getX());
        maxX = Math.max(maxX, p.getX());
        minY = Math.min(minY, p.getY());
        maxY = Math.max(maxY, p.getY());
      }
    }

    // If there are no vertices the result of this evaluation will be 'too big' or 'too small' doubles which cannot easily be transformed to the screen. These are replaced with NaN if found.

    if (minX == Double.MAX_VALUE) minX = Double.NaN;
    if (minY == Double.MAX_VALUE) minY = Double.NaN;
    if (maxX == -Double.MAX_VALUE) maxX = Double.NaN;
    if (maxY == -Double.MAX_VALUE) maxY = Double.NaN;

    // Return result

    return new double[] {minX, minY, maxX, maxY};

  }

}
