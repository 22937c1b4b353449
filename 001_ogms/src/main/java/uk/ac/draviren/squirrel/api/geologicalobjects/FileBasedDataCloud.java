package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Polygon2D;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;

/**
 * Coverage stays null until the first polygon is added.
 */
public abstract class FileBasedDataCloud extends AtomicGeologicalObject {
    private ArrayList<Polygon2D> coverage;

    public ArrayList<Polygon2D> getCoverage() {
        return coverage;
    }
    public void addCoveragePolygon(Polygon2D polygon) {
        if (this.coverage==null)
                this.coverage = new ArrayList<Polygon2D>();
        this.coverage.add(polygon);
    }
    @Override
    public GeoObjectModificationInfo getGeoObjectModifications() {
        // No modification info is kept for file-based objects; this always returns null.
        return null;
    }

    @Override
    public List<? extends PointXY> getCoordinates() {
        // Coordinates are only given for exactly one coverage polygon; with several, null is
        // returned. With no polygon added yet, null is returned.
        if (coverage!=null && coverage.size()==1)
            return coverage.get(0).getCoords();
        return null;
    }

}
