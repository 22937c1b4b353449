/*
 * Chooses how a picture annotation is rendered. decideType inspects the polygon and rectangle
 * outlines in the picture's vector graphic, and generatePicture builds the matching board, cross
 * or solid annotation. Pictures with no outline points stay BOARD. A background of at most eight
 * points becomes SOLID. A larger background becomes CROSS only when the collected points mirror
 * about their mean X.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Polygon2D;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphicShape;

public class GLPictureFactory
{
    /**
     * decideType only returns BOARD, CROSS or SOLID, so one of the three branches always assigns
     * ret.
     */
    public static GLPictureAnnotation generatePicture(Picture pic)
    {
        GLPictureAnnotation ret = null;
        
        GLPictureType type = decideType(pic);
        if(type == GLPictureType.BOARD)               ret = new GLPictureBoardAnnotation(pic);
        else if(type == GLPictureType.CROSS)     ret = new GLPictureCrossAnnotation(pic);
        else if(type == GLPictureType.SOLID)          ret = new GLPictureSolidAnnotation(pic);
        
        return ret;
    }
    
//=============================================================================================
//                                          PRIVATE
//=============================================================================================
    
    private static GLPictureType decideType(Picture pic)
    {
        // BOARD is the result when there are no points at all, and when a large background fails
        // the symmetry test.
        GLPictureType ret = GLPictureType.BOARD;
        VectorGraphic vg = pic.getVg();
        List<VectorGraphicShape> shapes = vg.getVectorGraphicShapes();
        
        Shape bkgShape = null;
        List<Point2D.Double> bkgShapePoints = new ArrayList<>();
        // shape gathers every outline point for the symmetry test, while bkgShapePoints holds the
        // background outline whose point count picks the type.
        List<Point2D.Double> shape = new ArrayList<>();
        for(VectorGraphicShape s : shapes)
        {
            if(s.getShape() instanceof Polygon2D)
            {
                shape.addAll(((Polygon2D) s.getShape()).getPoints());
                // The first polygon or rectangle met becomes the background.
                if(bkgShapePoints.isEmpty())
                {
                    bkgShape = s.getShape();
                    bkgShapePoints.addAll(((Polygon2D) s.getShape()).getPoints());
                }
                else if(bkgShape != null)
                {
                    // A later polygon adds to the background points only when it reaches outside
                    // the background's bounds and its bounding-box area is at least as large.
                    // Later rectangles never add to it.
                    if(!bkgShape.contains(s.getShape().getBounds2D()))
                        if(areaOf(s.getShape()) >= areaOf(bkgShape))
                            bkgShapePoints.addAll(((Polygon2D) s.getShape()).getPoints());
                }
            }
            else if(s.getShape() instanceof Rectangle2D.Double)
            {
                Rectangle2D.Double r = (Rectangle2D.Double) s.getShape();
                List<Point2D.Double> rectAsShape = new ArrayList<>();
                // Corners go min-min, min-max, max-max, max-min, so each rectangle adds exactly
                // four points.
                rectAsShape.add(new Point2D.Double(r.getMinX(), r.getMinY()));
                rectAsShape.add(new Point2D.Double(r.getMinX(), r.getMaxY()));
                rectAsShape.add(new Point2D.Double(r.getMaxX(), r.getMaxY()));
                rectAsShape.add(new Point2D.Double(r.getMaxX(), r.getMinY()));
                shape.addAll(rectAsShape);
                if(bkgShapePoints.isEmpty())
                {
                    bkgShape = s.getShape();
                    bkgShapePoints.addAll(rectAsShape);
                }
            }
        }
        
        if(shape.size() > 0)
        {
            // Example: a lone rectangle gives four background points and becomes SOLID, while a
            // 12-point polygon goes on to the symmetry test.
            if(bkgShapePoints.size() > 8)
            {
                double centerX = 0;
                for(Point2D.Double p : shape) centerX += p.getX();
                // centerX is the mean X of all collected points, with repeated points counted each
                // time.
                centerX = centerX / shape.size();
                if(isSymmetrical(shape, centerX)) ret = GLPictureType.CROSS;
            }
            else ret = GLPictureType.SOLID;
        }
        return ret;
    }
    
    /**
     * True when every point left of centerX has a right-hand partner with the same Y and the
     * mirrored X, using exact double equality. Points exactly on centerX are ignored, and
     * right-hand points without a partner are not checked. Example: with centerX 5, the point
     * (2,3) needs (8,3).
     */
    private static boolean isSymmetrical(List<Point2D.Double> shape, double centerX)
    {
        List<Point2D.Double> left = new ArrayList<>();
        List<Point2D.Double> right = new ArrayList<>();
        for(Point2D.Double p : shape)
        {
            if(p.getX() < centerX) left.add(p);
            else if(p.getX() > centerX) right.add(p);
        }
        for(Point2D.Double p1 : left)
        {
            boolean pair = false;
            for(Point2D.Double p2 : right)
                if(p1.getY() == p2.getY() && (centerX + (centerX - p1.getX())) == p2.getX())
                {
                    pair = true;
                }
            if(pair == false) return false;
        }
        return true;
    }
    
    /**
     * Uses the bounding box rather than the true area, so a triangle in a 4 by 3 box counts as 12.
     */
    private static double areaOf(Shape shape)
    {
        Rectangle2D bds = shape.getBounds2D();
        return bds.getWidth() * bds.getHeight();
    }
    
}
