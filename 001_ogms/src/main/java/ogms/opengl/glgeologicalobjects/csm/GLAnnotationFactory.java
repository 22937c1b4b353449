/*
 * Maps annotation data objects to their GL classes and holds two static settings that are read
 * while those classes are built: the collection type and the current cross section. Callers have
 * to set both before calling createAnnotation, because GLAnnotation reads the section and GLArrow
 * reads both. Being static, the settings apply to every annotation built until they are changed
 * again.
 */
package ogms.opengl.glgeologicalobjects.csm;

import ogms.opengl.glgeologicalobjects.csm.picture.GLPictureFactory;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * Factory for generating GLAnnotation objects
 * 
 */
public class GLAnnotationFactory {
   private static CrossSection section;
   private static String type; 
    
    public static GLAnnotation createAnnotation(Annotation anno) {
        // Stays null for any annotation matching none of the four types; the first matching
        // instanceof wins.
        GLAnnotation ret = null;
        if(anno instanceof Arrow) {
            ret = new GLArrow((Arrow)anno);
        } 
        else if(anno instanceof Callout) {
            ret = new GLCallout((Callout)anno);
        }
        else if(anno instanceof Label) {
            ret = new GLLabelAnnotation((Label)anno);
        }
        else if(anno instanceof Picture) {
            ret = GLPictureFactory.generatePicture((Picture)anno);
        }
             
        return ret;
    }

   /**
    * @return the type
    */
   public static String getType() {
      return type;
   }

   /**
    * @param aType the type to set
    */
   public static void setType(String aType) {
      type = aType;
   }

   /**
    * @return the section
    */
   public static CrossSection getCurrentSection() {
      return section;
   }

   /**
    * @param aSection the section to set
    */
   public static void setCurrentSection(CrossSection aSection) {
      section = aSection;
   }
    
    
}
