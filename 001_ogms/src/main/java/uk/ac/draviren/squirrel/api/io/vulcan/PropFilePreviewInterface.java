package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * This acts like a prototype for setting value to propFilePreview object. It gives career the get and set
 * information from all of the properties files.
 */
public interface PropFilePreviewInterface {
    /**
     * Indices are column positions in the property file for hole id and interval from and to.
     */
    int getPropHoleIdIndex();
    void setPropHoleIdIndex(int propHoleIdIndex);
    int getPropFromIndex();
    void setPropFromIndex(int propFromIndex);
    int getPropToIndex();
    void setPropToIndex(int propToIndex);
    String getPropOutputFileName();
    void setPropOutputFileName(String propOutputFileName);
    boolean[] getPropColumnsKept();
    void setPropColumnsKept(boolean[] propColumnsKept);
    boolean[] getPropIsLithology();
    void setPropIsLithology(boolean[] propIsLithology);
    int getPropNoSelectedFields();
    void setPropNoSelectedFields(int propNoSelectedFields);
    /**
     * FilesMap treats null as no errors and reports any other text under "Property " plus the file
     * name.
     */
    String returnPropErrors();
}
