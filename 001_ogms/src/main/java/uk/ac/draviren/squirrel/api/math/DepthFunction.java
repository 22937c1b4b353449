package uk.ac.draviren.squirrel.api.math;

/**
 * A function of depth for one layer, given by a line equation.
 */
public class DepthFunction extends Function {

    private LineEquation equation;

    private String layerName;

    public DepthFunction(LineEquation equation, String layerName) {
        this.equation = equation;
        this.layerName = layerName;
    }
}
