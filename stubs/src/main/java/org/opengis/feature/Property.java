// Stand-in for org.opengis.feature.Property (GeoAPI, as used with GeoTools, not served by any
// registry here): only the members the project calls.
package org.opengis.feature;

/**
 * One named value of a feature: its geometry ("the_geom") or one attribute of the .dbf table.
 */
public class Property {

    private final String name;
    private final Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
