package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 *
 * A map shape polygon can have holes, which are altneratively called
 * "interior rings", and these are polygons themselves.
 *
 */
public class PolygonWithHoles {

    /**
     * Stays null until a polygon shape is set.
     */
    private MapShape exteriorRing;

    private List<MapShape> interiorRings = new ArrayList<MapShape>();

    private PolygonWithHoles() {
    }

    public static PolygonWithHoles newInstance() {
        return new PolygonWithHoles();
    }

    public static PolygonWithHoles newInstance(MapShape m) {
        PolygonWithHoles p = newInstance();
        p.setExteriorRing(m);
        return p;
    }

    public MapShape getExteriorRing() {
        return exteriorRing;
    }

    // only polygon shapes are accepted
    public void setExteriorRing(MapShape m) {
        // Null and non-polygon shapes are ignored, so the previous ring is kept.
        if (m == null) {
            return;
        }
        if (m.isPolygon()) {
            this.exteriorRing = m;
        }
    }

    public List<MapShape> getInteriorRings() {
        // This returns the live list, so changes by the caller alter the holes.
        return interiorRings;
    }

    public List<MapShape> getHoles() {
        return getInteriorRings();
    }

    public void clearInteriorRings() {
        interiorRings.clear();
    }

    // only polygon shapes are accepted
    public void addInteriorRing(MapShape m) {
        if (m == null) {
            return;
        }
        if (m.isPolygon()) {
            // Non-polygon shapes are dropped without notice.
            interiorRings.add(m);
        }
    }

    public void addHole(MapShape m) {
        addInteriorRing(m);
    }

    public boolean hasHoles() {
        return !getInteriorRings().isEmpty();
    }

    public int getHoleCount() {
        return getHoles().size();
    }

    /*
     * If p is inside the exterior ring, return true,
     * unless it also falls inside any hole.
     */
    public boolean isPointInPolygon(PointXY p) {
        // True only when the point is inside the exterior ring and inside no hole.
        if (PointLineUtils.isPointInPolygon(p, this.getExteriorRing())) {
            if (this.hasHoles()) {
                for (MapShape m : this.getHoles()) {
                    if (PointLineUtils.isPointInPolygon(p, m)) {
                        return false;
                    }
                }

            }
        } else {
            return false;
        }
        return true;
    }

    /*
     * This is a less rigorous evaluation of whether a point lies in
     * a polygon that just uses includes, testing the polygon
     * boundary first, and then holes.
     */
    public boolean includes(PointXY p) {
        // Unlike isPointInPolygon, a point inside a hole still returns true here, because any hole
        // that includes it also counts.
        if (this.getExteriorRing().includes(p)) {
            return true;
        }
        if (this.hasHoles()) {
            for (MapShape hole : this.getHoles()) {
                if (hole.includes(p)) {
                    return true;
                }
            }
        }
        return false;
    }
}
