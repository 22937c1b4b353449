package uk.ac.draviren.squirrel.api.porcupine;

/**
 * Names the renderer that draws a track: the implementation is the renderer's name, looked up
 * in {@link LayoutConfig}, and is written as the track's "renderer" attribute.
 */
public class TrackRendererDefinition {

    private String implementation;

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }
}
