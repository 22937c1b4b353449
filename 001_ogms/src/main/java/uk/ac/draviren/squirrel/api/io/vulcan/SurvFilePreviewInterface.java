package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * This acts like a prototype for setting value to survFilePreview object. It gives career the get and set
 * information from Csv and Excel.
 */
public interface SurvFilePreviewInterface {
    /**
     * Indices are column positions in the survey file for hole id, depth, azimuth and dip.
     */
    int getSurvHoleIdIndex();
    void setSurvHoleIdIndex(int survHoleIdIndex);
    int getSurvDepthIndex();
    void setSurvDepthIndex(int survDepthIndex);
    int getSurvAzimIndex();
    void setSurvAzimIndex(int survAzimIndex);
    int getSurvDipIndex();
    void setSurvDipIndex(int survDipIndex);
    boolean[] getSurvColumnsKept();
    void setSurvColumnsKept(boolean[] survColumnsKept);
    /**
     * FilesMap treats null as no errors and reports any other text under "Geometry".
     */
    String returnSurvErrors();
}
