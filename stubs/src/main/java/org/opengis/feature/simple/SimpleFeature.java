// Stand-in for org.opengis.feature.simple.SimpleFeature (GeoAPI, as used with GeoTools, not
// served by any registry here): only the members the project calls.
package org.opengis.feature.simple;

import java.util.Collection;
import java.util.List;

import org.opengis.feature.Property;

/**
 * One shapefile record: a JTS geometry and its properties, the geometry first as "the_geom",
 * then the .dbf attributes in table order.
 */
public class SimpleFeature {

    private final List<Property> properties;

    public SimpleFeature(List<Property> properties) {
        this.properties = properties;
    }

    /** Returns the value of the first property, the JTS geometry of the record. */
    public Object getDefaultGeometry() {
        return properties.get(0).getValue();
    }

    public Collection<Property> getProperties() {
        return properties;
    }
}
