/*
 * Loads a shapefile through GeoTools and turns its features into the project's MapShape and
 * MapPoint objects, each carrying the feature's non-geometry attributes as text. readShapefile
 * opens a DataStore from the file's URL, takes its first type name, walks every feature and emits
 * one MapShape per part (or per ring of a holed polygon) of multi-polygon and multi-line features,
 * and one MapPoint per point feature. getListProperties follows the same opening steps but reads
 * only the first feature, returning its attribute names sorted. A static progress bar, set through
 * setProgressWidget, is shared by every call and updated on the Swing event thread while features
 * are read.
 */
package uk.ac.draviren.squirrel.api.io.shapefile;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Reads a Shapefile
 */

public class ShapefileReader {

    /**
     * Shared by all callers because it is static; while null, readShapefile posts no progress
     * updates, so it must be set before or during a read for updates to appear.
     */
    private static JProgressBar progressBar = null;

    /**
     * Throws IllegalArgumentException when the store or its type cannot be opened and
     * IllegalStateException when features cannot be fetched; once iteration starts, errors are
     * only printed and the shapes converted so far are returned, so the result is then never null.
     */
    public static List<GenericGeometry> readShapefile(File shapeFile, String selectedProperty){
            // initialise the list of Shape files to be returned
            List<GenericGeometry> listMS = null;

            // TODO - take selectedProperty into account
         
            // take shapefile url to be used
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                // The "url" key is what the GeoTools shapefile factory matches on; if the
                // conversion fails the map stays empty, no factory accepts it and the null check
                // below reports the file.
                map.put("url", shapeFile.toURI().toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // getting datastore
            DataStore dataStore = null;
            try {
                // DataStoreFinder returns null rather than throwing when no factory accepts the
                // parameters, which is why that case is checked separately from the IOException.
                dataStore = DataStoreFinder.getDataStore(map);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot open shapefile: " + shapeFile, e);
            }
            if (dataStore == null) {
                throw new IllegalArgumentException("Cannot open shapefile: " + shapeFile);
            }

            // get feature source
            String typeName = null;
            try {
                // A shapefile store exposes a single feature type, so the first name is the one to
                // read.
                typeName = dataStore.getTypeNames()[0];
            } catch (IOException e) {
                // No finally block covers these opening steps, so each failure path disposes the
                // store itself before throwing to release its file handles.
                dataStore.dispose();
                throw new IllegalArgumentException("Cannot read shapefile: " + shapeFile, e);
            }
            SimpleFeatureSource source = null;
            try {
                source = dataStore.getFeatureSource(typeName);
            } catch (IOException e) {
                dataStore.dispose();
                throw new IllegalArgumentException("Cannot read shapefile: " + shapeFile, e);
            }


            /* building a query */
            /* getting all features */
            Filter filter = Filter.INCLUDE;
            FeatureCollection<SimpleFeatureType, SimpleFeature> collection = null;
            try {
                // Filter.INCLUDE matches every feature, so the whole file is read.
                collection = source.getFeatures(filter);
            } catch (IOException e) {
                dataStore.dispose();
                throw new IllegalStateException("Cannot read features of shapefile: " + shapeFile, e);
            }

            // initialise the list of Shape files to be returned
            listMS = new ArrayList<GenericGeometry>();

            //iterate over all the features
            FeatureIterator<SimpleFeature> features;
            try {
                // Opening the iterator can fail with an unchecked exception; the store is disposed
                // before rethrowing since no iterator exists yet to close.
                features = collection.features();
            } catch (RuntimeException e) {
                dataStore.dispose();
                throw e;
            }

            System.out.println("Shapefile reading - " + collection.size() + " features");

            try {
                // Held as a double so the percentage below uses floating-point division; with 37
                // of 200 features done, 37/200*100 = 18.5, shown as 18%.
                double totalD = (double)collection.size();
                int featuresProcessed = 0;

                while (features.hasNext()) {

                    featuresProcessed++;

                    System.out.println("Feature " + featuresProcessed + " of " + totalD);

                    SimpleFeature feature = features.next();

                    // update progress
                    if(progressBar != null){
                            // The counter is incremented before this point, so the last feature
                            // reports exactly 100%.
                            final double pcD = ((double)featuresProcessed/totalD) * 100;
                            final int percent = (int)pcD;
                            // The static field is copied into a final local because the anonymous
                            // Runnable can only capture effectively final locals, and so the
                            // update goes to the bar present now even if setProgressWidget
                            // replaces it before the Runnable runs.
                            final JProgressBar bar = progressBar;

                            // Swing components must be changed on the event dispatch thread;
                            // invokeLater queues the update there without blocking the reading
                            // loop.
                            SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        bar.setString("Loading shapefile.... " + percent + "%");
                                        bar.setValue(percent);
                                    }
                            });
                    }

                    // Only these two multi-geometries and Point are converted; a single Polygon or
                    // LineString geometry reaches the unsupported branch below.
                    if (feature.getDefaultGeometry() instanceof MultiPolygon || feature.getDefaultGeometry() instanceof MultiLineString) {


                            // Both MultiPolygon and MultiLineString extend GeometryCollection, so
                            // one cast serves either.
                            GeometryCollection mp = (GeometryCollection) feature.getDefaultGeometry();

                            System.out.println("Multi polygon with " + mp.getNumGeometries());

                            // Handle each sub geometry - a polygon with holes is split into its exterior and interior rings
                            if(mp != null){
                                    for(int n=0; n<mp.getNumGeometries(); n++){
                                            Geometry g = mp.getGeometryN(n);

                                            List<Geometry> geoms = new ArrayList<Geometry>(); 

                                            // A polygon with holes is split so each ring becomes
                                            // its own shape: a polygon with two holes yields three
                                            // MapShapes (exterior plus two interiors), all with
                                            // the same attributes; line strings and hole-free
                                            // polygons pass through whole.
                                            if(g instanceof Polygon && ((Polygon)g).getNumInteriorRing() > 0){
                                                    Polygon p = (Polygon)g;
                                                    geoms.add(p.getExteriorRing());
                                                    for(int gi=0; gi<p.getNumInteriorRing(); gi++){
                                                            geoms.add(p.getInteriorRingN(gi));
                                                    }
                                            } else {
                                                    geoms.add(g);
                                            }

                                            for(Geometry subG : geoms){
                                                    // Build generic list of coords from Geometry so we can then convert them into Coord objects for the map shape
                                                    Coordinate[] geomCoords = subG.getCoordinates();

                                                    // Each part or ring gets its own MapShape, so one
                                                    // feature can add several entries to the result.
                                                    MapShape ms = new MapShape();

                                                    // The shape is listed before its coordinates are
                                                    // added; the list holds the same object, so the
                                                    // later additions are visible through it.
                                                    listMS.add(ms);

                                                    for(int i=0; i<geomCoords.length; i++){
                                                            Coordinate c = geomCoords[i];

                                                            // Only x and y are kept, so any z value is dropped;
                                                            // closed rings keep their repeated closing point
                                                            // because getCoordinates returns it.
                                                            ms.addCoord(new Coord(c.x, c.y));
                                                    }

                                                    // Add feature att to list of MapShape
                                                    attachAttributes(ms, feature.getProperties());

                                            }
                                    }
                            }

                    } else if (feature.getDefaultGeometry() instanceof Point) {
                        System.out.println("Point");
                        // A point feature yields exactly one MapPoint built from the point's
                        // single coordinate.
                        MapPoint mp = new MapPoint();
                        listMS.add(mp);

                        Geometry geom = (Geometry) feature.getDefaultGeometry();
                        
                        mp.setX(geom.getCoordinate().x);
                        mp.setY(geom.getCoordinate().y);
                        
                        // Add feature att to list of MapPoint                        
                        attachAttributes(mp, feature.getProperties());

                            
                    } else {
                            // The feature is skipped and nothing is added for it; the loop carries
                            // on with the next one.
                            System.err.println("Unsupported feature type: " + feature.getDefaultGeometry());
                    }


                }
            } catch (Exception ex) {

                // Any exception ends the loop at the failing feature, and the partial list is
                // still returned after the finally block.
                System.err.println("Problem reading shapefile");
                ex.printStackTrace();

            } finally {
                //release resources
                features.close();
                // Runs on both normal and failing paths, closing the iterator before the store
                // that backs it.
                dataStore.dispose();
            }
            
            // return the list of MapShapes
            return listMS;
    }
         
    
    
    /**
     * attachs attributes values of one feature to the Object that called this method
     * @param obj
     * @param properties
     */
    private static void attachAttributes(FlexibleAttribution obj, Collection<Property> properties) {
        // cleaning attributes from the feature and add them to the object
        for (Property attribute : properties) {

            // Properties with a null name or value are skipped, so the object never receives a
            // null attribute.
            if (attribute.getName() != null && attribute.getValue() != null) {
                
                // Grab the name and the value of the Feature attribute
                String attrName = attribute.getName() + "";
                // Concatenating with an empty string turns the value into text through its
                // toString; Date values are reformatted just below.
                String attrValue = attribute.getValue() + "";
                
                // we ignore any attribute name like "the_geom"
                if (attrName.equalsIgnoreCase("the_geom")){
                    // the_geom is the geometry column GeoTools exposes for shapefiles; skipping
                    // it, case-insensitively, keeps coordinates out of the text attributes.
                    continue;
                } else if (attribute.getValue() instanceof Date) {
                                            
                    // Tell format to use dd/MM/yyyy
                    SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

                    // Format date to string accoding to above
                    attrValue = (format1.format((Date) attribute.getValue()));

                }
                
                // add the attributes name and value to the feature
                obj.getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
                
            }
            
        }
        

    }
    

    
    // TODO fix it
    public static List<String> getListProperties(File shapeFile){
            // Stays null when the file has no features, so callers receive null rather than an
            // empty list in that case.
            List<String> listProperties = null;
            
            // take shapefile url to be used
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                map.put("url", shapeFile.toURI().toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // getting datastore
            DataStore dataStore = null;
            try {
                dataStore = DataStoreFinder.getDataStore(map);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot open shapefile: " + shapeFile, e);
            }
            if (dataStore == null) {
                throw new IllegalArgumentException("Cannot open shapefile: " + shapeFile);
            }

            // get feature source
            String typeName = null;
            try {
                // Same opening sequence as readShapefile, with the store disposed on each failure
                // before throwing.
                typeName = dataStore.getTypeNames()[0];
            } catch (IOException e) {
                dataStore.dispose();
                throw new IllegalArgumentException("Cannot read shapefile: " + shapeFile, e);
            }
            SimpleFeatureSource source = null;
            try {
                source = dataStore.getFeatureSource(typeName);
            } catch (IOException e) {
                dataStore.dispose();
                throw new IllegalArgumentException("Cannot read shapefile: " + shapeFile, e);
            }

            // Getting feature schema and its properties
            SimpleFeatureType schema = source.getSchema();

            // building a query  -  getting all the features
            Query query = null;
            // A Query built from only a type name carries no filter, so it selects all features,
            // though only the first is read.
            query = new Query(schema.getTypeName());

            FeatureCollection<SimpleFeatureType, SimpleFeature> queryCollection = null;
            try {
                queryCollection = source.getFeatures(query);
            } catch (IOException e) {
                dataStore.dispose();
                throw new IllegalStateException("Cannot read features of shapefile: " + shapeFile, e);
            }

            // Attribute names are taken from the first feature's properties rather than from the
            // schema.
            FeatureIterator<SimpleFeature> qFeatures = queryCollection.features();




            try {

                // get only the first feature, and extract its attributes
                if (qFeatures.hasNext()) {

                    SimpleFeature qFeature = qFeatures.next();
                    // cleaning attributes from the feature
                    for (Property attribute : qFeature.getProperties()) {
                        // initialize when necessary
                        if (listProperties == null){
                            // Created on the first property seen, so a feature whose only property
                            // is the_geom gives an empty list, not null.
                            listProperties = new ArrayList<String>();
                        }
                        // The geometry column is excluded, matching attachAttributes.
                        if (attribute.getName().toString().equalsIgnoreCase("the_geom")) {
                            continue;
                        }
                                listProperties.add(attribute.getName().toString());
                                System.out.println("\t" +attribute.getName()+":"+attribute.getValue());
                    }
                }

                qFeatures.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally  {
                //release resources
                qFeatures.close();
                // The finally block disposes the store on both the normal and the exception path.
                dataStore.dispose();
            }

            if (listProperties != null){
                
                // Natural String order is case-sensitive, so names starting with capitals sort
                // before lower-case ones.
                Collections.sort(listProperties);
            }
            
            return (listProperties);
    }


    // TODO fix it
    public static HashMap getPropertyValues(List<GenericGeometry> listShapes){
        HashMap<GenericGeometry, AuxiliaryAttributes> geomAtts = null;
        return geomAtts;
    }

    /**
     * Passes in a progress bar to update whilst the shapefile is loading. Updates
     * are posted to the AWT/Swing event dispatch thread.
     * @param progressWidget 
     */
    public static void setProgressWidget(JProgressBar progressWidget) {
        // Because readShapefile rereads the static field for each feature, setting a new bar or
        // null here also affects a read already in progress.
        progressBar = progressWidget;
    }



}
