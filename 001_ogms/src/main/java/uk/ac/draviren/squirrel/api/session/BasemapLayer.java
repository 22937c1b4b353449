/*
 * Describes the topographic basemap as a layer with a fixed label and type, and reports null
 * bounds.
 */
package uk.ac.draviren.squirrel.api.session;

public class BasemapLayer implements Layerable {

    @Override
    public String getLayerLabel() {
        return "Topographic Basemap";
    }

    @Override
    public int getLayerType() {
        return WindowLayer.BASEMAP;
    }

    @Override
    public double[] getBounds() {
        return null;
    }
    
}
