/*
 * Builds a cross picture: the shapes of a picture's vector graphic are drawn twice, the second
 * copy turned 90 degrees about Y so the two stand crossed. Placement uses a
 * SolidTransformBehaviour built from the anchor, the graphic bounds, the terrain elevation and the
 * static ROTATION value. generateShapes runs from the superclass constructor and can set that
 * behaviour's scale. Then width, the graphic's span, is stored for drawAnnotation to place the
 * second copy.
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
 * Used to represent crossPictures. Cross pictures are presented in both X and
 * Z directions.
 */
public class GLPictureCrossAnnotation extends GLPictureAnnotation
{
    /**
     * Holds bounds[2] - bounds[0]. It is assigned after super returns, so it is still 0 while
     * generateShapes runs.
     */
    private float width;

    public GLPictureCrossAnnotation (final Picture pic)
    {
        /*
         * rotate 90 on Y axis and then translate with by a width/2 on x. or
         * simply translate by width/2 on y after rotation
         */
        super (pic,
                // transform behaviour
                new SolidTransformBehaviour (
                        ( float) (pic.getAnchorPoint ().getX () + (pic.getVg ()
                                .getBounds ()[2] + pic.getVg ().getBounds ()[0]) / 2),
                        ( float) -(pic.getAnchorPoint ().getY () - (pic.getVg ()
                                .getBounds ()[3] + pic.getVg ().getBounds ()[1]) / 2),
                        ( float) (-getElevation (pic)
                                - (pic.getVg ().getBounds ()[2] - pic.getVg ().getBounds ()[0])),
                        1, 1, getStaticRotation (pic)));
        // With bounds [0, 0, 40, 20], width is 40.
        width = ( float) (pic.getVg ().getBounds ()[2] - pic.getVg ().getBounds ()[0]);
    }

    @Override
    protected List<GLNode> generateShapes (final Picture pic)
    {
        ArrayList<GLNode> shapes = new ArrayList<GLNode> ();
        // Only the text true, ignoring case, applies the picture's scale ratios. The behaviour
        // keeps the 1, 1 passed in the constructor otherwise.
        if (pic.getAttrValue ("RESIZE_ON_ZOOM").equalsIgnoreCase ("true"))
        {
            ((SolidTransformBehaviour) getTransformBehaviour ()).setScaleX (( float) pic.getScaleRatios ()[0]);
            ((SolidTransformBehaviour) getTransformBehaviour ()).setScaleY (( float) pic.getScaleRatios ()[1]);
        }

        if (pic.getVg () != null)
        {
            VectorGraphic vectorGraphic = pic.getVg ();
            // Iterate vg shapes to draw
            if (vectorGraphic.hasShapes ())
            {
                for (final VectorGraphicShape vgs : vectorGraphic.getVectorGraphicShapes ())
                {

                    Color fillC = Color.black;
                    String fillColourStr = vgs.getAttrValue ("fill");
                    // A missing name, a missing map or an unknown key leaves the colour black.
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
                        float[] triVerts = new float[p2d.getPoints ().size () * 2];

                        for (int i = 0; i < triVerts.length; i += 2)
                        {
                            triVerts[i] = ( float) p2d.getPoints ().get (i / 2).x;
                            triVerts[i + 1] = ( float) p2d.getPoints ().get (i / 2).y;
                        }

                        EarClippingTriangulator ect = new EarClippingTriangulator ();
                        // A four-point square triangulates to six indices, and each picks a source
                        // point for the fill.
                        ShortArray indices = ect.computeTriangles (triVerts);

                        GLVertex[] vertices = new GLVertex[indices.size];

                        for (int i = 0; i < indices.size; i++)
                        {
                            Point2D.Double vertex = p2d.getPoints ().get (indices.get (i));
                            // All shapes lie at z 0 here, unlike the board version, which stacks
                            // them by list position.
                            vertices[i] = new GLVertex (( float) vertex.getX (), ( float) -vertex.getY (),
                                    0);
                        }

                        if (vertices.length > 0)
                        {
                            GLClippedPolygon poly = new GLClippedPolygon (
                                    fillC, true,
                                    vertices);
                            // The outline follows the polygon's original points in order rather
                            // than the triangulated sequence, so it traces the boundary once.
                            GLVertex[] outline = new GLVertex[p2d.getPoints ().size ()];
                            for (int i = 0; i < outline.length; i++)
                            {
                                Point2D.Double pt = p2d.getPoints ().get (i);
                                outline[i] = new GLVertex (( float) pt.getX (), ( float) -pt.getY (), 0);
                            }
                            GLPolyLine polyl = new GLPolyLine (strokeC, false, outline);
                            shapes.add (poly);
                            shapes.add (polyl);

                        }

                    }
                    else if (vgs.getShape () instanceof Rectangle2D.Double)
                    {
                        // its a simple quad rectangle
                        Rectangle2D bounds = vgs.getShape ().getBounds2D ();

                        // The corners go round in order with y negated, and serve both the quad
                        // fill and its outline.
                        GLVertex[] vertices = new GLVertex[4];
                        vertices[0] = new GLVertex (( float) bounds.getX (), ( float) -bounds.getY (), 0);
                        vertices[1] = new GLVertex (( float) (bounds.getX () + bounds.getWidth ()), ( float) -bounds
                                .getY (), 0);
                        vertices[2] = new GLVertex (( float) (bounds.getX () + bounds.getWidth ()), ( float) -(bounds
                                .getY () + bounds.getHeight ()), 0);
                        vertices[3] = new GLVertex (( float) bounds.getX (),
                                ( float) -(bounds.getY () + bounds.getHeight ()), 0);

                        Quadrilatteral q = new Quadrilatteral (vertices[0], vertices[1],
                                vertices[2], vertices[3],
                                fillC, Face.FRONT);

                        GLPolyLine p = new GLPolyLine (strokeC, false, vertices);
                        shapes.add (q);
                        shapes.add (p);
                    }
                    else
                    // its an ellipse
                    {
                        // Any shape that is neither a Polygon2D nor a Rectangle2D.Double must be
                        // an Ellipse2D.Double, or the cast throws ClassCastException. Only a fill
                        // is added.
                        Ellipse2D ell = new Ellipse2D.Double (
                                vgs.getShape ().getBounds2D ().getX (), vgs.getShape ().getBounds2D ().getY (),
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
                // Reversing makes the last vector shape draw first, with each polygon's outline
                // drawn ahead of its fill.
                Collections.reverse (shapes);
                return shapes;
            }
        }
        // Reached when there is no vector graphic or it has no shapes, which gives an empty list.
        return shapes;
    }

    @Override
    public void drawAnnotation (final GL4bc gl)
    {
        // Culling stays off for both copies and is switched back on at the end.
        gl.glDisable (GL4bc.GL_CULL_FACE);
        drawShapes (gl);
        gl.glPushMatrix ();
        // Traced with width 40: a shape point (x, y, 0) is moved to (x-20, y, 20) and then rotated
        // to (20, y, 20-x). So x=0 lands at z 20 and x=40 at z -20, and the copy stands in the
        // plane x=20, crossing the first copy at its middle.
        gl.glRotatef (90, 0f, 1f, 0f);
        gl.glTranslatef (-width / 2, 0, width / 2);
        drawShapes (gl);
        // Popping the matrix restores the frame so later drawing is unaffected by the extra
        // rotation.
        gl.glPopMatrix ();
        gl.glEnable (GL4bc.GL_CULL_FACE);
    }

}
