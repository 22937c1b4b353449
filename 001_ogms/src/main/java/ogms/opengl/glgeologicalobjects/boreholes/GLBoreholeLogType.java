/*
 * Names the two kinds of borehole log, LITHOLOGY and LITHOSTRAT.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

public enum GLBoreholeLogType {

    LITHOLOGY,
    LITHOSTRAT;
}
