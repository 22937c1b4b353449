package uk.ac.draviren.squirrel.api.util.geom;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.Coverage;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PolygonWithHoles;

/**
 * Utility class that will organise a List of rings into a Coverage object that
 * effectively represents containment in parent/child ordering. The utility will
 * take a Coverage object or a List of MapShape and constrct a new Coverage
 * object that reflects the parent/child polygon nesting.
 *
 * This utility assumes that the input polygons have normal nesting in which no
 * polygon shape bounding box can cut across any other polygon shape bounding
 * box.
 *
 */
public class MultiPolygonBuilder {

    /**
     * The polygons to detect.
     */
    private List<MapShape> inputPolygons;
    /**
     * Counts detect() passes for this builder.
     */
    private int di;

    /**
     * Create a new MultiPolygonBuilder.
     *
     * The MultiPolygonBuilder will extract those MapShapes that are the
     * actually polygon shapes (ShapeType.POLYGON) from the collection of
     * MapShapes.
     *
     * @param shapes The collection of MapShapes
     */
    private MultiPolygonBuilder(List<MapShape> shapes) {

        // The list is created before the empty check, so build() on null or empty input returns an
        // empty Coverage.
        inputPolygons = new ArrayList<MapShape>();

        di = 0;

        if (shapes == null || shapes.size() <= 0) {
            return;
        }



        /**
         * Select only the polygon MapShape objects from "shapes".
         */
        for (MapShape m : shapes) {

            // Non-polygon shapes are dropped here and never reach build().
            if (m.isPolygon()) {
                inputPolygons.add(m);
            }

        }
    }

    /**
     * Create a new MultiPolygonBuilder.
     *
     * The MultiPolygonBuilder will extract those MapShapes that are the
     * actually polygon shapes (ShapeType.POLYGON) from the collection of
     * MapShapes.
     *
     * @param shapes The collection of polygons to make a decomposition structure
     * of.
     * @return A new MultiPolygonBuilder ready to create a Coverage object.
     */
    public static MultiPolygonBuilder newInstance(List<MapShape> shapes) {
        return new MultiPolygonBuilder(shapes);
    }

    /**
     * Create a new MultiPolygonBuilder.
     *
     * The MultiPolygonBuilder will extract those MapShapes that are the
     * actually polygon shapes (ShapeType.POLYGON) from the collection of
     * MapShapes.
     *
     * The supplied MapShapeLayer is unpacked, deriving the MapShapes stored in
     * the layer, before the polygon shapes are extracted from the list of
     * MapShapes
     *
     * @param msl The MapShapeLayer to build a decomposition structure for.
     * @return A new MultiPolygonBuilder.
     */
    public static MultiPolygonBuilder newInstance(MapShapeLayer msl) {
        return newInstance(msl.getShapes());
    }

    /**
     * Build the Coverage object that represents the nesting of the polygons
     * provided.
     *
     * @return The Coverage object
     */
    public Coverage build() {

        List<MapShape> allShapes = new ArrayList<MapShape>();
        // detect() removes shapes from this working copy as it assigns them, so inputPolygons
        // stays intact and build() can be called again.
        allShapes.addAll(inputPolygons);

        Coverage c = Coverage.newInstance();

        int backstop = 0;

        // Each pass assigns the outermost level of the remaining shapes. The loop runs until every
        // shape has been put into the Coverage.
        do {

            backstop++;

            detect(c, allShapes);
        } while (!allShapes.isEmpty());

        return c;
    }

    /**
     * Select all the polygon shapes from allShapes that are exterior ring
     * polygon shapes. Add the polygon with holes structure to the Coverage
     * object. Remove the exterior and ring holes from the supplied List
     * "allShapes".
     *
     * @param c The Coverage object to populate
     * @param allShapes The list of unassigned polygon shapes to select exterior
     * rings from
     */
    private void detect(Coverage c, List<MapShape> allShapes) {

        System.out.println("polygon detect()");

        di++;

        // Both lists are computed against the same snapshot of allShapes, before anything is
        // removed in this pass.
        List<MapShape> nonContainedPolygons = detectNonContainedPolygons(allShapes);
        List<MapShape> nonContainingPolygons = detectNonContainingPolygons(allShapes);

        // polygons that neither contain nor are contained by another are added as they are
        List<MapShape> simpleCases = new ArrayList<MapShape>();

        // A shape in both lists neither contains nor is contained by another shape, so it becomes
        // a polygon with no holes.
        for (MapShape m : nonContainedPolygons) {
            if (nonContainingPolygons.contains(m)) {
                simpleCases.add(m);
            }
        }

        for (MapShape m : simpleCases) {
            c.addPolygon(PolygonWithHoles.newInstance(m));
        }

        System.out.println("Found " + simpleCases.size() + " simple cases");

        // Simple cases are removed from both lists so they are not processed again below as
        // exterior rings.
        allShapes.removeAll(simpleCases);
        nonContainedPolygons.removeAll(simpleCases);

        if (nonContainedPolygons.isEmpty()) {
            return;
        }

        // Each remaining ring is outermost and contains at least one other shape.
        for (MapShape er : nonContainedPolygons) {

            System.out.println("Processing exterior ring...");

            List<MapShape> containedByExteriorRing = new ArrayList<MapShape>();

            for (MapShape m : allShapes) {

                if (m == er) {
                    continue;
                }

                if (er.contains(m)) {
                    containedByExteriorRing.add(m);
                }
            }

            /**
             * Detect the holes.
             */
            List<MapShape> erHoles = new ArrayList<MapShape>();

            // A hole must be a direct child of er: no other remaining shape may contain it. With A
            // containing B and B containing C, B is A's hole. C is left for a later pass, where it
            // is handled on its own.
            for (MapShape potentialHole : containedByExteriorRing) {

                boolean shapeIsHole = true;

                for (MapShape m : allShapes) {

                    if (m == potentialHole || m == er) {
                        continue;
                    }

                    if (m.contains(potentialHole)) {
                        shapeIsHole = false;
                        break;
                    }
                }

                if (shapeIsHole) {
                    erHoles.add(potentialHole);
                }
            }

            if (erHoles.isEmpty()) {
                continue;
            }

            PolygonWithHoles pwh = PolygonWithHoles.newInstance(er);

            for (MapShape m : erHoles) {
                pwh.addHole(m);
            }

            c.addPolygon(pwh);

            // Removing er and its holes hides them from the rings processed later in this loop.
            allShapes.remove(er);
            allShapes.removeAll(erHoles);
        }
    }

    /**
     * Returns the shapes that no other shape in the list contains, using an n-by-n contains check.
     * Shapes are told apart by identity, not equals.
     */
    private List<MapShape> detectNonContainedPolygons(List<MapShape> allShapes) {

        System.out.println("detectNonContainedPolygons()");

        List<MapShape> nonContainedPolygons = new ArrayList<MapShape>();

        for (MapShape m : allShapes) {

            boolean containedByAnotherPolygon = false;

            for (MapShape o : allShapes) {
                if (m != o && o.contains(m)) {
                    containedByAnotherPolygon = true;
                    break;
                }
            }

            if (!containedByAnotherPolygon) {
                nonContainedPolygons.add(m);
            }
        }

        return nonContainedPolygons;
    }

    /**
     * Returns the shapes that contain no other shape in the list, using the same n-by-n check.
     */
    private List<MapShape> detectNonContainingPolygons(List<MapShape> allShapes) {

        System.out.println("detectNonContainingPolygons()");

        List<MapShape> nonContainingPolygons = new ArrayList<MapShape>();

        for (MapShape m : allShapes) {

            System.out.println("Processing shape >>>");

            boolean containsAnotherPolygon = false;

            for (MapShape o : allShapes) {
                if (m != o && m.contains(o)) {
                    containsAnotherPolygon = true;
                    break;
                }
            }

            if (!containsAnotherPolygon) {
                nonContainingPolygons.add(m);
            }
        }

        return nonContainingPolygons;
    }
}
