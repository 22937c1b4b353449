/*
 * A source model component that keeps its name, description and handle as entries in one attribute
 * collection, under the keys CSM_NAME, CSM_DESCRIPTION and CSM_HANDLE. Getters return null when
 * either the collection or the entry is absent. Setters write through to that same collection, so
 * code that edits these keys through getAuxiliaryAttributes sees the same values as the named
 * accessors.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Source object
 */
public class Source implements ModelComponent,Named,FlexibleAttribution{
    
    /**
     * Backing store for every property of this source; the constructor fills it, so a new source
     * starts with an empty collection rather than null.
     */
    private AuxiliaryAttributes attrs; 
    
    /**
     * Constructor
     */
    public Source(){
        this.attrs = new AuxiliaryAttributes();
    } 
    
    /**
     * Get the name of the source
     * @return the value of the CSM_NAME attribute or null if not defined
     */
    @Override
    public String getName() {
         String retVal = null;
        if (this.attrs != null) {
            AuxiliaryAttribute attr = this.attrs.getAuxiliaryAttribute("CSM_NAME");
            if (attr != null) {
                return attr.getValue();
            }
        }
        return retVal;
    }
    @Override
    public void setName(String name) {
       if (this.attrs == null){
            this.attrs = new AuxiliaryAttributes();
        }
        this.attrs.setAuxiliaryAttribute("CSM_NAME", name);
    }
   
    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return this.attrs;
    }
    @Override
    public String getDescription(){
        String retVal = null;
     if (this.attrs!=null){
         AuxiliaryAttribute attr = this.attrs.getAuxiliaryAttribute("CSM_DESCRIPTION");
         if (attr!=null){ 
             return attr.getValue();
          }
      }
 return retVal;        
    }   
    
    @Override
    public void setDescription(String d){
        this.attrs.setAuxiliaryAttribute("CSM_DESCRIPTION", d);
    } 
    
    /**
     * The handle is the value that SiteAssessment matches, without regard to case, when it
     * resolves phase component handles or looks a component up by handle.
     */
    @Override
    public String getHandle(){
         String retVal = null;
        if (this.attrs!=null){
            AuxiliaryAttribute attr = this.attrs.getAuxiliaryAttribute("CSM_HANDLE");
            if (attr!=null){ 
                return attr.getValue();
            }
        }
        return retVal;
    }
    
    @Override
    public void setHandle(String handle){
        if ( this.attrs == null){
            this.attrs = new AuxiliaryAttributes();
       }
       this.attrs.setAuxiliaryAttribute("CSM_HANDLE", handle);
    } 

 /**
  * Builds a label from handle and name; a source with handle S1 and no name gives "S1 [null]",
  * because Java concatenation prints a null reference as null.
  */
 @Override
    public String toString(){
        return this.getHandle() + " ["+ this.getName()+"]" ;
    } 
}
