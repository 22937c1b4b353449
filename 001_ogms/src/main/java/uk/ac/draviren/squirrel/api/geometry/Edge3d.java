package uk.ac.draviren.squirrel.api.geometry;

/**
 * An edge of a {@link TriangleMesh} between two vertices, given by their indices.
 */
public class Edge3d {

    private final int v1, v2;

    public Edge3d(int v1, int v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    public int getV1() {
        return v1;
    }

    public int getV2() {
        return v2;
    }

    /**
     * Whether the vertex index is one of the two ends of this edge.
     */
    public boolean containsVertex(int vertex) {
        return v1 == vertex || v2 == vertex;
    }
}
