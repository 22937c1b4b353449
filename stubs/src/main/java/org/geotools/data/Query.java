// Stand-in for org.geotools.data.Query (GeoTools, not served by any registry here): only the
// member the project calls.
package org.geotools.data;

/**
 * A request for every feature of one type, with no filter. A shapefile holds one type only, so
 * the name selects nothing further.
 */
public class Query {

    public Query(String typeName) {
    }
}
