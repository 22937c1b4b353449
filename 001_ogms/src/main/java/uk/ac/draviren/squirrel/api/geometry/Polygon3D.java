/*
 * Collects 3D vertices in insertion order; the list stays null, and getVertices returns null,
 * until the first addVertex call.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;

public class Polygon3D {
    private ArrayList<Vertex3d> vertices = null;

    public Polygon3D() {
    }

    public void addVertex(Vertex3d v) {
        if (vertices == null) {
            vertices = new ArrayList<Vertex3d>();
        }
        vertices.add(v);
    }

    public ArrayList<Vertex3d> getVertices() {
        return vertices;
    }
}
