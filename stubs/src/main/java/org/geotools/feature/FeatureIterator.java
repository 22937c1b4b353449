// Stand-in for org.geotools.feature.FeatureIterator (GeoTools, not served by any registry
// here): only the members the project calls.
package org.geotools.feature;

import java.util.Iterator;

/**
 * Walks the features of a {@link FeatureCollection}.
 */
public class FeatureIterator<F> {

    private final Iterator<F> iterator;

    FeatureIterator(Iterator<F> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public F next() {
        return iterator.next();
    }

    /** Nothing to release: the features are already in memory. */
    public void close() {
    }
}
