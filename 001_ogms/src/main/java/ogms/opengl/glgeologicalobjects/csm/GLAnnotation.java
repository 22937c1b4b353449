/*
 * Base class that places an annotation's label in the scene, with subclasses drawing their own
 * shape through drawAnnotation before the label text. The anchor position is worked out by static
 * helpers because it has to be passed to super(). When GLAnnotationFactory has a current cross
 * section, anchor X is a distance along the section that is turned into map x/y, and anchor Y
 * becomes a negated z. Otherwise anchor X and Y map to x and negated y, with z set to 0.
 */
package ogms.opengl.glgeologicalobjects.csm;

import com.jogamp.opengl.GL4bc;

import ogms.opengl.scene.menu.components.GLLabel3D;
import ogms.opengl.shapes.GLVertex;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

public abstract class GLAnnotation extends GLLabel3D {
   private Annotation dataObject;
   
    public GLAnnotation(Annotation anno) {
        super("", getXFromFactory(anno), getYFromFactory(anno), getZFromFactory(anno));
        dataObject = anno;
        GLVertex[] points = new GLVertex[1];
        // Single point at the label position, given to the base label as its geometry.
        points[0] = new GLVertex(getPosX(), getPosY(), getPosZ());
        this.setPoints(points);
    }
    

    @Override
    public void drawText(GL4bc gl) {
        this.drawAnnotation(gl);
        super.drawText(gl);
    }
       
    public abstract void drawAnnotation(GL4bc gl);

   private static float getXFromFactory(Annotation anno) {
      if(GLAnnotationFactory.getCurrentSection() != null) {
         PointXY xy = GLAnnotationFactory.getCurrentSection().getXY(anno.getAnchorPoint().getX());
         return (float) xy.getX();
      } else {
         return (float) anno.getAnchorPoint().getX();
      }
   }
   
   private static float getYFromFactory(Annotation anno) {
      if(GLAnnotationFactory.getCurrentSection() != null) {
         PointXY xy = GLAnnotationFactory.getCurrentSection().getXY(anno.getAnchorPoint().getX());
         return (float) -xy.getY();
      } else {
         return (float) -anno.getAnchorPoint().getY();
      }      
   }
   
   private static float getZFromFactory(Annotation anno) {
      if(GLAnnotationFactory.getCurrentSection() != null) {
         return (float) -anno.getAnchorPoint().getY();
      } else {
         return 0;
      }      
   }

   public Annotation getDataObject() {
      return dataObject;
   }
    
   @Override
   public void transform(GL4bc gl) {
      // A Y rotation clears the Z rotation before the base transform, so the two are never applied
      // together.
      if(this.getRotateY() != 0) {
         this.setRotateZ(0);
      }
      super.transform(gl);
   }
}
