/*
 * Turns imported generic geometries into domain objects: cross-sections, croplines, mapped faults,
 * boreholes, and a flat list of map shapes. Each method walks its input in order, keeps only the
 * runtime types it handles, copies vertex X/Y into the target's own coordinate class and collects
 * the results. A null or empty input gives null. Most methods also create their result lazily and
 * return null when nothing converts, but cross-section conversion returns an empty list in that
 * case.
 */
package uk.ac.draviren.squirrel.api.util.geom;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * Utility methods for converting shapes stored as
 * GenericGeometry object into specific geometry objects.
 *
 * @see GenericGeometry
 */
public class ShapeConverter {

    /**
     * Convert shapes to cross-sections.
     *
     * Only MapShape objects with at least one associated vertex are
     * converted.
     *
     * @param shapes
     */
    public static ArrayList<CrossSection> convertShapesToCrossSections(List<GenericGeometry> shapes) {

        // Null or empty input returns null, not an empty list.
        if (shapes == null || shapes.isEmpty()) {
            return null;
        }

        // The list is created up front, so input with no usable MapShape yields an empty list
        // rather than null.
        ArrayList<CrossSection> sections = new ArrayList<CrossSection>();

        // The counter only advances for shapes actually converted, so the names run "Shape Import
        // 1", "Shape Import 2" without gaps from skipped shapes.
        int index = 1;

        for (GenericGeometry gg : shapes) {

            /**
             * Only consider MapShape objects.
             */
            if (gg instanceof MapShape) {

                MapShape ms = (MapShape) gg;

                // Shapes with a null or empty vertex list produce no cross-section at all.
                if (ms.getVertices() != null && ms.getVertices().size() > 0) {
                    CrossSection newCS = new CrossSection();

                    for (PointXY point : ms.getVertices()) {
                        // Vertices become Coord points on the section's map line in their original
                        // order.
                        newCS.getMapLine().addCoordinate(
                                new Coord(point.getX(), point.getY()));
                    }

                    newCS.setName("Shape Import " + index);
                    index++;

                    sections.add(newCS);
                }
            }
        }
        return sections;
    }

    /**
     * Convert shapes to croplines.
     *
     * An empty rockCode makes each cropline take the rock code of its shape.
     *
     * @param listShapes
     * @param rockCode
     */
    public static List<Cropline> convertShapesToCroplines(List<MapShape> listShapes,
            String rockCode) {
        // Created on the first shape, so null stays the result when listShapes is null or empty.
        List<Cropline> listCroplines = null;
        if (listShapes != null && listShapes.size() > 0) {

            for (MapShape ms : listShapes) {
                Cropline newCL = new Cropline();

                // Unlike cross-sections, a shape without vertices still yields a cropline, just
                // one with no coordinates.
                if (ms.getVertices() != null && ms.getVertices().size() > 0) {
                    for (PointXY point : ms.getVertices()) {
                        newCL.addCoordinate(new CroplineCoord(point.getX(), point.getY()));
                    }
                }

                // rockCode must be non-null because equalsIgnoreCase is called on it. An empty
                // string makes each cropline use its shape's rock code for both name and code;
                // otherwise the given code is used for every cropline.
                if (rockCode.equalsIgnoreCase("")) {
                    newCL.setName(ms.getRockCode());
                    newCL.setRockCode(ms.getRockCode());
                } else {
                    newCL.setName(rockCode);
                    newCL.setRockCode(rockCode);
                }

                if (listCroplines == null) {
                    listCroplines = new ArrayList<Cropline>();
                }

                listCroplines.add(newCL);
            }

        }
        return listCroplines;
    }

    /**
     * Convert shapes to Mapped Faults.
     *
     * Only MapShape objects are converted.
     *
     * @param list
     */
    public static ArrayList<MappedFault> convertShapesToMappedFaults(List<GenericGeometry> list) {
        // Result is null for null or empty input, or when no element is a MapShape.
        ArrayList<MappedFault> listMappedFaults = null;
        if (list != null && list.size() > 0) {

            for (GenericGeometry gg : list) {

                /**
                 * Only consider MapShape objects.
                 */
                if (gg instanceof MapShape) {

                    MapShape ms = (MapShape) gg;

                    // Every MapShape yields a fault, even one with no vertices.
                    MappedFault newMF = new MappedFault();

                    if (ms.getVertices() != null && ms.getVertices().size() > 0) {
                        for (PointXY point : ms.getVertices()) {
                            newMF.addCoordinate(new MappedFaultCoord(point.getX(), point.getY()));
                        }
                    }

                    if (listMappedFaults == null) {
                        listMappedFaults = new ArrayList<MappedFault>();
                    }

                    listMappedFaults.add(newMF);
                }
            }
        }
        return listMappedFaults;
    }

    /**
     * Convert MapPoint objects (e.g. from shapefiles) to Borehole objects.
     *
     * If the MapPoint object contains an auxiliary attribute named by the
     * name, idStr or collarHeightStr argument, this information is also copied
     * to the Borehole object
     *
     * @param listPoints
     */
    public static BoreholeDataset convertShapesToBoreholes(List<MapPoint> listPoints, String name, String idStr,
            String collarHeightStr) {
        // Created on the first MapPoint, so null is returned when nothing converts.
        BoreholeDataset bds = null;
        if (listPoints != null && listPoints.size() > 0) {

            for (GenericGeometry gg : listPoints) {
                if (gg instanceof MapPoint) {
                    MapPoint mp = (MapPoint) gg;
                    Borehole newBh = new Borehole();
                    // Position comes straight from the point; name, identifier and collar height
                    // are set below only when the matching attribute exists.
                    newBh.setX(mp.getX());
                    newBh.setY(mp.getY());

                    // Each attribute block runs only when the point has attributes, the named
                    // attribute is found, and the attribute name is not empty.
                    if (mp.getAuxiliaryAttributes() != null &&
                            mp.getAuxiliaryAttributes().getAuxiliaryAttribute(name) != null &&
                            !name.equals("")) {
                        AuxiliaryAttribute aaName = mp.getAuxiliaryAttributes().getAuxiliaryAttribute(name);
                        newBh.setName(aaName.getValue());
                    }

                    if (mp.getAuxiliaryAttributes() != null &&
                            mp.getAuxiliaryAttributes().getAuxiliaryAttribute(idStr) != null &&
                            !idStr.equals("")) {
                        AuxiliaryAttribute aaId = mp.getAuxiliaryAttributes().getAuxiliaryAttribute(idStr);

                        try {
                            // A value that does not parse as a long, such as an alphanumeric code,
                            // is kept instead as an additional identity attribute under the
                            // attribute's own name and raw text.
                            long id = Long.parseLong(aaId.getValue());
                            newBh.setIdentifier(id);
                        } catch (Exception ex) {
                            System.out.println("Could not convert:" + aaId.getValue() + " to id");
                            System.out.println("will make an alternate identifier");
                            IdentityAttribute iA = new IdentityAttribute(aaId.getName(), aaId.getValue());
                            newBh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iA);
                        }
                    }

                    if (mp.getAuxiliaryAttributes() != null &&
                            mp.getAuxiliaryAttributes().getAuxiliaryAttribute(collarHeightStr) != null &&
                            !collarHeightStr.equals("")) {
                        AuxiliaryAttribute aaCH = mp.getAuxiliaryAttributes().getAuxiliaryAttribute(collarHeightStr);

                        try {
                            // A value that does not parse leaves the borehole's collar height as
                            // it was, with only a message printed.
                            double collarHeight = Double.parseDouble(aaCH.getValue());
                            newBh.setCollarHeight(collarHeight);
                        } catch (Exception ex) {
                            System.out.println("Could not convert:" + aaCH.getValue() + " to collar height");
                        }
                    }

                    if (bds == null) {
                        bds = new BoreholeDataset();
                    }

                    bds.add(newBh);
                }
            }
        }
        return bds;
    }

    /**
     * Flattens geometries into plain MapShapes: a MapShape is added as is, and a
     * MultiMapShapePolygon contributes each of its polygons in order. Other types are dropped, and
     * null is returned if no shape is found.
     */
    public static List<MapShape> convertShapesToMapShapes(List<GenericGeometry> genGeometries) {
        if (genGeometries == null || genGeometries.size() == 0) {
            return null;
        }

        /* Filter out the map shapes only, unpacking multi-polygons. */
        List<MapShape> shapes = null;

        for (GenericGeometry gg : genGeometries) {
            if (gg instanceof MapShape) {
                if (shapes == null) {
                    shapes = new ArrayList<MapShape>();
                }

                shapes.add((MapShape) gg);
            } else if (gg instanceof MultiMapShapePolygon) {
                MultiMapShapePolygon multiPoly = (MultiMapShapePolygon) gg;
                for (MapShape eachMS : multiPoly.getPolygons()) {
                    if (shapes == null) {
                        shapes = new ArrayList<MapShape>();
                    }
                    shapes.add(eachMS);
                }
            }
        }

        return shapes;
    }
}
