// Stand-in for org.opengis.filter.Filter (GeoAPI, as used with GeoTools, not served by any
// registry here): only the member the project uses.
package org.opengis.filter;

/**
 * A feature selection; only {@link #INCLUDE}, which selects every feature, is used.
 */
public interface Filter {

    /** Selects every feature. */
    Filter INCLUDE = new Filter() {
        @Override
        public String toString() {
            return "Filter.INCLUDE";
        }
    };
}
