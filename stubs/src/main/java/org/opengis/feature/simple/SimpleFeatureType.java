// Stand-in for org.opengis.feature.simple.SimpleFeatureType (GeoAPI, as used with GeoTools, not
// served by any registry here): only the member the project calls.
package org.opengis.feature.simple;

/**
 * The schema of a shapefile's features; only its name is used.
 */
public class SimpleFeatureType {

    private final String typeName;

    public SimpleFeatureType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
