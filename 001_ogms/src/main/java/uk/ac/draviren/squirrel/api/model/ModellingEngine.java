package uk.ac.draviren.squirrel.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.interpolation.RadialBasisInterpolator;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

/**
 * Builds interpolators for a named surface from cross-section correlation lines.
 */
public class ModellingEngine
{
  /**
   * Collects every vertex of every correlation line named layerName across all sections and
   * converts each W to map XY. It then fits a radial basis interpolator to these points. Sections
   * without a match contribute nothing.
   */
  public static Interpolator buildInterpolator(List<CrossSection> sections, String layerName)
  {
    //Data points collected from the cross-sections
    List<Vertex3d> dataPoints = new ArrayList<Vertex3d>();
    
    //Make up a list of junk...
    for(CrossSection cs : sections)
    {
      LinkedHashMap<PointXY, Double> mapLineCoordinates = 
        CoordinateConverter.convertMaplineCoordsToM(cs
          .getMapLine());

      //Is there a correlation line on this layer?
      List<CorrelationLine> matches = cs.getCorrelationLinesByName(layerName);
      if(matches != null && !matches.isEmpty())
      {
        //Iterate over the vertices in it...
        for(CorrelationLine match : matches)
        {
          //NB - Interpolators use the vertices in the Correlation Line.
          //We can either process those, or the interpolated vertices. 
          for(WZVertex wz : match.getVertices())
          {
            PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(wz
              .getW(), mapLineCoordinates);
            
            Vertex3d v3d = new Vertex3d(pt.getX(), pt.getY(), wz.getZ());
            // Vertices whose converted position is exactly (-1, -1) are left out of the data
            // points.
            if(v3d.getX() == -1 && v3d.getY() == -1)
              continue;
            dataPoints.add(v3d);
          }
        }
      }//End - actually checking CLs...
    }//End of iterating over the cross-sections
    
    //Build the Interpolator for the layer...
    RadialBasisInterpolator rbf = new RadialBasisInterpolator();
    rbf.setDataPoints(dataPoints, true);
    
    return rbf;
  }//End of buildInterpolator()
}
