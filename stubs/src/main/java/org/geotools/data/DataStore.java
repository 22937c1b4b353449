// Stand-in for org.geotools.data.DataStore (GeoTools shapefile store, not served by any
// registry here): only the members the project calls.
package org.geotools.data;

import java.io.File;
import java.io.IOException;

import org.geotools.data.simple.SimpleFeatureSource;

/**
 * A shapefile (.shp with its .dbf beside it) holding one feature type named after the file.
 */
public class DataStore {

    private final File shpFile;
    private final String typeName;

    DataStore(File shpFile) {
        this.shpFile = shpFile;
        String name = shpFile.getName();
        this.typeName = name.substring(0, name.length() - ".shp".length());
    }

    public String[] getTypeNames() throws IOException {
        return new String[] { typeName };
    }

    public SimpleFeatureSource getFeatureSource(String typeName) throws IOException {
        if (!this.typeName.equals(typeName)) {
            throw new IOException("Schema '" + typeName + "' does not exist.");
        }
        File dbfFile = new File(shpFile.getParentFile(), typeName + ".dbf");
        if (!dbfFile.exists()) {
            dbfFile = new File(shpFile.getParentFile(), typeName + ".DBF");
        }
        return new SimpleFeatureSource(shpFile, dbfFile, typeName);
    }

    /** Nothing to release: every read opens and closes its own files. */
    public void dispose() {
    }
}
