/*
 * Cuts map lines where they cross a cut path, and sorts lines against a mask polygon, all through
 * static methods. doCutLines selects the lines that properly cross the path, and
 * splitIntersectingLines measures each crossing's distance along the line and passes it to split.
 * split shortens the original shape in place and returns the tail as a new shape. discardLines
 * works separately: it reports the lines whose sample point lies outside a mask and leaves the
 * input list unchanged.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class MapShapeSplitter {

	/**
	 * Returns null both for a null path and when nothing crosses it. Splitting runs on the fresh
	 * list from getIntersectingLines, so the caller's list does not grow.
	 */
	public static List<MapShape> doCutLines(MapShape cutPath, List<MapShape> shapes){
		if (cutPath == null){
			return null;
		}
		List<MapShape> shapesToSplit = getIntersectingLines(cutPath, shapes);
		if (shapesToSplit.size() > 0){
			return splitIntersectingLines(cutPath,shapesToSplit,0.d);
		}
		return null;
	}

	public static List<MapShape> getIntersectingLines(MapShape testShape, List<MapShape> shapes){
		ArrayList<MapShape> intersectingShapes = new ArrayList<MapShape>();
		for ( MapShape shape : shapes){
			if ( lineIntersectsTestShape(testShape,shape) ){
				intersectingShapes.add(shape);
			}
		}
		return intersectingShapes;
	}
	
	public static boolean lineIntersectsTestShape(MapShape testShape, MapShape shape){
		// Tests every shape segment against every cut segment. A crossing counts only when neither
		// end of the shape segment lies on the cut segment, so a line that merely touches the path
		// at one of its own vertices is not reported. Shape vertices must be Coord.
		for (int i=1; i < shape.getVertices().size(); i++){
			Coord c1 = (Coord) shape.getVertices().get(i-1);
			Coord c2 = (Coord) shape.getVertices().get(i);
			Line2D.Double line1Arc= new Line2D.Double(c1.getX(),c1.getY(),c2.getX(), c2.getY());
			for (int j=1; j < testShape.getVertices().size(); j++){
				PointXY p1 = testShape.getVertices().get(j-1);
				PointXY p2 = testShape.getVertices().get(j);
				Line2D.Double line2Arc= new Line2D.Double(p1.getX(),p1.getY(),p2.getX(), p2.getY());
				if (line1Arc.intersectsLine(line2Arc)){
					if (! PointLineUtils.isPointOnLine((Point2D.Double)line2Arc.getP1(), (Point2D.Double)line2Arc.getP2(), 
							new Point2D.Double(c1.getX(),c1.getY()))){
						if (! PointLineUtils.isPointOnLine((Point2D.Double)line2Arc.getP1(), (Point2D.Double)line2Arc.getP2(), 
								new Point2D.Double(c2.getX(),c2.getY()))){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/***
	 * Split a list of shapes along a particular cutLine. 
	 * @param testShape
	 * @param shapes
	 * @return a list of newly generated MapShapes
	 */
	public static List<MapShape> splitIntersectingLines(MapShape testShape, List<MapShape> shapes, double nudge){
		List<MapShape> newShapes = new ArrayList<MapShape>();
		// The bound is re-read on each pass, and new tail pieces are appended to shapes. Those
		// pieces are visited too, so a line crossing the path several times is split once per
		// piece.
		for ( int ci=0; ci < shapes.size(); ci++ ){
			MapShape shape = shapes.get(ci);
			if ( lineIntersectsTestShape(testShape, shape) ) {			
				// Accumulates the position of the crossing along the line. With segments of length
				// 10 and 5 and a crossing 3 units into the second, the split position is 10 + 3 =
				// 13.
				double cumulativeDistance = 0.d;
				boolean splitFired = false;
				for (int i=1; i < shape.getVertices().size(); i++){
					Coord c1 = (Coord) shape.getVertices().get(i-1);
					Coord c2 = (Coord) shape.getVertices().get(i);
					Line2D.Double shapeArc = new Line2D.Double(c1.getX(),c1.getY(),c2.getX(), c2.getY());
					double arcLength = PointLineUtils.detectDistanceBetweenPoints2D(
							(Point2D.Double) shapeArc.getP1(),  
							(Point2D.Double) shapeArc.getP2());
					System.out.println("arcLength "+arcLength);
					for (int j=1; j < testShape.getVertices().size(); j++){
						PointXY p1 = testShape.getVertices().get(j-1);
						PointXY p2 = testShape.getVertices().get(j);
						Line2D.Double faultArc = new Line2D.Double(p1.getX(),p1.getY(),p2.getX(), p2.getY());
						if (shapeArc.intersectsLine(faultArc)){
							if (! PointLineUtils.isPointOnLine((Point2D.Double)faultArc.getP1(), (Point2D.Double)faultArc.getP2(), 
									new Point2D.Double(c1.getX(),c1.getY()))){
								if (! PointLineUtils.isPointOnLine((Point2D.Double)faultArc.getP1(), (Point2D.Double)faultArc.getP2(), 
										new Point2D.Double(c2.getX(),c2.getY()))){
									//Now where did it intersect?
									Point2D.Double iSec = new Point2D.Double(Double.NaN,Double.NaN);
									PointLineUtils.lineLineIntersect2D(shapeArc, faultArc,iSec);
									if (!Double.isNaN(iSec.getX())){
										System.out.println("<<<>>> Intersect found at "+iSec);
										double partDist = PointLineUtils.detectDistanceBetweenPoints2D( 
												new Point2D.Double(c1.getX(),c1.getY()), iSec);
										System.out.println("Distance between "+c1.getX()+","+c1.getY()+" and intersect point "+iSec.getX()+","+iSec.getY()+" is "+partDist);
										cumulativeDistance += partDist;
										System.out.println("Line will be split at m-pos "+cumulativeDistance);
										// This break leaves only the loop over cut segments;
										// splitFired stays false, so the scan goes on with the
										// next shape segment.
										if (cumulativeDistance < 0.01){
											System.out.println("Cumulatve split position distance is too small, will assume something went wrong and skip to next iteration");
											break;
										}
										// split cuts the original shape back to its head in place;
										// the returned tail gets a deep copy of the original's
										// attributes.
										MapShape newShape = split(shape,cumulativeDistance,nudge);
										newShape.setAuxiliaryAttributes(shape.getAuxiliaryAttributes().deepCopy());
										newShapes.add(newShape);
										splitFired = true;
										shapes.add(newShape);
										// Only the first crossing per shape is handled here; later
										// crossings are found when the appended tail is visited.
										break;
									}
								}
							}
						}
					}
					if (splitFired){
						break;
					}
					cumulativeDistance += arcLength;
				}
			}	
		}
		return newShapes;
	}

	
	public static MapShape split(MapShape shape, double wPos, double nudgeVal){
		// A non-positive position yields null, and a negative nudge is treated as zero.
		if (wPos <= 0.0d){
			return null;
		}
		double nudge = nudgeVal;
		if (nudge < 0.d){
			nudge = 0.d;
		}
		MapShape newShape = new MapShape();
		List<Coord> unaffectedCoords = new ArrayList<Coord>();
		//Loop through shape coords
		double cumulativeDistance = 0.d;
		double prevCumulativeDistance = 0.d;
		Coord prevCC = null;
		boolean splitDone = false;
		// Vertices at or before wPos stay in the original. The first vertex beyond it triggers
		// interpolation on the segment that ends there, and it and all later vertices go to the
		// new shape.
		for ( PointXY pxy : shape.getVertices() ){
			Coord cc = (Coord)pxy;
			if (prevCC != null){
				prevCumulativeDistance = cumulativeDistance;
				cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D( 
											new Point2D.Double( prevCC.getX(), prevCC.getY() ), 
											new Point2D.Double(cc.getX(), cc.getY()) );
			}
			if (cumulativeDistance > wPos){ //this coord is beyond the split point
				if ( ! splitDone){
					if (prevCC != null){
						splitDone = true;
						Line2D.Double splitSegment = new Line2D.Double( prevCC.getX(), prevCC.getY(), cc.getX(), cc.getY() );
						double offset = wPos - prevCumulativeDistance;
						double deltaX = cc.getX() - prevCC.getX(), deltaY = cc.getY() - prevCC.getY();
			            // A sits nudge before the split point and B nudge after it. On a segment
			            // from (0,0) to (10,0) starting at distance 0, with wPos 4 and nudge 1, A
			            // is (3,0) and ends the original, while B is (5,0) and starts the new
			            // shape.
			            double ratio_A = (offset-nudge) / PointLineUtils.detectDistanceBetweenPoints2D(
			            		(Point2D.Double) splitSegment.getP1(), (Point2D.Double) splitSegment.getP2());
			            double ratio_B = (offset+nudge) / PointLineUtils.detectDistanceBetweenPoints2D(
			            		(Point2D.Double) splitSegment.getP1(), (Point2D.Double) splitSegment.getP2());
			            double splitX_A = prevCC.getX() + deltaX * ratio_A;
			            double splitY_A = prevCC.getY() + deltaY * ratio_A;
		            	double splitX_B = prevCC.getX() + deltaX * ratio_B;
			            double splitY_B = prevCC.getY() + deltaY * ratio_B;
		            	Coord splitCoord_A = new Coord(splitX_A, splitY_A);
		            	Coord splitCoord_B = new Coord(splitX_B, splitY_B);
		            	unaffectedCoords.add(splitCoord_A);
		            	newShape.addCoord(splitCoord_B);
					}
				}
				newShape.addCoord(cc);
			} else { //Coord is on the short side of the split point so it goes unaffected (original shape)
				unaffectedCoords.add(cc);
			}
			prevCC = cc;
		}
		// The original is cleared and refilled with its kept coordinates. If wPos reaches the
		// total length, no vertex passes it, the new shape stays empty and the original keeps its
		// coordinates. The new shape is always a plain MapShape, whatever the input's type.
		shape.clearCoordinates();
		for (Coord uc : unaffectedCoords){
			shape.addCoord(uc);
		}
		return newShape;
	}

	public static List<MapShape> discardLines(MapShape mask, List<MapShape> shapes){
		List<MapShape> discardPile = new ArrayList<MapShape>();
		java.awt.geom.Path2D.Double testPolygon = null;
		boolean started = false;
		testPolygon = new java.awt.geom.Path2D.Double();
		int i=0;
		// Builds the mask outline with moveTo for the first vertex and lineTo for the middle ones.
		// At the last vertex, closePath joins back to the first vertex instead of drawing to that
		// last vertex.
		for (uk.ac.draviren.squirrel.api.geometry.PointXY p : mask.getVertices()){
			if (started == false){
				testPolygon.moveTo(p.getX(),p.getY());
				started = true;
			} else {
				if (i == mask.getNumVertices()-1) {
					testPolygon.closePath();
					break;
				} else	{
					testPolygon.lineTo(p.getX(),p.getY());
				}
			}
			i++;
		}
		
		for (MapShape c : shapes){
			// Shapes with one vertex or none are never put on the discard pile.
			if ( testPolygon == null || c.getVertices().size() <= 1){
				continue;
			}
			// The sample point is the second vertex, or the midpoint for two-vertex lines. For
			// example, (0,0) to (4,2) is tested at (2,1).
			uk.ac.draviren.squirrel.api.geometry.Coord testPoint = (Coord) c.getVertices().get(1);
			if (c.getVertices().size() == 2){ //take a mid-point - i.e. in case of faults defined by section top and bottom
				Coord firstVertex = (Coord) c.getVertices().get(0);
				Coord lastVertex = (Coord) c.getVertices().get(1);
				double newX = firstVertex.getX()+((lastVertex.getX()-firstVertex.getX())/2.d);
				double newY = firstVertex.getY()+((lastVertex.getY()-firstVertex.getY())/2.d);
				testPoint = new Coord(newX,newY);
			}
			if ( ! testPolygon.contains(testPoint.getX(), testPoint.getY())){
				System.out.println("Skipping a line because it is outside the clipping shape");
				discardPile.add(c);
			}
		}
		System.out.println("discard pile has:"+discardPile.size()+" shapes");
		return discardPile;
	}

}
