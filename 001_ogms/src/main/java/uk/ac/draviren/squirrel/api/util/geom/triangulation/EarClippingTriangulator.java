package uk.ac.draviren.squirrel.api.util.geom.triangulation;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a simple polygon, convex or concave and of either winding, into triangles by ear
 * clipping.
 */
public class EarClippingTriangulator {

    /**
     * Triangulate the polygon given as x, y pairs (x0, y0, x1, y1, ...), without a repeated closing
     * vertex. Returns the vertex indices, three per triangle, each triangle anticlockwise; a
     * polygon of n vertices gives n - 2 triangles, fewer than 3 vertices give none.
     */
    public ShortArray computeTriangles(float[] vertices) {
        int n = vertices.length / 2;
        if (n < 3) return new ShortArray(new short[0]);

        // Work on the vertex ring in anticlockwise order.
        List<Integer> ring = new ArrayList<Integer>();
        boolean clockwise = signedArea(vertices) < 0;
        for (int i = 0; i < n; i++) {
            ring.add(clockwise ? n - 1 - i : i);
        }

        short[] triangles = new short[(n - 2) * 3];
        int t = 0;
        while (ring.size() > 3) {
            int ear = findEar(vertices, ring);
            int size = ring.size();
            triangles[t++] = (short) (int) ring.get((ear + size - 1) % size);
            triangles[t++] = (short) (int) ring.get(ear);
            triangles[t++] = (short) (int) ring.get((ear + 1) % size);
            ring.remove(ear);
        }
        triangles[t++] = (short) (int) ring.get(0);
        triangles[t++] = (short) (int) ring.get(1);
        triangles[t] = (short) (int) ring.get(2);
        return new ShortArray(triangles);
    }

    /**
     * Return the ring position of a convex vertex whose triangle holds no other vertex; where
     * there is none (a degenerate or self-crossing polygon) the first position is clipped.
     */
    private int findEar(float[] v, List<Integer> ring) {
        int size = ring.size();
        for (int i = 0; i < size; i++) {
            int a = ring.get((i + size - 1) % size);
            int b = ring.get(i);
            int c = ring.get((i + 1) % size);
            if (cross(v, a, b, c) <= 0) continue;
            boolean empty = true;
            for (int j = 0; j < size && empty; j++) {
                int p = ring.get(j);
                if (p == a || p == b || p == c || samePoint(v, p, a) || samePoint(v, p, b) || samePoint(v, p, c)) continue;
                empty = !(cross(v, a, b, p) >= 0 && cross(v, b, c, p) >= 0 && cross(v, c, a, p) >= 0);
            }
            if (empty) return i;
        }
        return 0;
    }

    private static double cross(float[] v, int a, int b, int c) {
        return (v[2 * b] - (double) v[2 * a]) * (v[2 * c + 1] - (double) v[2 * a + 1])
                - (v[2 * b + 1] - (double) v[2 * a + 1]) * (v[2 * c] - (double) v[2 * a]);
    }

    private static boolean samePoint(float[] v, int p, int q) {
        return v[2 * p] == v[2 * q] && v[2 * p + 1] == v[2 * q + 1];
    }

    private static double signedArea(float[] v) {
        int n = v.length / 2;
        double area = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += (double) v[2 * i] * v[2 * j + 1] - (double) v[2 * j] * v[2 * i + 1];
        }
        return area / 2;
    }
}
