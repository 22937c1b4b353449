/*
 * Turns a picture's vector graphic into flat, layered GL shapes and places them with a
 * FlatTransformBehaviour. The constructor computes the translation from the anchor, the graphic
 * bounds and the terrain elevation. generateShapes, run from the superclass constructor, may also
 * change that behaviour's scale and Z rotation. Each vector shape becomes a fill plus, where
 * applicable, an outline. drawAnnotation draws them with face culling off, and the rotate setters
 * forward angles to both the behaviour and the base class.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.line.GLPolyLine;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;
import ogms.opengl.shapes.round.GLClippedPolygon;
import ogms.opengl.shapes.round.GLEllipse;

import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Polygon2D;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphicShape;
import uk.ac.draviren.squirrel.api.util.geom.triangulation.EarClippingTriangulator;
import uk.ac.draviren.squirrel.api.util.geom.triangulation.ShortArray;

/**
 * Used to represent flat board pictures.
 */
public class GLPictureBoardAnnotation extends GLPictureAnnotation
{

    /**
     * AnnotationBoard pictures stand on the plane of interest; they are placed
     * with a flat transform.
     * 
     * @param pic
     */
    public GLPictureBoardAnnotation (final Picture pic)
    {
        // The translation is fixed here. For an anchor (100, 50) and bounds [0, 0, 40, 20], x =
        // 100 + (40+0)/2 = 120 and y = -(50 - (20+0)/2) = -40. The z value is minus the elevation
        // minus (40-0). Y is negated, as it is for every shape vertex below.
        super (
                pic,
                // scale x , scaleY, rotate, translate
                new FlatTransformBehaviour (1, 1, 0, 0, 0,
                        ( float) (pic.getAnchorPoint ().getX () + (pic.getVg ()
                                .getBounds ()[2] + pic.getVg ().getBounds ()[0]) / 2),
                        ( float) -(pic.getAnchorPoint ().getY () - (pic.getVg ()
                                .getBounds ()[3] + pic.getVg ().getBounds ()[1]) / 2),
                        ( float) (-getElevation (pic)
                                - (pic.getVg ().getBounds ()[2] - pic.getVg ().getBounds ()[0]))));

    }

    @Override
    protected List<GLNode> generateShapes (final Picture pic)
    {
        ArrayList<GLNode> shapes = new ArrayList<GLNode> ();

        // Only the exact text true, ignoring case, makes the picture scale by the picture's
        // ratios. Otherwise the scale stays 1, 1.
        if (pic.getAttrValue ("RESIZE_ON_ZOOM").equalsIgnoreCase ("true"))
        {
            ((FlatTransformBehaviour) getTransformBehaviour ()).setScaleX (( float) pic.getScaleRatios ()[0]);
            ((FlatTransformBehaviour) getTransformBehaviour ()).setScaleY (( float) pic.getScaleRatios ()[1]);
        }

        if (pic.getVg () != null)
        {
            VectorGraphic vectorGraphic = pic.getVg ();

            // The rotation goes straight to the behaviour, bypassing this class's setRotateZ, so
            // the base class's stored Z angle is not updated here.
            if (!pic.getAuxiliaryAttributes ().getAttributeValue ("ROTATION").equalsIgnoreCase (""))
            {
                ((FlatTransformBehaviour) getTransformBehaviour ()).setRotateZ (Integer.parseInt (pic.getAuxiliaryAttributes ()
                        .getAttributeValue ("ROTATION")));
            }

            if (vectorGraphic.hasShapes ())
            {
                for (final VectorGraphicShape vgs : vectorGraphic.getVectorGraphicShapes ())
                {

                    // Colours are looked up by name in the graphic's maps. An empty name, a
                    // missing map or an unknown key leaves black.
                    Color fillC = Color.black;
                    String fillColourStr = vgs.getAttrValue ("fill");
                    if (!fillColourStr.equals ("") && vectorGraphic.getFillColours () != null
                            && vectorGraphic.getFillColours ().containsKey (fillColourStr))
                    {
                        fillC = vectorGraphic.getFillColours ().get (fillColourStr);
                    }

                    Color strokeC = Color.black;
                    String strokeStr = vgs.getAttrValue ("stroke");
                    if (!strokeStr.equals ("") && vectorGraphic.getStrokeColours () != null
                            && vectorGraphic.getStrokeColours ().containsKey (strokeStr))
                    {
                        strokeC = vectorGraphic.getStrokeColours ().get (strokeStr);
                    }

                    if (vgs.getShape () instanceof Polygon2D)
                    {
                        Polygon2D p2d = (Polygon2D) vgs.getShape ();
                        // Points are flattened into x,y pairs for the triangulator; three points
                        // give six floats.
                        float[] triVerts = new float[p2d.getPoints ().size () * 2];

                        for (int i = 0; i < triVerts.length; i += 2)
                        {
                            triVerts[i] = ( float) p2d.getPoints ().get (i / 2).x;
                            triVerts[i + 1] = ( float) p2d.getPoints ().get (i / 2).y;
                        }

                        EarClippingTriangulator ect = new EarClippingTriangulator ();
                        // Each returned index selects a source point, so vertices holds the
                        // triangles point by point. A four-point square gives two triangles and
                        // six vertices.
                        ShortArray indices = ect.computeTriangles (triVerts);

                        GLVertex[] vertices = new GLVertex[indices.size];

                        for (int i = 0; i < indices.size; i++)
                        {
                            Point2D.Double vertex = p2d.getPoints ().get (indices.get (i));
                            // Each vector shape gets its own depth of 0.2 times its list position,
                            // so shape 0 sits at z 0 and shape 3 at z 0.6.
                            vertices[i] = new GLVertex (( float) vertex.getX (), ( float) -vertex.getY (), 0.2f
                                    * vectorGraphic
                                            .getVectorGraphicShapes ().indexOf (vgs));
                        }

                        if (vertices.length > 0)
                        {
                            GLClippedPolygon poly = new GLClippedPolygon (fillC, true,
                                    vertices);
                            // The stroke line uses the same triangulated vertex sequence as the
                            // fill.
                            GLPolyLine polyl = new GLPolyLine (strokeC, false, vertices);
                            shapes.add (poly);
                            shapes.add (polyl);

                        }

                    }
                    else if (vgs.getShape () instanceof Rectangle2D.Double)
                    {
                        // its a simple quad rectangle
                        Rectangle2D bounds = vgs.getShape ().getBounds2D ();

                        // The rectangle's corners are listed in order with y negated, giving a
                        // closed quad for the fill and the outline.
                        GLVertex[] vertices = new GLVertex[4];
                        vertices[0] = new GLVertex (( float) bounds.getX (), ( float) -bounds.getY (), 0);
                        vertices[1] = new GLVertex (( float) (bounds.getX () + bounds.getWidth ()), ( float) -bounds
                                .getY (), 0);
                        vertices[2] = new GLVertex (( float) (bounds.getX () + bounds.getWidth ()), ( float) -(bounds
                                .getY () + bounds.getHeight ()), 0);
                        vertices[3] = new GLVertex (( float) bounds.getX (),
                                ( float) -(bounds.getY () + bounds.getHeight ()), 0);

                        if (vertices.length > 0)
                        {
                            Quadrilatteral q = new Quadrilatteral (vertices[0], vertices[1], vertices[2],
                                    vertices[3], fillC, Face.FRONT);

                            GLPolyLine p = new GLPolyLine (strokeC, false, vertices);
                            shapes.add (q);
                            shapes.add (p);
                        }
                    }
                    else
                    // its an ellipse
                    {
                        // Any shape that is neither a Polygon2D nor a Rectangle2D.Double is cast
                        // to Ellipse2D.Double, and any other type throws ClassCastException.
                        // Ellipses get a fill only, with no outline.
                        Ellipse2D ell = new Ellipse2D.Double (vgs.getShape ()
                                .getBounds2D ().getX (), vgs.getShape ().getBounds2D ().getY (),
                                ((Ellipse2D.Double) vgs.getShape ()).width,
                                ((Ellipse2D.Double) vgs.getShape ()).height);

                        GLEllipse e = new GLEllipse (( float) ell.getX (), ( float) -ell
                                .getY (), 0, ( float) ell.getWidth (),
                                ( float) ell.getHeight (),
                                fillC
                                );
                        shapes.add (e);

                    }
                }
                // There are no labels on the board objects.
                Collections.reverse (shapes);
                // The list was reversed just above. drawShapes draws in list order, so the last
                // vector shape's outline is drawn first and the first shape's fill is drawn last.
                return shapes;
            }
        }
        // Reached when the picture has no vector graphic or the graphic has no shapes, which gives
        // an empty list.
        return shapes;
    }



    @Override
    public void drawAnnotation (final GL4bc gl)
    {
        // Culling is off so both faces of the flat shapes show. It is re-enabled afterwards
        // whatever its earlier state.
        gl.glDisable (GL4bc.GL_CULL_FACE);
        drawShapes (gl);
        gl.glEnable (GL4bc.GL_CULL_FACE);
    }

    @Override
    public void setRotateX (float rotateX)
    {
        ((FlatTransformBehaviour) getTransformBehaviour ()).setRotateX (rotateX);
        super.setRotateX (rotateX);
    }

    @Override
    public void setRotateY (float rotateY)
    {
        // A non-zero Y rotation clears the Z rotation through the overriding setRotateZ, which
        // resets both the behaviour and the base class.
        if (rotateY != 0)
            setRotateZ (0);
        ((FlatTransformBehaviour) getTransformBehaviour ()).setRotateY (rotateY);
        super.setRotateY (rotateY);
    }

    @Override
    public void setRotateZ (float angle)
    {
        ((FlatTransformBehaviour) getTransformBehaviour ()).setRotateZ (angle);
        super.setRotateZ (angle);
    }

}
