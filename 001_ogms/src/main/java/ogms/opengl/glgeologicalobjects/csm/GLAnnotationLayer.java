/*
 * Scene node for an annotation collection, with one board child chosen by collection type that
 * holds a GL node per annotation. The collection type is stored in GLAnnotationFactory before any
 * annotation is created, because the annotations read it. updateAnnotations throws away all child
 * groups and rebuilds them from the same collection. rotateAnnotations turns each label child to
 * the camera's current x, y and z angles.
 */
package ogms.opengl.glgeologicalobjects.csm;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.axes.GLLabelGroup;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;

/**
 * Generic Annotation Layer --> contains childnode for type-specific board and collection of annotations
 */
public class GLAnnotationLayer extends GLGeologicalObject {

   private AnnotationCollection dataObject;

    public GLAnnotationLayer(AnnotationCollection al) {
        super(al.getName());
         dataObject = al;
        generateAnnotations();
    }

    private void generateAnnotations() {
        GLAnnotationBoard annoBoard;
        // Any type other than "MAP_LAYER" gets a profile board.
        if(dataObject.getCollectionType().equals("MAP_LAYER")) {
            annoBoard = new GLMapAnnotationBoard();
        } else {
            annoBoard = new GLProfileAnnotationBoard();
        }
      // Has to run before the loop below, because createAnnotation and the classes it builds read
      // this type.
      GLAnnotationFactory.setType(dataObject.getCollectionType());
      this.addNode(annoBoard);
      for(Annotation anno : dataObject.getAnnotations()) {
         // createAnnotation returns null for unmatched types, and that null is passed to addNode
         // unchanged.
         annoBoard.addNode(GLAnnotationFactory.createAnnotation(anno));
      }
    }

   @Override
   public void openSettingsPanel() {
   }
   
   public void rotateAnnotations() {
       for(GLGroup g : getGroups()) {
           if(g instanceof GLLabelGroup) {
               ((GLLabelGroup) g).rotate(GLSceneBuilder.getCamera().rx.getAngle(), 
                       GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
           }
       }
   }

   public AnnotationCollection getDataObject() {
      return dataObject;
   }

   public void updateAnnotations() {
      // Removes every child, the old board included, so the rebuild does not leave two boards.
      getGroups().removeAll(getGroups());
      generateAnnotations();
   }
   
   @Override
   public void setScaleZ(float scaleZ) {
       // Only the child groups get the scale; the superclass setter is not called.
       for(GLGroup g : getGroups()) {
           g.setScaleZ(scaleZ);
       }
   }

}
