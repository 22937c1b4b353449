package uk.ac.draviren.squirrel.api.geometry;

/**
 * A triangle of a {@link TriangleMesh}, given by the (1-based) indices of its three vertices.
 */
public class Triangle3d {

    private final int v1, v2, v3;

    public Triangle3d(int v1, int v2, int v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    public int getV1() {
        return v1;
    }

    public int getV2() {
        return v2;
    }

    public int getV3() {
        return v3;
    }
}
