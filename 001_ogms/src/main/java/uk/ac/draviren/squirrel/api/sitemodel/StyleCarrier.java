/*
 * Holds drawing style settings such as line and fill colours, line weight, ends and pattern,
 * transparencies and font properties, with no style fields of its own beyond one attribute
 * collection. Every style getter and setter hands this object to StyleUtilities, which does the
 * reading and writing, so the style values are not held in fields of this class.
 * getAuxiliaryAttributes creates the collection on first use, so it never returns null and a
 * carrier needs no setup after construction.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.Color;
import java.awt.Font;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * Carrier of style properties.
 */
public class StyleCarrier implements Stylable, FlexibleAttribution {   
          
/**
 * Null until getAuxiliaryAttributes is first called; nothing else in this class touches the field
 * directly, so the lazy creation in that accessor always runs before the collection is used here.
 */
private AuxiliaryAttributes attrs;
    
     @Override
    public Color getLineColour() { 
           return StyleUtilities.getLineColour(this);
     } 
     @Override
     public Color getFillColour(){ 
         return StyleUtilities.getFillColour(this); 
     } 
     @Override
     public int getLineWeight(){
         return StyleUtilities.getLineWeight(this); 
     } 
     @Override
     public String getLineEnds(){
         return StyleUtilities.getLineEnds(this); 
     } 
     /**
      * The pattern is set as a string but read back as a float array; this class does no
      * conversion, so StyleUtilities turns one form into the other.
      */
     @Override
     public float[] getLinePattern(){
         return StyleUtilities.getLinePattern(this); 
     } 
     @Override
     public int getFillTransparency(){
          return StyleUtilities.getFillTransparency(this);
     } 
     
    @Override
    public void setLineColour(Color c){
        StyleUtilities.setLineColour(this,c);
    } 
    
    @Override
    public void setFillColour(Color c){
        StyleUtilities.setFillColour(this,c);
    } 
    
    @Override
     public void setFillTransparency(int t){
         StyleUtilities.setFillTransparency(this,t);
    } 
    
    @Override
    public void setLineWeight(int i){
        StyleUtilities.setLineWeight(this, i);
        
    } 
    @Override
    public void setLineEnds(String e){
        StyleUtilities.setLineEnds(this, e);
    } 
    @Override
    public void setLinePattern(String p){
        StyleUtilities.setLinePattern(this, p);
    } 
      
    /**
     * Created on first call rather than in a constructor, so a carrier that is never asked for its
     * attributes holds no collection.
     */
    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        if (this.attrs == null){
            this.attrs = new AuxiliaryAttributes();
        }
        return this.attrs;
    }
    @Override
    public void setLineTransparency(int t)  { 
        StyleUtilities.setLineTransparency(this,t); 
    } 
    
    @Override
    public void setFontName(String name) {
        StyleUtilities.setFontName(this,name); 
    } 
    @Override
    public void setFontStyle(String style) {
        StyleUtilities.setFontStyle(this,style); 
    }

    /**
     * Font name, style and size are each set separately as strings, while getFont below returns
     * one combined Font object produced by StyleUtilities.
     */
    @Override
    public void setFontSize(String size) {
        StyleUtilities.setFontSize(this,size); 
    }

    @Override
    public int getLineTransparency() {
        return  StyleUtilities.getLineTransparency(this);
    }
    
    @Override
    public Color getFontColour() {
        return StyleUtilities.getFontColour(this);
    }
    
    @Override
    public void setFontColour(Color c) {
        StyleUtilities.setFontColour(this,c); 
    }
    
   
   
    
    @Override
    public Font getFont() {
        return StyleUtilities.getFont(this);
    }
}
