// Stand-in for org.geotools.feature.FeatureCollection (GeoTools, not served by any registry
// here): only the members the project calls.
package org.geotools.feature;

import java.util.List;

/**
 * The features read from a shapefile, held in memory.
 *
 * @param <T> the feature type
 * @param <F> the feature class
 */
public class FeatureCollection<T, F> {

    private final List<F> features;

    public FeatureCollection(List<F> features) {
        this.features = features;
    }

    public FeatureIterator<F> features() {
        return new FeatureIterator<F>(features.iterator());
    }

    public int size() {
        return features.size();
    }
}
