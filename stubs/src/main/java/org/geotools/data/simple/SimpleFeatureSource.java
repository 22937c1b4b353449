// Stand-in for org.geotools.data.simple.SimpleFeatureSource (GeoTools, not served by any
// registry here): only the members the project calls.
package org.geotools.data.simple;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.Query;
import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Geometry;

/**
 * The features of one shapefile: each .shp record's geometry with the .dbf row of the same
 * number.
 */
public class SimpleFeatureSource {

    private final File shpFile;
    private final File dbfFile;
    private final String typeName;

    public SimpleFeatureSource(File shpFile, File dbfFile, String typeName) {
        this.shpFile = shpFile;
        this.dbfFile = dbfFile;
        this.typeName = typeName;
    }

    public SimpleFeatureType getSchema() {
        return new SimpleFeatureType(typeName);
    }

    /** Reads all features; {@link Filter#INCLUDE} is the only filter there is. */
    public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(Filter filter) throws IOException {
        return readFeatures();
    }

    /** Reads all features of the query's type, the only type of the file. */
    public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(Query query) throws IOException {
        return readFeatures();
    }

    private FeatureCollection<SimpleFeatureType, SimpleFeature> readFeatures() throws IOException {
        List<Geometry> geometries = ShapefileParser.readGeometries(shpFile);
        List<String> fieldNames = new ArrayList<String>();
        List<Object[]> rows = ShapefileParser.readTable(dbfFile, fieldNames);
        List<SimpleFeature> features = new ArrayList<SimpleFeature>();
        for (int i = 0; i < geometries.size(); i++) {
            List<Property> properties = new ArrayList<Property>();
            properties.add(new Property("the_geom", geometries.get(i)));
            Object[] row = i < rows.size() ? rows.get(i) : new Object[fieldNames.size()];
            for (int f = 0; f < fieldNames.size(); f++) {
                properties.add(new Property(fieldNames.get(f), row[f]));
            }
            features.add(new SimpleFeature(properties));
        }
        return new FeatureCollection<SimpleFeatureType, SimpleFeature>(features);
    }
}
