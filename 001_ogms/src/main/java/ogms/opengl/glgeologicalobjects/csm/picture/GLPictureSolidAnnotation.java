/*
 * Renders a picture annotation as an extruded solid. generateShapes turns the vector-graphic
 * shapes that nest with the first one into flat GL fills and outlines, and extrudes the first
 * generated shape's outline down DEPTH units into side walls. drawAnnotation draws the flat shapes
 * as the top face, then the walls, then the same shapes shifted by -DEPTH as the bottom face. The
 * constructor places the solid through a SolidTransformBehaviour, whose scale generateShapes
 * replaces when the picture asks to resize on zoom.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.awt.Shape;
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
import ogms.opengl.shapes.round.GLEllipse;
import ogms.opengl.shapes.round.GLPolygon;

import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Polygon2D;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphicShape;

public class GLPictureSolidAnnotation extends GLPictureAnnotation
{
    /**
     * Distance in model Z between the top and bottom faces.
     */
    private static final float DEPTH = 40f;
    /**
     * Z step per list entry, so later shapes sit above earlier ones.
     */
    private static final float OFFSET = 1f;
    
    /**
     * Side walls, two per outline edge. generateShapes fills this list and drawAnnotation reads
     * it.
     */
    private ArrayList<Quadrilatteral> sides;
    
    
    public GLPictureSolidAnnotation(Picture pic)
    {
        // centreX is the anchor X plus the midpoint of bounds[0] and bounds[2], so anchor 10 with
        // bounds 0 and 20 gives 20. centreY is the negated anchor Y. centreZ is lowered by the
        // elevation and by bounds[3] minus bounds[1].
        super(pic, new SolidTransformBehaviour((float)(pic.getAnchorPoint().getX() + (pic.getVg().getBounds()[2] + pic.getVg().getBounds()[0]) / 2.0), (float)-(pic.getAnchorPoint().getY() - 0),
                (float)(-getElevation(pic) - (pic.getVg().getBounds()[3] - pic.getVg().getBounds()[1])), 1f, 1f, getStaticRotation(pic)));
        
    }
    
    @Override
    protected List<GLNode> generateShapes(Picture pic)
    {
        ArrayList<GLNode> shapes = new ArrayList<>();
        
        // The cast matches the SolidTransformBehaviour that the constructor hands to the
        // superclass.
        if(pic.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true"))
        {
            ((SolidTransformBehaviour) getTransformBehaviour()).setScaleX((float) pic.getScaleRatios()[0]);
            ((SolidTransformBehaviour) getTransformBehaviour()).setScaleY((float) pic.getScaleRatios()[1]);
        }
        
        if(pic.getVg() != null)
        {
            
            VectorGraphic vectorGraphic = pic.getVg();
            
            if(vectorGraphic.hasShapes())
            {
                
                // The first shape is the reference. Only shapes that contain its bounds, lie
                // inside it, or equal it are converted, and the first shape always qualifies by
                // equality.
                Shape baseShape = vectorGraphic.getVectorGraphicShapes().get(0).getShape();
                
                for(VectorGraphicShape vgs : vectorGraphic.getVectorGraphicShapes())
                {
                    if((baseShape.contains(vgs.getShape().getBounds2D()) ||
                            vgs.getShape().contains(baseShape.getBounds2D())) ||
                            vgs.getShape().equals(baseShape))
                    {
                        // Fill and stroke stay black when the attribute is empty or names no entry
                        // in the colour maps.
                        Color fillC = Color.black;
                        String fillColourStr = vgs.getAttrValue("fill");
                        if(!fillColourStr.equals("") && vectorGraphic.getFillColours() != null
                                && vectorGraphic.getFillColours().containsKey(fillColourStr))
                        {
                            fillC = vectorGraphic.getFillColours().get(fillColourStr);
                        }
                        Color strokeC = Color.black;
                        String strokeStr = vgs.getAttrValue("stroke");
                        if(!strokeStr.equals("") && vectorGraphic.getStrokeColours() != null)
                        {
                            if(vectorGraphic.getStrokeColours().containsKey(strokeStr))
                            {
                                strokeC = vectorGraphic.getStrokeColours().get(strokeStr);
                            }
                        }
                        
                        if(vgs.getShape() instanceof Polygon2D)
                        {
                            Polygon2D p2d = (Polygon2D) vgs.getShape();
                            GLVertex[] vertices = new GLVertex[p2d.getPoints().size()];
                            for(int i = 0; i < p2d.getPoints().size(); i++)
                            {
                                Point2D.Double vertex = p2d.getPoints().get(i);
                                // Y is negated for GL. Z is the current list size times OFFSET, so
                                // a fill and its outline share a level and the next shape sits two
                                // units higher.
                                vertices[i] = new GLVertex((float) vertex.getX(), (float) -vertex.getY(), (shapes.size() * OFFSET));
                            }
                            // A polygon with no points adds nothing.
                            if(vertices.length > 0)
                            {
                                GLPolygon poly = new GLPolygon(fillC, true, vertices);
                                GLPolyLine polyl = new GLPolyLine(strokeC, false, vertices);
                                shapes.add(poly);
                                shapes.add(polyl);
                            }
                        }
                        else if(vgs.getShape() instanceof Rectangle2D.Double)
                        {
                            Rectangle2D bounds = vgs.getShape().getBounds2D();
                            GLVertex[] vertices = new GLVertex[4];
                            vertices[0] = new GLVertex((float) bounds.getX(), (float) -bounds.getY(), (shapes.size() * OFFSET));
                            vertices[1] = new GLVertex((float) (bounds.getX() + bounds.getWidth()), (float) -bounds.getY(), (shapes.size() * OFFSET));
                            vertices[2] = new GLVertex((float) (bounds.getX() + bounds.getWidth()), (float) -(bounds.getY() + bounds.getHeight()), (shapes.size() * OFFSET));
                            vertices[3] = new GLVertex((float) bounds.getX(), (float) -(bounds.getY() + bounds.getHeight()), (shapes.size() * OFFSET));
                            Quadrilatteral q = new Quadrilatteral(vertices[0], vertices[1], vertices[2], vertices[3], fillC, Face.FRONT);
                            GLPolyLine p = new GLPolyLine(strokeC, false, vertices);
                            shapes.add(q);
                            shapes.add(p);
                        }
                        else
                        {
                            // Ellipse 2D
                            Ellipse2D ell = new Ellipse2D.Double(vgs.getShape().getBounds2D().getX(), vgs.getShape().getBounds2D().getY(),
                                    ((Ellipse2D.Double) vgs.getShape()).width, ((Ellipse2D.Double) vgs.getShape()).height);
                            // Any shape that is neither a Polygon2D nor a Rectangle2D.Double is
                            // read as an Ellipse2D.Double. It adds a single fill with no outline,
                            // so the next level is only one OFFSET higher.
                            GLEllipse e = new GLEllipse((float) ell.getX(), (float) -ell.getY(), (shapes.size() * OFFSET),(float) ell.getWidth(),(float) ell.getHeight(), fillC);
                            shapes.add(e);
                        }
                    }
                }
                sides = new ArrayList<>();
                // The walls follow the first list entry, taken before the reversal below, and use
                // its colour.
                GLVertex[] pts = shapes.get(0).getPoints();
                for(int i = 0; i < pts.length; i++)
                {
                    GLVertex v1 = pts[i];
                    GLVertex v2;
                    // The last vertex wraps to the first to close the outline, so a 4-vertex
                    // rectangle yields 8 wall quads.
                    if(i+1 < pts.length) v2 = pts[i+1];
                    else                 v2 = pts[0];
                    GLVertex v3 = new GLVertex(v2.getX(), v2.getY(), -DEPTH);
                    GLVertex v4 = new GLVertex(v1.getX(), v1.getY(), -DEPTH);
                    Quadrilatteral q = new Quadrilatteral(v1, v4, v3, v2, shapes.get(0).getColor(), Face.TOP);
                    sides.add(q);
                    // The same wall is added a second time with the opposite vertex order.
                    q = new Quadrilatteral(v1, v2, v3, v4, shapes.get(0).getColor(), Face.TOP);
                    sides.add(q);
                }
                // Reversing puts the highest-offset shape first and the first generated shapes
                // last in the returned list.
                Collections.reverse(shapes);
                
                return shapes;
            }
        }
        return shapes;
    }
    
    @Override
    public void drawAnnotation(GL4bc gl)
    {  
        // With culling off, both windings of the faces and walls are drawn. Culling is switched
        // back on at the end whatever its earlier state.
        gl.glDisable(GL4bc.GL_CULL_FACE);
        // Draw top face
        drawShapes(gl);
        
        // All visible walls share one GL_QUADS batch, and drawOptimised is called inside it.
        gl.glBegin(GL4bc.GL_QUADS);
            for(Quadrilatteral q : sides)
            {    
                if(q.isVisible()) q.drawOptimised(gl);
            }
        gl.glEnd();
        
        // Draw bottom face
        gl.glTranslatef(0,0,-DEPTH);
        // This method does not undo the -DEPTH translation, so it stays on the current matrix
        // after the call.
        drawShapes(gl);
       
        gl.glEnable(GL4bc.GL_CULL_FACE);
        
    }
}
