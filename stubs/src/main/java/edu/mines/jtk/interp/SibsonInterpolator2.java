// Stand-in for edu.mines.jtk.interp.SibsonInterpolator2 (Mines Java Toolkit, not served by any
// registry here): only the members the project calls.
package edu.mines.jtk.interp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sibson (natural neighbour) interpolation of scattered values f(x,y). The value at a point is
 * the average of the data values weighted by the area that the point's Voronoi cell, were the
 * point added to the data, would take from each data point's cell. The cells are built exactly
 * from perpendicular bisectors, within a square reaching 100 times the data extent beyond the
 * bounds (by default the data's bounding box): inside the convex hull of the data this leaves
 * the result unchanged except very close to the hull, and outside it the values of the hull
 * points facing the point are blended. Data points at the same place are merged and their values
 * averaged.
 */
public class SibsonInterpolator2 {

    private final double[] siteX;
    private final double[] siteY;
    private final double[] siteF;
    private float[] bounds;
    private double[] clipBox;

    /**
     * Creates an interpolator for the values f at the points (x, y).
     */
    public SibsonInterpolator2(float[] f, float[] x, float[] y) {
        Map<List<Float>, Integer> siteOf = new HashMap<List<Float>, Integer>();
        int[] counts = new int[f.length];
        double[] sx = new double[f.length];
        double[] sy = new double[f.length];
        double[] sf = new double[f.length];
        for (int i = 0; i < f.length; i++) {
            List<Float> key = Arrays.asList(x[i], y[i]);
            Integer site = siteOf.get(key);
            if (site == null) {
                site = siteOf.size();
                siteOf.put(key, site);
                sx[site] = x[i];
                sy[site] = y[i];
            }
            sf[site] += f[i];
            counts[site]++;
        }
        int n = siteOf.size();
        siteX = Arrays.copyOf(sx, n);
        siteY = Arrays.copyOf(sy, n);
        siteF = Arrays.copyOf(sf, n);
        for (int i = 0; i < n; i++) {
            siteF[i] /= counts[i];
        }
    }

    /**
     * Sets the bounds of the region interpolated over.
     */
    public void setBounds(float xmin, float xmax, float ymin, float ymax) {
        bounds = new float[] { xmin, xmax, ymin, ymax };
        clipBox = null;
    }

    /**
     * Returns the interpolated value at (x, y): the data value itself at a data point, NaN when
     * there are no data points.
     */
    public float interpolate(float x, float y) {
        int n = siteX.length;
        if (n < 2) {
            return n == 0 ? Float.NaN : (float) siteF[0];
        }
        if (clipBox == null) {
            clipBox = clipBox();
        }
        double qx = x;
        double qy = y;
        // Sites in order of distance from q, sorted as (float distance squared, index) pairs.
        double[] dist2 = new double[n];
        long[] order = new long[n];
        for (int i = 0; i < n; i++) {
            dist2[i] = (siteX[i] - qx) * (siteX[i] - qx) + (siteY[i] - qy) * (siteY[i] - qy);
            order[i] = ((long) Float.floatToIntBits((float) dist2[i]) << 32) | i;
        }
        Arrays.sort(order);
        int nearest = (int) order[0];
        if (dist2[nearest] == 0) {
            return (float) siteF[nearest];
        }

        // The new cell, relative to q: the clip square cut by the half-plane nearer q than each
        // site, nearest sites first, until the next site is too far away to cut it. Each vertex
        // holds x, y and the site whose bisector runs from it to the next vertex (-1: the square).
        double[][] cell = {
            { clipBox[0] - qx, clipBox[2] - qy, -1 }, { clipBox[1] - qx, clipBox[2] - qy, -1 },
            { clipBox[1] - qx, clipBox[3] - qy, -1 }, { clipBox[0] - qx, clipBox[3] - qy, -1 } };
        for (long entry : order) {
            int s = (int) entry;
            // Allows for the float rounding of the sort order.
            if (Math.sqrt(dist2[s]) > 2.000001 * maxRadius(cell)) {
                break;
            }
            double sx = siteX[s] - qx;
            double sy = siteY[s] - qy;
            cell = clip(cell, 2 * sx, 2 * sy, sx * sx + sy * sy, s);
        }

        // The natural neighbours bound the cell; each one's weight is the part of the cell
        // nearer to it than to the other natural neighbours: the area taken from its cell.
        Set<Integer> neighbours = new LinkedHashSet<Integer>();
        for (double[] vertex : cell) {
            if (vertex[2] >= 0) {
                neighbours.add((int) vertex[2]);
            }
        }
        double sumW = 0;
        double sumWF = 0;
        for (int j : neighbours) {
            double jx = siteX[j] - qx;
            double jy = siteY[j] - qy;
            double[][] stolen = cell;
            for (int k : neighbours) {
                if (k != j && stolen.length > 0) {
                    double kx = siteX[k] - qx;
                    double ky = siteY[k] - qy;
                    stolen = clip(stolen, 2 * (kx - jx), 2 * (ky - jy), kx * kx + ky * ky - jx * jx - jy * jy, -1);
                }
            }
            double w = area(stolen);
            sumW += w;
            sumWF += w * siteF[j];
        }
        return (float) (sumW > 0 ? sumWF / sumW : siteF[nearest]);
    }

    /** The bounds with the data points, widened by 100 times their larger side on each side. */
    private double[] clipBox() {
        double[] box = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        if (bounds != null) {
            box = new double[] { bounds[0], bounds[1], bounds[2], bounds[3] };
        }
        for (int i = 0; i < siteX.length; i++) {
            box[0] = Math.min(box[0], siteX[i]);
            box[1] = Math.max(box[1], siteX[i]);
            box[2] = Math.min(box[2], siteY[i]);
            box[3] = Math.max(box[3], siteY[i]);
        }
        double margin = 100 * Math.max(box[1] - box[0], box[3] - box[2]);
        return new double[] { box[0] - margin, box[1] + margin, box[2] - margin, box[3] + margin };
    }

    private static double maxRadius(double[][] polygon) {
        double r2 = 0;
        for (double[] p : polygon) {
            r2 = Math.max(r2, p[0] * p[0] + p[1] * p[1]);
        }
        return Math.sqrt(r2);
    }

    /**
     * Cuts a convex polygon to the half-plane a0*x + a1*y <= b; the edge along the cut is marked
     * with the given site.
     */
    private static double[][] clip(double[][] polygon, double a0, double a1, double b, int site) {
        List<double[]> out = new ArrayList<double[]>();
        for (int i = 0; i < polygon.length; i++) {
            double[] prev = polygon[(i + polygon.length - 1) % polygon.length];
            double[] cur = polygon[i];
            double dPrev = a0 * prev[0] + a1 * prev[1] - b;
            double dCur = a0 * cur[0] + a1 * cur[1] - b;
            if ((dPrev > 0) != (dCur > 0)) {
                double t = dPrev / (dPrev - dCur);
                out.add(new double[] { prev[0] + t * (cur[0] - prev[0]), prev[1] + t * (cur[1] - prev[1]),
                    dCur <= 0 ? prev[2] : site });
            }
            if (dCur <= 0) {
                out.add(cur);
            }
        }
        return out.toArray(new double[0][]);
    }

    private static double area(double[][] polygon) {
        double twiceArea = 0;
        for (int i = 0; i < polygon.length; i++) {
            double[] a = polygon[i];
            double[] b = polygon[(i + 1) % polygon.length];
            twiceArea += a[0] * b[1] - b[0] * a[1];
        }
        return Math.abs(twiceArea) / 2;
    }
}
