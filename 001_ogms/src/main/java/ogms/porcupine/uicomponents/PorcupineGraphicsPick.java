/*
 * Wraps one borehole pick for drawing: it reads named attributes from the pick, holds a display
 * colour that starts light grey, and orders picks by depth so a list of them can be sorted top to
 * bottom.
 */
package ogms.porcupine.uicomponents;

import java.awt.Color;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarkerDepthComparator;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class PorcupineGraphicsPick implements Comparable{
    
    private BoreholePick pick;
    private Color graphicsPickColour = Color.lightGray;
    private int width = 100;
    private int count;
    
    public PorcupineGraphicsPick(BoreholePick bp) {
        this.pick = bp;
    }

    public AuxiliaryAttribute getDescription() {
        return this.pick.getAuxiliaryAttributes().getAuxiliaryAttribute("DESCRIPTION");    }

    public AuxiliaryAttribute getMeasurement(){
        return this.pick.getAuxiliaryAttributes().getAuxiliaryAttribute("MEASUREMENT");
    }
    
    public AuxiliaryAttribute getLithology() {
        return pick.getLithology();
    }

    public AuxiliaryAttribute getLithostrat(){
        return pick.getLithostrat();
    }
    
    public Color getColour() {
        return graphicsPickColour;
    }

    /**
     * A null colour is ignored, so the current colour stays.
     */
    public void setColour(Color c) {
        if (c != null) graphicsPickColour = c; 
        else return;
    }
    
    public int getWidth() {
        return width;
    }
    
    public BoreholePick getBoreholePick() {
        return pick;
    }
    
        
     /**
      * Depth ordering is left to BoreholeMarkerDepthComparator on the wrapped picks. Any object
      * that is not a PorcupineGraphicsPick compares as equal, giving 0.
      */
     @Override
     public int compareTo(Object o) {
         if (o instanceof PorcupineGraphicsPick) {
             PorcupineGraphicsPick comparee = (PorcupineGraphicsPick)o;
             BoreholeMarkerDepthComparator depthComparator = new BoreholeMarkerDepthComparator();
             return depthComparator.compare(getBoreholePick(), comparee.getBoreholePick());
         }
         else return 0;
     }
}
