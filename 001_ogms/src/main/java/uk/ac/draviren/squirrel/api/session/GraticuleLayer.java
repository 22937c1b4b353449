/*
 * Describes the graticule as a layer with a fixed label and type and null bounds; it also
 * implements ProfileLayerable.
 */
package uk.ac.draviren.squirrel.api.session;

public class GraticuleLayer implements Layerable, ProfileLayerable {

    @Override
    public String getLayerLabel() {
        return "Graticule";
    }

    @Override
    public int getLayerType() {
        return WindowLayer.GRATICULE;
    }

    @Override
    public double[] getBounds() {
        return null;
    }
    
}
