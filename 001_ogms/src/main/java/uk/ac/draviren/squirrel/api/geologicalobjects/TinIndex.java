/*
 * Keeps an ordered list of Triangle objects. Despite its name, setTriangles appends one triangle
 * per call, and getTriangles returns the stored list itself.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.Triangle;

public class TinIndex {
    private List<Triangle> triangle;

    public TinIndex() {
        this.triangle = new ArrayList<Triangle>();
    }

    public List<Triangle> getTriangles() {
        return this.triangle;
    }

    public int getSizeOfTinIndex() {
        return this.triangle.size();
    }

    public void setTriangles(Triangle tri) {
        this.triangle.add(tri);
    }

}
