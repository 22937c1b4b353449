// Stand-in for org.geotools.data.DataStoreFinder (GeoTools, not served by any registry here):
// only the member the project calls. Only ESRI shapefiles are supported.
package org.geotools.data;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

/**
 * Finds the data store for connection parameters: a "url" of a .shp file gives a shapefile
 * store; anything else gives null.
 */
public class DataStoreFinder {

    public static DataStore getDataStore(Map<String, ?> params) throws IOException {
        Object url = params.get("url");
        if (!(url instanceof URL) || !((URL) url).getPath().toLowerCase().endsWith(".shp")) {
            return null;
        }
        try {
            return new DataStore(new File(((URL) url).toURI()));
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
