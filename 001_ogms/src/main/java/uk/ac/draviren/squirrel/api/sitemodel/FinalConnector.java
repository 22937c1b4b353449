package uk.ac.draviren.squirrel.api.sitemodel;

import java.awt.geom.Line2D;

/**
 * This class supports the paradigm of a CSM diagram whereby 
 * the majority of the nodes are "boxy blots".
 * 
 * 
 * 
 * @see java.awt.geom.Line2D
 */
public class FinalConnector {



    /**
     * Holds the line that was drawn, with the components at its two ends. None of the three is
     * checked for null.
     */
    private Line2D line;
    private ModelComponent from;
    private ModelComponent to;

    private FinalConnector( Line2D line, ModelComponent from, ModelComponent to) {
        setLine(line);
        setFrom(from);
        setTo(to);
        
    }

    public static FinalConnector newInstance( Line2D line, ModelComponent from, ModelComponent to) {
        return new FinalConnector( line, from, to);
    }

    public ModelComponent getFrom() {
        return from;
    }

    public void setFrom(ModelComponent from) {
        this.from = from;
    }

    public ModelComponent getTo() {
        return to;
    }

    public void setTo(ModelComponent to) {
        this.to = to;
    }

    public Line2D getLine() {
        return line;
    }

    public void setLine(Line2D line) {
        this.line = line;
    }


}
